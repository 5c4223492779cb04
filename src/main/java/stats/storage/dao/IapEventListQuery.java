/*
 * Runs a prepared query once and maps every result row to an IapEvent, returning them in cursor
 * order as an ArrayList.
 */
package stats.storage.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import com.pelririx.android.stats.events.IapEvent;

import dao.IapEventDao;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class IapEventListQuery implements Callable {
   public final IapEventDao database;
   public final RoomSQLiteQuery query;

   public IapEventListQuery(IapEventDao dao, RoomSQLiteQuery query) {
      this.database = dao;
      this.query = query;
   }

   @Override
   public Object call() {
      Cursor _cursor = DBUtil.query(database.database, query, false, null);

      ArrayList _result;
      try {
         // Indexes are found by column name before any row is read, so a result lacking id or
         // order_id throws even when it has no rows.
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
         // The list is sized from the row count; no rows give an empty list, not null.
         _result = new ArrayList(_cursor.getCount());

         while (_cursor.moveToNext()) {
            int _tmpId = _cursor.getInt(_cursorIndexOfId);
            String _tmpOrderId;
            // A NULL order_id stays null in the entity.
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
               _tmpOrderId = null;
            } else {
               _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }

            _result.add(new IapEvent(_tmpId, _tmpOrderId));
         }
      } finally {
         // Runs on success or error; release returns the query to Room's pool.
         _cursor.close();
         query.release();
      }

      return _result;
   }
}
