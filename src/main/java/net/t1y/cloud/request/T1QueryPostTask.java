/*
 * Encrypts a payload with the T1Query's private key, signs it, posts it as a form to the given URL
 * and reports the reply through the callback. Status 1 carries decrypted text; status 0 carries
 * the raw reply, "未知错误" or an exception message, always with a null result.
 */
package net.t1y.cloud.request;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import net.t1y.cloud.T1Request;
import net.t1y.cloud.util.Http;

class T1QueryPostTask implements Runnable {
    private final T1Query query;
    private final String data;
    private final String url;
    private final T1Query.OnT1QueryCallback callback;
    
    T1QueryPostTask(T1Query query, String data, String url,T1Query.OnT1QueryCallback callback){
        this.query = query;
        this.data = data;
        this.url = url;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        try {
            String en = T1Request.encode(query.key.getPrivateKey(), data);
            String signature = T1Request.stringToMD5(query.key.getPublicKey() + en + query.key.getPrivateKey());
            // The signature is stringToMD5 over public key, ciphertext and private key in that
            // order, and the ciphertext is sent as the data field exactly as signed.
            String form = "key" + "=" + query.key.getPublicKey() + "&" + "data" + "=" + en + "&" + "signature" + "=" + signature;
            query.Http().post(url, form, new Http.OnHttpCallback() {
                @Override
                public void onCallback(int code, String text) {
                    // 去掉末尾两个字符后能解密的为加密响应，其余视为错误信息
                    String de = text == null || text.length() <= 2 ? null : T1Request.decode(query.key.getPrivateKey(), text.substring(0, text.length() - 2));
                    // A null reply or one of two characters or fewer skips decode, so for example
                    // "ok" yields done(0, "ok", null).
                    if (de != null) {
                        callback.done(1, de, null);
                    } else {
                        callback.done(0, text == null ? "未知错误" : text, null);
                    }
                }
            });
        } catch (IOException e) {
            callback.done(0, e.getMessage(), null);
        } catch (NoSuchAlgorithmException e) {
            callback.done(0, e.getMessage(), null);
        } catch (KeyManagementException e) {
            callback.done(0, e.getMessage(), null);
        }
    }

}
