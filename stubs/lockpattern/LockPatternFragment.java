/*
 * Stand-in for the lock-pattern library's drawing step (not served), as the setup wizard uses it:
 * a page draws a new pattern (4 dots or more) and tells the host activity, a PatternHost, with
 * onPinEntered; after continueOrFinish the pages ask for it again and a match is told with
 * onPinConfirmed. The wizard's pattern pages share that stage, so continueOrFinish may reach
 * either page; it starts over when a page is created. The pattern is in LockPatternView's
 * encoding, which LockPatternActivity compares.
 */
package lockpattern;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

import callbacks.PatternHost;
import group.pals.android.lib.ui.lockpattern.LockPatternView;

public class LockPatternFragment extends Fragment implements LockPatternView.Listener {
    private static char[] firstPattern;
    private static boolean confirming;

    private TextView message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            firstPattern = null;
            confirming = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        message = new TextView(getContext());
        layout.addView(message);
        layout.addView(new LockPatternView(getContext(), false, this),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        showStage();
        return layout;
    }

    private void showStage() {
        message.setText(confirming ? "Draw the pattern again to confirm" : "Draw an unlock pattern");
    }

    public void continueOrFinish() {
        confirming = true;
        if (message != null) {
            showStage();
        }
    }

    @Override
    public void onPatternStart() {
        ((PatternHost) requireActivity()).disableNextButton();
    }

    @Override
    public void onPatternDetected(char[] pattern) {
        PatternHost host = (PatternHost) requireActivity();
        if (pattern.length < 4) {
            message.setText("Connect at least 4 dots");
        } else if (!confirming) {
            firstPattern = pattern;
            host.onPinEntered(pattern);
        } else if (Arrays.equals(pattern, firstPattern)) {
            host.onPinConfirmed(pattern);
        } else {
            message.setText("The patterns don't match, try again");
        }
    }
}
