/*
 * Checks that MediaInputStream undoes the vault's byte swap. hide writes a generated JPEG with
 * bytes 0-1 swapped with bytes 10-11, and the test decodes the file through MediaInputStream with
 * BitmapFactory, expecting the original size and colours back. jpeg, hide and assertNear are
 * public static so the thumbnail tests can build the same hidden file and check pixels the same
 * way.
 */
package media;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MediaInputStreamTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes bytes as the vault stores an image: bytes 0-1 swapped with bytes 10-11. */
    public static File hide(File file, byte[] original) throws IOException {
        // Swaps in a copy, so the caller's array is left as it was; the input must be at least 12
        // bytes long or the swap throws.
        byte[] bytes = original.clone();
        for (int i = 0; i < 2; i++) {
            byte b = bytes[i];
            bytes[i] = bytes[10 + i];
            bytes[10 + i] = b;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A 40x30 JPEG, blue on the left half and red on the right. */
    public static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 30; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** JPEG keeps colours to within a few steps per channel. */
    public static void assertNear(int expected, int actual) {
        // Compares the four 8-bit channels of the packed colour one by one (blue, green, red,
        // alpha from the low byte up) through the double overload of assertEquals, allowing a
        // difference of 8 in each; for example, 0xFF0000FF against 0xFF0305F8 passes, with
        // differences of 7, 5, 3 and 0.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >>> shift & 0xff, actual >>> shift & 0xff, 8);
        }
    }

    @Test
    public void hiddenJpegDecodesBackToThePicture() throws Exception {
        File hidden = hide(tmp.newFile("photo.jpg"), jpeg());

        MediaInputStream in = new MediaInputStream(hidden.getPath());
        Bitmap picture = BitmapFactory.decodeStream(in);
        in.close();

        assertEquals(40, picture.getWidth());
        assertEquals(30, picture.getHeight());
        // Samples well inside each half, away from the colour edge at x=20, where JPEG compression
        // mixes the two colours.
        assertNear(Color.BLUE, picture.getPixel(5, 15));
        assertNear(Color.RED, picture.getPixel(35, 15));
    }
}
