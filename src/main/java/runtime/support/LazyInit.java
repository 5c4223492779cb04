package runtime.support;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

public abstract class LazyInit extends LazyBase {
   /**
    * Both factories delegate to KeyEntryStep and pass their arguments unchanged.
    */
   public static Lazy lazyWithMode(LazyMode mode, Function0 initializer) {
      return KeyEntryStep.lazyWithMode(mode, initializer);
   }

   public static Lazy lazyOf(Function0 initializer) {
      return KeyEntryStep.lazyOf(initializer);
   }
}
