/*
 * Adapter between a multi-row query callback and a user callback that wants a single row. It
 * forwards code and message unchanged with the first T1Map, or with null when no rows came back.
 */
package net.t1y.cloud.request;

import net.t1y.cloud.data.T1Map;

class QueryFirstRowCallback
implements T1Query.OnT1QueryCallback<T1Map[]> {
    private final T1Query query;
    private final T1Query.OnT1QueryCallback callback;

    QueryFirstRowCallback(T1Query t1Query, T1Query.OnT1QueryCallback onT1QueryCallback) {
        this.query = t1Query;
        this.callback = onT1QueryCallback;
    }

    static T1Query getQuery(QueryFirstRowCallback task) {
        return task.query;
    }

    // passes on only the first row of the result
    @Override
    public void done(int code, String msg, T1Map[] maps) {
        // Failures arrive with a null array and empty results with length 0; both give the user
        // null data, e.g. code 0 with the error message.
        if (maps == null || maps.length == 0) {
            this.callback.done(code, msg, null);
            return;
        }
        this.callback.done(code, msg, maps[0]);
    }
}
