/*
 * Checked exception raised when no stored Credentials exist for a resource.
 */
package com.ixrotia.credentials;

public class CredentialsNotFoundException extends Exception {
	public CredentialsNotFoundException(String message){
		super(message);
	}
}
