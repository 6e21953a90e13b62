/*
 * Manages the column preferences of one portal table module: which columns are shown, constrained
 * or read-only, their display names, link targets and sort order. The constructor works out the
 * active preference name from the request, the module's preference names, a user name or the
 * session. It then loads a ColumnPreferences object, falling back to an admin-named set or to
 * module defaults when no columns are stored. setColumnPreferences and setColumnPreferencesGeneric
 * split "^"-joined request values and store them. The build and get methods render HTML option
 * lists and JavaScript literal lists from the same cp, and turn stored preferences into
 * PortalColumnModel objects for rendering.
 */
package com.nortafen.hef.portal.preferences;

import com.ixrotia.common.website.MenuItemNode;
import com.ixrotia.common.website.MenuItemUtils;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageLayout;
import com.ixrotia.page.PageManager;
import com.ixrotia.page.UserModuleSet;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.nortafen.hef.html.ColumnSettingUtil;
import com.nortafen.hef.html.JavascriptUtil;
import com.nortafen.hef.html.LinkRenderer;
import com.nortafen.hef.html.NonSortHeaderRenderer;
import com.nortafen.hef.html.PortalColumn;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.html.PortalColumnSetting;
import com.nortafen.hef.html.PropertyDescriptorComparator;
import com.nortafen.hef.portal.HPPModuleUtils;
import com.nortafen.hef.portal.HPPPatientTableModule;
import com.nortafen.hef.portal.HPPTableModule;
import com.nortafen.hef.portal.PageLookup;
import com.nortafen.hef.portal.PortalModule;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.PortletPreferences;

/**
 * One instance works with a single table module and one ColumnPreferences object, cp, chosen at
 * construction. Its public dc_ strings and Sort_Column are outputs that the build methods append
 * to and never clear, so each call adds to what earlier calls on the same instance wrote.
 */
public class ColumnPreferencesUtil {

    // Begin request parameter name declaration
    public static final String PREFERENCE_NAME = "PreferenceName";

    /**
     * Request parameter holding the selected column names joined by "^"; a leading "*" on a name
     * marks that column read-only. In setColumnPreferencesGeneric the preference name is appended,
     * so preference "grid1" reads "SelectedFieldsgrid1".
     */
    public static final String SELECTED_FIELD_NAMES = "SelectedFields";

    public static final String SELECTED_FORMAT_VALUES = "FormatValues";

    public static final String SELECTED_FIELD_DISPLAY_NAME = "DisplayName";

    /**
     * Display names parallel to SELECTED_FIELD_NAMES, in the same order and with the same
     * delimiter; a leading "*" is stripped before storing.
     */
    public static final String SELECTED_FIELD_DISPLAY_NAMES = "DisplayNames";

    public static final String SELECTED_TARGET_PAGE = "TargetPanel";

    /**
     * Target page per selected column, read in the same position order as SELECTED_FIELD_NAMES.
     */
    public static final String SELECTED_TARGET_PAGES = "TargetPanels";

    public static final String SELECTED_TARGET_MODULE = "TargetModulePanel";

    /**
     * Target module per selected column, read in the same position order as SELECTED_FIELD_NAMES.
     */
    public static final String SELECTED_TARGET_MODULES = "TargetModulePanels";

    public static final String SELECTED_COLUMN_STATUS = "SelectedColumnStatus";

    /**
     * Status per selected column, in name order; a "*" on the matching name overrides the
     * submitted value with "R".
     */
    public static final String SELECTED_COLUMN_STATUSES = "SelectedColumnStatuses";

    public static final String NONSORTABLE_COLUMN_NAMES = "NonSortableColumnNames";

    /**
     * Constrained column names, appended after the selected ones. In the generic path this name is
     * never suffixed, so one constrained list is shared by every preference name.
     */
    public static final String CONSTRAINED_FIELD_NAMES = "ConstrainedFields";

    public static final String AVAILABLE_DISPLAY_NAME = "DisplayAvailableName";

    public static final String AVAILABLE_DISPLAY_NAMES = "DisplayAvailableNames";

    public static final String CONSTRAINED_FIELD_DISPLAY_NAMES = "ConstrainedDisplayNames";

    public static final String CONSTRAINED_TARGET_PAGE = "ConstrainedTargetPanels";

    public static final String CONSTRAINED_TARGET_MODULE = "ConstrainedTargetModulePanels";

    public static final String CONSTRAINED_COLUMN_STATUS = "ConstrainedColumnStatus";

    public static final String CONSTRAINED_COLUMN_STATUSES = "ConstrainedColumnStatuses";

    /**
     * Its value is compared against column names, not parsed as a number; the matching position in
     * the submitted names becomes the stored sort index.
     */
    public static final String SORT_COLUMN_INDEX = "SortColumnIndex";

    /**
     * Sort direction; "A" and "D" are the values getColumnModelFromColumnPreferences turns into
     * ascending and descending order.
     */
    public static final String SORT_COLUMN_OPTION = "SortColumnOption";

    // End request parameter name declaration

    // Begin request value delimiter declaration
    public static final String COLUMN_SELECTION_STRING_DELIMITER = "^";

    public static final String APPLY_ACTION = "Apply";

    /**
     * Name of the stored sort column. getSortingColumnHtmlOptions sets it only when the stored
     * index falls inside the column list; otherwise it stays empty.
     */
    public String Sort_Column = "";

    /**
     * Request parameter checked by setColumnPreferences; the value "ALL_COLUMN_MODELS" sends the
     * update to setColumnPreferencesGeneric, which handles every preference name at once.
     */
    public static final String PREFERENCE_SPECIFIC_PAGE_ID = "PREFERENCE_SPECIFIC_PAGE";

    /**
     * Active preference name chosen by the constructor. It selects the table class in
     * buildAvailableColumnHtmlOptions and the user key in getColumnModel.
     */
    public String prefName = null;

    //this is the default column setting in admin mode 
    public String adminPrefName = null;

    private static Logger mLogger = Logger
            .getLogger(ColumnPreferencesUtil.class.getName());

    /**
     * Pages offered as link targets, filled by getTargetPageHtmlOptions or, if still empty, by
     * getTargetModuleOptions. Module option arrays come back in this array's order.
     */
    private Page[] targetPages = null;

    private HPPTableModule module = null;

    /**
     * Preference set that most methods read and write. After construction it wraps either the
     * module's stored preferences or the module defaults, depending on the constructor's fallback.
     */
    private ColumnPreferences cp = null;

    /**
     * getColumnModel uses these names to replace a user column's target page and target module
     * with the values from the admin set. Set through setTargetArray.
     */
    private String[] disableLinkingColumnArray; //array that contains a list of columns' name that the target should be DISABLED

    /**
     * Set through setExtraColumns. buildAvailableColumnHtmlOptions offers each entry as an
     * available column unless it is already stored with status C, S or R.
     */
    private HashMap extraColumns; //key is column name; value is display name

    /**
     * Comma-separated, quoted JavaScript string literals of the selected columns' display names,
     * appended by buildSelectedColumnHtmlOptions. dc_targets, dc_modules and dc_status are
     * appended in step, one entry per selected column.
     */
    public String dc_displays = "";

    public String dc_targets = "";

