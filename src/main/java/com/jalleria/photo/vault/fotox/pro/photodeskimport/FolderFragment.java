/*
 * Shows the gallery's folders as rows of up to three stacked thumbnails and opens the chosen
 * folder's media in a detail container. Every instance shares one static folder list: getFolders
 * loads it once from the media store and starts a background cache worker, and startLoadTask later
 * reloads it on an AsyncTask whose result mergeFolders patches into the same list in place. A tap
 * either toggles a folder's selection in selection mode or selects one folder and shows its
 * content, by replacing the detail fragment or by swapping which container is visible. Thumbnails
 * load in two stages: a folder job picks the folder's first three items, then per-item jobs fill
 * cache misses, and each result is posted to the row's Handler before it reaches an ImageView.
 * Subclasses supply the view type and scrolling.
 */
package com.jalleria.photo.vault.fotox.pro.photodeskimport;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.media.FolderCacheWorker;
import app.media.ItemThumbnailSource;
import app.media.LoadFuture;
import app.media.MediaLoader;
import app.media.ThumbnailCallback;
import app.media.ThumbnailLoader;
import app.media.WorkerRegistry;
import app.resources.BoolRes;
import app.resources.DrawableRes;
import app.resources.ViewIds;
import callbacks.ErrorReporter;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.GridContentItemView;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.GridFolderItemView;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;
import analytics.Analytics;
import core.NullObserver;
import cache.ThumbnailCache;
import importer.MediaSettings;
import util.DimenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for the three folder screens made by createForType. Folder data, the cache worker
 * and the reload task are static, so they outlive any one instance.
 */
public abstract class FolderFragment extends GestureFragment<FolderItem> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {
    
    /**
     * Returned from onCreateView and used by setInteractive to host the overlay; setInteractive
     * does nothing while it is null.
     */
    ViewGroup rootView;
    
    /**
     * Index of the current folder. It is restored from saved state or the arguments, clamped by
     * checkItem, and the row at this index is drawn activated.
     */
    int position = 0;

    /**
     * Read by ThumbnailHolder.bind in the folder list view type: a selected row animates only
     * while this flag is set, and a marked row only while pendingFlag is set.
     */
    protected boolean interactiveFlag = false;
    protected boolean pendingFlag = false;
    NullObserver observer = new NullObserver(){};

    /**
     * Null means not loaded yet; getFolders loads it on demand and clearFolders forces the next
     * load.
     */
    protected static ArrayList<FolderItem> folders;
    /**
     * At most one worker is kept here, because startFolderCache stops the old one before starting
     * a new one.
     */
    private static FolderCacheWorker folderCacheWorker;

    /**
     * Set by startLoadTask and cleared in applyResult; onStop cancels it if it is still set.
     */
    private static LoadFoldersTask loadTask;

    /**
     * Maps 0 to FolderListFragment, 1 to ListPickerFragment and 2 to GridPickerFragment; any other
     * value falls back to the folder list.
     */
    public static FolderFragment createForType(int viewType) {
        if (viewType == 0) {
            return new FolderListFragment();
        } else if (viewType == 1) {
            return new ListPickerFragment();
        } else if (viewType == 2) {
            return new GridPickerFragment();
        }
        return new FolderListFragment();
    }
    /**
     * Hands out the shared list itself, so the result is null until a load has run.
     */
    public static ArrayList getCachedFolders() {
        return folders;
    }

    /**
     * The next screen reads the gallery's folders again.
     */
    public static void clearFolders() {
        // The cache worker keeps running; startFolderCache replaces it after getFolders loads the
        // list again.
        folders = null;
    }

