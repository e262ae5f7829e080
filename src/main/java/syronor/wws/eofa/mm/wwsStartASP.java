/*
 * Binds an ALMLClient and asks it to authorize this package's license. Only when the bind succeeds
 * does the activity host wwsMainA full screen, start syronor_notificationService, restore saved
 * purchase data and create the billing and item-list helpers; otherwise it shows a dialog with the
 * bind outcome code. Purchases run through BillingMain_syronor: startSyronorMarketBilling starts
 * one on the UI thread, and onResume and onActivityResult ask it for pending purchase information.
 * Its callbacks write the syronor_billing_* fields and persist the response under "DLDATA". The
 * license callback stores the pass status in wwsmain.KDDI, and the item-list callback fills the
 * view's price and point tables.
 */
package syronor.wws.eofa.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.kddi.market.alml.lib.ALMLClient;

import java.util.Map;

import syronor.sample.pac.ausp.BillingMain_syronor;
import syronor.sample.pac.ausp.http.itemcodeGet;

/**
 * auスマートパス版のメインアクティビティ
 */
public class wwsStartASP extends Activity {

	/**
	 * Preferences file named after the package; e is the one editor that save uses to write
	 * "DLDATA".
	 */
	SharedPreferences pref;
	SharedPreferences.Editor e;

	itemcodeGet item;

	private wwsMainA wwsmain;

    private ALMLClient mAlmlClient;
    private static final String SEED = "SEED";
    /**
     * 60*60*24*14 = 1209600, which is fourteen days when counted in seconds; it is passed to
     * authorizeLicense as the cache time.
     */
    private static final long CACHE_TIME = 60L * 60L * 24L * 14L;  //14日
    /**
     * Bind outcome: 1 when bind returned 0 and authorization was requested, 2 for -1, 3 for -2 and
     * 4 for any other value. Only 1 lets the game start.
     */
    int kdditodo = 0;

    String dl_res = "";
    String uid = "";

    /**
     * Set by the billing callbacks: 0 while pending, 1 when an item arrives with its points in
     * syronor_billing_point, -1 on error with the code in syronor_billing_pattern, and -2 when
     * notBilling is reported.
     */
    int syronor_billing_flag = 0;
    int syronor_billing_point = 0;
    String syronor_billing_pattern = null;

	/**
	 * Four item codes indexed by item_no in startSyronorMarketBilling, so item_no must be 0..3 or
	 * negative.
	 */
	final int  SYRONOR_ITEM_ID_MAX = 4;
	final String[] syronor_item_id = new String[]{
	    	"kemcoit00350001au",
	    	"kemcoit00350002au",
	    	"kemcoit00350003au",
	    	"kemcoit00350004au"
	    };
	String item_id_str = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    mAlmlClient = new ALMLClient();
	    int result = mAlmlClient.bind(this);

	    if(result==0){
        	//このアプリのライセンス認証を要求する
    		mAlmlClient.authorizeLicense(getPackageName(), mAlmlCallback, CACHE_TIME, SEED);
    		kdditodo = 1;
	    }
	    else if(-1 == result){
	    	kdditodo = 2;
	    }else if(-2 == result){
	    	kdditodo = 3;
	    }else{
	    	kdditodo = 4;//その他のエラー
	     }

		// Created on every path, so the lifecycle methods never see wwsmain as null, even after
		// the error dialog.
		wwsmain = new wwsMainA(this);

