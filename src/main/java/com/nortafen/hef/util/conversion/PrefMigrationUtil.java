/*
 * Copies stored preferences in the default MetaStore into the preference folders of portal beans,
 * triggered by buttons on a portal module form. service picks a handler from the view id that
 * getMode maps. The process view reads the pressed button and runs one of two paths. One path runs
 * both bulk migrations, per-user settings first and then bean-level properties. The other migrates
 * shared folders into the bean ids chosen in the request, and either way the view then redirects
 * to the view URL. getMetaStoreSharedBeanPaths and getAllModules return the shared-folder paths
 * that hold properties and an id-to-name map of ENDUSER beans.
 */
package com.nortafen.hef.util.conversion;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.portal.HPPModule;
import com.nortafen.hef.portal.PortalModuleBean;
import com.nortafen.hef.portal.PortalModuleException;
import com.nortafen.hef.portal.preferences.MetaStorePreferences;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Pass in a module key Ids and if any preferences exists for any existing users, port them to a new module id beans
 *
 */
public class PrefMigrationUtil extends HPPModule {

	// cached class reference used for the logger name
	static Class prefMigrationUtilClass;

	// logger for this class
	private static Logger mLogger = Logger.getLogger(prefMigrationUtilClass == null ? (prefMigrationUtilClass = loadClass("com.nortafen.hef.util.conversion.PrefMigrationUtil")).getName() : prefMigrationUtilClass.getName());

	/**
	 * The form element name.
	 */
	public String FORM_ELEMENT_NAME;

	/**
	 * Mode value that getMode returns for the process_view id; service routes it to doProcessView.
	 */
	public static final int PROCESS_VIEW_MODE = 3;

	/**
	 * Value of the buttonpressed request parameter that makes doProcessView run both bulk
	 * migrations.
	 */
	public static final String BUTTON_MIGRATE_PREFS = "MIGRATEPREFS";

	/**
	 * Value of buttonpressed that makes doProcessView run doMigrateSharedPrefs.
	 */
	public static final String BUTTON_MIGRATE_SHARED_PREFS = "MIGRATESHAREDPREFS";

	/**
	 * Prefix of the request parameters holding selected bean ids; the full parameter name is this
	 * prefix followed directly by a shared path.
	 */
	public static final String SELECT_MAPPED_MODULE_IDS = "MAPPEDMODULEIDS";

	/**
	 * Request parameter listing the shared-folder paths to migrate; each value also completes a
	 * SELECT_MAPPED_MODULE_IDS parameter name.
	 */
	public static final String HIDDEN_MODULES_TO_MAP = "MODULESTOMAP";

	public PrefMigrationUtil(PortalModuleBean portalModuleBean, PortalPageContext mPageContext, String string) {
		super(portalModuleBean, mPageContext, string);
		// Built through getQName from the base name frmPrefMigrationUtil when the module is
		// constructed.
		FORM_ELEMENT_NAME = getQName("frmPrefMigrationUtil");
	}

	/**
	 * End-user views
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException {
		// Any other mode, including UNKNOWN_MODE, produces no output at all.
		switch (getMode()) {
		case VIEW_MODE:
			doView(request, response);
			break;
		case PROCESS_VIEW_MODE:
			doProcessView(request, response);
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * MY_PORTAL_VIEW gives VIEW_MODE and process_view gives PROCESS_VIEW_MODE; any other id,
	 * including null, is logged at FINE and gives UNKNOWN_MODE.
	 */
	public int getMode() {
		String strCurrentView = getID();
		if ("MY_PORTAL_VIEW".equals(strCurrentView)) {
			return VIEW_MODE;
		} else if ("process_view".equals(strCurrentView)) {
			return PROCESS_VIEW_MODE;
		} else {
			mLogger.log(Level.FINE, new StringBuffer().append("Unrecognized view id '").append(strCurrentView).append("' returning UNKNOWN_MODE.").toString());
			return UNKNOWN_MODE;
		}
	}

