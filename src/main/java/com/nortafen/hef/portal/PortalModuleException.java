/*
 * Checked exception for portal module services. Beside the technical message and cause, it carries
 * a separate message meant for users, which stays DEFAULT_USER_MESSAGE unless the three-argument
 * constructor or setUserMessage replaces it.
 */
package com.nortafen.hef.portal;

/**
 * PortalModuleException
 * 
 * This is the base class for any exceptions thrown by the portal module beans'
 * service classes.
 * 
 */

@SuppressWarnings("serial")
public class PortalModuleException 
	extends Exception 
{
	
	public static final String DEFAULT_USER_MESSAGE = "A system error occurred.  Please contact your system administrator.";
	private String mUserMessage = DEFAULT_USER_MESSAGE;
	
	public PortalModuleException(){
		super();
	}
	
	public PortalModuleException(String msg) {
		super(msg);
	}
	
	public PortalModuleException(Throwable t){
		super(t);
	}
	
	public PortalModuleException(String msg, Throwable t) {
		super(msg, t);
	}
	
	public PortalModuleException(String msg, String userMsg, Throwable t) {
		super(msg, t);
		// A null userMsg is stored as given and replaces the default.
		this.setUserMessage(userMsg);
	}
	
	public void setUserMessage(String msg) {
		
		this.mUserMessage = msg;
	}
	
	public String getUserMessage() {
		
		return this.mUserMessage;
	}

}
