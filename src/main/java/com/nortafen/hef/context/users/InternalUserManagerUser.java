package com.nortafen.hef.context.users;

/**
 * InternalUserManagerUser - Library Java Bean defining what a user needs
 * 
 */
public class InternalUserManagerUser {

    /**
     * Internal Manager ID.
     */
    private String ID;
    /**
     * Internal Manager application name.
     */
    private String application;
    /**
     * Internal Manager value.
     */
    private String value;
    /**
     * Internal Manager password.
     */
    private String password;
    /**
     * Internal Manager contextPrefix.
     */
    private String contextPrefix = "user.id.logon.";

    /**
     * Construct an InternalUserManagerUser object with default <code>contextPrefix</code>.
     */
    public InternalUserManagerUser() {
    }

    /**
     * Construct an InternalUserManagerUser object with default <code>contextPrefix</code>.
     * 
     * @param newId
     *            the ID to set
     * @param newApplication
     *            the application to set
     * @param newValue
     *            the value to set
     * @param newPassword
     *            the password to set
     */
    public InternalUserManagerUser(String newId, String newApplication, String newValue, String newPassword) {
        ID = newId;
        application = newApplication;
        value = newValue;
        password = newPassword;

    }

    /**
     * 
     * Construct an InternalUserManagerUser object
     * 
     * @param newId
     *            the ID to set
     * @param newApplication
     *            the application to set
     * @param newValue
     *            the value to set
     * @param newPassword
     *            the password to set
     * @param newContextPrefix
     *            the context prefix to set
     */
    public InternalUserManagerUser(String newId, String newApplication, String newValue, String newPassword, String newContextPrefix) {
        ID = newId;
        application = newApplication;
        value = newValue;
        password = newPassword;
        contextPrefix = newContextPrefix;
    } // constructor

    /**
     * toString() - For debugging
     * 
     * @return String representing this <code>InternalUserManagerUser</code>.
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer _strB = new StringBuffer();
        _strB.append("\ncontextPrefix - ");
        _strB.append(contextPrefix);
        _strB.append("\nID - ");
        _strB.append(ID);
        _strB.append("\napplication - ");
        _strB.append(application);
        _strB.append("\nvalue - ");
        _strB.append(value);
        _strB.append("\npassword - ");
        _strB.append(password == null ? null : "********");
        _strB.append("\n");
        return _strB.toString() + super.toString();
    }

    /**
     * Returns the ID.
     * 
     * @return String
     */
    public String getID() {
        return ID;
    }

    /**
     * Returns the application.
     * 
     * @return String
     */
    public String getApplication() {
        return application;
    }

    /**
     * Returns the value.
     * 
     * @return String
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns the password.
     * 
     * @return String
     */
    public String getPassword() {
        return password;
    }

    /**
     * Returns the contextPrefix.
     * 
     * @return String contextPrefix
     */
    public String getContextPrefix() {
        return contextPrefix;
    }

    /**
     * Sets the ID.
     * 
     * @param newId
     *            the ID to set
     */
    public void setID(String newId) {
        ID = newId;
    }

    /**
     * Sets the application.
     * 
     * @param newApplication
     *            the application to set
     */
    public void setApplication(String newApplication) {
        application = newApplication;
    }

    /**
     * Sets the value.
     * 
     * @param newValue
     *            the value to set
     */
    public void setValue(String newValue) {
        value = newValue;
    }

    /**
     * Sets the password.
     * 
     * @param newPassword
     *            the password to set
     */
    public void setPassword(String newPassword) {
        password = newPassword;
    }

    /**
     * Sets the contextPrefix.
     * 
     * @param newContextPrefix
     *            the contextPrefix to set
     */
    public void setContextPrefix(String newContextPrefix) {
        contextPrefix = newContextPrefix;
    }

} // class InternalUserManagerUser
