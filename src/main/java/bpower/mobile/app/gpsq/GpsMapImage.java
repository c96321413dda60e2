/*
 * Shows a map picture of one or more positions inside a WebView page and answers that page's
 * requests. onCreate reads the intent extras into fields, and setPoints turns them into marked
 * points and a map centre. getElementObject answers the page with texts, flags and the image as a
 * base64 data URL, drawing the image through getMapBytes when none is cached. Zooming, recentring
 * and refreshing clear the cached image and tell the page to ask again. A refresh first runs a
 * server query on RefreshExecutor and applies the answer in onREUser.
 */
package bpower.mobile.app.gpsq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PoistionInfor;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置图: a map image with the marked points and the two hint lines (gpsMapImage.html).
 * <ul>
 * <li>Points come from sVehList ("名称=值;..." lines with 经度/纬度), from the "坐标:lng,lat" entry of
 * arrayContent, else from QueryX/QueryY; the map is centred on the first. Coordinates get
 * PublicTools.lngOffset/latOffset, as on the other maps. The image is bmp when given, else drawn by
 * PublicTools.getMarkImageBaiduByLngLat; zooming or refreshing redraws it.</li>
 * <li>tagMap mode (the report and patrol forms, request 101): the page hands the tapped position to
 * setGPS("lng,lat"), which ends the screen with result 20 and the String extras lat and lng.</li>
 * <li>The content button (bContent, shown when bContentVisible) opens the list (清单: sVehList) or
 * the details (arrayContent) in LawDbListMainNew; refreshMap asks the server again for the
 * target (QueryType with QueryText) or the vehicles around QueryX/QueryY (QueryType with sWeiZhi).</li>
 * </ul>
 */
public class GpsMapImage extends BPowerRPCActivity {
	/**
	 * The result code setGPS sets before finishing in tagMap mode.
	 */
	public static final int RESULT_TAG = 20;
	/**
	 * Both the pixel width and height of the drawn map, and the default QueryRang.
	 */
	protected static final int MAP_SIZE = 480;

	public Handler handler = new Handler();
	public WebViewObject webViewObject;

	protected String m_sTitle, m_sQueryType, m_sQueryText, m_sWeiZhi, m_sHint1, m_sHint2, m_sContent;
	protected String m_sVehList;
	protected String[] m_arrayContent;
	protected boolean m_bContentVisible, m_bTagMap, m_bRange;
	protected int m_nRang;
	protected long m_iMnc, m_iLac, m_iCid;
	protected double m_dQueryX, m_dQueryY; // the query position, as given
	protected double m_dLng, m_dLat; // map centre
	/**
	 * callFunction keeps this between 3 and 18.
	 */
	protected int m_nZoom = 16;
	protected byte[] m_yBmp; // the image handed in, shown until the map is redrawn
	protected ArrayList<PoistionInfor> m_points = new ArrayList<PoistionInfor>();
	protected GpsMapInfor m_mapinfor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extras bundle is replaced by an empty one, so every default applies.
		readExtras(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
		initView();
	}

	protected void initView() {
		PublicTools.setActivityLayoutNew(this, R.layout.c001_reportactivitynew, m_sTitle);
		webViewObject = new WebViewObject(this, handler, R.id.baozhangWebView, "", "");
		webViewObject.m_sTitle = m_sTitle;
		webViewObject.initWebView();
		webViewObject.webViewloadSDCardData("", "gpsMapImage.html");
	}

	private static double toDouble(Object o) {
		// Numbers convert directly. Anything else, text or null included, is read as text with 0
		// as the default, and the positive checks later drop such zeros.
		return (o instanceof Number) ? ((Number) o).doubleValue() : SysUtils.StrToDoubleDef(String.valueOf(o), 0);
	}

