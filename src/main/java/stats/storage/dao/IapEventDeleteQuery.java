/*
 * Shared reusable statement that deletes every iapevent row whose order_id equals the single bound
 * value.
 */
package stats.storage.dao;

import androidx.room.SharedSQLiteStatement;

import com.pelririx.android.stats.storage.StatsDatabase;

public final class IapEventDeleteQuery extends SharedSQLiteStatement {
   public IapEventDeleteQuery(StatsDatabase database) {
      super(database);
   }

   @Override
   public final String createQuery() {
      return "DELETE FROM iapevent WHERE order_id = ?";
   }
}
