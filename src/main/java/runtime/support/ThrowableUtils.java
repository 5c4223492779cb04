package runtime.support;

public abstract class ThrowableUtils {
   /**
    * Hands both arguments straight to kotlin.ExceptionsKt and adds no checks.
    */
   public static void addSuppressed(Throwable throwable, Throwable exception) {
      kotlin.ExceptionsKt.addSuppressed(throwable, exception);
   }
}