	protected void readExtras(Bundle b) {
		m_sTitle = b.getString("FormTitle", getString(R.string.gps_app_name));
		m_sQueryType = b.getString("QueryType");
		m_sQueryText = b.getString("QueryText");
		m_sWeiZhi = b.getString("sWeiZhi", "当前位置");
		m_sHint1 = b.getString("sHint1", "");
		m_sHint2 = b.getString("sHint2", "");
		m_sContent = b.getString("bContent", getString(R.string.gps_btn_neirong));
		m_bContentVisible = b.getBoolean("bContentVisible", false);
		m_bTagMap = b.getBoolean("tagMap", false);
		m_sVehList = b.getString("sVehList");
		// The mere presence of sWeiZhi marks a range query, so refreshMap runs getVehList even
		// without QueryText.
		m_bRange = b.containsKey("sWeiZhi");
		m_arrayContent = b.getStringArray("arrayContent");
		m_yBmp = b.getByteArray("bmp");
		m_nRang = b.getInt("QueryRang", MAP_SIZE);
		m_iMnc = b.getLong("iMnc", -1);
		m_iLac = b.getLong("iLac", -1);
		m_iCid = b.getLong("iCid", -1);
		// QueryX/QueryY are doubles, or text from the report form
		m_dQueryX = toDouble(b.get("QueryX"));
		m_dQueryY = toDouble(b.get("QueryY"));
		// setPoints must run after every field above is read, since it uses the list, the content,
		// the tag flag and the query position.
		setPoints();
		// This point is added after setPoints, so it never becomes the centre. The setPoints that
		// follows a refresh drops it.
		if (b.getBoolean("event", false) && b.getDouble("sourceLng", 0) > 0 && b.getDouble("sourceLat", 0) > 0) {
			m_points.add(point("我的位置", b.getDouble("sourceLng", 0), b.getDouble("sourceLat", 0)));
		}
	}

	private static PoistionInfor point(String sTitle, double dLng, double dLat) {
		PoistionInfor p = new PoistionInfor();
		p.setTitle(sTitle);
		// The offsets are applied here, once per point, so a centre taken from a point already
		// includes them.
		p.setLng(dLng + PublicTools.lngOffset);
		p.setLat(dLat + PublicTools.latOffset);
		return p;
	}

	/** Value of "名称=值" or "名称:值" of sName among items, or null. */
	private static String value(String[] items, String sName, String sSep) {
		int i = PublicTools.findArrayStartString(items, sName + sSep);
		// Returns the rest of the first item that starts with the name and separator. Example:
		// items ["经度=113.2"], name 经度 and "=" give "113.2".
		return i < 0 ? null : items[i].substring(sName.length() + sSep.length());
	}

	/** The marked points and the map centre, from the vehicle list, the content or the query position. */
	protected void setPoints() {
		m_points.clear();
		if (m_sVehList != null && !m_bTagMap) {
			// Example: the line "车牌号=A1;经度=113.2;纬度=23.1" gives point A1 at 113.2 and 23.1 plus
			// offsets. A line without positive 经度 and 纬度 adds nothing.
			for (String sLine : m_sVehList.split("\r\n")) {
				String[] items = sLine.split(";");
				String sName = value(items, "车牌号", "=");
				if (sName == null)
					sName = value(items, "姓名", "=");
				double dLng = toDouble(value(items, "经度", "=")), dLat = toDouble(value(items, "纬度", "="));
				if (dLng > 0 && dLat > 0)
					m_points.add(point(sName, dLng, dLat));
			}
		} else if (m_arrayContent != null && !m_bTagMap) {
			String sXY = value(m_arrayContent, "坐标", ":");
			if (sXY != null) {
				// Either an ASCII or a full-width comma separates the values, and anything but
				// exactly two parts adds no point.
				String[] xy = sXY.split("[,，]");
				String s0 = m_arrayContent[0];
				// The label is the first entry's text after its colon, or the intent's address
				// when the first entry is the coordinate itself.
				String sName = s0.startsWith("坐标:") ? getIntent().getStringExtra("address") : s0.substring(s0.indexOf(':') + 1);
				if (xy.length == 2 && toDouble(xy[0]) > 0 && toDouble(xy[1]) > 0)
					m_points.add(point(sName, toDouble(xy[0]), toDouble(xy[1])));
			}
		}
		// In tagMap mode the list and content are skipped, so the only point is the query
		// position, labelled 标注位置.
		if (m_points.isEmpty() && m_dQueryX > 0 && m_dQueryY > 0)
			m_points.add(point(m_bTagMap ? "标注位置" : m_sQueryText, m_dQueryX, m_dQueryY));
		if (!m_points.isEmpty()) {
			m_dLng = m_points.get(0).getLng();
			m_dLat = m_points.get(0).getLat();
		} else {
			// With no points, the centre is the query position plus the offsets, even when that
			// position is 0 or negative.
			m_dLng = m_dQueryX + PublicTools.lngOffset;
			m_dLat = m_dQueryY + PublicTools.latOffset;
		}
	}

