/*
 * Runs the drawer's category list. onCreateView wires a CategoryAdapter to the shared categories
 * list and makes the notice text a retry button. onPageShown starts loadCategories only once views
 * exist and no load is running or finished. The request's callbacks arrive off the UI thread and
 * are moved there through runOnUiThread. showCategories or showMessage then clears the loading
 * flag and updates the views.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.ArrayList;

import app.adapter.CategoryAdapter;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;

/**
 * The drawer's category page. The categories (v1/category) load the first time the page is shown;
 * a tap opens the category in its main tab.
 */
public class MenuFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView notifyText;

    private ApiClient apiClient;
    /**
     * The adapter is built around this same list, so showCategories refills it in place and then
     * notifies the adapter instead of passing a new list.
     */
    private final ArrayList<ItemHomeCategory> categories = new ArrayList<>();
    /**
     * True from the start of a request until its result or error is shown on the UI thread. It
     * keeps onPageShown from starting a second request.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        notifyText = rootView.findViewById(R.id.textNotify);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        CategoryAdapter adapter = new CategoryAdapter(getActivity(), categories);
        adapter.setListener(new CategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(ItemHomeCategory item) {
                // Only a MainActivity host can open categories; in other hosts a tap does nothing.
                if (getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    // The drawer is toggled closed before the chosen category opens.
                    activity.toggleDrawer();
                    activity.selectCategory(item);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // The notice doubles as a retry button after an error or an empty result.
        notifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pending requests are cancelled so their callbacks stop once the fragment is gone.
        if (apiClient != null) {
            apiClient.cancelAll();
        }
        super.onDestroy();
    }

    public void onPageShown() {
        // rootView is null until onCreateView has run. A page shown before its views exist, or
        // already filled, loads nothing.
        if (rootView == null || loading || !categories.isEmpty()) {
            return;
        }
        loadCategories();
    }

    private void loadCategories() {
        // The old notice is hidden before retrying. When offline it is shown again at once with
        // the network error.
        notifyText.setVisibility(View.GONE);
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showMessage(getString(R.string.msg_network_error));
            return;
        }

        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        // One ApiClient is created lazily and reused for retries, so onDestroy can cancel
        // everything through it.
        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        }

        RequestParams params = new RequestParams();
        params.put("native", "1");
        apiClient.request(false, ApiHelper.buildApiUrl("v1/category"), params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int statusCode) {
                showMessage(MyApplication.getInstance().getString(R.string.msg_network_error));
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                // A blank body gives a null json, which is reported as invalid data rather than as
                // a server message.
                JSONObject json = MyApplication.getInstance().isBlank(response) ? null : JsonParser.parseJsonObject(response.trim());
                if (json == null || JsonParser.optInt(json, "status") != 200) {
                    // Non-200 replies show the server's "msg" text.
                    showMessage(json == null ? MyApplication.getInstance().getString(R.string.msg_data_invalid) : JsonParser.optString(json, "msg"));
                    return;
                }
                // The categories sit under result.data. Parsing runs on the callback's thread;
                // only the display is moved to the UI thread.
                final ArrayList<ItemHomeCategory> data = JsonParser.parseHomeCategories(
                        JsonParser.optJsonArray(JsonParser.optJsonObject(json, "result"), "data"));
                // A detached fragment has no activity to post to, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCategories(data);
                    }
                });
            }
        });
    }

    /**
     * Only the kinds MainActivity.selectCategory can open (news, video, audio) are listed.
     */
    private void showCategories(ArrayList<ItemHomeCategory> data) {
        // Loading ends here, so a later onPageShown may load again if the list came back empty.
        loading = false;
        progressBar.setVisibility(View.GONE);
        categories.clear();
        if (data != null) {
            for (ItemHomeCategory item : data) {
                String type = item.getType();
                // Items of other types are dropped. For example, a reply of news, video and some
                // other type lists two rows.
                if (type.equals("news") || type.equals("video") || type.equals("audio")) {
                    categories.add(item);
                }
            }
        }
        // The adapter holds the categories list itself, so a full refresh is enough after
        // refilling it.
        recyclerView.getAdapter().notifyDataSetChanged();
        // An empty filtered list shows the empty message, and a tap on it retries.
        if (categories.isEmpty()) {
            notifyText.setText(R.string.msg_empty_data);
            notifyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used from both the UI thread (offline case) and callback threads, so it always posts to the
     * UI thread.
     */
    private void showMessage(final String message) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = false;
                // Checked inside the posted block because the views may be gone by the time it
                // runs.
                if (rootView == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                notifyText.setText(message);
                notifyText.setVisibility(View.VISIBLE);
            }
        });
    }
}
