/*
 * Folder lookup failure declared by DBManager.getFolderByUID and getFolderByPath.
 * FolderNotFoundException extends it to mark the not-found case.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.metastore.MetaStoreException;

public class CannotLoadFolderException extends MetaStoreException {
    public CannotLoadFolderException() {}
    public CannotLoadFolderException(Exception nestedException) {super(nestedException);}
    public CannotLoadFolderException(String message) {super(message);}
    public CannotLoadFolderException(String message, Exception nestedException) {super(message, nestedException);}
}
