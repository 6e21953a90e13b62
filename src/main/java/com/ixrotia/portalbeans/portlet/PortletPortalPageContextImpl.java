/*
 * Supplies portal beans with the request, response, session, users, page styling and output
 * document type for one portlet render. The constructor captures most state up front from the
 * render request: the HTTP session, the viewID parameter, the current user, and a legacy user
 * taken from session info or converted from that user. The document type, page compiler and HTML
 * document type are resolved lazily and cached in fields. The portal page info is refilled from
 * the request branding on each call. Server protocol, host, port and base URL are derived from the
 * underlying HTTP request through WebsiteUtils.
 */
package com.ixrotia.portalbeans.portlet;

import com.ixrotia.common.WebsiteUtils;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.common.website.SessionInfo;
import com.ixrotia.components.PortalServicesComponent;
import com.ixrotia.doctype.DocumentType;
import com.ixrotia.doctype.DocumentTypeManager;
import com.ixrotia.entity.Entity;
import com.ixrotia.portalbeans.DocumentTypeAlreadyDefinedException;
import com.ixrotia.portalbeans.GenericPortalPageInfo;
import com.ixrotia.portalbeans.PortalPageInfo;
import com.ixrotia.servlets.PageCompiler;
import com.ixrotia.template.Branding;
import com.ixrotia.template.BrandingUtils;
import com.ixrotia.users.User;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.website.enduser.PortalContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * PortalPageContext for portal beans rendered through a portlet render request.
 */
public class PortletPortalPageContextImpl implements PortletPortalPageContext
{

    private PortletRenderRequest request = null;
    private PortletRenderResponse response = null;
    private HttpSession session = null;
    /**
     * The JSP page context passed to the constructor. It may be null, in which case
     * getTruePageContext throws until setTruePageContext supplies one.
     */
    private PageContext context = null;

    private User deprecatedUser;
    private com.ixrotia.user.User user;
    private Entity entity;

    private String viewID;

    /**
     * One object per context. getPortalPageInfo overwrites its values in place whenever branding
     * is found, so a caller holding the object sees later updates.
     */
    private PortalPageInfo pageInfo = new GenericPortalPageInfo();

    private PageCompiler pc = null;

    /**
     * Set at most once through setDocumentType; while it is null, getDocumentType falls back to
     * the cached HTML document type.
     */
    private DocumentType documentType;
    private DocumentType htmlDocumentType;
    
    private String requestedBeanUID;

    public PortletPortalPageContextImpl(PortletRenderRequest request, PortletRenderResponse response, PageContext pc, String aRequestedBeanUID)
    {
    	super();
    	requestedBeanUID = aRequestedBeanUID;
        this.request = request;
        this.response = response;
        // The session is taken once here, and the no-argument getSession creates one if the
        // request has none. getSession later returns this same object.
        this.session = request.getHttpServletRequest().getSession();
        this.context = pc;
        this.viewID = request.getParameter("viewID");
        this.user = request.getUser();
        // The current user also serves as the entity for the fallback conversion below.
        this.entity = this.user;
        try
        {
            // Any failure here, such as a missing session-info attribute (a null dereference) or
            // an attribute of another type, is caught, and the legacy user is then derived from
            // the entity instead.
            this.deprecatedUser = ((SessionInfo) (request.getHttpServletRequest().getSession().getAttribute("ixrotia_session_info"))).getDeprecatedUser();
        }
        catch (Exception e)
        {
            this.deprecatedUser = EntityUtils.getUserFromUserEntity(entity);
        }
    }

    public User getUser()
    {
        return this.deprecatedUser;
    }

    public void setUser(User user)
    {
        this.deprecatedUser = user;
    }

    public com.ixrotia.user.User getCurrentUser()
    {
        return user;
    }

    public String getViewID()
    {
        return this.viewID;
    }

    public void setViewID(String viewID)
    {
        this.viewID = viewID;
    }

    /**
     * The fallback is not stored, so setDocumentType still succeeds after this method has been
     * called.
     */
    public DocumentType getDocumentType()
    {
        if (this.documentType == null)
        {
            return getHTMLDocumentType();
        }
        else
        {
            return this.documentType;
        }
    }

