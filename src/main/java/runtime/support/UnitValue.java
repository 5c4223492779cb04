package runtime.support;

public final class UnitValue {
   public static final UnitValue INSTANCE = new UnitValue();

   @Override
   public String toString() {
      // Same text that Kotlin prints for Unit, so logs read alike.
      return "kotlin.Unit";
   }

   private UnitValue() {
   }
}
