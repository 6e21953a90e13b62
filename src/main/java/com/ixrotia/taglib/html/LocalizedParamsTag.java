/*
 * Adds every element of an array to the enclosing LocalizedValueTag's parameter list, in index
 * order. String elements are XML-encoded when encode is true. The direct parent must be a
 * LocalizedValueTag, and the array itself must be non-null. An empty array adds nothing, and null
 * elements are added as they are.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.StringUtils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 *
 * <p>This is an array version of LocalizedParamTag. </p>
 *
 */
public class LocalizedParamsTag extends TagSupport {

    private Object[] value = null;
    private boolean encode = true;

    public int doEndTag() throws JspException {

        if(value == null) {
            throw new JspException("LocalizedParamsTag - value attribute was empty or null");
        }

        // get the localized value tag parent
        LocalizedValueTag valueTag;
        Tag parentTag = getParent();
        // The instanceof test is false for null, so any parent that is not a LocalizedValueTag
        // ends in the same exception.
        if(parentTag != null && parentTag instanceof LocalizedValueTag) {
            valueTag = (LocalizedValueTag) parentTag;
        } else {
            throw new JspException("LocalizedParamsTag requires a surrounding LocalizedValueTag");
        }

        // add params
        for(int i = 0; i < value.length; i++) {

            Object valueID = value[i];
            // The encoded text goes into a local variable, so the caller's array is left
            // unchanged.
            if(valueID instanceof String && encode) {
                valueID = StringUtils.encodeXMLText((String) valueID);
            }
            valueTag.addParam(valueID);

        }


        return EVAL_PAGE;
    }

    public void setValue(Object[] v) {
        value = v;
    }

    public void setEncode(String encodeStr) {
        // Parsed the same way as in LocalizedParamTag: only "true", ignoring case, enables
        // encoding.
        this.encode = new Boolean(encodeStr).booleanValue();
    }

}
