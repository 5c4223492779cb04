/*
 * Shows one media item full-screen, reading it from the fragment arguments in onCreateView. Videos
 * get a cached square thumbnail plus a play button. Images go through a three-step chain: Glide
 * with no disk cache, then Glide with DATA caching, then the app's thumbnail loader. The loader's
 * result comes back through the handler, which sets the bitmap or shows the error text. The
 * progress bar shown for images is hidden by whichever step ends the chain, and the pending loader
 * task is cancelled before a new submit and in onDestroy.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.ImageItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.VideoItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.ViewTouchImage;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import java.io.File;
import java.lang.ref.WeakReference;

import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.ViewIds;
import callbacks.ErrorReporter;
import media.storage.MediaFileUtils;
import app.media.LoadFuture;
import app.media.ThumbnailCallback;
import app.media.ThumbnailConfig;
import app.media.ThumbnailLoader;
import media.thumbnail.ThumbnailRequest;
import media.thumbnail.MediaLoader;
import cache.ThumbnailCache;
import util.DebugFlags;

public class ImageViewFragment extends Fragment
{
    private final DisplayMetrics metrics = new DisplayMetrics();
    private ThumbnailLoader mediaManager;
    private ProgressBar progressBar;
    private TextView errorView;
    private ViewTouchImage touchImage;
    private ImageView playButton;
    private ImageView flagView;
    private LoadFuture loadTask;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; view updates from the loader callback are funnelled through here. A
     * what-0 message with a null obj shows the error text. The progress bar is hidden for every
     * message, whatever its what. Any throwable, for example from views no longer usable, is
     * reported rather than rethrown.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg)
        {
            try {
                if (msg.what == MSG_DELIVER_BITMAP && touchImage != null) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        WeakReference<ViewTouchImage> ref = new WeakReference<>(touchImage);
                        ref.get().setImageBitmap(bitmap);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
                progressBar.setVisibility(View.GONE);
            } catch (Throwable ex) {
                ErrorReporter.report(ex);
            }
        }
    };

    /**
     * Zero equals the default what of a bare obtainMessage(), so a message without arguments is
     * handled as a delivery with a null bitmap.
     */
    private static final int MSG_DELIVER_BITMAP = 0;

    public static Fragment newInstance( MediaItem item )
    {
        ImageViewFragment fragment = new ImageViewFragment();
        Bundle args = new Bundle();
        // The "media_item" key must match the one onCreateView reads back.
        args.putParcelable( "media_item", item );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Display metrics are filled here so that startLoad can request a bitmap at screen size;
        // if no activity is attached, widthPixels and heightPixels stay 0.
        View v = inflater.inflate(DrawableIds.FRAGMENT_IMAGE_VIEW, null);
        Activity a = getActivity();
        if(a != null)
            a.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        errorView = (TextView)v.findViewById(ViewIds.ERROR_TEXT);
        touchImage = (ViewTouchImage)v.findViewById(ViewIds.TOUCH_IMAGE);

        playButton = v.findViewById(ViewIds.PLAY_BUTTON);
        flagView = v.findViewById(ViewIds.FLAG_IMAGE);
        progressBar = v.findViewById(ViewIds.PROGRESS_BAR);
        mediaManager = ((VaultApp) getActivity().getApplication()).getThumbnailLoader();
        Bundle args = getArguments();
        // The item is only shown when the arguments carry it; otherwise the views stay in their
        // inflated state.
        if ( args != null ) {
            MediaItem item = args.getParcelable( "media_item" );
            if ( item != null ) {
                showItem( item );
            }
        }
        return v;
    }

    public void showItem( MediaItem mediaItem)
    {
        // Hides any earlier error before a new load starts.
        errorView.setVisibility(View.GONE);
        // The host activity must be an ImageViewActivity; it receives taps on the image.
        touchImage.setOnClickListener((ImageViewActivity)getActivity());

        // type 1 is a video item
        if(mediaItem.getType() == 1) {
            VideoItem videoItem = (VideoItem)mediaItem;
            showVideo(videoItem);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            
            try {

                File file = new File(mediaItem.getPath());
                // The first attempt skips the disk cache entirely; loadGlide's failure listener
                // escalates from here.
                loadGlide(mediaItem, file, DiskCacheStrategy.NONE);

            } catch(Exception ex) {
                Log.e("ImageViewFragment", "setImage err", ex);
                ErrorReporter.report(ex);
            }
            // Every item whose type is not 1 is cast to ImageItem, so other item classes reaching
            // this branch would throw ClassCastException.
            ImageItem imageItem = (ImageItem)mediaItem;
            if(imageItem.isVideo()) {
                touchImage.setVideoFlag(true);
                flagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else {
                flagView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Glide.with(this) needs an attached fragment, so the call returns early when the fragment is
     * detached or the activity is gone or finishing. In that case the progress bar is left as it
     * is.
     */
    private void loadGlide(MediaItem mediaItem, File f, DiskCacheStrategy diskCacheStrategy) {
        Activity a = getActivity();
        if(!this.isAdded() || a == null || a.isFinishing()) return;

        RequestOptions opts = new RequestOptions().diskCacheStrategy(diskCacheStrategy).dontAnimate();
        Glide.with(this).load(f).apply(opts).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                // Escalation order: NONE fails, then a DATA retry is posted to the main looper, so
                // it starts outside the failing request's callback. If DATA fails, the thumbnail
                // loader takes over, and its handler message hides the progress bar.
                if(diskCacheStrategy == DiskCacheStrategy.NONE) {
                    if(DebugFlags.DEBUG) 
                        Log.d("ImageViewFragment", "loadImageGlide: onLoadFailed - DiskCacheStrategy.NONE fail");
                    // retry with the data cache strategy before falling back to the thumbnail loader
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post((Runnable) () -> loadGlide(mediaItem, f, DiskCacheStrategy.DATA));
                } else {
                    if(DebugFlags.DEBUG)
                        Log.d("ImageViewFragment", "loadImageGlide: onLoadFailed - DiskCacheStrategy.DATA fail");
                    startLoad(mediaItem);
                }
                // Returning false leaves Glide's own failure handling of the target in place.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                // Returning false lets Glide put the drawable into touchImage itself.
                return false;
            }
        }).into(touchImage);
    }

    private void showVideo( VideoItem item) {
        // Thumbnails are cached by item id. On a miss, a frame is pulled from the video and
        // cropped square to the first configured thumbnail size. If that yields null, the
        // placeholder's bitmap is used when the placeholder is a BitmapDrawable. Whatever non-null
        // result comes out, placeholder included, is cached under the id.
        ThumbnailCache cache = ThumbnailCache.getInstance();
        Bitmap result = cache.get(item.getId());
        if (result == null) {
            result = MediaLoader.videoThumbnail(item.getPath());
            result = MediaLoader.cropSquare(result, ThumbnailConfig.getFirstSize());

            if (result == null) {
                Drawable drawable = ContextCompat.getDrawable( VaultApp.getAppContext(), DrawableRes.PLACEHOLDER);
                if (drawable instanceof BitmapDrawable) {
                    result = ((BitmapDrawable) drawable).getBitmap();
                }
            }

            if (result != null) {
                cache.put(item.getId(), result);
            }
        }

        if(result != null) {
            touchImage.setImageBitmap(result);
        }
        touchImage.setVideoFlag(true);

        progressBar.setVisibility(View.GONE);

        playButton.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The play button hands the video path to MediaFileUtils rather than playing
                    // it in this fragment.
                    MediaFileUtils.openVideo( ImageViewFragment.this.getActivity(), item.getPath() );
                }
            } );
    }

    private void startLoad(MediaItem item) {
        try {
            // Only one loader task is kept in flight; a previous one is cancelled before
            // resubmitting.
            if ( loadTask != null ) {
                loadTask.cancel();
            }
            loadTask = mediaManager.submit(new ThumbnailRequest(item, metrics.widthPixels, metrics.heightPixels), new ThumbnailCallback() {
                @Override
                public void onDone(LoadFuture task) {
                    try {
                        Bitmap bitmap = (Bitmap) task.get();

                        // A cancelled task with a bitmap is still delivered. A cancelled task with
                        // null sends a bare message, which under what 0 shows the error text. A
                        // non-cancelled task is always delivered, and a null bitmap there also
                        // shows the error text.
                        if (task.isCancelled()) {
                            if (bitmap != null) {
                                handler.sendMessage(handler.obtainMessage(MSG_DELIVER_BITMAP, bitmap));
                            } else {
                                handler.sendMessage(handler.obtainMessage());
                            }
                        } else {
                            handler.sendMessage(handler.obtainMessage(MSG_DELIVER_BITMAP, bitmap));
                        }
                    } catch (Throwable ex) {
                        ErrorReporter.report(ex);
                    }
                }
            });
        } catch(Throwable ex) {
            ErrorReporter.report(ex);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any outstanding loader task so its callback does not outlive the fragment.
        if ( loadTask != null ) {
            loadTask.cancel();
        }
        super.onDestroy();
    }
}
