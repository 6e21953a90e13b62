/*
 * Exposes a care relationship's facility, its assignments and boolean canAssign flags.
 */
package com.nortafen.hef.user;

import com.nortafen.hef.organization.FacilityI;

public interface CareRelationshipI {
    public FacilityI getFacility();

    public AssignmentI[] getAssignments();

    public boolean[] getcanAssign();
}
