package com.ixrotia.mws.model;

/**
 * @see java.io.Serializable
 */
public class BillingEvent implements Identifyable {

    /**
     * Default serialVersionUID for BillingEvent instances. Increment on any
     * incompatible upgrades - i.e. if new members are added well, you get the idea
     * - adding of members is incompatible!
     */
    private static final long serialVersionUID = 1L;

    /** billingEventID */
    private String billingEventID;

    /** version */
    private String version;

    /**
     * Both values go through the setters, so a subclass override of either setter also runs during
     * construction.
     */
    public BillingEvent(String billingEventID, String version) {
        setBillingEventID(billingEventID);
        setVersion(version);
    }

    /**
     * Constructs a BillingEvent object with default values.
     */
    public BillingEvent() {
    }

    /** @return Returns the billingEventID. */
    public String getBillingEventID() {
        return billingEventID;
    }

    /** @param billingEventID The billingEventID to set. */
    public void setBillingEventID(String billingEventID) {
        this.billingEventID = billingEventID;
    }

    /**
     * @see com.ixrotia.mws.model.Identifyable#objectID()
     */
    public Object objectID() {
        // The ID joins billingEventID and version with a colon, e.g. "42" and "3" give "42:3". A
        // null part appears as the text "null", so lookups by ID must use this combined form.
        return new StringBuffer().append(billingEventID).append(":").append(version)
                .toString();
    }

    /** @return Returns the version. */
    public String getVersion() {
        return version;
    }

    /** @param version The version to set. */
    public void setVersion(String version) {
        this.version = version;
    }
}
