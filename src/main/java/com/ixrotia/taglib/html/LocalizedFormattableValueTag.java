/*
 * Renders one Formattable at its end tag. If an enclosing LocalizedElementTag is found (unless
 * ignoreAncestors is set), the Formattable and the primary flag are handed to that tag, which
 * formats them later. Otherwise the value is formatted against the request's formatting context,
 * optionally wrapped in begin/end strings and locale-change text, and then printed or stored in
 * the page attribute named by id. ExtraInfo declares that page attribute as a String scripting
 * variable.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.StringUtils;
import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.i18n.format.FormattingContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * This tag is used to output localized chunks of text in a translatable manner.  
 * It may be inside a LocalizedElementTag, in which case its formattable is
 * handed to that tag, or it may stand alone, in which case the formatted value
 * is written out, or stored in the page attribute named by id.
 */
public class LocalizedFormattableValueTag extends BodyTagSupport
{
   /**
    * Must be set before the end tag, because format is called on it in the standalone case.
    */
   private Formattable formattable = null;
   private String beginString = null;
   private String endString = null;
   /**
    * When true, the value is formatted here even if a LocalizedElementTag encloses this tag.
    */
   private boolean ignoreAncestors = false;
   private boolean primary = false;
   
   public int doEndTag() throws JspException
   {
      LocalizedElementTag elementTag = null;
      // findAncestorWithClass walks up the whole parent chain, so the element tag need not be the
      // direct parent.
      if (!ignoreAncestors)
         elementTag = 
            (LocalizedElementTag)
               findAncestorWithClass(this, LocalizedElementTag.class);
      
      if (elementTag != null)
      {
         // In this branch beginString, endString and id are not used.
         elementTag.applyState(formattable, primary);
      }
      else
      {
         FormattingContext formattingContext =
            FormattingContext.getFormattingContext((HttpServletRequest) pageContext.getRequest());
         String value;
         
         // With both strings empty, the plain formatting context is used and no locale-change text
         // is added.
         if (StringUtils.isEmpty(getBeginString()) &&
               StringUtils.isEmpty(getEndString()))
         {
            value = formattable.format(formattingContext);
         }
         else
         {
            // The output order is pre-change text, begin, value, end, post-change text; for
            // example, begin "[" and end "]" give pre + "[" + value + "]" + post.
            AttributeFormattingContext afc = 
               new AttributeFormattingContext(formattingContext);
            StringBuffer buf = new StringBuffer(64);
            String txt = getBeginString();
            if (txt != null)
            {
               buf.append(txt);
            }
            buf.append(formattable.format(afc));
            txt = afc.getPreLocaleChangeText();
            if (txt != null)
            {
               // The pre-change text is inserted at the front only after the begin string is
               // appended, so it ends up ahead of the begin string.
               buf.insert(0, txt);
            }
            txt = getEndString();
            if (txt != null)
            {
               buf.append(txt);
            }
            txt = afc.getPostLocaleChangeText();
            if (txt != null)
            {
               buf.append(txt);
            }
            value = buf.toString();
         }
         
         if (getId() == null)
         {
            try
            {
               pageContext.getOut().print(value);
            }
            catch(IOException e)
            {
               throw new JspException(e.getMessage());
            }
         }
         else
         {
            // The page-scope attribute is what the ExtraInfo variable named by id exposes.
            pageContext.setAttribute(id, value);
         }
      }
      return EVAL_PAGE;
   }
   
   public void setIgnoreAncestors(String ignore)
   {
      // Boolean.valueOf yields true only for "true" in any case; null or any other text gives
      // false.
      ignoreAncestors = Boolean.valueOf(ignore).booleanValue();
   }
   
   public void setPrimary(String primary)
   {
      this.primary = Boolean.valueOf(primary).booleanValue();
   }
   
   public void setFormattable(Formattable formattable)
   {
      this.formattable = formattable;
   }
   
   public void setBeginString(String beginString)
   {
      this.beginString = beginString;
   }
   
   public String getBeginString()
   {
      return beginString;
   }
   
   public void setEndString(String endString)
   {
      this.endString = endString;
   }
   
   public String getEndString()
   {
      return endString;
   }
   
   /**
    * The variable is declared with AT_END scope, matching the attribute set in doEndTag, so it can
    * be read only after the end tag.
    */
   public static class ExtraInfo extends TagExtraInfo
   {
      public VariableInfo[] getVariableInfo(TagData tagData)
      {
         String id = tagData.getAttributeString("id");
         if (id != null)
            return new VariableInfo[] 
               {new VariableInfo(id, "java.lang.String",
                  false, VariableInfo.AT_END)};
         // Without an id the value is printed, so no variable is declared.
         return new VariableInfo[] {};
      }
   }
}
