package runtime.support;

import kotlin.KotlinVersion;

final class VersionHolder {
   public static final VersionHolder INSTANCE = new VersionHolder();

   private VersionHolder() {
   }

   public static final KotlinVersion getVersion() {
      // Builds a new KotlinVersion on every call, so callers never share one.
      return new KotlinVersion(2, 1, 0);
   }
}
