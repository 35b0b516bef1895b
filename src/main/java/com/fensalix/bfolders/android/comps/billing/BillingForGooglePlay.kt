/*
 * Wraps the Play Billing client so the app can look up, check ownership of and buy one-time in-app
 * products through BillingProvider. Construction builds the client and starts connecting; the
 * setup listener retries failed or dropped connections with a growing delay. requestProductInfo
 * runs getProductDetails, which queries product details, caches them and checks ownership before
 * calling back. purchase can only launch a flow for products already in that cache. Completed
 * purchases reach the update listener, which acknowledges each one in a coroutine. close ends the
 * connection and cancels every coroutine still running.
 */
package com.fensalix.bfolders.android.comps.billing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.MainThread
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Class to handle billing of in-app-purchases for Google Play Services.
 */
@MainThread
class BillingForGooglePlay(context: Context) : BillingProvider, AutoCloseable {
    private val billingClient: BillingClient
    /**
     * MainScope runs on the main dispatcher, so each callback passed to checkPurchased and
     * requestProductInfo is invoked on the main thread.
     */
    private val scope: CoroutineScope = MainScope()
    // Keep info on all queryProductDetailsAsync calls; this is needed for launchBillingFlow
    private val productDetailsCache: MutableMap<String, ProductDetails> = mutableMapOf()
    /**
     * Delay before the next reconnect attempt. scheduleReconnect doubles it after each use, and a
     * successful setup resets it to one second.
     */
    private var retryDelayMs = 1000L // Default 1 second

