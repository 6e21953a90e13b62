/*
 * Provides the shared attributes and resolution logic for form input tags placed inside an
 * InitForm tag, which itself sits inside an InitDisplay tag. Subclasses call the determine methods
 * to resolve value, title and read-only state, either from literal attributes or from a bean
 * property. They then call addAttributes and addEventHandlers to append those results to a
 * StringBuffer. The value bean defaults to the form bean of the enclosing InitForm tag. doEndTag
 * clears most fields so a reused handler instance does not carry values into its next use, and the
 * nested extra-info class checks attribute combinations at translation time.
 */
package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.FormattingContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.internal.WebUtils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base class for form input element tags. End Tag clears local variables.
 */
public class InputElementSupport extends EventHandlerSupport {
  private String _name;
  private String _value;
  private String _title;
  private String _size;
  private boolean _readonly = false;
  private String _valueproperty;
  private String _valuebean;
  private String _titleproperty;
  private String _titlebean;
  private String _readonlyproperty;
  private String _readonlybean;
  private String _onchange;
  private String _onselect;
  private String _onkeydown;
  private String _onkeypress;
  private String _onkeyup;
  private String _onmousemove;
  private String _onmouseover;
  private String _onmouseout;
  private String _onmousedown;
  private String _onmouseup;
  static Class initFormTagClass;
  static Class initDisplayTagClass;

  /**
   * Input tags have no body to evaluate, so the body is always skipped.
   */
  public int doStartTag() throws JspException {
    return SKIP_BODY;
  }

  protected void addAttributes(StringBuffer buffer) {
    // When name is empty the value property doubles as the field name, and the id in turn falls
    // back to that name; for example, with name unset, id unset and valueproperty "userName", both
    // name and id become "userName".
    String name = (StringUtils.isEmpty(_name)) ? _valueproperty : _name;
    String id = StringUtils.isEmpty(super.getId()) ? name : super.getId();
    TagUtils.appendAttributes(buffer, new String[] { "name", "value", "id", "title", "class", "style", "size" },
        new String[] { name, _value, id, _title,
        super.getCss(), super.getStyle(), _size });
  }

  protected void addEventHandlers(StringBuffer buffer) {
    // The handlers from the superclass are appended first, followed by the ten input-specific
    // handlers in the fixed order given here.
    super.addEventHandlers(buffer);
    TagUtils.appendAttributes(buffer, new String[] { "onchange", "onselect", "onmousemove", "onmouseover",
        "onmouseout", "onmousedown", "onmouseup", "onkeydown", "onkeypress", "onkeyup" },
        new String[] { _onchange, _onselect,
        _onmousemove, _onmouseover, _onmouseout, _onmousedown, _onmouseup,
        _onkeydown, _onkeypress, _onkeyup });
  }

  /**
   * Resets attributes before delegating, so a handler reused for another tag occurrence starts
   * from defaults, with readonly back to false.
   */
  public int doEndTag() throws JspException {
    _name = null;
    _value = null;
    _title = null;
    _size = null;
    _readonly = false;
    _valueproperty = null;
    _valuebean = null;
    _readonlyproperty = null;
    _readonlybean = null;
    _onchange = null;
    _onselect = null;
    _onkeydown = null;
    _onkeypress = null;
    _onkeyup = null;
    _onmousemove = null;
    _onmouseover = null;
    _onmouseout = null;
    _onmousedown = null;
    _onmouseup = null;
    return super.doEndTag();
  }

  /**
   * Get the bean holding the value property: the page context bean named by
   * valuebean, or else the form bean of the enclosing InitForm tag.
   * 
   * @return The bean associated with the valuebean attribute.
   */
  protected Object getValuePropertyBean() {
    // The ancestor class is loaded by name once and cached in the static field, so later calls
    // skip the lookup.
    InitFormTag ifTag = (InitFormTag) TagSupport.findAncestorWithClass(this,
    		(initFormTagClass == null) ?
    				      initFormTagClass = loadClass("com.garderen.portal.website.admin.taglib.InitFormTag") : initFormTagClass);
    Object valueBean = null;
    // An explicit valuebean wins over the form bean; if that page attribute is absent the result
    // is null, with no fallback to the form bean.
    if (getValuebean() != null) {
      // request for valueProperty bean
      valueBean = pageContext.getAttribute(getValuebean());
    } else if (ifTag != null) {
      // Use formBean as default source for valueProperty bean
      valueBean = ifTag.getFormBean();
    }
    return valueBean;
  }

