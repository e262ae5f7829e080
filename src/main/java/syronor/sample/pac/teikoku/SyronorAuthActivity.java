/*
 * Decides whether the app may launch. Each start sets up the shared SyronorContainer for the
 * Syronor market. A one-shot Timer then waits one second and either begins authorization or, when
 * already authorized, opens wwsStartKMC. The timer is the only state shared between the start path
 * and the teardown paths. Back-key presses, onPause and onDestroy all cancel it, so leaving the
 * screen within that second stops the check from running.
 */
package syronor.sample.pac.teikoku;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

import jp.syronor.activation.SyronorContainer;

import syronor.wws.eofa.mm.wwsStartKMC;

/**
 * KEMCO認証画面<br>
 * 認証済みの場合はそのままアプリを起動し、<br>
 * 未認証の場合は認証を行う。
 */
public class SyronorAuthActivity extends Activity {

    /** 自分のインスタンス変数 */
	private final SyronorAuthActivity myInstance = this;

	/** KEMCOコンテナクラス */
    private SyronorContainer kContainer;
    
    /** タイマー */
    private Timer timer;
    
    @Override
    public void onStart() {
        super.onStart();

        // Replaces the process-wide default handler, so an uncaught exception on any thread is
        // only logged under this tag and never passed on to the handler that was set before.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e("Uncaught Exception", ex.getMessage());
            }
        });

        kContainer = SyronorContainer.getInstance();
        // KEMCOコンテナの初期化
        kContainer.init(myInstance, SyronorContainer.Market.Syronor);
        // タイマーで認証処理を行う
       timer = new Timer();
       timer.schedule(  
          new TimerTask(){
           @Override
           public void run(){
            
            // Runs on the Timer's own background thread, not the UI thread, one second after
            // onStart scheduled it.
            if( !kContainer.isAuthorized() ){
                Log.d("SyronorAuthActivity","認証を開始します");
                kContainer.authorize();
            } else {
                Intent intent = new Intent(SyronorAuthActivity.this.myInstance ,wwsStartKMC.class);  
                startActivity(intent);
            }
            
           }
          }
          ,1000 //1秒後に実行 
        );

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        
        boolean ret;

        // A Back down-press cancels the pending check and closes the screen. The matching up-press
        // returns true without reaching the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // バックボタンで終了する
            	if( timer!= null ){
            		timer.cancel();
            	}
            	this.finish();
                ret = false;
            } else {
                ret = true;
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;

    }

    @Override
    protected void onPause() {
    	if( timer!= null ){
    		timer.cancel();
    	}
    	this.finish();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
    	if( timer!= null ){
    		timer.cancel();
    	}
        super.onDestroy();
    }
}
