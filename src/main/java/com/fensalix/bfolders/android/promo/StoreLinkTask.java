/*
 * Opens the app's store listing by trying three targets in turn: a market-scheme intent, then an
 * amzn-scheme intent, then a web page through AppController.startActivitySafely. The first two
 * return as soon as startActivity succeeds. An ActivityNotFoundException means no installed app
 * handles that scheme, so the next target is tried. The id sent is MainActivity's Java package
 * name.
 */
package com.fensalix.bfolders.android.promo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.fensalix.bfolders.android.AppController;
import com.fensalix.bfolders.android.MainActivity;

public class StoreLinkTask implements Runnable {
    @Override
    public void run() {
        final String packageName = MainActivity.class.getPackage().getName();
        final Activity activity = AppController.getInstance().getTopActivity();
        // With no top activity nothing is opened, not even the web fallback.
        if(activity != null) {
            {
                Intent intent = new Intent();
                Uri uri = Uri.parse("market://details?id=" + packageName);
                intent.setData(uri);
                intent.setAction(Intent.ACTION_VIEW);
                try {
                    activity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException ignored) {
                    // pass and try another approach
                }
            }

            {
                Intent intent = new Intent();
                Uri uri = Uri.parse("amzn://apps/android?p=" + packageName);
                intent.setData(uri);
                intent.setAction(Intent.ACTION_VIEW);
                try {
                    activity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException ignored) {
                    // pass and try another approach
                }
            }

            {
                Intent intent = new Intent();
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                intent.setData(uri);
                intent.setAction(Intent.ACTION_VIEW);
                // Last resort; it goes through startActivitySafely rather than
                // activity.startActivity, and nothing follows it.
                AppController.getInstance().startActivitySafely(intent);
            }
        }
    }
}
