/*
 * Renders each cursor row as a layout holding one TextView per column, showing "name:value" and
 * hiding the _id and QryID columns. newView adds the TextViews to a fresh row layout, setChildView
 * fills them, and getView tints the rows alternately. The column count is fixed from the cursor
 * given to the constructor.
 */
package bpower.mobile.dialog;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.client.R;

public class DialogListAdapter extends CursorAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * ARGB colours with alpha 0x30; rows at even positions get the red tint and odd ones the blue.
	 */
	private int[]colors = new int[] { 0x30FF0000, 0x300000FF };
	/**
	 * Taken once from the constructor's cursor; setChildView reads this many columns from every
	 * cursor it binds.
	 */
	private int m_colCount;
	public DialogListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_colCount= c.getColumnCount();
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) { 
	  setChildView(view, cursor); 
	}
	private void setChildView(View view, Cursor cursor){
		LinearLayout layout=(LinearLayout)view;
		final String[] QueryData;
		QueryData = new String[m_colCount];
		
		// The i-th TextView shows the i-th column, and a null value shows as nothing after the
		// colon.
		for(int i=0;i<m_colCount;i++){
			TextView txtview=(TextView)layout.getChildAt(i);
			StringBuffer sRes = new StringBuffer();
			String sFieldName = cursor.getColumnName(i);
			String sValue = cursor.getString(i);
			if(("_id".equalsIgnoreCase(sFieldName)) || 
			  ("QryID".equalsIgnoreCase(sFieldName)) ) {
				// 标识列不显示
				txtview.setVisibility(View.GONE);
			}
			else {			
				// 显示列名和内容
		        if (sValue == null)
			    	sValue = "";
					
				QueryData[i] = sValue;
			    sRes.append(sFieldName).append(":"); 
			    sRes.append(sValue);
			    txtview.setText(sRes.toString());
			}
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// position % 2 alternates the tint, so row 3 gets colors[1].
		int colorPos = position % colors.length;
		view.setBackgroundColor(colors[colorPos]); 
		return view;
	}
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LinearLayout linearlayout=(LinearLayout)layoutInflater.inflate(R.layout.c008_resultlist_item, null);
		for(int i=0;i<m_colCount;i++){
			TextView text=new TextView(context);
			text.setSingleLine(false);
			text.setGravity(Gravity.LEFT);
			text.setTextSize(20f);
			// Each new row view gets m_colCount multi-line TextViews of text size 20, one per
			// column, before its first fill.
			linearlayout.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		} 
		setChildView(linearlayout, cursor); 
		return linearlayout;
	}
}
