package com.nortafen.hef.portal.preferences;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.portlet.PortletPreferences;
import javax.portlet.ReadOnlyException;

/**
 * The class is created for manipulations with set of columns kept in
 * portlet preferences.
 * 
 */

public class ColumnPreferences {

	private static Logger mLogger = Logger.getLogger(ColumnPreferences.class.getName());
    /**
     * property "name" - for column name
     */
    public static final String NAME_PROPERTY_NAME  = "name";
    
    /**
     * property "constrained_name" - for column where user cannot remove it
     */
    public static final String CONSTRAINED_NAME_PROPERTY_NAME  = "constrained_name";
    
    /**
     * property "display_name" - for column dsiplayable name
     */
    public static final String DISPLAYNAME_PROPERPTY_NAME = "display_name";
    
    /**
     * property "target_page" - for target page of column
     */
    public static final String TARGETPAGE_PROPERPTY_NAME = "target_page";
    
    /**
     * property "target_module" - for target module name of column
     */
    public static final String TARGETMODULE_PROPERPTY_NAME = "target_module";

    /**
     * property "sort_column" - for sorting column
     */
    public static final String SORT_COLUMN_PROPERTY_NAME = "sort_column";
    
    /**
     * property "sort_option" - for sorting option
     */
    public static final String SORT_OPTION_PROPERTY_NAME = "sort_option";
    
    /**
     * property "status" - for column status
     */
    public static final String STATUS_PROPERPTY_NAME = "status";
    
    /**
     * status "C" - Constrained - user cannot remove column from view
     */
    public static final String CONSTRAINED_STATUS = "C";
    
    /**
     * status "S" - Selected - Column is selected in view
     */
    public static final String SELECTED_STATUS = "S";
    
    /**
     * status "R" - Required
     */
    public static final String REQUIRED_STATUS = "R";
    
    public static final int DEFAUT_SORT_COLUMN = -1;
    
    /**
     * PortletPreferences object which stores all settings
     */
    private PortletPreferences mPI;
    
    /**
     *  name of preference, used for different preferences with the same names
     */
    private String name = "";
    
    /**
     * Object of type ColumnPreferences.
     * 
     * @param pi the PortletPreferences object which keeps preferences
     */
    public ColumnPreferences( PortletPreferences pi) {
        mPI = pi;
    }
    
    /**
     * Method to obtain the name of preferences.
     * 
     * @return String name of preference
     * 
     */
    public String getPreferenceName(){
        return name;        
    }
    
    /**
     * Method to set name of preferences.
     * 
     * @param nm name of preference
     */
    public void setPreferenceName(String nm){
       // Changing the name moves every getter and setter to another set of keys; values stored
       // under the old name stay where they are.
       name = nm;
    }
    
    /**
     * Method to obtain names of columns.
     * 
     * @return String[] names of columns
     */
    public String[] getColumnNames() {
        // Every key is the preference name followed by the property, e.g. name "grid1" gives key
        // "grid1name"; the default empty name gives the bare property.
        return mPI.getValues(name + NAME_PROPERTY_NAME, null);
    }

    /**
     * Method to obtain display names of columns.
     * 
     * @return String[] display names of columns
     */
    public String[] getDisplayNames() {
        return mPI.getValues(name +DISPLAYNAME_PROPERPTY_NAME, null);
    }
    
    /**
     * Method to obtain target pages of columns.
     * 
     * @return String[] target pages of columns
     */
    public String[] getTargetPages() {
        return mPI.getValues(name +TARGETPAGE_PROPERPTY_NAME, null);
    }
    
    /**
     * Method to obtain target modules names of columns.
     * 
     * @return String[] target modules names of columns
     */
    public String[] getTargetModules() {
        return mPI.getValues(name +TARGETMODULE_PROPERPTY_NAME, null);
    }
    
    /**
     * Method to obtain status of columns.
     * 
     * @return String[] status of columns
     */
    public String[] getStatus() {
        return mPI.getValues(name +STATUS_PROPERPTY_NAME, null);
    }
    
    /**
     * Method to obtain sort column.
     * 
     * @return String index of sort column
     */
    public String getSortColumn() {
        // With nothing stored this returns "-1", the string form of DEFAUT_SORT_COLUMN.
        return mPI.getValue(name +SORT_COLUMN_PROPERTY_NAME, String.valueOf(DEFAUT_SORT_COLUMN));
    }
    
