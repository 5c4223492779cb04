package com.jalleria.photo.vault.fotox.pro.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoverySetupActivityTest {

    @Test
    public void nextWaitsForAValidEmailOrAWholeQuestionAndSaveStoresTheRecoveryData() {
        PasswordRecoverySetupActivity activity = Robolectric.buildActivity(PasswordRecoverySetupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View next = activity.findViewById(ViewIds.next_button);
        EditText email = activity.findViewById(ViewIds.email_input);
        EditText question = activity.findViewById(ViewIds.question_input);
        EditText answer = activity.findViewById(ViewIds.answer_input);
        assertFalse(next.isEnabled());

        email.setText("me@example");
        assertFalse(next.isEnabled());
        email.setText("me+vault@example.photos");
        assertTrue(next.isEnabled());
        email.setText("");
        question.setText("First pet?");
        assertFalse(next.isEnabled());
        answer.setText("Rex");
        assertTrue(next.isEnabled());
        email.setText("me@example.com");
        assertTrue(next.isEnabled());

        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("me@example.com", ((TextView) activity.findViewById(ViewIds.summary_email)).getText().toString());
        next.performClick();

        AppPreferences prefs = AppPreferences.of(RuntimeEnvironment.getApplication());
        assertEquals("me@example.com", prefs.getSecurityEmail());
        assertEquals("First pet?", prefs.getSecurityQuestion());
        assertEquals("Rex", prefs.getSecurityAnswer());
        assertTrue(activity.isFinishing());
    }
}
