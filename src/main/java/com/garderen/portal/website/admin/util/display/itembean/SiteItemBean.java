/*
 * Snapshots a site's UID, title, DNS name and description into fields at construction, for display
 * code to read through the getters. No read here is guarded, so any exception thrown by the site
 * object propagates out of the constructor.
 */
package com.garderen.portal.website.admin.util.display.itembean;

import com.ixrotia.site.Site;
import com.garderen.portal.website.admin.external.display.ItemBean;

/**
 * Simple bean class used for web interface display
 * 
 */
public class SiteItemBean implements ItemBean
{

	private String id;
    private String name;
    private String dnsName;
    private String description;
    
    public SiteItemBean(Site site)
    {
    	id = site.getUID ( );
    	name = site.getTitle ( );
        dnsName = site.getDNSName ();
        description = site.getDescription ();

    }
    
	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

    public String getDnsName()
    {
        return dnsName;
    }
	
    public String getDescription()
    {
        return description;
    }
    

}
