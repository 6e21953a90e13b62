/*
 * Wraps its body in a span whose css class and inline style come either from literal attributes or
 * from a String property of a bean located through TagUtils.getBean. The tag renders only when
 * nested inside an InitDisplayTag, which it uses purely as a gate. SpanTei checks the attribute
 * combinations when the page is translated, so the literal and bean-driven forms cannot be mixed
 * for the same attribute.
 */
package com.garderen.portal.website.admin.taglib;

import com.garderen.portal.log.LogWrapper;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes the opening span tag in doStartTag, lets the body go straight to the output, and writes
 * the closing tag in doAfterBody, or in doEndTag when the body is empty.
 */
public class SpanTag extends StyleAttributeSupport
{
   private LogWrapper _log       = new LogWrapper(this.getClass(), "com.garderen.portal.website.admin.taglib");
   private String     _cssproperty;
   private String     _cssbean;
   private String     _styleproperty;
   private String     _stylebean;
   /**
    * Set once the opening tag is written and cleared once the closing one is, so doEndTag closes
    * the span exactly once.
    */
   private boolean    _open;
   /**
    * Class objects cached lazily by loadClass on first use and shared by all instances.
    */
   static Class initDisplayTagClass;
   static Class stringClass;

   public int doStartTag() throws JspException
   {
      InitDisplayTag init = (InitDisplayTag)TagSupport.findAncestorWithClass(this, initDisplayTagClass == null ? (initDisplayTagClass = loadClass("com.garderen.portal.website.admin.taglib.InitDisplayTag")) : initDisplayTagClass);
      // Without an InitDisplayTag ancestor nothing is written and the body is skipped. Since _open
      // stays false, doEndTag writes no closing tag either.
      if (init == null)
      {
         _log.debug("SpanTag: Must be a child of InitDisplayTag");
         return SKIP_BODY;
      }
      
      String css = null;

      // A css property replaces any literal css through setCss. The bean is found by the cssbean
      // name, and the property must yield a String.
      if (_cssproperty != null)
      {
         Object bean = TagUtils.getBean(this, pageContext, _cssbean);
         css = (String)TagUtils.getPropertyFromBean(bean, _cssproperty, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
         super.setCss(css);
      }
      
      String style = null;

      // Works the same way for the inline style, with the bean named by stylebean.
      if (_styleproperty != null)
      {
         Object bean = TagUtils.getBean(this, pageContext, _stylebean);
         style = (String)TagUtils.getPropertyFromBean(bean, _styleproperty, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
         super.setStyle(style);
      }
     
      StringBuffer html = new StringBuffer();
      
      html.append("<span");
      super.addAttributes(html); 
      html.append(">");

      JspWriter writer = this.pageContext.getOut(); 
      try 
      { 
         writer.print(html.toString()); 
         _open = true;
         // EVAL_BODY_INCLUDE sends the body straight to the page between the two tags, without
         // buffering it.
         return EVAL_BODY_INCLUDE; 
      } 
      catch (IOException ioe) 
      { 
         throw new JspTagException("SpanTag: " + ioe.getMessage());
      } 
   }
   /**
    * Runs after the body has been evaluated. Returning SKIP_BODY stops the body from being
    * evaluated again.
    */
   public int doAfterBody() throws JspException
   {
      StringBuffer html = new StringBuffer();
      
      html.append("</span>");
      
      JspWriter writer = this.pageContext.getOut(); 
      try 
      { 
         writer.print(html.toString()); 
         _open = false;
      } 
      catch (IOException ioe) 
      { 
         throw new JspTagException("SpanTag: " + ioe.getMessage());
      } 

      return SKIP_BODY;
   }

   public int doEndTag() throws JspException
   {
      // Covers the case where doAfterBody never ran, such as an empty body. Only the bean-lookup
      // attributes are cleared here before the parent's result is returned.
      if (_open) doAfterBody();
      _cssproperty = null;
      _cssbean = null;
      _styleproperty = null;
      _stylebean = null;
      return super.doEndTag();
   }
   
   public String getCssproperty()
   {
      return _cssproperty;
   }
   public void setCssproperty(String cssproperty)
   {
      _cssproperty = cssproperty;
   }
   public String getCssbean()
   {
      return _cssbean;
   }
   public void setCssbean(String cssbean)
   {
      _cssbean = cssbean;
   }
   public String getStyleproperty()
   {
      return _styleproperty;
   }
   public void setStyleproperty(String styleproperty)
   {
      _styleproperty = styleproperty;
   }
   public String getStylebean()
   {
      return _stylebean;
   }
   public void setStylebean(String stylebean)
   {
      _stylebean = stylebean;
   }
   
   /**
    * Resolves a class by name for the static caches, turning a missing class into a
    * NoClassDefFoundError.
    */
   static Class loadClass(String s)
   {
      try
      {
         return Class.forName(s);
      } 
      catch(ClassNotFoundException classnotfoundexception) 
      {
         throw new NoClassDefFoundError(classnotfoundexception.getMessage());
      }
   }

   public static class SpanTei extends TagExtraInfo
   {
       private LogWrapper _log = new LogWrapper(this.getClass(), "com.garderen.portal.website.admin.taglib");
       /**
        * Each attribute accepts the literal value alone, the property alone, or the property with
        * a bean. A bean without its property, or a property alongside the literal, is rejected.
        * Both checks always run, so a tag with several errors logs all of them before returning
        * false.
        */
       public boolean isValid(TagData td)
       {
          boolean valid = true;
          
          if (td.getAttribute("cssproperty") != null)
          {
             if (td.getAttribute("css") != null)
             {
                valid = false;
                _log.error("SpanTei: you may not specify both 'cssproperty' and 'css'");
             }
          }
          else if (td.getAttribute("cssbean") != null)
          {
             valid = false;
             _log.error("SpanTei: if you specify 'cssbean' you must also specify 'cssproperty'");
          }

          if (td.getAttribute("styleproperty") != null)
          {
             if (td.getAttribute("style") != null)
             {
                valid = false;
                _log.error("SpanTei: you may not specify both 'styleproperty' and 'style'");
             }
          }
          else if (td.getAttribute("stylebean") != null)
          {
             valid = false;
             _log.error("SpanTei: if you specify 'stylebean' you must also specify 'styleproperty'");
          }

          return valid;
       }
    }
}
