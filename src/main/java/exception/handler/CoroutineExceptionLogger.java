/*
 * Coroutine exception handler that, on SDK levels 26 and 27 only, passes each failure to the
 * thread pre-handler returned by Thread.getUncaughtExceptionPreHandler. The getter is found by
 * reflection on first use and cached in _preHandler, so later calls skip the lookup. On other
 * levels handleException does nothing, and failures while forwarding are rethrown unwrapped.
 */
package exception.handler;

import android.os.Build;

import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

/**
 * Context element registered under CoroutineExceptionHandler.Key that passes coroutine failures to the
 * thread pre-handler on some platform levels.
 */
public final class CoroutineExceptionLogger extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
   // Holds this instance until the pre-handler lookup has run, then the found method or null.
   private volatile Object _preHandler;

   public CoroutineExceptionLogger() {
      super(CoroutineExceptionHandler.Key);
      // Using this as the not-yet-looked-up mark leaves null free to mean that the lookup found
      // nothing, so a failed lookup is not retried.
      this._preHandler = this;
   }

   private final Method findPreHandler() {
      Object preHandler = this._preHandler;
      if (preHandler != this) {
         return (Method)preHandler;
      } else {
         Method found;
         try {
            Method preHandlerGetter = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // The getter is kept only if it is public and static, because it is invoked with a
            // null receiver.
            found = Modifier.isPublic(preHandlerGetter.getModifiers()) && Modifier.isStatic(preHandlerGetter.getModifiers()) ? preHandlerGetter : null;
         } catch (Throwable e) {
            found = null;
         }

         this._preHandler = found;
         return found;
      }
   }

   @Override
   public void handleException(CoroutineContext context, Throwable exception) {
      try {
         // The range is 26 inclusive to 28 exclusive, so only levels 26 and 27 forward; level 28,
         // for example, skips all of this.
         if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            Method preHandler = this.findPreHandler();
            Object preHandlerInstance = preHandler != null ? preHandler.invoke((Object)null) : null;
            // A null or non-handler result means nothing is forwarded.
            Thread.UncaughtExceptionHandler handler = preHandlerInstance instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler)preHandlerInstance : null;
            if (handler != null) {
               handler.uncaughtException(Thread.currentThread(), exception);
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable, checked ones included, without wrapping it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
