/*
 * Inserts one SubEvent through the DAO's insert adapter inside a transaction and returns Unit.
 */
package stats.storage.dao;

import com.pelririx.android.stats.events.SubEvent;

import dao.SubEventDao;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class SubEventInsertTask implements Callable {
   public final SubEventDao database;
   public final SubEvent event;

   public SubEventInsertTask(SubEventDao dao, SubEvent event) {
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
