/*
 * Adapts Amazon's in-app purchasing service to the BillingProvider contract. Every request is
 * asynchronous: each method that issues one stores a callback in one of two maps, keyed by the
 * RequestId the service returns. The BillingListener registered in the constructor routes each
 * successful response to its callback and removes that callback, so it runs at most once. SKUs
 * found with a non-canceled receipt are cached in purchasedSkus, which lets checkPurchased answer
 * without a new request. requestProductInfo chains two requests: product data first, then purchase
 * updates, which set the purchased flag before the caller is answered.
 */
package com.fensalix.bfolders.android.comps.billing;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserDataResponse;
import com.fensalix.bfolders.android.ResourceIds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class AmazonBillingProvider implements BillingProvider {

    private final Context context;
    /**
     * Pending product-data callbacks keyed by the id returned from getProductData;
     * dispatchProductData removes each entry as its response arrives.
     */
    private Map<RequestId, ProductDataCallback> productCallbacks = new HashMap<RequestId, ProductDataCallback>();
    /**
     * Pending purchase-updates callbacks keyed by the id returned from getPurchaseUpdates, filled
     * by checkPurchased and requestProductInfo.
     */
    private Map<RequestId, PurchaseUpdatesCallback> purchaseCallbacks = new HashMap<RequestId, PurchaseUpdatesCallback>();
    /**
     * SKUs seen with a non-canceled receipt; this class only adds to the set, so once a SKU is
     * recorded every later check for it answers from the cache.
     */
    private Set<String> purchasedSkus = new HashSet<String>();

    /**
     * Receives the product map of one product-data response, keyed by SKU.
     */
    interface ProductDataCallback {

        void onProductData(Map<String, Product> map, RequestId requestId);
    }

    /**
     * Receives one page of receipts; isMore carries the response's hasMore flag.
     */
    interface PurchaseUpdatesCallback {

        void onPurchaseUpdates(List<Receipt> receipts, RequestId requestId, boolean isMore);
    }

    AmazonBillingProvider(Context context) {
        this.context = context;
        // Without this listener no dispatch method runs, and every stored callback stays pending.
        PurchasingService.registerListener(context, new BillingListener());
    }

    /**
     * Adds sku when at least one receipt for it is not canceled, stopping at the first match. An
     * empty list, or only canceled receipts, leaves the set unchanged and doesn't remove an
     * earlier entry.
     */
    private void addOwnedSku(@NonNull List<Receipt> receipts, @NonNull String sku) {
        for (Receipt receipt: receipts) {
            if (sku.equals(receipt.getSku()) && !receipt.isCanceled()) {
                purchasedSkus.add(sku);
                break;
            }
        }
    }

    @Override
    public void checkPurchased(@NonNull String sku, @Nullable Runnable onPurchased, @Nullable Runnable onNotPurchased) {

        // A cache hit answers at once, without a service request.
        if (purchasedSkus.contains(sku)) {
            onPurchased.run();
            return;
        }

        // Passing true asks for the full purchase history rather than only the changes since the
        // last call.
        final RequestId requestId = PurchasingService.getPurchaseUpdates(true);
        // Final copies let the local class below capture the parameters.
        final String finalSku = sku;
        final Runnable finalOnPurchased = onPurchased;
        final Runnable finalOnNotPurchased = onNotPurchased;

        class RestoreCallback implements PurchaseUpdatesCallback {

            @Override
            public void onPurchaseUpdates(List<Receipt> receipts, RequestId requestId, boolean isMore) {

                // The check reads the shared cache, so a SKU recorded by an earlier call also
                // counts as purchased here.
                addOwnedSku(receipts, finalSku);
                if (purchasedSkus.contains(finalSku)) {
                    if (finalOnPurchased != null)
                        finalOnPurchased.run();
                } else {
                    if (finalOnNotPurchased != null)
                        finalOnNotPurchased.run();
                }
            }
        }

        purchaseCallbacks.put(requestId, new RestoreCallback());
    }

    private class BillingListener implements PurchasingListener {

        /**
         * No user-data request is made here, so these responses are ignored.
         */
        @Override
        public void onUserDataResponse(final UserDataResponse response) {
        }

        @Override
        public void onProductDataResponse(final ProductDataResponse response) {

            final ProductDataResponse.RequestStatus status = response.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    try {
                        // Hands the map to the callback that requestProductInfo stored under this
                        // request id.
                        dispatchProductData(response.getProductData(), response.getRequestId());
                    } catch (JSONException e) {
                        Log.d(getAppLabel(), "onProductDataResponse", e);
                    }
                    break;
                default:
                    // A non-successful status shows a toast and logs it. The stored callback is
                    // not called and stays in the map, so the caller's PurchaseCallback gets no
                    // result.
                    Toast.makeText(context, context.getString(ResourceIds.RawIds.product_data_failed), Toast.LENGTH_LONG).show();
                    String message = "onProductDataResponse passed: " + status;

                    Log.d(getAppLabel(), message);
                    break;
            }
        }

        @Override
        public void onPurchaseResponse(final PurchaseResponse response) {
            final PurchaseResponse.RequestStatus status = response.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    Receipt receipt = response.getReceipt();
                    // Only a non-canceled receipt is reported as fulfilled. The SKU is not added
                    // to purchasedSkus here, so a later check still queries purchase updates.
                    if (!receipt.isCanceled()) {
                        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                    }
                    break;
                default:
                    String message = "onPurchaseResponse passed: " + status;
                    Log.d(getAppLabel(), message);
                    break;
            }
        }

        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
            final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
            switch (status) {
                case SUCCESSFUL:
                    // Only a successful page reaches its callback. Any other status is logged, and
                    // the callback stays pending.
                    dispatchPurchaseUpdates(response.getReceipts(), response.getRequestId(), response.hasMore());
                    break;
                default:
                    String message = "onPurchaseUpdatesResponse passed: " + status;
                    Log.d(getAppLabel(), message);
                    break;
            }
        }
    }

    /**
     * The application's label serves as the log tag for every log call in this class.
     */
    private String getAppLabel() {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        CharSequence result = packageManager.getApplicationLabel(applicationInfo);
        return (String) result;
    }

    private void dispatchProductData(Map<String, Product> map, RequestId requestId) throws JSONException {

        // Using remove rather than get means a callback runs at most once. A response with no
        // stored callback is dropped.
        ProductDataCallback callback = productCallbacks.remove(requestId);
        if (callback != null) {
            callback.onProductData(map, requestId);
        }
    }

    private void dispatchPurchaseUpdates(List<Receipt> receipts, RequestId requestId, boolean isMore) {

        PurchaseUpdatesCallback callback = purchaseCallbacks.remove(requestId);
        if (callback != null) {
            callback.onPurchaseUpdates(receipts, requestId, isMore);
        }
    }

    private boolean isPackageInstalled(String packageName) {

        try {
            // Flags 0 ask for no extra info. A missing package throws NameNotFoundException, which
            // is reported as false.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (applicationInfo != null);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isAvailable() {
        // Available when either of the two package names is installed.
        return isPackageInstalled("com.amazon.venezia") || isPackageInstalled("com.amazon.mShop.android");
    }

    @Override
    public void purchase(@NonNull String sku, FragmentActivity activity) {
        // The activity is not used. The outcome arrives later in onPurchaseResponse.
        PurchasingService.purchase(sku);
    }

    @Override
    public void requestProductInfo(@NonNull final PurchaseCallback callback, final @NonNull String sku) {

        // A one-element set, so a well-formed response holds exactly one entry.
        Set<String> skus = new HashSet<String>();
        skus.add(sku);
        final RequestId requestId = PurchasingService.getProductData(skus);

        productCallbacks.put(requestId, new ProductDataCallback() {

            @Override
            public void onProductData(Map<String, Product> map, RequestId requestId) {
                ProductInfo info = null;
                String message;
                // Any other count only logs a warning and returns, so the caller's callback is not
                // invoked.
                if (map.size() != 1) {
                    message = String.format("Billing services returned %d responses for one SKU", map.size());
                    Log.w(getAppLabel(), message);
                    return;
                } else {
                    // The single entry may be keyed by another SKU; a null lookup is then handled
                    // as product not found.
                    Product product = map.get(sku);
                    if (product == null) {
                        message = context.getString(ResourceIds.RawIds.product_not_found);
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        Log.w(getAppLabel(), message);
                    } else {
                        info = new ProductInfo();
                        info.title = product.getTitle();
                        info.price = product.getPrice();
                        info.description = product.getDescription();
                    }
                }

                // Not found is reported as null info with success true, which the dialog shows as
                // product info unavailable.
                if (info == null) {
                    callback.onResult(null, true);
                    return;
                }

                final ProductInfo finalInfo = info;

                // A second request fills in the purchased flag, so the caller is answered only
                // after both responses arrive.
                final RequestId updatesRequestId = PurchasingService.getPurchaseUpdates(true);
                purchaseCallbacks.put(updatesRequestId, new PurchaseUpdatesCallback() {

                    @Override
                    public void onPurchaseUpdates(List<Receipt> receipts, RequestId requestId, boolean isMore) {
                        addOwnedSku(receipts, sku);
                        // For example, a receipt list holding one non-canceled receipt for sku
                        // sets purchased to true; an empty list leaves it false unless an earlier
                        // call cached the SKU.
                        finalInfo.purchased = purchasedSkus.contains(sku);
                        callback.onResult(finalInfo, true);
                    }
                });
            }
        });
    }
}
