/*
 * Checks the gallery-reading code against FakeMediaStore. It covers which buckets and items
 * MediaLoader returns under the video and sort settings, how picked items survive a trip through
 * an Intent parcel, and where FolderCacheWorker puts folder thumbnails. setUp seeds four rows,
 * each with orientation 90: two Camera images in bucket 1, one Screens image in bucket 2 and one
 * video in bucket 3. The names helper turns a result list into a single string so that a whole
 * ordering can be asserted at once.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.ImageItem;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cache.ThumbnailCache;
import importer.MediaSettings;
import media.MediaInputStreamTest;

@RunWith(RobolectricTestRunner.class)
public class GalleryReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Must come before the inserts below, which need a provider registered for the media
        // authority.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 11, 1, "Camera", "/sdcard/DCIM/Camera/b.jpg", "b", "2000");
        // a.jpg has the later datetaken but is inserted after b.jpg, so the two sort modes in the
        // last test give opposite orders.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 12, 1, "Camera", "/sdcard/DCIM/Camera/a.jpg", "a", "3000");
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 13, 2, "Screens", "/sdcard/Pictures/Screens/s.png", "s", "1000");
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 14, 3, "Movies", "/sdcard/Movies/m.mp4", "m", "4000");
    }

    private void add(Uri table, long id, long bucket, String bucketName, String path, String title, String date) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("bucket_id", bucket);
        row.put("bucket_display_name", bucketName);
        row.put("_data", path);
        // The display name is the text after the last slash, e.g. "b.jpg" for
        // "/sdcard/DCIM/Camera/b.jpg".
        row.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
        row.put("title", title);
        row.put("datetaken", date);
        row.put("orientation", 90);
        resolver.insert(table, row);
    }

    private static String names(ArrayList list) {
        StringBuilder names = new StringBuilder();
        for (Object o : list) {
            // A folder prints its name and count joined, e.g. "Camera2". Anything else is cast to
            // MediaItem and prints its title, so a list holding any other type throws here.
            names.append(o instanceof FolderItem ? ((FolderItem) o).getName() + ((FolderItem) o).getCount()
                    : ((MediaItem) o).getTitle()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void preCachedFolderThumbnailsAreFoundUnderThePathTheRowsRead() throws Exception {
        File photo = tmp.newFile("p.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(MediaInputStreamTest.jpeg());
        }
        // This row's path is a real file holding JPEG bytes, so the worker has an actual image to
        // decode. Bucket 4 keeps it apart from the seeded buckets.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 15, 4, "Downloads", photo.getPath(), "p", "5000");
        ArrayList<FolderItem> folders = new ArrayList<>();
        folders.add(MediaLoader.findFolder("4", resolver));
        // Emptied first, so a thumbnail found afterwards can only have come from this worker.
        ThumbnailCache.getInstance().clear();

        FolderCacheWorker worker = new FolderCacheWorker(resolver, folders);
        worker.start();
        // join returns after at most 20 seconds, whether or not the worker has finished.
        worker.join(20000);

        Bitmap thumbnail = ThumbnailCache.getInstance().get(photo.getPath());
        assertEquals(ThumbnailConfig.getSecondSize(), thumbnail.getWidth());
        assertEquals(ThumbnailConfig.getThirdSize(), thumbnail.getHeight());
    }

    @Test
    public void galleryItemsReachTheVaultAsTheParcelableMediaList() {
        MediaSettings.INSTANCE.setIncludeVideo(context, true);
        ArrayList<MediaItem> picked = new ArrayList<>();
        // Bucket 2 holds only the PNG and bucket 3 only the video, so the two get(0) calls pick
        // one image and one video. The video is listed only because include-video was switched on
        // above.
        picked.add((MediaItem) MediaLoader.loadMediaInFolder(2, resolver).get(0));
        picked.add((MediaItem) MediaLoader.loadMediaInFolder(3, resolver).get(0));
        Parcel parcel = Parcel.obtain();
        // Writing the Intent to a Parcel and reading it back through Intent.CREATOR runs the
        // items' own parcelling code, as an extra passed between activities would.
        new Intent().putParcelableArrayListExtra("medialist", picked).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        ArrayList<MediaItem> items = Intent.CREATOR.createFromParcel(parcel).getParcelableArrayListExtra("medialist");
        ImageItem image = (ImageItem) items.get(0);
        assertEquals("/sdcard/Pictures/Screens/s.png", image.getPath());
        assertEquals(90, image.getRotation());
        assertEquals(Uri.parse("content://media/external/images/media/13"), image.contentUri);
        // The video row reads back as type 1, the same type the last test expects for bucket 3.
        assertEquals(1, items.get(1).getType());
        assertEquals(14, items.get(1).getId());
    }

    @Test
    public void readsBucketsAndItemsSortedAndFilteredAsTheSettingsSay() {
        MediaSettings.INSTANCE.setIncludeVideo(context, true);
        assertEquals("Camera2 Movies1 Screens1", names(MediaLoader.loadFolders(resolver)));

        // With mode 3 the expected order is a then b, newest datetaken first. With mode 1 it is b
        // then a.
        MediaSettings.INSTANCE.setSortMode(context, 3);
        ArrayList camera = MediaLoader.loadMediaInFolder(1, resolver);
        assertEquals("a b", names(camera));
        assertEquals(Uri.parse("content://media/external/images/media/12"), ((MediaItem) camera.get(0)).contentUri);
        MediaSettings.INSTANCE.setSortMode(context, 1);
        assertEquals("b a", names(MediaLoader.loadMediaInFolder(1, resolver)));
        assertEquals(1, ((MediaItem) MediaLoader.loadMediaInFolder(3, resolver).get(0)).getType());

        MediaSettings.INSTANCE.setIncludeVideo(context, false);
        assertEquals("Camera2 Screens1", names(MediaLoader.loadFolders(resolver)));
        // With video off, the bucket 3 video is dropped both from the folder list and from its own
        // bucket, which comes back empty.
        assertEquals(0, MediaLoader.loadMediaInFolder(3, resolver).size());
    }
}
