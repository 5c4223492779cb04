/*
 * Keeps twelve hex integer literals and one R.plurals reference as mutable static fields.
 */
package app.resources;

public abstract class DimenIds2 {

	/**
	 * The literals rise from 0x7f100002 to 0x7f10000e and skip 0x7f10000c between dimen_j and
	 * dimen_k, so no two are equal.
	 */
	public static int dimen_a = 0x7f100002;
	public static int dimen_b = 0x7f100003;
	public static int dimen_c = 0x7f100004;
	public static int dimen_d = 0x7f100005;
	public static int dimen_e = 0x7f100006;
	public static int dimen_f = 0x7f100007;
	public static int dimen_g = 0x7f100008;
	public static int dimen_h = 0x7f100009;
	public static int dimen_i = 0x7f10000a;
	public static int dimen_j = 0x7f10000b;
	public static int dimen_k = 0x7f10000d;
	public static int dimen_l = 0x7f10000e;

	/**
	 * A plurals ID chooses its text by count, so it is read with Resources.getQuantityString, not
	 * getString.
	 */
	public static int folderCountLabel = R.plurals.folderCountLabel;
}
