package com.ixrotia.mypage;

import com.ixrotia.mypage.internal.MyPageManager;
import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;

import java.util.AbstractSequentialList;
import java.util.ListIterator;

/**
 * This class provides functionality for displaying, adding, removing and
 * reordering of user's MyPages. The static methods in this class define
 * aspects of My Pages applicable to all users like the display of navigation,
 * maximum number of MyPages allowed.
 *
 * @see com.ixrotia.mypage.MyPage
 * @see com.ixrotia.mypage.MyPageConstants
 */
public class MyPageList extends AbstractSequentialList
{

    /**
     * The two layouts available
     */
    public static final String LAYOUT_COLUMN_1_1 = "Layout template: column; 1, 1";
    /**
     * These strings are passed unchanged as the layout argument of createMyPage.
     */
    public static final String LAYOUT_COLUMN_1_1_1 = "Layout template: column; 1, 1, 1";

    /**
     * Creates a New MyPage with the given attributes and returns it.
     * @param title The title the MyPage will be initialized with.
     * @param layout The layout name, such as {@link #LAYOUT_COLUMN_1_1} or
     * {@link #LAYOUT_COLUMN_1_1_1}.
     */
    public MyPage createMyPage(String title, String layout) throws MyPageException
    {
        return _myPageMgr.createMyPage(_user, title, layout);
    }

    /**
     * Decreases position number for MyPage in MyPages ordering.
     * It also swaps the position with the page after it in the ordering.
     */
    public void decreasePosition(MyPage myPage) throws MyPageException
    {
        // indexOf finds the page through MyPage.equals, so user UID and page ID must match. A page
        // at position 2 swaps with position 3. For the last page, pos + 1 equals size(), and no
        // bounds check is done here.
        int pos = indexOf(myPage);
        _myPageMgr.swapMyPagesAt(_user, pos, pos + 1);
    }

    /**
     * Deletes the MyPage.
     */
    public void deleteMyPage(MyPage myPage) throws MyPageException
    {
        _myPageMgr.deleteMyPage(_user, myPage.getID());
    }

    public MyPage getMyPage(String pageID)
    {
        // A new MyPage is built only to test membership through equals. That new object is
        // returned, or null when the ID is not in the user's ordering.
        MyPage myPage = new MyPage(_user, pageID);

        if (contains(myPage))
        {
            return myPage;
        }

        return null;
    }

    /**
     * Returns a MyPageList for a user
     * @param user must be non-null
     * @throws IllegalArgumentException if user is null
     */
    public static MyPageList getListForUser(User user)
    {
        // Rejected here because MyPage.equals calls getUID() on the user.
        if (user == null)
        {
            LOG.debug("MyPageList:constructor - tried to create a MyPageList with a null user");
            throw new IllegalArgumentException("user is null");
        }
        return new MyPageList(user);
    }

    /* (non-Javadoc)
     * @see java.util.AbstractList#listIterator(int)
     */
    public ListIterator listIterator(int index)
    {
        // AbstractSequentialList builds get, indexOf and contains on this iterator, so each of
        // those calls walks the manager's ordering.
        return _myPageMgr.getMyPageOrdering(_user, index);
    }

    /**
     * Increases position number for MyPage in MyPages ordering.
     * It also swaps the position with the page before it in the ordering.
     */
    public void increasePosition(MyPage myPage) throws MyPageException
    {
        int pos = indexOf(myPage);
        // A page at position 2 swaps with position 1. For the first page, pos - 1 is -1, and no
        // bounds check is done here.
        _myPageMgr.swapMyPagesAt(_user, pos, pos - 1);
    }
    

    /**
     * A convenience method, which delegates to {@link MyPageManager#isEnabledForSite(Site)}.
     * Determines if MyPages is enabled for the given site
     * 
     * @return <code>true</code> if it is enabled.
     */
    public static boolean isEnabledForSite(Site site)
    {
        return MyPageManager.getInstance().isEnabledForSite(site);
    }

    /**
     * A convenience method, which delegates to {@link MyPageManager#areMyPagesShownInTheNavigation()}.
     * Returns <code>true</code> when the user's available MyPages should be shown in
     * the navigation menu of the portal.
     */
    public static boolean showMyPagesInTheNavigation()
    {
        return MyPageManager.getInstance().areMyPagesShownInTheNavigation();
    }

    /**
     * A convenience method, which delegates to {@link MyPageManager#getMyPagesNavigationIndexForSite(Site)}.
     * When the MyPages section is shown in the navigation, determines the order in which the MyPages
     * section should be placed.
     */
    public static int getMyPagesNavigationIndexForSite(Site site)
    {
    	return MyPageManager.getInstance().getMyPagesNavigationIndexForSite(site);
    }
    

    /**
     * A convenience method, which delegates to {@link MyPageManager#getMaxMyPages()}.
     * Returns the maximum number of MyPages the user allowed to create.
     */
    public static int maxSize()
    {
        return MyPageManager.getInstance().getMaxMyPages();
    }

    /**
     * Returns the corresponding number of MyPages.
     */
    public int size()
    {
        // The count comes straight from the manager, not from the iterator, so the two must agree
        // for AbstractSequentialList to behave.
        return _myPageMgr.getNumMyPages (_user);
    }
    

    /**
     * Swaps the order of myPageA with myPageB.
     */
    public void swap(MyPage myPageA, MyPage myPageB) throws MyPageException 
    {
        // Each indexOf walks the ordering separately, so this costs two passes.
        _myPageMgr.swapMyPagesAt (_user, indexOf(myPageA), indexOf(myPageB));
    }

    /**
     * Swap the order of the two MyPages specified by the parameters.
     */
    public void swapAt(int posA, int posB) throws MyPageException
    {
        _myPageMgr.swapMyPagesAt (_user, posA, posB);
    }

    // Non-public methods
    /**
     * Constructor for user's MyPages.
     */
    private MyPageList(User user)
    {
        _myPageMgr = MyPageManager.getInstance();
        _user = user;
    }

    private static final LogWrapper LOG;

    /**
     * The field is static, so each constructor reassigns it for all instances; it always holds the
     * getInstance() singleton.
     */
    private static MyPageManager _myPageMgr;

    private User _user;

    static
    {
        LOG = new LogWrapper(MyPageList.class, "com.ixrotia.mypage");
    }
}
