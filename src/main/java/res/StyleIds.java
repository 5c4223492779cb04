/*
 * The preview dialog's style resource id, held as a static field.
 */
package res;

import app.resources.R;

public abstract class StyleIds {

	public static int previewDialog = R.style.previewDialog;
}
