/*
 * Holds a link's url and title as plain mutable fields, both null until set.
 */
package com.cybozu.kunailite.base.model;

public class LinkInfo {
   private String url;
   private String title;

   public String getTitle() {
      return this.title;
   }

   public String getUrl() {
      return this.url;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setUrl(String url) {
      this.url = url;
   }
}
