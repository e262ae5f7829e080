/*
 * Receives status messages that IAPListener posts. The constructor casts its Activity to
 * MMBilling, so it must be built from an MMBilling screen. INIT_FINISH, whose obj carries the init
 * result text, is the only listed case, and it does nothing.
 */
package syronor.wws.eofa.mm;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class IAPHandler extends Handler{

	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH = 10001;
	public static final int QUERY_FINISH = 10002;
	
	private MMBilling context;

	public IAPHandler(Activity context){
		super();
		this.context = (MMBilling)context;
	}

	@Override
	public void handleMessage(Message msg){
		super.handleMessage(msg);

		switch (msg.what){
		case INIT_FINISH:
			
			// msg.obj is String
		break;
		default:
		break;
		}
	}

	private void toaster(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}


}
