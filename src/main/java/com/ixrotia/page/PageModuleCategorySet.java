package com.ixrotia.page;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  Defines whether module categories will be used and how they will be used.
 *  Modules within the categories selected on the set, will be available on
 *  the selection UI for the module.
 *
 */

public class PageModuleCategorySet implements Serializable {
    
    private static final long serialVersionUID = -5596114240613484798L;  
    /**
     * By default every category is shown and uncategorized modules are hidden.
     */
    boolean showAllCategories = true;
    boolean showUncategorizedMods = false;
    /**
     * Holds category IDs as Strings in insertion order. Duplicates are kept, because addElement
     * does not check for an existing equal entry.
     */
    Vector categories = null;		//Vector<String>

    public PageModuleCategorySet() {
        this.categories = new Vector();
    }

    /**
     *  Specify whether or not all categories should be shown on the module
     *  selection dialog.
     *
     *  @param showAllCategories Show all cats if true, else show selected.
     */
    public void setShowAllCategories(boolean showAllCategories){
        this.showAllCategories = showAllCategories;
    }

    /**
     *  Do we wish to display all categories on the module selection dialog?
     *
     *  @return showAllCategories
     */
    public boolean showAllCategories(){
        return this.showAllCategories;
    }

    /**
     *  Add a category that we want shown when choosing modules, if we are not
     *  showing all categories.
     *
     *  @param categoryID Category to add
     */
    public void addSelectionCategoryID(String categoryID){
        // No duplicate check. Adding the same ID twice stores it twice, and one later remove
        // leaves the other copy in place.
        this.categories.addElement(categoryID);
    }

    /**
     *  Remove category from selection list.
     *
     *  @param categoryID Category to remove from selection
     *  @return boolean Success removing element
     */
    public boolean removeSelectionCategoryID(String categoryID){
        // Removes only the first equal entry. Returns false if none matched.
        return this.categories.removeElement(categoryID);
    }

    /**
     *  Specify whether or not uncategorized modules should be displayed on the
     *  module selection dialog.
     *
     *  @param showUncategorizedMods Show uncategorized modules
     */
    public void setShowUncategorizedMods(boolean showUncategorizedMods){
        this.showUncategorizedMods = showUncategorizedMods;
    }

    /**
     *  Do we wish to show uncategorized mods on the module selection dialog?
     *
     *  @return boolean Show uncategorized modules
     */
    public boolean showUncategorizedMods(){
        return this.showUncategorizedMods;
    }

    /**
     *  Get array of category IDs to display on the module
     *  selection dialog.
     *
     *  @return String[] List of category ids to display
     */
    public String[] getSelectionCategoryIDs(){
        // Builds a new array on each call, so changing it does not change this set. An empty set
        // gives a zero-length array.
        String[] cats = new String[this.categories.size()];
        for(int i=0; i<cats.length; i++){
            String id = (String)this.categories.elementAt(i);
            cats[i] = id;
        }
        return cats;
    }

    /**
     *  Do we wish to show this category on the module selection dialog.
     *
     *  @param categoryID Category to check
     *  @return boolean Category valid
     */
    public boolean isInSelectionCategories(String categoryID){
        Enumeration cats = this.categories.elements();
        while(cats != null && cats.hasMoreElements()){
            String catID = (String)cats.nextElement();
            // Matching is exact and case-sensitive. A null categoryID never matches a non-null
            // entry.
            if(catID.equals(categoryID))
                return true;
        }

        return false;
    }
}
