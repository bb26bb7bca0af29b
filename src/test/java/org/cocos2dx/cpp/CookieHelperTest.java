/*
 * Tests the country check: AppActivity's answer is taken at start from the SIM, and CookieHelper
 * falls back from the SIM to the network country and then to the default locale.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CookieHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

    @Test
    public void gameHearsTheSimCountryTakenAtStart() {
        // Set before the activity starts, because AppActivity reads the country during setup.
        telephony.setSimCountryIso("de");
        Robolectric.buildActivity(AppActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        assertTrue(AppActivity.isUserFromEU());
    }

    @Test
    public void countryFallsBackFromSimToNetworkToLocale() {
        Locale locale = Locale.getDefault();
        try {
            telephony.setSimCountryIso("");
            // Upper case "NO" still matches, because the code lowercases the country before the
            // lookup.
            telephony.setNetworkCountryIso("NO");
            assertTrue(CookieHelper.isUserFromEU(context));
            telephony.setNetworkCountryIso("");
            Locale.setDefault(new Locale("en", "CH"));
            assertTrue(CookieHelper.isUserFromEU(context));
            // A non-empty SIM country wins, so "us" beats a network country of "de".
            telephony.setSimCountryIso("us");
            telephony.setNetworkCountryIso("de");
            assertFalse(CookieHelper.isUserFromEU(context));
        } finally {
            // The default locale is JVM-wide, so it is restored for later tests.
            Locale.setDefault(locale);
        }
    }
}
