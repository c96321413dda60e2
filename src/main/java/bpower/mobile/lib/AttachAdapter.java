/*
 * Backs a list view of attachment records: each row shows an AttachInfor's path, name, type,
 * coordinates, cell identifiers and time, plus a delete button and a view button. Rows read from
 * the same attaList that addAttach, remove and removeAll change. Each of those calls
 * notifyDataSetChanged so the list redraws, while setList swaps the list without notifying.
 * Deleting from a row drops the record and then its file on disk. Viewing opens either an image
 * browser over every record or a video intent for one record.
 */
package bpower.mobile.lib;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.client.R;
import bpower.mobile.w006200_report.C001_ViewImages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachAdapter extends BaseAdapter {

	private List<AttachInfor> attaList = new ArrayList<AttachInfor>();
	private Context context;
	/**
	 * When 1, rows hide their delete button; the one-argument constructor leaves it 0, so rows
	 * show it.
	 */
	private int m_flag;

	public AttachAdapter(Context context) {
		this.context = context;

	}

	public AttachAdapter(Context paramContext, int flag) {

		context = paramContext;
		m_flag = flag;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {

		final String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(inflater);
		LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.c001_tab_atta_item, null);

		final AttachInfor aItem = attaList.get(position);

		TextView txtfilepath = (TextView) linearLayout
				.findViewById(R.id.c001_txtfilepath);
		txtfilepath.setText(aItem.sFilePath);

		TextView txtfilename = (TextView) linearLayout
				.findViewById(R.id.c001_txtfilename);
		txtfilename.setText(aItem.sFileName);

		TextView txtfiletype = (TextView) linearLayout
				.findViewById(R.id.c001_txtfiletype);
		txtfiletype.setText(aItem.sFileType);

		TextView txtLat = (TextView) linearLayout.findViewById(R.id.c001_txtLat);
		txtLat.setText(aItem.Lat);

		TextView txtLng = (TextView) linearLayout.findViewById(R.id.c001_txtLng);
		txtLng.setText(aItem.Lng);

		TextView txtMnc = (TextView) linearLayout.findViewById(R.id.c001_txtMnc);
		txtMnc.setText(aItem.Mnc);

		TextView txtLac = (TextView) linearLayout.findViewById(R.id.c001_txtLac);
		txtLac.setText(aItem.Lac);

		TextView txtCid = (TextView) linearLayout.findViewById(R.id.c001_txtCid);
		txtCid.setText(aItem.Cid);

		TextView txtTime = (TextView) linearLayout
				.findViewById(R.id.c001_txtTime);
		txtTime.setText(aItem.Time);
		final int index = position;
		Button bdel = (Button) linearLayout.findViewById(R.id.c001_bdel);
		if (m_flag == 1) {
			bdel.setVisibility(View.GONE);
		} else {
			bdel.setVisibility(View.VISIBLE);
		}
		bdel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Fetch the record before removing it, because after remove the same index names
				// the next record or is out of range; the file is then deleted only if it still
				// exists.
				AttachInfor aitem = getItem(index);
				remove(index);
				File dirFile = new File(aitem.sFilePath);
				if (dirFile.exists()) {
					dirFile.delete();
				}
			}
		});

		Button bview = (Button) linearLayout.findViewById(R.id.c001_bview);
		bview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AttachInfor aitem = getItem(index);
				String sFileType = aitem.sFileType;
				String sFileName = aitem.sFileName;
				Intent intent = null;
				// Image branch: a type of 图片 or 照片, or a name ending in .jpg, opens the viewer
				// over all records so it can page from this row. Example: tapping row 2 of 5 sends
				// five URLs, five paths, position 2 and count 5.
				if ("图片".equals(sFileType) || "照片".equals(sFileType)
						|| sFileName.endsWith(".jpg")) {
					int icount = attaList.size();
					String[] arrayurl = new String[icount];
					String[] arrayfile = new String[icount];
					for (int i = 0; i < icount; i++) {
						arrayurl[i] = attaList.get(i).URL;
						arrayfile[i] = attaList.get(i).sFilePath;
					}
					Intent intentViewImage = new Intent(context,
							C001_ViewImages.class);
					intentViewImage.putExtra("url", arrayurl);
					intentViewImage.putExtra("file", arrayfile);
					intentViewImage.putExtra("position", index);
					intentViewImage.putExtra("count", icount);
					context.startActivity(intentViewImage);
				} else if ("录像".equals(sFileType)) {
					intent = PublicTools.getVideoFileIntent(aitem.sFilePath);
				} 
				if (intent != null){
					context.startActivity(intent);
				}
			}
		});

		return linearLayout;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getCount() {
		return attaList.size();
	}

	@Override
	public AttachInfor getItem(int i) {
		return attaList.get(i);
	}

	public void addAttach(AttachInfor aitem) {
		attaList.add(aitem);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list rather than a copy; changes made through it are not notified.
	 */
	public List<AttachInfor> getList() {
		return attaList;
	}

	/**
	 * Replaces the backing list without notifying, so the view redraws only after a later
	 * notifyDataSetChanged.
	 */
	public void setList(List<AttachInfor> list) {
		attaList = list;
	}

	public void remove(int i) {
		// Negative indexes are ignored; an index past the end still throws from List.remove.
		if (i >= 0) {
			attaList.remove(i);
			notifyDataSetChanged();
		}
	}

	public void removeAll() {
		attaList.clear();
		notifyDataSetChanged();
	}

}
