/*
 * Failure of folder property removal, declared by DBManager.deleteFolderProperty and
 * clearFolderProperties. Its message and nested cause pass straight to MetaStoreException.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.metastore.MetaStoreException;

public class CannotDeleteFolderPropertiesException extends MetaStoreException {
    public CannotDeleteFolderPropertiesException() {}
    public CannotDeleteFolderPropertiesException(Exception nestedException) {super(nestedException);}
    public CannotDeleteFolderPropertiesException(String message) {super(message);}
    public CannotDeleteFolderPropertiesException(String message, Exception nestedException) {super(message, nestedException);}
}
