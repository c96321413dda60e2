/*
 * Turns each record map into a savelist_item row showing time, type (labelled as the party when
 * isZhiFa is set), description and location. attaList and path are parallel lists: row N of
 * attaList belongs to the file at path index N, and remove keeps them in step. The edit button
 * passes the row position to the owning SaveListDialog. The other button deletes that row's file
 * and drops the row.
 */
package bpower.mobile.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;

import java.util.ArrayList;
import java.util.HashMap;

public class SaveListAdapter extends BaseAdapter {
	/**
	 * Rows shown in the list, one map per record with keys "time", "type", "descript" and "loc"; a
	 * row's position is also its index into path.
	 */
	private ArrayList<HashMap<String, String>> attaList;
	private SaveListDialog context;
	/**
	 * File path for each row at the same index as attaList; the delete button passes
	 * path.get(position) to PublicTools.delFile.
	 */
	private ArrayList<String> path;
	boolean isZhiFa=false;//为true时类型一栏显示为当事人

	public SaveListAdapter(SaveListDialog context) {
		this.context = context;
	}

	public SaveListAdapter(SaveListDialog context,
	                       ArrayList<HashMap<String, String>> al,
	                       ArrayList<String> path, boolean isZhiFa
	) {
		this.context = context;
		attaList = al;
		this.path = path;
		this.isZhiFa=isZhiFa;
	}

	/* 自定义attachAdapter中的内容 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no views are reused
		// between positions.
		LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.savelist_item, null);
		HashMap<String, String> hm = attaList.get(position);

		TextView texttime;
		texttime = (TextView) linearLayout.findViewById(R.id.c001_txtTime);
		texttime.setText("时间：" + hm.get("time"));

		TextView texttype;
		texttype = (TextView) linearLayout.findViewById(R.id.c001_txtType);
		if(isZhiFa) {
			texttype.setText("当事人：" + hm.get("type"));
		}else{
			texttype.setText("类型：" + hm.get("type"));
		}

		TextView textdescript;
		textdescript = (TextView) linearLayout
				.findViewById(R.id.c001_txtDescript);
		textdescript.setText("描述：" + hm.get("descript"));

		TextView txtLoc;
		txtLoc = (TextView) linearLayout.findViewById(R.id.c001_txtLoc);
		txtLoc.setText("地点：" + hm.get("loc"));

		Button bedit = (Button) linearLayout.findViewById(R.id.c001_bedit);
		bedit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes the row position to the dialog, which looks the row up in its own path
				// list and finishes with result 100.
				context.disMissDialog(position);
			}
		});
		Button bview = (Button) linearLayout.findViewById(R.id.c001_bview);
		bview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The file goes first, then the row; remove calls notifyDataSetChanged, so rows
				// are rebuilt and later rows get their new positions.
				PublicTools.delFile(path.get(position));
				remove(position);
			}
		});
		return linearLayout;
	}

	/* 返回附件的数目 */
	public int getCount() {
		return attaList.size();
	}

	/* 返回list中的一项 */
	public HashMap<String, String> getItem(int position) {
		return attaList.get(position);
	}

	/* 返回项在adapter中的位置 */
	public long getItemId(int position) {
		// The id is just the position, so ids shift down by one for every row after a removed one.
		return position;
	}

	/* add attachmentItem from activity */
	public void addAttach(HashMap<String, String> aitem) {
		attaList.add(aitem);
		notifyDataSetChanged();
	}

	/* 返回attachlist */
	public ArrayList<HashMap<String, String>> getList() {
		// Returns the adapter's own list field, so changes made through it show after the next
		// notifyDataSetChanged.
		return attaList;

	}

	/* 删除list中的某项 */
	public void remove(int index) {
		// A negative index is ignored; path is shortened only when it exists and holds that index,
		// so a null or shorter path does not stop the row removal.
		if (index >= 0) {
			attaList.remove(index);
			if (path != null && index < path.size()) {
				path.remove(index);
			}
			notifyDataSetChanged();
		}
	}

	public void removeAll() {
		// Only attaList is cleared here; path keeps its entries.
		attaList.clear();
		notifyDataSetChanged();
	}

}
