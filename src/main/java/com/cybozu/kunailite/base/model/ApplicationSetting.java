package com.cybozu.kunailite.base.model;

/**
 * On/off setting of one module, a row of tab_cb_applications_setting. The status is stored as
 * col_on_off, where 1 means on.
 */
public class ApplicationSetting {
   private String moduleId;
   private int status;

   public String getModuleId() {
      return this.moduleId;
   }

   public void setModuleId(String moduleId) {
      this.moduleId = moduleId;
   }

   public int getOnOff() {
      return this.status;
   }

   public void setStatus(int status) {
      this.status = status;
   }
}
