package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattingContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.utils.I18nHelper;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * DoItDropdownTag.java
 * Renders the list action dropdown together with its Do It button
 */
public class DoItDropdownTag extends TagSupport {
    /**
     * This is the name of the property on the display state bean that yields the list of allowed
     * action values.
     */
    private String optionslistproperty;
    private List optionsList;

    // get an instance of the LogWrapper so we may use it
    LogWrapper _log = new LogWrapper(getClass(), "com.garderen.portal.website.admin.tablib");

    private static final Formattable labelDelete = I18nHelper.getComponentFormattable(
            "vgn_system_component", "do_it_dropdown_tag.option.delete", "Delete", null);

    private static final Formattable labelDuplicate = I18nHelper.getComponentFormattable(
            "vgn_system_component", "do_it_dropdown_tag.option.duplicate", "Duplicate", null);

    private static final Formattable labelExport = I18nHelper.getComponentFormattable(
            "vgn_system_component", "do_it_dropdown_tag.option.export", "Export...", null);

    private static final Formattable labelShareTo = I18nHelper.getComponentFormattable(
            "vgn_system_component", "do_it_dropdown_tag.option.share_to", "Share to...", null);

    // button values for the Do... button
    private static final Formattable labelDoIt = I18nHelper.getComponentFormattable(
            "vgn_system_component", "do_it_dropdown_tag.do_it_button", "Do It", null);

    // classes looked up by name once and cached
    static Class initDisplayTagClass;
    /**
     * Both classes are loaded on first use and cached in unsynchronized statics. Concurrent first
     * calls may each load a class, but they assign the same Class object.
     */
    static Class listClass;

    /**
     * Method doStartTag
     *
     * @return
     * @throws JspException
     */
    public int doStartTag() throws JspException {
        // be certain that we can find the parent InitDisplayTag if not
        // print a debug message
        InitDisplayTag init = (InitDisplayTag) TagSupport.findAncestorWithClass(this,
                (initDisplayTagClass == null)
                ? initDisplayTagClass = loadClass("com.garderen.portal.website.admin.taglib.InitDisplayTag")
                : initDisplayTagClass);
        // The tag must be nested inside InitDisplayTag. Otherwise it logs at debug level and
        // renders nothing.
        if (init == null) {
            // display warning
            _log.debug("DoItDropDownTag: Must be a child of InitDisplayTag");
            return SKIP_BODY;
        }
        // if we're here the parent is valid
        // get the formatting context for this request
        FormattingContext context = init.getAdminRequest().getFormattingContext();

        // Get DisplayState and use to get state-specific properties
        Object bean = init.getDisplayState();
        // Get optionslistproperty from bean
        optionsList = (List) TagUtils.getPropertyFromBean(
                bean, optionslistproperty,
                (listClass == null)
                ? listClass = loadClass("java.util.List")
                : listClass);
        // If the bean property is missing or null, nothing is rendered, including the script and
        // the button.
        if (optionsList == null) {
            // debug
            _log.debug("DoItDropDownTag: failed to get optionsList");
            return SKIP_BODY;
        }
        // get a writer to buffer up the tag markup in
        StringBuffer buffer = new StringBuffer();
        // First write the complex JS script to frame up the listForm
        buffer.append( generateSubmitListFormScript() );
        // write dropdown to buffer
        buffer.append("<select name=\"list_action\" id=\"list_action\">\n");
        // now write the context menu options
        String[] values = new String[4];
        String[] titles = new String[4];
        // These value strings must match the ones compared in the generated submitListForm script.
        if (optionsList.contains("list_action_delete")) {
            values[0] = "list_action_delete";
            titles[0] = labelDelete.format(context);
        }
        if (optionsList.contains("list_action_duplicate")) {
            values[1] = "list_action_duplicate";
            titles[1] = labelDuplicate.format(context);
        }
        if (optionsList.contains("list_action_share")) {
            values[2] = "list_action_share";
            titles[2] = labelShareTo.format(context);
        }
        if (optionsList.contains("list_action_export")) {
            values[3] = "list_action_export";
            titles[3] = labelExport.format(context);
        }
        // write the dropdown options into the buffer
        buffer.append( OptionSelectTag.renderOptions(values, titles, "", false) );
        // finish adding the select tag to the buffer
        buffer.append("</select>");
        buffer.append("&nbsp;\n");
        // write the Do It button to the buffer
        // properly format the Do It button
        AttributeFormattingContext attribContext = new AttributeFormattingContext(context);
        String buttonLabel = labelDoIt.format(attribContext);
        buffer.append( attribContext.getPreLocaleChangeText() );
        buffer.append("<input name=\"button\" type=\"button\" id=\"button\" class=\"epi-button\"");
        buffer.append(" onCLick=\"submitListForm(this.form);\"");
        // Two non-breaking spaces pad each side of the label.
        buffer.append(" value=\"&nbsp;&nbsp;").append( buttonLabel ).append("&nbsp;&nbsp;\" />\n");
        buffer.append( attribContext.getPostLocaleChangeText() );
        // get the JspWriter and print the dropdown
        JspWriter out = pageContext.getOut();
        try {
            out.print(buffer.toString());
        } catch (IOException e) {
            throw new JspTagException("DoItDropdownTag.doStartTag: " + e.getMessage());
        }
        // finished
        return SKIP_BODY;
    } // close parent doStartTag method

