/*
 * Unchecked exception with only the default constructor, so it has no message or cause.
 */
package runtime.support;

public class UninitializedException extends RuntimeException {
}
