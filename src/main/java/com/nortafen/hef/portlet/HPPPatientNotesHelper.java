/*
 * Resolves the selected patient context and its encounters for a patient notes portlet, and turns
 * encounters into HPPPatient rows. Contexts come from the HPP context's patient list, and each
 * context's suffix is the system id that picks both the PatientEncounterServiceI and the UserI for
 * the service call. getPatientEncounterList and getHPPPatients share one pass: contexts carrying a
 * patient.co.datetimeofbirth item go to nonPatientCareContexts, and the rest are grouped by suffix
 * and fetched per system. When the service returns a different count, the results are filtered by
 * account number. Encounter lists are cached in mEncounters, and the current encounter is kept
 * under CURRENT_ENCOUNTER_SESSION_NAME through putSessionValue.
 */
package com.nortafen.hef.portlet;

import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.patient.PatientEncounterServiceI;
import com.nortafen.hef.portal.HPPPatient;
import com.nortafen.hef.portal.HPPPatientI;
import com.nortafen.hef.shared.LookupComparator;
import com.nortafen.hef.user.UserI;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

public class HPPPatientNotesHelper extends HPPPatientTableHelper {

	public PatientContextI[] pcs;
	/**
	 * These Class objects are looked up once through loadClassByName and reused;
	 * patientEncounterServiceIClass is filled on the first service lookup.
	 */
	static Class hppPatientNotesHelperClass;
	static Class patientEncounterServiceIClass;
	private static Logger mLogger = Logger.getLogger(((hppPatientNotesHelperClass == null) ? (hppPatientNotesHelperClass = loadClassByName("com.nortafen.hef.portlet.HPPPatientNotesHelper")) : hppPatientNotesHelperClass).getName());

    protected LookupComparator lkc = new LookupComparator();
    public PortletPreferences prefI;
	public static final String CURRENT_ENCOUNTER_SESSION_NAME = "current_session_encounter";
    /**
     * Cache for getPatientEncounterList. It stays null until a pass finds a non-empty patient
     * list; after that, later calls return the same array without querying again.
     */
    private PatientEncounterI[] mEncounters = null;    
	/**
	 * Rebuilt by both getPatientEncounterList and getHPPPatients, and left empty unless some
	 * context carries the patient.co.datetimeofbirth item.
	 */
	public PatientContextI[] nonPatientCareContexts;
	
	public HPPPatientNotesHelper(GenericPortlet portlet, PortletRequest request, PortletResponse response) {
        super(portlet, request, response);

		// systemId is only replaced when a patient is currently selected; otherwise it keeps the
		// value it already had. getHPPPatients returns null while it is null.
		prefI = getPreferences();
        if (getCurrentPatientContext() != null) {
            systemId = getCurrentPatientContext().getSuffix();
        } 
    }

	public PatientContextI getCurrentPatientContext() {
	
	    PatientContextI context = null;
	    try {
	        // A missing HPP context, a broken clinical link, or a selected index outside 0..size-1
	        // (for example -1) all yield null; exceptions are logged and also yield null.
	        if (getHPPContext() != null && !getHPPContext().isClinicalLinkBroken()) {
	            int index = getHPPContext().getSelectedPatientIndex();
	            if (index > -1 && index < getHPPContext().getPatientList().size()) {
	                context = (PatientContextI) getHPPContext().getPatientList().get(index);
	            }
	        }
	    } catch (Exception ex) {
	        mLogger.log(Level.SEVERE, new StringBuffer().append("Exception has been caught in HPPPatientNoteModule getCurrentPatientContext(): ").append(ex.getLocalizedMessage()).toString(), ex);
	    }
	    return context;
	}

	public PatientEncounterI getPatientEncounter(PatientContextI context) {
	
	    PatientEncounterI encounter = null;
	    try {
	        if (context != null) {
	            // This always asks the service, using the context's own suffix for both service
	            // and user, and ignores any encounter already selected on the HPP context.
	            String systemId = context.getSuffix();
	            // The PatientEncounterServiceI Class is looked up on first use and kept in
	            // patientEncounterServiceIClass for later calls.
	            PatientEncounterServiceI pes = (PatientEncounterServiceI) getService(((patientEncounterServiceIClass == null) ? (patientEncounterServiceIClass = loadClassByName("com.nortafen.hef.patient.PatientEncounterServiceI")) : patientEncounterServiceIClass), systemId);
	            encounter = pes.getPatientEncounter(getHPPContext().getUser(systemId), context);
	        }
	    } catch (Exception ex) {
	        mLogger.log(Level.SEVERE, new StringBuffer().append("Exception has been caught in HPPPatientNotesModule getCurrentPatientEncounter(): ").append(ex.getLocalizedMessage()).toString(), ex);
	    }
	    return encounter;
	}