    public String dc_modules = "";

    public String dc_formats = "";

    public String dc_status = "";
    
	/**
	 * Quoted display names of available columns, appended by buildAvailableColumnHtmlOptions in
	 * the same order as its options.
	 */
	public String dc_available_displays = "";

    /**
     * One quoted "C" per constrained column, appended by buildConstrainedColumnHtmlOptions; for
     * two constrained columns it reads "C", "C".
     */
    public String dc_constrained_status = "";

    /**
     * Set the column preferences with given table module
     * 
     * @param m
     *            table module
     */
    public ColumnPreferencesUtil(HPPTableModule m) {
        // Delegates with no user or admin preference name, so only the request, the module's names
        // or the session can set prefName, and the admin fallback never runs.
        this(m, null, null);

    }

    public ColumnPreferencesUtil(HPPPatientTableModule m) {
        // Passes the patient module to the three-argument constructor, which takes it as an
        // HPPTableModule; both preference names are null.
        this(m, null, null);

    }

    /**
     * Set the column preferences with given table module and adminPrefName
     * 
     * @param m
     *            table module
     * @param aPrefName
     *            preference name
     */
    public ColumnPreferencesUtil(HPPTableModule m, String aPrefName) {
        // Only the admin name is given, so the admin fallback applies whenever the chosen name
        // differs from it.
        this(m, null, aPrefName);
    }

    /**
     * Set the column preferences with given table module, user profile name and
     * adminPrefName
     * 
     * @param m
     *            table module
     * @param uPrefName
     *            user's profile
     * @param aPrefName
     *            admin's profile
     */
    public ColumnPreferencesUtil(HPPTableModule m, String uPrefName,
            String aPrefName) {
        // The module is set first because every later step reads the request, session and
        // preferences through it.
        this.module = m;

        // set if necessary
        if (aPrefName != null) {
            // A null admin name leaves the field null, which turns off the admin fallback below.
            this.adminPrefName = aPrefName;
        }

        // Names are tried in order: request parameter, the first of the module's preference names,
        // uPrefName, and finally the session value. Each step runs only while the name is still
        // null or empty.
        this.prefName = module.request(PREFERENCE_NAME);
        
        //table preference names cannot be null or blank
        if(this.prefName == null || this.prefName.equals("")){

            String[] names =  module.getPreferenceNames();
            if(names != null){
                this.prefName = names[0];
            } 
        }
        
        if ((this.prefName == null || this.prefName.equals("")) && uPrefName != null) {
            this.prefName = uPrefName;
        }


        // A chosen name is saved in the session under namespace + "_PreferenceName", so later
        // requests without the parameter reuse it. When no name was found, the saved one is
        // restored instead.
        if ((this.prefName != null && !this.prefName.equals(""))){
            module.putSessionValue(module.getNamespace()+"_"+PREFERENCE_NAME, this.prefName);
        }else if (module.getSessionValue(module.getNamespace()+"_"+PREFERENCE_NAME) !=null){
            this.prefName = (String)module.getSessionValue(module.getNamespace()+"_"+PREFERENCE_NAME);
        }
                
        // cp is bound to the module's stored preferences; setting the name selects which named set
        // its getters and setters use. module.selectedPreference is kept in step.
        this.cp = new ColumnPreferences(module.getPreferences());
        if ((this.prefName != null && !this.prefName.equals(""))){
            this.cp.setPreferenceName(prefName);
            module.selectedPreference = prefName;
        }

        // no columns stored for this preference yet: refer to the linked admin setting first
        if (this.cp.getColumnNames() == null) {

            // Built only when the admin set exists under a different name and the current name is
            // not the user's own. For example, with uPrefName "u", aPrefName "a" and a chosen name
            // "u", the code goes straight to module defaults.
            ColumnPreferences admin_cp = null;

            // only when different profile setting shall we look for lower(default) level
            if (adminPrefName != null && !adminPrefName.equals(prefName)
                    && (uPrefName==null || !uPrefName.equals(prefName))) {
                admin_cp = new ColumnPreferences(module.getPreferences());
                admin_cp.setPreferenceName(adminPrefName);
            }

            // When the admin set is absent or has no columns, cp is replaced by one over the
            // module's default column preferences, and all later reads and stores go through that
            // object.
            if (admin_cp == null || admin_cp.getColumnNames() == null) {
                // look up default columns
                cp = new ColumnPreferences(module
                        .getDefaultColumnPreferences());
            } else {

                try {
                    // Copies every stored attribute from the admin set into the user's named set
                    // so the user starts from the admin layout. No store is called here.
                    this.cp.setColumnNames(admin_cp.getColumnNames());
                    this.cp.setConstrainedNames(admin_cp.getConstrainedNames());
                    this.cp.setDisplayNames(admin_cp.getDisplayNames());
                    this.cp.setSortColumn(admin_cp.getSortColumn());
                    this.cp.setSortOption(admin_cp.getSortOption());
                    this.cp.setStatus(admin_cp.getStatus());
                    this.cp.setTargetModules(admin_cp.getTargetModules());
                    this.cp.setTargetPages(admin_cp.getTargetPages());
                } catch (Exception ex) {
                    // A failure part-way leaves cp holding only the attributes copied before it.
                    mLogger.log(Level.SEVERE, "exception "
                            + ex.getLocalizedMessage(), ex);
                }
            }

            // in admin mode with the user's preference name, fall back to the admin preference name
            if (module.getMode() == PortalModule.ADMIN_MODE
                    && uPrefName != null && uPrefName.equals(prefName)) {
                prefName = adminPrefName;
            }

            if ((prefName != null && !prefName.equals(""))) {
                // The name is applied again because cp may now be the defaults object, which has
                // not been named yet.
                this.cp.setPreferenceName(prefName);
            }
        }
    }

    /**
     * Runs the same update as setColumnPreferences.
     */
    public void setColumnPrefereneces() {
        setColumnPreferences();
    }
    
