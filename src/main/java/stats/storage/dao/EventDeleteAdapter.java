/*
 * Deletes one Event row per entity by id: the query has a single placeholder, which bind fills
 * with the entity's id.
 */
package stats.storage.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelririx.android.stats.events.Event;
import com.pelririx.android.stats.storage.StatsDatabase;

public final class EventDeleteAdapter extends EntityDeletionOrUpdateAdapter {
   public EventDeleteAdapter(StatsDatabase database) {
      super(database);
   }

   @Override
   public final String createQuery() {
      return "DELETE FROM `Event` WHERE `id` = ?";
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object o) {
      // A non-Event argument fails the cast with ClassCastException.
      statement.bindLong(1, ((Event) o).getId());
   }
}
