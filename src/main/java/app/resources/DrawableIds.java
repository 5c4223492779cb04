/*
 * Gathers integer IDs in one class: 79 hex literals first, then 68 fields copied from R.layout and
 * R.drawable. The class name therefore says nothing about any one field's resource type. Every
 * field is a non-final static int set during class initialization, and callers read it directly.
 * In the second block several names copy the same R entry, so two fields can hold one number and
 * cannot be told apart by value.
 */
package app.resources;

/**
 * Abstract with no abstract members, so new DrawableIds() does not compile and every member is
 * static.
 */
public abstract class DrawableIds {
	
	/**
	 * The literals rise strictly from 0x7f0d001c to 0x7f0d0109, so none repeat, and a new literal
	 * keeps that order. Some slots carry descriptive names such as fragment_theme or
	 * activity_setup in place of the drawable_ pattern, and the name does not show the kind of
	 * resource.
	 */
	public static int drawable_a = 0x7f0d001c;
	public static int drawable_b = 0x7f0d001d;
	public static int drawable_c = 0x7f0d0029;
	public static int drawable_d = 0x7f0d0039;
	public static int drawable_e = 0x7f0d003a;
	public static int drawable_f = 0x7f0d003b;
	public static int drawable_g = 0x7f0d003c;
	public static int drawable_h = 0x7f0d003d;
	public static int drawable_i = 0x7f0d003e;
	public static int fragment_theme = 0x7f0d0041;
	public static int drawable_k = 0x7f0d0042;
	public static int drawable_l = 0x7f0d0043;
	public static int drawable_m = 0x7f0d0044;
	public static int drawable_n = 0x7f0d0045;
	public static int o = 0x7f0d005b;
	public static int drawable_p = 0x7f0d005d;
	public static int drawable_q = 0x7f0d005e;
	public static int drawable_r = 0x7f0d005f;
	public static int drawable_s = 0x7f0d0060;
	public static int drawable_t = 0x7f0d0061;
	public static int drawable_u = 0x7f0d0062;
	public static int drawable_v = 0x7f0d0063;
	public static int folder_picker = 0x7f0d0064;
	public static int drawable_x = 0x7f0d0065;
	public static int drawable_y = 0x7f0d0066;
	public static int drawable_z = 0x7f0d0067;
	public static int drawable_A = 0x7f0d0068;
	public static int drawable_B = 0x7f0d006a;
	public static int drawable_C = 0x7f0d006b;
	public static int drawable_D = 0x7f0d0071;
	public static int drawable_E = 0x7f0d0072;
	public static int drawable_F = 0x7f0d0073;
	public static int drawable_G = 0x7f0d0074;
	public static int drawable_H = 0x7f0d0076;
	public static int drawable_I = 0x7f0d0077;
	public static int drawable_J = 0x7f0d0078;
	public static int drawable_K = 0x7f0d007b;
	public static int drawable_L = 0x7f0d007c;
	public static int drawable_M = 0x7f0d00c3;
	public static int drawable_N = 0x7f0d00c4;
	public static int drawable_O = 0x7f0d00c5;
	public static int drawable_P = 0x7f0d00c6;
	public static int drawable_Q = 0x7f0d00c7;
	public static int drawable_R = 0x7f0d00c8;
	public static int drawable_S = 0x7f0d00d9;
	public static int drawable_T = 0x7f0d00da;
	public static int drawable_U = 0x7f0d00db;
	public static int drawable_V = 0x7f0d00dc;
	public static int drawable_W = 0x7f0d00dd;
	public static int fragment_permission = 0x7f0d00e1;
	public static int activity_prevent_uninstall = 0x7f0d00e2;
	public static int activity_prevent_uninstall_tablet = 0x7f0d00e3;
	public static int folder_picker_item = 0x7f0d00e9;
	public static int drawable_b0 = 0x7f0d00ea;
	public static int drawable_d0 = 0x7f0d00ec;
	public static int drawable_e0 = 0x7f0d00ed;
	public static int drawable_f0 = 0x7f0d00ee;
	public static int drawable_g0 = 0x7f0d00ef;
	public static int drawable_h0 = 0x7f0d00f2;
	public static int drawable_i0 = 0x7f0d00f6;
	public static int drawable_j0 = 0x7f0d00f7;
	public static int drawable_k0 = 0x7f0d00f8;
	public static int drawable_l0 = 0x7f0d00f9;
	public static int drawable_m0 = 0x7f0d00fa;
	public static int drawable_n0 = 0x7f0d00fb;
	public static int drawable_o0 = 0x7f0d00fc;
	public static int drawable_p0 = 0x7f0d00fd;
	public static int drawable_q0 = 0x7f0d00fe;
	public static int drawable_r0 = 0x7f0d00ff;
	public static int drawable_s0 = 0x7f0d0100;
	public static int fragment_tinted_icon = 0x7f0d0101;
	public static int activity_setup = 0x7f0d0102;
	public static int drawable_v0 = 0x7f0d0103;
	public static int activity_password_recovery_setup = 0x7f0d0104;
	public static int activity_password_reset = 0x7f0d0105;
	public static int drawable_y0 = 0x7f0d0106;
	public static int drawable_z0 = 0x7f0d0107;
	public static int drawable_A0 = 0x7f0d0108;
	public static int drawable_B0 = 0x7f0d0109;

