package app.resources;

/**
 * Every value shares the high half 0x7f12, so none can equal a view, drawable or color id from the
 * other classes. Ordered by value, the fields run a..z, then A..Z, then a0..z0, then A0..Z0, then
 * a1..y1, strictly increasing. A field added out of that order breaks the match between name order
 * and value order. The fields are not final, so they cannot be switch case labels.
 */
public abstract class StringIds {

	/**
	 * string_a = 0x7f120028 is the smallest value and string_y1 = 0x7f12039a the largest. The a1
	 * group stops at y1, so string_z1 does not exist.
	 */
	public static int string_a = 0x7f120028;
	public static int string_b = 0x7f12002e;
	/**
	 * The low halves have uneven gaps, so no id can be derived from another. string_b to string_c
	 * jumps from 0x002e to 0x006c, while string_c through string_g form the contiguous run
	 * 0x006c..0x0070.
	 */
	public static int string_c = 0x7f12006c;
	public static int string_d = 0x7f12006d;
	public static int string_e = 0x7f12006e;
	public static int string_f = 0x7f12006f;
	public static int string_g = 0x7f120070;
	public static int string_h = 0x7f120072;
	public static int string_i = 0x7f120073;
	public static int string_j = 0x7f120074;
	public static int string_k = 0x7f120075;
	public static int string_l = 0x7f120076;
	public static int string_m = 0x7f120077;
	public static int string_n = 0x7f120078;
	public static int string_o = 0x7f120079;
	public static int string_p = 0x7f12007a;
	public static int string_q = 0x7f12007b;
	public static int string_r = 0x7f12007c;
	public static int string_s = 0x7f12007d;
	public static int string_t = 0x7f12007e;
	public static int string_u = 0x7f12007f;
	public static int string_v = 0x7f1200a6;
	public static int string_w = 0x7f1200a8;
	public static int string_x = 0x7f1200ab;
	public static int string_y = 0x7f1200ac;
	public static int string_z = 0x7f1200af;
	public static int string_A = 0x7f1200b1;
	public static int string_B = 0x7f1200b2;
	public static int string_C = 0x7f1200b8;
	public static int string_D = 0x7f1200c8;
	public static int string_E = 0x7f1200d2;
	public static int string_F = 0x7f1200d5;
	public static int string_G = 0x7f1200d6;
	public static int string_H = 0x7f1200e6;
	public static int string_I = 0x7f1200e9;
	public static int string_J = 0x7f1200ea;
	public static int string_K = 0x7f1200eb;
	public static int string_L = 0x7f120103;
	public static int string_M = 0x7f120104;
	public static int string_N = 0x7f120108;
	public static int string_O = 0x7f12010c;
	public static int string_P = 0x7f12010d;
	public static int string_Q = 0x7f12010e;
	public static int string_R = 0x7f120112;
	public static int string_S = 0x7f120113;
	public static int string_T = 0x7f120114;
	public static int string_U = 0x7f120116;
	public static int string_V = 0x7f120124;
	public static int string_W = 0x7f120125;
	public static int string_X = 0x7f120126;
	public static int string_Y = 0x7f12013b;
	public static int string_Z = 0x7f12013c;
	public static int string_a0 = 0x7f120141;
	public static int string_b0 = 0x7f120142;
	public static int string_c0 = 0x7f12014e;
	public static int string_d0 = 0x7f120155;
	public static int string_e0 = 0x7f120157;
	public static int string_f0 = 0x7f120158;
	public static int string_g0 = 0x7f120159;
	public static int string_h0 = 0x7f12015a;
	public static int string_i0 = 0x7f120161;
	public static int string_j0 = 0x7f1201be;
	public static int string_k0 = 0x7f1201c4;
	public static int string_l0 = 0x7f1201c6;
	public static int string_m0 = 0x7f1201cb;
	public static int string_n0 = 0x7f1201cd;
	/**
	 * string_n0 to string_o0 jumps from 0x01cd to 0x023d, the widest gap in the class.
	 */
	public static int string_o0 = 0x7f12023d;
	public static int string_p0 = 0x7f120241;
	public static int string_q0 = 0x7f120242;
	public static int string_r0 = 0x7f120285;
	public static int string_s0 = 0x7f120286;
	public static int string_t0 = 0x7f120287;
	public static int string_u0 = 0x7f120289;
	public static int string_v0 = 0x7f12028a;
	public static int string_w0 = 0x7f12028d;
	public static int string_x0 = 0x7f120299;
	public static int string_y0 = 0x7f1202a1;
	public static int string_z0 = 0x7f1202a2;
	public static int string_A0 = 0x7f1202a4;
	public static int string_B0 = 0x7f1202a5;
	public static int string_C0 = 0x7f1202ad;
	public static int string_D0 = 0x7f1202af;
	public static int string_E0 = 0x7f1202be;
	public static int string_F0 = 0x7f1202d5;
	public static int string_G0 = 0x7f1202da;
	public static int string_H0 = 0x7f1202dc;
	public static int string_I0 = 0x7f1202dd;
	public static int string_J0 = 0x7f1202de;
	public static int string_K0 = 0x7f1202df;
	public static int string_L0 = 0x7f1202e0;
	public static int string_M0 = 0x7f1202e1;
	public static int string_N0 = 0x7f1202e4;
	public static int string_O0 = 0x7f1202e6;
	public static int string_P0 = 0x7f1202e8;
	public static int string_Q0 = 0x7f1202e9;
	public static int string_R0 = 0x7f1202ea;
	public static int string_S0 = 0x7f1202ef;
	public static int string_T0 = 0x7f1202f0;
	public static int string_U0 = 0x7f1202f2;
	public static int string_V0 = 0x7f1202f7;
	public static int string_W0 = 0x7f1202f9;
	public static int string_X0 = 0x7f1202fa;
	public static int string_Y0 = 0x7f120301;
	public static int string_Z0 = 0x7f120317;
	public static int string_a1 = 0x7f120330;
	public static int string_b1 = 0x7f120331;
	public static int string_c1 = 0x7f120334;
	public static int string_d1 = 0x7f120335;
	public static int string_e1 = 0x7f120338;
	public static int string_f1 = 0x7f12033a;
	public static int string_g1 = 0x7f120357;
	public static int string_h1 = 0x7f120358;
	public static int string_i1 = 0x7f120362;
	public static int string_j1 = 0x7f120368;
	public static int string_k1 = 0x7f120369;
	public static int string_l1 = 0x7f12036d;
	public static int string_m1 = 0x7f12036f;
	public static int string_n1 = 0x7f120372;
	public static int string_o1 = 0x7f120373;
	public static int string_p1 = 0x7f120375;
	public static int string_q1 = 0x7f120376;
	public static int string_r1 = 0x7f120383;
	public static int string_s1 = 0x7f12038a;
	public static int string_t1 = 0x7f120390;
	public static int string_u1 = 0x7f120392;
	public static int string_v1 = 0x7f120394;
	public static int string_w1 = 0x7f120395;
	public static int string_x1 = 0x7f120399;
	public static int string_y1 = 0x7f12039a;

}
