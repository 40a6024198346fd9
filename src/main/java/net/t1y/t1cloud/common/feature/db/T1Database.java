package net.t1y.t1cloud.common.feature.db;

import java.util.Map;

import net.t1y.t1cloud.common.Cancellable;
import net.t1y.t1cloud.common.IT1;
import net.t1y.t1cloud.common.T1Callback;

public class T1Database implements IT1.DataBase {

    private final IT1 delegate;

    public T1Database(IT1 delegate) {
        this.delegate = delegate;
    }

    /**
     * 插入数据
     *
     * @param table     数据表
     * @param column    要插入的列 （多个逗号分隔）
     * @param value     插入的值
     * @param timestamp 时间戳 （秒)
     * @param callback  异步回调
     * @return 可取消的请求
     */
    @Override
    public Cancellable insert(String table, String column, String value, long timestamp, T1Callback callback) {
        return delegate.getDataBase().insert(table, column, value, timestamp, callback);
    }

    /**
     * 插入数据
     *
     * @param table    数据表
     * @param column   要插入的列 （多个逗号分隔）
     * @param value    插入的值
     * @param callback 异步回调
     * @return 可取消的请求
     */
    public Cancellable insert(String table, String column, String value, T1Callback callback) {
        return delegate.getDataBase().insert(table, column, value, System.currentTimeMillis() / 1000 , callback);
    }

    /**
     * 便捷插入数据
     */
    public Cancellable insert(Map<String, String> body, T1Callback callback) {
        String table = body.get("table"), column = body.get("column"), value = body.get("value"), timestamp = body.get("timestamp");
        if (table == null || value == null || column == null) {
            callback.onFailure(new IllegalArgumentException("Insert missing param: table | column | value"));
            return Cancellable.EMPTY;
        }
        return insert(table, column, value, timestamp == null ? System.currentTimeMillis() / 1000 : (long) Double.parseDouble(timestamp), callback);
    }

    /**
     * 删除数据
     *
     * @param table     数据表
     * @param where     筛选条件
     * @param timestamp 时间戳 （秒)
     * @param callback  异步回调
     * @return 可取消的请求
     */
    @Override
    public Cancellable delete(String table, String where, long timestamp, T1Callback callback) {
        return delegate.getDataBase().delete(table, where, timestamp, callback);
    }

    /**
     * 删除数据
     *
     * @param table    数据表
     * @param where    筛选条件
     * @param callback 异步回调
     * @return 可取消的请求
     */
    public Cancellable delete(String table, String where, T1Callback callback) {
        return delegate.getDataBase().delete(table, where, System.currentTimeMillis() / 1000 , callback);
    }

    /**
     * 便捷删除
     */
    public Cancellable delete(Map<String, String> body, T1Callback callback) {
        String table = body.get("table"), where = body.get("where"), timestamp = body.get("timestamp");
        if (table == null || where == null) {
            callback.onFailure(new IllegalArgumentException("Delete missing param: table | where"));
            return Cancellable.EMPTY;
        }
        return delete(table, where, timestamp == null ? System.currentTimeMillis() / 1000 : (long) Double.parseDouble(timestamp), callback);
    }

    /**
     * 更新数据
     *
     * @param table     数据表
     * @param set       更新的数据（多个逗号分隔）
     * @param where     筛选条件
     * @param timestamp 时间戳 （秒）
     * @param callback  异步回调
     * @return 可取消的请求
     */
    @Override
    public Cancellable update(String table, String set, String where, long timestamp, T1Callback callback) {
        return delegate.getDataBase().update(table, set, where, timestamp, callback);
    }

    /**
     * 更新数据
     *
     * @param table    数据表
     * @param set      更新的数据（多个逗号分隔）
     * @param where    筛选条件
     * @param callback 异步回调
     * @return 可取消的请求
     */
    public Cancellable update(String table, String set, String where, T1Callback callback) {
        return delegate.getDataBase().update(table, set, where, System.currentTimeMillis() / 1000 , callback);
    }

    /**
     * 便捷更新
     */
    public Cancellable update(Map<String, String> body, T1Callback callback) {
        String table = body.get("table"), set = body.get("set"), where = body.get("where"), timestamp = body.get("timestamp");
        if (table == null || set == null || where == null) {
            callback.onFailure(new IllegalArgumentException("Update missing param: table | set | where"));
            return Cancellable.EMPTY;
        }
        return update(table, set, where, timestamp == null ? System.currentTimeMillis() / 1000 : (long) Double.parseDouble(timestamp), callback);
    }

