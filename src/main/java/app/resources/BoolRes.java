/*
 * Holds boolean resource ids from R in static fields; callers get ids, not values, and must still
 * resolve them.
 */
package app.resources;

public abstract class BoolRes {

	public static int folderListEnabled = R.bool.folderListEnabled;
	public static int gridEnabled = R.bool.gridEnabled;
	public static int is_tablet = R.bool.is_tablet;
	public static int listEnabled = R.bool.listEnabled;
	public static int summaryByLocale = R.bool.summaryByLocale;
	public static int summarySingleLine = R.bool.summarySingleLine;
	/**
	 * Same id as is_tablet, so both fields resolve to one value.
	 */
	public static int tabletLayout = R.bool.is_tablet;
	public static int thumbnails_enabled = R.bool.thumbnails_enabled;
}
