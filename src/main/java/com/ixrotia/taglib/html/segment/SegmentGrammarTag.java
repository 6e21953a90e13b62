/*
 * Renders the first step of condition editing: a table that asks what to do with the property and
 * offers each expression of a grammar as a radio button. All the radios share the name
 * epi_expression_uid, so the form submits the UID of the chosen expression, and the first one
 * starts checked. A horizontal rule closes the table.
 */
package com.ixrotia.taglib.html.segment;

import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.segment.internal.deployment.expression.Expression;
import com.ixrotia.segment.internal.deployment.expression.Grammar;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class SegmentGrammarTag extends TagSupport {

    private Grammar         grammar;
    private static String   imagePath    = HtmlUtils.getPath("portal.admin.image.path");

    public SegmentGrammarTag() {}

    /**
     * Writes the whole table in one pass and returns SKIP_BODY, so any tag body is ignored. An
     * IOException from the writer is rethrown as a JspException with its message.
     */
    public int doStartTag() throws JspException {

        try {
            // With no grammar nothing is written. An empty grammar still produces the question and
            // the rule, with no radios.
            if (grammar == null)
                return SKIP_BODY;

            JspWriter out = pageContext.getOut();

            // Output the header row with the question
            out.println("<table  border=\"0\" cellpadding=\"2\" cellspacing=\"1\" width=\"100%\">");
            out.println("<tr>");
            out.println("<td nowrap align=\"left\" class=\"font-list-item-bold\" colspan=\"2\" ><br />");
            out.println("What would you like to do with this property?");
            out.println("</td>");
            out.println("</tr>");

            // one radio button per expression, the first one checked
            Iterator iter = grammar.iterator();
            boolean first = true;
            String checked = "checked";
            while (iter.hasNext()) {
                Expression exp = (Expression) iter.next();
                out.println("<tr>");
                // The UID is both the element id and the submitted value, so the label below can
                // point at it.
                out.println("<td ><input type=\"radio\" " + checked +  " name=\"" + "epi_expression_uid" + "\" id=\"" + exp.getUID() + "\" value=\"" +  exp.getUID() + "\" /></td>");
                // The label's for attribute lets a click on the description select its radio.
                out.println("<td align=\"left\" width=\"100%\" ><label for=\""+ exp.getUID() + "\">" + exp.getDescription() + "</label></td>");
                out.println("</tr>");
                // Clearing "checked" after the first row leaves exactly one radio preselected
                // whenever the grammar has any expressions.
                if (first) {
                    first = false;
                    checked = "";
                }
            }
            out.println("<tr>");
            out.println("<td nowrap align=\"left\" colspan=\"2\" >");
            out.println("<hr size=\"1\" />");
            out.println("</td>");
            out.println("</tr>");

            out.println("</table>");

        } catch (IOException e) {
            throw new JspException(e.getMessage());
        }

        return SKIP_BODY;
    }

    /**
     * Drops the grammar so that a reused instance renders nothing until a new one is set.
     */
    public void release() {
        super.release();
        grammar = null;
    }

    public void setGrammar(Grammar grammar) {
        this.grammar = grammar;
    }

    public Grammar getGrammar() {
        return grammar;
    }
}