    /**
     * Method to obtain sort option of column.
     * 
     * @return String with option of sort of column.
     */
    public String getSortOption() {
        // "A" is returned when no sort option is stored.
        return mPI.getValue(name +SORT_OPTION_PROPERTY_NAME, "A");
    }
    
    /**
     * Method to obtain constrained column names.
     * 
     * @return String[] constrained names of column
     */
    public String[] getConstrainedNames() {
        return mPI.getValues(name +CONSTRAINED_NAME_PROPERTY_NAME, null);
    }
    
    /**
     * Method to set names of columns.
     * 
     * @param names Column names to be set
     * @throws ReadOnlyException can not set preferences
     */
    public void setColumnNames(String[] names) throws ReadOnlyException {
        mPI.setValues(name +NAME_PROPERTY_NAME, names);
    }
    
    /**
     * Method to set display names of columns.
     * 
     * @param displaynames displayable names of column to be set
     * @throws ReadOnlyException can not set preferences
     */
    public void setDisplayNames(String[] displaynames) throws ReadOnlyException {
        mPI.setValues(name +DISPLAYNAME_PROPERPTY_NAME, displaynames);
    }
    
    
    /**
     * Method to set targetpages names of columns.
     * 
     * @param pages targetpage names of column to be set
     * @throws ReadOnlyException can not set preferences
     */
    public void setTargetPages(String[] pages) throws ReadOnlyException {
        // Nulls are replaced with "" in the caller's own array; a null array throws
        // NullPointerException.
        for(int i  = 0; i < pages.length; i++){
            if(pages[i] == null) pages[i] = "";
        }
        mPI.setValues(name +TARGETPAGE_PROPERPTY_NAME, pages);
    }
    
    /**
     * Method to set target module names of columns.
     * 
     * @param modules target module names of column to be set
     * @throws ReadOnlyException can not set preferences
     */
    public void setTargetModules(String[] modules) throws ReadOnlyException {
        // Same null handling as setTargetPages, done in the caller's array.
        for(int i  = 0; i < modules.length; i++){
            if(modules[i] == null) modules[i] = "";
        }
        mPI.setValues(name +TARGETMODULE_PROPERPTY_NAME, modules);
    }
    
    /**
     * Method to set status of columns.
     * 
     * @param status status of column to be set
     * @throws ReadOnlyException can not set preferences
     */
    public void setStatus(String[] status) throws ReadOnlyException {
        mPI.setValues(name +STATUS_PROPERPTY_NAME, status);
    }
    

    /**
     * Method to set constrained names of columns.
     * 
     * @param c_names constrained names of columns
     * @throws ReadOnlyException can not set preferences
     */
    public void setConstrainedNames(String[] c_names) throws ReadOnlyException {
        mPI.setValues(name +CONSTRAINED_NAME_PROPERTY_NAME, c_names);
    }
    
    /**
     * Method to set sort column.
     * 
     * @param index index of column to sort
     * @throws ReadOnlyException
     */
    public void setSortColumn(String index) throws ReadOnlyException {
        mPI.setValue(name +SORT_COLUMN_PROPERTY_NAME, index);
    }
    
    /**
     * Method to set sort option.
     * 
     * @param option option of sorting
     * @throws ReadOnlyException
     */
    public void setSortOption(String option) throws ReadOnlyException {
        mPI.setValue(name +SORT_OPTION_PROPERTY_NAME, option);
    }
    
    /**
     * Method to reset Preferences
     */
    public void reset() {
        // Keys are reset in this order and the first failure skips the rest; the exception is
        // logged and not thrown, so the keys before it stay reset.
        try{
            mPI.reset(name +NAME_PROPERTY_NAME);
            mPI.reset(name +DISPLAYNAME_PROPERPTY_NAME);
            mPI.reset(name +TARGETPAGE_PROPERPTY_NAME);
            mPI.reset(name +TARGETMODULE_PROPERPTY_NAME);
            mPI.reset(name +SORT_COLUMN_PROPERTY_NAME);
            mPI.reset(name +SORT_OPTION_PROPERTY_NAME);
            mPI.reset(name +STATUS_PROPERPTY_NAME);
            mPI.reset(name +CONSTRAINED_NAME_PROPERTY_NAME);
        }
        catch (Exception ex){
            mLogger.log(Level.SEVERE, "Exceptions have been caught in ColumnPreferences reset() method.", ex);
        }
    }
    
