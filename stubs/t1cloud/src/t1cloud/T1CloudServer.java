/*
 * Stand-in for the T1 cloud backend (database and SMS API v3), not the real service, for local
 * runs and tests. It checks the signature MD5(key + data + secret), decrypts data (AES/CBC/PKCS5Padding with the
 * secret, IV "t1ivk4o9t1ivk4o9", Base64), runs the SQL fragments on MariaDB and answers one line:
 * the encrypted {"code":1|0,"msg":...,"data":{"data":[rows]}}. SMS is not sent: sendcode prints
 * the code to stdout. Plain http for the new SDK, https (self-signed, CN=localhost) for the old one.
 * Settings: T1_JDBC_URL, T1_DB_USER, T1_DB_PASSWORD, T1_KEYSTORE (environment, with defaults).
 */
package t1cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class T1CloudServer implements Closeable {
    public static final String STORE_PASSWORD = "t1cloud";
    private static final byte[] IV = "t1ivk4o9t1ivk4o9".getBytes(StandardCharsets.UTF_8);
    private static final List<String> OPS = Arrays.asList("insert", "delete", "update", "select", "command.sql",
            "sendcode", "codeverify");

    private final String key;
    private final String secret;
    private final String jdbcUrl;
    private final Properties dbInfo = new Properties();
    private final File keyStore;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer http;
    private HttpsServer https;

    private T1CloudServer(String key, String secret, File keyStore) {
        this.key = key;
        this.secret = secret;
        this.keyStore = keyStore;
        this.jdbcUrl = env("T1_JDBC_URL", "jdbc:mariadb://127.0.0.1:3306/t1cloud");
        dbInfo.setProperty("user", env("T1_DB_USER", "t1cloud"));
        dbInfo.setProperty("password", env("T1_DB_PASSWORD", "t1cloud"));
    }

    /**
     * Starts both listeners on 127.0.0.1; a port of 0 picks a free one.
     */
    public static T1CloudServer start(String key, String secret, int httpPort, int httpsPort) throws Exception {
        T1CloudServer server = new T1CloudServer(key, secret,
                new File(env("T1_KEYSTORE", System.getProperty("java.io.tmpdir") + "/t1cloud-keystore.p12")));
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(server.sslContext()));
        for (HttpServer s : new HttpServer[]{server.http, server.https}) {
            s.createContext("/api/v3/", server::handle);
            s.setExecutor(server.executor);
            s.start();
        }
        return server;
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getHttpsPort() {
        return https.getAddress().getPort();
    }

    /**
     * The PKCS12 key store (password STORE_PASSWORD) that clients set as javax.net.ssl.trustStore.
     */
    public File getKeyStore() {
        return keyStore;
    }

    @Override
    public void close() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        T1CloudServer server = start(args.length > 0 ? args[0] : env("T1_KEY", "10001"),
                args.length > 1 ? args[1] : env("T1_SECRET", "ymcboxt1cloudkey"),
                Integer.parseInt(env("T1_HTTP_PORT", "8080")), Integer.parseInt(env("T1_HTTPS_PORT", "8443")));
        System.out.println("t1cloud: http://127.0.0.1:" + server.getHttpPort() + " https://localhost:"
                + server.getHttpsPort() + " trust store " + server.getKeyStore());
    }

    private static String env(String name, String def) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? def : value;
    }

    private SSLContext sslContext() throws Exception {
        if (!keyStore.exists()) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "t1cloud", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String op = exchange.getRequestURI().getPath().substring("/api/v3/".length());
        if (!OPS.contains(op)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body;
        try {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = encrypt(answer(op, parseForm(form)).toString()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String op, Map<String, String> form) {
        String data = form.get("data");
        if (!key.equals(form.get("key")) || data == null) {
            return reply(0, "key error", null);
        }
        try {
            if (!md5(key + data + secret).equalsIgnoreCase(String.valueOf(form.get("signature")))) {
                return reply(0, "signature error", null);
            }
            JsonReader reader = new JsonReader(new StringReader(decrypt(data.replaceAll("\\s", ""))));
            reader.setLenient(true);
            JsonObject body = JsonParser.parseReader(reader).getAsJsonObject();
            String table = "`" + String.valueOf(text(body, "table")).replace("`", "``") + "`";
            switch (op) {
                case "insert":
                    return sql("INSERT INTO " + table + " (" + text(body, "column") + ") VALUES " + text(body, "value"));
                case "delete":
                    return sql("DELETE FROM " + table + " WHERE " + text(body, "where"));
                case "update":
                    return sql("UPDATE " + table + " SET " + text(body, "set") + " WHERE " + text(body, "where"));
                case "select":
                    String sortColumn = orDefault(text(body, "sort_column"), "id");
                    return sql("SELECT " + orDefault(text(body, "column"), "*") + " FROM " + table
                            + " WHERE " + orDefault(text(body, "where"), "1")
                            + " ORDER BY `" + sortColumn.replace("`", "``") + "` "
                            + ("asc".equalsIgnoreCase(text(body, "sort")) ? "ASC" : "DESC"));
                case "command.sql":
                    return sql(text(body, "command"));
                case "sendcode":
                    String code = String.format("%06d", new SecureRandom().nextInt(1000000));
                    codes.put(text(body, "mobile"), code);
                    System.out.println("t1cloud: sms code for " + text(body, "mobile") + ": " + code);
                    return reply(1, "ok", null);
                default:
                    String sent = text(body, "code");
                    return sent != null && codes.remove(text(body, "mobile"), sent)
                            ? reply(1, "ok", null) : reply(0, "code error", null);
            }
        } catch (Exception e) {
            return reply(0, String.valueOf(e.getMessage()), null);
        }
    }

    private JsonObject sql(String sql) throws java.sql.SQLException {
        try (Connection connection = new org.mariadb.jdbc.Driver().connect(jdbcUrl, dbInfo);
             Statement statement = connection.createStatement()) {
            if (!statement.execute(sql)) {
                return reply(1, "ok", null);
            }
            JsonArray rows = new JsonArray();
            try (ResultSet rs = statement.getResultSet()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    JsonObject row = new JsonObject();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        String value = rs.getString(i);
                        row.add(meta.getColumnLabel(i), value == null ? JsonNull.INSTANCE : new JsonPrimitive(value));
                    }
                    rows.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("data", rows);
            return reply(1, "ok", data);
        }
    }

    private static JsonObject reply(int code, String msg, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String orDefault(String value, String def) {
        return value == null || value.trim().isEmpty() ? def : value;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    private String decrypt(String data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private String encrypt(String json) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }
}
