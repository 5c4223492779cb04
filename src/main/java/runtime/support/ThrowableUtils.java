package runtime.support;

public abstract class ThrowableUtils extends ThrowableBase {
   /**
    * Hands both arguments straight to ThrowableBase and adds no checks.
    */
   public static void addSuppressed(Throwable throwable, Throwable exception) {
      ThrowableBase.addSuppressed(throwable, exception);
   }
}
