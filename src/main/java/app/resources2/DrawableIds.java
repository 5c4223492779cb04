/*
 * Holds eight mutable static ints named "drawable_" plus their hex value, all between 0x7f020019
 * and 0x7f020021 in ascending order.
 */
package app.resources2;

/**
 * Abstract with no abstract members, so it cannot be instantiated directly and only groups the
 * fields.
 */
public abstract class DrawableIds {

	public static int drawable_7f020019 = 0x7f020019;

	public static int drawable_7f02001a = 0x7f02001a;

	public static int drawable_7f02001b = 0x7f02001b;

	public static int drawable_7f02001c = 0x7f02001c;

	public static int drawable_7f02001e = 0x7f02001e;

	public static int drawable_7f02001f = 0x7f02001f;

	public static int drawable_7f020020 = 0x7f020020;

	public static int drawable_7f020021 = 0x7f020021;
}
