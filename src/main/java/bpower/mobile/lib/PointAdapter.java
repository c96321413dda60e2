/*
 * Backs an Android list view with a list of points held in memory. Callers add points with
 * addPoint, and each add or removal calls notifyDataSetChanged so the view redraws. getView
 * inflates a new row on every call without reusing convertView, fills in the title, latitude and
 * longitude, and hides the other fields of the shared row layout. Each row's delete button removes
 * its own point by position, and the view button stays hidden.
 */
package bpower.mobile.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.client.R;

import java.util.ArrayList;
import java.util.List;

public class PointAdapter extends BaseAdapter {
	private Context context;
	/**
	 * List order is the row order; getList hands out this same list, so changes made through it
	 * trigger no redraw.
	 */
	private List<PoistionInfor> pointList = new ArrayList<PoistionInfor>();
	
	public PointAdapter(Context context) {
		this.context=context;
		
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(
				R.layout.c001_tab_atta_item, null);
		// position comes from the list view and must be below getCount(), or List.get throws.
		PoistionInfor aItem = pointList.get(position);
		TextView txtfilepath = (TextView) linearLayout
				.findViewById(R.id.c001_txtfilepath);
		txtfilepath.setVisibility(View.GONE);
		TextView txtfilename = (TextView) linearLayout
				.findViewById(R.id.c001_txtfilename);
		txtfilename.setText(String.valueOf(aItem.getTitle()));
		
		TextView txtfiletype = (TextView) linearLayout
				.findViewById(R.id.c001_txtfiletype);
		txtfiletype.setVisibility(View.GONE);
		
		TextView txtLat = (TextView) linearLayout
				.findViewById(R.id.c001_txtLat);
		txtLat.setVisibility(View.VISIBLE);
		txtLat.setText(String.valueOf(aItem.getLat()));
		
		TextView txtLng = (TextView) linearLayout
				.findViewById(R.id.c001_txtLng);
		txtLng.setVisibility(View.VISIBLE);
		txtLng.setText(String.valueOf(aItem.getLng()));
		
		TextView txtMnc = (TextView) linearLayout
				.findViewById(R.id.c001_txtMnc);
		txtMnc.setVisibility(View.GONE);
		TextView txtLac = (TextView) linearLayout
				.findViewById(R.id.c001_txtLac);
		txtLac.setVisibility(View.GONE);
		TextView txtCid = (TextView) linearLayout
				.findViewById(R.id.c001_txtCid);
		txtCid.setVisibility(View.GONE);
		TextView txtTime = (TextView) linearLayout
				.findViewById(R.id.c001_txtTime);
		txtTime.setVisibility(View.GONE);

		// The position is captured when the row is built; after a removal every row is rebuilt, so
		// later rows get their new indices.
		final int index=position;
		
		Button bdel = (Button) linearLayout.findViewById(R.id.c001_bdel);
		bdel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				remove(index);
			}
		});
		
		Button bview = (Button) linearLayout.findViewById(R.id.c001_bview);
		// The button is hidden but keeps a listener; markToMap receives longitude before latitude,
		// both turned into strings.
		bview.setVisibility(View.GONE);
		bview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PoistionInfor aitem=getItem(index);
				 PublicTools.markToMap(context, 2,aitem.getTitle(),aitem.getMsg(), String.valueOf(aitem.getLng()),String.valueOf(aitem.getLat()));
			}
		});
	
		return linearLayout;

	}

	public long getItemId(int position) {
		// Ids equal positions, so a point's id shifts once an earlier point is removed.
		return position;
	}

	public int getCount() {
		return pointList.size();
	}

	@Override
	public PoistionInfor getItem(int position) {
		return pointList.get(position);

	}

	public void addPoint(PoistionInfor aitem) {
		pointList.add(aitem);
		super.notifyDataSetChanged();
	}
	
	public List<PoistionInfor> getList() {
		return pointList;
	}
	
	public void remove(int index) {
		// A negative index is ignored; an index at or past the size still throws from List.remove.
		if (index >= 0) {
			pointList.remove(index);
			super.notifyDataSetChanged();
		}
	}
	
	public void removeAll() {
		pointList.clear();
		super.notifyDataSetChanged();
	}

}
