/*
 * Builds a modal preview dialog with one large image and its name, up to four folder thumbnails,
 * the folder name, and a caller-supplied subtitle coloured by theme. The constructors store the
 * context, the folder and a MediaItem list, either taken as given or converted from MediaEntry
 * objects, and then build the dialog. Every image comes from ThumbnailCache by item id. showItem
 * and showItemOfType swap the large preview and its title. showTimed shows the dialog and
 * dismisses it two seconds later from a background thread.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import model.MediaEntry;
import callbacks.ErrorReporter;
import app.resources.DrawableRes;
import res.LayoutIds;
import res.StyleIds;
import app.resources.ViewIds;
import cache.ThumbnailCache;

import java.io.File;
import java.util.ArrayList;

public class MediaPreviewDialog {
    private FolderItem folder;
    /**
     * Holds MediaItem objects. buildDialog, showItem and showItemOfType cast each element to
     * MediaItem.
     */
    private ArrayList mediaItems = new ArrayList();

    private DialogListener listener;

    private Dialog dialog;

    private Context context;

    private ImageView imageView;

    private TextView titleView;
    private TextView subtitleView;

    /**
     * Converts each MediaEntry into a MediaItem, but never calls buildDialog, so show and dismiss
     * do nothing for an instance made this way.
     */
    public MediaPreviewDialog(Context context, ArrayList mediaItems) {
        this.context = context;

        for (MediaEntry b : (ArrayList<MediaEntry>) mediaItems) {
            this.mediaItems.add(MediaItem.create(new File(b.getPath()), b.getType()));
        }


        init();
    }


    /**
     * Every step runs inside one catch, so a failure part way through is only printed and leaves
     * the dialog partly filled in.
     */
    private void buildDialog(DialogListener cListener, String name) {

        listener = cListener;

        try {
            dialog = new Dialog(context, StyleIds.previewDialog);
            final Window window = dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // A window feature must be requested before the content view is set, so this call has
            // to come before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


            // set layout
            dialog.setContentView(LayoutIds.mediaPreviewDialog);
            dialog.setCanceledOnTouchOutside(false);
            // Back presses and outside taps cannot close it; only dismiss or the timed dismissal
            // do.
            dialog.setCancelable(false);

            // initialize widgets
            imageView = (ImageView) dialog.findViewById(ViewIds.imgPreview);
            titleView = (TextView) dialog.findViewById(ViewIds.txtTitle);


            // load and show default preview
            try {


                MediaItem item = null;
                // The large preview starts on the first list item; an empty list leaves it blank.
                if (mediaItems != null &&
                        mediaItems.size() > 0)
                    item = (MediaItem) mediaItems.get(0);

                if (item != null) {
                    loadPreview(item, imageView);
                    titleView.setText(item.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // These are the folder's own items, kept separate from the field list that drives the
            // large preview.
            MediaItem[] mediaItems = this.folder.getItems();

            RelativeLayout rl = (RelativeLayout) dialog.findViewById(ViewIds.relImages);
            final Drawable d = ContextCompat.getDrawable(context, DrawableRes.previewBackground);
            rl.setBackgroundDrawable(d);

            ImageView imageViews[] =
                    new ImageView[]{
                            (ImageView) dialog.findViewById(ViewIds.imageView1),
                            (ImageView) dialog.findViewById(ViewIds.imageView2),
                            (ImageView) dialog.findViewById(ViewIds.imageView3),
                            (ImageView) dialog.findViewById(ViewIds.imageView4)};

            // A folder with no items, or with an empty first slot, shows the empty-folder drawable
            // in the first thumbnail instead.
            if (mediaItems == null || mediaItems.length == 0 || mediaItems[0] == null) {
                imageViews[0].setVisibility(View.VISIBLE);
                Drawable k = ContextCompat.getDrawable(context, DrawableRes.emptyFolder);
                imageViews[0].setImageDrawable(k);
            } else {
                // At most four thumbnails are filled; the loop also stops at the first thumbnail
                // view missing from the layout.
                for (int i = 0; i < mediaItems.length; i++) {
                    if (i >= 4) break;

                    ImageView iv = imageViews[i];
                    if (iv == null) break;

                    // A null item gets the empty-slot drawable, and that view's visibility is left
                    // unchanged.
                    if (mediaItems[i] == null) {
                        Drawable l = ContextCompat.getDrawable(context, DrawableRes.emptySlot);
                        iv.setImageDrawable(l);
                    } else {


                        iv.setVisibility(View.VISIBLE);
                        // A bitmap missing from the cache sets null, which clears the thumbnail.
                        Bitmap b =
                                ThumbnailCache.getInstance().get(mediaItems[i].getId());
                        imageViews[i].setImageBitmap(b);

                    }
                }
            }
            // This local shadows the titleView field, which keeps pointing at the item title that
            // showItem updates.
            TextView titleView = (TextView) dialog.findViewById(ViewIds.txtFolderName);
            titleView.setText(folder.getName());
            subtitleView = (TextView) dialog.findViewById(ViewIds.txt_size);


            // Must run after subtitleView is looked up, since applyTextColor writes to it.
            applyTextColor();


            subtitleView.setText(name);

        } catch (Exception e)
        {
            e.printStackTrace();
        }


    }


    private void init() {

    }

    /**
     * Uses the caller's list as it is, so its elements must already be MediaItem objects.
     */
    public MediaPreviewDialog(Context context, FolderItem folder,
                              ArrayList mediaItems, DialogListener cListener, String name) {
        this.context = context;
        this.folder = folder;
        this.mediaItems = mediaItems;


        buildDialog(cListener, name);
    }

    /**
     * Entries that are null are skipped. Entries with no path are reported and dropped, so the
     * stored list can be shorter than the one passed in.
     */
    public MediaPreviewDialog(Context context, FolderItem folder,
                              ArrayList mediaItems, DialogListener cListener, String name, int bleh) {
        this.context = context;
        this.folder = folder;

        for (MediaEntry b : (ArrayList<MediaEntry>) mediaItems) {
            if (b == null)
                continue;
            if(b.getPath() != null)
                this.mediaItems.add(MediaItem.create(new File(b.getPath()), b.getType()));
            else
            {
                ErrorReporter.report(new NullPointerException("Item path is null. Item name: " + b.getName()));
            }
        }


        buildDialog(cListener, name);
    }


    private void loadPreview(MediaEntry bm, ImageView iv) {
        if (iv == null)
            return;

        Bitmap b;
        b = ThumbnailCache.getInstance().get(bm.getId());

        // On a cache miss the previous image stays, unlike loadPreviewByType, which clears it.
        if (b != null)
            iv.setImageBitmap(b);
    }

    private void loadPreviewByType(MediaEntry bm, ImageView iv, int type) {
        if (iv == null)
            return;

        Bitmap b;
        // Types 1 and 2 read the one bitmap cache. Any other type leaves the view unchanged. A
        // null bitmap clears the image.
        if (type == 1)
            b = ThumbnailCache.getInstance().get(bm.getId());
        else if (type == 2)
            b = ThumbnailCache.getInstance().get(bm.getId());
        else return;

        iv.setImageBitmap(b);
    }


    private void applyTextColor() {
        AppPreferences prefs = AppPreferences.getInstance();
        int themeColor = prefs.getCurrentTheme();

        int textLight = prefs.getBackgroundColor();
        int accentColor = prefs.getAccentColor();

        // Themes 5 and 10 colour the subtitle with the accent colour; every other theme value uses
        // the background colour.
        switch (themeColor) {

            case 1:
                subtitleView.setTextColor(textLight);
                break;

            case 2:
                subtitleView.setTextColor(textLight);
                break;
            case 3:
                subtitleView.setTextColor(textLight);
                break;
            case 4:
                subtitleView.setTextColor(textLight);
                break;
            case 5:
                subtitleView.setTextColor(accentColor);
                break;

            case 6:
                subtitleView.setTextColor(textLight);
                break;
            case 7:
                subtitleView.setTextColor(textLight);
                break;

            case 8:
                subtitleView.setTextColor(textLight);
                break;
            case 9:
                subtitleView.setTextColor(textLight);
                break;
            case 10:
                subtitleView.setTextColor(accentColor);
                break;
            default:
                subtitleView.setTextColor(textLight);
        }
    }


    public void showItem(int index) {
        try {
            // An out-of-range index or a wrong element type is caught and printed, leaving the
            // preview unchanged.
            MediaItem mi = (MediaItem) mediaItems.get(index);
            String newTitle = ((MediaItem) mediaItems.get(index)).getName();
            if (mi != null) {
                loadPreview(mi, imageView);
                if (titleView != null && newTitle != null) {
                    titleView.setText(newTitle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showItemOfType(int index, int type) {
        // Unlike showItem, an out-of-range index throws to the caller here.
        MediaItem mi = (MediaItem) mediaItems.get(index);
        String newTitle = mi != null ? mi.getName() : null;
        if (mi != null) {
            loadPreviewByType(mi, imageView, type);
            if (titleView != null && newTitle != null) {
                try {
                    titleView.setText(newTitle);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }
        }
    }

    public interface DialogListener {
    }


    public void dismiss() {
        try {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing when no dialog was built.
     */
    public void show() {
        try {
            if (this.dialog != null) {
                this.dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismissal always happens two seconds after showing, whatever number is passed.
     */
    public void showTimed(int number) {

        show();

        new DismissThread().start();


    }


    /**
     * Dialog.dismiss posts the dismissal to the dialog's own thread when called from another
     * thread, so calling it from this thread is handled.
     */
    class DismissThread extends Thread {
        @Override
        public void run() {
            try {
                sleep(2000);
            } catch (InterruptedException e) {
                Log.e("InterruptedException", "Thread Sleep Error");
            }

            dismiss();

        }
    }
}
