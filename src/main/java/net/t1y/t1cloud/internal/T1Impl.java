/*
 * Core client that holds two key pairs, one for general resources set by init and one for the
 * database set by initDB, and lends them to DatabaseImpl and SMSImpl for signing. Those helpers
 * call signDB or signSMS and then post. post sends the form on a new thread, decrypts the reply
 * with the secret that matches the form's type, parses it with Gson and hands a T1Response to the
 * callback.
 */
package net.t1y.t1cloud.internal;

import android.util.Pair;

import com.google.gson.Gson;

import java.util.Map;

import net.t1y.t1cloud.common.Cancellable;
import net.t1y.t1cloud.common.IT1;
import net.t1y.t1cloud.common.T1Callback;
import net.t1y.t1cloud.common.T1Response;
import net.t1y.t1cloud.common.util.AESUtil;
import net.t1y.t1cloud.common.util.IBase64;
import net.t1y.t1cloud.common.util.MD5Util;
import net.t1y.t1cloud.util.Base64Impl;

public class T1Impl implements IT1 {

    private final IT1.DataBase dataBase = new DatabaseImpl(this);
    private final IT1.SMS sms = new SMSImpl(this);
    /**
     * Set by init: first is the key sent in requests, and second is the secret used both as the
     * AES key and as the signing suffix.
     */
    Pair<String, String> keyPair;
    /**
     * Same layout as keyPair, for database requests; set by initDB.
     */
    Pair<String, String> dbPair;

    public T1Impl() {
    }

    @Override
    public IBase64 getBase64() {
        return Base64Impl.getInstance();
    }

    /**
     * 初始化档案信息
     *
     * @param key    资源ID
     * @param secret 资源密钥
     */
    @Override
    public void init(String key, String secret) {
        keyPair = new Pair<>(key, secret);
    }

    /**
     * 初始化数据库接口
     *
     * @param key    数据库ID
     * @param secret 数据库接口密钥
     */
    @Override
    public void initDB(String key, String secret) {
        dbPair = new Pair<>(key, secret);
    }

    @Override
    public Cancellable get(String url, T1Callback onCallback) {
        return null;
    }


    /**
     * @param url        接口地址
     * @param body       参数
     * @param onCallback 成功回调 或 失败回调
     * @return Cancellable.EMPTY
     */
    @Override
    public Cancellable post(String url, Map<String, String> body, T1Callback onCallback) {
        if (url == null || body == null || onCallback == null) {
            throw new IllegalArgumentException("url, body, callback cannot be null");
        }
        // Each call starts its own thread, so onSuccess and onFailure run on that thread rather
        // than the caller's. The returned Cancellable.EMPTY gives no way to stop it.
        new Thread() {
            @Override
            public void run() {
                try {
                    String data = HttpUtil.blockPost(url, body);
                    String decode;
                    // 按请求类型选择对应的密钥解密响应
                    if (body.get("type").equals("db")) {
                        decode = decodeDB(data);
                    } else if (body.get("type").equals("sms")) {
                        decode = decode(data);
                    } else {
                        throw new IllegalStateException("won't happen");
                    }
                    Map map = new Gson().fromJson(decode, Map.class);
                    // Gson reads JSON numbers into a Map as doubles, so code arrives as, for
                    // example, 200.0; parsing that text as a float and casting it gives 200.
                    int code = (int) Float.parseFloat(map.get("code").toString());
                    String msg = map.get("msg").toString();
                    Map d = (Map) map.get("data");
                    T1Response response = new T1Response(code, msg, d);
                    onCallback.onSuccess(response);
                } catch (Throwable e) {
                    // Any failure goes to onFailure, whether it comes from the network,
                    // decryption, parsing or an exception thrown by onSuccess.
                    onCallback.onFailure(e);
                }
            }
        }.start();
        return Cancellable.EMPTY;
    }

    @Override
    public DataBase getDataBase() {
        return dataBase;
    }

    @Override
    public SMS getSMS() {
        return sms;
    }

    String decode(String text) {
        return AESUtil.decrypt(text, keyPair.second);
    }

    String decodeDB(String text) {
        return AESUtil.decrypt(text, dbPair.second);
    }

    String[] signDB(String body) {
        String key = dbPair.first;
        String secret = dbPair.second;
        String data = AESUtil.encrypt(body, secret);
        // The signature is the MD5 of the key, then the Base64 ciphertext, then the secret,
        // concatenated with no separator.
        String tempSign = key + data + secret;
        String signature = MD5Util.encode(tempSign);
        return new String[]{key, data, signature};
    }

    String[] signSMS(String body) {
        String key = keyPair.first;
        String secret = keyPair.second;
        String data = AESUtil.encrypt(body, secret);
        String tempSign = key + data + secret;
        String signature = MD5Util.encode(tempSign);
        return new String[]{key, data, signature};
    }
}
