/*
 * Renders the search bar for a paged list: a search box and search-field choice, the buttons for
 * the advanced user search, a page-size pulldown and the pagination links. doStartTag needs an
 * enclosing InitDisplayTag that holds a ListDisplayState and no enclosing InitFormTag. It reads
 * the search term, search property and page size from that state and builds all of the HTML in one
 * StringBuffer. The JavaScript helpers are written at most once per page, guarded by a
 * page-context attribute. SearchTei checks the attribute combinations when the page is translated.
 */
package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattingContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.ArrayUtils;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.components.c_shared_displays.AdvancedUserSearchClient;
import com.garderen.portal.website.admin.components.c_shared_displays.SharedDisplayURLFactory;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.control.DisplayResponse;
import com.garderen.portal.website.admin.external.display.ListDisplayState;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagSupport;

/** This tag is responsible for generating the search box at the top of lists.
 *
 *  Within this tag, the values for the search are dynamically pulled via a list displaystate's
 *  getSearchTerm() and getSearchProperty() methods.
 */
public class SearchTag extends TagSupport {
	/**
	 * Each label is looked up once when the class loads and is formatted per request, so the text
	 * follows the request's formatting context rather than a fixed locale.
	 */
	private static final Formattable SEARCH_TEXT = I18nHelper.getComponentFormattable("vgn_system_component", "search_tag.button_search", "Search", null);
	private static final Formattable CLEAR_TEXT = I18nHelper.getComponentFormattable("vgn_system_component", "search_tag.button_clear", "Clear", null);
	private static final Formattable SHOW_TEXT = I18nHelper.getComponentFormattable("vgn_system_component", "search_tag.label_show", "Show", null);
	private static final Formattable ADVANCED_LINK = I18nHelper.getComponentFormattable("vgn_system_component", "search_tag.link_advanced", "Advanced...", null);
	private static final Formattable EDIT_BUTTON = I18nHelper.getComponentFormattable("vgn_system_component", "search_tag.button_edit", "Edit Search", null);
	private static final Formattable NEW_BUTTON = I18nHelper.getComponentFormattable("vgn_system_component", "search_tag.button_new", "New Search", null);
	private static final Formattable CLEAR_BUTTON = I18nHelper.getComponentFormattable("vgn_system_component", "search_tag.button_clear_adv", "Clear Search", null);

	/**
	 * Same value as the id written literally on the outer div in doStartTag.
	 */
	public static final String SEARCH_LAYER = "searchbox";
	static final String CSS_ADMIN_TRAIL2 = "epi-adminTrail-level2";
	/**
	 * Page-context key whose presence means generateSubmitScript has already written its script
	 * block on this page.
	 */
	static final String JS_SUBMIT_PROPS = "submit_props_javascript";

	private LogWrapper _log = new LogWrapper(this.getClass(), "com.garderen.portal.website.admin.taglib");
    /**
     * Names of ListDisplayState properties, read through TagUtils: the searchable field names,
     * their display titles and the preselected field.
     */
    private String _fieldproperty;
    private String _titleproperty;
    private String _defaultselectionproperty;
    /**
     * advancedUserSearch adds an Advanced link to the normal box. advancedUserSearchResults swaps
     * the box for Edit, New and Clear buttons. doStartTag renders nothing if both are true.
     */
    private boolean advancedUserSearch;
    private boolean advancedUserSearchResults;
    /**
     * Supplies the advanced-search URL and the client_id passed on the Edit, New and Clear action
     * URLs.
     */
    private AdvancedUserSearchClient advancedUserSearchClient;

