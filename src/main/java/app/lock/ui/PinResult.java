/*
 * Plain holder for a PIN check outcome: validity flag, PIN and further fields.
 */
package app.lock.ui;

public class PinResult {
	boolean valid;
	String pin;
	String email;
	String question;
	String answer;
	String storageLocation;
}
