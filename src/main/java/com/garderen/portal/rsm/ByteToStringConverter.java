package com.garderen.portal.rsm;

public interface ByteToStringConverter {
}
