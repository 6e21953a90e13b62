package com.ixrotia.broadcaster.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.internal.CacheBroadcastListener;
import com.garderen.portal.cache.internal.CacheBroadcaster;
import com.garderen.portal.naming.PortalInitialContext;
import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.broadcaster.tools.SendEvent;
import com.ixrotia.broadcaster.tools.WatchEvents;
import com.ixrotia.common.Props;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.users.PortalInstallFixture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two nodes of a cluster on the portal's database: this JVM's portal, whose default broadcaster
 * is the SQL broadcaster, and a second SQL broadcaster that sends and polls under another node's
 * id.
 */
public class SQLBroadcasterTest {

    /** The SQL broadcaster of another node. */
    public static class OtherNode extends SQLBroadcaster {
        protected String getBroadcasterID() {
            return "other-node";
        }
    }

    private static final long WAIT = 10000;

    /** How WatchEvents prints the string event that SendEvent makes of its argument. */
    private static final String HEARD = "BroadcastEvent: test.event hello";

    @BeforeClass
    public static void startThePortalWithTheSQLBroadcaster() throws Exception {
        File install = PortalInstallFixture.start();
        Files.write(new File(install, "config/properties.txt").toPath(),
                ("\nbroadcaster.default.type=" + SQLBroadcaster.class.getName()
                        + "\nbroadcaster.default.poll_interval_millis=100\n").getBytes("UTF-8"),
                StandardOpenOption.APPEND);
        PortalInstallFixture.installTables();
    }

    private static SQLBroadcaster otherNode() throws Exception {
        Properties props = new Properties();
        props.setProperty("broadcaster.other.type", OtherNode.class.getName());
        props.setProperty("broadcaster.other.poll_interval_millis", "100");
        SQLBroadcaster node = (SQLBroadcaster) new ServiceConfig("broadcaster", "other", props).createService();
        node.start();
        return node;
    }

    private static Cache region(CacheFactory factory, final int[] loads) throws CacheException {
        return factory.createCache("test.region", Collections.singletonList(factory.createBroadcastingStrategy()),
                new CacheDataSource() {
                    public Object load(Object key, Map properties) {
                        return key + " " + ++loads[0];
                    }
                });
    }

    @Test
    public void anInvalidationReachesTheOtherNodesCache() throws Exception {
        final SQLBroadcaster node = otherNode();
        CacheFactory otherFactory = new CacheFactory(new CacheBroadcaster() {
            public void init() {
            }

            public void addListener(String type, final CacheBroadcastListener listener) {
                node.addListener(type, new BroadcastListener() {
                    public void broadcastReceived(BroadcastEvent event) {
                        listener.broadcastReceived(((MultiArgEvent) event).getArgs());
                    }
                });
            }

            public void sendEvent(String type, Map params) {
            }
        });
        int[] loads = new int[1];
        Cache other = region(otherFactory, loads);
        Cache local = region((CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI), new int[1]);

        assertEquals("k 1", other.get("k"));
        assertEquals("k 1", other.get("k"));
        local.invalidate("k");
        for (long end = System.currentTimeMillis() + WAIT; loads[0] == 1 && System.currentTimeMillis() < end;) {
            other.get("k");
            Thread.sleep(50);
        }
        assertEquals(2, loads[0]);
    }

    @Test
    public void aNodeOnItsOwnConnectionWithNoUserNameReachesThePortal() throws Exception {
        final LinkedBlockingQueue<BroadcastEvent> heard = new LinkedBlockingQueue<BroadcastEvent>();
        ((Broadcaster) ServiceManager.getServiceManager("broadcaster").getDefaultService()).addListener("test.direct",
                new BroadcastListener() {
                    public void broadcastReceived(BroadcastEvent event) {
                        heard.add(event);
                    }
                });
        // The node's own database settings, as HSQLDB takes them: no user or password entry.
        Properties props = new Properties();
        props.setProperty("broadcaster.direct.type", OtherNode.class.getName());
        props.setProperty("broadcaster.direct.settings", "direct.db");
        props.setProperty("direct.db.driver", Props.getProperty("default.db.driver"));
        props.setProperty("direct.db.url", Props.getProperty("default.db.url"));
        SQLBroadcaster node = (SQLBroadcaster) new ServiceConfig("broadcaster", "direct", props).createService();
        node.start();
        node.send(new StringEvent("test.direct", "hello"));
        assertNotNull(heard.poll(WAIT, TimeUnit.MILLISECONDS));
        node.stop();
    }

    @Test
    public void sendEventReachesWatchEvents() throws Exception {
        System.setProperty("broadcaster.default.type", OtherNode.class.getName());
        PrintStream out = System.out;
        ByteArrayOutputStream watched = new ByteArrayOutputStream();
        System.setOut(new PrintStream(watched, true));
        try {
            Thread watcher = new Thread() {
                public void run() {
                    WatchEvents.main(new String[0]);
                }
            };
            watcher.setDaemon(true);
            watcher.start();
            // The watcher hears only events sent after its start, so the event is sent until heard.
            for (long end = System.currentTimeMillis() + WAIT; watched.toString().indexOf(HEARD) < 0 && System.currentTimeMillis() < end;) {
                SendEvent.main(new String[] {"test.event", "hello"});
                Thread.sleep(500);
            }
        } finally {
            System.setOut(out);
        }
        assertTrue(watched.toString(), watched.toString().indexOf(HEARD) >= 0);
    }
}
