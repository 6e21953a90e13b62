/*
 * A MetaStoreException subtype whose four constructors forward an optional message and an optional
 * nested exception to the superclass unchanged.
 */
package com.ixrotia.metastore.sql;

import com.ixrotia.metastore.MetaStoreException;

public class CannotReserveHierarchyException extends MetaStoreException {
    public CannotReserveHierarchyException() {}
    public CannotReserveHierarchyException(Exception nestedException) {super(nestedException);}
    public CannotReserveHierarchyException(String message) {super(message);}
    public CannotReserveHierarchyException(String message, Exception nestedException) {super(message, nestedException);}
}
