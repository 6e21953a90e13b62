/*
 * Manages the column layout of a table portlet: which bean properties appear as columns, with what
 * labels, link targets, mandatory or constrained status, and sort order. The constructor resolves
 * a preference name and loads a ColumnPreferences for it, falling back from that name to an admin
 * name and then to the helper's defaults. setColumnPreferences writes caret-delimited request
 * values back into those preferences. The HTML option builders read them back for an editing form
 * and also append JavaScript array fragments to the public dc_ fields as a side effect.
 * getColumnModel and getColumnModelFromColumnPreferences turn the stored settings into a
 * PortalColumnModel for rendering.
 */
package com.nortafen.hef.portlet.preferences;

import com.nortafen.hef.html.ColumnSettingUtil;
import com.nortafen.hef.html.JavascriptUtil;
import com.nortafen.hef.html.LinkRenderer;
import com.nortafen.hef.html.NonSortHeaderRenderer;
import com.nortafen.hef.html.PortalColumn;
import com.nortafen.hef.html.PortalColumnModel;
import com.nortafen.hef.html.PropertyDescriptorComparator;
import com.nortafen.hef.portal.PortalNode;
import com.nortafen.hef.portal.PortletId;
import com.nortafen.hef.portal.preferences.ColumnPreferences;
import com.nortafen.hef.portlet.HEFPortletMode;
import com.nortafen.hef.portlet.HPPPatientTableHelper;
import com.nortafen.hef.portlet.HPPTableHelper;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.PortletPreferences;

public class ColumnPreferencesUtil {


    /**
     * Keys passed to module.request(); the plural selection and constrained keys carry lists
     * joined with COLUMN_SELECTION_STRING_DELIMITER.
     */
    public static final String PREFERENCE_NAME = "PreferenceName";
    public static final String SELECTED_FIELD_NAMES = "SelectedFields";
    public static final String SELECTED_FORMAT_VALUES = "FormatValues";
    public static final String SELECTED_FIELD_DISPLAY_NAME = "DisplayName";
    public static final String SELECTED_FIELD_DISPLAY_NAMES = "DisplayNames";
    public static final String SELECTED_TARGET_PAGE = "TargetPanel";
    public static final String SELECTED_TARGET_PAGES = "TargetPanels";
    public static final String SELECTED_TARGET_MODULE = "TargetModulePanel";
    public static final String SELECTED_TARGET_MODULES = "TargetModulePanels";
    public static final String SELECTED_COLUMN_STATUS = "SelectedColumnStatus";
    public static final String SELECTED_COLUMN_STATUSES = "SelectedColumnStatuses";
    public static final String CONSTRAINED_FIELD_NAMES = "ConstrainedFields";
    public static final String AVAILABLE_DISPLAY_NAME = "DisplayAvailableName";
    public static final String AVAILABLE_DISPLAY_NAMES = "DisplayAvailableNames";
    public static final String CONSTRAINED_FIELD_DISPLAY_NAMES = "ConstrainedDisplayNames";
    public static final String CONSTRAINED_TARGET_PAGE = "ConstrainedTargetPanels";
    public static final String CONSTRAINED_TARGET_MODULE = "ConstrainedTargetModulePanels";
    public static final String CONSTRAINED_COLUMN_STATUS = "ConstrainedColumnStatus";
    public static final String NONSORTABLE_COLUMN_NAMES = "NonSortableColumnNames";
    public static final String CONSTRAINED_COLUMN_STATUSES = "ConstrainedColumnStatuses";
    public static final String SORT_COLUMN_INDEX = "SortColumnIndex";
    public static final String SORT_COLUMN_OPTION = "SortColumnOption";
    /**
     * Separator handed to ColumnSettingUtil.toArray when splitting each request list into the
     * parallel name, display, page, module and status arrays.
     */
    public static final String COLUMN_SELECTION_STRING_DELIMITER = "^";
    public static final String APPLY_ACTION = "Apply";
    /**
     * Static and mutable, so it is shared by every instance; getSortingColumnHtmlOptions
     * overwrites it with the name of the stored sort column when that index is in range.
     */
    public static String Sort_Column = "";


    /**
     * Preference name resolved by the constructor and used to scope both the ColumnPreferences
     * lookups and the user column model in getColumnModel.
     */
    public String prefName = null;
    public String adminPrefName = null;

    private static Logger mLogger = Logger.getLogger(ColumnPreferencesUtil.class.getName());

