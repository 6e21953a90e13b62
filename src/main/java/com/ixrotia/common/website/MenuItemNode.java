/*
 * Wraps one menu item as a node of a rendered menu tree and gives page code its title,
 * description, link, target, selection state, colour and images. Nodes are built either from
 * MenuItemParams, where selection is worked out at once against the current menu element, or from
 * a selected-ID trail, where isSelected and wasSelected are computed on first call and cached.
 * Links follow the item's link type string: getHref builds a prefixed URL, a site URI or a portal
 * menu-item URI, and getSite, getPage and getJSPPage look up their target once and keep it. Many
 * getters check nodeType first, so a node built without a MenuItem answers with empty strings,
 * false or null.
 */
package com.ixrotia.common.website;

import com.ixrotia.mypage.MyPage;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuItemImage;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.template.Style;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateStoreException;
import com.ixrotia.template.TemplateUtils;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;
import com.garderen.portal.util.WebUtils;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.admin.external.control.Console;
import com.garderen.portal.website.admin.internal.control.ControlUtils;
import com.garderen.portal.website.enduser.PortalContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * This class represents a "node" in the Menu Tree.
 */
public class MenuItemNode {
	private static final LogWrapper LOG = new LogWrapper(MenuItemNode.class, "com.ixrotia.common.website");

	/**
	 * nodeType stays 0 unless a MenuItem is passed to a constructor, which then sets
	 * NODE_TYPE_MENUITEM.
	 */
	public static final byte NODE_TYPE_MENUITEM = 1;
	public static final byte NODE_TYPE_MYPAGE   = 2;

	/**
	 * These mirror MenuItem's image state codes, and getImage passes them on unchanged.
	 */
	public static final int IMAGE_NORMAL         = MenuItem.IMAGE_NORMAL;
	public static final int IMAGE_NORMAL_HOVER   = MenuItem.IMAGE_NORMAL_HOVER;
	public static final int IMAGE_SELECTED       = MenuItem.IMAGE_SELECTED;
	public static final int IMAGE_SELECTED_HOVER = MenuItem.IMAGE_SELECTED_HOVER;

	/**
	 * These fields are filled by their getters on first use and then reused for the life of the
	 * node, so later changes to the item are not seen.
	 */
	private String uidBasedMenuLink = null;
	private String linkType = null;
	private boolean inPopup = false;
	/**
	 * This flag tells "not yet read" apart from a stored false, because inPopup alone cannot.
	 */
	private boolean inPopupChecked = false;
	private MenuItem menuItem = null;
	private Page linkPage = null;
	private Style linkJspPage = null;
	private Site linkSite = null;
	private Site currentSite = null;
	protected List trail = null;
	protected String uid = null;
	protected String title = null;
	protected String i18nTitle = null;
	protected String description = null;
	protected String i18nDescription = null;
	/**
	 * The MenuItemParams constructor fills both values and both flags at once; the trail
	 * constructors leave the flags false, so the values come from the trail on first call.
	 */
	protected boolean isSelected = false;
	protected boolean isSelectedChecked = false;
	protected boolean wasSelected = false;
	protected boolean wasSelectedChecked = false;

	protected String pageURL = null;

	protected String baseUID = null;
	protected int level;
	protected String parentID;
	protected PortalContext portalContext;

	protected byte nodeType = 0;

    /**
     * Returns true if this MenuItemNode is a menu item for which no Menu with the same ID exists.
     */
    public boolean isLeaf() {
        // An item with a submenu has a Menu under the same ID, so a failed lookup marks a leaf;
        // nodes that are not menu items are never leaves.
        boolean retVal = false;

        if (nodeType == NODE_TYPE_MENUITEM) {
            Menu nodeMenu = MenuManager.getInstance().getMenuByID(getID());
            retVal = (nodeMenu == null);
        }

        return retVal;
    }

	protected MenuItemNode() {}

