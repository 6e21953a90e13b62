package com.ixrotia.common.internal;

public class SignedObjectUtils {
}
