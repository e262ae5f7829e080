/*
 * Hosts the game view wwsMainA full screen with the averaged DPI and KDDI set to 1, forwarding
 * pause and resume to it as pause_flg and sound calls. startMMBilling launches MMBilling for
 * request code 0 with APP_ID, APP_KEY and a pay code chosen by index. onActivityResult turns the
 * reply into mm_billing_flag, mm_billing_itemID and mm_billing_pattern, and
 * getSyronorBillingItemNo maps the returned pay code back to its index. syronorPreferencesData
 * runs one PreferencesData update keyed by APP_ID. Destroying the activity also ends the process.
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

import syronor.sample.pac.PreferencesData;

/**
 * MM 課金版のメインアクティビティ
 */
public class wwsStartMM extends Activity {

	/**
	 * Order matters: startMMBilling indexes this array with item_no, and getSyronorBillingItemNo
	 * returns positions in it.
	 */
	public static final String[] PAYCODES = new String[]{
	    	"30000278524501",
	    	"30000278524502",
	    	"30000278524503",
	    	"30000278524504"
	    	};

    private static final String TAG = "wwsStartMM";
    /**
     * APP_ID is also the key of the PreferencesData built in syronorPreferencesData.
     */
    private static final String APP_ID = "YOUR_MM_APP_ID";
    private static final String APP_KEY = "YOUR_MM_APP_KEY";

    private wwsMainA wwsmain;
    static PreferencesData main_data = null;

    /**
     * Outcome of the last reply: 1 for "RESULT", -1 for another response or a non-OK result code,
     * -2 when RESULT_OK has no data, and -3 when the data has no response. startMMBilling does not
     * clear these fields.
     */
    public int mm_billing_flag = 0;
    public String mm_billing_pattern = null;
    public String mm_billing_itemID = null;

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
        // Average of xdpi and ydpi, truncated; for example, 160.0 and 161.0 give 160.
        wwsmain.DPI = (int)((metrics.xdpi + metrics.ydpi) / 2);

        super.onCreate(savedInstanceState);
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
        // If focus is not yet held, onWindowFocusChanged resumes sound later instead.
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
        // The view is released first, then the process is killed so nothing survives into the next
        // launch.
        wwsmain.onDestroy();
        //プロセスの削除
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Start Billing Activity
     */
    public void startMMBilling(int item_no) {
        Intent i = new Intent(getApplicationContext(), MMBilling.class);
        i.putExtra("APP_ID", APP_ID);
        i.putExtra("APP_KEY", APP_KEY);
        // item_no must be 0..3; a negative value sends an empty pay code.
        if(item_no >= 0)i.putExtra("PAYCODE",PAYCODES[item_no]);
    	else i.putExtra("PAYCODE","");
        try {
            // If no activity handles the intent, the error is only logged and the mm_billing_*
            // fields keep their old values.
            startActivityForResult(i, 0);
            Log.e(TAG,"starting billing activity");
        } catch (ActivityNotFoundException e) {
            Log.e(TAG,"ActivityNotFoundException");
        }
    }
	public int getSyronorBillingItemNo(){
    	// Returns the first matching index or -1; a reply pay code equal to PAYCODES[1] gives 1,
    	// and a null id gives -1.
    	int ret = -1;
    	if(mm_billing_itemID != null){
    		for(int i=0; i<PAYCODES.length; i++){
    			if(mm_billing_itemID.equals(PAYCODES[i])){
    				ret = i;
    				return ret;
    			}
    		}
    	}
    	return ret;
	}
    //Preferences情報の更新
    public void syronorPreferencesData() {
    	Log.e("WWS", "PreferencesDataの処理");
        // Builds a PreferencesData for APP_ID, runs one update, then clears the static reference.
        main_data = new PreferencesData(getApplicationContext(),APP_ID);
    	main_data.Updating_data();
        if(main_data != null){
        	main_data = null;
        }
    }

    @Override
    //課金の結果を受け取る
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.e(TAG, "onActivityResultの処理");
        switch (requestCode){
            case 0:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        final Intent re = data;
                        // The extras are read under the fixed names PAYCODE, RESPONSE and PATTERN.
                        final String itemID = re.getStringExtra("PAYCODE");
                        final String respons = re.getStringExtra("RESPONSE");
                        final String pattern = re.getStringExtra("PATTERN");
                        if(respons != null){
                            if(respons.equals("RESULT")){
                            	mm_billing_flag = 1;
                            	mm_billing_itemID = itemID;
                            	mm_billing_pattern = pattern;
                            }
                            //自動課金失敗の処理を記述
                            else {
                            	mm_billing_flag = -1;
                            	mm_billing_itemID = itemID;
                            	mm_billing_pattern = pattern;
                            }
                        }
                        //自動課金実行されなかった場合の処理を記述
                        else{
                        	// Data without a response is kept apart as -3, and both strings are
                        	// cleared.
                        	mm_billing_flag = -3;
                            mm_billing_itemID = null;
                            mm_billing_pattern = null;
                        }
                    }else{
                        Log.i("WWS BillingTest", "nodata");//確認用
                        //自動課金のDataが戻らなかった場合の処理を記述
                        mm_billing_flag = -2;
                        mm_billing_itemID = null;
                        // No data gives -2, while a non-OK result gives -1; both clear the item id
                        // and set the pattern to "RESPONS_ERROR", unlike a failed response, which
                        // keeps the reply's strings.
                        mm_billing_pattern = "RESPONS_ERROR";
                    }
                }else{
                        Log.i(TAG, "resultCode!=RESULT_OK");//確認用
                        //自動課金がキャンセルされた場合の処理を記述
                        mm_billing_flag = -1;
                        mm_billing_itemID = null;
                        mm_billing_pattern = "RESPONS_ERROR";
                }
                break;
            default:
                break;
        }
    }

}
