/*
 * Drives PurchaseManager through AppActivity's inapps bridge against a BillingClient whose catalog
 * each test sets with openStore. Results are read by index from the recorded native callbacks, and
 * buy() chains init, refresh and a paid purchase. Tokens are pulled out of the product JSON, so
 * that history and restore can be checked against the token a purchase produced.
 */
package org.cocos2dx.cpp.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.ShadowAppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    /**
     * Store entries with id, title, description, formatted price, micros and currency; 1990000
     * micros is $1.99.
     */
    private static final ProductDetails NO_ADS = new ProductDetails("no_ads", "No ads", "Removes the ads", "$1.99", 1990000, "USD");
    private static final ProductDetails POWERUPS = new ProductDetails("powerups", "Powerups", "Ten of each", "$0.99", 990000, "USD");

    @Before
    public void openStoreAndLaunch() {
        // Each test starts with both products on offer; a test may reopen the store with fewer
        // before it calls init.
        BillingClient.openStore(NO_ADS, POWERUPS);
        launch();
    }

    private void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(AppActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        // Cleared after the launch, so index 0 is the first callback of the test's own calls.
        ShadowAppActivity.calls.clear();
    }

    /** Initializes, refreshes, and returns the callbacks that a paid purchase of productId gives. */
    private String buy(String productId) {
        AppActivity.inappsInit("iap_config.json");
        AppActivity.inappsRefresh();
        // Makes the next purchase flow complete as paid; without it the flow ends canceled, as
        // purchaseIsCanceledUnpaidAndFailsForProductsNotListed shows.
        BillingClient.letNextPurchaseThrough();
        AppActivity.inappsPurchase(productId);
        // Index 0 is the init result and index 1 the refresh, so the purchase result is at index
        // 2.
        String purchase = ShadowAppActivity.calls.get(2);
        ShadowAppActivity.calls.clear();
        return purchase;
    }

    private String token(String productJson) {
        // Captures the purchaseToken value; when the JSON has no token, replaceAll matches nothing
        // and returns the whole string unchanged.
        return productJson.replaceAll(".*\"purchaseToken\":\"([^\"]+)\".*", "$1");
    }

    @Test
    public void initConnectsAndTermDisconnects() {
        AppActivity.inappsInit("iap_config.json");
        // Setup reports synchronously here, so the flag is already true right after init.
        assertTrue(AppActivity.inappsIsInitialized());
        AppActivity.inappsTerm();
        assertFalse(AppActivity.inappsIsInitialized());
        assertEquals(Collections.singletonList("callbackInAppsOnInitialized true"), ShadowAppActivity.calls);
    }

    @Test
    public void refreshListsTheConfiguredProductsWithTheirPrices() {
        AppActivity.inappsInit("iap_config.json");
        AppActivity.inappsRefresh();
        // Index 1, after the init result; the products come in the order the store returns them,
        // each with every store field.
        assertEquals("callbackInAppsOnRefreshSuccess ["
                + "{\"productId\":\"no_ads\",\"title\":\"No ads\",\"description\":\"Removes the ads\",\"price\":\"$1.99\",\"priceAmountMicros\":1990000,\"priceCurrencyCode\":\"USD\"},"
                + "{\"productId\":\"powerups\",\"title\":\"Powerups\",\"description\":\"Ten of each\",\"price\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"}]",
                ShadowAppActivity.calls.get(1));
    }

    @Test
    public void paidPurchaseSucceedsWithItsToken() {
        String purchase = buy("no_ads");
        assertTrue(purchase, purchase.startsWith("callbackInAppsOnPurchaseSuccess {\"productId\":\"no_ads\",\"title\":\"No ads\""));
        assertFalse(token(purchase).isEmpty());
    }

    @Test
    public void consumeSpendsThePurchase() {
        buy("powerups");
        AppActivity.inappsConsume("powerups");
        assertTrue(ShadowAppActivity.calls.get(0).startsWith("callbackInAppsOnConsumeSuccess {\"productId\":\"powerups\""));
    }

    @Test
    public void acknowledgeConfirmsThePurchase() {
        buy("no_ads");
        AppActivity.inaapsAcknowledge("no_ads");
        assertTrue(ShadowAppActivity.calls.get(0).startsWith("callbackInAppsOnAcknowledgeSuccess {\"productId\":\"no_ads\""));
    }

    @Test
    public void historyListsEveryPurchase() {
        String token = token(buy("no_ads"));
        AppActivity.inappsGetPurchaseHistory();
        // History entries hold only the id and the token, because they are built fresh rather than
        // taken from the stored products.
        assertEquals(Collections.singletonList("callbackInAppsOnPurchaseHistoryRequestSuccess [{\"productId\":\"no_ads\",\"purchaseToken\":\"" + token + "\"}]"),
                ShadowAppActivity.calls);
    }

    @Test
    public void restoreListsTheOwnedProducts() {
        String token = token(buy("no_ads"));
        AppActivity.inappsRestore();
        assertTrue(ShadowAppActivity.calls.get(0).startsWith("callbackInAppsOnRestoreSuccess [{\"productId\":\"no_ads\""));
        assertEquals(token, token(ShadowAppActivity.calls.get(0)));
    }

    @Test
    public void missingConfigFailsInit() {
        AppActivity.inappsInit("missing.json");
        assertFalse(AppActivity.inappsIsInitialized());
        assertEquals(Collections.singletonList("callbackInAppsOnInitialized false"), ShadowAppActivity.calls);
    }

    @Test
    public void purchaseIsCanceledUnpaidAndFailsForProductsNotListed() {
        // Overrides the catalog from @Before, so the refresh returns only no_ads and powerups has
        // no details.
        BillingClient.openStore(NO_ADS);
        AppActivity.inappsInit("iap_config.json");
        AppActivity.inappsRefresh();
        AppActivity.inappsPurchase("no_ads");
        AppActivity.inappsPurchase("powerups");
        assertTrue(ShadowAppActivity.calls.get(2).startsWith("callbackInAppsOnPurchaseCanceled {\"productId\":\"no_ads\""));
        // Code 4 is ITEM_UNAVAILABLE, and the JSON holds only the id because powerups never
        // received store details.
        assertEquals("callbackInAppsOnPurchaseFailure {\"productId\":\"powerups\"} 4 No store details for powerups", ShadowAppActivity.calls.get(3));
    }

    @Test
    public void consumeAndAcknowledgeNeedAPurchase() {
        AppActivity.inappsInit("iap_config.json");
        AppActivity.inappsConsume("no_ads");
        AppActivity.inaapsAcknowledge("no_ads");
        // Code 8 is ITEM_NOT_OWNED; no refresh ran, so the JSON holds only the id.
        assertEquals(Arrays.asList("callbackInAppsOnInitialized true",
                "callbackInAppsOnConsumeFailure {\"productId\":\"no_ads\"} 8 no_ads is not owned",
                "callbackInAppsOnAcknowledgeFailure {\"productId\":\"no_ads\"} 8 no_ads is not owned"), ShadowAppActivity.calls);
    }

    @Test
    public void restoreFailsAfterTerm() {
        AppActivity.inappsInit("iap_config.json");
        AppActivity.inappsTerm();
        AppActivity.inappsRestore();
        // Index 1 follows the init result; after term the store answers -1 with this message.
        assertEquals("callbackInAppsOnRestoreFailure -1 Not connected to the billing service", ShadowAppActivity.calls.get(1));
    }

    @Test
    public void restoredPurchaseCanBeConsumedAndIsThenGone() {
        // The store keeps the purchase across the relaunch, so the restore at index 1 reports it
        // with its token.
        buy("powerups");
        launch();
        AppActivity.inappsInit("iap_config.json");
        AppActivity.inappsRestore();
        AppActivity.inappsConsume("powerups");
        AppActivity.inappsRestore();
        assertTrue(ShadowAppActivity.calls.get(2).startsWith("callbackInAppsOnConsumeSuccess {\"productId\":\"powerups\""));
        // Index 3 is the second restore; the consumed purchase is gone, so the list is empty.
        assertEquals("callbackInAppsOnRestoreSuccess []", ShadowAppActivity.calls.get(3));
    }
}