    private HPPTableHelper module = null;
    /**
     * Preferences object that every builder and setter reads or writes; the constructor may
     * replace it with one built from the helper's default preferences.
     */
    private ColumnPreferences cp = null;
    /**
     * Column identifiers whose link target and target module are copied from the admin model into
     * the user model by getColumnModel; set through setTargetArray.
     */
    private String[] disableLinkingColumnArray;
    /**
     * Column name to display label map, set through setExtraColumns and offered by
     * buildAvailableColumnHtmlOptions when the column is not already placed.
     */
    private HashMap extraColumns;


    /**
     * JavaScript list bodies such as "A", "B" built by the private builders with +=, so a second
     * call to the same public builder extends the existing text rather than replacing it.
     */
    public String dc_displays = "";
    public String dc_targets = "";
    public String dc_modules = "";
    public String dc_formats = "";
    public String dc_status = "";
    public String dc_available_displays = "";
    public String dc_constrained_status = "";


    public ColumnPreferencesUtil(HPPTableHelper m){
        this(m, null, null);
    }


    public ColumnPreferencesUtil(HPPPatientTableHelper m){
        this(m, null, null);
    }


    public ColumnPreferencesUtil(HPPTableHelper m, String aPrefName){
        this(m, null, aPrefName);

    }


    /**
     * Name resolution order: the request parameter, then the first entry of
     * module.getPreferenceNames(), then uPrefName, then the value stored in the session. A
     * non-empty result is written to the session under the namespace plus "_PreferenceName", so
     * namespace "p1" uses key "p1_PreferenceName".
     */
    public ColumnPreferencesUtil(HPPTableHelper m, String uPrefName, String aPrefName){
        this.module = m;

        if (aPrefName != null)
            adminPrefName = aPrefName;

        prefName = module.request(PREFERENCE_NAME);

        if (prefName == null || prefName.equals("")) {
            String[] names = module.getPreferenceNames();
            // Takes the first configured name, so a non-null array is expected to hold at least
            // one element here.
            if (names != null)
                prefName = names[0];
        }

        if ((prefName == null || prefName.equals("")) && uPrefName != null)
            prefName = uPrefName;

        if (prefName != null && !prefName.equals("")) {
            module.putSessionValue(module.getNamespace() + "_" + PREFERENCE_NAME, prefName);
        } else { //try session value
            if (module.getSessionValue(module.getNamespace() + "_" + PREFERENCE_NAME) != null) {
                prefName = (String) module.getSessionValue(module.getNamespace() + "_" + PREFERENCE_NAME);
            }
        }


        // Built over the helper's live PortletPreferences; setPreferenceName below scopes later
        // reads and writes to the resolved name.
        cp = new ColumnPreferences(module.getPreferences());

        if (prefName != null && !prefName.equals("")) {
            cp.setPreferenceName(prefName);
            module.selectedPreference = prefName;
        }

        // Null column names mean nothing is stored under the resolved name, so the settings are
        // copied from the admin preference or taken from the defaults.
        if (cp.getColumnNames() == null){
            //undefined user setting
            ColumnPreferences admin_cp = null;
            // The admin copy is tried only when the admin name differs from the resolved name and
            // that name did not come from uPrefName. With uPrefName "u", aPrefName "a" and
            // resolved name "u", the third test fails, admin_cp stays null and the defaults are
            // used.
            if (adminPrefName != null && !adminPrefName.equals(prefName) && (uPrefName == null || !uPrefName.equals(prefName))) {
                admin_cp = new ColumnPreferences(module.getPreferences());
                admin_cp.setPreferenceName(adminPrefName);
            }

            // Each field is copied separately; if one setter throws, the failure is logged and cp
            // keeps the fields copied before it.
            if (admin_cp != null && admin_cp.getColumnNames() != null) { //admin is defined, populate admin setting to cp
               try {
                    cp.setColumnNames(admin_cp.getColumnNames());
                    cp.setConstrainedNames(admin_cp.getConstrainedNames());
                    cp.setDisplayNames(admin_cp.getDisplayNames());
                    cp.setSortColumn(admin_cp.getSortColumn());
                    cp.setSortOption(admin_cp.getSortOption());
                    cp.setStatus(admin_cp.getStatus());
                    cp.setTargetModules(admin_cp.getTargetModules());
                    cp.setTargetPages(admin_cp.getTargetPages());
                } catch (Exception ex){
                    mLogger.log(Level.SEVERE, "exception " + ex.getLocalizedMessage(), ex);
                }
            } else { //get default setting as last resort
                // Replacing cp drops the preference name set earlier, which is why the name is
                // applied again at the end of this block.
                cp = new ColumnPreferences(module.getDefaultColumnPreferences());
            }

            // Outside CONFIG mode a name that came from uPrefName is swapped for the admin name,
            // so cp is scoped to the admin preference.
            if (!module.getPortletMode().equals(HEFPortletMode.CONFIG)) {
                if (uPrefName != null && uPrefName.equals(prefName))
                    prefName = adminPrefName;
            }

            if (prefName != null && !prefName.equals(""))
                cp.setPreferenceName(prefName);
        }
    }


