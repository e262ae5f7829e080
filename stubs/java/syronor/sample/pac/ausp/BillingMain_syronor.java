package syronor.sample.pac.ausp;

import android.app.Activity;

/**
 * スタンドイン：auスマートパス版の課金クライアント（SYRONOR ID 版と同じ）
 */
public abstract class BillingMain_syronor extends syronor.sample.pac.teikoku.BillingMain_syronor {

	public BillingMain_syronor(Activity activity, String dl_res, String uid) {
		super(activity, dl_res, uid);
	}
}
