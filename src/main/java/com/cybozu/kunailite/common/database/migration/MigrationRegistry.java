/*
 * Maps schema version numbers to the upgrade step that brings a database to that version. The
 * table is filled once, in a static block, when the class loads, and is only read after that.
 */
package com.cybozu.kunailite.common.database.migration;

import java.util.HashMap;

public class MigrationRegistry {
    private static final HashMap<Integer, DbUpgradeStep> migrations = new HashMap<>();

    static {
        migrations.put(1, new FileDownloadsTableStep());
        migrations.put(2, new PendingItemsColumnsStep());
        migrations.put(3, new PersonalProfileTableStep());
        migrations.put(4, new EventVersionResetStep());
        migrations.put(5, new ApplicationTablesStep());
        migrations.put(6, new TimezoneTablesMigration());
        migrations.put(7, new TabInfoMigration());
        migrations.put(8, new WorkflowScheduleMigration());
        migrations.put(9, new ScheduleFileMigration());
        migrations.put(10, new SearchHistoryTableStep());
        migrations.put(11, new GroupRelationsTableStep());
        migrations.put(12, new EventObserversTableStep());
        migrations.put(13, new EventObserversDropStep());
    }

    /**
     * Returns null for any version without an entry, which means anything outside 1 to 13, so
     * callers must check the result before calling upgrade.
     */
    public static DbUpgradeStep getMigration(int version) {
        return migrations.get(version);
    }
}
