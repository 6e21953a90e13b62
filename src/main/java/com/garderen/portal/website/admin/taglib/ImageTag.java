package com.garderen.portal.website.admin.taglib;

import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.external.control.AdminRequest;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Renders an image. If the image is not read-only, it is rendered as an input
 * image, which submits the page when it is clicked.
 * 
 * <p>
 * The following attributes may be specified for javascript support:
 * <blockquote>
 * <code>onclick, ondblclick, onmousedown, onmouseup, onmouseover, 
 * onmousemove, onmouseout, onkeypress, onkeydown, onkeyup</code>
 * </blockquote>
 * </p>
 * 
 * <p>
 * The attributes are described as follows:
 * </p>
 * 
 * <table border="1" width="100%">
 * <tr>
 * <th align="left">Name</th>
 * <th align="left">Type</th>
 * <th align="left">Description</th>
 * <th align="left">Required</th>
 * </tr>
 * <tr>
 * <td valign="top">name</td>
 * <td valign="top">String</td>
 * <td valign="top">SystemPresentationFormDataTag
 * <code>name</code> for which to set the value; supports runtime expressions</td>
 * <td valign="top">1 of 2 if parent tag is an InitFormTag</td>
 * </tr>
 * <tr>
 * <td valign="top">value</td>
 * <td valign="top">String</td>
 * <td valign="top">the value to be stored in the SystemPresentationFormDataTag
 * (&quot;formdata&quot;); also used for display if the image is read only;
 * supports runtime expressions</td>
 * <td valign="top">1 of 2, only when a name is specified, an image is in
 * read-only mode, and <code>readonlyproperty</code> is not specified</td>
 * </tr>
 * <tr>
 * <td valign="top">readonlyproperty</td>
 * <td valign="top">String</td>
 * <td valign="top">the name of the property to retrieve from the
 * <code>readonlybean</code>; the property must be a string</td>
 * <td valign="top">1 of 2, only when a name is specified and <code>value
 * </code> is not specified</td>
 * </tr>
 * <tr>
 * <td valign="top">readonlybean</td>
 * <td valign="top">String</td>
 * <td valign="top">the value of the expression specifying the bean from which to
 * retreive the property specified in <code>readonlyproperty</code></td>
 * <td valign="top">if readonlyproperty is specified</td>
 * </tr>
 * <tr>
 * <td valign="top">readonly</td>
 * <td valign="top">boolean</td>
 * <td valign="top">if true, the image is read-only; supports runtime expressions</td>
 * <td valign="top">no</td>
 * </tr>
 * <tr>
 * <td valign="top">src</td>
 * <td valign="top">String</td>
 * <td valign="top">the location of the image to be rendered; supports runtime
 * expressions</td>
 * <td valign="top">1 of 2</td>
 * </tr>
 * <tr>
 * <td valign="top">imageproperty</td>
 * <td valign="top">String</td>
 * <td valign="top">the name of the property to retrieve from the
 * <code>imagebean</code>; retrieves the property specified from the bean and
 * uses it as the <code>src</code> specifying the image to render</td>
 * <td valign="top">1 of 2</td>
 * </tr>
 * <tr>
 * <td valign="top">imagebean</td>
 * <td valign="top">String</td>
 * <td valign="top">the value of the expression specifying the bean from which to
 * retrieve the property specified in <code>imageproperty</code></td>
 * <td valign="top">if imageproperty is specified</td>
 * </tr>
 * <tr>
 * <td valign="top">textproperty</td>
 * <td valign="top">String</td>
 * <td valign="top">the name of the property to retrieve from the bean specified by
 * <code>textbean</code>; if the text is not empty, it is used as the title
 * and alt values of the rendered image</td>
 * <td valign="top">no</td>
 * </tr>
 * <tr>
 * <td valign="top">textbean</td>
 * <td valign="top">String</td>
 * <td valign="top">the expression specifying the bean from which to retrieve the
 * property specified in <code>textproperty</code></td>
 * <td valign="top">if textproperty is specified</td>
 * </tr>
 * <tr>
 * <td valign="top">component</td>
 * <td valign="top">boolean</td>
 * <td valign="top">true if the image is a file asset of the component, false if
 * it is a system file asset</td>
 * <td valign="top">no</td>
 * </tr>
 * <tr>
 * <td valign="top">width</td>
 * <td valign="top">String</td>
 * <td valign="top">the width of the image; supports runtime expressions</td>
 * <td valign="top">no</td>
 * </tr>
 * <tr>
 * <td valign="top">height</td>
 * <td valign="top">String</td>
 * <td valign="top">the height of the image; supports runtime expressions</td>
 * <td valign="top">no</td>
 * </tr>
 * <tr>
 * <td valign="top">align</td>
 * <td valign="top">String</td>
 * <td valign="top">the alignment of the image; supports runtime expressions</td>
 * <td valign="top">no</td>
 * </tr>
 * <tr>
 * <td valign="top">border</td>
 * <td valign="top">String</td>
 * <td valign="top">the pixel width of the image border; supports runtime
 * expressions</td>
 * <td valign="top">no</td>
 * </tr>
 * </table>
 */
