/*
 * Builds the HTML for one table header cell with no sort control, from a title, optional width,
 * alignment and nowrap flag set at construction. getHeaderHtml assembles the th element in a
 * buffer, adding width and title only when non-empty, with alignment markup and row and column
 * spans from inherited members.
 */
package com.ixrotia.taglib.html.table;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class UnsortableHeader extends AbstractTableHeader
{
    String title;
    String colWidth;
    int alignment;
    boolean nowrap;
    /**
     * The logger's class is resolved by name through loadClass and kept in cachedClass.
     */
    private static final LogWrapper LOG = new LogWrapper(UnsortableHeader.cachedClass == null ? (UnsortableHeader.cachedClass = loadClass("com.ixrotia.taglib.html.table.UnsortableHeader")) : UnsortableHeader.cachedClass, "com.ixrotia.taglib.html.table");
    
    public UnsortableHeader(String title, String colWidth, int alignment)
    {
        // Delegates with nowrap false, so cells built this way may wrap.
        this(title, colWidth, alignment, false);
    }

    public UnsortableHeader(String title, String colWidth, int alignment, boolean nowrap)
    {
        super(alignment);

        this.title = title;
        this.colWidth = colWidth;
        this.alignment = alignment;
        this.nowrap = nowrap;
    }

    public String getHeaderHtml(Map args)
    {
        String sortType = (String)args.get("epi_sort_field");
        String sortDir = (String)args.get("epi_sort_direction");
        StringBuffer buffer = new StringBuffer(250);

        //  start of the header cell
        buffer.append("<th ");
        
         if ( nowrap )
         {
             buffer.append("nowrap ");
         }
         buffer.append("class=\"font-list-header\" valign=\"middle\" ").append(getAlignmentHtml());
         buffer.append(" scope=\"col\" ").append(" rowspan=\'").append(rowSpan).append("\'").append(" colspan=\'").append(colSpan).append("\'");
        
        // An empty or null width leaves the attribute out entirely.
        if ( !StringUtils.isEmpty(colWidth))
        {
            buffer.append(" width=\"").append(colWidth).append("\"");
        }

        //  leading space before the title
        buffer.append(">&nbsp;");
        
        if ( !StringUtils.isEmpty(title) )
        {
            buffer.append(title);
        }

        //  end of the header cell
        buffer.append("</th>");

        return buffer.toString();
    }
    static Class cachedClass;
    
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class becomes an Error, failing static initialisation instead of leaving
            // LOG unset.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
