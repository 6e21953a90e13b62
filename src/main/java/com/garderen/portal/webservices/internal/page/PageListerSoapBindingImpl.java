/*
 * Serves page descriptors over SOAP, building each PageInfo through createPageInfo and collecting
 * the results into arrays through turnListIntoArray. getPageList resolves each requested site,
 * gathers the pages in that site's main repository "Pages" system category into one map keyed by
 * UID, and then tags each page with the requested sites that contain it. getPageInfo looks up one
 * page by ID. getAllPages walks the page manager's paged, hidden-filtered list. The only shared
 * state is the static logger.
 */
package com.garderen.portal.webservices.internal.page;

import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryException;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.filter.HiddenObjectFilter;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.repository.Repository;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.webservices.page.PageInfo;
import com.garderen.portal.webservices.page.PageLister;
import com.garderen.webservices.toolkit.config.Configuration;
import com.garderen.webservices.toolkit.config.SoapLogger;
import com.garderen.webservices.toolkit.util.XMLEncoding;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 *
 * The implementation for SOAP Binding for Page webserivce.
 */
public class PageListerSoapBindingImpl implements PageLister {

    /**
     * Shared by every instance and method for warning, debug and error output.
     */
    private static SoapLogger logger = Configuration.getLogger();

    /**
     * Returns an array of PageInfo given an array of site id. The
     * PageService will search for all available Pages in the specified Sites.
     *
     * @param siteIDs An array of Site ids.
     * @return An array of PageInfo objects.
     */
    public PageInfo[] getPageList(String[] siteIDs) throws RemoteException {
        // Null and empty input both yield a zero-length array rather than null, and the warning
        // names which of the two cases occurred.
        if (siteIDs == null || siteIDs.length == 0) {
            // No Page UIDs requested. Return empty array.
            logger.warning(this.getClass(), "PageLister.getPageList: Return " +
                        "empty array due to " + 
                        (siteIDs == null? "null" : "empty") + 
                        " siteIDs parameter.");
            return new PageInfo[0];
        }
        ArrayList pageInfos = new ArrayList();
        SiteManager siteMgr = SiteManager.getInstance();
        // Keying by UID means a page reached through several sites' categories is held once; a
        // later put with the same UID replaces the earlier entry.
        HashMap pages = new HashMap();//for getting UniquelyIdentifiable.
        // A set of Site objects, so a site ID repeated in the request has its category read only
        // once; its size later tells whether any site resolved at all.
        HashSet sites = new HashSet();
        for(int i = 0; i < siteIDs.length; i++){
            // Null entries are skipped without a log message, unlike unknown IDs below.
            if(siteIDs[i] == null)
                continue;
            Site site = siteMgr.getSite(siteIDs[i]);
            if(site == null){
                /*
                 * Invalid site uid, or this site doesnot exist.
                 */
                logger.debug(this.getClass(),
                             "PageLister.getPageList: site of uid[" +
                             siteIDs[i] + "] doesnot exist.");
                continue;                
            }
            /*
             * If added successfully take page category, 
             * Otherwise it is a duplicate site.
             */
            if(sites.add(site)){
                // A failure on one site is logged and the loop moves on to the remaining sites;
                // pages already put from that site before the exception stay in the map.
                try{
                    Repository siteMR = site.getMainRepository();
                    Category pageCat = 
                        siteMR.getSystemCategory("Pages");
                    Iterator pageItr = 
                        pageCat.getUniquelyIdentifiables().iterator();
                    while(pageItr.hasNext()){
                        UniquelyIdentifiable page = 
                            (UniquelyIdentifiable)pageItr.next();
                        pages.put(page.getUID(), page);
                    }
                }catch(UIDException uide){
                    logger.error(this.getClass(),
                                 "PageLister.getPageList: " +
                                 "Unable to retrieve site[" + siteIDs[i] +
                                 "] Main Repository:",
                                 uide);
                }catch(CategoryException ce){
                    logger.error(this.getClass(),
                                 "PageLister.getPageList: " +
                                 "Unable to retrieve site[" + siteIDs[i] +
                                 "] page system category:",
                                 ce);
                }
            }
        }
        // When no site resolved, the page map is necessarily empty, so the else branch only logs
        // and an empty array is returned.
        int sitesSize = sites.size();
        if(sitesSize != 0){
            //valid sites.
            Iterator itr = pages.values().iterator();
            while(itr.hasNext()){
                Page page = (Page)itr.next();
                /*
                 * getSiteIDs from page repositories.
                 */
                ArrayList siteRep = new ArrayList(sitesSize);
                // Each page is checked against every collected site, not only the one whose
                // category supplied it. For example, with sites A and B requested, a page found in
                // A's category that B also contains gets both UIDs, in the set's iteration order.
                Iterator j = sites.iterator();
                while(j.hasNext()){
                    Site site = (Site)j.next();
                    if(site.contains(page)){
                        siteRep.add(site.getUID());
                    }
                }
                //is this a member page of these sites.
                int siteRepSize = siteRep.size();
                // Pages that none of the requested sites contain are left out of the result.
                if(siteRepSize > 0){
                    PageInfo pageInfo = createPageInfo(page);
                    String[] siteRepIDs = new String[siteRepSize];
                    siteRep.toArray(siteRepIDs);
                    pageInfo.setSiteIDs(siteRepIDs);
                    pageInfos.add(pageInfo);
                }
            }
        }else{
            //No valid sites
            logger.debug(this.getClass(), "PageLister.getPageList: No valid " +
                        "sites of siteIDs parameter.");
        }        
        // Result order follows the HashMap's iteration, not the order of the requested site IDs.
        return turnListIntoArray(pageInfos);
    }
    /**
     * Returns the PageInfo given a page id. The
     * PageService will return null If no page exist.
     *
     * @param pageID A Page id.
     * @return A PageInfo object.
     */
    public PageInfo getPageInfo(String pageID) throws RemoteException {
        if(pageID == null){
            
            // Unlike getPageList, a null argument here is reported as an error rather than
            // answered with an empty result.
            throw new RemoteException("getPageInfo parameter pageID cannot be null.");
        }
        Page page = PageManager.getInstance().getPage(pageID);
        if(page == null){
            logger.debug(this.getClass(),
                        "PageLister.getPageInfo: Page of uid[" +
                        pageID + "] doesnot exist.");
        }
        // createPageInfo returns null for a missing page, so the caller receives null in that
        // case.
        return createPageInfo(page);
    }
    /**
     * Returns an array of PageInfo. The
     * PageService will return all available Pages in the VAP.
     *
     * @return An array of PageInfo objects.
     */
    public PageInfo[] getAllPages() throws RemoteException {
        ArrayList allPageInfos = new ArrayList();
        List filters = new ArrayList(2);
        //show only the visible pages.
        filters.add(new HiddenObjectFilter());
        try {
            
            // The iterator hands results over batch by batch through nextPage until hasNextPage is
            // false.
            PagedIterator pageIter =
                PageManager.getInstance()
                        .getList(
                                null,
                                true,
                                filters,
                                64);
            while(pageIter.hasNextPage()){
                List pages = pageIter.nextPage();
                for(int i = 0; i < pages.size(); i++){
                    Page page = (Page)pages.get(i);
                    PageInfo pageInfo = createPageInfo(page);
                    // Guards against the null that createPageInfo returns for a null page.
                    if(pageInfo != null)
                        allPageInfos.add(pageInfo);
                }
            }
        } catch (ListGeneratorException unableToGetPages) {
            logger.error(this.getClass(), "PageLister.getAllPages: Unable " +
                        "to get all pages:", unableToGetPages);
            // Pages collected before the failure are discarded; the caller sees only the
            // RemoteException, with the list failure as its cause.
            throw new RemoteException("getAllPages unable to get all pages.",
                        unableToGetPages);
        }      
        return turnListIntoArray(allPageInfos);
    }
    /*
     * create PageInfo
     */
    private PageInfo createPageInfo(Page page){
        
        PageInfo pageInfo = null;
        if (page != null) {
            // Title and description are XML-encoded before being stored, while the UID is copied
            // unchanged.
            String encodedTitle = XMLEncoding.encode(page.getTitle());
            String encodedDesc = XMLEncoding.encode(page.getDescription());
            pageInfo = new PageInfo();
            pageInfo.setUID(page.getUID());
            pageInfo.setTitle(encodedTitle);
            pageInfo.setDescription(encodedDesc);
        }
        return pageInfo;
    }
    /*
     * turn list into array.
     */
    private PageInfo[] turnListIntoArray(ArrayList pageList){
        // The array is sized exactly to the list, so toArray fills this same array and no new one
        // is allocated.
        PageInfo[] infoArray = new PageInfo[pageList.size()];
        pageList.toArray(infoArray);
        return infoArray;
    }
}