public class ImageTag extends InputElementSupport {
    /**
     * Tag attributes, reset in doEndTag. _src may also be replaced from the image bean during
     * doStartTag.
     */
    private boolean _component;
    private String _src;
    private String _textproperty;
    private String _textbean;
    private String _imageproperty;
    private String _imagebean;
    private String _width;
    private String _height;
    private String _align;
    private String _border;
    /**
     * imageTagClass is declared later but has no initializer, so the value assigned here during
     * static initialization is kept.
     */
    private static final LogWrapper _log = new LogWrapper(
            ImageTag.imageTagClass == null ? 
                    (ImageTag.imageTagClass = classForName("com.garderen.portal.website.admin.taglib.ImageTag"))
                    : ImageTag.imageTagClass,
            "com.garderen.portal.website.admin.taglib");

    /**
     * Renders an img, or an input of type image when the tag is not read-only. Any failed lookup
     * is logged at debug level and nothing is written.
     */
    public int doStartTag() throws JspException {
        InitDisplayTag initDisplayTag = (InitDisplayTag) TagSupport
                .findAncestorWithClass(
                        this,
                        initDisplayTagClass == null ? 
                                (initDisplayTagClass = classForName("com.garderen.portal.website.admin.taglib.InitDisplayTag"))
                                : initDisplayTagClass);

        if (initDisplayTag == null) {
            _log.debug("ImageTag: tag must be a child of InitDisplayTag");
            return SKIP_BODY;
        }

        // The form ancestor is required only when a name is given, since only then can the image
        // act as an input.
        InitFormTag initFormTag = (InitFormTag) TagSupport
                .findAncestorWithClass(
                        this,
                        initFormTagClass == null ? 
                                (initFormTagClass = classForName("com.garderen.portal.website.admin.taglib.InitFormTag"))
                                : initFormTagClass);

        if (!StringUtils.isEmpty(super.getName()) && (initFormTag == null)) {
            _log.debug("ImageTag: if tag may be an input it must be a child of InitFormTag");
            return SKIP_BODY;
        }

        AdminRequest adminRequest = initDisplayTag.getAdminRequest();

        AttributeFormattingContext formatctx = adminRequest
        .getAttributeFormattingContext();

        // An imageproperty replaces the src attribute. An empty value from the bean aborts the
        // tag.
        if (!StringUtils.isEmpty(_imageproperty)) {
            Object bean = TagUtils.getBean(this, pageContext, _imagebean);
            if (bean == null) {
                _log.debug("ImageTag: could not find an appropriate javabean for the imageproperty");
                return SKIP_BODY;
            }

            _src = (String) TagUtils
            .getPropertyFromBean(
                    bean,
                    _imageproperty,
                    stringClass == null ? (stringClass = classForName("java.lang.String"))
                            : stringClass);

            if (StringUtils.isEmpty(_src)) {
                _log.debug("ImageTag: must return a nonnull value for imageproperty");
                return SKIP_BODY;
            }
        }

        // Without a value there is nothing to submit, so the image is forced to read-only. This
        // happens before determineReadOnlyProperty runs.
        if (super.getValue() == null) {
            super.setReadonly(true);
        }

        super.determineReadOnlyProperty();        

        // The textbean is resolved before the text is read. A null bean aborts before any output.
        Object bean = TagUtils.getBean(this, pageContext, _textbean);

        if (bean == null) {
            _log.debug("ImageTag: the specified 'textbean' does not exist");
            return SKIP_BODY;
        }

        // An empty textproperty yields no text, so title and the locale change text are left out.
        String text = StringUtils.isEmpty(_textproperty) ? null
        : TagUtils.getTextPropertyFromBean(bean, _textproperty, formatctx);

        // The component flag chooses between the component's file assets and the system file
        // assets for the same src.
        String path = _component ? adminRequest
        .getPathToFileAsset(_src) : adminRequest
        .getPathToSystemFileAsset(_src);

        StringBuffer buffer = new StringBuffer(512);

        // The locale change text wraps the element only when there is text. Otherwise the text
        // becomes "" so the later checks take the no-text branch.
        if (!StringUtils.isEmpty(text)) {
            buffer.append(formatctx.getPreLocaleChangeText());
        } else {
            text = "";
        }

        // Read-only yields a plain img. Otherwise an input of type image is written, which submits
        // the form when clicked.
        if (super.isReadonly()) {
            buffer.append("<img");
        } else {
            buffer.append("<input type=\"image\"");
        }

        super.addAttributes(buffer);

        TagUtils.appendAttributes(buffer, new String[] { "src", "width",
                "height", "border", "align" }, new String[] { path, _width,
                _height, _border, _align });

        // The same text is used for both title and alt. Without text, an empty alt is still
        // written.
        if (!StringUtils.isEmpty(text)) {
            buffer.append(" title=\"").append(text).append("\" alt=\"").append(
                    text).append("\"");
        } else {
            buffer.append(" alt=\"\"");
        }

        super.addEventHandlers(buffer);

        buffer.append(" />");

        if (!StringUtils.isEmpty(text)) {
            buffer.append(formatctx.getPostLocaleChangeText());
        }

        JspWriter out = pageContext.getOut();

        try {
            out.print(buffer.toString());
        } catch (IOException ioe) {
            throw new JspTagException("ImageTag: " + ioe.getMessage());
        }
        return SKIP_BODY;
    }

