/*
 * Defines the client contract: init methods that take app credentials, nested DataBase and SMS
 * operation sets that return Cancellable and report through T1Callback, and generic get and post.
 * Bridge finds the implementation at runtime, first through ServiceLoader and then by a fixed
 * class name. RequestJsonBody supplies the string quoting that the request bodies use when
 * building JSON.
 */
package net.t1y.t1cloud.common;

import com.google.gson.JsonPrimitive;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

import net.t1y.t1cloud.common.util.IBase64;

public interface IT1 {
    /**
     * A fixed constant, separate from baseUrl(), which reads the system property instead.
     */
    String baseUrl = "https://api.backend.example";

    /**
     * 接口地址，取系统属性 t1.baseUrl（每次请求时读取），默认 https://api.t1y.net
     */
    static String baseUrl() {
        return System.getProperty("t1.baseUrl", "https://api.t1y.net");
    }

    void init(String appId, String appKey);
    void initDB(String appId, String appKey);
    IBase64 getBase64();
    DataBase getDataBase();
    SMS getSMS();

    Cancellable get(String url, T1Callback callback);
    Cancellable post(String url, Map<String, String> params, T1Callback callback);

    interface DataBase {
        String insertUrl = "/api/v3/insert",
                deleteUrl = "/api/v3/delete",
                updateUrl = "/api/v3/update",
                selectUrl = "/api/v3/select",
                commandUrl = "/api/v3/command.sql";

        Cancellable insert(String table, String column, String value, long timestamp, T1Callback callback);
        Cancellable delete(String table, String where, long timestamp, T1Callback callback);
        Cancellable update(String table, String set, String where, long timestamp, T1Callback callback);
        Cancellable select(String table, String column, String where, String sort, String sortColumn, long timestamp, T1Callback callback);
        Cancellable command(String command, long timestamp, T1Callback callback);
    }

    interface SMS {
        String sendUrl = "/api/v3/sendcode",
                verifyUrl = "/api/v3/codeverify";

        Cancellable send(String mobile, long timestamp, T1Callback callback);
        Cancellable verify(String mobile, String code, long timestamp, T1Callback callback);
    }

    interface RequestJsonBody {
        long getTimestamp();

        /** A JSON string literal of the value, escaped; null is sent as the text "null", as before. */
        default String quote(String value) {
            // Gson escapes the text and adds the surrounding quotes, so a"b becomes "a\"b".
            return new JsonPrimitive(String.valueOf(value)).toString();
        }
    }

    class Bridge {
        public static IT1 getInstance() {
            try {
                // Only the first provider found is used. Any Throwable during loading is swallowed
                // so that the reflective fallback still runs.
                ServiceLoader<IT1> loader = ServiceLoader.load(IT1.class);
                Iterator<IT1> iterator = loader.iterator();
                if (iterator.hasNext()) {
                    return iterator.next();
                }
            } catch (Throwable ignored) {
            }
            try {
                return (IT1) Class.forName("net.t1y.t1cloud.internal.T1Impl")
                        .getConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // A missing class gives an exception without a cause; constructor or instantiation
                // failures are wrapped with theirs.
                throw new RuntimeException("Can not find IT1 implementation");
            } catch (Exception e) {
                throw new RuntimeException("Can not create IT1 instance", e);
            }
        }
    }
}
