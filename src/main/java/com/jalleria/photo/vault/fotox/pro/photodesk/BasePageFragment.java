package com.jalleria.photo.vault.fotox.pro.photodesk;

import androidx.fragment.app.Fragment;

/**
 * A pane of the vault page.
 */
public abstract class BasePageFragment extends Fragment {
    /**
     * True while the pane is busy with a selection of its own.
     */
    public abstract boolean isActive();
}
