/*
 * Runs a prepared query once and reads column 0 of its first row as a Boolean: nonzero is true and
 * zero is false, so 1 gives true.
 */
package stats.storage.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import dao.SubEventDao;

import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class SubEventExistsQuery implements Callable {
   public final SubEventDao database;
   public final RoomSQLiteQuery query;

   public SubEventExistsQuery(SubEventDao dao, RoomSQLiteQuery query) {
      this.database = dao;
      this.query = query;
   }

   @Override
   public Object call() {
      Cursor _cursor = DBUtil.query(this.database.database, this.query, false, null);

      // Stays null when there is no row or the value is NULL.
      Boolean result = null;
      try {
         if (_cursor.moveToFirst()) {
            Integer value;
            if (_cursor.isNull(0)) {
               value = null;
            } else {
               value = _cursor.getInt(0);
            }

            if (value != null) {
               result = value.intValue() != 0;
            }
         }
      } finally {
         // Closing the cursor and releasing the query happen on success or error. Release hands
         // the query back to Room's pool, so each instance should run call only once.
         _cursor.close();
         this.query.release();
      }

      return result;
   }
}
