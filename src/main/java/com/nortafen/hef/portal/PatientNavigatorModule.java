/*
 * Exposes ten on/off display switches for a patient navigator, each read from the site preferences
 * of the current user and site. The constructor builds one SitePreferences object and wraps it in
 * ten named Preference objects. Each display method then reads its preference's current value and
 * converts it to a boolean. A PreferencesException thrown while building these objects propagates
 * out of the constructor, so no module instance is returned in that case.
 */
package com.nortafen.hef.portal;

import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.user.User;
import com.nortafen.hef.portal.preferences.Preference;
import com.nortafen.hef.portal.preferences.PreferenceI;
import com.nortafen.hef.portal.preferences.PreferencesException;
import com.nortafen.hef.portal.preferences.SitePreferences;

public class PatientNavigatorModule extends HPPModule
{
	public PatientNavigatorModule(PortalModuleBean bean, PortalPageContext context, String jspFilename) throws PreferencesException
	{
		super(bean, context, jspFilename);
		
		// Instantiate the site preference objects
		User user = context.getCurrentUser();
        // The site id is resolved from the session and request, then mapped to a Site, so the
        // preferences are scoped to that site and the current user.
        String siteID = SessionUtils.getSiteID(context.getSession(),
                                               context.getRequest());
        Site site = SiteManager.getInstance().getSite(siteID);
        mSitePreferences = new SitePreferences(this, site, user);
        
        // Each preference gets its name, the string "true" and the one shared SitePreferences
        // object.
        mNavDisplayMRN = new Preference("navDisplayMRN", "true", mSitePreferences);
        mNavDisplayPI = new Preference("navDisplayPI", "true", mSitePreferences);
        mNavDisplayMPI = new Preference("navDisplayMPI", "true", mSitePreferences);
        mNavDisplayLocation = new Preference("navDisplayLocation", "true", mSitePreferences);
        mNavUserViewEncList = new Preference("navUserViewEncList", "true", mSitePreferences);
        mNavDisplayAdmitDiag = new Preference("navDisplayAdmitDiag", "true", mSitePreferences);
        mNavDisplayDiscDiag = new Preference("navDisplayDiscDiag", "true", mSitePreferences);
        mNavDisplayPhy = new Preference("navDisplayPhy", "true", mSitePreferences);
        mNavDisplayRelation = new Preference("navDisplayRelation", "true", mSitePreferences);
        mNavDisplayRoomBed = new Preference("navDisplayRoomBed", "true", mSitePreferences);
	}
	
	/**
	 * Boolean.valueOf ignores case and treats anything but "true", including null, as false: a
	 * value of "TRUE" yields true, while "yes" or "1" yields false. The other display methods
	 * convert their values the same way.
	 */
	public boolean displayEncList()
  	{
    		return Boolean.valueOf(mNavUserViewEncList.getValue()).booleanValue();
  	}
  	
  	public boolean displayMRN()
  	{
      	return Boolean.valueOf(mNavDisplayMRN.getValue()).booleanValue();
    }
    
    public boolean displayPI()
    {
      	return Boolean.valueOf(mNavDisplayPI.getValue()).booleanValue();
    }
    
    public boolean displayMPI()
    {
      	return Boolean.valueOf(mNavDisplayMPI.getValue()).booleanValue();
    }
    
    public boolean displayLocation()
    {
      	return Boolean.valueOf(mNavDisplayLocation.getValue()).booleanValue();
    }
        
    public boolean diaplayAdmitDiag()
    {
        return Boolean.valueOf(mNavDisplayAdmitDiag.getValue()).booleanValue();
    }
        
    public boolean displayDiscDiag()
    {
        return Boolean.valueOf(mNavDisplayDiscDiag.getValue()).booleanValue();
    }
        
    public boolean displayPhy()
    {
        return Boolean.valueOf(mNavDisplayPhy.getValue()).booleanValue();
    }
        
    public boolean displayRelation()
    {
        return Boolean.valueOf(mNavDisplayRelation.getValue()).booleanValue();
    }        

    public boolean displayRoomBed()
    {
        return Boolean.valueOf(mNavDisplayRoomBed.getValue()).booleanValue();
    }        
        
    /**
     * Holds the store shared by all ten preferences; it is set once in the constructor.
     */
    private SitePreferences mSitePreferences;
    
    private PreferenceI mNavDisplayMRN;
    private PreferenceI mNavDisplayPI;
    private PreferenceI mNavDisplayMPI;       
    private PreferenceI mNavDisplayLocation;
    private PreferenceI mNavUserViewEncList;
    private PreferenceI mNavDisplayAdmitDiag;
    private PreferenceI mNavDisplayDiscDiag;
    private PreferenceI mNavDisplayPhy;
    private PreferenceI mNavDisplayRelation;
    private PreferenceI mNavDisplayRoomBed;

}
