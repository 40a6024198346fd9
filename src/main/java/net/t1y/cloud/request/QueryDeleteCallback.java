/*
 * Turns the HTTP reply of a delete sent by QueryDeleteTask into one call of the user's callback.
 * After an optional timestamp update, the reply is trimmed and AES-decoded with the query's
 * private key. It is then read into BaseData, whose code and message go out unchanged with null
 * data.
 */
package net.t1y.cloud.request;

import net.t1y.cloud.T1Request;
import net.t1y.cloud.request.callback.BaseData;
import net.t1y.cloud.util.Http;

class QueryDeleteCallback
implements Http.OnHttpCallback {
    private final QueryDeleteTask task;
    private final T1Query.OnT1QueryCallback callback;

    QueryDeleteCallback(QueryDeleteTask task, T1Query.OnT1QueryCallback onT1QueryCallback) {
        this.task = task;
        this.callback = onT1QueryCallback;
    }

    @Override
    public void onCallback(int code, String value) {
        // In security mode the reply time is stored on the shared query, so the next task pauses
        // once before posting.
        if (QueryDeleteTask.getQuery(this.task).security) {
            QueryDeleteTask.getQuery(this.task).time = QueryDeleteTask.getQuery(this.task).getTimestamp();
        }
        if (value == null) {
            this.callback.done(0, "\u672a\u77e5\u9519\u8bef", null);
        } else {
            // the two trailing characters are dropped before decoding
            String en = value.substring(0, value.length() - 2);
            String decode = T1Request.decode(QueryDeleteTask.getQuery(this.task).key.getPrivateKey(), en);
            if (decode == null) {
                // Undecodable reply: code 0 with the raw text as the message.
                this.callback.done(0, value, null);
            } else {
                BaseData data = QueryDeleteTask.getQuery(this.task).parserResult(decode);
                // Deletes return no rows, so the server's code and message pass straight through;
                // unlike the select callbacks, code 1 is not treated specially.
                this.callback.done(data.getCode(), data.getMsg(), null);
            }
        }
    }
}
