/*
 * Supplies integer IDs as static fields: 346 hex literals laid out in a letter-digit naming grid,
 * then 305 fields copied from R.id in the generated R class. The grid values rise strictly along
 * one fixed reading order, and some grid slots carry descriptive names in place of the pattern.
 * The R.id block runs roughly alphabetically and includes several names that read the same R
 * entry. All fields are non-final statics set during class initialization and read directly.
 */
package app.resources;

/**
 * Being abstract with only static members, the class cannot be instantiated. Each field is a plain
 * mutable int, so none can be a switch case label, and code that branches on these IDs must
 * compare with if-else.
 */
public abstract class ViewIds {
	
	/**
	 * Read the grid as view_a to view_z, view_A to view_Z, a0 to z0, A0 to Z0, a1 to z1, and so on
	 * through a5 to z5 and A5 to H5. The values rise strictly along that path, from 0x7f0a0004 at
	 * view_a to 0x7f0a0435 at fragment_container, so all 346 differ. For example, view_z is
	 * 0x7f0a00a4, view_A is 0x7f0a00bb and view_a0 is 0x7f0a00f7.
	 */
	public static int view_A = 0x7f0a00bb;
	public static int view_A0 = 0x7f0a0138;
	public static int view_A1 = 0x7f0a01d4;
	public static int view_A2 = 0x7f0a022d;
	/**
	 * premium_badge1 fills the A3 slot, and badges 1 to 4 take the consecutive values 0x7f0a02fb
	 * to 0x7f0a02fe. premium_badge5 sits one lower, at 0x7f0a02fa in the z3 slot, so badge number
	 * and value order differ.
	 */
	public static int premium_badge1 = 0x7f0a02fb;
	public static int view_A4 = 0x7f0a0370;
	public static int view_A5 = 0x7f0a041a;

	/**
	 * prevent_uninstall_close fills the B slot at 0x7f0a00c3. prevent_uninstall_button, _subtitle
	 * and _title sit far lower in the lowercase column, at 0x7f0a0047, 0x7f0a0063 and 0x7f0a0064.
	 */
	public static int prevent_uninstall_close = 0x7f0a00c3;
	public static int view_B0 = 0x7f0a0139;
	public static int view_B1 = 0x7f0a01d6;
	public static int view_B2 = 0x7f0a0230;
	public static int premium_badge2 = 0x7f0a02fc;
	public static int view_B4 = 0x7f0a0371;
	public static int view_B5 = 0x7f0a041c;
	
	public static int view_C = 0x7f0a00c9;
	public static int view_C0 = 0x7f0a013c;
	public static int view_C1 = 0x7f0a01d7;
	public static int view_C2 = 0x7f0a0235;
	public static int premium_badge3 = 0x7f0a02fd;
	public static int view_C4 = 0x7f0a0372;
	public static int view_C5 = 0x7f0a041d;
	
	/**
	 * The theme buttons take consecutive values in text order, not numeric order: theme1_button
	 * 0x7f0a00cf, theme10_button 0x7f0a00d0, theme2_button 0x7f0a00d1, up to theme9_button
	 * 0x7f0a00d8. Adding a theme number to 0x7f0a00ce gives the right button only for 1; for 2 it
	 * gives theme10_button, and for 10 it gives theme9_button.
	 */
	public static int theme1_button = 0x7f0a00cf;
	public static int view_D0 = 0x7f0a0150;
	public static int view_D1 = 0x7f0a01d8;
	public static int view_D2 = 0x7f0a0238;
	public static int premium_badge4 = 0x7f0a02fe;
	public static int view_D4 = 0x7f0a0374;
	public static int view_D5 = 0x7f0a041e;
	
	public static int theme10_button = 0x7f0a00d0;
	public static int view_E0 = 0x7f0a0151;
	public static int view_E1 = 0x7f0a01d9;
	public static int view_E2 = 0x7f0a0239;
	public static int view_E3 = 0x7f0a02ff;
	public static int view_E4 = 0x7f0a0375;
	public static int view_E5 = 0x7f0a0420;
	
	public static int theme2_button = 0x7f0a00d1;
	public static int view_F0 = 0x7f0a0152;
	public static int view_F1 = 0x7f0a01de;
	public static int view_F2 = 0x7f0a023a;
	public static int view_F3 = 0x7f0a0308;
	public static int view_F4 = 0x7f0a0376;
	public static int view_F5 = 0x7f0a042c;
	
