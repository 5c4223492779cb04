/*
 * Takes a copy of MediaRepository's list when created, so later refills of that shared list do not
 * change the pager until reload copies it again. PhotoDeskToolbarHandler fills toolbarFrame, and
 * the hostActivity callback calls reload. reload re-reads the current item's folder into the
 * repository, rebuilds every page, asks the main screen to refresh and keeps the pager's position
 * inside the shorter list.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;

import java.io.File;
import java.util.ArrayList;

import app.resources.R;
import media.MediaRepository;
import media.thumbnail.MediaLoader;

/**
 * The full-screen viewer: the open folder's media in a pager, starting at the tapped one, with
 * the viewer toolbar (toolbar 5) for the current item. A tap on the picture shows or hides the
 * toolbar. After a file operation the folder is read again, and the viewer closes once it is
 * empty.
 */
public class ImageViewActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager pager;
    private FrameLayout toolbarFrame;
    private PhotoDeskToolbarHandler toolbarHandler;
    private ArrayList media;

    /**
     * Hears the results of the operations started from the viewer toolbar.
     */
    final MediaActionHandler.OperationCallback hostActivity = new MediaActionHandler.OperationCallback() {
        @Override
        public void onOperationFinished(long operationType, FolderItem folderItem, ArrayList items, ArrayList results, boolean cancelled) {
            reload();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        // A copy, so the count the adapter reports cannot change under the pager when the grid
        // refills the shared list.
        media = new ArrayList(MediaRepository.getInstance().getItems());
        pager = findViewById(R.id.imagePager);
        toolbarFrame = findViewById(R.id.imageToolbarFrame);
        // With this behaviour only the current page is resumed; neighbouring pages stay started.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return ImageViewFragment.newInstance((MediaItem) media.get(position));
            }

            @Override
            public int getCount() {
                return media.size();
            }

            // POSITION_NONE makes every notifyDataSetChanged drop and rebuild all pages, so an
            // item that was deleted or renamed is not left on screen.
            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;
            }
        });
        // Jumps to the tapped item without animation; without the extra it starts at 0.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
        toolbarHandler = new PhotoDeskToolbarHandler(this, 1);
        toolbarHandler.switchToolbar(5);
    }

    /**
     * Null once the list is empty; reload relies on this to skip the re-read.
     */
    public MediaItem getCurrentMedia() {
        if (media.isEmpty()) {
            return null;
        }
        return (MediaItem) media.get(pager.getCurrentItem());
    }

    public FrameLayout getToolbarFrame() {
        return toolbarFrame;
    }

    public void setControlsVisible(boolean visible) {
        toolbarFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        setControlsVisible(toolbarFrame.getVisibility() != View.VISIBLE);
    }

    /**
     * The rename dialog opened from the viewer toolbar answers here (request 880).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MediaActionHandler handler = toolbarHandler.getImageActionTaskField();
        if (requestCode == 880 && resultCode == RESULT_OK && data != null && handler != null) {
            handler.onRename(data.getStringExtra("input_dialog_new_name"));
        }
    }

    /**
     * The folder is found as the name of the current file's parent directory. When the list is
     * already empty the read is skipped and the activity finishes.
     */
    private void reload() {
        MediaItem current = getCurrentMedia();
        if (current != null) {
            ArrayList items = MediaRepository.getInstance().getItems();
            items.clear();
            items.addAll(MediaLoader.getMediaItems(new File(current.getPath()).getParentFile().getName()));
            media = new ArrayList(items);
        }
        // The position is read before the pages are rebuilt so it can be clamped afterwards: five
        // items viewed at index 4, one deleted, gives min(4, 3) = 3.
        int position = pager.getCurrentItem();
        pager.getAdapter().notifyDataSetChanged();
        if (MainActivity.instance != null) {
            MainActivity.instance.refreshView();
        }
        if (media.isEmpty()) {
            finish();
            return;
        }
        pager.setCurrentItem(Math.min(position, media.size() - 1), false);
    }
}
