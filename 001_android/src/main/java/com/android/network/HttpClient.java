/*
 * Sends blocking HTTP requests on the calling thread. get appends name=value pairs to the url and
 * post form-encodes a map into the body, and both then call request. request sets both timeouts,
 * writes any body, and reads the status: a 200 goes to onSuccess with the connection still open,
 * and any other code goes to onFailure with the server's message. Any exception, including one
 * thrown from onSuccess, goes to onFailure with NO_ANSWER. The connection is disconnected after
 * the callback returns, so onSuccess must read the response before it returns.
 */
package com.android.network;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * blocking http requests on HttpURLConnection, answered through OnHttpResult
 *
 */
public class HttpClient {
    /** the code given to onFailure when the server gave no answer */
    public static final int NO_ANSWER = -1;

    public interface OnHttpResult {
        void onSuccess(HttpURLConnection connection) throws Exception;

        void onFailure(int code, String exception);
    }

    /**
     * @param params name, value pairs added to the url as its query
     */
    public static void get(String url, int timeOut, OnHttpResult result, String... params) {
        StringBuilder query = new StringBuilder();
        // Pairs are read two at a time, so an odd last name without a value is dropped: ("a", "1",
        // "b") gives a=1.
        for (int i = 0; i + 1 < params.length; i += 2) {
            appendParam(query, params[i], params[i + 1]);
        }
        if (query.length() > 0) {
            // An existing query is extended: "x?k=v" with a=1 becomes "x?k=v&a=1".
            url += (url.contains("?") ? "&" : "?") + query;
        }
        request(url, timeOut, result, null);
    }

    /**
     * @param params sent form-encoded as the body
     */
    public static void post(String url, int timeOut, OnHttpResult result, HashMap<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            appendParam(body, param.getKey(), param.getValue());
        }
        // An empty map gives "", which is still non-null, so the request is still a POST, with an
        // empty body.
        request(url, timeOut, result, body.toString());
    }

    private static void appendParam(StringBuilder form, String name, String value) {
        try {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null name or value throws inside encode, and that becomes an
            // IllegalArgumentException.
            form.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void request(String url, int timeOut, OnHttpResult result, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            // A non-null body selects POST; a null body leaves the default GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Reading the response code sends the request and waits for the answer, within the
            // read timeout.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                result.onSuccess(connection);
            } else {
                result.onFailure(code, connection.getResponseMessage());
            }
        } catch (Exception e) {
            result.onFailure(NO_ANSWER, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
