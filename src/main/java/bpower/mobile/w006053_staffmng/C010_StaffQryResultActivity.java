/*
 * Runs a remote query picked from intent extras and returns the outcome to the calling activity
 * through setResult. onCreate takes one of two routes. If a prepared "mResult" JSON string is
 * present, it shows that list in a web page. Otherwise it starts QueryPoliceExecutor with one of
 * three IDs. onREDone dispatches on the ID. A staff query leads to a toast, a single record or a
 * selectable web list. Person and event queries build map JSON. A chosen staff row starts
 * GetGPSExecutor, and setGPS returns that row with its coordinates. The cursor m_cQueryResult, the
 * row m_Data and the provider m_dbresult are written on executor threads and read in the
 * callbacks.
 */
package bpower.mobile.w006053_staffmng;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import bpower.common.INIFile;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.mobile.packet.BPowerPacket;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C010_StaffQryResultActivity extends BPowerRPCActivity
{	
    // Result list
    private ListView m_cResultListView = null;
	/**
	 * Filled by the staff query's dataset export, or taken from m_dbresult in the map builders;
	 * closed at the start of each QueryPoliceExecutor run before being replaced.
	 */
	private Cursor m_cQueryResult;
    /**
     * Executor IDs passed to setID; internalRun branches on them, and onREDone and onREError
     * switch on them.
     */
    private static final int ID_QUERY =1001;
    private static final int ID_QUERYPERSON =1002;
    private static final int ID_QUERYEVENT=1003;
    private static final int ID_GETGPS =1301;
    
    /**
     * Both executors run queryDb through this provider, and setGPS and the map builders read its
     * resulting cursor.
     */
    private MobileDataProvider m_dbresult;
	
    private String m_sOrgName;
    private String m_sName;
    private String m_sPhone;
    private String mPerson;
    private String mPersonType;
    private String mType;
    private String mArea;
    private String mRoad;
    private String mUserType;
    private String mEvent;
    private String mEventType;
	private Intent m_Intent = null;
    /**
     * Coordinates from the extras, 0 when absent; the map builders shift them in place by the
     * PublicTools offsets before sending them as the map centre.
     */
    public double mLat;
    public double mLng;
    
    private INIFile iniFile;
    private static final String GParam = PublicTools.PATH_BPOWER + "BPGM.ini";
    private Handler handler = new Handler();
    public WebViewObject webViewObject;
    public String m_sResult="";
    public String OrgsResult="";
    public String PersonResult="";
    HashMap<String, String> m_clickHM = new HashMap<String, String>();
	public ArrayList<String> ElementObjectList  = new ArrayList<String>();
	/**
	 * Holds key/value/order for the web list page, which reads it back through getElementList.
	 */
	public JSONObject ElementObject = new JSONObject();
    /**
     * The staff row chosen for a position lookup, in the select's column order: index 2 is sent as
     * the GPS request data, and indexes 0 to 6 are forwarded in setGPS.
     */
    String[] m_Data=null;
    /**
     * Row count of the staff query; below 2 there is no list to go back to, so a failed position
     * lookup closes the activity.
     */
    int m_nTotalResult=0;	
	JSONObject personObject = new JSONObject();
	JSONObject eventObject = new JSONObject();

    /**
     * Non-null means list mode with a caller-supplied result; this changes how setMessage and
     * showNoPolice behave.
     */
    String sResult="";
    
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		
		PublicTools.setActivityLayout(this, R.layout.c001_reportactivitynew, getString(R.string.c009_app_name));
    	m_Intent = getIntent();
    	m_sOrgName = m_Intent.getStringExtra("OrgName");
		m_sName = m_Intent.getStringExtra("Name");
		m_sPhone = m_Intent.getStringExtra("Phone");
		mPerson =  m_Intent.getStringExtra("Person");
		mPersonType =  m_Intent.getStringExtra("PersonType");
		mType = m_Intent.getStringExtra("Type");
		mArea = m_Intent.getStringExtra("Area") ;
		mRoad = m_Intent.getStringExtra("Road") ;
		mUserType = m_Intent.getStringExtra("userType") ;
		mEvent = m_Intent.getStringExtra("Event") ;
		mEventType = m_Intent.getStringExtra("EventType") ;

		// Missing extras yield 0 and then travel into the person/event request strings as "0.0".
		mLat = m_Intent.getDoubleExtra("lat", 0);
		mLng = m_Intent.getDoubleExtra("lng", 0);
        m_dbresult = new  MobileDataProvider(this);
        
        // Without this, string concatenation in the event request would send "road=null" instead
        // of "road=".
        if(mRoad==null){
        	mRoad="";
        }
        System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>..the type is "+mType);
        sResult=m_Intent.getStringExtra("mResult");
        
        // A supplied result wins over mType; any mType other than "person" or "event", null
        // included, runs the staff query.
        if(sResult!=null){
        	showList();
        }else if("person".equals(mType)){
        	queryPerson();
        }else if("event".equals(mType)){
        	queryEvent();
        } else{
            queryPolice();
        }
	}
	
	
	/**
	 * The three starters differ only in the ID; internalRun branches on it off the UI thread, and
	 * the outcome arrives in onREDone under the same ID.
	 */
	private void queryPerson() 
	{
		QueryPoliceExecutor cExecutor = new QueryPoliceExecutor(this, 0);
		cExecutor.setID(ID_QUERYPERSON);
		cExecutor.start();
	}
	private void queryEvent() 
	{
		QueryPoliceExecutor cExecutor = new QueryPoliceExecutor(this, 0);
		cExecutor.setID(ID_QUERYEVENT);
		cExecutor.start();
	}
	private void queryPolice() 
	{
		QueryPoliceExecutor cExecutor = new QueryPoliceExecutor(this, 0);
		cExecutor.setID(ID_QUERY);
		cExecutor.start();
	}
	
	// Called if only one result
	private void showOnlyPolice() 
	{
		// Only the first row is read; every column is copied as a string in the select's order,
		// then the position lookup starts.
		m_cQueryResult.moveToFirst();
		String[] data = new String[m_cQueryResult.getColumnCount()];
		for (int i = 0; i < m_cQueryResult.getColumnCount(); i++) {
			data[i] = m_cQueryResult.getString(i);
		}
		showPolice(data);
	}
	/**
	 * List mode: loads CommonDataList.html with the "showList" tag and stores the caller's list
	 * and order so the page can fetch them.
	 */
	private void showList() {
		String sTitle = "\u9009\u62e9\u5217\u8868";
		webViewObject = new WebViewObject(C010_StaffQryResultActivity.this,handler, R.id.baozhangWebView,"","showList");
		webViewObject.m_sTitle = sTitle;
		webViewObject.initWebView();
		webViewObject.webViewloadSDCardData("", "CommonDataList.html");
		JSONArray jsonArray = null;
		String sOrder="";
		try {
			// Expects an object with a "list" array and an "order" string; on a parse error the
			// stack trace is printed and the locals keep their initial values.
			JSONObject obj = new JSONObject(sResult);
			jsonArray = obj.getJSONArray("list");
			sOrder = obj.getString("order");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("jsonArray is "+jsonArray.toString());
		try {
			ElementObject.put("key", "list");
			ElementObject.put("value", jsonArray);
			ElementObject.put("order", sOrder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// Called if many results available
	private void selectPolice() {
		String sTitle = getString(R.string.c009_app_name);

		webViewObject = new WebViewObject(C010_StaffQryResultActivity.this,handler, R.id.baozhangWebView,"","renyuanlist");
		webViewObject.m_sTitle = sTitle;
		webViewObject.initWebView();
		webViewObject.webViewloadSDCardData("", "CommonDataList.html");
		
		m_cQueryResult.moveToFirst();
		JSONArray jsonArray = new JSONArray();
		String sOrder="";
		for (int j = 0; j < m_cQueryResult.getCount(); j++) {
			JSONObject jsonObject = new JSONObject();

			for (int i = 0; i < m_cQueryResult.getColumnCount(); i++) {
				// Column names are scanned only on the first row to build the order string; "_id"
				// is renamed first, so it can count as one of the three accepted names.
				if(j==0){
					String colName = m_cQueryResult.getColumnName(i);
					System.out.println("");
					if("_id".equals(colName)){
						colName="\u59d3\u540d";
					}
					if("\u59d3\u540d".equals(colName) || "\u5355\u4f4d".equals(colName) ||"\u7535\u8bdd".equals(colName) ){
						sOrder += colName+",";
					}
				}
				String name=m_cQueryResult.getColumnName(i);
				// One column is left out of every row object, and "_id" is stored under the
				// renamed key.
				if(!"\u7167\u7247".equals(name)){
				try {
					if("_id".equals(name)){
						name="\u59d3\u540d";
					}
					jsonObject.put(name,m_cQueryResult.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			}
			try {
				// "index" is the cursor position j; the page sends it back and setMessage moves
				// the cursor to it.
				jsonObject.put("index",j);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
			m_cQueryResult.moveToNext();
		}
		// Drops the trailing comma, e.g. "A,B,C," becomes "A,B,C"; this needs at least one of the
		// three accepted columns, since an empty string gives substring(0, -1), which throws.
		sOrder = sOrder.substring(0, sOrder.length()-1);
		try {
			ElementObject.put("key", "list");
			ElementObject.put("value", jsonArray);
			ElementObject.put("order", sOrder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getElementList() {
		System.out.println("the obj is " + ElementObject.toString());
		return ElementObject != null ? ElementObject.toString() : "";
	}
	@Override
	public void callFunction(String name,final String webMessage) {
		// jsEscape keeps the message inside the single-quoted argument of the page's getMessage
		// call.
		webViewObject.webView.loadUrl("javascript:getMessage('list','"+jsEscape(webMessage)+"')");
	}
	@Override
	public void setMessage(String col,String message) {
		// The message is the row "index". In query mode, e.g. "3" moves to the fourth cursor row
		// and starts its position lookup. In list mode, the index goes back to the caller as
		// "pos".
		if(sResult==null){
			int size = Integer.parseInt(message);
			System.out.println("the pos is " + size);
			m_cQueryResult.moveToPosition(size);
			String[] data = new String[m_cQueryResult.getColumnCount()];
			for (int i = 0; i < m_cQueryResult.getColumnCount(); i++) {
				data[i] = m_cQueryResult.getString(i);
				System.out.println("data[i] is " + data[i]);
			}
			showPolice(data);
			return;
		}
		int pos = Integer.parseInt(message);
		Intent intent = new Intent().setClass(C010_StaffQryResultActivity.this, ClientMainActivity.class).putExtra("pos", pos);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void setGPS() 
	{
		System.out.println("setgps");
		// The cursor holds GetGPSExecutor's result: column 1 is longitude, column 2 latitude,
		// column 4 report time.
		Cursor cursor = m_dbresult.getCursor();
		System.out.println("count is "+cursor.getCount());
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			double lng = cursor.getDouble(1);
			double lat = cursor.getDouble(2);
			String reportTime = cursor.getString(4);
			// Both values must lie strictly between 0 and 180, so an all-zero position such as 0,0
			// counts as no position.
			if (180 > lng && lng > 0 && 180 > lat && lat > 0) {

			System.out.println("the \u804c\u52a1 is "+m_Data[3]);
				// Hands the seven selected columns plus the coordinates and report time back to
				// the caller and closes.
				Intent intent = new Intent().setClass(C010_StaffQryResultActivity.this, C009_StaffQryCndActivity.class).putExtra("\u59d3\u540d", m_Data[0]).putExtra("\u5355\u4f4d", m_Data[1]).putExtra("\u7535\u8bdd", m_Data[2]).putExtra("\u804c\u52a1", m_Data[3]).putExtra("\u8f96\u533a", m_Data[4]).putExtra("\u7167\u7247", m_Data[5]).putExtra("\u5e8f\u53f7", m_Data[6]).putExtra("\u7ecf\u5ea6", lng).putExtra("\u7eac\u5ea6", lat).putExtra("\u4e0a\u62a5\u65f6\u95f4", reportTime);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				PublicTools.displayLongToast("\u65e0\u6cd5\u83b7\u53d6\u4eba\u5458\u7ecf\u7eac\u5ea6");
				// With two or more results the list stays open, so the user can pick another row.
				if(m_nTotalResult<2){
	        		finish();
			}
			}
		}else{
			PublicTools.displayLongToast("\u65e0\u6cd5\u83b7\u53d6\u4eba\u5458\u7ecf\u7eac\u5ea6");
    		if(m_nTotalResult<2){
        		finish();
    		}
		}
		
	}
	/**
	 * m_Data must be set before start, because GetGPSExecutor reads it on its own thread.
	 */
	protected void showPolice(String[] Data) 
	{
		m_Data=Data;
		GetGPSExecutor cExecutor = new GetGPSExecutor(this, 0);
		cExecutor.setID(ID_GETGPS);
		cExecutor.start();
	}

	// Encodes a value for use inside a single-quoted JavaScript string literal
	private static String jsEscape(String s) {
		String str = String.valueOf(s);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	// Doubles single quotes so a value can be embedded in an SQL string literal
	private static String sqlEscape(String s) {
		// e.g. O'Neil becomes O''Neil; null is returned unchanged.
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Runs one of three remote queries chosen by m_nID; it returns 0 for success and nonzero for
	 * failure, and the base class reports the outcome through onREDone or onREError.
	 */
	class QueryPoliceExecutor extends AndroidRPCThreadExecutor
	{
		public QueryPoliceExecutor(BPowerKernelWaitCallback iProc, int nFlags)
		{
			super(ClientKernel.getKernel(), C010_StaffQryResultActivity.this, iProc, nFlags);
		}
		
		@Override
		protected int internalRun()
		{
			System.out.println( "m_nID is " + m_nID);
			String sUserType = ClientKernel.getKernel().getUserType();
			int iResult = 0;
			// Closes the previous cursor before a new query replaces it, so repeated queries do
			// not leave cursors open.
			if (m_cQueryResult != null && !m_cQueryResult.isClosed())
                m_cQueryResult.close();
			if (m_nID == ID_QUERY) {
				// The export collects the remote rows; its query call below yields the cursor
				// ordered by "_id".
				AndroidDatasetExport cExport = new AndroidDatasetExport(m_cActivity, "", "\u6267\u6cd5\u4eba\u54581", null);
				
				BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
				// The two fixed conditions always apply; the optional filters are ANDed onto them.
				StringBuffer sWhere = new StringBuffer("\u7528\u6237\u7c7b\u578b='\u6267\u6cd5\u4eba\u5458' AND \u72b6\u6001='\u6b63\u5e38'");
				// A non-empty phone value takes precedence: it is matched as a substring of both
				// the phone and the name column, and the org and name filters are skipped.
				if (m_sPhone != null && !"".equalsIgnoreCase(m_sPhone)) {
						sWhere.append(" AND (\u7535\u8bdd  LIKE '%").append(sqlEscape(m_sPhone)).append("%' OR \u59d3\u540d LIKE '%").append(sqlEscape(m_sPhone)).append("%')");
				} else {
					// Otherwise, each of the org and name filters is added unless its value equals
					// that filter's "all" value; all user text passes through sqlEscape.
					if(!"\u5168\u90e8\u5355\u4f4d".equalsIgnoreCase(m_sOrgName)) {
						sWhere.append(" AND \u5355\u4f4d='").append(sqlEscape(m_sOrgName)).append("'");
					}
					if(!"\u5168\u90e8\u4eba\u5458".equalsIgnoreCase(m_sName)) {
						sWhere.append(" AND \u59d3\u540d='").append(sqlEscape(m_sName)).append("'");
					}
				}				    
				// The column order here fixes the m_Data indexes used by GetGPSExecutor and
				// setGPS.
				cQryParam.SQL = "select \u59d3\u540d,\u5355\u4f4d,\u7535\u8bdd,\u804c\u52a1,\u8f96\u533a,\u7167\u7247,\u5e8f\u53f7"+
						" from \u79fb\u52a8\u8bbe\u5907\u7528\u6237\u5217\u8868 where " + sWhere
						+ " ORDER BY \u5355\u4f4d,\u59d3\u540d";
				cQryParam.ReleaseType = 1;
				m_nTotalResult = remoteQuery(cQryParam, 30);
				m_sError = m_cKernel.getLastError();
				// A negative count is a failed query; the nonzero return makes the base class
				// report an error instead of calling onREDone.
				if (m_nTotalResult < 0) {
					return 57345;
				}
				// Get result cursor
				m_cQueryResult = cExport.query(new String[] { "_id"
						});
				iResult = 0;
			}else if(m_nID == ID_QUERYPERSON){
				// Sends comma-separated key=value pairs with query id 3001; the rows land in
				// m_dbresult's cursor, which showPersonMap reads.
				String sOrg = ClientKernel.getKernel().getUserOrg();
				int bRet = -1;
				StringBuffer sErrMsg = new StringBuffer();
				try {
					if (ClientKernel.getKernel() != null) {
						new BPowerPacket();
						System.out.println("");						
						String sData = "lng="+mLng+",lat="+mLat+",range="+mArea+",org="+sOrg+",usertype="+sUserType;

						bRet = m_dbresult.queryDb(this,
								getString(R.string.law_rpc_sever_querymanager),
								getString(R.string.law_rpc_getdata), sData, 3001, sErrMsg);
						
									}else {
										System.out.println( "kernel is null");
									}
								} catch (Exception e) {
									System.out.println( "e is "+ e.getMessage());
								}
								
								// A negative queryDb result becomes return code 1, anything else
								// 0.
								m_nErrorCode = bRet;
								iResult = bRet >= 0 ? 0 : 1;
			}else if(m_nID == ID_QUERYEVENT){
				// 3011 is kept unless a resource entry matches the event type.
				int QryID=3011;
				String sOrg = ClientKernel.getKernel().getUserOrg();
				int bRet = -1;
				StringBuffer sErrMsg = new StringBuffer();
				try {
					if (ClientKernel.getKernel() != null) {
						new BPowerPacket();
						// For this user type the org is blanked and a different resource array
						// supplies the query ids.
						if("\u57fa\u5c42\u5355\u5143\u5de1\u67e5\u4eba\u5458".equals(mUserType)){
							sOrg = "";
						    String[] iTem = getResources().getStringArray(R.array.jicengdanyuanrenyuan);
							if(mEventType!=null && !"".equals(mEventType)){
							    for (int i=0;i<iTem.length;i++){
							    	// Entries look like "prefix,number"; the number after the
							    	// first comma becomes QryID. Every match overwrites the
							    	// previous one, so with mEventType "X", the entries "X,3020"
							    	// then "X1,3030" end at 3030.
							    	if (iTem[i].startsWith(mEventType))
							    	{
							    		QryID = Integer.parseInt(iTem[i].substring(iTem[i].indexOf(",") + 1));
							    	}
							    }
							}
						}
						else{
							String[] iTem = getResources().getStringArray(R.array.qianxiuqiye);
							if(mEventType!=null && !"".equals(mEventType)){
							    for (int i=0;i<iTem.length;i++){
							    	if (iTem[i].startsWith(mEventType))
							    	{
							    		QryID = Integer.parseInt(iTem[i].substring(iTem[i].indexOf(",") + 1));
							    	}
							    }
							}
						}
						System.out.println("\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u3002qryid is "+QryID);
						// Null event fields are concatenated as the literal text "null"; the road
						// was normalised to empty in onCreate.
						String sData = "lng="+mLng+",lat="+mLat+",range="+mArea+",event="+mEvent+",eventType="+mEventType+",road="+mRoad+",org="+sOrg;

						bRet = m_dbresult.queryDb(this,
								getString(R.string.law_rpc_sever_querymanager),
								getString(R.string.law_rpc_getdata), sData, QryID, sErrMsg);
						
									}else {
										System.out.println( "kernel is null");
									}
								} catch (Exception e) {
									System.out.println( "e is "+ e.getMessage());
								}
								
								m_nErrorCode = bRet;
								iResult = bRet >= 0 ? 0 : 1;
			}
			
			return iResult;
			
		}
	}
	
	/**
	 * Looks up the chosen person's position, sending m_Data[2] with query id 3002; with m_Data
	 * null or shorter than 3, bRet stays -1 and the run reports failure.
	 */
	class GetGPSExecutor extends AndroidRPCThreadExecutor{
		public GetGPSExecutor(BPowerKernelWaitCallback iProc, int nFlags)
		{
			super(ClientKernel.getKernel(), C010_StaffQryResultActivity.this, iProc, nFlags);
		}		
		@Override
		protected int internalRun()
		{
			int iResult;
			int bRet = -1;
			StringBuffer sErrMsg = new StringBuffer();
				try {
					if (ClientKernel.getKernel() != null) {
						new BPowerPacket();
						if(m_Data!=null){
							if(m_Data.length>2){
								bRet = m_dbresult.queryDb(this,
										getString(R.string.law_rpc_sever_querymanager),
										getString(R.string.law_rpc_getdata), m_Data[2], 3002, sErrMsg);
							}
						}
					}else {
						System.out.println( "kernel is null");
					}
				} catch (Exception e) {
					System.out.println( "e is "+ e.getMessage());
				}
				m_nErrorCode = bRet;
				iResult = bRet >= 0 ? 0 : 1;
			
			
			return iResult;
		}
	}
	
	/**
	 * Builds the map payload: one entry per other person plus a centre entry for the logged-in
	 * user, then returns it to the caller and closes.
	 */
	private void showPersonMap(){
		String sOrder="";
		String m_centerPhoto="";
		String m_centerName = ClientKernel.getKernel().getUserName() ;
		String m_centerPhone = ClientKernel.getKernel().getPhoneNum();
		String m_centerUserType = ClientKernel.getKernel().getUserType();
		String m_centerOrg = ClientKernel.getKernel().getUserOrg();
		// The person rows come from m_dbresult, which the 3001 query filled.
		if(m_dbresult.getCursor()!=null){
			System.out.println("cursor is not null");
			m_cQueryResult = m_dbresult.getCursor();
		}
		
		try{
		if(m_cQueryResult.getCount()==0){
			PublicTools.displayLongToast("\u672a\u627e\u5230\u4eba\u5458");
		}
		if(m_cQueryResult!=null && m_cQueryResult.getCount()>=0){				
			
			JSONArray listArray = new JSONArray();
			m_cQueryResult.moveToFirst();
			for (int i = 0; i < m_cQueryResult.getCount(); i++) {
				String phone = m_cQueryResult.getString(m_cQueryResult.getColumnIndex("\u7535\u8bdd"));
				// The row whose phone equals the user's own is left out of the list; only its
				// photo column is kept, for the centre entry.
				if(!m_centerPhone.equals(phone)){
				JSONObject jsonObject = new JSONObject();
				for (int j = 0; j < m_cQueryResult.getColumnCount(); j++) {
					String value="";
					if(m_cQueryResult.getString(j)!=null){
						value=m_cQueryResult.getString(j);
					}
					
					// The order string is built while visiting the first row, so it stays empty
					// when that row is the user's own.
					if(i==0 &&! "_id".equals(m_cQueryResult.getColumnName(j))){
						sOrder += m_cQueryResult.getColumnName(j)+",";
					}
					if("\u7ecf\u5ea6".equals(m_cQueryResult.getColumnName(j))){
						// Coordinates are shifted by the PublicTools offsets; a non-numeric value
						// throws, and the outer catch shows a toast and finishes.
						value = Double.parseDouble(value)+PublicTools.lngOffset+"";
					}
					if("\u7eac\u5ea6".equals(m_cQueryResult.getColumnName(j))){
						value = Double.parseDouble(value)+PublicTools.latOffset+"";
					}
					jsonObject.put(m_cQueryResult.getColumnName(j),value);
				}
				
				try {
					// index is the cursor position, so skipping the user's own row leaves a gap in
					// the numbering.
					jsonObject.put("index",i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listArray.put(jsonObject);
				}else{
					m_centerPhoto=m_cQueryResult.getString(m_cQueryResult.getColumnIndex("\u7167\u7247\u5730\u5740"));
				}
				m_cQueryResult.moveToNext();
			}
			if(sOrder.endsWith(",")){
				sOrder = sOrder.substring(0, sOrder.length()-1);
			}
			
			JSONObject centerObject = new JSONObject();
			// The centre gets the same offsets, so centre and list points share one frame.
			mLng = mLng + PublicTools.lngOffset;
			mLat = mLat + PublicTools.latOffset;
			centerObject.put("\u7eac\u5ea6", mLat);
			centerObject.put("\u7ecf\u5ea6", mLng);
			centerObject.put("\u5355\u4f4d", m_centerOrg);
			centerObject.put("\u59d3\u540d", m_centerName);
			centerObject.put("\u4eba\u5458\u7c7b\u578b", m_centerUserType);
			centerObject.put("\u7167\u7247\u5730\u5740", m_centerPhoto);
			centerObject.put("\u7535\u8bdd", m_centerPhone);
			
			personObject.put("list", listArray);
			personObject.put("center", centerObject);
			personObject.put("order", sOrder);
			
			System.out.println("the personObject is "+personObject.toString());
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("key", "person");
		jsonObject.put("value", personObject);
		
		// Returns the same data three ways: wrapped under key "person", the order string alone,
		// and the raw object.
		Intent intent = new Intent().setClass(C010_StaffQryResultActivity.this,
				C009_StaffQryCndActivity.class).putExtra("result", jsonObject.toString()).putExtra("mOrder", sOrder).putExtra("obj", personObject.toString());
		setResult(RESULT_OK, intent);
		finish();
		}catch(Exception e){
			e.printStackTrace();
			PublicTools.displayToast("\u4e0d\u80fd\u663e\u793a\u5730\u56fe:"+e.getMessage());
			finish();
		}
	}
	/**
	 * Same as showPersonMap for event rows, except that no row is skipped, the centre photo stays
	 * empty and the wrapper key is "event".
	 */
	private void showEventMap(){
		String sOrder="";
		String m_centerPhoto="";
		String m_centerName = ClientKernel.getKernel().getUserName() ;
		String m_centerPhone = ClientKernel.getKernel().getPhoneNum();
		String m_centerUserType = ClientKernel.getKernel().getUserType();
		String m_centerOrg = ClientKernel.getKernel().getUserOrg();
			
		
		if(m_dbresult.getCursor()!=null){
			System.out.println("cursor is not null");
			m_cQueryResult = m_dbresult.getCursor();
		}
		
		try{
		if(m_cQueryResult.getCount()==0){
			PublicTools.displayLongToast("\u672a\u627e\u5230\u6848\u4ef6");
		}
		// As in showPersonMap, a count of 0 still produces an empty list and centre before
		// returning.
		if(m_cQueryResult!=null && m_cQueryResult.getCount()>=0){				
			
			ClientKernel.getKernel().getPhoneNum();
			JSONArray listArray = new JSONArray();
			m_cQueryResult.moveToFirst();
			for (int i = 0; i < m_cQueryResult.getCount(); i++) {
				JSONObject jsonObject = new JSONObject();
				for (int j = 0; j < m_cQueryResult.getColumnCount(); j++) {
					String value="";
					if(m_cQueryResult.getString(j)!=null){
						value=m_cQueryResult.getString(j);
					}
					
					if(i==0 &&! "_id".equals(m_cQueryResult.getColumnName(j))){
						sOrder += m_cQueryResult.getColumnName(j)+",";
					}
					if("\u7ecf\u5ea6".equals(m_cQueryResult.getColumnName(j))){
						value = Double.parseDouble(value)+PublicTools.lngOffset+"";
					}
					if("\u7eac\u5ea6".equals(m_cQueryResult.getColumnName(j))){
						value = Double.parseDouble(value)+PublicTools.latOffset+"";
					}
					jsonObject.put(m_cQueryResult.getColumnName(j),value);
				}
				
				try {
					jsonObject.put("index",i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listArray.put(jsonObject);
				
				m_cQueryResult.moveToNext();
			}
			if(sOrder.endsWith(",")){
				sOrder = sOrder.substring(0, sOrder.length()-1);
			}
			
			JSONObject centerObject = new JSONObject();
			mLng = mLng + PublicTools.lngOffset;
			mLat = mLat + PublicTools.latOffset;
			centerObject.put("\u7eac\u5ea6", mLat);
			centerObject.put("\u7ecf\u5ea6", mLng);
			centerObject.put("\u5355\u4f4d", m_centerOrg);
			centerObject.put("\u59d3\u540d", m_centerName);
			centerObject.put("\u4eba\u5458\u7c7b\u578b", m_centerUserType);
			centerObject.put("\u7167\u7247\u5730\u5740", m_centerPhoto);
			centerObject.put("\u7535\u8bdd", m_centerPhone);
			centerObject.put("\u4eba\u5458\u7c7b\u578b", ClientKernel.getKernel().getUserType());
			
			
			eventObject.put("list", listArray);
			eventObject.put("center", centerObject);
			eventObject.put("order", sOrder);
			
			System.out.println("the event is "+eventObject.toString());
		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("key", "event");
		jsonObject.put("value", eventObject);
		
		Intent intent = new Intent().setClass(C010_StaffQryResultActivity.this,
				C009_StaffQryCndActivity.class).putExtra("result", jsonObject.toString()).putExtra("mOrder", sOrder).putExtra("obj", eventObject.toString());
		setResult(RESULT_OK, intent);
		finish();
		}catch(Exception e){
			e.printStackTrace();
			PublicTools.displayToast("\u4e0d\u80fd\u663e\u793a\u5730\u56fe:"+e.getMessage());
			finish();
		}
	}
	
/**
 * The message depends on list mode; the activity always closes.
 */
private void showNoPolice() 
{
	if(sResult!=null){
	PublicTools.displayToast("\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u4eba\u5458\u6216\u6848\u4ef6");
	}else{
	PublicTools.displayToast("\u6ca1\u6709\u7b26\u5408\u6761\u4ef6\u7684\u4eba\u5458");
	}
	finish();
}
	
	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID)
	{
		// Shows the same wait dialog for every executor, the position lookup included.
		createWaitDialog(this, cExec, nID, null, "\u6b63\u5728\u67e5\u8be2\u6267\u6cd5\u4eba\u5458\u6570\u636e\u2026\u2026", false);
	}
	
	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID,
			BPowerPacket cResult)
	{
		// The base handling runs first; after that, the branch for the finished executor.
		super.onREDone(cExec, nID, cResult);
		switch (nID) {
		case ID_QUERY:
			// The count comes from the executor. 0 shows a toast and closes, 1 goes straight to
			// the position lookup with no list, and more than 1 opens the list.
			m_nTotalResult = ((BPowerRPCThreadExecutor) cExec).getTotalResultInt();

			if (m_nTotalResult == 0) {
				showNoPolice();
			} else if (m_nTotalResult == 1) {
				showOnlyPolice();
			} else if (m_nTotalResult > 1) {
				selectPolice();
			}
			break;
		case ID_QUERYPERSON:
			showPersonMap();
			break;
		case ID_QUERYEVENT:
			showEventMap();
			break;
		// Finishing the position lookup either returns the chosen row or shows a toast.
		case ID_GETGPS:
			setGPS();			
			break;
	}
	}
	
	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode,
			String sError)
	{
		super.onREError(cExec, nID, nCode, sError);
		// A cancel code only shows a toast; other errors are labelled by operation, and only
		// ID_QUERY has its own label.
		if (BPowerRemoteExecutor.ERR_CANCELED == nCode){
			PublicTools.displayToast("\u5df2\u53d6\u6d88");
		} else
		{
			String sMsg;
			switch (nID) {
			case ID_QUERY:
				sMsg = "\u67e5\u8be2";
				break;
			default:
				sMsg = "\u672a\u77e5\u64cd\u4f5c";
				break;
			}

			// An executor cancelled by other means shows a cancel message; any other error shows
			// the executor's error text.
			if (cExec.isCanceled())
				PublicTools.displayToast("\u5df2\u53d6\u6d88'" + sMsg + "'\u64cd\u4f5c!");
			else
				PublicTools.displayToast(String.format("'" + sMsg
						+ "'\u64cd\u4f5c\u5931\u8d25: %s", cExec.getErrorMessage()));
		}
	}
	

}
