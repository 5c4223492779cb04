package runtime.support;

/**
 * Reordering these constants changes their ordinal() and compareTo results.
 */
public enum LazyMode {
   SYNCHRONIZED,
   PUBLICATION,
   NONE;
}
