/*
 * Holds forty-four mutable static ints named "style_" plus their hex value, all within 0x7f13xxxx
 * and all distinct. Declaration order is ascending except for one pair. That order has no effect,
 * because each field is set from its own literal when the class initialises and no initialiser
 * reads another field.
 */
package app.resources2;

public abstract class StyleIds {

	/**
	 * 0x7f130152 is 2131951954 in decimal. The top byte 0x7f keeps it and every other value here
	 * positive.
	 */
	public static int style_7f130152 = 0x7f130152;

	public static int style_7f1301c6 = 0x7f1301c6;

	public static int style_7f1301f7 = 0x7f1301f7;

	public static int style_7f13022d = 0x7f13022d;

	public static int style_7f130237 = 0x7f130237;

	public static int style_7f13025c = 0x7f13025c;

	public static int style_7f13035c = 0x7f13035c;

	/**
	 * Starts a run of seven consecutive values, 0x7f13039d through 0x7f1303a3; the next field
	 * jumps to 0x7f1303a5.
	 */
	public static int style_7f13039d = 0x7f13039d;

	public static int style_7f13039e = 0x7f13039e;

	public static int style_7f13039f = 0x7f13039f;

	public static int style_7f1303a0 = 0x7f1303a0;

	public static int style_7f1303a1 = 0x7f1303a1;

	public static int style_7f1303a2 = 0x7f1303a2;

	public static int style_7f1303a3 = 0x7f1303a3;

	public static int style_7f1303a5 = 0x7f1303a5;

	public static int style_7f1303a6 = 0x7f1303a6;

	public static int style_7f1303a7 = 0x7f1303a7;

	public static int style_7f1303b8 = 0x7f1303b8;

	public static int style_7f1303e8 = 0x7f1303e8;

	public static int style_7f130430 = 0x7f130430;

	public static int style_7f130432 = 0x7f130432;

	public static int style_7f130435 = 0x7f130435;

	public static int style_7f13045f = 0x7f13045f;

	public static int style_7f130460 = 0x7f130460;

	public static int style_7f130468 = 0x7f130468;

	public static int style_7f130474 = 0x7f130474;

	/**
	 * Declared before 0x7f130476 although its value is larger, so this list is not strictly sorted
	 * here. Code that scans the declarations expecting ascending order would misplace this entry.
	 */
	public static int style_7f13047a = 0x7f13047a;

	public static int style_7f130476 = 0x7f130476;

	public static int style_7f13047b = 0x7f13047b;

	public static int style_7f130480 = 0x7f130480;

	public static int style_7f130481 = 0x7f130481;

	public static int style_7f130482 = 0x7f130482;

	public static int style_7f130484 = 0x7f130484;

	public static int style_7f130487 = 0x7f130487;

	public static int style_7f130488 = 0x7f130488;

	public static int style_7f130489 = 0x7f130489;

	public static int style_7f1304a1 = 0x7f1304a1;

	public static int style_7f1304a2 = 0x7f1304a2;

	public static int style_7f1304ac = 0x7f1304ac;

	public static int style_7f1304ad = 0x7f1304ad;

	public static int style_7f1304ae = 0x7f1304ae;

	public static int style_7f1304c4 = 0x7f1304c4;

	public static int style_7f1304cc = 0x7f1304cc;

	public static int style_7f1304d0 = 0x7f1304d0;
}
