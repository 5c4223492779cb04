/*
 * Shows the same four-digit keypad to confirm a PIN that is already known. Digit, erase and clear
 * handling edit the read-only `pinField`. `checkPin` compares the entry with the PIN carried by
 * the caller's `PinResult`: on a match it marks that same object valid and returns it, otherwise
 * it sets an error and returns a new invalid result. `onCreateView` stores the first-start flag
 * and title view in fields before calling `applyTheme`. `applyTheme` then uses them to set the
 * first-start title from the theme and language.
 */
package app.lock.ui;

import app.resources.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import callbacks.PremiumObserver;

import util.LocaleUtil;

public class PinSetupFragment extends Fragment implements PremiumObserver {


    private int mode = 0;
    private EditText pinField;
    private FrameLayout eraseContainer;
    private TextView clearButton;
    /**
     * Kept as a field because `applyTheme` rewrites the title on first start after `onCreateView`
     * has set it up.
     */
    private TextView titleView;
    /**
     * Copied from the arguments in `onCreateView` before `applyTheme` runs. `applyTheme` needs it
     * to decide whether to replace the title.
     */
    private boolean firstStart = false;

    /**
     * Handles key presses
     */
    View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the current entry so each press extends what is already displayed.
            String pin = pinField.getText().toString();
            // Stops at four digits, so extra presses are ignored.
            if (pin.length() >= 4) {
                return;
            }
            // Matches the pressed key's id to its digit, for example "4" followed by key0 gives
            // "40". Other ids append nothing.
            if (v.getId() == R.id.key0) {
                pin += "0";
                pinField.setText(pin);
            } else if (v.getId() == R.id.key1) {
                pin += "1";
                pinField.setText(pin);
            } else if (v.getId() == R.id.key2) {
                pin += "2";
                pinField.setText(pin);
            } else if (v.getId() == R.id.key3) {
                pin += "3";
                pinField.setText(pin);
            } else if (v.getId() == R.id.key4) {
                pin += "4";
                pinField.setText(pin);
            } else if (v.getId() == R.id.key5) {
                pin += "5";
                pinField.setText(pin);
            } else if (v.getId() == R.id.key6) {
                pin += "6";
                pinField.setText(pin);
            } else if (v.getId() == R.id.key7) {
                pin += "7";
                pinField.setText(pin);
            } else if (v.getId() == R.id.key8) {
                pin += "8";
                pinField.setText(pin);
            } else if (v.getId() == R.id.key9) {
                pin += "9";
                pinField.setText(pin);
            }
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type Type (mode) of lock widget
     */
    public static PinSetupFragment newInstance(int type, boolean firstStart) {
        // The bundle keys must match those read in `onCreateView`.
        PinSetupFragment fragment = new PinSetupFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("firststart", firstStart);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PinSetupFragment() {
    }

    /**
     * Removes the last entered digit.
     *
     * @param clickedEraseButton: Not used
     */
    private void deleteLast(View clickedEraseButton) {
        // Removes one trailing digit, for example "40" becomes "4". An empty field stays empty.
        String pin = pinField.getText().toString();
        int len = pin.length();
        if (len > 0) {
            pin = pin.substring(0, len - 1);
            pinField.setText(pin);
        }
    }

    /**
     * Handle the clear button press.
     *
     * @param clickedClearButton: Unused
     */
    private void clearAll(View clickedClearButton) {
        // Does nothing if the view has not been created.
        if (pinField != null) {
            pinField.setText("");
        }
    }

    private void applyTheme() {
        Activity activity = getActivity();
        // Returns early when not attached or when the activity is finishing, because preferences
        // and drawables come from the activity.
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }
        int theme = AppPreferences.getInstanceWithContext(activity).getCurrentTheme();
        int backgroundColor = AppPreferences.getInstanceWithContext(activity).getBackgroundColor();
        // Replaces the title only on first start and only once the title view exists.
        if (firstStart && titleView != null) {
            // Theme 1 with a language outside the listed set gets the HTML-formatted confirm text.
            // Theme 1 with a listed language, or any other theme, gets the plain text. For
            // example, theme 1 with "fr" gives HTML, theme 1 with "ja" gives plain text and theme
            // 5 gives plain text.
            if (theme == 1) {
                String language = LocaleUtil.getLanguage();
                // The comparison ignores case, so "ZH" and "zh" both choose the plain text.
                if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("iw") || language.equalsIgnoreCase("he") ||
                        language.equalsIgnoreCase("ja") || language.equalsIgnoreCase("ko") || language.equalsIgnoreCase("th") ||
                        language.equalsIgnoreCase("vi") || language.equalsIgnoreCase("zh")
                ) {
                    titleView.setText(R.string.lock_desc_confirm_first1);
                } else {
                    titleView.setText(Html.fromHtml(getString(R.string.lock_desc_confirm_first)));
                }

            } else {
                titleView.setText(R.string.lock_desc_confirm_first1);
            }
        }

