/*
 * Tests the newer net.t1y.t1cloud SDK against the cloud server that CloudTestKit.cloud() starts as
 * a class rule. call() turns the callback API into a blocking call: it completes a future from
 * onSuccess or onFailure and waits up to ten seconds, so a failure surfaces as an
 * ExecutionException. Database tests pass raw SQL fragments to insert, select, update, command and
 * delete. Other tests cover argument checks of the map overloads, SMS send and verify, and the
 * server's signature check on a hand-built request.
 */
package net.t1y.t1cloud;

import static com.welrimex.ymcbox.CloudTestKit.printedBy;
import static com.welrimex.ymcbox.CloudTestKit.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.t1y.t1cloud.common.IT1;
import net.t1y.t1cloud.common.T1Callback;
import net.t1y.t1cloud.common.T1Cloud;
import net.t1y.t1cloud.common.T1Response;
import net.t1y.t1cloud.common.feature.db.T1Database;
import net.t1y.t1cloud.common.feature.sms.T1SMS;
import net.t1y.t1cloud.common.util.AESUtil;
import net.t1y.t1cloud.common.util.MD5Util;

import com.welrimex.ymcbox.CloudTestKit;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class T1CloudSdkTest {
    /**
     * Requests are signed with the MD5 of key, encrypted data and secret, as
     * serverRefusesTamperedSignature rebuilds by hand.
     */
    private static final String KEY = "10001", SECRET = "ymcboxt1cloudkey";
    @ClassRule
    public static final ExternalResource cloud = CloudTestKit.cloud();

    @Before
    public void setUp() throws Exception {
        T1Cloud.init(KEY, SECRET);
        T1Cloud.initDB(KEY, SECRET);
        // Removes rows of this class's user id that earlier tests left behind.
        query("DELETE FROM myservers WHERE user_id='sdk-new'");
    }

    /** Runs a request and waits for its callback. */
    static T1Response call(Consumer<T1Callback> request) throws Exception {
        CompletableFuture<T1Response> result = new CompletableFuture<>();
        request.accept(new T1Callback() {
            @Override
            public void onSuccess(T1Response response) {
                result.complete(response);
            }

            @Override
            public void onFailure(Throwable throwable) {
                result.completeExceptionally(throwable);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void databaseInsertSelectDelete() throws Exception {
        T1Database db = T1Cloud.getDatabase();
        // insert takes a column list and a raw VALUES tuple; code 1 means success.
        assertEquals(1, call(cb -> db.insert("myservers", "`ip`,`port`,`user_id`", "('sdk.example','19132','sdk-new')", cb)).getCode());
        T1Response select = call(cb -> db.select("myservers", "`ip`,`port`", "`user_id`='sdk-new'", "asc", "id", cb));
        assertEquals(1, select.getCode());
        // Rows come back as a list of maps under the "data" key of the response data. The port was
        // inserted as the string '19132' and is read back as that string.
        List<?> rows = (List<?>) select.getData().get("data");
        assertEquals(1, rows.size());
        assertEquals("sdk.example", ((Map<?, ?>) rows.get(0)).get("ip"));
        assertEquals("19132", ((Map<?, ?>) rows.get(0)).get("port"));
        assertEquals(1, call(cb -> db.delete("myservers", "`user_id`='sdk-new'", cb)).getCode());
        assertEquals(0, query("SELECT COUNT(*) FROM myservers WHERE user_id='sdk-new'"));
    }

    @Test
    public void valuesWithDoubleQuotesGoThroughEveryBuilder() throws Exception {
        T1Database db = T1Cloud.getDatabase();
        // Double quotes inside values must survive insert, update, select filters and a raw
        // command.
        assertEquals(1, call(cb -> db.insert("myservers", "`ip`,`port`,`user_id`", "('say \"hi\"','19132','sdk-new')", cb)).getCode());
        assertEquals(1, call(cb -> db.update("myservers", "`port`='1\"2'", "`ip`='say \"hi\"'", cb)).getCode());
        T1Response select = call(cb -> db.select("myservers", "`ip`,`port`", "`ip`='say \"hi\"'", "asc", "id", cb));
        Map<?, ?> row = (Map<?, ?>) ((List<?>) select.getData().get("data")).get(0);
        assertEquals("say \"hi\"", row.get("ip"));
        assertEquals("1\"2", row.get("port"));
        T1Response command = call(cb -> db.command("SELECT `ip` FROM myservers WHERE `user_id`=\"sdk-new\"", cb));
        assertEquals(1, ((List<?>) command.getData().get("data")).size());
        assertEquals(1, call(cb -> db.delete("myservers", "`ip`='say \"hi\"'", cb)).getCode());
        assertEquals(0, query("SELECT COUNT(*) FROM myservers WHERE user_id='sdk-new'"));
    }

    @Test
    public void mapCallsMissingAParamFailOnce() {
        T1Database db = T1Cloud.getDatabase();
        AtomicInteger failures = new AtomicInteger();
        // Ignores successes and only counts onFailure calls.
        T1Callback count = new T1Callback() {
            @Override
            public void onSuccess(T1Response response) {
            }

            @Override
            public void onFailure(Throwable throwable) {
                failures.incrementAndGet();
            }
        };
        // The body names only the table, so insert, delete and update each lack a required
        // parameter, and select gets an empty map. The count is read right after the calls, so the
        // failures must be reported synchronously: four calls, four failures in total.
        Map<String, String> body = new HashMap<>();
        body.put("table", "myservers");
        db.insert(body, count);
        db.delete(body, count);
        db.update(body, count);
        db.select(new HashMap<>(), count);
        assertEquals(4, failures.get());
    }

    @Test
    public void smsCodeIsSentAndOnlyTheRightCodeVerifies() throws Exception {
        T1SMS sms = T1Cloud.getSMS();
        String printed = printedBy(() -> call(cb -> sms.send("13800000042", cb)).getCode());
        Matcher code = Pattern.compile("sms code for 13800000042: (\\d{6})").matcher(printed);
        assertTrue(printed, code.find());
        // Picks a six-digit code that always differs from the real one.
        String wrong = code.group(1).equals("000000") ? "111111" : "000000";
        assertEquals(0, call(cb -> sms.verify("13800000042", wrong, cb)).getCode());
        assertEquals(1, call(cb -> sms.verify("13800000042", code.group(1), cb)).getCode());
    }

    @Test
    public void serverRefusesTamperedSignature() throws Exception {
        // Builds a select by hand: data is JSON AES-encrypted with the secret, and the signature
        // is the MD5 of key + data + secret. The untouched form must return 1.
        String data = AESUtil.encrypt("{\"table\":\"myservers\",\"column\":\"*\",\"where\":\"1\",\"timestamp\":1}", SECRET);
        String signature = MD5Util.encode(KEY + data + SECRET);
        assertEquals(1, call(cb -> T1Cloud.getIt1().post(IT1.baseUrl() + IT1.DataBase.selectUrl, form(data, signature), cb)).getCode());
        // Changes only the first character of the signature, to 'b' if it was 'a' and otherwise to
        // 'a', so it always differs. The server answers with code 0 rather than failing the call.
        String tampered = (signature.charAt(0) == 'a' ? "b" : "a") + signature.substring(1);
        T1Response refused = call(cb -> T1Cloud.getIt1().post(IT1.baseUrl() + IT1.DataBase.selectUrl, form(data, tampered), cb));
        assertEquals(0, refused.getCode());
    }

    private static Map<String, String> form(String data, String signature) {
        Map<String, String> form = new HashMap<>();
        form.put("key", KEY);
        form.put("data", data);
        form.put("signature", signature);
        form.put("type", "db");
        return form;
    }
}
