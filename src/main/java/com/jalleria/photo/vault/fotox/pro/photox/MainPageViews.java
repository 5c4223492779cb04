package com.jalleria.photo.vault.fotox.pro.photox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalleria.photo.vault.fotox.pro.photodesk.FolderFragment;
import com.jalleria.photo.vault.fotox.pro.photodesk.GridBaseFragment;

import app.resources.R;
import app.resources.ViewIds;

/**
 * Page 0 of the main pager, the vault page: its header, the toolbar frame (leftFrame), and the
 * frames of the folder list (folderFrame) and of the open folder's grid (contentFrame). The folder
 * and grid fragments belong to the activity's fragment manager, where MainActivity and the
 * photodesk screens look them up by those frame ids.
 */
public class MainPageViews extends Fragment {
    public TextView headerTitle, subtitle, selectionCount, actionLabel, countLabel, infoView, menuText,
            statusText, emptyState, counterText;
    public LinearLayout headerContainer;
    public ImageView iconView, leftIconView;
    public FrameLayout bannerContainer, leftFrame;
    private boolean folderFragmentAdded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_page, container, false);
        headerTitle = root.findViewById(R.id.headerTitle);
        subtitle = root.findViewById(R.id.subtitle);
        selectionCount = root.findViewById(R.id.selectionCount);
        actionLabel = root.findViewById(R.id.actionLabel);
        countLabel = root.findViewById(R.id.countLabel);
        infoView = root.findViewById(R.id.infoView);
        menuText = root.findViewById(R.id.menuText);
        statusText = root.findViewById(R.id.statusText);
        emptyState = root.findViewById(R.id.emptyState);
        counterText = root.findViewById(R.id.counterText);
        headerContainer = root.findViewById(R.id.headerContainer);
        iconView = root.findViewById(R.id.iconView);
        leftIconView = root.findViewById(R.id.leftIconView);
        bannerContainer = root.findViewById(R.id.bannerContainer);
        leftFrame = root.findViewById(R.id.leftFrame);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity activity = (MainActivity) requireActivity();
        applyTheme(activity);
        activity.getFolderController().switchToolbar(0);
        createFolderFragment(activity);
    }

    /**
     * The folder list fragment in the folder frame. The first call before there is one adds one
     * for the stored view type; until that transaction has run, the call returns null.
     */
    public FolderFragment createFolderFragment(MainActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FolderFragment fragment = (FolderFragment) fm.findFragmentById(ViewIds.folder_holder);
        if (fragment == null && !folderFragmentAdded && getView() != null) {
            fm.beginTransaction().replace(ViewIds.folder_holder,
                    FolderFragment.createInstance(AppPreferences.getInstance().getViewType(), 0)).commit();
            folderFragmentAdded = true;
        }
        return fragment;
    }

    /**
     * The grid of the open folder in the content frame, or null while no folder is open.
     */
    public GridBaseFragment createGridFragment() {
        return (GridBaseFragment) getParentFragmentManager().findFragmentById(ViewIds.image_grid_holder);
    }

    /**
     * Paints the page in the stored theme colours: the background, the header bar and its texts.
     */
    public void applyTheme(MainActivity activity) {
        if (getView() == null) {
            return;
        }
        AppPreferences prefs = AppPreferences.getInstanceWithContext(activity);
        getView().setBackgroundColor(prefs.getBackgroundColor());
        headerContainer.setBackgroundColor(prefs.getPrimaryColor());
        for (TextView text : new TextView[]{headerTitle, subtitle, statusText, emptyState, menuText,
                selectionCount, actionLabel, countLabel, counterText}) {
            text.setTextColor(prefs.getTextColor());
        }
    }
}
