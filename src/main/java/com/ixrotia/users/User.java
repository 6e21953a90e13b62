package com.ixrotia.users;

import com.ixrotia.common.Describable;
import com.ixrotia.metastore.MetaStoreFolder;

import java.sql.Timestamp;
import java.util.Date;

/**
 * A User is a Describable object that consists of the information needed
 * to access content and portals privileges.
 * Users - The User interface contains all of the relevent user information and profile records. 
 *
 * Properties:
 * <ul>
 * <li>userName - User.getUserName()</li>
 * <li>EncryptedPassword - User.getEncryptedPassword()</li>
 * </ul>
 */
public interface User extends Describable {

    /**
     * Like remove(), save() and reload(), this reports failure only through its return value,
     * since no checked exception is declared.
     */
    boolean delete();

    /**
     * Removes a user.
     * 
     * @return true if removed successfully
     */
    boolean remove();

    /**
     * Saves a user's settings to the database.
     * @return true if saved successfully, false otherwise
     */
    boolean save();

    /**
     * Reloads a user's information from the database.
     * @return true if reloaded successfully, false otherwise
     */
    boolean reload();

    /**
     * The interface fixes no code values; what a code means is left to the implementation.
     */
    int getResultCode();

    String getResultMessage();

    /**
     * Returns the unique numerical identifier by which the User can be looked
     * up.
     * @return int - the unique numerical id
     */
    int getId();

    /**
     * Returns the unique numerical identifier by which the User can be looked
     * up.
     * @return int - the unique numerical id
     */
    int getID();

    /**
     * Returns the User's unique String identifier.
     * @return String - the unique String id
     */
    String getUniqueId();

    /**
     * Returns the User's unique String identifier.
     * @return String - the unique String id
     */
    String getUniqueID();

    /**
     * Returns the user name String.
     */
    String getUserName();

    /**
     * Sets the user name.
     */
    void setUserName(String username);

    /**
     * Returns the encrypted password.
     */
    String getEncryptedPassword();

    /**
     * Returns the password.
     */
    String getPassword();

    /**
     * Sets the user password.
     */
    void setPassword(String password);

    /**
     * Checks that the given password matches this user.
     *
     * @param password the password to validate.
     * @return <code>true</code> if the password matches, <code>false</code> otherwise.
     */
    public boolean validatePassword(String password);

    /**
     * Returns the folder for this user.
     */
    MetaStoreFolder getFolder();

    /**
     * Returns the directory for this user.
     */
    String getUserDirectory();

    /**
     * Returns the domain name for this user.
     */
    String getDomain();

    /**
     * Sets the domain name for the user.
     */
    void setDomain(String domain);

    /**
     * Returns the alternate domain name for this user.
     */
    String getAlternateDomain();

    /**
     * Sets an alternate domain name for the user.
     */
    void setAlternateDomain(String domain);

    /**
     * Returns the first name of the user.
     */
    String getFirstName();

    /**
     * Sets the first name of the user.
     */
    void setFirstName(String firstname);

    /**
     * Returns the middle name of the user.
     */
    String getMidName();

    /**
     * Sets the middle name of the user.
     */
    void setMidName(String midname);

    /**
     * Returns the last name of the user.
     */
    String getLastName();

    /**
     * Sets the last name of the user.
     */
    void setLastName(String lastname);

    /**
     * Returns the full name of the user.
     */
    String getFullName();

    /**
     * Returns the user's language.
     */
    String getLanguage();

    /**
     * Sets the user's language.
     */
    void setLanguage(String language);

    /**
     * Returns the gender for this user.
     */
    String getGender();

    /**
     * Sets the gender of the user.
     */
    void setGender(String gender);

    /**
     * Returns the date of birth of the user.
     */
    String getDOB();

    /**
     * Sets the date of birth for the user.
     */
    void setDOB(String DOB);

    /**
     * Returns the first line of the user's address.
     */
    String getAddress1();

    /**
     * Sets the first line of the user's address.
     */
    void setAddress1(String address1);

