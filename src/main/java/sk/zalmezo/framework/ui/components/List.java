package sk.zalmezo.framework.ui.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.basics.ListItem;
import sk.zalmezo.framework.ui.Component;

/**
 * A list view. Given items, each row is the item's own view and rows are recycled by the item's
 * view type (0 to 2); without items the caller sets its own adapter.
 */
public class List extends Component {
	private static final int VIEW_TYPE_COUNT = 3;
	private java.util.List<? extends ListItem> items;

	public List() {
		super(R.layout.component_list);
	}

	public List(java.util.List<? extends ListItem> items) {
		this();
		this.items = items;
	}

	@Override
	public View getView(ViewGroup container) {
		super.getView(container);
		if (items != null) getListView().setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				return VIEW_TYPE_COUNT;
			}

			@Override
			public int getItemViewType(int position) {
				return items.get(position).getViewType();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return items.get(position).getView(parent.getContext(), convertView, parent);
			}
		});
		return view;
	}

	public ListView getListView() {
		return view == null ? null : (ListView) view.findViewById(R.id.list);
	}
}