    /**
     * Purchases are acknowledged only when the result code is 0 and the list is non-null. Code 1
     * is logged as a cancellation, and any other result is logged as a failure.
     */
    private val purchasesUpdateListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == 0 && purchases != null) {
            Log.i("Billing", "Purchase of ${purchases.size} items - OK")
            // Each purchase gets its own coroutine, so one slow or failing acknowledgement does
            // not hold up the rest.
            purchases.filterNotNull().forEach { purchase ->
                scope.launch { acknowledgePurchasedItems(purchase) }
            }
        } else if (billingResult.responseCode == 1) {
            Log.i("Billing", "User cancelled purchases")
        } else {
            Log.e("Billing", "Purchase failed")
            logBillingResult("onPurchaseUpdated", billingResult)
        }
    }

    // Set the BillingClientStateListener
    private val setupListener: BillingClientStateListener = object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            Log.d("Billing", "onBillingSetupFinished: $billingResult")

            // A successful setup resets the backoff, so a later disconnect starts again from a
            // one-second delay.
            if (billingResult.responseCode == 0) {
                Log.i("Billing", "Billing setup OK")
                retryDelayMs = 1000L
            } else {
                Log.w("Billing", "Billing setup failed")
                logBillingResult("onBillingSetupFinished", billingResult)
                // A failed setup and a lost connection both go through scheduleReconnect. Each
                // call posts one more attempt and doubles the delay.
                scheduleReconnect()
            }
        }

        override fun onBillingServiceDisconnected() {
            Log.d("Billing", "onBillingServiceDisconnected`")
            Log.w("Billing", "Billing service disconnected")
            scheduleReconnect()
        }
    }

    init {
        // Create BillingClient with pending purchases enabled for one-time products
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdateListener)
            .enablePendingPurchases(
                PendingPurchasesParams
                    .newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .build()

        // The connection is asynchronous, so isReady may stay false for a while after
        // construction. getProductDetails and isAvailable report that state rather than waiting
        // for it.
        billingClient.startConnection(setupListener)
    }

    companion object {
        /**
         * Shared by every instance and bound to the main looper, so reconnect attempts always run
         * on the main thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }


    /**
     * Returns null when the feature check fails, the client is not ready, the query fails, or no
     * returned detail matches sku. Only a match is cached, and its ownership is found by a second
     * query through isPurchased.
     */
    private suspend fun getProductDetails(sku: String): ProductInfo? {
        if (billingClient.isFeatureSupported("fff").responseCode != BillingResponseCode.OK) {
            Log.e("Billing", "PRODUCT_DETAILS feature not supported")
            return null
        }

        if (!billingClient.isReady) {
            Log.e("Billing", "The client is not ready to queryProductDetails")
            return null
        }

        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType("inapp")
                .build()
        )

        val skuprodParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        // Wait for the suspending call to return the product details
        val productDetailsResult = withContext(Dispatchers.IO) {
            // The billing call suspends; the switch to IO keeps the main dispatcher free while it
            // waits.
            billingClient.queryProductDetails(skuprodParams)
        }

        val billingResult = productDetailsResult.billingResult
        if (billingResult.responseCode != BillingResponseCode.OK) {
            logBillingResult("queryProductDetails", billingResult)
            return null
        }

        Log.i("Billing", "queryProductDetails succeeded for sku/productId: $sku")
        // The product list may be null
        val productDetailsList = productDetailsResult.productDetailsList ?: return null

        // The match is made on productId, so a result list that holds other products still yields
        // null.
        val productDetails = productDetailsList.firstOrNull { it.productId == sku } ?: return null

        // Add productDetails to the HashMap under the corresponding sku
        productDetailsCache[sku] = productDetails

        // Populate ProductInfo with details
        val productInfo = ProductInfo()
        productInfo.sku = productDetails.productId
        productInfo.title = productDetails.title
        // A product with no one-time offer gets an empty price instead of null.
        productInfo.price = productDetails.oneTimePurchaseOfferDetails?.formattedPrice ?: "" // Ensure this is not null
        productInfo.description = productDetails.description
        // A failed purchase query makes this false, just as it would for an unowned product.
        productInfo.purchased = isPurchased(sku)

        return productInfo
    }

    /**
     * Asks for all owned in-app purchases and looks for one that lists sku and is in the PURCHASED
     * state. Pending purchases and query failures both return false.
     */
    private suspend fun isPurchased(sku: String): Boolean {
        val queryParams = QueryPurchasesParams.newBuilder()
            .setProductType("inapp")
            .build()

        val queryResult = billingClient.queryPurchasesAsync(queryParams)
        val billingResult = queryResult.billingResult

        if (billingResult.responseCode != BillingResponseCode.OK) {
            logBillingResult("queryPurchasesAsync", billingResult)
            return false
        }

        // Check if any of the purchases match the provided sku
        val purchase = queryResult.purchasesList.firstOrNull { purchase ->
            purchase.products.contains(sku) &&
                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED
        }

        val isPurchased = purchase != null
        Log.i("Billing", "isPurchased for sku/productId: $sku resulted: $isPurchased")

        return isPurchased
    }

    /**
     * Writes both the response code and the debug message at debug level, tagged with the calling
     * step s.
     */
    private fun logBillingResult(s: String, billingResult: BillingResult) {
        Log.d(
            "Billing",
            "$s response code: ${billingResult.responseCode}; debug message: ${billingResult.debugMessage}"
        )
    }

    /**
     * Each call posts one delayed attempt, then doubles the delay up to a 15-minute cap. Starting
     * from 1000 ms, the attempts wait 1, 2, 4 … 512 seconds, then 1,024,000 ms is capped to
     * 900,000, so every later attempt waits 15 minutes.
     */
    private fun scheduleReconnect() {
        Log.i("Billing", "Scheduling retrying to connect in ${retryDelayMs}ms")
        mainHandler.postDelayed({
            billingClient.startConnection(setupListener)
        }, retryDelayMs)

        // Exponential backoff up to max 15 minutes
        retryDelayMs = Math.min(retryDelayMs * 2, 15 * 60 * 1000L)
    }

    /**
     * Pending purchases are enabled, so a purchase may arrive unfinished. It is skipped here, as
     * is one already acknowledged.
     */
    private suspend fun acknowledgePurchasedItems(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged) {
            return
        }

        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        // Wait for the suspending coroutine to return the BillingResult
        val ackPurchaseResult = withContext(Dispatchers.IO) {
            billingClient.acknowledgePurchase(acknowledgePurchaseParams)
        }
        // The outcome is only logged. Nothing is retried and the caller is not told.
        if (ackPurchaseResult.responseCode == BillingResponseCode.OK) {
            Log.i("Billing", "Acknowledge purchase succeeded")
        } else {
            Log.e("Billing", "Acknowledge purchase failed")
            logBillingResult("acknowledgePurchase", ackPurchaseResult)
        }
    }


    /**
     * The callbacks cannot tell a failed purchase query from a product that is not owned, because
     * both run onNotPurchased.
     */
    override fun checkPurchased(
        sku: String,
        onPurchased: Runnable?,
        onNotPurchased: Runnable?
    ) {
        scope.launch {
            val purchased = isPurchased(sku)
            if (purchased) {
                onPurchased?.run()
            } else {
                onNotPurchased?.run()
            }
        }
    }

    /**
     * This only works once getProductDetails has cached this sku. Without a prior
     * requestProductInfo for it, nothing is launched and nothing is reported.
     */
    override fun purchase(sku: String, activity: FragmentActivity) {
        // Retrieve the productDetails from the SKU
        val productDetails = productDetailsCache[sku]

        // If productDetails is not null, launch the billing flow
        productDetails?.let {
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )

            val purchaseParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // The billing result returned here is not checked. The real outcome arrives later
            // through purchasesUpdateListener.
            billingClient.launchBillingFlow(activity, purchaseParams)
            Log.i("Billing", "launchBillingFlow for sku/productId: $sku")
        }
    }


    /**
     * Ending the connection before cancelling the scope means coroutines still in flight are
     * cancelled without running their callbacks.
     */
    override fun close() {
        billingClient.endConnection()
        scope.cancel()
    }

    /**
     * The second argument of onResult is true exactly when productInfo is non-null. A successful
     * call also fills the cache that purchase needs.
     */
    override fun requestProductInfo(callback: PurchaseCallback, sku: String) {
        scope.launch {
            val productInfo = getProductDetails(sku)
            if (productInfo == null) {
                callback.onResult(null, false)
            } else {
                callback.onResult(productInfo, true)
            }
        }
    }

    /**
     * Reflects only the current connection state, so it can turn false between reconnect attempts.
     */
    override fun isAvailable(): Boolean {
        return billingClient.isReady
    }
}
