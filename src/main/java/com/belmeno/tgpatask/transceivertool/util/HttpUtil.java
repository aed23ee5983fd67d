/*
 * Sends HTTPS requests with a fixed-length body: putFile uploads a file and reports the status,
 * and post sends JSON and returns the answer text. Both build the connection in send, which writes
 * the whole body before returning, and both turn every exception into 0 or null and disconnect in
 * finally. Timeouts belong to the instance and apply to requests started after they are set.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtil {
    /**
     * Milliseconds, 10 seconds each by default.
     */
    private int mReadTimeout = 10000;
    private int mConnectTimeout = 10000;

    public void setmReadTimeout(int mReadTimeout) {
        this.mReadTimeout = mReadTimeout;
    }

    public void setmConnectTimeout(int mConnectTimeout) {
        this.mConnectTimeout = mConnectTimeout;
    }

    /**
     * PUTs the file's bytes to url. Returns the HTTP status, or 0 when no answer came.
     */
    public int putFile(String url, String contentType, String path) {
        HttpsURLConnection conn = null;
        try {
            // The whole file is read into memory first; a read failure returns 0 without
            // connecting.
            byte[] body = FileUtil.file2ByteArray(path);
            conn = send(url, "PUT", contentType, body);
            // Any status is returned as it is, including error codes such as 403 or 500.
            return conn.getResponseCode();
        } catch (Exception e) {
            LogUtil.e("TGPA", "put file exception: " + e);
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * POSTs body as JSON to url. Returns the answer's body, or null when there is no 200 answer.
     */
    public String post(String url, String body) {
        HttpsURLConnection conn = null;
        try {
            conn = send(url, "POST", "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            // Any other code, even another 2xx such as 204, yields null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.w("TGPA", "post answered " + conn.getResponseCode());
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e("TGPA", "post exception: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpsURLConnection send(String url, String method, String contentType, byte[] body) throws Exception {
        // The cast throws for a url that does not open an HTTPS connection, and the callers turn
        // that into 0 or null.
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(mConnectTimeout);
        conn.setReadTimeout(mReadTimeout);
        conn.setRequestMethod(method);
        conn.setRequestProperty("Content-Type", contentType);
        conn.setDoOutput(true);
        // Sends a Content-Length of exactly body.length without buffering, so the write below must
        // match it.
        conn.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        return conn;
    }
}
