/*
 * Runs a two-panel wizard page for a recovery email and a security question and answer; tapping
 * either step header switches which panel is visible. All three inputs share one TextWatcher, so
 * every keystroke runs validateForm, which reports to the NavigationHost whether the step is
 * ready, blocked or may be skipped. collectData turns the trimmed entries into a new PinResult
 * when the wizard moves on. setListener has to be called before onCreateView, otherwise the
 * initial validation and the fingerprint report reach no one.
 */
package app.lock.ui;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.resources.ViewIds;
import util.KeyboardUtil;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import callbacks.ErrorReporter;
import callbacks.NavigationHost;
import callbacks.PremiumObserver;

import com.jalleria.photo.vault.fotox.pro.applock.FingerprintHelper;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import java.util.regex.Pattern;

/**
 * Wizard step for the optional recovery email and the security question and answer. The result is
 * reported to the listener as step 2. The question and answer fields are filled from the stored
 * question and answer.
 */
public class PasswordEmailFragment extends Fragment implements PremiumObserver {

    private ImageView lockIcon;
    /**
     * Read from the arguments; 4 and 6 choose the page texts, and other values leave the title to
     * firstStart.
     */
    private int type;
    private LinearLayout formPanel;
    private EditText email;
    private EditText question;
    private EditText answer;
    private boolean firstStart = false;
    /**
     * Set only on first start when fingerprint hardware is found. While it is true, validateForm
     * never reports the step as blocked or skippable, only as ready.
     */
    private boolean appLockEnabled = false;
    /**
     * May stay null; each report checks for it, and the report is then silently dropped.
     */
    private NavigationHost listener = null;
    private int counter = 0;
    private TextView firstStepTitle;
    private TextView firstStepSubtitle;
    private TextView secondStepTitle;
    private TextView secondStepSubtitle;
    private ImageView firstStepIcon;
    private ImageView secondStepIcon;

    /**
     * Each field is given its stored value before this watcher is attached, so those setText calls
     * do not fire it. That is why onCreateView calls validateForm once by hand.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateForm();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public static PasswordEmailFragment newInstance(int type, boolean firststart) {
        PasswordEmailFragment fragment = new PasswordEmailFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("firststart", firststart);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The pattern needs a local part of word characters, dots, plus or minus signs, then an @, one
     * or more labels each ending in a dot, and a final part of at least two letters, matched
     * case-insensitively; a host with no dot fails. Any exception is logged, reported and counted
     * as invalid.
     */
    private boolean isEmailValid(String email) {
        boolean isValid;
        try {
            String EMAIL_STRING = "^[\\w\\.+-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
            isValid = Pattern.compile(EMAIL_STRING, Pattern.CASE_INSENSITIVE).matcher(email).matches();
        } catch (Exception ex) {
            Log.e("PasswordFragmentStep3", "isEmailValid err", ex);
            ErrorReporter.report(ex);
            isValid = false;
        }
        return isValid;
    }

    private void onFirstStepClick(View view) {
        showFirstStep();
    }

    private void onSecondStepClick(View view) {
        showSecondStep();
    }

