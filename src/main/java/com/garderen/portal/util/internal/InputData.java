package com.garderen.portal.util.internal;

import java.io.InputStream;

/**
 * The stream reading lives in com.ixrotia.common.InputData; this name joins it.
 */
public class InputData extends com.ixrotia.common.InputData {

    public InputData(byte[] data) {
        super(data);
    }

    /** Reads the whole stream and closes it; null where the read fails. */
    public static InputData getInputData(InputStream inputStream) {
        com.ixrotia.common.InputData read = com.ixrotia.common.InputData.getInputData(inputStream);
        return read == null ? null : new InputData(read.getData());
    }
}
