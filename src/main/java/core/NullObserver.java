package core;

/**
 * An observer that is told of nothing; the import folder list keeps one.
 */
public abstract class NullObserver {
}