	public MenuItemNode(MenuItemParams params, MenuItem item, PageContext pageContext) {
        if (item != null) {
            uid = item.getUID();
            // The level comes from the iterator's element for this item's UID, and presetting uid
            // means getID never has to compute it.
            level = params.iterator.getMenuElementByComponentGUID(uid).getLevel();
        }
		this.menuItem = item;

		if (item != null) {
			this.nodeType = NODE_TYPE_MENUITEM;
		}

        this.pageURL = params.pageURL;

		this.portalContext = EndUserUtils.getPortalContext(pageContext);
		if (item != null) {
			this.parentID = item.getParentID();
		}

		// Selection compares string IDs, not UIDs, with the menu element currently being shown.
		this.isSelected = (item != null && params.menuElement.getMenuItemStringID().equals(this.menuItem.getStringID()));
		this.isSelectedChecked = true;
		// True for every item on the path to the current element, such as a level 1 node whose
		// string ID equals the current level 3 element's getMenuItemIDForLevel(1).
		this.wasSelected = (item != null && level <= params.menuElement.getLevel() &&
                            this.menuItem.getStringID().equals(params.menuElement.getMenuItemIDForLevel(level)));
		this.wasSelectedChecked = true;
        this.currentSite = getCurrentSiteFromPageContext(pageContext);
        // The site's menu UID becomes the root of the subtree for this node.
        this.baseUID = this.currentSite.getMenuUID();
	}



    public MenuItemNode(MenuItem item,
                                    int level,
                                    MenuItem parentMenu,
                                    List selectedIDTrail,
                                    String pageURL,
                                    String baseMenuID,
                                    PageContext pageContext) {
        this.level = level;
        this.pageURL = pageURL;
        this.baseUID = baseMenuID;
        this.menuItem = item;

        if (item != null) {
            this.nodeType = NODE_TYPE_MENUITEM;
        }

        if (parentMenu != null) {
            // A given parent menu takes precedence over the item's own parent ID.
            this.parentID = parentMenu.getUID();
        } else if (item != null) {
            this.parentID = item.getParentID();
        }

        // The trail is stored as given, with its first entry read as the selected item by
        // isSelected.
        this.trail = selectedIDTrail;

        this.portalContext = EndUserUtils.getPortalContext(pageContext);
        this.currentSite = getCurrentSiteFromPageContext(pageContext);
    }

  /**
  	 * @param item The underlying MenuItem
  	 * @param level Int representing the nesting level
  	 * @param parentMenu The parent Menu
  	 * @param selectedIDTrail Associative list of Uids that specifies the currently selected trail
  	 * @param pageURL The pageURL of the desired page
  	 * @param baseMenuID The id of the menu that determines the root of the current menu subtree
  	 * @param portalContext the portalContext of the desired page
  	 */
  	public MenuItemNode(MenuItem item,
  																	int level,
  																	MenuItem parentMenu,
  																	List selectedIDTrail,
  																	String pageURL,
  																	String baseMenuID,
  																	PortalContext portalContext) {
  		this.level = level;
  		this.pageURL = pageURL;
  		this.baseUID = baseMenuID;
  		this.menuItem = item;

  		if (item != null) {
  			this.nodeType = NODE_TYPE_MENUITEM;
  		}

  		if (parentMenu != null) {
  			this.parentID = parentMenu.getUID();
  		} else if (item != null) {
  			this.parentID = item.getParentID();
  		}

  		this.trail = selectedIDTrail;

  		this.portalContext = portalContext;
  		// Unlike the page-context constructors, the site is taken only from the portal context,
  		// with no admin console fallback.
  		this.currentSite = getCurrentSiteFromPortalContext(portalContext);
  	}

    private Site getCurrentSiteFromPageContext(PageContext pageContext) {
        Site siteToReturn = null;

        // The portal context is tried first and the admin console's site second; the result is
        // null when neither exists.
        if (pageContext != null) {
            PortalContext portalContext = EndUserUtils.getPortalContext(pageContext);
            if (portalContext != null) {
                siteToReturn = portalContext.getCurrentSite();
            } else {
                AdminContext adminContext = ControlUtils.getAdminContext((HttpServletRequest)pageContext.getRequest());
                if (adminContext != null) {
                   Console adminConsole = adminContext.getConsole();
                   if (adminConsole != null) {
                     siteToReturn = adminConsole.getSiteForConsole();
                   }
                }
            }
        }

        return siteToReturn;
    }

    private Site getCurrentSiteFromPortalContext(PortalContext portalContext) {
        Site siteToReturn = null;

        if (portalContext != null) {
            siteToReturn = portalContext.getCurrentSite();
        }

        return siteToReturn;
    }

