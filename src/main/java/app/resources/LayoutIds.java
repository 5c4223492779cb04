/*
 * Pairs seven hex integer literals with four fields copied from R.integer.
 */
package app.resources;

public abstract class LayoutIds {
	
	public static int layout_a = 0x7f0b0004;
	public static int layout_b = 0x7f0b0005;
	public static int layout_c = 0x7f0b0006;
	public static int layout_d = 0x7f0b004c;
	public static int layout_e = 0x7f0b004d;
	public static int layout_f = 0x7f0b004e;
	public static int layout_g = 0x7f0b004f;

	/**
	 * These hold resource IDs of integer resources, not the integers themselves; read the numbers
	 * with Resources.getInteger.
	 */
	public static int thumb_size_large = R.integer.thumb_size_large;
	public static int thumb_size_medium = R.integer.thumb_size_medium;
	public static int thumb_size_small = R.integer.thumb_size_small;
	public static int thumbnailSize = R.integer.thumb_corner_radius;
}
