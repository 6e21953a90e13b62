/*
 * Imports themes from a "theme-list" DOM element. importObject hands each "theme" element to
 * importTheme, and a theme that throws ImportException is logged and skipped so the rest still
 * load. importTheme reuses or creates the theme through ThemeManager, registers its UID and clears
 * its current contents. It then rebuilds the theme from its "font", "color" and "style" children,
 * in that order, and adds it to the imported objects. Fonts and colors are shared properties,
 * looked up or created through ThemePropertyManager and then given a value on this theme; styles
 * pair a template with a style that are resolved by UID.
 */
package com.ixrotia.template;

import com.ixrotia.common.StringUtils;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.ImportException;
import com.ixrotia.deployment.XMLImporterBase;
import com.ixrotia.deployment.XMLMasterImporter;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Imports theme from exported XML file.
 * 
 * @see XMLMasterImporter
 */
public class XMLThemeImporter extends XMLImporterBase
{
    /**
     * Creates new importer
     * 
     * @param masterImporter
     *            master importer
     */
    public XMLThemeImporter(XMLMasterImporter masterImporter)
    {
        super(masterImporter);
    }

    /**
     * Returns the single node name "theme-list", which is the only element name importObject acts
     * on.
     */
    public Collection getResponsibilities()
    {
        return Collections.singleton("theme-list");
    }

    /**
     * Declares no dependencies, but importStyle still resolves templates and styles through
     * UIDRegistry, so those objects must already be registered when a theme's styles are imported.
     */
    public Collection getDependencies()
    {
        return Collections.EMPTY_LIST;
    }

    public void importObject(Node themeList) throws ImportException
    {
        // A node with any other name is ignored without logging anything.
        if ("theme-list".equals(themeList.getNodeName()))
        {
            Element element = (Element) themeList;
            // getElementsByTagName searches all descendants, not only direct children, so nested
            // "theme" elements are imported as well.
            NodeList themes = element.getElementsByTagName("theme");
            
            this.getLogger().log(DeploymentLogger.INFORMATION, "Themes", "theme-list", new FormattableString("theme-list",Locale.US), new FormattableString( "Starting ...",Locale.US));

            // Each theme is imported on its own: an ImportException from one theme is logged
            // through logFailure and the loop moves on to the next.
            for (int i = 0; i < themes.getLength(); i++)
            {
                try
                {
                    importTheme(themes.item(i));
                }
                catch (ImportException e)
                {
                    logFailure(e, themes.item(i));
                }
            }
        }
    }

    /**
     * Builds the failure log entry from the theme node's own "uid" and "title" children, using the
     * uid as the display title when the node has no title.
     */
    private void logFailure(Throwable e, Node node)
    {
        String uid = DOMUtils.getChildValue(node, "uid");
        String title = DOMUtils.getChildValue(node, "title");
        
        if (title == null) title = uid;

        this.getLogger().logFailure(e, "Themes", uid, new FormattableString(title,Locale.US), new FormattableString(e.getMessage(),Locale.US));
    }

