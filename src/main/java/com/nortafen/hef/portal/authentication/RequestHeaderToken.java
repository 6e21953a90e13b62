package com.nortafen.hef.portal.authentication;

/**
 * This class supports Request component of the Request Header
 * Single Sign On.
 */
public class RequestHeaderToken {
/**
 * Initialize from the specified request component string.
 *
 * @param aRequestHeaderString extract values from this string
 */
   public RequestHeaderToken(String aRequestHeaderString) {
	tokenString = aRequestHeaderString;
	tokenUserName =
		new String (
			aRequestHeaderString);
   }

/**
 * Test driver
 */
   public static void main(String[] args) {
	RequestHeaderToken token = new RequestHeaderToken("testuser");
	System.out.println("\ntoken is " + token.getToken());
	System.out.println("extracted user name is " + token.getUserName());
	}

/**
 * Gets the userName attribute of the RequestHeaderToken object
 *
 * @return The userName value
 */
   public String getUserName() {
      return tokenUserName;
   }

/**
 * Gets the token attribute of the RequestHeaderToken object
 *
 * @return The token value
 */
   public String getToken() {
      return tokenString;
   }

   // public methods
/**
 * The toString method for the object
 *
 * @return String
 */
   public String toString() {
      return getToken();
   }

   // fields
   String tokenString = null;
   String tokenUserName = null;
}
