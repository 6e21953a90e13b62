/*
 * Wraps a JSP PageContext as the portal page context that portal beans and pages work with. The
 * three constructors take the user in different forms, and each fills the three linked user
 * fields: the deprecated User, the Entity and the newer user. setUser refreshes all three
 * together. The document type, HTML document type, page compiler and session are looked up on
 * first use and then cached in fields. Request, response and server details are read through the
 * wrapped PageContext on every call, and getServerBaseURL builds a URL from the protocol, host,
 * port and portal root.
 */
package com.ixrotia.portalbeans.jsp;

import com.ixrotia.common.WebsiteUtils;
import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.common.website.SessionInfo;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.doctype.DocumentType;
import com.ixrotia.doctype.DocumentTypeManager;
import com.ixrotia.entity.Entity;
import com.ixrotia.portalbeans.DocumentTypeAlreadyDefinedException;
import com.ixrotia.portalbeans.GenericPortalPageInfo;
import com.ixrotia.portalbeans.PageContextTunnelling;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.PortalPageInfo;
import com.ixrotia.servlets.PageCompiler;
import com.ixrotia.servlets.ServletUtils;
import com.ixrotia.taglib.ControllerURLTag;
import com.ixrotia.template.Branding;
import com.ixrotia.user.UserManager;
import com.ixrotia.users.User;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public class JSPPortalPageContext implements PortalPageContext, PageContextTunnelling
{
    private static final LogWrapper LOG = new LogWrapper(JSPPortalPageContext.class, "com.ixrotia.portalbeans.jsp");
    /**
     * deprecatedUser, user and entity describe one person; every constructor and setUser derive
     * all three from a single input.
     */
    User deprecatedUser;
    com.ixrotia.user.User user;
    Entity entity;
    String viewID;
    /**
     * One pageInfo instance is reused: getPortalPageInfo overwrites its values from branding on
     * each call, and when there is no branding it returns whatever values it already holds.
     */
    PortalPageInfo pageInfo = new GenericPortalPageInfo();
    PageCompiler pc;
    HttpSession session;
    PageContext truePageContext;
    /**
     * documentType can be set only once per instance, while htmlDocumentType caches the fallback
     * used when it was never set.
     */
    DocumentType documentType;
    DocumentType htmlDocumentType;

    public JSPPortalPageContext(String viewID, User user, PageContext truePageContext)
    {
        pc = null;
        this.viewID = viewID;
        deprecatedUser = user;
        this.truePageContext = truePageContext;
        // The entity is built from the deprecated user first, and the newer user is then cast from
        // that entity.
        entity = EntityUtils.getUserEntityFromUser(user);
        this.user = UserManager.getInstance().castToUser(entity);
    }

    public JSPPortalPageContext(String viewID, Entity user, PageContext truePageContext)
    {
        pc = null;
        this.viewID = viewID;
        entity = user;
        this.truePageContext = truePageContext;
        try
        {
            // If there is no session info attribute, info is null and the next call throws, so the
            // catch rebuilds the deprecated user from the entity instead.
            SessionInfo info = (SessionInfo)truePageContext.getSession().getAttribute("ixrotia_session_info");
            deprecatedUser = info.getDeprecatedUser();
        }
        catch(Exception e)
        {
            deprecatedUser = EntityUtils.getUserFromUserEntity(entity);
        }
        this.user = UserManager.getInstance().castToUser(entity);
    }

    public JSPPortalPageContext(String viewID, com.ixrotia.user.User user, PageContext truePageContext)
    {
        pc = null;
        this.viewID = viewID;
        this.user = user;
        this.truePageContext = truePageContext;
        // The newer user is assigned straight to entity, since it is usable as an Entity.
        entity = user;
        try
        {
            SessionInfo info = (SessionInfo)truePageContext.getSession().getAttribute("ixrotia_session_info");
            deprecatedUser = info.getDeprecatedUser();
        }
        catch(Exception e)
        {
            deprecatedUser = EntityUtils.getUserFromUserEntity(entity);
        }
    }

    public com.ixrotia.user.User getCurrentUser()
    {
        return user;
    }

    public User getUser()
    {
        return deprecatedUser;
    }

    public void setUser(User user)
    {
        deprecatedUser = user;
        // The entity must be rebuilt before the cast, because the newer user is derived from it.
        entity = EntityUtils.getUserEntityFromUser(user);
        this.user = UserManager.getInstance().castToUser(entity);
    }

    public String getViewID()
    {
        return viewID;
    }

    public void setViewID(String viewID)
    {
        this.viewID = viewID;
    }

    public DocumentType getDocumentType()
    {
        // The HTML fallback is returned without being stored in documentType, so a later
        // setDocumentType call still succeeds.
        if(documentType == null)
            return getHTMLDocumentType();
        else
            return documentType;
    }

    public void setDocumentType(DocumentType documentType)
        throws DocumentTypeAlreadyDefinedException
    {
        // A second call throws even if it passes the same value. A first call that passes null
        // leaves the field unset, so a later call is still allowed.
        if(this.documentType == null)
            this.documentType = documentType;
        else
            throw new DocumentTypeAlreadyDefinedException("DocumentType has already been set for this request:  cannot be set again.");
    }

    private DocumentType getHTMLDocumentType()
    {
        if(htmlDocumentType == null)
        {
            DocumentTypeManager docTypeMgr = DocumentTypeManager.getInstance();
            htmlDocumentType = docTypeMgr.getDocumentType(DocumentTypeManager.getHTMLDocumentTypeID());
        }
        return htmlDocumentType;
    }

    public PortalPageInfo getPortalPageInfo()
    {
        Branding branding = EndUserUtils.getCachedBranding(truePageContext);
        if(branding != null)
        {
            // Each branding key goes through remapFontColorValue before the lookup, so the key
            // actually read may differ from the literal name.
            pageInfo.setPageBackgroundColor(branding.getColorValue(WebsiteUtils.remapFontColorValue("pageBackgroundColor")));
            pageInfo.setModuleTitleColor(branding.getColorValue(WebsiteUtils.remapFontColorValue("moduleTitleColor")));
            pageInfo.setPageTextColor(branding.getColorValue(WebsiteUtils.remapFontColorValue("pageTextColor")));
            pageInfo.setPageLinkColor(branding.getColorValue(WebsiteUtils.remapFontColorValue("pageLinkColor")));
            pageInfo.setPageActiveLinkColor(branding.getColorValue(WebsiteUtils.remapFontColorValue("pageActiveLinkColor")));
            pageInfo.setPageVisitedLinkColor(branding.getColorValue(WebsiteUtils.remapFontColorValue("pageVisitedLinkColor")));
            pageInfo.setModuleBannerColor(branding.getColorValue(WebsiteUtils.remapFontColorValue("moduleBannerColor")));
            pageInfo.setModuleSubBannerColor(branding.getColorValue(WebsiteUtils.remapFontColorValue("moduleSubBannerColor")));
            pageInfo.setModuleBackgroundColor(branding.getColorValue(WebsiteUtils.remapFontColorValue("moduleBackgroundColor")));
            pageInfo.setModuleFrameColor(branding.getColorValue(WebsiteUtils.remapFontColorValue("moduleFrameColor")));
            pageInfo.setMainSystemFont(branding.getFontValue(WebsiteUtils.remapFontColorValue("mainSystemFont")));
            pageInfo.setPrimaryFontSize(branding.getFontValue(WebsiteUtils.remapFontColorValue("primaryFontSize")));
            // The font size defaults to 2 when the branding value is not an integer; for example
            // "3" gives 3 and "large" gives 2. A null value also makes parseInt throw
            // NumberFormatException, so it falls back to 2 as well.
            int fontSize = 2;
            try
            {
                fontSize = Integer.parseInt(branding.getFontValue(WebsiteUtils.remapFontColorValue("primaryFontSize")));
            }
            catch(NumberFormatException nfe) { }
            pageInfo.setFontSize(fontSize);
            pageInfo.setTextRGB(branding.getColorValue(WebsiteUtils.remapFontColorValue("pageTextColor")));
            pageInfo.setLinkRGB(branding.getColorValue(WebsiteUtils.remapFontColorValue("pageLinkColor")));
            pageInfo.setFollowedLinkRGB(branding.getColorValue(WebsiteUtils.remapFontColorValue("pageVisitedLinkColor")));
            pageInfo.setBackgroundRGB(branding.getColorValue(WebsiteUtils.remapFontColorValue("moduleBackgroundColor")));
            pageInfo.setFontFace(branding.getFontValue(WebsiteUtils.remapFontColorValue("mainSystemFont")));
        }
        return pageInfo;
    }

    public PageCompiler getPageCompiler()
    {
        // The outer null check skips locking once the compiler is cached, and the inner check
        // stops two threads that both saw null from each fetching one.
        if(pc == null)
            synchronized(this)
            {
                if(pc == null)
                    pc = PageCompiler.getPageCompiler();
            }
        return pc;
    }

    public void callPage(String pageName)
    {
        // The page runs with this context, so the called page sees the same user, document type
        // and cached session.
        getPageCompiler().callPage(pageName, this);
    }

    public HttpServletRequest getRequest()
    {
        return (HttpServletRequest)ServletUtils.getRequest(truePageContext);
    }

    public HttpServletResponse getResponse()
    {
        return (HttpServletResponse)ServletUtils.getResponse(truePageContext);
    }

    public HttpSession getSession()
    {
        // getSession(true) creates a session when the request has none, so this never returns null
        // from a live request; the result is cached for later calls.
        if(session != null)
        {
            return session;
        }
        else
        {
            session = getRequest().getSession(true);
            return session;
        }
    }

    public PageContext getTruePageContext()
    {
        return truePageContext;
    }

    public void setTruePageContext(PageContext truePageContext)
    {
        this.truePageContext = truePageContext;
    }

    public void sendRedirect(String url)
        throws IOException
    {
        // A URL that starts with "index.jsp" is prefixed with the controller URL; for example
        // "index.jsp?a=1" becomes the controller URL followed by "index.jsp?a=1". Every other URL
        // is passed on as given.
        if(url.startsWith("index.jsp"))
            url = (new StringBuffer()).append(ControllerURLTag.controllerURL(getTruePageContext())).append(url).toString();
        WebsiteUtils.sendRedirect(getRequest(), getResponse(), url);
    }

    public String getServerProtocol()
    {
        // The request's host name selects any alternative protocol; the port and host getters
        // below use the same host lookup.
        return WebsiteUtils.getAlternativeProtocol(WebsiteUtils.getHostName(getRequest()), getRequest().getScheme());
    }

    public int getServerPort()
    {
        return WebsiteUtils.getAlternativePort(WebsiteUtils.getHostName(getRequest()), getRequest().getServerPort());
    }

    public String getServerHostName()
    {
        return WebsiteUtils.getAlternativeHost(WebsiteUtils.getHostName(getRequest()));
    }

    public String getServerBaseURL()
    {
        PortalServicesComponent psc = PortalServicesComponent.getInstance();
        String protocol = getServerProtocol();
        int port = getServerPort();
        if((!protocol.equalsIgnoreCase("http") || port != 80) && (!protocol.equalsIgnoreCase("https") || port != 443))
            return (new StringBuffer()).append(protocol).append("://").append(getServerHostName()).append(":").append(port).append(psc.getPortalHttpRoot()).append("/").toString();
        else
            return (new StringBuffer()).append(protocol).append("://").append(getServerHostName()).append(psc.getPortalHttpRoot()).append("/").toString();
    }
}
