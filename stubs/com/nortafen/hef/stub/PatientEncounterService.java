/*
 * Part of the clinical-services stand-in: the hospital systems behind the clinical services cannot
 * be had, so these services answer from a small data file (install/config/services/clinical-data.txt),
 * named by the DATA_FILE property of the service provider in services/*.xml. Encounters by patient, identifier or location.
 */
package com.nortafen.hef.stub;

import com.nortafen.hef.patient.ActivePatientDataI;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.patient.PatientEncounterServiceI;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.user.UserI;

import java.util.ArrayList;
import java.util.List;

public class PatientEncounterService extends ClinicalService implements PatientEncounterServiceI {

	public String getServiceName() {
		return SERVICE_NAME;
	}

	public PatientEncounterI getPatientEncounter(UserI user, PatientContextI pc) throws ServiceException {
		return data().getEncounter(pc);
	}

	/**
	 * The encounters at a facility or station, of a patient type when one is given.
	 */
	public ActivePatientDataI[] getActivePatientsData(UserI user, String loc, String type, boolean activeOnly)
			throws ServiceException {
		List found = new ArrayList();
		List all = data().getEncounters();
		for (int i = 0; i < all.size(); i++) {
			Encounter e = (Encounter) all.get(i);
			if ((loc.equals(e.getFacility()) || loc.equals(e.getStation()))
					&& (type == null || type.equals(e.getPatientType()))
					&& (!activeOnly || e.getAccountActive().booleanValue())) {
				found.add(e);
			}
		}
		return toArray(found);
	}

	public String[] getEncounterIdentifiers(UserI user, PatientContextI pc) throws ServiceException {
		List encounters = data().getEncounters(pc);
		String[] ids = new String[encounters.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Encounter) encounters.get(i)).getEncounterIdentifier();
		}
		return ids;
	}

	/**
	 * Unknown identifiers are left out.
	 */
	public PatientEncounterI[] getPatientEncounters(UserI user, String[] encounterIdentifiers,
			String[] encounterIdentifierTypes) throws ServiceException {
		List found = new ArrayList();
		for (int i = 0; i < encounterIdentifiers.length; i++) {
			Encounter e = data().getEncounter(encounterIdentifiers[i]);
			if (e != null) {
				found.add(e);
			}
		}
		return toArray(found);
	}

	public PatientEncounterI[] getPatientEncounters(UserI user, PatientContextI pc) throws ServiceException {
		return toArray(data().getEncounters(pc));
	}

	/**
	 * The encounter of each context; contexts with none are left out.
	 */
	public PatientEncounterI[] getPatientEncounters(UserI user, PatientContextI[] pcs) throws ServiceException {
		List found = new ArrayList();
		for (int i = 0; i < pcs.length; i++) {
			Encounter e = data().getEncounter(pcs[i]);
			if (e != null) {
				found.add(e);
			}
		}
		return toArray(found);
	}
}
