/*
 * Activity that shows a query form in a web view and turns what the user submits into a query
 * condition for a report list activity. The host of the launching Intent's data URI (callformtype)
 * sets the title, the option lists and the HTML page to load. onCreate builds m_jsonObject from
 * resource arrays, an optional fault-parameter INI file and the user's area property, then passes
 * it to iniView. The page calls back into onSubClick, which builds the condition (genQueryParamNew
 * for fault queries) and starts the report activity. onActivityResult relays any chosen values
 * back to this activity's caller with result code 20. m_condition is shared state: onCreate sets
 * it, and the query builders append it.
 */
package bpower.mobile.w006200_report;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.wheel.widget.WheelView;
import bpower.wheel.widget.adapters.NumericWheelAdapter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class C001_QueryMain extends BPowerBaseActivity implements View.OnClickListener {

	/**
	 * Upper bound on how many pointer coordinates onTouchEvent copies into its x and y arrays.
	 */
	private static final int MAX_TOUCHPOINTS=10;
	private float oldDist;
	/**
	 * Polygon area of three or more touch points at the last pointer-down; ACTION_MOVE compares
	 * the current area against it.
	 */
	private float oldarea;
	private boolean bMultiPoint=false;// 判断是否多点触摸
	
	public WebViewObject webViewObject;
	/**
	 * Request code for the road-name lookup started in w006300 mode; onActivityResult relays its
	 * result.
	 */
	public final int STATUS_CHAXUN = 500;
	private static final int ID_STOP = 559;
	private static final int ID_GONGJIAOZHANDIAN = 558;
	
	String titlename = "";
	String m_sonclickName = "";

	private String callformtype;
	/**
	 * Filled from R.array.c001_querytype and indexed by nQryType in genQueryParamNew; nQryType is
	 * a position in c001_querytype_guzhang, so both arrays must list their entries in the same
	 * order.
	 */
	private String[] aryquerytype;
	/**
	 * Extra SQL condition. It comes from the "QueryCondition" extra in the lookup modes, or from
	 * the user's area property when BPFaultParam.ini exists, and is appended to generated queries.
	 */
	private String m_condition;
	
	/**
	 * Option lists handed to the page as JSON under the keys 选择, 类别, 辖区, 故障 and 区域; the lookup
	 * modes return before any key is added, so they send "{}".
	 */
	JSONObject m_jsonObject = new JSONObject();
	public Handler handler = new Handler();
	
	private static final String FaultParam = PublicTools.PATH_BPOWER+ "BPFaultParam.ini";
	private INIFile iniFile;
	
	/**
	 * Wheel adapter that colours blue (opaque 0xff0000F0) the item whose index equals
	 * currentValue; getItem records the index before the superclass builds the view, so
	 * configureTextView can compare it.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of the item being configured
		int currentItem;
		// Index of the current day
		int currentValue;
		/**
		 * Constructor
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (this.currentItem == this.currentValue) {
				view.setTextColor(0xff0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			this.currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/** 单引号加倍，以便作为SQL字符串常量拼接 */
	private static String escapeSql(String value) {
		// Doubles single quotes so a value can sit inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Builds a full select over 安全设施故障 from the form values in hm, with filters chosen by
	 * callformtype; nQryType is the position of the chosen 类别 and 0 adds no next-step filter.
	 */
	private String genQueryParamNew(int nQryType,
			HashMap<String, String> hm) {
		StringBuffer sParam = new StringBuffer();

		String datefrom = null;
		String dateend = null;
		String sroad = null;
		String bselbao = null;
		String bselarea = null;

		try {
			// Widens the chosen days to whole-day bounds, e.g. a start day D becomes "D 00:00:00";
			// a missing key becomes the text "null" through %s.
			datefrom = String.format("%s 00:00:00", escapeSql(hm.get("开始日期")));
			dateend = String.format("%s 23:59:59", escapeSql(hm.get("结束日期")));

			sroad = hm.get("道路名称");
			bselbao = hm.get("本人报障信息");
			bselarea = hm.get("本人辖区故障");

		} catch (Exception e) {
			System.out.println("e is " + e.getMessage());
		}

		sParam.append("select ").append(getString(R.string.c001_queryfields))
				.append(" from 安全设施故障");

		// Both branches append the same time-range clause and differ only in whitespace, so every
		// query starts with the date range.
		if (!("w006220".equals(callformtype)|| "w006230".equals(callformtype))) {
			sParam.append(" where ")
					.append("(报障时间>='").append(datefrom).append("') ")
					.append(" and (报障时间<='").append(dateend).append("') ");
		} else {
			sParam.append(" where ")
					.append(" (报障时间>='").append(datefrom).append("') ")
					.append(" and (报障时间<='").append(dateend).append("') ");
		}

		// Only an empty string skips the road filter; a missing key is null, passes this test and
		// appends the text "null".
		if (!"".equals(sroad)) {
			sParam.append(" and (故障路名 like ").append("'%").append(escapeSql(sroad))
					.append("%') ");
		}
		// When the "own reports" option is "true", this restricts the results to the logged-in
		// user's name and organisation.
		if ("true".equals(bselbao) && ClientKernel.getKernel() != null) {
			sParam.append(" and 报障人='")
					.append(ClientKernel.getKernel()
							.getUserName()).append("'")
					.append(" and 报障单位='")
					.append(ClientKernel.getKernel().getUserOrg())
					.append("'");
		}

		if ("w006220".equals(callformtype)
				|| "w006250".equals(callformtype)
				|| "w006270".equals(callformtype)) {// 本人辖区故障
			// Own-area modes add m_condition only when the area option is "true" and the condition
			// is non-empty.
			if ("true".equals(bselarea)
					&& (m_condition != null)
					&& (!"".equals(m_condition))) {
				sParam.append(" and (").append(m_condition).append(") ");
			}
		}else if ("w006230".equals(callformtype)|| "w006260".equals(callformtype)|| "w006280".equals(callformtype)) {
			// Company modes match 接障企业 on the full organisation or on the part after the first
			// dot, e.g. "A.B" also matches "B"; a dot at index 0 leaves the short form equal to
			// the full one.
			String sOrg = ClientKernel.getKernel().getUserOrg();
			String sShortOrg = sOrg;
			if (sOrg.indexOf(".") > 0) {
				sShortOrg = sOrg.substring(sOrg.indexOf(".") + 1);
			}
			if ((m_condition != null) && (!"".equals(m_condition))) {
				sParam.append(" and (").append(m_condition).append(") ");
			}
			// For type 2 the query also accepts faults that have no assigned company (empty or
			// null).
			if (nQryType == 2) {
				sParam.append(" and (")
						.append(" 接障企业 ='").append(sShortOrg).append("' ")
						.append(" or  接障企业 ='").append(sOrg).append("' ")
						.append(" or  接障企业 =''").append(" or  接障企业  is null) ");
			} else {
				sParam.append(" and (")
						.append(" 接障企业 ='").append(sShortOrg).append("' ")
						.append(" or  接障企业 ='").append(sOrg).append("') ");
			}
		}
		
		// Uses the same index to pick the next-step name, so nQryType must be within
		// aryquerytype's length.
		if (nQryType > 0) { // 按下一处理环节筛选
			sParam.append(" and (下一处理环节='")
					.append(aryquerytype[nQryType]).append("')");
		}

		// Facility category per mode; other modes get no category filter.
		if ("w006270".equals(callformtype)|| "w006280".equals(callformtype)) {
			sParam.append(" and (设施类别='公交设施')");
		} else if ("w006260".equals(callformtype)
				|| "w006250".equals(callformtype)
				|| "w006310".equals(callformtype)) {
			sParam.append(" and (设施类别='道路设施')");
		} else if ("w006220".equals(callformtype)
				|| "w006230".equals(callformtype)) {
			sParam.append(" and (设施类别='交通管理设施' or 设施类别='' or 设施类别 is null)");
		}

		sParam.append(" order by 故障编号 desc ");

		System.out.println("the param is " + sParam);
		return sParam.toString();
	}
	
	/**
	 * Rebuilds the day wheel for the selected year and month. Year item 10 is the current year,
	 * and the month item is 0-based. The day is clamped to the new month's length, e.g. day item
	 * 30 (31st) in a 30-day month becomes min(30, 31) = 30, which is item 29.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR,
				calendar.get(Calendar.YEAR) + year.getCurrentItem() - 10);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, calendar
				.get(Calendar.DAY_OF_MONTH) - 1));
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri uri = this.getIntent().getData();
		if (uri != null)
			callformtype = uri.getHost();

		// Set up the window layout
		int resid = R.string.c001_app_name_query;

		System.out.println("the callformtype is " + callformtype);
		if ("w006230".equals(callformtype)) {
			resid = R.string.c001_app_name_query_qiye;
		} else if ("w006240".equals(callformtype)) {
			resid = R.string.c001_app_name_query_banjie;
		}else if("w006260".equals(callformtype)) {
			resid = R.string.c001_app_name_query_qiye_daolu;
		}else if ("w006250".equals(callformtype)) {
			resid=R.string.c001_app_name_query_daolu;
		}else if ("w006280".equals(callformtype)) {
			resid=R.string.c001_app_name_query_qiye_gongjiao;
		}else if ("w006270".equals(callformtype)) {
			resid=R.string.c001_app_name_query_gongjiao;
		}else if ("w006300".equals(callformtype)) {
			// Road, stop and berth lookup modes take their condition from the extras and load
			// their page at once with the empty JSON object, skipping the option lists below.
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				m_condition = bundle.getString("QueryCondition");
			}
			resid=R.string.c001_app_name_biaozhundaolu;
			PublicTools.setActivityLayoutNew(this,R.layout.c001_reportactivitynew, getString(resid));
			this.iniView(m_jsonObject.toString(), getString(resid));
			return;
		}else if("w006400".equals(callformtype)){
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				m_condition = bundle.getString("QueryCondition");
			}
			resid=R.string.c001_app_name_gongjiaoxinxi;
			PublicTools.setActivityLayoutNew(this,R.layout.c001_reportactivitynew, getString(resid));
			this.iniView(m_jsonObject.toString(), getString(resid));
			return;
		}else if("w006500".equals(callformtype)){
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				m_condition = bundle.getString("QueryCondition");
			}
			resid=R.string.c001_app_name_tingcheweixinxi;
			PublicTools.setActivityLayoutNew(this,R.layout.c001_reportactivitynew, getString(resid));
			this.iniView(m_jsonObject.toString(), getString(resid));
			return;
		}else if("w006310".equals(callformtype)){
			resid=R.string.c001_app_name_query_daolu;
		}else if("w009105".equals(callformtype)){
			resid=R.string.c001_app_name_query_securitcheck;
		} else if("w009106".equals(callformtype)){
			resid=R.string.c001_app_name_query_securitmeeting;
		}else if("w009112".equals(callformtype)){
			resid=R.string.c001_watchinspect;
		}  

		PublicTools.setActivityLayoutNew(this,R.layout.c001_reportactivitynew, getString(resid));

		JSONArray array;
		int i;
		// Date-range choices for the page, under the key 选择.
		String[] datetype = getResources().getStringArray(R.array.c001_datetype);
		if (datetype != null) {
			array = new JSONArray();

			for (i=0;i<datetype.length; i++) {
				array.put(datetype[i]);
			}

			try {
				m_jsonObject.put("选择", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		aryquerytype = getResources().getStringArray(R.array.c001_querytype);
		
		if (aryquerytype != null) {
			array = new JSONArray();

			for (i=0;i<aryquerytype.length; i++) {
				array.put(aryquerytype[i]);
			}

			try {
				m_jsonObject.put("类别", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Fault-type list defaults to c001_querytype_guzhang. xiaquArray holds "否" in company
		// modes, "是" in own-area modes and stays empty otherwise; it is sent as 辖区.
		String[] ary = getResources().getStringArray(R.array.c001_querytype_guzhang);
		JSONArray xiaquArray = new JSONArray();
		if ("w006230".equals(callformtype)
				|| "w006260".equals(callformtype)|| "w006280".equals(callformtype) ) {
			xiaquArray.put("否");
			ary = getResources().getStringArray(R.array.c001_querytype_qiyeguzhang);
		}else if ("w006220".equals(callformtype)
				|| "w006250".equals(callformtype)|| "w006270".equals(callformtype)) {
			xiaquArray.put("是");
			ary = getResources().getStringArray(R.array.c001_querytype_guzhang);
		}else if ("w006240".equals(callformtype)) {
			ary = getResources().getStringArray(R.array.c001_querytype_banjieguzhang);
		}else if("w009105".equals(callformtype)){
			// w009105 takes its title and list section from the extras and reads the list from the
			// CEPARAM INI section named titlename followed by 列表.
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				titlename=bundle.getString("titlename");
				m_sonclickName=bundle.getString("onclickname");
			}
			PublicTools.setActivityTitle(this, m_sonclickName);
			INIFile m_cIniFile = new INIFile(ClientConst.CEPARAM_INI,"GBK");
			System.out.println("titlename is "+titlename);
			ary = PublicTools.getValuesFromIni(m_cIniFile,titlename+"列表");
		}else if("w009112".equals(callformtype)){
			ary = getResources().getStringArray(R.array.c001_array_inspect);
		}	
		
		// 辖区 and 故障 are added only when a list was found; a null ary leaves both keys out.
		if (ary != null) {
			JSONArray array1 = new JSONArray();
			for (int j=0;j<ary.length; j++) {
				array1.put(ary[j]);
			}
			try {
				m_jsonObject.put("辖区", xiaquArray);	
				m_jsonObject.put("故障", array1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// When the fault-parameter file exists, entries "1" to Count of section 辖区 become 区域. If
		// opening fails, the array stays empty and is still sent.
		if (PublicTools.fileExist(FaultParam)) {
			JSONArray yijiJsonArray = new JSONArray();
			String[] aryyijiquyu={};
			FileInputStream cFileIn;
			try {
				cFileIn = new FileInputStream(FaultParam);
				iniFile = new INIFile("BPFaultParam.ini",cFileIn, "GBK");
				int iCount = iniFile.getIntegerProperty("辖区", "Count", 0);
				aryyijiquyu = new String[iCount];
				for (int j=0;j<iCount; j++) {
					aryyijiquyu[j] = iniFile.getStringProperty("辖区", String.valueOf(j+1), "");
					yijiJsonArray .put(aryyijiquyu[j]);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			 try {
					m_jsonObject.put("区域", yijiJsonArray);	
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			 String userPropertyStr = ClientKernel.getKernel().getUserPropertyStr("个人参数.抢修区域");
			 
				try {
					// Replaces m_condition with the condition derived from the user's 个人参数.抢修区域
					// property; this runs only outside the early-return lookup modes.
					m_condition= PublicTools.getAreaCondition(userPropertyStr);
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		this.iniView(m_jsonObject.toString(), getString(resid));	 
		
	}

	/**
	 * Called with the page's submission. In lookup modes json is the plain search text; otherwise
	 * it is a JSON array of two-field objects that is flattened into hm by string operations.
	 */
	public void onSubClick(String json) {
		if ("w006300".equals(callformtype)) {
			Intent intent = null;
			String scon = "";
			StringBuffer sParam = new StringBuffer();
			String sroad ="";
			boolean readonly = false;
			
			sroad=json;
			// m_condition is placed first and must bring its own where clause; without it a where
			// clause is started here for the road-name match.
			if (m_condition != null && !"".equals(m_condition)) {
				sParam.append(m_condition).
				append(" and (道路名称 like ").append("'%").append(escapeSql(sroad)).append("%') ");
				}else {
					sParam.append("where (道路名称 like ").append("'%").append(escapeSql(sroad)).append("%') ");
				}
			scon = sParam.toString();
			 intent = new Intent("bpower.mobile.w006201_report", 
					Uri.parse(String.format("calltype://%s", "w006300")));
			 intent.putExtra("QueryCondition", scon);
			 System.out.println("the scon is "+scon);
			 intent.putExtra("ReadOnly", readonly);
			// The result comes back under STATUS_CHAXUN and is relayed to this activity's caller
			// in onActivityResult.
			startActivityForResult(intent, STATUS_CHAXUN);
			
		}else if("w006400".equals(callformtype)){
			String scon = "";
			StringBuffer sParam = new StringBuffer();
			String sroad ="";
			boolean readonly = false;
			
			sroad=json;
			if(m_condition != null && !"".equals(m_condition)){
				sParam.append(m_condition).
				append(" and (站点名称 like ").append("'%").append(escapeSql(sroad)).append("%') ");
				
			}else{
				sParam.append(" where (站点名称 like ").append("'%").append(escapeSql(sroad)).append("%') ");
				
			}
			scon = sParam.toString();
			 Intent intent = new Intent("bpower.mobile.w006201_report", 
						Uri.parse(String.format("calltype://%s", "w006290")));
			 intent.putExtra("QueryCondition", scon);
			 System.out.println("the scon is "+scon);
			 intent.putExtra("ReadOnly", readonly);
			startActivityForResult(intent, ID_GONGJIAOZHANDIAN);	 
		}else if("w006500".equals(callformtype)){
			String scon = "";
			StringBuffer sParam = new StringBuffer();
			String sroad ="";
			boolean readonly = false;
			
			sroad=json;
			if(m_condition != null && !"".equals(m_condition)){
				sParam.append(m_condition).
				append(" and (泊位号 like ").append("'%").append(escapeSql(sroad)).append("%') ");
				
			}else{
				sParam.append(" where (泊位号 like ").append("'%").append(escapeSql(sroad)).append("%') ");
				
			}
			scon = sParam.toString();
			// Berth lookup is answered under ID_STOP, whose result carries code and road.
			Intent intent = new Intent("bpower.mobile.w006201_report", 
					Uri.parse(String.format("calltype://%s", "w006500")));
		 intent.putExtra("QueryCondition", scon);
		 System.out.println("the scon is "+scon);
		 intent.putExtra("ReadOnly", readonly);
		startActivityForResult(intent, ID_STOP);	 
	}else {
			HashMap<String, String> hm = new HashMap<String, String>();

			String json1 = json;
			// 去出所有字符串中的引号
			String text = json1.replace("\"", "");
			// Input that does not start with "[" leaves hm empty, so every form value read later
			// is null.
			if (text.startsWith("[")) {
				text = text.replace("[{", "").replace("}]", "");
				System.out.println("json is " + text);
				String[] temp = text.split("\\},\\{");
				if (temp != null) {
					String[] kv;
					for (int i = 0; i < temp.length; i++) {
						kv = temp[i].split(",");
						System.out.println("the kv is " + kv[0]);
						String value = "";
						if (kv[1].split(":").length > 1) {
							value = kv[1].split(":")[1];
						}
						hm.put(kv[0].split(":")[1], value);
					}
				}
			}

			Intent intent = null;

			String scon = "";

			boolean readonly = false;
			boolean isfujin = false;
			boolean isbiaoduan = false;

			int nqry = 0;

			// Maps the chosen 类别 text to its position in c001_querytype_guzhang; an unmatched text
			// keeps 0, meaning no next-step filter.
			String[] ary = getResources().getStringArray(
					R.array.c001_querytype_guzhang);
			for (int i=0;i<ary.length; i++) {
				if (ary[i].equals(hm.get("类别"))) {
					nqry = i;
					break;
				}
			}
			// Own-area modes open the list read-only; company modes allow editing.
			if ("w006220".equals(callformtype) || "w006250".equals(callformtype)
					|| "w006270".equals(callformtype) ) 
			{
				readonly = true;
				
			} else if ("w006230".equals(callformtype)
					|| "w006260".equals(callformtype)|| "w006280".equals(callformtype) ) {
				readonly = false;
			} 

			scon = genQueryParamNew(nqry, hm);
			
			// Fault queries always open the report activity in w006220 mode; parantCalltype tells
			// it the real mode, and no result is awaited.
			intent = new Intent("bpower.mobile.w006201_report", 
					Uri.parse(String.format("calltype://%s", "w006220")));

			intent.putExtra("QueryCondition", scon);

			intent.putExtra("ReadOnly", readonly);

			intent.putExtra("isFuJin", isfujin);
			intent.putExtra("isBiaoduan", isbiaoduan);
			intent.putExtra("parantCalltype", callformtype);

			startActivity(intent);
		}

	}

	/**
	 * Binds a WebViewObject to R.id.baozhangWebView with the JSON data and mode, sets its title
	 * before initWebView, then loads the page for the mode; every mode without its own page gets
	 * guzhangchaxun.html.
	 */
	public void iniView(String data, String sTitle) {

		System.out.println("the data is " + data);

		webViewObject = new WebViewObject(this, handler, R.id.baozhangWebView,
				data, callformtype);

		webViewObject.m_sTitle = sTitle;

		webViewObject.initWebView();
		// 设置Web视图
		if ("w006240".equals(callformtype)) {
			webViewObject.webViewloadSDCardData("", "banJieGuZhangChaXun.html");
		} else if("w006300".equals(callformtype)){
			webViewObject.webViewloadSDCardData("", "daolumingcheng.html");
		}else if("w006400".equals(callformtype)){
			webViewObject.webViewloadSDCardData("", "gongjiaomingcheng.html");
		}else if("w006500".equals(callformtype)){
			webViewObject.webViewloadSDCardData("", "tingcheweixinxi.html");
		}else {
			webViewObject.webViewloadSDCardData("", "guzhangchaxun.html");
		}

		PublicTools.setActivityTitleNew(this, sTitle, webViewObject.webView);
	}
	static final int ID_STOP_CHAXUN = R.id.c001_bchaxun;
	
	  @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data)
      {
         // Each branch acts only on result code 20 with data. It copies the chosen values into
         // this activity's own launch intent, returns it with code 20 and finishes, so the
         // selection reaches whoever opened this form.
         super.onActivityResult(requestCode, resultCode, data);
         
         if (requestCode == ID_STOP_CHAXUN) {
        	 if(resultCode == 20 && data!=null){
 				// Reads through getExtras() without a null check, so a result Intent with no
 				// extras would throw here.
 				String sretvalue = data.getExtras().getString("biaozhundaolu");
 				Intent intent= this.getIntent();
		        intent.putExtra("biaozhundaolu", sretvalue);
				this.setResult(20, intent);
				this.finish();
			}
			return;
         }else if (requestCode == STATUS_CHAXUN) {
 			if(resultCode == 20 && data!=null){
				String sretvalue = data.getExtras().getString("biaozhundaolu");
				Intent intent= this.getIntent();
		        intent.putExtra("biaozhundaolu", sretvalue);
				this.setResult(20, intent);
				this.finish();
			}
        	 return;
         }else if(requestCode==ID_STOP){
 			if(resultCode == 20 && data!=null){
 				// Berth lookup returns code and road.
 				Bundle b = data.getExtras();	
 				String code = b.getString("code");
 				String road = b.getString("road");
 				
 				Intent intent= this.getIntent();
 				intent.putExtra("code", code);
 				intent.putExtra("road", road);
				this.setResult(20, intent);
				this.finish();
			}
			return;
 		}else if(requestCode==ID_GONGJIAOZHANDIAN){
 			if(resultCode == 20 && data!=null){
 				// Stop lookup returns five stop fields, each forwarded under the same key.
 				Bundle b = data.getExtras();	
 				String sobjid= b.getString("zhandianbianhao");
 				String sobjname = b.getString("zhandianmingcheng");
 				String sobjzone = b.getString("zhandiansuoshuquyu");
 				String sobjfanwei= b.getString("zhandianfangwei");
 				String sobjzhandianluming = b.getString("zhandianluming");
 				Intent intent= this.getIntent();
 				intent.putExtra("zhandianbianhao",sobjid);
 				intent.putExtra("zhandianmingcheng", sobjname);
 				intent.putExtra("zhandiansuoshuquyu", sobjzone);
 				intent.putExtra("zhandianfangwei", sobjfanwei);
 				intent.putExtra("zhandianluming",sobjzhandianluming);
				this.setResult(20, intent);
				this.finish();
			}
 		}
 		
 		

 }

	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		// When no dialog is flagged (empty string), back is handed to the page's backBtnEvent
		// script rather than closing the activity.
		if ("".equals(webViewObject.constant.getIsDialog())) {
			webViewObject.webView.loadUrl("javascript:backBtnEvent()");
		}
	}

	@Override
	public void back() {
		// Finishes directly and calls the base back handling, bypassing the script hand-off in
		// onBackPressed.
		this.finish();
		super.onBackPressed();
	}

	/**
	 * Closes the screen on a pinch-in with three or more fingers. At a pointer-down the polygon
	 * area is recorded. A later move that shrinks it by more than 800 square pixels calls the base
	 * back handling. Two-finger gestures never close, and the event is always consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointer_count = event.getPointerCount();
		if (pointer_count>MAX_TOUCHPOINTS)
			pointer_count=MAX_TOUCHPOINTS;
		
		Float[] x=new Float[pointer_count];
		Float[] y=new Float[pointer_count];
		for (int i=0;i<x.length;i++)
		{
			x[i]=event.getX(i);
			y[i]=event.getY(i);
			
		}
		float newarea=0.0F;
		// Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_POINTER_DOWN:
				
				oldDist=PublicTools.spacing(event);
				if (pointer_count>2)
				{
				oldarea = PublicTools.area_of_polygon(pointer_count,x,y);
				}
				bMultiPoint=true;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any extra finger ends multi-point mode, so the area check stops until
				// the next pointer-down.
				bMultiPoint=false;
				break;
			
			case MotionEvent.ACTION_MOVE:
				if (bMultiPoint)
				{
					if (pointer_count > 2)
					{
						PublicTools.spacing(event);
						newarea = PublicTools.area_of_polygon(pointer_count,x,y);
						// 缩小
						if (800 < oldarea - newarea)
						{
							super.onBackPressed();
						}
					}
				}
				break;
				default: break;
		}
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			int orientation = this.getResources().getConfiguration().orientation;
		}
		super.onConfigurationChanged(newConfig);
	}
	
}
