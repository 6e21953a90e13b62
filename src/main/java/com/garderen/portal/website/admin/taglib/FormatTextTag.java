package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.ixrotia.i18n.format.FormattableBundle;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.component.ComponentException;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.internal.component.ComponentImpl;
import com.garderen.portal.website.admin.internal.component.ComponentRegistry;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Renders formatted text, taken either from a bean property or from the
 * resource bundle of the current component.
 * </p>
 * The text is wrapped in the pre and post locale change text of the
 * formatting context. If both a begin text and an end text are available,
 * they are placed inside that wrapping, around the text.
 * </p>
 *
 * The attributes are described as follows:
 * <table border="1" width="100%">
 * <tr>
 * <th align="left">Name</th>
 * <th align="left">Type</th>
 * <th align="left">Description</th>
 * <th align="left">Required</th>
 * </tr>
 * <tr>
 * <td valign="top">formatproperty</td>
 * <td valign="top">String</td>
 * <td valign="top">the name of the property to retrieve from the bean
 * specified by <code>formatbean</code>; retrieves the property specified from the bean
 * and formats the text as specified</td>
 * <td valign="top">1 of 2</td>
 * </tr>
 * <tr>
 * <td valign="top">formatbean</td>
 * <td valign="top">String</td>
 * <td valign="top">the value of the runtime expression specifying the bean from which to retrieve
 * the property specified in property</td>
 * <td valign="top">if formatproperty is specified</td>
 * </tr>
 * <tr>
 * <td valign="top">i18nkey</td>
 * <td valign="top">String</td>
 * <td valign="top">the key for internationalization, as contained within the resource bundle specified by the component</td>
 * <td valign="top">1 of 2</td>
 * </tr>
 * <td valign="top">defaultvalue</td>
 * <td valign="top">String</td>
 * <td valign="top">default value to use for the text if one is not retrieved from the resource bundle, via the <code>i18nkey</code>; supports arguments, for example, &#123;1&#125;</td>
 * <td valign="top">if <code>i18nkey</code> is used</td>
 * </tr>
 * <tr>
 * <td valign="top">begintext</td>
 * <td valign="top">String</td>
 * <td valign="top">static text with which to begin the text</td>
 * <td valign="top">if endtext is specified</td>
 * </tr>
 * <tr>
 * <td valign="top">endtext</td>
 * <td valign="top">String</td>
 * <td valign="top">static text with which to end the text</td>
 * <td valign="top">if begintext is specified</td>
 * </tr>
 * <tr>
 * <td valign="top">beginproperty</td>
 * <td valign="top">String</td>
 * <td valign="top">the runtime expression determining the property for which to retrieve the begin text </td>
 * <td valign="top">if endproperty is specified</td>
 * </tr>
 * <tr>
 * <td valign="top">endproperty</td>
 * <td valign="top">String</td>
 * <td valign="top">the runtime expression determining the property for which to retrieve the end text</td>
 * <td valign="top">if beginproperty is specified</td>
 * </tr>
 * <tr>
 * <td valign="top">stringbean</td>
 * <td valign="top">String</td>
 * <td valign="top">the value of the runtime expression specifying the bean from which to retrieve
 * the property specified in beginproperty or endproperty</td>
 * <td valign="top">if beginproperty or endproperty is specified</td>
 * </tr>
 * </table>
 */
public class FormatTextTag extends TagSupport {
    /**
     * Tag attributes, set by the container before doStartTag. The begin and end text fields may
     * also be overwritten from bean properties while the tag runs.
     */
    private String _formatproperty;
    private String _formatbean;
    private String _i18nkey;
    private String _defaultvalue;
    private String _begintext;
    private String _endtext;
    private String _beginproperty;
    private String _endproperty;
    private String _stringbean;
    private LogWrapper _log = new LogWrapper(this.getClass(),
            "com.garderen.portal.website.admin.taglib");

