package com.ixrotia.template;

import com.ixrotia.association.Association;
import com.ixrotia.association.AssociationException;
import com.ixrotia.association.AssociationGroup;
import com.ixrotia.association.AssociationGroupManager;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.repository.DeeplyRecursivelyShareableRepositoryElement;
import com.ixrotia.template.sqltemplatemanager.SQLTemplateManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class is a façade on top of an Association that contains templateID, colorName, colorValue, fontName,
 * fontValue values (as appropriate). This makes retrieval and storage of Theme-related settings easier.
 * <P>
 * This class should only interact with the public methods of the Association class. The Theme class should have
 * NO knowledge of how an Association is actually saved to disk.
 * <P>
 * This class should not be instantiated direcly - use the ThemeManager to get or create a Theme.
 *
 * @see ThemeManager
 */
public class Theme implements DeeplyRecursivelyShareableRepositoryElement, Permissionable 
{
    /**
     * Shared by every Theme instance; the logger category is the package name, not the class name.
     */
    private static final LogWrapper LOG = new LogWrapper(Theme.class, "com.ixrotia.template");

    /**
     * Max String length for the theme property values.
     */
    public static final int FIELD_MAX_LENGTH = 255;

    /**
     * The internal Association instance that all of the values are saved into.
     */
    protected Association internalAssociation;

    /**
     * Component type for the save time stamp. Together with THEME_TIME_STAMP_KEY it gives the key
     * type "THEME_TIME_STAMP:time.stamp".
     */
    private static final String THEME_TIME_STAMP = "THEME_TIME_STAMP";

    private static final String THEME_TIME_STAMP_KEY = "time.stamp";

    /**
     * Every getter and setter reads or writes this association. Construction does not copy it and
     * does not check it for null.
     */
    protected Theme (Association association)
    {
        this.internalAssociation = association;
    }

    /**
     * Builds the key as "componentType:componentID". For a color this is the Color class name, a
     * colon, then the color's name. Returns whatever the association holds for that key, which may
     * be null.
     */
    protected String getComponentValue(String componentType, String componentID)
    {
        String keyType = componentType + ":" + componentID;
        return this.internalAssociation.getValue(keyType);
    }

    /**
     * Writes one themed value. A null componentValue removes the key from this association instead
     * of storing null.
     */
    protected void setComponentValue(String componentType, String componentID, String componentValue)
    {
        String keyType = componentType + ":" + componentID;

        AssociationGroupManager agm = AssociationGroupManager.getInstance();
        AssociationGroup themeAssociationGroup = agm.getAssociationGroupByID(this.internalAssociation.getGroupID());
        // Key types belong to the association group, so the first theme to set a new component
        // adds it for every theme in the group. The group is saved at once, separately from this
        // theme.
        if (!themeAssociationGroup.isKeyTypeInGroup(keyType))
        {
            themeAssociationGroup.setKeyType(keyType);
            try
            {
                themeAssociationGroup.save();
            }
            catch (AssociationException e)
            {
                // A failed group save is only logged, and the value below is still set on the
                // association.
                LOG.error("Theme.setComponentValue() could not add new componentType [" + componentType + "] with componentID [" + componentID + "].", e);
            }
        }

        if (componentValue != null)
        {
            this.internalAssociation.setValue(keyType, componentValue);
        }
        else
        {
            this.internalAssociation.removeValue(keyType);
        }
    }

    /**
     * Get the Style that is associated with this Theme and the passed Template
     * @param template - a Template
     * @return Style
     */
    public Style getStyle(Template template)
    {
        // The template's UID is the component ID. A null template gives null. Otherwise the stored
        // style UID, possibly null, is passed to the template to resolve.
        return (template != null) ? template.getStyleByID(this.getComponentValue(Template.class.getName(), template.getUID())) : null;
    }

