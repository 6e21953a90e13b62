package com.ixrotia.metastore.sql;

public class FolderNotFoundException extends CannotLoadFolderException {
    public FolderNotFoundException() {}
    public FolderNotFoundException(Exception nestedException) {super(nestedException);}
    public FolderNotFoundException(String message) {super(message);}
    public FolderNotFoundException(String message, Exception nestedException) {super(message, nestedException);}
}
