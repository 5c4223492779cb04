package com.jalleria.photo.vault.fotox.pro.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lock.ui.ResetStepFragment;
import app.lock.ui.SetupStepFragment;
import app.resources.R;
import callbacks.AdManager2;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance(app);
    private FragmentActivity reset;

    @Before
    public void recoveryDataSet() {
        AdManager2.setUnlocked(false);
        prefs.setFirstStart(false);
        prefs.setSecurityQuestion("First pet?");
        prefs.setSecurityAnswer("Rex");
        prefs.setSecurityEmail("me@example.com");
        reset = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
    }

    /** Types into the page of the given kind and presses Next. */
    private void answer(Class<? extends Fragment> page, String text) {
        Fragment wizard = reset.getSupportFragmentManager().getFragments().get(0);
        for (Fragment f : wizard.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                ((EditText) f.requireView().findViewById(R.id.reset_input)).setText(text);
            }
        }
        reset.findViewById(R.id.next_button).performClick();
    }

    @Test
    public void theRightAnswerAndEmailStartSetupForANewPin() {
        answer(SetupStepFragment.class, " rex ");
        answer(ResetStepFragment.class, "Me@Example.com");
        Intent setup = shadowOf(app).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra("reset", false));
        assertTrue(prefs.isFirstStart());
        assertTrue(reset.isFinishing());
    }

    @Test
    public void aWrongAnswerOrEmailKeepsTheStep() {
        answer(SetupStepFragment.class, "Max");
        answer(ResetStepFragment.class, "me@example.com");
        assertNull(shadowOf(app).getNextStartedActivity());

        answer(SetupStepFragment.class, "Rex");
        answer(ResetStepFragment.class, "other@example.com");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(prefs.isFirstStart());
    }

    @Test
    public void withNoRecoveryDataThereIsNothingToProve() {
        prefs.setSecurityQuestion("");
        prefs.setSecurityAnswer("");
        prefs.setSecurityEmail("");
        answer(SetupStepFragment.class, "");
        answer(ResetStepFragment.class, "");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
