/*
 * Builds the personal settings page once its view exists. initOnce wires every row: login and
 * comments launch activities for a result; saved and viewed news open NewsListActivity; the
 * switches write straight to PrefsHelper; theme and logout go through BaseActivity dialogs.
 * showLoginState draws the name, avatar and login or logout buttons from the session user. It runs
 * after initOnce, after a login result (request 401), after logout, and from updateLoginState when
 * called from outside. Theme changes rewrite ThemeConfig's indices and restyle the rows through
 * applyTheme.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.callback.SimpleParamCallback;
import app.callback.SwipeCallback;
import app.theme.ThemeConfig;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.activity.MyCommentActivity;
import vn.galnodex.longan.activity.NewsListActivity;
import vn.galnodex.longan.activity.TermsOfUseActivity;
import vn.galnodex.longan.activity.user.UserLoginActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.model.ItemSimpleParam;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.util.PrefsHelper;

/**
 * The personal page (drawer and PersonalActivity): login state, the user's lists, settings,
 * terms of use and logout.
 */
public class PersonFragment extends Fragment {

    /**
     * Order matters. applyTheme pairs ROW_IDS[i] with icons[i], so both arrays must keep the same
     * 11 entries in the same order.
     */
    private static final int[] ROW_IDS = {R.id.buttonMyComment, R.id.buttonSavedNews, R.id.buttonViewedNews,
            R.id.buttonShareApp, R.id.buttonTheme, R.id.switchNotification, R.id.switchDarkMode,
            R.id.switchPinPlayer, R.id.switchBackgroundRadio, R.id.buttonTermsOfUse, R.id.buttonLogout};

