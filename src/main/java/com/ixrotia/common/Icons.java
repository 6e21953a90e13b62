package com.ixrotia.common;

import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/** Singleton Icon database. Use to retrieve paths to file system icons for various file types (MIME types).
 *  The Admin class allows administrative manipulation of the "icon library", the underlying icon database.
 */
public class Icons {

    /**
     * iconsClass has no initializer, so the value assigned here during static initialization is
     * not reset when its later declaration is reached.
     */
    private final static LogWrapper LOG = new LogWrapper( Icons.iconsClass == null ? (Icons.iconsClass = loadClass("com.ixrotia.common.Icons"))  : Icons.iconsClass, "com.ixrotia.common");

    /** The single Admin object for managing the icon library.
     *  Provide setSmallIcon, setLargeIcon, addIcon, removeIcon , getKnownMimeTypes, getIcon methods.
     */
    public static Admin admin = ( new Icons() ).new Admin();

    private static IconStore iconStore;
    private static String iconHome;
    private static Icon defaultIcon;
    private static Icon folderIcon;

    private Icons() {
    }

    /**
     * Every static lookup and Admin method calls this, so the store is read from the metastore
     * once, on first use.
     */
    private synchronized static void loadIcons() {
        if (iconStore == null) {
            iconStore = IconStore.load();
            // For an HTTP root of "/portal" and no property set, icons are served from
            // "/portal/images/icons/".
            iconHome = PortalServicesComponent._getPortalHttpRoot() + System.getProperty("portal.icon.root", "/images/icons") + "/";
            defaultIcon = iconStore.getDefaultIcon();
            folderIcon = iconStore.getFolderIcon();
        }
    }

    /** The "small" size suffix.*/
    private static final String SMALL_ICON_SUFFIX = "small";

    /** The "large" size suffix. */
    private static final String LARGE_ICON_SUFFIX = "large";

     /** The MIME type used to resolve the icon for folders. */
     public static final String FOLDER_MIMETYPE = "folder";

    /** The MIME type to use if the given MIME type has no entry in the icon database.*/
    public static final String DEFAULT_MIMETYPE = "default";

    /** Returns the URL for the small icon for the specified MIME type.
     * Parameters following a ';' in the MIME type are ignored.
     * @param mimeType the MIME type for which to return the small icon, or null to return the default icon for unknown types.
     * @return the URL of the small icon for the given MIME type, prefixed with the icon root, defaulting to DEFAULT_MIMETYPE if the requested MIME type has no registered icon in the database; empty if the default type has no icon either.
     */
     public static String getSmallIcon(String mimeType) {
       // Drops parameters, so "application/msword; charset=UTF-8" is looked up as
       // "application/msword".
       if ( !StringUtils.isEmpty( mimeType) ) {
       int index = mimeType.indexOf(";");
       if ( index != -1) mimeType = mimeType.substring(0, index).trim();
       }

       return getIcon(mimeType, SMALL_ICON_SUFFIX);
    }

    /** Returns the URL for the large icon for the specified MIME type.
     * @param mimeType the MIME type for which to return the large icon, or null to return the default icon for unknown types.
     * @return the URL of the large icon for the given MIME type, prefixed with the icon root, defaulting to DEFAULT_MIMETYPE if the requested MIME type has no registered icon in the database; empty if the default type has no icon either.
     */
    public static String getLargeIcon(String mimeType) {
        if ( !StringUtils.isEmpty( mimeType) ) {
        int index = mimeType.indexOf(";");
        if ( index != -1) mimeType = mimeType.substring(0, index).trim();
        }
        return getIcon(mimeType, LARGE_ICON_SUFFIX);
    }

