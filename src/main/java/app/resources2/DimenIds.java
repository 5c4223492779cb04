/*
 * Holds one hundred mutable static int fields named "dimen_" followed by the lowercase eight-digit
 * hex of the initial value, so a number seen at run time can be matched to its field by reading
 * the suffix. Every value shares the upper half 0x7f07, is distinct, and appears in ascending
 * order. The fields are assigned once when the class is initialised on its first active use, and
 * each use is an ordinary field read. Because they are not final, they are not constant
 * expressions: they cannot serve as switch case labels or annotation values, and other code may
 * overwrite them.
 */
package app.resources2;

/**
 * The fields are neither final nor volatile, so a reassignment made on one thread is not
 * guaranteed to be seen by another thread without synchronisation.
 */
public abstract class DimenIds {

	/**
	 * Worked example: 0x7f0700a7 is 2131165351 in decimal. The top byte 0x7f is below 0x80, so
	 * this value and every other one here is a positive int.
	 */
	public static int dimen_7f0700a7 = 0x7f0700a7;

	public static int dimen_7f0700a8 = 0x7f0700a8;

	public static int dimen_7f0700a9 = 0x7f0700a9;

	public static int dimen_7f0700ae = 0x7f0700ae;

	public static int dimen_7f0700af = 0x7f0700af;

	public static int dimen_7f0700b1 = 0x7f0700b1;

	public static int dimen_7f0700b2 = 0x7f0700b2;

	public static int dimen_7f0700b6 = 0x7f0700b6;

	public static int dimen_7f0700ba = 0x7f0700ba;

	public static int dimen_7f0700bb = 0x7f0700bb;

	public static int dimen_7f0700c0 = 0x7f0700c0;

	public static int dimen_7f0700c6 = 0x7f0700c6;

	public static int dimen_7f0700cf = 0x7f0700cf;

	public static int dimen_7f0700d0 = 0x7f0700d0;

	public static int dimen_7f0700d3 = 0x7f0700d3;

	public static int dimen_7f0700d5 = 0x7f0700d5;

	public static int dimen_7f0700d6 = 0x7f0700d6;

	/**
	 * Starts a run of seven consecutive values, 0x7f07013c through 0x7f070142.
	 */
	public static int dimen_7f07013c = 0x7f07013c;

	public static int dimen_7f07013d = 0x7f07013d;

	public static int dimen_7f07013e = 0x7f07013e;

	public static int dimen_7f07013f = 0x7f07013f;

	public static int dimen_7f070140 = 0x7f070140;

	public static int dimen_7f070141 = 0x7f070141;

	public static int dimen_7f070142 = 0x7f070142;

	public static int dimen_7f070145 = 0x7f070145;

	public static int dimen_7f070149 = 0x7f070149;

	public static int dimen_7f07014b = 0x7f07014b;

	public static int dimen_7f07015a = 0x7f07015a;

	public static int dimen_7f07017d = 0x7f07017d;

	public static int dimen_7f07017f = 0x7f07017f;

	public static int dimen_7f070181 = 0x7f070181;

	public static int dimen_7f070182 = 0x7f070182;

	public static int dimen_7f0701dd = 0x7f0701dd;

	public static int dimen_7f07024e = 0x7f07024e;

	public static int dimen_7f07024f = 0x7f07024f;

	public static int dimen_7f070261 = 0x7f070261;

	public static int dimen_7f070263 = 0x7f070263;

	public static int dimen_7f07026c = 0x7f07026c;

	public static int dimen_7f07026d = 0x7f07026d;

	public static int dimen_7f070270 = 0x7f070270;

	public static int dimen_7f070273 = 0x7f070273;

	public static int dimen_7f0702b7 = 0x7f0702b7;

	public static int dimen_7f0702b8 = 0x7f0702b8;

	public static int dimen_7f0702b9 = 0x7f0702b9;

	public static int dimen_7f0702bf = 0x7f0702bf;

	public static int dimen_7f0702c2 = 0x7f0702c2;

	/**
	 * Starts a run of ten consecutive values, 0x7f0702c7 through 0x7f0702d0.
	 */
	public static int dimen_7f0702c7 = 0x7f0702c7;

	public static int dimen_7f0702c8 = 0x7f0702c8;

	public static int dimen_7f0702c9 = 0x7f0702c9;

	public static int dimen_7f0702ca = 0x7f0702ca;

	public static int dimen_7f0702cb = 0x7f0702cb;

	public static int dimen_7f0702cc = 0x7f0702cc;

	public static int dimen_7f0702cd = 0x7f0702cd;

	public static int dimen_7f0702ce = 0x7f0702ce;

	public static int dimen_7f0702cf = 0x7f0702cf;

	public static int dimen_7f0702d0 = 0x7f0702d0;

	public static int dimen_7f0702d4 = 0x7f0702d4;

	public static int dimen_7f0702d5 = 0x7f0702d5;

	public static int dimen_7f0702db = 0x7f0702db;

	public static int dimen_7f0702dc = 0x7f0702dc;

	public static int dimen_7f0702de = 0x7f0702de;

	public static int dimen_7f0702e3 = 0x7f0702e3;

	public static int dimen_7f0702e4 = 0x7f0702e4;

	public static int dimen_7f070304 = 0x7f070304;

	public static int dimen_7f070305 = 0x7f070305;

	public static int dimen_7f070307 = 0x7f070307;

	public static int dimen_7f07030b = 0x7f07030b;

	public static int dimen_7f07030c = 0x7f07030c;

	public static int dimen_7f07030d = 0x7f07030d;

	/**
	 * Starts a run of five consecutive values, 0x7f070319 through 0x7f07031d.
	 */
	public static int dimen_7f070319 = 0x7f070319;

	public static int dimen_7f07031a = 0x7f07031a;

	public static int dimen_7f07031b = 0x7f07031b;

	public static int dimen_7f07031c = 0x7f07031c;

	public static int dimen_7f07031d = 0x7f07031d;

	public static int dimen_7f070333 = 0x7f070333;

	public static int dimen_7f070335 = 0x7f070335;

	public static int dimen_7f070347 = 0x7f070347;

	public static int dimen_7f070352 = 0x7f070352;

	public static int dimen_7f070353 = 0x7f070353;

	public static int dimen_7f070354 = 0x7f070354;

	public static int dimen_7f07035f = 0x7f07035f;

	public static int dimen_7f070361 = 0x7f070361;

	public static int dimen_7f070366 = 0x7f070366;

	public static int dimen_7f07036b = 0x7f07036b;

	public static int dimen_7f070371 = 0x7f070371;

	public static int dimen_7f070374 = 0x7f070374;

	public static int dimen_7f070376 = 0x7f070376;

	public static int dimen_7f07037a = 0x7f07037a;

	public static int dimen_7f07037b = 0x7f07037b;

	public static int dimen_7f07037c = 0x7f07037c;

	public static int dimen_7f07037d = 0x7f07037d;

	public static int dimen_7f07037e = 0x7f07037e;

	public static int dimen_7f07037f = 0x7f07037f;

	public static int dimen_7f070381 = 0x7f070381;

	public static int dimen_7f070387 = 0x7f070387;

	public static int dimen_7f07038e = 0x7f07038e;

	public static int dimen_7f07038f = 0x7f07038f;

	public static int dimen_7f070390 = 0x7f070390;

	public static int dimen_7f070391 = 0x7f070391;

	/**
	 * Largest value in the class. A new field keeps the pattern only if its name suffix equals its
	 * own hex value and that value is not already used above.
	 */
	public static int dimen_7f070396 = 0x7f070396;
}