    /**
     * Writes the formatted text once and never evaluates the body. Any missing ancestor, bean,
     * component or text is logged at debug level only, and the tag writes nothing instead of
     * failing the page.
     */
    public int doStartTag() throws JspException {
        // The Class object is looked up by name on first use and cached in a static field. Later
        // calls reuse it.
        InitDisplayTag initDisplayTag = (InitDisplayTag) TagSupport
                .findAncestorWithClass(
                        this,
                        initDisplayTagClass == null ? (initDisplayTagClass = classForName("com.garderen.portal.website.admin.taglib.InitDisplayTag"))
                                : initDisplayTagClass);

        if (initDisplayTag == null) {
            _log.debug("FormatTextTag: tag must be a child of InitDisplayTag");
            return SKIP_BODY;
        }

        AdminRequest adminRequest = initDisplayTag.getAdminRequest();

        AttributeFormattingContext formatctx = adminRequest
                .getAttributeFormattingContext();

        String formattedText = null;

        // A formatproperty takes precedence: when it is set, the i18nkey and defaultvalue are
        // never consulted.
        if (_formatproperty != null) {
            Object bean = TagUtils.getBean(this, pageContext, _formatbean);
            if (bean == null) {
                _log.debug("FormatTextTag: the specified formatbean does not exist");
                return SKIP_BODY;
            }

            // The bean is resolved from the formatbean expression. A null bean aborts before any
            // output.
            formattedText = TagUtils.getTextPropertyFromBean(bean,
                    _formatproperty, formatctx);
        } else {
            // The bundle comes from the component of the current admin request, not from a tag
            // attribute.
            String compID = adminRequest.getComponentID();

            ComponentImpl comp = null;
            try {
                comp = ComponentRegistry.getInstance().getComponent(compID);
            } catch (ComponentException ce) {
                _log.debug("FormatTextTag: unable to retrieve component with ID ["
                        + compID + "].", ce);
                return SKIP_BODY;
            }

            FormattableBundle bundle = new FormattableBundle(comp
                    .getResourceBundleID(), _i18nkey, null);

            Locale locale = initDisplayTag.getAdminContext().getLocale();

            // The default pattern is bound to the locale of the admin context, so argument
            // placeholders such as {1} are formatted for that locale.
            bundle.setDefaultPattern(_defaultvalue, locale);
            formattedText = bundle.format(formatctx);
        }

        // Without text, nothing is written, not even the locale change text or the begin and end
        // text.
        if (formattedText == null) {
            _log.debug("FormatTextTag: text to format is null");
            return SKIP_BODY;
        }

        Object stringBean = null;

        // The stringbean is looked up only when one of the properties needs it. A missing bean
        // then aborts the whole tag.
        if ((_beginproperty != null) || (_endproperty != null)) {
            stringBean = TagUtils.getBean(this, pageContext, _stringbean);
            if (stringBean == null) {
                _log.debug("FormatTextTag: the specified stringbean does not exist");
                return SKIP_BODY;
            }
        }

        // A property value replaces any begintext attribute. doEndTag clears it so the value
        // cannot carry into a later use of this handler.
        if (_beginproperty != null) {
            _begintext = (String) TagUtils
                    .getPropertyFromBean(
                            stringBean,
                            _beginproperty,
                            stringClass == null ? (stringClass = classForName("java.lang.String"))
                                    : stringClass);
        }

        if (_endproperty != null) {
            _endtext = (String) TagUtils
                    .getPropertyFromBean(
                            stringBean,
                            _endproperty,
                            stringClass == null ? (stringClass = classForName("java.lang.String"))
                                    : stringClass);
        }

        // wrap the text in the locale change strings, with the begin and end text inside them
        String prechangetext = formatctx.getPreLocaleChangeText();
        String postchangetext = formatctx.getPostLocaleChangeText();

        // The begin and end text are added only as a pair; if only one is available, neither is
        // written. For pre P, begin B, text T, end E and post Q, the output is P B T E Q.
        if ((_begintext != null) && (_endtext != null)) {
            prechangetext = prechangetext + _begintext;
            postchangetext = _endtext + postchangetext;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(prechangetext);
        buffer.append(formattedText);
        buffer.append(postchangetext);

        JspWriter out = pageContext.getOut();

        // Only the message of the IOException carries over into the JspTagException.
        try {
            out.print(buffer.toString());
        } catch (IOException ioe) {
            throw new JspTagException("FormatTextTag: " + ioe.getMessage());
        }
        return SKIP_BODY;
    }

    /**
     * Resets the per-use attributes, including text copied from bean properties, so a reused
     * handler starts without stale values. Page evaluation always continues.
     */
    public int doEndTag() {
        _formatproperty = null;
        _formatbean = null;
        _i18nkey = null;
        _begintext = null;
        _endtext = null;
        _beginproperty = null;
        _endproperty = null;
        _stringbean = null;
        return EVAL_PAGE;
    }

    public String getFormatproperty() {
        return _formatproperty;
    }

    public void setFormatproperty(String formatproperty) {
        _formatproperty = formatproperty;
    }

    public String getFormatbean() {
        return _formatbean;
    }

    public void setFormatbean(String formatbean) {
        _formatbean = formatbean;
    }

    public String getI18nkey() {
        return _i18nkey;
    }

    public void setI18nkey(String i18nkey) {
        _i18nkey = i18nkey;
    }

    public String getDefaultvalue() {
        return _defaultvalue;
    }

    public void setDefaultvalue(String defaultvalue) {
        _defaultvalue = defaultvalue;
    }

    public String getBegintext() {
        return _begintext;
    }

    public void setBegintext(String begintext) {
        _begintext = begintext;
    }

    public String getEndtext() {
        return _endtext;
    }

    public void setEndtext(String endtext) {
        _endtext = endtext;
    }

    public String getBeginproperty() {
        return _beginproperty;
    }

    public void setBeginproperty(String beginproperty) {
        _beginproperty = beginproperty;
    }

    public String getEndproperty() {
        return _endproperty;
    }

    public void setEndproperty(String endproperty) {
        _endproperty = endproperty;
    }

    public String getStringbean() {
        return _stringbean;
    }

    public void setStringbean(String stringbean) {
        _stringbean = stringbean;
    }

    /**
     * Lazily filled cache for the InitDisplayTag class used in the ancestor lookup.
     */
    static Class initDisplayTagClass;

    /**
     * Lazily filled cache for java.lang.String, passed as the expected property type.
     */
    static Class stringClass;

    /**
     * Checks attribute combinations when the page is translated.
     */
    public static class FormatTextTei extends TagExtraInfo {
        LogWrapper _log = new LogWrapper(this.getClass(),
                "com.garderen.portal.website.admin.taglib");

        public FormatTextTei() {
        }

        /**
         * Rules: either formatproperty, or both i18nkey and defaultvalue. begin and end come as a
         * pair. Each side comes from exactly one of its text or its property. Some combinations
         * are only logged, not rejected.
         */
        public boolean isValid(TagData data) {
            Object formatproperty = data.getAttribute("formatproperty");
            if (formatproperty == null) {
                // A formatbean without a formatproperty is logged here but does not fail
                // validation by itself.
                if (data.getAttribute("formatbean") != null)
                    _log.error("FormatTextTei: if 'formatbean' is specified, 'formatproperty' must be specified");

                Object i18nkey = data.getAttribute("i18nkey");
                Object defaultvalue = data.getAttribute("defaultvalue");

                // Without a formatproperty, the bundle path needs both the key and its fallback
                // pattern.
                if ((i18nkey == null) || (defaultvalue == null)) {
                    _log.error("FormatTextTei: must specify a 'formatproperty' or an 'i18nkey' and 'defaultvalue'");
                    return false;
                }
            }

            Object begintext = data.getAttribute("begintext");
            Object beginproperty = data.getAttribute("beginproperty");
            Object endtext = data.getAttribute("endtext");
            Object endproperty = data.getAttribute("endproperty");

            // A stringbean with neither property is logged only; it does not make the tag invalid.
            if (data.getAttribute("stringbean") != null) {
                if ((beginproperty == null) && (endproperty == null)) {
                    _log.error("FormatTextTei: if 'stringbean' is specified, 'beginproperty' or 'endproperty' must be specified");
                }
            }

            // Pairing examples: begintext with endproperty is valid. beginproperty alone is
            // invalid. begintext with beginproperty is invalid.
            if (begintext == null) {
                if (beginproperty == null) {
                    if ((endtext != null) || (endproperty != null)) {
                        _log.error("FormatTextTei: if you specify an end text, you must specify a begin text");
                        return false;
                    }
                } else if (endtext == null) {
                    if (endproperty == null) {
                        _log.error("FormatTextTei: if you specify a begin text, you must specify an end text");
                        return false;
                    }
                } else if (endproperty != null) {
                    _log.error("FormatTextTei: you may not specify both 'endtext' and 'endproperty'");
                    return false;
                }
            } else {
                if (beginproperty != null) {
                    _log.error("FormatTextTei: you may not specify both 'begintext' and 'beginproperty'");
                    return false;
                }

                if (endtext == null) {
                    if (endproperty == null) {
                        _log.error("FormatTextTei: if you specify a begin text, you must specify an end text");
                        return false;
                    }
                } else if (endproperty != null) {
                    _log.error("FormatTextTei: you may not specify both 'endtext' and 'endproperty'");
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so the lookup can be used inside
     * field initializers and expressions.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

}