    /**
     * Associate the passed Style with this Theme and the passed Template
     * @param template - a Template
     * @param style - a Style
     */
    public void setStyle(Template template, Style style)
    {
        if (template != null)
        {
            // only set the style if it has the correct template ID
            // This will allow __Unselected__ (Empty) to be set also.
            String styleUID = (style != null && template.getUID().equals(style.getTemplateUID())) ? style.getUID() : null;
            // A null styleUID, from a null style or a style of another template, removes the
            // stored mapping.
            this.setComponentValue(Template.class.getName(), template.getUID(), styleUID);
        }
    }

    /**
     * Set the Style that is associated with this Theme and the passed Template
     * @param templateUID - a Template UID
     * @param styleUID - a Style UID
     */
    protected void setStyle(String templateUID, String styleUID)
    {
        // Unlike setStyle(Template, Style), this does not check that the style belongs to the
        // template.
        if (templateUID != null)
        {
            this.setComponentValue(Template.class.getName(), templateUID, styleUID);
        }
    }

    /**
     * Get the color value of this theme for the specified color.
     * @param color the color to retrieve the color value of.
     * @return the color value or null if none exists
     */
    public String getColorValue(Color color)
    {
        return (color != null) ? this.getComponentValue(Color.class.getName(), color.getName()) : null;
    }

    /**
     * Set the color value of this theme for the specified color. If the passed value is null, the value is removed.
     * @param color the color who's value we are setting.
     * @param colorValue the new value
     */
    public void setColorValue(Color color, String colorValue)
    {
        if (color != null)
        {
            this.setComponentValue(Color.class.getName(), color.getName(), colorValue);
        }
    }

    /**
     * Set the theme time stamp value. If the passed value is null, the value is NOT removed.
     * @param timeStamp the new time stamp value
     */
    public void setTimeStampValue(String timeStamp)
    {
        // A null time stamp is ignored, so this setter can never clear the stored stamp.
        if (timeStamp != null)
        {
            this.setComponentValue(THEME_TIME_STAMP, THEME_TIME_STAMP_KEY, timeStamp);
        }
    }

    /**
     * Get the theme last saved time stamp value.
     */
    public String getTimeStampValue()
    {
        return this.getComponentValue(THEME_TIME_STAMP, THEME_TIME_STAMP_KEY);
    }

    /**
     * Get the font value of this theme for the specified font.
     * @param font the font to retrieve the font value of.
     * @return the font value or null if none exists
     */
    public String getFontValue(Font font)
    {
        return (font != null) ? this.getComponentValue(Font.class.getName(), font.getName()) : null;
    }

    /**
     * Set the font value of this theme for the specified font. If the passed value is null, the value is removed.
     * @param font the font who's value we are setting.
     * @param fontValue the new value
     */
    public void setFontValue(Font font, String fontValue)
    {
        if (font != null)
        {
            this.setComponentValue(Font.class.getName(), font.getName(), fontValue);
        }
    }

    /**
     * Remove all keyTypes that have not already been removed or are core keyTypes.
     */
    public void clear()
    {
        // These key types hold the UID, friendly ID, title and description, and clear() always
        // keeps them.
        String[] coreKeyTypes = { "id", "friendlyID", "title", "description" };

        AssociationGroupManager agm = AssociationGroupManager.getInstance();
        AssociationGroup themeAssociationGroup = agm.getAssociationGroupByID(this.internalAssociation.getGroupID());
        // Walks every key type of the whole group, including ones this theme never set. Those read
        // as null and are skipped. clear() does not call save().
        for (Iterator allKeyTypes = themeAssociationGroup.getKeyTypes(); allKeyTypes.hasNext();)
        {
            boolean removeKeyType = true;
            String keyType = (String) allKeyTypes.next();

            // Stops at the first matching core key type.
            for (int i = 0; removeKeyType && (i < coreKeyTypes.length); i++)
            {
                if (keyType.equals(coreKeyTypes[i]))
                {
                    removeKeyType = false;
                }
            }

            if (removeKeyType)
            {
                // check to see if the valuse is null which means it is not part of this Association
                if (this.internalAssociation.getValue(keyType) != null)
                {
                    this.internalAssociation.removeValue(keyType);
                }
            }
        }
    }

