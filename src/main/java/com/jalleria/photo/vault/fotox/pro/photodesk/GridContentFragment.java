/*
 * Shows one folder's media items in a GridView. onCreateView inflates the layout, wires the
 * listeners and, when a folder argument is present, loads the items from MediaRepository into a
 * GridAdapter and posts a slide-in layout animation. A global layout listener recomputes the
 * column count and item size on each layout pass until onDestroyView removes it. Item taps either
 * toggle selection in selection mode or open the item: images go to the media viewer and videos to
 * an external app. A long press starts selection mode. The fields animating, skipNextClick,
 * tapIdle and the inherited tracking are shared state that the click, touch, scroll and animation
 * callbacks set and read.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.FastScrollView;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.GridContentItemView2;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import app.media.ThumbnailConfig;
import media.MediaRepository;
import callbacks.ErrorReporter;
import app.resources.BoolRes;
import app.resources.DimenIds;
import res.LayoutIds;
import app.resources.ViewIds;
import util.FileProviderHelper;

import java.io.File;

/**
 * Registers itself as the grid's item click and long-click listener, and passes touch events on to
 * GridBaseFragment.onTouch after its own handling.
 */
public class GridContentFragment extends GridBaseFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Scroll callbacks read this into a local and null-check it, so they do nothing before
     * onCreateView has assigned it.
     */
    FastScrollView fastScrollView;
    private GridView gridView;
    private int thumbSize, spacing;
    /**
     * onItemClick swallows exactly one click while this is true and then clears it.
     */
    boolean skipNextClick = false;
    /**
     * Works as a marker rather than a visible effect: alpha 1 to 1 with zero duration (set in
     * onCreate). The animation listener does not flag animating for it, and startEntryAnimation
     * refuses to replace a layout animation built on it.
     */
    AlphaAnimation noopAnimation = new AlphaAnimation(1, 1);
    /**
     * Where the current touch went down, used for the 10-pixel move threshold in onTouch.
     */
    private float downX = 0, downY = 0;
    /**
     * False from ACTION_DOWN until the scales are reset, so a drag triggers the reset once rather
     * than on every move.
     */
    private boolean tapIdle = true;


    /**
     * Only the children currently attached to the grid are visited. Each one is cast to
     * RelativeLayout and must contain the content item view, or this throws.
     */
    private void resetItemScales() {
        tapIdle = true;
        for (int i = 0; i < gridView.getChildCount(); i++) {
            RelativeLayout rl = (RelativeLayout) gridView.getChildAt(i);
            GridContentItemView2 civ = (GridContentItemView2) rl.findViewById(ViewIds.contentItemView);
            if (civ.isScaled()) civ.setViewScale(1);
        }
    }


    @Override
    public void exitSelectionMode() {
        // Runs the base exit first and then clears the selected flag on every adapter item, not
        // just the visible ones, so no stale selection survives into the next selection mode.
        super.exitSelectionMode();
        int c = adapter.getCount();
        for (int i = 0; i < c; i++) {
            MediaItem d = (MediaItem) adapter.getItem(i);
            if (d != null)
                d.setSelected(false);
        }
        refreshItems();
    }


    @Override
    public void fillData() {
        // Prepares the grid through the base class before the adapter is attached. The adapter
        // wraps the shared MediaRepository item list.
        setupListView(gridView);
        adapter = new GridAdapter(getActivity(),
                LayoutIds.gridContentItem, MediaRepository.getInstance().getItems());
        gridView.setAdapter((GridAdapter) adapter);
    }


    @Override
    public void setContentEnabled(boolean isEnabled) {
        // gridView is still null if this is called before onCreateView; the base state is updated
        // either way.
        if (gridView != null)
            gridView.setEnabled(isEnabled);
        super.setContentEnabled(isEnabled);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Failures are reported, not rethrown, which leaves thumbSize and spacing at 0. They are
        // only read by the layout listener's fallback column count.
        try {
            Resources res = getResources();
            thumbSize = res.getDimensionPixelSize(DimenIds.gridThumbSize);
            spacing = res.getDimensionPixelSize(DimenIds.gridSpacing);


            // Zero duration makes the marker animation end immediately.
            noopAnimation.setDuration(0);

        } catch (Exception e) {
            Log.e("pdGridContentFragment", "onCreate err", e);
            ErrorReporter.report(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup gridLayout;
        // StackOverflowError is an Error, not an Exception, so it needs its own catch. Both
        // failures return no view.
        try {
            gridLayout = (ViewGroup) inflater.inflate(LayoutIds.gridContentFragment, null);
        } catch (StackOverflowError e) {
            ErrorReporter.report(e);
            return null;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
        // rootView is the base-class field, and later lookups and the base onCreateView use it.
        rootView = gridLayout;

        fastScrollView = (FastScrollView) gridLayout.findViewById(ViewIds.fastScrollView);
        gridView = (GridView) rootView.findViewById(ViewIds.gridView);
        // Fires on every layout pass, including rotation, until unregisterLayoutListener runs in
        // onDestroyView.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                layoutListener);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnTouchListener(this);
        gridView.setOnScrollListener(scrollListener);


        // Without a "folder" argument the grid stays empty. The early return also skips the entry
        // animation and the double-tap hookup, and returns rootView instead of the base result.
        folder = getArguments().getParcelable("folder");
        if (folder == null) {
            return rootView;
        }
        loadItems();

        fillData();


        // The Handler is bound to the calling (main) thread's looper. Posting delays the animation
        // until after onCreateView has returned.
        Handler handler = new Handler();
        handler.post(new PlayEntryAnimation());


        // The detector comes from the base class; the listener added here consumes no taps.
        GestureDetector detector = getGestureDetector();

        detector.setOnDoubleTapListener(doubleTapListener);


        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        // Removed before the base teardown while gridView's observer is still reachable.
        unregisterLayoutListener();

        super.onDestroyView();
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            FastScrollView fsc = fastScrollView;
            if (fsc != null)
                fsc.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            FastScrollView fsc = fastScrollView;
            if (fsc != null)
                fsc.onScrollStateChanged(view, scrollState);
            // A finger drag (SCROLL_STATE_TOUCH_SCROLL) leaves tracking as it was.
            switch (scrollState) {
                case SCROLL_STATE_FLING:
                    // Flings set the inherited tracking flag and reaching idle clears it.
                    tracking = true;
                    break;
                case SCROLL_STATE_IDLE:
                    tracking = false;
                    break;
            }
        }
    };

    /**
     * Slides the grid in from one full parent width to the left over 500 ms. With the 0.2 column
     * and row delays in startEntryAnimation, each step starts 0.2 × 500 = 100 ms after the
     * previous one.
     */
    private class PlayEntryAnimation implements Runnable
    {
        @Override
        public void run() {

        Animation anim;
            anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT,
                    0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f);


            long d = 500;
            anim.setDuration(d);

            startEntryAnimation(anim);
        }
    }


    /**
     * Each callback returns false, so single and double taps stay unconsumed and still reach the
     * grid's normal click handling.
     */
    GestureDetector.OnDoubleTapListener doubleTapListener =
            new GestureDetector.OnDoubleTapListener() {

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


    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {

        // Clicks are dropped while the layout animation runs, for a negative position and while a
        // task is running. These checks come before the one-shot skip, so a dropped click does not
        // use up skipNextClick.
        if (animating)
            return;
        if (position < 0)
            return;

        if (isTaskRunning() == true) {
            return;
        }

        if (skipNextClick) {
            skipNextClick = false;
            return;
        }


        MediaItem mod = (MediaItem) adapter.getItem(position);
        if (mod == null) {
            return;
        }

        // interceptItemClick gets the first chance at the item; returning true stops all handling
        // here.
        if (interceptItemClick(mod))
            return;

        // Tapping an unselected item selects it. Tapping a selected one deselects it and then
        // scans for any other selected item. For example, with items 2 and 5 selected, tapping 2
        // stops the scan at 5 (i < c), so selection mode stays. Tapping 5 as well runs the scan to
        // i == c and exits.
        if (selectionMode) {
            if (!mod.isSelected()) {
                mod.setSelected(true);
            } else {
                mod.setSelected(false);
                int c = adapter.getCount();
                int i;
                for (i = 0; i < c; i++) {
                    MediaItem m = (MediaItem) adapter
                            .getItem(i);
                    if (m == null)
                        continue;
                    if (m.isSelected())
                        break;
                }
                // leave selection mode once nothing is selected any more
                if (i == c)
                    exitSelectionMode();
            }
            // Both branches rebuild the menu and redraw the items, because the selection count
            // changed either way.
            rebuildOptionsMenu();
            refreshItems();
        } else {
            // Items of any type other than 0 or 1 are ignored on tap.
            if (mod.getType() == 0) {
                // image
                openMediaViewer(folder.getId(), position);
            } else if (mod.getType() == 1) {
                // video: hand it to an external player
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                File file = new File(mod.getPath());
                // The file is exposed through a content URI under this provider authority instead
                // of a file path. If no URI comes back, nothing is launched.
                Uri uri = FileProviderHelper.getUriForFile(
                        VaultApp.getAppContext(),
                        "com.jalleria.photo.vault.fotox.pro.fileprovider",
                        file
                );
                // Grants the receiving app read access to the content URI for this intent only.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if (uri != null) {
                    intent.setDataAndType(uri, "video/*");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // If no activity matches directly, the same intent is retried through a
                        // chooser started as a new task.
                        Intent i = Intent.createChooser(intent, "");
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e)
                    {
                        ErrorReporter.report(e);
                    }
                }
            }
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView arg0, View arg1, int position, long id) {

        // While busy or while a task runs, false leaves the press unconsumed.
        if (isBusy())
            return false;

        if (isTaskRunning() == true) {
            return false;
        }
        // Outside selection mode, the long-pressed item is selected between prepareSelectionMode
        // and enterSelectionMode, so the mode starts with one item already selected. In selection
        // mode the press only redraws the items and is consumed.
        if (!selectionMode) {
            if (position < adapter.getCount()) {
                MediaItem m = (MediaItem) adapter
                        .getItem(position);
                if (m != null)
                    if (m.isSelected() == false) {
                        prepareSelectionMode();
                        m.setSelected(true);
                        enterSelectionMode();
                    }
            }
            rebuildOptionsMenu();
        }
        refreshItems();
        return true;
    }


    /**
     * Keeps the animating flag in step with the grid's layout animation so onItemClick ignores
     * taps while it plays.
     */
    Animation.AnimationListener layoutAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;

        }


        @Override
        public void onAnimationStart(Animation animation) {
            // The zero-length marker animation is excluded so that it never blocks clicks.
            if (!animation.equals(noopAnimation))
                animating = true;
        }


        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };


    public void startEntryAnimation(Animation animation) {
        if (animation == null)
            return;
        // If the current layout animation is the marker animation, the entry animation is not
        // installed.
        if (gridView.getLayoutAnimation() != null
                && gridView.getLayoutAnimation().getAnimation().equals(noopAnimation))
            return;
        gridView.setLayoutAnimationListener(layoutAnimationListener);
        // The column and row delays are fractions of the animation's duration.
        GridLayoutAnimationController controller = new GridLayoutAnimationController(
                animation, 0.2f, 0.2f);
        gridView.setLayoutAnimation(controller);
        gridView.startLayoutAnimation();
    }

    private boolean animating;

    /**
     * Picks the column count from the view type, the device layout and the
     * orientation, then sizes the columns and thumbnails to match.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Context activity = getActivity();
                    if (activity == null)
                        activity = MainActivity.instance;
                    if (activity == null)
                        activity = VaultApp.getAppContext();

                    // c stays 0 only if the fallback width division gives 0. The check below then
                    // forces that case to 2.
                    int c = 0;
                    try {
                        Resources r = activity.getResources();
                        boolean tabletLayout = r.getBoolean(BoolRes.tabletLayout);
                        boolean isLandscape = r.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
                        int viewType = AppPreferences.getInstance().getViewType();
                        // View type 2 chooses by device layout and orientation: tablet landscape
                        // 5, tablet portrait 3, phone landscape 4, phone portrait 2. Every other
                        // view type uses 3 in landscape and 2 in portrait. Any orientation other
                        // than portrait counts as landscape.
                        switch (viewType) {
                            case 2:
                                if (tabletLayout)
                                    c = isLandscape ? 5 : 3;
                                else
                                    c = isLandscape ? 4 : 2;
                                break;
                            case 1:
                            case 0:
                            default:
                                c = isLandscape ? 3 : 2;
                        }
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                        // Fallback when the resources or preferences fail: integer division of the
                        // grid width by one thumbnail plus spacing. For example, 1080 / (200 + 10)
                        // = 5 columns.
                        c = (int) Math.floor(gridView.getWidth()
                                / (thumbSize + spacing));
                    }

                    // Returns early when the count is unchanged, so repeated layout passes do not
                    // resize the grid. This check runs before the zero case below.
                    if (c == getColumnCount())
                        return;
                    if (c == 0)
                        c = 2;
                    float bs = ThumbnailConfig.getSecondSize();
                    float ms = ThumbnailConfig.getThirdSize();

                    // getWidth() / c is integer division, done before subtracting spacing. For
                    // example, a width of 1080 with 5 columns and spacing 8 gives 216 − 8 = 208
                    // pixels per column.
                    float w = (gridView.getWidth() / c) - spacing;
                    gridView.setNumColumns(c);
                    gridView.setColumnWidth((int) w);
                    setColumnCount(c);
                    // Scales the column width by the ratio of the two thumbnail config sizes
                    // (third / second). The result goes to the adapter together with the column
                    // width.
                    int nbs = (int) (ms * w / bs);
                    ((GridBaseFragment.GridAdapter) adapter).setItemSize(nbs, (int) w);
                }
            };


    /**
     * Safe to call before the view exists or after the observer has died; in either case it does
     * nothing.
     */
    public void unregisterLayoutListener() {
        ViewTreeObserver obs;
        if (gridView != null) {
            obs = gridView.getViewTreeObserver();
            if (obs != null) {
                // Calling methods on a dead ViewTreeObserver throws IllegalStateException, hence
                // the isAlive check.
                if (obs.isAlive()) {
                    obs.removeGlobalOnLayoutListener(layoutListener);
                }
            }
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapIdle = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Scales are reset once the finger moves more than 10 pixels on either axis. For
                // example, down at (100,100) and a move to (105,112) gives dy = 12, which resets
                // them. The reset sets tapIdle back to true, so later moves skip it.
                if (!tapIdle && (Math.abs(downX - event.getX()) > 10 || Math.abs(downY - event.getY()) > 10)) {
                    resetItemScales();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetItemScales();
                break;
        }
        // The base class still receives every event; its result decides whether the touch is
        // consumed.
        return super.onTouch(view, event);
    }

    /**
     * Item taps arrive through onItemClick; plain view clicks do nothing here.
     */
    @Override
    public void onClick(View v) {

    }


}
