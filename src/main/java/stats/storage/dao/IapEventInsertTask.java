/*
 * Inserts one IapEvent through the DAO's insert adapter inside a transaction and returns Unit.
 */
package stats.storage.dao;

import com.pelririx.android.stats.events.IapEvent;

import dao.IapEventDao;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class IapEventInsertTask implements Callable {
   public final IapEventDao database;
   public final IapEvent event;

   public IapEventInsertTask(IapEventDao dao, IapEvent event) {
      this.database = dao;
      this.event = event;
   }

   @Override
   public Object call() {
      database.database.beginTransaction();

      try {
         database.insertAdapter.insert(event);
         // This line is reached only if insert returned; if insert throws, endTransaction runs
         // without it and rolls the insert back.
         database.database.setTransactionSuccessful();
         return Unit.INSTANCE;
      } finally {
         database.database.endTransaction();
      }
   }
}