	public static int theme3_button = 0x7f0a00d2;
	public static int view_G0 = 0x7f0a0153;
	public static int view_G1 = 0x7f0a01df;
	public static int view_G2 = 0x7f0a023b;
	public static int view_G3 = 0x7f0a030a;
	public static int view_G4 = 0x7f0a0377;
	public static int view_G5 = 0x7f0a0431;
	
	public static int theme4_button = 0x7f0a00d3;
	public static int view_H0 = 0x7f0a015b;
	public static int view_H1 = 0x7f0a01e0;
	public static int view_H2 = 0x7f0a023d;
	public static int view_H3 = 0x7f0a030e;
	public static int view_H4 = 0x7f0a0378;
	public static int fragment_container = 0x7f0a0435;
	
	public static int theme5_button = 0x7f0a00d4;
	public static int view_I0 = 0x7f0a0170;
	public static int view_I1 = 0x7f0a01e1;
	public static int view_I2 = 0x7f0a023e;
	public static int view_I3 = 0x7f0a0310;
	public static int view_I4 = 0x7f0a0379;
	
	public static int theme6_button = 0x7f0a00d5;
	public static int view_J0 = 0x7f0a0177;
	public static int view_J1 = 0x7f0a01e4;
	public static int view_J2 = 0x7f0a023f;
	public static int view_J3 = 0x7f0a0311;
	public static int view_J4 = 0x7f0a037b;
	
	public static int theme7_button = 0x7f0a00d6;
	public static int view_K0 = 0x7f0a0178;
	public static int view_K1 = 0x7f0a01ee;
	public static int view_K2 = 0x7f0a0240;
	public static int view_K3 = 0x7f0a0312;
	public static int view_K4 = 0x7f0a037d;
	
	public static int theme8_button = 0x7f0a00d7;
	public static int view_L0 = 0x7f0a0179;
	public static int view_L1 = 0x7f0a01ef;
	public static int view_L2 = 0x7f0a0241;
	public static int view_L3 = 0x7f0a0314;
	public static int view_L4 = 0x7f0a037f;
	
	public static int theme9_button = 0x7f0a00d8;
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
	/**
	 * dialog_button_bar, view_P2, dialog_buttons, dialog_messages and dialog_title_bar hold the
	 * run 0x7f0a0247 to 0x7f0a024b in slots O2 to S2. dialog_title sits apart at 0x7f0a0402 in
	 * slot n5.
	 */
	public static int dialog_button_bar = 0x7f0a0247;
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
	public static int dialog_buttons = 0x7f0a0249;
	public static int view_Q3 = 0x7f0a031c;
	public static int view_Q4 = 0x7f0a0390;
	
	public static int view_R = 0x7f0a00e6;
	public static int view_R0 = 0x7f0a0186;
	public static int view_R1 = 0x7f0a01f5;
	public static int dialog_messages = 0x7f0a024a;
	public static int view_R3 = 0x7f0a031d;
	public static int view_R4 = 0x7f0a0396;
	
	public static int view_S = 0x7f0a00e7;
	public static int view_S0 = 0x7f0a0188;
	public static int view_S1 = 0x7f0a01fc;
	public static int dialog_title_bar = 0x7f0a024b;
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
	/**
	 * tinted_icon fills slot U4 at 0x7f0a03b7, a jump of 0x1f from view_T4 at 0x7f0a0398, the
	 * widest step within the A4 to Z4 row.
	 */
	public static int tinted_icon = 0x7f0a03b7;
	
	/**
	 * The dialog button IDs are close but not consecutive: dialog_positive is 0x7f0a00ef and
	 * dialog_negative is 0x7f0a00f0, no field here holds 0x7f0a00f1, and dialog_neutral is
	 * 0x7f0a00f2.
	 */
	public static int dialog_positive = 0x7f0a00ef;
	public static int view_V0 = 0x7f0a018d;
	public static int view_V1 = 0x7f0a0201;
	public static int view_V2 = 0x7f0a0250;
	public static int view_V3 = 0x7f0a0322;
	public static int view_V4 = 0x7f0a03b8;
	
