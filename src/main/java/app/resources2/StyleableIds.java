/*
 * Holds sixty-two mutable static ints named "styleable_" plus their hex value, all within
 * 0x7f04xxxx, distinct and in ascending order. Its upper half, 0x7f04, differs from AttrIds'
 * 0x7f01, so a value here never equals an AttrIds value. The fields are assigned when the class
 * initialises and can be reassigned afterwards, so they are unusable as switch labels or
 * annotation arguments.
 */
package app.resources2;

public abstract class StyleableIds {

	/**
	 * 0x7f040093 is 2130968723 in decimal. Like every value here it is positive, because the top
	 * byte 0x7f is below 0x80.
	 */
	public static int styleable_7f040093 = 0x7f040093;

	public static int styleable_7f0400ac = 0x7f0400ac;

	public static int styleable_7f0400d0 = 0x7f0400d0;

	public static int styleable_7f0400fd = 0x7f0400fd;

	public static int styleable_7f04011b = 0x7f04011b;

	public static int styleable_7f04011f = 0x7f04011f;

	public static int styleable_7f04013e = 0x7f04013e;

	public static int styleable_7f04013f = 0x7f04013f;

	public static int styleable_7f040141 = 0x7f040141;

	public static int styleable_7f040143 = 0x7f040143;

	public static int styleable_7f040151 = 0x7f040151;

	public static int styleable_7f040153 = 0x7f040153;

	public static int styleable_7f04015a = 0x7f04015a;

	public static int styleable_7f040161 = 0x7f040161;

	public static int styleable_7f040168 = 0x7f040168;

	public static int styleable_7f04016a = 0x7f04016a;

	/**
	 * Values jump here from 0x7f04016a to 0x7f04020d; the following three fields, 0x7f040213 to
	 * 0x7f040215, are consecutive.
	 */
	public static int styleable_7f04020d = 0x7f04020d;

	public static int styleable_7f040213 = 0x7f040213;

	public static int styleable_7f040214 = 0x7f040214;

	public static int styleable_7f040215 = 0x7f040215;

	public static int styleable_7f0402ca = 0x7f0402ca;

	public static int styleable_7f0402cb = 0x7f0402cb;

	public static int styleable_7f04033d = 0x7f04033d;

	public static int styleable_7f04035c = 0x7f04035c;

	public static int styleable_7f04035d = 0x7f04035d;

	public static int styleable_7f04036a = 0x7f04036a;

	public static int styleable_7f040372 = 0x7f040372;

	public static int styleable_7f040375 = 0x7f040375;

	public static int styleable_7f040380 = 0x7f040380;

	public static int styleable_7f0403a3 = 0x7f0403a3;

	public static int styleable_7f0403a6 = 0x7f0403a6;

	public static int styleable_7f0403a7 = 0x7f0403a7;

	/**
	 * Starts a run of five consecutive values, 0x7f0403a9 through 0x7f0403ad.
	 */
	public static int styleable_7f0403a9 = 0x7f0403a9;

	public static int styleable_7f0403aa = 0x7f0403aa;

	public static int styleable_7f0403ab = 0x7f0403ab;

	public static int styleable_7f0403ac = 0x7f0403ac;

	public static int styleable_7f0403ad = 0x7f0403ad;

	public static int styleable_7f0403b1 = 0x7f0403b1;

	public static int styleable_7f0403b2 = 0x7f0403b2;

	public static int styleable_7f0403b3 = 0x7f0403b3;

	public static int styleable_7f0403b5 = 0x7f0403b5;

	public static int styleable_7f0403b6 = 0x7f0403b6;

	public static int styleable_7f0403b8 = 0x7f0403b8;

	public static int styleable_7f0403b9 = 0x7f0403b9;

	public static int styleable_7f0403cc = 0x7f0403cc;

	public static int styleable_7f04041a = 0x7f04041a;

	public static int styleable_7f040466 = 0x7f040466;

	/**
	 * Starts a run of eight consecutive values, 0x7f040480 through 0x7f040487.
	 */
	public static int styleable_7f040480 = 0x7f040480;

	public static int styleable_7f040481 = 0x7f040481;

	public static int styleable_7f040482 = 0x7f040482;

	public static int styleable_7f040483 = 0x7f040483;

	public static int styleable_7f040484 = 0x7f040484;

	public static int styleable_7f040485 = 0x7f040485;

	public static int styleable_7f040486 = 0x7f040486;

	public static int styleable_7f040487 = 0x7f040487;

	public static int styleable_7f0404e7 = 0x7f0404e7;

	public static int styleable_7f0404f9 = 0x7f0404f9;

	public static int styleable_7f040506 = 0x7f040506;

	public static int styleable_7f040511 = 0x7f040511;

	public static int styleable_7f040514 = 0x7f040514;

	public static int styleable_7f040544 = 0x7f040544;

	/**
	 * Largest value in the class. A new field keeps the pattern only if its name suffix matches
	 * its hex value and the value is not already taken above.
	 */
	public static int styleable_7f040548 = 0x7f040548;
}
