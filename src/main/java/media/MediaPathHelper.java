package media;

/**
 * Names that shared storage refuses from Android 11: those with a character that a FAT file
 * system doesn't allow. '/' separates folders and is never counted.
 */
public class MediaPathHelper {

    private static final String NOT_ALLOWED = "\"*:<>?\\|";

    private static boolean isAllowed(char c) {
        return c >= 0x20 && c != 0x7F && NOT_ALLOWED.indexOf(c) < 0;
    }

    /** strict also refuses a name that ends in a dot or a space. */
    public static boolean needsRename(String name, boolean strict) {
        for (int i = 0; i < name.length(); i++) {
            if (!isAllowed(name.charAt(i))) {
                return true;
            }
        }
        return strict && (name.endsWith(".") || name.endsWith(" "));
    }

    /** The name with each character that isn't allowed replaced by '_'. */
    public static String cleanName(String name) {
        StringBuilder clean = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            clean.append(isAllowed(c) ? c : '_');
        }
        return clean.toString();
    }
}
