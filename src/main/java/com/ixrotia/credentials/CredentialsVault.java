/*
 * Stores and fetches one Credentials object per user and resource. Each object is kept as a
 * document named after the resource, inside a credentials folder under the user's system folder.
 */
package com.ixrotia.credentials;

import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.user.User;

public class CredentialsVault {
	private static String CREDENTIALS_FOLDERNAME = "credentials";

	public static Credentials getCredentials(String resource, User user) throws CredentialsNotFoundException {
		MetaStoreFolder userFolder = EntityUtils.getUserSystemFolder(user, true);
		MetaStoreFolder credentialsFolder = userFolder.getFolder(CREDENTIALS_FOLDERNAME, true);
		MetaStoreDocument credentialsDoc = credentialsFolder.getDocument(resource);
		// Both folder lookups pass true, but getDocument here does not, so an unknown resource
		// reaches this check and raises CredentialsNotFoundException.
		if (credentialsDoc == null) {
			// credentials not found
			throw new CredentialsNotFoundException("Credentials not found for resource: "+resource+" (user: "+user+")");
		}
		return (Credentials)credentialsDoc.getObject();
	}

	public static void setCredentials(String resource, User user, Credentials credentials) {
		MetaStoreFolder userFolder = EntityUtils.getUserSystemFolder(user, true);
		MetaStoreFolder credentialsFolder = userFolder.getFolder(CREDENTIALS_FOLDERNAME, true);
		MetaStoreDocument credentialsDoc = credentialsFolder.getDocument(resource, true);
		// The contents are set before storeContents runs, so the stored document holds the given
		// Credentials.
		credentialsDoc.setContents(credentials);
		credentialsDoc.storeContents();
	}
}
