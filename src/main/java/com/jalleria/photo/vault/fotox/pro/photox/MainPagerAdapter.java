package com.jalleria.photo.vault.fotox.pro.photox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.resources.R;

/**
 * The two pages of the main screen: 0 the vault (MainPageViews), 1 the cloud backup
 * (BackupFragment).
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final MainActivity activity;
    private final FragmentManager fragmentManager;

    public MainPagerAdapter(MainActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new MainPageViews() : BackupFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(position == 0 ? R.string.app_name : R.string.backupTitle);
    }

    /**
     * The page's fragment once the pager has made it, else null. FragmentPagerAdapter tags each page
     * with the pager's id and the page index.
     */
    public Fragment getPageFragment(ViewPager pager, int position) {
        return fragmentManager.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }
}
