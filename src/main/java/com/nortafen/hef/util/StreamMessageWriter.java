package com.nortafen.hef.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Reports messages and errors to specified output streams
 */
public final class StreamMessageWriter implements MessageWriter {
	protected OutputStream m_ErrorOutputStream;
	protected OutputStream m_MessageOutputStream;

	/**
	 * Creates a new {@link com.nortafen.hef.util.StreamMessageWriter} that will send messages
	 * and errors to the same {@link java.io.OutputStream}
	 */
	public StreamMessageWriter(OutputStream anOutputStream) {
		// Both kinds then share one stream, in call order.
		this(anOutputStream, anOutputStream);
	}

	/**
	 * Creates a new {@link com.nortafen.hef.util.StreamMessageWriter} with the specified streams
	 */
	public StreamMessageWriter(OutputStream anErrorOutputStream, OutputStream aMessageOutputStream) {
		m_ErrorOutputStream = anErrorOutputStream;
		m_MessageOutputStream = aMessageOutputStream;
	}

	public void writeError(String message) {
		try {
			// Uses the platform default charset and "\n" on every platform. Each write is flushed,
			// and write failures are silently dropped. The streams are never closed here, so the
			// caller owns them.
			m_ErrorOutputStream.write((message + "\n").getBytes());
			m_ErrorOutputStream.flush();
		} catch (IOException e) {}
	}

	public void writeMessage(String message) {
		try {
			m_MessageOutputStream.write((message + "\n").getBytes());
			m_MessageOutputStream.flush();
		} catch (IOException e) {}
	}

	/**
	 * Returns the error output stream
	 */
	public OutputStream getErrorOutputStream() {
		return m_ErrorOutputStream;
	}

	/**
	 * Returns the message output stream
	 */
	public OutputStream getMessageOutputStream() {
		return m_MessageOutputStream;
	}
}