    // ---
    // --- Interface Methods.  ----------------------------------------------------------------------
    // ---

    /**
     * Stamps the current time and saves the underlying Association.
     * @throws ThemeException if the save fails
     */
    public void save() throws ThemeException
    {
        try
        {
            // The stamp is set before saving so it is stored by the same save. On the very first
            // save this may also add the key type to the group.
            this.setTimeStampValue("" + System.currentTimeMillis());
            this.internalAssociation.save();
        }
        catch (AssociationException e)
        {
            String msg = "Theme with id [" + this.getUID() + "] failed to save.";
            LOG.error(msg, e);
            // The cause is logged here, but only the message is passed on in the ThemeException.
            throw new ThemeException(msg);
        }
    }

    public String getUID()
    {
        return this.internalAssociation.getValue("id");
    }

    /**
     * @return "Themes"
     */
    public String getUIDType()
    {
        return "Themes";
    }

    public String getFriendlyID()
    {
        return this.internalAssociation.getValue("friendlyID");
    }

    /**
     * Sets a new, unique friendly ID and saves the theme.
     * @throws ThemeException if the friendly ID is empty, already used or too long
     */
    public void setFriendlyID(String friendlyID) throws ThemeException
    {
        // Precondition: the current friendly ID must not be null. Passing the current value is a
        // no-op and does not save.
        if (!getFriendlyID().equals(friendlyID))
        {
            // Locks on ThemeManager.class so the uniqueness lookup and the set-and-save cannot
            // interleave with other code holding the same lock.
            synchronized (ThemeManager.class)
            {
                // The blank check comes first so the lookup below never receives null or
                // whitespace-only input. Lengths up to FIELD_MAX_LENGTH (255) are accepted.
                if (friendlyID == null || friendlyID.trim().equals(""))
                {
                    throw new ThemeException("Theme.setFriendlyID: friendlyID must have a value: [" + friendlyID + "].");
                }
                else if (ThemeManager.getInstance().getThemeByFriendlyID(friendlyID) != null)
                {
                    throw new ThemeException("Theme.setFriendlyID: friendlyID must be unique: [" + friendlyID + "].");
                }
                else if (friendlyID.length() > FIELD_MAX_LENGTH)
                {
                    throw new ThemeException("Theme.setFriendlyID: friendlyID must be less than 255 characters: [" + friendlyID + "].");
                }

                this.internalAssociation.setValue("friendlyID", friendlyID);
                // Saving here also refreshes the time stamp. A failure surfaces as ThemeException
                // after the in-memory value has already changed.
                this.save();
            }
        }
    }

    public String getTitle()
    {
        String title = this.internalAssociation.getValue("title");
        // Never returns null; a missing title reads as "".
        return (title == null) ? "" : title;
    }

    /**
     * @param title - the title of this Theme can be null, but must be less than <CODE>FIELD_MAX_LENGTH</CODE>
     * @exception IllegalArgumentException - if the title is greater than <CODE>FIELD_MAX_LENGTH</CODE>
     */
    public void setTitle(String title)
    {
        // Null and empty are stored as "no title". This setter does not save.
        if (StringUtils.isEmpty(title))
        {
            /*
             * Since we do not enforce title as a required value we will treat
             * an empty title as null
             */
            this.internalAssociation.removeValue("title");
        }
        else if (title.length() > FIELD_MAX_LENGTH)
        {
            throw new IllegalArgumentException("Theme.setTitle: title must be less than 255 characters.");
        }
        else
        {
            this.internalAssociation.setValue("title", title);
        }
    }

    public String getDescription()
    {
        String desc = this.internalAssociation.getValue("description");
        return (desc == null) ? "" : desc;
    }

