/*
 * Renders a clickable list column header that re-sorts the list held by the enclosing
 * InitDisplayTag. The body is buffered so it can serve as the title when no title property is
 * given. The real work happens in doEndTag: it reads the sort field from the ListDisplayState,
 * copies the request parameters, then either flips the sort direction or switches the sort field.
 * It then asks the DisplayResponse for a URL and writes the header HTML. Each return from doEndTag
 * goes through cleanUp, which resets per-use attributes before the handler is reused.
 */
package com.garderen.portal.website.admin.taglib;

import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.i18n.format.AttributeFormattingContext;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.control.DisplayResponse;
import com.garderen.portal.website.admin.external.display.ListDisplayState;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class SortableHeaderTag extends StyleAttributeSupport
{
   private LogWrapper                      _log                                                                                         = new LogWrapper(this.getClass(),
                                                                                                                                                     "com.garderen.portal.website.admin.taglib");
   private String                          _titleproperty;
   private String                          _fieldproperty;
   private String                          _showlink;
   private String                          _title;
   private String                          _target;
   private boolean                         showlink;
   final static String                     CSS_TABLE_HEADER                                                                             = "table-header";
   /**
    * Both arrow images are built once, when the class is initialised, from the portal HTTP root as
    * it stands at that moment.
    */
   private static final String sortImageUp   = "<img src=\"" + PortalServicesComponent._getPortalHttpRoot() + "/admin/images/widgets/sort_up.gif\" border=\"0\" width=\"13\" height=\"6\" alt=\"\"/>";
   private static final String sortImageDown = "<img src=\"" + PortalServicesComponent._getPortalHttpRoot() + "/admin/images/widgets/sort_down.gif\" border=\"0\" width=\"13\" height=\"6\" alt=\"\"/>";
   
   public int doStartTag() throws JspException
   {
      // Buffering the body lets doAfterBody read it as text instead of sending it to the page.
      return EVAL_BODY_BUFFERED;
   }
   public int doAfterBody() throws JspException
   {
      // A title property takes precedence, so the body text is kept as the title only when none
      // was set. The body itself is never written out.
      if (_titleproperty == null)
         _title = bodyContent.getString();
      return SKIP_BODY;
   }
   /**
    * Class objects cached lazily on first use by loadClass and shared by all instances.
    */
   static Class initDisplayTagClass;
   static Class stringClass;

   public int doEndTag() throws JspException
   {
      InitDisplayTag init = (InitDisplayTag)TagSupport.findAncestorWithClass(this, initDisplayTagClass == null ? (initDisplayTagClass = loadClass("com.garderen.portal.website.admin.taglib.InitDisplayTag")) : initDisplayTagClass);
      // A missing parent is only logged at debug level. The tag then writes nothing and ends
      // normally.
      if (init == null)
      {
         _log.debug("SortableHeaderTag: tag must be a child of InitDisplayTag");
         return cleanUp();
      }

      Object displaystate = init.getDisplayState();

      if (displaystate == null || !(displaystate instanceof ListDisplayState))
      {
         _log.debug("SortableHeaderTag: parent InitDisplayTag must have a ListDisplayState");
         return cleanUp();
      }

      ListDisplayState dm = (ListDisplayState)displaystate; 

      // get the properties

      String field = (String)TagUtils.getPropertyFromBean(displaystate, _fieldproperty, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
      // The field name is read from the display state through the fieldproperty attribute, and
      // without it no sort URL can be built.
      if (StringUtils.isEmpty(field))
      {
         _log.debug("SortableHeaderTag: displaystate must return a non-null String for fieldproperty attribute");
         return cleanUp();
      }

      // get other values from InitDisplayTag
      
      AdminRequest req = init.getAdminRequest();
      DisplayResponse resp = init.getDisplayResponse();
      AttributeFormattingContext context = req.getAttributeFormattingContext();

      // check if this is the current sorted field
      
      String currentSort = dm.getSortField();
      boolean ascending = dm.isSortedAscending();

      // create our own parm list

      HashMap parms = new HashMap();
      // Starting from a copy of the current request parameters keeps the page's other settings, so
      // the link changes only the sort and navigation values.
      parms.putAll(req.getParameterMap());

      // clear any list navigation parms, since we are changing to a new list

      TagUtils.clearListNavigationParams(parms);
     
      // add this field as the new sort field

      if (field.equals(currentSort))
      {
         // On the column already sorted, the link only inverts the direction: a list sorted
         // ascending on name gets _epi_ds_sortasc=false. A different column only sets
         // _epi_ds_sortfld, so its direction comes from whatever remains in the copied parameters.
         parms.put("_epi_ds_sortasc", ascending ? "false" : "true");
      }
      else
      {
         parms.put("_epi_ds_sortfld", field);
      }

      // build the url
      
      AdminURL url = resp.createDisplayAdminURL(req.getComponentID(), req.getDisplayID(), parms);

      // get the title

      if (_titleproperty != null)
         _title = TagUtils.getTextPropertyFromBean(displaystate, _titleproperty, context);
      // An empty title, whether from the property or from the body, stops all output, so a header
      // with no text produces no link.
      if (StringUtils.isEmpty(_title))
      {
         _log.debug("SortableHeaderTag: title is empty");
         return cleanUp();
      }
      
      // get css

      if (super.getCss() == null)
         super.setCss(CSS_TABLE_HEADER);

      // get the target

      if (_target == null)
         _target = "_parent";

      // get showlink property

      showlink = (_showlink == null) ? true : (new Boolean(_showlink)).booleanValue();

      // start creating the html
      
      StringBuffer html = new StringBuffer();
      
      // insert any mark-up from the previous language

      html.append(context.getPreLocaleChangeText());
      
      // create the <a> tag

      if (showlink)
      {
         // showlink is true when the attribute is absent, and otherwise only when it equals true
         // ignoring case, per Boolean(String). When it is false the header is plain text with no
         // anchor.
         html.append("<a");
         TagUtils.appendAttributes(html, new String[]{"href","target"}, new String[]{url.toString(), _target});
         super.addAttributes(html);
         html.append(">");
      }

      // add the title

      if (_titleproperty == null)
         html.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"border: 0px; padding: 0px\"><tr><th style=\"border: 0px; padding: 0px\">");
      // A body-supplied title is wrapped in a one-row borderless table so the arrow sits in its
      // own cell beside the text. A property-supplied title gets the arrow appended directly after
      // it.
      html.append(_title);
      if (_titleproperty == null)
         html.append("</th><th style=\"border: 0px; padding: 0px\">");
       
      // The arrow appears only on the currently sorted column: up when ascending, down when
      // descending.
      if (field.equals(currentSort))
      {
         if (ascending)
            html.append(sortImageUp);
         else
            html.append(sortImageDown);
      }
      
      if (_titleproperty == null)
         html.append("</th></tr></table>");

      // close the <a> tag
      
      if (showlink)
         html.append("</a>");

      // adds any mark-up for the language to change to

      html.append(context.getPostLocaleChangeText());

      // write it

      JspWriter writer = this.pageContext.getOut(); 
      try 
      { 
         writer.print(html.toString()); 
      } 
      catch (IOException e) 
      { 
         // The IOException is rethrown as a JspTagException carrying only its message.
         throw new JspTagException("SortableHeaderTag: " + e.getMessage()); 
      } 

      return cleanUp();
   }
   /**
    * Resets the per-use attributes and the showlink flag, then returns the parent's doEndTag
    * result, so every return path leaves the handler ready for its next use.
    */
   public int cleanUp() throws JspException
   {
      _title = null;
      _titleproperty = null;
      _fieldproperty = null;
      _target = null;
      showlink = true;
      return super.doEndTag();
   }

   public String getTitleproperty()
   {
      return _titleproperty;
   }
   public void setTitleproperty(String titleproperty)
   {
      _titleproperty = titleproperty;
   }

   public String getFieldproperty()
   {
      return _fieldproperty;
   }
   public void setFieldproperty(String fieldproperty)
   {
      _fieldproperty = fieldproperty;
   }
   public String getTarget()
   {
      return _target;
   }
   public void setTarget(String target)
   {
      _target = target;
   }
   public String getShowlink()
   {
      return _showlink;
   }
   public void setShowlink(String showlink)
   {
      _showlink = showlink;
   }
   /**
    * Resolves a class by name for the lazy static caches. A missing class becomes a
    * NoClassDefFoundError, which is unchecked, so callers need no catch.
    */
   static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
