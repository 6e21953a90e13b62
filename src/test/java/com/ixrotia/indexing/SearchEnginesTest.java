package com.ixrotia.indexing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixrotia.indexing.autonomy.AutonomyCMEngine;
import com.ixrotia.indexing.generic.GenericEngineService;
import com.ixrotia.indexing.ultraseek.UltraseekCMEngine;
import com.ixrotia.indexing.verity.VerityCMEngine;
import com.ixrotia.services.ServiceConfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each engine indexes a document, delivered over HTTP as the content servlets deliver it, into
 * its collection, then finds it by a word of its text and not by a word that it lacks.
 */
public class SearchEnginesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;

    @Before
    public void serveDocument() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/report.html", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "<html><head><title>Quarterly report</title></head><body>The zebra migrates north.</body></html>".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void verityFindsIndexedDocumentByItsText() throws Exception {
        System.setProperty("verity.home", collectionHome("news"));
        SearchEngine engine = assertFindsIndexedDocument(new VerityCMEngine(), "indexing.verity.type=" + VerityCMEngine.class.getName()
            + "\nindexing.verity.broker.hostname=localhost\nindexing.verity.broker.port=9920"
            + "\nindexing.verity.news.controller.hostname=localhost\nindexing.verity.news.controller.port=9950"
            + "\nindexing.verity.news.indexer.hostname=localhost\nindexing.verity.news.indexer.port=9960"
            + "\nindexing.verity.news.crawler.hostname=localhost\nindexing.verity.news.crawler.port=9970"
            + "\nindexing.verity.news.jobname=news");
        assertEquals(0, hits(engine, "zebra", "giraffe"));
    }

    @Test
    public void verityStartsOnABrokerPortAbove32767() throws Exception {
        System.setProperty("verity.home", collectionHome("news"));
        VerityCMEngine engine = new VerityCMEngine();
        Properties props = new Properties();
        props.setProperty("indexing.verity.type", VerityCMEngine.class.getName());
        props.setProperty("indexing.verity.broker.hostname", "localhost");
        props.setProperty("indexing.verity.broker.port", "40000");
        engine.init(new ServiceConfig("indexing", "verity", props));
        assertNotNull(engine.getCollection("news"));
    }

    @Test
    public void ultraseekFindsIndexedDocumentByItsText() throws Exception {
        System.setProperty("ultraseek.home", collectionHome("news"));
        // Without the running content management there are no standard properties to extract.
        assertFindsIndexedDocument(new UltraseekCMEngine() {
            {
                extractionProperties = new java.util.ArrayList();
            }
        }, "indexing.ultraseek.type=" + UltraseekCMEngine.class.getName()
            + "\nindexing.ultraseek.hostname=localhost\nindexing.ultraseek.port=8765");
    }

    @Test
    public void autonomyFindsIndexedDocumentByItsText() throws Exception {
        System.setProperty("autonomy.home", collectionHome("news"));
        String temp = tmp.newFolder("temp").getPath();
        SearchEngine engine = assertFindsIndexedDocument(new AutonomyCMEngine(), "indexing.autonomy.type=" + AutonomyCMEngine.class.getName()
            + "\nindexing.autonomy.hostname=localhost\nindexing.autonomy.aciport=9000\nindexing.autonomy.autoindexerport=7000"
            + "\nindexing.autonomy.cleanupinterval=0\nindexing.autonomy.clienttempfilepath=" + temp
            + "\nindexing.autonomy.servertempfilepath=" + temp);
        assertEquals(0, hits(engine, "zebra", "giraffe"));
    }

    private String collectionHome(String collection) throws IOException {
        File home = tmp.newFolder("home");
        new File(home, collection).mkdir();
        return home.getPath();
    }

    private SearchEngine assertFindsIndexedDocument(GenericEngineService engine, String settings) throws Exception {
        Properties props = new Properties();
        props.load(new java.io.StringReader(settings));
        String[] code = settings.substring(0, settings.indexOf(".type")).split("\\.");
        engine.init(new ServiceConfig(code[0], code[1], props));

        IndexCollection collection = (IndexCollection) engine.getCollection("news");
        IndexEntry entry = collection.parse(new URL("http://localhost:" + server.getAddress().getPort() + "/report.html"));
        entry.setTitle("Quarterly report");
        collection.index(entry);

        assertEquals(1, hits(engine, "zebra"));
        assertEquals(0, hits(engine, "giraffe"));
        return engine;
    }

    private int hits(SearchEngine engine, String term) throws SearchException {
        return hits(engine, term, null);
    }

    /** A required term and, when given, a single OR term beside it. */
    private int hits(SearchEngine engine, String term, String orTerm) throws SearchException {
        SearchQuery query = engine.createQuery();
        query.addCollection(engine.getCollection("news"));
        query.addField("body", term, 0);
        if (orTerm != null)
            query.addField("body", orTerm, 2);
        return query.execute().getTotalResults();
    }
}
