/*
 * Resolves a localized string for a resource, identified by a UniquelyIdentifiable or a plain
 * string ID, plus a key. When the tag ends it either hands its state to an enclosing
 * LocalizedElementTag, or looks the string up through I18nUtils. In the lookup case, the text is
 * formatted with parameters from nested param tags, then printed or stored in a page attribute
 * named by id. The parameter list is emptied after every end tag, so a reused tag instance starts
 * without old parameters.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class LocalizedValueTag extends BodyTagSupport {

    private String stringID = null;
    private UniquelyIdentifiable ui = null;
    private String key = null;
    private String defaultValue = null;
    private String beginString = null;
    private String endString = null;
    private boolean ignoreAncestors = false;
    private boolean primary = false;

    /**
     * Created lazily by addParam and null until the first nested parameter arrives.
     */
    private List params;

    // The value of this is no longer used by the tag.
    private boolean isHtml = true;
    
    public int doEndTag() throws JspException {

        // describe ourself to an ancestor LocalizedElementTag, if there is one.

        LocalizedElementTag ancestor = null;

        // When ignoreAncestors is set, ancestor stays null and the direct lookup path always runs.
        if (!ignoreAncestors) {
            ancestor = (LocalizedElementTag) findAncestorWithClass(this, LocalizedElementTag.class);
        }

        if(ancestor != null)   // ancestor found

        {
            // This passes the tag's own params list, which clearParams empties right after this
            // call returns.
            ancestor.applyState(calculateUID(), getKey(), getDefaultValue(), params, primary);

        } else  // no ancestor found
        {
            // display the localized string directly (fallback)
            String value = I18nUtils.getValue(calculateUID(), getKey(), getDefaultValue(), getBeginString(), getEndString(), pageContext.getSession(), (HttpServletRequest) pageContext.getRequest());

            // format string if necessary
            if (params != null && !params.isEmpty()) {
                // MessageFormat runs only when parameters exist. For example, "{0} of {1}" with
                // params [Long 2, Long 5] becomes "2 of 5", while text with no parameters is
                // printed untouched.
                value = MessageFormat.format(value, params.toArray());
            }

            // Without an id the text goes straight to the page output. With an id it is stored as
            // a page-scope attribute, which ExtraInfo declares as a String variable.
            if (getId() == null) // no id given
            {
                try {
                    pageContext.getOut().print(value);
                } catch (IOException e) {
                    throw new JspException(e.getMessage());
                }

            } else  // this tag has an id
            {
                pageContext.setAttribute(id, value);
            }

        }   // end of fallback code

        // Runs on both paths, so parameters from this use do not carry into the next use of the
        // same tag instance.
        clearParams();

        return EVAL_PAGE;
    }

    /**
     * Returns ui's UID when ui is set, otherwise stringID, which is null if neither was given.
     * Setting both is rejected with a JspException before either is used.
     */
    public String calculateUID() throws JspException {
        // attempt to calculate the UID of the resource to be localized
        String uid = null;
        String theStringID = getStringID();
        if (theStringID != null && getUi() != null) {
            throw new JspException("attributes are mutually exclusive: ui and stringID");
        }

        if (getUi() != null) {
            uid = getUi().getUID();
        } else {
            uid = theStringID;
        }

        return uid;
    }

    public void setUi(UniquelyIdentifiable ui) {
        this.ui = ui;
    }

    public UniquelyIdentifiable getUi() {
        return ui;
    }

    public void setStringID(String stringID) {
        this.stringID = stringID;
    }

    public String getStringID() {
        return stringID;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setIgnoreAncestors(String ignore) {
        // Boolean.valueOf yields true only for "true" in any case; null or other text gives false.
        this.ignoreAncestors = Boolean.valueOf(ignore).booleanValue();
    }

    public void setIsHtml(String isHtmlStr) {
        this.isHtml = Boolean.valueOf(isHtmlStr).booleanValue();
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setBeginString(String beginString) {
        this.beginString = beginString;
    }

    public String getBeginString() {
        return beginString;
    }

    public void setEndString(String endString) {
        this.endString = endString;
    }

    public String getEndString() {
        return endString;
    }

    /**
     * Package-private, so it is called by the param tags in this package. The order of calls fixes
     * which value fills {0}, {1} and so on.
     */
    void addParam(Object param) {
        if (params == null) {
            params = new ArrayList(4);
        }

        params.add(param);
    }

    public void setPrimary(String primary) {
        this.primary = Boolean.valueOf(primary).booleanValue();
    }

    private void clearParams() {
        if (params != null) {
            params.clear();
        }
    }

    /**
     * Clears collected parameters as well, so a released instance holds no values from its last
     * page.
     */
    public void release() {
        clearParams();
        super.release();
    }

    /**
     * Declares the String scripting variable named by the id attribute.
     */
    public static class ExtraInfo extends TagExtraInfo {

        public ExtraInfo() {
            super();
        }

        /**
         * With id="label" the page gets a String variable named label. It is visible AT_END, after
         * the end tag, when doEndTag has set the attribute. Without an id no variable is declared.
         */
        public VariableInfo[] getVariableInfo(TagData data) {
            String idStr = data.getAttributeString("id");
            if (idStr != null) {
                return new VariableInfo[] { new VariableInfo(idStr, "java.lang.String", false, VariableInfo.AT_END) };
            } else {
                return new VariableInfo[0];
            }
        }

    }

}
