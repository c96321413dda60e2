/*
 * Shows each cursor row as a LinearLayout of TextViews: one title line giving the row's place
 * among all rows, then one "column:value" line per column. newView builds the TextViews and
 * bindView refills them. Columns whose names start with _id or QryID stay in the cursor but are
 * hidden.
 */
package bpower.mobile.w009100_qualityinspect;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.client.R;

import java.util.ArrayList;

public class QueryListAdapter extends CursorAdapter{
	private LayoutInflater layoutInflater;
	/**
	 * Kept from the constructor so getCursor returns it even if the adapter's cursor is later
	 * swapped with changeCursor.
	 */
	private Cursor    m_cursor;
	/**
	 * Read once in the constructor, so the total in every title is the cursor's count at
	 * construction time.
	 */
	private int       m_rowCount;
	public  static String TAG = "QueryListAdapter";
	public  static int[] colors = new int[]{ 0x30FF0000,0x300000FF};
	
	public QueryListAdapter(Context context, Cursor c, boolean autoRequery){
		super(context, c,autoRequery);
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_rowCount = c.getCount();
		m_cursor = c;
	}
	public QueryListAdapter(Context context, Cursor c, boolean autoRequery,ArrayList<String> gonefields){
		super(context, c,autoRequery);
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_rowCount = c.getCount();
		m_cursor = c;
	}
	public Cursor getCursor(){
		return m_cursor;
	}
	/**
	 * Turns null, and the text "null" in any letter case, into "": "NULL" gives "" and "abc" stays
	 * "abc".
	 */
	private String heandleNullValue(String value){
		String tmp = "";
		if(value!=null && !value.equalsIgnoreCase("null")){
			tmp = value;
		}
		return tmp;
	}
	private  void setChildView(View view, Cursor cursor) { 
		LinearLayout layout = (LinearLayout)view; 
		// 第一个textview是标题，其余每列一个
		TextView txtview = (TextView)layout.getChildAt(0);
		// Cursor positions start at 0, so the first of 5 rows gets title 第1条共5条记录.
		int pos=cursor.getPosition()+1;
		String title="第" + pos+"条共" +m_rowCount + "条记录";
		
		txtview.setText(String.format("%s", title));
		txtview.setTextColor(Color.BLACK);
		for(int  i=0;i<cursor.getColumnCount();i++){
			// Child i+1, because child 0 is the title; this relies on newView having added one
			// TextView per column after the title.
			TextView txtviewitem = (TextView)layout.getChildAt(i+1);
			String field = cursor.getColumnName(i);
			String value = cursor.getString(i);
			value = heandleNullValue(value);
			txtviewitem.setText(field+":"+value);
			txtviewitem.setTextColor(Color.BLACK);
			// 隐藏 _id 和 QryID 列
			if (field.startsWith("_id") || field.startsWith("QryID")){
				txtviewitem.setVisibility(View.GONE);
				Log.i(TAG,"setChildView _id&QryId i:"+i+" field:"+field);
			}else{
				Log.i(TAG,"i:"+i+" field:"+field);
			}
		}
	} 
	
	public View getView(int position, View convertView, ViewGroup parent){	  
		View view = super.getView(position,convertView, parent);
		return view;
	}
	public void bindView(View view, Context context, Cursor cursor){
		setChildView(view,cursor);
	}
	/**
	 * Count of title TextViews placed before the column TextViews. setChildView hard-codes an
	 * offset of 1, so the two must agree.
	 */
	private int titlecol = 1;
	public View newView(Context context, Cursor cursor, ViewGroup parent){
		LinearLayout linearlayout= (LinearLayout)layoutInflater.inflate(R.layout.law_listview_item,null);
		// With 4 columns this adds 5 TextViews: the title plus one per column.
		for(int i=0;i<cursor.getColumnCount()+titlecol;i++){
			//动态构建，标题加每列一个textview
			TextView text = new TextView(context);
			text.setSingleLine(false);
			text.setGravity(Gravity.LEFT);
			int font_size = 20;
			text.setTextSize(font_size);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			linearlayout.addView(text, param);
		}
		// CursorAdapter calls bindView after newView, so the same row is filled a second time
		// there.
		setChildView(linearlayout, cursor);
		return linearlayout;
	} 
}
