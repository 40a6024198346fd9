/*
 * Background job for a select whose reply goes to QueryMapCallbackFour. It signs the encrypted
 * form with the query's key pair and waits briefly if the last reply left a timestamp on the
 * query. Then it posts key, data and signature as a form body. The held T1Map is passed on for row
 * conversion. Checked exceptions from posting or sleeping become code 0 with the exception
 * message.
 */
package net.t1y.cloud.request;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import net.t1y.cloud.T1Request;
import net.t1y.cloud.data.T1Map;

class QueryMapTaskFour
implements Runnable {
    private final T1Query query;
    /**
     * Encrypted form, sent as the data field and included in the signature.
     */
    private final String enForm;
    private final T1Query.OnT1QueryCallback callback;
    /**
     * Carried through to the reply callback, which hands it to parserJSON.
     */
    private final T1Map map;

    QueryMapTaskFour(T1Query t1Query, String enForm, T1Query.OnT1QueryCallback onT1QueryCallback, T1Map t1Map) {
        this.query = t1Query;
        this.enForm = enForm;
        this.callback = onT1QueryCallback;
        this.map = t1Map;
    }

    static T1Query getQuery(QueryMapTaskFour task) {
        return task.query;
    }

    @Override
    public void run() {
        try {
            // signature = MD5(public key + form + private key)
            String signature = T1Request.stringToMD5(this.query.key.getPublicKey() + this.enForm + this.query.key.getPrivateKey());
            // short pause when a previous response left a timestamp
            if (this.query.time != 0) {
                Thread.sleep(200);
                // Clearing time makes the pause happen once per reply instead of on each following
                // task.
                this.query.time = 0;
            }
            // The public key and form in the body match those the signature was built from.
            String body = "key=" + this.query.key.getPublicKey() + "&data=" + this.enForm + "&signature=" + signature;
            // The callback is given this task so it can reach the shared query via getQuery.
            this.query.Http().post("https://api.t1y.net/api/v3/select", body, new QueryMapCallbackFour(this, this.callback, this.map));
        }
        catch (IOException iOException) {
            this.callback.done(0, iOException.getMessage(), null);
        }
        catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            this.callback.done(0, noSuchAlgorithmException.getMessage(), null);
        }
        catch (KeyManagementException keyManagementException) {
            this.callback.done(0, keyManagementException.getMessage(), null);
        }
        catch (InterruptedException interruptedException) {
            // Interruption during the pause reaches the user as code 0 with the exception message.
            this.callback.done(0, interruptedException.getMessage(), null);
        }
    }

}
