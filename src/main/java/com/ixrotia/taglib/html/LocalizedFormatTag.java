/*
 * Formats a Date or Number according to a "format.style" pattern, using the Localizer for the
 * current session and request. The result is XML-encoded and then either passed to an enclosing
 * LocalizedValueTag through addParam or printed to the page. doStartTag rejects unsupported value
 * types before the body runs, and doEndTag checks the pattern, then the value, then picks the
 * formatting call. Values set through the setters are stored either as a Date or as a Double.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.common.website.Localizer;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class LocalizedFormatTag
    extends TagSupport
{

    public static final String STANDARD_FORMAT_TIME = "time";
    public static final String STANDARD_FORMAT_DATE = "date";
    public static final String STANDARD_FORMAT_NUMBER = "number";

    /**
     * Separates the format from the style; the split happens at the first occurrence, so
     * "date.a.b" gives the style "a.b".
     */
    public static final String STANDARD_PATTERN_SEPARATOR = ".";

    public static final String STANDARD_STYLE_SHORT = "short";
    public static final String STANDARD_STYLE_MEDIUM = "medium";
    public static final String STANDARD_STYLE_LONG = "long";
    public static final String STANDARD_STYLE_FULL = "full";
    public static final String STANDARD_STYLE_DEFAULT = "default";

    public static final String STANDARD_STYLE_CURRENCY = "currency";
    public static final String STANDARD_STYLE_PERCENT = "percent";
    public static final String STANDARD_STYLE_INTEGER = "integer";
    public static final String STANDARD_STYLE_DECIMAL = "decimal";

    private Object value;
    private String pattern;

    /**
     * The value type is checked here, but the null and pattern checks wait until doEndTag, after
     * the body has been included in the output.
     */
    public int doStartTag() throws JspException
    {
        // a null value is reported by doEndTag
        if (value != null && !(value instanceof Date) && !(value instanceof Number))
        {
            throw new JspException("FormatterTag does not support value of type " + value.getClass().getName());
        }
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException
    {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        Localizer localizer = I18nUtils.getLocalizer(request.getSession(), request);

        // A pattern is required; it is checked before the value, so a missing pattern is the error
        // that gets reported first.
        if ((pattern == null) || (pattern.length() == 0))
        {
            throw new JspException("LocalizedFormatTag's pattern attribute is not defined");
        }

        String result = null;

        // Determine the format & style from the specified pattern
        String format;
        String style;
        try
        {
            // A bare "time" or "date" means the default style. Every other pattern must contain
            // the separator: "number" alone makes indexOf return -1, substring throws, and the
            // catch turns that into the format-error JspException.
            if (STANDARD_FORMAT_TIME.equals(pattern) || STANDARD_FORMAT_DATE.equals(pattern))
            {
                format = pattern;
                style = null;
            }
            else
            {
                format = pattern.substring(0, pattern.indexOf(STANDARD_PATTERN_SEPARATOR));
                style =
                    pattern.substring(pattern.indexOf(STANDARD_PATTERN_SEPARATOR) + STANDARD_PATTERN_SEPARATOR.length());
            }
        }
        catch (RuntimeException re)
        {
            throw new JspException("Pattern must be in the form: format" + STANDARD_PATTERN_SEPARATOR + "style");
        }

        if (value == null)
            throw new JspException("FormatterTag value not defined or null");

        // Formatting a date value
        if (value instanceof Date)
        {
            // Get the style
            int styleID = Integer.MIN_VALUE;
            if (style == null)
                styleID = Integer.MAX_VALUE;
            else if (STANDARD_STYLE_SHORT.equals(style))
                styleID = DateFormat.SHORT;
            else if (STANDARD_STYLE_MEDIUM.equals(style))
                styleID = DateFormat.MEDIUM;
            else if (STANDARD_STYLE_LONG.equals(style))
                styleID = DateFormat.LONG;
            else if (STANDARD_STYLE_FULL.equals(style))
                styleID = DateFormat.FULL;
            else if (STANDARD_STYLE_DEFAULT.equals(style))
                styleID = Integer.MAX_VALUE;

            // Format
            if (styleID != Integer.MIN_VALUE)
            {
                if (STANDARD_FORMAT_TIME.equals(format))
                {
                    result = localizer.formatTime((Date) value, styleID);
                }
                else if (STANDARD_FORMAT_DATE.equals(format))
                {
                    result = localizer.formatDate((Date) value, styleID);
                }
                else
                {
                    throw new JspException("Unknown format for dates: " + format);
                }
            }
            else
            {
                // An unnamed style is passed as a pattern string to formatDate, whatever the
                // format is, so "time.HH:mm" also goes through formatDate.
                result = localizer.formatDate((Date) value, style);
            }
        }
        // Formatting a number value
        else if (value instanceof Number)
        {
            if (!STANDARD_FORMAT_NUMBER.equals(format))
            {
                throw new JspException("Unknown format for numbers: " + format);
            }

            // The Double casts hold for values set through the setters, which store numbers only
            // as Double.
            if (STANDARD_STYLE_CURRENCY.equals(style))
            {
                result = localizer.formatCurrency((Double) value);
            }
            else if (STANDARD_STYLE_PERCENT.equals(style))
            {
                result = localizer.formatPercent((Double) value);
            }
            else if (STANDARD_STYLE_INTEGER.equals(style))
            {
                result = localizer.formatInteger((Double) value);
            }
            else if (STANDARD_STYLE_DECIMAL.equals(style))
            {
                result = localizer.formatDecimal((Double) value);
            }
            else
            {
                // Any other style is handed over as a number pattern; "number.#,##0.00" takes this
                // path.
                result = localizer.formatNumber(((Number) value).doubleValue(), style);
            }
        }

        // Encoding happens before the branch, so the parent tag receives the same encoded text
        // that would otherwise be printed.
        result = StringUtils.encodeXMLText(result);

        // At this point the result has been formatted... output the result
        Tag parent = getParent();
        // Inside a LocalizedValueTag the result becomes one of that tag's parameters and nothing
        // is printed here.
        if ((parent != null) && (parent instanceof LocalizedValueTag))
        {
            LocalizedValueTag valueTag = (LocalizedValueTag) parent;
            valueTag.addParam(result);
        }
        else
        {
            try
            {
                pageContext.getOut().print(result);
            }
            catch (IOException ioe)
            {
                throw new JspException("Message Printing Failed: " + ioe.getMessage());
            }
        }

        return super.doEndTag();
    }

    @Override
    public void release()
    {
        value = null;
        pattern = null;
        super.release();
    }

    public void setValue(Date newValue)
    {
        value = newValue;
    }

    public void setValue(double newValue)
    {
        value = new Double(newValue);
    }

    /**
     * Parses the text as a double; text that is not a number throws NumberFormatException when the
     * attribute is set.
     */
    public void setValue(String newValue)
    {
        value = new Double(newValue);
    }

    public void setPattern(String newPattern)
    {
        pattern = newPattern;
    }

}
