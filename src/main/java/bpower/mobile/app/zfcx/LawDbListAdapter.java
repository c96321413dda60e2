/*
 * Shows each cursor row as a LinearLayout of text views: the first reads "row/total" and each
 * further view reads "column:value" for one column. newView builds one text view per column plus
 * the label, and setChildView fills them. setChildView can hide the whole row when a key column
 * does not match a required value, or hide named columns. getView adds an alternating background
 * colour by list position.
 */
package bpower.mobile.app.zfcx;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.client.R;

public class LawDbListAdapter extends CursorAdapter{

	private LayoutInflater layoutInflater;
	/**
	 * Taken once from the constructor's cursor; it sets how many text views newView creates and
	 * setChildView walks, and the "/total" part of the label.
	 */
	private int m_colCount;
	private int m_rowCount;
	/**
	 * Two translucent ARGB colours, picked in getView by position modulo 2.
	 */
	private int colors[] = { 0x30FF0000, 0x300000FF };
	/**
	 * Comma-separated column names whose text views are hidden.
	 */
	private String m_gonefields;
	/**
	 * When both this and m_gonekey_value are non-empty, only rows whose m_gonekey column equals
	 * m_gonevalue are shown.
	 */
	private String m_gonekey;
	private String m_gonevalue;
	private Cursor m_cursor=null;
	
	public LawDbListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_colCount = c.getColumnCount();
		m_rowCount = c.getCount();
		m_cursor=c;
	}
	public LawDbListAdapter(Context context, Cursor c, boolean autoRequery, String gonefields) {
		super(context, c, autoRequery);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_colCount = c.getColumnCount();
		m_rowCount = c.getCount();
		m_gonefields = gonefields;
		m_cursor=c;
	}
	public LawDbListAdapter(Context context, Cursor c, boolean autoRequery, String gonekey, String gonevalue) {
		super(context, c, autoRequery);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_colCount = c.getColumnCount();
		m_rowCount = c.getCount();
		m_gonekey = gonekey;
		m_gonevalue = gonevalue;
		m_cursor=c;
	}
	
	/**
	 * Returns the cursor passed to the constructor, not whatever the superclass currently holds.
	 */
	@Override
	public Cursor getCursor() {
		return m_cursor;
	}
	
	/**
	 * Expects the view built by newView, with m_colCount + 1 TextView children.
	 */
	private void setChildView(View view, Cursor cursor)
	{
		LinearLayout layout = (LinearLayout) view;
		if (null != m_gonekey && null != m_gonevalue && !"".equals(m_gonekey) && !"".equals(m_gonevalue))
		{
			int pos = cursor.getColumnIndex(m_gonekey);
			// If the key column does not exist, the filter is ignored and the row is shown.
			if (pos > -1)
			{
				String svalue = cursor.getString(pos);
				// A null column value also counts as a mismatch and hides the row.
				if (!m_gonevalue.equals(svalue))
				{
					view.setVisibility(View.GONE);
					for (int i = 0; i < m_colCount + 1; i++) {
						TextView textview = (TextView) layout.getChildAt(i);
						textview.setVisibility(View.GONE);
					}
					return;
				}
				
			}
		}
		// Recycled views may have been hidden for an earlier row, so the row and every child are
		// made visible again before the column rules apply.
		view.setVisibility(View.VISIBLE);
		for (int i = 0; i < m_colCount + 1; i++) {
			layout.getChildAt(i).setVisibility(View.VISIBLE);
		}
		TextView txtview = (TextView) layout.getChildAt(0);
		// Cursor positions start at 0, so the first of 5 rows shows "1/5".
		int pos = cursor.getPosition() + 1;
		txtview.setText(String.format("%d/%d", pos, m_rowCount));
		// Child i shows column i - 1, because child 0 is the position label.
		for (int i = 1; i < m_colCount + 1; i++) {
			TextView txtviewitem = (TextView) layout.getChildAt(i);
			StringBuffer sRes = new StringBuffer();
			String sFieldName = cursor.getColumnName(i - 1);
			if ("_id".equalsIgnoreCase(sFieldName)
					|| "QryID".equalsIgnoreCase(sFieldName))
				txtviewitem.setVisibility(View.GONE);
			if (null != m_gonefields) {
				// The trailing comma lets the last listed name match, e.g. gonefields "A,B"
				// becomes "A,B," and contains "B,".
				if ((m_gonefields + ",").indexOf(sFieldName + ",") > -1) {
					txtviewitem.setVisibility(View.GONE);
				}
			}
			String sValue = cursor.getString(i - 1);
			if (null == sValue)
				sValue = "";
			sRes.append(sFieldName).append(":").append(sValue);
			txtviewitem.setText(sRes.toString());
		}
		
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// The superclass recycles or creates the view and binds it; only the background is added
		// here, e.g. position 3 gets colors[1].
		View view = super.getView(position, convertView, parent);
		int colorPos = position % colors.length;
		view.setBackgroundColor(colors[colorPos]);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		setChildView(view, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LinearLayout linearlayout = (LinearLayout) layoutInflater.inflate(
				R.layout.law_listview_item, null);
		for (int i = 0; i < m_colCount + 1; i++) {
			TextView text = new TextView(context);
			text.setSingleLine(false);
			text.setGravity(Gravity.LEFT);
			text.setTextSize(20);
			linearlayout.addView(text, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}
		setChildView(linearlayout, cursor);
		return linearlayout;
	}
}
