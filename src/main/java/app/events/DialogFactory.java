/*
 * Creates, for an AlbumFragment and two strings, a listener that receives progress counts and a
 * completion call.
 */
package app.events;

public interface DialogFactory {
   Listener create(AlbumFragment fragment, String name, String value);

   public interface Listener {
      void onProgress(int current, long total);

      void onComplete();
   }
}
