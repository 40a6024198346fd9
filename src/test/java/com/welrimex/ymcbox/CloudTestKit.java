package com.welrimex.ymcbox;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import android.widget.TextView;
import android.widget.Toast;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import t1cloud.T1CloudServer;

/** Test helpers: JDBC on the stand-in cloud database (stubs/t1cloud), a main-looper poll, toast text. */
public final class CloudTestKit {
    private CloudTestKit() {
    }

    /** A class rule: the cloud stand-in runs for the test class, the new SDK pointed at its http port. */
    public static ExternalResource cloud() {
        return new ExternalResource() {
            private T1CloudServer server;

            @Override
            protected void before() throws Throwable {
                server = T1CloudServer.start("10001", "ymcboxt1cloudkey", 0, 0);
                System.setProperty("t1.baseUrl", "http://127.0.0.1:" + server.getHttpPort());
            }

            @Override
            protected void after() {
                server.close();
            }
        };
    }

    /** Runs sql with args; returns the first column of the first row, or the update count. */
    public static int query(String sql, Object... args) throws Exception {
        Properties props = new Properties();
        props.setProperty("user", "t1cloud");
        props.setProperty("password", "t1cloud");
        try (Connection c = new org.mariadb.jdbc.Driver().connect("jdbc:mariadb://127.0.0.1:3306/t1cloud", props);
             PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            if (!st.execute()) {
                return st.getUpdateCount();
            }
            try (ResultSet rs = st.getResultSet()) {
                return rs.next() ? rs.getInt(1) : -1;
            }
        }
    }

    /** Forgets FileProvider's static roots, which would outlive Robolectric's storage folders (new each test). */
    public static void freshFileProvider() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Idles the main looper until check holds, for at most 5 s. */
    public static boolean await(java.util.function.BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (check.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Text of the latest toast, plain or blankj ToastUtils (its view holds android:id/message). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView message = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        return String.valueOf(message != null ? message.getText() : ShadowToast.getTextOfLatestToast());
    }

    /** Runs action and returns what was printed to System.out meanwhile (the stand-in prints SMS codes). */
    public static String printedBy(java.util.concurrent.Callable<?> action) throws Exception {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(buffer, true, "UTF-8"));
        try {
            action.call();
        } finally {
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }
}