	/** The map image: the one handed in, until a redraw, else drawn around the centre. */
	protected Bitmap drawMap() {
		try {
			// The centre is passed as text. An IOException gives null, which leaves getMapBytes
			// with no image and gives the page "" for 图片.
			return PublicTools.getMarkImageBaiduByLngLat(m_points, String.valueOf(m_dLng), String.valueOf(m_dLat),
					m_nZoom, MAP_SIZE, MAP_SIZE);
		} catch (IOException e) {
			return null;
		}
	}

	protected byte[] getMapBytes() {
		// The image is drawn once and reused until showMap clears it, and an image handed in as
		// bmp is used without drawing.
		if (m_yBmp == null) {
			Bitmap bmp = drawMap();
			if (bmp != null)
				m_yBmp = PublicTools.bitmap2Bytes(bmp);
		}
		return m_yBmp;
	}

	@Override
	public String getElementObject(String sID) {
		JSONObject o = new JSONObject();
		try {
			byte[] yBmp = getMapBytes();
			o.put("标题", m_sTitle);
			o.put("提示1", m_sHint1);
			o.put("提示2", m_sHint2);
			o.put("按钮", m_sContent);
			// The content button is shown only outside tag mode.
			o.put("显示按钮", m_bContentVisible && !m_bTagMap);
			o.put("标注", m_bTagMap);
			// A PNG file starts with byte 0x89 followed by 'P'; any other image is labelled jpeg.
			String sMime = (yBmp != null && yBmp.length > 1 && yBmp[0] == (byte) 0x89 && yBmp[1] == 'P') ? "png" : "jpeg";
			o.put("图片", yBmp == null ? "" : "data:image/" + sMime + ";base64," + Base64.encodeToString(yBmp, Base64.NO_WRAP));
			o.put("经度", m_dLng);
			o.put("纬度", m_dLat);
			o.put("级别", m_nZoom);
			o.put("宽", MAP_SIZE);
			o.put("高", MAP_SIZE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o.toString();
	}

	/** Page buttons 放大 and 缩小. */
	@Override
	public void callFunction(String name, String webMessage) {
		// Example: at zoom 18, 放大 does nothing, and at 3, 缩小 does nothing.
		if ("放大".equals(name) && m_nZoom < 18) {
			m_nZoom++;
			showMap();
		} else if ("缩小".equals(name) && m_nZoom > 3) {
			m_nZoom--;
			showMap();
		}
	}

	/** Redraws the map and hands it to the page. */
	protected void showMap() {
		// Clearing the cache makes the next getMapBytes redraw, so a handed-in bmp is lost at the
		// first zoom. The page's DataReady call is posted to the handler's thread.
		m_yBmp = null;
		handler.post(new Runnable() {
			public void run() {
				webViewObject.webView.loadUrl("javascript:DataReady('true')");
			}
		});
	}

	/**
	 * The page's position "lng,lat": in tagMap mode the result (20, lat, lng); otherwise the map's
	 * new centre.
	 */
	public void setGPS(String sObj) {
		// Example: "113.25,23.1" in tag mode returns lat "23.100000" and lng "113.250000". Text
		// that does not split into two parts is ignored.
		String[] xy = sObj.split(",");
		if (xy.length != 2)
			return;
		double dLng = toDouble(xy[0]), dLat = toDouble(xy[1]);
		if (m_bTagMap) {
			Intent data = new Intent();
			data.putExtra("lat", String.format(Locale.US, "%.6f", dLat));
			data.putExtra("lng", String.format(Locale.US, "%.6f", dLng));
			setResult(RESULT_TAG, data);
			finish();
		} else {
			// Recentring keeps the marked points; only the drawn area moves.
			m_dLng = dLng;
			m_dLat = dLat;
			showMap();
		}
	}

	/**
	 * Asks the server again for the target or the vehicles of the query and redraws the map; without
	 * a query it only redraws.
	 */
	public void refreshMap() {
		// Without a query type, without both target text and range, or without a kernel, this only
		// redraws.
		if (m_sQueryType == null || (m_sQueryText == null && !m_bRange) || ClientKernel.getKernel() == null) {
			showMap();
			return;
		}
		// A new GpsMapInfor per refresh holds the answer that onREUser reads.
		m_mapinfor = new GpsMapInfor(this);
		RefreshExecutor cExecutor = new RefreshExecutor(this, 0);
		cExecutor.setID(1);
		cExecutor.start();
	}

	class RefreshExecutor extends AndroidRPCThreadExecutor {
		public RefreshExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), GpsMapImage.this, iProc, nFlags);
		}

