package app.resources;

/**
 * Only static int fields live here, and the class is abstract, so it is never instantiated
 * directly. Every value shares the high half 0x7f0a. Only the low 16 bits differ, so no value here
 * can equal one from LayoutIds (0x7f0b), DrawableIds (0x7f0d) or the other id classes.
 */
public abstract class ViewIds {
	
	/**
	 * view_A continues the run directly after view_z: 0x7f0a00a4 is followed by 0x7f0a00bb. A new
	 * field must fit between its neighbours in that order, or the name order and the value order
	 * stop matching.
	 */
	public static int view_A = 0x7f0a00bb;
	/**
	 * view_A0 (0x7f0a0138) follows view_z0 (0x7f0a0134). In the same way, each uppercase group
	 * starts just above the lowercase group with the same suffix.
	 */
	public static int view_A0 = 0x7f0a0138;
	public static int view_A1 = 0x7f0a01d4;
	public static int view_A2 = 0x7f0a022d;
	public static int view_A3 = 0x7f0a02fb;
	public static int view_A4 = 0x7f0a0370;
	/**
	 * The 5-suffixed uppercase fields A5..H5 close the sequence, and view_H5 = 0x7f0a0435 is the
	 * largest value in the class. view_A5 (0x7f0a041a) follows view_z5 (0x7f0a0419).
	 */
	public static int view_A5 = 0x7f0a041a;

	/**
	 * The steps between neighbours are uneven. view_A to view_B is 0xbb to 0xc3, a step of 8, and
	 * view_B to view_C is 0xc3 to 0xc9, a step of 6. No id can be derived from another by adding a
	 * fixed offset, so each must be read from its own field.
	 */
	public static int view_B = 0x7f0a00c3;
	public static int view_B0 = 0x7f0a0139;
	public static int view_B1 = 0x7f0a01d6;
	public static int view_B2 = 0x7f0a0230;
	public static int view_B3 = 0x7f0a02fc;
	public static int view_B4 = 0x7f0a0371;
	public static int view_B5 = 0x7f0a041c;
	
	public static int view_C = 0x7f0a00c9;
	public static int view_C0 = 0x7f0a013c;
	public static int view_C1 = 0x7f0a01d7;
	public static int view_C2 = 0x7f0a0235;
	public static int view_C3 = 0x7f0a02fd;
	public static int view_C4 = 0x7f0a0372;
	public static int view_C5 = 0x7f0a041d;
	
	public static int view_D = 0x7f0a00cf;
	public static int view_D0 = 0x7f0a0150;
	public static int view_D1 = 0x7f0a01d8;
	public static int view_D2 = 0x7f0a0238;
	public static int view_D3 = 0x7f0a02fe;
	public static int view_D4 = 0x7f0a0374;
	public static int view_D5 = 0x7f0a041e;
	
	public static int view_E = 0x7f0a00d0;
	public static int view_E0 = 0x7f0a0151;
	public static int view_E1 = 0x7f0a01d9;
	public static int view_E2 = 0x7f0a0239;
	public static int view_E3 = 0x7f0a02ff;
	public static int view_E4 = 0x7f0a0375;
	public static int view_E5 = 0x7f0a0420;
	
	public static int view_F = 0x7f0a00d1;
	public static int view_F0 = 0x7f0a0152;
	public static int view_F1 = 0x7f0a01de;
	public static int view_F2 = 0x7f0a023a;
	public static int view_F3 = 0x7f0a0308;
	public static int view_F4 = 0x7f0a0376;
	public static int view_F5 = 0x7f0a042c;
	
	public static int view_G = 0x7f0a00d2;
	public static int view_G0 = 0x7f0a0153;
	public static int view_G1 = 0x7f0a01df;
	public static int view_G2 = 0x7f0a023b;
	public static int view_G3 = 0x7f0a030a;
	public static int view_G4 = 0x7f0a0377;
	public static int view_G5 = 0x7f0a0431;
	
	public static int view_H = 0x7f0a00d3;
	public static int view_H0 = 0x7f0a015b;
	public static int view_H1 = 0x7f0a01e0;
	public static int view_H2 = 0x7f0a023d;
	public static int view_H3 = 0x7f0a030e;
	public static int view_H4 = 0x7f0a0378;
	public static int view_H5 = 0x7f0a0435;
	
