package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.Identifyable;

import java.io.Serializable;

/**
 * Represents a portal application entitlement. 
 */
public class Entitlement implements Serializable, Identifyable {

	private static final long serialVersionUID = 1L;

	/** The entitlementID value. */
	private String entitlementID;
    
    /** The entitlementLevel value. */
    private String entitlementLevel;
    
    /**
     * Creates a new instance.
     */
    public Entitlement(){
    }
    
    /**
     * Creates a new instance.
     * @param entitlementID The entitlementID.
     * @param entitlementLevel  The entitlementLevel.
     */
    public Entitlement(String entitlementID, String entitlementLevel){
        this.entitlementID = entitlementID;
        this.entitlementLevel = entitlementLevel;
    }

    /**
     * Gets the entitlement ID.
     * @return the ID
     */
    public String getEntitlementID() {
        return entitlementID;
    }
    /**
     * Sets the entitlement ID.
     * @param entitlementID the entitlement ID
     */
    public void setEntitlementID(String entitlementID) {
        this.entitlementID = entitlementID;
    }

    /**
     * Gets the entitlement level.
     * @return the entitlement level
     */
    public String getEntitlementLevel() {
        return entitlementLevel;
    }
    /**
     * Sets the entitlement level.
     * @param entitlementLevel the entitlement level
     */
    public void setEntitlementLevel(String entitlementLevel) {
        // Changing the level does not change objectID.
        this.entitlementLevel = entitlementLevel;
    }

    /**
     * Gets the object identifier.
     * @return an object that can be used as a hash key to identify the
     * object instance uniquely within the context of its class.
     */
    public Object objectID() {
        // Identity is the ID alone, so entitlements with the same ID but different levels share a
        // key. It is null after the no-argument constructor until setEntitlementID is called.
        return this.entitlementID;
    }

}