	public PatientEncounterI getCurrentPatientEncounter() {
		
        PatientEncounterI encounter = null;
        PatientContextI context = getCurrentPatientContext();
        
        try {
            // A current context without an MRN yields null; otherwise the encounter already
            // selected on the HPP context wins over a service lookup.
            if (context != null && context.getMRN() != null) {
                encounter = getHPPContext().getSelectedEncounter();
                if (encounter == null) {

                    String systemId = context.getSuffix();
                    PatientEncounterServiceI pes = (PatientEncounterServiceI) getService(((patientEncounterServiceIClass == null) ? (patientEncounterServiceIClass = loadClassByName("com.nortafen.hef.patient.PatientEncounterServiceI")) : patientEncounterServiceIClass), systemId);
                    encounter = pes.getPatientEncounter(getHPPContext().getUser(systemId), context);
                }
            }
        } catch (Exception ex) {
            mLogger.log(Level.SEVERE, new StringBuffer().append("Exception has been caught in HPPPatientNotesModule getCurrentPatientEncounter(): ").append(ex.getLocalizedMessage()).toString(), ex);
        }
        // Only a non-null result overwrites the session entry, so a failed lookup leaves any
        // earlier encounter stored there.
        if (encounter != null) {
            putSessionValue(CURRENT_ENCOUNTER_SESSION_NAME, encounter);
        }
        return encounter;
    }

