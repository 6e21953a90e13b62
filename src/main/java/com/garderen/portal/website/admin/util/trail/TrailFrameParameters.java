/*
 * Holds the values a trail frame is drawn from: a breadcrumb list, a primary and a secondary trail
 * menu, and a trail icon and a sharing icon, each with its formattable title. Every value is set
 * once in the constructor and is only read back through the getters. The class implements
 * Serializable, but serializing an instance works only if the list and the held menu and title
 * objects serialize as well.
 */
package com.garderen.portal.website.admin.util.trail;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.trail.TrailMenu;

import java.io.Serializable;
import java.util.List;

public class TrailFrameParameters implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	private List trailBreadcrumbs;
	private TrailMenu trailMenu;
	private String trailIcon;
	private Formattable trailIconTitle;
	private TrailMenu secondaryTrailMenu;
	private String sharingIcon;
	private Formattable sharingIconTitle;
	
	public TrailFrameParameters(
	        List trailBreadcrumbs,
	        TrailMenu trailMenu,
	        String trailIcon,
	        Formattable trailIconTitle,
	        TrailMenu secondaryTrailMenu,
	        String sharingIcon,
	        Formattable sharingIconTitle )
	{
		super ( );
		
		// Breadcrumbs are the only required argument. Every other argument may be null and is
		// stored as given.
		if ( trailBreadcrumbs == null ) 
{
			throw new IllegalArgumentException("TrailFrameParameters: trailBreadcrumbs argument can not be null");
		}

		// The caller's list is kept by reference, so later changes to that list show through
		// getTrailBreadcrumbs.
		this.trailBreadcrumbs = trailBreadcrumbs;
		this.trailIcon = trailIcon;
		this.trailIconTitle = trailIconTitle;
		this.trailMenu = trailMenu;
		this.secondaryTrailMenu = secondaryTrailMenu;
		this.sharingIcon = sharingIcon;
		this.sharingIconTitle = sharingIconTitle;
	}
	 
    public List getTrailBreadcrumbs()
    {
        return this.trailBreadcrumbs;
    }
    
    public String getTrailIcon()
    {
        return this.trailIcon;
    }

    public Formattable getTrailIconTitle()
    {
        return this.trailIconTitle;
    }
    
    public TrailMenu getTrailMenu()
    {
        return this.trailMenu;
    }

    public TrailMenu getSecondaryTrailMenu()
    {
        return this.secondaryTrailMenu;
    }
    
    public String getSharingIcon ()
    {
        return sharingIcon;
    }

    public Formattable getSharingIconTitle()
    {
        return sharingIconTitle;
    }    
    
 }
