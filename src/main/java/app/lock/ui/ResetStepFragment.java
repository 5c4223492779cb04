package app.lock.ui;

import android.os.Bundle;
import android.text.InputType;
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
 * Page 1 of the password reset: the recovery email, compared trimmed and ignoring case. Submitted
 * when the page opens with page 0's valid result marked "init" in answer, it starts empty; on
 * Next, submitted with valid cleared, it checks. With no email set the page passes when the answer
 * was checked on page 0.
 */
public class ResetStepFragment extends Fragment {
    private EditText emailInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reset_step, container, false);
        ((TextView) root.findViewById(R.id.reset_title)).setText(R.string.reset_email_title);
        emailInput = root.findViewById(R.id.reset_input);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        return root;
    }

    public PinResult submitStep(PinResult data) {
        if (data.valid && "init".equals(data.answer)) {
            if (emailInput != null) {
                emailInput.setText("");
            }
            return data;
        }
        AppPreferences prefs = AppPreferences.getInstanceWithContext(requireContext());
        data.valid = prefs.getSecurityEmail().isEmpty() ? !prefs.getSecurityAnswer().isEmpty()
                : emailInput.getText().toString().trim().equalsIgnoreCase(prefs.getSecurityEmail());
        if (!data.valid) {
            Toast.makeText(requireContext(), R.string.reset_no_match, Toast.LENGTH_SHORT).show();
        }
        return data;
    }
}
