/*
 * Lists home categories as text rows and reports which category the user tapped. Each bind sets
 * the row title from the item. It also attaches a click handler that hands that item to the
 * adapter's listener. The listener is looked up at click time, so one installed later through
 * setListener still works.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.galnodex.longan.R;
import vn.galnodex.longan.model.ItemHomeCategory;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private OnCategoryClickListener listener;
    private Context context;
    private ArrayList<ItemHomeCategory> items;

    public CategoryAdapter(Context context, ArrayList<ItemHomeCategory> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // The position must be inside the list. getItemCount reports zero for a null list, so
        // binding is never called in that case.
        final ItemHomeCategory item = items.get(position);
        holder.titleText.setText(item.getTitle());

        // A fresh handler is attached on every bind and replaces the one from the holder's
        // previous item, so a recycled row reports the category it now shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onCategoryClick(item);
                }
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_left_category, parent, false);
        return new CategoryViewHolder(view);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private RelativeLayout root;

        public CategoryViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.layoutRoot);
            titleText = view.findViewById(R.id.textTitle);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return (items != null) ? items.size() : 0;
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(ItemHomeCategory item);
    }
}