		@Override
		protected int internalRun() {
			StringBuffer sErrMsg = new StringBuffer();
			int iResult;
			// The branch chosen here must match onREUser's: target text means getVehiclePos and
			// content, otherwise getVehList and the list.
			if (m_sQueryText != null) {
				iResult = m_mapinfor.getVehiclePos(this, m_dQueryX, m_dQueryY, m_iMnc, m_iLac, m_iCid, m_sQueryType,
						m_sQueryText, sErrMsg);
			} else {
				iResult = m_mapinfor.getVehList(this, m_dQueryX, m_dQueryY, m_nRang, m_nRang, m_iMnc, m_iLac, m_iCid,
						m_sQueryType, -1.0, m_sWeiZhi, sErrMsg);
			}
			// The result code goes as both arguments and the error text as the object. onREUser
			// treats a negative first argument as failure and shows that text.
			sendUserMessage(100, sErrMsg.toString(), iResult, iResult);
			return iResult;
		}
	}

	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2) {
		if (nArg1 < 0) {
			PublicTools.displayToast(String.format("刷新失败,原因:%s", cObj));
			return;
		}
		m_sHint1 = m_mapinfor.getHint1();
		m_sHint2 = m_mapinfor.getHint2();
		// A copy of the result content is kept, so later changes to the GpsMapInfor array do not
		// alter it.
		if (m_sQueryText != null)
			m_arrayContent = m_mapinfor.getResultContent().clone();
		else
			m_sVehList = m_mapinfor.getVehList();
		// The points and centre are rebuilt from the new data before the redraw.
		setPoints();
		showMap();
	}

	/** The page's 返回 (constant.back). */
	@Override
	public void back() {
		finish();
	}

	/** 清单: the vehicle list. */
	public void markToFeitian() {
		// Both buttons open the same action and URI, and the extras decide whether a list or
		// details are shown.
		Intent intent = new Intent("bpower.mobile.app.CHAXUNNEW", Uri.parse("chaxun://gpscall"));
		intent.putExtra("QueryType", m_sQueryType);
		intent.putExtra("sVehList", m_sVehList);
		startActivity(intent);
	}

	/** 内容: the target's details. */
	public void markToDetail() {
		Intent intent = new Intent("bpower.mobile.app.CHAXUNNEW", Uri.parse("chaxun://gpscall"));
		intent.putExtra("QueryType", m_sQueryType);
		intent.putExtra("sHint1", m_sHint1);
		intent.putExtra("sHint2", m_sHint2);
		intent.putExtra("arrayContent", m_arrayContent);
		startActivity(intent);
	}
}
