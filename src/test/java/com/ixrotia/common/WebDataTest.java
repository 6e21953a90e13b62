package com.ixrotia.common;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.Test;

/**
 * WebData's connections against a local server: redirects are followed by WebData itself.
 */
public class WebDataTest {

    private static HttpURLConnection request(HttpHandler handler, String method) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", handler);
        server.start();
        try {
            URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/orders");
            HttpURLConnection connection = (HttpURLConnection) WebData.getConnection(url, method, "item=book");
            connection.getResponseCode();
            return connection;
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void postAnsweredWithCreatedIsSentOnce() throws Exception {
        final int[] posts = new int[1];
        HttpURLConnection connection = request(new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (++posts[0] == 1) {
                    exchange.getResponseHeaders().set("Location", "/orders/1");
                }
                exchange.sendResponseHeaders(posts[0] == 1 ? 201 : 200, -1);
                exchange.close();
            }
        }, "POST");
        assertEquals(201, connection.getResponseCode());
        assertEquals(1, posts[0]);
    }

    @Test
    public void redirectToItselfEndsWithTheRedirectResponse() throws Exception {
        final int[] requests = new int[1];
        HttpURLConnection connection = request(new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                requests[0]++;
                exchange.getResponseHeaders().set("Location", "/orders");
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            }
        }, "GET");
        assertEquals(302, connection.getResponseCode());
        assertEquals(21, requests[0]);
    }
}
