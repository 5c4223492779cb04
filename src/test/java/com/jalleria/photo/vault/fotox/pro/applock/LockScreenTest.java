/*
 * Robolectric tests drive the app lock from end to end. Before each test the vault is locked with
 * PIN 1234. Screens are then paused and resumed across faked clock jumps, and the lock screen
 * ActivityLock is built from the intent they start. It is then fed PINs, typed passwords, pattern
 * results or fingerprint events. Outcomes are read from activity starts that nextStarted() pops
 * one at a time, from isFinishing(), from AdManager2.shouldLock(), and from break-in photos under
 * files/Breakins with a matching preference record. Tests that need fingerprint support or the
 * start-up hooks first run the androidx start-up provider through startProcess().
 */
package com.jalleria.photo.vault.fotox.pro.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.jalleria.photo.vault.fotox.pro.initializer.FirebaseInitializer;
import com.jalleria.photo.vault.fotox.pro.initializer.ReprintInitializer;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.LauncherActivity;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;
import com.jalleria.photo.vault.fotox.pro.wizards.PreventUninstallActivity;
import com.jalleria.photo.vault.fotox.pro.wizards.SetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.resources.R;
import app.resources.ViewIds;
import callbacks.AdManager2;
import group.pals.android.lib.ui.lockpattern.LockPatternActivity;
import group.pals.android.lib.ui.lockpattern.LockPatternView;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance(app);

    /**
     * Lock type 2 is checked against the digit keys below; tests switch to 3 for the disguised
     * screen, and the wizard sets 1 for a pattern. setUnlocked(false) leaves the session locked,
     * so tests that need an open session call setUnlocked(true) themselves.
     */
    @Before
    public void lockedVaultWithPin1234() {
        prefs.setFirstStart(false);
        prefs.setLockType(2);
        prefs.setPinCode("1234");
        AdManager2.setUnlocked(false);
    }

    /**
     * Runs the lock screen through create, start and resume. The extras name the app package and
     * the screen it covers. In these tests a right PIN starts MainActivity only for the launcher
     * name; for the main-screen name nothing is started.
     */
    private ActivityController<ActivityLock> lockScreen(String lockedActivity) {
        Intent intent = new Intent(app, ActivityLock.class)
                .putExtra("locked package name", "com.smsrobot.zikalazapera")
                .putExtra("locked activity name", lockedActivity);
        return Robolectric.buildActivity(ActivityLock.class, intent).setup();
    }

    /**
     * Clicks one digit key per character, picked by the character's distance from '0', so "1234"
     * presses keys 1, 2, 3 and 4. Any non-digit gives an index outside the ten keys and throws.
     */
    private void typePin(Activity lock, String pin) {
        int[] keys = {R.id.digitButton0, R.id.digitButton1, R.id.digitButton2, R.id.digitButton3, R.id.digitButton4,
                R.id.digitButton5, R.id.digitButton6, R.id.digitButton7, R.id.digitButton8, R.id.digitButton9};
        for (char digit : pin.toCharArray()) {
            lock.findViewById(keys[digit - '0']).performClick();
        }
    }

    /**
     * Pops one recorded activity start from the application, or null when none is left. Each call
     * consumes an entry, so repeated checks see later starts.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * listFiles returns null when the Breakins folder was never created, and that is read here as
     * zero photos.
     */
    private File[] breakInPhotos() {
        File[] photos = new File(app.getFilesDir(), "Breakins").listFiles();
        return photos == null ? new File[0] : photos;
    }

    /**
     * Registers camera 0 as front-facing and grants the camera permission; the disguised-screen
     * test skips this and expects no photo.
     */
    private void frontCameraAllowed() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The pattern screen the lock screen asked for. */
    private Intent patternAsked(Activity lock) {
        // Drops one entry from the application-level record first, so that a later nextStarted()
        // reads only what the lock screen starts after the pattern request.
        nextStarted();
        return shadowOf(lock).getNextStartedActivityForResult().intent;
    }

    /**
     * Throws a NullPointerException if nothing was started. Otherwise the start must carry the
     * home category and the lock screen must be finishing, which is how a failed unlock leaves.
     */
    private void assertWentHome(Activity lock) {
        Intent home = nextStarted();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aScreenResumedAfterTheLockDelayAsksForTheLockScreenWithItsPackage() {
        // With the session open, the first setup starts no lock screen.
        AdManager2.setUnlocked(true);
        ActivityController<PreventUninstallActivity> screen = Robolectric.buildActivity(PreventUninstallActivity.class).setup();
        assertNull(nextStarted());
        // Six seconds of faked absence is past the lock delay, so the resume starts the lock
        // screen; the next test shows that two seconds is not.
        screen.pause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        screen.resume();
        Intent lock = nextStarted();
        assertEquals(ActivityLock.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.smsrobot.zikalazapera", lock.getStringExtra("locked package name"));
        // The extra names the vault's main screen, not the class that was resumed.
        assertEquals("MainActivityzikalazapera", lock.getStringExtra("locked activity name"));

        // The right PIN uncovers the screen, which then resumes without a second lock.
        ActivityController<ActivityLock> lockScreen = Robolectric.buildActivity(ActivityLock.class, lock).setup();
        typePin(lockScreen.get(), "1234");
        assertTrue(lockScreen.get().isFinishing());
        assertNull(nextStarted());
        screen.pause();
        screen.resume();
        assertNull(nextStarted());
    }

    @Test
    public void aPermissionDialogOrAShortSwitchDoesNotLock() {
        AdManager2.setUnlocked(true);
        prefs.setPremium(true);
        ActivityController<BreakInListActivity> list = Robolectric.buildActivity(BreakInListActivity.class).setup();
        list.pause();
        // Two seconds away is under the lock delay, so the resume starts nothing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        list.resume();
        assertNull(nextStarted());

        // The action button asks for a permission, and Android records that request as an activity
        // start with the REQUEST_PERMISSIONS action.
        list.get().findViewById(R.id.action_button).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        list.pause();
        // While that request is open, even 30 seconds away does not lock on resume.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        list.resume();
        assertNull(nextStarted());
    }

    @Test
    public void theLauncherLocksAnOverdueSession() {
        AdManager2.setUnlocked(true);
        // The clock jumps with no screen paused, yet the launcher still finds the open session
        // overdue and starts the lock screen.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(ActivityLock.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theRightPinFromTheLauncherOpensTheMainScreen() {
        ActivityLock lock = lockScreen("LauncherActivityzikalazapera").get();
        typePin(lock, "1234");
        // Runs posted main-thread work first; the start of MainActivity is only looked for after
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(lock.isFinishing());
        assertFalse(AdManager2.shouldLock());
    }

    @Test
    public void aWrongPinTakesABreakInPhotoAndGoesHome() {
        frontCameraAllowed();
        ActivityLock lock = lockScreen("MainActivityzikalazapera").get();
        typePin(lock, "9999");
        assertWentHome(lock);
        assertTrue(AdManager2.shouldLock());
        File[] photos = breakInPhotos();
        assertEquals(1, photos.length);
        // The record is stored under the photo's file name as comma-separated fields: the typed
        // PIN, the app name, the file name without .jpeg, and the lock type in force. That type is
        // 2 here and 1 after the pattern failure below.
        String[] record = prefs.getStringPref(photos[0].getName()).split(",");
        assertEquals("9999", record[0]);
        assertEquals(app.getString(R.string.app_name), record[1]);
        assertEquals(photos[0].getName(), record[2] + ".jpeg");
        assertEquals("2", record[3]);
    }

    @Test
    public void theDisguisedScreenChecksTheTypedPasswordAndTakesNoPhotoWithoutTheCamera() {
        // Type 3 is the disguised screen: a click on forgotPwdBtn comes before typing into
        // inputPwdTxt and pressing continueBtn.
        prefs.setLockType(3);
        ActivityLock lock = lockScreen("MainActivityzikalazapera").get();
        lock.findViewById(R.id.forgotPwdBtn).performClick();
        ((EditText) lock.findViewById(R.id.inputPwdTxt)).setText("1234");
        lock.findViewById(R.id.continueBtn).performClick();
        assertTrue(lock.isFinishing());
        // A right password starts nothing and only finishes the screen.
        assertNull(nextStarted());
        assertFalse(AdManager2.shouldLock());

        lock = lockScreen("MainActivityzikalazapera").get();
        lock.findViewById(R.id.forgotPwdBtn).performClick();
        ((EditText) lock.findViewById(R.id.inputPwdTxt)).setText("4321");
        lock.findViewById(R.id.continueBtn).performClick();
        assertWentHome(lock);
        // No camera was registered or permitted in this test, so the wrong password leaves no
        // photo.
        assertEquals(0, breakInPhotos().length);
    }

    @Test
    public void aPatternSetInTheWizardUnlocksThroughThePatternScreenAndAFailureIsLogged() {
        AdManager2.setUnlocked(true);
        // Goes straight to the wizard's pattern step; the idle runs the work that switch posted
        // before the grids are searched.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        setup.showStep(2, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The first grid found takes the new pattern and the second its confirmation. After the
        // third nextButton click, the stored lock type is 1.
        List<View> grids = patternGrids(setup.findViewById(ViewIds.pager), new ArrayList<>());
        // Cells 0, 1, 2 and 4 are the top row from left to right, then the centre.
        draw(grids.get(0), 0, 1, 2, 4);
        setup.findViewById(ViewIds.nextButton).performClick();
        draw(grids.get(1), 0, 1, 2, 4);
        setup.findViewById(ViewIds.nextButton).performClick();
        setup.findViewById(ViewIds.nextButton).performClick();
        assertEquals(1, prefs.getLockType());

        frontCameraAllowed();
        AdManager2.setUnlocked(false);
        ActivityLock lock = lockScreen("MainActivityzikalazapera").get();
        Intent ask = patternAsked(lock);
        Activity patternScreen = Robolectric.buildActivity(LockPatternActivity.class, ask).setup().get();
        draw(patternGrids(patternScreen.findViewById(android.R.id.content), new ArrayList<>()).get(0), 0, 1, 2, 4);
        // The pattern screen's own result code for the drawn pattern is handed back as if the
        // system returned it, and the idle runs the follow-up it posted.
        shadowOf(lock).receiveResult(ask, shadowOf(patternScreen).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
        assertFalse(AdManager2.shouldLock());

        lock = lockScreen("MainActivityzikalazapera").get();
        ask = patternAsked(lock);
        shadowOf(lock).receiveResult(ask, LockPatternActivity.RESULT_FAILED, null);
        assertWentHome(lock);
        // Only one photo exists at this point, so index 0 is the one just taken, and its lock-type
        // field is 1.
        assertEquals("1", prefs.getStringPref(breakInPhotos()[0].getName()).split(",")[3]);

        lock = lockScreen("MainActivityzikalazapera").get();
        ask = patternAsked(lock);
        // A cancel also goes home, but the photo count stays at 1, so cancelling takes no photo.
        shadowOf(lock).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertWentHome(lock);
        assertEquals(1, breakInPhotos().length);
    }

    /** The pattern grids under a view, in layout order. */
    private List<View> patternGrids(View view, List<View> found) {
        // Walks the tree depth-first. A LockPatternView is collected without searching inside it,
        // other containers are walked child by child, and the same list comes back filled.
        if (view instanceof LockPatternView) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                patternGrids(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** Drags through the given cells of a pattern grid. */
    private void draw(View grid, int... cells) {
        // A 300-pixel square makes each of the 3×3 cells 100 pixels, so cell n is touched at its
        // centre in column n % 3, row n / 3. Cell 4 lands on (150, 150) and cell 2 on (250, 50).
        grid.layout(0, 0, 300, 300);
        for (int i = 0; i < cells.length; i++) {
            // The first cell gets ACTION_DOWN, the last ACTION_UP and the rest ACTION_MOVE; a
            // single cell gets only the DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cells[i] % 3 * 100 + 50, cells[i] / 3 * 100 + 50, 0));
        }
        // Runs work the drag posted to the main thread, so it has run by the time draw returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the system does when the process starts: it runs the manifest's start-up provider. */
    private void startProcess() {
        // The authority is the package name plus .androidx-startup, the one the androidx start-up
        // provider uses, so the manifest's initializers run as they would at process start.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
    }

    @Test
    public void anEnrolledFingerprintUnlocksThePinScreen() {
        startProcess();
        prefs.setLockWithFingerprint(true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        // Detected hardware plus one enrolled fingerprint make the lock screen show the
        // fingerprint icon.
        fingerprints.setDefaultFingerprints(1);
        ActivityLock lock = lockScreen("MainActivityzikalazapera").get();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.fingerprintImage).getVisibility());
        fingerprints.authenticationSucceeds();
        // Lets main-thread work scheduled up to 500 ms after the success run before the finish is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(lock.isFinishing());
        assertFalse(AdManager2.shouldLock());
    }

    @Test
    public void aFingerprintRemovedSinceSetupTurnsTheSettingOff() {
        // There is no startProcess and no faked fingerprint here. With the setting on, the lock
        // screen hides the icon and switches the setting off.
        prefs.setLockWithFingerprint(true);
        ActivityLock lock = lockScreen("MainActivityzikalazapera").get();
        assertEquals(View.GONE, lock.findViewById(R.id.fingerprintImage).getVisibility());
        assertFalse(prefs.isLockWithFingerprint());
    }

    @Test
    public void theStartUpHooksRunFromTheManifest() {
        startProcess();
        AppInitializer initializer = AppInitializer.getInstance(app);
        // Both initializers must have run eagerly from the provider rather than on first use.
        assertTrue(initializer.isEagerlyInitialized(FirebaseInitializer.class));
        assertTrue(initializer.isEagerlyInitialized((Class) ReprintInitializer.class));
    }
}
