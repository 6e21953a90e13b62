package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattingContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.internal.WebUtils;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.display.DisplayState;
import com.garderen.portal.website.admin.external.display.ListDisplayState;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Generate the title for a page, which is either the title property of the
 * DisplayState if no search was conducted, or "Search results for: <search>" if
 * a search was done.
 */
public class PageTitleTag extends TagSupport
    {
    /** This is the name of the property on the nested DisplayState to 
     *  get the page title from.  This property name is relative to the 
     *  nested DisplayState.  This is an optional attribute. */
    private String _titleproperty;
    
    /**
     * This is static, so it is built once for the class and formatted per request with that
     * request's context.
     */
    private static final Formattable labelSearchResultsFor = I18nHelper.getComponentFormattable ("vgn_system_component", "page_title_tag.label_search_results_for", "Search Results for", null);

    /** This is the logger of this class. */
    private LogWrapper _log = new LogWrapper(this.getClass(),
					"com.garderen.portal.website.admin.taglib");
    
    static Class initDisplayTagClass;

    /**
     * A non-blank search term takes precedence over the title property.
     */
    public int doStartTag()
	throws JspException
	{
	String pagetitle = null;
  
	// access initdisplay object
	InitDisplayTag initdisplay = (InitDisplayTag)TagSupport.findAncestorWithClass(this,
	    initDisplayTagClass==null?(initDisplayTagClass=classForName("com.garderen.portal.website.admin.taglib.InitDisplayTag")):initDisplayTagClass);
    if (initdisplay == null)
	    {
	    _log.debug("PageTitleTag: tag must be a child of InitDisplayTag");
	    return SKIP_BODY;
	    }
    	
        AdminRequest adminReq = initdisplay.getAdminRequest ();
	    DisplayState displaystate = initdisplay.getDisplayState();
        FormattingContext ctx = adminReq.getFormattingContext ();

    // Without titleproperty, pagetitle stays null and only a search can produce a heading.
    if (_titleproperty != null)
        pagetitle = TagUtils.getTextPropertyFromBean(displaystate, _titleproperty, ctx);
        
    // check for a search term, get the "Search Results for" text.
    String searchTerm = null;
    // Only list display states carry a search term; every other state shows the title.
    if (displaystate instanceof ListDisplayState) {
        searchTerm = ((ListDisplayState)displaystate).getSearchTerm();
	    } // endif

    // generate html
    StringBuffer output = new StringBuffer();
    // A search term made only of whitespace counts as no search.
    if (StringUtils.isEmptyIgnoreWhitespace(searchTerm)) {
	// there's no search term; the page title is optional, so don't
	// generate it if not specified 
        if (!StringUtils.isEmptyIgnoreWhitespace(pagetitle))
	    output.append("<h1>").append(pagetitle).append("</h1>");
    } else {
	// we got a search term.  print 
	// the localized "Search Results for: <search term>" string. 
	searchTerm = ": " + WebUtils.charsToXMLEntities(searchTerm);
	// The output is "<h1>label: term</h1>", and the colon comes from the prefix added to
	// searchTerm above.
	output.append("<h1>").append(labelSearchResultsFor.format (ctx));
	output.append(searchTerm).append("</h1>");
	} // endif

    JspWriter out = pageContext.getOut();
    try {
	out.print(output.toString());
    } catch (IOException e) {
	throw new JspTagException("PageTitleTag: "+e.getMessage());
	} // end try/catch
    return SKIP_BODY;
    } // end doStartTag
    
    /**
     * The title property is cleared so a reused instance starts without it. EVAL_PAGE lets the
     * rest of the page render.
     */
    public int doEndTag()
	{
	_titleproperty = null;
	return EVAL_PAGE;
	} // endDoEndTag
    
    public String getTitleproperty()
	{
	return _titleproperty;
	} // endGetTitleProperty

    public void setTitleproperty(String newTitlepropertyName)
	{
	_titleproperty = newTitlepropertyName;
	} // endSetTitleProperty
    /*------------
     * static helper
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        } // end try/catch
    } // end classForName
    /*------------*/

    } // endPageTitleTag
