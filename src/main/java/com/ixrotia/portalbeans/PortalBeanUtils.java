package com.ixrotia.portalbeans;

import com.ixrotia.common.Props;
import com.ixrotia.common.WebData;
import com.ixrotia.common.WebUtils;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.page.PageManager;
import com.ixrotia.users.User;
import com.ixrotia.users.UserKeyManager;
import com.ixrotia.users.UserManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Hashtable;

/**
 *  This is a class full of utility methods for working during bean development.
 */
public class PortalBeanUtils {
	
    /**
     * The Class is looked up by name once and cached in _portalBeanUtilsClass. That field has no
     * initializer, so the value stored here survives the rest of static initialization.
     */
    private static final LogWrapper        LOG                    =
    new LogWrapper(
      PortalBeanUtils._portalBeanUtilsClass == null
        ? (PortalBeanUtils._portalBeanUtilsClass = loadClass("com.ixrotia.portalbeans.PortalBeanUtils"))
        : PortalBeanUtils._portalBeanUtilsClass,
      "com.ixrotia.portalbeans");

    //  Name of the folder under where bean preferences are stored.
    private static final String            BEANS_SUBFOLDER_NAME   = "beans";
    
    // Name of the rpoerty that turns on and off the ability to create a virtual
    // "beans" folder to store user preference
    private static final String PHANTOM_FOLDER_PROPERTY = "portalbeans.preferences.wrap";


    /**
     * Returns the URL configured for the given view ID.
     */
    public static String getViewURL(String viewID) {

        // check system properties object for URL
        String keyName = "portal.view." + viewID;
        // Read straight from JVM system properties. For view ID "RAW_VIEW" the key is
        // "portal.view.RAW_VIEW".
        String view_url = System.getProperty(keyName);

        //  Log that no URL is configured for this view ID.
        if (StringUtils.isEmptyIgnoreWhitespace(view_url)) {

            LOG.debug("No view URL property defined for [" + keyName + "]");  //$NON-NLS-1$//$NON-NLS-2$
        }

        // Returned even when null or blank; the missing case is only logged at debug level.
        return view_url;
    }
    
    /**
     * Returns the URL of a View, with parameters added.
     * 
     */
    public static String getViewURL(String viewID, Hashtable vals) {
    	String view = ("portal.view." + viewID);
    	// Unlike the one-argument form, a missing property is not logged here.
    	String view_url = System.getProperty(view);
    	return WebUtils.addQueryString(view_url, vals);
    }
    
    public static String addQueryString(String base_url, Hashtable vals){
    	return WebUtils.addQueryString(base_url, vals);
    }


    public static String getNameOfBeansSubfolder() {
        return BEANS_SUBFOLDER_NAME;
    }

    /**
     * Returns the preferences for the given user and bean ID in a MetaStore folder. If the folder
     * does not exist, this method creates it before returning a reference.
     */
    public static MetaStoreFolder getPreferences(User user, int beanID) {

        // Stays null when the user or the user's folder is null.
        MetaStoreFolder bean_folder = null;

        if (user != null) {

            MetaStoreFolder user_folder = user.getFolder();

            if (user_folder != null) {

            	// Wrapping is on unless this property is set otherwise. Boolean.valueOf accepts
            	// only "true", ignoring case, so any other value turns wrapping off.
            	String wrap = Props.getProperty(PHANTOM_FOLDER_PROPERTY, "true");
            	
                // get or create the beans subfolder
                String beans = getNameOfBeansSubfolder();
                MetaStoreFolder beans_folder;
                if (Boolean.valueOf(wrap)) {
                	// With wrapping, the lookup passes false so nothing is created yet. The result
                	// may be null and is handed to the wrapper as is.
                	beans_folder = user_folder.getFolder(beans, false);
                	beans_folder = new PhantomMetaStoreFolder(user_folder, beans, beans_folder);
                } else {
                	// Without wrapping, the folder is created at once if absent.
                	beans_folder = user_folder.getFolder(beans, true);
                }

                // In the wrapping branch this is never null, since it holds a newly constructed
                // object.
                if (beans_folder != null) {

                    // get or create the folder "beanID" under the beans subfolder
                    String bean_id_as_name = String.valueOf(beanID);
                    if (Boolean.valueOf(wrap)) {
                    	// Same pattern one level down: for beanID 42 the folder named "42" under
                    	// the beans folder.
                    	bean_folder = beans_folder.getFolder(bean_id_as_name, false);
                    	bean_folder = new PhantomMetaStoreFolder(beans_folder, bean_id_as_name, bean_folder);
                    } else {
                    	bean_folder = beans_folder.getFolder(bean_id_as_name, true);
                    }
                }
            }
        }

        // Null only when the user or user folder is null, or, without wrapping, when a creating
        // lookup returns null.
        return bean_folder;
    }

    /**
     * Delete the metastore preferences folder for the given bean ID for the given user..
     */
    public static void deletePreferences(User user, int id) {

        // A null user or a user without a folder makes this a no-op.
        if (user != null) {

            MetaStoreFolder user_folder = user.getFolder();

            if (user_folder != null) {

                // get the beans subfolder
                String beans = getNameOfBeansSubfolder();
                MetaStoreFolder beans_folder = user_folder.getFolder(beans);

                if (beans_folder != null) {

                    // get the folder with name = the beanID
                    MetaStoreFolder bean_folder = beans_folder.getFolder(String.valueOf(id));

                    if (bean_folder != null) {

                        // delete the folder
                        bean_folder.delete();
                    }
                }
            }
        }
    }


