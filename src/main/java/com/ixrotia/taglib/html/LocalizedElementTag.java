package com.ixrotia.taglib.html;

import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattableBundle;
import com.ixrotia.i18n.format.FormattingContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>This tag is placed around a group of localized value tags, such as LocalizedFormattableValueTags.
 * It keeps track of the order of the enclosed value tags: when an enclosed tag ends it calls one of
 * this tag's applyState methods, which adds the body text seen so far and the tag's Formattable to an
 * internal list, so the output keeps the order of the source jsp.</p>
 * 
 * <p>At the end tag the text chunks and formatted values are joined, wrapped in the pre/post locale
 * change text of the first Formattable (or of one explicitly marked primary), and written out.</p>
 */


public class LocalizedElementTag extends BodyTagSupport
{

    /**
     * Holder class for the multiple text, Formattable possibilities for text in the body of the tag.  
     */
    private static class FormatToken
    {
        private Formattable formattable;
        private String text;
        private boolean primary;

        /**
         * Constructor for FormatToken.  Text=the text between value tags
         */
        public FormatToken(String text)
        {
            this.text = text;
        }

        /**
         * Constructor for FormatToken.  Formattable= the object to format & primary = which object 
         * is the primary object from which we will take the pre/post locale change text
         */
        public FormatToken(Formattable formattable, boolean primary)
        {
            this.formattable = formattable;
            this.primary = primary;
        }

        /**
         * Returns the formattable.
         * @return Formattable
         */
        public Formattable getFormattable()
        {
            return formattable;
        }

        /**
         * Returns the primary.
         * @return boolean
         */
        public boolean isPrimary()
        {
            return primary;
        }

        /**
         * Returns the text.
         * @return String
         */
        public String getText()
        {
            return text;
        }

    }

    // List<FormatToken> This is a list of text chunks (with no pre/post local change text) and values 
    // in the jsp in the order they will appear in the source page
    private List localizedTokens = new ArrayList(5);

    /**
     * At the end of the tag, build up a string by iterating through the chunks of different FormatTokens and adding them.
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */
    public int doEndTag() throws JspException
    {
        // Before we end get all of the text between the ending-tag and the previous value tag
        localizedTokens.add(new FormatToken(bodyContent.getString()));
        // Clearing keeps each text chunk limited to what follows the previous value tag; without
        // it, earlier text would be output again.
        bodyContent.clearBody();

        // Get the formatting context so we can format the individual elements.
        FormattingContext formattingContext =
            FormattingContext.getFormattingContext((HttpServletRequest) pageContext.getRequest());

        AttributeFormattingContext primaryAfc = null;
        StringBuffer buf = new StringBuffer(64);
        
        // Iterate through the chunks and either add the text by itself or
        // create a new AFC with the request's formatting context and get the text
        // for the Formattable in the chunk (with the primary chunk giving us our class attribute
        // to use for the pre/post locale change text.
        Iterator iter = localizedTokens.iterator();
        while (iter.hasNext())
        {
            FormatToken token = (FormatToken) iter.next();

            // Just add the text
            if (token.getText() != null)
            {
                buf.append(token.getText());
            }
            else
            {
                // create an AFC that will build a stringbuffer of pre/post locale change text
                // and just append the formatted value to the stringbuffer
                AttributeFormattingContext afc = new AttributeFormattingContext(formattingContext);
                // Each formattable gets its own context, so its pre/post locale change text is
                // recorded apart from the others.
                buf.append(token.getFormattable().format(afc));

                // always use the first primaryAFC as the pre/post class attribute unless
                // a different token is explicitly stated as the primary.
                if ((primaryAfc == null) || token.isPrimary())
                    primaryAfc = afc;
            }
        }

        // insert in the beginning of the string buffer the attribute for getting to the new locale
        // and outside of this tag, the attribute for getting back to the old locale
        if (primaryAfc != null)
        {
            // The locale change text wraps the whole output, text chunks included. With no
            // formattable at all, only the plain text is written.
            buf.insert(0, primaryAfc.getPreLocaleChangeText());
            buf.append(primaryAfc.getPostLocaleChangeText());
        }

        // output it all done.
        try
        {
            pageContext.getOut().print(buf.toString());
        }
        catch (IOException e)
        {
            throw new JspException(e.getMessage());
        }

        // Emptied so a reused handler does not carry tokens into its next use.
        localizedTokens.clear();
        return super.doEndTag();
    }

    /**
     * When an enclosed localized tag has processed its body, it calls this method with
     * a new formattable that will be added to the list of Formattables and text chunks.
     * The formattable is rendered later, when this tag ends.
     * @param formattable - The resource to render later
     * @param primary - True if the rendered resource should be used to generate the locale-setting text
     */
    protected void applyState(Formattable formattable, boolean primary)
    {
        // add the text chunk then the new formattable
        localizedTokens.add(new FormatToken(bodyContent.getString()));
        bodyContent.clearBody();
        
        // add the new formattable to the end of the list
        localizedTokens.add(new FormatToken(formattable, primary));
    }
    
    /**
     * Use this to establish the rendering state from an enclosed tag by
     * building a FormattableBundle from the given values.
     * 
     * @param calculatedUID String The UID of the bundle.
     * @param key String The key of the message in the bundle.
     * @param defaultValue String The default pattern, used for Locale.US.
     * @param params List The message parameters, may be null.
     * @param primary boolean True if this value should supply the locale-setting text.
     */
    protected void applyState(String calculatedUID, String key, String defaultValue, List params, boolean primary)
    {
        // goal is to create a formattable
        Object[] formatParams = null;
        FormattableBundle f;

        // Null params become an empty array, so the bundle always gets an array.
        if (params == null)
            formatParams = new Object[0];
        else
            formatParams = params.toArray();
        
        f = new FormattableBundle(calculatedUID, key, formatParams);
        f.setDefaultPattern(defaultValue, Locale.US);
        applyState(f, primary);
    }



}
