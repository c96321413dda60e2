/*
 * Adapter that shows strings as numbered rows. It reads the caller's list directly rather than a
 * copy, so reordering that list reorders the rows.
 */
package bpower.mobile.w009103_security;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bpower.mobile.client.R;

import java.util.ArrayList;

/**
 * Rows of DragListView: one drag_list_item per chosen entry, in list order.
 */
public class DragListAdapter extends BaseAdapter {
	private Activity _activity;
	private ArrayList<String> _list;

	public DragListAdapter(Activity activity, ArrayList<String> list) {
		_activity = activity;
		_list = list;
	}

	public int getCount() {
		return _list.size();
	}

	public Object getItem(int position) {
		return _list.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so an entry's id changes when it moves.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(_activity).inflate(R.layout.drag_list_item, null);
		TextView tv = (TextView) view.findViewById(R.id.drag_list_item_text);
		tv.setText((position + 1) + ". " + _list.get(position));
		return view;
	}
}
