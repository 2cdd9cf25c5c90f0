/*
 * Tests UrlInvoker against a throwaway HttpServer. A GET sends no content type and no body, while
 * a POST sends JSON with its body. Once the server is stopped, both calls return null instead of
 * throwing.
 */
package com.weltatro.locationdetector.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * UrlInvoker against a JDK HTTP server on a loopback port: it echoes method, content type and body.
 */
public class UrlInvokerTest {

    @Test
    public void getAndPostReturnTheBodyAndNullOnFailure() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getFirst gives null when the request has no Content-Type header. Joined into the
            // string, that null appears as the word null in the GET reply.
            byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The declared length is the exact byte count written below, so the client reads the
            // whole body.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
        try {
            assertEquals("GET null ", new UrlInvoker().invokeGet(url));
            assertEquals("POST application/json {\"id\":1}", new UrlInvoker().invokePost(url, "{\"id\":1}"));
        } finally {
            // The stop is in finally, so a failed assertion still frees the port.
            server.stop(0);
        }
        // Nothing listens on the port any more, so the connection fails.
        assertNull(new UrlInvoker().invokeGet(url));
        assertNull(new UrlInvoker().invokePost(url, "{}"));
    }
}
