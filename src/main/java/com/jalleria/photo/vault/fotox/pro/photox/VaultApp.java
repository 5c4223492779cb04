package com.jalleria.photo.vault.fotox.pro.photox;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelririx.android.billing.PelririxBillingStats;
import com.pelririx.android.stats.PelririxStats;

import kotlin.Unit;

import app.media.ThumbnailConfig;
import app.media.ThumbnailLoader;

/**
 * The Application: it keeps the process-wide context that the static accessors hand out, starts
 * the maker's stats SDK, with Firebase Analytics as the receiver of its events, and billing-stats
 * SDK, and gives WorkManager its configuration on first use.
 */
public class VaultApp extends Application implements Configuration.Provider {

    private static VaultApp instance;
    private final ThumbnailLoader thumbnailLoader = new ThumbnailLoader();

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
        PelririxStats.INSTANCE.initialise(this);
        PelririxStats.INSTANCE.listenToFirebaseEvents((name, params) -> {
            FirebaseAnalytics.getInstance(this).logEvent(name, params);
            return Unit.INSTANCE;
        });
        PelririxBillingStats.INSTANCE.initialise(this);
        ThumbnailConfig.loadFromResources(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * The background pool that makes the thumbnails and previews of the vault and the import screen.
     */
    public ThumbnailLoader getThumbnailLoader() {
        return thumbnailLoader;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
