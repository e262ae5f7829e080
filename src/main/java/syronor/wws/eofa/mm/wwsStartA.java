/*
 * Hosts the game view wwsMainA full screen as the activity content, gives it the averaged screen
 * DPI and sets its KDDI field to 1. Lifecycle changes reach the view as pause_flg values and
 * stopSound or resumeSound calls. startSyronorMarketBilling launches SyronorMarketBillingActivity
 * for a result, passing the app id and an item code. onActivityResult decodes the reply into the
 * public syronor_billing_* fields, and getSyronorBillingItemNo maps the returned item code back to
 * its index. Destroying the activity also ends the process.
 */
package syronor.wws.eofa.mm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import syronor.sample.pac.SyronorMarketBillingActivity;
import syronor.sample.pac.PreferencesData;

public class wwsStartA extends Activity {
    /**
     * Static, so every instance shares it; syronorPreferencesData holds a PreferencesData here
     * only for one update and then sets it back to null.
     */
    static PreferencesData main_data = null;
    private wwsMainA wwsmain;
    //※１アプリＩＤの設定（必須）（半角英数）---------------------
    final String syronor_app_id = "AD00350000";
    //-----------------------------------------------------------
    final int  SYRONOR_ITEM_ID_MAX =10;
    //※２追加アイテムＩＤのアイテムコードを設定する（必須）（半角英数）---
    final String[] syronor_item_id = new String[]{
    "wws_endof_point001",
    "wws_endof_point002",
    "wws_endof_point003",
    "wws_endof_point004",
    "wws_endof_point005",
    "wws_endof_point006",
    "wws_endof_point007",
    "wws_endof_point008",
    "wws_endof_point009",
    "wws_endof_point010"
    };
    //-----------------------------------------------------------
    public int syronor_billing_flag = 0;
    /**
     * Outcome fields written by onActivityResult. The flag is 0 while a request is pending,
     * because startSyronorMarketBilling resets it. It is 1 for a "RESULT" response, -1 for any
     * other response, for missing data or for a non-OK result code, and -2 when the reply has no
     * response code. The strings are copied from the reply only when a response code is present.
     */
    public String syronor_billing_itemID = null;
    public String syronor_billing_respons = null;
    public String syronor_billing_pattern = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // wwsMainA の呼び出し
    	wwsmain = new wwsMainA(this);

        //タイトルバーを消す
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //フルスクリーンの設定
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // DPI を取得
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Average of the horizontal and vertical densities, truncated to int; for example, xdpi
        // 320.0 and ydpi 318.0 give 319.
        wwsmain.DPI = (int)((metrics.xdpi + metrics.ydpi) / 2);

