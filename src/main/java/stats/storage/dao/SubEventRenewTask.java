/*
 * Sets renew_count for every subevent row with the given order id, inside a transaction and
 * through the DAO's shared update statement, and returns Unit.
 */
package stats.storage.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import dao.SubEventDao;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class SubEventRenewTask implements Callable {
   public final SubEventDao database;
   public final int renewCount;
   public final String orderId;

   public SubEventRenewTask(SubEventDao dao, int renewCount, String orderId) {
      this.database = dao;
      this.renewCount = renewCount;
      this.orderId = orderId;
   }

   @Override
   public Object call() {
      SupportSQLiteStatement _stmt = database.renewUpdate.acquire();
      // Slot 1 takes the new count and slot 2 the order id, matching the placeholder order of the
      // UPDATE. For example, binding 3 and order id X sets those rows to 3.
      _stmt.bindLong(1, renewCount);
      String orderIdArg = orderId;
      // A null order id binds NULL, which no row matches, so nothing changes.
      if (orderIdArg == null) {
         _stmt.bindNull(2);
      } else {
         _stmt.bindString(2, orderIdArg);
      }

      try {
         database.database.beginTransaction();
         Unit result = Unit.INSTANCE;

         try {
            _stmt.executeUpdateDelete();
            database.database.setTransactionSuccessful();
         } finally {
            database.database.endTransaction();
         }

         return result;
      } finally {
         // The statement is released in the outer finally, even if the update or the transaction
         // fails.
         database.renewUpdate.release(_stmt);
      }
   }
}
