/*
 * A MetaStoreException subtype whose four constructors forward an optional message and an optional
 * nested exception to the superclass unchanged.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.metastore.MetaStoreException;

public class CannotReleaseHierarchyException extends MetaStoreException {
    public CannotReleaseHierarchyException() {}
    public CannotReleaseHierarchyException(Exception nestedException) {super(nestedException);}
    public CannotReleaseHierarchyException(String message) {super(message);}
    public CannotReleaseHierarchyException(String message, Exception nestedException) {super(message, nestedException);}
}
