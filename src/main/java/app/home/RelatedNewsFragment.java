/*
 * Shows the related items handed in by the host screen as a one-column list and routes taps back
 * to that host activity. The host pushes data through setNewsList, which refills the one list the
 * adapter was built on, so the same list object must be kept. onCreateView builds the list and
 * adapter and installs the tap handler.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.NewsAdapter;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.activity.DetailVideoCommentActivity;
import vn.galnodex.longan.model.ItemNews;

/**
 * Tab listing the related items of a detail screen. The list can arrive before the view exists;
 * the adapter shares it and shows it once created.
 */
public class RelatedNewsFragment extends Fragment {

    /**
     * Final and only refilled in place, so the adapter built in onCreateView keeps reading the
     * same list object.
     */
    private final ArrayList<ItemNews> newsList = new ArrayList<>();
    private NewsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_related_news, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        // A grid with a span count of 1 lays the items out as a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));

        // Built on newsList itself, with the same 1, 1 arguments DetailNewsActivity uses for its
        // related list.
        adapter = new NewsAdapter(getActivity(), newsList, 1, 1);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new NewsAdapter.OnNewsActionListener() {
            @Override
            public void onItemClick(ItemNews item) {
                // A tap can arrive after the fragment has left its activity; it is then dropped.
                if (getActivity() == null) return;
                // The video screen plays related videos in place; other items open their screen.
                if (getActivity() instanceof DetailVideoCommentActivity) {
                    ((DetailVideoCommentActivity) getActivity()).openNews(item);
                } else {
                    ((BaseActivity) getActivity()).openNewsDetail(item);
                }
            }

            @Override
            public void onShareClick(ItemNews item) {

            }

            @Override
            public void onCommentClick(ItemNews item) {
                ((BaseActivity) getActivity()).openComments(item);
            }
        });
        return rootView;
    }

    /**
     * Replaces the contents rather than the list. Null leaves the list empty. Before onCreateView
     * the adapter is still null, so only the data is stored: three items set early sit in newsList
     * and show when the adapter is created.
     */
    public void setNewsList(ArrayList<ItemNews> list) {
        newsList.clear();
        if (list != null) {
            newsList.addAll(list);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
