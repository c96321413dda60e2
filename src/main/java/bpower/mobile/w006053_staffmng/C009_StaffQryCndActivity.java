/*
 * The activity hosts a WebView page and connects it to remote user queries and result screens.
 * When the isMain extra is false, it loads a detail page and fetches active users of type '执法人员'
 * on a worker thread. onRowFinish groups those users by 单位 into two parallel lists, and setManList
 * turns them into two JSON strings that the page pulls through getElementObject. When isMain is
 * true, it loads a search page chosen by the UserType extra. The page calls callFunction, which
 * reads column names from BPGM.ini and asks the page for each value; setMessage collects the
 * answers, and click starts C010_StaffQryResultActivity, whose result onActivityResult passes on.
 */
package bpower.mobile.w006053_staffmng;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import bpower.common.INIFile;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.MemoryDatasetExport;
import bpower.mobile.packet.MemoryDatasetWalk;
import bpower.mobile.packet.PacketDBFieldValue;
import bpower.mobile.packet.PacketDBValueList;
import bpower.mobile.packet.PacketDatasetExport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C009_StaffQryCndActivity extends BPowerRPCActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {
	/**
	 * Executor IDs, handed to setID and matched again in onREDone and onREError to tell which
	 * request finished.
	 */
	private final static int ID_GETMANLIST  = 902;
	private final static int ID_QUERY       = 1001;  
	/**
	 * INI file that is reopened on every callFunction that needs column names.
	 */
	private final static String GParam = PublicTools.PATH_BPOWER + "BPGM.ini";
	private final static String RES_MAP = PublicTools.PATH_BPOWER
			+ "map_array.xml";

	/**
	 * Created on the UI thread and passed to WebViewObject.
	 */
	private Handler handler = new Handler();
	public WebViewObject webViewObject;
	public double mLat;
	public double mLng;
	public String m_sResult = "";
	public String OrgsResult = "";
	public String PersonResult = "";
	/**
	 * Maps a column name to the value the page returned for it. It is never cleared, so a key the
	 * page does not resend keeps the value from an earlier query.
	 */
	HashMap<String, String> m_clickHM = new HashMap<String, String>();

	/**
	 * Queue of JSON strings that getElementObject hands out in order, using listNum as the read
	 * cursor.
	 */
	public ArrayList<String> ElementObjectList = new ArrayList<String>();
	public int listNum = 0;
	/**
	 * Answers received and answers expected for the current callFunction. callFunction resets the
	 * count and sets the total from the INI Count.
	 */
	public int m_MsCount = 0;
	public int m_msTotal = 0;
	public String m_sFunc = "";

	private String m_res_map; 
	private Intent m_Intent;
	private boolean mIsMain;
	private String mUserType;
	private INIFile iniFile;

	private MobileDataProvider m_dbresult;
	/**
	 * Cursor over local query results. QueryPoliceExecutor closes the previous one before it
	 * builds a new one.
	 */
	private Cursor m_cQueryResult;

	public String getM_sResult() {
		return m_sResult;
	}

	public void setM_sResult(String m_sResult) {
		this.m_sResult = m_sResult;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("oncreate");
		PublicTools.setActivityLayout(this, R.layout.c001_reportactivitynew,
				getString(R.string.c009_app_name));
		String sTitle = getString(R.string.c009_app_name);
		m_Intent = getIntent();
		// The extra defaults to false, so a launch without it runs in list mode.
		mIsMain = m_Intent.getBooleanExtra("isMain", false);
		mUserType = m_Intent.getStringExtra("UserType");
		System.out.println();
		if(mIsMain) sTitle = "查找地图" ;

		webViewObject = new WebViewObject(this, handler,
				R.id.baozhangWebView, "", "renyuan");
		webViewObject.m_sTitle = sTitle ;
		webViewObject.initWebView();
		
		// These lists must exist before getPoliceAndOrg runs, because the executor clears and
		// refills them on its worker thread.
		m_OrgList = new ArrayList<String>();
		m_PoliceList = new ArrayList<ArrayList<String>>();
		
		if(!mIsMain){
			webViewObject.webViewloadSDCardData("", "personDetail.html");
			// The page loads first. The list data arrives later, when onREDone calls setManList.
			getPoliceAndOrg();
		}else{
			m_res_map = PublicTools.file2String(new File(RES_MAP), "utf-8");
			// Coordinates default to 0 when absent. They are only forwarded to the result activity
			// as lng and lat.
			mLat = m_Intent.getDoubleExtra("lat", 0);
			mLng = m_Intent.getDoubleExtra("lng", 0);
			System.out.println("usertype is "+ mUserType);
			// The user type picks the page. Any other value, including a missing extra, shows a
			// toast and closes the activity.
			if("基层单元巡查人员".equals(mUserType))
				webViewObject.webViewloadSDCardData("", "globalMapSearch.html");
			else if("执法人员".equals(mUserType)){
				webViewObject.webViewloadSDCardData("", "globalMapSearch_zhiFa.html");
			}else if("抢修企业".equals(mUserType)){
				webViewObject.webViewloadSDCardData("", "globalMapSearch_qiYe.html");
			}else{
				PublicTools.displayLongToast("无法获取用户类型");
				C009_StaffQryCndActivity.this.finish();
			}
		}
	}
	
	/**
	 * Parallel lists: m_PoliceList.get(i) holds the names that belong to the organisation
	 * m_OrgList.get(i).
	 */
	private ArrayList<String> m_OrgList = null;
	private ArrayList<ArrayList<String>> m_PoliceList = null;

	/**
	 * Starts the fetch. onREBegin shows the wait dialog, and onREDone calls setManList on success.
	 */
	public void getPoliceAndOrg(){
		System.out.println("getPoliceAndOrg");
		GetManListExecutor cExecutor = new GetManListExecutor(this, 0);
		cExecutor.setID(ID_GETMANLIST);
		cExecutor.start();
	}

	/**
	 * Example: rows (n1,o1), (n2,o1), (n3,o2) give {"key":"单位名称","value":["o1","o2"]} and
	 * {"key":"人员姓名","value":{"o1":["n1","n2"],"o2":["n3"]}}.
	 */
	private void setManList(){
		System.out.println("setManList");
		JSONObject orgsObject = new JSONObject(); 
		JSONObject personObject = new JSONObject();
		JSONArray firstArray = new JSONArray();
		JSONObject secObject = new JSONObject();
		for(int i = 0; i<m_OrgList.size() ; i++){
			firstArray.put(m_OrgList.get(i));		
			// Relies on both lists having the same length and order, which onRowFinish maintains.
			ArrayList<String> yValues = m_PoliceList.get(i);
			JSONArray array1 = new JSONArray();
			for(int j = 0 ; j < yValues.size() ; j++ ){
				array1.put(yValues.get(j));
			}
			try {
				secObject.put(m_OrgList.get(i),array1);
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		}
		try {
			orgsObject.put("key", "单位名称");
			orgsObject.put("value", firstArray);
			personObject.put("key", "人员姓名");
			personObject.put("value", secObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OrgsResult = orgsObject.toString();
		PersonResult = personObject.toString();

		// The order matters: getElementObject returns the organisation JSON on the first
		// non-usertype request and the person JSON on the second.
		ElementObjectList.add(OrgsResult.toString());
		ElementObjectList.add(PersonResult.toString());
		// Tells the page the data is ready; the page then asks for it through getElementObject.
		webViewObject.webView.loadUrl("javascript:DataReady('true')");
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the organisation spinner reacts. Its position indexes m_PoliceList because that
		// list is kept in step with m_OrgList.
		if (parent.getId() == R.id.c009_org) {
			ArrayList<String> yValues = m_PoliceList.get(position) ;
			Spinner spSubType = (Spinner) findViewById(R.id.c009_name);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, yValues);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spSubType.setAdapter(adapter);
		} 
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.c009_query) {
			String sOrgName = PublicTools.getSpText(this, R.id.c009_org);
			String sName = PublicTools.getSpText(this, R.id.c009_name);
			Intent intent = new Intent().setClass(
					C009_StaffQryCndActivity.this,
					C010_StaffQryResultActivityOld.class)
					.putExtra("OrgName", sOrgName).putExtra("Name", sName);
			startActivity(intent);
		}

		if (v.getId() == R.id.c009_query1) {
			String sPhone = PublicTools.getTextViewText(this, R.id.c009_phone);
			// An empty phone field shows a toast instead of opening the result screen.
			if (sPhone.equals("")) {
				PublicTools.displayToast("请录入手机或姓名！");
			} else {
				Intent intent = new Intent().setClass(
						C009_StaffQryCndActivity.this,
						C010_StaffQryResultActivityOld.class).putExtra("Phone",
						sPhone);
				startActivity(intent);
			}

		}
	}


	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		createWaitDialog(C009_StaffQryCndActivity.this, cExec, nID, null,
				"正在取执法人员及单位列表……", false);
	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult) {
		// The base class handles the executor first; after that, only the list fetch needs
		// follow-up here.
		super.onREDone(cExec, nID, cResult);
		System.out.println("onredone");
		switch (nID) {
		case ID_GETMANLIST:
			setManList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode,
			String sError) {
		super.onREError(cExec, nID, nCode, sError);

		// 3: the wait was cancelled
		if (BPowerRemoteExecutor.ERR_CANCELED == nCode) {
			PublicTools.displayToast("已取消");
		} else {
			String sMsg;
			switch (nID) {
			case ID_GETMANLIST:
				sMsg = "取执法人员列表";
				break;
			default:
				sMsg = "未知操作";
				break;
			}
			// The executor's own cancel flag separates a user cancel from a real failure in the
			// message text.
			if (cExec.isCanceled()) {
				PublicTools.displayToast("已取消'" + sMsg + "'操作!");
			} else {
				PublicTools.displayToast(String.format("'" + sMsg + "'操作失败: %s",
						sError));
			}
			// Any error other than ERR_CANCELED closes the activity, because the page cannot work
			// without the list.
			this.finish();
		}
	}

	/**
	 * Called by the page. "usertype" is answered directly from mUserType; any other name is
	 * ignored, and the next queued string is returned. Example: the first such call returns
	 * OrgsResult, and the second returns PersonResult.
	 */
	@Override
	public String getElementObject(String name) {
		// 为WebView提供数据
		System.out.println("name is "+ name);
		System.out.println("PersonResult is " + PersonResult);
		
		if ("usertype".equals(name)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("key", "usertype");
				jsonObject.put("value", mUserType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println("mUserType is " + mUserType);
			return jsonObject.toString();
		}

		return ElementObjectList.get(listNum++);
	}

	/**
	 * m_sFunc is saved so that setMessage knows which query the page's answers belong to.
	 */
	@Override
	public void callFunction(String name, String webMessage) {
		System.out.println("callfunction");
		System.out.println("type is "+ mUserType);
		m_sFunc = name;
		m_MsCount = 0;
		// The INI section is named after the function. Its Count entry and its keys "1" to Count
		// list the columns to request. Example: Count=2 reads keys "1" and "2", sends two
		// getMessage calls and sets m_msTotal to 2.
		if ("查询1".equals(name) || "查询2".equals(name)) {
			try {
				FileInputStream cFileIn = new FileInputStream(GParam);
				iniFile = new INIFile("BPGM.ini", cFileIn, "GBK");
			} catch (FileNotFoundException e) {
				PublicTools.displayLongToast(String.format("打开文件%s失败", GParam));
				// If the file cannot be opened, no request is sent and the counters stay reset.
				return;
			}
			int iCount = iniFile.getIntegerProperty(name, "Count", 0);
			String[] aryyuanyin = new String[iCount];
			// With Count 0, no request is sent and setMessage never reaches click.
			m_msTotal = iCount;
			for (int i = 0; i < iCount; i++) {
				aryyuanyin[i] = iniFile.getStringProperty(name,
						String.valueOf(i + 1), "");
				webViewObject.webView
						.loadUrl("javascript:getMessage('" + aryyuanyin[i]
								+ "','" + webMessage + "')");
			}
		} else if ("showMessage".equals(name)) {
			webViewObject.webView
					.loadUrl("javascript:getMessage('showMessage','"
							+ webMessage + "')");
		} else if ("查找人员".equals(name) || "查找案件".equals(name)
				|| "查找".equals(name)) {
			try {
				FileInputStream cFileIn = new FileInputStream(GParam);
				iniFile = new INIFile("BPGM.ini", cFileIn, "GBK");
			} catch (FileNotFoundException e) {
				PublicTools.displayLongToast(String.format("打开文件%s失败", GParam));
				return;
			}
			// The find functions read the section named after the user type, not after the
			// function.
			int iCount = iniFile.getIntegerProperty(mUserType, "Count", 0);
			String[] aryyuanyin = new String[iCount];
			m_msTotal = iCount;
			for (int i = 0; i < iCount; i++) {
				aryyuanyin[i] = iniFile.getStringProperty(mUserType,
						String.valueOf(i + 1), "");
				System.out.println(">>>>>>>>>>>>>>.. " + aryyuanyin[i]);
				webViewObject.webView
						.loadUrl("javascript:getMessage('" + aryyuanyin[i]
								+ "','" + webMessage + "')");
			}
		}
	}

	/**
	 * Receives one column value per getMessage request that callFunction sent.
	 */
	@Override
	public void setMessage(String col, String message) {
		if ("查询1".equals(m_sFunc) || "查询2".equals(m_sFunc)) {
			m_clickHM.put(col, message);
			// The pre-increment makes click run on exactly the answer that brings the count up to
			// the total; with a total of 3, that is the third answer.
			if (++m_MsCount == m_msTotal){
				click(m_sFunc);
			}
		} else if ("showMessage".equals(m_sFunc)) {
			PublicTools.displayLongToast(message);
		}else if("查找人员".equals(m_sFunc) || "查找案件".equals(m_sFunc)|| "查找".equals(m_sFunc)){
			System.out.println("message is "+ message);
			m_clickHM.put(col, message);
			if (++m_MsCount == m_msTotal) {
				click(m_sFunc);
			}
		}
	}

	/**
	 * Filled by click. QueryPoliceExecutor also reads these when it builds its WHERE clause.
	 */
	String mPerson = "";
	String mPersonType = "";
	String mArea = "";
	public void click(String sfunc) {
		System.out.println("sfunc is "+ sfunc);
		if ("查询1".equals(sfunc)) {
			String sOrgName = m_clickHM.get("单位名称");
			String sName = m_clickHM.get("人员姓名");
			Intent intent = new Intent().setClass(
					C009_StaffQryCndActivity.this,
					C010_StaffQryResultActivity.class).putExtra("OrgName",
					sOrgName).putExtra("Name", sName);
			// Request code 20 makes onActivityResult open the staff position screen with the
			// chosen person.
			startActivityForResult(intent, 20);
		}

		if ("查询2".equals(sfunc)) {
			String sPhone = m_clickHM.get("手机号");
			if (sPhone.equals("")) {
				PublicTools.displayToast("请录入手机或姓名！");
			} else {
				Intent intent = new Intent().setClass(
						C009_StaffQryCndActivity.this,
						C010_StaffQryResultActivity.class).putExtra("Phone",
						sPhone);
				startActivityForResult(intent, 20);
			}
		}
		if ("查找人员".equals(sfunc) || "查找".equals(sfunc)){
			mPerson = m_clickHM.get("人员");
			mPersonType = m_clickHM.get("人员类型");
			mArea = m_clickHM.get("周边范围");
			// Turns the range label into the value passed as Area: "500米" gives "1", "800米" gives
			// "1.6", "1000米" gives "2" and "无" gives "1000". Any other label is passed on
			// unchanged.
			if("无".equals(mArea)){
				mArea = "1000";
			}else if ("500米".equals(mArea)) {
				mArea = "1";
			} else if ("1000米".equals(mArea)) {
				mArea = "2";
			} else if ("800米".equals(mArea)) {
				mArea = "1.6";
			}
			Intent intent = new Intent().setClass(
					C009_StaffQryCndActivity.this,
					C010_StaffQryResultActivity.class).putExtra("Person",
							mPerson).putExtra("PersonType",mPersonType).putExtra("Type", "person").putExtra("Area", mArea).putExtra("lng", mLng).putExtra("lat", mLat);
			// Request code 30 (and 40 below) makes onActivityResult return the result to the
			// caller instead of opening another screen.
			startActivityForResult(intent, 30);
		}
		if ("查找案件".equals(sfunc)) {
			String event = "";
			String road = "";
			// The source column depends on the user type. For other types, event stays empty; road
			// is only filled for '基层单元巡查人员'.
			if("基层单元巡查人员".equals(mUserType)){
				event = m_clickHM.get("案件");
				road = m_clickHM.get("道路名");
			}else if ("抢修企业".equals(mUserType)) {
				event = m_clickHM.get("案件/姓名");
			}
			String eventType = m_clickHM.get("案件类型");
			mArea = m_clickHM.get("周边范围");
			if ("无".equals(mArea)) {
				mArea = "1000";
			} else if ("500米".equals(mArea)) {
				mArea = "1";
			} else if ("1000米".equals(mArea)) {
				mArea = "2";
			} else if ("800米".equals(mArea)) {
				mArea = "1.6";
			}
			String type = "event";
			Intent intent = new Intent().setClass(C009_StaffQryCndActivity.this, C010_StaffQryResultActivity.class)
					.putExtra("Event", event).putExtra("EventType", eventType).putExtra("Type", type)
					.putExtra("Road", road).putExtra("Area", mArea)
					.putExtra("lng", mLng).putExtra("lat", mLat).putExtra("userType", mUserType);
			startActivityForResult(intent, 40);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copies the selected person's fields to C012_StaffPositionActivity and closes this
		// screen. A null data intent also just closes it.
		if (requestCode == 20 && resultCode == RESULT_OK) {
			if (data != null) {
				String sName = data.getStringExtra("姓名");
				String sPhoto = data.getStringExtra("照片");
				String sOrg = data.getStringExtra("单位");
				String sDuty = data.getStringExtra("职务");
				String sArea = data.getStringExtra("辖区");

				System.out.println("姓名 is "+sName);
				String sPhone = data.getStringExtra("电话");
				double dlng = data.getDoubleExtra("经度", 0);
				double dlat = data.getDoubleExtra("纬度", 0);
				String reportTime = data.getStringExtra("上报时间");
				Intent intent = new Intent().setClass(
						C009_StaffQryCndActivity.this,
						C012_StaffPositionActivity.class)
						.putExtra("姓名", sName).putExtra("电话", sPhone)
						.putExtra("单位", sOrg).putExtra("职务", sDuty)
						.putExtra("辖区", sArea).putExtra("照片", sPhoto)
						.putExtra("经度", dlng).putExtra("纬度", dlat)
						.putExtra("上报时间", reportTime);
				startActivity(intent);
				this.finish();
			} else {
				this.finish();
			}
		} else if((requestCode == 30 && resultCode == RESULT_OK) || 
				(requestCode == 40 && resultCode == RESULT_OK)){
			String sResult = data.getStringExtra("result");
			String sOrder = data.getStringExtra("mOrder");
			String sObj = data.getStringExtra("obj");
			Intent intent = new Intent().setClass(C009_StaffQryCndActivity.this,
					ClientMainActivity.class).putExtra("result", sResult).putExtra("mOrder", sOrder).putExtra("obj", sObj);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
	}

	private void queryPolice() {
		QueryPoliceExecutor cExecutor = new QueryPoliceExecutor(this, 0);
		cExecutor.setID(ID_QUERY);
		cExecutor.start();
	}

	// Doubles single quotes so the value stays inside an SQL string literal
	private static String sqlQuote(String s) {
		return s == null ? null : s.replace("'", "''");
	}
	
	/**
	 * Runs the query through AndroidRPCThreadExecutor. remoteQuery streams rows into
	 * MemoryDatasetExport, which calls back this walker's onRowFinish once per row.
	 */
	class GetManListExecutor extends AndroidRPCThreadExecutor implements
	MemoryDatasetWalk {
		public GetManListExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C009_StaffQryCndActivity.this, iProc,
					nFlags); 
		}

		@Override
		protected int internalRun() {
			// Clearing first keeps a repeated fetch from adding duplicate entries.
			m_OrgList.clear();
			m_PoliceList.clear();

			MemoryDatasetExport cExport = new MemoryDatasetExport(null, this);
			BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);

			// Ordering by 单位 makes rows of the same organisation arrive together, and the order of
			// first appearance sets the organisation order.
			cQryParam.SQL = "select 姓名,单位 from 移动设备用户列表 where 用户类型='执法人员' AND 状态='正常' ORDER BY 单位,姓名";
			cQryParam.ReleaseType = 1;
			m_nTotalResult = remoteQuery(cQryParam, 30);
			// A negative row count becomes a non-zero return code, which the base executor reports
			// as an error; 0 means success.
			return (m_nTotalResult < 0) ? 57345 : 0;
		}

		@Override
		public boolean beforeWalkStream(PacketDatasetExport cExport) {
			return true;
		}

		@Override
		public boolean afterWalkStream(PacketDatasetExport cExport) {
			return true;
		}

		@Override
		public boolean onMetaFinish(PacketDatasetExport cExport) {
			return true;
		}

		/**
		 * Example: (n1,o1) creates o1 with [n1], and a later (n2,o1) finds o1 at index 0 and
		 * appends, giving [n1,n2]. Rows without a 姓名 field are skipped.
		 */
		@Override
		public boolean onRowFinish(PacketDatasetExport cExport) {
			PacketDBValueList cValList = cExport.getValList();
			PacketDBFieldValue cPolice = cValList.findFieldByName("姓名");

			if (cPolice != null) {
				String sPolice = cPolice.asString();
				// Column 1 is 单位 because of the order of the select list.
				String sOrg = cValList.get(1).asString();				
				int nIdx = m_OrgList.indexOf(sOrg);

				if (nIdx >= 0) {
					ArrayList<String> cPoliceList = m_PoliceList.get(nIdx);
					cPoliceList.add(sPolice);
				} else {
					ArrayList<String> cPoliceList = new ArrayList<String>();
					cPoliceList.add(sPolice);
					m_PoliceList.add(cPoliceList);
					m_OrgList.add(sOrg);
				}
			}

			return true;
		}
	}

	/**
	 * Builds its WHERE clause from the kernel user type and the mPerson and mPersonType values,
	 * stores the rows locally and opens a cursor over them.
	 */
	class QueryPoliceExecutor extends AndroidRPCThreadExecutor {
		public QueryPoliceExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C009_StaffQryCndActivity.this, iProc,
					nFlags);
		}

		@Override
		protected int internalRun() {
			// The previous cursor is closed before it is replaced, so only one stays open.
			if (m_cQueryResult != null && !m_cQueryResult.isClosed()) {
				m_cQueryResult.close();
			}

			AndroidDatasetExport cExport = new AndroidDatasetExport(
					m_cActivity, "", "执法人员1", null);
			BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
			StringBuffer sWhere = new StringBuffer("用户类型='"
					+ sqlQuote(ClientKernel.getKernel().getUserType()) + "' AND 状态='正常'");

			// A non-empty mPerson searches by substring in either 电话 or 姓名; for "13", both get
			// LIKE '%13%'.
			if (mPerson != null
					&& !"".equalsIgnoreCase(mPerson)) {
				sWhere.append(" AND (电话  LIKE '%").append(sqlQuote(mPerson))
						.append("%' OR 姓名 LIKE '%").append(sqlQuote(mPerson))
						.append("%')");
			} else {
				// Without a search text, "全部单位" skips the 单位 filter, and "所有人员" skips the 姓名
				// filter.
				if (!"全部单位".equalsIgnoreCase(mPersonType)) {
					sWhere.append(" AND 单位='")
							.append(sqlQuote(mPersonType)).append("'");
				}
				if (!"所有人员".equalsIgnoreCase(mPersonType)) {
					sWhere.append(" AND 姓名='")
							.append(sqlQuote(mPerson)).append("'");
				}
			}

			cQryParam.SQL = "select 姓名,单位,电话,职务,辖区,照片,序号 from 移动设备用户列表 where " + sWhere + " ORDER BY 单位,姓名" ;
			cQryParam.ReleaseType = 1;
			m_nTotalResult = remoteQuery(cQryParam, 30);
			// The kernel's last error is stored even on success, so it is available to the error
			// path.
			m_sError = m_cKernel.getLastError();

			if (m_nTotalResult >= 0) {
				// The cursor is built only after a successful remote query; otherwise, the error
				// code is returned.
				m_cQueryResult = cExport.query(new String[] { "_id" });
			} else {
				return 57345;
			}
			return 0;
		}
	}
}