    public int doStartTag() throws JspException {
        // Each failed precondition below only logs at debug level and returns SKIP_BODY, so the
        // page shows no search bar rather than an error.
        InitDisplayTag parent = (InitDisplayTag)TagSupport.findAncestorWithClass(this, InitDisplayTag.class);
        if (parent == null) {
            _log.debug("SearchTag: Must be child of InitDisplayTag");
            return SKIP_BODY;
        }
        // This tag writes its own form element, and HTML forms cannot be nested.
        InitFormTag iftParent = (InitFormTag)TagSupport.findAncestorWithClass(this, InitFormTag.class);
        if (iftParent != null) {
            _log.debug("SearchTag: Can not be child of InitFormTag");
            return SKIP_BODY;
        }
        Object displayState = parent.getDisplayState();
        ListDisplayState listState = null;
        if (displayState == null) {
            _log.debug("SearchTag: Parent InitDisplayTag must have a value for displaystateclass");
            return SKIP_BODY;
        }
        if (displayState instanceof ListDisplayState) {
            listState = (ListDisplayState)displayState;
        } else {
            _log.debug("SearchTag: Parent InitDisplayTag must have a ListDisplayState");
            return SKIP_BODY;
        }
        FormattingContext context = parent.getAdminRequest().getFormattingContext();
        String defaultSelection = null;
        String fields[] = null;
        String titles[] = null;
        // Without fieldproperty, fields stays null and the whole search cell is skipped. Only the
        // page-size pulldown and the pagination are rendered.
        if (_fieldproperty != null) {
            fields = (String[])TagUtils.getPropertyFromBean(listState, _fieldproperty, String[].class);
            if (fields == null || fields.length == 0) {
                _log.debug("SearchTag: if 'fieldproperty' is specified, displayState must return a non-null value for it");
                return SKIP_BODY;
            }
        }
        if (advancedUserSearch && advancedUserSearchResults) {
			_log.debug("SearchTag: 'advancedusersearch' and 'advancedusersearchresutls' cannot both be set to 'true'");
			return SKIP_BODY;
        }
        // A default selection that is not one of the field names is discarded. For fields
        // {"name","email"} and a default of "id", defaultSelection becomes null.
        if (_defaultselectionproperty != null) {
            defaultSelection = (String)TagUtils.getPropertyFromBean(listState, _defaultselectionproperty, String.class);
            if (!ArrayUtils.contains(fields, defaultSelection)) {
                _log.debug("SearchTag.doStartTag: could not find default selection in list of fields, assuming there is no default selection");
                defaultSelection = null;
            }
        }
        DisplayResponse res = parent.getDisplayResponse();
        AdminRequest req = parent.getAdminRequest();
        // The current page size as text, so a size of 25 gives "25" and preselects that option
        // among showLabels.
        String showValue = "" + listState.getPageSize();
        String showLabels[] = {
            "10", "25", "50", "100", "250", "500"
        };
		
        // The form posts back to the same component and display with the current request
        // parameters. The list navigation parameters are stripped first, so a new search or page
        // size does not carry the old paging position.
        HashMap params = new HashMap();
        params.putAll(req.getParameterMap());
        TagUtils.clearListNavigationParams(params);
        AdminURL url = res.createDisplayAdminURL(req.getComponentID(), req.getDisplayID(), params);
        StringBuffer sb = new StringBuffer();
        // The script goes before the form because the form's onsubmit, onclick and onchange
        // handlers call its functions.
        generateSubmitScript(sb);
        sb.append("<div style=\"position:absolute; width: 100%; z-index:2000; left: 0px; top:0px; visibility: visible;\"");
        sb.append(" id=\"").append("searchbox").append("\">\n");
		// target _parent makes the results load in the parent window. The onsubmit handler may
		// rename the property field first, so an empty box submits a clear.
		sb.append("<form name=\"search_form\" target=\"_parent\" method=\"post\" action=\"").append(url.toString()).append("\"");
		sb.append(" style=\"display:inline; margin-bottom:0px;\" onsubmit=\"updateSearchProps();\">\n");
		sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\" class=\"").append(CSS_ADMIN_TRAIL2).append("\">\n");
        
