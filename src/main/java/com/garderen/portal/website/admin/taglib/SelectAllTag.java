package com.garderen.portal.website.admin.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/** Creates a select all-capable checkbox in the list header.
 *  This tag is a select-all capable checkbox that can be used in the heading cell for a list html table.
 *  When specifying the name attribute for this tag, we recommend using the name of
 *  the field for which this select all checkbox corresponds.
 */
public class SelectAllTag extends StyleAttributeSupport {
    private String _name;
    private String _value;
    private static final String JS_SELECT_ALL = "select_all_javascript";
    private static final String SELECT_ALL_PREFIX = "selectAll_";

    /**
     * Renders a header checkbox named selectAll_ plus _name. Clicking it sets every checkbox of
     * that column to its own checked state.
     */
    public int doStartTag() throws JspException {
        StringBuffer sb = new StringBuffer();
        // The groupSelect script is written only by the first SelectAllTag on the page and shared
        // by the rest.
        boolean firstTime = pageContext.getAttribute(JS_SELECT_ALL) == null;
        if (firstTime)
            generateSelectAllScript(sb);
        sb.append("<input type=\"checkbox\"");
        String attrs[] = { "name", "value" };
        String vals[] = { SELECT_ALL_PREFIX + _name, _value };
        TagUtils.appendAttributes(sb, attrs, vals);
        super.addAttributes(sb);
        // _name must equal the part before "::" in the row checkbox names, because groupSelect
        // matches on that part.
        sb.append(" onclick=\"groupSelect(this.form, '").append(_name).append("');\"");
        sb.append(" />");
        JspWriter w = pageContext.getOut();
        try {
            w.print(sb.toString());
            return SKIP_BODY;
        }
        catch (IOException e) {
            throw new JspTagException("LegendItemTag.doInitBody: " + e.getMessage());
        }
    }

    /** Clears the values of the member variables of the tag instance */
    public int doEndTag() throws JspException {
        // Clears name and value so a reused tag instance starts empty, then defers to the parent
        // for the style attributes.
        _name = null;
        _value = null;
        return super.doEndTag();
    }

    /** Creates the select all javascript code and appends it to the given string buffer.
     */
    protected StringBuffer generateSelectAllScript(StringBuffer sb) {
        sb.append("\n\n<script language=\"JavaScript\">\n");
        sb.append("function groupSelect(listForm, column) {\n");
        sb.append("\tvar selectAll = '").append(SELECT_ALL_PREFIX).append("' + column;\n");
        sb.append("\tvar isChecked = listForm[selectAll].checked;\n");
        sb.append("\tvar elems_length = listForm.elements.length;\n");
        sb.append("\tfor (var i = 0; i < elems_length; i++) {\n");
        sb.append("\t\tvar checkbox = listForm.elements[i].name;\n");
        sb.append("\t\tvar index = checkbox.indexOf('").append("::").append("');\n");
        sb.append("\t\tcheckbox = checkbox.substring(0, index);\n");
        sb.append("\t\tif (column == checkbox) {\n");
        sb.append("\t\t\tlistForm.elements[i].checked = isChecked;\n");
        sb.append("\t\t}\n");
        sb.append("\t}\n");
        sb.append("}\n");
        sb.append("</script>\n\n\t\t\t");
        // Marks the script as written so later tags on the same page skip it.
        pageContext.setAttribute(JS_SELECT_ALL, JS_SELECT_ALL);
        return sb;
    }

    /** Returns the name passed into this tag */
    public String getName() {
        return _name;
    }

    /** Sets the name that will be passed into this tag */
    public void setName(String name) {
        _name = name;
    }

    /** Returns the value passed into this tag */
    public String getValue() {
        return _value;
    }

    /** Sets the value that will be generated for the select all checkbox HTML element */
    public void setValue(String value) {
        _value = value;
    }
}
