/*
 * Action bar tab listener that swaps the fragment in fragment_container when a tab is picked. It
 * remembers the last selected index and maps indexes 0 to 3 onto favoritsFragment,
 * historyFragment, phonebookFragment and invitationFragment. The slide animation is chosen by
 * whether the new index is higher or lower than the old one.
 */
package com.renmeno.mdc.communicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.renmeno.mdc.tatamdm.R;

final class TabChangeListener implements android.support.v7.app.ActionBar.TabListener {

    final CommunicatorTabs tabs;

    public int selectedIndex;

    private TabChangeListener(CommunicatorTabs tabs) {
        this.tabs = tabs;
        // -1 means no tab has been shown yet, so the first selection runs with no animation and no
        // detach.
        this.selectedIndex = -1;
    }

    TabChangeListener(CommunicatorTabs tabs, byte unused) {
        this(tabs);
    }

    @Override
    public final void onTabSelected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction ft) {
        int index = this.tabs.tabIndex(tab);
        if (this.selectedIndex != -1) {
            // Example: moving from index 1 to 3 uses right_slide_in with left_slide_out, while
            // moving from 3 to 1 uses the left_slide_in pair.
            if (index > this.selectedIndex) {
                ft.setCustomAnimations(R.anim.right_slide_in, R.anim.left_slide_out);
            } else {
                ft.setCustomAnimations(R.anim.left_slide_in, R.anim.right_slide_out);
            }
            ft.detach(this.getFragment(this.selectedIndex));
        }
        ft.replace(R.id.fragment_container, this.getFragment(index)).attach(this.getFragment(index));
        this.selectedIndex = index;
    }

    @Override
    public final void onTabUnselected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public final void onTabReselected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction ft) {
    }

    private Fragment getFragment(int index) {
        // Any index outside 0 to 3 yields null.
        return index == 0 ? this.tabs.favoritsFragment : (index == 1 ? this.tabs.historyFragment : (index == 2 ? this.tabs.phonebookFragment : (index == 3 ? this.tabs.invitationFragment : null)));
    }
}
