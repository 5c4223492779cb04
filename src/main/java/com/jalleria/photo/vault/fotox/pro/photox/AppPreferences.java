package com.jalleria.photo.vault.fotox.pro.photox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.resources.R;

/**
 * The app's settings, kept in the SharedPreferences file "APP_PREF" (the device-admin receiver
 * wipes that file). One instance serves every access form. Where callers use two names for one
 * setting, both names read and write the same key.
 */
public class AppPreferences {

    /** Separates the tasks of the stored cloud queue; '*' can't occur in a path. */
    public static final String ASTERISK_MARKER = "**";
    /** ASTERISK_MARKER as a regular expression, for String.split. */
    public static final String ESCAPED_ASTERISK_MARKER = "\\*\\*";
    /** Ends each field of a stored cloud task; '<' and '>' can't occur in a path. */
    public static final String LT_GT_MARKER = "<>";
    /** LT_GT_MARKER as a regular expression, for String.split. */
    public static final String ESCAPED_LT_GT_MARKER = "\\<\\>";

    private static final int MAX_RETRIES = 3;

    private static final int[] THEME_BUTTONS = {R.drawable.button_theme1, R.drawable.button_theme2,
            R.drawable.button_theme3, R.drawable.button_theme4, R.drawable.button_theme5,
            R.drawable.button_theme6, R.drawable.button_theme7, R.drawable.button_theme8,
            R.drawable.button_theme9, R.drawable.button_theme10};

    private static AppPreferences instance;

