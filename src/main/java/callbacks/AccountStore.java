package callbacks;

import android.content.Context;
import android.provider.Settings;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

/**
 * The identities the cloud backup sends: the linked account name is the user id.
 */
public class AccountStore {

    public static String getUserId(Context context) {
        return AppPreferences.getInstance(context).getCloudAccount();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