	public static int dialog_negative = 0x7f0a00f0;
	public static int view_W0 = 0x7f0a018e;
	public static int view_W1 = 0x7f0a0202;
	public static int view_W2 = 0x7f0a025e;
	public static int view_W3 = 0x7f0a0323;
	public static int view_W4 = 0x7f0a03ba;
	
	public static int dialog_neutral = 0x7f0a00f2;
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
	/**
	 * permission_text fills slot Z3 at 0x7f0a0327, the last of the A3 to Z3 row, one below view_a4
	 * at 0x7f0a0328.
	 */
	public static int permission_text = 0x7f0a0327;
	public static int view_Z4 = 0x7f0a03bd;
	
	public static int view_a = 0x7f0a0004;
	public static int view_a0 = 0x7f0a00f7;
	public static int view_a1 = 0x7f0a01a5;
	public static int view_a2 = 0x7f0a0207;
	public static int view_a3 = 0x7f0a026a;
	public static int view_a4 = 0x7f0a0328;
	/**
	 * folder_picker_name fills slot a5 at 0x7f0a03be. The other folder_picker_ IDs are the
	 * thumbnail at 0x7f0a0209 in c2, and the frame, row and list at 0x7f0a01cb, 0x7f0a01cc and
	 * 0x7f0a01ce in r1, s1 and u1; view_t1 at 0x7f0a01cd sits between row and list.
	 */
	public static int folder_picker_name = 0x7f0a03be;
	
	public static int view_b = 0x7f0a003e;
	public static int view_b0 = 0x7f0a00f8;
	public static int view_b1 = 0x7f0a01a6;
	public static int view_b2 = 0x7f0a0208;
	public static int view_b3 = 0x7f0a026e;
	public static int view_b4 = 0x7f0a0329;
	public static int view_b5 = 0x7f0a03bf;
	
	public static int prevent_uninstall_button = 0x7f0a0047;
	public static int view_c0 = 0x7f0a00fa;
	public static int view_c1 = 0x7f0a01a8;
	public static int folder_picker_thumbnail = 0x7f0a0209;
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
	public static int m5 = 0x7f0a0401;
	
	public static int view_n = 0x7f0a0061;
	public static int n0 = 0x7f0a010c;
	public static int view_n1 = 0x7f0a01c7;
	public static int view_n2 = 0x7f0a021e;
	public static int view_n3 = 0x7f0a02d4;
	/**
	 * The theme containers repeat the button order in text order: theme1_container 0x7f0a034a,
	 * theme10_container 0x7f0a034b, theme2_container 0x7f0a034c, through theme9_container
	 * 0x7f0a0353. For every theme number, the container minus its button is the same 0x27b; for
	 * example, 0x7f0a034a minus 0x7f0a00cf.
	 */
	public static int theme1_container = 0x7f0a034a;
	public static int dialog_title = 0x7f0a0402;
	
	public static int view_o = 0x7f0a0062;
	public static int o0 = 0x7f0a010f;
	public static int view_o1 = 0x7f0a01c8;
	public static int view_o2 = 0x7f0a021f;
	public static int view_o3 = 0x7f0a02d5;
	public static int theme10_container = 0x7f0a034b;
	public static int view_o5 = 0x7f0a040c;
	
	public static int prevent_uninstall_subtitle = 0x7f0a0063;
	public static int view_p0 = 0x7f0a0118;
	public static int view_p1 = 0x7f0a01c9;
	public static int view_p2 = 0x7f0a0220;
	public static int view_p3 = 0x7f0a02d6;
	public static int theme2_container = 0x7f0a034c;
	public static int view_p5 = 0x7f0a040e;
	
	public static int prevent_uninstall_title = 0x7f0a0064;
	public static int view_q0 = 0x7f0a011d;
	public static int view_q1 = 0x7f0a01ca;
	public static int view_q2 = 0x7f0a0221;
	public static int view_q3 = 0x7f0a02d7;
	public static int theme3_container = 0x7f0a034d;
	public static int view_q5 = 0x7f0a040f;
	
