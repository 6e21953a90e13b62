/*
 * Static helpers that the end-user portal's JSP pages use to find the current user, site, menu
 * item and content type, to render title, error and form fragments, and to check permissions. Most
 * lookups start from the PortalContext stored in the portalContext request attribute, and they
 * return null or a default when that attribute is absent. Several results are cached as request
 * attributes (epi-content, epi_principal_set, portalPageContext), so repeated calls within one
 * request reuse them. Errors travel through the session: errorRedirect stores an ErrorMessage
 * under epi_errorMessage and redirects, and displayErrorMessage later writes that message once and
 * removes it.
 */
package com.ixrotia.common.website;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.OrderedHashMap;
import com.ixrotia.common.OrderedHashtable;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageException;
import com.ixrotia.page.PageModuleSet;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.servlets.ServletUtils;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.Branding;
import com.ixrotia.template.BrandingUtils;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateUtils;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.website.enduser.PortalContext;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class EndUserUtils
{
  /**
   * The logger is created with this class, which is looked up by name through classForName and
   * kept in endUserUtilsClass so later lookups reuse it. At this point that field still holds its
   * default null, so the lookup branch runs.
   */
  private static final LogWrapper LOG = new LogWrapper(EndUserUtils.endUserUtilsClass == null ? (EndUserUtils.endUserUtilsClass = classForName("com.ixrotia.common.website.EndUserUtils")) : EndUserUtils.endUserUtilsClass, "com.ixrotia.common.website");

  /**
   * PCT_PAGE and PCT_JSP match the values that getPageContentType resolves to. PCT_FRONT matches
   * the request value that it treats like a blank one.
   */
  public static final String PCT_PAGE = "PAGE";
  public static final String PCT_JSP = "JSP_INCLUDE_PAGE";
  public static final String PCT_FRONT = "FRONT_PAGE";
  private static final String[] PAGES = { "CHOOSE_LANGUAGE", "CREATE_PROFILE", "FORGOT_PASSWORD", "LOGIN", "LOGOUT", "REALM_PICKER", "REGISTER", "SITE_PICKER", "USER_MESSAGE" };

  /**
   * This read-only set holds the names in PAGES and backs isSystemPage. A name must match exactly,
   * including case.
   */
  private static final Set SYSTEM_PAGES = Collections.unmodifiableSet(new HashSet(Arrays.asList(PAGES)));
  /**
   * Holds the Class object used to name the logger; the LOG initializer fills it on first use.
   */
  static Class endUserUtilsClass;

  /**
   * Reads the user from the SessionInfo stored under ixrotia_session_info. Unlike most lookups
   * here, it never returns null. It logs the cause and throws JspException when either the
   * SessionInfo or its user is missing.
   */
  public static User getUser(PageContext context) throws JspException
  {
    HttpSession session = context.getSession();
    User user = null;
    SessionInfo sessionInfo = (SessionInfo)session.getAttribute("ixrotia_session_info");
    if (sessionInfo == null) {
      LOG.error("EndUserUtils.getUser SessionInfo is not a session attribute. Stack trace following.");
      throw new JspException("No SessionInfo object found.");
    }
    user = sessionInfo.getUser();
    if (user == null) {
      LOG.error("EndUserUtils.getUser User is not in the SessionInfo. Stack trace following.");
      throw new JspException("User not found in SessionInfo.");
    }
    return user;
  }

  /**
   * Prefers the current site of the request's portal context. Only when the request carries no
   * portal context does it fall back to the site ID kept in the session, which SiteManager then
   * resolves.
   */
  public static Site getSite(PageContext context)
  {
    Site siteToReturn = null;

    PortalContext portalContext = getPortalContext(context);

    if (portalContext != null)
    {
      siteToReturn = portalContext.getCurrentSite();
    }
    else
    {
      HttpServletRequest servletRequest = (HttpServletRequest)context.getRequest();
      HttpSession session = servletRequest.getSession();
      String siteID = SessionUtils.getSiteID(session, servletRequest);

      siteToReturn = SiteManager.getInstance().getSite(siteID);
    }

    return siteToReturn;
  }

  /**
   * Requires a portal context on the request. Unlike getSite, it has no session fallback and uses
   * the context directly.
   */
  public static Site getSiteFromRequest(PageContext pageContext)
  {
    PortalContext portalContext = getPortalContext(pageContext);

    Site site = portalContext.getCurrentSite();

    return site;
  }

  public static Site getSiteFromURL(PageContext pageContext, String url)
    throws JspException
  {
    return getSiteFromURL(pageContext, url, true);
  }

  /**
   * Returns the current site of the portal context, or null when there is none. The url and
   * siteView arguments do not affect the result.
   */
  public static Site getSiteFromURL(PageContext pageContext, String url, boolean siteView)
    throws JspException
  {
    PortalContext pc = getPortalContext(pageContext);

    if (pc != null) {
      return pc.getCurrentSite();
    }
    return null; }

  /**
   * Yields the DNS name of the current site, or null when the request has no portal context.
   */
  public static String getSiteNameFromRequest(PageContext pageContext) {
    PortalContext pc = getPortalContext(pageContext);
    if (pc != null) {
      return pc.getCurrentSite().getDNSName();
    }
    return null;
  }

  public static boolean isGuest(PortalContext pc)
  {
    return pc.getCurrentUser().isGuestUser();
  }

  /**
   * A request without a portal context counts as a guest. isRegisteredUser reports false in the
   * same case, so the two stay consistent.
   */
  public static boolean isGuest(PageContext pageContext) throws JspException {
    PortalContext pc = getPortalContext(pageContext);
    if (pc == null) {
      return true;
    }
    return isGuest(pc);
  }

  public static boolean isRegisteredUser(PageContext pageContext) throws JspException {
    PortalContext pc = getPortalContext(pageContext);
    if (pc == null) {
      return false;
    }
    return isRegisteredUser(pc);
  }

  /**
   * Registered here means not a guest. This body itself never throws the declared JspException.
   */
  public static boolean isRegisteredUser(PortalContext pc)
    throws JspException
  {
    return !isGuest(pc);
  }

  /**
   * Expects a SessionInfo already in the session. It sets the redirect URL on that object and
   * stores it back under the same key.
   */
  public static void setRedirectURL(PageContext pageContext, String url) {
    HttpSession session = pageContext.getSession();
    SessionInfo sessionInfo = (SessionInfo)session.getAttribute("ixrotia_session_info");
    sessionInfo.setRedirectURL(url);
    session.setAttribute("ixrotia_session_info", sessionInfo);
  }

  public static MenuItem getSelectedMenuItem(PageContext pageContext)
  {
    PortalContext portalContext = getPortalContext(pageContext);

    if (portalContext == null) {
      return null;
    }

    return getSelectedMenuItem(portalContext);
  }

  /**
   * Returns the menu item of the selected node, or null when MenuItemUtils finds no selected node.
   */
  private static MenuItem getSelectedMenuItem(PortalContext portalContext) {
    MenuItemNode menuItemNode = MenuItemUtils.getSelectedMenuItemNode(portalContext);
    return menuItemNode != null ? menuItemNode.getMenuItem() : null;
  }

  public static MenuItemNode getSelectedMenuItemNode(PageContext pageContext) {
    PortalContext portalContext = getPortalContext(pageContext);
    if (portalContext == null)
      return null;
    return MenuItemUtils.getSelectedMenuItemNode(portalContext);
  }

  /**
   * Builds the PortalPageContext once per request and caches it as the portalPageContext request
   * attribute, so later calls in the same request return the same object. The view comes from the
   * viewID parameter and defaults to MY_PORTAL_VIEW when that parameter is absent.
   */
  public static PortalPageContext getPortalPageContext(PageContext pageContext) {
    HttpSession session = pageContext.getSession();
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

    PortalPageContext portalPageContext = (PortalPageContext)request.getAttribute("portalPageContext");
    if (portalPageContext == null) {
      String viewID = RequestUtils.getParameter(request, "viewID");
      if (viewID == null) viewID = "MY_PORTAL_VIEW";

      Entity user = SessionUtils.getCurrentUser(session);

      PortalServicesComponent psc = PortalServicesComponent.getInstance();

      portalPageContext = psc.getPortalPageContext(viewID, user, pageContext);
      request.setAttribute("portalPageContext", portalPageContext);
    }

    return portalPageContext;
  }

  /**
   * Returns the template that TemplateUtils reports as the request's secondary page type, or null
   * when there is no portal context.
   */
  public static Template getPageContentTemplate(PageContext pageContext) {
    PortalContext pc = getPortalContext(pageContext);
    if (pc == null) {
      return null;
    }
    return TemplateUtils.getRequestSecondaryPageType(pc);
  }

  public static String getPageContentType(PageContext pageContext) {
    PortalContext pc = getPortalContext(pageContext);
    if (pc == null) {
      return null;
    }
    return getPageContentType(pc);
  }

  /**
   * Resolves the content type once per request. A stored epi-content attribute wins; otherwise the
   * epi-content parameter is used. A blank parameter or FRONT_PAGE is decided by the preliminary
   * menu item node. For example, a node with link type linktype_include yields JSP_INCLUDE_PAGE,
   * while linktype_page, any other link type, or no node at all yields PAGE. Any other non-blank
   * parameter value is kept as given.
   */
  private static String getPageContentType(PortalContext portalContext) {
    HttpServletRequest request = portalContext.getPortalRequest().getRequest();
    String retVal = (String)request.getAttribute("epi-content");
    if (retVal == null) {
      retVal = request.getParameter("epi-content");

      if ((StringUtils.isEmptyIgnoreWhitespace(retVal)) || ("FRONT_PAGE".equals(retVal))) {
        MenuItemNode itemNode = MenuItemUtils.getPreliminaryMenuItemNode(portalContext);
        if (itemNode != null)
        {
          if (itemNode.getLinkType().equals("linktype_page"))
            retVal = "PAGE";
          else if (itemNode.getLinkType().equals("linktype_include")) {
            retVal = "JSP_INCLUDE_PAGE";
          }
          else
            retVal = "PAGE";
        }
        else {
          retVal = "PAGE";
        }
      }
      // Stored even when the value was taken straight from the parameter, so repeated calls skip
      // the menu lookup.
      request.setAttribute("epi-content", retVal);
    }
    return retVal;
  }

  /**
   * Overrides the cached type for the rest of the request. Setting null makes the next
   * getPageContentType call resolve the type again.
   */
  public static void setPageContentType(PageContext pageContext, String newPageContentType) {
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    request.setAttribute("epi-content", newPageContentType);
  }

  /**
   * Writes a table cell that holds the page title as an h1, followed by any pending session error
   * message. It requires the _thisStyleObject request attribute, whose UID is the namespace for
   * translating the title under the key pagetitle unless alreadyI18n is true. The colspan
   * attribute is written only for values above 1.
   */
  public static void displayTitleOfPageContent(PageContext pageContext, String pageTitle, int colspan, boolean alreadyI18n)
    throws IOException
  {
    HttpSession session = pageContext.getSession();
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    Style style = (Style)ServletUtils.getAttribute(request, "_thisStyleObject");
    String i18nID = style.getUID();

    if (!alreadyI18n) {
      pageTitle = I18nUtils.getValue(i18nID, "pagetitle", pageTitle, session, request);
    }
    JspWriter out = pageContext.getOut();

    out.write("<td width=\"100%\" nowrap=\"nowrap\"");
    if (colspan > 1) {
      out.write(new StringBuffer().append(" colspan='").append(colspan).append("'").toString());
    }
    out.write(new StringBuffer().append("><h1 class=\"epi-pageTitle\"><span class=\"epi-pageTitle\">").toString());

    out.write(new StringBuffer().append(pageTitle).append("</span></h1>").toString());
    out.newLine();

    // Rendered inside the same cell, so a stored error appears directly under the title and is
    // then removed from the session.
    displayErrorMessage(pageContext);

    out.write("</td>");
    out.newLine();
    out.flush();
  }

  /**
   * Default form: spans three columns and translates the title.
   */
  public static void displayTitleOfPageContent(PageContext pageContext, String pageTitle) throws IOException {
    displayTitleOfPageContent(pageContext, pageTitle, 3, false);
  }

  /**
   * Shows and consumes the ErrorMessage stored in the session under epi_errorMessage. When none is
   * stored, it writes nothing. It needs the _thisStyleObject request attribute for the translation
   * namespace.
   */
  public static void displayErrorMessage(PageContext pageContext) throws IOException {
    HttpSession session = pageContext.getSession();

    ErrorMessage em = (ErrorMessage)SessionUtils.getNamespacedAttribute(session, "epi_errorMessage", null);
    if (em == null) {
      return;
    }
    // Icon paths are built from the portal HTTP root plus a trailing slash.
    String portalHttpRoot = new StringBuffer().append(PortalServicesComponent._getPortalHttpRoot()).append("/").toString();
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    Style style = (Style)ServletUtils.getAttribute(request, "_thisStyleObject");
    String i18nID = style.getUID();

    JspWriter out = pageContext.getOut();

    // The message is removed before any output is written, so each stored message is shown at most
    // once, including on the logging-only path below.
    SessionUtils.removeNamespacedAttribute(session, "epi_errorMessage", null);
    int msgType = em.getType();
    String[] msg = em.getMessages();
    int length = msg != null ? msg.length : 0;

    // A system error whose first message matches one of these connection and I/O patterns is only
    // logged at info level and writes nothing to the page.
    if ((msgType == ErrorMessage.SYSTEM_ERROR) && (length > 0) && ((msg[0].startsWith("Primary file [")) || (msg[0].startsWith("java.net.SocketException: Connection reset by peer")) || (msg[0].startsWith("java.io.EOFException")) || (msg[0].startsWith("java.io.IOException: Broken pipe")) || (StringUtils.contains(msg[0], "Connection aborted by peer")) || (msg[0].startsWith("java.io.IOException: Socket Closed"))))
    {
      LOG.info(new StringBuffer().append("Weblogic Redirect Issue: ").append(msg[0]).toString());
    } else {
      out.write("<table border='0' cellspacing='0' cellpadding='0'>");
      out.newLine();
      out.write("<tr>");
      out.newLine();
      // CONFIRMATION is shown with the success icon and every message in order. Any other type
      // gets the error icon, the first message in bold and the rest listed below it.
      if (msgType == ErrorMessage.CONFIRMATION)
      {
        // The alt text is translated under confirmalt, with Confirm as the default.
        String altTag = I18nUtils.getValue(i18nID, "confirmalt", "Confirm", session, request);

        out.write(new StringBuffer().append("<td valign='top' style='padding-right:.5em;'><img src='").append(portalHttpRoot).append("images/icons/icon_status_success_sm.gif' border='0' alt='").append(altTag).append("' width='20' height='18' /></td>").toString());
        out.newLine();
        out.write("<td><span class=\"epi-ok\">");
        for (int i = 0; i < length; i++) {
          // Each message is HTML-escaped before it is written.
          out.write(new StringBuffer().append(escapeHtml(msg[i])).append("<br />").toString());
          out.newLine();
        }
        out.write("</span></td>");
        out.newLine();
      }
      else {
        out.write(new StringBuffer().append("<td valign='top' style='padding-right:.5em;'><img src='").append(portalHttpRoot).append("images/icons/icon_status_user_error_sm.gif' border='0' alt='' width='20' height='18' /></td>").toString());
        out.newLine();
        out.write("<td width='100%'><div class='epi-error' style='font-weight:bold; margin: 3px 0px 5px;'>");
        out.newLine();
        if (length > 0) {
          out.write(new StringBuffer().append(escapeHtml(msg[0])).append("<br />").toString());
          out.newLine();
        }
        out.write("</div>");
        out.newLine();
        out.write("<div class='epi-error' style='font-weight:bold; margin: 3px 0px 5px;'></div>");
        out.newLine();

        // With two or more messages, the remaining ones follow the bold first one. With one or
        // none, a generic retry hint is written instead.
        if (length > 1) {
          for (int i = 1; i < length; i++) {
            out.write(new StringBuffer().append(escapeHtml(msg[i])).append("<br />").toString());
            out.newLine();
          }
        }
        else {
          // When the session holds a lockout length in seconds, the hint states the wait, rounded
          // to minutes. The attribute is then removed, so the wait is shown only once.
          Integer lockedOutSeconds = (Integer)session.getAttribute("locked_out_seconds");

          StringBuffer message = new StringBuffer();
          message.append("Please verify your information and try again");
          if (lockedOutSeconds != null) {
            message.append(" in ");
            int num = lockedOutSeconds.intValue();
            // Under 30 seconds reads as a few moments. Otherwise whole minutes are taken and
            // rounded up only when more than 30 seconds remain. For example, 95 is 1 minute plus
            // 35 seconds and shows 2 minutes; 150 is 2 minutes plus 30 seconds and shows 2
            // minutes; 45 is 0 plus 45 and shows 1 minute.
            if (num < 30) {
              message.append("a few moments");
            } else {
              int seconds = num % 60;
              num /= 60;
              if (seconds > 30) {
                num++;
              }
              message.append(new StringBuffer().append("").append(num).toString());
              if (num == 1)
                message.append(" minute");
              else {
                message.append(" minutes");
              }
            }
            session.removeAttribute("locked_out_seconds");
          }
          message.append(".");
          // The English text is only the default. A translation stored under nologinmsg for this
          // style replaces the whole sentence, including the computed wait.
          String verifyMessage = I18nUtils.getValue(i18nID, "nologinmsg", message.toString(), session, request);

          out.write(verifyMessage);
        }
        out.write("</td>");
        out.newLine();
      }
      out.write("</tr>");
      out.newLine();
      out.write("</table>");
      out.newLine();

      out.newLine();
    }
  }

  /**
   * Replaces the five HTML-special characters with entities so that message text cannot form
   * markup; null becomes an empty string. For example, a<b & "c" becomes a&lt;b &amp;
   * &quot;c&quot;.
   */
  private static String escapeHtml(String text)
  {
    if (text == null) {
      return "";
    }
    StringBuffer sb = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
      case '&': sb.append("&amp;"); break;
      case '<': sb.append("&lt;"); break;
      case '>': sb.append("&gt;"); break;
      case '"': sb.append("&quot;"); break;
      case '\'': sb.append("&#39;"); break;
      default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Wraps displayErrorMessage in a table row. It first checks that a message is stored, so no row
   * is written when there is none. The colspan attribute is omitted only when colspan is 1.
   */
  public static void displayErrorMessageOfPageContent(PageContext pageContext, int colspan)
    throws IOException
  {
    HttpSession session = pageContext.getSession();

    ErrorMessage em = (ErrorMessage)SessionUtils.getNamespacedAttribute(session, "epi_errorMessage", null);
    if (em != null) {
      JspWriter out = pageContext.getOut();
      out.write("<tr>");
      out.newLine();
      out.write("<td");
      if (colspan != 1) {
        out.write(new StringBuffer().append(" colspan=\"").append(colspan).append("\"").toString());
      }
      out.write(">");
      out.newLine();

      displayErrorMessage(pageContext);
      out.write("</td>");
      out.newLine();
      out.write("</tr>");
      out.newLine();
    }
  }

  public static HashMap retrievePreviousValues(PageContext pageContext, String remember_attr)
  {
    return retrievePreviousValues(pageContext.getSession(), remember_attr);
  }

  /**
   * Returns the map stored under remember_attr, or a new empty map when none is stored. That new
   * map is not put into the session, so changes to it are not kept.
   */
  public static HashMap retrievePreviousValues(HttpSession session, String remember_attr)
  {
    HashMap params = (HashMap)session.getAttribute(remember_attr);
    if (params == null) {
      params = new HashMap();
    }

    return params;
  }

  /**
   * Writes one radio input per entry, in the order keys() enumerates them. The key is the visible
   * label, the value is the submitted value, and the entry whose value equals checked is marked.
   * With fewer than two entries, nothing is written.
   */
  public static void displayAsRadioButton(PageContext pageContext, String name, OrderedHashtable selections, String checked)
    throws IOException
  {
    if ((selections == null) || (selections.size() < 2)) {
      return;
    }

    JspWriter out = pageContext.getOut();

    Enumeration keys = selections.keys();

    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      String value = (String)selections.get(key);

      out.write(new StringBuffer().append("<input type='radio' name='").append(name).append("' value='").append(value).append("'").toString());
      if (value.equals(checked)) {
        out.write(" checked ");
      }
      out.write(new StringBuffer().append("/><span class=\"epi-fontSm\">").append(key).append("</span>").toString());
    }
  }

  /**
   * Writes a select with one option per entry, using the key as the label and the value as the
   * option value. The option whose value equals selected is marked. A null or empty table writes
   * nothing.
   */
  public static void displayAsSelector(PageContext pageContext, String name, OrderedHashtable selections, String selected)
    throws IOException
  {
    if ((selections == null) || (selections.size() < 1)) {
      return;
    }

    JspWriter out = pageContext.getOut();

    out.write(new StringBuffer().append("<select class='epi-formSm' name='").append(name).append("'>").toString());
    out.newLine();

    Enumeration keys = selections.keys();

    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      String value = (String)selections.get(key);

      out.write(new StringBuffer().append("<option value='").append(value).append("'").toString());
      if (value.equals(selected)) {
        out.write(" selected ");
      }
      out.write(new StringBuffer().append(">").append(key).toString());
    }

    out.write("</select>");
    out.newLine();
  }

  /**
   * Returns the property value, or an empty string when the property is unknown or its value is
   * null. getUser throws JspException when the session holds no user.
   */
  public static Object getUserPropertyValue(PageContext pageContext, String propertyID) throws JspException
  {
    Entity user = getUser(pageContext);
    if (user == null) {
      LOG.warning("[EndUserUtils].[getUserPropertyValue] There is no valid user in the session.");

      return "";
    }

    Object propertyValue = null;
    try {
      propertyValue = user.getProperty(propertyID);
    }
    catch (PropertyNotFoundException pe) {
    }
    if (propertyValue == null) {
      return "";
    }

    return propertyValue;
  }

  /**
   * The realm ID is the user's domain property. Without one the result is null; otherwise the
   * default AuthenticationManager resolves it.
   */
  public static Realm getUserRealm(User user)
  {
    String realmID = (String)user.getProperty("domain");

    if (realmID == null) {
      return null;
    }
    AuthenticationManager authMgr = AuthenticationManager.getDefaultAuthenticationManager();

    return authMgr.getRealmByID(realmID);
  }

  /**
   * A missing domain arrives here as an empty string from getUserPropertyValue and is still passed
   * to the realm lookup.
   */
  public static Realm getUserRealm(PageContext pageContext) throws JspException
  {
    String realmID = (String)getUserPropertyValue(pageContext, "domain");

    AuthenticationManager authMgr = AuthenticationManager.getDefaultAuthenticationManager();
    return authMgr.getRealmByID(realmID);
  }

  public static void outDebugInfo(PageContext context) throws IOException {
  }

  public static OrderedHashMap getDebugInfo(PageContext context) {
    OrderedHashMap result = new OrderedHashMap();

    return result;
  }

  /**
   * Returns the branding for the current request through BrandingUtils, or null when the request
   * has no portal context.
   */
  public static Branding getCachedBranding(PageContext pageContext)
  {
    PortalContext portalContext = getPortalContext(pageContext);

    if (portalContext != null) {
      return BrandingUtils.getRequestBranding(portalContext);
    }
    return null;
  }

  /**
   * Builds body tag attributes from the three link colors, skipping any that are null or empty.
   * For example, a normal color of #0000ff and a visited color of #800080 with no active color
   * yield " link=#0000ff vlink=#800080". A null branding yields an empty string.
   */
  public static String getLinkColorBodyAttributes(Branding b) {
    String color = null;
    StringBuffer retVal = new StringBuffer();

    if (b != null) {
      color = b.getColorValue("color.other.linkNormal");
      if ((color != null) && (color.length() > 0)) {
        retVal.append(" link=");
        retVal.append(color);
      }

      color = b.getColorValue("color.other.linkActive");
      if ((color != null) && (color.length() > 0)) {
        retVal.append(" alink=");
        retVal.append(color);
      }

      color = b.getColorValue("color.other.linkVisited");
      if ((color != null) && (color.length() > 0)) {
        retVal.append(" vlink=");
        retVal.append(color);
      }

    }

    return new String(retVal);
  }

  /**
   * Produces the same attributes as the Branding form, read from a table keyed by the same color
   * names. The values must be strings.
   */
  public static String getLinkColorBodyAttributes(Hashtable args) {
    String color = null;
    StringBuffer retVal = new StringBuffer();

    if (args != null) {
      color = (String)args.get("color.other.linkNormal");
      if ((color != null) && (color.length() > 0)) {
        retVal.append(" link=");
        retVal.append(color);
      }

      color = (String)args.get("color.other.linkActive");
      if ((color != null) && (color.length() > 0)) {
        retVal.append(" alink=");
        retVal.append(color);
      }

      color = (String)args.get("color.other.linkVisited");
      if ((color != null) && (color.length() > 0)) {
        retVal.append(" vlink=");
        retVal.append(color);
      }

    }

    return new String(retVal);
  }

  /**
   * Maps a numeric size to a CSS keyword using the browser code from HtmlUtils.sniffBrowser: codes
   * 3 and 4 use NN, code 1 uses IE, and any other code returns the value unchanged. For example,
   * "2" gives small from NN or x-small from IE. A non-numeric value is always logged and returned
   * unchanged. With codes 1, 3 or 4, a value outside 1 to 7 goes past the table bounds, is logged,
   * and is returned unchanged.
   */
  public static String remapSize(String value, HttpServletRequest request)
  {
    String retVal = value;
    String[] NN = { "x-small", "small", "medium", "medium", "large", "x-large", "xx-large" };

    String[] IE = { "xx-small", "x-small", "small", "medium", "large", "x-large", "xx-large" };

    try
    {
      Integer convert = new Integer(value);
      int size = convert.intValue() - 1;

      int browser = HtmlUtils.sniffBrowser(request);

      if ((browser == 3) || (browser == 4)) {
        retVal = NN[size];
      } else if (browser == 1) {
        retVal = IE[size];
      }
    }
    catch (NumberFormatException nfe) {
      LOG.error(new StringBuffer().append("In epi-css.variables.jsp, size ").append(value).append(" is non-numeric.").toString());
    }
    catch (ArrayIndexOutOfBoundsException aioobe) {
      LOG.error(new StringBuffer().append("In epi-css.variables.jsp, size ").append(value).append(" must be between 1 and 7 inclusive.").toString());
    }

    return retVal;
  }

  /**
   * Checks the allow_login permission on the site in the system context. A null user or a null
   * site is never authorized.
   */
  public static boolean isUserAuthorized(User user, Site site)
  {
    boolean authorized = false;
    if ((user != null) && (site != null)) {
      authorized = AuthorizationUtils.isAuthorized(site, (Principal) user, AuthorizationDictionary.SYSTEM_CONTEXT, "allow_login");
    }

    return authorized;
  }

  /**
   * Same check as isUserAuthorized, using the can_access_site_console permission.
   */
  public static boolean canUserAccessSiteConsole(User user, Site site)
  {
    boolean authorized = false;
    if ((user != null) && (site != null)) {
      authorized = AuthorizationUtils.isAuthorized(site, (Principal) user, AuthorizationDictionary.SYSTEM_CONTEXT, "can_access_site_console");
    }

    return authorized;
  }

  /**
   * Checked against the system-wide permissionable rather than a site.
   */
  public static boolean canUserAccessSystemConsole(User user)
  {
    boolean authorized = false;
    if (user != null) {
      authorized = AuthorizationUtils.isAuthorized(AuthorizationDictionary.SYSTEM_PERMISSIONABLE, (Principal) user, AuthorizationDictionary.SYSTEM_CONTEXT, "can_access_system_console");
    }

    return authorized;
  }

  /**
   * A missing session user is swallowed and leaves the result false. With a user, the current site
   * decides which check runs: the site console permission when a site is known, the system console
   * permission otherwise.
   */
  public static boolean canUserAccessConsole(PageContext pageContext)
  {
    boolean authorized = false;

    User user = null;
    try {
      user = getUser(pageContext);
    }
    catch (JspException jspe) {
    }
    // Without a portal context on the request, the site is treated as missing.
    PortalContext portalContext = getPortalContext(pageContext);
    Site site = portalContext != null ? portalContext.getCurrentSite() : null;

    if (user != null)
    {
      if (site == null)
        authorized = canUserAccessSystemConsole(user);
      else {
        authorized = canUserAccessSiteConsole(user, site);
      }
    }
    return authorized;
  }

  /**
   * A null request gives null instead of failing.
   */
  public static String getRequestQuery(HttpServletRequest request)
  {
    if (request != null) {
      return request.getQueryString();
    }
    return null;
  }

  public static boolean isPermitted(PageContext pageContext, Permissionable p, String permID, Site site)
    throws JspException
  {
    return isPermitted((HttpServletRequest)pageContext.getRequest(), p, permID, site);
  }

  /**
   * Uses the servlet request behind the portal context. Every public isPermitted overload ends in
   * the private check below.
   */
  public static boolean isPermitted(PortalContext portalContext, Permissionable p, String permID, Site site)
  {
    HttpServletRequest request = portalContext.getPortalRequest().getRequest();
    return isPermitted(request, p, permID, site);
  }

  /**
   * Checks the current session user; a null user, or a null p, yields false. The user's principal
   * set is computed once per request and cached as epi_principal_set, so later checks in the same
   * request reuse it. For guests, the set is built without the registered-users principal.
   */
  private static boolean isPermitted(HttpServletRequest request, Permissionable p, String permID, Site site)
  {
    boolean permitted = false;

    boolean willLog = LOG.willLogAtLevel(LogWrapper.DEBUG);
    // The log text is built only when debug logging is on, so the usual path does no string work.
    StringBuffer logMsg = willLog ? new StringBuffer(256) : null;

    HttpSession session = request.getSession();
    User user = SessionUtils.getCurrentUser(session);
    if (willLog) {
      logMsg.append("EndUserUtils.isPermitted:  user[").append(ObjectUtils.getTitle(user)).append("]");
    }
    if (user == null) {
      return permitted;
    }

    PrincipalSet principals = (PrincipalSet)request.getAttribute("epi_principal_set");
    if (principals == null) {
      boolean ignoreRegistered = user.isGuestUser();
      principals = AuthorizationUtils.getUserPrincipals(user, ignoreRegistered, false, false, false);

      request.setAttribute("epi_principal_set", principals);
      if (willLog)
        logMsg.append(" with principals including {").append(ignoreRegistered ? "" : "RegisteredUsers, ").append("EveryOne, Inheritance, Parents} ");
    }
    else
    {
      if (willLog) {
        logMsg.append(" with principals set in the request, ");
      }

    }

    if (willLog) {
      logMsg.append("item[").append(ObjectUtils.getTitle(p));
      logMsg.append("] permission[").append(permID).append("] : ");
    }

    // The site's context is tried first, and the system context only when that fails, so a grant
    // in either one is enough.
    if (p != null) {
      if (site != null)
      {
        permitted = AuthorizationUtils.isAuthorized(p, principals, site, permID);

        if ((willLog) && (permitted)) {
          logMsg.append("Permission is granted to user in SITE_CONTEXT.");
        }
      }

      if (!permitted)
      {
        permitted = AuthorizationUtils.isAuthorized(p, principals, AuthorizationDictionary.SYSTEM_CONTEXT, permID);

        if ((willLog) && (permitted)) {
          logMsg.append("Permission is granted to user in SYSTEM_CONTEXT.");
        }
      }

    }

    if (willLog) {
      if (!permitted) {
        logMsg.append("is not permitted.");
      }
      LOG.debug(logMsg.toString());
    }

    return permitted;
  }

  public static boolean isEnabled(PageContext pageContext, PortalBean bean, Site site)
    throws JspException
  {
    return isPermitted(pageContext, bean, "enabled", site);
  }

  public static boolean isEnabled(PageContext pageContext, PortalBean bean) throws JspException
  {
    // The site comes from getSite, so the portal context's site is preferred and the session's
    // site is the fallback.
    return isPermitted(pageContext, bean, "enabled", getSite(pageContext));
  }

  /**
   * Unlike the PageContext overloads, this one swallows JspException and reports false, so callers
   * need no exception handling. The wrapper's true page context supplies the request and the site.
   */
  public static boolean isEnabled(PortalPageContext ppc, PortalBean bean)
  {
    boolean rc = false;
    PageContext pageContext = ppc.getTruePageContext();
    try
    {
      rc = isPermitted(pageContext, bean, "enabled", getSite(pageContext));
    }
    catch (JspException e)
    {
    }

    return rc;
  }

  public static boolean isEditable(PageContext pageContext, PortalBean bean) throws JspException
  {
    return isPermitted(pageContext, bean, "editable", getSite(pageContext));
  }

  /**
   * Same pattern as the PortalPageContext form of isEnabled: a JspException yields false.
   */
  public static boolean isEditable(PortalPageContext ppc, PortalBean bean)
  {
    boolean rc = false;
    PageContext pageContext = ppc.getTruePageContext();
    try
    {
      rc = isPermitted(pageContext, bean, "editable", getSite(pageContext));
    }
    catch (JspException e)
    {
    }

    return rc;
  }

  public static boolean isMinimizable(PageContext pageContext, PortalBean bean) throws JspException
  {
    return isPermitted(pageContext, bean, "minimizable", getSite(pageContext));
  }

  /**
   * Same pattern: a JspException yields false.
   */
  public static boolean isMinimizable(PortalPageContext ppc, PortalBean bean)
  {
    boolean rc = false;
    PageContext pageContext = ppc.getTruePageContext();
    try
    {
      rc = isPermitted(pageContext, bean, "minimizable", getSite(pageContext));
    }
    catch (JspException e)
    {
    }

    return rc;
  }

  /**
   * Asks the page's module set whether the bean's ID is required. A null page or bean gives false.
   * So does a PageException while reading the set, which is logged at info level.
   */
  public static boolean isRequired(Page page, PortalBean bean)
  {
    boolean required = false;
    if ((page != null) && (bean != null)) {
      try {
        PageModuleSet pms = page.getPageModuleSet();
        required = pms.isModuleRequired(bean.getID());
      }
      catch (PageException pe) {
        LOG.info("EndUserUtils.isRequired(): PageException was thrown.", pe);
      }

    }

    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      StringBuffer logMsg = new StringBuffer(256);
      logMsg.append("EndUserUtils.isRequired: page[").append(ObjectUtils.getTitle(page));
      logMsg.append("] module[").append(ObjectUtils.getTitle(bean)).append("] : ").append(required);
      LOG.debug(logMsg.toString());
    }

    return required;
  }

  /**
   * A request belongs to the end-user site exactly when it carries the portalContext attribute,
   * the same one getPortalContext reads.
   */
  public static boolean isEndUserSite(HttpServletRequest request) {
    PortalContext portalContext = (PortalContext)request.getAttribute("portalContext");

    return portalContext != null;
  }

  /**
   * Items whose UID is listed in repressView of the epi_menu_item_params request attribute are
   * hidden without a permission check. The rest need the enabled permission for the current site.
   */
  public static boolean isEnabled(PortalContext portalContext, MenuItem item)
  {
    HttpServletRequest request = portalContext.getPortalRequest().getRequest();
    MenuItemParams params = (MenuItemParams)request.getAttribute("epi_menu_item_params");
    if ((params != null) && (params.repressView != null) && (params.repressView.contains(item.getUID()))) {
      return false;
    }

    return isPermitted(portalContext, item, "enabled", portalContext.getCurrentSite());
  }

  /**
   * Expects a portal context on the request; it is passed on without a null check.
   */
  public static boolean isEnabled(PageContext pageContext, MenuItem item) throws JspException
  {
    PortalContext portalContext = getPortalContext(pageContext);

    return isEnabled(portalContext, item);
  }

  public static boolean isEnabled(PageContext pageContext, MenuItemNode menuItemNode) throws JspException
  {
    return true;
  }

  public static void errorRedirect(PageContext pageContext, String[] errorMessages)
    throws IOException
  {
    // Overloads without an errorType use USER_ERROR, and those without a redirectType use
    // REDIRECT_TYPE_SEND, which means an HTTP redirect.
    errorRedirect(pageContext, ErrorMessage.USER_ERROR, errorMessages, ParameterConstants.REDIRECT_TYPE_SEND);
  }

  public static void errorRedirect(PageContext pageContext, int errorType, String[] errorMessages) throws IOException {
    errorRedirect(pageContext, errorType, errorMessages, ParameterConstants.REDIRECT_TYPE_SEND);
  }

  public static void errorRedirect(PageContext pageContext, String[] errorMessages, int redirectType)
    throws IOException
  {
    errorRedirect(pageContext, ErrorMessage.USER_ERROR, errorMessages, redirectType);
  }

  public static void errorRedirect(PageContext pageContext, String errorMessage) throws IOException {
    errorRedirect(pageContext, ErrorMessage.USER_ERROR, errorMessage, ParameterConstants.REDIRECT_TYPE_SEND);
  }

  public static void errorRedirect(PageContext pageContext, String errorMessage, int redirectType) throws IOException {
    errorRedirect(pageContext, ErrorMessage.USER_ERROR, errorMessage, redirectType);
  }

  public static void errorRedirect(PageContext pageContext, int errorType, String errorMessage) throws IOException
  {
    errorRedirect(pageContext, errorType, errorMessage, ParameterConstants.REDIRECT_TYPE_SEND);
  }

  /**
   * Wraps the single message in a one-element array and hands off to the array form.
   */
  public static void errorRedirect(PageContext pageContext, int errorType, String errorMessage, int redirectType)
    throws IOException
  {
    String[] errorMessages = new String[1];
    errorMessages[0] = errorMessage;

    errorRedirect(pageContext, errorType, errorMessages, redirectType);
  }

  /**
   * Stores the messages as an ErrorMessage in the session under epi_errorMessage, the key that
   * displayErrorMessage reads and removes. It then sends the client to error_display.jsp under the
   * portal HTTP root. When a portal context exists, its servlet path minus a leading slash is
   * passed as epi_controller_url; for example, the path /site1 gives
   * error_display.jsp?epi_controller_url=site1.
   */
  public static void errorRedirect(PageContext pageContext, int errorType, String[] errorMessages, int redirectType)
    throws IOException
  {
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();

    PortalContext portalContext = (PortalContext)request.getAttribute("portalContext");

    ErrorMessage em = new ErrorMessage(errorType, errorMessages);
    // Stored before the redirect so the message carries over into the next request.
    SessionUtils.setNamespacedAttribute(pageContext.getSession(), "epi_errorMessage", null, em);

    String error_displayURL = new StringBuffer().append(PortalServicesComponent._getPortalHttpRoot()).append("/error_display.jsp").toString();

    String siteURL = portalContext != null ? portalContext.getServletPath() : null;

    if (siteURL != null) {
      if (siteURL.startsWith("/")) {
        siteURL = siteURL.substring(1);
      }

      error_displayURL = new StringBuffer().append(error_displayURL).append("?epi_controller_url=").append(siteURL).toString();
    }

    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      LOG.debug(new StringBuffer().append("EndUserUtils.errorRedirect: error_displayURL = ").append(error_displayURL).toString());
    }

    // REDIRECT_TYPE_PRINT writes the redirect into the page output. Any other value sends an HTTP
    // redirect.
    if (redirectType == ParameterConstants.REDIRECT_TYPE_PRINT)
      RedirectUtils.printRedirect(pageContext.getOut(), error_displayURL);
    else
      RedirectUtils.sendRedirect(request, response, error_displayURL);
  }

  /**
   * Exact, case-sensitive match against the fixed system page names; null is never a system page.
   */
  public static boolean isSystemPage(String page)
  {
    if (page == null) {
      return false;
    }
    return SYSTEM_PAGES.contains(page);
  }

  /**
   * Returns the request's portalContext attribute, or null when it is absent. The many null checks
   * in this class rely on that null.
   */
  public static PortalContext getPortalContext(PageContext pageContext)
  {
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

    PortalContext portalContext = (PortalContext)request.getAttribute("portalContext");

    return portalContext;
  }

  /**
   * Brightening adds 14 to each channel and darkening subtracts 100; changeColor clamps both to
   * the range 0 to 255.
   */
  public static String changeColorSlightly(String originalColor, boolean brighter)
  {
    if (brighter) {
      return changeColor(originalColor, brighter, 14);
    }
    return changeColor(originalColor, brighter, 100);
  }

  /**
   * Parses a hex color with or without a leading #, shifts each channel by scale in the chosen
   * direction with clamping, and returns six lowercase hex digits with no #. For example, 336699
   * brighter by 14 gives 4174a7, while darker by 100 gives r 0, g 2, b 53, packed as 0x235 and
   * padded to 000235. A negative scale or an unparsable value returns the input unchanged.
   */
  public static String changeColor(String originalColor, boolean brighter, int scale)
  {
    if (scale < 0) {
      LOG.warning("EndUserUtils.changeColor: Scale cannot be less than 0.");
      return originalColor;
    }

    String newColor = originalColor;

    try {
      String sColor = originalColor;
      if (!sColor.startsWith("#")) {
        sColor = new StringBuffer().append("#").append(sColor).toString();
      }

      // Integer.decode reads the # prefix as hexadecimal, and Color(int) keeps only the low 24
      // bits as red, green and blue.
      int intColor = Integer.decode(sColor).intValue();
      Color awtColor = new Color(intColor);

      if (awtColor != null) {
        int r = awtColor.getRed();
        int g = awtColor.getGreen();
        int b = awtColor.getBlue();

        if (brighter) {
          r += scale;
          g += scale;
          b += scale;
          awtColor = new Color(Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
        } else {
          r -= scale;
          g -= scale;
          b -= scale;
          awtColor = new Color(Math.max(r, 0), Math.max(g, 0), Math.max(b, 0));
        }

        // Repacks the channels into one RGB integer: red times 65536, plus green times 256, plus
        // blue.
        intColor = 65536 * awtColor.getRed() + 256 * awtColor.getGreen() + awtColor.getBlue();

        newColor = Integer.toString(intColor, 16);

        // Pads with leading zeros, which toString drops; a pure blue of 255 would otherwise come
        // out as just ff.
        while (newColor.length() < 6) {
          newColor = new StringBuffer().append("0").append(newColor).toString();
        }

      }

    }
    catch (NumberFormatException e)
    {
    }

    return newColor;
  }

  /**
   * True when the secondary page type's friendly ID is PAGE or MY_PAGES_DISPLAY. The portal
   * context must have a secondary page type.
   */
  public static boolean isPageDisplay(PortalContext portalContext) {
    String pageType = TemplateUtils.getRequestSecondaryPageType(portalContext).getFriendlyID();
    return ("PAGE".equals(pageType)) || ("MY_PAGES_DISPLAY".equals(pageType));
  }

  /**
   * Loads a class by name and turns a ClassNotFoundException into the unchecked
   * NoClassDefFoundError, which the logger's static initializer can propagate.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
