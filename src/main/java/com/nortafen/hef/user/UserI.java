package com.nortafen.hef.user;

import com.nortafen.hef.organization.FacilityI;

/**
 * <code>UserI</code> represents a logged-on user
 * @see UserServiceI#getUser
 */
public interface UserI {
    /**
     * Get the id used to logon to the system
     * @return String
     */
    public String getUserId();
    /**
     * Get the password used to logon to the system
     * @return String
     */
    public String getPassword();
    /**
     * Get the user code
     * @return String
     */
    public String getUserCode();
    /**
     * Get all facilities to which this user has access
     * @return FacilityI[]
     */
    public FacilityI[] getFacilities();
}
