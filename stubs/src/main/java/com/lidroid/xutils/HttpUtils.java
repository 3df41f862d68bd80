// Stands in for xUtils 2's HttpUtils (written from the app's calls).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends a request on a worker thread through HttpURLConnection (so the JVM's proxy setting applies)
 * and reports to the callback on the main thread: onSuccess with the body text on HTTP 2xx,
 * onFailure otherwise.
 */
public class HttpUtils {

    /** Requests sent whose reply is not yet posted to the main thread; a test waits for none before it stops the server. */
    public static final AtomicInteger pending = new AtomicInteger();

    private int timeout;

    /** Connect and read timeout, in ms. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        pending.incrementAndGet();
        new Thread(() -> {
            try {
                ResponseInfo<String> info = new ResponseInfo<>(request(method, url, params));
                main.post(() -> callBack.onSuccess(info));
            } catch (HttpException e) {
                main.post(() -> callBack.onFailure(e, e.getMessage()));
            } catch (IOException e) {
                HttpException error = new HttpException(e.toString(), e);
                main.post(() -> callBack.onFailure(error, error.getMessage()));
            } finally {
                pending.decrementAndGet();
            }
        }).start();
    }

    private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException, HttpException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method.name());
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", params.getContentType());
            try (OutputStream out = connection.getOutputStream()) {
                params.writeTo(out);
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new HttpException("HTTP " + code + " " + connection.getResponseMessage(), null);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(readAll(in), params.getCharset());
            }
        } finally {
            connection.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
