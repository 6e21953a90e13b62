package com.ixrotia.portalbeans.adminbean;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a search state within a module or module list.
 */
public class AdminSearch {
    /**
     * Whether or not this module list supports an advanced search.
     */
    private boolean advancedSupported;

    /**
     * The content parameters that are used by this module to navigate and reload data. Note that "advanced",
     * "textQuery", and "dateQuery" have already been removed from this set.
     */
    private Map contentParams;

    /**
     * Whether or not the module will immediately process this object to perform the search.
     */
    private boolean processPage;

    /**
     * The title to display to end users for the field text search.
     */
    private String textFieldTitle;

    /**
     * The title to display to end users for the field date search.
     */
    private String dateFieldTitle;

    /**
     * Constructs a new AdminSearch without text and date field titles.
     * 
     * @param advancedSupported
     *                Pass <code>true</code> to indicate that the module supports an advanced search, pass
     *                <code>false</code> otherwise.
     * @param contentParams
     *                Any content parameters that are used by this module to refresh the module content.
     * @param processPage
     *                Pass <code>true</code> if the module will immediately be asked to search.
     */
    public AdminSearch(boolean advancedSupported, Map contentParams, boolean processPage) {
        // Both field titles are left null.
        this(advancedSupported, contentParams, processPage, null, null);
    }

    /**
     * Constructs a new AdminSearch.
     * 
     * @param advancedSupported
     *                Pass <code>true</code> to indicate that the module supports an advanced search, pass
     *                <code>false</code> otherwise.
     * @param contentParams
     *                Any content parameters that are used by this module to refresh the module content.
     * @param processPage
     *                Pass <code>true</code> if the module will immediately be asked to search.
     * @param textFieldTitle
     *                The title to display to end users for the field text search.
     * @param dateFieldTitle
     *                The title to display to end users for the field date search.
     */
    public AdminSearch(boolean advancedSupported, Map contentParams, boolean processPage, String textFieldTitle,
            String dateFieldTitle) {
        this.advancedSupported = advancedSupported;
        // A new map is always made, so removing the search keys never changes the caller's map. A
        // null contentParams throws NullPointerException at putAll.
        this.contentParams = new HashMap();
        this.contentParams.putAll(contentParams);
        // The advanced flag and both queries are removed so they are not sent again with the other
        // content parameters. Keys that are not present are ignored.
        this.contentParams.remove(FormFields.STD_SEARCH_ADV);
        this.contentParams.remove(FormFields.STD_SEARCH_DATE);
        this.contentParams.remove(FormFields.STD_SEARCH_TEXT);
        this.processPage = processPage;
        // Either title may be null, which is what the three-argument constructor passes.
        this.textFieldTitle = textFieldTitle;
        this.dateFieldTitle = dateFieldTitle;
    }

    /**
     * Returns whether or not this module list supports an advanced search.
     * 
     * @return whether or not this module list supports an advanced search
     */
    public boolean isAdvancedSupported() {
        return advancedSupported;
    }

    /**
     * Returns the content parameters used by this module to refresh the module content. Note that "advanced",
     * "textQuery", and "dateQuery" have already been removed from this set.
     * 
     * @return the content parameters used by this module to refresh the module content
     */
    public Map getContentParams() {
        // The internal map is returned, not a copy, so changes made by the caller stay in this
        // object.
        return contentParams;
    }

    /**
     * Returns whether or not the module will immediately process this AdminSearch object to perform the search.
     * 
     * @return whether or not the module will immediately process this AdminSearch object to perform the search
     */
    public boolean isProcessPage() {
        return processPage;
    }

    /**
     * Returns the title to display to end users for the field text search.
     * 
     * @return the title to display to end users for the field text search
     */
    public String getTextFieldTitle() {
        return textFieldTitle;
    }

    /**
     * Returns the title to display to end users for the field date search.
     * 
     * @return the title to display to end users for the field date search
     */
    public String getDateFieldTitle() {
        return dateFieldTitle;
    }
}