	public static int view_I = 0x7f0a00d4;
	public static int view_I0 = 0x7f0a0170;
	public static int view_I1 = 0x7f0a01e1;
	public static int view_I2 = 0x7f0a023e;
	public static int view_I3 = 0x7f0a0310;
	public static int view_I4 = 0x7f0a0379;
	
	public static int view_J = 0x7f0a00d5;
	public static int view_J0 = 0x7f0a0177;
	public static int view_J1 = 0x7f0a01e4;
	public static int view_J2 = 0x7f0a023f;
	public static int view_J3 = 0x7f0a0311;
	public static int view_J4 = 0x7f0a037b;
	
	public static int view_K = 0x7f0a00d6;
	public static int view_K0 = 0x7f0a0178;
	public static int view_K1 = 0x7f0a01ee;
	public static int view_K2 = 0x7f0a0240;
	public static int view_K3 = 0x7f0a0312;
	public static int view_K4 = 0x7f0a037d;
	
	public static int view_L = 0x7f0a00d7;
	public static int view_L0 = 0x7f0a0179;
	public static int view_L1 = 0x7f0a01ef;
	public static int view_L2 = 0x7f0a0241;
	public static int view_L3 = 0x7f0a0314;
	public static int view_L4 = 0x7f0a037f;
	
	public static int view_M = 0x7f0a00d8;
	public static int view_M0 = 0x7f0a017f;
	public static int view_M1 = 0x7f0a01f0;
	public static int view_M2 = 0x7f0a0243;
	public static int view_M3 = 0x7f0a0315;
	public static int view_M4 = 0x7f0a0383;
	
	public static int view_N = 0x7f0a00e0;
	public static int view_N0 = 0x7f0a0180;
	public static int view_N1 = 0x7f0a01f1;
	public static int view_N2 = 0x7f0a0244;
	public static int view_N3 = 0x7f0a0319;
	public static int view_N4 = 0x7f0a0384;
	
	public static int view_O = 0x7f0a00e3;
	public static int view_O0 = 0x7f0a0182;
	public static int view_O1 = 0x7f0a01f2;
	public static int view_O2 = 0x7f0a0247;
	public static int view_O3 = 0x7f0a031a;
	public static int view_O4 = 0x7f0a038d;
	
	public static int view_P = 0x7f0a00e4;
	public static int view_P0 = 0x7f0a0183;
	public static int view_P1 = 0x7f0a01f3;
	public static int view_P2 = 0x7f0a0248;
	public static int view_P3 = 0x7f0a031b;
	public static int view_P4 = 0x7f0a038f;
	
	public static int view_Q = 0x7f0a00e5;
	public static int view_Q0 = 0x7f0a0184;
	public static int view_Q1 = 0x7f0a01f4;
	public static int view_Q2 = 0x7f0a0249;
	public static int view_Q3 = 0x7f0a031c;
	public static int view_Q4 = 0x7f0a0390;
	
	public static int view_R = 0x7f0a00e6;
	public static int view_R0 = 0x7f0a0186;
	public static int view_R1 = 0x7f0a01f5;
	public static int view_R2 = 0x7f0a024a;
	public static int view_R3 = 0x7f0a031d;
	public static int view_R4 = 0x7f0a0396;
	
	public static int view_S = 0x7f0a00e7;
	public static int view_S0 = 0x7f0a0188;
	public static int view_S1 = 0x7f0a01fc;
	public static int view_S2 = 0x7f0a024b;
	public static int view_S3 = 0x7f0a031e;
	public static int view_S4 = 0x7f0a0397;
	
	public static int view_T = 0x7f0a00e8;
	public static int view_T0 = 0x7f0a018a;
	public static int view_T1 = 0x7f0a01fd;
	public static int view_T2 = 0x7f0a024c;
	public static int view_T3 = 0x7f0a0320;
	public static int view_T4 = 0x7f0a0398;
	
