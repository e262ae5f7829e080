/*
 * Entry screen that sets up the shared SyronorContainer for the Syronor market on every start. In
 * the same call it either begins authorization or, when already authorized, opens wwsStartKMC.
 * There is no delay, so the check runs at once on the UI thread. onPause finishes the screen, so
 * it is closed whenever another screen covers it.
 */
package syronor.wws.eofa.mm;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import jp.syronor.activation.SyronorContainer;

public class SyronorAuthActivity extends Activity {

    private SyronorContainer kContainer;
    
    @Override
    public void onStart() {
        super.onStart();
        // Installs a process-wide handler that only logs the exception message, replacing whatever
        // default handler was set before.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e("Uncaught Exception", ex.getMessage());
            }
        });


        kContainer = SyronorContainer.getInstance();
        kContainer.init(this, SyronorContainer.Market.Syronor);
        
        if( !kContainer.isAuthorized() ){
            Log.d("SyronorAuthActivity","認証開始します");
            kContainer.authorize();
        } else {
            startActivity(new Intent(SyronorAuthActivity.this ,wwsStartKMC.class));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        
        boolean ret;

        // A Back down-press finishes the screen and reports false; the up-press is consumed with
        // true.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // バックボタンで終了する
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

        this.finish();

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
