/*
 * Shared reusable update: the first placeholder is the new renew_count, and the second is the
 * order_id that rows must match.
 */
package stats.storage.dao;

import androidx.room.SharedSQLiteStatement;

import com.pelririx.android.stats.storage.StatsDatabase;

public final class SubEventRenewUpdate extends SharedSQLiteStatement {
   public SubEventRenewUpdate(StatsDatabase database) {
      super(database);
   }

   @Override
   public final String createQuery() {
      return "UPDATE subevent SET renew_count = ? WHERE order_id = ?";
   }
}