	public static int view_U = 0x7f0a00e9;
	public static int view_U0 = 0x7f0a018c;
	public static int view_U1 = 0x7f0a01fe;
	public static int view_U2 = 0x7f0a024d;
	public static int view_U3 = 0x7f0a0321;
	public static int view_U4 = 0x7f0a03b7;
	
	public static int view_V = 0x7f0a00ef;
	public static int view_V0 = 0x7f0a018d;
	public static int view_V1 = 0x7f0a0201;
	public static int view_V2 = 0x7f0a0250;
	public static int view_V3 = 0x7f0a0322;
	public static int view_V4 = 0x7f0a03b8;
	
	public static int view_W = 0x7f0a00f0;
	public static int view_W0 = 0x7f0a018e;
	public static int view_W1 = 0x7f0a0202;
	public static int view_W2 = 0x7f0a025e;
	public static int view_W3 = 0x7f0a0323;
	public static int view_W4 = 0x7f0a03ba;
	
	public static int view_X = 0x7f0a00f2;
	public static int view_X0 = 0x7f0a0195;
	public static int view_X1 = 0x7f0a0203;
	public static int view_X2 = 0x7f0a025f;
	public static int view_X3 = 0x7f0a0324;
	public static int view_X4 = 0x7f0a03bb;
	
	public static int view_Y = 0x7f0a00f5;
	public static int view_Y0 = 0x7f0a0197;
	public static int view_Y1 = 0x7f0a0204;
	public static int view_Y2 = 0x7f0a0264;
	public static int view_Y3 = 0x7f0a0326;
	public static int view_Y4 = 0x7f0a03bc;
	
	public static int view_Z = 0x7f0a00f6;
	public static int view_Z0 = 0x7f0a019a;
	public static int view_Z1 = 0x7f0a0205;
	public static int view_Z2 = 0x7f0a0268;
	public static int view_Z3 = 0x7f0a0327;
	public static int view_Z4 = 0x7f0a03bd;
	
	/**
	 * view_a holds the smallest value in the class, 0x7f0a0004. Ordered by value, the fields run
	 * a..z, then A..Z, then a0..z0, then A0..Z0, and so on up to the 5 suffix, with every step
	 * strictly increasing. All values are therefore distinct.
	 */
	public static int view_a = 0x7f0a0004;
	/**
	 * view_a0 follows view_Z in value order (0x7f0a00f6, then 0x7f0a00f7). Each suffixed lowercase
	 * group picks up where the previous uppercase group ended.
	 */
	public static int view_a0 = 0x7f0a00f7;
	public static int view_a1 = 0x7f0a01a5;
	public static int view_a2 = 0x7f0a0207;
	public static int view_a3 = 0x7f0a026a;
	public static int view_a4 = 0x7f0a0328;
	/**
	 * view_a5 (0x7f0a03be) follows view_Z4 (0x7f0a03bd), which is the last uppercase value
	 * carrying the 4 suffix.
	 */
	public static int view_a5 = 0x7f0a03be;
	
	public static int view_b = 0x7f0a003e;
	public static int view_b0 = 0x7f0a00f8;
	public static int view_b1 = 0x7f0a01a6;
	public static int view_b2 = 0x7f0a0208;
	public static int view_b3 = 0x7f0a026e;
	public static int view_b4 = 0x7f0a0329;
	public static int view_b5 = 0x7f0a03bf;
	
	public static int view_c = 0x7f0a0047;
	public static int view_c0 = 0x7f0a00fa;
	public static int view_c1 = 0x7f0a01a8;
	public static int view_c2 = 0x7f0a0209;
	public static int view_c3 = 0x7f0a028a;
	public static int view_c4 = 0x7f0a032b;
	public static int view_c5 = 0x7f0a03d7;
	
	public static int view_d = 0x7f0a004a;
	public static int view_d0 = 0x7f0a00fb;
	public static int view_d1 = 0x7f0a01b1;
	public static int view_d2 = 0x7f0a0214;
	public static int view_d3 = 0x7f0a0298;
	public static int view_d4 = 0x7f0a032c;
	public static int view_d5 = 0x7f0a03d8;
	
