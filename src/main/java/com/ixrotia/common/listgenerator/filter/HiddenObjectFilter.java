/*
 * Accepts an object only when the UID registry reports it visible; the registry singleton is
 * fetched once per filter, and each object is cast to UniquelyIdentifiable.
 */
package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

public class HiddenObjectFilter implements Filter {
    private static final LogWrapper LOG;
    private UIDRegistry uidRegistry = UIDRegistry.getInstance();

    public boolean accept(Object obj) {
        return this.uidRegistry.isVisible((UniquelyIdentifiable) obj);
    }

    static {
        LOG = new LogWrapper(HiddenObjectFilter.class, "com.ixrotia.common.listgenerator.filter");
    }
}
