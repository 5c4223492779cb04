/*
 * Copies and moves one vault media item with FileOperation inside a temporary storage root. A
 * second copy into a folder that already holds the name gets a numbered name. Moving the item into
 * its own folder succeeds and leaves it in place, and copying a source that no longer exists fails
 * without creating a file.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import res.OperationCodes;

@RunWith(RobolectricTestRunner.class)
public class FileOperationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aCopyIntoATakenNameGetsACounterAndAMissingSourceFails() throws Exception {
        // Points the vault root at the temporary folder, so FolderItem names resolve under its
        // .FotoX directory.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setDefaultStorageLocationNew(tmp.getRoot().getPath());
        File source = new File(tmp.getRoot(), ".FotoX/A/clip.mp4.idx");
        source.getParentFile().mkdirs();
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        new File(tmp.getRoot(), ".FotoX/B").mkdirs();
        FolderItem destination = new FolderItem("B");
        FileOperation copy = new FileOperation(OperationCodes.COPY, RuntimeEnvironment.getApplication(), null, destination);
        MediaItem clip = MediaItem.create(source, 1);

        assertTrue(copy.copyTo(clip, destination));
        assertTrue(copy.copyTo(clip, destination));
        // The second copy lands as clip001.mp4.idx, with the counter placed before the .mp4.idx
        // ending and the three bytes intact.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(tmp.getRoot(), ".FotoX/B/clip001.mp4.idx").toPath()));
        assertTrue(copy.moveTo(clip, new FolderItem("A")));
        assertTrue(source.exists());
        source.delete();
        // With the source deleted, the copy fails and the next numbered name, clip002, is not
        // created.
        assertFalse(copy.copyTo(clip, destination));
        assertFalse(new File(tmp.getRoot(), ".FotoX/B/clip002.mp4.idx").exists());
    }
}