	public static int view_e = 0x7f0a004c;
	public static int view_e0 = 0x7f0a00fc;
	public static int view_e1 = 0x7f0a01b2;
	public static int view_e2 = 0x7f0a0215;
	public static int view_e3 = 0x7f0a0299;
	public static int view_e4 = 0x7f0a032f;
	public static int view_e5 = 0x7f0a03e4;
	
	public static int view_f = 0x7f0a004d;
	public static int view_f0 = 0x7f0a00fe;
	public static int view_f1 = 0x7f0a01b3;
	public static int view_f2 = 0x7f0a0216;
	public static int view_f3 = 0x7f0a02b5;
	public static int view_f4 = 0x7f0a0333;
	public static int view_f5 = 0x7f0a03e8;
	
	public static int view_g = 0x7f0a004e;
	public static int view_g0 = 0x7f0a0103;
	public static int view_g1 = 0x7f0a01b4;
	public static int view_g2 = 0x7f0a0217;
	public static int view_g3 = 0x7f0a02b6;
	public static int view_g4 = 0x7f0a0334;
	public static int view_g5 = 0x7f0a03ec;
	
	public static int view_h = 0x7f0a0052;
	public static int view_h0 = 0x7f0a0104;
	public static int view_h1 = 0x7f0a01b6;
	public static int view_h2 = 0x7f0a0218;
	public static int view_h3 = 0x7f0a02c8;
	public static int view_h4 = 0x7f0a0335;
	public static int view_h5 = 0x7f0a03ed;
	
	public static int view_i = 0x7f0a0053;
	public static int view_i0 = 0x7f0a0105;
	public static int view_i1 = 0x7f0a01c0;
	public static int view_i2 = 0x7f0a0219;
	public static int view_i3 = 0x7f0a02c9;
	public static int view_i4 = 0x7f0a0339;
	public static int view_i5 = 0x7f0a03fd;
	
	public static int view_j = 0x7f0a0054;
	public static int view_j0 = 0x7f0a0106;
	public static int view_j1 = 0x7f0a01c1;
	public static int view_j2 = 0x7f0a021a;
	public static int view_j3 = 0x7f0a02ca;
	public static int view_j4 = 0x7f0a033a;
	public static int view_j5 = 0x7f0a03fe;
	
	public static int view_k = 0x7f0a0056;
	public static int view_k0 = 0x7f0a0108;
	public static int view_k1 = 0x7f0a01c2;
	public static int view_k2 = 0x7f0a021b;
	public static int view_k3 = 0x7f0a02cb;
	public static int view_k4 = 0x7f0a033c;
	public static int view_k5 = 0x7f0a03ff;
	
	public static int view_l = 0x7f0a0058;
	public static int view_l0 = 0x7f0a0109;
	public static int view_l1 = 0x7f0a01c5;
	public static int view_l2 = 0x7f0a021c;
	public static int view_l3 = 0x7f0a02cc;
	public static int view_l4 = 0x7f0a033d;
	public static int view_l5 = 0x7f0a0400;
	
	public static int view_m = 0x7f0a005d;
	public static int view_m0 = 0x7f0a010b;
	public static int view_m1 = 0x7f0a01c6;
	public static int view_m2 = 0x7f0a021d;
	public static int view_m3 = 0x7f0a02cd;
	public static int view_m4 = 0x7f0a0341;
	public static int view_m5 = 0x7f0a0401;
	
	public static int view_n = 0x7f0a0061;
	public static int view_n0 = 0x7f0a010c;
	public static int view_n1 = 0x7f0a01c7;
	public static int view_n2 = 0x7f0a021e;
	public static int view_n3 = 0x7f0a02d4;
	public static int view_n4 = 0x7f0a034a;
	public static int view_n5 = 0x7f0a0402;
	
	public static int view_o = 0x7f0a0062;
	public static int view_o0 = 0x7f0a010f;
	public static int view_o1 = 0x7f0a01c8;
	public static int view_o2 = 0x7f0a021f;
	public static int view_o3 = 0x7f0a02d5;
	public static int view_o4 = 0x7f0a034b;
	public static int view_o5 = 0x7f0a040c;
	
