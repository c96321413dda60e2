/*
 * Shows fault-workflow lists and lookup tables in a web view, then either returns the picked row
 * to the caller or opens the screen for that fault's next step. onCreate takes the calltype from
 * the launch URI host, sets the title and a query kind from 1 to 6, and starts
 * QueryAreaOrTaskExecutor. That executor builds the SQL off the UI thread and posts results tagged
 * callThreadType + 100. onREUser removes the offset and handleGui turns the Cursor into JSON rows
 * (m_dataArray) plus a ComCursor2Obj for the page. For w009112, GetData, onREDone(100),
 * GetScoreExecutor and onREDone(101) run in turn, and then skip opens the inspection screen.
 */
package bpower.mobile.w006200_report;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.ComCursor2Obj;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.w006140_objreg.ObjectAttach;
import bpower.mobile.w009100_qualityinspect.C030_QualityInspectUiActivity;
import bpower.mobile.w009100_qualityinspect.Constant;
import bpower.mobile.w009100_qualityinspect.InspectNode;
import bpower.mobile.w009100_qualityinspect.PlanNode;
import bpower.mobile.w009100_qualityinspect.ScoreInfo;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, pull-to-refresh and list-item listener. onREBegin, onREUser and
 * onREDone receive the executors' events. getElementList, callFunction and setMessage are the
 * overrides that the web page side works through.
 */
