/*
 * Declares a cursor over users: next, getUser and close.
 */
package com.ixrotia.users;

public interface UserSet {

  public boolean next();

  public boolean next(int pos);

  public User getUser();

  public void close();

}
