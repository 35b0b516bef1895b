package com.fensalix.bfolders.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fensalix.bfolders.android.NavigationAdapter.MenuItem2;
import com.fensalix.bfolders.android.autologin.AutoLogin;
import com.fensalix.bfolders.android.dialogs.AutofillDialog;
import com.fensalix.bfolders.android.comps.billing.PaidStore;
import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.KeyManagerProvider;
import com.fensalix.bfolders.base.op.TransactionRunner;
import com.fensalix.db.Database;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Transaction;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LinksTest.ShadowWebIconDatabase.class, LinksTest.ShadowPrintManager.class})
public class LinksTest {
	/** What the platform's WebView gives since API 18: an icon database that does nothing. */
	@Implements(WebIconDatabase.class)
	public static class ShadowWebIconDatabase {
		@Implementation
		protected static WebIconDatabase getInstance() {
			return new WebIconDatabase() {
				public void open(String path) {}
				public void close() {}
				public void removeAllIcons() {}
				public void requestIconForPageUrl(String url, IconListener listener) {}
				public void bulkRequestIconForPageUrl(android.content.ContentResolver cr, String where, IconListener listener) {}
				public void retainIconForPageUrl(String url) {}
				public void releaseIconForPageUrl(String url) {}
			};
		}
	}

	/** The print spooler's side: keeps the job it is handed. */
	@Implements(PrintManager.class)
	public static class ShadowPrintManager {
		static String jobName;
		static PrintDocumentAdapter adapter;

		@Implementation
		protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
			jobName = name;
			adapter = documentAdapter;
			return null;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;

	/** Starts the app with a new database and adds the items, each {type, property, value, ...}, to the top folder. */
	private void start(final String[]... items) throws Exception {
		activity = AppHost.launch().get();
		AppHost.createDatabase(activity, "secret1");
		final Object folder = AppController.getInstance().getNavigation().currentLocation().getFolder();
		TransactionRunner.runInWriteTransaction(t -> {
			for (String[] properties : items) {
				Object item = t.addItem(folder, properties[0]);
				for (int i = 1; i < properties.length; i += 2) {
					t.setPropertyAsString(item, properties[i], properties[i + 1]);
				}
			}
		}, null, false);
		AppHost.settle();
	}

