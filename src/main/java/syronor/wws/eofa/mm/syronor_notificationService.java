/*
 * Background service that asks a server for a notification text once per start and then schedules
 * its own next start. onStart derives a group number from the device id. next() then either goes
 * straight to scheduling when there is no active network, or runs an AsyncTask that downloads the
 * text for this package. A non-empty reply is split on '/' into ticker, title and message and
 * posted as a notification. Every path ends in sleepTimer, which sets a one-shot wake-up alarm for
 * the next 10, 12 or 18 o'clock slot and stops the service.
 */
package syronor.wws.eofa.mm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class syronor_notificationService extends Service{
	
	private syronor_updata updat;
	
	private final static int TIME_HOUR10 = 10;
	private final static int TIME_HOUR12 = 12;
	private final static int TIME_HOUR18 = 18;
	int groupNo = 0;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("syronor_notificationService", "onStart");

		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// String.valueOf turns a null device id into the text "null", so all such devices share
		// one group.
		String deviceId = String.valueOf(tm.getDeviceId());
		Log.i("deviceId=", deviceId);
		
		// Groups 0 to 5 spread devices over ten-minute offsets after each slot. A hash of
		// Integer.MIN_VALUE stays negative under Math.abs, which gives -2 here.
		groupNo = Math.abs(deviceId.hashCode()) % 6;
		next();
	}
	
	@Override
	public void onDestroy() {
		Log.i("syronor_notificationService", "onDestroy");
	}

