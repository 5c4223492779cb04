/*
 * Unchecked exception that carries only the given message and no cause.
 */
package runtime.support;

public final class StubException extends RuntimeException {
   public StubException(String message) {
      super(message);
   }
}
