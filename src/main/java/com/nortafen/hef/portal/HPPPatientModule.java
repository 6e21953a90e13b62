/*
 * Gives portal page code the currently selected patient, its patient context and its encounter, by
 * delegating to an HPPPatientNotesModule view. The selected context comes from the view's HPP
 * context, using the selected encounter index into its patient list. That context's suffix serves
 * as the system ID for finding the encounter service, the user and the encounter's own patient
 * context. Lookups that catch exceptions log them at SEVERE and return null, so callers must
 * handle null. The request, session, response and namespace accessors return null when the view is
 * absent.
 */
package com.nortafen.hef.portal;

import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.patient.PatientContext;
import com.nortafen.hef.patient.PatientContextI;
import com.nortafen.hef.patient.PatientEncounterI;
import com.nortafen.hef.patient.PatientEncounterServiceI;
import com.nortafen.hef.user.UserI;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HPPPatientModule {
    /**
     * Names the logger after this class's fully qualified name. The class object is loaded by name
     * through loadClass on first use and cached in hppPatientModuleClass.
     */
    private static Logger mLogger =
            Logger.getLogger((HPPPatientModule.hppPatientModuleClass == null ? (HPPPatientModule.hppPatientModuleClass =
                    loadClass("com.nortafen.hef.portal.HPPPatientModule")) :
                         HPPPatientModule.hppPatientModuleClass).getName());

    /**
     * Source of the HPP context, services, namespace and portal page context; most methods
     * delegate to it.
     */
    private HPPPatientNotesModule view;
    /**
     * Only set and read through the setCurrnetHPPPatient and getCurrnetHPPPatient pair.
     */
    private HPPPatientI currentPatient;
    public PatientContextI[] pcs;

    public HPPPatientModule(PortalModuleBean bean, PortalPageContext context, String jspFilename) {}

    public HPPPatientModule() {}

    public HPPPatientModule(HPPPatientNotesModule view) {
        this.view = view;
    }

    public PatientEncounterI getCurrentPatientEncounter() {
        PatientEncounterI encounter = null;
        PatientContextI context = this.getCurrentPatientContext();
        // No selected patient context: nothing to look up
        if (context == null)
            return encounter;
        // The suffix is the system ID; it selects both the service instance and the user, so both
        // belong to the same system.
        String sId = context.getSuffix();
        try {
            // The interface class is cached in patientEncounterServiceIClass after its first load.
            PatientEncounterServiceI peService =
                    (PatientEncounterServiceI) view.getService((patientEncounterServiceIClass ==
                                                                null ? (patientEncounterServiceIClass =
                                                                        loadClass("com.nortafen.hef.patient.PatientEncounterServiceI")) :
                                                                             patientEncounterServiceIClass),
                                                                                                                             sId);
            encounter = peService.getPatientEncounter(view.getHPPContext().getUser(sId), context);
        } catch (Exception ex) {
            String msg = "Exception has been caught in HPPPatientNotesModule getCurrentPatientEncounter(): " +
                         ex.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, ex);
        }
        return encounter;
    }

    public PatientContextI getCurrentPatientContext() {
        PatientContextI pc = null;
        try {
            // An out-of-range index or a list entry that is not a PatientContext throws; the
            // exception is logged and the method returns null.
            int index = view.getHPPContext().getSelectedEncounterIndex();
            pc = (PatientContext) view.getHPPContext().getPatientList().get(index);
        } catch (Exception e) {
            mLogger.log(Level.SEVERE,
                        "HPPPatientModule getCurrentPatientContext() method has exception " +
                        e.getLocalizedMessage(), e);
        }
        return pc;
    }

    public HPPPatientI[] getPatientEncounterList() {
        // Unlike the lookups above, this call is unguarded, so it throws NullPointerException when
        // no view is set.
        return view.getHPPPatients(null);
    }

    public PatientContextI getPatientContext(PatientEncounterI encounter) {
        mLogger.log(Level.INFO, "HPPPatientModule getPatientContext() begin method ");
        String systemId = null;
        PatientContextI pc = null;
        // The system ID is taken from the current context, so the context returned below belongs
        // to the same system as the current selection.
        if (this.getCurrentPatientContext() != null)
            systemId = this.getCurrentPatientContext().getSuffix();

        if (systemId != null && encounter != null) {
            mLogger.log(Level.INFO,
                        "HPPPatientModule getPatientContexts() System ID is " + systemId);
            pc = encounter.getPatientContext(systemId);
            if (pc == null) {
                mLogger.log(Level.INFO, "Patient Context is null!!!");
            }
        } else
            mLogger.log(Level.WARNING,
                        "HPPPatientModule getPatientContexts() System ID is " + systemId);
        return pc;
    }

    protected void setPatientContext(HPPPatientI patient) {
        try {
            // A null patient or view throws here, and the exception is logged and not rethrown.
            view.getHPPContext().setPatientContext(patient.getContextData());
        } catch (Exception ex) {
            String msg = "Exception has been caught in HPPPatientModule setPatientContext(): " +
                         ex.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, ex);
        }
    }

    public HPPPatientI getCurrnetHPPPatient() {
        return currentPatient;
    }

    public void setCurrnetHPPPatient(HPPPatientI patient) {
        this.currentPatient = patient;
    }

    public String getNamespace() {
        String np = null;
        // Without a view the namespace is null.
        if (view != null)
            np = view.getNamespace();
        return np;
    }

    public HPPModule getView() {
        return view;
    }

    public void setView(HPPPatientNotesModule view) {
        this.view = view;
    }

    public HttpSession getSession() {
        HttpSession session = null;
        // This and the request and response accessors return null when the view or its portal page
        // context is missing.
        if (view != null && view.getPortalPageContext() != null)
            session = view.getPortalPageContext().getSession();
        return session;
    }


    public HttpServletRequest getRequest() {
        HttpServletRequest request = null;
        if (view != null && view.getPortalPageContext() != null)
            request = view.getPortalPageContext().getRequest();
        return request;
    }

    public HttpServletResponse getResponse() {
        HttpServletResponse response = null;
        if (view != null && view.getPortalPageContext() != null)
            response = view.getPortalPageContext().getResponse();
        return response;
    }

/**
 * Method used to forName classes exceptions are translated 
 * into <code>NoClassDefFoundError</code> thrown again
 */
	static Class loadClass( String className ) {
		try {
			return Class.forName( className );
		} catch( ClassNotFoundException e ) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    /**
     * Each cached class object is filled by its first use site and reused afterward.
     */
    static Class hppPatientModuleClass;
    static Class patientEncounterServiceIClass;
}