    /**
     * Imports theme
     * 
     * @param themeNode -
     *            xml themeNode that represents theme data
     */
    public void importTheme(Node themeNode) throws ImportException
    {
        // new Boolean(String) is true only for "true" in any case. So a missing "is-system" gives
        // false and a missing "visible" gives true, while a present value such as "yes" gives
        // false for both.
        String uid               = DOMUtils.getChildValue(themeNode, "uid");
        String title             = DOMUtils.getChildValue(themeNode, "title");
        String description       = DOMUtils.getChildValue(themeNode, "description");
        String friendlyID        = DOMUtils.getChildValue(themeNode, "friendly-id");
        String sSystem           = DOMUtils.getChildValue(themeNode, "is-system") == null ? "false" : DOMUtils.getChildValue(themeNode, "is-system");
        boolean system           = (new Boolean(sSystem)).booleanValue();
        String sVisible          = DOMUtils.getChildValue(themeNode, "visible") == null ? "true" : DOMUtils.getChildValue(themeNode, "visible");
        boolean visible          = (new Boolean(sVisible)).booleanValue();
        Theme theme              = null;
        ThemeManager tm          = ThemeManager.getInstance();
        
        // -- If theme already exists, use it.
        try
        {
            // Reuses an existing theme with this uid. On UIDException a warning is logged and
            // theme stays null, so the next step creates a new one.
            theme = (Theme)tm.getObjectFromUID(uid);
        }
        catch (UIDException ex)
        {
            this.getLogger().log(DeploymentLogger.WARNING,"Themes", uid, new FormattableString(title,Locale.US), new FormattableString("cannot get theme from ThemeManager. Creation of a new one will be attempted",Locale.US));
        }
        
        // An existing theme has its title and description overwritten with the XML values, even
        // when those values are null.
        if (theme == null)
            theme = tm.createTheme(uid, title, description);
        else
        {
            theme.setTitle(title);
            theme.setDescription(description);
        }

        // Only the case where createTheme yields null aborts the import, and importObject catches
        // the ImportException thrown here.
        if (theme == null)
        {
            this.getLogger().log(DeploymentLogger.ERROR,"Themes", uid, new FormattableString(title,Locale.US), new FormattableString("Cannot create theme",Locale.US));
            throw new ImportException("Cannot create theme with uid: " + uid);
        }
        
        // Register the UID, then set the friendly ID if it differs.
        try
        {
            // The registration flags come from "is-system" and "visible". If registerUID throws
            // UIDException, the friendly-ID update on the next line is skipped as well, with
            // nothing logged. A ThemeException is logged as an error and the import continues.
            UIDRegistry.getInstance().registerUID(theme, system, visible);
            if (!StringUtils.equals(theme.getFriendlyID(), friendlyID)) theme.setFriendlyID(friendlyID);
        }
        catch (ThemeException ex)
        {
            this.getLogger().log(DeploymentLogger.ERROR,ex,"Themes", uid, new FormattableString(title,Locale.US), new FormattableString("Cannot set the friendly ID for theme",Locale.US));
        }
        catch (UIDException e)
        {
            // UID registration failures are ignored
        }

        // Remove any styles or theme properties we might currently have
        theme.clear();
        
        // The theme was cleared just above, so only fonts, colors and styles present in this XML
        // remain. Fonts and colors are applied before styles.
        NodeList fonts = DOMUtils.getNodesByName(themeNode, "font");
        for (int i = 0; i < fonts.getLength(); i++)
            importFont(theme, fonts.item(i));

        NodeList colors = DOMUtils.getNodesByName(themeNode, "color");
        for (int i = 0; i < colors.getLength(); i++)
            importColor(theme, colors.item(i));

        // Real styles now

        NodeList styles = DOMUtils.getNodesByName(themeNode, "style");
        // Styles come last and depend on templates and styles that can already be found by UID.
        for (int i = 0; i < styles.getLength(); i++)
            importStyle(theme, styles.item(i));

        // The theme is recorded as imported even when some of its fonts, colors or styles failed
        // and were only logged.
        getImportedObjects().add(theme);
    }

