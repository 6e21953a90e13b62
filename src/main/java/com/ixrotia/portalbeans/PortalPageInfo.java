package com.ixrotia.portalbeans;

/**
 * Provides access to the tags and settings associated
 * with a portal bean.
 */
public interface PortalPageInfo {

    /**
     * Returns the default font size associated with the page.
     */
    int getFontSize();

    /**
     * Sets the default font size associated with the page.
     */
    void setFontSize(int size);

    /**
     * Returns the name of the default font associated with the page.
     */
    String getFontFace();

    /**
     * Sets the name of the default font associated with the page.
     */
    void setFontFace(String fontFace);

    /**
     * Returns the value of the base portal URL.
     */
    String getBaseURL();

    /**
     * Sets the value of the base portal URL.
     */
    void setBaseURL(String url);

    /**
     * Returns the RGB color associated with the global text color.
     */
    String getTextRGB();

    /**
     * Sets the RGB color associated with the global text color.
     */
    void setTextRGB(String textRGB);

    /**
     * Returns the RGB color associated with the global link color.
     */
    String getLinkRGB();

    /**
     * Sets the RGB color associated with the global link color.
     */
    void setLinkRGB(String linkRGB);

    /**
     * Returns the RGB color associated with followed links.
     */
    String getFollowedLinkRGB();

    /**
     * Sets the RGB color associated with followed links.
     */
    void setFollowedLinkRGB(String followedLinkRGB);

    /**
     * Returns the RGB color associated with the portal background.
     */
    String getBackgroundRGB();

    /**
     * Sets the RGB color associated with the portal background.
     */
    void setBackgroundRGB(String backgroundRGB);

    /**
     * Returns the RGB color associated with the portal foreground.
     */
    String getForegroundRGB();

    /**
     * Sets the RGB color associated with the portal foreground.
     */
    void setForegroundRGB(String foregroundRGB);

    /**
     * Returns the font markup tag.
     */
    String getFontTag();

    /**
     * Returns the small font markup tag.
     */
    String getSmallFontTag();

    /**
     * Returns the base style for form fields.
     */
    String getFormFieldBaseStyle();

    /**
     * Returns the base style for small form fields.
     */
    String getSmallFormFieldBaseStyle();

    /**
     * Returns the background color for the page.
     */
    String getPageBackgroundColor();

    /**
     * Returns the module title color for the page.
     */
    String getModuleTitleColor();

    /**
     * Retrieve the default body text color.
     */
    String getPageTextColor();

    /**
     * Retrieve the default link color.
     */
    String getPageLinkColor();

    /**
     * Retrieve the default active link color.
     */
    String getPageActiveLinkColor();

    /**
     * Retrieve the default visited link color.
     */
    String getPageVisitedLinkColor();

    /**
     * Retrieve the color of the banner for a module.
     */
    String getModuleBannerColor();

    /**
     * Retrieve the color of the sub-banner for a module.
     */
    String getModuleSubBannerColor();

    /**
     * Retrieve the background color for a module.
     */
    String getModuleBackgroundColor();

    /**
     * Retrieve the frame color for a module.
     */
    String getModuleFrameColor();

    /**
     * Retrieve the font for text associated with a module.
     */
    String getMainSystemFont();

    /**
     * Retrieve the primary font size.
     */
    String getPrimaryFontSize();

    /**
     * Set the page background color.
     */
    void setPageBackgroundColor(String color);

    /**
     * Set the module title color.
     */
    void setModuleTitleColor(String color);

    /**
     * Set the default body text color.
     */
    void setPageTextColor(String color);

    /**
     * Set the default page link color.
     */
    void setPageLinkColor(String color);

    /**
     * Set the default active link color.
     */
    void setPageActiveLinkColor(String color);

    /**
     * Set the default page visited link color.
     */
    void setPageVisitedLinkColor(String color);

    /**
     * Set the default module banner color.
     */
    void setModuleBannerColor(String color);

    /**
     * Set the module sub-banner color.
     */
    void setModuleSubBannerColor(String color);

    /**
     * Set the module background color.
     */
    void setModuleBackgroundColor(String color);

    /**
     * Set the module frame color.
     */
    void setModuleFrameColor(String color);

    /**
     * Set the font for text associated with a module.
     */
    void setMainSystemFont(String font);

    /**
     * Set the primary font size.
     */
    void setPrimaryFontSize(String size);

}
