/*
 * Links a ContextManager to a shared-session service reached through HFNSharedSession, so user and
 * patient context items flow both ways. A caller first sets the session ID, client IP and notify
 * port, then calls joinSharedContext to register that "ip:port" address with the service.
 * refreshContext pulls the service's name=value listing into a pending context and commits it,
 * while commitContextChanges pushes the current context back out. One HFNSharedSession, held in a
 * static field and built on first use, serves every instance; sHash carries known item values from
 * a pull to the next push, and the ports returned by each Set feed dropNotifier.
 */
package com.nortafen.hef.context.ss;

import com.nortafen.hef.context.ContextData;
import com.nortafen.hef.context.ContextException;
import com.nortafen.hef.context.ContextManager;
import com.nortafen.hef.context.PatientMappingAgent;
import com.nortafen.hef.context.UserMappingAgent;
import com.nortafen.sharedSession.Property;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;


public class HFNSharedContextManager extends ContextManager  {
	
    private static Logger mLogger = Logger.getLogger(HFNSharedContextManager.class.getName());
    
	private String http_pma_url, umaxml;
    private final String userPrefix = "user.id.logon.";
    private final String passPrefix = "user.id.[mckhboc.com]password.";
    
	/**
	 * Created lazily with whatever soapURL holds at that moment, so a later setSoapURL does not
	 * change a session that already exists.
	 */
	private static HFNSharedSession HSS_ ;	
	private static final String application = "portal";  // fixed app name
	/**
	 * Static, so a value set through one instance is seen by all of them.
	 */
	private static String soapURL = "http://localhost:666/sharedSession/servlet/rpcrouter";
	private String ses, notifyPort, clientIP;
	/**
	 * Ports reported by the most recent Set call; dropNotifier consumes them and resets this to
	 * null.
	 */
	private Vector notifiedPorts;
	/**
	 * Keys are lowercase item names; rebuilt on each pull and merged into on each push.
	 */
	private HashMap sHash;
    private boolean isUsingCCOWBridge = false;
   
    
    void setUsingCCOWBridge(boolean x) {
        isUsingCCOWBridge = x;
    }
    boolean getUsingCCOWBridge() {
        return isUsingCCOWBridge;
    }
    
	public HFNSharedContextManager() {

		// Mapping agents start as null and are installed only when isMcKBridgeEnabled reports
		// true.
		super( null, null );
        sHash = new HashMap();
		
        if(isMcKBridgeEnabled()) {
        	setUserMappingAgent( new UserMappingAgent() );
        	setPatientMappingAgent( new PatientMappingAgent() );
        }
	}

	public void setInternalParameters(String pmaurl, String xmldb) {
		if(pmaurl!=null) http_pma_url = pmaurl;
		if(xmldb!=null) umaxml = xmldb;	
	}
	
	/**
	 * Binding port 0 makes the OS pick a free port, which is read and released at once; the result
	 * is "" if the bind fails.
	 */
	public String newPort(){	
		String portNumber = "";

		try
		{
			ServerSocket socket = new ServerSocket(0);//os assigns a port number	
			portNumber = new Integer(socket.getLocalPort()).toString();
			socket.close();
		}
		catch(Exception e)
		{
			mLogger.log(Level.SEVERE, "newPort()" , e);
		}
		
		return portNumber;
	}
	
	public String getApplication() 
	{
		return application;
	}
	
	public void setSessionID(String sessionId)
	{
		if(sessionId!=null)
			ses = sessionId;
	}
	
	public String getSessionID()
	{
		return ses;
	}
    
	/**
	 * The URL always points at localhost and takes its port from the system property
	 * horizonwp.http.port.
	 */
	public void setSoapURL(String hostName, String port)
	{	String st = "http://localhost:" + System.getProperty("horizonwp.http.port")
							   + "/sharedSession/servlet/rpcrouter";
		soapURL = st;
	}
	
