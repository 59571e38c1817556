/*
 * Hosts a result list fragment built from the launching intent's extras and feeds it the trimmed
 * keyword whenever the search button or the keyboard's search action fires. The fragment is added
 * first, and its initWhenViewReady call is posted so that it runs only after layout. Each search
 * passes the keyword and then asks the fragment to load. finish always returns RESULT_OK, and adds
 * the channel picked from the live notice only when one was chosen.
 */
package vn.galnodex.longan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.ChannelActionCallback;
import app.home.NewsListFragment2;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemChannel;

/**
 * Searches articles within the category it is given (TYPE_SCREEN 2 and "result"), shown by a
 * NewsListFragment2. Like the other list screens it hands back the channel the live notice asks to play.
 */
public class SearchActivity extends BaseActivity {

    private EditText searchInput;
    private NewsListFragment2 resultFragment;
    private ItemChannel selectedChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupTransparentStatusBar();

        // Play stores the channel before finishing so that finish() can put it in the result.
        // Close does nothing, so the search screen stays open.
        registerLiveNotifyReceiver(false, new ChannelActionCallback() {
            @Override
            public void onPlayClicked(ItemChannel item) {
                selectedChannel = item;
                finish();
            }

            @Override
            public void onCloseClicked(ItemChannel item) {
            }
        });

        searchInput = findViewById(R.id.editSearch);
        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false for any other action leaves
                // it to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        resultFragment = new NewsListFragment2();
        // The extras are handed over whole as fragment arguments, so the category settings reach
        // the list exactly as the caller sent them.
        resultFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, resultFragment).commitAllowingStateLoss();
        // posted so that it runs once the fragment's view has been laid out
        findViewById(R.id.frameLayout).post(new Runnable() {
            @Override
            public void run() {
                // The screen may already be closing when the posted task runs, for example if play
                // was tapped at once. In that case the fragment is left alone.
                if (!isFinishing() && !isDestroyed()) {
                    resultFragment.initWhenViewReady();
                }
            }
        });

        showKeyboard(searchInput);
    }

    private void search() {
        // Trimming makes an input of only spaces count as blank, so it is ignored, while "  news "
        // searches for "news".
        String keyword = searchInput.getText().toString().trim();
        if (MyApplication.getInstance().isBlank(keyword)) {
            return;
        }
        // The keyboard is closed before the results load, so it does not cover the list.
        hideKeyboard(searchInput);
        resultFragment.search(keyword);
        resultFragment.loadNews();
    }

    @Override
    public void finish() {
        // The result is RESULT_OK even when leaving with the back button. Callers can only tell a
        // play choice apart by whether the "result" extra is present.
        Intent intent = new Intent();
        if (selectedChannel != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("result", selectedChannel);
            intent.putExtras(bundle);
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