    public void setColumnPrefereneces(){
         setColumnPreferences();
    }

    /**
     * Acts only when the request carries a non-empty SelectedFields list; the cached column model
     * is removed from the session before that check, so it is cleared on every call.
     */
    public void setColumnPreferences(){
        String nameStr = "";
        String cnameStr = "";
        String displayNameStr = "";
        String targetPageStr = "";
        String targetModuleStr = "";
        String statusStr = "";
        String nonsortableStr = "";
        String sort_option = "A";
        module.removeSessionValue(module.SESSION_NAME_COLUMN_MODEL);
        String sort_column = String.valueOf(-1);
        int sort_column_index = -1;
        if (module.request(SELECTED_FIELD_NAMES) != null && !module.request(SELECTED_FIELD_NAMES).equals("")) { //Apply by user
            nameStr = module.request(SELECTED_FIELD_NAMES);
            displayNameStr = module.request(SELECTED_FIELD_DISPLAY_NAMES);
            targetPageStr = module.request(SELECTED_TARGET_PAGES);
            targetModuleStr = module.request(SELECTED_TARGET_MODULES);
            statusStr = module.request(SELECTED_COLUMN_STATUSES);
            nonsortableStr = module.request(ColumnPreferencesUtil.NONSORTABLE_COLUMN_NAMES);
            sort_column = module.request(SORT_COLUMN_INDEX);
            sort_option = module.request(SORT_COLUMN_OPTION);

            // Constrained lists are appended after the selected ones, so in the parallel arrays
            // constrained columns follow the selected columns, while cnames holds only the
            // constrained names.
            if (module.request(CONSTRAINED_FIELD_NAMES) != null && !module.request(CONSTRAINED_FIELD_NAMES).equals("")) {
                nameStr = nameStr + module.request(CONSTRAINED_FIELD_NAMES);
                cnameStr = cnameStr + module.request(CONSTRAINED_FIELD_NAMES);
                displayNameStr = displayNameStr + module.request(CONSTRAINED_FIELD_DISPLAY_NAMES);
                targetPageStr = targetPageStr + module.request(CONSTRAINED_TARGET_PAGE);
                targetModuleStr = targetModuleStr + module.request(CONSTRAINED_TARGET_MODULE);
                statusStr = statusStr + module.request(CONSTRAINED_COLUMN_STATUSES);
            }

            String[] names = ColumnSettingUtil.toArray(nameStr, COLUMN_SELECTION_STRING_DELIMITER);
            String[] cnames = ColumnSettingUtil.toArray(cnameStr, COLUMN_SELECTION_STRING_DELIMITER);
            String[] displaynames = ColumnSettingUtil.toArray(displayNameStr, COLUMN_SELECTION_STRING_DELIMITER);
            String[] targetpages = ColumnSettingUtil.toArray(targetPageStr, COLUMN_SELECTION_STRING_DELIMITER);
            String[] targetmodules = ColumnSettingUtil.toArray(targetModuleStr, COLUMN_SELECTION_STRING_DELIMITER);
            String[] status = ColumnSettingUtil.toArray(statusStr, COLUMN_SELECTION_STRING_DELIMITER);
            try{
                if (names != null && names.length > 0) {
                    for (int i = 0; i < names.length; i++) {
                        //handle manditory (non removable) column
                        if (names[i].indexOf("*") == 0) {
                            names[i] = names[i].substring(1);
                            status[i] = "R";
                        }
                    }

                    for (int i = 0; i < displaynames.length; i++) {
                        //handle manditory (non removable) column
                        if (displaynames[i].indexOf("*") == 0)
                            displaynames[i] = displaynames[i].substring(1);
                    }
                    cp.setColumnNames(names);
                    cp.setDisplayNames(displaynames);
                    cp.setTargetModules(targetmodules);
                    cp.setTargetPages(targetpages);
                    cp.setStatus(status);
                    // The request sends the sort column as a name, not an index; it is matched
                    // against names and stored as its position. With names [a, b, c] and "*b", the
                    // marker is stripped, index 1 is found and "1" is stored; an unmatched name
                    // stores "-1".
                    if (sort_column != null) {
                        if (sort_column.indexOf("*") == 0) //manditory column
                            sort_column = sort_column.substring(1);

                        for (int i = 0; i < names.length; i++) {
                            if (names[i].equals(sort_column)) {
                                sort_column_index = i;
                                break;
                            }
                        }
                    }
                }

                // The second test holds whenever cp is set, so the constrained names are written
                // in every mode.
                if (module.getPortletMode() == HEFPortletMode.CONFIG || cp != null) {
                    cp.setConstrainedNames(cnames);
                }

                if (sort_column != null)
                    cp.setSortColumn(String.valueOf(sort_column_index));

                if (sort_option != null)
                    cp.setSortOption(sort_option);
            } catch (Exception ex){
                // Length mismatches between the parallel arrays end up here; the message is logged
                // without the stack trace and the settings written before the failure stay in cp.
                mLogger.log(Level.WARNING, "Exception has been thrown when setting ColumnPreferences in ColumnPreferencesUtil " + ex.getLocalizedMessage());
            }
        }
    }

