/*
 * Ties each application kind to a numeric code, a string prefix, a database schema object and a
 * Feature scope. Callers turn a stored code back into a constant with fromCode and read the other
 * three values through the getters. NotificationParser compares a prefix against WORKFLOW's prefix
 * to choose which XML tag it collects.
 */
package com.cybozu.kunailite.common.constant;

import com.cybozu.kunailite.common.database.schema.DatabaseSchema;
import com.cybozu.kunailite.common.database.schema2.AddressSchema;
import com.cybozu.kunailite.common.database.schema2.BaseSchema;
import com.cybozu.kunailite.common.database.schema2.BulletinSchema;
import com.cybozu.kunailite.common.database.schema2.CustomAppSchema;
import com.cybozu.kunailite.common.database.schema2.MailDbSchema;
import com.cybozu.kunailite.common.database.schema2.MessageDbSchema;
import com.cybozu.kunailite.common.database.schema2.MobileAppDbSchema;
import com.cybozu.kunailite.common.database.schema2.ScheduleDbSchema;
import com.cybozu.kunailite.common.database.schema2.SpaceDbSchema;
import com.cybozu.kunailite.common.database.schema2.WorkflowDbSchema;

public enum AppType {
   /**
    * ALL has no schema, so getHandler returns null for it. ALL, BASE, ADDRESS and MOBILEAPP carry
    * an empty prefix.
    */
   ALL(0, "", null, Feature.ALL),
   BASE(1, "", new BaseSchema(), Feature.ALL),
   SCHEDULE(2, "grn.schedule", new ScheduleDbSchema(), Feature.SCHEDULE),
   MESSAGE(3, "grn.message", new MessageDbSchema(), Feature.MESSAGE),
   WORKFLOW(4, "grn.workflow", new WorkflowDbSchema(), Feature.WORKFLOW),
   /**
    * The three space kinds share Feature.SPACE, but each builds its own SpaceDbSchema instance.
    */
   SPACE(5, "grn.space", new SpaceDbSchema(), Feature.SPACE),
   SPACE_DISCUSSION(6, "grn.space.discussion", new SpaceDbSchema(), Feature.SPACE),
   SPACE_TODO(7, "grn.space.todo", new SpaceDbSchema(), Feature.SPACE),
   BULLETIN(8, "grn.bulletin", new BulletinSchema(), Feature.BULLETIN),
   CUSTOMAPP(9, "of.customapp", new CustomAppSchema(), Feature.CUSTOMAPP),
   MAIL(10, "grn.mail", new MailDbSchema(), Feature.MAIL),
   ADDRESS(11, "", new AddressSchema(), Feature.ADDRESS),
   MOBILEAPP(12, "", new MobileAppDbSchema(), Feature.MOBILEAPP);

    /**
     * Codes run from 0 to 12 with no repeats, so fromCode finds at most one match.
     */
    private final int code;
    private final String prefix;
    private final Feature scope;
    private final DatabaseSchema handler;

    private AppType(int code, String prefix, DatabaseSchema dbSchema, Feature feature) {
        this.code = code;
        this.prefix = prefix;
        this.handler = dbSchema;
        this.scope = feature;
    }

    /**
     * Scans values() in declaration order. A code with no constant, such as 13 or -1, returns null
     * instead of throwing, so callers must check for null.
     */
    public static AppType fromCode(int code) {
        for (AppType appType : values()) {
            if (appType.code == code) {
                return appType;
            }
        }
        return null;
    }

    public DatabaseSchema getHandler() {
        return this.handler;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public Feature getScope() {
        return this.scope;
    }

    public int getCode() {
        return this.code;
    }
}
