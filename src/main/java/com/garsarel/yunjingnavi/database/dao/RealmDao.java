package com.garsarel.yunjingnavi.database.dao;

import io.realm.g;
import io.realm.o;
import io.realm.r;

import java.util.List;

import org.json.JSONArray;

/**
 * 数据库操作基类
 */

public class RealmDao {

    protected g realm;

    public RealmDao(g realm) {
        this.realm = realm;
    }


    /**
     * 插入数据
     */
    public boolean insert(o e) {
        // Every write calls h(), then the operation, then i(). Any Exception prints its trace,
        // calls k() and returns false, so callers learn of failure only from the result.
        boolean result = true;
        try {
            realm.h();
            realm.c(e);
            realm.i();
        } catch (Exception err) {
            err.printStackTrace();
            // k() runs even when h() itself threw.
            realm.k();
            result = false;
        }
        return result;
    }

    /**
     * 插入列表
     */
    public boolean insertAll(List<? extends o> es) {
        boolean result = true;
        try {
            realm.h();
            realm.a(es);
            realm.i();
        } catch (Exception err) {
            err.printStackTrace();
            realm.k();
            result = false;
        }
        return result;
    }

    /**
     * 插入或者更新
     */
    public boolean insertOrUpdate(o e) {
        boolean result = true;
        try {
            realm.h();
            realm.d(e);
            realm.i();
        } catch (Exception err) {
            err.printStackTrace();
            realm.k();
            result = false;
        }
        return result;
    }

    /**
     * 批量插入或者更新
     */
    public boolean insertOrUpdateAll(List<? extends o> es) {
        boolean result = true;
        try {
            realm.h();
            realm.b(es);
            realm.i();
        } catch (Exception err) {
            err.printStackTrace();
            realm.k();
            result = false;
        }
        return result;
    }

    /**
     * 创建带主键的对象
     */
    public o createObject(Class<? extends o> clz, String primaryKey) {
        // A failed creation returns null instead of false.
        o e = null;
        try {
            realm.h();
            e = realm.d(clz, primaryKey);
            realm.i();
        } catch (Exception err) {
            err.printStackTrace();
            realm.k();
        }
        return e;
    }

    /**
     * Json数据转换为对象
     */
    public boolean importFromJson(Class<? extends o> clz, JSONArray json) {
        // A failure on any element of the array returns false for the whole call.
        boolean result = true;
        try {
            realm.h();
            realm.b(clz, json);
            realm.i();
        } catch (Exception e) {
            e.printStackTrace();
            realm.k();
            result = false;
        }
        return result;
    }

    /**
     * 删除所有数据
     */
    public boolean deleteAllOf(Class<? extends o> clz) {
        boolean result = true;
        try {
            realm.h();
            realm.c(clz);
            realm.i();
        } catch (Exception e) {
            e.printStackTrace();
            realm.k();
            result = false;
        }
        return result;
    }

    /**
     * 删除满足条件的数据
     * @param field  条件字段
     * @param value 字段值
     */
    public boolean deleteWhere(Class<? extends o> clz, String field, String value) {
        boolean result = true;
        try {
            realm.h();
            // The value is always passed as a String, whatever the field's type.
            realm.b(clz).a(field,value).g().f();
            realm.i();
        } catch (Exception e) {
            e.printStackTrace();
            realm.k();
            result = false;
        }
        return result;
    }

    /**
     * 查询所有数据
     */
    public <E extends o> r<E> findAll(Class<E> clz) {
        // This runs outside the try pattern, so any exception here reaches the caller.
        return this.realm.b(clz).g();
    }


    /**
     * 清空数据库，慎用
     */
    public boolean clearAll(){
        boolean result = true;
        try {
            realm.h();
            realm.w();
            realm.i();
        } catch (Exception err) {
            err.printStackTrace();
            realm.k();
            result = false;
        }
        return result;

    }
}
