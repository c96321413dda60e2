/*
 * Shows nearby events in a full-screen dialog whose list lives in a web page, and opens a detail
 * view for the event the user picks. onCreate turns parallel string lists from the launching
 * intent into JSON rows and column descriptors, then hands them to the page under a title chosen
 * by callformtype. A pick arrives through setMessage or onItemClick; both set m_EventNumber and
 * start QueryRepeatExecutor on its own thread. The reply comes back through onREUser, which shifts
 * the message code down by 100, and handleGui opens a read-only screen from the first returned
 * row.
 */
package bpower.mobile.dialog;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.ComCursor2Obj;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.mobile.packet.BPowerPacket;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDialogNew extends BPowerRPCActivity implements AdapterView.OnItemClickListener{ 
	/**
	 * Request code that onREDone acts on, and also the call ID that internalRun routes to
	 * checkRepeat.
	 */
	private static final int ID_CHECK = 503;
	private Handler handler = new Handler();
	/**
	 * Join result that checkRepeat keeps for createDialog. Its columns are 0 _id, 1 event number,
	 * 2 report time, 3 longitude, 4 latitude and 5 location. Columns 6 to 10 are subtype, object
	 * type, object name, description and business type, then 11 storage location, 12 step and 13
	 * event id.
	 */
	Cursor m_cRepeatResult;
	public String m_EventNumber;
	/**
	 * Set true only by checkRepeat once its join returned at least one row; onREDone reads it
	 * before calling createDialog.
	 */
	Boolean m_isRepeatFlag;
	/**
	 * Static, parallel arrays that checkRepeat fills with the attachment URL and local save path
	 * of each joined row. Because they are static, they outlive this activity and are shared by
	 * every instance.
	 */
	public static String[] arrayurl; 
	public static String[] arrayfile;
	String sfaultid;
	public static Boolean isContinue=false;
	/**
	 * Static flag, set true each time itemClick or onItemClick starts a detail query.
	 */
	public static boolean m_detail = false;
	public WebViewObject webViewObject;
	ComCursor2Obj comCursor2Obj;
	private static final int ID_PAIDAN =557;
	/**
	 * Rows built in onCreate; the position passed to itemClick indexes this array directly.
	 */
	JSONArray jsonArray = new JSONArray();
	JSONObject m_jsonObject = new JSONObject();
	/**
	 * Column descriptors, appended in call order by setPropertyObj and published under the
	 * "property" key.
	 */
	JSONArray propertyJsonArray = new JSONArray();
	String callformtype="";
	@Override
	 protected void  onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState); 
        PublicTools.setActivityLayoutNew(this, R.layout.c001_reportactivitynew,""); 
		ArrayList<String> list =new ArrayList<String>();  
		Intent intent = getIntent();
		Bundle bundle = new Bundle(); 
		bundle = intent.getExtras();
		String eType=bundle.getString("WhatActivity");
		callformtype=bundle.getString("callformtype");
		// 事件编号
		ArrayList<String> EventID=bundle.getStringArrayList("EventID");
		// 上报时间
		ArrayList<String> EventTime=bundle.getStringArrayList("EventTime");
		// 经度
		ArrayList<String> longitude=bundle.getStringArrayList("longitude");
		// 纬度
		ArrayList<String> latitude=bundle.getStringArrayList("latitude");
		// 发生地点
		ArrayList<String> location=bundle.getStringArrayList("location");
		// 大类名称
		ArrayList<String> BigName=bundle.getStringArrayList("BigName");
		// 小类名称
		ArrayList<String> smallName=bundle.getStringArrayList("smallName");
		// 对象名称
		ArrayList<String> ObjectName=bundle.getStringArrayList("ObjectName");
		// 事件描述
		ArrayList<String> EventDetail=bundle.getStringArrayList("EventDetail");
		// 业务类型
		ArrayList<String> EventLeixing=bundle.getStringArrayList("EventLeixing");
		// Every extra list is read at the same index as EventID, so each must hold at least as
		// many entries; EventID alone sets the row count.
		JSONArray dataJsonArray=new JSONArray();
		// 列表各列的属性
		setPropertyObj("id", "1", "1");
		// Only id gets a hidden value; an order of 99 places report time after the columns
		// numbered 2 to 7.
		setPropertyObj("事件编号", "2","");
		setPropertyObj("发生地点", "3","");
		setPropertyObj("设施类型", "5","");
		setPropertyObj("损坏类型", "6","");
		setPropertyObj("故障描述", "7","");
		setPropertyObj("上报时间", "99","");
		for(int i=0;i<EventID.size();i++){
			JSONObject jsonObject=new JSONObject();
		try {
				jsonObject.put("id",EventID.get(i));
				jsonObject.put("事件编号",EventID.get(i));
				jsonObject.put("上报时间", EventTime.get(i));
				jsonObject.put("发生地点", location.get(i));
				jsonObject.put("损坏类型", BigName.get(i));
				jsonObject.put("故障类型", smallName.get(i));
				jsonObject.put("设施类型", ObjectName.get(i));
				jsonObject.put("故障描述", EventDetail.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// index keeps the row's position i, which matches the position that itemClick
				// later looks up in jsonArray.
				jsonObject.put("index", i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dataJsonArray.put(jsonObject);
		}
		// Kept so itemClick can map a reported position back to an event number.
		jsonArray=dataJsonArray;
		try {
			m_jsonObject.put("property", propertyJsonArray);
			m_jsonObject.put("data",dataJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
			// 设置显示为对话框
			this.setDialogAttributes();
			//判断是哪个模块
		String sTitle="附近%s案件";
		String yewuleixing="";
		// Any callformtype other than these three codes, null included, leaves the label empty.
		// For w006219 the title becomes 附近道路设施案件.
		if("w006200".equals(callformtype)){
			yewuleixing="交通管理设施";
		}else if("w006219".equals(callformtype)){
			yewuleixing="道路设施";
		}else if("w006229".equals(callformtype)){
			yewuleixing="公交设施";
		}
		sTitle=String.format(sTitle, yewuleixing);
		String sOrder="事件编号,发生地点,设施类型,损坏类型,故障描述,上报时间";
		// sOrder gives the display order of the columns for ComCursor2Obj, and array2Obj runs
		// before the element object is read for the page.
		comCursor2Obj=new ComCursor2Obj(dataJsonArray, sOrder);
		comCursor2Obj.array2Obj();
		webViewObject=new WebViewObject(this, handler, R.id.baozhangWebView, "", "checkRepeat"); 
		PublicTools.iniView(this, webViewObject, handler,comCursor2Obj.getElementObject().toString(),sTitle);
	}
	/**
	 * Appends one column descriptor to propertyJsonArray and returns it. An empty hidden string
	 * leaves out the hidden key, so the object holds only key and order. On a JSON error the stack
	 * trace is printed and the partial object is still appended.
	 */
	private  JSONObject setPropertyObj(String key,String order,String hidden){
		JSONObject temp_jsonObject=new JSONObject();
		try {
			temp_jsonObject.put("key", key);
			temp_jsonObject.put("order", order);
			if(!"".equals(hidden)){
				temp_jsonObject.put("hidden", hidden);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		propertyJsonArray.put(temp_jsonObject);
		return temp_jsonObject;
	}
	public void continueButtonClick() {
		finish();
	}
	/**
	 * Finishes with result code 20, unlike continueButtonClick, which leaves the default result.
	 */
	public void cancelButtonClick(){  
		setResult(20);
		finish();
	 }
	/**
	 * Returns an empty string before onCreate has built comCursor2Obj.
	 */
	public String getElementList() {
		return comCursor2Obj!=null?comCursor2Obj.getElementObjStr():"";
	}
	/**
	 * name is not used; webMessage is placed verbatim inside the single-quoted second argument of
	 * the page's getMessage('list', ...) call.
	 */
	public void callFunction(String name, String webMessage) {
		webViewObject.webView.loadUrl("javascript:getMessage('list','"+webMessage+"')");
	}
	/**
	 * The page reports a row position as text, so message "2" selects jsonArray entry 2, the third
	 * row. col is not used, and non-numeric text throws NumberFormatException.
	 */
	public void setMessage(String col, String message) {
		int size=Integer.parseInt(message);
		itemClick(size);
	}
	/**
	 * Stretches the window to the default display's full width and height at origin 0,0 and blurs
	 * whatever lies behind it.
	 */
	private void setDialogAttributes() {
		setTitle("附近案件");
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 获取屏幕尺寸
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		// 设置对话框的大小为屏幕大小
		lp.x = 0;
		lp.y = 0;
		lp.height = d.getHeight();
		lp.width = d.getWidth();
		getWindow().setAttributes(lp);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}
	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID,
			BPowerPacket cResult) {
		super.onREDone(cExec, nID, cResult); 
		// Only the ID_CHECK request is acted on, and only when checkRepeat has marked a hit; every
		// other ID goes through the superclass alone.
		switch (nID) {
			case ID_CHECK:
				if( m_isRepeatFlag){
					createDialog();
				}
				break;
		}	
		
	}
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		Message msgdata = new Message();
		// Executors send codes offset by 100. The reply for call ID 1 is 101 and reaches handleGui
		// as 1. The plain 100 sent on cancellation or a non-numeric event number becomes 0 and
		// matches no case.
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);
	 
	}
	private void handleGui(Message message) {
		switch (message.what) {
		case 1:
			// An arg1 of -1 marks a failed query, whose obj is the error text rather than a
			// cursor.
			if (message.arg1 == -1) {
				PublicTools.displayToast((String) message.obj);
				break;
			}
			int iRes = message.arg2;
			Cursor cursor = (Cursor) message.obj;
			// An empty result opens nothing.
			if (!cursor.moveToFirst())
				break;
			int colCount=cursor.getColumnCount();
			String[] QueryData = new String[colCount];
			for(int i=0;i<colCount;i++){
				String sValue = cursor.getString(i);
				if (sValue == null)
					sValue = "";
				String columnName=cursor.getColumnName(i);
				// Four columns are renamed for the detail screen; every other column keeps its
				// query name.
				if("上报时间".equals(columnName)){
					columnName="报障时间";
				}
				if("发生地点".equals(columnName)){
					columnName="故障地点";
				}
				if("业务类型".equals(columnName)){
					columnName="设施类别";
				}
				if("事件描述".equals(columnName)){
					columnName="故障描述";
				}
				// Each entry is a quoted key-value pair, so column 上报时间 with value v gives
				// "报障时间":"v".
				QueryData[i] = "\"" + columnName+ "\":\"" + sValue + "\"";
			} 
			  // bResponse and ReadOnly are both passed as true. The result arrives under
			  // ID_PAIDAN, which onActivityResult passes straight to the superclass.
			  Intent Intent = new Intent(
					  "bpower.mobile.w006200_report", 
					  Uri.parse(String.format("calltype://%s", "a006201"))
				      );
			      Intent.putExtra("QueryData", QueryData);
			      Intent.putExtra("bResponse", true);
			      Intent.putExtra("ReadOnly", true);
			      startActivityForResult(Intent, ID_PAIDAN);
         break; 
			}
	}
	/**
	 * Column-wise copy of a query cursor, with one list for each extra key that onCreate reads.
	 */
	class CursorData{
		public List<String> EventID= new ArrayList<String>();//事件编号
		public List<String> EventTime= new ArrayList<String>();//上报时间
		public List<String> longitude= new ArrayList<String>();//经度
		public List<String> latitude= new ArrayList<String>();//纬度
		public List<String> location= new ArrayList<String>();//发生地点
		public List<String> BigName= new ArrayList<String>();//大类名称
		public List<String> smallName= new ArrayList<String>();//小类名称
		public List<String> ObjectName= new ArrayList<String>();//对象名称
		public List<String> EventDetail= new ArrayList<String>();//事件描述
		public List<String> EventLeiXing= new ArrayList<String>();//业务类型	
		/**
		 * Reads columns 1 to 10 of every row, so column 6 lands in BigName, 7 in smallName and 8
		 * in ObjectName. The do-while reads the first row unconditionally, and it is called only
		 * after checkRepeat found rows.
		 */
		public void cursor2List(Cursor cursor){
			 cursor.moveToFirst();
			 do{
		        EventID.add(cursor.getString(1));
		        EventTime.add(cursor.getString(2));
				longitude.add(cursor.getString(3));
				latitude.add(cursor.getString(4));
				location.add(cursor.getString(5));
				BigName.add(cursor.getString(6));
				smallName.add(cursor.getString(7));
				ObjectName.add(cursor.getString(8));
				EventDetail.add(cursor.getString(9));
				EventLeiXing.add(cursor.getString(10));
			 }
			 while(cursor.moveToNext());
			}		
	}
	/**
	 * Relaunches this activity with the join result split into the same list extras that onCreate
	 * reads, so the nested dialog lists the rows found.
	 */
	private void createDialog(){
		CursorData cursorData = new CursorData();
		cursorData.cursor2List(m_cRepeatResult);
		// 弹出对话框
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("WhatActivity", "ActivityDialog");
				bundle.putStringArrayList("EventID", (ArrayList<String>)cursorData.EventID); // 事件编号
				bundle.putStringArrayList("EventTime", (ArrayList<String>)cursorData.EventTime); // 上报时间
				bundle.putStringArrayList("longitude", (ArrayList<String>)cursorData.longitude); // 经度
				bundle.putStringArrayList("latitude", (ArrayList<String>)cursorData.latitude); // 纬度
				bundle.putStringArrayList("location", (ArrayList<String>)cursorData.location); // 发生地点
				bundle.putStringArrayList("BigName", (ArrayList<String>)cursorData.BigName); // 大类名称
				bundle.putStringArrayList("smallName", (ArrayList<String>)cursorData.smallName); // 小类名称
				bundle.putStringArrayList("ObjectName", (ArrayList<String>)cursorData.ObjectName); // 对象名称
				bundle.putStringArrayList("EventDetail", (ArrayList<String>)cursorData.EventDetail); // 事件描述
				bundle.putStringArrayList("EventLeixing", (ArrayList<String>)cursorData.EventLeiXing); // 业务类型
				intent.putExtras(bundle);
				intent.setClass(this, ActivityDialogNew.class);
				startActivityForResult(intent, R.id.c005_check_repeat);

	}
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
/**
 * Looks up the event number at position pos. An out-of-range position raises a JSONException that
 * is only printed, so the query then runs with the previous m_EventNumber.
 */
public  void  itemClick(int pos){
	try {
		this.m_EventNumber=(String) ((JSONObject)jsonArray.get(pos)).get("事件编号");
	} catch (JSONException e) {
		e.printStackTrace();
	}
	QueryRepeatExecutor qRepeatExecutor =new QueryRepeatExecutor(this,0);  
	// setCallId(1) routes internalRun to checkRepeatTest, which answers with code 101.
	qRepeatExecutor.setID(1);
	qRepeatExecutor.setCallId(1);
	qRepeatExecutor.start();
	m_detail = true ;
}
/**
 * Background query thread bound to the outer activity. callThreadType picks which query
 * internalRun runs and is added to 100 in replies.
 */
class QueryRepeatExecutor extends AndroidRPCThreadExecutor {
	private int callThreadType=0;
	public QueryRepeatExecutor(BPowerKernelWaitCallback iProc, int nFlags) { 
		super(ClientKernel.getKernel(), ActivityDialogNew.this, iProc, nFlags);
	}
	public void setCallId (int value){
		callThreadType = value;
	}
	/**
	 * Reduces the event number to plain decimal text before it is formatted into SQL, and returns
	 * null for null or unparsable input. For example, " 0012 " gives "12" and "1E3" gives "1000".
	 */
	private String numericLiteral(String value) {
		if (value == null)
			return null;
		try {
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	@Override
	protected int internalRun() {
		// Call IDs other than ID_CHECK and 1 run nothing, and the return value is always 0.
		switch(callThreadType){
			case ID_CHECK:
				checkRepeat();
				break;
			case 1:
				checkRepeatTest();
				break;
		}
		return 0;
	}
	/**
	 * Fetches the event row for m_EventNumber, capped at 100 rows, passing 30 as the wait to
	 * remoteQuery. Returns -1 on bad input or cancellation, otherwise 0 once a reply is sent.
	 */
	public int checkRepeatTest() {
		BPowerQueryParam cQryParam=null;
		int icount=-1;
		String sEventNumber = numericLiteral(ActivityDialogNew.this.m_EventNumber);
		if (sEventNumber == null) {
			sendUserMessage(100, "", 0, 0);
			return -1;
		}
		String sql=String.format("select %s from 事件台帐  where (事件编号 = %s)",
				ActivityDialogNew.this.getString(R.string.c001_querytable),sEventNumber);
		AndroidDatasetExport cExport = new AndroidDatasetExport(ActivityDialogNew.this, "", "事件台帐", null);
		cQryParam = new BPowerQueryParam(cExport);
		cQryParam.SQL = sql;
		cQryParam.ReleaseType = 1;
		cQryParam.MaxRows = 100;
		// m_bCancel is checked both before and after the blocking query, so a cancel that arrives
		// during it still suppresses the result.
		if (m_bCancel)
			sendUserMessage(100, "", 0, 0);
		else {
			icount=remoteQuery(cQryParam, 30);
			if (m_bCancel)
				sendUserMessage(100, "", 0, 0);
			else {
				// Any count above -1, zero included, counts as success and ships the cursor;
				// handleGui then finds an empty cursor and does nothing.
				if (icount > -1) {
					PublicTools.logDebug("处理", "查询本人故障完成");
					sendUserMessage(callThreadType + 100, cExport.query(new String[] { "_id" }), 0,icount);
				} else {
					PublicTools .logDebug("处理", String.format("查询本人故障失败，原因：%s",cQryParam.ErrMsg));
					sendUserMessage(callThreadType + 100,String.format("查询本人故障失败，原因：%s", cQryParam.ErrMsg), -1, 0);
				} 
				return 0;
			}			
		} 
		return -1;
	}
	/**
	 * Joins the event with its attachment rows, records the attachment paths and flags a hit for
	 * onREDone. Returns -1 on bad input, cancellation or zero rows, otherwise 0.
	 */
	public int checkRepeat() {
		String  url = "";
		StringBuffer dynamicData = new StringBuffer();
		String sEventNumber = numericLiteral(ActivityDialogNew.this.m_EventNumber);
		if (sEventNumber == null) {
			sendUserMessage(100, "", 0, 0);
			return -1;
		}
		String sql=String.format("select a.事件编号 as _id," +
				"a.事件编号," +
				"a.上报时间," +
				"a.经度," +
				"a.纬度," +
				"a.发生地点," +
				"a.业务子类型," + // 业务子类型
				"a.对象类型," +
				"a.对象名称," +
				"a.事件描述," +
				"a.业务类型," +
				"b.存放位置,b.环节,b.事件id" +
				" from 事件台帐 a right join 事件附件台帐 b on (a.事件编号 = b.事件id)" +
				" where (a.事件编号 = %s)",sEventNumber);
		AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "","事件台帐", null);
		BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
		cQryParam.SQL = sql;
		cQryParam.ReleaseType = 1;
		if (m_bCancel)
			sendUserMessage(100, "获取事件台帐已被您取消", 0, 0);
		else {
			int iCount = remoteQuery(cQryParam, 30);
			if (m_bCancel)
				sendUserMessage(100, "获取事件台帐已被您取消", 0, 0);
			else {
				if (iCount > 0) {
					// 记录各附件的地址及本地保存路径
					m_cRepeatResult=cExport.query(new String[] { "_id" });
					m_cRepeatResult.moveToFirst();
					// Column 13 is the attachment's event id, read from the first row. If it is
					// null, no paths are recorded, though the hit is still flagged.
					sfaultid = m_cRepeatResult.getString(13); 
					if(sfaultid!=null){
						ActivityDialogNew.arrayurl=new String[iCount];
						ActivityDialogNew.arrayfile=new String[iCount];
						// One slot per row: column 11 supplies the stored URL, and the cursor
						// advances at the end of each pass.
						for (int i=0;i<iCount;i++){
							String bfield=m_cRepeatResult.getString(12); 
							url=m_cRepeatResult.getString(11); 
							String sTmpName=SysUtils.ExtractFileName(url);
							// The type is everything after the first dot. "a.jpg" gives jpg,
							// "a.b.jpg" gives b.jpg and is not treated as jpg, and a name with no
							// dot is used whole.
							int ipos=sTmpName.indexOf(".");
							String sfiletype=sTmpName.substring(ipos+1);
							String sfile="";
							// Only jpg attachments get a local path, under PATH_BPOWER plus
							// dir_img and the event id, and that directory is created first. Every
							// other attachment keeps an empty path.
							if("jpg".equals(sfiletype)){
								String sPath=String.format("%s%s/%s", PublicTools.PATH_BPOWER,"dir_img",sfaultid);
								File out = new File(sPath);
								if(!out.exists()){
									out.mkdirs();
								}
								sfile=String.format("%s%s/%s/%s", PublicTools.PATH_BPOWER,"dir_img",sfaultid,sTmpName);
							}
							ActivityDialogNew.arrayurl[i]=url;
							ActivityDialogNew.arrayfile[i]=sfile;
							m_cRepeatResult.moveToNext(); 
						}
					}
					m_isRepeatFlag = true;
				} else if (iCount == 0) {
					sendUserMessage(100, String.format("无相关重复案件"),0 , 0);
					return -1;
				} else {
					PublicTools.logDebug("故障查询",String.format("获取事件台帐失败，原因：%s", cQryParam.ErrMsg));
					sendUserMessage(callThreadType + 100, String.format("获取事件台帐 失败，原因：%s", cQryParam.ErrMsg), -1, 0);
				}
				return 0;
			}
		}
		return -1;
	}
}
@Override
public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	// Takes the text after the first colon of the first cell as the event number, matching
	// DialogListAdapter's name:value format. "事件编号:123" gives "123", and text with no colon is
	// used whole.
	ViewGroup viewgroup = (ViewGroup)arg1;
	int mm=viewgroup.getChildCount();
	TextView view = (TextView)viewgroup.getChildAt(0);
	String id = view.getText().toString();
	int k = id.indexOf(":");
	id=id.substring(k+1);
	this.m_EventNumber=id;
	QueryRepeatExecutor qRepeatExecutor =new QueryRepeatExecutor(this,0);  
	qRepeatExecutor.setID(1);
	qRepeatExecutor.setCallId(1);
	qRepeatExecutor.start();
	m_detail = true ;
}
}
