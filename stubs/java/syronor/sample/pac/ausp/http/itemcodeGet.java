package syronor.sample.pac.ausp.http;

import android.app.Activity;

/**
 * スタンドイン：au のアイテム一覧の取得<br>
 * アイテムのサーバーはないため、下の表を返す。
 */
public abstract class itemcodeGet {

	private static final String[] CODES = {
		"kemcoit00350001au",
		"kemcoit00350002au",
		"kemcoit00350003au",
		"kemcoit00350004au"
	};
	/** 価格（円） */
	private static final int[] PAY = {100, 300, 500, 1000};
	/** ポイント */
	private static final int[] POINT = {100, 330, 570, 1200};

	public itemcodeGet(Activity activity) {
	}

	public abstract void itemList(int itemCnt, String[] codelist, int[] pay, int[] point);

	public abstract void itemListError(String err_code);

	public void listGet_start() {
		itemList(CODES.length, CODES.clone(), PAY.clone(), POINT.clone());
	}
}
