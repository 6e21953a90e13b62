/*
 * Gives facilities the code-and-description form of Lookup, built either empty or from both
 * values.
 */
package com.nortafen.hef.organization;

import com.nortafen.hef.shared.Lookup;

public class Facility extends Lookup
    implements FacilityI
{
    public Facility()
    {
        super();
    }

    public Facility(String code, String description)
    {
        super(code, description);
    }
}