	/**
	 * root_layout is a literal here, while rootLayout in the R.id block reads R.id.rootLayout;
	 * nothing in this class ties the two, so they need not be equal.
	 */
	public static int root_layout = 0x7f0a0067;
	public static int view_r0 = 0x7f0a0123;
	public static int folder_picker_frame = 0x7f0a01cb;
	public static int view_r2 = 0x7f0a0222;
	public static int view_r3 = 0x7f0a02d8;
	public static int theme4_container = 0x7f0a034e;
	public static int view_r5 = 0x7f0a0411;
	
	public static int view_s = 0x7f0a0094;
	public static int view_s0 = 0x7f0a0124;
	public static int folder_picker_row = 0x7f0a01cc;
	public static int view_s2 = 0x7f0a0223;
	public static int view_s3 = 0x7f0a02d9;
	public static int theme5_container = 0x7f0a034f;
	public static int view_s5 = 0x7f0a0412;
	
	public static int view_t = 0x7f0a0095;
	public static int view_t0 = 0x7f0a0125;
	public static int view_t1 = 0x7f0a01cd;
	public static int view_t2 = 0x7f0a0224;
	public static int view_t3 = 0x7f0a02da;
	public static int theme6_container = 0x7f0a0350;
	public static int view_t5 = 0x7f0a0413;
	
	public static int view_u = 0x7f0a0096;
	public static int view_u0 = 0x7f0a0126;
	public static int folder_picker_list = 0x7f0a01ce;
	public static int view_u2 = 0x7f0a0225;
	public static int view_u3 = 0x7f0a02db;
	public static int theme7_container = 0x7f0a0351;
	public static int view_u5 = 0x7f0a0414;
	
	public static int view_v = 0x7f0a0097;
	public static int view_v0 = 0x7f0a0127;
	public static int view_v1 = 0x7f0a01cf;
	public static int view_v2 = 0x7f0a0226;
	public static int view_v3 = 0x7f0a02dc;
	public static int theme8_container = 0x7f0a0352;
	public static int view_v5 = 0x7f0a0415;
	
	public static int view_w = 0x7f0a009a;
	public static int view_w0 = 0x7f0a0128;
	public static int view_w1 = 0x7f0a01d0;
	public static int view_w2 = 0x7f0a0227;
	public static int view_w3 = 0x7f0a02dd;
	public static int theme9_container = 0x7f0a0353;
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
	public static int premium_badge5 = 0x7f0a02fa;
	public static int view_z4 = 0x7f0a036f;
	public static int view_z5 = 0x7f0a0419;

