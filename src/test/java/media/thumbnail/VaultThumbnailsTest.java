/*
 * Tests the thumbnail path for a hidden vault image. setUp writes MediaInputStreamTest's
 * two-colour JPEG in hidden form into the Pics folder, takes its MediaItem from MediaLoader and
 * empties the shared ThumbnailCache so no earlier test's bitmap counts. One test expects the
 * loader's bitmap to be the object kept in the cache. The other expects a ThumbnailWorker to wait
 * without caching while WorkerRegistry is paused, then fill the cache once resumed. GraphicsMode
 * NATIVE gives Robolectric real pixel data, which the colour checks need.
 */
package media.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.media.LoadFuture;
import app.media.WorkerRegistry;
import cache.ThumbnailCache;
import media.MediaInputStreamTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaultThumbnailsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MediaItem item;

    @Before
    public void setUp() throws Exception {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setDefaultStorageLocationNew(tmp.getRoot().getPath());
        File folder = new File(tmp.getRoot(), ".FotoX/Pics");
        folder.mkdirs();
        MediaInputStreamTest.hide(new File(folder, "photo.jpg"), MediaInputStreamTest.jpeg());
        item = (MediaItem) MediaLoader.getMediaItems("Pics").get(0);
        ThumbnailCache.getInstance().clear();
    }

    /** The thumbnail keeps the picture: blue on its left, red on its right. */
    private static void assertPicture(Bitmap thumbnail) {
        // Samples the middle row at a fifth and four fifths of the width, so the check holds for
        // any thumbnail size that keeps the left-right split; a 40-wide thumbnail is read at x=8
        // and x=32.
        int y = thumbnail.getHeight() / 2;
        MediaInputStreamTest.assertNear(Color.BLUE, thumbnail.getPixel(thumbnail.getWidth() / 5, y));
        MediaInputStreamTest.assertNear(Color.RED, thumbnail.getPixel(thumbnail.getWidth() * 4 / 5, y));
    }

    @Test
    public void vaultImageThumbnailIsDecodedThroughThePoolAndCached() {
        LoadFuture future = VaultApp.getInstance().getThumbnailLoader().submit(new ThumbnailRequest(0, item), null);
        Bitmap thumbnail = (Bitmap) future.get();

        assertPicture(thumbnail);
        assertSame(thumbnail, ThumbnailCache.getInstance().get(item.getId()));
    }

    @Test
    public void preCacheWorkerWaitsWhileItsRegistryIsPaused() throws Exception {
        ThumbnailWorker worker = new ThumbnailWorker(null, null, MediaLoader.getMediaFolders());
        WorkerRegistry.INSTANCE.register(worker);
        WorkerRegistry.INSTANCE.pauseAll();
        worker.start();
        // Polls up to 500 times with 10 ms sleeps, about five seconds, for the thread to park; the
        // assertion below fails if it never did.
        for (int i = 0; i < 500 && worker.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(10);
        }
        assertEquals(Thread.State.WAITING, worker.getState());
        assertNull(ThumbnailCache.getInstance().get(item.getId()));

        WorkerRegistry.INSTANCE.resumeAll();
        // Waits at most ten seconds for the worker to end before the cache is read.
        worker.join(10000);
        WorkerRegistry.INSTANCE.unregister(worker);
        assertPicture(ThumbnailCache.getInstance().get(item.getId()));
    }
}
