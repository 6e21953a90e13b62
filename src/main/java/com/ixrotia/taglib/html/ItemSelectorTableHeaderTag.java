/*
 * Renders one table row as the header of an item selector and writes it straight to the page. The
 * JSP attribute setters fill the fields, and doStartTag reads them once. If the paged selection
 * list fits within POPUP_THRESHOLD, the row holds a drop-down that submits its form on change.
 * Otherwise it shows the current item's title, a hidden input and links that open a popup. The tag
 * has no body, and release clears the attribute fields so the instance can be reused.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.ObjectUtils;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ItemSelectorTableHeaderTag
    extends TagSupport
{
    
    // Static variables
    private static final LogWrapper LOG = new LogWrapper(ItemSelectorTableHeaderTag.class, "com.ixrotia.taglib.html");
    
    protected String baseTitle;
    protected String parameterName;
    protected String noContentMessage;
    /**
     * doStartTag repaginates and advances this iterator in place, so the caller's paging position
     * changes after the tag runs.
     */
    protected PagedIterator selectionList;
    protected List specialSelectionList;
    protected String popupLinkTitle;
    protected Map popupLinkParameters;
    /**
     * In drop-down mode this marks the matching option as selected. In popup mode it is resolved
     * to a display title and carried in a hidden input.
     */
    protected String parameterValue;
    
    public static final String BASE_TITLE = "item_selector_table_header_base_title_attribute";
    public static final String PARAMETER_NAME = "item_selector_table_header_parameter_name_attribute";
    public static final String NO_CONTENT_MESSAGE = "item_selector_table_header_no_content_message_attribute";
    public static final String POPUP_LINK_TITLE = "item_selector_table_header_popup_link_title_attribute";
    public static final String POPUP_LINK_PARAMETERS = "item_selector_table_header_popup_link_parameters_attribute";
    public static final String SELECTION_LIST = "item_selector_table_header_selection_list_attribute";
    public static final String PARAMETER_VALUE = "item_selector_table_header_parameter_value_attribute";
    public static final String SPECIAL_SELECTION_LIST = "item_selector_table_header_special_selection_list_attribute";
    /**
     * Any content entry equal to this string renders as a divider option, not as an item.
     */
    public static final String SPACER_OPTION = "item_selector_table_header_spacer_option";
    
    /**
     * Divider options use this value, and so do string items with no component name, so submitting
     * one posts "-1".
     */
    protected static final String SPACER_OPTION_UID = "-1";
    protected static final String SPACER_OPTION_TITLE = "----------------------";
    /**
     * Read once when the class loads, so a later change to the cutoff needs a restart to take
     * effect.
     */
    protected static final int POPUP_THRESHOLD = HtmlUtils.getDropdownDisplayCutoff();
    protected static final String EDIT_ICON_IMG_TAG = ("<image src=\"" +
            HtmlUtils.getPath("portal.admin.image.path") +
            "/icons/icon_edit.gif\" border=\"0\" alt=\"\" " +
            "width=\"18\" height=\"18\" />");
    
    /** Creates a new instance of ItemSelectorTableHeaderTag */
    public ItemSelectorTableHeaderTag() {
    }
    
    public int doStartTag()
        throws JspException
    {
        
        StringBuffer buffer = new StringBuffer(500);
        
            buffer.append("<table border=\"0\" cellpadding=\"2\" ");
            buffer.append("cellspacing=\"0\" width=\"100%\">\n");
            buffer.append("<tr class=\"color-accent-2\">\n");
        
        // After repaginating to POPUP_THRESHOLD items per page, a first page is taken and the list
        // counts as too long only if a second page remains. For example, with a cutoff of 20, 20
        // items stay in the drop-down and 21 switch to the popup.
        boolean exceedsThreshold = false;
        if (selectionList != null) {
            selectionList.repaginate(POPUP_THRESHOLD);
            if (selectionList.hasNextPage()) {
                selectionList.nextPage();
                exceedsThreshold = selectionList.hasNextPage();
            }
        }
        
        if (!exceedsThreshold) {
            
            // if the items fit under the popup threshold, show a drop down list
            
            List content = new ArrayList(POPUP_THRESHOLD + 5);
            // Special entries are listed ahead of the regular items, so they appear at the top of
            // the drop-down.
            if (specialSelectionList != null) {
                content.addAll(specialSelectionList);
            }
            // The current page is added only when currentPageEndIndex is not -1. A null iterator
            // and a page of -1 both contribute nothing.
            if (selectionList != null && selectionList.currentPageEndIndex() != -1) {
                content.addAll(selectionList.currentPage());
            }
            
            buffer.append("<td nowrap height=\"30\" class=\"font-subhead\">\n");
            // With neither special nor regular entries, the no-content message is shown instead of
            // an empty select.
            if (!content.isEmpty()) {
                buffer.append("<select name=\"").append(parameterName)
                .append("\" onChange=\"submit();\" class=\"font-list-item-bold\">\n");
                boolean optionSelected = false;
                Iterator options = content.iterator();
                while (options.hasNext()) {
                    Object option = options.next();
                    String optionUID = null;
                    String optionTitle = null;
                    // Each entry is either the spacer marker, a UniquelyIdentifiable or a String.
                    // Any other type fails the cast below with a ClassCastException.
                    if (option.equals(SPACER_OPTION)) {
                        optionUID = SPACER_OPTION_UID;
                        optionTitle = SPACER_OPTION_TITLE;
                    } else if (option instanceof UniquelyIdentifiable) {
                        optionUID = ((UniquelyIdentifiable) option).getUID();
                        optionTitle = ObjectUtils.getTitle((UniquelyIdentifiable) option);
                    } else {
                        optionUID = (String) option;
                        optionTitle = ObjectUtils.getComponentName((String) option);
                        // A string with no component name is shown under its own text but posts
                        // the spacer value, so it works as a label row.
                        if (optionTitle == null) {
                            optionUID = SPACER_OPTION_UID;
                            optionTitle = (String) option;
                        }
                    }
                    buffer.append("<option value=\"").append(escapeHtml(optionUID)).append("\"");
                    // Only the first option whose value equals parameterValue gets the selected
                    // attribute, even if later entries share that UID.
                    if (!optionSelected && optionUID.equals(parameterValue)) {
                        buffer.append(" selected");
                        optionSelected = true;
                    }
                    buffer.append(">").append(escapeHtml(optionTitle)).append("</option>\n");
                }
                buffer.append("</select>");
            } else {
                buffer.append("&nbsp;<span class=\"color-text-on-accent-2\">");
                buffer.append("&nbsp;").append(noContentMessage).append("&nbsp;&nbsp;</span>");
            }
            buffer.append("</td>\n");
        } else {
            
            // Whatever buildQueryString returns is appended straight after the page name inside
            // the showPopup call. The edit icon and the text link both use this URL.
            String popupURL = (new StringBuffer().append("javascript:showPopup('item_selection_popup', 'frameset_standard.jsp")
                .append(HtmlUtils.buildQueryString(popupLinkParameters, null)).append("');")).toString();
            
            // With no current value, this mode renders only the edit icon and the popup link, with
            // no label and no hidden input.
            if (parameterValue != null) {
                String selectedItemTitle = null;
                try {
                    // The title is resolved in order: the registry object's title, then the
                    // component name, then the raw value if neither is found.
                    UniquelyIdentifiable uiItem = UIDRegistry.getInstance().getObjectFromUID(parameterValue);
                    selectedItemTitle = ObjectUtils.getTitle(uiItem);
                } catch (UIDException uide) {
                    selectedItemTitle = ObjectUtils.getComponentName(parameterValue);
                    if (selectedItemTitle == null) {
                        selectedItemTitle = parameterValue;
                    }
                }
                buffer.append("<td nowrap height=\"30\" class=\"font-subhead\">&nbsp;<span class=\"color-text-on-accent-2\">");
                buffer.append("&nbsp;").append(escapeHtml(selectedItemTitle)).append("&nbsp;&nbsp;</span></td>\n");
                // No select exists in this mode, so the hidden input keeps the current value in
                // the submitted form.
                buffer.append("<input type=\"hidden\" name=\"").append(parameterName);
                buffer.append("\" value=\"").append(escapeHtml(parameterValue)).append("\">\n");
            }
            
            buffer.append("<td><a href=\"").append(popupURL).append("\">").append(EDIT_ICON_IMG_TAG);
            buffer.append("</a></td>\n");
            buffer.append("<td nowrap><a href=\"").append(popupURL).append("\"><span class=\"color-text-on-accent-2\">");
            buffer.append(popupLinkTitle).append("</span></a>&nbsp;</td>\n");
        }
        // This full-width empty cell takes up the spare width so the cells before it stay packed
        // to the left.
        buffer.append("<td nowrap width=\"100%\">&nbsp;</td>\n");
        buffer.append("</tr>\n");
        buffer.append("</table>\n");
        
        try {
            pageContext.getOut().println(buffer.toString());
        } catch (IOException ioe) {
            // Only the IOException's message is carried into the JspException, not the exception
            // itself.
            throw new JspException(ioe.getMessage());
        }
        
        // The tag never evaluates a body, because all of its output is produced above.
        return SKIP_BODY;
    }
    
    /**
     * After XML text encoding, double quotes are turned into &quot; so the value can sit inside a
     * double-quoted attribute. A null input returns null.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        String encoded = StringUtils.encodeXMLText(value);
        // The text is XML-encoded first and quotes are replaced afterwards. For example, a"b
        // becomes a&quot;b.
        return encoded == null ? null : encoded.replace("\"", "&quot;");
    }
    
    /**
     * The container may reuse a pooled instance, so the attribute fields are reset to null here
     * before the next use.
     */
    public void release() {
        super.release();
        baseTitle = null;
        parameterName = null;
        popupLinkTitle = null;
        popupLinkParameters = null;
        selectionList = null;
        specialSelectionList = null;
        parameterValue = null;
    }
    
    public void setBaseTitle(String baseTitle) {
        this.baseTitle = baseTitle;
    }
    
    public String getBaseTitle() {
        return baseTitle;
    }
    
    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }
    
    public String getParameterName() {
        return parameterName;
    }
    
    public void setNoContentMessage(String noContentMessage) {
        this.noContentMessage = noContentMessage;
    }
    
    public String getNoContentMessage() {
        return noContentMessage;
    }
    
    public void setPopupLinkTitle(String popupLinkTitle) {
        this.popupLinkTitle = popupLinkTitle;
    }
    
    public String getPopupLinkTitle() {
        return popupLinkTitle;
    }
    
    public void setPopupLinkParameters(Map popupLinkParameters) {
        this.popupLinkParameters = popupLinkParameters;
    }
    
    public Map getPopupLinkParameters() {
        return popupLinkParameters;
    }
    
    /**
     * The iterator is kept by reference, not copied, so the paging done in doStartTag acts on the
     * caller's object.
     */
    public void setSelectionList(PagedIterator selectionList) {
        this.selectionList = selectionList;
    }
    
    public PagedIterator getSelectionList() {
        return selectionList;
    }
    
    public void setSpecialSelectionList(List specialSelectionList) {
        this.specialSelectionList = specialSelectionList;
    }
    
    public List getSpecialSelectionList() {
        return specialSelectionList;
    }
    
    /**
     * This value is compared with each option's UID using String.equals, so the match is
     * case-sensitive and must be exact.
     */
    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }
    
    public String getParameterValue() {
        return parameterValue;
    }
}
