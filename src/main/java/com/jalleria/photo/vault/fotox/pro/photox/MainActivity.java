/*
 * Runs the vault's home screen as one activity. onCreate builds the drawer, tab bar, upsell bar
 * and broadcast listeners, and onResume decides on the lock check, a delayed refresh and, for
 * premium users, a timed cloud sync. Results from screens started with startActivityForResult all
 * arrive in onActivityResult, which routes them by request code to account linking, new-folder
 * input, exit handling or media import. Imports pick a target folder (the selected one, the first
 * listed, or a created Import folder), optionally through a FolderPicker, and pass the items to
 * VaultOperationRequest. lastActiveNanos and syncInProgress are the shared state that decide when
 * sync may run again.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import android.Manifest;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.pelririx.adssdk.ads.model.ads.AdModel;
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel;
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel;
import com.pelririx.adssdk.ads.model.ads.NativeAdModel;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalleria.photo.vault.fotox.pro.applock.BreakInListActivity;
import com.jalleria.photo.vault.fotox.pro.cloud.BackupDataTask;
import com.jalleria.photo.vault.fotox.pro.cloud.CloudCheckTask;
import com.jalleria.photo.vault.fotox.pro.cloud.CloudStartJobUtil;
import com.jalleria.photo.vault.fotox.pro.cloud.CloudSyncService;
import com.jalleria.photo.vault.fotox.pro.cloud.CloudTaskManager;
import com.jalleria.photo.vault.fotox.pro.photodesk.FolderFragment;
import com.jalleria.photo.vault.fotox.pro.photodesk.GridBaseFragment;
import com.jalleria.photo.vault.fotox.pro.photodesk.GridFolderFragment;
import com.jalleria.photo.vault.fotox.pro.photodesk.InputDialogActivity;
import com.jalleria.photo.vault.fotox.pro.photodesk.ListViewFragment;
import com.jalleria.photo.vault.fotox.pro.photodesk.PhotoDeskToolbarHandler;
import com.jalleria.photo.vault.fotox.pro.photodesk.MediaActionHandler;
import com.jalleria.photo.vault.fotox.pro.photodesk.VaultFileUtil;
import com.jalleria.photo.vault.fotox.pro.photodesk.VaultOperationRequest;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.FolderPicker;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.ThemedDialog;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.ImageItem;
import com.jalleria.photo.vault.fotox.pro.wizards.PasswordRecoverySetupActivity;
import com.jalleria.photo.vault.fotox.pro.wizards.PreventUninstallActivity;
import com.jalleria.photo.vault.fotox.pro.wizards.SetupActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResultHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.ads.AppRater;
import app.ads.ConsentHelper;
import app.ads.InAppAdManager;
import app.ads.InterstitialPeriod;
import app.ads.PremiumPrompt;
import rating.RateDialog;

import analytics.Analytics;

import billing.AdLoader;

import broadcast.BroadcastHelper;

import callbacks.AdManager2;
import callbacks.ErrorReporter;
import callbacks.ResultExtras;

import permissions.PermissionCallback;
import permissions.PermissionManager;

import resources.AnimRes;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import media.storage.FolderUtils;
import media.storage.MediaFileUtils;

import sync.CloudSyncReceiver;
import sync.WeakHandler;

import app.lock.ui.ColorChangeListener;
import app.lock.ui.CookiePolicy;
import app.lock.ui.ThemeFragment;

import util.AdSchedule;
import util.DebugFlags;
import util.DeviceUtil;
import util.DimenUtil;
import util.NetworkMonitor;

/**
 * Main screen of the vault. It hosts a pager whose page 0 holds the folder and grid views and
 * whose page 1 is a BackupFragment. It also owns the side drawer and the bottom ad/upsell bar, and
 * it drives one cloud sync chain: checkAccount, then CloudCheckTask, then onCheckFinished, then a
 * download BackupDataTask, then onBackupTaskFinished, then an upload BackupDataTask. syncInProgress
 * must stay true for the whole chain, or each callback ignores its result.
 */
public class MainActivity extends AppCompatActivity implements ColorChangeListener, ViewPager.OnPageChangeListener, BackupDataTask.BackupTaskListener, CloudCheckTask.CheckListener, MediaListLoader.Listener, AdLoader.BillingListener, PaywallResultHandler {

    /**
     * Static handle set in onCreate to the most recently created MainActivity, so other classes
     * can reach the running screen without a reference passed to them.
     */
    public static MainActivity instance;
    /**
     * While this is true, onBackPressed only resets the toolbar and one scroll position and then
     * returns, so the folder-back and exit-dialog branches below it are reached only once
     * something sets it to false.
     */
    public static boolean closeMenuFirst = true;
    /**
     * Static request for a deferred refresh. onResume consumes it by posting refreshRunnable 1 s
     * later and setting it back to false, so several requests made before one resume collapse into
     * a single refresh.
     */
    public static boolean refreshPending;
    public static boolean exitDialogShown;
    /**
     * Toolbar and popup-menu controller for the folder views, created in onCreate with mode 0.
     * resetFragmentViews, onBackPressed, applyThemePalette and the rename results of request 880
     * all dereference it, so it must exist before any of them run.
     */
    private PhotoDeskToolbarHandler folderController;
    private DrawerLayout drawer;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private SmartTabLayout tabLayout;
    private ImageView setupIcon;
    private ImageView breakInIcon;
    private ImageView uninstallIcon;
    private ImageView recoveryIcon;
    private ImageView subscriptionIcon;
    private LinearLayout headerBar;
    private LinearLayout premiumBanner;
    private FrameLayout tabBarBackground;
    private LinearLayout promoBanner;
    /**
     * Action codes for handleNavigationAction, not request codes. 1 is passed when the user backs
     * out of a folder, and 2 is passed at the end of the default branch of onActivityResult.
     */
    int backFromFolderCode = 1;
    int closeSettingsCode = 2;
    /**
     * Request code used for the prevent-uninstall and password-recovery screens. No branch of
     * onActivityResult matches 829, so those results take the default branch and end in
     * handleNavigationAction(closeSettingsCode).
     */
    int settingsRequestCode = 829;
    Bundle savedInstanceState;
    /**
     * Mirrors the pager's selected page through onPageIndexChanged. onBackPressed only tries to
     * leave an open folder while this is 0.
     */
    int currentPageIndex = 0;
    RelativeLayout rootLayout;
    /**
     * True only on the launch where preferences first report a first run. onResume skips the lock
     * check while it is set and clears it once resumeCount reaches 2.
     */
    boolean firstRun = false;
    PaywallActivityLauncher paywallLauncher;
    /**
     * Registered only on API 34 and above in onCreate, so getPhotoPickerLauncher returns null on
     * older devices and callers must check for that.
     */
    private ActivityResultLauncher photoPickerLauncher;
    /**
     * Handler given to the CloudSyncReceiver built in onCreate. It is kept separate from
     * refreshHandler, which only carries the delayed refreshRunnable.
     */
    private final Handler receiverHandler = new WeakHandler(this);
    private CloudSyncReceiver broadcastReceiver = null;
    /**
     * Holds the most recent BackupDataTask of the sync chain. It is replaced when the download
     * starts and again when the upload starts.
     */
    private BackupDataTask currentCloudTask;
    LinearLayout premiumButton;
    LinearLayout adContainer;
    LinearLayout adFooterContainer;
    ImageView premiumIcon;
    TextView premiumLabel;
    BroadcastHelper localBroadcastManager;
    private final Handler refreshHandler = new WeakHandler(this);
    /**
     * Set by checkAccount and startCloudDownload. It is cleared when the check fails, when pending
     * tasks run instead of a download, or when a list-only task finishes. syncOnResume will not
     * start a new chain while it is true.
     */
    private boolean syncInProgress = false;
    /**
     * System.nanoTime() of the last sync start or user import, where 0 means no sync has started
     * yet. syncOnResume measures the 3-minute gap from it, and it is saved and restored under
     * "START_NANOS" across recreation.
     */
    private long lastActiveNanos = 0;
    /**
     * Set when request code 0 returns RESULT_OK. onResume clears it together with
     * closeSettingsPending for non-premium users.
     */
    private boolean pendingRefresh = false;
    private boolean closeSettingsPending = false;
    /**
     * Media list kept while the user types a new folder name. It is filled when the FolderPicker
     * is cancelled or by showNewFolderDialog, and read when request 880 returns with input type 4.
     */
    private ArrayList pendingMediaList;
    FrameLayout adFrame;
    FrameLayout bannerFrame;
    /**
     * Plain Handler, so it is bound to the looper of the thread that constructs the activity. It
     * carries the paywall, rate dialog, drawer close and native-ad load posts.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Counts loadNativeAd retries over the whole life of the activity. It is not reset when
     * scheduleAdLoad runs again, so at most 10 retries happen in total, not 10 per load.
     */
    private int nativeAdRetryCount = 0;
    /**
     * Capped at 2 by onResume. The only thing it decides is when firstRun is cleared, so counting
     * beyond 2 would add nothing.
     */
    private int resumeCount = 0;

