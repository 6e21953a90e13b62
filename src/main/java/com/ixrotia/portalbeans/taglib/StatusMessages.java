/*
 * Stores status messages and action names in five typed groups and keeps them in the session, so
 * they outlive the request that added them until they are cleared. A lookup tries the request
 * attribute, then the session, then a new instance, and caches the result on the request so every
 * tag in that request shares it. Each change that actually alters the contents calls save, which
 * writes the object to the session while anything remains and removes it otherwise. In the query
 * and clear methods, -1 covers all types, while the add methods reject it.
 */
package com.ixrotia.portalbeans.taglib;

import com.ixrotia.i18n.format.Formattable;
import com.ixrotia.portalbeans.PortalBeanView;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class StatusMessages
  implements Serializable
{
  private static final long serialVersionUID = 6655573347455083508L;
  private static final String STORAGE_NAME = "ixrotia_status_messages";
  public static final int MESSAGES_ALL = -1;
  public static final int MESSAGES_CONFIRMATION = 0;
  public static final int MESSAGES_SYSTEM_ERROR = 1;
  public static final int MESSAGES_USER_ERROR = 2;
  public static final int MESSAGES_WARNING = 3;
  public static final int MESSAGES_QUESTION = 4;
  static final int MESSAGES_SIZE = 5;
  /**
   * Indexed by type. Each message entry is a Formattable[] of lines, and actions are strings held
   * in a set, so duplicates collapse.
   */
  private List[] messages = new List[5];
  private Set[] actions = new Set[5];
  /**
   * These fields are transient, so a copy restored from the session has them null until
   * getStatusMessages reattaches them. save needs the request.
   */
  private transient HttpServletRequest request;
  private transient PortalBeanView view;

  protected StatusMessages()
  {
    for (int i = 0; i < 5; i++) {
      messages[i] = new LinkedList<Object>();
      actions[i] = new HashSet<String>();
    }
  }

  public static StatusMessages getStatusMessages(PortalBeanView view)
  {
    HttpServletRequest request = view.getPortalPageContext().getRequest();
    // The request attribute makes later lookups in the same request return this same instance
    // without touching the session.
    StatusMessages messages = (StatusMessages)request.getAttribute(getStorageName(view));
    if (messages == null) {
      messages = (StatusMessages)request.getSession().getAttribute(getStorageName(view));
      if (messages == null) {
        messages = new StatusMessages();
      }
      // Rebinds the transient fields to the current request and view each time the store is first
      // fetched in a request.
      messages.view = view;
      messages.request = request;
      request.setAttribute(getStorageName(view), messages);
    }
    return messages;
  }

  public static StatusMessages getStatusMessages(HttpServletRequest request)
  {
    StatusMessages messages = (StatusMessages)request.getAttribute(getStorageName(null));
    if (messages == null) {
      messages = (StatusMessages)request.getSession().getAttribute(getStorageName(null));
      if (messages == null) {
        messages = new StatusMessages();
      }
      messages.request = request;
      request.setAttribute(getStorageName(null), messages);
    }
    return messages;
  }

  public void addAction(int messageType, String action)
  {
    indexCheck(messageType);
    // A duplicate action leaves the set unchanged and skips the session write.
    if (!containsAction(messageType, action)) {
      actions[messageType].add(action);
      save(); } }

  public int clearActions(int messageType) { return clearActions(messageType, true); }

  /**
   * The save flag lets the -1 loop and clearStatus write the session once at the end. The count
   * returned is the number of items removed, and nothing is saved when it is zero.
   */
  private int clearActions(int messageType, boolean save)
  {
    int count = 0;
    if (messageType == -1) {
      for (int i = 0; i < 5; i++)
        count += clearActions(i, false);
    }
    else {
      indexCheck(messageType);
      count = actions[messageType].size();
      actions[messageType].clear();
    }
    if ((save) && (count > 0)) {
      save();
    }

    return count;
  }

  public boolean containsActions(int messageType) {
    if (messageType == -1) {
      for (int i = 0; i < 5; i++) {
        if (containsActions(i)) {
          return true;
        }
      }
      return false;
    }

    indexCheck(messageType);
    return !actions[messageType].isEmpty();
  }

  public boolean containsAction(int messageType, String action) {
    if (messageType == -1) {
      for (int i = 0; i < 5; i++) {
        if (containsAction(i, action)) {
          return true;
        }
      }
      return false;
    }

    indexCheck(messageType);
    return actions[messageType].contains(action);
  }

  public boolean containsMessages(int messageType) {
    if (messageType == -1) {
      for (int i = 0; i < 5; i++) {
        if (containsMessages(i)) {
          return true;
        }
      }
      return false;
    }

    indexCheck(messageType);
    return !messages[messageType].isEmpty();
  }

  public void clearStatus(int messageType)
  {
    int count = clearMessages(messageType, false);
    count += clearActions(messageType, false);
    if (count > 0)
      save();
  }

  public void clearMessages(int messageType)
  {
    clearMessages(messageType, true);
  }

  private int clearMessages(int messageType, boolean save) {
    int count = 0;
    if (messageType == -1) {
      for (int i = 0; i < 5; i++)
        count += clearMessages(i, false);
    }
    else {
      indexCheck(messageType);
      count = messages[messageType].size();
      messages[messageType].clear();
    }
    if ((save) && (count > 0)) {
      save();
    }

    return count;
  }

  /**
   * For -1 this returns a new list joining all types in type order. For a single type it returns a
   * read-only view of the live list, so later additions or clears show through it.
   */
  public List getMessages(int messageType) {
    List list;
    if (messageType == -1) {
      list = new LinkedList();
      for (int i = 0; i < 5; i++) {
        list.addAll(getMessages(i));
      }
    }
    else {
      indexCheck(messageType);
      list = Collections.unmodifiableList(messages[messageType]);
    }
    return list;
  }

  public void addMessage(int messageType, Formattable message)
  {
    // Wraps a single message as a one-line entry.
    addMessage(messageType, new Formattable[] { message });
  }

  public void addMessage(int messageType, Formattable[] message)
  {
    indexCheck(messageType);
    messages[messageType].add(message);
    save();
  }

  private void indexCheck(int messageType) throws IllegalArgumentException
  {
    // Accepts only 0 to 4. Methods that take -1 handle it before reaching this check.
    if ((messageType < 0) || (messageType >= 5))
      throw new IllegalArgumentException("Unrecognized message type (" + messageType + ")");
  }

  private static String getStorageName(PortalBeanView view) {
    if (view != null) {
      // The bean UID in the key keeps each bean's messages separate from other beans and from the
      // request-wide store.
      return "ixrotia_status_messages:" + view.getBean().getUID();
    }
    return "ixrotia_status_messages";
  }

  private void save() {
    // Keeps the session entry only while messages or actions remain, so an emptied store is
    // dropped from the session.
    if (containsMessages(-1) || containsActions(-1))
      request.getSession().setAttribute(getStorageName(view), this);
    else
      request.getSession().removeAttribute(getStorageName(view));
  }
}
