/*
 * Holds four mutable static ints, each named after its own hex value, all sharing the upper 16
 * bits 0x7f01.
 */
package app.resources2;

public abstract class AttrIds {

	public static int attr_7f010022 = 0x7f010022;

	public static int attr_7f010023 = 0x7f010023;

	public static int attr_7f010024 = 0x7f010024;

	public static int attr_7f010025 = 0x7f010025;
}
