/*
 * Part of the clinical-services stand-in: the hospital systems behind the clinical services cannot
 * be had, so these services answer from a small data file (install/config/services/clinical-data.txt),
 * named by the DATA_FILE property of the service provider in services/*.xml. The base of the services: a relative
 * DATA_FILE is read in the horizonwp.config directory.
 */
package com.nortafen.hef.stub;

import com.nortafen.hef.service.AbstractService;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.shared.Report;
import com.nortafen.hef.shared.ReportI;

import java.io.File;
import java.util.List;

public abstract class ClinicalService extends AbstractService {

	public static final String DATA_FILE_PROPERTY_NAME = "DATA_FILE";

	protected ClinicalData data() throws ServiceException {
		String name = getProperty(DATA_FILE_PROPERTY_NAME);
		if (name == null) {
			throw new ServiceException("Property " + DATA_FILE_PROPERTY_NAME + " is not set for " + getSystemId());
		}
		File file = new File(name);
		if (!file.isAbsolute()) {
			file = new File(System.getProperty("horizonwp.config"), name);
		}
		return ClinicalData.get(file.getPath());
	}

	public Class getPatientEncounterClass() {
		return Encounter.class;
	}

	protected static Encounter[] toArray(List encounters) {
		return (Encounter[]) encounters.toArray(new Encounter[encounters.size()]);
	}

	protected static ReportI toReport(List lines) {
		return new Report((String[]) lines.toArray(new String[lines.size()]));
	}
}
