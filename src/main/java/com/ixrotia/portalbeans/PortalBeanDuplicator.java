/*
 * Makes a saved copy of a portal bean. A deep copy made by Java serialization gets a fresh UID,
 * string ID and numeric ID, and is saved. It is then placed in the source bean's display category,
 * and the source's admin folder tree is copied into the copy's admin folder. One shared instance
 * serves callers, and main runs a copy as a command-line tool between system start-up and
 * shutdown.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.categories.DisplayCategory;
import com.ixrotia.portalbeans.categories.DisplayCategoryManager;
import com.ixrotia.site.SiteManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.uid.UniqueIDFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class PortalBeanDuplicator
{
    private static PortalBeanDuplicator instance = new PortalBeanDuplicator();

    private PortalBeanDuplicator()
    {
    }
    
    /**
     * Prints to standard output and then exits the JVM with status 1, so code after a call to it
     * does not run.
     */
    private static void usage() {
        System.out.println("Usage: com.ixrotia.portalbeans.PortalBeanDuplicator (ID=id|UID=uid|SID=stringID)");
        System.exit(1);
    }

    
    /**
     * The steps run in a fixed order: build the copy, save it, move it into the source's display
     * category using both beans' UIDs, then copy the admin folder. Any exception from save, or
     * from the steps after it, reaches the caller.
     */
    public PortalBean duplicate(PortalBean fromBean)
        throws PortalBeanPersistificationException, SQLException, IOException
    {
        PortalBean toBean = duplicateBean(fromBean);
        toBean.save();
        setDisplayCategory(fromBean, toBean);
        duplicateAdminFolder(fromBean, toBean);
        return toBean;
    }
    
    
    public static PortalBeanDuplicator getInstance()
    {
        return instance;
    }
    
    /**
     * The new UID serves as the string ID too. The numeric ID is the absolute value of that
     * string's hashCode, so a hash of -42 gives ID 42. The title and description are read before
     * serialization and written back to the copy afterwards.
     */
    private PortalBean duplicateBean(PortalBean fromBean)
        throws IOException
    {
        
        GenericPortalBean newBean = null;
        String newUID = UniqueIDFactory.makeUID();
        String newStringID = newUID;
        String newTitle = fromBean.getTitle();
        String newDescription = fromBean.getDescription();
        // Numeric ID derived from the new string ID
        int newID = Math.abs(newStringID.hashCode());
        
        // Deep copy through serialization
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(fromBean);
        oos.flush();
        
        byte[] bytes = baos.toByteArray();
        
        // Pull back out the result of the above
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
        
        // Deserialization of copy
        try
        {
            // The cast requires the serialized bean to deserialize as a GenericPortalBean; any
            // other PortalBean type fails here with ClassCastException.
            newBean = (GenericPortalBean)ois.readObject();
        }
        catch (ClassNotFoundException e)
        {                                    
            e.printStackTrace();
            // If a class can't be loaded during deserialization, the caller gets null and not an
            // exception.
            return null;
        }
        
        // We now have a functioning duplicate, our job is just to adjust the essentials
        newBean.primeID(newID);
        // Every other serialized field of the copy keeps the source's value; only the identifiers,
        // title and description are set here.
        newBean.primeUID(newUID);
        newBean.setStringID(newStringID);
        newBean.setTitle(newTitle);
        newBean.setDescription(newDescription);
        return newBean;
    }
    
    /**
     * The source's category is looked up in the context of the system admin site's UID, and the
     * copy is assigned to that same category.
     */
    private void setDisplayCategory(PortalBean fromBean, PortalBean toBean) {
        String      systemUID = SiteManager.getInstance().getSystemAdminSiteUID();
        DisplayCategoryManager dcm = DisplayCategoryManager.getInstance();
        
        DisplayCategory category = dcm.getCategoryByModuleID(fromBean.getUID(), systemUID);
        
        dcm.changeCategoryOfModuleInServer(toBean.getUID(), category.getUID());
        
    }
    
    private void duplicateAdminFolder(PortalBean fromBean, PortalBean toBean) {
        MetaStoreFolder fromAdminFolder = fromBean.getAdminFolder();
        MetaStoreFolder toFolder = toBean.getAdminFolder();
        
        copy(fromAdminFolder, toFolder);
    }
    
    /**
     * Walks the source tree depth-first. Each folder property is copied with its runtime type:
     * String, Date and Integer keep their type. The folder's documents go straight into the
     * target, and each child folder is fetched from the target by name with the flag true before
     * the method recurses into it.
     */
    private static void copy(MetaStoreFolder source, MetaStoreFolder target) {
        Hashtable properties = source.getPropertiesHash();
        for (Iterator entries = properties.entrySet().iterator(); entries.hasNext(); ) {
            Map.Entry entry = (Map.Entry)entries.next();
            String name = (String)entry.getKey();
            Object val = entry.getValue();
            if (val instanceof String) {
                target.setStringProperty(name, (String)val);
            } else if (val instanceof Date) {
                target.setDateProperty(name, (Date)val);
            } else if (val instanceof Integer) {
                target.setIntegerProperty(name, (Integer)val);
            } else {
                // Any other value type is stored as its toString text, so a Long 5 becomes the
                // string "5".
                target.setStringProperty(name, val.toString());
            }
        }
        MetaStoreDocument[] childDocuments = source.getDocuments();
        for (int i = 0; i < childDocuments.length; i++) {
            copy(childDocuments[i], target);
        }
        MetaStoreFolder[] childFolders = source.getChildFolders();
        for (int i = 0; i < childFolders.length; i++) {
            copy(childFolders[i], target.getFolder(childFolders[i].getName(), true));
        }
    }
    /**
     * Fetches the document of the same name in the target folder with the flag true, copies its
     * type and data, and then its properties under the same type rules as folder properties.
     */
    private static void copy(MetaStoreDocument source, MetaStoreFolder targetFolder) {
        MetaStoreDocument target = targetFolder.getDocument(source.getName(), true);
        target.setType(source.getType());
        target.setContents(source.getData());
        
        Hashtable properties = source.getPropertiesHash();
        for (Iterator entries = properties.entrySet().iterator(); entries.hasNext(); ) {
            Map.Entry entry = (Map.Entry)entries.next();
            String name = (String)entry.getKey();
            Object val = entry.getValue();
            if (val instanceof String) {
                target.setStringProperty(name, (String)val);
            } else if (val instanceof Date) {
                target.setDateProperty(name, (Date)val);
            } else if (val instanceof Integer) {
                target.setIntegerProperty(name, (Integer)val);
            } else {
                target.setStringProperty(name, val.toString());
            }
        }
    }
    
    /**
     * Expects exactly one argument with an ID=, UID= or SID= prefix, and anything else prints
     * usage and exits. Exceptions from duplicate are printed and not rethrown. The system is
     * started first and shut down at the end, so that the tool ends.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            usage();
        }
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        try {
        if (args[0].startsWith("ID=")) {
            // A value after ID= that isn't an integer, such as "ID=abc", throws
            // NumberFormatException out of main once the finally block has run.
            PortalBean bean = PortalBeanManager.getBean(Integer.parseInt(args[0].substring("ID=".length())));
            PortalBeanDuplicator duplicator = PortalBeanDuplicator.getInstance();
            try {
                duplicator.duplicate(bean);
            } catch (PortalBeanPersistificationException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (args[0].startsWith("UID=")) {
            PortalBean bean = PortalBeanManager.getBeanByUID(args[0].substring("UID=".length()));
            // The class has no instance fields, so a new instance here behaves the same as the
            // shared one used in the ID branch.
            PortalBeanDuplicator duplicator = new PortalBeanDuplicator();
            try {
                duplicator.duplicate(bean);
            } catch (PortalBeanPersistificationException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (args[0].startsWith("SID=")) {
            PortalBean bean = PortalBeanManager.getBeanByStringID(args[0].substring("SID=".length()));
            PortalBeanDuplicator duplicator = new PortalBeanDuplicator();
            try {
                // Only the SID branch prints the bean and the elapsed milliseconds taken by
                // duplicate.
                System.out.println("******* PortalBeanDuplicator Test - Duplicating bean: " + bean.toString());    
                long startTime = System.currentTimeMillis();
                duplicator.duplicate(bean);
                long endTime = System.currentTimeMillis();
                System.out.println("******* PortalBeanDuplicator Test - Duplication complete.  Elapsed ms: " + (endTime - startTime)  );    
            } catch (PortalBeanPersistificationException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            usage();
        }
        } finally {
            // Shutdown also runs when a lookup or the ID parse throws, since the whole dispatch
            // sits inside this try.
            SystemManager.getSystemManager().shutdownSystem();
        }
    }
}
