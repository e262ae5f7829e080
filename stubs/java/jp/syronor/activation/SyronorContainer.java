package jp.syronor.activation;

import android.app.Activity;
import android.util.Log;

/**
 * スタンドイン：SYRONOR ID の認証（ライセンス確認）<br>
 * 認証サーバーはないため、常に未認証で、認証は常に拒否する。
 */
public class SyronorContainer {

	public enum Market { Syronor }

	private static final SyronorContainer instance = new SyronorContainer();

	public static SyronorContainer getInstance() {
		return instance;
	}

	public void init(Activity activity, Market market) {
	}

	public boolean isAuthorized() {
		return false;
	}

	/** タイマーのスレッドから呼ばれるので、画面は出さない */
	public void authorize() {
		Log.w("SyronorContainer", "認証できません：SYRONOR ID の認証サーバーがありません");
	}

	/** 認証されていないので、SYRONOR ID はない */
	public static String getSyronorID() {
		return null;
	}
}
