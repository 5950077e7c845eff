/*
 * Keeps one cookie string in memory, loaded from the UtilService shared preferences under
 * cookie_str when constructed. setCookie changes only the in-memory copy; save or clear writes it
 * back.
 */
package com.cybozu.kunailite.base.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class CookieStore {
   private Context context;
   private String cookie;

   public CookieStore(Context context) {
      this.context = context;
      // With no stored value the cookie starts as an empty string.
      this.cookie = context.getSharedPreferences("UtilService", 0).getString("cookie_str", "");
   }

   /** Stores the cookie with an expiry one day from now. */
   public void setCookie(String value) {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(value);
      if(!value.endsWith(";")) {
         buffer.append(";");
      }

      // For example "sid=1" becomes "sid=1;expires=<GMT time 86400000 ms, or 24 hours, ahead>;".
      // The value must not be null, because endsWith is called on it.
      this.cookie = buffer.append("expires=").append(new Date(System.currentTimeMillis() + 86400000L).toGMTString()).append(";").toString();
   }

   public void save() {
      SharedPreferences.Editor editor;
      (editor = this.context.getSharedPreferences("UtilService", 0).edit()).putString("cookie_str", this.cookie);
      editor.commit();
   }

   public String getCookie() {
      return this.cookie;
   }

   public void clear() {
      this.cookie = "";
      this.save();
   }
}