    private View rootView;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView loginButton;
    private TextView logoutButton;
    /**
     * Set by initOnce so the wiring runs at most once per fragment instance. showLoginState relies
     * on it to know the views are found.
     */
    private boolean initialized;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_person, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initOnce is public and also guards itself, so a host may call it too; only the first
        // call with a view does the work.
        initOnce();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 401 is the request code the login button uses. Only a successful login refreshes the
        // header.
        if (requestCode == 401 && resultCode == Activity.RESULT_OK) {
            updateLoginState();
        }
    }

    public void initOnce() {
        // Before onCreateView, rootView is null and nothing can be wired yet, so a later call
        // still does the work.
        if (initialized || rootView == null) {
            return;
        }
        initialized = true;

        avatarImage = rootView.findViewById(R.id.imageAvatar);
        nameText = rootView.findViewById(R.id.textFullName);
        loginButton = rootView.findViewById(R.id.buttonLogin);
        logoutButton = rootView.findViewById(R.id.buttonLogout);

        // The result of request 401 comes back through onActivityResult. Request 189 is also used
        // for the comment and news-list screens, and onActivityResult does not handle it.
        loginButton.setOnClickListener(v -> getBaseActivity().launchActivityForResult(UserLoginActivity.class, 401));
        rootView.findViewById(R.id.buttonMyComment).setOnClickListener(v -> getBaseActivity().launchActivityForResult(MyCommentActivity.class, 189));
        // 3 and 4 become the category id that tells the list which stored ids to show.
        rootView.findViewById(R.id.buttonSavedNews).setOnClickListener(v -> openNewsList(3, R.string.saved_news));
        rootView.findViewById(R.id.buttonViewedNews).setOnClickListener(v -> openNewsList(4, R.string.viewed_news));
        rootView.findViewById(R.id.buttonShareApp).setOnClickListener(v -> getBaseActivity().shareApp());
        rootView.findViewById(R.id.buttonTheme).setOnClickListener(v -> showThemeDialog());
        rootView.findViewById(R.id.buttonTermsOfUse).setOnClickListener(v -> getBaseActivity().launchActivity(TermsOfUseActivity.class, null));
        logoutButton.setOnClickListener(v -> confirmLogout());

        // bindSwitch sets the saved state before attaching the listener, so showing the stored
        // value does not write it back.
        bindSwitch(R.id.switchNotification, PrefsHelper.isReceiveNotification(getActivity()), (b, on) -> PrefsHelper.setReceiveNotification(getActivity(), on));
        bindSwitch(R.id.switchDarkMode, PrefsHelper.isDarkMode(getActivity()), (b, on) -> PrefsHelper.setDarkMode(getActivity(), on));
        bindSwitch(R.id.switchPinPlayer, PrefsHelper.isPinPlayerTab(getActivity()), (b, on) -> PrefsHelper.setPinPlayerTab(getActivity(), on));
        bindSwitch(R.id.switchBackgroundRadio, PrefsHelper.isBackgroundRadio(getActivity()), (b, on) -> PrefsHelper.setBackgroundRadio(getActivity(), on));

        // applyTheme needs the rows found above. showLoginState needs initialized, which is
        // already true by now.
        applyTheme();
        showLoginState();
    }

    /**
     * May be called from a network thread (MainActivity's auto-login); the views update on the UI thread.
     */
    public void updateLoginState() {
        // A null activity means the fragment is detached, and the update is skipped.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoginState();
            }
        });
    }

    private void showLoginState() {
        // Before initOnce the views are unset, so this returns without drawing.
        if (!initialized || getActivity() == null) {
            return;
        }
        ItemUser user = MyApplication.getInstance().getSession().getUser();
        boolean loggedIn = user != null;

        nameText.setText(loggedIn ? user.getFullname() : getString(R.string.guest));
        // A logged-in user with a blank avatar still gets the default image.
        if (loggedIn && !MyApplication.getInstance().isBlank(user.getAvatar())) {
            MyApplication.getInstance().loadImageWithOptions(getActivity(), avatarImage, user.getAvatar(), true);
        } else {
            avatarImage.setImageResource(R.mipmap.ic_login_avatar);
        }
        // Exactly one of the login and logout buttons is visible, depending on whether a session
        // user exists.
        loginButton.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        logoutButton.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

    private void applyTheme() {
        // The current theme index selects one entry from each ThemeConfig array, so every array
        // needs an entry for each selectable theme.
        int theme = ThemeConfig.previousIndex;
        // The last two zeros leave the terms-of-use and logout rows without an icon.
        int[] icons = {ThemeConfig.commentIcons[theme], ThemeConfig.savedNewsIcons[theme], ThemeConfig.viewedNewsIcons[theme],
                ThemeConfig.shareAppIcons[theme], ThemeConfig.themeIcons[theme], ThemeConfig.notificationIcons[theme],
                ThemeConfig.darkModeIcons[theme], ThemeConfig.pinPlayerIcons[theme], ThemeConfig.backgroundRadioIcons[theme], 0, 0};

        rootView.setBackgroundColor(Color.parseColor(ThemeConfig.settingsBackgroundColors[theme]));
        int textColor = Color.parseColor(ThemeConfig.settingsTextColors[theme]);
        nameText.setTextColor(textColor);
        // Switch extends TextView, so the switch rows take the same text colour and left icon as
        // the buttons.
        for (int i = 0; i < ROW_IDS.length; i++) {
            TextView row = rootView.findViewById(ROW_IDS[i]);
            row.setTextColor(textColor);
            row.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
        }
    }

    /**
     * The listener receives (button, isChecked); the callers use only isChecked.
     */
    private void bindSwitch(int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        Switch view = rootView.findViewById(id);
        view.setChecked(checked);
        view.setOnCheckedChangeListener(listener);
    }

    /**
     * Saved (3) and viewed (4) news are the id lists PrefsHelper keeps; NewsListFragment2 reads the
     * list type from the category id.
     */
    private void openNewsList(int newsType, int titleResId) {
        Bundle bundle = new Bundle();
        // Both lists use screen type 3 and differ only in the category id and title. For example,
        // saved news is id 3 with the saved_news title.
        bundle.putInt("TYPE_SCREEN", 3);
        bundle.putParcelable("result", new ItemHomeCategory(newsType, 1, "", getString(titleResId), "", "news",
                "", "", "", "", "", "", false));
        getBaseActivity().launchActivityWithBundleForResult(NewsListActivity.class, bundle, 189);
    }

    private void showThemeDialog() {
        // Position i in the dialog is theme index i, 0 to 3, so this order must match
        // ThemeConfig's arrays.
        int[] names = {R.string.theme_green, R.string.theme_orange, R.string.theme_blue, R.string.theme_red};
        ArrayList<ItemSimpleParam> themes = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            themes.add(new ItemSimpleParam(getString(names[i]), String.valueOf(i)));
        }
        getBaseActivity().showSimpleListDialog(getString(R.string.select_theme), themes, ThemeConfig.previousIndex, new SimpleParamCallback() {
            @Override
            public void onParamSelected(ItemSimpleParam item, int position) {
                // Picking the current theme, or a pick after detaching, changes nothing.
                if (position == ThemeConfig.previousIndex || getActivity() == null) {
                    return;
                }
                // Both indices are updated, the choice is saved, this page is restyled at once and
                // a MainActivity host refreshes its other screens.
                ThemeConfig.previousIndex = position;
                ThemeConfig.selectedIndex = position;
                PrefsHelper.setTheme(getActivity(), position);
                applyTheme();
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).refreshAll();
                }
            }
        });
    }

    private void confirmLogout() {
        getBaseActivity().showDialog(true, getString(R.string.logout), getString(R.string.msg_logout),
                getString(R.string.yes2), getString(R.string.no), new SwipeCallback() {
                    @Override
                    public void onSwipeLeft() {
                        // The user is cleared, the session is flagged as changed, and the saved
                        // login is erased, so the app does not log in again from stored values.
                        MyApplication.getInstance().getSession().setUser(null);
                        MyApplication.getInstance().getSession().setUserChanged(true);
                        PrefsHelper.saveLogin(getActivity(), null, null);
                        showLoginState();
                    }

                    @Override
                    public void onSwipeRight() {
                    }
                });
    }

    private BaseActivity getBaseActivity() {
        // requireActivity throws if the fragment is detached, and the cast assumes a BaseActivity
        // host; all click handlers rely on both.
        return (BaseActivity) requireActivity();
    }
}