    /**
     * Set the column preferences with update from user's action
     * check if received request parameter to reset the preferences
     * if PREFERENCE_SPECIFIC_PAGE_ID is ALL_COLUMN_MODELS, setColumnPreferencesGeneric will be called.
     *
     */
    public void setColumnPreferences() {
        // ALL_COLUMN_MODELS updates every preference name through setColumnPreferencesGeneric; any
        // other value updates only cp's current named set.
        if (this.module.request(PREFERENCE_SPECIFIC_PAGE_ID).equals("ALL_COLUMN_MODELS")) {
            setColumnPreferencesGeneric( );
        } else {
          // for normal calls
        String nameStr = "";
        String cnameStr = "";
        String displayNameStr = "";
        String targetPageStr = "";
        String targetModuleStr = "";
        String statusStr = "";
        String nonsortableStr = "";
        String sort_column = null;
        String sort_option = "A";

        //reset column model  after selected new column selection.
        this.module.removeSessionValue(module.SESSION_NAME_COLUMN_MODEL);


        String[] names = null;
        String[] cnames = null;
        String[] displaynames = null;
        String[] targetpages = null;
        String[] targetmodules = null;
        String[] status = null;

        sort_column = String.valueOf(-1);
        // Stays -1 when the requested sort column is not among the submitted names, and -1 is then
        // what gets stored.
        int sort_column_index = -1;

        if (this.module.request(SELECTED_FIELD_NAMES) != null
                && !this.module.request(SELECTED_FIELD_NAMES).equals("")) {
            nameStr = this.module.request(SELECTED_FIELD_NAMES);
            displayNameStr = this.module.request(SELECTED_FIELD_DISPLAY_NAMES);
            targetPageStr = this.module.request(SELECTED_TARGET_PAGES);
            targetModuleStr = this.module.request(SELECTED_TARGET_MODULES);
            statusStr = this.module.request(SELECTED_COLUMN_STATUSES);
            nonsortableStr = this.module.request(NONSORTABLE_COLUMN_NAMES);
            sort_column = this.module.request(SORT_COLUMN_INDEX);
            sort_option = this.module.request(SORT_COLUMN_OPTION);

            // Constrained values are appended straight onto the selected strings, so constrained
            // columns come after the selected ones in every parallel array, while cnameStr holds
            // them alone.
            if (this.module.request(CONSTRAINED_FIELD_NAMES) != null
                    && !this.module.request(CONSTRAINED_FIELD_NAMES).equals("")) {
                nameStr += this.module.request(CONSTRAINED_FIELD_NAMES);
                cnameStr += this.module.request(CONSTRAINED_FIELD_NAMES);
                displayNameStr += this.module
                        .request(CONSTRAINED_FIELD_DISPLAY_NAMES);
                targetPageStr += this.module
                        .request(CONSTRAINED_TARGET_PAGE);
                targetModuleStr += this.module
                        .request(CONSTRAINED_TARGET_MODULE);
                statusStr += this.module
                        .request(CONSTRAINED_COLUMN_STATUSES);
            }

            // Each string is split on "^". The results are read by index in parallel: names[i],
            // displaynames[i], targetpages[i], targetmodules[i] and status[i] describe one column.
            names = ColumnSettingUtil.toArray(nameStr,
                    COLUMN_SELECTION_STRING_DELIMITER);
            cnames = ColumnSettingUtil.toArray(cnameStr,
                    COLUMN_SELECTION_STRING_DELIMITER);
            displaynames = ColumnSettingUtil.toArray(displayNameStr,
                    COLUMN_SELECTION_STRING_DELIMITER);
            targetpages = ColumnSettingUtil.toArray(targetPageStr,
                    COLUMN_SELECTION_STRING_DELIMITER);
            targetmodules = ColumnSettingUtil.toArray(targetModuleStr,
                    COLUMN_SELECTION_STRING_DELIMITER);
            status = ColumnSettingUtil.toArray(statusStr,
                    COLUMN_SELECTION_STRING_DELIMITER);

            try {
                if (names != null && names.length > 0) {
                    // a leading "*" marks a read-only column
                    for (int i = 0; i < names.length; i++) {
                        // A leading "*" marks a read-only column: "*id" becomes name "id" with
                        // status "R", overriding whatever status was submitted. This undoes the
                        // "*" prefix that buildColumnSelectionHtmlOptions adds.
                        if (names[i].indexOf("*") == 0) {
                            names[i] = names[i].substring(1);
                            status[i] = "R";
                        }
                    }

                    // Display names carry the same marker and are only stripped; their status
                    // comes from the name loop above.
                    for (int i = 0; i < displaynames.length; i++) {
                        if (displaynames[i].indexOf("*") == 0) {
                            displaynames[i] = displaynames[i].substring(1);
                        }
                    }

                    // The parsed arrays are handed to cp as the new column list for the current
                    // named set.
                    cp.setColumnNames(names);
                    cp.setDisplayNames(displaynames);
                    cp.setTargetModules(targetmodules);
                    cp.setTargetPages(targetpages);
                    cp.setStatus(status);

                    // Finding new index of sort column
                    if (sort_column != null) {
                        if (sort_column.indexOf("*") == 0) {
                            sort_column = sort_column.substring(1);
                        }

                        for (int i = 0; i < names.length; i++) {
                            if (names[i].equals(sort_column)) {
                                sort_column_index = i;
                                break;
                            }
                        }
                    } // End-if
                } // end if names!=null

                //set constrained columns
                if (module.getMode() == PortalModule.ADMIN_MODE || cp!=null) {
                    // cnames holds only the constrained part of the request, so the stored
                    // constrained list mirrors what was submitted.
                    cp.setConstrainedNames(cnames);
                }
                
                ////now set sorting column info
                if (sort_column != null) {
                    // Stored as a string index; getSortingColumnHtmlOptions and
                    // getColumnModelFromColumnPreferences read it back with Integer.parseInt.
                    cp.setSortColumn(String.valueOf(sort_column_index));
                }            	

                if (sort_option != null) {
                    cp.setSortOption(sort_option);
                }

                // 			Store the newly selected column names
                cp.store();

            } 
            catch (Exception ex) {
                // Any failure while parsing or storing is logged as a warning and the request goes
                // on; cp may hold part of the update without it being stored.
                mLogger
                        .log(
                        Level.WARNING,
                        "Exception has been thrown when setting ColumnPreferences in ColumnPreferencesUtil "
                        + ex.getLocalizedMessage());
            }
        } else {
            // With no fields submitted, a Reset parameter equal to "YES" clears cp's current named
            // set and stores the cleared state; otherwise nothing changes.
            if (this.module.request("Reset") != null
                    && this.module.request("Reset").equals("YES")) {
                cp.reset();
                cp.store();
            }
        }
      }
    }

