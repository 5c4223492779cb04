/*
 * Runs a prepared query once and maps only its first row to a SubEvent. With no rows it returns
 * null, and any further rows are ignored.
 */
package stats.storage.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import com.pelririx.android.stats.events.SubEvent;

import dao.SubEventDao;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public final class SubEventByOrderQuery implements Callable {
   public final SubEventDao database;
   public final RoomSQLiteQuery query;

   public SubEventByOrderQuery(SubEventDao dao, RoomSQLiteQuery query) {
      this.database = dao;
      this.query = query;
   }

   @Override
   public Object call() {
      Cursor _cursor = DBUtil.query(database.database, query, false, null);

      SubEvent result = null;
      try {
         // All three columns are resolved by name first, so a result missing id, order_id or
         // renew_count throws even when it has no rows.
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
         int _cursorIndexOfRenewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "renew_count");
         if (_cursor.moveToFirst()) {
            int _tmpId = _cursor.getInt(_cursorIndexOfId);
            String _tmpOrderId = null;
            // A NULL order_id leaves the field null.
            if (!_cursor.isNull(_cursorIndexOfOrderId)) {
               _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }

            int _tmpRenewCount = _cursor.getInt(_cursorIndexOfRenewCount);
            result = new SubEvent(_tmpId, _tmpOrderId, _tmpRenewCount);
         }
      } finally {
         // The cursor is closed and the query released to Room's pool on success or error.
         _cursor.close();
         query.release();
      }

      return result;
   }
}
