/*
 * Shared base for signed requests. It holds the two process-wide key slots that T1Cloud fills, and
 * wraps MD5 signing and AES encryption and decryption of payloads. Each instance also owns its own
 * HTTP client, Gson and JSON parser. Subclasses read a key by slot, sign an encrypted form, post
 * it, and decode the reply with decode. thread() lets a task run away from the caller's thread.
 */
package net.t1y.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import net.t1y.cloud.util.Http;
import net.t1y.t1cloud.common.util.AESUtil;
import net.t1y.t1cloud.common.util.MD5Util;

public class T1Request {
    /**
     * 密钥槽位：0 为短信（T1Cloud.init），1 为数据库（T1Cloud.initDB）
     */
    static final T1Key[] keys = new T1Key[2];

    private final Http http = new Http();
    private final Gson gson = new Gson();
    private final JsonParser jsonParser = new JsonParser();

    public static class T1Key {
        private final String publicKey;
        private final String privateKey;

        public T1Key(String publicKey, String privateKey) {
            this.publicKey = publicKey;
            this.privateKey = privateKey;
        }

        public String getPublicKey() {
            return publicKey;
        }

        public String getPrivateKey() {
            return privateKey;
        }
    }

    /**
     * slot must be 0 or 1; any other index throws ArrayIndexOutOfBoundsException.
     */
    protected T1Key getKey(int slot) {
        return keys[slot];
    }

    public static String stringToMD5(String text) {
        return MD5Util.encode(text);
    }

    /**
     * AES/CBC 加密后 Base64，与 net.t1y.t1cloud 相同
     */
    public static String encode(String privateKey, String text) {
        return AESUtil.encrypt(text, privateKey);
    }

    /**
     * @return 明文，解密失败时为 null
     */
    public static String decode(String privateKey, String text) {
        try {
            return AESUtil.decrypt(text, privateKey);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Http Http() {
        return http;
    }

    protected void thread(Runnable runnable) {
        // Each call starts a new unmanaged thread; no pool limits how many run at once.
        new Thread(runnable).start();
    }

    protected Gson getGson() {
        return gson;
    }

    public JsonParser getJsonParser() {
        return jsonParser;
    }

    /**
     * @return 当前时间（秒）
     */
    public int getTimestamp() {
        // Milliseconds are divided down to whole seconds and cast to int, e.g. 5999 ms gives 5.
        return (int) (System.currentTimeMillis() / 1000);
    }
}