	public PatientEncounterI[] getPatientEncounterList() {

        // An exception thrown after mEncounters is allocated leaves that partly filled array
        // cached for later calls.
        if (mEncounters == null) {

            mLogger.log(Level.INFO, "HPPPatientNotesModule getPatientEncounterList() begin method ");
            try {          
            	mLogger.log(Level.INFO, new StringBuffer().append("HPPPatientNotesModule getPatientEncounterList() System ID is ").append(systemId).toString());
                List pcList = getHPPContext().getPatientList();
                PatientContextI[] pcs = null;
                Vector nonPtCare = new Vector();
                // Reset on every pass, so contexts from an earlier call do not remain.
                nonPatientCareContexts = new PatientContextI[0];                

                if (pcList != null && pcList.size() > 0) {
                    pcs = new PatientContextI[pcList.size()];
                    PatientContextI pc = null;                                     
                    ArrayList idList = new ArrayList();
                    String sid = null;

					// identify system ids
                    for (int i = 0; i < pcList.size(); i++){
                        pc = (PatientContextI) pcList.get(i);
                        sid = pc.getSuffix();
                        
                        // Contexts carrying the patient.co.datetimeofbirth item are set aside and
                        // never sent to the encounter service. Among the rest, a null suffix is
                        // skipped here and again in the grouping loop.
                        if (pc.getItemValue("patient.co.datetimeofbirth") == null) {                        
    	                    if (sid != null && !idList.contains(sid)) {
    	                        idList.add(sid);
    	                    }
                        } else {
                            nonPtCare.add(pc);
                        }
                    }
					if (nonPtCare.size() > 0) {
					    // toArray with the zero-length typed array allocates a PatientContextI[]
					    // of the needed size.
					    nonPatientCareContexts = (PatientContextI[]) nonPtCare.toArray(nonPatientCareContexts);
					}
										                    
                    HashMap map = new HashMap();
                    // initial construction of map of system ids to array lists
                    // of patient contexts
                    for (int l = 0; l < idList.size(); l++) {
                        ArrayList newList = new ArrayList();
                        sid = (String) idList.get(l);
                        map.put(sid, newList);
                    }

                    int length = 0;
                    //iterate over patient context list
                    for (int j = 0; j < pcList.size(); j++) {
                    
                        pc = (PatientContextI) pcList.get(j);  
                        if (pc.getItemValue("patient.co.datetimeofbirth") == null) {                       
	                        sid = pc.getSuffix();
	                        if (sid == null) {
	                            continue;
	                        }
	                        // Never null here, because every non-null suffix of a context without
	                        // the birth item went into idList and then into map.
	                        ArrayList newList = (ArrayList) map.get(sid);
                        
	                        newList.add(pc);
	                        map.put(sid, newList);
                        
	                        length += 1;                        
                    	}
                    }
                    ArrayList aList = new ArrayList();

                    // Sized to the count of grouped contexts. The service may return more, which
                    // is handled by growing below, or fewer, which leaves trailing slots null: 3
                    // contexts filtered down to 2 encounters leave mEncounters[2] null.
                    mEncounters = new PatientEncounterI[length];
                    int len = 0;

                    // map has exactly one key per idList entry, so this loop walks systems in the
                    // order their suffix first appeared.
                    for (int i = 0; i < map.size(); i++) {
                        String sId = (String) idList.get(i);
                        PatientEncounterServiceI peService = (PatientEncounterServiceI) getService(((patientEncounterServiceIClass == null) ? (patientEncounterServiceIClass = loadClassByName("com.nortafen.hef.patient.PatientEncounterServiceI")) : patientEncounterServiceIClass), sId);
                        UserI user = getHPPContext().getUser(sId);
                        ArrayList pcList1 = (ArrayList) map.get(sId);
                        
                        if (pcList1 != null && pcList1.size() > 0) {

                            PatientContextI[] pcs1 = new PatientContextI[pcList1.size()];
                            PatientEncounterI[] pes1 = null;

                            for (int j = 0; j < pcs1.length; j++) {
                                pcs1[j] = (PatientContextI) pcList1.get(j);
                            }
                            
                            pes1 = peService.getPatientEncounters(user, pcs1);
					        // A count different from the number of contexts sent triggers
					        // filtering by account number and encounter identifier.
					        if (pes1.length != pcs1.length) {
					            pes1 = getMostCurrentPatientEncounters(pes1, pcs1, sId);
					        }
                            
                            // Example: with len 2, an array of length 4 and 3 returned encounters,
                            // a 5-slot array is made and the first 2 entries are copied over.
                            if (len + pes1.length > mEncounters.length) {
                                PatientEncounterI[] grown = new PatientEncounterI[len + pes1.length];
                                System.arraycopy(mEncounters, 0, grown, 0, len);
                                mEncounters = grown;
                            }
                            for (int k = 0; k < pes1.length; k++) {
                                mEncounters[len + k] = pes1[k];
                            }
                            len += pes1.length;
                        }
                    }
                }
            } catch (Exception ex) {
                mLogger.log(Level.SEVERE, new StringBuffer().append(" HPPPatientNotesModule getPatientEncounterList() has exception ").append(ex.getLocalizedMessage()).toString(), ex);
            }
        }
        return mEncounters;
    }
    