    public String getTitle() {
        // Without a portal context the raw item title is returned, without translation or XML
        // escaping.
        if (portalContext == null && nodeType == NODE_TYPE_MENUITEM) {
            return menuItem.getTitle();
        } else {
            if (i18nTitle == null) {
                HttpServletRequest request = portalContext.getPortalRequest().getRequest();
                // The stored title is passed as the default for the localized "title" value looked
                // up under the node ID.
                i18nTitle = I18nUtils.getValue(getID(), "title", title, request);
                if (StringUtils.isEmpty(i18nTitle) && nodeType == NODE_TYPE_MENUITEM) {
                    // An empty lookup falls back to the item's title, kept unescaped in title
                    // while only the returned copy is XML-escaped.
                    i18nTitle = title = menuItem.getTitle();
                    i18nTitle = WebUtils.charsToXMLEntities(i18nTitle);
                }
            }
            return i18nTitle;
        }
    }



    public String getDescription() {
        if (portalContext == null && nodeType == NODE_TYPE_MENUITEM) {
            return menuItem.getDescription();
        } else {
            if (i18nDescription == null) {
                HttpServletRequest request = portalContext.getPortalRequest().getRequest();
                i18nDescription = I18nUtils.getValue(getID(), "description", description, request);
                // Unlike getTitle, the fallback applies only when the lookup yields null, not an
                // empty string, and no escaping is done.
                if (i18nDescription == null && nodeType == NODE_TYPE_MENUITEM) {
                	i18nDescription = description = menuItem.getDescription();
                }
            }
            return i18nDescription;
        }
    }



	public boolean inPopup() {
		if (!inPopupChecked) {
			if (nodeType == NODE_TYPE_MENUITEM) {
				inPopup = menuItem.getInPopup();
			}
			inPopupChecked = true;
		}
		return inPopup;
	}


	public boolean isSpacer() {
		// The link type checks below compare the item's stored link type against fixed strings; a
		// node that is not a menu item gets "" and so matches none.
		return (nodeType == NODE_TYPE_MENUITEM && getLinkType().equals("linktype_spacer"));
	}


	public boolean isEmpty() {
		return (nodeType == NODE_TYPE_MENUITEM && getLinkType().equals("linktype_empty"));
	}


	public String getTarget() {
		// The named target makes the browser open this item in a window named after the node ID,
		// so it reuses that window on later clicks.
		return inPopup() ? ("target=\"" + getID() + "\"") : "";
	}


	public int getLevel() {
		return level;
	}


	public boolean isSelected() {
		if (!isSelectedChecked) {
			if ((trail != null) && (trail.size() > 0)) {
				// The head of the trail is the selected item; entries are compared through
				// toString.
				isSelected = getID().equals(trail.get(0).toString());
			}

			isSelectedChecked = true;
		}

		return isSelected;
	}


	public boolean wasSelected() {
		if (!wasSelectedChecked) {
			// With trail [C, B, A], node A is not selected but was selected, since its ID appears
			// further down the trail.
			wasSelected = isSelected() || ((trail != null) && trail.contains(getID()));
			wasSelectedChecked = true;
		}

		return wasSelected;
	}


	public String getColor() {
		// The color is resolved per current site; non menu item nodes, or nodes without a current
		// site, get an empty string.
		return (nodeType == NODE_TYPE_MENUITEM && currentSite != null) ? menuItem.getColor(currentSite.getUID()) : "";
	}


	public String getHref() {
        String hrefValue = "#";

        if (getLinkType().equals("linktype_url")) {
            String prefix = menuItem.getSettings().getSetting("menuitem_setting_url_prefix");
            // A setting stored as the text "null" is treated the same as a missing prefix.
            if (prefix == null || prefix.equals("null")) {
            	prefix = "";
            }

            hrefValue =  prefix + getLinkReference();
        } else if (isSite()) {
            Site site = getSite();
            // The "#" default stays when the linked site is missing or there is no portal context.
            if (site != null && portalContext != null) {
            	hrefValue = portalContext.getSiteURI(site.getDNSName());
            }
        } else {
            // Every other link type, including page, plugin and include, uses the portal's URI for
            // this node's ID, which may be null without a portal context.
            hrefValue = getUIDBasedMenuLink();
        }
		return hrefValue;
	}


	public String getParentID() {
		return parentID;
	}


	protected void setParentID(String parentID) {
		this.parentID = parentID;
	}


	public String getID() {
		if (uid == null) {
			// Nodes that are not menu items get an empty ID, which is also their link reference.
			uid = nodeType == NODE_TYPE_MENUITEM ? menuItem.getUID() : "";
		}
		return uid;
	}


	public MenuItem getMenuItem() {
		return menuItem;
	}


	public boolean isSite() {
		return (nodeType == NODE_TYPE_MENUITEM && getLinkType().equals("linktype_site"));
	}