	/**
	 * From here each field copies a value from the generated R class when DrawableIds initializes,
	 * so it follows R rather than a number written here. Because none of the fields are final,
	 * none can serve as a switch case label, and code branching on them needs if-else comparisons.
	 */
	public static int activity_breakin_detail = R.layout.activity_breakin_detail;
	public static int activity_breakin_list = R.layout.activity_breakin_list;
	public static int activity_breakin_list_large = R.layout.activity_breakin_list;
	public static int activity_main = R.layout.activity_main;
	public static int activityPrivacy = R.layout.activity_privacy;
	public static int applovinAdLayout = R.layout.applovin_ad_layout;
	/**
	 * The ten *_password names and the ten RDRAWABLE_rounded_corner_15dp_button_bg_* names cover
	 * the same ten drawables, button_theme1 to button_theme10. For example, chrome_password and
	 * bg_1a both hold R.drawable.button_theme1, so either name gives the same drawable.
	 */
	public static int black_lg_password = R.drawable.button_theme2;
	public static int breakin_header = R.layout.breakin_header;
	public static int breakin_item = R.layout.breakin_item;
	public static int carbon_lining_password = R.drawable.button_theme5;
	public static int chrome_password = R.drawable.button_theme1;
	/**
	 * delete_original, delete_result, dialog_themed and themedDialog all hold
	 * R.layout.dialog_themed, so inflating any of them gives one layout and their values are
	 * equal.
	 */
	public static int delete_original = R.layout.dialog_themed;
	public static int delete_result = R.layout.dialog_themed;
	public static int dialog_themed = R.layout.dialog_themed;
	public static int esmerald_lining_password = R.drawable.button_theme4;
	public static int exit_dialog = R.layout.exit_dialog;
	public static int exit_dialog_compact = R.layout.exit_dialog_compact;
	public static int folder_list = R.layout.folder_list;
	/**
	 * FOLDER_LIST_ITEM reads R.layout.vault_folder_item, while folder_list_item reads
	 * R.layout.folder_list_item; the names differ only in case but hold different layouts.
	 */
	public static int FOLDER_LIST_ITEM = R.layout.vault_folder_item;
	public static int folder_list_item = R.layout.folder_list_item;
	public static int fragment_ad_promo = R.layout.fragment_ad_promo;
	public static int FRAGMENT_FOLDER_LIST = R.layout.fragment_folder_list;
	public static int FRAGMENT_IMAGE_VIEW = R.layout.fragment_image_view;
	public static int fragment_password_email = R.layout.fragment_password_email;
	public static int fragment_password_summary = R.layout.fragment_password_summary;
	public static int fragment_password_summary_full = R.layout.fragment_password_summary_full;
	public static int fragment_wizard = R.layout.fragment_wizard;
	public static int gam_native_ad = R.layout.gam_native_ad;
	public static int gamAdLayout = R.layout.gam_ad_layout;
	public static int giftbox_lining_password = R.drawable.button_theme10;
	public static int green_brush_password = R.drawable.button_theme9;
	public static int help_breakins = R.layout.help_breakins;
	public static int help_four_icons = R.layout.help_four_icons;
	public static int help_six_icons = R.layout.help_six_icons;
	/**
	 * helpMain and helpSelection are second names for the values in help_four_icons and
	 * help_six_icons above.
	 */
	public static int helpMain = R.layout.help_four_icons;
	public static int helpSelection = R.layout.help_six_icons;
	public static int ic_fingerprint_green_24dp = R.drawable.ic_fingerprint_green_24dp;
	public static int light_lg_password = R.drawable.button_theme3;
	public static int max_native_ad = R.layout.max_native_ad;
	public static int native_ad_gam = R.layout.native_ad_gam;
	public static int native_ad_max = R.layout.native_ad_max;
	public static int photo_grid = R.layout.photo_grid;
	public static int photo_grid_item = R.layout.photo_grid_item;
	public static int picker_grid = R.layout.picker_grid;
	public static int picker_grid_item = R.layout.picker_grid_item;
	public static int picker_list = R.layout.picker_list;
	/**
	 * picker_list_item reuses R.layout.folder_list_item and so equals folder_list_item.
	 */
	public static int picker_list_item = R.layout.folder_list_item;
	public static int picnic_lining_password = R.drawable.button_theme6;
	/**
	 * bg_0a maps to button_theme10, not to a theme 0, and bg_1a to bg_9a map in order to
	 * button_theme1 to button_theme9; for example giftbox_lining_password and bg_0a hold the same
	 * value.
	 */
	public static int RDRAWABLE_rounded_corner_15dp_button_bg_0a = R.drawable.button_theme10;
	public static int RDRAWABLE_rounded_corner_15dp_button_bg_1a = R.drawable.button_theme1;
	public static int RDRAWABLE_rounded_corner_15dp_button_bg_2a = R.drawable.button_theme2;
	public static int RDRAWABLE_rounded_corner_15dp_button_bg_3a = R.drawable.button_theme3;
	public static int RDRAWABLE_rounded_corner_15dp_button_bg_4a = R.drawable.button_theme4;
	public static int RDRAWABLE_rounded_corner_15dp_button_bg_5a = R.drawable.button_theme5;
	public static int RDRAWABLE_rounded_corner_15dp_button_bg_6a = R.drawable.button_theme6;
	public static int RDRAWABLE_rounded_corner_15dp_button_bg_7a = R.drawable.button_theme7;
	public static int RDRAWABLE_rounded_corner_15dp_button_bg_8a = R.drawable.button_theme8;
	public static int RDRAWABLE_rounded_corner_15dp_button_bg_9a = R.drawable.button_theme9;
	public static int roses_lining_password = R.drawable.button_theme8;
	public static int spring_lining_password = R.drawable.button_theme7;
	public static int themedDialog = R.layout.dialog_themed;
	/**
	 * Each toolbar layout and its _compact form are separate R.layout entries, so the caller picks
	 * the variant by choosing one ID or the other.
	 */
	public static int toolbarFileSelection = R.layout.toolbar_file_selection;
	public static int toolbarFileSelectionCompact = R.layout.toolbar_file_selection_compact;
	public static int toolbarFolderSelection = R.layout.toolbar_folder_selection;
	public static int toolbarFolderSelectionCompact = R.layout.toolbar_folder_selection_compact;
	public static int toolbarImage = R.layout.toolbar_image;
	public static int toolbarMain = R.layout.toolbar_main;
	public static int wizardPagerLayout = R.layout.wizard_pager_layout;
}
