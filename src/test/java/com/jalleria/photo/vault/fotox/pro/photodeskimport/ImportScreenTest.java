/*
 * Exercises the in-app import screen against a fake gallery MediaStore. Setup creates an empty
 * Alpha vault folder and registers GalleryMediaStore, and photo() writes a JPEG under DCIM with a
 * matching MediaStore row in a single Camera bucket. The first test goes from the main toolbar
 * through the import screen, back into the vault's folder picker, and then through the dialogs
 * about deleting the originals. The second renders one row of the import screen's own folder list.
 * latestDialogAfter() advances the looper clock, so dialogs posted with a delay are shown before
 * they are read.
 */
package com.jalleria.photo.vault.fotox.pro.photodeskimport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.jalleria.photo.vault.fotox.pro.photodesk.VaultOperationRequest;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.GridFolderItemView;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;

import app.media.FakeMediaStore;
import app.resources.ViewIds;
import callbacks.AdManager2;
import media.MediaInputStream;
import media.MediaInputStreamTest;

@RunWith(RobolectricTestRunner.class)
public class ImportScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File root;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app).setDefaultStorageLocationNew(tmp.getRoot().getPath());
        AppPreferences.getInstance(app).setFirstRun(false);
        AdManager2.setUnlocked(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The vault's folder list is static and is cleared so the folders of an earlier test do
        // not show up in this one.
        com.jalleria.photo.vault.fotox.pro.photodesk.FolderFragment.createForType(0).clearFolders();
        root = new File(tmp.getRoot(), ".FotoX");
        new File(root, "Alpha").mkdirs();
        // Registered under the "media" authority, so the import screen's MediaStore queries and
        // delete requests reach GalleryMediaStore.
        Robolectric.setupContentProvider(GalleryMediaStore.class, "media");
        // The import screen reads the gallery only with these media permissions granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * Writes a plain JPEG under DCIM and inserts its row; every row shares bucket_id 1, so all
     * photos fall in one bucket.
     */
    private File photo(String name, long id) throws Exception {
        File file = new File(tmp.getRoot(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(MediaInputStreamTest.jpeg());
        }
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("bucket_id", 1);
        row.put("bucket_display_name", "Camera");
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("title", name);
        // The id also serves as datetaken, which gives each photo its own date.
        row.put("datetaken", String.valueOf(id));
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog latestDialogAfter(long millis) {
        // Advances the main looper's clock by the given time, running the tasks that fall due, and
        // then takes the newest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return ShadowDialog.getLatestDialog();
    }

    private String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(ViewIds.m5)).getText().toString();
    }

    @Test
    public void hideFromTheGalleryThroughTheImportScreenThenTheDeleteOriginalsDialogs() throws Exception {
        File first = photo("p1.jpg", 21);
        File second = photo("p2.jpg", 22);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(ViewIds.importButton).performClick();
        // From Android 14 the toolbar opens the system photo picker; the import screen is the
        // picker below it.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // Starts the import screen directly with request code 1212, the code main treats as an
        // import list, and takes back the intent the shadow recorded.
        main.startActivityForResult(new Intent(main, PhotoDeskImportActivity.class), 1212);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;

        PhotoDeskImportActivity screen = Robolectric.buildActivity(PhotoDeskImportActivity.class, request).setup().get();
        idle();
        FolderFragment buckets = screen.getFolderFragment();
        // Both photos are in bucket 1, so there is exactly one bucket row.
        assertEquals(1, buckets.getItemCount());
        buckets.onItemClick(null, null, 0, 0);
        idle();
        PhotoGridFragment items = (PhotoGridFragment) screen.getContentFragment();
        assertEquals(2, items.getItemCount());
        // Tapping both photos selects them, and the action mode title shows the count, 2.
        items.onItemClick(null, null, 0, 0);
        items.onItemClick(null, null, 1, 1);
        assertEquals("2", items.actionMode.getTitle().toString());
        // The first action of the action mode ends the screen with RESULT_OK and a medialist extra
        // holding both picks.
        items.actionMode.getMenu().performIdentifierAction(items.actionMode.getMenu().getItem(0).getItemId(), 0);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent picked = shadowOf(screen).getResultIntent();
        assertEquals(2, picked.getParcelableArrayListExtra("medialist").size());

        // No folder is open, so the vault asks for one.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, picked);
        // Picking row 0 of the folder picker, Alpha, hides both photos there.
        idle();
        ((AbsListView) ShadowDialog.getLatestDialog().findViewById(ViewIds.folder_picker_list)).performItemClick(null, 0, 0);
        idle();
        File hidden = new File(root, "Alpha/p1.jpg");
        // The stored file's first byte differs from the plain JPEG's, so the copy is encoded,
        // while MediaInputStream reads the original bytes back.
        assertFalse(MediaInputStreamTest.jpeg()[0] == java.nio.file.Files.readAllBytes(hidden.toPath())[0]);
        try (InputStream in = new MediaInputStream(hidden.getPath())) {
            assertArrayEquals(MediaInputStreamTest.jpeg(), in.readAllBytes());
        }
        assertTrue(new File(root, "Alpha/p2.jpg").exists());
        // Android 14: the originals are deleted in the gallery app.
        assertEquals(app.getResources().getQuantityString(resources.PluralIds.delete_original_message_android14, 2),
                message(latestDialogAfter(400)));

        // Android 11 to 13: the vault asks the system to delete them.
        VaultOperationRequest.showDeleteOriginalFilesDialog(main);
        // Confirming the dialog sends the PendingIntent that GalleryMediaStore.call returns,
        // recorded as an intent-sender request with code 10121.
        latestDialogAfter(400).findViewById(ViewIds.dialog_neutral).performClick();
        assertEquals(10121, shadowOf(main).getLastIntentSenderRequest().requestCode);
        // The originals are deleted by hand, standing for the system's deletion, before the result
        // for 10121 is delivered.
        first.delete();
        second.delete();
        shadowOf(main).callOnActivityResult(10121, Activity.RESULT_OK, null);
        // The closing dialog reports the plural message for two deleted files.
        assertEquals(app.getResources().getQuantityString(resources.PluralIds.files_deleted, 2),
                message(latestDialogAfter(0)));
    }

    @Test
    public void theFolderListViewDrawsTheCurrentFoldersPreviewsFullSize() throws Exception {
        photo("p1.jpg", 21);
        // Started with no intent, and the folder list is swapped in with commitNow so its view
        // exists before the next line.
        PhotoDeskImportActivity screen = Robolectric.buildActivity(PhotoDeskImportActivity.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.folderContainer, FolderFragment.newInstance(0, 0)).commitNow();
        FolderFragment list = screen.getFolderFragment();
        // Renders row 0 of the list with no recycled view.
        View row = list.getAdapter().getView(0, null, (ViewGroup) list.getView());
        GridFolderItemView front = row.findViewById(ViewIds.thumbFront);
        assertEquals(View.VISIBLE, front.getVisibility());
        // The front preview shows at full scale, and the middle preview stays hidden.
        assertEquals(1f, front.getScaleX(), 0f);
        assertEquals(View.GONE, row.findViewById(ViewIds.thumbMiddle).getVisibility());
    }

    /** The gallery's MediaStore, which also makes the system's delete requests. */
    public static class GalleryMediaStore extends FakeMediaStore {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call gets the same answer: a bundle whose "result" is an immutable
            // PendingIntent for a "delete" action, which the vault fires as its delete request.
            Bundle result = new Bundle();
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent("delete"), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }
    }
}
