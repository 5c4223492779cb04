/*
 * Stand-in for the lock-pattern library's screen (not served), under the names the app calls: for
 * action s it asks for the pattern given in extra w (see LockPatternView for its encoding) under
 * the title in extra y, and answers RESULT_OK for the same pattern and RESULT_FAILED for another.
 * Back answers RESULT_CANCELED. Extra x is the caller's flag, which this screen doesn't use.
 */
package group.pals.android.lib.ui.lockpattern;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import prefs.PatternPrefs;

public class LockPatternActivity extends Activity implements LockPatternView.Listener {
    public static final String s = "group.pals.android.lib.ui.lockpattern.compare_pattern";
    public static final String w = "group.pals.android.lib.ui.lockpattern.pattern";
    public static final String x = "group.pals.android.lib.ui.lockpattern.flag";
    public static final String y = "group.pals.android.lib.ui.lockpattern.title";
    public static final int RESULT_FAILED = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(y));
        layout.addView(title);
        layout.addView(new LockPatternView(this, PatternPrefs.DisplaySettings.isHidePattern(this), this),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternDetected(char[] pattern) {
        setResult(Arrays.equals(pattern, getIntent().getCharArrayExtra(w)) ? RESULT_OK : RESULT_FAILED);
        finish();
    }
}
