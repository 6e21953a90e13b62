package com.nortafen.hef.portal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
Use this class to get info about current page and portal structure.
<p>
There are static getPortalInfo() methods here that handle
the effect of managing the "static" PortalInfo instance. You need
to be sure to use those, rather than setting the PortalInfo directly
into the HTTP/Portlet session attribute. 
<p>
Note that there are several "set/get" methods here that handle changes 
to the PortalInfo
 */

public class PortalInfo
{
	/**
	 * The key is the fully qualified class name, "com.nortafen.hef.portal.PortalInfo", and is
	 * shared by every subclass and by both the HttpSession and PortletSession paths.
	 */
	public static final String SESSION_NAME =
		PortalInfo.portalInfoClass == null ? (portalInfoClass = loadClass("com.nortafen.hef.portal.PortalInfo")).getName() : PortalInfo.portalInfoClass.getName();

  public PortalInfo(){}

  /** Gets PortalInfo object from the request's HttpSession. */
  public static PortalInfo getPortalInfo(HttpSession session)
  {
    PortalInfo portalInfo =
      (PortalInfo)session.getAttribute(SESSION_NAME);
    if (portalInfo == null)
    {
    	mLogger.warning("PortalInfo was not found in HttpSession");
    }
    return portalInfo;
  }

  /** Attaches me to the HttpSession for later retrieval. */
  public void setPortalInfo(HttpSession session)
  {
    session.setAttribute(SESSION_NAME, this);
  }

  /** Gets PortalInfo object from the PortletSession. */
  public static PortalInfo getPortalInfo(PortletSession session)
  {
    PortalInfo portalInfo =
      (PortalInfo)session.getAttribute(SESSION_NAME, PortletSession.APPLICATION_SCOPE);
    if (portalInfo == null)
    {
    	String msg = "PortalInfo was not found in PortletSession APPLICATION SCOPE";
    	mLogger.warning(msg);
		  portalInfo = (PortalInfo)session.getAttribute(SESSION_NAME,PortletSession.PORTLET_SCOPE);
		  if (portalInfo == null) 
      {
				msg = "PortalInfo was not found in PortletSession PORTLET SCOPE";
				mLogger.warning(msg);
      }
		}
    return portalInfo;
  }

  /** Attaches me to the PortletSession for later retrieval. */
  public void setPortalInfo(PortletSession session)
  {
    // Under the Portlet API, application-scope attributes are visible through the HttpSession
    // under the same name, so the HttpSession lookup finds this same object.
    session.setAttribute(SESSION_NAME, this,PortletSession.APPLICATION_SCOPE);
  }
  
  /**
  Sets attributes in the PortalInfo, using HttpServletRequest.
  */
  public void set(HttpServletRequest request)
  {
    // Empty in Super.
  }

  /**
  Sets attributes in the PortalInfo, using PortletRequest.
  */
  public void set(PortletRequest request)
  {
    // Do nothing in Super.
  }

  /**
   * Returns the live list, so callers that change it change this object's nodes.
   */
  public List getPageNodes()
  {
  	return mPageNodes;
  }
  
  public void addNode(PortalNode portalNode)
  {
  	mPageNodes.add(portalNode);
  }

  public Hashtable getPortalUsers()
  {
  	return mPortalUsers;
  }
  
  public void addUser(PortalUser portalUser)
  {
  	// Keyed by user id: a second user with the same id replaces the first, and a null id makes
  	// Hashtable throw NullPointerException.
  	mPortalUsers.put(portalUser.getUserId(), portalUser);
  }
  
  public void setCurrentUser(PortalUser user)
  {
  	mCurrentUser = user;
  }
  
  /**
   * Null while no current user has been set; the same holds for getCurrentUserName.
   */
  public String getCurrentUserId()
  {
    String userid = null;
    if (mCurrentUser != null) userid = mCurrentUser.getUserId();
    return userid;
  }

