/*
 * Shows a query screen whose layout and behaviour are chosen by the host of the launching Intent's
 * data URI, then turns the on-screen conditions into an SQL SELECT string and hands it to the
 * C020_QueryListOld list action. onCreate stores that host in callformtype, reads law_array.xml
 * into m_res_law for spinner arrays (falling back to built-in resources), picks layout and title,
 * and wires only the widgets that layout contains. onClick switches on the same callformtype to
 * one of three query builders and forwards the result as Intent extras. The date wheels share one
 * convention: year index 10 is the current year, and month and day indexes are zero-based. A
 * three-finger pinch anywhere on the screen also leaves it.
 */
package bpower.mobile.w009000_xuncha;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.wheel.widget.OnWheelChangedListener;
import bpower.wheel.widget.OnWheelScrollListener;
import bpower.wheel.widget.WheelView;
import bpower.wheel.widget.adapters.ArrayWheelAdapter;
import bpower.wheel.widget.adapters.NumericWheelAdapter;

import java.io.File;
import java.util.Calendar;

/**
 * Handles clicks for the single query button only; every mode's layout must contain a view with id
 * c001_bchaxun.
 */
public class C020_QueryMainOld extends BPowerBaseActivity
		implements
			View.OnClickListener {
	/**
	 * True while the query-type wheel is being flung, so onChanged skips relabelling and
	 * onScrollingFinished relabels once at the end.
	 */
	private boolean scrolling = false;
	/**
	 * Set when an extra finger lands and cleared as soon as any finger lifts; the area check in
	 * ACTION_MOVE runs only while it is set.
	 */
	private boolean bMultiPoint = false;// 多个手指在屏幕上
	/**
	 * Caps the coordinate arrays built in onTouchEvent, whatever pointer count the event reports.
	 */
	private final static int MAX_TOUCHPOINTS = 10; // 最多支持10个触点
	/**
	 * Finger spacing from PublicTools.spacing, recorded when an extra finger lands.
	 */
	private float oldDist;
	/**
	 * Polygon area of the touching fingers when an extra finger lands, recorded only for three or
	 * more fingers; ACTION_MOVE measures shrinkage against it.
	 */
	private float oldarea;

	/**
	 * Short operator name taken from the extras in w009091 mode; it is appended to the title and
	 * forwarded to the list.
	 */
	private String bussforshort = "";
	private String callformtype;
	/**
	 * Set only in w009091 mode from the "QueryID" extra; query types 1 to 4 filter on it.
	 */
	private String m_YeHuID;// 阳光政务业户电脑编号

	/**
	 * Whole text of RES_LAW read as UTF-8; PublicTools.getStringArray looks up named arrays in it
	 * before the resource fallback is used.
	 */
	private String m_res_law;
	private final static String RES_LAW = PublicTools.PATH_BPOWER
			+ "law_array.xml";

	// 生成业户加培参数
	private String genQueryParam_shujucaiji_jiapei(int nQryType) {
		// Returns an empty string for any nQryType outside 0 to 4.
		StringBuffer sParam = new StringBuffer();
		// 单引号转义，避免拼接SQL时被注入
		String sming = ((EditText) findViewById(R.id.c020_etduixiangmingcheng))
				.getText().toString().replace("'", "''");
		// Types 1 to 4 filter on this fuzzy-match field, while type 0 uses the name field above.
		String mofpb = ((EditText) findViewById(R.id.c020_et_fuzzy_macth))
				.getText().toString().replace("'", "''");
		// When no ID was passed it stays null, and StringBuffer.append then writes the text null
		// into the quoted literal.
		String sYeHuID = m_YeHuID == null ? null : m_YeHuID.replace("'", "''");
		// w009090 and w019090 pass 0; w009091 passes the type spinner's position plus one, so
		// position 0 gives 1 and position 3 gives 4.
		switch (nQryType) {
			case 0 :
				// Both LIKE tests must hold, and an empty name gives '%%', which any non-null
				// value matches. The subselect keeps only IDs that appear in 业户 with the required
				// business status and system status 1.
				sParam
						.append("SELECT convert(varchar(50),阳光政务业户电脑编号) AS _id, ")
						.append("业户简称, 业户名称,辖区省,辖区市,辖区县,辖区镇,负责人,负责人联系电话 ")
						.append("FROM 驾驶员培训机构阳光政务专项信息表  ")
						.append("WHERE ")
						.append(" (业户简称  LIKE '%")
						.append(sming)
						.append("%')  and (业户名称 LIKE '%")
						.append(sming)
						.append("%')  and 阳光政务业户电脑编号 in (select 唯一标识  from 业户  where 经营状态='营业' and 系统状态='1')");
				break;
			case 1 :
				sParam
						.append("SELECT convert(varchar(50),阳光政务业户电脑编号) AS _id, ")
						.append("业户简称, 业户名称,辖区省,辖区市,辖区县,辖区镇,负责人,负责人联系电话 ")
						.append("FROM 驾驶员培训机构阳光政务专项信息表  a")
						.append(" WHERE (阳光政务业户电脑编号 = '")
						.append(sYeHuID)
						.append("')  and (业户简称  LIKE '%")
						.append(mofpb)
						.append("%')  and (业户名称 LIKE '%")
						.append(mofpb)
						.append("%') ");
				break;
			case 2 :// 报名招生点
				sParam
						.append("SELECT 报名招生点电脑编号  AS _id, ")
						.append("报名招生点代码, 报名招生点名称,联系人 ")
						.append(" FROM 报名点信息表  a ")
						.append("WHERE (阳光政务业户电脑编号 = '")
						.append(sYeHuID)
						.append("')  and (报名招生点名称  LIKE '%")
						.append(mofpb)
						.append("%')  and (系统状态='1')")
						.append(" and (状态  = '在用' or 状态  = '申请')");
				break;
			case 3 :// 教学场地
				sParam
						.append("SELECT 教学场地电脑编号  AS _id, ")
						.append("场地编码, 场地名称,业户名称,场地地址 ")
						.append(" FROM 训练场信息表  a ")
						.append("WHERE (阳光政务业户电脑编号 = '")
						.append(sYeHuID)
						.append("')  and (场地名称  LIKE '%")
						.append(mofpb)
						.append("%')  and (系统状态='1')")
						.append(" and (状态  = '在用' or 状态  = '申请')");
				break;
			case 4 :// 理论教室
				sParam
						.append("SELECT 理论教室电脑编号  AS _id, ")
						.append("所属驾校代码,教室名称,所属驾校名称,联系人,地址 ")
						.append(" FROM 理论教室信息表  a ")
						.append("WHERE (阳光政务所属驾校电脑编号 = '")
						.append(sYeHuID)
						.append("')  and (系统状态='1')")
						.append(" and (教室名称  LIKE '%")
						.append(mofpb)
						.append("%') ")
						.append(" and (状态  = '在用' or 状态 = '申请')");
				break;
			default :
				break;
		}
		return sParam.toString();
	}

	// 生成业户参数
	private String genQueryParam_shujucaiji(int nQryType) {
		// nQryType is never read here; the result depends only on the name field and the two
		// spinners.
		StringBuffer sParam = new StringBuffer();
		// 单引号转义，避免拼接SQL时被注入
		String sming = ((EditText) findViewById(R.id.c020_etduixiangmingcheng))
				.getText().toString().replace("'", "''");
		// Both values are the texts the spinners display, taken from the arrays loaded in
		// onCreate.
		String szizhi = getSpText(R.id.c020_spzizhidengji);
		String sxiaqu = getSpText(R.id.c020_spduixiangxiaqu);
		// Joins the repair-operator table to BussinessScope by qualification level and to Popedom
		// by region id, and exposes the numeric id as the varchar column _id.
		sParam
				.append("SELECT convert(varchar(50),a.id) AS _id,a.[EnterpriseCode] as 企业代码 ")
				.append(" ,a.[EnterpriseShortName] as 业户简称")
				.append(" ,a.[EnterpriseName] as 业户名称")
				.append(" ,a.[PermitNo] as 经营许可证号")
				.append(" ,a.[Address] as 地址")
				.append(" ,b.Name  as 资质等级")
				.append(" ,a.[EconomicTypes] as 企业种类")
				.append(" ,a.[Register_Address_Name] as 业户注册地址名称")
				.append(" ,a.[Contacter] as 联系人")
				.append(" ,a.[Telephone] as 联系电话")
				.append(" ,a.IsSecondMaintain as 是否二级维护企业")
				.append(" from 维修业户表台账 as a,BussinessScope as b,Popedom as c")
				.append(" where ")
				.append("a.QualificationLevel=b.ID ")
				.append(" and a.PopedomID=c.PopedomID ");
		// "全部" adds no filter, "二级维护企业" adds " and (a.IsSecondMaintain=1) ", and any other level
		// becomes a LIKE on b.Name.
		if ("全部".equals(szizhi) || "二级维护企业".equals(szizhi)) {
			if ("二级维护企业".equals(szizhi))
				sParam.append(" and (a.IsSecondMaintain=1) ");
		} else {
			sParam.append(" and (").append("b.Name").append(" like '%")
					.append(szizhi).append("%') ");
		}
		// An empty name leaves out the name clause entirely, so every operator passes that test.
		if (!"".equals(sming))
			sParam.append(" and (a.EnterpriseShortName like '%").append(sming)
					.append("%' or a.EnterpriseName like '%").append(sming)
					.append("%')");
		// Any region other than "全部" is matched as a substring of c.PopedomName.
		if (!"全部".equals(sxiaqu)) {
			sParam.append(" and (").append("c" + ".PopedomName").append(" like ")
					.append("'%").append(sxiaqu).append("%') ");
		}
		return sParam.toString();
	}

	/**
	 * nQryType is the query-type wheel index, written verbatim as the 计划状态 value.
	 */
	private String genQueryParam(int nQryType) {
		StringBuffer sParam = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		// The year is the wheel index minus 10 plus the current year. Month and day are index plus
		// one with no zero padding: with current year Y, year index 8, month index 0 and day index
		// 4 give "Y-2-1-5 00:00:00".
		String datefrom = String.format("%s-%s-%s 00:00:00", (((WheelView) this
				.findViewById(R.id.c001_year_from)).getCurrentItem() - 10 + calendar
				.get(Calendar.YEAR)),
				(((WheelView) this.findViewById(R.id.c001_month_from))
						.getCurrentItem() + 1),
				(((WheelView) this.findViewById(R.id.c001_day_from))
						.getCurrentItem() + 1));
		// The end time 23:59:59 includes the whole last day in the range.
		String dateend = String.format("%s-%s-%s 23:59:59", (((WheelView) this
				.findViewById(R.id.c001_year_end)).getCurrentItem() - 10 + calendar
				.get(Calendar.YEAR)),
				(((WheelView) this.findViewById(R.id.c001_month_end))
						.getCurrentItem() + 1),
				(((WheelView) this.findViewById(R.id.c001_day_end))
						.getCurrentItem() + 1));
		// 单引号转义，避免拼接SQL时被注入
		String sroad = ((EditText) findViewById(R.id.c001_etdaolumingcheng))
				.getText().toString().replace("'", "''");
		// A plan matches when its inspector equals either the login name or the full name of the
		// current user.
		sParam
				.append("select 计划编号,计划名称,计划状态,上报周期,巡查日期,巡查人员 ")
				.append(" from ")
				.append("巡查计划")
				.append(" where ")
				.append(" (巡查日期>='").append(datefrom).append("') ")
				.append(" and (巡查日期<='").append(dateend).append("') ")
				.append(" and (巡查人员='")
				.append(ClientKernel.getKernel().getUserName())
				.append("' or 巡查人员='")
				.append(ClientKernel.getKernel().getUserFullName())
				.append("') and 计划状态='")
				.append(Integer.toString(nQryType))
				.append("'");
		// The plan-name filter is added only when the field is not empty.
		if (!"".equals(sroad)) {
			sParam.append(" and (").append("计划名称").append(" like ").append("'%")
					.append(sroad).append("%') ");
		}
		// Newest plan numbers come first.
		sParam.append(" order by 计划编号 desc ");
		return sParam.toString();
	}

	/**
	 * ntype is not read. The label comes from the wheel's current item view cast to TextView, so
	 * the button reads "查询" followed by the selected status text.
	 */
	private void setTextControl(int ntype) {
		WheelView wv = (WheelView) this.findViewById(R.id.c001_querytype);
		TextView tv = (TextView) wv.getItemView(wv.getCurrentItem());
		Button bchaxun = (Button) this.findViewById(R.id.c001_bchaxun);
		bchaxun.setText(String.format("查询%s", tv.getText().toString()));
	}

	/**
	 * Resets both ranges to today, then moves only the start back by the chosen span: 1 gives
	 * three days, 2 a week, 3 one month and 4 three months. 0 and other values leave the start at
	 * today.
	 */
	private void setDateControl(int ntype) {
		WheelView month_from = (WheelView) this.findViewById(R.id.c001_month_from);
		WheelView month_end = (WheelView) this.findViewById(R.id.c001_month_end);
		WheelView year_from = (WheelView) this.findViewById(R.id.c001_year_from);
		WheelView year_end = (WheelView) this.findViewById(R.id.c001_year_end);
		WheelView day_from = (WheelView) this.findViewById(R.id.c001_day_from);
		WheelView day_end = (WheelView) this.findViewById(R.id.c001_day_end);
		Calendar calendar = Calendar.getInstance();
		int curMonth = calendar.get(Calendar.MONTH);

		int curYear = calendar.get(Calendar.YEAR);
		// Index 10 is the current year, because the year adapters span curYear-10 to curYear+10.
		year_from.setCurrentItem(10);
		year_end.setCurrentItem(10);

		month_from.setCurrentItem(curMonth);
		month_end.setCurrentItem(curMonth);

		// The day wheel is rebuilt for the selected month before its index is set, so the index is
		// within that month's length.
		updateDays(year_end, month_end, day_end);
		day_end.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		updateDays(year_from, month_from, day_from);
		day_from.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		// 设置开始日期
		switch (ntype) {
			case 1 :// 最近三天
				// The lenient Calendar rolls negative days back into the previous month: on March
				// 2 of a common year, day -1 becomes February 27.
				calendar.set(Calendar.DAY_OF_MONTH,
						calendar.get(Calendar.DAY_OF_MONTH) - 3);
				break;
			case 2 :// 最近一周
				calendar.set(Calendar.DAY_OF_MONTH,
						calendar.get(Calendar.DAY_OF_MONTH) - 7);
				break;
			case 3 :// 最近一月
				// In January, month -1 becomes December of the previous year, which is why the
				// year is read again below.
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
				break;
			case 4 :// 最近三月
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 3);
				break;
			default :
				break;
		}
		if (ntype > 0 && ntype < 5) {// 设置开始日期
			curMonth = calendar.get(Calendar.MONTH);
			int fromYear = calendar.get(Calendar.YEAR);
			// A start date in the previous year gives index 9; one in the same year keeps index
			// 10.
			year_from.setCurrentItem(10 - (curYear - fromYear));
			month_from.setCurrentItem(curMonth);

			updateDays(year_from, month_from, day_from);
			day_from.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host of the URI selects the mode; the data URI is optional.
		Uri uri = this.getIntent().getData();
		if (uri != null)
			this.callformtype = uri.getHost();

		m_res_law = PublicTools.file2String(new File(RES_LAW), "utf-8");
		int resid = R.string.c020_app_name_query;
		int layresid = R.layout.c020_querycondition;
		// w009021 is plan query, w009080/w019080 repair operators, w009090/w019090 training
		// operators, and w009091 the sub-record types of one training operator.
		if ("w009021".equals(this.callformtype)) {
			resid = R.string.c020_app_name_query;
			layresid = R.layout.c020_querycondition;
		} else if ("w009080".equals(callformtype)
				|| "w019080".equals(callformtype)) {
			resid = R.string.c020_app_name_query_shujucaiji;
			layresid = R.layout.c020_querycondition_caiji;
		} else if ("w009090".equals(callformtype)
				|| "w019090".equals(callformtype)) {
			resid = R.string.c020_app_name_query_shujucaiji_jiapei;
			layresid = R.layout.c020_querycondition_caiji_jiapei;
		} else if ("w009091".equals(callformtype)) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				m_YeHuID = bundle.getString("QueryID");// 阳光政务业户电脑编号
				bussforshort = bundle.getString("业户简称");
			}
			resid = R.string.c020_app_name_query_shujucaiji_jiapei;
			layresid = R.layout.c020_querycondition_caiji_jiapei;
		}
		// Only w009091 builds its title at runtime, as the resource title followed by "-" and the
		// short name.
		if ("w009091".equals(this.callformtype)) {
			String title = this.getResources().getString(resid);
			title += "-" + bussforshort;
			PublicTools.setActivityLayout(this, layresid, title);
		} else {
			PublicTools.setActivityLayout(this, layresid, resid);
		}
		if ("w009021".equals(this.callformtype)) {
			Spinner spDateType = (Spinner) this.findViewById(R.id.c001_datetype);
			String[] datetype = getResources().getStringArray(
					R.array.c001_datetype);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					datetype);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spDateType.setAdapter(adapter);
			// Position 1 is the default, matching setDateControl(1) at the end of this branch; any
			// later selection calls setDateControl with its position.
			spDateType.setSelection(1);
			spDateType
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							if (position < adapter.getCount() - 1) {
								setDateControl(position);
							} else {
								setDateControl(position);
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			// Shows three rows of plan statuses; the selected index becomes the 计划状态 filter in
			// genQueryParam, and it starts at index 1.
			final WheelView wvquerytype = (WheelView) findViewById(R.id.c001_querytype);
			wvquerytype.setVisibleItems(3);
			String[] ary = getResources().getStringArray(R.array.c020_jihuazhuangtai);
			final String[] aryquery = ary;
			ArrayWheelAdapter<String> adapterquerytype = new ArrayWheelAdapter<String>(
					this, aryquery);
			adapterquerytype.setTextSize(18);
			wvquerytype.setViewAdapter(adapterquerytype);
			wvquerytype.setCurrentItem(1);
			// Changes reported mid-fling are ignored; the scroll listener below relabels once when
			// the wheel stops.
			wvquerytype.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					if (!scrolling) {
						if (newValue < aryquery.length - 1) {
							setTextControl(newValue);
						} else {
							setTextControl(newValue);
						}
					}
				}
			});
			wvquerytype.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					scrolling = true;
				}

				public void onScrollingFinished(WheelView wheel) {
					scrolling = false;
					int newValue = wheel.getCurrentItem();
					if (newValue < aryquery.length - 1) {
						setTextControl(newValue);
					} else {
						setTextControl(newValue);
					}
				}
			});
			Calendar calendar = Calendar.getInstance();
			final WheelView month_from = (WheelView) this
					.findViewById(R.id.c001_month_from);
			final WheelView month_end = (WheelView) this
					.findViewById(R.id.c001_month_end);
			final WheelView year_from = (WheelView) this
					.findViewById(R.id.c001_year_from);
			final WheelView year_end = (WheelView) this
					.findViewById(R.id.c001_year_end);
			final WheelView day_from = (WheelView) this
					.findViewById(R.id.c001_day_from);
			final WheelView day_end = (WheelView) this
					.findViewById(R.id.c001_day_end);
			// month
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					updateDays(year_from, month_from, day_from);
					updateDays(year_end, month_end, day_end);
				}
			};
			int curMonth = calendar.get(Calendar.MONTH);
			// The months field is filled only in this mode, and only these wheels use it.
			months = new String[]{"一月", "二月", "三月", "四月", "五月", "六月", "七月",
					"八月", "九月", "十月", "十一月", "十二月"};
			month_from.setViewAdapter(new DateArrayAdapter(this, months,
					curMonth));
			month_from.setCurrentItem(curMonth);
			month_from.addChangingListener(listener);
			month_end.setViewAdapter(new DateArrayAdapter(this, months,
					curMonth));
			month_end.setCurrentItem(curMonth);
			month_end.addChangingListener(listener);

			// year
			int curYear = calendar.get(Calendar.YEAR);
			// 21 years from curYear-10 to curYear+10; the highlight compares item index with 10,
			// so the current year is coloured.
			year_from.setViewAdapter(new DateNumericAdapter(this,
					curYear - 10, curYear + 10, 10));
			year_from.addChangingListener(listener);
			year_from.setCurrentItem(10);
			year_end.setViewAdapter(new DateNumericAdapter(this, curYear - 10,
					curYear + 10, 10));
			year_end.addChangingListener(listener);
			year_end.setCurrentItem(10);

			// day
			updateDays(year_end, month_end, day_end);
			day_end.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

			updateDays(year_from, month_from, day_from);
			day_from.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
			setDateControl(1);
		} else if ("w009080".equals(callformtype)
				|| "w019080".equals(callformtype)) {
			// The array named in law_array.xml is preferred; the built-in resource is used only
			// when the lookup returns null.
			String[] aryxiaqu = PublicTools.getStringArray(m_res_law,
					"shujucaiji_xiaqu");
			if (aryxiaqu == null) {
				aryxiaqu = getResources().getStringArray(
						R.array.shujucaiji_xiaqu);
			}
			if (aryxiaqu != null) {
				Spinner spxiaqu = (Spinner) this
						.findViewById(R.id.c020_spduixiangxiaqu);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item,
						aryxiaqu);
				adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spxiaqu.setAdapter(adapter);
				spxiaqu.setSelection(0);
			}

			String[] aryzizhi = PublicTools.getStringArray(m_res_law,
					"shujucaiji_zizhi");
			if (aryzizhi == null) {
				aryzizhi = getResources().getStringArray(
						R.array.shujucaiji_zizhi);
			}
			if (aryzizhi != null) {
				Spinner spzizhi = (Spinner) this
						.findViewById(R.id.c020_spzizhidengji);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item,
						aryzizhi);
				adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spzizhi.setAdapter(adapter);
				spzizhi.setSelection(0);
			}
		} else if ("w009090".equals(callformtype)
				|| "w019090".equals(callformtype)
				|| "w009091".equals(callformtype)) {
			String[] aryxiaqu = PublicTools.getStringArray(m_res_law,
					"shujucaiji_leixing_jiapei");
			if (aryxiaqu == null) {
				aryxiaqu = getResources().getStringArray(
						R.array.shujucaiji_leixing_jiapei);
			}
			if (aryxiaqu != null) {
				Spinner spxiaqu = (Spinner) this
						.findViewById(R.id.c020_spjiapeileixing);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item,
						aryxiaqu);
				adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spxiaqu.setAdapter(adapter);
				spxiaqu.setSelection(0);
			}
			// Training-operator search shows the operator-name row, while w009091 shows the
			// sub-record type spinner instead.
			if ("w009090".equals(callformtype)
					|| "w019090".equals(callformtype)) {
				findViewById(R.id.c020_llyehumingcheng).setVisibility(
						View.VISIBLE);
			} else if ("w009091".equals(callformtype)) {
				findViewById(R.id.c020_lljiapeileixing)
						.setVisibility(View.VISIBLE);
			}
		}

		Button bchaxun = (Button) this.findViewById(R.id.c001_bchaxun);
		bchaxun.setOnClickListener(this);
	}

	/**
	 * w019080 is forwarded to the list as w009080, and both training modes as w009081; QueryType
	 * tells the list which of the training queries it received.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.c001_bchaxun) {
			if ("w009021".equals(this.callformtype)) {
				boolean readonly = true;

				WheelView wv = (WheelView) this.findViewById(R.id.c001_querytype);
				int nqry = wv.getCurrentItem();
				final String scon = genQueryParam(nqry);

				final Intent intent = new Intent(
						"bpower.mobile.w009000_xuncha.C020_QueryListOld", Uri.parse(String.format(
								"calltype://%s", "w009021")));
				intent.putExtra("QueryTable", "巡查计划");
				intent.putExtra("QueryCondition", scon);
				intent.putExtra("ReadOnly", readonly);
				startActivity(intent);
			} else if ("w009080".equals(this.callformtype)
					|| "w019080".equals(callformtype)) {
				final Intent intent = new Intent(
						"bpower.mobile.w009000_xuncha.C020_QueryListOld", Uri.parse(String.format(
								"calltype://%s", "w009080")));
				intent.putExtra("QueryTable", "维修企业");
				final String scon = genQueryParam_shujucaiji(0);
				intent.putExtra("QueryCondition", scon);
				startActivity(intent);
			} else if ("w009090".equals(callformtype)
					|| "w019090".equals(callformtype)) { // 业户加培
				Intent intent = new Intent(
						"bpower.mobile.w009000_xuncha.C020_QueryListOld", Uri.parse(String.format(
								"calltype://%s", "w009081")));
				intent.putExtra("QueryTable", "驾培业户");
				String scon = genQueryParam_shujucaiji_jiapei(0);
				intent.putExtra("QueryCondition", scon);
				intent.putExtra("QueryType", 0);
				startActivity(intent);
			} else if ("w009091".equals(callformtype)) {// 业户加培，报名点，教学场地，理论教室，选择界面
				Intent intent = new Intent(
						"bpower.mobile.w009000_xuncha.C020_QueryListOld", Uri.parse(String.format(
								"calltype://%s", "w009081")));
				intent.putExtra("QueryTable", "驾培业户");
				Spinner sptype = (Spinner) this
						.findViewById(R.id.c020_spjiapeileixing);
				// ArrayAdapter item ids are positions, so flag is the spinner position: position 2
				// gives query type 3, the teaching-site query.
				int flag = (int) sptype.getSelectedItemId();
				String scon = genQueryParam_shujucaiji_jiapei(flag + 1);
				intent.putExtra("QueryCondition", scon);
				intent.putExtra("QueryType", flag + 1);
				intent.putExtra("业户简称", bussforshort);
				startActivity(intent);
			}
		}
	}

	private String getSpText(int spresid) {
		// Returns the text shown by the selected row view, so the spinner must already have been
		// laid out.
		TextView view = (TextView) ((Spinner) this.findViewById(spresid))
				.getSelectedView();
		return view.getText().toString();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/*
	 * 处理屏幕多点触控
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not consumed by child views reach this method.
		int pointerCount = event.getPointerCount();// 取得手指个数
		if (pointerCount > MAX_TOUCHPOINTS)
			pointerCount = MAX_TOUCHPOINTS;
		Float[] x = new Float[pointerCount];
		Float[] y = new Float[pointerCount];
		for (int i = 0; i < pointerCount; i++) {
			x[i] = event.getX(i);
			y[i] = event.getY(i);
		}
		// Masking drops the pointer-index bits, so second-finger down and up events reach the
		// POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN :// 单击或者第一根手指
				break;
			case MotionEvent.ACTION_POINTER_DOWN :// 多根手指按下，记录距离和面积
				oldDist = PublicTools.spacing(event);
				// With two points there is no polygon, so the area is recorded only from the third
				// finger onward.
				if (pointerCount > 2) {
					oldarea = PublicTools.area_of_polygon(pointerCount, x, y);
				}
				bMultiPoint = true;
				break;
			case MotionEvent.ACTION_UP :// 离开手指
				break;
			case MotionEvent.ACTION_POINTER_UP :// 有手指离开，结束多点状态
				bMultiPoint = false;
				break;
			case MotionEvent.ACTION_MOVE :// 多指收拢面积足够大时返回
				if (bMultiPoint && pointerCount > 2) {
					PublicTools.spacing(event);
					float newarea = PublicTools.area_of_polygon(
							pointerCount, x, y);
					// Leaves when the area shrank by more than 800 since the extra finger landed:
					// an area of 5000 falling to 4100 shrinks by 900 and triggers it. It calls the
					// base onBackPressed, bypassing this class's override.
					if (800f < oldarea - newarea) {
						super.onBackPressed();
					}
				}
				break;
		}
		// Every touch event is reported as consumed.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int nLandscape = 1;
		} else {
			int nLandscape = 0;
		}
		super.onConfigurationChanged(newConfig);
	}

	private String[] months;

	/**
	 * Year and day wheel adapter that colours the row whose index equals currentValue. getItem
	 * stores the index before delegating, so configureTextView can compare it while the row is
	 * built. The day wheels pass today minus one, which marks today's number.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		int currentItem;
		int currentValue;

		public DateNumericAdapter(Context context, int minValue,
				int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Month wheel adapter with the same index-based highlight, created with the current month
	 * index.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		int currentItem;
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Rebuilds a day wheel for the year and month the other two wheels show. The day is set to 1
	 * before year and month, so on the 31st switching to a 30-day month does not roll into the
	 * next month. The old index is clamped: index 30 in a 30-day month becomes 29.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
				+ year.getCurrentItem() - 10);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today - 1));
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}
}
