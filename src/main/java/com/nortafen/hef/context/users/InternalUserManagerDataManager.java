package com.nortafen.hef.context.users;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * The data manager is the API to the persistent store. <br>
 * This data manager uses a JDBC datastore.
 */
public class InternalUserManagerDataManager {

    /**
     * Instance data manager object.
     */
    private static InternalUserManagerDataManager IDM_;
    /**
     * Instance data object.
     */
    private InternalUserManagerDataObject IDO_ = InternalUserManagerDataObject.getInstance();
    /**
     * Data manager logger.
     */
    private static Logger mLogger = Logger.getLogger(InternalUserManagerDataManager.class.getName());

    /**
     * Returns the shared data manager, creating it on first use.
     * 
     * @return The data manager object.
     */
    public static InternalUserManagerDataManager getInstance() {
        if (IDM_ == null) {
            IDM_ = new InternalUserManagerDataManager();
        }
        return IDM_;
    }

    /**
     * Private Constructor for InternalUserManagerDataManager.
     * 
     */
    private InternalUserManagerDataManager() {
        String datasourceName = System.getProperty("uma.datasourcename");
        if (datasourceName != null && !datasourceName.trim().equals("")) {
            InternalUserManagerDataObject.setDataSourceName(datasourceName);
            mLogger.config("User mapping agent is using the following datasource - " + datasourceName);
        }
    }

    /**
     * Closes the data object's connection when finalized.
     * 
     * @throws java.lang.Throwable
     * @exception Throwable
     * @see java.lang.Object#finalize()
     */
    public void finalize() throws Throwable {
        IDO_.closeConnection();
        super.finalize();
    }

    /**
     * Return the user mapping of a user for all applications; the application
     * argument is not used.
     * 
     * @param application
     *            the application required
     * @param uid
     *            the user required
     * 
     * @return ArrayList of <code>InternalUserManagerUser</code>
     */
    public synchronized ArrayList getUserMapping(String application, String uid) {
        ArrayList users = IDO_.getUserMapping(uid);
        IDO_.closeConnection();
        return users;
    }

    /**
     * Remove an application from the user mapping
     * 
     * @param UID
     *            id of user
     * @param application
     *            application to remove user mapping for
     */
    public synchronized void removeApplication(String UID, String application) {
        IDO_.deleteUserMapping(UID, application);
        IDO_.closeConnection();
    }

    /**
     * Add an application to a user mapping
     * 
     * @param UID
     *            id of user
     * @param application
     *            application to upload user mapping for
     * @param value
     *            the value to upload
     * @param password
     *            password to add
     */
    public synchronized void addApplication(String UID, String application, String value, String password) {
        IDO_.addUserMapping(UID, application, value, password);
        IDO_.closeConnection();
    }

    /**
     * Placeholder
     * 
     * @param mckumaFile
     *            the Name of mckuma file to upload
     */
    protected void uploadMCKUMAFile(String mckumaFile) {
    }
}
