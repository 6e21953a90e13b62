package com.nortafen.hef.portal.preferences;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.nortafen.hef.portal.PortalModule;

import java.io.IOException;
import java.util.HashMap;

/**
 * Implementation of Preferences which uses MetaStore for storage.
 */
public class MetaStorePreferences extends AbstractPreferences
{
    /**
     * Both the admin and the user folder hold their values in a document of this one name, so
     * changing it changes where every instance reads and writes.
     */
    protected static String DOCUMENT_KEY = "preferences";
    private MetaStoreFolder mAdminFolder;
    private MetaStoreFolder mUserFolder;

    /**
     * Admin values are always loaded. A folder with no document gives an empty map instead of
     * null, so later isEmpty() checks are safe.
     */
    public MetaStorePreferences(int mode, MetaStoreFolder adminFolder, MetaStoreFolder userFolder)
    {
        super(mode);

        mAdminFolder = adminFolder;
        mUserFolder = userFolder;

        MetaStoreDocument adminDoc = mAdminFolder.getDocument(DOCUMENT_KEY);
        if (adminDoc != null)
        {
            // The stored object must be a HashMap; any other type makes this cast throw
            // ClassCastException.
            setAdminValues((HashMap)adminDoc.getObject());
        }
        else
        {
            setAdminValues(new HashMap());
        }

        //Mode 2 works on the admin values only; any other mode also loads the user values
        if (getMode() != PortalModule.ADMIN_MODE)
        {
            MetaStoreDocument userDoc = mUserFolder.getDocument(DOCUMENT_KEY);
            if (userDoc != null)
            {
                setUserValues((HashMap)userDoc.getObject());
            }
            else
            {
                setUserValues(new HashMap());
            }
        }
    }

    /**
     * Save this <code>PortletPreferences</code> instance in the
     * persistent data store.
     *
     * @exception  java.io.IOException if the preferences can't be written
     */

    public void store() throws IOException
    {
        // Only one side is written: the admin document in mode 2, the user document otherwise. An
        // empty map deletes the document instead of saving it empty, and the constructor reads a
        // missing document back as an empty map.
        if (getMode() == PortalModule.ADMIN_MODE)
        {
            if (getAdminValues().isEmpty())
            {
                //Remove this document if there are no admin values
                MetaStoreDocument adminDoc = mAdminFolder.getDocument(DOCUMENT_KEY);
                if (adminDoc != null)
                {
                    adminDoc.delete();
                }
            }
            else
            {
                //Store the admin preferences
                MetaStoreDocument adminDoc = mAdminFolder.getDocument(DOCUMENT_KEY, true);
                adminDoc.setContents(getAdminValues());
            }
        }
        else
        {
            if (getUserValues().isEmpty())
            {
                //Remove this document if there are no user values
                MetaStoreDocument userDoc = mUserFolder.getDocument(DOCUMENT_KEY);
                if (userDoc != null)
                {
                    userDoc.delete();
                }
            }
            else
            {
                //Store the user preferences
                MetaStoreDocument userDoc = mUserFolder.getDocument(DOCUMENT_KEY, true);
                userDoc.setContents(getUserValues());
            }
        }
    }

    /**
     * Remove this <code>PortletPreferences</code> instance
     * from the persistent data store.
     *
     * @exception  java.io.IOException if the preferences can't be written
     */

    public void clean() throws IOException
    {
        // Deletes only the current mode's document and leaves the in-memory values untouched, so a
        // later store() can write them again.
        if (getMode() == PortalModule.ADMIN_MODE)
        {
            //Remove this document
            MetaStoreDocument adminDoc = mAdminFolder.getDocument(DOCUMENT_KEY);
            if (adminDoc != null)
            {
                adminDoc.delete();
            }
        }
        else
        {
            //Remove this document
            MetaStoreDocument userDoc = mUserFolder.getDocument(DOCUMENT_KEY);
            if (userDoc != null)
            {
                userDoc.delete();
            }
        }
    }
}
