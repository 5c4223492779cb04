/*
 * Shows the media of one folder, taken from the fragment arguments, in a GridView whose column
 * count is chosen from device class and orientation on global layout. onCreateView loads the
 * folder, installs the photo adapter, queues a staggered slide-in layout animation and turns off
 * double-tap handling. onTouch resets scaled thumbnails once a gesture ends or drifts, then passes
 * the event on. In selection mode a tap toggles an item's checked state; otherwise it opens the
 * item, photos in-app and videos through a view intent. A long press starts a selection.
 */
package com.jalleria.photo.vault.fotox.pro.photodeskimport;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import app.media.MediaLoader;
import app.media.ThumbnailConfig;
import app.resources.BoolRes;
import app.resources.DimenIds;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import callbacks.ErrorReporter;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.FastScrollView;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.GridContentItemView2;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import java.util.ArrayList;

import settings.AppSettings;
import importer.MediaSettings;

public class PhotoGridFragment extends ContentFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private GridView gridView;
    /**
     * Package-visible; the scroll listener forwards scroll events to it whenever it is set.
     */
    FastScrollView fastScrollView;

    /**
     * Pixel sizes read in onCreate; they trim each column's width and divide the grid width when
     * the column count has to be estimated.
     */
    private int itemSpacing;
    private int itemPadding;

    /**
     * When set, the next item click is swallowed and the flag is reset.
     */
    boolean skipClick = false;
    /**
     * True while a layout animation other than fadeAnimation runs; onItemClick ignores taps
     * meanwhile.
     */
    private boolean animating;
    /**
     * Alpha stays at 1.0 and onCreate sets its duration to 0, so it changes nothing visible; it
     * never sets the animating flag, and playLayoutAnimation refuses to replace a layout animation
     * built on it.
     */
    AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 1.0f);

    /**
     * Where the current touch went down, used by the 10-pixel drift test in onTouch.
     */
    private float touchDownX = 0f;
    private float touchDownY = 0f;
    /**
     * False from a finger-down until the next scale reset, so a drifting move resets scales only
     * once per gesture.
     */
    private boolean touchIdle = true;

    /**
     * Forwards both scroll callbacks to the fast-scroll view, re-read each time and skipped while
     * null, and keeps the inherited flinging flag current.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int i, int i1, int i2) {
            FastScrollView fastScrollView = PhotoGridFragment.this.fastScrollView;
            if (fastScrollView != null) {
                fastScrollView.onScroll(view, i, i1, i2);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            FastScrollView fastScrollView = PhotoGridFragment.this.fastScrollView;
            if (fastScrollView != null) {
                fastScrollView.onScrollStateChanged(absListView, i);
            }

            // Only the idle and fling states change the flag; touch scrolling leaves it as it was.
            switch (i) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    flinging = false;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    flinging = true;
                    break;
            }
        }
    };

    /**
     * Every callback returns false, so single and double taps are left unhandled by this listener.
     */
    GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    };

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // The zero-length fade never counts as animating.
            if(!animation.equals(fadeAnimation)) {
                animating = true;
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Any animation that ends clears the flag, including the fade.
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    };

    public class SlideInRunnable implements Runnable
    {
        public void run()
        {
            // Starts one parent width to the left (-1) and ends in place on the X axis, with no
            // vertical movement.
            Animation slideIn = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_PARENT,
                    -1f,
                    TranslateAnimation.RELATIVE_TO_PARENT,
                    0f,
                    TranslateAnimation.RELATIVE_TO_PARENT,
                    0f,
                    TranslateAnimation.RELATIVE_TO_PARENT,
                    0f
            );
            // Half a second; with the 0.2 column and row delays in playLayoutAnimation, each
            // further column or row step starts about 100 ms later.
            slideIn.setDuration(500);
            playLayoutAnimation(slideIn);
        }
    }

    /*
    Resets the scale of every scaled grid item
     */
    private void resetItemScales() {
        // Marks the gesture finished first, so later move events skip the drift test until the
        // next finger-down.
        touchIdle = true;

        // Only children currently laid out in the grid are visited; each must be a RelativeLayout
        // holding a grid_item_view, or the cast fails.
        for(int i = 0; i < gridView.getChildCount(); i++) {
            RelativeLayout container = (RelativeLayout) gridView.getChildAt(i);
            GridContentItemView2 itemView = ((GridContentItemView2) container.findViewById(ViewIds.grid_item_view));
            if(itemView.isScaled())
                itemView.setViewScale(1);
        }
    }

    @Override
    public void onSelectionChanged() {
    }

    @Override
    public void setInteractive(boolean interactive) {
        // Before the view exists the flag is only passed to the superclass.
        if(gridView != null)
            gridView.setEnabled(interactive);
        super.setInteractive(interactive);
    }

    @Override
    public void setSortMode(int sortMode) {
        // The same mode means nothing is saved or reloaded.
        if(sortMode == MediaSettings.INSTANCE.getSortMode()) {
            return;
        }

        MediaSettings.INSTANCE.setSortMode(getActivity(), sortMode);

        // After the mode is saved, the folder's media are reloaded from the content resolver and
        // the adapter is refilled item by item before the redraw; the superclass is told last.
        adapter.clear();
        ArrayList<MediaItem> media = MediaLoader.loadMediaInFolder(folder.getId(), getActivity().getContentResolver());
        for(int i = 0; i < media.size(); i++) {
            adapter.add(media.get(i));
        }
        refresh();

        super.setSortMode(sortMode);
    }

    public void playLayoutAnimation(Animation animation) {
        // A null animation is ignored.
        if(animation != null) {

            // A layout animation built on fadeAnimation is never replaced.
            if(gridView.getLayoutAnimation() != null && gridView.getLayoutAnimation().getAnimation().equals(fadeAnimation)) {
                return;
            }

            // The listener is attached before the start, so the animating flag is set as soon as
            // the run begins.
            gridView.setLayoutAnimationListener(animationListener);

            // Column and row delays are fractions of the animation's duration.
            GridLayoutAnimationController anim =
                    new GridLayoutAnimationController(animation, 0.2f, 0.2f);
            gridView.setLayoutAnimation(anim);
            gridView.startLayoutAnimation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per fragment creation; the layout listener uses them for column width and for
        // the fallback column estimate.
        itemSpacing = getResources().getDimensionPixelSize(DimenIds.grid_item_spacing);
        itemPadding = getResources().getDimensionPixelSize(DimenIds.grid_item_padding);

        // A zero duration makes the fade finish at once.
        fadeAnimation.setDuration(0);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(DrawableIds.photo_grid, null);

        fastScrollView = (FastScrollView) rootView.findViewById(ViewIds.fast_scroll_view);

        gridView = (GridView)rootView.findViewById(ViewIds.photo_grid);
        // Column count and item size are rechecked on each global layout; onDestroyView removes
        // this listener again.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnTouchListener(this);
        gridView.setOnScrollListener(scrollListener);
        // The folder is read under the key "folder"; getArguments must not be null here.
        folder = (FolderItem) getArguments().getParcelable("folder");

        // Without a folder the bare layout is returned, with no adapter, animation or gesture
        // setup, and the superclass view creation is skipped.
        if(folder == null)
            return rootView;

        initFolder();
        // Also registers the grid as the gesture container ahead of the super call below.
        setupAdapter();

        // Queue the slide-in animation on the main thread
        new Handler().post(new SlideInRunnable());

        //Double taps are not handled on this grid
        getGestureDetector().setOnDoubleTapListener(doubleTapListener);

        // Each rebuilt view starts outside selection mode.
        clearSelectionMode();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        unregisterLayoutListener();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long l) {
        // Taps during a layout animation, with a negative position or while locked are dropped.
        if(animating || position < 0) return;
        if(isLocked()) return;

        // skipClick swallows exactly one click, then resets.
        if(skipClick) {
            skipClick = false;
            return;
        }

        MediaItem item = (MediaItem)adapter.getItem(position);
        if(item == null)
            return;

        // interceptItemClick is consulted first; a true result ends handling here.
        if(interceptItemClick(item)) return;

        if(selectionMode) {
            // In selection mode a tap toggles the item's checked state; the action mode and grid
            // are refreshed either way.
            if (item.isChecked()) {
                item.setChecked(false);
                boolean hasCheckedAlbums = false;
                // Stops at the first checked item; only if none remains is onSelectionChanged
                // called.
                for (int i = 0; i < adapter.getCount(); i++) {
                    MediaItem mediaItem = (MediaItem) adapter.getItem(i);
                    if (mediaItem.isChecked()) {
                        hasCheckedAlbums = true;
                        break;
                    }
                }
                //Handle this if there are no any more selected albums
                if(!hasCheckedAlbums) {
                    onSelectionChanged();
                }
            }
            else
                item.setChecked(true);
            updateActionMode();
            refresh();
        }
        else {
            // Type 0 opens the photo by folder path and grid position, type 1 sends the item's
            // path as a view intent with MIME type "video/avi", and other types do nothing.
            if (item.getType() == 0) {
                openPhoto(folder.getPath(),position);
            }
            else if (item.getType() == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW );
                intent.setDataAndType(Uri.parse(item.getPath()), "video/avi" );
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View view, int position, long l) {
        // Returning false when blocked or locked leaves the long press unhandled.
        if(isSelectionBlocked()) return false;
        if(isLocked()) return false;
        // Outside selection mode an unchecked item becomes checked, with selection mode started
        // for the change and cleared afterwards; in selection mode only the redraw happens.
        if(!selectionMode) {
            MediaItem item = (MediaItem)adapter.getItem(position);
            if(item != null && !item.isChecked()) {
                startSelectionMode();
                item.setChecked(true);
                clearSelectionMode();
            }
            updateActionMode();
        }
        refresh();

        // Always true once past the guards, so the long press is reported as handled.
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start of a gesture: the starting point is remembered and the drift check is
                // armed.
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchIdle = false;
                break;
            case MotionEvent.ACTION_UP:
                // Lifting or cancelling ends the gesture, so every scaled visible thumbnail goes
                // back to scale 1.
                resetItemScales();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetItemScales();
                break;
            case MotionEvent.ACTION_MOVE:
                /*
                Reset once the finger has moved more than 10 pixels from where it went down.
                 */
                if(!touchIdle && (Math.abs(touchDownX - event.getX()) > 10 || Math.abs(touchDownY - event.getY()) > 10)) {
                    // E.g. a touch down at (100, 200) that moves to (105, 212) has dy 12 > 10, so
                    // scales reset and touchIdle turns true, skipping the check for later moves.
                    resetItemScales();
                }
                break;
        }

        // Every event is passed on to the superclass, whose result is returned.
        return super.onTouch(v, event);
    }

    /**
     * Unregister the current layout listener if the observer is still alive.
     */
    public void unregisterLayoutListener()
    {
        // Removing a listener from an observer that is no longer alive throws
        // IllegalStateException, hence the check.
        ViewTreeObserver observer = gridView.getViewTreeObserver();
        if(observer != null && observer.isAlive()) {
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
    }

    public void setupAdapter() {
        // Registers the grid for gesture routing, then installs a fresh photo adapter built with
        // the app's display options.
        setListContainer(gridView);
        adapter = new PhotoAdapter(getActivity(), DrawableIds.photo_grid_item
                , AppSettings.getInstance().getDisplayOptions());
        gridView.setAdapter(adapter);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout()
        {
            // Falls back from the fragment's activity to the main activity instance and then to
            // the application context, so resources can still be read after the fragment detaches.
            Context context = PhotoGridFragment.this.getActivity();
            if (context == null) {
                context = MainActivity.instance;
                if (context == null) {
                    context = VaultApp.getAppContext();
                }
            }
            // Columns by device class: a phone gets 2 in portrait and 4 in landscape, a tablet 3
            // in portrait and 5 in landscape.
            int avg = 0;
            try {
                Resources resource = context.getResources();
                boolean isTablet = resource.getBoolean(BoolRes.is_tablet);
                int orientation = resource.getConfiguration().orientation;
                boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
                if(isTablet) {
                    if (isPortrait) {
                        avg = 3;
                    } else {
                        avg = 5;
                    }
                } else {
                    if (isPortrait) {
                        avg = 2;
                    } else {
                        avg = 4;
                    }
                }
            }
            catch(Exception e) {
                // If resources cannot be read, columns are estimated from the width: a 1080-pixel
                // grid with spacing 8 and padding 4 gives 1080 / 12 = 90, by integer division
                // before the floor.
                ErrorReporter.report(e);
                avg = (int) Math.floor(gridView.getWidth() / (itemSpacing + itemPadding));
            }
            // Only a change in count reconfigures the grid, so later layout passes with the same
            // count do nothing.
            if(avg != getColumnCount()) {
                int numColumns;

                numColumns = (avg == 0 ? 2 : avg);    //Fall back to two columns when none could be computed

                // The adapter's item size is given as this column width scaled by thirdSize /
                // secondSize, followed by the column width itself.
                float secondSize = ThumbnailConfig.getSecondSize();
                float thirdSize = ThumbnailConfig.getThirdSize();

                // E.g. width 1080 with 2 columns and padding 8 gives 1080 / 2 - 8 = 532 pixels;
                // the division is done in integers before the result becomes a float.
                float settingWidth = gridView.getWidth() / numColumns - itemPadding;

                gridView.setNumColumns(numColumns);
                float newWidth = settingWidth;
                gridView.setColumnWidth((int) newWidth);
                // The stored count is what the check above compares against on the next layout
                // pass.
                setColumnCount(numColumns);
                ((PhotoAdapter)adapter).setItemSize((int) (thirdSize * newWidth / secondSize), (int) newWidth);
            }
        }
    };
}
