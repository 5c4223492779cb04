package storage;

/**
 * The outcome of hiding or unhiding one file: whether it worked, the new path, and whether the
 * storage ran out of space, which stops the whole batch.
 */
public class MediaOperationResult {
    private boolean success;
    private String path;
    private boolean outOfSpace;

    public MediaOperationResult(boolean success, String path, boolean outOfSpace) {
        this.success = success;
        this.path = path;
        this.outOfSpace = outOfSpace;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setOutOfSpace(boolean outOfSpace) {
        this.outOfSpace = outOfSpace;
    }

    public boolean isFatal() {
        return outOfSpace;
    }
}
