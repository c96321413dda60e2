/*
 * Shows each row of a query result as a vertical list of "column:value" lines, plus a serialized
 * copy of the row and three buttons that open related queries for a plan. The calltype given at
 * construction controls which columns are shown, how coded values are reworded and how the row is
 * serialized into c001_txtdata. newView inflates the item and adds one TextView per cursor column.
 * Both newView and bindView then fill the item through setChildView. The column count and row
 * count are read once, from the cursor passed to the constructor.
 */
package bpower.mobile.w009000_xuncha;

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
import bpower.mobile.lib.PublicTools;

public class C020_QueryListListAdapter extends CursorAdapter{
	/**
	 * Each of these arrays lists the column names that stay visible for one calltype. Any other
	 * column's TextView is hidden in setChildView.
	 */
	private final String[] eventFields = {
			"事件编号",
			"案件编号",
			"上报时间",
			"发生地点",
			"业务类型",
			"业务子类型",
	};
	private final String[] timeFields = {
			"上报时间",
			"发生地点",
			"业务类型",
			"业务子类型",
	};
	private final String[] violationFields = {
			"违法编号",
			"一级区域",
			"二级区域",
			"道路名称",
			"违法行为",
			"处理意见",
			"上报时间",
	};
	private final String[] blockageFields = {
			"拥堵编号",
			"一级区域",
			"二级区域",
			"道路名称",
			"拥堵描述",
			"处理意见",
			"上报时间",
	};
	private final String[] blockageDetailFields = {
			"拥堵编号",
			"一级区域",
			"二级区域",
			"道路名称",
			"拥堵描述",
			"处理意见",
			"上报时间",
	};
	private final String[] blockagePlateFields = {
			"拥堵编号",
			"一级区域",
			"二级区域",
			"道路名称",
			"拥堵描述",
			"处理意见",
			"车牌号",
			"咪表号",
			"停车时间",
			"上报时间",
	};
	private final String[] businessNameFields = {
			"业户名称",
	};
	private final String[] certificateFields = {
			"证照编号",
			"来文单位",
	};
	private final String[] applicantFields = {
			"申请人",
	};
	private final String[] signupFields = {
			"业户名称",
			"报名招生点名称",
			"场地名称",
			"教室名称",
	};
	
	private LayoutInflater layoutInflater;
	
	/**
	 * The calltype selects every per-row rule in setChildView, such as the w009021 plan buttons
	 * and the "(n/total)" numbering.
	 */
	private String m_calltype;
	private int m_colCount;
	/**
	 * This is the total shown in the "(n/total)" counters. It is taken at construction, so it
	 * matches the first cursor.
	 */
	private int m_rowcount;
	private Context m_context;
	
	public C020_QueryListListAdapter(Context context, Cursor c,
			boolean autoRequery, String calltype) 
	{
		super(context, c, autoRequery);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_colCount = c.getColumnCount();
		m_rowcount = c.getCount();
		m_context = context;
		m_calltype = calltype;
	}
	
