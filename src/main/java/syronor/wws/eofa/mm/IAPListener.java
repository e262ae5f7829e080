/*
 * Turns callbacks from the mm.purchasesdk Purchase into one result for the owning MMBilling
 * screen. The order and query callbacks each map the status code and result map to a response
 * code, response text, order id, paycode and pattern string, then pass them to MMBilling.finish,
 * which closes the screen. A success also erases the matching "tradeId|paycode" record from
 * MMBilling's saved list. A failed query moves on to the next saved record by bumping MMBilling's
 * transaction_index and querying again.
 */
package syronor.wws.eofa.mm;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private MMBilling context;
	private IAPHandler iapHandler;

	private final String TAG = "IAPListener";

	public IAPListener(Context context, IAPHandler iapHandler) {
		this.context = (MMBilling) context;
		this.iapHandler = iapHandler;
	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBillingFinish(int code, HashMap mapResult) {
		Log.i(TAG, "billing finish, status code = " + code);
		int responceCode = 0;
		String responceString = "RESULT_NOT";
		String orderId = null;
		String paycode = null;
		String pattern = "DEVELOPER_ERROR";
		// Codes 102 and 104 both count as a completed order, but only when OrderId, Paycode and
		// TradeID are all present and not blank. A null map keeps the defaults, so the result is
		// code 0 with pattern DEVELOPER_ERROR.
		if (code == 102 || code == 104) {
			if (mapResult != null) {
				orderId = (String) mapResult.get("OrderId");
				paycode = (String) mapResult.get("Paycode");
				String tradeId = (String) mapResult.get("TradeID");
				if (orderId != null && paycode != null && tradeId != null && orderId.trim().length() != 0
						&& paycode.trim().length() != 0 && tradeId.trim().length() != 0) {
					responceString = "RESULT";
					pattern = "RESULT_COMPLET";
					responceCode = Activity.RESULT_OK;
					Log.i("IAPListener", "OKAY: " + paycode);
					// The trade id, not the SDK order id, goes back as ORDER_ID. It is the same
					// key that saveTransaction stored, which is why the erase below can find the
					// record.
					orderId = tradeId;
					context.eraseSavedTransaction(tradeId + "|" + paycode);
				} else {
					Log.i(TAG, "no data");
					pattern = "ITEM_UNAVAILABLE";
				}
			}
		} else {
			Log.i(TAG, Purchase.getReason(code));
			switch (code) {
			case 111:
				pattern = "NOT_MARKET_SUPPORTED";
				break;
			case 115:
				pattern = "NOT_NETWORK";
				break;
			case 401:
				pattern = "USER_CANCELED";
				break;
			case 414:
				pattern = "BILLING_UNAVAILABLE";
				break;
			case 419:
				pattern = "SERVICE_UNAVAILABLE";
				break;
			default:
				pattern = "MARKET_ERROR";
			}
		}
		// Every failure keeps response code 0 and the text RESULT_NOT; only the completed branch
		// sets RESULT_OK.
		context.finish(responceCode, responceString, orderId, paycode, pattern);
	}

	@Override
	public void onInitFinish(int code) {
		Log.i(TAG, "Init finish, status code = " + code);

		Message message = iapHandler.obtainMessage(IAPHandler.INIT_FINISH);
		String result = "Init result：" + Purchase.getReason(code);
		message.obj = result;
		message.sendToTarget();
	}

	@Override
	public void onQueryFinish(int code, HashMap mapResult) {
		Log.i(TAG, "license finish, status code = " + code);

		iapHandler.obtainMessage(IAPHandler.QUERY_FINISH);
		int responceCode = 0;
		String responceString = null;
		String orderId = null;
		String paycode = null;
		String pattern = "DEVELOPER_ERROR";
		// Advanced before restoreSavedTransaction so that a failed query picks the next saved
		// record. With "T1|P1:T2|P2" saved, the first query used index 0. A failure moves to index
		// 1 and queries T2/P2. A second failure reaches index 2, clears trade_id and paycode, and
		// falls through to finish.
		context.transaction_index++;
		if (code == 101) {
			if (mapResult != null) {
				paycode = (String) mapResult.get("Paycode");
				orderId = (String) mapResult.get("OrderId");
				String tradeId = (String) mapResult.get("TradeID");
				if (paycode != null && orderId != null && tradeId != null && tradeId.trim().length() != 0
						&& orderId.trim().length() != 0 && paycode.trim().length() != 0) {
					responceCode = Activity.RESULT_OK;
					responceString = "RESULT";
					pattern = "RESULT_COMPLET";
					context.eraseSavedTransaction(tradeId + "|" + paycode);
					context.finish(responceCode, responceString, tradeId, paycode, pattern);
					return;
				}
			}
		} else {
			context.restoreSavedTransaction();
			if (context.trade_id != null && context.paycode != null) {
				MMBilling.purchase.query(context, context.paycode, context.trade_id, context.mListener);
				return;
			}
			// Once no saved record is left, failures still report RESULT_OK with a null response
			// text, unlike onBillingFinish.
			responceCode = Activity.RESULT_OK;
			Log.i(TAG, Purchase.getReason(code));
			switch (code) {
			case 111:
				pattern = "NOT_MARKET_SUPPORTED";
				break;
			case 115:
				pattern = "NOT_NETWORK";
				break;
			case 401:
				pattern = "USER_CANCELED";
				break;
			case 414:
				pattern = "BILLING_UNAVAILABLE";
				break;
			case 419:
				pattern = "SERVICE_UNAVAILABLE";
				break;
			default:
				pattern = "MARKET_ERROR";
			}
		}
		context.finish(responceCode, responceString, orderId, paycode, pattern);
	}
}