    public void reset(){
        cp.reset();
    }

    /**
     * Lists bean properties of the table class for the current preference as options, sorted by
     * PropertyDescriptorComparator, and fills dc_available_displays from the same list. Outside
     * CONFIG mode constrained columns are left out. Extra columns are then added after them.
     */
    public String buildAvailableColumnHtmlOptions()
            throws IntrospectionException {
        String[] names = cp.getColumnNames();
        String[] status = cp.getStatus();
        cp.getDisplayNames();
        StringBuffer bf = new StringBuffer();


        if (names != null && names.length > 0) {
            // ColumnSettingUtil.getAvailableProperties receives the table bean class and the names
            // already stored.
            Object[] avail_fields = ColumnSettingUtil.getAvailableProperties(module.getTableClass(prefName), names);

            PropertyDescriptorComparator columnComparator = new PropertyDescriptorComparator();


            if (avail_fields != null && avail_fields.length > 0) {
                Arrays.sort(avail_fields, columnComparator);
                if (!module.getPortletMode().equals(HEFPortletMode.CONFIG)) { //remove constrained column list
                    avail_fields = removeConstrainedColumns(avail_fields);
                }

                buildAvailableStrings(avail_fields);

                for (int i = 0; i < avail_fields.length; i++) {
                    String value = ((PropertyDescriptor)avail_fields[i]).getName();
                    String display = ((PropertyDescriptor)avail_fields[i]).getDisplayName();
                    bf.append("<option value=\"")
                            .append(value)
                            .append("\">")
                            .append(display)
                            .append("</option>");

                }
            }
        }

        // An extra column is offered unless it is stored with status C, S or R. With extraColumns
        // {"age": "Age"} and "age" stored as "S", no option is added; stored with another status
        // or not stored at all, the option "Age" is added. This runs even when no names are
        // stored.
        if (extraColumns != null && !extraColumns.isEmpty()){
            Set keys = extraColumns.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext()){
                boolean found = false;
                String c_name = (String) it.next();
                if (names != null && names.length > 0){
                    for (int i = 0; i < names.length; i ++) {
                        if (names[i].equals(c_name) && (status[i].equals("C") || status[i].equals("S") || status[i].equals("R"))) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found){
                    String display = (String) extraColumns.get(c_name);
                    bf.append("<option value=\"").append(c_name).append("\">").append(display).append("</option>");
                }
            }

        }
        return bf.toString();
    }


    public String buildConstrainedColumnHtmlOptions(){
        return buildColumnSelectionHtmlOptions("C");
    }


    public String buildSelectedColumnHtmlOptions(){
        return buildColumnSelectionHtmlOptions("S");
    }


    public String getTargetPageHtmlOptions(List portalNodes){
        return getTargetPageHtmlOptions(portalNodes, null);
    }

    /**
     * The option whose title equals selectedPage gets the selected attribute; selected is reset
     * after each option so only matching titles are marked, and a null selectedPage marks none.
     */
    public String getTargetPageHtmlOptions (List portalNodes, String selectedPage){
        StringBuffer bf = new StringBuffer();
        String selected = "";
        Iterator iter = portalNodes.iterator();
        while (iter.hasNext()){
            PortalNode pn = (PortalNode) iter.next();
            if (pn.getTitle().equals(selectedPage))
                selected = "selected";
            bf.append("<option value=\"").append(pn.getTitle())
                    .append("\" ").append(selected).append(">")
                    .append(pn.getTitle()).append("</option>");
            selected = "";
        }
        return bf.toString();
    }


