/*
 * Holds the page title, lock flag, orientation, width mode and divider list given to its
 * constructor and returns them unchanged through the PageBean getters.
 */
package com.ixrotia.page.website.internal;

import com.ixrotia.page.website.PageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * This is an implementation of the simple bean for Athena page structure. 
 */
public class PageBeanImpl implements PageBean
{

    /**
     * The only constructor overwrites these initial values, so they never reach a caller; a null
     * title or list passed in is stored as is.
     */
    private String pageTitle = "";
    private boolean pageLocked = false;
    private boolean isColumnOriented = true;
    private boolean usesPercentageWidths = true;
    private List dividerList = new ArrayList();

    public PageBeanImpl(String pageTitle, boolean pageLocked, boolean isColumnOriented, boolean usesPercentageWidths, List dividerList)
    {

        this.pageTitle = pageTitle;
        this.pageLocked = pageLocked;
        this.isColumnOriented = isColumnOriented; //for row-oriented page, we will only have one divider.
        this.usesPercentageWidths = usesPercentageWidths;
        // The caller's list is kept by reference, so later changes to it show through
        // getPageDividers.
        this.dividerList = dividerList;
    }

    public String getPageTitle()
    {
        return pageTitle;
    }

    public boolean isPageLocked()
    {
        return pageLocked;
    }

    public boolean isColumnOriented()
    {

        return isColumnOriented;
    }

    public boolean usesPercentageWidths()
    {

        return usesPercentageWidths;
    }

    public List getPageDividers()
    {

        return dividerList;
    }
}
