/*
 * Builds the search screen for fault, road and safety-inspection records and turns the user's
 * choices into SQL text that is handed to a list activity. onCreate reads the call type from the
 * launching Intent's URI host, then picks the title, layout and query-type list, wires the date
 * wheels and hides controls that do not apply. onClick either builds a SQL string inline for the
 * road, safety-log, meeting and double-assessment types, or calls genQueryParam for the fault
 * types. All date wheels share one scheme: the year wheel spans ten years either side of the
 * current year, with index 10 as the current year, and updateDays must run after any year or month
 * change so the day wheel matches the month length. callformtype and m_condition are set in
 * onCreate and steer every later query.
 */
package bpower.mobile.w006200_report;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.wheel.widget.OnWheelChangedListener;
import bpower.wheel.widget.WheelView;
import bpower.wheel.widget.adapters.ArrayWheelAdapter;
import bpower.wheel.widget.adapters.NumericWheelAdapter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Screen activity that also handles clicks on its query button. For completed faults (w006240) it
 * reads the first-level area list from BPFaultParam.ini under PublicTools.PATH_BPOWER, and only
 * after checking that the file exists.
 */
public class C001_QueryMainOld extends BPowerBaseActivity implements
		View.OnClickListener {

	// 一级区域配置文件
	private static final String FaultParam = PublicTools.PATH_BPOWER
			+ "BPFaultParam.ini";

	// 定义多点触屏
	private static final int MAX_TOUCHPOINTS = 10;

	// 定义触屏参数
	private float oldDist;
	/**
	 * Polygon area spanned by the touch points at the latest pointer-down with more than two
	 * fingers; onTouchEvent measures later shrinkage against it.
	 */
	private float oldarea;
	/**
	 * True from a secondary pointer going down until any pointer lifts; move events are checked
	 * for a pinch only while it is set.
	 */
	private boolean bMultiPoint = false;

	// 故障一级区域INI文件处理类
	private INIFile iniFile;

	private String callformtype;

	private String[] months;
	/**
	 * Labels of the next processing step, indexed by the query-type number passed to
	 * genQueryParam; index 0 is never used as a filter.
	 */
	private String[] aryquerytype;

	/**
	 * SQL fragment that limits rows to an area. It is built from the user's repair-area property
	 * in onCreate, or taken as given from the QueryCondition extra for w006300, and stays null if
	 * no area is configured or parsing throws.
	 */
	private String m_condition; // 查询条件
	/**
	 * Filled from extras for w009105 only: titlename selects the INI key for the query-type list,
	 * and the onclickname extra becomes the screen title.
	 */
	String titlename = "";
	String m_sonclickName = "";
	/**
	 * Request code for the w006300 road-list activity, matched again in onActivityResult.
	 */
	public final int STATUS_CHAXUN = 500;

	/**
	 * Assembles a full SELECT against 安全设施故障 from the date wheels, the road name, both checkboxes
	 * and callformtype. nQryType indexes aryquerytype: 0 adds no step filter, and 2 additionally
	 * lets rows with no receiving company through for the enterprise call types. The result always
	 * ends in descending fault-number order.
	 */
	private String genQueryParam(int nQryType) {
		StringBuffer sParam = new StringBuffer();

		// 查询条件
		Calendar calendar = Calendar.getInstance();

		// The year is the current year plus the wheel index minus 10; month and day are their
		// indices plus one, with no zero padding. Example: year index 9, month index 2 and day
		// index 4 give (current year − 1)-3-5 00:00:00.
		String datefrom = String.format("%s-%s-%s 00:00:00", calendar
				.get(Calendar.YEAR)
				+ ((WheelView) this.findViewById(R.id.c001_year_from))
						.getCurrentItem() - 10, // 年
				1 + ((WheelView) this.findViewById(R.id.c001_month_from))
						.getCurrentItem(), // 月
				1 + ((WheelView) this.findViewById(R.id.c001_day_from))
						.getCurrentItem()); // 日

		// The end of the range covers the whole selected day by using 23:59:59.
		String dateend = String.format("%s-%s-%s 23:59:59", calendar
				.get(Calendar.YEAR)
				+ ((WheelView) this.findViewById(R.id.c001_year_end))
						.getCurrentItem() - 10, // 年
				1 + ((WheelView) this.findViewById(R.id.c001_month_end))
						.getCurrentItem(), // 月
				1 + ((WheelView) this.findViewById(R.id.c001_day_end))
						.getCurrentItem()); // 日

		String sroad = ((EditText) this.findViewById(R.id.c001_etdaolumingcheng))
				.getText().toString();

		sParam.append("select ")
				.append(this.getString(R.string.c001_queryfields))
				.append(" from 安全设施故障");

		// The date window opens the where clause, so every clause appended afterwards can start
		// with and.
		if ("w006220".equals(this.callformtype)
				|| "w006230".equals(this.callformtype)) { // 道路报障，企业报障

			sParam.append(" where ").append(" (报障时间>='").append(datefrom)
					.append("') ").append(" and (报障时间<='").append(dateend)
					.append("') ");

		} else {// 道路验收，企业验收，道路信息,公共交通信息
			sParam.append(" where (报障时间>='").append(datefrom).append("') ")
					.append(" and (报障时间<='").append(dateend).append("') ");
		}

		// Empty text adds no road filter; any other text becomes a substring match on the fault's
		// road name.
		if (!"".equals(sroad)) {
			// 单引号转义，防止拼接SQL出错
			sParam.append(" and (故障路名 like ").append("'%").append(sroad.replace("'", "''"))
					.append("%') ");
		}

		// 本人报障信息
		boolean bselbao = ((CheckBox) this
				.findViewById(R.id.c001_cbbenrenbaozhangxinxi)).isChecked();
		// 如果勾选了
		if (bselbao && ClientKernel.getKernel()!=null) {
			// Limits rows to those reported by the logged-in user and that user's organisation.
			// When no kernel exists, the ticked box is ignored.
			sParam.append(" and 报障人='")
					.append(ClientKernel.getKernel().getUserName()).append("'")
					.append(" and 报障单位='").append(ClientKernel.getKernel().getUserOrg())
					.append("'");
		}

		// For the inspection-side types, the area condition is applied only when the
		// own-jurisdiction box is ticked.
		if ("w006220".equals(this.callformtype)
				|| "w006250".equals(this.callformtype)
				|| "w006270".equals(this.callformtype)) {
			// 是否只查询本人辖区故障
			boolean bselarea = ((CheckBox) this
					.findViewById(R.id.c001_cbbenrenxiaquguzhang)).isChecked();
			if (bselarea) {
				if (m_condition != null && !"".equals(m_condition)) {
					sParam.append(" and (").append(m_condition).append(") ");
				}
			}
		} else if ("w006230".equals(this.callformtype)
				|| "w006260".equals(this.callformtype)
				|| "w006280".equals(this.callformtype)) {
			// 获取当前登录人员的所属企业
			String sOrg = ClientKernel.getKernel().getUserOrg();
			// 对所在企业进行截取，取点号之后的部分
			String sShortOrg = sOrg;
			// The name is cut only when a dot follows at least one character. So an organisation
			// named A.B yields B, while a name with a leading dot or no dot stays whole.
			if (sOrg.indexOf(".") > 0) {
				sShortOrg = sOrg.substring(sOrg.indexOf(".") + 1);
			}
			// 判断配置的管辖区域是否为空
			if (m_condition != null && !"".equals(m_condition)) {
				// The enterprise types always apply the configured area, without any checkbox.
				sParam.append(" and (").append(m_condition).append(") ");
			}
			// 获取是否选中企业报障单位数据
			if (nQryType == 2) { // 待接障的报障数据
				// For the awaiting-pickup type, rows whose receiving company is empty or null are
				// included, so unclaimed faults appear alongside rows matching either form of the
				// organisation name.
				sParam.append(" and (").append(" 接障企业 ='").append(sShortOrg)
						.append("' ").append(" or  接障企业 ='").append(sOrg)
						.append("' ").append(" or  接障企业 =''")
						.append(" or  接障企业  is null) ");
			} else {
				// Other enterprise queries match only rows already assigned to the organisation,
				// under either its full or its shortened name.
				sParam.append(" and (").append(" 接障企业 ='").append(sShortOrg)
						.append("' ").append(" or  接障企业 ='").append(sOrg)
						.append("') ");
			}
		}

		// Example: enterprise spinner position 1 arrives here as 3 and filters on aryquerytype[3],
		// so the index must stay within that array.
		if (nQryType > 0) {
			sParam.append(" and (下一处理环节='").append(aryquerytype[nQryType])
					.append("')");
		}

		// 设施类别
		if ("w006270".equals(this.callformtype)
				|| "w006280".equals(this.callformtype)) {
			// Bus-facility types see only 公交设施 rows and road types see only 道路设施 rows. The
			// traffic-management types also accept rows with an empty or null category, and any
			// other call type adds no category filter.
			sParam.append(" and (设施类别='公交设施')");
		} else if ("w006260".equals(this.callformtype)
				|| "w006250".equals(this.callformtype)
				|| "w006310".equals(this.callformtype)) {
			sParam.append(" and (设施类别='道路设施')");
		} else if ("w006220".equals(this.callformtype)
				|| "w006230".equals(this.callformtype)) {
			sParam.append(" and (设施类别='交通管理设施' or 设施类别='' or 设施类别 is null)");
		}

		sParam.append(" order by 故障编号 desc ");

		return sParam.toString();
	}

	/**
	 * 设置文本控件内容
	 * 
	 * @param txt
	 */
	private void setTextControl(String txt) {

		// The button label follows the query type chosen in the spinner.
		Button bchaxun = (Button) this.findViewById(R.id.c001_bchaxun);
		bchaxun.setText(String.format("查询%s", txt));
	}

	/**
	 * 设置日期控件内容
	 * 
	 * @param ntype
	 *            1前三天，2前一周，3前一个月，4前三个月，其他为自定义
	 */
	private void setDateControl(int ntype) {
		// Resets both ranges to today, then, for ntype 1 to 4, moves only the start wheels back.
		// Example: ntype 1 on the 2nd of a month sets day −1, which the default lenient Calendar
		// turns into the date three days earlier in the previous month.
		WheelView month_from = (WheelView) this
				.findViewById(R.id.c001_month_from);
		WheelView month_end = (WheelView) this.findViewById(R.id.c001_month_end);
		WheelView year_from = (WheelView) this.findViewById(R.id.c001_year_from);
		WheelView year_end = (WheelView) this.findViewById(R.id.c001_year_end);
		WheelView day_from = (WheelView) this.findViewById(R.id.c001_day_from);
		WheelView day_end = (WheelView) this.findViewById(R.id.c001_day_end);

		// 获取当前日期
		Calendar calendar = Calendar.getInstance();

		int curMonth = calendar.get(Calendar.MONTH);
		int curYear2 = calendar.get(Calendar.YEAR);
		// Index 10 of the year wheel is the current year; curYear2 keeps the real year for the
		// offset computed below.
		int curYear = 10;
		year_from.setCurrentItem(curYear);
		year_end.setCurrentItem(curYear);
		month_from.setCurrentItem(curMonth);
		month_end.setCurrentItem(curMonth);

		// 结束日期控件设置成当前日期
		updateDays(year_end, month_end, day_end);
		// updateDays runs before the day is set, so the day wheel already holds the month's
		// length.
		day_end.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		// 开始时间设置为当前日期
		updateDays(year_from, month_from, day_from);
		day_from.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		switch (ntype) {
		case 1: // 前三天
			calendar.set(Calendar.DAY_OF_MONTH,
					calendar.get(Calendar.DAY_OF_MONTH) - 3);
			break;

		case 2: // 前一周
			calendar.set(Calendar.DAY_OF_MONTH,
					calendar.get(Calendar.DAY_OF_MONTH) - 7);
			break;

		case 3: // 前一个月
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
			break;

		case 4: // 前三个月
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 3);
			break;

		default: // 自定义
			break;
		}

		// Only the four preset ranges move the start wheels; any other value leaves the range as
		// today to today.
		if (ntype > 0 && ntype < 5) {
			curMonth = calendar.get(Calendar.MONTH);
			// Example: going back three months from February lands in November of the previous
			// year, so the year index becomes 10 − Y + (Y − 1) = 9.
			curYear = calendar.get(Calendar.YEAR);

			// 年份滚轮中下标10对应当前年
			year_from.setCurrentItem(10 - curYear2 + curYear);
			month_from.setCurrentItem(curMonth);
			// The day wheel is rebuilt for the new start month before the day index is applied.
			updateDays(year_from, month_from, day_from);
			day_from.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		}
	}

	/** Updates day wheel. Sets max days according to selected month and year */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		// Day 1 is set before year and month change. Otherwise a today of the 31st would roll
		// February over into March, and the maximum would be read from the wrong month.
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
				+ year.getCurrentItem() - 10);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// A new adapter is installed each time, and it highlights today's day index whichever
		// month is shown.
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today - 1));
		// Keeps the selection inside the month: day index 30 (the 31st) in a 28-day month gives
		// min(28, 31) = 28, which becomes index 27.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	/**
	 * Sets up the screen in a fixed order: call type, then title and layout, spinners, wheels,
	 * area condition, per-type control visibility, and finally the three-day default range.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 调用类型
		Uri uri = this.getIntent().getData();
		if (uri != null) {
			// Without a URI, callformtype stays null and the default title and layout are used.
			callformtype = uri.getHost();
		}

		int resid = R.string.c001_app_name_query;

		if ("w006230".equals(this.callformtype)) {
			resid = R.string.c001_app_name_query_qiye;
		} else if ("w006240".equals(this.callformtype)) {
			resid = R.string.c001_app_name_query_banjie;
		}

		else if ("w006260".equals(this.callformtype)) { // 道路设施故障
			resid = R.string.c001_app_name_query_qiye_daolu;
		} else if ("w006250".equals(this.callformtype)) {// 道路验收
			resid = R.string.c001_app_name_query_daolu;
		} else if ("w006280".equals(this.callformtype)) { // 公交设施
			resid = R.string.c001_app_name_query_qiye_gongjiao;
		} else if ("w006270".equals(this.callformtype)) {// 公交管理信息
			resid = R.string.c001_app_name_query_gongjiao;
		} else if ("w006300".equals(this.callformtype)) {// 标准道路信息查询
			// w006300 uses its own road-search layout with only the query button and returns
			// before any wheel or spinner is set up. onClick for this type therefore reads just
			// the road-name field.
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				// 查询条件
				m_condition = bundle.getString("QueryCondition");
			}

			resid = R.string.c001_app_name_biaozhundaolu;
			PublicTools.setActivityLayout(this,
					R.layout.c001_querycondition_biaozhundaolu, resid);
			Button m_butSearch = (Button) findViewById(R.id.c001_bchaxun);
			// 为查询控件添加点击事件监听器
			m_butSearch.setOnClickListener(this);
			return;
		} else if ("w006310".equals(callformtype)) { // 到路检查信息查询
			resid = R.string.c001_app_name_query_daolu;
		} else if ("w009105".equals(callformtype)) {// 安全检查日志
			resid = R.string.c001_app_name_query_securitcheck;
		} else if ("w009106".equals(callformtype)) {// 安全生产会议培训
			resid = R.string.c001_app_name_query_securitmeeting;
		}
		// 道路企业双考核
		else if ("w009112".equals(callformtype)) {
			resid = R.string.c001_watchinspect;
		}

		PublicTools.setActivityLayout(this, R.layout.c001_querycondition, resid);

		// 日期类型控件
		Spinner spDateType = (Spinner) findViewById(R.id.c001_datetype);
		String[] datetype = getResources().getStringArray(R.array.c001_datetype);
		// 为spinner准备适配器
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, datetype);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDateType.setAdapter(adapter);
		// Position 1 is preselected. Selecting a position passes that index to setDateControl, so
		// positions 1 to 4 are the preset ranges and any other position gives today to today.
		spDateType.setSelection(1);
		spDateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 设置不同的日期控件显示
				if (position < adapter.getCount() - 1) {
					setDateControl(position);
				} else { // 最后一项是自定义
					setDateControl(position);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Loaded for every call type that reaches this point; genQueryParam indexes it with the
		// query-type number.
		aryquerytype = getResources().getStringArray(R.array.c001_querytype);
		// 设置控件内容
		final Spinner spQuerytype = (Spinner) findViewById(R.id.c001_querytype);

		// 初始为道路报障信息查询
		String[] ary = getResources().getStringArray(
				R.array.c001_querytype_guzhang);
		// The enterprise types show their own list, whose positions onClick shifts by 2.
		if ("w006230".equals(callformtype) || "w006260".equals(callformtype)
				|| "w006280".equals(callformtype)) { // 企业报障
			ary = getResources().getStringArray(
					R.array.c001_querytype_qiyeguzhang);
		} else if ("w006240".equals(callformtype)) { // 办结故障
			ary = getResources().getStringArray(
					R.array.c001_querytype_banjieguzhang);
		} 
		// 安全检查记录
		else if ("w009105".equals(callformtype)) {
			
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				titlename = bundle.getString("titlename");
				m_sonclickName = bundle.getString("onclickname");
			}
			PublicTools.setActivityTitle(this, m_sonclickName);
			// For w009105 the query-type list comes from the INI entry named by the title extra
			// plus 列表, not from a resource array.
			INIFile m_cIniFile = new INIFile(ClientConst.CEPARAM_INI, "GBK");
			System.out.println("titlename is " + titlename);
			ary = PublicTools.getValuesFromIni(m_cIniFile, titlename + "列表");
		}
		// 检查记录
		else if("w009112".equals(callformtype)){
			ary=getResources().getStringArray(R.array.c001_array_inspect);
		}

		// 为spinner准备适配器
		final ArrayAdapter<String> spQuerytypeAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, ary);
		spQuerytypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spQuerytype.setAdapter(spQuerytypeAdapter);
		System.out.println("the length is " + ary.length);
		// With at least two entries the second is preselected; a one-entry list selects its only
		// item.
		if (ary.length > 1){
			spQuerytype.setSelection(1);
		}
		else{
			spQuerytype.setSelection(0);
		}

		spQuerytype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// 设置按钮显示
				if (position < spQuerytypeAdapter.getCount() - 1) {

					spQuerytype.setSelection(position);

					// The selected label becomes the query button's text.
					String txt = (String) parent.getItemAtPosition(position);
					setTextControl(txt);
				} else { // 最后一项
					spQuerytype.setSelection(position);

					String txt = (String) parent.getItemAtPosition(position);
					setTextControl(txt);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 日期设置

		// 获取当前日期
		Calendar calendar = Calendar.getInstance();

		final WheelView month_from = (WheelView) findViewById(R.id.c001_month_from);
		final WheelView month_end = (WheelView) findViewById(R.id.c001_month_end);
		final WheelView year_from = (WheelView) findViewById(R.id.c001_year_from);
		final WheelView year_end = (WheelView) findViewById(R.id.c001_year_end);
		final WheelView day_from = (WheelView) findViewById(R.id.c001_day_from);
		final WheelView day_end = (WheelView) findViewById(R.id.c001_day_end);

		// Month
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			// Any change to a year or month wheel rebuilds both day wheels, keeping each within
			// its month's length.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year_from, month_from, day_from);
				updateDays(year_end, month_end, day_end);
			}
		};

		int curMonth = calendar.get(Calendar.MONTH);
		months = new String[] { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
				"九月", "十月", "十一月", "十二月" };
		// 开始月份
		month_from.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month_from.setCurrentItem(curMonth);
		month_from.addChangingListener(listener);
		// 结束月份
		month_end.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month_end.setCurrentItem(curMonth);
		month_end.addChangingListener(listener);

		// Year
		int curYear = calendar.get(Calendar.YEAR);
		// 开始年
		year_from.setViewAdapter(new DateNumericAdapter(this, curYear - 10,
				curYear + 10, 10));
		year_from.addChangingListener(listener);
		// Index 10 is the current year within the 21 values running from ten years back to ten
		// years ahead.
		year_from.setCurrentItem(10);
		// 结束年
		year_end.setViewAdapter(new DateNumericAdapter(this, curYear - 10,
				curYear + 10, 10));
		year_end.addChangingListener(listener);
		year_end.setCurrentItem(10);

		// Day
		int curDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Both day wheels start at today; setDateControl at the end of onCreate then moves the
		// start back.
		updateDays(year_end, month_end, day_end);
		day_end.setCurrentItem(curDay - 1);

		updateDays(year_from, month_from, day_from);
		day_from.setCurrentItem(curDay - 1);

		// Without a configured repair area, the button layout is disabled and m_condition stays
		// null, so no area clause is added. With an area, PublicTools.getAreaCondition turns it
		// into the SQL fragment.
		String sarea = ClientKernel.getKernel().getUserPropertyStr(
				"个人参数.抢修区域");
		if (sarea == null || "".equals(sarea)) {
			LinearLayout ll = (LinearLayout) this
					.findViewById(R.id.c001_querybtn_layout);
			ll.setEnabled(false);
		} else {
			// A parse or read failure is only printed, and m_condition stays null.
			try {
				m_condition = PublicTools.getAreaCondition(sarea);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Button m_butSearch = (Button) findViewById(R.id.c001_bchaxun);
		// 为查询控件添加点击事件监听器
		m_butSearch.setOnClickListener(this);
		// 设置小区故障标志
		if ("w006310".equals(callformtype)) {
			((CheckBox) this.findViewById(R.id.c001_cbbenrenxiaquguzhang))
					.setText(R.string.c001_fujinguzhangdian);
		} else if ("w006230".equals(this.callformtype)
				|| "w006260".equals(this.callformtype)
				|| "w006280".equals(this.callformtype)) {

			((Button) this.findViewById(R.id.c001_bquanbu)).setVisibility(View.GONE);
			((Button) this.findViewById(R.id.c001_bweifenpai)).setVisibility(View.GONE);
			((Button) this.findViewById(R.id.c001_bweiyanshou)).setVisibility(View.GONE);
			((CheckBox) this.findViewById(R.id.c001_cbbenrenxiaquguzhang)).setVisibility(View.GONE);
		} else if ("w006240".equals(callformtype)) { // 办结故障
			((Button) this.findViewById(R.id.c001_bquanbu)).setVisibility(View.GONE);
			((Button) this.findViewById(R.id.c001_bweixiufu)).setVisibility(View.GONE);
			((Button) this.findViewById(R.id.c001_bweiyanshou)).setVisibility(View.GONE);
			((CheckBox) this.findViewById(R.id.c001_cbbenrenxiaquguzhang)).setVisibility(View.GONE);
			((CheckBox) this.findViewById(R.id.c001_cbbenrenbaozhangxinxi)).setVisibility(View.GONE);
			// The first-level area row is shown only for completed faults, which also hide the
			// step buttons and both checkboxes.
			View llquyu = this.findViewById(R.id.c001_llquyu);
			llquyu.setVisibility(View.VISIBLE);
			// 判断一级文件是否存在
			if (!PublicTools.fileExist(FaultParam)) {
				// Returning here also skips the default three-day range set at the end of
				// onCreate.
				return;
			}
			try {
				// 初始化一级区域列表
				FileInputStream cFileIn = new FileInputStream(FaultParam);
				iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");
				// 获取地名列表
				int iCount = iniFile.getIntegerProperty("辖区", "Count", 0);

				// Entries are read under section 辖区 with keys 1 to Count. A missing Count yields
				// an empty spinner, and a missing key yields an empty entry.
				String[] aryyijiquyu = new String[iCount];
				for (int i = 0; i < iCount; i++) {
					aryyijiquyu[i] = iniFile.getStringProperty("辖区",
							String.valueOf(i + 1), "");
				}

				Spinner spyijiquyu = (Spinner) findViewById(R.id.c001_spyijiquyu);
				// 为spinner准备适配器
				ArrayAdapter<String> aaAdapterYiJi = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item,
						aryyijiquyu);
				aaAdapterYiJi
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spyijiquyu.setAdapter(aaAdapterYiJi);

			} catch (FileNotFoundException e) {
				// If the file cannot be opened, only the trace is printed: the spinner stays
				// unfilled and the default range below is still applied.
				e.printStackTrace();
			}

		} 
		// 查询安全检查记录
		else if ("w009105".equals(callformtype)) {
			// Safety-log queries hide the name field and the checkbox group; the button text names
			// the search.
			LinearLayout l=(LinearLayout)this.findViewById(R.id.c001_llname);
			l.setVisibility(View.GONE);
			LinearLayout l1=(LinearLayout)this.findViewById(R.id.c001_llcheckgroup);
			l1.setVisibility(View.GONE);
			Button b=(Button)this.findViewById(R.id.c001_bchaxun);
			b.setText("查询安全检查");
		} 
		// 安全会议培训查询
		else if ("w009106".equals(callformtype)) {
			// Meeting queries also hide the type row, because onClick builds their SQL with no
			// type filter.
			LinearLayout l=(LinearLayout)this.findViewById(R.id.c001_lltype);
			l.setVisibility(View.GONE);
			LinearLayout l1=(LinearLayout)this.findViewById(R.id.c001_llname);
			l1.setVisibility(View.GONE);
			LinearLayout l2=(LinearLayout)this.findViewById(R.id.c001_llcheckgroup);
			l2.setVisibility(View.GONE);
			Button b=(Button)this.findViewById(R.id.c001_bchaxun);
			b.setText("查询安全会议培训");
		}
		// 道路企业双考核查询
		else if ("w009112".equals(callformtype)) {
			// The road-name field is relabelled and reused as free text, which onClick matches
			// against 考核对象.
			TextView tv=(TextView)this.findViewById(R.id.c001_tvdaolumingcheng);
			tv.setText("检查类型");
			LinearLayout l=(LinearLayout)this.findViewById(R.id.c001_llcheckgroup);
			l.setVisibility(View.GONE);
			Button b=(Button)this.findViewById(R.id.c001_bchaxun);
			b.setText("查询检查记录");
		}
		// 默认开始日期为三天前
		setDateControl(1);
	}

	/**
	 * Both request codes forward the biaozhundaolu value, with result code 20, to whoever started
	 * this screen and then close it. Any other result code, or a null Intent, leaves the screen
	 * open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == R.id.c001_bchaxun) { // 选择标准道路返回值
			if (resultCode == 20) {
				if (data != null) {
					// 获取返回值
					String sretvalue = data.getExtras().getString(
							"biaozhundaolu");

					// 返回页面
					Intent intent = this.getIntent();
					intent.putExtra("biaozhundaolu", sretvalue);
					setResult(20, intent);
					finish();
				}
			}
		} else if (requestCode == STATUS_CHAXUN) { // 标准道路信息查询
			if (resultCode == 20) {
				if (data != null) {
					// 获取返回值
					String sretvalue = data.getExtras().getString(
							"biaozhundaolu");

					// 返回页面
					Intent intent = this.getIntent();
					intent.putExtra("biaozhundaolu", sretvalue);
					setResult(20, intent);
					finish();
				}
			}
		}
	}

	/**
	 * The non-fault types build their own SQL inline and return early. The fault types only set
	 * readonly, nqry and two flags, then fall through to genQueryParam and always open the
	 * w006201_report list under calltype w006220, passing the real call type as parantCalltype.
	 */
	public void onClick(View v) {
		boolean readonly = false;

		boolean isfujin = false;
		boolean isbiaoduan = false;

		int nqry = 0;
		if (v.getId() == R.id.c001_bchaxun) {// 查询

			Spinner sp = (Spinner) findViewById(R.id.c001_querytype);
			// 道路验收
			if ("w006220".equals(this.callformtype)
					|| "w006250".equals(this.callformtype)
					|| "w006270".equals(this.callformtype)) {
				readonly = true;

				// The inspection types use the spinner position directly, so position 0 means no
				// processing-step filter.
				nqry = sp.getSelectedItemPosition();
			} else if ("w006230".equals(this.callformtype)
					|| "w006260".equals(this.callformtype)
					|| "w006280".equals(this.callformtype)) { // 企业报障
				readonly = false;
				// Spinner position 0 therefore becomes 2, the awaiting-pickup query that also
				// admits unassigned rows.
				nqry = sp.getSelectedItemPosition() + 2; // 企业查询类型在处理环节列表中偏移2
			} else if ("w006240".equals(this.callformtype)) { // 办结故障
				// Completed faults keep nqry 0, so genQueryParam adds no step filter.
				readonly = false;

			}

			else if ("w006310".equals(this.callformtype)) { // 到路检查信息
				readonly = false;

				nqry = sp.getSelectedItemPosition();
				isfujin = ((CheckBox) this
						.findViewById(R.id.c001_cbbenrenxiaquguzhang))
						.isChecked();

				// isFuJin mirrors the relabelled checkbox; both flags are passed as extras to the
				// list screen.
				isbiaoduan = true;
			} else if ("w006300".equals(this.callformtype)) { // 标准道路信息查询
				StringBuffer sParam = new StringBuffer();
				String sroad = ((EditText) this
						.findViewById(R.id.c001_etdaolumingcheng)).getText()
						.toString();

				// A non-empty m_condition is a ready-made clause that the road filter extends with
				// and; otherwise a new where clause is started.
				if (!"".equals(m_condition)) {
					sParam.append(m_condition).append(
							" and (道路名称 like ").append("'%").append(sroad.replace("'", "''"))
							.append("%') ");
				} else {
					sParam.append("where (道路名称 like ").append("'%")
							.append(sroad.replace("'", "''")).append("%') ");
				}

				String scon = sParam.toString();
				Intent intent = new Intent("bpower.mobile.w006201_reportold",
						Uri.parse(String.format("calltype://%s", "w006300")));
				// 将查询条件传递到列表页面
				intent.putExtra("QueryCondition", scon);
				intent.putExtra("ReadOnly", readonly);

				System.out.println("the scon is " + scon);

				// Started for a result, so a road picked in the list comes back under
				// STATUS_CHAXUN and is forwarded to this screen's caller.
				startActivityForResult(intent, STATUS_CHAXUN);
				return;
			} else if ("w009105".equals(callformtype)) {// 安全检查日志
				StringBuffer sParam = new StringBuffer();
				Calendar calendar = Calendar.getInstance();

				String datefrom = String.format("%s-%s-%s 00:00:00", calendar
						.get(Calendar.YEAR)
						+ ((WheelView) this
								.findViewById(R.id.c001_year_from))
								.getCurrentItem() - 10, // 年
						1 + ((WheelView) this
								.findViewById(R.id.c001_month_from))
								.getCurrentItem(), // 月
						1 + ((WheelView) this
								.findViewById(R.id.c001_day_from))
								.getCurrentItem()); // 日

				String dateend = String.format("%s-%s-%s 23:59:59", calendar
						.get(Calendar.YEAR)
						+ ((WheelView) this.findViewById(R.id.c001_year_end))
								.getCurrentItem() - 10, // 年
						1 + ((WheelView) this
								.findViewById(R.id.c001_month_end))
								.getCurrentItem(), // 月
						1 + ((WheelView) this.findViewById(R.id.c001_day_end))
								.getCurrentItem()); // 日

				// Takes the text of the selected spinner view as the log-type name.
				String m_sOnclickName = ((TextView) ((Spinner)this.findViewById(R.id.c001_querytype))
						.getSelectedView()).getText().toString();
				// The name is translated to the 日志类型 code stored in the log table. It also decides
				// the extra columns added for three kinds of check.
				String mapString=mapSpell(m_sOnclickName);
				String sFieldList = getString(R.string.c001_securitcheck);
				if(m_sOnclickName.equals("场站关键位置检查")){
					sFieldList += ",场站名称,评价,备注";
				}else if(m_sOnclickName.equals("从业人员检查")||m_sOnclickName.equals("家访情况检查")){
					sFieldList += ",从业资格证号";
				}
				sParam.append("select ").append(sFieldList).append(" from 安全生产日志");

				sParam.append(" where ").append(" (时间>='").append(datefrom)
						.append("') ").append(" and (时间<='")
						.append(dateend).append("') ")
						.append(" and (日志类型='")
						.append(mapString).append("') ");
				
				sParam.append(" order by 流水号 desc ");

				Intent intent = new Intent("bpower.mobile.w006201_reportold",
						Uri.parse(String.format("calltype://%s", callformtype)));
				// 传递标题名称
				intent.putExtra("m_sOnclickName", m_sOnclickName);
				// 传递查询条件
				intent.putExtra("QueryCondition", sParam.toString());
				intent.putExtra("parantCalltype", callformtype);
				startActivity(intent);
				return;
			}
			// 安全会议培训查询
			else if ("w009106".equals(this.callformtype)) {
				StringBuffer sParam = new StringBuffer();
				// 查询条件
				Calendar calendar = Calendar.getInstance();
				// 开始时间
				String datefrom = String.format("%s-%s-%s 00:00:00", calendar
						.get(Calendar.YEAR)
						+ ((WheelView) this
								.findViewById(R.id.c001_year_from))
								.getCurrentItem() - 10, // 年
						1 + ((WheelView) this
								.findViewById(R.id.c001_month_from))
								.getCurrentItem(), // 月
						1 + ((WheelView) this
								.findViewById(R.id.c001_day_from))
								.getCurrentItem()); // 日
				// 结束时间
				String dateend = String.format("%s-%s-%s 23:59:59", calendar
						.get(Calendar.YEAR)
						+ ((WheelView) this.findViewById(R.id.c001_year_end))
								.getCurrentItem() - 10, // 年
						1 + ((WheelView) this
								.findViewById(R.id.c001_month_end))
								.getCurrentItem(), // 月
						1 + ((WheelView) this.findViewById(R.id.c001_day_end))
								.getCurrentItem()); // 日
				// Meeting records are filtered only by the date window.
				sParam.append("select ")
						.append(this.getString(R.string.c001_securitmeeting))
						.append(" from 安全生产活动");

				sParam.append(" where ").append(" (时间>='").append(datefrom)
						.append("') ").append(" and (时间<='").append(dateend)
						.append("') ");
				sParam.append(" order by 活动流水号 desc ");
				Intent intent = new Intent("bpower.mobile.w006201_reportold",
						Uri.parse(String.format("calltype://%s", callformtype)));
				// 传递查询条件
				intent.putExtra("QueryCondition", sParam.toString());
				intent.putExtra("parantCalltype", callformtype);
				startActivity(intent);
				return;
			}
			// 检查记录查询
			else if("w009112".equals(callformtype)){
				Intent intent;
				// 查询条件
				Calendar calendar = Calendar.getInstance();
				// 开始时间
				String datefrom = String.format("%s-%s-%s 00:00:00", calendar
						.get(Calendar.YEAR)
						+ ((WheelView) this
								.findViewById(R.id.c001_year_from))
								.getCurrentItem() - 10, // 年
						1 + ((WheelView) this
								.findViewById(R.id.c001_month_from))
								.getCurrentItem(), // 月
						1 + ((WheelView) this
								.findViewById(R.id.c001_day_from))
								.getCurrentItem()); // 日
				// 结束时间
				String dateend = String.format("%s-%s-%s 23:59:59", calendar
						.get(Calendar.YEAR)
						+ ((WheelView) this.findViewById(R.id.c001_year_end))
								.getCurrentItem() - 10, // 年
						1 + ((WheelView) this
								.findViewById(R.id.c001_month_end))
								.getCurrentItem(), // 月
						1 + ((WheelView) this.findViewById(R.id.c001_day_end))
								.getCurrentItem()); // 日
				// 标题
				String m_sOnclickName = ((TextView) ((Spinner)this.findViewById(R.id.c001_querytype))
						.getSelectedView()).getText().toString();
				StringBuffer sParam = new StringBuffer();
				// Double-assessment records are matched three ways: the entered text against 考核对象,
				// the spinner label against 考核类型, and the user's organisation against 基层交管部门.
				sParam.append("select 流水号,考核对象,考核类型,上报日期 from 道路企业双考核考核记录表");
				sParam.append(" where ").append(" (上报日期>='").append(datefrom)
						.append("') ").append(" and (上报日期<='")
						.append(dateend).append("') ")
						.append(" and (考核对象 like '%")
						.append(((EditText) this
								.findViewById(R.id.c001_etdaolumingcheng))
								.getText().toString().replace("'", "''")).append("%')")
						.append("and (考核类型 like '%")
						.append(m_sOnclickName).append("%')")
						.append(" and 基层交管部门 like '%").append(ClientKernel.getKernel().getUserOrg().replace("'", "''")).append("%'");
				intent = new Intent("bpower.mobile.w006201_reportold",
						Uri.parse(String.format("calltype://%s", callformtype)));
				// 传递标题名称
				intent.putExtra("m_sOnclickName", m_sOnclickName);
				// 传递查询条件
				intent.putExtra("QueryCondition", sParam.toString());
				intent.putExtra("inspectviewtype", "view");
				intent.putExtra("parantCalltype", callformtype);
				intent.putExtra("isArea", true);
				this.startActivity(intent);
				return;
			}
		}

		// Reached by the fault types, including w006240 with nqry 0.
		String scon = genQueryParam(nqry);
		Intent intent = new Intent("bpower.mobile.w006201_report",
				Uri.parse(String.format("calltype://%s", "w006220")));

		intent.putExtra("QueryCondition", scon);
		intent.putExtra("ReadOnly", readonly);
		intent.putExtra("isFuJin", isfujin);
		intent.putExtra("isBiaoduan", isbiaoduan);
		intent.putExtra("parantCalltype", callformtype);
		this.startActivity(intent);
	}
	/**
	 * 把检查类型名称转成日志类型代码
	 */
	public static String mapSpell(String spText){
		// A chain of exact comparisons; any name not listed, including null, yields an empty code.
		return 
				"沿途检查".equals(spText)?"YTJC":
				"GPS监控检查".equals(spText)?"GPS":
				"班车行车日志".equals(spText)?"BAN":
				"包车行车日志".equals(spText)?"BAO":
				"客运场站检查".equals(spText)?"CZJC":
				"管理制度检查".equals(spText)?"GLZDJC":
				"车辆检查".equals(spText)?"CLJC":
				"从业人员检查".equals(spText)?"CYRYJC":
				"管理人员检查".equals(spText)?"GLRYJC":
				"培训情况检查".equals(spText)?"PXQKJC":
				"家访情况检查".equals(spText)?"JFQKJC":
				"安全工作会议检查".equals(spText)?"AQGZHYJC":
				"应急预案与演练情况检查".equals(spText)?"YJYAYYLQK":
				"事故报告级调查处理情况检查".equals(spText)?"SGBGJC":
				"场站台帐检查".equals(spText)?"CZTZJC":
				"场站关键位置检查".equals(spText)?"CZGJWZJC":
				"宣传培训情况检查".equals(spText)?"XCPXQKJC":
				"";
	}

	@Override
	public void onBackPressed() {
		// finish runs before the default back handling, so the screen closes either way.
		this.finish();
		super.onBackPressed();
	}

	/** 多点触屏：多指收拢时返回 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates beyond the tenth pointer are ignored.
		int count = event.getPointerCount() > MAX_TOUCHPOINTS ? MAX_TOUCHPOINTS
				: event.getPointerCount();
		float singleDist;
		float area;
		Float x[] = new Float[count];
		Float y[] = new Float[count];
		for (int i = 0; i < count; i++) {
			x[i] = event.getX(i);
			y[i] = event.getY(i);
		}

		// Masking strips the pointer-index bits, so secondary pointer down and up events reach
		// their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:

			if (bMultiPoint) {
				if (count > 2) {
					singleDist = PublicTools.spacing(event);

					area = PublicTools.area_of_polygon(count, x, y);

					// A pinch that shrinks the polygon area by more than 800 from the recorded
					// value triggers back navigation. Only gestures with three or more pointers
					// are measured.
					if (800.0F < (oldarea - area)) {
						super.onBackPressed();
					}

				}
			}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = PublicTools.spacing(event);
			if (count > 2) {
				// The area is recorded only with three or more pointers; otherwise oldarea keeps
				// its earlier value.
				oldarea = PublicTools.area_of_polygon(count, x, y);
			}
			bMultiPoint = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any one pointer ends tracking until another secondary pointer goes down.
			bMultiPoint = false;
			break;
		}

		// Always reports the event as consumed.
		return true;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_SQUARE) {
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Adapter for numeric wheels. Highlights the current value.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			// current is the index, not the value, of the item drawn highlighted; on the year
			// wheel, 10 is the current year.
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// currentItem holds the index from the latest getItem call, so an item is coloured
			// when that index equals currentValue.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index before delegating, so configureTextView can compare it.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for string based wheel. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Constructor
		 */
		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			// For the month wheels, current is the index of the current month, 0 to 11.
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// The same comparison as the numeric adapter, using the index stored by the latest
			// getItem call.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index before delegating, so configureTextView sees which month it is
			// drawing.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
