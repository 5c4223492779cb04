/*
 * Shows the cloud backup screen: a storage gauge, a sync status banner, backup toggles and a
 * button that starts an account check followed by a chain of backup tasks. Sync status, sizes,
 * size unit and account are read from AppPreferences. updateSyncStatusImage picks the banner from
 * the stored status and calls updateFreeSpace, which fills the size texts and the usage fields
 * that updateProgressWheel and the tap-started animation read. A backup click sets accountBusy and
 * disables the button; CloudCheckTask continues in onCheckFinished, which may start BackupDataTask
 * runs whose completion in onBackupTaskFinished either starts the next run or re-enables the
 * button. The sync receiver is registered in onCreate and the billing listener in onCreateView,
 * both are removed in onDestroy, and the view fields exist only after onCreateView.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.lock.ui.ColorChangeListener;
import app.resources.BoolRes;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import res.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.android.billingclient.api.Purchase;
import com.jalleria.photo.vault.fotox.pro.cloud.BackupDataTask;
import com.jalleria.photo.vault.fotox.pro.cloud.CloudCheckTask;
import com.jalleria.photo.vault.fotox.pro.cloud.CloudStartJobUtil;
import com.jalleria.photo.vault.fotox.pro.cloud.CloudSyncService;
import com.jalleria.photo.vault.fotox.pro.cloud.CloudTaskManager;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.ThemedDialog;

import callbacks.ErrorReporter;
import billing.AdLoader;
import broadcast.BroadcastHelper;
import sync.CloudSyncReceiver;
import sync.WeakHandler;
import util.DebugFlags;
import util.DimenUtil;
import util.LocaleUtil;

import java.io.IOException;
import java.util.List;

import todddavies.components.progressbar.ProgressWheel;

/**
 * The four interfaces are how sync status events, the two task types and billing changes reach
 * this screen; each callback is routed to the banner, gauge or button logic below.
 */
public class BackupFragment extends Fragment implements ColorChangeListener, BackupDataTask.BackupTaskListener, CloudCheckTask.CheckListener, AdLoader.BillingListener {