	/**
	 * From here each field copies an R.id entry during class initialization, so its value follows
	 * R and no ordering rule applies; names run roughly alphabetically, ignoring case.
	 */
	public static int action_button = R.id.action_button;
	public static int actionAdd = R.id.actionAdd;
	public static int actionCopy = R.id.actionCopy;
	public static int actionDelete = R.id.actionDelete;
	public static int actionFolderOption = R.id.actionFolderOption;
	public static int actionIcon = R.id.actionIcon;
	public static int actionMove = R.id.actionMove;
	public static int actionRename = R.id.actionRename;
	public static int ad_app_icon = R.id.ad_app_icon;
	public static int ad_body = R.id.ad_body;
	public static int ad_call_to_action = R.id.ad_call_to_action;
	/**
	 * Upper-case names such as AD_CONTAINER, ERROR_TEXT, FLAG_IMAGE, PLAY_BUTTON and TOUCH_IMAGE
	 * read R.id fields of the same spelling; PROGRESS_BAR, further down, reads R.id.progressBar
	 * instead.
	 */
	public static int AD_CONTAINER = R.id.AD_CONTAINER;
	public static int ad_footer = R.id.ad_footer;
	public static int ad_headline = R.id.ad_headline;
	public static int ad_icon = R.id.ad_icon;
	public static int ad_media = R.id.ad_media;
	/**
	 * adContainer, AD_CONTAINER, nativeAdContainer and native_ad_container each read their own
	 * R.id field rather than one shared entry.
	 */
	public static int adContainer = R.id.adContainer;
	public static int agreeButton = R.id.agreeButton;
	public static int answer_input = R.id.answer_input;
	public static int app_lock_container = R.id.app_lock_container;
	public static int app_name_text = R.id.app_name_text;
	public static int back_button = R.id.back_button;
	public static int back_icon = R.id.back_icon;
	public static int back_label = R.id.back_label;
	public static int backButton = R.id.backButton;
	public static int background_layout = R.id.background_layout;
	public static int backspaceButton = R.id.backspaceButton;
	public static int backspaceLayout = R.id.backspaceLayout;
	public static int backupActiveCheckBox = R.id.backupActiveCheckBox;
	public static int backupButton = R.id.backupButton;
	public static int banner_frame = R.id.banner_frame;
	public static int bottomBar = R.id.bottomBar;
	public static int breakin_image = R.id.breakin_image;
	public static int breakin_list = R.id.breakin_list;
	public static int button_bar = R.id.button_bar;
	public static int cameraButton = R.id.cameraButton;
	public static int cameraIcon = R.id.cameraIcon;
	public static int cameraText = R.id.cameraText;
	public static int cancelButton = R.id.cancelButton;
	public static int cloudIcon = R.id.cloudIcon;
	public static int cloudText = R.id.cloudText;
	public static int contentContainer = R.id.contentContainer;
	public static int contentFrame = R.id.contentFrame;
	public static int contentItemView = R.id.contentItemView;
	public static int continueBtn = R.id.continueBtn;
	public static int copyButton = R.id.copyButton;
	public static int copyIcon = R.id.copyIcon;
	public static int copyText = R.id.copyText;
	public static int delete_button = R.id.delete_button;
	public static int deleteButton = R.id.deleteButton;
	public static int deleteIcon = R.id.deleteIcon;
	public static int deleteText = R.id.deleteText;
	public static int detail_tint_layout = R.id.detail_tint_layout;
	/**
	 * detailContainer and photo_fragment both read R.id.contentContainer, as contentContainer
	 * does, so the three names are interchangeable wherever an ID is compared or looked up.
	 */
	public static int detailContainer = R.id.contentContainer;
	public static int details_chevron = R.id.details_chevron;
	public static int details_text = R.id.details_text;
	public static int details_toggle = R.id.details_toggle;
	/**
	 * digitButton0 to digitButton9 read ten separate R.id fields, and this class sets no ordering
	 * among their values. Map a digit to its button through these names, not by adding the digit
	 * to digitButton0.
	 */
	public static int digitButton0 = R.id.digitButton0;
	public static int digitButton1 = R.id.digitButton1;
	public static int digitButton2 = R.id.digitButton2;
	public static int digitButton3 = R.id.digitButton3;
	public static int digitButton4 = R.id.digitButton4;
	public static int digitButton5 = R.id.digitButton5;
	public static int digitButton6 = R.id.digitButton6;
	public static int digitButton7 = R.id.digitButton7;
	public static int digitButton8 = R.id.digitButton8;
	public static int digitButton9 = R.id.digitButton9;
	public static int drawer_button = R.id.drawer_button;
	public static int drawer_header = R.id.drawer_header;
	public static int drawer_layout = R.id.drawer_layout;
	public static int email_input = R.id.email_input;
	public static int emptyView = R.id.emptyView;
	public static int ERROR_TEXT = R.id.ERROR_TEXT;
	public static int exit_cancel = R.id.exit_cancel;
	public static int exit_confirm = R.id.exit_confirm;
	public static int exit_divider = R.id.exit_divider;
	public static int exit_logo = R.id.exit_logo;
	public static int exit_title = R.id.exit_title;
	public static int exitBtn = R.id.exitBtn;
	/**
	 * fast_scroll_view and fastScrollView differ only in spelling but read separate R.id fields;
	 * the same holds for back_button and backButton, page_indicator and pageIndicator, and
	 * lock_icon and lockIcon.
	 */
	public static int fast_scroll_view = R.id.fast_scroll_view;
	public static int fastScrollView = R.id.fastScrollView;
	public static int fingerprintImage = R.id.fingerprintImage;
	public static int first_step_button = R.id.first_step_button;
	public static int first_step_icon = R.id.first_step_icon;
	public static int first_step_subtitle = R.id.first_step_subtitle;
	public static int first_step_title = R.id.first_step_title;
	public static int FLAG_IMAGE = R.id.FLAG_IMAGE;
	/**
	 * folder_fragment reads R.id.folderContainer and folder_holder reads R.id.folderFrame, so they
	 * equal folderContainer and folderFrame below; listContainer is a third name for
	 * folderContainer.
	 */
	public static int folder_fragment = R.id.folderContainer;
	public static int folder_holder = R.id.folderFrame;
	public static int FOLDER_LIST = R.id.FOLDER_LIST;
	public static int folder_list = R.id.folder_list;
	public static int folderActionButton = R.id.folderActionButton;
	public static int folderActionIcon = R.id.folderActionIcon;
	public static int folderActionText = R.id.folderActionText;
	public static int folderBadge = R.id.folderBadge;
	public static int folderContainer = R.id.folderContainer;
	public static int folderCount = R.id.folderCount;
	public static int folderDeleteButton = R.id.folderDeleteButton;
	public static int folderDeleteFrame = R.id.folderDeleteFrame;
	public static int folderFrame = R.id.folderFrame;
	public static int folderGridView = R.id.folderGridView;
	public static int folderLayout = R.id.folderLayout;
	public static int folderList = R.id.folderList;
	public static int folderListView = R.id.folderListView;
	public static int folderName = R.id.folderName;
	public static int folderTitle = R.id.folderTitle;
	public static int footer_layout = R.id.footer_layout;
	public static int forgetLayout = R.id.forgetLayout;
	public static int forgotApologizeBtn = R.id.forgotApologizeBtn;
	public static int forgotCaption = R.id.forgotCaption;
	public static int forgotPwdBtn = R.id.forgotPwdBtn;
	public static int four_icons_first = R.id.four_icons_first;
	public static int four_icons_fourth = R.id.four_icons_fourth;
	public static int four_icons_frame = R.id.four_icons_frame;
	public static int four_icons_second = R.id.four_icons_second;
	public static int four_icons_third = R.id.four_icons_third;
	public static int galleryButton = R.id.galleryButton;
	public static int grid_item_view = R.id.grid_item_view;
	public static int gridView = R.id.gridView;
	public static int header_container = R.id.header_container;
	public static int header_icon = R.id.header_icon;
	public static int header_text = R.id.header_text;
	public static int header_tint_layout = R.id.header_tint_layout;
	public static int help_back = R.id.help_back;
	public static int help_button = R.id.help_button;
	public static int help_root = R.id.help_root;
	public static int helpButton = R.id.helpButton;
	public static int helpIcon = R.id.helpIcon;
	public static int helpImage = R.id.helpImage;
	public static int helpText = R.id.helpText;
	public static int hideSelectionButton = R.id.hideSelectionButton;
	public static int hideSelectionIcon = R.id.hideSelectionIcon;
	public static int hideSelectionText = R.id.hideSelectionText;
	public static int ID_input_cancel_button = R.id.ID_input_cancel_button;
	public static int ID_input_ok_button = R.id.ID_input_ok_button;
	public static int ID_input_title = R.id.ID_input_title;
	/**
	 * image_grid_holder reads R.id.contentFrame and so equals contentFrame above.
	 */
	public static int image_grid_holder = R.id.contentFrame;
	public static int imageView1 = R.id.imageView1;
	public static int imageView2 = R.id.imageView2;
	public static int imageView3 = R.id.imageView3;
	public static int imageView4 = R.id.imageView4;
	public static int imgPreview = R.id.imgPreview;
	public static int importButton = R.id.importButton;
	public static int importFrame = R.id.importFrame;
	public static int info_scroll = R.id.info_scroll;
	public static int input_new_name = R.id.input_new_name;
	public static int inputPwdTxt = R.id.inputPwdTxt;
	public static int item_time_text = R.id.item_time_text;
	public static int item_tint_layout = R.id.item_tint_layout;
	public static int itemFrame = R.id.itemFrame;
	public static int itemInnerFrame = R.id.itemInnerFrame;
	public static int linksTextView = R.id.linksTextView;
	public static int listContainer = R.id.folderContainer;
	public static int loadingCard = R.id.loadingCard;
	public static int lock_icon = R.id.lock_icon;
	public static int lockClearTextView = R.id.lockClearTextView;
	public static int lockerBackground = R.id.lockerBackground;
	public static int lockIcon = R.id.lockIcon;
	public static int main_content = R.id.main_content;
	public static int main_root = R.id.main_root;
	public static int menu_break_in = R.id.menu_break_in;
	public static int menu_break_in_icon = R.id.menu_break_in_icon;
	public static int menu_policy = R.id.menu_policy;
	public static int menu_premium = R.id.menu_premium;
	public static int menu_premium_icon = R.id.menu_premium_icon;
	public static int menu_premium_text = R.id.menu_premium_text;
	public static int menu_prevent_uninstall = R.id.menu_prevent_uninstall;
	public static int menu_prevent_uninstall_icon = R.id.menu_prevent_uninstall_icon;
	public static int menu_privacy = R.id.menu_privacy;
	public static int menu_recovery = R.id.menu_recovery;
	public static int menu_recovery_icon = R.id.menu_recovery_icon;
	public static int menu_setup = R.id.menu_setup;
	public static int menu_setup_icon = R.id.menu_setup_icon;
	public static int menu_share = R.id.menu_share;
	public static int menu_subscription = R.id.menu_subscription;
	public static int menu_subscription_icon = R.id.menu_subscription_icon;
	public static int menu_theme = R.id.menu_theme;
	public static int menuFolder = R.id.menuFolder;
	public static int moveButton = R.id.moveButton;
	public static int moveIcon = R.id.moveIcon;
	public static int moveText = R.id.moveText;
	public static int nameInputButton = R.id.nameInputButton;
	public static int nameInputIcon = R.id.nameInputIcon;
	public static int nameInputText = R.id.nameInputText;
	public static int native_ad_body = R.id.native_ad_body;
	public static int native_ad_call_to_action = R.id.native_ad_call_to_action;
	public static int native_ad_container = R.id.native_ad_container;
	public static int native_ad_frame = R.id.native_ad_frame;
	public static int native_ad_icon = R.id.native_ad_icon;
	public static int native_ad_media = R.id.native_ad_media;
	public static int native_ad_title = R.id.native_ad_title;
	public static int nativeAdContainer = R.id.nativeAdContainer;
	public static int nativeBody = R.id.nativeBody;
	public static int nativeCallToAction = R.id.nativeCallToAction;
	public static int nativeIcon = R.id.nativeIcon;
	public static int nativeMedia = R.id.nativeMedia;
	public static int nativeTitle = R.id.nativeTitle;
	public static int next_button = R.id.next_button;
	public static int next_label = R.id.next_label;
	public static int nextButton = R.id.nextButton;
	public static int overlay = R.id.overlay;
	public static int overlayContainer = R.id.overlayContainer;
	public static int page_indicator = R.id.page_indicator;
	public static int pageIndicator = R.id.pageIndicator;
	public static int pager = R.id.pager;
	public static int passwordLayout = R.id.passwordLayout;
	public static int permissionButton = R.id.permissionButton;
	public static int permissionOverlay = R.id.permissionOverlay;
	public static int photo_fragment = R.id.contentContainer;
	public static int photo_grid = R.id.photo_grid;
	public static int picker_grid = R.id.picker_grid;
	public static int picker_grid_banner = R.id.picker_grid_banner;
	public static int picker_list = R.id.picker_list;
	public static int picker_list_banner = R.id.picker_list_banner;
	public static int pinInput = R.id.pinInput;
	public static int PLAY_BUTTON = R.id.PLAY_BUTTON;
	public static int primaryText = R.id.primaryText;
	public static int privacyTextView = R.id.privacyTextView;
	/**
	 * PROGRESS_BAR and progressBar both read R.id.progressBar; progressWheel is a separate entry.
	 */
	public static int PROGRESS_BAR = R.id.progressBar;
	public static int progressBar = R.id.progressBar;
	public static int progressWheel = R.id.progressWheel;
	public static int question_input = R.id.question_input;
	public static int rateHintLayout = R.id.rateHintLayout;
	public static int rateHintText = R.id.rateHintText;
	public static int relImages = R.id.relImages;
	public static int renameButton = R.id.renameButton;
	public static int renameIcon = R.id.renameIcon;
	public static int renameText = R.id.renameText;
	public static int resetButton = R.id.resetButton;
	public static int resetLayout = R.id.resetLayout;
	public static int rootLayout = R.id.rootLayout;
	/**
	 * The second_step_ set matches the first_step_ set of button, icon, subtitle and title, and
	 * adds second_step_panel, which has no first_step_ counterpart.
	 */
	public static int second_step_button = R.id.second_step_button;
	public static int second_step_icon = R.id.second_step_icon;
	public static int second_step_panel = R.id.second_step_panel;
	public static int second_step_subtitle = R.id.second_step_subtitle;
	public static int second_step_title = R.id.second_step_title;
	public static int secondaryText = R.id.secondaryText;
	public static int security_icon = R.id.security_icon;
	public static int selectedIcon = R.id.selectedIcon;
	public static int selectedLayer = R.id.selectedLayer;
	public static int selectionHelpButton = R.id.selectionHelpButton;
	public static int selectionHelpIcon = R.id.selectionHelpIcon;
	public static int selectionHelpText = R.id.selectionHelpText;
	public static int selectionOverlay = R.id.selectionOverlay;
	public static int shareButton = R.id.shareButton;
	public static int shareIcon = R.id.shareIcon;
	public static int shareText = R.id.shareText;
	public static int six_icons_fifth = R.id.six_icons_fifth;
	public static int six_icons_first = R.id.six_icons_first;
	public static int six_icons_fourth = R.id.six_icons_fourth;
	public static int six_icons_frame = R.id.six_icons_frame;
	public static int six_icons_second = R.id.six_icons_second;
	public static int six_icons_sixth = R.id.six_icons_sixth;
	public static int six_icons_third = R.id.six_icons_third;
	public static int slideShowButton = R.id.slideShowButton;
	public static int slideShowIcon = R.id.slideShowIcon;
	public static int slideShowText = R.id.slideShowText;
	/**
	 * sortMode0 to sortMode3 are four separate R.id fields with no ordering set here, so a sort
	 * index maps to its ID only through these names.
	 */
	public static int sortMode0 = R.id.sortMode0;
	public static int sortMode1 = R.id.sortMode1;
	public static int sortMode2 = R.id.sortMode2;
	public static int sortMode3 = R.id.sortMode3;
	public static int statusImage = R.id.statusImage;
	public static int statusLayout = R.id.statusLayout;
	public static int statusText = R.id.statusText;
	public static int storageSummary = R.id.storageSummary;
	public static int subtitle = R.id.subtitle;
	public static int summary_answer = R.id.summary_answer;
	public static int summary_email = R.id.summary_email;
	public static int summary_header = R.id.summary_header;
	public static int summary_question = R.id.summary_question;
	public static int tab_background = R.id.tab_background;
	public static int tabs = R.id.tabs;
	public static int theme_container = R.id.theme_container;
	public static int thumbBack = R.id.thumbBack;
	public static int thumbFront = R.id.thumbFront;
	public static int thumbMiddle = R.id.thumbMiddle;
	public static int thumbnail = R.id.thumbnail;
	public static int thumbnail1 = R.id.thumbnail1;
	public static int thumbnail2 = R.id.thumbnail2;
	public static int thumbnail3 = R.id.thumbnail3;
	public static int time_text = R.id.time_text;
	public static int title = R.id.title;
	public static int title_text = R.id.title_text;
	public static int TOUCH_IMAGE = R.id.TOUCH_IMAGE;
	public static int txt_size = R.id.txt_size;
	public static int txtFolderName = R.id.txtFolderName;
	public static int txtTitle = R.id.txtTitle;
	public static int type_icon = R.id.type_icon;
	public static int unhideButton = R.id.unhideButton;
	public static int unhideFrame = R.id.unhideFrame;
	public static int unitGbRadio = R.id.unitGbRadio;
	public static int unitMbRadio = R.id.unitMbRadio;
	public static int unselectedLayer = R.id.unselectedLayer;
	public static int upgrade_layout = R.id.upgrade_layout;
	public static int upgradeFrame = R.id.upgradeFrame;
	public static int upsell_button = R.id.upsell_button;
	public static int upsell_close = R.id.upsell_close;
	public static int upsell_container = R.id.upsell_container;
	public static int upsell_text = R.id.upsell_text;
	public static int usedSpace = R.id.usedSpace;
	public static int viewTypeButton = R.id.viewTypeButton;
	public static int viewTypeIcon = R.id.viewTypeIcon;
	public static int viewTypeText = R.id.viewTypeText;
	public static int wifiOnlyCheckBox = R.id.wifiOnlyCheckBox;
	/**
	 * wizard_pager reads R.id.wizard_pager, a different entry from pager above.
	 */
	public static int wizard_pager = R.id.wizard_pager;
}
