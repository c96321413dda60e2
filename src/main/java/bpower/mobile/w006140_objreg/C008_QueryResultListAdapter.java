/*
 * Shows each row of a database cursor as a vertical list item with one text line per column,
 * written as "column:value". newView builds the item once with one TextView per column and fills
 * it, while bindView refills an item that already exists. Both go through setChildView, which
 * depends on the column count fixed in the constructor.
 */
package bpower.mobile.w006140_objreg;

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

public class  C008_QueryResultListAdapter extends CursorAdapter {
	 private LayoutInflater layoutInflater;
	 private int m_colCount;
	

	 @Override
	 public void bindView(View view, Context context, Cursor cursor) {
		 setChildView(view,cursor); 
	 }
	 
	 /**
	  * Fills child i with column i of the current row, so the item needs at least m_colCount
	  * TextView children in column order, as newView builds them.
	  */
	 private void setChildView(View view,Cursor cursor)
	 {
		 LinearLayout view1 = (LinearLayout)view;
		 String[] QueryData = new String[m_colCount];
		 for(int i = 0;i < m_colCount;i++)
		 {
			 TextView txtview = (TextView)view1.getChildAt(i);
			 StringBuffer sRes = new StringBuffer();
			 String sFieldName = cursor.getColumnName(i);
			 // A column named _id, in any letter case, is hidden but still gets its text set.
			 if("_id".equalsIgnoreCase(sFieldName))
			 {
				 txtview.setVisibility(View.GONE);
			 }
			 
			 String sValue = cursor.getString(i);
			 // SQL NULL shows as an empty value, e.g. "memo:".
			 if(sValue == null)
			 {
				sValue = "";
			 }
			 QueryData[i] = sValue;
			 sRes.append(sFieldName).append(":").append(sValue);
			 
			 txtview.setText(sRes.toString());
		 }
	 }
	 
	 @Override
	 public View newView(Context context, Cursor cursor, ViewGroup parent) {
		 LinearLayout linearlayout =  (LinearLayout)layoutInflater.inflate(R.layout.c008_resultlist_item, null);
		 for(int i = 0 ; i < m_colCount;i++)
		 {
			TextView text = new TextView(context);
			text.setSingleLine(false);
			text.setGravity(Gravity.LEFT);
			text.setTextSize(20);
			linearlayout.addView(text, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		 }
		
		 setChildView(linearlayout,cursor);
		 
		 return linearlayout;
	 }
	 
	 @SuppressWarnings("deprecation")
	public C008_QueryResultListAdapter(Context context, Cursor c, boolean autoRequery) {
		 super(context, c, autoRequery);
		 layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 // The count is read once from the first cursor, so a cursor used later must have the same
		 // columns.
		 m_colCount = c.getColumnCount();
	 }

}
