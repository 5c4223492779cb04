package runtime.support;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;

public abstract class LazyInit {
   /**
    * Both factories delegate to kotlin.LazyKt and pass their arguments unchanged.
    */
   public static Lazy lazyWithMode(LazyThreadSafetyMode mode, Function0 initializer) {
      return LazyKt.lazy(mode, initializer);
   }

   public static Lazy lazyOf(Function0 initializer) {
      return LazyKt.lazy(initializer);
   }
}