	private static List<View> collect(View view, Class<?> type, List<View> out) {
		if (type.isInstance(view)) {
			out.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), type, out);
		}
		return out;
	}

	private static TextView text(View root, String text) {
		for (View view : collect(root, TextView.class, new ArrayList<>())) {
			if (((TextView) view).getText().toString().equals(text)) {
				return (TextView) view;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** The list row that shows the title. */
	private View row(String title) {
		View view = text(activity.findViewById(R.id.c1), title);
		while (view.getParent() != activity.findViewById(R.id.c1)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private void openItem(String title) throws InterruptedException {
		ListView list = activity.findViewById(R.id.c1);
		View row = row(title);
		list.performItemClick(row, list.indexOfChild(row), 0);
		AppHost.settle();
	}

	private Intent tap(View view) throws InterruptedException {
		view.performClick();
		AppHost.settle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String describe(Intent intent) {
		return intent.getAction() + " " + intent.getDataString();
	}

	/** Starts the in-app browser from the intent a link started, and lets the item's credentials load. */
	private ActivityController<WebBrowserActivity> browser(Intent intent) throws InterruptedException {
		ActivityController<WebBrowserActivity> browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup();
		AppHost.settle();
		return browser;
	}

	/** A login item's browser, opened as its link opens it with auto-fill. */
	private WebBrowserActivity loginBrowser() throws Exception {
		start(new String[] {"jla:Password", "jlas:title", "Mail", "jlas:location", "https://login.example.com/in"});
		WebLinkHandler.openInWebBrowser("https://login.example.com/in", false);
		return browser(shadowOf(activity).getNextStartedActivity()).get();
	}

	private List<MenuItem2> drawer() {
		ListView nav = activity.findViewById(ResourceIds.IdIds.NAV_LIST);
		List<MenuItem2> items = new ArrayList<>();
		for (int i = 0; i < nav.getAdapter().getCount(); i++) {
			items.add((MenuItem2) nav.getAdapter().getItem(i));
		}
		return items;
	}

	private Intent drawerClick(MenuItem2 entry) throws InterruptedException {
		ListView nav = activity.findViewById(ResourceIds.IdIds.NAV_LIST);
		int position = drawer().indexOf(entry);
		nav.performItemClick(nav.getChildAt(position), position, 0);
		AppHost.settle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void iconsOfItemsAndFieldsStartTheirIntents() throws Exception {
		start(new String[] {"jla:Bookmark", "jlas:title", "Example", "jlas:location", "example.com/a"},
				new String[] {"jla:Contact", "jlas:name", "Ann", "jlas:email", "ann@example.com", "jlas:telcell", "555 1234",
						"jlas:adrhome", "1 Main St\nSpringfield"});
		assertEquals("android.intent.action.VIEW http://example.com/a", describe(tap(row("Example").findViewById(ResourceIds.IdIds.item_icon))));

		openItem("Ann");
		View details = activity.findViewById(R.id.right_details);
		List<String> opened = new ArrayList<>();
		for (View button : collect(details, ImageButton.class, new ArrayList<>())) {
			opened.add(describe(tap(button)));
		}
		opened.add(describe(tap((View) text(details, "ann@example.com").getParent())));
		assertEquals(Arrays.asList("android.intent.action.DIAL tel:555%201234", "android.intent.action.SENDTO sms:555%201234",
				"android.intent.action.VIEW geo:0,0?q=1%20Main%20St%2C%20Springfield",
				"android.intent.action.VIEW mailto:ann%40example.com"), opened);
	}

	@Test
	public void loginOpensTheBrowserThatSignsIn() throws Exception {
		start(new String[] {"jla:Password", "jlas:title", "Mail", "jlas:user", "me", "jlas:pass", "p'w%",
				"jlas:location", "https://login.example.com/in"});
		View icon = row("Mail").findViewById(ResourceIds.IdIds.item_icon);
		icon.performClick();
		AppHost.settle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof AutofillDialog);
		((CheckBox) ask.findViewById(R.id.rememberChoice)).setChecked(true);
		Intent intent = tap(ask.findViewById(R.id.autofillButton));
		assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<WebBrowserActivity> browser = browser(intent);
		WebView web = browser.get().findViewById(ResourceIds.IdIds.web_view);
		assertEquals("https://login.example.com/in", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "https://login.example.com/in");
		String loaded = shadowOf(web).getLastLoadedUrl();
		assertEquals("javascript:" + AutoLogin.buildScript("me", "p'w%", false), loaded);
		assertTrue(loaded.contains("fill('me', 'p\\u0027w\\u0025', 'F')"));

		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		for (String[] copy : new String[][] {{"3", "me"}, {"4", "p'w%"}}) {
			shadowOf(browser.get()).clickMenuItem(Integer.parseInt(copy[0]));
			AppHost.settle();
			assertEquals(copy[1], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		}
		browser.pause().stop().destroy();
		AppHost.settle();

		// the remembered choice opens the browser at once
		intent = tap(icon);
		assertSame(ask, ShadowDialog.getLatestDialog());
		assertEquals("https://login.example.com/in", intent.getStringExtra(WebBrowserActivity.EXTRA_URL));
		assertFalse(intent.getBooleanExtra(WebBrowserActivity.EXTRA_SUBMIT, true));
	}

	@Test
	public void sslErrorAsksToProceedOrCancel() throws Exception {
		WebView web = loginBrowser().findViewById(ResourceIds.IdIds.web_view);
		SslCertificate cert = new SslCertificate("CN=login.example.com, O=Example", "O=Some CA", new Date(0), new Date(0));
		for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
			shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, new SslError(SslError.SSL_EXPIRED, cert, "https://login.example.com/in"));
			AppHost.settle();
			AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(shadowOf(warning).getMessage().toString().startsWith("The certificate has expired.\nIssued to: login.example.com"));
			warning.getButton(button).performClick();
			AppHost.settle();
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, shadowOf(handler).wasProceedCalled());
			assertEquals(button == AlertDialog.BUTTON_NEGATIVE, shadowOf(handler).wasCancelCalled());
		}
	}

	@Test
	public void printHelperExportsAndPrints() throws Exception {
		start(new String[] {"jla:Password", "jlas:title", "Mail", "jlas:user", "me", "jlas:location", "https://login.example.com/in"});
		openItem("Mail");
		Database db = BaseController.getDatabase();
		Transaction t = db.beginReadTransaction(LockingReason.UI_RENDERING, 500);
		String html;
		try {
			html = PrintHelper.exportItemsAsHtml(t, AppController.getInstance(), AppController.getInstance().getNavigation().currentLocation());
		} finally {
			db.endReadTransaction();
		}
		assertTrue(html, html.contains("<STRONG>Mail") && html.contains("https://login.example.com/in") && html.contains("User name: me"));

		PrintHelper.printWebView(new WebView(activity));
		assertEquals(activity.getString(ResourceIds.rawIds.print_job_name), ShadowPrintManager.jobName);
		assertNotNull(ShadowPrintManager.adapter);
	}

	@Test
	public void helpShowsTheVersionAndOpensItsLinks() throws Exception {
		start();
		Intent intent = drawerClick(MenuItem2.HELP);
		Activity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		assertEquals("B-Folders\nVersion 1.0\nbuild: 1", ((TextView) help.findViewById(ResourceIds.IdIds.VERSION_TEXT)).getText().toString());
		int[][] links = {{ResourceIds.IdIds.EULA_LINK, ResourceIds.RawIds.EULA_URL}, {ResourceIds.IdIds.THIRD_PARTY_LINK, ResourceIds.RawIds.THIRD_PARTY_URL},
				{ResourceIds.IdIds.PRIVACY_LINK, ResourceIds.RawIds.PRIVACY_URL}, {ResourceIds.IdIds.SUPPORT_LINK, ResourceIds.RawIds.SUPPORT_URL}};
		for (int[] link : links) {
			TextView view = help.findViewById(link[0]);
			((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
			assertEquals(help.getString(link[1]), shadowOf(help).getNextStartedActivity().getDataString());
		}
		help.findViewById(ResourceIds.IdIds.STORE_BUTTON).performClick();
		assertEquals(help.getString(ResourceIds.RawIds.STORE_URL) + "?ver=1", shadowOf(help).getNextStartedActivity().getDataString());
		((HelpActivity) help).showEula();
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("License agreement"));
	}

	private void addNotes(final int count) throws Exception {
		final Object folder = AppController.getInstance().getNavigation().currentLocation().getFolder();
		TransactionRunner.runInWriteTransaction(t -> {
			for (int i = 0; i < count; i++) {
				t.addItem(folder, "jla:Note");
			}
		}, null, false);
		AppHost.settle();
	}

	@Test
	public void loveEntryOffersTheRatePromptOnlyWhenDue() throws Exception {
		start(new String[] {"jla:Note", "jlas:title", "N"});
		assertFalse(drawer().contains(MenuItem2.LOVE));

		// A second device that synced with this one, and more than 30 items.
		Database db = BaseController.getDatabase();
		File zip = db.backup(new File(tmp.getRoot(), "b.zip").getPath());
		File dir = tmp.newFolder("peer");
		Database peer = new Database(new FolderAppInitializer(), new KeyManagerProvider());
		peer.init(dir);
		peer.restoreBackup(zip);
		peer.logIn("secret1", false);
		Transaction t = peer.beginTransaction(LockingReason.USER_COMMAND);
		t.addItem(FolderAppInitializer.getFolders(t), "jla:Note");
		t.commit();
		peer.endTransaction();
		peer.logOut(2000);
		db.syncWithLocalPeer(dir.toURI().toString(), null, 4);
		addNotes(40);
		assertTrue(drawer().contains(MenuItem2.LOVE));

		drawerClick(MenuItem2.LOVE);
		DialogFragment prompt = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("RatePromptDialog");
		((AlertDialog) prompt.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertEquals("android.intent.action.VIEW market://details?id=com.fensalix.bfolders.android", describe(shadowOf(activity).getNextStartedActivity()));
		addNotes(1);
		assertFalse(drawer().contains(MenuItem2.LOVE));
	}

	@Test
	public void desktopViewWaitsForThePurchase() throws Exception {
		WebBrowserActivity browser = loginBrowser();
		WebView web = browser.findViewById(ResourceIds.IdIds.web_view);
		RoboMenu menu = new RoboMenu(browser);
		browser.onCreateOptionsMenu(menu);
		RoboMenuItem desktop = (RoboMenuItem) menu.findItem(6);
		desktop.click();
		AppHost.settle();
		assertNotEquals(WebBrowserActivity.DESKTOP_USER_AGENT, web.getSettings().getUserAgentString());
		PaidStore.install();
		desktop.click();
		AppHost.settle();
		assertEquals(WebBrowserActivity.DESKTOP_USER_AGENT, web.getSettings().getUserAgentString());
		assertTrue(desktop.isChecked());
	}

	@Test
	public void downloadAsksTheServerThenQueuesTheFile() throws Exception {
		WebView web = loginBrowser().findViewById(ResourceIds.IdIds.web_view);
		final List<String> asked = new CopyOnWriteArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
			exchange.getResponseHeaders().add("Content-Type", "application/pdf");
			exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.pdf\"");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:" + server.getAddress().getPort() + "/get", "Agent/1", null, "application/pdf", 10);
			DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			for (int i = 0; i < 100 && shadowOf(downloads).getRequestCount() == 0; i++) {
				Thread.sleep(50);
			}
			assertEquals(Arrays.asList("HEAD Agent/1"), asked);
			Cursor queued = downloads.query(new DownloadManager.Query());
			assertTrue(queued.moveToFirst());
			assertTrue(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith("/Download/report.pdf"));
		} finally {
			server.stop(0);
		}
	}
}
