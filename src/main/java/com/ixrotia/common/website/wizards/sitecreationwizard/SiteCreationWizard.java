/*
 * Holds the state of a multi-step site creation wizard: site title, description and DNS name, a
 * list of pages, a list of modules with the page keys each one appears on, and the chosen theme
 * and grid. Pages and modules chosen by the user first go into buffers (pageBuffer of page UIDs,
 * moduleBuffer of module key to page-key sets) and only join the real lists when commitPageBuffer
 * or commitModuleBuffer runs. Pages and modules are matched by string key, and module page sets
 * store page keys, so removing a page also strips its key from modules. Theme, grid, existing
 * pages and modules are resolved through UIDRegistry from their UIDs.
 */
package com.ixrotia.common.website.wizards.sitecreationwizard;

import com.ixrotia.common.DateUtils;
import com.ixrotia.common.OrderedHashMap;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.template.Style;
import com.ixrotia.template.Theme;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SiteCreationWizard implements Serializable {

    private static final LogWrapper LOG = new LogWrapper(SiteCreationWizard.class, "com.ixrotia.common.website.wizards.sitecreationwizard");

    private static final long serialVersionUID = 6630210418843332718L;

    public static final String WIZARD_IN_SESSION                = "wizard_in_session";
    public static final String WIZARD_IN_TRANSACTION            = "wizard_in_transaction";
    public static final String WIZARD_IN_POPUP                  = "wizard_in_popup";
    public static final String WIZARD_IN_ADD_NEW_PAGE           = "wizard_in_add_new_page";
    public static final String WIZARD_AWAKE_INDICATOR           = "wizard_awake_indicator";
    public static final String WIZARD_ASLEEP_INDICATOR          = "wizard_asleep_indicator";
    public static final String WIZARD_DID_CREATION              = "wizard_did_creation";
    public static final String WIZARD_FRAMESET                  = "wizard_frameset";
    public static final String WIZARD_REDIRECT_LOCATION         = "wizard_redirect_location";


    //// fields: general attributes
    private String siteTitle;
    private String siteDescription;
    private String siteDNSName;

    //// fields: pages, modules and looks
    private List pageList;
    private List pageBuffer;
    private List moduleList; /* of Modules */
    private OrderedHashMap moduleBuffer;
    private String themeUID;
    private String gridUID;		// StyleUID
    private boolean useDefaultTheme;
    private boolean useDefaultGrid;

    private String createdSiteUID;

    /**
     * Starts with two editable pages flagged as freebies, no theme or grid UID, and the
     * default-theme and default-grid flags set; the date string comes from DateUtils.dateTommddyy
     * with each '/' turned into '-'.
     */
    public SiteCreationWizard(String username) {
        String now = DateUtils.dateTommddyy(DateUtils.now()).replace('/', '-');
        siteTitle = "New Site - " + now;
        siteDescription = "New Site created by "+username+" on "+now;
        siteDNSName = dateToDNSName();

        // The page descriptions embed siteTitle as it is now; a later setSiteTitle does not change
        // them unless Page.updateDescription is called.
        Page default1 = new Page("Page 1", "New page created by "+username+
                " on "+now+
                " for Site: "+siteTitle);
        Page default2 = new Page("Page 2","New page created by "+username+
                " on "+now+
                " for Site: "+siteTitle);

        default1.setFreebie(true);
        default2.setFreebie(true);

        // A LinkedList keeps insertion order, which is the order used by every page iteration and
        // by getBeanIDs' callers that walk pages.
        pageList = new LinkedList();
        pageList.add(default1);
        pageList.add(default2);

        pageBuffer     = new ArrayList();

        // no theme or grid chosen yet
        themeUID =  null;
        gridUID  =  null;

        moduleList      = new ArrayList();
        moduleBuffer    = new OrderedHashMap();

        // use default theme/grid at first
        this.useDefaultTheme = true;
        this.useDefaultGrid  = true;

        createdSiteUID = null;
    }

    public void setSiteTitle(String siteTitle) {
        this.siteTitle = siteTitle;
    }

    public void setSiteDescription(String siteDescription) {
        this.siteDescription = siteDescription;
    }

    public void setSiteDNSName(String siteDNSName) {
        this.siteDNSName = siteDNSName;
    }

    public void setCreatedSiteUID(String UID) {
        createdSiteUID = UID;
    }

    /**
     * Only the UID is stored, so the wizard holds a string rather than the Theme; getTheme and
     * getThemeTitle look it up again on each call. A null theme clears the choice.
     */
    public void setTheme(Theme theme) {
        themeUID = (theme == null) ? null : theme.getUID();
    }

    public void setGrid(Style grid) {
        gridUID = (grid == null) ? null : grid.getUID();
    }

    public String getSiteTitle() {      return siteTitle;           }
    public String getSiteDescription() {    return siteDescription; }
    public String getSiteDNSName() {    return siteDNSName;         }
    public String getCreatedSiteUID() {     return createdSiteUID;  }

    /**
     * This flag is independent of themeUID: setting a theme does not clear it, and getThemeTitle
     * decides its label from themeUID alone.
     */
    public void useDefaultTheme(boolean useDefaultTheme) { this.useDefaultTheme = useDefaultTheme; }
    public void useDefaultGrid(boolean useDefaultGrid)  { this.useDefaultGrid = useDefaultGrid; }

    public Theme getTheme() {
        // Returns null both when no theme is chosen and when the registry lookup throws, so
        // callers cannot tell the two apart from the result.
        try { return ((themeUID == null) ? null : (Theme)UIDRegistry.getInstance().getObjectFromUID(themeUID)); }
        catch (UIDException uidex) {LOG.error("Cannot retrieve chosen Style from the database. ", uidex); return null; }
    }

    public Style getGrid() {
        try { return ((gridUID == null) ? null : (Style)UIDRegistry.getInstance().getObjectFromUID(gridUID)); }
        catch (UIDException uidex) { LOG.error("Cannot retrieve chosen Style from the database. ", uidex); return null; }
    }


    public String getThemeTitle() {
        try {
            // A null themeUID yields a fixed label instead of a lookup; a failed lookup is logged
            // and yields null.
            return (themeUID == null) ? "Server Default Theme" :
                ((Theme)UIDRegistry.getInstance().getObjectFromUID(themeUID)).getTitle();
        }
        catch (UIDException uidex) { LOG.error("Cannot retrieve chosen Theme from the database. ", uidex); return null; }
    }

    public String getGridTitle() {
        try {
            return (gridUID == null) ? "Server Default Grid" :
                ((Style)UIDRegistry.getInstance().getObjectFromUID(gridUID)).getTitle();
        } 
        catch (UIDException uidex) { LOG.error("Cannot retrieve chosen Style from the database. ", uidex); return null;}
    }

    public boolean usingDefaultTheme() {
        return useDefaultTheme;
    }

    public boolean usingDefaultGrid() {
        return useDefaultGrid;
    }

    /**
     * Returns the live list, so changes by the caller alter the wizard's pages directly;
     * getAllPages returns the same list.
     */
    public List getPageList() {
        return pageList;
    }

    /**
     * Filters into a new list by Page.isEditable, so true gives pages created in the wizard (no
     * UID) and false gives existing pages added by UID; getPages(boolean) does the same.
     */
    public List getPageList(boolean editable) {
        List l = new ArrayList();
        for (Iterator i = pageList.iterator(); i.hasNext(); ) {
            Page p = (Page) i.next();
            if (p.isEditable() == editable)
                l.add(p);
        }
        return l;
    }

    public Page getPage(String key) {
        for (Iterator i = pageList.iterator(); i.hasNext(); ) {
            Page p = (Page) i.next();
            if (p.getKey().equals(key))
                return p;
        }
        return null;
    }

    public boolean containsPage(String key) {
        return getPage(key) != null;
    }


    /**
     * Removes only the first page whose key matches, then strips that key from each module that is
     * on at least one page. Modules in moduleBuffer are not touched here.
     */
    public boolean removePage(String key) {
        for (Iterator i = pageList.iterator(); i.hasNext(); ) {
            Page p = (Page) i.next();
            if (p.getKey().equals(key)) {
                i.remove();
                for (Iterator j = moduleList.iterator(); j.hasNext(); ) {
                    Module m = (Module) j.next();
                    if (m.isOnPgs()) {
                        m.removeFromPage(key);
                    }
                }
                return true;
            }
        }
        return false;
    }


    /**
     * The Page constructor resolves the UID in the registry before the duplicate check, so a bad
     * UID throws even if it would be a duplicate. Duplicates are found through Page.equals, which
     * compares keys; a page made from a UID has its key equal to that UID.
     */
    public boolean addPage(String key) throws UIDException {
        Page toAdd = new Page(key);
        if (!pageList.contains(toAdd)){
            pageList.add(toAdd);
            return true;
        }
        return false;
    }

    /**
     * Always appends, since the new page gets a fresh key from UniqueIDFactory and cannot equal an
     * existing one.
     */
    public boolean addPage(String title, String description) {
        pageList.add(new Page(title, description));
        return true;
    }

    public boolean modifyPage(String key, String title, String description) {
        for (Iterator i = pageList.iterator(); i.hasNext(); ) {
            Page p = (Page) i.next();
            if (p.getKey().equals(key)) {
                p.setTitle(title);
                p.setDescription(description);
                return true;
            }
        }
        return false;
    }

    public List getPages(boolean editable) {
        List l = new ArrayList();
        for (Iterator i = pageList.iterator(); i.hasNext(); ) {
            Page p = (Page) i.next();
            if (p.isEditable() == editable)
                l.add(p);
        }
        return l;
    }

    /**
     * Counts with the same editable rule as getPages(boolean), without building a list.
     */
    public int getNumPages(boolean editable) {
        int count = 0;
        for (Iterator i = pageList.iterator(); i.hasNext(); ) {
            Page p = (Page) i.next();
            if (p.isEditable() == editable)
                count ++;
        }
        return count;
    }

    public List getAllPages() {     return pageList;    }

    public int getNumPages() {      return pageList.size();     }

    public void bufferPage(String key) {
        pageBuffer.add(key);
    }

    public boolean isInPageBuffer(String key) {
        return pageBuffer.contains(key);
    }

    public void clearPageBuffer() {
        pageBuffer.clear();
    }

    /**
     * Counts each buffered key whose page lookup did not throw; addPage's return is ignored, so a
     * key already in pageList still adds one to the count. Failed keys are logged and dropped, and
     * the buffer is emptied in every case.
     */
    public int commitPageBuffer() {
        int createdCount = 0;
        for (Iterator i = pageBuffer.iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            try {
                addPage(key);
                createdCount++;
            } catch (UIDException uidex) { LOG.info("cannot construct the page from the UID given: " + key); }
        }
        clearPageBuffer();
        return createdCount;
    }

    public List getModuleList() {   return moduleList; }

    /**
     * 
     * @param key module key
     * @return the module with the given key, or null if there is none
     */
    public Module getModule(String key) { 
        // Same linear search by key as containsModule, which returns the module despite its name.
        return containsModule(key) ;
    }

    /**
     * Used by commitModuleBuffer: an existing module gets the given page keys merged into its own
     * set, while a new module keeps the passed set itself as its page set. Returns true only when
     * a module was created.
     */
    private boolean addModule(String key, Set pageIDs) throws UIDException {
        Module module = containsModule(key);
        if (module != null) {
            module.addToPages(pageIDs);
            return false;
        } else {
            moduleList.add(new Module(key, pageIDs));
            return true;
        }
    }

    /**
     * 
     * @param key module UID
     * @param pageID  page that the module appears on, or "epi_default_selection" for none
     * @throws UIDException
     * @return true if module wasn't on page we added it to, false otherwise
     */
    public boolean addModule( String key, String pageID) throws UIDException {
        Module module = containsModule(key);
        // "epi_default_selection" means no page: the module joins the list with an empty page set,
        // or nothing changes if it is already there. pageID must not be null, as equals is called
        // on it.
        if (pageID.equals("epi_default_selection")) {
            if (module == null) {
                moduleList.add(new Module(key, new HashSet()));
                return true;
            } else {
                return false;
            }
        }else if (module == null) {
            HashSet pageIDs = new HashSet();
            pageIDs.add(pageID);
            moduleList.add(new Module(key, pageIDs));
            return true;
        } else {
            // For an existing module, returns whether its page set grew, so false means it was
            // already on that page.
            return module.addToPage(pageID);
        }
    }

    /**
     * Drops the module from moduleList only; any entry for the same key in moduleBuffer stays and
     * would be added back by commitModuleBuffer.
     */
    public boolean removeModule(String key) {
        for (Iterator i = moduleList.iterator(); i.hasNext(); ) {
            Module m = (Module) i.next();
            if (m.getKey().equals(key)) {
                i.remove();
                return true;
            }
        }
        return false;
    }

    public  Module containsModule(String key) {
        for (Iterator i = moduleList.iterator(); i.hasNext(); ) {
            Module m = (Module) i.next();
            if (m.getKey().equals(key)) {
                return m;
            }
        }
        return null;
    }


    /**
     * 
     * @param key key of module to be buffered
     * @param pageID associated page key
     * @return true if module wasn't on page.  false otherwise
     */
    public boolean bufferModule(String key, String pageID) {
        // The buffered set for this key, or null if the key is not buffered; it is changed in
        // place below and put back.
        HashSet pageIDs = (HashSet)moduleBuffer.get(key);
        Module m = containsModule(key);

        if (pageID.equals("epi_default_selection")) {
            // With the no-page marker, a buffer entry with an empty set is made only when the
            // module is neither buffered nor in moduleList.
            if (pageIDs == null && m == null) {
                addToBuffer(key, new HashSet());
                return true;
            } else {
                return false;
            }


        } else {

            // Both the committed page set and the buffered one count. Example: module X in
            // moduleList on {P1} and not buffered: bufferModule(X, P1) returns false;
            // bufferModule(X, P2) buffers X to {P2} and returns true; commitModuleBuffer then
            // merges {P2} into X, leaving {P1, P2}.
            boolean doesModuleExistOnGivenPageBuferedOrPersisted =
                (    (m != null && m.getPageIDs().contains(pageID))
                    || (pageIDs != null && pageIDs.contains(pageID)));
            if (!doesModuleExistOnGivenPageBuferedOrPersisted) {
                if (pageIDs == null) {
                    pageIDs = new HashSet();
                }
                pageIDs.add(pageID);
                addToBuffer(key, pageIDs);
                return true;
            } else {
                return false;
            }
        }
    }
    private void addToBuffer(String key, HashSet pageIDs) {
        moduleBuffer.put(key, pageIDs);
    }

    public boolean isInModuleBuffer(String key) {
        return moduleBuffer.containsKey(key);
    }

    public void clearModuleBuffer() {
        // Replaces the map rather than clearing it, so a HashSet already handed to a Module by
        // commitModuleBuffer stays intact.
        moduleBuffer = new OrderedHashMap();
    }

    /**
     * Make buffered modules part of the module list
     * @return count of buffered modules newly added to the module list
     */
    public int commitModuleBuffer() {
        // Walks keys through orderedKeys so modules are added in the order they were buffered; the
        // buffer is discarded afterwards whatever the count.
        int createdCount = 0;
        for (Iterator i = moduleBuffer.orderedKeys().iterator(); i.hasNext(); ) {
            String moduleID = (String) i.next();
            try {
                if (addModule( moduleID, (Set) moduleBuffer.get(moduleID))) {
                    createdCount++;
                }
            } catch (UIDException uidex) { LOG.info("cannot construct the page from the UID given: " + moduleID); }
        }
        clearModuleBuffer();
        return createdCount;
    }

    /**
     * Retrieve the keys of the Modules that appear on all pages (including the module buffer)
     */
    public Set getModuleKeysThatAreOnAllPages() { 
        // Only modules in moduleList are checked; a key present only in the buffer is never
        // returned.
        Set allPageIDs = getAllPageIDs();
        Set moduleIDs;
        Set moduleSet = new HashSet();
        for (Iterator it = moduleList.iterator();it .hasNext();) {

            Module m = (Module) it.next();
            // Copies the committed page set so merging the buffered set below leaves the module
            // untouched. Example: pages {A, B}, module on {A} with {B} buffered gives {A, B},
            // equal to all page keys, so the key is included. With no pages, a module on no pages
            // also matches, as both sets are empty.
            moduleIDs = new HashSet(m.getPageIDs());      
            if (isInModuleBuffer(m.getKey())) {
                Set bufferSet = (Set)moduleBuffer.get(m.getKey());
                moduleIDs.addAll(bufferSet);
            }

            // Set equality, not containment: a module whose set holds a key that is no longer in
            // pageList does not match.
            if (allPageIDs.equals(moduleIDs)) {
                moduleSet.add(m.getKey());            
            }
        }
        return moduleSet;

    }

    /**
     * Collects the PortalBean IDs of modules whose committed page set holds pageID, in moduleList
     * order, then unboxes them into an int array; buffered modules are not included and an unknown
     * pageID gives an empty array.
     */
    public int [] getBeanIDs(String pageID) {
        List l = new ArrayList();
        for (Iterator i = moduleList.iterator(); i.hasNext(); ) {
            Module m = (Module)i.next();
            Set pageIDs = m.getPageIDs();
            if ( pageIDs.contains(pageID)) {
                l.add(new Integer(m.getInstance().getID()));
            }
        }
        int []beanIDs = new int[l.size()];
        for ( int i = 0 ; i < beanIDs.length; ++i ) {
            beanIDs[i] = ((Integer)l.get(i)).intValue();
        }
        return beanIDs;
    }

    public int getNumModules() {
        return moduleList.size();
    }

    private Set  getAllPageIDs() {
        HashSet IDSet = new HashSet();
        for (Iterator it = pageList.iterator();it.hasNext();) {
            IDSet.add(((Page)it.next()).getKey());
        }        
        return IDSet;
    }


    /**
     * Generates a DNS name from the current time,
     * so the site name doesn't depend on user input.
     */
    private static String dateToDNSName() {
        // Pattern: literal NewSite, abbreviated month in US English, unpadded day,
        // four-digit year, a hyphen, then hour (12-hour clock, no am/pm marker), minutes, seconds
        // and time zone name, with no separators.
        SimpleDateFormat formatter = new SimpleDateFormat ("'NewSite'MMMdyyyy'-'hhmmssz", Locale.US);       
        Date currentTime = new Date();
        // Removes every character that is not an ASCII letter, digit or hyphen, such as spaces,
        // '+' or ':' that a time zone name may contain.
        return formatter.format(currentTime).replaceAll("[^A-Za-z0-9-]", "");        
    }


    /**
     * Non-static inner class, so each Page holds a reference to the enclosing wizard and uses its
     * LOG. A page with a UID stands for an existing page; one without is created in the wizard and
     * counts as editable.
     */
    public class Page implements Serializable {

        private static final long serialVersionUID = 1L;
        private String UID;
        private String key;
        private String title;
        private String description;
        private boolean freebie;

        /**
         * Key and UID are the same string; title and description are copied from the registry page
         * now, so later edits to the stored page are not seen. Throws UIDException when the lookup
         * fails.
         */
        public Page(String UID) throws UIDException {
            this.UID = UID;
            this.key = UID;
            com.ixrotia.page.Page instance =(com.ixrotia.page.Page) UIDRegistry.getInstance().getObjectFromUID(UID);
            title = instance.getTitle();
            description = instance.getDescription();
            freebie = false;
        }

        /**
         * Freebie is left at its default of false here; the wizard constructor sets it for its two
         * default pages.
         */
        public Page(String title, String description) {
            UID = null;
            key = UniqueIDFactory.makeUID();
            this.title = title;
            this.description = description;
        }

        public boolean isEditable() {
            return UID == null;
        }

        public com.ixrotia.page.Page getInstance() {
            try { return (UID == null) ? null : (com.ixrotia.page.Page)UIDRegistry.getInstance().getObjectFromUID(UID); }
            catch (UIDException uidex) { LOG.error("Cannot retrieve chosen Page from the database. ", uidex); return null; }
        }

        public String getTitle() {
            // Falls back to the registry only when title is null; a failed lookup is logged and
            // returns null.
            try { return ((title != null) ? title : ((com.ixrotia.page.Page)UIDRegistry.getInstance().getObjectFromUID(UID)).getTitle()); }
            catch (UIDException uidex) { LOG.error("Cannot retrieve chosen Page from the database. ", uidex); return null; }
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Rebuilds the description in the same form the wizard constructor uses, with the current
         * date, so it can follow a changed site title.
         */
        public void updateDescription(String siteTitle, String username) { 
            String now = DateUtils.dateTommddyy(DateUtils.now()).replace('/', '-');
            this.setDescription("New page created by "+username+
                    " on "+now+
                    " for Site: "+siteTitle);
        }

        public String getDescription() {
            try { return ((description != null) ? description : ((com.ixrotia.page.Page)UIDRegistry.getInstance().getObjectFromUID(UID)).getDescription()); }
            catch (UIDException uidex) { LOG.error("Cannot retrieve chosen Page from the database. ", uidex); return null; }
        }

        public String getKey() {
            return key;
        }

        public void setFreebie(boolean freebie) {
            this.freebie = freebie;
        }

        public boolean isFreebie() {
            return freebie;
        }

        /**
         * Equality and hashCode use only the key, which is what lets List.contains in addPage and
         * key lookups treat two Page objects for the same key as one.
         */
        public boolean equals(Object page) {
            return (page == this) ? true : (page instanceof Page) && ((Page) page).getKey().equals(key);
        }

        public int hashCode() {
            return key.hashCode();
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("Key: " + key)
                .append("Title: " + title)
                .append("Description: " + description);
            return buf.toString();
        }

    }

    /**
     * Non-static inner class holding a module key, the PortalBean resolved for it, and the set of
     * page keys it is placed on.
     */
    public class Module implements Serializable {

        private static final long serialVersionUID = 1L;
        private String key;
        private Set pageIDs;
        private PortalBean instance;

        /**
         * Resolves the PortalBean once at construction; the immutable empty set means this module
         * cannot take page keys through addToPage or addToPages.
         */
        public Module(String key) throws UIDException {
            this.key = key;
            instance = (PortalBean)UIDRegistry.getInstance().getObjectFromUID(key);
            pageIDs = Collections.EMPTY_SET; 
        }

        /**
         * Keeps the given set by reference, not a copy, so later changes to that set are the
         * module's page placement.
         */
        public Module(String key,  Set pageIDs) throws UIDException {
            this.key = key;
            instance = (PortalBean)UIDRegistry.getInstance().getObjectFromUID(key);
            this.pageIDs = pageIDs; 
        }

        public String getKey() {
            return key;
        }

        /**
         * True when the module is on at least one page; removePage uses it before removing a key.
         */
        public boolean isOnPgs() {
            return pageIDs.size() > 0;
        }

        public String getTitle() {
            return instance.getTitle();
        }

        public String getDescription() {
            return instance.getDescription();
        }

        public PortalBean getInstance() {
            return instance;
        }

        public String getModuleTypeTitle() {
            // The type title comes from the bean's descriptor, not from the bean's own title.
            return PortalBeanDescriptor.getDescriptor(instance).getTitle();
        }

        /**
         * Returns true only if at least one page key was new to this module.
         */
        public boolean addToPages(Set pageIDs) {
            return this.pageIDs.addAll(pageIDs);
        }

        public boolean addToPage(String pageID) {
            return pageIDs.add(pageID);
        }

        public boolean removeFromPage(String pageID) {
            return pageIDs.remove(pageID);
        }


        public Set getPageIDs(){
            return pageIDs;
        }



        /**
         * Like Page, identity rests on the key alone, matching the key comparisons in
         * containsModule and removeModule.
         */
        public boolean equals(Object module) {
            return (module == this) ? true : (module instanceof Module ) && ((Module) module).getKey().equals(key);
        }

        public int hashCode() {
            return key.hashCode();
        }

        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("Key: " + key)
                .append("Title: " + getTitle())
                .append("Description: " + getDescription());
            return buf.toString();
        }
    }

}
