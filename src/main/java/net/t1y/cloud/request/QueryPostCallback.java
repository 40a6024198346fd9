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
        if (response.contains("==")) {
            // drop the two-character suffix before decoding
            response = response.substring(0, response.length() - 2);
            response = T1Request.decode(task.query.key.getPrivateKey(), response);
            callback.done(1, response, (Void) null);
        } else {
            callback.done(0, response, (Void) null);
        }
    }
}
