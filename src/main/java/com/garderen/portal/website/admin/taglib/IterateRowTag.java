/*
 * Iterates over the enclosing table's item list and renders one row per item. Each row alternates
 * odd and even CSS classes or takes its class from a bean property. doStartTag resets the row
 * counter, applies default classes and, when itembeanclass is set, publishes the first item as the
 * "itemBean" page attribute. The body is buffered, and each doAfterBody call renders a row,
 * advances the counter and publishes the next item until the list ends. IterateRowTei declares the
 * "itemBean" scripting variable and checks attribute combinations.
 */
package com.garderen.portal.website.admin.taglib;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.admin.external.display.ItemBean;

import java.lang.reflect.Modifier;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.VariableInfo;

public class IterateRowTag extends TableRowSupport
{
  static final String CSS_TABLE_ODD_ROW = "epi-rowOdd";
  static final String CSS_TABLE_EVEN_ROW = "epi-rowEven";
  /**
   * Class name of the items; when non-blank, each item is exposed as the "itemBean" page attribute
   * while its body runs.
   */
  protected String _itembeanclass;
  protected String _currentTableIndex;
  /**
   * Zero-based index of the row being rendered; its parity picks the CSS class.
   */
  protected int _currentRow;
  protected List _itemList;
  protected ItemBean _currentItem;
  protected String _oddcss;
  protected String _evencss;
  /**
   * Used with cssproperty; names the bean whose property gives each row's CSS class.
   */
  protected String _cssbean;
  protected String _cssproperty;
  private LogWrapper _log;

  public IterateRowTag()
  {
    this._log = new LogWrapper(getClass(), "com.garderen.portal.website.admin.taglib");
  }

  public int doStartTag()
    throws JspException
  {
    // SKIP_BODY from the parent means nothing is rendered.
    if (super.doStartTag() == SKIP_BODY)
      return SKIP_BODY;

    MultiTableContentTag multiTable = (MultiTableContentTag)TagSupport.findAncestorWithClass(this, MultiTableContentTag.class);
    if (multiTable != null)
      this._currentTableIndex = multiTable.getCurrentTableIndex() + "_";
    else {
      this._currentTableIndex = "";
    }
    this._itemList = this._table.getItemList();
    // An empty list skips the body entirely, so no row is rendered.
    if (!this._itemList.isEmpty())
    {
      // Defaults apply only when no attribute was set. release nulls these so the next use starts
      // from the defaults.
      this._oddcss = ((this._oddcss == null) ? "epi-rowOdd" : this._oddcss);
      this._evencss = ((this._evencss == null) ? "epi-rowEven" : this._evencss);

      this._currentRow = 0;

      // Only the first item is type-checked here. Each later item is checked in doAfterBody before
      // it is published, and a mismatch ends the iteration with SKIP_BODY.
      if (!StringUtils.isEmptyIgnoreWhitespace(this._itembeanclass)) {
        Object temp = this._itemList.get(this._currentRow);
        if (!(temp instanceof ItemBean))
        {
          this._log.debug("IterateRowTag: all elements of itemList must be ItemBeans");
          return SKIP_BODY;
        }
        this._currentItem = ((ItemBean)temp);

        // Page scope matches the "itemBean" scripting variable declared by
        // IterateRowTei.
        pageContext.setAttribute("itemBean", this._currentItem, PageContext.PAGE_SCOPE);
      }

      return EVAL_BODY_BUFFERED;
    }

    return SKIP_BODY;
  }

  public int doAfterBody()
    throws JspException
  {
    if (!StringUtils.isEmptyIgnoreWhitespace(this._itembeanclass)) {
      pageContext.removeAttribute("itemBean", PageContext.PAGE_SCOPE);
    }

    if (this._cssproperty != null) {
      Object bean = TagUtils.getBean(this, this.pageContext, this._cssbean);

      String css = (String)TagUtils.getPropertyFromBean(bean, this._cssproperty, String.class);

      setCss(css);
    }
    else {
      // Row 0 uses oddcss and row 1 evencss, so the first row counts as odd.
      setCss(this._currentRow % 2 == 0 ? this._oddcss : this._evencss);
    }

    // Calls TableRowSupport's buildRow directly, so a subclass override of buildRow is not used on
    // this path.
    StringBuffer b = super.buildRow();
    this._table.renderRow(b, this, true);

    this._currentRow += 1;

    if (this._currentRow < this._itemList.size()) {
      if (!StringUtils.isEmptyIgnoreWhitespace(this._itembeanclass)) {
        Object temp = this._itemList.get(this._currentRow);
        if (!(temp instanceof ItemBean))
        {
          this._log.debug("IterateRowTag: all elements of itemList must be ItemBeans");
          return SKIP_BODY;
        }
        this._currentItem = ((ItemBean)temp);

        pageContext.setAttribute("itemBean", this._currentItem, PageContext.PAGE_SCOPE);
      }

      return EVAL_BODY_AGAIN;
    }

    return SKIP_BODY;
  }

