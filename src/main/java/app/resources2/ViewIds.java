/*
 * Holds sixty-eight mutable static ints named "view_" followed by the eight lowercase hex digits
 * of their value, all within 0x7f0axxxx, distinct and ascending. Each is set once at class
 * initialisation from its literal and is read as a field load wherever used, so a reassignment by
 * any code changes what later readers see. Since they are not constant expressions, they cannot be
 * switch case labels.
 */
package app.resources2;

public abstract class ViewIds {

	/**
	 * 0x7f0a0109 is 2131362057 in decimal, the smallest value in this class.
	 */
	public static int view_7f0a0109 = 0x7f0a0109;

	public static int view_7f0a011a = 0x7f0a011a;

	public static int view_7f0a011c = 0x7f0a011c;

	public static int view_7f0a012e = 0x7f0a012e;

	public static int view_7f0a0158 = 0x7f0a0158;

	public static int view_7f0a0159 = 0x7f0a0159;

	public static int view_7f0a01dd = 0x7f0a01dd;

	public static int view_7f0a022c = 0x7f0a022c;

	public static int view_7f0a0272 = 0x7f0a0272;

	public static int view_7f0a0273 = 0x7f0a0273;

	public static int view_7f0a0274 = 0x7f0a0274;

	public static int view_7f0a0277 = 0x7f0a0277;

	public static int view_7f0a0279 = 0x7f0a0279;

	public static int view_7f0a027a = 0x7f0a027a;

	public static int view_7f0a027c = 0x7f0a027c;

	public static int view_7f0a0283 = 0x7f0a0283;

	public static int view_7f0a028f = 0x7f0a028f;

	public static int view_7f0a0291 = 0x7f0a0291;

	public static int view_7f0a0292 = 0x7f0a0292;

	public static int view_7f0a0293 = 0x7f0a0293;

	public static int view_7f0a0294 = 0x7f0a0294;

	/**
	 * Starts a run of six consecutive values, 0x7f0a029d through 0x7f0a02a2.
	 */
	public static int view_7f0a029d = 0x7f0a029d;

	public static int view_7f0a029e = 0x7f0a029e;

	public static int view_7f0a029f = 0x7f0a029f;

	public static int view_7f0a02a0 = 0x7f0a02a0;

	public static int view_7f0a02a1 = 0x7f0a02a1;

	public static int view_7f0a02a2 = 0x7f0a02a2;

	public static int view_7f0a02a5 = 0x7f0a02a5;

	public static int view_7f0a02a6 = 0x7f0a02a6;

	public static int view_7f0a02a7 = 0x7f0a02a7;

	public static int view_7f0a02a8 = 0x7f0a02a8;

	public static int view_7f0a02ac = 0x7f0a02ac;

	public static int view_7f0a02ae = 0x7f0a02ae;

	public static int view_7f0a02b2 = 0x7f0a02b2;

	/**
	 * Starts a run of six consecutive values, 0x7f0a02c0 through 0x7f0a02c5.
	 */
	public static int view_7f0a02c0 = 0x7f0a02c0;

	public static int view_7f0a02c1 = 0x7f0a02c1;

	public static int view_7f0a02c2 = 0x7f0a02c2;

	public static int view_7f0a02c3 = 0x7f0a02c3;

	public static int view_7f0a02c4 = 0x7f0a02c4;

	public static int view_7f0a02c5 = 0x7f0a02c5;

	/**
	 * Starts the longest consecutive run in the class: fourteen values from 0x7f0a02e8 to
	 * 0x7f0a02f5.
	 */
	public static int view_7f0a02e8 = 0x7f0a02e8;

	public static int view_7f0a02e9 = 0x7f0a02e9;

	public static int view_7f0a02ea = 0x7f0a02ea;

	public static int view_7f0a02eb = 0x7f0a02eb;

	public static int view_7f0a02ec = 0x7f0a02ec;

	public static int view_7f0a02ed = 0x7f0a02ed;

	public static int view_7f0a02ee = 0x7f0a02ee;

	public static int view_7f0a02ef = 0x7f0a02ef;

	public static int view_7f0a02f0 = 0x7f0a02f0;

	public static int view_7f0a02f1 = 0x7f0a02f1;

	public static int view_7f0a02f2 = 0x7f0a02f2;

	public static int view_7f0a02f3 = 0x7f0a02f3;

	public static int view_7f0a02f4 = 0x7f0a02f4;

	public static int view_7f0a02f5 = 0x7f0a02f5;

	public static int view_7f0a0359 = 0x7f0a0359;

	public static int view_7f0a037e = 0x7f0a037e;

	public static int view_7f0a0392 = 0x7f0a0392;

	public static int view_7f0a0393 = 0x7f0a0393;

	public static int view_7f0a03d9 = 0x7f0a03d9;

	public static int view_7f0a03da = 0x7f0a03da;

	/**
	 * Starts a run of six consecutive values, 0x7f0a03dd through 0x7f0a03e2.
	 */
	public static int view_7f0a03dd = 0x7f0a03dd;

	public static int view_7f0a03de = 0x7f0a03de;

	public static int view_7f0a03df = 0x7f0a03df;

	public static int view_7f0a03e0 = 0x7f0a03e0;

	public static int view_7f0a03e1 = 0x7f0a03e1;

	public static int view_7f0a03e2 = 0x7f0a03e2;

	public static int view_7f0a040b = 0x7f0a040b;

	/**
	 * Largest value in the class. A new field keeps the pattern only if its name suffix equals its
	 * own hex value and that value is unused above.
	 */
	public static int view_7f0a0424 = 0x7f0a0424;
}
