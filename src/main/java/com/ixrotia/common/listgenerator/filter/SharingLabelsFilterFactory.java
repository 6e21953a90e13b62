/*
 * Builds a Filter that decides whether an object belongs to a caller-supplied collection, choosing
 * the filter by an int type code. getFilter maps each of the twelve constants to a private nested
 * filter that stores the given collection reference without copying it, so later changes to that
 * collection change what accept returns. Four filters (grids, JSP include, style types, secondary
 * page types) first cast the object and require an exact template identifier or template type
 * match before testing membership. The other eight accept on membership alone.
 */
package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.template.Style;
import com.ixrotia.template.sqltemplatemanager.SQLTemplate;

import java.util.Collection;

public abstract class SharingLabelsFilterFactory
{
  /**
   * Type codes for getFilter are the contiguous values 0 to 11, and any other int reaches the
   * exception below.
   */
  public static final int GRIDS = 0;
  public static final int GROUPS = 1;
  public static final int JSP_INCLUDE = 2;
  public static final int PORTLETS = 3;
  public static final int PORTLET_TYPES = 4;
  public static final int NAV_BLOCKS = 5;
  public static final int PAGES = 6;
  public static final int SEC_PAGES = 7;
  public static final int SEC_PAGE_TYPES = 8;
  public static final int STYLES = 9;
  public static final int STYLE_TYPES = 10;
  public static final int THEMES = 11;

  /**
   * Each call returns a new filter instance. col is not checked here, so a null collection only
   * fails, with a NullPointerException, the first time accept calls contains.
   */
  public static Filter getFilter(int type, Collection col)
  {
    switch (type) {
    case GRIDS:
      return new GridsFilter(col);

    case GROUPS:
      return new GroupsFilter(col);

    case JSP_INCLUDE:
      return new JSPIncludeFilter(col);

    case PORTLETS:
      return new PortletsFilter(col);

    case PORTLET_TYPES:
      return new PortletTypesFilter(col);

    case NAV_BLOCKS:
      return new NavBlocksFilter(col);

    case PAGES:
      return new PagesFilter(col);

    case SEC_PAGES:
      return new SecPagesFilter(col);

    case SEC_PAGE_TYPES:
      return new SecPageTypesFilter(col);

    case STYLES:
      return new StylesFilter(col);

    case STYLE_TYPES:
      return new StyleTypesFilter(col);

    case THEMES:
      return new ThemesFilter(col);
    }

    // Reached only when no case matched. For example, type 12 gives a message ending in "invalid
    // type parameter: 12!".
    throw new IllegalArgumentException(new StringBuffer().append("SharingLabelFilterFactory.getFilter(int): invalid type parameter: ").append(type).append("!").toString());
  }

  /**
   * Membership-only filter that returns true exactly when col.contains(obj) is true.
   */
  private static class ThemesFilter
    implements Filter
  {
    private Collection col;

    private ThemesFilter(Collection col)
    {
      this.col = col;
    }

    public boolean accept(Object obj) {
      boolean ret = false;
      if (this.col.contains(obj)) {
        ret = true;
      }
      return ret;
    }
  }

  /**
   * Accepts only SQLTemplate objects whose template type equals the UI element type string and
   * that are also in col.
   */
  private static class StyleTypesFilter
    implements Filter
  {
    private Collection col;

    private StyleTypesFilter(Collection col)
    {
      this.col = col;
    }

    public boolean accept(Object obj) {
      boolean ret = false;
      // A non-SQLTemplate argument throws ClassCastException, and a null template type throws
      // NullPointerException. Both happen before col is consulted.
      SQLTemplate template = (SQLTemplate)obj;
      // The type test runs first, so contains is skipped for templates of any other type.
      if ((template.getTemplateType().equals("templatetype_ui_element")) && 
        (this.col.contains(obj))) {
        ret = true;
      }

      return ret;
    }
  }

  /**
   * Same membership-only rule as ThemesFilter, with no type check on obj.
   */
  private static class StylesFilter
    implements Filter
  {
    private Collection col;

    private StylesFilter(Collection col)
    {
      this.col = col;
    }

    public boolean accept(Object obj) {
      boolean ret = false;

      if (this.col.contains(obj)) {
        ret = true;
      }
      return ret;
    }
  }