    /**
     * Clears this tag's attributes, then lets the superclass reset its own state and choose the
     * return value.
     */
    public int doEndTag() throws JspException {
        _component = false;
        _src = null;
        _imageproperty = null;
        _imagebean = null;
        _textproperty = null;
        _textbean = null;
        _width = null;
        _height = null;
        _align = null;
        _border = null;
        return super.doEndTag();
    }

    public boolean isComponent() {
        return _component;
    }

    public void setComponent(boolean component) {
        _component = component;
    }

    public String getSrc() {
        return _src;
    }

    public void setSrc(String src) {
        _src = src;
    }

    public String getTextproperty() {
        return _textproperty;
    }

    public void setTextproperty(String property) {
        _textproperty = property;
    }

    public String getImageproperty() {
        return _imageproperty;
    }

    public void setImageproperty(String property) {
        _imageproperty = property;
    }

    public String getTextbean() {
        return _textbean;
    }

    public void setTextbean(String bean) {
        _textbean = bean;
    }

    public String getImagebean() {
        return _imagebean;
    }

    public void setImagebean(String bean) {
        _imagebean = bean;
    }

    public String getWidth() {
        return _width;
    }

    public void setWidth(String width) {
        _width = width;
    }

    public String getHeight() {
        return _height;
    }

    public void setHeight(String height) {
        _height = height;
    }

    public String getAlign() {
        return _align;
    }

    public void setAlign(String align) {
        _align = align;
    }

    public String getBorder() {
        return _border;
    }

    public void setBorder(String border) {
        _border = border;
    }

    /**
     * Lazily filled caches for classes looked up by name, the first one filled during static
     * initialization of _log.
     */
    static Class imageTagClass;

    static Class initDisplayTagClass;

    static Class initFormTagClass;

    static Class stringClass;

    /**
     * Validates all of the attributes associated with the image form element.
     */
    public static class ImageTei extends InputElementSupport.InputElementExtraInfo {
        public boolean isValid(TagData data) {
            boolean valid = true;

            Object src = data.getAttribute("src");
            Object imageproperty = data.getAttribute("imageproperty");

            if (data.getAttribute("imagebean") != null) {
                if (imageproperty == null) {
                    ImageTag._log.error("ImageTei: if 'imagebean' is specified, 'imageproperty' must also be specified");
                    valid = false;
                }
            }

            // Exactly one of src and imageproperty must be given.
            if (src == null) {
                if (imageproperty == null) {
                    ImageTag._log.error("ImageTei: must supply a value for either 'src' or 'imageproperty'");
                    valid = false;
                }
            } else {
                if (imageproperty != null) {
                    ImageTag._log.error("ImageTei: may not supply a value for both 'src' and 'imagepropery'");
                    valid = false;
                }
            }

            if (data.getAttribute("textbean") != null) {
                if (data.getAttribute("textproperty") == null) {
                    ImageTag._log.error("ImageTei: if 'textbean' is specifed, 'textproperty' must also be specified");
                    valid = false;
                }
            }

            // The superclass read-only checks are combined with &=, so an earlier failure here is
            // never cleared.
            valid &= super.isReadOnlyPropertyValid(data);

            return valid;
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an Error, so it can be used in the static
     * initializer of _log.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
