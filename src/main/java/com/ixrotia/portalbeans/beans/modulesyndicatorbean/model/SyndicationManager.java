/*
 * Removes the syndication folder at a fixed path in the default MetaStore, if present, through one
 * stateless static method.
 */
package com.ixrotia.portalbeans.beans.modulesyndicatorbean.model;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;

public class SyndicationManager
{

    private static final String SYNDICATION_ROOT_PATH = "/system/syndication";
    
    /**
     * Completely removes presumed existence of a syndication folder from the MetaStore
     */
    public static void cleanStorage() {
        
        MetaStoreFolder root = MetaStore.getDefaultMetaStore().getFolder(SYNDICATION_ROOT_PATH, false);
        // When no folder is returned there is nothing to delete, so the call returns without doing
        // anything.
        if (root != null) {
            root.delete();
        }        
    }


}
