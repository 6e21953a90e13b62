/*
 * Part of the clinical-services stand-in: the hospital systems behind the clinical services cannot
 * be had, so these services answer from a small data file (install/config/services/clinical-data.txt),
 * named by the DATA_FILE property of the service provider in services/*.xml. Facesheets and station census.
 */
package com.nortafen.hef.stub;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientI;
import com.nortafen.hef.patient.PatientServiceI;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.shared.ReportI;
import com.nortafen.hef.user.UserI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PatientService extends ClinicalService implements PatientServiceI {

	public String getServiceName() {
		return SERVICE_NAME;
	}

	public ReportI getFacesheet(UserI user, PatientContextI pc) throws ServiceException {
		Encounter e = data().getEncounter(pc);
		if (e == null) {
			throw new ServiceException("No encounter for patient " + pc.getPatientId());
		}
		SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy");
		List lines = new ArrayList();
		lines.add("Patient: " + e.getName() + "   MRN: " + e.getMedicalRecordNumber());
		lines.add("Sex: " + e.getSex() + "   Birth date: " + (e.getBirthDate() == null ? "" : date.format(e.getBirthDate()))
			+ "   Age: " + e.getAge());
		lines.add("Encounter: " + e.getEncounterIdentifier() + "   Type: " + e.getPatientType()
			+ "   Admitted: " + (e.getAdmissionDateTime() == null ? "" : date.format(e.getAdmissionDateTime())));
		lines.add("Facility: " + e.getFacility() + "   Station: " + e.getStation() + "   Room/bed: " + e.getRoomBed());
		lines.add("Attending: " + e.getAttendingDoctor() + "   Service: " + e.getMedicalService());
		lines.add("Admitting diagnosis: " + e.getAdmittingDiagnosis());
		lines.add("Allergies: " + e.getDisplayAllergy());
		return toReport(lines);
	}

	/**
	 * The active encounters of a facility's station, of a patient type when one is given.
	 */
	public PatientI[] getStationCensus(UserI user, String location, String type, String station)
			throws ServiceException {
		List found = new ArrayList();
		List all = data().getEncounters();
		for (int i = 0; i < all.size(); i++) {
			Encounter e = (Encounter) all.get(i);
			if (location.equals(e.getFacility()) && station.equals(e.getStation())
					&& (type == null || type.equals(e.getPatientType())) && e.getAccountActive().booleanValue()) {
				found.add(e);
			}
		}
		return toArray(found);
	}
}