    /**
     * 查询数据
     *
     * @param table      数据表
     * @param column     获取的列 (多个逗号分隔)
     * @param where      查询条件
     * @param sort       排序方式 （asc/desc）
     * @param sortColumn 排序字段 (默认id)
     * @param timestamp  时间戳 （秒)
     * @param callback   异步回调
     * @return 可取消的请求
     */
    @Override
    public Cancellable select(String table, String column, String where, String sort, String sortColumn, long timestamp, T1Callback callback) {
        return delegate.getDataBase().select(table, column, where, sort, sortColumn, timestamp, callback);
    }

    /**
     * 查询数据
     *
     * @param table      数据表
     * @param column     获取的列 (多个逗号分隔)
     * @param where      查询条件
     * @param sort       排序方式 （asc/desc）
     * @param sortColumn 排序字段 (默认id)
     * @param callback   异步回调
     * @return 可取消的请求
     */
    public Cancellable select(String table, String column, String where, String sort, String sortColumn, T1Callback callback) {
        return delegate.getDataBase().select(table, column, where, sort, sortColumn, System.currentTimeMillis() / 1000 , callback);
    }

    /**
     * 便捷查询
     */
    public Cancellable select(Map<String, String> body, T1Callback callback) {
        String table = body.get("table"), column = body.get("column"), where = body.get("where"),
                sort = body.get("sort"), sortColumn = body.get("sort_column"), timestamp = body.get("timestamp");
        if (table == null) {
            callback.onFailure(new IllegalArgumentException("Select missing param: table"));
            return Cancellable.EMPTY;
        }
        return select(table, column == null ? "*" : column, where == null ? "1" : where
                , sort == null ? "desc" : sort
                , sortColumn == null ? "id" : sortColumn
                , timestamp == null ? System.currentTimeMillis() / 1000 : (long) Double.parseDouble(timestamp), callback);
    }

    /**
     * 直接发送sql命令到服务器
     *
     * @param command   sql语句
     * @param timestamp 时间戳 （秒)
     * @param callback  异步回调
     * @return 可取消的请求
     */
    @Override
    public Cancellable command(String command, long timestamp, T1Callback callback) {
        return delegate.getDataBase().command(command, timestamp, callback);
    }

    /**
     * 直接发送sql命令到服务器
     *
     * @param command  sql语句
     * @param callback 异步回调
     * @return 可取消的请求
     */
    public Cancellable command(String command, T1Callback callback) {
        return delegate.getDataBase().command(command, System.currentTimeMillis() / 1000 , callback);
    }

    /* Not implemented */
    public <T extends T1DBEntity> Cancellable createTable(T entity, Class<T> entityClass, T1Callback callback) {
        throw new UnsupportedOperationException();
    }

    public <T extends T1DBEntity> Cancellable insert(T entity, Class<T> entityClass, T1Callback callback) {
        throw new UnsupportedOperationException();
    }

    public <T extends T1DBEntity> Cancellable delete(T entity, Class<T> entityClass, T1Callback callback) {
        throw new UnsupportedOperationException();
    }

    public <T extends T1DBEntity> Cancellable update(T entity, Class<T> entityClass, T1Callback callback) {
        throw new UnsupportedOperationException();
    }

    public Cancellable select(DBRequestJsonBody.SelectBody body, T1Callback callback) {
        return select(body.getTable(), body.getColumn(), body.getWhere(), body.getSort(),
                body.getSortColumn(), body.getTimestamp(), callback);
    }

    public Cancellable insert (DBRequestJsonBody.InsertBody body, T1Callback callback) {
        return insert(body.getTable(), body.getColumn(), body.getValue(), body.getTimestamp(), callback);
    }

    public Cancellable delete(DBRequestJsonBody.DeleteBody body, T1Callback callback) {
        return delete(body.getTable(), body.getWhere(), body.getTimestamp(), callback);
    }

    public Cancellable update(DBRequestJsonBody.UpdateBody body, T1Callback callback) {
        return update(body.getTable(), body.getSet(), body.getWhere(), body.getTimestamp(), callback);
    }
}