public class C001_QueryList_Dispatch extends BPowerRPCActivity implements
		View.OnClickListener, PullToRefreshListView.OnRefreshListener,
		AdapterView.OnItemClickListener {
	/**
	 * Caps the pointers copied in onTouchEvent, so the x and y arrays hold at most 10 entries even
	 * when more fingers are down.
	 */
	private static final int MAX_TOUCHPOINTS = 10;
	public String eventID;
	public InspectNode inspectnode;
	/**
	 * Written by GetScoreExecutor on its worker thread and read by onREDone in the nID 101 branch.
	 * It stays null if the score query never succeeded, and onREDone then shows a toast instead of
	 * building score entries.
	 */
	Cursor m_qresultCursor;
	/**
	 * Comes from the QueryCondition extra. Thread type 3 uses it as the whole SQL statement, and
	 * types 4, 5 and 6 append it after their fixed select. For w009110, onCreate overwrites it
	 * with its own statement.
	 */
	private String m_sQueryCondition;

	PlanNode planNode;
	/**
	 * When this equals w006310, rows from the general query lists (w006220/w006230) open calltype
	 * w006310 instead of the screen for their next step.
	 */
	private String m_sparantCalltype;
	public WebViewObject webViewObject;
	/**
	 * Request code for detail screens. onActivityResult re-runs the list query when such a screen
	 * returns result 20 or 21.
	 */
	public final int STATUS_PAIDAN = 1000;
	private String calltype = "";
	/**
	 * oldarea and oldDist hold the measurements taken at the last ACTION_POINTER_DOWN. bMultiPoint
	 * is true between a second finger going down and any finger going up, and only while it is
	 * true can ACTION_MOVE compare areas.
	 */
	private float oldarea;
	private float oldDist;
	private boolean bMultiPoint = false;
	/**
	 * Copied into every detail intent as the ReadOnly extra. It is read only from the launch
	 * extras.
	 */
	private boolean m_ReadOnly = false;
	/**
	 * isAll and isFuJin change how thread types 4 and 3 filter by place, and isBiaoduan adds a 标段
	 * filter to thread type 3.
	 */
	private boolean m_IsAll = false, m_IsFuJin = false,m_isBiaoduan=false;
	private String m_syijiquyu;
	private String m_securittype;
	private String m_sinspectViewType = "";

	/**
	 * Table name handed to AndroidDatasetExport for thread type 3. onCreate replaces it for the
	 * w0091xx calltypes; all others keep 安全设施故障.
	 */
	public String m_table = "安全设施故障";
	/**
	 * SelectID, SelectName and planname are taken from columns 0, 1 and 2 of a chosen w009112 row.
	 * SelectID also goes into the score procedure call, and all three are passed on in skip.
	 */
	String SelectID = "";
	String SelectName = "";
	String workParamType = "";
	String m_skey = "";
	String input = "";
	String planname = "";
	/**
	 * Filled by onREDone(101), one ScoreInfo per score row, and handed to the inspection screen as
	 * a parcelable list.
	 */
	ArrayList<ScoreInfo> scoreinfos = new ArrayList<ScoreInfo>();
	ArrayList<String> colAL = new ArrayList<String>();
	ArrayList<String> valueAL = new ArrayList<String>();
	String m_userPosition = "";
	boolean bpshow = false;
	String m_basic = "";

	/**
	 * Shared with GetDataExecutor. GetTestPlan writes the plan XML and the item XML into these two
	 * buffers, and onREDone(100) parses them into planNode and inspectnode.
	 */
	StringBuffer sPlanDefine = new StringBuffer("");
	StringBuffer sItemDefine = new StringBuffer("");
	public Handler handler = new Handler();
	public String m_sTitle = "";
	/**
	 * Holds one JSONObject per result row in cursor order. Each object's "index" equals its
	 * position here, and C001_OnItemClick reads rows by that same position.
	 */
	public JSONArray m_dataArray = new JSONArray();
	/**
	 * Built from m_dataArray and the visible-column list on each successful result. Until then it
	 * is null, and getElementList and getElementSingle return "".
	 */
	ComCursor2Obj comCursor2Obj;

	/**
	 * Copies the first row of the cursor into QueryData as strings, with null columns turned into
	 * "". The calltype then decides whether a detail activity, the security screen or the w009112
	 * score chain receives it.
	 */
	private void openBaseInfor(Cursor cursor) {
		// Only the first row is read; the cursor's current position is ignored.
		cursor.moveToFirst();
		int colCount = cursor.getColumnCount();
		String[] QueryData = new String[colCount];
		for (int i = 0; i < colCount; i++) {
			String sValue = cursor.getString(i);
			if (sValue == null) {
				sValue = "";
			}
			QueryData[i] = sValue;
		}
		String subcalltype = null;
		// the next processing step selects the detail screen to open
		if ("w006220".equals(calltype) || "w006230".equals(calltype)) {
			String sbtn = cursor.getString(cursor.getColumnIndex("下一处理环节"));
			if ("派单".equals(sbtn)) {
				subcalltype = "w006201";
			} else if ("接障".equals(sbtn)) {
				subcalltype = "w006202";
			} else if ("响应".equals(sbtn)) {
				subcalltype = "w006203";
			} else if ("修复".equals(sbtn)) {
				subcalltype = "w006204";
			} else if ("验收".equals(sbtn)) {
				subcalltype = "w006205";
			} else {
				subcalltype = "w006206";
			}
		} else if ("w006250".equals(calltype) || "w006260".equals(calltype)) {
			String sbtn = cursor.getString(cursor.getColumnIndex("下一处理环节"));
			if ("派单".equals(sbtn)) {
				subcalltype = "w006211";
			} else if ("接障".equals(sbtn)) {
				subcalltype = "w006212";
			} else if ("响应".equals(sbtn)) {
				subcalltype = "w006213";
			} else if ("修复".equals(sbtn)) {
				subcalltype = "w006214";
			} else if ("验收".equals(sbtn)) {
				subcalltype = "w006215";
			} else {
				subcalltype = "w006206";
			}
		} else if ("w006270".equals(calltype) || "w006280".equals(calltype)) {
			String sbtn = cursor.getString(cursor.getColumnIndex("下一处理环节"));
			if ("派单".equals(sbtn)) {
				subcalltype = "w006221";
			} else if ("接障".equals(sbtn)) {
				subcalltype = "w006222";
			} else if ("响应".equals(sbtn)) {
				subcalltype = "w006223";
			} else if ("修复".equals(sbtn)) {
				subcalltype = "w006224";
			} else if ("验收".equals(sbtn)) {
				subcalltype = "w006225";
			} else {
				subcalltype = "w006206";
			}
		} else if ("w009105".equals(calltype) || "w009106".equals(calltype)) {
			Intent intent = new Intent("bpower.mobile.w009103_security",
					Uri.parse(String.format("calltype://%s", calltype)));
			intent.putExtra("QueryData", QueryData);
			intent.putExtra("onclickname", m_securittype);
			startActivity(intent);
			return;
		} else if ("w009112".equals(calltype)) {
			SelectID = QueryData[0];
			SelectName = QueryData[1];
			planname = QueryData[2];
			if ("辖区交通局考核".equals(m_securittype)) {
				workParamType = "辖区考核";
			} else {
				workParamType = "双考核";
			}
			GetData();
			return;
		}
		// subcalltype is still null for calltypes outside the three query families, so those rows
		// reopen this package's screen with their own calltype.
		Intent intent = null;
		if (subcalltype != null) {
			intent = new Intent("bpower.mobile.w006200_report",
					Uri.parse(String.format("calltype://%s", subcalltype)));
		} else {
			intent = new Intent("bpower.mobile.w006200_report",
					Uri.parse(String.format("calltype://%s", calltype)));
		}
		intent.putExtra("QueryData", QueryData);
		intent.putExtra("bResponse", true);
		intent.putExtra("ReadOnly", m_ReadOnly);
		startActivityForResult(intent, STATUS_PAIDAN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int resid = 0, callThreadType = 0;
		// Every extra is optional. Missing strings stay null and the booleans default to false.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_sQueryCondition = bundle.getString("QueryCondition");
			m_ReadOnly = bundle.getBoolean("ReadOnly", false);
			m_IsAll = bundle.getBoolean("isAll", false);

			m_IsFuJin = bundle.getBoolean("isFuJin", false);
			m_isBiaoduan= bundle.getBoolean("isBiaoduan", false);
			m_syijiquyu = bundle.getString("YiJiQuYu");
			m_sparantCalltype = bundle.getString("parantCalltype");
			m_securittype = bundle.getString("m_sOnclickName");
			m_sinspectViewType = bundle.getString("inspectviewtype");
		}
		// The host part of the data URI selects the whole behaviour of this screen; every later
		// branch tests calltype.
		Uri uri = getIntent().getData();
		if (uri != null) {
			calltype = uri.getHost();
		}
		// Each calltype fixes the title resource and the executor case. 1 means dispatch lists, 2
		// the other workflow steps and make-up lists, 3 condition queries, 4 bus stops, 5 standard
		// roads and 6 berths.
		if ("w006201".equals(calltype)) {
			resid = R.string.c001_app_name_dispatch;
			callThreadType = 1;
		} else if ("w009142".equals(calltype)) {
			resid = R.string.c001_app_name_accept2;
			callThreadType = 2;
		} else if ("w006202".equals(calltype)) {
			resid = R.string.c001_app_name_accept2;
			callThreadType = 2;
		} else if ("w006203".equals(calltype)
				|| "w009143".equals(calltype)) {
			resid = R.string.c001_app_name_response;
			callThreadType = 2;
		} else if ("w006204".equals(calltype)
				|| "w009144".equals(calltype)) {
			resid = R.string.c001_app_name_repair;
			callThreadType = 2;
		} else if ("w006205".equals(calltype)) {
			resid = R.string.c001_app_name_confirm;
			callThreadType = 2;
		} else if ("w006220".equals(calltype)) {
			resid = R.string.c001_app_name_query;
			callThreadType = 3;
		} else if ("w006230".equals(calltype)) {
			resid = R.string.c001_app_name_query_qiye;
			callThreadType = 3;
		}

		else if ("w006211".equals(calltype)) {
			resid = R.string.c001_app_name_dispatch_daolu;
			callThreadType = 1;
		} else if ("w006212".equals(calltype)) {
			resid = R.string.c001_app_name_accept_daolu;
			callThreadType = 2;
		} else if ("w006213".equals(calltype)) {
			resid = R.string.c001_app_name_response_daolu;
			callThreadType = 2;
		} else if ("w006214".equals(calltype)) {
			resid = R.string.c001_app_name_repair_daolu;
			callThreadType = 2;
		} else if ("w006215".equals(calltype)) {
			resid = R.string.c001_app_name_confirm_daolu;
			callThreadType = 2;
		} else if ("w006250".equals(calltype)) {
			resid = R.string.c001_app_name_query_daolu;
			callThreadType = 3;
		} else if ("w006260".equals(calltype)) {
			resid = R.string.c001_app_name_query_qiye_daolu;
			callThreadType = 3;
		}

		else if ("w006221".equals(calltype)) {
			resid = R.string.c001_app_name_dispatch_gongjiao;
			callThreadType = 1;
		} else if ("w006222".equals(calltype)) {
			resid = R.string.c001_app_name_accept_gongjiao;
			callThreadType = 2;
		} else if ("w006223".equals(calltype)) {
			resid = R.string.c001_app_name_response_gongjiao;
			callThreadType = 2;
		} else if ("w006224".equals(calltype)) {
			resid = R.string.c001_app_name_repair_gongjiao;
			callThreadType = 2;
		} else if ("w006225".equals(calltype)) {
			resid = R.string.c001_app_name_confirm_gongjiao;
			callThreadType = 2;
		} else if ("w006270".equals(calltype)) {
			resid = R.string.c001_app_name_query_gongjiao;
			callThreadType = 3;
		} else if ("w006280".equals(calltype)) {
			resid = R.string.c001_app_name_query_qiye_gongjiao;
			callThreadType = 3;
		}

		else if ("w006207".equals(calltype)) {
			resid = R.string.c001_app_name_guzhangxiubu;
			callThreadType = 2;
		} else if ("w006217".equals(calltype)) {
			resid = R.string.c001_app_name_guzhangxiubu_daolu;
			callThreadType = 2;
		} else if ("w006227".equals(calltype)) {
			resid = R.string.c001_app_name_guzhangxiubu_gongjiao;
			callThreadType = 2;
		} else if ("w006290".equals(calltype)) {
			resid = R.string.c001_app_name_gongjiaozhandian;
			callThreadType = 4;
		} else if ("w006300".equals(calltype)) {
			resid = R.string.c001_app_name_biaozhundaolu;
			callThreadType = 5;
		} else if ("w006500".equals(calltype)) {
			resid = R.string.c001_app_name_tingcheweixinxi;
			callThreadType = 6;
		} // 企业检查日志
		else if ("w009105".equals(calltype)) {
			resid = R.string.c001_app_name_query_securitcheck;
			callThreadType = 3;
			m_table = "安全生产日志";
		} // 企业安全生产会议
		else if ("w009106".equals(calltype)) {
			resid = R.string.c001_app_name_query_securitmeeting;
			callThreadType = 3;
			m_table = "安全生产活动";
		}
		else if ("w009110".equals(calltype)) {
			resid = R.string.c001_app_name_manage_trouble;
			callThreadType = 3;
			m_table = "检查规范计划";
			// w009110 ignores the passed QueryCondition and selects the plans of the user's
			// organisation. Single quotes in the org name are doubled, so a name such as O'X stays
			// inside the SQL string literal.
			String sOrg = ClientKernel.getKernel().getUserOrg();
			System.out.println("the org is " + sOrg);
			m_sQueryCondition = "select 流水号,计划名称,描述,期限 from 检查规范计划 where 检查企业='"
					+ sOrg.replace("'", "''") + "'";
		} else if ("w009112".equals(calltype)) {
			resid = R.string.c001_watchinspect;
			callThreadType = 3;
			m_table = "道路企业双考核考核记录表";
		}

		// Every calltype except w009105 titles the layout from its string resource. w009105 uses
		// the caller-supplied m_securittype instead.
		if (!"w009105".equals(calltype)) {
			PublicTools.setActivityLayoutNew(this,
					R.layout.c001_reportactivitynew, getString(resid));
			m_sTitle = getString(resid);
		}
		if ("w009105".equals(calltype)) {
			PublicTools.setActivityLayoutNew(this,
					R.layout.c001_reportactivitynew, m_securittype);
			m_sTitle = m_securittype;
		}

		// The web view is created before the executor starts, so handleGui can call
		// webViewObject.webView when results arrive.
		webViewObject = new WebViewObject(this, handler,
				R.id.baozhangWebView, "", calltype);
		PublicTools.iniView(this, webViewObject, handler, "", m_sTitle);
		// The flag 0 here and in the re-queries differs from the 2 used by onRefresh. setID and
		// setCallId both take the thread type, which chooses the executor's switch case.
		QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this,
				0);
		cExecutor.setID(callThreadType);
		cExecutor.setCallId(callThreadType);
		cExecutor.start();

	}

	@Override
	public void onClick(View v) {
		// Only the 已处理 checkbox is handled. Ticking or unticking it re-runs the workflow query as
		// thread type 2.
		int nID = v.getId();
		if (nID == R.id.c001_chkyichuli) {
			QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(
					this, 0);
			cExecutor.setID(2);
			cExecutor.setCallId(2);
			cExecutor.start();
		}
	}

	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		// Subtracting 100 undoes the offset that the executors add to their thread type when
		// sending. Types 1 to 6 become the handleGui cases, and the bare 100 sent on cancel
		// becomes case 0.
		Message msgdata = new Message();
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);
	}

	/**
	 * Turns a result cursor into property descriptors (order, key, hidden) and one data object per
	 * row. It stores the rows in m_dataArray and builds comCursor2Obj with the comma-joined
	 * visible column names, which sets the display order.
	 */
	public void cursor2View(Cursor cursor) {
		System.out.println("cursor2View");
		String sOrder = "";
		JSONObject submitObject = new JSONObject();
		JSONArray propertyArray = new JSONArray();
		JSONArray dataArray = new JSONArray();
		int i;
		for (i = 0; i < cursor.getColumnCount(); i++) {
			JSONObject propertyObject = new JSONObject();
			String name = cursor.getColumnName(i);
			try {
				// The cursor's _id column is exposed to the page as "id", both in the properties
				// and in the row data.
				if ("_id".equals(name)) {
					name = "id";
				}
				propertyObject.put("order", i);
				// For bus stops, id is hidden. Only 站点名称, 路名, 方位 and 相对位置 are added to the visible
				// order; the other columns are neither hidden nor ordered.
				if ("w006290".equals(calltype)) {
					propertyObject.put("key", name);
					if ("id".equals(name)) {
						propertyObject.put("hidden", 1);
					} else if ("站点名称".equals(name) || "路名".equals(name)
							|| "方位".equals(name) || "相对位置".equals(name)) {
						sOrder = sOrder + name + ",";
					}
				} else if ("w006300".equals(calltype)
						|| "w006500".equals(calltype)) {
					propertyObject.put("key", name);
					if ("id".equals(name)) {
						propertyObject.put("hidden", 1);
					} else {
						sOrder = sOrder + name + ",";
					}
				} else {
					// Fault lists show only these seven columns. 故障编号 is listed as 任务书号 and 一级区域
					// as 故障区域, so the keys match the renamed values written into each row below.
					// Every other column is hidden but still present in the row data.
					if ("故障描述".equals(name) || "故障编号".equals(name)
							|| "一级区域".equals(name) || "故障类型".equals(name)
							|| "报障时间".equals(name) || "故障地点".equals(name)
							|| "外部系统编号2".equals(name)) {
						if ("故障编号".equalsIgnoreCase(name)) {
							name = "任务书号";
						} else if ("一级区域".equalsIgnoreCase(name)) {
							name = "故障区域";
						}

						propertyObject.put("key", name);
						sOrder = sOrder + name + ",";
					} else {
						propertyObject.put("hidden", 1);
						propertyObject.put("key", name);
					}

				}

			} catch (Exception e) {
				System.out.println("the e is " + e.getMessage());
			}
			propertyArray.put(propertyObject);

			if ("故障编号".equalsIgnoreCase(name) || "一级区域".equalsIgnoreCase(name)) {
				JSONObject propertyObject1 = new JSONObject();
				try {
					propertyObject1.put("hidden", 1);
					propertyObject1.put("key", name);
					propertyObject1.put("order", 100);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				propertyArray.put(propertyObject);
			}

		}
		// The row loop runs getCount times and advances with moveToNext at the end of each pass.
		// Moving to the first row first is required, because the cursor is read from its current
		// position.
		cursor.moveToFirst();

		int icount = cursor.getCount();

		for (i = 0; i < cursor.getCount(); i++) {
			JSONObject dataObject = new JSONObject();
			for (int j = 0; j < cursor.getColumnCount(); j++) {
				try {
					String ColumnName = cursor.getColumnName(j);
					String data = cursor.getString(j);
					if (data == null) {
						data = "";
					}
					if ("_id".equals(ColumnName)) {
						ColumnName = "id";
					}

					// The raw number is kept under 故障编号 and a display copy goes under 任务书号. Row 3
					// of 12 with number A17 gives 任务书号 = "A17(3/12)".
					if ("故障编号".equalsIgnoreCase(ColumnName)) {
						dataObject.put(ColumnName, data);
						ColumnName = "任务书号";
						int pos = cursor.getPosition() + 1;
						data = String.format("%s(%d/%d)", data, pos, icount);
					} else if ("一级区域".equalsIgnoreCase(ColumnName)) {
						dataObject.put(ColumnName, data);
						ColumnName = "故障区域";
						String sQueryId = cursor.getString(cursor
								.getColumnIndex("二级区域"));
						data = String.format("%s/%s", data, sQueryId);

					} else if ("故障类型".equalsIgnoreCase(ColumnName)) {
						if (data == null) {
							data = "";
						}
						String sQueryId = cursor.getString(cursor
								.getColumnIndex("设施类型"));

						data = String.format("%s/%s", sQueryId, data);
					}

					// An empty id is replaced by the row number, so every row carries some id. The
					// first row with a blank id gets "0".
					if ("id".equals(ColumnName)) {
						if ("".equals(data) || data == null) {
							data = i + "";
						}
					}

					// Any exception for a single column is swallowed, so that column is missing
					// from the row while the other columns still go in.
					dataObject.put(ColumnName, data);
				} catch (Exception e) {

				}
			}
			try {
				// index equals the row's position in m_dataArray; C001_OnItemClick uses the same
				// position.
				dataObject.put("index", i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dataArray.put(dataObject);
			cursor.moveToNext();
		}
		m_dataArray = dataArray;

		try {
			submitObject.put("property", propertyArray);
			submitObject.put("data", dataArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Removes the trailing comma left by the loop: "故障描述,任务书号," becomes "故障描述,任务书号".
		if (sOrder.endsWith(",")) {
			sOrder = sOrder.substring(0, sOrder.length() - 1);
		}
		comCursor2Obj = new ComCursor2Obj(m_dataArray, sOrder);
		comCursor2Obj.array2Obj();
	}

	@Override
	public String getElementList() {
		if (comCursor2Obj != null) {
			System.out.println("getElementObjStr is "
					+ comCursor2Obj.getElementObjStr());
		}
		return comCursor2Obj != null ? comCursor2Obj.getElementObjStr() : "";
	}

	/**
	 * Returns the single-row object that handleGui loads for a nearby fault, or "" when no list
	 * has been built.
	 */
	public String getElementSingle() {
		if (comCursor2Obj != null) {
			System.out.println("getElementObjStr is "
					+ comCursor2Obj.getSingleObjectStr());
		}
		return comCursor2Obj != null ? comCursor2Obj.getSingleObjectStr() : "";
	}

	@Override
	public void callFunction(String name, String webMessage) {
		webViewObject.webView.loadUrl("javascript:getMessage('list','"
				+ webMessage + "')");
	}

	/**
	 * Acts on the single nearby record set by handleGui, reading element 0 of its "value" array.
	 * It is meant to run only after setSingleCursor, because comCursor2Obj must exist.
	 */
	public void callSingle() {
		JSONObject singleObject = comCursor2Obj.getSingleObject();
		JSONArray vauleArray = null;
		try {
			vauleArray = singleObject.getJSONArray("value");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		String subcalltype = null;
		String sbtn = "";
		String[] QueryData = null;
		// For the bus-stop picker, the stop's number, name, district and direction are returned to
		// the caller with result 20 and the screen closes. If a field is missing the screen still
		// closes, but with no result set.
		if ("w006290".equals(calltype)) {

			JSONObject obj = null;
			try {
				obj = (JSONObject) vauleArray.get(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = getIntent();
			try {
				intent.putExtra("zhandianbianhao", obj.getString("站点编号"));
				intent.putExtra("zhandianmingcheng", obj.getString("站点名称"));
				intent.putExtra("zhandiansuoshuquyu", obj.getString("行政区"));
				intent.putExtra("zhandianfangwei", obj.getString("方位"));
				setResult(20, intent);
				finish();
			} catch (JSONException e) {
				finish();
				e.printStackTrace();
			}
		} else if ("w006300".equals(calltype)) {
			String ret = "";
			Intent intent = getIntent();
			try {
				ret = ((JSONObject) vauleArray.get(0)).getString("道路名称");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			intent.putExtra("biaozhundaolu", ret);
			setResult(20, intent);
			finish();
		}

		else if ("w006220".equals(calltype) || "w006250".equals(calltype)
				|| "w006270".equals(calltype) || "w006230".equals(calltype)
				|| "w006260".equals(calltype) || "w006280".equals(calltype)
				|| "w006201".equals(calltype) || "w006202".equals(calltype)
				|| "w006203".equals(calltype) || "w006204".equals(calltype)
				|| "w006205".equals(calltype) || "w006207".equals(calltype)
				|| "w006211".equals(calltype) || "w006212".equals(calltype)
				|| "w006213".equals(calltype) || "w006214".equals(calltype)
				|| "w006215".equals(calltype) || "w006217".equals(calltype)
				|| "w006221".equals(calltype) || "w006222".equals(calltype)
				|| "w006223".equals(calltype) || "w006224".equals(calltype)
				|| "w006225".equals(calltype) || "w006227".equals(calltype)
				|| "w009142".equals(calltype) || "w009143".equals(calltype)
				|| "w009144".equals(calltype)) {
			try {

				JSONObject obj = (JSONObject) vauleArray.get(0);
				sbtn = obj.getString("下一处理环节");
				// QueryData is the object's JSON text without its braces, split on commas.
				// {"a":"1","b":"2"} gives "a":"1" and "b":"2" as two quoted key:value strings, not
				// bare values, and a value that itself holds a comma becomes two elements.
				QueryData = obj
						.toString()
						.substring(1, obj.toString().length() - 1)
						.split(",");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			System.out.println("sbtn is " + sbtn);

			// The same step-to-screen mapping as openBaseInfor, applied to the 下一处理环节 field of the
			// JSON row.
			if ("w006220".equals(calltype) || "w006230".equals(calltype)) {
				if ("派单".equals(sbtn)) {
					subcalltype = "w006201";
				} else if ("接障".equals(sbtn)) {
					subcalltype = "w006202";
				} else if ("响应".equals(sbtn)) {
					subcalltype = "w006203";
				} else if ("修复".equals(sbtn)) {
					subcalltype = "w006204";
				} else if ("验收".equals(sbtn)) {
					subcalltype = "w006205";
				} else {
					subcalltype = "w006206";
				}
				if ("w006310".equals(m_sparantCalltype)) {
					subcalltype = m_sparantCalltype;
				}
			} else if ("w006250".equals(calltype)
					|| "w006260".equals(calltype)) {
				if ("派单".equals(sbtn)) {
					subcalltype = "w006211";
				} else if ("接障".equals(sbtn)) {
					subcalltype = "w006212";
				} else if ("响应".equals(sbtn)) {
					subcalltype = "w006213";
				} else if ("修复".equals(sbtn)) {
					subcalltype = "w006214";
				} else if ("验收".equals(sbtn)) {
					subcalltype = "w006215";
				} else {
					subcalltype = "w006206";
				}
			} else if ("w006270".equals(calltype)
					|| "w006280".equals(calltype)) {
				if ("派单".equals(sbtn)) {
					subcalltype = "w006221";
				} else if ("接障".equals(sbtn)) {
					subcalltype = "w006222";
				} else if ("响应".equals(sbtn)) {
					subcalltype = "w006223";
				} else if ("修复".equals(sbtn)) {
					subcalltype = "w006224";
				} else if ("验收".equals(sbtn)) {
					subcalltype = "w006225";
				} else {
					subcalltype = "w006206";
				}
			}

			// Workflow-list calltypes (w006201 and so on) match no family above, so they reopen
			// their own calltype with the row.
			Intent intent = null;
			if (subcalltype != null) {
				intent = new Intent("bpower.mobile.w006200_report",
						Uri.parse(String.format("calltype://%s",
								subcalltype)));
			} else {
				intent = new Intent("bpower.mobile.w006200_report",
						Uri.parse(String.format("calltype://%s", calltype)));
			}
			intent.putExtra("QueryData", QueryData);
			intent.putExtra("bResponse", true);
			intent.putExtra("ReadOnly", m_ReadOnly);
			startActivityForResult(intent, STATUS_PAIDAN);

		}

	}

	@Override
	public void setMessage(String col, String message) {
		// The page sends the row position as text. Integer.parseInt throws NumberFormatException
		// for anything that is not a plain integer.
		int pos = Integer.parseInt(message);
		C001_OnItemClick(pos);
	}

	/**
	 * Runs the result messages posted by the executors. what selects the executor case and arg1
	 * selects success (0), progress (1) or error (-1). On success, obj is the Cursor and arg2 the
	 * row count; on error, obj is the message text.
	 */
	private void handleGui(Message message) {
		// Picks the same title resource as onCreate, with a few extra calltypes. resid stays 0 for
		// w009105, whose title comes from m_securittype in case 3.
		int resid = 0;
		if ("w006201".equals(calltype)) {
			resid = R.string.c001_app_name_dispatch;
		} else if ("w006202".equals(calltype)
				|| "w009142".equals(calltype)) {
			resid = R.string.c001_app_name_accept2;
		} else if ("w006203".equals(calltype)
				|| "w009143".equals(calltype)) {
			resid = R.string.c001_app_name_response;
		} else if ("w006204".equals(calltype)
				|| "w009144".equals(calltype)) {
			resid = R.string.c001_app_name_repair;
		} else if ("w006205".equals(calltype)) {
			resid = R.string.c001_app_name_confirm;
		} else if ("w006211".equals(calltype)) {
			resid = R.string.c001_app_name_dispatch_daolu;
		} else if ("w006212".equals(calltype)) {
			resid = R.string.c001_app_name_accept_daolu;
		} else if ("w006213".equals(calltype)) {
			resid = R.string.c001_app_name_response_daolu;
		} else if ("w006214".equals(calltype)) {
			resid = R.string.c001_app_name_repair_daolu;
		} else if ("w006215".equals(calltype)) {
			resid = R.string.c001_app_name_confirm_daolu;
		} else if ("w006221".equals(calltype)) {
			resid = R.string.c001_app_name_dispatch_gongjiao;
		} else if ("w006222".equals(calltype)) {
			resid = R.string.c001_app_name_accept_gongjiao;
		} else if ("w006223".equals(calltype)) {
			resid = R.string.c001_app_name_response_gongjiao;
		} else if ("w006224".equals(calltype)) {
			resid = R.string.c001_app_name_repair_gongjiao;
		} else if ("w006225".equals(calltype)) {
			resid = R.string.c001_app_name_confirm_gongjiao;
		} else if ("w006207".equals(calltype)) {
			resid = R.string.c001_app_name_guzhangxiubu;
		} else if ("w006217".equals(calltype)) {
			resid = R.string.c001_app_name_guzhangxiubu_daolu;
		} else if ("w006227".equals(calltype)) {
			resid = R.string.c001_app_name_guzhangxiubu_gongjiao;
		} else if ("w006290".equals(calltype)) {
			resid = R.string.c001_app_name_gongjiaozhandian;
		} else if ("w006220".equals(calltype)) {
			resid = R.string.c001_app_name_query;
		} else if ("w006230".equals(calltype)) {
			resid = R.string.c001_app_name_query_qiye;
		} else if ("w006240".equals(calltype)) {
			resid = R.string.c001_app_name_query_banjie;
		} else if ("w006260".equals(calltype)) {
			resid = R.string.c001_app_name_query_qiye_daolu;
		} else if ("w006250".equals(calltype)) {
			resid = R.string.c001_app_name_query_daolu;
		} else if ("w006280".equals(calltype)) {
			resid = R.string.c001_app_name_query_qiye_gongjiao;
		} else if ("w006270".equals(calltype)) {
			resid = R.string.c001_app_name_query_gongjiao;
		} else if ("w006300".equals(calltype)) {
			resid = R.string.c001_app_name_biaozhundaolu;
		} else if ("w006500".equals(calltype)) {
			resid = R.string.c001_app_name_gongjiaoxinxi;
		}

		else if ("w009106".equals(calltype)) {
			resid = R.string.c001_app_name_query_securitmeeting;
		} else if ("w009110".equals(calltype)) {
			resid = R.string.c001_app_name_manage_trouble;
		} else if ("w009112".equals(calltype)) {
			resid = R.string.c001_watchinspect;

		}

		switch (message.what) {
		// A cancel from the executor arrives as what 0. The user is told the query was cancelled
		// and the screen closes.
		case 0:
			PublicTools.displayLongToast("查询已被取消");
			finish();
			break;
		case 1:
		case 2:
			// Types 1 and 2 run the same code path. The title shows the count, e.g. "(共12单)" for
			// 12 rows, before the cursor is turned into page data.
			if (message.arg1 == 0) {
				int iCount = message.arg2;
				System.out.println("iCount is " + iCount);
				PublicTools.setActivityTitle(this, String.format("%s(共%d单)",
						getString(resid), iCount));

				Cursor cursor = (Cursor) message.obj;

				cursor2View(cursor);

				// Every path below ends by setting the title on the web view and calling
				// DataReady('true'). The branches differ only in whether a nearby single fault is
				// loaded first.
				if (iCount > 0) {
					if (iCount != 1) {
						// For response, repair, acceptance and make-up lists with more than one
						// row, a GPS fix is used to look for a fault stored near the device in the
						// local database.
						if ("w006203".equals(calltype)
								|| "w006204".equals(calltype)
								|| "w006205".equals(calltype)
								|| "w006207".equals(calltype)
								|| "w006213".equals(calltype)
								|| "w006214".equals(calltype)
								|| "w006215".equals(calltype)
								|| "w006217".equals(calltype)
								|| "w006223".equals(calltype)
								|| "w006224".equals(calltype)
								|| "w006225".equals(calltype)
								|| "w006227".equals(calltype)
								|| "w009143".equals(calltype)
								|| "w009144".equals(calltype)) {

							BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
							if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {

								// The first column is replaced by 故障流水号 aliased as _id, and the
								// others keep their names. Columns [_id, 故障编号, 故障描述] give " 故障流水号
								// as _id,故障编号,故障描述".
								StringBuffer sFlds = new StringBuffer();
								int colcount = cursor.getColumnCount();
								for (int i = 0; i < colcount; i++) {
									String sFieldName = cursor.getColumnName(i);
									if (i == 0) {
										sFlds.append(" 故障流水号 as _id");
									} else {
										sFlds.append(",").append(sFieldName);
									}
								}
								StringBuffer sql = new StringBuffer();
								sql.append("select ").append(sFlds)
										.append(" from 安全设施故障 ")
										.append(" where (故障点经度>? and 故障点经度<?) and (故障点纬度>? and 故障点纬度<?)")
										.append(" LIMIT 1");
								// The bounds are strict and centred on the fix. Longitude 120.5
								// gives the arguments "120.497752" and "120.502248"; LIMIT 1 keeps
								// at most one match.
								Cursor lastcursor = PublicTools.dbPower.query(
										sql.toString(),
										new String[] {
												String.valueOf(cGPSInfo.Longitude - 0.002248),
												String.valueOf(cGPSInfo.Longitude + 0.002248),
												String.valueOf(cGPSInfo.Latitude - 0.002248),
												String.valueOf(cGPSInfo.Latitude + 0.002248) });
								int icount2 = 0;
								if (lastcursor != null) {
									icount2 = lastcursor.getCount();
								}
								System.out.println("the icount2 is " + icount2);
								// When a match exists, ExDataList.html is loaded and the matching
								// row becomes comCursor2Obj's single object, which callSingle
								// later reads.
								if (icount2 > 0) {
									webViewObject.webViewloadSDCardData("",
											"ExDataList.html");
									comCursor2Obj.setSingleCursor(lastcursor);
									comCursor2Obj.singleCursor2Obj();
									PublicTools.setActivityTitleNew(this,
											m_sTitle, webViewObject.webView);
									webViewObject.webView
											.loadUrl("javascript:DataReady('true')");
								} else {
									PublicTools.setActivityTitleNew(this,
											m_sTitle, webViewObject.webView);
									webViewObject.webView
											.loadUrl("javascript:DataReady('true')");
								}

							} else {

								PublicTools.setActivityTitleNew(this, m_sTitle,
										webViewObject.webView);
								webViewObject.webView
										.loadUrl("javascript:DataReady('true')");
							}

						} else {
							PublicTools.setActivityTitleNew(this, m_sTitle,
									webViewObject.webView);
							webViewObject.webView
									.loadUrl("javascript:DataReady('true')");
						}

					}

					else if (iCount == 1) {
						PublicTools.setActivityTitleNew(this, m_sTitle,
								webViewObject.webView);
						webViewObject.webView
								.loadUrl("javascript:DataReady('true')");
					}
				}

				else {
					PublicTools.setActivityTitleNew(this, m_sTitle,
							webViewObject.webView);
					webViewObject.webView
							.loadUrl("javascript:DataReady('true')");
				}
				// Clearing the flag means the next non-refresh query shows the progress dialog
				// again in onREBegin.
				m_bHideProgressDialog = false;
			} else if (message.arg1 == 1) {

			}
			else if (message.arg1 == -1) {
				m_bHideProgressDialog = false;
				PublicTools.setActivityTitleNew(this, getString(resid));
				PublicTools.showMessage(this, (String) message.obj, "查询出错");
			}

			break;
		// Condition queries build the page data inline. The renames and display formats are the
		// same as the default branch of cursor2View, except that a blank id is not replaced by the
		// row number.
		case 3:
			if (message.arg1 == 0) {
				String sOrder = "";
				int iCount = message.arg2;
				// w009105 takes its title from the caller's button label; every other calltype
				// takes it from the resource chosen above.
				if (!"w009105".equals(calltype)) {
					PublicTools.setActivityTitleNew(this,
							String.format("%s(共%d单)", getString(resid), iCount));
				}
				if ("w009105".equals(calltype)) {
					PublicTools.setActivityTitleNew(this,
							String.format("%s(共%d单)", m_securittype, iCount));
				}
				Cursor cursor = (Cursor) message.obj;
				cursor.moveToFirst();
				JSONObject submitObject = new JSONObject();
				JSONArray propertyArray = new JSONArray();
				JSONArray dataArray = new JSONArray();
				int i;
				for (i = 0; i < cursor.getColumnCount(); i++) {
					JSONObject propertyObject = new JSONObject();
					String name = cursor.getColumnName(i);
					if ("_id".equals(name)) {
						name = "id";
					}

					try {
						propertyObject.put("order", i);
						if ("故障描述".equals(name) || "故障编号".equals(name)
								|| "一级区域".equals(name) || "故障类型".equals(name)
								|| "报障时间".equals(name) || "故障地点".equals(name)
								|| "外部系统编号2".equals(name)) {
							if ("故障编号".equalsIgnoreCase(name)) {
								name = "任务书号";
							} else if ("一级区域".equalsIgnoreCase(name)) {
								name = "故障区域";
							}
							propertyObject.put("key", name);
							sOrder = sOrder + name + ",";
						} else {
							propertyObject.put("hidden", 1);
							propertyObject.put("key", name);
						}

					} catch (Exception e) {
						System.out.println("the e is " + e.getMessage());
					}
					propertyArray.put(propertyObject);

					// The check uses the name after renaming, so it matches only when the rename
					// above did not change it.
					if ("故障编号".equalsIgnoreCase(name)
							|| "一级区域".equalsIgnoreCase(name)) {
						JSONObject propertyObject1 = new JSONObject();
						try {
							propertyObject1.put("hidden", 1);
							propertyObject1.put("key", name);
							propertyObject1.put("order", 100);

						} catch (JSONException e) {
							e.printStackTrace();
						}
						propertyArray.put(propertyObject);
					}

				}

				int icount = cursor.getCount();

				for (i = 0; i < cursor.getCount(); i++) {
					JSONObject dataObject = new JSONObject();
					for (int j = 0; j < cursor.getColumnCount(); j++) {
						try {
							String ColumnName = cursor.getColumnName(j);
							String data = cursor.getString(j);
							if (data == null) {
								data = "";
							}
							if ("_id".equals(ColumnName)) {
								ColumnName = "id";
							}

							// 任务书号 gets "number(position/count)" and 故障区域 gets "level1/level2",
							// the same as in cursor2View. 故障类型 gets "设施类型/故障类型"; a null 设施类型
							// becomes "null" in the text.
							if ("故障编号".equalsIgnoreCase(ColumnName)) {
								dataObject.put(ColumnName, data);
								ColumnName = "任务书号";
								int pos = cursor.getPosition() + 1;
								data = String.format("%s(%d/%d)", data, pos,
										icount);
							} else if ("一级区域".equalsIgnoreCase(ColumnName)) {
								dataObject.put(ColumnName, data);
								ColumnName = "故障区域";
								String sQueryId = cursor.getString(cursor
										.getColumnIndex("二级区域"));
								data = String.format("%s/%s", data, sQueryId);
							} else if ("故障类型".equalsIgnoreCase(ColumnName)) {
								data = String.format("%s/%s", cursor
										.getString(cursor
												.getColumnIndex("设施类型")),
										data);
							}

							dataObject.put(ColumnName, data);
						} catch (Exception e) {
							System.out.println("e is " + e.getMessage());
						}
					}
					try {
						dataObject.put("index", i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dataArray.put(dataObject);
					cursor.moveToNext();
				}
				m_dataArray = dataArray;

				try {
					submitObject.put("property", propertyArray);
					submitObject.put("data", dataArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (sOrder.endsWith(",")) {
					sOrder = sOrder.substring(0, sOrder.length() - 1);
				}
				comCursor2Obj = new ComCursor2Obj(m_dataArray, sOrder);
				comCursor2Obj.array2Obj();

				PublicTools.setActivityTitleNew(this, m_sTitle,
						webViewObject.webView);
				webViewObject.webView
						.loadUrl("javascript:DataReady('true')");
				// Success re-enables the progress dialog for later queries. A failure also clears
				// the flag before it shows the error.
				m_bHideProgressDialog = false;

			} else if (message.arg1 == 1) {

			}
			else if (message.arg1 == -1) {
				m_bHideProgressDialog = false;
				PublicTools.setActivityTitleNew(this, "查询出错");
				PublicTools.showMessage(this, (String) message.obj, "查询出错");
			}

			break;
		// Picker lists (bus stops, roads, berths) just render the rows. On an error the flag is
		// left unchanged.
		case 4:
		case 5:
		case 6:
			if (message.arg1 == 0) {
				int iCount = message.arg2;
				PublicTools.setActivityTitle(this, String.format("%s(共%d单)",
						getString(resid), iCount));
				Cursor cursor = (Cursor) message.obj;
				cursor2View(cursor);

				PublicTools.setActivityTitleNew(this, m_sTitle,
						webViewObject.webView);
				webViewObject.webView
						.loadUrl("javascript:DataReady('true')");
				m_bHideProgressDialog = false;

			} else if (message.arg1 == -1) {
				PublicTools
						.showMessage(this, (String) message.obj, "查询出错");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Replaces the web view helper with one holding data and loads shiJianListView.html, then sets
	 * the title on the new web view.
	 */
	public void iniView(String data, String sTitle) {

		webViewObject = new WebViewObject(this, handler,
				R.id.baozhangWebView, data, calltype);
		webViewObject.m_sTitle = sTitle;
		webViewObject.initWebView();
		webViewObject.webViewloadSDCardData("", "shiJianListView.html");

		PublicTools.setActivityTitleNew(this, sTitle, webViewObject.webView);
	}

	private boolean isChuli() {
		// Reads the 已处理 checkbox. It is assumed to be in the current layout; findViewById returns
		// null if it is not.
		return ((CheckBox) this.findViewById(R.id.c001_chkyichuli)).isChecked();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("the requestcode is " + requestCode);
		System.out.println("the resultCode is " + resultCode);
		switch (requestCode) {
		// Detail screens return 20 or 21 when the list needs refreshing. Any other result code
		// leaves the list as it is.
		case STATUS_PAIDAN:// 如果已完成拾取，调用查询方法

			if (resultCode == 20) {
				// The query calltypes re-run as thread type 3 and every other calltype as 2. Cases
				// 1 and 2 share one branch in QueryAreaOrTaskExecutor, so a dispatch list re-run
				// as 2 builds the same SQL.
				int callThreadType = 2;
				if ("w006220".equals(calltype)
						|| "w006230".equals(calltype)
						|| "w006250".equals(calltype)
						|| "w006260".equals(calltype)
						|| "w006270".equals(calltype)
						|| "w006280".equals(calltype)) {
					callThreadType = 3;
				}

				// The page is reloaded and CommonDataList.html loaded before the new query, so the
				// old rows are gone when DataReady is called.
				webViewObject.webView.reload();
				webViewObject
						.webViewloadSDCardData("", "CommonDataList.html");
				QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(
						this, 0);
				cExecutor.setID(callThreadType);
				cExecutor.setCallId(callThreadType);
				cExecutor.start();
			} else if (resultCode == 21) {
				int callThreadType = 2;
				if ("w006220".equals(calltype)
						|| "w006230".equals(calltype)
						|| "w006250".equals(calltype)
						|| "w006260".equals(calltype)
						|| "w006270".equals(calltype)
						|| "w006280".equals(calltype)) {
					callThreadType = 3;
				}

				webViewObject.webView.reload();
				webViewObject
						.webViewloadSDCardData("", "CommonDataList.html");

				QueryAreaOrTaskExecutor cExecutor2 = new QueryAreaOrTaskExecutor(
						this, 0);
				cExecutor2.setID(callThreadType);
				cExecutor2.setCallId(callThreadType);
				cExecutor2.start();
			}
			break;
		// Result 21 here starts the query again but keeps the loaded page, unlike the
		// STATUS_PAIDAN path.
		case R.id.c001_btuihui:// 如果已完成拾取，调用查询方法
			if (resultCode == 21) {
				int callThreadType = 2;
				if ("w006220".equals(calltype)
						|| "w006230".equals(calltype)
						|| "w006250".equals(calltype)
						|| "w006260".equals(calltype)
						|| "w006270".equals(calltype)
						|| "w006280".equals(calltype)) {
					callThreadType = 3;
				}

				QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(
						this, 0);
				cExecutor.setID(callThreadType);
				cExecutor.setCallId(callThreadType);
				cExecutor.start();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		// Pull-to-refresh sets m_bHideProgressDialog, so the list's own refresh indicator is the
		// only feedback. Other queries get a dialog that is tied to the executor.
		if (!m_bHideProgressDialog) {
			String sTitle = "请稍候...";
			String sMsg = "正在查询数据...";
			BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec,
					sTitle, sMsg, true);
			cProgDlg.show();
		}
	}

	@Override
	public void onRefresh() {
		// Thread type follows calltype as in onCreate, except that the workflow lists use 1, which
		// runs the same case as 2. Flag 2 is passed to the executor instead of 0.
		m_bHideProgressDialog = true;
		int callThreadType = 1;
		if ("w006220".equals(calltype)
				|| "w006230".equals(calltype)
				|| "w006250".equals(calltype)
				|| "w006260".equals(calltype)
				|| "w006270".equals(calltype)
				|| "w006280".equals(calltype)

				|| "w009105".equals(calltype)
				|| "w009106".equals(calltype)
				|| "w009110".equals(calltype)
				|| "w009112".equals(calltype)) {
			callThreadType = 3;
		} else if ("w006290".equals(calltype)) {
			callThreadType = 4;
		}

		else if ("w006300".equals(calltype)) {
			callThreadType = 5;
		} else if ("w006500".equals(calltype)) {
			callThreadType = 6;
		}
		QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(
				this, 2);
		cExecutor.setID(callThreadType);
		cExecutor.setCallId(callThreadType);
		cExecutor.start();

	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID,
			BPowerPacket cResult) {
		// onREDone is where the w009112 chain moves on: nID 100 follows GetDataExecutor and nID
		// 101 follows GetScoreExecutor.
		super.onREDone(cExec, nID, cResult);

		if (nID == 100) {
			// The plan and template XML filled in by GetTestPlan are parsed first, because skip
			// later needs planNode and inspectnode.
			String plan = sPlanDefine.toString();
			getPlan(plan);
			String mode = sItemDefine.toString();
			getMode(mode);
			GetScoreExecutor getscore = new GetScoreExecutor(this, 0);
			// The selected record's key is quoted into the 取双考核分数 procedure call, and the rows are
			// exported under the score-detail table name.
			String sql = "EXEC 取双考核分数 '" + SelectID + "'";
			getscore.setParam("sql", sql);
			getscore.setParam("table", "道路企业双考核考核评分明细表");
			// setcalltype(101) makes its messages carry what 201. onREUser turns that into 101,
			// which handleGui passes to its default case, so only onREDone reacts to this query.
			getscore.setID(101);
			getscore.setcalltype(101);
			getscore.start();
		} else if (nID == 101) {
			// 录入照片信息
			String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";
			String sPath = ImagesPath;
			File out = new File(sPath);
			String sFuncName = "";
			if("辖区交通局考核".equals(m_securittype))
			  sFuncName="辖区考核";
			else 
				sFuncName="双考核";
			
			if (!out.exists()) {
				out.mkdirs();
			}
			// Photos go into a per-calltype, per-type folder. With calltype w009112 and a type
			// other than 辖区交通局考核, the folder is PATH_BPOWER + "dir_img/w009112_双考核/".
			ImagesPath = String.format("%s%s_%s/", sPath, calltype,sFuncName);
			File out1 = new File(ImagesPath);
			if (!out1.exists()) {
				out1.mkdirs();
			}
			// The cursor stored by GetScoreExecutor. It is null when that query failed, and then
			// no inspection screen opens.
			Cursor cursor = getM_qresultCursor();
			if (cursor == null) {
				PublicTools.displayToast("没有获取到评分数据！");
				return;
			}
			cursor.getCount();
			cursor.moveToFirst();

			// Columns 0 to 4 are read by position as type, id, item id, score and count, so the
			// procedure's column order must match.
			while (cursor.isAfterLast() == false) {
				ScoreInfo scoreinfo = new ScoreInfo();
				scoreinfo.type = cursor.getString(0);
				scoreinfo.id = cursor.getString(1);
				scoreinfo.itemid = cursor.getString(2);
				scoreinfo.score = cursor.getString(3);
				scoreinfo.num = cursor.getString(4);
				ArrayList<ObjectAttach> attAL = new ArrayList<ObjectAttach>();

				String imageurl = "";
				// An optional sixth column holds comma-separated photo URLs. "u1,u2" gives two
				// attachments named 照片0 and 照片1, with local paths 照片0.jpg and 照片1.jpg in the
				// folder built above.
				if (cursor.getColumnCount() > 5
						&& cursor.getString(5) != null) {
					imageurl = cursor.getString(5);
					String[] urls = imageurl.split(",");
					for (int i2 = 0; i2 < urls.length; i2++) {
						ObjectAttach att = new ObjectAttach();
						att.m_sFullName = String.format("%s%s",
								ImagesPath, "照片" + i2 + ".jpg");
						att.m_sFileName = "照片" + i2;
						att.m_sURL = urls[i2];

						att.m_sType = "照片";
						att.m_sTime = "";
						att.m_sUser = "";
						att.m_sStatus = "正常";
						att.m_sMemo = "";
						att.m_sOldStatus = "";
						att.m_sOldMemo = "";
						att.m_sKey = "";
						attAL.add(att);

					}

				}
				// Each ScoreInfo gets a shallow copy of its own new list.
				scoreinfo.attach = (ArrayList) attAL.clone();
				scoreinfos.add(scoreinfo);
				cursor.moveToNext();

			}
			// The empty input name is passed on to the inspection screen. skip returns without
			// opening it when no plan was parsed.
			skip("");
		}
	}

	/**
	 * Fetches the plan and template definitions for planname. The results land in the activity's
	 * shared buffers, not in the executor.
	 */
	class GetDataExecutor extends AndroidRPCThreadExecutor {

		public String planname;

		public String getPlanname() {
			return planname;
		}

		public void setPlanname(String planname) {
			this.planname = planname;
		}

		public StringBuffer getsItemDefine() {
			return sItemDefine;
		}

		public GetDataExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C001_QueryList_Dispatch.this,
					iProc, nFlags);
		}

		@Override
		protected int internalRun() {
			StringBuffer sErrMsg = new StringBuffer("");
			// The error code and text from GetTestPlan become this executor's m_nErrorCode and
			// m_sError. The return is simply that code, 0 meaning success.
			m_nErrorCode = MobileWorkManager.GetTestPlan(this,
					this.getPlanname(), sPlanDefine, sItemDefine, sErrMsg);
			m_sError = sErrMsg.toString();
			return m_nErrorCode != 0 ? m_nErrorCode : 0;
		}
	}

	class GetScoreExecutor extends AndroidRPCThreadExecutor {

		/**
		 * This m_sQueryCondition shadows the activity field of the same name; it holds only the
		 * SQL passed through setParam("sql").
		 */
		private String m_sQueryCondition;
		private String m_stable;
		private String m_param;
		private int callThreadType;

		public GetScoreExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C001_QueryList_Dispatch.this,
					iProc, nFlags);
		}

		public void setcalltype(int i) {
			this.callThreadType = i;
		}

		/**
		 * Keys other than sql, table and param are ignored. The param value is stored but not used
		 * by internalRun.
		 */
		public void setParam(String key, String value) {
			if ("sql".equals(key)) {
				m_sQueryCondition = value;
			} else if ("table".equals(key)) {
				m_stable = value;
			} else if ("param".equals(key)) {
				m_param = value;
			}

		}

		/**
		 * Lets callers set the message thread type under the key queryid, which does the same as
		 * setcalltype.
		 */
		public void setParam(String key, int value) {

			if ("queryid".equals(key))
				callThreadType = value;
		}

		@Override
		protected int internalRun() {
			// Without a kernel it returns at once and sends no message, so no result reaches
			// handleGui.
			if (ClientKernel.getKernel() == null) {
				return 0;
			}
			PublicTools.logDebug("", String.format("正在查询%s...", m_stable));
			sendUserMessage(callThreadType + 100, String.format(
					"正在查询%s...", m_stable), 1, 0);
			AndroidDatasetExport cExport = new AndroidDatasetExport(
					C001_QueryList_Dispatch.this, "", m_stable, null);
			BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
			cQryParam.SQL = m_sQueryCondition;
			cQryParam.ReleaseType = 1;
			// Cancellation is checked before and after the blocking remote query. Either check
			// sends what 100, which handleGui turns into the cancel case and the screen closes.
			if (m_bCancel) {
				sendUserMessage(100, "", 0, 0);
				return -1;
			}
			// This query passes 300 where the list queries pass 30. A count of 0 or more means
			// success.
			int icount = remoteQuery(cQryParam, 300);
			System.out.println("the icount is " + icount);
			if (m_bCancel) {
				sendUserMessage(100, "", 0, 0);
				return -1;
			}
			if (icount > -1) {
				PublicTools.logDebug("", String.format("查询%s完成", m_stable));
				// The cursor is stored on the activity before the message is sent, so onREDone's
				// nID 101 branch can read it with getM_qresultCursor.
				Cursor cursor = cExport.query(new String[] { "_id" });
				C001_QueryList_Dispatch.this.setM_qresultCursor(cursor);
				sendUserMessage(callThreadType + 100, cursor,
						0, cExport.getRowCount());
			} else {
				PublicTools.logDebug("", String.format("查询%s失败，原因：%s", m_stable,
						cQryParam.ErrMsg));
				sendUserMessage(callThreadType + 100, String.format(
						"查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg), -1, 0);
			}

			return 0;
		}

	}

	/**
	 * Runs the list query for the current calltype on a worker thread. It reports progress,
	 * results or errors through sendUserMessage tagged callThreadType + 100.
	 */
	class QueryAreaOrTaskExecutor extends AndroidRPCThreadExecutor {
		private int callThreadType = 0;

		public QueryAreaOrTaskExecutor(BPowerKernelWaitCallback iProc,
				int nFlags) {
			super(ClientKernel.getKernel(), C001_QueryList_Dispatch.this,
					iProc, nFlags);
		}

		public void setCallId(int value) {
			this.callThreadType = value;
		}

		@Override
		protected int internalRun() {
			try {
				// Any exception thrown in any case is caught at the end and reported as an error
				// message. The screen then stays open with the error shown.
				switch (callThreadType) {
				case 1: // 派单
				case 2: // 接障
					if (ClientKernel.getKernel() != null) {
						String scon = "";
						// Dispatch and acceptance lists are limited to the user's repair area. The
						// area comes from the cached user property first and from a remote
						// parameter second.
						if ("w006205".equals(calltype)
								|| "w006201".equals(calltype)
								|| "w006215".equals(calltype)
								|| "w006211".equals(calltype)
								|| "w006225".equals(calltype)
								|| "w006221".equals(calltype)) {

							PublicTools.logDebug("处理", "正在获取区域参数...");
							sendUserMessage(callThreadType + 100,
									"正在获取区域参数...", 1, 0);
							String sArea = ClientKernel.getKernel()
									.getUserPropertyStr("个人参数.抢修区域");
							if (sArea == null) {
								sArea = getRemoteParamStr("", "个人参数.抢修区域", 30);
							}
							// Without an area there is no list, and the error ends the run before
							// any fault query is sent.
							if (sArea == null) {
								PublicTools
										.logDebug("处理", "个人管辖区域没有配置，请与系统管理员联系!");
								sendUserMessage(callThreadType + 100,
										"个人管辖区域没有配置，请与系统管理员联系!", -1, 0);
								return -1;
							}
							scon = PublicTools.getAreaCondition(sArea);
							System.out.println("the scon is " + scon);
						}

						PublicTools.logDebug("处理", "正在查询本人故障...");
						sendUserMessage(callThreadType + 100, "正在查询本人辖区内故障...",
								1, 0);
						String sOrg = ClientKernel.getKernel().getUserOrg();
						// The org is split at its first dot. "a.b.c" gives "b.c", while "abc" or
						// ".abc" (no dot after index 0) stay as they are; both forms are matched
						// against 接障企业 below.
						String sShortOrg = sOrg; // 去掉第一段
						if (sOrg.indexOf(".") > 0) {
							sShortOrg = sOrg.substring(sOrg.indexOf(".") + 1);
						}

						StringBuffer sParam = new StringBuffer();
						// Make-up lists use DISTINCT with alias a and the aliased field list from
						// c001_queryfieldsbieming. Their later conditions use a. prefixes for that
						// reason.
						if ("w006207".equals(calltype)
								|| "w006217".equals(calltype)
								|| "w006227".equals(calltype)) {
							sParam.append("select distinct ")
									.append(C001_QueryList_Dispatch.this.getString(R.string.c001_queryfieldsbieming))
									.append(" from 安全设施故障 a ");
						} else {
							sParam.append("select ")
									.append(C001_QueryList_Dispatch.this.getString(R.string.c001_queryfields))
									.append(" from 安全设施故障 ");
						}
						System.out.println("the param is " + sParam.toString());
						// The where clause fixes the workflow step. Dispatch and acceptance lists
						// also need the repair-area condition and fail with an error when it is
						// empty.
						if ("w006201".equals(calltype)
								|| "w006211".equals(calltype)
								|| "w006221".equals(calltype)) {
							sParam.append(" where (下一处理环节='派单') ");
							if (scon == null || "".equals(scon)) {
								PublicTools.logDebug("处理",
										"个人抢修区域没有配置，请与系统管理员联系!");
								sendUserMessage(callThreadType + 100,
										"个人抢修区域没有配置，请与系统管理员联系!", -1, 0);
								return -1;
							}
							sParam.append(String.format(" and (%s) ", scon));
						} else if ("w006202".equals(calltype)
								|| "w006212".equals(calltype)
								|| "w006222".equals(calltype)
								|| "w009142".equals(calltype)) {
							sParam.append(" where (下一处理环节='接障') ");
						} else if ("w006203".equals(calltype)
								|| "w006213".equals(calltype)
								|| "w006223".equals(calltype)
								|| "w009143".equals(calltype)) {
							sParam.append(" where (下一处理环节='响应') ");
						} else if ("w006204".equals(calltype)
								|| "w006214".equals(calltype)
								|| "w006224".equals(calltype)
								|| "w009144".equals(calltype)) {
							sParam.append(" where (下一处理环节='修复') ");
						} else if ("w006207".equals(calltype)
								|| "w006217".equals(calltype)
								|| "w006227".equals(calltype)) {
							// Make-up lists show faults waiting for district handling that have no
							// 修复 attachment in 事件附件台帐. bIsChuli is fixed to false here, so the
							// checkbox is not read.
							sParam.append(" where (a.下一处理环节='辖区处理') ");
							boolean bIsChuli = false;
							if (bIsChuli) {
								sParam.append(" and (a.事件id in (select b.事件id from 事件附件台帐 b where a.事件id=b.事件id and b.环节='修复')) ");
							} else {
								sParam.append(" and (a.事件id not in (select b.事件id from 事件附件台帐 b where a.事件id=b.事件id and b.环节='修复')) ");
							}
							PublicTools.logDebug("处理", "正在获取管理辖区...");
							sendUserMessage(callThreadType + 100, "正在获取管理辖区...",
									1, 0);

							// The user's district is looked up by the device IMSI, with at most
							// one row. Column 1 of the result is 辖区, following the select order.
							String sql = String
									.format("select 序号,辖区,IMSI from 移动设备用户列表 where (IMSI='%s')",
											ClientConst.getLoginIMSI());
							AndroidDatasetExport cExport = new AndroidDatasetExport(
									C001_QueryList_Dispatch.this, "", "移动设备用户列表",
									null);
							BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
							cQryParam.SQL = sql;
							cQryParam.ReleaseType = 1;
							cQryParam.MaxRows = 1;
							if (m_bCancel) {
								sendUserMessage(100, "", 0, 0);
								return -1;
							}
							int icount = remoteQuery(cQryParam, 30);
							// Zero rows counts as a failure here, unlike the main query, which
							// accepts zero.
							if (icount <= 0) {
								PublicTools.logDebug(
										"处理",
										String.format("查询管理辖区失败，原因：%s",
												cQryParam.ErrMsg));
								sendUserMessage(callThreadType + 100, String
										.format("查询管理辖区失败，原因：%s",
												cQryParam.ErrMsg), -1, 0);
								return -1;
							}

							Cursor cur = cExport.query(null);
							cur.moveToFirst();
							String sArea = cur.getString(1);
							if (sArea == null || "".equals(sArea)) {
								PublicTools.logDebug("处理", "个人管理辖区没有配置，请与系统管理员联系!");
								sendUserMessage(callThreadType + 100,
										"个人管理辖区没有配置，请与系统管理员联系!", -1, 0);
								return -1;
							}

							sParam.append(String.format(" and (a.管理辖区='%s') ", sArea));

						} else if ("w006205".equals(calltype)
								|| "w006215".equals(calltype)
								|| "w006225".equals(calltype)) {
							sParam.append(" where (下一处理环节='验收') ");
							if (scon == null || "".equals(scon)) {
								PublicTools.logDebug("处理",
										"个人抢修区域没有配置，请与系统管理员联系!");
								sendUserMessage(callThreadType + 100,
										"个人抢修区域没有配置，请与系统管理员联系!", -1, 0);
								return -1;
							}
							sParam.append(String.format(" and (%s) ", scon));
						}

						// Only accept, response and repair lists are limited to the user's
						// company, where 接障企业 may match either the full or the shortened org.
						if (!("w006201".equals(calltype)
								|| "w006205".equals(calltype)
								|| "w006211".equals(calltype)
								|| "w006215".equals(calltype)
								|| "w006221".equals(calltype)
								|| "w006225".equals(calltype)
								|| "w006207".equals(calltype)
								|| "w006217".equals(calltype)
								|| "w006227".equals(calltype))) {
							sParam.append(" and (");
							sParam.append(" 接障企业 ='").append(sShortOrg).append("' ")
							.append(" or  接障企业 ='").append(sOrg).append("') ");

						}

						// The facility-category filter keeps each family to its own kind: traffic
						// management (which also allows empty or null), parking, road or bus.
						// w006224 accepts both bus and traffic-management facilities.
						if ("w006201".equals(calltype)
								|| "w006202".equals(calltype)
								|| "w006203".equals(calltype)
								|| "w006204".equals(calltype)
								|| "w006205".equals(calltype)
								|| "w006207".equals(calltype)) {
							if ("w006207".equals(calltype)) {
								sParam.append(" and (a.设施类别='交通管理设施' or a.设施类别='' or a.设施类别 is null)");
							} else {
								sParam.append(" and (设施类别='交通管理设施' or 设施类别=''  or 设施类别 is null)");
							}
						} else if ("w009142".equals(calltype)
								|| "w009143".equals(calltype)
								|| "w009144".equals(calltype)) {
							sParam.append(" and (设施类别='路内停车设施' or 设施类别=''  or 设施类别 is null)");
						} else if ("w006211".equals(calltype)
								|| "w006212".equals(calltype)
								|| "w006213".equals(calltype)
								|| "w006214".equals(calltype)
								|| "w006215".equals(calltype)
								|| "w006217".equals(calltype)) {
							if ("w006217".equals(calltype)) {
								sParam.append(" and (a.设施类别='道路设施')");
							} else {
								sParam.append(" and (设施类别='道路设施')");
							}
						} else if ("w006221".equals(calltype)
								|| "w006222".equals(calltype)
								|| "w006223".equals(calltype)
								|| "w006225".equals(calltype)
								|| "w006227".equals(calltype)) {
							if ("w006227".equals(calltype)) {
								sParam.append(" and (a.设施类别='公交设施')");
							} else {
								sParam.append("and (设施类别='公交设施')");
							}
						} else if ("w006224".equals(calltype)) {
							sParam.append("and (设施类别='公交设施' or 设施类别='交通管理设施')");
						}
						// Newest fault numbers come first. Make-up lists need the alias-qualified
						// column.
						if ("w006207".equals(calltype)
								|| "w006217".equals(calltype)
								|| "w006227".equals(calltype)) {
							sParam.append(" order by a.故障编号 desc ");
						} else if ("w006224".equals(calltype)) {
							sParam.append(" ORDER BY 故障编号 DESC");
						} else {
							sParam.append(" order by 故障编号 desc ");
						}
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								C001_QueryList_Dispatch.this, "", "安全设施故障", null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
						System.out.println("sql is " + sParam.toString());
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						// At most 100 rows are fetched per list.
						cQryParam.MaxRows = 100;
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						System.out.println("the icount is " + icount);
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						// Zero rows still counts as success, so handleGui shows an empty list with
						// "(共0单)" in the title.
						if (icount > -1) {
							PublicTools.logDebug("处理", "查询本人故障完成");
							Cursor cursor = cExport
									.query(new String[] { "_id" });
							sendUserMessage(callThreadType + 100, cursor,
									0, icount);
						} else {
							PublicTools.logDebug("处理", String.format(
									"查询本人故障失败，原因：%s", cQryParam.ErrMsg));
							sendUserMessage(callThreadType + 100, String.format(
									"查询本人故障失败，原因：%s", cQryParam.ErrMsg), -1, 0);
						}
					}
					break;
				// Runs the caller's condition query. It may be narrowed to the device's
				// surroundings or to the user's section first.
				case 3:
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("故障查询", "正在查询故障...");
						String sQuery = m_sQueryCondition;
						sendUserMessage(callThreadType + 100, "正在查询故障...", 1, 0);
						// Without a GPS fix, lng and lat stay 0.0.
						if (m_IsFuJin) {
							BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
							double lng = 0.0;
							double lat = 0.0;
							if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
								lng = cGPSInfo.Longitude;
								lat = cGPSInfo.Latitude;
							}

							// The query goes ahead if either coordinate is in (0, 360). With both
							// at 0.0 it stops with an error message instead of querying.
							if (!((lng > 0 && lng < 360) || (lat > 0 && lat < 360))) {
								sendUserMessage(
										callThreadType + 100,
										String.format("获取附近故障信息失败，原因：%s",
												"无法获取当前位置经纬度"), -1, 0);
								return -1;
							}

							// A where found after index 1 gets an and clause, otherwise a where
							// clause is added. The %s placeholders are filled just below.
							if (sQuery.indexOf("where") > 1) {
								sQuery += " and (经度>%s and 经度<%s) and (纬度>%s and 纬度<%s)";
							} else {
								sQuery += " where (经度>%s and 经度<%s) and (纬度>%s and 纬度<%s)";
							}

							if ((lng > 0 && lng < 360) || (lat > 0 && lat < 360)) {
								// The box is ±0.002248 around the fix. Longitude 120.5 gives 经度
								// between 120.497752 and 120.502248.
								sQuery = String.format(
										sQuery, String.valueOf(lng
												- 0.002248), String
												.valueOf(lng + 0.002248), String
												.valueOf(lat - 0.002248), String
												.valueOf(lat + 0.002248));
							}

						}
						
						// For section users, the section is read by IMSI. When the lookup returns
						// no rows, the query continues without a section filter.
						if(m_isBiaoduan){
							
		                     String sql="";
		                     sql=String
									.format("select a.序号,a.标段,a.IMSI,a.用户类型 from 移动设备用户列表 a where (a.IMSI='%s')",
											ClientConst.getLoginIMSI());
					         AndroidDatasetExport cExport = new AndroidDatasetExport(
													ClientKernel.getAppContext(), "", "移动设备用户列表",
													null);
							BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
							cQryParam.SQL = sql;
							cQryParam.ReleaseType = 1;
							cQryParam.MaxRows = 1;
							if (m_bCancel) {
								sendUserMessage(100,
										"", 0, 0);
								return -1;
							}
							if (remoteQuery(cQryParam, 30) > 0) {
								Cursor	 cur = cExport.query(null);
								cur.moveToFirst();
								// Column 1 is 标段, following the select order 序号,标段,IMSI,用户类型.
								String sbiaoduan = cur.getString(1);
								if (sQuery.indexOf("where") > 1) 
									sQuery = String.format(
											"%s and (标段='%s')",
											sQuery,
											sbiaoduan);
								else
									sQuery = String.format(
											"%s where (标段='%s')",
											sQuery,
											sbiaoduan);
									
							}
							if (m_bCancel) {
								sendUserMessage(100,
										"从服务器获取用户类型已经被您取消", 0, 0);
								return -1;
							}
						}
						// Rows are exported under m_table, which onCreate set for the calltype.
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								C001_QueryList_Dispatch.this, "", m_table, null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
						cQryParam.SQL = sQuery;
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 100;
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
							PublicTools.logDebug("故障查询", "查询故障完成");
							Cursor cursor = cExport
									.query(new String[] { "_id" });
							sendUserMessage(callThreadType + 100, cursor,
									0, icount);
						} else {
							PublicTools.logDebug("故障查询", String.format(
									"查询故障失败，原因：%s", cQryParam.ErrMsg));
							sendUserMessage(callThreadType + 100, String.format(
									"查询故障失败，原因：%s", cQryParam.ErrMsg), -1, 0);
						}
					}
					break;
				// Bus stops are chosen in one of three ways, first match wins: an explicit
				// condition, the whole district when isAll is set, or a box around the GPS fix.
				case 4:
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("故障查询", "正在获取公交站点信息...");
						sendUserMessage(callThreadType + 100, "正在获取公交站点信息...", 1,
								0);
						StringBuffer sParam = new StringBuffer();
						double lng = 0.0;
						double lat = 0.0;
						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
						if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
							lng = cGPSInfo.Longitude;
							lat = cGPSInfo.Latitude;
						}
						sParam
								.append("select 站点流水号,站点名称,站点编号,路名,方位,相对位置,类型,形式,行政区 from 公交站点信息");
						String sql;
						// The condition is appended straight after the table name, so it must
						// bring its own leading space and where.
						if (!(m_sQueryCondition == null)
								&& !"".equals(m_sQueryCondition)) {
							sParam.append(m_sQueryCondition);
							sql = sParam.toString();
						} else if (m_IsAll) {
							sParam.append(" where (行政区='")
									.append(m_syijiquyu).append("')");

							sql = sParam.toString();
						} else {
							// Without a usable fix and with no other filter, the stop lookup ends
							// with an error and sends no query.
							if (!((lng > 0 && lng < 360) || (lat > 0 && lat < 360))) {
								sendUserMessage(callThreadType + 100,
										String.format("获取公交站点信息失败，原因：%s",
												"无法获取当前位置经纬度"), -1, 0);
								return -1;
							}

							sParam.append(" where (经度>%s and 经度<%s) and (纬度>%s and 纬度<%s)");
							sql = sParam.toString();
							if ((lng > 0 && lng < 360) || (lat > 0 && lat < 360)) {
								sql = String.format(sParam.toString(), String
										.valueOf(lng - 0.002248), String
										.valueOf(lng + 0.002248), String
										.valueOf(lat - 0.002248), String
										.valueOf(lat + 0.002248));
							}
						}
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "公交站点信息", null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
						cQryParam.SQL = sql;
						cQryParam.ReleaseType = 1;
						if (m_bCancel) {
							sendUserMessage(100,
									"获取公交站点信息已被您取消", 0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100,
									"获取公交站点信息已被您取消", 0, 0);
							return -1;
						}
						if (icount > -1) {
							Cursor cursor = cExport
									.query(new String[] { "_id" });
							sendUserMessage(callThreadType + 100, cursor,
									0, icount);
						} else {
							PublicTools.logDebug("故障查询", String.format(
									"获取公交站点信息失败，原因：%s", cQryParam.ErrMsg));
							sendUserMessage(callThreadType + 100, String.format(
									"获取公交站点信息失败，原因：%s", cQryParam.ErrMsg), -1, 0);
						}
					}
					break;
				// Standard roads with an optional condition suffix, sorted by road name.
				case 5:
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("故障查询", "正在获取标准道路信息...");
						sendUserMessage(callThreadType + 100, "正在获取标准道路信息...",
								1, 0);
						StringBuffer sParam2 = new StringBuffer();
						sParam2
								.append("select 道路编号,道路类型,道路名称,所属区,所属街道,起点名称,终点名称  from 道路信息 ");
						// An empty condition adds nothing.
						if (!"".equals(m_sQueryCondition)) {
							sParam2.append(m_sQueryCondition);
						}
						sParam2.append(" order by 道路名称");
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "标准道路信息", null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
						cQryParam.SQL = sParam2.toString();
						cQryParam.ReleaseType = 1;
						if (m_bCancel) {
							sendUserMessage(100,
									"获取标准道路信息已被您取消", 0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						System.out.println("the icount is "+icount);
						if (m_bCancel) {
							sendUserMessage(100,
									"获取标准道路信息已被您取消", 0, 0);
							return -1;
						}
						if (icount > -1) {
							Cursor cursor = cExport
									.query(new String[] { "_id" });
							sendUserMessage(callThreadType + 100, cursor,
									0, icount);
						} else {
							PublicTools.logDebug("故障查询", String.format(
									"获取标准道路信息失败，原因：%s", cQryParam.ErrMsg));
							sendUserMessage(callThreadType + 100, String.format(
									"获取标准道路信息失败，原因：%s", cQryParam.ErrMsg), -1, 0);
						}
					}
					break;
				// Berth lookup returning 泊位号 and 路段, which C001_OnItemClick hands back to the
				// caller.
				case 6:
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("故障查询", "正在获取标准道路信息...");
						sendUserMessage(callThreadType + 100, "正在获取标准道路信息...",
								1, 0);
						StringBuffer sParam3 = new StringBuffer();
						sParam3
								.append("select 泊位流水号,泊位号,路段  from 泊位信息 ");
						if (!"".equals(m_sQueryCondition)) {
							sParam3.append(m_sQueryCondition);
						}
						sParam3.append(" order by 泊位号");
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "泊位信息", null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
						cQryParam.SQL = sParam3.toString();
						cQryParam.ReleaseType = 1;
						if (m_bCancel) {
							sendUserMessage(100,
									"获取泊位信息已被您取消", 0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						System.out.println("the icount is " + icount);
						if (m_bCancel) {
							sendUserMessage(100,
									"获取泊位信息已被您取消", 0, 0);
							return -1;
						}
						if (icount > -1) {
							Cursor cursor = cExport
									.query(new String[] { "_id" });
							sendUserMessage(callThreadType + 100, cursor,
									0, icount);
						} else {
							PublicTools.logDebug("故障查询", String.format(
									"获取泊位信息失败，原因：%s", cQryParam.ErrMsg));
							sendUserMessage(callThreadType + 100, String.format(
									"获取泊位信息失败，原因：%s", cQryParam.ErrMsg), -1, 0);
						}
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				PublicTools.logDebug("C001_QueryList", String.format(
						"远程调用异常，原因：%s", e.getMessage()));
				sendUserMessage(callThreadType + 100, String.format(
						"远程调用异常，原因：%s", e.getMessage()), -1, 0);
			}
			// The thread always returns 0 here. Failures are reported only through the messages
			// sent.
			return 0;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the two dispatch list views are handled; clicks from other lists are ignored.
		if (parent.getId() != R.id.c001_lvquerylist_dispatch
				&& parent.getId() != R.id.c001_lvquerylist_dispatch2) {
			return;
		}
		TextView txtdata = (TextView) ((LinearLayout) view)
				.findViewById(R.id.c001_txtdata);
		// The row's hidden text view holds the fields joined by '#'. The fixed indexes below
		// assume the column order of the list's query.
		String[] QueryData = txtdata.getText().toString().split("#");
		// For a bus stop, index 2 is the number, 1 the name, 8 the district and 4 the direction,
		// matching the thread type 4 select order.
		if ("w006290".equals(calltype)) {
			Intent intent = getIntent();
			intent.putExtra("zhandianbianhao", QueryData[2]);
			intent.putExtra("zhandianmingcheng", QueryData[1]);
			intent.putExtra("zhandiansuoshuquyu", QueryData[8]);
			intent.putExtra("zhandianfangwei", QueryData[4]);
			setResult(20, intent);
			finish();
		} else if ("w006300".equals(calltype)) {
			Intent intent = getIntent();
			intent.putExtra("biaozhundaolu", QueryData[2]);
			setResult(20, intent);
			finish();
		}

		else {
			String subcalltype = null;
			if ("w006220".equals(calltype) || "w006230".equals(calltype)) {
				// Index 15 holds 下一处理环节 in the fault list's field order, and it picks the step
				// screen as in openBaseInfor.
				String sbtn = QueryData[15];
				if ("派单".equals(sbtn)) {
					subcalltype = "w006201";
				} else if ("接障".equals(sbtn)) {
					subcalltype = "w006202";
				} else if ("响应".equals(sbtn)) {
					subcalltype = "w006203";
				} else if ("修复".equals(sbtn)) {
					subcalltype = "w006204";
				} else if ("验收".equals(sbtn)) {
					subcalltype = "w006205";
				} else {
					subcalltype = "w006206";
				}
				if ("w006310".equals(m_sparantCalltype)) {
					subcalltype = m_sparantCalltype;
				}
			} else if ("w006250".equals(calltype)
					|| "w006260".equals(calltype)) {
				String sbtn = QueryData[15];
				if ("派单".equals(sbtn)) {
					subcalltype = "w006211";
				} else if ("接障".equals(sbtn)) {
					subcalltype = "w006212";
				} else if ("响应".equals(sbtn)) {
					subcalltype = "w006213";
				} else if ("修复".equals(sbtn)) {
					subcalltype = "w006214";
				} else if ("验收".equals(sbtn)) {
					subcalltype = "w006215";
				} else {
					subcalltype = "w006206";
				}
			} else if ("w006270".equals(calltype)
					|| "w006280".equals(calltype)) {
				String sbtn = QueryData[15];
				if ("派单".equals(sbtn)) {
					subcalltype = "w006221";
				} else if ("接障".equals(sbtn)) {
					subcalltype = "w006222";
				} else if ("响应".equals(sbtn)) {
					subcalltype = "w006223";
				} else if ("修复".equals(sbtn)) {
					subcalltype = "w006224";
				} else if ("验收".equals(sbtn)) {
					subcalltype = "w006225";
				} else {
					subcalltype = "w006206";
				}
			} else if ("w009105".equals(calltype)
					|| "w009106".equals(calltype)) {
				Intent intent = new Intent("bpower.mobile.w009103_security",
						Uri.parse(String.format("calltype://%s", calltype)));
				intent.putExtra("QueryData", QueryData);
				intent.putExtra("onclickname", m_securittype);
				startActivity(intent);
				return;
			} else if ("w009112".equals(calltype)) {
				SelectID = QueryData[0];
				SelectName = QueryData[1];
				planname = QueryData[2];
				// Unlike openBaseInfor, this path always uses 双考核, whatever m_securittype is.
				workParamType = "双考核";
				GetData();
				return;
			}
			Intent intent = null;
			if (subcalltype != null) {
				intent = new Intent("bpower.mobile.w006200_report",
						Uri.parse(String.format("calltype://%s",
								subcalltype)));
			} else {
				intent = new Intent("bpower.mobile.w006200_report",
						Uri.parse(String.format("calltype://%s", calltype)));
			}

			intent.putExtra("QueryData", QueryData);
			intent.putExtra("bResponse", true);
			intent.putExtra("ReadOnly", m_ReadOnly);
			// These detail screens are started with request code R.id.c001_bpaidan, not
			// STATUS_PAIDAN.
			startActivityForResult(intent, R.id.c001_bpaidan);
		}
	}

	/**
	 * Handles a row tapped in the web page by its position in m_dataArray. Pickers return the
	 * chosen fields with result 20 and close; workflow rows open the matching detail screen.
	 */
	public void C001_OnItemClick(int pos) {
		System.out.println("the array is " + m_dataArray.toString());
		JSONObject object = null;
		try {
			// A position outside the array only logs a stack trace. object stays null and the
			// branches below read the row again themselves.
			object = (JSONObject) m_dataArray.get(pos);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		String subcalltype = null;
		String sbtn = "";
		String[] QueryData = null;
		System.out.println("calltype is " + calltype);
		if ("w006290".equals(calltype)) {
			JSONObject obj = null;
			try {
				obj = (JSONObject) m_dataArray.get(pos);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Besides the fields that callSingle returns, the road name is also passed back as
			// zhandianluming.
			Intent intent = getIntent();
			try {
				System.out.println(obj.getString("站点编号"));
				System.out.println(obj.getString("站点名称"));
				System.out.println(obj.getString("行政区"));
				System.out.println(obj.getString("方位"));
				intent.putExtra("zhandianbianhao", obj.getString("站点编号"));
				intent.putExtra("zhandianluming", obj.getString("路名"));
				intent.putExtra("zhandianmingcheng", obj.getString("站点名称"));
				intent.putExtra("zhandiansuoshuquyu", obj.getString("行政区"));
				intent.putExtra("zhandianfangwei", obj.getString("方位"));
				setResult(20, intent);
				finish();
			} catch (JSONException e) {
				finish();
				e.printStackTrace();
			}
		} else if ("w006300".equals(calltype)) {
			String ret = "";
			Intent intent = getIntent();
			try {
				JSONObject obj7 = (JSONObject) m_dataArray.get(pos);
				ret = obj7.getString("道路名称");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			intent.putExtra("biaozhundaolu", ret);
			setResult(20, intent);
			finish();
		} else if ("w006500".equals(calltype)) {
			String retCode = "";
			String retRoad = "";
			Intent intent = getIntent();
			try {
				JSONObject obj7 = (JSONObject) m_dataArray.get(pos);
				retCode = obj7.getString("泊位号");
				retRoad = obj7.getString("路段");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("code", retCode);
			intent.putExtra("road", retRoad);
			setResult(20, intent);
			finish();
		}

		else if ("w006220".equals(calltype) || "w006250".equals(calltype)
				|| "w006270".equals(calltype) || "w006230".equals(calltype)
				|| "w006260".equals(calltype) || "w006280".equals(calltype)
				|| "w006201".equals(calltype) || "w006202".equals(calltype)
				|| "w006203".equals(calltype) || "w006204".equals(calltype)
				|| "w006205".equals(calltype) || "w006207".equals(calltype)
				|| "w006211".equals(calltype) || "w006212".equals(calltype)
				|| "w006213".equals(calltype) || "w006214".equals(calltype)
				|| "w006215".equals(calltype) || "w006217".equals(calltype)
				|| "w006221".equals(calltype) || "w006222".equals(calltype)
				|| "w006223".equals(calltype) || "w006224".equals(calltype)
				|| "w006225".equals(calltype) || "w006227".equals(calltype)
				|| "w009142".equals(calltype) || "w009143".equals(calltype)
				|| "w009144".equals(calltype) || "w009104".equals(calltype)) {
			try {
				JSONObject obj7 = (JSONObject) m_dataArray.get(pos);
				sbtn = obj7.getString("下一处理环节");
				// QueryData is built as in callSingle, one quoted key:value string per element. If
				// the row cannot be read, QueryData stays null and sbtn "", so the query families
				// fall to w006206.
				QueryData = obj7
						.toString()
						.substring(1, obj7.toString().length() - 1)
						.split(",");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			System.out.println("sbtn is " + sbtn);

			if ("w006220".equals(calltype) || "w006230".equals(calltype)) {
				if ("派单".equals(sbtn)) {
					subcalltype = "w006201";
				} else if ("接障".equals(sbtn)) {
					subcalltype = "w006202";
				} else if ("响应".equals(sbtn)) {
					subcalltype = "w006203";
				} else if ("修复".equals(sbtn)) {
					subcalltype = "w006204";
				} else if ("验收".equals(sbtn)) {
					subcalltype = "w006205";
				} else {
					subcalltype = "w006206";
				}
				if ("w006310".equals(m_sparantCalltype)) {
					subcalltype = m_sparantCalltype;
				}
			} else if ("w006250".equals(calltype)
					|| "w006260".equals(calltype)) {
				if ("派单".equals(sbtn)) {
					subcalltype = "w006211";
				} else if ("接障".equals(sbtn)) {
					subcalltype = "w006212";
				} else if ("响应".equals(sbtn)) {
					subcalltype = "w006213";
				} else if ("修复".equals(sbtn)) {
					subcalltype = "w006214";
				} else if ("验收".equals(sbtn)) {
					subcalltype = "w006215";
				} else {
					subcalltype = "w006206";
				}
			} else if ("w006270".equals(calltype)
					|| "w006280".equals(calltype)) {
				if ("派单".equals(sbtn)) {
					subcalltype = "w006221";
				} else if ("接障".equals(sbtn)) {
					subcalltype = "w006222";
				} else if ("响应".equals(sbtn)) {
					subcalltype = "w006223";
				} else if ("修复".equals(sbtn)) {
					subcalltype = "w006224";
				} else if ("验收".equals(sbtn)) {
					subcalltype = "w006225";
				} else {
					subcalltype = "w006206";
				}
			}

			Intent intent = null;
			if (subcalltype != null) {
				intent = new Intent("bpower.mobile.w006200_report",
						Uri.parse(String.format("calltype://%s",
								subcalltype)));
			} else {
				intent = new Intent("bpower.mobile.w006200_report",
						Uri.parse(String.format("calltype://%s", calltype)));
			}
			intent.putExtra("QueryData", QueryData);
			intent.putExtra("bResponse", true);
			intent.putExtra("ReadOnly", m_ReadOnly);
			startActivityForResult(intent, STATUS_PAIDAN);

		}
	}

	/**
	 * Starts the first link of the w009112 chain. ID 100 routes its completion to onREDone, which
	 * then starts the score query.
	 */
	public void GetData() {
		GetDataExecutor getdata = new GetDataExecutor(this, 0);
		getdata.setPlanname(planname);
		getdata.setID(100);
		getdata.start();
	}

	public Cursor getM_qresultCursor() {
		return m_qresultCursor;
	}

	public void setM_qresultCursor(Cursor m_quResultCursor) {
		this.m_qresultCursor = m_quResultCursor;
	}

	/**
	 * Parses the plan XML and publishes it through PublicTools.setPlan even when parsing returned
	 * null. A null plan later makes skip return without opening anything.
	 */
	public void getPlan(String xml) {
		planNode = Constant.getXmlToPlan(xml);
		PublicTools.setPlan(planNode);
		if (planNode == null) {
			PublicTools.displayToast("没有获取到计划！");
		}
	}

	public void getMode(String xml) {
		// A null template only gives a toast; skip still passes the null inspectnode on.
		inspectnode = Constant.getXmlToInspctItem(xml);
		if (inspectnode == null) {
			PublicTools.displayToast("没有获取到模版！");
		}
	}

	/**
	 * Hands everything collected for the w009112 record to C030_QualityInspectUiActivity. planNode
	 * must be non-null, because its attachtable goes into the bundle.
	 */
	public void skip(String inputname) {
		if (planNode == null) {
			return;
		}
		String attachtable = planNode.attachtable;
		Intent intent = new Intent(this, C030_QualityInspectUiActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(Constant.BUNDLE_INUI_INPUT_NAME, inputname);
		bundle.putString(Constant.BUNDLE_INUI_ID, SelectID);
		bundle.putString(Constant.BUNDLE_INUI_NAME, SelectName);
		bundle.putString(Constant.BUNDLE_INUI_ATTACHTABLE, attachtable);
		bundle.putParcelableArrayList(Constant.BUNDLE_SCORER_INFO, scoreinfos);
		bundle.putParcelable(Constant.BUNDLE_INUI_INSPECTNODE, inspectnode);
		bundle.putString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, workParamType);
		bundle.putString(Constant.BUNDLE_PLAN_INPUT_QUERY, input);
		bundle.putString(Constant.BUNDLE_PLAN_NAME, planname);
		bundle.putString("calltype", calltype);
		bundle.putString("关键值", m_skey);
		bundle.putString("position", m_userPosition);
		bundle.putBoolean("bPShow", bpshow);
		bundle.putString("basicinfo", m_basic);
		bundle.putStringArrayList("colAL", colAL);
		bundle.putStringArrayList("valueAL", valueAL);
		bundle.putString("inspectviewtype", m_sinspectViewType);
		intent.putExtras(bundle);
		startActivity(intent);

		// This list closes after the inspection screen starts, so going back from it skips the
		// list.
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Copies up to MAX_TOUCHPOINTS pointer positions so the area of the polygon formed by the
		// fingers can be measured.
		Float x[];
		Float y[];
		int pointerCount = event.getPointerCount();
		if (pointerCount > MAX_TOUCHPOINTS)
			pointerCount = MAX_TOUCHPOINTS;
		x = new Float[pointerCount];
		y = new Float[pointerCount];
		for (int i = 0; i < pointerCount; i++) {
			x[i] = event.getX(i);
			y[i] = event.getY(i);

		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// A new finger records the spacing and, with three or more fingers, the starting polygon
		// area, and turns on multi-point tracking.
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
		case MotionEvent.ACTION_MOVE:
			// 移动时判断多个手指计算这个三角形形面面积的变幻情况，
			if (bMultiPoint) {
				if (pointerCount > 2) {
					float newDist = PublicTools.spacing(event);
					float newarea = PublicTools.area_of_polygon(pointerCount,
							x, y);
					// A pinch of three or more fingers that shrinks the area by more than 800 acts
					// as Back. oldarea 5000 and newarea 4100 differ by 900 and trigger it; 4300 (a
					// difference of 700) does not.
					if (800 < oldarea - newarea) {
						super.onBackPressed();
					}
				}
			}
			break;
		default:
			break;
		}

		// Every touch is reported as consumed.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = this.getResources().getConfiguration().orientation;
		}
		super.onConfigurationChanged(newConfig);
	}
}
