/*
 * Gives groups the code-and-description form of Lookup, built either empty or from both values.
 */
package com.nortafen.hef.organization;

import com.nortafen.hef.shared.Lookup;

public class Group extends Lookup
    implements GroupI
{
    public Group()
    {
        super();
    }

    public Group(String code, String description)
    {
        super(code, description);
    }
}
