/*
 * Shows a four-digit PIN keypad and reports whether a full PIN was entered. The ten digit buttons
 * append to a read-only EditText through `keypadListener`, the erase frame removes the last digit
 * and the clear button empties the field. `onCreateView` reads the "type" and "firststart"
 * arguments to pick the title texts, wires every control and then calls `applyTheme`. The host
 * calls `checkPin` after the view exists, because it reads `pinField`. It gets back a new
 * `PinResult` that is valid when exactly four digits are present.
 */
package app.lock.ui;

import app.resources.R;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

public class PinEntryFragment extends Fragment implements PremiumObserver {


    private int mode = 0;
    /**
     * Holds the entered digits and is the only PIN state. The keypad listener, `deleteLast`,
     * `clearAll`, `checkPin` and `applyTheme` all read or write it. It is assigned in
     * `onCreateView`, so it is null before the view is created.
     */
    private EditText pinField;
    /**
     * Frame of the erase control: a click on it calls `deleteLast`, and `applyTheme` sets its
     * background to the theme's frame drawable.
     */
    private FrameLayout eraseContainer;
    /**
     * Clear control: a click on it calls `clearAll`, and `applyTheme` gives its text the
     * preference background color.
     */
    private TextView clearButton;

    /**
     * Handles key presses
     */
    View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The PIN is re-read from the field on each press, so the text shown is the value that
            // `checkPin` later sees.
            String pin = pinField.getText().toString();
            // Caps entry at four characters: with "1234" already shown, pressing key5 leaves the
            // field unchanged.
            if (pin.length() >= 4) {
                return;
            }
            // Each key id appends its own digit, for example "12" followed by key7 gives "127". A
            // view whose id matches none of key0 to key9 changes nothing.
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
    public static PinEntryFragment newInstance(int type, boolean firstStart) {
        // Stores the type and first-start flag in the argument bundle so they survive re-creation
        // by the fragment manager. `onCreateView` reads them back under the same keys, "type" and
        // "firststart".
        PinEntryFragment fragment = new PinEntryFragment();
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
    public PinEntryFragment() {
    }

    /**
     * Removes the last entered digit.
     *
     * @param clickedEraseButton: Not used
     */
    private void deleteLast(View clickedEraseButton) {
        // Drops the final character, for example "127" becomes "12".
        String pin = pinField.getText().toString();
        int len = pin.length();
        // The length check keeps an empty field unchanged, since substring(0, -1) would throw.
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
        // The null check makes a click before `onCreateView` has assigned the field do nothing.
        if (pinField != null) {
            pinField.setText("");
        }
    }

    private void applyTheme() {
        Activity activity = getActivity();
        // Preferences and drawables are fetched through the activity, so the method returns
        // without changes when the fragment is detached or the activity is closing.
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }
        // The theme number selects the erase frame drawable, and the background color is reused as
        // the text color of the PIN and clear controls.
        int theme = AppPreferences.getInstanceWithContext(activity).getCurrentTheme();
        int backgroundColor = AppPreferences.getInstanceWithContext(activity).getBackgroundColor();
        // Themes outside 1 to 10 keep the default frame.
        int resId = R.drawable.tooltip_frame_default;
        // For example, theme 3 gives the orange frame and theme 10 gives the
        // `tooltip_frame_theme10` frame.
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

        // The null checks skip any view not yet looked up.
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
     * Accepts the entered PIN if it has four digits.
     */
    public PinResult checkPin(PinResult result) {
        // A fresh result starts invalid, and only a complete entry changes that.
        PinResult res = new PinResult();
        res.valid = false;
        String pinNew = pinField.getText().toString();
        // Exactly four characters make the result valid, copy the PIN into it and clear any error
        // shown on the field. A shorter entry such as "123" leaves it invalid and shows the
        // validation message.
        if (pinNew.length() == 4) {
            res.valid = true;
            res.pin = pinNew;
            pinField.setError(null);
        } else {

            // The message is resolved through the application context from `VaultApp`, not through
            // the fragment's activity.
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
        // Registers the fragment to take part in the host's options menu.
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

        // Expects the arguments set by `newInstance`, since both keys are read from them.
        int type = getArguments().getInt("type");
        boolean firststart = getArguments().getBoolean("firststart");

        LinearLayout main_parent = v.findViewById(R.id.lock);
        // The screen background is a fixed drawable, not one chosen by the theme.
        main_parent.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.theme_background_9));

        TextView title = v.findViewById(R.id.locktitle);
        TextView desc = v.findViewById(R.id.lockdescription);
        // Type 4 takes precedence and shows the access texts. Otherwise first start shows the
        // create-password texts, and any other case shows the enter-PIN title.
        if (type == 4) {
            title.setText(R.string.DialogLockEnterTitleAccess);
            desc.setText(R.string.DialogLockEnterTextAccess);
        } else if (firststart) {
            title.setText(R.string.CreatePassword);
            desc.setText(R.string.lock_desc_set_first);
        } else {
            title.setText(R.string.DialogLockEnterTitle);
            desc.setText(R.string.DialogLockEnterTextAccess);

        }
        // Tapping the erase frame removes one digit through `deleteLast`.
        eraseContainer =  v.findViewById(R.id.send_cancel);
        eraseContainer.setOnClickListener(this::deleteLast);

        pinField =  v.findViewById(R.id.pin_field);
        // The field takes focus while keyboard input is removed below, so digits arrive only from
        // the on-screen keys.
        pinField.requestFocus();
        // Disable the default keyboard
        pinField.setKeyListener(null);

        // All ten buttons share one listener, which tells the keys apart by view id.
        Button b;
        b =  v.findViewById(R.id.key0);
        b.setOnClickListener(keypadListener);
        b =  v.findViewById(R.id.key1);
        b.setOnClickListener(keypadListener);
        b =  v.findViewById(R.id.key2);
        b.setOnClickListener(keypadListener);
        b =  v.findViewById(R.id.key3);
        b.setOnClickListener(keypadListener);
        b =  v.findViewById(R.id.key4);
        b.setOnClickListener(keypadListener);
        b =  v.findViewById(R.id.key5);
        b.setOnClickListener(keypadListener);
        b =  v.findViewById(R.id.key6);
        b.setOnClickListener(keypadListener);
        b =  v.findViewById(R.id.key7);
        b.setOnClickListener(keypadListener);
        b =  v.findViewById(R.id.key8);
        b.setOnClickListener(keypadListener);
        b =  v.findViewById(R.id.key9);
        b.setOnClickListener(keypadListener);

        clearButton =  v.findViewById(R.id.send_clear);
        // Tapping clear empties the whole PIN through `clearAll`.
        clearButton.setOnClickListener(this::clearAll);

        // Runs after `eraseContainer`, `pinField` and `clearButton` are assigned. Called earlier,
        // its null checks would skip them and they would stay unthemed.
        applyTheme();

        return v;
    }
}
