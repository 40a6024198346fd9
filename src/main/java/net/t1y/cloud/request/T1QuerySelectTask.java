/*
 * Signs an encrypted select form, may pause first, posts it to the fixed select endpoint and
 * decodes the reply into rows. It shares the T1Query's time and security fields with other
 * requests. A nonzero time makes the task wait 200 ms before posting. The reply handler stamps
 * time again when security mode is on. Success needs both a decodable reply and a parsed BaseData
 * code of 1.
 */
package net.t1y.cloud.request;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import com.google.gson.JsonArray;

import net.t1y.cloud.T1Request;
import net.t1y.cloud.data.T1Map;
import net.t1y.cloud.request.callback.BaseData;
import net.t1y.cloud.util.Http;

/**
 * Runs one select request and reports its outcome through callback: status 1 with the T1Map array
 * on success, status 0 for every failure, exceptions included.
 */
class T1QuerySelectTask implements Runnable {
    private final T1Query query;
    private final String en_form;
    private final T1Query.OnT1QueryCallback callback;
    
    T1QuerySelectTask(T1Query query, String en_form, T1Query.OnT1QueryCallback callback){
        this.query = query;
        this.en_form = en_form;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        try {
            // The signature covers en_form exactly as it is sent in the data field below.
            String signature = T1Request.stringToMD5(query.key.getPublicKey() + en_form + query.key.getPrivateKey());
            
            // 安全模式下上一次请求刚结束，稍作等待再发起请求
            if (query.time != 0) {
                Thread.sleep(200);
                // Clearing time here means a security-mode stamp delays only the next request, not
                // every later one.
                query.time = 0;
            }
            
            String form = "key" + "=" + query.key.getPublicKey() + "&" + "data" + "=" + en_form + "&" + "signature" + "=" + signature;
            query.Http().post("https://api.t1y.net/api/v3/select", form, new Http.OnHttpCallback() {
                @Override
                public void onCallback(int code, String text) {
                    if (query.security) {
                        // With security off no new stamp is set, so no further delay is armed.
                        query.time = query.getTimestamp();
                    }
                    
                    if (text != null) {
                        // 去掉响应末尾两个字符后再解密
                        String de = T1Request.decode(query.key.getPrivateKey(), text.substring(0, text.length() - 2));
                        if (de != null) {
                            BaseData data = query.parserResult(de);
                            if (data.getCode() == 1) {
                                // Rows are read from the nested data.data array of the decrypted
                                // JSON, separately from the BaseData parse used for the status
                                // check.
                                JsonArray ja = query.getJsonParser().parse(de).getAsJsonObject().get("data").getAsJsonObject().get("data").getAsJsonArray();
                                // The message carries the row count, e.g. three rows give "查询成功，长度
                                // ：3", and parserJSON converts the same array into the result.
                                callback.done(1, "查询成功，长度 ：" + ja.size(), query.parserJSON(ja));
                            } else {
                                callback.done(0, data.getMsg(), null);
                            }
                        } else {
                            // A reply that does not decode is treated as an error text and
                            // returned unchanged with status 0.
                            callback.done(0, text, null);
                        }
                    } else {
                        callback.done(0, "未知错误", null);
                    }
                }
            });
        } catch (IOException e) {
            callback.done(0, e.getMessage(), null);
        } catch (NoSuchAlgorithmException e) {
            callback.done(0, e.getMessage(), null);
        } catch (KeyManagementException e) {
            callback.done(0, e.getMessage(), null);
        } catch (InterruptedException e) {
            callback.done(0, e.getMessage(), null);
        }
    }
}
