package com.garderen.portal.portlet.management.internal.implementation.cache.markup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.garderen.portal.naming.external.PortalInitialContextProxy;
import com.garderen.portal.portlet.management.internal.implementation.cache.markup.implementation.MarkupCacheImpl;
import com.ixrotia.users.PortalInstallFixture;

import javax.naming.NamingException;

import org.junit.Test;

/**
 * The markup cache that the portlet render broker keeps a portlet's markup in, made by the
 * portal's cache factory: the other portlets' URL state between the cache tokens is filled in from
 * the request that reads the markup back.
 */
public class MarkupCacheTest {

    private static String markup(String otherPortletsState) {
        return "<a href=\"/portal/site/home?b=" + MarkupCache.TOKEN + otherPortletsState + MarkupCache.TOKEN + "&p=1\">next</a>";
    }

    @Test
    public void cachedMarkupTakesTheRequestsURLStateUntilInvalidated() throws Exception {
        PortalInstallFixture.installTables();
        MarkupCache cache = MarkupCacheManager.getInstance().getMarkupCache();
        cache.put("window1", new Markup(markup("&w2=a&e=")));

        assertEquals(markup("&w2=b&e="), cache.get("window1", "&w2=b&e=").getMarkup());
        cache.invalidate("window1");
        assertNull(cache.get("window1", "&w2=b&e="));
    }

    @Test
    public void markupExpiresAfterItsTimeToLive() throws Exception {
        PortalInstallFixture.installTables();
        MarkupCache cache = MarkupCacheManager.getInstance().getMarkupCache();
        cache.put("window2", new Markup(markup("&e=")), 1);

        assertEquals(markup("&e="), cache.get("window2", "&e=").getMarkup());
        Thread.sleep(1500);
        assertNull(cache.get("window2", "&e="));
    }

    /** Markup whose URL state between the tokens is empty, kept for a month (in seconds). */
    @Test
    public void markupWithAnEmptyURLStateIsKeptForAMonth() throws Exception {
        PortalInstallFixture.installTables();
        MarkupCache cache = MarkupCacheManager.getInstance().getMarkupCache();
        cache.put("window3", new Markup(markup("")), 30 * 24 * 60 * 60);

        assertEquals(markup("&w2=b"), cache.get("window3", "&w2=b").getMarkup());
    }

    /** A cache whose factory cannot be looked up fails when made, not on every later get. */
    @Test
    public void markupCacheWithoutItsFactoryIsNotMade() {
        PortalInitialContextProxy.provideInitialContextProxy(name -> { throw new NamingException(name); });
        try {
            assertThrows(IllegalStateException.class, () -> new MarkupCacheImpl().get("window4", ""));
        } finally {
            PortalInitialContextProxy.clearInitialContextProxy();
        }
    }
}