    /**
     * <p/>
     * Renders the portlets of each portal node as a Javascript option list.
     * Encloses each list within <code>new Array()</code>.
     *
     * @param nodes A list of portal nodes whose portlets are rendered
     * @return Rendered Values, one per node
     */
    public String[] getTargetModuleOptions(List nodes) {
        // The result has one slot per node; i advances for every node, including nodes without
        // portlets, whose slot stays null, so positions stay aligned with the node list. Two
        // portlets produce "new Array(opt1,opt2)".
        String[] options = new String[nodes.size()];
        int i = 0;
        Iterator iter = nodes.iterator();
        while (iter.hasNext()) {
            StringBuffer buff = null;
            PortalNode node = (PortalNode) iter.next();
            Collection portlets = node.getPortlets();
            Iterator iterator = portlets.iterator();
            if (iterator.hasNext()) {
                buff = new StringBuffer("new Array(");
                while (iterator.hasNext()) {
                    PortletId portlet = (PortletId) iterator.next();
                    buff.append(JavascriptUtil.toOption(portlet.getTitle(), portlet.getId()));
                    if (iterator.hasNext())
                        buff.append(",");
                    else
                        buff.append(")");

                }
                options[i] = buff.toString();
            }
            i++;
        }
        return options;
    }

    /**
     * <p/>
     * Render the <code>moduleNames</code> arrays to be put into <code>Array</code>.
     *
     * @param moduleNames the module names to be rendered
     * @param moduleIds the module ids matching the names
     * @return Rendered Values
     */
    public String[] getTargetModuleOptions(String[][] moduleNames, String[][] moduleIds) {
        // moduleIds must have at least as many rows as moduleNames, since row i of each is passed
        // together.
        String[] targetModuleOptions = new String[moduleNames.length];

        for (int i = 0; i < moduleNames.length; i++) {
            targetModuleOptions[i] = JavascriptUtil.toOptionsArray(moduleNames[i], moduleIds[i]);
        }

        return targetModuleOptions;
    }


    /**
     * Only columns with status exactly "S" are listed, so mandatory "R" columns do not appear
     * here. names, displayNames and status must be non-null and parallel.
     */
    public String getSortingColumnHtmlOptions() {
        StringBuffer bf = new StringBuffer();
        String selected = "";

        String[] names = cp.getColumnNames();
        String[] displayNames = cp.getDisplayNames();
        String[] status = cp.getStatus();
        // An empty or missing stored index becomes -1, which selects no option; a non-numeric
        // value makes parseInt throw.
        int sort_column =  (cp.getSortColumn() != null && !cp.getSortColumn().trim().equals("")) ? Integer.parseInt(cp.getSortColumn()) : -1;
        if (sort_column < names.length && sort_column > -1)
           Sort_Column = names[sort_column];

        for (int i = 0; i < names.length; i++) {
            if (status[i].equals("S")) { //selected column

                String value = displayNames[i];
                String id = names[i];
                // With stored index "2" and status[2] equal to "S", the third column's option is
                // the one marked selected.
                if (sort_column == i)
                  selected = "selected";
            else
                selected = "";

                bf.append("<option value=\"")
                        .append(id)
                        .append("\" ")
                        .append(selected)
                        .append(">");

                // Display names are HTML-escaped by the portal preferences utility; the option
                // value is appended as stored.
                bf.append(com.nortafen.hef.portal.preferences.ColumnPreferencesUtil.escapeHtml(value)).append("</option>");



            }
        }
        return bf.toString();
    }

    public PortalColumnModel getColumnModelFromColumnPreferences() {
        return getColumnModelFromColumnPreferences(null);

    }