	public Site getSite() {
		if (isSite()) {
			// Only a found site is kept, so a failed lookup is repeated on the next call.
			if (linkSite == null) {
				String linkRef = getLinkReference();
				if (!StringUtils.isEmpty(linkRef)) {
					linkSite = SiteManager.getInstance().getSite(linkRef);
				}
			}

			return linkSite;
		}

		return null;
	}



	public boolean isPage() {
		return (nodeType == NODE_TYPE_MENUITEM && getLinkType().equals("linktype_page"));
	}


	public boolean isPlugIn() {
		return (nodeType == NODE_TYPE_MENUITEM && getLinkType().equals("linktype_plugin"));
	}


	public Page getPage() {
		if (isPage()) {
			if (linkPage == null) {
				String linkRef = getLinkReference();
				if (!StringUtils.isEmpty(linkRef)) {
					linkPage = PageManager.getInstance().getPage(linkRef);
				}
			}

			return linkPage;
		}

		return null;
	}


	public boolean isJSPPage() {
		return (nodeType == NODE_TYPE_MENUITEM && getLinkType().equals("linktype_include"));
	}


	public Style getJSPPage() {
		if (isJSPPage()) {
			if (linkJspPage == null) {
				try {
					String linkRef = getLinkReference();
					if (!StringUtils.isEmpty(linkRef)) {
						Template defaultJspIncludeTemplate = TemplateUtils.getDefaultJspIncludeTemplate();
						// The link reference is taken as a style ID within the default JSP include
						// template.
						linkJspPage = defaultJspIncludeTemplate.getStyleByID(linkRef);
					}
				} catch (TemplateStoreException e) {
					// On a template store failure the error is logged and null is returned; the
					// lookup is tried again on the next call.
					LOG.error("MenuItemNode.getJSPPage(): No default JSP Include Template defined", e);
				}
			}
            return linkJspPage;
		}
		return null;
	}


	public String getLinkType() {
        if (linkType == null) {
            if (nodeType == NODE_TYPE_MENUITEM) {
                linkType = menuItem.getLinkType();
            } else {
                linkType = "";
            }
        }
        return linkType;
	}


	public String getLinkReference() {
		return nodeType == NODE_TYPE_MENUITEM ? menuItem.getLinkReference() : getID();
	}



	private String getUIDBasedMenuLink() {
        // The URI is cached once built; without a portal context null is returned and nothing is
        // cached.
        if (uidBasedMenuLink == null && portalContext != null) {
            uidBasedMenuLink = portalContext.createMenuItemURI(getID());
        }

		return uidBasedMenuLink;
	}


	protected List getTrail() {
		return trail;
	}


	public boolean isMyPage() {
		// This class always answers false here and null from getMyPage.
		return false;
	}


	public MyPage getMyPage() {
		return null;
	}

	/**
	 * Returns null if imageState is not a valid MenuItem state
	 * @param imageState
	 * @param ignoreOtherStates - Flag passed on to the MenuItem when looking up the image.
	 * @return MenuItemNodeImage
	 */
	public MenuItemNodeImage getImage (final int imageState,
                                       final boolean ignoreOtherStates)  {
		MenuItemNodeImage nodeImage = null;
		// Null is returned for an invalid state, for a node with no item, or when the item has no
		// image for that state; otherwise the image's state, path and size are copied into a new
		// node image.
		if (MenuItem.isValidImageState (imageState) && menuItem != null) {
            MenuItemImage menuItemImage = menuItem.getImage(imageState, ignoreOtherStates);
            if (menuItemImage != null) {
				nodeImage = new MenuItemNodeImage(
                                                  menuItemImage.getState(),
                                                  menuItemImage.getWebFilePath(),
                                                  menuItemImage.getWidth(),
                                                  menuItemImage.getHeight());
			}
		}
		return nodeImage;
	}

	public MenuItemNodeImage getImage (final int imageState) {
		// By default, ignoreOtherStates is passed as false.
		return getImage(imageState, false);
	}

	/**
	 * Returns true if this menu item has specific images, false otherwise
	 * @return boolean
	 */
	public boolean hasImages () {
		if (menuItem != null) {
			return menuItem.hasImages();
		} else
			return false;
	}

	/**
	 * Returns true if the underlying menu item uses images, false otherwise
	 * @return boolean
	 */
	public boolean usesImages () {
		if (menuItem != null) {
			return menuItem.usesImages();
		} else
			return false;
	}
}
