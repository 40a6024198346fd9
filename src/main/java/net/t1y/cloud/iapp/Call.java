/*
 * Static helpers that create T1Map objects, read and write their entries, log out through T1Cloud
 * and forward setData, wrapping the caller's callback in CallCallbackAdapter.
 */
package net.t1y.cloud.iapp;

import net.t1y.cloud.T1Cloud;
import net.t1y.cloud.data.T1Map;
import net.t1y.cloud.request.T1Query;

public class Call {

    public static void initDB(String path, String dbName) {
    }

    public static T1Map newMap() {
        return new T1Map();
    }

    public static T1Map newMap(String table) {
        return new T1Map(table);
    }

    public static void logout() {
        T1Cloud.logout();
    }

    public static void put(T1Map map, String k, Object v) {
        map.put(k, v);
    }

    public static Object get(T1Map map, String k) {
        return map.get(k);
    }

    public interface OnT1Callback extends T1Query.OnT1QueryCallback<Object> {}

    public static void setData(T1Map map, String key, Object value, OnT1Callback callback) {
        // The adapter lets an Object-typed callback receive the Void-typed result that setData
        // reports.
        map.setData(key, value, new CallCallbackAdapter(callback));
    }
}