    /**
     * The first non-null value wins, and any later call then throws. Passing null leaves the field
     * unset, so a later call can still set it.
     */
    public void setDocumentType(DocumentType documentType) throws DocumentTypeAlreadyDefinedException
    {
        if (this.documentType == null)
        {
            this.documentType = documentType;
        }
        else
        {
            throw new DocumentTypeAlreadyDefinedException("DocumentType has already been set for this request:  cannot be set again.");
        }
    }

    
    public PortalPageInfo getPortalPageInfo()
    {
        // Without a portalContext request attribute, or without a branding for it, the page info
        // is returned unchanged. It then holds GenericPortalPageInfo's defaults or values from an
        // earlier call.
        PortalContext pc = (PortalContext) request.getHttpServletRequest().getAttribute("portalContext");
        
        if ( pc != null )
        {
            Branding b = BrandingUtils.getRequestBranding(pc);
            
            if (b != null) 
            {
                // Each setting name is remapped through WebsiteUtils before the branding lookup.
                this.pageInfo.setPageBackgroundColor(b.getColorValue(WebsiteUtils.remapFontColorValue("pageBackgroundColor")));   
                this.pageInfo.setModuleTitleColor(b.getColorValue(WebsiteUtils.remapFontColorValue("moduleTitleColor")));
                this.pageInfo.setPageTextColor(b.getColorValue(WebsiteUtils.remapFontColorValue("pageTextColor")));
                this.pageInfo.setPageLinkColor(b.getColorValue(WebsiteUtils.remapFontColorValue("pageLinkColor")));
                this.pageInfo.setPageActiveLinkColor(b.getColorValue(WebsiteUtils.remapFontColorValue("pageActiveLinkColor")));
                this.pageInfo.setPageVisitedLinkColor(b.getColorValue(WebsiteUtils.remapFontColorValue("pageVisitedLinkColor")));
                this.pageInfo.setModuleBannerColor(b.getColorValue(WebsiteUtils.remapFontColorValue("moduleBannerColor")));
                this.pageInfo.setModuleSubBannerColor(b.getColorValue(WebsiteUtils.remapFontColorValue("moduleSubBannerColor")));
                this.pageInfo.setModuleBackgroundColor(b.getColorValue(WebsiteUtils.remapFontColorValue("moduleBackgroundColor")));
                this.pageInfo.setModuleFrameColor(b.getColorValue(WebsiteUtils.remapFontColorValue("moduleFrameColor")));
                this.pageInfo.setMainSystemFont(b.getFontValue(WebsiteUtils.remapFontColorValue("mainSystemFont")));
                this.pageInfo.setPrimaryFontSize(b.getFontValue(WebsiteUtils.remapFontColorValue("primaryFontSize")));
                // Fallback used when the branding's primary font size is not an integer. The value
                // "3" gives 3, while "12px" or null makes Integer.parseInt throw
                // NumberFormatException, and 2 stays.
                int fontSize = 2;
                
                try
                {
                    fontSize = Integer.parseInt( b.getFontValue(WebsiteUtils.remapFontColorValue("primaryFontSize")) );
                }
                
                catch (NumberFormatException nfe)
                {
                    // will happen if the fontsize is set to something that is not a number, we will ignore and use default set above
                }

                this.pageInfo.setFontSize(fontSize);
                // The RGB and font-face setters reuse the same text, link, visited-link, module
                // background and system font settings read above.
                this.pageInfo.setTextRGB(b.getColorValue(WebsiteUtils.remapFontColorValue("pageTextColor")));
                this.pageInfo.setLinkRGB(b.getColorValue(WebsiteUtils.remapFontColorValue("pageLinkColor")));
                this.pageInfo.setFollowedLinkRGB(b.getColorValue(WebsiteUtils.remapFontColorValue("pageVisitedLinkColor")));
                this.pageInfo.setBackgroundRGB(b.getColorValue(WebsiteUtils.remapFontColorValue("moduleBackgroundColor")));
                
                this.pageInfo.setFontFace(b.getFontValue(WebsiteUtils.remapFontColorValue("mainSystemFont")));
            }
        }
            
        return this.pageInfo;
    }

    public PageCompiler getPageCompiler()
    {
        // Fetched from PageCompiler once per context; the re-check inside the lock keeps
        // concurrent first calls from storing more than one instance.
        if (this.pc == null)
        {
            synchronized (this)
            {
                if (this.pc == null)
                {
                    this.pc = PageCompiler.getPageCompiler();
                }
            }
        }
        return this.pc;
    }

    public void callPage(String path)
    {
        // Passes this context, so the called page runs with the same request, users and document
        // type.
        getPageCompiler().callPage(path, this);
    }

    public HttpServletRequest getRequest()
    {
        return request.getHttpServletRequest();
    }

    public HttpServletResponse getResponse()
    {
        return response.getHttpServletResponse();
    }

    public HttpSession getSession()
    {
        return session;
    }

    public PageContext getTruePageContext()
    {
        if (context == null)
        {
            // Thrown while no page context has been given, either to the constructor or through
            // setTruePageContext.
            throw new RuntimeException("Method PortletPortalPageContextImpl.getTruePageContext is NOT supported");
        }
        return context;
    }

    public void setTruePageContext(PageContext tpc)
    {
        context = tpc;
    }

    public void sendRedirect(String location) throws IOException
    {
        WebsiteUtils.sendRedirect(getRequest(), getResponse(), location);
    }

    public String getServerProtocol()
    {
        // Each server value is looked up by the request's host name. Protocol and port also pass
        // the request's own scheme and port to WebsiteUtils.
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
        if (protocol.equalsIgnoreCase("http") && (port == 80) || protocol.equalsIgnoreCase("https") && (port == 443))
        {
            return protocol + "://" + getServerHostName() + psc.getPortalHttpRoot() + "/";
        }
        else
        {
            return protocol + "://" + getServerHostName() + ":" + port + psc.getPortalHttpRoot() + "/";
        }
    }

    private DocumentType getHTMLDocumentType()
    {
        if (this.htmlDocumentType == null)
        {
            // Looked up from DocumentTypeManager only on first need, then cached for later calls
            // on this context.
            DocumentTypeManager docTypeMgr = DocumentTypeManager.getInstance();
            this.htmlDocumentType = docTypeMgr.getDocumentType(DocumentTypeManager.getHTMLDocumentTypeID());
        }
        return this.htmlDocumentType;
    }

	public PortletRenderRequest getPortletRenderRequest()
	{
		return request;
	}

	public PortletRenderResponse getPortletRenderResponse()
	{
		return response;
	}
	
    public String getRequestPortalBeanUID()
    {
    	// The bean UID passed to the constructor, returned unchanged.
    	return requestedBeanUID;
    }
}
