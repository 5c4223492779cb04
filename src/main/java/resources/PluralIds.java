/*
 * Plural string ids for counts of deleted and undeleted files and for the prompt about originals,
 * with a second prompt variant for Android 14.
 */
package resources;

import app.resources.R;

public abstract class PluralIds {

	public static int delete_original_message = R.plurals.delete_original_message;
	public static int delete_original_message_android14 = R.plurals.delete_original_message_android14;
	public static int files_deleted = R.plurals.files_deleted;
	public static int files_not_deleted = R.plurals.files_not_deleted;
}
