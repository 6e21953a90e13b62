/*
 * Failure declared by DBManager.loadFolderProperties. Its four constructors forward an optional
 * message and an optional nested exception to MetaStoreException.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.metastore.MetaStoreException;

public class CannotLoadFolderPropertiesException extends MetaStoreException {
    public CannotLoadFolderPropertiesException() {}
    public CannotLoadFolderPropertiesException(Exception nestedException) {super(nestedException);}
    public CannotLoadFolderPropertiesException(String message) {super(message);}
    public CannotLoadFolderPropertiesException(String message, Exception nestedException) {super(message, nestedException);}
}
