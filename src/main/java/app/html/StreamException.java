package app.html;

import java.io.IOException;

// exception raised when an error occurs in a stream

final class StreamException extends IOException {
	/**
	 * Callers can catch this as an ordinary IOException.
	 */
	public StreamException(String reason) {
		super(reason);
	}
}