    // falls back to DEFAULT_MIMETYPE by calling itself recursively
    private static String getIcon(String mimeType, String size) {

        loadIcons();

        // A null type resolves to the default icon.
        if (mimeType == null) {
           return getIcon(DEFAULT_MIMETYPE, size);
        }

        Icon icon;

        if (mimeType.equalsIgnoreCase(FOLDER_MIMETYPE)) {
           icon = folderIcon;
        }
        else if (mimeType.equalsIgnoreCase(DEFAULT_MIMETYPE)) {
           icon = defaultIcon;
        }
        else {
           icon = iconStore.getIcon(mimeType);
        }

       // size is compared by reference, so this only matches when callers pass the
       // SMALL_ICON_SUFFIX or LARGE_ICON_SUFFIX constants themselves; an equal string built
       // elsewhere matches neither branch.
       if (icon != null && size == SMALL_ICON_SUFFIX && icon.getSmallIcon() != null) {
           return iconHome + icon.getSmallIcon();
       }
       if (icon != null && size == LARGE_ICON_SUFFIX && icon.getLargeIcon() != null) {
           return iconHome + icon.getLargeIcon();
       }
       // Ends the recursion: when the default type has no path for the requested size, an empty
       // string is returned instead of calling getIcon again.
       if (icon != null && mimeType.equalsIgnoreCase(DEFAULT_MIMETYPE)) {
           return "";
       }

       // Any other miss falls back to the default type's icon of the same size. This covers
       // unknown types, blank paths and a type that has only the other size.
       return getIcon(DEFAULT_MIMETYPE, size);
   }

   /**
    * A data object which stores the small and large icons for a given MIME type.
    * The icon property getters return the path relative to the root icon directory.
    */
   public static class Icon implements Serializable {

       /**
        * Icons are serialized inside the stored IconStore. Changing this value or the fields makes
        * previously stored libraries fail to deserialize.
        */
       static final long serialVersionUID = 1;

       private String smallIcon;
       private String largeIcon;

       /** Constructs an empty Icon.
       */
       public Icon() {}

       /** Constructs a new Icon which has the specified icons.
        * @param smallIcon the path to the small version of the icon, relative to the root icon directory.  Set to null for no icon.
        * @param largeIcon the path to the large version of the icon, relative to the root icon directory.  Set to null for no icon.
        */
       public Icon(String smallIcon, String largeIcon) {
           // Unlike the setters, this constructor keeps blank strings as given.
           this.smallIcon = smallIcon;
           this.largeIcon = largeIcon;
       }

       /** Returns the path to the small version of the icon relative to the root icon directory.
        * @return the path to the small version of the icon, or null if there is no icon.
        */
       public String getSmallIcon() { return smallIcon; }

       /** Sets the path to the small version of the icon.
        * @param smallIcon the path to the small icon, relative to the root icon directory.
        */
       public void setSmallIcon(String smallIcon) {
           // Blank or whitespace-only paths become null, so lookups treat the size as missing and
           // fall back to the default icon.
           if (smallIcon != null && smallIcon.trim().length() <= 0) smallIcon = null;
           this.smallIcon = smallIcon;
       }

       /** Returns the path to the large version of the icon relative to the root icon directory.
        * @return the path to the large version of the icon, or null if there is no icon.
        */
       public String getLargeIcon() { return largeIcon; }

        /** Sets the path to the large version of the icon.
         * @param largeIcon the path to the large icon, relative to the root icon directory.
         */
       public void setLargeIcon(String largeIcon) {
           if (largeIcon != null && largeIcon.trim().length() <= 0) largeIcon = null;
           this.largeIcon = largeIcon;
       }
   }

   /**
    * Serialized as a whole into the icon_library document of the metastore system folder.
    */
   private static class IconStore implements Serializable {

        static final long serialVersionUID = 1;

       private static final String MY_METASTORE_NAME ="icon_library";

       /**
        * Keys are lower-cased MIME types. Default and folder are held in their own fields.
        */
       private Hashtable icons = new Hashtable();

       private Icon defaultIcon;
       private Icon folderIcon;

       public IconStore() {
           this.defaultIcon = new Icon();
           this.folderIcon = new Icon();
       }