    /**
     * Besides building the model, getColumnPreferences sets name on the field cp, so later calls
     * on this instance read under that name.
     */
    public PortalColumnModel getColumnModelFromColumnPreferences(String name) {
        PortletPreferences pp = getColumnPreferences(name);
        PortalColumnModel pcm = new PortalColumnModel(pp, name);
        if (pcm != null) {

            for (int i = 0; i < pcm.getColumnCount(); i++) {
                PortalColumn column = (PortalColumn) pcm.getColumn(i);
                try {
                    // A column whose target has no page URL is turned into plain text by clearing
                    // both its target and its link renderer; a failure is logged for that column
                    // and the loop moves on to the next.
                    String targetUrl = module.getPageURL(column.getTarget());
                    if (targetUrl == null) {
                        column.setTarget(null);
                        column.setLinkRenderer(null);
                    }
                } catch (Exception ex) {
                    mLogger.log(Level.SEVERE, "exception has been caught in getPageURL() getColumnModelFromColumnPreferences() " + ex.getLocalizedMessage(), ex);
                }

            }
        }
        // A local ColumnPreferences over the same preferences, shadowing the field, so reading the
        // sort settings leaves the field's name unchanged.
        ColumnPreferences cp = new ColumnPreferences(pp);
        if (name != null)
            cp.setPreferenceName(name);

        String sort_column = cp.getSortColumn();
        String sort_option = cp.getSortOption();
        // The stored index is applied as is; a non-numeric value makes parseInt throw.
        if (sort_column != null && !sort_column.trim().equals(""))
            pcm.setSortColumn(Integer.parseInt(sort_column));
        // "A" sets ascending and "D" descending; any other value leaves the model's own sort
        // direction in place.
        if (sort_option != null && sort_option.trim().equals("A"))
            pcm.setAscending(true);
        else if (sort_option != null && sort_option.trim().equals("D"))
            pcm.setAscending(false);



        return pcm;
    }


    public PortletPreferences getColumnPreferences(){
        return getColumnPreferences(null);
    }

    /**
     * Falls back to the helper's default preferences when the key "name" has no values.
     */
    public PortletPreferences getColumnPreferences(String name){
        PortletPreferences pp = cp.getPreferences();

        if (pp == null || pp.getValues("name", null) == null){ //try admin value
            pp = module.getDefaultColumnPreferences();
        }

        if (name != null && !name.equals("")){
            cp.setPreferenceName(name);
        }

        return pp;
    }


    /**
     * True only for the exact stored value "A"; a null or any other option counts as descending.
     */
    public boolean getSortAcendingOption(){
        return (cp.getSortOption() != null && cp.getSortOption().equals("A"));
    }


    //private utility methods

