/*
 * Exposes the request's portal bean view to a JSP tag body. On start it republishes the view in
 * page scope and records "instance" and "type" i18n aliases taken from the view's bean, which
 * getI18nKeyFromAlias resolves later. ExtraInfo declares the matching scripting variable.
 */
package com.ixrotia.portalbeans.taglib;

import com.ixrotia.portalbeans.GenericPortalBean;
import com.ixrotia.portalbeans.PortalBeanView;

import java.util.Hashtable;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.VariableInfo;

public class ViewTag
  extends TagSupport
{
  public static final String TYPE_I18N_NAME = "type";
  public static final String INSTANCE_I18N_NAME = "instance";
  private Hashtable aliases = new Hashtable();
  
  private String viewClassname;
  private PortalBeanView view;
  
  public int doStartTag()
    throws JspException
  {
    // Scope 2 is request scope. The view must already be there, because its bean is dereferenced
    // just below.
    this.view = ((PortalBeanView)this.pageContext.getAttribute("view", 2));
    this.pageContext.setAttribute("view", this.view);
    addI18nAlias("instance", this.view.getBean().getUID());
    // The bean must be a GenericPortalBean. "type" maps to its descriptor's UID, while "instance"
    // maps to the bean's own UID.
    addI18nAlias("type", ((GenericPortalBean)this.view.getBean()).getDescriptor().getUID());
    // 1 is EVAL_BODY_INCLUDE, so the body runs with the page-scoped view in place.
    return 1;
  }
  
  public PortalBeanView getView()
  {
    return this.view;
  }
  
  public void setClass(String viewClassname)
  {
    this.viewClassname = viewClassname;
  }
  
  public String getI18nKeyFromAlias(String alias)
  {
    return (String)this.aliases.get(alias);
  }
  
  public void addI18nAlias(String alias, String key)
  {
    this.aliases.put(alias, key);
  }
  
  public void release()
  {
    // Tag handlers can be reused, so the aliases and view from one use are cleared here before the
    // next.
    this.aliases = new Hashtable();
    this.view = null;
    super.release();
  }
  
  public static class ExtraInfo
    extends TagExtraInfo
  {
    public VariableInfo[] getVariableInfo(TagData tagData)
    {
      // Scope 0 is NESTED, so "view" exists only inside the body, typed by the string in the
      // "class" attribute.
      return new VariableInfo[] { new VariableInfo("view", tagData.getAttributeString("class"), true, 0) };
    }
  }
}