  public int doEndTag()
    throws JspException
  {
    // Drops the list reference; the current row and item keep their last values.
    this._itemList = null;

    return super.doEndTag();
  }

  public void release()
  {
    super.release();
    this._itembeanclass = null;
    this._oddcss = null;
    this._evencss = null;
  }

  public String getCurrentIndex()
  {
    // For example, prefix "2_" and row 3 give "2_3"; outside a multi-table the result is just "3".
    return this._currentTableIndex + this._currentRow;
  }

  public ItemBean getCurrentItem()
  {
    return this._currentItem;
  }

  public String getOddcss()
  {
    return this._oddcss;
  }

  public void setOddcss(String classOdd) {
    this._oddcss = classOdd;
  }

  public String getEvencss() {
    return this._evencss;
  }

  public void setEvencss(String classEven) {
    this._evencss = classEven;
  }

  public String getCssbean() {
    return this._cssbean;
  }

  public void setCssbean(String value) {
    this._cssbean = value;
  }

  public String getCssproperty() {
    return this._cssproperty;
  }

  public void setCssproperty(String value) {
    this._cssproperty = value;
  }

  public String getItembeanclass()
  {
    return this._itembeanclass;
  }

  public void setItembeanclass(String itembeanclass) {
    this._itembeanclass = itembeanclass;
  }

  public static class IterateRowTei extends TagExtraInfo
  {
    LogWrapper _log;

    public IterateRowTei()
    {
      this._log = new LogWrapper(getClass(), "com.garderen.portal.website.admin.taglib");
    }

    public VariableInfo[] getVariableInfo(TagData data)
    {
      Object temp = data.getAttribute("itembeanclass");

      if ((temp != null) && (temp instanceof String)) {
        String s = (String)temp;

        // Turns a binary nested class name such as Outer$Inner into the source form Outer.Inner
        // for the variable's declared type.
        s = s.replace('$', '.');

        // Declares a new variable with scope 0, VariableInfo.NESTED, so it is visible only inside
        // the tag body.
        VariableInfo varInfo = new VariableInfo("itemBean", s, true, 0);

        return new VariableInfo[] { varInfo };
      }

      // Without itembeanclass, no scripting variable is declared.
      return new VariableInfo[0];
    }

    public boolean isValid(TagData data)
    {
      boolean result = true;

      String itemBeanClassName = (String)data.getAttribute("itembeanclass");

      Class itemBeanClass = null;

      // css and cssproperty exclude each other, and cssbean is accepted only together with
      // cssproperty.
      if (data.getAttribute("cssproperty") != null) {
        if (data.getAttribute("css") != null) {
          result = false;
          this._log.error("IterateRowTei: you may not specify both 'cssproperty' and 'css'");
        }

      }
      else if (data.getAttribute("cssbean") != null)
      {
        result = false;
        this._log.error("IterateRowTei: if you specify 'cssbean' you must also specify 'cssproperty'");
      }

      if (!StringUtils.isEmpty(itemBeanClassName)) {
        try {
          // The name is loaded unchanged, so a nested class must be given with '$'. A load failure
          // returns false at once and skips the remaining checks.
          itemBeanClass = Class.forName(itemBeanClassName);
        } catch (Exception e) {
          this._log.error("IterateRowTei: could not find class with classname [" + itemBeanClassName + "]", e);

          result = false;

          return result;
        }

        // The class must implement ItemBean and be neither an interface nor abstract.
        if (ItemBean.class.isAssignableFrom(itemBeanClass))
        {
          int mod = itemBeanClass.getModifiers();

          if ((Modifier.isInterface(mod)) || (Modifier.isAbstract(mod))) {
            this._log.error("IterateRowTei: itembeanclass must be a nonabstract class");
            result = false;
          }
        }
        else {
          this._log.error("IterateRowTei: itembeanclass must be an implementation of ItemBean");
          result = false;
        }

      }

      return result;
    }
  }
}
