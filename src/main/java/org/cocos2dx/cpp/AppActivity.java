/*
 * Bridges a cocos2d-x game to Android services: AdMob banner, interstitial and rewarded ads, the
 * consent form, Firebase analytics events, sharing, and in-app purchases handled by
 * PurchaseManager. Native game code calls the public static methods, which reach the single live
 * activity through mAppActivity and mostly post their work with runOnUiThread. Ad and purchase
 * results flow back to native code through the static native callback methods declared at the end.
 * Ad state is kept in static ready, loading and failed flags, which load methods set and SDK
 * callbacks clear, and which native code polls through the is... getters.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.metadata.MetaData;

import java.util.Random;

import org.cocos2dx.cpp.iap.Product;
import org.cocos2dx.cpp.iap.PurchaseEventListener;
import org.cocos2dx.cpp.iap.PurchaseManager;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the PurchaseEventListener for its own PurchaseManager, so every purchase result
 * comes back here and is forwarded to a native callback as a JSON string.
 */
public class AppActivity extends Cocos2dxActivity implements PurchaseEventListener {

    /**
     * Store links; only the first is read in the shown code, by share and getMarketUrl.
     */
    private static final String DEF_MARKET_LINK_GOOGLEPLAY = "https://play.google.com/store/apps/details?id=com.example.game";
    private static final String DEF_MARKET_LINK_SAMSUNGAPPS = "samsungapps://ProductDetail/com.example.game";
    private static final String DEF_MARKET_LINK_SLIDEME = "sam://details?id=com.example.game";

    /**
     * Ad unit identifiers passed to the AdMob load calls. The app id constant is not read in the
     * shown code.
     */
    private static final String DEF_AD_ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    private static final String DEF_AD_ADMOB_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String DEF_AD_ADMOB_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/1111111111";
    private static final String DEF_AD_ADMOB_REWARDED_VIDEO_UNIT_ID = "ca-app-pub-0000000000000000/2222222222";

    /**
     * Interstitial state shared between the static entry points and the SDK callbacks. Ready means
     * an ad is held and can be shown. Failed means the last load or show did not succeed. Loading
     * blocks a second load request.
     */
    private static boolean mInterstitialFailed = false;
    private static boolean mInterstitialReady = false;
    private static boolean mInterstitialLoading = false;
    private static boolean mInterstitialPlayReady = false;
    private static boolean mInterstitialPlayFailed = false;
    /**
     * Banner height in dp, computed once in onCreate from the screen width by getBannerHeightRaw
     * and returned as-is by getBannerHeight.
     */
    private static int mBannerHeight;

    /**
     * Result of CookieHelper.isUserFromEU, cached at creation so isUserFromEU needs no Context.
     */
    private static boolean mUserFromEU = false;

    /**
     * Rewarded video state, set by internalLoadAdmobRewardedVideo and cleared by the load, show
     * and reward callbacks.
     */
    private static boolean mRewardedVideoReady = false;
    private static boolean mRewardedVideoLoading = false;
    private static boolean mRewardedVideoFailed = false;

    private static FirebaseAnalytics mFirebaseAnalytics = null;

    /**
     * The instance every static entry point works through. It is set in onCreate, so native code
     * must not call any static method before the activity has been created.
     */
    private static AppActivity mAppActivity = null;

    private Random mRandom = null;
    /**
     * Once true, this flag is cleared only in onCreate, so each activity instance issues at most
     * one banner loadAd request.
     */
    private boolean mAdBannerLoading = false;
    /**
     * Static so isBannerAdShown can read it without the instance. It tracks the visibility last
     * set by the show and hide methods, not whether an ad has loaded.
     */
    private static boolean mAdBannerShown = false;
    private AdView mAdmobBannerView = null;
    private InterstitialAd mAdmobInterstitialView = null;
    private InterstitialAd mInterstitialPlayView = null;
    /**
     * Holds the loaded rewarded ad. It is null while loading, after any show outcome and after a
     * failure; internalShowAdmobRewardedVideo checks for null.
     */
    private RewardedAd mRewardedVideoAd = null;

    /**
     * Kept as a field so the consent object outlives internalInitCMP while its asynchronous update
     * callbacks are pending.
     */
    private ConsentInformation mConsentInformation = null;

    /**
     * Created in onCreate, so each inapps entry point finds it non-null once the activity exists;
     * the null checks cover calls made before that.
     */
    private PurchaseManager mPurchaseManager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on while the game runs, for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Must come before any static entry point is used, since they all dereference
        // mAppActivity.
        mAppActivity = this;

        mRandom = new Random();
        mAdBannerLoading = false;
        mAdBannerShown = false;

        mInterstitialReady = false;
        mInterstitialFailed = false;
        mInterstitialLoading = false;

        mRewardedVideoReady = false;
        mRewardedVideoFailed = false;
        mRewardedVideoLoading = false;

