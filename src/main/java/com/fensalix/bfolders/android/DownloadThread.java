/*
 * Runs on its own thread to start a download. It sends a HEAD request with the given user agent
 * and cookie to read Content-Type and Content-Disposition. It then uses reflection on
 * DownloadManager to set the MIME type and a file name in the public Downloads directory on the
 * prepared request, and enqueues it. Failures along the way are caught and not rethrown, and
 * whenever the enqueue did not complete, a "Download failed" toast is posted through
 * AppController.
 */
package com.fensalix.bfolders.android;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.IOException;

/**
 * Learns the file name and MIME type with a HEAD request, then hands the prepared request to
 * DownloadManager. If anything along the way is unavailable, it tells the user by a toast.
 */
class DownloadThread extends Thread {
    /**
     * Holds the application context from the constructor; it is used only to look up the download
     * service.
     */
    private Context context;
    /**
     * The download request to enqueue.
     */
    private Object target;
    private String url;
    private String userAgent;
    private String cookie;

    public DownloadThread(Context context, Object target, String url, String cookie, String userAgent) {
        this.context = context.getApplicationContext();
        this.target = target;
        this.url = url;
        this.cookie = cookie;
        this.userAgent = userAgent;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        boolean downloadStarted=false;
        try {

            String filename = null;
            String mimetype = null;


            // A MalformedURLException from new URL, or an IOException from opening the connection,
            // skips to the outer catch, so the failure toast is shown.
            HttpURLConnection client = (HttpURLConnection) new URL(url).openConnection();
            // HEAD asks only for the headers, so no body is sent back.
            client.setRequestMethod("HEAD");
            client.setRequestProperty("User-Agent", userAgent);

            // A null or empty cookie adds no Cookie header.
            if (cookie != null && cookie.length() > 0) {
                client.setRequestProperty("Cookie", cookie);
            }

            try {
                // Headers are read only on a 200 reply; any other status leaves both values null,
                // so no MIME type or destination is set and the request is enqueued as given.
                if (client.getResponseCode() == 200) {
                    String header = client.getHeaderField("Content-Type");
                    if (header != null) {
                        mimetype = header;
                        // Parameters after the first semicolon are cut off, e.g. "text/html;
                        // charset=UTF-8" becomes "text/html".
                        int i;
                        if ((i = mimetype.indexOf(';')) != -1) {
                            mimetype = mimetype.substring(0, i);
                        }
                    }
                    header = client.getHeaderField("Content-Disposition");
                    if (header != null) {
                        // The whole header value is kept; URLUtil.guessFileName extracts the name
                        // from it later.
                        filename = header;
                    }
                }
            } catch (IllegalArgumentException ex) {
                // ignore this exception since this may come from a malformed
                // url
            } finally {
                // Closes the connection whether or not the HEAD request succeeded.
                client.disconnect();
            }

            // query download manager to initiate download
            try {
                // DownloadManager is reached by reflection, so a missing class, method or field
                // lands in the catches below and leaves downloadStarted false.
                Class<?> requestClass = Class.forName("android.app.DownloadManager$Request");
                // fix up MIME type for download
                String defaultType = null;
                if (mimetype != null) {
                    // Only these two generic types are replaced, by the type of the URL's
                    // extension, e.g. text/plain for ".../report.pdf" becomes application/pdf; if
                    // the extension maps to nothing, the server's type stays and setMimeType is
                    // not called.
                    if ("text/plain".equalsIgnoreCase(mimetype) || "application/octet-stream".equalsIgnoreCase(mimetype)) {
                        MimeTypeMap mimeType = MimeTypeMap.getSingleton();
                        defaultType = mimeType.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                    }
                    if (defaultType != null) {
                        Method setMimeType = requestClass.getMethod("setMimeType", String.class);
                        mimetype = defaultType;
                        setMimeType.invoke(target, defaultType);
                    }
                    // The file name is guessed from the URL, the Content-Disposition value and the
                    // final MIME type, and the file is placed in the public Downloads directory.
                    String location = URLUtil.guessFileName(url, filename, mimetype);
                    Method setDestinationInExternalPublicDir = requestClass.getMethod("setDestinationInExternalPublicDir", String.class, String.class);
                    Field field = Class.forName("android.os.Environment").getField("DIRECTORY_DOWNLOADS");
                    // DIRECTORY_DOWNLOADS is static, so the argument passed to field.get is
                    // ignored.
                    setDestinationInExternalPublicDir.invoke(target, field.get(field.getType()), location);
                }
                Method enqueue = Class.forName("android.app.DownloadManager").getMethod("enqueue", requestClass);
                Class<?> contextClass = Class.forName("android.content.Context");
                Field field = contextClass.getField("DOWNLOAD_SERVICE");
                // Looks up the DOWNLOAD_SERVICE system service from the application context and
                // enqueues the request on it.
                enqueue.invoke(contextClass.getMethod("getSystemService", String.class).invoke(context, field.get(field.getType())), target);
                // Set only once enqueue returns without throwing.
                downloadStarted=true;
            } catch (ClassNotFoundException cne) {
                // ignore
            } catch (NoSuchMethodException cne) {
                // ignore
            } catch (NoSuchFieldException cne) {
                // ignore
            }
        } catch (IOException cne) {
            // ignore
        } catch (IllegalAccessException cne) {
            // ignore
        } catch (InvocationTargetException cne) {
            // ignore
        } catch (IllegalArgumentException cne) {
            // ignore
        }

        // fall back when the download manager couldn't be used
        if (!downloadStarted) {
            // Reached when any step failed, including the exceptions caught above; the toast is
            // posted through AppController rather than shown from this worker thread.
            AppController.getInstance2().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppController.getInstance2().showToast("Download failed", false);
                }
            });
        }
    }
}
