/*
 * Holds three hex integer literals and two R.raw resource IDs as static fields.
 */
package app.resources;

public abstract class MenuIds {
	
	public static int menu_a = 0x7f110008;
	public static int menu_b = 0x7f110009;
	public static int menu_c = 0x7f11000a;

	public static int welcomeImage1 = R.raw.welcome_image1;
	public static int welcomeImage2 = R.raw.welcome_image2;
}