    /**
     * Builds the script that picks the target of the list form before submitting it
     */
    protected String generateSubmitListFormScript() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n");
        // If no checkbox is ticked, the form goes to bodyFrame. Share and export open a 480x480
        // popupWin and target it. NewWindow is not defined in this script, so the page must
        // provide it.
        buffer.append("<script language=\"javascript\">\n");
        buffer.append("function submitListForm(listForm) {\n");
        buffer.append("\tvar itemsSelected = 'false';\n");
        buffer.append("\tvar elems_length = listForm.elements.length;\n");
        buffer.append("\tfor (var i = 0; i < elems_length; i++) {\n");
        buffer.append("\t\tvar tmp = listForm.elements[i].name;\n");
        // List item checkboxes are recognised by a name containing 'item::'.
        buffer.append("\t\tif (tmp.indexOf('item::')>-1) {\n");
        buffer.append("\t\t\tif (listForm.elements[i].checked) {\n");
        buffer.append("\t\t\t\titemsSelected = 'true';\n");
        buffer.append("\t\t\t\tbreak;\n");
        buffer.append("\t\t\t}\n");
        buffer.append("\t\t}\n");
        buffer.append("\t}\n");
        buffer.append("\tif (itemsSelected == 'false') {\n");
        buffer.append("\t\tlistForm.target = 'bodyFrame';\n");
        // The select id "list_action" must match the id written in doStartTag.
        buffer.append("\t} else if (document.getElementById('").append("list_action").append("').value=='list_action_share') {\n");
        buffer.append("\t\tNewWindow('#', 'popupWin','480','480','yes');\n");
        buffer.append("\t\tlistForm.target = 'popupWin';\n");
        buffer.append("\t} else if (document.getElementById('").append("list_action").append("').value=='list_action_export') {\n");
        buffer.append("\t\tNewWindow('#', 'popupWin','480','480','yes'); \n");
        buffer.append("\t\tlistForm.target = 'popupWin';\n");
        buffer.append("\t} else if (document.getElementById('").append("list_action").append("').value=='list_action_delete') {\n");
        buffer.append("\t\tlistForm.target = 'bodyFrame';\n");
        buffer.append("\t} else if (document.getElementById('").append("list_action").append("').value=='list_action_duplicate') {\n");
        buffer.append("\t\tlistForm.target = 'bodyFrame';\n");
        buffer.append("\t}\n");
        buffer.append("\tlistForm.submit();\n");
        buffer.append("}\n");
        buffer.append("</script>\n");
        buffer.append("\n");
        return buffer.toString();
    }

    /**
     * Method doEndTag
     *
     * @return
     * @throws JspException
     */
    public int doEndTag() throws JspException {
        // reset state
        optionslistproperty = null;
        optionsList = null;

        return EVAL_PAGE;
    }

    /**
     * Returns the optionslistproperty.
     *
     * @return String
     */
    public String getOptionslistproperty() {
        return optionslistproperty;
    }

    /**
     * Sets the optionslistproperty.
     *
     * @param optionslistproperty The optionslistproperty to set
     */
    public void setOptionslistproperty(String optionslistproperty) {
        this.optionslistproperty = optionslistproperty;
    }


    /**
     * Load a class by name
     *
     * @param className Class name of class to load
     * @return Class Returns the class loaded
     */
    static Class loadClass(String className) {
        try {
            // A missing class surfaces as NoClassDefFoundError, an Error, and not as a
            // JspException.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
