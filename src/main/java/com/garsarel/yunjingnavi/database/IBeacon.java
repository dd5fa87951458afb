package com.garsarel.yunjingnavi.database;

import io.realm.annotations.a;
import io.realm.annotations.d;
import io.realm.k;
import io.realm.o;

/**
 * 数据库IBeacon对象
 */
@d
public class IBeacon extends o implements k {

    /**
     * primaryKey has no one-letter accessor pair, so its getter and setter use the field directly.
     */
    @a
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
    @Override
    public void d(int realmGet$major) {
        this.major = realmGet$major;
    }

    @Override
    public void e(int realmGet$minor) {
        this.minor = realmGet$minor;
    }

    @Override
    public void g(String realmGet$floor) {
        this.floor = realmGet$floor;
    }

    @Override
    public void h(String realmGet$floorSub) {
        this.floorSub = realmGet$floorSub;
    }

    @Override
    public void i(String realmGet$point) {
        this.point = realmGet$point;
    }

    /**
     * The letters are shared across fields: j() reads floor but j(String) writes buildingId, and
     * k() reads floorSub but k(String) writes uuid. Match by the body, not the letter.
     */
    @Override
    public String j() {
        return floor;
    }

    @Override
    public void j(String realmGet$buildingId) {
        this.buildingId = realmGet$buildingId;
    }

    @Override
    public String k() {
        return floorSub;
    }

    @Override
    public void k(String realmGet$uuid) {
        this.uuid = realmGet$uuid;
    }

    @Override
    public int l() {
        return major;
    }

    @Override
    public void l(String realmGet$updateTime) {
        this.updateTime = realmGet$updateTime;
    }

    @Override
    public int m() {
        return minor;
    }

    @Override
    public String n() {
        return point;
    }

    @Override
    public String o() {
        return buildingId;
    }

    @Override
    public String p() {
        return uuid;
    }

    @Override
    public String q() {
        return updateTime;
    }
}