    /**
     * Removes all preferences for beans which no longer exist (if, for some reason, they are
     * orphaned)
     */
    public static void deletePrefsOfObsoleteBeans(int userID) {

        LOG.info("starting PortalBeanUtils.deletePrefsOfObsoleteBeans()");  //$NON-NLS-1$

        UserManager usrmgr = UserManager.getDefaultUserManager();

        boolean create_folder = false;
        // False, so the sweep never creates a folder for a user who has none.
        MetaStoreFolder user_folder = usrmgr.getUserFolder(userID, create_folder);

        if (user_folder != null) {

            MetaStoreFolder folder_of_beans = user_folder.getFolder(getNameOfBeansSubfolder());

            if (folder_of_beans != null) {

                MetaStoreFolder[] folders = folder_of_beans.getChildFolders();

                for (int folder_num = 0; folder_num < folders.length; folder_num++) {

                    MetaStoreFolder folder = folders[folder_num];
                    // Child folder names are taken to be decimal bean IDs. A non-numeric name
                    // makes Integer.parseInt throw NumberFormatException out of this method.
                    int bean_id = Integer.parseInt(folder.getName());

                    // find out whether the user has this bean installed onto their page
                    PageManager pageMgr = PageManager.getInstance();
                    boolean has_bean = pageMgr.userHasModule(userID, bean_id);

                    if (!has_bean) {
                        // Only the folder of a bean no longer on the user's pages is removed.
                        folder.delete();
                        LOG.info("Removing bean [" + bean_id + "] properties for user [" + userID  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
                            + "].");  //$NON-NLS-1$
                    }
                }
            }
        }
    }

    /**
     * Removes all preference folders for all users for a particular bean ID. Each preference
     * folder is looked up under the user folder by joining the beans subfolder name and the bean
     * ID with a forward slash.
     */
    public static void deletePreferencesForAllUsers(int beanID) {

        UserManager user_mgr = UserManager.getDefaultUserManager();
        MetaStoreFolder folder_of_folders = user_mgr.getUserFolderRoot();
        // The user folder root holds one child folder per user, and every one is visited.
        MetaStoreFolder[] users = folder_of_folders.getChildFolders();
        // Despite the variable name, this holds the beans subfolder name, not a single bean's
        // folder name.
        String bean_folder_name = getNameOfBeansSubfolder();

        // run through users and delete each group prefs folder where it occurs
        for (int uidx = 0; uidx < users.length; uidx++) {

            // get the user preferences folder for this bean
            MetaStoreFolder delete_me_folder =
                users[uidx].getFolder(bean_folder_name + '/' + beanID);

            // The path joins subfolder and ID, e.g. "beans/42" for bean 42. Users without that
            // folder are skipped.
            if (delete_me_folder != null) {
                delete_me_folder.delete();
            }
        }
    }

    /**
     * Delete the bean admin folder for a given bean ID.
     */
    public static void deleteBeanAdminFolder(int beanID) {

        // This is the bean's admin folder in the MetaStore bean folder, not a per-user preferences
        // folder.
        MetaStore mstore = MetaStore.getDefaultMetaStore();
        MetaStoreFolder beans_folder = mstore.getBeanFolder();
        MetaStoreFolder folder = beans_folder.getFolder(String.valueOf(beanID));

        // the folder has to still exist before we can delete it.
        if (folder != null) {
            folder.delete();
        }
    }

    /**
     * Convenience method to get the HTML for a raw view.
     */
    public static String getBeanViewHTML(User pUser, int pBeanID, String pViewID) {
        return getBeanViewHTML(pUser, pBeanID, pViewID, null);
    }

    /**
     * Convenience method to get the HTML for a raw view after adding any requested additional URL
     * parameters.
     */
    public static String getBeanViewHTML(
        User pUser,
        int pBeanID,
        String pViewID,
        Hashtable pAdditionalParams) {

        // add default params
        if(pAdditionalParams == null){
        	// A fresh table is made only when none is given; otherwise the caller's table is
        	// modified in place.
        	pAdditionalParams = new Hashtable();
        }
        // These keys overwrite any same-named entries the caller supplied. Hashtable rejects null
        // values, so a null pViewID or user key throws NullPointerException.
        pAdditionalParams.put("beanID", String.valueOf(pBeanID));  //$NON-NLS-1$
        pAdditionalParams.put("viewID", pViewID);  //$NON-NLS-1$

        // get a user key for the given user
        UserKeyManager ukmgr = UserKeyManager.getDefaultUserKeyManager();
        String user_key = ukmgr.getUniqueUserKey(pUser, 3);
        pAdditionalParams.put("user_key", user_key);  //$NON-NLS-1$

        // get the URL of the raw view
        PortalServicesComponent ps = PortalServicesComponent.getInstance();
        // The page preferred for the raw view supplies the path, with the portal base URL
        // prefixed. All parameters set above go into its query string.
        String page_id = ps.getPreferredPageID(PortalBeanView.RAW_VIEW);
        StringBuffer url = new StringBuffer().append(ps.getPortalBaseURL());
        url.append(WebUtils.addQueryString(ps.getPageURL(page_id), pAdditionalParams));

        // get the HTML from the low-level utility method and return it
        return WebData.getString(url.toString());
    }
    
    /**
     * Wraps the checked ClassNotFoundException in an unchecked error so this can be called from a
     * static field initializer.
     */
    static Class loadClass(String pClassName){
    	try {
    		return Class.forName(pClassName);
    	} catch(ClassNotFoundException e){
    		throw new NoClassDefFoundError(e.getMessage());	
    	}
    }
    
    static Class _portalBeanUtilsClass;

}
