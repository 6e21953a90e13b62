package com.ixrotia.mws.model;

import java.io.Serializable;

/**
 * @see java.io.Serializable
 */
public class BillingEventSet implements Serializable {

    /**
     * Default serialVersionUID for BillingEventSet instances. Increment on any
     * incompatible upgrades - i.e. if new members are added well, you get the idea
     * - adding of members is incompatible!
     */
    private static final long serialVersionUID = 1L;

    /**
     * The element class is looked up by name once and cached in the static field. Typing the set
     * this way makes get() build real BillingEvent arrays.
     */
    private IndexedIdBeanSet billingEvents = new IndexedIdBeanSet(
            billingEventClass == null ? (billingEventClass = loadClass("com.ixrotia.mws.model.BillingEvent")) : billingEventClass);

    static Class billingEventClass;

    /**
     * Get an array of <TT>BillingEvent</TT> objects.
     * @return Returns the billingEvents.
     */
    public BillingEvent[] getBillingEvents() {
        // This cast succeeds because the set builds its arrays with the element class given at
        // construction.
        return (BillingEvent[]) billingEvents.get();
    }

    /**
     * Set the array of <TT>BillingEvent</TT> objects.
     * 
     * @param billingEvents The array of BillingEvents to set.
     */
    public void setBillingEvents(BillingEvent[] billingEvents) {
        this.billingEvents.set(billingEvents);
    }

    /**
     * Add a <TT>billingEvent</TT> object to the set.
     */
    public void addBillingEvent(BillingEvent billingEvent) {
        billingEvents.add(billingEvent);
    }

    /**
     * Remove a <TT>billingEvent</TT> object from the set.
     */
    public void removeBillingEvent(String id) {
        // The key must be the event's objectID, i.e. "billingEventID:version", not the bare
        // billingEventID.
        billingEvents.remove(id);
    }

    /**
     * Returns a <TT>billingEvent</TT> object from the set by id.
     */
    public BillingEvent getBillingEvent(String id) {
        // Same key rule as removeBillingEvent: pass "billingEventID:version".
        return (BillingEvent) billingEvents.get(id);
    }

    /**
     * The checked ClassNotFoundException becomes an Error, so field initializers can call this
     * without declaring an exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
