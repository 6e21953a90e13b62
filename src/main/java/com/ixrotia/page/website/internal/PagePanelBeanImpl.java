package com.ixrotia.page.website.internal;

import com.ixrotia.page.website.PagePanelBean;

import java.util.List;

/**
 * Holds one layout cell and the placeholders of the portlets accepted into it. The widths are
 * stored as the PageLayout reports them; whether they are relative is recorded on the PageBean,
 * not here.
 */
public class PagePanelBeanImpl implements PagePanelBean {

    private int panelIndex = 0;
    private String panelUID = "";
    private String panelTitle = "";
    private int maximumPanelWidth = 0;
    private int panelWidth = 0;
    private boolean isPanelLocked = false;
    private java.util.List portletPlaceholders = null;

    public PagePanelBeanImpl(int panelIndex, String panelUID, String panelTitle, int panelWidth, int maximumPanelWidth,
                boolean isPanelLocked, List portletPlaceHolders) {
        super();

        this.panelIndex = panelIndex;
        this.panelUID = panelUID;
        this.panelTitle = panelTitle;
        this.panelWidth = panelWidth;
        this.maximumPanelWidth = maximumPanelWidth;
        this.isPanelLocked = isPanelLocked;
        // The list is kept as passed, not copied. PageBuilderImpl always passes a non-null list,
        // which is empty for a cell without portlets.
        this.portletPlaceholders = portletPlaceHolders;
    }

    /**
     *  returns the index of the panel
     *
     * @return    int
     */
    public int getPanelIndex() {
        return panelIndex;
    }

    /**
     *  returns the UID for the panel
     *
     * @return    String
     */
    public String getPanelUID() {
        return panelUID;
    }

    /**
     *  returns the title of the panel
     *
     * @return    String
     */
    public String getPanelTitle() {
        return panelTitle;
    }

    /*
     * @see com.ixrotia.page.website.PagePanelBean#isPanelLocked()
     */
    public boolean isPanelLocked() {
        return isPanelLocked;
    }

    /**
     *  returns the width of the panel.
     *
     * @return    int
     */
    public int getPanelWidth() {
        return panelWidth;
    }

    /**
     *  returns the maximum amount of width that the panel can take up.
     *
     * @return    int
     */
    public int getMaxPanelWidth() {
        return maximumPanelWidth;
    }

    /**
     *  returns the List of PortletPlaceHolderBeans that have been created for the panel.
     *
     * @return    java.util.List
     */
    public List getPortletPlaceholders() {
        return portletPlaceholders;
    }

}
