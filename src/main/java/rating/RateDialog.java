/*
 * A builder collects the texts, colours, threshold, store address and listeners. build makes a
 * dialog that stays in a static field until dismissed, so show can reopen it later for its
 * activity. onCreate binds the builder's values to the layout's views. Each star change goes first
 * to the rating listener, then either opens the store page and closes the dialog or reveals the
 * feedback field. The positive button sends feedback only once that field is visible; the negative
 * button just dismisses.
 */
package rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.R;

/**
 * The rating prompt: a star rating at or above the threshold opens the store page; a lower one
 * opens a feedback field, which the positive button sends to the feedback listener.
 */
public class RateDialog extends Dialog {
    public interface RatingListener {
        void onRatingSelected(float rating, boolean fromUser);
    }

    public interface FeedbackListener {
        void onFeedback(String feedback);
    }

    /**
     * The most recently built dialog, held until it is dismissed; building another replaces it.
     */
    private static RateDialog lastBuilt;
    private final Builder builder;
    /**
     * Looked up in onCreate; rating changes and the positive button only run after that.
     */
    private EditText feedbackText;

    private RateDialog(Builder builder) {
        super(builder.activity);
        this.builder = builder;
    }

    /**
     * Shows the dialog last built for this activity if it was never shown, for example when its
     * first show failed.
     */
    public static void show(Activity activity) {
        // Read once into a local so the checks and the show act on the same dialog.
        RateDialog dialog = lastBuilt;
        // Shows nothing when no dialog is pending, when it belongs to another activity, or when it
        // is already on screen.
        if (dialog != null && dialog.getOwnerActivity() == activity && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_dialog);
        ((ImageView) findViewById(R.id.rateIcon)).setImageDrawable(builder.icon);
        TextView title = findViewById(R.id.rateTitle);
        title.setText(builder.title);
        // Builder colours are resource ids, resolved here against the dialog's context.
        title.setTextColor(ContextCompat.getColor(getContext(), builder.titleTextColor));
        RatingBar ratingBar = findViewById(R.id.rateBar);
        ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), builder.ratingBarColor)));
        // Every change is handled, including ones not made by the user; the flag is only passed on
        // to the listener.
        ratingBar.setOnRatingBarChangeListener(this::onRatingChanged);
        feedbackText = findViewById(R.id.rateFeedback);
        Button positive = findViewById(R.id.ratePositive);
        positive.setText(builder.positiveButtonText);
        positive.setOnClickListener(v -> onPositive());
        Button negative = findViewById(R.id.rateNegative);
        negative.setText(builder.negativeButtonText);
        negative.setOnClickListener(v -> dismiss());
        int buttonColor = ContextCompat.getColor(getContext(), builder.buttonTextColor);
        positive.setTextColor(buttonColor);
        negative.setTextColor(buttonColor);
    }

    @Override
    public void dismiss() {
        // Clears the static reference only if it still points here, so dismissing an older dialog
        // doesn't drop a newer one.
        if (lastBuilt == this) {
            lastBuilt = null;
        }
        super.dismiss();
    }

    private void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
        if (builder.ratingListener != null) {
            // Called before the threshold check, so the listener hears every rating, including one
            // that closes the dialog.
            builder.ratingListener.onRatingSelected(rating, fromUser);
        }
        // With a threshold of 4, a rating of 4 or 5 opens the store and 3.5 shows the feedback
        // field; an unset threshold is 0, so every rating opens the store.
        if (rating >= builder.threshold) {
            // Opens the store address with whichever app handles ACTION_VIEW for it, started from
            // the dialog's context.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playStoreUrl)));
            dismiss();
        } else {
            // The field is never hidden again while the dialog lives, though a later rating at the
            // threshold still closes the dialog.
            feedbackText.setVisibility(View.VISIBLE);
        }
    }

    private void onPositive() {
        // The feedback is sent only after a rating below the threshold; before that, the positive
        // button only dismisses.
        if (feedbackText.getVisibility() == View.VISIBLE && builder.feedbackListener != null) {
            builder.feedbackListener.onFeedback(feedbackText.getText().toString());
        }
        dismiss();
    }

    /**
     * Each setter stores one value and returns the builder for chaining; values left unset keep
     * Java's defaults, null or 0.
     */
    public static class Builder {
        private final Activity activity;
        private Drawable icon;
        /**
         * Compared with the star value in onRatingChanged; a rating equal to it counts as reaching
         * it.
         */
        private float threshold;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private int titleTextColor;
        private int buttonTextColor;
        private int ratingBarColor;
        /**
         * Parsed into a URI only when a rating reaches the threshold.
         */
        private String playStoreUrl;
        private RatingListener ratingListener;
        private FeedbackListener feedbackListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder positiveButtonText(String text) {
            this.positiveButtonText = text;
            return this;
        }

        public Builder negativeButtonText(String text) {
            this.negativeButtonText = text;
            return this;
        }

        /** A colour resource. */
        public Builder titleTextColor(int colorRes) {
            this.titleTextColor = colorRes;
            return this;
        }

        /** A colour resource. */
        public Builder buttonTextColor(int colorRes) {
            this.buttonTextColor = colorRes;
            return this;
        }

        /** A colour resource. */
        public Builder ratingBarColor(int colorRes) {
            this.ratingBarColor = colorRes;
            return this;
        }

        public Builder playStoreUrl(String url) {
            this.playStoreUrl = url;
            return this;
        }

        public Builder ratingListener(RatingListener listener) {
            this.ratingListener = listener;
            return this;
        }

        public Builder feedbackListener(FeedbackListener listener) {
            this.feedbackListener = listener;
            return this;
        }

        public RateDialog build() {
            // Each build replaces the dialog that show can reopen, even if the earlier one was
            // never shown.
            lastBuilt = new RateDialog(this);
            return lastBuilt;
        }
    }
}
