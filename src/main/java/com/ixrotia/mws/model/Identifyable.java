package com.ixrotia.mws.model;

import java.io.Serializable;

/**
 * Identifyable objects can be placed into sets.
 * 
 * @see java.io.Serializable
 */
public interface Identifyable extends Serializable {

    /**
     * Default serialVersionUID for Identifyable instances.
     * Increment on any incompatible upgrades - i.e. if new members are added
     * well, you get the idea - adding of members is incompatible!
     */
    long serialVersionUID = -9046819976376751740L;

    /** Get an object used to identify this object. */
    public Object objectID();

}
