/*
 * Shows the results of a law-enforcement data query inside a WebView and lets the user drill down
 * into related records. onCreate picks the mode from the intent's data URI host and extras. In
 * "gpscall" mode the passed vehicle list or key:value record is rendered directly. In every other
 * case a QuerydbExecutor runs the RPC, and its message comes back through onREUser into handleGui,
 * which builds the page JSON from m_dbresult's cursor. The public click handlers set iParamQueryId
 * and sParamQueryText before each query or child launch, because internalRun and
 * startLawDbListMain read those fields. They rely on arrayBtnRelation and m_json2Array having been
 * filled by an earlier render. Each child is a new instance of this activity started with request
 * code 1, and a RESULT_OK from a child is passed upward so the whole chain closes.
 */
package bpower.mobile.app.zfcx;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import bpower.common.INIFile;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.app.gpsq.GpsMapImage;
import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.Base64Encoder;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.ComCursor2Obj;
import bpower.mobile.lib.Constant;
import bpower.mobile.lib.ListCursorDialog;
import bpower.mobile.lib.MessageDialog;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执法办案--结果界面(显示查询结果以listview显示)
 */

public class LawDbListMainNew extends BPowerRPCActivity implements View.OnClickListener,
		ListCursorDialog.OnItemClickListener {

	/**
	 * Replaced every time a query is launched (onCreate, setPic, gpsOnItemClick); only the most
	 * recent executor is kept.
	 */
	private QuerydbExecutor cExecutor;
	
	public Constant constant;
	
	public WebView webView;
    /**
     * Rebuilt by the single-record render paths in handleGui; case 3's list path, case 4 and
     * callFunction use whichever instance is current.
     */
    public WebViewObject webViewObject;
    /**
     * Built only by the list paths (gpscall vehicle list and handleGui case 3); getElementList
     * returns an empty string while it is null.
     */
    ComCursor2Obj comCursor2Obj;
    /**
     * Created with the activity, so the WebViewObject and LawListViewObject post their work to the
     * thread that constructed this activity.
     */
    public Handler handler = new Handler();
	/**
	 * Row objects for the list modes, each carrying "id" and "index"; both LawListItemClick
	 * overloads look rows up here, and handleGui case 3 replaces the whole array.
	 */
	public JSONArray jsonArray = new JSONArray();
	public JSONArray m_jsonArray = new JSONArray();
	/**
	 * Every column of the displayed record as {key, value, order}, hidden columns included, plus
	 * photo placeholders; setPic and onsubClick search it by "key". It is only appended to, so a
	 * second render in the same instance adds duplicates, and lookups take the first match.
	 */
	public JSONArray m_json2Array = new JSONArray();
	
	/**
	 * Copied from the extras and forwarded unchanged to every child started by startLawDbListMain.
	 */
	String mQueryType="";
	String mTypeId="";
	
	/**
	 * These two fields are the inputs internalRun sends to the server, so they must be set before
	 * an executor is started.
	 */
	private int iParamQueryId;			// 查询编号
	private String sParamQueryText;	// 查询标识
	
	/**
	 * Index of the clicked relation button, held as a string; it is passed to the child in
	 * onsubClick and reset to "0" after a case 3 render.
	 */
	private String iParamButtonId;//=================操作功能编号
	
	/**
	 * Comma-separated column names, filled by iniButton; until then isDisable hides only _id and
	 * QryID.
	 */
	private String sRetDisable = "";// 需要隐藏的字段
	
	/**
	 * Holds the parsed key:value record in gpscall single-record mode, and after a handleGui
	 * render the {list, items} object sent to the page; gpsOnItemClick reads 姓名 or 车牌号 from it.
	 */
	public JSONObject m_object = new JSONObject();
	
	
	public JSONObject getDataObject()
	{
		// Returns the live shared object, so callers see and affect later changes.
		return m_object;
	}
	
	public void setM_object(JSONObject jsontemp)
	{
		m_object = jsontemp;
	}

	@Override
	public void onClick(View v) {
		
	}
	
	 /**
	  * Filled on the executor's thread by queryDb or getDataToIStream, then read by handleGui for
	  * the cursor, title, client parameters and image stream.
	  */
	 private MobileDataProvider m_dbresult = new MobileDataProvider(LawDbListMainNew.this);
	
	private String sVehList;
	/**
	 * Only set in gpscall mode; gpsMap indexes it, so it needs the "arrayContent" extra.
	 */
	private String[] arrayContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title shown here is replaced later by each render path.
		PublicTools.setActivityLayoutNew(this, R.layout.law_dblistmainnew,getString(R.string.law_frm_result)); //标题
		
		//获得上一个页面的传过来的参数
		Bundle bundle = getIntent().getExtras();
		
		// getExtras() must not return null here; missing ints read as 0 and missing strings as
		// null.
		int iQueryId = bundle.getInt("QueryId");
		String sQueryText = bundle.getString("QueryText");
		int callThreadType = bundle.getInt("callThreadType");
		String  sParamButtonId = bundle.getString("iParamButtonId");
		bundle.getString("sRetClientParam");
		bundle.getStringArray("QueryResult");
		
		String sQueryType= bundle.getString("QueryType");
		
		mQueryType=bundle.getString("QueryType");
		mTypeId=bundle.getString("TypeId");
		
		String calltype = "";
		// The mode comes from the data URI host: a URI whose host is "gpscall" selects the
		// preloaded-data path, and any other URI or none runs an RPC query.
		Uri uri = this.getIntent().getData();
		if(uri!=null)
		{
			calltype = uri.getHost();
		}
		String sTitle = "正在获取数据";
		if ("gpscall".equals(calltype))
		{
			sVehList = bundle.getString("sVehList");
			arrayContent = bundle.getStringArray("arrayContent");
			// A vehicle list renders as a table. Without one, arrayContent is read as a single
			// record of "name:value" strings, so one of the two extras must be present.
			if(sVehList != null)
			{
				String sOrder = "";
				//创建WebViewObject对象
		        webViewObject = new WebViewObject(LawDbListMainNew.this, handler, R.id.law_dblv, "","sVehList");
				
				PublicTools.iniView(LawDbListMainNew.this, webViewObject, handler,"","车辆列表");
				
				// Each line is "name=value;name=value;…", and lines are separated by CRLF. The
				// column set and order come only from the first line.
				String[] arrayList = sVehList.split("\r\n");
				
				// For example, sQueryType "车辆" and three CRLF-separated lines give "车辆(3条)"; a
				// null type prints as "null(3条)".
				sTitle = String.format("%s(%d条)", sQueryType, sVehList.split("\r\n").length);
				
				JSONArray propertyJsonArray = new JSONArray();
				
				for(int i = 0;i <arrayList.length;i ++)
				{
					if(arrayList[i].endsWith(";"))
					{
						arrayList[i] = arrayList[i].substring(0, arrayList[i].length()-1);
					}
					
					String[] oneList = arrayList[i].split(";");
					// Only the first line defines columns, each with order equal to its position.
					// For "车牌号=A;颜色=B", sOrder becomes "车牌号,颜色,". Every field must contain '=', or
					// substring throws.
					if(i == 0)
					{
						for(int j = 0;j < oneList.length;j ++)
						{
							JSONObject propertyObject = new JSONObject();
								
							String temp = oneList[j];
							String name = temp.substring(0, temp.indexOf("="));
							
							try {
								propertyObject.put("key", name);
								propertyObject.put("order", "" + j);
								
								sOrder += name + ",";
							} catch (JSONException e) {
								e.printStackTrace();
							}
							propertyJsonArray.put(propertyObject);
						}
					}
					
					// This hidden "id" property with order -1 sits inside the row loop, so one
					// copy is appended for each input line.
					JSONObject tempJsonObject = new JSONObject();
					try {
						tempJsonObject.put("key", "id");
						tempJsonObject.put("order", "-1");
						tempJsonObject.put("hidden", "1");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					propertyJsonArray.put(tempJsonObject);
					
					try{
						JSONObject object = new JSONObject();
						
						// The row id is its line position; LawListItemClick(String) matches it in
						// the form "id:" + position.
						object.put("id", "" + i);
						
						for(int j = 0;j <oneList.length;j ++)
						{
							String temp = oneList[j];
							String name = temp.substring(0, temp.indexOf("="));
							String value = "";
							
							// The branch runs for every field, since indexOf returns -1 or an
							// index below length. The value is everything after the first '=', so
							// "备注=a=b" stores "a=b".
							if(temp.indexOf(":")<temp.length())
							{
								value = temp.substring(temp.indexOf("=")+1);
							}
							
							object.put(name, value);
						}
						
						try {
							object.put("index", i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						jsonArray.put(object);
					}catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
				
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("data", jsonArray);
					jsonObject.put("property", propertyJsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Drops the trailing separator, e.g. "车牌号,颜色," becomes "车牌号,颜色".
				if(sOrder.endsWith(","))
				{
					sOrder = sOrder.substring(0,sOrder.length()-1);
				}
				
				// The row array and column order are wrapped here so getElementList can hand them
				// to the page.
				comCursor2Obj = new ComCursor2Obj(jsonArray, sOrder);
				comCursor2Obj.array2Obj();
				
				PublicTools.setActivityTitleNew(this, "车辆列表", webViewObject.webView);
			}
			else
			{
				String s = arrayContent[0];
				int ls = s.indexOf(":");
				
				// Each entry is split at its first ':', so "车牌号:A1" stores 车牌号 → "A1". An entry
				// with no ':' makes substring throw StringIndexOutOfBoundsException, which the
				// JSONException handler does not catch.
				for(int i = 0;i <arrayContent.length;i ++)
				{
					String temp = arrayContent[i];
					
					try{
						String name = temp.substring(0, temp.indexOf(":"));
						String value = "";
						
						if(temp.indexOf(":")<temp.length())
						{
							value = temp.substring(temp.indexOf(":")+1);
						}
						
						m_object.put(name, value);
					}catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
				
				//创建WebViewObject对象
				webViewObject = new WebViewObject(LawDbListMainNew.this, handler, R.id.law_dblv, m_object.toString(),"");
				webViewObject.m_sTitle = getString(R.string.law_frm_result);
				webViewObject.initWebView();
				webViewObject.webViewloadSDCardData("", "queryCarResult.html");
				
				PublicTools.setActivityTitleNew(this, getString(R.string.law_frm_result),
						webViewObject.webView);
			}
		}
		else
		{
			//创建WebViewObject对象
	        webViewObject = new WebViewObject(LawDbListMainNew.this, handler, R.id.law_dblv, "","");
			
			PublicTools.iniView(LawDbListMainNew.this, webViewObject, handler,"",sTitle);
			
			System.out.println("calltype is " + callThreadType);
			
			// 3 is what onsubClick puts in the intent. Any other value, including 0 when the extra
			// is missing, runs the plain query as call type 1.
			if(callThreadType==3)//从其他activity调用该activity
			{
				iParamQueryId = iQueryId;
				sParamQueryText = sQueryText;
				iParamButtonId =sParamButtonId;
				// setCallId picks internalRun's RPC branch and therefore the handleGui case (100 +
				// id − 100).
				cExecutor = new QuerydbExecutor(this, 0);
				cExecutor.setID(3);
				cExecutor.setCallId(3);
				cExecutor.start();
			}
			else		
			{   
				System.out.println("id is " + iQueryId);
				System.out.println("txt is " + sQueryText);
				iParamQueryId = iQueryId;
				sParamQueryText = sQueryText;
				callThreadType = 1;
				cExecutor = new QuerydbExecutor(this, 0);
				cExecutor.setID(1);
				cExecutor.setCallId(1);
				cExecutor.start();
				
			}
		}
	}
	
	/**
	 * RPC调用回调函数
	 */
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2) {
		// internalRun sends 100 + call type, so 101 maps to case 1 and a cancel's 100 maps to case
		// 0. nArg1 carries the RPC result used as the row count, and cObj the hint text.
		handleGui(nWhat - 100, nArg1, (String) cObj);
	}
	
	/**
	 * _id and QryID are always hidden; other names must equal one entry of sRetDisable exactly.
	 * With "照片,驾校编号", the column "照片" is hidden but "照片地址" is not.
	 */
	public boolean isDisable(String data)
	{
		String[] sDisable = sRetDisable.split(",");
		
		if("_id".equals(data)||"QryID".equals(data))
			return true;
		else
		{
			if(sDisable.length>0)
			{
				for(int i = 0; i < sDisable.length; i++)
				{
					if(sDisable[i].equals(data))
						return true;
				}
				return false;
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * Rebuilt by iniButton only when the client parameters are non-empty. setPic and onsubClick
	 * iterate it with no null check, so a render with parameters must come first.
	 */
	private ButtonRelation[] arrayBtnRelation;
	
	/**
	 * 根据RPC返回的结果处理界面 
	 * @param calltype        调用类型
	 * @param iDsCount		查询结果数量
	 * @param sHint			提示
	 */
	private void handleGui(int calltype, int iDsCount, String sHint)
	{
		switch(calltype)
		{
		//查询被停止
		case 0:
			PublicTools.displayToast("查询已被点击取消");
			PublicTools.setActivityTitleNew(this, "查询已取消", webViewObject.webView);
		    break;
		//查询结果
		case 1:
			    if (iDsCount>0&&m_dbresult.getCursor()!=null)
				{
			    	// Called before the columns are walked so that isDisable already uses this
			    	// result's hidden-field list.
			    	iniButton(m_dbresult.getClientParam());
			    	//显示下载到的结果
					String sTitle=m_dbresult.getTitle();
					Cursor cursor = m_dbresult.getCursor();
					
					JSONObject jSubmitObject = new JSONObject();
					JSONArray jButtonArray = new JSONArray();
					JSONArray jArray = new JSONArray();
					
			        cursor.moveToFirst();
			        
			      //只有一条数据的情况下，直接显示内容
			        if(cursor.getCount()==1)
			        {
			        	for(int i=0;i<cursor.getColumnCount();i++)
				        {
			        		JSONObject object = new JSONObject();
			        		try{
			        			object.put("key", cursor.getColumnName(i)); 
			        			object.put("value", cursor.getString(i));
			        			object.put("order", i);
			        			}catch (JSONException e) {
			        				e.printStackTrace();
			        				System.out.println("the error is " + e.getMessage());
			        				
			        			}
			        		// Hidden columns are kept off the page but still stored in
			        		// m_json2Array, so a button can use, say, _id as its parameter.
			        		if(!isDisable(cursor.getColumnName(i)))
			        			jArray.put(object);
			        		
			        		m_json2Array.put(object);
				        }
			        	//功能添加
			        	if(arrayBtnRelation!=null)
						{
							for (int j = 0; j < arrayBtnRelation.length; j++)
							{
								try {
									// A relation whose name contains 照片 becomes an image entry in
									// the record list rather than a button; all other relations
									// become buttons routed to the page's "webClick" handler.
									if (arrayBtnRelation[j].btnName.indexOf("照片")!=-1)
									{
										JSONObject object = new JSONObject();
										object.put("name", "");
										object.put("order", "-1");
										object.put("type", "img");
										object.put("value", "images/click.png");
										
										jArray.put(object);
										m_json2Array.put(object);
									}
									else
									{
										JSONObject object = new JSONObject();
										object.put("text", arrayBtnRelation[j].btnName);
										object.put("handler", "webClick");
										
										jButtonArray.put(object);
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
			        	
						// The return button is always added last, after the relation buttons.
						JSONObject buttonObject = new JSONObject();
						try {
							buttonObject.put("text", "返回主界面");
							buttonObject.put("handler", "webClick");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						jButtonArray.put(buttonObject);
						
						try {
							jSubmitObject.put("list", jArray);
							jSubmitObject.put("items", jButtonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						webViewObject = new WebViewObject(LawDbListMainNew.this, handler,
									R.id.law_dblv, jSubmitObject.toString(), "");
							webViewObject.initWebView();
						
						webViewObject.m_sTitle = sTitle;
						
						this.setM_object(jSubmitObject);
						webViewObject.setWebData();
						
						webViewObject.webViewloadSDCardData("", "driverDetail.html");
			        	// This break leaves the switch, so the single-row path never reaches the
			        	// shared break below.
			        	break;
			        }
			        //多条数据
					else if (cursor.getCount()>1)
					{
					    // An index outside 0..count−1 (e.g. −1) just finishes this screen. A valid
					    // pick reads QryID and _id from that row, which must both exist because
					    // getColumnIndex returns −1 otherwise.
					    int nIdx = ListCursorDialog.selectFromCursorList(this, cursor, sTitle, "", this);
					    if (nIdx >= 0 && nIdx < cursor.getCount())
					    {
					    	cursor.moveToPosition(nIdx);

					    	int nFldIdx = cursor.getColumnIndex("QryID");
					    	iParamQueryId = cursor.getInt(nFldIdx);
					    	nFldIdx = cursor.getColumnIndex("_id");
					    	sParamQueryText = cursor.getString(nFldIdx);    
		
					    	startLawDbListMain(mQueryType, iParamQueryId, mTypeId, sParamQueryText, null, null);
					    	finish();
					    }
					    else
					    {
					    	finish();
					    }
					}
				}
				else
				{
					// Nothing returned: a dialog with the reason when the server gave one, a toast
					// otherwise; either way this screen closes.
					if (!"".equals(sHint))
					{
						MessageDialog.showErrMsg(this, String.format("没有查到%s资料,原因：%s", sParamQueryText,sHint));
						finish();
					}
					else
					{
						PublicTools.displayToast(String.format("没有查到%s资料", sParamQueryText));
						finish();
					}
				}
				break;
			//点击一条具体数据 --> 对象成员方法调用
			case 2:
			{
				// Reached through gpsOnItemClick (call type 2). It renders like case 1's
				// single-row path, but only from the first row, and never opens a picker.
				JSONObject jSubmitObject = new JSONObject();
				JSONArray jButtonArray = new JSONArray();
				JSONArray jArray = new JSONArray();
				
				if (iDsCount>0&&m_dbresult.getCursor()!=null)
				{
					//显示下载到的结果
					String sTitle=m_dbresult.getTitle();
					//功能相关添加
					iniButton(m_dbresult.getClientParam());
					
					Cursor cursor = m_dbresult.getCursor();
					
					cursor.moveToFirst();
					
					for(int i=0;i<cursor.getColumnCount();i++)
			        {
			        	JSONObject object = new JSONObject();
			        	JSONObject object2 = new JSONObject();
			        	
			        	// The visible copy and the lookup copy are built as separate objects,
			        	// unlike cases 1 and 3, which share one.
			        	if(!isDisable(cursor.getColumnName(i)))
			        	{
				        	try{
				        		object.put("key", cursor.getColumnName(i)); 
				        		object.put("value", cursor.getString(i));
				        		object.put("order", i);
			        		}catch (JSONException e) {
			        			e.printStackTrace();
			        			System.out.println("the error is " + e.getMessage());
			        		}
				        	jArray.put(object);
			        	}
			        	
			        	try{
			        		object2.put("key", cursor.getColumnName(i)); 
			        		object2.put("value", cursor.getString(i));
			        		object2.put("order", i);
			        	}catch (JSONException e) {
		        			e.printStackTrace();
		        			System.out.println("the error is " + e.getMessage());
		        		}
			        	m_json2Array.put(object2);
			        }
					
					if(arrayBtnRelation!=null)
					{
						for (int j = 0; j < arrayBtnRelation.length; j++)
						{
							try {
								if (arrayBtnRelation[j].btnName.indexOf("照片")!=-1)
								{
									JSONObject object = new JSONObject();
									object.put("name", "");
									object.put("order", "-1");
									object.put("type", "img");
									object.put("value", "images/click.png");
									
									jArray.put(object);
									m_json2Array.put(object);
								}
								else
								{
									JSONObject object = new JSONObject();
									object.put("text", arrayBtnRelation[j].btnName);
									object.put("handler", "webClick");
									
									jButtonArray.put(object);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					JSONObject buttonObject = new JSONObject();
					try {
						buttonObject.put("text", "返回主界面");
						buttonObject.put("handler", "webClick");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					jButtonArray.put(buttonObject);
					
					try {
						jSubmitObject.put("list", jArray);
						jSubmitObject.put("items", jButtonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					System.out.println("the jSubmitObject is " + jSubmitObject);
					
					this.setM_object(jSubmitObject);
					
					// the page's bridge is made with its data, as in cases 1 and 3: setWebData sets
					// only this object's data, not that of the bridge initWebView registered
					webViewObject = new WebViewObject(LawDbListMainNew.this, handler,
							R.id.law_dblv, jSubmitObject.toString(), "");
					webViewObject.initWebView();
					webViewObject.m_sTitle = sTitle;
					webViewObject.setWebData();
					
					webViewObject.webViewloadSDCardData("", "driverDetail.html");
				}else
				{
					if (!"".equals(sHint))
					{
						PublicTools.displayToast(String.format("没有查到%s资料,原因：%s", sParamQueryText,sHint));
						finish();
					}
					else
					{
						PublicTools.displayToast(String.format("没有查到%s资料", sParamQueryText));
						finish();
					}
				}
				break;
			}
			//点击按钮调用查询对应的数据
		case 3:
			{
				System.out.println("handleGUI case 3");
				
				//显示下载到的结果
				String sTitle = m_dbresult.getTitle();
				//功能相关添加
				boolean bDetail=iniButton(m_dbresult.getClientParam());
				
				JSONObject jSubmitObject = new JSONObject();
				JSONArray jButtonArray = new JSONArray();
				JSONArray jArray = new JSONArray();
				// Shadows the field; the field is replaced with this array only after a list is
				// built.
				JSONArray jsonArray = new JSONArray();
				
				System.out.println("iDsCount is " + iDsCount);
				
				if (iDsCount>0&&m_dbresult.getCursor()!=null)
				{
				    Cursor cursor = m_dbresult.getCursor();
			        cursor.moveToFirst();
			        System.out.println("the id is " + iParamButtonId);
			        
			        if (bDetail)//在原界面显示明细
			        {
			        	for(int i=0;i<cursor.getColumnCount();i++)
				        {
			        		JSONObject object = new JSONObject();
			        		try{
			        			object.put("key", cursor.getColumnName(i)); 
			        			object.put("value", cursor.getString(i));
			        			object.put("order", i);
			        			}catch (JSONException e) {
			        				e.printStackTrace();
			        				System.out.println("the error is " + e.getMessage());
			        				
			        			}
			        		if(!isDisable(cursor.getColumnName(i)))
			        			jArray.put(object);
			        		
			        		m_json2Array.put(object);
				        }
			        	
			        	try {
							// jArray is added before the photo entries below, which still reach
							// the page because the object holds this same JSONArray.
							jSubmitObject.put("list", jArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
			        	
			        	if(arrayBtnRelation!=null)
						{
							for (int j = 0; j < arrayBtnRelation.length; j++)
							{
								try {
									if (arrayBtnRelation[j].btnName.indexOf("照片")!=-1)
									{
										JSONObject object = new JSONObject();
										object.put("name", "");
										object.put("order", "-1");
										object.put("type", "img");
										object.put("value", "images/click.png");
										
										jArray.put(object);
										m_json2Array.put(object);
									}
									else
									{
										JSONObject object = new JSONObject();
										object.put("text", arrayBtnRelation[j].btnName);
										object.put("handler", "webClick");
										
										jButtonArray.put(object);
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
						JSONObject buttonObject = new JSONObject();
						try {
							buttonObject.put("text", "返回主界面");
							buttonObject.put("handler", "webClick");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						jButtonArray.put(buttonObject);
						
						try {
							jSubmitObject.put("items", jButtonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
			        	
			        	webViewObject = new WebViewObject(LawDbListMainNew.this, handler,
			    					R.id.law_dblv, jSubmitObject.toString(), "");
			    			webViewObject.initWebView();
			    			
			    		webViewObject.m_sTitle = sTitle;
			    		
			    		this.setM_object(jSubmitObject);
			    		
			    		webViewObject.setWebData();
			    		
			    		webViewObject.webViewloadSDCardData("", "driverDetail.html");
		    		
		    			PublicTools.setActivityTitleNew(this, sTitle, webViewObject.webView);
			        }
			        else
			        {
			        	// The list path hides a fixed set of columns (_id, QryID, 业户代码, 照片地址)
			        	// instead of using isDisable, and renames _id to "id" in both properties
			        	// and rows.
			        	String sOrder = "";
			        	
			        	cursor.moveToFirst();
			        	
			        	JSONArray propertyJsonArray = new JSONArray();
			        	
			        	for(int i = 0;i < cursor.getColumnCount();i ++)
			    		{
			    			JSONObject tempJsonObject = new JSONObject();
			    			String columnName = cursor.getColumnName(i);
			    			if("_id".equals(columnName))
							{
								columnName = "id";
							}
							
							try {
								tempJsonObject.put("key", columnName);
								tempJsonObject.put("order", i);
								
								if("_id".equals(cursor.getColumnName(i))||"QryID".equals(cursor.getColumnName(i))
										||"业户代码".equals(cursor.getColumnName(i))||"照片地址".equals(cursor.getColumnName(i)))
								{
									tempJsonObject.put("hidden", "1");
								}
								else
								{
									sOrder += cursor.getColumnName(i) + ",";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
			    			
			    			propertyJsonArray.put(tempJsonObject);
			    		}
			        	
			    		// One object per cursor row, tagged with its position as "index";
			    		// moveToNext advances after each row.
			    		for(int i=0;i<cursor.getCount();i++)
						{
							JSONObject object = new JSONObject();
								 
							for(int j=0;j<cursor.getColumnCount();j++)
							{
								try{
									String columnName = cursor.getColumnName(j);
									if("_id".equals(columnName))
									{
										columnName = "id";
									}
									
									object.put(columnName, cursor.getString(j));
									}catch (JSONException e) {
										e.printStackTrace();
										System.out.println("the error is " + e.getMessage());
										
									}
							}
							
							try{
								object.put("index", i);
							}catch(JSONException e)
							{
								e.printStackTrace();
							}
							
							jsonArray.put(object);
							
							cursor.moveToNext();
						}
						
			    		JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("data", jsonArray);
							jsonObject.put("property", propertyJsonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
			    		
			    		// From here LawListItemClick resolves positions against these rows.
			    		this.jsonArray = jsonArray;
			    		
			    		// Needs at least one visible column: if every column is hidden, sOrder is
			    		// "" and substring(0, −1) throws.
			    		sOrder = sOrder.substring(0, sOrder.length()-1);
			    		comCursor2Obj = new ComCursor2Obj(jsonArray, sOrder);
						comCursor2Obj.array2Obj();
			    		
			    		// The rows are not pushed into the page. It is only signalled with
			    		// DataReady('true'), while comCursor2Obj holds what getElementList
			    		// returns.
			    		PublicTools.setActivityTitleNew(this, sTitle, webViewObject.webView);
			    		
			    		webViewObject.webView.loadUrl("javascript:DataReady('true')");
			           
			        }
			        iParamButtonId="0";
				}else
				{
					if (!"".equals(sHint))
					{
						PublicTools.displayToast(String.format("没有找到信息,原因：%s", sHint));
						finish();
					}
					else
					{
						PublicTools.displayToast(String.format("没有找到信息"));
						finish();
					}
				}
			}
			break;
		case 4:
			// Image reply from call type 4: the stream is read byte by byte into a buffer sized
			// from available(), then Base64-encoded.
			if (iDsCount>0&&m_dbresult != null&&m_dbresult.getImgeStream()!=null)//有图片数据
			{
				BufferedInputStream bis = new BufferedInputStream(m_dbresult.getImgeStream());
				try {
					ByteArrayBuffer baf = null;
					if (bis != null && bis.available() > 0)
					{
						baf = new ByteArrayBuffer(bis.available());
					}
					int data = 0;
					for(;;) {
						data = bis.read();
						if(data == -1)
						{
							break;
						}
						baf.append((byte) data);
					}
					Base64Encoder base64 = new Base64Encoder(null);
					String msg = base64.encode(baf.toByteArray());
					// The newlines the encoder inserts are stripped so the data URI fits inside
					// the single-quoted JavaScript string below.
					msg = msg.replace("\n", "");
					
					//展示图片
					webViewObject.webView.loadUrl("javascript:setPicSrc('data:image/bmp;base64,"+msg+"')");
				} catch (IOException e) {
					e.printStackTrace();
					PublicTools.displayLongToast("获取照片失败,原因："+e.getMessage());
				}
			}else
			{
				if (!"".equals(sHint))
				{
					PublicTools.displayToast(String.format("没有找到信息,原因：%s", sHint));
				}
				else
				{
					PublicTools.displayToast(String.format("没有找到信息"));
				}
			}
			break;
		}
	}
	
	/**
	 * Uses the first relation whose name contains 照片, takes that column's value from m_json2Array,
	 * and fetches the image as call type 4, which handleGui case 4 displays. Nothing happens when
	 * no such relation exists.
	 */
	public void setPic()
	{
		String sParm="";
		for (int i = 0; i < arrayBtnRelation.length; i++)
		{
			System.out.println("btnid is "+arrayBtnRelation[i].btnId);
			System.out.println("type is "+arrayBtnRelation[i].sType);
			
			if ((new StringBuilder(String.valueOf(arrayBtnRelation[i].btnName))).toString().indexOf("照片") != -1)
			{
			
				iParamButtonId=""+i;
				int iTag = arrayBtnRelation[i].iTag;
				String sType=arrayBtnRelation[i].sType;
						
				// For tag 3 with type 图片 the column is the third of exactly five comma fields,
				// e.g. "a,b,照片ID,c,d" gives "照片ID"; with any other field count it stays as the
				// previous relation's value or "".
				if(iTag == 3 && ("图片".equalsIgnoreCase(sType)))
					{
					String[] aryparams = arrayBtnRelation[i].sParm.split(",");
	
	
					if(aryparams.length ==5)
					{
						sParm = aryparams[2];
					}
				}
	
				else
					{
					sParm = arrayBtnRelation[i].sParm;
					}
	
				// The unrewritten name is kept for the lookup; the _id rewrite below only changes
				// the name shown in the empty-value toast.
				String sKey = sParm;
				if("ID".equals(sParm)||"准许证号".equals(sParm)||"驾校编号".equals(sParm))
				{
					sParm="_id";
				}
	
				if("图片".equalsIgnoreCase(sType))
				{			
					String sParamValue="";
					for(int j = 0; j <m_json2Array.length();j++)
					{
						JSONObject object = null;
						try {
							object = m_json2Array.getJSONObject(j);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							String name = "";
							System.out.println("the param is "+ arrayBtnRelation[i].sParm);
							// The lookup matches the parameter column chosen above, with only "ID"
							// rewritten to "_id", against the keys collected in m_json2Array.
							String sparam = sKey;
							if ("ID".equals(sparam))
							{
								sparam = "_id";
							}
							if(!sparam.equals(object.getString("key")))
								continue;
							name = object.getString("value");
							sParamValue=name;
							
							System.out.println(new StringBuilder("the name is ").append(name).toString());
							
							if(name==null||"".equals(name))
							{
								PublicTools.displayLongToast(new StringBuilder("无").append(sparam).append("相关数据").toString());
							}							
						} catch (JSONException e) {
							e.printStackTrace();
							System.out.println("the error is " + e.getMessage());
	
							PublicTools.displayLongToast("无" + arrayBtnRelation[i].sParm + "相关数据");
						}
						break;
					}
					
					System.out.println(new StringBuilder("the itag is ").append(iTag).toString());
					//启动查询照片
					iParamQueryId = iTag;
					sParamQueryText = sParamValue;
					
					// An empty or unmatched value stops here, so no request is sent.
					if ("".equals(sParamValue))
					{
						PublicTools.displayLongToast(String.format("参数%s值为空", sParm));
						return;
					}
					
					// Call type 4 calls getDataToIStream with iTag as the query id and a 480×480
					// size.
					int callThreadType = 4;
					cExecutor = new QuerydbExecutor(this, 0);
					cExecutor.setID(callThreadType);
					cExecutor.setCallId(callThreadType);
					cExecutor.start();
				}
					
				break;
			}
		}
	}
	
	//点击查询按钮调用
	public void onsubClick(String id)
	{
		// Returning sets RESULT_OK, which each parent's onActivityResult passes on, closing every
		// screen in the chain.
		if ("返回".equals(id)||"返回主界面".equals(id))
		{
			this.setResult(RESULT_OK);
			finish();
		}
		else
		{	
			boolean bstart = true;
			
			System.out.println(new StringBuilder("consubclick is ").append(id).toString());
			
			for (int i = 0; i < arrayBtnRelation.length; i++)
			{
				System.out.println("btnid is "+arrayBtnRelation[i].btnId);
				System.out.println("type is "+arrayBtnRelation[i].sType);
				// Buttons are matched by their display name, and the first match is the only one
				// handled. For non-图片 types the value of column sParm (with ID read as _id) is
				// looked up and sent to a new child in call mode 3.
				if (id.equals(new StringBuilder(String.valueOf(arrayBtnRelation[i].btnName)).toString()))
				{
					iParamButtonId=""+i;
					int iTag = arrayBtnRelation[i].iTag;
					String sType=arrayBtnRelation[i].sType;
					String sParm = "";
							
					if(iTag == 3 && ("图片".equalsIgnoreCase(sType)))
						{
						String[] aryparams = arrayBtnRelation[i].sParm.split(",");
	
	
						if(aryparams.length ==5)
						{
							sParm = aryparams[2];
						}
					}
	
					else
						{
						sParm = arrayBtnRelation[i].sParm;
						}
	
					if("ID".equals(sParm)||"准许证号".equals(sParm))
					{
						
					}
					else	
						if("驾校编号".equals(sParm))
					{
						
						
					}
	
					if("图片".equalsIgnoreCase(sType))
					{			
						
					}
					else
					{
						// If no key matches, name stays "" and the child is still started with
						// empty text; only a JSONException clears bstart.
						String name = "";
						for(int j = 0; j <m_json2Array.length();j++)
						{
							JSONObject object = null;
							try {
								object = m_json2Array.getJSONObject(j);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								
								System.out.println("the param is "+ arrayBtnRelation[i].sParm);
								String sparam = arrayBtnRelation[i].sParm;
								if ("ID".equals(sparam))
								{
									sparam = "_id";
								}
								if(!sparam.equals(object.getString("key")))
									continue;
								name = object.getString("value");
								System.out.println(new StringBuilder("the name is ").append(name).toString());
								
								if(name==null||"".equals(name))
								{
									PublicTools.displayLongToast(new StringBuilder("无").append(sparam).append("相关数据").toString());
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								System.out.println("the error is " + e.getMessage());
	
								PublicTools.displayLongToast("无" + arrayBtnRelation[i].sParm + "相关数据");
								bstart = false;
							}
							break;
						}
						
						iParamQueryId = iTag;
						sParamQueryText = name;
						System.out.println("the qryid is " + iParamQueryId);
						System.out.println("the text is " + sParamQueryText);
						
						System.out.println(new StringBuilder("the bstart is ").append(bstart).toString());
						
						if(bstart)
						{
							Intent intentZhiFaChaXun = new Intent(this,LawDbListMainNew.class);
							
							int callThreadType = 3;//判断从哪个按钮启动
							intentZhiFaChaXun.putExtra("QueryId", iParamQueryId);
							intentZhiFaChaXun.putExtra("QueryText", sParamQueryText);
							intentZhiFaChaXun.putExtra("callThreadType", callThreadType);
							intentZhiFaChaXun.putExtra("iParamButtonId", iParamButtonId);
							
							this.startActivityForResult(intentZhiFaChaXun, 1);
						}
					}
					break;	
				}	
			}
		}
	}
	
	/**
	 * One entry per [关联查询N] section of the result's client parameters.
	 */
	private final class ButtonRelation
	{
		String btnName = "";
		int iTag = 0;
		String sParm = "";
		String sType = "";
		int btnId = 0;
	}
	
	/**
	 * Reads sRet as GBK INI text and sets sRetDisable, falling back to a built-in list, and
	 * arrayBtnRelation. It returns true only when 结果类型 equals 明细, ignoring case. A null or empty
	 * sRet changes nothing and returns false.
	 */
	private boolean iniButton(String sRet)
	{
		boolean equalsIgnoreCase = false;
		if (!(sRet == null || "".equals(sRet)))
		{
			byte[] bret = null;
			try {
				bret = sRet.getBytes("GBK");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			InputStream stream = new ByteArrayInputStream(bret);
			
			INIFile iniFile = new INIFile("ret.ini", stream, "GBK");
			
			String sRetType = iniFile.getStringProperty("基本设置", "结果类型");
			
			//隐藏字段
			sRetDisable = iniFile.getStringProperty("基本设置", "隐藏字段");
			if (sRetDisable == null || "".equals(sRetDisable))
			{
				sRetDisable = "业户代码,照片地址,所属企业ID,业户电脑编号,照片,服务单位电脑编号,驾校编号";
			}
			
			if("明细".equalsIgnoreCase(sRetType))
			{
				equalsIgnoreCase = true;
			}
			
			// 数量=2, for example, reads sections 关联查询1 and 关联查询2.
			int iCount = iniFile.readInteger("关联查询", "数量");
			
			arrayBtnRelation = new ButtonRelation[iCount];
			for (int i = 0; i < iCount; i++)
			{
				String sSec = String.format("关联查询%s", String.valueOf(i+1));
				
				arrayBtnRelation[i] = new ButtonRelation();
				
				arrayBtnRelation[i].btnName = iniFile.getStringProperty(sSec, "名称", "");
				arrayBtnRelation[i].iTag = iniFile.getIntegerProperty(sSec, "标识", 0);
				arrayBtnRelation[i].sParm = iniFile.getStringProperty(sSec, "参数", "");
				arrayBtnRelation[i].sType = iniFile.getStringProperty(sSec, "类别", "");
				// btnId ends up equal to the index for the first six entries; later entries keep
				// the default 0.
				if (i==0)
				{
					arrayBtnRelation[i].btnId = 0;
				}
				else if(i==1)
				{
					arrayBtnRelation[i].btnId = 1;
				}
				else if(i==2)
				{
					arrayBtnRelation[i].btnId = 2;
				}
				else if(i==3)
				{
					arrayBtnRelation[i].btnId = 3;
				}
				else if(i==4)
				{
					arrayBtnRelation[i].btnId = 4;
				}
				else if(i==5)
				{
					arrayBtnRelation[i].btnId = 5;
				}
				
				System.out.println("the name is "+arrayBtnRelation[i].btnName);
				System.out.println("the id is "+arrayBtnRelation[i].iTag);
				
			}			
		}
		return equalsIgnoreCase;
	}
	
	/**
	 * 自加载明细 --- 
	 * @param sQueryType	查询类别
	 * @param sRet			查询属性字段
	 */
	private void startLawDbListMain(String sQueryType,int QryId,String sTypeId, String QueryText,
			String[] sQueryResult, String sRet)
	{		
		// Only non-null values and a non-zero id are added, so the child reads absent ints as 0.
		// No callThreadType is passed, so the child runs the plain query (call type 1).
		Intent intentListMain = new Intent(this, LawDbListMainNew.class);
		if (sQueryType != null)
		{
			intentListMain.putExtra("QueryType",sQueryType);
		}
		if (QryId != 0)
		{
			intentListMain.putExtra("QueryId",QryId);
		}
		if(sTypeId !=null)
		{
			intentListMain.putExtra("TypeId", sTypeId);
		}
		if (QueryText != null)
		{
			intentListMain.putExtra("QueryText", QueryText);
		}
		if (sQueryResult != null)
		{
			intentListMain.putExtra("QueryResult", sQueryResult);
		}
		if (sRet != null)
		{
			intentListMain.putExtra("sRetClientParam", sRet);
		}
		// Request code 1 is the one onActivityResult watches to pass RESULT_OK upward.
		this.startActivityForResult(intentListMain, 1);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A child closing with RESULT_OK closes this screen too, so "返回主界面" deep in the chain
		// unwinds every level.
		if(1 == requestCode) {
			if(Activity.RESULT_OK == resultCode) {
				this.setResult(Activity.RESULT_OK);
				finish();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 点击车辆跳出的列表 id
	 * @param id
	 */
	public void LawListItemClick(String id){
		
		
		String name="";
		JSONObject object = null;
		String sIndex = "";
		
		try {
			for(int i = 0;i < jsonArray.length();i ++) {
					
				JSONObject obj = (JSONObject) jsonArray.get(i);
				
				String sNum = (String) obj.get("id");
				System.out.println("the name is "+sNum);
				
				System.out.println("the id is "+id);
				
				System.out.println(obj.toString());
				
				if (id.equals("id:"+ sNum))
				{		
					System.out.println(obj.toString());
					sIndex = i +"";
					break;
				}			
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// When no row matched, sIndex is "" and parseInt fails, leaving object null for the
		// lookups below.
		try {
			object = jsonArray.getJSONObject(Integer.parseInt(sIndex));
		} catch (NumberFormatException e2) {
			e2.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		int QryId = 0;
		try {
			name = object.getString("id");
			// The "id" read above has already succeeded, so a missing QryID replaces the text with
			// 车牌号 in the handler.
			QryId = Integer.parseInt(object.getString("QryID"));
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				name = object.getString("车牌号");
				QryId = 101;
			} catch (JSONException e1) {
				e1.printStackTrace();
				System.out.println("the error is " + e.getMessage());
			}
			
			System.out.println("the error is " + e.getMessage());
		}
		System.out.println("qryid is " + QryId );
		System.out.println("the name is " + name);
		
		iParamQueryId= QryId;
		sParamQueryText = name;
		
		startLawDbListMain(mQueryType,QryId,mTypeId, name, null, null);
	}
	
	/**
	 * Same resolution as the string overload, but by row position; setMessage calls it with the
	 * page's index.
	 */
	public void LawListItemClick(int sIndex){
		
		String name="";
		JSONObject object = null;
		
		try {
			object = jsonArray.getJSONObject(sIndex);
		} catch (NumberFormatException e2) {
			e2.printStackTrace();
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		int QryId = 0;
		try {
			name = object.getString("id");
			QryId = Integer.parseInt(object.getString("QryID"));
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				name = object.getString("车牌号");
				QryId = 101;
			} catch (JSONException e1) {
				e1.printStackTrace();
				System.out.println("the error is " + e.getMessage());
			}
			
			System.out.println("the error is " + e.getMessage());
		}
		System.out.println("qryid is " + QryId );
		System.out.println("the name is " + name);
		
		iParamQueryId= QryId;
		sParamQueryText = name;
		
		startLawDbListMain(mQueryType,QryId,mTypeId, name, null, null);
	}
	
	//车辆列表显示地图
	public void gpsMap()
	{
		for(int i = 0;i <arrayContent.length;i ++)
		{
			String temp = arrayContent[i];
			String name = temp.substring(0, temp.indexOf(":"));
			String value = "";
			
			if(temp.indexOf(":")<temp.length())
			{
				value = temp.substring(temp.indexOf(":")+1);
			}
		}
		
		// The map gets the text after the first ':' of the first entry as QueryText, e.g. "车牌号:A1"
		// gives "A1", along with the whole array.
		String sParamContex = arrayContent[0];
		sParamContex = sParamContex.substring(sParamContex.indexOf(":")+1);
		
		Intent intentMap = new Intent(LawDbListMainNew.this,GpsMapImage.class);
		intentMap.putExtra("arrayContent", arrayContent);
		intentMap.putExtra("QueryText", sParamContex);
		String stitle = "车辆位置图";
		intentMap.putExtra("FormTitle", stitle);
		startActivity(intentMap);
	}
	
	//点击的驾驶员启动查询
	public void gpsOnItemClick(){
		System.out.println("the jsonarray is "+jsonArray);
		
		int QryId = 0;
		
		System.out.println("the jsonObject is "+m_object.toString());
		
		String name="";
		try {
			name = m_object.getString("姓名");
			QryId = 201;
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				name = m_object.getString("车牌号");
				QryId = 101;
			} catch (JSONException e1) {
				e1.printStackTrace();
				System.out.println("the error is " + e.getMessage());
			}
			
			System.out.println("the error is " + e.getMessage());
		}
		System.out.println("qryid is " + QryId );
		System.out.println("the name is " + name);
		
		iParamQueryId= QryId;
		sParamQueryText = name;
		
		int callThreadType = 2;
		cExecutor = new QuerydbExecutor(this, 0);
		cExecutor.setID(callThreadType);
		cExecutor.setCallId(callThreadType);
		cExecutor.start();
	}
	
	/**
	 * Runs one RPC chosen by callThreadType and reports through sendUserMessage, which reaches
	 * onREUser and then handleGui.
	 */
	class QuerydbExecutor extends AndroidRPCThreadExecutor
	{
		private int callThreadType = 0;
		
		public QuerydbExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), LawDbListMainNew.this, iProc, nFlags);
		}
		public void setCallId(int value)
		{
			this.callThreadType = value;
		}
		@Override
		/**
		 * 
		 * 内部执行RPC调用
		 */
		protected int internalRun() {
			int iResult = -1;
			String sHint = ""; 
			try {
				StringBuffer sErrMsg = new StringBuffer();
				switch (callThreadType) {//RPC调用类型
				case 1://查询
				case 2:
				case 3://根据参数查询
					
					// A cancel before the call sends 100, which handleGui shows as case 0.
					if (m_bCancel)//外部是否紧急取消（点击）
					{
						sendUserMessage(100, sHint, -1, iResult); //状态发送给客户端GUI线程
						return iResult;
					}
					// The returned value is forwarded as the row count, so handleGui treats
					// anything above 0 as data.
					iResult = m_dbresult
							.queryDb(this, getString(R.string.law_rpc_sever_querymanager), 
									getString(R.string.law_rpc_getdata), sParamQueryText, iParamQueryId, sErrMsg);
					break;
					
					//查询照片
				case 4:
				if (m_bCancel)
				{
					sendUserMessage(100, sHint, -1, iResult);
					return iResult;
				}
				iResult = m_dbresult
						.getDataToIStream(this, getString(R.string.law_rpc_sever_querymanager), 
								getString(R.string.law_rpc_getkeyimage), sParamQueryText, "", 480, 480,
								iParamQueryId, true, sErrMsg);
				break;
				}
				// A cancel during the call discards its result and still reports case 0.
				if (m_bCancel) //已取消
				{
					sendUserMessage(100, sHint, -1, iResult);
					iResult = -1;
				}
				else
				{
					if (sErrMsg.length() > 0)
					{
						sHint = sErrMsg.toString();
					}
					// Example: call type 3 sends 103, which handleGui runs as case 3 with any
					// server error text as the hint.
					sendUserMessage(100 + callThreadType, sHint, iResult, iResult); //状态发送给客户端GUI线程
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return iResult;
		}
	}
	
	@Override
	public  String getElementList() //====获取
	{
		
		String sObj = "";
		
		// Empty until a list path has built comCursor2Obj.
		if(comCursor2Obj != null)
		{
			sObj = comCursor2Obj.getElementObjStr();
		}
		
		return sObj;
	}
	
	@Override
	public void callFunction(String name,String webMessage)
	{
		// Pushes webMessage into the page's getMessage under the "list" channel; name is not used.
		webViewObject.webView.loadUrl("javascript:getMessage('list','" + webMessage+"')");
	}
	
	@Override
	public void setMessage(String col,String message)
	{
		// The message must be a decimal row position, or parseInt throws; col is not used.
		int pos = Integer.parseInt(message);
		
		LawListItemClick(pos);
	}
	
	//列表条目点击，重新查询
	@Override
	public void onItemClick(Cursor cursor_result, int nPos) {
		// Opens a child for the picked row; unlike the single-pick path in case 1, this screen
		// stays open.
		if (nPos >= 0 && nPos <= cursor_result.getCount() - 1)
		{
			cursor_result.moveToPosition(nPos);
			iParamQueryId = cursor_result.getInt(cursor_result.getColumnIndex("QryID"));
			sParamQueryText = cursor_result.getString(cursor_result.getColumnIndex("_id"));
			//自启
			startLawDbListMain(mQueryType,iParamQueryId,mTypeId, sParamQueryText, null, null);
		}
	}
	
	/**
	 * Binds to the law_dblv WebView of the given activity and runs its page calls through the
	 * given handler.
	 */
	public class LawListViewObject {
        private Handler handler = null;
        private WebView webView = null;
        
        Activity activity;
        
        
        public LawListViewObject(Activity htmlActivity,Handler handler) {
        	this.activity = htmlActivity;
            this.webView = (WebView) htmlActivity.findViewById(R.id.law_dblv);
            this.handler = handler;
        }

        public LawListViewObject(ClientMainActivity htmlActivity,Handler handler) {
        	this.activity = htmlActivity;
            this.webView = (WebView) htmlActivity.findViewById(R.id.law_dblv);
            this.handler = handler;
        }

        public void webviewQuery(String sType,String subtype,String leibie,String sQryTxt)
        {
        }

        /**
         * The load is posted so it runs on the handler's thread, sending m_jsonArray as JSON text
         * to setContactInfo.
         */
        public void init() {
            handler.post(new Runnable() {
                public void run() {
                	LawListViewObject.this.webView.loadUrl("javascript:setContactInfo('"+ m_jsonArray.toString()+ "')");
                }
            });
        }
        
        public void backPress()
        {
        	this.activity.onBackPressed();
        }
        
        /**
         * sValue2 must parse as an integer query id and sValue1 is the query text; the child
         * launch is posted to the handler.
         */
        public void webViewItemClick(final String sValue1,final String sValue2)
        {
        	handler.post(new Runnable() {

				@Override
				public void run() {
					startLawDbListMain(mQueryType,Integer.valueOf(sValue2),mTypeId,sValue1,null,null);
				}
			});
        }
    }
}
