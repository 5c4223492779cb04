/*
 * Static fields that give layout resource ids the names used elsewhere. They are not final, so
 * they are read at runtime rather than inlined as constants.
 */
package res;

import app.resources.R;

public abstract class LayoutIds {

	public static int activity_password = R.layout.activity_password;
	public static int applovin_native_ad_layout = R.layout.applovin_native_ad_layout;
	/**
	 * dialogInfo and dialogReset point at the same themed layout, so both dialogs inflate the same
	 * views and differ only in what their code puts into them.
	 */
	public static int dialogInfo = R.layout.dialog_themed;
	public static int dialogReset = R.layout.dialog_themed;
	public static int folderItemLayout = R.layout.vault_folder_item;
	public static int folderSelectLayout = R.layout.folder_select_layout;
	public static int fragmentBackup = R.layout.fragment_backup;
	public static int gam_native_ad_layout = R.layout.gam_native_ad_layout;
	public static int gridContentFragment = R.layout.grid_content_fragment;
	public static int gridContentItem = R.layout.grid_content_item;
	public static int gridFolderFragment = R.layout.grid_folder_fragment;
	public static int gridFolderItem = R.layout.grid_folder_item;
	/**
	 * The backup help screen uses the shared help page layout.
	 */
	public static int helpBackup = R.layout.help_page;
	public static int LAYOUT_input_dialog = R.layout.activity_input_dialog;
	public static int mediaPreviewDialog = R.layout.media_preview_dialog;
	public static int my_locker_password = R.layout.my_locker_password;
	public static int my_locker_pin = R.layout.my_locker_pin;
	public static int photoDeskImport = R.layout.photo_desk_import;
}
