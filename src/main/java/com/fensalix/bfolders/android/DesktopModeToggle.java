/*
 * Switches a WebView between its default user agent and a fixed desktop user-agent string, and
 * reports that on/off state to menu callbacks. The mode is read back by comparing the current user
 * agent with the constant, so no separate flag is kept. The toggle itself lives in a Runnable
 * handed to IapActions.restoreUtilityPack and takes effect only when that call runs it. It then
 * reloads the page and notifies listeners through the inherited controller.
 */
package com.fensalix.bfolders.android;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fensalix.bfolders.android.iap.IapActions;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.AbstractNotifier;
import com.fensalix.xwork.Callback;
import com.fensalix.xwork.ItemStateSource;
import com.fensalix.xwork.ValueHolder;

public class DesktopModeToggle extends AbstractNotifier implements ItemStateSource {
	private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.24 (KHTML, like Gecko) Chrome/11.0.696.34 Safari/534.24";
	private final WebView webView;

	public DesktopModeToggle(WebView webView) {
		this.webView = webView;
	}
	
	private boolean isDesktopModeEnabled() {
		if (webView == null) {
			return false;
		}
		return DESKTOP_USER_AGENT.equals(webView.getSettings().getUserAgentString());
	}

	@Override
	public void execute(ValueHolder value) throws ActionException {
		if (webView == null) {
			return;
		}
		IapActions iap = AppController.getInstance2().get2(IapActions.class);
		iap.restoreUtilityPack(new Runnable() {
			@Override
			public void run() {
				WebSettings settings = webView.getSettings();
				if (isDesktopModeEnabled() == false) {
					settings.setUserAgentString(DESKTOP_USER_AGENT);
				} else {
					// Passing null restores the WebView's default user agent.
					settings.setUserAgentString(null);
				}
				webView.loadUrl(webView.getOriginalUrl());
				controller.onValueChanged(DesktopModeToggle.this, null);
			}}, AppController.getInstance2().getTopActivity());
	}

	@Override
	public void addStateListener(Callback callback) { 
		callback.setEnabled(isDesktopModeEnabled());
	}
}
