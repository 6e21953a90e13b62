/*
 * Failure declared by DBManager.updateFolderParent. Its four constructors forward an optional
 * message and an optional nested exception to MetaStoreException.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.metastore.MetaStoreException;

public class CannotUpdateFolderException extends MetaStoreException {
    public CannotUpdateFolderException() {}
    public CannotUpdateFolderException(Exception nestedException) {super(nestedException);}
    public CannotUpdateFolderException(String message) {super(message);}
    public CannotUpdateFolderException(String message, Exception nestedException) {super(message, nestedException);}
}
