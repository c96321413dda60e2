/*
 * List adapter that shows HintsInfor rows, each as a time plus two hint lines. Items live in an
 * in-memory list, and the add and remove methods notify the attached list view after each change.
 */
package bpower.mobile.app.gpsq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.client.R;

import java.util.ArrayList;
import java.util.List;

public class HintsAdapter extends BaseAdapter
{

	private List<HintsInfor> hintsList = new ArrayList<HintsInfor>();
	private Context context;

	public HintsAdapter(Context context)
	{
		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row view is inflated on every call, and convertView is not reused.
		LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) context
				.getSystemService("layout_inflater")).inflate(
				R.layout.gps_hints_item, null);
		HintsInfor aItem = hintsList.get(position);
		TextView txttime = (TextView) (linearLayout
				.findViewById(R.id.gps_item_txttime));
		txttime.setText(aItem.sTime);
		TextView txtsHint1 = (TextView) (linearLayout
				.findViewById(R.id.gps_item_txthint1));
		txtsHint1.setText(aItem.sHint1);
		TextView txtsHint2 = (TextView) (linearLayout
				.findViewById(R.id.gps_item_txthint2));
		txtsHint2.setText(aItem.sHint2);

		return linearLayout;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public int getCount()
	{
		return hintsList.size();
	}

	public HintsInfor getItem(int position)
	{
		return hintsList.get(position);
	}

	public void addAttach(HintsInfor aitem)
	{
		hintsList.add(aitem);
		notifyDataSetChanged();
	}
	
	public List<HintsInfor> getList()
	{
		// Returns the live list; changes made through it do not refresh the view until one of the
		// notifying methods runs.
		return hintsList;
	}

	public void remove(int index)
	{
		// Negative indexes are ignored, but an index at or past the size throws
		// IndexOutOfBoundsException.
		if (index >= 0)
		{
			hintsList.remove(index);
			notifyDataSetChanged();
		}
	}
	
	public void removeAll()
	{
			hintsList.clear();
			notifyDataSetChanged();
	}
}
