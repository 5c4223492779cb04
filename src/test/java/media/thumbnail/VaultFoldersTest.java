/*
 * Tests MediaLoader's reading of the vault folder tree, with empty files made by touch under a
 * .FotoX root inside a fresh temporary storage location. The first test expects Alpha listed
 * before Beta although Beta was made first, getPosition giving each folder's number of media
 * files, folder paths ending in a slash, and only image and video entries among the items. The
 * second expects an empty vault to get an Import folder, made on disk.
 */
package media.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.VideoItem;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VaultFoldersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;
    private File root;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(context).setDefaultStorageLocationNew(tmp.getRoot().getPath());
        // The vault root is the .FotoX folder under the storage location just set, and both touch
        // and the path assertions build on it.
        root = new File(tmp.getRoot(), ".FotoX");
    }

    private void touch(String path) throws Exception {
        File file = new File(root, path);
        // mkdirs makes the folder on first use; an empty file is enough for these listing tests.
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    @Test
    public void listsFoldersWithCountsAndEachFoldersItems() throws Exception {
        // clip.mp4.idx is expected to list as a VideoItem of type 1 and notes.txt not at all,
        // which gives Beta a position of 2 against Alpha's 1.
        touch("Beta/clip.mp4.idx");
        touch("Beta/b.jpg");
        touch("Beta/notes.txt");
        touch("Alpha/a.png");

        ArrayList<FolderItem> folders = MediaLoader.getMediaFolders();
        assertEquals(2, folders.size());
        assertEquals("Alpha", folders.get(0).getName());
        assertEquals(1, folders.get(0).getPosition());
        assertEquals("Beta", folders.get(1).getName());
        assertEquals(2, folders.get(1).getPosition());
        assertEquals(root.getPath() + "/Beta/", folders.get(1).getPath());

        ArrayList<MediaItem> items = MediaLoader.getMediaItems("Beta");
        assertEquals(2, items.size());
        assertEquals("b.jpg", items.get(0).getName());
        assertEquals(0, items.get(0).getType());
        assertTrue(items.get(1) instanceof VideoItem);
        assertEquals(1, items.get(1).getType());

        // With both folders present, the first media folder is Alpha, the head of the list checked
        // above.
        assertEquals("Alpha", MediaLoader.getFirstMediaFolder(context).getName());
    }

    @Test
    public void anEmptyVaultGetsAnImportFolderForShareIns() {
        // Nothing exists under the temporary root yet, so the Import folder has to be created by
        // this call.
        FolderItem first = MediaLoader.getFirstMediaFolder(context);
        assertEquals("Import", first.getName());
        assertTrue(new File(root, "Import").isDirectory());
    }
}
