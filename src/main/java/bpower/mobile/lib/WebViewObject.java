/*
 * Bridges pages shown in a WebView to the Android screen that hosts them. initWebView turns on
 * JavaScript and DOM storage, exposes a WebViewObject as "webViewObject" and a Constant as
 * "constant", and adds a WebChromeClient and a WebViewClient. Page calls then reach the public
 * methods here. Most of them cast the hosting activity to one concrete screen class, or look a
 * method up on it by reflection. Calls that touch the UI are posted to the handler passed in,
 * while the rest run on whatever thread the WebView uses for the call. m_callformtype selects
 * which screen-specific branch runs.
 */
package bpower.mobile.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.app.gpsq.GpsMapImage;
import bpower.mobile.app.gpsq.GpsQueryActivity;
import bpower.mobile.app.zfcx.LawDbListMainNew;
import bpower.mobile.bpgmsg.BPGMsgActivity;
import bpower.mobile.bpgmsg.BPGMsgDetailsActivity;
import bpower.mobile.bpgmsg.BPGOrderMsgDetailsActivity;
import bpower.mobile.dialog.ActivityDialogNew;
import bpower.mobile.dialog.SaveListDialog;
import bpower.mobile.w006053_staffmng.C009_StaffQryCndActivity;
import bpower.mobile.w006053_staffmng.C010_StaffQryResultActivity;
import bpower.mobile.w006053_staffmng.C011_StaffMainActivity;
import bpower.mobile.w006053_staffmng.C012_StaffPositionActivity;
import bpower.mobile.w006054_lawquery.C002_LawQryMainActivity;
import bpower.mobile.w006054_lawquery.C003_LawQryShowResultActivity;
import bpower.mobile.w006054_lawquery.C004_LawQueryDetailActivity;
import bpower.mobile.w006120_eventreg.C005_EventRegActivityNew;
import bpower.mobile.w006200_report.C001_QueryList_Dispatch;
import bpower.mobile.w006200_report.C001_ReportActivity;
import bpower.mobile.w006200_report.C001_ReportAttachActivity;
import bpower.mobile.w009000_xuncha.C020_EventActivityNew;
import bpower.mobile.w009000_xuncha.C020_QueryList;
import bpower.mobile.w009000_xuncha.C020_QueryMain;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewObject {

	/**
	 * Handler that receives every posted Runnable, so UI work runs on that handler's thread
	 * instead of the thread that made the bridge call.
	 */
	private Handler handler=null;

	public WebView webView = null;// 主界面主控
	
	/**
	 * View id used to find the WebView in the activity, both in the constructor and again in
	 * initWebView.
	 */
	private int resid = 0;
	/**
	 * Grows by one element for each setWebViewData call and is never cleared here.
	 */
	public JSONArray jsonArray = new JSONArray();

	public JSONObject jsonObject = new JSONObject();
	/**
	 * JSON text that setData hands back to the page. It is set by the constructor, initWeb,
	 * setWebData and setWebViewJson.
	 */
	public String m_json = "";
	
	/**
	 * Shared result list for getWebViewData. Each call appends to it and returns it, so rows from
	 * earlier calls stay in the list.
	 */
	public ArrayList<HashMap<String, String>> arrayList= new ArrayList<HashMap<String,String>>();
	/**
	 * Key naming the calling screen. onPageFinished, picClick, cancel, getElementObject and
	 * getElementList compare it against fixed strings to decide which activity cast to use.
	 */
	public String m_callformtype = "";
	/**
	 * Request code for the attachment screen that picClick opens; the activity's result handling
	 * sees this value.
	 */
	private final int ID_PIC = 555;

	/**
	 * Title handed to PublicTools.setActivityTitleNew when a page finishes, and returned to the
	 * page by getTitle.
	 */
	public String m_sTitle = "";

	/**
	 * Folder under PublicTools.PATH_BPOWER that holds the local HTML pages; both URL builders
	 * below prefix it.
	 */
	private String htmlPath = PublicTools.PATH_BPOWER+"html/";
	
	String m_sResult = "";
	
	BPowerBaseActivity activity;
	
	public Constant constant;
	
	/**
	 * Becomes true the first time any page finishes loading and is not reset when a later page
	 * loads.
	 */
	public boolean mIsFinish = false;
	public boolean mDataFinish = false;

	public String elementListResult = "";
	public int PROGRESS_ID = 1;
	
	/**
	 * Reports mDataFinish to the page as 1 or 0 instead of a boolean.
	 */
	public int isDataFinish(){
		if(mDataFinish)
			return 1;
		return 0;
	}
	
	public void setDataFinish(boolean fbool)
	{
		mDataFinish = fbool;
	}
	
	/**
	 * Looks up the WebView at once, so the activity's layout must already contain the view with id
	 * _resid; otherwise webView stays null until initWebView finds it.
	 */
	public WebViewObject(BPowerBaseActivity htmlActivity, Handler _handler, int _resid, String json, String callformtype){

		activity = htmlActivity;
		resid = _resid;
		webView = (WebView) activity.findViewById(resid);
		this.handler = _handler;
		this.m_json = json;
		this.m_callformtype = callformtype;
	}
	
	

	public void initWebView(){
		
		// Looks the view up again, so a layout set after construction is still picked up.
		webView = (WebView) activity.findViewById(resid);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);//localStorage
    	// The page reaches a new instance built from the same activity, handler, id, JSON and form
    	// type, not this one. Fields changed through page calls, such as m_json, jsonArray and
    	// arrayList, therefore change on that new instance.
    	webView.addJavascriptInterface(new WebViewObject(activity,handler,resid,m_json,m_callformtype), "webViewObject");

    	webView.addJavascriptInterface(constant, "constant");
    	// The Constant is built from the activity and handler, and the registration on the next
    	// line exposes it to the page as "constant".
    	constant = new Constant(activity,handler);
    	webView.addJavascriptInterface(constant, "constant");
    	
    	webView.setWebChromeClient(new WebChromeClient(){
    		// Show javascript alerts as a toast.
    		@Override  
            public boolean onJsAlert(WebView view, String url, String message,  
                    JsResult result) {  
                   // Shows the alert text as a long toast. result.cancel() releases the script
                   // waiting on alert(), and returning true stops the WebView from showing its own
                   // dialog.
                   PublicTools.displayLongToast(String.format("%s", message));
                   result.cancel();
                return true;  
            }  
    	});
        webView.setWebViewClient(new WebViewClient(){
        	
        	// Logs the load error and then lets the base client handle it as usual.
        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingurl) {
        		System.out.println("errorCode：" + errorCode + "描述:" + description + "failingurl" + failingurl);
        		super.onReceivedError(view, errorCode, description, failingurl);   		
        	}
        	
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	}
    	
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {						

        		// Sets the activity title first, then tells the page that data is ready by calling
        		// its DataReady('true').
        		PublicTools.setActivityTitleNew(activity, m_sTitle,webView);
        		// Each branch casts the activity to the screen tied to that form type and calls
        		// DataReady through that screen's own webViewObject field. If the form type
        		// matches no branch, the page gets no DataReady call from here.
        		if(("renyuanlist").equals(m_callformtype))
        		{
        			((C010_StaffQryResultActivity)activity).webViewObject.webView.loadUrl("javascript:DataReady('true')");
        		}else if( ("renyuandetail".equals(m_callformtype)))
            	{
        			((C011_StaffMainActivity)activity).webViewObject.webView.loadUrl("javascript:DataReady('true')");
        			System.out.println("data is ready");
            	}else if( ("faguichaxun".equals(m_callformtype)))
            	{
            		((C002_LawQryMainActivity)activity).webViewObject.webView.loadUrl("javascript:DataReady('true')");
            	} else if( ("faGuiChaXunList".equals(m_callformtype)))
            	{
            		((C003_LawQryShowResultActivity)activity).webViewObject.webView.loadUrl("javascript:DataReady('true')");
            	}
        		else if( ("faGuiChaXunDetail".equals(m_callformtype)))
            	{
            		((C004_LawQueryDetailActivity)activity).webViewObject.webView.loadUrl("javascript:DataReady('true')");
            	}        	
            	else if( ("daoLuWaJueChuXun".equals(m_callformtype)))
            	{
            		((C020_QueryMain)activity).webViewObject.webView.loadUrl("javascript:DataReady('true')");
            	}
        		else if( ("w009280".equals(m_callformtype)) || ("w009281".equals(m_callformtype)))
            	{
            		((C020_EventActivityNew)activity).webViewObject.webView.loadUrl("javascript:DataReady('true')");
            	}
        		else if( ("checkRepeat".equals(m_callformtype)) )
            	{
            		((ActivityDialogNew)activity).webViewObject.webView.loadUrl("javascript:DataReady('true')");
            	}
        		else if( ("sVehList".equals(m_callformtype)) )
            	{
            		((LawDbListMainNew)activity).webViewObject.webView.loadUrl("javascript:DataReady('true')");
            	}
        		else if( ("showList".equals(m_callformtype)) )
            	{
            		((C010_StaffQryResultActivity)activity).webViewObject.webView.loadUrl("javascript:DataReady('true')");
            	}
        		else if( ("MessageList".equals(m_callformtype)))
            	{
            		((BPGMsgActivity)activity).webViewObject.webView.loadUrl("javascript:DataReady('true')");
            	}
        		// Set after the DataReady call, so code that polls mIsFinish sees true only after
        		// the page was notified.
        		mIsFinish = true;
        	}
        });
        //禁用webview长按功能
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes every long press, so the WebView shows no selection or
                // context menu.
                return true;
            }
        });

	}



	/**
	 * Sends DataReady('true') to this instance's own WebView directly, without going through the
	 * handler.
	 */
	public void pageFinished()
	{
		webView.loadUrl("javascript:DataReady('true')");
	}

    
	/**
	 * Opens C001_ReportAttachActivity for a result. Its bundle holds the attachment list, the form
	 * type and a time value that is filled only for the report form types.
	 */
	public void picClick()
	{
		handler.post(new Runnable() {
			List<AttachInfor> attaList = null;

            public void run() {
            	// Stays empty unless the report branch below finds the matching field.
            	String HuanJieShiJian = "";
            	Intent intent = new Intent(activity, C001_ReportAttachActivity.class);
            	// w006120 takes its attachments from C005_EventRegActivityNew, and the listed w009
            	// types take theirs from C020_EventActivityNew. Every other type is treated as a
            	// C001_ReportActivity.
            	if ("w006120".equals(m_callformtype))
            	{
            		attaList = ((C005_EventRegActivityNew)activity).attaList;
            	}
            	else if ("w009040".equals(m_callformtype) || "w009140".equals(m_callformtype)
            			|| "w009050".equals(m_callformtype) || "w009060".equals(m_callformtype)
            			|| "w009070".equals(m_callformtype) || "w009047".equals(m_callformtype)
            			|| "w009057".equals(m_callformtype) || "w009067".equals(m_callformtype)
            			|| "w009077".equals(m_callformtype))
            	{
            		attaList = ((C020_EventActivityNew)activity).attaList;
            	}
            	else
            	{
            		String value = "";
            		System.out.println("QueryData len is " + ((C001_ReportActivity)activity).QueryData.length);
            		for (int i = 0; i < ((C001_ReportActivity)activity).QueryData.length; i++)
            		{
            			System.out.println("QueryData is " + ((C001_ReportActivity)activity).QueryData[i]);
            			// Each QueryData entry is split at the quote-colon-quote separator. For
            			// example, "接障时间":"abc" splits into "接障时间 and abc". Stripping the quotes
            			// then gives the key 接障时间 and the value abc.
            			String[] temp = ((C001_ReportActivity)activity).QueryData[i].split("\":\"");
            			String key = temp[0].replace("\"", "");
            			// Only w006203 reads 接障时间 and only w006204 reads 故障响应时间. The loop stops at
            			// the first matching entry that has a value part.
            			if ("接障时间".equals(key) && "w006203".equals(m_callformtype))
            			{
            				if (temp.length > 1)
            				{
            					value = temp[1].replace("\"", "");
            					break;
            				}
            			}
            			else if ("故障响应时间".equals(key) && "w006204".equals(m_callformtype) && temp.length > 1)
            			{
            				value = temp[1].replace("\"", "");
            				break;
            			}
            		}
            		HuanJieShiJian = value;
            		attaList = ((C001_ReportActivity)activity).attaList;
            	}
            	// The list is put into the bundle as Serializable, so the concrete list type the
            	// activity holds must be serializable.
            	Bundle bundle = new Bundle();
            	bundle.putSerializable("attList", (Serializable) attaList);
            	bundle.putString("callformtype", m_callformtype);
            	bundle.putString("HuanJieShiJian", HuanJieShiJian);
            	intent.putExtras(bundle);
            	// The result comes back to the activity with request code ID_PIC (555).
            	activity.startActivityForResult(intent, ID_PIC);
            }
		});
	}
    
    
	/**
	 * Runs the activity's own no-argument takePhoto on the handler's thread. The class name is
	 * logged first.
	 */
	public void takePhoto()
	{
		System.out.println(activity.getClass().getName());
		
		handler.post(new Runnable(){
			public void run(){
				// getDeclaredMethod looks only at the activity's exact class. A takePhoto that is
				// inherited or not public ends in one of the caught exceptions, which are printed
				// and otherwise ignored.
				Class clazz = activity.getClass();
				try
				{
					 Method m = clazz.getDeclaredMethod("takePhoto");
					 m.invoke(activity);
				} catch (NoSuchMethodException e)
				{
					e.printStackTrace();
				} catch (IllegalAccessException e)
				{
					e.printStackTrace();
				} catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				} catch (InvocationTargetException e)
				{
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Loads a page from htmlPath plus the given relative path. The callformtype argument is not
	 * read.
	 */
	public void webViewloadSDCardData(String callformtype, String path)
	{
		String sPath =  htmlPath + path ;

		File out = new File(sPath);
		// When the page file is missing, only its parent folders are created before the load.
		if (!out.exists()) {
			out.getParentFile().mkdirs();
		}
		
		// The default text encoding is set to gbk after the load is started.
		webView.loadUrl("file://" + sPath); 
		webView.getSettings().setDefaultTextEncodingName("gbk");
	}
	
	/**
	 * Two form types map to fixed pages in htmlPath. Any other type loads path exactly as given,
	 * with no htmlPath prefix.
	 */
	public void webViewLoadUrl(String callformtype,String path)
	{
			String spre = "file://"+htmlPath;
	
			if(("w006200").equals(callformtype))
			{
				webView.loadUrl(spre + "guzhangbaoxiu.html");
			}
			else if(("w009040").equals(callformtype))
			{
				webView.loadUrl(spre + "weifashangbao.html");
			}
			else
			{
				webView.loadUrl(path);
			}
		
		webView.getSettings().setDefaultTextEncodingName("gbk");
	}
	
	
	/**
	 * Appends the element to jsonArray, keeping earlier elements.
	 */
	public void setWebViewData(JSONObject c_elem)
	{
		jsonArray.put(c_elem);
	}
	
	/**
	 * Posts the assignment, so m_json changes only once the handler runs it, not before this
	 * method returns.
	 */
	public void initWeb(final String json) 
	 {
		System.out.println("init");
		handler.post(new Runnable() {
		    public void run() {
		    	m_json = json;
		    }
		});
		
	 }
	
	
	
	/**
	 * Accepts the query arguments and does nothing with them.
	 */
	public void webViewQuery(String sType,String subtype,String leibie, String sQryTxt)
	{
		  

	}
	
	
	/**
	 * Each of the following one-line bridges posts to the handler and casts the activity to one
	 * fixed screen class, so it works only when that screen hosts the page.
	 */
	public void webViewLawListItemClick(final String sIndex)
	{
		handler.post(new Runnable() {
            public void run() {
            	((LawDbListMainNew)activity).LawListItemClick(sIndex);
            }
		});
		
	}
	

	public void gpsOnItemClick()
	{
		handler.post(new Runnable() {
            public void run() {
            	((LawDbListMainNew)activity).gpsOnItemClick();
            }
		});
	}
	
	public void gpsMap()
	{
		handler.post(new Runnable() {
            public void run() {
            	((LawDbListMainNew)activity).gpsMap();
            }
		});
		
	}

	
	/**
	 * C020_QueryList click handlers, each passing the page's id string through unchanged.
	 */
	public void qiandaodianClick(final String id)
	{
		handler.post(new Runnable() {
            public void run() {
            	((C020_QueryList)activity).qiandaodianClick(id);
            }
		});
	}
	
	public void shijianClick(final String id)
	{
		handler.post(new Runnable() {
            public void run() {
            	((C020_QueryList)activity).shijianClick(id);
            }
		});
		
	}
	
	public void guzhangClick(final String id)
	{
		handler.post(new Runnable() {
            public void run() {
            	((C020_QueryList)activity).guzhangClick(id);
            }
		});
	}
	
	
	/**
	 * Posts an empty Runnable; the index is not used.
	 */
	public void C020OnItemClick(final String sel_index)
	{
		handler.post(new Runnable() {
            public void run() {
            }
		});
	}
	
	
	
	/**
	 * Calls attItemClick(String) on the activity by reflection, directly on the calling thread.
	 * Lookup or invocation failures are printed and swallowed.
	 */
	public void attItemClick(String subType)
	{
		Class clazz = activity.getClass();
		try
		{
			 Method m = clazz.getDeclaredMethod("attItemClick", String.class);
			 m.invoke(activity,subType);
		} catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Only w009030 leads to backpress; other form types do nothing.
	 */
	public void cancel()
	{
		 if ("w009030".equals(m_callformtype) ) {
		 	((C020_EventActivityNew)activity).backpress();
		 }
	}
	
	/**
	 * Returns the report activity's attachment object as JSON text, built on the calling thread.
	 */
	public String setAttList()
	{
		JSONObject obj = ((C001_ReportActivity)activity).getAttObject(); 
		return obj.toString();
	}
	
	/**
	 * Parses data as an object, takes the array named arrayName and copies each element's name and
	 * value strings into a map. If parsing fails partway, the rows read so far stay in arrayList.
	 */
	public ArrayList<HashMap<String, String>> getWebViewData(String data , final String arrayName)
	{
		try {
			JSONObject json = new JSONObject(data);
			JSONArray jsonArray = json.getJSONArray(arrayName);
			for(int i=0;i<jsonArray.length();i++)
			{
			HashMap<String, String> hm = new HashMap<String, String>();
			// Each element must be an object whose name and value are strings, since the casts
			// here and below expect exactly that.
			JSONObject obj = (JSONObject) jsonArray.get(i);
	
			String name= (String)obj.get("name");
			hm.put("name", name);
			String value = (String)obj.get("value");
			hm.put("value", value);
			arrayList.add(hm);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return arrayList;
	}
	
	/**
	 * Returns m_json, which is how the page reads the JSON handed to the screen.
	 */
	public String setData()
	{
		return m_json;
	}
	
	/**
	 * Runs directly on the calling thread, not through the handler.
	 */
	public void multiClickOk(String sheshileixing, String sunhuaileixing)
	{
		((MultiListViewNew)activity).submit(sheshileixing, sunhuaileixing);
	}
	
	public void multiClickCancel()
	{
		((MultiListViewNew)activity).cancel();
	}
	
	
	public void getMap()
	{
		handler.post(new Runnable() {
            public void run() {
            	((C001_ReportActivity)activity).getMap();
            }
		});
	}
	
	
	/**
	 * Calls getDataObject on the activity by reflection and returns its JSON text. On any lookup
	 * or invocation failure it returns "".
	 */
	public String setDetailData()
	{
		String sResult = "";
		Class clazz = activity.getClass();
		try
		{
			 Method m = clazz.getDeclaredMethod("getDataObject");
			 JSONObject obj =  (JSONObject)m.invoke(activity);
			 
			 sResult = obj.toString();
		} catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		return sResult;
	}
	
	
	public void addPic()
	{
		handler.post(new Runnable() {
            public void run() {
            	((LawDbListMainNew)activity).setPic();
            }
		});
	}
	

	public void onGPSClick(final String id)
	{
		handler.post(new Runnable() {
            public void run() {
            	((LawDbListMainNew)activity).onsubClick(id);
            }
		});
	}

	/**
	 * Posts a reflective call to the activity's onSubClick(String), passing the page's JSON
	 * unchanged.
	 */
	public void onButtonClick(final String json)
	{
		handler.post(new Runnable() {
            public void run() {
            	Class clazz = activity.getClass();
    			try
    			{
    				 Method m = clazz.getDeclaredMethod("onSubClick",String.class);
    				 m.invoke(activity,json);
    			} catch (NoSuchMethodException e)
    			{
    				e.printStackTrace();
    			} catch (IllegalAccessException e)
    			{
    				e.printStackTrace();
    			} catch (IllegalArgumentException e)
    			{
    				e.printStackTrace();
    			} catch (InvocationTargetException e)
    			{
    				e.printStackTrace();
    			}
            }
		});
	}
	
	/**
	 * Like the other direct casts below, this runs on the calling thread without posting to the
	 * handler.
	 */
	public void onShenBaoClick()
	{
		((C001_ReportActivity)activity).ShenBaoClick();
	}
	

	
	public void onStopClick()
	{
		((C020_EventActivityNew)activity).stopClick();
	}
	
	public void onGongJiaoClick()
	{
		((C001_ReportActivity)activity).GongJiaoClick();
	}
	
	

	/**
	 * Replaces m_json with LawDbListMainNew's data object as text, for the page to read back
	 * through setData.
	 */
	public void setWebData()
	{
		JSONObject obj = ((LawDbListMainNew)activity).getDataObject(); 
		
		m_json = obj.toString();
	}
	
	public void setWebViewJson(String json)
	{
		m_json = json;
	}
	
	
	/**
	 * The label picks the query. The two labels for a single target call onClick_QueryCar, and the
	 * two range labels call onClick_QueryRangCar. The flag is true for the two labels ending in
	 * 位置图. An unknown label does nothing.
	 */
	public void submit2Android(String sVal,String call_formtype)
	 {
		if("查询位置信息".equals(call_formtype))
		{
			((GpsQueryActivity)activity).onClick_QueryCar(sVal,false);
		}else if("查位置图".equals(call_formtype))
		{
			((GpsQueryActivity)activity).onClick_QueryCar(sVal,true);
		}else if("查询目标清单".equals(call_formtype))
		{
			((GpsQueryActivity)activity).onClick_QueryRangCar(sVal,false);
		}else if("查清单位置图".equals(call_formtype))
		{
			((GpsQueryActivity)activity).onClick_QueryRangCar(sVal,true);
		}
	 }
	
	/**
	 * Reflective call to the activity's submit2Server(String) on the calling thread; failures are
	 * printed only.
	 */
	public void submitEventActivity(String sResult)
	{
		Class clazz = activity.getClass();
		try
		{
			 Method m = clazz.getDeclaredMethod("submit2Server",String.class);
			 m.invoke(activity,sResult);
		} catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reflective call to the activity's saveData(String) on the calling thread; failures are
	 * printed only.
	 */
	public void saveData(String sData)
	{
		Class clazz = activity.getClass();
		try
		{
			 Method m = clazz.getDeclaredMethod("saveData",String.class);
			 m.invoke(activity,sData);
		} catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Posts a reflective call to the activity's no-argument tempList.
	 */
	public void tempList()
	{
		handler.post(new Runnable() {public void run() {
		Class clazz = activity.getClass();
		try	{
				Method m = clazz.getDeclaredMethod("tempList");
				m.invoke(activity);
		} catch (NoSuchMethodException e){ e.printStackTrace();
		} catch (IllegalAccessException e){ e.printStackTrace();
		} catch (IllegalArgumentException e){ e.printStackTrace();
		} catch (InvocationTargetException e){ e.printStackTrace();
		} }});
	}
	
	/**
	 * Returns the activity's getArea result through reflection, or "" when the lookup or
	 * invocation fails.
	 */
	public String getArea()
	{
		String sResult = "";
		Class clazz = activity.getClass();
		try	{
				Method m = clazz.getDeclaredMethod("getArea");
				sResult = (String)m.invoke(activity);
		} catch (NoSuchMethodException e){ e.printStackTrace();
		} catch (IllegalAccessException e){ e.printStackTrace();
		} catch (IllegalArgumentException e){ e.printStackTrace();
		} catch (InvocationTargetException e){ e.printStackTrace();
		}
		return sResult;
	}
	
	/**
	 * Posts a reflective call to the activity's no-argument tagMap after logging.
	 */
	public void tagMap()
	{
		System.out.println("tagmap");
		handler.post(new Runnable() {public void run() {
		Class clazz = activity.getClass();
		try	{
			 Method m = clazz.getDeclaredMethod("tagMap");
			 m.invoke(activity);
		} catch (NoSuchMethodException e){ e.printStackTrace();
		} catch (IllegalAccessException e){ e.printStackTrace();
		} catch (IllegalArgumentException e){ e.printStackTrace();
		} catch (InvocationTargetException e){ e.printStackTrace();
		} }});
		
	}
	
	/**
	 * GpsMapImage bridges; setGPS is posted, while refreshMap below runs directly.
	 */
	public void setGPS(final String sObj)
	{
		handler.post(new Runnable() {public void run() {
			((GpsMapImage)activity).setGPS(sObj);
		} });
	
	
	}
	
	public void backEventActivity()
	{
		((C001_ReportActivity)activity).back2Server();
	}
	
	public void completedEventActivity()
	{
		((C001_ReportActivity)activity).completed2Server();
	}
	
	
	public void refreshMap()
	{
		((GpsMapImage)activity).refreshMap();
	}

	/**
	 * Event registration bridges, posted because they update the C005_EventRegActivityNew screen.
	 */
	public void refreshPos()
	{	
		handler.post(new Runnable() {public void run() {
			((C005_EventRegActivityNew)activity).refreshPos();
		} });
	}
	
	public void genDescript()
	{	
		handler.post(new Runnable() {public void run() {
			((C005_EventRegActivityNew)activity).genDescript();
		} });
	}
	
	
	/**
	 * Posted so onBackPressed runs on the handler's thread.
	 */
	public void backPress()
	{
		handler.post(new Runnable() {
            public void run() {
            	activity.onBackPressed();
            }
		});
	}
	
	
	public void continueClick()
	{
		((ActivityDialogNew) activity).continueButtonClick();
	}
	
	public void cancelClick()
	{
		((ActivityDialogNew) activity).cancelButtonClick();
	}
	
	
	
	/**
	 * Three staff form types ask their own screens for the element. Any other type falls back to
	 * the base activity's getElementObject.
	 */
	public String getElementObject(final String sID)
	{
		String sResult = "";
		
		if( ("renyuan".equals(m_callformtype)))
    	{
			sResult = ((C009_StaffQryCndActivity)activity).getElementObject(sID);
    	}else if( ("renyuandetail".equals(m_callformtype)))
    	{
    		sResult = ((C011_StaffMainActivity)activity).getElementObject(sID);
    	}else if( ("renyuanpos".equals(m_callformtype)))
    	{
    		sResult = ((C012_StaffPositionActivity)activity).getElementObject(sID);
    	}else
    	{
    		sResult = activity.getElementObject(sID);
    	}
    	
		return sResult;
	}
	
	/**
	 * Only renyuanlist uses C010_StaffQryResultActivity; every other type asks the base activity.
	 */
	public String getElementList()
	{
		String sResult = "";
		
		if( ("renyuanlist".equals(m_callformtype)))
    	{
			sResult = ((C010_StaffQryResultActivity)activity).getElementList();
    	}else
    	{
    		sResult = activity.getElementList();
    	}
    	
		return sResult;
	}
	
	
	public void listSelect(final String id)
	{
		activity.listSelect(id);
	}
	
	/**
	 * Both dispatch bridges require the activity to be a C001_QueryList_Dispatch.
	 */
	public String getElementSingle()
	{
		return ((C001_QueryList_Dispatch)activity).getElementSingle();
	}
	
	public void callSingle()
	{
		((C001_QueryList_Dispatch)activity).callSingle();
	}
	
	
	
	/**
	 * Last name passed to either callFunction overload; the posted Runnable reads this field when
	 * it runs.
	 */
	String funcName = "";
	/**
	 * Posts the call. A stored name equal to showMessage shows webMessage as a long toast; any
	 * other name is forwarded to the activity's callFunction with the message.
	 */
	public void callFunction(final String name,final String webMessage)
	{
	
		System.out.println("name is " + name);
		funcName = name;
		handler.post(new Runnable() {
            public void run() {
            	if("showMessage".equals(funcName))
            	{
            		PublicTools.displayLongToast(webMessage);
            	}else
            	{
            		activity.callFunction(name,webMessage);
            	}
            }
		});
	}
	
	/**
	 * Single-argument form. For showMessage the toast text is the name itself; other names are
	 * forwarded with an empty message.
	 */
	public void callFunction(final String name)
	{
		funcName = name;
		handler.post(new Runnable() {
            public void run() {
            	System.out.println("name is " + name);
            	if("showMessage".equals(funcName))
            	{
            		PublicTools.displayLongToast(name);
            	}else
            	{
            		activity.callFunction(name,"");
            	}
            }
		});	
	}
	
	/**
	 * col equal to showMessage shows the message as a long toast. Any other column and message go
	 * to the activity's setMessage, posted to the handler.
	 */
	public void setMessage(final String col , final String message)
	{
		handler.post(new Runnable() {
            public void run() {
            	
            	if("showMessage".equals(col))
            	{
            		 Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            	}else
            	{
            		activity.setMessage(col,message);
            	}
            }
		});	
	}
	
	public String getTitle()
	{
		return  m_sTitle;
	}
	
	
	/**
	 * Both map marker bridges log the same text and call GpsMapImage directly on the calling
	 * thread.
	 */
	public void markToFeitian()
	{
		System.out.println("markToFeitian");
		((GpsMapImage)activity).markToFeitian();
	}
	
	public void markToDetail()
	{
		System.out.println("markToFeitian");
		((GpsMapImage)activity).markToDetail();
	}
	
	/**
	 * Read the chosen facility and damage types from MultiListViewNew for the page.
	 */
	public String getSheShiLeiXing()
	{
		return ((MultiListViewNew)activity).getSheShiLeiXing();
	}
	
	public String getSunHuaiLeiXing()
	{
		return ((MultiListViewNew)activity).getSunHuaiLeiXing();
	}
	
	
	
	
	/**
	 * Shows a single-choice dialog built from value and writes the chosen item back to the page.
	 * The funcName parameter hides the field of the same name.
	 */
	public void onItemSelect(final String key, String value, String defaultValue, final String sid, final String sData,final String funcName, final String subFuncName){
		// Turns a JSON-style list into items. For example, ["a","b"] becomes a,b after the
		// brackets and quotes are removed, and then a and b after the split. An item that itself
		// contains a comma is split in two.
		final String[] arr = value.replace("[", "").replace("]", "").replace("\"", "").split(",");
		if (defaultValue != null && !"".equals(defaultValue)){
			for (int i=0; i<arr.length; i++){
				if (defaultValue.equals(arr[i])) break;
			}
		}
		
		handler.post(new Runnable(){

			@Override
			public void run() {
				// The dialog always opens with the first item checked, whatever defaultValue
				// holds.
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setTitle("请选择其中一项")
				.setSingleChoiceItems(arr, 0, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int which) {
		            	 // Passes key, the chosen item, sid and sData to the page's SetCMB, each
		            	 // as a single-quoted string.
		            	 webView.loadUrl("javascript:SetCMB('"+key+"','"+arr[which]+"','"+sid+"','"+sData+"')");
		            	 // The follow-up functions run only when the name is set and not "null" or
		            	 // "undefined". Each is called with one empty string argument, after
		            	 // SetCMB.
		            	 if(funcName != null && !"".equals(funcName) && !"null".equals(funcName) && !"undefined".equalsIgnoreCase(funcName)){
		            		 webView.loadUrl("javascript:"+funcName+"('')"); 
		            	 }
		            	 
		            	 if(subFuncName != null && !"".equals(subFuncName) && !"null".equals(subFuncName) && !"undefined".equalsIgnoreCase(subFuncName)){
		            		 webView.loadUrl("javascript:"+subFuncName+"('')"); 
		            	 }
		            	 
		                 // Choosing an item closes the dialog. The cancel button has an empty
		                 // listener, and the dialog closes on its own.
		                 dialog.dismiss();
		             }
		         }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int which) {
		    	
		             }
		         }).create();
				alertDialog.show(); 
				
			}
			
		});
		
	}
	
	
	/**
	 * The position is the part after the first colon; for example, "x:3" gives 3. Without a colon
	 * nothing happens, and a non-numeric part makes parseInt throw NumberFormatException.
	 */
	public void editFile(String sPos)
	{
		String[] temp = sPos.split(":");
    	if(temp.length > 1)
    	{
    		int pos = Integer.parseInt(temp[1]);
    		((SaveListDialog)activity).disMissDialog(pos);
    	}
	}
	
	/**
	 * Posted to the handler. Unlike editFile, a string without a colon deletes position 0.
	 */
	public void delFile(final String sPos)
	{
		handler.post(new Runnable() {
            public void run() {
            	String[] temp = sPos.split(":");
            	if(temp.length > 1)
            	{
            		int pos = Integer.parseInt(temp[1]);
            		((SaveListDialog)activity).delFile(pos);
            	}else
            	{
            		int pos = 0;
            		((SaveListDialog)activity).delFile(pos);
            	}
            }
		});
	}
	
	
	/**
	 * Message bridges for BPGMsgDetailsActivity and BPGMsgActivity, all called directly on the
	 * calling thread.
	 */
	public void delMessage()
	{
		((BPGMsgDetailsActivity)activity).deleteMessageDialog();
	}
	
	public void sendMessage(String detail)
	{
		System.out.println("detail is " + detail);
		((BPGMsgDetailsActivity)activity).doSendMessage(detail);
	}
	
	public void doMarkAllReads()
	{
		((BPGMsgActivity)activity).doMarkAllReads();
	}
	
	public void clearAllReads()
	{
		((BPGMsgActivity)activity).clearAllReadsDialog();
	}
	
	/**
	 * Order message bridges, each posted and each requiring the activity to be
	 * BPGOrderMsgDetailsActivity. The reason strings are passed through unchanged.
	 */
	public void excuteOrderMsg()
	{
		handler.post(new Runnable() {
            public void run() {
            	((BPGOrderMsgDetailsActivity)activity).excuteOrder();
            }
		});
	}
	
	public void completeOrderMsg()
	{
		handler.post(new Runnable() {
            public void run() {
            	((BPGOrderMsgDetailsActivity)activity).completeOrder();
            }
		});
	}
	
	public void viewOrderMsgMap()
	{
		handler.post(new Runnable() {
            public void run() {
            	((BPGOrderMsgDetailsActivity)activity).viewMap();
            }
		});
	}
	
	public void delOrderMessage()
	{
		handler.post(new Runnable() {
            public void run() {
            	((BPGOrderMsgDetailsActivity)activity).deleteMessageDialog();
            }
		});
	}

	public void refuseOrderMessage(final String reason)
	{
		handler.post(new Runnable() {
            public void run() {
            	((BPGOrderMsgDetailsActivity)activity).refuseMessage(reason);
            }
		});
	}
	
	public void cancelOrderMessage(final String reason)
	{
		handler.post(new Runnable() {
            public void run() {
            	((BPGOrderMsgDetailsActivity)activity).cancelMessage(reason);
            }
		});
	}
	
}
