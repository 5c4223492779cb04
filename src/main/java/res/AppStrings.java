/*
 * Three string resource ids, held as static fields for code outside the resource package.
 */
package res;

import app.resources.R;

public abstract class AppStrings {

	public static int FILE_EXISTS = R.string.FILE_EXISTS;
	public static int FOLDER_EXISTS = R.string.FOLDER_EXISTS;
	public static int RENAME_TITLE = R.string.RENAME_TITLE;
}
