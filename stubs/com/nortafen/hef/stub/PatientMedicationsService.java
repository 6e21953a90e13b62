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
	 * The medications of the context's encounter (that of its account number, else the patient's
	 * latest), one line each: start date, status and order text; with months back, only those
	 * started in the last months (0: no limit).
	 */
	public ReportI getMedicationReport(UserI user, PatientContextI pc, int backNumMonths) throws ServiceException {
		ClinicalData data = data();
		Encounter encounter = data.getEncounter(pc);
		Calendar from = Calendar.getInstance();
		from.add(Calendar.MONTH, -backNumMonths);
		List lines = new ArrayList();
		List meds = data.getRecords("medication");
		for (int i = 0; encounter != null && i < meds.size(); i++) {
			Map m = (Map) meds.get(i);
			try {
				Date start = ClinicalData.parseDate((String) m.get("start"));
				if (encounter.getEncounterIdentifier().equals(m.get("encounterIdentifier"))
						&& (backNumMonths == 0 || !start.before(from.getTime()))) {
					lines.add(m.get("start") + "  " + m.get("status") + "  " + m.get("order"));
				}
			} catch (java.text.ParseException e) {
				throw new ServiceException("Bad medication start date " + m.get("start"), e);
			}
		}
		return toReport(lines);
	}
}
