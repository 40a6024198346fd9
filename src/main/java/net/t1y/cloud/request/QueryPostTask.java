/*
 * Encodes caller data with the query's private key, signs it and posts it to a URL chosen by the
 * caller, with QueryPostCallback handling the reply. Unlike the select tasks, it takes raw data,
 * never reads or resets the query's time and never pauses.
 */
package net.t1y.cloud.request;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import net.t1y.cloud.T1Request;

class QueryPostTask implements Runnable{

    final T1Query query;
    private final String data;
    private final String url;
    private final T1Query.OnT1QueryCallback callback;

    QueryPostTask(T1Query query, String data, String url, T1Query.OnT1QueryCallback callback) {
        this.query = query;
        this.data = data;
        this.url = url;
        this.callback = callback;
    }
    @Override
    public void run() {
        try {
            // Encoding comes first because both the data field and the signature use the encoded
            // text, not the raw data.
            String encode = T1Request.encode(query.key.getPrivateKey(), data);

            // The signature is the MD5 of public key, encoded data and private key, in that order.
            String sigstr = "key=" + query.key.getPublicKey() + "&data=" + encode + "&signature=" +
                    T1Request.stringToMD5(query.key.getPublicKey() + encode + query.key.getPrivateKey());

            query.Http().post(url, sigstr, new QueryPostCallback(this, callback));
        } catch (IOException e) {
            // Checked exceptions from encoding, hashing or connection setup are reported as code 0
            // with the exception's message.
            callback.done(0, e.getMessage(), null);
        } catch (NoSuchAlgorithmException e) {
            callback.done(0, e.getMessage(), null);
        } catch (KeyManagementException e) {
            callback.done(0, e.getMessage(), null);
        }

    }
}
