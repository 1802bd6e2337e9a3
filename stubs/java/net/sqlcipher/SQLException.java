/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException (SQLCipher ships only Android native
 * libraries, which cannot load on the JVM). Unchecked, as in SQLCipher.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {
	public SQLException(String message, Throwable cause) {
		super(message, cause);
	}
}
