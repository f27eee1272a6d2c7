package util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.drarenor.transitworld.israel.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * Helpers for the network map screens and the device-bound preference keys.
 */
public class NetworkMapUtils {

    /**
     * The country of the mobile network, else of the SIM, else of the device locale, upper case.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = telephony != null ? telephony.getNetworkCountryIso() : null;
        // The network country can be empty, for example with no service, so the SIM is tried next.
        if ((code == null || code.isEmpty()) && telephony != null) code = telephony.getSimCountryIso();
        // The locale's country can be empty too, so the result may be an empty string.
        if (code == null || code.isEmpty()) code = Locale.getDefault().getCountry();
        // Locale.ROOT keeps upper-casing the same whatever the device language.
        return code.toUpperCase(Locale.ROOT);
    }

    /**
     * The map catalog is offered in the countries that R.array.catalog_countries names.
     */
    public static boolean isCatalogEnabled(Context context, String countryCode) {
        // This is an exact, case-sensitive match, so the array entries must be upper case like the
        // codes from getCountryCode.
        return Arrays.asList(context.getResources().getStringArray(R.array.catalog_countries)).contains(countryCode);
    }

    /**
     * The preference key of the premium flag, bound to this device.
     */
    public static String getBillingKey(Context context) {
        // The key contains ANDROID_ID, so a different id reads as a different key and the flag is
        // not found.
        return "premium_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
