package util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The user's language and country.
 */
public class LocaleUtil {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The SIM's country code, else the one of the default locale. */
    public static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        return TextUtils.isEmpty(country) ? Locale.getDefault().getCountry() : country;
    }
}
