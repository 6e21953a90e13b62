package com.garderen.portal.rsm;

/**
 * Turns the bytes of a remote response into text, in the encoding the caller chooses.
 */
public interface ByteToStringConverter {

    public String convertBytes(byte[] bytes);
}
