package records;

import android.net.Uri;

/**
 * An original file offered to the system delete prompt, with the media URI it was offered under.
 */
public class DeletedFileRecord {
    private final String path;
    private final Uri uri;

    public DeletedFileRecord(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }
}
