/*
 * Turns the reply to a QueryMapTaskOne select request into one call of the caller's T1Query
 * callback. The body is trimmed and decoded with the query's private key. A success code yields
 * code 1 with rows built by parserJSON using the supplied T1Map; anything else yields code 0 and
 * null.
 */
package net.t1y.cloud.request;

import com.google.gson.JsonArray;

import net.t1y.cloud.T1Request;
import net.t1y.cloud.data.T1Map;
import net.t1y.cloud.request.callback.BaseData;
import net.t1y.cloud.util.Http;

class QueryMapCallbackOne implements Http.OnHttpCallback {

    private final QueryMapTaskOne task;
    private final T1Query.OnT1QueryCallback callback;
    /**
     * This T1Map is handed on from the task unchanged and is used only when converting the rows of
     * a successful reply.
     */
    private final T1Map map;

    QueryMapCallbackOne(QueryMapTaskOne task, T1Query.OnT1QueryCallback callback, T1Map map) {
        this.task = task;
        this.callback = callback;
        this.map = map;
    }

    @Override
    public void onCallback(int responseCode, String response) {
        // In security mode this marks the shared query with a timestamp. The next task run on that
        // query then sees a nonzero time, sleeps 200 ms and clears it.
        if(task.query.security) {
            task.query.time = task.query.getTimestamp();
        }
        if (response == null) {
            callback.done(0, "未知错误", null);
        } else {
            // drop the two-character suffix before decoding
            String result = response.substring(0, response.length() - 2);
            result = T1Request.decode(task.query.key.getPrivateKey(), result);
            if (result == null) {
                // When decoding fails, the raw undecoded response becomes the message.
                callback.done(0, response, null);
            } else {
                BaseData baseData = task.query.parserResult(result);
                if (baseData.getCode() == 1) {

                    // Rows are parsed again from the decoded text at data.data. For example,
                    // {"data":{"data":[a,b]}} gives a 2-element array and a message ending in 2.
                    JsonArray data = task.query.getJsonParser().parse(result).getAsJsonObject().get("data")
                            .getAsJsonObject().get("data").getAsJsonArray();
                    callback.done(1, "查询成功，长度 ：" + data.size(), task.query.parserJSON(data, map));
                } else {
                    callback.done(0, baseData.getMsg(), null);
                }
            }
        }
    }
}
