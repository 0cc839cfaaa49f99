/*
 * Runs GET and form POST requests on a shared thread pool and delivers each result on the main
 * thread through a JieResponse. send builds the connection, writes any form body, checks the
 * status and reads the body; every path, including exceptions, ends in exactly one posted
 * onSuccess or onFailure.
 */
package com.evsafen.ui.util;

import android.os.Handler;
import android.os.Looper;

import com.evsafen.ui.handler.JieResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP. The body comes back as a String on the main thread; a failure message holds
 * the HTTP status code. When the system property jie.http.stub holds a base URL, a request for
 * https://HOST/PATH?QUERY goes to BASE/HOST/PATH?QUERY instead.
 */
public class JieHttpClient {

    /**
     * A cached pool starts a thread for each concurrent request and reuses idle ones, so requests
     * never wait behind one another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper so that response callbacks may touch views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void get(String url, JieResponse response) {
        send("GET", url, null, null, response);
    }

    public static void post(String url, Map<String, String> params, JieResponse response) {
        send("POST", url, null, params, response);
    }

    public static void post(String url, Map<String, String> headers, Map<String, String> params, JieResponse response) {
        send("POST", url, headers, params, response);
    }

    private static void send(final String method, final String url, final Map<String, String> headers, final Map<String, String> params, final JieResponse response) {
        executor.execute(() -> {
            try {
                // The connection goes to the rewritten URL, while the failure messages below still
                // quote the url as given.
                HttpURLConnection connection = (HttpURLConnection) new URL(getRequestUrl(url)).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (headers != null) {
                    // Headers are set before any body is written, since request properties can no
                    // longer change once the output stream is open.
                    for (Map.Entry<String, String> header : headers.entrySet()) connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (params != null) {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // Pairs are joined with & in the map's iteration order; URLEncoder turns a
                        // space into + and escapes & and =, e.g. {q: "a b"} becomes q=a+b. A null
                        // key or value makes encoding throw, which ends in onFailure.
                        if (body.length() > 0) body.append('&');
                        body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }
                    // An empty params map still sends a POST with an empty body; a null map sends
                    // no body at all.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream output = connection.getOutputStream()) {
                        output.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                // Only 2xx counts as success; e.g. a 404 reports "HTTP 404 " followed by the url.
                if (status < 200 || status > 299) {
                    mainHandler.post(() -> response.onFailure("HTTP " + status + " " + url));
                    return;
                }
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                try (InputStream input = connection.getInputStream()) {
                    input.transferTo(data);
                }
                // The body is always decoded as UTF-8, whatever charset the server declares.
                final String text = data.toString(StandardCharsets.UTF_8.name());
                mainHandler.post(() -> response.onSuccess(text));
            } catch (Exception e) {
                // String.valueOf gives the exception's class name and message, such as for a
                // timeout or an unknown host.
                mainHandler.post(() -> response.onFailure(String.valueOf(e)));
            }
        });
    }

    private static String getRequestUrl(String url) {
        String base = System.getProperty("jie.http.stub");
        if (base == null || base.isEmpty()) return url;
        return base.replaceAll("/+$", "") + "/" + url.replaceFirst("^https?://", "");
    }
}
