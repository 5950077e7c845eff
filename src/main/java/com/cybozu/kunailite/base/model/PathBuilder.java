/*
 * Joins a directory and a name with "/", for example "cache" and "a.png" give "cache/a.png".
 */
package com.cybozu.kunailite.base.model;

public final class PathBuilder {
   private String name;
   private String directory;

   public PathBuilder(String directory) {
      this.directory = directory;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getPath() {
      return this.directory + "/" + this.name;
   }
}