        // Values outside 1 to 10 keep this default frame.
        int resId = R.drawable.tooltip_frame_default;
        switch (theme) {
            case 1:
                resId = R.drawable.tooltip_frame_default;
                break;
            case 2:
                resId = R.drawable.tooltip_frame_white;
                break;
            case 3:
                resId = R.drawable.tooltip_frame_orange;
                break;
            case 4:
                resId = R.drawable.tooltip_frame_pink;
                break;
            case 5:
                resId = R.drawable.tooltip_frame_brown;
                break;
            case 6:
                resId = R.drawable.tooltip_frame_grey;
                break;
            case 7:
                resId = R.drawable.tooltip_frame_green;
                break;
            case 8:
                resId = R.drawable.tooltip_frame_red;
                break;
            case 9:
                resId = R.drawable.tooltip_frame_yellow;
                break;
            case 10:
                resId = R.drawable.tooltip_frame_theme10;
                break;
        }

        // Each styled view is null-checked so a missing view is skipped.
        if (eraseContainer != null) {
            eraseContainer.setBackground(ContextCompat.getDrawable(activity, resId));
        }
        if (pinField != null) {
            pinField.setTextColor(backgroundColor);
        }
        if (clearButton != null) {
            clearButton.setTextColor(backgroundColor);
        }
    }

    /**
     * Checks that the entered PIN matches the one held by {@code result};
     * on a match {@code result} is marked valid and returned.
     */
    public PinResult checkPin(PinResult result) {
        // This invalid default is what the caller receives on any failed check.
        PinResult res = new PinResult();
        res.valid = false;
        String pinCfm = pinField.getText().toString();
        // The entry must have four digits before it is compared. The comparison needs a non-null
        // `result.pin`, and a valid result from `PinEntryFragment.checkPin` carries one.
        if (pinCfm.length() == 4) {
            // On a mismatch, for example a stored "1234" and an entry of "1243", the mismatch
            // message is shown and the caller's object is left unchanged.
            if (!pinCfm.contentEquals(result.pin)) {
                Context context = VaultApp.getAppContext();
                pinField.setError(context.getString(R.string.PasswordCheckText));
            } else {
                // On a match the caller's own object is marked valid and returned, so its PIN and
                // other fields pass through unchanged.
                result.valid = true;
                pinField.setError(null);
                return result;
            }
        } else {
            // An entry shorter than four digits gets the length validation message instead.
            Context context = VaultApp.getAppContext();
            pinField.setError(context.getString(R.string.PintVaildationText));
        }

        return res;
    }

    /**
     * Called when the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Called every time fragment instance needs to create it's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_pin, container, false);

        int type = getArguments().getInt("type");
        // Stored in a field rather than a local because `applyTheme` reads it later.
        firstStart = getArguments().getBoolean("firststart");

        LinearLayout main_parent = v.findViewById(R.id.lock);
        // Fixed screen background, different from the entry screen's.
        main_parent.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.theme_background_10));

        titleView = v.findViewById(R.id.locktitle);
        TextView desc = v.findViewById(R.id.lockdescription);
        // Type 4 sets both texts. First start sets only the description and leaves the title to
        // `applyTheme`. Otherwise the enter-PIN title is used.
        if (type == 4) {
            titleView.setText(R.string.DialogLockEnterTitleAccess);
            desc.setText(R.string.lock_desc_confirm_new);

        } else if (firstStart) {
            desc.setText(R.string.lock_desc_confirm_new1);

        } else {
            titleView.setText(R.string.DialogLockEnterTitle);
            desc.setText(R.string.lock_desc_confirm_new);

        }

        eraseContainer = v.findViewById(R.id.send_cancel);
        // The erase frame deletes the last digit.
        eraseContainer.setOnClickListener(this::deleteLast);

        pinField = v.findViewById(R.id.pin_field);
        // Focused for display, while key input comes only from the keypad buttons.
        pinField.requestFocus();
        // Disable the default keyboard
        pinField.setKeyListener(null);

        // One shared listener serves all ten digit buttons.
        Button b;
        b = v.findViewById(R.id.key0);
        b.setOnClickListener(keypadListener);
        b = v.findViewById(R.id.key1);
        b.setOnClickListener(keypadListener);
        b = v.findViewById(R.id.key2);
        b.setOnClickListener(keypadListener);
        b = v.findViewById(R.id.key3);
        b.setOnClickListener(keypadListener);
        b = v.findViewById(R.id.key4);
        b.setOnClickListener(keypadListener);
        b = v.findViewById(R.id.key5);
        b.setOnClickListener(keypadListener);
        b = v.findViewById(R.id.key6);
        b.setOnClickListener(keypadListener);
        b = v.findViewById(R.id.key7);
        b.setOnClickListener(keypadListener);
        b = v.findViewById(R.id.key8);
        b.setOnClickListener(keypadListener);
        b = v.findViewById(R.id.key9);
        b.setOnClickListener(keypadListener);

        clearButton = v.findViewById(R.id.send_clear);
        // The clear control empties the field.
        clearButton.setOnClickListener(this::clearAll);

        // Must follow the assignments of `titleView`, `eraseContainer`, `pinField` and
        // `clearButton`, which it styles or rewrites.
        applyTheme();

        return v;
    }

}