    /**
     * @param description - the description of this Theme can be null, but must be less than <CODE>FIELD_MAX_LENGTH</CODE>
     * @exception IllegalArgumentException - if the description is greater than <CODE>FIELD_MAX_LENGTH</CODE>
     */
    public void setDescription(String description)
    {
        // Same rules as setTitle: empty means removed, the maximum length is 255, and there is no
        // save.
        if (StringUtils.isEmpty(description))
        {
            /*
             * Since we do not enforce description as a required value we will treat
             * an empty description as null
             */
            this.internalAssociation.removeValue("description");
        }
        else if (description.length() > FIELD_MAX_LENGTH)
        {
            throw new IllegalArgumentException("Theme.setDescription: description must be less than 255 characters.");
        }
        else
        {
            this.internalAssociation.setValue("description", description);
        }
    }

    /**
     * Do not call this method - it is reserved for <CODE>ThemeManager</CODE>.
     */
    protected Association getInternalAssociation()
    {
        return this.internalAssociation;
    }

    /**
     * @see com.ixrotia.authorization.Permissionable#hasEndUserPermissions()
     */
    public boolean hasEndUserPermissions()
    {
        return false;
    }

    /**
     * @see com.ixrotia.authorization.Permissionable#getAuthorizationSpace(java.lang.String)
     */
    public AuthorizationSpace getAuthorizationSpace(String spaceType) throws AuthorizationSpaceException
    {
        // Only "std" and "cst" are valid. Anything else, including null, is an
        // IllegalArgumentException. "cst" gets the checked exception because themes have only the
        // standard space.
        if ((spaceType == null) || !(spaceType.equals("std") || spaceType.equals("cst")))
        {
            throw new IllegalArgumentException("called getAuthorizationSpace(String) with a null or invalid parameter: \"" + spaceType + "\".");
        }
        else if (spaceType.equals("cst"))
        {
            throw new AuthorizationSpaceException("themes only have a standard space.");
        }

        AuthorizationManager am = AuthorizationManager.getAuthorizationManager();
        AuthorizationSpace as = null;
        try
        {
            as = am.getAuthorizationSpace("theme");
        }
        catch (AuthorizationSpaceException e)
        {
            // A lookup failure is logged and passed on to the caller.
            LOG.error("getAuthorizationSpace error=" + e.getMessage());
            throw e;
        }

        return as;
    }

    /**
     * Returns the styles this theme associates with the templates in the system.
     */
    public Collection getChildShareableRepositoryElements()
    {
        Collection result = new LinkedList();

        TemplateManager mgr = TemplateManager.getInstance();
        // Without an SQLTemplateManager the result is an empty collection, not an error.
        if ((mgr == null) || !(mgr instanceof SQLTemplateManager))
        {
            LOG.error("Theme.getChildShareableRepositoryElements: There is no SQLTemplateManager in the system.");
            return result;
        }
        SQLTemplateManager sqlManager = (SQLTemplateManager) mgr;

        /*
         * get all templates in the system and for each get the style associated
         * by this theme. add any styles to the collection.
         */
        Enumeration e = sqlManager.getAllSQLTemplates();
        while (e.hasMoreElements())
        {
            Template template = (Template) e.nextElement();
            Style style = this.getStyle(template);
            // Templates with no style for this theme add nothing, so the collection holds at most
            // one style per template.
            if (style != null)
            {
                result.add(style);
            }
        }

        return result;
    }

    /**
     * 2 <CODE>Theme</CODE>s are considered equal iff their UIDs are equal
     */
    public boolean equals(Object object)
    {
        boolean result = false;
        if (this == object)
        {
            result = true;
        }
        else if ((object != null) && (this.getClass() == object.getClass()))
        {
            Theme other = (Theme) object;
            result = (this.getUID().equals(other.getUID()));
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Consistent with equals, since both use only the UID.
        return this.getUID().hashCode();
    }
}
