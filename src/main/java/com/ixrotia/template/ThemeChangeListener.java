/*
 * On any property change event, whatever its name or values, empties the whole cache that
 * ThemeChangeUtils supplies; a missing cache or a failed invalidation is only logged and not
 * rethrown to the code that fired the event.
 */
package com.ixrotia.template;

import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.log.LogWrapper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ThemeChangeListener implements PropertyChangeListener
{
    private static final LogWrapper LOG = new LogWrapper(ThemeChangeListener.class, "com.ixrotia.template");

    public void propertyChange(PropertyChangeEvent event)
    {
        Cache cache = ThemeChangeUtils.getCache();
        if (cache == null)
        {
            LOG.error("[ThemeChangeListener.propertyChange()]: could not invalidate cache, cache not available.",
                    new IllegalStateException("cache is null"));
            return;
        }
        try
        {
            // Clears every entry rather than only one theme's, since the event's contents are
            // never read.
            cache.invalidateAll();
        }
        catch (CacheException e)
        {
            LOG.error("[ThemeChangeListener.propertyChange()]: could not invalidate cache.", e);
        }
    }
}
