/*
 * Holds twenty-nine mutable static ints named "menu_" plus the hex of their value, all in the
 * 0x7f0dxxxx range, distinct and in ascending order. They are plain static fields, so they can be
 * reassigned and cannot be used as switch labels.
 */
package app.resources2;

public abstract class MenuIds {

	/**
	 * 0x7f0d004c is 2131558476 in decimal, which is the form an int takes when printed by default.
	 */
	public static int menu_7f0d004c = 0x7f0d004c;

	public static int menu_7f0d0050 = 0x7f0d0050;

	public static int menu_7f0d0051 = 0x7f0d0051;

	/**
	 * Starts a run of eight consecutive values, 0x7f0d0053 through 0x7f0d005a.
	 */
	public static int menu_7f0d0053 = 0x7f0d0053;

	public static int menu_7f0d0054 = 0x7f0d0054;

	public static int menu_7f0d0055 = 0x7f0d0055;

	public static int menu_7f0d0056 = 0x7f0d0056;

	public static int menu_7f0d0057 = 0x7f0d0057;

	public static int menu_7f0d0058 = 0x7f0d0058;

	public static int menu_7f0d0059 = 0x7f0d0059;

	public static int menu_7f0d005a = 0x7f0d005a;

	/**
	 * From here the values jump from the 0x7f0d005x range to 0x7f0d0087 and continue upward to
	 * 0x7f0d00c2.
	 */
	public static int menu_7f0d0087 = 0x7f0d0087;

	public static int menu_7f0d0088 = 0x7f0d0088;

	public static int menu_7f0d0089 = 0x7f0d0089;

	public static int menu_7f0d008b = 0x7f0d008b;

	public static int menu_7f0d008c = 0x7f0d008c;

	public static int menu_7f0d008d = 0x7f0d008d;

	public static int menu_7f0d00a9 = 0x7f0d00a9;

	public static int menu_7f0d00aa = 0x7f0d00aa;

	public static int menu_7f0d00ab = 0x7f0d00ab;

	public static int menu_7f0d00ad = 0x7f0d00ad;

	public static int menu_7f0d00af = 0x7f0d00af;

	public static int menu_7f0d00b2 = 0x7f0d00b2;

	public static int menu_7f0d00b3 = 0x7f0d00b3;

	public static int menu_7f0d00b6 = 0x7f0d00b6;

	public static int menu_7f0d00b8 = 0x7f0d00b8;

	public static int menu_7f0d00b9 = 0x7f0d00b9;

	public static int menu_7f0d00c1 = 0x7f0d00c1;

	public static int menu_7f0d00c2 = 0x7f0d00c2;
}
