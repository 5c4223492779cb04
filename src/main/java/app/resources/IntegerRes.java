/*
 * Keeps one integer resource id from R in a static field.
 */
package app.resources;

public abstract class IntegerRes {

	public static int thumb_corner_radius = R.integer.thumb_corner_radius;
}
