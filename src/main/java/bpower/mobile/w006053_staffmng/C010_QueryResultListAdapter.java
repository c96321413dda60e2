/*
 * Shows the staff query cursor as a list, one labelled TextView per column, with an edit button
 * that opens C011_StaffMainActivity for that row. newView inflates the item layout and appends
 * m_colCount TextViews; setChildView fills them from the current row and binds the button. The
 * column count is read once from the cursor given to the constructor.
 */
package bpower.mobile.w006053_staffmng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.client.R;

public class C010_QueryResultListAdapter extends CursorAdapter {

	private LayoutInflater layoutInflater;
	private int m_colCount;
	private Context m_context;
	private Activity m_cActivity;
	@Override
	public void bindView(View view, Context context, Cursor cursor){
		// 为列表选项设置要显示的文本数据
		setChildView(view, cursor);
		
	}	
	private void setChildView(View view, Cursor cursor) {
		LinearLayout layout = (LinearLayout) view;
		// A per-row snapshot captured by the button listener, so a click sends the values this row
		// had when it was bound.
		final String QueryData[]=new String[m_colCount];
		for (int i = 0; i < m_colCount; i++) {
			// The added TextViews start at child index 1 because the inflated item layout already
			// holds its own first child.
			TextView txtview = (TextView) layout.getChildAt(i + 1);
			StringBuffer sRes = new StringBuffer();
			String sFieldName = cursor.getColumnName(i);
			// A column named _id is shown with the label 姓名.
			if ("_id".equalsIgnoreCase(sFieldName)) {
				sFieldName = "姓名";
			}else if(!"单位".equalsIgnoreCase(sFieldName) && !"电话".equalsIgnoreCase(sFieldName)){
				// Columns other than _id, 单位 and 电话 are hidden, but their values are still stored
				// in QueryData.
				txtview.setVisibility(View.GONE);
			}
			String sValue = cursor.getString(i);
			if (sValue == null) {
				sValue = "";
			}
			QueryData[i]=sValue;
			sRes.append(sFieldName).append(":").append(sValue);
			txtview.setText(sRes.toString());
		}
		
		Button btnEdit = (Button) layout.findViewById(R.id.c010_edit_police);
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPolice(QueryData);
		}
			});
	}
	
	/**
	 * Reads indexes 0 to 6 by position, so it needs at least seven columns in the SELECT order;
	 * fewer columns throw ArrayIndexOutOfBoundsException.
	 */
	protected void showPolice(String []Data) {		//显示执法人员信息
		Intent intent = new Intent().setClass(m_cActivity, C011_StaffMainActivity.class)
				.putExtra("姓名",Data[0]).putExtra("单位",Data[1]).putExtra("电话",Data[2])
				.putExtra("职务",Data[3]).putExtra("辖区",Data[4]).putExtra("照片",Data[5])
				.putExtra("序号",Data[6]);
		m_cActivity.startActivity(intent);
		// The hosting list activity is closed once the detail screen has been started.
		m_cActivity.finish();
	}

	@Override
	public View newView(Context context, final Cursor cursor, ViewGroup parent) {
		LinearLayout linearlayout = (LinearLayout) layoutInflater.inflate(
				R.layout.c010_resultlist_item,null);
		
		for (int i = 0; i < m_colCount; i++) {
			TextView text = new TextView(context);
			text.setSingleLine(false);
			text.setGravity(Gravity.LEFT); 
			text.setTextSize(20); 
			linearlayout.addView(text, new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		}
		setChildView(linearlayout, cursor);
		return linearlayout;
	}
	public C010_QueryResultListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_colCount=c.getColumnCount();
		m_context=context;
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException.
		m_cActivity=(Activity) m_context;
	}
}
