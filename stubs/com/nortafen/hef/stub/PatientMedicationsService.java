/*
 * Part of the clinical-services stand-in: the hospital systems behind the clinical services cannot
 * be had, so these services answer from a small data file (install/config/services/clinical-data.txt),
 * named by the DATA_FILE property of the service provider in services/*.xml. A patient's medications, as a report.
 */
package com.nortafen.hef.stub;

import com.nortafen.hef.clinical.PatientMedicationsServiceI;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.shared.ReportI;
import com.nortafen.hef.user.UserI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PatientMedicationsService extends ClinicalService implements PatientMedicationsServiceI {

	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * The medications of the patient's encounters started in the last months, one line each:
	 * start date, status and order text.
	 */
	public ReportI getMedicationReport(UserI user, PatientContextI pc, int backNumMonths) throws ServiceException {
		ClinicalData data = data();
		List encounters = data.getEncounters(pc);
		List ids = new ArrayList();
		for (int i = 0; i < encounters.size(); i++) {
			ids.add(((Encounter) encounters.get(i)).getEncounterIdentifier());
		}
		Calendar from = Calendar.getInstance();
		from.add(Calendar.MONTH, -backNumMonths);
		List lines = new ArrayList();
		List meds = data.getRecords("medication");
		for (int i = 0; i < meds.size(); i++) {
			Map m = (Map) meds.get(i);
			try {
				Date start = ClinicalData.parseDate((String) m.get("start"));
				if (ids.contains(m.get("encounterIdentifier")) && !start.before(from.getTime())) {
					lines.add(m.get("start") + "  " + m.get("status") + "  " + m.get("order"));
				}
			} catch (java.text.ParseException e) {
				throw new ServiceException("Bad medication start date " + m.get("start"), e);
			}
		}
		return toReport(lines);
	}
}
