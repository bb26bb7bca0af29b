/*
 * Callbacks through which PurchaseManager reports each asynchronous billing result. Most
 * operations have a success and a failure callback, but the purchase history has only a success
 * one. Single products arrive as Product objects.
 */
package org.cocos2dx.cpp.iap;

import org.json.JSONArray;

/**
 * Hears the results of PurchaseManager's calls. Product lists arrive as JSON arrays of
 * Product.toJson().
 */
public interface PurchaseEventListener {
    void onInitialized(boolean success);

    void onRefreshSuccess(JSONArray productList);

    void onRefreshFailure(String debugMessage);

    void onPurchaseHistoryRequestSuccess(JSONArray productList);

    void onPurchaseSuccess(Product product);

    /**
     * responseCode is a BillingResponseCode, including ITEM_UNAVAILABLE and ITEM_NOT_OWNED, which
     * PurchaseManager sends from its own checks before calling the store.
     */
    void onPurchaseFailure(Product product, int responseCode, String debugMessage);

    void onPurchaseCanceled(Product product);

    void onConsumeSuccess(Product product);

    void onConsumeFailure(Product product, int responseCode, String debugMessage);

    void onAcknowledgeSuccess(Product product);

    void onAcknowledgeFailure(Product product, int responseCode, String debugMessage);

    void onRestoreSuccess(JSONArray restorePurchasesList);

    void onRestoreFailure(int responseCode, String debugMessage);
}
