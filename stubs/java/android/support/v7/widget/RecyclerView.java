/*
 * Stand-in for recyclerview-v7's RecyclerView (not served by Maven Central): a vertical list built on
 * ListView that creates one ViewHolder per row through the Adapter and binds it on each getView.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class RecyclerView extends ListView {

	public RecyclerView(Context context) {
		super(context);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHasFixedSize(boolean hasFixedSize) {
	}

	/**
	 * Ignored in this stub, unlike RecyclerView, which needs a layout manager to place its rows;
	 * here ListView stacks them vertically.
	 */
	public void setLayoutManager(LinearLayoutManager layout) {
	}

	public void setAdapter(final Adapter<?> adapter) {
		super.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getItemCount();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return adapter.bind(position, convertView, parent);
			}
		});
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		@SuppressWarnings("unchecked")
		View bind(int position, View convertView, ViewGroup parent) {
			// View type is always 0 here; RecyclerView asks getItemViewType.
			VH holder = convertView == null ? onCreateViewHolder(parent, 0) : (VH) convertView.getTag();
			holder.itemView.setTag(holder);
			onBindViewHolder(holder, position);
			return holder.itemView;
		}
	}

	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}
}
