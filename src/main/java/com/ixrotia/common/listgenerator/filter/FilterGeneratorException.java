/*
 * Exception for filter generators; its four constructors pass an optional message and an optional
 * nested exception straight to WrapperException.
 */
package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.common.internal.WrapperException;

public class FilterGeneratorException extends WrapperException {
    public FilterGeneratorException() {
    }

    public FilterGeneratorException(String msg) {
        super(msg);
    }

    public FilterGeneratorException(Exception nestedException) {
        super(nestedException);
    }

    public FilterGeneratorException(String msg, Exception nestedException) {
        super(msg, nestedException);
    }
}
