/*
 * A JSP bean that always reports itself obsolete yet converts to itself, so conversion leaves it
 * unchanged.
 */
package com.ixrotia.portalbeans.beans.doctypemanagerbean;

import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;

public class DocumentTypeManagerBean extends JSPBean
{
	private static final long serialVersionUID = 1L;
	
	public boolean isObsolete()
	{
		return true;
	}
	
	public PortalBean convertTo()
	{
		return this;
	}
}