    /**
     * Launcher for the break-in list and setup screens. Their results go to handleLauncherResult
     * instead of onActivityResult, so request codes play no part for them.
     */
    ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::handleLauncherResult);

    /**
     * Switches the drawer's premium entry between two states. Premium shows the active label and
     * icon tinted with the primary color, disables the button and shows the subscription row.
     * Non-premium restores the try-premium label, the default colors and an enabled button, and
     * hides the row. Any exception is logged and reported instead of being thrown.
     */
    private void updatePremiumUi() {
        try {
            if (AppPreferences.getInstanceWithContext(this).isPremium()) {
                int textMain = AppPreferences.getInstanceWithContext(this).getPrimaryColor();
                premiumLabel.setText(StringIds.premium_active);
                premiumLabel.setTextColor(textMain);
                premiumIcon.setImageResource(DrawableRes.ic_premium_active);
                premiumIcon.setColorFilter(textMain, PorterDuff.Mode.SRC_IN);
                premiumButton.setEnabled(false);
                if (premiumBanner != null) {
                    premiumBanner.setVisibility(View.VISIBLE);
                    // The subscription row shares toolbarClickListener, whose menu_subscription
                    // branch opens the store's subscription management page.
                    premiumBanner.setOnClickListener(toolbarClickListener);
                }
            } else {
                premiumLabel.setText(StringIds.try_premium);
                premiumLabel.setTextColor(ContextCompat.getColor(this, ColorRes.text_default));
                premiumIcon.setImageResource(DrawableRes.ic_premium);
                premiumIcon.clearColorFilter();
                premiumButton.setEnabled(true);
                if (premiumBanner != null) {
                    premiumBanner.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "updatePremium", e);
            ErrorReporter.report(e);
        }
    }

    // False only while the view-type overlay is open (PhotoDeskToolbarHandler), so it starts true.
    public static boolean folderBackEnabled = true;
    /**
     * Coin flip used by handleNavigationAction. nextInt(2) gives 0 or 1, and the +1 turns that
     * into 1 or 2. A roll of 1 returns true and a roll of 2 returns false, so each result comes up
     * about half the time.
     */
    private boolean rollRandomChance() {
        // A new Random is built on every call, so successive rolls share no state.
        Random rand = new Random();
        int randomValue = rand.nextInt(2)+1;
        if(randomValue != 2) {
            if(DebugFlags.DEBUG) {
                Log.d("MainActivity", "Random is:" + randomValue + " return true");
            }
            return true;
        }
        if(DebugFlags.DEBUG) {
            Log.d("MainActivity", "Random is:" + randomValue + " return false");
        }
        return false;
    }

    /**
     * Builds a plain-text ACTION_SEND with the share subject and text from string resources and
     * wraps it in a chooser. FLAG_ACTIVITY_NEW_TASK is added to the chooser, and a missing handler
     * is logged and reported instead of crashing.
     */
    private void shareAppLink() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(StringIds.share_subject));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(StringIds.share_text));
        Intent chooser = Intent.createChooser(sharingIntent, "Share");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            Log.e("MainActivity", "goShareApp err", ex);
            ErrorReporter.report(ex);
        }
    }

    /**
     * Dispatches broadcast events by eventType. Idle with taskType 1 refreshes the folder views.
     * Download-done starts the check chain again through checkAccount. Event 11111 shows the promo
     * row when taskType is 1 and hides it for any other value. Other event types only produce the
     * debug log.
     */
    @Override
    public void onColorChanged(int eventType, int taskType, int error) {
        if (DebugFlags.DEBUG) {
            Log.d("MainActivity", "Received Broadcast Event: " + eventType);
        }

        if (eventType == CloudSyncService.statusIdle) {
            if (DebugFlags.DEBUG) {
                Log.d("MainActivity", "Received Cloud Update in MainActivity, status: " + taskType);
            }
            if (taskType == 1) {
                // Only taskType 1 triggers a refresh. Other idle notifications are logged and
                // ignored.
                refreshView();
            }
        } else if (eventType == CloudSyncService.statusDownloadDone) {
            // checkAccount sets syncInProgress to true again, so a finished background download
            // starts a fresh check, download and upload chain from this screen.
            checkAccount();
        } else if(eventType == 11111) {
            if(promoBanner != null) {
                if (taskType == 1) {
                    // The promo row's click handler is attached only while it is visible and
                    // removed when hidden, so a hidden row holds no listener.
                    promoBanner.setOnClickListener(toolbarClickListener);
                    promoBanner.setVisibility(View.VISIBLE);
                } else {
                    promoBanner.setOnClickListener(null);
                    promoBanner.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reloads the folder list first and then refreshes the open folder's grid. Both fragments come
     * from page 0 through the lookup helpers, so this does nothing when that page has not been
     * created yet.
     */
    public void refreshView() {
        FolderFragment folderFragment = getFolderFragment();


        if (DebugFlags.DEBUG) {
            Log.d("MainActivity", "Inside refreshView()");
        }

        if (folderFragment != null) {
            folderFragment.reloadFolders();
            if (DebugFlags.DEBUG) {
                Log.d("MainActivity", "Folders Updated refreshView()");
            }
        }

        // Content fragment
        GridBaseFragment gridFragment = getFolderContentFragment();

        // The grid refresh also needs the folder fragment to be present. With no folder fragment,
        // nothing is refreshed.
        if (gridFragment != null && folderFragment != null) {
            gridFragment.refreshContent();
            if (DebugFlags.DEBUG) {
                Log.d("MainActivity", "Content Updated refreshView()");
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Page selection is forwarded so that currentPageIndex stays in step with the pager.
        onPageIndexChanged(arg0);
    }

    /**
     * Lets other screens restart the 3-minute sync timer that syncOnResume checks, for example
     * after the user did something that should delay the next sync.
     */
    public void setStartNanos(long startNanos) {
        lastActiveNanos = startNanos;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Records the page for onBackPressed. Selecting page 1 starts the backup page's progress
     * animation. That page is cast to BackupFragment without a null check, so it must already
     * exist when it is selected, which the offscreen limit set in onCreate provides.
     */
    public void onPageIndexChanged(int index) {
        currentPageIndex = index;
        if (index == 1) {
            ((BackupFragment) pagerAdapter.getPageFragment(viewPager, 1)).startProgressAnimation();
        }
    }

    /**
     * Opens the Google account chooser when Play services are available. The request code tells
     * onActivityResult what to do next: 991 for the "MainActivity" tag (store the name and queue
     * activation) and 992 for any other tag (store the name and start a download at once).
     */
    void requestGoogleAccount(String sourceTag) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {
            // Only accounts of type "com.google" are offered. The remaining nulls and false leave
            // the chooser at its default behaviour, with no preselected account.
            String[] accountTypes = new String[]{"com.google"};
            try {
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes,
                        false, null, null, null, null);
                if ("MainActivity".equals(sourceTag))
                    startActivityForResult(intent, 991);
                else
                    startActivityForResult(intent, 992);
            } catch (Exception ex) {
                Log.e("MainActivity", "onActivityResult err1: " + ex.getMessage(), ex);
                ErrorReporter.report(ex);
            }
        } else {
            // When Play services are missing or outdated, the library's resolution dialog is shown
            // with request code 0, and the failing result code is reported.
            Dialog googleError = api.getErrorDialog(this, result, 0);
            googleError.show();
            ErrorReporter.report(new RuntimeException("Google Play Services not available! Result code: " + result));
        }
        // Runs after both branches, so starting the chooser or showing the error dialog is both
        // announced to AdManager2 as an outside activity.
        AdManager2.onExternalActivity();

    }

    /**
     * Premium users get no ad actions at all. For a non-premium user, a preference value of 0, 1
     * or 2 decides the action: 0 does nothing, 1 acts every time, and 2 acts only when
     * rollRandomChance returns true. Other action codes are ignored. For backFromFolderCode the
     * action is an interstitial. For closeSettingsCode it only sets closeSettingsPending.
     */
    public void handleNavigationAction(int actionCode) {
        if (AppPreferences.getInstance().isPremium()) {
            return;
        }

        if (actionCode == backFromFolderCode) {
            int action = AppPreferences.getInstance().getBackFromFolderAction();
            if (action == 0) {
                if (DebugFlags.DEBUG) {
                    Log.d("MainActivity", "NOT USING backFromFolder");
                }
            } else if (action == 1) {
                // This only triggers when InterstitialPeriod is elapsed
                if (DebugFlags.DEBUG) {
                    Log.d("MainActivity", "USING backFromFolder");
                }
                // The interstitial needs both the elapsed InterstitialPeriod and a created
                // adManager. If either is missing, the back action passes silently.
                if (InterstitialPeriod.isPeriodElapsed(this) && InAppAdManager.getInstance().adManager != null) {
                    InAppAdManager.getInstance().adManager.showInterstitialAd(this);
                }
            } else if (action == 2) {
                if (DebugFlags.DEBUG) {
                    Log.d("MainActivity", "USING backFromFolder WITH RANDOM");
                }
                // About half of the time, the interstitial of action 1.
                if (rollRandomChance() && InterstitialPeriod.isPeriodElapsed(this) && InAppAdManager.getInstance().adManager != null) {
                    InAppAdManager.getInstance().adManager.showInterstitialAd(this);
                }
            }
        } else if (actionCode == closeSettingsCode) {
            int action = AppPreferences.getInstance().getCloseSettingsAction();
            if (action == 0) {
                if (DebugFlags.DEBUG) {
                    Log.d("MainActivity", "NOT USING CLOSE SETTINGS");
                }
            } else if (action == 1) {
                if (DebugFlags.DEBUG) {
                    Log.d("MainActivity", "USING CLOSE SETTINGS");
                }
                // Nothing is shown here. The flag only records the request, and onResume clears it
                // for non-premium users.
                closeSettingsPending = true;
            } else if (action == 2) {
                if (DebugFlags.DEBUG) {
                    Log.d("MainActivity", "USING CLOSE SETTINGS WITH RANDOM");
                }
                if (rollRandomChance()) {
                    closeSettingsPending = true;
                }
            }
        }
    }

    /* *************************************************************** */

    private void startCloudDownload(int taskType) {
        // taskType 0 is the regular path from onCheckFinished and is the only value that checks
        // for pending activation and queued tasks. Any other value, such as 10000 after a fresh
        // account selection, goes straight to the download task.
        if(DebugFlags.DEBUG) {
            Log.d("MainActivity", "Starting Download");
        }

        // Set before the task starts so that onBackupTaskFinished continues the chain with the
        // upload.
        syncInProgress = true;

        if (taskType == 0) {
            try {
                if(CloudTaskManager.getInstance().hasPendingActivation()) {
                    if(DebugFlags.DEBUG) {
                        Log.d("MainActivity", "User activation is pending");
                    }
                    // The queued activation runs first (queueActivateUser started the runner), so
                    // the download waits 10 s. Taking this path skips the pending-task check below.
                    taskType = 10000;
                }
                else {
                    // Don't do anything when tasks are pending
                    if(CloudTaskManager.getInstance().getTaskCount() != 0) {
                        if(DebugFlags.DEBUG) {
                            Log.d("MainActivity", "Tasks pending");
                        }
                        // No task will call onBackupTaskFinished on this path, so the flag is
                        // cleared here. Otherwise syncOnResume would never start another chain.
                        // The queued tasks run first, tagged with this screen as their source.
                        syncInProgress = false;
                        CloudTaskManager.getInstance().executePendingTasksBeforeSync("MainActivity");
                        return;
                    }
                }
            }
            catch (Exception ex) {
                // If the task-manager checks throw, the error is reported and the download still
                // starts with the unchanged taskType.
                Log.e("MainActivity", "download err", ex);
                ErrorReporter.report(ex);
            }
        }

        // The two booleans are the reverse of those given to the upload task in
        // onBackupTaskFinished. This task reports back to onBackupTaskFinished through this
        // activity as its listener.
        currentCloudTask = new BackupDataTask(this, false, true, taskType);
        currentCloudTask.execute((Void) null, (Void) null);
    }

    /**
     * Sync needs a linked account. Without a stored account name nothing starts and
     * lastActiveNanos stays unchanged, so the next resume checks again.
     */
    private void startCloudSyncIfNeeded() {
        if( AppPreferences.getInstanceWithContext(this).getAccountName() != null) {
            // CheckAccount will start the data download if it's needed
            checkAccount();
            // The timer is restarted as soon as the check is launched, so resumes within the next
            // 3 minutes will not start a second chain.
            lastActiveNanos = System.nanoTime();
        }
    }

    /**
     * Runs only when the user enabled cloud sync, and onResume calls it only for premium users. A
     * sync already running in the task manager, in the stored status or in the service only
     * refreshes the timer. Otherwise a new chain starts when lastActiveNanos is 0 or at least 180
     * s old, and the unmetered-only setting is respected.
     */
    private void syncOnResume() {
        if(AppPreferences.getInstanceWithContext(this).isCloudSyncEnabled()) {
            try {
                // If there's a sync in progress, don't do anything
                if (CloudTaskManager.getInstance().isBackupRunning() ||
                        AppPreferences.getInstanceWithContext(this).getSyncStatus() == CloudSyncService.statusTaskStart ||
                        CloudSyncService.running) {
                    if (DebugFlags.DEBUG) {
                        Log.d("MainActivity", "onResume - Sync already in progress");
                    }
                    // Refreshing the timestamp here means the 3-minute wait is counted from the
                    // last resume that saw a sync running, not from when that sync started.
                    lastActiveNanos = System.nanoTime();
                    return;
                }
            } catch (Exception ex) {
                // If the running-sync checks throw, the error is reported and the time check below
                // still runs.
                Log.e("MainActivity", "onResume err3", ex);
                ErrorReporter.report(ex);
            }


            // Start cloud synchronization
            if (DebugFlags.DEBUG) {
                Log.d("MainActivity", "onResume - startNanos: " + lastActiveNanos);
            }

            // Stays 0 when no sync has started yet. The condition below tests lastActiveNanos == 0
            // before it looks at seconds.
            float seconds = 0;
            if (lastActiveNanos != 0) {
                long now = System.nanoTime();
                long delta = now - lastActiveNanos;
                // Nanoseconds to seconds. For example, a delta of 200,000,000,000 ns gives 200.0
                // s, which passes the 180 s threshold, while 100,000,000,000 ns gives 100.0 s and
                // waits.
                seconds = delta / 1.0E9f;
                if (DebugFlags.DEBUG) {
                    Log.d("MainActivity", String.format("onResume - Seconds elapsed: %.2f", seconds));
                }
            }

            // Sync if it's been at least 3 min since the last autosync
            if (lastActiveNanos == 0 || seconds >= 60.0f * 3.0) {
                // 60.0f * 3.0 is 180 s. An earlier resume simply skips the sync, and nothing is
                // scheduled to try later.
                try {
                    // If metered connection setting is active
                    if (AppPreferences.getInstanceWithContext(this).isUnmeteredOnly()) {
                        // Only start sync if connection type is unmetered
                        if (DeviceUtil.isUnmeteredConnection(this)) {
                            // syncInProgress guards against starting a second check while a
                            // callback of the current chain is still pending.
                            if (!syncInProgress) {
                                startCloudSyncIfNeeded();
                            }
                        }
                    } else {
                        if (!syncInProgress) {
                            startCloudSyncIfNeeded();
                        }
                    }
                } catch (Exception ex) {
                    Log.e("MainActivity", "onResume err4", ex);
                    ErrorReporter.report(ex);
                }
            }
        }
    }

    /* *************************************************************** */

    @Override
    public void onMediaListChanged(List mediaItems) {

    }

    @Override
    public void onMediaListLoaded(List mediaItems) {

    }

    /**
     * Returns a view field of page 0, which is cast to MainPageViews. The result is null when that
     * page does not exist yet or the lookup throws, and the exception is only printed, so every
     * caller must null-check.
     */
    public TextView getHeaderTitleView() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.headerTitle;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same page-0 lookup as getHeaderTitleView, returning the subtitle view or null.
     */
    public TextView getSubtitleView() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.subtitle;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Used by setLoadingState as the container whose clickable and focusable flags are switched
     * off while loading.
     */
    public LinearLayout getHeaderContainer() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.headerContainer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * setLoadingState hides this while loading. After loading it is shown only in view type 1, and
     * only when menuText is present too.
     */
    public TextView getSelectionCountView() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.selectionCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetched only by the loading branch of setLoadingState, which hides it.
     */
    public TextView getActionLabelView() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.actionLabel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same page-0 lookup, returning the count label or null.
     */
    public TextView getCountLabelView() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.countLabel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same page-0 lookup, returning the info view or null.
     */
    public TextView getInfoView() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.infoView;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Unlike the view getters, this does not check pageViews for null, so a missing page 0 throws
     * inside the try and ends in the same null result. It returns whatever
     * MainPageViews.createFolderFragment gives for this activity.
     */
    public FolderFragment getFolderFragment() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            return pageViews.createFolderFragment(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * setLoadingState hides this while loading. Afterwards it is shown only in view type 1,
     * together with the selection count.
     */
    public TextView getMenuTextView() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.menuText;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * setLoadingState hides this icon while loading and shows it again afterwards.
     */
    public ImageView getIconView() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.iconView;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The banner container is hidden during loading and shown again when loading ends.
     */
    public FrameLayout getBannerContainer() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.bannerContainer;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Read only by the non-loading branch of setLoadingState, which writes the message into it.
     */
    public TextView getStatusTextView() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.statusText;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shown while loading and hidden afterwards, the opposite of the banner container.
     */
    public TextView getEmptyStateView() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.emptyState;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * setLoadingState swaps this icon between the disabled and normal menu drawables.
     */
    public ImageView getLeftIconView() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.leftIconView;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * setLoadingState switches its text color between the disabled and enabled tab colors.
     */
    public TextView getCounterTextView() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.counterText;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null below API 34, because the picker is registered only on those versions.
     */
    public ActivityResultLauncher getPhotoPickerLauncher() {
        return photoPickerLauncher;
    }

    public PhotoDeskToolbarHandler getFolderController() {
        return folderController;
    }

    public FrameLayout getLeftFrame() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            if (pageViews != null) {
                return pageViews.leftFrame;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like getFolderFragment, there is no null check on the page, and any failure returns null. It
     * returns what MainPageViews.createGridFragment gives.
     */
    public GridBaseFragment getFolderContentFragment() {
        try {
            MainPageViews pageViews = (MainPageViews) pagerAdapter.getPageFragment(viewPager, 0);
            return pageViews.createGridFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Switches the page-0 header between its loading and idle looks. Every view is looked up again
     * on each call and skipped when null, so this is harmless before page 0 exists. onBackPressed
     * calls it with (true, "") when it leaves a folder.
     */
    public void setLoadingState(boolean loading, String message) {
        View menuContainer = getHeaderContainer();
        ImageView leftIcon = getLeftIconView();
        TextView counterText = getCounterTextView();
        ImageView photoIcon = getIconView();
        View bannerContainer = getBannerContainer();
        View emptyState = getEmptyStateView();
        View menuText = getMenuTextView();
        View selectionCount = getSelectionCountView();

        // Loading disables the header container, greys the menu icon and counter, and hides the
        // photo icon, banner, action label, menu text and selection count, while the empty-state
        // view is shown.
        if (loading) {
            if (menuContainer != null) {
                menuContainer.setClickable(false);
                menuContainer.setFocusable(false);
            }
            if (leftIcon != null) {
                leftIcon.setImageResource(DrawableRes.ic_menu_disabled);
            }
            if (counterText != null) {
                counterText.setTextColor(ContextCompat.getColor(this, ColorRes.tab_text_disabled));
            }
            if (photoIcon != null) {
                photoIcon.setVisibility(View.GONE);
            }
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
            if (emptyState != null) {
                emptyState.setVisibility(View.VISIBLE);
            }
            View actionLabel = getActionLabelView();
            if (actionLabel != null) {
                actionLabel.setVisibility(View.GONE);
            }
            if (menuText != null) {
                menuText.setVisibility(View.GONE);
            }
            if (selectionCount != null) {
                selectionCount.setVisibility(View.GONE);
            }
        } else {
            if (menuContainer != null) {
                menuContainer.setClickable(true);
                menuContainer.setFocusable(true);
            }
            if (leftIcon != null) {
                leftIcon.setImageResource(DrawableRes.ic_menu);
            }
            if (counterText != null) {
                counterText.setTextColor(ContextCompat.getColor(this, ColorRes.tab_text_enabled));
            }
            if (photoIcon != null) {
                photoIcon.setVisibility(View.VISIBLE);
            }
            TextView statusText = getStatusTextView();
            if (statusText != null) {
                // The message is written only when leaving the loading state. A loading call
                // ignores its message argument.
                statusText.setText(message);
            }
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.VISIBLE);
            }
            if (emptyState != null) {
                emptyState.setVisibility(View.GONE);
            }
            // Both views must be present. Preference view type 1 shows both of them, and any other
            // view type hides both.
            if (menuText != null && selectionCount != null) {
                if (AppPreferences.getInstance().getViewType() == 1) {
                    menuText.setVisibility(View.VISIBLE);
                    selectionCount.setVisibility(View.VISIBLE);
                } else {
                    menuText.setVisibility(View.GONE);
                    selectionCount.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Toggles the theme picker. When no fragment carries the tag, a ThemeFragment is added into
     * theme_container with slide animations and put on the back stack under "firstlevel". When one
     * is already there, the back stack is popped to close it.
     */
    public void showChangeThemeDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("ChangeThemeFragment");

        if (fragment == null) {
            fragment = new ThemeFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(AnimRes.slide_in, AnimRes.slide_out, AnimRes.slide_in, AnimRes.slide_out);
            transaction.replace(ViewIds.theme_container, fragment, "ChangeThemeFragment");
            transaction.addToBackStack("firstlevel");
            transaction.commit();
        } else {
            try {
                // An IllegalStateException from popping, which can happen once state has been
                // saved, is swallowed so the toggle never crashes.
                fm.popBackStack();
            } catch (IllegalStateException e) {
                // do nothing
            }
        }
    }

    public void popFragmentBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, which closes the
        // theme picker together with anything above it.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Posted by onResume through refreshHandler with a 1 s delay when refreshPending is set.
     */
    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshView();
        }
    };

    @Override
    public void onCheckFinished(CloudCheckTask task) {
        // A check result that arrives after the chain was cancelled is dropped, because
        // syncInProgress is then false.
        if(syncInProgress) {
            if (task.result) {
                // Start cloud download
                startCloudDownload(0);
            } else {
                syncInProgress = false;
            }
        }
    }

    @Override
    public void onBackupTaskFinished(BackupDataTask task) {
        if(syncInProgress) {
            // Only a task that was not list-only leads on to an upload. A list-only task ends the
            // chain by clearing the flag.
            if (!task.listOnly) {

                if(DebugFlags.DEBUG) {
                    Log.d("MainActivity", "Starting Upload");
                }
                // Start cloud upload
                currentCloudTask = new BackupDataTask(this, true, false, 0);
                currentCloudTask.execute((Void) null, (Void) null);
            } else {
                syncInProgress = false;
            }
        }
    }

    @Override
    public void onPurchaseUpdated(Purchase purchase) {
        // Every purchase update re-evaluates the premium state through onSubscriptionChanged, and
        // the Purchase argument itself is not used.
        onSubscriptionChanged();
    }

    @Override
    public void onSubscriptionChanged() {
        // A premium user with a linked account queues an activation with the purchase data.
        // Without an account, a sign-in prompt is shown instead. Either way the cloud job is
        // scheduled when cloud sync is on. A non-premium user gets a suspend queued. Both paths
        // end by refreshing the premium UI.
        if (AppPreferences.getInstanceWithContext(this).isPremium()) {
            if( AppPreferences.getInstance().getAccountName() != null) {
                try {
                    // Send the user activation, with the purchase data, to the server
                    CloudTaskManager.getInstance().queueActivateUser(AdLoader.getInstance(this).getPurchaseData());
                }
                catch (Exception ex)
                {
                    Log.e("MainActivity", "onSubscriptionChanged err1", ex);
                    ErrorReporter.report(ex);
                }
            } else {
                // runOnUiThread is used because this callback can arrive from billing code off the
                // main thread, and the dialog must be built on the UI thread.
                runOnUiThread(MainActivity.this::showAccountSignInDialog);
            }

            if(AppPreferences.getInstanceWithContext(this).isCloudSyncEnabled()) {
                CloudStartJobUtil.scheduleJob(VaultApp.getAppContext());
            }
        } else {
            // Send user de-activation events to server
            try {
                CloudTaskManager.getInstance().queueSuspendUser();
            } catch (Exception ex) {
                Log.e("MainActivity", "onSubscriptionChanged err2", ex);
                ErrorReporter.report(ex);
            }
        }
        // The UI refresh is queued after the queueing work above, so the screen reflects the
        // premium state read at that moment.
        runOnUiThread(MainActivity.this::refreshPremiumState);
    }

    /**
     * Re-applies everything that depends on premium state. It updates the drawer entry, rebuilds
     * the bottom bar 100 ms later, refreshes the ad mode and banner counter or the folder views,
     * and stores the sync status before asking the toolbar controller to update its cloud status.
     */
    private void refreshPremiumState() {
        updatePremiumUi();
        // Posting on adContainer delays updatePremiumBar by 100 ms on the UI thread, after the
        // drawer UI change has been applied.
        adContainer.postDelayed(MainActivity.this::updatePremiumBar, 100);
        if (!AppPreferences.getInstanceWithContext(this).isPremium()) {
            AdSchedule.updateAdMode(this);
            AdSchedule.updateBannerCounter(this);
            // A non-premium user is marked initialized here too, as onCreate does, so the onCreate
            // consent branch runs on at most one launch.
            if (!AppPreferences.getInstanceWithContext(this).isInitialized()) {
                AppPreferences.getInstanceWithContext(this).setInitialized(true);
            }
        } else {
            refreshView();
        }
        if (AppPreferences.getInstanceWithContext(this).isPremium()) {
            // The status write comes before updateCloudStatus below, so the controller sees the
            // new value.
            AppPreferences.getInstanceWithContext(this).setSyncStatus(CloudSyncService.statusUpdate);
        } else {
            AppPreferences.getInstanceWithContext(this).setSyncStatus(CloudSyncService.statusStarted);
        }

        if (folderController != null) {
            folderController.updateCloudStatus();
        }
    }

    public void showPremiumPaywall() {
        // Hands the "Premium" identifier to the paywall launcher built in onCreate. The launcher
        // decides whether anything is shown.
        paywallLauncher.launchIfNeeded("Premium");
    }

    public void handlePaywallResult(PaywallResult result) {

    }

    @Override
    public void onActivityResult(PaywallResult result) {
        // Paywall results are forwarded to handlePaywallResult, whose body is empty, so they
        // change nothing here.
        handlePaywallResult(result);
    }

    /**
     * Handles the results of activityLauncher. Only RESULT_OK with the SHOW_PREMIUM extra set to
     * true opens the paywall, and a missing extra defaults to false. Any Throwable is logged and
     * reported.
     */
    private void handleLauncherResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            try {
                if (result.getData() != null && result.getData().getBooleanExtra(ResultExtras.SHOW_PREMIUM, false)) {
                    showPremiumPaywall();
                }
            } catch (Throwable ex) {
                Log.e("MainActivity", "unlockSettingActionLauncher err", ex);
                ErrorReporter.report(ex);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The super call runs first so that fragments and the activity-result machinery get their
        // share of the result before the request codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if(DebugFlags.DEBUG) {
                Log.d("MainActivity", "RECEIVED ACTIVITY RESULT: " + requestCode);
            }
            // The codes with their own branches are 992, 991, 880, 10111 with result 0, and 10121.
            // Every other code, including 10111 with any non-zero result, falls into the final
            // else. There the default folder is chosen, the views are reset, and codes 770, 0, the
            // camera, 1212 and 1211 are handled.
            if (requestCode == 992) {
                // Save the account name and update cloud account linking
                if (resultCode == RESULT_OK) {
                    // data is assumed non-null when the result is OK. A null intent would throw,
                    // the outer catch would report it, and the stored account name would stay
                    // unchanged.
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (!TextUtils.isEmpty(accountName)) {
                        AppPreferences.getInstanceWithContext(this).setAccountName(accountName);

                        // A value other than 0 skips the pending-task checks in
                        // startCloudDownload, so a newly linked account downloads at once and the
                        // chain continues into the upload.
                        startCloudDownload(10000);
                        lastActiveNanos = System.nanoTime();
                    } else {
                        // An empty or missing name, as well as a cancelled chooser, clears the
                        // stored account, which stops startCloudSyncIfNeeded from syncing.
                        AppPreferences.getInstanceWithContext(this).setAccountName(null);
                    }
                } else {
                    AppPreferences.getInstanceWithContext(this).setAccountName(null);
                }
            }
            else if (requestCode == 991) {
                // Save the account name and update cloud account linking
                if (resultCode == RESULT_OK) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if( !TextUtils.isEmpty(accountName)) {
                        // Unlike 992, this path starts no download. It only links the account and
                        // queues the activation, as the subscription flow does.
                        AppPreferences.getInstanceWithContext(this).setAccountName(accountName);
                        try {
                            // Send the user activation, with the purchase data, to the server
                            CloudTaskManager.getInstance().queueActivateUser(AdLoader.getInstance(this).getPurchaseData());
                        }
                        catch (Exception ex)
                        {
                            Log.e("MainActivity", "onSubscriptionChanged err1", ex);
                            ErrorReporter.report(ex);
                        }
                    } else {
                        AppPreferences.getInstanceWithContext(this).setAccountName(null);
                    }
                } else {
                    AppPreferences.getInstanceWithContext(this).setAccountName(null);
                }
            }

            else if(requestCode == 880) {
                // Input-dialog results count as user activity and restart the sync timer, but only
                // when the dialog returned OK with data.
                if(resultCode == RESULT_OK && data != null) {
                    lastActiveNanos = System.nanoTime();
                    // A missing type gives -1, which matches no branch. Types 1 and 2 behave the
                    // same: the new name goes to the toolbar's current action task.
                    int inputType = data.getIntExtra("input_dialog_type", -1);
                    if(inputType == 0) {
                        FolderFragment folderFragment = getFolderFragment();
                        if(folderFragment != null) {
                            folderFragment.reloadFolders();
                        }
                    }
                    else if(inputType == 1) {
                        // getActionTask may return null when no rename is pending, and then the
                        // new name is dropped.
                        MediaActionHandler menuController = folderController.getActionTask();
                        if(menuController != null) {
                            menuController.onRename(data.getStringExtra("input_dialog_new_name"));
                        }
                    }
                    else if(inputType == 2) {
                        MediaActionHandler menuController = folderController.getActionTask();
                        if(menuController != null) {
                            menuController.onRename(data.getStringExtra("input_dialog_new_name"));
                        }
                    }
                    else if(inputType == 3) {
                        String inputFolderName = data.getStringExtra("input_dialog_new_name");
                        // The camera image goes into a FolderItem built from the typed name, which
                        // completes the new-folder route of the FolderPicker cancel handler below.
                        FolderItem folderItem = new FolderItem(inputFolderName);
                        importCameraImage(folderItem);
                    }
                    else if(inputType == 4) {
                        String inputFolderName = data.getStringExtra("input_dialog_new_name");
                        FolderItem folderItem = new FolderItem(inputFolderName);
                        // pendingMediaList was stored when the picker was cancelled or by
                        // showNewFolderDialog. importMediaToFolder ignores a null or empty list.
                        importMediaToFolder(folderItem, pendingMediaList);
                    }
                }
            }
            else if(requestCode == 10111 && resultCode == 0) {
                finish();
            }
            else if(requestCode == 10121) {
                if(resultCode == RESULT_OK) {
                    // Only an OK result triggers the deleted-file check and its info message.
                    VaultOperationRequest.checkDeletedFilesAndShowInfo(this);
                }
            }
            else {
                // Get selected or default folder
                FolderFragment folderFragment = getFolderFragment();
                // The folder is chosen in this order: the first selected folder, then the first
                // folder in the static list, then a newly created Import folder. That folder is
                // used only when the grid is already visible, because otherwise the FolderPicker
                // chooses.
                FolderItem folderItem = null;
                if(folderFragment != null &&
                        folderFragment.getSelectedItems() != null &&
                        folderFragment.getSelectedItems().size() != 0) {
                    folderItem = (FolderItem) folderFragment.getSelectedItems().get(0);
                }
                else if(FolderFragment.getFolders() != null &&
                        FolderFragment.getFolders().size() > 0) {
                    folderItem = (FolderItem) FolderFragment.getFolders().get(0);
                }
                else {
                    // Use "Import" as default folder
                    folderItem = createImportFolder();

                    // Add the default folder to the folder list
                    if(folderFragment != null) {
                        // The reload puts the created Import folder into the list on screen.
                        folderFragment.reloadFolders();
                    }
                }

                // Runs for every result that reaches this branch, including 770 and 0, before
                // their early returns.
                resetFragmentViews();

                //Exit click code start
                if(requestCode == 770) {
                    if(resultCode == RESULT_OK) {
                        // Request 770 comes from the exit dialog started in onBackPressed, and OK
                        // means the user confirmed leaving. The return skips
                        // handleNavigationAction for every result on this code.
                        finish();
                    }
                    return;
                }
                //Exit click code end

                if(requestCode == 0 && resultCode == RESULT_OK) {
                    // The refresh is only flagged here. onResume, which follows the result, clears
                    // the flag for non-premium users.
                    pendingRefresh = true;
                    return;
                }

                // Camera shoot or received media result handling
                if((requestCode == PhotoDeskToolbarHandler.cameraRequestCode ||
                        requestCode == 1212) && resultCode == RESULT_OK) {
                    // A new capture or received media counts as activity, which puts off the next
                    // automatic sync by 3 minutes.
                    lastActiveNanos = System.nanoTime();
                    // Find the view for the grid
                    ViewGroup gridHolder = findViewById(ViewIds.image_grid_holder);
                    // A hidden grid means the folder list is showing, as onBackPressed leaves it,
                    // so the user chooses a destination. A visible grid imports straight into
                    // folderItem chosen above.
                    if (gridHolder != null && gridHolder.getVisibility() != View.VISIBLE) {
                        // Show the folder picker and import media when done
                        FolderPicker picker;
                        picker = new FolderPicker(MainActivity.this);
                        picker.setListener(new FolderPicker.FolderSelectedListener() {
                            @Override
                            public void onFolderSelected(int action, FolderItem aFolder) {
                                // The request code captured from the enclosing call decides
                                // between the single camera image and the parcelable "medialist"
                                // extra.
                                if (requestCode == PhotoDeskToolbarHandler.cameraRequestCode) {
                                    importCameraImage(aFolder);
                                } else if (data != null) {
                                    ArrayList mediaSet = data.getParcelableArrayListExtra("medialist");
                                    importMediaToFolder(aFolder, mediaSet);
                                }
                            }
                        });
                        picker.setCancelListener(new FolderPicker.FolderCancelListener() {
                            @Override
                            public void onCancelled() {
                                // Cancelling the picker asks for a new folder name instead. The
                                // request comes back as 880, with type 3 for a camera image and
                                // type 4 for media.
                                Intent intent = new Intent(MainActivity.this, InputDialogActivity.class);
                                intent.putExtra("input_dialog_title", getString(StringIds.new_folder_title));
                                intent.putExtra("input_dialog_old_name", getString(StringIds.new_folder_default_name));

                                if (requestCode == PhotoDeskToolbarHandler.cameraRequestCode) {
                                    intent.putExtra("input_dialog_type", 3);
                                } else {
                                    intent.putExtra("input_dialog_type", 4);
                                    if(data != null) {
                                        // The media list is saved before the dialog opens, because
                                        // the 880 result carries only the typed name.
                                        pendingMediaList = data.getParcelableArrayListExtra("medialist");
                                    }
                                }

                                startActivityForResult(intent, 880);
                            }
                        });
                        picker.show();
                    } else {
                        if (requestCode == PhotoDeskToolbarHandler.cameraRequestCode) {
                            importCameraImage(folderItem);
                        } else if (data != null) {
                            ArrayList mediaSet = data.getParcelableArrayListExtra("medialist");
                            importMediaToFolder(folderItem, mediaSet);
                        }
                    }
                }
                else if(requestCode == 1211) {
                    if (folderController != null) {
                        // Request 1211 only sets the toolbar back to mode 0, which
                        // resetFragmentViews above already requested.
                        folderController.switchToolbar(0);
                    }
                }
                // Every result that reaches this point, such as 829 from the drawer settings
                // screens, may set closeSettingsPending through the close-settings action.
                handleNavigationAction(closeSettingsCode);
            }
        }
        catch(Exception ex) {
            Log.e("MainActivity", "onActivityResult err3", ex);
            ErrorReporter.report(ex);
        }
    }

    /**
     * Starts the chain, so it is the one entry point that sets syncInProgress before the async
     * check. Callers are startCloudSyncIfNeeded and the download-done broadcast. The
     * CloudCheckTask reports back to onCheckFinished with this activity as listener.
     */
    private void checkAccount() {
        if(DebugFlags.DEBUG) {
            Log.d("MainActivity", "Starting checkAccount");
        }
        // Check if cloud synchronization is allowed, first check account
        syncInProgress = true;

        CloudCheckTask checkTask = new CloudCheckTask(this);
        checkTask.execute((Void) null, (Void) null);
    }

    /**
     * Puts the toolbar back in mode 0 and scrolls both the grid and the folder list to their
     * resets. folderController is dereferenced without a check, so it must already have been
     * created in onCreate.
     */
    private void resetFragmentViews() {
        folderController.switchToolbar(0);
        GridBaseFragment gridFragment = getFolderContentFragment();
        if (gridFragment != null) {
            gridFragment.resetScroll();
        }
        FolderFragment folderFragment = getFolderFragment();
        if (folderFragment != null) {
            folderFragment.resetScroll();
        }
    }

    /**
     * Imports the last camera shot, whose path is kept in preferences, into selectedFolder. A
     * single ImageItem is wrapped in a list for VaultOperationRequest. A missing path is reported
     * as an exception and nothing is imported.
     */
    private void importCameraImage(FolderItem selectedFolder) {
        // Start the click image hide process
        String imagePath = AppPreferences.getInstanceWithContext(this).getCameraImagePath();
        if (DebugFlags.DEBUG) {
            Log.d("MainActivity", "menuShootImageHide - path: " + imagePath);
        }
        if (imagePath != null) {
            File imageFile = new File(imagePath);
            ArrayList mediaList = new ArrayList();
            mediaList.add(new ImageItem(imageFile));
            // This request differs from importMediaToFolder's only in its last boolean, which is
            // true here for the camera image.
            VaultOperationRequest task = new VaultOperationRequest(
                    selectedFolder,
                    mediaList,
                    folderController,
                    this,
                    false,
                    true);
            task.execute((Void) null, (Void) null);
            // The views are refreshed straight after execute is called.
            refreshView();
        } else {
            if (DebugFlags.DEBUG) {
                Log.d("MainActivity", "menuShootImageHide - Image path is null");
            }
            RuntimeException ex = new NullPointerException("menuShootImageHide - Image path is null");
            ErrorReporter.report(ex);
        }
    }

    /**
     * Adapter for the FolderPicker listener in onMediaSelected. The picker's action value is
     * accepted and ignored.
     */
    private void importToFolder(ArrayList mediaSet,int action, FolderItem targetFolder) {
        importMediaToFolder(targetFolder, mediaSet);
    }

    /**
     * Same input dialog as the picker-cancel route in onActivityResult, fixed to type 4. The list
     * is stored first so the 880 result can import it.
     */
    private void showNewFolderDialog(ArrayList mediaSet) {
        Intent intent = new Intent(this, InputDialogActivity.class);
        intent.putExtra("input_dialog_title", getString(StringIds.new_folder_title));
        intent.putExtra("input_dialog_old_name", getString(StringIds.new_folder_default_name));
        intent.putExtra("input_dialog_type", 4);
        pendingMediaList = mediaSet;
        startActivityForResult(intent, 880);
    }

    /**
     * A null or empty list returns early, without starting a task or refreshing the views.
     */
    private void importMediaToFolder(FolderItem selectedFolder, ArrayList mediaList) {
        if (mediaList == null || mediaList.size() == 0)
            return;

        VaultOperationRequest task = new VaultOperationRequest(
                selectedFolder,
                mediaList,
                folderController,
                this,
                false,
                false);
        task.execute((Void) null, (Void) null);
        refreshView();
    }

    /**
     * Opens the start-side drawer when it is closed and closes all drawers when it is open.
     */
    private void toggleDrawer() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawers();
        } else {
            drawer.openDrawer(Gravity.START);
        }
    }

    private void onDismissClicked(View view) {
        // Bound to the upsell close icon through settingsClickListener.
        dismissAdBanner();
    }

    private void showAppRater() {
        // Posted from onCreate 500 ms after the launch was counted on a fresh start.
        RateDialog.show(this);
    }

    /**
     * Creates the "Import" directory under the scoped folder path on API 29 and above, or under
     * the legacy path below that. mkdirs failures are caught and reported, and the FolderItem is
     * returned even when the directory could not be made.
     */
    private FolderItem createImportFolder() {
        FolderItem importFolder = null;
        try {
            File folderDir;
            if (Build.VERSION.SDK_INT >= 29) {
                folderDir = new File(MediaFileUtils.folderPath + "/Import");
            } else {
                folderDir = new File(MediaFileUtils.legacyFolderPath + "/Import");
            }
            folderDir.mkdirs();
        } catch (Throwable ex) {
            Log.e("MainActivity", "createFolder err", ex);
            ErrorReporter.report(ex);
        }
        importFolder = new FolderItem("Import");
        return importFolder;
    }

    private void loadNativeAd() {
        // No ad manager means no ads have started, as for premium users, so there is nothing to
        // show and no retry.
        if (InAppAdManager.getInstance().adManager == null) return;
        AdModel adModel = InAppAdManager.getInstance().adManager.getNativeAd();

        // A model that is not a native ad yet schedules a retry 500 ms later. An AppLovin model is
        // rendered into a MaxNativeAdView template, a GAM model into an inflated NativeAdView, and
        // both end by cross-fading from the footer to the ad frame.
        if (adModel instanceof NativeAdModel) {
            NativeAdModel nativeAdModel = (NativeAdModel) adModel;
            // The ad frame starts transparent so the new ad only appears through crossFadeViews.
            adFrame.setAlpha(0f);

            if (nativeAdModel instanceof ApplovinNativeAdModel) {
                MaxNativeAdView adView = buildNativeAdView();
                MaxAd ad = ((ApplovinNativeAdModel) nativeAdModel).getAd();

                // A null MaxAd leaves the template unrendered, but the empty template still
                // replaces the frame's contents.
                if (ad != null) {
                    InAppAdManager.getInstance().adManager.renderCustomTemplate(adView, ad);
                    adView.renderCustomNativeAdView(ad.getNativeAd());
                }
                adFrame.removeAllViews();
                adFrame.addView(adView);

            } else if (nativeAdModel instanceof GamNativeAdModel) {
                populateNativeAdView(((GamNativeAdModel) nativeAdModel).getAd(),
                        getLayoutInflater(), adFrame);
            }

            crossFadeViews(adFooterContainer, adFrame);

        } else {
            // Retry up to 10 times while the native ad is not ready
            if (nativeAdRetryCount++ < 10) {
                mainHandler.postDelayed(this::loadNativeAd, 500);
            }
        }
    }

    /**
     * The binder ties the template layout to the four asset view ids. The layout must contain
     * these ids for the SDK to fill headline, body, icon and call to action.
     */
    private MaxNativeAdView buildNativeAdView() {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(DrawableIds.native_ad_max)
                .setTitleTextViewId(ViewIds.ad_headline)
                .setBodyTextViewId(ViewIds.ad_body)
                .setIconImageViewId(ViewIds.ad_icon)
                .setCallToActionButtonId(ViewIds.ad_call_to_action)
                .build();
        return new MaxNativeAdView(binder, this);
    }

    /**
     * Inflates the GAM template, registers its asset views, fills their texts and the optional
     * icon, and only then attaches the ad with setNativeAd so the SDK tracks the registered views.
     * A null ad returns at once. Any failure is reported and leaves the frame as it was.
     */
    private void populateNativeAdView(NativeAd nativeAd, LayoutInflater inflater, FrameLayout adFrameLayout) {
        if (nativeAd == null) {
            return;
        }
        try {
            // Inflated without a parent because the view is added to the frame explicitly after it
            // has been filled.
            NativeAdView adView = (NativeAdView) inflater
                    .inflate(DrawableIds.native_ad_gam, null);
            adView.setHeadlineView(adView.findViewById(ViewIds.ad_headline));
            adView.setBodyView(adView.findViewById(ViewIds.ad_body));
            adView.setCallToActionView(adView.findViewById(ViewIds.ad_call_to_action));
            adView.setIconView(adView.findViewById(ViewIds.ad_icon));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            NativeAd.Image icon = nativeAd.getIcon();
            if (icon != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            }

            adView.setNativeAd(nativeAd);

            // The old contents are removed only after the new view is fully built, so a failure
            // above leaves the previous ad in place.
            adFrameLayout.removeAllViews();
            adFrameLayout.addView(adView);

        } catch (Throwable ex) {
            Log.e("MainActivity", "populateNativeAdView err", ex);
            ErrorReporter.report(ex);
        }
    }

    // Ad mode 0 means the upsell bar may be shown
    private boolean isAdModeOff(int adMode) {
        return adMode == 0;
    }

    /**
     * Decides upsell versus banner in updatePremiumBar. 0, 2 and 4 are even, and so is -2, since
     * -2 % 2 is 0. -1 % 2 is -1, so negative odd counters count as odd too.
     */
    private boolean isEvenCounter(int counter) {
        return (counter % 2 == 0);
    }

    private void scheduleAdLoad(boolean immediate) {
        // An immediate load uses 0 ms. Otherwise the native ad is requested 5 s later.
        mainHandler.postDelayed(this::loadNativeAd, immediate ? 0 : 5000);
    }

    /**
     * Leaves 56 dp at the bottom of main_content for the ad bar, or none without ads. main_content
     * must sit directly in a RelativeLayout, because its layout params are cast to
     * RelativeLayout.LayoutParams, and requestLayout applies the change.
     */
    private void updateBottomBarMargin(boolean withAd) {
        View content = (LinearLayout) findViewById(ViewIds.main_content);
        if (content != null) {
            ((RelativeLayout.LayoutParams) content.getLayoutParams()).bottomMargin =
                    withAd ? (int) DimenUtil.dpToPx(getResources(), 56) : 0;
            content.requestLayout();
        }
    }

    /**
     * Builds the bottom bar for the current state. Premium hides everything and removes the bottom
     * margin. Otherwise ad mode 0 with an even banner counter shows the upsell with the footer, ad
     * mode 0 with an odd counter shows the banner frame without the upsell, and any other ad mode
     * never shows the upsell. The native-ad mode preference decides whether an ad is loaded.
     */
    private void updatePremiumBar() {
        try {
            // Premium is read from the billing loader here, while updatePremiumUi reads
            // AppPreferences, so the two parts of the screen follow separate sources.
            if (AdLoader.getInstance(this).isPremium()) {
                //google premium
                adContainer.setVisibility(View.GONE);
                bannerFrame.setVisibility(View.GONE);
                adFrame.removeAllViews();
                updateBottomBarMargin(false);
            } else {
                // We're showing ads
                int adMode = AdSchedule.getAdMode(this);
                if (isAdModeOff(adMode)) {
                    int counterAdsBanner = AdSchedule.getBannerCounter(this);
                    if (isEvenCounter(counterAdsBanner)) {
                        adFooterContainer.setVisibility(View.VISIBLE);
                        adContainer.setVisibility(View.VISIBLE);
                        // Trace for mode 0 with counter 4: upsell and footer are shown. Native
                        // mode 1 also shows the banner and ad frames, sets a 56 dp margin and
                        // loads at once. Any other native mode hides the banner, clears the frame
                        // and removes the margin.
                        if (AppPreferences.getInstanceWithContext(this).getHomeNativeAdMode() == 1) {
                            bannerFrame.setVisibility(View.VISIBLE);
                            adFrame.setVisibility(View.VISIBLE);
                            updateBottomBarMargin(true);
                            scheduleAdLoad(true);
                        } else {
                            bannerFrame.setVisibility(View.GONE);
                            adFrame.removeAllViews();
                            updateBottomBarMargin(false);
                        }
                    } else {

                        // Trace for mode 0 with counter 3: the upsell is hidden, and the banner
                        // frame and margin are shown whatever the native mode. With native mode 1
                        // the ad loads only after 5 s. Otherwise only the ad frame is hidden.
                        adContainer.setVisibility(View.GONE);
                        adFooterContainer.setVisibility(View.VISIBLE);

                        bannerFrame.setVisibility(View.VISIBLE);
                        updateBottomBarMargin(true);

                        if (AppPreferences.getInstanceWithContext(this).getHomeNativeAdMode() == 1) {
                            adFrame.setVisibility(View.VISIBLE);

                            scheduleAdLoad(false);
                        } else {
                            adFrame.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A non-zero ad mode, such as 5 after the upsell was dismissed, behaves like
                    // the even-counter case without the upsell.
                    adContainer.setVisibility(View.GONE);
                    adFooterContainer.setVisibility(View.VISIBLE);

                    if (AppPreferences.getInstanceWithContext(this).getHomeNativeAdMode() == 1) {
                        bannerFrame.setVisibility(View.VISIBLE);
                        adFrame.setVisibility(View.VISIBLE);
                        updateBottomBarMargin(true);
                        scheduleAdLoad(true);
                    } else {
                        bannerFrame.setVisibility(View.GONE);
                        adFrame.removeAllViews();
                        updateBottomBarMargin(false);
                    }
                }
            }
        } catch (Throwable ex) {
            // Failures here are only logged, not reported, so a broken bar shows up only in
            // logcat.
            Log.e("MainActivity", "Toggle Premium bar", ex);
        }
    }
    /*
     * Fade in fadeIn, and fade out fadeOut
     */
    private void crossFadeViews(final View fadeOut, final View fadeIn) {
        // Both animations last 500 ms and start together, so the two views cross over at the same
        // time.
        int fadeDuration = 500;

        // Make sure fadeIn is invisible
        fadeIn.setAlpha(0f);

        // fadeOut is set to GONE only when its fade ends, so it stops taking layout space only
        // after it has become invisible.
        fadeOut.animate()
                .alpha(0f)
                .setDuration(fadeDuration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After fadeOut is done, hide it completely
                        fadeOut.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                })
                .start();

        // fadeIn, set to alpha 0 above, rises to fully opaque over the same 500 ms.
        fadeIn.animate()
                .alpha(1f)
                .setDuration(fadeDuration)
                .start();
    }
    /**
     * Ad mode 5 is non-zero, so later updatePremiumBar calls keep the upsell hidden until
     * AdSchedule.updateAdMode stores another mode.
     */
    private void dismissAdBanner() {
        adContainer.setVisibility(View.GONE);
        AdSchedule.setAdMode(this, 5);
    }

    /* ************************************************* */
    private void showStorageSwitchDialog() {
        // Reached when the vault folder exists but cannot be written although the storage
        // permissions are granted. Only the positive button acts, through switchStorageListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(StringIds.storage_switch_message);
        builder.setTitle(StringIds.storage_switch_title);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Switch to Internal Memory", switchStorageListener);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Moves the default storage. On API 29 and above the app-specific external files directory is
     * stored as the new location, and below that the external storage root. The matching folder
     * path is then created if it is missing. Any failure, such as a null files directory, is
     * reported and the dialog is still dismissed.
     */
    DialogInterface.OnClickListener switchStorageListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            try {
                File testDir;
                if (Build.VERSION.SDK_INT >= 29) {
                    String internalPath = getExternalFilesDir(null).getPath();
                    AppPreferences.getInstance().setDefaultStorageLocationNew(internalPath);
                    testDir = new File(MediaFileUtils.folderPath);
                } else {
                    String externalPath = Environment.getExternalStorageDirectory().getPath();
                    AppPreferences.getInstance().setDefaultStorageLocation(externalPath);
                    testDir = new File(MediaFileUtils.legacyFolderPath);
                }
                if (!testDir.exists()) {
                    testDir.mkdirs();
                }
                dialog.dismiss();
            } catch (Throwable ex) {
                Log.e("MainActivity", "switchInternalAction err", ex);
                ErrorReporter.report(ex);
                dialog.dismiss();
            }
        }
    };

    /* ************************************************* */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // super.onCreate is guarded because nothing later can work without it. The activity
            // finishes without setting any content.
            super.onCreate(savedInstanceState);
        } catch (Exception ex) {
            // We can't proceed if that happens so we quit
            ErrorReporter.report(ex);
            finish();
            return;
        }
        // A copy of the incoming state is kept on the instance, while onCreate keeps reading its
        // own parameter.
        this.savedInstanceState = savedInstanceState;

        if (DebugFlags.DEBUG) {
            Log.d("MainActivity", "Main Activity onCreate");
        }
        // Set early so that callbacks triggered during the rest of onCreate can already reach this
        // screen statically.
        instance = this;

        boolean freshStart = false;
        // Null state means a real launch and not a recreation. Only real launches count toward the
        // app rater and premium prompts, and only recreations restore START_NANOS.
        if (savedInstanceState == null) {
            freshStart = true;
        }

        try {
            setContentView(DrawableIds.activity_main);
        } catch (Exception ex) {
            // We can't proceed if that happens so we quit
            ErrorReporter.report(ex);
            finish();
            return;
        }

        Analytics.getInstance(this);
        PermissionManager.INSTANCE.initialize(getApplicationContext());

        firstRun = false;

        try {
            if( AppPreferences.getInstanceWithContext(this).isFirstRun()) {
                // The preference is cleared at once, so only this launch takes the first-run path,
                // even if setup below fails.
                AppPreferences.getInstanceWithContext(this).setFirstRun(false);
                firstRun = true;
                AdManager2.setUnlocked(true);
                AdManager2.markPaused();
                // The paywall opens 400 ms later through mainHandler, after onCreate has returned
                // and the layout is in place.
                mainHandler.postDelayed(this::showPremiumPaywall, 400);
            }
        }
        catch (Exception ex) {
            ErrorReporter.report(ex);
        }


        // Runs before the pager is built. An unwritable folder can start a permission request or
        // the storage dialog while the screen is still being assembled.
        ensureVaultFolder();

        viewPager = (ViewPager) findViewById(ViewIds.pager);

        if (viewPager != null) {
            pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // With two pages, a limit of 1 keeps both fragments alive. applyThemePalette and
            // onPageIndexChanged rely on this when they cast page 1 without a null check.
            viewPager.setOffscreenPageLimit(1);
            viewPager.addOnPageChangeListener(this);
        }

        // The receiver gets the three actions below through BroadcastHelper and is unregistered in
        // onDestroy. The cloud events then reach onColorChanged.
        broadcastReceiver = new CloudSyncReceiver(receiverHandler);
        localBroadcastManager = BroadcastHelper.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CloudSyncService.intentAction);
        intentFilter.addAction(CloudSyncService.fullSyncMainActivityAction);
        intentFilter.addAction("PRIVACY_OPTIONS_REQUIREMENT_STATUS_ACTION");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        // Open left slider
        ImageButton xrightButton = (ImageButton) findViewById(ViewIds.drawer_button);
        // The drawer button shares toolbarClickListener, which toggles the drawer for this id and
        // returns before the delayed close.
        xrightButton.setOnClickListener(toolbarClickListener);

        headerBar = (LinearLayout) findViewById(ViewIds.drawer_header);
        getResources();

        // Banner Ad button
        adContainer = (LinearLayout) findViewById(ViewIds.upsell_container);

        // Install App Password
        LinearLayout setupButton = (LinearLayout) findViewById(ViewIds.menu_setup);
        setupButton.setOnClickListener(toolbarClickListener);
        setupIcon = (ImageView) findViewById(ViewIds.menu_setup_icon);

        // Premium button
        premiumButton = (LinearLayout) findViewById(ViewIds.menu_premium);
        premiumButton.setOnClickListener(toolbarClickListener);
        premiumIcon = (ImageView) findViewById(ViewIds.menu_premium_icon);
        premiumLabel = (TextView) findViewById(ViewIds.menu_premium_text);

        // Break-in list
        LinearLayout breakInButton = (LinearLayout) findViewById(ViewIds.menu_break_in);
        breakInButton.setOnClickListener(toolbarClickListener);
        breakInIcon = (ImageView) findViewById(ViewIds.menu_break_in_icon);

        // Theme button
        LinearLayout changeThemeButton = (LinearLayout) findViewById(ViewIds.menu_theme);
        changeThemeButton.setOnClickListener(toolbarClickListener);

        // Prevent uninstall
        LinearLayout preventUninstallButton = (LinearLayout) findViewById(ViewIds.menu_prevent_uninstall);
        preventUninstallButton.setOnClickListener(toolbarClickListener);
        uninstallIcon = (ImageView) findViewById(ViewIds.menu_prevent_uninstall_icon);

        // Share App
        LinearLayout shareButton = (LinearLayout) findViewById(ViewIds.menu_share);
        shareButton.setOnClickListener(toolbarClickListener);

        // Password recovery
        LinearLayout recoveryButton = (LinearLayout) findViewById(ViewIds.menu_recovery);
        recoveryButton.setOnClickListener(toolbarClickListener);
        recoveryIcon = (ImageView) findViewById(ViewIds.menu_recovery_icon);

        LinearLayout policyButton = (LinearLayout) findViewById(ViewIds.menu_policy);
        policyButton.setOnClickListener(toolbarClickListener);

        //Promo Controls start
        promoBanner = (LinearLayout) findViewById(ViewIds.menu_privacy);
        // premiumBanner is the subscription row that updatePremiumUi shows for premium users.
        // promoBanner is toggled by event 11111 in onColorChanged.
        premiumBanner = (LinearLayout) findViewById(ViewIds.menu_subscription);
        //Promo Controls end

        subscriptionIcon = (ImageView) findViewById(ViewIds.menu_subscription_icon);
        tabBarBackground = (FrameLayout) findViewById(ViewIds.tab_background);

        rootLayout = (RelativeLayout) findViewById(ViewIds.main_root);

        // Setup the popup menus
        folderController = new PhotoDeskToolbarHandler(this, 0);

        // Drawer
        drawer = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        // ARGB colour: alpha 0x55 is 85 of 255, roughly a one-third black scrim over the content
        // while the drawer is open.
        drawer.setScrimColor(0x55000000);

        tabLayout = (SmartTabLayout) findViewById(ViewIds.tabs);
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));

        // Binding the tabs to the pager makes tab taps change pages, and page changes reach
        // onPageSelected through the listener added above.
        tabLayout.setViewPager(viewPager);

        // Colors are applied before updatePremiumUi. Both set the premium label and icon the same
        // way, so the order does not change the result.
        applyThemeColors();
        updatePremiumUi();

        // adFrame is assigned here, and bannerFrame and adFooterContainer further down. All three
        // must be set before updatePremiumBar runs at the end.
        adFrame = (FrameLayout) findViewById(ViewIds.native_ad_frame);

        //Ad prompt code
        if (freshStart) {
            try {
                AppRater.getInstance().countLaunch(this);
                mainHandler.postDelayed(this::showAppRater, 500);
            } catch (Exception ex) {
                Log.e("MainActivity", "AppRater:onCreate", ex);
                ErrorReporter.report(ex);
            }
        } else {
            // Restoring the timestamp keeps the 3-minute sync gap across recreation instead of
            // syncing again at once.
            lastActiveNanos = savedInstanceState.getLong("START_NANOS");
        }

        // Initialize Google Play Billing
        AdLoader.getInstance(this).init(this, this);
        // Like the photo picker below, this registers for activity results and so has to happen
        // during onCreate, before the activity is started.
        paywallLauncher = new PaywallActivityLauncher(this, this);
        if (freshStart) {
            PremiumPrompt.countPremiumLaunch(this);
        }

        // The cache trim runs on its own thread so file work does not block startup.
        new Thread(VaultFileUtil::trimCacheIfLarge).start();

        // Both branches mark the app initialized, so this runs on at most one non-premium launch,
        // and only a first run also initializes the cookie policy.
        if (!AppPreferences.getInstanceWithContext(this).isPremium()
                && !AppPreferences.getInstanceWithContext(this).isInitialized()) {
            if (firstRun) {
                CookiePolicy.initialize(this);
                AppPreferences.getInstanceWithContext(this).setInitialized(true);
            } else {
                AppPreferences.getInstanceWithContext(this).setInitialized(true);
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
            // The picker allows as many items as the platform limit from
            // MediaStore.getPickImagesMaxLimit, and the chosen URIs go to importPickedMedia.
            photoPickerLauncher =
                    registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(MediaStore.getPickImagesMaxLimit()),
                            new ActivityResultCallback<List<Uri>>() {
                                @Override
                                public void onActivityResult(List<Uri> uris) {
                                    // Process the returned media URIs here
                                    MainActivity.this.importPickedMedia((List) uris);
                                }
                            });
        }
        NetworkMonitor.getInstance().register(this);

        ConsentHelper.requestConsent(this);

        if(!AppPreferences.getInstanceWithContext(this).isPremium()) {
            // Ads are started only for non-premium users. loadNativeAd and handleNavigationAction
            // treat a null adManager as meaning no ads.
            InAppAdManager.getInstance().start(this);

            // Start loading interstitial ad if we have interstitial button type set
            if ((AppPreferences.getInstanceWithContext(this).getBackFromFolderAction() == 1 ||
                    AppPreferences.getInstanceWithContext(this).getInterstitialAction() == 1) &&
                    InterstitialPeriod.isPeriodElapsed(this)) {
                // The interstitial is preloaded only when some button action will show it and the
                // period has already elapsed. start() above is expected to leave adManager set.
                InAppAdManager.getInstance().adManager.loadApplovinInterstitialAd();
            }
        }

        TextView adMessage = (TextView) findViewById(ViewIds.upsell_text);
        Button removeAdsButton = (Button) findViewById(ViewIds.upsell_button);
        ImageView removeBannerButton = (ImageView) findViewById(ViewIds.upsell_close);

        // The row, its text, its button and the footer open the paywall, while the close icon
        // dismisses the upsell through dismissAdBanner.
        adContainer.setOnClickListener(premiumClickListener);
        adMessage.setOnClickListener(premiumClickListener);
        removeAdsButton.setOnClickListener(premiumClickListener);
        removeBannerButton.setOnClickListener(settingsClickListener);

        bannerFrame = (FrameLayout) findViewById(ViewIds.banner_frame);
        adFooterContainer = (LinearLayout) findViewById(ViewIds.ad_footer);
        adFooterContainer.setOnClickListener(premiumClickListener);


        // Runs last because it touches adContainer, adFrame, bannerFrame and adFooterContainer,
        // which are all assigned above.
        updatePremiumBar();
    }

    /**
     * Creates the default vault folder if missing. If the folder is then not writable, storage
     * permissions are requested. If it is writable, a .nomedia file is created once. Every
     * failure, including createNewFile I/O errors, is reported without stopping startup.
     */
    private void ensureVaultFolder() {
        try {
            // Main folder
            File folder = new File(FolderUtils.getDefaultFolder(this));
            if (!folder.exists()) {
                folder.mkdirs();
            }

            if (!folder.canWrite()) {
                requestStoragePermissions();
            } else {
                // Check nomedia
                String nomediaPath = FolderUtils.getDefaultFolder(this) + ".nomedia";
                File nomediaFile = new File(nomediaPath);
                if (!nomediaFile.exists()) {
                    nomediaFile.createNewFile();
                }
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * Reads the primary, secondary and accent colours from preferences and applies them. Primary
     * is used for the root background, icon tints, tab bar and status bar, secondary for the
     * drawer header, and accent for the tab indicator. Each view is null-checked because this can
     * run before some fields are assigned.
     */
    private void applyThemeColors() {
        int textMain = AppPreferences.getInstanceWithContext(this).getPrimaryColor();
        int backgroundMain = AppPreferences.getInstanceWithContext(this).getSecondaryColor();
        int accentColor = AppPreferences.getInstanceWithContext(this).getAccentColor();

        if (rootLayout != null) {
            rootLayout.setBackgroundColor(textMain);
        }

        if (setupIcon != null) {
            setupIcon.setColorFilter(textMain, PorterDuff.Mode.SRC_IN);
        }

        // Icon and label tint depend on premium, matching updatePremiumUi, so a theme change does
        // not undo the premium look.
        if (premiumIcon != null) {
            if (AppPreferences.getInstanceWithContext(this).isPremium()) {
                premiumIcon.setColorFilter(textMain, PorterDuff.Mode.SRC_IN);
            } else {
                premiumIcon.clearColorFilter();
            }
        }
        if (premiumLabel != null) {
            if (AppPreferences.getInstanceWithContext(this).isPremium()) {
                premiumLabel.setTextColor(textMain);
            } else {
                premiumLabel.setTextColor(ContextCompat.getColor(this, ColorRes.text_default));
            }
        }

        if (breakInIcon != null) {
            breakInIcon.setColorFilter(textMain, PorterDuff.Mode.SRC_IN);
        }
        if (uninstallIcon != null) {
            uninstallIcon.setColorFilter(textMain, PorterDuff.Mode.SRC_IN);
        }
        if (recoveryIcon != null) {
            recoveryIcon.setColorFilter(textMain, PorterDuff.Mode.SRC_IN);
        }
        if (subscriptionIcon != null) {
            subscriptionIcon.setColorFilter(textMain, PorterDuff.Mode.SRC_IN);
        }

        // The filter goes on the background drawable itself, so the tab bar takes the primary
        // colour without replacing its shape.
        if (tabBarBackground != null && tabBarBackground.getBackground() != null) {
            tabBarBackground.getBackground().setColorFilter(textMain, PorterDuff.Mode.SRC_IN);
        }

        if (tabLayout != null) {
            tabLayout.setSelectedIndicatorColors(accentColor);
        }

        if (headerBar != null) {
            headerBar.setBackgroundColor(backgroundMain);
        }

        // The status bar follows the primary colour, like the root background.
        getWindow().setStatusBarColor(textMain);
    }

    private View.OnClickListener premiumClickListener = view -> onPremiumButtonClicked(view);

    private View.OnClickListener settingsClickListener = view -> onDismissClicked(view);

    /**
     * Handles the drawer items and the drawer button. The drawer button, theme, share and privacy
     * items act at once and return. All other items launch their screen or paywall and then close
     * the drawer 1 s later, so it slides shut behind the new screen.
     */
    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        private void closeDrawer() {
            if (drawer != null) {
                drawer.closeDrawers();
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == ViewIds.drawer_button) {
                toggleDrawer();
                return;
            } else if (view.getId() == ViewIds.menu_theme) {
                // The drawer closes before the theme picker is added, so the picker is not covered
                // by the open drawer.
                drawer.closeDrawers();
                showChangeThemeDialog();
                return;
            } else if (view.getId() == ViewIds.menu_share) {
                drawer.closeDrawers();
                shareAppLink();
                return;
            } else if(view.getId() == ViewIds.menu_privacy) {
                drawer.closeDrawers();
                // The privacy options come from the consent helper, and the drawer closes first.
                ConsentHelper.showPrivacyOptions(MainActivity.this);
                return;
            } else if (view.getId() == ViewIds.menu_premium) {
                showPremiumPaywall();
            } else if (view.getId() == ViewIds.menu_break_in) {
                Intent intent = new Intent(getApplicationContext(), BreakInListActivity.class);
                // Uses activityLauncher, so a result can only open the paywall through
                // handleLauncherResult.
                activityLauncher.launch(intent);
            } else if (view.getId() == ViewIds.menu_prevent_uninstall) {
                Intent intent = new Intent(getApplicationContext(), PreventUninstallActivity.class);
                // Request 829 is not matched by any branch, so this result goes through the
                // default branch of onActivityResult and its close-settings action.
                startActivityForResult(intent, settingsRequestCode);
            } else if (view.getId() == ViewIds.menu_setup) {
                Intent intent = new Intent(getApplicationContext(), SetupActivity.class);
                activityLauncher.launch(intent);
            } else if (view.getId() == ViewIds.menu_recovery) {
                Intent intent = new Intent(getApplicationContext(), PasswordRecoverySetupActivity.class);
                startActivityForResult(intent, settingsRequestCode);
            } else if (view.getId() == ViewIds.menu_policy) {
                CookiePolicy.openPrivacyPolicy(MainActivity.this);
            } else if (view.getId() == ViewIds.menu_subscription) {
                // Opens the store's subscription management page in a new task, from the
                // premium-only subscription row.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            // Runs for every item that did not return above, including unknown ids.
            mainHandler.postDelayed(() -> closeDrawer() , 1000);
        }
    };

    private void onPremiumButtonClicked(View v) {
        // Throwables from the paywall are only logged, so a failing paywall leaves the screen
        // usable.
        try {
            showPremiumPaywall();
        } catch (Throwable ex) {
            Log.e("MainActivity", "Try Premium", ex);
        }
    }

    /**
     * Synchronized on the activity so overlapping calls do not run their checks in parallel. API
     * 33 and above asks for the media image and video permissions, and older versions ask for the
     * external storage read and write permissions. If both are granted and the folder is still
     * unwritable, the storage switch dialog is shown instead. The outcome arrives in
     * permissionCallback.
     */
    private synchronized void requestStoragePermissions() {
        try {
            // Read storage permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (PermissionManager.INSTANCE.isGranted(Manifest.permission.READ_MEDIA_IMAGES) &&
                        PermissionManager.INSTANCE.isGranted(Manifest.permission.READ_MEDIA_VIDEO)) {
                    showStorageSwitchDialog();
                } else {
                    String[] requiredPermissions = new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO
                    };
                    // The result returns through onRequestPermissionsResult, which forwards it to
                    // PermissionManager and from there to permissionCallback.
                    PermissionManager.INSTANCE.request(this, requiredPermissions, permissionCallback);
                    AdManager2.onExternalActivity();
                }
            } else {
                if (PermissionManager.INSTANCE.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        PermissionManager.INSTANCE.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showStorageSwitchDialog();
                } else {
                    String[] requiredPermissions = new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    PermissionManager.INSTANCE.request(this, requiredPermissions, permissionCallback);
                    AdManager2.onExternalActivity();
                }
            }
        }
        catch (StackOverflowError ex) {
            ErrorReporter.report(ex);
        }
        catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * A grant refreshes the views so the now-readable folder shows up, and a denial closes the
     * screen.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {

        @Override
        public void onGranted() {
                refreshView();
        }

        @Override
        public void onDenied() {
            finish();
        }
    };

    // ====== Activity lifecycle methods ======

    @Override
    protected void onResume() {
        try {
            // A failing super.onResume finishes the activity, so none of the lock, refresh or sync
            // steps below run.
            super.onResume();
        } catch (Exception ex) {
            Log.e("MainActivity", "onResume err1", ex);
            ErrorReporter.report(ex);
            // Something is wrong and we need to quit
            finish();
            return;
        }
        // Trace on a fresh install: the first resume sets the count to 1 and keeps firstRun, and
        // the second sets it to 2 and clears firstRun. The lock check is therefore skipped on both
        // and first applies on the third resume.
        if (resumeCount < 2) {
            resumeCount++;
        }

        if (DebugFlags.DEBUG) {
            Log.d("MainActivity", "Main Activity onResume");
        }

        if (!firstRun) {
            if (DebugFlags.DEBUG) {
                Log.d("MainActivity", "onResume - should we show lock activity?");
            }
            Analytics analytics = Analytics.getInstance(this);

            // The lock check runs with fixed identifiers only when AdManager2 asks for it and
            // analytics exists. Otherwise the lock state is reset.
            if (AdManager2.shouldLock() && analytics != null) {
                analytics.checkLock("com.smsrobot.zikalazapera", "MainActivityzikalazapera");
            } else {
                AdManager2.resetLock();
            }
        } else {
            if(resumeCount >= 2) {
                firstRun = false;
            }
        }

        if (refreshPending) {
            // A 1 s delay lets the resume finish before the folder and grid views reload.
            refreshHandler.postDelayed(refreshRunnable, 1000);
            if (DebugFlags.DEBUG) {
                Log.d("MainActivity", "postDelayed refreshView()");
            }
            refreshPending = false;
        }

        // Only premium users sync on resume. Non-premium users just have the pending flags
        // cleared, with no action taken on them.
        if (AppPreferences.getInstanceWithContext(this).isPremium()) {
            syncOnResume();
        } else {
            if (pendingRefresh || closeSettingsPending) {
                pendingRefresh = false;
                closeSettingsPending = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This will be called whenever you request a permission to the user.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Results are forwarded to PermissionManager, which calls the callback passed to its
            // request, and any failure there is reported.
            PermissionManager.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * Offered when a premium user has no linked account. Cancel only dismisses. The positive
     * button dismisses and opens the account chooser with the "MainActivity" tag, so the result
     * arrives as 991.
     */
    private void showAccountSignInDialog() {
        ThemedDialog alertDialog = new ThemedDialog(this, DrawableIds.dialog_themed);
        alertDialog.setTitle(getString(StringIds.cloud_account_title));
        alertDialog.addMessage(getString(StringIds.cloud_account_message), false);
        alertDialog.setNegativeButton(StringIds.cancel, view -> dismissDialog(alertDialog, view));
        alertDialog.setPositiveButton(StringIds.add_account, view -> onSkipDialogClicked(alertDialog, view));
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Static because it needs only the dialog passed in.
     */
    private static void dismissDialog(ThemedDialog dialog, View v) {
        dialog.dismiss();
    }

    private void onSkipDialogClicked(ThemedDialog dialog, View v) {
        dialog.dismiss();
        requestGoogleAccount("MainActivity");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // dispatchKeyEvent sees both the down and the up event of BACK, so in view type 1 the flag
        // is set once for each before normal dispatch continues.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && GridBaseFragment.viewType == 1) {
            GridBaseFragment.backPressed = true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Back is handled in this order: close the theme picker; while closeMenuFirst is set, only
     * reset the toolbar and a scroll position; on page 0, leave an open folder; otherwise show the
     * exit dialog or do the default back action.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("ChangeThemeFragment");

        if (fragment != null) {
            fm.popBackStack();
            return;
        }

        if(closeMenuFirst) {
            folderController.switchToolbar(0);

            FolderFragment folderFragment = (FolderFragment)getSupportFragmentManager().findFragmentById(ViewIds.folder_holder);
            GridBaseFragment imageFragment;
            // Only one list is reset: the folder list when it is scrolled, otherwise the grid when
            // that is scrolled.
            if (folderFragment != null && folderFragment.isScrolled()) {
                folderFragment.resetScroll();
            }
            else { // Image view
                imageFragment = (GridBaseFragment) getSupportFragmentManager().findFragmentById(ViewIds.image_grid_holder);
                if (imageFragment != null && imageFragment.isScrolled()) {
                    imageFragment.resetScroll();
                }
            }
            return;
        }

        // folderBackEnabled is false while the view-type overlay is open, so back then goes on to
        // the exit handling.
        if( (currentPageIndex == 0) && folderBackEnabled) {
            View folderHolder = findViewById(ViewIds.folder_holder);
            ViewGroup imageGridHolder = (ViewGroup) findViewById(ViewIds.image_grid_holder);
            if(folderHolder != null && imageGridHolder != null && imageGridHolder.getVisibility() == View.VISIBLE) {
                // Set visibility
                imageGridHolder.setVisibility(View.GONE);
                // The grid holder is cleared as well as hidden, so reopening a folder builds fresh
                // content.
                imageGridHolder.removeAllViews();
                folderHolder.setVisibility(View.VISIBLE);

                FolderFragment folderFragment = getFolderFragment();

                // openNextLevel(2) is called on the fragment without a null check, so it relies on
                // page 0 existing while a grid is visible.
                folderFragment.openNextLevel(2);

                // Lets refresh the main view
                setLoadingState(true, "");

                // Leaving a folder is the back-from-folder action, which may show an interstitial
                // for non-premium users.
                handleNavigationAction(backFromFolderCode);
                return;
            }
        }

        try {
            if(AppPreferences.getInstance().getExitDialogMode() == 1) {
                Intent dialogIntent = new Intent(this, ExitDialogActivity.class);
                // The exit dialog returns as 770, and onActivityResult finishes this screen when
                // the user confirms.
                startActivityForResult(dialogIntent, 770);
            }
            else {
               super.onBackPressed();
            }
        } catch (Throwable ex) {
            Log.e("MainActivity", "", ex);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate, so the sync timer survives recreation.
        outState.putLong("START_NANOS", lastActiveNanos);
    }

    @Override
    protected void onPause() {
        if (DebugFlags.DEBUG) {
            Log.d("MainActivity", "Main Activity onPause");
        }

        // AdManager2 is told about the pause before the framework pause runs.
        AdManager2.markPaused();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(DebugFlags.DEBUG) {
            Log.d("MainActivity", "onDestroy");
        }
        super.onDestroy();

        try {
            if (localBroadcastManager != null) {
                // Undoes the registration from onCreate and detaches this activity from the
                // billing loader. Failures are reported because the activity is already being
                // destroyed.
                localBroadcastManager.unregisterReceiver(broadcastReceiver);
            }
            AdLoader.getInstance(this).removeListener(this);
            AdLoader.getInstance(this).release();
        }
        catch (Exception ex) {
            Log.e("MainActivity", "onDestroy", ex);
            ErrorReporter.report(ex);
        }
    }

    /**
     * A non-empty URI list from the photo picker is resolved by a MediaListLoader built with this
     * activity. An empty list, such as when the user picks nothing, is only logged.
     */
    private void importPickedMedia(List contentItems)
    {
        if( !contentItems.isEmpty() )
        {
            if(DebugFlags.DEBUG) {
                Log.d("MainActivity", "Number of items selected: " + contentItems.size());
            }

            MediaListLoader loader = new MediaListLoader(MainActivity.this, contentItems);
            loader.execute((Void) null, (Void) null);
        }
        else
        {
            if(DebugFlags.DEBUG) {
                Log.d("MainActivity", "No media selected");
            }
        }
    }

    /**
     * Imports the selected items. A hidden grid lets the user pick a folder or create one through
     * the new-folder dialog. A visible grid imports into the selected folder, the first listed
     * folder or a new Import folder, in that order, as in onActivityResult.
     */
    @Override
    public void onMediaSelected(ArrayList itemsList) {
        // Selecting media counts as activity and puts off the next automatic sync.
        lastActiveNanos = System.nanoTime();
        // Find the view for both grids
        ViewGroup gridHolder = findViewById(ViewIds.image_grid_holder);
        if (gridHolder != null && gridHolder.getVisibility() != View.VISIBLE) {
            // Show the folder picker and import media when done
            FolderPicker picker;
            picker = new FolderPicker(MainActivity.this);
            picker.setListener((action, aFolder) -> importToFolder(itemsList, action, aFolder));
            picker.setCancelListener(() -> showNewFolderDialog(itemsList));
            picker.show();
        } else {
            FolderFragment folderFragment = getFolderFragment();
            FolderItem item = null;
            if (folderFragment != null &&
                    folderFragment.getSelectedItems() != null &&
                    !folderFragment.getSelectedItems().isEmpty()) {
                item = (FolderItem) folderFragment.getSelectedItems().get(0);
            } else if (FolderFragment.getFolders() != null &&
                    !FolderFragment.getFolders().isEmpty()) {
                item = (FolderItem) FolderFragment.getFolders().get(0);
            } else {
                item = createImportFolder();

                // Add the default folder to folder list
                if (folderFragment != null) {
                    folderFragment.reloadFolders();
                }
            }
            importMediaToFolder(item, itemsList);
        }
    }

    /**
     * Stores the theme id and seventeen colours for themes 1 to 10. Any other id still stores that
     * id but takes theme 1's colours. The activity, page 0, both lists and the backup page are
     * then repainted in turn.
     */
    public void applyThemePalette(int themeId) {
        AppPreferences.getInstance().setThemeId(themeId);

        switch (themeId) {
            // Each case stores the same seventeen colour slots from that theme's resources, so
            // adding a slot means adding it to every case and to the default.
            case 1:
                AppPreferences.getInstance().setBackgroundColor(ContextCompat.getColor(this, ColorRes.theme1_background));
                AppPreferences.getInstance().setBackgroundDarkColor(ContextCompat.getColor(this, ColorRes.theme1_background_dark));
                AppPreferences.getInstance().setBackgroundLightColor(ContextCompat.getColor(this, ColorRes.theme1_background_light));
                AppPreferences.getInstance().setBorderColor(ContextCompat.getColor(this, ColorRes.theme1_border));
                AppPreferences.getInstance().setTitleColor(ContextCompat.getColor(this, ColorRes.theme1_title));
                AppPreferences.getInstance().setAccentColor(ContextCompat.getColor(this, ColorRes.theme1_accent));
                AppPreferences.getInstance().setDividerColor(ContextCompat.getColor(this, ColorRes.theme1_divider));
                AppPreferences.getInstance().setIconColor(ContextCompat.getColor(this, ColorRes.theme1_icon));
                AppPreferences.getInstance().setActionBarColor(ContextCompat.getColor(this, ColorRes.theme1_action_bar));
                AppPreferences.getInstance().setActionBarTextColor(ContextCompat.getColor(this, ColorRes.theme1_action_bar_text));
                AppPreferences.getInstance().setStatusBarColor(ContextCompat.getColor(this, ColorRes.theme1_status_bar));
                AppPreferences.getInstance().setTabColor(ContextCompat.getColor(this, ColorRes.theme1_tab));
                AppPreferences.getInstance().setTextColor(ContextCompat.getColor(this, ColorRes.theme1_text));
                AppPreferences.getInstance().setTextSecondaryColor(ContextCompat.getColor(this, ColorRes.theme1_text_secondary));
                AppPreferences.getInstance().setButtonColor(ContextCompat.getColor(this, ColorRes.theme1_button));
                AppPreferences.getInstance().setButtonPressedColor(ContextCompat.getColor(this, ColorRes.theme1_button_pressed));
                AppPreferences.getInstance().setButtonTextColor(ContextCompat.getColor(this, ColorRes.theme1_button_text));
                break;
            case 2:
                AppPreferences.getInstance().setBackgroundColor(ContextCompat.getColor(this, ColorRes.theme2_background));
                AppPreferences.getInstance().setBackgroundDarkColor(ContextCompat.getColor(this, ColorRes.theme2_background_dark));
                AppPreferences.getInstance().setBackgroundLightColor(ContextCompat.getColor(this, ColorRes.theme2_background_light));
                AppPreferences.getInstance().setBorderColor(ContextCompat.getColor(this, ColorRes.theme2_border));
                AppPreferences.getInstance().setTitleColor(ContextCompat.getColor(this, ColorRes.theme2_title));
                AppPreferences.getInstance().setAccentColor(ContextCompat.getColor(this, ColorRes.theme2_accent));
                AppPreferences.getInstance().setDividerColor(ContextCompat.getColor(this, ColorRes.theme2_divider));
                AppPreferences.getInstance().setIconColor(ContextCompat.getColor(this, ColorRes.theme2_icon));
                AppPreferences.getInstance().setActionBarColor(ContextCompat.getColor(this, ColorRes.theme2_action_bar));
                AppPreferences.getInstance().setActionBarTextColor(ContextCompat.getColor(this, ColorRes.theme2_action_bar_text));
                AppPreferences.getInstance().setStatusBarColor(ContextCompat.getColor(this, ColorRes.theme2_status_bar));
                AppPreferences.getInstance().setTabColor(ContextCompat.getColor(this, ColorRes.theme2_tab));
                AppPreferences.getInstance().setTextColor(ContextCompat.getColor(this, ColorRes.theme2_text));
                AppPreferences.getInstance().setTextSecondaryColor(ContextCompat.getColor(this, ColorRes.theme2_text_secondary));
                AppPreferences.getInstance().setButtonColor(ContextCompat.getColor(this, ColorRes.theme2_button));
                AppPreferences.getInstance().setButtonPressedColor(ContextCompat.getColor(this, ColorRes.theme2_button_pressed));
                AppPreferences.getInstance().setButtonTextColor(ContextCompat.getColor(this, ColorRes.theme2_button_text));
                break;
            case 3:
                AppPreferences.getInstance().setBackgroundColor(ContextCompat.getColor(this, ColorRes.theme3_background));
                AppPreferences.getInstance().setBackgroundDarkColor(ContextCompat.getColor(this, ColorRes.theme3_background_dark));
                AppPreferences.getInstance().setBackgroundLightColor(ContextCompat.getColor(this, ColorRes.theme3_background_light));
                AppPreferences.getInstance().setBorderColor(ContextCompat.getColor(this, ColorRes.theme3_border));
                AppPreferences.getInstance().setTitleColor(ContextCompat.getColor(this, ColorRes.theme3_title));
                AppPreferences.getInstance().setAccentColor(ContextCompat.getColor(this, ColorRes.theme3_accent));
                AppPreferences.getInstance().setDividerColor(ContextCompat.getColor(this, ColorRes.theme3_divider));
                AppPreferences.getInstance().setIconColor(ContextCompat.getColor(this, ColorRes.theme3_icon));
                AppPreferences.getInstance().setActionBarColor(ContextCompat.getColor(this, ColorRes.theme3_action_bar));
                AppPreferences.getInstance().setActionBarTextColor(ContextCompat.getColor(this, ColorRes.theme3_action_bar_text));
                AppPreferences.getInstance().setStatusBarColor(ContextCompat.getColor(this, ColorRes.theme3_status_bar));
                AppPreferences.getInstance().setTabColor(ContextCompat.getColor(this, ColorRes.theme3_tab));
                AppPreferences.getInstance().setTextColor(ContextCompat.getColor(this, ColorRes.theme3_text));
                AppPreferences.getInstance().setTextSecondaryColor(ContextCompat.getColor(this, ColorRes.theme3_text_secondary));
                AppPreferences.getInstance().setButtonColor(ContextCompat.getColor(this, ColorRes.theme3_button));
                AppPreferences.getInstance().setButtonPressedColor(ContextCompat.getColor(this, ColorRes.theme3_button_pressed));
                AppPreferences.getInstance().setButtonTextColor(ContextCompat.getColor(this, ColorRes.theme3_button_text));
                break;
            case 4:
                AppPreferences.getInstance().setBackgroundColor(ContextCompat.getColor(this, ColorRes.theme4_background));
                AppPreferences.getInstance().setBackgroundDarkColor(ContextCompat.getColor(this, ColorRes.theme4_background_dark));
                AppPreferences.getInstance().setBackgroundLightColor(ContextCompat.getColor(this, ColorRes.theme4_background_light));
                AppPreferences.getInstance().setBorderColor(ContextCompat.getColor(this, ColorRes.theme4_border));
                AppPreferences.getInstance().setTitleColor(ContextCompat.getColor(this, ColorRes.theme4_title));
                AppPreferences.getInstance().setAccentColor(ContextCompat.getColor(this, ColorRes.theme4_accent));
                AppPreferences.getInstance().setDividerColor(ContextCompat.getColor(this, ColorRes.theme4_divider));
                AppPreferences.getInstance().setIconColor(ContextCompat.getColor(this, ColorRes.theme4_icon));
                AppPreferences.getInstance().setActionBarColor(ContextCompat.getColor(this, ColorRes.theme4_action_bar));
                AppPreferences.getInstance().setActionBarTextColor(ContextCompat.getColor(this, ColorRes.theme4_action_bar_text));
                AppPreferences.getInstance().setStatusBarColor(ContextCompat.getColor(this, ColorRes.theme4_status_bar));
                AppPreferences.getInstance().setTabColor(ContextCompat.getColor(this, ColorRes.theme4_tab));
                AppPreferences.getInstance().setTextColor(ContextCompat.getColor(this, ColorRes.theme4_text));
                AppPreferences.getInstance().setTextSecondaryColor(ContextCompat.getColor(this, ColorRes.theme4_text_secondary));
                AppPreferences.getInstance().setButtonColor(ContextCompat.getColor(this, ColorRes.theme4_button));
                AppPreferences.getInstance().setButtonPressedColor(ContextCompat.getColor(this, ColorRes.theme4_button_pressed));
                AppPreferences.getInstance().setButtonTextColor(ContextCompat.getColor(this, ColorRes.theme4_button_text));
                break;
            case 5:
                AppPreferences.getInstance().setBackgroundColor(ContextCompat.getColor(this, ColorRes.theme5_background));
                AppPreferences.getInstance().setBackgroundDarkColor(ContextCompat.getColor(this, ColorRes.theme5_background_dark));
                AppPreferences.getInstance().setBackgroundLightColor(ContextCompat.getColor(this, ColorRes.theme5_background_light));
                AppPreferences.getInstance().setBorderColor(ContextCompat.getColor(this, ColorRes.theme5_border));
                AppPreferences.getInstance().setTitleColor(ContextCompat.getColor(this, ColorRes.theme5_title));
                AppPreferences.getInstance().setAccentColor(ContextCompat.getColor(this, ColorRes.theme5_accent));
                AppPreferences.getInstance().setDividerColor(ContextCompat.getColor(this, ColorRes.theme5_divider));
                AppPreferences.getInstance().setIconColor(ContextCompat.getColor(this, ColorRes.theme5_icon));
                AppPreferences.getInstance().setActionBarColor(ContextCompat.getColor(this, ColorRes.theme5_action_bar));
                AppPreferences.getInstance().setActionBarTextColor(ContextCompat.getColor(this, ColorRes.theme5_action_bar_text));
                AppPreferences.getInstance().setStatusBarColor(ContextCompat.getColor(this, ColorRes.theme5_status_bar));
                AppPreferences.getInstance().setTabColor(ContextCompat.getColor(this, ColorRes.theme5_tab));
                AppPreferences.getInstance().setTextColor(ContextCompat.getColor(this, ColorRes.theme5_text));
                AppPreferences.getInstance().setTextSecondaryColor(ContextCompat.getColor(this, ColorRes.theme5_text_secondary));
                AppPreferences.getInstance().setButtonColor(ContextCompat.getColor(this, ColorRes.theme5_button));
                AppPreferences.getInstance().setButtonPressedColor(ContextCompat.getColor(this, ColorRes.theme5_button_pressed));
                AppPreferences.getInstance().setButtonTextColor(ContextCompat.getColor(this, ColorRes.theme5_button_text));
                break;
            case 6:
                AppPreferences.getInstance().setBackgroundColor(ContextCompat.getColor(this, ColorRes.theme6_background));
                AppPreferences.getInstance().setBackgroundDarkColor(ContextCompat.getColor(this, ColorRes.theme6_background_dark));
                AppPreferences.getInstance().setBackgroundLightColor(ContextCompat.getColor(this, ColorRes.theme6_background_light));
                AppPreferences.getInstance().setBorderColor(ContextCompat.getColor(this, ColorRes.theme6_border));
                AppPreferences.getInstance().setTitleColor(ContextCompat.getColor(this, ColorRes.theme6_title));
                AppPreferences.getInstance().setAccentColor(ContextCompat.getColor(this, ColorRes.theme6_accent));
                AppPreferences.getInstance().setDividerColor(ContextCompat.getColor(this, ColorRes.theme6_divider));
                AppPreferences.getInstance().setIconColor(ContextCompat.getColor(this, ColorRes.theme6_icon));
                AppPreferences.getInstance().setActionBarColor(ContextCompat.getColor(this, ColorRes.theme6_action_bar));
                AppPreferences.getInstance().setActionBarTextColor(ContextCompat.getColor(this, ColorRes.theme6_action_bar_text));
                AppPreferences.getInstance().setStatusBarColor(ContextCompat.getColor(this, ColorRes.theme6_status_bar));
                AppPreferences.getInstance().setTabColor(ContextCompat.getColor(this, ColorRes.theme6_tab));
                AppPreferences.getInstance().setTextColor(ContextCompat.getColor(this, ColorRes.theme6_text));
                AppPreferences.getInstance().setTextSecondaryColor(ContextCompat.getColor(this, ColorRes.theme6_text_secondary));
                AppPreferences.getInstance().setButtonColor(ContextCompat.getColor(this, ColorRes.theme6_button));
                AppPreferences.getInstance().setButtonPressedColor(ContextCompat.getColor(this, ColorRes.theme6_button_pressed));
                AppPreferences.getInstance().setButtonTextColor(ContextCompat.getColor(this, ColorRes.theme6_button_text));
                break;
            case 7:
                AppPreferences.getInstance().setBackgroundColor(ContextCompat.getColor(this, ColorRes.theme7_background));
                AppPreferences.getInstance().setBackgroundDarkColor(ContextCompat.getColor(this, ColorRes.theme7_background_dark));
                AppPreferences.getInstance().setBackgroundLightColor(ContextCompat.getColor(this, ColorRes.theme7_background_light));
                AppPreferences.getInstance().setBorderColor(ContextCompat.getColor(this, ColorRes.theme7_border));
                AppPreferences.getInstance().setTitleColor(ContextCompat.getColor(this, ColorRes.theme7_title));
                AppPreferences.getInstance().setAccentColor(ContextCompat.getColor(this, ColorRes.theme7_accent));
                AppPreferences.getInstance().setDividerColor(ContextCompat.getColor(this, ColorRes.theme7_divider));
                AppPreferences.getInstance().setIconColor(ContextCompat.getColor(this, ColorRes.theme7_icon));
                AppPreferences.getInstance().setActionBarColor(ContextCompat.getColor(this, ColorRes.theme7_action_bar));
                AppPreferences.getInstance().setActionBarTextColor(ContextCompat.getColor(this, ColorRes.theme7_action_bar_text));
                AppPreferences.getInstance().setStatusBarColor(ContextCompat.getColor(this, ColorRes.theme7_status_bar));
                AppPreferences.getInstance().setTabColor(ContextCompat.getColor(this, ColorRes.theme7_tab));
                AppPreferences.getInstance().setTextColor(ContextCompat.getColor(this, ColorRes.theme7_text));
                AppPreferences.getInstance().setTextSecondaryColor(ContextCompat.getColor(this, ColorRes.theme7_text_secondary));
                AppPreferences.getInstance().setButtonColor(ContextCompat.getColor(this, ColorRes.theme7_button));
                AppPreferences.getInstance().setButtonPressedColor(ContextCompat.getColor(this, ColorRes.theme7_button_pressed));
                AppPreferences.getInstance().setButtonTextColor(ContextCompat.getColor(this, ColorRes.theme7_button_text));
                break;
            case 8:
                AppPreferences.getInstance().setBackgroundColor(ContextCompat.getColor(this, ColorRes.theme8_background));
                AppPreferences.getInstance().setBackgroundDarkColor(ContextCompat.getColor(this, ColorRes.theme8_background_dark));
                AppPreferences.getInstance().setBackgroundLightColor(ContextCompat.getColor(this, ColorRes.theme8_background_light));
                AppPreferences.getInstance().setBorderColor(ContextCompat.getColor(this, ColorRes.theme8_border));
                AppPreferences.getInstance().setTitleColor(ContextCompat.getColor(this, ColorRes.theme8_title));
                AppPreferences.getInstance().setAccentColor(ContextCompat.getColor(this, ColorRes.theme8_accent));
                AppPreferences.getInstance().setDividerColor(ContextCompat.getColor(this, ColorRes.theme8_divider));
                AppPreferences.getInstance().setIconColor(ContextCompat.getColor(this, ColorRes.theme8_icon));
                AppPreferences.getInstance().setActionBarColor(ContextCompat.getColor(this, ColorRes.theme8_action_bar));
                AppPreferences.getInstance().setActionBarTextColor(ContextCompat.getColor(this, ColorRes.theme8_action_bar_text));
                AppPreferences.getInstance().setStatusBarColor(ContextCompat.getColor(this, ColorRes.theme8_status_bar));
                AppPreferences.getInstance().setTabColor(ContextCompat.getColor(this, ColorRes.theme8_tab));
                AppPreferences.getInstance().setTextColor(ContextCompat.getColor(this, ColorRes.theme8_text));
                AppPreferences.getInstance().setTextSecondaryColor(ContextCompat.getColor(this, ColorRes.theme8_text_secondary));
                AppPreferences.getInstance().setButtonColor(ContextCompat.getColor(this, ColorRes.theme8_button));
                AppPreferences.getInstance().setButtonPressedColor(ContextCompat.getColor(this, ColorRes.theme8_button_pressed));
                AppPreferences.getInstance().setButtonTextColor(ContextCompat.getColor(this, ColorRes.theme8_button_text));
                break;

            case 9:
                AppPreferences.getInstance().setBackgroundColor(ContextCompat.getColor(this, ColorRes.theme9_background));
                AppPreferences.getInstance().setBackgroundDarkColor(ContextCompat.getColor(this, ColorRes.theme9_background_dark));
                AppPreferences.getInstance().setBackgroundLightColor(ContextCompat.getColor(this, ColorRes.theme9_background_light));
                AppPreferences.getInstance().setBorderColor(ContextCompat.getColor(this, ColorRes.theme9_border));
                AppPreferences.getInstance().setTitleColor(ContextCompat.getColor(this, ColorRes.theme9_title));
                AppPreferences.getInstance().setAccentColor(ContextCompat.getColor(this, ColorRes.theme9_accent));
                AppPreferences.getInstance().setDividerColor(ContextCompat.getColor(this, ColorRes.theme9_divider));
                AppPreferences.getInstance().setIconColor(ContextCompat.getColor(this, ColorRes.theme9_icon));
                AppPreferences.getInstance().setActionBarColor(ContextCompat.getColor(this, ColorRes.theme9_action_bar));
                AppPreferences.getInstance().setActionBarTextColor(ContextCompat.getColor(this, ColorRes.theme9_action_bar_text));
                AppPreferences.getInstance().setStatusBarColor(ContextCompat.getColor(this, ColorRes.theme9_status_bar));
                AppPreferences.getInstance().setTabColor(ContextCompat.getColor(this, ColorRes.theme9_tab));
                AppPreferences.getInstance().setTextColor(ContextCompat.getColor(this, ColorRes.theme9_text));
                AppPreferences.getInstance().setTextSecondaryColor(ContextCompat.getColor(this, ColorRes.theme9_text_secondary));
                AppPreferences.getInstance().setButtonColor(ContextCompat.getColor(this, ColorRes.theme9_button));
                AppPreferences.getInstance().setButtonPressedColor(ContextCompat.getColor(this, ColorRes.theme9_button_pressed));
                AppPreferences.getInstance().setButtonTextColor(ContextCompat.getColor(this, ColorRes.theme9_button_text));
                break;
            case 10:
                AppPreferences.getInstance().setBackgroundColor(ContextCompat.getColor(this, ColorRes.theme10_background));
                AppPreferences.getInstance().setBackgroundDarkColor(ContextCompat.getColor(this, ColorRes.theme10_background_dark));
                AppPreferences.getInstance().setBackgroundLightColor(ContextCompat.getColor(this, ColorRes.theme10_background_light));
                AppPreferences.getInstance().setBorderColor(ContextCompat.getColor(this, ColorRes.theme10_border));
                AppPreferences.getInstance().setTitleColor(ContextCompat.getColor(this, ColorRes.theme10_title));
                AppPreferences.getInstance().setAccentColor(ContextCompat.getColor(this, ColorRes.theme10_accent));
                AppPreferences.getInstance().setDividerColor(ContextCompat.getColor(this, ColorRes.theme10_divider));
                AppPreferences.getInstance().setIconColor(ContextCompat.getColor(this, ColorRes.theme10_icon));
                AppPreferences.getInstance().setActionBarColor(ContextCompat.getColor(this, ColorRes.theme10_action_bar));
                AppPreferences.getInstance().setActionBarTextColor(ContextCompat.getColor(this, ColorRes.theme10_action_bar_text));
                AppPreferences.getInstance().setStatusBarColor(ContextCompat.getColor(this, ColorRes.theme10_status_bar));
                AppPreferences.getInstance().setTabColor(ContextCompat.getColor(this, ColorRes.theme10_tab));
                AppPreferences.getInstance().setTextColor(ContextCompat.getColor(this, ColorRes.theme10_text));
                AppPreferences.getInstance().setTextSecondaryColor(ContextCompat.getColor(this, ColorRes.theme10_text_secondary));
                AppPreferences.getInstance().setButtonColor(ContextCompat.getColor(this, ColorRes.theme10_button));
                AppPreferences.getInstance().setButtonPressedColor(ContextCompat.getColor(this, ColorRes.theme10_button_pressed));
                AppPreferences.getInstance().setButtonTextColor(ContextCompat.getColor(this, ColorRes.theme10_button_text));
                break;
            // The unknown-id fallback writes theme 1's colours while the stored theme id keeps the
            // unknown value.
            default:
                AppPreferences.getInstance().setBackgroundColor(ContextCompat.getColor(this, ColorRes.theme1_background));
                AppPreferences.getInstance().setBackgroundDarkColor(ContextCompat.getColor(this, ColorRes.theme1_background_dark));
                AppPreferences.getInstance().setBackgroundLightColor(ContextCompat.getColor(this, ColorRes.theme1_background_light));
                AppPreferences.getInstance().setBorderColor(ContextCompat.getColor(this, ColorRes.theme1_border));
                AppPreferences.getInstance().setTitleColor(ContextCompat.getColor(this, ColorRes.theme1_title));
                AppPreferences.getInstance().setAccentColor(ContextCompat.getColor(this, ColorRes.theme1_accent));
                AppPreferences.getInstance().setDividerColor(ContextCompat.getColor(this, ColorRes.theme1_divider));
                AppPreferences.getInstance().setIconColor(ContextCompat.getColor(this, ColorRes.theme1_icon));
                AppPreferences.getInstance().setActionBarColor(ContextCompat.getColor(this, ColorRes.theme1_action_bar));
                AppPreferences.getInstance().setActionBarTextColor(ContextCompat.getColor(this, ColorRes.theme1_action_bar_text));
                AppPreferences.getInstance().setStatusBarColor(ContextCompat.getColor(this, ColorRes.theme1_status_bar));
                AppPreferences.getInstance().setTabColor(ContextCompat.getColor(this, ColorRes.theme1_tab));
                AppPreferences.getInstance().setTextColor(ContextCompat.getColor(this, ColorRes.theme1_text));
                AppPreferences.getInstance().setTextSecondaryColor(ContextCompat.getColor(this, ColorRes.theme1_text_secondary));
                AppPreferences.getInstance().setButtonColor(ContextCompat.getColor(this, ColorRes.theme1_button));
                AppPreferences.getInstance().setButtonPressedColor(ContextCompat.getColor(this, ColorRes.theme1_button_pressed));
                AppPreferences.getInstance().setButtonTextColor(ContextCompat.getColor(this, ColorRes.theme1_button_text));
                break;
        }

        // Activity-level colours are repainted first, then page 0, which is cast to MainPageViews
        // without a null check.
        applyThemeColors();
        ((MainPageViews)pagerAdapter.getPageFragment(viewPager, 0)).applyTheme(this);

        // The toolbar goes back to mode 0 and one scrolled list is reset, the same steps as the
        // closeMenuFirst back path.
        folderController.switchToolbar(0);

        FolderFragment folderFragment = (FolderFragment) getSupportFragmentManager().findFragmentById(ViewIds.folder_holder);
        GridBaseFragment imageFragment;
        if (folderFragment != null && folderFragment.isScrolled()) {
            folderFragment.resetScroll();
        } else { // Image view
            imageFragment = (GridBaseFragment) getSupportFragmentManager().findFragmentById(ViewIds.image_grid_holder);
            if (imageFragment != null && imageFragment.isScrolled()) {
                imageFragment.resetScroll();
            }
        }

        // Only the grid and list folder fragments rebuild their layout with the new colours. Other
        // fragment types are left to refreshView below.
        if(folderFragment instanceof GridFolderFragment) {
            ((GridFolderFragment)folderFragment).refreshLayout();
        }
        else if(folderFragment instanceof ListViewFragment) {
                ((ListViewFragment)folderFragment).refreshLayout();
        }

        refreshView();


        // Page 1 is cast without a null check, which relies on the pager's offscreen limit keeping
        // it alive while page 0 is shown.
        BackupFragment backupFragment = (BackupFragment)pagerAdapter.getPageFragment(viewPager, 1);
        backupFragment.applyTheme(this);
        backupFragment.updateSyncStatusImage();
        View mainView1 = backupFragment.getView();
        if(mainView1 != null) {
            // Invalidating the backup page's root view redraws it with the new colours.
            mainView1.invalidate();
        }
    }
}
