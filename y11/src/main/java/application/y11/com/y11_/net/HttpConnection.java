/*
 * Small HTTP client on HttpURLConnection. open applies 15 s timeouts and headers, and read
 * optionally posts a body and returns the whole response as UTF-8 text. The GET and POST helpers
 * build the query or body and go through these two. Any status other than 200 becomes an
 * IOException, and a socket timeout is rethrown as ConnectTimeoutException.
 */
package application.y11.com.y11_.net;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 请求：返回应答体，失败时抛出异常（超时为 ConnectTimeoutException）
 */
public class HttpConnection {
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    /**
     * GET，参数拼在地址后面
     */
    public static String getConnection(String url, HashMap<String, String> headers, HashMap<String, String> params) throws Exception {
        String query = encode(params);
        if (query.length() > 0) {
            // Picks the joiner from the URL: nothing after a trailing '?', '&' when a query
            // already exists, otherwise '?'. For example, "a?x=1" plus "y=2" gives "a?x=1&y=2".
            url += (url.endsWith("?") ? "" : url.contains("?") ? "&" : "?") + query;
        }
        return read(open(url, headers), null);
    }

    /**
     * POST，参数以表单或 Json 提交
     */
    public static String postConnection(String url, HashMap<String, String> params, HashMap<String, String> headers, boolean isJson) throws Exception {
        HttpURLConnection conn = open(url, headers);
        // A null map becomes "{}" in Json mode and an empty body in form mode. Even an empty body
        // is non-null, which is what makes read switch to POST.
        String body = isJson ? new JSONObject(params == null ? new HashMap<String, String>() : params).toString() : encode(params);
        conn.setRequestProperty("Content-Type", (isJson ? "application/json" : "application/x-www-form-urlencoded") + ";charset=UTF-8");
        return read(conn, body.getBytes("UTF-8"));
    }

    static HttpURLConnection open(String url, HashMap<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    /**
     * 发出请求（body 不为 null 时以 POST 提交）并读取应答体
     */
    static String read(HttpURLConnection conn, byte[] body) throws IOException {
        try {
            // A null body leaves the request method as the caller set it, GET by default.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // Only 200 counts as success, so 204 or 206 answers also throw here.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + conn.getURL());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException(e.getMessage());
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Joins key=value pairs with '&', both URL-encoded as UTF-8, and a null value gives "key=".
     * Order follows HashMap iteration, and null or empty params give "".
     */
    private static String encode(HashMap<String, String> params) throws IOException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        }
        return query.toString();
    }
}
