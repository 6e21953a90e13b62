/*
 * Writes only the opening HTML element and skips the body, adding a lang attribute taken from the
 * current site's default locale. When the site lookup throws UIDException, the system-wide default
 * locale is used instead.
 */
package com.ixrotia.taglib.html;

import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.i18n.locale.LocaleManager;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class HTMLTag
  extends TagSupport
{
  public HTMLTag() {}
  
  public int doStartTag()
    throws JspException
  {
    try
    {
      JspWriter out = pageContext.getOut();
      LocaleManager localeManager = LocaleManager.getInstance();
      
      Locale localeOfPage = localeManager.getSystemWideDefaultLocale();
      
      // A failed UID lookup is ignored, so the system-wide default locale stays in place.
      try {
        String siteID = SessionUtils.getSiteID(pageContext.getSession(), (HttpServletRequest)pageContext.getRequest());
        Site site = (Site)UIDRegistry.getInstance().getObjectFromUID(siteID);
        
        localeOfPage = site.getDefaultLocale();
      }
      catch (UIDException localUIDException) {}
      
      // With no locale the tag has no lang attribute; a locale such as fr_CA gives lang="fr",
      // since only the language part is written.
      if (localeOfPage == null)
      {
        out.println("<HTML>");
      }
      else
      {
        out.println("<HTML lang=\"" + localeOfPage.getLanguage() + "\">");
      }
    }
    catch (IOException e)
    {
      throw new JspException(e.getMessage());
    }
    return SKIP_BODY;
  }
  
  public void release()
  {
    super.release();
  }
}
