/*
 * Public SMS entry point that forwards every call to the SMS service of the given IT1, and adds
 * overloads that fill in the current time.
 */
package net.t1y.t1cloud.common.feature.sms;

import net.t1y.t1cloud.common.Cancellable;
import net.t1y.t1cloud.common.IT1;
import net.t1y.t1cloud.common.T1Callback;

public class T1SMS implements IT1.SMS {

    private final IT1 delegate;

    public T1SMS(IT1 delegate) {
        this.delegate = delegate;
    }

    @Override
    public Cancellable send(String mobile, long timestamp, T1Callback callback) {
        // delegate.getSMS() is looked up on each call rather than stored.
        return delegate.getSMS().send(mobile, timestamp, callback);
    }

    public Cancellable send(String mobile, T1Callback callback) {
        // The timestamp is in whole seconds because integer division drops the milliseconds, so
        // 1500 ms becomes 1.
        return send(mobile, System.currentTimeMillis() / 1000, callback);
    }

    @Override
    public Cancellable verify(String mobile, String code, long timestamp, T1Callback callback) {
        return delegate.getSMS().verify(mobile, code, timestamp, callback);
    }

    public Cancellable verify(String mobile, String code, T1Callback callback) {
        return verify(mobile, code, System.currentTimeMillis() / 1000, callback);
    }

}
