/*
 * Tests the older net.t1y.cloud SDK against a local T1CloudServer over HTTPS. startCloud starts
 * the server once for the class, points the SDK's t1.baseUrl at it and makes the JVM trust its key
 * store; each test re-initialises the SDK and removes rows of user 'sdk-old'. Callbacks complete
 * CompletableFutures that await() reads with a ten-second limit, so a callback that never fires
 * fails the test instead of hanging it. Besides database and SMS round trips, the class checks the
 * encode/decode pair and, through reflection, the SDK's request task and callback classes.
 */
package net.t1y.cloud;

import static com.welrimex.ymcbox.CloudTestKit.printedBy;
import static com.welrimex.ymcbox.CloudTestKit.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.t1y.cloud.data.T1Map;
import net.t1y.cloud.iapp.Call;
import net.t1y.cloud.request.T1Query;
import net.t1y.cloud.request.T1Sms;
import net.t1y.cloud.util.Http;
import net.t1y.t1cloud.common.IT1;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import t1cloud.T1CloudServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class T1CloudOldSdkTest {
    private static T1CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        // The app key and secret given here must match those passed to T1Cloud.init in setUp.
        cloud = T1CloudServer.start("10001", "ymcboxt1cloudkey", 0, 0);
        System.setProperty("t1.baseUrl", "https://localhost:" + cloud.getHttpsPort());
        // Replaces the JVM default trust store with the server's key store so the SDK's HTTPS
        // calls accept its certificate.
        System.setProperty("javax.net.ssl.trustStore", cloud.getKeyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", T1CloudServer.STORE_PASSWORD);
    }

    @AfterClass
    public static void stopCloud() {
        cloud.close();
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    @Before
    public void setUp() throws Exception {
        T1Cloud.init("10001", "ymcboxt1cloudkey");
        T1Cloud.initDB("10001", "ymcboxt1cloudkey");
        // Removes only rows this class creates, so tests start without each other's data.
        query("DELETE FROM myservers WHERE user_id='sdk-old'");
    }

    /**
     * get with a timeout throws TimeoutException if the callback has not fired within ten seconds.
     */
    private static Object[] await(CompletableFuture<Object[]> done) throws Exception {
        return done.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void queryInsertSelectAndCallUpdate() throws Exception {
        T1Map server = new T1Map("myservers");
        server.put("ip", "old.example");
        server.put("port", "19132");
        server.put("user_id", "sdk-old");
        CompletableFuture<Object[]> inserted = new CompletableFuture<>();
        T1Query.get().insert(server, (code, msg, unused) -> inserted.complete(new Object[]{code, msg}));
        // Code 1 in the callback means success throughout this SDK.
        assertEquals(1, await(inserted)[0]);

        T1Map where = new T1Map("myservers");
        where.put(T1Map.WHERE, "`user_id`='sdk-old'");
        CompletableFuture<Object[]> selected = new CompletableFuture<>();
        T1Query.get().selects(where, (code, msg, rows) -> selected.complete(new Object[]{code, rows}));
        Object[] result = await(selected);
        assertEquals(1, result[0]);
        T1Map[] rows = (T1Map[]) result[1];
        assertEquals(1, rows.length);
        assertEquals("old.example", String.valueOf(rows[0].get("ip")));

        CompletableFuture<Object[]> noColumn = new CompletableFuture<>();
        // A map with no COLUMN key names no row to update, so setData reports 0.
        Call.setData(Call.newMap("myservers"), "port", "1", (code, msg, unused) -> noColumn.complete(new Object[]{code, msg}));
        assertEquals(0, await(noColumn)[0]);

        T1Map row = Call.newMap("myservers");
        // COLUMN names which key identifies the row. Here user_id = 'sdk-old' selects the row
        // whose port becomes 19133.
        Call.put(row, T1Map.COLUMN, "user_id");
        Call.put(row, "user_id", "sdk-old");
        CompletableFuture<Object[]> updated = new CompletableFuture<>();
        Call.setData(row, "port", "19133", (code, msg, unused) -> updated.complete(new Object[]{code, msg}));
        assertEquals(1, await(updated)[0]);
        assertEquals(1, query("SELECT COUNT(*) FROM myservers WHERE user_id='sdk-old' AND port='19133'"));

        CompletableFuture<Object[]> refused = new CompletableFuture<>();
        // Setting a field named "@where" is refused with code 0.
        Call.setData(row, "@where", "1", (code, msg, unused) -> refused.complete(new Object[]{code, msg}));
        assertEquals(0, await(refused)[0]);
    }

    @Test
    public void smsSendThenVerify() throws Exception {
        T1Sms.reset();
        CompletableFuture<Object[]> sent = new CompletableFuture<>();
        // The server prints the SMS code instead of sending it; printedBy captures that output,
        // and the six digits are read with a regex.
        String printed = printedBy(() -> {
            T1Sms.get().send("13800000043", (code, text) -> sent.complete(new Object[]{code, text}));
            return await(sent);
        });
        assertEquals(1, sent.get()[0]);
        Matcher code = Pattern.compile("sms code for 13800000043: (\\d{6})").matcher(printed);
        assertTrue(printed, code.find());
        CompletableFuture<Object[]> verified = new CompletableFuture<>();
        T1Sms.get().verify("13800000043", code.group(1), (c, text) -> verified.complete(new Object[]{c, text}));
        assertEquals(1, await(verified)[0]);
    }

    @Test
    public void decodeOfGarbageOrWrongKeyIsNull() {
        // decode gives null both for text that is not valid ciphertext and for ciphertext made
        // with another key. Only the matching key restores the JSON.
        assertNull(T1Request.decode("ymcboxt1cloudkey", "not base64 at all!"));
        assertNull(T1Request.decode("0123456789abcdef", T1Request.encode("ymcboxt1cloudkey", "{\"code\":1}")));
        assertEquals("{\"code\":1}", T1Request.decode("ymcboxt1cloudkey", T1Request.encode("ymcboxt1cloudkey", "{\"code\":1}")));
    }

    @Test
    public void quotedTextBigNumberAndChosenColumnsRoundTrip() throws Exception {
        // Quotes and a backslash exercise escaping. The port 4294967296 is 2^32, beyond the 32-bit
        // range, and must come back as a Long.
        String ip = "say \"hi\" \\ ok";
        T1Map server = new T1Map("myservers");
        server.put("ip", ip);
        server.put("port", "4294967296");
        server.put("user_id", "sdk-old");
        CompletableFuture<Object[]> inserted = new CompletableFuture<>();
        T1Query.get().insert(server, (code, msg, unused) -> inserted.complete(new Object[]{code, msg}));
        assertEquals(1, await(inserted)[0]);
        assertEquals(1, query("SELECT COUNT(*) FROM myservers WHERE user_id='sdk-old' AND ip=?", ip));

        // With COLUMN set, keys with empty values list the columns to return. The row therefore
        // holds exactly user_id, ip and port.
        T1Map where = new T1Map("myservers");
        where.put(T1Map.COLUMN, "user_id");
        where.put("user_id", "sdk-old");
        where.put("ip", "");
        where.put("port", "");
        CompletableFuture<Object[]> selected = new CompletableFuture<>();
        T1Query.get().selects(where, (code, msg, rows) -> selected.complete(new Object[]{code, msg, rows}));
        Object[] result = await(selected);
        assertEquals(String.valueOf(result[1]), 1, result[0]);
        T1Map row = ((T1Map[]) result[2])[0];
        assertEquals(ip, row.get("ip"));
        assertEquals(4294967296L, row.get("port"));
        assertEquals(row.toString(), 3, row.size());
    }

    /**
     * Calls the first declared constructor of a class in net.t1y.cloud.request. args are padded
     * with null or trimmed to its parameter count, so missing trailing arguments arrive as null.
     */
    private static Object make(String name, Object... args) throws Exception {
        Constructor<?> c = Class.forName("net.t1y.cloud.request." + name).getDeclaredConstructors()[0];
        c.setAccessible(true);
        return c.newInstance(Arrays.copyOf(args, c.getParameterCount()));
    }

    @Test
    public void requestTasksReportSuccessAsOneAndFailureAsZero() throws Exception {
        T1Query q = T1Query.get();
        List<Object> got = new ArrayList<>();
        T1Query.OnT1QueryCallback<Object> cb = (code, msg, extras) -> got.add(code);
        // A canned encrypted reply with code 1 and an empty row list, plus a trailing CRLF.
        String rows = T1Request.encode("ymcboxt1cloudkey", "{\"code\":1,\"msg\":\"ok\",\"data\":{\"data\":[]}}") + "\r\n";
        // Each task class has a callback class named by replacing Task with Callback. Feeding that
        // callback the reply must report 1, which gives the first nine entries.
        for (String task : new String[]{"QueryTaskOne", "QueryTaskTwo", "QueryTaskThree", "QueryMapTaskOne", "QueryMapTaskTwo",
                "QueryTaskFour", "QueryTaskFive", "QueryMapTaskThree", "QueryMapTaskFour"}) {
            ((Http.OnHttpCallback) make(task.replace("Task", "Callback"), make(task, q, "", cb, new T1Map()), cb, new T1Map())).onCallback(200, rows);
        }
        // The post callback reports 1 for an encoded ok reply and 0 for a null body: entries ten
        // and eleven.
        Object post = make("QueryPostCallback", make("QueryPostTask", q, "", "", cb), cb);
        ((Http.OnHttpCallback) post).onCallback(200, T1Request.encode("ymcboxt1cloudkey", "{\"code\":1,\"msg\":\"ok\"}") + "\r\n");
        ((Http.OnHttpCallback) post).onCallback(200, null);
        ((Runnable) make("T1QueryPostTask", q, "{\"table\":\"myservers\",\"where\":\"0\"}", IT1.baseUrl() + T1Query.delete, cb)).run();
        ((T1Query.OnT1QueryCallback) make("QueryFirstRowCallback", q, cb)).done(1, "ok", new T1Map[0]);
        // After those come the T1QueryPostTask, run directly against the live server with where 0,
        // and the first-row callback; both report 1.
        assertEquals(Arrays.asList(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1), got);
    }
}
