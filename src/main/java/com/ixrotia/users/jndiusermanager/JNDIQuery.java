/*
 * Bundles the result enumeration of a directory search with the domains, filter, SearchControls,
 * context and optional sort control used to produce it. The object has no setters, so these values
 * are read only through the getters.
 */
package com.ixrotia.users.jndiusermanager;

import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;

public class JNDIQuery
{
	private NamingEnumeration userEnum;
	private String[] domains;
	private String searchFilder;
	private SearchControls controls;
	private DirContext context;
	private Control sortControl;
	
	public JNDIQuery()
	{
	}

	/**
	 * Stores every argument as given, including the domains array reference, so later changes to
	 * that array show through getDomains.
	 */
	public JNDIQuery(NamingEnumeration enumeration, String[] domains, String searchFilder, SearchControls controls, DirContext context , Control sortControl)
	{
		this.userEnum = enumeration;
		this.domains = domains;
		this.searchFilder = searchFilder;
		this.controls = controls;
		this.context = context;
		this.sortControl = sortControl;
	}

	public JNDIQuery(NamingEnumeration enumeration, String[] domains, String searchFilder, SearchControls controls, DirContext context )
	{
		// Delegates with a null sort control, so getSortControl returns null for queries built
		// this way.
		this(enumeration, domains, searchFilder, controls, context, null);
	}
	
	public NamingEnumeration getEnumeration()
	{
		return userEnum;
	}
	
	public String getSearchFilter()
	{
		return searchFilder;
	}
	
	public String[] getDomains()
	{
		return domains;
	}
	
	public SearchControls getControls()
	{
		return controls;
	}
	
	public DirContext getContext()
	{
		return context;
	}
	
	public Control getSortControl() {
		return sortControl;
	}
}
