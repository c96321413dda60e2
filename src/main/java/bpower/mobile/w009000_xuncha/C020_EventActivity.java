/*
 * Runs one screen for several inspection workflows, chosen by callformtype (the host of the
 * launching Intent's data URI, such as w009040): new reports with photos, feedback or verification
 * of existing cases, object point collection, and read-only case views. onCreate sets up the tabs,
 * buttons, spinners and lists for that type, then starts GetParamOrSubmitExecutor. Its internalRun
 * does the remote work for a numeric call id and reports back through sendUserMessage; onREUser
 * subtracts 100 from the code, and handleGui updates the title, dialogs and lists and often starts
 * the next call. Photos and GPS points collect in attaAdapter and pointAdapter and go out with the
 * submit calls, while form values can be kept as XML drafts under the reference folder and loaded
 * back.
 */
package bpower.mobile.w009000_xuncha;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.common.delphi.Delphi;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.Data2Xml;
import bpower.mobile.lib.PointAdapter;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.Xml2Data;
import bpower.mobile.w006200_report.C001_ViewAttachCursorAdapter;
import bpower.pulllistview.widget.PullToRefreshListView;
import bpower.wheel.widget.WheelView;
import bpower.wheel.widget.adapters.NumericWheelAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import bpower.common.XMLFile;
import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.dialog.SaveListDialog;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ChinaAlphabetComparator;
import bpower.mobile.lib.ExDialog;
import bpower.mobile.lib.GenRpcDataPacket;
import bpower.mobile.lib.MobileManager;
import bpower.mobile.lib.PoistionInfor;
import bpower.mobile.w006000_paraset.C014_Para;
import bpower.mobile.w006200_report.C001_ViewImages;
import bpower.mobile.w009100_qualityinspect.Constant;
import bpower.wheel.widget.OnWheelChangedListener;
import bpower.wheel.widget.adapters.ArrayWheelAdapter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class C020_EventActivity extends BPowerRPCTabActivity implements View.OnClickListener, GestureDetector.OnGestureListener,
		AdapterView.OnItemClickListener, View.OnTouchListener, PullToRefreshListView.OnRefreshListener, AdapterView.OnItemSelectedListener {

    /**
     * Log tag used when writing a draft fails in saxToLocalScore.
     */
    public String TAG = "C020_EventActivity";
    
	//	各模块单据
	private String callformtype = "";// 调用该类的类型
	/**
	 * Receives the events that onTouch forwards; only onFling does anything with them, switching
	 * tabs.
	 */
	private GestureDetector detector;
	/**
	 * Id of the last clicked view. handleGui re-enables this button after a cancel or error, and
	 * the submit dialogs compare it with the plain submit button to choose background or
	 * foreground sending.
	 */
	private int m_vid;
	/**
	 * True between a second pointer going down and a pointer going up; onTouchEvent compares
	 * polygon areas only while it is set.
	 */
	private boolean bMultiPoint = false;//是否能采集多点
	/**
	 * Read from the "ReadOnly" extra; when true, onCreate hides every workflow button and cancel
	 * and back skip the confirmation dialog.
	 */
	private boolean m_ReadOnly = false;
	
	/**
	 * Draft file paths from the last listing, in the same order as al; onActivityResult reads the
	 * entry at SaveListDialog.pos after the list dialog returns.
	 */
	ArrayList<String> filepath = new ArrayList<String>();
	/**
	 * One map per draft file, with keys time, type, loc and descript, read from the file and
	 * handed to SaveListDialog for display.
	 */
	ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();
	
	// 计划信息GUID
	private String m_PlanID = "";
	
	private static final int MAX_TOUCHPOINTS = 10;
	/**
	 * INI file read as GBK by iniCombox_weifa. Each section has a Count key and entries keyed "1"
	 * to Count; sections hold first-level regions, their second-level regions, violation types and
	 * opinion templates.
	 */
	private static final String FaultParam = PublicTools.PATH_BPOWER + "BPFaultParam.ini";
	/**
	 * Stays null when the INI file is absent or cannot be opened; the spinner handlers check it
	 * before reading sections.
	 */
	private INIFile iniFile;
    private String[] months;
    /**
     * The collection point chooser dialog, kept in a field so its own item and close handlers can
     * dismiss it.
     */
    private AlertDialog dg;
	
    /**
     * Final folder for scaled and stamped photos; the success dialog in handleGui deletes it after
     * a submit.
     */
    private static final String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";
	/**
	 * Folder the camera writes its raw capture to; onActivityResult decodes from here when the
	 * result Intent carries no bitmap or URI.
	 */
	private static final String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";	
	/**
	 * XML file read whole into m_res_law; string arrays are looked up in it first and taken from
	 * app resources when it has none.
	 */
	private static final String RES_LAW = PublicTools.PATH_BPOWER + "law_array.xml";
	
	/**
	 * Strings passed in the "QueryData" extra. Most entries look like "label!@!value"; the values
	 * at index 0 and 2 serve as ids in queries, while w009030 shows entries 0 to 18 as raw values.
	 */
	private String[] QueryData;
	/**
	 * Attachments sent with submits and saved in drafts. Only iniAttaList_weifa creates it, so it
	 * stays null for w009030, w009280 and w009281.
	 */
	private AttachAdapter attaAdapter;
	/**
	 * Sample images listed on the fourth tab of the collection screens.
	 */
	private AttachAdapter yangliAdapter;
	/**
	 * GPS points of the collection screens; created only by iniPointList.
	 */
	private PointAdapter pointAdapter;
	/**
	 * Cursor adapter over attachment or collection rows returned by calls 4 and 10.
	 */
	private C001_ViewAttachCursorAdapter viewattaAdapter;
	/**
	 * Full path of the photo being captured or imported; set before the camera starts and read
	 * when the result arrives, so it must keep its value across the two.
	 */
	private String sFullFileImageName;
	/**
	 * File name of that photo. For required-point photos it begins with the point name followed by
	 * "_", and that prefix is used to find and replace an older photo of the same point.
	 */
	private String sImageName;
	private TabHost tabHost;
	/**
	 * Generated once in onCreate and passed to every data packet, so repeated submits from one
	 * screen carry the same id.
	 */
	private String m_guid;
	/**
	 * Contents of law_array.xml, or whatever file2String returns when it cannot read it.
	 */
	private String m_res_law;
	/**
	 * Required collection points, taken from a user property split on ";". A collected entry
	 * carries the suffix "[已采集]", which is stripped again before any name comparison.
	 */
	private String[] m_yCaiJiDian;
	/**
	 * Index picked in the point chooser; markyicaiji marks that entry as collected.
	 */
	private int mcaijidianindex;
	private float oldDist;
	/**
	 * Polygon area of the touch points when a further pointer went down; a later drop of more than
	 * 800 triggers back navigation.
	 */
	private float oldarea;
	private final String PREFERENCE_NAME = "qiangxiu";
	
	/**
	 * Lets genChuLiYiJian restore the saved second-level region only on its first run.
	 */
	private boolean b_first = true;
	/**
	 * Set at the end of each per-type setup in onCreate; until then onItemSelected ignores spinner
	 * events. w009030 never sets it.
	 */
	private boolean bStrated = false;
	/**
	 * "2" always sends in the background, "1" asks, any other value sends in the foreground; call
	 * 1 replaces it with a user property and keeps "1" when that is null.
	 */
	private String m_submittype = "1";
	/**
	 * How call 1's result fills the road field for report types: "0" uses the address call 1
	 * already fetched, "1" opens the map activity, "3" starts call 8.
	 */
	private String m_getaddresstype = "0";
	/**
	 * Raw ";"-separated list of required points as read from the user property.
	 */
	private String m_bixucaijidian = "";
	private String m_getshowmaptype = "0";
	String bussforshort = "";
	private boolean m_bInfo = false;
	/**
	 * When true, the first-level spinner handler also selects info.erji in the second-level
	 * spinner and then clears the flag.
	 */
	private boolean m_bYijiInfo = false;
	/**
	 * Draft helpers built in onCreate with this activity, callformtype and attaAdapter; data2Xml
	 * also gets the form root layout.
	 */
	Data2Xml data2Xml;
	Xml2Data xml2data;
    /**
     * Snapshot of the form filled by getSaveLocalScoreInfo.
     */
    C020_ReportInfo info;
    /**
     * Form root walked by traversal when a draft is written; only iniTabHost_weifa sets it.
     */
    LinearLayout c020_lyt;
	@Override
	public void onREUser(BPowerRemoteExecutor exec, int w, Object msg, int xh, int length) {
		Message msgdata = new Message();
		// Cancel messages are sent with code 100, so they arrive as what 0.
		msgdata.what = w - 100;
		msgdata.arg1 = xh;
		msgdata.arg2 = length;
		msgdata.obj = msg;
		
		// handleGui is called directly here and touches views, so this callback must arrive on the
		// thread that owns them.
		handleGui(msgdata);
	}

	/**
	 * Reacts to a finished or progressing remote call by call id, from setting the title to
	 * starting the next call in a chain.
	 */
	private void handleGui(Message message) {
		int m_what = message.what;
		int m_xh = message.arg1 ;       
        
        // Title resource per type, used to restore the title after progress text replaced it;
        // stays 0 for a type not listed.
        int resid = 0;
        if ("w009030".equals(callformtype)) {
        	resid=R.string.c005_app_name;
		} else if("w009040".equals(callformtype)){
			resid=R.string.c020_app_name_weifa;
		}
		else if("w009050".equals(callformtype)){
			resid=R.string.c020_app_name_yongdu;
		}
		else if("w009060".equals(callformtype)){
			resid=R.string.c020_app_name_manjiaotong;
		}
		else if("w009070".equals(callformtype)){
			resid=R.string.c020_app_name_luneitingche;
		}
		else if("w009047".equals(callformtype)){
			resid=R.string.c020_app_name_weifa_fankuichuli;
		}
		else if("w009057".equals(callformtype)){
			resid=R.string.c020_app_name_yongdu_fankuichuli;
		}
		else if("w009067".equals(callformtype)){
			resid=R.string.c020_app_name_manjiaotong_fankuichuli;
		}
		else if("w009077".equals(callformtype)){
			resid=R.string.c020_app_name_luneitingche_fankuichuli;
		}
		else if("w009080".equals(callformtype)){
			resid=R.string.c020_app_name_query_shujucaiji;
		}
		else if("w009280".equals(callformtype)){
			resid=R.string.c020_app_name_query_zhanyongwajue;
		}
		else if("w009281".equals(callformtype)){
			resid=R.string.c020_app_name_query_feidaolubiaozhi;
		}
		else if("w009037".equals(callformtype)){
			resid=R.string.c020_app_name_anjianhecha;
		}
		else if("w009081".equals(callformtype)||"w009082".equals(callformtype)||"w009083".equals(callformtype)||"w009084".equals(callformtype)){
			resid=R.string.c020_app_name_query_shujucaiji_jiapei;
		}
		else if("w009087".equals(callformtype)){
			resid=R.string.c020_app_name_query_yinhuanzhenggai;
		}
        // Each case matches a call id of GetParamOrSubmitExecutor; 0 is the cancel code.
        switch (m_what) {
        	// Cancel: show the message, re-enable the button that started the call and put back
        	// the normal title.
        	case 0:
        		PublicTools.displayToast((String) message.obj);
        		Button b = (Button) findViewById(m_vid);
        		if (b != null) {
					b.setEnabled(true);
				}
        		PublicTools.setActivityTitle(this, resid);
    			break;
        	
        	// Call 1, the parameter read at startup. On status 0 the next step depends on the
        	// type, so this case chains the screen's second remote call.
        	case 1:
				if (m_xh == 0) {
					if ("w009081".equals(callformtype)||"w009082".equals(callformtype)||"w009083".equals(callformtype)||"w009084".equals(callformtype)) {
						// Title is the resource text, "-", bussforshort, "-" and the value part of
						// QueryData[2]; w009081 leaves off the last part. The split needs
						// QueryData[2] to contain "!@!".
						String sTitle = getResources().getString(R.string.c020_app_name_query_shujucaiji_jiapei) + "-"+ bussforshort + "-" + QueryData[2].split("!@!")[1];
						if ("w009081".equals(callformtype)) {
							sTitle = getResources().getString(R.string.c020_app_name_query_shujucaiji_jiapei) + "-"+ bussforshort;
						}
						PublicTools.setActivityTitle(this, sTitle);
					}
					else {
						PublicTools.setActivityTitle(this, resid);	
					}
					
					if ("w009040".equals(callformtype)||"w009050".equals(callformtype)||"w009060".equals(callformtype)||"w009070".equals(callformtype)) {
						// Address type "0": call 1 has already fetched the address, so only its
						// road name is parsed into the field.
						if ("0".equals(m_getaddresstype)) {
							iniAddress(message.obj);
						}
						else if ("1".equals(m_getaddresstype)){
			                // Address type "1": opens the map activity for a result;
			                // onActivityResult handles request code c001_app_name.
			                Intent intent = new Intent("bpower.mobile.baidumap.ShowPointsOnMap", Uri.parse(String.format("calltype://%s", "w000000")));
			                if (intent != null) {
		        				intent.putExtra("GetAddr", true);
		        				intent.putExtra("Location", true);
		        				try {
		        					// The request code is a string resource id, matched again in
		        					// onActivityResult.
		        					startActivityForResult(intent, R.string.c001_app_name);
		        				}
		        				catch(Exception e)
		        				{
		        					// 地图无法打开时改用其他方式获取地址
		        					startGetAddress();
		        				}     				
							}  
						} 
						else if ("3".equals(m_getaddresstype)){
							// Address type "3": call 8 asks the map service for the address of the
							// GPS fix.
							GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
	        				cExecutor.setID(8);
	        				cExecutor.setCallId(8);
	        				cExecutor.start();  
						}
					}
					else if ("w009047".equals(callformtype) || "w009057".equals(callformtype) || "w009067".equals(callformtype) || "w009077".equals(callformtype) || "w009037".equals(callformtype) || "w009087".equals(callformtype)) {
						// Feedback and verification types load the case's attachments (call 4);
						// the flag 2 is passed on to the base executor.
						GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 2);
        				cExecutor.setID(4);
        				cExecutor.setCallId(4);
        				cExecutor.start(); 	
					}
					else if ("w009080".equals(callformtype)) {
						// w009080 asks whether this object has been collected before (call 6).
						GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        				cExecutor.setID(6);
        				cExecutor.setCallId(6);
        				cExecutor.start(); 
					}
					else if ("w009280".equals(callformtype)) {
						GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        				cExecutor.setID(6);
        				cExecutor.setCallId(6);
        				cExecutor.start(); 
					}
					else if ("w009081".equals(callformtype)||"w009082".equals(callformtype)||"w009083".equals(callformtype)||"w009084".equals(callformtype)) {
						// Driving-school collection types load their existing collection records
						// (call 10).
						GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
        				cExecutor.setID(10);
        				cExecutor.setCallId(10);
        				cExecutor.start(); 
					}
					
				} else if (m_xh == -1) {
					// Status -1 keeps the normal title and shows the error text in a dialog.
					PublicTools.setActivityTitle(this, resid);
					PublicTools.showMessage(C020_EventActivity.this, (String) message.obj, "查询出错");
				}
				else{
					// Any other status (1 is progress) puts the message text in the title bar.
					PublicTools.setActivityTitle(this, (String) message.obj);
				}
				break;
        	// Call 3, the repeated address lookup: for report types the road name is parsed from
        	// the returned address.
        	case 3:
				if (m_xh == 0) {
					if ("w009040".equals(callformtype)||"w009050".equals(callformtype)||"w009060".equals(callformtype)||"w009070".equals(callformtype)) {
						PublicTools.setActivityTitle(this, this.getString(resid));
	       				iniAddress(message.obj);
					}
				}
				break;
        	// Results of the three submit calls (2 reports, 5 collections, 7 feedback) share one
        	// handling.
        	case 2:
        	case 5:
        	case 7:
				// Success: the dialog's OK handler clears local files and closes the screen, so
				// nothing happens until it is pressed.
				if (m_xh == 0) {
					AlertDialog dialog = new AlertDialog.Builder(C020_EventActivity.this) .setTitle("信息") 
							.setIcon(R.drawable.information).setMessage((String) message.obj) 
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int whichButton){
									// 删除文件
									PublicTools.delFile(ImagesPath);
									PublicTools.delFile(ImagesPath_tmp);
									xml2data.delXml();
									data2Xml.delXml();
									// Result code 20 tells the caller that a submit finished;
									// backpress then saves the region choice and closes.
									setResult(20);
									backpress(); 
								}
							}).create();
					dialog.show();
				}
				else if (m_xh == 1) {
					// Status 1 is progress text from the executor.
					PublicTools.setActivityTitle(this, (String) message.obj);
				}
				else if (m_xh == -1) {
					((Button) findViewById(m_vid)).setEnabled(true);
					// After the disabled submit button is re-enabled for a retry, the title is
					// restored and the error text is shown.
					PublicTools.setActivityTitle(this, resid);
					PublicTools.showMessage(C020_EventActivity.this, (String) message.obj, "保存出错");
				}
				break;
        	// Call 4: the attachment cursor fills the pull-to-refresh list, and the list is told
        	// the refresh ended.
        	case 4:
				if (m_xh == 0) {
					PublicTools.setActivityTitle(this, resid);
					if(message.obj!=null){
						iniAttaList_event((Cursor) message.obj);
					}
					
					PullToRefreshListView listView = (PullToRefreshListView)findViewById(R.id.c001_lvviewatta);
			        listView.onRefreshComplete();					

			        // Clears the flag that onRefresh set, so later calls show the progress dialog
			        // again.
			        m_bHideProgressDialog = false;
				} else if (m_xh == -1) {
	        		PublicTools.setActivityTitle(this, resid);
					PublicTools.showMessage(C020_EventActivity.this, (String) message.obj, "查询出错");
				}
				else{
					PublicTools.setActivityTitle(this, (String) message.obj);
				}
				break;
        		
        	// Call 6: arg2 carries the number of earlier collection rows; only a positive count
        	// shows the overwrite warning text sent by the executor.
        	case 6:
				if (m_xh == 0) {
					PublicTools.setActivityTitle(this, resid);
					if(message.obj!=null){
						if (message.arg2 > 0) {
							PublicTools.showMessage(C020_EventActivity.this, (String) message.obj, "提示");
						}
					}
					m_bHideProgressDialog = false;
				} else if (m_xh == -1) {
	        		PublicTools.setActivityTitle(this, resid);
					PublicTools.showMessage(C020_EventActivity.this, (String) message.obj, "查询出错");
				}
				else{
					PublicTools.setActivityTitle(this, (String) message.obj);
				}
				break;
        	// Call 10: same title rule as case 1, then the record list is filled; a positive row
        	// count means this object was collected before.
        	case 10:
				if (m_xh == 0) {
					if ("w009081".equals(callformtype)||"w009082".equals(callformtype)||"w009083".equals(callformtype)||"w009084".equals(callformtype)) {
						String sTitle = getResources().getString(R.string.c020_app_name_query_shujucaiji_jiapei) +"-"+ bussforshort + "-" + QueryData[2].split("!@!")[1];
						if ("w009081".equals(callformtype)) {
							sTitle = getResources().getString(R.string.c020_app_name_query_shujucaiji_jiapei) +"-"+ bussforshort;
						}
						PublicTools.setActivityTitle(this, sTitle);
	        		}
					else {
						PublicTools.setActivityTitle(this, resid);	
					}					
					
					if(message.obj!=null){
						iniAttaList_event((Cursor) message.obj);
						if (message.arg2 > 0) {
							PublicTools.showMessage(C020_EventActivity.this, "该驾培数据已经采集，重新采集会覆盖原先采集的数据！", "提示");
						}
					}
					PullToRefreshListView listView = (PullToRefreshListView)findViewById(R.id.c001_lvviewatta);
			        listView.onRefreshComplete();					

			        m_bHideProgressDialog = false;
				}
				else if (m_xh == -1) {
					PublicTools.setActivityTitle(this, resid);
					PublicTools.showMessage(C020_EventActivity.this, (String) message.obj, "查询出错");
				}
				else{
					PublicTools.setActivityTitle(this, (String) message.obj);
				}
				break;
        	// Call 8, the map-service address; a null or empty address falls back to call 3, which
        	// asks the server using GPS or cell data.
        	case 8:
				if (m_xh == 0) {
					if ("w009040".equals(callformtype)||"w009050".equals(callformtype)||"w009060".equals(callformtype)||"w009070".equals(callformtype)) {
						PublicTools.setActivityTitle(this, this.getString(resid));
	       				if(message.obj!=null){	
	       					String sAddr = (String)message.obj;
	       					((EditText) findViewById(R.id.c020_etdaolumingcheng)).setText(sAddr);
	       					if ("".equals(sAddr)) {
	       						startGetAddress();
							}
						}
						else{
							startGetAddress();
						}
					}
				}
				break;
        	// Call 9: the map bitmap is turned into bytes and shown by the image viewer activity.
        	case 9:
				if (m_xh == 0) {        				
					PublicTools.setActivityTitle(this, this.getString(resid));
					if (message.obj != null) {
						Bitmap bmp = (Bitmap)message.obj; 
						if(bmp!=null) {      
							Intent intentViewImage = new Intent("bpower.mobile.w006200_report.C001_ViewImages");
			    			intentViewImage.putExtra("bmp", PublicTools.bitmap2Bytes(bmp));
			    			if (intentViewImage != null) {
			    				startActivity(intentViewImage);
			    			}
						}
					}		
				} else if (m_xh == -1) {
					PublicTools.setActivityTitle(this, resid);
					PublicTools.showMessage(C020_EventActivity.this, (String) message.obj, "查询出错");
				}
				else{
					PublicTools.setActivityTitle(this, (String) message.obj);
				}
				break;
        }
	}

	/**
	 * Rebuilds the day wheel for the month and year the other two wheels show, keeping the chosen
	 * day inside the new month.
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // Moves to day 1 before changing year and month, so a date such as the 31st cannot roll
        // into the following month when a shorter month is set.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Year wheel item 10 is the current year, so item 12 means two years ahead.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem() - 10);
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The day wheel runs 1 to maxDays; today's day number minus one is the item index drawn
        // highlighted.
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today - 1));
        // Example: day 31 selected (item 30) and the month switched to one with 30 days gives
        // min(30, 31) = 30, so item 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }
    
    /**
     * Number wheel adapter that draws one item, given by index, in blue and every item in a
     * sans-serif face.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;
        
        /**
         * current is the item index to highlight, not a number value.
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }
        
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Compares with the index that getItem stored just before handing off to the
            // superclass.
            if (currentItem == currentValue) {
            	view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }
        
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records the index being built so configureTextView can tell whether it is the
            // highlighted one.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Writes the submit parameters and the server time to the business log before a report is
     * sent.
     */
    private void logBS(String params)
    {
        // Formats the time in the display format from the system parameters.
        SimpleDateFormat sDF=new SimpleDateFormat(ClientKernel.getSysParams().getDisplayDateTimeFormat());

        ClientConst.logBS("submit params: "+params);
        ClientConst.logBS("submit ReportTime: "+sDF.format(PublicTools.getServerTime_Date()));
    }

	/**
	 * GPS time of the last address lookup; when not empty it is shown as the report time instead
	 * of the local clock.
	 */
	private String m_servertime = "";
	/**
	 * JPEG quality for saved photos, 0 to 100; call 1 reads it from a user property and falls back
	 * to 60.
	 */
	private int m_quality = 60;
	//  摄像头高宽
	private int m_width;
	/**
	 * Target photo box, width by height; call 1 fills it, and each photo path uses 480 by 640
	 * while it is still zero.
	 */
	private int m_height;
	/**
	 * Alternating row backgrounds for the query rows, ARGB with a low alpha byte; an
	 * approval-result row is drawn red instead.
	 */
	private int[] colors = { 0x30ff0000, 0x300000ff};

	// 提交数据
	private String genParams(){
		// Builds the w009040 report payload: a 数据项 element with one child per field, named by the
		// field label.
		StringBuffer sParams = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		WheelView wheel_year = (WheelView) findViewById(R.id.c020_weifariqi_year);
		// Wheel indexes, not calendar values; converted to a date below.
		int year1 = wheel_year.getCurrentItem();
		WheelView wheel_month = (WheelView) findViewById(R.id.c020_weifariqi_month);
		int month1= wheel_month.getCurrentItem();
		WheelView wheel_day = (WheelView) findViewById(R.id.c020_weifariqi_day);
		int day1 = wheel_day.getCurrentItem();
		
		WheelView wheel_year2 = (WheelView) findViewById(R.id.c020_yujiwanchengshijian_year);
		int year2 = wheel_year2.getCurrentItem();
		WheelView wheel_month2 = (WheelView) findViewById(R.id.c020_yujiwanchengshijian_month);
		int month2= wheel_month2.getCurrentItem();
		WheelView wheel_day2 = (WheelView) findViewById(R.id.c020_yujiwanchengshijian_day);
		int day2 = wheel_day2.getCurrentItem();
		// 年份滚轮的第 10 项为当前年
		String dateweifariqi = String.format("%s-%s-%s 00:00:00", year1 - 10 + calendar.get(Calendar.YEAR), month1 + 1, day1 + 1);
		String dateyujiwanchengshijian = String.format("%s-%s-%s 00:00:00", year2 - 10 + calendar.get(Calendar.YEAR), month2 + 1, day2 + 1);
		sParams.append("<数据项>");
		// getSpText already escapes the selected text, so it is not escaped again here.
		sParams.append(genParam("一级区域", getSpText(R.id.c020_spyijiquyu)));
		sParams.append(genParam("二级区域", getSpText(R.id.c020_sperjiquyu)));

		sParams.append(genParam(getString(R.string.c020_weifaxingwei), getSpText(R.id.c020_spweifaxingwei)));
		// Typed text is escaped with Delphi.HtmlEscape before it goes between the element tags.
		sParams.append(genParam(getString(R.string.c020_daolumingcheng), Delphi.HtmlEscape(((EditText)findViewById(R.id.c020_etdaolumingcheng)).getText().toString(), false)));
		sParams.append(genParam(getString(R.string.c020_dangshiren), Delphi.HtmlEscape(((EditText)findViewById(R.id.c020_etdangshiren)).getText().toString(), false)));
		sParams.append(genParam(getString(R.string.c020_chuliyijian), Delphi.HtmlEscape(((EditText)findViewById(R.id.c020_etchuliyijian)).getText().toString(), false)));
		sParams.append(genParam(getString(R.string.c020_dangshirentel), Delphi.HtmlEscape(((EditText)findViewById(R.id.c020_etdangshirentel)).getText().toString(), false)));
		sParams.append(genParam(getString(R.string.c020_shangbaoren), Delphi.HtmlEscape(((TextView)findViewById(R.id.c020_txtshangbaoren)).getText().toString(), false)));
		sParams.append(genParam(getString(R.string.c020_shangbaoshijian), Delphi.HtmlEscape(((TextView)findViewById(R.id.c020_txtshangbaoshijian)).getText().toString(), false)));
		sParams.append(genParam(getString(R.string.c020_shangbaobumen), Delphi.HtmlEscape(((TextView)findViewById(R.id.c020_txtshangbaobumen)).getText().toString(), false)));
		sParams.append(genParam(getString(R.string.c020_weifariqi), Delphi.HtmlEscape(dateweifariqi, false)));
		sParams.append(genParam(getString(R.string.c020_yujiwanchengshijian), Delphi.HtmlEscape(dateyujiwanchengshijian, false)));
		// The plan id from the launching extras goes in as given.
		sParams.append(genParam("计划编号", m_PlanID));
	
		sParams.append("</数据项>");
		
		return sParams.toString();
	}

	private String genParams_caijidian() {
		// Builds the collection payload: the object id (value part of QueryData[0]), an object
		// type chosen by callformtype, and one entry per GPS point.
		StringBuffer sParams = new StringBuffer();
		sParams.append(
				"<外系统对象编号>"
						+ QueryData[0].split("!@!")[1].toString()
						+ "</外系统对象编号>").append("<对象类型>");
		// w009081 appends its type here; the following if/else chain covers w009082 to w009084 and
		// w009080.
		if ("w009081".equals(this.callformtype)) {
			sParams.append("驾培_总部");
		} 
		if ("w009082".equals(this.callformtype)) {
			sParams.append("驾培_报名点");
		} else if ("w009083".equals(this.callformtype)) {
			sParams.append("驾培_训练场");
		} else if ("w009084".equals(this.callformtype)) {
			sParams.append("驾培_理论教室");
		} else if ("w009080".equals(this.callformtype)) {
			sParams.append("维修厂");
		}
		sParams.append("</对象类型>");
		// Points are only sent when pointAdapter exists, which is the case only on the collection
		// screens.
		if (pointAdapter != null) {
			// 采集点数据
			int icount = 0;
			List<PoistionInfor> pointList = new ArrayList<PoistionInfor>();
			pointList = pointAdapter.getList();
			// A null list from the adapter leaves icount at 0, so an empty 采集数据 element is
			// written.
			if (pointList != null)
				icount = pointList.size();
			sParams.append("<采集数据>");
			for (int i = 0; i < icount; i++) {
				PoistionInfor aitem = pointList.get(i);
				// Each point becomes 数据项 with name, latitude, longitude and time; these values are
				// appended without escaping.
				sParams.append("<数据项>").append("<采集点名称>")
								.append(aitem.getTitle()).append("</采集点名称>")
								.append("<纬度>").append(aitem.getLat())
								.append("</纬度>").append("<经度>")
								.append(aitem.getLng()).append("</经度>")
								.append("<时间>").append(aitem.getTime())
								.append("</时间>").append("</数据项>");
			}
			sParams.append("</采集数据>");
		}
		return sParams.toString();
	}

	/**
	 * Takes the road name out of an address text and writes it into the road field. Example:
	 * "当前在甲路\乙路\附近" keeps "甲路\乙路\" between "在" and "附近", turns the backslashes into "、" and drops
	 * the trailing one, giving "甲路、乙路".
	 */
	@SuppressWarnings("unused")
	private void iniAddress(Object obj) {
		if ( obj != null) {
			String sAddr = (String)obj;
			if(!"".equals(sAddr))
			{
				String strRoad = "";
				int i = sAddr.indexOf("在");				
				// Without "在" strRoad stays empty, and the road field is left as it is.
				if (i > -1) {
					strRoad = sAddr.substring(sAddr.indexOf("在") + 1);
				}
				i = strRoad.indexOf("附近");
				if (i > -1) {
					strRoad = strRoad.substring(0, strRoad.indexOf("附近"));
				}
				if (strRoad != null && strRoad.length() > 0) {
					strRoad = strRoad.replace('\\', '、');
				}

				if (strRoad != null && strRoad.length() > 0) {
					int k = strRoad.lastIndexOf("、");
					// A "、" left at the end by a trailing backslash is removed.
					if (k == strRoad.length() - 1) {
						strRoad = strRoad.substring(0, k);
					}
					if(strRoad != null){
						EditText txtluming  = (EditText)findViewById(R.id.c020_etdaolumingcheng);
						txtluming.setText(strRoad);
					}
				}
			}
					
			
		}
	}

	/**
	 * Builds the feedback payload; stbale selects the layout and bpass the verification outcome.
	 */
	private String genParams_fankui(String stbale,boolean bpass) {
		StringBuffer sParams = new StringBuffer();
		// w009087 sends a plain text line made of a prefix and the feedback field, not XML.
		if("w009087".equals(this.callformtype)){
			sParams.append("客运场站整改:"+((EditText) findViewById(R.id.c020_etfankuiyijian)).getText().toString());

		}else{
		sParams.append("<数据项>");
		// The "事件台帐" table (w009037 and w009087 in call 7) gets verification fields; w009087 never
		// reaches it because of the branch above.
		if("事件台帐".equals(stbale)){
			// bpass true writes 是 and 已核查, false writes 否 and 处理中; the back button path always
			// passes false.
			sParams.append(genParam("是否通过", (bpass ? "是":"否"))).append(genParam("核查时间", PublicTools.getServerTime()))
					.append(genParam("核查人员", ClientKernel.getKernel().getUserName())).append(genParam("核查人员编号", ClientKernel.getKernel().getUserNum()))
					.append(genParam("核查单位名称", ClientKernel.getKernel().getUserOrg())).append(genParam("核查单位编号", "0"))
					.append(genParam("状态", (bpass ? "已核查":"处理中"))).append(genParam("进入环节时间", PublicTools.getServerTime()))
					.append(genParam("当前单位名称", "")).append(genParam("当前单位编号", ""))
					.append(genParam("当前用户名称", ClientKernel.getKernel().getUserName())).append(genParam("当前用户编号", ClientKernel.getKernel().getUserNum()))
					.append(genParam("上一环节", "已处理")).append(genParam("上一环意见", ((EditText) findViewById(R.id.c020_etfankuiyijian)).getText().toString()))
					.append(genParam("核查结果", ((EditText) findViewById(R.id.c020_etfankuiyijian)).getText().toString()));
		}else{
		// The other feedback types send only the table name and the feedback text.
		sParams.append(genParam("台帐", stbale)).append(
				genParam("处理意见", ((EditText) findViewById(R.id.c020_etfankuiyijian)).getText().toString()));
		}
		sParams.append("</数据项>");
		}
		// Prints the payload to the console.
		System.out.println("sParams is " + sParams.toString());
		return sParams.toString();
	}

	/**
	 * Builds the report payload shared by w009050, w009060 and w009070; w009070 adds vehicle
	 * fields.
	 */
	private String genParams_yongdu() {

		StringBuffer sParams = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		int _year = calendar.get(Calendar.YEAR);
		WheelView year = (WheelView) findViewById(R.id.c020_weifariqi_year);
		WheelView month = (WheelView) findViewById(R.id.c020_weifariqi_month);
		WheelView day = (WheelView) findViewById(R.id.c020_weifariqi_day);
		// Same index-to-date rule as genParams: year item 10 is the current year, month and day
		// are one-based.
		String dateweifariqi = String.format("%s-%s-%s 00:00:00",
				_year + year.getCurrentItem() - 10, month.getCurrentItem() + 1,
				day.getCurrentItem() + 1);

		sParams.append("<数据项>").append(genParam("一级区域", getSpText(R.id.c020_spyijiquyu)))
				.append(genParam("二级区域", getSpText(R.id.c020_sperjiquyu)))
				.append(genParam(getString(R.string.c020_yongdumiaoshu), Delphi
								.HtmlEscape(
										((EditText) findViewById(R.id.c020_etyongdumiaoshu))
												.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_daolumingcheng), Delphi
								.HtmlEscape(
										((EditText) findViewById(R.id.c020_etdaolumingcheng))
												.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_dangshiren), Delphi
								.HtmlEscape(
										((EditText) findViewById(R.id.c020_etdangshiren))
												.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_xiangguanjianyi), Delphi
								.HtmlEscape(
										((EditText) findViewById(R.id.c020_etchuliyijian))
												.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_dangshirentel), Delphi
								.HtmlEscape(
										((EditText) findViewById(R.id.c020_etdangshirentel))
												.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_shangbaoren), Delphi
								.HtmlEscape(((TextView) findViewById(R.id.c020_txtshangbaoren))
										.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_shangbaoshijian),
								Delphi.HtmlEscape(
										((TextView) findViewById(R.id.c020_txtshangbaoshijian))
												.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_shangbaobumen), Delphi
								.HtmlEscape(
										((TextView) findViewById(R.id.c020_txtshangbaobumen))
												.getText().toString(), false)))
				.append(genParam(getString(R.string.c020_yongduriqi),
								Delphi.HtmlEscape(dateweifariqi, false)));

		// Only w009070 adds the plate (prefix spinner text plus typed number) and two more parking
		// fields.
		if ("w009070".equals(this.callformtype)) {
			sParams.append(genParam(getString(R.string.law_chepaihao),
					Delphi.HtmlEscape(String.format("%s%s",
									getSpText(R.id.law_spCarPre),
									((EditText) findViewById(R.id.law_edtCarNum))
											.getText().toString()), false)))
					.append(genParam(getString(R.string.c020_mimiaohao), Delphi
									.HtmlEscape(
											((EditText) findViewById(R.id.c020_etmimiaohao))
													.getText().toString(), false)))
					.append(genParam(getString(R.string.c020_tingcheshijian),
									Delphi.HtmlEscape(
											((EditText) findViewById(R.id.c020_ettingcheshijian))
													.getText().toString(), false)));
		}
		// Plan id and the closing tag finish the payload for all three types.
		sParams.append(genParam("计划编号", m_PlanID)).append("</数据项>");

		return sParams.toString();
	}

	/**
	 * Wraps a value in an element named by the field. Example: genParam("计划编号", "P1") gives
	 * "<计划编号>P1</计划编号>". The value is not escaped here; callers escape it when needed.
	 */
	private String genParam(String sfield, String svalue) {
		return String.format("<%1$s>%2$s</%1$s>", sfield, svalue);
	}

	// 获取Spinner显示的字符串
	private String getSpText(int spresid) {
		// Returns "" when the spinner has no selected view, for example when its adapter is empty.
		String stext = "";
		Spinner sp = (Spinner) findViewById(spresid);
		TextView view = (TextView) sp.getSelectedView();
		if (view != null) {
			stext = view.getText().toString();
			stext = Delphi.HtmlEscape(stext, false);
		}
		return stext;
	}

	/**
	 * 判断控件非空
	 * 
	 * @param resid
	 *            控件的ID
	 * @param sfield
	 *            控件字段的中文描述
	 */
	private boolean checkValueNull(int resid, String sfield) {
		// Returns true, after a long toast naming the field, when the EditText is empty; callers
		// stop the submit on true.
		String stxt = ((EditText) findViewById(resid)).getText().toString();
		if (stxt.length() < 1) {
			PublicTools.displayLongToast(String.format("%s不能为空", sfield));
			return true;
		}
		return false;
	}

	/**
	 * Same check for text already read, such as a spinner's selected text.
	 */
	private boolean checkValueNull(String stxt, String sfield) {
		if (stxt.length() < 1) {
			PublicTools.displayLongToast(String.format("%s不能为空", sfield));
			return true;
		}
		return false;
	}

	// 隐藏所有流程按钮
		private void enableButton(boolean readonly) {
			// Hides every workflow button, whatever value readonly has.
			Button mbt;
			mbt = (Button) findViewById(R.id.c001_bphoto);
			mbt.setVisibility(View.GONE);

			mbt = (Button) findViewById(R.id.c001_bimport);
			mbt.setVisibility(View.GONE);
			mbt = (Button) findViewById(R.id.c001_bsubmit);
			mbt.setVisibility(View.GONE);

			mbt = (Button) findViewById(R.id.c001_bbanjie);
			mbt.setVisibility(View.GONE);

			mbt = (Button) findViewById(R.id.c001_bback);
			mbt.setVisibility(View.GONE);

			mbt = (Button) findViewById(R.id.c001_bvidio);
			mbt.setVisibility(View.GONE);

			mbt = (Button) findViewById(R.id.c001_bpoint);
			mbt.setVisibility(View.GONE);

			mbt = (Button) findViewById(R.id.c001_bbixucaijidian);
			mbt.setVisibility(View.GONE);

			mbt = (Button) findViewById(R.id.c001_bsubmit_back);
			mbt.setVisibility(View.GONE);
			mbt = (Button) findViewById(R.id.c001_bbanjie_back);
			mbt.setVisibility(View.GONE);
			mbt = (Button) findViewById(R.id.c001_bback_back);
			mbt.setVisibility(View.GONE);
		}

		/**
		 * Writes one line of red bold text at size 20 onto the given bitmap itself; null bitmap or
		 * text does nothing.
		 */
		private void setTextToBmp(Bitmap bmp, String txt, int ntop) {
			if (null == bmp)
				return;

			if (txt == null)
				return;
			// Drawing through a Canvas requires the bitmap to be mutable; the import path catches
			// a failure here and calls setTextToBmp2.
			Canvas canvasTmp = new Canvas(bmp);
			canvasTmp.drawColor(Color.TRANSPARENT);
			Paint p = new Paint();
			Typeface font = Typeface.create("宋体", Typeface.BOLD);
			p.setColor(Color.RED);
			p.setTypeface(font);
			p.setTextSize(20);
			canvasTmp.drawBitmap(bmp, 0, 0, p);
			// Landscape or square images get the text at x 20 and baseline ntop; with ntop 30 that
			// is near the top left.
			if (bmp.getWidth() >= bmp.getHeight()) {
				canvasTmp.drawText(txt, 20, ntop, p);
			} else {
				// For portrait images the text runs along a vertical path from (0,0) to (0,500),
				// offset 20 along it and ntop minus the width across it.
				Path path = new Path();
				path.lineTo(0, 500);
				canvasTmp.drawTextOnPath(txt, path, 20, ntop - bmp.getWidth(),
						p);
			}
			// The save and restore pair leaves the canvas state as it was.
			canvasTmp.save(Canvas.ALL_SAVE_FLAG);

			canvasTmp.restore();
		}

		/**
		 * Fallback for setTextToBmp: creates a bitmap with bmp's width, height and config and lays
		 * the text on it with the same font and placement.
		 */
		private void setTextToBmp2(Bitmap bmp, String txt, int ntop) {
			if (null == bmp)
				return;
			if (txt == null)
				return;
			Bitmap resizedBitmap = Bitmap.createBitmap(bmp.getWidth(),
					bmp.getHeight(), bmp.getConfig());
			// A null result is reported with a toast and nothing is drawn.
			if (null == resizedBitmap) {
				PublicTools.displayLongToast("图片格式错误");
				return;
			}
			Canvas canvasTmp = new Canvas(resizedBitmap);
			canvasTmp.drawColor(Color.TRANSPARENT);
			Paint p = new Paint();
			Typeface font = Typeface.create("宋体", Typeface.BOLD);
			p.setColor(Color.RED);
			p.setTypeface(font);
			p.setTextSize(20);
			canvasTmp.drawBitmap(resizedBitmap, 0, 0, p);
			if (resizedBitmap.getWidth() >= resizedBitmap.getHeight()) {
				canvasTmp.drawText(txt, 20, ntop, p);
			} else {
				Path path = new Path();
				path.lineTo(0, 500);
				canvasTmp.drawTextOnPath(txt, path, 20,
						ntop - resizedBitmap.getWidth(), p);
			}
			canvasTmp.save(Canvas.ALL_SAVE_FLAG);

			canvasTmp.restore();

		}

	/**
	 * Sets up the collection tabs in fixed order: 0 base data, 1 photos, 2 GPS points, 3 samples
	 * and, when flag is 1, 4 earlier records. onClick and onActivityResult switch to these
	 * indices.
	 */
	private void iniTabHost_caiji(int flag) {
		tabHost = getTabHost();
		
		String sBase = getString(R.string.c001_baseinfor);
		String sAtta = getString(R.string.c001_zhaopiancaiji);
		String sPoint = getString(R.string.c001_gpscaiji);
		String syangli = getString(R.string.c001_caijiyangli);

		// Each tab body is made visible and gets this activity as touch listener, so swipes
		// between tabs work on it.
		View baseinfor_event = findViewById(R.id.c020_tab_baseinfor_caiji);
		baseinfor_event.setVisibility(View.VISIBLE);
		baseinfor_event.setOnTouchListener(this);
		baseinfor_event.setLongClickable(true);

		View viewatta = findViewById(R.id.c001_atta);
		viewatta.setVisibility(View.VISIBLE);
		viewatta.setOnTouchListener(this);
		viewatta.setLongClickable(true);

		tabHost.addTab(tabHost
				.newTabSpec(sBase)
				.setIndicator(sBase, getResources().getDrawable(R.drawable.baseinfo))
				.setContent(R.id.c020_tab_baseinfor_caiji));
		tabHost.addTab(tabHost
				.newTabSpec(sAtta)
				.setIndicator(sAtta, getResources().getDrawable(R.drawable.attachlist))
				.setContent(R.id.c001_atta));
		tabHost.addTab(tabHost.newTabSpec(sPoint).setIndicator(sPoint)
				.setContent(R.id.c020_point));
		tabHost.addTab(tabHost.newTabSpec(sPoint).setIndicator(syangli)
				.setContent(R.id.c020_yangli));
		
		// flag 1 (driving-school types) adds the tab that lists earlier collection records.
		if(flag == 1){
			String sAttaguzang = getString(R.string.c020_yicaijidian);
			View viewattaguzang = findViewById(R.id.c001_viewatta);
			viewattaguzang.setVisibility(View.VISIBLE);
			viewattaguzang.setOnTouchListener(this);
			viewattaguzang.setLongClickable(true);
			tabHost.addTab(tabHost
					.newTabSpec(sAttaguzang)
					.setIndicator(sAttaguzang, getResources().getDrawable(R.drawable.attachlist))
					.setContent(R.id.c001_viewatta));
		}
		
		// 每条查询数据一行，左右两列文本
		ViewGroup vg = (ViewGroup)findViewById(R.id.c020_llshujucaiji);
		// Adds one two-column row per QueryData entry; iniQueryData_FanKui later fills row i by
		// child index, so it must run after this.
		int icount = QueryData.length;
		for (int i = 0; i < icount; i++) {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView text = new TextView(this);
			text.setSingleLine(false);
			text.setGravity(Gravity.LEFT);
			text.setTextSize(20);
			// Weights 0.7 and 0.3 give the label most of the width, with the value in the narrower
			// right column.
			ll.addView(text, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f));
			
			TextView text2 = new TextView(this);
			text2.setSingleLine(false);
			text2.setGravity(Gravity.LEFT);
			text2.setTextSize(20);
			ll.addView(text2, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.3f));
			
			vg.addView(ll, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));	
		}	
		vg.setVisibility(View.VISIBLE);
		PublicTools.setTabTextSize(C020_EventActivity.this, 20);
	}

