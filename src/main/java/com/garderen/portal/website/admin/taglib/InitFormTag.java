package com.garderen.portal.website.admin.taglib;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.control.WindowState;
import com.garderen.portal.website.admin.external.display.DisplayState;
import com.garderen.portal.website.form.FormBean;
import com.garderen.portal.website.form.FormPopulationException;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Renders an HTML form whose action is an AdminURL taken from the display state.
 */
public class InitFormTag extends EventHandlerSupport {
  /**
   * The FormBean is set as an attribute of the JspPageContext at page scope,
   * so that it can be referenced by nested tags that are looking for that kind
   * of Bean's data.
   */
  private FormBean _formBean;
  private AdminURL _submitURL;
  private String _formbeanclass;
  private String _linkproperty;
  private String _name;
  private String _target;
  private String _method;
  private String _enctype;
  private String _style;
  private Map _registeredMap; // Map built in doStartTag, filled by nested input elements
  LogWrapper _log = new LogWrapper(getClass(), "com.garderen.portal.website.admin.tablib");
  static Class initDisplayTagClass;
  static Class adminURLClass;
  static Class formBeanClass;

  /**
   * Retrieve AdminRequest object
   * Get the form bean object out of the request and set it into the page context
   * Get the submitting link from the display state
   * Set the style of the form
   * Set the method of the form
   * @return SKIP_BODY on failure, EVAL_BODY_BUFFERED otherwise
   */
  @Override
  public int doStartTag() throws JspException {

    // InitFormTag needs an enclosing InitDisplay tag, which supplies both the AdminRequest and the
    // DisplayState. The Class is loaded once and cached.
    InitDisplayTag init = (InitDisplayTag) TagSupport.findAncestorWithClass(this, 
    		(initDisplayTagClass == null) ?
    		initDisplayTagClass = loadClass("com.garderen.portal.website.admin.taglib.InitDisplayTag") : initDisplayTagClass);
    
    if (init == null) {
      _log.debug("InitFormTag: initForm does not have the required parent - initDisplay");
      return SKIP_BODY;
    }

    /*
     * Get the form bean out of the admin request and set it into the page
     * context so that it can be used by nested input tags
     */
    AdminRequest adminRequest = init.getAdminRequest();
    // The form bean is looked up only when formbeanclass is non-empty. Otherwise _formBean stays
    // as it was, which is null after a previous doEndTag.
    if (StringUtils.isEmpty(_formbeanclass) == false) {
      try {
    	  //get the form bean from the request
    	  _formBean= adminRequest.getForm(_formbeanclass);
      } catch (FormPopulationException e) {
        _log.debug("InitFormTag: unable to retrieve FormBean object from request", e);
        return SKIP_BODY;
      }
    }
    // The "formBean" attribute name matches the scripting variable that InitFormTei declares with
    // NESTED scope. doAfterBody removes it again, so it lives only while the body runs.
    if (_formBean != null) {
      //set the formBean as a pageContext attribute so nested tags can use it.
      pageContext.setAttribute("formBean", _formBean, PageContext.PAGE_SCOPE);
    }
    
    /* 
     * Get the DisplayState from the InitDisplay tag
    */    
    DisplayState state = init.getDisplayState();
    if (state == null) {
      _log.debug("InitFormTag.doStartTag: there was no DisplayState associated with this request.");
      return SKIP_BODY;
    }

    // linkproperty names a DisplayState property whose value must be an AdminURL. A missing or
    // null value drops the whole body.
    _submitURL = (AdminURL) (TagUtils.getPropertyFromBean(state, _linkproperty, 
    (adminURLClass==null)? adminURLClass = loadClass("com.garderen.portal.website.admin.external.control.AdminURL") : adminURLClass));
    if (_submitURL == null) {
      _log.debug("InitFormTag: failed to get AdminURL from link property");
      return SKIP_BODY;
    }

    if (_method == null) {
      _method = "post";
    }

    if (_target == null) {
      _target = "_parent";
    }
    // For a detached window the superclass builds the popup script. For a framed window the frame
    // name replaces any target, including one set explicitly.
    WindowState windowState = _submitURL.getWindowState();
    if (windowState != null) {
      if (windowState.isDetached() == true) {
        // Add JavaScript to supply the parameters of the popup window.
        super.buildPopupLink(windowState, true);
      } else if (windowState.getFrameName() != null) {
        //Framed window
        _target = windowState.getFrameName();
      }
    }

    if (_style == null) {
      _style = "display:inline; margin-bottom:0px;";
    }
    /* Create map to keep track of the hidden values and the variable they set.
     * Nested input elements register into this Map, and it is read in the
     * doAfterBody in order to create the hidden inputs
     */
    _registeredMap = new HashMap();
    // The body is buffered so the hidden fields that nested inputs register while it renders can
    // still be written after it and inside the form element.
    return EVAL_BODY_BUFFERED;
  }

  /**
   * Clear the form bean from the page context.
   * <form>Pop the body out onto the JspWriter and output the form.
   */
  @Override
  public int doAfterBody() throws JspException {
	//remove the form bean from pageContext
    pageContext.removeAttribute("formBean", PageContext.PAGE_SCOPE);
    JspWriter out = pageContext.popBody();
    try {
      out.print("<form");
      TagUtils.appendAttributes(out, new String[] { "name", "action", "target", "method", "style", "enctype" },
          new String[] { _name, _submitURL.toString(), _target, _method, _style, _enctype });
      super.addEventHandlers(out);
      out.print(">");
      bodyContent.writeOut(out);
      createHiddenFields(out); 
      out.print("\n</form>"); 
    } catch (IOException e) {
      // Only the message of the IOException is carried into the JspTagException.
      throw new JspTagException("InitFormTag: " + e.getMessage());
    }
    // The container pops the body itself after doAfterBody when EVAL_BODY_BUFFERED was returned,
    // so this push keeps its pops and pushes balanced with the pop above.
    pageContext.pushBody();
    return SKIP_BODY;
  }