	/**
	 * This fills one item view from the current cursor row. Column i is written to child i+1, so
	 * the inflated item is expected to have exactly one child ahead of the added TextViews.
	 */
	private void setChildView(View view, Cursor cursor)
	{
		LinearLayout layout = (LinearLayout) view;
		// Holds the raw values for each column. The button listeners capture this array and read
		// element 0, which is the row's first column, as the plan number.
		String[] QueryData = new String[m_colCount];
		StringBuffer sData = new StringBuffer();
		for (int i = 0; i < m_colCount; i++)
		{
			TextView txtview = (TextView) layout.getChildAt(i + 1);
			StringBuffer sRes = new StringBuffer();
			String sFieldName = cursor.getColumnName(i);
			String sValue = cursor.getString(i);
			// A null value, or the literal text "null", is shown as a single space, so no label
			// shows "null".
			if (null == sValue || "null".equals(sValue))
			{
				sValue = " ";
			}
			// For these calltypes each column is serialized as name!@!value, with '#' between
			// columns; for example, columns A and B holding x and y give "A!@!x#B!@!y". Every
			// other calltype serializes the values only, giving "x#y".
			if ("w009047".equals(m_calltype) || "w009057".equals(m_calltype) || 
				"w009067".equals(m_calltype) || "w009077".equals(m_calltype) || 
				"w009080".equals(m_calltype) || "w009081".equals(m_calltype) || 
				"w009280".equals(m_calltype) || "w009281".equals(m_calltype) ||
				"w009037".equals(m_calltype) || "w009087".equals(m_calltype))
			{
				// This mapping runs before serialization, so for w009080 both sData and the
				// displayed line hold 是 or 否 instead of the stored flag.
				if ("w009080".equals(m_calltype) && "是否二级维护企业".equalsIgnoreCase(sFieldName))
				{
					if ("1".equals(sValue))
					{
						sValue = "是";
					}
					else
					{
						sValue = "否";
					}
				}
				if("w009087".equals(m_calltype) && "二级区域".equalsIgnoreCase(sFieldName))
				{
					sFieldName = "监管部门";
				}
				if ( i == 0 )
				{
					sData.append(sFieldName).append("!@!").append(sValue);
				}
				else
				{
					sData.append("#").append(sFieldName).append("!@!").append(sValue);
				}
			} else {
				if ( i == 0 )
				{
					sData.append(sValue);
				}
				else
				{
					sData.append("#").append(sValue);
				}
			}
			
			// The _id column is needed by CursorAdapter but is never shown, whatever the calltype.
			if ("_id".equalsIgnoreCase(sFieldName))
			{
				txtview.setVisibility(View.GONE);
			}

			if ("w009022".equals(m_calltype))
			{
				if (PublicTools.findArrayString(timeFields, sFieldName) < 0)
				{
					txtview.setVisibility(View.GONE);
				}
			}
			else if ("w009021".equals(m_calltype))
			{
				if ("巡查人员".equalsIgnoreCase(sFieldName))
				{
					txtview.setVisibility(View.GONE);
				}
			}
			else if ("w009023".equals(m_calltype))
			{
				// all fields stay visible
			}
			else if ("w009047".equals(m_calltype))
			{
				if (PublicTools.findArrayString(violationFields, sFieldName) < 0)
				{
					txtview.setVisibility(View.GONE);
				}
			}
			else if ("w009057".equals(m_calltype))
			{
				if (PublicTools.findArrayString(blockageFields, sFieldName) < 0)
				{
					txtview.setVisibility(View.GONE);
				}
			}
			else if ("w009067".equals(m_calltype))
			{
				if (PublicTools.findArrayString(blockageDetailFields, sFieldName) < 0)
				{
					txtview.setVisibility(View.GONE);
				}
			}
			else if ("w009077".equals(m_calltype))
			{
				if (PublicTools.findArrayString(blockagePlateFields, sFieldName) < 0)
				{
					txtview.setVisibility(View.GONE);
				}
			}
			else if ("w009080".equals(m_calltype))
			{
				if (PublicTools.findArrayString(businessNameFields, sFieldName) < 0)
				{
					txtview.setVisibility(View.GONE);
				}
			}
			else if ("w009280".equals(m_calltype))
			{
				if (PublicTools.findArrayString(certificateFields, sFieldName) < 0)
				{
					txtview.setVisibility(View.GONE);
				}
			}
			else if ("w009281".equals(m_calltype))
			{
				if (PublicTools.findArrayString(applicantFields, sFieldName) < 0)
				{
					txtview.setVisibility(View.GONE);
				}
			}
			else if ("w009037".equals(m_calltype))
			{
				if (PublicTools.findArrayString(eventFields, sFieldName) < 0)
				{
					txtview.setVisibility(View.GONE);
				}
			}
			else if ("w009081".equals(m_calltype))
			{
				if (PublicTools.findArrayString(signupFields, sFieldName) < 0)
				{
					txtview.setVisibility(View.GONE);
				}
			}
			
			// The raw value is stored before the status and counter rewording below, so QueryData
			// and sData keep the cursor's text.
			QueryData[i] = sValue;

			// For w009021 and w009023 the status codes 0, 1 and 2 are shown as 未完成, 完成 and 异常. Any
			// other code is shown unchanged.
			if ("w009021".equals(m_calltype))
			{
				if ("计划状态".equalsIgnoreCase(sFieldName))
				{
					if ("0".equals(sValue))
					{
						sValue = "未完成";
					}
					else if ("1".equals(sValue))
					{
						sValue = "完成";
					}
					else if ("2".equals(sValue))
					{
						sValue = "异常";
					}
				} 
				else if ("计划名称".equalsIgnoreCase(sFieldName))
				{
					// The plan name is prefixed with column 0's raw value and an underscore, for
					// example "P1_name".
					sValue = String.format("%s_%s", cursor.getString(0), sValue);
				}
			}
			else if ("w009023".equals(m_calltype))
			{
				if ("签到点状态".equalsIgnoreCase(sFieldName))
				{
					if ("0".equals(sValue))
					{
						sValue = "未完成";
					}
					else if ("1".equals(sValue))
					{
						sValue = "完成";
					}
					else if ("2".equals(sValue))
					{
						sValue = "异常";
					}
				} 
			}
			else if ("w009047".equals(m_calltype) || "w009057".equals(m_calltype) || 
					 "w009067".equals(m_calltype) || "w009077".equals(m_calltype) || 
					 "w009037".equals(m_calltype))
			{
				if ("违法编号".equalsIgnoreCase(sFieldName) ||
					"拥堵编号".equalsIgnoreCase(sFieldName) ||
					"事件编号".equalsIgnoreCase(sFieldName))
				{
					// The cursor position is zero-based, so the third of five rows is labelled
					// "value(3/5)".
					int pos = cursor.getPosition() + 1;
					sValue = String.format("%s(%d/%d)", sValue, pos, m_rowcount);
				} 
			}
			else if ("w009080".equals(m_calltype))
			{
				if ("业户名称".equalsIgnoreCase(sFieldName))
				{
					int pos = cursor.getPosition() + 1;
					// For w009080 the counter goes in front of the column name instead of after
					// the value, for example "(3/5)业户名称:value".
					sFieldName = String.format("(%d/%d)%s", pos, m_rowcount, sFieldName);
				}
			}

			sRes.append(sFieldName).append(":").append(sValue);
			txtview.setText(sRes.toString());
		}
		TextView textView = (TextView) layout.findViewById(R.id.c001_txtdata);
		textView.setText(sData.toString());
		
		Button bqiandaodian = (Button) layout.findViewById(R.id.c020_bqiandaodian);
		Button bshijian = (Button) layout.findViewById(R.id.c020_bshijian);
		Button bguzhang = (Button) layout.findViewById(R.id.c020_bguzhang);
		
		// The three plan buttons are shown only for the plan list (w009021). Their listeners are
		// still set for every calltype.
		if ("w009021".equals(m_calltype))
		{
			bqiandaodian.setVisibility(View.VISIBLE);
			bshijian.setVisibility(View.VISIBLE);
			bguzhang.setVisibility(View.VISIBLE);
		}
		else
		{
			bqiandaodian.setVisibility(View.GONE);
			bshijian.setVisibility(View.GONE);
			bguzhang.setVisibility(View.GONE);
		}
		
		// This opens this package's list activity as calltype w009023, read-only. The query
		// selects the 签到点 rows whose 计划编号 equals this row's first column.
		bqiandaodian.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_QueryList",Uri.parse(String.format("calltype://%s", "w009023")));
				
				StringBuffer sParam = new StringBuffer();
				sParam.append("select 签到点电脑编号,签到点名称,签到点经度,签到点纬度,签到点状态,签到点图片 from 签到点");
				sParam.append(" where ").append("计划编号='").append(QueryData[0]).append("'");
				
				intent.putExtra("QueryTable", "签到点");
				intent.putExtra("QueryCondition", sParam.toString());
				intent.putExtra("ReadOnly", true);
				
				m_context.startActivity(intent);
			}
		});
		// This opens the same list activity as calltype w009022 on 事件台帐, filtered by the row's
		// plan number. The selected columns come from the c020_queryfields string resource.
		bshijian.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_QueryList",Uri.parse(String.format("calltype://%s", "w009022")));
				
				StringBuffer sParam = new StringBuffer();
				sParam.append("select ").append(m_context.getString(R.string.c020_queryfields)).append(" from 事件台帐");
				sParam.append(" where ").append(" (计划编号='").append(QueryData[0]).append("') ");
				
				intent.putExtra("QueryTable", "事件台帐");
				intent.putExtra("QueryCondition", sParam.toString());
				intent.putExtra("ReadOnly", true);
				
				m_context.startActivity(intent);
			}
		});
		// This opens the w006201_report action as calltype w006220 on 安全设施故障, filtered by plan
		// number. Its columns come from the c001_queryfields resource.
		bguzhang.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				StringBuffer sParam = new StringBuffer();
				sParam.append("select ").append(m_context.getString(R.string.c001_queryfields)).append(" from 安全设施故障 ");
				sParam.append(" where ").append(" (计划编号='").append(QueryData[0]).append("') ");
				
				Intent intent = new Intent("bpower.mobile.w006201_report",Uri.parse(String.format("calltype://%s", "w006220")));

				intent.putExtra("QueryTable", "安全设施故障 ");
				intent.putExtra("QueryCondition", sParam.toString());
				intent.putExtra("ReadOnly", true);
				
				m_context.startActivity(intent);
			}
		});
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		// A recycled item already holds its TextViews, so only the content, the visibility and the
		// listeners are refreshed.
		setChildView(view, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		// One TextView is added per cursor column after inflation. The item therefore always has
		// m_colCount text lines, which setChildView shows or hides per calltype.
		LinearLayout linearlayout = (LinearLayout)layoutInflater.inflate(R.layout.c020_querylist_item, null);
		for ( int i = 0; i < m_colCount; i++ )
		{
			TextView text = new TextView(context);
			text.setSingleLine(false);
			text.setGravity(Gravity.LEFT);
			text.setTextSize(20);
			linearlayout.addView(text, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
			        ViewGroup.LayoutParams.FILL_PARENT));
		}
		setChildView(linearlayout, cursor);
		return linearlayout;
	}

}
