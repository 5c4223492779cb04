/*
 * Stateless singleton whose private constructor leaves INSTANCE as its only instance.
 */
package runtime.support;

public final class Marker {
   public static final Marker INSTANCE = new Marker();

   private Marker() {
   }
}
