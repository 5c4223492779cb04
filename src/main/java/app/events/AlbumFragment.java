package app.events;

import androidx.fragment.app.Fragment;

/**
 * The fragment a DialogFactory makes its listener for.
 */
public class AlbumFragment extends Fragment {
}
