/*
 * Sends form-encoded POST requests over HTTPS and passes the status code and body text to a
 * callback. post opens its connection through getConnection, which reads the timeout field each
 * time it builds a connection. So setConnectTimeout must be called before post for the new value
 * to apply. The stored user agent gets a default lazily in its getter.
 */
package net.t1y.cloud.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class Http {
    private String userAgent;
    /**
     * Milliseconds, used for both the connect and the read timeout; 10000 is ten seconds until
     * setConnectTimeout changes it.
     */
    private int time = 10000;

    public HttpURLConnection getConnection(String uri) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        // Anything not starting with "https" is refused with an IOException before any network
        // work is done.
        if (!uri.startsWith("https")) {
            throw new IOException("Url请更改为https");
        }
        // A new TLS context is created on every call; passing null for the key managers lets the
        // installed providers supply the defaults.
        SSLContext sslc = SSLContext.getInstance("TLS");
        KeyManager[] key = null;
        SecureRandom random = new SecureRandom();
        // Platform default trust managers
        sslc.init(key, null, random);
        SSLSocketFactory sslf = sslc.getSocketFactory();
        HttpsURLConnection conn = (HttpsURLConnection) new URL(null, uri).openConnection();
        conn.setConnectTimeout(time);
        conn.setSSLSocketFactory(sslf);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        conn.setRequestProperty("accept-charset", "UTF-8");
        conn.setRequestProperty("accept", "*/*");
        conn.setReadTimeout(time);
        // Output must be enabled before post writes the form body. The method and headers are all
        // fixed here, so callers only choose the URL.
        conn.setDoOutput(true);
        conn.setDoInput(true);
        return conn;
    }

    public String getUserAgent() {
        if (userAgent == null) {
            setUserAgent("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
        }
        return userAgent;
    }

    public void post(String url, String data, OnHttpCallback callback) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        InputStream is = null;
        BufferedReader br = null;
        HttpURLConnection conn = getConnection(url);
        conn.connect();
        // The whole string is URL-encoded, then the encoded '=' and '&' are turned back so a
        // prepared "k1=v1&k2=v2" keeps its pairs; "a=x y&b=1" becomes "a=x+y&b=1". The result is
        // ASCII, so getBytes below does not depend on the platform charset.
        data = URLEncoder.encode(data, "UTF-8").replace("%3D", "=").replace("%26", "&");
        OutputStream os = conn.getOutputStream();
        if (data != null && data.length() > 0) {
            os.write(data.getBytes());
        }
        // Only status 200 counts as success; every other code, other 2xx codes included, reaches
        // the callback with a fixed error text instead of the server's body.
        if (conn.getResponseCode() == 200) {
            is = conn.getInputStream();
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String line;
            // readLine drops line endings, so each line gets a CRLF appended, including one after
            // the last line.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\r\n");
            }
            data = sb.toString();
            // The callback runs on the caller's thread, before the streams below are closed.
            callback.onCallback(conn.getResponseCode(), data);
        } else {
            callback.onCallback(conn.getResponseCode(), "请求错误！");
        }
        if (br != null) {
            br.close();
        }
        if (is != null) {
            is.close();
        }
        if (os != null) {
            os.close();
        }
        System.gc();
    }

    public interface OnHttpCallback {
        void onCallback(int code, String returnString);
    }

    public void setConnectTimeout(int time) {
        // Takes seconds; 5 becomes 5000 ms.
        this.time = time * 1000;
    }

    public void setUserAgent(String UserAgent) {
        this.userAgent = UserAgent;
    }
}
