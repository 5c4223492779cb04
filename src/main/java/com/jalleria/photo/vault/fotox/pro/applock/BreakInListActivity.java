/*
 * Shows the list of break-in photos, gated by premium status and camera permission. On each
 * resume, updateCameraView picks one of three states. Non-premium users see the upgrade layout,
 * and the action button finishes with a SHOW_PREMIUM result. Premium users without camera
 * permission see the info view, and the button requests the permission. Premium users who have the
 * permission see the list. Loading runs on an AsyncTask that reads the Breakins folder through
 * BreakInLoader and hands the result to a BreakInAdapter on the main thread. The adapter's delete
 * button calls reloadBreakIns, which reruns that task.
 */
package com.jalleria.photo.vault.fotox.pro.applock;

import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.ViewIds;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import callbacks.AdManager2;
import callbacks.ErrorReporter;
import callbacks.ResultExtras;

import analytics.Analytics;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.HelpActivity;

import permissions.PermissionCallback;
import permissions.PermissionManager;

import java.util.ArrayList;

import util.DeviceUtil;

public class BreakInListActivity extends Activity {
    ListView listView = null;
    /**
     * Written by the background task and read in onPostExecute on the main thread; it is null when
     * the folder cannot be listed.
     */
    private ArrayList breakIns = null;
    LoadBreakInsTask loadTask = null;
    BreakInAdapter adapter = null;
    Activity activity = this;
    private Button button;
    private LinearLayout backgroundLayout;
    private ScrollView scrollView;
    private LinearLayout cameraLayout;

    /**
     * Attached to the action button only for premium users who lack the camera permission; the
     * answer arrives through permissionCallback.
     */
    View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No camera permission, ask for it
            final PermissionManager permissionManager = PermissionManager.INSTANCE;
            permissionManager.request(BreakInListActivity.this, Manifest.permission.CAMERA, permissionCallback);