  /**
   * Reset the tag state and call super.doEndTag()
   */
  @Override
  public int doEndTag() throws JspException {
    // Fields are cleared so a pooled tag instance starts the next use without the previous use's
    // state.
    if (_registeredMap != null) {
      _registeredMap.clear();
      _registeredMap = null;
    }
    _submitURL = null;
    _formbeanclass = null;
    _formBean = null;
    _linkproperty = null;
    _name = null;
    _enctype = null;
    _style = null;
    _target = null;
    return super.doEndTag();
  }

  /**
   * Create hidden fields as dictated by information kept in Tag Instance
   */
  private void createHiddenFields(JspWriter out) throws IOException {
    // One hidden field per distinct key, in HashMap order rather than registration order. Each key
    // becomes the value attribute, and its entry becomes both name and id.
    Iterator regIter = _registeredMap.keySet().iterator();
    while (regIter.hasNext()) {
      //Key is value as String, value is name of variable to set
      String hiddenValue = (String) regIter.next();
      String hiddenName = (String) _registeredMap.get(hiddenValue);
      out.print("\n<input type=\"hidden\" name=\"");
      out.print(hiddenName);
      out.print("\" id=\"");
      out.print(hiddenName);
      out.print("\" value=\"");
      out.print(hiddenValue);
      out.print("\" />");
    }
  }

  /**
   * Add the inputTag and its variable to a Map which will generate hidden fields
   * just before the closing form element
   */
  protected void registerInputElement(InputElementSupport inputTag, String inputType) {
    // Only inputs with a valueproperty are registered. The key is that property name and the
    // mapped entry is the input type, so registering the same property twice keeps the later type.
    String name = inputTag.getValueproperty();
    if (name != null) {
      _registeredMap.put(name, inputType);
    }
  }

  public String getFormbeanclass() {
    return _formbeanclass;
  }
  public void setFormbeanclass(String value) {
    this._formbeanclass = value;
  }
  public FormBean getFormBean() {
    return _formBean;
  }
  public String getName() {
    return _name;
  }
  public void setName(String name) {
    _name = name;
  }
  public String getLinkproperty() {
    return _linkproperty;
  }
  public void setLinkproperty(String linkproperty) {
    _linkproperty = linkproperty;
  }
  public String getTarget() {
    return _target;
  }
  public void setTarget(String target) {
    _target = target;
  }
  public String getMethod() {
    return _method;
  }
  public void setMethod(String method) {
    _method = method;
  }
  public String getEnctype() {
    return _enctype;
  }
  public void setEnctype(String enctype) {
    _enctype = enctype;
  }
  public String getStyle() {
    return _style;
  }
  public void setStyle(String style) {
    _style = style;
  }

  /** @exclude */
  static Class loadClass(String className) {
    try {
      // The checked ClassNotFoundException is rethrown as an Error, so callers of the static
      // lookups need no catch.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
   
  /** @exclude */
  public static class InitFormTei extends TagExtraInfo {
    LogWrapper _log = new LogWrapper(getClass(), "com.garderen.portal.website.admin.taglib");
    public VariableInfo[] getVariableInfo(TagData data) {
      String className = (String) data.getAttribute("formbeanclass");
      if (StringUtils.isEmpty(className)) {
        return new VariableInfo[] {};
      }
      // Replacing '$' with '.' turns a nested class name such as a.B$C into the source form a.B.C
      // needed for the declared variable type.
      className = className.replace('$', '.');
      VariableInfo info = new VariableInfo("formBean", className, true, VariableInfo.NESTED);
      return new VariableInfo[] { info };
    }

    /**
     * An empty formbeanclass passes. When it is given, the class must load, extend FormBean and
     * not be abstract. method, if present, must be a String equal to "post" or "get", ignoring
     * case.
     */
    public boolean isValid(TagData data) {
      String className = (String) data.getAttribute("formbeanclass");
      Class subClass = null;
      if (StringUtils.isEmpty(className) == false) {
        try {
          subClass = Class.forName(className);
        } catch (Exception e) {
          _log.error("InitFormTei: could not find class with classname [" + className + "]", e);
          return false;
        }

        if (formBeanClass == null) formBeanClass = loadClass("com.garderen.portal.website.form.FormBean");
        if (formBeanClass.isAssignableFrom(subClass) == false) {
          _log.error("InitFormTei: 'formbeanclass' must be a subclass of FormBean");
          return false;
        }
        if (Modifier.isAbstract(subClass.getModifiers())) {
          _log.error("InitFormTei: 'formbeanclass' must be a non-abstract class");
          return false;
        }
      }
      Object temp = data.getAttribute("method");
      if (temp != null) {
        if (temp instanceof String == false) {
          _log.error("InitFormTei: value of 'method' must be of type String");
          return false;
        }
        String method = (String) temp;
        if ("post".equalsIgnoreCase(method) || "get".equalsIgnoreCase(method)) {
          // valid
        } else {
          _log.error("InitFormTei: 'method' must have value of 'post' or 'get'");
          return false;
        }
      }
      return true;
    }
  }
}