	public void setNotifyPort(String notifyPortValue)
	{
		if(notifyPortValue != null)
			notifyPort = notifyPortValue;
	}
	
	public String getNotifyPort()
	{
		return notifyPort;
	}
	
	public void setClientIP(String clientIPValue)
	{
			clientIP= clientIPValue;
	}
	
	public String getClientIP()
	{
		return clientIP;
	}
	
	public  String getSoapURL()
	{
		return soapURL;
	}
	
	private HFNSharedSession getSharedSessionInstance()
	{
		if (HSS_ == null)
		{
			HSS_ = new HFNSharedSession(soapURL);
			return HSS_;
		}
		else 
		{
			return HSS_;
		}

	}

    public boolean isCCOWCompliant() {
        return true;
    }
    
	 public boolean isSSSEnabled()
	 {
	 	return true;
	 }
     
    /**
     * Returns true for any set value not starting with "false" in any case: "yes" or "" gives
     * true, "False_x" gives false, and an unset property gives false.
     */
    public boolean isMcKBridgeEnabled() {
       
        String ssProps = System.getProperty("ss.mckbridge");
        if(ssProps == null ) return false;
		
		else if(!ssProps.toLowerCase().startsWith("false"))
            return true;
        
        return false;
    }
	 
	 protected void finalize() throws Throwable 
	 {
		 super.finalize();
	 }

	public void joinSharedContext(String contextManagerString) throws ContextException  
	{
		HFNSharedSession sharedSession = getSharedSessionInstance();
		StringBuffer port = new StringBuffer();
		StringBuffer err = new StringBuffer();
		String result = null;
		
		if (getClientIP() == null)
		throw new ContextException("HFNSharedContextManager -- Client IP is null");
		
		if (getNotifyPort() == null)
		throw new ContextException("HFNSharedContextManager -- Notify Port is null");
		
		port.append(getClientIP());
		port.append(":");
		port.append(getNotifyPort());
        err.append("UNABLE TO JOIN SSS via url = " + getSoapURL());
        err.append("\napp = " + application);
        err.append(", ses = " + ses);
        err.append(", port = " + port);
		result = sharedSession.Join(application, ses, port.toString());
		if (result == null)
		throw new ContextException(err.toString());
	}

    public void suspendParticipation() throws ContextException {
        super.suspendParticipation();
    }
    
    public void resumeParticipation() throws ContextException {
        super.resumeParticipation();
    }

    // leaveContext : local help to clean up user.id.logon.portal
    private void setUserContextNULL() {
		mLogger.fine("Enter setUserContextNULL()");
		
		HFNSharedSession sharedSession = getSharedSessionInstance();
		// A null value for user.id.logon.portal clears the logon entry, and the ports this Set
		// returns replace notifiedPorts.
		Property p = new Property(userPrefix+application, null);
		Vector vCollection = new Vector();
		vCollection.addElement(p);
		
		mLogger.fine("SSS: setUserContextNULL [ " + userPrefix+application + " = " + null + " ]");
		notifiedPorts = sharedSession.Set(application, ses, vCollection);
		mLogger.fine("Leave setUserContextNULL()");
	}

    /**
     * Clears the logon entry while still joined, then leaves with the same "ip:port" string built
     * in joinSharedContext; a failed bridge notification is only logged.
     */
    public void leaveContext() throws ContextException {
		mLogger.fine("Enter leaveContext()");
		
		// 1.) null out user.id.logon.portal
		setUserContextNULL();
		
		// 2.) leave SSS shared context
		HFNSharedSession sharedSession = getSharedSessionInstance();
		StringBuffer strB = new StringBuffer(); 
		strB.append(getClientIP()); 
		strB.append(":"); 
		strB.append(getNotifyPort());
		sharedSession.Leave(application, ses, strB.toString());
		
		// 3.) notify McKBridge to clean itself up
		if(isMcKBridgeEnabled())
		{
	    	if( !HFNSharedSessionUtil.notifyMcKBridge(ses, getSoapURL(), "NOTIFYLEAVE") )
		            mLogger.fine("McKBridge NOTIFYLEAVE failed");
	        else
				mLogger.fine("McKBridge NOTIFYLEAVE success");
		}
	    
		mLogger.fine("Leave leaveContext()");
	}
   
