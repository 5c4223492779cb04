/*
 * Hosts a media import screen with a folder pane and a content pane, and shows nothing but a
 * permission overlay until storage or media read access is granted. onCreate takes the permission
 * state from the saved bundle or a live check. When access is granted, it hides the overlay and
 * handleIntent commits a folder fragment chosen by the intent action. Without access, the
 * overlay's button requests permissions, and permissionCallback.onGranted then does the same setup
 * plus the analytics page and a data refresh. The static fields instance, handleBackInContent and
 * backPressEnabled are shared with other classes and steer how back presses are handled.
 */
package com.jalleria.photo.vault.fotox.pro.photodeskimport;

import res.LayoutIds;
import app.resources.DrawableRes;
import app.resources.ViewIds;
import app.media.MediaLoader;
import media.MediaStoreHelper;
import callbacks.AdManager2;
import callbacks.ErrorReporter;
import permissions.PermissionCallback;
import permissions.PermissionManager;
import analytics.Analytics;
import utils.FolderUtils;
import importer.MediaSettings;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import java.io.File;

public class PhotoDeskImportActivity extends FragmentActivity {

    /**
     * Set in onCreate to the most recently created activity, giving static access to it.
     */
    public static PhotoDeskImportActivity instance;
    /**
     * Used only when backPressEnabled is false: if true, a back press first closes a visible
     * content pane before the activity may finish.
     */
    public static boolean handleBackInContent = true;

    /**
     * Gates the fragment setup, the analytics page and the refreshes, and is saved under
     * "permission_granted" so a recreated activity keeps the same state.
     */
    private boolean permissionGranted = false;
    /**
     * Null until permission is granted, and rebuilt on grant and on each granted resume, so
     * getPageController can return null.
     */
    private Analytics pageController;
    private FrameLayout permissionOverlay;
    /**
     * Holds the permission button view, looked up only when permission is missing, so
     * applyThemeBackground does nothing in the granted path.
     */
    private LinearLayout backgroundView;

    /**
     * onDenied does nothing, so the overlay stays visible and the user can tap the button again.
     */
    private final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onDenied() {

        }

