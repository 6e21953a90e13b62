/*
 * A single static pass-through to ContentManager.getMetaStoreRootMountPathName, with no logic of
 * its own.
 */
package com.ixrotia.contentmanagement;

public class UpgradeUtils
{
    public static String getMetaStoreRootMountPathName() 
    {
        return ContentManager.getMetaStoreRootMountPathName();
    }
}
