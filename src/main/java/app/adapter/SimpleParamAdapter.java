/*
 * Shows a single-choice list of named parameters, with a check mark only on the row at
 * selectedPosition. Taps pass the item and its bound position to an optional OnItemSelectListener.
 * setSelectedPosition only stores the index, so the check mark moves the next time rows are bound.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.galnodex.longan.R;
import vn.galnodex.longan.model.ItemSimpleParam;

public class SimpleParamAdapter extends RecyclerView.Adapter<SimpleParamAdapter.SimpleParamHolder> {

	private Context context;
	private ArrayList<ItemSimpleParam> items;
	/**
	 * -1 means no row is checked.
	 */
	private int selectedPosition = -1;

	private OnItemSelectListener listener;
	
	public SimpleParamAdapter(Context context, ArrayList<ItemSimpleParam> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public SimpleParamHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_listview, parent, false);  
        
        return new SimpleParamHolder(itemView);
	}

	@Override
	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public void onBindViewHolder(SimpleParamHolder holder, final int position) {
		final ItemSimpleParam item = items.get(position);
		// INVISIBLE rather than GONE keeps the check mark's space, so titles line up whether a row
		// is checked or not.
		holder.checkedImage.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
		holder.titleText.setText(item.getName());
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					// The position is the one captured when this row was bound.
					listener.onItemSelected(item, position);
				}
			}
		});
	}
	
	class SimpleParamHolder extends RecyclerView.ViewHolder {
		
		private RelativeLayout rootLayout;
		private ImageView checkedImage;
		private TextView titleText;
		
		SimpleParamHolder(View view) {
			super(view);
			
			rootLayout = view.findViewById(R.id.layoutRoot);
			checkedImage = view.findViewById(R.id.imageChecked);
			titleText = view.findViewById(R.id.textTitle);
		}
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
	
	public interface OnItemSelectListener {
		void onItemSelected(ItemSimpleParam item, int position);
	}
}
