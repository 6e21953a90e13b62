package com.ixrotia.users.sqlusermanager;

import com.ixrotia.users.UserQuery;
import com.ixrotia.users.UserSet;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SQLUserQuery implements UserQuery {

    private static final LogWrapper LOG = new LogWrapper(SQLUserQuery.class,
            "com.ixrotia.users.sqlusermanager");

    /**
     * The manager object
     */
    private SQLUserManager manager;

    /**
     * The maximum number of users to retrieve during query. Initially, less
     * than zero, meaning there is no limit.
     */
    private int maxNumHits = -1;

    /**
     * The first hit to return during query. Initially, zero, because we start
     * at the very first user. Incrementing this number will cause earlier
     * users to be thrown away by the UserSet implementation.
     */
    private int startHit = 0;

    /**
     * The current SQL operator to be used in building query SQL statements.
     * Initially, this is set to =, meaning equals.
     */
    private String currentSQLOperator = "=";

    /** The current sort order */
    private String currentSortOrder = "SORT_ASCENDING";

    /**
     * The current user column by which to sort the results. Default value is
     * the last names column name.
     */
    private String currentSortByUserColumn = SQLDictionary.getInstance()
            .getSchemaMap("Users").getColumnName("last_name");

    /**
     * A Map that enumerates the SQL operators supported by the SQL user
     * manager, and the values that can be passed in to the setQueryOperator()
     * method of the UserQuery to select those query types.
     */
    private static final Map queryOperatorsToSQLOperators = new HashMap();

    /**
     * A Map that enumerates the user property IDs and their equivalent user
     * column names used for sorting query results.
     */
    private static final Map propertyIDsToUserColumnNames = new HashMap();

    static {
        queryOperatorsToSQLOperators.put("equals", "=");
        queryOperatorsToSQLOperators.put("does-not-equal", "<>");
        queryOperatorsToSQLOperators.put("like", "LIKE");
        queryOperatorsToSQLOperators.put("start-with", "START_WITH");
        queryOperatorsToSQLOperators.put("before", "<");
        queryOperatorsToSQLOperators.put("after", ">");
        queryOperatorsToSQLOperators.put("greater-than", ">");
        queryOperatorsToSQLOperators.put("less-than", "<");
        SQLSchemaMap userSchemaMap = SQLDictionary.getInstance().getSchemaMap(
                "Users");
        propertyIDsToUserColumnNames.put("id", userSchemaMap
                .getColumnName("user_id"));
        propertyIDsToUserColumnNames.put("username", userSchemaMap
                .getColumnName("user_name"));
        propertyIDsToUserColumnNames.put("email", userSchemaMap
                .getColumnName("email_address"));
        propertyIDsToUserColumnNames.put("firstname", userSchemaMap
                .getColumnName("first_name"));
        propertyIDsToUserColumnNames.put("middlename", userSchemaMap
                .getColumnName("middle_name"));
        propertyIDsToUserColumnNames.put("lastname", userSchemaMap
                .getColumnName("last_name"));
        propertyIDsToUserColumnNames.put("domain", userSchemaMap
                .getColumnName("domain"));
        propertyIDsToUserColumnNames.put("alt_domain", userSchemaMap
                .getColumnName("alt_domain"));
        propertyIDsToUserColumnNames.put("language", userSchemaMap
                .getColumnName("language"));
        propertyIDsToUserColumnNames.put("gender", userSchemaMap
                .getColumnName("gender"));
        propertyIDsToUserColumnNames.put("dob", userSchemaMap
                .getColumnName("dob"));
        propertyIDsToUserColumnNames.put("address1", userSchemaMap
                .getColumnName("address1"));
        propertyIDsToUserColumnNames.put("address2", userSchemaMap
                .getColumnName("address2"));
        propertyIDsToUserColumnNames.put("city", userSchemaMap
                .getColumnName("city"));
        propertyIDsToUserColumnNames.put("state", userSchemaMap
                .getColumnName("state"));
        propertyIDsToUserColumnNames.put("zip", userSchemaMap
                .getColumnName("zip"));
        propertyIDsToUserColumnNames.put("country", userSchemaMap
                .getColumnName("country"));
        propertyIDsToUserColumnNames.put("employer", userSchemaMap
                .getColumnName("employer"));
        propertyIDsToUserColumnNames.put("day_phone", userSchemaMap
                .getColumnName("day_phone"));
        propertyIDsToUserColumnNames.put("night_phone", userSchemaMap
                .getColumnName("night_phone"));
        propertyIDsToUserColumnNames.put("mobile_phone", userSchemaMap
                .getColumnName("mobile_phone"));
        propertyIDsToUserColumnNames.put("fax_phone", userSchemaMap
                .getColumnName("fax"));
        propertyIDsToUserColumnNames.put("timezone", userSchemaMap
                .getColumnName("timezone"));
        propertyIDsToUserColumnNames.put("created_date", userSchemaMap
                .getColumnName("created_date"));
    }

    protected SQLUserQuery(SQLUserManager manager) {
        this.manager = manager;
    }

    /**
     * Returns the manager over which this query runs.
     */
    protected SQLUserManager getManager() {
        return manager;
    }

    /**
     * Set the maximum number of returned hits. This option defaults to the
     * value -1. By setting the value to zero or less an unlimited number will
     * be used.
     */
    public void setMaxNumHits(int maxNumHits) {
        if (maxNumHits < -1)
            this.maxNumHits = -1;
        else
            this.maxNumHits = maxNumHits;
    }

    /**
     * Gets the maximum number of returned hits.
     */
    public int getMaxNumHits() {
        return maxNumHits;
    }

    /**
     * Set the index of the first returned hit. This enables continuation of a
     * query. This option defaults to the first hit. By setting the value to
     * less than zero the first hit will be used.
     */
    public void setStartHit(int startHit) {
        if (startHit < 0)
            this.startHit = 0;
        else
            this.startHit = startHit;
    }

    /**
     * Gets the index of the first returned hit. This enables continuation of a
     * query.
     */
    public int getStartHit() {
        return startHit;
    }

    /**
     * Sets the maxRows option on the statement.
     */
    private void setActualMaxHits(Statement statement) throws SQLException {
        if (maxNumHits > 0) {
            int actualMaxHits = maxNumHits;
            if (startHit > 0)
                actualMaxHits += startHit;
            statement.setMaxRows(actualMaxHits);
        }
    }

    /**
     * Calls the UserSet.next(int) method, if this query has a starting hit
     * index of > 0.
     */
    private void adjustUserSet(UserSet userSet) {
        if (startHit > 0)
            userSet.next(startHit);
    }

    /**
     * Perform query for retrieving ALL users.
     * 
     * @return A list of users
     */
    public UserSet getAllUsers() {
        Connection db_connection = getManager().getConnection();
        if (db_connection != null) {
            try {
                StringBuffer sqlBuffer = new StringBuffer();
                sqlBuffer.append(SQLDictionary.getInstance().getSQLStatement(
                        "getAllUsers"));
                sqlBuffer.append(" ORDER BY ");
                sqlBuffer.append(currentSortByUserColumn);
                if (currentSortOrder.equals("SORT_DESCENDING")) {
                    sqlBuffer.append(" DESC");
                }
                PreparedStatement statement = db_connection
                        .prepareStatement(sqlBuffer.toString());
                statement.setInt(1, 0);
                statement.setInt(2, 1);
                setActualMaxHits(statement);
                ResultSet rs = statement.executeQuery();
                SQLUserSet userSet = new SQLUserSet(rs, statement,
                        db_connection, manager);
                adjustUserSet(userSet);
                return userSet;
            } catch (Exception e) {
                getManager().closeBadConnection(db_connection);
                LOG.error("Error getting all users.", e);
                return null;
            }
        } else
            return null;
    }

    /** Returns the number of non-guest users */
    public int getNumUsers() {
        int count = 0;
        Connection db_connection = getManager().getConnection();
        if (db_connection != null) {
            try {
                PreparedStatement statement = db_connection
                        .prepareStatement(SQLDictionary.getInstance()
                                .getSQLStatement("GetNumUsers"));
                statement.setInt(1, 0);
                statement.setInt(2, 1);
                ResultSet rs = statement.executeQuery();
                if (rs.next()) {
                    count = rs.getInt(1);
                }
            } catch (SQLException e) {
                getManager().closeBadConnection(db_connection);
                db_connection = null;
                LOG.info("Error getting num users: " + e);
            } finally {
                getManager().closeConnection(db_connection);
            }
        }
        return count;
    }

    /**
     * Perform query for retrieving ALL users and the system/guest user.
     * 
     * @return A list of users
     */
    public UserSet getAllAndSystemUsers() {
        Connection db_connection = getManager().getConnection();
        if (db_connection != null) {
            try {
                Statement statement = db_connection.createStatement();
                setActualMaxHits(statement);
                ResultSet rs = statement.executeQuery(SQLDictionary
                        .getInstance().getSQLStatement("getAllAndSystemUsers"));
                SQLUserSet userSet = new SQLUserSet(rs, statement,
                        db_connection, manager);
                adjustUserSet(userSet);
                return userSet;
            } catch (Exception e) {
                getManager().closeBadConnection(db_connection);
                LOG.error("Error getting all users, including guests.", e);
                return null;
            }
        } else
            return null;
    }

    /**
     * Performs a query for retrieving all users with Administrator
     * authorization.
     * 
     * @return a set of users
     */
    public UserSet getAdminUsers() {
        return retrieveUsersByType(1);
    }

    /**
     * Performs a query for retrieving users by their user id.
     * 
     * @param ID
     *            the user id to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByID(int ID) {
        return retrieveUsersByIDAndGroupMembership(ID, null);
    }

    public UserSet retrieveUsersByIDAndGroupMembership(int ID,
            Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("user_id");
        return getUsersByFieldAndGroupMembership(columnName, ID, groupIDs);
    }

    /**
     * Performs a query for retrieving users by their language.
     * 
     * @param language
     *            the language to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByLanguage(String language) {
        return retrieveUsersByLanguageAndGroupMembership(language, null);
    }

    public UserSet retrieveUsersByLanguageAndGroupMembership(String language,
            Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("language");
        return getUsersByFieldAndGroupMembership(columnName, language, groupIDs);
    }

    /**
     * Performs a query for retrieving users by their alternate domain.
     * 
     * @param alternateDomain
     *            the alternate domain to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByAlternateDomain(String alternateDomain) {
        return retrieveUsersByAlternateDomainAndGroupMembership(alternateDomain,
                null);
    }

    public UserSet retrieveUsersByAlternateDomainAndGroupMembership(
            String alternateDomain, Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("alt_domain");
        return getUsersByFieldAndGroupMembership(columnName, alternateDomain,
                groupIDs);
    }

    /**
     * Performs a query for retrieving users by their gender.
     * 
     * @param gender
     *            the gender to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByGender(String gender) {
        return retrieveUsersByGenderAndGroupMembership(gender, null);
    }

    public UserSet retrieveUsersByGenderAndGroupMembership(String gender,
            Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("gender");
        return getUsersByFieldAndGroupMembership(columnName, gender, groupIDs);
    }

    /**
     * Performs a query for retrieving users by their date of birth.
     * 
     * @param dateOfBirth
     *            the date of birth to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByDateOfBirth(String dateOfBirth) {
        return retrieveUsersByDateOfBirthAndGroupMembership(dateOfBirth, null);
    }

    public UserSet retrieveUsersByDateOfBirthAndGroupMembership(
            String dateOfBirth, Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("dob");
        return getUsersByFieldAndGroupMembership(columnName, dateOfBirth,
                groupIDs);
    }

    /**
     * Performs a query for retrieving users by their mobile phone.
     * 
     * @param mobile_phone
     *            the mobile phone to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByMobilePhone(String mobile_phone) {
        return retrieveUsersByMobilePhoneAndGroupMembership(mobile_phone, null);
    }

    public UserSet retrieveUsersByMobilePhoneAndGroupMembership(
            String mobile_phone, Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("mobile_phone");
        return getUsersByFieldAndGroupMembership(columnName, mobile_phone,
                groupIDs);
    }

    /**
     * Performs a query for retrieving users by their time zone.
     * 
     * @param timezone
     *            the timezone to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByTimeZone(int timezone) {
        return retrieveUsersByTimeZoneAndGroupMembership(timezone, null);
    }

    public UserSet retrieveUsersByTimeZoneAndGroupMembership(int timeZone,
            Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("timezone");
        return getUsersByFieldAndGroupMembership(columnName, timeZone, groupIDs);
    }

    /**
     * Performs a query for retrieving users by their address1.
     * 
     * @param userAddress1
     *            the address1 to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByAddress1(String userAddress1) {
        return retrieveUsersByAddress1AndGroupMembership(userAddress1, null);
    }

    public UserSet retrieveUsersByAddress1AndGroupMembership(
            String userAddress1, Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("address1");
        return getUsersByFieldAndGroupMembership(columnName, userAddress1,
                groupIDs);
    }

    /**
     * Performs a query for retrieving users by their address2.
     * 
     * @param userAddress2
     *            the address2 to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByAddress2(String userAddress2) {
        return retrieveUsersByAddress2AndGroupMembership(userAddress2, null);
    }

    public UserSet retrieveUsersByAddress2AndGroupMembership(
            String userAddress2, Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("address2");
        return getUsersByFieldAndGroupMembership(columnName, userAddress2,
                groupIDs);
    }

    /**
     * Performs a query for retrieving users by their city.
     * 
     * @param city
     *            the city to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByCity(String city) {
        return retrieveUsersByCityAndGroupMembership(city, null);
    }

    public UserSet retrieveUsersByCityAndGroupMembership(String city,
            Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("city");
        return getUsersByFieldAndGroupMembership(columnName, city, groupIDs);
    }

    /**
     * Performs a query for retrieving users by their domain.
     * 
     * @param domain
     *            the domain to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByDomain(String domain) {
        return retrieveUsersByDomainAndGroupMembership(domain, null);
    }

    public UserSet retrieveUsersByDomainAndGroupMembership(String domain,
            Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("domain");
        return getUsersByFieldAndGroupMembership(columnName, domain, groupIDs);
    }

    /**
     * Performs a query for retrieving users by their state.
     * 
     * @param state
     *            the state to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByState(String state) {
        return retrieveUsersByStateAndGroupMembership(state, null);
    }

    public UserSet retrieveUsersByStateAndGroupMembership(String state,
            Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("state");
        return getUsersByFieldAndGroupMembership(columnName, state, groupIDs);
    }

    /**
     * Performs a query for retrieving users by their country.
     * 
     * @param country
     *            the country to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByCountry(String country) {
        return retrieveUsersByCountryAndGroupMembership(country, null);
    }

    public UserSet retrieveUsersByCountryAndGroupMembership(String country,
            Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("country");
        return getUsersByFieldAndGroupMembership(columnName, country, groupIDs);
    }

    /**
     * Performs a query for retrieving users by their zip code.
     * 
     * @param zip
     *            the zip to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByZipCode(String zip) {
        return retrieveUsersByZipCodeAndGroupMembership(zip, null);
    }

    public UserSet retrieveUsersByZipCodeAndGroupMembership(String zip,
            Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("zip");
        return getUsersByFieldAndGroupMembership(columnName, zip, groupIDs);
    }

    /**
     * Performs a query for retrieving users by their employer.
     * 
     * @param employer
     *            the employer to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByEmployer(String employer) {
        return retrieveUsersByEmployerAndGroupMembership(employer, null);
    }

    public UserSet retrieveUsersByEmployerAndGroupMembership(String employer,
            Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("employer");
        return getUsersByFieldAndGroupMembership(columnName, employer, groupIDs);
    }

    /**
     * Performs a query for retrieving users by their day phone.
     * 
     * @param dayPhone
     *            the day phone to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByDayPhone(String dayPhone) {
        return retrieveUsersByDayPhoneAndGroupMembership(dayPhone, null);
    }

    public UserSet retrieveUsersByDayPhoneAndGroupMembership(String dayPhone,
            Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("day_phone");
        return getUsersByFieldAndGroupMembership(columnName, dayPhone, groupIDs);
    }

    /**
     * Performs a query for retrieving users by their night phone.
     * 
     * @param nightPhone
     *            the night phone to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByNightPhone(String nightPhone) {
        return retrieveUsersByNightPhoneAndGroupMembership(nightPhone, null);
    }

    public UserSet retrieveUsersByNightPhoneAndGroupMembership(
            String nightPhone, Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("night_phone");
        return getUsersByFieldAndGroupMembership(columnName, nightPhone,
                groupIDs);
    }

    /**
     * Performs a query for retrieving users by their fax.
     * 
     * @param fax
     *            the fax to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByFax(String fax) {
        return retrieveUsersByFaxAndGroupMembership(fax, null);
    }

    public UserSet retrieveUsersByFaxAndGroupMembership(String fax,
            Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("fax");
        return getUsersByFieldAndGroupMembership(columnName, fax, groupIDs);
    }

    /**
     * Performs a query for retrieving users by their first name.
     * 
     * @param first_name
     *            the first name to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByFirstName(String first_name) {
        return retrieveUsersByFirstNameAndGroupMembership(first_name, null);
    }

    public UserSet retrieveUsersByFirstNameAndGroupMembership(
            String first_name, Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("first_name");
        return getUsersByFieldAndGroupMembership(columnName, first_name,
                groupIDs);
    }

    public UserSet retrieveUsersByMidName(String middle_name) {
        return retrieveUsersByMidNameAndGroupMembership(middle_name, null);
    }

    public UserSet retrieveUsersByMidNameAndGroupMembership(String middle_name,
            Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("middle_name");
        return getUsersByFieldAndGroupMembership(columnName, middle_name,
                groupIDs);
    }

    /**
     * Performs a query for retrieving users by their last name.
     * 
     * @param last_name
     *            the last name to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByLastName(String last_name) {
        return retrieveUsersByLastNameAndGroupMembership(last_name, null);
    }

    public UserSet retrieveUsersByLastNameAndGroupMembership(String lastName,
            Collection groupIDs) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("last_name");
        return getUsersByFieldAndGroupMembership(columnName, lastName, groupIDs);
    }

    /**
     * Performs a query for retrieving users by their e-mail address.
     * 
     * @param emailAddress
     *            the e-mail address to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByEMail(String emailAddress) {
        return retrieveUsersByEMailAndGroupMembership(emailAddress, null);
    }

    public UserSet retrieveUsersByEMailAndGroupMembership(String emailAddress,
            Collection groupIDs) {
        String caseSensitive = System.getProperty(
                "user.e-mail.casesensitive", "true").trim();
        String emailToUse;
        if (caseSensitive.equalsIgnoreCase("true"))
            emailToUse = emailAddress;
        else
            emailToUse = emailAddress.toLowerCase();
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("email_address");
        return getUsersByFieldAndGroupMembership(columnName, emailToUse,
                groupIDs);
    }

    /**
     * Performs a query for retrieving users by their username.
     * 
     * @param username
     *            the username to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByUserName(String username) {
        return retrieveUsersByUserNameAndGroupMembership(username, null);
    }

    public UserSet retrieveUsersByUserNameAndGroupMembership(String username,
            Collection groupIDs) {
        String caseSensitive = System.getProperty(
                "user.username.casesensitive", "true").trim();
        String usernameToUse;
        if (caseSensitive.equalsIgnoreCase("true"))
            usernameToUse = username;
        else
            usernameToUse = username.toLowerCase();
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("user_name");
        return getUsersByFieldAndGroupMembership(columnName, usernameToUse,
                groupIDs);
    }

    /**
     * Performs a query for retrieving users by their primary group
     * 
     * @param primaryGroup
     *            the primary group to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByPrimaryGroup(int primaryGroup) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("primary_group");
        return getUsersByFieldAndGroupMembership(columnName, primaryGroup, null);
    }

    /**
     * Performs a query for retrieving users owned by the specified user ID.
     * 
     * @param id
     *            the owner ID
     * @return a set of users
     */
    public UserSet retrieveUsersByOwnerID(int id) {
        String columnName = SQLDictionary.getInstance().getSchemaMap("Users")
                .getColumnName("owner");
        return getUsersByFieldAndGroupMembership(columnName, id, null);
    }

    /**
     * Performs a query for retrieving users by the date they were created.
     * 
     * @param date
     *            the creation date to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByCreatedDate(Date date) {
        return retrieveUsersByCreatedDateAndGroupMembership(date, null);
    }

    /**
     * <p>
     * Performs a query for retrieving users by the date they were created.
     * </p>
     * 
     * @param createdDate
     *            the creation date to search for
     * @param groupIDs
     *            (optional) a Collection of group IDs to restrict matches to
     *            users in these groups
     * @return a set of users
     */
    public UserSet retrieveUsersByCreatedDateAndGroupMembership(
            Date createdDate, Collection groupIDs) {
        Connection db_connection = getManager().getConnection();
        if (db_connection != null) {
            if (createdDate != null) {
                try {
                    Timestamp startDate = setStartDateForCreatedDateQuery(createdDate);
                    Timestamp endDate = setEndDateForCreatedDateQuery(createdDate);
                    StringBuffer sql = new StringBuffer();
                    sql
                            .append(SQLDictionary.getInstance()
                                    .getSQLStatement("retrieveUsersByCreatedDate"));
                    if (groupIDs != null) {
                        addGroupMembershipFilterSql(sql, groupIDs);
                    }
                    sql.append(" ORDER BY ");
                    sql.append(currentSortByUserColumn);
                    if (currentSortOrder.equals("SORT_DESCENDING")) {
                        sql.append(" DESC");
                    }
                    PreparedStatement statement = db_connection
                            .prepareStatement(sql.toString());
                    statement.setTimestamp(1, startDate);
                    statement.setTimestamp(2, endDate);
                    statement.setInt(3, 0);
                    statement.setInt(4, 1);
                    setActualMaxHits(statement);
                    ResultSet rs = statement.executeQuery();
                    SQLUserSet userSet = new SQLUserSet(rs, statement,
                            db_connection, manager);
                    adjustUserSet(userSet);
                    return userSet;
                } catch (SQLException e) {
                    getManager().closeBadConnection(db_connection);
                    LOG.error("Error retrieving users by created date, "
                            + createdDate, e);
                    return null;
                }
            } else
                return null;
        } else
            return null;
    }

    /**
     * Sets the end date for date-based query.
     */
    private Timestamp setEndDateForCreatedDateQuery(Date dateQueryValue) {
        Timestamp timestampToReturn = null;
        if (currentSQLOperator.equals(queryOperatorsToSQLOperators.get("after"))) {
            timestampToReturn = new Timestamp(System.currentTimeMillis());
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateQueryValue);
            if (currentSQLOperator.equals(queryOperatorsToSQLOperators
                    .get("before"))) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);
            }
            timestampToReturn = new Timestamp(calendar.getTime().getTime());
        }
        return timestampToReturn;
    }

    /**
     * Sets the start date for date-based query.
     */
    private Timestamp setStartDateForCreatedDateQuery(Date dateQueryValue) {
        Timestamp timestampToReturn = null;
        if (currentSQLOperator.equals(queryOperatorsToSQLOperators
                .get("before"))) {
            timestampToReturn = new Timestamp(0);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateQueryValue);
            if (currentSQLOperator.equals(queryOperatorsToSQLOperators
                    .get("after"))) {
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);
            } else {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
            }
            timestampToReturn = new Timestamp(calendar.getTime().getTime());
        }
        return timestampToReturn;
    }

    /**
     * For the START_WITH operator, simply return the LIKE operator.
     */
    private String getOperator(String operator) {
        if (operator.equalsIgnoreCase("START_WITH")) {
            return "LIKE";
        }
        return operator;
    }

    /**
     * Perform query against a specified field. The field value must
     * <code>String</code> type.
     * 
     * @param field_name
     *            the <code>String</code> field to query against
     * @param value
     *            the field value in <code>String</code> type
     * @return a list of users
     */
    private SQLUserSet getUsersByFieldAndGroupMembership(String field_name,
            String value, Collection groupIDs) {
        return getUsersByFieldAndGroupMembership(field_name, value,
                new StringFieldSetter(), groupIDs);
    }

    /**
     * Same as the <code>String</code> variant, but for an <code>int</code>
     * field value, which is wrapped and set as an integer parameter.
     */
    private SQLUserSet getUsersByFieldAndGroupMembership(String field_name,
            int value, Collection groupIDs) {
        Integer integerValue = new Integer(value);
        return getUsersByFieldAndGroupMembership(field_name, integerValue,
                new IntFieldSetter(), groupIDs);
    }

    private SQLUserSet getUsersByFieldAndGroupMembership(String field_name,
            Date value, Collection groupIDs) {
        return getUsersByFieldAndGroupMembership(field_name, value,
                new DateFieldSetter(), groupIDs);
    }

    /**
     * Perform query against a specified field.
     * 
     * @param field_name
     *            the <code>String</code> field to query against
     * @param value
     *            the field value
     * @param setter
     *            object to perform type-specific field setting in the
     *            PreparedStatement
     * @param groupIDs
     *            a Collection of group IDs the users must belong to (can be
     *            null)
     * @return a list of users
     */
    private SQLUserSet getUsersByFieldAndGroupMembership(String field_name,
            Object value, FieldSetter setter, Collection groupIDs) {
        Connection db_connection = getManager().getConnection();
        if (db_connection != null) {
            try {
                StringBuffer sql = new StringBuffer();
                sql.append("SELECT ");
                sql.append(SQLDictionary.getInstance().getSchemaMap("Users")
                        .getTableName());
                sql.append(".* FROM ");
                sql.append(SQLDictionary.getInstance().getSchemaMap("Users")
                        .getTableName());
                sql.append(" WHERE ");
                sql.append("(");
                sql.append(SQLDictionary.getInstance().getSchemaMap("Users")
                        .getColumnName("usertype"));
                sql.append(" = ? OR ");
                sql.append(SQLDictionary.getInstance().getSchemaMap("Users")
                        .getColumnName("usertype"));
                sql.append(" = ?)");
                if (field_name != null) {
                    sql.append(" AND ");
                    sql.append(field_name + " ");
                    sql.append(getOperator(currentSQLOperator));
                    sql.append(" ? ");
                }
                if (groupIDs != null) {
                    addGroupMembershipFilterSql(sql, groupIDs);
                }
                sql.append(" ORDER BY ");
                sql.append(currentSortByUserColumn);
                if (currentSortOrder.equals("SORT_DESCENDING")) {
                    sql.append(" DESC");
                }
                PreparedStatement statement = db_connection
                        .prepareStatement(sql.toString());
                statement.setInt(1, 0);
                statement.setInt(2, 1);
                if (field_name != null) {
                    setter.setField(statement, value);
                }
                setActualMaxHits(statement);
                ResultSet rs = statement.executeQuery();
                SQLUserSet userSet = new SQLUserSet(rs, statement,
                        db_connection, manager);
                adjustUserSet(userSet);
                return userSet;
            } catch (SQLException e) {
                getManager().closeBadConnection(db_connection);
                LOG.error("Error retrieving users from field '" + field_name
                        + "', value '" + value + "'.", e);
                return null;
            }
        } else
            return null;
    }

    /**
     * Adds a group membership filter clause restricting matching users, if
     * groupIDs != null, contains at least one ID and does not contain
     * Integer.MIN_VALUE. Else does nothing.
     */
    private void addGroupMembershipFilterSql(StringBuffer sqlBuffer,
            Collection groupIDs) {
        if (groupIDs == null || groupIDs.isEmpty()
                || groupIDs.contains(new Integer(Integer.MIN_VALUE))) {
            return;
        }
        sqlBuffer.append(" AND ");
        Integer ungroupedUsersGroupID = new Integer(-2147483647);
        if (groupIDs.contains(ungroupedUsersGroupID)) {
            if (groupIDs.size() > 1) {
                sqlBuffer.append("(");
                addUngroupedMembershipFilterSql(sqlBuffer);
                sqlBuffer.append(" OR ");
                groupIDs = new ArrayList(groupIDs);
                groupIDs.remove(ungroupedUsersGroupID);
                addStandardGroupMembershipFilterSql(sqlBuffer, groupIDs);
                sqlBuffer.append(")");
            } else {
                addUngroupedMembershipFilterSql(sqlBuffer);
            }
        } else {
            addStandardGroupMembershipFilterSql(sqlBuffer, groupIDs);
        }
    }

    /**
     * Adds a clause to the group membership filter SQL string with a
     * restriction to only return users who do not belong to any group.
     */
    private void addUngroupedMembershipFilterSql(StringBuffer sqlBuffer) {
        SQLSchemaMap userSchemaMap = SQLDictionary.getInstance()
                .getSchemaMap("Users");
        SQLSchemaMap groupMembershipSchemaMap = SQLDictionary.getInstance()
                .getSchemaMap("UserGroupMembership");
        sqlBuffer.append("(NOT EXISTS (SELECT * FROM ");
        sqlBuffer.append(groupMembershipSchemaMap.getTableName());
        sqlBuffer.append(" WHERE ");
        sqlBuffer.append(userSchemaMap.getTableName());
        sqlBuffer.append(".");
        sqlBuffer.append(userSchemaMap.getColumnName("user_id"));
        sqlBuffer.append(" = ");
        sqlBuffer.append(groupMembershipSchemaMap.getTableName());
        sqlBuffer.append(".");
        sqlBuffer.append(groupMembershipSchemaMap.getColumnName("user_id"));
        sqlBuffer.append("))");
    }

    /**
     * Adds a clause to the group membership filter SQL string with a
     * restriction to only return users who belong to one of a Collection of
     * groups.
     */
    private void addStandardGroupMembershipFilterSql(StringBuffer sqlBuffer,
            Collection groupIDs) {
        if (groupIDs.isEmpty()) {
            return;
        }
        SQLSchemaMap userSchemaMap = SQLDictionary.getInstance()
                .getSchemaMap("Users");
        SQLSchemaMap groupMembershipSchemaMap = SQLDictionary.getInstance()
                .getSchemaMap("UserGroupMembership");
        sqlBuffer.append("(EXISTS (SELECT * FROM ");
        sqlBuffer.append(groupMembershipSchemaMap.getTableName());
        sqlBuffer.append(" WHERE ");
        sqlBuffer.append(userSchemaMap.getTableName());
        sqlBuffer.append(".");
        sqlBuffer.append(userSchemaMap.getColumnName("user_id"));
        sqlBuffer.append(" = ");
        sqlBuffer.append(groupMembershipSchemaMap.getTableName());
        sqlBuffer.append(".");
        sqlBuffer.append(groupMembershipSchemaMap.getColumnName("user_id"));
        sqlBuffer.append(" AND ");
        sqlBuffer.append("(");
        for (Iterator groupIDIterator = groupIDs.iterator(); groupIDIterator
                .hasNext();) {
            Integer nextGroupID = (Integer) groupIDIterator.next();
            sqlBuffer.append(groupMembershipSchemaMap.getTableName());
            sqlBuffer.append(".");
            sqlBuffer.append(groupMembershipSchemaMap.getColumnName("group_id"));
            sqlBuffer.append(" = ");
            sqlBuffer.append(nextGroupID.intValue());
            if (groupIDIterator.hasNext()) {
                sqlBuffer.append(" OR ");
            }
        }
        sqlBuffer.append(")))");
    }

    /**
     * <p>
     * Retrieve <code>User</code>'s matched with the <code>fieldValue</code>
     * . The search string <b>will </b> be
     * interpreted as a wildcard string.
     * 
     * @param field_value
     *            the <code>String</code> field to query against
     * @return a list of users
     */
    public UserSet retrieveUsersByMultipleFields(String field_value) {
        return retrieveUsersByMultipleFieldsAndGroupMembership(field_value,
                Integer.MIN_VALUE);
    }

    /**
     * <p>
     * Returns a set of users of a certain user type.
     * 
     * @param usertype
     *            the usertype to search for
     * @return A set of users
     */
    protected UserSet retrieveUsersByType(int usertype) {
        Connection db_connection = getManager().getConnection();
        if (db_connection != null) {
            try {
                PreparedStatement statement = db_connection
                        .prepareStatement(SQLDictionary.getInstance()
                                .getSQLStatement("retrieveUsersByType"));
                statement.setInt(1, usertype);
                setActualMaxHits(statement);
                ResultSet rs = statement.executeQuery();
                SQLUserSet userSet = new SQLUserSet(rs, statement,
                        db_connection, manager);
                adjustUserSet(userSet);
                return userSet;
            } catch (Exception e) {
                getManager().closeBadConnection(db_connection);
                LOG.error("Error getting users of usertype '" + usertype + "'.",
                        e);
                return null;
            }
        } else
            return null;
    }

    /**
     * <p>
     * Returns a set of users based on group membership.
     * 
     * @param groupID
     *            the group ID to search for
     * @return a set of users
     */
    public UserSet retrieveUsersByGroupMembership(int groupID) {
        Connection db_connection = getManager().getConnection();
        if (db_connection != null) {
            try {
                PreparedStatement statement = db_connection
                        .prepareStatement(SQLDictionary.getInstance()
                                .getSQLStatement("retrieveUsersByGroupMembership"));
                statement.setInt(1, groupID);
                setActualMaxHits(statement);
                ResultSet rs = statement.executeQuery();
                SQLUserSet userSet = new SQLUserSet(rs, statement,
                        db_connection, manager);
                adjustUserSet(userSet);
                return userSet;
            } catch (Exception e) {
                getManager().closeBadConnection(db_connection);
                LOG
                        .error("SQLUserQuery.retrieveUsersByGroupMembership: caught exception (inner) "
                                + "while retrieving users by group: " + e);
                return null;
            }
        } else
            return null;
    }

    /**
     * Returns a set of users who belong to any of the groups represented by the
     * Collection of group IDs.
     * 
     * @param groupIDs
     *            the Collection of group IDs to search for
     * 
     * @return a set of users
     */
    public UserSet retrieveUsersByMultipleGroupMembership(Collection groupIDs) {
        return getUsersByFieldAndGroupMembership(null, null, null, groupIDs);
    }

    /**
     * <p>
     * Retrieve <code>User</code>'s matched with the <code>fieldValue</code>
     * . The search string <b>will </b> be
     * interpreted as a wildcard string.
     * 
     * @param query
     *            the <code>String</code> field to query against
     * @param groupID
     *            group ID to constraint match
     * @return a list of users
     */
    public UserSet retrieveUsersByMultipleFieldsAndGroupMembership(
            String query, int groupID) {
        String term = (new String("%" + query + "%")).toLowerCase();
        Connection db_connection = getManager().getConnection();
        if (db_connection != null) {
            try {
                PreparedStatement statement = null;
                if (groupID == Integer.MIN_VALUE) {
                    statement = db_connection
                            .prepareStatement(SQLDictionary.getInstance()
                                    .getSQLStatement(
                                            "retrieveUsersByMultipleFields"));
                    statement.setString(1, term);
                    statement.setString(2, term);
                    statement.setString(3, term);
                    statement.setString(4, term);
                    statement.setInt(5, 0);
                    statement
                            .setInt(6, 1);
                } else if (groupID == -2147483647) {
                    statement = db_connection
                            .prepareStatement(SQLDictionary.getInstance()
                                    .getSQLStatement(
                                            "retrieveUngroupedUsersByMultipleFields"));
                    statement.setString(1, term);
                    statement.setString(2, term);
                    statement.setString(3, term);
                    statement.setString(4, term);
                    statement.setInt(5, 0);
                    statement
                            .setInt(6, 1);
                } else {
                    statement = db_connection
                            .prepareStatement(SQLDictionary.getInstance()
                                    .getSQLStatement(
                                            "retrieveUsersByMultipleFieldsAndGroupMembership"));
                    statement.setString(1, term);
                    statement.setString(2, term);
                    statement.setString(3, term);
                    statement.setString(4, term);
                    statement.setInt(5, 0);
                    statement
                            .setInt(6, 1);
                    statement.setInt(7, groupID);
                }
                setActualMaxHits(statement);
                ResultSet rs = statement.executeQuery();
                SQLUserSet userSet = new SQLUserSet(rs, statement,
                        db_connection, manager);
                adjustUserSet(userSet);
                return userSet;
            } catch (Exception e) {
                getManager().closeBadConnection(db_connection);
                LOG
                        .error("SQLUserQuery.retrieveUsersByMultipleFieldsAndGroupMembership: caught exception (inner) "
                                + "while retrieving users: " + e);
                return null;
            }
        } else
            return null;
    }

    /**
     * <p>
     * Perform query against the "CREATED_DATE" field. Matches users whose
     * account was created on the same day as <code>date</code>.
     * </p>
     * 
     * @param date
     *            the <code>Date</code> field to query against
     * @param groupID
     *            group ID to constraint match
     * @return a list of users
     */
    public UserSet retrieveUsersByCreatedDateAndGroupMembership(Date date,
            int groupID) {
        Connection db_connection = getManager().getConnection();

        if (db_connection != null) {
            if (date != null) {
                try {

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    Timestamp startDate = new Timestamp(cal.getTime().getTime());
                    cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                    Timestamp endDate = new Timestamp(cal.getTime().getTime());

                    PreparedStatement statement = null;
                    if (groupID == Integer.MIN_VALUE) {
                        statement = db_connection
                                .prepareStatement(SQLDictionary.getInstance()
                                        .getSQLStatement(
                                                "retrieveUsersByCreatedDate"));
                        statement.setTimestamp(1, startDate);
                        statement.setTimestamp(2, endDate);
                        statement.setInt(3, 0);
                        statement.setInt(4, 1);
                    } else if (groupID == -2147483647) {
                        statement = db_connection
                                .prepareStatement(SQLDictionary.getInstance()
                                        .getSQLStatement(
                                                "retrieveUngroupedUsersByCreatedDate"));
                        statement.setTimestamp(1, startDate);
                        statement.setTimestamp(2, endDate);
                        statement.setInt(3, 0);
                        statement.setInt(4, 1);
                    } else {
                        statement = db_connection
                                .prepareStatement(SQLDictionary.getInstance()
                                        .getSQLStatement(
                                                "retrieveUsersByCreatedDateAndGroupMembership"));
                        statement.setTimestamp(1, startDate);
                        statement.setTimestamp(2, endDate);
                        statement.setInt(3, 0);
                        statement.setInt(4, 1);
                        statement.setInt(5, groupID);
                    }
                    setActualMaxHits(statement);
                    ResultSet rs = statement.executeQuery();
                    SQLUserSet userSet = new SQLUserSet(rs, statement,
                            db_connection, manager);
                    adjustUserSet(userSet);
                    return userSet;
                } catch (SQLException e) {
                    getManager().closeBadConnection(db_connection);
                    LOG
                            .error("SQLUserQuery.retrieveUsersByCreatedDateAndGroupMembership: caught exception (inner) "
                                    + "while retrieving users: " + e);
                    return null;
                }
            } else
                return null;
        } else
            return null;
    }

    /**
     * <p>
     * Returns a set of "ungrouped" users, i.e. users who do not belong to any
     * groups.
     * 
     * @return a set of users
     */
    public UserSet retrieveUngroupedUsers() {
        Connection db_connection = getManager().getConnection();
        if (db_connection != null) {
            try {
                PreparedStatement statement = db_connection
                        .prepareStatement(SQLDictionary.getInstance()
                                .getSQLStatement("retrieveUngroupedUsers"));
                statement.setInt(1, 0);
                statement.setInt(2, 1);
                setActualMaxHits(statement);
                ResultSet rs = statement.executeQuery();
                SQLUserSet userSet = new SQLUserSet(rs, statement,
                        db_connection, manager);
                adjustUserSet(userSet);
                return userSet;
            } catch (Exception e) {
                getManager().closeBadConnection(db_connection);
                LOG
                        .error("SQLUserQuery.retrieveUngroupedUsers: caught exception (inner) while "
                                + "retrieving ungrouped users: " + e);
                return null;
            }
        } else
            return null;
    }

    public void setPropertyToSortBy(String propertyID) {
        if (!propertyIDsToUserColumnNames.containsKey(propertyID)) {
            throw new IllegalArgumentException(
                    "Cannot sort by unknown property, " + propertyID);
        }
        currentSortByUserColumn = (String) propertyIDsToUserColumnNames
                .get(propertyID);
    }

    /**
     * Set the sort order of returned hits.
     * 
     * @throws IllegalArgumentException
     *             if the sort order is neither SORT_ASCENDING nor
     *             SORT_DESCENDING
     */
    public void setSortOrder(String sortOrder) {
        if (sortOrder == null
                || (!sortOrder.equals("SORT_ASCENDING") && !sortOrder
                        .equals("SORT_DESCENDING"))) {
            throw new IllegalArgumentException("Invalid sort order, "
                    + sortOrder);
        }
        currentSortOrder = sortOrder;
    }

    /**
     * Set the query operator to use in field and date queries.
     * 
     * @throws IllegalArgumentException
     *             if the operator is not one of the supported query operators
     */
    public void setQueryOperator(String queryOperator) {
        if (queryOperator == null
                || (!queryOperator.equals("equals")
                        && !queryOperator.equals("does-not-equal")
                        && !queryOperator.equals("like")
                        && !queryOperator.equals("start-with")
                        && !queryOperator.equals("before")
                        && !queryOperator.equals("after")
                        && !queryOperator.equals("greater-than") && !queryOperator
                        .equals("less-than"))) {
            throw new IllegalArgumentException(
                    "Query operator not supported, " + queryOperator);
        }
        currentSQLOperator = (String) queryOperatorsToSQLOperators
                .get(queryOperator);
    }

    public UserSet retrieveUsersByFirstAndLastName(String firstName,
            String lastName) {
        String columnName1 = SQLDictionary.getInstance()
                .getSchemaMap("Users").getColumnName("first_name");
        String columnName2 = SQLDictionary.getInstance()
                .getSchemaMap("Users").getColumnName("last_name");
        return getUsersByFirstAndLastName(columnName1, columnName2, firstName,
                lastName);
    }

    /**
     * This private helper method performs a query against two fields.
     * 
     * @param field_name1
     *            the name of the first field
     * @param field_name2
     *            the name of the second field
     * @param value1
     *            the value of the first field
     * @param value2
     *            the value of the second field
     * @return A set of matching users
     */
    private SQLUserSet getUsersByFirstAndLastName(String field_name1,
            String field_name2, Object value1, Object value2) {
        Connection db_connection = getManager().getConnection();
        if (db_connection != null) {
            try {
                StringBuffer sql = new StringBuffer();
                sql.append("SELECT ");
                sql.append(SQLDictionary.getInstance().getSchemaMap("Users")
                        .getTableName());
                sql.append(".* FROM ");
                sql.append(SQLDictionary.getInstance().getSchemaMap("Users")
                        .getTableName());
                sql.append(" WHERE ");
                sql.append("(");
                sql.append(SQLDictionary.getInstance().getSchemaMap("Users")
                        .getColumnName("usertype"));
                sql.append(" = ? OR ");
                sql.append(SQLDictionary.getInstance().getSchemaMap("Users")
                        .getColumnName("usertype"));
                sql.append(" = ?)");
                if (field_name1 != null) {
                    sql.append(" AND ");
                    sql.append(field_name1 + " ");
                    sql.append(getOperator(currentSQLOperator));
                    sql.append(" ? ");
                }
                if (field_name2 != null) {
                    sql.append(" AND ");
                    sql.append(field_name2 + " ");
                    sql.append(getOperator(currentSQLOperator));
                    sql.append(" ? ");
                }

                sql.append(" ORDER BY ");
                sql.append(currentSortByUserColumn);
                if (currentSortOrder.equals("SORT_DESCENDING")) {
                    sql.append(" DESC");
                }
                PreparedStatement statement = db_connection
                        .prepareStatement(sql.toString());
                statement.setInt(1, 0);
                statement.setInt(2, 1);
                statement.setString(3, (String) value1);
                statement.setString(4, (String) value2);
                setActualMaxHits(statement);
                ResultSet rs = statement.executeQuery();
                SQLUserSet userSet = new SQLUserSet(rs, statement,
                        db_connection, manager);
                adjustUserSet(userSet);
                return userSet;
            } catch (SQLException e) {
                getManager().closeBadConnection(db_connection);
                LOG.error("Error retrieving users from field '" + field_name1
                        + "', value1 '" + value1 + "' and field '"
                        + field_name2 + "', value2 '" + value2 + "'.", e);
                return null;
            }
        }
        return null;
    }

    interface FieldSetter {
        void setField(PreparedStatement statement, Object valueToSet)
                throws SQLException;
    }

    private class StringFieldSetter implements FieldSetter {

        public void setField(PreparedStatement statement, Object valueToSet)
                throws SQLException {
            if (currentSQLOperator.equalsIgnoreCase("LIKE")) {
                valueToSet = new StringBuffer().append("%").append(
                        (String) valueToSet).append("%").toString();
            }
            if (currentSQLOperator.equalsIgnoreCase("START_WITH")) {
                valueToSet = new StringBuffer().append((String) valueToSet)
                        .append("%").toString();
            }
            statement.setString(3, (String) valueToSet);
        }

    }

    private class IntFieldSetter implements FieldSetter {
        public void setField(PreparedStatement statement, Object valueToSet)
                throws SQLException {
            statement.setInt(3, ((Integer) valueToSet).intValue());
        }

    }

    private class DateFieldSetter implements FieldSetter {
        public void setField(PreparedStatement statement, Object valueToSet)
                throws SQLException {
            statement.setDate(3, new java.sql.Date(((Date) valueToSet)
                    .getTime()));
        }

    }

}
