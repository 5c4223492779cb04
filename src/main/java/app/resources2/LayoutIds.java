/*
 * Holds three mutable static ints named "layout_" plus their hex value, all in the 0x7f0bxxxx
 * range.
 */
package app.resources2;

public abstract class LayoutIds {

	public static int layout_7f0b0007 = 0x7f0b0007;

	public static int layout_7f0b002e = 0x7f0b002e;

	public static int layout_7f0b003a = 0x7f0b003a;
}