		sb.append("\t<tr>\n");
		sb.append("\t\t<td nowrap=\"nowrap\" style=\"padding-left:25px;\">\n");
        if (fields != null) {
            String searchTerm = listState.getSearchTerm();
            // Null becomes "" so escapeAttribute and the isEmpty check below both get a non-null
            // string.
            searchTerm = searchTerm == null ? "" : searchTerm;
            if (!advancedUserSearchResults) {
	            sb.append("\t\t\t<input type=\"text\" id=\"searchTerm\" name=\"").append("_epi_ds_srchterm");
	            sb.append("\" value=\"").append(escapeAttribute(searchTerm)).append("\" size=\"17\"");
	            sb.append(" class=\"").append("epi-input").append("\" />\n");
	            // With one field there is nothing to choose, so that field is sent as a hidden
	            // _epi_ds_srchprop.
	            if (fields.length == 1) {
	            	sb.append("\t\t\t<input type=\"hidden\" name=\"").append("_epi_ds_srchprop").append("\" id=\"").append("_epi_ds_srchprop").append("\" value=\"").append(fields[0]).append("\">\n");
	            } else {
	                if (_titleproperty != null) {
	                    titles = TagUtils.getTextPropertiesFromBean(listState, _titleproperty, context);
	                    // A length mismatch is only logged; rendering continues with whatever
	                    // titles were returned.
	                    if (titles != null && titles.length != fields.length) {
	                        _log.debug("SearchTag: if 'titleproperty' is specified, displayState must return the same number of elements for it as for 'fieldproperty'");
	                    }
	                }
	                String prop = listState.getSearchProperty();
	                // Precedence is the stored search property, then the default selection, then
	                // "". For example, if no search has been made and the default is "email", then
	                // "email" is preselected.
	                prop = prop == null ? defaultSelection == null ? "" : defaultSelection : prop;
	                sb.append("\t\t\t<select name=\"").append("_epi_ds_srchprop").append("\">\n");
	                sb.append(OptionSelectTag.renderOptions(fields, titles, prop, true));
	                sb.append("\t\t\t</select>\n");
	            }
            }
            // Each label is wrapped in the context's pre and post locale-change text, so that
            // markup surrounds the button it belongs to.
            AttributeFormattingContext afc = new AttributeFormattingContext(context);
            String button = null;
            if (!advancedUserSearchResults) {
	            button = SEARCH_TEXT.format(afc);
	            sb.append("\t\t\t").append(afc.getPreLocaleChangeText()).append("<input type=\"submit\" id=\"searchKey\" name=\"searchKey\" value=\"").append(button).append("\"");
	            sb.append(" class=\"").append("epi-button").append("\" />").append(afc.getPostLocaleChangeText()).append("\n");
	            // Clear appears only while a term is active. Its onclick disables the term and
	            // property fields so that only _epi_ds_clear is posted.
	            if (!StringUtils.isEmpty(searchTerm)) {
	            	button = CLEAR_TEXT.format(afc);
                	sb.append("\t\t\t").append(afc.getPreLocaleChangeText());
                	sb.append("<input type=\"submit\" id=\"clear\" name=\"").append("_epi_ds_clear").append("\" value=\"").append(button).append("\"");
                	sb.append(" class=\"").append("epi-button").append("\" onclick=\"retainSearchProps();\" />");
                	sb.append(afc.getPostLocaleChangeText()).append("\n");
                }
            	
	            if (advancedUserSearch) {
	            	button = ADVANCED_LINK.format(afc);
	            	AdminURL advURL = SharedDisplayURLFactory.createAdvancedUserSearchURL(req, res, advancedUserSearchClient);
	            	sb.append("\t\t\t").append(afc.getPreLocaleChangeText()).append("<a href=\"").append(advURL.toString()).append("\" target=\"_parent\" class=\"").append("epi-buttonLink").append("\">").append(button).append("</a>").append(afc.getPostLocaleChangeText()).append("\n");
	            }
	        } else {
	        	// In results mode each button sends the parent window to the
	        	// a_advanced_user_search action, with one of edit_search, new_search or
	        	// clear_search set to "true" plus the client id. advancedUserSearchClient must
	        	// therefore be set.
	        	Map params2 = new HashMap(3);
				params2.put("edit_search", "true");
				params2.put("client_id", advancedUserSearchClient.getClientID());
				AdminURL editURL = res.createActionAdminURL("c_shared_displays", "a_advanced_user_search", params2);
            	button = EDIT_BUTTON.format(afc);
            	sb.append("\t\t\t").append(afc.getPreLocaleChangeText()).append("<input type=\"button\" id=\"edit\" name=\"").append("edit_search").append("\" value=\"").append(button).append("\"");
            	sb.append(" class=\"").append("epi-button").append("\" onclick=\"parent.location='").append(editURL.toString()).append("';\" />");
            	sb.append(afc.getPostLocaleChangeText());
				
				params2 = new HashMap(3);
				params2.put("new_search", "true");
				params2.put("client_id", advancedUserSearchClient.getClientID());
				AdminURL newURL = res.createActionAdminURL("c_shared_displays", "a_advanced_user_search", params2);
            	button = NEW_BUTTON.format(afc);
            	sb.append("\t\t\t").append(afc.getPreLocaleChangeText()).append("<input type=\"button\" id=\"new\" name=\"").append("new_search").append("\" value=\"").append(button).append("\"");
            	sb.append(" class=\"").append("epi-button").append("\" onclick=\"parent.location='").append(newURL.toString()).append("';\" />");
            	sb.append(afc.getPostLocaleChangeText());
				
				params2 = new HashMap(3);
				params2.put("clear_search", "true");
				params2.put("client_id", advancedUserSearchClient.getClientID());
				AdminURL clearURL = res.createActionAdminURL("c_shared_displays", "a_advanced_user_search", params2);
				button = CLEAR_BUTTON.format(afc);
				sb.append("\t\t\t").append(afc.getPreLocaleChangeText()).append("<input type=\"button\" id=\"clear_adv\" name=\"").append("clear_search").append("\" value=\"").append(button).append("\"");
				sb.append(" class=\"").append("epi-button").append("\" onclick=\"parent.location='").append(clearURL.toString()).append("';\" />");
				sb.append(afc.getPostLocaleChangeText()).append("\n");
	        }
	        sb.append("\t\t</td>\n");
        }
		sb.append("\t\t<td align=\"right\" nowrap=\"nowrap\" style=\"padding-right:10px; padding-left:10px;\">");
		sb.append("<label for=\"show_pulldown\">");
        // Formatted with the plain request context, without the locale-change wrapping used for
        // the buttons.
        sb.append(SHOW_TEXT.format(req.getFormattingContext())).append("</label>\n");
        // Changing the size calls retainAndSubmit, which disables the search inputs before
        // submitting. Only _epi_ds_size is posted, so the stored search is kept.
        sb.append("\t\t\t<select name=\"").append("_epi_ds_size").append("\"").append(" id=\"show_pulldown\" onchange=\"retainAndSubmit();\" style=\"background-color:#eeeeee\">\n");
        sb.append(OptionSelectTag.renderOptions(showLabels, showLabels, showValue, false));
        sb.append("\t\t\t</select>");
        sb.append("&nbsp;");
        sb.append("&nbsp;");
        // Pagination is written into the same right-hand cell after the two non-breaking spaces.
        PaginationTag.generatePagination(sb, listState, req, res);
        sb.append("</td>\n");
        
