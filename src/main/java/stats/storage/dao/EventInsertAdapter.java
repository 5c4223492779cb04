/*
 * Writes Event entities with a six-placeholder insert. createQuery supplies the statement, and
 * bind fills it from one entity in the column order id, event_name, event_id, time, cgid,
 * optional_params. The name enum is stored as its constant's text, and null strings are bound as
 * SQL NULL.
 */
package stats.storage.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelririx.android.stats.events.Event;
import com.pelririx.android.stats.events.InternalEventKey;
import com.pelririx.android.stats.storage.StatsDatabase;

import dao.EventDao;

public final class EventInsertAdapter extends EntityInsertionAdapter {
   public final EventDao converter;

   public EventInsertAdapter(EventDao dao, StatsDatabase database) {
      super(database);
      this.converter = dao;
   }

   @Override
   public final String createQuery() {
      // nullif(?, 0) stores NULL when the bound id is 0 and stores any other id as given. OR ABORT
      // makes a constraint failure, such as a repeated unique key, abort the statement with an
      // error.
      return "INSERT OR ABORT INTO `Event` (`id`,`event_name`,`event_id`,`time`,`cgid`,`optional_params`) VALUES (nullif(?, 0),?,?,?,?,?)";
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object o) {
      // The argument must be an Event; anything else fails the cast with ClassCastException.
      Event entity = (Event) o;
      statement.bindLong(1, entity.getId());
      InternalEventKey name = entity.getName();
      String nameValue;
      // Each listed constant maps to its exact name, for example DAU to "DAU". A constant missing
      // from this list reaches default and throws IllegalArgumentException, and a null name throws
      // NullPointerException at the switch.
      switch (name) {
         case AD_VIEWED:
            nameValue = "AD_VIEWED";
            break;
         case PURCHASE_UPDATE:
            nameValue = "PURCHASE_UPDATE";
            break;
         case PURCHASE_CURRENT:
            nameValue = "PURCHASE_CURRENT";
            break;
         case PURCHASE_HISTORY:
            nameValue = "PURCHASE_HISTORY";
            break;
         case PRODUCTS:
            nameValue = "PRODUCTS";
            break;
         case CUSTOM_REVENUE:
            nameValue = "CUSTOM_REVENUE";
            break;
         case DAU:
            nameValue = "DAU";
            break;
         case AD_CLICKED:
            nameValue = "AD_CLICKED";
            break;
         case AD_IMPRESSION:
            nameValue = "AD_IMPRESSION";
            break;
         case AD_IMPRESSION_ERROR:
            nameValue = "AD_IMPRESSION_ERROR";
            break;
         case AD_PURCHASE:
            nameValue = "AD_PURCHASE";
            break;
         case AD_PURCHASE_ERROR:
            nameValue = "AD_PURCHASE_ERROR";
            break;
         case AD_SUBSCRIPTION:
            nameValue = "AD_SUBSCRIPTION";
            break;
         case AD_SUBSCRIPTION_ERROR:
            nameValue = "AD_SUBSCRIPTION_ERROR";
            break;
         default:
            throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + name);
      }

      statement.bindString(2, nameValue);
      // event_id, cgid and optional_params are nullable; each null is bound with bindNull rather
      // than passed to bindString.
      if (entity.getEventId() == null) {
         statement.bindNull(3);
      } else {
         statement.bindString(3, entity.getEventId());
      }

      statement.bindLong(4, entity.getTime());
      if (entity.getCgid() == null) {
         statement.bindNull(5);
      } else {
         statement.bindString(5, entity.getCgid());
      }

      if (entity.getOptionalParams() == null) {
         statement.bindNull(6);
      } else {
         statement.bindString(6, entity.getOptionalParams());
      }

   }
}
