package bpower.mobile.w006200_report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.client.R;

/**
 * 工单显示列表的适配器
 */
public class C001_QueryListListAdapter extends CursorAdapter 
{
	private LayoutInflater layoutInflater;
	/**
	 * Column count of the constructor's cursor; newView creates this many TextViews, so any later
	 * cursor must keep the same columns in the same order.
	 */
	private int m_colCount;
	/**
	 * Row total fixed at construction and used for the "(n/total)" suffix on the 故障编号 line.
	 */
	private int m_rowcount;
	/** 上下文变量 */
	private Context m_context;
	
	/**
	 * Screen code given by the caller; it selects column visibility, label rewriting and button
	 * behaviour.
	 */
	private String 	m_calltype;
	
	
	private void setChildView(View view,Cursor cursor) 
	{
		LinearLayout linearlayout = (LinearLayout)view;
		// Final so the click listeners capture this row's values. It is filled only in the default
		// field-filter branch below, and its entries stay null in the other branches.
		final String[] QueryData = new String[m_colCount];
		StringBuffer sData = new StringBuffer();
		for (int i = 0; i < m_colCount; i++) 
		{
			// Index i+1 skips the layout's first child, because newView appends the column
			// TextViews after the inflated content.
			TextView txtview = (TextView)(linearlayout.getChildAt(i + 1));
			StringBuffer sRes = new StringBuffer();
			String sFieldName = cursor.getColumnName(i);
			String sValue =  cursor.getString(i);
			// A null becomes one space so the '#'-joined string keeps a slot per column, e.g. "A",
			// null, "C" gives "A# #C".
			if(sValue == null)
				sValue = " ";
			if(i == 0)
				sData.append(sValue);
			else
				sData.append("#").append(sValue);
			// In the two branches below that set every column VISIBLE this hide is undone; only
			// the field-filter branch keeps _id hidden, since it is not in its list.
			if("_id".equalsIgnoreCase(sFieldName))
			{
				txtview.setVisibility(View.GONE);
			}
			if(!"w006290".equals(m_calltype) && !"w006300".equals(m_calltype))
			{
				if ("w009105".equals(m_calltype) || "w009106".equals(m_calltype) || "w009112".equals(m_calltype))
				{
					txtview.setVisibility(View.VISIBLE);
				}
				else
				{
					// In default mode only these named columns are shown; every other column is
					// hidden.
					if("故障描述".equalsIgnoreCase(sFieldName)||"故障编号".equalsIgnoreCase(sFieldName)||
							 "一级区域".equalsIgnoreCase(sFieldName)||"故障类型".equalsIgnoreCase(sFieldName)||"报障时间".equalsIgnoreCase(sFieldName) ||
							 "故障地点".equalsIgnoreCase(sFieldName) ||"外部系统编号2".equalsIgnoreCase(sFieldName))
					{
						txtview.setVisibility(View.VISIBLE);
					} 
					else
					{
						txtview.setVisibility(View.GONE);
					}
					
					if("w006207".equals(m_calltype) || "w006217".equals(m_calltype) || "w006227".equals(m_calltype))
					{
						if("当前处理意见".equalsIgnoreCase(sFieldName))
						{
							txtview.setVisibility(View.VISIBLE);
						} 
						
					}
				
					QueryData[i] = sValue;
		
					if("故障编号".equalsIgnoreCase(sFieldName))
					{
						sFieldName = "任务书号";
						// Position is zero-based, so the third row of 10 with value X shows
						// "任务书号:X(3/10)".
						int pos = cursor.getPosition()+1;
						sValue = String.format("%s(%d/%d)", sValue, pos, m_rowcount);
					}
					else if("一级区域".equalsIgnoreCase(sFieldName))
					{
						sFieldName = "故障区域";
						// Shows the first- and second-level areas together, e.g. "A" and "B" give
						// "故障区域:A/B".
						sValue = String.format("%s/%s", sValue, 
								cursor.getString(cursor.getColumnIndex("二级区域")));					
					}
					else if("故障类型".equalsIgnoreCase(sFieldName))
					{
						// Puts the 设施类型 value before the fault type, e.g. "T/F", while the label
						// stays 故障类型.
						sValue = String.format("%s/%s", cursor.getString(cursor.getColumnIndex("设施类型")),
								sValue);
					}
				}
			}
			else
			{
				txtview.setVisibility(View.VISIBLE);
			}
			// In the non-default branches the label is the raw column name and the value is
			// unchanged.
			sRes.append(sFieldName).append(":").append(sValue);
			 
			txtview.setText(sRes.toString());
		}
		
		
		 
		((TextView)linearlayout.findViewById(R.id.c001_txtdata)).setText(sData.toString());
		
		Button bpaidan = (Button)linearlayout.findViewById(R.id.c001_bpaidan);
		
		Button btuihui = (Button)linearlayout.findViewById(R.id.c001_btuihui);

		
	
		
		// A one-element array lets the listeners, which can only capture final locals, read the
		// code set below; if it stays null they fall back to m_calltype.
		final String  m_subcalltype[] = new String[1];

		// For "下一处理环节" = "派单" the target becomes w006221. "结算" shows "查看", targets w006206 and
		// hides the return button. A null or empty step hides both buttons. Any other non-empty
		// step keeps its text and the null target.
		if("w006270".equals(m_calltype) || "w006280".equals(m_calltype))
		{
			bpaidan.setVisibility(View.VISIBLE);
			btuihui.setVisibility(View.VISIBLE);
			String sbtn = cursor.getString(cursor.getColumnIndex("下一处理环节"));
			if(sbtn != null && "结算".equals(sbtn))
			{
				bpaidan.setText("查看");
				m_subcalltype[0] = "w006206";
				btuihui.setVisibility(View.GONE);
			}
			else if(sbtn != null && !"".equals(sbtn))
			{
				bpaidan.setText(sbtn);
				if("派单".equals(sbtn))
					m_subcalltype[0] = "w006221";
				else if("接障".equals(sbtn))
					m_subcalltype[0] = "w006222";
				else if("响应".equals(sbtn))
					m_subcalltype[0] = "w006223";
				else if("修复".equals(sbtn))
					m_subcalltype[0] = "w006224";
				else if("验收".equals(sbtn))
					m_subcalltype[0] = "w006225";
			}
			else
			{
				bpaidan.setVisibility(View.GONE);
				btuihui.setVisibility(View.GONE);
			}
		}
		else if("w006250".equals(m_calltype) || "w006260".equals(m_calltype))
		{
			bpaidan.setVisibility(View.VISIBLE);
			btuihui.setVisibility(View.VISIBLE);
			String sbtn = cursor.getString(cursor.getColumnIndex("下一处理环节"));
			if(sbtn != null && "结算".equals(sbtn))
			{
				bpaidan.setText("查看");
				m_subcalltype[0] = "w006206";
				btuihui.setVisibility(View.GONE);
			}
			else if(sbtn != null && !"".equals(sbtn))
			{
				bpaidan.setText(sbtn);
				if("派单".equals(sbtn))
					m_subcalltype[0] = "w006211";
				else if("接障".equals(sbtn))
					m_subcalltype[0] = "w006212";
				else if("响应".equals(sbtn))
					m_subcalltype[0] = "w006213";
				else if("修复".equals(sbtn))
					m_subcalltype[0] = "w006214";
				else if("验收".equals(sbtn))
					m_subcalltype[0] = "w006215";
			}
			else
			{
				bpaidan.setVisibility(View.GONE);
				btuihui.setVisibility(View.GONE);
			}
		}
		else if("w006220".equals(m_calltype)|| "w006230".equals(m_calltype))
		{
			bpaidan.setVisibility(View.VISIBLE);
			btuihui.setVisibility(View.VISIBLE);
			String sbtn = cursor.getString(cursor.getColumnIndex("下一处理环节"));
			if(sbtn != null && "结算".equals(sbtn))
			{
				bpaidan.setText("查看");
				m_subcalltype[0] = "w006206";
				btuihui.setVisibility(View.GONE);
			}
			else if(sbtn != null && !"".equals(sbtn))
			{
				bpaidan.setText(sbtn);
				if("派单".equals(sbtn))
					m_subcalltype[0] = "w006201";
				else if("接障".equals(sbtn))
					m_subcalltype[0] = "w006202";
				else if("响应".equals(sbtn))
					m_subcalltype[0] = "w006203";
				else if("修复".equals(sbtn))
					m_subcalltype[0] = "w006204";
				else if("验收".equals(sbtn))
					m_subcalltype[0] = "w006205";
			}
			else
			{
				bpaidan.setVisibility(View.GONE);
				btuihui.setVisibility(View.GONE);
			}
						
		}
		
		else if("w006201".equals(m_calltype)|| "w006211".equals(m_calltype) || "w006221".equals(m_calltype))
		{
			bpaidan.setText(R.string.c001_paidan);
		}
		else if("w006202".equals(m_calltype)|| "w006212".equals(m_calltype) || "w006222".equals(m_calltype))
		{
			bpaidan.setText(R.string.c001_jiezhang);
		}
		else if("w006203".equals(m_calltype)|| "w006213".equals(m_calltype) || "w006223".equals(m_calltype))
		{
			bpaidan.setText(R.string.c001_xiangying);
		}
		else if("w006204".equals(m_calltype)|| "w006214".equals(m_calltype) || "w006224".equals(m_calltype))
		{
			// The 修复 step offers no return action.
			bpaidan.setText(R.string.c001_xiufu);
			btuihui.setVisibility(View.GONE);
		}
		else if("w006205".equals(m_calltype)|| "w006215".equals(m_calltype) || "w006225".equals(m_calltype))
		{
			bpaidan.setText(R.string.c001_yanshou);
		}
		
		

		// Listeners are replaced on every binding, so a recycled row launches with the data of the
		// row it now shows.
		bpaidan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if(m_subcalltype[0] != null)
					intent = new Intent("bpower.mobile.w006200_report",  Uri.parse(String.format("calltype://%s",m_subcalltype[0])));
				else
					intent = new Intent("bpower.mobile.w006200_report",  Uri.parse(String.format("calltype://%s",m_calltype)));
				
				// The primary button sends bResponse=true and the return button sends false. The
				// request code, the button's id, tells the two apart in the activity's result.
				intent.putExtra("QueryData", QueryData);
				
				intent.putExtra("bResponse", true);
				
				
				((Activity)m_context).startActivityForResult(intent,R.id.c001_bpaidan);	
			}
		});
		
		btuihui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if(m_subcalltype[0] != null)
					intent = new Intent("bpower.mobile.w006200_report",  Uri.parse(String.format("calltype://%s",m_subcalltype[0])));
				else
					intent = new Intent("bpower.mobile.w006200_report",  Uri.parse(String.format("calltype://%s",m_calltype)));
				intent.putExtra("QueryData", QueryData);
				intent.putExtra("bResponse", false);
				((Activity)m_context).startActivityForResult(intent,R.id.c001_btuihui);
			}
		});
	}
	
	@Override 
	public void bindView(View view, Context context, Cursor cursor) 
	{
		// Recycled views keep the TextViews made by newView, so only their content and visibility
		// are refreshed here.
		setChildView(view,cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LinearLayout linearlayout = (LinearLayout)layoutInflater.inflate(R.layout.c001_querylist_item, null);
		for (int i = 0; i < m_colCount; i++) 
		{
			TextView text = new TextView(context);
			text.setSingleLine(false);
			text.setGravity(Gravity.LEFT);
			text.setTextSize(20);
			linearlayout.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		}
		// CursorAdapter calls bindView after newView, so a newly created row is filled twice.
		setChildView(linearlayout,cursor);

		return linearlayout;
	}
	
	public C001_QueryListListAdapter(Context context, Cursor c, boolean autoRequery, String calltype) 
	{
		super(context, c, autoRequery);
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cursor must be non-null here; its column and row counts are read only once.
		m_colCount = c.getColumnCount();
		m_rowcount = c.getCount();
		m_context = context;
		m_calltype = calltype;
	}

	
}
