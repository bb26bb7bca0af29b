// Stand-in for the game's native (C++) side: records each native callback of AppActivity, in order.
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {
    /** Each callback as its name, then its arguments, split by spaces. */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Report the result of initAds: failure when the manifest lacks the ad app id, success
     * otherwise.
     */
    @Implementation
    protected static void callbackInitializationFailed() {
        calls.add("callbackInitializationFailed");
    }

    @Implementation
    protected static void callbackInitialized() {
        calls.add("callbackInitialized");
    }

    /**
     * Report the consent form setup; initCMP gives the success form online and the failed form
     * offline.
     */
    @Implementation
    protected static void callbackInitializedCMP() {
        calls.add("callbackInitializedCMP");
    }

    @Implementation
    protected static void callbackInitializedFailedCMP() {
        calls.add("callbackInitializedFailedCMP");
    }

    /**
     * Interstitial lifecycle; a show of a loaded ad gives shown and then dismissed, with the paid
     * callback in between.
     */
    @Implementation
    protected static void callbackInterstitialFailedToShow() {
        calls.add("callbackInterstitialFailedToShow");
    }

    @Implementation
    protected static void callbackInterstitialShown() {
        calls.add("callbackInterstitialShown");
    }

    @Implementation
    protected static void callbackInterstitialDismissed() {
        calls.add("callbackInterstitialDismissed");
    }

    /**
     * Rewarded video lifecycle; loading always comes before loaded or failed-to-load, and granted
     * comes before dismissed.
     */
    @Implementation
    protected static void callbackRewardVideoLoading() {
        calls.add("callbackRewardVideoLoading");
    }

    @Implementation
    protected static void callbackRewardVideoFailedToLoad() {
        calls.add("callbackRewardVideoFailedToLoad");
    }

    @Implementation
    protected static void callbackRewardVideoLoaded() {
        calls.add("callbackRewardVideoLoaded");
    }

    @Implementation
    protected static void callbackRewardVideoFailedToShow() {
        calls.add("callbackRewardVideoFailedToShow");
    }

    @Implementation
    protected static void callbackRewardVideoShown() {
        calls.add("callbackRewardVideoShown");
    }

    @Implementation
    protected static void callbackRewardVideoDismissed() {
        calls.add("callbackRewardVideoDismissed");
    }

    @Implementation
    protected static void callbackRewardVideoGranted() {
        calls.add("callbackRewardVideoGranted");
    }

    /**
     * valueMicros is printed as a plain integer, for example "callbackAdPaidBanner 1000 USD".
     */
    @Implementation
    protected static void callbackAdPaidBanner(int valueMicros, String currencyCode) {
        calls.add("callbackAdPaidBanner " + valueMicros + " " + currencyCode);
    }

    @Implementation
    protected static void callbackAdPaidInterstitial(int valueMicros, String currencyCode) {
        calls.add("callbackAdPaidInterstitial " + valueMicros + " " + currencyCode);
    }

    @Implementation
    protected static void callbackAdPaidRewarded(int valueMicros, String currencyCode) {
        calls.add("callbackAdPaidRewarded " + valueMicros + " " + currencyCode);
    }

    /**
     * In-app results; the JSON arguments are recorded verbatim, so tests match on the whole string
     * or a prefix rather than on space-split parts.
     */
    @Implementation
    protected static void callbackInAppsOnInitialized(boolean success) {
        calls.add("callbackInAppsOnInitialized " + success);
    }

    @Implementation
    protected static void callbackInAppsOnRefreshSuccess(String productsJson) {
        calls.add("callbackInAppsOnRefreshSuccess " + productsJson);
    }

    @Implementation
    protected static void callbackInAppsOnRefreshFailure(String debugMessage) {
        calls.add("callbackInAppsOnRefreshFailure " + debugMessage);
    }

    @Implementation
    protected static void callbackInAppsOnPurchaseHistoryRequestSuccess(String historyJson) {
        calls.add("callbackInAppsOnPurchaseHistoryRequestSuccess " + historyJson);
    }

    @Implementation
    protected static void callbackInAppsOnPurchaseSuccess(String productJson) {
        calls.add("callbackInAppsOnPurchaseSuccess " + productJson);
    }

    @Implementation
    protected static void callbackInAppsOnPurchaseFailure(String productJson, int responseCode, String debugMessage) {
        // A debugMessage containing spaces, such as "No store details for powerups", makes the
        // space-split parts ambiguous, so tests compare the whole line.
        calls.add("callbackInAppsOnPurchaseFailure " + productJson + " " + responseCode + " " + debugMessage);
    }

    @Implementation
    protected static void callbackInAppsOnPurchaseCanceled(String productJson) {
        calls.add("callbackInAppsOnPurchaseCanceled " + productJson);
    }

    @Implementation
    protected static void callbackInAppsOnConsumeSuccess(String productJson) {
        calls.add("callbackInAppsOnConsumeSuccess " + productJson);
    }

    @Implementation
    protected static void callbackInAppsOnConsumeFailure(String productJson, int responseCode, String debugMessage) {
        calls.add("callbackInAppsOnConsumeFailure " + productJson + " " + responseCode + " " + debugMessage);
    }

    @Implementation
    protected static void callbackInAppsOnAcknowledgeSuccess(String productJson) {
        calls.add("callbackInAppsOnAcknowledgeSuccess " + productJson);
    }

    @Implementation
    protected static void callbackInAppsOnAcknowledgeFailure(String productJson, int responseCode, String debugMessage) {
        calls.add("callbackInAppsOnAcknowledgeFailure " + productJson + " " + responseCode + " " + debugMessage);
    }

    @Implementation
    protected static void callbackInAppsOnRestoreSuccess(String productsJson) {
        calls.add("callbackInAppsOnRestoreSuccess " + productsJson);
    }

    @Implementation
    protected static void callbackInAppsOnRestoreFailure(int responseCode, String debugMessage) {
        calls.add("callbackInAppsOnRestoreFailure " + responseCode + " " + debugMessage);
    }
}
