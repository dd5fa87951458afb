package com.garsarel.yunjingnavi.database;

import io.realm.FieldAttribute;
import io.realm.c;
import io.realm.m;
import io.realm.s;

/**
 *  数据库版本迁移
 */

public class IBeaconMigration implements m {

    @Override
    public void a(c realm, long oldVersion, long newVersion) {
        s schema = realm.v();
        // Only the exact 0-to-1 step is handled. Any other pair of versions leaves the schema
        // unchanged.
        if (oldVersion == 0 && newVersion == 1) {
            schema.a("RealmIBeacon")
                    .a("db_floor_sub", String.class, FieldAttribute.INDEXED)
                    .b("db_id")
                    .b("db_status")
                    .b("bd_name")
                    .b("update_time")
                    .b("bdg_id")
                    .a("update_time", String.class, FieldAttribute.INDEXED);
            oldVersion++;
        }
    }
}
