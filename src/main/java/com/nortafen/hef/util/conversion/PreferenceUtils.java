/*
 * Copies per-user module folders in the default MetaStore from one bean id to another, driven by
 * form parameters. doView builds an old-to-new id map from the selected rows and passes it to
 * setModuleBeans. setModuleBeans walks users/<user>/beans, and for each bean folder named by a key
 * in the map, creates a folder under the new id beside it and copies the tree into it through
 * processChildren. getOriginalModuleBeans and getAllModules return id-to-name maps of beans with
 * user folders and of all ENDUSER beans. A status message accumulates in a buffer that doView
 * resets and getComment reads.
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PreferenceUtils extends HPPModule {

    /**
     * The form element name.
     */
    public String FORM_ELEMENT_NAME;

    /**
     * Status text for the most recent doView call; it is replaced at the start of each call and
     * appended to only when setModuleBeans returns 1.
     */
    private StringBuffer comment = new StringBuffer();

    public PreferenceUtils(final PortalModuleBean portalModuleBean, final PortalPageContext mPageContext,
            final String string) {
        super(portalModuleBean, mPageContext, string);
    }

    /**
     * Maps id strings to bean names for every bean that some user has a folder for, where that
     * folder has at least one child folder. A bean seen under several users appears once.
     */
    public Hashtable getOriginalModuleBeans() {
        PortalBean pb = null;
        int intBeanId = -1;
        String strBeanName = null;
        Hashtable htBeansWithPrefs = new Hashtable();
        try {
            MetaStoreFolder root = MetaStore.getDefaultMetaStoreRootFolder();
            if (null != root) {
                MetaStoreFolder user = root.getFolder("users");
                if (null != user) {
                    MetaStoreFolder[] userFolders = user.getChildFolders();
                    if (null != userFolders) {
                        if (userFolders.length > 0) {
                            for (int i = 0; i < userFolders.length; i++) {
                                MetaStoreFolder beansFolder = userFolders[i].getFolder("beans");
                                if (null != beansFolder) {
                                    MetaStoreFolder[] beanFolders = beansFolder.getChildFolders();
                                    if (null != beanFolders) {
                                        if (beanFolders.length > 0) {
                                            for (int j = 0; j < beanFolders.length; j++) {
                                                MetaStoreFolder[] msfModuleFolders = beanFolders[j].getChildFolders();
                                                if (null != msfModuleFolders) {
                                                    if (msfModuleFolders.length > 0) {
                                                        try {
                                                            intBeanId = Integer.parseInt(beanFolders[j].getName());
                                                            pb = PortalBeanManager.getBean(intBeanId);
                                                            // A null bean from getBean fails here and is caught
                                                            // and printed together with parse errors, skipping
                                                            // only that folder.
                                                            strBeanName = pb.getName();
                                                            htBeansWithPrefs.put(String.valueOf(intBeanId), strBeanName);
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return htBeansWithPrefs;

    }

    public Hashtable getAllModules() {
        Hashtable htAllModules = new Hashtable();
        PortalBean pb = null;
        Vector vBeans = PortalBeanManager.getBeansByCategory("ENDUSER");
        if (!vBeans.isEmpty()) {
            for (int i = 0; i < vBeans.size(); i++) {
                pb = (PortalBean) vBeans.get(i);
                htAllModules.put(String.valueOf(pb.getID()), pb.getName());
            }
        }
        return htAllModules;
    }

    /**
     * Returns 1 once the walk completes and -1 if any exception escapes it; the exception is
     * printed.
     */
    public int setModuleBeans(final HashMap hmBeanMap) {
        try {
            Iterator iter = hmBeanMap.keySet().iterator();
            while (iter.hasNext()) {
                String from = (String) iter.next();
                String to = (String) hmBeanMap.get(from);
            }
            MetaStoreFolder root = MetaStore.getDefaultMetaStoreRootFolder();
            if (null != root) {
                MetaStoreFolder user = root.getFolder("users");
                if (null != user) {
                    MetaStoreFolder[] userFolders = user.getChildFolders();
                    if (null != userFolders) {
                        if (userFolders.length > 0) {
                            for (int i = 0; i < userFolders.length; i++) {
                                MetaStoreFolder beansFolder = userFolders[i].getFolder("beans");
                                if (null != beansFolder) {
                                    MetaStoreFolder[] beanFolders = beansFolder.getChildFolders();
                                    if (null != beanFolders) {
                                        if (beanFolders.length > 0) {
                                            for (int j = 0; j < beanFolders.length; j++) {
                                                // Folder names are matched exactly against the map's
                                                // old ids, and unmapped folders are left alone. For
                                                // example, the map {12->34} copies users/u/beans/12
                                                // into users/u/beans/34 for every user u that has
                                                // 12.
                                                String newBeanId = (String) hmBeanMap.get(beanFolders[j].getName());
                                                if (null != newBeanId) {
                                                    // get all children of
                                                    // beanFolder and copy to
                                                    // new
                                                    // beanfolder
                                                    MetaStoreFolder newBeanFolder = beansFolder.createFolder(newBeanId);
                                                    // The new folder is created under the same user's
                                                    // beans folder, and the old folder is not removed
                                                    // here.
                                                    processChildren(beanFolders[j], newBeanFolder);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Depth-first copy: the folder's own contents first, then a recursive call for each child
     * against destFolder's same-named child path, requested with true as the second argument.
     * getChildFolders is used without a null check, so it must return an array, possibly empty.
     */
    void processChildren(final MetaStoreFolder srcFolder, final MetaStoreFolder destFolder) {

        destFolder.copyInto(srcFolder);

        MetaStoreFolder[] srcChildren = srcFolder.getChildFolders();
        if (srcChildren.length > 0) {
            for (int x = 0; x < srcChildren.length; x++) {
                processChildren(srcChildren[x], destFolder.getFolder(destFolder.getPath() + "/" + srcChildren[x].getName(), true));
            }
        }

    }

    /**
     * End-user views
     */
    public void doView(final HttpServletRequest request, final HttpServletResponse response) throws PortalModuleException {
        FORM_ELEMENT_NAME = getQName("frmPrefMigration");
        // Reset so that the message reflects only the current request.
        comment = new StringBuffer();

        HashMap hmSetBeanIds = new HashMap();
        String[] selectedMods = request.getParameterValues("selectedMod");
        String[] oldModIds = request.getParameterValues("oldModId");
        String[] newModIds = request.getParameterValues("newModId");
        // Keep a hashset of the selected modules
        HashSet hsSelectedMods = new HashSet();
        if (null != selectedMods) {
            if (selectedMods.length > 0) {
                for (int k = 0; k < selectedMods.length; k++) {
                    hsSelectedMods.add(selectedMods[k]);
                }
            }
        }

        // All three parameters must be present and non-empty. oldModId and newModId are paired by
        // index, so newModId needs at least as many values as oldModId.
        if ((null != oldModIds) && (oldModIds.length > 0 && null != newModIds) && (newModIds.length > 0 && null != selectedMods)
                && selectedMods.length > 0) {
            for (int i = 0; i < oldModIds.length; i++) {
                // Only rows whose old id was also sent as selectedMod are mapped. For example,
                // oldModId=[12,13], newModId=[34,35] and selectedMod=[13] give {13->35}.
                if (hsSelectedMods.contains(oldModIds[i])) {
                    // set oldModelId as a key for hashmap
                    hmSetBeanIds.put(oldModIds[i], newModIds[i]);
                }
            }
            if (!hmSetBeanIds.isEmpty()) {
                // The message is added only on success; a -1 result leaves it empty.
                if (setModuleBeans(hmSetBeanIds) == 1) {
                    comment.append("\n Your request has been processed");
                }
            }
        }
    }

    /**
     * Empty until a doView call has completed a copy successfully.
     */
    public String getComment() {
        return comment.toString();
    }
}
