/*
 * Enumerates three list modes, each pairing a numeric code with a text label, and maps a label
 * back to its code.
 */
package com.cybozu.kunailite.base.model;

public enum ListMode {
   NORMAL(1, "normal"),
   SMALL(2, "small"),
   NOTIFY(3, "notifilter");

   private String label;
   private int code;

   private ListMode(int code, String label) {
      this.label = label;
      this.code = code;
   }

   /** Returns the code of the mode with the given label, or 0 if none matches. */
   public static int codeOf(String label) {
      ListMode mode;
      search: {
         if(!androidx.core.app.h.e(label)) {
            ListMode[] modes;
            int length = (modes = values()).length;

            for(int i = 0; i < length; ++i) {
               mode = modes[i];
               // Matching is case-sensitive: "notifilter" gives NOTIFY's code 3, but "Small"
               // matches nothing and yields 0. break search skips the null assignment, so mode
               // keeps the match.
               if(label.equals(mode.label)) {
                  break search;
               }
            }
         }

         mode = null;
      }

      if(mode != null) {
         return mode.code;
      }

      return 0;
   }

   public int getCode() {
      return this.code;
   }
}