        // Computed once here; rotating the screen later does not update the cached value.
        mBannerHeight = getBannerHeightRaw(this);

        mUserFromEU = CookieHelper.isUserFromEU(this);

        // init google analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // init iabs
        mPurchaseManager = new PurchaseManager(this);
        // Registers this activity for purchase events, so the onInitialized and on... methods
        // below receive every PurchaseManager result.
        mPurchaseManager.setPurchaseEventListener(this);
    }

    public static void share(final String text) {
        mAppActivity.runOnUiThread(new Runnable() {
            // Copied into a field of the Runnable so run can append to it; the captured final
            // parameter itself cannot be reassigned.
            private String sharedText = text;
            @Override
            public void run() {
                // The char '\n' plus a String yields string concatenation, so the newline is
                // placed before the link.
                sharedText += '\n' + DEF_MARKET_LINK_GOOGLEPLAY;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
                sendIntent.setType("text/plain");
                mAppActivity.startActivity(sendIntent);
            }
        });
    }

    /**
     * Returns the value cached in onCreate; it does not re-check on each call.
     */
    public static boolean isUserFromEU() {
        return mUserFromEU;
    }

    /**
     * Posts SDK start-up to the UI thread. The result reaches native code later through
     * callbackInitialized or callbackInitializationFailed.
     */
    public static void initAds() {
        if(isTestDevice()) {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.internalInitAds();
            }
        });
    }

    /**
     * Sets the Unity Ads consent flag before starting the AdMob SDK, so the metadata is committed
     * before any mediated network initializes.
     */
    protected void internalInitAds() {
        // GDPR consent flag for Unity Ads
        MetaData metaData = new MetaData(this);
        // The consent value is written as true regardless of what the consent form returned.
        metaData.set("gdpr.consent", true);
        metaData.commit();

        // init admob sdk
        try {
            // Completion is reported once the SDK calls back; callbackInitialized fires even when
            // some adapters did not start, since the status object is not examined.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    callbackInitialized();
                }
            });
        }
        catch(Exception e) {
            // Only an exception thrown synchronously by initialize reaches this branch.
            callbackInitializationFailed();
        }
    }

    /**
     * Starts the consent flow on the UI thread. Exactly one of callbackInitializedCMP or
     * callbackInitializedFailedCMP is expected per run.
     */
    public static void initCMP() {
        if(isTestDevice()) {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.internalInitCMP();
            }
        });
    }

    /**
     * Two-stage flow: first refresh the consent status, then show the form only if the platform
     * reports one is required. A form error or an update error both end in
     * callbackInitializedFailedCMP. Success is reported when no form was needed or the form closed
     * without error.
     */
    protected void internalInitCMP() {
        // init consent manager
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // The consent object comes from the platform and is stored so the callbacks below can use
        // it.
        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
        mConsentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    // Runs after the consent status update succeeds; the form is shown only when
                    // the user still needs to answer it.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, formError -> {
                        if (formError != null) {
                            callbackInitializedFailedCMP();
                        } else {
                            callbackInitializedCMP();
                        }
                    });
                },
                formError -> {
                    // Called when the consent info update itself fails; no form is attempted in
                    // that case.
                    callbackInitializedFailedCMP();
                });
    }

    /**
     * Creates the banner view on first use and requests an ad; it does not make the banner
     * visible.
     */
    public static void loadBannerAd() {
        if(isTestDevice()) {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.internalLoadAdmobBanner();
            }
        });
    }

    /**
     * Loads the banner if needed and makes it visible. The visibility flag flips on the UI thread,
     * so isBannerAdShown may still return false until the posted task runs.
     */
    public static void showBannerAd() {
        if(isTestDevice()) {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.internalShowAdmobBanner();
            }
        });
    }

    /**
     * Hides the banner without destroying it, so a later showBannerAd reuses the same view and ad.
     */
    public static void hideBannerAd() {
        if(isTestDevice()) {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.internalHideAdmobBanner();
            }
        });
    }

    /**
     * Reads the static flag directly from the calling thread; it reflects the last completed show
     * or hide task.
     */
    public static boolean isBannerAdShown() {
        if(isTestDevice()) {
            return false;
        }

        return mAdBannerShown;
    }

    /**
     * Returns early while a load is in progress; otherwise it clears the flags on the calling
     * thread before posting the load.
     */
    public static void loadInterstitialAd() {
        if(isTestDevice()) {
            return;
        }

        // This check runs on the calling thread, while mInterstitialLoading is set true only
        // inside the posted task, so two quick calls can both pass before either task runs.
        if(mInterstitialLoading) {
            return;
        }

        // Clears ready and failed so native code polling isInterstitialReady or
        // isInterstitialFailed sees a fresh state for this attempt.
        resetInterstitial();

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.internalLoadAdmobInterstitial();
            }
        });
    }

    /**
     * Posts the show, then resets the flags at once on the calling thread. The reset runs before
     * the posted task, so callers see not ready immediately.
     */
    public static void showInterstitialAd() {
        if(isTestDevice()) {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.internalShowAdmobInterstitial();
            }
        });

        // Runs before internalShowAdmobInterstitial, which works on mAdmobInterstitialView and not
        // on these flags, so the show itself is not affected.
        resetInterstitial();
    }

    /**
     * Clears the three status flags without touching the held ad object.
     */
    public static void resetInterstitial() {
        if(isTestDevice()) {
            return;
        }

        mInterstitialLoading = false;
        mInterstitialReady = false;
        mInterstitialFailed = false;
    }

    /**
     * Goes true only after onAdLoaded has stored an ad.
     */
    public static boolean isInterstitialReady() {
        if(isTestDevice()) {
            return false;
        }

        return mInterstitialReady;
    }

    /**
     * Returns true when isTestDevice is true, so callers treat that case like a failed load and do
     * not wait.
     */
    public static boolean isInterstitialFailed() {
        if(isTestDevice()) {
            return true;
        }

        return mInterstitialFailed;
    }

    /**
     * Returns 50 or 60 as computed in onCreate; the value is not read from the live banner view.
     */
    public static int getBannerHeight() {
        return mBannerHeight;
    }

    /**
     * Posts the load; repeated calls are filtered inside internalLoadAdmobRewardedVideo by the
     * ready and loading flags.
     */
    public static void loadRewardedVideo() {
        if(isTestDevice()) {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.internalLoadAdmobRewardedVideo();
            }
        });
    }

    /**
     * Posts the show; if no ad is held the task returns and no native callback fires.
     */
    public static void showRewardedVideo() {
        if(isTestDevice()) {
            return;
        }

        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.internalShowAdmobRewardedVideo();
            }
        });
    }

    /**
     * True between onAdLoaded and the first show outcome.
     */
    public static boolean isRewardedVideoReady() {
        if(isTestDevice()) {
            return false;
        }

        return mRewardedVideoReady;
    }

    /**
     * True from the start of a load until it succeeds or fails.
     */
    public static boolean isRewardedVideoLoading() {
        if(isTestDevice()) {
            return false;
        }

        return mRewardedVideoLoading;
    }

    /**
     * Returns true when isTestDevice is true, matching isInterstitialFailed, so native code stops
     * waiting for a video.
     */
    public static boolean isRewardedVideoFailed() {
        if(isTestDevice()) {
            return true;
        }

        return mRewardedVideoFailed;
    }

    /**
     * Builds the banner once. It is an adaptive AdView inside a full-screen RelativeLayout that is
     * added to mFrameLayout, the activity's root layout from Cocos2dxActivity, and it is pinned
     * bottom-center. The view starts GONE, so creating it does not make it visible.
     */
    protected void initBanner() {
        if (mAdmobBannerView == null) {
            mAdmobBannerView = new AdView(this);
            mAdmobBannerView.setAdSize(getAdBannerSize(this));
            mAdmobBannerView.setAdUnitId(DEF_AD_ADMOB_BANNER_ID);
            mAdmobBannerView.setBackgroundColor(Color.TRANSPARENT);
            // The load listener does nothing, so banner load success or failure is not reported to
            // native code.
            mAdmobBannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }
            });

            // Forwards each paid impression's value in micro-units of its currency, narrowed to
            // int. For example, 2500 micros means 0.0025 of the currency.
            mAdmobBannerView.setOnPaidEventListener((adValue) -> {
                callbackAdPaidBanner((int)adValue.getValueMicros(), adValue.getCurrencyCode());
            });

            // create relativelayout for admob
            RelativeLayout adFrame = new RelativeLayout(this);
            // The frame fills the parent, so bottom gravity and ALIGN_PARENT_BOTTOM place the
            // banner at the screen's bottom edge above the game view.
            adFrame.setGravity(Gravity.BOTTOM);

            // align adview in the bottom
            RelativeLayout.LayoutParams adFrameParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Added after the game surface, so the ad frame is drawn over it.
            mFrameLayout.addView(adFrame, adFrameParams);

            RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // WRAP_CONTENT lets the adaptive ad size decide the banner's pixel height.
            adFrame.addView(mAdmobBannerView, bannerParams);

            // Hidden until internalShowAdmobBanner runs, and the shown flag is kept in sync with
            // this.
            mAdmobBannerView.setVisibility(View.GONE);
            mAdBannerShown = false;
        }
    }

    /**
     * Creates the view if needed, then issues at most one load for this activity's lifetime
     * because mAdBannerLoading is never cleared after a load.
     */
    protected void internalLoadAdmobBanner() {
        // lazy init
        if (mAdmobBannerView == null) {
            initBanner();
        }

        // Prevents a second loadAd while the first request is in flight or after it completed.
        if (mAdBannerLoading) {
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdmobBannerView.loadAd(adRequest);
        // Set after loadAd, so a throwing loadAd leaves the flag false and a later call retries.
        mAdBannerLoading = true;
    }

    /**
     * Calls the load first so the view exists. The load is skipped when already requested, so
     * showing repeatedly does not reload.
     */
    protected void internalShowAdmobBanner() {
        // Ensures the view exists; after this the null check below only matters if initBanner
        // failed to assign it.
        internalLoadAdmobBanner();

        if (mAdmobBannerView == null) {
            return;
        }

        mAdmobBannerView.setVisibility(View.VISIBLE);
        mAdBannerShown = true;
    }

    /**
     * No-op before the banner view exists; the shown flag then stays false from onCreate.
     */
    protected void internalHideAdmobBanner() {
        if (mAdmobBannerView == null) {
            return;
        }

        mAdmobBannerView.setVisibility(View.GONE);
        mAdBannerShown = false;
    }

    /**
     * Loads an interstitial unless one is already held. Results arrive asynchronously: success
     * stores the ad and sets ready, failure sets failed. Both clear the loading flag.
     */
    protected void internalLoadAdmobInterstitial() {
        // Keeps the existing ad rather than replacing it; a held ad is released only by one of the
        // three show callbacks.
        if(mAdmobInterstitialView != null) return;

        mInterstitialReady = false;
        // Set here on the UI thread; loadInterstitialAd reads it to skip repeat requests.
        mInterstitialLoading = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mAppActivity, DEF_AD_ADMOB_INTERSTITIAL_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The ad is stored before the flags change, so a show posted after seeing
                        // ready finds a non-null ad.
                        mAdmobInterstitialView = interstitialAd;
                        mInterstitialReady = true;
                        mInterstitialFailed = false;
                        mInterstitialLoading = false;

                        // Attached to each newly loaded ad, so revenue is reported for every
                        // interstitial that is shown.
                        mAdmobInterstitialView.setOnPaidEventListener((adValue) -> {
                            callbackAdPaidInterstitial((int) adValue.getValueMicros(), adValue.getCurrencyCode());
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        mAdmobInterstitialView = null;
                        // The held ad is also cleared here, so the next load is not blocked by the
                        // early return above.
                        mInterstitialReady = false;
                        mInterstitialFailed = true;
                        mInterstitialLoading = false;
                    }
                });
    }

    /**
     * Registers the show callbacks and then displays the held ad. Each outcome drops the ad
     * reference so a new one can be loaded, and each notifies native code. Without a held ad the
     * method returns quietly and no native callback fires.
     */
    protected void internalShowAdmobInterstitial() {
        if (mAdmobInterstitialView == null) {
            return;
        }

        // Callback interface
        mAdmobInterstitialView.setFullScreenContentCallback(new FullScreenContentCallback() {

            /**
             * Called when the ad failed to show full screen content.
             */
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // The ad object is dropped because it cannot be shown again.
                mAdmobInterstitialView = null;
                mInterstitialReady = false;
                // A failed show, like a failed load, sets mInterstitialFailed; a shown or dismissed ad clears it.
                mInterstitialFailed = true;
                mInterstitialLoading = false;

                // native
                callbackInterstitialFailedToShow();
            }

            /**
             * Called when the ad is shown.
             */
            @Override
            public void onAdShowedFullScreenContent() {
                // Cleared as soon as the ad appears; the dismissed callback clears the same state
                // again when it closes.
                mAdmobInterstitialView = null;
                mInterstitialReady = false;
                mInterstitialFailed = false;
                mInterstitialLoading = false;

                // native
                callbackInterstitialShown();
            }

            /**
             * Called when fullscreen content is dismissed.
             */
            @Override
            public void onAdDismissedFullScreenContent() {
                // Native code is told here that the ad closed and the game can resume.
                mAdmobInterstitialView = null;
                mInterstitialReady = false;
                mInterstitialFailed = false;
                mInterstitialLoading = false;

                // native
                callbackInterstitialDismissed();
            }
        });

        // The callback is set before show so no outcome is missed.
        mAdmobInterstitialView.show(this);
    }

    /**
     * Starts a rewarded video load unless one is ready or already loading. Native code is told the
     * load began, then told it loaded or failed.
     */
    protected void internalLoadAdmobRewardedVideo() {
        // Both conditions must hold: a stale ready flag with no ad object still allows a new load.
        if(mRewardedVideoReady && mRewardedVideoAd != null) return;
        if(mRewardedVideoLoading) return;

        // load video
        mRewardedVideoReady = false;
        mRewardedVideoFailed = false;
        mRewardedVideoLoading = true;
        // Drops any previous ad so a show during the load finds null and returns.
        mRewardedVideoAd = null;

        // notify
        callbackRewardVideoLoading();

        // Asynchronous; exactly one of the two callbacks below resolves the loading flag.
        RewardedAd.load(
            this,
             DEF_AD_ADMOB_REWARDED_VIDEO_UNIT_ID,
             new AdRequest.Builder().build(),
            new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Failure clears loading, so the next loadRewardedVideo call retries.
                    mRewardedVideoAd = null;
                    mRewardedVideoReady = false;
                    mRewardedVideoFailed = true;
                    mRewardedVideoLoading = false;

                    // notify
                    callbackRewardVideoFailedToLoad();
                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    // The ad is stored before callbackRewardVideoLoaded so native code can show it
                    // as soon as it hears the video is ready.
                    mRewardedVideoAd = rewardedAd;
                    mRewardedVideoReady = true;
                    mRewardedVideoFailed = false;
                    mRewardedVideoLoading = false;

                    // notify
                    callbackRewardVideoLoaded();

                    // Registered after the native notify, but before any show can run on this same
                    // UI thread, so no paid event is missed.
                    mRewardedVideoAd.setOnPaidEventListener((adValue) -> {
                        callbackAdPaidRewarded((int)adValue.getValueMicros(), adValue.getCurrencyCode());
                    });
                }
            });
    }

    /**
     * Shows the held rewarded video. Show, failure and dismissal each clear the ad and notify
     * native code; the reward listener separately calls callbackRewardVideoGranted when the user
     * earns the reward. Granting comes only from the reward listener and not from dismissal, so a
     * video closed early never grants.
     */
    protected void internalShowAdmobRewardedVideo() {
        if (mRewardedVideoAd == null) {
            return;
        }

        // Callback interface
        mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            /**
             * Called when ad is shown.
             */
            @Override
            public void onAdShowedFullScreenContent() {
                mRewardedVideoReady = false;
                mRewardedVideoLoading = false;
                mRewardedVideoFailed = false;
                // The reference is cleared at show time; the ad object stays alive through the SDK
                // while on screen.
                mRewardedVideoAd = null;

                // native
                callbackRewardVideoShown();
            }

            /**
             * Called when ad fails to show.
             */
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                mRewardedVideoAd = null;
                mRewardedVideoReady = false;
                mRewardedVideoLoading = false;
                // Failed is set so isRewardedVideoFailed lets native code stop waiting for this
                // video.
                mRewardedVideoFailed = true;

                // native
                callbackRewardVideoFailedToShow();
            }

            /**
             * Called when ad is dismissed.
             */
            @Override
            public void onAdDismissedFullScreenContent() {
                mRewardedVideoAd = null;
                mRewardedVideoReady = false;
                mRewardedVideoFailed = false;
                mRewardedVideoLoading = false;

                // native
                callbackRewardVideoDismissed();
            }
        });

        // The reward listener is separate from the content callback; its call clears the same
        // state again before granting.
        mRewardedVideoAd.show(this, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Clearing here repeats the show callback's work, so grant and dismiss can arrive
                // in either order.
                mRewardedVideoAd = null;
                mRewardedVideoReady = false;
                mRewardedVideoFailed = false;
                mRewardedVideoLoading = false;

                // notify
                callbackRewardVideoGranted();
            }
        });
    }

    /**
     * Resumes the banner and gives focus back to the game surface, which may have lost it to a
     * full-screen ad or the share chooser.
     */
    protected void onResume() {
        super.onResume();

        if (mAdmobBannerView != null) {
            mAdmobBannerView.resume();
        }

        // Both focus calls are needed: requestFocusFromTouch also works when the device is in
        // touch mode.
        if (getGLSurfaceView() != null) {
            getGLSurfaceView().requestFocus();
            getGLSurfaceView().requestFocusFromTouch();
        }
    }

    /**
     * The banner is paused before super.onPause so it stops refreshing before the activity pauses.
     */
    protected void onPause() {
        if (mAdmobBannerView != null) {
            mAdmobBannerView.pause();
        }

        super.onPause();
    }

    /**
     * Destroys the banner before the superclass tears down, and nulls it so lifecycle methods skip
     * it afterward.
     */
    protected void onDestroy() {
        if (mAdmobBannerView != null) {
            mAdmobBannerView.destroy();
            // Nulled so a later internalShowAdmobBanner on this instance rebuilds the view instead
            // of touching a destroyed one.
            mAdmobBannerView = null;
        }

        super.onDestroy();
    }

    /**
     * Picks one of four one-second entrance animations at random: fade in, slide up from one
     * banner height below, or slide in from the left or right by one banner width. All keep their
     * final state with setFillAfter.
     */
    protected Animation getAdAnimation() {
        Animation adAnimation = null;

        // nextInt(4) yields 0 to 3, matching the four cases, so adAnimation is never left null.
        int index = mRandom.nextInt(4);
        switch (index) {
            case 0:
                adAnimation = new AlphaAnimation(0, 1);
                adAnimation.setDuration(1000);
                adAnimation.setFillAfter(true);
                adAnimation.setInterpolator(new AccelerateInterpolator());
                break;
            case 1:
                // Starts one banner height below its final position, so a 50 px tall banner
                // travels from y=50 to y=0.
                adAnimation = new TranslateAnimation(0, 0, mAdmobBannerView.getHeight(), 0);
                adAnimation.setDuration(1000);
                adAnimation.setFillAfter(true);
                adAnimation.setInterpolator(new AccelerateInterpolator());
                break;
            case 2:
                adAnimation = new TranslateAnimation(-mAdmobBannerView.getWidth(), 0, 0, 0);
                adAnimation.setDuration(1000);
                adAnimation.setFillAfter(true);
                adAnimation.setInterpolator(new AccelerateInterpolator());
                break;
            case 3:
                adAnimation = new TranslateAnimation(mAdmobBannerView.getWidth(), 0, 0, 0);
                adAnimation.setDuration(1000);
                adAnimation.setFillAfter(true);
                adAnimation.setInterpolator(new AccelerateInterpolator());
                break;
        }

        return adAnimation;
    }

    /**
     * Each log method below posts to the UI thread and skips logging if analytics was not created;
     * the event names are fixed strings.
     */
    public static void logAdVideoReward() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("z_ad_video_reward", null);
                }
            }
        });
    }

    public static void logAdBannerClicked() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("z_ad_banner_clicked", null);
                }
            }
        });
    }

    public static void logAdInterstitialClicked() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("z_ad_inter_clicked", null);
                }
            }
        });
    }

    /**
     * Logs only level ids up to 50. Ids below 10 get a leading zero, so 7 logs "z_level_start_07"
     * and 23 logs "z_level_start_23", keeping names a constant width. Ids above 50 log nothing.
     */
    public static void logLevelStart(final int levelId) {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The 50 cap bounds the number of distinct event names.
                if (levelId <= 50) {
                    String eventName = "z_level_start_";
                    // Zero-padding applies to any id under 10, including zero.
                    if (levelId < 10) {
                        eventName += ("0" + levelId);
                    } else {
                        eventName += levelId;
                    }

                    if (mFirebaseAnalytics != null) {
                        mFirebaseAnalytics.logEvent(eventName, null);
                    }
                }
            }
        });
    }

    /**
     * Same naming and cap as logLevelStart, with a "z_result" parameter. A result of 1 is "pass"
     * and any other value, including 0 or 2, is "fail".
     */
    public static void logLevelEnd(final int levelId, final int result) {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (levelId <= 50) {
                    String eventName = "z_level_end_";
                    if (levelId < 10) {
                        eventName += ("0" + levelId);
                    } else {
                        eventName += levelId;
                    }

                    Bundle params = new Bundle();
                    // Only the exact value 1 counts as a pass.
                    if (result == 1) {
                        params.putString("z_result", "pass");
                    } else {
                        params.putString("z_result", "fail");
                    }

                    if (mFirebaseAnalytics != null) {
                        mFirebaseAnalytics.logEvent(eventName, params);
                    }
                }
            }
        });
    }

    /**
     * Appends the step number without padding, so step 3 logs "z_rate_step_3".
     */
    public static void logRate(final int step) {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String eventName = "z_rate_step_";
                eventName += step;

                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent(eventName, null);
                }
            }
        });
    }

    public static void logShare() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("z_share", null);
                }
            }
        });
    }

    public static void logPurchasedNoAds() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("z_purchased_no_ads", null);
                }
            }
        });
    }

    public static void logPurchasedPowerups() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("z_purchased_powerups", null);
                }
            }
        });
    }

    public static void logPlaySelected() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("z_play_selected", null);
                }
            }
        });
    }

    public static void logStoreMain() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("z_store_main", null);
                }
            }
        });
    }

    public static void logStorePlay() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("z_store_play", null);
                }
            }
        });
    }

    public static void logStorePowerupHammer() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("z_store_powerup_hammer", null);
                }
            }
        });
    }

    public static void logStorePowerupSaw() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("z_store_powerup_saw", null);
                }
            }
        });
    }

    public static void logStorePowerupBomb() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("z_store_powerup_bomb", null);
                }
            }
        });
    }

    public static void logFirstOpen() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent("z_first_open", null);
                }
            }
        });
    }

    /**
     * Maps screen width in dp to a fixed banner size: 468 dp or wider gets FULL_BANNER, narrower
     * gets BANNER. For example, 1080 px at density 2.625 is about 411 dp and gets BANNER.
     */
    protected AdSize getBannerSize(Activity activity) {
        // Determine the screen width in dp to pick the banner size.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        // Dividing pixels by density converts to dp; the width follows the current orientation.
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        if (widthDp >= 728) {
            return AdSize.FULL_BANNER;
        } else if (widthDp >= 468) {
            return AdSize.FULL_BANNER;
        }

        return AdSize.BANNER;
    }

    /**
     * Builds the anchored adaptive banner size from the display width in dp. For example, 1080 px
     * at density 3.0 gives adWidth 360, and the SDK picks a matching height for the current
     * orientation. initBanner uses this size.
     */
    protected AdSize getAdBannerSize(Activity activity) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // for adaptive smart banner
        int adWidth = (int) (widthPixels / density);
        // The int cast truncates, so 411.4 dp becomes 411.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Uses the same thresholds as getBannerSize and returns 60 for 468 dp or wider and 50
     * otherwise. A 411 dp phone gets 50 and an 800 dp tablet gets 60. The value is an estimate and
     * is not read from the adaptive banner.
     */
    protected int getBannerHeightRaw(Activity activity) {
        // Determine the screen width in dp to pick the banner height.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        float widthDp = displayMetrics.widthPixels / displayMetrics.density;

        // Both branches return 60, so any width of 468 dp or more gives the same height.
        if (widthDp >= 728) {
            return 60;
        } else if (widthDp >= 468) {
            return 60;
        }

        return 50;
    }

    /**
     * Each inapps method posts the matching private call to the UI thread; results come back
     * through the PurchaseEventListener methods below.
     */
    public static void inappsInit(String configFile) {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.inappsInternalInit(configFile);
            }
        });
    }

    public static void inappsTerm() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.inappsInternalTerm();
            }
        });
    }

    /**
     * Runs on the calling thread, unlike the other inapps entry points, and returns false if the
     * purchase manager is absent.
     */
    public static boolean inappsIsInitialized() {
        return mAppActivity.inappsInternalIsInitialized();
    }

    public static void inappsRefresh() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.inappsInternalRefresh();
            }
        });
    }

    public static void inappsPurchase(String productId) {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.inappsInternalPurchase(productId);
            }
        });
    }

    public static void inappsConsume(String productId) {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.inappsInternalConsume(productId);
            }
        });
    }

    /**
     * Posts an acknowledge for the product; the outcome returns through onAcknowledgeSuccess or
     * onAcknowledgeFailure.
     */
    public static void inaapsAcknowledge(String productId) {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.inappsInternalAcknowledge(productId);
            }
        });
    }

    public static void inappsGetPurchaseHistory() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.inappsInternalGetPurchaseHistory();
            }
        });
    }

    public static void inappsRestore() {
        mAppActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAppActivity.inappsInternalRestore();
            }
        });
    }

    /**
     * Each listener method turns its data into a string for the matching native callback; JSON
     * arrays and objects are passed as their JSON text.
     */
    @Override
    public void onInitialized(boolean success) {
        callbackInAppsOnInitialized(success);
    }

    @Override
    public void onRefreshSuccess(JSONArray productList) {
        // The product list is serialized with toString, so native code receives a JSON array
        // string.
        callbackInAppsOnRefreshSuccess(productList.toString());
    }

    @Override
    public void onRefreshFailure(String debugMessage) {
        callbackInAppsOnRefreshFailure(debugMessage);
    }

    @Override
    public void onPurchaseHistoryRequestSuccess(JSONArray productList) {
        callbackInAppsOnPurchaseHistoryRequestSuccess(productList.toString());
    }

    @Override
    public void onPurchaseSuccess(Product product) {
        // If the product cannot be converted to JSON, the exception is swallowed and native code
        // gets no callback for this purchase. The same holds for the other product callbacks
        // below.
        try {
            JSONObject productJson = product.toJson();
            callbackInAppsOnPurchaseSuccess(productJson.toString());
        }
        catch(JSONException e) {
        }
    }

    @Override
    public void onPurchaseFailure(Product product, int responseCode, String debugMessage) {
        try {
            JSONObject productJson = product.toJson();
            callbackInAppsOnPurchaseFailure(productJson.toString(), responseCode, debugMessage);
        }
        catch(JSONException e) {
        }
    }

    @Override
    public void onPurchaseCanceled(Product product) {
        try {
            JSONObject productJson = product.toJson();
            callbackInAppsOnPurchaseCanceled(productJson.toString());
        }
        catch(JSONException e) {
        }
    }

    @Override
    public void onConsumeSuccess(Product product) {
        try {
            JSONObject productJson = product.toJson();
            callbackInAppsOnConsumeSuccess(productJson.toString());
        }
        catch(JSONException e) {
        }
    }

    @Override
    public void onConsumeFailure(Product product, int responseCode, String debugMessage) {
        try {
            JSONObject productJson = product.toJson();
            callbackInAppsOnConsumeFailure(productJson.toString(), responseCode, debugMessage);
        }
        catch(JSONException e) {
        }
    }

    @Override
    public void onAcknowledgeSuccess(Product product) {
        try {
            JSONObject productJson = product.toJson();
            callbackInAppsOnAcknowledgeSuccess(productJson.toString());
        }
        catch(JSONException e) {
        }
    }

    @Override
    public void onAcknowledgeFailure(Product product, int responseCode, String debugMessage) {
        try {
            JSONObject productJson = product.toJson();
            callbackInAppsOnAcknowledgeFailure(productJson.toString(), responseCode, debugMessage);
        }
        catch(JSONException e) {
        }
    }

    @Override
    public void onRestoreSuccess(JSONArray restorePurchasesList) {
        callbackInAppsOnRestoreSuccess(restorePurchasesList.toString());
    }

    @Override
    public void onRestoreFailure(int responseCode, String debugMessage) {
        callbackInAppsOnRestoreFailure(responseCode, debugMessage);
    }

    /**
     * Each private inapps helper checks the manager for null and then delegates one call; they run
     * on the UI thread because the static entry points post them there.
     */
    private void inappsInternalInit(String configFile) {
        if(mPurchaseManager == null) {
            return;
        }

        mPurchaseManager.init(configFile);
    }

    private void inappsInternalTerm() {
        if(mPurchaseManager == null) {
            return;
        }

        mPurchaseManager.term();
    }

    /**
     * Reports false while the manager is absent; otherwise the manager's own state decides.
     */
    private boolean inappsInternalIsInitialized() {
        if(mPurchaseManager == null) {
            return false;
        }

        return mPurchaseManager.isInitialized();
    }

    private void inappsInternalRefresh() {
        if(mPurchaseManager == null) {
            return;
        }

        mPurchaseManager.refreshPurchases();
    }

    private void inappsInternalPurchase(String productId) {
        if(mPurchaseManager == null) {
            return;
        }

        mPurchaseManager.purchase(productId);
    }

    private void inappsInternalConsume(String productId) {
        if(mPurchaseManager == null) {
            return;
        }

        mPurchaseManager.consume(productId);
    }

    private void inappsInternalAcknowledge(String productId) {
        if(mPurchaseManager == null) {
            return;
        }

        mPurchaseManager.acknowledge(productId);
    }

    private void inappsInternalGetPurchaseHistory() {
        if(mPurchaseManager == null) {
            return;
        }

        mPurchaseManager.getPurchaseHistory();
    }

    private void inappsInternalRestore() {
        if(mPurchaseManager == null) {
            return;
        }

        mPurchaseManager.restorePurchases();
    }

    private String getMarketUrl() {
        return DEF_MARKET_LINK_GOOGLEPLAY;
    }

    /**
     * When this returns true, every ad entry point returns early and the is... getters report not
     * ready, with failed reported as true.
     */
    private static boolean isTestDevice() {
        return false;
    }

    /**
     * Native methods implemented outside Java and bound at run time. The Java side calls them from
     * SDK and listener callbacks, so native handlers run on whatever thread delivered the event,
     * often the UI thread.
     */
    public static native void callbackInitializationFailed();
    public static native void callbackInitialized();

    public static native void callbackInitializedCMP();
    public static native void callbackInitializedFailedCMP();

    public static native void callbackInterstitialFailedToShow();
    public static native void callbackInterstitialShown();
    public static native void callbackInterstitialDismissed();

    public static native void callbackRewardVideoLoading();
    public static native void callbackRewardVideoFailedToLoad();
    public static native void callbackRewardVideoLoaded();
    public static native void callbackRewardVideoFailedToShow();
    public static native void callbackRewardVideoShown();
    public static native void callbackRewardVideoDismissed();
    public static native void callbackRewardVideoGranted();

    /**
     * Paid-event values in micro-units of the given currency code, already narrowed to int by the
     * callers.
     */
    public static native void callbackAdPaidBanner(int valueMicros, String currencyCode);
    public static native void callbackAdPaidInterstitial(int valueMicros, String currencyCode);
    public static native void callbackAdPaidRewarded(int valueMicros, String currencyCode);

    /**
     * JSON string parameters carry the output of Product.toJson or JSONArray.toString; response
     * codes and messages pass through from PurchaseManager unchanged.
     */
    public static native void callbackInAppsOnInitialized(boolean success);
    public static native void callbackInAppsOnRefreshSuccess(String productsJson);
    public static native void callbackInAppsOnRefreshFailure(String debugMessage);
    public static native void callbackInAppsOnPurchaseHistoryRequestSuccess(String historyJson);
    public static native void callbackInAppsOnPurchaseSuccess(String productJson);
    public static native void callbackInAppsOnPurchaseFailure(String productJson, int responseCode, String debugMessage);
    public static native void callbackInAppsOnPurchaseCanceled(String productJson);
    public static native void callbackInAppsOnConsumeSuccess(String productJson);
    public static native void callbackInAppsOnConsumeFailure(String productJson, int responseCode, String debugMessage);
    public static native void callbackInAppsOnAcknowledgeSuccess(String productJson);
    public static native void callbackInAppsOnAcknowledgeFailure(String productJson, int responseCode, String debugMessage);
    public static native void callbackInAppsOnRestoreSuccess(String productsJson);
    public static native void callbackInAppsOnRestoreFailure(int responseCode, String debugMessage);
}
