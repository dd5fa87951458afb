/*
 * Realm model for a beacon record with an int primary key. Its public fields hold floor,
 * sub-floor, major, minor, point, building id, UUID and update time. The getters and setters go
 * through realmGet$/realmSet$ accessors, which here read and write the fields directly. IBeaconDao
 * queries on major, minor and buildingId and copies matches into new instances with the
 * seven-argument constructor.
 */
package com.garsarel.yunjingnavi.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * 数据库IBeacon对象
 */
@RealmClass
public class IBeacon extends RealmObject {

    /**
     * primaryKey has no realmGet$/realmSet$ pair, so its getter and setter use the field directly.
     */
    @PrimaryKey
    public int primaryKey;
    /**
     * floor and point are Strings, while major and minor are ints that findByMajorMinor matches as
     * a pair.
     */
    public String floor;
    public int major;
    public int minor;
    public String point;
    public String buildingId;
    public String uuid;
    public String updateTime;
    /**
     * The seven-argument constructor does not set floorSub, so it stays null until setFloorSub is
     * called.
     */
    public String floorSub;

    /**
     * Realm needs a no-argument constructor to create instances itself.
     */
    public IBeacon() {
    }

    /**
     * Sets seven fields. primaryKey stays 0 and floorSub stays null.
     */
    public IBeacon(String floor, int major, int minor, String point, String buildingId, String uuid, String updateTime) {
        this.floor = floor;
        this.major = major;
        this.minor = minor;
        this.point = point;
        this.buildingId = buildingId;
        this.uuid = uuid;
        this.updateTime = updateTime;
    }

    /**
     * The getters and setters go through Realm's realmGet$ and realmSet$ accessors below, not the
     * fields.
     */
    public String getFloor() {
        return realmGet$floor();
    }

    public void setFloor(String floor) {
        realmSet$floor(floor);
    }

    public int getMajor() {
        return realmGet$major();
    }

    public void setMajor(int major) {
        realmSet$major(major);
    }

    public int getMinor() {
        return realmGet$minor();
    }

    public void setMinor(int minor) {
        realmSet$minor(minor);
    }

    public String getPoint() {
        return realmGet$point();
    }

    public void setPoint(String point) {
        realmSet$point(point);
    }

    public String getBuildingId() {
        return realmGet$buildingId();
    }

    public void setBuildingId(String buildingId) {
        realmSet$buildingId(buildingId);
    }


    public String getUuid() {
        return realmGet$uuid();
    }

    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
    }

    public String getUpdateTime() {
        return realmGet$updateTime();
    }

    public void setUpdateTime(String updateTime) {
        realmSet$updateTime(updateTime);
    }

    public String getFloorSub() {
        return realmGet$floorSub();
    }

    public void setFloorSub(String floorSub) {
        realmSet$floorSub(floorSub);
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public String toString() {
        // The labels use db_ and bd_ style names instead of the Java field names, and primaryKey
        // is left out.
        return "RealmIBeacon{" +
                "db_floor='" + realmGet$floor() + '\'' +
                ", db_floor_sub='" + realmGet$floorSub() + '\'' +
                ", db_major=" + realmGet$major() +
                ", db_minor=" + realmGet$minor() +
                ", db_point='" + realmGet$point() + '\'' +
                ", bd_id='" + realmGet$buildingId() + '\'' +
                ", uuid='" + realmGet$uuid() + '\'' +
                ", update_time=" + realmGet$updateTime() +
                '}';
    }

    /**
     * Plain field accessors. Each realmSet$ writes its field and each realmGet$ returns it, with
     * no check or conversion.
     */
    public void realmSet$major(int major) {
        this.major = major;
    }

    public void realmSet$minor(int minor) {
        this.minor = minor;
    }

    public void realmSet$floor(String floor) {
        this.floor = floor;
    }

    public void realmSet$floorSub(String floorSub) {
        this.floorSub = floorSub;
    }

    public void realmSet$point(String point) {
        this.point = point;
    }

    public String realmGet$floor() {
        return floor;
    }

    public void realmSet$buildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String realmGet$floorSub() {
        return floorSub;
    }

    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

    public int realmGet$major() {
        return major;
    }

    public void realmSet$updateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int realmGet$minor() {
        return minor;
    }

    public String realmGet$point() {
        return point;
    }

    public String realmGet$buildingId() {
        return buildingId;
    }

    public String realmGet$uuid() {
        return uuid;
    }

    public String realmGet$updateTime() {
        return updateTime;
    }
}
