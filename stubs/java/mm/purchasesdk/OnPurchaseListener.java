package mm.purchasesdk;

import java.util.HashMap;

/**
 * スタンドイン：MM 課金 SDK の結果を受け取るリスナー
 */
public interface OnPurchaseListener {
	void onBeforeApply();
	void onAfterApply();
	void onBeforeDownload();
	void onAfterDownload();
	void onBillingFinish(int code, HashMap mapResult);
	void onInitFinish(int code);
	void onQueryFinish(int code, HashMap mapResult);
}
