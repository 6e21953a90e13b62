/*
 * Part of the clinical-services stand-in: the hospital systems behind the clinical services cannot
 * be had, so these services answer from a small data file (install/config/services/clinical-data.txt),
 * named by the DATA_FILE property of the service provider in services/*.xml. The users that the
 * portal's user mappings name, and the audit of their patient access.
 */
package com.nortafen.hef.stub;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.user.HEFUser;
import com.nortafen.hef.user.UserI;
import com.nortafen.hef.user.UserServiceI;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class UserService extends ClinicalService implements UserServiceI {

	private static Logger mLogger = Logger.getLogger(UserService.class.getName());

	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * The user of this id. The portal's user mappings, which give the id, carry no password
	 * (UserImportUtil makes them with an empty one), so none is checked.
	 */
	public UserI getUser(String userId, String password) throws ServiceException {
		List users = data().getRecords("user");
		for (int i = 0; i < users.size(); i++) {
			Map u = (Map) users.get(i);
			if (u.get("userId").equals(userId)) {
				HEFUser user = new HEFUser(userId, password);
				user.setUserCode((String) u.get("userCode"));
				return user;
			}
		}
		throw new ServiceException("Unknown user: " + userId);
	}

	/**
	 * Logs the access; true when the patient has an encounter here.
	 */
	public boolean auditPatientAccess(UserI user, PatientContextI pc) throws ServiceException {
		Encounter e = data().getEncounter(pc);
		mLogger.info("User " + user.getUserId() + " accessed patient " + pc.getPatientId()
			+ (e == null ? " (unknown)" : " encounter " + e.getEncounterIdentifier()));
		return e != null;
	}
}