		sb.append("\t</tr>\n");
       	sb.append("</table>\n");
		sb.append("</form>\n");
		sb.append("</div>");
		
        // The whole bar is printed in one call. An IOException becomes a JspTagException, and the
        // tag never evaluates its body.
        JspWriter w = pageContext.getOut();
        try {
            w.print(sb.toString());
            return SKIP_BODY;
        }
        catch (IOException e) {
            throw new JspTagException("SearchTag: " + e.getMessage());
        }
    }

    /** Resets the state of the tag instance
     */
    public int doEndTag() {
        // Clears the three property names and the client so the next use of this instance takes
        // them from its own attributes. The two flags keep their values.
        _fieldproperty = null;
        _titleproperty = null;
        _defaultselectionproperty = null;
        advancedUserSearchClient = null;
        return EVAL_PAGE;
    }

    /**
     * Escapes the five HTML-significant characters for a double-quoted attribute, for example
     * a"b<c becomes a&quot;b&lt;c. s must not be null.
     */
    private static String escapeAttribute(String s) {
        // Every character is copied except the five listed, which become entities, so an empty
        // string yields an empty string.
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    protected void generateSubmitScript(StringBuffer sb) {
		// The first SearchTag on a page writes the functions and sets the attribute. Later tags on
		// the same page skip the block, which avoids duplicate definitions.
		if (pageContext.getAttribute(JS_SUBMIT_PROPS) == null) {
			
			// This function updates the search properties appropriately
			// according to whether or not we are in 'clear' mode. If the
			// search box is empty, then we always assume we are in clear
			// mode.
			sb.append("<script language=\"JavaScript\">\n\n");
			// Renaming the element sends its value under _epi_ds_clear instead of
			// _epi_ds_srchprop, so an emptied box clears the search instead of searching for "".
			sb.append("function updateSearchProps() {\n");
			sb.append("\tif (document.search_form['").append("_epi_ds_srchterm").append("'] != null) {\n");
			sb.append("\t\tvar isClear = document.search_form['").append("_epi_ds_srchterm").append("'].value == '';\n\n");
			sb.append("\t\tif (isClear && document.search_form['").append("_epi_ds_srchprop").append("'] != null) {\n");
			sb.append("\t\t\tdocument.search_form['").append("_epi_ds_srchprop").append("'].name = '").append("_epi_ds_clear").append("';\n");
			sb.append("\t\t}\n");
			sb.append("\t}\n");
			sb.append("}\n\n");
	
			// This function is called when the 'show' pulldown changes.
			// It ensures search properties are retained when the form is
			// submitted
			sb.append("function retainAndSubmit() {\n");
			sb.append("\tretainSearchProps();\n");
			sb.append("\tdocument.search_form.submit();\n");
			sb.append("}\n\n");
			
			// This function is responsible for disabling all of the appropriate 
			// search diplay state properties so a form submit does not accidentally wipe
			// out the search parameters.
			sb.append("function retainSearchProps() {\n");
			sb.append("\tif (document.search_form['").append("_epi_ds_srchterm").append("'] != null) {\n");
			// Browsers do not submit disabled controls, so the term and property stay out of the
			// request and the display state keeps its current search.
			sb.append("\t\tdocument.search_form['").append("_epi_ds_srchterm").append("'].disabled = 'disabled';\n");
			sb.append("\t}\n");
			sb.append("\tif (document.search_form['").append("_epi_ds_srchprop").append("'] != null) {\n");
			sb.append("\t\tdocument.search_form['").append("_epi_ds_srchprop").append("'].disabled = 'disabled';\n");
			sb.append("\t}\n");
			sb.append("}\n\n");
			
            sb.append("</script>\n\n");
            // Set only after the script is appended, so a second call on the same page finds the
            // attribute and appends nothing.
            pageContext.setAttribute(JS_SUBMIT_PROPS, JS_SUBMIT_PROPS);
        }
    }

    public String getFieldproperty() {
        return _fieldproperty;
    }

    public void setFieldproperty(String fieldproperty) {
        _fieldproperty = fieldproperty;
    }

    public String getTitleproperty() {
        return _titleproperty;
    }

    public void setTitleproperty(String titleproperty) {
        _titleproperty = titleproperty;
    }

    public String getDefaultselectionproperty() {
        return _defaultselectionproperty;
    }

    public void setDefaultselectionproperty(String initialselectionproperty) {
        _defaultselectionproperty = initialselectionproperty;
    }

    public boolean isAdvancedusersearch() {
		return advancedUserSearch;
	}
    public void setAdvancedusersearch(boolean advancedUserSearch) {
		this.advancedUserSearch = advancedUserSearch;
	}
	
    public boolean isAdvancedusersearchresults() {
		return advancedUserSearchResults;
	}
    public void setAdvancedusersearchresults(boolean advancedUserSearchResults) {
		this.advancedUserSearchResults = advancedUserSearchResults;
	}
	
	public AdvancedUserSearchClient getAdvancedusersearchclient() {
		return advancedUserSearchClient;
	}
	public void setAdvancedusersearchclient(AdvancedUserSearchClient advancedusersearchclient) {
		advancedUserSearchClient = advancedusersearchclient;
	}

	/**
	 * The container calls isValid at page translation, and returning false rejects the page. Both
	 * checks test whether an attribute is present, not its value. So advancedusersearch="false"
	 * without advancedusersearchclient is still rejected, and titleproperty alone is rejected even
	 * when fieldproperty is absent.
	 */
	public static class SearchTei extends TagExtraInfo {
        LogWrapper _log = new LogWrapper(this.getClass(), "com.garderen.portal.website.admin.taglib");
        public boolean isValid(TagData data) {
            Object fp = data.getAttribute("fieldproperty");
            Object tp = data.getAttribute("titleproperty");
            if (fp == null && tp != null) {
                _log.error("SearchTei: you may not specify 'titleproperty' without specifying 'fieldproperty'");
                return false;
            }
            Object aus = data.getAttribute("advancedusersearch");
            Object auc = data.getAttribute("advancedusersearchclient");
            if (aus != null && auc == null) {
            	_log.error("SearchTei.isValid: 'advancedusersearchclient' must be defined if 'advancedusersearch' is defined as true.");
            	return false;
            }
            return true;
        }
    }
}
