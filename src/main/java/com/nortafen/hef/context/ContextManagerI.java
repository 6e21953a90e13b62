package com.nortafen.hef.context;

/**
 * Transaction-style access to a shared context: start, set items, then end to commit or undo to
 * discard.
 */
public interface ContextManagerI {

    // Gets the current context data (local)
    public ContextDataI getCurrentContext();

    // Use setPendingContext to take part in a transaction
    // without commiting the global shared context.
    public ContextDataI getPendingContext();

    /**
     * Lets a caller supply the pending data directly instead of through startContextChanges;
     * ContextManager requires a ContextData here.
     */
    public void setPendingContext(ContextDataI pendingContext);

    // Start a transaction for partipating in shared context work.
    public void startContextChanges() throws ContextException;

    // Execute the current pending context in order to update the shared context.
    // This call invokes the agents to perform the necessary transformation
    // of the pending context.   The agents orchestrate the work amongst the various
    // cohorts.  The resulting commited agent context data is retrieved using
    // getCurrentContext.
    public void endContextChanges() throws ContextException;

    // Undo any pending changes
    public void undoContextChanges() throws ContextException;

    // Bring the context managet into a suspended state.  Any notifications
    // become delayed until the context manager enters resume state.
    public void suspendParticipation() throws ContextException;

    // Bring the context managet into a resume state.  Any pending notifications are
    // processed.
    public void resumeParticipation() throws ContextException;

    // Non-CCOW specific methods
    public void breakClinicalLink() throws ContextException;
    /**
     * In ContextManager, true from breakClinicalLink until the next commit.
     */
    public boolean isClinicalLinkBroken();

    // Internal use only.
    public void setInternalParameters(String pmaurl, String xmldb);

    // Testing/debugging methods
    public String newPort();
    public String getApplication();
    public void setNotifyPort(String $notifyPort);
    public String getNotifyPort();
    public void setClientIP(String $clientIP);
    public String getClientIP();
    public void setSessionID(String $ses);
    public String getSessionID();
    public String getSoapURL();
    public void setSoapURL(String hostName, String port);

    // More experimental
    public boolean isCCOWCompliant();
    public boolean isSSSEnabled();
    public boolean isMcKBridgeEnabled();
    public void joinSharedContext(String contextManagerString) throws ContextException;

    public void leaveContext() throws ContextException;
    public void refreshContext() throws ContextException, Exception;

    public String dropLocator(String hostURLWithPort);
    public String dropListener(String hostURLWithPort, boolean activeX, boolean objectTag);
    public String dropNotifier(boolean activeX, boolean objectTag);
}
