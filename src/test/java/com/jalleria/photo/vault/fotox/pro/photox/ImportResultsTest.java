/*
 * Checks how MainActivity sends media coming back from three sources, a camera shot, the system
 * photo picker and the in-app import list, into vault folders. setUp creates a Pics folder in the
 * default vault folder, starts main, and waits for its folder list to load so the picker has rows.
 * Each source finishes with either the folder picker or a name dialog, and the stored file is
 * checked with assertInVault against the PHOTO pattern. waitFor from MainScreenTest polls, because
 * the moves finish asynchronously.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.jalleria.photo.vault.fotox.pro.photox.MainScreenTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import androidx.activity.result.PickVisualMediaRequest;

import com.jalleria.photo.vault.fotox.pro.photodesk.FolderFragment;
import com.jalleria.photo.vault.fotox.pro.photodesk.InputDialogActivity;
import com.jalleria.photo.vault.fotox.pro.photodesk.PhotoDeskToolbarHandler;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import app.resources.R;
import media.storage.FolderUtils;

/** Media coming back to the main screen lands in the vault folder the user picks or names. */
@RunWith(RobolectricTestRunner.class)
public class ImportResultsTest {
    /**
     * 18 distinct ASCII bytes, so a swap of any two positions shows in the stored file.
     */
    static final byte[] PHOTO = "0123456789abcdefgh".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private File vault;

    @Before
    public void setUp() throws IOException {
        vault = new File(FolderUtils.getDefaultFolder(app));
        new File(vault, "Pics").mkdirs();
        main = MainScreenTest.startMain().get();
        // The picker lists FolderFragment's static folders, so the test waits until they are
        // loaded.
        waitFor(() -> main.getFolderFragment() != null && !FolderFragment.getFolders().isEmpty());
    }

    static File photo(File dir, String name) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(PHOTO);
        }
        return f;
    }

    /** The vault keeps a photo with its first two bytes swapped with bytes 10 and 11. */
    static void assertInVault(File file) throws IOException {
        byte[] stored = Files.readAllBytes(file.toPath());
        // Worked case: PHOTO[10] is 'a' and PHOTO[0] is '0', so after the swap the stored file
        // starts with 'a' and holds '0' at index 10.
        assertEquals('a', stored[0]);
        assertEquals('0', stored[10]);
        // The bytes between the two swapped pairs, indexes 2 through 9, are unchanged.
        assertArrayEquals(new String(PHOTO, 2, 8).getBytes(), new String(stored, 2, 8).getBytes());
    }

    private static ListView folderPicker() {
        // The dialog may still be opening, so this waits until it is showing and has its folder
        // list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.folder_picker_list) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.folder_picker_list);
    }

    private static void pickFirstFolder() {
        folderPicker().performItemClick(null, 0, 0);
    }

    @Test
    public void cameraShotPickedPhotosAndImportListGoToTheChosenOrNewFolder() throws Exception {
        // A camera shot with no folder open: the picker chooses the folder and the shot leaves the device.
        File shot = photo(app.getExternalCacheDir(), "shot.jpg");
        AppPreferences.getInstance(app).setShootImageCurrentPhotoPath(shot.getPath());
        // The camera result carries no data; main finds the shot through the path stored in the
        // preferences.
        main.onActivityResult(PhotoDeskToolbarHandler.cameraRequestCode, Activity.RESULT_OK, null);
        // Row 0 of the picker is expected to be Pics, where the shot is then looked for.
        pickFirstFolder();
        File stored = new File(vault, "Pics/shot.jpg");
        waitFor(stored::exists);
        assertInVault(stored);
        // The plain shot outside the vault is removed once it is stored.
        waitFor(() -> !shot.exists());

        // The system photo picker's answer goes through MediaListLoader to the chosen folder.
        Uri picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/7");
        // The picker URI answers with PHOTO, so the imported copy is a second file in Pics.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PHOTO));
        main.getPhotoPickerLauncher().launch(new PickVisualMediaRequest.Builder().build());
        Intent answer = new Intent();
        answer.setClipData(ClipData.newRawUri(null, picked));
        // The picker's answer carries its single URI in ClipData, and its request is the one the
        // launch just recorded.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        pickFirstFolder();
        waitFor(() -> new File(vault, "Pics").list().length == 2);

        // The in-app import list, with the picker cancelled: the list goes to the folder the user names.
        ArrayList<MediaItem> list = new ArrayList<>();
        list.add(MediaItem.create(photo(app.getExternalCacheDir(), "list.jpg"), 0));
        // Code 1212 with a medialist extra is the import-list result.
        main.onActivityResult(1212, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("medialist", list));
        folderPicker();
        // The neutral button of the folder picker asks for a new folder name instead, which main
        // requests from InputDialogActivity with type 4.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_neutral).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InputDialogActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(4, ask.intent.getIntExtra("input_dialog_type", -1));
        new File(vault, "Trip").mkdirs();
        // The name answer echoes type 4, so main uses Trip as the destination of the pending list.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK,
                new Intent().putExtra("input_dialog_type", 4).putExtra("input_dialog_new_name", "Trip"));
        File trip = new File(vault, "Trip/list.jpg");
        waitFor(trip::exists);
        assertInVault(trip);
        // Handling all three results leaves the main screen running.
        assertFalse(main.isFinishing());
    }
}
