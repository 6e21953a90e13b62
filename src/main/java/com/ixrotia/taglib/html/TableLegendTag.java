/*
 * Renders a fixed HTML legend table for an admin page, chosen by a legend-type string set as a tag
 * attribute. doStartTag compares that string against the public constants in an if/else chain. It
 * appends the matching table markup to a buffer, building icon URLs from the configured admin
 * image path. The buffer is printed only when it is non-empty. A null type, an unknown type and
 * the permission-flow type all produce no output, and the tag body is always skipped.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.website.HtmlUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class TableLegendTag extends TagSupport {

    /**
     * Each constant is a legend-type value a page can pass to setLegendType. doStartTag matches
     * them with String.equals, so the match is exact and case-sensitive.
     */
    public static final String AVAILABLE_CATEGORIES_LEGEND = "available_categories_legend";

    public static final String GENERIC_SHARING_LEGEND = "generic_sharing_legend";

    public static final String MODULE_LIST_LEGEND = "module_list_legend";

    public static final String MODULE_INSTANCES_LEGEND = "module_instances_legend";

    public static final String MODULE_PLACEMENT_LEGEND = "module_placement_legend";

    public static final String PERMISSION_FLOW_LEGEND = "permission_flow_legend";

    public static final String PERMISSION_LIST_LEGEND = "permission_list_legend";

    public static final String POPUP_SHARING_LEGEND = "popup_sharing_legend";

    public static final String SHARING_LIST_LEGEND = "sharing_list_legend";

    public static final String SITE_STATUS_LEGEND = "site_status_legend";

    public static final String IMPORT_SITE_LEGEND = "import_site_legend";

    public static final String DELETE_CONFIRMATION_LEGEND = "delete_confirmation_legend";

    /**
     * Shares one branch with DELETE_CONFIRMATION_LEGEND and adds a shared-in-other-sites icon and
     * label to that branch's row.
     */
    public static final String DELETE_CONFIRMATION_AND_SHARING_LEGEND = "delete_confirmation_and_sharing_legend";

    public static final String HIDDEN_STYLE_LEGEND = "hidden_style_legend";

    public static final String DELETE_SEGMENT_CONFIRMATION_LEGEND = "delete_segment_confirmation_legend";
    
    public static final String EXPORT_COMPONENTS_LEGEND = "export_components_legend";
    
    /**
     * Selects the branch in doStartTag. Every test calls equals on a constant, never on this
     * field, so a null value matches nothing and yields empty output instead of a
     * NullPointerException.
     */
    private String legendType;

    /**
     * Builds the whole legend in one buffer and writes it with a single println. Nothing reaches
     * the page before the markup is complete, and the output ends with a line separator.
     */
    public int doStartTag() throws JspException {
        StringBuffer output = new StringBuffer();
        // Base for every icon src: each URL is this value plus a path that starts with a slash,
        // such as /icons/icon_used_in.gif. If getPath returned null, string concatenation would
        // put the text null in front of each path.
        String imageDir = HtmlUtils.getPath("portal.admin.image.path");

        if (AVAILABLE_CATEGORIES_LEGEND.equals(legendType)) {
            output.append("<table border=\"0\" cellpadding=\"3\" cellspacing=\"0\">\n");
            output.append("   <tr>\n");
            // The leading empty cell of width 100% pushes the icon and label to the right edge.
            // Ten of the fourteen drawn legends open with this same cell.
            output.append("\t\t<td nowrap align=\"right\" width=\"100%\">&nbsp;</td>");
            output.append("      <td><img src=\"" + imageDir
                    + "/icons/icon_soft_check_yes.gif\" border=\"0\" alt=\"All Categories Shown\" width=\"13\" height=\"13\" /></td>\n");
            output.append("      <td valign=\"top\" nowrap>All Categories SHOWN.</td>\n");
            output.append("   </tr>\n");
            output.append("</table>\n");
        }

        else if (GENERIC_SHARING_LEGEND.equals(legendType)) {
            output.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\">\n");
            output.append("\t<tr>\n");
            output.append("\t\t<td nowrap align=\"right\" width=\"100%\">&nbsp;</td>");
            output.append("\t\t<td nowrap align=\"right\"><img src=\"" + imageDir
                    + "/icons/icon_used_in.gif\" border=\"0\" alt=\"Shared\" width=\"18\" height=\"18\" /></td>\n");
            output.append("\t\t<td nowrap align=\"right\">Used in other Sites&nbsp;</td>\n");
            output.append("\t</tr>\n");
            output.append("</table>\n");
        }

        else if (MODULE_LIST_LEGEND.equals(legendType)) {
            output.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\">\n");
            output.append("   <tr>\n");
            output.append("\t\t<td nowrap align=\"right\" width=\"100%\">&nbsp;</td>");
            output.append("\t\t<td nowrap align=\"right\"><img src=\"" + imageDir
                    + "/icons/icon_used_in.gif\" border=\"0\" alt=\"\" width=\"18\" height=\"18\" /></td>\n");
            output.append("\t\t<td nowrap align=\"right\">Used in Other Sites</td>\n");
            output.append("\t\t<td nowrap align=\"right\"><img src=\"" + imageDir
                    + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"20\" height=\"20\" /></td>\n");
            output.append("\t\t<td nowrap align=\"right\"><img src=\"" + imageDir
                    + "/icons/icon_selectable_no.gif\" border=\"0\" alt=\"Selectable: No\" width=\"18\" height=\"18\" /></td>\n");
            output.append("\t\t<td nowrap align=\"right\">Not Selectable</td>\n");
            output.append("\t\t<td nowrap align=\"right\"><img src=\"" + imageDir
                    + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"20\" height=\"20\" /></td>\n");
            output.append("\t\t<td nowrap align=\"right\"><img src=\"" + imageDir
                    + "/icons/icon_chrome_no.gif\" border=\"0\" alt=\"Chrome: No\" width=\"18\" height=\"18\" /></td>\n");
            output.append("\t\t<td nowrap align=\"right\">No Chrome</td>\n");
            output.append("   </tr>\n");
            output.append("\t</table>\n");
        }

        else if (MODULE_INSTANCES_LEGEND.equals(legendType)) {
            output.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\">\n");
            output.append("   <tr>\n");
            output.append("\t\t<td nowrap align=\"right\" width=\"100%\">&nbsp;</td>");
            output.append("\t\t <td>*</td>\n");
            output
                    .append("\t\t<td nowrap> Requires substantial configuration, and therefore can only be added one at a time.</td>\n");
            output.append("   </tr>\n");
            output.append("\t</table>\n");
        }

        else if (MODULE_PLACEMENT_LEGEND.equals(legendType)) {
            output.append("<table border=\"0\" cellpadding=\"3\" cellspacing=\"0\">\n");
            output.append("   <tr>");
            output.append("      <td nowrap align=\"right\"><img src=\"" + imageDir
                    + "/icons/icon_remove.gif\" border=\"0\" alt=\"Remove Module\" width=\"18\" height=\"18\" /></td>\n");
            output.append("      <td nowrap >Remove</td>\n");
            output.append("      <td><img src=\"" + imageDir
                    + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"20\" height=\"20\" /></td>");
            output
                    .append("      <td nowrap align=\"right\"><img src=\""
                            + imageDir
                            + "/icons/icon_lock_unlocked.gif\" border=\"0\" alt=\"Lock/Unlock\" width=\"18\" height=\"18\" />");
            output
                    .append("<img src=\""
                            + imageDir
                            + "/icons/icon_lock_locked.gif\" border=\"0\" alt=\"Lock/Unlock\" width=\"18\" height=\"18\" /></td>\n");
            output.append("      <td nowrap >Lock or Unlock</td>\n");
            output.append("      <td ><img src=\"" + imageDir
                    + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"20\" height=\"20\" /></td>\n");
            output.append("      <td align=\"right\" ><img src=\"" + imageDir
                    + "/icons/icon_selectable_no.gif\" border=\"0\" alt=\"\" width=\"18\" height=\"18\" /></td>\n");
            output.append("      <td nowrap>NOT Selectable</td>\n");
            output.append("      <td><img src=\"" + imageDir
                    + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"20\" height=\"20\" /></td>\n");
            output.append("      <td align=\"right\" ><img src=\"" + imageDir
                    + "/icons/icon_chrome_no.gif\" border=\"0\" alt=\"\" width=\"18\" height=\"18\" /></td>\n");
            output.append("   <td nowrap >NO Chrome</td>\n");
            output.append("   </tr>\n");
            output.append("</table>\n");
        }

        // the permission flow has no legend
        else if (PERMISSION_FLOW_LEGEND.equals(legendType)) {}

        else if (PERMISSION_LIST_LEGEND.equals(legendType)) {
            output.append("<table border=\"0\" cellpadding=\"3\" cellspacing=\"0\">\n");
            output.append("   <tr>\n");
            output.append("\t\t<td nowrap align=\"right\" width=\"100%\">&nbsp;</td>");
            output.append("\t     <td nowrap><img src=\"" + imageDir
                    + "/icons/icon_permissions_yes.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n");
            output.append("\t     <td nowrap >Permission received from another source.</td>\n");
            output.append("\t     <td nowrap><img src=\"" + imageDir
                    + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"30\" height=\"15\" /></td>\n");
            output.append("\t     <td nowrap><img src=\"" + imageDir
                    + "/icons/icon_permissions_popup.gif\" border=\"0\" alt=\"\" width=\"18\" height=\"18\" /></td>\n");
            output.append("\t     <td nowrap>Click to view permission flow.</td>\n");
            output.append("   </tr>\n");
            output.append("</table>\n");
        }

        else if (POPUP_SHARING_LEGEND.equals(legendType)) {
            output.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\">\n");
            output.append("\t<tr>\n");
            output.append("\t\t<td nowrap align=\"right\" width=\"100%\">&nbsp;</td>");
            output.append("\t\t<td nowrap align=\"right\"><img src=\"" + imageDir
                    + "/icons/icon_used_in.gif\" border=\"0\" alt=\"Shared\" width=\"18\" height=\"18\" /></td>\n");
            output.append("\t\t<td nowrap align=\"right\">Used in other Sites&nbsp;</td>\n");
            output.append("\t</tr>\n");
            output.append("</table>\n");
        }

        else if (SHARING_LIST_LEGEND.equals(legendType)) {
            output.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\">\n");
            output.append("   <tr>\n");
            output.append("      <td width=\"100%\" nowrap><span class=\"font-subhead\">Share to:</span></td>");
            output.append("      <td nowrap><img src=\"" + imageDir
                    + "/icons/icon_soft_check_yes.gif\" width=\"13\" height=\"13\" alt=\"Shared to Server\"></td>");
            output.append("      <td nowrap>Shared to Server</td>");
            output.append("   </tr>");
            output.append("</table>");
        }

        else if (SITE_STATUS_LEGEND.equals(legendType)) {
            output.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\">\n");
            output.append("   <tr>\n");
            output.append("      <td nowrap align=\"right\" width=\"100%\">&nbsp;</td>\n");
            output.append("      <td nowrap><img src=\"" + imageDir
                    + "/icons/icon_site_status_on.gif\" width=\"18\" height=\"18\" alt=\"\" /></td>\n");
            output.append("      <td nowrap>Site is Enabled&nbsp;</td>\n");
            output.append("      <td nowrap><img src=\"" + imageDir
                    + "/misc/spacer.gif\" width=\"10\" height=\"10\" alt=\"\" /></td>\n");
            output.append("      <td nowrap><img src=\"" + imageDir
                    + "/icons/icon_site_status_off.gif\" width=\"18\" height=\"18\" alt=\"\" /></td>\n");
            output.append("      <td nowrap>Site is Disabled&nbsp;</td>\n");
            output.append("   </tr>\n");
            output.append("</table>\n");
        }

        else if (IMPORT_SITE_LEGEND.equals(legendType)) {
            output.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\" width=\"100%\">   \n");
            output.append("\t<tr>\n");
            output.append("\t\t<td nowrap align=\"right\" width=\"100%\"><img src=\"" + imageDir
                    + "/icons/icon_lang_upload_status_ok.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n");
            output.append("\t\t<td nowrap>Deployed</td>\n");
            output.append("\t\t<td nowrap align=\"right\"><img src=\"" + imageDir
                    + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"21\" height=\"21\" /></td>\n");
            output.append("\t\t<td nowrap align=\"right\" ><img src=\"" + imageDir
                    + "/icons/icon_lang_upload_status_no.gif\" border=\"0\" alt=\"\" width=\"13\" height=\"13\" /></td>\n");
            output.append("\t\t<td nowrap >NOT Deployed</td>\n");
            output.append("\t\t<td nowrap ><img src=\"" + imageDir
                    + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"21\" height=\"21\" /></td>\n");
            output
                    .append("\t\t<td nowrap width=\"100%\" ><span class=\"color-alert\">Red Text:</span>&nbsp;Indicates a required component could not be deployed.</td>\n");
            output.append("\t</tr>\n");
            output.append("</table>\n");
        }

        else if (DELETE_CONFIRMATION_LEGEND.equals(legendType) || DELETE_CONFIRMATION_AND_SHARING_LEGEND.equals(legendType)) {
            output.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\">\n");
            output.append("\t<tr>\n");
            output.append("\t\t<td nowrap align=\"right\" width=\"100%\">&nbsp;</td>");
            output.append("\t\t<td nowrap><span class=\"color-alert\">*</span> You do not have enough permission to delete this component.</td>\n");
            output.append("\t\t<td nowrap><img src=\"" + imageDir
                    + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"25\" height=\"6\" /></td>\n");
            // With DELETE_CONFIRMATION_LEGEND this test fails, so the row ends right after the
            // spacer.
            if (DELETE_CONFIRMATION_AND_SHARING_LEGEND.equals(legendType)) {
                output.append("\t\t<td nowrap align=\"right\"><img src=\"" + imageDir
                        + "/icons/icon_used_in.gif\" border=\"0\" alt=\"Shared\" width=\"18\" height=\"18\" /></td>\n");
                output.append("\t\t<td nowrap align=\"right\">Used in other Sites&nbsp;</td>\n");
            }
            output.append("\t</tr>\n");
            output.append("</table>\n");
        }
        
        else if (EXPORT_COMPONENTS_LEGEND.equals(legendType)) {
            output.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\">\n");
            output.append("\t<tr>\n");
            output.append("\t\t<td nowrap align=\"right\" width=\"100%\">&nbsp;</td>");
            output.append("\t\t<td nowrap align=\"right\"><img src=\"" + imageDir
                    + "/icons/icon_system_component.gif\" border=\"0\" alt=\"System components cannot be exported\" width=\"18\" height=\"18\" /></td>\n");
            output.append("\t\t<td nowrap align=\"right\">System components cannot be exported&nbsp;</td>\n");
            output.append("\t</tr>\n");
            output.append("</table>\n");
        }

        else if (HIDDEN_STYLE_LEGEND.equals(legendType)) {
            output.append("<table border=\"0\" cellpadding=\"4\" cellspacing=\"0\">\n");
            output.append("\t<tr>\n");
            output
                    .append("  <td nowrap>* Hidden Styles: Styles that you do not have permission to view.</td>\n");
            output.append("\t</tr>\n");
            output.append("</table>\n");
        }

        else if (DELETE_SEGMENT_CONFIRMATION_LEGEND.equals(legendType)) {
            output.append("<table border=\"0\" cellpadding=\"1\" cellspacing=\"0\">\n");
            output.append("\t<tr>\n");
            output.append("\t\t<td nowrap align=\"right\" width=\"100%\">&nbsp;</td>");
            output.append("\t\t<td nowrap><span class=\"color-alert\">&nbsp;</span>&nbsp;</td>\n");
            output.append("\t\t<td nowrap><img src=\"" + imageDir
                    + "/misc/spacer.gif\" border=\"0\" alt=\"\" width=\"25\" height=\"6\" /></td>\n");
            output.append("\t</tr>\n");
            output.append("</table>\n");
        }

        // Skipping empty output matters because println of an empty string would still write a
        // bare line separator to the page.
        try {
            if (output.length() > 0)
                pageContext.getOut().println(output.toString());
        } catch (IOException ioe) {
            // Only the IOException message is carried into the JspException; the exception itself
            // is not attached as a cause.
            throw new JspException(ioe.getMessage());
        }

        // The body is never evaluated, whichever legend was drawn or skipped.
        return SKIP_BODY;
    }

    /**
     * Clears legendType after the superclass release, so a reused handler draws nothing until the
     * attribute is set again.
     */
    public void release() {
        super.release();
        legendType = null;
    }

    /**
     * The JSP container calls this with the tag's legendType attribute before doStartTag.
     */
    public void setLegendType(String legendType) {
        this.legendType = legendType;
    }

    public String getLegendType() {
        return legendType;
    }
}
