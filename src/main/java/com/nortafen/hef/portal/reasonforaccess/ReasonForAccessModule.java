package com.nortafen.hef.portal.reasonforaccess;

import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.user.User;
import com.nortafen.hef.portal.HPPModule;
import com.nortafen.hef.portal.PortalModuleBean;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portal.preferences.Preference;
import com.nortafen.hef.portal.preferences.PreferenceI;
import com.nortafen.hef.portal.preferences.SitePreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Portal module that edits the reasons-for-access list. Each reason is one property in the reasons
 * MetaStore folder, with a value of the form "flag|text".
 */
public class ReasonForAccessModule extends HPPModule
{
    // MetaStore constants
    public static final String REASON_FOR_ACCESS_FOLDERNAME =
        "/bean/shared/SERIES/reasons";

    public static final String UPDATE_ELEMENT_NAME = "update";
    public static final String RESET_ELEMENT_NAME = "reset";
    public static final String SAVE_ELEMENT_NAME = "saveReasons";
    public static final String CANCEL_ELEMENT_NAME = "cancelReasons";

    /**
     * These three arrays line up index for index only while every property value holds exactly one
     * flag|text pair.
     */
    private String[] m_reasonCodes;
    private String[] m_consultReasons;
    private String[] m_reasonTexts;

// ----------------------------------------------------------------------------
// Data Members
// ----------------------------------------------------------------------------
    private static Logger mLogger = Logger.getLogger(ReasonForAccessModule.class.getName());
    
    private SitePreferences mSitePreferences;
    private Preference mShowReasonForAccess;
    
// ---------------------------------------------------------------------
// Construction
// ---------------------------------------------------------------------
    /**
     * Constructor for the reason for access module class.
     * 
     * @param bean The portal bean
     * @param context The portal page context
     * @param jspFilename The JSP file name
     */
    public ReasonForAccessModule(PortalModuleBean bean, PortalPageContext context, String jspFilename)
    {
        super(bean, context, jspFilename);

        try
        {

            String tmpString = null;

            MetaStoreFolder reasonFolder = 
                MetaStore.getDefaultMetaStoreRootFolder().getFolder(REASON_FOR_ACCESS_FOLDERNAME,true);
            ArrayList reasonText = new ArrayList();
            ArrayList consultReason = new ArrayList();
            m_reasonCodes = reasonFolder.getProperties();

            // Sorting fixes the display order and must match the sort in ReasonForRecordAccess.
            // String order puts "reasonDesc10" before "reasonDesc2".
            Arrays.sort(m_reasonCodes);
            for(int i = 0; i < m_reasonCodes.length; i++)
            {
                tmpString = reasonFolder.getProperty(m_reasonCodes[i]);
                // The flag ends at the first '|'. A value with no '|' throws here and lands in the
                // catch below.
                int sep = tmpString.indexOf('|');
                String flag = tmpString.substring(0, sep);
                // A "Y" flag, in any case, becomes the "checked" attribute for the form
                // checkbox. Any other flag becomes an empty string.
                if (flag.equalsIgnoreCase("Y"))
                    consultReason.add("checked");
                else
                    consultReason.add("");
                // Everything after the first '|' is the text, including any further '|'.
                reasonText.add(tmpString.substring(sep + 1));
            }
            m_consultReasons = new String[consultReason.size()];
            m_consultReasons = (String[])consultReason.toArray (m_consultReasons);
            m_reasonTexts = new String[reasonText.size()];
            m_reasonTexts = (String[])reasonText.toArray (m_reasonTexts);
        }
        catch (Exception e)
        {
            // After a failure here, the consult and text arrays stay null, while the reason codes
            // may already be set.
            mLogger.log(Level.SEVERE, "Error while populating the values from metastore", e);
        }
        
        // This is a separate try, so the site preference still loads when the reasons could not be
        // read.
        try
        {
            
            User user =
                context.getCurrentUser();
            String siteID = SessionUtils.getSiteID (context.getSession(), context.getRequest());
            mSitePreferences = new SitePreferences (this, SiteManager.getInstance().getSite(siteID), user);
            // The preference defaults to "false", so the form is hidden until an admin turns it
            // on.
            mShowReasonForAccess = new Preference ("showReasonForAccess", "false", mSitePreferences);
          
        }
        catch (Exception e)
        {
            mLogger.log(Level.SEVERE, "Error while trying to get site preferences", e);
            e.printStackTrace();
        }
    }
    
    public String[] getReasonDescriptions ()
    {
        return m_reasonTexts;
    }
    
    public String[] getConsultReasonsArray ()
    {
        return m_consultReasons;
    }
    
    public String[] getReasonCodes ()
    {
        return m_reasonCodes;
    }
    
    public PreferenceI getShowReasonForAccess()
    {
        return mShowReasonForAccess;
    }
    /**
     * Standard View Mode method.  Delegates to the parent class.
     */
    public void doView
    (HttpServletRequest request,
     HttpServletResponse response)
     throws PortalModuleException
    {
        super.doView(
            request,
            response);
    }

