/*
 * Decides when to show the rating dialog and handles what the user picks, keeping all counters in
 * the "apprater_photox" preferences. countLaunch shows the dialog once there are at least two
 * counted launches, an hour has passed since the first recorded launch, rate mode is 1 and a store
 * app is installed. countForcedLaunch shows it every third call while rate mode is 1. A rating of
 * 4 or more stops all later prompts, and a lower rating pushes both counters back to -10. The
 * dialog's feedback button opens an email chooser with the last rating and device details in the
 * body. showRateDialog has to run before a rating arrives, because onRatingChanged hides views on
 * the stored dialog.
 */
package app.ads;

import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import callbacks.ErrorReporter;

import java.util.Iterator;

import rating.RateDialog;

public class AppRater {
	private static AppRater instance;
	/**
	 * Set by showRateDialog; onRatingChanged needs it to hide the hint views after a low rating.
	 */
	private RateDialog ratingDialog;
	/**
	 * Last rating from the dialog listener. Zero counts as no rating, and sendFeedbackEmail then
	 * writes an empty value.
	 */
	private float rating = 0.0F;

	/**
	 * Lazily creates the shared instance on the first call, so the dialog reference and the last
	 * rating persist across launches within one process.
	 */
	public static AppRater getInstance() {
		if (instance == null) {
			instance = new AppRater();
		}

		return instance;
	}

	/**
	 * Walks the installed packages, MATCH_UNINSTALLED_PACKAGES included, and returns true at the
	 * first package whose name is one of the two store package names. It returns false once the
	 * list runs out.
	 */
	private boolean hasStorePackage(Context context) {
		Iterator packages = context.getApplicationContext().getPackageManager().getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES).iterator();

		String packageName;
		do {
			if (!packages.hasNext()) {
				return false;
			}

			packageName = ((PackageInfo)packages.next()).packageName;
		} while(!packageName.equals("com.google.market") && !packageName.equals("com.android.vending"));