        super.onCreate(savedInstanceState);
        // requestWindowFeature above must run before setContentView or the platform throws, and
        // the view is installed only after its DPI is set.
        setContentView(wwsmain);
        //ＫＤＤＩ版の場合
        wwsmain.KDDI = 1;
    }
    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Sound resumes here only if the window already has focus; otherwise onWindowFocusChanged
        // does it when focus arrives, so both paths clear pause_flg.
        if(hasWindowFocus())
        {
        	wwsmain.pause_flg=0;
           	wwsmain.resumeSound();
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
        // onPause and onStop both set the pause flag and stop sound, so the game is silenced
        // whichever callback runs.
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
        // wwsmain is torn down before the process is killed, so no static state such as main_data
        // carries over to the next launch.
        wwsmain.onDestroy();
        //プロセスの削除
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    //SyronorMarketBBilling(アイテムコードを設定する場合は、item_noにアイテムコードを設定したtab番号を指定）
    public int getSyronorBillingItemNo(){
    	// Returns the index in syronor_item_id of the last reply's item code, or -1 when no code
    	// arrived or none matches; for example, "wws_endof_point003" gives 2. The loop does not
    	// stop at a match, so the highest matching index is kept.
    	int ret = -1;
    	if(syronor_billing_itemID != null){
    		for(int i=0; i<SYRONOR_ITEM_ID_MAX; i++)if(syronor_billing_itemID.equals(syronor_item_id[i]))ret = i;
    		return ret;
    	}
    	return ret;
    }
    public void startSyronorMarketBilling(int item_no){
        // Clearing the flag before launch lets callers tell a pending request from the outcome of
        // an earlier one.
        syronor_billing_flag = 0;
    	final Intent kemcointent = new Intent(getApplicationContext(),SyronorMarketBillingActivity.class);
        kemcointent.putExtra("SYRONOR_APP_ID", syronor_app_id);
        // item_no must be 0..9 to index syronor_item_id; a negative value sends an empty item code
        // instead.
        if(item_no >= 0)kemcointent.putExtra("SYRONOR_ITEM_ID", syronor_item_id[item_no]);
        else kemcointent.putExtra("SYRONOR_ITEM_ID", "");
        try {
            // Request code 0 is the one onActivityResult handles; if no activity answers the
            // intent, the error is only logged and the flag stays 0.
            startActivityForResult(kemcointent, 0);
        } catch (ActivityNotFoundException e) {
            Log.e("WWS", "ActivityNotFoundException");
        }
    }
    @Override
    //結果を受け取る
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.e("WWS", "onActivityResultの処理");
        switch (requestCode){
            case 0:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        final Intent re = data;
                        // The reply's extras are keyed by a fixed prefix followed by
                        // syronor_app_id, so changing the app id changes every key read here.
                        final String itemID = re.getStringExtra("KEMCOITEM"+syronor_app_id);
                        final String respons = re.getStringExtra("KEMCORESULETCODE"+syronor_app_id);
                        final String pattern = re.getStringExtra("KEMCOPATTERN"+syronor_app_id);
                        if(respons != null){
                            if(respons.equals("RESULT")){
                            	syronor_billing_flag = 1;
                            	syronor_billing_itemID = itemID;
                            	syronor_billing_respons = respons;
                            	syronor_billing_pattern = pattern;
                            }
                            //自動課金失敗の処理を記述
                            else {
                            	syronor_billing_flag = -1;
                            	syronor_billing_itemID = itemID;
                            	syronor_billing_respons = respons;
                            	syronor_billing_pattern = pattern;
                            }
                        }
                        //自動課金実行されなかった場合の処理を記述
                        else{
                        	syronor_billing_flag = -2;
                        	syronor_billing_itemID = null;
                        	syronor_billing_respons = null;
                        	syronor_billing_pattern = null;
                        }
                        //以下確認用-------------------
                        Log.i("WWS BillingTest", "ItemID =" + itemID);
                        Log.i("WWS BillingTest", "respons =" + respons);
                        Log.i("WWS BillingTest", "pattern =" + pattern);
                        //-----------------------------
                    }else{
                        // RESULT_OK without data counts as failure (-1) and leaves the previous
                        // item id, response and pattern untouched.
                        Log.i("WWS BillingTest", "nodata");//確認用
                        //自動課金のDataが戻らなかった場合の処理を記述
                        syronor_billing_flag = -1;
                    }
                }else{
                        // Any other result code, a cancel included, also gives -1 without clearing
                        // the strings.
                        Log.i("WWS BillingTest", "resultCode!=RESULT_OK");//確認用
                        //自動課金がキャンセルされた場合の処理を記述
                        syronor_billing_flag = -1;
                }
                break;
            default:
                break;
        }
    }

    //Preferences情報の更新
    public void syronorPreferencesData() {
    	Log.e("WWS", "PreferencesDataの処理");
        // Builds a PreferencesData for this app id, runs one update through it, then drops the
        // static reference.
        main_data = new PreferencesData(getApplicationContext(),syronor_app_id);
    	main_data.Updating_data();
        if(main_data != null){
            main_data = null;
        }
    }
}
