package media;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a hidden vault image back as its original bytes. On hiding, the first two bytes of an
 * image are swapped with the two bytes at offset 10 (VaultFileUtil.headerLength and swapOffset);
 * this stream swaps them back while the first twelve bytes are read. Videos are not swapped and
 * are read with a plain FileInputStream.
 */
public class MediaInputStream extends FilterInputStream {
    private static final int HEADER_LENGTH = 2;
    private static final int SWAP_OFFSET = 10;

    private final byte[] head = new byte[SWAP_OFFSET + HEADER_LENGTH];
    // -1 until the head has been read; a file shorter than the head is passed on unchanged.
    private int headLength = -1;
    private int headPos;

    public MediaInputStream(String path) throws FileNotFoundException {
        super(new FileInputStream(path));
    }

    /** The swap is its own inverse: over an original image this stream gives the hidden form. */
    public MediaInputStream(InputStream in) {
        super(in);
    }

    private boolean inHead() throws IOException {
        if (headLength < 0) {
            headLength = 0;
            int n;
            while (headLength < head.length && (n = in.read(head, headLength, head.length - headLength)) > 0) {
                headLength += n;
            }
            if (headLength == head.length) {
                for (int i = 0; i < HEADER_LENGTH; i++) {
                    byte b = head[i];
                    head[i] = head[SWAP_OFFSET + i];
                    head[SWAP_OFFSET + i] = b;
                }
            }
        }
        return headPos < headLength;
    }

    @Override
    public int read() throws IOException {
        return inHead() ? head[headPos++] & 0xff : in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!inHead()) {
            return in.read(b, off, len);
        }
        int n = Math.min(len, headLength - headPos);
        System.arraycopy(head, headPos, b, off, n);
        headPos += n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        if (n <= 0 || !inHead()) {
            return n <= 0 ? 0 : in.skip(n);
        }
        int k = (int) Math.min(n, headLength - headPos);
        headPos += k;
        return k;
    }

    @Override
    public int available() throws IOException {
        return headLength < 0 ? in.available() : in.available() + headLength - headPos;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