  /**
   * Determine the value attribute from the value property bean or the escaped value.
   */
  protected void determineValueProperty() {
    // An enclosing InitDisplay tag is required whenever the value is read from a bean, because its
    // request supplies the formatting context.
    InitDisplayTag init = (InitDisplayTag) TagSupport.findAncestorWithClass(this,
    		(initDisplayTagClass == null) ?
    		    initDisplayTagClass = loadClass("com.garderen.portal.website.admin.taglib.InitDisplayTag") : initDisplayTagClass);
    // Starting from the empty string means _value is never null after this method, whichever
    // branch runs.
    String value = "";
    if (_valueproperty != null) {
      Object bean = getValuePropertyBean();
      if (bean != null) {
        // The bean property is converted to text using the request's formatting context; a null
        // property result becomes the empty string below.
        value = TagUtils.getTextPropertyFromBean(bean, _valueproperty, init.getAdminRequest()
            .getFormattingContext());
        if (value == null) {
          value = "";
        }
      }
    } else if (getValue() == null) {
      value = "";
    } else {
      //Escape characters as XML entities
      value = WebUtils.charsToXMLEntities(getValue());
    }
    _value = value;
  }

  /**
   * Get field content bean for titleProperty
   * @return true if the title has any information
   */
  protected boolean determineTitleProperty(FormattingContext formatCtx) {
  // if a titleProperty has been specified..
  	if (StringUtils.isEmpty(_titleproperty) == false) {
       // Look up the titlebean and indirectly reference its property value.
       Object titleBean = TagUtils.getBean(this, pageContext, _titlebean);
       // If the title bean cannot be found, _title keeps whatever literal title attribute was set.
       if (titleBean != null) {
          _title = TagUtils.getTextPropertyFromBean(titleBean, _titleproperty, formatCtx);
       }
    }
  	// The result is true when a title exists from either source, so a caller can decide whether to
  	// emit a title at all.
  	return StringUtils.isEmpty(_title) == false;
  }

  /**
   * Get field readOnly property bean.
   */
  protected void determineReadOnlyProperty() {
    // The literal readonly attribute is the default; the bean property overrides it only when both
    // the bean and a non-null property value are found.
    boolean value = _readonly;
    if (StringUtils.isEmpty(_readonlyproperty) == false) {
      Object readonlyBean = TagUtils.getBean(this, pageContext, _readonlybean);
      if (readonlyBean != null) {
        // The property is requested as boolean.class and comes back boxed, hence the cast to
        // Boolean and the null check.
        Boolean readonly = (Boolean) TagUtils.getPropertyFromBean(readonlyBean, _readonlyproperty,
            boolean.class);
        if (readonly != null) {
          value = readonly.booleanValue();
        }
      }
    }
    _readonly = value;
  }

  public String getName() {
    return _name;
  }
  public void setName(String name) {
    this._name = name;
  }
  public String getValue() {
    return _value;
  }
  public void setValue(String value) {
    this._value = value;
  }

