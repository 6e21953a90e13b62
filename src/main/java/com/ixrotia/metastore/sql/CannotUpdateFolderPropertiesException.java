/*
 * Failure declared by DBManager.updateFolderProperty. Its four constructors forward an optional
 * message and an optional nested exception to MetaStoreException.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.metastore.MetaStoreException;

public class CannotUpdateFolderPropertiesException extends MetaStoreException {
    public CannotUpdateFolderPropertiesException() {}
    public CannotUpdateFolderPropertiesException(Exception nestedException) {super(nestedException);}
    public CannotUpdateFolderPropertiesException(String message) {super(message);}
    public CannotUpdateFolderPropertiesException(String message, Exception nestedException) {super(message, nestedException);}
}
