package com.garderen.portal.website.admin.external.message;

import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.internal.message.InternalMessageQueue;

import java.util.List;

/**
 * Provides access to a message queue to be displayed to the user at some later time.
 *
 */
public class MessageQueue {
    private static volatile MessageQueue instance = null;
    private static InternalMessageQueue internalInstance = null;
    
    /**
     * The cached Class object is used only as the lock in getInstance. It is filled on first use.
     */
    static Class messageQueueClass;

    /**
     * Private constructor. MessageQueue operates as a singleton.
     * Use {@link MessageQueue#getInstance() getInstance()} to obtain a reference to it.
     */
    private MessageQueue() {
        // Sets the static delegate. The instance methods below forward to it, so they only work
        // once getInstance has created the singleton.
        internalInstance = InternalMessageQueue.getInstance();
    }

    /**
     * Return a reference to the MessageQueue object.
     * 
     * @return A reference to the MessageQueue object.
     */
    public static MessageQueue getInstance()  {
    	
        // The outer check skips locking once the instance exists. The inner check, made under the
        // lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
        		Class msgQueueClass;
	        	if (messageQueueClass == null )
	             messageQueueClass = classForName("com.garderen.portal.website.admin.external.message.MessageQueue");
	        	msgQueueClass = messageQueueClass;
        	
            synchronized(msgQueueClass) {
                if (instance == null) {
                    instance = new MessageQueue();
                }
            }
        }

        return instance;
    }

    /**
     * Appends the Message msg to the end of the MessageQueue associated with req.
     */
    public void queueMessage(Message msg, AdminRequest req) {
        internalInstance.queueMessage(msg, req);
    }

    /**
     * Returns a reference to the MessageQueue associated with the request req.
     */
    public List getMessageQueue(AdminRequest req) {
        return internalInstance.getMessageQueue(req);
    }

    /**
     * Clears the MessageQueue associated with the request req.
     */
    public void clearMessageQueue(AdminRequest req) {
        internalInstance.clearMessageQueue(req);
    }
    static Class classForName (String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) { 
        	// The checked exception becomes an Error, so callers need no throws clause.
        	throw new NoClassDefFoundError(e.getMessage()); 
        	}
    }
}
