/*
 * Adds one value to the parameter list of the enclosing LocalizedValueTag when this tag ends. The
 * value comes from one of the setValue overloads. A String value is XML-encoded unless encoding is
 * turned off. The value is then passed to addParam on the direct parent, so parameters line up in
 * the order their tags close.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.StringUtils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class LocalizedParamTag extends TagSupport {

    private Object value = null;
    /**
     * Defaults to true. setEncode parses its text with the Boolean constructor, so only "true" in
     * any case keeps encoding on; any other text, including null, turns it off.
     */
    private boolean encode = true;

    public int doEndTag() throws JspException {

        if(value == null) {
            throw new JspException("LocalizedParamTag value was null");
        }

        // Only String values are encoded. Long, Double and other objects pass through unchanged,
        // so MessageFormat can still format them as numbers.
        if(value instanceof String && encode) {
            value = StringUtils.encodeXMLText((String) value);
        }

        // get the localized value tag parent
        LocalizedValueTag valueTag;
        Tag parent = getParent();
        if(parent == null) {
            throw new JspException("LocalizedParamTag requires surrounding LocalizedValueTag");
        }
        // Only the immediate parent is checked. A LocalizedValueTag further up with another tag in
        // between is rejected.
        if(parent instanceof LocalizedValueTag) {
            valueTag = (LocalizedValueTag) parent;
        } else {
            throw new JspException("LocalizedParamTag requires surrounding LocalizedValueTag");
        }

        // add value
        valueTag.addParam(value);

        return EVAL_PAGE;
    }

    public void setValue(Object x) {
        value = x;
    }

    /**
     * The primitive overloads box the number, so it is stored as an Object like any other value.
     */
    public void setValue(long x) {
        value = new Long(x);
    }

    public void setValue(double x) {
        value = new Double(x);
    }

    public void setEncode(String encodeStr) {
        this.encode = new Boolean(encodeStr).booleanValue();
    }
}
