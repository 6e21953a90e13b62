package com.ixrotia.search.autonomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixrotia.common.WebUtils;
import com.ixrotia.search.ResultSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import org.junit.Test;

/**
 * A query of the Autonomy search driver asks the server for the user's text and page, and the
 * query string it saves brings back the same page. The server answers the catalog list and then
 * one hit, taking each request's path as sent (the driver puts its parameters in the path).
 */
public class AutonomyQueryTest {

    @Test
    public void aQueryAsksForItsTextAndPageAndItsQueryStringRestoresThem() throws Exception {
        final String[] asked = new String[1];
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 2; i++) {
                        Socket socket = server.accept();
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                        String path = in.readLine().split(" ")[1];
                        while (in.readLine().length() > 0) {
                        }
                        boolean catalogs = path.endsWith("qmethod=V");
                        if (!catalogs)
                            asked[0] = path.substring(path.lastIndexOf('/') + 1);
                        String body = catalogs ? "NUMDBS=1\n0=news\n" : "totalhits=21\nDoc_name=a\nURL_title=Fish\n";
                        socket.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes("UTF-8"));
                        socket.close();
                    }
                } catch (IOException e) {
                }
            }
        }.start();
        try {
            AutonomySearchEngine engine = new AutonomySearchEngine();
            engine.setEngineURL("http://localhost:" + server.getLocalPort());
            AutonomyQuery query = (AutonomyQuery) engine.createQuery();
            query.setQueryText("fish & chips");
            query.setPage(3);

            ResultSet results = query.execute();
            results.next();
            assertEquals("Fish", results.getTitle());
            Hashtable parameters = WebUtils.parseQueryString(asked[0]);
            assertEquals("fish & chips", parameters.get("querytext"));
            assertEquals("30", parameters.get("qnum"));

            AutonomyQuery restored = (AutonomyQuery) engine.createQuery();
            restored.setQueryString(query.getQueryString());
            assertEquals(3, restored.getPage());
            assertEquals(query.getQueryString(), restored.getQueryString());
        } finally {
            server.close();
        }
    }

    /** A server that does not answer in HTTP gives no catalogs and no results, and no crash. */
    @Test
    public void aServerThatDoesNotAnswerInHttpGivesNoResults() throws Exception {
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        socket.getInputStream().read(new byte[4096]);
                        socket.getOutputStream().write("not a web server\r\n\r\n".getBytes("UTF-8"));
                        socket.close();
                    }
                } catch (IOException e) {
                }
            }
        }.start();
        try {
            AutonomySearchEngine engine = new AutonomySearchEngine();
            engine.setEngineURL("http://localhost:" + server.getLocalPort());
            assertNull(engine.getCatalogs());
            AutonomyQuery query = (AutonomyQuery) engine.createQuery();
            query.setQueryText("fish");
            assertNull(query.execute());
        } finally {
            server.close();
        }
    }
}