    public void refreshContext() throws ContextException , Exception {   
		mLogger.fine("Enter refreshContext()");
		ContextData userData = new ContextData();
		ContextData patientData = new ContextData();
		getSharedSessionContext(patientData, userData);
		// Both collections are staged in one change so they commit together.
		super.startContextChanges();
		super.getPendingContext().setItems(userData);
		super.getPendingContext().setItems(patientData);
        if( isMcKBridgeEnabled() )  // invoke PMA
            super.mergeContextData();
		// Calling the base class directly avoids this class's override, which would push the
		// context back out and refresh again.
		super.commitContextChanges();
		mLogger.fine("Leave refreshContext()");
	}
	/**
	 * After the base commit, the current context is pushed to the service; without the bridge it
	 * is then reloaded from the service, and any failure of that reload is logged, not thrown.
	 */
	protected void commitContextChanges() throws ContextException {
		mLogger.fine("Enter commitContextChanges()");
		super.commitContextChanges();
		setSharedSessionContext((ContextData) super.getCurrentContext());

		// don't call refreshContext if McKBridge is enabled
		if( !isMcKBridgeEnabled() )
		{
			try
		    {
		        refreshContext();           
		    }
		    catch(Exception ex){ 
		        mLogger.log(Level.SEVERE, "Exception caught - ", ex);
		    }
		}		
		mLogger.fine("Leave commitContextChanges()");
	}
	
	/**
	 * Runs the admin listContext command for this session and parses one name=value pair per line.
	 * "patient.id.mrn = 123" gives name "patient.id.mrn", value "123"; a line without "=" gets an
	 * empty value, and "a=b=c" keeps only "b", because "=" is a tokenizer delimiter.
	 */
	private void getSharedSessionContext(ContextData pCollection, ContextData uCollection) throws ContextException , Exception {
		mLogger.fine("Enter getSharedSessionContext()");
	    try {
		String context = null;
		
		// Resetting the map on each pull keeps entries that are gone from the listing from
		// lingering.
		sHash = null;
		sHash = new HashMap();
		
		HFNSharedSession sharedSession = getSharedSessionInstance();
		
		String adminArgs[] = new String[3];
		adminArgs[0] = "-admin";
		adminArgs[1] = "-listContext";
		adminArgs[2] = ses;
		context = sharedSession.Admin(adminArgs, ses);
 
		// each line of the listing is a name=value pair
		StringTokenizer st = new StringTokenizer(context, "\n");
		while(st.hasMoreTokens()) {
			
			StringTokenizer st2 = new StringTokenizer(st.nextToken(),"=");
			String name = "", value = "";
			if( st2.hasMoreTokens() ) name = st2.nextToken();
			if( st2.hasMoreTokens() ) value = st2.nextToken();
			name = name.trim();
			value = value.trim();
            mLogger.fine("[" + name + " = " + value + "]");
			
			// User items are kept whatever their value; patient items whose value is the literal
			// text "null" are skipped.
			if(name.startsWith("user")) uCollection.setItem(name, value);
			if(name.startsWith("patient") && !value.equals("null"))
	        {
				sHash.put(name.toLowerCase(), value);
				pCollection.setItem(name, value);
	        }
		}
	    }
	    catch(Exception e){
	    	mLogger.log(Level.SEVERE, "Exception caught - ", e);
	    	// Logged here, then rethrown to the caller.
	    	throw e;
	    }
	    
		mLogger.fine("Leave getSharedSessionContext()");
	}
	
