/*
 * Captures a user's UID, user name, first and last names, realm title, email address and creation
 * date as display strings when built, plus a selection flag. The three-argument constructor
 * delegates to the two-argument one and then sets the flag, so the flag is false otherwise.
 * Guarded reads blank a missing property quietly, and blank and log any other failure. The user
 * name and domain reads are unguarded, so failures there abort construction.
 */
package com.garderen.portal.website.admin.util.display.itembean;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.external.display.ItemBean;
import com.garderen.portal.website.admin.util.display.AdminDisplayUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Simple bean class used for web interface display.
 * 
 */
public class UserItemBean implements ItemBean {
    private static final LogWrapper LOG = new LogWrapper(
            UserItemBean.class, "com.garderen.portal.website.admin.util.display.itembean");

    private String id = null;

    private String userName = null;

    private String firstName = null;

    private String lastName = null;

    private String realm = null;

    private String createdDate = null;

    private String emailAddress = null;

    private boolean selected = false;

    /**
     * Constructor.
     * 
     * @param user
     *            the <code>User</code> to encapsulate into this item bean
     */
    public UserItemBean(User user, Locale locale, boolean isSelected) {
        // Delegation must come first in a Java constructor, so the flag is set only after every
        // other field is filled.
        this(user, locale);
        selected = isSelected;
    }

    /**
     * Constructor.
     * 
     * @param user the <code>User</code> to encapsulate into this item bean
     */
    public UserItemBean(User user, Locale locale) {

        id =  user.getUID();
        
        // This read is unguarded, unlike the name reads below, so any exception it throws reaches
        // the caller.
        userName = (String) user.getProperty("username");

        try {
            firstName = (String) user.getProperty("firstname");
        } catch (PropertyNotFoundException pnfe) {
            firstName = "";
        } catch (Exception e) {
            firstName = "";
            LOG.debug("UserItemBean failed to retrieve 'firstname' "
                    + "property from user: " + user, e);
        }
        
        try {
            lastName = (String) user.getProperty("lastname");
        } catch (PropertyNotFoundException pnfe) {
            lastName = "";
        } catch (Exception e) {
            lastName = "";
            LOG.debug("UserItemBean failed to retrieve 'lastname' "
                    + "property from user: " + user, e);
        }
        
        // The domain read sits outside the try block, so its failures propagate; only the realm
        // lookup is guarded.
        String realmID = (String) user.getProperty("domain");
        try {
            AuthenticationManager authenticationManager = 
                AuthenticationManager.getDefaultAuthenticationManager();
            // The domain value is used as a realm ID, and the realm's title is what gets shown.
            // Any failure, including a null realm making getTitle throw, falls back to the literal
            // {unknown} without logging.
            realm = authenticationManager.getRealmByID (realmID).getTitle ();
        } catch (Exception e) {
            realm = "{unknown}";
        }
        
        try {
            emailAddress = (String) user.getProperty("email");
        } catch (PropertyNotFoundException pnfe ) {
            emailAddress = "";
        } catch (Exception e) {
            emailAddress = "";
            LOG.debug("UserItemBean failed to retrieve 'User.EMAIL_PROPERTY_ID' "
                    + "property from user: " + user, e);
        }

        try {
            Date date = (Date) user.getProperty("created_date");
            // The date is formatted with AdminDisplayUtils' format for the locale. A non-Date
            // value fails the cast and ends in the logging catch with an empty string.
            createdDate = AdminDisplayUtils.getSimpleDateFormat(locale).format(date);
        } catch (PropertyNotFoundException pnfe) {
            createdDate = "";
        } catch (Exception e) {
            createdDate = "";
            LOG.debug("UserItemBean failed to retrieve 'created_date' "
                    + "property from user: " + user, e);
        }

    }

    public String getID() {
        return id;
    }

    /**
     * This is true only when the bean was built with the three-argument constructor and isSelected
     * was true.
     */
    public boolean isSelected() {
        return selected;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getRealm() {
        return realm;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

}
