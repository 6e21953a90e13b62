package com.garderen.portal.webservices.internal.site;

import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.garderen.portal.webservices.site.SiteInfo;
import com.garderen.portal.webservices.site.SiteLister;
import com.garderen.webservices.toolkit.config.Configuration;
import com.garderen.webservices.toolkit.config.SoapLogger;
import com.garderen.webservices.toolkit.util.XMLEncoding;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 *
 * The implementation for SOAP Binding for Site webserivce.
 */
public class SiteListerSoapBindingImpl implements SiteLister {

    private static SoapLogger logger = Configuration.getLogger();

    /**
     * Returns an array of SiteInfo given an array of page id. The
     * site Service will search for all available Sites which contain the
     * pages.
     *
     * @param pageIDs An array of Page ids.
     * @return An array of SiteInfo objects.
     */
    public SiteInfo[] getSiteList(String[] pageIDs) throws RemoteException {
        // A null or empty list yields an empty array rather than an exception, unlike getSiteInfo,
        // which rejects a null id.
        if(pageIDs == null || pageIDs.length == 0){
            //No page UIDs requested. Return empty array.
            logger.warning(this.getClass(), "SiteLister.getSiteList: Return " +
                        "empty array due to " + 
                        (pageIDs == null? "null" : "empty") + 
                        " pageIDs parameter.");
            return new SiteInfo[0];
        }
        // The number of requested ids, used as an upper bound for each site's page list.
        int maxPageSize = pageIDs.length;
        ArrayList allSiteInfos = new ArrayList();
        try {
            SiteManager siteMgr = SiteManager.getInstance();
            // Only sites of type "enduser" are searched, so a page held only by other site types
            // yields no entry.
            Collection enduserSites = siteMgr.getAllSitesByType("enduser");
            if(enduserSites.isEmpty()){
                logger.debug(this.getClass(),
                        "SiteLister.getSiteList: VAP has no end user sites.");
            }
            Iterator i = enduserSites.iterator();
            while(i.hasNext()){
                Site s = (Site)i.next();
                /*
                 * check the pageIDs is with the site.
                 */
                ArrayList pages = new ArrayList(maxPageSize);
                // Every requested id is tested against every site. An id listed twice and
                // contained is added twice, so it appears twice in that site's pageIDs.
                for(int j = 0; j < maxPageSize; j++){
                    if(s.contains(pageIDs[j])){
                        //the page belongs to this site.
                        pages.add(pageIDs[j]);
                    }
                }
                int pagesSize = pages.size();
                // Sites that contain none of the requested pages are left out.
                if(pagesSize > 0){
                    SiteInfo siteInfo = createSiteInfo(s);
                    if(siteInfo != null){
                        String[] ownPageIDs = new String[pagesSize];
                        pages.toArray(ownPageIDs);
                        siteInfo.setPageIDs(ownPageIDs);
                        allSiteInfos.add(siteInfo);
                    }
                }
            }
        } catch (SiteException se) {
            /*
             * SiteManager.getAllSitesByType throws SiteException.
             */
            logger.error(this.getClass(),
                "SiteLister webservice unable to get all end user sites:" + se.getMessage());
            throw new RemoteException("SiteLister webservice unable to get all end user sites", se);
        }
        // If getAllSitesByType throws, the failure is reported to the caller as a
        // RemoteException.
        return turnListIntoArray(allSiteInfos);
    }
    /**
     * Returns a SiteInfo given an site id. The
     * site Service will return null when no site exist.
     *
     * @param siteID A site id.
     * @return A SiteInfo object.
     */
    public SiteInfo getSiteInfo(String siteID) throws RemoteException {
        // A null id throws, but an unknown id returns null through createSiteInfo.
        if(siteID == null){
            throw new RemoteException("setSiteInfo parameter siteID cannot be null.");
        }
        Site site = SiteManager.getInstance().getSite(siteID);
        if(site == null){
            logger.debug(this.getClass(),
                        "SiteLister.getSiteInfo: site of uid[" +
                        siteID + "] doesnot exist.");
        }
        return createSiteInfo(site);
    }
    /**
     * Returns an array of SiteInfo. The
     * site Service will return all available end user sites in the VAP.
     *
     * @return An array of SiteInfo.
     */
    public SiteInfo[] getAllSites() throws RemoteException {
        ArrayList allSiteInfos = new ArrayList();
        try {
            SiteManager siteMgr = SiteManager.getInstance();
            // Only "enduser" sites are listed, so sites of other types never appear in the result.
            Collection enduserSites = siteMgr.getAllSitesByType("enduser");
            if(enduserSites.isEmpty()){
                logger.debug(this.getClass(), "SiteLister.getAllSites: " +
                        "VAP has no end user sites.");
            }
            Iterator i = enduserSites.iterator();
            while(i.hasNext()){
                Site s = (Site)i.next();
                SiteInfo siteInfo = createSiteInfo(s);
                if(siteInfo != null){
                    allSiteInfos.add(siteInfo);
                }
            }
        } catch (SiteException se) {
            /*
             * SiteManager.getAllSitesByType throws SiteException.
             */
            logger.error(this.getClass(),
                "SiteLister webservice unable to get all end user sites:" + se.getMessage());
            throw new RemoteException("SiteLister webservice unable to get all end user sites", se);
        }
        return turnListIntoArray(allSiteInfos);
    }
    /*
     * creat SiteInfo.
     */
    private SiteInfo createSiteInfo(Site site){
        
        SiteInfo siteInfo = null;
        if(site != null){
            // Title and description are XML-encoded. The DNS name is set without encoding.
            String encodedTitle = XMLEncoding.encode(site.getTitle());
            String encodedDesc = XMLEncoding.encode(site.getDescription());
            siteInfo = new SiteInfo();
            siteInfo.setUID(site.getUID());
            siteInfo.setDNS(site.getDNSName());
            siteInfo.setTitle(encodedTitle);
            siteInfo.setDescription(encodedDesc);
        }
        return siteInfo;
    }
    /*
     * turn siteList into array.
     */
    private SiteInfo[] turnListIntoArray(ArrayList siteList){
        SiteInfo[] infoArray = new SiteInfo[siteList.size()];
        siteList.toArray(infoArray);
        return infoArray;
    }
}