    /**
     * Returns option elements for columns that can still be added. These are the table-class
     * properties that getAvailableProperties returns for the stored names, sorted by
     * PropertyDescriptorComparator, plus extra columns not already stored. Their display names are
     * also appended to dc_available_displays.
     */
    public String buildAvailableColumnHtmlOptions()
            throws IntrospectionException {
        String[] names = cp.getColumnNames();
        String[] status = cp.getStatus();
        cp.getDisplayNames();
        StringBuffer bf = new StringBuffer();

        // When cp has no stored columns, nothing from the table class is offered; only
        // extraColumns can still appear.
        if (names != null && names.length > 0) {

	        // The table class is looked up by prefName, so setPreferenceName changes which
	        // properties are offered.
	        Object[] avail_fields = ColumnSettingUtil.getAvailableProperties(
	                this.module.getTableClass(prefName), names);
        	
	        Arrays.sort(avail_fields, new PropertyDescriptorComparator());

            if (avail_fields != null && avail_fields.length > 0) {

                String value = null;
                String display = null;

                //when in non admin mode, those restricted by admin are removed from the available list
                if (module.getMode() != PortalModule.ADMIN_MODE) {
                    // Outside admin mode, properties the admin set as constrained are dropped, so
                    // users cannot pick them.
                    avail_fields = removeConstrainedColumns(avail_fields);
                }

                // The JavaScript list is built from the same filtered array, so its entries line
                // up with the options emitted below.
                buildAvailableStrings(avail_fields);

                for (int i = 0; i < avail_fields.length; i++) {
                    value = ((PropertyDescriptor) avail_fields[i]).getName();

                    display = ((PropertyDescriptor) avail_fields[i])
                            .getDisplayName();
                    bf.append("<option value=\"").append(escapeHtml(value)).append("\">")
                            .append(escapeHtml(display)).append("</option>");
                }
            }
        }

        //add a few (possibly) hidden columns - extraColumns array contains columns that display in column 
        // column list in presenter, but not persisted in domain object
        if (extraColumns != null && !extraColumns.isEmpty()) {
            Set keys = extraColumns.keySet();
            Iterator it = keys.iterator();
            // An extra column is skipped only when it is stored with status C, S or R. If it is
            // stored with any other status, or not stored at all, it is offered. Example: key
            // "notes" stored with status "S" is skipped.
            while (it.hasNext()) {
                boolean found = false;
                String c_name = (String) it.next();
                if (names != null && names.length > 0) {
                    for (int i = 0; i < names.length; i++) {
                        if (names[i].equals(c_name)
                                && (status[i].equals("C") || status[i]
                                        .equals("S") || status[i].equals("R"))) {
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) { //not a duplicate in the list, so add this column to the 'available' list
                    String display = (String) extraColumns.get(c_name);
                    bf.append("<option value=\"").append(escapeHtml(c_name)).append("\">")
                            .append(escapeHtml(display)).append("</option>");
                }

            }
        }

        return bf.toString();
    }

    public String buildConstrainedColumnHtmlOptions() {
        // Constrained columns only; also fills dc_constrained_status.
        return buildColumnSelectionHtmlOptions("C");

    }

    public String buildSelectedColumnHtmlOptions() {
        // Selected columns, including read-only ones shown with a "*" prefix; outside admin mode
        // constrained names are left out. Also fills dc_displays, dc_targets, dc_modules and
        // dc_status.
        return buildColumnSelectionHtmlOptions("S");

    }

    public String getTargetPageHtmlOptions() {
        // Builds the target page options with nothing preselected.
        return getTargetPageHtmlOptions(null);
    }
    
    //return the PageLookup objects which include Menu item titles and page titles
    public PageLookup[] getPageLookups(){
        // Pairs each menu node's title with its page's title, skipping nodes without a page.
        // Returns null when there are no menu nodes, and a zero-length array when nodes exist but
        // none has a page.
        MenuItemNode[] tabNodes = getTargetNodes();
        Vector vp;
        PageLookup temp; 
        PageLookup[] pages = null;
        
        if (tabNodes != null && tabNodes.length > 0) {
            vp = new Vector();
            pages = new PageLookup[0];
            
            for (int i = 0; tabNodes != null && i < tabNodes.length; i++) {
                if (tabNodes[i].getPage() != null) {
                    temp = new PageLookup(tabNodes[i].getTitle(), tabNodes[i].getPage().getTitle());
                    vp.add(temp);
                }
            }

            if (vp.size()>0){
                pages=(PageLookup[])vp.toArray(pages);
            }

            
        }
            
        return pages;
    }

    /**
     * Builds one option per target page and sets targetPages as a side effect, which
     * getTargetModuleOptions reads. Calling this first lets that method use the pages found here,
     * including the page-manager fallback.
     */
    public String getTargetPageHtmlOptions(String selectedPage) {
        StringBuffer bf = new StringBuffer();

        MenuItemNode[] tabNodes = getTargetNodes();
        String selected = "";
        
        Enumeration dvPages = null;
        Page dvtmpPage;
        PageManager dvPageManager;

        Vector vp = new Vector();
        

        if (tabNodes != null && tabNodes.length > 0) {
            targetPages = new Page[0];
            for (int i = 0; tabNodes != null && i < tabNodes.length; i++) {
                // A node with a page but no title still adds its page to targetPages, yet emits no
                // option.
                if (tabNodes[i].getPage() != null) {
                    vp.add( tabNodes[i].getPage());
                    if (tabNodes[i].getTitle() != null) {
                        // The match is by exact menu title. selected is cleared after each node,
                        // so only matching entries get the attribute.
                        if (selectedPage != null
                                && tabNodes[i].getTitle().equals(selectedPage)) {
                            selected = "selected";
                        }
                        bf.append("<option value=\"").append(
                                escapeHtml(tabNodes[i].getTitle())).append("\" ").append(
                                selected).append(">").append(
                                escapeHtml(tabNodes[i].getTitle())).append("</option>");
                    }
                }
                selected = "";
            }
            
            
        } else {
            targetPages = new Page[0];
            // no menu nodes: use all pages known to the page manager
            dvPageManager = PageManager.getInstance();
            if (dvPageManager != null) {
                dvPages = dvPageManager.getPages();
                vp = new Vector();
            }

            while (dvPages != null && dvPages.hasMoreElements()) {
                dvtmpPage = (Page) dvPages.nextElement();
                if (dvtmpPage != null) {
                    vp.addElement(dvtmpPage);
                    if (selectedPage != null
                            && dvtmpPage.getTitle().equals(selectedPage)) {
                        selected = "selected";
                    }
                    bf.append("<option value=\"").append(escapeHtml(dvtmpPage.getTitle()))
                            .append("\" ").append(selected).append(">").append(
                                    escapeHtml(dvtmpPage.getTitle())).append("</option>");

                }
                selected = "";
            }//end while
        }
        
        if (vp.size()>0){
            // targetPages is replaced only when pages were found; otherwise it stays the
            // zero-length array set above.
            targetPages=(Page[])vp.toArray(targetPages);
        }

        return bf.toString();
    }

    /**
     * Returns, for each target page, a JavaScript options array of the portal beans placed on that
     * page for the session user, using each bean's title and ID. Index i in the result matches
     * targetPages[i].
     */
    public String[] getTargetModuleOptions() {
        String[] targetModuleOptions = null;
        Object[][] targetModules = null;

        // Without an earlier getTargetPageHtmlOptions call, only menu nodes are used here; that
        // method's page-manager fallback is not repeated.
        if (targetPages == null || targetPages.length == 0) {

            // targetPages has not been populated yet:
            // load the pages to be linked to first
            MenuItemNode[] tabNodes = getTargetNodes();
            Vector vp;

            if (tabNodes != null && tabNodes.length > 0) {
                targetPages = new Page[0];
                vp = new Vector();

                for (int i = 0; tabNodes != null && i < tabNodes.length; i++) {
                    if (tabNodes[i].getPage() != null) {
                        vp.add(tabNodes[i].getPage());
                    }
                }
                if (vp.size()>0){
                    targetPages=(Page[])vp.toArray(targetPages);
                }

            } 
        }

        if (targetPages != null && targetPages.length > 0) {
            targetModules = new Object[targetPages.length][];

            Page page;
            ArrayList portalBeanArrayList;
            PageLayout pageLayout;
            UserModuleSet userModuleSet;
            int cellCount;
            int cellCounts[];
            int modIDs[];
            int n_div;
            int i;
            PortalBean portal_bean;
            try {
                for (i = 0; i < targetPages.length; i++) {
                    portalBeanArrayList = new ArrayList();

                    page = targetPages[i];
                    pageLayout = page.getPageLayout();
                    // The module set is the one stored for the user of this portal session, so the
                    // beans reflect that user's layout of the page.
                    userModuleSet = page.getPageModuleSet().getUserModuleSet(
                            HPPModuleUtils.getUser(this.module
                                    .getPortalPageContext().getSession()));
                    n_div = pageLayout.getDividerCount();
                    cellCounts = new int[n_div];
                    for (int j = 0; j < cellCounts.length; j++) {
                        cellCounts[j] = pageLayout.getCellCount(j);
                    }

                    // Modules are gathered divider by divider and cell by cell, so each page's
                    // list follows layout order; IDs with no PortalBean are skipped.
                    for (int div = 0; div < n_div; div++) {
                        cellCount = cellCounts[div];
                        for (int cell = 0; cell < cellCount; cell++) {
                            modIDs = userModuleSet.getModuleIDs(div, cell);
                            for (int mod = 0; (modIDs != null)
                                    && mod < modIDs.length; mod++) {
                                portal_bean = PortalBeanManager
                                        .getBean(modIDs[mod]);

                                if (portal_bean != null) {
                                    portalBeanArrayList.add(portal_bean);
                                }
                            }
                        }
                    }
                    targetModules[i] = portalBeanArrayList.toArray();
                }

                targetModuleOptions = new String[targetModules.length];
                // convert to optionArray
                for (i = 0; i < targetModules.length; i++) {
                    // Converts each page's beans into one JavaScript options array string built
                    // from the bean properties title and ID.
                    targetModuleOptions[i] = JavascriptUtil.toOptionsArray(
                            targetModules[i], "title", "ID");
                }

            } catch (Exception ex) {
                // On any exception the message is printed and what exists is returned. That is
                // null if the failure came before the result array was created; otherwise an array
                // whose later entries may be null.
                System.out.println("Exceptions have been thrown in getTargetModuleOptions() "+ ex.getLocalizedMessage());
            }

        }
        // Also null when there are no target pages.
        return targetModuleOptions;
    }

    /**
     * Builds sort-column options only from stored columns with status "S", so read-only and
     * constrained columns cannot be chosen. Example: names [a,b,c], statuses [S,R,S] and stored
     * index "2" give options a and c with c selected, and Sort_Column becomes "c".
     */
    public String getSortingColumnHtmlOptions() {
        StringBuffer bf = new StringBuffer();

        String value = null;
        String id = null;

        String selected = "";

        String[] names = cp.getColumnNames();
        String[] displayNames = cp.getDisplayNames();
        String[] status = cp.getStatus();
        int sort_column = -1;

        if (cp.getSortColumn() != null
                && !cp.getSortColumn().trim().equals("")) {
            // A blank stored index leaves sort_column at -1, so nothing is preselected.
            sort_column = Integer.parseInt(cp.getSortColumn());
        }

        // Test if sort_column is valid
        if (sort_column < names.length && sort_column > -1) {
            Sort_Column = names[sort_column];
        }

        for (int i = 0; i < names.length; i++) {
            // Only selected column can be used for sorted column
            if (status[i].equals("S")) {
                value = displayNames[i];
                id = names[i];
                if (sort_column == i) {
                    selected = "selected";
                } else {
                    selected = "";
                }
                bf.append("<option value=\"").append(escapeHtml(id)).append("\" ").append(
                        selected).append(">").append(escapeHtml(value)).append("</option>");
            }
        }

        return bf.toString();
    }

    public PortalColumnModel getColumnModelFromColumnPreferences() {
        // With a null name the lookup uses the plain "name" key.
        return getColumnModelFromColumnPreferences(null);
    }
    
    /**
     * Builds a column model from the preferences found by getColumnPreferences(name), then clears
     * links that lead nowhere and applies the stored sort.
     */
    public PortalColumnModel getColumnModelFromColumnPreferences(String name) {
        PortletPreferences pp = getColumnPreferences(name);

        PortalColumnModel pcm = new PortalColumnModel(pp, name);

        // if there is any target page found in the preferences cannot be found
        // in the portal.
        if (pcm != null) {

            PortalColumn column = null;
            // A column whose target page has no URL in the portal loses both its target and its
            // link renderer. If the lookup throws, the error is logged and the column is kept as
            // it was.
            for (int i = 0; i < pcm.getColumnCount(); i++) {
                column = (PortalColumn) pcm.getColumn(i);
                String targetUrl = null;
                try {
                    targetUrl = module.getPageURL(column.getTarget());
                    if (targetUrl == null) {
                        column.setTarget(null);
                        column.setLinkRenderer(null);
                    }
                } catch (Exception ex) {
                    mLogger
                            .log(
                                    Level.SEVERE,
                                    "exception has been caught in getPageURL() getColumnModelFromColumnPreferences() "
                                    + ex
                                            .getLocalizedMessage(),
                                    ex);
                }
            }
        }

        // A separate ColumnPreferences over the same pp reads the sort settings; inside this
        // method it shadows the cp field.
        ColumnPreferences cp = new ColumnPreferences(pp);
        if (name!=null){
            cp.setPreferenceName(name);
        }
        
        String sort_column = cp.getSortColumn();
        String sort_option = cp.getSortOption();

        if (sort_column != null && !sort_column.trim().equals("")) {
            // The stored index is applied as-is; getColumnModel does not apply a stored sort.
            pcm.setSortColumn(Integer.parseInt(sort_column));
        }

        // Only "A" and "D", after trimming, change direction; any other value leaves the model's
        // default.
        if (sort_option != null && sort_option.trim().equals("A")) {
            pcm.setAscending(true);
        } else if (sort_option != null && sort_option.trim().equals("D")) {
            pcm.setAscending(false);
        }

        return pcm;
    }

    public PortletPreferences getColumnPreferences() {
        return getColumnPreferences(null);
    }
    
    /**
     * Looks up the key "name", prefixed by the given name when there is one; for name "grid1" the
     * key is "grid1name". If the module's preferences lack it, legacy column settings are
     * converted and stored. If it is still missing, the module defaults are returned.
     */
    public PortletPreferences getColumnPreferences(String name) {
        PortletPreferences pp = module.getPreferences();
        String nameProp="name";
        if (name!=null && !name.equals("")){
        	nameProp = name + nameProp;
        }

        if (pp == null || pp.getValues(nameProp, null) == null) {

            pp = getOldPortalColumnPreferences();

            if (pp != null) {
                try {
                    // Store failures are ignored; the converted preferences are still returned for
                    // this request.
                    pp.store();
                } catch (Exception ex) {
                }
            }
        }

        if (pp == null || pp.getValues(nameProp, null) == null) {
            pp = module.getDefaultColumnPreferences();
        }
        return pp;
    }

    /**
     * True only when the stored option is exactly "A"; null or any other value gives false.
     */
    public boolean getSortAcendingOption() {
        boolean sortOption = (cp.getSortOption() != null && cp.getSortOption()
                .equals("A"));
        return sortOption;
    }

    // to fill the menu node array
    private MenuItemNode[] getTargetNodes() {
        // Copies all menu nodes for the current page context into an array in list order. Returns
        // null when the lookup throws, returns null, or returns an empty list.
        List menuItems = null;
        MenuItemNode min;
        MenuItemNode[] tabNodes = null;

        try {
            menuItems = MenuItemUtils.getAllNodes(module.getPortalPageContext().getTruePageContext());
        } catch (Exception ex) {
        }

        if (menuItems != null) {
            Iterator iter = menuItems.iterator();
            int len = menuItems.size();
            if (len > 0) {
                tabNodes = new MenuItemNode[len];
                int i = 0;
                while (iter.hasNext()) {
                    min = (MenuItemNode) iter.next();
                    tabNodes[i] = min;
                    i++;
                }
            }
        }

        return tabNodes;
    }
   
    /**
     * Filters stored columns by status, returns their options, and fills the dc_ JavaScript lists
     * for "S" or "C" from the filtered arrays. A column matches when its status equals Option,
     * contains Option after the first character, or is "R" while Option is "S"; so status "RS"
     * matches "S".
     */
    private String buildColumnSelectionHtmlOptions(String Option) {
        String[] new_names = new String[0];
        String[] new_displayNames = new String[0];
        String[] new_pages = new String[0];
        String[] new_modules = new String[0];
        Vector vNames = new Vector();
        Vector vDNames = new Vector();
        Vector vPages = new Vector();
        Vector vModules = new Vector();
        String[] names = cp.getColumnNames();
        String[] displayNames = cp.getDisplayNames();
        String[] pages = cp.getTargetPages();
        String[] modules = cp.getTargetModules();
        String[] status = cp.getStatus();
        String[] constrained_names;
        if (names != null && names.length > 0) {
            for (int i = 0; i < names.length; i++) {
                if (status[i].equals(Option) || status[i].indexOf(Option) > 0
                        || (Option.equals("S") && status[i].equals("R"))) {
                    boolean constrained = false;
                    //when in non admin mode, columns constrained by admin are left out of the selected list
                    if (module.getMode() != PortalModule.ADMIN_MODE
                            && Option.equals("S")) {
                        constrained_names = cp.getConstrainedNames();
                        if (constrained_names != null
                                && constrained_names.length > 0) {
                            for (int j = 0; j < constrained_names.length; j++) {
                                if (constrained_names[j].equals(names[i])) {
                                    constrained = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!constrained) {
                        // Read-only columns get a "*" on name and display name;
                        // setColumnPreferences strips it again and restores status R when the list
                        // is submitted.
                        if (status[i].equals("R")) {
                            vNames.add("*" + names[i]);
                            vDNames.add("*" + displayNames[i]);
                        } else {
                            vNames.add(names[i]);
                            vDNames.add(displayNames[i]);
                        }
                        // Target pages and modules are collected only when cp has them, in the
                        // same order as the names.
                        if (pages != null) {
                            vPages.add(pages[i]);
                        }
                        if (modules != null) {
                            vModules.add(modules[i]);
                        }
                    }
                }
            }
        }

        new_names = (String[]) vNames.toArray(new_names);
        new_displayNames = (String[]) vDNames.toArray(new_displayNames);
        new_pages = (String[]) vPages.toArray(new_pages);
        new_modules = (String[]) vModules.toArray(new_modules);

        // Only "S" and "C" fill JavaScript lists; any other option returns options alone.
        if (Option.equals("S")) {
            buildSelectedStrings(new_displayNames, new_pages, new_modules);
        } else if (Option.equals("C")) {
            buildConstrainedStatusString(new_names);

        }
        return buildColumnsHtmlOptions(new_names, new_displayNames);
    }

    /**
     * Emits one escaped option per name, with the name as value and the display name at the same
     * index as text, so displayNames must be at least as long as names.
     */
    private String buildColumnsHtmlOptions(String[] names,
            String[] displayNames) {
        StringBuffer bf = new StringBuffer();

        if (names != null && names.length > 0) {

            for (int i = 0; i < names.length; i++) {
                bf.append("<option value=\"").append(escapeHtml(names[i])).append("\">")
                        .append(escapeHtml(displayNames[i])).append("</option>");
            }
        }

        return bf.toString();
    }

    /**
     * Replaces <, >, double quotes and single quotes with entities so a value can sit inside a
     * quoted attribute or element text; every other character is copied. Null returns null.
     */
    public static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\': sb.append("\\\\"); break;
            case '"': sb.append("\\\""); break;
            case '\'': sb.append("\\'"); break;
            case '<': sb.append("\\u003c"); break;
            case '>': sb.append("\\u003e"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Appends a quoted "C" per name with ", " between them; three names add "C", "C", "C". Because
     * the field is never cleared, a second call appends directly after the first with no
     * separator.
     */
    private void buildConstrainedStatusString(String[] new_names) {

        if (new_names != null && new_names.length > 0) {

            for (int i = 0; i < new_names.length; i++) {
                dc_constrained_status = dc_constrained_status + "\"C\"";

                if (i < new_names.length - 1) {
                    dc_constrained_status = dc_constrained_status + ", ";
                }
            }
        }
    }

    /**
     * Appends one quoted, JavaScript-escaped entry per selected column to each of the four dc_
     * lists, separated within this call. A null or "&nbsp;" display becomes a single space, a null
     * page or module becomes an empty string, and every status is "S", even for read-only columns.
     */
    private void buildSelectedStrings(String[] displays, String[] pages,
            String[] modules) {

        for (int i = 0; i < displays.length; i++) {
            if ((displays[i] != null) && (!displays[i].trim().equals("&nbsp;"))) {
                dc_displays = dc_displays + "\"" + escapeJs(displays[i]) + "\"";
            } else {
                dc_displays = dc_displays + "\" \"";
            }
            if (pages[i] != null) {
                dc_targets = dc_targets + "\"" + escapeJs(pages[i]) + "\"";
            } else {
                dc_targets = dc_targets + "\"\"";
            }

            if (modules[i] != null) {
                dc_modules = dc_modules + "\"" + escapeJs(modules[i]) + "\"";
            } else {
                dc_modules = dc_modules + "\"\"";
            }
            dc_status = dc_status + "\"S\"";

            if (i < displays.length - 1) {
                dc_displays = dc_displays + ", ";
                dc_targets = dc_targets + ", ";
                dc_modules = dc_modules + ", ";
                dc_status = dc_status + ", ";

            }
        }

    }

    /**
     * Appends each descriptor's display name as a quoted, escaped JavaScript string, with ", "
     * between entries of this call.
     */
    private void buildAvailableStrings(Object[] avail_fields) {
        for (int i = 0; i < avail_fields.length; i++) {
            dc_available_displays += "\""
                    + escapeJs(((PropertyDescriptor) avail_fields[i]).getDisplayName())
                    + "\"";

            if (i < avail_fields.length - 1) {
                dc_available_displays += ", ";
            }
        }
    }

    // This method removes the constrained columns

    private Object[] removeConstrainedColumns(Object[] objs) {
        Vector v = new Vector();
        // Default return object
        Object[] o = new Object[0];

        String[] names = cp.getConstrainedNames();

        if (names != null && names.length > 0) {

            String name;
            for (int i = 0; i < objs.length; i++) {
                boolean found = false;
                for (int num = 0; !found && num < names.length; num++) {
                    if (objs[i] instanceof PropertyDescriptor) {
                        name = ((PropertyDescriptor) objs[i]).getName();
                        if (name.equals(names[num])) {
                            found = true;
                        }
                    } else if (objs[i].toString().equals(names[num])) {
                        found = true;
                    }

                }
                // Check if currently checking object has been found
                if (!found) {
                    v.add(objs[i]);
                }
            }
            o = v.toArray(o);
        }

        // No constrained names: return the objects unchanged
        else {
            o = objs;
        }

        return o;
    }

    // --------------- given module is in admin mode, or 
    // user has not yet set a preference yet, default admin setting will be shown
    public PortalColumnModel getColumnModel() {
        PortletPreferences pp = module.getPreferences();
        PortalColumnModel pcm = null;
        boolean usingAdminSetting = false;
        String nameProp="name";
        String name = null;

        if (module.getMode() != PortalModule.ADMIN_MODE) {
            name = prefName + nameProp;
        } else {
            name = adminPrefName + nameProp;
        }
        if (module.getMode() != PortalModule.ADMIN_MODE
        		&&(pp == null 
        				|| pp.getValues(name, null) == null)) {
        	name = adminPrefName + nameProp;
            usingAdminSetting = true;
        }

        if (pp == null || pp.getValues(name, null) == null) {

            // nothing in portlet preference, retrieve default setting
            pp = module.getDefaultColumnPreferences();
            // usingAdminSetting is cleared because the defaults are neither user nor admin data.
            usingAdminSetting = false;
        } 

        String[] nonSortables = null;
        
        if (module.getMode() != PortalModule.ADMIN_MODE ) {
            // Non-sortable columns are read in both modes and applied after the model is chosen.
            nonSortables = module.getNonSortableColumns();

            // first get user and admin setting columns
            PortalColumnModel userPcm = new PortalColumnModel(pp, prefName);
            PortalColumnModel adminPcm = new PortalColumnModel(pp,
                    adminPrefName);

            // The merge runs only when the user's own set is in use and setTargetArray supplied
            // names; for those columns the admin's target page and module take the place of the
            // user's.
            if (adminPcm != null && userPcm != null
                    && disableLinkingColumnArray != null
                    && !usingAdminSetting) {
                // take the target page and module from the admin setting for
                // columns listed in disableLinkingColumnArray
                HashMap targetPageMap = new HashMap();
                HashMap targetModuleMap = new HashMap();
                PortalColumn column;

                for (int i = 0; i < adminPcm.getColumnCount(); i++) {
                    for (int j = 0; j < disableLinkingColumnArray.length; j++) {
                        if (adminPcm.getColumn(i).getIdentifier().equals(
                                disableLinkingColumnArray[j])) {
                            column = (PortalColumn) adminPcm.getColumn(i);
                            if (column != null && column.getTarget() != null) {
                                targetPageMap.put(
                                        disableLinkingColumnArray[j], column
                                                .getTarget());
                            }
                            if (column != null
                                    && column.getTargetModuleID() != null) {
                                targetModuleMap.put(
                                        disableLinkingColumnArray[j], column
                                                .getTargetModuleID());
                            }
                        }
                    }
                }

                // The merged model is a new PortalColumnModel holding the user's column objects,
                // which are changed in place; blank targets are turned into null.
                pcm = new PortalColumnModel();
                for (int i = 0; i < userPcm.getColumnCount(); i++) {
                    column = (PortalColumn) userPcm.getColumn(i);
                    if (column != null) {
                        if (targetPageMap
                                .containsKey(column.getIdentifier())) {
                            column.setTarget((String) targetPageMap.get(column
                                    .getIdentifier()));
                        }
                        if (targetModuleMap.containsKey(column
                                .getIdentifier())) {
                            column
                                    .setTargetModuleID((String) targetModuleMap
                                            .get(column.getIdentifier()));
                        }
                        if (column.getTarget() == null
                                || column.getTarget().trim().equals("")) {
                            column.setTarget(null);
                        }
                        if (column.getTargetModuleID() == null
                                || column.getTargetModuleID().trim().equals(
                                        "")) {
                            column.setTargetModuleID(null);
                        }
                        pcm.addColumn(column);
                    }
                }

            } else {
                
                // With usingAdminSetting the admin model is used; otherwise the user model, which
                // after the defaults fallback is built over the default preferences.
                if (usingAdminSetting) {
                // no user customization, so this is using the admin setting.
                    pcm = adminPcm;
                } else if (userPcm!=null){
                        pcm = userPcm;
                }
            }
        } else { // in admin mode
            // Admin mode always renders the admin-named set, or defaults when it is missing.
            pcm = new PortalColumnModel(pp,adminPrefName);
            nonSortables = module.getNonSortableColumns();
        }

        ((LinkRenderer) pcm.getHeaderRenderer()).setClass("nav");
        
        
        // Columns whose identifier is in the module's non-sortable list get a
        // NonSortHeaderRenderer, replacing their previous header renderer.
        if (nonSortables != null) {
            PortalColumn column;
            for (int i = 0; i < pcm.getColumnCount(); i++) {
                column = (PortalColumn) pcm.getColumn(i);
                for (int j = 0; j < nonSortables.length; j++) {
                    if (column.getIdentifier().equals(nonSortables[j])) {
                        column.setHeaderRenderer(new NonSortHeaderRenderer());
                    }

                }
            }

        }
        return pcm;
    }

    // this method is to set the disableLinkingColumnArray
    public void setTargetArray(String[] targets) {
        // Must be called before getColumnModel for the admin-target merge to run.
        disableLinkingColumnArray = targets;
    }

    /**
     * Converts legacy column settings read through PortalColumnSetting into the current format:
     * regular columns are added with status "S", constrained ones with "C", and the result is
     * stored. Returns null when there are no legacy regular columns, and in that case constrained
     * ones are not read either.
     */
    private PortletPreferences getOldPortalColumnPreferences() {
        PortletPreferences pp = null;
        PortalColumn[] portalColumns = PortalColumnSetting
                .readPortalColumns(module);

        if (portalColumns != null && portalColumns.length > 0) {
            ColumnPreferences cp = new ColumnPreferences(module
                    .getPreferences());
            for (int i = 0; i < portalColumns.length; i++) {
                cp.addColumn(portalColumns[i].getIdentifier().toString(),
                        portalColumns[i].getHeaderValue().toString(),
                        portalColumns[i].getTarget(), portalColumns[i]
                                .getTargetModuleID(),
                        "S");
            }

            PortalColumn[] constrainedColumns = PortalColumnSetting
                    .readConstrainedColumns(module);
            if (constrainedColumns != null && constrainedColumns.length > 0) {
                for (int i = 0; i < constrainedColumns.length; i++) {
                    cp.addColumn(constrainedColumns[i].getIdentifier()
                            .toString(), constrainedColumns[i]
                            .getHeaderValue().toString(),
                            constrainedColumns[i].getTarget(),
                            constrainedColumns[i].getTargetModuleID(),
                            "C");
                }
            }
            cp.store();
            pp = cp.getPreferences();
        }

        return pp;
    }

    public void setExtraColumns(HashMap maps) {
        // Keys are column names and values are display names; the map is kept by reference and
        // read by buildAvailableColumnHtmlOptions.
        extraColumns = maps;
    }

    /**
     * Updates every preference name the module declares from one request. Per-name parameters
     * carry the name as a suffix, such as SelectedFieldsgrid1 and SortColumnIndexgrid1, while
     * constrained parameters are shared. A name whose SelectedFields parameter is missing or empty
     * is left unchanged.
     */
    public void setColumnPreferencesGeneric( ) {
        String nameStr = null;
        String cnameStr = null;
        String displayNameStr = null;
        String targetPageStr = null;
        String targetModuleStr = null;
        String statusStr = null;
        String sort_column = null;
        String sort_option = null;

        String[] names = null;
        String[] cnames = null;
        String[] displaynames = null;
        String[] targetpages = null;
        String[] targetmodules = null;
        String[] status = null;
        String[] prefNames = null;

        try {
            prefNames = module.getPreferenceNames();
            int prefNames_Length = prefNames.length;

            // Reset=YES clears every named set through the shared cp, then stores once and returns
            // without reading any field parameters.
            if (null != module.request("Reset")
                    && module.request("Reset").equals("YES")) {

                for (int i = 0; i < prefNames_Length; i++) {
                    cp.setPreferenceName(prefNames[i]);
                    cp.reset();
                }

                cp.store();
                return;
            }

            for (int i = 0; i < prefNames_Length; i++) {
                if (null != module.request(SELECTED_FIELD_NAMES + prefNames[i])
                        && !module.request(SELECTED_FIELD_NAMES + prefNames[i])
                                .equals("")) {
                    // cp is switched to this name before its setters run, so each pass writes to
                    // its own named set on the shared preferences.
                    cp.setPreferenceName(prefNames[i]);
                    nameStr = "";
                    cnameStr = "";
                    displayNameStr = "";
                    targetPageStr = "";
                    targetModuleStr = "";
                    statusStr = "";
                    sort_column = "";
                    sort_option = "A";

                    //reset column model  after selected new column selection.
                    this.module
                            .removeSessionValue(module.SESSION_NAME_COLUMN_MODEL);

                    // As in setColumnPreferences, the sort index stays -1 when the submitted sort
                    // name is not among this name's columns.
                    sort_column = String.valueOf(-1);
                    int sort_column_index = -1;

                    nameStr = module.request(SELECTED_FIELD_NAMES + prefNames[i]);
                    displayNameStr = module
                            .request(SELECTED_FIELD_DISPLAY_NAMES + prefNames[i]);
                    targetPageStr = module
                            .request(SELECTED_TARGET_PAGES + prefNames[i]);
                    targetModuleStr = module
                            .request(SELECTED_TARGET_MODULES + prefNames[i]);
                    statusStr = module
                            .request(SELECTED_COLUMN_STATUSES + prefNames[i]);
                    sort_column = module
                            .request(SORT_COLUMN_INDEX + prefNames[i]);
                    sort_option = module
                            .request(SORT_COLUMN_OPTION + prefNames[i]);

                    // The constrained parameters carry no suffix, so the same constrained columns
                    // are appended for every preference name updated in this request.
                    if (null != module.request(CONSTRAINED_FIELD_NAMES)
                            && !module.request(CONSTRAINED_FIELD_NAMES)
                                    .equals("")) {

                        nameStr += module.request(CONSTRAINED_FIELD_NAMES);
                        cnameStr += module.request(CONSTRAINED_FIELD_NAMES);
                        displayNameStr += module
                                .request(CONSTRAINED_FIELD_DISPLAY_NAMES);
                        targetPageStr += module
                                .request(CONSTRAINED_TARGET_PAGE);
                        targetModuleStr += module
                                .request(CONSTRAINED_TARGET_MODULE);
                        statusStr += module
                                .request(CONSTRAINED_COLUMN_STATUSES);
                    }

                    names = ColumnSettingUtil.toArray(nameStr,
                            COLUMN_SELECTION_STRING_DELIMITER);
                    cnames = ColumnSettingUtil.toArray(cnameStr,
                            COLUMN_SELECTION_STRING_DELIMITER);
                    displaynames = ColumnSettingUtil.toArray(displayNameStr,
                            COLUMN_SELECTION_STRING_DELIMITER);
                    targetpages = ColumnSettingUtil.toArray(targetPageStr,
                            COLUMN_SELECTION_STRING_DELIMITER);
                    targetmodules = ColumnSettingUtil.toArray(targetModuleStr,
                            COLUMN_SELECTION_STRING_DELIMITER);
                    status = ColumnSettingUtil.toArray(statusStr,
                            COLUMN_SELECTION_STRING_DELIMITER);

                    try {
                        if (null != (names) && names.length > 0) {

                            // a leading "*" marks a read-only column
                            int names_Length = names.length;
                            for (int j = 0; j < names_Length; j++) {
                                // Same read-only marker handling as setColumnPreferences: "*id"
                                // becomes "id" with status "R".
                                if (names[j].indexOf("*") == 0) {
                                    names[j] = names[j].substring(1);
                                    status[j] = "R";
                                }
                            }

                            int displaynames_Length = displaynames.length;
                            for (int j = 0; j < displaynames_Length; j++) {
                                if (displaynames[j].indexOf("*") == 0) {
                                    displaynames[j] = displaynames[j]
                                            .substring(1);
                                }
                            }

                            cp.setColumnNames(names);
                            cp.setDisplayNames(displaynames);
                            cp.setTargetModules(targetmodules);
                            cp.setTargetPages(targetpages);
                            cp.setStatus(status);

                            /* Finding new index of sort column */
                            if (null != sort_column) {
                                if (sort_column.indexOf("*") == 0) {
                                    sort_column = sort_column.substring(1);
                                }
                                int namesLength = names.length;
                                for (int j = 0; j < namesLength; j++) {
                                    if (names[j].equals(sort_column)) {
                                        sort_column_index = j;
                                        break;
                                    }
                                }
                            }
                        } /* if (names!=null) */

                        //set constrained columns
                        if (module.getMode() == PortalModule.ADMIN_MODE
                                || (null != cp && cnames.length > 0)) {
                            cp.setConstrainedNames(cnames);
                        }

                        /* Now set sorting column info */
                        if (null != sort_column) {
                            cp.setSortColumn(String.valueOf(sort_column_index));
                        }

                        if (null != sort_option) {
                            cp.setSortOption(sort_option);
                        }
                    } /* try */
                    catch (Exception ex) {
                        // A failure for one name is logged and the loop moves on to the next name.
                        mLogger
                                .log(
                                        Level.WARNING,
                                        "Exception has been thrown while settingColumnPreferences in ColumnPreferencesUtil"
                                                + ex
                                                        .getLocalizedMessage());
                    } /* catch */

                } /* if null != module.request */

            } /* for loop (int i = 0; i < prefNames_Length; i++) */

            // Store the newly selected column names
            cp.store();

        } /* try */
        catch (Exception ex) {
            // Covers failures from getPreferenceNames, the Reset branch or the final store;
            // nothing is rethrown to the caller.
            mLogger
                    .log(
                            Level.WARNING,
                            "Exception has been thrown while settingColumnPreferences in ColumnPreferencesUtil "
                                    + ex.getLocalizedMessage());
        }
    }
    
    //sets the preference name used by this util
    public void setPreferenceName(String pref_Name){
        // Renames both cp and prefName so later build and model calls use the new set; dc_ strings
        // already built are kept.
        cp.setPreferenceName(pref_Name);
        prefName = pref_Name;
    }

}
