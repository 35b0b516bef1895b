/*
 * Robolectric tests of the purchase flow: each test launches the app through AppHost, creates a
 * database, opens the settings and then their purchase screen, clicks a product entry and reads
 * the dialog that a BillingDialogFragment shows. The settings field holds the activity every
 * helper clicks in, so openPurchases must run before any helper. Each dialog is flattened by
 * dialog into one pipe-joined string and compared with the string shows builds. The browser's
 * desktop mode is checked to stop at the same dialog. Store answers come from QuoteStore,
 * PaidStore or an installer package name set on the shadow package manager.
 */
package com.fensalix.bfolders.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.fensalix.bfolders.android.comps.billing.AmazonBillingProvider;
import com.fensalix.bfolders.android.comps.billing.BillingDialogFragment;
import com.fensalix.bfolders.android.comps.billing.BillingStore;
import com.fensalix.bfolders.android.comps.billing.PaidStore;
import com.fensalix.bfolders.android.comps.billing.ProductInfo;
import com.fensalix.bfolders.android.comps.billing.QuoteStore;
import com.fensalix.bfolders.android.iap.IapActions;
import com.fensalix.bfolders.android.settings.SettingsActivity;
import com.fensalix.xwork.ProgressTask;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinksTest.ShadowWebIconDatabase.class)
public class PurchasesTest {
	/**
	 * Settings activity opened by openPurchases; clickEntry and the dialog checks read from it, so
	 * it stays null until that call.
	 */
	private SettingsActivity settings;

	/** Starts the app, creates the database, opens the settings and in them the purchase screen. */
	private void openPurchases() throws Exception {
		Activity main = AppHost.launch().get();
		AppHost.createDatabase(main, "secret1");
		AppController.getInstance2().openSettings();
		settings = next(SettingsActivity.class);
		clickEntry(ResourceIds.RawIds.purchase_screen_key);
	}

	/** Starts the activity the app asked for last, as Android would. */
	private static <T extends Activity> T next(Class<T> type) throws InterruptedException {
		// getNextStartedActivity removes the pending intent, so each recorded start is built only
		// once; setup takes the activity to the resumed state before AppHost.settle runs.
		T activity = Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		AppHost.settle();
		return activity;
	}

	private void clickEntry(int keyId) throws InterruptedException {
		// The current preference screen is whatever fragment settings_container holds, so after a
		// click opens a nested screen the next lookup finds keys on that nested screen.
		Fragment screen = settings.getSupportFragmentManager().findFragmentById(ResourceIds.IdIds.settings_container);
		((PreferenceFragmentCompat) screen).findPreference(settings.getString(keyId)).performClick();
		AppHost.settle();
	}

	/** Opens a page in the app's browser and picks desktop mode from its menu; returns the page view. */
	private static WebView desktopMode() throws Exception {
		WebLinkHandler.openInWebBrowser("http://127.0.0.1/", false);
		WebBrowserActivity browser = next(WebBrowserActivity.class);
		// The browser fills a fresh MenuBuilder in onCreateOptionsMenu, so a menu item can be run
		// by its id without showing a toolbar.
		MenuBuilder menu = new MenuBuilder(browser);
		browser.onCreateOptionsMenu(menu);
		menu.performIdentifierAction(6, 0);
		AppHost.settle();
		return browser.findViewById(ResourceIds.IdIds.web_view);
	}

