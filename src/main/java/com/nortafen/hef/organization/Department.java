/*
 * Gives departments the code-and-description form of Lookup, built either empty or from both
 * values.
 */
package com.nortafen.hef.organization;

import com.nortafen.hef.shared.Lookup;

public class Department extends Lookup
    implements DepartmentI
{
    public Department()
    {
        super();
    }

    public Department(String code, String description)
    {
        super(code, description);
    }
}