    /**
     * Finds the shared font by name. A new font gets its console and end-user descriptions and
     * groups from the XML, but an existing font only has its description, default value and
     * default flag overwritten. The display flag is applied in both cases. The theme's own value
     * for the font is then set and the theme is saved.
     */
    private void importFont(Theme theme, Node fontNode)
    {
        String name                 = DOMUtils.getChildValue(fontNode, "name");
        String description          = DOMUtils.getChildValue(fontNode, "description");
        String defaultValue         = DOMUtils.getChildValue(fontNode, "default-value");
        String sIsDefault           = DOMUtils.getChildValue(fontNode, "is-default");
        String value                = DOMUtils.getChildValue(fontNode, "value");

        // User friendly font descriptions
        String console_description  = DOMUtils.getChildValue(fontNode, "console_description");
        String end_user_description = DOMUtils.getChildValue(fontNode, "end_user_description");
        String console_group        = DOMUtils.getChildValue(fontNode, "console_group");
        String end_user_group       = DOMUtils.getChildValue(fontNode, "end_user_group");
        String display_to_end_users = DOMUtils.getChildValue(fontNode, "display_to_end_users");
    

        // A missing "is-default" gives false, because new Boolean(null) is false.
        boolean isDefault        = (new Boolean(sIsDefault)).booleanValue();
        ThemePropertyManager tpm = ThemePropertyManager.getInstance();
        Font font                = tpm.getFont(name);  
            
        try
        {
            if (font == null)
            {
                // Create new font
                font = tpm.createFont(name, description, defaultValue, isDefault);
                
                if (console_description != null)
                    font.setConsoleDescription(console_description);
                
                if (end_user_description != null)
                    font.setEndUserDescription(end_user_description);

                if (console_group != null)
                    font.setConsoleGroup(console_group);
                
                if (end_user_group != null)
                    font.setEndUserGroup(end_user_group);
  
            }
            else
            {
                // Font already exists. Modify it
                font.setDescription(description);
                font.setDefaultValue(defaultValue);
                font.setDefault(isDefault);
            }
                        
            if (display_to_end_users != null)
                font.setDisplayToEndUsers((new Boolean(display_to_end_users)).booleanValue());
            
            // One save persists either the newly created font or the changes made to the existing
            // one.
            font.save();
        }
        catch(ThemePropertyException ex)
        {
            // After this error, font may still be non-null: for example, an existing font whose
            // save failed. In that case the theme value below is still applied.
            this.getLogger().log(DeploymentLogger.ERROR,ex,"Fonts", name, new FormattableString(name,Locale.US), new FormattableString("cannot be created",Locale.US));
        }
        		
		// A null font here means no font could be found or created, so it is reported as not
		// deployed.
		if (font != null)
		{
			try
			{
				// With no "value" child the theme gets no value for this font, yet the theme is
				// still saved.
				if (value != null)
					theme.setFontValue(font, value);
				theme.save();
			}
			catch (ThemeException ex)
			{
		        this.getLogger().log(DeploymentLogger.WARNING,"Fonts", name, new FormattableString(name,Locale.US), new FormattableString("cannot save",Locale.US));
			}
		    // Runs even after the "cannot save" warning above, so a font can be logged as both a
		    // warning and a success.
		    this.getLogger().logSuccess("Fonts", name, new FormattableString(name,Locale.US));
		} 
		else
		{
		    this.getLogger().logFailure("Fonts", name, new FormattableString(name,Locale.US), new FormattableString("Not deployed",Locale.US));
		}
		
                
    }

