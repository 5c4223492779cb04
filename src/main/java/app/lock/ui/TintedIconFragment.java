/*
 * Shows a screen with two fixed texts and an icon tinted with the background color from
 * AppPreferences. The tint is applied once, while the view is built in onCreateView.
 */
package app.lock.ui;

import app.resources.ViewIds;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.DrawableIds;
import app.resources.StringIds;

import callbacks.PremiumObserver;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

public class TintedIconFragment extends Fragment  implements PremiumObserver {

    public TintedIconFragment() {}

    private ImageView iconView;

    
    /**
     * Skips the tint unless the fragment is attached to a live activity. It also skips it before
     * iconView has been looked up.
     */
    private void applyThemeTint() {
        Activity activity = getActivity();
        if (!isAdded() || activity == null || activity.isFinishing()) {
            return;
        }

        if(iconView != null) {
            AppPreferences appPreferences = AppPreferences.getInstanceWithContext(activity);
            // setColorFilter tints the icon's pixels with the background color stored in
            // AppPreferences.
            iconView.setColorFilter(appPreferences.getBackgroundColor());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(DrawableIds.fragment_tinted_icon, container, false);

        TextView myTextView1 = view.findViewById(ViewIds.o0);
        TextView myTextView2 = view.findViewById(ViewIds.n0);
        // The second text is made visible before both texts are filled.
        myTextView2.setVisibility(View.VISIBLE);

        myTextView1.setText(StringIds.C0);
        myTextView2.setText(StringIds.w1);

        iconView = view.findViewById(ViewIds.tinted_icon);

        // Runs after iconView is assigned, so the null check inside passes for a normal layout.
        applyThemeTint();

        return view;
    }
}
