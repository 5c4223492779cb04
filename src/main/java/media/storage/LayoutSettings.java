/*
 * A single shared enum instance holding layout values. Nothing here sets them, so page size stays
 * 0 and enabled stays true.
 */
package media.storage;

public enum LayoutSettings {

    INSTANCE;

    private int pageSize = 0;
    private boolean enabled = true;
    private int mode = 0;
    private int offset = 0;

    private int flags = 0;

    public int getPageSize() {
        return pageSize;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMode() {
        return 0;
    }

}
