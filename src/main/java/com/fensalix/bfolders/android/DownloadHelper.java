package com.fensalix.bfolders.android;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.CookieManager;

/**
 * Starts a download that the in-app browser hands over: the request carries the browser's cookie
 * and user agent, and DownloadThread learns the file name and type before it enqueues it.
 */
final class DownloadHelper {

    private DownloadHelper() {
    }

    /**
     * mimetype and referer may be null; privateBrowsing leaves the cookie out.
     */
    static void startDownload(Context context, String url, String userAgent, String contentDisposition,
            String mimetype, String referer, boolean privateBrowsing) {
        String cookie = privateBrowsing ? null : CookieManager.getInstance().getCookie(url);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (cookie != null) {
            request.addRequestHeader("Cookie", cookie);
        }
        if (userAgent != null) {
            request.addRequestHeader("User-Agent", userAgent);
        }
        if (referer != null) {
            request.addRequestHeader("Referer", referer);
        }
        if (mimetype != null) {
            request.setMimeType(mimetype);
        }
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        new DownloadThread(context, request, url, cookie, userAgent).start();
    }
}
