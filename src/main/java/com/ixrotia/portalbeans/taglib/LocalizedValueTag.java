/*
 * Extends the HTML localized-value tag so its UID can come from an alias: when an alias is set,
 * the nearest enclosing ViewTag resolves it to an i18n key instead of the parent's own
 * calculation.
 */
package com.ixrotia.portalbeans.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class LocalizedValueTag extends com.ixrotia.taglib.html.LocalizedValueTag
{
  private String alias;
  // Lazily loaded ViewTag class used for the ancestor lookup.
  static Class viewTagClass;

  /**
   * Without an alias the parent's UID is used unchanged; with one, a missing ViewTag ancestor is
   * an error rather than a fallback.
   */
  public String calculateUID() throws JspException
  {
    if (getAlias() == null) {
      return super.calculateUID();
    }
    ViewTag tag = (ViewTag)TagSupport.findAncestorWithClass(this, viewTagClass == null ? (viewTagClass = loadClass("com.ixrotia.portalbeans.taglib.ViewTag")) : viewTagClass);

    if (tag == null) {
      throw new JspException("Tag requires to ve in a ViewTag tag to support aliases.");
    }

    return tag.getI18nKeyFromAlias(getAlias());
  }

  private String getAlias()
  {
    return alias;
  }
  public void setAlias(String alias) {
    this.alias = alias;
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
