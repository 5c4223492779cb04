/*
 * Holds thirty-four mutable static ints, each named "string_" plus the eight hex digits it is set
 * to, all within 0x7f12xxxx. The values are distinct and ascending. None is final, so the compiler
 * does not inline them and every use reads the current field value.
 */
package app.resources2;

public abstract class StringIds {

	/**
	 * 0x7f1200bf equals 2131886271 in decimal. The name suffix here is the value in lowercase hex,
	 * padded to eight digits.
	 */
	public static int string_7f1200bf = 0x7f1200bf;

	public static int string_7f1200c0 = 0x7f1200c0;

	public static int string_7f1200c1 = 0x7f1200c1;

	public static int string_7f1200c2 = 0x7f1200c2;

	public static int string_7f1200d9 = 0x7f1200d9;

	public static int string_7f1200da = 0x7f1200da;

	public static int string_7f1200db = 0x7f1200db;

	public static int string_7f1200e2 = 0x7f1200e2;

	public static int string_7f120128 = 0x7f120128;

	public static int string_7f12012b = 0x7f12012b;

	public static int string_7f1201cc = 0x7f1201cc;

	public static int string_7f1201dc = 0x7f1201dc;

	public static int string_7f120233 = 0x7f120233;

	public static int string_7f120234 = 0x7f120234;

	public static int string_7f120235 = 0x7f120235;

	public static int string_7f120243 = 0x7f120243;

	/**
	 * Starts a run of six consecutive values, 0x7f12024c through 0x7f120251.
	 */
	public static int string_7f12024c = 0x7f12024c;

	public static int string_7f12024d = 0x7f12024d;

	public static int string_7f12024e = 0x7f12024e;

	public static int string_7f12024f = 0x7f12024f;

	public static int string_7f120250 = 0x7f120250;

	public static int string_7f120251 = 0x7f120251;

	public static int string_7f12025c = 0x7f12025c;

	public static int string_7f12025d = 0x7f12025d;

	public static int string_7f120262 = 0x7f120262;

	public static int string_7f120263 = 0x7f120263;

	public static int string_7f12026b = 0x7f12026b;

	/**
	 * Starts a run of five consecutive values, 0x7f120272 through 0x7f120276.
	 */
	public static int string_7f120272 = 0x7f120272;

	public static int string_7f120273 = 0x7f120273;

	public static int string_7f120274 = 0x7f120274;

	public static int string_7f120275 = 0x7f120275;

	public static int string_7f120276 = 0x7f120276;

	public static int string_7f1202a7 = 0x7f1202a7;

	/**
	 * Largest value in the class. A new field keeps the pattern by using a name whose suffix is
	 * its own hex value and a value not already listed.
	 */
	public static int string_7f120336 = 0x7f120336;
}
