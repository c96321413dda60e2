/*
 * Serves as the JavaScript-facing bridge for a WebView home page: it reads the kernel's authorised
 * work list to build menu and icon JSON, moves the WebView between pages under the html folder,
 * and starts works by item number as activities or services. The two-argument callFunction records
 * the function name and resets the counter, then getMessage reads that function's section from
 * BPGM.ini, sets m_msTotal and calls the page's getMessage once per entry. Each later setMessage
 * call stores one value in m_clickHM, and when the count reaches the total it runs the detail,
 * SMS, call or photo action. Many methods cast activity to ClientMainActivity, so they need that
 * host; work posted to handler runs on that handler's thread.
 */
package bpower.mobile.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import bpower.common.INIFile;
import bpower.mobile.bpgmsg.BPGMsgService;
import bpower.mobile.kernel.BPowerAuthItem;
import bpower.mobile.kernel.BPowerAuthList;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.w006053_staffmng.C009_StaffQryCndActivity;
import bpower.mobile.w006053_staffmng.C010_StaffQryResultActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 主页网页调用的JavaScript对象 */
public class MyObject {

	private static final String BPCEParam = PublicTools.PATH_BPOWER
			+ "BPCEParam.ini";
	/**
	 * Read by getMessage as a GBK INI file in which each function name is a section holding Count
	 * and entries keyed "1" to Count.
	 */
	private static final String GParam = PublicTools.PATH_BPOWER + "BPGM.ini"; // 全局参数

	/** The work items as getJsonStr last built them; each call starts it anew. */
	static JSONArray jsonArray = new JSONArray();
	/**
	 * Static, so it is shared by every instance; init, getElementObject and runTheWork refresh it,
	 * and getJsonStr needs one of them to have run first.
	 */
	private static BPowerAuthList m_WorkList;// 已有权限的工作列表
	/**
	 * Replaced by a fresh parse on each getMessage call.
	 */
	private INIFile iniFile;
	private String m_sPhoto;

	Activity activity;

	private Handler handler = null;

	public WebView webView = null;

	JSONObject personObject = new JSONObject();

	JSONObject eventObject = new JSONObject();
	/**
	 * Number of setMessage values received for the current function; callFunction resets it to 0.
	 */
	public int m_MsCount = 0;
	/**
	 * The Count read from the INI section, i.e. how many values must arrive before the action
	 * fires.
	 */
	public int m_msTotal = 0;
	/**
	 * Selects which action setMessage is collecting for.
	 */
	public String m_sFunc = "";
	/**
	 * Column name to value; a repeated column overwrites its value but still advances m_MsCount.
	 */
	HashMap<String, String> m_clickHM = new HashMap<String, String>();

	/**
	 * The WebView is looked up by the given resource id.
	 */
	public MyObject(Activity htmlActivity, Handler handler, int resid) {
		activity = htmlActivity;
		webView = (WebView) htmlActivity.findViewById(resid);
		this.handler = handler;
	}

	/**
	 * Ignores resid and always uses R.id.homeWebView.
	 */
	public MyObject(ClientMainActivity htmlActivity, Handler handler, int resid) {
		activity = htmlActivity;
		webView = (WebView) htmlActivity.findViewById(R.id.homeWebView);
		this.handler = handler;
	}

	// 返回主页
	public void backPress() {
		activity.onBackPressed();
	}

	/**
	 * Loads the work list before posting, so getJsonStr inside the posted runnable sees the
	 * current list when it passes the icon JSON to the page's setContactInfo.
	 */
	public void init() {
		Toast.makeText(activity, "init", Toast.LENGTH_LONG).show();
		m_WorkList = ClientKernel.getKernel().getAuthList();
		handler.post(new Runnable() {
			public void run() {
				webView.loadUrl("javascript:setContactInfo('" + getJsonStr()
						+ "')");
			}
		});
	}

	// 工作界面设置标题
	public void setTitle(String name) {
		PublicTools.setActivityTitle(activity, name);
	}

	// 工作界面间跳转
	public void jumpTheWork(String name) {
		// Any name that would resolve outside the html folder is silently ignored.
		if (!isInsideHtmlFolder(name)) {
			return;
		}
		webView.loadUrl("file://" + PublicTools.PATH_BPOWER + "html/" + name);
		webView.getSettings().setDefaultTextEncodingName("gbk");
	}

