package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattingContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.ArrayUtils;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.internal.WebUtils;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This tag requires a matching pair of arrays, one containing values
 * presumed to correspond to user-selectable titles in the other.
 * One array must be specified via the Arrayvaluesbean/property pair; 
 * if the elements of the other array are to be Strings, this array and its bean 
 * can be omitted, and the values from the values array will be duplicated as 
 * titles.
 */

public class OptionSelectTag extends InputElementSupport
    {
    // constants ------------------------------------------------------------------

    // resource keys --
    private static final String RESOURCE_KEY_DISABLED = "option_select_tag.disabled";

    // instance variables ---------------------------------------------------------

    /** The name of the property that has the array containing the list of values.  
     *  These are what the client side sees as the actual value of the form 
     *  element. */
    private String _arrayvaluesproperty;

    /** The name of the bean that owns the property that 
     * has the array of values.  This name specifies where in the managed objects
     * this tag should look. */
    private String _arrayvaluesbean;

    /** The name of the property that has the array containing the list of titles.  
     *  These are what the user sees for CHOICEs in a form element. */
    private String _arraytitlesproperty;

    /** The name of the bean that owns the property that 
     * has the array of titles.  This name specifies where in the managed objects
     * this tag should look. */
    private String _arraytitlesbean;

    /** This indicates whether this OptionSelectTag should be multiselectable or 
     *  not.  It defaults to false. */
    private boolean _isMultiple = false;

    /** The logger of this class */
    private LogWrapper _log = new LogWrapper(this.getClass(),
	    "com.garderen.portal.website.admin.taglib");

    // methods --------------------------------------------------------------------

     public int doStartTag()
	throws JspException
	{
	// This writes either read-only text or a <select> element. Every failure logs at debug level
	// and returns SKIP_BODY without output.
	Object arrayvaluesbean;
	Object arraytitlesbean;
	Object valuebean;
	
	// access initdisplay object
	InitDisplayTag initdisplay = (InitDisplayTag)TagSupport.findAncestorWithClass(this,
	    initDisplayTagClass==null?(initDisplayTagClass=classForName("com.garderen.portal.website.admin.taglib.InitDisplayTag")):initDisplayTagClass);

	if (initdisplay == null)
	    {
	    _log.debug("OptionSelectTag: must be a child of InitDisplayTag");
	    return SKIP_BODY;
	    }
	
	// access the relevant beans
	arrayvaluesbean = TagUtils.getBean(this, this.pageContext, 
	    _arrayvaluesbean);
	arraytitlesbean = TagUtils.getBean(this, this.pageContext, 
	    _arraytitlesbean);
	valuebean = this.getValuePropertyBean();

	// before we get too far, we need to resolve the property that
	// determines whether this tag's select element should be read-only or not
	super.determineReadOnlyProperty();

	// make sure we really received the arrays
	if (arrayvaluesbean == null)
	    {
	    _log.debug("OptionSelectTag: the 'arrayvaluesbean' does not exist");
	    return SKIP_BODY;
	    }
		
	// "[Ljava.lang.String;" is the JVM name of String[], so the values property must be a String
	// array.
	String[] valuearr = (String[])TagUtils.getPropertyFromBean(arrayvaluesbean, _arrayvaluesproperty, stringArrayClass==null?(stringArrayClass=classForName("[Ljava.lang.String;")):stringArrayClass);
	if (valuearr==null)
	    {
	    _log.debug("OptionSelectTag: array of options is null");
	    return SKIP_BODY;
	    }

	String[] titlearr = null;
	// With no titles property the values double as titles, so the lengths match and the titles
	// bean is not needed.
	if (StringUtils.isEmpty(_arraytitlesproperty))
	    titlearr = valuearr;
	else
	    {
	    if (arraytitlesbean == null)
		{
		_log.debug("OptionSelectTag: the 'arraytitlesbean' does not exist");
		return SKIP_BODY;
		}
	    titlearr = TagUtils.getTextPropertiesFromBean(arraytitlesbean,
		    _arraytitlesproperty, initdisplay.getAdminRequest().getFormattingContext());
	    }
    
	// Titles pair with values by index. For example, 3 values with 2 titles renders nothing.
	if ((titlearr==null) || (titlearr.length != valuearr.length))
	    {
	    _log.debug("OptionSelectTag: titles array does not match up with values array");
	    return SKIP_BODY;
	    }

	// now determine which value (or values, if multiselect combo box) is 
	// currently selected, so we can display it in read-only mode (if appropriate)
	// or highlight the proper choice in the combobox
	String[] selectedvalues = new String[1];
	// Without a value property, selectedvalues stays a one-element array that holds null.
	if (!StringUtils.isEmpty(super.getValueproperty()))
	    {
	    if (valuebean == null)
		{
		_log.debug("OptionSelectTag: the 'valuebean' does not exist");
		return SKIP_BODY;
		}

	    // Multi-select replaces the whole array, while single-select fills slot 0.
	    if (_isMultiple)
		selectedvalues = (String[])TagUtils.
		    getPropertyFromBean(valuebean, 
			super.getValueproperty(),
			stringArrayClass==null?(stringArrayClass=classForName("[Ljava.lang.String;")):stringArrayClass);
	    else
		selectedvalues[0] = (String)TagUtils.getPropertyFromBean(valuebean, super.getValueproperty(), stringClass==null?(stringClass=classForName("java.lang.String")):stringClass);
	    }

	StringBuffer output = new StringBuffer();

	if (super.isReadonly())
	    {
	    // Read-only multi-select shows only the localized "Disabled" text and none of the selected
	    // values.
	    if (_isMultiple)
		{
		// just print the word "Disabled" as the value
		Formattable cat_disabled = I18nHelper.getSystemComponentFormattable(RESOURCE_KEY_DISABLED, "Disabled", null);
		FormattingContext ctx = initdisplay.getAdminRequest().getFormattingContext();
		String cat_dis_string = cat_disabled.format(ctx);
		output.append(cat_dis_string);
		}
	    else
		{
		// foundSelected stays true until a match is appended, and the loop stops at the first
		// match.
		boolean foundSelected=true;
		
		// look for the matching value
		for (int i=0; foundSelected && i<valuearr.length; i++)
		    if (selectedvalues[0] != null && selectedvalues[0].equals(valuearr[i]))
			{
			output.append(WebUtils.charsToXMLEntities(titlearr[i]));
			foundSelected=false;
			}

		// the value was not in the array, default to the first title
		if (foundSelected && titlearr.length > 0)
		    {
		    // A value that is not in the list falls back to the first title.
		    output.append(WebUtils.charsToXMLEntities(titlearr[0]));
		    }
		}
	    }
	else
	    {
	    // render open select tag
	    output.append("<select");
	    super.addAttributes(output);
    
	    // add multiple attribute, if user-specified
	    if (_isMultiple)
		output.append(" multiple=\"multiple\"");
    
	    // render event handlers
	    super.addEventHandlers(output);
		
	    output.append(">\n");
    
	    // render options
	    output.append(renderOptions(valuearr, titlearr, selectedvalues,false));
    
	    // render close select tag
	    output.append("</select>");
	    }

	JspWriter writer = this.pageContext.getOut();
	try
	    {
	    // The output is built fully before this single print, so a failure before this point
	    // writes nothing.
	    writer.print(output.toString());
	    }
	catch (IOException e)
	    {
	    throw new JspTagException("OptionSelectTag: "+e.getMessage());
	    }
	// The body is never evaluated.
	return SKIP_BODY;
	} // doStartTag()

	// render html for value/title pairs for choices in combo box
    protected static StringBuffer renderOptions(String[] values, String[] titles, String selected, boolean nameFormatting)
	{
	// The single value is wrapped in a one-element array so both overloads share one rendering
	// path.
	return renderOptions(values, titles, new String[]{selected}, nameFormatting);
	}

	// render html for value/title pairs for choices in combo box
    protected static StringBuffer renderOptions(String[] values, String[] titles, String[] selected, boolean nameFormatting)
	{
	// Entries whose value is null are dropped together with their title. Selection is matched
	// against the raw value, not the escaped one.
	StringBuffer output = new StringBuffer();

	for (int i=0; i<values.length; i++)
	    {
	    // doesnt make sense to render option if for some 
	    // reason there is no value for it.
	    if (values[i] != null)
		{
		String value = WebUtils.charsToXMLEntities(values[i]);
		output.append("\t\t<option value=\"").append(value).append("\"");

		// mark as selected, if value was specified
		if (ArrayUtils.contains(selected, values[i]))
		    output.append(" selected=\"selected\"");

		// setup option text, truncating if asked to
		output.append(">");

		// Only titles over 32 characters are cut. A 40-character title becomes 29 characters plus
		// "...", which is 32, and a 32-character title is kept as it is.
		if (nameFormatting && titles[i].length() > 32)
		    output.append(WebUtils.charsToXMLEntities(StringUtils.truncate(titles[i], 29, true))).append("...");
		else
		    output.append(WebUtils.charsToXMLEntities(titles[i]));
                output.append("</option>\n");
                }
            }

	return output;
	}
	    


	
    /**
     * The attribute fields, including _isMultiple back to false, are reset so a reused tag
     * instance does not carry them into its next use.
     */
    public int doEndTag()
	throws JspException
	{
	_arrayvaluesproperty = null;
	_arrayvaluesbean = null;
	_arraytitlesproperty = null;
	_arraytitlesbean = null;

	_isMultiple = false;

	return super.doEndTag();
	}

    public String getArrayvaluesproperty()
	{
	return _arrayvaluesproperty;
	}

    public void setArrayvaluesproperty(String newArrayvaluesproperty)
	{
	_arrayvaluesproperty = newArrayvaluesproperty;
	}

    public String getArrayvaluesbean()
	{
	return _arrayvaluesbean;
	}

    public void setArrayvaluesbean(String newArrayvaluesbean)
	{
	_arrayvaluesbean = newArrayvaluesbean;
	}

    public String getArraytitlesproperty()
	{
	return _arraytitlesproperty;
	}

    public void setArraytitlesproperty(String newArraytitlesproperty)
	{
	_arraytitlesproperty = newArraytitlesproperty;
	}

    public String getArraytitlesbean()
	{
	return _arraytitlesbean;
	}

    public void setArraytitlesbean(String newArraytitlesbean)
	{
	_arraytitlesbean = newArraytitlesbean;
	}

    /**
     * @return the value of the multiple attribute
     */
    public boolean isMultiple()
    {
	return _isMultiple;
    } // end isMultiple

    /**
     * @param multiple the value of the multiple attribute to set on the Tag
     */
    public void setMultiple(boolean multiple)
    {
	_isMultiple = multiple;
    } // end setMultiple

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        } // end try/catch
    } // end classForName


    // inner class ----------------------------------------------------------------
    
    public static class OptionSelectTei extends InputElementSupport.InputElementExtraInfo
	{
	LogWrapper _log = new LogWrapper(this.getClass(),
		"com.garderen.portal.website.admin.taglib");

	public boolean isValid(TagData data)
	    {
	    // Each bean/property check works one way only: a bean needs its property, but a property
	    // alone passes. &= does not short-circuit, so every check runs and logs.
	    boolean valid = true;
	    
	    // we must have values.
	    if ((data.getAttribute("arrayvaluesbean") != null) &&
		    (data.getAttribute("arrayvaluesproperty") == null))
		{
		_log.error("OptionSelectTei: if you specify 'arrayvaluesbean'," +
			" you must also specify 'arrayvaluesproperty'");
		valid = false;
		}
	    // get the titles
	    if ((data.getAttribute("arraytitlesbean") != null) &&
		    (data.getAttribute("arraytitlesproperty") == null))
		{
		_log.error("OptionSelectTei: if you specify 'arraytitlesbean'," +
			" you must also specify 'arraytitlesproperty'");
		valid = false;
		}
	    // determine the property that determines readonly mode
	    valid &= super.isReadOnlyPropertyValid(data);

	    // must bind value/valuebean to something
	    valid &= super.isValuePropertyValid(data);

	    return valid;
	    } // isValid

	} // class OptionSelectTei

    static Class initDisplayTagClass;
    static Class stringArrayClass;
    static Class stringClass;
    }
