/*
 * Runs Request subclasses synchronously with run() against a LocalServer, whose echo of method,
 * URI and body shows exactly what was sent. Echo stores either the body or "code message" in the
 * shared answer field, so each step reads the result of the last run.
 */
package com.android.network;

import static org.junit.Assert.*;

import com.android.common.LocalServer;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class HttpClientTest {
    String answer;

    class Echo extends Request {
        Echo(String url, String... params) {
            super(url, params);
        }

        Echo(String url, HashMap<String, String> form) {
            super(url, form);
        }

        public void onSuccess(HttpURLConnection connection) throws Exception {
            answer = new String(connection.getInputStream().readAllBytes());
            // The body is read first. A url holding "throw" then makes onSuccess throw, which ends
            // in onFailure with NO_ANSWER and the exception text.
            if (url.contains("throw")) {
                throw new IllegalStateException("bad body");
            }
        }

        public void onFailure(int code, String exception) {
            answer = code + " " + exception;
        }
    }

    @Test
    public void getAndPostReachTheServerAsSentAndFailuresGiveTheirCode() throws Exception {
        LocalServer server = new LocalServer();
        // Parameters come as name/value pairs and are URL-encoded into the query, so the space in
        // "a b" becomes '+'.
        new Echo(server.url("/get"), "name", "a b", "x", "1").run();
        assertEquals("GET /get?name=a+b&x=1 ", answer);
        new Echo(server.url("/get")).run();
        assertEquals("GET /get ", answer);
        HashMap<String, String> form = new HashMap<>();
        form.put("score", "10&up");
        // A form map makes a POST with a form-encoded body, so "&" becomes "%26".
        new Echo(server.url("/post"), form).run();
        assertEquals("POST /post score=10%26up", answer);

        new Echo(server.url("/missing")).run();
        // A 404 reaches onFailure as the status code and the reason "Not Found".
        assertEquals("404 Not Found", answer);
        new Echo(server.url("/throw")).run();
        assertEquals(HttpClient.NO_ANSWER + " java.lang.IllegalStateException: bad body", answer);
        server.stop();
        // The stopped server's port refuses the connection, which is reported as NO_ANSWER with a
        // ConnectException.
        new Echo(server.url("/get")).setTimeOut(1).run();
        assertTrue(answer.startsWith(HttpClient.NO_ANSWER + " java.net.ConnectException"));
    }
}
