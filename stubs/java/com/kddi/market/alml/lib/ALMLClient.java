package com.kddi.market.alml.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * スタンドイン：au Market のライセンス認証クライアント<br>
 * au Market の認証サーバーはないため、認証は常に拒否する。
 */
public class ALMLClient {

	/** au Market のパッケージ */
	private static final String MARKET_PACKAGE = "com.kddi.market";
	/** 認証の拒否 */
	private static final int LICENSE_REFUSED = -1;

	public interface IALMLClientCallback {
		void onAuthorizeLicenseResult(int resultCode, String licenseType, String expireDate, Map<String, Object> extraInfo);
	}

	/** au Market に接続する：0 接続、-1 au Market がない */
	public int bind(Context context) {
		try {
			context.getPackageManager().getPackageInfo(MARKET_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
		return 0;
	}

	/**
	 * Does nothing, because this stub's bind only checks that the au Market package is installed
	 * and opens no service connection, while the library's bind connects to the au Market service
	 * and its unbind releases that connection.
	 */
	public void unbind() {
	}

	/** 結果は呼び出しが戻った後、メインスレッドで返す */
	public void authorizeLicense(String packageName, final IALMLClientCallback callback, long cacheTime, String seed) {
		final Map<String, Object> extraInfo = new HashMap<String, Object>();
		extraInfo.put("accountStatus", 0);
		extraInfo.put("apassStatus", 0);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onAuthorizeLicenseResult(LICENSE_REFUSED, null, null, extraInfo);
			}
		});
	}
}
