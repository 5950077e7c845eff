/*
 * Holds a fixed registry of modules split into three numbered groups, each entry carrying a key,
 * title, link, icons, an optional activity class and a visibility flag. A static initializer
 * builds one LinkedHashMap of template entries per group and stores it in a SparseArray under the
 * group number. The static getters hand out freshly cloned entries, so callers can change them
 * without touching the templates. Each entry resolves its title and icons against a Context,
 * preferring an explicit title or file path over a resource id. It can also report a badge count
 * taken from the notification counter or from the synced-record store.
 */
package com.cybozu.kunailite.base.model;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.AddressSettingActivity;
import com.cybozu.kunailite.base.MailSettingActivity;
import com.cybozu.kunailite.base.MessageSettingActivity;
import com.cybozu.kunailite.base.ScheduleSettingActivity;
import com.cybozu.kunailite.base.WorkflowSettingActivity;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.notify.NotificationCounter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ModuleInfo implements Cloneable, Serializable {
   /**
    * Assigned as activityClass to the group 1 entries other than notification; group 0 and group 2
    * entries keep a null activityClass.
    */
   public static final Class scheduleActivity = ScheduleSettingActivity.class;
   public static final Class messageActivity = MessageSettingActivity.class;
   public static final Class workflowActivity = WorkflowSettingActivity.class;
   public static final Class mailActivity = MailSettingActivity.class;
   public static final Class addressActivity = AddressSettingActivity.class;
   /**
    * Maps group number 0, 1 or 2 to a LinkedHashMap from module key to template ModuleInfo. Only
    * the static initializer fills it, and callers reach its entries only through the copies made
    * by modulesOfGroup.
    */
   private static final SparseArray modulesByGroup = new SparseArray();
   private String key;
   private String title;
   private String url;
   /**
    * When set and loadable, this path and menuIconPath take precedence over iconRes and
    * menuIconRes.
    */
   private String iconPath;
   private String menuIconPath;
   private Class activityClass;
   private int iconRes;
   private int menuIconRes;
   /**
    * A value of -1 means no title resource; see getTitle.
    */
   private int titleRes;
   /**
    * Read by isVisible and by getBadgeCount, where a hidden module other than notification reports
    * 0.
    */
   private boolean visible;
   /**
    * Set to 0, 1 or 2 in the static initializer; getBadgeCount treats group 0 as having no badge.
    */
   private int group;

   public ModuleInfo() {
      // Every new entry starts visible, with no title resource and the generic app icon, so a
      // module built without setIconRes still has an icon.
      this.visible = true;
      this.titleRes = -1;
      this.iconRes = R.drawable.defaultapp;
   }

   /** Loads the drawable from the file path, falling back to the resource when it cannot be loaded. */
   private Drawable loadDrawable(Context context, String path, int resId) {
      Drawable drawable = null;
      if(!androidx.core.app.h.e(path)) {
         // createFromPath yields null when the file cannot be decoded, which leads to the resource
         // fallback below.
         drawable = BitmapDrawable.createFromPath(path);
      }

      // A resId of -1 disables the fallback. For example, mobilemode has menuIconRes -1 and no
      // menuIconPath, so its getMenuIcon returns null.
      if(drawable == null && resId != -1) {
         drawable = context.getResources().getDrawable(resId);
      }

      return drawable;
   }

   /** Returns copies of the modules registered for the given group. */
   private static LinkedHashMap modulesOfGroup(int group) {
      // Iterating the source LinkedHashMap keeps the template order, and each value is cloned, so
      // setters such as setVisible or setTitle on the result leave the registry unchanged. The
      // group must be one filled in the static initializer. For any other number SparseArray.get
      // returns null and the entrySet call throws NullPointerException.
      LinkedHashMap modules = new LinkedHashMap();

      for(Map.Entry entry : (Set<Map.Entry>)((HashMap)modulesByGroup.get(group)).entrySet()) {
         modules.put(entry.getKey(), (ModuleInfo)((ModuleInfo)entry.getValue()).clone());
      }

      return modules;
   }

   /**
    * Removes a leading "grn." or reduces "of.customapp" to "customapp". For example,
    * "grn.schedule" gives "schedule", and "OF.CustomApp" gives "CustomApp", because that match
    * ignores case but the result keeps the input's case. Any other name, such as "of.space", comes
    * back unchanged.
    */
   public static String stripPrefix(String name) {
      String stripped = name;
      if(name.startsWith("grn.")) {
         stripped = name.substring(4);
      } else if(name.equalsIgnoreCase("of.customapp")) {
         stripped = name.substring(3);
      }

      return stripped;
   }

   /**
    * Returns copies of the group 1 entries in the order notification, schedule, message, workflow,
    * mail, address.
    */
   public static LinkedHashMap getMainModules() {
      return modulesOfGroup(1);
   }

   /**
    * Group 1 entries come first and group 2 entries (space, customapp) after them. No key repeats
    * between the two groups, so putAll overwrites nothing. Group 0 is not included.
    */
   public static LinkedHashMap<String, ModuleInfo> getAllModules() {
      LinkedHashMap modules;
      (modules = new LinkedHashMap()).putAll(modulesOfGroup(1));
      modules.putAll(modulesOfGroup(2));
      return modules;
   }

   public String getKey() {
      return this.key;
   }

   public ModuleInfo setTitle(String title) {
      this.title = title;
      return this;
   }

   @Override
   protected Object clone() {
      try {
         // Object.clone makes a field-by-field copy. Every field is a String, int, boolean or
         // Class, so edits through setters on the copy never reach the template.
         return super.clone();
      } catch (CloneNotSupportedException e) {
         Logger.warning(e);
         return null;
      }
   }

   public Drawable getIcon(Context context) {
      return this.loadDrawable(context, this.iconPath, this.iconRes);
   }

   public boolean isVisible() {
      return this.visible;
   }

   public ModuleInfo setKey(String key) {
      this.key = key;
      return this;
   }

   public ModuleInfo setIconRes(int iconRes) {
      this.iconRes = iconRes;
      return this;
   }

   public ModuleInfo setIconPath(String iconPath) {
      this.iconPath = iconPath;
      return this;
   }

   public String getTitle(Context context) {
      // An explicit title wins. Otherwise titleRes is resolved through the Context unless it is
      // -1, in which case the null title is returned. For example, the settings template has no
      // title, so it yields the text of R.string.module_settings.
      return this.title == null && this.titleRes != -1?context.getString(this.titleRes):this.title;
   }

   public Class getActivityClass() {
      return this.activityClass;
   }

   public int getGroup() {
      return this.group;
   }

   public Drawable getMenuIcon(Context context) {
      return this.loadDrawable(context, this.menuIconPath, this.menuIconRes);
   }

   public int getBadgeCount(Context context) {
      // Count stays 0 unless one of the calls below succeeds, so any exception is logged and 0 is
      // returned.
      int count = 0;

      try {
         // Entries without a key and group 0 entries, such as favorite or sync, always report 0.
         if(this.key != null && this.group != 0) {
            // Keys such as "notification" or "grn.notification", compared ignoring case, count
            // unread items, but only when the app_notification string resource exists. Any other
            // key counts synced records for that key, and only while the module is visible.
            if(!stripPrefix(this.key).equalsIgnoreCase("notification")) {
               if(this.visible) {
                  count = (new RecordSyncRepository(context)).getCount(this.key);
               }
            } else {
               NotificationCounter counter;
               if((counter = new NotificationCounter(context)).existsResource(R.string.app_notification)) {
                  count = counter.countUnread();
               }
            }
         }
      } catch (Exception e) {
         Logger.warning(e);
      }

      return count;
   }

   public ModuleInfo setGroup(int group) {
      this.group = group;
      return this;
   }

   public ModuleInfo setMenuIconPath(String menuIconPath) {
      this.menuIconPath = menuIconPath;
      return this;
   }

   /**
    * Returns copies of the group 0 entries in the order favorite, settings, mobilemode, sync.
    */
   public static LinkedHashMap<String, ModuleInfo> getPrimaryModules(Context context) {
      return modulesOfGroup(0);
   }

   public ModuleInfo setMenuIconRes(int menuIconRes) {
      this.menuIconRes = menuIconRes;
      return this;
   }

   public ModuleInfo setTitleRes(int titleRes) {
      this.titleRes = titleRes;
      return this;
   }

   public ModuleInfo setActivityClass(Class activityClass) {
      this.activityClass = activityClass;
      return this;
   }

   public String getUrl() {
      return this.url;
   }

   public ModuleInfo setVisible(boolean visible) {
      this.visible = visible;
      return this;
   }

   public ModuleInfo setUrl(String url) {
      this.url = url;
      return this;
   }

   static {
      // Group 0: menu items
      LinkedHashMap modules;
      (modules = new LinkedHashMap()).put("favorite", new ModuleInfo()
              .setKey("favorite")
              .setUrl("kunai://CybozuFavorite")
              .setGroup(0)
              .setMenuIconRes(R.drawable.sidemenu_star)
              .setIconRes(R.drawable.sidemenu_star)
              .setTitleRes(R.string.module_favorite)
              .setTitleRes(R.string.module_favorites)
              );
      // Each key is used both as the map key and as the entry's key field. This lets getBadgeCount
      // pass the same string to RecordSyncRepository that callers use to look the module up.
      modules.put("settings", new ModuleInfo()
              .setKey("settings")
              .setGroup(0)
              .setUrl("kunai://CybozuSettings")
              .setMenuIconRes(R.drawable.sidemenu_setting)
              .setIconRes(R.drawable.sidemenu_setting)
              .setTitleRes(R.string.module_settings)
              );
      // No icon path and a menuIconRes of -1 make getMenuIcon return null, while getIcon still
      // falls back to the default iconRes.
      modules.put("mobilemode", new ModuleInfo()
              .setKey("mobilemode")
              .setGroup(0)
              .setUrl("kunai://CybozuMobileMode")
              .setMenuIconRes(-1)
              .setTitleRes(R.string.mobile_mode_btn)
              );
      modules.put("sync", new ModuleInfo()
              .setKey("sync")
              .setGroup(0)
              .setUrl("kunai://CybozuSync")
              .setMenuIconRes(R.drawable.sidemenu_sync)
              .setIconRes(R.drawable.sidemenu_sync)
              .setTitleRes(R.string.sync_btn_start));
      // The put order above is the order getPrimaryModules returns.
      modulesByGroup.append(0, modules);
      // Group 1: main modules
      (modules = new LinkedHashMap()).put("notification", new ModuleInfo()
              .setKey("notification")
              .setGroup(1)
              .setUrl("kunai://CybozuNotification")
              .setMenuIconRes(R.drawable.sidemenu_notification)
              .setIconRes(R.drawable.sidemenu_notification)
              .setTitleRes(R.string.module_notification)
              );
      // From here on each group 1 entry also gets an activityClass, returned by getActivityClass.
      modules.put("schedule", new ModuleInfo()
              .setKey("schedule")
              .setGroup(1)
              .setActivityClass(scheduleActivity)
              .setUrl("kunai://CybozuSchedule")
              .setMenuIconRes(R.drawable.sidemenu_schedule)
              .setIconRes(R.drawable.schedule)
              .setTitleRes(R.string.module_schedule)
              );
      modules.put("message", new ModuleInfo()
              .setKey("message")
              .setGroup(1)
              .setActivityClass(messageActivity)
              .setUrl("kunai://CybozuMessage")
              .setMenuIconRes(R.drawable.sidemenu_message)
              .setIconRes(R.drawable.message)
              .setTitleRes(R.string.module_message)
              );
      modules.put("workflow", new ModuleInfo()
              .setKey("workflow")
              .setGroup(1)
              .setActivityClass(workflowActivity)
              .setUrl("kunai://CybozuWorkflow")
              .setMenuIconRes(R.drawable.sidemenu_workflow)
              .setIconRes(R.drawable.workflow)
              .setTitleRes(R.string.module_workflow)
              );
      modules.put("mail", new ModuleInfo()
              .setKey("mail")
              .setGroup(1)
              .setActivityClass(mailActivity)
              .setUrl("kunai://CybozuMail")
              .setMenuIconRes(R.drawable.sidemenu_mail)
              .setIconRes(R.drawable.mail)
              .setTitleRes(R.string.module_mail)
              );
      modules.put("address", new ModuleInfo()
              .setKey("address")
              .setGroup(1)
              .setActivityClass(addressActivity)
              .setUrl("kunai://CybozuAddress")
              .setMenuIconRes(R.drawable.sidemenu_defaultapp)
              .setIconRes(R.drawable.addressbook)
              .setTitleRes(R.string.module_address)
              );
      // Registered under 1, which getMainModules and getAllModules read.
      modulesByGroup.append(1, modules);
      // Group 2: browser-based modules
      (modules = new LinkedHashMap()).put("space", new ModuleInfo()
              .setKey("space")
              .setGroup(2)
              .setUrl("kunai://CybozuBrowser/Space")
              .setMenuIconRes(R.drawable.sidemenu_space)
              .setIconRes(R.drawable.space)
              .setTitleRes(R.string.notification_title_module_space)
              );
      // Group 2 entries link to browser paths and set no activityClass; getAllModules appends them
      // after group 1.
      modules.put("customapp", new ModuleInfo()
              .setKey("customapp")
              .setGroup(2)
              .setUrl("kunai://CybozuBrowser/Customapp")
              .setMenuIconRes(R.drawable.sidemenu_customapp)
              .setIconRes(R.drawable.customapp)
              .setTitleRes(R.string.notification_title_module_customapp)
              );
      modulesByGroup.append(2, modules);
   }
}
