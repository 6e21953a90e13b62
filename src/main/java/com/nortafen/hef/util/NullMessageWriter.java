package com.nortafen.hef.util;

/**
 * The NullMessageWriter will in effect suppress all messages provided to it.
 *
 */
public final class NullMessageWriter implements MessageWriter {

  /**
   * does nothing, this allows us to redirect messages
   * to null (e.g. does nothing)
   * @param msg The message to write out.
   */
	public void writeMessage(String msg) {
    return;
  }

  /**
   * does nothing, this allows us to redirect messages
   * to null (e.g. does nothing)
   * @param msg The message to write out.
   */
  public void writeError(String msg) {
    return;
  }
}
