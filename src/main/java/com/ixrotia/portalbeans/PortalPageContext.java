package com.ixrotia.portalbeans;

import com.ixrotia.doctype.DocumentType;
import com.ixrotia.servlets.PageCompiler;
import com.ixrotia.servlets.PageContext;
import com.ixrotia.users.User;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * The PageContext interface is the contract between the portal beans framework and the
 * methods that process the pages.  System provided information can be obtained through
 * instantiating a PortalPageContext object and then using that object to obtain additional
 * information.
 */
public interface PortalPageContext extends PageContext, PageContextTunnelling {
    

    /**
     * Returns the HttpServletRequest.  This can be used to obtain request parameters and to
     * obtain attributes from the session.
     *
     * @return the HTTP rwquest
     */
    public HttpServletRequest getRequest();

    /**
     * Returns the HttpServletResponse.  This is the HttpServletResponse object that is related
     * to the HttpServletRequest.
     *
     *
     * @return the HTTP response
     */
    public HttpServletResponse getResponse();

    /**
     * Returns the Portal User object associated with the current request.
     *
     * @return the whole user
     */
    public User getUser();

    /**
     * Returns the Portal User object associated with the current request.
     *
     * @return the whole user
     */
    public com.ixrotia.user.User getCurrentUser();

    /**
     * Sets the Portal User object associated with the current request.
     */
    public void setUser(User user);

    /**
     * Returns the identifier which indicates the type of processing to perform (GENERIC_VIEW,
     * RESULT_VIEW, USER_BEAN_EDIT, USER_BEAN_PROCESS, etc).
     *
     * @return the view identifier
     */
    public String getViewID();

    /**
     * Sets the view identifier.
     */
    public void setViewID(String viewID);

    /**
     * Get the current document type.
     */
    public DocumentType getDocumentType();

    /**
     * Set the current document type.  If the document type is changeable, then this will do it,
     * otherwise throw an exception.
     */
    public void setDocumentType(DocumentType documentType) throws DocumentTypeAlreadyDefinedException;

    /**
     * Returns the PortalPageInfo object that provides information like foreground, background,
     * font colors, etc.
     *
     * @return the page info
     */
    public PortalPageInfo getPortalPageInfo();

    /**
     * Returns page compiler that can be used to parse or render Portal COM pages.
     *
     * @return the page compiler
     */
    public PageCompiler getPageCompiler();

    /**
     * Executes the specified page and returns only after that page has completed execution.
     *
     * @param pageID the page to invoke
     */
    public void callPage(String pageID);

    /**
     * send a redirect to the browser. The parameter must be a URL.
     * @param location the redirect target address
     */
    public void sendRedirect(String location) throws IOException;

    /**
     * Get the protocol of the current servlet server
     * 
     */
     public String getServerProtocol() ;

    /**
     * Get the port of the current servlet server.
     * @return Servlet Engine Port
     */
     public int getServerPort() ;

    /**
     * Get the IP address or hostname of the current Servlet Server
     * @return Hostname of the Servlet Engine
     */
     public String getServerHostName() ;

    /**
     * Get the base URL of the current Servet Server
     * @return Base URL of the Servlet Engine
     */
     public String getServerBaseURL() ;
     
}
