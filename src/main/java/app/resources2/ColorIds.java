/*
 * Holds fourteen mutable static ints named "color_" plus their value in hex, all within
 * 0x7f08xxxx, distinct and listed in ascending order.
 */
package app.resources2;

/**
 * Abstract with no abstract members, so it cannot be instantiated and exists only to hold these
 * static fields.
 */
public abstract class ColorIds {

	public static int color_7f080195 = 0x7f080195;

	public static int color_7f0801c9 = 0x7f0801c9;

	public static int color_7f0801e7 = 0x7f0801e7;

	public static int color_7f0801ef = 0x7f0801ef;

	public static int color_7f080208 = 0x7f080208;

	public static int color_7f08020a = 0x7f08020a;

	public static int color_7f080217 = 0x7f080217;

	public static int color_7f080218 = 0x7f080218;

	public static int color_7f080219 = 0x7f080219;

	public static int color_7f080222 = 0x7f080222;

	public static int color_7f080223 = 0x7f080223;

	public static int color_7f080225 = 0x7f080225;

	public static int color_7f08022b = 0x7f08022b;

	public static int color_7f08023c = 0x7f08023c;
}
