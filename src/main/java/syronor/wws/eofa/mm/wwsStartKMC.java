/*
 * Hosts wwsMainA full screen with KDDI set to 1 and starts syronor_notificationService unless
 * KDDI_STB is set. Purchases go through BillingMain_syronor, built from the last saved "DLDATA"
 * response and the id from SyronorContainer.getSyronorID. startSyronorMarketBilling starts a
 * purchase on the UI thread, while onResume and onActivityResult ask the helper for pending
 * purchase information. The helper's callbacks fill the syronor_billing_* fields and persist each
 * new response with save.
 */
package syronor.wws.eofa.mm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import jp.syronor.activation.SyronorContainer;

import syronor.sample.pac.teikoku.BillingMain_syronor;

/**
 * SYRONOR ID を用いる課金版のメインアクティビティ
 */
public class wwsStartKMC extends Activity {

	SharedPreferences pref;
	SharedPreferences.Editor e;

	private wwsMainA wwsmain;

    String dl_res = "";
    String uid = "";

    /**
     * Set by the callbacks: 0 while pending, 1 with points in syronor_billing_point, -1 with the
     * error code in syronor_billing_pattern, and -2 for notBilling.
     */
    int syronor_billing_flag = 0;
    int syronor_billing_point = 0;
    String syronor_billing_pattern = null;

	/**
	 * Indexed by item_no in startSyronorMarketBilling, so item_no must be 0..3 or negative for an
	 * empty code.
	 */
	final int  SYRONOR_ITEM_ID_MAX = 4;
	final String[] syronor_item_id = new String[]{
	    	"kemcoit00350001",
	    	"kemcoit00350002",
	    	"kemcoit00350003",
	    	"kemcoit00350004"
	    };
	String item_id_str = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
		wwsmain = new wwsMainA(this);

        //タイトルバーを消す
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //フルスクリーンの設定
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Average density truncated to int; for example, 240.0 and 241.0 give 240.
		wwsmain.DPI = (int)((metrics.xdpi + metrics.ydpi) / 2);

        super.onCreate(savedInstanceState);
        // The window feature and flag are set above before setContentView, as the platform
        // requires.
        setContentView(wwsmain);
        wwsmain.KDDI = 1;

        if(!wwsMainA.KDDI_STB){
        	Intent syronor1intent = new Intent(this,syronor_notificationService.class);
        	startService(syronor1intent);
        	}
    	//課金処理時のデータを記録するクラスの取得
		String pacName = getPackageName();
		pref = getSharedPreferences(pacName, MODE_PRIVATE);
		e = pref.edit();

		dl_res = pref.getString("DLDATA", "");
		// The id is read once at creation and handed to the helper together with the saved
		// response.
		uid = SyronorContainer.getSyronorID();

    	billingmain = new BillingMain_syronor(this,dl_res,uid){
    		@Override
    		public void notBilling(){
    			syronor_billing_flag = -2;
    			syronor_billing_pattern = null;
    			syronor_billing_point = 0;
	            }
    		@Override
    		public void item_Get(int p,String[] dlitem,String dlrespons,String[] flagitem){
    			syronor_billing_flag = 1;
    			syronor_billing_pattern = null;
    			syronor_billing_point = p;
    			// Persisting the response lets the next launch pass it back to the helper.
    			save(dlrespons);
	            }
    		@Override
    		public void biillingError(String err_code){
    			syronor_billing_flag = -1;
    			syronor_billing_pattern = err_code;
    			syronor_billing_point = 0;
	            }
    	};
    }

    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    public void onResume() {
        // onCreate always creates billingmain, so there is no null check; payInfo runs only while
        // http_flag is false.
        super.onResume();
        if(hasWindowFocus())
        {
       		wwsmain.pause_flg=0;
       		wwsmain.resumeSound();
        }
        //wwsレスポンスの処理中は実行しない
        if(!billingmain.http_flag){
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
        super.onDestroy();
        wwsmain.onDestroy();
    }


  //SyronorMarketBBilling(アイテムコードを設定する場合は、item_noにアイテムコードを設定したtab番号を指定）
    BillingMain_syronor billingmain;
    public void startSyronorMarketBilling(int item_no){
        // The reset to 0 marks a pending purchase; start_Billing runs on the UI thread and reads
        // the code from item_id_str.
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
                // "RESULT" makes the helper fetch purchase info; any other response string goes to
                // payInfo_error, and a null intent is ignored.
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
		// commit is synchronous, so the data is stored before the callback returns.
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
}
