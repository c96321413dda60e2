/*
 * Runs GPS-based vehicle and person queries from a web-view form, then shows the results as a map
 * image or as a list. onCreate reads option lists from XML files under PublicTools.PATH_BPOWER,
 * falling back to resource arrays when a file has none. It packs them into JSON for WebViewObject
 * and starts a type-3 executor run that only reads the current position. Each query handler writes
 * its parameters into fields, creates a new GpsMapInfor, and starts GetCarMapOrListExecutor with
 * type 1 (one target) or type 2 (targets around a place). internalRun reads those fields, posts a
 * result message, and onREUser passes it to startMapOrListActivity. That method chooses between
 * the map activity, the list intent and a toast. Because the executor and the result path both
 * dereference mapinfor and the position fields, these must be set before start() is called.
 */
package bpower.mobile.app.gpsq;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsQueryActivity extends BPowerRPCActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Preferences file shared by onCreate (prefills the plate), the query handlers (save inputs)
	 * and onStop (saves the map flag).
	 */
	private final String PREFERENCE_NAME = "gpsquery";
	/**
	 * Upper bound on how many pointers onTouchEvent copies out of one event.
	 */
	private final static int MAX_TOUCHPOINTS = 10;
	private Button bQueryCar; // 车辆查询
	private Button bQueryRangCar; // 范围车辆查询
	/**
	 * When a list is missing from these two files, onCreate falls back to the matching resource
	 * array.
	 */
	private static final String RES_GPS = PublicTools.PATH_BPOWER
			+ "gps_array.xml";
	private static final String RES_LAW = PublicTools.PATH_BPOWER
			+ "law_array.xml";
	private String m_res_gps;

	private String m_res_law;
	/**
	 * Category names, read by attribute from the "gps_changyongdidian2" entry;
	 * changyongdidianneirong holds the matching contents, index for index.
	 */
	private String[] changyongdidianleixing;
	/**
	 * Each element is a ";"-separated list of entries such as "name(lng,lat)", read through the
	 * same index i as the category array.
	 */
	private String[] changyongdidianneirong;
	/**
	 * Coordinate strings "lng,lat", one per place entry, in the same order as the place spinner
	 * items; onClick_QueryRangCar(boolean) indexes it by the spinner's selected item id.
	 */
	private String[] changyongdidian_zuobiao;
	private GpsMapInfor mapinfor;
	/**
	 * Cell values and GPS coordinates are set to -1 by the position readers when a read fails; a
	 * range query from a named place zeroes the cell values instead.
	 */
	private long iMnc, iLac, iCid;
	private String sGetGpsTime, sGetCellTime;
	private double dLng, dLat;
	/**
	 * Chosen by each query call; startMapOrListActivity reads it to pick the map image over the
	 * list, and onStop saves it as "ditu".
	 */
	private boolean bMap = false; // 地图/清单标志
	/**
	 * True between ACTION_POINTER_DOWN and ACTION_POINTER_UP; the polygon-shrink check in
	 * onTouchEvent runs only while it is set.
	 */
	private boolean bMultiPoint = false;
	private boolean bFirst = true; // 第一次手指放到屏幕上
	private String m_invalidchar;
	private String sParamContex, sParamWeiZhi;
	private String sParamType;
	private int iParamRang;
	private ArrayAdapter<String> aaAdapterChangYongDiDian;
	/**
	 * Baseline pinch distance and polygon area taken at ACTION_POINTER_DOWN, compared against
	 * later ACTION_MOVE events.
	 */
	private float oldDist, oldarea;

	/**
	 * Handed to WebViewObject in onCreate.
	 */
	public Handler handler = new Handler();
	public WebViewObject webViewObject;

	/**
	 * Every executor run sends message id 100 + its call type, so subtracting 100 recovers the
	 * type: 101 gives 1, 102 gives 2, and the cancel message 100 gives 0. A type-3 position run
	 * gives 3, which matches no case in startMapOrListActivity, so nothing is shown.
	 */
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		int nCallThreadType = nWhat - 100;
		startMapOrListActivity(nCallThreadType, nArg1, (String) cObj); // nArg1: 地图数据长度
	}

	/**
	 * Written by the JSON form of onClick_QueryCar; onREBegin reads sType to word its progress
	 * message.
	 */
	String sType = "", spre = "", snum = "";

	private void markToFeitian() {
		Intent intentZhiFaChaXun = new Intent("bpower.mobile.app.CHAXUNNEW",
				Uri.parse("chaxun://gpscall"));
		intentZhiFaChaXun.putExtra("QueryType", sParamType);
		intentZhiFaChaXun.putExtra("sVehList", mapinfor.getVehList());
		startActivity(intentZhiFaChaXun);
	}

	/**
	 * iImageSize is the query's result code. For type 1 a positive value means image bytes, 0 or
	 * more means a list can be shown, and a negative value means failure. For example, with bMap
	 * true and a result of 0, the map branch is skipped and the list intent opens. With a result
	 * of -1, a toast shows sHint, which internalRun has replaced with the error text.
	 */
	private void startMapOrListActivity(int calltype, int iImageSize,
			String sHint) {
		switch (calltype) {
		case 0: // 查询已取消
			PublicTools.displayToast("查询已被取消");
			break;
		case 1: // 车辆位置图片/清单
			if (bMap && iImageSize > 0 && mapinfor.getStream() != null) {
				Intent intentMap = new Intent(this, GpsMapImage.class);
				intentMap.putExtra("QueryType", sParamType);
				intentMap.putExtra("sHint1", mapinfor.getHint1());
				intentMap.putExtra("sHint2", mapinfor.getHint2());
				intentMap.putExtra("bContent",
						getString(R.string.gps_btn_neirong));
				// Buffer length equals the result code, so the code must be the byte length of the
				// image in mapinfor's stream.
				byte[] bmp = new byte[iImageSize];
				try {
					mapinfor.getStream().read(bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				intentMap.putExtra("bmp", bmp);
				// Range 480 matches the 480x480 image requested in internalRun for type 1.
				intentMap.putExtra("QueryRang", 480);
				intentMap.putExtra("QueryX", dLng);
				intentMap.putExtra("QueryY", dLat);
				intentMap.putExtra("iMnc", iMnc);
				intentMap.putExtra("iLac", iLac);
				intentMap.putExtra("iCid", iCid);
				intentMap.putExtra("QueryText", sParamContex);
				intentMap.putExtra("arrayContent", mapinfor.getResultContent());
				// The content panel is shown only when the first result entry is non-empty.
				intentMap.putExtra("bContentVisible",
						!"".equals(mapinfor.getResultContent()[0]));
				String stitle;
				if (PublicTools.isPerson(this, sParamType))
					stitle = "人员位置图";
				else
					stitle = "车辆位置图";
				System.out.println("text is " + sParamContex);
				System.out.println("content is "
						+ mapinfor.getResultContent().toString());
				intentMap.putExtra("FormTitle", stitle);
				startActivity(intentMap);
			} else if (iImageSize > -1) {
				Intent intentZhiFaChaXun = new Intent(
						"bpower.mobile.app.CHAXUNNEW", Uri
								.parse("chaxun://gpscall"));
				intentZhiFaChaXun.putExtra("QueryType", sParamType);
				intentZhiFaChaXun.putExtra("sHint1", mapinfor.getHint1());
				intentZhiFaChaXun.putExtra("sHint2", mapinfor.getHint2());
				intentZhiFaChaXun.putExtra("arrayContent",
						mapinfor.getResultContent());
				startActivity(intentZhiFaChaXun);
			} else {
				PublicTools.displayToast(String.format(
						"没有找到目标信息,原因:%s",sHint));
			}
			break;
		// The map is shown whenever bMap is set and a vehicle list exists, whatever the result
		// code. Otherwise a result of exactly 0 either marks a non-empty list or reports an empty
		// one, and any other value shows the error.
		case 2: // 位置范围分布图/清单
			if (bMap && mapinfor.getVehList() != null) {
				Intent intentMap = new Intent(this, GpsMapImage.class);

				intentMap.putExtra("sVehList", mapinfor.getVehList());
				intentMap.putExtra("QueryType", sParamType);
				intentMap.putExtra("sWeiZhi", sParamWeiZhi);
				intentMap.putExtra("sHint1", mapinfor.getHint1());
				intentMap.putExtra("sHint2", mapinfor.getHint2());
				intentMap.putExtra("bContent",
						getString(R.string.gps_btn_qingdan));
				intentMap.putExtra("QueryRang", iParamRang);
				intentMap.putExtra("QueryX", dLng);
				intentMap.putExtra("QueryY", dLat);
				intentMap.putExtra("iMnc", iMnc);
				intentMap.putExtra("iLac", iLac);
				intentMap.putExtra("iCid", iCid);
				intentMap.putExtra("bContentVisible",
						mapinfor.getContentVisible());

				String stitle;
				if (PublicTools.isPerson(this, sParamType))
					stitle = "人员分布图";
				else
					stitle = "车辆分布图";
				intentMap.putExtra("FormTitle", stitle);
				startActivity(intentMap);
			} else if (iImageSize == 0) {
				if (!"".equals(mapinfor.getVehList())) {
					markToFeitian(); // 标注到直发
				} else {
					PublicTools.displayToast(String.format(
							"%s位置分布清单为空", sParamType));
				}
			} else {
				PublicTools.displayToast(String.format(
						"没有找到目标信息,原因:%s",sHint));
			}
			break;
		}
	}

	/**
	 * True if either coordinate lies strictly between 0 and 360, or any cell value is positive.
	 * For example, getThisGpsOrCellIdPos passes -1 for the cells, so dLng = dLat = -1 gives false
	 * and triggers the cell-ID fallback.
	 */
	private boolean isValidCurPos(double dLng, double dLat, long nMnc,
			long nLac, long nCellid) {
		return ((dLng > 0.0 && dLng < 360.0) || (dLat > 0.0 && dLat < 360.0)
				|| (nMnc > 0) || (nLac > 0) || (nCellid > 0));
	}

	/**
	 * The coordinates are reset to -1 first, so a failed read (getGPSData not returning 0) leaves
	 * values that isValidCurPos rejects. sGetGpsTime keeps its previous value in that case.
	 */
	private String getGpsPos() {
		dLng = -1.0;
		dLat = -1.0;
		if (0 == m_dbresult.getGPSData("")) {
			dLng = m_dbresult.getLng();
			dLat = m_dbresult.getLat();
			sGetGpsTime = m_dbresult.getGpsTime();
		}
		String sCurPos = getString(R.string.gps_format_gps_weizhi, dLng, dLat,
				sGetGpsTime);
		return sCurPos;
	}

	/**
	 * Same pattern for the cell ID: -1 on failure, real values only when getCellData returns 0.
	 */
	private String getCellIdPos() {
		iMnc = -1;
		iLac = -1;
		iCid = -1;
		if (0 == m_dbresult.getCellData("")) {
			iMnc = m_dbresult.getMnc();
			iLac = m_dbresult.getLac();
			iCid = m_dbresult.getCid();
			sGetCellTime = m_dbresult.getCellTime();
		}
		String sCurPos = getString(R.string.gps_format_cell_weizhi, iMnc, iLac,
				iCid, sGetCellTime);
		return sCurPos;
	}

	/**
	 * GPS is tried first and the cell ID only if GPS is invalid. When GPS succeeds the cell fields
	 * are left as they were from an earlier read, and these stale values still go to the query.
	 */
	private String getThisGpsOrCellIdPos() {
		String sHint = getGpsPos();
		if (!isValidCurPos(dLng, dLat, -1, -1, -1)) {
			sHint = getCellIdPos();
		}
		return sHint;
	}

	/**
	 * Created in onCreate; both position readers depend on it.
	 */
	private MobileDataProvider m_dbresult;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		PublicTools.setActivityLayoutNew(this, R.layout.c001_reportactivitynew,
				getString(R.string.gps_app_name));

		m_dbresult = new MobileDataProvider(this);
		System.out.println("gps is " + RES_GPS);
		m_res_gps = PublicTools.file2String(new File(RES_GPS), "utf-8");
		m_res_law = PublicTools.file2String(new File(RES_LAW), "utf-8");
		// 常用地点及坐标
		changyongdidianleixing = PublicTools
				.getStringArray_byatta(m_res_gps, "gps_changyongdidian2");

		changyongdidianneirong = PublicTools.getStringArray(m_res_gps,
				"gps_changyongdidian2");
		// Resource entries look like "name(lng,lat)". For example, "A(1.5,2.5)" splits into the
		// name "A" and the coordinates "1.5,2.5". An entry without "(" keeps the whole string as
		// its name and gets "0,0". This keeps changyongdidian_zuobiao aligned with the places when
		// no file list exists.
		if (changyongdidianleixing == null) {
			String[] changyongdidian = getResources().getStringArray(
					R.array.gps_changyongdidian);
			if (changyongdidian != null) {
				String s, s1, s2;
				int arryCount = changyongdidian.length;
				int k, k2;
				String[] changyongdidian_name = new String[arryCount]; // 名称
				changyongdidian_zuobiao = new String[arryCount]; // 坐标
				for (int i = 0; i < arryCount; i++) {
					s = changyongdidian[i];
					k = s.indexOf("(");
					k2 = s.indexOf(")");
					s1 = s;
					s2 = "0,0";
					if (k >= 0) {
						s1 = s.substring(0, k);
						s2 = s.substring(k + 1, k2);
					}
					changyongdidian_name[i] = s1;
					changyongdidian_zuobiao[i] = s2;
				}

			}
		}
		// 车辆人员类别
		String[] cheliangrenyuanleibie = PublicTools.getStringArray(m_res_gps,
				"gps_cheliangrenyuanleibie");
		if (cheliangrenyuanleibie == null)
			cheliangrenyuanleibie = getResources().getStringArray(
					R.array.gps_cheliangrenyuanleibie);
		// 范围列表
		String[] banjing = PublicTools.getStringArray(m_res_gps, "gps_banjing");
		if (banjing == null)
			banjing = getResources().getStringArray(R.array.gps_banjing);
		// 车牌前缀列表
		String[] chepaiqianzhui = PublicTools.getStringArray(m_res_law,
				"law_chepaiqianzhui");
		if (chepaiqianzhui == null)
			chepaiqianzhui = getResources().getStringArray(
					R.array.law_chepaiqianzhui);

		SharedPreferences sharedPreferences = this.getSharedPreferences(
				PREFERENCE_NAME, 0);

		// Last number saved by the JSON form of onClick_QueryCar; it is sent to the page so the
		// field can be prefilled.
		String schepaihao = sharedPreferences.getString("chepaihao", "");

		// Keys sent to the page: saved plate, categories, plate prefixes (stored under the key
		// 车牌号), radii, place categories, plus one key per place category holding its place names.
		JSONObject object = new JSONObject();

		JSONArray leibiejsonArray = new JSONArray();
		for (int i = 0; i < cheliangrenyuanleibie.length; i++) {
			leibiejsonArray.put(cheliangrenyuanleibie[i]);
		}
		JSONArray chepaijsonArray = new JSONArray();
		for (int i = 0; i < chepaiqianzhui.length; i++) {
			chepaijsonArray.put(chepaiqianzhui[i]);
		}
		JSONArray banjingjsonArray = new JSONArray();
		for (int i = 0; i < banjing.length; i++) {
			banjingjsonArray.put(banjing[i]);
		}
		JSONArray didianleixingjsonArray = new JSONArray();
		// Only names are sent to the page; onClick_QueryRangCar(String, boolean) later finds the
		// coordinates again by matching the chosen name against the same entries. A duplicate
		// category name overwrites the earlier key, because JSONObject.put replaces existing
		// values.
		for (int i = 0; changyongdidianleixing != null
				&& i < changyongdidianleixing.length; i++) {
			didianleixingjsonArray.put(changyongdidianleixing[i]);
			String[] changyongdidian = changyongdidianneirong[i].split(";");
			JSONArray changyongdidianjsonArray = new JSONArray();
			for (int j = 0; j < changyongdidian.length; j++) {
				String s = changyongdidian[j], s1;
				int k = s.indexOf("(");
				int k2 = s.indexOf(")");
				s1 = s;
				if (k >= 0) {
					s1 = s.substring(0, k);
					s.substring(k + 1, k2);
				}
				changyongdidianjsonArray.put(s1);
			}
			try {
				object.put(changyongdidianleixing[i], changyongdidianjsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		try {
			System.out.println("chepaizhi is " + schepaihao);
			object.put("车牌值", schepaihao);
			object.put("类别", leibiejsonArray);
			object.put("车牌号", chepaijsonArray);
			object.put("半径", banjingjsonArray);
			object.put("地点类型", didianleixingjsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// WebViewObject
		webViewObject = new WebViewObject(this, handler, R.id.baozhangWebView,
				object.toString(), "");
		webViewObject.m_sTitle = "GPS查询";
		webViewObject.initWebView();

		String sFilePath = "";
		webViewObject.webViewloadSDCardData(sFilePath, "gpsChaXun.html");

		// 获取经纬度
		int callThreadType = 3, timeout = 0;
		GetCarMapOrListExecutor cExecutor = new GetCarMapOrListExecutor(this,
				timeout);
		cExecutor.setID(callThreadType);
		cExecutor.setCallId(callThreadType);
		cExecutor.start();
	}

	/**
	 * A single class serves all query kinds; the callId chosen before start() selects the branch
	 * in internalRun. Every caller passes the same value to setID, which is the nID that onREBegin
	 * switches on.
	 */
	class GetCarMapOrListExecutor extends AndroidRPCThreadExecutor {
		private int callThreadType = 0;

		public GetCarMapOrListExecutor(BPowerKernelWaitCallback iProc,
				int nFlags) {
			// Runs through the shared client kernel, with this activity as both owner and wait
			// callback.
			super(ClientKernel.getKernel(), GpsQueryActivity.this, iProc,
					nFlags);
		}

		public void setCallId(int value) {
			callThreadType = value;
		}

		/**
		 * m_bCancel is checked before any work, after the position read and after the query. Each
		 * cancel posts message 100 with -1 as the result, which onREUser turns into the
		 * "cancelled" toast.
		 */
		@Override
		protected int internalRun() {
			System.out.println("internel");
			int iResult = -1;
			int nCallThreadType = callThreadType;
			try {
				String sHint = "";
				if (m_bCancel) {
					sendUserMessage(100, sHint, -1, iResult); // 取消查询
				} else {
					StringBuffer sErrMsg = new StringBuffer();
					switch (nCallThreadType) {
					// 车辆地图/清单查询
					case 1:
						// Type 1 sends whatever position was read, valid or not; only type 2
						// refuses to run without a valid position.
						sHint = getThisGpsOrCellIdPos(); // 当前位置
						if (m_bCancel) {
							sendUserMessage(100, sHint, -1, iResult); // 取消查询
							return iResult;
						}
						if (bMap) {
							// A 480x480 map is requested; startMapOrListActivity later sizes its
							// byte buffer from the returned result code.
							iResult = mapinfor.getCarPosMapImageToStream(this,
									dLng, dLat, 480, 480, 15, iMnc, iLac,
									iCid, sParamType, sParamContex, sErrMsg);
						} else {
							System.out.println("" + sParamType);
							System.out.println("" + sParamContex);
							iResult = mapinfor.getVehiclePos(this, dLng, dLat,
									iMnc, iLac, iCid, sParamType,
									sParamContex, sErrMsg);
						}
						break;
					// 范围车辆查询
					case 2:
						System.out.println("case 2");
						// For "当前位置" the device position must be valid, or the error is recorded
						// and break leaves iResult at -1. For a named place, the cell values are
						// zeroed so the query relies on the dLng/dLat set by the handler.
						if ("当前位置".equalsIgnoreCase(sParamWeiZhi)) {
							sHint = getThisGpsOrCellIdPos(); // 当前位置
							if (!isValidCurPos(dLng, dLat, iMnc, iLac, iCid)) {
								sErrMsg.append("无法取得经纬度或者基站地址！");
								break;
							}
						} else {
							iMnc = 0L;
							iLac = 0L;
							iCid = 0L;
						}

						if (m_bCancel) {
							sendUserMessage(100, sHint, -1, iResult); // 取消查询
							return iResult;
						}
						// Both modes fetch the same vehicle list; map versus list is decided
						// afterwards in startMapOrListActivity from bMap.
						if (bMap) {
							iResult = mapinfor.getVehList(this, dLng, dLat,
									iParamRang, iParamRang, iMnc, iLac, iCid,
									sParamType, -1.0, sParamWeiZhi, sErrMsg);
						} else {
							iResult = mapinfor.getVehList(this, dLng, dLat,
									iParamRang, iParamRang, iMnc, iLac, iCid,
									sParamType, -1.0, sParamWeiZhi, sErrMsg);
						}
						break;
					// 位置获取线程
					case 3:
						sHint = getThisGpsOrCellIdPos(); // 当前位置
						// A position read always reports success, so the hint reaches onREUser
						// even when no position was found.
						iResult = 0;
						break;
					}

					if (m_bCancel) {
						sendUserMessage(100, sHint, -1, iResult); // 取消查询
					} else {
						// Example: a failing query returns -1 and fills sErrMsg, so the error text
						// replaces the position hint and ends up in the "原因" toast.
						if (iResult < 0)
							sHint = sErrMsg.toString();

						// The result is sent in both integer arguments; onREUser passes the first
						// on as the image size or result code.
						sendUserMessage(100 + callThreadType, sHint, iResult,
								iResult);
					}
				}

			} catch (Exception e) {
				// An exception thrown before sendUserMessage means no result message is posted for
				// this run.
				e.printStackTrace();
			}
			return iResult;

		}

	} // GetCarMapOrListExecutor

	@Override
	protected void onStop() {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				PREFERENCE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		// Only the map flag is written here; query inputs are saved when a query starts.
		editor.putBoolean("ditu", bMap);
		editor.commit();
		super.onStop();
	}

	/**
	 * Input is a JSON array of {"name","value"} objects. Values are upper-cased and taken for the
	 * keys 类别, 车牌前缀 and 车牌号. Keys missing from the array leave sType, spre and snum at their
	 * previous values.
	 */
	public void onClick_QueryCar(String result, boolean bmap) {
		bMap = bmap;

		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				String name = (String) obj.get("name");
				String value = (String) obj.get("value");
				value = value.toUpperCase();
				if ("类别".equals(name)) {
					sType = value;
				}
				if ("车牌前缀".equals(name)) {
					spre = value;
				}
				if ("车牌号".equals(name)) {
					snum = value;
				}
			}
			System.out.println(jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SharedPreferences mySharedPreferences = getSharedPreferences(
				PREFERENCE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		// Saved as strings; the spinner form of onClick_QueryCar writes int positions under these
		// same two keys.
		editor.putString("chepaiqianzhui", spre);

		editor.putString("chepaileibie", sType);
		editor.putString("chepaihao", snum);
		editor.commit();

		// Query text is prefix plus number; for example, "X" and "12345" give "X12345".
		sParamContex = spre + snum;
		sParamType = sType;
		// 车辆查询
		mapinfor = new GpsMapInfor(this);
		int callThreadType = 1, timeout = 0;
		GetCarMapOrListExecutor cExecutor = new GetCarMapOrListExecutor(this,
				timeout);
		cExecutor.setID(callThreadType);
		cExecutor.setCallId(callThreadType);
		cExecutor.start();

	}

	/**
	 * Reads the native spinners and edit box. When the prefix spinner is visible, prefix plus
	 * number must be at least 7 characters: a 2-character prefix with 4 digits gives 6, so a toast
	 * shows and nothing runs. With the prefix hidden (person mode) the text is used as entered.
	 */
	public void onClick_QueryCar(boolean bmap) {
		bMap = bmap;
		// 车辆查询类别和车牌
		TextView viewType = (TextView) ((Spinner) findViewById(R.id.gps_spCarType))
				.getSelectedView();
		// This local sType shadows the field, so onREBegin words its message from the last JSON
		// query's category rather than this selection.
		String sType = viewType.getText().toString();

		StringBuffer sText = new StringBuffer();
		if (((Spinner) findViewById(R.id.gps_spCarPre)).getVisibility() == View.VISIBLE) {
			TextView viewPre = (TextView) ((Spinner) findViewById(R.id.gps_spCarPre))
					.getSelectedView();
			sText
					.append(viewPre.getText().toString())
					.append(
							((TextView) findViewById(R.id.gps_edtCarNum))
									.getText().toString());
			if (sText.length() < 7) {
				PublicTools
						.displayToast(String.format("请输入正确的%s！",
								getString(R.string.law_chepaihao)));
				return;
			}
		} else {
			sText.append(((TextView) findViewById(R.id.gps_edtCarNum))
					.getText().toString());
		}

		SharedPreferences mySharedPreferences = getSharedPreferences(
				PREFERENCE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();

		editor.putInt("chepaiqianzhui",
				((Spinner) findViewById(R.id.gps_spCarPre))
						.getSelectedItemPosition());

		editor.putInt("chepaileibie",
				((Spinner) findViewById(R.id.gps_spCarType))
						.getSelectedItemPosition());
		editor.putString("chepaihao", ((TextView) findViewById(R.id.gps_edtCarNum)).getText().toString());
		editor.commit();

		sParamContex = sText.toString();
		sParamType = sType;
		// 车辆查询
		mapinfor = new GpsMapInfor(this);
		int callThreadType = 1, timeout = 0;
		GetCarMapOrListExecutor cExecutor = new GetCarMapOrListExecutor(this,
				timeout);
		cExecutor.setID(callThreadType);
		cExecutor.setCallId(callThreadType);
		cExecutor.start();
	}

	/**
	 * The radius is the selected spinner text parsed as an integer. Place coordinates come from
	 * changyongdidian_zuobiao at the selected item id, so that array must match the place
	 * spinner's adapter, which onItemSelected rebuilds together with it.
	 */
	public void onClick_QueryRangCar(boolean bmap) {
		bMap = bmap;
		// 范围车辆查询
		TextView viewRang = (TextView) ((Spinner) findViewById(R.id.gps_spBanJing))
				.getSelectedView();
		int iRang = Integer.valueOf(viewRang.getText().toString());

		TextView viewType = (TextView) ((Spinner) findViewById(R.id.gps_spYeHuType))
				.getSelectedView();
		String sType = viewType.getText().toString();
		sParamType = sType;

		iParamRang = iRang;
		sParamWeiZhi = getSpText(R.id.gps_spDiDian);

		String sXY = changyongdidian_zuobiao[(int) ((Spinner) findViewById(R.id.gps_spDiDian))
				.getSelectedItemId()];
		int k = sXY.indexOf(",");
		// Without a comma the coordinates keep their previous values.
		if (k >= 0) {
			dLng = Double.valueOf(sXY.substring(0, k));
			dLat = Double.valueOf(sXY.substring(k + 1));
		}
		mapinfor = new GpsMapInfor(this);
		int callThreadType = 2, timeout = 0;
		GetCarMapOrListExecutor cExecutor = new GetCarMapOrListExecutor(this,
				timeout);
		cExecutor.setID(callThreadType);
		cExecutor.setCallId(callThreadType);
		cExecutor.start();
	}

	/**
	 * Reads 类别, 半径, 地点类别 and 常用地点 from the page's name/value array, then looks up the chosen
	 * place's coordinates in the file-based lists.
	 */
	public void onClick_QueryRangCar(String result, boolean bmap) {
		System.out.println("query rang car");
		bMap = bmap;
		String didian = "";
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				String name = (String) obj.get("name");
				String value = (String) obj.get("value");
				if ("类别".equals(name)) {
					sParamType = value;
				}

				if ("半径".equals(name)) {
					iParamRang = Integer.parseInt(value);
				}

				if ("地点类别".equals(name)) {
					didian = value;
				}

				if ("常用地点".equals(name)) {
					sParamWeiZhi = value;
				}
			}
			System.out.println(jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("didian is " + didian);
		System.out.println("the weizhi is " + sParamWeiZhi);
		// 获取所有的常用地点
		for (int i = 0; changyongdidianleixing != null
				&& i < changyongdidianleixing.length; i++) {
			System.out.println("the changyongdidianleixing is "
					+ changyongdidianleixing[i]);
			// Only the entries of the matching category are searched; if none matches, dLng and
			// dLat keep earlier values. For "当前位置", internalRun reads the device position instead.
			if (didian.equals(changyongdidianleixing[i])) {
				String[] changyongdidian = changyongdidianneirong[i]
						.split(";");

				for (int j = 0; j < changyongdidian.length; j++) {
					String s = changyongdidian[j];
					System.out.println("changyongdidian is " + s);
					// 寻找常用地点的坐标
					if (s.startsWith(sParamWeiZhi)) {
						System.out.println("startwth");
						String s2;
						int k = s.indexOf("(");
						int k2 = s.indexOf(")");
						System.out.println("k is " + k);
						System.out.println("k2 is " + k2);
						// Example: "A(1.5,2.5)" gives s2 "1.5,2.5", then dLng 1.5 and dLat 2.5. An
						// entry without "(" gives coordinates 0 and 0.
						s2 = "0,0";
						if (k >= 0) {
							s2 = s.substring(k + 1, k2);
						}
						int m = s2.indexOf(",");
						System.out.println("m is " + m);
						if (m >= 0) {
							dLng = Double.valueOf(s2.substring(0, m));
							dLat = Double.valueOf(s2.substring(m + 1));
							System.out.println("the lng is " + dLng);
							System.out.println("the lat is " + dLat);

						}
						break;
					}
				}
			}
		}

		mapinfor = new GpsMapInfor(this);
		int callThreadType = 2, timeout = 0;
		GetCarMapOrListExecutor cExecutor = new GetCarMapOrListExecutor(this,
				timeout);
		cExecutor.setID(callThreadType);
		cExecutor.setCallId(callThreadType);
		cExecutor.start();
	}

	/**
	 * Buttons with the _tu suffix run the same queries in map mode. A click on the label resets
	 * the prefix and type spinners to their first items.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gps_bQueryCar) {
			onClick_QueryCar(false);
		} else if (v.getId() == R.id.gps_bQueryCar_tu) {
			onClick_QueryCar(true);
		} else if (v.getId() == R.id.gps_bQueryRangCar) {
			onClick_QueryRangCar(false);
		} else if (v.getId() == R.id.gps_bQueryRangCar_tu) {
			onClick_QueryRangCar(true);
		} else if (v.getId() == R.id.gps_txt) {
			((Spinner) findViewById(R.id.gps_spCarPre)).setSelection(0);
			((Spinner) findViewById(R.id.gps_spCarType)).setSelection(0);
		}
	}

	/**
	 * Returns the visible text of the spinner's selected item view.
	 */
	private String getSpText(int spresid) {
		TextView view = (TextView) ((Spinner) findViewById(spresid))
				.getSelectedView();
		return view.getText().toString();
	}

	/**
	 * The type spinner switches the input between plate mode and person mode. The place-category
	 * spinner rebuilds the place spinner and its coordinate array for the chosen category.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.gps_spCarType) {
			Spinner sp = (Spinner) findViewById(R.id.gps_spCarPre);
			sp.setVisibility(View.VISIBLE);
			String stxt = ((TextView) view).getText().toString();
			TextView txt = (TextView) findViewById(R.id.gps_txt);
			txt.setText(getString(R.string.gps_chepaihao).toString());
			// Person mode hides the prefix spinner and allows up to 200 characters. Vehicle mode
			// installs only AllCaps; setFilters replaces the whole filter array, so the 200 limit
			// is dropped.
			if (PublicTools.isPerson(stxt)) {
				sp.setVisibility(View.GONE);
				txt.setText("姓名");

				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(200);
				((EditText) findViewById(R.id.gps_edtCarNum))
						.setFilters(FilterArray);
			} else {
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.AllCaps();
				((EditText) findViewById(R.id.gps_edtCarNum))
						.setFilters(FilterArray);
			}
		} else if (parent.getId() == R.id.gps_spdidianleibie) {
			String[] changyongdidian = null;
			if (changyongdidianneirong != null) {
				changyongdidian = changyongdidianneirong[position]
						.split(";");
			}
			// split never returns null, so the resource array is used only when
			// changyongdidianneirong is null.
			if (changyongdidian == null)
				changyongdidian = getResources().getStringArray(
						R.array.gps_changyongdidian);

			// 获取所有的常用地点
			if (changyongdidian != null) {
				String s, s1, s2;
				int arryCount = changyongdidian.length;
				int k, k2;

				String[] changyongdidian_name = new String[arryCount]; // 名称
				// Replaced together with the adapter below, keeping coordinate indexes aligned
				// with the new spinner items.
				changyongdidian_zuobiao = new String[arryCount]; // 坐标
				for (int i = 0; i < arryCount; i++) {
					s = changyongdidian[i];
					k = s.indexOf("(");
					k2 = s.indexOf(")");
					s1 = s;
					s2 = "0,0";
					if (k >= 0) {
						s1 = s.substring(0, k);
						s2 = s.substring(k + 1, k2);
					}

					changyongdidian_name[i] = s1;
					changyongdidian_zuobiao[i] = s2;
				}

				aaAdapterChangYongDiDian = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item,
						changyongdidian_name);
				aaAdapterChangYongDiDian
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner spDiDian = (Spinner) findViewById(R.id.gps_spDiDian);
				spDiDian.setAdapter(aaAdapterChangYongDiDian);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Shows a cancellable progress dialog for the run unless progress is hidden. nID 1 and 2 get
	 * query-specific text; any other id (such as the type-3 position read) keeps the generic
	 * message.
	 */
	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		if (!this.m_bHideProgressDialog) {
			String sTitle = "请稍候...";
			String sMsg = "正在处理数据...";

			switch (nID) {
			case 1:
				sTitle = "请稍候...";
				if (PublicTools.isPerson(sType))
					sMsg = "正在远程查询人员信息...";

				else
					sMsg = "正在远程查询车辆信息...";
				break;
			case 2:
				sTitle = "请稍候...";
				if (PublicTools.isPerson(sParamType))
					sMsg = "正在远程查询人员分布信息...";

				else
					sMsg = "正在远程查询车辆分布信息...";
				break;
			}

			BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(
					GpsQueryActivity.this, cExec, sTitle, sMsg, true);
			cProgDlg.show();
		}
	}

	/**
	 * Pinch-to-leave: with three or more pointers, the polygon area at pointer-down is the
	 * baseline. When it shrinks by more than 800 during a move, the activity goes back through the
	 * superclass, bypassing the page's back handler.
	 */
	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {

		int pointerCount = event.getPointerCount();
		if (pointerCount > MAX_TOUCHPOINTS)
			pointerCount = MAX_TOUCHPOINTS;

		Float[] x = new Float[pointerCount];
		Float[] y = new Float[pointerCount];
		for (int i = 0; i < pointerCount; i++) {
			x[i] = event.getX(i);
			y[i] = event.getY(i);
		}

		// Masking with 0xff strips the pointer index, so secondary pointer down/up events match
		// their action constants.
		switch (event.getAction()&0xff) {
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = PublicTools.spacing(event);
			if (pointerCount > 2)
				oldarea = PublicTools.area_of_polygon(pointerCount, x, y);
			bMultiPoint = true;
			break;
		case MotionEvent.ACTION_MOVE:

			if (bMultiPoint) {

				if (pointerCount > 2) {
					// 多边形面积缩小到一定程度时返回
					PublicTools.spacing(event);
					float newarea = PublicTools.area_of_polygon(pointerCount,
							x, y);
					if (800 < (oldarea - newarea)) {
						super.onBackPressed();
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			bMultiPoint = false;
			break;
		}
		return true;
	}

	/**
	 * A touch on the place-category spinner before it has an adapter shows a toast. The listener
	 * returns true on every path, so it consumes all events it receives.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & 0xff) {
		case MotionEvent.ACTION_DOWN:
			if (v.getId() == R.id.gps_spdidianleibie&&
					((Spinner)v).getAdapter() == null) {
				PublicTools.displayLongToast("无可选数据");
				return true;
			}
			break;
		}
		return true;
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		// Only the last character is checked: typing "AB#" with "#" in m_invalidchar leaves "AB".
		// The empty check comes first, so substring never runs on an empty string.
		public void afterTextChanged(Editable s) {
			String sChar, tmp;
			tmp = s.toString();
			if ("".equals(tmp) == true || tmp.length() <= 0)
				return;
			// 删除最后输入的非法字符
			sChar = tmp.substring(s.length() - 1, s.length());
			if (m_invalidchar.indexOf(sChar) > -1) {
				s.delete(s.length() - 1, s.length());
			}
		}

	};

	/**
	 * Back is handed to the page's backBtnEvent only when getIsDialog is empty; otherwise the key
	 * does nothing here.
	 */
	@Override
	public void onBackPressed() {
		if ("".equals(webViewObject.constant.getIsDialog())) {
			webViewObject.webView.loadUrl("javascript:backBtnEvent()");
		}
	}

	/**
	 * Performs the default activity back, which the overridden onBackPressed no longer does.
	 */
	public void back() {
		super.onBackPressed();
	}

} // GpsQueryActivity