	public void doView(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException {
		super.doView(request, response);
	}

	public void doProcessView(HttpServletRequest request, HttpServletResponse response) throws PortalModuleException {

		// The two bulk migrations read the whole store and ignore the rest of the request; user
		// settings are copied before bean-level properties.
		if (BUTTON_MIGRATE_PREFS.equals(request.getParameter("buttonpressed"))) {
			migrateUserModulePreferences();
			migrateModuleBeanPreferences();
		}
		
		// getParameter yields a single value, so at most one of the two button checks matches per
		// request.
		if (BUTTON_MIGRATE_SHARED_PREFS.equals(request.getParameter("buttonpressed"))) {
			doMigrateSharedPrefs(request, response);
		}
		try {
			// Redirects back to the view URL whether or not a migration ran; an exception from the
			// redirect is swallowed.
			getPortalPageContext().sendRedirect(getViewURL());
		} catch (Exception exp) {
			//Do Nothing
		}
		
	}

	public void doMigrateSharedPrefs(HttpServletRequest request, HttpServletResponse response) {

		// A path value p pairs with the parameter named MAPPEDMODULEIDS followed by p, and every
		// bean id selected there receives p's properties. Null or empty arrays skip that step.
		String[] strModulesToMap = request.getParameterValues(HIDDEN_MODULES_TO_MAP);
		if (strModulesToMap != null && strModulesToMap.length > 0) {
			for (int i = 0; i < strModulesToMap.length; i++) {
				String[] strSelectedBeanIds = request.getParameterValues(new StringBuffer().append(SELECT_MAPPED_MODULE_IDS).append(strModulesToMap[i]).toString());
				if (strSelectedBeanIds != null && strSelectedBeanIds.length > 0) {
					for (int j = 0; j < strSelectedBeanIds.length; j++) {
						migrateSharedPrefs(strModulesToMap[i], strSelectedBeanIds[j]);
					}
				}
			}
		}
	}

	/*
	 * For each the setting in the shared path copy all the settings to the to bean shared path
	 */
	private void migrateSharedPrefs(String strBeanPath, String strBeanId) {
		MetaStore metaStore = MetaStore.getDefaultMetaStore();
		// parseInt sits outside the try, so a non-numeric id throws NumberFormatException to
		// doMigrateSharedPrefs and stops the remaining ids.
		int beanId = Integer.parseInt(strBeanId);

		try {
			PortalBean pb = PortalBeanManager.getBean(beanId);
			// Values go to the target bean's admin folder, with null passed for the user bean
			// folder.
			MetaStorePreferences mspPreferences = new MetaStorePreferences(ADMIN_MODE, pb.getAdminFolder(), null);
			MetaStoreFolder msfSharedFolder = null;
			// A path that does not exist is skipped without logging, and nothing is stored.
			if (metaStore.pathExists(strBeanPath)) {
				msfSharedFolder = metaStore.getFolder(strBeanPath);
				Hashtable htProperties = msfSharedFolder.getPropertiesHash();

				if (htProperties != null && !htProperties.isEmpty()) {

					for (Enumeration enm = htProperties.keys(); enm.hasMoreElements();) {
						String key = (String) enm.nextElement();
						String value = (String) htProperties.get(key);
						System.out.println(new StringBuffer().append("PrefMigrationUtil.migrateSharedPrefs Setting key=").append(key).append(", value=").append(value).append(" for bean = ").append(pb.getName()).toString());
						mLogger.log(Level.FINE, new StringBuffer().append("PrefMigrationUtil.migrateSharedPrefs Setting key=").append(key).append(", value=").append(value).append(" for bean = ").append(pb.getName()).toString());
						// Each property is echoed to standard output and the FINE log before being
						// set; store is called once after every key is set.
						mspPreferences.setValue(key, value);
					}
					mspPreferences.store();
				}
			}

		} catch (Exception exp) {
			// Any failure is logged as SEVERE and the method returns, including the
			// NullPointerException thrown when getBean yields null.
			mLogger.log(Level.SEVERE, new StringBuffer().append("A severe error occured while trying to store preference").append(exp.getLocalizedMessage()).toString());
		}

	}

	/**
	 * Walks users/<user>/beans/<beanId>/settings and copies each settings property into that
	 * user's preferences for the bean. It uses VIEW_MODE with the bean's admin folder and the
	 * user's bean folder.
	 */
	private void migrateUserModulePreferences() {

		PortalBean pb = null;
		int intBeanId = -1;
		String strBeanName = null;

		try {
			MetaStoreFolder root = MetaStore.getDefaultMetaStoreRootFolder();
			if (root != null) {
				MetaStoreFolder user = root.getFolder("users");
				if (user != null) {
					MetaStoreFolder[] userFolders = user.getChildFolders();
					if (userFolders != null && userFolders.length > 0) {
						for (int i = 0; i < userFolders.length; i++) {
							System.out.println(new StringBuffer().append(".PrefMigrationUtil.getOriginalModuleBeans userFolders[").append(i).append("] = ").append(userFolders[i].getName()).toString());
							MetaStoreFolder beansFolder = userFolders[i].getFolder("beans");
							if (beansFolder != null) {
								MetaStoreFolder[] beanFolders = beansFolder.getChildFolders();
								if (beanFolders != null && beanFolders.length > 0) {
									for (int j = 0; j < beanFolders.length; j++) {
										try {
										// Folder names must parse as bean ids; a non-numeric name
										// or any later failure is logged, and only that bean
										// folder is skipped.
										intBeanId = Integer.parseInt(beanFolders[j].getName());
										pb = PortalBeanManager.getBean(intBeanId);
										// A folder whose id has no registered bean is skipped
										// without logging.
										if (pb != null) {
											strBeanName = pb.getName();
											MetaStoreFolder msfSettings = beanFolders[j].getFolder("settings");
											if (msfSettings != null) {
												Hashtable htProperties = msfSettings.getPropertiesHash();
												if (htProperties != null && !htProperties.isEmpty()) {
													MetaStorePreferences mspUserPreferences = new MetaStorePreferences(VIEW_MODE, pb.getAdminFolder(), beanFolders[j]);
													for (Enumeration enm = htProperties.keys(); enm.hasMoreElements();) {
														String key = (String) enm.nextElement();
														String value = (String) htProperties.get(key);
														// Only for the bean named starstationcensus, the key
														// target_page is written as target_page1; all other
														// keys keep their names.
														if ("starstationcensus".equals(strBeanName) && "target_page".equals(key)) {
															key = "target_page1";
														}
														System.out.println(new StringBuffer().append("PrefMigrationUtil Setting key=").append(key).append(", value=").append(value).append(" for User ").append(userFolders[i].getName()).append(", bean =").append(strBeanName).toString());
														mLogger.log(Level.FINE, new StringBuffer().append("PrefMigrationUtil Setting key=").append(key).append(", value=").append(value).append(" for User ").append(userFolders[i].getName()).append(", bean =").append(
																strBeanName).toString());
														mspUserPreferences.setValue(key, value);
													}
													// Stored once per bean folder, after all of its keys
													// are set.
													mspUserPreferences.store();
												}
											}
										}
										} catch (Exception e) {
											mLogger.log(Level.SEVERE, new StringBuffer().append("A severe error occured while trying to migrate user preferences for bean folder ").append(beanFolders[j].getName()).append(" ").append(e.getLocalizedMessage()).toString());
										}
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// A failure outside the per-bean try, such as reading the users folder, aborts the
			// whole walk and is only printed.
			e.printStackTrace();
		}

	}

	/**
	 * Copies the properties held directly on each bean/<id> folder into the matching bean's admin
	 * preferences. The shared child, matched case-insensitively, is left out; its subfolders are
	 * what getMetaStoreSharedBeanPaths lists for the shared migration.
	 */
	public void migrateModuleBeanPreferences() {
		
		PortalBean pb = null;
		int intBeanId = -1;
		String strBeanName = null;

		try {
			MetaStoreFolder root = MetaStore.getDefaultMetaStoreRootFolder();
			if (root != null) {
				MetaStoreFolder bean = root.getFolder("bean");
				if (bean != null) {
					MetaStoreFolder[] beanFolders = bean.getChildFolders();
					if (beanFolders != null && beanFolders.length > 0) {

						for (int i = 0; i < beanFolders.length; i++) {
							if (!beanFolders[i].getName().equalsIgnoreCase("shared")) {
								try {
								// A non-numeric folder name fails here; it is logged for that
								// folder and later folders still run.
								intBeanId = Integer.parseInt(beanFolders[i].getName());
								pb = PortalBeanManager.getBean(intBeanId);
								Hashtable htProperties = beanFolders[i].getPropertiesHash();
								// Nothing is written for an unknown bean or for a folder without
								// properties.
								if (pb != null && htProperties != null && !htProperties.isEmpty()) {
									MetaStorePreferences mspAdminPref = new MetaStorePreferences(ADMIN_MODE, pb.getAdminFolder(), null);
									Enumeration enm = htProperties.keys();
									String key = null;
									String value = null;
									while (enm.hasMoreElements()) {
										key = (String) enm.nextElement();
										value = (String) htProperties.get(key);
										mLogger.log(Level.FINE, new StringBuffer().append("PrefMigrationUtil Setting Module bean preference Key = ").append(key).append(" Value = ").append(value).append(" for module bean = ").append(
												beanFolders[i].getName()).toString());
										mspAdminPref.setValue(key, value);

									}
									mspAdminPref.store();
								}
								} catch (Exception e) {
									mLogger.log(Level.SEVERE, new StringBuffer().append("A severe error occured while trying to migrate Module preferences for bean folder ").append(beanFolders[i].getName()).append(" ").append(e.getLocalizedMessage()).toString());
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Only failures outside the per-folder try reach this handler, and they end the walk.
			mLogger.log(Level.SEVERE, new StringBuffer().append("A severe error occured while trying to migrate Module preferences ").append(e.getLocalizedMessage()).toString());

		}

	}

	/**
	 * Returns getPath of each child of bean/shared that has at least one property. Empty folders
	 * are left out, and on an exception the paths collected so far are returned.
	 */
	public Vector getMetaStoreSharedBeanPaths() {
		Vector sharedBeanPaths = new Vector();
		try {
			MetaStoreFolder root = MetaStore.getDefaultMetaStoreRootFolder();
			if (root != null) {
				MetaStoreFolder bean = root.getFolder("bean");
				if (bean != null) {
					MetaStoreFolder shared = bean.getFolder("shared");
					if (shared != null) {
						MetaStoreFolder[] sharedFolders = shared.getChildFolders();
						if (sharedFolders != null && sharedFolders.length > 0) {
							for (int i = 0; i < sharedFolders.length; i++) {
								Hashtable htProperties = sharedFolders[i].getPropertiesHash();
								if (htProperties != null && !htProperties.isEmpty()) {
									sharedBeanPaths.add(sharedFolders[i].getPath());
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			mLogger.log(Level.SEVERE, new StringBuffer().append("Exception in getSharedBeanPaths ").append(e.getLocalizedMessage()).toString());

		}
		return sharedBeanPaths;
	}

	public Hashtable getAllModules() {
		Hashtable htAllModules = new Hashtable();
		PortalBean pb = null;
		Vector vBeans = PortalBeanManager.getBeansByCategory("ENDUSER");
		if (!vBeans.isEmpty()) {

			for (int i = 0; i < vBeans.size(); i++) {
				pb = (PortalBean) vBeans.get(i);
				// Keyed by the bean id as a decimal string with the bean name as value, so beans
				// with the same id collapse to one entry.
				htAllModules.put(String.valueOf(pb.getID()), pb.getName());
			}
		}
		return htAllModules;
	}
	
   /**
    * Loads the class with the given name.
    * @param className the class name
    */
   static Class loadClass(String className) {
      try {
         // Turns a missing class into NoClassDefFoundError, an unchecked error, so the static
         // logger initialiser can call this without handling a checked exception.
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

}
