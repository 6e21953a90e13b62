package com.ixrotia.common.website;

import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;

/**
 * Represents an error message.
 */
public class ErrorMessage implements Serializable {

    /**
     * The logger is built from the cached class reference, which is filled through loadClass on
     * first use so the lookup by name runs only once.
     */
    private static final LogWrapper LOG = new LogWrapper(ErrorMessage.errorMessageClass == 
                                                         null ? (ErrorMessage.errorMessageClass = 
                                                         loadClass("com.ixrotia.common.website.ErrorMessage")) : ErrorMessage.errorMessageClass, 
                                                                                                                       "com.ixrotia.common.website");
    private static final long serialVersionUID = 7302426567772148435L;

    public static final int SYSTEM_STARTUP_ERROR = 0; 
    public static final int SYSTEM_ERROR = 1;
    public static final int USER_ERROR = 2;
    public static final int WARNING = 3;
    public static final int CONFIRMATION = 4;
    public static final int CREATION_CONFIRMATION = 5;
    public static final String SYS_IMAGE = "icon_status_system_error_sm.gif";
    public static final String USER_IMAGE = "icon_status_user_error_sm.gif";
    public static final String WARNING_IMAGE = "icon_status_warning_sm.gif";
    public static final String CONF_IMAGE = "icon_status_success_sm.gif";

    private int type;
	private String[] messages;
	private String linkText;
	private String linkHref;

    // cached class reference used to create the logger
    static Class errorMessageClass;

	/**
	 * Constructor
	 */
	public ErrorMessage(int type_, String[] messages_) throws IllegalArgumentException {
		// The array is stored as given and not copied, so later changes by the caller show through
		// getMessages.
		if (messages_ == null) throw new IllegalArgumentException ("Error.messages must not be null.");
		this.type = type_;
		this.messages = messages_;
	}

    /**
     * Constructor
     */
    public ErrorMessage(int type_, String message_) throws IllegalArgumentException {
        if (message_ == null) throw new IllegalArgumentException ("Error.messages must not be null.");
        this.type = type_;
        // A single message is wrapped in a one-element array so every instance holds its messages
        // as an array.
        this.messages = new String[1];
        this.messages[0] = message_;
    }
	/**
	 *
	 * @param type_
	 * @param messages_
	 * @param linkText_
	 * @param linkHref_
	 * @throws IllegalArgumentException
	 */
	public ErrorMessage (int type_, String[] messages_, String linkText_, String linkHref_) throws IllegalArgumentException {
		// Messages are checked first, so a null messages argument fails before the link check.
		this (type_, messages_);
		// Link text and href are required together here; the constructors without them leave both
		// null.
		if (linkText_ == null || linkHref_ == null) {
			throw new IllegalArgumentException ("ErrorMessages with either a linkText or a linkHref must have both.");
		}
		this.linkText = linkText_;
		this.linkHref = linkHref_;
	}

	/**
	 *
	 * @param type_
	 * @param message_
	 * @param linkText_
	 * @param linkHref_
	 * @throws IllegalArgumentException
	 */
    public ErrorMessage (int type_, String message_, String linkText_, String linkHref_) throws IllegalArgumentException {
        this (type_, message_);
        if (linkText_ == null || linkHref_ == null) {
            throw new IllegalArgumentException ("ErrorMessages with either a linkText or a linkHref must have both.");
        }
        this.linkText = linkText_;
        this.linkHref = linkHref_;
    }

	/**
	 * @return Returns the messages.
	 */
	public String[] getMessages() {
		return messages;
	}

	/**
	 * @param messages_ The messages to set.
	 */
	public void setMessages(String[] messages_) throws IllegalArgumentException {
		if (messages_ == null) throw new IllegalArgumentException ("Error.messages must not be null.");
		this.messages = messages_;
	}

	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type_ The type to set.
	 */
	public void setType(int type_) throws IllegalArgumentException{
		// Only types 0 through 5 pass here, while the constructors store any type unchecked.
		if (type_ < SYSTEM_STARTUP_ERROR || type_ > CREATION_CONFIRMATION)
			throw new IllegalArgumentException ("Error.type must be one of the error constants.");
		this.type = type_;
	}

	/**
	 * @return Returns the linkText.
	 */
	public String getLinkText() {
		return linkText;
	}

	/**
	 * @return Returns the linkHref.
	 */
	public String getLinkHref() {
		return linkHref;
	}

	/**
	 * adds a single message to the list of messages without
	 * touching the link text and href
	 * @param msg
	 */
	public void appendMessage(String msg)
	{
		// Each append copies into an array one longer: three messages become four, with msg last.
		// A null msg is stored as it is.
		String[] newmsg = new String[messages.length+1];

		for ( int i = 0; i < messages.length; ++i )
		{
			newmsg[i] = messages[i];
		}

		newmsg[newmsg.length - 1] = msg;
		messages = newmsg;
	}

    /**
     * Loads the specified class
     * 
     * @param className
     *            the class name
     * @return the loaded class
     */
    static Class loadClass(String className) {
        Class theClass;
        try {
            theClass = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing class is turned into an unchecked Error so it can escape the static
            // initializer that calls this.
            throw new NoClassDefFoundError(e.getMessage());
        }
        return theClass;
    }     
}
