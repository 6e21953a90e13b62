package com.ixrotia.metastore.sql;

public class DocumentNotFoundException extends CannotLoadDocumentException {
    public DocumentNotFoundException() {}
    public DocumentNotFoundException(Exception nestedException) {super(nestedException);}
    public DocumentNotFoundException(String message) {super(message);}
    public DocumentNotFoundException(String message, Exception nestedException) {super(message, nestedException);}
}
