package com.nortafen.hef.util;

/**
 * The MessageWriter interface provides an api to write messages to the system printer/log
 *
 */
public interface MessageWriter {

	/**
	 * Writes the message to the message handler (used for debugging)
	 *
	 * @param msg The message to write out.
	 */
	public void writeMessage(String msg);

	/**
	 * Writes the error message to the message handler, used to report serious issues
	 *
	 * @param msg The message to write out.
	 */
	public void writeError(String msg);

}
