package com.garderen.portal.webservices.internal.url;

import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.page.PageManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.uid.UIDRegistry;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.webservices.url.URLAdditionalInfo;
import com.garderen.portal.webservices.url.URLBuilder;
import com.garderen.portal.website.linking.external.PortalSiteLocation;
import com.garderen.portal.website.linking.external.PortalURL;
import com.garderen.portal.website.linking.external.RemotePortalContext;
import com.garderen.portal.website.linking.external.RemotePortalContextFactory;
import com.garderen.webservices.toolkit.config.Configuration;
import com.garderen.webservices.toolkit.config.SoapLogger;
import com.garderen.webservices.toolkit.util.XMLEncoding;

import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;

/**
 *
 * The implementation for SOAP Binding for URLBuilder webserivce.
 */
public class URLBuilderSoapBindingImpl implements URLBuilder {

    private static SoapLogger logger = Configuration.getLogger();
    /**
     * Return a site URL given a site id. Throws a RemoteException
     * if no site is found for the given id.
     * @param siteID The Site ID.
     *
     * @return A Site URL.
     */
    public String getSiteURL(String siteID) throws RemoteException {
        // getSite returns null for a null id, so a null siteID gets the same "does not exist"
        // error.
        Site site = getSite(siteID);
        if(site == null)
            throw new RemoteException("Site of ID[" + siteID + "] does not exist.");
        //Create current request portal site location.
        PortalSiteLocation psl = getPortalSiteLocationFromRequest();
        //Target site location.
        psl.setSiteDns(site.getDNSName());
        // The location keeps the scheme, host, port and context path of the incoming SOAP request,
        // with only the site DNS replaced.
        RemotePortalContext rpc = 
            RemotePortalContextFactory.getRemotePortalContext(psl);
        PortalURL portalURL = rpc.constructPortalURL();
        return portalURL.toString();
    }
    /**
     * Returns a page URL given a page id and a site id. Throws a
     * RemoteException if the given site or the page doesn't exist.
     * @param siteID The Site ID.
     * @param pageID The Page ID.
     * @return A page URL.
     */
    public String getPageURL(String siteID, String pageID) throws RemoteException {
        Site site = getSite(siteID);
        if(site == null)
            throw new RemoteException("Site of ID[" + siteID + "] does not exist.");
        // Null is checked first so pageExists is never called with null.
        if(pageID == null || !PageManager.getInstance().pageExists(pageID))
            throw new RemoteException("Page of UID[" + pageID + "] does not exist.");
        //Create current request portal site location.
        PortalSiteLocation psl = getPortalSiteLocationFromRequest();
        //Target site location.
        psl.setSiteDns(site.getDNSName());
        RemotePortalContext rpc = 
            RemotePortalContextFactory.getRemotePortalContext(psl);
        PortalURL portalURL = rpc.createPageURL("PAGE", pageID);
        return portalURL.toString();
    }
    /**
     * Returns a page URL given a page id, a site id, additional info. Throws a
     * RemoteException if the given page or the site doesn't exist.
     * @param siteID The Site ID.
     * @param pageID The Page ID.
     * @param moreInfo Page context parameter or page general parameter.
     * @return A page URL.
     */
    public String getPageURLWithAdditionalInfo(String siteID, String pageID,
                URLAdditionalInfo moreInfo)throws RemoteException {
        Site site = getSite(siteID);
        if(site == null)
            throw new RemoteException("Site of ID[" + siteID + "] does not exist.");
        if(pageID == null || !PageManager.getInstance().pageExists(pageID))
            throw new RemoteException("Page of UID[" + pageID + "] does not exist.");
        // Checked after site and page, so a missing site or page is reported ahead of a null
        // moreInfo.
        if(moreInfo == null){
            throw new RemoteException("URLAdditionalInfo is null.");
        }
        //Create current request portal site location.
        PortalSiteLocation psl = getPortalSiteLocationFromRequest();
        //Target site location.
        psl.setSiteDns(site.getDNSName());
        RemotePortalContext rpc = 
            RemotePortalContextFactory.getRemotePortalContext(psl);
        PortalURL portalURL = rpc.createPageURL("PAGE", pageID);
        //additional parameter.
        String decodedKey = XMLEncoding.decode(moreInfo.getKey());
        String decodedValue = XMLEncoding.decode(moreInfo.getValue());
        // The parameter is added if either the key or the value is non-empty. Only when both are
        // empty is the plain page URL returned.
        if(!StringUtils.isEmpty(decodedKey) || !StringUtils.isEmpty(decodedValue)){
            // info type 1 is a page context parameter
            if(moreInfo.getInfoType() == 1) {
                portalURL.setPageContextParameter(moreInfo.getContext(),decodedKey,decodedValue);
            } else {
                // Any info type other than 1 becomes an ordinary URL parameter.
                portalURL.addParameter(decodedKey, decodedValue);
            }
        }
        return portalURL.toString();
    }

