/*
 * Shows a small dimmed dialog that asks for a name and returns it to the caller. onCreate presets
 * a cancelled result, reads the type, title and starting text from the intent extras, and themes
 * the views. The OK listener trims and checks the name, creates a folder under the default media
 * folder for every type except 2, and then returns the name and type as result extras. Cancel and
 * type -1 close with the preset cancelled result, while a rejected name or a failed folder
 * creation keeps the dialog open.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import app.resources.DrawableIds;
import res.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import callbacks.AdManager2;
import callbacks.ErrorReporter;
import storage.FileNames;
import media.storage.MediaFileUtils;
import analytics.Analytics;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

/**
 * Create a new input dialog
 *
 */
public class InputDialogActivity extends Activity
{

    /**
     * Comes from the input_dialog_type extra and is -1 when that key is missing; with no extras at
     * all it keeps the int default 0, which takes the folder-creating path.
     */
    private int dialogType;
    private EditText nameInput;
    private TextView titleView;
    private Button confirmButton;

    View.OnClickListener okListener = new View.OnClickListener()
    {

        public void onClick(View view)
        {

            // Type -1 closes at once, so the caller gets the RESULT_CANCELED set in onCreate.
            if ( getDialogType() == -1 )
            {
                finish();
                return;
            }

            if ( getNameInput() == null )
            {
                return;
            }

            String s = getNameInput().getText().toString().trim();
            // A blank or whitespace-only entry is ignored and the dialog stays open for another
            // try.
            if ( s.length() == 0 )
            {
                return;
            }

            // Reserved names are refused with a long toast; nothing is created or returned.
            if (FileNames.isReservedName(s, true))
            {
                Toast.makeText(InputDialogActivity.this, getResources().getString(StringIds.name_not_allowed), Toast.LENGTH_LONG).show();
                return;
            }


            // Create the folder unless the dialog type is 2
            if ( getDialogType() != 2 )
            {
                try
                {
                    // Use the default folder
                    String folderPrefix = MediaFileUtils.getDefaultFolder();
                    // The name becomes a subfolder of the default folder, e.g. typing "Trips"
                    // gives the prefix followed by "Trips/".
                    String path = folderPrefix + s + "/";

                    File folder = new File(path);
                    // mkdirs returns false when the folder already exists as well as when creation
                    // fails, so reusing an existing folder name is reported as a failure.
                    boolean created = folder.mkdirs();
                    if (created == false)
                    {
                        Toast.makeText(InputDialogActivity.this, StringIds.folder_create_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                catch (Throwable err)
                {
                    android.util.Log.e("InputDialogActivity", "mClickOk err", err);
                    ErrorReporter.report(err);
                    Toast.makeText(InputDialogActivity.this, StringIds.folder_create_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The caller reads the trimmed name and the echoed type from these extras; this is the
            // only path that sets RESULT_OK.
            Intent data = new Intent();
            data.putExtra("input_dialog_new_name", s);
            data.putExtra("input_dialog_type",     InputDialogActivity.this.getDialogType());
            InputDialogActivity.this.setResult(RESULT_OK, data);
            InputDialogActivity.this.finish();

        }

    };
    View.OnClickListener cancelListener = new View.OnClickListener()
    {

        public void onClick(View view)
        {

            InputDialogActivity.this.setResult(RESULT_CANCELED);
            InputDialogActivity.this.finish();
        }
    };

    private EditText getNameInput()
    {
        return nameInput;
    }

    private int getDialogType()
    {
        return dialogType;
    }

    /**
     * Picks the OK button background and the title color from the stored theme number. Themes 1 to
     * 10 each have their own drawable, with theme 10 using the 0a one, and themes 5 and 10 take
     * the accent color for the title; any other number falls back to theme 1's look. It needs
     * confirmButton and titleView to be found first, so it runs last in onCreate.
     */
    private void applyThemeColors()
    {
        int currentTheme     = AppPreferences.getInstance().getCurrentTheme();
        int mainColor        = AppPreferences.getInstance().getBackgroundColor();
        int secondaryColor   = AppPreferences.getInstance().getAccentColor();

        switch(currentTheme)
        {
            case 1:
                confirmButton.setBackgroundResource( DrawableIds.RDRAWABLE_rounded_corner_15dp_button_bg_1a);
                titleView.setTextColor(mainColor);
                break;
            case 2:
                confirmButton.setBackgroundResource( DrawableIds.RDRAWABLE_rounded_corner_15dp_button_bg_2a);
                titleView.setTextColor(mainColor);
                break;
            case 3:
                confirmButton.setBackgroundResource( DrawableIds.RDRAWABLE_rounded_corner_15dp_button_bg_3a);
                titleView.setTextColor(mainColor);
                break;
            case 4:
                confirmButton.setBackgroundResource( DrawableIds.RDRAWABLE_rounded_corner_15dp_button_bg_4a);
                titleView.setTextColor(mainColor);
                break;
            case 5:
                confirmButton.setBackgroundResource( DrawableIds.RDRAWABLE_rounded_corner_15dp_button_bg_5a);
                titleView.setTextColor(secondaryColor);
                break;
            case 6:
                confirmButton.setBackgroundResource( DrawableIds.RDRAWABLE_rounded_corner_15dp_button_bg_6a);
                titleView.setTextColor(mainColor);
                break;
            case 7:
                confirmButton.setBackgroundResource( DrawableIds.RDRAWABLE_rounded_corner_15dp_button_bg_7a);
                titleView.setTextColor(mainColor);
                break;
            case 8:
                confirmButton.setBackgroundResource( DrawableIds.RDRAWABLE_rounded_corner_15dp_button_bg_8a);
                titleView.setTextColor(mainColor);
                break;
            case 9:
                confirmButton.setBackgroundResource( DrawableIds.RDRAWABLE_rounded_corner_15dp_button_bg_9a);
                titleView.setTextColor(mainColor);
                break;
            case 10:
                confirmButton.setBackgroundResource( DrawableIds.RDRAWABLE_rounded_corner_15dp_button_bg_0a);
                titleView.setTextColor(secondaryColor);
                break;
            default:
                confirmButton.setBackgroundResource( DrawableIds.RDRAWABLE_rounded_corner_15dp_button_bg_1a);
                titleView.setTextColor(mainColor);
                break;
        }
    }

    /**
     * Any configuration change that reaches this method closes the dialog, so typed text is lost
     * and the caller sees the preset cancelled result.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Close the activity when the configuration changes
        finish();

        AdManager2.markPaused();
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // Preset so that the back key, the layout failure path and the type -1 path all return a
        // cancelled result unless OK succeeds.
        setResult(RESULT_CANCELED);

        try
        {
            // If the layout cannot be inflated, the error is reported and the activity closes
            // before any view lookup could fail.
            setContentView(LayoutIds.LAYOUT_input_dialog);
        }
        catch (Exception ex)
        {
            ErrorReporter.report(ex);
            finish();
            return;
        }

        // cancel
        View cancelButton = findViewById(ViewIds.ID_input_cancel_button);
        cancelButton.setOnClickListener(cancelListener);

        // confirm
        confirmButton = findViewById(ViewIds.ID_input_ok_button);
        confirmButton.setOnClickListener(okListener);
        titleView     = findViewById(ViewIds.ID_input_title);
        nameInput     = findViewById(ViewIds.input_new_name);

        Intent intent = this.getIntent();
        Bundle arguments = intent.getExtras();
        // Without extras the title and text keep their layout values and dialogType stays 0.
        if( arguments != null ) {
            // Read the dialog arguments
            dialogType = arguments.getInt("input_dialog_type", -1);

            String title = arguments.getString("input_dialog_title", "");
            titleView.setText(title);

            String old_name = arguments.getString("input_dialog_old_name", "");
            // Long starting names are cut to 128 characters, e.g. a 200-character name shows its
            // first 128, and the cursor is then placed after the last kept character.
            if (old_name.length() > 128)
                old_name = old_name.substring(0, 128);

            nameInput.setText(old_name);
            nameInput.setSelection(old_name.length());
        }

        nameInput.requestFocus();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        // Dims the activity behind the dialog to 55 percent; the FLAG_DIM_BEHIND flag is what
        // makes dimAmount take effect.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.dimAmount = 0.55f;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().setAttributes(params);

        applyThemeColors();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // AdManager2 is told of every pause, the same call made when a configuration change closes
        // the dialog.
        AdManager2.markPaused();
        return;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Analytics analytics = Analytics.getInstance();

        // The lock screen shows only when the lock is due and the launcher exists.
        if ( AdManager2.shouldLock() && analytics != null )
        {
            analytics.checkLock("com.smsrobot.zikalazapera", "MainActivityzikalazapera");
        }
    }
}
