/*
 * Picks a billing store on each call and routes product-info requests, purchases and ownership
 * checks to the Google Play or Amazon provider. getStore prefers Google Play when it is available
 * and the installer isn't an Amazon one, falls back to Amazon if available, and returns NONE
 * otherwise; getProvider maps that store to a provider or null. runPurchaseFlow checks ownership
 * and opens BillingDialogFragment when the product isn't owned. On Amazon it also queues a
 * ProgressWaitTask that shows progress until ownership is confirmed or 30 seconds pass.
 */
package com.fensalix.bfolders.android.comps.billing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.fensalix.bfolders.android.ResourceIds;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.xwork.Container;
import com.fensalix.xwork.ProgressTask2;

import app.async.TaskExecutor;

import java.lang.reflect.InvocationTargetException;

public class BillingManager {

    private final Container host;

    private final Context context;
    private final BillingProvider googleProvider;
    private final BillingProvider amazonProvider;

    public BillingManager(Context context, Container host) {
        this.context = context;
        this.host = host;
        // Both providers are built up front; the Amazon one registers its listener in its
        // constructor.
        this.googleProvider = new BillingForGooglePlay(context);
        this.amazonProvider = new AmazonBillingProvider(context);
    }

    private @Nullable
    BillingProvider getProvider() {
        switch (getStore()) {
        case GOOGLE_PLAY:
            return googleProvider;
        case AMAZON_APPSTORE:
            return amazonProvider;
        default:
            return null;
        }
    }

    public void fetchProductInfo(PurchaseCallback callback, String productId) {
        BillingProvider provider = getProvider();
        if (provider == null) {
            // With no store, failure is reported at once (success false), and the dialog shows
            // billing unavailable.
            callback.onResult(null, false);
            return;
        }
        provider.requestProductInfo(callback, productId);
    }

    /**
     * Serves as both the progress task and the onPurchased Runnable given to the Amazon provider.
     * Calling run wakes the waiting run2, then runs the wrapped callback.
     */
    private static class ProgressWaitTask implements ProgressTask2, Runnable {

        /**
         * Guarded by the task's own monitor; it becomes true once run has been called.
         */
        private boolean done;
        private Runnable callback;
        private String message;

        ProgressWaitTask(String message, Runnable callback) {
            this.callback = callback;
            this.message = message;
        }

        @Override
        public void run2(IProgressMonitor progressMonitor) throws
                InvocationTargetException, InterruptedException {
            progressMonitor.beginTask(message, 0);
            synchronized (this) {
                // Checking done first covers run arriving before run2 starts. Otherwise a single
                // wait ends on notify or after 30000 ms.
                if (!done)
                    wait(30000);
            }
            progressMonitor.done();
        }

        @Override
        public void run() {

            synchronized (this) {
                done = true;
                notify();
            }

            if (callback != null)
                callback.run();
        }
    }

    public BillingStore getStore() {
        // For example, if both providers are available and the installer name starts with
        // com.amazon, the first test fails and AMAZON_APPSTORE is returned.
        if (googleProvider.isAvailable() && !isInstalledFromAmazon())
            return BillingStore.GOOGLE_PLAY;
        if (amazonProvider.isAvailable())
            return BillingStore.AMAZON_APPSTORE;
        return BillingStore.NONE;
    }

    public boolean isInstalledFromAmazon() {
        PackageManager pm = context.getPackageManager();
        // A null installer, where none is recorded, counts as not from Amazon.
        String installer = pm.getInstallerPackageName(context.getPackageName());
        return installer != null && installer.startsWith("com.amazon");
    }

    /**
     * Called from the dialog's onConfirm. With no store it shows a toast instead of purchasing.
     */
    void purchase(String productId, FragmentActivity activity) {
        BillingProvider p = getProvider();
        if (p == null) {
            Toast.makeText(context, context.getString(ResourceIds.RawIds.billing_unavailable),
                    Toast.LENGTH_LONG).show();
            return;
        }
        p.purchase(productId, activity);
    }

    /**
     * Runs onPurchased if the product is already owned, otherwise shows the purchase dialog.
     */
    public void runPurchaseFlow(Runnable onPurchased, final String productId,
                                final String title, final String message, final FragmentActivity activity) {

        Runnable onNotPurchased = new Runnable() {
            @Override
            public void run() {
                showPurchaseDialog(productId, title, message, activity);
            }
        };

        switch (getStore()) {
            case NONE:
                // NONE skips the ownership check, and the dialog then reports billing unavailable.
                showPurchaseDialog(productId, title, message, activity);
                break;
            case GOOGLE_PLAY:
                googleProvider.checkPurchased(productId, onPurchased, onNotPurchased);
                break;
            case AMAZON_APPSTORE:
                ProgressWaitTask task = new ProgressWaitTask(
                        context.getString(ResourceIds.RawIds.checking_purchase),
                        onPurchased);
                // The wait task is queued before the check so its progress shows while the request
                // runs. If the product isn't owned, onNotPurchased opens the dialog without
                // releasing the task, which then ends on its 30-second timeout.
                host.get2(TaskExecutor.class).enqueue(task, null);
                amazonProvider.checkPurchased(productId, task, onNotPurchased);
                break;
        }
    }

    public void showPurchaseDialog(String productId, String title, String message, FragmentActivity activity) {
        BillingDialogFragment.newInstance(productId, title, message).show(activity.getSupportFragmentManager(), null);
    }
}
