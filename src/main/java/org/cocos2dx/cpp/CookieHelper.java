package org.cocos2dx.cpp;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Tells whether the user is in a country where the EU consent rules apply: the EU's 27 members,
 * Iceland, Liechtenstein, Norway, the United Kingdom and Switzerland.
 */
public class CookieHelper {

    private static final Set<String> CONSENT_COUNTRIES = new HashSet<>(Arrays.asList(
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie",
            "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se",
            "is", "li", "no", "gb", "ch"));

    private CookieHelper() {
    }

    /**
     * The country comes from the SIM, else from the network, else from the default locale.
     */
    public static boolean isUserFromEU(Context context) {
        String country = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephonyManager.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return CONSENT_COUNTRIES.contains(country.toLowerCase(Locale.ROOT));
    }
}