		if(kdditodo == 1){
        	//タイトルバーを消す
    		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		//フルスクリーンの設定
    		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			final DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			wwsmain.DPI = (int)((metrics.xdpi + metrics.ydpi) / 2);

			setContentView(wwsmain);

		// The notification service starts only when KDDI_STB is false and getSP returns 1.
		if(!wwsMainA.KDDI_STB && wwsmain.getSP() == 1){
        	Intent syronor1intent = new Intent(this, syronor_notificationService.class);
        	startService(syronor1intent);
			}

			//課金処理時のデータを記録するクラスの取得
			String pacName = getPackageName();
			pref = getSharedPreferences(pacName, MODE_PRIVATE);
			e = pref.edit();

			dl_res = pref.getString("DLDATA", "");
	    	// uid is still empty here; the helper receives the last saved "DLDATA" response, or ""
	    	// on first run.
	    	billingmain = new BillingMain_syronor(this,dl_res,uid){
    		@Override
    		public void notBilling(){
    			syronor_billing_flag = -2;
    			syronor_billing_pattern = null;
    			syronor_billing_point = 0;
    			Log.i("RESULT","notBilling");
	            }
    		@Override
    		public void item_Get(int p,String[] dlitem,String dlrespons,String[] flagitem){
    			syronor_billing_flag = 1;
    			syronor_billing_pattern = null;
    			syronor_billing_point = p;
    			// Saving the response lets the next launch pass it back into the helper through
    			// dl_res.
    			save(dlrespons);
    			Log.i("RESULT","item_Get");
	            }
    		@Override
    		public void biillingError(String err_code){
    			syronor_billing_flag = -1;
    			syronor_billing_pattern = err_code;
    			syronor_billing_point = 0;
    			Log.i("RESULT",err_code);
	            }
	    	};

	        // The callback copies exactly four prices and points, so it needs arrays of length 4
	        // or more; itemListError leaves the tables as they were.
	        item = new itemcodeGet(this){
	        	@Override
	        	public void itemList(int itemCnt,String[] codelist,int[] pay,int[] point){
	        		wwsmain.KAKIN_POINT_YEN[0] = pay[0];
	        		wwsmain.KAKIN_POINT_YEN[1] = pay[1];
	        		wwsmain.KAKIN_POINT_YEN[2] = pay[2];
	        		wwsmain.KAKIN_POINT_YEN[3] = pay[3];
	        		wwsmain.KAKIN_POINT_BUY[0] = point[0];
	        		wwsmain.KAKIN_POINT_BUY[1] = point[1];
	        		wwsmain.KAKIN_POINT_BUY[2] = point[2];
	        		wwsmain.KAKIN_POINT_BUY[3] = point[3];
	        	}
				@Override
				public void itemListError(String err_code) {}
	      };
	      item.listGet_start();

		}else{
			//アラートダイアログ生成
			AlertDialog.Builder adlg = new AlertDialog.Builder(this);
			// The title shows kdditodo, so a value from 2 to 4 tells which bind result was
			// returned.
			adlg.setTitle("認証エラー : " + kdditodo);
			adlg.setMessage("本アプリはauスマートパス専用です");
			adlg.setPositiveButton(
					"OK",
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {onDestroy();}
					});
			//アラートダイアログ表示
			adlg.show();
		}
	}

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onResume() {
        // billingmain is never created on the authorization-error path, so it is checked for null;
        // payInfo is skipped while the helper's http_flag is set.
        super.onResume();
        if(hasWindowFocus())
        {
       		wwsmain.pause_flg=0;
       		wwsmain.resumeSound();
        }
        //wwsレスポンスの処理中は実行しない（認証エラー時は課金処理なし）
        if(billingmain != null && !billingmain.http_flag){
        	//引き落とされていない購入情報を取得
        	billingmain.payInfo();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean pHasFocus) {
        if(pHasFocus)
        {
       		wwsmain.pause_flg=0;
           	wwsmain.resumeSound();
        }
        super.onWindowFocusChanged(pHasFocus);
    }

    @Override
    public void onPause() {
        super.onPause();
        wwsmain.pause_flg=1;
    	wwsmain.stopSound();
    }

    @Override
    public void onStop() {
        super.onStop();
        wwsmain.pause_flg=1;
    	wwsmain.stopSound();
    }

    @Override
    protected void onDestroy() {
        // The license client is unbound before the view is torn down.
        super.onDestroy();
        //ALMLClient を unbind
        mAlmlClient.unbind();
        wwsmain.onDestroy();
    }


  //SyronorMarketBBilling(アイテムコードを設定する場合は、item_noにアイテムコードを設定したtab番号を指定）
    BillingMain_syronor billingmain;
    public void startSyronorMarketBilling(int item_no){
        // The code is passed through item_id_str so the Runnable can read it, and start_Billing
        // runs on the UI thread from any calling thread.
        syronor_billing_flag = 0;
    	item_id_str = "";
    	if(item_no >= 0)item_id_str = syronor_item_id[item_no];
    	else item_id_str = "";
    	this.runOnUiThread(new Runnable() {
			public void run() {
				billingmain.start_Billing(item_id_str);
			}
		});
    }
	@Override
    //課金の結果を受け取る
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
        case 0:
        	Intent re = data;
            if(re != null){
            	String res = re.getStringExtra("RESPONS");
            	Log.i("onActivityResult",res);
                // Only request code 0 with data is handled; "RESULT" makes the helper fetch
                // purchase info, and any other response goes to payInfo_error.
                if(res.equals("RESULT")){
                	billingmain.payInfo();
                }else{
                	billingmain.payInfo_error(res);
                }
            }
            break;
        default:
            break;
        }
    }
    //購入データの保存
	public void save(String dat){
		// commit writes synchronously, so the response is stored before item_Get returns.
		e.putString("DLDATA",dat);
		e.commit();
	}
    //取得したデータをMessagウインドウとして呼び出す
    public void Toast_messegDraw(String text){
    	//Toastオブジェクトの作成
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
    	//メッセージの表示
		toast.show();
    }
    //============================================================
    //以下 au ライセンス認証のコールバック
    //============================================================
    private ALMLClient.IALMLClientCallback mAlmlCallback = new ALMLClient.IALMLClientCallback() {

        @Override
        public void onAuthorizeLicenseResult(int resultCode, String licenseType,
                String expireDate, Map<String, Object> extraInfo) {
            // Both values are unboxed from Integer; only apassStatus is kept, as wwsmain.KDDI.
            int accountStatus= (Integer)extraInfo.get("accountStatus");//auアカウント連携状態
            int apassStatus = (Integer)extraInfo.get("apassStatus");   //auスマートパス加入状態
            wwsmain.KDDI = apassStatus;
        }
    };
}
