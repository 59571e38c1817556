/*
 * Hosts PersonFragment full-screen and tells the caller whether the theme index changed while it
 * was open: RESULT_OK if it did, RESULT_CANCELED if not. Activity results are forwarded to its
 * fragments.
 */
package vn.galnodex.longan.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import app.home.PersonFragment;
import app.theme.ThemeConfig;

import vn.galnodex.longan.R;

public class PersonalActivity extends BaseActivity {

    /**
     * Theme index recorded when the fragment is shown; finish compares the current index against
     * it.
     */
    private int themeIndexAtOpen = 0;

    private void showPersonalFragment() {
        themeIndexAtOpen = ThemeConfig.previousIndex;
        PersonFragment fragment = new PersonFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
        // Added directly to android.R.id.content with a slide-up animation, not to a container in
        // the layout.
        transaction.add(android.R.id.content, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        // report a change only when the theme was switched while open
        setResult(themeIndexAtOpen == ThemeConfig.previousIndex ? RESULT_CANCELED : RESULT_OK, new Intent());
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result, whatever its request code, to each fragment the manager
        // currently holds.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        showPersonalFragment();
    }
}
