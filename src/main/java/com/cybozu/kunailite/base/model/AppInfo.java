/*
 * Holds one app entry's title, url, description, package name, version code, item and tag lists
 * and position as mutable fields filled through setters.
 */
package com.cybozu.kunailite.base.model;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppInfo {
   private String title;
   private String url;
   private String description;
   private String packageName;
   private int versionCode;
   private List items;
   private List tags;
   private int position;

   public void setVersionCode(int versionCode) {
      this.versionCode = versionCode;
   }

   public void setPosition(int position) {
      this.position = position;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public List getItems() {
      // When KunaiCommonUtil.isCollectionEmpty reports the list empty, a new ArrayList replaces it
      // and is kept. Later calls then return that same list, and anything added to it stays. A
      // list that was empty when passed to setItems is dropped here and is not returned.
      if(KunaiCommonUtil.isCollectionEmpty(this.items)) {
         this.items = new ArrayList();
      }

      return this.items;
   }

   public String getTitle() {
      return this.title;
   }

   public String getUrl() {
      return this.url;
   }

   public int getPosition() {
      return this.position;
   }

   public String getPackageName() {
      return this.packageName;
   }

   public boolean hasKunaiTag() {
      if(!KunaiCommonUtil.isCollectionEmpty(this.tags)) {
         Iterator iterator = this.tags.iterator();

         while(iterator.hasNext()) {
            String tag = (String)iterator.next();
            // Matching ignores case, so a tag of "Kunai" or "KUNAI" returns true. Every element
            // must be a String or the cast throws ClassCastException.
            if("kunai".equalsIgnoreCase(tag)) {
               return true;
            }
         }
      }

      return false;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public void setItems(List items) {
      this.items = items;
   }

   public int getVersionCode() {
      return this.versionCode;
   }

   public List getTags() {
      // Same replacement as in getItems: a tags list reported empty is swapped for a new ArrayList
      // that is kept.
      if(KunaiCommonUtil.isCollectionEmpty(this.tags)) {
         this.tags = new ArrayList();
      }

      return this.tags;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getDescription() {
      return this.description;
   }

   public void setPackageName(String packageName) {
      this.packageName = packageName;
   }

   public void setTags(List tags) {
      this.tags = tags;
   }
}
