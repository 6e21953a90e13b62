/*
 * User variant whose informational getters return fixed placeholder values: a true OK flag, a
 * false office staff flag, an empty string for each text field, and shared zero-length arrays for
 * facilities, groups, care relationships and related physicians. Id and password still go through
 * the parent constructor, so only they and the user code carry real data.
 */
package com.nortafen.hef.user;

import com.nortafen.hef.organization.FacilityI;
import com.nortafen.hef.organization.GroupI;

public class HPPUser extends HEFUser {

    /**
     * Single empty string shared by all the string getters below.
     */
    private static final String EMPTY_STRING = new String();
    // Empty arrays returned by some methods
    private static final FacilityI[] EMPTY_FACILITIES = new FacilityI[0];
    private static final GroupI[] EMPTY_GROUPS = new GroupI[0];
    private static final CareRelationshipI[] EMPTY_CARE_RELATIONSHIPS = new CareRelationshipI[0];
    private static final OtherPhysI[] EMPTY_OTHER_PHYS = new OtherPhysI[0];

    public HPPUser(String userId, String userPassword) {
        super(userId, userPassword);
    }

    /**
     * Get whether the call was 'ok' or not
     *
     * @return Boolean
     */
    public Boolean getOK() {
        return Boolean.TRUE;
    }

    /**
     * Get whether the current user is an office staff member
     *
     * @return Boolean
     */
    public Boolean getOfficeStaffIndicator() {
        return Boolean.FALSE;
    }

    public String getReason() {
        return EMPTY_STRING;
    }

    public String getRestrictions() {
        return EMPTY_STRING;
    }

    public String getESImplementation() {
        return EMPTY_STRING;
    }

    /**
     * Get the user's password at facility
     *
     * @return String
     */
    public String getESPassCode() {
        return EMPTY_STRING;
    }

    public String getOfficeStaffCode() {
        return EMPTY_STRING;
    }

    public String getOfficeStaffName() {
        return EMPTY_STRING;
    }

    public String getOfficeStaffAccess() {
        return EMPTY_STRING;
    }

    /**
     * Overrides the parent's null result, so callers get a zero-length array they can loop over
     * without a null check.
     */
    public FacilityI[] getFacilities() {
        return EMPTY_FACILITIES;
    }

    public GroupI[] getGroups() {
        return EMPTY_GROUPS;
    }

    public CareRelationshipI[] getCareRelationships() {
        return EMPTY_CARE_RELATIONSHIPS;
    }

    /**
     * Returns the same empty array for every facility code, so the parent's map filled by
     * setRelatedPhysicians is not read here.
     */
    public OtherPhysI[] getRelatedPhysicians(String facilityCd) {
        return EMPTY_OTHER_PHYS;
    }
}
