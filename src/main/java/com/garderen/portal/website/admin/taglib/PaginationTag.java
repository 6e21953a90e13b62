/*
 * Renders a row of previous and next links around the current item range for a paged list display.
 * doStartTag finds the enclosing InitDisplayTag and requires its display state to be a
 * ListDisplayState. It then passes that state, with the request and response, to
 * generatePagination, which builds the HTML into a buffer that is printed in one write. Each
 * active link copies the current request parameters, clears the list navigation ones and adds a
 * single direction flag. An unavailable direction gets its label in a dimmed span instead of a
 * link.
 */
package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.control.DisplayResponse;
import com.garderen.portal.website.admin.external.display.ListDisplayState;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Creates a bottom row of prev and next links for tables.
 */

public class PaginationTag extends TagSupport 
    {

    /**
     * Both labels are built once at class initialization and formatted on each call with the
     * request's formatting context.
     */
    private static final Formattable NEXT_TEXT = I18nHelper.getComponentFormattable("vgn_system_component", "pagination_tag.link_next", "Next", null);
    private static final Formattable PREV_TEXT = I18nHelper.getComponentFormattable("vgn_system_component", "pagination_tag.link_prev", "Prev", null);

    /** Style for "Next" and "Prev" links. */
    static final String CSS_NEXT_PREV = "epi-nextPrev";
    /** Style for grayed out and inactive links. */
    static final String CSS_DIM = "epi-dim";

    /** This is the logger of this class. */
    private LogWrapper _log = new LogWrapper(this.getClass(),
					"com.garderen.portal.website.admin.taglib");

    public PaginationTag()
	{
	super();
	}

    public int doStartTag()
	throws JspException
    {
	// access initdisplay object
	InitDisplayTag initdisplay = (InitDisplayTag)TagSupport.findAncestorWithClass(this,
	    initDisplayTagClass==null?(initDisplayTagClass=classForName("com.garderen.portal.website.admin.taglib.InitDisplayTag")):initDisplayTagClass);
	// Without an enclosing InitDisplayTag there is no state to page through, so the tag writes
	// nothing and skips its body.
	if (initdisplay == null)
	    {
	    _log.debug("Must be child of InitDisplayTag");
	    return this.SKIP_BODY;
	    }
	ListDisplayState displaystate = null;
	Object temp = initdisplay.getDisplayState();
	if (temp == null)
            {
	    _log.debug("Parent InitDisplayTag must have a value for displaystateclass");
	    return this.SKIP_BODY;
	    }
	// Only a ListDisplayState supplies the start and end indices and the previous and next flags,
	// so any other display state produces no output.
	if (temp instanceof ListDisplayState)
	    displaystate = (ListDisplayState)temp;
	else
            {
	    _log.debug("Parent InitDisplayTag must have a ListDisplayState");
	    return this.SKIP_BODY;
	    }
	
	DisplayResponse response = initdisplay.getDisplayResponse();
	AdminRequest request = initdisplay.getAdminRequest();
	StringBuffer pagination = new StringBuffer();

	// generatePagination only appends to the buffer, so if it throws, nothing has been written to
	// the page yet.
	generatePagination(pagination, displaystate, request, response);

	// spit it out.
	JspWriter writer = pageContext.getOut();
	try
            {
	    writer.print(pagination.toString());
            }
	catch (IOException e)
            {
	    throw new JspTagException("PaginationTag.doStartTag: "+e.getMessage());
            }

	// done.
	return this.SKIP_BODY;
    }

    /**
     * Append the NEXT and PREV links to the given buffer.
     */
    protected static void generatePagination (StringBuffer sb, ListDisplayState ds,
            AdminRequest request, DisplayResponse response) 
	{
	String compName = request.getComponentID ();
	String dispName = request.getDisplayID ();
	int start = ds.getStartIndex ();
	int end   = ds.getEndIndex   ();

	// build "prev" URL.
	if (ds.hasPrevious ()) {
	    // Each link builds its own map, so the prev and next URLs never share a direction flag,
	    // while all other current parameters carry over.
	    HashMap urlParams = new HashMap();
	    urlParams.putAll(request.getParameterMap());
	    // clear out list navigation parameters
	    TagUtils.clearListNavigationParams(urlParams);
	    // Once the navigation parameters are cleared, this flag alone tells the display to move
	    // back one page.
	    urlParams.put ("_epi_ds_prev", "true");
	    AdminURL prevURL = response.createDisplayAdminURL (compName, dispName, urlParams);
	    sb.append ("<a href=\"").append (prevURL.toString ()).append ("\"");
	    sb.append (" target=\"_parent\" class=\"").append (CSS_NEXT_PREV).append ("\">");
	    } else {
	    sb.append ("<span class=\"").append (CSS_DIM).append ("\">");
	    }
	// The label is written the same way whether it is active or not; the opening and closing
	// wrappers must both test hasPrevious so they match.
	sb.append ("&laquo; ").append(PREV_TEXT.format(request.getFormattingContext()));
	if (ds.hasPrevious ())
	    sb.append ("</a>");
	else
	    sb.append ("</span>");

	// display start and end indices.
	if (ds.isListNotEmpty ()) {
	    // For example, a start of 11 and an end of 20 give " | 11-20 | ", while an empty list
	    // shows " | -- | ".
	    sb.append (" | ").append (start).append ("-").append (end).append (" | ");
	    } else {
	    sb.append (" | -- | ");
	    }

	// build "next" URL.
	if (ds.hasNext ()) {
	    HashMap urlParams = new HashMap();
	    urlParams.putAll(request.getParameterMap());
	    // clear out list navigation parameters
	    TagUtils.clearListNavigationParams(urlParams);
	    urlParams.put ("_epi_ds_next", "true");
	    AdminURL nextURL = response.createDisplayAdminURL (compName, dispName, urlParams);
	    sb.append ("<a href=\"").append (nextURL.toString ()).append ("\"");
	    sb.append (" target=\"_parent\" class=\"").append (CSS_NEXT_PREV).append ("\">");
	    } else {
	    sb.append ("<span class=\"").append (CSS_DIM).append ("\">");
	    }
	sb.append (NEXT_TEXT.format(request.getFormattingContext())).append (" &raquo;");
	if (ds.hasNext ()) {
	    sb.append ("</a>");
	    } else {
	    sb.append ("</span>");
	    } // endif

	} // endGeneratePagination

    /*------------
     * static helper
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // A missing class is rethrown as an Error, so callers fail at once instead of
            // receiving null.
            throw new NoClassDefFoundError(cnfe.getMessage());
        } // end try/catch
    } // end classForName
    /*------------*/

    static Class initDisplayTagClass;
    }
