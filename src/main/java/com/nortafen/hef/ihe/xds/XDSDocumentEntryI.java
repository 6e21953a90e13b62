/*
 * Read access to a registry document entry's metadata as strings; XDSDocumentEntry implements it
 * by reading one named slot per getter.
 */
package com.nortafen.hef.ihe.xds;

import javax.xml.registry.infomodel.ExtrinsicObject;

public interface XDSDocumentEntryI extends ExtrinsicObject {

	String getAuthorDepartment();

	String getAuthorInstitution();

	String getAuthorPerson();

	String getCreationTime();

	String getLanguageCode();

	String getLegalAuthenticator();

	String getServiceStartTime();

	String getSourcePatientId();

	String getURI();
}
