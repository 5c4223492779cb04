package settings;

import java.util.ArrayList;

/**
 * The gallery items of the folder open on the import screen: one list, refilled when a folder's
 * grid loads, that the grid's adapter reads.
 */
public class AppSettings {
    private static final AppSettings instance = new AppSettings();
    private final ArrayList displayOptions = new ArrayList();

    public static AppSettings getInstance() {
        return instance;
    }

    public ArrayList getDisplayOptions() {
        return displayOptions;
    }
}
