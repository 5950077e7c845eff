/*
 * Saves message profile settings as action name and value rows and reports whether the confirm
 * action is set to automatic.
 */
package com.cybozu.kunailite.message.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.MessageProfile;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.type.TriggerType;

public class MessageProfileDao extends BaseDao
{
  public MessageProfileDao(SQLiteDatabase database)
  {
    super(database);
    this.tableName = "tab_cb_message_profiles";
  }

  @Override
  public long insert(Object object)
  {
    MessageProfile profile = (MessageProfile)object;
    ContentValues values = new ContentValues();
    // The profile's key becomes the action name that isAutoConfirm later looks up, for example
    // 'confirm_action'.
    values.put("col_action_name", profile.getKey());
    values.put("col_action_value", profile.getValue());
    return this.database.insertOrThrow(this.tableName, null, values);
  }

  public boolean isAutoConfirm() {
    Cursor c = null;
    try {
      String sql = "select col_action_value from tab_cb_message_profiles where col_action_name='confirm_action'";
      // If several rows share the name, only the row the cursor is on is read.
      c = this.database.rawQuery(sql, null);
      if (!KunaiCommonUtil.isCursorEmpty(c)) {
        String actionValue = androidx.core.app.h.b((Object) c.getString(0));
        // The comparison ignores case, so a stored "auto" matches the AUTO constant's name.
        return actionValue.equalsIgnoreCase(TriggerType.AUTO.name()); }
      return false;

    }
    finally {
      // The cursor is closed on every path, including the early return and any exception.
      KunaiCommonUtil.closeCursor(c);
    }
  }
}
