/*
 * Passes a Void-typed update result on to a Call.OnT1Callback, keeping code and message and always
 * giving null data.
 */
package net.t1y.cloud.iapp;

import net.t1y.cloud.request.T1Query;

class CallCallbackAdapter implements T1Query.OnT1QueryCallback<Void>{

    private final Call.OnT1Callback callback;

    CallCallbackAdapter(Call.OnT1Callback callback) {
        this.callback = callback;
    }

    @Override
    public void done(int code, String message, Void data) {
        callback.done(code, message, null);
    }
}