	public HPPPatientI[] getHPPPatients(String group) {
	
	    mLogger.log(Level.INFO, "HPPPatientNotesModule getHPPPatients() begin method ");
	    HPPPatientI[] patients = null;
	
	    try {
	        // Without a systemId nothing is queried and null is returned; an empty or null patient
	        // list also leaves the result null.
	        if (systemId != null) {
	            mLogger.log(Level.INFO, new StringBuffer().append("HPPPatientNotesModule getHPPPatients() System ID is ").append(systemId).toString());
	            List pcList = getHPPContext().getPatientList();
	            Vector nonPtCare = new Vector();
	            nonPatientCareContexts = new PatientContextI[0];                
	
	            if (pcList != null && pcList.size() > 0) {
	                pcs = new PatientContextI[pcList.size()];
	                PatientContextI pc = null;                
	
	                ArrayList idList = new ArrayList();
	                String sid = null;
	
	                for (int i = 0; i < pcList.size(); i++){
	                    pc = (PatientContextI) pcList.get(i);
	                    sid = pc.getSuffix();
	                    
	                    if (pc.getItemValue("patient.co.datetimeofbirth") == null) {                        		                    
		                    if (sid != null && !idList.contains(sid)) {
		                        idList.add(sid);
		                    }
	                    } else {
	                        nonPtCare.add(pc);
	                    }
	                }
	                if (nonPtCare.size() > 0) {
	                    nonPatientCareContexts = (PatientContextI[]) nonPtCare.toArray(nonPatientCareContexts);
	                }
	                
	                HashMap map = new HashMap();
	                for (int l = 0; l < idList.size(); l++) {
	                    ArrayList newList = new ArrayList();
	                    sid = (String) idList.get(l);
	                    map.put(sid, newList);
	                }
	
	                int length = 0;
	                // Same grouping and counting as in getPatientEncounterList.
	                for (int j = 0; j < pcList.size(); j++) {
	                    pc = (PatientContextI) pcList.get(j);  
	                    if (pc.getItemValue("patient.co.datetimeofbirth") == null) {                      
		                    sid = pc.getSuffix();
		                    if (sid == null) {
		                        continue;
		                    }
		                    ArrayList newList = (ArrayList) map.get(sid);
	
		                    newList.add(pc);
		                    map.put(sid, newList);
	
		                    length += 1;                        
	                    }
	                }
	                int len = 0;
	                // Unlike mEncounters, this array is rebuilt on every call.
	                patients = new HPPPatientI[length];
	
	                for (int i = 0; i < map.size(); i++) {
	                    String s_Id = (String) idList.get(i);
	
	                    PatientEncounterServiceI peService = (PatientEncounterServiceI) getService(((patientEncounterServiceIClass == null) ? (patientEncounterServiceIClass = loadClassByName("com.nortafen.hef.patient.PatientEncounterServiceI")) : patientEncounterServiceIClass), s_Id);
	                    UserI user = getHPPContext().getUser(s_Id);
	                    ArrayList pcList1 = (ArrayList) map.get(s_Id);
	                    if (pcList1 != null && pcList1.size() > 0) {
	
	                        PatientContextI[] pcs1 = new PatientContextI[pcList1.size()];
	                        PatientEncounterI[] pes1 = null;
	                        for (int j = 0; j < pcs1.length; j++) {
	                            pcs1[j] = (PatientContextI) pcList1.get(j);
	                        }
	                        pes1 = peService.getPatientEncounters(user, pcs1);
	                        if (pes1.length != pcs1.length) {
	                            PatientEncounterI[] temp = null;
	                            temp = getMostCurrentPatientEncounters(pes1, pcs1, s_Id);
	                            pes1 = temp;
	                        }
	    
	                        // Grows the array exactly as in getPatientEncounterList when filtering
	                        // still returns more encounters than contexts were counted.
	                        if (len + pes1.length > patients.length) {
	                            HPPPatientI[] grown = new HPPPatientI[len + pes1.length];
	                            System.arraycopy(patients, 0, grown, 0, len);
	                            patients = grown;
	                        }
	                        for (int k = 0; k < pes1.length; k++){
	                            String fname = pes1[k].getFirstName();
	                            String lname = pes1[k].getLastName();
	                            String mname = pes1[k].getMiddleName();
	                            String eid = pes1[k].getEncounterIdentifier();
	                            String pid = pes1[k].getPatientIdentifier();
	                            String facility = pes1[k].getFacility();
	                            Date dob = pes1[k].getBirthDate();
	                            String mrn = pes1[k].getMedicalRecordNumber();
	                            // The context comes from the encounter for this system rather than
	                            // from the context list; module, owner and group come from the
	                            // helper's fields and the caller's group argument.
	                            PatientContextI context = pes1[k].getPatientContext(s_Id);
	                            HPPPatient patient = new HPPPatient();                
	    
	                            patient.setFirstName(fname);
	                            patient.setLastName(lname);
	                            patient.setMiddleName(mname);
	                            patient.setEncounterID(eid);
	                            patient.setPatientID(pid);
	                            patient.setFacility(facility);
	                            patient.setPatientDOB(dob);
	                            patient.setMRN(mrn);
	                            patient.setContextData(context);
	                            patient.setModuleID(portletId);
	                            patient.setOwner(userId);
	                            patient.setGroupID(group);
	                                 
	                            patients[len+k] = patient;
	                        }
	    
	                        len += pes1.length;
	                    }
	                }
	            }
	        }
	    }
	    catch (Exception ex){
	        mLogger.log(Level.SEVERE, new StringBuffer().append(" HPPPatientNotesModule getHPPPatients() has exception ").append(ex.getLocalizedMessage()).toString(), ex);
	     }
	
	    return patients;
	}

