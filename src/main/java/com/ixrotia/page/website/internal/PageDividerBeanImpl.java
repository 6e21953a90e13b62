package com.ixrotia.page.website.internal;

import com.ixrotia.page.website.PageDividerBean;

import java.util.ArrayList;
import java.util.List;

/**
 *  Class that implements the PageDividerBean interface
 *
 *
 */
public class PageDividerBeanImpl implements PageDividerBean {
    /**
     * Plain holder for one divider of a PageLayout; the index is the divider's position in the
     * layout.
     */
    private int dividerIndex = 0;
    private int dividerWidth = 0;
    private java.util.List pagePanels = new ArrayList();

    /**
     *  Constructor
     *
     * @param dividerIndex    The index of the divider
     * @param dividerWidth    The size of the divider
     * @param pagePanels    A List object containing several PagePanelBean objects
     */
    public PageDividerBeanImpl(int dividerIndex, int dividerWidth, List pagePanels) {
        this.dividerIndex = dividerIndex;
        this.dividerWidth = dividerWidth;
        // The list is kept as passed, not copied, so getPanels returns the caller's list. The
        // default empty list is always replaced here.
        this.pagePanels = pagePanels;

    }

    /**
     *  Returns the index of the divider
     *
     * @return Returns the index of the divider
     */
    public int getDividerIndex() {
        return dividerIndex;
    }

    /**
     *  Returns the size of the divider
     *
     * @return Returns the size of the divider
     */
    public int getDividerWidth() {
        return dividerWidth;
    }

    /**
     *  Returns a List object containing all the panels for the given divider
     *
     * @return Returns a List object
     */
    public List getPanels() {
        return pagePanels;
    }
}
