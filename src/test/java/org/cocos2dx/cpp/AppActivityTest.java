/*
 * Robolectric tests that drive AppActivity's static bridge and check its effects. Effects are read
 * from messages logged under the "FA" and "Ads" tags, from the native callbacks recorded in
 * ShadowAppActivity.calls, from shared preferences and from started intents. Each test launches
 * the activity fresh through the package's launcher intent, and several tests cut the network to
 * reach the offline paths.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() {
        // The list is static and survives between tests, so it is emptied before each launch.
        ShadowAppActivity.calls.clear();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher entry resolves to AppActivity before the test builds
        // it.
        assertEquals(AppActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the game view and ads are
        // live before each test.
        controller = Robolectric.buildActivity(AppActivity.class, launcher).setup();
        activity = controller.get();
    }

    /**
     * Returns the messages logged under tag, in the order they were logged.
     */
    private List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private void disconnect() {
        // With no active network, the code under test sees the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void startSetsUpTheGameAndTheBannerFollowsTheActivity() {
        assertTrue(activity.getGLSurfaceView().isShown());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // 50 on the default screen, against 60 with the w800dp qualifier in
        // bannerIsTallerOnWideScreens.
        assertEquals(50, AppActivity.getBannerHeight());
        // No SIM, network or locale country is set here, so the result is false.
        assertFalse(AppActivity.isUserFromEU());
        AppActivity.logFirstOpen();
        assertEquals(Collections.singletonList("z_first_open"), logged("FA"));

        AppActivity.loadBannerAd();
        controller.pause();
        View other = new View(activity);
        other.setFocusableInTouchMode(true);
        activity.addContentView(other, new ViewGroup.LayoutParams(1, 1));
        // Focus moves to another view while the activity is paused; resuming must hand it back to
        // the game view.
        other.requestFocus();
        controller.resume();
        assertTrue(activity.getGLSurfaceView().isFocused());
        // This second pause, together with the destroy, adds the last two banner log entries.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("banner paused", "banner resumed", "banner paused", "banner destroyed"), logged("Ads"));
    }

    @Test
    public void shareSendsTheTextAndThePlayLink() {
        AppActivity.share("Score 10");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The shared text is the message, a newline, and the store link for the package id.
        assertEquals("Score 10\nhttps://play.google.com/store/apps/details?id=com.example.game", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void initAdsCommitsConsentThenStartsAdMob() {
        AppActivity.initAds();
        // The consent value can already be read back from the "unityads-metadata" preferences when
        // initAds returns.
        assertEquals("true", activity.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).getString("gdpr.consent", null));
        assertEquals(Collections.singletonList("callbackInitialized"), ShadowAppActivity.calls);
    }

    @Test
    public void initAdsFailsWithoutTheAppIdInTheManifest() throws Exception {
        // Removing the ad app id from the manifest meta-data makes initAds report failure instead
        // of success.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("com.google.android.gms.ads.APPLICATION_ID");
        AppActivity.initAds();
        assertEquals(Collections.singletonList("callbackInitializationFailed"), ShadowAppActivity.calls);
    }

    @Test
    public void consentSucceedsOnlineAndFailsOffline() {
        AppActivity.initCMP();
        disconnect();
        AppActivity.initCMP();
        // Each call reports exactly once: online succeeds, offline fails.
        assertEquals(Arrays.asList("callbackInitializedCMP", "callbackInitializedFailedCMP"), ShadowAppActivity.calls);
    }

    @Test
    public void bannerIsMadeOnceAndHiddenUntilShown() {
        AppActivity.loadBannerAd();
        // The second load adds no banner; only one paid callback is recorded.
        AppActivity.loadBannerAd();
        assertFalse(AppActivity.isBannerAdShown());
        AppActivity.showBannerAd();
        assertTrue(AppActivity.isBannerAdShown());
        AppActivity.hideBannerAd();
        assertFalse(AppActivity.isBannerAdShown());
        // The banner stays hidden after loading until showBannerAd is called, and it still reports
        // its paid value once.
        assertEquals(Collections.singletonList("callbackAdPaidBanner 1000 USD"), ShadowAppActivity.calls);
    }

    @Test
    @Config(qualifiers = "w800dp")
    public void bannerIsTallerOnWideScreens() {
        assertEquals(60, AppActivity.getBannerHeight());
    }

    @Test
    public void interstitialLoadsThenShowsOnce() {
        AppActivity.loadInterstitialAd();
        assertTrue(AppActivity.isInterstitialReady());
        AppActivity.showInterstitialAd();
        assertFalse(AppActivity.isInterstitialReady());
        // The second show after the ad was used records nothing, so all three callbacks come from
        // the first show.
        AppActivity.showInterstitialAd();
        assertEquals(Arrays.asList("callbackInterstitialShown", "callbackAdPaidInterstitial 2000 USD", "callbackInterstitialDismissed"),
                ShadowAppActivity.calls);
    }

    @Test
    public void rewardedVideoLoadsThenShowsAndGrants() {
        AppActivity.loadRewardedVideo();
        assertTrue(AppActivity.isRewardedVideoReady());
        AppActivity.showRewardedVideo();
        // The second show adds no callbacks, and the grant is recorded before the dismissal.
        AppActivity.showRewardedVideo();
        assertFalse(AppActivity.isRewardedVideoReady());
        assertEquals(Arrays.asList("callbackRewardVideoLoading", "callbackRewardVideoLoaded", "callbackRewardVideoShown",
                "callbackAdPaidRewarded 3000 USD", "callbackRewardVideoGranted", "callbackRewardVideoDismissed"), ShadowAppActivity.calls);
    }

    @Test
    public void fullScreenAdsFailOfflineAndShowNothingUnloaded() {
        disconnect();
        // Showing ads that were never loaded records nothing. Offline, the interstitial failure
        // appears only in its flag, while the rewarded video also reports loading and then a load
        // failure.
        AppActivity.showInterstitialAd();
        AppActivity.showRewardedVideo();
        AppActivity.loadInterstitialAd();
        AppActivity.loadRewardedVideo();
        assertTrue(AppActivity.isInterstitialFailed());
        assertFalse(AppActivity.isInterstitialReady());
        assertTrue(AppActivity.isRewardedVideoFailed());
        assertFalse(AppActivity.isRewardedVideoLoading());
        assertEquals(Arrays.asList("callbackRewardVideoLoading", "callbackRewardVideoFailedToLoad"), ShadowAppActivity.calls);
    }

    @Test
    public void eachLogCallSendsOneEvent() {
        AppActivity.logAdVideoReward();
        AppActivity.logAdBannerClicked();
        AppActivity.logAdInterstitialClicked();
        AppActivity.logLevelStart(7);
        AppActivity.logLevelEnd(7, 1);
        AppActivity.logRate(3);
        AppActivity.logShare();
        AppActivity.logPurchasedNoAds();
        AppActivity.logPurchasedPowerups();
        AppActivity.logPlaySelected();
        AppActivity.logStoreMain();
        AppActivity.logStorePlay();
        AppActivity.logStorePowerupHammer();
        AppActivity.logStorePowerupSaw();
        AppActivity.logStorePowerupBomb();
        AppActivity.logFirstOpen();
        // Level numbers are padded to two digits, for example 7 becomes z_level_end_07, and result
        // 1 is sent as a pass in the bundle.
        assertEquals(Arrays.asList("z_ad_video_reward", "z_ad_banner_clicked", "z_ad_inter_clicked", "z_level_start_07",
                "z_level_end_07 Bundle[{z_result=pass}]", "z_rate_step_3", "z_share", "z_purchased_no_ads", "z_purchased_powerups",
                "z_play_selected", "z_store_main", "z_store_play", "z_store_powerup_hammer", "z_store_powerup_saw",
                "z_store_powerup_bomb", "z_first_open"), logged("FA"));
    }

    @Test
    public void levelEventsStopAfterFiftyAndPassOnlyForOne() {
        AppActivity.logLevelStart(51);
        AppActivity.logLevelEnd(51, 1);
        AppActivity.logLevelStart(50);
        AppActivity.logLevelEnd(10, 0);
        AppActivity.logLevelEnd(10, 2);
        // Levels above 50 send nothing while 50 is still sent, and any result other than 1, here 0
        // and 2, is sent as fail.
        assertEquals(Arrays.asList("z_level_start_50", "z_level_end_10 Bundle[{z_result=fail}]", "z_level_end_10 Bundle[{z_result=fail}]"),
                logged("FA"));
    }
}
