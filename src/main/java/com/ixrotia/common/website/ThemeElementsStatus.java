/*
 * Tracks, for one theme, whether each font and color is at its default, has a custom value saved
 * on the theme, or has a pending modified value from an admin form. The constructor records
 * default or custom for every font and color known to ThemePropertyManager. markModified compares
 * request parameters with the current values and records the differences through setModified.
 * update writes the pending values to the theme, resets their statuses and saves. Only the theme
 * UID is serialized with the tables, and getTheme looks the theme up again when it is missing.
 */
package com.ixrotia.common.website;

import com.ixrotia.common.StringUtils;
import com.ixrotia.template.Color;
import com.ixrotia.template.Font;
import com.ixrotia.template.Theme;
import com.ixrotia.template.ThemeException;
import com.ixrotia.template.ThemeProperty;
import com.ixrotia.template.ThemePropertyManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.control.AdminRequest;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class ThemeElementsStatus implements Serializable
{

    public ThemeElementsStatus(Theme theme)
    {
        this.statusTable = new Hashtable();
        this.modifiedValueTable = new Hashtable();
        this.theme = theme;
        // The UID is kept beside the transient theme so getTheme can fetch the theme again once a
        // deserialized copy has lost it.
        themeUID = theme.getUID();
        ThemePropertyManager themepropertymanager = ThemePropertyManager.getInstance();
        Enumeration fontEnum = themepropertymanager.getAllFonts();
        Enumeration colorEnum = themepropertymanager.getAllColors();
        // A font with a value on the theme starts as custom and one without starts as default. A
        // name shared by a font and a color ends with the color's status, because colors are put
        // second.
        while(fontEnum.hasMoreElements())
        {
            Font font = (Font)fontEnum.nextElement();
            String fontName = font.getName();
            String fontValue = getTheme().getFontValue(font);
            statusTable.put(fontName, fontValue != null ? "custom" : "default");
        }

        while(colorEnum.hasMoreElements())
        {
            Color color = (Color)colorEnum.nextElement();
            String colorName = color.getName();
            String colorValue = getTheme().getColorValue(color);
            statusTable.put(colorName, colorValue != null ? "custom" : "default");
        }

    }

    private Theme getTheme()
    {
        // The theme is fetched lazily. If the registry lookup fails, the error is logged and null
        // is returned, so every path that calls methods on the result depends on a resolvable UID.
        if(theme == null)
            try
            {
                theme = (Theme)UIDRegistry.getInstance().getObjectFromUID(themeUID);
            }
            catch(UIDException uidexception)
            {
                LOG.error((new StringBuffer()).append("ThemeElementsStatus.getTheme() could not retrieve theme from UIDRegistry with UID [").append(themeUID).append("]").toString());
            }
        return theme;
    }

    private void setStatus(String propertyName, String status)
    {
        statusTable.put(propertyName, status);
    }

    public String getStatus(String propertyName)
    {
        return (String)statusTable.get(propertyName);
    }

    /**
     * Records a pending value and marks the property modified, and a second call for the same name
     * replaces the first value. Nothing reaches the theme until update runs.
     */
    public void setModified(String propertyName, String value)
    {
        if(DEBUG)
            LOG.debug((new StringBuffer()).append("GEE: In ThemeElementStatus ").append(propertyName).append(" is being set to ").append(value).toString());
        modifiedValueTable.put(propertyName, value);
        statusTable.put(propertyName, "modified");
    }

    public String getFontValue(String name, ThemePropertyManager themepropertymanager)
    {
        return getFontValue(name, themepropertymanager, true);
    }

    /**
     * An unknown name returns null and a modified name returns its pending value. A default name
     * returns the font's default value, or null when getDefaultAsValue is false, and a custom name
     * returns the value stored on the theme. The font lookup comes after the modified check, so a
     * pending value is returned even for a name the manager cannot resolve.
     */
    public String getFontValue(String name, ThemePropertyManager themepropertymanager, boolean getDefaultAsValue)
    {
        String status = (String)statusTable.get(name);
        if(status == null)
            return null;
        // Statuses are compared with equals, so they still match after statusTable has been
        // deserialized.
        if("modified".equals(status))
            return (String)modifiedValueTable.get(name);
        Font font = themepropertymanager.getFont(name);
        if(font == null)
        {
            LOG.error((new StringBuffer()).append("ThemeElementsStatus.getFontValue cannot find font for ").append(name).toString());
            return null;
        }
        if("default".equals(status))
        {
            if(getDefaultAsValue)
                return font.getDefaultValue();
            else
                return null;
        } else
        {
            return getTheme().getFontValue(font);
        }
    }

    public String getColorValue(String name, ThemePropertyManager themepropertymanager)
    {
        return getColorValue(name, themepropertymanager, true);
    }

    /**
     * Resolves the same way as getFontValue, using the manager's color of that name.
     */
    public String getColorValue(String name, ThemePropertyManager themepropertymanager, boolean getDefaultAsValue)
    {
        String status = (String)statusTable.get(name);
        if(status == null)
            return null;
        if("modified".equals(status))
            return (String)modifiedValueTable.get(name);
        Color color = themepropertymanager.getColor(name);
        if(color == null)
        {
            LOG.error((new StringBuffer()).append("ThemeElementsStatus.getColorValue cannot find color for ").append(name).toString());
            return null;
        }
        if("default".equals(status))
        {
            if(getDefaultAsValue)
                return color.getDefaultValue();
            else
                return null;
        } else
        {
            return getTheme().getColorValue(color);
        }
    }

    /**
     * Tries the name as a color first and as a font only when no color matches, so a name known as
     * both resolves through the color.
     */
    public String getPropertyValue(String name, boolean getDefaultAsValue)
    {
        boolean isColor = true;
        ThemePropertyManager themepropertymanager = ThemePropertyManager.getInstance();
        String status = (String)statusTable.get(name);
        if(status == null)
            return null;
        if("modified".equals(status))
            return (String)modifiedValueTable.get(name);
        ThemeProperty themeproperty = themepropertymanager.getColor(name);
        if(themeproperty == null)
        {
            isColor = false;
            themeproperty = themepropertymanager.getFont(name);
            if(themeproperty == null)
            {
                LOG.error((new StringBuffer()).append("ThemeElementsStatus.getPropertyValue cannot find theme property named [").append(name).append("]").toString());
                return null;
            }
        }
        if("default".equals(status))
        {
            if(getDefaultAsValue)
                return themeproperty.getDefaultValue();
            else
                return null;
        } else
        {
            return isColor ? getTheme().getColorValue((Color)themeproperty) : getTheme().getFontValue((Font)themeproperty);
        }
    }

    /**
     * Reads each font and color from the admin request and records a change wherever the submitted
     * value differs from the current one. update must run afterwards for the changes to reach the
     * theme.
     */
    public void markModified(AdminRequest request)
    {
        ThemePropertyManager themepropertymanager = ThemePropertyManager.getInstance();
        Enumeration fontEnum = themepropertymanager.getAllFonts();
        Enumeration colorEnum = themepropertymanager.getAllColors();
        if(fontEnum == null)
            LOG.error("ThemePropertyManager.getAllFonts returned null");
        do
        {
            if(!fontEnum.hasMoreElements())
                break;
            Font font = (Font)fontEnum.nextElement();
            if(font != null)
            {
                String name = font.getName();
                if(name != null)
                {
                    String paramValue = request.getParameter(name);
                    // A dotted name may arrive with underscores instead, so "body.font.face" is
                    // also tried as "body_font_face".
                    if(paramValue == null)
                        paramValue = request.getParameter(StringUtils.replace(name, ".", "_"));
                    // Defaults compare as null here. A default font whose parameter is missing
                    // therefore becomes "" and is still recorded as modified, and update then
                    // turns that empty value back into default status.
                    String currentValue = getFontValue(name, themepropertymanager, false);
                    // Names starting with "cbo" are skipped; for face fonts the matching "cbo"
                    // combo-box parameter is read below instead.
                    if(!name.startsWith("cbo"))
                    {
                        // a face picked from the matching "cbo" combo box wins unless "other" was chosen
                        if(name.indexOf("face") >= 0)
                        {
                            // For example, font "heading.face" reads the combo box
                            // "cboheading_face".
                            String cboName = (new StringBuffer()).append("cbo").append(StringUtils.replace(name, ".", "_")).toString();
                            String cboValue = request.getParameter(cboName);
                            if(cboValue != null && !cboValue.equals("other"))
                                paramValue = cboValue;
                        }
                        paramValue = paramValue != null ? paramValue : "";
                        if(DEBUG)
                            LOG.debug((new StringBuffer()).append("GEE: In ThemeElementsStatus.markModified font name = ").append(name).append(" and paramValue = ").append(paramValue).append(" and currentValue = ").append(currentValue).toString());
                        if(!paramValue.equals(currentValue))
                            setModified(name, paramValue);
                    }
                } else
                {
                    LOG.error("In ThemeElementsStatus.markModified, a Font from the ThemePropertyManager.getAllFonts Enumeration has no name.");
                }
            } else
            {
                LOG.error("In ThemeElementsStatus.markModified, ThemePropertyManager.getAllFonts().nextElement returned null.");
            }
        } while(true);
        if(colorEnum == null)
            LOG.error("ThemePropertyManager.getAllFonts returned null");
        do
        {
            if(!colorEnum.hasMoreElements())
                break;
            Color color = (Color)colorEnum.nextElement();
            if(color != null)
            {
                String colorName = color.getName();
                if(colorName != null)
                {
                    String colorParamValue = request.getParameter(colorName);
                    // Unlike fonts, the current color includes its default value and no underscore
                    // name is tried. A default color submitted with its default value is therefore
                    // not recorded.
                    String colorCurrentValue = getColorValue(colorName, themepropertymanager);
                    // A missing textDecoration parameter counts as "none", so it is recorded
                    // whenever the current value differs from "none".
                    if(colorName.startsWith("textDecoration") && colorParamValue == null)
                        colorParamValue = "none";
                    // A non-blank color is recorded when it differs from the current value. A blank or missing color
                    // is never recorded, so this path cannot reset a color to default.
                    if(!StringUtils.isEmptyIgnoreWhitespace(colorParamValue) && !colorParamValue.equals(colorCurrentValue))
                        setModified(colorName, colorParamValue);
                }
            }
        } while(true);
    }

    /**
     * Applies each pending value, checking the name as a color before trying it as a font. An
     * empty value clears the theme's value and sets status default, and any other value is stored
     * and sets status custom. Keys matching neither are dropped without effect.
     */
    public void update()
        throws ThemeException
    {
        ThemePropertyManager themepropertymanager = ThemePropertyManager.getInstance();
        Enumeration keys;
        for(keys = modifiedValueTable.keys(); keys.hasMoreElements();)
        {
            String key = (String)keys.nextElement();
            String value = (String)modifiedValueTable.get(key);
            Color color = themepropertymanager.getColor(key);
            if(color != null)
            {
                if(StringUtils.isEmpty(value))
                {
                    getTheme().setColorValue(color, null);
                    setStatus(key, "default");
                } else
                {
                    getTheme().setColorValue(color, value);
                    setStatus(key, "custom");
                }
            } else
            {
                Font font = themepropertymanager.getFont(key);
                if(font != null)
                {
                    if(StringUtils.isEmpty(value))
                    {
                        getTheme().setFontValue(font, null);
                        setStatus(key, "default");
                    } else
                    {
                        getTheme().setFontValue(font, value);
                        setStatus(key, "custom");
                    }
                }
            }
        }

        // The pending table is cleared only when the loop finishes without a ThemeException, and
        // the theme is saved after that.
        modifiedValueTable.clear();
        getTheme().save();
    }

    /**
     * These are the status strings kept in statusTable, and the methods compare against the same
     * literals with equals.
     */
    public static final String IS_DEFAULT = "default";
    public static final String IS_CUSTOM = "custom";
    public static final String IS_MODIFIED = "modified";
    private transient Theme theme;
    private String themeUID;
    private Hashtable statusTable;
    private Hashtable modifiedValueTable;
    private static final long serialVersionUID = 1L;
    /**
     * As a single static flag, it switches the debug lines in setModified and markModified for
     * every instance at once.
     */
    private static boolean DEBUG = true;
    private static final LogWrapper LOG;

    static 
    {
        LOG = new LogWrapper(ThemeElementsStatus.class, "com.ixrotia.common.website");
    }
}
