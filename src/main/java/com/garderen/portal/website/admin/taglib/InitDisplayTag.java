/*
 * Publishes the current admin context, request, response and display state to a JSP page and
 * describes them to the JSP translator. At request time doStartTag pulls the objects from the HTTP
 * request through ControlUtils, keeps them in fields for tags in the body and sets them as page
 * attributes. doAfterBody then removes three of them after one pass over the body, and doEndTag
 * clears the fields. At translation time the nested InitDisplayTei checks the optional
 * displaystateclass attribute and declares typed scripting variables, using Class objects cached
 * in static fields through classForName.
 */
package com.garderen.portal.website.admin.taglib;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.DisplayResponse;
import com.garderen.portal.website.admin.external.display.DisplayException;
import com.garderen.portal.website.admin.external.display.DisplayState;
import com.garderen.portal.website.admin.internal.control.ControlUtils;

import java.lang.reflect.Modifier;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * This tag defines several page-level scripting variables to denote the
 * <code>AdminContext</code>, <code>AdminRequest</code>,
 * <code>DisplayResponse</code>, and <code>DisplayState</code> objects. The
 * <code>DisplayState</code> scripting variable, named
 * <code>"displayState"</code>, has the scope
 * <code>javax.servlet.jsp.tagext.VariableInfo.AT_BEGIN</code> and holds the
 * display state of the current admin request; the other variables are
 * nested within the body of this tag.
 * The attribute is described as follows:
 * <table border="1" width="100%">
 * <tr>
 * <th align="left">Name</th>
 * <th align="left">Type</th>
 * <th align="left">Description</th>
 * <th align="left">Required</th>
 * </tr>
 * <tr>
 * <td valign="top">displaystateclass</td>
 * <td valign="top">String</td>
 * <td valign="top">the subclass of DisplayState that we should use, otherwise
 * the base <code>com.garderen.portal.website.admin.external.display.DisplayState</code>
 * should be used</td>
 * <td valign="top">no</td>
 * </tr>
 * </table>
 */
public class InitDisplayTag extends BodyTagSupport {
    /**
     * These four fields are filled in doStartTag and cleared in doEndTag, so they hold values only
     * while the tag and its body run.
     */
    private AdminContext _adminContext;

    private AdminRequest _adminRequest;

    private DisplayState _displayState;

    private DisplayResponse _displayResponse;
    /**
     * Holds the displaystateclass attribute as set by the container; the declared type of the
     * displayState variable is taken from the same attribute at translation time by
     * InitDisplayTei.
     */
    private String _displaystateclass;

    LogWrapper _log = new LogWrapper(this.getClass(),
            "com.garderen.portal.website.admin.tablib");

    public int doStartTag() throws JspException {
        ServletRequest temp = pageContext.getRequest();

        // The ControlUtils lookups below take an HttpServletRequest, so any other request type
        // fails the tag with a JspTagException before the cast.
        if (!(temp instanceof HttpServletRequest)) {
            throw new JspTagException(
                    "InitDisplayTag.doStartTag: the ServletRequest in the pageContext is not an HttpServletRequest");
        }

        HttpServletRequest request = (HttpServletRequest) temp;

        _adminContext = ControlUtils.getAdminContext(request);
        _adminRequest = ControlUtils.getCurrentAdminRequest(request);
        _displayResponse = ControlUtils.getCurrentAdminResponse(request);

        // DisplayException is rethrown as a JspTagException carrying only its message, since
        // doStartTag may only throw JspException types; the original exception is not attached as
        // a cause.
        try {
            _displayState = _adminRequest.getDisplayState();
        } catch (DisplayException de) {
            throw new JspTagException("InitDisplayTag.doStartTag: "
                    + de.getMessage());
        }

        // adminContext is a page scoped variable accessible in descendent tags
        // within the same page.
        pageContext.setAttribute("adminContext", _adminContext,
                PageContext.PAGE_SCOPE);
        pageContext.setAttribute("adminRequest", _adminRequest,
                PageContext.PAGE_SCOPE);
        pageContext.setAttribute("displayResponse", _displayResponse,
                PageContext.PAGE_SCOPE);

        // The display state is published only when present; with a null state no displayState
        // attribute is set here.
        if (_displayState != null) {
            pageContext.setAttribute("displayState", _displayState,
                    PageContext.PAGE_SCOPE);
        }

        // EVAL_BODY_INCLUDE writes the body straight to the current output with no BodyContent
        // buffering, and the body already sees the page attributes set above.
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        // Dropping the references keeps a handler instance that the container reuses for later
        // tags from holding objects of an earlier request; page attributes are not touched here.
        _adminContext = null;
        _adminRequest = null;
        _displayState = null;
        _displayResponse = null;
        _displaystateclass = null;

        return super.doEndTag();
    }

