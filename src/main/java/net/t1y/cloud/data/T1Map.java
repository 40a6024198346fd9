/*
 * Keeps a table request in a HashMap whose "@"-prefixed keys hold settings such as table, column,
 * where and sort. put blocks the "@update" key, so only setData can set it: setData stores one
 * plain key, marks it for update and passes the map to T1Query's update call, relaying the result.
 */
package net.t1y.cloud.data;

import java.util.HashMap;
import java.util.Objects;

import net.t1y.cloud.request.T1Query;

public class T1Map extends HashMap {
    public final static String TABLE = "@table";
    public final static String COLUMN = "@column";
    public final static String WHERE = "@where";
    public final static String SORT = "@sort";
    public final static String SORT_COLUMN = "@sort_column";

    private T1Query query;

    public T1Map() {
        super();
    }

    public T1Map(String table) {
        this();
        put(T1Map.TABLE, table);
    }

    @Override
    public final Object put(Object key, Object value) {
        // The cast sends every put through the String overload's check; a key that is not a String
        // throws ClassCastException.
        return put((String) key, value);
    }

    public final Object put(String key, Object value) {
        if (Objects.equals(key, "@update")) {
            throw new RuntimeException("这个是私有关键字，不可以外部添加！");
        }
        return super.put(key, value);
    }

    public final void setData(String key, Object value, final T1Query.OnT1QueryCallback<Void> callback) {
        if (key.startsWith("@")) {
            callback.done(0, "禁止传递关键字", null);
            return;
        }
        put(key, value);
        // super.put goes around the guard in put, which would reject this key.
        super.put("@update", key);
        T1Query.get().update(this, new T1Query.OnT1QueryCallback<Void>() {
            @Override
            public void done(int code, String message, Void unused) {
                callback.done(code, message, null);
            }
        });
    }

}
