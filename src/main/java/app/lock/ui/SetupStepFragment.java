package app.lock.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import app.resources.R;

/**
 * Page 0 of the password reset: the answer to the stored security question, compared trimmed and
 * ignoring case. Recovery data is an email or a question with its answer, so with no question set
 * the page passes to the email check, and with neither set there is nothing to prove.
 */
public class SetupStepFragment extends Fragment {
    private EditText answerInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reset_step, container, false);
        ((TextView) root.findViewById(R.id.reset_title)).setText(R.string.type6_subtitle);
        String question = AppPreferences.getInstanceWithContext(requireContext()).getSecurityQuestion();
        ((TextView) root.findViewById(R.id.reset_prompt)).setText(question.isEmpty() ? getString(R.string.value_not_set) : question);
        answerInput = root.findViewById(R.id.reset_input);
        return root;
    }

    public PinResult validateStep(PinResult data) {
        AppPreferences prefs = AppPreferences.getInstanceWithContext(requireContext());
        PinResult result = new PinResult();
        result.valid = prefs.getSecurityAnswer().isEmpty() ? !prefs.getSecurityEmail().isEmpty()
                : answerInput.getText().toString().trim().equalsIgnoreCase(prefs.getSecurityAnswer());
        if (!result.valid) {
            Toast.makeText(requireContext(), R.string.reset_no_match, Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
