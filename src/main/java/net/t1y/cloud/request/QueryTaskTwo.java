/*
 * Signs a prepared select payload and posts it to the select endpoint, with QueryCallbackTwo
 * turning the reply into rows. When the shared query's time is nonzero, the run first pauses 200
 * ms and clears it. Any checked exception is reported as code 0 with its message.
 */
package net.t1y.cloud.request;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import net.t1y.cloud.T1Request;

class QueryTaskTwo implements Runnable{

    final T1Query query;
    private final String enForm;
    private final T1Query.OnT1QueryCallback callback;

    QueryTaskTwo(T1Query query, String enForm, T1Query.OnT1QueryCallback callback) {
        this.query = query;
        this.enForm = enForm;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // The signature is the MD5 of public key, payload and private key, concatenated in
            // that order.
            String sigStr = query.key.getPublicKey() + enForm + query.key.getPrivateKey();
            String sign = T1Request.stringToMD5(sigStr);

            // pause briefly if the previous response left a timestamp
            if (query.time != 0) {
                Thread.sleep(200);
                // Resetting to 0 means only one run pauses per timestamp; the callback sets a new
                // one when the next secure-mode reply arrives.
                query.time = 0;
            }

            // The form body is key=public key, data=payload and signature=the MD5 above, with the
            // payload sent exactly as given.
            sigStr = "key=" + query.key.getPublicKey() + "&data=" + enForm + "&signature=" + sign;
            query.Http().post("https://api.t1y.net/api/v3/select", sigStr, new QueryCallbackTwo(this, callback));

        }catch (IOException e) {
            // Each caught checked exception ends the task with code 0, the exception's message and
            // null rows.
            callback.done(0, e.getMessage(), null);
        } catch (NoSuchAlgorithmException e) {
            callback.done(0, e.getMessage(), null);
        } catch (KeyManagementException e){
            callback.done(0, e.getMessage(), null);
        } catch (InterruptedException e){
            callback.done(0, e.getMessage(), null);
        }
    }
}
