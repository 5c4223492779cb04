package app.lock.ui;

/**
 * Outcome of a PIN check: a validity flag and the entered digits.
 */
public class PinResult {
	boolean valid;
	String pin;
	String reserved1;
	String reserved2;
	String reserved3;
	String reserved4;
}