		return true;
	}

	/**
	 * The cutoff of 4 matches the threshold passed to the dialog builder.
	 */
	private void onRatingChanged(FragmentActivity activity, float value, boolean fromUser) {
		SharedPreferences.Editor editor = activity.getSharedPreferences("apprater_photox", Context.MODE_PRIVATE).edit();
		if (editor != null) {
			if (value >= 4.0F) {
				editor.putBoolean("dontshowagain_photox", true);
			} else {
				// At -10, countLaunch needs 12 more calls to reach 2 again, and countForcedLaunch
				// needs 13 more calls to reach 3.
				editor.putLong("launch_count_photox", -10L);
				editor.putLong("launch_count_photox_force", -10L);
			}

			editor.apply();
		}

		if (value < 4.0F) {
			RateDialog dialog = this.ratingDialog;
			if (dialog != null) {
				TextView hintText;
				// In portrait only the text is hidden; other orientations hide the whole layout.
				if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					hintText = (TextView)dialog.findViewById(ViewIds.rateHintText);
					if (hintText != null) {
						hintText.setVisibility(View.GONE);
					}
				} else {
					LinearLayout hintLayout = (LinearLayout)dialog.findViewById(ViewIds.rateHintLayout);
					if (hintLayout != null) {
						hintLayout.setVisibility(View.GONE);
					}
				}
			} else {
				// A rating that arrives with no stored dialog is reported as an error instead of
				// being thrown, and the rating is still recorded below.
				ErrorReporter.report(new NullPointerException("ratingDialog is null"));
			}
		}

		this.rating = value;
	}

	private void onFeedback(FragmentActivity activity, String feedback) {
		this.sendFeedbackEmail(activity, feedback);
	}

	/**
	 * Builds a plain-text body from the last rating, the device, model, SDK level, OS release and,
	 * when package info could be read, the app version, followed by a blank line and the user's
	 * feedback. Any failure while building or launching the intent is only logged.
	 */
	private void sendFeedbackEmail(Activity activity, String feedback) {
		Object emptyRating = "";

		try {
			PackageInfo packageInfo;
			try {
				Context application = activity.getApplication();
				PackageManager packageManager = application.getPackageManager();
				packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("AppRater", "getPackageInfo", e);
				packageInfo = null;
			}

			StringBuilder builder = new StringBuilder().append("").append("\nRating: ");
			float currentRating = this.rating;
			// For example, a rating of 2.5 gives "Rating: 2.5", and a rating of 0 gives "Rating: "
			// with nothing after it.
			String body = builder.append(currentRating != 0.0F ? Float.valueOf(currentRating) : emptyRating).toString();
			body = body + "\nDevice: " + Build.DEVICE;
			body = body + "\nModel: " + Build.MODEL;
			body = body + "\nSDK: " + Build.VERSION.SDK_INT;
			body = body + "\nOSVer: " + Build.VERSION.RELEASE;
			if (packageInfo != null) {
				body = body + "\nAppVer: " + packageInfo.versionName;
			}

			body = body + "\n\n";
			if (feedback != null) {
				body = body + feedback;
			}

			// The mailto SENDTO selector limits the chooser to apps that handle email, while the
			// SEND intent carries the recipient, subject and body.
			Intent selector = new Intent("android.intent.action.SENDTO");
			selector.setData(Uri.parse("mailto:"));
			Intent sendIntent = new Intent("android.intent.action.SEND");
			sendIntent.putExtra("android.intent.extra.EMAIL", new String[]{"support@examplestudio.example"});
			sendIntent.putExtra("android.intent.extra.SUBJECT", activity.getString(StringIds.feedbackEmailSubject));
			sendIntent.putExtra("android.intent.extra.TEXT", body);
			sendIntent.setSelector(selector);
			activity.startActivity(Intent.createChooser(sendIntent, activity.getString(StringIds.feedbackEmailChooser)));
		} catch (Exception e) {
			Log.e("AppRater", "sendMail", e);
		}
	}

	/**
	 * Builds the dialog with a threshold of 4 and the store details URL, and colors the rating bar
	 * by the current theme. Themes 1 to 10 each get their own color, and any other value falls
	 * back to the first one. Any exception is logged and reported, and no dialog is shown.
	 */
	private void showRateDialog(FragmentActivity activity) {
		try {
			Drawable icon = ResourcesCompat.getDrawable(activity.getResources(), DrawableRes.rateDialogIcon, null);
			// Both listeners capture this activity, so ratings and feedback act on the activity
			// that opened the dialog.
			RateDialog.Builder builder = new RateDialog.Builder(activity).icon(icon).threshold(4.0F).title(activity.getString(StringIds.rateDialogTitle)).positiveButtonText(activity.getString(StringIds.rateDialogPositive)).negativeButtonText(activity.getString(StringIds.rateDialogNegative)).titleTextColor(ColorRes.rateDialogTitleColor).buttonTextColor(ColorRes.rateDialogButtonColor).playStoreUrl("market://details?id=com.jalleria.photo.vault.fotox.pro").ratingListener((value, fromUser) -> this.onRatingChanged(activity, value, fromUser)).feedbackListener((feedback) -> this.onFeedback(activity, feedback));
			int theme = AppPreferences.getInstanceWithContext(activity).getCurrentTheme();
			switch(theme) {
			case 1:
				builder.ratingBarColor(ColorRes.themeColor1);
				break;
			case 2:
				builder.ratingBarColor(ColorRes.themeColor2);
				break;
			case 3:
				builder.ratingBarColor(ColorRes.themeColor3);
				break;
			case 4:
				builder.ratingBarColor(ColorRes.themeColor4);
				break;
			case 5:
				builder.ratingBarColor(ColorRes.themeColor5);
				break;
			case 6:
				builder.ratingBarColor(ColorRes.themeColor6);
				break;
			case 7:
				builder.ratingBarColor(ColorRes.themeColor7);
				break;
			case 8:
				builder.ratingBarColor(ColorRes.themeColor8);
				break;
			case 9:
				builder.ratingBarColor(ColorRes.themeColor9);
				break;
			case 10:
				builder.ratingBarColor(ColorRes.themeColor10);
				break;
			default:
				builder.ratingBarColor(ColorRes.themeColor1);
			}

			RateDialog dialog = builder.build();
			this.ratingDialog = dialog;
			// Because the dialog is not cancelable, it cannot be dismissed without using one of
			// its buttons.
			this.ratingDialog.setCancelable(false);
			this.ratingDialog.show();
		} catch (Exception e) {
			Log.e("AppRater", "Rate dialog failed to open", e);
			ErrorReporter.report(e);
		}

	}

	/**
	 * Stops for good once a rating of 4 or more has set the don't-show flag. The first counted
	 * call stores the current time as the first launch. For example, on the second call, if that
	 * time is at least an hour old and rate mode is 1, the counter is reset to 0 and the dialog
	 * opens when a store app is present. All writes become visible only at apply.
	 */
	public void countLaunch(FragmentActivity activity) {
		try {
			SharedPreferences preferences = activity.getSharedPreferences("apprater_photox", Context.MODE_PRIVATE);
			if (preferences.getBoolean("dontshowagain_photox", false)) {
				return;
			}

			SharedPreferences.Editor editor = preferences.edit();
			long launchCount = preferences.getLong("launch_count_photox", 0L) + 1L;
			editor.putLong("launch_count_photox", launchCount);
			Long storedFirstLaunch = preferences.getLong("date_firstlaunch_photox", 0L);
			Long firstLaunch = storedFirstLaunch;
			if (storedFirstLaunch == 0L) {
				firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch_photox", firstLaunch);
			}

			// 3600000 ms is one hour after the first recorded launch.
			if (launchCount >= 2L && System.currentTimeMillis() >= firstLaunch + 3600000L && AppPreferences.getInstanceWithContext(activity).getRateMode() == 1) {
				// The counter is reset before the store check, so on a device without a store app
				// the count also starts over.
				editor.putLong("launch_count_photox", 0L);
				if (this.hasStorePackage(activity)) {
					this.showRateDialog(activity);
				}
			}

			editor.apply();
		} catch (Exception e) {
			Log.e("AppRater", e.toString());
			ErrorReporter.report(e);
		}

	}

	/**
	 * Runs only in rate mode 1 and uses the same preference file through the application context.
	 * Exceptions are logged but not reported.
	 */
	public void countForcedLaunch(FragmentActivity activity) {
		if (AppPreferences.getInstanceWithContext(activity).getRateMode() != 1) {
			return;
		}

		Context context = VaultApp.getAppContext();

		try {
			SharedPreferences preferences = context.getSharedPreferences("apprater_photox", Context.MODE_PRIVATE);
			if (preferences.getBoolean("dontshowagain_photox", false)) {
				return;
			}

			SharedPreferences.Editor editor = preferences.edit();
			// The default of 3 makes the very first call count 4, so the dialog shows at once.
			// After the reset to 0, it shows again on every third call.
			long launchCount = preferences.getLong("launch_count_photox_force", 3L) + 1L;
			editor.putLong("launch_count_photox_force", launchCount);
			if (launchCount >= 3L) {
				editor.putLong("launch_count_photox_force", 0L);
				this.showRateDialog(activity);
			}

			editor.apply();
		} catch (Exception e) {
			Log.e("AppRater", e.toString());
		}

	}
}
