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

    @Test
    public void postAnsweredWithCreatedIsSentOnce() throws Exception {
        final int[] posts = new int[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (++posts[0] == 1) {
                    exchange.getResponseHeaders().set("Location", "/orders/1");
                }
                exchange.sendResponseHeaders(posts[0] == 1 ? 201 : 200, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/orders");
            HttpURLConnection connection = (HttpURLConnection) WebData.getConnection(url, "POST", "item=book");
            assertEquals(201, connection.getResponseCode());
            assertEquals(1, posts[0]);
        } finally {
            server.stop(0);
        }
    }
}
