/*
 * Keeps the grid's dimension resource ids from R in static, non-final fields.
 */
package app.resources;

public abstract class DimenIds {

	public static int grid_item_padding = R.dimen.grid_item_padding;
	public static int grid_item_spacing = R.dimen.grid_item_spacing;
	public static int gridSpacing = R.dimen.gridSpacing;
	public static int gridThumbSize = R.dimen.gridThumbSize;
}
