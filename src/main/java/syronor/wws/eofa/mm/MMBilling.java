/*
 * Translucent full-screen activity that runs one purchase or recovers unfinished ones, then
 * returns the outcome to its caller through setResult. onCreate reads APP_ID, APP_KEY and PAYCODE
 * from the launching Intent and sets up the shared static Purchase with an IAPListener. It then
 * either orders the given paycode or, when PAYCODE is empty, queries the first saved transaction.
 * Pending transactions live in private preferences as one string of "tradeId|paycode" records
 * joined by ':'. saveTransaction adds to that string after an order, and IAPListener erases
 * entries on success and walks through them by transaction_index on failure.
 */
package syronor.wws.eofa.mm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.Purchase;

public class MMBilling extends Activity {

	private final String TAG = "MMBilling";

	public Context context;
	private ProgressDialog mProgressDialog;

	private String APP_ID;
	private String APP_KEY;
	public String paycode;

	public String trade_id;

	public IAPListener mListener;
	public static Purchase purchase;

	SharedPreferences settings;
	SharedPreferences.Editor editor;
	private final String TRADE_IDS_KEY = "trade ids";
	public String[] trade_ids;
	public int transaction_index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "MMBilling - onCreate");

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setContentView(R.layout.billing);

		settings = getPreferences(MODE_PRIVATE);
		editor = settings.edit();
		String tmp = settings.getString(TRADE_IDS_KEY, "");
		// split always yields at least one element, so an empty preference gives the one-element
		// array [""], which later checks treat as no records.
		trade_ids = tmp.split(":");

				Intent intent = getIntent();
				APP_ID = intent.getStringExtra("APP_ID");
				APP_KEY = intent.getStringExtra("APP_KEY");
				paycode = intent.getStringExtra("PAYCODE");

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		context = this;
		IAPHandler iapHandler = new IAPHandler(this);
		mListener = new IAPListener(this, iapHandler);
		purchase = Purchase.getInstance();
		try {
			purchase.setAppInfo(APP_ID, APP_KEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			purchase.init(context, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		showProgressDialog();
		if (!paycode.equals("")) {
			try {
				// The trade id is recorded before any result arrives. If the listener never
				// reports, a later run with an empty PAYCODE can still query that order.
				trade_id = purchase.order(context, paycode, mListener);
				if(trade_id != null) saveTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				finish(0, null, null, null, null);
			}
		} else {
			try {
				restoreSavedTransaction();
				if(paycode != null && trade_id != null){
					purchase.query(context, paycode, trade_id, mListener);
				} else {
					finish(Activity.RESULT_OK, null, null, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				finish(0, null, null, null, null);
			}
		}
	}

	/**
	 * Overload called by IAPListener. It packs the ids and pattern into extras of an Intent, hands
	 * that Intent back as the result data, and then calls the no-argument finish to close the
	 * screen.
	 */
	public void finish(int response_code, String response, String order_id, String paycode, String pattern) {
		Intent i = new Intent(getApplicationContext(), wwsStartMM.class);
		i.putExtra("ORDER_ID", order_id);
		i.putExtra("PAYCODE", paycode);
		i.putExtra("RESPONSE", response);
		i.putExtra("PATTERN", pattern);

		this.setResult(response_code, i);
		dismissProgressDialog();
		this.finish();
	}

	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void eraseSavedTransaction(String tr) {
		String tmp = settings.getString(TRADE_IDS_KEY, "");
		String[] transactions_tmp = tmp.split(":");
		List<String> list = new ArrayList<String>();
		// Always true, since split returns at least one element. The list is written back without
		// every copy equal to tr, so erasing an absent record rewrites the same string.
		if (transactions_tmp.length > 0) {
			for (int i = 0; i < transactions_tmp.length; i++) {
				String tr_tmp = transactions_tmp[i];
				if (!tr.equals(tr_tmp)) {
					list.add(tr_tmp);
				}
			}
			editor.putString(TRADE_IDS_KEY, listToString(list));
			editor.commit();
		}
	}

	public void restoreSavedTransaction() {
		String tmp = settings.getString(TRADE_IDS_KEY, "");
		String[] transactions_tmp = tmp.split(":");
		// Only the record at transaction_index is used, and it must split on '|' into exactly two
		// parts. Anything else, including an index past the end or an empty store, clears both
		// fields so callers see null.
		if (transactions_tmp.length > 0 && !transactions_tmp[0].equals("")) {
			if (transaction_index < transactions_tmp.length) {
				String[] nextTranscation = transactions_tmp[transaction_index].split("\\|");
				if (nextTranscation.length == 2) {
					trade_id = nextTranscation[0];
					paycode = nextTranscation[1];
					return;
				}
			}
		}
		paycode = null;
		trade_id = null;
	}

	private void saveTransaction() {
		String newRecord = trade_id + "|" + paycode;
		String tmp = settings.getString(TRADE_IDS_KEY, "");
		String[] transactions_tmp = tmp.split(":");
		List<String> list = new ArrayList<String>();
		if (transactions_tmp.length > 0 && !transactions_tmp[0].equals("")) {
			for (int i = 0; i < transactions_tmp.length; i++) {
				list.add(transactions_tmp[i]);
			}
			// Skips a record that is already stored. Adding T1|P1 to "T1|P1:T2|P2" leaves it
			// unchanged, while adding T3|P3 gives "T1|P1:T2|P2:T3|P3".
			if (!list.contains(newRecord)) {
				list.add(newRecord);
			}
		} else {
			list.add(newRecord);
		}
		editor.putString(TRADE_IDS_KEY, listToString(list));
		editor.commit();
	}

	private String listToString(List<String> list) {
		String tmp = "";
		String itr;
		// Joins with ':' and no trailing separator; an empty list gives the empty string.
		int last = list.size() - 1;
		for (int i = 0; i < list.size(); i++) {
			itr = list.get(i);
			if (i == last)
				tmp += itr;
			else {
				tmp += itr + ":";
			}
		}
		return tmp;
	}

}
