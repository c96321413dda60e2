/*
 * Shows an "about" page: a local HTML file in a WebView, filled with version, OS and
 * device/connection details. onCreate reads the version extra and the OS string, calls initView to
 * set up the WebView and start loading, then getData builds the JSON details string. When the page
 * finishes loading, onPageFinished reads the version, tvAboutOS and result fields and pushes them
 * into the page's JavaScript functions through javascript: URLs. The page can call back through
 * the webViewObject bridge to go back, and a pinch with three or more fingers whose polygon area
 * shrinks by more than 800 also goes back.
 */
package bpower.mobile.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import bpower.mobile.android.BPowerAndroidMobile;
import bpower.mobile.android.BPowerAndroidMsgBox;
import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerMsgBoxResult;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;

import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientAboutActivity extends BPowerBaseActivity {
	BPowerSystemParameters m_cParams;
	BPowerAndroidMobile m_cMobile;
	TextView m_pos, m_cell, m_connname, m_imsi, m_imei, m_mobile, m_server, m_sd, m_user, m_loginimsi;
	private String tvAboutOS;
	private static String company_address = "示例市示例区示例路1号示例大厦";
	private Intent m_intent;
	private WebView webView;
	private String version;
	/**
	 * JSON string from getData, or null if building the JSON failed; injected into the page once
	 * it has loaded.
	 */
	private String result;
	
	/**
	 * Upper bound on how many pointers onTouchEvent copies into its coordinate arrays.
	 */
	private static final int MAX_TOUCHPOINTS = 10;// 最大触摸点

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicTools.setActivityLayoutNew(this, R.layout.client_about, "关于");
		PublicTools.setAppContext(this);
		m_intent = getIntent();
		m_cParams = ClientKernel.getSysParams();
		m_cMobile = ClientKernel.getMobile();

		// The OS property and the phone identity, joined by "; ".
		tvAboutOS = String.format("%s; %s", m_cMobile.getProperty("os"), BPowerSystemParameters.getPhoneIdent());

		version = m_intent.getStringExtra("version");

		initView();
		// onPageFinished fires later on this same main thread, after onCreate has returned, so
		// result is already set when the page reads it even though loading began inside initView.
		result = getData();
		System.out.println(result);
		
		System.out.println("交运版本"+version);
		System.out.println("安卓版本号"+tvAboutOS);

		m_sd = (TextView) findViewById(R.id.tvAboutSD);
	}

	private void initView() {
		webView = (WebView) this.findViewById(R.id.guanyuWebView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// The page's scripts reach GuanYuObject under the name webViewObject; its backPress closes
		// this screen.
		webView.addJavascriptInterface(new GuanYuObject(this, handler), "webViewObject");
		// 在android中使用js的alert函数
		webView.setWebChromeClient(new WebChromeClient() {

			// Having a WebChromeClient set lets page alert() calls show a dialog; the default
			// handling is kept.
			public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			/*
			 * 页面加载完成后向页面传入版本、系统及设备信息
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				// Values are spliced into single-quoted JS string literals, so each call depends
				// on the setVersion, setAndroid and SetValueToUi functions defined by about.html.
				// A null result arrives as the text null.
				webView.loadUrl("javascript:setVersion('" + version + "')");
				webView.loadUrl("javascript:setAndroid('" + tvAboutOS + "')");
				webView.loadUrl("javascript:SetValueToUi('" + result + "')");
			}

			/**
			 * tel: 链接交给系统处理
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("shouldOverrideUrlLoading");
				System.out.println("url is " + url);
				// The match is a substring test, so "tel:" anywhere in the URL qualifies.
				// Returning true stops the WebView from loading it and lets the dialer app handle
				// it instead.
				if (url.indexOf("tel:") > -1) {
					System.out.println("tel is ok");
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					ClientAboutActivity.this.startActivity(intent);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// 長按無效
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			// Consuming the long press returns true, so the WebView's own long-press handling
			// (such as text selection) never starts.
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		// 加载本地页面
		webView.loadUrl("file://" + PublicTools.PATH_BPOWER + "html/about.html");
		// Page text with no declared charset is decoded as GBK.
		webView.getSettings().setDefaultTextEncodingName("gbk");// 设置编码
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * Handed to GuanYuObject; it handles no message codes itself and passes every message to the
	 * base Handler.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}

			super.handleMessage(msg);
		}
	};

	private View.OnClickListener onCallMapClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			callMap();
		}
	};

	private View.OnClickListener onCallPhoneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			callPhone();
		}
	};

	private void callMap() {
		double lat = 22.55201;
		double lng = 113.92269;
		try {

			// Builds a geo: URI of the form "geo:lat,lng?q=name", which a map app resolves.
			Uri mUri = Uri.parse("geo:" + lat + "," + lng + "?q=示例单位");

			Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);

			startActivity(mIntent);
		} catch (Exception e) {
			PublicTools.displayLongToast("无法调用地图apk，请安装地图apk。");
		}
	}

	/**
	 * 询问后拨打技术支持热线
	 */
	private void callPhone() {
		// The dial goes ahead only when the dialog returns 6, the Yes button per the existing
		// comment; any other result just closes the dialog.
		new BPowerAndroidMsgBox(this, "是否确认拨打技术支持热线电话?", "询问", 36, 0, new BPowerMsgBoxResult() {
			public boolean onMsgBoxResult(int id, int ret) {
				// 点击Yes的操作
				if (6 == ret)
					ClientKernel.getMobile().makeCall(ClientConst.getHotLine(), 0);
				return true;
			}
		}).show();
	}

	/**
	 * Refreshes the detail TextViews directly from the same sources getData reads, then shows a
	 * "refreshed" toast.
	 */
	private void doRefresh() {
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
		m_cMobile.getGPSInfo(cGPSInfo);
		BPowerCellItem cCell = new BPowerCellItem();
		m_cMobile.getCurrentCell(cCell);

		DecimalFormat df = new DecimalFormat(BPowerSystemParameters.GPSValueFormat);
		String sPos;
		// 999 in either coordinate means the position could not be determined, so text saying it
		// is unavailable is shown instead of numbers.
		if (cGPSInfo.Longitude == 999 || cGPSInfo.Latitude == 999) {
			sPos = "无法获取";
		} else {
			sPos = String.format("%s, %s", df.format(cGPSInfo.Longitude), df.format(cGPSInfo.Latitude));
		}
		m_pos.setText(sPos);

		// Accuracy gets one decimal place, e.g. 12.34 becomes "12.3", so the cell line reads "Mnc,
		// Lac, Cid (12.3M)".
		df = new DecimalFormat("#0.0");
		m_cell.setText(String.format("%d, %d, %d (%sM)", cCell.Mnc, cCell.Lac, cCell.Cid, df.format(cGPSInfo.Accuracy)));

		m_connname.setText(String.format("%s%n%s", m_cParams.getConnectionName(), m_cMobile.getProperty("ip")));
		System.out.println(m_cParams.getConnectionName() + "||||" + m_cMobile.getProperty("ip"));

		m_imsi.setText(BPowerSystemParameters.getIMSI());
		m_imei.setText(BPowerSystemParameters.getIMEI());
		m_mobile.setText(ClientKernel.getKernel().getPhoneNum());

		m_server.setText(String.format("%s (%s,%d)", m_cParams.getConnectHost(), m_cParams.getConnectedHost(), m_cParams.getConnectedPort()));
		System.out.println(m_cParams.getConnectHost() + m_cParams.getConnectedHost() + m_cParams.getConnectedPort());
		m_user.setText(BPowerSystemParameters.getLoginUser());
		System.out.println("m_user" + BPowerSystemParameters.getLoginUser());
		m_loginimsi.setText(ClientConst.getLoginIMSI());
		System.out.println("IMSI" + ClientConst.getLoginIMSI());
		m_sd.setText(m_cMobile.getProperty("sdpath"));
		System.out.println(m_cMobile.getProperty("sdpath"));
		PublicTools.displayToast("已刷新");
	}

	/*
	 * 打开功能提示dialog
	 */
	public void FunTips() {
		// 功能提示
		Button funtips = (Button) this.findViewById(R.id.client_title_dialog_funtips);
		if (funtips != null) {
			// Attaches the listener only if the title bar layout includes the tips button.
			funtips.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FeaturesTipsDialog ftd = new FeaturesTipsDialog(ClientAboutActivity.this);
					if (ftd != null) {
						try {
							// Shows the dialog only when its backing file exists; an IOException
							// from that check is only printed.
							if (ftd.isExistFile()) {
								ftd.show();
							} else {
								Toast.makeText(ClientAboutActivity.this, "不能打开版本信息文件！", Toast.LENGTH_SHORT).show();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Polygon area of the touch points, recorded when an extra finger goes down; ACTION_MOVE
	 * compares against it.
	 */
	private float oldDist;
	private float oldarea;
	/**
	 * True from a secondary pointer going down until a secondary pointer lifts.
	 */
	private boolean bMultiPoint=false;
	
	public boolean onTouchEvent(MotionEvent event) {
		int pointerCount= event.getPointerCount();
		// With 12 pointers down, for example, only the first 10 are copied and used for the area.
		if(pointerCount>MAX_TOUCHPOINTS){
			pointerCount=MAX_TOUCHPOINTS;
		}
		Float[] x=new Float[pointerCount];
		Float[] y=new Float[pointerCount];
		for(int i=0; i<pointerCount; ++i){
			x[i]=event.getX(i);
			y[i]=event.getY(i);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_UP:// 多点释放
			bMultiPoint=false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist=PublicTools.spacing(event);
			// An area needs a polygon of at least three points, so with two fingers oldarea keeps
			// its previous value.
			if(pointerCount>2){	
				oldarea = PublicTools.area_of_polygon(pointerCount, x, y);
			}
			bMultiPoint=true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (bMultiPoint && pointerCount > 2) {// 多点触摸且触摸点多于2个时的滑动
				PublicTools.spacing(event);
				float newarea = PublicTools.area_of_polygon(pointerCount,x,y);
				// Goes back when the area has shrunk by more than 800, e.g. oldarea 5000 and
				// newarea 4100 gives 900.
				if(800 < oldarea-newarea){
					super.onBackPressed();// 按下物理后退键
				}
			}
				break;
			}
			return true;
		}
	
	

	/**
	 * JavaScript bridge object; the constructor caches the WebView and keeps the activity for
	 * backPress.
	 */
	public class GuanYuObject {
		private Handler handler = null;
		private WebView webView = null;
		Activity activity;

		public GuanYuObject(Activity activity, Handler handler) {
			this.handler = handler;
			webView = (WebView) activity.findViewById(R.id.guanyuWebView);
			this.activity = activity;
		}

		// 供页面JS调用
		public void backPress() {
			((ClientAboutActivity) activity).onBackPressed();
		}
	}

	/**
	 * 获取数据
	 * 
	 * @return 设备与连接信息的JSON字符串，失败时为null
	 */
	private String getData() {
		// Gathers GPS, cell, connection, SIM and login details and packs them into one JSON object
		// under Chinese keys.
		JSONObject data = new JSONObject();
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
		m_cMobile.getGPSInfo(cGPSInfo);
		BPowerCellItem cCell = new BPowerCellItem();
		m_cMobile.getCurrentCell(cCell);
		String sPos;
		DecimalFormat df = new DecimalFormat(BPowerSystemParameters.GPSValueFormat);
		if (cGPSInfo.Longitude == 999 || cGPSInfo.Latitude == 999) {
			sPos = "无法获取";
		} else {
			sPos = String.format("%s, %s", df.format(cGPSInfo.Longitude), df.format(cGPSInfo.Latitude));
		}

		df = new DecimalFormat("#0.0");

		String sBasic = String.format("%d, %d, %d (%sM)", cCell.Mnc, cCell.Lac, cCell.Cid, df.format(cGPSInfo.Accuracy));
		String mConName = String.format("%s:%s", m_cParams.getConnectionName(), m_cMobile.getProperty("ip"));
		
		// 转义连接名中的双引号
		mConName = mConName.replace("\"", "\\\"");
		// A backslash is put before each double quote in the connection name, e.g. Net"1 becomes
		// Net\"1, before JSONObject escapes the string again.
		String m_IMSI = BPowerSystemParameters.getIMSI();
		String m_imei = BPowerSystemParameters.getIMEI();
		String m_Server = String.format("%s (%s,%d)", m_cParams.getConnectHost(), m_cParams.getConnectedHost(), m_cParams.getConnectedPort());

		String m_loginimsi = ClientConst.getLoginIMSI();
		String m_loginUser = BPowerSystemParameters.getLoginUser();
		// Phone number and SD path are joined with no separator under the one key.
		String m_sd = ClientKernel.getKernel().getPhoneNum() + m_cMobile.getProperty("sdpath");
		try {
			data.put("服务器", m_Server);
			data.put("登录号", m_loginimsi);
			data.put("用户名", m_loginUser);
			data.put("连接名", mConName);
			data.put("经纬度", sPos);
			data.put("基站", sBasic);
			data.put("IMSI", m_IMSI);
			data.put("IMEI", m_imei);
			data.put("本机", m_sd);
		} catch (JSONException e) {
			System.out.println("JSON保存数据失败！");
			e.printStackTrace();
			// A null return makes the page receive the text null.
			return null;
		}
		return data.toString();
	}
}
