/*
 * Loads product ids from a JSON asset and connects a Play Billing client. It then queries product
 * details, launches purchase flows, consumes, acknowledges and lists purchases, sending each
 * result to the listener rather than returning it. One Product object per id is kept in mProducts,
 * so store details from a refresh and purchase tokens from a purchase or restore build up on the
 * same object that later callbacks carry. The listener must be set before init, and every other
 * call uses the billing client that init builds. A purchase needs a refresh that returned the
 * product; consume and acknowledge need a token from a purchase or restore.
 */
package org.cocos2dx.cpp.iap;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sells the in-app products named in a config asset through Google Play Billing. Every result
 * reaches the PurchaseEventListener; none is returned.
 */
public class PurchaseManager implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Used to open the config asset, to build the billing client and to launch purchase flows.
     */
    private final Activity mActivity;
    /**
     * Null until setPurchaseEventListener runs; every path reports through it, including a failed
     * init.
     */
    private PurchaseEventListener mListener = null;
    private BillingClient mBillingClient = null;
    /**
     * True only between a successful setup result and the next disconnect or term.
     */
    private boolean mInitialized = false;

    /**
     * Ids from the config, in file order; refresh asks the store for exactly these.
     */
    private final List<String> mProductIds = new ArrayList<>();
    // Every product the game has named or the store has returned, by id.
    private final Map<String, Product> mProducts = new HashMap<>();
    // The store's details from the last refresh; only these products can be purchased.
    private final Map<String, ProductDetails> mProductDetails = new HashMap<>();
    /**
     * The product of the most recently launched flow; onPurchasesUpdated names it on cancel or
     * failure, because those results carry no purchase.
     */
    private Product mPurchasingProduct = null;

    public PurchaseManager(Activity activity) {
        mActivity = activity;
    }

    public void setPurchaseEventListener(PurchaseEventListener listener) {
        mListener = listener;
    }

    /**
     * Reads the product ids from the asset configFile, {"products": ["no_ads", ...]}, then
     * connects to the billing service.
     */
    public void init(String configFile) {
        // Cleared first, so a repeated init replaces the ids instead of appending to them.
        mProductIds.clear();
        try (InputStream input = mActivity.getAssets().open(configFile)) {
            JSONArray ids = new JSONObject(new String(input.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("products");
            for (int i = 0; i < ids.length(); i++) {
                mProductIds.add(ids.getString(i));
            }
        }
        catch(IOException | JSONException e) {
            // Reports failure and returns before any billing client is built, leaving mInitialized
            // unchanged.
            mListener.onInitialized(false);
            return;
        }

        // This object receives purchase updates, and pending purchases are enabled on the client.
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Returns at once; the outcome arrives later in onBillingSetupFinished.
        mBillingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        mInitialized = billingResult.getResponseCode() == BillingResponseCode.OK;
        mListener.onInitialized(mInitialized);
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only clears the flag, so isInitialized reads false until a new init succeeds.
        mInitialized = false;
    }

    public void term() {
        // Skips ending the connection when init never built a client; the flag is cleared either
        // way.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        mInitialized = false;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void refreshPurchases() {
        // One INAPP entry per configured id; a config listing no_ads and powerups gives two
        // entries in that order.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : mProductIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        mBillingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                mListener.onRefreshFailure(billingResult.getDebugMessage());
                return;
            }

            // Cleared only on success. A failed refresh keeps the previous details purchasable,
            // while a successful one drops any id the store no longer returns.
            mProductDetails.clear();
            List<Product> products = new ArrayList<>();
            for (ProductDetails details : productDetailsList) {
                // getProduct reuses the stored object, so a token it already holds survives the
                // refresh.
                Product product = getProduct(details.getProductId());
                product.title = details.getTitle();
                product.description = details.getDescription();
                // Prices come from the one-time offer, for example "$1.99" with 1990000 micros and
                // currency USD.
                product.price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                product.priceAmountMicros = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                product.priceCurrencyCode = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                mProductDetails.put(details.getProductId(), details);
                products.add(product);
            }
            mListener.onRefreshSuccess(toJson(products));
        });
    }

    public void purchase(String productId) {
        // getProduct runs before the check, so even an unlisted id gets an entry; its JSON then
        // holds only the id, as in {"productId":"powerups"}.
        Product product = getProduct(productId);
        ProductDetails details = mProductDetails.get(productId);
        if (details == null) {
            mListener.onPurchaseFailure(product, BillingResponseCode.ITEM_UNAVAILABLE, "No store details for " + productId);
            return;
        }

        // Set before launching, so that the asynchronous result can name the product.
        mPurchasingProduct = product;
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                .build();
        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, params);
        // A flow that fails to start is reported here; a flow that starts reports through
        // onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            mListener.onPurchaseFailure(product, billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // own stores each purchase token on its product before success is reported, so consume and
        // acknowledge can use it.
        if (responseCode == BillingResponseCode.OK && purchases != null) {
            for (Product product : own(purchases)) {
                mListener.onPurchaseSuccess(product);
            }
        } else if (responseCode == BillingResponseCode.USER_CANCELED) {
            mListener.onPurchaseCanceled(mPurchasingProduct);
        } else {
            // Covers every other code, and also an OK result whose purchase list is null.
            mListener.onPurchaseFailure(mPurchasingProduct, responseCode, billingResult.getDebugMessage());
        }
    }

    /**
     * Needs the token of an owned purchase, known from a purchase or a restore. A consumed product
     * is no longer owned.
     */
    public void consume(String productId) {
        Product product = getProduct(productId);
        // Fails with ITEM_NOT_OWNED without calling the store when no token is known, for example
        // right after init with no purchase or restore.
        if (product.purchaseToken == null) {
            mListener.onConsumeFailure(product, BillingResponseCode.ITEM_NOT_OWNED, productId + " is not owned");
            return;
        }

        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(product.purchaseToken).build();
        mBillingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                mListener.onConsumeSuccess(product);
                // The token is cleared after the success callback, so the listener still sees the
                // spent token. A second consume then fails as not owned until a purchase or
                // restore supplies a new token.
                product.purchaseToken = null;
            } else {
                mListener.onConsumeFailure(product, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
    }

    public void acknowledge(String productId) {
        Product product = getProduct(productId);
        // Unlike consume, success leaves the token in place, so the product stays owned and can be
        // acknowledged again.
        if (product.purchaseToken == null) {
            mListener.onAcknowledgeFailure(product, BillingResponseCode.ITEM_NOT_OWNED, productId + " is not owned");
            return;
        }

        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(product.purchaseToken).build();
        mBillingClient.acknowledgePurchase(params, billingResult -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                mListener.onAcknowledgeSuccess(product);
            } else {
                mListener.onAcknowledgeFailure(product, billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        });
    }

    /**
     * The listener has no failure method for the history, so a failed query reports nothing.
     */
    public void getPurchaseHistory() {
        QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        mBillingClient.queryPurchaseHistoryAsync(params, (billingResult, records) -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                return;
            }

            List<Product> products = new ArrayList<>();
            for (PurchaseHistoryRecord record : records) {
                for (String productId : record.getProducts()) {
                    // Fresh objects rather than getProduct's, so history tokens never overwrite
                    // those of owned products. Each entry carries only its id and token, one entry
                    // per product in each record.
                    Product product = new Product(productId);
                    product.purchaseToken = record.getPurchaseToken();
                    products.add(product);
                }
            }
            mListener.onPurchaseHistoryRequestSuccess(toJson(products));
        });
    }

    /**
     * Reports the owned products and keeps their tokens for consume and acknowledge.
     */
    public void restorePurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        mBillingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                mListener.onRestoreFailure(billingResult.getResponseCode(), billingResult.getDebugMessage());
                return;
            }

            // own stores each returned token, so a restore after a relaunch makes consume and
            // acknowledge possible again.
            mListener.onRestoreSuccess(toJson(own(purchases)));
        });
    }

    private Product getProduct(String productId) {
        // computeIfAbsent creates the object on first use of an id and returns that same object
        // afterwards.
        return mProducts.computeIfAbsent(productId, Product::new);
    }

    private List<Product> own(List<Purchase> purchases) {
        List<Product> products = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // A purchase of several products gives each of them the same token. An id found in two
            // purchases is listed twice, and the later token stays on it.
            for (String productId : purchase.getProducts()) {
                Product product = getProduct(productId);
                product.purchaseToken = purchase.getPurchaseToken();
                products.add(product);
            }
        }
        return products;
    }

    /**
     * A product that cannot be written is left out, as AppActivity drops a product callback that
     * cannot be written.
     */
    private static JSONArray toJson(List<Product> products) {
        JSONArray array = new JSONArray();
        for (Product product : products) {
            try {
                // A product that fails to serialize is skipped, so the array can be shorter than
                // the list.
                array.put(product.toJson());
            }
            catch(JSONException e) {
            }
        }
        return array;
    }
}
