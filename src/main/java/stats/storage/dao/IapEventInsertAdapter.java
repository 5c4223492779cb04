/*
 * Inserts IapEvent entities: bind puts the id in the first placeholder and the order id, or NULL
 * when absent, in the second.
 */
package stats.storage.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelririx.android.stats.events.IapEvent;
import com.pelririx.android.stats.storage.StatsDatabase;

public final class IapEventInsertAdapter extends EntityInsertionAdapter {
   public IapEventInsertAdapter(StatsDatabase database) {
      super(database);
   }

   @Override
   public final String createQuery() {
      // nullif(?, 0) stores NULL for an id of 0, and OR ABORT turns a constraint failure into an
      // error.
      return "INSERT OR ABORT INTO `IapEvent` (`id`,`order_id`) VALUES (nullif(?, 0),?)";
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object o) {
      IapEvent entity = (IapEvent) o;
      statement.bindLong(1, entity.getId());
      if (entity.getOrderId() == null) {
         statement.bindNull(2);
      } else {
         statement.bindString(2, entity.getOrderId());
      }

   }
}
