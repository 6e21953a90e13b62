/*
 * Holds the look of a portal page: a base URL, font face and size, and several RGB colour strings,
 * each starting from the static defaults, plus a second set of colour and font strings that start
 * null. Plain getters and setters read and write them. getFontTag, getSmallFontTag and
 * getFormFieldBaseStyle derive HTML font tags and a CSS style string from the current face and
 * size.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

public class GenericPortalPageInfo
    implements PortalPageInfo
{
    /**
     * Loads this class by name once, caches it in genericPortalPageInfoClass and builds the logger
     * from it.
     */
    private static final LogWrapper LOG = new LogWrapper(GenericPortalPageInfo.genericPortalPageInfoClass == null ? (GenericPortalPageInfo.genericPortalPageInfoClass = loadClass("com.ixrotia.portalbeans.GenericPortalPageInfo")) : GenericPortalPageInfo.genericPortalPageInfoClass, "com.ixrotia.portalbeans");
    /**
     * These statics are not final; a change affects only instances built afterward, since the
     * constructor copies their values.
     */
    private static String DEFAULT_BASE_URL = "";
    private static String DEFAULT_FONT_FACE = "Verdana";
    private static int DEFAULT_FONT_SIZE = 2;
    private static String DEFAULT_TEXT_RGB = "000000";
    private static String DEFAULT_LINK_RGB = "000066";
    private static String DEFAULT_FOLLOWED_LINK_RGB = "FF0000";
    private static String DEFAULT_BACKGROUND_RGB = "FFFFFF";
    private static String DEFAULT_FOREGROUND_RGB = "000000";

    /**
     * Per-instance values, set from the defaults in the constructor; the setters accept any value
     * unchecked.
     */
    private String base_url;
    private String font_face;
    private int font_size;
    private String text_rgb;
    private String link_rgb;
    private String followed_link_rgb;
    private String background_rgb;
    private String foreground_rgb;
    
    /**
     * Package-visible and with no defaults, so they stay null until a setter or code in the same
     * package assigns them.
     */
    String pageBackgroundColor;
    String moduleTitleColor;
    String pageTextColor;
    String pageLinkColor;
    String pageActiveLinkColor;
    String pageVisitedLinkColor;
    String moduleBannerColor;
    String moduleSubBannerColor;
    String moduleBackgroundColor;
    String moduleFrameColor;
    String mainSystemFont;
    String primaryFontSize;

    public GenericPortalPageInfo()
    {
        base_url = DEFAULT_BASE_URL;
        font_face = DEFAULT_FONT_FACE;
        font_size = DEFAULT_FONT_SIZE;
        text_rgb = DEFAULT_TEXT_RGB;
        link_rgb = DEFAULT_LINK_RGB;
        followed_link_rgb = DEFAULT_FOLLOWED_LINK_RGB;
        background_rgb = DEFAULT_BACKGROUND_RGB;
        foreground_rgb = DEFAULT_FOREGROUND_RGB;
    }

    public int getFontSize()
    {
        return font_size;
    }

    /**
     * No range check; the value goes straight into the font tags and the CSS pixel size.
     */
    public void setFontSize(int fontSize)
    {
        font_size = fontSize;
    }

    public String getBaseURL()
    {
        return base_url;
    }

    public void setBaseURL(String baseUrl)
    {
        base_url = baseUrl;
    }

    public String getTextRGB()
    {
        return text_rgb;
    }

    public void setTextRGB(String textRgb)
    {
        text_rgb = textRgb;
    }

    public String getLinkRGB()
    {
        return link_rgb;
    }

    public void setLinkRGB(String linkRgb)
    {
        link_rgb = linkRgb;
    }

    public String getFollowedLinkRGB()
    {
        return followed_link_rgb;
    }

    public void setFollowedLinkRGB(String followedLinkRgb)
    {
        followed_link_rgb = followedLinkRgb;
    }

    public String getBackgroundRGB()
    {
        return background_rgb;
    }

    public void setBackgroundRGB(String backgroundRgb)
    {
        background_rgb = backgroundRgb;
    }

    public String getForegroundRGB()
    {
        return foreground_rgb;
    }

    public void setForegroundRGB(String foregroundRgb)
    {
        foreground_rgb = foregroundRgb;
    }

    public String getFontFace()
    {
        return font_face;
    }

    public void setFontFace(String fontFace)
    {
        font_face = fontFace;
    }

    /**
     * With the defaults this gives <font size=2 face="Verdana">; the face attribute is left out
     * when StringUtils.isEmptyIgnoreWhitespace reports the face as empty.
     */
    public String getFontTag()
    {
        StringBuffer fontTag = new StringBuffer((new StringBuffer()).append("<font size=").append(font_size).toString());
        if(!StringUtils.isEmptyIgnoreWhitespace(font_face))
            fontTag.append((new StringBuffer()).append(" face=\"").append(font_face).append("\"").toString());
        fontTag.append(">");
        return fontTag.toString();
    }

    /**
     * Same as getFontTag with the size reduced by one, so the default 2 gives size=1 and a size of
     * 0 gives size=-1.
     */
    public String getSmallFontTag()
    {
        StringBuffer fontTag = new StringBuffer((new StringBuffer()).append("<font size=").append(font_size - 1).toString());
        if(!StringUtils.isEmptyIgnoreWhitespace(font_face))
            fontTag.append((new StringBuffer()).append(" face=\"").append(font_face).append("\"").toString());
        fontTag.append(">");
        return fontTag.toString();
    }

    /**
     * Converts the font size to pixels as 8 + 2 × size, so the defaults give "font-family:
     * Verdana;font-size: 12px". Unlike the font tags it writes the face even when blank, and it
     * calls length() on the face, so a null face throws NullPointerException. The capacity of 30
     * plus the face length only presizes the buffer.
     */
    public String getFormFieldBaseStyle()
    {
        StringBuffer fieldStyle = new StringBuffer(30 + getFontFace().length());
        fieldStyle.append("font-family: ");
        fieldStyle.append(getFontFace());
        fieldStyle.append(";font-size: ");
        fieldStyle.append(8 + getFontSize() * 2);
        fieldStyle.append("px");
        return fieldStyle.toString();
    }

    /**
     * Returns exactly the normal style; no smaller size is computed.
     */
    public String getSmallFormFieldBaseStyle()
    {
        return getFormFieldBaseStyle();
    }

    public String getPageBackgroundColor()
    {
        return pageBackgroundColor;
    }

    public String getModuleTitleColor()
    {
        return moduleTitleColor;
    }

    public String getPageTextColor()
    {
        return pageTextColor;
    }

    public String getPageLinkColor()
    {
        return pageLinkColor;
    }

    public String getPageActiveLinkColor()
    {
        return pageActiveLinkColor;
    }

    public String getPageVisitedLinkColor()
    {
        return pageVisitedLinkColor;
    }

    public String getModuleBannerColor()
    {
        return moduleBannerColor;
    }

    public String getModuleSubBannerColor()
    {
        return moduleSubBannerColor;
    }

    public String getModuleBackgroundColor()
    {
        return moduleBackgroundColor;
    }

    public String getModuleFrameColor()
    {
        return moduleFrameColor;
    }

    public String getMainSystemFont()
    {
        return mainSystemFont;
    }

    public String getPrimaryFontSize()
    {
        return primaryFontSize;
    }

    /**
     * These setters assign the package-visible fields without checking the colour or size format.
     */
    public void setPageBackgroundColor(String color)
    {
        pageBackgroundColor=color;
    }

    public void setModuleTitleColor(String color)
    {
        moduleTitleColor = color;
    }

    public void setPageTextColor(String color)
    {
        pageTextColor = color;
    }

    public void setPageLinkColor(String color)
    {
        pageLinkColor = color;
    }

    public void setPageActiveLinkColor(String color)
    {
        pageActiveLinkColor = color;
    }

    public void setPageVisitedLinkColor(String color)
    {
        pageVisitedLinkColor = color;
    }

    public void setModuleBannerColor(String color)
    {
        moduleBannerColor = color;
    }

    public void setModuleSubBannerColor(String color)
    {
        moduleSubBannerColor = color;
    }

    public void setModuleBackgroundColor(String color)
    {
        moduleBackgroundColor = color;
    }

    public void setModuleFrameColor(String color)
    {
        moduleFrameColor = color;
    }

    public void setMainSystemFont(String font)
    {
        mainSystemFont = font;
    }

    public void setPrimaryFontSize(String size)
    {
        primaryFontSize = size;
    }

    /**
     * Holds the Class used to build the logger, filled on first use by loadClass.
     */
    static Class genericPortalPageInfoClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so it can be thrown
     * from the static field initializer.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