       /**
        * The properties file is only read when the metastore has no icon_library document. After
        * the first load the seeded store is persisted, and later edits to the file have no effect.
        */
       public synchronized static IconStore load() {
           MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getSystemFolder();
           MetaStoreDocument document = folder.getDocument(MY_METASTORE_NAME);
           if (document == null) {
               // Resolved against Installation.properties_dir; the portal.icon.library system
               // property overrides the file name.
               String path = System.getProperty("portal.icon.library", "icon_library.properties");
               Properties props = Props.getPropertiesFromFile(new File(Installation.properties_dir, path) );
               IconStore iconStore = new IconStore();

               iconStore.getDefaultIcon().setSmallIcon(props.getProperty("icon.default.small"));
               iconStore.getDefaultIcon().setLargeIcon(props.getProperty("icon.default.large"));
               iconStore.getFolderIcon().setSmallIcon(props.getProperty("icon.folder.small"));
               iconStore.getFolderIcon().setLargeIcon(props.getProperty("icon.folder.large"));
               for (Enumeration keys = props.keys(); keys.hasMoreElements();) {
                   String key = (String)keys.nextElement();
                   // Default and folder entries were read above and are kept out of the per-type
                   // map.
                   if (key.startsWith("icon.default.") || key.startsWith("icon.folder.")) continue;
                   // Keys have the form mimetype.size, so "image/gif.small" yields "image/gif". A
                   // key without a '.' makes substring throw.
                   String mimeType = key.substring(0, key.lastIndexOf('.'));
                   Icon icon = iconStore.getIcon(mimeType);
                   if (icon == null) {
                       icon = new Icon();
                       iconStore.addIcon(mimeType, icon);
                   }
                   // Any suffix other than "small" is treated as large, so "image/gif.big" sets
                   // the large icon.
                   if (key.endsWith(SMALL_ICON_SUFFIX)) {
                       icon.setSmallIcon(props.getProperty(key));
                   }
                   else {
                       icon.setLargeIcon(props.getProperty(key));
                   }
               }

               document = folder.createDocument(MY_METASTORE_NAME);
               document.setContents(iconStore);
               document.update();

               return iconStore;
           }
           else {
               return (IconStore)document.getObject();
           }
       }

        public synchronized static void store(IconStore iconStore) {
            MetaStoreDocument document = MetaStore.getDefaultMetaStore().getSystemFolder().getDocument(MY_METASTORE_NAME, true);
            document.setContents(iconStore);
            document.update();
        }

       /**
        * Merges into an existing entry rather than replacing it. The stored Icon keeps its object
        * and takes the new non-null paths. Null paths in the argument are filled in from the
        * stored one, but the argument is not put in the map. A null path therefore never clears an
        * existing one.
        */
       public void addIcon(String mimeType, Icon icon) {
           // Lookups, adds and removals all lower-case the key, so matching ignores case. A null
           // type throws NullPointerException.
           mimeType = mimeType.toLowerCase();
           if (icons.containsKey(mimeType) ) {
               Icon i = (Icon)icons.get(mimeType);
               if (icon.getSmallIcon() != null) i.setSmallIcon(icon.getSmallIcon());
               else icon.setSmallIcon(i.getSmallIcon());
               if (icon.getLargeIcon() != null) i.setLargeIcon(icon.getLargeIcon());
               else icon.setLargeIcon(i.getLargeIcon());
           }
           else {
               icons.put(mimeType, icon);
           }
       }

        public void removeIcon(String mimeType) {
            mimeType = mimeType.toLowerCase();
            icons.remove(mimeType);
        }

        public Icon getIcon(String mimeType) {
            mimeType = mimeType.toLowerCase();
            return (Icon)icons.get(mimeType);
        }

        public Icon getDefaultIcon() {
            return defaultIcon;
        }

        public Icon getFolderIcon() {
            return folderIcon;
        }

        public Enumeration getKnownMimeTypes() {
            return icons.keys();
        }

        /**
         * Strips parameters after ';' and trims before the case-insensitive lookup.
         */
        public boolean isKnownMimeType(String mimeType) {
          if ( !StringUtils.isEmpty( mimeType) ) {
              int index = mimeType.indexOf(";");
              if ( index != -1) mimeType = mimeType.substring(0, index).trim();
            }

            return icons.containsKey( mimeType.trim().toLowerCase());
        }
   }


   public class Admin {
       /** Creates new Admin object. */
       private Admin() {
       }

       /** Sets the small icon for a given MIME type.
        * @param mimeType The MIME type. If null, nothing is set.
        * @param smallIcon the small icon.
        * @param save true if the underlying database should be updated instantly.  Setting to false is more efficient if there are many changes.
        */
       public void setSmallIcon(String mimeType, String smallIcon, boolean save) {
           // The type must already have an entry (call addIcon first), or getIcon returns null and
           // this throws NullPointerException. The store is saved even when mimeType is null.
           loadIcons();
           if (mimeType != null) getIcon(mimeType).setSmallIcon(smallIcon);
           // Writes the whole store, including changes made earlier with save set to false.
           if (save) IconStore.store(iconStore);
       }

