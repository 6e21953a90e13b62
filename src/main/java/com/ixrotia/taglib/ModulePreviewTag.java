/*
 * Renders a preview of a portal module inside a fixed 300-pixel frame: a header row with the
 * bean's title and localized minimize and delete icons, then a body cell holding the module's own
 * HTML output. All the work happens in doEndTag, which needs setView and setPortalPageContext to
 * have been called first. While the view renders, the shared PortalPageContext is pointed at this
 * tag's page context so the module writes into this page, and it is then restored.
 */
package com.ixrotia.taglib;

import com.ixrotia.common.website.HtmlUtils;
import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.servlets.ServletUtils;
import com.ixrotia.template.Style;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

public class ModulePreviewTag
  extends TagSupport
{
  private static final LogWrapper LOG = new LogWrapper(ModulePreviewTag.class, "com.ixrotia.taglib");
  /**
   * Module being previewed; its bean supplies the title and the view renders the body.
   */
  private PortalBeanView view;
  /**
   * Context whose true page context is swapped during rendering.
   */
  private PortalPageContext ppc;
  /**
   * Resolved once when the class loads, so every instance uses the same admin image base path.
   */
  private static final String imagePath = HtmlUtils.getPath("portal.admin.image.path");
  
  public ModulePreviewTag() {}
  
  public int doEndTag()
    throws JspException
  {
    PortalBean bean = view.getBean();
    
    HttpSession session = pageContext.getSession();
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    SessionUtils.getContext(session, request);
    
    String i18nID = "";
    
    // The current style's UID, when a style is present in the request, selects the i18n bundle for
    // the captions below.
    Style style = (Style)ServletUtils.getAttribute(request, "_thisStyleObject");
    if (style != null) {
      i18nID = style.getUID();
    }
    JspWriter out = pageContext.getOut();
    // "Delete" and "Minimize" are passed as the default captions; they appear only as image
    // tooltips.
    String deleteCaption = I18nUtils.getValue(i18nID, "delete_button", "Delete", session, request);
    String minimizeCaption = I18nUtils.getValue(i18nID, "minimize_button", "Minimize", session, request);
    try {
      out.println("<table width=\"300\" border=\"0\" cellspacing=\"1\" cellpadding=\"0\"  class=\"epi-chromeBorder\">");
      out.println("<tr>");
      out.println("<td>");
      out.println("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">");
      out.println("<tr height=\"21\">");
      out.println("<td width=\"100%\" class=\"epi-chromeHeader\" style=\"; padding-left: .2em; padding-right: 1em;\">" + bean.getTitle() + "</td>");
      out.println("<td class=\"epi-chromeHeader\"><img src=\"" + imagePath + "/theme_preview/module_preview_minimize.gif\" width=\"18\" height=\"15\" title=\"" + minimizeCaption + "\"></td>");
      out.println("<td class=\"epi-chromeHeader\" style=\"padding-right: .2em; padding-left: 3px;\"><img src=\"" + imagePath + "/theme_preview/module_preview_remove.gif\" width=\"18\" height=\"15\" title=\"" + deleteCaption + "\"></td>");
      out.println("</tr>");
      out.println("</table></td>");
      out.println("</tr>");
      out.println("<tr>");
      out.println("<td class=\"epi-chromeBG\" style=\"padding: .2em;\">");

      // The original page context is saved so it can be put back after the view has rendered.
      PageContext origPC = ppc.getTruePageContext();
      // The view's output must go to this page's writer, so the module body lands inside the
      // chrome cell opened above.
      ppc.setTruePageContext(pageContext);
      view.pageStart();
      view.serviceHTML();
      // Restores the shared context so later users of it do not write into this tag's page.
      ppc.setTruePageContext(origPC);

      out.println("</td>");
      out.println("</tr>");
      out.println("</table>");
    }
    catch (IOException ioe)
    {
      // The error is only logged and EVAL_PAGE is still returned, so the page may carry a partly
      // written table.
      LOG.error("ModulePreviewTag.doEndTag: unable to render module preview.", ioe);
    }
    // The rest of the page is evaluated.
    return EVAL_PAGE;
  }
  
  public void setView(PortalBeanView view) {
    this.view = view;
  }
  
  public void setPortalPageContext(PortalPageContext ppc) {
    this.ppc = ppc;
  }
  
  /**
   * Drops the view and context references so a pooled instance holds nothing from its last use.
   */
  public void release() {
    super.release();
    view = null;
    ppc = null;
  }
}
