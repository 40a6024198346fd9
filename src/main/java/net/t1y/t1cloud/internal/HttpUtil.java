/*
 * Posts a map as an urlencoded form synchronously through one shared OkHttp client and returns the
 * response body as text. Any non-2xx status becomes an IOException that carries the code.
 */
package net.t1y.t1cloud.internal;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class HttpUtil {
    /**
     * One client for every call, so connections and the thread pool are reused across posts.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private HttpUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 同步提交表单（application/x-www-form-urlencoded），返回响应正文
     */
    static String blockPost(String url, Map<String, String> form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        // try-with-resources closes the response even when the status check throws, which returns
        // its connection to the shared client.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
