/*
 * Drives the vault's main screen end to end under Robolectric, checking both the views and the
 * files on disk. Setup seeds a temporary storage root with hidden photos in two folders, Alpha
 * with two and Beta with one. Each test then works MainActivity's folder list, content grid,
 * toolbars and dialogs as a user would. The helpers share the main field that start() sets, so
 * start() must run before open, select, click or the dialog answerers. Background work is made
 * synchronous by running AsyncTasks inline and idling the paused main looper after each action,
 * and await() polls for work that still lands later, such as thumbnail decoding.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalleria.photo.vault.fotox.pro.cloud.CloudSyncService;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.HelpActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.media.FakeMediaStore;
import app.resources.R;
import app.resources.ViewIds;
import cache.ThumbnailCache;
import callbacks.AdManager2;
import media.MediaInputStream;
import media.MediaInputStreamTest;

@RunWith(RobolectricTestRunner.class)
public class VaultScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private AppPreferences prefs;
    /**
     * The vault's hidden ".FotoX" directory inside this test's temporary folder; hide() and
     * bytes() resolve their relative paths against it.
     */
    private File root;
    /**
     * Set by start() and read by every other helper, so it points at the most recently started
     * activity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        // Points the vault at the per-test temporary folder, so each test starts from only the
        // three photos hidden below.
        prefs.setDefaultStorageLocationNew(tmp.getRoot().getPath());
        prefs.setFirstRun(false);
        AdManager2.setUnlocked(true);
        // AsyncTasks now run on the calling thread, so a task finishes inside the action that
        // started it and only its posted UI updates still wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // getFolders() is static, so the folder list outlives an activity; clearing it keeps one
        // test's folders out of the next. createForType(0) is only the way in to that shared list.
        FolderFragment.createForType(0).clearFolders();
        MainActivity.folderBackEnabled = true; // its value in a new process
        // FileProvider keeps the storage roots of the first test's app.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so reflection is needed; clearing the map makes
        // FileProvider build its roots again from this test's temporary directories.
        roots.setAccessible(true);
        ((Map) roots.get(null)).clear();
        root = new File(tmp.getRoot(), ".FotoX");
        // The tests rely on this seed: the folder rows read "Alpha (2)" and "Beta (1)", and Beta's
        // only item is c.jpg.
        hide("Alpha/a.jpg");
        hide("Alpha/b.jpg");
        hide("Beta/c.jpg");
    }

    private File hide(String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        // Writes the encoded form of a test JPEG, which is the form the vault keeps on disk.
        return MediaInputStreamTest.hide(file, MediaInputStreamTest.jpeg());
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume; the idle that follows lets
        // the posted folder load fill the list.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private void idle() {
        // Runs every task already due on the paused main looper; without it posted view updates
        // and dialog results would never run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep, about 5 seconds in all, idling between polls
        // so main-thread callbacks can deliver the awaited result.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Fails the test if the condition never became true within the polling budget.
        assertTrue(done.getAsBoolean());
    }

    /** Opens the folder at this row of the select view (the default view type). */
    private GridBaseFragment open(int row) {
        AbsListView list = main.getFolderFragment().getView().findViewById(ViewIds.folderList);
        // The row is passed as both position and id; the clicked view is null, which the listener
        // has to tolerate.
        list.performItemClick(null, row, row);
        idle();
        return main.getFolderContentFragment();
    }

    /** Long-presses the grid item at this position: the grid's selection starts (or grows). */
    private void select(int position) {
        GridContentFragment grid = (GridContentFragment) main.getFolderContentFragment();
        // Once selection mode is on, an ordinary click is what adds the item, so only the first
        // call long-presses.
        if (grid.isSelectionMode()) {
            grid.onItemClick(null, null, position, position);
        } else {
            grid.onItemLongClick(null, null, position, position);
        }
        idle();
    }

    /** Answers the open ThemedDialog with its neutral (confirm) button, or picks a row of its list. */
    private void answerDialog(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A negative row means confirm, as with answerDialog(-1) after a delete; zero or more
        // picks that row of the destination folder list.
        if (row < 0) {
            dialog.findViewById(ViewIds.dialog_neutral).performClick();
        } else {
            ((AbsListView) dialog.findViewById(ViewIds.folder_picker_list)).performItemClick(null, row, row);
        }
        idle();
    }

    private void answerNameDialog(String name) {
        // Rather than running InputDialogActivity, the reply is built by hand, echoing
        // input_dialog_type so main routes the name to the action that asked for it.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("input_dialog_type", request.getIntExtra("input_dialog_type", -1))
                .putExtra("input_dialog_new_name", name));
        idle();
    }

    private byte[] bytes(String path) throws Exception {
        return java.nio.file.Files.readAllBytes(new File(root, path).toPath());
    }

    private String row(FolderFragment folders, int position) {
        // Renders the row with no recycled view, then joins name and count with a space, giving
        // for example "Alpha (2)".
        View row = folders.getAdapter().getView(position, null, (ViewGroup) folders.getView());
        return ((TextView) row.findViewById(ViewIds.folderName)).getText() + " "
                + ((TextView) row.findViewById(ViewIds.folderCount)).getText();
    }

    @Test
    public void folderListInItsThreeViewTypesAndTheViewTypeButtonSwitchesListAndGrid() {
        // Each pass stores a view type, clears the static folders and starts a new activity, so
        // the folder list is built fresh in that type.
        for (int type = 0; type < 3; type++) {
            prefs.setViewType(type);
            FolderFragment.createForType(0).clearFolders();
            FolderFragment folders = start().getFolderFragment();
            assertEquals(type, folders.getViewType());
            assertEquals("Alpha (2)", row(folders, 0));
            assertEquals("Beta (1)", row(folders, 1));
        }
        // The loop's last pass leaves type 2; the button then goes from 2 to 1 and back to 2, and
        // each change is also written to the preferences.
        click(ViewIds.viewTypeButton);
        assertEquals(1, main.getFolderFragment().getViewType());
        assertEquals(1, prefs.getViewType());
        click(ViewIds.viewTypeButton);
        assertEquals(2, main.getFolderFragment().getViewType());
        assertEquals(2, prefs.getViewType());
    }

    @Test
    public void openAFolderItsGridTheViewerAndTheSlideShow() throws Exception {
        start();
        // Row 1 is Beta, whose single item is c.jpg.
        GridBaseFragment grid = open(1);
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.contentFrame).getVisibility());
        assertEquals(1, grid.getCount());
        // Back leaves the open folder for the folder list.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(ViewIds.contentFrame).getVisibility());
        assertFalse(main.isFinishing());
        // Reopens Beta, since Back closed the content frame.
        grid = open(1);
        AbsListView cells = grid.getView().findViewById(ViewIds.gridView);
        // Asking the adapter for the first cell starts its thumbnail load, which await() then
        // waits for.
        ImageView thumbnail = grid.getAdapter().getView(0, null, cells).findViewById(ViewIds.contentItemView);
        await(() -> thumbnail.getDrawable() != null);
        cells.performItemClick(null, 0, 0);
        // The viewer intent is replayed into a real ImageViewActivity so its own toolbar can be
        // driven.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        ImageViewActivity images = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get();
        assertEquals(new File(root, "Beta/c.jpg").getPath(), images.getCurrentMedia().getPath());
        ImageView picture = images.findViewById(ViewIds.TOUCH_IMAGE);
        await(() -> picture.getDrawable() != null);
        // Deleting the only item from the viewer's toolbar closes the viewer.
        images.findViewById(ViewIds.deleteButton).performClick();
        // Confirms the delete dialog with its neutral button.
        answerDialog(-1);
        assertFalse(new File(root, "Beta/c.jpg").exists());
        assertTrue(images.isFinishing());

        // Long-pressing row 0, Alpha, starts a folder selection, which shows the slide show
        // button.
        main.getFolderFragment().onItemLongClick(null, null, 0, 0);
        click(ViewIds.slideShowButton);
        Intent slides = shadowOf(main).getNextStartedActivity();
        assertEquals(2, slides.getIntExtra("slide_mode", 0));
        // Passes once the first slide has been decoded into its image view.
        SlideShowActivity show = Robolectric.buildActivity(SlideShowActivity.class, slides).setup().get();
        ImageView slide = show.findViewById(R.id.slideImage);
        await(() -> slide.getDrawable() != null);
    }

    @Test
    public void newFolderFromTheNameDialogRefusingReservedAndTakenNames() {
        start();
        click(ViewIds.nameInputButton);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Type 0 is the request this button sends; the dialog activity is then built from that
        // same intent.
        assertEquals(0, request.getIntExtra("input_dialog_type", -1));
        InputDialogActivity dialog = Robolectric.buildActivity(InputDialogActivity.class, request).setup().get();
        EditText name = dialog.findViewById(ViewIds.input_new_name);
        // A parent reference, a path with a separator, a dot-prefixed name and the taken name
        // Alpha are each refused, leaving the dialog open.
        for (String refused : new String[]{"..", "a/b", ".hidden", "Alpha"}) {
            name.setText(refused);
            dialog.findViewById(ViewIds.ID_input_ok_button).performClick();
            assertFalse(refused, dialog.isFinishing());
        }
        // Only the latest toast can be read, so this is the one raised for the taken name Alpha.
        assertEquals(app.getString(R.string.folder_create_failed), ShadowToast.getTextOfLatestToast());
        // The spaces around the name are trimmed, so the folder created is Trip.
        name.setText(" Trip ");
        dialog.findViewById(ViewIds.ID_input_ok_button).performClick();
        assertTrue(new File(root, "Trip").isDirectory());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // Feeds the dialog's own result back to main, which then lists Alpha, Beta and Trip.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        idle();
        assertEquals(3, main.getFolderFragment().getCount());
    }

    @Test
    public void moveCopyRenameAndDeleteSelectedItemsThroughTheToolbar() throws Exception {
        // The raw stored bytes are kept, so the move is shown to carry the file over unchanged
        // rather than decoded.
        byte[] hidden = bytes("Alpha/a.jpg");
        start();
        open(0);
        select(0);
        // The destination list loads a cover again when the cache has dropped its bitmap.
        MediaItem[] covers = ((FolderItem) FolderFragment.getFolders().get(1)).getItems();
        // Waits until Beta's first cover has been loaded into the thumbnail cache, then empties
        // the cache, so the picker row must load its cover once more.
        await(() -> covers[0] != null && ThumbnailCache.getInstance().get(covers[0].getId()) != null);
        ThumbnailCache.getInstance().clear();
        click(ViewIds.moveButton);
        AbsListView picker = ShadowDialog.getLatestDialog().findViewById(ViewIds.folder_picker_list);
        // Picker row 1 is Beta; rendering it starts the cover load awaited on the next line.
        ImageView cover = picker.getAdapter().getView(1, null, picker).findViewById(ViewIds.folder_picker_thumbnail);
        await(() -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap() != null);
        // Moves a.jpg into Beta, which main then opens, holding a.jpg and c.jpg.
        answerDialog(1);
        assertFalse(new File(root, "Alpha/a.jpg").exists());
        assertArrayEquals(hidden, bytes("Beta/a.jpg"));
        // The destination is handed back and opened.
        assertEquals(2, main.getFolderContentFragment().getCount());

        // In Beta the item at position 1 is copied into picker row 0, Alpha, which is opened with
        // b.jpg and c.jpg.
        select(1);
        click(ViewIds.copyButton);
        answerDialog(0);
        assertArrayEquals(bytes("Beta/c.jpg"), bytes("Alpha/c.jpg"));
        assertEquals(2, main.getFolderContentFragment().getCount());

        // Renaming b.jpg to "bee" keeps the extension, giving bee.jpg.
        select(0);
        click(ViewIds.renameButton);
        answerNameDialog("bee");
        assertTrue(new File(root, "Alpha/bee.jpg").exists());
        assertFalse(new File(root, "Alpha/b.jpg").exists());

        // Selecting both remaining items and confirming the delete leaves the Alpha directory
        // empty.
        select(0);
        select(1);
        click(ViewIds.deleteButton);
        answerDialog(-1);
        assertEquals(0, new File(root, "Alpha").list().length);
        assertEquals(0, main.getFolderContentFragment().getCount());
    }

    @Test
    public void renameAndDeleteFoldersAndUnhideItemsToThePublicPictures() throws Exception {
        // The public Pictures file the unhidden photo is expected to end up in.
        File unhidden = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Public/b.jpg");
        // The fake provider takes the "media" authority, and its insert answers with row 7, so the
        // stream registered for .../7 below writes into the public file.
        Robolectric.setupContentProvider(PublicMediaStore.class, "media");
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7"), () -> {
                    try {
                        return new FileOutputStream(unhidden);
                    } catch (FileNotFoundException e) {
                        throw new AssertionError(e);
                    }
                });
        start();
        // Long-presses row 1, Beta, and renames it through the folder action button and the name
        // dialog.
        main.getFolderFragment().onItemLongClick(null, null, 1, 1);
        click(ViewIds.folderActionButton);
        answerNameDialog("Gamma");
        assertTrue(new File(root, "Gamma/c.jpg").exists());
        assertEquals("Gamma", ((FolderItem) FolderFragment.getFolders().get(1)).getName());

        // Gamma is selected again and deleted, leaving only Alpha in the list.
        main.getFolderFragment().onItemLongClick(null, null, 1, 1);
        click(ViewIds.folderDeleteButton);
        answerDialog(-1);
        assertFalse(new File(root, "Gamma").exists());
        assertEquals(1, main.getFolderFragment().getCount());

        // Opens Alpha and unhides its second item, b.jpg; the public copy must hold the decoded
        // JPEG.
        open(0);
        select(1);
        click(ViewIds.unhideButton);
        answerDialog(-1);
        assertFalse(new File(root, "Alpha/b.jpg").exists());
        assertArrayEquals(MediaInputStreamTest.jpeg(), java.nio.file.Files.readAllBytes(unhidden.toPath()));
    }

    @Test
    public void cameraPhotosAreHiddenInTheOpenFolderAndTheirPlainFilesRemoved() throws Exception {
        // Camera permission plus one activity that resolves the capture intent let the camera
        // button start a capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        start();
        // Opens Beta, so the shots must land there.
        open(1);
        // The second shot too lands in the open folder, not in the first of the list.
        for (int n = 0; n < 2; n++) {
            click(ViewIds.cameraButton);
            Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
            // The path the app picked for this shot; the test writes a plain JPEG there, as a
            // camera app would.
            File shot = new File(prefs.getCameraImagePath());
            // EXTRA_OUTPUT is a FileProvider content URI, not a file URI.
            assertEquals("com.jalleria.photo.vault.fotox.pro.fileprovider",
                    ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
            try (FileOutputStream out = new FileOutputStream(shot)) {
                out.write(MediaInputStreamTest.jpeg());
            }
            // A capture result carries no data, so null is delivered with RESULT_OK.
            shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
            idle();
            // Reading through MediaInputStream decodes the hidden copy back to the plain JPEG.
            try (InputStream in = new MediaInputStream(new File(root, "Beta/" + shot.getName()).getPath())) {
                assertArrayEquals(MediaInputStreamTest.jpeg(), in.readAllBytes());
            }
            // The plain shot outside the vault has been removed.
            assertFalse(shot.exists());
        }
    }

    @Test
    public void shareSelectedItemsAsDecodedCopiesThroughTheFileProvider() throws Exception {
        start();
        open(0);
        // Two items are selected, so the share intent carries a list of URIs.
        select(0);
        select(1);
        click(ViewIds.shareButton);
        Intent share = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jalleria.photo.vault.fotox.pro.fileprovider", uris.get(1).getAuthority());
        assertEquals("b.jpg", uris.get(1).getLastPathSegment());
        // The shared URI points at a decoded copy in the external cache directory, never at the
        // encoded vault file.
        assertArrayEquals(MediaInputStreamTest.jpeg(),
                java.nio.file.Files.readAllBytes(new File(app.getExternalCacheDir(), "b.jpg").toPath()));
    }

    /** Opens the help screen just started and reads the text beside this icon, tinted in the toolbar colour. */
    private String helpBeside(int icon) {
        // Replays the intent that main last started into a real HelpActivity.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ImageView view = help.findViewById(icon);
        // The icon must carry an SRC_IN filter in the toolbar colour.
        assertEquals(new PorterDuffColorFilter(prefs.getToolbarColor(), PorterDuff.Mode.SRC_IN), view.getColorFilter());
        // The text is the second child of the icon's parent, the view beside the icon.
        return ((TextView) ((ViewGroup) view.getParent()).getChildAt(1)).getText().toString();
    }

    @Test
    public void selectionToolbarsCloudIndicatorHelpAndGalleryButtons() {
        start();
        TextView cloud = main.findViewById(ViewIds.cloudText);
        // With default preferences the indicator shows the running status.
        assertEquals(app.getString(R.string.cloudStatusRunning), cloud.getText().toString());
        prefs.setPremium(true);
        prefs.setCloudCurrentStatus(CloudSyncService.statusRetry);
        // The indicator changes only after the sync service's local broadcast, once premium is on
        // and the stored status is retry.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(CloudSyncService.intentAction));
        idle();
        assertEquals(app.getString(R.string.cloudStatusRetry), cloud.getText().toString());

        click(ViewIds.helpButton);
        // In the main help screen the third of the four icons is paired with the cloud help text.
        assertEquals(app.getString(R.string.help_cloud), helpBeside(ViewIds.four_icons_third));
        click(ViewIds.galleryButton);
        // The gallery button moves the pager to page 1.
        assertEquals(1, main.getViewPager().getCurrentItem());

        GridBaseFragment grid = open(0);
        select(0);
        // With one item selected the selection toolbar offers rename.
        assertTrue(main.findViewById(ViewIds.renameButton) != null);
        select(1);
        // After a second item is selected, the hide-selection button empties the selection and
        // brings back the normal toolbar with its camera button.
        click(ViewIds.hideSelectionButton);
        assertEquals(0, grid.getSelectedCount());
        assertTrue(main.findViewById(ViewIds.cameraButton) != null);

        // A folder selection has its own help screen, where the sixth icon is paired with the
        // unhide text.
        main.getFolderFragment().onItemLongClick(null, null, 0, 0);
        click(ViewIds.selectionHelpButton);
        assertEquals(app.getString(R.string.help_unhide), helpBeside(ViewIds.six_icons_sixth));
        main.getFolderFragment().onItemClick(null, null, 1, 1);
        // With both folders selected the toolbar keeps delete but drops the slide show button.
        assertTrue(main.findViewById(ViewIds.folderDeleteButton) != null && main.findViewById(ViewIds.slideShowButton) == null);
        main.getFolderFragment().onItemClick(null, null, 0, 0);
        // Tapping both selected rows again ends the folder selection, and the camera button is
        // back.
        main.getFolderFragment().onItemClick(null, null, 1, 1);
        assertTrue(main.findViewById(ViewIds.cameraButton) != null);
    }

    /** The device's MediaStore: every row it takes is number 7. */
    public static class PublicMediaStore extends FakeMediaStore {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Row 7 matches the output stream registered for EXTERNAL_CONTENT_URI/7 in the unhide
            // test.
            return ContentUris.withAppendedId(uri, 7);
        }
    }
}
