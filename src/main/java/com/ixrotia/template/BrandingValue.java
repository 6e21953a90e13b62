/*
 * Holds one branding entry: a type key paired with a Style or a Theme, plus the scope it applies
 * to (site, template, menu item, cell, page and a guest-user flag). All state is set by the
 * constructors and only read through getters. equals and hashCode both cover every field, so
 * instances built from equal parts act as one key in hash-based collections.
 */
package com.ixrotia.template;

import com.ixrotia.navigation.MenuItem;
import com.ixrotia.page.Page;
import com.ixrotia.site.Site;

public class BrandingValue
{   
    /**
     * Style type keys for system or site scope; the type is stored as given, so nothing here
     * checks that it matches the Style or Theme passed alongside it.
     */
    public static final String TYPE_SYSTEM_DEFAULT_GRID_STYLE = "system-default-grid-style";
    public static final String TYPE_SYSTEM_PAGE_CONTENT_GRID_STYLE = "system-page-content-grid-style";
    public static final String TYPE_SITE_DEFAULT_GRID_STYLE = "site-default-grid-style";
    public static final String TYPE_SITE_PAGE_CONTENT_GRID_STYLE = "site-page-content-grid-style";
    public static final String TYPE_SITE_PAGE_CONTENT_STYLE = "site-page-content-style";
    public static final String TYPE_SITE_MENUITEM_GRID_STYLE = "site-menuitem-grid-style";
    public static final String TYPE_SITE_PANEL_CHROME_STYLE = "site-panel-chrome-style";
    public static final String TYPE_SITE_PAGE_GRID_STYLE = "site-page-grid-style";

    /**
     * Theme type keys, covering a console scope besides the default, page-content and menu-item
     * scopes.
     */
    public static final String TYPE_SYSTEM_CONSOLE_THEME = "system-console-theme";
    public static final String TYPE_SYSTEM_DEFAULT_THEME = "system-default-theme";
    public static final String TYPE_SYSTEM_PAGE_CONTENT_THEME = "system-page-content-theme";
    public static final String TYPE_SITE_CONSOLE_THEME = "site-console-theme";
    public static final String TYPE_SITE_DEFAULT_THEME = "site-default-theme";
    public static final String TYPE_SITE_PAGE_CONTENT_THEME = "site-page-content-theme";
    public static final String TYPE_SITE_MENUITEM_THEME = "site-menuitem-theme";

    /**
     * Every field is private and assigned only in a constructor; any field a constructor does not
     * take stays null, or false for guestUser.
     */
    private String type;
    private Style style;
    private Template template;
    private Theme theme;
    private Site site;
    private MenuItem menuItem;
    private String cellID;
    private boolean guestUser;
    private Page page;

    /**
     * Delegates with guestUser false, so the result equals one built by the seven-argument style
     * form with false and the same other parts.
     */
    public BrandingValue(String type, Style style, Site site, Template template, MenuItem menuItem, String cellID)
    {
            this(type, style, site, template, menuItem, cellID, false);
    }
    
    public BrandingValue(String type, Theme theme, Site site, Template template, MenuItem menuItem, String cellID)
    {
            this(type, theme, site, template, menuItem, cellID, false);
    }

    /**
     * Page-scoped form: menuItem, cellID and theme stay null and guestUser stays false, so it can
     * equal a menu-item value only when page, menuItem and cellID are all null in both.
     */
    public BrandingValue(String type, Style style, Site site, Template template, Page page)
    {
        this.type = type;
        this.style = style;
        this.site = site;
        this.template = template;
        this.page = page;
    }
    
    /**
     * The style and theme forms mirror each other; each leaves the other of style or theme null,
     * so a style value never equals a theme value unless both hold null there.
     */
    public BrandingValue(String type, Style style, Site site, Template template, MenuItem menuItem, String cellID, boolean guestUser)
    {   
        this.type = type;
        this.style = style;
        this.site = site;
        this.template = template;
        this.menuItem = menuItem;
        this.cellID = cellID;
        this.guestUser = guestUser;        
    }
    
    public BrandingValue(String type, Theme theme, Site site, Template template, MenuItem menuItem, String cellID, boolean guestUser)
    {   
        this.type = type;
        this.theme = theme;
        this.site = site;
        this.template = template;
        this.menuItem = menuItem;
        this.cellID = cellID;
        this.guestUser = guestUser;        
    }    

    public String getType()
    {  
        return type;
    }
        
    public Style getStyle()
    {  
        return style;
    }      
    
    public Theme getTheme()
    {    
        return theme;
    }
    
    
    public Site getSite()
    {  
        return site;
    }
    
    public Template getTemplate()
    {  
        return template;
    }
    
    public MenuItem getMenuItem()
    {  
        return menuItem;
    }
    
    public String getCellID()
    {  
        return cellID;
    }
    
    public Page getPage()
    {   
        return page;
    }  
    
    public boolean isGuestUser() 
    {       
        
        return guestUser;
    }

    /**
     * Each field is compared null-safely, with two nulls matching and otherwise the field's own
     * equals deciding; getClass rather than instanceof means a subclass instance never equals a
     * plain BrandingValue.
     */
    public boolean equals(Object object) {
        boolean result = false;
        if (this == object) {
            result = true;
        } else if ((object == null) || (getClass() != object.getClass())) {
            result = false;
        } else {
            BrandingValue other = (BrandingValue) object;
            result = ((type == null && other.type == null) || (type != null && type.equals(other.type))) &&
                     ((site == null && other.site == null) || (site != null && site.equals(other.site))) &&
                     ((template == null && other.template == null) || (template != null && template.equals(other.template))) &&
                     ((style == null && other.style == null) || (style != null && style.equals(other.style))) &&
                     ((theme == null && other.theme == null) || (theme != null && theme.equals(other.theme))) &&
                     ((menuItem == null && other.menuItem == null) || (menuItem != null && menuItem.equals(other.menuItem))) &&
                     ((cellID == null && other.cellID == null) || (cellID != null && cellID.equals(other.cellID))) &&
                     ((page == null && other.page == null) || (page != null && page.equals(other.page))) &&
                     guestUser == other.guestUser;
        }
        return result;
    }

    /**
     * Sums the field hashes, using 0 for null and 1 for a true guestUser, so equal values get
     * equal codes; int addition wraps silently on overflow, and because a sum ignores order,
     * swapping the strings in type and cellID gives the same code.
     */
    public int hashCode() {
        int result = 0;
        result += (type != null ? type.hashCode() : 0);
        result += (site != null ? site.hashCode() : 0);
        result += (template != null ? template.hashCode() : 0);
        result += (style != null ? style.hashCode() : 0);
        result += (theme != null ? theme.hashCode() : 0);
        result += (menuItem != null ? menuItem.hashCode() : 0);
        result += (cellID != null ? cellID.hashCode() : 0);
        result += (page != null ? page.hashCode() : 0);
        result += (guestUser ? 1 : 0);
        return result;
    }
}