	private void setSharedSessionContext(ContextData collection) {
		mLogger.fine("Enter setSharedSessionContext()");
		String name = null;
		String value = null;
		String PATIENT = "patient";
		
		Vector vCollection = new Vector();
		String contextNames[] = collection.getItemNames();
		// Nothing is sent when the context has no items.
		if (contextNames == null || contextNames.length == 0) return;
		
		// Existing patient keys are nulled first, so a patient item absent from the new context is
		// sent as null and cleared in the service; the loop below then overwrites the keys still
		// present.
		if(!sHash.isEmpty()) {
			
			mLogger.fine("clearing sHash of patient.* fields");
			Iterator i = sHash.entrySet().iterator();
			while(i.hasNext()) {
				Map.Entry e = (Map.Entry) i.next();
				if(((String)e.getKey()).startsWith(PATIENT))
					sHash.put(((String)e.getKey()).toLowerCase(), null);
			}
		}
		for (int i = 0; i < contextNames.length; i++) {
			name = contextNames[i];
			value = collection.getItemValue(name);
			sHash.put(name.toLowerCase(), value);
		}
		
		// With the bridge on, only keys under patient.id.mrn are sent; otherwise any patient key
		// goes out.
		if(isMcKBridgeEnabled())
			PATIENT = "patient.id.mrn";
		
		mLogger.fine("contents of sHash are");
		Iterator i = sHash.entrySet().iterator();
		while(i.hasNext()) {
			Map.Entry e = (Map.Entry) i.next();
			name = (String) e.getKey();
			value = (String) e.getValue();
			// Besides patient keys, only user.id.logon.portal entries are sent; other user items
			// stay local.
			if(name.toLowerCase().startsWith(userPrefix + application) || (name.toLowerCase().startsWith(PATIENT)) ) {
				Property p = new Property(name, value);
				mLogger.fine(name + "=" + value);
				vCollection.addElement(p);
			}
		}
		
		try
		{
		   	HFNSharedSession sharedSession = getSharedSessionInstance();
			notifiedPorts = sharedSession.Set(application, ses, vCollection);
			mLogger.fine("Sent sHash to SSS via SOAP call");
    	}
    	catch(Exception e){
    		mLogger.log(Level.SEVERE, "Exception caught - ", e);
    	}
		mLogger.fine("Leave setSharedSessionContext()");
	}
	
	public String dropLocator(String hostURLWithPort)
	{
		String applet = null;
		HFNSharedSession sharedSession = getSharedSessionInstance();
		applet = sharedSession.dropLocator(hostURLWithPort);
	
		return applet;
	}

	public String dropListener(String hostURLWithPort, boolean activeX, boolean objectTag)
	{
		String listener = null;
	    HFNSharedSession sharedSession = getSharedSessionInstance();
	    // When activeX is true, the ActiveX variant is used and objectTag is passed through to it.
	    if (activeX != true){
	    	listener = sharedSession.dropListener(hostURLWithPort, notifyPort);
	    } else {
	    	listener = sharedSession.dropXListener(hostURLWithPort, notifyPort, objectTag);
	    }
	   
		return listener;
	}
	
	public String dropNotifier(boolean activeX, boolean objectTag)
	{
		// Returns "" when no Set has returned ports since the last call.
		if(notifiedPorts!=null)
		{
			HFNSharedSession sharedSession = getSharedSessionInstance();
		
			// This client's own notify port is removed so it is not notified of its own change.
			if (notifiedPorts.remove(notifyPort))
			{
				mLogger.fine("Port not being notified - " + notifyPort);
			}
		
			String notifier = null;
			if (activeX != true) {
				notifier = sharedSession.dropNotifier(notifiedPorts);
			} else {
				notifier = sharedSession.dropXNotifier(notifiedPorts, objectTag, notifyPort);
			}
			
			// Clearing the list means one notifier is produced per Set.
			notifiedPorts = null;
			return notifier;
		}else
			return "";
	}
   
     
}
