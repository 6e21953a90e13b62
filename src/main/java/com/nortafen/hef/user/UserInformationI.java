/*
 * Read and write contract for a user information lookup result. It covers an OK flag with a
 * reason, restrictions, the ES implementation and pass code, office staff details, and arrays of
 * facilities, groups and care relationships.
 */
package com.nortafen.hef.user;

import com.nortafen.hef.organization.FacilityI;
import com.nortafen.hef.organization.GroupI;
import com.nortafen.hef.shared.LookupI;

public interface UserInformationI extends LookupI {
    /**
     * Get whether the call was 'ok' or not
     * @return Boolean
     */
    public Boolean getOK();
    /**
     * Get whether the current user is an office staff member
     * @return Boolean
     */
    public Boolean getOfficeStaffIndicator();

    public String getReason();

    public String getRestrictions();

    public String getESImplementation();

    /**
     * Get the user's password at facility
     * @return String
     */
    public String getESPassCode();

    public String getOfficeStaffCode();

    public String getOfficeStaffName();

    public String getOfficeStaffAccess();

    public FacilityI[] getFacilities();

    public GroupI[] getGroups();

    public CareRelationshipI[] getCareRelationships();

    /**
     * The only accessor that takes a facility code, and the only getter without a matching setter
     * in this interface.
     */
    public OtherPhysI[] getRelatedPhysicians(String facilityCd);

    /**
     * Each getter above has a setter below, apart from getRelatedPhysicians.
     */
    public void setOK(Boolean ok);

    public void setOfficeStaffIndicator(Boolean officeStaffIndicator);

    public void setReason(String reason);

    public void setRestrictions(String restrictions);

    public void setESImplementation(String esImplementation);

    public void setESPassCode(String esPassCode);

    public void setOfficeStaffCode(String officeStaffCode);

    public void setOfficeStaffName(String officeStaffName);

    public void setOfficeStaffAccess(String officeStaffAccess);

    public void setFacilitites(FacilityI[] facilities);

    public void setGroups(GroupI[] groups);

    public void setCareRelationships(CareRelationshipI[] careRelationships);
}
