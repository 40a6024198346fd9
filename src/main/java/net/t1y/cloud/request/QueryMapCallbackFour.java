/*
 * Turns the HTTP reply of a select sent by QueryMapTaskFour into one call of the user's callback.
 * The trimmed reply is AES-decoded with the query's private key and read into BaseData. On code 1
 * the data.data rows and the stored T1Map go to parserJSON, and the converted rows are passed on
 * with code 1. Otherwise code 0 is reported with a message and null data.
 */
package net.t1y.cloud.request;

import com.google.gson.JsonArray;

import net.t1y.cloud.T1Request;
import net.t1y.cloud.data.T1Map;
import net.t1y.cloud.request.callback.BaseData;
import net.t1y.cloud.util.Http;

class QueryMapCallbackFour
implements Http.OnHttpCallback {
    private final QueryMapTaskFour task;
    private final T1Query.OnT1QueryCallback callback;
    /**
     * Handed to parserJSON with the rows; not used otherwise in this class.
     */
    private final T1Map map;

    QueryMapCallbackFour(QueryMapTaskFour task, T1Query.OnT1QueryCallback onT1QueryCallback, T1Map t1Map) {
        this.task = task;
        this.callback = onT1QueryCallback;
        this.map = t1Map;
    }

    static QueryMapTaskFour getTask(QueryMapCallbackFour httpCallback) {
        return httpCallback.task;
    }

    @Override
    public void onCallback(int code, String value) {
        // In security mode the reply time is saved on the shared query, which makes the next task
        // wait before it posts.
        if (QueryMapTaskFour.getQuery(this.task).security) {
            QueryMapTaskFour.getQuery(this.task).time = QueryMapTaskFour.getQuery(this.task).getTimestamp();
        }
        // A null reply is reported with a fixed error message and code 0.
        if (value == null) {
            this.callback.done(0, "\u672a\u77e5\u9519\u8bef", (T1Map[])null);
        } else {
            // the two trailing characters are dropped before decoding
            String en = value.substring(0, value.length() - 2);
            String decode = T1Request.decode(QueryMapTaskFour.getQuery(this.task).key.getPrivateKey(), en);
            if (decode == null) {
                // Undecodable reply: the raw text is returned as the message.
                this.callback.done(0, value, (T1Map[])null);
            } else {
                BaseData data = QueryMapTaskFour.getQuery(this.task).parserResult(decode);
                if (data.getCode() == 1) {
                    // A second parse of the decoded text reaches the nested data.data array;
                    // parserResult covered code and message.
                    JsonArray jsonData = QueryMapTaskFour.getQuery(this.task).getJsonParser().parse(decode).getAsJsonObject().get("data").getAsJsonObject().get("data").getAsJsonArray();
                    // The row count is appended to a fixed prefix, e.g. four rows end the message
                    // in 4.
                    this.callback.done(1, "\u67e5\u8be2\u6210\u529f\uff0c\u957f\u5ea6 \uff1a" + jsonData.size(), QueryMapTaskFour.getQuery(this.task).parserJSON(jsonData, this.map));
                } else {
                    this.callback.done(0, data.getMsg(), (T1Map[])null);
                }
            }
        }
    }
}
