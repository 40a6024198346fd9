/*
 * Reports the reply to a QueryPostTask through the caller's callback. A reply that decodes after
 * trimming becomes code 1 with the decoded text; anything else becomes code 0. Unlike the select
 * callbacks, it never touches the query's time.
 */
package net.t1y.cloud.request;

import net.t1y.cloud.T1Request;
import net.t1y.cloud.util.Http;

class QueryPostCallback implements Http.OnHttpCallback {

    private final QueryPostTask task;
    private final T1Query.OnT1QueryCallback callback;

    QueryPostCallback(QueryPostTask task, T1Query.OnT1QueryCallback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void onCallback(int responseCode, String response) {
        // drop the two-character suffix before decoding; a body that does not decode is an error text
        String decoded = response == null || response.length() <= 2 ? null : T1Request.decode(task.query.key.getPrivateKey(), response.substring(0, response.length() - 2));
        // A reply of two characters or fewer skips decoding. For example, "ok" is reported as code
        // 0 with "ok" as the message.
        if (decoded != null) {
            callback.done(1, decoded, null);
        } else {
            callback.done(0, response == null ? "未知错误" : response, null);
        }
    }
}