	/**
	 * Both paths are made canonical after URL-decoding the name, and the target must lie strictly
	 * below base: "a/b.html" passes, "../x.html" fails, and "" resolves to base itself, which
	 * fails because its path lacks the trailing separator; null or an IOException gives false.
	 */
	private static boolean isInsideHtmlFolder(String name) {
		if (name == null) {
			return false;
		}
		try {
			File base = new File(PublicTools.PATH_BPOWER + "html/")
					.getCanonicalFile();
			File target = new File(base, Uri.decode(name)).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private static String jsString(String s) {
		return JSONObject.quote(s).replace("%", "\\u0025");
	}

	// 获取menu信息等
	public String getElementObject(String name) {
		String sResult = "";
		JSONObject jsonObject = new JSONObject();
		// 获取menu信息
		if ("getMenuCode".equals(name) == true) {
			m_WorkList = ClientKernel.getKernel().getAuthList();
			// Joins item numbers with commas and drops the last comma, e.g. w1 and w2 give
			// "w1,w2"; an empty list gives "".
			for (int i = 0; i < m_WorkList.size(); i++) {
				BPowerAuthItem item = m_WorkList.get(i);
				String sWorkID = item.getItemNum();
				sResult = sResult + sWorkID + ",";
			}
			if (sResult.length() > 0) {
				sResult = sResult.substring(0, sResult.length() - 1);
			}
			try {
				jsonObject.put("key", "getMenuCode");
				jsonObject.put("value", sResult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println("sresult is " + jsonObject.toString());
			return jsonObject.toString();
		} else if ("usertype".equals(name) == true) {
			return getUserType();
		} else if ("person".equals(name) == true) {
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("key", name);
				System.out.println("personObject is "
						+ ((ClientMainActivity) activity).personObject);
				jObject.put("value",
						((ClientMainActivity) activity).personObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println(">>>>>>>>>>> the obj is " + jObject.toString());
			return jObject.toString();
		} else if ("event".equals(name) == true) {
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("key", name);
				jObject.put("value",
						((ClientMainActivity) activity).eventObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println(">>>>>>>>>>> the obj is " + jObject.toString());
			return jObject.toString();
		} else if ("center".equals(name) == true) {
			System.out.println("cenert");
			System.out
					.println(((ClientMainActivity) activity).getCenterGPS());
			return ((ClientMainActivity) activity).getCenterGPS();
		}
		return "";
	}

	// 启动工作 编号
	public void runTheWork(final String name) {
		// 调用系统工作
		handler.post(new Runnable() {
			public void run() {
				System.out.println("runthework name is " + name);
				m_WorkList = ClientKernel.getKernel().getAuthList();
				String itemnum = name;
				if ("set".equals(name) == true) {// 系统设置
					itemnum = "w006000";
				} else if ("message".equals(name) == true) {// 系统消息
					itemnum = "w006001";
				} else if ("backtrans".equals(name) == true) {// 后台传输
					itemnum = "w006002";
				}
				BPowerAuthItem item = m_WorkList.findItemByNum(itemnum);
				if (item != null) {
					try {
						// 得到工作的类型（网页、窗体）
						String sWorkType = item.getType();
						// 得到启动的Activity的名
						String sItemFileName = item.getFileName();
						// 得到工作的名称
						String sWorkName = item.getItemName();
						// 得到工作的Code
						String sWorkID = item.getItemNum();
						System.out.println("sItemFileName is "
								+ sItemFileName);
						// An item with an empty file name is treated as not yet built.
						if ("".equals(sItemFileName) == false) {
							// A file name ending in Service is used as a service action in this
							// app's package, with the item params as the cmd extra, after the page
							// is told to run HomePageFirstMenuClick.
							if (sItemFileName.endsWith("Service") == true) {
								Intent intent = new Intent(sItemFileName).setPackage(activity.getPackageName());
								System.out.println("the params is "
										+ item.getParams());
								intent.putExtra("cmd", item.getParams());
								((ClientMainActivity) activity).webView
										.loadUrl("javascript:HomePageFirstMenuClick()");
								activity.startService(intent);
							} else if ("网页".equals(sWorkType) == true) {
								// 启动一个网页工作
								Intent intent = new Intent().setClass(activity,
										CWWebBrowser.class)
										.putExtra("URL", sItemFileName)
										.putExtra("WorkID", sWorkID)
										.putExtra("WorkName", sWorkName);
								activity.startActivity(intent);
							} else {
								// Checks the raw name, which equals itemnum for these codes; e.g.
								// w006120 with file name X starts the action "XNew".
								if ("w006120".equals(name) == true) {
									sItemFileName = sItemFileName + "New";
								} else if ("w009080".equals(name) == true
										|| "w009090".equals(name) == true
										|| "w009087".equals(name) == true) {
									sItemFileName = sItemFileName + "Old";
								}
								String sParam = item.getParams();
								Intent intent;
								// A param containing "://" is also parsed as the intent's data
								// URI; either way it goes in WorkParam.
								if (sParam.contains("://") == true) {
									intent = new Intent(sItemFileName,
											Uri.parse(sParam));
								} else {
									intent = new Intent(sItemFileName);
								}
								intent.putExtra("WorkParam", sParam);
								System.out.println("workparam" + sParam);
								intent.putExtra("WorkID", sWorkID);
								intent.putExtra("WorkName", sWorkName);
								System.out.println("sWorkName" + sWorkName);
								intent.putExtra("WorkType", sWorkType);
								System.out.println("sWorktype" + sWorkType);
								intent.putExtra("WorkIcon", item.getIcon());
								intent.putExtra("Folder", item.getFolder());
								activity.startActivity(intent);
							}
						} else
							PublicTools.showMessage(activity,
									"对不起，此功能还在建设中！",
									ClientConst.getAppTitle());
					} catch (Exception e) {
						// Any failure while building or starting the intent is shown as a message
						// box.
						PublicTools.showMessage(activity, e.toString(),
								"出错了");
					}
				} else if ("autoUpdate".equals(name) == true) {// 检测更新
					((ClientMainActivity) activity).autoUpdate();
				} else if ("about".equals(name) == true) {// 关于
					((ClientMainActivity) activity).showAbout();
				} else if ("message".equals(name) == true) {// 系统消息
					// Reached only when no work item w006001 exists; it starts the message service
					// directly with the show command.
					Intent intent = new Intent(
							"bpower.mobile.bpgmsg.BPGMsgService").setPackage(activity.getPackageName());
					intent.putExtra(BPGMsgService.BPGMSG_CMD, BPGMsgService.BPGMSG_CMD_SHOW);
					((ClientMainActivity) activity).webView
							.loadUrl("javascript:HomePageFirstMenuClick()");
					activity.startService(intent);
				} else if ("exit".equals(name) == true) {// 退出系统
					((ClientMainActivity) activity).exitSystem();
				} else {
					PublicTools.showMessage(activity, "对不起，此功能还在建设中！",
							ClientConst.getAppTitle());
				}
			}
		});
	}

	// 图标对象信息
	public static String getJsonStr() {
		try {
			jsonArray = new JSONArray();
			for (int i = 0; i < m_WorkList.size(); i++) {

				JSONObject object = new JSONObject();
				BPowerAuthItem item = m_WorkList.get(i);
				object.put("id", i);
				object.put("pic", item.getIcon());
				object.put("title", item.getItemName());
				jsonArray.put(object);
			}
			return jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 用户大分类
	public String getUserBigType() {
		String sResult = "";
		String userType = ClientKernel.getKernel().getUserType();
		System.out.println(">>>>>>>>>>>>>>>>>>vthe sresult is " + userType);

		if ("基层单元巡查人员".equals(userType) == true
				|| "执法人员".equals(userType) == true) {
			sResult = userType;
		} else if ("交通设施养护人员".equals(userType) == true
				|| "道路养护人员".equals(userType) == true
				|| "公交设施养护人员".equals(userType) == true
				|| "道路监理单位".equals(userType) == true
				|| "企业".equals(userType) == true) {
			sResult = "抢修企业";
		}

		System.out.println("the sresult is " + sResult);
		return sResult;
	}

	// 包括基层人员、执法人员、企业人员（抢修人员）
	public String getUserType() {
		JSONObject jsonObject = new JSONObject();
		String sResult = getUserBigType();
		try {
			jsonObject.put("key", "usertype");
			jsonObject.put("value", sResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	// 给map传输地图信息

	public void prepareGetData() {
		System.out.println("getMapPos");
		// GPS retrieval is posted to the handler rather than run on the caller's thread.
		handler.post(new Runnable() {
			public void run() {
				((ClientMainActivity) activity).getGpsPos();
			}
		});
	}

	// 调用本地的功能
	public void callFunction(String name) {
		m_sFunc = name;
		m_MsCount = 0;
		System.out.println("callFunction name is " + name);
		if ("查询".equals(name) == true) {
			Intent intent = new Intent().setClass(activity,
					C009_StaffQryCndActivity.class)
					.putExtra("UserType", getUserBigType())
					.putExtra("isMain", true)
					.putExtra("lng", ((ClientMainActivity) activity).m_dblLng)
					.putExtra("lat", ((ClientMainActivity) activity).m_dblLat);
			((ClientMainActivity) activity).startActivityForResult(intent, 20);
		} else if ("列表".equals(name) == true) {
			System.out.println("((ClientMainActivity)a).sResult is "
					+ ((ClientMainActivity) activity).sResult);
			// Its return value is discarded; the user type used below comes from getUserBigType.
			ClientKernel.getKernel().getUserType();
			Intent intent = new Intent()
					.setClass(activity, C010_StaffQryResultActivity.class)
					.putExtra("UserType",

					getUserBigType()).putExtra("mResult",

					((ClientMainActivity) activity).sResult);
			((ClientMainActivity) activity).startActivityForResult(intent, 40);
		}
	}

	// 调用本地的功能,带参数的
	public void callFunction(final String name, final String webMessage) {
		m_sFunc = name;
		m_MsCount = 0;
		System.out.println("name is " + name);
		handler.post(new Runnable() {
			public void run() {
				if ("人员详细资料".equals(name) == true) {
					getMessage(name, webMessage);
				} else if ("案件详细资料".equals(name) == true) {
					getMessage(name, webMessage);
				} else if ("发短信".equals(name) == true) {
					getMessage(name, webMessage);
				} else if ("电话呼叫".equals(name) == true) {
					getMessage(name, webMessage);
				} else if ("取照片".equals(name) == true) {
					getMessage(name, webMessage);
				}
			}
		});
	}

	// 传递参数pickerview中显示的字符串信息
	public void getMessage(String name, String webMessage) {
		System.out.println("getmessage");
		// Clears the values of any earlier collection before the new one starts.
		m_clickHM.clear();
		// 创建文件对象，打开文件
		try {
			FileInputStream cFileIn = new FileInputStream(GParam);
			iniFile = new INIFile("BPGM.ini", cFileIn, "GBK");
		} catch (FileNotFoundException e) {
			PublicTools.displayLongToast(String.format("打开文件%s失败", GParam));
			return;
		}
		// With Count missing or 0, the page gets no calls and m_msTotal is 0; since setMessage
		// increments before comparing, the action can then never fire.
		final int iCount = iniFile.getIntegerProperty(name, "Count", 0);

		String[] aryyuanyin = new String[iCount];

		m_msTotal = iCount;

		// Sends the page one getMessage(entry, webMessage) call per entry, e.g. Count=2 reads keys
		// "1" and "2" and makes two calls.
		for (int i = 0; i < iCount; i++) {
			aryyuanyin[i] = iniFile.getStringProperty(name,
					String.valueOf(i + 1), "");
			webView.loadUrl("javascript:getMessage(" + jsString(aryyuanyin[i])
					+ "," + jsString(webMessage) + ")");
		}
	}

	// 设置参数
	public void setMessage(String col, String message) {
		System.out.println("setmessage");
		System.out.println("col is " + col);
		if ("人员详细资料".equals(m_sFunc) == true) {
			m_clickHM.put(col, message);
			m_MsCount++;
			if (m_MsCount == m_msTotal)
				getPersonDetail();
		} else if ("案件详细资料".equals(m_sFunc) == true) {
			m_clickHM.put(col, message);
			m_MsCount++;
			if (m_MsCount == m_msTotal)
				getEventDetail();
		} else if ("发短信".equals(m_sFunc) == true) {
			m_clickHM.put(col, message);
			m_MsCount++;
			if (m_MsCount == m_msTotal)
				sendSMS(m_clickHM.get("短信"), m_clickHM.get("电话"));
		} else if ("电话呼叫".equals(m_sFunc) == true) {
			m_clickHM.put(col, message);
			m_MsCount++;
			if (m_MsCount == m_msTotal)
				callPhone(m_clickHM.get("电话呼叫"));
		} else if ("取照片".equals(m_sFunc) == true) {
			m_clickHM.put(col, message);
			m_MsCount++;
			if (m_MsCount == m_msTotal) {
				m_sPhoto = m_clickHM.get("取照片");
				getPhoto();
			}
		}
	}

	/**
	 * The phone number is checked before the message text, so an empty number is reported even if
	 * the text is also empty.
	 */
	private void sendSMS(String sMessage, String phone) {
		if ("".equals(phone) == true) {
			PublicTools.displayToast("无电话号码!");
		} else if ("".equals(sMessage) == true) {
			PublicTools.displayToast("短信内容为空,不可发送!");
		} else {
			ClientKernel.getMobile().makeMess(phone, 0);
		}
	}

	private void callPhone(String phone) {
		if ("".equals(phone) == true) {
			PublicTools.displayToast("无电话号码!");
		} else {
			ClientKernel.getMobile().makeCall(phone, 0);
		}
	}

	private void getPhoto() {
		System.out.println("getPhoto");
		m_sPhoto = m_clickHM.get("取照片");
		String m_sPhone = m_clickHM.get("电话");
		// A missing or empty photo value only shows a toast; otherwise the host receives the phone
		// and the photo value.
		if (m_sPhoto == null || m_sPhoto.equals("") == true) {
			PublicTools.displayToast("没有照片!");
		} else {
			((ClientMainActivity) activity).getPhoto(m_sPhone, m_sPhoto);
		}

	}

	private void getPersonDetail() {
		// The 电话 column identifies the person.
		String sPhone = m_clickHM.get("电话");
		((ClientMainActivity) activity).getPersonDetail(sPhone);
	}

	private void getEventDetail() {
		// The 案件编号 column identifies the case.
		String eventID = m_clickHM.get("案件编号");
		((ClientMainActivity) activity).getEventDetail(eventID);
	}

}
