/*
 * Decides whether the device should get the privacy consent screen, and opens a fixed privacy
 * policy page in a browser. isEuUser runs three checks in order: the SIM country code, the network
 * country code and the default time zone id. It returns true at the first match. A failure while
 * reading telephony data pushes the answer towards true. initialize calls isEuUser to decide
 * whether to start PrivacyActivity.
 */
package app.lock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalleria.photo.vault.fotox.pro.cloud.PrivacyActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import callbacks.ErrorReporter;

public abstract class CookiePolicy {
    public static boolean isEuUser(Context ctx) {
        List<String> isoString = new ArrayList<String>();
        isoString.add("AT");
        isoString.add("BE");
        isoString.add("BG");
        isoString.add("HR");
        isoString.add("CY");
        isoString.add("CZ");
        isoString.add("DK");
        isoString.add("EE");
        isoString.add("FI");
        isoString.add("FR");
        isoString.add("GF");
        isoString.add("PF");
        isoString.add("TF");
        isoString.add("DE");
        isoString.add("GR");
        isoString.add("HU");
        isoString.add("IE");
        isoString.add("IT");
        isoString.add("LV");
        isoString.add("LT");
        isoString.add("LU");
        isoString.add("MT");
        isoString.add("NL");
        isoString.add("PL");
        isoString.add("PT");
        isoString.add("RO");
        isoString.add("SK");
        isoString.add("SI");
        isoString.add("ES");
        isoString.add("SE");
        isoString.add("GB");
        isoString.add("EL");
        isoString.add("UK");
        isoString.add("RS");

        // err records whether either telephony step threw. A null or non-two-letter country code
        // only skips that step and does not set it.
        boolean err = false;
        try {
            // If getSystemService returns no TelephonyManager, the call below throws a
            // NullPointerException, which the catch records as an error.
            TelephonyManager telephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountryIso = telephonyMgr.getSimCountryIso();

            // Only two-letter codes are compared. Anything else moves on to the network check.
            if ((simCountryIso != null) && (simCountryIso.length() == 2)){
                simCountryIso = simCountryIso.toUpperCase();

                // This is a linear search of the list. For example, a SIM code of "fr" becomes
                // "FR", matches an entry and returns true at once.
                for(int iCtr = 0; iCtr < isoString.size(); iCtr++){
                    String iso = isoString.get(iCtr);
                    if(iso.equalsIgnoreCase(simCountryIso)) {
                        Log.v("CookiePolicy", "is EU User (sim)");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            err = true;
        }

        try {
            TelephonyManager telephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

            // On CDMA phones the network code is skipped, so the time zone decides unless the SIM
            // already matched.
            if (telephonyMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                // The network country is not checked on CDMA phones
            } else {
                String netCountryIso = telephonyMgr.getNetworkCountryIso();
                if ((netCountryIso != null) && (netCountryIso.length() == 2)){
                    netCountryIso = netCountryIso.toUpperCase();

                    for (int iCtr = 0; iCtr < isoString.size(); iCtr++) {
                        String iso = isoString.get(iCtr);
                        if (iso.equalsIgnoreCase(netCountryIso)) {
                            Log.v("CookiePolicy", "is EU User (net)");
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            err = true;
        }

        try {
            TimeZone tz = TimeZone.getDefault();
            String id = tz.getID();

            id = id.toLowerCase();
            // Ids shorter than 10 characters, such as "UTC", neither match nor return false, so
            // they fall through to the final true. For example, "Europe/Berlin" lowercases to 13
            // characters containing "euro" and returns true. "America/Chicago" has 15 characters
            // without "euro" and returns false only when err is still false.
            if (id.length() >= 10) {
                boolean found = id.contains("euro");
                if (found == true) {
                    Log.v("CookiePolicy", "is EU User (time)");
                    return true;
                } else if (err == false) {
                    // Sim and network were read without errors and the timezone is not European
                    return false;
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        // Reached on a short time zone id, on a time zone exception, or on a non-European zone
        // after a telephony error. Each of these is treated as a yes.
        Log.v("CookiePolicy", "is EU User (err)");
        return true;
    }

    /**
     * On the first run, EU users see the privacy consent screen.
     */
    public static void initialize(Activity act) {
        // The decision is recomputed by isEuUser on every call.
        if (isEuUser(act)) {
            act.startActivity(new Intent(act, PrivacyActivity.class));
        }
    }

    public static boolean openPrivacyPolicy(Activity act) {

        // Stays true unless startActivity throws, for example ActivityNotFoundException when no
        // app handles the VIEW intent. That failure is logged, not reported.
        boolean result = true;
        try {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.policyhost.example/privacypolicy.html"));
            act.startActivity(i);
        } catch (Exception x) {

            result = false;
            Log.e("CookiePolicy", "Browser open failed", x);
        }
        return result;
    }
}