            AdManager2.onExternalActivity();
        }
    };

    /**
     * onDenied does nothing, so the info view stays up and the button can be tapped again. A grant
     * swaps the info view for the list and loads it.
     */
    private final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onDenied() {
        }

        @Override
        public void onGranted() {
            // Permission granted
            if(scrollView != null) {
                scrollView.setVisibility(View.GONE);
            }
            if(listView != null) {
                listView.setVisibility(View.VISIBLE);

                loadBreakIns();
            }
        }
    };

    /**
     * Used for non-premium users: the tap ends the activity with a result asking the caller to
     * show the premium offer.
     */
    View.OnClickListener resultClickListener = (View v) -> finishWithResult(v);

    /**
     * Runs from onResume, so a permission or premium status gained elsewhere is picked up on
     * return. In the premium-with-permission case, it reloads the list with a new adapter on every
     * resume.
     */
    private void updateCameraView(){
        final AppPreferences appPreferences = AppPreferences.getInstanceWithContext(this);

        if (appPreferences.isPremium()) {
            cameraLayout.setVisibility(View.GONE);
            final PermissionManager permissionManager = PermissionManager.INSTANCE;
            final boolean hasCameraPermission = permissionManager.isGranted(Manifest.permission.CAMERA);
            if (hasCameraPermission) {
                scrollView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                loadBreakIns();
            } else {
                if (button != null) {
                    button.setOnClickListener(cameraClickListener);
                }
                scrollView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } else {
            cameraLayout.setVisibility(View.VISIBLE);
            if(button != null) {
                button.setOnClickListener(resultClickListener);
            }
            scrollView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * RESULT_OK with SHOW_PREMIUM true replaces the RESULT_CANCELED set in onCreate, so the caller
     * can tell an upgrade request from a plain exit.
     */
    private void finishWithResult(View view){
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ResultExtras.SHOW_PREMIUM,true);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Creates a fresh adapter before loading; reloadBreakIns skips this step and reuses the
     * current adapter.
     */
    private void loadBreakIns() {
        adapter = new BreakInAdapter();
        loadTask = new LoadBreakInsTask();
        loadTask.execute();
    }

    /**
     * As an inner class, the task holds the activity and writes its breakIns field from the worker
     * thread.
     */
    public class LoadBreakInsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {

            // Break-in photos are read from a Breakins subfolder of the app's private files
            // directory.
            String appDataPath = BreakInListActivity.this.getFilesDir() + "/Breakins/";

            breakIns = BreakInLoader.listBreakIns(appDataPath);

            // Always reports success; a folder that cannot be listed shows up as a null breakIns,
            // which setData turns into an empty list.
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                // Runs on the main thread, where the adapter and the ListView may be touched.
                adapter.setData(BreakInListActivity.this, breakIns);
                listView.setAdapter(adapter);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Themes 1 to 10 pick a matching button background, and any other value falls back to theme 1;
     * the background colour also tints the status bar.
     */
    private void applyTheme(){
        int currentTheme = AppPreferences.getInstance().getCurrentTheme();
        int backgroundColor = AppPreferences.getInstance().getBackgroundColor();

        // theme color
        if (currentTheme == 1) {
            button.setBackgroundResource(DrawableRes.btn_theme_1);
        } else if (currentTheme == 2) {
            button.setBackgroundResource(DrawableRes.btn_theme_2);
        } else if (currentTheme == 3) {
            button.setBackgroundResource(DrawableRes.btn_theme_3);
        } else if (currentTheme == 4) {
            button.setBackgroundResource(DrawableRes.btn_theme_4);
        } else if (currentTheme == 5) {
            button.setBackgroundResource(DrawableRes.btn_theme_5);
        } else if (currentTheme == 6) {
            button.setBackgroundResource(DrawableRes.btn_theme_6);
        } else if (currentTheme == 7) {
            button.setBackgroundResource(DrawableRes.btn_theme_7);
        } else if (currentTheme == 8) {
            button.setBackgroundResource(DrawableRes.btn_theme_8);
        } else if (currentTheme == 9) {
            button.setBackgroundResource(DrawableRes.btn_theme_9);
        } else if (currentTheme == 10) {
            button.setBackgroundResource(DrawableRes.btn_theme_10);
        } else {
            button.setBackgroundResource(DrawableRes.btn_theme_1);
        }

        backgroundLayout.setBackgroundColor(backgroundColor);
        getWindow().setStatusBarColor(backgroundColor);
    }

    /**
     * Called by the adapter after a delete. It reuses the existing adapter, whose items setData
     * replaces before it is set on the list again.
     */
    public void reloadBreakIns(){
        loadTask = new LoadBreakInsTask();
        loadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets get a larger layout; both layouts must contain every view id looked up below.
        if (DeviceUtil.isTablet()) {
            setContentView(DrawableIds.activity_breakin_list_large);
        } else {
            setContentView(DrawableIds.activity_breakin_list);
        }
        // Default result for any exit other than the premium button, such as the back button.
        setResult(Activity.RESULT_CANCELED);

        listView = (ListView)findViewById(ViewIds.breakin_list);

        backgroundLayout = findViewById(ViewIds.background_layout);

        ImageButton backBtn = (ImageButton)findViewById(ViewIds.back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageButton helpButton = (ImageButton)findViewById(ViewIds.help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BreakInListActivity.this, HelpActivity.class);
                intent.putExtra("help_id", DrawableIds.help_breakins);
                startActivity(intent);
            }
        });

        // The button, info scroll and upgrade layout are found only here; updateCameraView in
        // onResume depends on them.
        button = findViewById(ViewIds.action_button);

        scrollView = findViewById(ViewIds.info_scroll);
        cameraLayout = findViewById(ViewIds.upgrade_layout);

        // applyTheme uses button and backgroundLayout, so it must run after they are found.
        applyTheme();
    }

    @Override
    protected void onPause(){
        super.onPause();

        AdManager2.markPaused();
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        try {
            // The shared PermissionManager matches the result to the pending request and calls
            // permissionCallback; any exception is reported instead of crashing the screen.
            PermissionManager.INSTANCE.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        Analytics analytics = Analytics.getInstance();
        // When the lock screen shows, the session is not marked active.
        if (AdManager2.shouldLock() && analytics != null) {
            String TRACKING_ID = "com.smsrobot.zikalazapera";
            analytics.checkLock(TRACKING_ID, "MainActivityzikalazapera");
        } else {
            AdManager2.resetLock();
        }

        // Runs updateCameraView only when all three views it touches were found in the layout.
        if(scrollView != null && cameraLayout != null && listView != null){
            updateCameraView();
        }
    }
}
