/*
 * Adapts a MyPage, or a fixed MyPages menu entry named by an ID, to the portal's menu tree by
 * extending MenuItemNode. One constructor wraps a page and takes its ID from it; the other takes
 * an ID and titles directly. Title, href and ID are computed on first access and cached in fields,
 * so a later change to the page title is not seen once read. Page nodes and the manage entry
 * report themselves as leaves; other entries do not.
 */
package com.ixrotia.mypage.internal;

import com.ixrotia.common.website.I18nUtils;
import com.ixrotia.common.website.MenuItemNode;
import com.ixrotia.mypage.MyPage;
import com.ixrotia.mypage.MyPageConstants;
import com.ixrotia.template.Style;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.enduser.PortalContext;

import java.util.List;

/**
 * A MenuItemNode representing a MyPage or one of the MyPages menu entries.
 */
public class MyPageNode extends MenuItemNode {
    private String _href = null;
    private MyPage myPage = null;

    /* (non-Javadoc)
     * @see com.ixrotia.common.website.MenuItemNode#isLeaf()
     */
    public boolean isLeaf() {
        // A wrapped page has no children, and neither does the manage entry; any other ID, such as
        // the display entry, returns false.
        if (this.myPage != null) return true;
        
        if (MyPageConstants.MYPAGES_MANAGE.equals(this.getID())) return true;

        return false;       
    }

    /** 
     * Creates a new node for the given mypage
     */
    public MyPageNode(MyPage mypage, int level, String parentID, List idTrail, String baseMenuID, PortalContext portalContext) {
        super();
        this.uid = mypage.getID();
        this.myPage = mypage;
        this.description = "";
        this.level = level;
        this.baseUID = baseMenuID;
        this.parentID = parentID;
        this.trail = idTrail;
        this.portalContext = portalContext;
        // Type 2 marks a MyPages node, and getID depends on it when uid is null.
        this.nodeType = 2;
    }

    /** 
     * Creates a new node with the given ID and titles. Other data is null or filled with
     * blanks or zeroes which might present a problem if relied on.
     */
    public MyPageNode(String id, String title, String i18nTitle, int level, String parentID, List idTrail, String baseMenuID, PortalContext portalContext) {
        super();
        this.uid = id;
        this.title = title;
        this.i18nTitle = i18nTitle;
        this.description = "";
        this.level = level;
        this.baseUID = baseMenuID;
        this.parentID = parentID;
        this.trail = idTrail;
        this.portalContext = portalContext;
        this.nodeType = 2;
    }

    public String getTitle() {
        // A null i18nTitle means the title is not resolved yet; once either branch sets it, later
        // calls skip this block.
        if (this.i18nTitle == null) {
            if (this.myPage != null) {
                this.i18nTitle = this.title = this.myPage.getTitle();
            } else if (this.title != null) {
                // Looks up the localized text under the current style, or under the current
                // secondary page when there is no style, passing the key and stored title.
                Style curStyle = this.portalContext.getCurrentStyle();
                if (curStyle == null)
                    curStyle = this.portalContext.getCurrentSecondaryPage();
                if (curStyle != null) {
                    this.i18nTitle = I18nUtils.getValue(curStyle.getUID(), 
                            getI18nKey(), this.title, this.portalContext.getPortalRequest().getRequest());
                }
                else
                    this.i18nTitle = this.title;
            } else {
                // With no page and no title, both fields become empty, so resolution is not
                // repeated.
                this.title = this.i18nTitle = "";
            }
        }
        // The value returned is title; for a fixed entry the localized lookup only fills
        // i18nTitle.
        return this.title;
    }
    
    private String getI18nKey() {
        // The manage entry has its own i18n key; every other ID uses the general MyPages key.
        if (MyPageConstants.MYPAGES_MANAGE.equals(getID())) {
            return MyPageConstants.MYPAGES_MANAGE_I18N_KEY;
        }
        return MyPageConstants.MYPAGES_I18N_KEY;
    }

    public String getDescription() {
        return description;
    }

    public boolean inPopup() {
        return false;
    }

    public boolean isSpacer() {
        return false;
    }

    public boolean isEmpty() {
        return false;
    }

    public String getTarget() {
        return "";
    }

    public String getColor() {
        return "";
    }

    public String getHref() {
        // Built once and cached. A fixed entry links to the manage or display secondary page; a
        // page node links to the display page with its own ID as the page.
        if (this._href == null) {
            if (this.myPage == null) {
                if (MyPageConstants.MYPAGES_MANAGE.equals(this.getID())) {
                    this._href = this.portalContext.createDisplayURI(MyPageConstants.MYPAGES_MANAGE).toString();
                } else {
                    this._href = this.portalContext.createDisplayURI(MyPageConstants.MYPAGES_DISPLAY).toString();
                }
            } else {
                this._href = this.portalContext.createPageURI(MyPageConstants.MYPAGES_DISPLAY, 
                        this.getID()).toString();
            }
        }
        return this._href;
    }

    public String getID() {
        // For a MyPages node with no uid, the ID is taken from the wrapped page or set to empty,
        // so such a node never returns null here.
        if (this.uid == null && this.nodeType == 2) {
            this.uid = (this.myPage != null) ? this.myPage.getID() : "";
        }
        return this.uid;
    }

    public boolean isSite() {
        return false;
    }

    public boolean isPage() {
        return false;
    }

    public boolean isJSPPage() {
        return false;
    }

    public boolean isMyPage() {
    	return true;
    }

    public MyPage getMyPage() {
    	// isMyPage is always true, so this returns the wrapped page, which is null for fixed
    	// entries.
    	return this.isMyPage() ? this.myPage : null;
    }
    
    private static final LogWrapper LOG;
    static
    {
        LOG = new LogWrapper(MyPageNode.class, "com.ixrotia.mypage.internal");
    }
}
