/*
 * Wraps a PortletApplicationSpi as a PortletApplication. Title, name, dates, availability and UID
 * calls are passed straight to the SPI, while the service provider is read once at construction
 * and kept. save registers the object in the UID registry, and delete removes it by UID inside a
 * transaction. Equality and hashing rest only on the UID, so two PortletApplication objects with
 * the same UID compare equal.
 */
package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletApplication;
import com.garderen.portal.portlet.management.external.PortletApplicationManager;
import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;
import com.garderen.portal.portlet.management.internal.implementation.PortletApplicationInternal;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;

import java.util.Date;
import java.util.Iterator;

public class StandardPortletApplication implements PortletApplication, PortletApplicationInternal {

    /**
     * The class object is looked up by name once and cached in a static field; loadClass turns a
     * missing class into NoClassDefFoundError.
     */
    private static final LogWrapper LOG = new LogWrapper((StandardPortletApplication.standardPortletApplicationClass == null ? (StandardPortletApplication.standardPortletApplicationClass = loadClass("com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortletApplication")) : StandardPortletApplication.standardPortletApplicationClass), "com.garderen.portal.portlet.management.internal.implementation");

    /**
     * Rejects a null SPI and reads its provider now, so getPortletServiceProvider later returns
     * this captured value rather than asking the SPI again.
     */
    public StandardPortletApplication(PortletApplicationSpi portletApplicationSpi) {
        if (portletApplicationSpi==null) {
            throw new NullPointerException("StandardPortletApplication.StandardPortletApplication(portletApplicationSpi=NULL){}");
        }
        this.portletApplicationSpi = portletApplicationSpi;
        this.provider = portletApplicationSpi.getPortletServiceProvider();
    }

    public String getTitle() {
        return portletApplicationSpi.getTitle();
    }

    public String getDescription() {
        return portletApplicationSpi.getDescription();
    }

    public Date getCreatedDate() {
        return portletApplicationSpi.getCreatedDate();
    }

    public String getName() {
        return portletApplicationSpi.getName();
    }

    public PagedIterator getPortletTypes(int pageSize) {
        // The SPI iterator is wrapped in StandardPortletType.PortletTypeIterator, then paged with
        // the same page size the SPI was given.
        Iterator pagedIterator = portletApplicationSpi.getPortletTypes(pageSize);
        return new CollectionPagedIterator(new StandardPortletType.PortletTypeIterator(pagedIterator), pageSize);
    }

    public PortletAvailability getPortletAvailability() {
        return portletApplicationSpi.getPortletAvailability();
    }

    public void save() throws PortletPersistenceException {
        try {
            // Saving only registers this object under its UID with the UID registry; a
            // UIDException is rethrown wrapped as PortletPersistenceException.
            UIDRegistry.getInstance().registerUID(this);
        } catch (UIDException uidex) {
            throw new PortletPersistenceException(uidex);
        }
    }

    public void delete() throws PortletPersistenceException {
        Transaction t = null;
        try {
            TransactionManager tMgr = TransactionManager.getInstance();
            t = tMgr.getTransaction();
            // The deletion runs after begin, and end sits in finally so it is still called when
            // deleteObjectFromUID throws.
            t.begin();
            PortletApplicationManager.getInstance().deleteObjectFromUID(getUID());
        } catch (UIDException uidex) {
            throw new PortletPersistenceException(uidex);
        } finally {
            t.end();
        }
    }

    public PortletServiceProvider getPortletServiceProvider() {
        return provider;
    }

    public PortletApplicationSpi getPortletApplicationSpi() {
        return portletApplicationSpi;
    }

    public String getUID() {
         return portletApplicationSpi.getID();
    }

    public String getUIDType() {
        return "PortletApplication"; //NON-NLS
    }

    public boolean equals(Object objectToTest){
        boolean equal = false;
        if( objectToTest==null )  return false;
        else if( objectToTest instanceof PortletApplication ){
            if(objectToTest==this) return true;
            else {
                // Comparison is by UID against any PortletApplication, not only this class, so the
                // result depends on the other object's getUID; hashCode uses the same UID to stay
                // consistent.
                equal = getUID().equals(((PortletApplication)objectToTest).getUID());
            }
        }
        else return false;
        return equal;
    }

    public int hashCode() {
        return getUID().hashCode();
    }

    /**
     * Package-private, unlike provider, so code in this package can reach the SPI directly.
     */
    PortletApplicationSpi portletApplicationSpi;
    private PortletServiceProvider provider;

    static Class standardPortletApplicationClass;
     static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
