/*
 * NullPointerException subtype that adds no fields, constructors or behaviour.
 */
package runtime.support;

public class NullCheckException extends NullPointerException {
}
