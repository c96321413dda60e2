/*
 * Runs one activity for a family of road-inspection forms: reporting, feedback handling, case
 * verification, site data collection and read-only detail views. The host part of the launching
 * Intent's URI is stored in callformtype and picks the title, the page and every later branch.
 * onCreate builds JSON for an HTML page shown by WebViewObject, then starts a
 * GetParamOrSubmitExecutor background call. Each executor result comes back through onREUser into
 * handleGui, keyed by the same call id, and may chain the next call. The page calls back into
 * public methods such as submit2Server, takePhoto and tagMap, and camera, picker and map results
 * arrive in onActivityResult; both paths update the shared attachment list, coordinates and
 * m_result, and push JSON back to the page through javascript: URLs.
 */
package bpower.mobile.w009000_xuncha;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import bpower.common.INIFile;
import bpower.common.XMLFile;
import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.app.gpsq.GpsMapImage;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.dialog.SaveListDialog;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.Data2Xml;
import bpower.mobile.lib.GenRpcDataPacket;
import bpower.mobile.lib.MobileManager;
import bpower.mobile.lib.PointAdapter;
import bpower.mobile.lib.PoistionInfor;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.mobile.lib.Xml2Data;
import bpower.mobile.w006200_report.C001_ViewImages;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C020_EventActivityNew extends BPowerRPCActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Upper bound on the pointers onTouchEvent copies, so its x/y arrays never hold more than 10
	 * entries however many fingers the screen reports.
	 */
	private static final int MAX_TOUCHPOINTS = 10;
	/**
	 * INI file read with GBK encoding by initView and iniCombox_weifa; it supplies the region
	 * tree, the list of violation types and the templates for handling opinions.
	 */
	private static final String FaultParam = PublicTools.PATH_BPOWER
			+ "BPFaultParam.ini";
	/**
	 * Final folder for stamped, scaled JPEGs; attachments point here, and the success dialog in
	 * handleGui deletes it after a submission.
	 */
	private static final String ImagesPath = PublicTools.PATH_BPOWER
			+ "dir_img/";
	/**
	 * The camera is told to write here (takePhoto's EXTRA_OUTPUT); onActivityResult decodes from
	 * here and writes the scaled, stamped copy to ImagesPath under the same name.
	 */
	private static final String ImagesPath_tmp = PublicTools.PATH_BPOWER
			+ "dir_img/tmp/";
	/**
	 * XML resource read once in onCreate into m_res_law; initView looks up the plate-prefix array
	 * in it and falls back to the bundled resource array when the lookup returns null.
	 */
	private static final String RES_LAW = PublicTools.PATH_BPOWER
			+ "law_array.xml";
	/**
	 * Shared-preferences file holding the last chosen first- and second-level region; written by
	 * backpress and read back by getArea.
	 */
	private final String PREFERENCE_NAME = "qiangxiu";
	/**
	 * Rows passed in the launching bundle. Entries are either "key!@!value" or quoted
	 * "\"key\":\"value\"" pairs; several paths read fixed indexes 0 and 2 and take element [1]
	 * after splitting on "!@!", so those entries must contain that separator.
	 */
	private String[] QueryData;
	private PointAdapter pointAdapter;
	public Cursor attCursor;
	private AttachAdapter attaAdapter;
	/**
	 * Parsed form of FaultParam; reassigned each time initView or iniCombox_weifa reads the file.
	 */
	private INIFile iniFile;
	private String callformtype = "";
	private boolean bMultiPoint = false;
	private int m_height;
	private int m_width;
	private int m_vid;
	/**
	 * When true, onBackPressed never hands the back key to the page and always closes through
	 * backpress.
	 */
	private boolean m_ReadOnly = false;
	private String m_PlanID = "";
	/**
	 * XML fragment produced by the page and stored by submit2Server; genParams, genParams_yongdu,
	 * genParams_fankui and getXmlSubString all read it, so it must be set before a submit executor
	 * starts or before backpress runs for report types.
	 */
	private String m_result;
	private float oldDist;
	private float oldarea;
	/**
	 * Submission mode read in executor call 1: submit_sub treats "2" as always-background, "1" as
	 * ask-the-user, and anything else as foreground.
	 */
	private String m_submittype = "1";
	private String m_res_law;
	/**
	 * "0" makes executor call 1 resolve the current address from the server for report types; any
	 * other value skips that lookup.
	 */
	private String m_getaddresstype = "0";
	private String m_getshowmaptype = "0";
	/**
	 * Name of the current photo; the part before the first '_' identifies a collection point, and
	 * attachments whose names start with it are replaced by a newer photo.
	 */
	private String sImageName;
	private String sFullFileImageName;
	/**
	 * JPEG quality passed to Bitmap.compress; call 1 overrides it from "全局参数.压缩质量" and falls back
	 * to 60 when the value is missing or not a number.
	 */
	private int m_quality = 60;
	/**
	 * Short business name from the bundle, used as the middle part of the title for the
	 * w009081–w009084 collection types.
	 */
	private String bussforshort = "";
	/**
	 * Handler bound to the activity's thread; WebViewObject receives it, and tagMap posts its work
	 * through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Request codes for the photo picker and the road-selection query; onActivityResult compares
	 * against them alongside resource ids used as request codes.
	 */
	private final int ID_PIC = 555;
	private final int ID_STOP = 556;
	/**
	 * Attachments sent with report submissions (call 2); replaced wholesale by the picker result,
	 * updated in place with map coordinates, and rebuilt from a restored draft.
	 */
	public List<AttachInfor> attaList = new ArrayList<AttachInfor>();
	/**
	 * JSON handed to the page by iniView; iniQueryData fills "list" (fields) and "items"
	 * (buttons), and iniCombox_weifa adds the opinion-template array under its resource name.
	 */
	public JSONObject dataObject = new JSONObject();
	/**
	 * Attachment JSON with "property" (column names) and "data" (jpg rows) built by
	 * iniAttaList_dispatch and pushed to the page through setWebAttList.
	 */
	public JSONObject attObject = new JSONObject();
	/**
	 * Title resource chosen in onCreate; iniView reads it to title the page.
	 */
	public int m_resid = 0;
	/**
	 * Per-field JSON strings for w009280, consumed strictly in insertion order by
	 * getElementObject.
	 */
	public ArrayList<String> ElementObjectList = new ArrayList<String>();
	/**
	 * Single "list" object built for w009281 and returned whole by getElementList.
	 */
	public JSONObject ElementObject = new JSONObject();
	/**
	 * Read cursor into ElementObjectList; advances by one on every getElementObject call.
	 */
	public int listNum = 0;
	/**
	 * Bridge to the page; created by iniView or initView, and most result handlers dereference its
	 * webView, so they assume a page has been built.
	 */
	public WebViewObject webViewObject;
	/**
	 * Draft loader and saver; only created for the report types w009040, w009140 and
	 * w009050–w009070.
	 */
	Xml2Data xml2data;
	Data2Xml data2Xml;
	/**
	 * Coordinates chosen on the map, taken from a photo's GPS fix or from the first restored
	 * attachment; 0 means unset, and while both are non-zero they override live GPS in call 11 and
	 * in tagMap.
	 */
	double mdbLng = 0;
	double mdbLat = 0;
	/**
	 * Parallel lists filled by tempList: draft file paths and their summaries; SaveListDialog.pos
	 * indexes filepath when a draft is picked.
	 */
	ArrayList<String> filepath = new ArrayList<String>();
	ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();
	private String m_guid;
	/**
	 * Semicolon-separated list of required collection points read in call 1 per collection type;
	 * m_yCaiJiDian holds its pieces, and an entry gains a "[已采集]" suffix once photographed.
	 */
	private String m_bixucaijidian = "";
	private int mcaijidianindex;
	private String[] m_yCaiJiDian;

	/**
	 * Executor messages arrive with what = callId + 100; subtracting 100 lets handleGui switch on
	 * the call id. Example: call 4 posts what 104, which becomes case 4. Cancel notices are posted
	 * with what 100 and land in case 0.
	 */
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		Message msgdata = new Message();
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);
	}

	public JSONObject getAttObject() {
		return attObject;
	}

	public void setAttObject(JSONObject attObject) {
		this.attObject = attObject;
	}

	public JSONObject getDataObject() {
		return dataObject;
	}

	public void setDataObject(JSONObject dataObject) {
		this.dataObject = dataObject;
	}

	//设置静态页面参数
	public void iniView(String data) {
		System.out.println("the data is " + data);
		// The page is created and titled before loading, because initWebView must run before
		// webViewloadSDCardData fetches the HTML file by name.
		webViewObject = new WebViewObject(C020_EventActivityNew.this, handler,
				R.id.baozhangWebView, data, callformtype);
		webViewObject.m_sTitle = getString(m_resid);
		webViewObject.initWebView();
		if ("w009030".equals(callformtype)) {
			webViewObject.webViewloadSDCardData("", "chaKanShiJian.html");
		} else if ("w009280".equals(callformtype)) {
			webViewObject.webViewloadSDCardData("", "daoLuWaJueChuXunDetail.html");
		} else if ("w009281".equals(callformtype)) {
			webViewObject.webViewloadSDCardData("", "daoLuBiaoZhiChaXunDetail.html");
		} else if("w009057".equals(callformtype)||"w009067".equals(callformtype)){
			webViewObject.webViewloadSDCardData("", "yongDuFanKui.html");
		} else if ("w009047".equals(callformtype)) {
			webViewObject.webViewloadSDCardData("", "weiFaFanKui.html");
		} else if ("w009077".equals(callformtype)) {
			webViewObject.webViewloadSDCardData("", "luNeiTingCheFanKui.html");
		} else {
			webViewObject.webViewloadSDCardData("", "guZhangFanKui.html");
		}
	}

	/**
	 * Entry point for named actions from the page: "取消" closes through backpress, which also saves
	 * the chosen regions; "showMessage" echoes the text back to the page's getMessage function;
	 * other names are ignored.
	 */
	@Override
	public void callFunction(String name, String webMessage) {
		if ("取消".equals(name)) {
			backpress();
		} else {
			if ("showMessage".equals(name)) {
				webViewObject.webView.loadUrl("javascript:getMessage('"
						+ "showMessage" + "','" + webMessage + "')");
			}
		}
	}

	/**
	 * The name argument is ignored; each call returns the next entry and advances listNum, so
	 * calling more times than there are entries throws IndexOutOfBoundsException.
	 */
	@Override
	public String getElementObject(String name) {
		return ElementObjectList.get(listNum++);
	}

	/**
	 * ElementObject starts as an empty object, so this returns "{}" unless iniShenPiQueryData
	 * filled it; "" is returned only if it was set to null.
	 */
	@Override
	public String getElementList() {
		System.out.println("the obj is " + ElementObject.toString());
		return (ElementObject != null) ? ElementObject.toString() : "";
	}

	/**
	 * Builds the JSON for new-report pages from the INI file and user details, then creates and
	 * loads the page. If the file is missing, the error is printed and a null stream is handed to
	 * INIFile.
	 */
	private void initView(int resid) {
		FileInputStream cFileIn = null;
		try {
			cFileIn = new FileInputStream(FaultParam);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");
		JSONObject jsonObject = new JSONObject();

		int iCount, i, j;
		String[] aryyijiquyu;
		JSONArray yijijJsonArray = new JSONArray();
		JSONObject erjiJsonObject = new JSONObject();

		// Region tree: [辖区] gives Count and keys "1".."Count"; each region name is also a section
		// listing its sub-regions. Example: [辖区] Count=2, 1=A, 2=B and [A] Count=1, 1=A1 give 一级区域
		// ["A","B"] and 二级区域 {"A":["A1"],"B":[]}.
		iCount = iniFile.getIntegerProperty("辖区", "Count", 0);
		aryyijiquyu = new String[iCount];
		for (i = 0; i < iCount; i++) {
			aryyijiquyu[i] = iniFile.getStringProperty("辖区",
					String.valueOf(i + 1), "");
			yijijJsonArray.put(aryyijiquyu[i]);// 所有的一级区域组装成JsonArray
			int erjiCount = iniFile.getIntegerProperty(aryyijiquyu[i],
					"Count", 0);
			String[] aryerjiquyu = new String[erjiCount];
			JSONArray erjijJsonArray = new JSONArray();
			for (j = 0; j < erjiCount; j++) {
				aryerjiquyu[j] = iniFile.getStringProperty(aryyijiquyu[i],
						String.valueOf(j + 1), "");
				erjijJsonArray.put(aryerjiquyu[j]);
			}

			try {
				// Sub-regions are keyed by region name, so two regions with the same name leave
				// only the later list.
				erjiJsonObject.put(aryyijiquyu[i], erjijJsonArray);// 一个一级区域对应的二级区域组成JsonArray，使用一级区域为key
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		JSONArray weifaJsonArray = new JSONArray();
		String[] aryweifaxingwei;
		// Same Count-then-numbered-keys layout as the regions, read from the [违法行为] section.
		iCount = iniFile.getIntegerProperty("违法行为", "Count", 0);
		aryweifaxingwei = new String[iCount];
		for (i = 0; i < iCount; i++) {
			aryweifaxingwei[i] = iniFile.getStringProperty("违法行为",
					String.valueOf(i + 1), "");
			weifaJsonArray.put(aryweifaxingwei[i]);// 所有的违法行为组装成JsonArray
		}

		JSONArray chepaiJsonArray = new JSONArray();
		// Plate prefixes come from the law XML when it has the array, otherwise from the bundled
		// resource.
		String[] chepaiqianzhui = PublicTools.getStringArray(m_res_law,
				"law_chepaiqianzhui");
		if (chepaiqianzhui == null) {
			chepaiqianzhui = getResources().getStringArray(
					R.array.law_chepaiqianzhui);
		}
		for (i = 0; i < chepaiqianzhui.length; i++) {
			chepaiJsonArray.put(chepaiqianzhui[i]);
		}

		 SimpleDateFormat formatter2 = new
		 SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			jsonObject.put("一级区域", yijijJsonArray);
			jsonObject.put("二级区域", erjiJsonObject);
			jsonObject.put("违法行为", weifaJsonArray);
			jsonObject.put("车牌前", chepaiJsonArray);
			// Reporter name, unit and a server-clock timestamp are sent to the page preset,
			// formatted "yyyy-MM-dd HH:mm:ss".
			jsonObject.put("上报人", ClientKernel.getKernel().getUserName());
			jsonObject.put("上报部门", ClientKernel.getKernel().getUserOrg());
			jsonObject.put("上报时间", formatter2.format(PublicTools
					.getServerTime_Date()));
			//初始化路内停车标志
			if ("w009140".equals(callformtype)) {
				jsonObject.put("路内停车设施", "是");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// w009050 and w009060 load the same page; w009040 and w009140 share the violation page,
		// with w009140 told apart by the preset "路内停车设施" flag.
		webViewObject = new WebViewObject(C020_EventActivityNew.this, handler,
				R.id.baozhangWebView, jsonObject.toString(), callformtype);
		webViewObject.m_sTitle = getString(resid);
		webViewObject.initWebView();
		if ("w006200".equals(callformtype)) {
			webViewObject.webViewloadSDCardData("", "guzhangbaoxiu.html");
		} else if ("w009040".equals(callformtype)
				|| "w009140".equals(callformtype)) {
			webViewObject.webViewloadSDCardData("", "weiFaShangBao.html");
		} else if ("w009050".equals(callformtype)) {
			webViewObject.webViewloadSDCardData("", "manXingJiaoTong.html");//拥堵报告静态页面暂用慢行交通的代替
		} else if ("w009060".equals(callformtype)) {
			webViewObject.webViewloadSDCardData("", "manXingJiaoTong.html");
		} else if ("w009070".equals(callformtype)) {
			webViewObject.webViewloadSDCardData("", "LuNeiTingChe.html");
		} else {
			webViewObject.webViewloadSDCardData("", "guzhangbaoxiu.html");
		}

	}

	/**
	 * Handles every executor result on the UI side. The title resource is chosen first, 0 for
	 * codes not listed. By arg1: 1 means progress, so the title shows the message text; 0 means
	 * success; -1 means failure, shown in a dialog.
	 */
	private void handleGui(Message message) {
		int resid = 0;
		if ("w009030".equals(callformtype)) {
			resid = R.string.c005_app_shijianxiangqing;
		} else if ("w009040".equals(callformtype)) {
			resid = R.string.c020_app_name_weifa;
		} else if ("w009140".equals(callformtype)) {// 路内停车设施
			resid = R.string.c020_app_name_luneitingchesheshi;
		} else if ("w009050".equals(callformtype)) {
			resid = R.string.c020_app_name_yongdu;
		} else if ("w009060".equals(callformtype)) {
			resid = R.string.c020_app_name_manjiaotong;
		} else if ("w009070".equals(callformtype)) {
			resid = R.string.c020_app_name_luneitingche;
		} else if ("w009047".equals(callformtype)) {
			resid = R.string.c020_app_name_weifa_fankuichuli;
		} else if ("w009057".equals(callformtype)) {
			resid = R.string.c020_app_name_yongdu_fankuichuli;
		} else if ("w009067".equals(callformtype)) {
			resid = R.string.c020_app_name_manjiaotong_fankuichuli;
		} else if ("w009077".equals(callformtype)) {
			resid = R.string.c020_app_name_luneitingche_fankuichuli;
		} else if ("w009080".equals(callformtype)) {
			resid = R.string.c020_app_name_query_shujucaiji;
		} else if ("w009037".equals(callformtype)) {
			resid = R.string.c020_app_name_anjianhecha;
		} else if ("w009081".equals(callformtype)
				|| "w009082".equals(callformtype)
				|| "w009083".equals(callformtype)
				|| "w009084".equals(callformtype)) {
			resid = R.string.c020_app_name_query_shujucaiji_jiapei;
		}
		switch (message.what) {
		// Reached by cancel notices (what 100): shows the text, re-enables the button whose id is
		// in m_vid if that view exists, and restores the title.
		case 0: {
			PublicTools.displayToast((String) message.obj);
			Button b = (Button) findViewById(m_vid);
			if (b != null)
				b.setEnabled(true);
			PublicTools.setActivityTitleNew(C020_EventActivityNew.this, resid);
		}
			break;
		// Call 1 has loaded the parameters; success decides the next step per type. New reports
		// build their page (violation types also start an address lookup), feedback and
		// verification render the query data and chain call 4 for attachments, w009080 chains call
		// 6, and w009081–w009084 chain call 10.
		case 1:
			if (message.arg1 == 0) {
				if ("w009081".equals(callformtype)
						|| "w009082".equals(callformtype)
						|| "w009083".equals(callformtype)
						|| "w009084".equals(callformtype)) {
					// Title is "<function>-<business short name>-<value of QueryData[2]>"; for
					// w009081 the third part is dropped. Example: "对象采集-ABC-报名点一" versus
					// "对象采集-ABC".
					String title = this.getResources().getString(resid) + "-"
							+ bussforshort + "-"
							+ QueryData[2].split("!@!")[1];
					if ("w009081".equals(callformtype)) {
						title = this.getResources().getString(resid) + "-"
								+ bussforshort;
					}
					PublicTools.setActivityTitleNew(
							C020_EventActivityNew.this, title);
				} else {
					PublicTools.setActivityTitleNew(
							C020_EventActivityNew.this, getString(resid));
				}

				if ("w009040".equals(callformtype)
						|| "w009140".equals(callformtype)
						|| "w009050".equals(callformtype)
						|| "w009060".equals(callformtype)
						|| "w009070".equals(callformtype)) {
					initView(resid);
					if ("w009040".equals(callformtype)
							|| "w009140".equals(callformtype)) {
						startGetAddress();
					}
				} else if ("w009047".equals(callformtype)
						|| "w009057".equals(callformtype)
						|| "w009067".equals(callformtype)
						|| "w009077".equals(callformtype)
						|| "w009037".equals(callformtype)) {
					this.iniView(dataObject.toString());
					// Feedback pages show before their attachments arrive; call 4 later adds them
					// with setWebAttList.
					GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
							C020_EventActivityNew.this, 2);
					cExecutor.setID(4);
					cExecutor.setCallId(4);
					cExecutor.start();
				} else if ("w009080".equals(callformtype)) {
					GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
							C020_EventActivityNew.this, 0);
					cExecutor.setID(6);
					cExecutor.setCallId(6);
					cExecutor.start();
				} else if ("w009081".equals(callformtype)
						|| "w009082".equals(callformtype)
						|| "w009083".equals(callformtype)
						|| "w009084".equals(callformtype)) {
					GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
							C020_EventActivityNew.this, 0);
					cExecutor.setID(10);
					cExecutor.setCallId(10);
					cExecutor.start();
				}
			} else if (message.arg1 == -1) {
				PublicTools.setActivityTitleNew(C020_EventActivityNew.this,
						resid);
				PublicTools.showMessage(C020_EventActivityNew.this,
						(String) message.obj, "查询出错");
			} else {
				PublicTools.setActivityTitleNew(C020_EventActivityNew.this,
						(String) message.obj);
			}
			break;
		// Results of the three submit calls (2 reports, 5 collection, 7 feedback/verification). On
		// success the OK button deletes both image folders and the restored draft file, sets
		// result code 20 for the caller, and closes.
		case 2:
		case 5:
		case 7:
			if (message.arg1 == 0) {
				AlertDialog dialog = new AlertDialog.Builder(
						C020_EventActivityNew.this)
						.setTitle("信息")
						.setIcon(R.drawable.information)
						.setMessage((String) message.obj)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										PublicTools.delFile(ImagesPath);
										PublicTools.delFile(ImagesPath_tmp);
										if (xml2data != null) {
											PublicTools.delFile(xml2data.clickPath);
										}
										C020_EventActivityNew.this
												.setResult(20);
										backpress();
									}
								}).create();
				dialog.show();
			} else if (message.arg1 == 1) {
			} else if (message.arg1 == -1) {
				PublicTools.showMessage(C020_EventActivityNew.this,
						(String) message.obj, "保存出错");
			}
			break;
		// Address from call 3: the whole string becomes the address, because call 3 never appends
		// a "!@!road" part.
		case 3:
			if (message.arg1 == 0) {
				if ("w009040".equals(callformtype)
						|| "w009140".equals(callformtype)
						|| "w009050".equals(callformtype)
						|| "w009060".equals(callformtype)
						|| "w009070".equals(callformtype)) {
					PublicTools.setActivityTitleNew(
							C020_EventActivityNew.this, getString(resid));
					iniAddress(message.obj);
				}
			}
			break;
		// Attachment rows from call 4 become attObject and are pushed to the page. Clearing
		// m_bHideProgressDialog means later executors show their progress dialog again in
		// onREBegin.
		case 4:
			if (message.arg1 == 0) {
				PublicTools.setActivityTitleNew(C020_EventActivityNew.this,
						resid);
				if (message.obj != null) {
					Cursor cur = (Cursor) message.obj;
					iniAttaList_dispatch(cur);
				}
				//将附件信息传到页面
				webViewObject.webView.loadUrl("javascript:setWebAttList('"
						+ this.getAttObject().toString() + "')");

				m_bHideProgressDialog = false;
			} else if (message.arg1 == -1) {
				PublicTools.setActivityTitleNew(C020_EventActivityNew.this,
						resid);
				PublicTools.showMessage(C020_EventActivityNew.this,
						(String) message.obj, "查询出错");
			} else {
				PublicTools.setActivityTitleNew(C020_EventActivityNew.this,
						(String) message.obj);
			}
			break;
		// arg2 carries the number of earlier collection records, so the overwrite notice from call
		// 6 appears only when at least one exists.
		case 6:
			if (message.arg1 == 0) {
				PublicTools.setActivityTitleNew(C020_EventActivityNew.this,
						resid);
				if (message.obj != null && message.arg2 > 0) {
					PublicTools.showMessage(C020_EventActivityNew.this,
							(String) message.obj, "提示");
				}

				m_bHideProgressDialog = false;
			} else if (message.arg1 == -1) {
				PublicTools.setActivityTitleNew(C020_EventActivityNew.this,
						resid);
				PublicTools.showMessage(C020_EventActivityNew.this,
						(String) message.obj, "查询出错");
			} else {
				PublicTools.setActivityTitleNew(C020_EventActivityNew.this,
						(String) message.obj);
			}
			break;
		// Address from call 8 for report types fills the road-name field; a null or empty result
		// falls back to the server lookup in call 3.
		case 8:
			if (message.arg1 == 0 && ("w009040".equals(callformtype)||"w009140".equals(callformtype)||"w009050".equals(callformtype)||"w009060".equals(callformtype)||"w009070".equals(callformtype))) {
				PublicTools.setActivityTitleNew(C020_EventActivityNew.this,
						getString(resid));
				if (message.obj != null) {
					String sAddr = (String) message.obj;
					((EditText) findViewById(R.id.c020_etdaolumingcheng))
							.setText(sAddr);
					if ("".equals(sAddr)) {
						startGetAddress();
					}
				} else {
					startGetAddress();
				}
			}
			break;
		// The map image from call 9 is turned into a byte array and opened in the image viewer by
		// action name.
		case 9:
			if (message.arg1 == 0) {
				PublicTools.setActivityTitleNew(C020_EventActivityNew.this,
						getString(resid));
				if (message.obj != null) {
					Bitmap bmp = (Bitmap) message.obj;
					if (bmp != null) {
						Intent intentViewImage = new Intent(
								"bpower.mobile.w006200_report.C001_ViewImages");
						intentViewImage.putExtra("bmp",
								PublicTools.bitmap2Bytes(bmp));
						if (intentViewImage != null) {
							startActivity(intentViewImage);
						}
					}
				}
			} else if (message.arg1 == -1) {
				PublicTools.setActivityTitleNew(C020_EventActivityNew.this,
						resid);
				PublicTools.showMessage(C020_EventActivityNew.this,
						(String) message.obj, "查询出错");
			} else {
				PublicTools.setActivityTitleNew(C020_EventActivityNew.this,
						(String) message.obj);
			}
			break;
		// Call 10 success: retitles, warns when earlier collection rows exist (arg2 > 0), and ends
		// the pull-to-refresh animation on c001_lvviewatta.
		case 10:
			if (message.arg1 == 0) {
				if ("w009081".equals(callformtype)
						|| "w009082".equals(callformtype)
						|| "w009083".equals(callformtype)
						|| "w009084".equals(callformtype)) {
					String title = this.getResources().getString(resid) + "-"
							+ bussforshort + "-"
							+ QueryData[2].split("!@!")[1];
					if ("w009081".equals(callformtype)) {
						title = this.getResources().getString(resid) + "-"
								+ bussforshort;
					}
					PublicTools.setActivityTitleNew(
							C020_EventActivityNew.this, title);
				} else {
					PublicTools.setActivityTitleNew(
							C020_EventActivityNew.this, resid);
				}

				// 查询出数据
				if (message.obj != null && message.arg2 > 0) {
					PublicTools.showMessage(C020_EventActivityNew.this,
							"该驾培数据已经采集，重新采集会覆盖原先采集的数据！", "提示");
				}
				((PullToRefreshListView) findViewById(R.id.c001_lvviewatta))
						.onRefreshComplete();
				m_bHideProgressDialog = false;
			} else if (message.arg1 == -1) {
				PublicTools.setActivityTitleNew(C020_EventActivityNew.this,
						resid);
				PublicTools.showMessage(C020_EventActivityNew.this,
						(String) message.obj, "查询出错");
			} else {
				PublicTools.setActivityTitleNew(C020_EventActivityNew.this,
						(String) message.obj);
			}
			break;
		// Call 11 sends "address!@!road" after a map pick; iniAddress splits it. Failure and
		// progress texts are both shown as toasts.
		case 11:
			System.out.println("case 11");
			if (message.arg1 == 0) {
				System.out.println("the mes is " + (String) message.obj);
				iniAddress((String) message.obj);
			} else if (message.arg1 == -1) {
				PublicTools.displayLongToast((String) message.obj);
			} else {
				PublicTools.displayLongToast((String) message.obj);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Returns the text between the first "<name>" and the first "</name>" in m_result, or "" when
	 * m_result is null or empty. Example: "<车牌号>A1</车牌号>" with "车牌号" gives "A1". Both tags must be
	 * present, or the computed range is invalid and substring throws.
	 */
	public String getXmlSubString(String subName) {
		String result = "";
		if (m_result != null && !"".equals(m_result)) {
			result = m_result.substring(m_result.indexOf("<" + subName + ">")
					+ ("<" + subName + ">").length(),
					m_result.indexOf("</" + subName + ">"));
		}
		return result;
	}

	// 将提交的页面参数组装
	private String genParams() {
		StringBuffer sParams = new StringBuffer();
		String paramResult = m_result.replace("<案件地点>", "<道路名称>").replace("</案件地点>", "</道路名称>");
		sParams.append("<数据项>")
				.append(paramResult)
				.append(genParam("计划编号", m_PlanID))
				.append("</数据项>");
		return sParams.toString();
	}

	// 将提交的页面采集点位参数组装
	private String genParams_caijidian() {
		StringBuffer sParams = new StringBuffer();
		sParams.append("<外系统对象编号>")
				.append(QueryData[0].split("!@!")[1])
				.append("</外系统对象编号>");
		sParams.append("<对象类型>");

		// w009081 is tested by a separate if; the else-if chain below matches none of its codes
		// for w009081, so exactly one type string is appended for each collection code.
		if ("w009081".equals(callformtype))
			sParams.append("驾培_总部");
		if ("w009082".equals(callformtype))
			sParams.append("驾培_报名点");
		else if ("w009083".equals(callformtype))
			sParams.append("驾培_训练场");
		else if ("w009084".equals(callformtype))
			sParams.append("驾培_理论教室");
		else if ("w009080".equals(callformtype))
			sParams.append("维修厂");

		sParams.append("</对象类型>");

		if (pointAdapter != null) {//将在地图上标记的点坐标组装
			List<PoistionInfor> pointList = new ArrayList<PoistionInfor>();
			PoistionInfor aitem;
			int iCount = 0, i;
			pointList = pointAdapter.getList();
			if (pointList != null)
				iCount = pointList.size();
			sParams.append("<采集数据>");
			// One <数据项> per marked point, holding name, latitude, longitude and time in list
			// order.
			for (i = 0; i < iCount; i++) {
				aitem = pointList.get(i);
				sParams.append("<数据项>").append("<采集点名称>")
						.append(aitem.getTitle()).append("</采集点名称>")
						.append("<纬度>").append(aitem.getLat()).append("</纬度>")
						.append("<经度>").append(aitem.getLng()).append("</经度>")
						.append("<时间>").append(aitem.getTime()).append("</时间>")
						.append("</数据项>");
			}
			sParams.append("</采集数据>");

		}

		return sParams.toString();
	}

	// 根据返回的地址和道路信息设置页面地址
	private void iniAddress(Object obj) {
		System.out.println("iniAddress");
		if (obj != null) {
			System.out.println("obj is " + (String) obj);
			String sAddress = "", sRoad = "";
			String[] temp = ((String) obj).split("!@!");
			if (temp.length > 0) {
				sAddress = temp[0];
				if ("null".equals(sAddress))
					sAddress = "";
			}

			if (temp.length > 1) {
				sRoad = temp[1];
				if ("null".equals(sRoad))
					sRoad = "";
			}
			sAddress = sAddress.replace("\\", "");
			sRoad.replace("\\", "、");
			if (webViewObject.webView != null && sAddress != null
					&& !"".equals(sAddress)) {
				webViewObject.webView.loadUrl("javascript:setAddress('"
						+ sAddress + "')");
			}
		}

	}

	// 将提交的数据组装
	private String genParams_fankui(String stbale, boolean bpass) {
		StringBuffer sParams = new StringBuffer();
		sParams.append("<数据项>");
		if ("事件台帐".equals(stbale)) {
			sParams.append(genParam("是否通过", bpass ? "是" : "否"))
					.append(genParam("核查时间", PublicTools.getServerTime()))
					.append(genParam("核查人员",
							ClientKernel.getKernel().getUserName()))
					.append(genParam("核查人员编号",
							ClientKernel.getKernel().getUserNum()))
					.append(genParam("核查单位名称",
							ClientKernel.getKernel().getUserOrg()))
					.append(genParam("核查单位编号", "0"))
					.append(genParam("状态", bpass ? "已核查" : "处理中"))
					.append(genParam("进入环节时间", PublicTools.getServerTime()))
					.append(genParam("当前单位名称", ""))
					.append(genParam("当前单位编号", ""))
					.append(genParam("当前用户名称",
							ClientKernel.getKernel().getUserName()))
					.append(genParam("当前用户编号",
							ClientKernel.getKernel().getUserNum()))
					.append(genParam("上一环节", "已处理"))
					.append(genParam("上一环意见", m_result))
					.append(genParam("核查结果", m_result));
		} else {
			sParams.append(genParam("台帐", stbale))
					.append(genParam("处理意见", m_result));
		}

		sParams.append("</数据项>");
		System.out.println(sParams.toString());
		return sParams.toString();
	}

	// 将提交的数据组装
	private String genParams_yongdu() {
		String paramResult = m_result.replace("<案件地点>", "<道路名称>").replace("</案件地点>", "</道路名称>");
		StringBuffer sParams = new StringBuffer();
		sParams.append("<数据项>")
				.append(paramResult);
		sParams.append(genParam("计划编号", m_PlanID))
				.append("</数据项>");
		return sParams.toString();
	}

	/**
	 * Positional format reuses the field name for both tags. Example: genParam("状态","已核查") gives
	 * "<状态>已核查</状态>".
	 */
	private String genParam(String sfield, String svalue) {
		return String.format("<%1$s>%2$s</%1$s>", sfield, svalue);
	}

	/**
	 * Draws a red, bold, 20-pixel stamp directly onto bmp, so bmp must be mutable. Landscape or
	 * square images get the text at (20, ntop); portrait images get it along a vertical path from
	 * (0,0) to (0,500), offset 20 along the path and ntop minus the width across it.
	 */
	private void setTextToBmp(Bitmap bmp, String txt, int ntop) {
		if (bmp == null || txt == null)
			return;
		Canvas canvasTmp = new Canvas(bmp);
		canvasTmp.drawColor(Color.TRANSPARENT);
		Paint p = new Paint();
		Typeface font = Typeface.create("宋体", Typeface.BOLD);
		p.setColor(Color.RED);
		p.setTypeface(font);
		p.setTextSize(20);

		canvasTmp.drawBitmap(bmp, 0.0f, 0.0f, p);
		if (bmp.getWidth() >= bmp.getHeight()) {
			canvasTmp.drawText(txt, 20, ntop, p);
		} else {
			Path path = new Path();
			path.lineTo(0, 500);
			canvasTmp.drawTextOnPath(txt, path, 20, ntop - bmp.getWidth(), p);
		}

		canvasTmp.save(Canvas.ALL_SAVE_FLAG);

		canvasTmp.restore();
	}

	/**
	 * Fallback used when setTextToBmp throws: it creates a new mutable bitmap of the same size and
	 * config and draws the stamp on it, so the source bitmap need not be mutable.
	 */
	private void setTextToBmp2(Bitmap bmptmp, String txt, int ntop) {
		if (bmptmp == null || txt == null)
			return;
		Bitmap bmp = Bitmap.createBitmap(bmptmp.getWidth(),
				bmptmp.getHeight(), bmptmp.getConfig());

		if (bmp == null) {
			PublicTools.displayLongToast("图片格式错误");
		} else {

			Canvas canvasTmp = new Canvas(bmp);
			canvasTmp.drawColor(Color.TRANSPARENT);
			Paint p = new Paint();
			Typeface font = Typeface.create("宋体", Typeface.BOLD);
			p.setColor(Color.RED);
			p.setTypeface(font);
			p.setTextSize(20);

			canvasTmp.drawBitmap(bmp, 0.0f, 0.0f, p);
			if (bmp.getWidth() >= bmp.getHeight()) {
				canvasTmp.drawText(txt, 20, ntop, p);
			} else {
				Path path = new Path();
				path.lineTo(0, 500);
				canvasTmp.drawTextOnPath(txt, path, 20, ntop - bmp.getWidth(),
						p);
			}

			canvasTmp.save(Canvas.ALL_SAVE_FLAG);

			canvasTmp.restore();
		}
	}

	/**
	 * 申报道路页面查询数据解析
	 */
	private void iniShenPiQueryData() {
		JSONObject jsonObject;
		if ("w009280".equals(callformtype)) {
			for (int i = 0; i < QueryData.length; i++) {
				String value = "", col = "";
				col = QueryData[i].split(":")[0];

				if (QueryData[i].split(":").length > 1) {
					value = QueryData[i].split(":")[1];
				}
				if ("null".equals(value)) {
					value = "";
				}
				// Each field except _id becomes a {"key","value"} string read by the page in order
				// through getElementObject.
				if (!"_id".equals(col)) {
					jsonObject = new JSONObject();
					try {
						jsonObject.put("key", col);
						jsonObject.put("value", value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					this.ElementObjectList.add(jsonObject.toString());
				}

			}
		} else if ("w009281".equals(callformtype)) {
			// For w009281 all fields go into one object. A second entry whose value is "不许可"
			// switches two column labels to their refusal wording and stops after 备注, so the
			// fields after it are left out.
			boolean isNotOk = false;
			JSONArray jsonArray = new JSONArray();
			String sOrder = "";
			jsonObject = new JSONObject();
			for (int j = 0; j < QueryData.length; j++) {
				String value = "", col = "";
				col = QueryData[j].split(":")[0];

				if (QueryData[j].split(":").length > 1) {
					value = QueryData[j].split(":")[1];
				}
				if ("null".equals(value)) {
					value = "";
				}
				if (j == 1 && "不许可".equals(value)) {
					isNotOk = true;
				}
				try {
					if (isNotOk) {
						if (col.startsWith("准予行政许可的非道路标志版面内容")) {
							col = "申请的非道路标志版面内容";
						} else if (col.startsWith("准予行政许可决定书文号")) {
							col = "不予行政许可决定书文号";
						}
					}
					// The order string lists every column after the first, comma-joined with the
					// trailing comma cut. Example: columns _id, 结果, 备注 give "结果,备注".
					if (j != 0)
						sOrder += col + ",";
					jsonObject.put(col, value);
					if ("备注".equals(col) && isNotOk) {// 如果不通过则不显示后面多余的数据项
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			jsonArray.put(jsonObject);// 将多个选择的数据项添加进一个jsonarray

			if (sOrder.length() > 0) {
				sOrder = sOrder.substring(0, sOrder.length() - 1);
			}
			try {
				ElementObject.put("key", "list");
				ElementObject.put("value", jsonArray);
				ElementObject.put("order", sOrder);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化查询页面数据，将查询得到的数据解析成json
	 */
	private void iniQueryData() {
		JSONArray jsonArray = new JSONArray();
		JSONArray jsonArray2 = new JSONArray();

		System.out.println("QueryData length is " + QueryData.length);
		for (int i = 0; i < QueryData.length; i++) {
			System.out.println("the qd is " + QueryData[i]);
			String[] temp;
			if (QueryData[i] != null && QueryData[i].indexOf("!@!") > -1)
				temp = QueryData[i].split("!@!");
			else
				temp = QueryData[i].split("\":\"");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("key", temp[0].replace("\"", ""));
				jsonObject.put("type", "label");
				if (temp.length > 1)
					jsonObject.put("value", temp[1].replace("\"", ""));
				else
					jsonObject.put("value", "");
				jsonObject.put("order", i);
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("e is " + e.getMessage());
			}
			jsonArray.put(jsonObject);// 将多个选择的数据项添加进一个jsonarray
		}

		// The page gets one button, "取消", with an empty handler; pressing it reaches
		// callFunction("取消") and closes the activity.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("text", "取消");
			jsonObject.put("handler", "");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		jsonArray2.put(jsonObject);// 将所有按钮添加进jsonarray
		// Feedback types add a select field for the opinion template with order -1; its options
		// are the array iniCombox_weifa stores in dataObject.
		if ("w009047".equals(callformtype)
				|| "w009057".equals(callformtype)
				|| "w009067".equals(callformtype)
				|| "w009077".equals(callformtype)) {
			jsonObject = new JSONObject();
			try {
				jsonObject.put("key", "处理意见模板");
				jsonObject.put("type", "select");
				jsonObject.put("value", "");
				jsonObject.put("order", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}

		try {
			dataObject.put("list", jsonArray);
			dataObject.put("items", jsonArray2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 违法
	 */
	private void iniAttaList_weifa() {
		attaAdapter = new AttachAdapter(C020_EventActivityNew.this);
	}

	/**
	 * 初始化附件列表，将查询到的附件解析成json
	 * 
	 * @param cur
	 */
	private void iniAttaList_dispatch(Cursor cur) {
		JSONArray propertyArray = new JSONArray();
		JSONArray dataArray = new JSONArray();

		int icount = cur.getCount();
		String[] arrayurl = new String[icount];
		String[] arrayfile = new String[icount];
		cur.moveToFirst();
		int i;
		if (cur != null && cur.getCount() > 0) {
			// The cursor is kept so attItemClick can rebuild the URL and file lists when the user
			// taps an attachment.
			attCursor = cur;
			System.out.println("before loop");
			for (i = 0; i < cur.getColumnCount(); i++) {
				JSONObject jsonObject = new JSONObject();
				String name = cur.getColumnName(i);
				if ("_id".equals(name)) {
					name = "id";
				}
				try {
					System.out.println("name is " + name);
					jsonObject.put("key", name);
					jsonObject.put("order", i);
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println(e.getMessage());
				}
				propertyArray.put(jsonObject);
			}
			cur.moveToFirst();
			for (i = 0; i < icount; i++) {
				JSONObject jsonObject = new JSONObject();
				String sfaultid = cur.getString(2);
				String surl = cur.getString(0);
				String sfilename = SysUtils.ExtractFileName(surl);
				int ipos = sfilename.indexOf(".");
				String sfiletype = sfilename.substring(ipos + 1);
				try {
					jsonObject.put("id", sfilename);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String sfile = "";
				if ("jpg".equals(sfiletype)) {
					// A folder dir_img/<event id> is created for every jpg row, giving the image
					// viewer a local place for the file.
					String sPath = String.format("%s%s/%s",
							PublicTools.PATH_BPOWER, "dir_img", sfaultid);
					File out = new File(sPath);
					if (!out.exists()) {
						out.mkdirs();
					}
					sfile = String.format("%s%s/%s/%s", PublicTools.PATH_BPOWER,
							"dir_img", sfaultid, sfilename);
					dataArray.put(jsonObject);
				}

				arrayurl[i] = surl;
				arrayfile[i] = sfile;
				cur.moveToNext();
			}
			try {
				attObject.put("property", propertyArray);
				attObject.put("data", dataArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Background worker for every remote step; callId selects the branch in internalRun, and each
	 * branch reports back through sendUserMessage, which onREUser turns into handleGui calls.
	 * bTaskSubmit chooses background versus direct submission, and bPass feeds the verification
	 * record in call 7.
	 */
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
		private boolean bTaskSubmit = false;
		private boolean bPass = true;

		public void setTaskSubmit(boolean value) {
			bTaskSubmit = value;
		}

		public void setHeChaPass(boolean value) {
			bPass = value;
		}

		/**
		 * Marker title and coordinates for call 9's map image; they default to null when not set.
		 */
		private String title, lat, lng;
		private int callId = 0;

		public void setCallId(int value) {
			callId = value;
		}

		@Override
		public void setTitle(String value) {
			title = value;
		}

		public void setLat(String value) {
			lat = value;
		}

		public void setLng(String value) {
			lng = value;
		}

		public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc,
				int nFlags) {
			super(ClientKernel.getKernel(), C020_EventActivityNew.this, iProc,
					nFlags);
		}

		/**
		 * Always returns 0 except after a cancel, which returns -1; success and failure reach the
		 * UI only through arg1 of the messages. Any exception escaping a branch is reported as a
		 * -1 message for the current call.
		 */
		@Override
		protected int internalRun() {
			StringBuffer sErrMsg = null;
			try {
				switch (callId) {
				// Call 1 loads per-user settings: photo size, JPEG quality, submission mode,
				// address and map modes, the required collection points, and for report types the
				// current address.
				case 1:
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("巡查", "正在查询照片分辨率...");
						sendUserMessage(callId + 100, "正在查询照片分辨率...",
								1, 0);
						try {
							m_width = (int) Integer
									.valueOf(ClientKernel.getKernel()
											.getUserPropertyStr(
													getString(R.string.c001_photox)));
							m_height = (int) Integer.valueOf(ClientKernel
									.getKernel().getUserPropertyStr(
											getString(R.string.c001_photoy)));
						} catch (Exception e) {
							m_width = 0;
							m_height = 0;
						}
						// Fallback size parsed from "宽x高". Example: "600x800" has 'x' at 3, giving
						// width 600 and height 800, which are cached back into the user
						// properties. A missing or one-character value gives 480x640; a value
						// without 'x' leaves 0, and onActivityResult then uses 480x640.
						if (m_width == 0 || m_height == 0) {
							String sParam = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.照片分辨率");
							if (sParam != null && sParam.length() > 1) {
								int k = sParam.indexOf('x');
								if (k > 0) {
									m_width = (int) Integer.valueOf(sParam
											.substring(0, k));
									m_height = (int) Integer.valueOf(sParam
											.substring(k + 1));
									ClientKernel.getKernel()
											.setUserPropertyStr(
													getString(R.string.c001_photox),
													String.valueOf(m_width));
									ClientKernel.getKernel()
											.setUserPropertyStr(
													getString(R.string.c001_photoy),
													String.valueOf(m_height));
								}
							} else {
								m_width = 480;
								m_height = 640;
							}
						}
						try {
							String svalue;
							svalue = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.压缩质量");
							m_quality = Integer
									.valueOf(svalue != null ? svalue : "60");
						} catch (Exception e) {
							m_quality = 60;
						}

						m_submittype = ClientKernel.getKernel()
								.getUserPropertyStr("全局参数.提交方式");
						if (m_submittype == null) {
							m_submittype = "1";
						}
						m_getaddresstype = ClientConst.getAddressType(true);
						if (m_getaddresstype == null) {
							m_getaddresstype = "0";
						}

						m_getshowmaptype = ClientConst.getShowMapType(true);
						if (m_getshowmaptype == null) {
							m_getshowmaptype = "0";
						}

						if ("w009080".equals(callformtype)) {
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.维修厂必须采集点");
							if (m_bixucaijidian != null
									&& !"".equals(m_bixucaijidian)) {
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						} else if ("w009081".equals(callformtype)) {
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.驾培总部必须采集点");
							if (m_bixucaijidian != null
									&& !"".equals(m_bixucaijidian)) {
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						} else if ("w009082".equals(callformtype)) {
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.驾培报名点必须采集点");
							if (m_bixucaijidian != null
									&& !"".equals(m_bixucaijidian)) {
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						} else if ("w009083".equals(callformtype)) {
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.驾培训练场必须采集点");
							if (m_bixucaijidian != null
									&& !"".equals(m_bixucaijidian)) {
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						} else if ("w009084".equals(callformtype)) {
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.驾培理论教室必须采集点");
							if (m_bixucaijidian != null
									&& !"".equals(m_bixucaijidian)) {
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						}

						StringBuffer sAddress = new StringBuffer();
						if ("w009040".equals(callformtype)
								|| "w009140".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {
							// Location order: GPS first; if latitude or longitude is 0, the
							// current cell tower is used instead (flag 1) and looked up by cell.
							// Cancel is checked before and after the remote lookup so a cancel
							// stops the branch promptly.
							if ("0".equals(m_getaddresstype)) {
								PublicTools.logDebug("报障", "正在从服务器获取地址...");
								sendUserMessage(callId + 100, "正在从服务器获取地址...",
										1, 0);
								BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
								double dblLat, dblLng;
								dblLat = 0;
								dblLng = 0;
								int iCid, iLac, iMnc;
								iCid = iLac = iMnc = 0;
								int flag = 0;
								if (m_bCancel) {
									sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
									return -1;
								}
								if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
									if (cGPSInfo != null) {
										dblLat = cGPSInfo.Latitude;
										dblLng = cGPSInfo.Longitude;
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
									sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
									return -1;
								}
								switch (flag) {
								case 0:
									MobileManager.GetAddress(this, dblLat,
											dblLng, sAddress);
									break;
								case 1:
									MobileManager.GetBSAddr(this, iMnc, iLac,
											iCid, sAddress);
									break;
								}// switch

								if (m_bCancel) {
									sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
									return -1;
								}
							}
						}
						// sAddress is never null here, so report types get the address text
						// (possibly "") and other types get a fixed done message; handleGui case 1
						// treats either as success.
						String s_onesh = null;
						if ("w009040".equals(callformtype)
								|| "w009140".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {
							if (sAddress != null)
								s_onesh = sAddress.toString();
						} else {
							if (sAddress != null)
								s_onesh = "初始化参数完毕";
						}
						sendUserMessage(callId + 100, s_onesh, 0, 0);
					}
					break;
				// Call 2 submits a new report. The function name and payload depend on the type;
				// m_guid is created once in onCreate, so repeated submissions from one activity
				// reuse the same id.
				case 2:// 提交事件基本信息
				{
					String sfunc = "违法案件";
					String sparam = "";
					if ("w009040".equals(callformtype)
							|| "w009140".equals(callformtype)) {
						sfunc = "违法案件";
						sparam = genParams();
					} else if ("w009050".equals(callformtype)) {
						sfunc = "拥堵报告";
						sparam = genParams_yongdu();
					} else if ("w009060".equals(callformtype)) {
						sfunc = "慢行交通";
						sparam = genParams_yongdu();
					} else if ("w009070".equals(callformtype)) {
						sfunc = "路内停车";
						sparam = genParams_yongdu();
					}
					String step = "报障";
					PublicTools.logDebug("巡查",
							String.format("正在保存%s数据...", sfunc));
					sendUserMessage(callId + 100,
							String.format("正在保存%s数据...", sfunc),
							1, 0);
					GenRpcDataPacket rpcdata;
					try {
						rpcdata = new GenRpcDataPacket(sfunc, sparam, step,
								null, "", "", m_guid);
					} catch (Exception e) {
						sendUserMessage(callId + 100,
								String.format("保存%s数据失败，原因：%s", sfunc,
										e.getMessage()),
								-1, 0);
						break;
					}
					// attaList is attached as is; submit2Server has already refused non-collection
					// types whose list is empty.
					if (attaList != null) {
						rpcdata.setAttach(attaList);
					}
					sErrMsg = new StringBuffer();
					int ret;
					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					rpcdata.setTaskSubmit(bTaskSubmit);
					rpcdata.setGongNengXiang(callformtype);
					rpcdata.setGuZhangID("");
					ret = rpcdata.rpcSaveData(this, sErrMsg);
					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					// ret 0 means saved; the text differs for background submission, which the
					// user can follow in the transfer manager. Any other value reports sErrMsg as
					// a -1 failure.
					if (ret == 0) {
						if (bTaskSubmit) {
							PublicTools
									.logDebug(
											"巡查",
											String.format(
													"%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
													sfunc));
							sendUserMessage(
									callId + 100,
									String.format(
											"%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
											sfunc), 0,
									0);
						} else {
							PublicTools.logDebug("巡查", String.format(
									"%s信息已成功提交至服务器!", sfunc));
							sendUserMessage(callId + 100, String.format(
									"%s信息已成功提交至服务器!", sfunc),
									0, 0);
						}
					} else {
						PublicTools.logDebug("巡查", String.format(
								"保存%s数据失败，原因：%s", sfunc, sErrMsg.toString()));
						sendUserMessage(callId + 100, String.format(
								"保存%s数据失败，原因：%s", sfunc,
								sErrMsg.toString()), -1, 0);
					}
				}
					break;
				// Call 3 repeats the address lookup from call 1 for report types without checking
				// m_getaddresstype; other types send a null address.
				case 3:
					if (ClientKernel.getKernel() != null) {
						StringBuffer sAddress = new StringBuffer();
						if ("w009040".equals(callformtype)
								|| "w009140".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {
							PublicTools.logDebug("报障", "正在从服务器获取地址...");
							sendUserMessage(callId + 100, "正在从服务器获取地址...",
									1, 0);
							BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
							double dblLat, dblLng;
							dblLat = 0;
							dblLng = 0;
							int iCid, iLac, iMnc;
							iCid = iLac = iMnc = 0;
							int flag = 0;
							if (m_bCancel) {
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
								return -1;
							}
							if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
								if (cGPSInfo != null) {
									dblLat = cGPSInfo.Latitude;
									dblLng = cGPSInfo.Longitude;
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
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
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
							}// switch

							if (m_bCancel) {
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
								return -1;
							}
						}
						String s_onesh = null;
						if ("w009040".equals(callformtype)
								|| "w009140".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {
							if (sAddress != null)
								s_onesh = sAddress.toString();
						}
						sendUserMessage(callId + 100, s_onesh, 0, 0);
					}
					break;
				// Call 4 loads the attachment rows of the current event into a local dataset and
				// posts a cursor over it.
				case 4:
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("C020_EventActivity",
								"正在获取附件数量...");
						sendUserMessage(callId + 100, "正在获取附件数量...",
								1, 0);
						StringBuffer sParam = new StringBuffer();
						String attachID = "";
						// Fallback event id from the first entry starting with "\"id\"", taking
						// the text after its first ':' with quotes removed.
						for (int i = 0; i < QueryData.length; i++) {
							System.out.println("the qrydata is "
									+ QueryData[i]);
							if (QueryData[i].startsWith("\"id\"")) {
								attachID = QueryData[i].split(":")[1]
										.replace("\"", "");
								break;
							}
						}
						sParam.append("select 存放位置,环节,事件id from 事件附件台帐")
								.append(" where (事件id='");

						// 单引号转义，防止拼接SQL被注入
						if ("w009047".equals(callformtype)
								|| "w009057".equals(callformtype)
								|| "w009067".equals(callformtype)
								|| "w009077".equals(callformtype)) {
							// Single quotes are doubled before the id is concatenated into the
							// query. Example: O'K becomes O''K.
							sParam.append(QueryData[2].split("!@!")[1].replace("'", "''"));
						} else if ("w009037".equals(callformtype)) {
							sParam.append(QueryData[0].split("!@!")[1].replace("'", "''"));
						} else {
							sParam.append(attachID.replace("'", "''"));
						}
						sParam.append("') ");
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "",
								"事件附件台帐",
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
						// A count of -1 means the query failed; 0 or more posts a cursor over the
						// local result ordered by _id.
						if (icount > -1) {
							Cursor cursor = cExport
									.query(new String[] { "_id" });
							sendUserMessage(callId + 100, cursor, 0, 0);// 将附件查询结果发送到界面进行设置
						} else {
							PublicTools.logDebug("C020_EventActivity",
									String.format("获取附件数量失败，原因：%s",
											cQryParam.ErrMsg));
							sendUserMessage(callId + 100, String.format(
									"获取附件数量失败，原因：%s", cQryParam.ErrMsg),
									-1, 0);
						}
					}
					break;
				// Call 5 submits collection data with the adapter's attachments. Exceptions inside
				// are only logged in debug builds; iret then stays -1 and the failure message is
				// sent.
				case 5:
				// 提交数据采集信息
				{
					sErrMsg = new StringBuffer();
					String sfunc = "数据采集";
					PublicTools.logDebug("数据采集",
							String.format("正在保存%s数据...", sfunc));
					sendUserMessage(callId + 100,
							String.format("正在保存%s数据...", sfunc),
							1, 0);
					int iret = -1;
					try {
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消", 0, 0);
							return -1;
						}
						GenRpcDataPacket rpcdata;
						try {
							rpcdata = new GenRpcDataPacket(sfunc,
									genParams_caijidian(), "", null, "", "",
									m_guid);
						} catch (Exception e) {
							sendUserMessage(callId + 100,
									String.format("保存%s数据失败，原因：%s", sfunc,
											e.getMessage()),
									-1, 0);
							break;
						}
						if (attaAdapter != null) {
							rpcdata.setAttach(attaAdapter.getList());
						}
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消", 0, 0);
							return -1;
						}
						rpcdata.setTaskSubmit(bTaskSubmit);
						rpcdata.setGongNengXiang(callformtype);
						rpcdata.setGuZhangID("");
						iret = rpcdata.rpcSaveData(this, sErrMsg);
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消", 0, 0);
							return -1;
						}
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消", 0, 0);
							return -1;
						}
					} catch (Exception e) {
						if (BPowerObject._DEBUG) {
							String smsg = String.format(
									"%s:保存%s数据失败，原因：%s", sfunc, sfunc,
									sErrMsg.toString());
							ClientConst.logMsg(smsg);
						}
					}
					if (iret == 0) {
						if (bTaskSubmit) {
							PublicTools
									.logDebug(
											"数据采集",
											String.format(
													"%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
													sfunc));
							sendUserMessage(
									callId + 100,
									String.format(
											"%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
											sfunc), 0,
									0);
						} else {
							PublicTools.logDebug("数据采集", String.format(
									"%s信息已成功提交至服务器!", sfunc));
							sendUserMessage(callId + 100, String.format(
									"%s信息已成功提交至服务器!", sfunc),
									0, 0);
						}
					} else {
						PublicTools.logDebug("数据采集", String.format(
								"保存%s数据失败，原因：%s", sfunc, sErrMsg.toString()));
						sendUserMessage(callId + 100, String.format(
								"保存%s数据失败，原因：%s", sfunc,
								sErrMsg.toString()), -1, 0);
					}
				}
					break;
				// Call 6 counts earlier collection records for this object; the count travels in
				// arg2, and null text with 0 means none were found.
				case 6:// 查询该维修厂是否已经采集点
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("C020_EventActivity",
								"正在查询数据是否已经采集...");
						sendUserMessage(callId + 100, "正在查询数据是否已经采集...",
								1, 0);
						StringBuffer sParam = new StringBuffer();
						sParam.append("select 外系统对象编号  from 对象采集记录表")
								.append(" where (外系统对象编号='")
								.append(QueryData[0].split("!@!")[1].replace("'", "''"))
								.append("') ");
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "",
								"对象采集记录表",
								null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						if (m_bCancel) {
							sendUserMessage(100, "查询数据否已经采集已被您取消", 0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "查询数据否已经采集已被您取消", 0, 0);
							return -1;
						}
						if (icount > -1) {
							if (icount > 0) {
								sendUserMessage(
										callId + 100,
										"该维修厂数据已经采集，重新采集会覆盖原先采集的数据！",
										0, icount);
							} else {
								sendUserMessage(callId + 100, null, 0, 0);
							}
						} else {
							PublicTools.logDebug("C020_EventActivity",
									String.format("获取附件数量失败，原因：%s",
											cQryParam.ErrMsg));
							sendUserMessage(callId + 100, String.format(
									"获取附件数量失败，原因：%s", cQryParam.ErrMsg),
									-1, 0);
						}
					}
					break;
				// Call 7 submits feedback or verification. Feedback uses the fault id from
				// QueryData[0] and the ledger id from QueryData[2]; verification takes the event
				// id from QueryData[0], an empty fault id and table 事件台帐, which selects the
				// detailed record in genParams_fankui.
				case 7:
					// 提交反馈处理或核查信息
				{
					sErrMsg = new StringBuffer();
					String stepname = "";
					String sFuncName = "";
					String sTable = "";
					System.out.println("QueryData is " + QueryData[0]);
					System.out.println("QueryData is " + QueryData[1]);
					String sFaultId = QueryData[0].split("!@!")[1]; // 故障id
					String sEventId = QueryData[2].split("!@!")[1]; // 台账id
					if ("w009047".equals(callformtype)
							|| "w009057".equals(callformtype)
							|| "w009067".equals(callformtype)
							|| "w009077".equals(callformtype)) {
						stepname = "修复";
						sFuncName = "路政反馈处理";
					} else if ("w009037".equals(callformtype)) {
						stepname = "核查";
						sFuncName = "案件核查";
						sTable = "事件台帐";
						sEventId = QueryData[0].split("!@!")[1];
						sFaultId = "";
					}

					if ("w009047".equals(callformtype)) {
						sTable = "违法案件";
					} else if ("w009057".equals(callformtype)) {
						sTable = "拥堵报告";
					} else if ("w009067".equals(callformtype)) {
						sTable = "慢行交通";
					} else if ("w009077".equals(callformtype)) {
						sTable = "路内停车";
					}

					PublicTools.logDebug(sFuncName,
							String.format("正在保存%s数据...", sFuncName));
					sendUserMessage(callId + 100,
							String.format("正在保存%s数据...", sFuncName),
							1, 0);
					int iret = -1;
					try {
						GenRpcDataPacket rpcdata = new GenRpcDataPacket(
								sFuncName,
								genParams_fankui(sTable, bPass), stepname, null,
								sFaultId, sEventId, m_guid);
						if (attaAdapter != null) {
							rpcdata.setAttach(attaAdapter.getList());
						}
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消", 0, 0);
							return -1;
						}
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消", 0, 0);
							return -1;
						}
						rpcdata.setTaskSubmit(bTaskSubmit);
						rpcdata.setGongNengXiang(callformtype);
						rpcdata.setGuZhangID("");
						iret = rpcdata.rpcSaveData(this, sErrMsg);
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消", 0, 0);
							return -1;
						}
					} catch (Exception e) {
						if (BPowerObject._DEBUG) {
							String smsg = String.format(
									"%s:保存%s数据失败，原因：%s", sFuncName, sFuncName,
									sErrMsg.toString());
							ClientConst.logMsg(smsg);
						}
					}
					if (iret == 0) {
						if (bTaskSubmit) {
							PublicTools.logDebug(sFuncName,
									"已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态");
							sendUserMessage(callId + 100,
									"已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态",
									0, 0);
						} else {
							PublicTools.logDebug(sFuncName, String.format(
									"%s信息已成功提交至服务器!", sFuncName));
							sendUserMessage(callId + 100, String.format(
									"%s信息已成功提交至服务器!", sFuncName),
									0, 0);
						}
					} else {
						PublicTools.logDebug(sFuncName, String.format(
								"保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()));
						sendUserMessage(callId + 100, String.format(
								"保存%s数据失败，原因：%s", sFuncName,
								sErrMsg.toString()), -1, 0);
					}

				}
					break;
				// Call 8 resolves a text address from GPS through PublicTools; debug builds use
				// fixed coordinates instead of the device fix. Longitude is passed before
				// latitude.
				case 8:
					if (ClientKernel.getKernel() != null) {
						String sAddress = null;
						if ("w009040".equals(callformtype)
								|| "w009140".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {
							PublicTools.logDebug("报障", "正在从百度服务器获取地址...");
							sendUserMessage(callId + 100, "正在从百度服务器获取地址...",
									1, 0);
							BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
							if (m_bCancel) {
								sendUserMessage(100, "从百度服务器获取地址已经被您取消", 0, 0);
								return -1;
							}
							if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)
									|| BPowerObject._DEBUG) {
								double dblLat = 0;
								if (BPowerObject._DEBUG) {
									dblLat = 22.5348;
									double dblLng = 114.0082;
									sAddress = PublicTools
											.getBaiduAddressByLngLat(
													String.valueOf(dblLng),
													String.valueOf(dblLat));
								} else {
									if (cGPSInfo != null) {
										dblLat = cGPSInfo.Latitude;
										double dblLng = cGPSInfo.Longitude;
										sAddress = PublicTools
												.getBaiduAddressByLngLat(
														String.valueOf(dblLng),
														String.valueOf(dblLat));
									}
								}
							}
						}
						String s_onesh = null;
						if ("w009040".equals(callformtype)
								|| "w009140".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {
							if (sAddress != null)
								s_onesh = sAddress;
						}
						sendUserMessage(callId + 100, s_onesh, 0, 0);
					}
					break;
				// Call 9 fetches an 800x800 marked map image at zoom 16 for lng/lat and title;
				// debug builds use fixed values.
				case 9:
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("报障", "正在从百度服务器获取位置地图...");
						sendUserMessage(callId + 100, "正在从百度服务器获取位置地图...",
								1, 0);
						if (m_bCancel) {
							sendUserMessage(100, "从百度服务器获取位置地图已经被您取消", 0, 0);
							return -1;
						}
						Bitmap bitmap;
						if (BPowerObject._DEBUG) {
							bitmap = PublicTools.getMarkImageBaiduByLngLat(
									"114.0082", "22.5348", 16, "A", 800, 800);
						} else {
							bitmap = PublicTools.getMarkImageBaiduByLngLat(lng,
									lat, 16, title, 800, 800);
						}
						sendUserMessage(callId + 100, bitmap, 0, 0);
					}
					break;
				// Call 10 loads earlier collection rows for this object id and object type; arg2
				// carries the row count for the overwrite notice.
				case 10:
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("C020_EventActivity",
								"正在获取附件数量...");
						sendUserMessage(callId + 100, "正在获取附件数量...",
								1, 0);
						StringBuffer sParam = new StringBuffer();
						sParam.append("select 存储位置,对象类型,外系统对象编号,经度,纬度,采集点类型 from 对象采集记录表")
								.append(" where (外系统对象编号='");
						if ("w009081".equals(callformtype)
								|| "w009082".equals(callformtype)
								|| "w009083".equals(callformtype)
								|| "w009084".equals(callformtype)) {
							sParam.append(QueryData[0].split("!@!")[1].replace("'", "''"));
						} else if ("w009080".equals(callformtype)) {
							sParam.append(QueryData[0].split("!@!")[1].replace("'", "''"));
						}
						sParam.append("')");

						sParam.append(" and (对象类型='");
						// Same if/else-if arrangement as genParams_caijidian, so exactly one type
						// string is written for each collection code.
						if ("w009081".equals(callformtype))
							sParam.append("驾培_总部");
						if ("w009082".equals(callformtype))
							sParam.append("驾培_报名点");
						else if ("w009083".equals(callformtype))
							sParam.append("驾培_训练场");
						else if ("w009084".equals(callformtype))
							sParam.append("驾培_理论教室");
						else if ("w009080".equals(callformtype))
							sParam.append("维修厂");
						sParam.append("')");
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "",
								"对象采集记录表",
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
						if (icount > -1) {
							Cursor cursor = cExport
									.query(new String[] { "_id" });
							sendUserMessage(callId + 100, cursor, 0, icount);// 将附件查询结果发送到界面进行设置
						} else {
							PublicTools.logDebug("C020_EventActivity",
									String.format("获取附件数量失败，原因：%s",
											cQryParam.ErrMsg));
							sendUserMessage(callId + 100, String.format(
									"获取附件数量失败，原因：%s", cQryParam.ErrMsg),
									-1, 0);
						}
					}
					break;
				// Call 11 reverse-geocodes after a map pick. Map coordinates in mdbLat/mdbLng
				// override GPS when both are non-zero, and cell lookup is used only if no
				// coordinates remain.
				case 11:
					if (ClientKernel.getKernel() != null) {
						StringBuffer sAddress = new StringBuffer();
						StringBuffer sRoad = new StringBuffer();
						PublicTools.logDebug("报障", "正在从服务器获取地址...");
						sendUserMessage(callId + 100, "正在从服务器获取地址...",
								1, 0);
						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
						double dblLat, dblLng;
						dblLat = 0;
						dblLng = 0;
						int iCid, iLac, iMnc;
						iCid = iLac = iMnc = 0;
						int flag = 0;
						if (m_bCancel) {
							sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
							if (cGPSInfo != null) {
								dblLat = cGPSInfo.Latitude;
								dblLng = cGPSInfo.Longitude;
								flag = 0;
							}
						}
						System.out.println("mdbLat is " + mdbLat);
						if (mdbLat != 0 && mdbLng != 0) {
							System.out.println("mdbLat&mdbLng!=0");
							dblLat = mdbLat;
							dblLng = mdbLng;
							flag = 0;
						}

						if (dblLat == 0 || dblLng == 0) {
							BPowerCellItem cCellItem = new BPowerCellItem();
							ClientKernel.getMobile().getCurrentCell(cCellItem);
							if (cCellItem != null) {
								iCid = cCellItem.Cid;
								iLac = cCellItem.Lac;
								iMnc = cCellItem.Mnc;
								flag = 1;
							}
						}
						if (m_bCancel) {
							sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						switch (flag) {
						case 0:
							MobileManager.GetAddress1(this, dblLat, dblLng,
									sAddress, sRoad);
							break;
						case 1:
							MobileManager.GetBSAddr(this, iMnc, iLac, iCid,
									sAddress);
							break;
						}
						if (m_bCancel) {
							sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						String s_onesh = null;
						// Both buffers are always non-null, so the result is always
						// "address!@!road"; after a cell lookup the road part is empty.
						if (sAddress != null && sRoad != null) {
							s_onesh = sAddress.toString() + "!@!"
									+ sRoad.toString();
						} else {
							if (sAddress != null)
								s_onesh = sAddress.toString();
						}
						sendUserMessage(callId + 100, s_onesh, 0, 0);
					}
					break;
				}
			} catch (Exception e) {
				PublicTools.logDebug("C020_Event",
						String.format("远程调用异常，原因：%s", e.getMessage()));
				sendUserMessage(callId + 100, String.format("远程调用异常，原因：%s",
						e.getMessage()), -1, 0);
			}
			return 0;
		}

	}

	/**
	 * Starts call 3, the server address lookup, with its own progress dialog.
	 */
	private void startGetAddress() {
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
				C020_EventActivityNew.this, 0);
		cExecutor.setID(3);
		cExecutor.setCallId(3);
		cExecutor.start();
	}

	/**
	 * Reads the opinion templates from the section named by c001_guzhangchuliyijian into
	 * dataObject under that same name. Nothing happens when the INI file is absent.
	 */
	private void iniCombox_weifa(int flag) {
		if (PublicTools.fileExist(FaultParam)) {
			try {
				FileInputStream cFileIn;
				try {
					cFileIn = new FileInputStream(FaultParam);

					iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");
					// 初始化处理意见模板下拉列表

					int i;
					String[] arychuliyijianmoban;
					JSONArray jsonArray = new JSONArray();
					int resid = R.string.c001_guzhangchuliyijian;
					int iCount = iniFile.getIntegerProperty(
							getString(resid), "Count", 0);
					arychuliyijianmoban = new String[iCount];
					for (i = 0; i < iCount; i++) {
						arychuliyijianmoban[i] = iniFile
								.getStringProperty(
										getString(R.string.c001_guzhangchuliyijian),
										String.valueOf(i + 1), "");
						jsonArray.put(arychuliyijianmoban[i]);
					}
					dataObject.put(getString(resid), jsonArray);
					getArea();
				} catch (FileNotFoundException e) {
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the function code and bundle, chooses the title and per-type setup, then starts call
	 * 1, or call 4 for the read-only w009030 view. The two application-detail types start no call
	 * because their data is already in the bundle.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater.from(this).inflate(R.layout.c001_backdlg, null);
		Uri uri = this.getIntent().getData();
		if (uri != null) {
			callformtype = uri.getHost();
		}

		// m_guid is generated once per activity instance and used as the unique id of every
		// submission packet.
		m_res_law = PublicTools.file2String(new File(RES_LAW), "utf-8");
		m_guid = PublicTools.generateUniqueID();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			m_PlanID = bundle.getString("PlanId");
			QueryData = bundle.getStringArray("QueryData");
			m_ReadOnly = bundle.getBoolean("ReadOnly", false);
			bussforshort = bundle.getString("业户简称");
		}
		int resid = 0;
		if ("w009037".equals(callformtype)) {
			resid = R.string.c020_app_name_anjianhecha;
		} else if ("w009030".equals(callformtype)) {
			resid = R.string.c005_app_shijianxiangqing;
		} else if ("w009040".equals(callformtype)) {
			resid = R.string.c020_app_name_weifa;
		} else if ("w009140".equals(callformtype)) {// 路内停车设施
			resid = R.string.c020_app_name_luneitingchesheshi;
		} else if ("w009050".equals(callformtype)) {
			resid = R.string.c020_app_name_yongdu;
		} else if ("w009060".equals(callformtype)) {
			resid = R.string.c020_app_name_manjiaotong;
		} else if ("w009070".equals(callformtype)) {
			resid = R.string.c020_app_name_luneitingche;
		} else if ("w009047".equals(callformtype)) {
			resid = R.string.c020_app_name_weifa_fankuichuli;
		} else if ("w009057".equals(callformtype)) {
			resid = R.string.c020_app_name_yongdu_fankuichuli;
		} else if ("w009067".equals(callformtype)) {
			resid = R.string.c020_app_name_manjiaotong_fankuichuli;
		} else if ("w009077".equals(callformtype)) {
			resid = R.string.c020_app_name_luneitingche_fankuichuli;
		} else if ("w009080".equals(callformtype)) {
			resid = R.string.c020_app_name_query_shujucaiji;
		} else if ("w009280".equals(callformtype)) {
			resid = R.string.c020_app_name_query_zhanyongwajue;
		} else if ("w009281".equals(callformtype)) {
			resid = R.string.c020_app_name_query_feidaolubiaozhi;
		} else if ("w009081".equals(callformtype)
				|| "w009082".equals(callformtype)
				|| "w009083".equals(callformtype)
				|| "w009084".equals(callformtype)) {
			resid = R.string.c020_app_name_query_shujucaiji_jiapei;
		}

		m_resid = resid;
		if ("w009030".equals(callformtype)) {
			PublicTools.setActivityLayoutNew(this,
					R.layout.c001_reportactivitynew, getString(resid));
			// Read-only details: fields are parsed and the page is built at once; attachments
			// follow from call 4.
			iniQueryData();
			this.iniView(dataObject.toString());
		} else if ("w009040".equals(callformtype)
				|| "w009140".equals(callformtype)
				|| "w009050".equals(callformtype)
				|| "w009060".equals(callformtype)
				|| "w009070".equals(callformtype)) {
			PublicTools.setActivityLayoutNew(this,
					R.layout.c001_reportactivitynew, getString(resid));
			iniAttaList_weifa();

			// Draft helpers share attaAdapter, so iniAttaList_weifa must run first; isExistData
			// checks for an existing draft of this type.
			xml2data = new Xml2Data(callformtype, C020_EventActivityNew.this,
					attaAdapter);
			data2Xml = new Data2Xml(C020_EventActivityNew.this, callformtype,
					attaAdapter);
			xml2data.isExistData(callformtype);
			iniCombox_weifa(0);
		} else if ("w009047".equals(callformtype)
				|| "w009057".equals(callformtype)
				|| "w009067".equals(callformtype)
				|| "w009077".equals(callformtype)
				|| "w009037".equals(callformtype)) {// 反馈处理、案件核查
			PublicTools.setActivityLayoutNew(this,
					R.layout.c001_reportactivitynew, getString(resid));
			// Feedback and verification: templates first, then the field list, so dataObject holds
			// both before handleGui case 1 renders it.
			iniCombox_weifa(1);
			iniQueryData();
			iniAttaList_weifa();
		} else if ("w009080".equals(callformtype)) {// 维修厂数据采集
			PublicTools.setActivityLayoutNew(this,
					R.layout.c001_reportactivitynew, getString(resid));
			iniAttaList_weifa();
		} else if ("w009280".equals(callformtype)) {
			PublicTools.setActivityLayoutNew(this,
					R.layout.c001_reportactivitynew, getString(resid));
			this.iniShenPiQueryData();
			this.iniView(dataObject.toString());
		} else if ("w009281".equals(callformtype)) {
			PublicTools.setActivityLayoutNew(this,
					R.layout.c001_reportactivitynew, getString(resid));
			this.iniShenPiQueryData();
			this.iniView(dataObject.toString());
		} else if ("w009081".equals(callformtype)
				|| "w009082".equals(callformtype)
				|| "w009083".equals(callformtype)
				|| "w009084".equals(callformtype)) {// 驾培采集总部、报名点、训练场、理论教室
			// Collection types need QueryData[2] in "key!@!value" form for the title, even for
			// w009081, because the full title is built before it is shortened.
			String title = this.getResources().getString(resid) + "-"
					+ bussforshort + "-" + QueryData[2].split("!@!")[1];
			if ("w009081".equals(callformtype)) {
				title = this.getResources().getString(resid) + "-"
						+ bussforshort;
			}

			PublicTools.setActivityLayoutNew(this,
					R.layout.c001_reportactivitynew, title);
			iniAttaList_weifa();
		}
		if(!"w009280".equals(callformtype)&&!"w009281".equals(callformtype)){
			int calltype = 1;
			if("w009030".equals(callformtype)){
				calltype = 4;
			}
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					C020_EventActivityNew.this, 0);
			cExecutor.setID(calltype);
			cExecutor.setCallId(calltype);
			cExecutor.start();
		}

	}

	/**
	 * data2Xml exists only for the report types, so the page may call this only from those forms.
	 */
	public void saveData(String data) {
		data2Xml.saveLocalScore(data);
	}

	/**
	 * Lists saved drafts in reference/<callformtype>/, summarising each with type-specific
	 * description fields, and opens SaveListDialog with request code 100; with no drafts it only
	 * shows a toast.
	 */
	public void tempList() {
		int i;
		XMLFile xmlFile;
		HashMap<String, String> hm;
		File listfile = new File(PublicTools.PATH_BPOWER + "reference/"
				+ callformtype + "/");
		File[] files = listfile.listFiles();
		al.clear();
		filepath.clear();
		if (files != null && files.length > 0) {
			for (i = 0; i < files.length; i++) {
				filepath.add(files[i].toString());
				if ("w009040".equals(callformtype)) {
					xmlFile = new XMLFile(files[i].toString(), "UTF-8", this,
							"00000", "当事人", "处理意见", "案件地点");
				} else if ("w009140".equals(callformtype)) {
					xmlFile = new XMLFile(files[i].toString(), "UTF-8", this,
							"00000", "当事人", "描述", "案件地点");
				} else {
					xmlFile = new XMLFile(files[i].toString(), "UTF-8", this,
							"00000", "当事人", "拥堵描述", "案件地点");
				}
				System.out.println("type is " + xmlFile.strType);
				hm = new HashMap<String, String>();
				hm.put("time", xmlFile.strTime);
				hm.put("type", xmlFile.strType);
				hm.put("loc", xmlFile.strLoc);
				hm.put("descript", xmlFile.strDescript);
				al.add(hm);
			}

		}
		// filepath and al are passed in the same order, so the dialog's chosen index also selects
		// the right file when onActivityResult reads SaveListDialog.pos.
		if (files != null && files.length > 0) {
			Intent intent = new Intent(this, SaveListDialog.class);
			intent.putExtra("path", filepath);
			intent.putExtra("arraylist", al);
			intent.putExtra("isZhiFa", true);
			this.startActivityForResult(intent, 100);
		} else {
			PublicTools.displayLongToast("无暂存信息，请先暂存文件");
		}
	}

	// 附件点击事件将附件放大显示
	public void attItemClick(String name) {
		String[] arrayurl, arrayfile;
		int icount, i, ipos, position;
		Cursor cur = attCursor;
		icount = attCursor.getCount();
		position = 0;

		arrayurl = new String[icount];
		arrayfile = new String[icount];
		cur.moveToFirst();
		for (i = 0; i < icount; i++) {
			String sfaultid = cur.getString(2);
			String surl = cur.getString(0);
			String sfilename = SysUtils.ExtractFileName(surl);
			ipos = sfilename.indexOf(".");
			String sfiletype = sfilename.substring(ipos + 1);
			String sfile = "";
			if ("jpg".equals(sfiletype)) {
				String sPath = String.format("%s%s/%s",
						PublicTools.PATH_BPOWER, "dir_img", sfaultid);
				File out = new File(sPath);
				if (!out.exists()) {
					out.mkdirs();
				}
				sfile = String.format("%s%s/%s/%s", PublicTools.PATH_BPOWER,
						"dir_img", sfaultid, sfilename);
				if (name.equals(sfilename)) {
					position = i;
				}
			}

			arrayurl[i] = surl;
			arrayfile[i] = sfile;
			cur.moveToNext();
		}
		Intent intentViewImage = new Intent(this, C001_ViewImages.class);
		intentViewImage.putExtra("url", arrayurl);
		intentViewImage.putExtra("file", arrayfile);
		intentViewImage.putExtra("position", position);
		intentViewImage.putExtra("count", icount);

		startActivity(intentViewImage);
	}

	/**
	 * Dispatches on request code; several codes are view or string resource ids used as request
	 * codes, so they only need to differ from 100, 101, ID_PIC and ID_STOP.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Photo for a required collection point. The image source is tried in order: temp file
		// when no Intent comes back, the returned URI's path, the "data" thumbnail extra, then the
		// temp file again.
		if (requestCode == R.id.c001_bbixucaijidian) {
			Bitmap bmp = null;
			if (data == null) {
				bmp = BitmapFactory.decodeFile(ImagesPath_tmp + sImageName);
			} else {
				Uri uriphoto = data.getData();
				if (uriphoto != null) {
					bmp = BitmapFactory.decodeFile(uriphoto.getPath());
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						bmp = (Bitmap) extras.get("data");
					}
				}
				if (bmp == null) {
					bmp = BitmapFactory.decodeFile(ImagesPath_tmp + sImageName);
				}
			}

			if (bmp == null) {
				PublicTools.displayLongToast("拍照失败，请检查你的相机！");
			} else {
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				if (m_width == 0 || m_height == 0) {
					m_width = 480;
					m_height = 640;
				}

				// The smaller ratio keeps the aspect ratio inside the target box. Example: target
				// 480x640 and source 2560x1920 give ratios 0.1875 and 0.333, so the result is
				// 480x360.
				float scaleWidth = ((float) m_width / width);
				float scaleHeight = ((float) m_height / height);

				Matrix matrix = new Matrix();
				float minscale = Math.min(scaleWidth, scaleHeight);
				matrix.postScale(minscale, minscale);

				Bitmap bmptmp = Bitmap.createBitmap(bmp, 0, 0, width, height,
						matrix, true);
				FileOutputStream outputStream = null;
				int k;

				try {
					String sPath = ImagesPath;
					File out = new File(sPath, sImageName);
					outputStream = new FileOutputStream(out);
				} catch (FileNotFoundException e) {
				}
				if (outputStream != null) {
					BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
					double dblLng, dblLat;
					String sLng, sLat;
					if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
						sLat = String.valueOf(cGPSInfo.Latitude);
						sLng = String.valueOf(cGPSInfo.Longitude);
					} else {
						sLat = "0.0";
						sLng = "0.0";
					}
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yy.MM.dd_HH:mm");
					// Stamp text is "yy.MM.dd_HH:mm,lng_lat,user"; when GPS fails, the "0.0"
					// values fall outside the accepted range (above 0 and below 360), so the text
					// shows 无法获取坐标 instead of coordinates.
					String sbmptxt = String.format("%s,%s_%s,%s",
							formatter.format(new Date()), sLng, sLat,
							ClientKernel.getKernel().getUserName());
					dblLng = Double.valueOf(sLng).doubleValue();
					dblLat = Double.valueOf(sLat).doubleValue();
					// The photo's fix becomes the chosen coordinates, which call 11 and tagMap
					// then prefer over live GPS.
					mdbLat = dblLat;
					mdbLng = dblLng;

					if ((dblLng <= 0) || (dblLng >= 360) || (dblLat <= 0)
							|| (dblLat >= 360)) {
						sbmptxt = String.format("%s,%s,%s",
								formatter.format(new Date()), "无法获取坐标",
								ClientKernel.getKernel().getUserName());
					}
					setTextToBmp(bmptmp, sbmptxt, 30);

					if (bmptmp.compress(Bitmap.CompressFormat.JPEG, m_quality,
							outputStream)) {
						if (!SysUtils.FileExists(sFullFileImageName))
							return;
						if (attaAdapter != null) {
							int iCount = attaAdapter.getCount();
							// Only the first attachment whose name starts with the same point
							// prefix (text before '_') is removed, so each point keeps its newest
							// photo.
							for (k = 0; k < iCount; k++) {// 将同一采集点已有的附件去掉
								if (attaAdapter.getItem(k).sFileName
										.startsWith(sImageName.substring(0,
												sImageName.indexOf("_")))) {
									attaAdapter.remove(k);
									break;
								}
							}
							AttachInfor aitem = new AttachInfor();
							aitem.sFilePath = sFullFileImageName;
							aitem.sFileName = sImageName;
							aitem.sFileType = "照片";
							SimpleDateFormat formatter2 = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							aitem.Time = formatter2.format(PublicTools
									.getServerTime_Date());
							attaAdapter.addAttach(aitem);

							k = sImageName.indexOf("_");
							markyicaiji(sImageName.substring(0, k));
						}

					} // end if
				}
			}
		} else if (requestCode == R.id.c001_bphoto) {
			Bitmap bmp = null;
			if (data == null) {// 拍照数据在SD卡中
				bmp = BitmapFactory.decodeFile(ImagesPath_tmp + sImageName);
			} else {
				Uri uriphoto = data.getData();
				if (uriphoto != null) {
					bmp = BitmapFactory.decodeFile(uriphoto.getPath());
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						bmp = (Bitmap) extras.get("data");
					}
				}
				if (bmp == null) {
					bmp = BitmapFactory.decodeFile(ImagesPath_tmp + sImageName);
				}
			}

			if (bmp != null) {
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				if (m_width == 0 || m_height == 0) {
					m_width = 480;
					m_height = 640;
				}

				float scaleWidth = ((float) m_width / width);
				float scaleHeight = ((float) m_height / height);

				Matrix matrix = new Matrix();
				float minscale = Math.min(scaleWidth, scaleHeight);
				matrix.postScale(minscale, minscale);
				Bitmap bmptmp = null;
				try {
					bmptmp = Bitmap.createBitmap(bmp, 0, 0, width, height,
							matrix, true);
				} catch (Exception e) {
				}

				FileOutputStream outputStream = null;
				int k;
				try {
					// The full path is recomputed here, so this branch does not depend on the
					// value takePhoto stored.
					sFullFileImageName = String.format("%s%s", ImagesPath,
							sImageName);
					String sPath = ImagesPath;
					File out = new File(sPath, sImageName);
					outputStream = new FileOutputStream(out);
				} catch (FileNotFoundException e) {
				}

				if (outputStream != null) {
					AttachInfor aitem = new AttachInfor();
					aitem.sFilePath = sFullFileImageName;
					aitem.sFileName = sImageName;
					aitem.sFileType = "图片";
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yy.MM.dd_HH:mm");
					SimpleDateFormat formatter2 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					aitem.Time = formatter2.format(new Date());
					// Coordinates are formatted to five decimals from the values the new
					// AttachInfor holds; this branch does not assign them.
					String sbmptxt = String.format("%s,%s_%s,%s",
							formatter.format(new Date()),
							String.format("%.5f", Double.valueOf(aitem.Lng)),
							String.format("%.5f", Double.valueOf(aitem.Lat)),
							ClientKernel.getKernel().getUserName());

					double dblLng = Double.valueOf(aitem.Lng)
							.doubleValue();
					double dblLat = Double.valueOf(aitem.Lat)
							.doubleValue();
					if ((dblLng <= 0) || (dblLng >= 360) || (dblLat <= 0)
							|| (dblLat >= 360)) {
						sbmptxt = String.format("%s,%s,%s",
								formatter.format(new Date()), "无法获取坐标",
								ClientKernel.getKernel().getUserName());
					}

					setTextToBmp(bmptmp, sbmptxt, 30);

					if (bmptmp.compress(Bitmap.CompressFormat.JPEG,
							m_quality, outputStream)) {
						// The attachment is added only when compression succeeded and the file
						// exists; otherwise the method returns before refreshing the page.
						if (!new File(sFullFileImageName).exists())
							return;
						attaList.add(aitem);
					}
				}

				JSONArray jsonArray = new JSONArray();
				attaAdapter.setList(attaList);
				for (k = 0; k < attaList.size(); k++) {
					JSONObject object = new JSONObject();
					AttachInfor aItem = attaList.get(k);
					try {
						object.put("fileName", aItem.sFileName);
						object.put("filePath", aItem.sFilePath);
						object.put("fileType", aItem.sFileType);
						jsonArray.put(object);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				webViewObject.webView.loadUrl("javascript:setPicList('"
						+ jsonArray.toString() + "')");
			} else {
				PublicTools.displayLongToast("拍照失败，请检查你的相机！");
			}
		} else if (requestCode == R.id.c001_bimport) {
			if (resultCode == RESULT_OK && data != null) {
				String photofilename = data.getData().getPath();
				if (!(photofilename.toLowerCase().endsWith("jpg")
						|| photofilename.toLowerCase().endsWith("bmp") || photofilename
						.toLowerCase().endsWith("png"))) {
					PublicTools.displayLongToast("请选择图片");
				} else {
					Bitmap bmp = BitmapFactory.decodeFile(photofilename);
					if (bmp == null) {
						PublicTools.displayLongToast("打开图片文件出错");
					} else {
						int width = bmp.getWidth();
						int height = bmp.getHeight();

						if (m_width == 0 || m_height == 0) {
							m_width = 480;
							m_height = 640;
						}
						float scaleWidth = ((float) m_width / width);
						float scaleHeight = ((float) m_height / height);

						Matrix matrix = new Matrix();
						float minscale = Math.min(scaleWidth, scaleHeight);
						matrix.postScale(minscale, minscale);
						Bitmap bmptmp = Bitmap.createBitmap(bmp, 0, 0, width,
								height, matrix, true);
						if (bmptmp == null) {
							PublicTools.displayLongToast("图片格式错误");
						} else {
							FileOutputStream outputStream = null;
							try {
								String sfile = new File(photofilename)
										.getName();
								int k = sfile.indexOf(".");
								if (k > 0) {
									sfile = sfile.substring(0, k);
								}
								sImageName = String.format("%s_%s%s", sfile,
										PublicTools.genFileName(),
										".jpg");
								sFullFileImageName = String.format("%s%s",
										ImagesPath, sImageName);

								File out = new File(sFullFileImageName);
								outputStream = new FileOutputStream(out);
							} catch (FileNotFoundException e) {
							}
							if (outputStream != null) {
								AttachInfor aitem = new AttachInfor();

								aitem.sFilePath = sFullFileImageName;
								aitem.sFileType = "图片";
								SimpleDateFormat formatter = new SimpleDateFormat(
										"yy.MM.dd_HH:mm");
								SimpleDateFormat formatter2 = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								aitem.Time = formatter2.format(new Date());
								double dblLng = Double.valueOf(aitem.Lng)
										.doubleValue();
								double dblLat = Double.valueOf(aitem.Lat)
										.doubleValue();
								String sbmptxt = String.format("%s,%s_%s,%s",
										formatter.format(new Date()),
										aitem.Lng, aitem.Lat, ClientKernel
												.getKernel().getUserName());
								if ((dblLng <= 0) || (dblLng >= 360)
										|| (dblLat <= 0) || (dblLat >= 360)) {
									sbmptxt = String.format("%s,%s,%s",
											formatter.format(new Date()),
											"无法获取坐标", ClientKernel
													.getKernel().getUserName());
								}
								// setTextToBmp needs a mutable bitmap; when it throws,
								// setTextToBmp2 is used instead.
								try {
									setTextToBmp(bmptmp, sbmptxt, 30);
								} catch (Exception e) {
									setTextToBmp2(bmptmp, sbmptxt, 30);
								}
								if (bmptmp.compress(Bitmap.CompressFormat.JPEG,
										m_quality, outputStream)) {
									File out = new File(sFullFileImageName);
									if (out.exists()) {
										aitem.sFileName = out.getName();
										// For collection types the name before the first '_' is
										// the point; any older attachment for it is dropped, and
										// each required-point entry starting with that name is
										// marked "[已采集]" unless the name already carries the mark.
										if ("w009080".equals(callformtype)||"w009081".equals(callformtype)||"w009082".equals(callformtype)||"w009083".equals(callformtype)||"w009084".equals(callformtype)) {
											int iCount = attaAdapter.getCount();
											for (int k = 0; k < iCount; k++) {// 将同一采集点已有的附件去掉
												if (attaAdapter
														.getItem(k).sFileName
														.startsWith(sImageName.substring(
																0,
																sImageName
																		.indexOf("_")))) {
													attaAdapter.remove(k);
													break;
												}
											}
											int k = sImageName.indexOf("_");
											String sName = sImageName.substring(
													0, k);
											if (!sName.endsWith("[已采集]")) {
												if (m_yCaiJiDian != null) {
													for (int i = 0; i < m_yCaiJiDian.length; i++) {
														if (m_yCaiJiDian[i]
																.startsWith(sName)) {
															m_yCaiJiDian[i] = String
																	.format("%s[%s]",
																			sName,
																			"已采集");
														}
													}
												}
											}
										}

										attaAdapter.addAttach(aitem);
									}
								}
							}
						}
					}
				}
			}
		} else if (requestCode == R.string.c001_app_name) {
			boolean bgetaddress = false;
			if (resultCode == 20) {
				if (data == null) {
					return;
				}
				Bundle bundle = data.getExtras();
				String sAddr = bundle.getString("Addr");
				if (sAddr != null && !"".equals(sAddr)) {
					((EditText) findViewById(R.id.c020_etdaolumingcheng))
							.setText(sAddr);
					bgetaddress = true;
				}
			}
			if (bgetaddress == false) {
				this.startGetAddress();
			}
		} else if (requestCode == ID_PIC) {// 选择照片上传
			attaList = (List<AttachInfor>) data.getSerializableExtra("attList");
			attaAdapter.setList(attaList);
			JSONArray jsonArray = new JSONArray();
			for (int k = 0; k < attaList.size(); k++) {
				JSONObject object = new JSONObject();
				AttachInfor aItem = attaList.get(k);
				try {
					object.put("fileName", aItem.sFileName);
					object.put("filePath", aItem.sFilePath);
					object.put("fileType", aItem.sFileType);
					jsonArray.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			webViewObject.webView.loadUrl("javascript:setPicList('"
					+ jsonArray.toString() + "')");
		} else if (requestCode == 100 && resultCode == 100) {// 暂存

			xml2data.clickPath = filepath.get(SaveListDialog.pos);
			data2Xml.clickPath = filepath.get(SaveListDialog.pos);
			String sResult = xml2data.setData2Obj(filepath
					.get(SaveListDialog.pos));

			attaList = attaAdapter.getList();
			JSONArray jsonArray = new JSONArray();
			for (int k = 0; k < attaList.size(); k++) {
				JSONObject object = new JSONObject();
				AttachInfor aItem = attaList.get(k);
				// The first restored attachment's coordinates become the chosen location, so later
				// address lookups use where the draft was taken.
				if (k == 0) {
					double dblLng = Double.valueOf(aItem.Lng).doubleValue();
					double dblLat = Double.valueOf(aItem.Lat).doubleValue();
					System.out.println("dlng is " + dblLng + " dlat is "
							+ dblLat);
					mdbLat = dblLat;
					mdbLng = dblLng;
				}
				try {
					object.put("fileName", aItem.sFileName);
					object.put("filePath", aItem.sFilePath);
					object.put("fileType", aItem.sFileType);
					jsonArray.put(object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			webViewObject.webView.loadUrl("javascript:setPicList('"
					+ jsonArray.toString() + "')");

			webViewObject.webView.loadUrl("javascript:SetValueToUi('"
					+ sResult.toString() + "')");
			// Violation pages call stopDisplay and then apply the values a second time.
			if ("w009040".equals(callformtype)
					|| "w009140".equals(callformtype)) {
				webViewObject.webView.loadUrl("javascript:stopDisplay()");
				webViewObject.webView.loadUrl("javascript:SetValueToUi('"
						+ sResult.toString() + "')");
			}
		} else if (requestCode == 101 && resultCode == GpsMapImage.RESULT_TAG) {
			if (data != null) {
				Bundle b = data.getExtras();
				String sLat = b.getString("lat");//纬度
				String sLng = b.getString("lng");//经度
				mdbLat = Double.valueOf(sLat) - PublicTools.latOffset;
				mdbLng = Double.valueOf(sLng) - PublicTools.lngOffset;
				System.out.println("mdblat is " + mdbLat + " mdblng is "
						+ mdbLng);
				if (attaList != null) {
					System.out.println("attalist is not null");
					System.out.println("attaList size is " + attaList.size());
					for (int index = 0; index < attaList.size(); index++) {
						System.out.println("i is " + index);
						AttachInfor aItem = attaList.get(index);
						if (mdbLat != 0 && mdbLng != 0) {
							aItem.Lng = String.valueOf(mdbLng);
							aItem.Lat = String.valueOf(mdbLat);
						}
						this.attaList.set(index, aItem);
					}
				}
				System.out.println("GetParamOrSubmitExecutor");
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
						C020_EventActivityNew.this, 0);
				cExecutor.setID(11);
				cExecutor.setCallId(11);
				cExecutor.start();
			}
		} else if (requestCode == ID_STOP) {
			System.out.println("ID_ShenBaoDaoLu");
			if (resultCode == 20) {
				if (data == null) {
					return;
				}
				Bundle b = data.getExtras();
				String code = b.getString("code");
				String road = b.getString("road");
				webViewObject.webView.loadUrl("javascript:setRoad('" + code
						+ "','" + road + "')");
			}
		}
	}

	/**
	 * Starts a submit call; b forces background submission. Mode "2" is always background, "1"
	 * asks the user, and other values submit directly.
	 */
	private void submit_sub(final int callType, boolean b) {
		if (("2".equals(m_submittype)) || (b)) {
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					C020_EventActivityNew.this, 0);
			cExecutor.setID(callType);
			cExecutor.setCallId(callType);
			cExecutor.setTaskSubmit(true);
			cExecutor.start();
		} else if ("1".equals(m_submittype)) {
			new AlertDialog.Builder(C020_EventActivityNew.this)
					.setIcon(android.R.drawable.ic_menu_help)
					.setTitle("询问")
					.setMessage("是否进行后台提交？后台提交会比较缓慢，但不影响前台工作")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
											C020_EventActivityNew.this, 0);
									cExecutor.setID(callType);
									cExecutor.setCallId(callType);
									cExecutor.setTaskSubmit(true);
									cExecutor.start();
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
											C020_EventActivityNew.this, 0);
									cExecutor.setID(callType);
									cExecutor.setCallId(callType);
									cExecutor.setTaskSubmit(false);
									cExecutor.start();
								}
							}).show();
		} else {
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
					C020_EventActivityNew.this, 0);
			cExecutor.setID(callType);
			cExecutor.setCallId(callType);
			cExecutor.setTaskSubmit(false);
			cExecutor.start();
		}
	}

	// 提交数据
	public void submit2Server(String result) {
		m_result = result;
		String sTitle = "";
		if ("w009040".equals(callformtype)) {
			sTitle = "违法案件数据提交后不可修改，是否提交？";
		} else if ("w009140".equals(callformtype)) {
			sTitle = "路内停车设施案件数据提交后不可修改，是否提交？";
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
		} else if ("w009080".equals(callformtype)
				|| "w009081".equals(callformtype)
				|| "w009082".equals(callformtype)
				|| "w009083".equals(callformtype)
				|| "w009084".equals(callformtype)) {
			sTitle = "对象采集处理数据提交后不可修改，是否提交？";
		} else if ("w009037".equals(callformtype)) {
			sTitle = "案件核查处理数据提交后不可修改，是否提交？";
		}

		if ((!"w009080".equals(callformtype)
				&& !"w009081".equals(callformtype)
				&& !"w009082".equals(callformtype)
				&& !"w009083".equals(callformtype) && !"w009084"
					.equals(callformtype))
				&& (attaList != null && (attaList.size() < 1))) {
			String stitle = "";
			if ("w009040".equals(callformtype)) {
				stitle = "违法上报";
			} else if ("w009140".equals(callformtype)) {
				stitle = "路内停车设施上报";
			} else if ("w009050".equals(callformtype)) {
				stitle = "拥堵上报";
			} else if ("w009060".equals(callformtype)) {
				stitle = "慢行交通";
			} else if ("w009070".equals(callformtype)) {
				stitle = "路内停车";
			}
			PublicTools.displayLongToast(stitle + "上报必须有照片！");
		} else {
			// Roadside parking needs a non-empty 车牌号 tag in the page XML, read through
			// getXmlSubString.
			if ("w009070".equals(callformtype)) {
				String sResult = getXmlSubString("车牌号");
				if (sResult == null || "".equals(sResult)) {
					PublicTools.displayLongToast("车牌号不允许为空");
					return;
				}
			}
			new AlertDialog.Builder(C020_EventActivityNew.this)
					.setIcon(R.drawable.information).setTitle("询问")
					.setMessage(sTitle)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Call mapping: new reports use 2, feedback and verification use 7,
							// collection uses 5. Other codes keep 0, which matches no branch in
							// internalRun.
							int calltype = 0;
							if ("w009040".equals(callformtype)
									|| "w009140".equals(callformtype)
									|| "w009050".equals(callformtype)
									|| "w009060".equals(callformtype)
									|| "w009070".equals(callformtype)) {
								calltype = 2;
							} else if ("w009047".equals(callformtype)
									|| "w009057".equals(callformtype)
									|| "w009067".equals(callformtype)
									|| "w009077".equals(callformtype)
									|| "w009037".equals(callformtype)) {
								calltype = 7;
							} else if ("w009080".equals(callformtype)
									|| "w009081".equals(callformtype)
									|| "w009082".equals(callformtype)
									|| "w009083".equals(callformtype)
									|| "w009084".equals(callformtype)) {
								calltype = 5;
							}
							final int icalltype = calltype;
							submit_sub(icalltype, false);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).show();

		}
	}

	/**
	 * Shows a cancelable progress dialog for each executor unless m_bHideProgressDialog is set.
	 * The text depends on nID, and the dialog is skipped while the activity is finishing.
	 */
	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		if (m_bHideProgressDialog)
			return;
		boolean bcancle = true;
		String sTitle;
		String sMsg;
		sTitle = "请稍候...";
		sMsg = "正在处理数据...";
		switch (nID) {
		case 1:
			sMsg = "正在查询数据...";
			sTitle = "请稍候...";
			break;
		case 2:
			sMsg = "正在保存数据...";
			sTitle = "请稍候...";
			break;
		case 3:
			sMsg = "正在保存数据...";
			sTitle = "请稍候...";
			break;
		case 4:
			sMsg = "正在查询附件...";
			sTitle = "请稍候...";
			break;
		}
		BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(
				C020_EventActivityNew.this, cExec, sTitle, sMsg, bcancle);
		if (!isFinishing())
			cProgDlg.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Always consumes touches. A gesture with three or more fingers whose polygon area shrinks by
	 * more than 800 from the pointer-down value calls the base back handling directly, so neither
	 * this class's onBackPressed nor backpress runs and no regions are saved.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		if (pointerCount > MAX_TOUCHPOINTS)
			pointerCount = MAX_TOUCHPOINTS;
		Float[] x = new Float[pointerCount];
		Float[] y = new Float[pointerCount];
		for (int index = 0; index < pointerCount; ++index) {
			x[index] = event.getX(index);
			y[index] = event.getY(index);
		}
		// 多点收缩手势时返回
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = PublicTools.spacing(event);
			if (pointerCount > 2) {
				oldarea = PublicTools.area_of_polygon(pointerCount, x, y);
			}
			bMultiPoint = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			bMultiPoint = false;
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			if (bMultiPoint) {
				if (pointerCount > 2) {
					PublicTools.spacing(event);
					float newarea = PublicTools.area_of_polygon(pointerCount,
							x, y);
					float d = (oldarea - newarea);
					if (800 < d) {
						super.onBackPressed();
					}
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Closes the activity. For report types it first saves the chosen regions from m_result, and
	 * only when the first-level region is non-empty.
	 */
	public void backpress() {
		// 保存区域
		System.out.println("the calltype is " + callformtype);
		if ("w009040".equals(callformtype) || "w009140".equals(callformtype)
				|| "w009050".equals(callformtype)
				|| "w009060".equals(callformtype)
				|| "w009070".equals(callformtype)) {
			SharedPreferences mySharedPreferences = getSharedPreferences(
					PREFERENCE_NAME, MODE_PRIVATE);
			String syiji = this.getXmlSubString("一级区域");
			String serji = this.getXmlSubString("二级区域");
			if (syiji != null && !"".equals(syiji)) {
				SharedPreferences.Editor editor = mySharedPreferences.edit();// 获取Editor
				editor.putString("一级区域", syiji);
				editor.putString("二级区域", serji);
				editor.commit();// 提交修改
			}
		}
		super.onBackPressed();
	}

	/**
	 * 从本地配置读取上次保存的一级和二级区域
	 */
	public String getArea() {
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				PREFERENCE_NAME, MODE_PRIVATE);
		String syiji = sharedPreferences.getString("一级区域", "");
		String serji = sharedPreferences.getString("二级区域", "");
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONObject erjisonObject = new JSONObject();
		try {
			if ("".equals(syiji)) {
				return "[]";
			}
			jsonObject.put("key", "一级区域");
			jsonObject.put("value", syiji);
			erjisonObject.put("key", "二级区域");
			erjisonObject.put("value", serji);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonArray.put(jsonObject);
		jsonArray.put(erjisonObject);
		System.out.println("the area is " + jsonArray.toString());
		return jsonArray.toString();
	}

	/**
	 * For editable report and feedback types whose page has finished loading and shows no dialog,
	 * the back key is passed to the page's backBtnEvent with a confirm-dialog description; the
	 * page then closes through back or callFunction. Every other case closes at once through
	 * backpress.
	 */
	@Override
	public void onBackPressed() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("title", "询问");
			jsonObject.put("content", "cancel");
			jsonObject.put("fn", "backInterface");
			jsonObject.put("btnText", "确定,取消");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("onBackPressed");
		if (!m_ReadOnly) {
			if ("w009040".equals(callformtype)
					|| "w009140".equals(callformtype)
					|| "w009050".equals(callformtype)
					|| "w009060".equals(callformtype)
					|| "w009070".equals(callformtype)
					|| "w009047".equals(callformtype)
					|| "w009057".equals(callformtype)
					|| "w009067".equals(callformtype)
					|| "w009077".equals(callformtype)) {
				if (webViewObject != null && webViewObject.mIsFinish
						&& "".equals(webViewObject.constant.getIsDialog()))
				{// 页面加载完成且未弹出对话框时由页面处理返回
					webViewObject.webView
							.loadUrl("javascript:backBtnEvent('"
									+ jsonObject.toString() + "')");
				} else {
					this.backpress();
				}
			} else {
				this.backpress();
			}
		} else {
			this.backpress();
		}
	}

	/**
	 * Page callback after it confirms leaving; saves the regions like any other close.
	 */
	@Override
	public void back() {
		this.backpress();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape
		} else {

			orientation = this.getResources().getConfiguration().orientation;

			// In portrait
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Refuses when PublicTools reports less than 1024 of free memory. Otherwise it creates both
	 * image folders, tells the camera to write to the temp folder, and waits for the c001_bphoto
	 * result. Exceptions are swallowed, so a failed launch shows nothing.
	 */
	public void takePhoto() {
		if (PublicTools.getmem_UNUSED(C020_EventActivityNew.this) < 1024) {
			PublicTools.displayLongToast("内存不足");
		} else {
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File out;
				String sPath;
				sPath = ImagesPath;
				sImageName = String.format("%s%s", PublicTools.genFileName(),
						".jpg");
				out = new File(sPath);
				if (!out.exists()) {
					out.mkdirs();
				}
				out = new File(ImagesPath_tmp);
				if (!out.exists()) {
					out.mkdirs();
				}
				sFullFileImageName = String.format("%s%s", sPath, sImageName);
				Uri uri = Uri.fromFile(new File(ImagesPath_tmp, sImageName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				this.startActivityForResult(intent, R.id.c001_bphoto);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Marks the entry at mcaijidianindex as photographed unless the name already carries the mark,
	 * then clicks the required-points button so its listener runs again.
	 */
	private void markyicaiji(String sName) {
		if (!sName.endsWith("[已采集]")) {
			m_yCaiJiDian[mcaijidianindex] = String.format("%s[%s]", sName,
					"已采集");
		}
		((Button) findViewById(R.id.c001_bbixucaijidian)).performClick();
	}

	/**
	 * Opens the map picker at the best known point: chosen coordinates first, then the GPS fix,
	 * and if both values are 0 a toast plus fixed default coordinates. The result comes back with
	 * request code 101.
	 */
	public void tagMap() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
				double dblLat = 0, dblLng = 0;
				if (mdbLat != 0 && mdbLng != 0) {
					dblLat = mdbLat;
					dblLng = mdbLng;
				} else {

					if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
						if (cGPSInfo != null) {
							dblLat = cGPSInfo.Latitude;
							dblLng = cGPSInfo.Longitude;
						}
					}

					if (dblLat == 0 && dblLng == 0) {
						PublicTools.displayLongToast("无法确认经纬度，请标注具体位置");
						dblLat = 22.5512;
						dblLng = 114.0412;
					}
				}
				System.out.println("lat is " + dblLat + " lng is " + dblLng);

				Intent intentMap = new Intent(C020_EventActivityNew.this, GpsMapImage.class);
				intentMap.putExtra("tagMap", true);
				intentMap.putExtra("QueryX", dblLng);
				intentMap.putExtra("QueryY", dblLat);
				String stitle = "确认故障点";
				intentMap.putExtra("FormTitle", stitle);
				startActivityForResult(intentMap, 101);
			}
		});
	}

	/**
	 * Opens the road query screen by action with a calltype URI and an empty condition; the chosen
	 * road comes back under ID_STOP.
	 */
	public void stopClick() {
		Intent intent = new Intent(
				"bpower.mobile.w006220_query",
				Uri.parse(String.format("calltype://%s", "w006500")));
		StringBuffer sCondition = new StringBuffer();
		intent.putExtra("QueryCondition",sCondition.toString());
		startActivityForResult(intent,ID_STOP);

	}
}