	/**
	 * Keeps one encounter per patient identifier, preferring an open encounter (no discharge time)
	 * over a discharged one, the later discharge of two discharged ones, and the later admission
	 * of two open ones. Encounters with a null patient identifier are all kept. Returns null for
	 * null or empty input.
	 */
	private PatientEncounterI[] getMostCurrentPatientEncounters(PatientEncounterI[] pes) {

	    long t1 = System.currentTimeMillis();
	    PatientEncounterI[] encounters = null;
	    if (pes != null && pes.length > 0) {
	
	        ArrayList eList = new ArrayList();
	        ArrayList pList = new ArrayList();
	
	        for (int i = 0; i < pes.length; i++){
	            String pid = pes[i].getPatientIdentifier();
	            if (pid != null && pList.contains(pid)) {
		            int index = pList.indexOf(pid);
	                if (index > -1){
		                PatientEncounterI pe = (PatientEncounterI) eList.get(index);
		                if ((pes[i].getDischargeDateTime() == null && pe.getDischargeDateTime() != null)
		                    || (pes[i].getDischargeDateTime() != null && pe.getDischargeDateTime() != null
		                        && pes[i].getDischargeDateTime().after(pe.getDischargeDateTime()))
		                    || (pes[i].getAdmissionDateTime() != null && pes[i].getDischargeDateTime() == null
		                        && pe.getAdmissionDateTime() != null && pe.getDischargeDateTime() == null
		                        && pes[i].getAdmissionDateTime().after(pe.getAdmissionDateTime()))) {
		                    // Inserting at index shifts the old entry to index+1 before it is
		                    // removed, so the winner stays at the same position as its identifier
		                    // in pList.
		                    eList.add(index, pes[i]);
		                    eList.remove(pe);
		                }
	                }
	            } else {
	                eList.add(pes[i]);
	                pList.add(pid);
	            }
	        }
	
	        if (eList != null && eList.size() > 0) {
	            encounters = new PatientEncounterI[eList.size()];
	
	            for (int i = 0; i < eList.size(); i++){
	                encounters[i] = (PatientEncounterI) eList.get(i);
	            }
	        }
	    }
	
	    long t2 = System.currentTimeMillis();
	
	    return encounters;
	}

	/**
	 * Keeps the encounters whose account number matches one of the given
	 * Patient Contexts, dropping repeated encounter identifiers.
	 */
	private PatientEncounterI[] getMostCurrentPatientEncounters(PatientEncounterI[] pes, PatientContextI[] pcs, String systemID) {
	
	    long t1 = System.currentTimeMillis();
	    PatientEncounterI[] encounters = null;
	
	    // Returns null if either array is null and an empty array when nothing matches; kept
	    // encounters stay in their input order.
	    if (pes != null && pcs != null) {
	
	        ArrayList eList = new ArrayList();
	        ArrayList pList = new ArrayList();
	        for (int i = 0; i < pes.length; i++) {
	            PatientContextI pc = pes[i].getPatientContext(systemID);
	            for (int j = 0; j < pcs.length; j++) {
	                // Each encounter's context for systemID, and that context's account number,
	                // must be non-null; otherwise the call throws and the caller's catch logs it.
	                // The break only follows an add, so an encounter identifier already seen keeps
	                // scanning the remaining contexts.
	                if (pc.getAccountNumber().equals(pcs[j].getAccountNumber())) {
	                    if (!pList.contains(pes[i].getEncounterIdentifier())) {
	                        eList.add(pes[i]);
	                        pList.add(pes[i].getEncounterIdentifier());
	                        break;
	                    }
	                }
	            }
	        }
	
	        encounters = new PatientEncounterI[eList.size()];
	
	        for (int i = 0; i < eList.size(); i++){
	            encounters[i] = (PatientEncounterI) eList.get(i);
	        }
	    }    
	    
	    long t2 = System.currentTimeMillis();
	
	    return encounters;
	}

	/**
	 * As in HEFPreferencesDataObject, a ClassNotFoundException becomes NoClassDefFoundError, so a
	 * failed lookup in a static initializer stops the class from loading.
	 */
	static Class loadClassByName(String className) {
	    Class clazz = null;
	
	    try {
	        clazz = Class.forName(className);
	    } catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	
	    return clazz;
	}
}
