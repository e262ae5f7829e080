package syronor.sample.pac.teikoku;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import syronor.sample.pac.SyronorMarketBillingActivity;

/**
 * スタンドイン：SYRONOR ID の課金クライアント<br>
 * 購入は Syronor マーケットの購入画面で行い、マーケットの決済済みの購入のうち、
 * dl_res（引き渡し済みの注文IDのカンマ区切り）にないものを引き渡す。
 */
public abstract class BillingMain_syronor {

	/** 通信中か（スタンドインは通信しない） */
	public boolean http_flag = false;

	private final Activity activity;
	private String dl_res;

	/** uid：SYRONOR ID（マーケットが購入を持つので使わない） */
	public BillingMain_syronor(Activity activity, String dl_res, String uid) {
		this.activity = activity;
		this.dl_res = dl_res;
	}

	public abstract void notBilling();

	public abstract void item_Get(int point, String[] dlitem, String dlrespons, String[] flagitem);

	public abstract void biillingError(String err_code);

	public void start_Billing(String itemId) {
		Intent intent = new Intent(activity, SyronorMarketBillingActivity.class);
		intent.putExtra("SYRONOR_APP_ID", activity.getPackageName());
		intent.putExtra("SYRONOR_ITEM_ID", itemId);
		activity.startActivityForResult(intent, 0);
	}

	/** 引き渡されていない購入を取得する */
	public void payInfo() {
		String delivered = "," + dl_res + ",";
		String res = dl_res;
		List<String> dlitem = new ArrayList<String>();
		int point = 0;
		for (String purchase : SyronorMarketBillingActivity.paidPurchases(activity)) {
			String[] p = purchase.split("/");
			if (delivered.contains("," + p[0] + ",")) continue;
			dlitem.add(p[1]);
			point += Integer.parseInt(p[2]);
			res = res.equals("") ? p[0] : res + "," + p[0];
		}
		if (dlitem.isEmpty()) {
			notBilling();
			return;
		}
		dl_res = res;
		item_Get(point, dlitem.toArray(new String[0]), dl_res, new String[0]);
	}

	public void payInfo_error(String err_code) {
		biillingError(err_code);
	}
}
