/*
 * Adds, reattaches or detaches one tab's fragment inside the transaction the action bar passes in.
 * On the first selection it looks for a fragment the fragment manager already holds under the tag,
 * and creates a new one in the content area only when none is found. Later selections reattach the
 * kept instance. Every selection is also reported to ActionBarTabManager by its tag.
 */
package com.weltatro.locationdetector.lib.listeners;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;

/**
 * Shows a tab's fragment while the tab is selected: made on first use, detached when another
 * tab is selected.
 */
public class CommonTabListener<T extends Fragment> implements ActionBar.TabListener {

    private Activity activity;
    private String tag;
    private Class<T> fragmentClass;
    private Fragment fragment;

    public CommonTabListener(Activity activity, String tag, Class<T> fragmentClass) {
        this.activity = activity;
        this.tag = tag;
        this.fragmentClass = fragmentClass;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment == null) {
            // A fragment the manager re-created under this tag is reused instead of being added a
            // second time.
            fragment = activity.getFragmentManager().findFragmentByTag(tag);
        }
        if (fragment == null) {
            fragment = Fragment.instantiate(activity, fragmentClass.getName());
            ft.add(android.R.id.content, fragment, tag);
        } else {
            ft.attach(fragment);
        }
        ActionBarTabManager.getInstance().onTabSelected(tag);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment != null) {
            ft.detach(fragment);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // the fragment is already shown
    }
}
