/*
 * Supplies a ViewPager with fragments and their tab titles, held in two parallel lists where entry
 * i of one pairs with entry i of the other. The constructor keeps the caller's lists, addFragment
 * appends to both together, and getItem, getCount and getPageTitle read them by position.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private ArrayList<String> titles;

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments, ArrayList<String> titles) {

        // Only the page on screen is moved to the resumed state; the other pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.fragments = fragments;
        this.titles = titles;
    }


    @Override
    public Fragment getItem(int position) {

        // A position past the end yields null instead of throwing.
        if (fragments != null && position < fragments.size()) {

            return fragments.get(position);
        }

        return null;
    }

    @Override
    public int getCount() {

        return fragments != null ? fragments.size() : 0;
    }

    public void addFragment(Fragment fragment, String title) {

        if (fragment != null && title != null) {

            // Missing lists are created on the first add, so an adapter built with null lists
            // still works.
            if (fragments == null) {

                fragments = new ArrayList<>();
            }

            if (titles == null) {

                titles = new ArrayList<>();
            }

            fragments.add(fragment);
            titles.add(title);
        }
    }

    public void updateTitle(int position, String title) {

        if (fragments != null && title != null && titles.size() > position) {

            // Removing and then inserting at one index replaces that title: [A, B, C] with
            // updateTitle(1, "X") becomes [A, X, C].
            titles.remove(position);
            titles.add(position, title);

            notifyDataSetChanged();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (titles != null && titles.size() > position) {

            return titles.get(position);
        }

        return null;
    }

    /**
     * Because the base behaviour is not called, fragments that leave the pager stay attached to
     * the FragmentManager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Do nothing.
    }
}