  public String getSize() { return _size; }
  public void setSize(String size) { this._size = size; }  
  public boolean isReadonly() {
    return _readonly;
  }
  public void setReadonly(boolean readonly) {
    this._readonly = readonly;
  }
  public String getValueproperty() {
    return _valueproperty;
  }
  public void setValueproperty(String valueproperty) {
    this._valueproperty = valueproperty;
  }
  public String getValuebean() {
    return _valuebean;
  }
  public void setValuebean(String valuebean) {
    this._valuebean = valuebean;
  }
  public String getTitleproperty() {
    return _titleproperty;
  }
  public void setTitleproperty(String titleproperty) {
    this._titleproperty = titleproperty;
  }
  public String getTitlebean() {
    return _titlebean;
  }
  public void setTitlebean(String titlebean) {
    this._titlebean = titlebean;
  }
  public String getReadonlyproperty() {
    return _readonlyproperty;
  }
  public void setReadonlyproperty(String readonlyproperty) {
    this._readonlyproperty = readonlyproperty;
  }
  public String getReadonlybean() {
    return _readonlybean;
  }
  public void setReadonlybean(String readonlybean) {
    this._readonlybean = readonlybean;
  }
  public String getOnchange() {
    return _onchange;
  }
  public void setOnchange(String onchange) {
    this._onchange = onchange;
  }
  public String getOnselect() {
    return _onselect;
  }
  public void setOnselect(String onselect) {
    this._onselect = onselect;
  }
  public String getOnkeydown() {
    return _onkeydown;
  }
  public void setOnkeydown(String onkeydown) {
    this._onkeydown = onkeydown;
  }
  public String getOnkeypress() {
    return _onkeypress;
  }
  public void setOnkeypress(String onkeypress) {
    this._onkeypress = onkeypress;
  }
  public String getOnkeyup() {
    return _onkeyup;
  }
  public void setOnkeyup(String onkeyup) {
    this._onkeyup = onkeyup;
  }
  public String getOnmousemove() {
    return _onmousemove;
  }
  public void setOnmousemove(String onmousemove) {
    this._onmousemove = onmousemove;
  }
  public String getOnmouseover() {
    return _onmouseover;
  }
  public void setOnmouseover(String onmouseover) {
    this._onmouseover = onmouseover;
  }
  public String getOnmouseout() {
    return _onmouseout;
  }
  public void setOnmouseout(String onmouseout) {
    this._onmouseout = onmouseout;
  }
  public String getOnmousedown() {
    return _onmousedown;
  }
  public void setOnmousedown(String onmousedown) {
    this._onmousedown = onmousedown;
  }
  public String getOnmouseup() {
    return _onmouseup;
  }
  public void setOnmouseup(String onmouseup) {
    this._onmouseup = onmouseup;
  }
  
  /**
   * Turns the checked ClassNotFoundException into an Error, so the lazy class lookups in the tag
   * methods need no checked exception handling.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Subclass extra-info classes combine these checks; each check logs a message naming the
   * concrete tag class and returns false on a bad attribute combination.
   */
  public static class InputElementExtraInfo extends TagExtraInfo {
    private LogWrapper _log = new LogWrapper(getClass(), "com.garderen.portal.website.admin.taglib");

    /**
     * A readonlybean alone has no property to read from it, so it is rejected; readonlyproperty
     * alone is allowed.
     */
    protected boolean isReadOnlyPropertyValid(TagData data) {
      String className = getClassName();
      if (data.getAttribute("readonlybean") != null
          && data.getAttribute("readonlyproperty") == null) {
        _log.error(className
            + ": if you specify 'readonlybean', you must also specify 'readonlyproperty'");
        return false;
      }
      return true;
    }

    /**
     * The same pairing rule as for readonly: a titlebean must come with a titleproperty.
     */
    protected boolean isTitlePropertyValid(TagData data) {
      String className = getClassName();
      if (data.getAttribute("titlebean") != null
          && data.getAttribute("titleproperty") == null) {
        _log.error(className
            + ": if you specify 'titlebean', you must also specify 'titleproperty'");
        return false;
      }
      return true;
    }

    protected boolean isValuePropertyValid(TagData data) {
      // Errors are accumulated instead of returning early, so every problem in the tag's
      // attributes is logged in a single pass.
      boolean isValid = true;
      String className = getClassName();
      Object valueProp = data.getAttribute("valueproperty");
      if (data.getAttribute("valuebean") != null && valueProp == null) {
        _log.error(className
            + ": if you specify 'valuebean', you must also specify 'valueproperty'");
        isValid = false;
      }
      
      /* 
       * Exactly one of name and valueproperty must be specified.
       */
      if (data.getAttribute("name") == null) {
        // Neither name nor valueproperty leaves the field without a name, which is an error;
        // having both is also an error, so exactly one must be given.
        if (valueProp == null) {
          _log.error(className + ": you must specify either 'name' or 'valueproperty'");
          isValid = false;
        }
      } else if (valueProp != null) {
        _log.error(className + ": you may not specify both 'name' and 'valueproperty'");
        isValid = false;
      }
      return isValid;
    }

    private String getClassName() {
      // short name: the part after the first '$', or after the last '.'
      String fullName = getClass().getName();
      int innerIndex = fullName.indexOf('$');
      // For a runtime class "a.b.Outer$Inner" the index of '$' is used, giving "Inner"; for
      // "a.b.Tei" the last '.' is used, giving "Tei".
      int beginIndex = (innerIndex > 0) ? innerIndex : fullName.lastIndexOf('.');
      return fullName.substring(beginIndex + 1);
    }
  }
}