    /**
     * Returns the second line of the user's address.
     */
    String getAddress2();

    /**
     * Sets the second line of the user's address.
     */
    void setAddress2(String address2);

    /**
     * Returns the city where the user resides.
     */
    String getCity();

    /**
     * Sets the user's city.
     */
    void setCity(String city);

    /**
     * Returns the state or province where the user resides.
     */
    String getState();

    /**
     * Sets the state.
     */
    void setState(String state);

    /**
     * Returns the country that the user resides in.
     */
    String getCountry();

    /**
     * Sets the country for the user.
     */
    void setCountry(String country);

    /**
     * Returns the zipcode/postal code of the user.
     */
    String getZipCode();

    /**
     * Sets the zipcode of the user.
     */
    void setZipCode(String zipcode);

    /**
     * Returns the company or organization that the user works for.
     */
    String getEmployer();

    /**
     * Sets the employer of the user.
     */
    void setEmployer(String employer);

    /**
     * Returns the E-mail address of the user.
     */
    String getEmail();

    /**
     * Sets the user's E-mail.
     */
    void setEmail(String email);

    /**
     * Returns the office phone number of the user.
     */
    String getDayPhone();

    /**
     * Sets the office phone number.
     */
    void setDayPhone(String daytimephone);

    /**
     * Returns the home phone number of the user.
     */
    String getNightPhone();

    /**
     * Sets the home phone number.
     */
    void setNightPhone(String nightphone);

    /**
     * Returns the mobile phone number of the user.
     */
    String getMobilePhone();

    /**
     * Sets the mobile phone number.
     */
    void setMobilePhone(String mobilePhone);

    /**
     * Returns the fax number of the user.
     */
    String getFax();

    /**
     * Sets the fax number.
     */
    void setFax(String fax);

    /**
     * Returns the time zone of the user.
     */
    int getTimeZone();

    /**
     * Sets the time zone for the user.
     */
    void setTimeZone(int timezone);

    /**
     * Sets the date that the user was created.
     */
    void setCreatedDate(Date createdDate);

    int getPrimaryGroupID();

    void setPrimaryGroupID(int primaryGroupID);

    /**
     * Returns true if this is a guest user.
     */
    public boolean isGuest();

    /**
     * Returns true if the user has administrative privileges.
     */
    boolean isAdmin();

    /**
     * Nothing is returned, so a refused change cannot be reported through this call.
     */
    void setAdmin(boolean admin);

    /**
     * Returns an array of group IDs that this user has a direct membership to.
     */
    int[] getGroupIDs();

    /**
     * Returns true if this user has a direct membership to the given user
     * group.
     */
    boolean isInGroupID(int groupID);

    /**
     * Returns true if this user has a direct membership to the given user
     * group.
     */
    boolean isInGroupName(String groupName);

    /**
     * Returns an array of group IDs that this user has indirect or direct
     * membership to.
     */
    int[] getAllGroupIDs();

    /**
     * Returns true if the user has membership to the user group with the given
     * id.
     */
    boolean isInAllGroupID(int id);

    /**
     * Returns true if the user has membership to the group with the given name.
     */
    boolean isInAllGroupName(String name);

    /**
     * The value may be any Object, including types that none of the typed getters below cover.
     */
    void setProperty(String key, Object value);

    Object getProperty(String key);

    String getPropertyAsString(String key);

    /**
     * Primitive return types cannot return null, so for an unset key these getters must yield some
     * default chosen by the implementation.
     */
    int getPropertyAsInt(String key);

    Timestamp getPropertyAsTimestamp(String key);

    boolean getPropertyAsBoolean(String key);

    /**
     * Redeclared together with hashCode(). Equal users must return equal hash codes, or hash-based
     * collections of users will misbehave.
     */
    boolean equals(Object ob);

    int hashCode();

    /**
     * Upgrades data in persistence layer to 4.0 schema.
     */
    void upgradeTo4_0();

}
