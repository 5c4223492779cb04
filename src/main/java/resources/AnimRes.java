/*
 * The slide in and slide out animation resource ids, held as static fields.
 */
package resources;

import app.resources.R;

public abstract class AnimRes {

	public static int slide_in = R.anim.slide_in;
	public static int slide_out = R.anim.slide_out;
}
