package com.ixrotia.mypage;

import com.ixrotia.common.StringUtils;
import com.ixrotia.mypage.internal.MyPageManager;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageException;
import com.ixrotia.page.PageLayout;
import com.ixrotia.page.PageManager;
import com.ixrotia.page.UserModuleSet;
import com.ixrotia.portalbeans.categories.DisplayCategoryManager;
import com.ixrotia.portalbeans.categories.OtherCategory;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class provides a wrapper for a user's MyPage in a site.
 * Two MyPage objects are equal when they refer to the same page
 * for the same user.
 *
 * @see com.ixrotia.mypage.MyPageList
 * @see com.ixrotia.mypage.internal.InternalMyPage
 */
public class MyPage
{

    /**
     * Returns a list of display categories for selecting display modules 
     * and portlet catalog views from 
     *
     * @param siteID    used to select the list of available categories
     * @return An iterator over the display categories, followed by the site's
     * other category when it is to be shown
     * @see com.ixrotia.portalbeans.categories.DisplayCategoryManager
     */
    public Iterator displayCategories(String siteID)
    {
        // The selection is keyed by the ID from getIDForDisplayCategories(), not this page's
        // _pageID, so every MyPage gets the same category choice for a site.
        DisplayCategoryManager discMan = DisplayCategoryManager.getInstance();
        String myPageID = _mpMgr.getIDForDisplayCategories();
        boolean showAllCat = discMan.getDisplayAllCategoriesOnPage(myPageID, siteID);
        Iterator catIter = null;
        if (showAllCat)
            catIter = discMan.listCategoriesInSite(siteID);
        else
            catIter = discMan.listCategoriesOnPage(myPageID, siteID);

        OtherCategory otherCat = discMan.getOtherCategoryForSite(siteID);
        //otherCat will only be shown if displayAllCategories is TRUE, or if it is explicitly specified
        boolean showOtherCat = false;
        showOtherCat = showAllCat || discMan.isCategoryOnPage(otherCat.getUID(), myPageID, siteID);

        if (showOtherCat)
        {
            // The categories are copied into a new list so the other category can be appended
            // last; the caller then iterates this copy, not the manager's iterator.
            LinkedList catList = new LinkedList();
            while (catIter.hasNext())
                catList.add(catIter.next());
            catList.add(otherCat);
            return catList.iterator();
        }
        else
            return catIter;
    }


    /**
     * Returns the originating site of the given module on this MyPage.
     * 
     * @param modID the module ID
     * @return the originating site as given by the MyPageManager
     */
    public String getOriginatingSiteOfModule(final int modID)
    {

        return _mpMgr.getOriginatingSiteOfModule(_user, _pageID, modID);

    }
    /**
     * Returns the originating site of the given portlet on this MyPage.
     * 
     * @param portletUID the portlet UID
     * @return the originating site as given by the MyPageManager
     */
    public String getOriginatingSiteOfPortlet(final String portletUID)
    {
        return _mpMgr.getOriginatingSiteOfPortlet(_user, _pageID, portletUID);
    }

    /**
     * Provides the page layout for this MyPage
     * 
     * @return the PageLayout associated with this MyPage
     */
    public PageLayout getPageLayout() throws MyPageException
    {
        // The page is looked up on every call and nothing is cached, so layout changes show up at
        // once.
        Page page = PageManager.getInstance().getPage(_pageID);
        return page.getPageLayout();
    }

    /**
     * Callers should always use {@link MyPageList#getListForUser(User)}.
     * 
     * @param user
     * @param pageID
     */
    protected MyPage(User user, String pageID) {
        _user = user;
        _pageID = pageID;
        // Every MyPage shares the singleton manager; titles and originating sites are read through
        // it on each call.
        _mpMgr = MyPageManager.getInstance();
    }
    /**
     * Returns the MyPage's ID
     */
    public String getID()
    {
        return _pageID;
    }

    /**
     * Returns the MyPage title
     */
    public String getTitle()
    {
        return _mpMgr.getMyPageTitle(_user, _pageID);
    }

    /**
     * returns the UserModuleSet of the underlying page with data for this user, or throws an
     * exception if there is a problem getting either the Page or ModuleSet
     */
    public UserModuleSet getUserModuleSet() throws MyPageException {
        // A PageException from either the page lookup or the module set lookup ends up here.
        try {
            Page page = PageManager.getInstance().getPage(_pageID);
            return page.getPageModuleSet().getUserModuleSet(_user);
        } catch (PageException pe) {
            // The cause is logged here because the MyPageException thrown below carries only a
            // message and no chained cause.
            LOG.error("MyPage:constructor - there were problems retrieving the underlying Page or UserModuleSet for the new MyPage; pageID [" + _pageID + "]" , pe);
            throw new MyPageException("MyPage:getUserModuleSet - failed to get underlying module set");
        }
    }
    
    /**
     * MyPages are equal if they refer to same page and are
     * for the same user.
     */
    public boolean equals(Object o)
    {
        // Matching goes by user UID and page ID only, so an InternalMyPage equals a plain MyPage
        // for the same pair. A null argument fails instanceof and gives false.
        if (o instanceof MyPage)
        {
            MyPage mp = (MyPage) o;
            // Both users must be non-null, since getUID() is called on each.
            return  (StringUtils.equals(mp._user.getUID(), _user.getUID()) &&
                     StringUtils.equals(mp._pageID, _pageID));
        }
        else
            return false;
    }

    /**
     * Consistent with equals: based on the user UID and page ID.
     */
    public int hashCode()
    {
        Object uid = _user.getUID();
        return 31 * (uid == null ? 0 : uid.hashCode()) + (_pageID == null ? 0 : _pageID.hashCode());
    }

    /**
     * Sets the originating site of the given module.
     */
    public void setOriginatingSiteOfModule(final int modID, final String siteID) throws MyPageException {
        _mpMgr.setOriginatingSiteOfModule(_user, _pageID, modID, siteID);
    }

    /**
     * Sets the originating site of the given portlet.
     */
    public void setOriginatingSiteOfPortlet(final String portletUID, final String siteUID) throws MyPageException {
        _mpMgr.setOriginatingSiteOfPortlet(_user, _pageID, portletUID, siteUID);
    }

    /**
     * Updates the MyPage title
     */
    public void setTitle(String title) throws MyPageException {
        _mpMgr.setMyPageTitle(_user, _pageID, title);
    }

    private static final LogWrapper LOG;
    private MyPageManager _mpMgr;
    private User _user;
    private String _pageID;

    /**
     * LOG is assigned once, when the class is initialised.
     */
    static
    {
        LOG = new LogWrapper(MyPage.class, "com.ixrotia.mypage");
    }
}
