/*
 * Shows a read-only summary of the PIN, recovery email and security question and answer. The type
 * argument chooses the layout in onCreateView: types 3 and 4 use the short layout without the
 * email, question and answer rows, type 6 uses the full layout without the PIN header, and any
 * other type uses the full layout with both. bindData writes only into views that onCreateView
 * looked up, so it has an effect only after the view exists.
 */
package app.lock.ui;

import app.resources.DrawableIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import callbacks.PremiumObserver;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

public class PasswordSummaryFragment  extends Fragment  implements PremiumObserver {

    private TextView header;
    private TextView emailTextView;
    private TextView sequrityQuestTextView;
    private TextView sequrityAnswerTextView;
    private ImageView iconOne;
    private ImageView iconTwo;
    /**
     * Stays 0 when no arguments are set, which takes the full-layout branch with both the header
     * and the detail rows.
     */
    private int type;

    /**
     * Both icons take the stored background colour. iconOne is null for type 6 and iconTwo is null
     * for types 3 and 4, hence the separate checks.
     */
    private void tintIcons() {
        Activity activityPart = getActivity();
        if (!isAdded()) {
            return;
        }
        if (activityPart == null || activityPart.isFinishing()) {
            return;
        }
        int iconColor = AppPreferences.getInstanceWithContext(activityPart).getBackgroundColor();
        if (iconOne != null) {
            iconOne.setColorFilter(iconColor);
        }
        if (iconTwo != null) {
            iconTwo.setColorFilter(iconColor);
        }
    }

    /**
     * Takes only the type; unlike the other wizard pages there is no first-start flag.
     */
    public static PasswordSummaryFragment newInstance(int type) {
        PasswordSummaryFragment fragment = new PasswordSummaryFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes the placeholder text from the application context rather than getResources(), so it
     * does not depend on the fragment being attached. Its type checks mirror onCreateView, so it
     * writes only to views that were looked up. The data is read, not changed, and the method
     * always returns null.
     */
    public PinResult bindData(PinResult data) {
        if (type != 6) {
            if (header != null) {
                if (data.pin != null && data.pin.length() > 0) {
                    header.setText(data.pin);
                } else {
                    // A height of 0 collapses the header row when there is no PIN, rather than
                    // leaving an empty line.
                    header.setHeight(0);
                }
            }
        }
        if (type != 3 && type != 4) {
            String emailValue = data.email != null && data.email.length() > 0 ? data.email : VaultApp.getAppContext().getResources().getString(StringIds.value_not_set);
            if (emailTextView != null) {
                emailTextView.setText(emailValue);
            }
            String sequrityQuestion = data.question != null && data.question.length() > 0 ? data.question : VaultApp.getAppContext().getResources().getString(StringIds.value_not_set);
            if (sequrityQuestTextView != null) {
                sequrityQuestTextView.setText(sequrityQuestion);
            }
            String secutiryAnswer = data.answer != null && data.answer.length() > 0 ? data.answer : VaultApp.getAppContext().getResources().getString(StringIds.value_not_set);
            if (sequrityAnswerTextView != null) {
                sequrityAnswerTextView.setText(secutiryAnswer);
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
        // Inflated for every type; the else branch below replaces it with the full layout, so this
        // short layout is kept only for types 3 and 4.
        rootView = inflater.inflate(DrawableIds.fragment_password_summary, container, false);
        if (type == 3) {
            TextView title = rootView.findViewById(ViewIds.title);
            TextView subtitle = rootView.findViewById(ViewIds.subtitle);
            title.setText(StringIds.type3_title);
            subtitle.setText(StringIds.summary_subtitle);
        } else if (type == 4) {
            TextView title = rootView.findViewById(ViewIds.title);
            TextView subtitle = rootView.findViewById(ViewIds.subtitle);
            title.setText(StringIds.type4_title);
            subtitle.setText(StringIds.summary_subtitle);
        }else {
            rootView = inflater.inflate(DrawableIds.fragment_password_summary_full, container, false);
            TextView title = rootView.findViewById(ViewIds.title);
            TextView subtitle = rootView.findViewById(ViewIds.subtitle);
            title.setText(StringIds.type6_title);
            subtitle.setText(StringIds.type6_subtitle);
        }

        // The lookups follow the same type rules that bindData checks, so a null field stands for
        // a row that the chosen layout does not show.
        if (type != 6) {
            header = rootView.findViewById(ViewIds.summary_header);
            iconOne = rootView.findViewById(ViewIds.header_icon);
        }
        if (type != 3 && type != 4) {
            emailTextView = rootView.findViewById(ViewIds.summary_email);
            sequrityQuestTextView = rootView.findViewById(ViewIds.summary_question);
            sequrityAnswerTextView = rootView.findViewById(ViewIds.summary_answer);
            iconTwo = rootView.findViewById(ViewIds.security_icon);
        }
        // Called last so both icon fields are already assigned when the colour is applied.
        tintIcons();
        return rootView;
    }
}
