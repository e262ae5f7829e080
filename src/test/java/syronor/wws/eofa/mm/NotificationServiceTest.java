/*
 * Runs syronor_notificationService against a local NotifyServer that serves a temporary message
 * file. It checks the notification the service posts and the alarm it leaves for its next run. The
 * server reads the file on every request, so each test writes the file before starting the
 * service. runService polls for the alarm, because it can appear only after work on other threads
 * posts back to the main looper.
 */
package syronor.wws.eofa.mm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import notify.NotifyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	private static final String DEVICE_ID = "356938035643809";

	private final Application app = RuntimeEnvironment.getApplication();
	private File messages;
	private HttpServer server;

	@Before
	public void startNotifyServer() throws Exception {
		// The minute of the scheduled alarm is derived from this device id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		messages = File.createTempFile("notify", ".txt");
		// The file holds one line per package, in the form package=ticker/title/text, and starts
		// empty.
		server = NotifyServer.start(80, messages.toPath());
	}

	@After
	public void stopNotifyServer() {
		// stop(0) closes the server at once, so the next test can bind the same port.
		server.stop(0);
		messages.delete();
	}

	/** サービスを起動し、アラームが設定されるまで待つ */
	private ShadowAlarmManager.ScheduledAlarm runService(Intent intent) throws Exception {
		Robolectric.buildService(syronor_notificationService.class, intent).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each time. The
		// loop stops as soon as any alarm is scheduled.
		for (int i = 0; i < 200 && alarms.peekNextScheduledAlarm() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Unlike peek, this removes the alarm, so a later runService call sees only the alarm it
		// caused.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(syronor_notificationService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		return alarm;
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void theServersMessageIsNotifiedAndTheNextSlotIsAlarmed() throws Exception {
		// Two packages are listed so the test also checks that only this app's line reaches the
		// notification.
		Files.write(messages.toPath(), Arrays.asList(
				"other.package=Other/Other title/Other text",
				app.getPackageName() + "=New event/Event notice/A new event has started"), StandardCharsets.UTF_8);
		// Building this edition starts the service, and that start intent is the one run here.
		Robolectric.buildActivity(wwsStartKMC.class).setup();
		ShadowAlarmManager.ScheduledAlarm alarm = runService(shadowOf(app).getNextStartedService());

		// Notification id 1 is expected to hold the three '/'-separated parts of the message and
		// to open wwsStartASP when tapped.
		Notification notification = shadowOf(notifications()).getNotification(1);
		assertEquals("New event", notification.tickerText.toString());
		assertEquals("Event notice", shadowOf(notification).getContentTitle().toString());
		assertEquals("A new event has started", shadowOf(notification).getContentText().toString());
		assertEquals(wwsStartASP.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(alarm.triggerAtTime);
		// The next run is expected at hour 10, 12 or 18, at minute abs(hash of device id) % 6 * 10
		// + 1, which is always one of 1 to 51. An absolute hash of 25 gives 25 % 6 = 1, so minute
		// 11.
		assertTrue(Arrays.asList(10, 12, 18).contains(next.get(Calendar.HOUR_OF_DAY)));
		assertEquals(Math.abs(DEVICE_ID.hashCode()) % 6 * 10 + 1, next.get(Calendar.MINUTE));
	}

	@Test
	public void withoutAMessageOrANetworkOnlyTheAlarmIsSet() throws Exception {
		Files.write(messages.toPath(), Arrays.asList("other.package=Other/Other title/Other text"), StandardCharsets.UTF_8);
		ShadowAlarmManager.ScheduledAlarm alarm = runService(new Intent(app, syronor_notificationService.class));
		assertEquals(0, shadowOf(notifications()).size());

		// アラームで再び起動される
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With the active network cleared above, the run started by the alarm's saved intent must
		// post nothing and still schedule its next alarm.
		runService(shadowOf(alarm.operation).getSavedIntent());
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void withoutADeviceIdTheAlarmIsStillSet() throws Exception {
		// runService fails unless an alarm is set, so a null device id must not stop the
		// scheduling.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		runService(new Intent(app, syronor_notificationService.class));
	}
}
