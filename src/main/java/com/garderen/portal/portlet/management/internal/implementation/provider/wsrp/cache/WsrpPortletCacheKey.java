/*
 * Serializable cache key for WSRP portlet render output, built from a snapshot of the request:
 * user, portlet, window, mode, window state, parameters, security flag, locales and content types.
 * When either key is marked all-user, equality ignores the user so one cached entry can serve
 * every user. The nested InvalidationKey narrows this to user and portlet, so invalidating by
 * portlet reaches every window and parameter set, and every user when either side is all-user.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.cache;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRequest;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletSpiImpl;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;

public class WsrpPortletCacheKey
  implements Serializable
{
  private String userUID;
  private String portletspID;
  private String windowID;
  private PortletMode portletMode;
  private PortletWindowState portletWindowState;
  private HashMap parameterMap;
  private boolean isSecure;
  private LinkedList locales;
  private LinkedList contentTypes;
  private WsrpPortletCacheKey.InvalidationKey invalidationKey;
  private boolean isAllUserCache = false;
  private int expirationTime;

  public WsrpPortletCacheKey(WsrpPortletSpiImpl portletSpi, PortletRequest request)
  {
    this.userUID = request.getUserID();
    this.portletspID = portletSpi.getID();
    this.windowID = request.getPortletWindowID();
    this.portletMode = request.getPortletMode();
    this.portletWindowState = request.getPortletWindowState();

    // Parameters, locales and content types are copied into the key's own collections, so later
    // changes to those request collections do not change this key's equality or hash.
    this.parameterMap = new HashMap(request.getParameterMap());
    this.isSecure = request.isSecure();
    this.locales = new LinkedList(request.getLocales());
    this.contentTypes = new LinkedList();

    Enumeration responseContentTypes = request.getResponseContentTypes();
    while (responseContentTypes.hasMoreElements()) {
      this.contentTypes.add(responseContentTypes.nextElement());
    }

    // The invalidation key copies the user, all-user flag and portlet ID at this point. A later
    // setIsAllUserCache call also updates its all-user flag.
    this.invalidationKey = new WsrpPortletCacheKey.InvalidationKey(this);
  }

  /**
   * Also updates the invalidation key so both keys treat the user the same way.
   */
  public void setIsAllUserCache(boolean isAllUserCache)
  {
    this.isAllUserCache = isAllUserCache;
    this.invalidationKey.isAllUser = isAllUserCache;
  }

  public boolean getIsAllUserCache()
  {
    return this.isAllUserCache;
  }

  /**
   * Defaults to 0 until setExpirationTime is called.
   */
  public int getExpirationTime()
  {
    return this.expirationTime;
  }

  public void setExpirationTime(int expirationTime)
  {
    this.expirationTime = expirationTime;
  }

  /**
   * Example: a per-user key for user A equals an all-user key for user B when every other field
   * matches; two per-user keys for different users are never equal.
   */
  public boolean equals(Object objectToTest)
  {
    boolean equal = false;
    if ((objectToTest != null) && ((objectToTest instanceof WsrpPortletCacheKey)))
    {
      if (objectToTest == this) {
        equal = true;
      }
      else
      {
        WsrpPortletCacheKey cacheKeyToTest = (WsrpPortletCacheKey)objectToTest;
        boolean isAllUserComparison = (cacheKeyToTest.isAllUserCache) || (this.isAllUserCache);
        // Uses equals on every field, so any null field on this key, such as a missing window ID,
        // throws NullPointerException.
        equal = ((isAllUserComparison) || (this.userUID.equals(cacheKeyToTest.userUID))) && (this.portletspID.equals(cacheKeyToTest.portletspID)) && (this.windowID.equals(cacheKeyToTest.windowID)) && (this.portletMode.equals(cacheKeyToTest.portletMode)) && (this.portletWindowState.equals(cacheKeyToTest.portletWindowState)) && (this.parameterMap.equals(cacheKeyToTest.parameterMap)) && (this.isSecure == cacheKeyToTest.isSecure) && (this.locales.equals(cacheKeyToTest.locales)) && (this.contentTypes.equals(cacheKeyToTest.contentTypes));
      }
    }
    else
    {
      equal = false;
    }
    return equal;
  }

  /**
   * The user ID is left out, so keys that are equal while ignoring the user still share a hash
   * code. The field hashes are summed, so the order of the terms does not matter.
   */
  public int hashCode()
  {
    int hashCode = 0;

    hashCode += this.portletspID.hashCode();
    hashCode += this.windowID.hashCode();
    hashCode += this.portletMode.hashCode();
    hashCode += this.portletWindowState.hashCode();
    hashCode += this.parameterMap.hashCode();
    hashCode += new Boolean(this.isSecure).hashCode();
    hashCode += this.locales.hashCode();
    hashCode += this.contentTypes.hashCode();

    return hashCode;
  }

  public WsrpPortletCacheKey.InvalidationKey getInvalidationKey()
  {
    return this.invalidationKey;
  }

  public class InvalidationKey
    implements Serializable
  {
    private String userID;
    /**
     * Written by setIsAllUserCache on the outer key after construction.
     */
    private boolean isAllUser;
    private String wsrpPortletUID;

    public InvalidationKey(WsrpPortletCacheKey cacheKey)
    {
      this.userID = cacheKey.userUID;
      this.isAllUser = cacheKey.isAllUserCache;
      this.wsrpPortletUID = cacheKey.portletspID;
    }

    public boolean equals(Object objectToTest)
    {
      boolean equal = false;
      if ((objectToTest != null) && ((objectToTest instanceof WsrpPortletCacheKey.InvalidationKey)))
      {
        if (objectToTest == this) {
          equal = true;
        }
        else
        {
          WsrpPortletCacheKey.InvalidationKey invalidationKey = (WsrpPortletCacheKey.InvalidationKey)objectToTest;
          boolean isAllUserComparison = (invalidationKey.isAllUser) || (this.isAllUser);
          // Equal when the portlet UIDs match and either side is all-user or the user IDs match.
          equal = ((isAllUserComparison) || (this.userID.equals(invalidationKey.userID))) && (this.wsrpPortletUID.equals(invalidationKey.wsrpPortletUID));
        }
      }
      else
      {
        equal = false;
      }
      return equal;
    }

    /**
     * Hashes only the portlet UID, since equality may ignore the user.
     */
    public int hashCode()
    {
      return this.wsrpPortletUID.hashCode();
    }
  }
}
