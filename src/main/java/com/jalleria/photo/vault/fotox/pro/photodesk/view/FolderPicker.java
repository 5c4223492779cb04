/*
 * Shows a themed dialog listing the folders from FolderFragment, each with its name and, for some
 * folders, a cover thumbnail, and reports which folder the user tapped. show() builds a
 * ThemedDialog, fills its body with a list driven by FolderListAdapter, and wires the close,
 * cancel and item-click actions to the two optional listeners. Each row keeps its views and its
 * pending thumbnail job in a FolderItemViewHolder stored as the row's tag. Covers come from
 * ThumbnailCache when present; otherwise a FolderMediaLoader job runs through the application's
 * ThumbnailLoader. Its callback hands the bitmap to the holder's Handler, which sets it on the
 * row's image view.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk.view;

import app.resources.DrawableIds;
import app.resources.StringIds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.DrawableRes;
import app.resources.ViewIds;

import com.jalleria.photo.vault.fotox.pro.photodesk.FolderFragment;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import media.thumbnail.MediaLoader;
import app.media.LoadFuture;
import app.media.ThumbnailCallback;
import app.media.ThumbnailLoader;
import cache.ThumbnailCache;

import callbacks.ErrorReporter;
import util.DimenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FolderPicker {

    /**
     * Must be an Activity whose Application is a VaultApp, because getAppComponent casts it to
     * both.
     */
    private Context context;
    private FolderSelectedListener listener;
    private FolderCancelListener cancelListener;

    public FolderPicker(Context context) {
        this.context = context;
    }

    /**
     * Inflates the picker layout with no parent and binds the adapter to the folder list as it
     * stands when the dialog is built.
     */
    private View createContentView() {
        View view = LayoutInflater.from(context).inflate(DrawableIds.folder_picker, null);
        CustomListView listView = (CustomListView) view.findViewById(ViewIds.folder_picker_list);
        FolderListAdapter adapter = new FolderListAdapter(context, DrawableIds.folder_picker_item, FolderFragment.getFolders());
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Gives the shared ThumbnailLoader that every thumbnail job in this picker is submitted to.
     */
    public ThumbnailLoader getAppComponent() {
        return ((VaultApp) ((Activity) context).getApplication()).getThumbnailLoader();
    }

    public void setListener(FolderSelectedListener listener) {
        this.listener = listener;
    }
    public void setCancelListener(FolderCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Builds and shows a new dialog on each call; the click listener is attached after show(),
     * once the content view sits inside the dialog.
     */
    public void show() {
        final ThemedDialog dialog = new ThemedDialog(context, DrawableIds.dialog_themed);

        dialog.setContentView(createContentView());
        dialog.setTitle(StringIds.folder_picker_title);
        // The close button only dismisses the dialog and calls neither listener, while the neutral
        // cancel button also calls cancelListener.
        dialog.setPositiveButton(StringIds.folder_picker_close, dialog.dismissListener);
        dialog.show();

        final ListView list = (ListView) dialog.findViewById(ViewIds.folder_picker_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int pos, long id) {
                dialog.dismiss();
                // The folder list is read again at click time, and pos is used as an index into
                // it, so it has to be in the same order as the list the adapter was built from.
                final ArrayList<FolderItem> folders = FolderFragment.getFolders();
                if (folders == null) return;
                if (listener != null) {
                    listener.onFolderSelected(pos, folders.get(pos));
                }
            }
        });
        dialog.setNeutralButton(StringIds.folder_picker_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancelled();
                }
            }
        });
    }

    public interface FolderSelectedListener {
        void onFolderSelected(int pos, FolderItem folderItem);
    }
    public interface FolderCancelListener {
        void onCancelled();
    }

    /**
     * Per-row cache of views plus the row's current thumbnail job, kept as the row's tag so a
     * recycled row can cancel work started for the folder it showed before.
     */
    class FolderItemViewHolder {
        final TextView titleView;
        final ImageView thumbnailView;
        final FrameLayout frameView;
        final RelativeLayout containerView;
        /**
         * Replaced on each load; a job that is still running is cancelled before a new one is
         * bound to this row.
         */
        LoadFuture loadTask;

        FolderItemViewHolder(ImageView thumbnailView, TextView titleView,
                             FrameLayout frameView, RelativeLayout containerView) {
            this.titleView = titleView;
            this.thumbnailView = thumbnailView;
            this.frameView = frameView;
            this.containerView = containerView;
            applyLayoutSizes();
        }

        /**
         * Tints the inner frame with the transparent dark colour and the whole row with the solid
         * dark colour, both taken from AppPreferences when the holder is created.
         */
        private void applyLayoutSizes() {
            final int darkColor = AppPreferences.getInstance().getDarkColor();
            final int darkTransparentColor = AppPreferences.getInstance().getDarkTransparentColor1();
            DimenUtil.setTintedBackground(context, frameView, DrawableRes.folder_picker_frame, darkTransparentColor);
            DimenUtil.setTintedBackground(context, containerView, DrawableRes.folder_picker_frame, darkColor);
        }

         /**
          * Created with the no-argument constructor, so it is bound to the looper of the thread
          * that builds the holder, which is the thread running getView. Only message what 0 is
          * handled, and its obj is the Bitmap to show.
          */
         final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 0: {
                        if (thumbnailView != null) {
                            final WeakReference<ImageView> imageRef = new WeakReference<>(thumbnailView);
                            imageRef.get().setImageBitmap((Bitmap)msg.obj);
                        }
                        break;
                    }
                }
            }
        };
    }

    public class FolderListAdapter extends ArrayAdapter {

        private int layoutResId;
        private final LayoutInflater inflater;

        FolderListAdapter(Context context, int layoutResId, List folders) {
            super(context, layoutResId, folders);
            this.layoutResId = layoutResId;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Cancels any unfinished job on this holder, then submits a FolderMediaLoader for the
         * folder. When the job ends, the callback looks up the cover's bitmap in ThumbnailCache
         * and posts it to the holder.
         */
        private void loadThumbnail(final FolderItemViewHolder holder, final FolderItem folder) {
            final LoadFuture loadTask = holder.loadTask;
            if(loadTask != null && !loadTask.isDone()) {
                loadTask.cancel();
            }

            holder.loadTask = getAppComponent()
                    .submit(new FolderMediaLoader(folder), new ThumbnailCallback() {
                        @Override
                        public void onDone(LoadFuture task) {
                            if(task.isCancelled()) {
                                // A cancelled job drops the folder's items, so a later getView
                                // finds no cover in items[0] and starts a fresh load.
                                folder.clearItems();
                                return;
                            }
                            final MediaItem[] mis = folder.getItems();
                            if(mis == null) {
                                return;
                            }
                            // Only the first media item serves as the folder's cover.
                            final MediaItem mi = mis[0];
                            if(mi == null) {
                                return;
                            }
                            final Bitmap b = ThumbnailCache.getInstance()
                                    .get(mi.getId());
                            if(b != null) {
                                // Posting through the holder's handler makes setImageBitmap run on
                                // the handler's looper thread rather than on whatever thread the
                                // callback runs on.
                                holder.handler.sendMessage(
                                        holder.handler.obtainMessage(0, 0, 0, b)
                                );
                            }
                        }
                    });
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FolderItem folder = (FolderItem) getItem(position);

            // Rows are inflated only when there is no recycled view to reuse; a recycled row
            // already carries its holder as a tag.
            if (convertView == null) {
                convertView = inflater.inflate(layoutResId, parent, false);
                final FolderItemViewHolder message = new FolderItemViewHolder(
                        (ImageView) convertView.findViewById(ViewIds.folder_picker_thumbnail),
                        (TextView) convertView.findViewById(ViewIds.folder_picker_name),
                        (FrameLayout) convertView.findViewById(ViewIds.folder_picker_frame),
                        (RelativeLayout) convertView.findViewById(ViewIds.folder_picker_row)
                );
                convertView.setTag(message);
            }

            final FolderItemViewHolder holder = (FolderItemViewHolder)
                    convertView.getTag();
            try {
                if (folder != null) {
                    holder.titleView.setText(folder.getName());
                    // A recycled row may still have a job running for its previous folder, and
                    // that result must not land on this folder's row.
                    if (holder.loadTask != null && !holder.loadTask.isDone()) {
                        holder.loadTask.cancel();
                    }
                    // Only folders with a position above 0 get a thumbnail; for others the image
                    // view is hidden.
                    if (folder.getPosition() > 0) {
                        holder.thumbnailView.setVisibility(View.VISIBLE);
                        // A cover already in items[0] is taken straight from the cache when its
                        // bitmap is there; otherwise it is loaded asynchronously.
                        final MediaItem mi = folder.getItems()[0];
                        if (mi != null) {
                            final Bitmap cached = ThumbnailCache.getInstance().get(mi.getId());
                            // Set even when the cached bitmap is null, which clears an image left
                            // on a recycled row until the async load fills it.
                            holder.thumbnailView.setImageBitmap(cached);
                            if (cached == null) {
                                loadThumbnail(holder, folder);
                            }
                        } else {
                            loadThumbnail(holder, folder);
                        }
                    } else {
                        holder.thumbnailView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // Any failure while binding a row is logged and reported, and the row is still
                // returned so the list keeps drawing.
                Log.e("SelectedFolderDialog", "SelectionAdapter getView err", e);
                ErrorReporter.report(e);
            }
            return convertView;
        }


        /**
         * Background job for one folder: it fetches the folder's media by name, puts the first
         * item in the folder's items[0] as the cover, and runs that item's thumbnail loader.
         */
        public class FolderMediaLoader implements ThumbnailLoader.ThumbnailSource {

            FolderItem folder;

            FolderMediaLoader(FolderItem item) {
                this.folder = item;
            }

            @Override
            public MediaItem[] load(ThumbnailLoader.ThumbnailJob progress) {
                // Writing into the folder's own items array is what lets onDone in loadThumbnail
                // find the cover through folder.getItems()[0].
                final ArrayList<MediaItem> fmarr = MediaLoader.getMediaItems(this.folder.getName());
                final MediaItem[] mis = this.folder.getItems();
                mis[0] = fmarr.get(0);
                if (fmarr.get(0) != null) {
                    // Runs the cover item's loader 0 under the same job before returning, so its
                    // work is done by the time the callback reads ThumbnailCache.
                    fmarr.get(0).createLoader(0).load(progress);
                }
                return mis;
            }
        }
    }
}
