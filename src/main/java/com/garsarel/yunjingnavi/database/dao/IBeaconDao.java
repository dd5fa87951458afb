/*
 * Beacon-table operations on the Realm passed in. Inserts and deletes go through RealmDao's
 * transaction wrappers, and two lookups return the first matching row.
 */
package com.garsarel.yunjingnavi.database.dao;

import com.garsarel.yunjingnavi.database.IBeacon;

import io.realm.Realm;

import java.util.List;

/**
 * IBeacon表的数据库操作
 */
public class IBeaconDao extends RealmDao {

    public IBeaconDao(Realm realm) {
        super(realm);
    }

    /**
     * 插入IBeacon信标表
     */
    public boolean insertBeacon(IBeacon beacon) {
        return insert(beacon);
    }

    /**
     * 插入列表
     */
    public boolean insertBeacons(List<IBeacon> beacons) {
        return insertAll(beacons);
    }

    /**
     * 根据字段删除IBeacon表数据
     */
    public boolean deleteByField(String fieldName, String value) {
        return deleteWhere(IBeacon.class, fieldName, value);
    }


    /**
     * 根据字段查询IBeacon表
     */
    public IBeacon findByMajorMinor(int major, int minor) {
        // Both major and minor must match, and only the first hit is used. Its values are copied
        // into a new IBeacon outside Realm through the seven-argument constructor, so primaryKey
        // and floorSub are not carried over.
        IBeacon realmIBeacon = this.realm.where(IBeacon.class).equalTo("major",Integer.valueOf(major)).equalTo("minor",Integer.valueOf(minor)).findFirst();
        if (realmIBeacon == null) return null;
        IBeacon beacon = new IBeacon(realmIBeacon.realmGet$floor(),realmIBeacon.realmGet$major(),realmIBeacon.realmGet$minor(),realmIBeacon.realmGet$point(),realmIBeacon.realmGet$buildingId(),realmIBeacon.realmGet$uuid(),realmIBeacon.realmGet$updateTime());
        return beacon;
    }

    /**
     * 根据字段查询IBeacon表
     */
    public IBeacon findByBuildingId(String buildingId) {
        // Unlike findByMajorMinor, this returns the object from the Realm itself rather than a
        // copy.
        return this.realm.where(IBeacon.class).equalTo("buildingId",buildingId).findFirst();
    }
}
