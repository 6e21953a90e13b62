/*
 * Renders a special sub-header row inside a table only when a condition holds. doStartTag defers
 * to TableRowSupport, stops if that skips, and defaults the class to epi-rowSpecial1. The body is
 * buffered; doAfterBody then decides the condition, builds the row with the inherited buildRow and
 * hands it to the inherited _table. doEndTag clears the conditional property before chaining up.
 */
package com.garderen.portal.website.admin.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class SubHeaderRowTag extends TableRowSupport
{
   private String _conditionalproperty;
   static Class initDisplayTagClass;

   public int doStartTag() throws JspException
   {
      if (super.doStartTag() == SKIP_BODY)
         return SKIP_BODY;

      if (super.getCss() == null)
         super.setCss("epi-rowSpecial1");

      return EVAL_BODY_BUFFERED;
   }
   public int doAfterBody() throws JspException
   {
      InitDisplayTag init = (InitDisplayTag)TagSupport.findAncestorWithClass(this, initDisplayTagClass == null ? (initDisplayTagClass = loadClass("com.garderen.portal.website.admin.taglib.InitDisplayTag")) : initDisplayTagClass);
      Object displaystate = init.getDisplayState();

      boolean cond;
      // With no conditionalproperty the row shows only when the table has items; otherwise a
      // Boolean property of the enclosing InitDisplayTag's display state decides it.
      if (_conditionalproperty == null)
         cond = !_table.getItemList().isEmpty();
      else
         cond = ((Boolean)TagUtils.getPropertyFromBean(displaystate, _conditionalproperty, boolean.class)).booleanValue();

      if (cond)
      {
         StringBuffer html = super.buildRow();
         _table.renderRow(html, this, true);
      }

      return SKIP_BODY;
   }

   public int doEndTag() throws JspException
   {
      _conditionalproperty = null;
      return super.doEndTag();
   }

   public String getConditionalproperty()
   {
      return _conditionalproperty;
   }
   public void setConditionalproperty(String conditionalproperty)
   {
      _conditionalproperty = conditionalproperty;
   }

   static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
