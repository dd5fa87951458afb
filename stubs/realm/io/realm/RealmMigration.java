/* Stand-in for Realm's RealmMigration: upgrades a store written at a lower schema version. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
