/*
 * Holds one hex integer literal, style_a, as a mutable static field.
 */
package app.resources;

public abstract class StyleIds {
	
	public static int style_a = 0x7f150006;
	
}
