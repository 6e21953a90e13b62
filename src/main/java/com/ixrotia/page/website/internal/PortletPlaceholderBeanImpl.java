package com.ixrotia.page.website.internal;

import com.ixrotia.page.website.PortletPlaceholderBean;

/**
 * The implementation of the PortletPlaceholderBean interface. Used to
 * represent a placeholder in a page
 */
public class PortletPlaceholderBeanImpl implements PortletPlaceholderBean {

    // *************************** Instance Variables ***************************

    /**
     * The index of this portlet placeholder in the page layout.
     */
    private final int portletPlaceholderIndex;

    /**
     * The UID of the portlet placeholder.
     */
    private final String portletPlaceholderUID;

    /**
     * The UID of the portlet placed inside the placeholder.
     */
    private final String portletUID;

    /**
     * Is the portlet added into this placeholder locked?
     */
    private final boolean isPortletLocked;

    // ****************************** Constructors ******************************

    /**
     * The public constructor to create a placeholder bean
     * 
     * @param portletPlaceHolderIndex
     *            The index of the placeholder in the page layout.
     * @param portletPlaceHolderUID
     *            The UID of the portlet placeholder.
     * @param portletUID
     *            The UID of the portlet.
     * @param isPortletLocked
     *            Whether the portlet in the placeholder is locked.
     */
    public PortletPlaceholderBeanImpl(int portletPlaceHolderIndex, String portletPlaceHolderUID, String portletUID,
            boolean isPortletLocked) {
        // All four values are fixed at construction and returned exactly as given. Nothing is
        // validated, so the index may lie outside the layout and the UIDs may be null.
        this.portletPlaceholderIndex = portletPlaceHolderIndex;
        this.portletPlaceholderUID = portletPlaceHolderUID;
        this.portletUID = portletUID;
        this.isPortletLocked = isPortletLocked;
    }

    /**
     * @see com.ixrotia.page.website.PortletPlaceholderBean#getPlaceholderIndex()
     */
    public int getPlaceholderIndex() {
        // This is a position in the page layout as given by the caller, not checked against the
        // layout's size.
        return this.portletPlaceholderIndex;
    }

    /**
     * @see com.ixrotia.page.website.PortletPlaceholderBean#getPlaceholderUID()
     */
    public String getPlaceholderUID() {
        return this.portletPlaceholderUID;
    }

    /**
     * @see com.ixrotia.page.website.PortletPlaceholderBean#getPortletUID()
     */
    public String getPortletUID() {
        return this.portletUID;
    }

    /**
     * @see com.ixrotia.page.website.PortletPlaceholderBean#isPortletLocked()
     */
    public boolean isPortletLocked() {
        return this.isPortletLocked;
    }

}
