package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Renders either an <code>input type=text</code> element or a <code>textarea</code> element in
 * which users can supply input. This tag can either be standalone or contained within an
 * <code>InitFormTag</code>. The text widget can be used to specify a string property of a
 * VignetteBean.
 */
public class TextFieldTag extends InputElementSupport {

  static final String CSS_INPUT = "epi-input";

  /**
   * Validates the attribute combinations of the text field tag.
   */
  public static class TextFieldTei extends InputElementExtraInfo {

    private LogWrapper _log = new LogWrapper(getClass(), "com.garderen.portal.website.admin.taglib");

    public boolean isValid(TagData data) {
      // Checks continue after a failure so that every invalid combination is logged before the
      // result is returned.
      boolean isValid = true;

      // Calls to helper methods
      isValid &= super.isReadOnlyPropertyValid(data);
      isValid &= super.isValuePropertyValid(data);
      isValid &= super.isTitlePropertyValid(data);

      // Begin validation of property interactions
      if ((data.getAttribute("valueproperty") != null) && (data.getAttribute("value") != null)) {
        _log.error("TextFieldTei: if you specify 'valueproperty', you may not specify 'value'");
        isValid = false;
      }

      // Only the string "true", in any letter case, enables textarea mode. An absent attribute is
      // treated as false.
      boolean textArea = (new Boolean((String) data.getAttribute("textarea"))).booleanValue();
      if (textArea) {
        // size and maxlength belong to input elements, while cols, rows and wrap belong to
        // textarea. Each set is rejected in the other mode.
        if ((data.getAttribute("size") != null) || (data.getAttribute("maxlength") != null)) {
          _log.error("TextFieldTei: cannot specify size or maxlength attributes if textarea attribute is set to \"true\"");
          isValid = false;
        }
      } else {
        if ((data.getAttribute("cols") != null) || (data.getAttribute("rows") != null)
            || (data.getAttribute("wrap") != null)) {
          _log.error("TextFieldTei: cannot specify cols, rows, or wrap attributes if textarea attribute is not set to \"true\"");
          isValid = false;
        }
      }

      return isValid;
    }
  }

  private boolean _textarea = false;
  private String _maxlength;
  private String _cols;
  private String _rows;
  private String _wrap;

  private LogWrapper _log = new LogWrapper(getClass(), "com.garderen.portal.website.admin.taglib");

