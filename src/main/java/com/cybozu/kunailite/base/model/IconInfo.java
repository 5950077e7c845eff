package com.cybozu.kunailite.base.model;

/**
 * Icon of an application, one row of tab_cb_applications_icon_info. The type is a ListMode code.
 * The path holds the icon url as the server sends it, and the local cache file once the icon has
 * been downloaded; the other readers of the path (url, id, title) return the same value.
 */
public class IconInfo {
   private String moduleId;
   private String iconPath;
   private int iconType;

   public String getModuleId() {
      return this.moduleId;
   }

   public void setModuleId(String moduleId) {
      this.moduleId = moduleId;
   }

   public String getIconPath() {
      return this.iconPath;
   }

   public void setIconPath(String iconPath) {
      this.iconPath = iconPath;
   }

   public int getIconType() {
      return this.iconType;
   }

   public void setIconType(int iconType) {
      this.iconType = iconType;
   }

   public String getPath() {
      return this.iconPath;
   }

   public void setPath(String path) {
      this.iconPath = path;
   }

   /** The icon url to download, before setContent replaces it with the cache file. */
   public String getUrl() {
      return this.iconPath;
   }

   /** The local file that caches the icon; it becomes the stored path. */
   public void setContent(String contentPath) {
      this.iconPath = contentPath;
   }

   /** The list mode of the icon, compared with ListMode codes. */
   public int getMode() {
      return this.iconType;
   }

   public String getId() {
      return this.iconPath;
   }

   public String getTitle() {
      return this.iconPath;
   }
}