    /**
     * The position goes into the arguments under "position", which onCreateView reads when it has
     * no saved state.
     */
    public static FolderFragment newInstance(int viewType, int position) {
        FolderFragment fragment = createForType(viewType);
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Does nothing until the list is loaded. The worker is made a daemon so it does not hold the
     * process open, and it is registered so WorkerRegistry pauseAll and resumeAll reach it while
     * thumbnail jobs run.
     */
    public static void startFolderCache(ContentResolver resolver) {
        if (folders == null) {
            return;
        }

        stopFolderCache();
        folderCacheWorker = new FolderCacheWorker(resolver, folders);
        folderCacheWorker.setDaemon(true);
        folderCacheWorker.start();
        WorkerRegistry.INSTANCE.register(folderCacheWorker);
    }
    /**
     * Single-pane path. checkItem first puts the folder's content in the detail container, then
     * the list is hidden and the detail is shown. If neither container exists in the activity,
     * nothing changes.
     */
    private void updateViewsForPosition(int position) {
        View detailView = getActivity().findViewById(ViewIds.detailContainer);
        View listView = getActivity().findViewById(ViewIds.listContainer);
        
        if (detailView == null && listView == null) {
            return;
        }

        checkItem(position);
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        if (detailView != null) {
            detailView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The worker is unregistered before it is cancelled, so later pauseAll and resumeAll calls
     * skip it. Nulling the field lets onResume, onStop and the next startFolderCache tell that no
     * worker runs.
     */
    public static void stopFolderCache() {
        if (folderCacheWorker != null) {
            WorkerRegistry.INSTANCE.unregister(folderCacheWorker);
            folderCacheWorker.cancel();
            folderCacheWorker = null;
        }
    }
    // Updates the cached folder list in place so that it matches the freshly loaded one
    private void mergeFolders(ArrayList<FolderItem> newFolders) {
        if (newFolders == null) {
            return;
        }
        // Relies on folders being loaded; startLoadTask only starts a reload when it is.
        int oldLength = folders.size();
        int newLength = newFolders.size();
        int index = 0;

        // Shrinking list. For example, with 5 old and 3 new entries, slots 0 to 2 are compared;
        // then at index 3 the entry is removed and index steps back, so the entry that moves into
        // slot 3 is removed next, until 3 remain.
        if (oldLength > newLength) {
            for (index = 0; index < folders.size(); index++) {
                if (newFolders.size() > index) {
                    // An entry is replaced only when its id, count or path differs. Unchanged
                    // entries keep their object and its selection flags, while a replaced entry
                    // takes the flags of the new object.
                    if (folders.get(index).getId() != newFolders.get(index).getId() ||
                            folders.get(index).getCount() != newFolders.get(index).getCount() ||
                            !folders.get(index).getPath().equals(newFolders.get(index).getPath())) {
                        folders.set(index, newFolders.get(index));
                    }
                } else {
                    folders.remove(index);
                    index--;
                }
            }
        } else if (folders.size() < newFolders.size()){
            for (index = 0; index < newFolders.size(); index++) {
                if (folders.size() > index) {
                    if (folders.get(index).getId() != newFolders.get(index).getId() ||
                            folders.get(index).getCount() != newFolders.get(index).getCount() ||
                            !folders.get(index).getPath().equals(newFolders.get(index).getPath())) {
                        folders.set(index, newFolders.get(index));
                    }
                } else {
                    folders.add(index, newFolders.get(index));
                }
            }
        } else {
            // Same length, so every slot is compared position by position and nothing is added or
            // removed.
            for (index = 0; index < newFolders.size(); index++) {
                if (folders.get(index).getId() != newFolders.get(index).getId() ||
                        folders.get(index).getCount() != newFolders.get(index).getCount() ||
                        !folders.get(index).getPath().equals(newFolders.get(index).getPath())) {
                    folders.set(index, newFolders.get(index));
                }
            }
        }
        notifyDataChanged();
    }
    @Override
    public int getSelectedCount() {
        if (folders == null) {
            return -1;
        }
        
        int count = 0;

        for (FolderItem folder : folders) {
            if (folder.isSelected()) {
                count++;
            }
        }

        return count;
    }
    @Override
    public void onSelectionChanged() {
        super.onSelectionChanged();
        ContentFragment contentFragment = getGridFragment();
        if (contentFragment != null) {
            contentFragment.setInteractive(true);
        }

        selectFolder(position);
    }

    @Override
    public void setInteractive(boolean value) {
        if (rootView == null) {
            return;
        }
        View view = rootView.findViewById(ViewIds.overlay);
        if (view == null) {
            view = createOverlayView(rootView);
            rootView.addView(view, new FrameLayout.LayoutParams(-1, -1));
        }
        view.setVisibility(value ? View.GONE : View.VISIBLE);
        super.setInteractive(value);
    }
    @Override
    public void clearSelectionMode() {
        ContentFragment contentFragment = getGridFragment();
        if (contentFragment != null) {
            contentFragment.setInteractive(false);
        }
        super.clearSelectionMode();
    }
    /**
     * Builds a content fragment for the folder at this adapter position in the current display
     * mode and puts it in the detail container with no transition. The folder is then marked
     * selected, and the new fragment takes over this fragment's edit mode.
     */
    protected void showFolderDetail(int position) {
        int mode = MediaSettings.INSTANCE.getDisplayMode();
        FolderItem item = (FolderItem) adapter.getItem(position);
        BaseDeskFragment galleryFragment = ContentFragment.newInstance(mode, position, item);
        getFragmentManager().beginTransaction().replace(ViewIds.detailContainer, galleryFragment).setTransition(0).commit();
        if (item != null) {
            item.setSelected(true);
        }
        
        galleryFragment.setEditMode(isEditMode());
    }
    /**
     * View type 0 is turned into 1, so the list screen is not rebuilt here. The position and edit
     * mode come from the current list fragment, whose view is hidden before a new fragment
     * replaces the list container.
     */
    public void showDetail(int viewType) {
        if (viewType == 0) {
            viewType = 1;
        }
        FolderFragment fragment = getListFragment();
        int position = 0;
        boolean interactive = false;
        if (fragment != null) {
            position = fragment.getPosition();
            if (fragment.getView() != null) {
                fragment.getView().setVisibility(View.GONE);
            }
            interactive = fragment.isEditMode();
        }

        BaseDeskFragment detailFragment = newInstance(viewType, position);
        detailFragment.setEditMode(interactive);
        getFragmentManager().beginTransaction().replace(ViewIds.listContainer, detailFragment).commit();
    }

    /**
     * The first call loads the folders on the calling thread and then starts the cache worker for
     * them; later calls return the shared list.
     */
    public ArrayList getFolders() {
        if (folders == null) {
            ContentResolver resolver = getActivity().getContentResolver();
            folders = MediaLoader.loadFolders(resolver);
            startFolderCache(resolver);
        }
        return folders;
    }
    public int getPosition() {
        return position;
    }
    public abstract int getViewType();
    /**
     * True when the activity has no detail container or when that container is not visible.
     */
    public boolean isDetailHidden() {
        View detailView = getActivity().findViewById(ViewIds.detailContainer);
        if (detailView == null) {
            return true;
        } else {
            return detailView.getVisibility() == View.VISIBLE ? false : true;
        }
    }
    /**
     * Reads a boolean resource per view type: 0 for the folder list, 1 for the list picker, 2 for
     * the grid picker. Other values are never enabled.
     */
    public boolean isEnabledForType(int viewType) {
        if (viewType == 0) {
            return getResources().getBoolean(BoolRes.folderListEnabled);
        } else if (viewType == 2) {
            return getResources().getBoolean(BoolRes.gridEnabled);
        } else if (viewType == 1) {
            return getResources().getBoolean(BoolRes.listEnabled);
        } else {
            return false;
        }
    }
    protected void scrollToCurrent() {
        scrollToItem(position);
    }

    public abstract void scrollToItem(int pos);

    /**
     * Empties the whole shared thumbnail cache, restarts the cache worker and resets each adapter
     * item's thumbnails before the rows are redrawn.
     */
    public void refreshFolders() {
        ThumbnailCache.getInstance().clear();
        startFolderCache(getActivity().getContentResolver());
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            FolderItem item = (FolderItem) getAdapter().getItem(i);
            if (item != null) {
                item.resetThumbnails();
            }
        }
        notifyDataChanged();
    }

    /**
     * An index past the end is clamped to the last folder, so 7 with 5 folders gives 4. The call
     * returns early if that folder is already selected. Otherwise each folder that was selected
     * loses selection and becomes lastSelected, the others lose lastSelected, and then only the
     * target is selected.
     */
    public void selectFolder(int index) {
        if (folders == null) {
            return;
        }
        int itemCount = folders.size();
        if (itemCount == 0) {
            return;
        }
        index = index < itemCount ? index : folders.size() - 1;

        FolderItem item = folders.get(index);
        if (item.isSelected()) {
            return;
        }

        for (FolderItem folder : folders) {
            folder.setLastSelected(false);
            if (folder.isSelected()) {
                folder.setSelected(false);
                folder.setLastSelected(true);
            }
        }

        item.setSelected(true);
    }

    /**
     * Clamps to the last folder, for example 9 with 6 items gives 5, stores the result as the
     * current position and shows that folder's content. With no items it does nothing.
     */
    void checkItem(int idx) {
        int total = getItemCount();
        if (total == 0) {
            return;
        }
        int pos = idx >= total ? folders.size() - 1 : idx;
        position = pos;
        showFolderDetail(pos);
    }

    /**
     * Runs only while attached to an activity and after the first load, because the task reads the
     * content resolver and mergeFolders updates the existing list.
     */
    public void startLoadTask() {
        if (getActivity() == null) {
            return;
        }

        if (folders == null) {
            return;
        }
        loadTask = new LoadFoldersTask();
        loadTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutMode = 1;
        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position", 0);
        } else {
            clearSelection();

            Bundle args = getArguments();
            position = args.getInt("position", 0);
        }

        checkItem(position);
        Analytics.logScreen(0);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (contentReady && folders != null) {
            if (isLocked()) {
                return;
            }

            if (selectionMode) {
                FolderItem item = folders.get(position);
                item.setSelected(!item.isSelected());
                updateSelectionCount();
                notifyDataChanged();
            } else {
                selectFolder(position);
                
                if (isDetailHidden()) {
                    updateViewsForPosition(position);
                } else {
                    checkItem(position);
                    notifyDataChanged();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectionMode || isEditMode()) {
            return true;
        } else {
            clearSelection();
            FolderItem item = folders.get(position);
            item.setSelected(!item.isSelected());
            this.clearSelectionMode();
            updateSelectionCount();
            notifyDataChanged();
            return true;
        }
    }

    @Override
    public void onResume() {
        if (folderCacheWorker != null) {
            folderCacheWorker.onResume();
        }
        super.onResume();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", position);
        super.onSaveInstanceState(outState);
    }
    /**
     * Cancels a pending reload with interruption and stops the cache worker while the fragment is
     * not visible.
     */
    @Override
    public void onStop() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (folderCacheWorker != null) {
            folderCacheWorker.onStop();
        }
        super.onStop();
    }
    @Override
    public void clearSelection() {
        if (folders == null) {
            return;
        }
        for (FolderItem folder : folders) {
            folder.setSelected(false);
        }
        notifyDataChanged();
    }

    /**
     * doInBackground delegates to loadInBackground on a worker thread. onPostExecute then runs
     * applyResult on the main thread, which clears the static task field and merges the result.
     */
    private class LoadFoldersTask extends AsyncTask<Void, Void, Void> {
        ArrayList loadedFolders;

        LoadFoldersTask() {
        }

        /**
         * If the task was cancelled, or the load throws, loadedFolders stays null and mergeFolders
         * ignores it.
         */
        protected  Void loadInBackground(Void... params) {
            if (isCancelled()) {
                loadedFolders = null;
                return null;
            }
            try {
                ContentResolver resolver = getActivity().getContentResolver();
                loadedFolders = MediaLoader.loadFolders(resolver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        protected void applyResult(Void result) {
            loadTask = null;
            mergeFolders(loadedFolders);
        }

        @Override
        protected Void doInBackground(Void[] params) {
            return loadInBackground(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            applyResult(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    class FolderAdapter extends ArrayAdapter {
        private int layoutRes;
        private final LayoutInflater inflater;
        private ThumbnailLoader thumbnailLoader;

        FolderAdapter(Context context, int resource, List objects) {
            super(context, resource, objects);
            this.layoutRes = resource;
            this.inflater = LayoutInflater.from(context);
            thumbnailLoader = VaultApp.getInstance().getThumbnailLoader();
        }
        /**
         * Any unfinished job for the same slot is cancelled first. Registered workers are paused
         * while the job is pending and resumed when it completes. A finished bitmap goes to the
         * row's Handler as message 0, with the slot in arg1.
         */
        private void loadPhotoThumbnail(final ThumbnailHolder holder, final int index, final MediaItem item) {
            if (item == null) {
                return;
            }
            LoadFuture future = (LoadFuture) holder.loadFutures.get(index);
            if (future != null && !future.isDone()) {
                future.cancel();
            }
            future = thumbnailLoader.submit(new ItemThumbnailSource(0, item), new ThumbnailCallback() {
                @Override
                public void onDone(LoadFuture result) {
                    WorkerRegistry.INSTANCE.resumeAll();
                    Bitmap thumb = (Bitmap) result.get();
                    if (result.isCancelled()) {
                        return;
                    }

                    holder.handler.sendMessage(holder.handler.obtainMessage(0, index, 0, thumb));
                }
            });
            WorkerRegistry.INSTANCE.pauseAll();
            holder.loadFutures.set(index, future);
        }
        /**
         * One folder job per row, and a newer one cancels an older unfinished one. If cancelled,
         * the folder's thumbnails are reset. Otherwise each chosen item is posted at once on a
         * cache hit, or on a miss gets its own per-item load.
         */
        private void loadFolderThumbnails(final ThumbnailHolder holder, final FolderItem folder) {
            LoadFuture future = holder.pendingLoad;
            if (future != null && !future.isDone()) {
                future.cancel();
            }

            future = thumbnailLoader.submit(new FolderThumbnailSource(folder), new ThumbnailCallback() {
                @Override
                public void onDone(LoadFuture result) {
                    if (result.isCancelled()) {
                        folder.resetThumbnails();
                        return;
                    }
                    MediaItem[] thumbnailImages = folder.getThumbnailItems();
                    Bitmap thumb;
                    int count = folder.getThumbnailCount();
                    for (int k = 0; k < count; k++) {
                        if (thumbnailImages[k] != null) {
                            try {
                                thumb = ThumbnailCache.getInstance().get(thumbnailImages[k].getPath());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                thumb = null;
                            }
                            if (thumb != null) {
                                holder.handler.sendMessage(holder.handler.obtainMessage(0, k, 0, thumb));
                            } else {
                                loadPhotoThumbnail(holder, k, thumbnailImages[k]);
                            }
                        }
                    }
                }
            });
            holder.pendingLoad = future;
        }
        /**
         * If the folder's thumbnails are not loaded yet, the folder job starts and all three
         * images are blanked, so a recycled row does not show the previous folder's pictures. Once
         * loaded, empty slots are hidden, cache hits are set directly, and misses start a load
         * with the image blank in the meantime.
         */
        private void bindThumbnails(final ThumbnailHolder holder, FolderItem folder) {
            Bitmap thumb;
            boolean thumbsLoaded = folder.areThumbnailsLoaded();
            if (!thumbsLoaded) {
                loadFolderThumbnails(holder, folder);
                for (int i = 0; i < ThumbnailHolder.THUMB_COUNT; i++) {
                    ImageView imageView = holder.thumbs[i];
                    if (imageView != null) {
                        imageView.setImageBitmap(null);
                    }
                }
            } else {
                MediaItem[] thumbnailImages = folder.getThumbnailItems();
                
                for (int j = 0; j < ThumbnailHolder.THUMB_COUNT; j++) {
                    ImageView imageView = holder.thumbs[j];
                    if (imageView == null) {
                        continue;
                    }
                    if (thumbnailImages[j] == null) {
                        imageView.setVisibility(View.GONE);
                        continue;
                    }
                    thumb = ThumbnailCache.getInstance().get(thumbnailImages[j].getPath());
                    if (thumb != null) {
                        new WeakReference<>(imageView).get().setImageBitmap(thumb);
                    } else {
                        loadPhotoThumbnail(holder, j, thumbnailImages[j]);
                        imageView.setImageBitmap(null);
                    }
                }
            }
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView frontThumb;
            ImageView middleThumb;
            ImageView backThumb;
            TextView titleLabel;
            TextView countLabel;
            ImageView badgeView;
            FolderItem item = null;
            ThumbnailHolder holder;

            try {
                item = (FolderItem) this.getItem(position);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
            if (convertView == null) {
                convertView = this.inflater.inflate(this.layoutRes, parent, false);
                frontThumb = convertView.findViewById(ViewIds.thumbFront);
                middleThumb = convertView.findViewById(ViewIds.thumbMiddle);
                backThumb = convertView.findViewById(ViewIds.thumbBack);
                titleLabel = convertView.findViewById(ViewIds.folderTitle);
                countLabel = convertView.findViewById(ViewIds.folderCount);
                badgeView = convertView.findViewById(ViewIds.folderBadge);
                FrameLayout frameView = convertView.findViewById(ViewIds.folderFrame);
                RelativeLayout layoutFolder = convertView.findViewById(ViewIds.folderLayout);
                holder = new ThumbnailHolder(frontThumb, middleThumb, backThumb, titleLabel, countLabel, badgeView, frameView, layoutFolder);
                convertView.setTag(holder);
            } else {
                holder = (ThumbnailHolder) convertView.getTag();
            }
            if (FolderFragment.this.position == position) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }
            if (item != null) {
                holder.bind(position, item.getCount(), item.isSelected(), item.isMarked());
                holder.titleView.setText(item.getName());
                // A folder with 12 items shows "(12)".
                holder.countView.setText(String.format("(%d)", item.getCount()));
                holder.badgeView.setVisibility(item.hasBadge() ? View.VISIBLE : View.GONE);
                // A selected folder is bold outside selection mode. In selection mode its typeface
                // is left unchanged.
                if (!selectionMode || !item.isSelected()) {
                    holder.titleView.setTypeface(item.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    holder.countView.setTypeface(item.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
            }
            // Cancels jobs still running for the folder this recycled view showed before, so their
            // bitmaps are not posted into the new row.
            LoadFuture future = holder.pendingLoad;
            if (future != null && !future.isDone()) {
                future.cancel();
            }
            if (item != null) {
                int count = item.getThumbnailCount();
                for (int i = 0; i < count; i++) {
                    LoadFuture loadFuture = (LoadFuture) holder.loadFutures.get(i);
                    if (loadFuture != null && !loadFuture.isDone()) {
                        loadFuture.cancel();
                    }
                }

                bindThumbnails(holder, item);
                if (item.getCount() > 0) {
                    bindThumbnails(holder, item);
                }
            }

            // Stores the row position under a resource id key, which setTag with a key requires.
            convertView.setTag(ViewIds.thumbFront, position);

            return convertView;
        }

        /**
         * Used as the folder job. It loads the folder's media and writes its first three items
         * into the array that getThumbnailItems returns, with null for missing items; a folder of
         * 2 items fills slots 0 and 1 and sets slot 2 to null. Filling stops once the job is
         * cancelled, and the first item's request is then loaded under the same job.
         */
        class FolderThumbnailSource implements ThumbnailLoader.ThumbnailSource {
            FolderItem folder;

            FolderThumbnailSource(FolderItem folder) {
                this.folder = folder;
            }

            @Override
            public MediaItem[] load(ThumbnailLoader.ThumbnailJob job) {
                ContentResolver resolver = getActivity().getContentResolver();
                ArrayList items = MediaLoader.loadMediaInFolder(folder.getId(), resolver);
                MediaItem[] images = folder.getThumbnailItems();

                for (int i = 0; i < ThumbnailHolder.THUMB_COUNT && !job.isCancelled(); i++) {
                    if (i >= items.size()) {
                        images[i] = null;
                    } else {
                        images[i] = (MediaItem) items.get(i);
                    }
                }
                if (!items.isEmpty() && items.get(0) != null) {
                    ((MediaItem)items.get(0)).createRequest(0).load(job);
                }
                
                return images;
            }
        }

    }
    /**
     * Per-row views plus the state of the row's thumbnail jobs. loadFutures holds one slot per
     * thumbnail and pendingLoad holds the folder job.
     */
    class ThumbnailHolder {
        final ImageView[] thumbs;
        final FrameLayout frameView;
        final RelativeLayout layoutView;
        final TextView titleView;
        final TextView countView;
        final ImageView badgeView;
        ArrayList loadFutures;
        LoadFuture pendingLoad;

        /**
         * Created without a looper argument, so it uses the looper of the thread that builds the
         * holder and applies bitmaps there. Message 0 carries the slot in arg1 and the bitmap in
         * obj; a slot with no view is skipped.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    int index = msg.arg1;
                    if (thumbs[index] == null) {
                        return;
                    }
                    new WeakReference<>(thumbs[index]).get().setImageBitmap((Bitmap) msg.obj);
                }
            }
        };
        /**
         * One slot each for the front, middle and back images.
         */
        final static int THUMB_COUNT = 3;
        ThumbnailHolder(ImageView front, ImageView middle, ImageView back, TextView title, TextView count, ImageView badge, FrameLayout frame, RelativeLayout layout) {
            this.thumbs = new ImageView[THUMB_COUNT];
            this.loadFutures = new ArrayList<>(THUMB_COUNT);
            this.thumbs[0] = front;
            this.thumbs[1] = middle;
            this.thumbs[2] = back;
            this.titleView = title;
            this.countView = count;
            this.badgeView = badge;
            this.frameView = frame;
            this.layoutView = layout;

            // Pre-filled with nulls so that get and set by slot index work before any job has
            // started.
            for (int i = 0; i < THUMB_COUNT; i++) {
                loadFutures.add(null);
            }
            // Except in view type 1, the front image is tilted 10 degrees and the back one -10,
            // but only when both exist.
            if (getViewType() != 1) {
                if (thumbs[0] != null && thumbs[2] != null) {
                    thumbs[0].setRotation(10);
                    thumbs[2].setRotation(-10);
                }
            }
            applyDimens();
        }

        /**
         * Tints the frame with the transparent dark color from the preferences and the folder
         * layout with the solid dark color.
         */
        private void applyDimens() {
            int primaryColor = AppPreferences.getInstance().getDarkColor();
            int primaryTrans = AppPreferences.getInstance().getDarkTransparentColor1();
            DimenUtil.setTintedBackground(getContext(), frameView, DrawableRes.folderBackground, primaryTrans);
            DimenUtil.setTintedBackground(getContext(), layoutView, DrawableRes.folderBackground, primaryColor);
        }
        /**
         * Shows one image per item up to three. For example, 2 items leave slots 0 and 1 visible
         * and hide slot 2, and 0 items hide all three.
         */
        public void bind(int index, int itemCount, boolean selected, boolean marked) {
            int shownCount = Math.min(itemCount, THUMB_COUNT);
            for (int slot = 0; slot < THUMB_COUNT; slot++) {
                ImageView thumb = this.thumbs[slot];
                if (thumb != null) {
                    if (slot >= shownCount) {
                        thumb.setVisibility(View.GONE);
                    } else {
                        thumb.setVisibility(View.VISIBLE);
                    }
                    if (FolderFragment.this.getViewType() == 0) {
                        // As in the vault's select view: outside selection only the current folder
                        // counts as selected, and a change is animated while a tap is pending.
                        GridFolderItemView itemView = (GridFolderItemView) this.thumbs[slot];
                        if (!selectionMode) {
                            selected = index == FolderFragment.this.position;
                            itemView.clearAnimation();
                            if ((selected && interactiveFlag) || (marked && pendingFlag)) {
                                itemView.animateSelection(selected);
                            }
                            itemView.setSelectedState(selected);
                        } else {
                            // In selection mode the item view's state still follows the current
                            // position, while setSelected below uses the flag that was passed in.
                            itemView.setSelectedState(index == FolderFragment.this.position);
                        }
                    } else if (FolderFragment.this.getViewType() == 2 && FolderFragment.this.isDetailHidden()) {
                        ((GridContentItemView) this.thumbs[slot]).setSelect(selected);
                    }
                    // In the folder list view type outside selection mode, this flag has already
                    // been replaced by the current-position check.
                    this.thumbs[slot].setSelected(selected);
                }
            }
        }
    }
}