  public int doStartTag() throws JspException {
    InitDisplayTag init = (InitDisplayTag) TagSupport.findAncestorWithClass(this,
      (initDisplayTagClass == null) ? (initDisplayTagClass = classForName("com.garderen.portal.website.admin.taglib.InitDisplayTag"))
          : initDisplayTagClass);
    // The formatting context comes from InitDisplayTag, so without one nothing at all is written.
    if (init == null) {
      _log.debug("TextFieldTag: must be a child of InitDisplayTag");
      return SKIP_BODY;
    }

    AttributeFormattingContext formatContext = init.getAdminRequest().getAttributeFormattingContext();
    String preSpan = "";
    String postSpan = "";

    // The locale-change wrapper text is added only when the title property resolves; otherwise
    // both spans stay empty.
    if (super.determineTitleProperty(formatContext)) {
      preSpan = formatContext.getPreLocaleChangeText();
      postSpan = formatContext.getPostLocaleChangeText();
    }

    InitFormTag formTag = (InitFormTag) TagSupport.findAncestorWithClass(this,
      (initFormTagClass == null) ? (initFormTagClass = classForName("com.garderen.portal.website.admin.taglib.InitFormTag"))
          : initFormTagClass);
    // Only single-line inputs bound to a valueproperty register with the form. Textareas and plain
    // value fields do not.
    if ((formTag != null) && (!_textarea) && (super.getValueproperty() != null)) {
      formTag.registerInputElement(this, "VIGN::REGISTERED_ELEMENTS::STRINGS");
    }
    // The default class is applied only to input elements and only when no css was given; a
    // textarea gets no default.
    if (!_textarea && (super.getCss() == null)) {
      super.setCss(CSS_INPUT);
    }

    super.determineReadOnlyProperty();
    super.determineValueProperty();

    StringBuffer buffer = new StringBuffer();

    // In read-only mode the value is written as bare text, with no element and no locale spans.
    if (super.isReadonly()) { // Readonly
      buffer.append(super.getValue());
    } else { // Non-readonly
      buffer.append(preSpan);
      if (_textarea) {
        buffer.append("<textarea");
        String body = super.getValue();
        // The value is taken out before addAttributes so the attribute writer sees an empty value.
        // The text is then written between the textarea tags instead.
        super.setValue("");
        super.addAttributes(buffer);
        TagUtils.appendAttributes(buffer, new String[] { "cols", "rows", "wrap" }, new String[] {
            _cols, _rows, _wrap });
        super.addEventHandlers(buffer);
        buffer.append(">");
        buffer.append(body);
        buffer.append("</textarea>");
      } else {
        buffer.append("<input type=\"text\"");
        super.addAttributes(buffer);
        TagUtils.appendAttributes(buffer, new String[] { "maxlength" }, new String[] { _maxlength });
        super.addEventHandlers(buffer);
        buffer.append(" />");
      }
      buffer.append(postSpan).append("\n");
    }

    JspWriter out = pageContext.getOut();
    try {
      out.print(buffer);
    } catch (IOException ioe) {
      // Only the message of the IOException is kept; its stack is dropped.
      throw new JspTagException("TextFieldTag: " + ioe.getMessage());
    }

    // The tag body is never evaluated.
    return SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    // Resets this tag's own attributes so a pooled handler starts in input mode with no size
    // limits.
    _textarea = false;
    _maxlength = null;
    _cols = null;
    _rows = null;
    _wrap = null;
    return super.doEndTag();
  }

  /**
   * Returns a boolean indicating whether the form field is a <code>textarea</code> element or an
   * <code>input type=text</code> element.
   * 
   * @return boolean
   */
  public boolean isTextarea() {
    return _textarea;
  }

  /**
   * Sets a boolean indicating whether the form field is a <code>textarea</code> element or an
   * <code>input type=text</code> element.
   * 
   * @param boolean textarea
   */
  public void setTextarea(boolean textarea) {
    _textarea = textarea;
  }

  /**
   * Returns the maximum number of characters that can be input in an <code>input type=text</code>
   * element.
   * 
   * @return String
   */
  public String getMaxlength() {
    return _maxlength;
  }

  /**
   * Sets the maximum number of characters that can be input in an <code>input type=text</code>
   * element.
   * 
   * @param String maxlength
   */
  public void setMaxlength(String maxlength) {
    _maxlength = maxlength;
  }

  /**
   * Returns the maximum number of columns for a <code>textarea</code> element.
   * 
   * @return String
   */
  public String getCols() {
    return _cols;
  }

  /**
   * Sets the maximum number of columns for a <code>textarea</code> element.
   * 
   * @param String cols
   */
  public void setCols(String cols) {
    _cols = cols;
  }

  /**
   * Returns the maximum number of rows for a <code>textarea</code> element.
   * 
   * @return String
   */
  public String getRows() {
    return _rows;
  }

  /**
   * Sets the maximum number of rows for a <code>textarea</code> element.
   * 
   * @param String rows
   */
  public void setRows(String rows) {
    _rows = rows;
  }

  /**
   * Returns the value for the <code>wrap</code> attribute of a <code>textarea</code> element.
   * 
   * @return String
   */
  public String getWrap() {
    return _wrap;
  }

  /**
   * Sets the value for the <code>wrap</code> attribute of a <code>textarea</code> element.
   * 
   * @param String wrap
   */
  public void setWrap(String wrap) {
    _wrap = wrap;
  }

  /**
   * Loads a class by name for the cached class references below.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class initDisplayTagClass;
  static Class initFormTagClass;
}
