/*
 * Database operations that share one pipeline. A null callback is rejected by throwing, and null
 * required arguments are reported through onFailure, returning Cancellable.EMPTY without any
 * request. Otherwise the arguments are serialised into a DBRequestJsonBody, which T1Impl.signDB
 * encrypts and signs with the database key pair; the result is wrapped in a form map tagged "db"
 * and posted to the operation's URL. Because signDB reads the pair set by initDB, initDB must run
 * before any of these methods. The response arrives later on the callback, from T1Impl.post's
 * background thread.
 */
package net.t1y.t1cloud.internal;

import java.util.HashMap;
import java.util.Map;

import net.t1y.t1cloud.common.Cancellable;
import net.t1y.t1cloud.common.IT1;
import net.t1y.t1cloud.common.T1Callback;
import net.t1y.t1cloud.common.feature.db.DBOPType;
import net.t1y.t1cloud.common.feature.db.DBRequestJsonBody;

class DatabaseImpl implements IT1.DataBase {
    /**
     * Owner that holds the key pairs and performs the signing and HTTP posting for every operation
     * here.
     */
    private final T1Impl t1;

    DatabaseImpl(T1Impl t1) {
        this.t1 = t1;
    }

    /**
     * 插入数据
     * insert into xxx.xxx values(xxx, xxx)
     *
     * @param table      表名
     * @param column     列名
     * @param value      值
     * @param timestamp  时间戳
     */
    @Override
    public Cancellable insert(String table, String column, String value, long timestamp, T1Callback onCallback) {
        // A null callback throws at once because there would be no other way to report later
        // failures.
        if (onCallback == null) {
            throw new IllegalStateException("Callback must not be null");
        }
        if (table == null || column == null || value == null) {
            // Missing arguments are reported synchronously, on the caller's thread, before this
            // method returns.
            onCallback.onFailure(new IllegalStateException("table, column, value must not be null"));
            return Cancellable.EMPTY;
        }
        DBRequestJsonBody.InsertBody body = new DBRequestJsonBody.InsertBody(table, column, value, timestamp);
        String url = getUrl(DBOPType.INSERT);
        // res holds the key, the Base64 ciphertext and the MD5 signature in that order, which
        // matches getParamMap's parameters.
        String[] res = t1.signDB(body.build());
        Map<String, String> paramMap = getParamMap(res[0], res[1], res[2]);
        // post returns at once with Cancellable.EMPTY, and the result comes through onCallback.
        return t1.post(url, paramMap, onCallback);
    }

    /**
     * 删除
     * delete from xxx.xxx where x=x
     *
     * @param table      表名
     * @param where      筛选条件
     * @param timestamp  时间戳
     */
    @Override
    public Cancellable delete(String table, String where, long timestamp, T1Callback onCallback) {
        if (onCallback == null) {
            throw new IllegalStateException("Callback must not be null");
        }
        if (table == null || where == null) {
            onCallback.onFailure(new IllegalStateException("Table and where must not be null"));
            return Cancellable.EMPTY;
        }
        DBRequestJsonBody.DeleteBody body = new DBRequestJsonBody.DeleteBody(table, where, timestamp);
        String[] res = t1.signDB(body.build());
        Map<String, String> paramMap = getParamMap(res[0], res[1], res[2]);
        // Same sign-then-post order as insert; only the body and the URL differ.
        return t1.post(getUrl(DBOPType.DELETE), paramMap, onCallback);
    }

    /**
     * 更新
     * update xxx.xxx set x=x where x=x
     *
     * @param table      表名
     * @param set        更新内容
     * @param where      筛选条件
     * @param timestamp  时间戳
     */
    @Override
    public Cancellable update(String table, String set, String where, long timestamp, T1Callback onCallback) {
        if (onCallback == null) {
            throw new IllegalStateException("Callback must not be null");
        }
        if (table == null || set == null || where == null) {
            onCallback.onFailure(new IllegalStateException("Table, set, where must not be null"));
            return Cancellable.EMPTY;
        }
        DBRequestJsonBody.UpdateBody body = new DBRequestJsonBody.UpdateBody(table, set, where, timestamp);
        String[] res = t1.signDB(body.build());
        Map<String, String> paramMap = getParamMap(res[0], res[1], res[2]);
        return t1.post(getUrl(DBOPType.UPDATE), paramMap, onCallback);
    }

    /**
     * 查询
     * select * from xxx.xxx where 1 = 1
     *
     * @param table      表名
     * @param column     列名
     * @param where      筛选条件
     * @param sort       排序
     * @param sortColumn 排序字段
     * @param timestamp  时间戳
     */
    @Override
    public Cancellable select(String table, String column, String where, String sort, String sortColumn, long timestamp, T1Callback onCallback) {
        if (onCallback == null) {
            throw new IllegalStateException("Callback must not be null");
        }
        // sort and sortColumn are not checked and are passed to SelectBody even when they are
        // null.
        if (table == null || column == null || where == null) {
            onCallback.onFailure(new IllegalStateException("Table, column, where must not be null"));
            return Cancellable.EMPTY;
        }
        DBRequestJsonBody.SelectBody body = new DBRequestJsonBody.SelectBody(table, column, where, sort, sortColumn, timestamp);
        String[] res = t1.signDB(body.build());
        Map<String, String> paramMap = getParamMap(res[0], res[1], res[2]);
        return t1.post(getUrl(DBOPType.SELECT), paramMap, onCallback);
    }

    /**
     * 执行 SQL 语句
     *
     * @param command    SQL 语句
     */
    @Override
    public Cancellable command(String command, long timestamp, T1Callback onCallback) {
        if (onCallback == null) {
            throw new IllegalStateException("Callback must not be null");
        }
        if (command == null) {
            onCallback.onFailure(new IllegalStateException("Command must not be null"));
            return Cancellable.EMPTY;
        }
        // The command string is sent as given inside the signed body; nothing here inspects it.
        DBRequestJsonBody.CommandBody body = new DBRequestJsonBody.CommandBody(command, timestamp);
        String[] res = t1.signDB(body.build());
        Map<String, String> paramMap = getParamMap(res[0], res[1], res[2]);
        return t1.post(getUrl(DBOPType.COMMAND), paramMap, onCallback);
    }

    /**
     * Form fields for the POST. T1Impl.post reads the "type" entry to pick the database secret for
     * decrypting the response, so it must stay "db".
     */
    private Map<String, String> getParamMap(String key, String data, String signature) {
        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        map.put("data", data);
        map.put("signature", signature);
        map.put("type", "db");
        return map;
    }

    private String getUrl(DBOPType type) {
        // Each operation's path is appended to IT1.baseUrl(); the default branch covers any
        // DBOPType value that has no case here.
        switch (type) {
            case INSERT:
                return IT1.baseUrl() + insertUrl;
            case DELETE:
                return IT1.baseUrl() + deleteUrl;
            case UPDATE:
                return IT1.baseUrl() + updateUrl;
            case SELECT:
                return IT1.baseUrl() + selectUrl;
            case COMMAND:
                return IT1.baseUrl() + commandUrl;
            default:
                throw new IllegalStateException("Unknown DBOPType: " + type);
        }
    }
}
