// Stand-in for the Google Play Billing Library (version 6 API): an unpaid store that answers at once on the calling thread.
// Connecting succeeds, the store lists no products and every purchase flow ends USER_CANCELED, until a test's
// own call lists products (openStore) or lets the next purchase go through (letNextPurchaseThrough).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one store for all clients in static fields, so the products, owned purchases and history
 * set up by openStore are shared by every client until the next openStore.
 */
public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> sListed = new HashMap<>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static final List<PurchaseHistoryRecord> sHistory = new ArrayList<>();
    private static boolean sNextPurchaseGoesThrough = false;

    private final PurchasesUpdatedListener mListener;
    private boolean mConnected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** Test hook: a new store that lists these products, where nothing is owned or bought yet. */
    public static void openStore(ProductDetails... listed) {
        sListed.clear();
        sOwned.clear();
        sHistory.clear();
        sNextPurchaseGoesThrough = false;
        for (ProductDetails details : listed) {
            sListed.put(details.getProductId(), details);
        }
    }

    /** Test hook: the next purchase flow is paid for. */
    public static void letNextPurchaseThrough() {
        sNextPurchaseGoesThrough = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without checks, unlike the real builder, which throws when no listener was set or
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /**
     * Calls the listener before returning and never calls onBillingServiceDisconnected, unlike the
     * real client, which reports setup later on the main thread.
     */
    public void startConnection(BillingClientStateListener listener) {
        mConnected = true;
        listener.onBillingSetupFinished(connection());
    }

    public void endConnection() {
        mConnected = false;
    }

    private BillingResult connection() {
        return mConnected ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected to the billing service");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (mConnected && sListed.containsKey(product.productId)) {
                found.add(sListed.get(product.productId));
            }
        }
        listener.onProductDetailsResponse(connection(), found);
    }

    /**
     * The purchases listener runs before this method returns, whereas the real flow shows the
     * Google Play purchase screen and reports later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!mConnected) {
            return connection();
        } else if (!sListed.containsKey(productId)) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "The store does not list " + productId);
        } else if (!sNextPurchaseGoesThrough) {
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase was not paid for"), null);
        } else {
            sNextPurchaseGoesThrough = false;
            Purchase purchase = new Purchase(productId, UUID.randomUUID().toString());
            sOwned.put(purchase.getPurchaseToken(), purchase);
            sHistory.add(new PurchaseHistoryRecord(productId, purchase.getPurchaseToken()));
            mListener.onPurchasesUpdated(connection(), Collections.singletonList(purchase));
        }
        return connection();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = owned(params.purchaseToken);
        if (result.getResponseCode() == BillingResponseCode.OK) {
            sOwned.remove(params.purchaseToken);
        }
        listener.onConsumeResponse(result, params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(owned(params.purchaseToken));
    }

    private BillingResult owned(String purchaseToken) {
        if (mConnected && !sOwned.containsKey(purchaseToken)) {
            return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has this token");
        }
        return connection();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(connection(), mConnected ? new ArrayList<>(sOwned.values()) : new ArrayList<>());
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(connection(), mConnected ? new ArrayList<>(sHistory) : null);
    }
}
