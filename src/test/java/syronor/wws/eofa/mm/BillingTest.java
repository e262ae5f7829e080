/*
 * Drives each edition's purchase flow, with the test-only helpers SyronorMarketBillingActivity.pay
 * and Purchase.setPaid deciding whether a purchase counts as paid. Each billing call opens a
 * screen for a result. answer builds that screen from the sent intent, checks that it finished at
 * once and feeds its result back to the caller. The test then reads the caller's flag, item and
 * point fields. Purchase is a process-wide singleton, so its paid state is cleared after every
 * test.
 */
package syronor.wws.eofa.mm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import mm.purchasesdk.Purchase;
import syronor.sample.pac.SyronorMarketBillingActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void unpay() {
		// Without this, a test that sets paid would make the MM orders of every later test
		// succeed.
		Purchase.getInstance().setPaid(false);
	}

	/** 結果を求めて開かれた画面を動かし、その結果を呼び出し元に返す。開かれた Intent を返す */
	static Intent answer(Activity caller) {
		ShadowActivity shadow = shadowOf(caller);
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		// Every billing request here is expected to use request code 0, which is the code
		// BillingMain_syronor.start_Billing passes.
		assertEquals(0, started.requestCode);
		Class<? extends Activity> screen;
		try {
			screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		// The opened screen must finish during setup. Its result code and data are taken from its
		// shadow and delivered to the caller with receiveResult, as on a real return.
		Activity answered = Robolectric.buildActivity(screen, started.intent).setup().get();
		assertTrue(answered.isFinishing());
		shadow.receiveResult(started.intent, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
		return started.intent;
	}

	/**
	 * The tests read this as ':'-separated trade records, each ending in '|' and a paycode; the
	 * value is empty when nothing is saved.
	 */
	private String savedTransactions() {
		return app.getSharedPreferences("MMBilling", Context.MODE_PRIVATE).getString("trade ids", "");
	}

	@Test
	public void marketPurchaseSetsTheFlagFromTheMarketsAnswer() {
		wwsStartA a = Robolectric.buildActivity(wwsStartA.class).setup().get();
		// pay records order1 for this item, so the market screen answers "RESULT" and the flag is
		// expected to be 1.
		SyronorMarketBillingActivity.pay(app, "wws_endof_point003", 300);
		a.startSyronorMarketBilling(2);
		Intent sent = answer(a);
		assertEquals("AD00350000", sent.getStringExtra("SYRONOR_APP_ID"));
		assertEquals(1, a.syronor_billing_flag);
		assertEquals("wws_endof_point003", a.syronor_billing_itemID);
		assertEquals("RESULT", a.syronor_billing_respons);
		assertEquals(2, a.getSyronorBillingItemNo());

		// Item -1 sends an empty item id, which matches no paid purchase, so the flag and the item
		// number are both expected to be -1.
		a.startSyronorMarketBilling(-1);
		assertEquals("", answer(a).getStringExtra("SYRONOR_ITEM_ID"));
		assertEquals(-1, a.syronor_billing_flag);
		assertEquals(-1, a.getSyronorBillingItemNo());

		// Here the result is delivered by hand. RESULT_OK with empty data is expected to give -2
		// and no item, while RESULT_CANCELED with no data gives -1.
		a.startSyronorMarketBilling(0);
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent());
		assertEquals(-2, a.syronor_billing_flag);
		assertNull(a.syronor_billing_itemID);
		shadowOf(a).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(-1, a.syronor_billing_flag);
	}

	@Test
	public void mmPurchaseSavesTheTransactionUntilItIsPaid() {
		wwsStartMM mm = Robolectric.buildActivity(wwsStartMM.class).setup().get();
		// While unpaid, Purchase.order answers code 401 with no result map. The edition is
		// expected to report RESPONS_ERROR and flag -1, and to keep the trade record for item 1.
		mm.startMMBilling(1);
		Intent sent = answer(mm);
		assertEquals("YOUR_MM_APP_ID", sent.getStringExtra("APP_ID"));
		assertEquals("YOUR_MM_APP_KEY", sent.getStringExtra("APP_KEY"));
		assertEquals(-1, mm.mm_billing_flag);
		assertEquals("RESPONS_ERROR", mm.mm_billing_pattern);
		String unpaid = savedTransactions();
		assertTrue(unpaid.endsWith("|30000278524502"));

		// Once paid, order returns a map with OrderId, Paycode and TradeID, so item 3 completes;
		// the earlier unpaid record must stay unchanged.
		Purchase.getInstance().setPaid(true);
		mm.startMMBilling(3);
		answer(mm);
		assertEquals(1, mm.mm_billing_flag);
		assertEquals("30000278524504", mm.mm_billing_itemID);
		assertEquals("RESULT_COMPLET", mm.mm_billing_pattern);
		assertEquals(3, mm.getSyronorBillingItemNo());
		assertEquals(unpaid, savedTransactions());
	}

	@Test
	public void mmRestoreDeliversAPaidTransactionAndErasesIt() {
		wwsStartMM mm = Robolectric.buildActivity(wwsStartMM.class).setup().get();
		// Restoring (item -1) while nothing is paid is expected to give flag -3.
		mm.startMMBilling(-1);
		answer(mm);
		assertEquals(-3, mm.mm_billing_flag);

		// Two unpaid orders leave two records, and a restore that runs while still unpaid must
		// keep both.
		mm.startMMBilling(0);
		answer(mm);
		mm.startMMBilling(2);
		answer(mm);
		assertEquals(2, savedTransactions().split(":").length);
		mm.startMMBilling(-1);
		answer(mm);
		assertEquals(-3, mm.mm_billing_flag);
		assertEquals(2, savedTransactions().split(":").length);

		// After paying, one restore is expected to deliver only the first record (item 0, paycode
		// ending 501) and erase it, which leaves the record for item 2.
		Purchase.getInstance().setPaid(true);
		mm.startMMBilling(-1);
		answer(mm);
		assertEquals(1, mm.mm_billing_flag);
		assertEquals("30000278524501", mm.mm_billing_itemID);
		assertEquals(0, mm.getSyronorBillingItemNo());
		assertTrue(savedTransactions().endsWith("|30000278524503"));
		assertEquals(1, savedTransactions().split(":").length);
	}

	@Test
	public void syronorIdPurchaseCollectsThePaidItemOrReportsTheError() {
		wwsStartKMC kmc = Robolectric.buildActivity(wwsStartKMC.class).setup().get();
		// Nothing has been paid for kemcoit00350001 yet, so the market screen answers RESULT_NOT.
		kmc.startSyronorMarketBilling(0);
		assertEquals("kemcoit00350001", answer(kmc).getStringExtra("SYRONOR_ITEM_ID"));
		assertEquals(-1, kmc.syronor_billing_flag);
		assertEquals("RESULT_NOT", kmc.syronor_billing_pattern);

		// As the first paid purchase in this test, this becomes order1, worth 330 points. After
		// delivery its order id is expected under DLDATA in the preferences named after the
		// package.
		SyronorMarketBillingActivity.pay(app, "kemcoit00350002", 330);
		kmc.startSyronorMarketBilling(1);
		answer(kmc);
		assertEquals(1, kmc.syronor_billing_flag);
		assertEquals(330, kmc.syronor_billing_point);
		assertEquals("order1", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("DLDATA", ""));
	}

	@Test
	public void auPurchaseCollectsThePaidItem() {
		// Must run before the edition is built; otherwise the edition stops at the authorization
		// error and billingmain stays null.
		EditionsTest.installAuMarket();
		wwsStartASP asp = Robolectric.buildActivity(wwsStartASP.class).setup().get();
		SyronorMarketBillingActivity.pay(app, "kemcoit00350004au", 1200);
		asp.startSyronorMarketBilling(3);
		answer(asp);
		assertEquals(1, asp.syronor_billing_flag);
		assertEquals(1200, asp.syronor_billing_point);
	}
}
