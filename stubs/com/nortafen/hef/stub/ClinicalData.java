/*
 * Part of the clinical-services stand-in: the hospital systems behind the clinical services cannot
 * be had, so these services answer from a small data file (install/config/services/clinical-data.txt),
 * named by the DATA_FILE property of the service provider in services/*.xml. ClinicalData reads that file, one record a line: a kind, then
 * name=value fields, all separated by '|'. Encounter fields are Encounter bean properties; dates
 * are yyyy-MM-dd or yyyy-MM-dd HH:mm. Worklist changes are kept in memory for as long as the
 * program runs.
 */
package com.nortafen.hef.stub;

import com.nortafen.hef.patient.Age;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.service.ServiceException;

import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClinicalData {

	private static Map mInstances = new HashMap();

	private List mEncounters = new ArrayList();
	private Map mRecords = new HashMap();
	private Map mWorklists = new HashMap();
	private Map mPhysicians = new HashMap();

	/**
	 * The data of this file, read once.
	 */
	public static synchronized ClinicalData get(String fileName) throws ServiceException {
		ClinicalData data = (ClinicalData) mInstances.get(fileName);
		if (data == null) {
			try {
				data = new ClinicalData(fileName);
			} catch (Exception e) {
				throw new ServiceException("Cannot read clinical data file " + fileName, e);
			}
			mInstances.put(fileName, data);
		}
		return data;
	}

	private ClinicalData(String fileName) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
		try {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\|");
				Map fields = new HashMap();
				for (int i = 1; i < parts.length; i++) {
					int eq = parts[i].indexOf('=');
					fields.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
				}
				if (parts[0].equals("encounter")) {
					mEncounters.add(toEncounter(fields));
				} else if (parts[0].equals("worklist")) {
					list(mWorklists, fields.get("userId")).add(fields.get("encounterIdentifier"));
				} else if (parts[0].equals("physician")) {
					list(mPhysicians, fields.get("userId")).add(fields.get("code"));
				} else {
					list(mRecords, parts[0]).add(fields);
				}
			}
		} finally {
			in.close();
		}
	}

	private static Encounter toEncounter(Map fields) throws Exception {
		Encounter e = new Encounter();
		for (Iterator i = fields.entrySet().iterator(); i.hasNext();) {
			Map.Entry field = (Map.Entry) i.next();
			Method setter = new PropertyDescriptor((String) field.getKey(), Encounter.class).getWriteMethod();
			Class type = setter.getParameterTypes()[0];
			String text = (String) field.getValue();
			Object value = text;
			if (type == Date.class) {
				value = parseDate(text);
			} else if (type == Boolean.class) {
				value = Boolean.valueOf(text);
			} else if (type == Age.class) {
				value = new Age(text);
			}
			setter.invoke(e, new Object[] { value });
		}
		return e;
	}

	public static Date parseDate(String text) throws ParseException {
		return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(text);
	}

	static List list(Map map, Object key) {
		List list = (List) map.get(key);
		if (list == null) {
			list = new ArrayList();
			map.put(key, list);
		}
		return list;
	}

	public List getEncounters() {
		return mEncounters;
	}

	/**
	 * The records of a kind other than encounter, worklist and physician, as field maps.
	 */
	public List getRecords(String kind) {
		return list(mRecords, kind);
	}

	public Encounter getEncounter(String encounterIdentifier) {
		for (int i = 0; i < mEncounters.size(); i++) {
			Encounter e = (Encounter) mEncounters.get(i);
			if (e.getEncounterIdentifier().equals(encounterIdentifier)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * The encounters of the patient of this context, the latest admission first.
	 */
	public List getEncounters(PatientContextI pc) {
		List found = new ArrayList();
		for (int i = 0; pc != null && i < mEncounters.size(); i++) {
			Encounter e = (Encounter) mEncounters.get(i);
			if (e.getPatientIdentifier().equals(pc.getPatientId())
					|| e.getMedicalRecordNumber() != null && e.getMedicalRecordNumber().equals(pc.getMRN())) {
				int at = 0;
				while (at < found.size() && ((Encounter) found.get(at)).getAdmissionDateTime().after(e.getAdmissionDateTime())) {
					at++;
				}
				found.add(at, e);
			}
		}
		return found;
	}

	/**
	 * The encounter of this context: the one of its account number, else the patient's latest.
	 */
	public Encounter getEncounter(PatientContextI pc) {
		if (pc == null) {
			return null;
		}
		Encounter e = pc.getAccountNumber() != null ? getEncounter(pc.getAccountNumber()) : null;
		if (e == null) {
			List all = getEncounters(pc);
			e = all.isEmpty() ? null : (Encounter) all.get(0);
		}
		return e;
	}

	public synchronized List getWorklist(String userId) {
		return list(mWorklists, userId);
	}

	public synchronized List getPhysicians(String userId) {
		return list(mPhysicians, userId);
	}

	public synchronized void setPhysicians(String userId, List physicians) {
		mPhysicians.put(userId, new ArrayList(physicians));
	}
}