    /**
     * Marks the first header active, shows the email input and hides the question panel.
     * showSecondStep does the reverse, so only one of the two is visible at a time.
     */
    private void showFirstStep() {
        Activity activityPart = getActivity();
        if (!isAdded()) {
            return;
        }
        if (activityPart == null || activityPart.isFinishing()) {
            return;
        }
        styleStep(activityPart, firstStepIcon, firstStepTitle, firstStepSubtitle, true);
        styleStep(activityPart, secondStepIcon, secondStepTitle, secondStepSubtitle, false);
        if (email != null) {
            email.setVisibility(View.VISIBLE);
        }
        if (formPanel != null) {
            formPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same attachment guards as showFirstStep, because styleStep loads drawables and
     * colours from the activity.
     */
    private void showSecondStep() {
        Activity activityPart = getActivity();
        if (!isAdded()) {
            return;
        }
        if (activityPart == null || activityPart.isFinishing()) {
            return;
        }
        styleStep(activityPart, secondStepIcon, secondStepTitle, secondStepSubtitle, true);
        styleStep(activityPart, firstStepIcon, firstStepTitle, firstStepSubtitle, false);
        if (formPanel != null) {
            formPanel.setVisibility(View.VISIBLE);
        }
        if (email != null) {
            email.setVisibility(View.GONE);
        }

    }

    /**
     * Applies the stored background colour, the same one styleStep puts on the active step icon,
     * so the lock icon matches it.
     */
    private void applyLockIconTint(@Nullable Context contextPart) {
        if (lockIcon == null) {
            return;
        }
        int iconColor = AppPreferences.getInstanceWithContext(contextPart).getBackgroundColor();
        lockIcon.setColorFilter(iconColor);
    }

    /**
     * An active step gets the step_active image tinted with the stored background colour plus
     * primary and secondary text. An inactive step gets step_inactive with the tint cleared, so a
     * filter left over from an earlier active state does not remain, plus secondary and hint text.
     * Each null view is skipped on its own.
     */
    private void styleStep(@Nullable Context contextPart,
                           @Nullable ImageView iconView,
                           @Nullable TextView titleView,
                           @Nullable TextView subtitleView,
                           boolean active) {
        if (active) {
            if (iconView != null) {
                iconView.setImageDrawable(ContextCompat.getDrawable(contextPart, DrawableRes.step_active));
                iconView.setColorFilter(AppPreferences.getInstanceWithContext(contextPart).getBackgroundColor());
            }
            if (titleView != null) {
                titleView.setTextColor(ContextCompat.getColor(contextPart, ColorRes.text_primary));
            }
            if (subtitleView != null) {
                subtitleView.setTextColor(ContextCompat.getColor(contextPart, ColorRes.text_secondary));
            }
        } else {
            if (iconView != null) {
                iconView.setImageDrawable(ContextCompat.getDrawable(contextPart, DrawableRes.step_inactive));
                iconView.clearColorFilter();
            }
            if (titleView != null) {
                titleView.setTextColor(ContextCompat.getColor(contextPart, ColorRes.text_secondary));
            }
            if (subtitleView != null) {
                subtitleView.setTextColor(ContextCompat.getColor(contextPart, ColorRes.text_hint));
            }
        }
    }

    /**
     * The order matters: a half-filled question and answer pair is checked first, then the format
     * of a non-empty email, and only then is the page judged ready or empty. Example: a filled
     * question, an empty answer and a well-formed email report false, not true.
     */
    public void validateForm() {
        String emailValue = (email != null && email.getText() != null) ? email.getText().toString().trim() : "";
        String questionValue = (question != null && question.getText() != null) ? question.getText().toString().trim() : "";
        String answerValue = (answer != null && answer.getText() != null) ? answer.getText().toString().trim() : "";
        if ((!questionValue.isEmpty() && answerValue.isEmpty()) || (questionValue.isEmpty() && !answerValue.isEmpty())) {
            if (listener != null && !appLockEnabled) {
                listener.onStepStateChanged(2, "", false);
            }
            return;
        }
        boolean hasQuestionOrAnswer = !questionValue.isEmpty() && !answerValue.isEmpty();
        boolean hasValidEmail = false;
        if (!emailValue.isEmpty()) {
            if (!isEmailValid(emailValue)) {
                if (listener != null && !appLockEnabled) {
                    listener.onStepStateChanged(2, "", false);
                }
                return;
            }
            hasValidEmail = true;
        }
        // Ready needs either a valid email or a complete pair. An empty email together with an
        // empty pair reaches the skip branch, which is suppressed while appLockEnabled is set.
        if (listener != null) {
            if (hasValidEmail || hasQuestionOrAnswer) {
                listener.onStepStateChanged(2, "", true);
            } else if (!appLockEnabled) {
                // An empty page: the wizard offers to skip it.
                listener.onStepStateChanged(2, "skip", false);
            }
        }
    }

    /**
     * Returns a new PinResult and leaves data unchanged apart from reading data.pin, so data must
     * not be null. email, question and answer get the trimmed entries.
     * valid is false for a malformed email or a half-filled pair; an empty page is valid.
     */
    public PinResult collectData(PinResult data) {
        PinResult result = new PinResult();

        String emailValue = (email != null && email.getText() != null) ? email.getText().toString().trim() : "";
        String questionValue = (question != null && question.getText() != null) ? question.getText().toString().trim() : "";
        String answerValue = (answer != null && answer.getText() != null) ? answer.getText().toString().trim() : "";
        result.valid = questionValue.isEmpty() == answerValue.isEmpty() && (emailValue.isEmpty() || isEmailValid(emailValue));
        result.pin = data.pin;
        result.email = emailValue;
        result.question = questionValue;

        result.answer = answerValue;
        return result;
    }

    public void setListener(NavigationHost listenerPart) {
        this.listener = listenerPart;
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
        // Arguments are read before the title branch below so it sees the type and firstStart
        // values.
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            firstStart = args.getBoolean("firststart");
        }
        Context context;
        rootView = inflater.inflate(DrawableIds.fragment_password_email, container, false);

        TextView title = rootView.findViewById(ViewIds.title);
        TextView subtitle = rootView.findViewById(ViewIds.subtitle);

        // Type 4 wins over type 6, which wins over firstStart. Any other combination keeps the
        // layout's own title and subtitle.
        if (type == 4) {
            title.setText(StringIds.type4_title);
            subtitle.setText(StringIds.type4_email_subtitle);
        } else if (type == 6){
            title.setText(StringIds.type6_title);
            subtitle.setText(StringIds.type6_subtitle);
        }else if (firstStart) {
            title.setText(StringIds.first_start_title);
            subtitle.setText(StringIds.first_start_subtitle);
        }

        context = getContext();
        // Falls back to the activity, then to the application context. If all three fail, the
        // error is reported and the inputs stay blank but still get the watcher.
        if (context == null) {
            //context on fragment became null, get from Activity as fallback
            Activity activityPart = getActivity();
            if (activityPart != null && !activityPart.isFinishing()) {
                context = activityPart;
            }
            if (context == null) {
                //activity is null, get from another source as fallback
                context = VaultApp.getAppContext();
            }
        }
        if (context == null) {
            ErrorReporter.report(new NullPointerException("Context is null"));
        }

        email = rootView.findViewById(ViewIds.email_input);
        String emailValue = "";
        if (context != null) {
            emailValue = AppPreferences.getInstanceWithContext(context).getSecurityEmail();
            email.setText(emailValue);
        }
        email.addTextChangedListener(textWatcher);
        question = rootView.findViewById(ViewIds.question_input);
        String questionValue = "";
        if (context != null) {
            questionValue = AppPreferences.getInstanceWithContext(context).getSecurityQuestion();
            question.setText(questionValue);
        }
        question.addTextChangedListener(textWatcher);
        answer = rootView.findViewById(ViewIds.answer_input);
        String answerValue = "";
        if (context != null) {
            answerValue = AppPreferences.getInstanceWithContext(context).getSecurityAnswer();
            answer.setText(answerValue);
        }
        answer.addTextChangedListener(textWatcher);
        // Needed because the prefilled text did not trigger the watcher. It runs before
        // appLockEnabled can be set, so a half-filled stored pair may report false here and then
        // be overridden by the fingerprint branch below.
        validateForm();
        firstStepIcon = rootView.findViewById(ViewIds.first_step_icon);
        firstStepTitle = rootView.findViewById(ViewIds.first_step_title);
        firstStepSubtitle = rootView.findViewById(ViewIds.first_step_subtitle);
        secondStepIcon = rootView.findViewById(ViewIds.second_step_icon);
        secondStepTitle = rootView.findViewById(ViewIds.second_step_title);
        secondStepSubtitle = rootView.findViewById(ViewIds.second_step_subtitle);
        formPanel = rootView.findViewById(ViewIds.second_step_panel);
        rootView.findViewById(ViewIds.first_step_button).setOnClickListener(this::onFirstStepClick);
        rootView.findViewById(ViewIds.second_step_button).setOnClickListener(this::onSecondStepClick);
        // The app lock row is shown only on first start with fingerprint hardware; showing it
        // marks the step ready at once, whatever the fields hold.
        if (firstStart) {
            lockIcon = rootView.findViewById(ViewIds.lock_icon);
            LinearLayout appLock = (LinearLayout) rootView.findViewById(ViewIds.app_lock_container);
            if (appLock != null) {
                if (FingerprintHelper.getInstance().isHardwareDetected()) {
                    appLock.setVisibility(View.VISIBLE);
                    appLockEnabled = true;
                    if (listener != null) {
                        listener.onStepStateChanged(2, "", true);
                    }
                    applyLockIconTint(context);
                } else {
                    appLock.setVisibility(View.GONE);
                }
            }
        }
        // Picks the opening panel from the stored values: the question panel opens only when no
        // email is stored and both the question and the answer are. For example, an empty email, a
        // set question and an empty answer open the email panel.
        if (TextUtils.isEmpty(emailValue)) {
            if (TextUtils.isEmpty(questionValue)) {
                showFirstStep();
            } else if (!TextUtils.isEmpty(answerValue)) {
                showSecondStep();
            } else {
                showFirstStep();
            }
        } else {
            showFirstStep();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every resume and always targets the email input, even when showSecondStep has
        // hidden it.
        KeyboardUtil.showKeyboard(getActivity().getApplicationContext(), email);
        super.onResume();
    }
}
