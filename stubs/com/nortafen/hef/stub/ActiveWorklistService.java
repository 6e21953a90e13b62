/*
 * Part of the clinical-services stand-in: the hospital systems behind the clinical services cannot
 * be had, so these services answer from a small data file (install/config/services/clinical-data.txt),
 * named by the DATA_FILE property of the service provider in services/*.xml. A user's active worklist of encounters and the
 * physicians it follows.
 */
package com.nortafen.hef.stub;

import com.nortafen.hef.census.ActiveWorklistServiceI;
import com.nortafen.hef.census.CensusTypeInformation;
import com.nortafen.hef.census.CensusTypeInformationI;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.patient.PatientI;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.user.UserI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves worklist calls from the shared ClinicalData named by DATA_FILE. A user's worklist holds
 * encounter identifiers, which add and remove change in memory while holding the data's lock.
 * getActiveWorklist resolves those identifiers, drops any with no encounter, and filters by
 * facility and doctor code when they are given. Census types are the facility's censusType
 * records. Physician lists are copied on the way out and replaced whole on the way in.
 */
public class ActiveWorklistService extends ClinicalService implements ActiveWorklistServiceI {

	public String getServiceName() {
		return SERVICE_NAME;
	}

	public CensusTypeInformationI[] getCensusTypeInformation(UserI user, String facility) throws ServiceException {
		List types = new ArrayList();
		List records = data().getRecords("censusType");
		for (int i = 0; i < records.size(); i++) {
			Map r = (Map) records.get(i);
			if (r.get("facility").equals(facility)) {
				types.add(new CensusTypeInformation((String) r.get("code"), (String) r.get("description")));
			}
		}
		return (CensusTypeInformationI[]) types.toArray(new CensusTypeInformationI[types.size()]);
	}

	/**
	 * The user's worklist encounters at the facility, of the attending physician when one is given.
	 */
	public PatientEncounterI[] getActiveWorklist(UserI user, String facility, String physician)
			throws ServiceException {
		ClinicalData data = data();
		List ids = data.getWorklist(user.getUserId());
		List found = new ArrayList();
		synchronized (data) {
			for (int i = 0; i < ids.size(); i++) {
				Encounter e = data.getEncounter((String) ids.get(i));
				if (e != null && (facility == null || facility.equals(e.getFacility()))
						&& (physician == null || physician.equals(e.getDoctorCode()))) {
					found.add(e);
				}
			}
		}
		return toArray(found);
	}

	public PatientI[] getQuickActiveWorklist(UserI user, String facility, String physician)
			throws ServiceException {
		return (PatientI[]) getActiveWorklist(user, facility, physician);
	}

	public void addToActiveWorklist(UserI user, PatientContextI pc) throws ServiceException {
		ClinicalData data = data();
		Encounter e = data.getEncounter(pc);
		if (e == null) {
			throw new ServiceException("No encounter for patient " + pc.getPatientId());
		}
		synchronized (data) {
			List ids = data.getWorklist(user.getUserId());
			if (!ids.contains(e.getEncounterIdentifier())) {
				ids.add(e.getEncounterIdentifier());
			}
		}
	}

	public void removeFromActiveWorklist(UserI user, PatientContextI pc) throws ServiceException {
		ClinicalData data = data();
		Encounter e = data.getEncounter(pc);
		if (e != null) {
			synchronized (data) {
				data.getWorklist(user.getUserId()).remove(e.getEncounterIdentifier());
			}
		}
	}

	public List getPhysiciansForActiveWorklist(UserI user) throws ServiceException {
		return new ArrayList(data().getPhysicians(user.getUserId()));
	}

	public void setPhysiciansForActiveWorklist(UserI user, List physicians) throws ServiceException {
		data().setPhysicians(user.getUserId(), physicians);
	}
}