    private final Context context;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("APP_PREF", Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance() {
        return getInstance(VaultApp.getAppContext());
    }

    /** The instance for the process's application context. */
    public static synchronized AppPreferences getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new AppPreferences(appContext);
        }
        return instance;
    }

    public static AppPreferences getInstanceWithContext(Context context) {
        return getInstance(context);
    }

    public static AppPreferences of(Context context) {
        return getInstance(context);
    }

    /** The theme colours are read from the settings themselves. */
    public static AppPreferences getTheme() {
        return getInstance();
    }

    /** How the break-in list shows its photos: kept in memory once decoded. */
    public static DisplayImageOptions getImageOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).build();
    }

    private int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    // Premium and first start

    public boolean isPremium() {
        return getBoolean("premium", false);
    }

    /** Written by the billing manager when the purchase state is known. */
    public void setPremium(boolean premium) {
        putBoolean("premium", premium);
    }

    public boolean isFirstStart() {
        return getBoolean("first_start", true);
    }

    public void setFirstStart(boolean firstStart) {
        putBoolean("first_start", firstStart);
    }

    public boolean isFirstRun() {
        return isFirstStart();
    }

    public void setFirstRun(boolean firstRun) {
        setFirstStart(firstRun);
    }

    public boolean isFirstStartAfterRedesign() {
        return getBoolean("first_start_after_redesign", true);
    }

    public void setFirstStartAfterRedesignDone() {
        putBoolean("first_start_after_redesign", false);
    }

    public boolean isInitialized() {
        return getBoolean("initialized", false);
    }

    public void setInitialized(boolean initialized) {
        putBoolean("initialized", initialized);
    }

    // Lock

    /** 1 pattern, 2 PIN, 3 the disguised password screen. */
    public int getLockType() {
        return getInt("lock_type", 2);
    }

    public void setLockType(int lockType) {
        putInt("lock_type", lockType);
    }

    public String getPinCode() {
        return getString("pin_code", null);
    }

    public void setPinCode(String pin) {
        putString("pin_code", pin);
    }

    public String getUnlockPattern() {
        return getString("unlock_pattern", null);
    }

    public void setUnlockPattern(String pattern) {
        putString("unlock_pattern", pattern);
    }

    public boolean isVisiblePattern() {
        return getBoolean("visible_pattern", true);
    }

    public boolean isLockWithFingerprint() {
        return getBoolean("lock_with_fingerprint", false);
    }

    public void setLockWithFingerprint(boolean enabled) {
        putBoolean("lock_with_fingerprint", enabled);
    }

    public String getSecurityEmail() {
        return getString("security_email", "");
    }

    public void setSecurityEmail(String email) {
        putString("security_email", email);
    }

    public String getSecurityQuestion() {
        return getString("security_question", "");
    }

    public void setSecurityQuestion(String question) {
        putString("security_question", question);
    }

    public String getSecurityAnswer() {
        return getString("security_answer", "");
    }

    public void setSecurityAnswer(String answer) {
        putString("security_answer", answer);
    }

    /** A value stored under its own key, such as a break-in photo's details. */
    public String getStringPref(String key) {
        return getString(key, "");
    }

    public void setStringPref(String key, String value) {
        putString(key, value);
    }

    // Theme: the id, and the palette that MainActivity.applyThemePalette stores for it

    public int getCurrentTheme() {
        return getInt("current_theme", 1);
    }

    public void setCurrentTheme(int theme) {
        putInt("current_theme", theme);
    }

    public void setThemeId(int theme) {
        setCurrentTheme(theme);
    }

    public int getThemeIndex() {
        return getCurrentTheme();
    }

    /** The button background of the current theme, theme 1's for an unknown id. */
    public int getThemeStyleRes() {
        int theme = getCurrentTheme();
        return THEME_BUTTONS[theme >= 1 && theme <= 10 ? theme - 1 : 0];
    }

    /** The stored palette colour, or theme 1's colour before any palette is stored. */
    private int getColor(String key, int defaultColorRes) {
        return prefs.getInt(key, ContextCompat.getColor(context, defaultColorRes));
    }

    public void setBackgroundColor(int color) {
        putInt("color_background", color);
    }

    public void setBackgroundDarkColor(int color) {
        putInt("color_background_dark", color);
    }

    public void setBackgroundLightColor(int color) {
        putInt("color_background_light", color);
    }

    public void setBorderColor(int color) {
        putInt("color_border", color);
    }

    public void setTitleColor(int color) {
        putInt("color_title", color);
    }

    public void setAccentColor(int color) {
        putInt("color_accent", color);
    }

    public void setDividerColor(int color) {
        putInt("color_divider", color);
    }

    public void setIconColor(int color) {
        putInt("color_icon", color);
    }

    public void setActionBarColor(int color) {
        putInt("color_action_bar", color);
    }

    public void setActionBarTextColor(int color) {
        putInt("color_action_bar_text", color);
    }

    public void setStatusBarColor(int color) {
        putInt("color_status_bar", color);
    }

    public void setTabColor(int color) {
        putInt("color_tab", color);
    }

    public void setTextColor(int color) {
        putInt("color_text", color);
    }

    public void setTextSecondaryColor(int color) {
        putInt("color_text_secondary", color);
    }

    public void setButtonColor(int color) {
        putInt("color_button", color);
    }

    public void setButtonPressedColor(int color) {
        putInt("color_button_pressed", color);
    }

    public void setButtonTextColor(int color) {
        putInt("color_button_text", color);
    }

    public int getBackgroundColor() {
        return getColor("color_background", R.color.theme1_background);
    }

    public int getAccentColor() {
        return getColor("color_accent", R.color.theme1_accent);
    }

    public int getTextColor() {
        return getColor("color_text", R.color.theme1_text);
    }

    /** The bar colour: the drawer, the tab bar and the status bar take it. */
    public int getPrimaryColor() {
        return getColor("color_action_bar", R.color.theme1_action_bar);
    }

    public int getSecondaryColor() {
        return getColor("color_status_bar", R.color.theme1_status_bar);
    }

    /** The colour of icons on the toolbars and status panels. */
    public int getToolbarColor() {
        return getColor("color_icon", R.color.theme1_icon);
    }

    public int getDarkColor() {
        return getColor("color_background_dark", R.color.theme1_background_dark);
    }

    public int getUnlockModeCardBgColor() {
        return getColor("color_background_light", R.color.theme1_background_light);
    }

    public int getBackupSyncingColor() {
        return getAccentColor();
    }

    public int getBackupProgressWheelBarColor() {
        return getAccentColor();
    }

    public int getBackupProgressWheelRimColor() {
        return getColor("color_divider", R.color.theme1_divider);
    }

    // Translucent forms of the colours above: the plain ones at half, the numbered ones at 70, 50
    // and 30 per cent.
    public int getToolbarTransparentColor() {
        return ColorUtils.setAlphaComponent(getToolbarColor(), 0x80);
    }

    public int getBackupSyncingTransparentColor() {
        return ColorUtils.setAlphaComponent(getBackupSyncingColor(), 0x80);
    }

    public int getDarkTransparentColor1() {
        return ColorUtils.setAlphaComponent(getDarkColor(), 0xB3);
    }

    public int getDarkTransparentColor2() {
        return ColorUtils.setAlphaComponent(getDarkColor(), 0x80);
    }

    public int getMaxR() {
        return getDarkTransparentColor2();
    }

    public int getBackgroundTransparentColor3() {
        return ColorUtils.setAlphaComponent(getBackgroundColor(), 0x4D);
    }

    // Vault storage and views

    /** The storage root used from Android 10; the vault is its "/.FotoX/" folder. */
    public String getDefaultStorageLocationNew() {
        return getString("storage_location_new", context.getExternalFilesDir(null).getPath());
    }

    public void setDefaultStorageLocationNew(String path) {
        putString("storage_location_new", path);
    }

    /** The storage root used below Android 10. */
    public String getDefaultStorageLocation() {
        return getString("storage_location", Environment.getExternalStorageDirectory().getPath());
    }

    public void setDefaultStorageLocation(String path) {
        putString("storage_location", path);
    }

    public String getVaultPath() {
        return getDefaultStorageLocationNew();
    }

    public String getLegacyVaultPath() {
        return getDefaultStorageLocation();
    }

    public String getCameraImagePath() {
        return getString("camera_image_path", null);
    }

    public void setShootImageCurrentPhotoPath(String path) {
        putString("camera_image_path", path);
    }

    /** 0 folder grid, 1 list, 2 grid with content. */
    public int getViewType() {
        return getInt("view_type", 0);
    }

    public void setViewType(int viewType) {
        putInt("view_type", viewType);
    }

    // Cloud backup

    public String getCloudAccount() {
        return getString("cloud_account", null);
    }

    public void setCloudAccount(String account) {
        putString("cloud_account", account);
    }

    public String getAccountName() {
        return getCloudAccount();
    }

    public void setAccountName(String account) {
        setCloudAccount(account);
    }

    public boolean isVaultBackupActive() {
        return getBoolean("backup_active", false);
    }

    public void setVaultBackupActive(boolean active) {
        putBoolean("backup_active", active);
    }

    public boolean isBackupEnabled() {
        return isVaultBackupActive();
    }

    public boolean isCloudSyncEnabled() {
        return isVaultBackupActive();
    }

    public boolean isVaultBackupWifi() {
        return getBoolean("backup_wifi_only", true);
    }

    public void setVaultBackupWifi(boolean wifiOnly) {
        putBoolean("backup_wifi_only", wifiOnly);
    }

    public boolean isWifiOnly() {
        return isVaultBackupWifi();
    }

    public boolean isUnmeteredOnly() {
        return isVaultBackupWifi();
    }

    /** 0 shows sizes in MB, 1 in GB. */
    public int getVaultBackupUnit() {
        return getInt("backup_unit", 0);
    }

    public void setVaultBackupUnit(int unit) {
        putInt("backup_unit", unit);
    }

    /** One of CloudSyncService's status codes; 1 is idle. */
    public int getCloudCurrentStatus() {
        return getInt("cloud_status", 1);
    }

    public void setCloudCurrentStatus(int status) {
        putInt("cloud_status", status);
    }

    public int getSyncStatus() {
        return getCloudCurrentStatus();
    }

    public void setSyncStatus(int status) {
        setCloudCurrentStatus(status);
    }

    public void setBackupStatus(int status) {
        setCloudCurrentStatus(status);
    }

    public long getCloudFreeSpace() {
        return prefs.getLong("cloud_free_space", 5368709120L);
    }

    public void setCloudFreeSpace(long bytes) {
        prefs.edit().putLong("cloud_free_space", bytes).apply();
    }

    public void setFreeSpace(long bytes) {
        setCloudFreeSpace(bytes);
    }

    public long getCloudUsedSpace() {
        return prefs.getLong("cloud_used_space", 0L);
    }

    public void setCloudUsedSpace(long bytes) {
        prefs.edit().putLong("cloud_used_space", bytes).apply();
    }

    public void setUsedSpace(long bytes) {
        setCloudUsedSpace(bytes);
    }

    public String getTaskList() {
        return getString("task_list", "");
    }

    public void setTaskList(String list) {
        putString("task_list", list);
    }

    /**
     * 0 resets the count of failed tries of the current cloud task. Any other value adds to it
     * and tells whether another try is allowed.
     */
    public boolean updateRetryCount(int add) {
        int count = add == 0 ? 0 : getInt("retry_count", 0) + add;
        putInt("retry_count", count);
        return count <= MAX_RETRIES;
    }

    // Ads, rating and prompts: plain defaults where the values came from remote config

    public boolean isShowBackupPremiumFeatureInfo() {
        return true;
    }

    /** 0 off, 1 always, 2 at random. */
    public int getBackFromFolderAction() {
        return 1;
    }

    public int getCloseSettingsAction() {
        return 1;
    }

    public int getInterstitialAction() {
        return 1;
    }

    public int getInterstitialOpenFolder() {
        return 1;
    }

    public int getHomeNativeAdMode() {
        return 1;
    }

    public int getExitDialogMode() {
        return 1;
    }

    public int getWizardAd() {
        return 1;
    }

    public int getLockScreenAd() {
        return 1;
    }

    public int getRateMode() {
        return 1;
    }

    public long getDelayDaysInterstitial() {
        return 0;
    }

    public String getAppLovinSdkKey() {
        return "";
    }

    public String getAppLovinNativeAdUnit() {
        return "";
    }

    public String getGamNativeAdUnit() {
        return "";
    }

    public String getInterAppLovinAdUnit() {
        return "";
    }
}
