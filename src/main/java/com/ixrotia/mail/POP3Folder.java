package com.ixrotia.mail;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;
import javax.mail.event.ConnectionEvent;

/**
 * Implements a POP3 folder object for use with JavaMail.
 */
public class POP3Folder extends Folder {
    Hashtable messages = new Hashtable ();
    boolean readonly = false;
    boolean open = false;
    int type;
    POP3Store pop3_store;
    Folder inbox;

    /**
     * Create a new POP3Folder.
     */
    protected POP3Folder(Store store, int type) {
	super(store);

	this.pop3_store = (POP3Store)store;
	this.type = type;
    }

    /**
     * Create a new POP3Folder.
     */
    protected POP3Folder(POP3Store store, int type) {
	super(store);

	this.pop3_store = store;
	this.type = type;
    }

    /**
     * Get the name of this folder.
     */
    public String getName () {
	switch (type) {
	case Folder.HOLDS_MESSAGES:
	    return "INBOX";
	case Folder.HOLDS_FOLDERS:
	    return "/";
	default:
	    return "(Unknown)";
	}

    }

    /**
     * Get the full name of this folder.
     */
    public String getFullName () {
	return getName ();
    }


    /**
     * Get the type of this folder.
     */
    public int getType() throws MessagingException {
	return type;
    }

    /**
     * Does this folder exist?
     */
    public boolean exists () throws MessagingException {
	return type == Folder.HOLDS_MESSAGES;
    }

    /**
     * Do we have new messages in this folder?
     */
    public boolean hasNewMessages () throws MessagingException {
	return getNewMessageCount () > 0;
    }

    /**
     * Open this folder.
     */
    public void open(int mode) throws MessagingException {
	switch (mode) {
	case Folder.READ_ONLY:
	    readonly = true;
	    break;
	case Folder.READ_WRITE:
	    readonly = false;
	    break;
	}
	open = true;

	// Notify connection listeners
        notifyConnectionListeners(ConnectionEvent.OPENED);
    }

    /**
     * Close this folder and remove any deleted messages if told to do so.
     */
    public void close (boolean deleted) throws MessagingException {
	if (!open) {
	    throw new MessagingException ("Folder is not open");
	}
	if (deleted) {
	    expunge ();
	}
	open = false;

	// Notify connection listeners
        notifyConnectionListeners(ConnectionEvent.CLOSED);
    }

    /**
     * Remove any messages flagged for deletion.
     */
    public Message[] expunge () throws MessagingException {
	if (!open) {
	    throw new MessagingException ("Folder is not open");
	}
	if (readonly) {
	    throw new MessagingException ("Folder was opened read-only");
	}

	Vector vector = new Vector ();

	Enumeration enumeration = messages.elements();
	while (enumeration.hasMoreElements()) {
	    Message message = (Message)enumeration.nextElement ();
	    Flags flags = message.getFlags ();
	    if (flags.contains(Flags.Flag.DELETED)) {
		vector.addElement (message);
	    }
	}
	Message[] delete = new Message[vector.size ()];
	vector.copyInto (delete);
	for (int i = 0; i < delete.length; i++) {
	    pop3_store.delete(delete[i].getMessageNumber ());
	}
	messages.clear ();
	return delete;
    }

    /**
     * Is this folder open?
     */
    public boolean isOpen () {
	return open;
    }

    /**
     * Get the extra flags that this folder supports.
     */
    public Flags getPermanentFlags () {
	return new Flags ();
    }

    /**
     * Get the count of messages.
     */
    public int getMessageCount () throws MessagingException {
        return pop3_store.getMessageCount ();
    }

    /**
     * Get the specified message from this folder.
     */
    public Message getMessage(int msgnum) throws MessagingException {
	if (!open) {
	    throw new MessagingException ("Folder is not open");
	}
	Message message = (Message)messages.get(new Integer(msgnum));
	if (message == null) {
	    message = pop3_store.getMessage(this,msgnum);
	    messages.put(new Integer(msgnum),message);
	}
	return message;
    }

    /**
     * Unsupported
     */
    public void appendMessages(Message[] msgs) throws MessagingException {
	throw new MessagingException ("Can't append messages to a POP3 folder");
    }

    /**
     * Unsupported.
     */
    public long getUIDValidity () throws MessagingException {
        return System.currentTimeMillis();
    }

    /**
     * Unsupported.
     */
    public Message getMessageByUID (long uid) throws MessagingException {
      return null;
    }

    /**
     * Unsupported.
     */
    public Message[] getMessagesByUID (long start, long end) throws MessagingException {
      return null;
    }

    /**
     * Unsupported.
     */
    public Message[] getMessagesByUID (long[] uids) throws MessagingException {
      return null;
    }

    /**
     * Unsupported.
     */
    public long getUID (Message message) throws MessagingException {
       return System.currentTimeMillis();
    }

    /**
     * Unsupported
     */
    public void fetch (Message[] msgs, FetchProfile profile) throws MessagingException {}

    /**
     * List the subfolders.
     */
    public Folder[] list() throws MessagingException {
	switch (type) {
	case Folder.HOLDS_FOLDERS:
	    if (inbox == null) {
		inbox = new POP3Folder(pop3_store,Folder.HOLDS_MESSAGES);
	    }
	    Folder[] folders = { inbox };
	    return folders;
	case Folder.HOLDS_MESSAGES:
	default:
	    throw new MessagingException ("This folder can't contain subfolders");
	}
    }

    /**
     * List the subfolders. Ignores the pattern.
     */
    public Folder[] list(String pattern) throws MessagingException {
	return list ();
    }

    /**
     * Get the parent folder.
     */
    public Folder getParent () throws MessagingException {
	switch (type) {
	case Folder.HOLDS_MESSAGES:
	    return pop3_store.root;
	default:
	    throw new MessagingException ("Root folders can't have a parent");
	}
    }

    /**
     * Get the folder with the specified name.
     */
    public Folder getFolder(String name) throws MessagingException {
	switch (type) {
	case Folder.HOLDS_FOLDERS:
	    if (inbox == null) {
		inbox = new POP3Folder(pop3_store,Folder.HOLDS_MESSAGES);
	    }
	    return inbox;
	case Folder.HOLDS_MESSAGES:
	default:
	    throw new MessagingException ("This folder can't contain subfolders");
	}
    }

    /**
     * Get the folder separator
     */
    public char getSeparator () throws MessagingException {
	return '/';
    }

    /**
     * Unsupported
     */
    public boolean create(int type) throws MessagingException {
	throw new MessagingException ("Folder can't be created");
    }

    /**
     * Unsupported
     */
    public boolean delete(boolean recurse) throws MessagingException {
	throw new MessagingException ("Folder can't be deleted");
    }

    /**
     * Unsupported
     */
    public boolean renameTo(Folder f) throws MessagingException {
	throw new MessagingException ("Folder can't be renamed");
    }

}