/**
 * Like iniTabHost_caiji but with only the base tab (plus the records tab for flag 1) and the query
 * rows; onCreate passes 0.
 */
private void iniTabHost_feidaolu(int flag) {
	tabHost = getTabHost();
	
	String sBase = getString(R.string.c001_baseinfor);
	

	View baseinfor_event = findViewById(R.id.c020_tab_baseinfor_caiji);
	baseinfor_event.setVisibility(View.VISIBLE);
	baseinfor_event.setOnTouchListener(this);
	baseinfor_event.setLongClickable(true);

	View viewatta = findViewById(R.id.c001_atta);
	viewatta.setVisibility(View.VISIBLE);
	viewatta.setOnTouchListener(this);
	viewatta.setLongClickable(true);

	tabHost.addTab(tabHost
			.newTabSpec(sBase)
			.setIndicator(sBase, getResources().getDrawable(R.drawable.baseinfo))
			.setContent(R.id.c020_tab_baseinfor_caiji));
	
	if(flag == 1){
		String sAttaguzang = getString(R.string.c020_yicaijidian);
		View viewattaguzang = findViewById(R.id.c001_viewatta);
		viewattaguzang.setVisibility(View.VISIBLE);
		viewattaguzang.setOnTouchListener(this);
		viewattaguzang.setLongClickable(true);
		tabHost.addTab(tabHost
				.newTabSpec(sAttaguzang)
				.setIndicator(sAttaguzang, getResources().getDrawable(R.drawable.attachlist))
				.setContent(R.id.c001_viewatta));
	}
	
		// Same one-row-per-entry build as iniTabHost_caiji, so iniQueryData_FanKui can fill it.
		ViewGroup vg = (ViewGroup)findViewById(R.id.c020_llshujucaiji);
		int icount = QueryData.length;
		for (int i = 0; i < icount; i++) {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView text = new TextView(this);
			text.setSingleLine(false);
			text.setGravity(Gravity.LEFT);
			text.setTextSize(20);
			ll.addView(text, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f));
			
			TextView text2 = new TextView(this);
			text2.setSingleLine(false);
			text2.setGravity(Gravity.LEFT);
			text2.setTextSize(20);
			ll.addView(text2, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0.3f));
			
			vg.addView(ll, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));	
		}	
		vg.setVisibility(View.VISIBLE);
		PublicTools.setTabTextSize(C020_EventActivity.this, 20);
	}

	/***
	 * *** 流程公用 ***
	 */
	private void iniTabHost_weifa(int mtype) {
		// ******* 初始化界面控件 *******
		tabHost = this.getTabHost();

		// ******* 绑定 事件信息 *******
		String sBase = getString(R.string.c001_baseinfor);
		// mtype 0 is the editable report form, 1 the read-only case view with a feedback tab; the
		// base tab uses a different layout for each.
		String sAtta = getString(R.string.c001_attainfor);
		int resid=R.id.c020_tab_baseinfor_weifa;
		
		if(mtype==1)
			resid=R.id.c020_tab_baseinfor_weifa_view;
		
		View baseinfor_event = this.findViewById(resid);
		baseinfor_event.setVisibility(View.VISIBLE);
		baseinfor_event.setOnTouchListener(this);
		baseinfor_event.setLongClickable(true);

		// ******* 绑定 采集数据 *******
		View viewatta = this.findViewById(R.id.c001_atta);
		viewatta.setVisibility(View.VISIBLE);
		viewatta.setOnTouchListener(this);
		viewatta.setLongClickable(true);

		// Stores the form root for draft writing; other setup methods leave it null.
		c020_lyt = (LinearLayout)findViewById(R.id.c020_lyt);
	
		// 添加 "事件信息"
		tabHost.addTab(tabHost.newTabSpec(sBase).setIndicator(sBase, getResources().getDrawable(R.drawable.baseinfo))
				.setContent(resid));

		tabHost.addTab(tabHost.newTabSpec(sAtta).setIndicator(sAtta, getResources().getDrawable(R.drawable.attachlist))
				.setContent(R.id.c001_atta));



		// Feedback view: adds the earlier-attachments tab and one row per query entry for
		// iniQueryData_FanKui.
		if(mtype==1){
			
			// ******* 绑定 回复 *******
			String sAttaguzang = getString(R.string.c001_guzhangattainfor);
			View viewattaguzang = this.findViewById(R.id.c001_viewatta);
			viewattaguzang.setVisibility(View.VISIBLE);
			viewattaguzang.setOnTouchListener(this);
			viewattaguzang.setLongClickable(true);
			
			tabHost.addTab(
					tabHost.newTabSpec(sAttaguzang)
							.setIndicator(sAttaguzang, getResources().getDrawable(R.drawable.attachlist))
							.setContent(R.id.c001_viewatta));
	
			
			// *******   绑定  回复   *******
			ViewGroup vg = (ViewGroup) findViewById(R.id.c020_llfankuichuli);
			int icount=QueryData.length;
			for(int i=0;i<icount;i++){
				
				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);  
				TextView text = new TextView(this);  
				text.setSingleLine(false);
				text.setGravity(Gravity.LEFT);
				text.setTextSize(20.0F);
				ll.addView(text, new LinearLayout.LayoutParams(
						                            LinearLayout.LayoutParams.FILL_PARENT, 
						                            LinearLayout.LayoutParams.WRAP_CONTENT, 0.7F));  
				TextView text2 = new TextView(this);  
				text2.setSingleLine(false);
				text2.setGravity(Gravity.LEFT);
				text2.setTextSize(20.0F);
				ll.addView(text2, new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.FILL_PARENT, 
                                            LinearLayout.LayoutParams.WRAP_CONTENT, 0.3F));  

				// Rows go into c020_llfankuichuli, the container onCreate passes to
				// iniQueryData_FanKui for these types.
				vg.addView(ll,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					                    ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			vg.setVisibility(View.VISIBLE);
		}
		
		PublicTools.setTabTextSize(this, 20.0F);
	}

	/**
	 * w009030 view: base fields plus a tab listing the case's attachments loaded by call 4.
	 */
	private void iniTabHost_event() {
		// ******* 初始化界面控件 *******
		tabHost = this.getTabHost();

		// ******* 绑定 事件信息 *******
		String sBase = getString(R.string.c001_baseinfor);
		String sAtta = getString(R.string.c001_guzhangattainfor);
		View baseinfor_event = this.findViewById(R.id.c020_tab_baseinfor_envent);
		baseinfor_event.setVisibility(View.VISIBLE);
		baseinfor_event.setOnTouchListener(this);
		baseinfor_event.setLongClickable(true);

		// ******* 绑定 反馈 *******
		View viewatta = this.findViewById(R.id.c001_viewatta);
		viewatta.setVisibility(View.VISIBLE);
		viewatta.setOnTouchListener(this);
		viewatta.setLongClickable(true);
		
		tabHost.addTab(tabHost.newTabSpec(sBase).setIndicator(sBase, getResources().getDrawable(R.drawable.baseinfo))
				.setContent(R.id.c020_tab_baseinfor_envent));

		tabHost.addTab(
				tabHost.newTabSpec(sAtta).setIndicator(sAtta, getResources().getDrawable(R.drawable.attachlist))
						.setContent(R.id.c001_viewatta));

		
		PublicTools.setTabTextSize(this, 20.0F);
	}

	/**
	 * 初始化事件界面输入控件"反馈信息" *
	 */
	private void iniQueryData_FanKui(int resid) {
		// Fills the rows built by the tab setup from QueryData, label left and value right.
		// Example: "道路!@!甲路" shows "道路" and "甲路"; an entry without "!@!" shows its whole text on
		// the left and nothing on the right.
		boolean isNotOk=false;
		// 反馈信息
		ViewGroup vg = (ViewGroup) findViewById(resid);
		int icn=QueryData.length;
		for (int i = 0; i < icn; i++) {
			// Once the entry "审批结果!@!不许可" is met, isNotOk stays true for that row and all later
			// rows.
			if("审批结果!@!不许可".equals(QueryData[i]))
				isNotOk=true;
			
			ViewGroup vw = (ViewGroup) vg.getChildAt(i);
			// Rows alternate between the two colors in colors; a row starting with "审批结果!@!" is
			// red instead.
			int colorPos = i % colors.length;
			if (QueryData[i].startsWith("审批结果!@!")) {
				vw.setBackgroundColor(Color.RED);
			} else {
				vw.setBackgroundColor(colors[colorPos]);
			}
			for (int j = 0; j < 2; j++) {
				TextView txtview = (TextView) vw.getChildAt(j);
				
				String[]tmp = QueryData[i].split("!@!") ;
				// Label part; used as is unless a refused approval renames it below.
				String text = tmp.length > j ? tmp[j] : "";
				if(j==1){
					if(tmp.length>1){
						txtview.setText(QueryData[i].split("!@!")[j]);
					}else{
						txtview.setText("");
					}
				}else{
					if(isNotOk){
						// After a refusal, two permit labels are shown with different wording.
						if(QueryData[i].startsWith("准予行政许可的非道路标志版面内容!@!")){
							text = "申请的非道路标志版面内容";
						}else if(QueryData[i].startsWith("准予行政许可决定书文号!@!"))
							text = "不予行政许可决定书文号";
						txtview.setText(text);
					}else{
						txtview.setText(QueryData[i].split("!@!")[j]);
					}				
				}
				
				txtview.setVisibility(View.VISIBLE);
				// The _id entry is hidden in both columns.
				if (QueryData[i].startsWith("_id!@!")) {
					txtview.setVisibility(View.GONE);
				}

				// After a refusal, the rows for permitted count, place and period are hidden.
				if(isNotOk){
					if(QueryData[i].startsWith("准予行政许可块数!@!")
							||QueryData[i].startsWith("准予行政许可地点!@!")||
							QueryData[i].startsWith("准予行政许可期限!@!")){
						txtview.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 初始化事件界面输入控件 *
	 */
	private void iniQueryData() {
		
			// ******* 绑定 值 *******
			((TextView) this.findViewById(R.id.c020_txtshijianid)).setText(QueryData[0]);
			((TextView) this.findViewById(R.id.c020_txtyonghuhao)).setText(QueryData[1]);
			((TextView) this.findViewById(R.id.c020_txtyonghuming)).setText(QueryData[2]);
			((TextView) this.findViewById(R.id.c020_txtcanyurenyuan)).setText(QueryData[3]);
			((TextView) this.findViewById(R.id.c020_txtdengjishijian)).setText(QueryData[4]);
			((TextView) this.findViewById(R.id.c020_txtjingdu)).setText(QueryData[5]);
			((TextView) this.findViewById(R.id.c020_txtweidu)).setText(QueryData[6]);
			((TextView) this.findViewById(R.id.c020_txtfashengdidian)).setText(QueryData[7]);
			((TextView) this.findViewById(R.id.c020_txtyewuleixing)).setText(QueryData[8]);	
			((TextView) this.findViewById(R.id.c020_txtyewuzileixing)).setText(QueryData[9]);		
			((TextView) this.findViewById(R.id.c020_txtdanhao)).setText(QueryData[10]);

			((TextView) this.findViewById(R.id.c020_txtduixiangleixing)).setText(QueryData[11]);
			((TextView) this.findViewById(R.id.c020_txtduixiangmingcheng)).setText(QueryData[12]);
			((TextView) this.findViewById(R.id.c020_txtduixiangmiaoshu)).setText(QueryData[13]);
			((TextView) this.findViewById(R.id.c020_txtbeizhu)).setText(QueryData[14]);
			((TextView) this.findViewById(R.id.c020_txtchulijieguo)).setText(QueryData[15]);
			((TextView) this.findViewById(R.id.c020_txtzhuangtai)).setText(QueryData[16]);
			((TextView) this.findViewById(R.id.c020_txtjihuabianhao)).setText(QueryData[17]);
			((TextView) this.findViewById(R.id.c020_txtzhuanbanshijian)).setText(QueryData[18]);
	}

	/**
	 * 初始化采集数据列表，记录列表 *
	 */
	private void iniAttaList_event(Cursor cursor) {
		// Binds the attachment cursor to the pull-to-refresh list; pulling calls onRefresh and
		// tapping opens the image viewer.
		PullToRefreshListView lvatta = (PullToRefreshListView) this.findViewById(R.id.c001_lvviewatta);
		//***反馈调用数据适配器***
		viewattaAdapter = new C001_ViewAttachCursorAdapter(this,cursor,true,callformtype);
		
		lvatta.setAdapter(viewattaAdapter);
		lvatta.setOnRefreshListener(this);
		lvatta.setOnItemClickListener(this);
	}

	/**
	 * 初始化采集数据列表，记录列表 *
	 */
	private void iniAttaList_weifa() {
		// Creates the attachment adapter that photos, imports and drafts add to; touches feed the
		// swipe detector.
		ListView lvatta = (ListView) this.findViewById(R.id.c001_lvatta);
		attaAdapter = new AttachAdapter(this);
		lvatta.setAdapter(attaAdapter);
		lvatta.setOnTouchListener(this);
		lvatta.setLongClickable(true);

	}

	/**
	 * 初始化巡查点列表 *
	 */
	private void iniPointList() {
		// Creates the point adapter that getLngLat and the point button add to.
		ListView lvpoint = (ListView) this.findViewById(R.id.c020_lvpoint);
		pointAdapter = new PointAdapter(this);
		lvpoint.setAdapter(pointAdapter);
		lvpoint.setOnTouchListener(this);
		lvpoint.setLongClickable(true);
	}

	/**
	 * 初始化采集样例列表 *
	 */
	private void iniYangliList() {

		// Lists the sample images on tab 3 from two parallel arrays, file names and captions.
		ListView lvyangli = (ListView) this.findViewById(R.id.c020_lvyangli);
		yangliAdapter = new AttachAdapter(this, 1);

		// Arrays come from law_array.xml first and from app resources when missing there.
		String[] yanglipaths = PublicTools.getStringArray(m_res_law,"shujucaiji_yanglipaths");
		if(yanglipaths==null)
			yanglipaths = getResources().getStringArray(R.array.shujucaiji_yanglipaths);
		String[] yanglirem = PublicTools.getStringArray(m_res_law,"shujucaiji_yanglirem");
		if(yanglirem==null)
			yanglirem = getResources().getStringArray(R.array.shujucaiji_yanglirem);

		if (yanglipaths != null && yanglirem != null) {
			// Arrays of unequal length add no samples at all, so file names and captions never get
			// paired wrongly.
			if (yanglirem.length == yanglipaths.length) {
				AttachInfor aitem;
				int icn = yanglipaths.length;
				for (int i = 0; i < icn; i++) {
					aitem = new AttachInfor();
					// Example: "a.jpg" becomes ImagesPath plus "采集样例/a.jpg".
					aitem.sFilePath = String.format("%s%s%s", ImagesPath, "采集样例/", yanglipaths[i]);
					File file = new File(yanglipaths[i]);
					aitem.sFileName = file.getName();// 文件名称
					aitem.sFileType = yanglirem[i];
					SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// Each sample is stamped with the current server time.
					aitem.Time = formatter2.format(PublicTools.getServerTime_Date());
					yangliAdapter.addAttach(aitem);
				}
			}
		}

		lvyangli.setAdapter(yangliAdapter);
		lvyangli.setOnTouchListener(this);
		lvyangli.setLongClickable(true);

	}

	/**
	 * 启动获取参数的后台任务 *
	 */
	private void startGetAddress() {
		// Starts call 3, which gets the address from GPS or cell data through the server; case 3
		// of handleGui fills the road field.
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
		cExecutor.setID(3);
		cExecutor.setCallId(3);
		cExecutor.start();
	}

	/**
	 * 初始化下拉框
	 */
	private void iniCombox_weifa(int mtype) {
		// Fills the spinners from the INI file; nothing happens when the file is missing, and a
		// FileNotFoundException is ignored.
		if (PublicTools.fileExist(FaultParam) == true) {
			FileInputStream cFileIn;
			try {
				// The stream is handed to INIFile with the GBK encoding.
				cFileIn = new FileInputStream(FaultParam);
				// ****获取INI文件*****
				iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");
				
				// mtype 1 and 2 fill only the opinion template spinner, from the section named by
				// a string resource, and return.
				if(mtype==1||mtype==2){
					int resid=R.string.c001_guzhangchuliyijian;

					if(mtype==2){
						resid=R.string.c001_guzhangyanshoumiaoshu_old;
					}
						
					// ****获取处理建议模板INI文件*****
					int iCount = iniFile.getIntegerProperty(getString(resid), "Count",0);
					String[] arychuliyijianmoban = new String[iCount];
					for (int i = 0; i < iCount; i++) {
						arychuliyijianmoban[i] = iniFile.getStringProperty(getString(
								resid), String.valueOf(i + 1), "");
					}
					// ****加载处理建议模板INI文件*****
					Spinner spchuliyijianmoban = (Spinner) this.findViewById(R.id.c020_spchuliyijianmoban);
					ArrayAdapter<String> aaAdapterchuliyijianmoban = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, arychuliyijianmoban);
					aaAdapterchuliyijianmoban.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spchuliyijianmoban.setAdapter(aaAdapterchuliyijianmoban);
					spchuliyijianmoban.setOnItemSelectedListener(this);
					
					return;
				}
				// ****获取"辖区"INI文件*****
				if(mtype==0){
					// mtype 0: first-level regions come from the 辖区 section.
					int iCount = iniFile.getIntegerProperty("辖区", "Count",0);
					String[] aryyijiquyu = new String[iCount];
					for (int i = 0; i < iCount; i++) { // 辖区个数
						aryyijiquyu[i] = iniFile.getStringProperty("辖区", String.valueOf(i + 1), "");
					}
					// ****加载"辖区"INI文件*****
					Spinner spyijiquyu = (Spinner) this.findViewById(R.id.c020_spyijiquyu);
					ArrayAdapter<String> aaAdapterYiJi = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, aryyijiquyu);
					aaAdapterYiJi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spyijiquyu.setAdapter(aaAdapterYiJi);
					spyijiquyu.setOnItemSelectedListener(this);
			        // The last chosen first-level region is kept in the "qiangxiu" preferences by
			        // backpress.
			        SharedPreferences sharedPreferences = this.getSharedPreferences("qiangxiu", Context.MODE_PRIVATE);
			        
					// The saved text is looked up in the list, and position 0 is used when it is
					// absent.
					String syiji = sharedPreferences.getString(getString(R.string.c001_yijiquyu), aryyijiquyu[0]);
					int pos = PublicTools.findArrayString(aryyijiquyu, syiji);
					if (pos < 0) {
						pos = 0;
					}
					spyijiquyu.setSelection(pos);

					Spinner sperjiquyu = (Spinner) this.findViewById(R.id.c020_sperjiquyu);
					sperjiquyu.setOnItemSelectedListener(this);
								
				
					// w009040 shows the violation spinner and the completion date and keeps the
					// violation labels.
					if ("w009040".equals(callformtype)) {
						this.findViewById(R.id.c020_llweifaxingwei).setVisibility(View.VISIBLE);
						this.findViewById(R.id.c020_llyongdumiaoshu).setVisibility(View.GONE);
					
						((TextView) this.findViewById(R.id.c020_txtchuliyijian)).setText(R.string.c020_chuliyijian);
						((TextView) this.findViewById(R.id.c020_txtweifariqi)).setText(R.string.c020_weifariqi);	
						this.findViewById(R.id.c020_llwanchengshijian).setVisibility(View.VISIBLE);
									
						// ****获取"违法行为"INI文件*****
						iCount = iniFile.getIntegerProperty("违法行为", "Count",0);
						String[] aryweifaxingwei = new String[iCount];
						for (int i = 0; i < iCount; i++) { // 违法行为个数
							aryweifaxingwei[i] = iniFile.getStringProperty("违法行为", String.valueOf(i + 1), "");
						}
						// ****加载"违法行为"INI文件*****
						Spinner spweifaxingwei = (Spinner) this.findViewById(R.id.c020_spweifaxingwei);
						spweifaxingwei.setVisibility(View.VISIBLE);
						ArrayAdapter<String> aaAdapterweifaxingwei = new ArrayAdapter<String>(this,
								android.R.layout.simple_spinner_item, aryweifaxingwei);
						aaAdapterweifaxingwei.setDropDownViewResource(R.layout.mysimple_spinner_dropdown_item);
						// The violation list is sorted with ChinaAlphabetComparator before it is
						// shown.
						aaAdapterweifaxingwei.sort(new ChinaAlphabetComparator());
						spweifaxingwei.setAdapter(aaAdapterweifaxingwei);
						spweifaxingwei.setOnItemSelectedListener(this);
						
					} else if(("w009050").equals(callformtype)||("w009060").equals(callformtype)||("w009070").equals(callformtype)){
						// The other report types hide the violation spinner and completion date
						// and show the description field.
						this.findViewById(R.id.c020_llweifaxingwei).setVisibility(View.GONE);						
						this.findViewById(R.id.c020_llyongdumiaoshu).setVisibility(View.VISIBLE);
						((TextView) this.findViewById(R.id.c020_txtchuliyijian)).setText(R.string.c020_xiangguanjianyi);
					
						((TextView) this.findViewById(R.id.c020_txtweifariqi)).setText(R.string.c020_yongduriqi);
						
						this.findViewById(R.id.c020_llwanchengshijian).setVisibility(View.GONE);
						
						// *****处理车辆信息*****
						if ("w009070".equals(callformtype)) {
							// w009070 also shows the plate, mimiaohao and parking time fields.
							this.findViewById(R.id.c020_llchepaihao).setVisibility(View.VISIBLE);
							this.findViewById(R.id.c020_llmimiaohao).setVisibility(View.VISIBLE);
							this.findViewById(R.id.c020_lltingcheshijian).setVisibility(View.VISIBLE);
						
							Spinner spCarPre=(Spinner) this.findViewById(R.id.law_spCarPre);
							// Plate prefixes come from law_array.xml first, then app resources.
							String[] chepaiqianzhui = PublicTools.getStringArray(m_res_law,"law_chepaiqianzhui");
							if(chepaiqianzhui==null)
								chepaiqianzhui = getResources().getStringArray(R.array.law_chepaiqianzhui);
							final ArrayAdapter<String> aaAdapterCarPre = new ArrayAdapter<String>(this, 
								android.R.layout.simple_spinner_item, chepaiqianzhui);
							aaAdapterCarPre.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spCarPre.setAdapter(aaAdapterCarPre);
							// Choosing a prefix that starts with "粤" writes "B" into the number
							// field.
							spCarPre.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
			          //Spinner spCarPre对应的监听事件  
			          public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {  
			              EditText edtCarNum=(EditText) findViewById(R.id.law_edtCarNum); 
			              String str=aaAdapterCarPre.getItem(position);
			              if(str.startsWith("粤")) 
			              	edtCarNum.setText("B");
			          }  
	
				        public void onNothingSelected(AdapterView<?> parent) {}  
				      });   
						}
					} 
	
				}		
			} catch (FileNotFoundException e) {
			}
		}
	}

	/**
	 * Hides the option spinner and dispatch note widgets of the shared layout for w009030.
	 */
	private void iniCombox_visible() {
		Spinner spyuanyin = (Spinner) this.findViewById(R.id.c001_spxuanze);
		spyuanyin.setVisibility(View.GONE);
		TextView txtxuanze = (TextView) this.findViewById(R.id.c001_txtxuanze);
		txtxuanze.setVisibility(View.GONE);

		TextView txtpaidanshuoming = (TextView) this.findViewById(R.id.c001_txtpaidanshuoming);
		txtpaidanshuoming.setVisibility(View.GONE);
		EditText etpaidanshuoming = (EditText) this.findViewById(R.id.c001_etpaidanshuoming);
		etpaidanshuoming.setVisibility(View.GONE);
	}

	/**
	 * Adapter for month name wheels. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		/**
		 * Month name wheel adapter with the same highlight scheme as DateNumericAdapter; current
		 * is the month index to draw in blue.
		 */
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
	 * Collection buttons: photo hidden, import, sample and required-point buttons shown,
	 * back-submit hidden.
	 */
	private void iniButton_caiji() {
		Button btnSubmit;
		Button btnCancle;
		Button btnImport;
		btnSubmit = (Button) findViewById(R.id.c001_bphoto);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setVisibility(View.GONE);

		btnImport = (Button) findViewById(R.id.c001_bimport);
		btnImport.setOnClickListener(this);

		((Button) findViewById(R.id.c001_bcaijiyangli))
				.setOnClickListener(this);
		((Button) findViewById(R.id.c001_bcaijiyangli))
				.setVisibility(View.VISIBLE);

		((Button) findViewById(R.id.c001_bbixucaijidian))
				.setOnClickListener(this);
		((Button) findViewById(R.id.c001_bbixucaijidian))
				.setVisibility(View.VISIBLE);

		btnSubmit = (Button) findViewById(R.id.c001_bsubmit);
		btnSubmit.setOnClickListener(this);

		btnCancle = (Button) findViewById(R.id.c001_bsubmit_back);
		btnCancle.setOnClickListener(this);
		btnCancle.setVisibility(View.GONE);

		// For the collection types the submit buttons get fixed labels.
		if ("w009080".equals(callformtype) || "w009081".equals(callformtype)
				|| "w009082".equals(callformtype)
				|| "w009083".equals(callformtype)
				|| "w009084".equals(callformtype)) {
			btnSubmit.setText("提交");
			btnCancle.setText("后台提交");
		}

		btnCancle = (Button) findViewById(R.id.c001_bcancle);
		btnCancle.setOnClickListener(this);
	}

	/**
	 * For w009280 and w009281 nearly all buttons are hidden; only the cancel button stays active.
	 */
	private void iniButton_feidaolu() {
		Button btnSubmit;
		Button btnCancle;
		Button btnImport;
		btnSubmit = (Button) findViewById(R.id.c001_bphoto);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setVisibility(View.GONE);

		btnImport = (Button) findViewById(R.id.c001_bimport);
		btnImport.setOnClickListener(this);
		btnImport.setVisibility(View.GONE);

		((Button) findViewById(R.id.c001_bcaijiyangli))
				.setOnClickListener(this);
		((Button) findViewById(R.id.c001_bcaijiyangli))
				.setVisibility(View.GONE);

		((Button) findViewById(R.id.c001_bbixucaijidian))
				.setOnClickListener(this);
		((Button) findViewById(R.id.c001_bbixucaijidian))
				.setVisibility(View.GONE);

		btnSubmit = (Button) findViewById(R.id.c001_bsubmit);
		btnSubmit.setOnClickListener(this);
		btnSubmit.setVisibility(View.GONE);

		btnCancle = (Button) findViewById(R.id.c001_bsubmit_back);
		btnCancle.setOnClickListener(this);
		btnCancle.setVisibility(View.GONE);

		if ("w009080".equals(callformtype) || "w009081".equals(callformtype)
				|| "w009082".equals(callformtype)
				|| "w009083".equals(callformtype)
				|| "w009084".equals(callformtype)) {
			btnSubmit.setText("提交");
			btnCancle.setText("后台提交");
		}

		btnCancle = (Button) findViewById(R.id.c001_bcancle);
		btnCancle.setOnClickListener(this);
	}

	/**
	 * Report and feedback buttons; flag 0 also fills the reporter name, department and time.
	 */
	private void iniButton_weifa(int flag) {
		Button btnSubmit;
		Button btnCancle;
		btnSubmit = (Button) findViewById(R.id.c001_bphoto);
		btnSubmit.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.c001_bimport);
		btnSubmit.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.c001_bsubmit);
		btnSubmit.setOnClickListener(this);

		btnCancle = (Button) findViewById(R.id.c001_bsubmit_back);
		// The back-submit button is shown only when the parameter setting allows saving.
		boolean ba = C014_Para.geInstance().isSave(this);

		if (ba)
			btnCancle.setVisibility(View.VISIBLE);
		btnCancle.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.c001_bsave);
		Button btnList = (Button) findViewById(R.id.c001_bsavelist);

		btnSubmit.setOnClickListener(this);
		btnList.setOnClickListener(this);
		// The four report types get the draft save and draft list buttons and fixed submit labels.
		if ("w009040".equals(callformtype) || "w009050".equals(callformtype)
				|| "w009060".equals(callformtype)
				|| "w009070".equals(callformtype)) {
			btnSubmit.setVisibility(View.VISIBLE);
			btnList.setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.c001_bsubmit)).setText("提交");
			((Button) findViewById(R.id.c001_bsubmit_back)).setText("后台提交");
		}

		// w009037 adds the two return buttons, which send a failed verification through
		// submit_sub_back.
		if ("w009037".equals(callformtype)) {
			((Button) findViewById(R.id.c001_bback)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.c001_bback)).setOnClickListener(this);

			((Button) findViewById(R.id.c001_bback_back))
					.setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.c001_bback_back))
					.setOnClickListener(this);
		}

		btnCancle = (Button) findViewById(R.id.c001_bcancle);
		btnCancle.setOnClickListener(this);

		// Report time is the GPS time from call 1 when known, else the local clock, in the display
		// format from the system parameters.
		if (flag == 0) {
			// 上报人、部门、时间
			((TextView) findViewById(R.id.c020_txtshangbaoren))
					.setText(ClientKernel.getKernel().getUserName());
			((TextView) findViewById(R.id.c020_txtshangbaobumen))
					.setText(ClientKernel.getKernel().getUserOrg());
			SimpleDateFormat sDF = new SimpleDateFormat(
					ClientKernel.getSysParams().getDisplayDateTimeFormat());
			((TextView) findViewById(R.id.c020_txtshangbaoshijian))
					.setText("".equals(m_servertime) ? sDF.format(new Date())
							: m_servertime);
		}
	}

	/**
	 * w009030 is read-only, so its submit buttons are hidden; other types reaching here get click
	 * handlers.
	 */
	private void iniButton_event() {
		Button btnSubmit;
		Button btnCancle;
		Button btnImport;
		btnSubmit = (Button) findViewById(R.id.c001_bphoto);
		btnSubmit.setVisibility(View.GONE);

		btnCancle = (Button) findViewById(R.id.c001_bcancle);
		btnCancle.setOnClickListener(this);

		btnImport = (Button) findViewById(R.id.c001_bimport);
		btnImport.setVisibility(View.GONE);

		btnSubmit = (Button) findViewById(R.id.c001_bsubmit);
		btnCancle = (Button) findViewById(R.id.c001_bsubmit_back);

		if ("w009030".equals(callformtype)) {
			btnSubmit.setVisibility(View.GONE);
			btnCancle.setVisibility(View.GONE);
		} else {
			btnSubmit.setOnClickListener(this);
			btnCancle.setOnClickListener(this);
		}

	}

	/**
	 * Sets the two date pickers (incident date and completion date) to today. Year wheels span the
	 * current year minus 10 to plus 10, with item 10 as this year.
	 */
	private void iniDate() {
		final Calendar calendar = Calendar.getInstance();
		final WheelView month_weifariqi = (WheelView) findViewById(R.id.c020_weifariqi_month);
		final WheelView month_yujiwanchengshijian = (WheelView) findViewById(R.id.c020_yujiwanchengshijian_month);
		final WheelView year_weifariqi = (WheelView) findViewById(R.id.c020_weifariqi_year);
		final WheelView year_yujiwanchengshijian = (WheelView) findViewById(R.id.c020_yujiwanchengshijian_year);
		final WheelView day_weifariqi = (WheelView) findViewById(R.id.c020_weifariqi_day);
		final WheelView day_yujiwanchengshijian = (WheelView) findViewById(R.id.c020_yujiwanchengshijian_day);

		// Any year or month change redoes both day wheels, because one listener serves all four
		// wheels.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year_weifariqi, month_weifariqi, day_weifariqi);
				updateDays(year_yujiwanchengshijian,
						month_yujiwanchengshijian, day_yujiwanchengshijian);
			}
		};

		// 违法日期
		int curMonth = calendar.get(Calendar.MONTH);
		months = new String[] { "一月", "二月", "三月", "四月", "五月", "六月",
				"七月", "八月", "九月", "十月", "十一月", "十二月" };
		month_weifariqi.setViewAdapter(new DateArrayAdapter(this, months,
				curMonth));
		month_weifariqi.setCurrentItem(curMonth);
		month_weifariqi.addChangingListener(listener);

		// 预计完成时间
		month_yujiwanchengshijian.setViewAdapter(new DateArrayAdapter(this,
				months, curMonth));
		month_yujiwanchengshijian.setCurrentItem(curMonth);
		month_yujiwanchengshijian.addChangingListener(listener);

		// With the current year Y, the year wheel runs from Y-10 at item 0 to Y+10 at item 20.
		int curYear = calendar.get(Calendar.YEAR);
		year_weifariqi.setViewAdapter(new DateNumericAdapter(this,
				curYear - 10, curYear + 10, 10));
		year_weifariqi.addChangingListener(listener);
		year_weifariqi.setCurrentItem(10);

		year_yujiwanchengshijian.setViewAdapter(new DateNumericAdapter(this,
				curYear - 10, curYear + 10, 10));
		year_yujiwanchengshijian.addChangingListener(listener);
		year_yujiwanchengshijian.setCurrentItem(10);

		// Day wheels are rebuilt for the current month before today's day is selected, so the
		// index fits.
		updateDays(year_yujiwanchengshijian, month_yujiwanchengshijian,
				day_yujiwanchengshijian);
		day_yujiwanchengshijian.setCurrentItem(calendar.get(Calendar.DATE) - 1);
		updateDays(year_weifariqi, month_weifariqi, day_weifariqi);
		day_weifariqi.setCurrentItem(calendar.get(Calendar.DATE) - 1);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the type and extras, sets up the screen for that type, prepares the draft helpers
		// and starts the first remote call.
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The inflated view is not kept.
		inflater.inflate(R.layout.c001_backdlg, null);
		detector = new GestureDetector(this);
		// 取出参数
		Uri uri = this.getIntent().getData();
		// The type is the host of the data URI, e.g. a URI with host w009040 gives "w009040".
		if (uri != null) {
			callformtype = uri.getHost();// 取出调用值
		}

		int resid = 0;
		// Sample and plate arrays are looked up in this text later.
		m_res_law = PublicTools.file2String(new File(RES_LAW), "utf-8");
		// Created before any submit so all packets from this screen share it.
		m_guid = PublicTools.generateUniqueID();
		Bundle data = this.getIntent().getExtras();
		// Without extras, QueryData stays null and the types that read it fail during setup.
		if (data != null) {
			m_PlanID = data.getString("PlanId");
			QueryData = data.getStringArray("QueryData");
			m_ReadOnly = data.getBoolean("ReadOnly", false);
			bussforshort = data.getString("业户简称");
		}
		// 案件核查
		if ("w009037".equals(callformtype)) {
			resid = R.string.c020_app_name_anjianhecha;
		} else if ("w009030".equals(callformtype)) {
			resid = R.string.c005_app_name;
		} else if ("w009040".equals(callformtype)) {
			// 移动违法
			resid = R.string.c020_app_name_weifa;

		} else if ("w009050".equals(callformtype)) {
			// 移动查涌堵
			resid = R.string.c020_app_name_yongdu;
		} else if ("w009060".equals(callformtype)) {
			// 移动漫交通
			resid = R.string.c020_app_name_manjiaotong;
		} else if ("w009070".equals(callformtype)) {
			// 移动路内违章停车
			resid = R.string.c020_app_name_luneitingche;
		}

		// 反馈处理
		else if ("w009047".equals(callformtype)) {
			resid = R.string.c020_app_name_weifa_fankuichuli;
		} else if ("w009057".equals(callformtype)) {
			resid = R.string.c020_app_name_yongdu_fankuichuli;
		} else if ("w009067".equals(callformtype)) {
			resid = R.string.c020_app_name_manjiaotong_fankuichuli;
		} else if ("w009077".equals(callformtype)) {
			resid = R.string.c020_app_name_luneitingche_fankuichuli;
		}

		// 数据查询
		else if ("w009080".equals(callformtype)) {
			resid = R.string.c020_app_name_query_shujucaiji;
		} else if ("w009280".equals(callformtype)) {
			resid = R.string.c020_app_name_query_zhanyongwajue;
		} else if ("w009281".equals(callformtype)) {
			resid = R.string.c020_app_name_query_feidaolubiaozhi;
		}

		// 补充采集 数据查询
		else if ("w009081".equals(callformtype)
				|| "w009082".equals(callformtype)
				|| "w009083".equals(callformtype)
				|| "w009084".equals(callformtype)) {
			resid = R.string.c020_app_name_query_shujucaiji_jiapei;
		}// 隐患整改 数据查询
		else if ("w009087".equals(callformtype)) {
			resid = R.string.c020_app_name_query_yinhuanzhenggai;
		}

		// w009030: read-only case view with fields from QueryData.
		if ("w009030".equals(callformtype)) {
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity, resid);
			iniTabHost_event();
			iniButton_event();
			iniQueryData();
			iniCombox_visible();

		} else if ("w009040".equals(callformtype)
				|| "w009050".equals(callformtype)
				|| "w009060".equals(callformtype)
				|| "w009070".equals(callformtype)) {
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity, resid);
			iniTabHost_weifa(0);
			iniButton_weifa(0);
			iniCombox_weifa(0);
			iniAttaList_weifa();
			iniDate();
			bStrated = true;
		} else if ("w009047".equals(callformtype)
				|| "w009057".equals(callformtype)
				|| "w009067".equals(callformtype)
				|| "w009077".equals(callformtype)
				|| "w009037".equals(callformtype)
				|| "w009087".equals(callformtype)) {
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity, resid);
			iniTabHost_weifa(1);
			iniButton_weifa(1);
			iniCombox_weifa(1);
			iniAttaList_weifa();
			iniQueryData_FanKui(R.id.c020_llfankuichuli);
			bStrated = true;
		}// 数据查询 数据采集
		else if ("w009080".equals(callformtype)) {
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity, resid);
			iniTabHost_caiji(0);
			iniButton_caiji();
			iniAttaList_weifa();
			iniPointList();
			iniYangliList();
			iniQueryData_FanKui(R.id.c020_llshujucaiji);
			bStrated = true;
		} // 数据查询 数据采集
		else if ("w009081".equals(callformtype)
				|| "w009082".equals(callformtype)
				|| "w009083".equals(callformtype)
				|| "w009084".equals(callformtype)) {
			String ti = getResources().getString(resid) + "-" + bussforshort
					+ "-" + QueryData[2].split("!@!")[1];
			if ("w009081".equals(callformtype)) {
				ti = getResources().getString(resid) + "-" + bussforshort;
			}
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity, ti);
			iniTabHost_caiji(1);
			iniButton_caiji();
			iniAttaList_weifa();
			iniPointList();
			iniYangliList();
			iniQueryData_FanKui(R.id.c020_llshujucaiji);
			bStrated = true;
		} // 数据查询 占用挖掘、非道路标志
		else if ("w009280".equals(callformtype)
				|| "w009281".equals(callformtype)) {
			PublicTools.setActivityLayout(this, R.layout.c001_reportactivity, resid);
			iniTabHost_feidaolu(0);
			iniButton_feidaolu();
			iniQueryData_FanKui(R.id.c020_llshujucaiji);
			bStrated = true;
		}

		// Form root handed to Data2Xml; null when the layout has no such view.
		LinearLayout l = (LinearLayout) findViewById(R.id.c020_lyt);

		// Both helpers take attaAdapter, which is null for types that never call
		// iniAttaList_weifa.
		xml2data = new Xml2Data(callformtype, C020_EventActivity.this,
				attaAdapter);
		data2Xml = new Data2Xml(C020_EventActivity.this, callformtype,
				attaAdapter, l);

		// When drafts exist for this type, the draft list button is clicked in code so the saved
		// drafts are offered at once.
		if (xml2data.isExistData(callformtype)) {
			Button btnList = (Button) findViewById(R.id.c001_bsavelist);
			btnList.performClick();
		}
		// Read-only screens lose every workflow button.
		if (m_ReadOnly) {
			enableButton(m_ReadOnly);
		}

		System.out.println("callformtype is " + callformtype);

		// Every type but w009280 starts a remote call: w009030 loads attachments (4), the rest
		// read parameters (1).
		if (!"w009280".equals(callformtype)) {
			int calltype;

			if ("w009030".equals(callformtype))
				calltype = 4;
			else {
				calltype = 1;
			}

			System.out.println("calltype is " + calltype);

			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					this, 0);
			cExecutor.setID(calltype);
			cExecutor.setCallId(calltype);
			cExecutor.start();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the camera, image import, map address and draft list results by request code.
		super.onActivityResult(requestCode, resultCode, data);

		// Photo for a required point taken through getPointInfor; sImageName was set before the
		// camera started.
		if (requestCode == R.id.c001_bbixucaijidian){// 现场照片（必需）
			Bitmap photo = null;
			// Some devices return no Intent when EXTRA_OUTPUT is used, so the file in the temp
			// folder is read.
			if (data == null) {
				photo = BitmapFactory.decodeFile(new StringBuilder(ImagesPath_tmp).append(this.sImageName).toString());
			} else {
				// 有的手机为extras，有的手机为uriphoto
				Uri uriphoto = data.getData();
				if (uriphoto != null) {
					photo = BitmapFactory.decodeFile(uriphoto.getPath());
				} else {
					Bundle extras = data.getExtras();
					if (extras != null)
						photo = (Bitmap) extras.get("data");
				}
			}

			// Tries the temp file again when the Intent carried neither a usable URI nor a bitmap.
			if (photo == null) {
				photo = BitmapFactory.decodeFile(new StringBuilder(ImagesPath_tmp).append(this.sImageName).toString());
			}

			if (photo == null) {
				PublicTools.displayLongToast("拍照失败，请检查你的相机！");
			} else {

				// 按摄像头宽高等比缩放，未设置时默认480*640
				int width = photo.getWidth();
				int height = photo.getHeight();
				// Call 1 may not have finished yet, so 480 by 640 is used when no size is known.
				if (m_width == 0 || m_height == 0) {
					m_width = 480;
					m_height = 640;
				}
				// One scale for both axes keeps the aspect ratio inside the box. Example:
				// 2560x1920 into 480x640 gives min(0.1875, 0.333) = 0.1875, so 480x360.
				float scaleWidth = ((float) m_width) / width;

				float scaleHeight = ((float) m_height) / height;
				Matrix matrix = new Matrix();
				float minscale = Math.min(scaleWidth, scaleHeight);
				matrix.postScale(minscale, minscale);
				// The last argument asks for filtered scaling.
				Bitmap resizedBitmap = Bitmap.createBitmap(photo, 0, 0, width, height, matrix, true);

				// 保存图片
				FileOutputStream outputStream = null;
				// A FileNotFoundException leaves outputStream null and the photo is dropped
				// without a message.
				try {
					String sPath = ImagesPath;
					File out = new File(sPath, this.sImageName);
					outputStream = new FileOutputStream(out);
				} catch (FileNotFoundException e) {
					
				}

				if (outputStream != null) {
					String sLat = null;
					String sLng = null;

					// 获取坐标
					BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
					// Without a GPS fix, "0.0" is used, and the check below turns that into the
					// no-coordinates text.
					if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
						sLat = String.valueOf(cGPSInfo.Latitude);
						sLng = String.valueOf(cGPSInfo.Longitude);
					} else {
						sLat = "0.0";
						sLng = "0.0";
					}

					// 写入文字
					SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_HH:mm");
					String sbmptxt = String.format("%s,%s_%s,%s", formatter.format(new Date()), sLng, sLat, ClientKernel.getKernel().getUserName());
					double dlng = Double.valueOf(sLng);
					double dlat = Double.valueOf(sLat);
					// Coordinates of 0 or less, or 360 or more, count as missing. Example: lng 0.0
					// prints "无法获取坐标" instead of the numbers.
					if (dlng <= 0 || dlng >= 360 || dlat <= 0 || dlat >= 360) {
						sbmptxt = String.format("%s,%s,%s", formatter.format(new Date()), "无法获取坐标", ClientKernel.getKernel().getUserName());
					}
					// Text goes at baseline 30 on the scaled bitmap.
					setTextToBmp(resizedBitmap, sbmptxt, 30);

					// The stream is not closed after compress on this path.
					if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream))// 保存成功
					{
						// Only a file that now exists at the full path is listed as an attachment.
						if (SysUtils.FileExists(this.sFullFileImageName)) {
							// 附件增加一个照片信息
							// 检查是否存在原来的照片，存在就删除掉
							if (attaAdapter != null) {
								int iCount = attaAdapter.getCount();
								for (int i = 0; i < iCount; i++) {
									// An older photo of the same point is replaced: names are
									// compared on the part before the first "_". Example:
									// "门头(照片)_<time>.jpg" matches any attachment starting with
									// "门头(照片)".
									if (this.attaAdapter.getItem(i).sFileName.startsWith(
											sImageName.substring(0, sImageName.indexOf("_")))) {
										this.attaAdapter.remove(i);
										break;
									}
								}

								AttachInfor aitem = new AttachInfor();
								aitem.sFilePath = this.sFullFileImageName;
								aitem.sFileName = this.sImageName;
								aitem.sFileType = "照片";
								SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

								aitem.Time = formatter2.format(PublicTools.getServerTime_Date());

								this.attaAdapter.addAttach(aitem);

								// 采集标注
								int k = sImageName.indexOf("_");
								// Marks the point collected and reopens the point chooser.
								this.markyicaiji(sImageName.substring(0, k));
							}

							// 释放位图
							if (photo != null) {
								if (!photo.isRecycled())
									photo.recycle();
							}
							if (resizedBitmap != null) {
								if (!resizedBitmap.isRecycled())
									resizedBitmap.recycle();
							}
						}
					}

				}
			}
		} else if (requestCode == R.id.c001_bphoto) {// 拍照
			// Free photo from the photo button; same decode order as the required-point photo.
			Bitmap photo = null;
			if (data == null) {
				photo = BitmapFactory.decodeFile(new StringBuilder(ImagesPath_tmp).append(this.sImageName).toString());
			} else {
				// 有的手机为extras，有的手机为uriphoto
				Uri uriphoto = data.getData();
				if (uriphoto != null) {
					photo = BitmapFactory.decodeFile(uriphoto.getPath());
				} else {
					Bundle extras = data.getExtras();
					if (extras != null)
						photo = (Bitmap) extras.get("data");
				}
			}

			if (photo == null) {
				photo = BitmapFactory.decodeFile(new StringBuilder(ImagesPath_tmp).append(this.sImageName).toString());
			}

			if (photo == null) {
				PublicTools.displayLongToast("拍照失败，请检查你的相机！");
			} else {

				// 按摄像头宽高等比缩放，未设置时默认480*640
				int width = photo.getWidth();
				int height = photo.getHeight();
				if (m_width == 0 || m_height == 0) {
					m_width = 480;
					m_height = 640;
				}
				float scaleWidth = ((float) m_width) / width;

				float scaleHeight = ((float) m_height) / height;
				Matrix matrix = new Matrix();
				float minscale = Math.min(scaleWidth, scaleHeight);
				matrix.postScale(minscale, minscale);
				Bitmap resizedBitmap = null;
				// A failed scale leaves resizedBitmap null.
				try {
					resizedBitmap = Bitmap.createBitmap(photo, 0, 0, width, height, matrix, true);
				} catch (Exception e) {
				}

				// 保存图片
				FileOutputStream outputStream = null;
				try {
					// The full path is built again from sImageName set in onClick.
					sFullFileImageName = String.format("%s%s", ImagesPath, sImageName);
					String sPath = ImagesPath;
					File out = new File(sPath, this.sImageName);
					outputStream = new FileOutputStream(out);
				} catch (FileNotFoundException e) {
					
				}

				if (outputStream != null) {
					AttachInfor aitem = new AttachInfor();
					aitem.sFilePath = this.sFullFileImageName;
					aitem.sFileName = this.sImageName;
					aitem.sFileType = "图片";
					SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_HH:mm");
					SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					aitem.Time = formatter2.format(new Date());

					// 写入文字
					String sbmptxt = String.format("%s,%s_%s,%s", formatter.format(new Date()), aitem.Lng, aitem.Lat,
							ClientKernel.getKernel().getUserName());
					// The coordinates come from the new AttachInfor fields, not from a GPS read
					// here.
					double dlng = Double.valueOf(aitem.Lng);
					double dlat = Double.valueOf(aitem.Lat);
					if (dlng <= 0 || dlng >= 360 || dlat <= 0 || dlat >= 360) {
						sbmptxt = String.format("%s,%s,%s", formatter.format(new Date()), "无法获取坐标",
								ClientKernel.getKernel().getUserName());
					}

					// Text goes at baseline 30, as for required-point photos.
					setTextToBmp(resizedBitmap, sbmptxt, 30);

					if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream))// 保存成功
					{
						// After a successful save the photo is listed and the photos tab is shown.
						if (new File(this.sFullFileImageName).exists()) {
							attaAdapter.addAttach(aitem);
							tabHost.setCurrentTab(1);
						}
					}

				}
			}
		}
		else if (requestCode == R.id.c001_bimport) {// 导入图片
			// Image picked in the file browser; a cancel or empty result does nothing.
			if (resultCode == RESULT_OK && data != null) {
				String photofilename = data.getData().getPath();
				
				//文件格式检测
				if (!photofilename.toLowerCase().endsWith("jpg") && !photofilename.toLowerCase().endsWith("bmp") && !photofilename.toLowerCase().endsWith("png")) {
					// Only paths ending in jpg, bmp or png in any case are accepted; "x.jpeg" is
					// refused.
					PublicTools.displayLongToast("请选择图片");
				} else {
					Bitmap photo = BitmapFactory.decodeFile(photofilename);
					if (photo == null) {
						PublicTools.displayLongToast("打开图片文件出错");
					} else {
						// 按摄像头宽高等比缩放，未设置时默认480*640
						int width = photo.getWidth();
						int height = photo.getHeight();
						// Same default box and scaling as the camera paths.
						if (m_width == 0 || m_height == 0) {
							m_width = 480;
							m_height = 640;
						}
						float scaleWidth = ((float) m_width) / width;

						float scaleHeight = ((float) m_height) / height;
						Matrix matrix = new Matrix();
						float minscale = Math.min(scaleWidth, scaleHeight);
						matrix.postScale(minscale, minscale);
						Bitmap resizedBitmap = Bitmap.createBitmap(photo, 0, 0, width, height, matrix, true);

						//bmp有可能为null
						if (resizedBitmap == null) {
							PublicTools.displayLongToast("图片格式错误");
						} else {
							// 保存图片
							FileOutputStream outputStream = null;
							try {
								String sfile = new File(photofilename).getName();
								// Example: "门头(照片).png" keeps "门头(照片)", then gets "_", a generated
								// name and ".jpg", so required-point prefixes survive import.
								int k = sfile.indexOf(".");
								if (k > 0) {
									sfile = sfile.substring(0, k);
								}

								// The generated part keeps names unique within the image folder.
								sImageName = String.format("%s_%s%s", sfile, PublicTools.genFileName(), ".jpg");
								sFullFileImageName = String.format("%s%s", ImagesPath, sImageName);
								
								File out = new File(sFullFileImageName);
								
								outputStream = new FileOutputStream(out);
							} catch (FileNotFoundException e) {
								
							}

							if (outputStream != null) {
								AttachInfor aitem = new AttachInfor();
								aitem.sFilePath = this.sFullFileImageName;
								aitem.sFileType = "图片";
								SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_HH:mm");
								SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								aitem.Time = formatter2.format(new Date());

								// 写入文字
								double dlng = Double.valueOf(aitem.Lng);
								double dlat = Double.valueOf(aitem.Lat);
								String sbmptxt = String.format("%s,%s_%s,%s", formatter.format(new Date()), aitem.Lng, aitem.Lat,
										ClientKernel.getKernel().getUserName());
								if (dlng <= 0 || dlng >= 360 || dlat <= 0 || dlat >= 360) {
									sbmptxt = String.format("%s,%s,%s", formatter.format(new Date()), "无法获取坐标",
											ClientKernel.getKernel().getUserName());
								}

								// Drawing on the scaled bitmap can fail; the fallback then draws
								// on a new bitmap of the same size.
								try {
									setTextToBmp(resizedBitmap, sbmptxt, 30);
								} catch (Exception e) {
									setTextToBmp2(resizedBitmap, sbmptxt, 30);
								}

								if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, m_quality, outputStream))// 保存成功
								{

									File out = new File(sFullFileImageName);
									if (out.exists()) {
										aitem.sFileName = out.getName();

										// 检查是否为采集典单：采集照片存在替换现象
										if ("w009080".equals(callformtype)
												|| "w009081".equals(callformtype)
												|| "w009082".equals(callformtype)
												|| "w009083".equals(callformtype)
												|| "w009084".equals(callformtype))
										{
											// 检查是否存在原来的照片，存在就删除掉
											int iCount = attaAdapter.getCount();
											// On collection screens an older attachment with the
											// same prefix is removed first, as for camera photos.
											for (int i = 0; i < iCount; i++) {
												if (this.attaAdapter.getItem(i).sFileName.startsWith(
														sImageName.substring(0, sImageName.indexOf("_")))) {
													this.attaAdapter.remove(i);
													break;
												}
											}

											// 采集标注
											int k = sImageName.indexOf("_");
											// The prefix before the first "_" is the point name.
											String sName = sImageName.substring(0, k);

											// 形如 xxxxxx[已采集] 已标注过就不再进行标注
											if (!sName.endsWith("[已采集]")) {
												// Every required point whose name starts with that
												// prefix gets the "[已采集]" suffix.
												if (m_yCaiJiDian != null) {
													for (int i = 0; i < m_yCaiJiDian.length; i++) {
														if (m_yCaiJiDian[i].startsWith(sName))// 找到采集典
														{
															m_yCaiJiDian[i] = String.format("%s[%s]", sName, "已采集");
														}
													}
												}
											}

										}

										// The import is listed and the photos tab is shown.
										attaAdapter.addAttach(aitem);
										tabHost.setCurrentTab(1);
									}

								}

							}
						}
					}
				}
			}
		} else if (requestCode == R.string.c001_app_name) {
			// Result of the map activity started for address type "1".
			boolean bgetaddress = false;
			// Result code 20 means the map found an address, passed in the "Addr" extra.
			if (resultCode == 20)//能够定位地址
			{
				if (data == null) {
					return;
				}
				String sAddr = data.getExtras().getString("Addr");
				if (sAddr != null && !"".equals(sAddr))
				{
					EditText etAddr = (EditText) C020_EventActivity.this.findViewById(R.id.c020_etdaolumingcheng);
					etAddr.setText(sAddr);
					bgetaddress = true;
				}
			}
			// No address from the map falls back to the server lookup of call 3.
			if (!bgetaddress) {
				// 未取得地址时重新获取
				startGetAddress();
			}
        } else if (requestCode == 100) {
            // Draft picked in SaveListDialog; its index is in the static SaveListDialog.pos.
            if (resultCode == 100) {

                // Both helpers are pointed at the picked file, then xml2data fills the form from
                // it.
                xml2data.clickPath = filepath.get(SaveListDialog.pos);

                data2Xml.clickPath = filepath.get(SaveListDialog.pos);
                xml2data.setInfo(filepath.get(SaveListDialog.pos));

                // 上报时间
                SimpleDateFormat sDF = new SimpleDateFormat(ClientKernel.getSysParams().getDisplayDateTimeFormat());
                TextView txtservertime = (TextView) this.findViewById(R.id.c020_txtshangbaoshijian);
                // Report time is reset to the GPS time or the local clock, so the loaded draft
                // does not keep its old time.
                txtservertime.setText("".equals(m_servertime) ? sDF.format(new Date()) : m_servertime);// 服务器时间

            }

        }
	}

	/**
	 * Starts submit call callType in the background or foreground. b is true when the back-submit
	 * button was used, which forces background.
	 */
	private void submit_sub(int callType,boolean b)
	{
		// Background when the setting is "2" or b is true.
		if ("2".equals(m_submittype)||b)//后台
		{
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(callType);
			cExecutor.setCallId(callType);
			cExecutor.setTaskSubmit(true);
			cExecutor.start();
		}
		else 
		{
			//提示是否后台提交
			if ("1".equals(m_submittype))
			{
				// Setting "1" asks the user; yes is background, no is foreground.
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_menu_help)
						.setTitle("询问")
						.setMessage("是否进行后台提交？后台提交会比较缓慢，但不影响前台工作")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							
							/**
							 * 后台
							 */
							public void onClick(DialogInterface dialog, int whichButton) {

								GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_EventActivity.this, 0);
								cExecutor.setID(callType);
								cExecutor.setCallId(callType);
								cExecutor.setTaskSubmit(true);
								cExecutor.start();
								
							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							
							/**
							 * 前台
							 */
							public void onClick(DialogInterface dialog, int whichButton) {

								GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_EventActivity.this, 0);
								cExecutor.setID(callType);
								cExecutor.setCallId(callType);
								cExecutor.setTaskSubmit(false);
								cExecutor.start();

							}
						})
						.show();				
			}
			else
			{
				//前台
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				// Any other setting sends in the foreground.
				cExecutor.setID(callType);
				cExecutor.setCallId(callType);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			}
			
		
		}
		
	}

	/**
	 * Same choice as submit_sub, but the executor also gets bpass, which genParams_fankui writes
	 * as the verification outcome.
	 */
	private void submit_sub_back(int callType,boolean b,final boolean bpass)
	{
		if ("2".equals(m_submittype)||b)//后台
		{
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(callType);
			cExecutor.setCallId(callType);
			cExecutor.setTaskSubmit(true);
			cExecutor.setHeChaPass(bpass);
			cExecutor.start();
		}
		else 
		{
			//提示是否后台提交
			if ("1".equals(m_submittype))
			{
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_menu_help)
						.setTitle("询问")
						.setMessage("是否进行后台提交？后台提交会比较缓慢，但不影响前台工作")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							
							/**
							 * 后台
							 */
							public void onClick(DialogInterface dialog, int whichButton) {

								GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_EventActivity.this, 0);
								cExecutor.setID(callType);
								cExecutor.setCallId(callType);
								cExecutor.setTaskSubmit(true);
								cExecutor.setHeChaPass(bpass);
								cExecutor.start();
								
							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							
							/**
							 * 前台
							 */
							public void onClick(DialogInterface dialog, int whichButton) {

								GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_EventActivity.this, 0);
								cExecutor.setID(callType);
								cExecutor.setCallId(callType);
								cExecutor.setTaskSubmit(false);
								cExecutor.setHeChaPass(bpass);
								cExecutor.start();

							}
						})
						.show();				
			}
			else
			{
				//前台
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
				cExecutor.setID(callType);
				cExecutor.setCallId(callType);
				cExecutor.setTaskSubmit(false);
				cExecutor.setHeChaPass(bpass);
				cExecutor.start();
			}
			
		
		}
		
	}

	/**
	 * Routes button clicks; the id is kept in m_vid for the dialogs and for handleGui.
	 */
	public void onClick(View v) {
		m_vid = v.getId();
		// 照片
		if (m_vid == R.id.c001_bcaijiyangli) {
			// Shows the samples tab, index 3 in iniTabHost_caiji.
			tabHost.setCurrentTab(3);
		}
		// 选择采集点
		else if (m_vid == R.id.c001_bbixucaijidian) {
			try {
				// Without required points a toast says there are none.
				if (m_yCaiJiDian != null && m_yCaiJiDian.length > 0) {
					// Re-derives the "[已采集]" marks from the current photos and points before
					// listing.
					updateCaiJiDianList();
					dg = new AlertDialog.Builder(this)
							.setIcon(R.drawable.information)
							.setTitle("请选择采集点")
							.setItems(m_yCaiJiDian,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichItem) {
											dg.dismiss();
											mcaijidianindex = whichItem;
											// The picked name may carry the marker; getPointInfor
											// strips it before use.
											getPointInfor(m_yCaiJiDian[whichItem]);
										}

									})
							.setNegativeButton("关闭",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichItem) {
											dg.dismiss();
										}
									}).show();
				} else
					PublicTools.displayLongToast("没有采集点");
			} catch (Exception e) {
				PublicTools.showMessage(this, e.toString(), "出错了");
			}
		}
		// 点位
		else if (m_vid == R.id.c001_bpoint) {
			// Adds an extra point with the current fix under a fixed title and shows the points
			// tab.
			BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
			
			if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
				PoistionInfor aitem = new PoistionInfor();
				aitem.setLat(cGPSInfo.Latitude); // 纬度
				aitem.setLng(cGPSInfo.Longitude); // 经度
				aitem.setTitle("附加采集点");
				pointAdapter.addPoint(aitem);
			} else
				PublicTools.displayLongToast("无法获取经纬度");
			tabHost.setCurrentTab(2);
		}
		// 导入照片
		else if (m_vid == R.id.c001_bimport) {
			// Opens the file browser on /sdcard for images; the result comes back with request
			// code c001_bimport.
			Intent intent = new Intent();
			intent.putExtra("explorer_title", "文件管理器");
			intent.setDataAndType(Uri.fromFile(new File("/sdcard")),
					"image/jpg");
			intent.setClass(this, ExDialog.class);
			startActivityForResult(intent, R.id.c001_bimport);
		}
		// 拍照
		else if (m_vid == R.id.c001_bphoto) {
			try {
				// Camera capture into the temp folder under a generated name; onActivityResult
				// scales it into ImagesPath.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String sPath = ImagesPath;
				sImageName = String.format("%s%s", PublicTools.genFileName(),
						".jpg");
				File out = new File(sPath); // 照片保存地址
				if (!out.exists())
					out.mkdirs();
				out = new File(ImagesPath_tmp); // 照片临时保存地址
				if (!out.exists())
					out.mkdirs();
				sFullFileImageName = String.format("%s%s", sPath, sImageName);

				// EXTRA_OUTPUT asks the camera to write to this file, which some devices do
				// instead of returning data.
				Uri uri = Uri.fromFile(new File(ImagesPath_tmp, sImageName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra("android.intent.extra.videoQuality", 1);

				startActivityForResult(intent, R.id.c001_bphoto); // 拍照
			} catch (Exception ex) {
			}
		} else if (m_vid == R.id.c001_bsubmit || m_vid == R.id.c001_bsubmit_back) {
			// Checks run per type; each failing check toasts and stops the click.
			if ("w009040".equals(callformtype)) {
				if (checkValueNull(R.id.c020_etdaolumingcheng,
						getString(R.string.c020_anjiandidian)))
					return;
				if (checkValueNull(R.id.c020_etchuliyijian,
						getString(R.string.c020_chuliyijian)))
					return;
				if (checkValueNull(getSpText(R.id.c020_spweifaxingwei),
						getString(R.string.c020_weifaxingwei)))
					return;
			} else if ("w009050".equals(callformtype)
					|| "w009060".equals(callformtype)
					|| "w009070".equals(callformtype)) {
				if (checkValueNull(R.id.c020_etdaolumingcheng,
						getString(R.string.c020_anjiandidian)))
					return;
				if (checkValueNull(R.id.c020_etchuliyijian,
						getString(R.string.c020_xiangguanjianyi)))
					return;
				if (checkValueNull(R.id.c020_etyongdumiaoshu,
						getString(R.string.c020_yongdumiaoshu)))
					return;
			} else if ("w009047".equals(callformtype)
					|| "w009057".equals(callformtype)
					|| "w009067".equals(callformtype)
					|| "w009077".equals(callformtype)) {
				if (checkValueNull(R.id.c020_etfankuiyijian,
						getString(R.string.c001_guzhangchuliyijian)))
					return;
			}
			else if( "w009080".equals(callformtype)
					|| "w009081".equals(callformtype)
					|| "w009082".equals(callformtype)
					|| "w009083".equals(callformtype)
					|| "w009084".equals(callformtype)){
				// Collection types may only be submitted when every required point before the
				// first "备用" entry has a photo or a point.
				if(!"".equals(getNeedCaiJiDianName()))
				{
					PublicTools.displayLongToast("采集点未采集完整");
					return;
				}
			}
			// w009070 also needs the plate number and its two parking fields.
			if ("w009070".equals(callformtype)) {
				if (checkValueNull(R.id.law_edtCarNum,
						getString(R.string.law_chepaihao)))
					return;
				if (checkValueNull(R.id.c020_etmimiaohao,
						getString(R.string.c020_mimiaohao)))
					return;
				if (checkValueNull(R.id.c020_ettingcheshijian,
						getString(R.string.c020_tingcheshijian)))
					return;
			}
			// The photo requirement applies to every type but the collections w009080 to w009084:
			// submission stops while fewer than one attachment is listed.
			if ((attaAdapter != null && !"w009080".equals(callformtype)
					&& !"w009081".equals(callformtype)
					&& !"w009082".equals(callformtype)
					&& !"w009083".equals(callformtype)
					&& !"w009084".equals(callformtype)) && attaAdapter.getCount() < 1) {
				PublicTools.displayLongToast("必须有照片！");
				return;
			}
			// 提交提示
			String sTitle = "";
			// Confirmation text per type; a type not listed gets an empty message.
			if ("w009040".equals(callformtype)) {
				sTitle = "违法案件数据提交后不可修改，是否提交？";
			} else if ("w009050".equals(callformtype)) {
				sTitle = "拥堵报告数据提交后不可修改，是否提交？";
			} else if ("w009060".equals(callformtype)) {
				sTitle = "慢行交通数据提交后不可修改，是否提交？";
			} else if ("w009070".equals(callformtype)) {
				sTitle = "路内停车数据提交后不可修改，是否提交？";
			} else if ("w009047".equals(callformtype)) {
				sTitle = "违法案件反馈处理数据提交后不可修改，是否提交？";
			} else if ("w009057".equals(callformtype)) {
				sTitle = "拥堵报告反馈处理数据提交后不可修改，是否提交？";
			} else if ("w009067".equals(callformtype)) {
				sTitle = "慢行交通反馈处理数据提交后不可修改，是否提交？";
			} else if ("w009077".equals(callformtype)) {
				sTitle = "路内停车反馈处理数据提交后不可修改，是否提交？";
			}else if ("w009087".equals(callformtype)) {
				sTitle = "隐患整改处理数据提交后不可修改，是否提交？";
			}
			else if( "w009080".equals(callformtype)
					|| "w009081".equals(callformtype)
					|| "w009082".equals(callformtype)
					|| "w009083".equals(callformtype)
					|| "w009084".equals(callformtype)){
				sTitle = "对象采集处理数据提交后不可修改，是否提交？";
			}
			else if( "w009037".equals(callformtype))
			{
				sTitle = "案件核查处理数据提交后不可修改，是否提交？";
			}

			// The call starts only after the user confirms.
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.information)
					.setTitle("询问")
					.setMessage(sTitle)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Submit call per type: 2 for reports, 7 for feedback and
									// verification, 5 for collections.
									int calltype = 0;
									if ("w009040".equals(callformtype)
											|| "w009050".equals(callformtype)
											|| "w009060".equals(callformtype)
											|| "w009070".equals(callformtype)) {
										calltype = 2;
									} else if ("w009047".equals(callformtype)
											|| "w009057".equals(callformtype)
											|| "w009067".equals(callformtype)
											|| "w009077".equals(callformtype)
											|| "w009037".equals(callformtype)
											|| "w009087".equals(callformtype)) {
										calltype = 7;
									} else if("w009080".equals(callformtype)
												|| "w009081".equals(callformtype)
												|| "w009082".equals(callformtype)
												|| "w009083".equals(callformtype)
												|| "w009084".equals(callformtype)){
										calltype = 5;
									}
									((Button) findViewById(m_vid))
											.setEnabled(false);
										// Any button other than the plain submit, i.e.
										// back-submit, forces background sending.
										submit_sub(calltype,
												m_vid != R.id.c001_bsubmit);
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}

							}).show();
		} else if (m_vid == R.id.c001_bback || m_vid == R.id.c001_bback_back) {
			// Return buttons send a failed verification; w009037 still needs at least one photo.
			String sTitle = "";
			if ("w009037".equals(callformtype)) {
				sTitle = "案件核查处理数据提交后不可修改，是否提交？";
				if (attaAdapter != null) {
					if (attaAdapter.getCount() < 1) {
						PublicTools.displayLongToast("案件核查环节必须有照片！");
						return;
					}
				}
			}
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.information)
					.setTitle("询问")
					.setMessage(sTitle)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									((Button) findViewById(m_vid))
											.setEnabled(false);
									// Call 7 with bpass false, background when the second return
									// button was used.
									submit_sub_back(7,
											m_vid != R.id.c001_bback, false);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
		} else if (m_vid == R.id.c001_bcancle) {
			// Editable screens confirm before leaving; read-only screens leave at once.
			if (!m_ReadOnly) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_menu_help)
						.setTitle("询问")
						.setMessage("取消数据将会丢失，是否确认取消？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										backpress();
									}
								}).setNegativeButton("否", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			} else
				backpress();
		}
		//保存
		else if (m_vid == R.id.c001_bsave) {	
			//调用暂存方法
			data2Xml.saveLocalScore();
		}
		else if (m_vid == R.id.c001_bsavelist) {
			// Drafts for this type live in reference/<callformtype>/ under the app folder.
			File dir = new File(PublicTools.PATH_BPOWER + "reference/" + callformtype + "/");
			File[] mFiles;// 文件集合
			mFiles = dir.listFiles();// 文件夹中所有的文件
			// Both lists are cleared so their order matches the files of this listing.
			al.clear();
			filepath.clear();
			if (mFiles != null && mFiles.length > 0) {
				for (int i = 0; i < mFiles.length; i++) {
					filepath.add(mFiles[i].toString());
					// XMLFile reads the draft and exposes the time, type, location and description
					// shown in the list.
					XMLFile xf = new XMLFile(mFiles[i].toString(), "UTF-8",
							this, 0, R.id.c020_etchuliyijian,
							R.id.c020_etyongdumiaoshu, R.id.c020_etdaolumingcheng);
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("time", xf.strTime);
					hm.put("type", xf.strType);
					hm.put("loc", xf.strLoc);
					hm.put("descript", xf.strDescript);
					al.add(hm);
				}
			}
			// With drafts the list dialog opens for request code 100; without, a toast asks to
			// save one first.
			if (mFiles != null && mFiles.length > 0) {
				System.out.println("the al is " + al.get(0).toString());
				Intent j = new Intent(this, SaveListDialog.class);	
				j.putExtra("path", filepath);
				j.putExtra("arraylist", al);
				startActivityForResult(j, 100);
			}
			else {
				PublicTools.displayLongToast("无暂存信息，请先暂存文件");
			}
		}
	}

	/**
	 * 传递文件地址读取里面的信息
	 * 
	 * @param path
	 */
	public void setInfo(String path) {
		// Fills the form and attachment list from a draft written by saxToLocalScore.
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		try {
			FileInputStream fioxml = new FileInputStream(path);
			parser.setInput(fioxml, "UTF-8"); // 设置输入流 并指明编码方式
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					System.out.println("start tag");
					System.out.println("name is " + parser.getName());

					System.out.println("the depth is " + parser.getDepth());

					// Each head attribute is "r" plus a view id, so the id is the rest of the
					// name. Example: attribute r123 with value "甲路" targets view 123.
					if ("head".equals(parser.getName())) {

						for (int i = 0; i < parser.getAttributeCount(); i++) {
							int resid = Integer.parseInt(parser
									.getAttributeName(i).substring(1));// 解析出ID并转换成int
							View view = findViewById(resid);
							// EditText is tested before TextView because it is a TextView too.
							if (view instanceof Spinner) {
								System.out.println("value is "
										+ parser.getAttributeValue(i));
								PublicTools.setSpText(this, resid,
										parser.getAttributeValue(i));
							} 
							else if (view instanceof EditText) {
								PublicTools.setEditText(this, resid,
										parser.getAttributeValue(i));
							} 
							else if (view instanceof TextView) {
								PublicTools.setTextViewText(this, resid,
										parser.getAttributeValue(i));
							}
							else if (view instanceof WheelView){
								// Wheels are stored as item indexes and set back the same way.
								WheelView wv = (WheelView) findViewById(resid);
								wv.setCurrentItem(Integer.parseInt(parser.getAttributeValue(i)));
							}
						}
					} 
					else if ("item".equals(parser.getName())) {
						// Each item element becomes an attachment with name, path, time, type and
						// URL.
						AttachInfor aItem = new AttachInfor();		
						aItem.sFileName = parser.getAttributeValue(
								"item", "m_sFileName");
						aItem.sFilePath = parser.getAttributeValue(
								"item", "m_sFullName");
						aItem.Time = parser.getAttributeValue(
								"item", "m_sTime");
						aItem.sFileType = parser.getAttributeValue(
								"item", "m_sType");
						aItem.URL = parser.getAttributeValue(
								"item", "m_sURL");
						attaAdapter.addAttach(aItem);
					}

					break;


				default:
					break;
				}
				// Reads to the end of the document; a parse or IO error stops it with a stack
				// trace, keeping what was already applied.
				event = parser.next();
			}
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Copies the form into a new C020_ReportInfo, kept in the info field.
	 */
	public C020_ReportInfo getSaveLocalScoreInfo() {
		info = new C020_ReportInfo();
		
		info.shenghui = getSpText(R.id.law_spCarPre);
		info.chehao = ((EditText) this.findViewById(R.id.law_edtCarNum)).getText().toString();
		info.yiji = getSpText(R.id.c020_spyijiquyu);
		info.erji = getSpText(R.id.c020_sperjiquyu);
		info.daolumingcheng = ((EditText) this.findViewById(R.id.c020_etdaolumingcheng)).getText().toString();
		info.weifaxingwei = getSpText(R.id.c020_spweifaxingwei);
		info.yongdumiaoshu = ((EditText) this.findViewById(R.id.c020_etyongdumiaoshu)).getText().toString();
		info.dangshiren = ((EditText) this.findViewById(R.id.c020_etdangshiren)).getText().toString();
		info.dangshirentel = ((EditText) this.findViewById(R.id.c020_etdangshirentel)).getText().toString();
		info.chuliyijian = ((EditText) this.findViewById(R.id.c020_etchuliyijian)).getText().toString();
		info.mimiaohao = ((EditText) this.findViewById(R.id.c020_etmimiaohao)).getText().toString();
		info.tingcheshijian = ((EditText) this.findViewById(R.id.c020_ettingcheshijian)).getText().toString();
		info.shangbaoshijian = ((TextView) this.findViewById(R.id.c020_txtshangbaoshijian)).getText().toString();
		// Date fields hold raw wheel indexes joined by "-", e.g. "10-0-4", not calendar values.
		info.wanchengshijian = new StringBuilder().append(((WheelView)findViewById(R.id.c020_weifariqi_year)).getCurrentItem())
				.append("-").append(((WheelView)findViewById(R.id.c020_weifariqi_month)).getCurrentItem()).append("-").append(((WheelView)findViewById(R.id.c020_weifariqi_day)).getCurrentItem()).toString();
		info.wanchengshijian = new StringBuilder().append(((WheelView)findViewById(R.id.c020_yujiwanchengshijian_year)).getCurrentItem())
				.append("-").append(((WheelView)findViewById(R.id.c020_yujiwanchengshijian_month)).getCurrentItem()).append("-").append(((WheelView)findViewById(R.id.c020_yujiwanchengshijian_day)).getCurrentItem()).toString();
		int imax = attaAdapter.getCount();
		StringBuffer jsonArrayString = new StringBuffer("");
		// The attachment list is shared with the adapter, not copied here.
		info.attach = (ArrayList<AttachInfor>) attaAdapter.getList();
		
		return info;
		
	}

	/**saveLocalScore
	 * 
	 */
	public void saveLocalScore() {
		// Saves the form and attachments as a draft named by the current time.
		System.out.println("saveLocalScore");
		ArrayList<AttachInfor> m_attach = (ArrayList<AttachInfor>)attaAdapter.getList();
		
		//获取当前时间精确到秒
		SimpleDateFormat   format   =   new   SimpleDateFormat( "yyyyMMddHHmmss"); 
		// Example: a save at 14:03:09 gives a name ending "140309.xml" after the date digits; two
		// saves in the same second share one name.
		String sDate = format.format(new Date());
		//暂存目录文件位置
		String path = new StringBuilder().append(PublicTools.PATH_BPOWER).
				append("reference/").append(callformtype).
				append("/").append(sDate).append(".xml").toString();
		saveLocalScoreDiglog(m_attach, path);
	}

	/**
	 * @param: attach 附件对象
	 * @param: path 本地暂存路径
	 * 确定对话框提示,保存暂存文件
	 * 
	 */
	public void saveLocalScoreDiglog(final ArrayList<AttachInfor> attach, final String path) {
		// Asks before overwriting an existing draft; otherwise creates the folder and writes.
		System.out.println("saveLocalScoreDiglog");
		File file = new File(path);
		if (file.exists()) { // 文件名已存在
			// Loads the existing file through Constant before the dialog.
			Constant.getXmlToLocalScore(path);	//强制刷新一下xml读入内存
			String title = "已有暂存信息，是否覆盖？";
			new AlertDialog.Builder(this).setTitle(title)
					.setCancelable(false).setIcon(
							android.R.drawable.ic_dialog_info).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									saveLocalScoreXml(attach, path);
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
		} else {
			
			// Folder part of the path, up to the last "/".
			String dir = path.substring(0, path.lastIndexOf("/"));
			File dirfile = new File(dir);
			if (!file.exists()) {
				dirfile.mkdirs();
			}
			saveLocalScoreXml(attach, path);
		}
	}

	/**
	 * @param: attach 附件对象
	 * @param: path 本地暂存路径
	 * 生成输出流对象
	 */
	public void saveLocalScoreXml(final ArrayList<AttachInfor> attach, final String path) {
		// Opens the draft file for writing; on failure the stream stays null and the write then
		// ends in saxToLocalScore's failure toast.
		System.out.println("saveLocalScoreXml");
		File file = new File(path);
		FileOutputStream fot = null;
		try {
			fot = new FileOutputStream(file);
		} catch (FileNotFoundException e) {					
			e.printStackTrace();
		}
		// saxToLocalScore also closes the stream.
		saxToLocalScore(path, fot, attach);
	}

	/**
	 * @param: path 本地暂存路径
	 * @param: output 输出流
	 * @param: attach 附件对象
	 * 生成xml
	 * @return: xmlStr：生成的xml文件
	 */
	public String saxToLocalScore(String path, OutputStream output, ArrayList<AttachInfor> attach) {
		// Streams the draft as XML: a score root, a head element with one attribute per form view,
		// and a content element with one item per attachment.
		System.out.println("saxToLocalScore");
		String xmlStr = null;
		try {
			Result resultXml = new StreamResult(output);
			StringWriter writerStr = new StringWriter();
			new StreamResult(writerStr);
			SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory
					.newInstance();
			TransformerHandler th = tf.newTransformerHandler();// 创建一个TransformerHandler接口
			Transformer transformer = th.getTransformer();// 获得Transformer对象
			transformer.setOutputProperty("encoding", "UTF-8");
			transformer.setOutputProperty("indent", "yes");// 设置文档输出缩进

			// Elements written to th go to output in UTF-8 with indentation.
			th.setResult(resultXml);// 将参数resultXml与TransformerHandler接口对象关联起来，相当于从TransformerHandler接口对象获得结果后存入到result中
			// StartDocument--EndDocument 构成一个文档
			th.startDocument();
			AttributesImpl attr = new AttributesImpl();// 建立属性对象
			// head-score体
			th.startElement("", "score", "score", attr);
			//遍历表单元素
			attr.clear();	
			// traversal fills attr before head starts, so the form values become head's
			// attributes.
			traversal(c020_lyt, attr);					
			th.startElement("", "","head", attr);
			th.endElement("", "", "head");
			
			attr.clear();
			th.startElement("", "","content", attr);
			// Attribute names match what setInfo reads back (m_sFileName, m_sFullName, m_sTime,
			// m_sType, m_sURL).
			for(int j=0;j<attach.size();j++){
				AttachInfor score=attach.get(j);
				attr.clear();						
				String m_sFullName=score.sFilePath;
				String m_sFileName=score.sFileName;	
				String m_sURL=score.URL;
				String m_sType=score.sFileType;
				String m_sTime=score.Time;
				attr.addAttribute("", "m_sFullName", "m_sFullName", "", m_sFullName);
				attr.addAttribute("", "m_sFileName", "m_sFileName", "", m_sFileName);
				attr.addAttribute("", "m_sURL", "m_sURL", "", m_sURL);
				attr.addAttribute("", "m_sType", "m_sType", "", m_sType);
				attr.addAttribute("", "m_sTime", "m_sTime", "", m_sTime);
				
				th.startElement("", "","item", attr);
				th.endElement("", "", "item");
			}
			th.endElement("", "","content");		
			th.endElement("", "score", "score");
				
			th.endDocument();
			// Closing here flushes the file; any exception before it shows the failure toast.
			output.close();
			PublicTools.displayLongToast("暂存成功！");
		} catch (TransformerConfigurationException e) {
			Log.e(TAG, "saxToLocalScore:" + e.toString());
			PublicTools.displayLongToast("暂存失败！");
		} catch (SAXException e) {
			Log.e(TAG, "saxToLocalScore:" + e.toString());
			PublicTools.displayLongToast("暂存失败！");
		} catch (Exception e) {
			Log.e(TAG, "saxToLocalScore:" + e.toString());
			PublicTools.displayLongToast("暂存失败！");
		}
		// The return value is always null; the saved file is the result.
		return xmlStr;
	}

	/**
	 * <li>
	 * 说明：遍历LinearLayout</li>
	 * 
	 * @param l
	 * @param attr
	 */
	private void traversal(LinearLayout l, AttributesImpl attr) {
		// Walks nested LinearLayouts depth first and adds an attribute for each text view, spinner
		// or wheel with an id; other container types are not entered.
		for (int i = 0; i < l.getChildCount(); i++) {
			System.out.println("for i");
			System.out.println("the count is " + l.getChildCount());
			View view = l.getChildAt(i);
			if (view != null) {
				System.out.println("view is not null");
				// Only LinearLayout children are recursed into.
				if (view instanceof LinearLayout) {
					LinearLayout l1 = (LinearLayout) view;
					traversal(l1, attr);
				} else if (view instanceof EditText) {
					setAttr(attr, view);
				} else if (view instanceof Spinner) {
					setAttr(attr, view);
				} else if (view instanceof TextView) {
					// Buttons and labels are TextViews, so their text is saved as well.
					setAttr(attr, view);
				}else if (view instanceof WheelView) {
					setAttr(attr, view);
				}
			}
		}
	}

	/**
	 * <li>
	 * 说明:适应xml中属性名称为数字</li>
	 * 
	 * @param attr
	 * @param view
	 */
	private void setAttr(AttributesImpl attr, View view) {
		// Adds "r" plus the view id as attribute name, since XML names cannot start with a digit;
		// views without an id (-1) are skipped.
		int resid = view.getId();
		System.out.println("resid is " + resid);
		String value = "";
		if (resid != -1) {
			if (view instanceof Spinner) {
				Spinner sp = (Spinner) findViewById(resid);
				// A spinner with no selection is saved as "".
				if (sp.getSelectedItemPosition() != -1) {
					TextView tv = (TextView) sp.getSelectedView();
					System.out.println("the sp text is " + tv.getText().toString());
					value = tv.getText().toString();
				}

			} else if (view instanceof EditText) {
				EditText tempet = (EditText) view;
				value = tempet.getText().toString();

			} else if (view instanceof TextView) {
				TextView tempet = (TextView) view;
				value = tempet.getText().toString();

			}else if (view instanceof WheelView) {
				WheelView wv = (WheelView) view;
				value = new StringBuilder().append(wv.getCurrentItem()).toString();
			}
			// Example: view 123 with text "甲路" becomes r123="甲路".
			attr.addAttribute("", "r" + resid, "r" + resid, "", value);
		}
	}

	/**
	 * 此处为显示进度条对话框
	 */
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		// Shows a cancellable progress dialog for each remote call unless onRefresh asked to hide
		// it.
		boolean bcancle = true;
		if (!m_bHideProgressDialog) {
			
			String sTitle = "请稍候...";
			String sMsg = "正在处理数据...";
			// 根据ID的不同设置不同的提示界面
			switch (nID) {
			// Ids 1 to 4 get their own text; others use the generic text.
			case 1:
				sMsg = "" + "正在查询数据...";
				sTitle = "请稍候...";
				break;
			case 2:
				sMsg = "" + "正在保存数据...";
				sTitle = "请稍候...";
				break;

			case 3:
				sMsg = "" + "正在保存数据...";
				sTitle = "请稍候...";
				break;
			case 4:
				sMsg = "" + "正在查询附件...";
				sTitle = "请稍候...";
				break;
			default:
				break;
			}
			// Passing the executor lets the dialog cancel it.
			BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec,
					sTitle, sMsg, bcancle);
			cProgDlg.show();
		}

	}

	/**
	 * Checks for the pinch gesture first, then lets the gesture detector look for a fling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		onTouchEvent(event);
		return detector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	/**
	 * A horizontal swipe of more than 120 pixels changes tab.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 != null && e2 != null) {
			int index;
			// Leftward swipe: next tab, wrapping from the last to the first. Example: with 5 tabs
			// on tab 4, index becomes -1 and tab 0 is shown.
			if (e1.getX() - e2.getX() > 120) {
				index = tabHost.getCurrentTab();
				if (index == tabHost.getTabContentView().getChildCount() - 1) {
					index = -1;
				}
				tabHost.setCurrentTab(index + 1);// 切换下一个
			} else if (e1.getX() - e2.getX() < -120) {
				index = tabHost.getCurrentTab();
				if (index == 0) {
					index = tabHost.getTabContentView().getChildCount() - 1;
				}
				tabHost.setCurrentTab(index - 1);// 切换页面
			}

		}
		// Returns true so the fling counts as consumed.
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**重写onRefresh下拉刷新方法和更新附件*/
	public void onRefresh() {
		// Pull-to-refresh: reloads the list without a progress dialog; handleGui clears the flag
		// when the data arrives.
		m_bHideProgressDialog = true;
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				0);
		// Collection types reload collection records (call 10); the others reload attachments
		// (call 4).
		int callid = 4;
		if ("w009080".equals(callformtype) || "w009081".equals(callformtype)
					|| "w009082".equals(callformtype) || "w009083".equals(callformtype)
					|| "w009084".equals(callformtype)) {
			callid = 10;
		}
		cExecutor.setID(callid);// 参数表ID
		cExecutor.setCallId(callid);// 特殊标识
		cExecutor.start();
		
	}

	/** 多点触控：多指收拢时返回 */
	public boolean onTouchEvent(MotionEvent event) {
		// Pinch-to-close: when three or more fingers close in, the screen goes back.
		int imax = event.getPointerCount();
		/******  针对event还可以获取各个点坐标的最大点只能到10点----------------------------------------- */
		if(imax > 10) imax = 10;	
		
		// Coordinates for at most 10 pointers.
		Float[] x = new Float[imax];
		Float[] y = new Float[imax];
		for (int i = 0; i < imax; i++) {
			x[i] = event.getX(i);
			y[i] = event.getY(i);
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_POINTER_DOWN:
			// The enclosed area is recorded only with more than two pointers.
			oldDist = PublicTools.spacing(event);
			if (imax > 2) {
				oldarea = PublicTools.area_of_polygon(imax, x, y);
			}
			bMultiPoint = true;// 多点触屏
			break;

		case MotionEvent.ACTION_POINTER_UP:
			bMultiPoint = false;
			break;

		case MotionEvent.ACTION_MOVE:

			// Only with more than two fingers down.
			if (bMultiPoint && imax > 2) {
				float newDist = PublicTools.spacing(event);
				float newarea = PublicTools.area_of_polygon(imax, x, y);
				float fdistance = 800f;// 收拢面积阈值
				// Example: old area 5000 and new 4000 give a drop of 1000, above 800, so the
				// screen goes back.
				if (fdistance < oldarea - newarea) {
					// Goes straight to the base back handling, without confirmation or saving the
					// regions.
					super.onBackPressed();// 返回
				}
			}
			break;
		}
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping a queried attachment opens the image viewer with all rows' URLs and local cache
		// paths.
		if (parent.getId() == R.id.c001_lvviewatta) {// 浏览附件列表

			String sfaultid;
			int imax = viewattaAdapter.getCount();
			String[] arrayurl = new String[imax];
			String[] arrayfile = new String[imax];
			// Columns 0 and 2 of the query are the stored URL and the id used as cache folder.
			Cursor cur = viewattaAdapter.getCursor();
			cur.moveToFirst();
			String surl;
			for (int i = 0; i < imax; i++) {
				sfaultid = cur.getString(2);
				surl = cur.getString(0);
				if (surl != null) {
					String sfilename = SysUtils.ExtractFileName(surl);
					int ipos = sfilename.indexOf(".");
					String sfiletype = sfilename.substring(ipos + 1);
					String sfile = "";
					if ("jpg".equals(sfiletype)) {
						String sPath = String.format("%s%s/%s",
								PublicTools.PATH_BPOWER, "dir_img", sfaultid);
						File out = new File(sPath);
						if (!out.exists()) {
							out.mkdirs();
						}
						sfile = String.format("%s%s/%s/%s",
								PublicTools.PATH_BPOWER, "dir_img", sfaultid,
								sfilename);

					}

					arrayurl[i] = surl;
					arrayfile[i] = sfile;
				}
				cur.moveToNext();
			}

			// List positions are shifted down by one before use.
			if ("".equals(arrayurl[position - 1]))
				return;

			Intent intentViewImage = new Intent(this, C001_ViewImages.class);
			intentViewImage.putExtra("url", arrayurl);
			intentViewImage.putExtra("file", arrayfile);

			intentViewImage.putExtra("position", position - 1);
			intentViewImage.putExtra("count", imax);
			startActivity(intentViewImage);
			return;
		}

		// Tapping a new attachment opens the viewer with the URLs and local paths of all
		// attachments.
		if (parent.getId() == R.id.c001_lvatta) {// 新增附件
			int imax = attaAdapter.getCount();
			String[] arrayurl = new String[imax];
			String[] arrayfile = new String[imax];
			
			for (int i = 0; i < imax; i++) {
				arrayurl[i] = attaAdapter.getItem(i).URL;
				arrayfile[i] = attaAdapter.getItem(i).sFilePath;
			}

			Intent intentViewImage = new Intent(this, C001_ViewImages.class);
			intentViewImage.putExtra("url", arrayurl);
			intentViewImage.putExtra("file", arrayfile);

			intentViewImage.putExtra("position", position - 1);
			intentViewImage.putExtra("count", imax);
			startActivity(intentViewImage);
			return;
		}

	}

	/** 返回键 */
	private void backpress()
	{
		// Leaves the screen; report types first keep the chosen regions in the "qiangxiu"
		// preferences for the next report.
		if ( "w009040".equals(callformtype) ||
			 "w009060".equals(callformtype) || 
			 "w009070".equals(callformtype) ||
			 "w009050".equals(callformtype) )
			{
			//保存1，2级区域
			SharedPreferences mySharedPreferences= getSharedPreferences("qiangxiu", Activity.MODE_PRIVATE); 
			SharedPreferences.Editor editor = mySharedPreferences.edit(); 
			editor.putString(getString(R.string.c001_yijiquyu), getSpText(R.id.c020_spyijiquyu));
			editor.putString(getString(R.string.c001_erjiquyu), getSpText(R.id.c020_sperjiquyu));
			editor.commit();
			}
			// The base handling closes the activity.
			super.onBackPressed();
			return;	
			
		}

	/** 返回键，需要时先确认 */
	public void onBackPressed() {

		// Editable report screens confirm before leaving; everything else leaves at once.
		if (!m_ReadOnly && ("w009040".equals(callformtype) 
				|| "w009050".equals(callformtype)
				|| "w009060".equals(callformtype) 
				|| "w009070".equals(callformtype) )) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_help).setTitle("询问").setMessage(
							"取消数据将会丢失，是否确认取消？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									backpress();
								}
							}).setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}else{
			backpress();	
			
		}
	}

	/** 从本地配置恢复二级区域的选择 */
	private void genChuLiYiJian() {
		// On the first run only, selects in the second-level spinner the region saved by
		// backpress.
		if (b_first) {
			b_first = false;
			int iCount = iniFile.getIntegerProperty("辖区", "Count", 0);
			String[] aryyijiquyu = new String[iCount];
			for (int i = 0; i < iCount; i++) {
				aryyijiquyu[i] = iniFile.getStringProperty("辖区",
						String.valueOf(i + 1), "");
			}

			SharedPreferences sharedPreferences = getSharedPreferences(
					"qiangxiu", Activity.MODE_PRIVATE);
			// The saved first-level text picks the INI section for the second-level list.
			String syiji = sharedPreferences.getString(
					getString(R.string.c001_yijiquyu), iCount > 0 ? aryyijiquyu[0] : "");

			Spinner sperjiquyu = (Spinner) findViewById(R.id.c020_sperjiquyu);
			if (iniFile == null)
				return;
			// The section named by the saved first-level region lists its second-level regions.
			iCount = iniFile.getIntegerProperty(syiji, "Count", 0);
			String[] aryerjiquyu = new String[iCount];
			for (int i = 0; i < iCount; i++) {
				aryerjiquyu[i] = iniFile.getStringProperty(syiji,
						String.valueOf(i + 1), "");
			}
			String serji = sharedPreferences.getString(
					getString(R.string.c001_erjiquyu), iCount > 0 ? aryerjiquyu[0] : "");
			// A saved value missing from the list selects position 0.
			int pos = PublicTools.findArrayString(aryerjiquyu, serji);
			if (pos < 0)
				pos = 0;
			sperjiquyu.setSelection(pos);
			return;
		}

	}

	/**
	 * Records the current fix for point sName, replacing an earlier fix of the same name, and
	 * marks the point collected.
	 */
	private void getLngLat(String sName) {
	    BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
	    // In debug builds a missing fix is allowed and fixed test coordinates are used.
	    if (!ClientKernel.getMobile().getGPSInfo(cGPSInfo) && !BPowerObject._DEBUG) {
	        PublicTools.displayToastCustom(this, "如室内无法定位，请尝试到户外定位", 20);
	    } else {
	        if (pointAdapter != null) {
	            int iCount = pointAdapter.getCount();
	            for (int i = 0; i < iCount; i++) {
	                PoistionInfor aItem = pointAdapter.getItem(i);
	                // Only the first point with the same title is removed.
	                if (aItem.getTitle().equals(sName)) {//如果已存在重复采集则先删除
	                    pointAdapter.remove(i);
	                    break;
	                }
	            }
	            PoistionInfor aitem = new PoistionInfor();
	            // 测试用的固定坐标，有时候办公室无法定位
	            if (BPowerObject._DEBUG) {
	                cGPSInfo.Latitude = 22.5348;
	                cGPSInfo.Longitude = 114.0082;
	            }
	            // The time is the server time.
	            aitem.setLat(cGPSInfo.Latitude);
	            aitem.setLng(cGPSInfo.Longitude);
	            aitem.setTime(PublicTools.getServerTime());
	            aitem.setTitle(sName);
	            pointAdapter.addPoint(aitem);
	            // Marking also reopens the chooser, so the user can go on to the next point.
	            markyicaiji(sName);
	        } 
	    }
	
	}

	private void markyicaiji(String sName) {
		// Adds the "[已采集]" suffix to the entry picked last, then clicks the required-point button
		// so the chooser opens again.
		if (!sName.endsWith("[已采集]")) {
			m_yCaiJiDian[mcaijidianindex] = String.format("%s[%s]", sName, "已采集");
		}
		((Button) findViewById(R.id.c001_bbixucaijidian)).performClick();
	}

	private void getPointInfor(String sName) {
		// Strips the "[已采集]" suffix, then takes a photo for names ending "(照片)" and records GPS
		// for the rest.
		if (sName.endsWith("[已采集]")) {
			int k = sName.indexOf("[已采集]");
			sName = sName.substring(0, k);
		}
		if (!sName.endsWith("(照片)")) {
			getLngLat(sName);
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String sPath = ImagesPath;
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			String sDate = format.format(new Date());
			// Example: "门头(照片)" gives "门头(照片)_<yyyyMMddHHmmss>.jpg"; the part before "_"
			// identifies the point later.
			sImageName = String.format("%s_%s%s", sName, sDate, ".jpg");
			File out = new File(sPath);
			if (!out.exists()) {
				out.mkdirs();
			}
			sFullFileImageName = String.format("%s%s", sPath, sImageName);
			out = new File(ImagesPath_tmp);
			if (!out.exists()) {
				out.mkdirs();
			}
			Uri uri = Uri.fromFile(new File(ImagesPath_tmp, sImageName));
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, R.id.c001_bbixucaijidian);
		}
	
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Handles spinner changes once setup has finished.
		if (bStrated) {
			if (parent.getId() == R.id.c020_spyijiquyu) {
				// 一级下拉改变
				String sSec = ((TextView) view).getText().toString(); 
				if (iniFile != null) {
					// The selected first-level text names the INI section of its second-level
					// regions.
					int iCount = iniFile.getIntegerProperty(sSec, "Count", 0);
					String[] aryerjiquyu = new String[iCount];
					for (int i = 0; i < iCount; i++) {
						String skey = String.valueOf(i + 1);
						aryerjiquyu[i] = iniFile.getStringProperty(sSec, skey, "");
					}
					// 把二级区域加到控件中
					Spinner sperjiquyu = (Spinner) findViewById(R.id.c020_sperjiquyu);
					ArrayAdapter<String> aaAdapterErJi = new ArrayAdapter<String>(this,
							android.R.layout.simple_spinner_item, aryerjiquyu);
					aaAdapterErJi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sperjiquyu.setAdapter(aaAdapterErJi);
					// Restores the saved second-level choice on the first run only.
					genChuLiYiJian();
					// 按 info 设置二级区域值
					if (m_bYijiInfo) {
						Spinner sp = (Spinner) findViewById(R.id.c001_sperjiquyu);
						iCount = iniFile.getIntegerProperty(info.yiji, "Count", 0);
						ArrayList<String> alaryerjiquyu = new ArrayList<String>();
						for (int i = 0; i < iCount; i++) {
							String skey = String.valueOf(i + 1);
							alaryerjiquyu.add(iniFile.getStringProperty(info.yiji, skey, ""));
						}
						sp.setSelection(alaryerjiquyu.indexOf(info.erji));
						m_bYijiInfo = false;
					}
				}
			} else if (parent.getId() == R.id.c020_spweifaxingwei) {
			} else if (parent.getId() == R.id.c020_sperjiquyu) {
				// 切换区域，刷新常用语
				genChuLiYiJian();
			} else if (parent.getId() == R.id.c020_spchuliyijianmoban) {
				// A picked template is copied into the feedback field.
				EditText txtshuoming = (EditText) findViewById(R.id.c020_etfankuiyijian);
				txtshuoming.setText(((TextView) view).getText().toString());
				// For these types the field gets the text stored under the template name in the
				// opinion section, or "" when the INI has none.
				if (("w009047".equals(callformtype))	|| ("w009067".equals(callformtype))
						||("w009077".equals(callformtype))	||("w009057".equals(callformtype))||("w009037".equals(callformtype))) {
				String sSec = ((TextView) view).getText().toString();				
					if (iniFile != null) {
						String sMiaoShu = iniFile.getStringProperty(getString(R.string.c001_guzhangchuliyijian), sSec,
								"");
						txtshuoming.setText(sMiaoShu);
					}
				}
			}	
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = this.getResources().getConfiguration().orientation;
		}
		super.onConfigurationChanged(newConfig);
	
	}

	/** 获得第一个尚未采集的巡查点 */
	private String getNeedCaiJiDianName() {
		// Returns the first required point with neither photo nor point, or "" when all are done.
		// Example: "A;B;备用1" with A done and B not gives "B".
		if (m_yCaiJiDian != null) {
			int icn = m_yCaiJiDian.length;
			for (int i = 0; i < icn; i++) {
				// Entries from the first one starting with "备用" on are not checked.
				String sName = m_yCaiJiDian[i];
				// 备用点之后不再检查
				if (sName.startsWith("备用")) {
					break;
				}
				if (isExsitCaiJiDian(sName) < 0) {
					return sName;
				}
			}
		}
		return "";
	}

	/** 巡查点是否已采集 */
	private int isExsitCaiJiDian(String sName) {
		// Returns the index of the first attachment whose name starts with the point name, else
		// the index of a point with that exact title, else -1.
		if (sName.endsWith("[已采集]")) {
			int k = sName.indexOf("[已采集]");
			sName = sName.substring(0, k);
		}
		if (attaAdapter != null) {
			int iCount = attaAdapter.getCount();
			for (int i = 0; i < iCount; i++) {
				AttachInfor aItem = attaAdapter.getItem(i);
				if (aItem.sFileName.startsWith(sName)) {
					return i;
				} 
			}
		}
		if (pointAdapter != null) {
			int iCount = pointAdapter.getCount();
			for (int i = 0; i < iCount; i++) {
				PoistionInfor aItem = pointAdapter.getItem(i);
				if (aItem.getTitle().equals(sName)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** 采点数组加入[已采集]*/
	private void updateCaiJiDianList() {
		// Rebuilds the marks from the attachments and points, adding or removing "[已采集]" per
		// entry.
		if (m_yCaiJiDian != null) {
			int icn = m_yCaiJiDian.length;
			for (int i = 0; i < icn; i++) {
				String sName = m_yCaiJiDian[i];
				if (sName.endsWith("[已采集]")) {
					int k = sName.indexOf("[已采集]");
					sName = sName.substring(0, k);
				}
				if (isExsitCaiJiDian(sName) >= 0) {
					m_yCaiJiDian[i] = String.format("%s[%s]", sName, "已采集");
				} else {
					m_yCaiJiDian[i] = sName;
				}
			}
		}
	}

	/**
	 * Runs one remote task chosen by callId (1 parameters, 2 report submit, 3 address, 4
	 * attachments, 5 collection submit, 6 collection check, 7 feedback submit, 8 map address, 9
	 * map image, 10 collection records, 11 table query). Results go out through sendUserMessage
	 * with code callId + 100.
	 */
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
		/**
		 * True sends through the background task queue instead of waiting for the server.
		 */
		private boolean bTaskSubmit = false;
		private int callId = 0;
		/**
		 * Verification outcome passed to genParams_fankui by call 7.
		 */
		private boolean bPass = true;
		// 读取百度地图使用参数
		private String lng;
		/**
		 * Position and title for the map image of call 9.
		 */
		private String lat;
		private String title;

		public void setTaskSubmit(boolean value) {
			this.bTaskSubmit = value;
		}
		public void setHeChaPass(boolean value) {
			this.bPass = value;
		}
		public void setCallId(int value) {
			callId = value;
		}
		@Override
		public void setTitle(String value) {
			this.title = value;
		}
		public void setLat(String value) {
			this.lat = value;
		}
		public void setLng(String value) {
			this.lng = value;
		}
		/**
		 * Uses the client kernel and this activity; iProc receives the progress and result
		 * callbacks.
		 */
		public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C020_EventActivity.this , iProc, nFlags);
		}

		/**
		 * Doubles single quotes so a value stays inside its quoted SQL literal. Example: "O'Neil"
		 * becomes "O''Neil"; null stays null.
		 */
		private String sqlLiteral(String value) {
			return value == null ? null : value.replace("'", "''");
		}

		/**
		 * Each case checks m_bCancel around its remote steps and returns -1 after sending the
		 * cancel message with code 100.
		 */
		@Override
		protected int internalRun() {
			try {
				switch (callId) {
				// Reads photo size, quality, submit mode, address mode and required points, then
				// for report types the current address.
				case 1:// 读取配置参数
					if (ClientKernel.getKernel() != null) {
						// =====获取质量参数======//
						PublicTools.logDebug("巡查", "正在查询照片分辨率...");
						// Status 1 makes handleGui show the text in the title.
						sendUserMessage(callId + 100, "正在查询照片分辨率...",
								1, 0);
						try {
							// Both sizes come from user properties; a missing or bad value gives 0
							// for both.
							m_width = Integer
									.valueOf(ClientKernel.getKernel()
											.getUserPropertyStr(
													C020_EventActivity.this.getString(R.string.c001_photox)));
							m_height = Integer
									.valueOf(ClientKernel.getKernel()
											.getUserPropertyStr(
													C020_EventActivity.this.getString(R.string.c001_photoy)));
						} catch (Exception e) {
							m_width = 0;
							m_height = 0;
						}
						// Fallback is a "WIDTHxHEIGHT" property. Example: "600x800" gives 600 and
						// 800, which are also stored under the two size keys for next time.
						if (m_width == 0 || m_height == 0) {
							String sParam = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.照片分辨率");
							if (sParam == null || sParam.length() <= 1) {
								// 使用默认的参数
								m_width = 480;
								m_height = 640;
							} else {
								int k = sParam.indexOf('x');
								if (k > 0) {
									m_width = Integer.valueOf(sParam.substring(
											0, k));
									m_height = Integer.valueOf(sParam
											.substring(k + 1));
									ClientKernel
											.getKernel()
											.setUserPropertyStr(
													C020_EventActivity.this.getString(R.string.c001_photox),
													String.valueOf(m_width));
									ClientKernel
											.getKernel()
											.setUserPropertyStr(
													C020_EventActivity.this.getString(R.string.c001_photoy),
													String.valueOf(m_height));
								}
							}
						}
						try {
							String svalue = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.压缩质量");
							// A missing or unreadable quality gives 60.
							m_quality = Integer
									.valueOf(svalue == null ? "60" : svalue);
						} catch (Exception e) {
							m_quality = 60;
						}
						// =====end 获取质量参数======//
						// =====读取提交方式======//
						m_submittype = ClientKernel.getKernel()
								.getUserPropertyStr("全局参数.提交方式");
						// A null submit mode means "1", ask each time.
						if(m_submittype == null)
						{
							m_submittype = "1";
						}
						// Address and map display modes default to "0".
						m_getaddresstype = ClientConst.getAddressType(true);
						if(m_getaddresstype == null)
						{
							m_getaddresstype = "0";
						}
						m_getshowmaptype = ClientConst.getShowMapType(true);
						if(m_getshowmaptype == null)
						{
							m_getshowmaptype = "0";
						}
						// Each collection type reads its own list of required points.
						if("w009080".equals(callformtype))
						{
							// 读取满足该点的必须采集的"维修厂"的点
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.维修厂必须采集点");
							if(m_bixucaijidian != null && !"".equals(m_bixucaijidian))
							{
								// Example: "门头(照片);大门" gives two points, the first needing a
								// photo.
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						}else if("w009081".equals(callformtype))
						{
							// 读取满足该点的必须采集的"驾培总部"的点
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.驾培总部必须采集点");
							if(m_bixucaijidian != null && !"".equals(m_bixucaijidian))
							{
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						}else if("w009082".equals(callformtype))
						{
							// 读取满足该点的必须采集的"驾培报名点"的点
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.驾培报名点必须采集点");
							if(m_bixucaijidian != null && !"".equals(m_bixucaijidian))
							{
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						}else if("w009083".equals(callformtype))
						{
							// 读取满足该点的必须采集的"驾培训练场"的点
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.驾培训练场必须采集点");
							if(m_bixucaijidian != null && !"".equals(m_bixucaijidian))
							{
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						}else if("w009084".equals(callformtype))
						{
							// 读取满足该点的必须采集的"驾培理论教室"的点
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.驾培理论教室必须采集点");
							if(m_bixucaijidian != null && !"".equals(m_bixucaijidian))
							{
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						}
						// 获取当前位置的地址
						StringBuffer sAddress = new StringBuffer();
						// Reply text: the address for report types, a fixed done text for the
						// others.
						String retstr = null;
						if ("w009040".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {
							// Only address mode "0" fetches the address here; the other modes
							// start their own lookup after this call.
							if("0".equals(m_getaddresstype))// 从服务器第一时间获取地址
							{
								PublicTools
										.logDebug("报障", "正在从服务器获取地址...");
								sendUserMessage(callId + 100, "正在从服务器获取地址...",
										1, 0);
								BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
								double dblLat = 0D;
								double dblLng = 0D;
								int iCid = 0;
								int iLac = 0;
								int iMnc = 0;
								int flag = 0;
								if (m_bCancel) {
									sendUserMessage(100, "从服务器获取地址已经被您取消", 0,
											0);
									return -1;
								}
								// A GPS fix provides coordinates and the time later shown as the
								// report time.
								if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
									if (cGPSInfo != null) {
										dblLat = cGPSInfo.Latitude;
										dblLng = cGPSInfo.Longitude;
										m_servertime = cGPSInfo.GPSTimeStr;
										flag = 0;
									}
								}
								// A zero latitude or longitude counts as no fix, so cell tower
								// data is used instead.
								if (dblLat == 0 || dblLng == 0) {
									BPowerCellItem cCellItem = new BPowerCellItem();
									ClientKernel.getMobile().getCurrentCell(
											cCellItem);
									if (cCellItem != null) {
										iCid = cCellItem.Cid;
										iLac = cCellItem.Lac;
										iMnc = cCellItem.Mnc;
										flag = 1;
									}
								}
								if (m_bCancel) {
									sendUserMessage(100, "从服务器获取地址已经被您取消", 0,
											0);
									return -1;
								}
								// flag 0 looks up the address by coordinates, 1 by cell tower.
								switch (flag) {
								case 0:

									MobileManager.GetAddress(this, dblLat,
											dblLng, sAddress);
									break;
								case 1:
									MobileManager.GetBSAddr(this, iMnc, iLac,
											iCid, sAddress);
									break;
								}
								if (m_bCancel) {
									sendUserMessage(100, "从服务器获取地址已经被您取消", 0,
											0);
									return -1;
								}
							}
						}
						// Report types reply with the address text; the other types reply with the
						// fixed text.
						if ("w009040".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {

							if (sAddress != null) {
								retstr = sAddress.toString();
							}

						} else {
							if (sAddress != null) {
								retstr = "初始化参数完毕";
							}
						}

						// Status 0 makes handleGui start the type's next step.
						sendUserMessage(callId + 100, retstr, 0, 0);
					}
					break;
				// Submits a new report from the form under the function name of its type.
				case 2:// 保存数据
				{
					String sfunc = "违法案件";
					String sparam = "";
					if ("w009040".equals(callformtype)) {
						// 违法案件
						sfunc = "违法案件";
						sparam = genParams();
					} else if ("w009050".equals(callformtype)) {
						// 拥堵报告
						sfunc = "拥堵报告";
						sparam = genParams_yongdu();
					} else if ("w009060".equals(callformtype)) {
						// 慢行交通
						sfunc = "慢行交通";
						sparam = genParams_yongdu();
					} else if ("w009070".equals(callformtype)) {
						// 路内停车
						sfunc = "路内停车";
						sparam = genParams_yongdu();
					}
					// 记录保存之前的值
					C020_EventActivity.this.logBS(sparam);
					String step = "报障";
					PublicTools.logDebug("巡查",
							String.format("正在保存%s数据...", sfunc));
					sendUserMessage(callId + 100,
							String.format("正在保存%s数据...", sfunc),
							1, 0);
					GenRpcDataPacket rpcdata;
					try {
						// A packet that cannot be built ends the call with status -1 and the
						// reason.
						rpcdata = new GenRpcDataPacket(sfunc, sparam, step,
								null, "", "", m_guid);
					} catch (Exception e) {
						sendUserMessage(callId + 100, String.format(
								"保存%s数据失败，原因：%s", sfunc, e.getMessage()),
								-1, 0);
						break;
					}
					// All listed attachments go with the packet.
					if (attaAdapter != null) {
						rpcdata.setAttach(attaAdapter.getList());
					}
					StringBuffer sErrMsg = new StringBuffer();
					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					rpcdata.setTaskSubmit(bTaskSubmit);
					rpcdata.setGongNengXiang(callformtype);
					rpcdata.setGuZhangID("");
					// 0 means saved or queued; anything else carries a reason in sErrMsg.
					int ret = rpcdata.rpcSaveData(this, sErrMsg);
					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					// The reply text depends on whether the packet went to the background queue.
					if (ret == 0) {
						if (bTaskSubmit) {
							PublicTools
									.logDebug("巡查",
											String.format(
													"%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
													sfunc));
							sendUserMessage(
									callId + 100,
									String.format(
											"%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
											sfunc), 0, 0);
						} else {
							PublicTools.logDebug("巡查", String.format(
									"%s信息已成功提交至服务器!", sfunc));
							sendUserMessage(callId + 100,String.format(
									"%s信息已成功提交至服务器!", sfunc),0, 0);
						}
					} else {
						PublicTools.logDebug("巡查",String.format(
								"保存%s数据失败，原因：%s", sfunc, sErrMsg));
						sendUserMessage(callId + 100, String.format(
								"保存%s数据失败，原因：%s", sfunc, sErrMsg),-1, 0);
					}
					break;
				}
				// Same address lookup as call 1, run on its own; case 3 of handleGui parses the
				// road name.
				case 3:// 重新获取地址
					if (ClientKernel.getKernel() != null) {
						StringBuffer sAddress = new StringBuffer();
						String retstr = null;
						if ("w009040".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {
							PublicTools
									.logDebug("报障", "正在从服务器获取地址...");
							sendUserMessage(callId + 100, "正在从服务器获取地址...",
									1, 0);
							BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
							double dblLat = 0D;
							double dblLng = 0D;
							int iCid = 0;
							int iLac = 0;
							int iMnc = 0;
							int flag = 0;
							if (m_bCancel) {
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0,
										0);
								return -1;
							}
							if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
								if (cGPSInfo != null) {
									dblLat = cGPSInfo.Latitude;
									dblLng = cGPSInfo.Longitude;
									m_servertime = cGPSInfo.GPSTimeStr;
									flag = 0;
								}
							}
							if (dblLat == 0 || dblLng == 0) {
								BPowerCellItem cCellItem = new BPowerCellItem();
								ClientKernel.getMobile().getCurrentCell(
										cCellItem);
								if (cCellItem != null) {
									iCid = cCellItem.Cid;
									iLac = cCellItem.Lac;
									iMnc = cCellItem.Mnc;
									flag = 1;
								}
							}
							if (m_bCancel) {
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0,
										0);
								return -1;
							}
							switch (flag) {
							case 0:

								MobileManager.GetAddress(this, dblLat, dblLng,
										sAddress);
								break;
							case 1:
								MobileManager.GetBSAddr(this, iMnc, iLac, iCid,
										sAddress);
								break;
							}
							if (m_bCancel) {
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0,
										0);
								return -1;
							}
						}
						if ("w009040".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {

							if (sAddress != null) {
								retstr = sAddress.toString();
							}

						}
						sendUserMessage(callId + 100, retstr, 0, 0);
					}
					break;
				// Queries the attachment rows of a case and returns them as a Cursor.
				case 4: // 获取附件数量
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("C020_EventActivity",
								"正在获取附件数量...");
						sendUserMessage(callId + 100, "正在获取附件数量...",
								1, 0);
						StringBuffer sParam = new StringBuffer();
						sParam.append(
								"select 存放位置,环节,事件id from 事件附件台帐")
								.append(" where (事件id='");
						// The case id is taken by type: feedback types use QueryData[2]'s value,
						// w009037 and w009087 QueryData[0]'s value, others all of QueryData[0].
						if ("w009047".equals(callformtype)
								|| "w009057".equals(callformtype)
								|| "w009067".equals(callformtype)
								|| "w009077".equals(callformtype)) {
							sParam.append(sqlLiteral(QueryData[2].split("!@!")[1]));
						} else if ("w009037".equals(callformtype)
								|| "w009087".equals(callformtype)) {
							sParam.append(sqlLiteral(QueryData[0].split("!@!")[1]));
						} else {
							// w009030 passes raw values, so the whole entry is the id.
							sParam.append(sqlLiteral(QueryData[0]));
						}
						sParam.append("') ");

						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "事件附件台帐",
								null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						if (m_bCancel) {
							sendUserMessage(100, "附件查询已被您取消", 0, 0);
							return -1;
						}
						// The query waits for the server, given 30 as timeout.
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "附件查询已被您取消", 0, 0);
							return -1;
						}
						// -1 is a failure, with the reason in ErrMsg.
						if (icount > -1) {
							String[] columns = new String[] { "_id" };
							Cursor cursor = cExport.query(columns);
							sendUserMessage(callId + 100, cursor, 0,
									0);
						} else {
							PublicTools.logDebug("C020_EventActivity", String
									.format("获取附件数量失败，原因：%s", cQryParam.ErrMsg));
							sendUserMessage(callId + 100, String.format(
									"获取附件数量失败，原因：%s", cQryParam.ErrMsg),-1, 0); //返回错误信息
						}
					}
					break;
				// Submits the collection payload with all photos.
				case 5: // 维修厂、驾培采集点数据采集
				{
					int iret = -1;
					StringBuffer sErrMsg = new StringBuffer();
					String sfunc = "数据采集";
					PublicTools.logDebug("数据采集",
							String.format("正在保存%s数据...", sfunc));
					sendUserMessage(callId + 100,
							String.format("正在保存%s数据...", sfunc),
							1, 0);
					try {
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消",
									0, 0);
							return -1;
						}
						GenRpcDataPacket rpcdata;
						try {
							// The payload is built by genParams_caijidian.
							rpcdata = new GenRpcDataPacket(sfunc, genParams_caijidian(), "",
									null, "", "", m_guid);
						} catch (Exception e) {
							sendUserMessage(callId + 100, String.format(
									"保存%s数据失败，原因：%s", sfunc, e.getMessage()),
									-1, 0);
							break;
						}
						if (attaAdapter != null) {
							rpcdata.setAttach(attaAdapter.getList());
						}
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消",
									0, 0);
							return -1;
						}
						rpcdata.setTaskSubmit(bTaskSubmit);
						rpcdata.setGongNengXiang(callformtype);
						rpcdata.setGuZhangID("");
						iret = rpcdata.rpcSaveData(this, sErrMsg);
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消",
									0, 0);
							return -1;
						}
						
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消",
									0, 0);
							return -1;
						}
					} catch (Exception e) {
						// An exception is only logged; iret stays -1, so the failure reply below
						// is sent.
						String logStr = String.format("%s:保存%s数据失败，原因：%s",
								sfunc, sfunc, sErrMsg.toString());
						ClientConst.logBS(logStr);
						if (BPowerObject._DEBUG)
							ClientConst.logMsg(logStr);
					}
					// 0 means saved or queued.
					if (iret == 0) {
						if (bTaskSubmit) {
							PublicTools.logDebug("数据采集", String.format(
									"%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
									sfunc));
							sendUserMessage(callId + 100, String.format(
									"%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
									sfunc), 0, 0);
						} else {
							PublicTools.logDebug("数据采集", String.format(
									"%s信息已成功提交至服务器!", sfunc));
							sendUserMessage(callId + 100, String.format(
									"%s信息已成功提交至服务器!", sfunc), 0, 0);
						}
					} else {
						PublicTools.logDebug("数据采集", String.format(
								"保存%s数据失败，原因：%s", sfunc, sErrMsg));
						sendUserMessage(callId + 100, String.format(
								"保存%s数据失败，原因：%s", sfunc, sErrMsg),-1, 0);
					}

					break;
				}
				// Counts earlier collection rows for this object; the count goes out as the extra
				// value.
				case 6: // 判断维修厂数据是否已经采集
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("C020_EventActivity",
								"正在查询数据是否已经采集...");
						sendUserMessage(callId + 100, "正在查询数据是否已经采集...",
								1, 0);
						StringBuffer sParam = new StringBuffer();
						sParam.append(
								"select 外系统对象编号  from 对象采集记录表")
								.append(" where (外系统对象编号='");
						sParam.append(sqlLiteral(QueryData[0].split("!@!")[1]));
						sParam.append("') ");
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "对象采集记录表",
								null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						if (m_bCancel) {
							sendUserMessage(100, "查询数据否已经采集已被您取消",
									0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "查询数据否已经采集已被您取消",
									0, 0);
							return -1;
						}
						// A positive count sends the overwrite warning; zero sends null so
						// handleGui shows nothing.
						if (icount > -1) {
							if (icount > 0) {
								sendUserMessage(
										callId + 100,
										"该维修厂数据已经采集，重新采集会覆盖原先采集的数据！",
										0, icount);
							} else {
								sendUserMessage(callId + 100, null,
										0, 0);
							}
						} else {
							PublicTools.logDebug("C020_EventActivity", String
									.format("获取附件数量失败，原因：%s", cQryParam.ErrMsg));
							sendUserMessage(callId + 100, String.format(
									"获取附件数量失败，原因：%s", cQryParam.ErrMsg),
									-1, 0); //返回错误信息
						}
					}
					break;
				// Submits feedback or verification for the case.
				case 7:// 保存数据
				{
					int iret = -1;
					StringBuffer sErrMsg = new StringBuffer();
					String sfunc = "";
					String step = "";
					String stable = "";
					// The value parts of QueryData[0] and [2] are the defaults for the two ids;
					// both entries must contain "!@!".
					String m_FaultId = QueryData[0].split("!@!")[1];
					String m_EventId = QueryData[2].split("!@!")[1];
					// The type sets the step, function and table; w009037 has only an event id,
					// w009087 uses QueryData[0]'s value for both.
					if ("w009047".equals(callformtype)
							|| "w009057".equals(callformtype)
							|| "w009067".equals(callformtype)
							|| "w009077".equals(callformtype)) {
						// 违法案件、拥堵、慢行、路停反馈处理
						step = "修复";
						sfunc = "路政反馈处理";
					} else if ("w009037".equals(callformtype)) {
						// 核查
						step = "核查";
						sfunc = "案件核查";
						stable = "事件台帐";
						m_EventId = QueryData[0].split("!@!")[1];
						m_FaultId = "";
					} else if ("w009087".equals(callformtype)) {
						// 反馈处理
						step = "核查";
						sfunc = "反馈处理";
						stable = "事件台帐";
						m_EventId = QueryData[0].split("!@!")[1];
						m_FaultId = QueryData[0].split("!@!")[1];
					}

					// Each feedback type sends under its own table name.
					if ("w009047".equals(callformtype)) {
						stable = "违法案件";
					} else if ("w009057".equals(callformtype)) {
						stable = "拥堵报告";
					} else if ("w009067".equals(callformtype)) {
						stable = "慢行交通";
					} else if ("w009077".equals(callformtype)) {
						stable = "路内停车";
					} 
					PublicTools.logDebug(sfunc,
							String.format("正在保存%s数据...", sfunc));
					sendUserMessage(callId + 100,
							String.format("正在保存%s数据...", sfunc),
							1, 0);
					try {
						// The payload comes from genParams_fankui with this table and the outcome.
						GenRpcDataPacket rpcdata = new GenRpcDataPacket(
								sfunc, genParams_fankui(stable, bPass), step,
								null, m_FaultId, m_EventId, m_guid);
						if (attaAdapter != null) {
							rpcdata.setAttach(attaAdapter.getList());
						}
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消",
									0, 0);
							return -1;
						}
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消",
									0, 0);
							return -1;
						}
						rpcdata.setTaskSubmit(bTaskSubmit);					
						rpcdata.setGongNengXiang(callformtype);
						rpcdata.setGuZhangID("");
						iret = rpcdata.rpcSaveData(this, sErrMsg);
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消",
									0, 0);
							return -1;
						}
					} catch (Exception e) {
						String logStr = String.format("%s:保存%s数据失败，原因：%s",
								sfunc, sfunc, sErrMsg.toString());
						ClientConst.logBS(logStr);
						if (BPowerObject._DEBUG)
							ClientConst.logMsg(logStr);
					}

					// 0 means saved or queued; otherwise the error text goes out with status -1.
					if (iret == 0) {
						if (bTaskSubmit) {
							PublicTools
									.logDebug(sfunc, "已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态");
							sendUserMessage(callId + 100,
									"已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态", 0, 0);
						} else {
							PublicTools.logDebug(sfunc, String.format(
									"%s信息已成功提交至服务器!", sfunc));
							sendUserMessage(callId + 100, String.format(
									"%s信息已成功提交至服务器!", sfunc),0, 0);
						}
					} else {
						PublicTools.logDebug(sfunc, String.format(
								"保存%s数据失败，原因：%s", sfunc, sErrMsg));
						sendUserMessage(callId + 100, String.format(
								"保存%s数据失败，原因：%s", sfunc, sErrMsg),-1, 0);//返回错误信息
					}

					break;
				}
				// Asks the map service for the address of the current fix; the reply may be null.
				case 8: // 重新获取百度地址
					if (ClientKernel.getKernel() != null) {
						String retstr = null;
						if ("w009040".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {
							PublicTools
									.logDebug("报障", "正在从百度服务器获取地址...");
							sendUserMessage(callId + 100, "正在从百度服务器获取地址...",
									1, 0);
							BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
							if (m_bCancel) {
								sendUserMessage(100, "从百度服务器获取地址已经被您取消",
										0, 0);
								return -1;
							}
							// Debug builds use fixed test coordinates, with or without a fix.
							if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)
									|| BPowerObject._DEBUG) {
								if (BPowerObject._DEBUG) {
									retstr = PublicTools
											.getBaiduAddressByLngLat("114.0082", "22.5348");
								} else if (cGPSInfo != null) {
									double dblLat = cGPSInfo.Latitude;
									double dblLng = cGPSInfo.Longitude;
									m_servertime = cGPSInfo.GPSTimeStr;
									retstr = PublicTools
											.getBaiduAddressByLngLat(String
													.valueOf(dblLng), String
													.valueOf(dblLat));
								}
							}
						}
						sendUserMessage(callId + 100, retstr, 0, 0);
					}
					break;
				// Fetches an 800 by 800 map image at zoom 16 marked at lng and lat with the title.
				case 9: // 从百度服务器获取位置地图
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("报障",
								"正在从百度服务器获取位置地图...");
						sendUserMessage(callId + 100, "正在从百度服务器获取位置地图...",
								1, 0);
						if (m_bCancel) {
							sendUserMessage(100, "从百度服务器获取位置地图已经被您取消",
									0, 0);
							return -1;
						}
						Bitmap bitmap = null;
						if (BPowerObject._DEBUG) {
							// Debug builds use fixed test coordinates and the mark "A".
							bitmap = PublicTools.getMarkImageBaiduByLngLat(
									"114.0082", "22.5348", 16, "A", 800, 800);
						} else {
							bitmap = PublicTools.getMarkImageBaiduByLngLat(lng,
									lat, 16, title, 800, 800);
						}

						sendUserMessage(callId + 100, bitmap, 0, 0);
					}
					break;
				// Queries collection records by object id and type; the row count goes out as the
				// extra value.
				case 10: // 获取采集记录
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("C020_EventActivity",
								"正在获取附件数量...");
						sendUserMessage(callId + 100, "正在获取附件数量...",
								1, 0);
						StringBuffer sParam = new StringBuffer();
						sParam.append(
								"select 存储位置,对象类型,外系统对象编号,经度,纬度,采集点类型 from 对象采集记录表")
								.append(" where (外系统对象编号='");
						if("w009081".equals(callformtype) 
								|| "w009082".equals(callformtype) 
								|| "w009083".equals(callformtype) 
								|| "w009084".equals(callformtype))
						{
							sParam.append(sqlLiteral(QueryData[0].split("!@!")[1]));
						}else if ("w009080".equals(callformtype)) {
							sParam.append(sqlLiteral(QueryData[0].split("!@!")[1]));
						}
						// The type literal must match the one genParams_caijidian sends for the
						// same type.
						sParam.append("') and (对象类型='");
						if ("w009081".equals(callformtype)) {
							sParam.append("驾培_总部");
						} 
						if ("w009082".equals(callformtype)) {
							sParam.append("驾培_报名点");
						} else if ("w009083".equals(callformtype)) {
							sParam.append("驾培_训练场");
						} else if ("w009084".equals(callformtype)) {
							sParam.append("驾培_理论教室");
						} else	if ("w009080".equals(callformtype)) {
							sParam.append("维修厂");
						} 
						sParam.append("')");
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "对象采集记录表",
								null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						if (m_bCancel) {
							sendUserMessage(100, "附件查询已被您取消", 0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "附件查询已被您取消", 0, 0);
							return -1;
						}
						// A positive row count makes handleGui warn that a new collection
						// overwrites the old.
						if (icount > -1) {
							String[] columns = new String[] { "_id" };
							Cursor cursor = cExport.query(columns);
							sendUserMessage(callId + 100, cursor, 0,
									icount);
						} else {
							PublicTools.logDebug("C020_EventActivity", String
									.format("获取附件数量失败，原因：%s", cQryParam.ErrMsg));
							sendUserMessage(callId + 100, String.format(
									"获取附件数量失败，原因：%s", cQryParam.ErrMsg),-1, 0);//返回错误信息
						}
					}
					break;
				case 11: {
					// 调用存储过程更新隐患整改
					if (ClientKernel.getKernel() != null) {
						String m_stable = "事件台帐";
						PublicTools.logDebug("故障查询", String.format(
								"正在查询%s...", m_stable));
						sendUserMessage(callId + 100, String.format(
								"正在查询%s...", m_stable), 1, 0);
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								C020_EventActivity.this, "", m_stable, null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						StringBuffer sParam = new StringBuffer();
						sParam.append("exec 更新隐患整改 '");
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						if (icount > -1) {
							PublicTools.logDebug("故障查询",
									String.format("查询%s完成", m_stable));
							String[] columns = new String[] { "_id" };
							sendUserMessage(
									callId + 100,
									cExport.query(columns),
									0,
									cExport.getRowCount());
						} else {
							PublicTools.logDebug("故障查询", String.format(
									"查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg));
							sendUserMessage(callId + 100, String.format(
									"查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg),
									-1, 0);
						}
					}
					break;
				}
				}
			} catch (Exception e) {
				// Any exception ends the call with status -1 and the message, so handleGui shows
				// an error.
				PublicTools.logDebug("C020_Event", String.format(
						"远程调用异常，原因：%s", e.getMessage()));
				sendUserMessage(callId + 100, String.format(
						"远程调用异常，原因：%s", e.getMessage()),-1, 0);//返回错误信息
			}
			// Returns 0 whenever a case ends without cancelling.
			return 0;
		}

	}
}