  /**
   * Like StyleTypesFilter but requires the page content include template type.
   */
  private static class SecPageTypesFilter
    implements Filter
  {
    private Collection col;

    private SecPageTypesFilter(Collection col)
    {
      this.col = col;
    }

    public boolean accept(Object obj) {
      boolean ret = false;
      SQLTemplate template = (SQLTemplate)obj;
      if ((template.getTemplateType().equals("templatetype_page_content_include")) && 
        (this.col.contains(obj))) {
        ret = true;
      }

      return ret;
    }
  }

  /**
   * Membership-only rule, so any object type is accepted if col contains it.
   */
  private static class SecPagesFilter
    implements Filter
  {
    private Collection col;

    private SecPagesFilter(Collection col)
    {
      this.col = col;
    }

    public boolean accept(Object obj) {
      boolean ret = false;
      if (this.col.contains(obj)) {
        ret = true;
      }
      return ret;
    }
  }

  /**
   * Membership-only rule, so any object type is accepted if col contains it.
   */
  private static class PagesFilter
    implements Filter
  {
    private Collection col;

    private PagesFilter(Collection col)
    {
      this.col = col;
    }

    public boolean accept(Object obj) {
      boolean ret = false;
      if (this.col.contains(obj)) {
        ret = true;
      }
      return ret;
    }
  }

  /**
   * Membership-only rule, so any object type is accepted if col contains it.
   */
  private static class NavBlocksFilter
    implements Filter
  {
    private Collection col;

    private NavBlocksFilter(Collection col)
    {
      this.col = col;
    }

    public boolean accept(Object obj) {
      boolean ret = false;

      if (this.col.contains(obj)) {
        ret = true;
      }
      return ret;
    }
  }

  /**
   * Membership-only rule, so any object type is accepted if col contains it.
   */
  private static class PortletTypesFilter
    implements Filter
  {
    private Collection col;

    private PortletTypesFilter(Collection col)
    {
      this.col = col;
    }

    public boolean accept(Object obj) {
      boolean ret = false;

      if (this.col.contains(obj)) {
        ret = true;
      }
      return ret;
    }
  }

  /**
   * Membership-only rule, so any object type is accepted if col contains it.
   */
  private static class PortletsFilter
    implements Filter
  {
    private Collection col;

    private PortletsFilter(Collection col)
    {
      this.col = col;
    }

    public boolean accept(Object obj) {
      boolean ret = false;
      if (this.col.contains(obj)) {
        ret = true;
      }
      return ret;
    }
  }

  /**
   * Accepts only Style objects whose template friendly ID is the default JSP include ID and that
   * are in col.
   */
  private static class JSPIncludeFilter
    implements Filter
  {
    private Collection col;

    private JSPIncludeFilter(Collection col)
    {
      this.col = col;
    }

    public boolean accept(Object obj) {
      boolean ret = false;
      // The cast and the case-sensitive equals run before contains. A non-Style argument or a null
      // friendly ID throws instead of returning false.
      Style style = (Style)obj;
      if ((style.getTemplateFriendlyID().equals("epi:template:default_jsp_include_template_friendly_id")) && 
        (this.col.contains(obj))) {
        ret = true;
      }

      return ret;
    }
  }

  /**
   * Membership-only rule, so any object type is accepted if col contains it.
   */
  private static class GroupsFilter
    implements Filter
  {
    private Collection col;

    private GroupsFilter(Collection col)
    {
      this.col = col;
    }

    public boolean accept(Object obj) {
      boolean ret = false;
      if (this.col.contains(obj)) {
        ret = true;
      }
      return ret;
    }
  }

  /**
   * Accepts only Style objects carrying the default grid friendly ID that are also in col.
   */
  private static class GridsFilter
    implements Filter
  {
    private Collection col;

    private GridsFilter(Collection col)
    {
      this.col = col;
    }

    public boolean accept(Object obj) {
      boolean ret = false;
      // As in JSPIncludeFilter, a wrong type or a null friendly ID throws before membership is
      // tested.
      Style style = (Style)obj;
      if ((style.getTemplateFriendlyID().equals("epi:template:default_grid_friendly_id")) && 
        (this.col.contains(obj))) {
        ret = true;
      }

      return ret;
    }
  }
}
