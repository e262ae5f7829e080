/*
 * Checks how each launcher edition starts up with the shared game view. It covers the screen
 * setup, pause and sound handling, the market data refresh, the sign-in gate, the delivery of
 * earlier purchases, and the item list or error dialog that depends on whether com.kddi.market is
 * installed. installAuMarket is shared with AppStart and BillingTest and has to run before the
 * edition is built.
 */
package syronor.wws.eofa.mm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import syronor.sample.pac.SyronorMarketBillingActivity;
import syronor.sample.pac.teikoku.SyronorAuthActivity;

@RunWith(RobolectricTestRunner.class)
public class EditionsTest {

	/**
	 * Takes the first child of android.R.id.content. An empty frame yields null, and any view that
	 * is not a wwsMainA throws ClassCastException.
	 */
	static wwsMainA gameView(Activity activity) {
		return (wwsMainA) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** 端末に au Market を入れる */
	static void installAuMarket() {
		// A PackageInfo that carries only the package name is enough for getPackageInfo to find
		// it, and that lookup is all ALMLClient.bind checks.
		PackageInfo market = new PackageInfo();
		market.packageName = "com.kddi.market";
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).installPackage(market);
	}

	@Test
	public void marketAndMMEditionsRunTheGameFullScreenAndPauseIt() {
		for (Class<? extends Activity> edition : new Class[]{wwsStartA.class, wwsStartMM.class}) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(edition).setup();
			Activity activity = controller.get();
			wwsMainA view = gameView(activity);
			assertEquals(1, view.KDDI);
			// DPI is expected to be the mean of xdpi and ydpi, truncated: 160 and 161 give 160.
			assertEquals((int) ((activity.getResources().getDisplayMetrics().xdpi
					+ activity.getResources().getDisplayMetrics().ydpi) / 2), view.DPI);
			assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

			// Sound is expected to start only after window focus, so focus comes first; pause must
			// silence the view and resume must restart it.
			controller.windowFocusChanged(true);
			assertEquals(0, view.pause_flg);
			assertTrue(view.sound_flg);
			controller.pause();
			assertEquals(1, view.pause_flg);
			assertFalse(view.sound_flg);
			controller.resume();
			assertEquals(0, view.pause_flg);
			assertTrue(view.sound_flg);
			controller.pause().stop();
			assertEquals(1, view.pause_flg);
			assertFalse(view.sound_flg);
		}
	}

	@Test
	public void marketDataIsUpdatedForTheAppId() {
		// Each edition is expected to stamp last_update in the preferences named after its own app
		// id.
		Robolectric.buildActivity(wwsStartA.class).setup().get().syronorPreferencesData();
		Robolectric.buildActivity(wwsStartMM.class).setup().get().syronorPreferencesData();
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context.getSharedPreferences("AD00350000", Context.MODE_PRIVATE).contains("last_update"));
		assertTrue(context.getSharedPreferences("YOUR_MM_APP_ID", Context.MODE_PRIVATE).contains("last_update"));
	}

	@Test
	public void signInGateAuthorizesAfterASecondAndEndsOnBackOrPause() throws Exception {
		ActivityController<SyronorAuthActivity> controller = Robolectric.buildActivity(SyronorAuthActivity.class).setup();
		// The sleep outlasts the one-second delay before authorization, and idling runs what the
		// timer posted. SyronorContainer.authorize only logs one warning under this tag and opens
		// nothing.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("SyronorAuthActivity").size());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		// Back must end the gate at once.
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(controller.get().isFinishing());

		// Pausing must finish the gate and cancel its pending authorization. After another sleep
		// the log count must still be one, not two.
		SyronorAuthActivity paused = Robolectric.buildActivity(SyronorAuthActivity.class).setup().pause().get();
		assertTrue(paused.isFinishing());
		Thread.sleep(1500);
		assertEquals(1, ShadowLog.getLogsForTag("SyronorAuthActivity").size());
	}

	@Test
	public void syronorIdEditionCollectsUndeliveredPurchasesOnResume() {
		Application app = RuntimeEnvironment.getApplication();
		wwsStartKMC kmc = Robolectric.buildActivity(wwsStartKMC.class).setup().get();
		// This edition keeps KDDI at 1, whereas the edition built after installAuMarket shows 0.
		assertEquals(1, gameView(kmc).KDDI);
		assertEquals(syronor_notificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// No purchase is paid yet, so the start-up collection is expected to find nothing and set
		// flag -2.
		assertEquals(-2, kmc.syronor_billing_flag);

		// These become order1 (100 points) and order2 (570 points). A new instance is expected to
		// collect both in one pass, giving 670 points, and to save "order1,order2".
		SyronorMarketBillingActivity.pay(app, "kemcoit00350001", 100);
		SyronorMarketBillingActivity.pay(app, "kemcoit00350003", 570);
		ActivityController<wwsStartKMC> controller = Robolectric.buildActivity(wwsStartKMC.class).setup();
		assertEquals(1, controller.get().syronor_billing_flag);
		assertEquals(670, controller.get().syronor_billing_point);
		String saved = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("DLDATA", "");
		assertEquals("order1,order2", saved);

		// Both order ids are now delivered, so the collection on resume finds nothing new and the
		// flag is expected to return to -2.
		controller.pause().resume();
		assertEquals(-2, controller.get().syronor_billing_flag);
	}

	@Test
	public void auEditionAsksTheLicenceAndFillsTheItemList() {
		installAuMarket();
		Application app = RuntimeEnvironment.getApplication();
		wwsStartASP asp = Robolectric.buildActivity(wwsStartASP.class).setup().get();
		// Runs the license callback that ALMLClient.authorizeLicense posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		wwsMainA view = gameView(asp);
		assertEquals(0, view.KDDI);
		// These are the PAY and POINT tables that itemcodeGet.listGet_start hands to itemList, and
		// they are expected to be copied into the view.
		assertArrayEquals(new int[]{100, 300, 500, 1000}, view.KAKIN_POINT_YEN);
		assertArrayEquals(new int[]{100, 330, 570, 1200}, view.KAKIN_POINT_BUY);
		assertEquals(syronor_notificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(-2, asp.syronor_billing_flag);
		// authorizeLicense always reports -1, yet no dialog is expected here.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void auEditionWithoutAuMarketShowsTheAuthError() {
		// Without the package, bind returns -1. The edition is expected to show the error dialog,
		// leave billingmain null and start no service.
		ActivityController<wwsStartASP> controller = Robolectric.buildActivity(wwsStartASP.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("認証エラー : 2", shadowOf(dialog).getTitle().toString());
		assertNull(controller.get().billingmain);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// Clicking runs the dialog's positive handler, so that handler is exercised too.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void gameViewMessagesAndSavesReachTheUser() {
		// Both editions write to the same preferences named after the package, so each save
		// replaces the DLDATA of the one before.
		installAuMarket();
		Context context = RuntimeEnvironment.getApplication();
		wwsStartKMC kmc = Robolectric.buildActivity(wwsStartKMC.class).setup().get();
		wwsStartASP asp = Robolectric.buildActivity(wwsStartASP.class).setup().get();

		kmc.Toast_messegDraw("セーブしました");
		assertEquals("セーブしました", ShadowToast.getTextOfLatestToast());
		// The toast is expected to use the short duration.
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		asp.Toast_messegDraw("購入しました");
		assertEquals("購入しました", ShadowToast.getTextOfLatestToast());

		kmc.save("order7");
		assertEquals("order7", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("DLDATA", ""));
		asp.save("order8");
		assertEquals("order8", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("DLDATA", ""));
	}
}
