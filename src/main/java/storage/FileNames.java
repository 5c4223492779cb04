package storage;

/**
 * Names the vault does not take for a file or folder.
 */
public class FileNames {
    private static final String FORBIDDEN = "/\\:*?\"<>|";

    /**
     * Empty, "." and "..", a name holding a path separator or a character that FAT storage
     * refuses, and, for a folder, a hidden name (starting with a dot) are reserved.
     */
    public static boolean isReservedName(String name, boolean folder) {
        if (name.isEmpty() || name.equals(".") || name.equals("..") || (folder && name.startsWith("."))) {
            return true;
        }
        for (int i = 0; i < name.length(); i++) {
            if (FORBIDDEN.indexOf(name.charAt(i)) >= 0 || name.charAt(i) < ' ') {
                return true;
            }
        }
        return false;
    }
}
