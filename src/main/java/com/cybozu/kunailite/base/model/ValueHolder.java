/*
 * Holds a single mutable string, null until setValue is called.
 */
package com.cybozu.kunailite.base.model;

public class ValueHolder {
   private String value;

   public String getValue() {
      return this.value;
   }

   public void setValue(String value) {
      this.value = value;
   }
}
