/*
 * Feeds share intents to ShareReceiverActivity and checks where the media lands. setUp creates two
 * folders under the default vault folder, Pics and Trip, and every import is expected in Pics.
 * Sources are a content URI registered with the shadow content resolver, or files written to a
 * "sent" folder in the app's external files directory. importsAndCloses waits until Pics holds the
 * expected number of files and a dialog shows, then presses its negative button. Within one test
 * the counts add up across shares.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import static com.jalleria.photo.vault.fotox.pro.photox.ImportResultsTest.assertInVault;
import static com.jalleria.photo.vault.fotox.pro.photox.ImportResultsTest.photo;
import static com.jalleria.photo.vault.fotox.pro.photox.MainScreenTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.resources.R;
import media.storage.FolderUtils;

/** Media shared from other apps ends in the first vault folder, and bad shares close the screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File pics;
    private File sent;

    @Before
    public void setUp() {
        File vault = new File(FolderUtils.getDefaultFolder(app));
        pics = new File(vault, "Pics");
        // Two folders exist, and every assertion expects the import in Pics, not Trip.
        new File(vault, "Trip").mkdirs();
        pics.mkdirs();
        sent = new File(app.getExternalFilesDir(null), "sent");
    }

    private ShareReceiverActivity share(Intent intent) {
        return Robolectric.buildActivity(ShareReceiverActivity.class, intent).setup().get();
    }

    /** Imports end with the Android 14 note on the originals (a new one: the last share's was dismissed); its OK closes the screen. */
    private void importsAndCloses(ShareReceiverActivity receiver, int files) {
        // files is the running total in Pics for the test, e.g. 1, 2, 4 and then 5 in the first
        // test.
        waitFor(() -> pics.list().length == files && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative)).performClick();
        assertTrue(receiver.isFinishing());
    }

    @Test
    public void sharedContentFileAndMixedMediaGoToTheFirstFolder() throws Exception {
        Uri content = Uri.parse("content://com.example.gallery/photos/1");
        // Only this URI is registered; reading an unregistered one fails, which the
        // unsupported-shares test relies on.
        shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(ImportResultsTest.PHOTO));
        importsAndCloses(share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, content)), 1);
        assertInVault(new File(pics, pics.list()[0]));

        File clip = photo(sent, "clip.mp4");
        importsAndCloses(share(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(clip))), 2);
        // A shared video is stored as clip.mp4.idx with the source bytes unchanged.
        assertArrayEquals(ImportResultsTest.PHOTO, Files.readAllBytes(new File(pics, "clip.mp4.idx").toPath()));

        // Three files are shared but the count goes from 2 to 4, so the text file is not imported.
        // The jpg keeps its name and the mp4 gets the .idx suffix.
        ArrayList<Uri> mixed = new ArrayList<>(Arrays.asList(Uri.fromFile(photo(sent, "a.jpg")),
                Uri.fromFile(photo(sent, "b.mp4")), Uri.fromFile(photo(sent, "notes.txt"))));
        importsAndCloses(share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, mixed)), 4);
        assertTrue(new File(pics, "a.jpg").exists());
        assertTrue(new File(pics, "b.mp4.idx").exists());

        importsAndCloses(share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo(sent, "my trip.jpg")))), 5);
        assertInVault(new File(pics, "my trip.jpg"));
    }

    @Test
    public void unsupportedSharesCloseTheScreen() {
        // These four intents close the screen during setup: a text type, no stream extra, a
        // multiple share without a list, and a non-share action.
        assertTrue(share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://x/1"))).isFinishing());
        assertTrue(share(new Intent(Intent.ACTION_SEND).setType("image/png")).isFinishing());
        assertTrue(share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")).isFinishing());
        assertTrue(share(new Intent(Intent.ACTION_VIEW)).isFinishing());
        // This URI was never registered, so the read fails in the background and the screen closes
        // with nothing written to Pics.
        ShareReceiverActivity failed = share(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gone/1")));
        waitFor(failed::isFinishing);
        assertEquals(0, pics.list().length);
    }

    @Test
    public void aNameTakenTwiceGetsTheNextCounter() throws Exception {
        // With a.jpg and a001.jpg both taken, the next free counter is 002; Pics then holds three
        // files.
        photo(pics, "a.jpg");
        photo(pics, "a001.jpg");
        importsAndCloses(share(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo(sent, "a.jpg")))), 3);
        assertInVault(new File(pics, "a002.jpg"));
    }
}
