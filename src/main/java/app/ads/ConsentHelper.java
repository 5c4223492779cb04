/*
 * Runs the Google UMP consent flow and keeps a static flag for whether ads may be requested.
 * requestConsent refreshes the consent information and, once that succeeds, loads and shows the
 * consent form if UMP requires it. When the form is dismissed, onConsentUpdated recomputes the
 * flag and broadcasts whether privacy options must be offered. showPrivacyOptions opens the
 * privacy options form and drops any error it returns.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import broadcast.BroadcastHelper;

import util.DebugFlags;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ConsentHelper {
   /**
    * Becomes true whenever UMP reports that ads can be requested; onConsentUpdated clears it and
    * then sets it again from the latest consent state.
    */
   private static final AtomicBoolean requested = new AtomicBoolean(false);

   public static void markRequested() {
      requested.getAndSet(true);
   }

   private static void onConsentUpdated(ConsentInformation information, FormError error) {
      if (error != null) {
         Log.e("ConsentHelper", error.getErrorCode() + ": " + error.getMessage());
      }

      boolean required = false;
      // Cleared first so the flag reflects only the consent state after this form result, not an
      // earlier one.
      requested.set(false);
      if (information.canRequestAds()) {
         markRequested();
      }

      if (information.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
         required = true;
      }

      broadcastPrivacyStatus(required);
   }

   private static void loadConsentForm(Activity activity, ConsentInformation information) {
      ConsentForm.OnConsentFormDismissedListener listener = (error) -> {
         onConsentUpdated(information, error);
      };
      UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, listener);
   }

   private static void logError(FormError error) {
      Log.e("ConsentHelper", error.getErrorCode() + ": " + error.getMessage());
   }

   private static void ignoreError(FormError error) {
   }

   public static void requestConsent(Activity activity) {
      ConsentRequestParameters parameters = (new ConsentRequestParameters.Builder()).setTagForUnderAgeOfConsent(false).build();
      ConsentInformation information = UserMessagingPlatform.getConsentInformation(activity.getApplicationContext());
      information.requestConsentInfoUpdate(activity, parameters, () -> {
         loadConsentForm(activity, information);
      }, (error) -> {
         logError(error);
      });
      // Checked right away because the update callbacks run later. canRequestAds reflects consent
      // already stored on the device, which lets returning users be marked at once.
      if (information.canRequestAds()) {
         markRequested();
      }

   }

   public static void showPrivacyOptions(Activity activity) {
      UserMessagingPlatform.showPrivacyOptionsForm(activity, (error) -> {
         ignoreError(error);
      });
   }

   /**
    * Receivers get the "PRIVACY_OPTIONS_REQUIREMENT_STATUS_ACTION" intent with a boolean
    * "PRIVACY_OPTIONS_REQUIRED" extra, sent through BroadcastHelper with the application context.
    */
   private static void broadcastPrivacyStatus(boolean required) {
      if (DebugFlags.DEBUG) {
         Log.d("ConsentHelper", "Sending Broadcast, PRIVACY_OPTIONS_REQUIREMENT_STATUS_ACTION");
      }

      Intent intent = new Intent("PRIVACY_OPTIONS_REQUIREMENT_STATUS_ACTION");
      intent.putExtra("PRIVACY_OPTIONS_REQUIRED", required);
      BroadcastHelper.getInstance(VaultApp.getAppContext()).sendBroadcast(intent);
   }
}
