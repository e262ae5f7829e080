package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * スタンドイン：MM 課金 SDK<br>
 * 課金サービスはないため、テスト自身の呼び出し setPaid(true) がない限り未払いと答える。<br>
 * 結果はすべて、呼び出しが戻った後にメインスレッドで返す。
 */
public class Purchase {

	private static final int INIT_OK = 100;
	private static final int QUERY_OK = 101;
	private static final int ORDER_OK = 102;
	private static final int NOT_PAID = 401;

	private static Purchase instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean paid = false;
	private int tradeNo = 0;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/** 支払い済みにする（テスト自身の呼び出しのみ） */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** 課金サーバーがないので、アプリ情報は使わない */
	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, final OnPurchaseListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	/** 注文して、新しいトレードIDを返す */
	public String order(Context context, String paycode, final OnPurchaseListener listener) {
		final String tradeId = "T" + System.currentTimeMillis() + "-" + (++tradeNo);
		final HashMap result = paid ? result(paycode, tradeId) : null;
		handler.post(new Runnable() {
			public void run() {
				listener.onBillingFinish(result != null ? ORDER_OK : NOT_PAID, result);
			}
		});
		return tradeId;
	}

	public void query(Context context, String paycode, String tradeId, final OnPurchaseListener listener) {
		final HashMap result = paid ? result(paycode, tradeId) : null;
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryFinish(result != null ? QUERY_OK : NOT_PAID, result);
			}
		});
	}

	private HashMap result(String paycode, String tradeId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("OrderId", "O" + tradeId);
		map.put("Paycode", paycode);
		map.put("TradeID", tradeId);
		return map;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初期化しました";
		case QUERY_OK:
			return "支払い済みです";
		case ORDER_OK:
		case 104:
			return "課金しました";
		case 111:
			return "このマーケットには対応していません";
		case 115:
			return "ネットワークにつながっていません";
		case NOT_PAID:
			return "支払われていません";
		case 414:
			return "課金できません";
		case 419:
			return "サービスを使えません";
		default:
			return "不明なコード：" + code;
		}
	}
}