        @Override
        public void onGranted() {
            // Repeats the granted branch of onCreate, passing a null bundle so handleIntent treats
            // this as a fresh launch.
            permissionGranted = true;
            if (permissionOverlay != null) {
                permissionOverlay.setVisibility(View.GONE);
            }
            handleIntent(null);
            // The static folder cache is null before the first load, and then the empty view is
            // left as it is.
            if (FolderFragment.getCachedFolders() != null) {
                int size = FolderFragment.getCachedFolders().size();
                setEmptyState(size == 0);
            }

            // Mirrors onResume's granted branch so the analytics page and the data load start
            // right away, without waiting for another resume.
            pageController = new Analytics(PhotoDeskImportActivity.this, 0);
            pageController.showPage(0);

            refreshAll();
        }
    };

    public static boolean backPressEnabled = true;

    public ContentFragment getContentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            // Returns null when nothing is attached to the content container.
            return (ContentFragment) fm.findFragmentById(ViewIds.contentContainer);
        }
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Sets the flag and still passes the event on, so normal back handling runs as well; the
        // key action is not checked, so both press and release set it.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (ContentFragment.state == 1) {
                ContentFragment.stopRequested = true; // signal the content fragment that back was pressed
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public FolderFragment getFolderFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            return (FolderFragment) fm.findFragmentById(ViewIds.folderContainer);
        }
        return null;
    }

    public Analytics getPageController() {
        return pageController;
    }

    /**
     * Ends any action mode in both panes; each pane is skipped when its fragment is absent.
     */
    public void refreshFragments() {
        ContentFragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            contentFragment.finishActionMode();
        }

        FolderFragment folderFragment = getFolderFragment();
        if (folderFragment != null) {
            folderFragment.finishActionMode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the folder fragment reports mode 0 it is cast to FolderListFragment and its pending
        // selection is dropped before action modes are ended.
        if (getFolderFragment().getMode() == 0) {
            FolderListFragment folderListFragment = (FolderListFragment) getFolderFragment();
            folderListFragment.clearPendingSelection();
        }
        refreshFragments();
    }

    @Override
    public void onBackPressed() {
        // Without permission no fragments were committed, so the default handling runs and the
        // activity closes.
        if (!permissionGranted) {
            super.onBackPressed();
            return;
        }
 
        // This branch always returns and never calls super, so while backPressEnabled is true a
        // back press can only end an action mode and never leaves the activity.
        if (backPressEnabled) {
            if (pageController != null) {
                pageController.showPage(0);
            }

            // The folder pane's action mode takes priority; the content pane is checked only when
            // the folder pane has none active.
            FolderFragment folderFragment = (FolderFragment) getSupportFragmentManager()
                    .findFragmentById(ViewIds.folderContainer);
            if (folderFragment != null && folderFragment.isActionModeActive()) {
                // Consume back while the fragment's action mode is active
                folderFragment.finishActionMode();
                return;
            }

            ContentFragment contentFragment = (ContentFragment) getSupportFragmentManager()
                    .findFragmentById(ViewIds.contentContainer);
            if (contentFragment != null && contentFragment.isActionModeActive()) {
                // Consume back while the fragment's action mode is active
                contentFragment.finishActionMode();
            }
            return;
        }

        // Reached only when backPressEnabled is false.
        try {
            if (handleBackInContent) {
                // If the content pane is shown, switch back to the folder pane.
                View folderListFrame = findViewById(ViewIds.folderContainer);
                ViewGroup containerContent = (ViewGroup) findViewById(ViewIds.contentContainer);
                
                // Example: with the content pane visible, the first back press hides and empties
                // it, shows the folder frame and calls showDetail(2); a second press finds it gone
                // and falls through to super, which finishes.
                if (containerContent.getVisibility() == View.VISIBLE) {
                    containerContent.setVisibility(View.GONE);
                    containerContent.removeAllViews();
                    folderListFrame.setVisibility(View.VISIBLE);
                    getFolderFragment().showDetail(2);
                    
                    // Returning here consumes the back press.
                    return;
                }
            }
            
            super.onBackPressed();
        } catch (Exception e) {
            // Exceptions are logged and reported instead of crashing, and the back press is then
            // consumed with no effect.
            Log.e("PhotoDeskImportActivity","onBackPressed err", e);
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // If the superclass setup throws, the error is reported and the activity finishes before
        // any layout is inflated.
        try {
            super.onCreate(bundle);
        } catch (Exception e) {
            ErrorReporter.report(e);
            finish();
            return;
        }
        instance = this;
        setContentView(
                LayoutIds.photoDeskImport);

        permissionOverlay = findViewById(ViewIds.permissionOverlay);

        // A saved state takes precedence over a live check, so a recreated activity reuses the
        // stored flag.
        if (bundle != null) {
            // Restore permission state from saved instance state
            permissionGranted = bundle.getBoolean("permission_granted");
        } else {
            // Check current permission state
            permissionGranted = hasStoragePermissions();
        }

        if (permissionGranted) {
            if (permissionOverlay != null) {
                permissionOverlay.setVisibility(View.GONE);
            }
            // Passing the bundle lets handleIntent skip the shortcut setup on recreation.
            handleIntent(bundle);
            if (FolderFragment.getCachedFolders() != null) {
                int size = FolderFragment.getCachedFolders().size();
                setEmptyState(size == 0);
            }
        } else {
            // The click listener is attached only in the no-permission path, the only path where
            // the button is needed.
            backgroundView = findViewById(ViewIds.permissionButton);
            if (backgroundView != null) {
                backgroundView.setOnClickListener(this::onPermissionButtonClick);
            }
            // Set theme-based background
            applyThemeBackground();
            if (permissionOverlay != null) {
                permissionOverlay.setVisibility(View.VISIBLE);
            }
        }
        // The fullscreen flag and the theme background on the root layout apply in both branches.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((RelativeLayout) findViewById(ViewIds.rootLayout)).setBackgroundColor(AppPreferences.getTheme().getBackgroundColor());
        Analytics.logScreen(0);
    }

    @Override
    protected void onDestroy() {
        // When the extra is true, include-video is set back to true, undoing the false that
        // handleIntent's ACTION_GET_CONTENT branch writes.
        if (getIntent().getBooleanExtra("include_videoSettin_cghange",false)) {
            MediaSettings.INSTANCE.setIncludeVideo(getApplicationContext(), true);
        }
        // Drops the static folder cache so the next instance loads folders afresh.
        FolderFragment.clearFolders();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes with RESULT_CANCELED when the folder fragment allows it, and otherwise
            // collapses the folder pane instead.
            if (getFolderFragment().shouldFinish()) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                collapseFolders();
            }
        } else if (item.getItemId() == ViewIds.menuFolder) {
            FolderUtils.openFolderMenu(this);
        } else if (item.getItemId() == ViewIds.sortMode0) {
            // Each of the four sort items maps to modes 0 to 3 and is checked so the menu shows
            // the current choice; nothing changes when there is no content fragment.
            setContentSortMode(0);
            item.setChecked(true);
        } else if (item.getItemId() == ViewIds.sortMode1) {
            setContentSortMode(1);
            item.setChecked(true);
        } else if (item.getItemId() == ViewIds.sortMode2) {
            setContentSortMode(2);
            item.setChecked(true);
        } else if (item.getItemId() == ViewIds.sortMode3) {
            setContentSortMode(3);
            item.setChecked(true);
        } else {
            // Returning false lets other handlers process the unknown item.
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        BaseDeskFragment baseFragment  = getFolderFragment();
        // Finishing here still lets super.onPause and markPaused run below.
        if (baseFragment != null && baseFragment.shouldFinish()) {
            finish();
        }
        try {
            super.onPause();
        } catch (OutOfMemoryError e) {
            ErrorReporter.report(e);
            finish();
            return;
        }
        AdManager2.markPaused();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Forwards results to PermissionManager, which drives the callback passed to its
            // request; failures are reported and swallowed.
            PermissionManager.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            ErrorReporter.report(e);
            finish();
            return;
        }

        // Reloads on every granted resume, so data changed while the activity was away is read
        // again.
        if (permissionGranted) {
            pageController = new Analytics(this, 0);
            pageController.showPage(0);
            
            refreshAll();
        }
        // The lock check runs whether or not permission was granted.
        Analytics appLinker = Analytics.getInstance();
        if(AdManager2.shouldLock() && appLinker != null) {
            appLinker.checkLock("com.smsrobot.zikalazapera", "MainActivityzikalazapera");
        }
    }

    private int getDefaultViewType() {
        // Always 1; both callers in handleIntent pass it as the heading argument.
        int type = 1;
        return type;
    }

    /**
     * Example: ACTION_CREATE_SHORTCUT on a fresh start opens the folder named by the data string,
     * or the default folder view when that path does not exist; ACTION_GET_CONTENT opens pick
     * mode; any other action browses with heading 2 and hides the content container.
     */
    private void handleIntent(Bundle bundle) {
        Intent intent = getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_CREATE_SHORTCUT.equals(action) && bundle == null) {
            MediaStoreHelper.prepare(this);
            MediaSettings.INSTANCE.init(this);
            String intentPath =  intent.getDataString();
            // The data string is used directly as a file path, and a null string skips the file
            // check.
            File folder = intentPath != null ? new File(intentPath) : null;
            if (folder != null && folder.exists()) {
                String path = FolderUtils.getPath(folder);
                showFolderByPath(getDefaultViewType(), path, false);
            } else {
                showFolderFragment(getDefaultViewType(), false);
            }
        } else if (Intent.ACTION_GET_CONTENT.equals(action)) {
            // When the existing folder fragment restores its state, it is kept instead of being
            // replaced, and the mode setting is left unchanged.
            if (!hasPendingFolder()) {
                MediaSettings.INSTANCE.setMode(this, 0);
                showFolderFragment(getDefaultViewType(), true);
            }
            // Turns include-video off for this pick session; onDestroy turns it back on under the
            // same extra.
            if (getIntent().getBooleanExtra("include_videoSettin_cghange",false)) {
                MediaSettings.INSTANCE.setIncludeVideo(getApplicationContext(), false);
            }
        } else {
            showFolderFragment(2, false);
            View folderListFrame = findViewById(ViewIds.contentContainer);
            if (folderListFrame != null) {
                folderListFrame.setVisibility(View.GONE);
            }
        }
    }

    private boolean hasPendingFolder() {
        // Returns false when no folder fragment is attached, so the caller builds a new one.
        FolderFragment folderFragment = getFolderFragment();
        if (folderFragment == null) {
            return false;
        }

        return folderFragment.restoreState(folderFragment.getMode());
    }
    private void onPermissionButtonClick(View v) {
        requestStoragePermissions();
    }

    private void requestStoragePermissions() {
        String[] permissions;
        
        // API 33 and above use the per-media read permissions; older versions use the legacy
        // external storage pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // For Android 13+ (API 33+)
            permissions = new String[] {
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            };
        } else {
            // For Android 12 and below
            permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }

        PermissionManager.INSTANCE.request(
            this,
            permissions,
            permissionCallback
        );
        // Called after every request, whatever the outcome.
        AdManager2.onExternalActivity();
    }

    private boolean hasStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Both permissions of the pair must be granted; if only one is granted the overlay is
            // shown.
            return PermissionManager.INSTANCE.isGranted(Manifest.permission.READ_MEDIA_IMAGES) &&
                   PermissionManager.INSTANCE.isGranted(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            return PermissionManager.INSTANCE.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                   PermissionManager.INSTANCE.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    private void collapseFolders() {
        FolderFragment folderFragment = getFolderFragment();
        if (folderFragment != null) {
            folderFragment.collapse();
        }
    }

    private void applyThemeBackground() {
        if (backgroundView == null) return;

        // Theme indices 1 to 10 map to their own backgrounds; any other value, including 0, falls
        // back to the first background.
        switch (AppPreferences.getInstance(PhotoDeskImportActivity.this).getThemeIndex()) {
            case 1:
                backgroundView.setBackgroundResource(DrawableRes.themeBackground1);
                break;
            case 2:
                backgroundView.setBackgroundResource(DrawableRes.themeBackground2);
                break;
            case 3:
                backgroundView.setBackgroundResource(DrawableRes.themeBackground3);
                break;
            case 4:
                backgroundView.setBackgroundResource(DrawableRes.themeBackground4);
                break;
            case 5:
                backgroundView.setBackgroundResource(DrawableRes.themeBackground5);
                break;
            case 6:
                backgroundView.setBackgroundResource(DrawableRes.themeBackground6);
                break;
            case 7:
                backgroundView.setBackgroundResource(DrawableRes.themeBackground7);
                break;
            case 8:
                backgroundView.setBackgroundResource(DrawableRes.themeBackground8);
                break;
            case 9:
                backgroundView.setBackgroundResource(DrawableRes.themeBackground9);
                break;
            case 10:
                backgroundView.setBackgroundResource(DrawableRes.themeBackground10);
                break;
            default:
                backgroundView.setBackgroundResource(DrawableRes.themeBackground1);
                break;
        }
    }

    private void setContentSortMode(int mode) {
        ContentFragment contentFragment = getContentFragment();
        if (contentFragment == null) {
            return;
        }

        contentFragment.setSortMode(mode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the folder position and both extend flags only for fragments that are attached,
        // and the permission flag always.
        super.onSaveInstanceState(outState);
        FolderFragment folderFragment = getFolderFragment();
        if (folderFragment != null) {
            outState.putInt("position", folderFragment.getPosition());
            outState.putBoolean("folder_extend", folderFragment.isExtended());
        }
        ContentFragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            outState.putBoolean("content_extend", contentFragment.isExtended());
        }
        // Save permission state
        outState.putBoolean("permission_granted", permissionGranted);
    }

    private void showFolderByPath(int headingResId, String path, boolean showSettings) {
        // If the folder is not found, bucket 0 is used instead; showSettings is passed on as the
        // pick-mode flag.
        FolderItem folder = MediaLoader.findFolder(path, getContentResolver());
        if (folder != null) {
            int folderId = FolderUtils.getBucketId(folder.getPath());
            showFolderContent(headingResId, folderId, showSettings);
        } else {
            showFolderContent(headingResId, 0, showSettings);
        }
    }

    private void showFolderContent(int headingResId, int bucketId, boolean isShortcut) {
        BaseDeskFragment destination = FolderFragment.newInstance(headingResId, bucketId);
        // commitAllowingStateLoss lets this run even after state was saved, and the transaction
        // executes later, so setPickMode reaches the new fragment before it is attached.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ViewIds.folderContainer, destination)
                .commitAllowingStateLoss();
        destination.setPickMode(isShortcut);
    }

    private void showFolderFragment(int headingResId, boolean isShortcut) {
        FolderFragment fragment = getFolderFragment();
        // Reuses the current fragment's position as the bucket id so the replacement stays on the
        // same folder, or 0 when no fragment exists.
        int bucketId = fragment != null ? fragment.getPosition() : 0;
        BaseDeskFragment destination = FolderFragment.newInstance(headingResId, bucketId);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ViewIds.folderContainer, destination)
                .commitAllowingStateLoss();
        destination.setPickMode(isShortcut);
    }

    private void setEmptyState(boolean isEmpty) {
        // Toggles only the empty view; the panes keep their visibility.
        if (isEmpty) {
            findViewById(ViewIds.emptyView).setVisibility(View.VISIBLE);
        } else {
            findViewById(ViewIds.emptyView).setVisibility(View.GONE);
        }
    }
    
    public void refreshAll() {

        // Starts the folder load first; the content pane is refreshed only when a folder fragment
        // also exists.
        FolderFragment folderFragment = getFolderFragment();
        if (folderFragment != null) {
            folderFragment.startLoadTask();
        }

        ContentFragment contentFragment = getContentFragment();
        if (contentFragment != null && folderFragment != null) {
            contentFragment.refreshContent();
        }
        // The folders are not read yet when the first folder fragment is only committed.
        if (FolderFragment.getCachedFolders() != null) {
            // Example: a cache holding 0 folders shows the empty view, and a cache holding 3
            // folders hides it.
            int size = FolderFragment.getCachedFolders().size();
            boolean isEmpty = (size == 0);
            setEmptyState(isEmpty);
        }
    }
}