       /** Sets the large icon for a given MIME type.
        * @param mimeType The MIME type. If null, nothing is set.
        * @param largeIcon the large icon.
        * @param save true if the underlying database should be updated instantly.  Setting to false is more efficient if there are many changes.
        */
       public void setLargeIcon(String mimeType, String largeIcon, boolean save) {
           loadIcons();
           if (mimeType != null) getIcon(mimeType).setLargeIcon(largeIcon);
           if (save) IconStore.store(iconStore);
       }

       /** Adds a new MIME type to the icon map and optionally saves the result to metastore.
        *  The icons will be null; set them with setSmallIcon() and setLargeIcon().
        */
       public void addIcon(String mimeType, boolean save) {
           addIcon(mimeType, null, null, save);
       }

       /** Adds a new MIME type to the icon map and optionally saves the result to metastore.
        * @param mimeType the MIME type.
        * @param smallIcon the small icon to use for the MIME type, or null.
        * @param largeIcon the large icon to use for the MIME type, or null.
        * @param save true if the underlying database should be updated instantly.  Setting to false is more efficient if there are many changes.
        */
       public void addIcon(String mimeType, String smallIcon, String largeIcon, boolean save) {
           // An existing type is merged as in IconStore.addIcon, not replaced.
           loadIcons();
           iconStore.addIcon(mimeType, new Icon(smallIcon, largeIcon));
           if (save) IconStore.store(iconStore);
       }

       /** Removes a MIME type from the icon map and optionally saves the result to metastore.
        * @param mimeType the MIME type to remove.
        * @param save true if the underlying database should be updated instantly.  Setting to false is more efficient if there are many changes.
        */
       public void removeIcon(String mimeType, boolean save) {
           // Only the per-type map is touched, so the default and folder icons cannot be removed
           // this way.
           loadIcons();
           iconStore.removeIcon(mimeType);
           if (save) IconStore.store(iconStore);
       }

       /** Returns an Enumeration of Strings that represent MIME types which have custom icons.
        *  The default and folder MIME types are not included.
        * @return the known MIME types.
        */
       public Enumeration getKnownMimeTypes() {
           // Lower-cased types from the per-type map.
           loadIcons();
           return iconStore.getKnownMimeTypes();
       }

       /** Gets the Icon for a given MIME type.
        * @param mimeType The MIME type to get.
        * @return the Icon for the given MIME type, or null if mimeType is null or has no entry.
        */
       public Icon getIcon(String mimeType) {
           if (mimeType == null) return null;
           loadIcons();
           // Matches exactly and case-sensitively, while the static lookup ignores case. "Default"
           // falls through to the per-type map here.
           if (mimeType.equals(DEFAULT_MIMETYPE)) return iconStore.getDefaultIcon();
           if (mimeType.equals(FOLDER_MIMETYPE)) return iconStore.getFolderIcon();
           return iconStore.getIcon(mimeType);
       }


       /** Whether the MIME type has an entry in the icon database.
        * Note the mimeType can be followed by charset parameter  such as text document application/msword; charset=UTF-8
        * Then we should not include the charset value in the mimeType parameter
        */
       public boolean isKnownMimeType(String mimeType) {
           // Default and folder count as known only when spelled exactly; other types ignore case
           // and parameters.
           if (mimeType == null) return false;
           loadIcons();
           if (mimeType.equals(DEFAULT_MIMETYPE)) return true;
           if (mimeType.equals(FOLDER_MIMETYPE)) return true;
           return iconStore.isKnownMimeType(mimeType);
       }

       /** The root of the icon root directory.
        *    @return the URL prefix from which icons are served.
        */
       public String getRootIconDirectory() {
           loadIcons();
           return iconHome;
       }
   }

    static Class iconsClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className); 
        }
        catch (ClassNotFoundException e) {
            // Turns the checked exception into an error so it can be thrown from a static
            // initializer.
            throw new NoClassDefFoundError(e.getMessage()); 
        }
    }
}
