package com.ixrotia.uid.internal;

import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.EventObject;

/**
 * An event used to indicate UID de/registration events occurring
 * on a given virtual machine.
 */
public class UIDRegistrationEvent extends EventObject implements UniquelyIdentifiable {

    public static final int REGISTERED = 1;
    public static final int DEREGISTERED = 2;
    private UniquelyIdentifiable uniquelyIdentifiable;
    /**
     * The constructor always overwrites this initial value. eventType is not checked against
     * REGISTERED or DEREGISTERED.
     */
    private int eventType = 1;

    public UIDRegistrationEvent(String sourceJVMUID, UniquelyIdentifiable uniquelyIdentifiable, int eventType) {
        // The event source is the UID string of the originating JVM, returned by getSource.
        super(sourceJVMUID);
        this.uniquelyIdentifiable = uniquelyIdentifiable;
        this.eventType = eventType;
    }

    /**
     * @see com.ixrotia.uid.UniquelyIdentifiable#getUID()
     */
    public String getUID() {
        // Delegates to the wrapped object, so a null object passed to the constructor fails here.
        return uniquelyIdentifiable.getUID();
    }

    /**
     * @see com.ixrotia.uid.UniquelyIdentifiable#getUIDType()
     */
    public String getUIDType() {
        return uniquelyIdentifiable.getUIDType();
    }


    /**
     * @return One of the constants defined in this {@link UIDRegistrationEvent} class.
     */
    public int getEventType() {
        return eventType;
    }

    /**
     * @return The uniquely-identifiable object upon which this event occurred.
     */
    public UniquelyIdentifiable getUniquelyIdentifiable() {
        return uniquelyIdentifiable;
    }
}
