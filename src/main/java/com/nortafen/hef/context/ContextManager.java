package com.nortafen.hef.context;

import java.util.Collection;
import java.util.logging.Logger;

/**
 * Keeps the committed context and at most one pending transaction. Changes go into the pending
 * data between startContextChanges and endContextChanges, then replace the committed context in
 * one step.
 */
public class ContextManager implements ContextManagerI {

    private boolean mClinicalLinkBroken = false;

    private static Logger mLogger = Logger.getLogger(ContextManager.class.getName());

    /**
     * Committed context, swapped as a whole on each commit.
     */
    private ContextData mContextData;
    /**
     * Null when no transaction is open.
     */
    private ContextData mPendingContextData;
    private ContextAgentI mUserMappingAgent;
    private ContextAgentI mPatientMappingAgent;

    public ContextManager() {
        this(new UserMappingAgent(), new PatientMappingAgent());
    }

    public ContextManager(ContextAgentI userMappingAgent, ContextAgentI patientMappingAgent) {
        mContextData = new ContextData();
        setUserMappingAgent(userMappingAgent);
        setPatientMappingAgent(patientMappingAgent);
    }

    /**
     * Gets the user mapping agent
     */
    public ContextAgentI getUserMappingAgent() {
        return mUserMappingAgent;
    }

    /**
     * Sets the user mapping agent
     */
    public void setUserMappingAgent(ContextAgentI uma) {
        mUserMappingAgent = uma;
    }

    /**
     * Gets the patient mapping agent
     */
    public ContextAgentI getPatientMappingAgent() {
        return mPatientMappingAgent;
    }

    /**
     * Sets the patient mapping agent
     */
    public void setPatientMappingAgent(ContextAgentI pma) {
        mPatientMappingAgent = pma;
    }

    /**
     * Retrieves the global shared context.
     */
    public ContextDataI getCurrentContext() {
        // Returns the live committed object, not a copy, so edits by the caller change the shared
        // context.
        return (ContextDataI) mContextData;
    }

    /**
     * Gets the pending context.
     */
    public ContextDataI getPendingContext() {
        return mPendingContextData;
    }

    /**
     * Sets the pending context.
     */
    public void setPendingContext(ContextDataI contextData) {
        // The cast means only ContextData instances are accepted; others throw ClassCastException.
        mPendingContextData = (ContextData) contextData;
    }

    /**
     * Retrieves the value of a single context item in the global shared context.
     */
    public String getItem(String itemName) {
        return mContextData.getItemValue(itemName);
    }

    /**
     * Sets a single shared context item.
     * @throws ContextException
     */
    public void setItem(String itemName, String itemValue) throws ContextException {
        // Any failure is wrapped in ContextException; the message is filled in only when no
        // transaction is open.
        try {
            mPendingContextData.setItem(itemName, itemValue);
        } catch (Exception e) {
            String msg = "";
            if (mPendingContextData == null) {
                msg = "No transaction in progress.  StartContextChanges must be called first.";
            }
            throw new ContextException(msg, e);
        }
    }

    /**
     * Start a transaction for setting shared context items. After the <code>EndContextChanges</code> method is called,
     * agents notify other applications of the changes.
     *
     * @throws ContextException
     */
    public void startContextChanges() throws ContextException {
        mLogger.fine("");

        // After the warning, the open transaction is discarded rather than kept.
        if (mPendingContextData != null) {
            String msg = "Transaction already in progress."; //$NON-NLS-1$
            mLogger.warning(msg);
        }
        mPendingContextData = new ContextData();
    }

    /**
     * End a transaction for setting shared context items. This method fires the agents to notify other applications of
     * the changes.
     *
     * @throws ContextException
     */
    public void endContextChanges() throws ContextException {

        // Logs and throws, so startContextChanges must have been called first.
        if (mPendingContextData == null) {
            String msg = "No transaction in progress."; //$NON-NLS-1$
            mLogger.warning(msg);
            throw new ContextException(msg);
        }
        mLogger.fine("Pending context: " + ContextData.toString(getPendingContext()));

        // Fire the user mapping agent to notify other applications of the user context changes
        ContextDataI pendingUserContext = getPendingContext().getItems("user");
        if ((mUserMappingAgent != null) && (pendingUserContext.getItemNames().length > 0)) {
            mLogger.fine("Firing User Mapping Agent");
            ContextData newUserContext = new ContextData();
            mUserMappingAgent.contextChangesPending(pendingUserContext, newUserContext);
            mPendingContextData.setItems(newUserContext);
        }

        // Fire the patient mapping agent to notify other applications of the patient context changes
        ContextDataI pendingPatientContext = getPendingContext().getItems("patient");
        // Encounter items go to the patient agent together with patient items. getItems returns
        // copies, so this merge leaves the pending data unchanged.
        pendingPatientContext.setItems(getPendingContext().getItems("encounter"));
        if ((mPatientMappingAgent != null) && (pendingPatientContext.getItemNames().length > 0)) {
            mLogger.fine("Firing Patient Mapping Agent");
            ContextData newPatientContext = new ContextData();
            // The agent fills an empty context; its items then overwrite same-named pending items.
            mPatientMappingAgent.contextChangesPending(pendingPatientContext, newPatientContext);
            if (mPendingContextData != null) {
                mPendingContextData.setItems(newPatientContext);
            }
        }

        // Merge the pending context items with all of the contexts items we haven't touched.
        if (mPendingContextData != null) {
            // Runs after both agents so that their output counts toward the subjects being
            // changed.
            mergeContextData();
        }

        // Update the shared context
        commitContextChanges();

    }