///////////////////////////////////////////////////////////////////////////////
	private void sleepTimer(){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		long millTime = cal.getTimeInMillis();
		int hour24 = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int millsec = cal.get(Calendar.MILLISECOND);
		Log.i("get_time", "get_time = " + hour24 + ":" + minute + ":" + second + ":" + millsec);
		
		int time_hour;
		// Picks the next slot: 18:00 or later aims at 10:00 the next day, 12:00 to 17:59 aims at
		// 18:00, and anything earlier aims at 12:00.
		if( hour24 >= TIME_HOUR18 )
		{
			time_hour = TIME_HOUR10;
		}
		else if( hour24 >= TIME_HOUR12 )
		{
			time_hour = TIME_HOUR18;
		}
		else
		{
			time_hour = TIME_HOUR12;
		}
		
		int _hour;
		// Worked example at 09:30:15.200 with groupNo 0: _hour is 2, _minute 30, _second 45 and
		// _millsec 800. That is a wait of 2:30:45.800, which lands at 12:01:01. groupNo 2 adds 20
		// minutes and lands at 12:21:01.
		if( hour24 > time_hour )
		{
			// An hour past the slot means the slot is tomorrow. At 20:00:00.000 with groupNo 0
			// this gives 13 hours plus 60 minutes, 60 seconds and 1000 ms, which lands at 10:01:01
			// the next day.
			_hour = (time_hour - 1) + (24-hour24);
		}
		else
		{
			_hour = (time_hour - 1) - hour24;
		}
		int _minute = (60 - minute) + (groupNo * 10);
		int _second = (60 - second);
		int _millsec = (1000 - millsec);
		Log.i("limmit_time", "limmit_time = " + _hour + ":" + _minute + ":" + _second + ":" + _millsec);
		
		// The sum is computed in int before widening to long. The longest case, about 17 hours
		// including the group offset, stays well inside int range.
		sleep_time = ( (_hour * 60 * 60 * 1000) + (_minute * 60 * 1000) + (_second * 1000) + _millsec );
		Log.i("sleep_time", "sleep_time = " + sleep_time);
		
		//アラームサービス設定
		alam_Service(millTime, sleep_time);
		//サービス停止
		stopSelf();
	}
	
	public long sleep_time;
	
	public void next()
	{
		Log.i("syronor_notificationService", "next");
		
		// Stops any earlier download so only one task is alive. A fresh task is built each time
		// because an AsyncTask instance can execute only once.
		if( updat != null ){
			updat.httpClient_stop();
			updat = null;
		}
		
		updat = new syronor_updata()
		{
			@Override
			public void updataOK(String code)
			{
				Log.i("syronor_notificationService", "updataOK");

				// A failed download (null) and an empty or status-400-or-above reply (empty
				// string) both skip the notification and only reschedule.
				if( code == null || code.equals("") )
				{
					sleepTimer();
					return;
				}

				// A reply shaped like "ticker/title/body" fills all three fields. Missing parts
				// stay empty strings, and any parts after the third are ignored.
				String[] respons = code.split("/");
				String mes="";
				String notifi_title="";
				String notifi_mes="";
				
				int len = respons.length;
				if( len > 0 )
				{
					mes = respons[0];
				}
				if( len > 1 )
				{
					notifi_title = respons[1];
				}
				if( len > 2 )
				{
					notifi_mes = respons[2];
				}
				
				notification_set(mes, notifi_title, notifi_mes);				
			}
		};
		
		//ネットの接続状況を確認する処理
		ConnectivityManager cm = ( ConnectivityManager )getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		if( nInfo == null || nInfo.isConnected() == false )
		{
			sleepTimer();
		}
		else
		{
			Log.i("syronor_notificationService","next1");
			if( updat != null ){
				Log.i("syronor_notificationService", "execute");
				updat.execute("start");
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////
	
	public void notification_set(String tickerMes, String title, String message)
	{
		//クリックした時の飛び先
		Intent in = new Intent();
		String pacname = this.getPackageName();
		// Tapping the notification opens the activity named by the package name plus
		// ".wwsStartASP", resolved by class name at run time.
		in.setClassName(pacname, pacname + ".wwsStartASP");
		PendingIntent pendintent = PendingIntent.getActivity(this, 0, in, 0);
		
		NotificationManager nManger = ( NotificationManager )getSystemService( NOTIFICATION_SERVICE );
		
		// The fixed id 1 passed to notify means each new notification replaces the one still
		// shown.
		Notification noti = new Notification();
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		noti.icon = R.drawable.icon;
		noti.tickerText = tickerMes;
		noti.setLatestEventInfo(getApplicationContext(), title, message, pendintent);
		
		//表示
		nManger.notify(1, noti);

		//サービスを終了する
		sleepTimer();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	
	//アラームサービス 開始
	public void alam_Service(long nowtime, long data)
	{
		//サービス起動
		Intent i = new Intent(getApplicationContext(),syronor_notificationService.class);
		// The one-shot PendingIntent fires at the absolute wall-clock time nowtime plus data.
		// RTC_WAKEUP wakes the device to restart this service, and its onStart repeats the cycle.
		PendingIntent sender = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
        
        //アラームセット
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP,nowtime + data, sender);  //時間指定して実行
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	
    public class syronor_updata extends AsyncTask<String, Integer, Long> 
    {
    	private static final String CHACK_URL = "http://notify-host.example/link/notify/get.php?";

    	HttpClient httpclient;
    	private String pacName = "";
    	public String returnStr = "";
    	
    	public syronor_updata()
    	{
    		pacName = getPackageName();
    		Log.i("pacName", "pacName = " + pacName);
    	}

    	//バックグランド
		@Override
		protected Long doInBackground(String... params) {
			Log.i("syronor_notificationService", "doInBackground");

    		httpClient_set();

    		// The only query parameter is pname, set to this app's package name.
    		String url = CHACK_URL + "pname=" + pacName;
			returnStr = getData(url);
			Log.i("returnStr = ", String.valueOf(returnStr));
			return null;
		}

    	//終わった際の処理
 		@Override
		protected void onPostExecute(Long result) {
 			// Runs on the UI thread after doInBackground. That lets the updataOK override in
 			// next() post the notification and stop the service.
 			Log.i("syronor_notificationService", "onPostExecute");
 			httpClient_stop();
			updataOK(returnStr);
		}
		
 		//取得した情報を受け取る関数
		public void updataOK(String urlStr){};
    	
		///////////////////////////////////////////////////////////////////////////////
		
    	//httpClientの開始
    	public void httpClient_set()
    	{
    		httpClient_stop();
    		httpclient = new DefaultHttpClient();
    		HttpParams httpParam = httpclient.getParams() ;
        	// ConnectionTimeout
        	HttpConnectionParams.setConnectionTimeout(httpParam, 30000);
        	
        	//ReadTimeout
        	HttpConnectionParams.setSoTimeout(httpParam, 30000);
    	}
    	
    	//httpClientの終了
    	public void httpClient_stop()
    	{
    		// Also cancels the task, so a call from next() on a running download interrupts it.
    		// onPostExecute calls it too, after the work is already done.
    		if( httpclient != null )
    		{
    			httpclient.getConnectionManager().shutdown();
    			httpclient = null;
    			cancel(true);
    		}
    	}
    	
		///////////////////////////////////////////////////////////////////////////////

    	//URLの受け取り
    	public String getData(String url)
    	{
    		try
    		{
    			// Returns the body with line breaks removed for any status below 400, the empty
    			// string for 400 and above, and null when an IOException is thrown.
    			String sReturn = "";
    			Log.i("getData", "try");
    			//GETの送信
                // create HTTP GET
            	HttpGet objGet = new HttpGet(url);
            	//レスポンスの受け取り
            	HttpResponse objResponse = httpclient.execute(objGet);
            	
            	// check result
            	if(objResponse.getStatusLine().getStatusCode() < 400)
            	{
            		Log.i("getData", "access" + objResponse.getStatusLine().getStatusCode());
            		//レスポンスを書き込むバッファ
            		StringBuilder objJson = new StringBuilder();
            		//取得内容のデータを格納するInputStream
            		InputStream objStream = objResponse.getEntity().getContent();
            		//メッセージボディのバイトデータを文字列にする為のInputStreamReader
            		InputStreamReader objReader = new InputStreamReader(objStream);
            		BufferedReader objBuf = new BufferedReader(objReader);
            		
            		//改行毎にレスポンスを保存していく
            		for(String sLine = null; (sLine = objBuf.readLine()) != null;)
            		{
            			objJson.append(sLine);
            		}
            		
            		//取得した文字列
            		sReturn = objJson.toString();
            		
            		objStream.close();
            	}
            	return sReturn;
            } 
    	  	catch (IOException ex)
    	  	{
            	Log.d("error", ""+ex);
            }
            return null;
    	}
    }
}
