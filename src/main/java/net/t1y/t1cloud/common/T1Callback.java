package net.t1y.t1cloud.common;

/**
 * Two-way result contract: onSuccess receives a T1Response, and onFailure receives the thrown
 * error.
 */
public interface T1Callback {
    void onSuccess(T1Response response);

    void onFailure(Throwable throwable);
}
