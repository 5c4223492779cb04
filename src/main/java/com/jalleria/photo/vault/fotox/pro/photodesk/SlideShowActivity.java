/*
 * Collects the slides once in onCreate, then showNext chains itself. Each call submits a
 * screen-sized load for the next picture; the callback posts to the main thread, shows the bitmap
 * and schedules the next call SLIDE_MILLIS later. next only grows, so each picture is shown once.
 * onDestroy sets destroyed and clears the handler so no queued step runs afterwards.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import java.util.ArrayList;

import app.media.LoadFuture;
import app.media.ThumbnailCallback;
import app.resources.R;
import media.thumbnail.MediaLoader;
import media.thumbnail.ThumbnailRequest;

/**
 * Plays the pictures of the folders selected in the folder list (slide mode 2, from the folder
 * toolbar) full screen, one every three seconds, and closes after the last one or on a tap.
 */
public class SlideShowActivity extends Activity {
    /**
     * How long a slide stays after its bitmap arrives; loading time adds to it.
     */
    static final long SLIDE_MILLIS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<MediaItem> slides = new ArrayList<>();
    private ImageView image;
    private int next;
    /**
     * Checked in showNext because a load can finish after onDestroy has cleared the handler.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_show);
        image = findViewById(R.id.slideImage);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The folders come from FolderFragment's static list, and a null list gives no slides.
        // Only items of type 0 are kept, so videos, which are type 1, are left out.
        ArrayList folders = FolderFragment.getFolders();
        for (int i = 0; folders != null && i < folders.size(); i++) {
            FolderItem folder = (FolderItem) folders.get(i);
            if (folder.isSelected()) {
                for (Object item : MediaLoader.getMediaItems(folder.getName())) {
                    if (((MediaItem) item).getType() == 0) {
                        slides.add((MediaItem) item);
                    }
                }
            }
        }
        // With no slides this first call finishes the activity at once.
        showNext();
    }

    private void showNext() {
        if (isFinishing() || destroyed) {
            return;
        }
        if (next >= slides.size()) {
            finish();
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // next++ advances before the load completes, so each call takes a new picture.
        VaultApp.getInstance().getThumbnailLoader().submit(
                new ThumbnailRequest(slides.get(next++), metrics.widthPixels, metrics.heightPixels),
                new ThumbnailCallback() {
                    @Override
                    public void onDone(final LoadFuture task) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                image.setImageBitmap((Bitmap) task.get());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNext();
                                    }
                                }, SLIDE_MILLIS);
                            }
                        });
                    }
                });
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
