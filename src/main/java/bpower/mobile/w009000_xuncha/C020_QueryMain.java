/*
 * Runs one query screen whose form is an HTML page in a WebViewObject, picking its title, options
 * and page from the host of the launching URI. For most types the page gets option lists as JSON
 * and later calls onSubClick with its fields; onSubClick builds an SQL string for the 巡查计划 table
 * and opens C020_QueryList. For w009280 and w009281 the page calls callFunction("查询"), which reads
 * the field names from BPGM.ini and asks the page for each one. setMessage collects the replies in
 * m_clickHM, and the last reply makes click build the table's query. The back key is passed to the
 * page, and a shrinking three-finger pinch closes the screen.
 */
package bpower.mobile.w009000_xuncha;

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
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.wheel.widget.WheelView;
import bpower.wheel.widget.adapters.NumericWheelAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 巡查 查询 MAIN
 */
public class C020_QueryMain extends BPowerBaseActivity implements View.OnClickListener {
	private static final int MAX_TOUCHPOINTS = 10;
	/**
	 * XML file on storage read through PublicTools.getStringArray; when a named array is missing
	 * from it, the same-named resource array is used instead.
	 */
	private static final String RES_LAW = PublicTools.PATH_BPOWER+"law_array.xml";
	private String m_res_law;
	/**
	 * Set when an extra pointer goes down and cleared when one lifts; pinch detection in
	 * ACTION_MOVE runs only while it is set.
	 */
	private boolean bMultiPoint = false;
	public WebViewObject webViewObject;
	private String callformtype;
	/**
	 * Baselines taken at ACTION_POINTER_DOWN; oldarea is measured only when more than two pointers
	 * are down.
	 */
	private float oldDist;
	private float oldarea;
	/**
	 * Option lists for the generic page: "选择" holds the date types and "故障" the query types;
	 * serialized and handed to WebViewObject in iniView.
	 */
	JSONObject m_jsonObject = new JSONObject();
	public Handler handler = new Handler();
	public String m_sTitle = "";
	/**
	 * Handed out in order by getElementObject; listNum is never reset, so each page request takes
	 * the next entry and must have one to take.
	 */
	public ArrayList<String> ElementObjectList = new ArrayList<String>();
	public int listNum = 0;
	/**
	 * m_MsCount counts replies received in setMessage and m_msTotal holds how many callFunction
	 * requested; equality triggers click.
	 */
	public int m_MsCount = 0;
	public int m_msTotal = 0;
	private INIFile	iniFile;
	private static final String GParam		= PublicTools.PATH_BPOWER+"BPGM.ini";
	/**
	 * Name of the last function the page called; setMessage uses it to decide whether a reply is a
	 * query field or a message to show.
	 */
	public String m_sFunc = "";
	public String callName = "";
	HashMap<String,String> m_clickHM = new HashMap<String,String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		Intent intent = getIntent();
		Uri uri = intent.getData();  
		if(uri != null) {
			 callformtype = uri.getHost();
		}
		m_res_law = PublicTools.file2String(new File(RES_LAW),"utf-8");
		int resid = R.string.c020_app_name_query;
		if("w009021".equals(callformtype)){
			resid = R.string.c020_app_name_query;
		}else if("w009080".equals(callformtype)){
			resid = R.string.c020_app_name_query_shujucaiji;
		}else if("w009090".equals(callformtype)){
			resid = R.string.c020_app_name_query_shujucaiji_jiapei;
		}else if("w009091".equals(callformtype)){
			resid = R.string.c020_app_name_query_shujucaiji_jiapei;
		}else if("w009280".equals(callformtype)){
			resid = R.string.c020_app_name_query_zhanyongwajue;
		}else if("w009281".equals(callformtype)){
			resid = R.string.c020_app_name_query_feidaolubiaozhi;
		}
		if("w009091".equals(callformtype)){
			String title = getResources().getString(resid);
			PublicTools.setActivityLayoutNew(this, R.layout.c001_reportactivitynew,title);
			m_sTitle = title;
		}else{
			PublicTools.setActivityLayoutNew(this, R.layout.c001_reportactivitynew,getString(resid));
			m_sTitle = getString(resid);
		}
		// Date type choices go into the options under "选择" for every type, though the two web-only
		// types return before those options are used.
		String[] datetype = getResources().getStringArray(R.array.c001_datetype);
		if(datetype != null){
			JSONArray array = new JSONArray();
			for(int i=0;i<datetype.length;i++){
				array.put(datetype[i]);
			}
			try {
				m_jsonObject.put("选择", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Default query-type list; only w009021 replaces it, and the other branches below fill
		// spinners instead.
		String[] ary = getResources().getStringArray(R.array.c001_querytype_guzhang);		
		if("w009021".equals(callformtype)){
			ary = getResources().getStringArray(R.array.c020_jihuazhuangtai);
		}else if("w009080".equals(callformtype)){
			String[] aryxiaqu = PublicTools.getStringArray(m_res_law, "shujucaiji_xiaqu");
			if(aryxiaqu == null){
				aryxiaqu = getResources().getStringArray(R.array.shujucaiji_xiaqu);
			}
			if (aryxiaqu != null) {
				Spinner spxiaqu = (Spinner) findViewById(R.id.c020_spduixiangxiaqu);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aryxiaqu);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spxiaqu.setAdapter(adapter);
				spxiaqu.setSelection(0);
	        }
			String[] aryzizhi = PublicTools.getStringArray(m_res_law, "shujucaiji_zizhi");
			if(aryzizhi == null){
				aryzizhi = getResources().getStringArray(R.array.shujucaiji_zizhi);
			}
			if (aryzizhi != null) {
				Spinner spzizhi = (Spinner) findViewById(R.id.c020_spzizhidengji);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aryzizhi);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spzizhi.setAdapter(adapter);
				spzizhi.setSelection(0);
	        }
		}else if("w009090".equals(callformtype) || "w009091".equals(callformtype)){
			String[] aryxiaqu = PublicTools.getStringArray(m_res_law, "shujucaiji_leixing_jiapei");
			if(aryxiaqu == null){
				aryxiaqu = getResources().getStringArray(R.array.shujucaiji_leixing_jiapei);
			}
			if (aryxiaqu != null) {
				Spinner spxiaqu = (Spinner) findViewById(R.id.c020_spjiapeileixing);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aryxiaqu);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spxiaqu.setAdapter(adapter);
				spxiaqu.setSelection(0);
	        }
			if("w009090".equals(callformtype)){
				findViewById(R.id.c020_llyehumingcheng).setVisibility(View.VISIBLE);
			}else if("w009091".equals(callformtype)){
				findViewById(R.id.c020_lljiapeileixing).setVisibility(View.VISIBLE);
			}
		}else if("w009280".equals(callformtype)){
			// Returns early, so no "故障" entry is added and iniView is skipped; this page loads
			// with empty data.
			String sTitle = getString(resid);
			webViewObject = new WebViewObject(this,handler,R.id.baozhangWebView,"","daoLuWaJueChuXun");
			webViewObject.m_sTitle = sTitle;
			webViewObject.initWebView();
			webViewObject.webViewloadSDCardData("", "daoLuWaJueChuXun.html");
			return;
		}else if("w009281".equals(callformtype)){
			String[] aryxiaqu = PublicTools.getStringArray(m_res_law, "daoluxuke_xingzhengquyu");
			if(aryxiaqu == null){
				aryxiaqu = getResources().getStringArray(R.array.daoluxuke_xingzhengquyu);
			}
			// Packs the regions as {"key":"行政区域","value":[...]} into ElementObjectList, from which
			// the page fetches them through getElementObject.
			if (aryxiaqu != null) {
				JSONObject nameObject = new JSONObject(); //建立JSONObject对象  
		         JSONArray  nameArray  = new JSONArray();  //建立JSONArray对象  
		         for ( int i = 0; i < aryxiaqu.length; i++ ) {  
		             nameArray.put( aryxiaqu[i] );        //放入JSON数组当中  
		         }     
		         try  
		         {  
		             nameObject.put( "key" , "行政区域" );  
		             nameObject.put( "value" , nameArray );  
		         } catch  ( JSONException e) {  
		             e.printStackTrace();  
		         }  
		         ElementObjectList.add(nameObject.toString());  
	        }
			String sTitle = getString(resid);
			webViewObject = new WebViewObject(this,handler,R.id.baozhangWebView,"","daoLuWaJueChuXun");
			webViewObject.m_sTitle = sTitle;
			webViewObject.initWebView();
			webViewObject.webViewloadSDCardData("", "daoLuBiaoZhiChuXun.html");
			return;
		}
		if (ary != null) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < ary.length; i++) {
				array.put(ary[i]);
			}
			try {
				m_jsonObject.put("故障", array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		iniView(m_jsonObject.toString());
	}
	/**
	 * Creates the WebViewObject with the serialized options and callformtype, then loads
	 * jihuachaxun.html; onCreate calls it last, after the title has been stored.
	 */
	public void iniView(String data){
		System.out.println("the data is "+data);
		webViewObject = new WebViewObject(this,handler,R.id.baozhangWebView,data,callformtype);
		webViewObject.m_sTitle = m_sTitle;
		webViewObject.initWebView();
		webViewObject.webViewloadSDCardData("", "jihuachaxun.html");
	}
	/**
	 * The page sends a JSON array of {key,value} objects, parsed here by string splitting rather
	 * than a JSON parser.
	 */
	public void onSubClick(String json){
		HashMap<String,String> hm = new HashMap<String,String>();
		// Example: [{"key":"类别","value":"x"},{"key":"计划名称","value":""}] becomes key:类别,value:x and
		// key:计划名称,value: after the quotes, brackets and braces are stripped; the entries then map
		// 类别 to x and 计划名称 to "".
		String s = json.replace("\"", "");
		String[] temp;
		if(s.startsWith("[")){
			s = s.replace("[{", "").replace("}]", "");
			System.out.println("json is "+s);
			temp = s.split("\\},\\{");
			if(temp != null){
				for(int i=0;i<temp.length;i++){
					// Each entry must hold the key first and the value second, with no comma
					// inside either, because kv[0] and kv[1] are taken by position.
					String[] kv =temp[i].split(",");
					System.out.println("the kv is "+kv[0]);
					String value = "";
					// An empty value leaves "value" with nothing after the colon, so split gives
					// one part and the value stays "".
					if(kv[1].split(":").length > 1 ){
						value = kv[1].split(":")[1];
					}
					hm.put(kv[0].split(":")[1], value);
				}
			}
		}
		// If 类别 matches no entry of c020_jihuazhuangtai, nqry stays 0 and the query filters on
		// state 0.
		boolean readonly = false;
		int nqry = 0;
		String[] ary = getResources().getStringArray(R.array.c020_jihuazhuangtai);
		for(int i=0;i<ary.length;i++){
			if(ary[i].equals(hm.get("类别"))){
				nqry = i;
				break;
			}
		}
        String scon = genQueryParamNew(nqry,hm);
        // Opens the list screen with host w009021, passing the SQL text as QueryCondition and
        // ReadOnly as false.
        Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_QueryList", Uri.parse(String.format("calltype://%s", "w009021")));
        intent.putExtra("QueryTable", "巡查计划");
        intent.putExtra("QueryCondition", scon);
        intent.putExtra("ReadOnly", readonly); 
        startActivity(intent);
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public void onBackPressed(){
		System.out.println("onBackPressed");
		// Back is forwarded to the page's backBtnEvent only when getIsDialog returns an empty
		// string; otherwise the key does nothing here, and back() is the method that finishes the
		// activity.
		if("".equals(webViewObject.constant.getIsDialog())){
			 webViewObject.webView.loadUrl("javascript:backBtnEvent()");
		}
	};
	@Override
	public void back(){
		super.finish();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		// Caps the sampled pointers at MAX_TOUCHPOINTS so the coordinate arrays never exceed ten
		// entries.
		if(pointerCount > MAX_TOUCHPOINTS) pointerCount = MAX_TOUCHPOINTS;
		@SuppressWarnings("unchecked")
		Float x[] = new Float[pointerCount];
		@SuppressWarnings("unchecked")
		Float y[] = new Float[pointerCount];
		for(int i = 0;i < pointerCount;i++){
			x[i] = event.getX(i);
			y[i] = event.getY(i);
		}
		// Masking the action keeps the pointer index bits out, so ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP match for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_POINTER_DOWN:
							oldDist = PublicTools.spacing(event);
							if(pointerCount > 2) oldarea = PublicTools.area_of_polygon(pointerCount, x, y);
							bMultiPoint = true;
							break;
			case MotionEvent.ACTION_POINTER_UP:
							bMultiPoint = false;
							break;
			case MotionEvent.ACTION_MOVE:
							if(bMultiPoint && pointerCount > 2){
								float newDist = PublicTools.spacing(event);
								float newarea = PublicTools.area_of_polygon(pointerCount, x, y);
								// a pinch that shrinks the touched area goes back
								if (800 < oldarea-newarea){
									super.onBackPressed();
								}
							}
							break;
		}
		return true;
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
  		}else{
  			int i = getResources().getConfiguration().orientation;
		}
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Wheel adapter whose item at index currentValue is drawn in a highlight color and every item
	 * uses a sans-serif face.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter{
	        // Index of current item
	        int currentItem;
	        // Index of item to be highlighted
	        int currentValue;
	        /**
	         * Constructor
	         */
	        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
	                super(context, minValue, maxValue);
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
	                // Records the index before delegating, so configureTextView, called while the
	                // view is built, compares the index of the item being drawn.
	                currentItem = index;
	                return super.getItem(index, cachedView, parent);
	        }
	}
	
	/**
	 * The year wheel is offset by ten, so item 10 is the current year and item 12 two years ahead;
	 * the month item is used as the zero-based Calendar month.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem()-10);
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // For month item 1 in a non-leap year maxDays is 28; the current day of the month minus
        // one becomes the highlighted index.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        DateNumericAdapter dayAdapter = new DateNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH)-1);
        day.setViewAdapter(dayAdapter);

        // Keeps the selected day in range: with the wheel on the 31st (index 30) and a 30-day
        // month, curDay is min(30, 31) = 30 and the wheel moves to index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem()+1);
        day.setCurrentItem(curDay-1, true);
	}
	@Override
	public String getElementObject(String name) {
		return ElementObjectList.get(listNum++);
	}
	@Override
	public void callFunction(String name,String webMessage) {
		System.out.println("c002 callFunction");
		m_sFunc = name;
		// Reset before any request goes out, so replies from an earlier query do not count toward
		// this one.
		m_MsCount = 0;
		if("查询".equals(name)){
			if("w009280".equals(callformtype)){
				callName = "占用挖掘道路";
			}else if("w009281".equals(callformtype)){
				callName = "道路标志";
			}
			try {
				FileInputStream cFileIn = new FileInputStream(GParam);
				iniFile = new INIFile("BPGM.ini", cFileIn,"GBK");
			} catch (FileNotFoundException e) {
				PublicTools.displayLongToast(String.format("打开文件%s失败", GParam));
				return;
			}
			// The INI section is callName plus name, e.g. 道路标志查询; Count gives the number of field
			// names stored under keys 1 to Count. With Count 0 no request is sent and click is
			// never reached.
			int iCount =iniFile.getIntegerProperty(callName+name, "Count", 0);
			String[] aryyuanyin = new String[iCount];
			m_msTotal = iCount;
			for(int i=0;i<iCount;i++){
				aryyuanyin[i] = iniFile.getStringProperty(callName+name, String.valueOf(i+1), "");
				System.out.println("Message is "+aryyuanyin[i]);
				// Each getMessage call asks the page for one field; the page answers through
				// setMessage.
				webViewObject.webView.loadUrl("javascript:getMessage('"+aryyuanyin[i]+"','"+webMessage+"')");
			}
		}else if("showMessage".equals(name)){
			webViewObject.webView.loadUrl("javascript:getMessage('showMessage','"+webMessage+"')");
		}
	}
	@Override
	public void setMessage(String col, String message) {
		if("查询".equals(m_sFunc)){
			m_clickHM.put(col, message);
			m_MsCount++;
			if(m_MsCount == m_msTotal){
				click(m_sFunc);
			}
		}else if("showMessage".equals(m_sFunc)){
			PublicTools.displayLongToast(message);
		}
		
	}
	/**
	 * Only w009280 and w009281 open a list; any other type does nothing.
	 */
	public void click(String sfunc){
		if("w009280".equals(callformtype)){
			Intent intent=new Intent("bpower.mobile.w009000_xuncha.C020_QueryList",Uri.parse(String.format("calltype://%s", "w009280")));
			intent.putExtra("QueryTable", "行政审批台帐");
			intent.putExtra("QueryCondition", genQueryParam_zhanyongwajue(0));
			startActivity(intent);
		}else if("w009281".equals(callformtype)){
			Intent intent=new Intent("bpower.mobile.w009000_xuncha.C020_QueryList",Uri.parse(String.format("calltype://%s", "w009281")));
			intent.putExtra("QueryTable", "非道路标志准予许可案件数");
			intent.putExtra("QueryCondition", genQueryParam_feidaolubiaozhi(0));
			startActivity(intent);
		}
	}
	// doubles single quotes so a value stays inside its SQL string literal
	private static String escapeSql(String value){
		// A null passes through, and StringBuffer.append then writes the text null into the query,
		// so an absent field becomes a filter like '%null%'.
		if(value == null){
			return null;
		}
		return value.replace("'", "''");
	}
	/**
	 * For nQryType 1 the filter is 计划状态='1', while 3 selects states 0, 1 and 2; results are newest
	 * plan number first.
	 */
	private String  genQueryParamNew(int nQryType,HashMap<String,String> hm){
		StringBuffer sParam = new StringBuffer();
		String sroad = hm.get("计划名称");
		sParam.append("select 计划编号,计划名称,计划状态,开始时间,结束时间,巡查人员 ");
		sParam.append(" from 巡查计划");
		sParam.append(" where ");
        sParam.append(" (巡查日期>='").append(escapeSql(hm.get("开始日期"))).append("') ");
        sParam.append(" and (巡查日期<='").append(escapeSql(hm.get("结束日期"))).append("') ");
        // The parenthesis opened before the first 巡查人员 comparison is closed by the "')" that
        // starts both appends below, so those appends must follow these lines.
        sParam.append(" and (巡查人员='").append(ClientKernel.getKernel().getUserName()).append("'");
        sParam.append(" or 巡查人员='").append(ClientKernel.getKernel().getUserFullName());
		if(nQryType == 3){
			sParam.append("') and 计划状态 in (0,1,2)");
		}else{
			sParam.append("') and 计划状态='").append(nQryType).append("'");
		}
		// The name filter is added only for a non-empty name; "".equals(null) is false, so a null
		// name also skips it.
		if(!"".equals(sroad) && sroad != null){
	        sParam.append(" and (计划名称 like " ).append("'%").append(escapeSql(sroad)).append("%') ");
		}
        sParam.append(" order by 计划编号 desc ");
		return sParam.toString(); 
	}
	/**
	 * Filters on a fixed sub-item code and the 已办结 state; an empty field gives '%%', which matches
	 * any non-null value. nQryType is not used.
	 */
	private String genQueryParam_zhanyongwajue(int nQryType){
		StringBuffer sParam = new StringBuffer();
		String sdidian = m_clickHM.get("申请单位");
		String sbianhao = m_clickHM.get("证照编号");
		String sneirong = m_clickHM.get("许可正文");
		String sshenqingren = m_clickHM.get("申请人");
		
		System.out.println("didian is "+sdidian+" sbianhao is "+sbianhao+" sneirong is "+sneirong+" sshenqingren is "+sshenqingren);
		sParam.append("select 行政审批电脑编号,证照编号,盖章名称,发证机关,来文单位,联系人,联系人电话,有效期限,承办人拟文正文,行政审批事项名称 from 行政审批台帐 ");
		sParam.append(" where (行政审批子事项编号='").append("33111").append("' and 当前状态='").append("已办结").append("'");
		sParam.append(" and (来文单位 like '%").append(escapeSql(sdidian)).append("%')");
		sParam.append(" and 承办人拟文正文 like '%").append(escapeSql(sneirong)).append("%'");
		sParam.append(" and 证照编号 like '%").append(escapeSql(sbianhao)).append("%'");
		sParam.append(" and 联系人 like '%").append(escapeSql(sshenqingren)).append("%') order by 证照编号 desc");
		System.out.println("sql is "+sParam.toString());
        return sParam.toString(); 
	}
	/**
	 * The 单位 value filters 准予行政许可地点, where a null location also passes, and the 行政区域 value filters
	 * the 单位 column.
	 */
	private String genQueryParam_feidaolubiaozhi(int nQryType){
		StringBuffer sParam = new StringBuffer();
		String sdidian = m_clickHM.get("单位");
		String squyu = m_clickHM.get("行政区域");
		String sneirong = m_clickHM.get("内容");
		String sshenqingren = m_clickHM.get("申请人");
		sParam.append("select 流水号,审批结果,单位,申请人,准予行政许可的非道路标志版面内容,准予行政许可决定书文号,备注,准予行政许可块数,准予行政许可地点,准予行政许可期限 from 非道路标志准予许可案件数 ");
		sParam.append(" where ((准予行政许可地点 like '%").append(escapeSql(sdidian)).append("%' or 准予行政许可地点 is null)");
		sParam.append(" and 准予行政许可的非道路标志版面内容 like '%").append(escapeSql(sneirong)).append("%'");
		sParam.append(" and 申请人 like '%").append(escapeSql(sshenqingren)).append("%')");
		sParam.append(" and 单位 like '%").append(escapeSql(squyu)).append("%'");
		return sParam.toString();
	}
}
