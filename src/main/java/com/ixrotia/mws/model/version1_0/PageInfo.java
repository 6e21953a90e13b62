/*
 * Stores the pages of a module and a list of standard view IDs. Pages sit in an IndexedIdBeanSet
 * tied to the Page class, and the add, remove, get and set calls all go to that set. Single-page
 * lookup and removal upper-case the given id first. The view ID list can be checked without regard
 * to case.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.IndexedIdBeanSet;
import com.ixrotia.mws.model.StringSet;

import java.io.Serializable;

public class PageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private IndexedIdBeanSet pages;
    private StringSet standardViewIDs;

    /**
     * The Page class is resolved once and cached in the static field; later constructors reuse it
     * instead of calling Class.forName again.
     */
    public PageInfo() {
        pages = new IndexedIdBeanSet(pageClass == null ? pageClass = classForName("com.ixrotia.mws.model.version1_0.Page")
                                                       : pageClass);
        standardViewIDs = new StringSet();
    }

    public Page[] getPages() {
        return (Page[]) pages.get();
    }

    public void setPages(Page[] pages) {
        this.pages.set(pages);
    }

    public void addPage(Page page) {
        pages.add(page);
    }

    /**
     * The id is upper-cased before removal, so a null id throws NullPointerException; matching
     * only works if the stored keys are in upper case.
     */
    public void removePage(String id) {
        pages.remove(id.toUpperCase());
    }

    /**
     * Same upper-casing as removePage; for example getPage("home") looks up "HOME".
     */
    public Page getPage(String id) {
        return (Page) pages.get(id.toUpperCase());
    }

    public String[] getStandardViewIDs() {
        return standardViewIDs.get();
    }

    public void setStandardViewIDs(String[] standardViewIDs) {
        this.standardViewIDs.set(standardViewIDs);
    }

    public void addStandardViewID(String standardViewID) {
        standardViewIDs.add(standardViewID);
    }

    public void removeStandardViewID(String standardViewID) {
        standardViewIDs.remove(standardViewID);
    }

    /**
     * Only this check ignores case; removeStandardViewID passes the ID unchanged to the set.
     */
    public boolean containsStandardViewID(String viewID) {
        return standardViewIDs.containsCaseInsensitive(viewID);
    }


    static Class pageClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so
     * constructors can call it without declaring a checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