    /**
     * Returns a MenuItem URL given a MenuItem id and a site id. Throws a
     * RemoteException if the given site or MenuItem doesn't exist.
     * @param siteID The Site ID.
     * @param navID The MenuItem ID.
     *
     * @return A MenuItem URL.
     */
    public String getNavItemURL(String siteID, String navID) throws RemoteException {
        Site site = getSite(siteID);
        if(site == null)
            throw new RemoteException("Site of ID[" + siteID + "] does not exist.");
        // The id must resolve to a Menu or MenuItem; a null navID also fails here.
        if(getMenuItemFromUID(navID) == null){
            throw new RemoteException("MenuItem of UID[" + navID + "] does not exist.");
        }
        //Create current request portal site location.
        PortalSiteLocation psl = getPortalSiteLocationFromRequest();
        //Target site location.
        psl.setSiteDns(site.getDNSName());
        RemotePortalContext rpc = 
            RemotePortalContextFactory.getRemotePortalContext(psl);
        PortalURL portalURL = rpc.createMenuItemURL(navID);
        return portalURL.toString();
    }
    /**
     * Returns the Template/Secondary page URL given a Template/Secondary page id.
     * Throws a RemoteException if the given site or Template/Secondary page doesn't exist.
     * @param siteID The Site ID. Optional, can be null.
     * @param secPageID The Template Secondary Page ID.
     *
     * @return A secondary page URL.
     */
    public String getSecondaryPageURL(String siteID, String secPageID) throws RemoteException {
        
        //Create current request portal site location.
        PortalSiteLocation psl = getPortalSiteLocationFromRequest();
        // siteID is optional. When it is null, the URL targets the site location of the current
        // request unchanged.
        if(siteID != null){
            Site site = getSite(siteID);
            if(site == null)
                throw new RemoteException("Site of ID[" + siteID + "] does not exist.");
            //Set to the the site location instead of current request site location.
            psl.setSiteDns(site.getDNSName());
        }
        RemotePortalContext rpc = 
            RemotePortalContextFactory.getRemotePortalContext(psl);
        // The template is looked up only after the context is built; a missing template still ends
        // in a RemoteException.
        Template secPage = TemplateManager.getInstance().getTemplateByID(secPageID);
        if(secPage == null)
            throw new RemoteException("Secondary Page of UID[" + secPageID + "] does not exist.");
        // The URL is built from the template's friendly ID, not from secPageID.
        PortalURL portalURL = rpc.createDisplayURL(secPage.getFriendlyID());
        return portalURL.toString();
    }
    /*
     * Create current request portal site location
     */
    private PortalSiteLocation getPortalSiteLocationFromRequest()
                throws RemoteException{
        
        // The MessageContext associated with this thread.
        MessageContext context = MessageContext.getCurrentContext();
        HttpServletRequest req = (HttpServletRequest)
                    context.getProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST);
        // Without an HTTP servlet request on the message context, no base location can be built,
        // so every URL method fails here.
        if(req == null)
            throw new RemoteException("NO HttpServerRequest.");
        String vapProtocol = req.getScheme();
        String vapHost = req.getServerName();
        int vapPort = req.getServerPort();
        String vapContext = req.getContextPath();
        return new PortalSiteLocation(vapProtocol,
                                      vapHost, 
                                      vapPort,
                                      vapContext,
                                      null);
    }
    /*
     * Get Site from the Site UID.
     */
    private Site getSite(String siteID){
        
        if(siteID != null)
            return SiteManager.getInstance().getSite(siteID);//may be null.
        return null;
    }
    /*
     * Get MenuItem that retrieved from UID.
     */
    private MenuItem getMenuItemFromUID(String uid){
        if(uid == null){
            return null;
        }
        // A top-level Menu is tried first; since it is returned as a MenuItem, Menu must be
        // assignable to MenuItem.
        Menu tryMenu = MenuManager.getInstance().getMenuByID(uid);
        if(tryMenu != null){
            return tryMenu;
        }
        //perhaps it's a sub-menu item
        try{
            // A UID that resolves to something other than a MenuItem throws ClassCastException
            // here. It is caught and logged, and null is returned, so callers report the item as
            // missing.
            return (MenuItem) UIDRegistry.getInstance().getObjectFromUID(uid);
        }catch(Exception e){
            logger.error(this.getClass(), "URLBuilder webservice unable to find " +
                        "MenuItem of UID[" + uid + "]:" + e.getMessage());
            return null;
        }
    }
}