    /**
     * Method to add column to list of Columns
     * 
     * @param name name of column to be added
     * @param display_name displayable name of column to be added
     * @param status status of column to be added
     */
    public void addColumn(String name, String display_name, String target_page, String target_module, String status) {
        // The column arrays are parallel: index i of names, display names, target pages, target
        // modules and status all describe the same column.
        String[] new_names = null;
        String[] new_display_names = null;
        String[] new_target_modules = null;
        String[] new_target_pages = null;
        String[] new_status = null;
        String[] new_constrained_names = null;
        
        int len  = 0;
        // An absent or empty names array counts as zero columns.
        if (getColumnNames() != null && getColumnNames().length > 0) len = getColumnNames().length;
        
        // Each array grows by one; with 3 stored columns the new arrays have length 4 and the new
        // column goes at index 3.
        new_names = new String[len + 1];
        new_display_names = new String[len + 1];
        new_target_pages = new String[len + 1];
        new_target_modules = new String[len + 1];
        new_status = new String[len + 1];
        // The other four arrays must hold at least len entries; a shorter or absent one throws
        // here, outside the try, and nothing is written.
        for(int i = 0; i < len; i++){
            new_names[i] = getColumnNames()[i];
            new_display_names[i] = getDisplayNames()[i];
            new_target_pages[i] = getTargetPages()[i];
            new_target_modules[i] = getTargetModules()[i];
            new_status[i] = getStatus()[i];
        }
        new_names[len] = name;
        new_display_names[len] = display_name;
        new_target_pages[len] = target_page;
        new_target_modules[len] = target_module;
        new_status[len] = status;
        
        // Only a column with status "C" is also appended to the constrained names, which are kept
        // apart from the parallel arrays and have their own length.
        if(status != null && status.equals(CONSTRAINED_STATUS)){
            if (getConstrainedNames() != null && getConstrainedNames().length > 0)
                len = getConstrainedNames().length;
            else 
                len = 0;
            new_constrained_names = new String[len + 1];
            for(int i = 0; i < len; i++){
                new_constrained_names[i] = getConstrainedNames()[i];
            }
            new_constrained_names[len] = name;
        }
        
        // Each setter writes on its own; if one throws, the arrays written before it keep the new
        // length, the rest keep the old one, and the exception is only logged.
        try{
            setColumnNames(new_names);
            if(new_constrained_names != null) setConstrainedNames(new_constrained_names);
            setDisplayNames(new_display_names);
            // A null target page or module passed in is stored as "".
            setTargetPages(new_target_pages);
            setTargetModules(new_target_modules);
            setStatus(new_status);
        }
        catch (Exception ex) {
            mLogger.log(Level.SEVERE, "Exceptions have been caught in ColumnPreferences addColumn() method.", ex);
        }
    }
    
    /**
     * Method to store ColumnPreferences
     */
    public void store() {
        // Failures to store are logged and not passed to the caller.
        try{
            mPI.store();
        }
        catch (Exception ex) {
            mLogger.log(Level.SEVERE, "Exception has been caught in ColumnPreferences store() method.", ex);
        }
    }
    
	public void clean() {
	}
    
    /**
     * Method to obtain PortletPreferences.
     * 
     * @return PortletPreferences object
     */
    public PortletPreferences getPreferences() {
        return mPI;
    }
    
    /**
     * Method to check if parameter - name is used for column preference
     * 
     * @return bool - true if yes, and false if no
     */
    public static boolean isColumnPreference(String name){
        // Because NAME_PROPERTY_NAME is "name", any key ending in "name" matches, such as
        // "gridconstrained_name" or "username"; a null name gives false.
        boolean is = false;
        if(name != null) is = name.endsWith(NAME_PROPERTY_NAME) ||
                               name.endsWith(DISPLAYNAME_PROPERPTY_NAME) ||
                               name.endsWith(TARGETPAGE_PROPERPTY_NAME) ||
                               name.endsWith(TARGETMODULE_PROPERPTY_NAME) ||
                               name.endsWith(SORT_COLUMN_PROPERTY_NAME) ||
                               name.endsWith(SORT_OPTION_PROPERTY_NAME) ||
                               name.endsWith(STATUS_PROPERPTY_NAME);
        return is;
    }
   
    /**
     * Turns a missing class into NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
