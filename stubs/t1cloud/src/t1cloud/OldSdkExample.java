/*
 * Sets the server address and trust store properties, then waits on a latch sized to the expected
 * callbacks: one for verify, else three for insert, the select chained in its callback, and send.
 */
package t1cloud;

import java.util.concurrent.CountDownLatch;

import net.t1y.cloud.T1Cloud;
import net.t1y.cloud.data.T1Map;
import net.t1y.cloud.request.T1Query;
import net.t1y.cloud.request.T1Sms;

/**
 * README example of the old-generation library (net.t1y.cloud) against the stand-in server of
 * start.sh. Without arguments: insert, select and send a code; with the code the server printed:
 * verify it.
 */
public class OldSdkExample {
    public static void main(String[] args) throws Exception {
        System.setProperty("t1.baseUrl", System.getProperty("t1.baseUrl", "https://localhost:8443"));
        System.setProperty("javax.net.ssl.trustStore", "/tmp/t1cloud-keystore.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", T1CloudServer.STORE_PASSWORD);
        T1Cloud.init("10001", "ymcboxt1cloudkey");
        T1Cloud.initDB("10001", "ymcboxt1cloudkey");
        CountDownLatch done = new CountDownLatch(args.length > 0 ? 1 : 3);
        if (args.length > 0) {
            T1Sms.get().verify("13800000000", args[0], (code, text) -> {
                System.out.println("verify: " + code + " " + text);
                done.countDown();
            });
        } else {
            T1Map server = new T1Map("myservers");
            server.put("ip", "127.0.0.1");
            server.put("port", "19132");
            server.put("user_id", "7");
            T1Query.get().insert(server, (code, msg, unused) -> {
                System.out.println("insert: " + code + " " + msg);
                done.countDown();
                T1Map where = new T1Map("myservers");
                where.put(T1Map.WHERE, "`user_id`='7'");
                T1Query.get().selects(where, (c, m, rows) -> {
                    System.out.println("select: " + c + " " + m);
                    for (T1Map row : rows == null ? new T1Map[0] : rows) {
                        System.out.println("  " + row);
                    }
                    done.countDown();
                });
            });
            T1Sms.get().send("13800000000", (code, text) -> {
                System.out.println("send: " + code + " " + text);
                done.countDown();
            });
        }
        done.await();
    }
}
