/*
 * Holds sixteen mutable static ints named "bool_" plus the eight hex digits of their value, all in
 * the 0x7f06xxxx range and all distinct. They are not final, so they are not compile-time
 * constants and any code can reassign them.
 */
package app.resources2;

/**
 * Abstract with no abstract members, so it cannot be instantiated and only groups these static
 * fields.
 */
public abstract class BoolIds {

	public static int bool_7f0600dc = 0x7f0600dc;

	public static int bool_7f0600f8 = 0x7f0600f8;

	public static int bool_7f0600fc = 0x7f0600fc;

	public static int bool_7f0600fd = 0x7f0600fd;

	public static int bool_7f0600fe = 0x7f0600fe;

	public static int bool_7f0600ff = 0x7f0600ff;

	/**
	 * The values jump here from the 0x7f0600xx run to 0x7f0603xx; nothing in this class relies on
	 * the values being consecutive.
	 */
	public static int bool_7f0603c7 = 0x7f0603c7;

	public static int bool_7f0603c8 = 0x7f0603c8;

	public static int bool_7f0603c9 = 0x7f0603c9;

	public static int bool_7f0603ca = 0x7f0603ca;

	public static int bool_7f0603cb = 0x7f0603cb;

	public static int bool_7f0603d0 = 0x7f0603d0;

	public static int bool_7f0603e9 = 0x7f0603e9;

	public static int bool_7f060404 = 0x7f060404;

	public static int bool_7f060405 = 0x7f060405;

	public static int bool_7f060408 = 0x7f060408;
}
