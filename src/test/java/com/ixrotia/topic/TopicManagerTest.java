package com.ixrotia.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A subscriber on a wild card topic hears, on a consumer thread, what the site manager publishes
 * when a page is added to a site.
 */
public class TopicManagerTest {

    @Test
    public void wildCardSubscriberHearsThePageAddedToASite() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        final LinkedBlockingQueue heard = new LinkedBlockingQueue();
        Subscriber subscriber = new Subscriber() {
            public void onMessage(TopicMessage message) {
                heard.add(message);
            }
        };
        TopicManager.getInstance().subscribe("vgn.site.added.*", subscriber);
        // A failing subscriber on a wider wild card topic, served first, keeps no one else from hearing.
        Subscriber failing = new Subscriber() {
            public void onMessage(TopicMessage message) {
                throw new IllegalStateException("a subscriber that fails");
            }
        };
        TopicManager.getInstance().subscribe("vgn.site.*", failing);

        Site site = SiteManager.getInstance().createSite("Topics", "topics.example.org");
        Page page = PageManager.getInstance().createPage("Home", "the front page", null);
        site.add(page);
        TopicMessage message;
        do {
            message = (TopicMessage) heard.poll(10, TimeUnit.SECONDS);
            assertNotNull("no message for the added page", message);
        } while (!page.getUID().equals(message.getProperty("repositoryElementUID")));
        assertEquals("vgn.site.added." + page.getUIDType(), message.getTopicName());
        assertEquals(site.getUID(), message.getProperty(TopicMessage.SITE_UID));
        TopicManager.getInstance().unsubscribe("vgn.site.added.*", subscriber);
        TopicManager.getInstance().unsubscribe("vgn.site.*", failing);
    }
}