    TextView statusText;
    /**
     * Boxed byte counts read from preferences in updateFreeSpace; totalSpace is free plus used, so
     * used divided by total gives the gauge ratio.
     */
    Long freeSpace;
    Long usedSpace;
    Long totalSpace;
    String freeSpaceText;
    String usedSpaceText;
    String totalSpaceText;
    TextView storageSummaryView;
    TextView usedSpaceView;
    Button backupButton;
    CheckBox backupActiveCheckBox;
    CheckBox wifiOnlyCheckBox;
    FrameLayout upgradeFrame;
    ImageView statusImage;
    private ImageView helpImage;
    private RadioButton unitMbRadio;
    private RadioButton unitGbRadio;
    LinearLayout resetLayout;
    Button resetButton;
    /**
     * True while progressTicker is scheduled; startProgressAnimation refuses to start a second run
     * until the final tick clears it.
     */
    boolean animating = false;
    /**
     * Percent shown by the current tick, counting from 0 up to usagePercent.
     */
    private int animStep = 0;
    /**
     * usageRatio is used over total from updateFreeSpace. targetAngle maps it onto 0 to 360
     * degrees and usagePercent onto 0 to 100 by truncation. angleStep is the degrees per percent
     * step, and frameDelay is the delay between ticks, which grows by one each tick.
     */
    float usageRatio = 0;
    float targetAngle = 0;
    int usagePercent = 0;
    float angleStep = 0;
    int frameDelay = 0;
    float currentAngle = 0;
    /**
     * Set while an account check or a backup task chain is running. Task callbacks act only while
     * it is true, and onBackupClick ignores clicks while it is set.
     */
    boolean accountBusy = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; it drives the gauge
     * animation and the hop out of the billing callback.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Handed to the CloudSyncReceiver created in onCreate, with this fragment as its target.
     */
    private final Handler eventHandler = new WeakHandler(this);
    private CloudSyncReceiver syncReceiver = null;
    /**
     * Latest BackupDataTask started by startDownload or onBackupTaskFinished.
     */
    private BackupDataTask backupTask;
    BroadcastHelper broadcastHelper;
    /**
     * Formats a byte count in the unit stored in preferences: 0 gives MB and any other value GB,
     * while counts below 1024 come back raw with B. exp is the natural power of 1024, so 1536
     * bytes gives exp 1 and prefix K. With unit 0, 1536/1048576 prints as 0.00, so the K fallback
     * gives 1.50 KB. A result whose decimals are both zero loses them: 2147483648 bytes in GB
     * prints 2.00 and becomes 2 GB.
     */
    private String formatSize(Context context, long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double size = bytes;
        // Whole part of the base-1024 logarithm; the largest long gives 6, which still indexes E
        // in the prefix string.
        int exp = (int) (Math.log(size) / Math.log(1024));
        String pre = String.valueOf("KMGTPE".charAt(exp - 1));
        int unit = AppPreferences.of(context).getVaultBackupUnit();
        String unitPrefix = unit == 0 ? "M" : "G";
        // value and zero are both formatted in the default locale, so the later comparison and the
        // suffix strip see the same decimal separator.
        String value = String.format("%.2f", Double.valueOf(size / Math.pow(1024, unit == 0 ? 2 : 3)));
        String zero = String.format("%.2f", Double.valueOf(0));
        String suffix;
        if (value.equals(zero)) {
            // too small for the chosen unit, fall back to the natural one
            value = String.format("%.2f", Double.valueOf(size / Math.pow(1024, exp)));
            suffix = pre + "B";
        } else {
            suffix = unitPrefix + "B";
        }
        // zero.substring(1) is the separator plus two zeros; when value ends with it, those three
        // characters are cut off.
        return (value.endsWith(zero.substring(1)) ? value.substring(0, value.length() - 3) : value) + " " + suffix;
    }
    View.OnClickListener upgradeClickListener = view -> onUpgradeClick(view);
    View.OnClickListener resetClickListener = view -> onResetClick(view);
    /**
     * Creates the fragment without an arguments bundle; all of its state comes from preferences
     * when the view is created.
     */
    public static BackupFragment newInstance() {
        BackupFragment fragment = new BackupFragment();
        return fragment;
    }
    View.OnClickListener backupClickListener = view -> onBackupClick(view);
    View.OnClickListener radioClickListener = view -> onRadioClick(view);
    View.OnClickListener progressClickListener = view -> onProgressClick(view);
    /**
     * Billing callback; the work is posted onto mainHandler, so refreshPremiumStatus runs on that
     * handler's looper rather than on the calling thread.
     */
    @Override
    public void onSubscriptionChanged() {
        mainHandler.post(() -> refreshPremiumStatus());
    }
    /**
     * Handles numeric sync events. The idle status redraws the banner from the stored status. The
     * download-done status starts the same account check that a backup click starts, but without
     * that click's guards. Any other event is only logged.
     */
    @Override
    public void onColorChanged(int event, int iconColor, int extra) {
        if (DebugFlags.DEBUG) {
            Log.d("BackupFragment", "Received Broadcast Event: " + event);
        }
        if (event == CloudSyncService.statusIdle) {
            updateSyncStatusImage();
        } else if (event == CloudSyncService.statusDownloadDone) {
            checkAccount();
        }
    }
    /**
     * One animation frame: it shows the current step's percent and angle, advances by one percent
     * and angleStep degrees, and reposts itself with a delay one millisecond longer each time. At
     * 30 percent, angleStep is 3.6, the delays run from 2 to 31 ms, and the last tick snaps the
     * wheel to 108 degrees and 30%.
     */
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // The final tick writes the exact target values, so rounding in the summed angle never
            // shows, and it clears animating so a new run can start.
            if (animStep >= usagePercent) {
                if (progressWheel != null) {
                    progressWheel.setText(usagePercent + "%");
                    progressWheel.setProgress((int) targetAngle);
                }
                animating = false;
                return;
            }
            if (progressWheel != null) {
                progressWheel.setText(animStep + "%");
                progressWheel.setProgress((int) currentAngle);
            }
            animStep++;
            currentAngle += angleStep;
            frameDelay++;
            mainHandler.postDelayed(this, frameDelay);
        }
    };

    /**
     * Registers the sync receiver for both CloudSyncService actions on the BroadcastHelper
     * obtained with the application instance. onDestroy unregisters it, which ties the
     * registration to the fragment's lifetime rather than to its view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        syncReceiver = new CloudSyncReceiver(eventHandler);
        broadcastHelper = BroadcastHelper.getInstance(VaultApp.getInstance());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CloudSyncService.intentAction);
        intentFilter.addAction(CloudSyncService.fullSyncBackupFragmentAction);
        broadcastHelper.registerReceiver(syncReceiver, intentFilter);
    }

    /**
     * Binds the views, wires the listeners and seeds the check boxes and unit radios from
     * preferences, then themes the view, shows or hides the upgrade frame and draws the banner.
     * applyTheme and updateSyncStatusImage use the fields assigned here, so they must stay after
     * the findViewById calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragmentBackup, container, false);

        statusImage = rootView.findViewById(ViewIds.statusImage);
        statusText = rootView.findViewById(ViewIds.statusText);
        statusLayout = rootView.findViewById(ViewIds.statusLayout);
        progressWheel = rootView.findViewById(ViewIds.progressWheel);
        storageSummaryView = rootView.findViewById(ViewIds.storageSummary);
        usedSpaceView = rootView.findViewById(ViewIds.usedSpace);
        backupButton = rootView.findViewById(ViewIds.backupButton);
        backupButton.setOnClickListener(backupClickListener);

        progressWheel.setOnClickListener(progressClickListener);
        resetLayout = rootView.findViewById(ViewIds.resetLayout);
        resetButton = rootView.findViewById(ViewIds.resetButton);
        resetButton.setOnClickListener(resetClickListener);

        // The reset row shows only for a stored account that is neither null nor empty;
        // updateSyncStatusImage can change this later.
        if (AppPreferences.getInstance().getCloudAccount() != null && AppPreferences.getInstance().getCloudAccount().length() > 0) {
            resetLayout.setVisibility(View.VISIBLE);
        } else {
            resetLayout.setVisibility(View.GONE);
        }

        Context context = getActivity();
        backupActiveCheckBox = rootView.findViewById(ViewIds.backupActiveCheckBox);
        backupActiveCheckBox.setChecked(AppPreferences.of(context).isVaultBackupActive());
        backupActiveCheckBox.setOnClickListener(checkBoxListener);
        wifiOnlyCheckBox = rootView.findViewById(ViewIds.wifiOnlyCheckBox);
        wifiOnlyCheckBox.setChecked(AppPreferences.of(context).isVaultBackupWifi());
        wifiOnlyCheckBox.setOnClickListener(checkBoxListener);

        // Unit 0 checks MB and 1 checks GB; any other stored value leaves both unchecked, while
        // formatSize treats it as GB.
        int backupUnit = AppPreferences.of(context).getVaultBackupUnit();
        unitMbRadio = rootView.findViewById(ViewIds.unitMbRadio);
        unitMbRadio.setChecked(backupUnit == 0);
        unitMbRadio.setOnClickListener(radioClickListener);
        unitGbRadio = rootView.findViewById(ViewIds.unitGbRadio);
        unitGbRadio.setChecked(backupUnit == 1);
        unitGbRadio.setOnClickListener(radioClickListener);

        upgradeFrame = rootView.findViewById(ViewIds.upgradeFrame);
        helpImage = rootView.findViewById(ViewIds.helpImage);
        // Opens HelpActivity with the backup help layout id as the help_id extra.
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                intent.putExtra("help_id", LayoutIds.helpBackup);
                getActivity().startActivity(intent);
            }
        });

        applyTheme(context);
        updateUpgradeVisibility(context);
        updateSyncStatusImage();

        // Adds this fragment as a billing listener; onDestroy removes it.
        AdLoader.getInstance(VaultApp.getInstance()).addListener(this);
        return rootView;
    }

    /**
     * Saves the toggled setting first, then acts on it. Enabling backup starts the sync service
     * and schedules the job, while disabling only cancels the job. Changing the Wi-Fi option
     * starts the sync service with the same arguments.
     */
    View.OnClickListener checkBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.backupActiveCheckBox) {
                AppPreferences.getInstance().setVaultBackupActive(backupActiveCheckBox.isChecked());
                if (backupActiveCheckBox.isChecked()) {
                    CloudSyncService.startSyncService(getActivity(), false, false, null);
                    CloudStartJobUtil.scheduleJob(getActivity());
                } else {
                    CloudStartJobUtil.cancelJob(getActivity());
                }
            } else if (v.getId() == ViewIds.wifiOnlyCheckBox) {
                AppPreferences.getInstance().setVaultBackupWifi(wifiOnlyCheckBox.isChecked());
                CloudSyncService.startSyncService(getActivity(), false, false, null);
            }
        }
    };

    /**
     * Tapping the gauge refreshes the sizes and replays the fill animation.
     */
    private void onProgressClick(View view) {
        startProgressAnimation();
    }

    /**
     * Starts CloudCheckTask with this fragment as its listener; the chain continues in
     * onCheckFinished.
     */
    private void checkAccount() {
        if (DebugFlags.DEBUG) {
            Log.d("BackupFragment", "Starting checkAccount");
        }
        // The button is disabled before the task starts. It is re-enabled only from
        // onCheckFinished or onBackupTaskFinished while accountBusy is true.
        accountBusy = true;
        updateBackupButton(backupButton, false);
        new CloudCheckTask(this).execute((Void) null, null);
    }

    /**
     * Empty: the quota, list-loaded and list-updated notifications change nothing on this screen.
     */
    public void onQuotaUpdate(int quota) {
    }

    public void onListLoaded(List list) {
    }

    public void onListUpdated(List list) {
    }

    /**
     * Continues only while accountBusy is set. A true check result moves on to startDownload, and
     * a false one ends the run and re-enables the button.
     */
    @Override
    public void onCheckFinished(CloudCheckTask cloudCheckTask) {
        if (accountBusy) {
            if (cloudCheckTask.result) {
                startDownload();
            } else {
                accountBusy = false;
                updateBackupButton(backupButton, true);
            }
        }
    }

    @Override
    public void onPurchaseUpdated(Purchase purchase) {
        onSubscriptionChanged();
    }

    /**
     * Besides the pending-activation case noted below, queued tasks end the run here: the button
     * is released, the tasks go to executePendingTasksBeforeSync, and no BackupDataTask starts. A
     * failure while querying the task manager is reported, and the download still starts with 0.
     */
    private void startDownload() {
        if (DebugFlags.DEBUG) {
            Log.d("BackupFragment", "Starting Download");
        }
        int start = 0;
        try {
            // A pending activation goes first (its runner is already started), so the download then
            // starts with 10000 as the last argument instead of 0.
            if (CloudTaskManager.getInstance().hasPendingActivation()) {
                if (DebugFlags.DEBUG) {
                    Log.d("BackupFragment", "User activation is pending");
                }
                start = 10000;
            } else if (CloudTaskManager.getInstance().getTaskCount() != 0) {
                if (DebugFlags.DEBUG) {
                    Log.d("BackupFragment", "Tasks pending");
                }
                accountBusy = false;
                updateBackupButton(backupButton, true);
                CloudTaskManager.getInstance().executePendingTasksBeforeSync("BackupFragment");
                return;
            }
        } catch (Exception ex) {
            Log.e("BackupFragment", "download err", ex);
            ErrorReporter.report(ex);
            start = 0;
        }
        // Passes the flags false and true with the chosen start value; onBackupTaskFinished
        // receives this task when it ends.
        backupTask = new BackupDataTask(this, false, true, start);
        backupTask.execute((Void) null, null);
    }

    /**
     * While accountBusy is set, a finished task whose listOnly is false starts one more task with
     * true, false and 0, and a finished task with listOnly true ends the run and re-enables the
     * button. A task that finishes after accountBusy has been cleared is ignored.
     */
    @Override
    public void onBackupTaskFinished(BackupDataTask backupDataTask) {
        if (accountBusy) {
            if (!backupDataTask.listOnly) {
                if (DebugFlags.DEBUG) {
                    Log.d("BackupFragment", "Starting Upload");
                }
                backupTask = new BackupDataTask(this, true, false, 0);
                backupTask.execute((Void) null, null);
            } else {
                accountBusy = false;
                updateBackupButton(backupButton, true);
            }
        }
    }

    /**
     * Picks the button and check box drawables by theme number and colors the unit radios. Themes
     * 1, 3, 7 and 10 and unknown numbers use the background color; themes 2, 4, 5, 6, 8 and 9 use
     * the accent color. The help icon is always tinted with the toolbar color. This method reads
     * fields set in onCreateView, so it must run after them.
     */
    public void applyTheme(Context context) {
        int theme = AppPreferences.of(context).getCurrentTheme();
        int toolbarColor = AppPreferences.of(context).getToolbarColor();
        int buttonColor = AppPreferences.of(context).getBackgroundColor();
        int accentColor = AppPreferences.of(context).getAccentColor();
        switch (theme) {
            case 1:
                backupButton.setBackgroundResource(DrawableRes.buttonTheme1);
                backupActiveCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme1);
                wifiOnlyCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme1);
                ColorStateList colorStateList = createColorStateList(buttonColor);
                unitMbRadio.setTextColor(colorStateList);
                unitGbRadio.setTextColor(colorStateList);
                break;
            case 2:
                backupButton.setBackgroundResource(DrawableRes.buttonTheme2);
                backupActiveCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme2);
                wifiOnlyCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme2);
                ColorStateList colorStateList2 = createColorStateList(accentColor);
                unitMbRadio.setTextColor(colorStateList2);
                unitGbRadio.setTextColor(colorStateList2);
                break;
            case 3:
                backupButton.setBackgroundResource(DrawableRes.buttonTheme3);
                backupActiveCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme3);
                wifiOnlyCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme3);
                // colorStateList and colorStateList2 are declared in cases 1 and 2. A switch body
                // is one scope, so the later cases reuse these names and assign them before use.
                colorStateList = createColorStateList(buttonColor);
                unitMbRadio.setTextColor(colorStateList);
                unitGbRadio.setTextColor(colorStateList);
                break;
            case 4:
                backupButton.setBackgroundResource(DrawableRes.buttonTheme4);
                backupActiveCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme4);
                wifiOnlyCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme4);
                colorStateList2 = createColorStateList(accentColor);
                unitMbRadio.setTextColor(colorStateList2);
                unitGbRadio.setTextColor(colorStateList2);
                break;
            case 5:
                backupButton.setBackgroundResource(DrawableRes.buttonTheme5);
                backupActiveCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme5);
                wifiOnlyCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme5);
                colorStateList2 = createColorStateList(accentColor);
                unitMbRadio.setTextColor(colorStateList2);
                unitGbRadio.setTextColor(colorStateList2);
                break;
            case 6:
                backupButton.setBackgroundResource(DrawableRes.buttonTheme6);
                backupActiveCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme6);
                wifiOnlyCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme6);
                colorStateList2 = createColorStateList(accentColor);
                unitMbRadio.setTextColor(colorStateList2);
                unitGbRadio.setTextColor(colorStateList2);
                break;
            case 7:
                backupButton.setBackgroundResource(DrawableRes.buttonTheme7);
                backupActiveCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme7);
                wifiOnlyCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme7);
                colorStateList = createColorStateList(buttonColor);
                unitMbRadio.setTextColor(colorStateList);
                unitGbRadio.setTextColor(colorStateList);
                break;
            case 8:
                backupButton.setBackgroundResource(DrawableRes.buttonTheme8);
                backupActiveCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme8);
                wifiOnlyCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme8);
                colorStateList2 = createColorStateList(accentColor);
                unitMbRadio.setTextColor(colorStateList2);
                unitGbRadio.setTextColor(colorStateList2);
                break;
            case 9:
                backupButton.setBackgroundResource(DrawableRes.buttonTheme9);
                backupActiveCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme9);
                wifiOnlyCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme9);
                colorStateList2 = createColorStateList(accentColor);
                unitMbRadio.setTextColor(colorStateList2);
                unitGbRadio.setTextColor(colorStateList2);
                break;
            case 10:
                backupButton.setBackgroundResource(DrawableRes.buttonTheme10);
                backupActiveCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme10);
                wifiOnlyCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme10);
                colorStateList = createColorStateList(buttonColor);
                unitMbRadio.setTextColor(colorStateList);
                unitGbRadio.setTextColor(colorStateList);
                break;
            default:
                backupButton.setBackgroundResource(DrawableRes.buttonTheme1);
                backupActiveCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme1);
                wifiOnlyCheckBox.setButtonDrawable(DrawableRes.checkBoxTheme1);
                colorStateList = createColorStateList(buttonColor);
                unitMbRadio.setTextColor(colorStateList);
                unitGbRadio.setTextColor(colorStateList);
                break;
        }
        helpImage.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Pressed and checked states get themeColor, and any other state falls to the empty-state
     * entry with the default radio color. Entries are matched in order, so the catch-all entry
     * must stay last.
     */
    private ColorStateList createColorStateList(int themeColor) {
        int textColorDefault;
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        // With no attached activity, MainActivity.instance supplies the resources; if both are
        // null, the fallback gray is used and the null is reported.
        Context context = getActivity();
        if(context == null) {
           context = MainActivity.instance;
        }
        if(context != null) {
            textColorDefault = ContextCompat.getColor(context, ColorRes.radioDefault);
        } else {
            textColorDefault = -7829368; // Color.GRAY
            ErrorReporter.report(new NullPointerException("Context is null"));
        }

        int[] colors = new int[] {
                themeColor,
                themeColor,
                textColorDefault  // default
        };
        return new ColorStateList(states, colors);
    }


    private LinearLayout statusLayout;
    public ProgressWheel progressWheel;

    /**
     * true enables the button with the current theme's drawable, using theme 1 for unknown
     * numbers. false disables it and tints the disabled drawable with the stored transparent
     * color. When no context is found, the button is still disabled but keeps its old look.
     */
    private void updateBackupButton(Button button, boolean accent) {
        if (accent) {
            button.setEnabled(true);
            switch (AppPreferences.getInstance().getCurrentTheme()) {
                case 1:
                    button.setBackgroundResource(DrawableRes.buttonTheme1);
                    break;
                case 2:
                    button.setBackgroundResource(DrawableRes.buttonTheme2);
                    break;
                case 3:
                    button.setBackgroundResource(DrawableRes.buttonTheme3);
                    break;
                case 4:
                    button.setBackgroundResource(DrawableRes.buttonTheme4);
                    break;
                case 5:
                    button.setBackgroundResource(DrawableRes.buttonTheme5);
                    break;
                case 6:
                    button.setBackgroundResource(DrawableRes.buttonTheme6);
                    break;
                case 7:
                    button.setBackgroundResource(DrawableRes.buttonTheme7);
                    break;
                case 8:
                    button.setBackgroundResource(DrawableRes.buttonTheme8);
                    break;
                case 9:
                    button.setBackgroundResource(DrawableRes.buttonTheme9);
                    break;
                case 10:
                    button.setBackgroundResource(DrawableRes.buttonTheme10);
                    break;
                default:
                    button.setBackgroundResource(DrawableRes.buttonTheme1);
                    break;
            }
        } else {
            button.setEnabled(false);
            int alpha = AppPreferences.getInstance().getBackgroundTransparentColor3();
            Context context = getActivity();
            if(context == null) {
                context = MainActivity.instance;
            }
            if (context != null) {
                DimenUtil.setTintedBackground(context, button, DrawableRes.buttonDisabled, alpha);
            } else {
                ErrorReporter.report(new NullPointerException("Context is null"));
            }
        }
    }

    /**
     * Non-premium users see the upgrade frame with its click listener, and premium users have it
     * hidden.
     */
    private void updateUpgradeVisibility(Context context) {
        if (AppPreferences.of(context).isPremium()) {
            upgradeFrame.setVisibility(View.GONE);
        } else {
            upgradeFrame.setVisibility(View.VISIBLE);
            upgradeFrame.setOnClickListener(upgradeClickListener);
        }
    }

    /**
     * Redraws the banner from the stored sync status and returns early when the fragment is
     * detached or its activity is finishing. A full-sync status first clears the account, stores
     * 5368709120 bytes free and 0 used, and is rewritten to started, so it then draws as the
     * started state. Statuses other than update, task start, started, downloading and retry change
     * at most the reset row. Each branch checks the banner views for null because they exist only
     * after onCreateView.
     */
    public void updateSyncStatusImage() {
        Activity activity = getActivity();
        if(!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }
        int syncStatus = AppPreferences.of(activity).getCloudCurrentStatus();

        if (syncStatus == CloudSyncService.statusFolderUpdate || syncStatus == CloudSyncService.statusUpdate) {
            resetLayout.setVisibility(View.VISIBLE);
        }
        if (syncStatus == CloudSyncService.statusFullSync) {
            resetLayout.setVisibility(View.GONE);
            AppPreferences.getInstance().setCloudAccount(null);
            AppPreferences.getInstance().setCloudFreeSpace(5368709120L); // 5 GB
            AppPreferences.getInstance().setCloudUsedSpace(0L);
            AppPreferences.getInstance().setCloudCurrentStatus(CloudSyncService.statusStarted);
            syncStatus = CloudSyncService.statusStarted;
        }
        if (syncStatus == CloudSyncService.statusUpdate) {
            if (statusLayout != null && statusImage != null && statusText != null) {
                if (DebugFlags.DEBUG) {
                    Log.d("BackupFragment", "Setting image ok");
                }
                int statusColor = AppPreferences.of(activity).getToolbarColor();
                int transparentStatusColor = AppPreferences.of(activity).getToolbarTransparentColor();

                DimenUtil.setTintedBackground(activity, statusLayout, DrawableRes.statusBackground, transparentStatusColor);
                statusImage.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
                statusImage.setImageResource(DrawableRes.statusUpdateIcon);
                statusText.setTextColor(statusColor);
                statusText.setText(StringIds.statusUpdateText);
                updateFreeSpace();
                updateProgressWheel();
                statusImage.invalidate();
            }
        } else if (syncStatus == CloudSyncService.statusTaskStart) {
            if (statusLayout != null && statusImage != null && statusText != null) {
                if (DebugFlags.DEBUG) {
                    Log.d("BackupFragment", "Setting sync image");
                }
                int statusColor = AppPreferences.of(activity).getBackupSyncingColor();
                int transparentStatusColor = AppPreferences.of(activity).getBackupSyncingTransparentColor();

                DimenUtil.setTintedBackground(activity, statusLayout, DrawableRes.statusBackground, transparentStatusColor);
                statusImage.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
                statusImage.setImageResource(DrawableRes.syncAnimation);
                statusText.setTextColor(statusColor);
                statusText.setText(StringIds.statusTaskStartText);
                updateFreeSpace();
                // The sync drawable is cast to AnimationDrawable and started, so its resource must
                // remain a frame animation.
                AnimationDrawable frameAnimation = (AnimationDrawable) statusImage.getDrawable();
                if (frameAnimation != null) {
                    frameAnimation.start();
                }
            }
        } else if (syncStatus == CloudSyncService.statusStarted) {
            // In the started state, the sizes and the gauge are updated even when the banner views
            // are missing.
            updateFreeSpace();
            updateProgressWheel();
            if (statusLayout != null && statusImage != null && statusText != null) {
                statusLayout.setBackgroundResource(DrawableRes.statusStartedBackground);
                int statusColor = ContextCompat.getColor(activity, ColorRes.statusStarted);
                statusImage.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
                statusImage.setImageResource(DrawableRes.cloudIcon);
                statusImage.invalidate();
                statusText.setText(StringIds.statusStartedText);
                statusText.setTextColor(statusColor);
            }
        } else if (syncStatus == CloudSyncService.statusDownloading) {
            if (statusLayout != null && statusImage != null && statusText != null) {
                if (DebugFlags.DEBUG) {
                    Log.d("BackupFragment", "Setting sync image");
                }
                statusLayout.setBackgroundResource(DrawableRes.statusDownloadingBackground);
                int statusColor = ContextCompat.getColor(activity, ColorRes.statusDownloading);
                statusImage.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
                statusImage.setImageResource(DrawableRes.cloudIcon);
                statusImage.invalidate();
                statusText.setTextColor(statusColor);
                statusText.setText(StringIds.statusDownloadingText);
                updateFreeSpace();
                updateProgressWheel();
            }
        } else if (syncStatus == CloudSyncService.statusRetry) {
            if (DebugFlags.DEBUG) {
                Log.d("BackupFragment", "Setting error image");
            }
            // The retry state refreshes the size texts but leaves the gauge as it was.
            updateFreeSpace();
            if (statusLayout != null && statusImage != null && statusText != null) {
                statusLayout.setBackgroundResource(DrawableRes.statusErrorBackground);
                int statusColor = ContextCompat.getColor(activity, ColorRes.alert);
                statusImage.setColorFilter(statusColor, PorterDuff.Mode.SRC_IN);
                statusImage.setImageResource(DrawableRes.statusErrorIcon);
                statusText.setTextColor(statusColor);
                statusText.setText(StringIds.statusRetryText);
                statusImage.invalidate();
            }
        }
    }

    /**
     * Undoes the billing listener added in onCreateView and the receiver registration made in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdLoader.getInstance(VaultApp.getInstance()).removeListener(this);
        broadcastHelper.unregisterReceiver(syncReceiver);
    }

    /**
     * Reads the free and used bytes, formats them with formatSize and shows the summary and used
     * texts, then sets usageRatio and usagePercent for the gauge. For example, 3 GB free and 1 GB
     * used give a ratio of 0.25 and 25 percent. At 95 percent or more the wheel takes the alert
     * colors, otherwise the stored theme colors. Any exception is logged and reported, and the
     * fields computed before it keep their new values.
     */
    public void updateFreeSpace() {
        Activity activity = getActivity();
        if(!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }
        try {
            freeSpace = AppPreferences.of(activity).getCloudFreeSpace();
            usedSpace = AppPreferences.of(activity).getCloudUsedSpace();
            totalSpace = freeSpace + usedSpace;

            freeSpaceText = formatSize(activity, freeSpace);
            usedSpaceText = formatSize(activity, usedSpace);
            totalSpaceText = formatSize(activity, totalSpace);

            String summary = buildStorageSummary(freeSpaceText, totalSpaceText);
            storageSummaryView.setText(summary);
            storageSummaryView.invalidate();
            usedSpaceView.setText(usedSpaceText);
            usedSpaceView.invalidate();
            // A total of 0 makes the ratio NaN, and the int cast turns that into 0 percent.
            usageRatio = (float) usedSpace / (float) totalSpace;
            usagePercent = (int) (usageRatio * 100);
            if (progressWheel != null) {
                if (usagePercent >= 95) {
                    progressWheel.setBarColor(ContextCompat.getColor(activity, ColorRes.alert));
                    progressWheel.setRimColor(ContextCompat.getColor(activity, ColorRes.alertRim));
                } else {
                    progressWheel.setBarColor(AppPreferences.of(activity).getBackupProgressWheelBarColor());
                    progressWheel.setRimColor(AppPreferences.of(activity).getBackupProgressWheelRimColor());
                }
            }
        } catch (Exception ex) {
            Log.e("BackupFragment", "updateFreeSpace err", ex);
            ErrorReporter.report(ex);
        }
    }

    /**
     * Joins the free and total texts either on one line with a comma or on two lines. Landscape
     * always gives one line. With the summaryByLocale flag, the language codes hu, fi, it, ru and
     * uk get two lines and all others one. Otherwise, the summarySingleLine flag gives one line
     * and its absence gives two. The fallback application context only supplies the configuration
     * and the flags, since the labels come from the fragment's getString.
     */
    private String buildStorageSummary(String freeSize, String totalSize) {
        FragmentActivity activity = getActivity();
        ContextWrapper context = activity;
        if (activity == null || activity.isFinishing()) {
            context = VaultApp.getInstance();
        }
        if (context != null) {
            Resources res = context.getResources();
            boolean landscape = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            boolean v = res.getBoolean(BoolRes.summaryByLocale);
            boolean h = res.getBoolean(BoolRes.summarySingleLine);
            if (landscape) {
                return getString(StringIds.freeLabel) + freeSize + ", " + getString(StringIds.totalLabel) + totalSize;
            }
            if (v) {
                String locale = LocaleUtil.getLanguage();
                if (locale.equalsIgnoreCase("hu") || locale.equalsIgnoreCase("fi") || locale.equalsIgnoreCase("it") ||
                        locale.equalsIgnoreCase("ru") || locale.equalsIgnoreCase("uk")) {
                    return getString(StringIds.freeLabel) + freeSize + "\n" + getString(StringIds.totalLabel) + totalSize;
                }
                return getString(StringIds.freeLabel) + freeSize + ", " + getString(StringIds.totalLabel) + totalSize;
            }
            if (h) {
                return getString(StringIds.freeLabel) + freeSize + ", " + getString(StringIds.totalLabel) + totalSize;
            }
            return getString(StringIds.freeLabel) + freeSize + "\n" + getString(StringIds.totalLabel) + totalSize;
        } else {
            ErrorReporter.report(new NullPointerException("Context is null"));
            return "";
        }
    }

    /**
     * Draws the gauge from usageRatio without animation: a ratio of 0.3 shows 30% and 108 of 360
     * degrees.
     */
    public void updateProgressWheel() {
        if (progressWheel != null) {
            progressWheel.setText((int)(usageRatio * 100) + "%");
            int mProgress = (int) (usageRatio * 360);
            progressWheel.setProgress(mProgress);
            progressWheel.invalidate();
        }
    }

    /**
     * Refreshes the sizes, then, unless a run is already active, sets up progressTicker to fill
     * from 0 up to the current percentage, starting 100 ms later. Each tick covers one percent and
     * angleStep degrees, so dividing targetAngle by usagePercent spreads the angle evenly. At 0
     * percent angleStep is not finite, but the first tick ends the run before using it.
     */
    public void startProgressAnimation() {
        updateFreeSpace();
        if (!animating) {
            targetAngle = (int) (usageRatio * 360);
            angleStep = targetAngle / usagePercent;
            frameDelay = 1;
            currentAngle = 0;
            animStep = 0;
            mainHandler.postDelayed(progressTicker, 100);
            animating = true;
        }
    }

    /**
     * Stores unit 0 for MB or 1 for GB when the clicked radio ends up checked, then reformats the
     * sizes; a click that leaves the radio unchecked changes nothing.
     */
    private void onRadioClick(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        if (view.getId() == ViewIds.unitMbRadio) {
            if (checked) {
                AppPreferences.getInstance().setVaultBackupUnit(0);
                updateFreeSpace();
            }
        } else if (view.getId() == ViewIds.unitGbRadio) {
            if (checked) {
                AppPreferences.getInstance().setVaultBackupUnit(1);
                updateFreeSpace();
            }
        }
    }

    /**
     * Runs from the billing callback. It overwrites the stored sync status with update for premium
     * users or with started otherwise, then redraws the banner and the upgrade frame. Detached
     * fragments and finishing hosts are skipped.
     */
    private void refreshPremiumStatus() {
       Activity activity = getActivity();
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }
        if (AppPreferences.of(activity).isPremium()) {
            AppPreferences.of(activity).setCloudCurrentStatus(CloudSyncService.statusUpdate);
        } else {
            AppPreferences.of(activity).setCloudCurrentStatus(CloudSyncService.statusStarted);
        }
        updateSyncStatusImage();
        updateUpgradeVisibility(activity);
    }

    /**
     * The hosting activity is cast to MainActivity, so this screen must live inside it. Depending
     * on a preference, it either shows an info dialog whose neutral button leads to the paywall or
     * opens the paywall directly.
     */
    private void onUpgradeClick(View view) {
        Activity activity = getActivity();
        if (isAdded() && activity != null && !activity.isFinishing()) {
            MainActivity mainActivity = (MainActivity) activity;
            if (AppPreferences.of(activity).isShowBackupPremiumFeatureInfo()) {
                ThemedDialog themedDialog = new ThemedDialog(activity, LayoutIds.dialogInfo);
                themedDialog.setTitle(getString(StringIds.backupTitle));
                themedDialog.addMessage(getString(StringIds.premiumFeatureMessage), false);
                themedDialog.setPositiveButton(StringIds.cancel, v -> onPremiumInfoCancel(themedDialog, v));
                themedDialog.setNeutralButton(StringIds.upgrade, v -> onPremiumInfoUpgrade(themedDialog, mainActivity, v));
                themedDialog.setCancelable(true);
                themedDialog.show();

            } else {
                mainActivity.showPremiumPaywall();
            }
        }
    }

    /**
     * The dialog button handlers below only dismiss the dialog, or dismiss it and then open the
     * paywall. They are static and take the dialog and the activity as arguments.
     */
    private static void onPremiumInfoCancel(ThemedDialog themedDialog, View view) {
        themedDialog.dismiss();
    }

    private static void onPremiumInfoUpgrade(ThemedDialog themedDialog, MainActivity mainActivity, View view) {
        themedDialog.dismiss();
        mainActivity.showPremiumPaywall();
    }

    private static void onResetCancel(ThemedDialog themedDialog, View view) {
        themedDialog.dismiss();
    }

    /**
     * Confirmation dialog for resetting the cloud account: the positive button cancels and the
     * neutral button runs onResetConfirm.
     */
    private void onResetClick(View view) {
        ThemedDialog themedDialog = new ThemedDialog(getActivity(), LayoutIds.dialogReset);
        themedDialog.setTitle(getString(StringIds.resetTitle));
        themedDialog.addMessage(getString(StringIds.resetMessage), false);
        themedDialog.setPositiveButton(StringIds.resetCancel, v -> onResetCancel(themedDialog, v));
        themedDialog.setNeutralButton(StringIds.resetConfirm, v -> onResetConfirm(themedDialog, v));
        themedDialog.setCancelable(true);
        themedDialog.show();
    }

    /**
     * The dialog is dismissed before the task is queued, so it closes even if queuing throws.
     */
    private void onResetConfirm(ThemedDialog themedDialog, View view) {
        themedDialog.dismiss();
        try {
            // Queues the deletion of the cloud user, then starts the sync service with true as its
            // second argument.
            CloudTaskManager.getInstance().queueTask("", "", "", "", CloudTaskManager.OP_DELETE_USER, "lala", false);
            CloudSyncService.startSyncService(getActivity(), true, false, null);
        } catch (Exception ex) {
            // A failure is rethrown unchecked.
            throw new RuntimeException(ex);
        }
    }

    private static void onNoAccountCancel(ThemedDialog themedDialog, View view) {
        themedDialog.dismiss();
    }

    /**
     * Ignored while the stored status is task start or a run is in progress. With a stored account
     * (any non-null string here, unlike the non-empty test in onCreateView), it starts
     * checkAccount and records System.nanoTime on MainActivity when one exists. Without an
     * account, it offers a dialog that leads to account selection.
     */
    private void onBackupClick(View view) {
        if (AppPreferences.getInstance().getCloudCurrentStatus() != CloudSyncService.statusTaskStart && !accountBusy) {
            if (AppPreferences.getInstance().getCloudAccount() != null) {
                checkAccount();
                MainActivity mainActivity = MainActivity.instance;
                if (mainActivity != null) {
                    mainActivity.setStartNanos(System.nanoTime());
                }
            } else {
                Context context = getActivity();
                if(context == null) {
                    context = MainActivity.instance;
                }
                if (context != null) {
                    ThemedDialog themedDialog = new ThemedDialog(context, LayoutIds.dialogInfo);
                    themedDialog.setTitle(getString(StringIds.backupTitle));
                    themedDialog.addMessage(getString(StringIds.noAccountMessage), false);
                    themedDialog.setPositiveButton(StringIds.cancel, v -> onNoAccountCancel(themedDialog, v));
                    themedDialog.setNeutralButton(StringIds.addAccount, v -> onAddAccountConfirm(themedDialog, v));
                    themedDialog.setCancelable(true);
                    themedDialog.show();
                } else {
                    ErrorReporter.report(new NullPointerException("Context is null"));
                }
            }
        }
    }

    /**
     * Asks MainActivity to request an account, tagged with this fragment's name, only when the
     * resolved context is a MainActivity; otherwise dismissing the dialog is the only effect.
     */
    private void onAddAccountConfirm(ThemedDialog themedDialog, View view) {
        themedDialog.dismiss();
        Context context = getActivity();
        if(context == null) {
            context = MainActivity.instance;
        }
        if(context instanceof MainActivity) {
            MainActivity ctx = (MainActivity) context;
            ctx.requestGoogleAccount("BackupFragment");
        }
    }
}
