package com.ixrotia.messaging.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotia.billing.DelayedBillingEvent;
import com.ixrotia.messaging.MessagingDeliveryException;
import com.ixrotia.messaging.VAPEvent;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The message client of the started system delivers events to a messaging server's URL through its
 * queues' watcher thread. The server here acknowledges each posted event by echoing its key (the
 * event's digest) in a response event, as Messenger checks.
 */
public class MessageClientTest {

    static final LinkedBlockingQueue<String> POSTED = new LinkedBlockingQueue<String>();

    static MessageDestination server;

    @BeforeClass
    public static void startSystemAndServer() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/events", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1;)
                body.write(b);
            String posted = body.toString("UTF-8");
            POSTED.add(posted);
            String key = posted.replaceAll("(?s).*&key=([^&]*)&.*", "$1");
            byte[] reply = ("<?xml version=\"1.0\"?><EPSEvents:Event xmlns:EPSEvents=\"" + VAPEvent.NAMESPACE_URI
                    + "\" EPSEvents:messageDigest=\"" + key + "\" EPSEvents:retryTime=\"1\"/>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        http.start();
        server = MessageDestination.createDestinationForURL("http://localhost:" + http.getAddress().getPort() + "/events");
    }

    @Test
    public void aSynchronousSendReturnsTheServersAcknowledgement() throws Exception {
        DelayedBillingEvent event = new DelayedBillingEvent("com.example.redeem", "1.0", "mydomain", 3, 0);
        ResponseEvent response = MessageClient.getInstance().sendSynchronous(event, server, 120000);

        assertEquals(event.getMessageDigest(), response.getRequestMessageDigest());
        assertEquals(1000, response.getRetryTime());
        String posted = POSTED.poll(10, TimeUnit.SECONDS);
        assertTrue(posted, posted.startsWith("event=" + URLEncoder.encode(event.toXMLString(), "UTF-8")));
        assertTrue(posted, posted.endsWith("&eventtype=com.example.redeem:1.0"));
    }

    @Test
    public void guaranteedAndDueDelayedEventsAreDeliveredAndLeaveTheStoredQueues() throws Exception {
        DelayedBillingEvent guaranteed = new DelayedBillingEvent("com.example.guaranteed", "1.0", "mydomain", 1, 0);
        DelayedBillingEvent delayed = new DelayedBillingEvent("com.example.delayed", "1.0", "mydomain", 2, -1000);
        MessageClient.getInstance().send(guaranteed, true, server);
        MessageClient.getInstance().sendDelayed(delayed, server);

        String all = POSTED.poll(120, TimeUnit.SECONDS) + POSTED.poll(120, TimeUnit.SECONDS);
        assertTrue(all, all.contains("com.example.guaranteed:1.0") && all.contains("com.example.delayed:1.0"));
        // A queue made again for the destination (as at the next start) loads nothing left to send.
        for (int i = 0; i < 100 && (new PersistantMessageQueue(server).getNextMessage() != null || new DelayedMessageQueue(server).queue.size() > 0); i++)
            Thread.sleep(100);
        assertEquals(null, new PersistantMessageQueue(server).getNextMessage());
        assertEquals(0, new DelayedMessageQueue(server).queue.size());
    }

    @Test
    public void aStoredGuaranteedEventIsLoadedAgainForItsDestination() throws Exception {
        MessageDestination unreachable = MessageDestination.createDestinationForURL("http://localhost:9/stored");
        DelayedBillingEvent event = new DelayedBillingEvent("com.example.stored", "1.0", "mydomain", 1, 0);
        new PersistantMessageQueue(unreachable).enqueue(event);

        assertEquals(event.getMessageDigest(), new PersistantMessageQueue(unreachable).getNextMessage().getMessageDigest());
    }

    @Test(expected = MessagingDeliveryException.class)
    public void aSynchronousSendThatNoServerAnswersFails() throws Exception {
        MessageClient.getInstance().sendSynchronous(new DelayedBillingEvent("com.example.lost", "1.0", "d", 1, 0),
                MessageDestination.createDestinationForURL("http://localhost:9/events"), 60000);
    }
}
