/*
 * Runs patient mapping for values submitted to the shared session. The submitted property list is
 * wrapped, and its patient and encounter items are gathered into one pending set with null-valued
 * items removed. If any item remains, a PatientMappingAgent fills a new context, whose items are
 * merged back into the wrapped list before it is returned as a property list.
 */
package com.nortafen.hef.context.ss;

import com.nortafen.hef.context.ContextData;
import com.nortafen.hef.context.ContextDataI;
import com.nortafen.hef.context.ContextException;
import com.nortafen.hef.context.PatientMappingAgent;
import com.nortafen.hef.context.PropertyListContextData;
import com.nortafen.sharedSession.PatientMapper;
import com.nortafen.sharedSession.SharedSessionException;

import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class HFNPatientMapper implements PatientMapper {
    
    private static Logger mLogger = Logger.getLogger(HFNPatientMapper.class.getName());
    
	public List mapPatient(List submittedProperties, Properties context) throws SharedSessionException {
       
        PropertyListContextData plcd = new PropertyListContextData(submittedProperties);
		mLogger.fine("Enter mapPatient() ");
		mLogger.fine("submittedProperties:\n" + plcd.toString());
     
        ContextDataI pendingPatientContext = plcd.getItems("patient");
        ContextDataI pendingEncounterContext = plcd.getItems("encounter");
    
        // Encounter items are folded into the patient set, so the mapping agent sees both in a
        // single context.
        pendingPatientContext.setItems(pendingEncounterContext);
        
        // Null values are removed first, so a submission whose patient and encounter items are all
        // null skips the mapping step below.
        deleteNullItems(pendingPatientContext);

		mLogger.fine("pendingPatientContext(non null):\n" + pendingPatientContext.toString());
       
        if(pendingPatientContext.getItemNames().length > 0) {
			
			mLogger.fine("Firing Patient Mapping Agent from SSS");
			
            ContextData newPatientContext = new ContextData();
            try {
                PatientMappingAgent pma = new PatientMappingAgent();
                pma.contextChangesPending(pendingPatientContext, newPatientContext);
            } catch(ContextException e) {
				// A mapping failure is only printed; whatever newPatientContext holds at that
				// point is still merged into the result.
				e.printStackTrace();
            } 
			mLogger.fine("newPatientContext:\n" + newPatientContext.toString());
			
            plcd.setItems( newPatientContext );
			mLogger.fine("merged newPatientContext:\n" + plcd.toString());
			
        }        
		mLogger.fine("Leave mapPatient() ");
		return plcd.toPropertyList();
	}
    
    /**
     * Walks the name array taken before any deletion and drops each item whose value is null.
     */
    public void deleteNullItems(ContextDataI cd) {
         String[] names = cd.getItemNames();
         for(int i = 0; i < names.length; i++) {
            if(cd.getItemValue(names[i]) == null) {
                cd.deleteItem(names[i]);
             }
         }
    }
}
