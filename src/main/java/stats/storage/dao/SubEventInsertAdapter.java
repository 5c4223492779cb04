/*
 * Inserts SubEvent entities: bind fills the id, the order id (NULL when absent) and the renew
 * count, in that placeholder order.
 */
package stats.storage.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelririx.android.stats.events.SubEvent;
import com.pelririx.android.stats.storage.StatsDatabase;

public final class SubEventInsertAdapter extends EntityInsertionAdapter {
   public SubEventInsertAdapter(StatsDatabase database) {
      super(database);
   }

   @Override
   public final String createQuery() {
      // nullif(?, 0) stores NULL for an id of 0, and OR ABORT turns a constraint failure into an
      // error.
      return "INSERT OR ABORT INTO `SubEvent` (`id`,`order_id`,`renew_count`) VALUES (nullif(?, 0),?,?)";
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object o) {
      // A non-SubEvent argument fails the cast with ClassCastException.
      SubEvent entity = (SubEvent) o;
      statement.bindLong(1, entity.getId());
      if (entity.getOrderId() == null) {
         statement.bindNull(2);
      } else {
         statement.bindString(2, entity.getOrderId());
      }

      statement.bindLong(3, entity.getRenewCount());
   }
}