	private static AlertDialog purchaseDialog(FragmentActivity activity) {
		AlertDialog dialog = null;
		// Scans every attached fragment, so if several BillingDialogFragments are attached the
		// last one wins; with none the result is null, and dialog() then throws a
		// NullPointerException.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof BillingDialogFragment) {
				dialog = (AlertDialog) ((BillingDialogFragment) f).getDialog();
			}
		}
		return dialog;
	}

	/** The showing purchase dialog as "title|description|message|Buy" (or "-" when Buy is hidden). */
	private static String dialog(FragmentActivity activity) {
		AlertDialog dialog = purchaseDialog(activity);
		// The Buy button is the dialog's positive button; it counts as shown only when VISIBLE, so
		// both GONE and INVISIBLE give "-".
		View buy = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		return shadowOf(dialog).getTitle() + "|" + ((TextView) dialog.findViewById(ResourceIds.IdIds.description)).getText()
				+ "|" + ((TextView) dialog.findViewById(ResourceIds.IdIds.message)).getText() + "|" + (buy.getVisibility() == View.VISIBLE ? "Buy" : "-");
	}

	/** What the dialog of the product with the given title and description shows with this message and no Buy. */
	private static String shows(int title, int description, String message) {
		// Builds the expected string with Buy hidden; a test that expects Buy replaces the
		// trailing "|-" with "|Buy".
		return text(title) + "|" + text(description) + "|" + message + "|-";
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void withNoStoreThePurchaseAndDesktopModeStopAtBillingUnavailable() throws Exception {
		openPurchases();
		clickEntry(ResourceIds.RawIds.utility_pack_key);
		// No store is installed, so the dialog reports billing unavailable and hides Buy.
		String unavailable = shows(ResourceIds.RawIds.utilityPackTitle, ResourceIds.RawIds.utilityPackDescription, text(ResourceIds.RawIds.billing_unavailable));
		assertEquals(unavailable, dialog(settings));
		WebView page = desktopMode();
		// The page's context is the browser activity, so the dialog is looked up there; it matches
		// the settings dialog, and the user agent is not switched to desktop.
		assertEquals(unavailable, dialog((FragmentActivity) page.getContext()));
		assertNotEquals(WebBrowserActivity.DESKTOP_USER_AGENT, page.getSettings().getUserAgentString());
	}

	@Test
	public void thePurchaseDialogShowsTheProductAndItsStates() throws Exception {
		openPurchases();
		((ShadowFingerprintManager) Shadow.extract(settings.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
		// QuoteStore keeps the last product request in pending, so the test decides when the store
		// answers and with what.
		QuoteStore store = QuoteStore.install();
		clickEntry(ResourceIds.RawIds.utility_pack_key);
		assertEquals(shows(ResourceIds.RawIds.utilityPackTitle, ResourceIds.RawIds.utilityPackDescription, text(ResourceIds.RawIds.loading_product_info)), dialog(settings));
		ProductInfo info = new ProductInfo();
		info.price = "1,99 €";
		// Answering with the price "1,99 €" turns the message into "Price: 1,99 €" and makes Buy
		// visible.
		store.pending.onResult(info, true);
		assertEquals(shows(ResourceIds.RawIds.utilityPackTitle, ResourceIds.RawIds.utilityPackDescription, "Price: 1,99 €").replace("|-", "|Buy"), dialog(settings));
		purchaseDialog(settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		// Clicking Buy hands the product id to the store, which records it in bought.
		assertEquals("utility_pack", store.bought);
		clickEntry(ResourceIds.RawIds.fingerprint_purchase_key);
		int[] messages = { ResourceIds.RawIds.loading_product_info, ResourceIds.RawIds.already_purchased, ResourceIds.RawIds.product_info_unavailable };
		info.purchased = true;
		// Index 0 checks the loading message before any answer is sent. Index 1 answers with a
		// purchased product, which gives already_purchased. Index 2 answers null, which gives
		// product_info_unavailable. answers[0] is never sent.
		ProductInfo[] answers = { null, info, null };
		for (int i = 0; i < messages.length; i++) {
			if (i > 0) {
				store.pending.onResult(answers[i], true);
			}
			assertEquals(shows(ResourceIds.RawIds.fingerprintTitle, ResourceIds.RawIds.fingerprintDescription, text(messages[i])), dialog(settings));
		}
	}

	@Test
	public void anAmazonInstallAsksTheAmazonStore() throws Exception {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.amazon.venezia";
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).installPackage(store);
		// The app is recorded as installed by that package, and this is set before openPurchases
		// launches the app.
		pm.setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), store.packageName);
		openPurchases();
		PaidStore.install(); // Google Play answers too; the installer name decides
		assertEquals(BillingStore.AMAZON_APPSTORE, AppController.getInstance2().get2(IapActions.class).getBillingClient());
		clickEntry(ResourceIds.RawIds.utility_pack_key);
		assertEquals(shows(ResourceIds.RawIds.utilityPackTitle, ResourceIds.RawIds.utilityPackDescription, text(ResourceIds.RawIds.loading_product_info)), dialog(settings));
		// While the store has not answered, desktop mode leaves the user agent unchanged.
		assertNotEquals(WebBrowserActivity.DESKTOP_USER_AGENT, desktopMode().getSettings().getUserAgentString());
		// What the real Amazon SDK reports doing: the app's listener registered, then the two requests.
		StringBuilder log = new StringBuilder();
		// Collects every message logged under that tag, one per line, so a failed assertion prints
		// the whole log.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Kiwi")) {
			log.append(item.msg).append('\n');
		}
		assertTrue(log.toString(), log.indexOf("PurchasingListener registered: " + AmazonBillingProvider.class.getName()) >= 0
				&& log.indexOf("sendGetProductDataRequest") >= 0 && log.indexOf("sendGetPurchaseUpdates") >= 0);
		// The purchase check waits up to 30 s for an answer no store gives here; wake it as its time
		// limit would, so it does not outlive the test.
		Field task = ProgressTask.class.getDeclaredField("task");
		task.setAccessible(true);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads that are not live ProgressTasks are skipped at once. Each live one is woken
			// at most 50 times, with a 100 ms join after each wake, which bounds the wait to about
			// 5 s per thread; the loop ends early once the thread dies.
			for (int i = 0; t instanceof ProgressTask && t.isAlive() && i < 50; i++) {
				Object waiter = task.get(t);
				// notifyAll requires holding the object's monitor, hence the synchronized block.
				synchronized (waiter) {
					waiter.notifyAll();
				}
				t.join(100);
			}
		}
		AppHost.settle();
	}
}