    /**
     * Runs after the body and before doEndTag. The three nested attributes stop being visible to
     * the rest of the page, and tags in the body reach the objects through this tag's getters
     * instead. displayState stays, as its AT_BEGIN variable is read again from it after the tag.
     */
    public int doAfterBody() {
        pageContext.removeAttribute("adminContext", PageContext.PAGE_SCOPE);
        pageContext.removeAttribute("adminRequest", PageContext.PAGE_SCOPE);
        pageContext.removeAttribute("displayResponse", PageContext.PAGE_SCOPE);

        // Returning SKIP_BODY means the body is evaluated exactly once.
        return SKIP_BODY;
    }

    /**
     * This getter and the three below it return null before doStartTag has run and again after
     * doEndTag.
     */
    public AdminContext getAdminContext() {
        return _adminContext;
    }

    public AdminRequest getAdminRequest() {
        return _adminRequest;
    }

    public DisplayResponse getDisplayResponse() {
        return _displayResponse;
    }

    public DisplayState getDisplayState() {
        return _displayState;
    }

    public String getDisplaystateclass() {
        return _displaystateclass;
    }

    public void setDisplaystateclass(String displaystateclass) {
        _displaystateclass = displaystateclass;
    }

    /**
     * Class objects stored on first lookup by the tag or by InitDisplayTei; each stays null until
     * then, and later calls reuse the stored value.
     */
    static Class displayStateClass;

    static Class adminContextClass;

    static Class adminRequestClass;

    static Class displayResponseClass;

    /**
     * The JSP container consults isValid and getVariableInfo with the tag's attributes while
     * translating a page that uses the tag.
     */
    public static class InitDisplayTei extends TagExtraInfo {
        LogWrapper _log = new LogWrapper(this.getClass(),
                "com.garderen.portal.website.admin.taglib");

        public InitDisplayTei() {
        }

        public VariableInfo[] getVariableInfo(TagData data) {
            String displayStateClass = (String) data
                    .getAttribute("displaystateclass");

            // An absent or blank attribute falls back to the name of DisplayState itself, loading
            // and caching its Class on first use.
            if ((displayStateClass == null)
                    || (displayStateClass.trim().length() == 0)) {
                displayStateClass = (InitDisplayTag.displayStateClass == null ? 
                        (InitDisplayTag.displayStateClass = classForName("com.garderen.portal.website.admin.external.display.DisplayState"))
                        : InitDisplayTag.displayStateClass).getName();
            }

            // Binary class names use '$' for nested classes, but the variable declaration
            // generated in the page source needs a source-level name; for example
            // com.example.Page$State becomes com.example.Page.State.
            displayStateClass = displayStateClass.replace('$', '.');

            // displayState is declared AT_BEGIN with the resolved type so it stays usable after
            // the tag; the other three are NESTED and in scope only inside the body. Each entry
            // passes true, so the page declares every one as a new variable.
            return new VariableInfo[] {
                    new VariableInfo("displayState", displayStateClass, true,
                            VariableInfo.AT_BEGIN),
                    new VariableInfo("adminContext",
                            (adminContextClass == null ? 
                                    (adminContextClass = classForName("com.garderen.portal.website.admin.external.control.AdminContext"))
                                    : adminContextClass).getName(), true,
                            VariableInfo.NESTED),
                    new VariableInfo("adminRequest",
                            (adminRequestClass == null ? 
                                    (adminRequestClass = classForName("com.garderen.portal.website.admin.external.control.AdminRequest"))
                                    : adminRequestClass).getName(), true,
                            VariableInfo.NESTED),
                    new VariableInfo("displayResponse",
                            (displayResponseClass == null ? 
                                    (displayResponseClass = classForName("com.garderen.portal.website.admin.external.control.DisplayResponse"))
                                    : displayResponseClass).getName(), true,
                            VariableInfo.NESTED) };
        }

        public boolean isValid(TagData data) {
            String displayStateClassName = (String) data
                    .getAttribute("displaystateclass");

            Class clazz = null;

            // An empty attribute means the default DisplayState type is used, so there is nothing
            // to check and the tag is valid.
            if (!StringUtils.isEmpty(displayStateClassName)) {

                try {
                    // A missing class, or any other Exception raised while loading it, is logged
                    // and makes the tag invalid.
                    clazz = Class.forName(displayStateClassName);
                } catch (Exception e) {
                    _log.error("InitDisplayTei: could not find class with classname ["
                            + displayStateClassName + "]", e);
                    return false;
                }

                // isAssignableFrom accepts DisplayState itself and any subclass; a class outside
                // that hierarchy is logged and rejected here.
                if (!(displayStateClass == null ? 
                        (displayStateClass = classForName("com.garderen.portal.website.admin.external.display.DisplayState"))
                        : displayStateClass).isAssignableFrom(clazz)) {
                    _log.error("InitDisplayTei: displaystateclass must be a subclass of DisplayState");
                    return false;
                }

                // Abstract subclasses are also rejected, so only a concrete DisplayState type
                // passes validation.
                if (Modifier.isAbstract(clazz.getModifiers())) {
                    _log.error("InitDisplayTei: displaystateclass must be a non-abstract class");
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, which lets the lookups above call it inline inside conditional expressions
     * without try blocks.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