    /**
     * Standard Edit Mode method.  Handles the cancel, save and update
     * submissions of the reasons form.
     */
    public void doEdit
    (HttpServletRequest request,
     HttpServletResponse response)
     throws PortalModuleException
    {
        // The checks are independent ifs. A request carrying more than one button name runs every
        // matching branch.
        try
        {
            // If the edit is to be canceled, redirect to the view page
            if (request.getParameter(CANCEL_ELEMENT_NAME) != null)
            {
                getPortalPageContext().sendRedirect(
                    getViewURL());
            }

            // If the edit changes have been saved, redirect to the view page
            if (request.getParameter(SAVE_ELEMENT_NAME) != null)
            {
                // The save happens before the redirect, so the view page shows the stored values.
                doEditSubmit(request, response);
                
                getPortalPageContext().sendRedirect(
                    getViewURL());
            }
            
            // If the reasons were updated, store them and output the edit page again
            if (request.getParameter(UPDATE_ELEMENT_NAME) != null)
            {
                doEditSubmit(request, response);
                
                getPortalPageContext().sendRedirect(
                    getEditURL());
            }
        }
        catch (Exception e)
        {
            String msg =
                "Error while doing the metastore updates updates or page redirect";
            mLogger.log(Level.SEVERE, msg, e);
        }
    }

    /**
     * Method used to gather form parameter settings and apply them to the
     * MetaStore folder's properties.
     */
    private void doEditSubmit
    (HttpServletRequest request,
     HttpServletResponse response)
     throws PortalModuleException
    {
        // Filled in parallel, with one entry per non-blank reasonText parameter. Parameter order
        // does not matter, because the stored keys carry the suffix and are sorted on read.
        ArrayList reasonCodes = new ArrayList();
        ArrayList consultCodes = new ArrayList();
        ArrayList reasonText = new ArrayList();
        String name;
        // Get the reason settings from the request parameters
        for (Enumeration names = request.getParameterNames();
             names.hasMoreElements();)
        {
            name =
                (String) names.nextElement();
            // Is it a non-empty reason text parameter?, then process it
            if (
                name.startsWith ("reasonText") && 
                !request.getParameter(name).trim().equals(""))
            {
                reasonText.add
                (request.getParameter(name));
                // "reasonText" is 10 characters long, so "reasonText4" maps to key "reasonDesc4".
                // The same name is the reason's checkbox.
                reasonCodes.add("reasonDesc"+name.substring(10));
                // the consult reasons are determined by whether or not a check
                // box was checked after the reason text box is filled out
                if (request.getParameter("reasonDesc"+name.substring(10)) != null) 
                {
                    consultCodes.add ("Y");
                }
                else
                {
                    // An unchecked box is stored as a space flag.
                    consultCodes.add (" ");
                }
            }
        }
        MetaStoreFolder reasonFolder = 
            MetaStore.getDefaultMetaStoreRootFolder().getFolder(REASON_FOR_ACCESS_FOLDERNAME,true);
        // The folder is replaced by the submitted set, so reasons blanked on the form are removed.
        // An all-blank form empties the folder.
        reasonFolder.clearProperties();
        for (int i = 0; i < reasonText.size(); i++)
        {
            String tmpString = "";  
            // Example: a checked box with text "Consult" gives "Y|Consult". A '|' inside the text
            // is stored as is and read back as part of the text.
            tmpString =
                 consultCodes.get(i) + 
                 "|" + 
                 reasonText.get(i);
             reasonFolder.setProperty(
                 (String)reasonCodes.get(i),
                  tmpString);
        }
    }
    
    /**
     * Method implemented to provide reason for access admin settings, specifically,
     * setting a site preference to display the reason for access form
     * @param request - web request
     * @param response - web response
     */
    public void doAdmin(
            HttpServletRequest request,
            HttpServletResponse response)
    {
        try
        {
            // If no changes were made (cancel request),
            // then redirect to the admin page
            if (request.getParameter(CANCEL_ELEMENT_NAME) != null)
            {
                getPortalPageContext().sendRedirect(
                    getAdminURL());
            }
            // Reset to the default configuration
            if(request.getParameter(RESET_ELEMENT_NAME) != null)
            {
     
                mShowReasonForAccess.reset();
                mSitePreferences.store();
                
                getPortalPageContext().sendRedirect(
                    getAdminURL());
                
            }
            // If changes occurred, then set the properties
            // and redirect to the admin page
            if (request.getParameter(UPDATE_ELEMENT_NAME) != null)
            {
                // Set the show reason for access properties
                if ( request.getParameter(mShowReasonForAccess.getName()) != null)
                    mShowReasonForAccess.setValue ("true");
                else 
                    mShowReasonForAccess.setValue ("false");
                // Without store() the new value is not persisted.
                mSitePreferences.store();
                
                getPortalPageContext().sendRedirect(
                    getAdminURL());
            }
        }
        catch (Exception e)
        {
            String msg =
                "Unable to service admin edit";
            mLogger.log(Level.SEVERE, msg, e);
        }
    }
}
