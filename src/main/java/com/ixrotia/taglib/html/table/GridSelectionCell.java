package com.ixrotia.taglib.html.table;

import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.common.website.ComparatorUtils;
import com.ixrotia.common.website.RepositoryUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.site.Site;
import com.ixrotia.template.BrandingManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.garderen.portal.log.LogWrapper;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * TableCell to enable a selection drop-down list of template grids
 */
public class GridSelectionCell extends NonSelectableTableCellAdapter {

   private static final LogWrapper LOG = new LogWrapper(GridSelectionCell.class,
         "com.ixrotia.taglib.html.table");

   // Constructor sets
   protected String      uidType;
   protected Entity      currentUser;
   protected Site        currentSite;
   protected String      context;
   protected String      siteUID;
   protected boolean     sort;
   protected String      sortDirection;

   // form element constants
   public static final String TEMPLATE_UID_PREFIX      = "grid_";
   public static final String GRID_INHERIT             = "Use default";
   protected static final String SEPARATOR               = "----------------------------------------";
   protected static final String NOT_AUTHORIZED_PLACEHOLDER = "[Hidden Grid*]";

   protected static final String[] VISIBLE_PERM_IDS = {
      "visible"};

   /**
    * Initialize bean with values for instance members
    */
   public GridSelectionCell(
      Entity currentUser,
      Site currentSite,
      String context)
   {
      this.currentUser          = currentUser;
      this.currentSite          = currentSite;
      this.context              = context;
      this.sort                 = true;
      this.sortDirection        = "sort_ascending";

      if (currentSite != null)
      {
         // siteUID stays null without a site and is passed to the repository lookup unchanged.
         siteUID = currentSite.getUID();
      }
   }

   /**
    * Initialize bean with values for instance members
    */
   public GridSelectionCell(
      Entity currentUser,
      Site currentSite,
      String context,
      boolean sort,
      String sortDirection)
   {
      this.currentUser          = currentUser;
      this.currentSite          = currentSite;
      this.context              = context;
      this.sort                 = sort;
      this.sortDirection        = sortDirection;

      if (currentSite != null)
      {
         siteUID = currentSite.getUID();
      }
   }

