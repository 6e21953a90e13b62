/*
 * Basic user holding a logon id, a password and a user code, plus a map from facility code to
 * arrays of related physicians. The password is set only through the constructor, while the id and
 * code stay mutable.
 */
package com.nortafen.hef.user;

import com.nortafen.hef.organization.FacilityI;

import java.util.HashMap;

public class HEFUser implements UserI {
    private String mUserId;
    private String mUserCode;
    private String mUserPassword;
    /**
     * Raw map keyed by facility code; only setRelatedPhysicians stores into it, so every value is
     * an OtherPhysI array.
     */
    private HashMap mRelatedPhysicians = new HashMap();

    public HEFUser(String userId, String userPassword) {
        setUserId(userId);
        setPassword(userPassword);
    }

    /**
     * Get the id used to logon to the system
     *
     * @return String
     */
    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getPassword() {
        return mUserPassword;
    }

    private void setPassword(String password) {
        mUserPassword = password;
    }

    public String getUserCode() {
        return mUserCode;
    }

    public void setUserCode(String userCode) {
        mUserCode = userCode;
    }

    public FacilityI[] getFacilities() {
        return null;
    }

    public OtherPhysI[] getRelatedPhysicians(String facilityCd) {
        // Yields null when no array was stored for the code.
        return (OtherPhysI[]) mRelatedPhysicians.get(facilityCd);
    }

    public void setRelatedPhysicians(String facilityCd, OtherPhysI[] relatedPhysicians) {
        mRelatedPhysicians.put(facilityCd, relatedPhysicians);
    }
}
