package com.ixrotia.contentmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.common.internal.AdminTool;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.file.FileSystemConnector;
import com.ixrotia.contentmanagement.connectors.search.Indexable;
import com.ixrotia.contentmanagement.servlet.ContentDeliveryServlet;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchQuery;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.user.SystemUserGroupManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.ixrotia.users.PortalInstallFixture;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * RunIndexer crawls the file-system connector's folder into the Verity engine, which reads each
 * document from the content delivery servlet (served here under /portal/binary as the portal serves it);
 * the content manager's search engine then finds the document by a word of its text and not by a
 * word that it lacks.
 */
public class RunIndexerTest {

    @Test
    public void indexedFolderIsFoundThroughTheContentManagersSearchEngine() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/portal/binary/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                deliver(exchange);
            }
        });
        server.start();

        File install = PortalInstallFixture.start();
        File files = new File(install, "content-test");
        files.mkdirs();
        Files.write(new File(files, "report.html").toPath(),
            "<html><head><title>Quarterly report</title></head><body>The zebra migrates north.</body></html>".getBytes("UTF-8"));
        File verity = new File(install, "verity");
        new File(verity, "docs").mkdirs();
        System.setProperty("verity.home", verity.getPath());
        Files.write(new File(install, "config/properties.txt").toPath(), ("\nportal.contentservlet.host=localhost:" + server.getAddress().getPort()
            + "\nindexing_engine.default.type=com.ixrotia.indexing.verity.VerityCMEngine"
            + "\nindexing_engine.default.broker.hostname=localhost\nindexing_engine.default.broker.port=9920"
            + "\nindexing_engine.default.docs.indexer.hostname=localhost\nindexing_engine.default.docs.indexer.port=9960"
            + "\nindexing_engine.default.docs.crawler.hostname=localhost\nindexing_engine.default.docs.crawler.port=9970"
            + "\nindexing_engine.default.docs.controller.hostname=localhost\nindexing_engine.default.docs.controller.port=9950"
            + "\nindexing_engine.default.docs.jobname=docs"
            + "\ncontentmanagementconnector.files.type=com.ixrotia.contentmanagement.connectors.file.FileSystemConnector"
            + "\ncontentmanagementconnector.files.rootpath=" + files.getAbsolutePath()
            + "\ncontentmanagementconnector.files.search_engine=default\ncontentmanagementconnector.files.search_collection=docs"
            + "\ncontentmanagement.default.type=com.ixrotia.contentmanagement.middleware.ContentManagementMiddleware"
            + "\ncontentmanagement.default.0.connectorid=files\ncontentmanagement.default.0.mountpath=/files/\n").getBytes("UTF-8"),
            StandardOpenOption.APPEND);
        PortalInstallFixture.installTables();
        // The first admin account, as an administrator types it into AdminTool before the start.
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream("admin\nsecret\n".getBytes("UTF-8")));
        try {
            new AdminTool().initializeAdminAccountViaCLI(null);
        } finally {
            System.setIn(in);
        }
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        AuthenticationManager authentication = AuthenticationManager.getDefaultAuthenticationManager();
        authentication.authenticate("admin", "secret", authentication.getDefaultRealm());

        // RunIndexer ends with a minute's wait for asynchronous crawls, then shuts the system down;
        // this crawl is synchronous, and the engine is asked while the tool waits.
        Thread indexer = new Thread() {
            public void run() {
                RunIndexer.main(new String[] {"/files/"});
            }
        };
        indexer.setDaemon(true);
        indexer.start();
        SearchEngine engine = ContentManager.getIndexingEngine();
        for (long end = System.currentTimeMillis() + 60000; hits(engine, "zebra") == 0 && System.currentTimeMillis() < end;)
            Thread.sleep(500);
        // A document that is gone by the time it is indexed fails as an indexing error.
        FileSystemConnector connector = (FileSystemConnector) ServiceManager.getServiceManager("contentmanagementconnector").getServiceByID("files");
        ConnectorContext context = connector.createContext((User) SystemUserGroupManager.getInstance().getAdminSystemUserGroup()
            .getChildren(UserManager.getInstance().getUserEntityType(), true).iterator().next());
        Files.write(new File(files, "gone.html").toPath(), "<html><body>Gone</body></html>".getBytes("UTF-8"));
        Indexable gone = (Indexable) connector.getDocument(context, "/gone.html");
        new File(files, "gone.html").delete();
        try {
            gone.index(context);
            fail();
        } catch (IndexingException expected) {
        }
        server.stop(0);

        assertEquals(1, hits(engine, "zebra"));
        assertEquals(0, hits(engine, "giraffe"));
    }

    private static int hits(SearchEngine engine, String term) throws Exception {
        SearchQuery query = engine.createQuery();
        query.addCollection(engine.getCollection("default:docs"));
        query.addField(SearchQuery.FIELD_BODY, term, SearchQuery.MODIFIER_REQUIRED);
        return query.execute().getTotalResults();
    }

    /**
     * Hands a GET under /portal/binary/ to the content delivery servlet, as the servlet container does:
     * the path info after /portal/binary, decoded once, the query's parameters and the content type.
     */
    private static void deliver(final HttpExchange exchange) throws IOException {
        final String pathInfo = exchange.getRequestURI().getPath().substring("/portal/binary".length());
        final Properties parameters = new Properties();
        String[] pairs = exchange.getRequestURI().getRawQuery().split("&");
        for (int i = 0; i < pairs.length; i++)
            parameters.setProperty(pairs[i].substring(0, pairs[i].indexOf('=')), URLDecoder.decode(pairs[i].substring(pairs[i].indexOf('=') + 1), "UTF-8"));
        final HttpSession session = (HttpSession) proxy(HttpSession.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        });
        HttpServletRequest request = (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                return name.equals("getPathInfo") ? pathInfo : name.equals("getParameter") ? parameters.getProperty((String) args[0])
                    : name.equals("getSession") ? session : null;
            }
        });
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        final int[] status = {200};
        HttpServletResponse response = (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("setContentType"))
                    exchange.getResponseHeaders().set("Content-Type", (String) args[0]);
                if (method.getName().equals("sendError"))
                    status[0] = ((Integer) args[0]).intValue();
                return method.getName().equals("getOutputStream") ? new ServletOutputStream() {
                    public void write(int b) {
                        body.write(b);
                    }
                } : null;
            }
        });
        try {
            new ContentDeliveryServlet().doGet(request, response);
        } catch (Exception e) {
            status[0] = 500;
        }
        exchange.sendResponseHeaders(status[0], body.size());
        exchange.getResponseBody().write(body.toByteArray());
        exchange.close();
    }

    private static Object proxy(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, handler);
    }
}