   /**
    * Retrieve the Template object that this cell is attached to and render the selection drop-down for grids.
    * @param args
    */
   public String getCellHtml(Map args)
   {
      Object object = args.get("cellData");

      // The element name is the prefix plus the template UID. When cellData is not a Template, the
      // name stays the bare prefix and a null template goes to the style lookup and authorization
      // check.
      String selectName = TEMPLATE_UID_PREFIX; // form element name
      List elements = new LinkedList();
      String uidType = "Grids";
      Template template = null;

      if (object instanceof Template)
      {
         template = (Template) object;
         selectName += template.getUID();
      }

      // Grid currently assigned to the template
      BrandingManager brandingMgr = BrandingManager.getInstance();
      // context must not be null. The system context reads the server-level grid style, any other
      // context the site's.
      Style currentGrid = context.equals("epi_context_system") ?
         brandingMgr.getSystemPageContentGridStyle(template, false) :
         brandingMgr.getSitePageContentGridStyle(currentSite, template, false);

      try
      {
         // On failure the list stays empty, so only the default option is rendered.
         elements = RepositoryUtils.getRepositoryItems(uidType, siteUID, context);
      }
      catch (RepositoryException re)
      {
         LOG.error("GridSelectionCell.getCellHtml: Unable to get list of Grids.", re);
      }

      if (sort)
      {
         Comparator comparator = ComparatorUtils.getComparator("sort_by_title", uidType, currentSite);
         if (comparator != null)
         {
            Collections.sort(elements, "sort_descending".equals(sortDirection) ? Collections.reverseOrder(comparator) : comparator);
         }
      }

      StringBuffer buffer = new StringBuffer(150);
      buffer.append("<td align=\"left\" nowrap>&nbsp;\n");

      // check if user has permissions to see *this* template
      if (AuthorizationUtils.isAuthorized(template, currentUser, AuthorizationDictionary.SYSTEM_CONTEXT, VISIBLE_PERM_IDS))
      {
         buffer.append("  <select name=\"" + selectName + "\" class=\"font-form-item\">\n");

         // The default option's value is GRID_INHERIT whatever its label. It is selected when no
         // grid is assigned.
         buffer.append("    <option value=\"" + GRID_INHERIT + "\"");

         if (currentGrid == null)
         {
            buffer.append(" selected");
         }

         if (context.equals("epi_context_system"))
         {
            buffer.append(">Use server default</option>\n");
         }
         else
         {
            buffer.append(">Inherit</option>\n");
         }

         boolean separatorAdded = false;
         for (int i = 0; i < elements.size(); i++)
         {
             Style grid = (Style) elements.get(i);

             // add element to list if it is in the Site or this is the System Context
             // or it is the current selection
             if (currentSite != null               &&
                !context.equals("epi_context_system") &&
                !currentSite.contains(grid.getUID()) &&
                (currentGrid == null || !currentGrid.getUID().equals(grid.getUID())))
             {
                 continue;
             }

            // The separator goes before the first grid that passes the filter above.
            if (!separatorAdded)
            {
               separatorAdded = true;
               // The separator option carries an empty value
               buffer.append("    <option value=\"\">" + SEPARATOR + "</option>\n");
            }

            // check if user has permissions to see *this* grid
            if (AuthorizationUtils.isAuthorized(grid, currentUser, AuthorizationDictionary.SYSTEM_CONTEXT, VISIBLE_PERM_IDS))
            {
               // Grids the user may not see are left out, except the assigned one, which becomes
               // the placeholder below.
               buffer.append("    <option value=\"" + grid.getUID() + "\"");

               // is this grid the current selection?
               if (currentGrid != null &&
                   currentGrid.getUID().equals(grid.getUID()))
               {
                  buffer.append(" selected");
               }

               buffer.append(">" + escapeHtml(grid.getTitle()) + "</option>");
            }
            else if (currentGrid != null &&
                     currentGrid.getUID().equals(grid.getUID()))
            {
               // unauthorized listed grid for this section _IS_ the current selection;
               // show a selected placeholder with an empty value
               buffer.append("    <option value=\"\"");
               buffer.append(" selected");
               buffer.append(">" + NOT_AUTHORIZED_PLACEHOLDER + "</option>");
            }
         }
         buffer.append("  </select>\n");
      }
      // user isn't authorized to see *this* template,
      // so only the current grid's title or a placeholder is shown
      else if (currentGrid != null)
      {
         // Without access to the template, no select is rendered. The assigned grid's title shows
         // only if that grid is visible, otherwise the placeholder. With no assigned grid, the
         // GRID_INHERIT text shows.
         if (AuthorizationUtils.isAuthorized(currentGrid, currentUser,
            AuthorizationDictionary.SYSTEM_CONTEXT, VISIBLE_PERM_IDS))
         {
            buffer.append(escapeHtml(currentGrid.getTitle()));
         }
         else
         {
            buffer.append(NOT_AUTHORIZED_PLACEHOLDER);
         }
      }
      else
      {
         buffer.append(GRID_INHERIT);
      }

      buffer.append(" &nbsp;</td>\n");

      return buffer.toString();
   }

   /**
    * Encodes plain text for output as HTML element content.
    */
   private static String escapeHtml(String text)
   {
      // Null passes through unchanged. Escaping both quote characters lets the result also sit
      // inside a quoted attribute; "A&B" becomes "A&amp;B".
      if (text == null)
      {
         return null;
      }
      StringBuffer out = new StringBuffer(text.length() + 16);
      for (int i = 0; i < text.length(); i++)
      {
         char c = text.charAt(i);
         switch (c)
         {
            case '&':  out.append("&amp;");  break;
            case '<':  out.append("&lt;");   break;
            case '>':  out.append("&gt;");   break;
            case '"':  out.append("&quot;"); break;
            case '\'': out.append("&#39;");  break;
            default:   out.append(c);
         }
      }
      return out.toString();
   }
}
