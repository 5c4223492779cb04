package runtime.support;

final class VersionHolder {
   public static final VersionHolder INSTANCE = new VersionHolder();

   private VersionHolder() {
   }

   public static final Version getVersion() {
      // Builds a new Version on every call, so callers never share one.
      return new Version(2, 1, 0);
   }
}
