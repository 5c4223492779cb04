/*
 * Deletes all subevent rows for one order id inside a transaction, using the DAO's shared delete
 * statement, and returns Unit.
 */
package stats.storage.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import dao.SubEventDao;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class SubEventDeleteTask implements Callable {
   public final SubEventDao database;
   public final String orderId;

   public SubEventDeleteTask(SubEventDao dao, String orderId) {
      this.database = dao;
      this.orderId = orderId;
   }

   @Override
   public Object call() {
      SupportSQLiteStatement _stmt = database.deleteQuery.acquire();
      String orderIdArg = orderId;
      // A null order id is bound as NULL, and order_id = NULL never matches, so nothing is
      // deleted.
      if (orderIdArg == null) {
         _stmt.bindNull(1);
      } else {
         _stmt.bindString(1, orderIdArg);
      }

      try {
         database.database.beginTransaction();
         Unit result = Unit.INSTANCE;

         try {
            _stmt.executeUpdateDelete();
            // The transaction is marked successful only after the delete runs; if the delete
            // throws, endTransaction rolls it back.
            database.database.setTransactionSuccessful();
         } finally {
            database.database.endTransaction();
         }

         return result;
      } finally {
         // The statement is released in the outer finally, so it goes back even when the delete or
         // the transaction fails.
         database.deleteQuery.release(_stmt);
      }
   }
}