	public static int view_p = 0x7f0a0063;
	public static int view_p0 = 0x7f0a0118;
	public static int view_p1 = 0x7f0a01c9;
	public static int view_p2 = 0x7f0a0220;
	public static int view_p3 = 0x7f0a02d6;
	public static int view_p4 = 0x7f0a034c;
	public static int view_p5 = 0x7f0a040e;
	
	public static int view_q = 0x7f0a0064;
	public static int view_q0 = 0x7f0a011d;
	public static int view_q1 = 0x7f0a01ca;
	public static int view_q2 = 0x7f0a0221;
	public static int view_q3 = 0x7f0a02d7;
	public static int view_q4 = 0x7f0a034d;
	public static int view_q5 = 0x7f0a040f;
	
	public static int view_r = 0x7f0a0067;
	public static int view_r0 = 0x7f0a0123;
	public static int view_r1 = 0x7f0a01cb;
	public static int view_r2 = 0x7f0a0222;
	public static int view_r3 = 0x7f0a02d8;
	public static int view_r4 = 0x7f0a034e;
	public static int view_r5 = 0x7f0a0411;
	
	public static int view_s = 0x7f0a0094;
	public static int view_s0 = 0x7f0a0124;
	public static int view_s1 = 0x7f0a01cc;
	public static int view_s2 = 0x7f0a0223;
	public static int view_s3 = 0x7f0a02d9;
	public static int view_s4 = 0x7f0a034f;
	public static int view_s5 = 0x7f0a0412;
	
	public static int view_t = 0x7f0a0095;
	public static int view_t0 = 0x7f0a0125;
	public static int view_t1 = 0x7f0a01cd;
	public static int view_t2 = 0x7f0a0224;
	public static int view_t3 = 0x7f0a02da;
	public static int view_t4 = 0x7f0a0350;
	public static int view_t5 = 0x7f0a0413;
	
	public static int view_u = 0x7f0a0096;
	public static int view_u0 = 0x7f0a0126;
	public static int view_u1 = 0x7f0a01ce;
	public static int view_u2 = 0x7f0a0225;
	public static int view_u3 = 0x7f0a02db;
	public static int view_u4 = 0x7f0a0351;
	public static int view_u5 = 0x7f0a0414;
	
	public static int view_v = 0x7f0a0097;
	public static int view_v0 = 0x7f0a0127;
	public static int view_v1 = 0x7f0a01cf;
	public static int view_v2 = 0x7f0a0226;
	public static int view_v3 = 0x7f0a02dc;
	public static int view_v4 = 0x7f0a0352;
	public static int view_v5 = 0x7f0a0415;
	
	public static int view_w = 0x7f0a009a;
	public static int view_w0 = 0x7f0a0128;
	public static int view_w1 = 0x7f0a01d0;
	public static int view_w2 = 0x7f0a0227;
	public static int view_w3 = 0x7f0a02dd;
	public static int view_w4 = 0x7f0a0353;
	public static int view_w5 = 0x7f0a0416;
	
	public static int view_x = 0x7f0a009b;
	public static int view_x0 = 0x7f0a012d;
	public static int view_x1 = 0x7f0a01d1;
	public static int view_x2 = 0x7f0a0228;
	public static int view_x3 = 0x7f0a02e2;
	public static int view_x4 = 0x7f0a0355;
	public static int view_x5 = 0x7f0a0417;
	
	public static int view_y = 0x7f0a00a3;
	public static int view_y0 = 0x7f0a0133;
	public static int view_y1 = 0x7f0a01d2;
	public static int view_y2 = 0x7f0a022a;
	public static int view_y3 = 0x7f0a02e6;
	public static int view_y4 = 0x7f0a0356;
	public static int view_y5 = 0x7f0a0418;
	
	public static int view_z = 0x7f0a00a4;
	public static int view_z0 = 0x7f0a0134;
	public static int view_z1 = 0x7f0a01d3;
	public static int view_z2 = 0x7f0a022b;
	public static int view_z3 = 0x7f0a02fa;
	public static int view_z4 = 0x7f0a036f;
	public static int view_z5 = 0x7f0a0419;
	
}
