/*
 * Sends errors to the standard error stream and ordinary messages to standard output, one line per
 * call.
 */
package com.nortafen.hef.util;

public final class StandardMessageWriter implements MessageWriter {
    public void writeError(String message) {
        System.err.println(message);
    }

    public void writeMessage(String message) {
        System.out.println(message);
    }
}
