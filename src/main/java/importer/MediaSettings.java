package importer;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

/**
 * Settings of the import screen's gallery reader: the sort mode of a bucket's items (0 title
 * ascending, 1 title descending, 2 date ascending, 3 date descending), whether videos are listed
 * beside images, and the content pane's mode (0 when picking for another app). Sort mode and
 * videos are kept in preferences and read back at first use.
 */
public enum MediaSettings {
    INSTANCE;

    private int sortMode = 3;
    private boolean includeVideos = true;
    private int mode = 1;

    MediaSettings() {
        init(VaultApp.getAppContext());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("media_settings", Context.MODE_PRIVATE);
    }

    public void init(Context context) {
        SharedPreferences prefs = prefs(context);
        sortMode = prefs.getInt("sort_mode", sortMode);
        includeVideos = prefs.getBoolean("include_videos", includeVideos);
    }

    public int getSortMode() {
        return sortMode;
    }

    public void setSortMode(Context context, int sortMode) {
        this.sortMode = sortMode;
        prefs(context).edit().putInt("sort_mode", sortMode).apply();
    }

    public boolean includeVideos() {
        return includeVideos;
    }

    public void setIncludeVideo(Context context, boolean includeVideos) {
        this.includeVideos = includeVideos;
        prefs(context).edit().putBoolean("include_videos", includeVideos).apply();
    }

    public int getDisplayMode() {
        return mode;
    }

    public void setMode(Context context, int mode) {
        this.mode = mode;
    }
}
