package com.nortafen.hef.user;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.service.ServiceI;

/**
 * <code>UserServiceI</code> provides access to user information
 *
 */
public interface UserServiceI extends ServiceI {
    /**
     * Interface fields are static and final, so every implementation shares this one name.
     */
    public static final String SERVICE_NAME = "User";
    /**
     * Get a <code>UserI</code> object given the specified id/password
     * @param userId String
     * @param password String
     * @return UserI
     */
    public UserI getUser(String userId, String password) throws ServiceException;
    /**
     * Audit patient access for the specified user
     * @param user <code>UserI</code>
     * @param patientContext <code>PatientContextI</code>
     * @return boolean
     */
    public boolean auditPatientAccess(UserI user, PatientContextI patientContext) throws ServiceException;
}
