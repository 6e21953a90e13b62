package com.garderen.portal.website.admin.internal.message;

import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.message.Message;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * Maintains a queue of messages that have been stored for use in a later HTTP request.
 *
 */
public class InternalMessageQueue
{

  /**
   * Return the single instance of the InternalMessageQueue instance.
   */
  public static InternalMessageQueue getInstance()
  {
    // The lock is only taken while no instance exists yet; later calls return the stored instance
    // without locking.
    if (instance == null)
    {
      // The lock object is this class's Class, loaded by name on first use and cached in
      // instanceClass.
      synchronized ((InternalMessageQueue.instanceClass == null) ? (InternalMessageQueue.instanceClass = InternalMessageQueue
          .loadClass("com.garderen.portal.website.admin.internal.message.InternalMessageQueue"))
          : InternalMessageQueue.instanceClass)
      {
        // Checked again inside the lock so that two threads that both saw null create only one
        // instance.
        if (instance == null)
        {
          instance = new InternalMessageQueue();
        }
      }
    }
    return instance;
  }

  private InternalMessageQueue()
  {
  }

  /**
   * Add a message to the AdminMessage queue.
   */
  public void queueMessage(Message message, AdminRequest request)
  {
    if ((message == null) || (request == null))
    {
      throw new IllegalArgumentException("message and request parameters cannot be null");

    }

    HttpSession session = request.getSession();
    // The queue lives in the HTTP session, so messages queued in one request are still there in
    // later requests of the same session.
    ArrayList messageQueue = (ArrayList)session.getAttribute(InternalMessageQueue.MESSAGE_QUEUE);
    if (messageQueue == null)
    {
      messageQueue = new ArrayList(5);
    }
    messageQueue.add(message);
    // Writes the list back to the session, which also stores a list created just above.
    session.setAttribute(InternalMessageQueue.MESSAGE_QUEUE, messageQueue);
  }

  /**
   * Return a List of Message objects stored in the AdminMessage queue for the current request.
   * 
   * An empty list is returned if there are no messages currently in the queue.
   */
  public List getMessageQueue(AdminRequest request)
  {
    if (request == null)
    {
      throw new IllegalArgumentException("request parameter cannot be null");
    }

    ArrayList requestQueue = null;
    HttpSession session = request.getSession();
    ArrayList messageQueue = (ArrayList)session.getAttribute(InternalMessageQueue.MESSAGE_QUEUE);
    if (messageQueue == null)
    {
      requestQueue = new ArrayList(0);
    }
    else
    {
      // Returns a copy, so changes to the result do not touch the queue and a later clear leaves
      // it intact.
      requestQueue = new ArrayList(messageQueue);
    }
    return requestQueue;
  }

  /**
   * Wipe the message queue (typically called once the messages in the queue have been retrieved and displayed)
   */
  public void clearMessageQueue(AdminRequest request)
  {
    if (request == null)
    {
      throw new IllegalArgumentException("request parameter cannot be null");
    }

    HttpSession session = request.getSession();
    // Drops the whole list; the next queueMessage starts a new one.
    session.removeAttribute(InternalMessageQueue.MESSAGE_QUEUE);
  }

  private static InternalMessageQueue instance = null;
  private static final String MESSAGE_QUEUE = "com.garderen.portal.website.admin.internal.message.queue";

  /**
   * Used to load a class in terms of the current classloader.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // The checked exception becomes an Error, so callers need no throws clause; the message is
      // kept.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class instanceClass = null;

}
