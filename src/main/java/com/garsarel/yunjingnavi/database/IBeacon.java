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
     * primaryKey has no one-letter accessor pair, so its getter and setter use the field directly.
     */
    @PrimaryKey
    public int primaryKey;
    public String floor;
    public int major;
    public int minor;
    public String point;
    public String buildingId;
    public String uuid;
    public String updateTime;
    public String floorSub;

    public IBeacon() {
    }

    /**
     * floorSub and primaryKey are not taken here, so they stay null and 0.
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
     * The getters and setters go through the one-letter methods below, not the fields.
     */
    public String getFloor() {
        return j();
    }

    public void setFloor(String floor) {
        g(floor);
    }

    public int getMajor() {
        return l();
    }

    public void setMajor(int major) {
        d(major);
    }

    public int getMinor() {
        return m();
    }

    public void setMinor(int minor) {
        e( minor);
    }

    public String getPoint() {
        return n();
    }

    public void setPoint(String point) {
        i(point);
    }

    public String getBuildingId() {
        return o();
    }

    public void setBuildingId(String buildingId) {
        j( buildingId);
    }


    public String getUuid() {
        return p();
    }

    public void setUuid(String uuid) {
        k(uuid);
    }

    public String getUpdateTime() {
        return q();
    }

    public void setUpdateTime(String updateTime) {
        l(updateTime);
    }

    public String getFloorSub() {
        return k();
    }

    public void setFloorSub(String floorSub) {
        h(floorSub);
    }

    public int getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(int primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * The labels use column-style names such as db_floor and bd_id, not the field names, and
     * primaryKey is left out.
     */
    @Override
    public String toString() {
        return "RealmIBeacon{" +
                "db_floor='" + j() + '\'' +
                ", db_floor_sub='" + k() + '\'' +
                ", db_major=" + l() +
                ", db_minor=" + m() +
                ", db_point='" + n() + '\'' +
                ", bd_id='" + o() + '\'' +
                ", uuid='" + p() + '\'' +
                ", update_time=" + q() +
                '}';
    }

    /**
     * The parameters are named realmGet, but each method in this group sets a field.
     */
    public void d(int realmGet$major) {
        this.major = realmGet$major;
    }

    public void e(int realmGet$minor) {
        this.minor = realmGet$minor;
    }

    public void g(String realmGet$floor) {
        this.floor = realmGet$floor;
    }

    public void h(String realmGet$floorSub) {
        this.floorSub = realmGet$floorSub;
    }

    public void i(String realmGet$point) {
        this.point = realmGet$point;
    }

    /**
     * The letters are shared across fields: j() reads floor but j(String) writes buildingId, and
     * k() reads floorSub but k(String) writes uuid. Match by the body, not the letter.
     */
    public String j() {
        return floor;
    }

    public void j(String realmGet$buildingId) {
        this.buildingId = realmGet$buildingId;
    }

    public String k() {
        return floorSub;
    }

    public void k(String realmGet$uuid) {
        this.uuid = realmGet$uuid;
    }

    public int l() {
        return major;
    }

    public void l(String realmGet$updateTime) {
        this.updateTime = realmGet$updateTime;
    }

    public int m() {
        return minor;
    }

    public String n() {
        return point;
    }

    public String o() {
        return buildingId;
    }

    public String p() {
        return uuid;
    }

    public String q() {
        return updateTime;
    }
}
