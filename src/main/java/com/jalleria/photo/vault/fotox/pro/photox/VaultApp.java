package com.jalleria.photo.vault.fotox.pro.photox;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;

/**
 * The Application: it keeps the process-wide context that the static accessors hand out, and
 * gives WorkManager its configuration on first use.
 */
public class VaultApp extends Application implements Configuration.Provider {

    private static VaultApp instance;

    public static VaultApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
