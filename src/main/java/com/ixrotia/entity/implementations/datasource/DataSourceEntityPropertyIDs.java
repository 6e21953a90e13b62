/*
 * Shared string keys naming user and user group properties. Several constants differ from the keys
 * they hold: REALM holds "domain" and USER_GROUP_NAME holds "title".
 */
package com.ixrotia.entity.implementations.datasource;

public interface DataSourceEntityPropertyIDs {
  
  // User properties
  public static final String UID = "uid";
  public static final String ID = "id";
  public static final String CREATED_DATE = "created_date";
  public static final String USERNAME = "username"; 
  public static final String LOGON = "logon";
  public static final String REALM = "domain";
  public static final String FIRST_NAME = "firstname";
  public static final String LAST_NAME = "lastname";
  public static final String EMAIL = "email";
  public static final String DAY_PHONE = "day_phone";
  
  // User group properties
  public static final String USER_GROUP_NAME = "title";
  public static final String USER_GROUP_DESCRIPTION = "description";
  
}
