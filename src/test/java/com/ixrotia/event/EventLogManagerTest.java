package com.ixrotia.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotia.common.WebUtils;
import com.ixrotia.users.PortalInstallFixture;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Events logged through the event log manager are written by the default FileEventLog into the
 * event directory; closing the log closes its file and stops its transmitter, and the next log's
 * transmitter posts the closed ".event" file to the event.transmit.url (here a receiver on this
 * machine) and moves it into the archive directory.
 */
public class EventLogManagerTest {

    @Test
    public void loggedEventsAreWrittenPostedAndArchived() throws Exception {
        PortalInstallFixture.start();
        LinkedBlockingQueue<String> posted = new LinkedBlockingQueue<String>();
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/receive", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1;)
                body.write(b);
            posted.add(body.toString("UTF-8"));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("OK".getBytes("UTF-8"));
            exchange.close();
        });
        http.start();
        File dir = Files.createTempDirectory("events").toFile();
        File archive = new File(dir, "archive");
        System.setProperty("event.directory", dir.getPath());
        System.setProperty("event.archive.directory", archive.getPath());
        System.setProperty("event.transmit.url", "http://localhost:" + http.getAddress().getPort() + "/receive");
        System.setProperty("event.transmit.interval.seconds", "1");

        Set<Thread> before = Thread.getAllStackTraces().keySet();
        EventLogManager.logEvent("EventLogManagerTest", EventLogManager.MODULE_USED_EVENT, "portlet 7");
        EventLogManager.logEvent("EventLogManagerTest", EventLogManager.EMPTY_MSG_EVENT, "only this");
        Set<Thread> schedulers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        schedulers.removeAll(before);
        schedulers.removeIf(thread -> !thread.getName().equals("TaskScheduler thread"));
        assertEquals(1, schedulers.size());
        EventLogManager.shutdown();
        for (Thread thread : schedulers) {
            thread.join(5000);
            assertFalse(thread.getName() + " still runs after the log is closed", thread.isAlive());
        }

        // The next log's transmitter sends the closed file at once.
        EventLogManager.logEvent("EventLogManagerTest", EventLogManager.EMPTY_MSG_EVENT, "next start");
        String post = posted.poll(90, TimeUnit.SECONDS);
        assertTrue(post, post.startsWith("path=") && post.contains(".event&data="));
        String data = WebUtils.decodeURL(post.substring(post.indexOf("&data=") + 6));
        assertTrue(data, data.contains("::EventLogManagerTest::403::Module used. portlet 7::"));
        assertTrue(data, data.contains("::EventLogManagerTest::199::only this::"));
        for (int i = 0; i < 100 && archive.list().length == 0; i++)
            Thread.sleep(100);
        assertEquals(1, archive.list().length);
        assertTrue(archive.list()[0].endsWith(".event"));
        assertEquals(0, dir.list((d, name) -> name.endsWith(".event")).length);
        EventLogManager.shutdown();
        http.stop(0);
    }
}
