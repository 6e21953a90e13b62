/*
 * Binds the native "ntauth" library to a domain credential check.
 */
package com.ixrotia.users.sqlusermanager;

public class NTAuthenticator {
  static {
	  System.loadLibrary("ntauth");
  }
  
  public native int Authenticate(String szUserName, String szDomain, String szPassword);
  
}