    private String buildColumnSelectionHtmlOptions(String Option) {

        // Empty typed arrays give Vector.toArray the String[] element type, so the casts after the
        // loop succeed even when nothing matches.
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


        if (names != null && names.length > 0) {

            for (int i = 0; i < names.length; i++) {
                // A status matches when it equals Option, contains Option after its first
                // character, or is "R" while building selected columns. For Option "C", status
                // "XC" matches through indexOf 1, while "CX" does not, since indexOf 0 is not
                // greater than 0.
                if (status[i].equals(Option) || status[i].indexOf(Option) > 0 || (Option.equals("S") && status[i].equals("R"))) {
                    boolean constrained = false;
                    // In CONFIG mode a column already listed as constrained is not shown again
                    // among the selected ones.
                    if (module.getPortletMode().equals(HEFPortletMode.CONFIG) && Option.equals("S")) {//remove constrained already selected column
                        String[] c_names = cp.getConstrainedNames();
                        if (c_names != null && c_names.length > 0) {
                            for (int j = 0; j < c_names.length; j++) {
                                if (c_names[j].equals(names[i])) {
                                    constrained = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (!constrained) {
                        // Mandatory columns get the "*" marker again, which setColumnPreferences
                        // strips and turns back into status "R" when the form is submitted.
                        if ((status[i].equals("R"))) { //mark mandatory columns
                            vNames.add("*" + names[i]); //use "*" for mandatory columns
                            vDNames.add("*" + displayNames[i]);
                        } else {
                            vNames.add(names[i]);
                            vDNames.add(displayNames[i]);
                        }

                        // Pages and modules are added only when their arrays exist, so either list
                        // is either empty or as long as the names; buildSelectedStrings writes
                        // empty strings for an empty list.
                        if (pages != null)
                            vPages.add(pages[i]);
                        if (modules != null)
                            vModules.add(modules[i]);
                    }
                }
            }
        }

        new_names = (String[]) vNames.toArray(new_names);
        new_displayNames = (String[]) vDNames.toArray(new_displayNames);
        new_pages = (String[]) vPages.toArray(new_pages);
        new_modules = (String[]) vModules.toArray(new_modules);


        // The returned HTML is the same for both options; only the dc_ side effects differ.
        if (Option.equals("S")) {
            buildSelectedStrings(new_displayNames, new_pages, new_modules);
        } else if (Option.equals("C")) { //need to create a status string == "C'
            buildConstrainedStatusString(new_names);
        }
        return buildColumnsHtmlOptions(new_names, new_displayNames);
    }
     /**
      * displayNames must be at least as long as names; both values are HTML-escaped before being
      * placed in the option.
      */
     private String buildColumnsHtmlOptions(String[] names, String[] displayNames){
        StringBuffer bf = new StringBuffer();
        if (names != null && names.length > 0){
            for (int i = 0; i < names.length; i++){
                bf.append("<option value=\"")
                        .append(com.nortafen.hef.portal.preferences.ColumnPreferencesUtil.escapeHtml(names[i]))
                        .append("\">")
                        .append(com.nortafen.hef.portal.preferences.ColumnPreferencesUtil.escapeHtml(displayNames[i]))
                        .append("</option>");
            }
        }
        return bf.toString();
     }

    /**
     * Appends one quoted "C" per constrained column, so three columns give "C", "C", "C".
     */
    private void buildConstrainedStatusString(String[] new_names) {
        if (new_names != null && new_names.length > 0) {
            for (int i = 0; i < new_names.length; i++) {
                dc_constrained_status += "\"C\"";
                if (i < new_names.length - 1)
                    dc_constrained_status += ", ";
            }
        }
    }

    /**
     * Builds four aligned lists with one entry per selected column. A null display or one that
     * trims to "&nbsp;" becomes a single space; other displays are escaped for JavaScript, while
     * pages and modules are quoted as stored. Every entry gets status "S", including mandatory
     * ones.
     */
    private void buildSelectedStrings(String[] displays, String[] pages, String[] modules) {
        for (int i = 0; i < displays.length; i++) {
            if (displays[i] != null && !displays[i].trim().equals("&nbsp;"))
                dc_displays += "\"" + com.nortafen.hef.portal.preferences.ColumnPreferencesUtil.escapeJs(displays[i]) + "\"";
            else
                dc_displays += "\" \"";

            if (pages != null && pages.length> 0 && pages[i] != null)
                dc_targets += "\"" + pages[i] + "\"";
            else
                dc_targets += "\"\"";

            if (modules != null && modules.length > 0 && modules[i] != null)
                dc_modules += "\"" + modules[i] + "\"";
            else
                dc_modules += "\"\"";

            dc_status += "\"S\"";
            // Separators go between entries only, so two columns give "A", "B" in dc_displays and
            // "S", "S" in dc_status.
            if (i < displays.length - 1) {
                dc_displays += ", ";
                dc_targets += ", ";
                dc_modules += ", ";
                dc_status += ", ";
            }
        }
    }


    private void buildAvailableStrings(Object[] avail_fields){
        for (int i = 0; i < avail_fields.length; i++){
            // Display names are quoted as returned by the descriptor, without escaping.
            dc_available_displays += "\"" + ((PropertyDescriptor)avail_fields[i]).getDisplayName() + "\"";
            if (i < avail_fields.length -1)
                dc_available_displays  += ", ";
        }
    }

    /**
     * Removes the constrained columns from the given available columns.
     */
    private Object[] removeConstrainedColumns(Object[] objs) {
        // PropertyDescriptor entries are matched by getName, any other object by toString. Order
        // is kept, and with no constrained names the input array itself is returned.
        Vector v = new Vector();
        Object[] o = new Object[0];

        String[] names = cp.getConstrainedNames();

        if (names != null && names.length > 0) {
            for (int i = 0; i < objs.length; i++) {
                boolean found = false;
                for (int num = 0; !found && num < names.length; num++) {
                    if (objs[i] instanceof PropertyDescriptor) {
                        String name = ((PropertyDescriptor) objs[i]).getName();
                        if (name.equals(names[num]))
                            found = true;

                    } else if (objs[i].toString().equals(names[num])) {
                        found = true;
                    }
                }
                if (!found)
                    v.add(objs[i]);
            }

            o = v.toArray(o);

        } else
            o = objs;
        return o;
    }

    /**
     * Builds the render model. The stored key is the preference name plus "name", so prefName "u"
     * looks up "uname". Outside CONFIG mode a missing user key switches to the admin key, and if
     * that is missing too the helper's defaults are used.
     */
    public PortalColumnModel getColumnModel (){
        PortletPreferences pp = module.getPreferences();
        PortalColumnModel pcm = null;
        boolean usingAdminSetting = false;

        String nameProp = "name";
        String name = null;
        if (!module.getPortletMode().equals(HEFPortletMode.CONFIG)){
            name = prefName + nameProp;
        } else {
            name = adminPrefName + nameProp;
        }

        if (!module.getPortletMode().equals(HEFPortletMode.CONFIG) && (pp == null || pp.getValues(name, null) == null)) { //try admin value
            //current user does not have col pref, use admin col pref
            usingAdminSetting = true;
            name = adminPrefName + nameProp;
        }

        if (pp == null || pp.getValues(name, null) == null) { //try default admin value
            pp = module.getDefaultColumnPreferences();
            // The flag is cleared because the defaults are not treated as the admin setting, so
            // the user model is built from them below.
            usingAdminSetting = false;
        }

        String[] nonSortables = null;

        if (!module.getPortletMode().equals(HEFPortletMode.CONFIG)) {
            nonSortables = module.getNonSortableColumns();
            PortalColumnModel userPcm = new PortalColumnModel(pp, prefName);
            PortalColumnModel adminPcm = new PortalColumnModel(pp, adminPrefName);
            // When link-disabled columns are set and the user has their own setting, the admin
            // targets of those columns replace the user's. With disableLinkingColumnArray ["mrn"]
            // and the admin "mrn" column targeting "Chart", the user's "mrn" column gets "Chart".
            if (adminPcm != null && userPcm != null && disableLinkingColumnArray != null && !usingAdminSetting) {
                HashMap targetPageMap = new HashMap();
                HashMap targetModuleMap = new HashMap();

                for (int i = 0; i < adminPcm.getColumnCount(); i++) {
                    for (int j = 0; j < disableLinkingColumnArray.length; j++) {
                        if (adminPcm.getColumn(i).getIdentifier().equals(disableLinkingColumnArray[j])) {
                            PortalColumn column = (PortalColumn) adminPcm.getColumn(i);
                            if (column != null && column.getTarget() != null) {
                                targetPageMap.put(disableLinkingColumnArray[j], column.getTarget());
                            }
                            if (column != null && column.getTargetModuleID() != null) {
                                targetModuleMap.put(disableLinkingColumnArray[j], column.getTargetModuleID());
                            }
                        }
                    }
                }
                pcm = new PortalColumnModel();
                for (int i = 0; i < userPcm.getColumnCount(); i++) {
                    PortalColumn column = (PortalColumn) userPcm.getColumn(i);
                    if (column != null) {
                        if (targetPageMap.containsKey(column.getIdentifier()))
                            column.setTarget((String) targetPageMap.get(column.getIdentifier()));
                        if (targetModuleMap.containsKey(column.getIdentifier()))
                            column.setTargetModuleID((String) targetModuleMap.get(column.getIdentifier()));

                        // Blank targets and module IDs are normalised to null, so later code can
                        // test only for null.
                        if (column.getTarget() == null || column.getTarget().trim().equals(""))
                            column.setTarget(null);
                        if (column.getTargetModuleID() == null || column.getTargetModuleID().trim().equals(""))
                            column.setTargetModuleID(null);
                        pcm.addColumn(column);
                    }
                }
            } else {
                if (usingAdminSetting)
                    pcm = adminPcm;
                else if (userPcm != null)
                    pcm = userPcm;
            }

        } else {
            pcm = new PortalColumnModel(pp, adminPrefName);
            nonSortables = module.getNonSortableColumns();
        }


        ((LinkRenderer)pcm.getHeaderRenderer()).setClass("nav");
        if (nonSortables != null) {
            for (int i = 0; i < pcm.getColumnCount(); i++) {
                PortalColumn column = (PortalColumn) pcm.getColumn(i);
                for (int j = 0; j < nonSortables.length; j++) {
                    // Columns the helper lists as non-sortable get a NonSortHeaderRenderer in
                    // place of the linked header.
                    if (column.getIdentifier().equals(nonSortables[j])) {
                        column.setHeaderRenderer(new NonSortHeaderRenderer());
                    }
                }
            }
        }



        return pcm;
    }
    
    /**
     * Must be called before getColumnModel for the admin target copy to take place; with no array
     * set, that copy is skipped.
     */
    public void setTargetArray(String[] targets) {
        disableLinkingColumnArray = targets;
    }
    
    /**
     * Keys and values are cast to String when the available options are built, so the map must
     * hold strings only.
     */
    public void setExtraColumns(HashMap maps){
        extraColumns = maps;
    }
     
}
