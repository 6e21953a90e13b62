/*
 * Renders one table row per navigation tree item and shows or hides each row with an inline
 * display style. The choice depends on the item's kind, its statuses and whether its ancestor
 * menus are expanded. doStartTag builds a map from item ID to item. doAfterBody uses that map to
 * walk up from each item through its parents, then sets the style and CSS class and wraps the
 * buffered body in a tr element with an id. doEndTag empties the map again.
 */
package com.garderen.portal.website.admin.taglib;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.components.c_sitenavigation_navtree.NavigationTreeDisplayState;
import com.garderen.portal.website.admin.components.c_sitenavigation_navtree.NavigationTreeItemBean;

import java.util.HashMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class IterateNavTreeRowTag extends IterateRowTag
{
  /**
   * Maps item ID to item for each item that has a page ID; filled in doStartTag, read by the
   * ancestor walk and cleared in doEndTag.
   */
  private HashMap _navItemBeanMap;
  private String _rowID;
  private LogWrapper _log;

  public IterateNavTreeRowTag()
  {
    this._navItemBeanMap = new HashMap();
    this._rowID = null;

    this._log = new LogWrapper(getClass(), "com.garderen.portal.website.admin.taglib");
  }

  public int doStartTag()
    throws JspException
  {
    // SKIP_BODY from the parent means no table or rows, so nothing is rendered.
    if (super.doStartTag() == SKIP_BODY)
      return SKIP_BODY;

    // Prefix that getCurrentIndex puts before the row number; empty outside a multi-table.
    MultiTableContentTag multiTable = (MultiTableContentTag)findAncestorWithClass(this, MultiTableContentTag.class);
    if (multiTable != null)
      this._currentTableIndex = multiTable.getCurrentTableIndex() + "_";
    else {
      this._currentTableIndex = "";
    }
    this._itemList = this._table.getItemList();
    if (!this._itemList.isEmpty())
    {
      for (int k = 0; k < this._itemList.size(); k++)
      {
        NavigationTreeItemBean itemBean = (NavigationTreeItemBean)this._itemList.get(k);

        // Items without a page ID stay out of the map, so an ancestor walk that reaches one stops
        // there.
        if (itemBean.getPageID() != null) {
          this._navItemBeanMap.put(itemBean.getID(), itemBean);
        }
      }

      this._oddcss = ((this._oddcss == null) ? "epi-rowOdd" : this._oddcss);
      this._evencss = ((this._evencss == null) ? "epi-rowEven" : this._evencss);

      this._currentRow = 0;

      if (!StringUtils.isEmptyIgnoreWhitespace(this._itembeanclass)) {
        Object temp = this._itemList.get(this._currentRow);
        if (!(temp instanceof NavigationTreeItemBean))
        {
          this._log.debug("IterateNavTreeRowTag: all elements of itemList must be NavigationTreeItemBean");
          return SKIP_BODY;
        }
        this._currentItem = ((NavigationTreeItemBean)temp);

        this._rowID = ("navtree-row-" + ((NavigationTreeItemBean)this._currentItem).getStringID());

        pageContext.setAttribute("itemBean", this._currentItem, PageContext.PAGE_SCOPE);
      }

      // EVAL_BODY_BUFFERED captures the body so that buildRow can wrap it in the tr element.
      return EVAL_BODY_BUFFERED;
    }

    return SKIP_BODY;
  }

  public int doAfterBody()
    throws JspException
  {
    NavigationTreeItemBean navItemBean = null;
    NavigationTreeItemBean parentItemBean = null;
    boolean ancestorsExpanded;
    // With itembeanclass set, the current item was loaded and checked beforehand; otherwise it is
    // read and cast here, which needs every element to be a NavigationTreeItemBean.
    if (!StringUtils.isEmptyIgnoreWhitespace(this._itembeanclass)) {
      pageContext.removeAttribute("itemBean", PageContext.PAGE_SCOPE);
    } else {
      this._currentItem = ((NavigationTreeItemBean)this._itemList.get(this._currentRow));
    }

    if (this._currentItem instanceof NavigationTreeItemBean) {
      navItemBean = (NavigationTreeItemBean)this._currentItem;
      // Both classes are overwritten on every row, so odd and even rows get the same class and the
      // defaults from doStartTag do not survive the first row.
      if (navItemBean.isHighlighted()) {
        this._oddcss = "epi-navTreeRowEnabled";
        this._evencss = "epi-navTreeRowEnabled";
      } else {
        this._oddcss = "epi-navTreeRow";
        this._evencss = "epi-navTreeRow";
      }

      // The page must hold a "displayState" attribute, because the style choice below always calls
      // it.
      NavigationTreeDisplayState navState = (NavigationTreeDisplayState)pageContext.getAttribute("displayState");

      // walk up the parents until a collapsed menu or the root is reached
      ancestorsExpanded = true;
      // The walk stops at the first collapsed ancestor, at a parent missing from the map, or at a
      // root (page ID equal to parent ID), whose own flag is not read. For example, with parent B
      // expanded and its non-root parent A collapsed, ancestorsExpanded ends false.
      parentItemBean = this._navItemBeanMap.containsKey(navItemBean.getParentID()) ? (NavigationTreeItemBean)this._navItemBeanMap.get(navItemBean.getParentID()) : null;

      while ((ancestorsExpanded) && (parentItemBean != null) && (!parentItemBean.getPageID().equals(parentItemBean.getParentID()))) {
        ancestorsExpanded = parentItemBean.isMenuExpanded();
        parentItemBean = this._navItemBeanMap.containsKey(parentItemBean.getParentID()) ? (NavigationTreeItemBean)this._navItemBeanMap.get(parentItemBean.getParentID()) : null;
      }

      // Without link display, a non-page item is shown only when both its panel and portlet status
      // are "none" and its ancestors are expanded.
      if ((!navState.isDisplayingLinks()) && (navItemBean.isNotPage()))
      {
        if (("none".equals(navItemBean.getPanelStatus())) && ("none".equals(navItemBean.getPortletStatus())))
        {
          if (ancestorsExpanded)
          {
            setStyle("");
          }
          else {
            setStyle("display:none");
          }
        }
        else {
          setStyle("display:none");
        }
      }
      else if (!navItemBean.isNotPage()) {
        if (navItemBean.getLevel() > 0) {
          if (ancestorsExpanded) {
            setStyle("");
          } else {
            setStyle("display:none");
          }
        } else
          setStyle("");
      }
      else if (("none".equals(navItemBean.getNavBlockStatus())) && (!"none".equals(navItemBean.getPageID())))
      {
        if ((!navItemBean.isPageExpanded()) || (!ancestorsExpanded))
          setStyle("display:none");
        else
          setStyle("");
      }
      else if (navItemBean.getLevel() > 0) {
        if ((!navItemBean.isPageExpanded()) || (!ancestorsExpanded))
        {
          // isNotPage is always true in this branch, so the test reduces to ancestorsExpanded.
          // Under expanded ancestors, the row shows if both statuses are "none" or its page is
          // expanded.
          if ((navItemBean.isNotPage()) && (ancestorsExpanded))
          {
            if (("none".equals(navItemBean.getPanelStatus())) && ("none".equals(navItemBean.getPortletStatus())))
              setStyle("");
            else if (navItemBean.isPageExpanded())
              setStyle("");
            else
              setStyle("display:none");
          }
          else
            setStyle("display:none");
        }
        else
          setStyle("");
      }
      else {
        setStyle("");
      }
    }

    if (this._cssproperty != null) {
      Object bean = TagUtils.getBean(this, this.pageContext, this._cssbean);
      String css = (String)TagUtils.getPropertyFromBean(bean, this._cssproperty, String.class);

      setCss(css);
    }
    else {
      setCss(this._currentRow % 2 == 0 ? this._oddcss : this._evencss);
    }

    this._rowID = ("navtree-row-" + navItemBean.getStringID());

    // Calls this class's buildRow, not the parent's, so each row carries its id attribute.
    StringBuffer b = buildRow();
    this._table.renderRow(b, this, true);

    this._currentRow += 1;

    // EVAL_BODY_AGAIN evaluates the body for the next item. SKIP_BODY ends the loop after the last
    // item.
    if (this._currentRow < this._itemList.size()) {
      if (!StringUtils.isEmptyIgnoreWhitespace(this._itembeanclass)) {
        Object temp = this._itemList.get(this._currentRow);
        if (!(temp instanceof NavigationTreeItemBean))
        {
          this._log.debug("IterateNavTreeRowTag: all elements of itemList must be NavigationTreeItemBean");

          return SKIP_BODY;
        }
        this._currentItem = ((NavigationTreeItemBean)temp);
        pageContext.setAttribute("itemBean", this._currentItem, PageContext.PAGE_SCOPE);
      }

      return EVAL_BODY_AGAIN;
    }

    return SKIP_BODY;
  }

  protected StringBuffer buildRow()
  {
    StringBuffer b = new StringBuffer(512);

    b.append("<tr");
    TagUtils.appendAttributes(b, new String[] { "id", "align", "valign", "bgcolor", "height" }, new String[] { this._rowID, this._align, this._valign, this._bgcolor, this._height });

    addAttributes(b);

    addEventHandlers(b);

    b.append(">");

    b.append(this.bodyContent.getString());

    b.append("</tr>");

    // The buffered body is reused across iterations; clearing it keeps this row's content out of
    // the next row.
    this.bodyContent.clearBody();

    return b;
  }

  public int doEndTag()
    throws JspException
  {
    // A reused tag instance must not carry the previous table's items into the next ancestor walk.
    if (this._navItemBeanMap != null) {
      this._navItemBeanMap.clear();
    }

    this._rowID = null;

    return super.doEndTag();
  }
}
