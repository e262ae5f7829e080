package syronor.sample.pac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * スタンドイン：Syronor マーケットの購入画面<br>
 * 画面は出さず、そのアイテムの決済済みの購入をマーケットが持っていれば "RESULT"、なければ "RESULT_NOT" をすぐに返す。<br>
 * 決済済みの購入は、テスト自身の呼び出し pay() でのみ増える。
 */
public class SyronorMarketBillingActivity extends Activity {

	private static final String MARKET = "syronor_market";
	private static final String PURCHASES = "purchases";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appId = getIntent().getStringExtra("SYRONOR_APP_ID");
		String itemId = getIntent().getStringExtra("SYRONOR_ITEM_ID");

		boolean paid = false;
		for (String purchase : paidPurchases(this)) {
			if (purchase.split("/")[1].equals(itemId)) paid = true;
		}
		String result = paid ? "RESULT" : "RESULT_NOT";

		Intent data = new Intent();
		data.putExtra("KEMCOITEM" + appId, itemId);
		data.putExtra("KEMCORESULETCODE" + appId, result);
		data.putExtra("KEMCOPATTERN" + appId, paid ? "RESULT_COMPLET" : "ITEM_UNAVAILABLE");
		data.putExtra("RESPONS", result);
		setResult(RESULT_OK, data);
		finish();
	}

	/** 決済済みの購入を加える（テスト自身の呼び出しのみ） */
	public static void pay(Context context, String itemId, int point) {
		SharedPreferences pref = context.getSharedPreferences(MARKET, Context.MODE_PRIVATE);
		String order = "order" + (paidPurchases(context).length + 1);
		pref.edit().putString(PURCHASES, pref.getString(PURCHASES, "") + order + "/" + itemId + "/" + point + ",").commit();
	}

	/** 決済済みの購入（それぞれ 注文ID/アイテム/ポイント） */
	public static String[] paidPurchases(Context context) {
		String list = context.getSharedPreferences(MARKET, Context.MODE_PRIVATE).getString(PURCHASES, "");
		return list.equals("") ? new String[0] : list.split(",");
	}
}
