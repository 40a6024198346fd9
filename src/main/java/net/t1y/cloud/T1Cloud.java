/*
 * Static entry points that fill or clear the two shared key slots in T1Request, which the request
 * classes read when they sign forms and decode replies.
 */
package net.t1y.cloud;

import net.t1y.cloud.request.T1Query;
import net.t1y.cloud.request.T1Sms;

public class T1Cloud {
    /**
     * 配置短信密钥（槽位 0）
     */
    public static void init(String publicKey, String privateKey) {
        // Replaces any earlier key in slot 0 for the whole process; nothing checks the arguments
        // for null.
        T1Request.keys[0] = new T1Request.T1Key(publicKey, privateKey);
    }

    /**
     * 配置数据库密钥（槽位 1）
     */
    public static void initDB(String publicKey, String privateKey) {
        T1Request.keys[1] = new T1Request.T1Key(publicKey, privateKey);
    }

    /**
     * 清除全部密钥
     */
    public static void logout() {
        T1Request.keys[0] = null;
        T1Request.keys[1] = null;
        // After the slots are emptied, the SMS and query helpers are reset as well.
        T1Sms.reset();
        T1Query.reset();
    }
}
