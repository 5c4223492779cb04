/*
 * View ids for the vault's menu actions and its two fragment containers, held as static fields.
 */
package res;

import app.resources.R;

public abstract class OperationCodes {

	public static int COPY = R.id.actionCopy;
	public static int DELETE = R.id.actionDelete;
	public static int EXPORT = R.id.actionExport;
	public static int FOLDER_CONTAINER = R.id.folderFrame;
	public static int GRID_CONTAINER = R.id.contentFrame;
	public static int MOVE = R.id.actionMove;
	public static int REMOVE = R.id.actionRemove;
	public static int RENAME = R.id.actionRename;
	/**
	 * Maps to the folder options action id rather than a separate rename id.
	 */
	public static int RENAME_FOLDER = R.id.actionFolderOption;
	public static int UNHIDE = R.id.actionUnhide;
}
