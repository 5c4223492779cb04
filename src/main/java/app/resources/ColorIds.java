/*
 * Holds two hex integer literals as mutable static int fields.
 */
package app.resources;

public abstract class ColorIds {
	
	public static int color_a = 0x7f130007;
	public static int ThemedDialogTheme = 0x7f1301f1;
	
}
