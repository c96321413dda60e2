package bpower.mobile.w006200_report;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import bpower.common.INIFile;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.Constant;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C001_ReportActivity extends BPowerRPCActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener,
		PullToRefreshListView.OnRefreshListener {

	private Handler handler;
	public WebView webView;
	public Constant constant;

	private final static String FaultParam = PublicTools.PATH_BPOWER
			+ "BPFaultParam.ini";
	private INIFile iniFile;
	public JSONObject dataObject;
	public boolean mIsFinish = false;

	private String callformtype;

	Boolean bIsSet;

	/**
	 * Reads BPFaultParam.ini as GBK. Each list section holds Count and items keyed "1".."Count"; a
	 * missing Count reads as 0 and gives an empty array, while a negative Count throws
	 * NegativeArraySizeException, which is not caught. Each 辖区 item names its own section of
	 * second-level areas. dataObject must already be non-null. When the file is absent nothing is
	 * added.
	 */
	public void setDataObject() {

		if (PublicTools.fileExist(FaultParam)) {
			try {
				FileInputStream cFileIn = new FileInputStream(FaultParam);
				iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");

				String sitem = "";
				int i;
				int iCount = 0;

				JSONArray yijiArray = new JSONArray();
				JSONObject erjiObject = new JSONObject();

				sitem = "辖区";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);

				JSONArray guzhangArray = new JSONArray();
				JSONArray sunhuaiArray = new JSONArray();
				JSONArray jiaotongArray = new JSONArray();

				String[] aryyijiquyu = new String[iCount];
				System.out.println("the count is " + iCount);

				for (i = 0; i < iCount; i++) {
					System.out.println("the i is " + i);
					aryyijiquyu[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
					System.out.println("the yiji is " + aryyijiquyu[i]);
					yijiArray.put(aryyijiquyu[i]);

					int iEJCount = 0;

					iEJCount = iniFile.getIntegerProperty(aryyijiquyu[i],
							"Count", 0);

					String[] aryerjiquyu = new String[iEJCount];
					JSONArray erjiArray = new JSONArray();
					for (int j = 0; j < iEJCount; j++) {
						aryerjiquyu[j] = iniFile.getStringProperty(
								aryyijiquyu[i], String.valueOf(j + 1), "");
						erjiArray.put(aryerjiquyu[j]);
					}
					System.out.println("the i is " + i);
					try {
						System.out.println("try");
						// Keys are the first-level names, so two entries with the same name in 辖区
						// leave only the later second-level list.
						erjiObject.put(aryyijiquyu[i], erjiArray);

					} catch (JSONException e) {
						System.out.println("catch");
						e.printStackTrace();
					}
				}
				// w009141 uses parking fault types and their details and adds reporter, department
				// and server time; every other caller gets the road fault lists.
				if ("w009141".equals(callformtype)) {
					// The pattern gives a 19-character stamp, four-digit year through seconds,
					// taken from server time rather than the device clock.
					SimpleDateFormat formatter2 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					JSONArray tctypeJsonArray = new JSONArray();
					JSONObject tctypeJsonObject = new JSONObject();

					sitem = "停车故障类型";
					iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
					String[] arytingcheguzhang_type = new String[iCount];
					for (i = 0; i < iCount; i++) {
						arytingcheguzhang_type[i] = iniFile.getStringProperty(
								sitem, String.valueOf(i + 1), "");
						tctypeJsonArray.put(arytingcheguzhang_type[i]);
						int detailsCount = 0;

						detailsCount = iniFile.getIntegerProperty(
								arytingcheguzhang_type[i], "Count", 0);

						String[] arydetails = new String[detailsCount];
						JSONArray detailsJsonArray = new JSONArray();
						for (int j = 0; j < detailsCount; j++) {
							arydetails[j] = iniFile.getStringProperty(
									arytingcheguzhang_type[i],
									String.valueOf(j + 1), "");
							detailsJsonArray.put(arydetails[j]);
						}
						try {
							tctypeJsonObject.put(arytingcheguzhang_type[i],
									detailsJsonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					try {
						// These puts share one try block, so a JSONException stops the remaining
						// keys from being added.
						dataObject.put("一级区域", yijiArray);
						dataObject.put("二级区域", erjiObject);
						dataObject.put("故障类型", tctypeJsonArray);
						dataObject.put("设施类型", tctypeJsonObject);
						dataObject.put("上报人", ClientKernel.getKernel()
								.getUserName());
						dataObject.put("上报部门", ClientKernel.getKernel()
								.getUserOrg());
						dataObject.put("上报时间", formatter2
								.format(PublicTools.getServerTime_Date()));
						dataObject.put("路内停车设施", "是");

						System.out.println("dataObjece is "
								+ dataObject.toString());
					} catch (JSONException e) {
						PublicTools.displayToast(this, "Json解析错误");
						e.printStackTrace();
					}
				} else {
					sitem = "故障类型";
					iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
					String[] aryguzhangleixing = new String[iCount];
					for (i = 0; i < iCount; i++) {
						aryguzhangleixing[i] = iniFile.getStringProperty(sitem,
								String.valueOf(i + 1), "");
						guzhangArray.put(aryguzhangleixing[i]);
					}

					sitem = "损坏程度";
					iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
					String[] arysunhuaichengdu = new String[iCount];
					for (i = 0; i < iCount; i++) {
						arysunhuaichengdu[i] = iniFile.getStringProperty(sitem,
								String.valueOf(i + 1), "");
						sunhuaiArray.put(arysunhuaichengdu[i]);
					}

					sitem = "交通管理设施";
					iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
					String[] aryjiaotong = new String[iCount];
					for (i = 0; i < iCount; i++) {
						aryjiaotong[i] = iniFile.getStringProperty(sitem,
								String.valueOf(i + 1), "");
						jiaotongArray.put(aryjiaotong[i]);
					}

					try {
						dataObject.put("一级区域", yijiArray);
						dataObject.put("二级区域", erjiObject);
						dataObject.put("故障类型", guzhangArray);
						dataObject.put("损坏程度", sunhuaiArray);
						dataObject.put("交通管理设施", jiaotongArray);
					} catch (JSONException e) {
						System.out.println("e is " + e.getMessage());
						e.printStackTrace();
					}

					JSONArray cailiaoArray = new JSONArray();
					sitem = "材料类型";
					iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
					String[] arycailiaoleibie = new String[iCount];
					for (i = 0; i < iCount; i++) {
						arycailiaoleibie[i] = iniFile.getStringProperty(sitem,
								String.valueOf(i + 1), "");
						cailiaoArray.put(arycailiaoleibie[i]);
					}
					try {
						dataObject.put("材料类型", cailiaoArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					sitem = "上报类型";
					iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
					String[] aryshangbaoleixing = new String[iCount];
					for (i = 0; i < iCount; i++) {
						aryshangbaoleixing[i] = iniFile.getStringProperty(
								sitem, String.valueOf(i + 1), "");
					}
				}
			} catch (FileNotFoundException e) {
				PublicTools.displayLongToast(String.format("打开文件%s失败",
						FaultParam));
			}
		}
	}

	/**
	 * dataObject must be non-null before this runs; the address and road go into it before any
	 * page is loaded.
	 */
	private void initView(String sTitle, String addNroad) {
		String sRoad = "";
		String sAddress = "";
		if (addNroad == null || "".equals(addNroad)) {
		} else {
			// "地址!@!路名" gives address and road; text without the separator becomes the address
			// only and the road stays empty. Trailing empty pieces are dropped by split, so "X!@!"
			// also leaves the road empty.
			String[] split = addNroad.split("!@!");
			if (split.length > 0) {
				sAddress = split[0];
				if (split.length > 1) {
					sRoad = split[1];
				}
			}
		}
		try {
			System.out.println("the add is " + sAddress);
			// Backslashes are stripped from the address before it goes into the JSON handed to the
			// page.
			sAddress = sAddress.replace("\\", "");
			dataObject.put("地点", sAddress);
			dataObject.put("路名", sRoad);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("the dataobj is " + dataObject.toString());
		System.out.println("initView");
		webView = (WebView) findViewById(R.id.baozhangWebView);
		// 添加Javascript支持
		webView.getSettings().setJavaScriptEnabled(true);
		// 启用DOM存储
		webView.getSettings().setDomStorageEnabled(true);
		// Both interfaces are registered before any loadUrl below, so the page scripts can reach
		// "webViewObject" and "constant" under exactly these names.
		webView.addJavascriptInterface(new ReportObject(this, handler),
				"webViewObject");
		constant = new Constant(this, handler);
		webView.addJavascriptInterface(constant, "constant");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Set once the first page has loaded and not cleared again here, so later loads
				// leave it true.
				mIsFinish = true;
			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				PublicTools.displayLongToast(String.format("%s", message));
				// Cancelling the result lets the page's alert() call return; returning true stops
				// the WebView from showing its own dialog, so the message appears only as a toast.
				result.cancel();
				return true;
			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		System.out.println("the callformtype is " + callformtype);
		// w006219 loads no page here; it only starts the executor with ID 10 and call ID 10.
		if ("w006219".equals(callformtype)) {
			GetParamOrSubmitExecutor cExecutor;
			cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(10);
			cExecutor.setCallId(10);
			cExecutor.start();
		} else if ("w006229".equals(callformtype)) {
			setDataObject();
			webView.loadUrl("file://" + PublicTools.PATH_BPOWER
					+ "html/gongjiaobaoxiu.html");
			webView.getSettings().setDefaultTextEncodingName("gbk");

			PublicTools.setActivityTitleNew(this, sTitle, webView);
			QueryRepeatExecutor qRepeatExecutor = new QueryRepeatExecutor(this,
					0);
			qRepeatExecutor.setID(503);
			qRepeatExecutor.start();
		} else {
			setDataObject();
			if ("w009141".equals(callformtype)) {
				webView.loadUrl("file://" + PublicTools.PATH_BPOWER
						+ "html/LuNeiTingCheGuanYang.html");
			} else {
				webView.loadUrl("file://" + PublicTools.PATH_BPOWER
						+ "html/guzhangbaoxiu.html");
			}
			webView.getSettings().setDefaultTextEncodingName("gbk");
			PublicTools.setActivityTitleNew(this, sTitle, webView);
			QueryRepeatExecutor qRepeatExecutor = new QueryRepeatExecutor(this,
					0);
			qRepeatExecutor.setID(503);
			qRepeatExecutor.start();
		}

	}

	/**
	 * Builds the road-repair lists: 辖区 to second-level areas, and 道路设施 to 病害部位 to 病害描述, three
	 * levels deep, each level's names naming the next section. webView must already be assigned.
	 */
	public void setView() {
		System.out.println("setView");
		if (PublicTools.fileExist(FaultParam)) {

			try {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"qiangxiu", 0);
				sharedPreferences.getString("一级区域", "");
				sharedPreferences.getString("二级区域", "");
				FileInputStream cFileIn = new FileInputStream(FaultParam);
				String sitem = "";

				int i;
				int iCount = 0;

				iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");

				JSONArray yijiArray = new JSONArray();
				JSONObject erjiObject = new JSONObject();
				JSONObject binghaiObject = new JSONObject();
				JSONObject miaoshuObject = new JSONObject();

				sitem = "辖区";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);

				String[] aryyijiquyu = new String[iCount];
				for (i = 0; i < iCount; i++) {
					aryyijiquyu[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
					yijiArray.put(aryyijiquyu[i]);

					int iErjiCount = 0;
					iErjiCount = iniFile.getIntegerProperty(aryyijiquyu[i],
							"Count", 0);
					String[] aryerjiquyu = new String[iErjiCount];
					JSONArray erjiArray = new JSONArray();
					for (int j = 0; j < iErjiCount; j++) {
						aryerjiquyu[j] = iniFile.getStringProperty(
								aryyijiquyu[i], String.valueOf(j + 1), "");
						erjiArray.put(aryerjiquyu[j]);
					}
					try {
						erjiObject.put(aryyijiquyu[i], erjiArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				sitem = "道路设施";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);

				String[] arysheshileibie = new String[iCount];
				JSONArray jsonArray1 = new JSONArray();
				for (i = 0; i < iCount; i++) {
					arysheshileibie[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
					jsonArray1.put(arysheshileibie[i]);

					// 病害部位
					int iCount1 = 0;
					iCount1 = iniFile.getIntegerProperty(arysheshileibie[i],
							"Count", 0);
					String[] arybinghai = new String[iCount1];
					JSONArray binghaiArray = new JSONArray();
					for (int j = 0; j < iCount1; j++) {
						arybinghai[j] = iniFile.getStringProperty(
								arysheshileibie[i], String.valueOf(j + 1), "");
						binghaiArray.put(arybinghai[j]);

						int iCount2 = 0;
						iCount2 = iniFile.getIntegerProperty(arybinghai[j],
								"Count", 0);
						String[] arymiaoshu = new String[iCount2];
						JSONArray miaoshuArray = new JSONArray();
						for (int k = 0; k < iCount2; k++) {
							arymiaoshu[k] = iniFile.getStringProperty(
									arybinghai[j], String.valueOf(k + 1), "");
							miaoshuArray.put(arymiaoshu[k]);
						}
						try {
							// miaoshuObject is one flat map keyed by 病害部位 name across every 道路设施,
							// so a part name listed under two facilities keeps only the
							// description list of the last one read.
							miaoshuObject.put(arybinghai[j], miaoshuArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					try {
						binghaiObject.put(arysheshileibie[i], binghaiArray);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				sitem = "道路损坏类型";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);

				String[] arysunhuaichengdu = new String[iCount];
				JSONArray jsonArray2 = new JSONArray();
				for (i = 0; i < iCount; i++) {
					arysunhuaichengdu[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
					jsonArray2.put(arysunhuaichengdu[i]);
				}
				System.out.println("the json2 is " + jsonArray2.toString());
				try {
					// sitem is still "道路损坏类型" here, so that is the key used.
					dataObject.put(sitem, jsonArray2);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					dataObject.put("一级区域", yijiArray);
					dataObject.put("二级区域", erjiObject);
					dataObject.put("道路设施", jsonArray1);
					dataObject.put("病害部位", binghaiObject);
					dataObject.put("病害描述", miaoshuObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONArray cailiaoArray = new JSONArray();
				sitem = "材料类型";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
				String[] arycailiaoleibie = new String[iCount];
				for (i = 0; i < iCount; i++) {
					arycailiaoleibie[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
					cailiaoArray.put(arycailiaoleibie[i]);
				}
				try {
					dataObject.put("材料类型", cailiaoArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				sitem = "故障类型";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
				String[] aryguzhangleixing = new String[iCount];
				for (i = 0; i < iCount; i++) {
					aryguzhangleixing[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
				}

				sitem = "故障描述";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
				String[] aryguzhangmiaoshu = new String[iCount];
				for (i = 0; i < iCount; i++) {
					aryguzhangmiaoshu[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
				}

				sitem = "上报类型";
				iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
				String[] aryshangbaoleixing = new String[iCount];
				for (i = 0; i < iCount; i++) {
					aryshangbaoleixing[i] = iniFile.getStringProperty(sitem,
							String.valueOf(i + 1), "");
				}

			} catch (FileNotFoundException e) {
				PublicTools.displayLongToast(String.format("打开文件%s失败",
						FaultParam));
			}
			// The page is loaded even when opening the file failed, as long as the file exists; if
			// it does not exist, nothing is loaded.
			webView.loadUrl("file://" + PublicTools.PATH_BPOWER
					+ "html/daolubaoxiu.html");
			webView.getSettings().setDefaultTextEncodingName("gbk");
			PublicTools.setActivityTitleNew(this,
					getString(R.string.c001_app_name), webView);
			// bIsSet is a Boolean and is unboxed here, so it must be assigned before setView runs.
			if (!bIsSet) {
				QueryRepeatExecutor qRepeatExecutor = new QueryRepeatExecutor(
						this, 0);
				qRepeatExecutor.setID(503);
				qRepeatExecutor.start();
			}
		}
	}

	/**
	 * Opens the query screen for calltype w006500 with an empty query condition; the result comes
	 * back with request code 666.
	 */
	public void stopClick() {
		Intent intent = new Intent("bpower.mobile.w006220_query",
				Uri.parse(String.format("calltype://%s", "w006500")));

		StringBuffer buffer = new StringBuffer(); // 拼装查询条件
		intent.putExtra("QueryCondition", buffer.toString()); // 查询条件
		startActivityForResult(intent, 666);
	}

	/**
	 * Parallel lists, one per column, filled row by row.
	 */
	class CursorData {
		public List<String> EventID = new ArrayList<String>();
		public List<String> EventTime = new ArrayList<String>();
		public List<String> longitude = new ArrayList<String>();
		public List<String> latitude = new ArrayList<String>();
		public List<String> location = new ArrayList<String>();
		public List<String> BigName = new ArrayList<String>();
		public List<String> smallName = new ArrayList<String>();
		public List<String> ObjectName = new ArrayList<String>();
		public List<String> EventDetail = new ArrayList<String>();
		public List<String> EventLeiXing = new ArrayList<String>();

		/**
		 * The cursor must hold at least one row: on an empty cursor moveToFirst fails and the
		 * getString calls in the do-block throw. Column 0 is skipped; columns 1 to 10 fill the
		 * lists in order, so index i of every list comes from the same row.
		 */
		public void cursor2List(Cursor cursor) {
			// 遍历游标给对应数据集赋值
			cursor.moveToFirst();
			do {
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
			} while (cursor.moveToNext());
		}
	}

	/**
	 * Runs an RPC through the client kernel with this activity as context; the task starts in
	 * non-submit mode until setTaskSubmit changes it.
	 */
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
		private boolean bTaskSubmit;
		private int callId = 0;
		private String lat;
		private String lng;

		public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc,
				int nFlags) {
			super(ClientKernel.getKernel(), C001_ReportActivity.this, iProc,
					nFlags);
			bTaskSubmit = false;
		}

		public void setTaskSubmit(boolean value) {
			bTaskSubmit = value;
		}

		public void setCallId(int value) {
			callId = value;
		}

		private String title;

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
	}

}