    /**
     * Follows the same steps as importFont, for the shared colors, but sets the theme value even
     * when the XML has no "value" child.
     */
    private void importColor(Theme theme, Node colorNode)
    {
        String name                 = DOMUtils.getChildValue(colorNode, "name");
        String description          = DOMUtils.getChildValue(colorNode, "description");
        String defaultValue         = DOMUtils.getChildValue(colorNode, "default-value");
        String sIsDefault           = DOMUtils.getChildValue(colorNode, "is-default");
        String value                = DOMUtils.getChildValue(colorNode, "value");
       
        // User friendly color descriptions
        String console_description  = DOMUtils.getChildValue(colorNode, "console_description");
        String end_user_description = DOMUtils.getChildValue(colorNode, "end_user_description");
        String console_group        = DOMUtils.getChildValue(colorNode, "console_group");
        String end_user_group       = DOMUtils.getChildValue(colorNode, "end_user_group");
        String display_to_end_users = DOMUtils.getChildValue(colorNode, "display_to_end_users");

        boolean isDefault        = (new Boolean(sIsDefault)).booleanValue();
        ThemePropertyManager tpm = ThemePropertyManager.getInstance();
        Color color              = null;                 
        
        color = tpm.getColor(name);  
            
        try
        {
            if (color == null)
            {
                // Create new color
                color = tpm.createColor(name, description, defaultValue, isDefault);
                
                if (console_description != null)
                    color.setConsoleDescription(console_description);
                
                if (end_user_description != null)
                    color.setEndUserDescription(end_user_description);

                if (console_group != null)
                    color.setConsoleGroup(console_group);
                
                if (end_user_group != null)
                    color.setEndUserGroup(end_user_group);
            }
            else
            {
                // Color already exists. Modify it
                color.setDescription(description);
                color.setDefaultValue(defaultValue);
                color.setDefault(isDefault);
            }
            
            if (display_to_end_users != null)
                color.setDisplayToEndUsers((new Boolean(display_to_end_users)).booleanValue());

            color.save();
        }
        catch(ThemePropertyException ex)
        {
            this.getLogger().log(DeploymentLogger.ERROR,ex,"Colors", name, new FormattableString(name,Locale.US), new FormattableString("cannot be created",Locale.US));
        }
                
        if (color != null)
		{
			try
			{
				// Unlike importFont, setColorValue is called even when value is null.
				theme.setColorValue(color, value);
				theme.save();
			}
			catch (ThemeException ex)
			{
		        this.getLogger().log(DeploymentLogger.WARNING,"Colors", name, new FormattableString(name,Locale.US), new FormattableString("cannot save",Locale.US));
			}
		    this.getLogger().logSuccess("Colors", name, new FormattableString(name,Locale.US));
		} 
		else
		{
		    this.getLogger().logFailure("Colors", name, new FormattableString(name,Locale.US), new FormattableString("Not deployed",Locale.US));
		}
		
		
        
    }

    private void importStyle(Theme theme, Node styleNode)
    {
        // Look up the template first
        // Then look up the style
        // This assumes that the styles have already been imported
        
        String templateUID      = DOMUtils.getChildValue(styleNode, "template-uid");
        String styleUID         = DOMUtils.getChildValue(styleNode, "style-uid");

        Template template       = null;
        Style style             = null;

        try
        {
            // A UIDException is logged as an error and leaves template null, which leads to the
            // "Not deployed" failure below.
            template = (Template)UIDRegistry.getInstance().getObjectFromUID(templateUID);
        }
        catch (UIDException ex)
        {
		    this.getLogger().log(DeploymentLogger.ERROR,ex,"Style Types", templateUID, new FormattableString(theme.getTitle(),Locale.US), new FormattableString("cannot retrieve template from UIDRegistry",Locale.US));
        }
        
        // The style is only looked up when the template was found. A missing template therefore
        // logs the template error and the failure, but no style error.
        if (template != null)
        {
            try
            {
                style = (Style)UIDRegistry.getInstance().getObjectFromUID(styleUID);
            }
            catch (UIDException ex)
            {
                this.getLogger().log(DeploymentLogger.ERROR,ex,"Styles", styleUID, new FormattableString(theme.getTitle(),Locale.US), new FormattableString("cannot retrieve style from UIDRegistry",Locale.US));
            }
        }
        
        // Both objects must resolve. For example, a known template with an unknown style uid logs
        // the style error and then "Not deployed" under the theme's uid.
        if(template != null && style != null)
        {
            try
            {
                theme.setStyle(template, style);
                theme.save();

                // The success entry is keyed by the theme's uid and names the template and style
                // titles.
                this.getLogger().logSuccess("Theme Styles", theme.getUID(), new FormattableString("Template ["+template.getTitle()+"]-Style ["+style.getTitle()+"]",Locale.US));
            }
            catch (ThemeException ex)
            {
                this.getLogger().log(DeploymentLogger.ERROR,ex,"Theme Styles", templateUID + " " + styleUID, new FormattableString(theme.getTitle(),Locale.US), new FormattableString("cannot save theme with style",Locale.US));
            }
        } else
		{
			this.getLogger().logFailure("Theme Styles", theme.getUID(), new FormattableString(theme.getTitle(),Locale.US), new FormattableString("Not deployed",Locale.US));		    
		}
    }
}
