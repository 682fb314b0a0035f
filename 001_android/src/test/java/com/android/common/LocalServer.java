/*
 * Runs a JDK HttpServer on a free local port with one root context for every path, so tests can
 * aim requests at url(path). Each answer echoes the method, the full URI and the request body, and
 * hits counts the requests.
 */
package com.android.common;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** A server on 127.0.0.1: answers "METHOD URI BODY", 404 for a path holding "missing", late for one holding "slow". */
public class LocalServer {
    /**
     * Counts every request, including those answered 404 or delayed.
     */
    public final AtomicInteger hits = new AtomicInteger();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system choose a free port; url reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            if (exchange.getRequestURI().getPath().contains("slow")) {
                try {
                    // An interrupt is ignored and just makes the answer come sooner.
                    Thread.sleep(300);
                } catch (InterruptedException ignore) {
                }
            }
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            // The declared length matches the bytes written. "missing" matches anywhere in the
            // path, for example "/missing.png".
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("missing") ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
