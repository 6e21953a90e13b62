package licenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the licence (entitlement) server that EntitlementManager queries at
 * entitlement.servlet.url, which cannot be had. It refuses every query (HTTP 403, no licence),
 * so the portal stays unlicensed. Nothing points the portal at it: only the entitlement.servlet.url
 * setting can, as http://localhost:port/servlet/entitlement. Run: java licenceserver.LicenceServer [port]
 */
public class LicenceServer implements HttpHandler {

    public void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        while (in.read() != -1) {
            // the query is read and ignored
        }
        exchange.sendResponseHeaders(403, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8443;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/servlet/entitlement", new LicenceServer());
        server.start();
        System.out.println("Licence server stand-in refusing every query on http://localhost:" + port + "/servlet/entitlement");
    }
}
