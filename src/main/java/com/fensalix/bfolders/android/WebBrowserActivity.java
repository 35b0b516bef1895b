/*
 * Provides an in-app browser that opens the URL from its starting intent and can fill in
 * credentials from the navigation's selected password item. Creation stops at once without a local
 * database login. Otherwise it configures the WebView, reads the credentials in a transaction,
 * records the start URL's host as loginHost and loads the page. Each finished page on that host
 * gets an auto-login script. The options menu exposes the credentials, certificate details,
 * desktop mode and a filter command, and cookie syncing follows the pause/resume cycle.
 */
package com.fensalix.bfolders.android;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.fensalix.bfolders.android.autologin.AutoLogin;
import com.fensalix.bfolders.android.dialogs.MessageDialog;
import com.fensalix.bfolders.android.dialogs.OpenUrlDialog;
import com.fensalix.bfolders.android.dialogs.SslWarningDialog;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.Commands;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.bfolders.base.op.TransactionAction;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.xwork.MenuActionBinder;
import com.fensalix.xwork.ObservableItem;
import com.fensalix.xwork.PropertyListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class WebBrowserActivity  extends BaseActivity {
	public static final int PROGRESS_MAX = 100;
	/**
	 * WebView progress runs 0 to 100 and the window progress bar 0 to 10000, so onProgressChanged
	 * multiplies by this; for example, 45 becomes 4500.
	 */
	public static final int PROGRESS_SCALE = 100;
	private static final String SECURITY_TITLE = AndroidApp.instance.getString(ResourceIds.RawIds.security_info);
	
	/**
	 * Static so it can be reached outside this activity; each new SSL error overwrites the
	 * previous handler.
	 */
	public static SslErrorHandler pendingSslHandler;

	public WebBrowserActivity() {
		// Instance field initializers run before this constructor body, so eventListener is
		// already set when it is registered.
		registerComponent(PropertyListener.class, eventListener);
	}

	public static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24";
	public static final String EXTRA_URL    = "URL";
	public static final String EXTRA_SUBMIT = "SUBMIT";
	/**
	 * Item ids shared by onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected; each
	 * must stay distinct.
	 */
	private static final int MENU_SHOW_URL    = 1;
	private static final int MENU_AUTO_LOGIN      = 2;
	private static final int MENU_COPY_USERNAME   = 3;
	private static final int MENU_COPY_PASSWORD   = 4;
	private static final int MENU_SECURITY_INFO   = 5;
	private static final int MENU_CHECKABLE   = 6;
	private static final int MENU_ITEM_SEVEN = 7;
	private static final int MENU_CLOSE = 8;
	private WebView webView;
	private String username;
	private String password;
	/**
	 * Comes from EXTRA_SUBMIT. It is passed to the auto-login script and decides whether loginHost
	 * is cleared after an injection.
	 */
	private boolean submitForm;
	/**
	 * Never reset once set, so after any resubmission prompt Back closes the activity instead of
	 * walking history.
	 */
	private boolean formResubmission;
	/**
	 * Auto-login fires only on pages whose host matches this; null turns it off.
	 */
	private String loginHost;
	private MenuActionBinder menuBuilder;
	private KeyguardManager keyguardManager;
	private PowerManager powerManager;
	private DesktopModeToggle desktopModeToggle;

	/**
	 * Keeps the checked state of bound checkable menu items in step with changes reported by items
	 * such as DesktopModeToggle. Changes arriving before the binder exists are ignored.
	 */
	private PropertyListener eventListener = new PropertyListener() {
		@Override
		public void onValueChanged(ObservableItem item, Object newValue) {
			if (menuBuilder != null) {
				menuBuilder.updateCheckable(item);
			}
		}
	};
	
	/**
	 * Added in onCreate and removed in onDestroy, so zoom changes made elsewhere apply to an open
	 * page.
	 */
	private SyncManager.StateListener zoomListener = new SyncManager.StateListener() {
		@Override
		public void onStateChanged() {
			applyTextZoom();
		}
	};

	private void autoLogin() {
		// Nothing is injected without a non-empty password; the script runs in the current page as
		// a javascript: URL.
		if (password!=null&&password.length()>0) {
			String script = AutoLogin.buildScript(this.username, this.password, submitForm);
			webView.loadUrl("javascript:"+script);
		}
	}

	private boolean isLoginHost(String url) {
		if (loginHost == null || url == null) {
			return false;
		}
		return loginHost.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	private String getSslErrorMessage(SslError error) {
		// The primary error is read reflectively from the given error instance.
		    try {
		        Method m = Class.forName("android.net.http.SslError").
		                             getMethod("getPrimaryError");
		        int value = (Integer)m.invoke(error);
		        // Unlisted codes and any reflection failure both return null.
		        switch (value) {
		        case SslError.SSL_NOTYETVALID:
		            return getString(ResourceIds.RawIds.ssl_not_yet_valid);
		        case SslError.SSL_EXPIRED:
		            return getString(ResourceIds.RawIds.ssl_expired);
		        case SslError.SSL_IDMISMATCH:
		            return getString(ResourceIds.RawIds.ssl_id_mismatch);
		        case SslError.SSL_UNTRUSTED:
		            return getString(ResourceIds.RawIds.ssl_untrusted);
		        case SslError.SSL_DATE_INVALID:
		            return getString(ResourceIds.RawIds.ssl_date_invalid);
		        case SslError.SSL_INVALID:
		            return getString(ResourceIds.RawIds.ssl_invalid);
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    return null;
	}

	private void setActionBarIcon(Bitmap bm) {
		getSupportActionBar().setIcon(new BitmapDrawable(getResources(), bm));
	}
	
	private void applyTextZoom() {
	    try {
			// The setting is passed to setTextZoom as a percentage. If the method is missing or
			// the call fails, the coarser TextSize steps are used instead.
			webView.getSettings().getClass().getMethod("setTextZoom", int.class).invoke(webView.getSettings(), AppSettings.getInstance().getProgress());
		} catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			applyTextSizeFallback();
		}
	}
	
	private void applyTextSizeFallback() {
		WebSettings.TextSize size;
		// Only 50, 75, 100, 150 and 200 map to distinct sizes; any other value, for example 120,
		// hits default and becomes NORMAL.
		switch (AppSettings.getInstance().getProgress()) {
			default:
			case 100:
				size = WebSettings.TextSize.NORMAL;
				break;
			case 200:
				size = WebSettings.TextSize.LARGEST;
				break;
			case 150:
				size = WebSettings.TextSize.LARGER;
				break;
			case 75:
				size = WebSettings.TextSize.SMALLER;
				break;
			case 50:
				size = WebSettings.TextSize.SMALLEST;
				break;
		}	
		webView.getSettings().setTextSize(size);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView) {
		webView.getSettings().setSupportMultipleWindows(false);
		// JavaScript must stay on because auto-login injects its script through javascript: URLs.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setBuiltInZoomControls(true);
		
		try {
			// Called reflectively to hide the on-screen zoom buttons while keeping pinch zoom; if
			// the call fails, the buttons stay.
			webView.getSettings().getClass().getMethod("setDisplayZoomControls", boolean.class).invoke(webView.getSettings(),Boolean.FALSE);
		} catch (Exception e2) {
			System.gc();
		}
		
		webView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message, final
	                JsResult result) {
	            return super.onJsAlert(view, url, message, result);
	        }
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				setSupportProgress(PROGRESS_SCALE * newProgress);
			}
			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
					setActionBarIcon(icon);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				updateTitle(title);
			}
			@Override
			public void onRequestFocus(WebView view) {
				super.onRequestFocus(view);
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// Recorded for the Back handler; the default resend handling still runs.
				formResubmission = true;
				super.onFormResubmission(view, dontResend, resend);
			}
			public void onPageFinished(WebView view, String url) {
				// Without a submitting login, every page load on the login host re-fills the form.
				// With one, loginHost is cleared, so the same-host result page is not injected
				// again.
				if (isLoginHost(url)) {
					autoLogin();
					if (submitForm && password != null && password.length() > 0) {
						loginHost = null;
					}
				}
			}
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// The WebView holds the load until proceed or cancel is called on this stored
				// handler.
				pendingSslHandler = handler;
				SslWarningDialog dlg = new SslWarningDialog(error, webView);
				dlg.show(getSupportFragmentManager(), getString(ResourceIds.RawIds.ssl_warning));
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true takes over every navigation and loads it in this same WebView;
				// about:blank and empty URLs are dropped without loading.
				if (!url.equals("about:blank")) {
					if (url.length() != 0) {
						view.loadUrl(url);
					}
				}
				return true;
			}
		});
		
		webView.setDownloadListener(new DownloadListener() {	
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength) {
				DownloadHelper.startDownload(WebBrowserActivity.this, url, userAgent, contentDisposition, null, null, false);
		}});
	}
	
	private boolean isScreenLocked() {
		if (keyguardManager == null) {
			keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		}
		if (powerManager == null) {
			powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		}
		boolean locked = keyguardManager.inKeyguardRestrictedInputMode();
		// The non-short-circuit | evaluates both checks; the result is true when the screen is off
		// or the keyguard is showing.
		return !powerManager.isScreenOn() | locked;
	}
	
	/**
	 * cert must not be null. With an error, the report starts with its message and a common-name
	 * error line, otherwise with a plain info line. The organization and issuer lines follow, plus
	 * a no-errors line when there is no error.
	 */
	public String buildCertificateInfo(SslCertificate cert, SslError sslerror) {
		String info = "";
		if (sslerror != null) {
			info += getSslErrorMessage(sslerror);
			info += String.format(getString(ResourceIds.RawIds.cert_common_name_error), cert.getIssuedTo().getCName().toString());
		} else {
			info += String.format(getString(ResourceIds.RawIds.cert_info_line), cert.getIssuedTo().getCName().toString());
		}
		String orgName = cert.getIssuedTo().getOName().toString();
		// An empty organization name is replaced by a placeholder string.
		if (orgName == null || orgName.length() == 0) {
			orgName = getString(ResourceIds.RawIds.cert_no_organization);
		}
		info += String.format(getString(ResourceIds.RawIds.cert_info_line), orgName);
		info += String.format(getString(ResourceIds.RawIds.cert_issued_by), cert.getIssuedBy().getOName().toString());
		if (sslerror == null) {
			info += getString(ResourceIds.RawIds.cert_no_errors);
		}
		return info;
	}
	
	public void openUrl(String url) { 
		if ((url.startsWith("http:") || url.startsWith("https://")) == false) {
			url = "http://" + url;
		}
		webView.loadUrl(url);
	}

	void updateTitle(String title) {
		String newTitle = "";
		if (webView.getCertificate() != null) {
			newTitle = newTitle + "[Secure] ";
		}
		// A present certificate adds the [Secure] prefix, but an empty title replaces the whole
		// subtitle with a fixed name.
		if (title != null && title.length() > 0) {
			newTitle = newTitle + title;
		} else {
			newTitle = "B-Folders Browser";
		}
		getSupportActionBar().setSubtitle(newTitle);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.getInstance2().onActivityCreated(this, savedInstanceState);
		menuBuilder = new MenuActionBinder();
		// menuBuilder is created before this check because onDestroy uses it unconditionally.
		// webView is still null there when setup is skipped.
		if (!BaseController.getDatabase().isLoggedInLocally()) {
			finish();
			Toast toast = Toast.makeText(this, "Use a Login to open.", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		supportRequestWindowFeature(2);
		
		WebIconDatabase webIconDatabase = WebIconDatabase.getInstance();
		// Opening the icon database lets the WebView deliver page icons to onReceivedIcon.
		webIconDatabase.open(getDir("icons", MODE_PRIVATE).getPath());
		
		setContentView(ResourceIds.MenuIds.web_browser);
		UiHelper.applyWindowInsets(findViewById(ResourceIds.IdIds.web_browser_root));
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				this.setEnabled(false);
				try {
					// Back moves one page back in history, unless a form resubmission was seen or
					// there is no history; then the activity closes.
					if ((!formResubmission) && webView.canGoBack()) {
						webView.goBackOrForward(-1);
					} else {
						finish();
					}
				} finally {
					this.setEnabled(true);
				}
			}
		});
		webView = (WebView)findViewById(ResourceIds.IdIds.web_view);
		configureWebView(webView);
		
		desktopModeToggle = new DesktopModeToggle(webView);
		// Publishing the toggle in the shared Commands slot lets onCreateOptionsMenu bind the
		// desktop-mode item to it. onDestroy clears the slot only if it still holds this toggle,
		// so another browser's toggle survives.
		Commands.activeSearchCmd = desktopModeToggle;

		NavigationState navigationState = AppController.getInstance2().getNavigation().currentLocation();
		final Object item = navigationState == null ? null :navigationState.getSelectedItem();
		if (item != null) {
			// Credentials are read only when the selected item's primary type is jla:Password; the
			// item is fixed in a final local at creation time.
			AppController.getInstance2().renderOrDefer(new TransactionAction() {
				@Override
				public void execute(Transaction txn) throws DataException {
					if ("jla:Password".equals(txn.getPrimaryType(item))) {
						username = txn.getPropertyAsText(item, "jlas:user");
						password = txn.getPropertyAsText(item, "jlas:pass");
					}
				}
			});
		}

		String url = null;
		if (getIntent().getExtras() != null) {
			submitForm = getIntent().getExtras().getBoolean(EXTRA_SUBMIT);
			url = getIntent().getExtras().getString(EXTRA_URL);
		}
		// An EXTRA_URL extra takes precedence; the intent's data URI is used only when that extra
		// is absent.
		if (url == null) {
			url = getIntent().getDataString();
		}
		if (url != null && url.length() > 0) {
			// The start URL's host becomes the only host that auto-login will fill.
			loginHost = Uri.parse(url).getHost();
			webView.loadUrl(url);
		}
		getSupportActionBar().setDisplayOptions(10);
		updateTitle(null);
		setActionBarIcon(null);
		applyTextZoom();
		AppSettings.getInstance().addListener(zoomListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SHOW_URL, Menu.NONE, ResourceIds.RawIds.show_url);
		menu.add(Menu.NONE, MENU_AUTO_LOGIN, Menu.NONE, ResourceIds.RawIds.auto_login);
		menu.add(Menu.NONE, MENU_COPY_USERNAME, Menu.NONE, ResourceIds.RawIds.copy_username);
		menu.add(Menu.NONE, MENU_COPY_PASSWORD, Menu.NONE, ResourceIds.RawIds.copy_password);
		menu.add(Menu.NONE, MENU_SECURITY_INFO, Menu.NONE, ResourceIds.RawIds.security_info);
		MenuItem desktopItem = menu.add(Menu.NONE, MENU_CHECKABLE, Menu.NONE, ResourceIds.RawIds.desktop_mode);
		desktopItem.setCheckable(true);
		MenuItem utilitySearchItem = menu.add(Menu.NONE, MENU_ITEM_SEVEN, Menu.NONE, ResourceIds.RawIds.filter);
		menu.add(Menu.NONE, MENU_CLOSE, Menu.NONE, ResourceIds.RawIds.close);
		menuBuilder.setMenu(menu);
		// Binds whatever command sits in Commands.activeSearchCmd at this moment, normally the
		// toggle set in onCreate.
		menuBuilder.bind(desktopItem, Commands.activeSearchCmd);
		menuBuilder.bind(utilitySearchItem, Commands.activeFilterCmd);
		menuBuilder.refreshAll();
		return true;
	}
	
	@Override
	protected void onDestroy() {
		AppController.getInstance2().onActivityDestroyed(this);
		CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
		// Cookies are synced once more before the WebView is destroyed below.
		cookieSyncManager.sync();
		super.onDestroy();
		AppSettings.getInstance().removeListener(zoomListener);
		if (Commands.activeSearchCmd == desktopModeToggle) {
			Commands.activeSearchCmd = null;
		}
		if (webView != null) {
			webView.destroy();
		}
		menuBuilder.refreshMenu();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Intents that arrive while the screen is off or locked are ignored entirely.
		if (isScreenLocked()) {
			return;
		}
		String userAgent = intent.getStringExtra("agent");
		String contentDisposition = intent.getStringExtra("content_dispostion");
		String url = intent.getStringExtra("url");
		
		// Only with all three extras present is the intent a download request. Anything else
		// closes this browser and reopens the URL through WebLinkHandler, with submit defaulting
		// to false.
		if (userAgent!=null&&contentDisposition!=null&&url!=null) {
			DownloadHelper.startDownload(this, url, userAgent, contentDisposition, null, null, false);
		} else {
			finish();
			String urlParam = intent.getStringExtra(EXTRA_URL);
			if (urlParam == null) {
				urlParam = intent.getDataString(); 
			}
			WebLinkHandler.openInWebBrowser(
					urlParam,
					intent.getBooleanExtra(EXTRA_SUBMIT, false));
		}
		super.onNewIntent(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Auto-login, the two copy items and unknown ids return false; the others return true.
		boolean toggle = true;
		switch (item.getItemId()) {
			case MENU_SHOW_URL:
				OpenUrlDialog.newInstance(webView.getUrl()).show(getSupportFragmentManager(), "urlDialog");
			break;
			case MENU_AUTO_LOGIN:
				autoLogin();
				toggle = false;
				break;
			case MENU_CLOSE:
				finish();
				break;
			case MENU_COPY_USERNAME:
				AppController.getInstance2().setStatus(username);
				toggle = false;
				break;
			case MENU_COPY_PASSWORD:
				AppController.getInstance2().setStatus(password);
				toggle = false;
				break;
			case MENU_SECURITY_INFO:
				SslCertificate cert = webView.getCertificate();
				String info = buildCertificateInfo(cert, null);
				MessageDialog dlg = MessageDialog.newInstance(SECURITY_TITLE, info);
				dlg.show(getSupportFragmentManager(), "SecurityInfo");
				break;
			default:
				toggle = false;
				break;
		}
		return toggle;
	}

	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
		// Cookie syncing runs only while the activity is in the foreground: it stops here and
		// restarts in onResume.
		cookieSyncManager.stopSync();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The copy items follow their own credential, while auto-login is enabled by a non-empty
		// password alone.
		boolean usernameExist = (username!=null&&username.length()>0);
		menu.findItem(MENU_COPY_USERNAME).setEnabled(usernameExist);
		boolean passwordExist = (password!=null&&password.length()>0);
		menu.findItem(MENU_COPY_PASSWORD).setEnabled(passwordExist);
		menu.findItem(MENU_AUTO_LOGIN).setEnabled(passwordExist);
		boolean hasCertificate = (webView != null && webView.getCertificate() != null);
		// Security info shows only when the page has a certificate, which keeps
		// buildCertificateInfo from receiving null.
		menu.findItem(MENU_SECURITY_INFO).setVisible(hasCertificate);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
		cookieSyncManager.startSync();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AppController.getInstance2().onActivityStarted(this);
	}
	
	@Override
	protected void onStop() {
		AppController.getInstance2().onActivityStopped(this);
		super.onStop();
	}
}
