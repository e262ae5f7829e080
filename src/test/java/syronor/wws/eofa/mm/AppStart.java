/*
 * Launches every launcher activity that the app declares, as a home screen would, and prints what
 * each one shows instead of asserting it. For each activity it resolves the MAIN/LAUNCHER intent
 * inside the app's own package, builds and focuses the activity, and lets timers and posted work
 * run. It then reports the content view, the game-view fields, the latest dialog and toast, any
 * started activity or service, and the log lines of two tags.
 */
package syronor.wws.eofa.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * アプリの起動：端末のランチャーのように各版のランチャーアクティビティを起動し、表示を出力する。<br>
 * mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void launchEachEdition() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Installed before the query so that editions which look up this package take their normal
		// path; EditionsTest.auEditionWithoutAuMarketShowsTheAuthError covers the error dialog
		// shown when it is missing.
		EditionsTest.installAuMarket();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
			String name = info.activityInfo.name;
			System.out.println("== " + name);
			Intent launch = new Intent(main).setClassName(app.getPackageName(), name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ActivityController<? extends Activity> controller =
					Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().windowFocusChanged(true);
			// The real sleep lets wall-clock timers started during setup expire, and idling the
			// main looper then runs what they posted. 1200 ms exceeds the one-second delay that
			// the sign-in gate test waits out.
			Thread.sleep(1200);
			shadowOf(Looper.getMainLooper()).idle();

			Activity activity = controller.get();
			View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			System.out.println("content view: " + (content == null ? "none" : content.getClass().getSimpleName()));
			if (content instanceof wwsMainA) {
				wwsMainA game = (wwsMainA) content;
				System.out.println("game view: DPI " + game.DPI + ", KDDI " + game.KDDI + ", pause_flg " + game.pause_flg
						+ ", KAKIN_POINT_YEN " + Arrays.toString(game.KAKIN_POINT_YEN)
						+ ", KAKIN_POINT_BUY " + Arrays.toString(game.KAKIN_POINT_BUY));
			}
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
						+ " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
			}
			if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) System.out.println("opened: " + started.getComponent().getClassName());
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) System.out.println("service started: " + service.getComponent().getClassName());
			for (String tag : new String[]{"SyronorAuthActivity", "SyronorContainer"}) {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) System.out.println("log " + tag + ": " + item.msg);
			}
			System.out.println(activity.isFinishing() ? "finishing" : "running");
			// Without these resets the next pass would report this edition's dialog and log lines
			// again.
			ShadowAlertDialog.reset();
			ShadowLog.clear();
		}
	}
}
