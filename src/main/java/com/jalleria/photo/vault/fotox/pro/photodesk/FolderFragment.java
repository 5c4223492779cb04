/*
 * Shows the vault's folders in a list and keeps one folder current, whose contents fill the
 * content frame. The folder list is a static field shared by every instance and by a background
 * ThumbnailWorker. It is read from MediaLoader, either at once in loadFolders or off the UI thread
 * in FolderLoadTask. updateFolders then merges the new list into the old one slot by slot rather
 * than swapping the list. Each row's thumbnails load through the application's ThumbnailLoader and
 * reach the row through its own Handler. dataListener receives finished media operations and
 * reloads, refreshes or reselects folders according to the operation id.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.DimenIds2;
import app.resources.DrawableRes;
import app.resources.ViewIds;
import cache.ThumbnailCache;
import callbacks.ErrorReporter;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.GridContentItemView;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.GridFolderItemView;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;
import media.thumbnail.MediaLoader;
import app.media.LoadFuture;
import app.media.ThumbnailCallback;
import app.media.ThumbnailLoader;
import app.media.WorkerRegistry;
import media.thumbnail.ThumbnailRequest;
import media.thumbnail.ThumbnailWorker;
import model.MediaEntry;
import util.DebugFlags;
import util.DimenUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class FolderFragment extends BaseGestureFragment<FolderItem> implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnTouchListener, View.OnClickListener {
    /**
     * Name of the first selected folder, captured by startLoadTask on the UI thread so
     * FolderLoadTask can mark the folder with that name selected in the fresh list; empty means
     * none was selected.
     */
    String selectedName = "";
    /**
     * Index of the current folder in folders. showPosition sets it, and onCreateView restores it
     * from the saved state or the "position" argument.
     */
    int position = 0;
    /**
     * Root view returned by onCreateView and parent of the selection overlay; setOverlayVisible
     * does nothing while it is null.
     */
    ViewGroup container2;
    /**
     * View type of the options fragment that openNextLevel replaces, read back through
     * getPreviousViewType.
     */
    private int previousViewType;
    /**
     * Static, so one list is shared by every FolderFragment instance and by the worker built in
     * startWorker. Null means not loaded; loadFolders reads from MediaLoader only while it is
     * null.
     */
    protected static ArrayList folders;
    /**
     * Read by ViewHolder.bindFolder for view type 0 outside selection mode to decide whether a row
     * animates its selection.
     */
    protected boolean animateFolders = false;
    protected boolean animateContent = false;
    /**
     * Activity from the most recent onCreateView; startWorker hands it to the ThumbnailWorker.
     */
    protected static Activity hostActivity;
    /**
     * The single running thumbnail worker, or null; startWorker stops the previous one before
     * making a new one.
     */
    private static ThumbnailWorker worker;
    /**
     * Latest background reload. onStop cancels it and onPostExecute clears it through setLoadTask.
     */
    private static FolderLoadTask loadTask;

    /**
     * Lets the anonymous dataListener reach getResourcesSafe through an explicit fragment
     * reference.
     */
    static Resources resourcesOf(FolderFragment fragment) {
        return fragment.getResourcesSafe();
    }

    /**
     * Called from FolderLoadTask.onPostExecute on the UI thread to merge the loaded list.
     */
    static void applyFolders(FolderFragment fragment, ArrayList list) {
        fragment.updateFolders(list);
    }

    static void setLoadTask(FolderLoadTask task) {
        loadTask = task;
    }

    /**
     * Merges a freshly loaded list into the shared folders list in place, index by index. A slot
     * is overwritten with the new item when its id, stored media count (getPosition) or path
     * differs. Example: 5 old folders and 3 new ones: indices 0 to 2 are compared and replaced if
     * they differ, then the two surplus entries are removed.
     */
    private void updateFolders(ArrayList items) {
        // No result to merge; the current list is kept as it is.
        if (items == null){
            return;
        }
        // A detached fragment leaves the list unchanged.
        if (getActivity() == null) {
            return;
        }
        // After clearFolders there is no list to merge into, so the result is dropped until
        // loadFolders reads again.
        if (folders == null) {
            return;
        }
        // Shrinking case: the old list is longer than the new one.
        if (folders.size() > items.size()) {
            for (int n = 0; n < folders.size(); ++n) {
                if (items.size() > n) {
                    if (((FolderItem) folders.get(n)).getId() != ((FolderItem) items.get(n)).getId()
                            || ((FolderItem) folders.get(n)).getPosition() != ((FolderItem) items.get(n)).getPosition()
                            || !((FolderItem) folders.get(n)).getPath().equals(((FolderItem) items.get(n)).getPath())) {
                        folders.set(n, items.get(n));
                    }
                } else {
                    // n-- cancels the loop's ++n, so the same index is examined again after the
                    // following element shifts down into it; since folders.size() drops by one
                    // each time, the loop ends when the size equals items.size().
                    folders.remove(n--);
                }
            }
        } else if (folders.size() < items.size()) {
            for (int n = 0; n < items.size(); ++n) {
                if (folders.size() > n) {
                    if (((FolderItem) folders.get(n)).getId() != ((FolderItem) items.get(n)).getId()
                            || ((FolderItem) folders.get(n)).getPosition() != ((FolderItem) items.get(n)).getPosition()
                            || !((FolderItem) folders.get(n)).getPath().equals(((FolderItem) items.get(n)).getPath())) {
                        folders.set(n, items.get(n));
                    }
                } else {
                    // Here n equals folders.size(), so this add appends at the end.
                    folders.add(n, items.get(n));
                }
            }
        } else {
            // Same-size case: ids are not compared, only media count and path.
            for (int n = 0; n < items.size(); ++n) {
                if (((FolderItem) folders.get(n)).getPosition() != ((FolderItem) items.get(n)).getPosition()
                        || !((FolderItem) folders.get(n)).getPath().equals(((FolderItem) items.get(n)).getPath())) {
                    if (DebugFlags.DEBUG) {
                        Log.d("FolderFragment", "Replacing Folder: " + ((FolderItem) folders.get(n)).getPath() + " With Path: " + ((FolderItem) items.get(n)).getPath());
                    }
                    // Only a changed path, not a changed count, also pushes the new name to
                    // MainActivity, and only while folderBackEnabled is off.
                    if (!MainActivity.folderBackEnabled && !((FolderItem) folders.get(n)).getPath().equals(((FolderItem) items.get(n)).getPath())) {
                        MainActivity.instance.setLoadingState(false, ((FolderItem) items.get(n)).getName());
                    }
                    folders.set(n, items.get(n));
                }
            }
        }
        // Rows and count labels are refreshed once, after every slot is merged.
        notifyDataChanged();
        Resources res = getResourcesSafe();
        if (res != null) {
            updateCountLabels(res);
        }
    }

    /**
     * 0 and any unknown value give FolderSelectFragment, 1 gives ListViewFragment and 2 gives
     * GridFolderFragment.
     */
    public static FolderFragment createForType(int type) {
        if (type == 0) {
            return new FolderSelectFragment();
        }
        if (type == 1) {
            return new ListViewFragment();
        }
        if (type == 2) {
            return new GridFolderFragment();
        }
        return new FolderSelectFragment();
    }

    public static ArrayList getFolders() {
        return folders;
    }

    /**
     * nextInt(3) + 1 yields 1, 2 or 3 with equal odds, so this returns true about one time in
     * three.
     */
    private boolean rollRandomChance() {
        Random r = new Random();
        int n = r.nextInt(3) + 1;
        if (n == 1) {
            if (DebugFlags.DEBUG) {
                Log.d("FolderFragment", "Random is:" + n + " return true");
            }
            return true;
        }
        if (DebugFlags.DEBUG) {
            Log.d("FolderFragment", "Random is:" + n + " return false");
        }
        return false;
    }

    /**
     * While detached, it falls back to MainActivity.instance's resources. It returns null only
     * when both are missing, so callers check the result.
     */
    private Resources getResourcesSafe() {
        Context activity = getActivity();
        Resources res;
        if (activity != null) {
            res = activity.getResources();
        } else {
            AppCompatActivity main = MainActivity.instance;
            res = main != null ? main.getResources() : null;
        }
        return res;
    }

    /**
     * The "position" argument is read by onCreateView only when there is no saved state.
     */
    public static FolderFragment createInstance(int viewType, int position) {
        if (DebugFlags.DEBUG) {
            Log.d("FolderFragment", "newInstance");
        }
        FolderFragment folderFragment = createForType(viewType);
        Bundle data = new Bundle();
        data.putInt("position", position);
        folderFragment.setArguments(data);
        return folderFragment;
    }


    /**
     * Does nothing until folders is loaded. The worker runs as a daemon thread over the shared
     * list and is registered with WorkerRegistry, so the pauseAll and resumeAll calls made around
     * row thumbnail loads reach it.
     */
    public static void startWorker(ContentResolver resolver) {
        if (folders == null) {
            return;
        }
        // Stopping first keeps at most one worker running.
        stopWorker();
        worker = new ThumbnailWorker(hostActivity, resolver, folders);
        worker.setDaemon(true);
        worker.start();
        WorkerRegistry.INSTANCE.register(worker);
    }

    /**
     * Puts text from the same quantity resource, formatted with the folder count, into both the
     * empty-state view and the menu text view. With 4 folders, both receive the string for
     * quantity 4. MainActivity.instance must be set, since it is dereferenced.
     */
    public static void updateCountLabels(Resources res) {
        if (folders == null) {
            return;
        }
        TextView main = MainActivity.instance.getEmptyStateView();
        TextView small = MainActivity.instance.getMenuTextView();
        if (main == null || small == null) {
            return;
        }
        int total = folders.size();
        String mainText = res.getQuantityString(DimenIds2.folderCountLabel, total, total);
        String label = res.getQuantityString(DimenIds2.folderCountLabel, total, total);
        main.setText(mainText);
        small.setText(label);
    }

    /**
     * Used when the content frame is hidden. It loads the folder through showPosition, then hides
     * the folder frame and shows the content frame. If neither frame is in the layout, nothing
     * happens.
     */
    private void showDetailView(int pos) {
        View content = getActivity().findViewById(ViewIds.contentFrame);
        View contentOuter = getActivity().findViewById(ViewIds.folderFrame);
        if (content != null || contentOuter != null) {
            showPosition(pos);
            if (contentOuter != null) {
                contentOuter.setVisibility(View.GONE);
            }
            if (content != null) {
                content.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unregistering before cancelling stops WorkerRegistry from pausing or resuming a dead worker.
     * Resetting to null tells startWorker, onResume and onStop that none runs.
     */
    public static void stopWorker() {
        if (worker != null) {
            WorkerRegistry.INSTANCE.unregister(worker);
            worker.cancel();
            worker = null;
        }
    }

    /**
     * Re-reads one vault folder from disk. An id of 0 is treated as a new folder and looked up by
     * path instead.
     */
    public void refreshFolder(FolderItem updated) {
        if (updated == null) {
            return;
        }
        if (folders == null) {
            return;
        }
        if (updated.getId() == 0L) {
            addFolderByPath(updated.getPath());
            return;
        }
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        ContentResolver resolver = act.getContentResolver();
        // The passed item is reused only if its path is still a directory; otherwise freshItem
        // stays null and the matching entry is removed below.
        FolderItem freshItem = new File(updated.getPath()).isDirectory() ? updated : null;
        int total = folders.size();
        for (int i = 0; i < total; ++i) {
            FolderItem item = (FolderItem) folders.get(i);
            if (item.getId() != updated.getId()) {
                continue;
            }
            if (freshItem == null) {
                // After a removal, the current position moves to the removed index, so the next
                // folder slides into place. If the last folder went, selectFolder clamps to the
                // new last index and showPosition wraps to 0.
                folders.remove(i);
                position = i;
                break;
            }
            // The media is recounted by folder name, and the count is stored as the item's
            // position value that rows display.
            freshItem.setPosition(MediaLoader.getMediaItems(freshItem.getName()).size());
            folders.set(i, freshItem);
            break;
        }
        // Runs even when no id matched, reselecting and reshowing the current position.
        selectFolder(position);
        showPosition(position);
        notifyDataChanged();
    }

    /**
     * Needs an attached fragment, since getActivity() is dereferenced. A folder MediaLoader cannot
     * find by path is ignored. Otherwise it is added with its media count, the list is sorted, and
     * the subclass shows the new folder.
     */
    public void addFolderByPath(String path) {
        if (path == null) return;
        if (folders == null) return;
        Activity act = getActivity();
        ContentResolver resolver = act.getContentResolver();
        FolderItem newFolder = MediaLoader.getFolderItemByPath(path, resolver);
        if (newFolder == null) {
            return;
        }

        newFolder.setPosition(MediaLoader.countMedia(newFolder.getId(), resolver));
        folders.add(newFolder);
        // The sorted result is assigned back to the static field, so the shared reference may now
        // be a different list object.
        folders = MediaLoader.sortFoldersByName(folders);
        notifyDataChanged();

        // indexOfFolder returns the list size if the id is missing after the sort.
        int folderId = indexOfFolder(newFolder.getId());
        showFolderDetail(folderId);
    }

    /**
     * Returns -1 when the list is not loaded, distinct from 0 selected folders.
     */
    @Override
    public int getSelectedCount() {
        if (folders == null) {
            return -1;
        }
        int count = 0;
        for (FolderItem folder : (ArrayList<FolderItem>) folders) {
            if (folder.isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Turns on the content fragment's overlay, reselects the current folder, then hides the
     * subtitle and header title. For view type 2 it shows the empty-state text only while the
     * content frame is gone; otherwise it shows the menu text. If any header view is missing, it
     * stops before changing visibility.
     */
    @Override
    public void updateActionViews() {
        super.updateActionViews();

        GridBaseFragment sel = getSelectionFragment();
        if (sel != null) {
            sel.setOverlayVisible(true);
        }
        selectFolder(position);
        View textViewMain = MainActivity.instance.getEmptyStateView();
        View textViewSub = MainActivity.instance.getSubtitleView();
        View textViewMenu = MainActivity.instance.getMenuTextView();
        View textViewTitle = MainActivity.instance.getHeaderTitleView();

        if (textViewMain == null || textViewSub == null || textViewMenu == null || textViewTitle == null) {
            return;
        }

        textViewSub.setVisibility(View.GONE);
        textViewTitle.setVisibility(View.GONE);

        if (AppPreferences.getInstance().getViewType() == 2) {
            textViewMenu.setVisibility(View.GONE);
            ViewGroup container = (ViewGroup) MainActivity.instance.findViewById(ViewIds.contentFrame);
            if (container != null && container.getVisibility() == View.GONE) {
                textViewMain.setVisibility(View.VISIBLE);
            }
        } else {
            textViewMain.setVisibility(View.GONE);
            textViewMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The overlay is created once, on first use, with a left margin of DimenUtil.dpToPx(res, 5).
     * It is then found again by its id. It is hidden when visible is true and shown when visible
     * is false.
     */
    @Override
    public void setOverlayVisible(boolean visible) {
        if (container2 == null) {
            return;
        }
        View overlay = container2.findViewById(ViewIds.selectionOverlay);
        if (overlay == null) {
            overlay = createOverlay(container2);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            Resources res = getResourcesSafe();
            if (res != null) {
                int margin = (int) util.DimenUtil.dpToPx(res, 5);
                params.setMargins(margin, 0, 0, 0);
            }
            container2.addView(overlay, params);
        }
        overlay.setVisibility(visible ? View.GONE : View.VISIBLE);
        super.setOverlayVisible(visible);
    }

    /**
     * Counterpart of updateActionViews. It turns the content overlay off, hides the empty-state
     * and menu text, then shows the subtitle for view type 2 and the header title otherwise.
     */
    @Override
    public void resetActionViews() {
        GridBaseFragment sel = getSelectionFragment();
        if (sel != null) {
            sel.setOverlayVisible(false);
        }
        super.resetActionViews();
        View textViewMain = MainActivity.instance.getEmptyStateView();
        View textViewSub = MainActivity.instance.getSubtitleView();
        View textViewMenu = MainActivity.instance.getMenuTextView();
        View textViewTitle = MainActivity.instance.getHeaderTitleView();

        if (textViewMain == null || textViewSub == null || textViewMenu == null || textViewTitle == null) {
            return;
        }

        textViewMain.setVisibility(View.GONE);
        textViewMenu.setVisibility(View.GONE);

        if (AppPreferences.getInstance().getViewType() == 2) {
            textViewTitle.setVisibility(View.GONE);
            textViewSub.setVisibility(View.VISIBLE);
        } else {
            textViewSub.setVisibility(View.GONE);
            textViewTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a detail fragment for the folder at this adapter index and places it in the content
     * frame. The commit is skipped while the activity is finishing or its state is saved, where a
     * commit would throw, but the folder is still marked selected. autoOpenFolder runs 100 ms
     * later through a Handler on the calling thread's looper.
     */
    protected void showFolderContent(int position) {
        if (DebugFlags.DEBUG) {
            Log.d("FolderFragment", "changeContentView");
        }
        FolderItem folder = (FolderItem) adapter.getItem(position);
        if (folder != null) {
            BaseFragment fragment = GridBaseFragment.createDetail(position, folder);
            if (getActivity() != null && !getActivity().isFinishing() && !getFragmentManager().isStateSaved()) {
                getFragmentManager().beginTransaction().replace(ViewIds.contentFrame, fragment).setTransition(0).commit();
            }
            folder.setSelected(true);
            fragment.setSelectionMode(isSelectionMode());
            if (!MainActivity.folderBackEnabled) {
                MainActivity.instance.setLoadingState(false, folder.getName());
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoOpenFolder();
                }
            }, 100);
        }
    }

    /**
     * Replaces the folder frame with a new FolderFragment of the requested type. It carries over
     * the position and selection mode of the current options fragment, or position 0 and no
     * selection if there is none. Type 0 is turned into 1 first.
     */
    public void openNextLevel(int viewType) {
        if (viewType == 0) {
            viewType = 1;
        }
        int newPosition = 0;
        boolean selectionMode = false;
        FolderFragment prevFragment = getOptionsFragment();
        if (prevFragment != null) {
            previousViewType = prevFragment.getViewType();
            newPosition = prevFragment.getPosition();
            // The old view is hidden at once, before the replace transaction runs.
            if (prevFragment.getView() != null) {
                prevFragment.getView().setVisibility(View.GONE);
            }
            selectionMode = prevFragment.isSelectionMode();
        }
        BaseFragment folder = createInstance(viewType, newPosition);
        folder.setSelectionMode(selectionMode);
        getFragmentManager().beginTransaction().replace(ViewIds.folderFrame, folder).commit();
    }

    /**
     * Empties and drops the shared list, so every instance sees null until loadFolders reads it
     * again.
     */
    public void clearFolders() {
        if (folders != null) {
            folders.clear();
            folders = null;
        }
    }

    /**
     * Returns folders.size() when no id matches, which showPosition treats as out of range and
     * wraps to 0. It returns -1 only when the list is not loaded.
     */
    public int indexOfFolder(long id) {
        if (folders == null) {
            return -1;
        }
        int count = folders.size();
        for (int n = 0; n < count; ++n) {
            if (((FolderItem) folders.get(n)).getId() == id) {
                return n;
            }
        }
        return count;
    }

    public int getPreviousViewType() {
        return previousViewType;
    }

    /**
     * Reads the folders and starts the worker only while the shared list is null; later calls
     * return the same list. Needs an attached fragment on the first call.
     */
    public ArrayList loadFolders() {

        if (folders == null) {
            ContentResolver resolver = getActivity().getContentResolver();
            folders = MediaLoader.getMediaFolders();
            startWorker(resolver);
        }
        return folders;
    }

    public MediaActionHandler.OperationCallback getDataListener() {
        return dataListener;
    }

    /**
     * Receives the end of each media operation and picks the update by operation id. After any
     * branch except the adapter-less delete path, rows are redrawn, action views refreshed and the
     * count labels updated.
     */
    MediaActionHandler.OperationCallback dataListener = new MediaActionHandler.OperationCallback() {
        // Reloads the open content grid, if one exists.
        private void refreshFragment() {
            GridBaseFragment fragment = getSelectionFragment();
            if (fragment != null) {
                fragment.reloadContent();
            }
        }

        @Override
        public void onOperationFinished(long operationId, FolderItem targetFolder, ArrayList mediaItems, ArrayList resultItems, boolean success) {
            if (operationId == ViewIds.actionDelete) {
                // Without an adapter there are no rows to inspect, so only the redraw and action
                // views are updated before returning.
                if (adapter == null) {
                    notifyDataChanged();
                    updateActionViews();
                    return;
                }
                try {
                    // The current folder. Any deleted entry whose path starts with its path
                    // reloads the content grid; for example, /a/b/x.jpg under /a/b does.
                    FolderItem item = (FolderItem) adapter.getItem(position);
                    for (MediaEntry folderItem : (ArrayList<MediaEntry>) resultItems) {
                        if (item != null && folderItem.getPath().startsWith(item.getPath())) {
                            refreshFragment();
                        }
                        // type 2 marks a folder entry
                        if (folderItem.getType() == 2) {
                            refreshFolder((FolderItem) folderItem);
                        }
                    }
                    // When no folder is left, the empty view is shown and setLoadingState(true,
                    // "") is called.
                    if (getFolders().size() == 0) {
                        getActivity().findViewById(ViewIds.emptyView).setVisibility(View.VISIBLE);
                        MainActivity.instance.setLoadingState(true, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
            } else if (operationId == ViewIds.actionMove || operationId == ViewIds.actionCopy) {
                // Move, copy, rename and add all reload the folder list in the background and
                // merge it in when done.
                startLoadTask();
                // The content grid drops its selection and redraws after the files move away or
                // are copied.
                GridBaseFragment fragment = getSelectionFragment();
                if (fragment != null) {
                    fragment.resetSelection();
                    fragment.notifyDataChanged();
                    fragment.updateActionViews();
                }
                // targetFolder must be non-null for a move or copy. If its id is not found,
                // showPosition wraps the index back to 0.
                showPosition(indexOfFolder(targetFolder.getId()));
            } else if (operationId == ViewIds.actionRename || operationId == ViewIds.actionFolderOption) {
                // A renamed file's grid and a renamed folder's list entry are read again.
                startLoadTask();
                refreshFragment();
            } else if (operationId == ViewIds.actionAdd) {
                startLoadTask();
                GridBaseFragment fragment = getSelectionFragment();
                if (fragment != null) {
                    fragment.resetSelection();
                    fragment.notifyDataChanged();
                    fragment.updateActionViews();
                }
                openFolderAt(getPosition());
            }
            notifyDataChanged();
            updateActionViews();
            Resources res = resourcesOf(FolderFragment.this);
            if (res != null) {
                updateCountLabels(res);
            }
        }
    };

    /**
     * Walks the adapter rather than folders, so it reflects the rows shown. Null items are
     * skipped, and an empty list comes back when there is no adapter.
     */
    public ArrayList getSelectedItems() {
        ArrayList items = new ArrayList();
        if (adapter != null) {
            int total = adapter.getCount();
            for (int n = 0; n < total; ++n) {
                FolderItem item = (FolderItem) adapter.getItem(n);
                if (item == null) {
                    continue;
                }
                if (item.isSelected()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public int getPosition() {
        return position;
    }

    /**
     * True when the content frame is missing or in any state other than VISIBLE.
     */
    public boolean isContentHidden() {
        View content = getActivity().findViewById(ViewIds.contentFrame);
        if (content == null) {
            return true;
        }
        return content.getVisibility() == View.VISIBLE ? false : true;
    }

    /**
     * Lets the subclass show the current folder in its own way.
     */
    protected void selectCurrent() {
        showFolderDetail(position);
    }

    /**
     * The index is checked against the adapter count but the item is read from folders, so both
     * must hold the same entries. An index at or past the count is ignored.
     */
    public void openFolderAt(int position) {
        if (position >= adapter.getCount()) {
            return;
        }
        GridBaseFragment fragment = GridBaseFragment.createDetail(position, (FolderItem) folders.get(position));
        getFragmentManager().beginTransaction().replace(ViewIds.contentFrame, fragment).setTransition(0).commit();
        ((FolderItem) folders.get(position)).setSelected(true);
    }

    /**
     * Records the host activity for startWorker before the base class builds the view. A saved
     * state takes precedence over the "position" argument, and only a fresh start clears the
     * selection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewMode = 1;
        hostActivity = getActivity();
        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position", 0);
        } else {
            clearSelection();
            position = getArguments().getInt("position", 0);
        }

        // Loads the current folder into the content frame right away; showPosition does nothing
        // while getCount() is 0.
        showPosition(position);
        // For view type 1, the current folder's name is passed to setLoadingState when the index
        // lies inside the list.
        if (AppPreferences.getInstance().getViewType() == 1) {
            if (folders != null && !folders.isEmpty() && position < folders.size()) {
                FolderItem item = (FolderItem) folders.get(position);
                String name = item != null ? item.getName() : "";
                MainActivity.instance.setLoadingState(false, name);
            }
        }

        return container2;
    }

    /**
     * Ignored while clicks are off, the list is not loaded or an animation runs. In selection mode
     * a click toggles the folder's selected flag. Otherwise the folder becomes current: the hidden
     * content frame is opened, or a visible one just switches folders, and the name is passed on.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (!clickable) {
            return;
        }
        if (folders == null) {
            return;
        }
        if (isAnimating()) {
            return;
        }
        if (selectionMode) {

            FolderItem item = (FolderItem) folders.get(position);
            item.setSelected(!item.isSelected());
            refreshSelection();
            notifyDataChanged();
        } else {
            selectFolder(position);
            if (isContentHidden()) {
                showDetailView(position);
            } else {
                showPosition(position);
                notifyDataChanged();
            }
            FolderItem item = (FolderItem) folders.get(position);
            String name = item != null ? item.getName() : "";
            MainActivity.instance.setLoadingState(false, name);
        }
    }

    /**
     * Starts selection with only this folder. clearSelection unselects all, so the toggle always
     * turns this folder on. The event is consumed in both branches.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        if (selectionMode || isSelectionMode()) {
            return true;
        }
        clearSelection();
        FolderItem item = (FolderItem) folders.get(position);
        item.setSelected(!item.isSelected());
        resetActionViews();
        refreshSelection();
        notifyDataChanged();
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The shared worker follows this fragment's lifecycle: paused in onStop and resumed here,
     * without being replaced.
     */
    @Override
    public void onResume() {
        if (worker != null) {
            worker.onResume();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView ahead of the creation argument.
        outState.putInt("position", position);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Cancelling a running AsyncTask keeps onPostExecute from running, so a stopped fragment
        // does not merge a late result.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (worker != null) {
            worker.onStop();
        }
        super.onStop();
    }

    /**
     * Drops the shared list and rebuilds the adapter, then restores the selection by name. The
     * loop dereferences folders, so createAdapter must have loaded the list again.
     */
    public void reloadFolders() {
        // Like startLoadTask, the first selected folder stays selected by name.
        String name = getSelectedItems().isEmpty() ? "" : ((MediaEntry) getSelectedItems().get(0)).getName();
        clearFolders();
        createAdapter();
        for (FolderItem folder : (ArrayList<FolderItem>) folders) {
            folder.setSelected(name.contentEquals(folder.getName()));
        }
        Resources res = getResourcesSafe();
        if (res != null) {
            updateCountLabels(res);
        }
    }

    /**
     * Needs an attached fragment and an adapter. It empties the global thumbnail cache, restarts
     * the worker, and drops each row folder's preview items before redrawing.
     */
    public void resetThumbnails() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        ThumbnailCache.getInstance().clear();
        startWorker(activity.getContentResolver());
        int total = adapter.getCount();
        for (int n = 0; n < total; ++n) {
            FolderItem item = (FolderItem) getAdapter().getItem(n);
            if (item != null) {
                item.clearItems();
            }
        }
        notifyDataChanged();
    }

    /**
     * Selects one folder and pins the previously selected ones, clearing pins everywhere else. An
     * index past the end is clamped to the last folder. If the target is already selected nothing
     * changes, so existing pins stay. Example: with folder 2 selected, selectFolder(4) unselects
     * and pins 2, then selects 4.
     */
    public void selectFolder(int position) {
        if (folders == null) {
            return;
        }
        int size = folders.size();
        if (size == 0) {
            return;
        }
        if (position >= size) {
            position = folders.size() - 1;
        }
        FolderItem toSelect = (FolderItem) folders.get(position);
        if (toSelect.isSelected()) {
            return;
        }
        for (FolderItem item : (ArrayList<FolderItem>) folders) {
            item.setPinned(false);
            if (item.isSelected()) {
                item.setSelected(false);
                item.setPinned(true);
            }
        }
        toSelect.setSelected(true);
    }

    public abstract void showFolderDetail(int pos);

    public abstract int getViewType();

    /**
     * Returns at once for premium users and when the content frame is gone. Otherwise it reads the
     * interstitial setting: 0 and 1 only log, and 2 also calls rollRandomChance. Any exception,
     * such as a missing content frame, is caught and reported.
     */
    public void autoOpenFolder() {
        if (AppPreferences.getInstance().isPremium()) {
            return;
        }
        try {
            Activity activity = getActivity();
            if (activity != null) {
                ViewGroup detailFragment = ((ViewGroup) activity.findViewById(ViewIds.contentFrame));
                if (detailFragment.getVisibility() == View.GONE) {
                    if (DebugFlags.DEBUG) {
                        Log.d("FolderFragment", "NOT VISIBLE");
                    }
                    return;
                }
                int interstitialResult = AppPreferences.getInstance().getInterstitialOpenFolder();
                if (interstitialResult == 0) {
                    if (DebugFlags.DEBUG) {
                        Log.d("FolderFragment", "NOT USING OpenFolder");
                    }
                } else if (interstitialResult == 1) {
                    if (DebugFlags.DEBUG) {
                        Log.d("FolderFragment", "USING OpenFolder");
                    }
                } else if (interstitialResult == 2) {
                    if (DebugFlags.DEBUG) {
                        Log.d("FolderFragment", "USING OpenFolder WITH RANDOM");
                    }
                    rollRandomChance();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Does nothing while the count is 0. An index at or past the count wraps to 0, so with 3
     * folders showPosition(3) shows folder 0.
     */
    void showPosition(int position) {
        int total = getCount();
        if (total == 0) {
            return;
        }
        if (position >= total) {
            position = 0;
        }
        this.position = position;
        showFolderContent(position);
    }

    /**
     * Opens SlideShowActivity with slide_mode 2, using request code 0.
     */
    public void startSlideShow() {
        Intent intent = new Intent(getActivity(), SlideShowActivity.class);
        intent.putExtra("slide_mode", 2);
        startActivityForResult(intent, 0);
    }

    /**
     * Unselects every folder and redraws; does nothing before the list is loaded.
     */
    @Override
    public void clearSelection() {
        if (folders == null) {
            return;
        }
        for (FolderItem item : (ArrayList<FolderItem>) folders) {
            item.setSelected(false);
        }
        notifyDataChanged();
    }

    /**
     * Needs an attached fragment and a loaded list. The selected name is captured here on the UI
     * thread, the folders are reloaded in the background, and onPostExecute merges the result. The
     * static loadTask always points at the latest task.
     */
    public void startLoadTask() {
        if (getActivity() == null || folders == null) {
            return;
        }
        selectedName = "";
        if (getSelectedItems() != null && getSelectedItems().size() > 0) {
            selectedName = ((MediaEntry) getSelectedItems().get(0)).getName();
        }
        loadTask = new FolderLoadTask();
        loadTask.execute();
    }

    /**
     * One row's views and its pending loads: one folder-level preview task, plus one task per
     * thumbnail slot, three slots in all.
     */
    class ViewHolder {
        final ImageView[] thumbs = new ImageView[3];
        ArrayList thumbTasks = new ArrayList(3);
        final android.widget.FrameLayout frame;
        final android.widget.RelativeLayout innerLayer;
        /**
         * Message what 0 carries the slot index in arg1 and the bitmap in obj. Loader callbacks
         * post here, so the ImageView is set on the thread that created this holder in getView.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    int idx = msg.arg1;
                    if (thumbs[idx] != null) {
                        ImageView preview = (ImageView) new WeakReference(thumbs[idx]).get();
                        preview.setImageBitmap((Bitmap) msg.obj);
                    }
                }
            }
        };
        final android.widget.TextView title;
        final android.widget.TextView count;
        final android.widget.ImageView badge;
        final android.widget.RelativeLayout selectedLayer;
        final android.widget.ImageView selectedIcon;
        final android.widget.RelativeLayout unselectedLayer;
        LoadFuture thumbTask;

        ViewHolder(android.widget.ImageView t0, android.widget.ImageView t1, android.widget.ImageView t2, android.widget.TextView titleView, android.widget.TextView countView, android.widget.ImageView badgeView, android.widget.RelativeLayout selectedLayerView, android.widget.ImageView selectedIconView, android.widget.RelativeLayout unselectedLayerView, android.widget.FrameLayout frameView, android.widget.RelativeLayout innerLayerView) {
            thumbs[0] = t0;
            thumbs[1] = t1;
            thumbs[2] = t2;
            title = titleView;
            count = countView;
            badge = badgeView;
            selectedLayer = selectedLayerView;
            selectedIcon = selectedIconView;
            unselectedLayer = unselectedLayerView;
            frame = frameView;
            innerLayer = innerLayerView;
            // One null placeholder per slot, so thumbTasks.get(index) and set(index) work before
            // any load starts.
            int idx = 0;
            while (idx < 3) {
                thumbTasks.add(null);
                idx++;
            }
            // In layouts other than type 1, the outer two thumbnails are tilted by plus and minus
            // 10 degrees.
            if (getViewType() != 1) {
                if (thumbs[0] != null && thumbs[2] != null) {
                    thumbs[0].setRotation(10);
                    thumbs[2].setRotation(-10);
                }
            }
        }

        /**
         * Shows as many thumbnails as the folder holds, up to 3; a count of 2 shows slots 0 and 1
         * and hides slot 2. The selected, underSelected and animation flags apply only to view
         * types 0 and 2.
         */
        public void bindFolder(int position, int count2, boolean selected, boolean underSelected) {
            int visible = Math.min(count2, 3);
            for (int i2 = 0; i2 < 3; i2++) {
                if (thumbs[i2] != null) {
                    if (i2 >= visible) {
                        thumbs[i2].setVisibility(View.GONE);
                    } else {
                        thumbs[i2].setVisibility(View.VISIBLE);
                    }
                    if (getViewType() == 0) {
                        GridFolderItemView itemView = (GridFolderItemView) thumbs[i2];
                        boolean location = false;
                        if (!selectionMode) {
                            // outside selection mode only the current folder counts as selected
                            selected = position == FolderFragment.this.position ? true : false;
                            itemView.clearAnimation();
                            // A row animates when it is the current folder and animateFolders is
                            // set, or when it is pinned and animateContent is set.
                            if ((selected && animateFolders) || (underSelected && animateContent)) {
                                itemView.animateSelection(selected);
                            }
                            itemView.setSelectedState(selected);
                        } else {
                            // In selection mode the highlight follows the current folder, not the
                            // row's selected flag.
                            if (position == FolderFragment.this.position) {
                                location = true;
                            }
                            itemView.setSelectedState(location);
                        }
                    } else if (getViewType() == 2) {
                        // For view type 2, the slot's selected look is set only while the content
                        // frame is hidden.
                        if (isContentHidden()) {
                            ((GridContentItemView) thumbs[i2]).setSelect(selected);
                        }
                    }
                    thumbs[i2].setSelected(selected);
                }
            }
        }
    }

    /**
     * Inflates rows with ViewHolders and fills their thumbnails from ThumbnailCache or through the
     * application's ThumbnailLoader. The context must be an Activity whose application is
     * VaultApp, since both are cast.
     */
    class FolderAdapter extends ArrayAdapter {
        private final LayoutInflater inflater;
        private int layoutRes;
        private ThumbnailLoader thumbManager;

        FolderAdapter(Context context, int res, List items) {
            super(context, res, items);
            layoutRes = res;
            inflater = LayoutInflater.from(context);
            thumbManager = ((VaultApp) ((Activity) context).getApplication()).getThumbnailLoader();
        }

        /**
         * Gives the anonymous callback in startFolderThumbs a way to start a single slot load.
         */
        static void loadThumbnail(FolderAdapter adapter, ViewHolder holder, int index, MediaItem item) {
            adapter.startThumbLoad(holder, index, item);
        }

        /**
         * Submits one slot's thumbnail load, replacing any unfinished task in that slot, and
         * pauses the registered workers until the callback resumes them. A null item leaves the
         * slot as it is.
         */
        private void startThumbLoad(final ViewHolder holder, final int index, final MediaItem item) {
            if (item == null) {
                return;
            }
            // Cancel previous task for this thumb slot if still running
            LoadFuture existing = (LoadFuture) holder.thumbTasks.get(index);
            if (existing != null && !existing.isDone()) {
                existing.cancel();
            }
            LoadFuture future = thumbManager.submit(new ThumbnailRequest(0, item), new ThumbnailCallback() {
                @Override
                public void onDone(LoadFuture task) {
                    // Paired with pauseAll below: the background workers pause while a thumbnail
                    // on screen loads and resume when it is done.
                    WorkerRegistry.INSTANCE.resumeAll();
                    Bitmap bitmap = (Bitmap) task.get();
                    // A load cancelled by a later bind of this row is dropped here; resumeAll has
                    // already run above, so the workers resume even then.
                    if (task.isCancelled()) {
                        return;
                    }
                    if (bitmap != null) {
                        holder.handler.sendMessage(holder.handler.obtainMessage(0, index, 0, bitmap));
                    }
                }
            });
            // Paired with the resumeAll at the start of the callback.
            WorkerRegistry.INSTANCE.pauseAll();
            holder.thumbTasks.set(index, future);
        }

        /**
         * Fills the folder's preview items in the background through FolderPreviewTask. It then
         * sets each slot from the cache or starts a single-thumbnail load for that slot.
         */
        private void startFolderThumbs(final ViewHolder holder, final FolderItem folder) {
            // Cancel any pending folder-level preview task before starting a new one
            if (holder.thumbTask != null && !holder.thumbTask.isDone()) {
                holder.thumbTask.cancel();
            }
            holder.thumbTask = thumbManager.submit(new FolderPreviewTask(folder), new ThumbnailCallback() {
                @Override
                public void onDone(LoadFuture task) {
                    if (task.isCancelled()) {
                        // A cancelled preview clears any partly filled items, so the next bind
                        // starts over.
                        folder.clearItems();
                        return;
                    }
                    MediaItem[] items = folder.getItems();
                    int total = folder.getItemCount();
                    for (int i = 0; i < total; i++) {
                        MediaItem m = items[i];
                        if (m == null) continue;
                        Bitmap bitmap = null;
                        try {
                            bitmap = ThumbnailCache.getInstance().get(m.getId());
                        } catch (Exception e) {
                            Log.e("FolderFragment", "makeThumb err", e);
                            ErrorReporter.report(e);
                        }
                        if (bitmap != null) {
                            holder.handler.sendMessage(holder.handler.obtainMessage(0, i, 0, bitmap));
                        } else {
                            loadThumbnail(FolderAdapter.this, holder, i, m);
                        }
                    }
                }
            });
        }

        /**
         * Tints the row frame with the translucent dark color and the inner layer with the solid
         * dark color from AppPreferences, on every bind.
         */
        private void applyFrameSizes(FrameLayout frame, RelativeLayout innerLayer) {
            AppPreferences prefs = AppPreferences.getInstance();
            int innerColor = prefs.getDarkColor();
            int outerColor = prefs.getDarkTransparentColor1();
            DimenUtil.setTintedBackground(getContext(), frame, DrawableRes.folderFrameBackground, outerColor);
            DimenUtil.setTintedBackground(getContext(), innerLayer, DrawableRes.folderFrameBackground, innerColor);
        }

        /**
         * Tints the selected layer and its icon with the background color from AppPreferences.
         */
        private void applyTint(RelativeLayout layer, ImageView icon) {
            int color = AppPreferences.getInstance().getBackgroundColor();
            DimenUtil.setTintedBackground(getContext(), layer, DrawableRes.selectedLayerBackground, color);
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        /**
         * A folder without preview items gets a whole-folder preview load instead. Otherwise each
         * of the three slots is filled from ThumbnailCache or loaded on its own, and a slot with
         * no item is hidden.
         */
        private void bindThumbnails(final ViewHolder holder, FolderItem folder) {
            if (!folder.hasItems()) {
                startFolderThumbs(holder, folder);
                return;
            }
            MediaItem[] items = folder.getItems();
            for (int i = 0; i < 3; ++i) {
                if (holder.thumbs[i] == null) continue;

                MediaItem m = items[i];
                if (m == null) {
                    holder.thumbs[i].setVisibility(View.GONE);
                    continue;
                }
                Bitmap bitmap = ThumbnailCache.getInstance().get(m.getId());
                if (bitmap != null) {
                    ImageView target = (ImageView) new WeakReference(holder.thumbs[i]).get();
                    target.setImageBitmap(bitmap);
                } else {
                    startThumbLoad(holder, i, m);
                }
            }
        }

        /**
         * Reuses convertView and its tagged ViewHolder when one is given, and returns null if
         * inflation fails. The row is activated only when it is the current folder. Loads still
         * pending from the row's previous folder are cancelled before new ones start.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FolderItem item = (FolderItem) getItem(position);
            View view;
            if (convertView == null) {
                try {
                    view = inflater.inflate(layoutRes, parent, false);
                } catch (Exception e) {
                    Log.e("FolderFragment", "getView err1", e);
                    ErrorReporter.report(e);
                    return null;
                }
                final ViewHolder holder = new ViewHolder((ImageView) view.findViewById(ViewIds.thumbnail1), (ImageView) view.findViewById(ViewIds.thumbnail2), (ImageView) view.findViewById(ViewIds.thumbnail3), (TextView) view.findViewById(ViewIds.folderName), (TextView) view.findViewById(ViewIds.folderCount), (ImageView) view.findViewById(ViewIds.lockIcon), (RelativeLayout) view.findViewById(ViewIds.selectedLayer), (ImageView) view.findViewById(ViewIds.selectedIcon), (RelativeLayout) view.findViewById(ViewIds.unselectedLayer), (FrameLayout) view.findViewById(ViewIds.itemFrame), (RelativeLayout) view.findViewById(ViewIds.itemInnerFrame));
                view.setTag(holder);
            } else {
                view = convertView;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            applyFrameSizes(holder.frame, holder.innerLayer);
            if (position == FolderFragment.this.position) {
                view.setActivated(true);
            } else {
                view.setActivated(false);
            }
            if (item != null) {

                // The folder's stored media count is passed as count2, which decides how many
                // thumbnails show.
                holder.bindFolder(position, item.getPosition(), item.isSelected(), item.isPinned());
                try {
                    holder.title.setText(item.getName());
                    holder.count.setText(String.format("(%d)", Integer.valueOf(item.getPosition())));
                } catch (Exception e) {
                    Log.e("FolderFragment", "getView err2", e);
                    ErrorReporter.report(e);
                }
                // The lock badge shows only for locked folders.
                holder.badge.setVisibility(item.isLocked() ? View.VISIBLE : View.GONE);
                // The selected and unselected layers appear only in selection mode, one at a time
                // according to the folder's flag.
                if (selectionMode) {
                    if (item.isSelected()) {
                        holder.unselectedLayer.setVisibility(View.GONE);
                        applyTint(holder.selectedLayer, holder.selectedIcon);
                        holder.selectedLayer.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedLayer.setVisibility(View.GONE);
                        holder.unselectedLayer.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.selectedLayer.setVisibility(View.GONE);
                    holder.unselectedLayer.setVisibility(View.GONE);
                }
            }
            // Cancel any previous folder-level preview task
            if (holder.thumbTask != null && !holder.thumbTask.isDone()) {
                holder.thumbTask.cancel();
            }
            // Cancel pending thumb tasks for each slot
            if (item != null) {
                int tot = item.getItemCount();
                for (int ti = 0; ti < tot; ti++) {
                    LoadFuture pt = (LoadFuture) holder.thumbTasks.get(ti);
                    if (pt != null && !pt.isDone()) {
                        pt.cancel();
                    }
                }
                // An empty folder starts no thumbnail load.
                if (item.getPosition() > 0) {
                    bindThumbnails(holder, item);
                }
            }
            // Stores the row index under the thumbnail1 key, apart from the holder kept in the
            // plain tag.
            view.setTag(ViewIds.thumbnail1, Integer.valueOf(position));
            return view;
        }

        /**
         * Runs on the loader's thread. It fills the folder's three preview slots with its first
         * three media items, null past the end, and stops early if the job is cancelled. A folder
         * with 2 items gets slots 0 and 1 filled and slot 2 null.
         */
        class FolderPreviewTask implements ThumbnailLoader.ThumbnailSource {
            FolderItem folder;

            FolderPreviewTask(FolderItem f) {
                folder = f;
            }

            @Override
            public MediaItem[] load(ThumbnailLoader.ThumbnailJob token) {
                ArrayList media = MediaLoader.getMediaItems(folder.getName());
                MediaItem[] items = folder.getItems();
                for (int i = 0; i < 3 && !token.isCancelled(); ++i) {
                    if (i >= media.size()) {
                        items[i] = null;
                    } else {
                        items[i] = (MediaItem) media.get(i);
                    }
                }
                // An empty folder returns null, with every slot already set to null unless the job
                // was cancelled.
                if (media.size() == 0) {
                    return null;
                }
                // The first item's loader also runs once, sharing the same cancel token.
                if (media.get(0) != null) {
                    ((MediaItem) media.get(0)).createLoader(0).load(token);
                }
                return items;
            }
        }
    }

    /**
     * Reads the folder list off the UI thread and marks by name the folder that was selected when
     * startLoadTask ran. onPostExecute runs on the UI thread, clears the static reference and
     * merges the list.
     */
    private class FolderLoadTask extends AsyncTask<Void, Void, Void> {
        ArrayList updatedFolders;

        FolderLoadTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A task cancelled before it gets here skips the read and leaves updatedFolders null.
            if (isCancelled()) {
                updatedFolders = null;
                return null;
            }
            updatedFolders = MediaLoader.getMediaFolders();
            // selectedName belongs to the outer fragment and is read here from the background
            // thread; every folder whose name matches is marked selected.
            if (selectedName.length() > 0) {
                int size = updatedFolders.size();
                for (int n = 0; n < size; ++n) {
                    FolderItem folder = (FolderItem) updatedFolders.get(n);
                    if (selectedName.contentEquals(folder.getName())) {
                        folder.setSelected(true);
                        if (DebugFlags.DEBUG) {
                            Log.d("FolderFragment", "Setting selected to true: " + folder.getName());
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setLoadTask(null);
            applyFolders(FolderFragment.this, updatedFolders);
        }
    }

}