    /**
     * Handles the base processing involved with committing the shared context data.
     *
     * @throws ContextException
     */
    protected void commitContextChanges() throws ContextException {
        // Update the shared context
        mContextData = mPendingContextData;
        // The pending object itself becomes the committed context; clearing the field keeps later
        // setItem calls from editing it.
        mPendingContextData = null;

        // Any commit, including the one from endContextChanges, restores the clinical link.
        mClinicalLinkBroken = false;
    }

    /**
     * Discards the pending context changes.
     */
    public void undoContextChanges() throws ContextException {
        // Clear the shared context buffer
        mPendingContextData = null;
    }

    /**
     * Suspend participation in the shared context.
     *
     * @throws ContextException
     */
    public void suspendParticipation() throws ContextException {
        // Do nothing for now
    }

    /**
     * Resume participation in the shared context.
     *
     * @throws ContextException
     */
    public void resumeParticipation() throws ContextException {
        // Do nothing for now
    }

    /**
     * Copies current context items whose subject is not being changed into the pending context.
     */
    protected void mergeContextData() {
        // A subject present in the pending data replaces that whole subject. For example, current
        // {user.id, patient.mrn, patient.name} with pending {patient.mrn} commits {user.id,
        // patient.mrn}, and patient.name is dropped.
        Collection pendingSubjects = null;
        if (mPendingContextData != null) {
            pendingSubjects = ContextData.getSubjects(mPendingContextData);
        }

        if  (mContextData != null) {
            String[] currentNames = mContextData.getItemNames();
            if (currentNames != null && currentNames.length > 0) {
                for (int i = 0; i < currentNames.length; i++) {
                    String name = currentNames[i];
                    // Add back any items from the latest context that differ from those are being set
                    if (mPendingContextData != null && name != null && pendingSubjects != null) {
                        if (!pendingSubjects.contains(ContextData.getSubject(name))) {
                            mPendingContextData.setItem(name, mContextData.getItemValue(name));
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the internal ClinicalLinkBroken flag and clears all patient context data in the global shared
     * context.  Note that some context items necessary to reestablish a link in the future will be
     * maintained (i.e. we never fully clear the context).
     */
    public void breakClinicalLink() throws ContextException {

        // Any transaction already open is replaced here and lost. The new context is built
        // directly from the current one, without agents or merge.
        startContextChanges();
        // Every current item name needs a dot, or getSubject throws.
        String[] names = mContextData.getItemNames();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String subject = ContextData.getSubject(name);
            if (subject.equals("patient") || subject.equals("encounter")) {
                // Patient and encounter items keep their names but get null values.
                mPendingContextData.setItem(name, null);
            } else {
                mPendingContextData.setItem(name, mContextData.getItemValue(name));
            }
        }
        commitContextChanges();
        suspendParticipation();

        // Set after commitContextChanges, because that call resets the flag to false.
        mClinicalLinkBroken = true;
    }

    public void setInternalParameters(String pmaurl, String xmldb) {
        // Unsupported methods print a stack trace and return an empty string or nothing, instead
        // of throwing.
        new ContextException("Method is not supported").printStackTrace();
    }

    public String newPort() {
        new ContextException("Method is not supported").printStackTrace();
        return "";
    }

    public String getApplication() {
        new ContextException("Method is not supported").printStackTrace();
        return "";
    }

    public void setNotifyPort(String $notifyPort) {
        new ContextException("Method is not supported").printStackTrace();
    }

    public void setSessionID(String $ses) {
        new ContextException("Method is not supported").printStackTrace();
    }

    public String getSessionID() {
        new ContextException("Method is not supported").printStackTrace();
        return "";
    }

    public String getSoapURL() {
        new ContextException("Method is not supported").printStackTrace();
        return "";
    }

    public void setSoapURL(String hostName, String port) {
        new ContextException("Method is not supported").printStackTrace();
    }

    public boolean isClinicalLinkBroken() {
        return mClinicalLinkBroken;
    }

    /**
     * Constant capability answers.
     */
    public boolean isCCOWCompliant() {
        return true;
    }

    public boolean isSSSEnabled() {
        return false;
    }

    public boolean isMcKBridgeEnabled() {
        return false;
    }

    public void joinSharedContext(String contextManagerString) throws ContextException {
        new ContextException("Method is not supported").printStackTrace();
    }

    public void leaveContext() throws ContextException {
        // NOP
    }

    public void refreshContext() throws ContextException, Exception {
        new ContextException("Method is not supported").printStackTrace();
    }

    public String dropLocator(String hostURLWithPort) {
        new ContextException("Method is not supported").printStackTrace();
        return "";
    }

    public String dropListener(String hostURLWithPort, boolean activeX, boolean objectTag) {
        new ContextException("Method is not supported").printStackTrace();
        return "";
    }

    public String dropNotifier(boolean activeX, boolean objectTag) {
        new ContextException("Method is not supported").printStackTrace();
        return "";
    }

    public String getNotifyPort() {
        new ContextException("Method is not supported").printStackTrace();
        return "";
    }

    public void setClientIP(String $clientIP) {
        new ContextException("Method is not supported").printStackTrace();
    }

    public String getClientIP() {
        new ContextException("Method is not supported").printStackTrace();
        return "";
    }

}
