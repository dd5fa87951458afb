/*
 * Wraps common Realm writes in one transaction each on a single shared Realm and turns exceptions
 * into a false or null result. It also offers one plain query. Subclasses such as IBeaconDao use
 * the protected realm for their own queries. Realm instances are tied to the thread that opened
 * them, so every method must run on that thread.
 */
package com.garsarel.yunjingnavi.database.dao;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.List;

import org.json.JSONArray;

/**
 * 数据库操作基类
 */

public class RealmDao {

    /**
     * Supplied by the caller. Nothing here opens or closes it.
     */
    protected Realm realm;

    public RealmDao(Realm realm) {
        this.realm = realm;
    }


    /**
     * 插入数据
     */
    public boolean insert(RealmObject e) {
        // Every write calls beginTransaction, then the operation, then commitTransaction. Any
        // Exception prints its trace, calls cancelTransaction and returns false, so callers learn
        // of failure only from the result.
        boolean result = true;
        try {
            realm.beginTransaction();
            realm.copyToRealm(e);
            realm.commitTransaction();
        } catch (Exception err) {
            err.printStackTrace();
            // cancelTransaction runs even when beginTransaction itself threw.
            realm.cancelTransaction();
            result = false;
        }
        return result;
    }

    /**
     * 插入列表
     */
    public boolean insertAll(List<? extends RealmObject> es) {
        boolean result = true;
        try {
            realm.beginTransaction();
            // The whole list goes in as one transaction, so if any element fails, none of them are
            // kept.
            realm.copyToRealm(es);
            realm.commitTransaction();
        } catch (Exception err) {
            err.printStackTrace();
            realm.cancelTransaction();
            result = false;
        }
        return result;
    }

    /**
     * 插入或者更新
     */
    public boolean insertOrUpdate(RealmObject e) {
        boolean result = true;
        try {
            realm.beginTransaction();
            // copyToRealmOrUpdate needs a class with a primary key, and a stored row with the same
            // key is overwritten.
            realm.copyToRealmOrUpdate(e);
            realm.commitTransaction();
        } catch (Exception err) {
            err.printStackTrace();
            realm.cancelTransaction();
            result = false;
        }
        return result;
    }

    /**
     * 批量插入或者更新
     */
    public boolean insertOrUpdateAll(List<? extends RealmObject> es) {
        boolean result = true;
        try {
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(es);
            realm.commitTransaction();
        } catch (Exception err) {
            err.printStackTrace();
            realm.cancelTransaction();
            result = false;
        }
        return result;
    }

    /**
     * 创建带主键的对象
     */
    public RealmObject createObject(Class<? extends RealmObject> clz, String primaryKey) {
        // Returns the new object from the Realm, or null when the transaction failed and was
        // cancelled.
        RealmObject e = null;
        try {
            realm.beginTransaction();
            e = realm.createObject(clz, primaryKey);
            realm.commitTransaction();
        } catch (Exception err) {
            err.printStackTrace();
            realm.cancelTransaction();
        }
        return e;
    }

    /**
     * Json数据转换为对象
     */
    public boolean importFromJson(Class<? extends RealmObject> clz, JSONArray json) {
        boolean result = true;
        try {
            realm.beginTransaction();
            // Each JSON object becomes one row of clz, and one failing element cancels the whole
            // import.
            realm.createAllFromJson(clz, json);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
            result = false;
        }
        return result;
    }

    /**
     * 删除所有数据
     */
    public boolean deleteAllOf(Class<? extends RealmObject> clz) {
        boolean result = true;
        try {
            realm.beginTransaction();
            // Removes every row of clz, and of that class only.
            realm.delete(clz);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
            result = false;
        }
        return result;
    }

    /**
     * 删除满足条件的数据
     * @param field  条件字段
     * @param value 字段值
     */
    public boolean deleteWhere(Class<? extends RealmObject> clz, String field, String value) {
        boolean result = true;
        try {
            realm.beginTransaction();
            // For example, deleteByField("buildingId", "3") deletes, in one transaction, every
            // beacon whose buildingId equals "3".
            realm.where(clz).equalTo(field,value).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
            result = false;
        }
        return result;
    }

    /**
     * 查询所有数据
     */
    public <E extends RealmObject> RealmResults<E> findAll(Class<E> clz) {
        // Runs outside any transaction and returns a live RealmResults tied to this Realm, not a
        // copy.
        return this.realm.where(clz).findAll();
    }


    /**
     * 清空数据库，慎用
     */
    public boolean clearAll(){
        boolean result = true;
        try {
            realm.beginTransaction();
            // Deletes the rows of every class in the Realm, not just one table.
            realm.deleteAll();
            realm.commitTransaction();
        } catch (Exception err) {
            err.printStackTrace();
            realm.cancelTransaction();
            result = false;
        }
        return result;

    }
}
