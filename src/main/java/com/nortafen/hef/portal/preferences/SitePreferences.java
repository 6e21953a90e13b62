package com.nortafen.hef.portal.preferences;

import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.nortafen.hef.portal.PortalModule;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DB Preferences for a site.
 */
public class SitePreferences extends DBPreferences
{
    /**
     * Constructor
     *
     * @param module The portal module.
     * @param site The site.
     * @param user The user.
     */
    public SitePreferences(PortalModule module, Site site, User user) throws PreferencesException
    {
        this(module.getMode(), site, user);
    }
    public SitePreferences(int mode, Site site, User user) throws PreferencesException
    {
        // The DB side is keyed by the user's "logon" property and the site's DNS name. It loads
        // before migration runs, so the emptiness checks there see the DB values.
        super(mode, (String)user.getProperty("logon"), site.getDNSName());
        migrateFromMetaStoreToDB(site, user);
    }

    //Get the proper admin folder for the site
    protected static MetaStoreFolder getAdminFolder(Site site) throws PreferencesException
    {
        // A null site is rejected with PreferencesException rather than a NullPointerException.
        if (site == null)
        {
            throw new PreferencesException("Site is null.  Cannot instantiate SitePreferences in Server Console.");
        }
        // The admin folder is the NORTAFEN_FOLDER_NAME subfolder of the site's UID folder under
        // SITES_FOLDER.
        return SITES_FOLDER.getFolder(site.getUID(), true).getFolder(NORTAFEN_FOLDER_NAME, true);
    }

    //Get the proper user folder for the site
    protected static MetaStoreFolder getUserFolder(Site site, User user) throws PreferencesException
    {
       if (site == null)
       {
            throw new PreferencesException("Site is null.  Cannot instantiate SitePreferences in Server Console.");
       }
       // The user folder is the NORTAFEN_FOLDER_NAME subfolder of the user's site folder.
       return EntityUtils.getUserSiteFolder(site, user).getFolder(NORTAFEN_FOLDER_NAME, true);
    }

    //Copy preferences still kept in the MetaStore into the DB when the DB has none yet
    private void migrateFromMetaStoreToDB(Site site, User user) {
        // Migrates only the side the mode uses, and only when the DB has nothing for it, so DB
        // values are never overwritten. Each side has its own catch, so a failure is logged and
        // construction still succeeds.
        if((this.getMode() == PortalModule.ADMIN_MODE) && (this.getAdminValues().isEmpty()))
        {
            try {
                MetaStoreFolder aFolder = getAdminFolder(site);
                MetaStoreDocument adminDoc = null;
                if (aFolder != null)
                    adminDoc = aFolder.getDocument("preferences");
                if (adminDoc != null)
                {   // by default admin vals are empty
                    this.setAdminValues ((HashMap)adminDoc.getObject());
                    // Saves right after copying. The MetaStore document is left in place.
                    this.store();
                }
            }
            catch(Exception ex)  // catch and log, and continue execution
            {
                this.mLogger.log(Level.SEVERE, "Exception has been caught in migrateFromMetaStoreToDB() SitePreferences when migrating admin preferences " + ex.getLocalizedMessage(), ex);
            }
        }
        if((this.getMode() != PortalModule.ADMIN_MODE) && (this.getUserValues().isEmpty()))
        {
            try {
                MetaStoreFolder uFolder = getUserFolder(site, user);
                MetaStoreDocument userDoc =null;
                if(uFolder != null)
                    userDoc = uFolder.getDocument("preferences");
                if (userDoc != null)
                {   // by default user vals are empty
                    this.setUserValues ((HashMap)userDoc.getObject());
                    this.store();
                }
            }
            catch(Exception ex)  // catch and log, and continue execution
            {
                this.mLogger.log(Level.SEVERE, "Exception has been caught in migrateFromMetaStoreToDB() SitePreferences when migrating user preferences " + ex.getLocalizedMessage(), ex);
            }
        }
    }
    /**
     * The "SSSSite" property is a ";"-separated site list, matched ignoring case. Example:
     * "SiteA;SiteB" with "siteb" gives true.
     */
    public static boolean isSiteSSSEnabled(String siteName)
    {
        boolean found= false;
        String siteList = null;

        MetaStoreFolder pSSS = null;
        pSSS = MetaStore.getDefaultMetaStoreRootFolder().getFolder("/bean/shared/SSS", true);

        siteList = pSSS.getProperty("SSSSite");
        if (siteList == null)
            return found;
        StringTokenizer strtok = new StringTokenizer(siteList, ";");
        while (strtok.hasMoreTokens())
        {
            if (strtok.nextToken().compareToIgnoreCase(siteName)==0)
            {
               found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Resolved once, when the class loads.
     */
    protected static MetaStoreFolder SITES_FOLDER = MetaStore.getDefaultMetaStore().getFolder("/sites", true);
    protected static String NORTAFEN_FOLDER_NAME = "nortafen";
    protected static Logger mLogger = Logger.getLogger(SitePreferences.class.getName());
}
