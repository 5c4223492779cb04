/*
 * Holds one mutable static int whose field name ends in the eight lowercase hex digits of the
 * value it is given.
 */
package app.resources2;

public abstract class AnimIds {

	public static int anim_7f10000c = 0x7f10000c;
}