  public String getCurrentUserName()
  {
    String username = null;
    if (mCurrentUser != null) username = mCurrentUser.getDisplayName();
    return username;
  }

  public String getCurrentNodeId()
  {
  	return mCurrentNodeId;
  }  

  public void setCurrentNodeId(String id)
  {
  	mCurrentNodeId = id;
  }  
  
  public String getCurrentFriendlyId()
  {
  	return mCurrentFriendlyId;
  }  
  
  /**
   * Both titles are trimmed before comparing, and the first node in insertion order wins; a null
   * title returns null without searching.
   */
  public String getNodeUrl(String portalNodeTitle)
  {
  	String url = null;
    if (portalNodeTitle != null)
    {
	    for (Iterator iter = mPageNodes.iterator(); iter.hasNext();)
	    {
	    	PortalNode pn = (PortalNode)iter.next();
	    	if (pn != null)
	    	{
	    		if (pn.getTitle().trim().equals(portalNodeTitle.trim()))
	    		{
	    			url = pn.getUrl();
	    			break;
    			}
    		}
    	}
    } 	
  	return url;
  } 

  /**
   * Returns the id of the first node that holds a portlet with exactly this title, or null; the
   * found flag exits the outer loop too.
   */
  public String getNodeId(String portletTitle)
  {
  	String nodeId = null;
    boolean found = false;

  	for (Iterator iter = mPageNodes.iterator(); iter.hasNext();)
  	{
  		PortalNode pn = (PortalNode)iter.next();
      	for (Iterator iter1 = pn.getPortlets().iterator(); iter1.hasNext();)
  		{
  			PortletId pid = (PortletId)iter1.next();
  			if (portletTitle.equals(pid.getTitle()))
  			{
  				nodeId = pn.getId();
          found = true;
          break;
  			}
  		}
      if (found) break;
  	}  	
  	return nodeId;
  }

  /**
   * Besides returning the friendly id, this records it as the current one; a null request resets
   * the current friendly id to null.
   */
  public String getFriendlyId(PortletRequest request)
  {
    String friendlyId = null;
    if (request != null)
			friendlyId = request.getProperty(PROPERTY_FRIENDLYID);
    mCurrentFriendlyId = friendlyId;
    return friendlyId;
	}
  
  public String getSiteId()
  {
    return siteId;
  }

  public void setSiteId(String sid)
  {
    siteId = sid;
  }

  public String[][] getPortletIds()
  {
    return mPortletIds;
  }
    
  public Collection getPortlets()
  {
    return mPortlets;
  }

  public void setPortletIds(String[][] Ids)
  {
    mPortletIds = Ids;
  }

  public String[][] getPortletTitles()
  {
    return mPortletTitles;
  }

  public void setPortletTitles(String[][] titles)
  {
    mPortletTitles = titles;
  }

  public void setPortlets(Collection portlets)
  {
    mPortlets = portlets;
  }

  public String getMckCssPath()
  {
    return mckCssPath;
  }

  public void setMckCssPath(String path)
  {
    mckCssPath = path;
  }
  
  private List mPageNodes = new ArrayList();  
  private Hashtable mPortalUsers = new Hashtable();
  private PortalUser mCurrentUser;
  private String mCurrentNodeId;
  private String mCurrentFriendlyId;

  private String siteId;

  private String[][] mPortletIds;
  private String[][] mPortletTitles;
  private Collection mPortlets;

  private String mckCssPath;

  private static final String PROPERTY_FRIENDLYID = "com.garderen.portal.portlet.friendlyid";
  
   private static Logger mLogger =
    Logger.getLogger(PortalInfo.portalInfoClass == null ? (portalInfoClass = loadClass("com.nortafen.hef.portal.PortalInfo")).getName() : PortalInfo.portalInfoClass.getName());

  static Class portalInfoClass;

  static Class loadClass(String className) {
		 try {
		 return Class.forName(className);
		 } catch (ClassNotFoundException e) {
		 throw new NoClassDefFoundError(e.getMessage());
		 }
	}
}
