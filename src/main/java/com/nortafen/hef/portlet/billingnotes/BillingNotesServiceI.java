package com.nortafen.hef.portlet.billingnotes;

/** This is the interface to the Billing Notes Service. */
public interface BillingNotesServiceI
	extends com.nortafen.hef.service.ServiceI
{

	/** Extract the Charges note text into the database query. */
	public int extractCharges(String note)
		;

	/** Initialize the database query with insurance keys to reference. */
	public void initQuery(String[] insKeys)
		;

	/** This is the name of the service to use when constructing a service manager. */
	public static final java.lang.String SERVICE_NAME = "BillingNotes";
}
