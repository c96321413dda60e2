/*
 * Shows a pull-to-refresh list of fault, bus-stop, road or safety records chosen by the calltype
 * host of the launching URI, and routes the picked row to the matching follow-up screen. onCreate
 * maps calltype to a title and a query branch and starts QueryAreaOrTaskExecutor; each executor
 * step posts 100 plus its branch number, and onREUser subtracts 100 so that handleGui can fill the
 * list and open a lone row at once. Taps go through onItemClick and openBaseInfor, which pick a
 * sub-calltype from the row's next-step value. The w009112 path chains GetDataExecutor and
 * GetScoreExecutor through onREDone and then hands the collected plan, template and scores to the
 * inspection screen in skip.
 */
package bpower.mobile.w006200_report;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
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

public class C001_QueryList_DispatchOld extends BPowerRPCActivity implements View.OnClickListener,
		PullToRefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * Free-form SQL passed in by the caller; branch 3 runs it as given, branch 5 appends it after
	 * the FROM clause, and onCreate replaces it for w009110.
	 */
	private String m_sQueryCondition;
	private boolean m_ReadOnly = false;
	/**
	 * Request code used by openBaseInfor; onActivityResult handles it together with
	 * R.id.c001_bpaidan, the code used by onItemClick.
	 */
	public final int STATUS_PAIDAN = 1000;
	/**
	 * Request code that onActivityResult accepts and ignores.
	 */
	public final int STATUS_TUIHUI = 1001;
	private String m_sparantCalltype;// 上级独立检查标识(如果走这里是上级独立检查标识就是：w006310)
	/**
	 * When set, branch 4 lists all bus stops of the district in m_syijiquyu instead of the stops
	 * around the GPS position.
	 */
	private boolean m_IsAll = false;
	/**
	 * When set, branch 3 narrows m_sQueryCondition to a coordinate box around the current GPS
	 * position.
	 */
	private boolean m_IsFuJin = false;
	/**
	 * When set, branch 3 also filters by the 标段 value looked up for the login IMSI.
	 */
	private boolean m_isBiaoduan = false;
	private String m_syijiquyu;
	Cursor m_qresultCursor;// 缓存查询的数据
	/**
	 * Forwarded unchanged to the inspection screen by skip.
	 */
	private String  m_sinspectViewType = "";
	/**
	 * Read from the "m_sOnclickName" extra; used as the w009105 title, sent as "onclickname" to
	 * the security screen, and picks 辖区考核 or 双考核 for the w009112 assessment.
	 */
	private String m_securittype;

	/**
	 * Opens the first row of pCursor without a tap: handleGui calls this whenever a result holds
	 * exactly one row, so the screen jumps straight into that record.
	 */
	private void openBaseInfor(Cursor pCursor) {
		// Only the first row is read; later rows are ignored even if the cursor has more.
		pCursor.moveToFirst();
		int nCount = pCursor.getColumnCount();

		// Copies every column as text, with null turned into an empty string, so the receiving
		// screen gets a fixed-length array in column order.
		String[] QueryData = new String[nCount];
		for (int i = 0; i < nCount; i++) {
			String sValue = pCursor.getString(i);
			if (sValue == null)
				sValue = "";
			QueryData[i] = sValue;
		}
		// A null subcalltype means the intent below reuses this screen's own calltype.
		String subcalltype = null;
		// Query lists translate the row's next step into the matching workflow screen; for example
		// a w006230 row whose 下一处理环节 is 修复 opens w006204, and any unrecognised step opens w006206.
		if ("w006220".equals(calltype)|| "w006230".equals(calltype)) {
			String sbtn = pCursor.getString(pCursor.getColumnIndex("下一处理环节"));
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
		} else if("w006250".equals(calltype)|| "w006260".equals(calltype)){
			String sbtn = pCursor.getString(pCursor.getColumnIndex("下一处理环节"));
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
		} else if("w006270".equals(calltype)|| "w006280".equals(calltype)){
			String sbtn = pCursor.getString(pCursor.getColumnIndex("下一处理环节"));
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
		} else if ("w009105".equals(calltype) || "w009106".equals(calltype)||"w009112".equals(calltype)){
			Intent intent = null;
			// For w009112 the first three columns are kept as the selected record id, name and
			// plan name, then GetData starts the plan download that ends in skip.
			if("w009112".equals(calltype)){
				SelectID = QueryData[0] ;
				SelectName = QueryData[1];
				planname = QueryData[2];
				if("辖区交通局考核".equals(m_securittype)){
					workParamType ="辖区考核";
				}else{
					workParamType ="双考核";
				}
				GetData();
				return;
			}else{
				// w009105 and w009106 open the security screen with startActivity, so no result
				// comes back and no requery follows.
				intent = new Intent("bpower.mobile.w009103_security", Uri.parse(String.format(
						"calltype://%s", calltype)));

				intent.putExtra("QueryData", QueryData);
				intent.putExtra("onclickname", m_securittype);
				startActivity(intent);
				return ;
			}
			}
		Intent intent;
		if (subcalltype != null) {
			intent = new Intent("bpower.mobile.w006200_report", Uri.parse(String.format(
					"calltype://%s", subcalltype)));
		} else {
			intent = new Intent("bpower.mobile.w006200_report", Uri.parse(String.format(
					"calltype://%s", calltype)));
		}

		intent.putExtra("QueryData", QueryData);
		intent.putExtra("bResponse", true);
		intent.putExtra("ReadOnly", m_ReadOnly);
		// The ReadOnly flag from the launching intent is passed on, so a read-only list opens
		// read-only detail screens.
		startActivityForResult(intent, STATUS_PAIDAN);
	}


	/**
	 * Executors send user messages as 100 plus their branch number, and cancellation as a bare
	 * 100; subtracting 100 turns them into handleGui's cases, so cancel becomes 0 and branch 3
	 * becomes 3.
	 */
	@Override
	public void onREUser(BPowerRemoteExecutor pExec, int nWhat, Object pObj, int nArg1, int nArg2) {
		Message msgData = new Message();
		msgData.what = nWhat - 100;
		msgData.arg1 = nArg1;
		msgData.arg2 = nArg2;
		msgData.obj = pObj;
		handleGui(msgData);
	}

	/**
	 * Applies one executor message to the screen: arg1 0 means the query finished with a cursor in
	 * obj and the row count in arg2, arg1 1 is a progress step that changes nothing here, and arg1
	 * -1 means obj holds an error text.
	 */
	private void handleGui(Message msgData) {
		// Title resource for the current calltype; it stays 0 for types not listed, which is why
		// branch 3 titles w009105 from m_securittype instead.
		int resid = 0;
		if ("w006201".equals(calltype)) {
			resid = R.string.c001_app_name_dispatch;
		} else if ("w006202".equals(calltype)) {
			resid = R.string.c001_app_name_accept2;
		} else if ("w006203".equals(calltype)) {
			resid = R.string.c001_app_name_response;
		} else if ("w006204".equals(calltype)) {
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
		} else if("w006290".equals(calltype)){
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
		} else if("w006300".equals(calltype)){
			resid = R.string.c001_app_name_biaozhundaolu;
		} else if("w009106".equals(calltype)){
			resid = R.string.c001_app_name_query_securitmeeting;
		}else if("w009112".equals(calltype)){
			resid = R.string.c001_watchinspect;
		}else if("w009110".equals(calltype)){
			resid = R.string.c001_app_name_manage_trouble;
		}

		switch (msgData.what) {
		// The executor saw m_bCancel and sent plain 100, so the screen closes.
		case 0:
			// 取消查询
			PublicTools.displayLongToast("查询已被取消");
			finish();
			break;
		case 1:
		case 2: {
			// Sets the title to the resource plus the row count, e.g. a count of 7 appends (共7单),
			// and binds the cursor to the main list.
			if (msgData.arg1 == 0) {
				int iCount = msgData.arg2;
				PublicTools.setActivityTitle(this, String.format("%s(共%d单)", getString(resid),
						iCount));

				PullToRefreshListView querylist = (PullToRefreshListView) findViewById(R.id.c001_lvquerylist_dispatch);
				querylist.setOnRefreshListener(this);
				querylist.setOnItemClickListener(this);

				Cursor pCursor = (Cursor) msgData.obj;

				// 设置Adapter
				C001_QueryListListAdapter dap = new C001_QueryListListAdapter(this, pCursor, true,
						calltype);
				querylist.setAdapter(dap);
				// 如果唯一数据，直接行自动缺省办理
				if (iCount > 0) {
					// With exactly one row the record opens at once; with several rows only the
					// response, repair, acceptance and 补 lists also look for a fault near the
					// device.
					if (iCount == 1) {
						openBaseInfor(pCursor);
					} else {
						if ("w006203".equals(calltype) || "w006204".equals(calltype)
								|| "w006205".equals(calltype) || "w006207".equals(calltype)
								|| "w006213".equals(calltype) || "w006214".equals(calltype)
								|| "w006215".equals(calltype) || "w006217".equals(calltype)
								|| "w006223".equals(calltype) || "w006224".equals(calltype)
								|| "w006225".equals(calltype) || "w006227".equals(calltype)) {
							// 查询最近的故障点
							BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
							// Without a GPS fix the nearby section stays in whatever visibility
							// the layout gives it.
							if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
								// Rebuilds the select list from the cursor's own column names,
								// replacing the first one with 故障流水号 aliased as _id so the adapter
								// still finds an _id column.
								StringBuffer sFlds = new StringBuffer();
								int colcount = pCursor.getColumnCount();
								for (int i = 0; i < colcount; i++) {
									String sFieldName = pCursor.getColumnName(i);
									if(i==0){
										sFlds.append(" 故障流水号 as _id");
									}else{
										sFlds.append(",").append(sFieldName);
									}
								}
								StringBuffer sql= new StringBuffer();
								sql.append("select ").append(sFlds).append(" from 安全设施故障 ")
								.append(" where (故障点经度>? and 故障点经度<?) and (故障点纬度>? and 故障点纬度<?)")
								.append(" LIMIT 1");
								// Runs against the local database, not the server, with a box of
								// ±0.002248 in each coordinate; at longitude 113.0 the bounds are
								// 112.997752 and 113.002248.
								Cursor lastcursor = PublicTools.dbPower.query(sql.toString(), new String[]{String.valueOf(cGPSInfo.Longitude - 0.002248),
										String.valueOf(cGPSInfo.Longitude + 0.002248),String.valueOf(cGPSInfo.Latitude - 0.002248),String.valueOf(cGPSInfo.Latitude + 0.002248)});
								// Count is reset and reused for the nearby result; because of
								// LIMIT 1 it can only become 0 or 1.
								iCount = 0;
								if (lastcursor != null) {
									iCount = lastcursor.getCount();
								}
								// A hit shows the second list with its two headings, and since the
								// count is then always 1 the nearby fault is opened immediately.
								if (iCount > 0) {
									ListView querylist2 = (ListView) findViewById(R.id.c001_lvquerylist_dispatch2);
									querylist2.setVisibility(View.VISIBLE);
									querylist2.setOnItemClickListener(this);
									TextView txtzuijin = (TextView) findViewById(R.id.c001_txtzuijindian);
									txtzuijin.setVisibility(View.VISIBLE);
									txtzuijin.setText("附近故障点");
									TextView txtsuoyou = (TextView) findViewById(R.id.c001_txtsuoyoudian);
									txtsuoyou.setVisibility(View.VISIBLE);
									txtsuoyou.setText("所有故障点");
									// 设置Adapter
									C001_QueryListListAdapter dap2 = new C001_QueryListListAdapter(
											this, lastcursor, true, calltype);
									querylist2.setAdapter(dap2);
									// 如果唯一数据，直接行自动缺省办理
									if (iCount == 1) {
										// Opens the nearby fault rather than the first row of the
										// full list.
										openBaseInfor(lastcursor);
									}
								} else {
									// No nearby fault: the second list and both headings are
									// hidden so only the full list remains.
									ListView querylist2 = (ListView) findViewById(R.id.c001_lvquerylist_dispatch2);
									querylist2.setVisibility(View.GONE);
									TextView txtzuijin = (TextView) findViewById(R.id.c001_txtzuijindian);
									txtzuijin.setVisibility(View.GONE);
									TextView txtsuoyou = (TextView) findViewById(R.id.c001_txtsuoyoudian);
									txtsuoyou.setVisibility(View.GONE);
								}
							}
						}
					}
				}

				((PullToRefreshListView) findViewById(R.id.c001_lvquerylist_dispatch)).onRefreshComplete();
				// Refresh is over, so the next query shows its progress dialog again.
				m_bHideProgressDialog = false;
			} else if (msgData.arg1 == 1) {

				// 继续
			} else if (msgData.arg1 == -1) {
				((PullToRefreshListView) findViewById(R.id.c001_lvquerylist_dispatch)).onRefreshComplete();
				// On error the title drops the count and the executor's message is shown in a
				// dialog.
				m_bHideProgressDialog = false;
				PublicTools.setActivityTitle(this, resid);
				PublicTools.showMessage(this, (String) msgData.obj, "查询出错");
			}
			break;
		}
		// Branch 3 serves the query lists and the safety types; it never does the nearby-fault
		// search, only the single-row auto open.
		case 3: {
			if (msgData.arg1 == 0) {
				int iCount = msgData.arg2;
				// w009105 has no title resource, so its title is built from m_securittype instead.
				if(!"w009105".equals(calltype)){
					PublicTools.setActivityTitle(this, String.format("%s(共%d单)", getString(resid),
							iCount));
				}
				if ("w009105".equals(calltype)){
					PublicTools.setActivityTitle(this, String.format("%s(共%d单)", m_securittype,
							iCount));
				}
				PullToRefreshListView querylist = (PullToRefreshListView) findViewById(R.id.c001_lvquerylist_dispatch);
				// The pull header is hidden for the safety types, so these lists show no pull-down
				// header.
				if("w009105".equals(calltype) || "w009106".equals(calltype)||"w009112".equals(calltype)){
					RelativeLayout r = (RelativeLayout) findViewById(R.id.pull_to_refresh_header);
					r.setVisibility(View.GONE);
				}
				querylist.setOnRefreshListener(this);
				querylist.setOnItemClickListener(this);

				Cursor pCursor = (Cursor) msgData.obj;

				// 设置Adapter
				C001_QueryListListAdapter dap = new C001_QueryListListAdapter(this, pCursor,
						true, calltype);
				querylist.setAdapter(dap);

				// 如果唯一数据，直接行自动缺省办理
				if (iCount == 1) {
					// A single row is opened at once, which for w009112 starts the plan and score
					// download.
					openBaseInfor(pCursor);
				}
				((PullToRefreshListView) findViewById(R.id.c001_lvquerylist_dispatch)).onRefreshComplete();
				m_bHideProgressDialog = false;
			} else if (msgData.arg1 == 1) {
				// 继续
			} else if (msgData.arg1 == -1) {
				((PullToRefreshListView) findViewById(R.id.c001_lvquerylist_dispatch)).onRefreshComplete();
				m_bHideProgressDialog = false;
				PublicTools.setActivityTitle(this, "查询出错");
				PublicTools.showMessage(this, (String) msgData.obj, "查询出错");
			}
			break;
		}
		// Bus-stop and road lists only bind the cursor; they never auto-open a lone row, because a
		// tap there returns the row to the caller.
		case 4:
		case 5: {
			if (msgData.arg1 == 0) {
				int iCount = msgData.arg2;
				PublicTools.setActivityTitle(this, String.format("%s(共%d单)", getString(resid),
						iCount));

				PullToRefreshListView querylist = (PullToRefreshListView) findViewById(R.id.c001_lvquerylist_dispatch);
				querylist.setOnRefreshListener(this);
				querylist.setOnItemClickListener(this);
				

				Cursor pCursor = (Cursor) msgData.obj;


				// 设置Adapter
				C001_QueryListListAdapter dap = new C001_QueryListListAdapter(this, pCursor, true,
						calltype);
				querylist.setAdapter(dap);
				((PullToRefreshListView) findViewById(R.id.c001_lvquerylist_dispatch)).onRefreshComplete();
				m_bHideProgressDialog = false;
			} else if (msgData.arg1 == 1) {

				// 继续
			} else if (msgData.arg1 == -1) {
				((PullToRefreshListView) findViewById(R.id.c001_lvquerylist_dispatch)).onRefreshComplete();
				m_bHideProgressDialog = false;
				PublicTools.setActivityTitle(this, resid);
				PublicTools.showMessage(this, (String) msgData.obj, "查询出错");
			}
			break;
		}
		}
	}

	/**
	 * Read by branch 1/2 to choose between 补 faults that already have a 修复 attachment and those
	 * that do not.
	 */
	private boolean isChuli() {
		return ((CheckBox) findViewById(R.id.c001_chkyichuli)).isChecked();
	}

	/**
	 * Requeries the list after a detail screen returns, since the old cursor no longer matches the
	 * server.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case STATUS_TUIHUI:
			break;
		// Both request codes land here: STATUS_PAIDAN from openBaseInfor and R.id.c001_bpaidan
		// from onItemClick.
		case STATUS_PAIDAN:
		case R.id.c001_bpaidan:
			// Result codes 20 and 21 both trigger the same requery.
			if (resultCode == 20) {// 办理结果成功
				// 故障修复查询接口
				// 有改动需要重新查询所有缓存已经没用
				int callThreadType = 2;
				// Query lists reload through branch 3; every other list uses 2, which runs the
				// same branch as 1 in QueryAreaOrTaskExecutor.
				if("w006220".equals(calltype)||"w006230".equals(calltype)
						||"w006250".equals(calltype)||"w006260".equals(calltype)
						||"w006270".equals(calltype)||"w006280".equals(calltype)){
					callThreadType = 3;
				}
				QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this, 0);
				cExecutor.setID(callThreadType);
				cExecutor.setCallId(callThreadType);
				cExecutor.start();
			}
			if(resultCode==21){
				// 故障修复查询接口
				// 有改动需要重新查询所有缓存已经没用
				int callThreadType = 2;
				if("w006220".equals(calltype)||"w006230".equals(calltype)
						||"w006250".equals(calltype)||"w006260".equals(calltype)
						||"w006270".equals(calltype)||"w006280".equals(calltype)){
					callThreadType = 3;
				}
				QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this, 0);
				cExecutor.setID(callThreadType);
				cExecutor.setCallId(callThreadType);
				cExecutor.start();
			}
			break;
		// This request code reloads only on result 21.
		case R.id.c001_btuihui:
			if( resultCode == 21){
				// 故障修复查询接口
				// 有改动需要重新查询所有缓存已经没用
				int callThreadType = 2;
				if("w006220".equals(calltype)||"w006230".equals(calltype)
						||"w006250".equals(calltype)||"w006260".equals(calltype)
						||"w006270".equals(calltype)||"w006280".equals(calltype)){
					callThreadType = 3;
				}
				QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this, 0);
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

	// 取得URL数据
	private String calltype = "";
	/**
	 * Reads the launch extras and the calltype host, picks the title and query branch, builds the
	 * layout and starts the first query; calltype must be set before the executor starts because
	 * every branch reads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 从路由信息取得参数
		Bundle bundle = getIntent().getExtras();
		// Without extras all flags stay false and the string fields stay null, or empty for
		// m_sinspectViewType.
		if (bundle != null) {
			m_sQueryCondition = bundle.getString("QueryCondition");
			m_ReadOnly = bundle.getBoolean("ReadOnly", false);
			m_IsAll = bundle.getBoolean("isAll", false);
			m_IsFuJin = bundle.getBoolean("isFuJin", false);
			m_isBiaoduan = bundle.getBoolean("isBiaoduan", false);
			m_syijiquyu = bundle.getString("YiJiQuYu");
			m_sparantCalltype=bundle.getString("parantCalltype");
			m_securittype = bundle.getString("m_sOnclickName");
			m_sinspectViewType = bundle.getString("inspectviewtype");
		}

		Uri uri = getIntent().getData();
		if (uri != null) {
			calltype = uri.getHost();
		}

		int resid = 0;
		int callThreadType = 0;
		// Branch numbers: 1 for dispatch lists, 2 for accept, response, repair, acceptance and 补
		// lists, 3 for free queries and safety records, 4 for bus stops, 5 for standard roads.
		if ("w006201".equals(calltype)) {
			resid = R.string.c001_app_name_dispatch;
			callThreadType = 1;
		} else if ("w006202".equals(calltype)) {
			resid = R.string.c001_app_name_accept2;
			callThreadType = 2;
		} else if ("w006203".equals(calltype)) {
			resid = R.string.c001_app_name_response;
			callThreadType = 2;
		} else if ("w006204".equals(calltype)) {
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
		} else if ("w006211".equals(calltype)) {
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
		} else if ("w006221".equals(calltype)) {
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
		} else if ("w006207".equals(calltype)) {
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
		} else if ("w009105".equals(calltype)) {
			resid = R.string.c001_app_name_query_securitcheck;
			callThreadType = 3;
			// Safety types replace the default table name 安全设施故障, which AndroidDatasetExport uses
			// for the branch 3 result.
			m_table = "安全生产日志";
		} else if ("w009106".equals(calltype)) {
			resid = R.string.c001_app_name_query_securitmeeting;
			callThreadType = 3;
			m_table = "安全生产活动";
		}else if ("w009110".equals(calltype)) {
			resid = R.string.c001_app_name_manage_trouble;
			callThreadType = 3;
			m_table = "检查规范计划";
			// w009110 ignores any passed condition and lists the plans of the user's organisation.
			String sOrg = ClientKernel.getKernel().getUserOrg();
			System.out.println("the org is "+sOrg);
			// Single quotes are doubled so the org text stays inside the literal; an org A'B
			// becomes 'A''B'.
			m_sQueryCondition = "select 流水号,计划名称,描述,期限 from 检查规范计划 where 检查企业='"+sOrg.replace("'", "''")+"'" ;	
		}else if ("w009112".equals(calltype)) {
			resid = R.string.c001_watchinspect;
			callThreadType = 3;
			m_table = "道路企业双考核考核记录表";
		}
		System.out.println("the resid is "+resid);
		System.out.println("the calltype is "+calltype);
		// Same layout in both cases; only the title source differs, a resource id or m_securittype
		// for w009105.
		if(!"w009105".equals(calltype)){
			PublicTools.setActivityLayout(this, R.layout.c001_querylist_dispatch, resid);
		}
		if ("w009105".equals(calltype)){
			PublicTools.setActivityLayout(this, R.layout.c001_querylist_dispatch, m_securittype);
		}
		// The checkbox is wired for every calltype but made visible only for the three 补 lists,
		// whose branch reads it.
		CheckBox chk = (CheckBox) findViewById(R.id.c001_chkyichuli);
		chk.setOnClickListener(this);
		if ("w006207".equals(calltype) || "w006217".equals(calltype)
				|| "w006227".equals(calltype)) {
			chk.setVisibility(View.VISIBLE);
		}

		// Flag 0 lets onREBegin show the progress dialog, since m_bHideProgressDialog is still
		// false.
		QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this, 0);
		cExecutor.setID(callThreadType);
		cExecutor.setCallId(callThreadType);
		cExecutor.start();
	}

	@Override
	public void onClick(View v) {
		// Toggling the checkbox changes the 补 filter, so the list is queried again through branch
		// 2.
		if (v.getId() == R.id.c001_chkyichuli) {
			// 有改动需要重新查询所有缓存已经没用
			QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this, 0);
			cExecutor.setID(2);
			cExecutor.setCallId(2);
			cExecutor.start();
		}
	}

	/**
	 * Shows a cancellable progress dialog for each executor start, skipped while a pull-to-refresh
	 * is running.
	 */
	@Override
	public void onREBegin(BPowerRemoteExecutor pExec, int nID) {
		if (!m_bHideProgressDialog) {
			BPowerExecProgDlg cProgDlg;
			String sTitle;
			String sMsg;

			sTitle = "请稍候...";
			sMsg = "正在查询数据...";
			cProgDlg = new BPowerExecProgDlg(this, pExec, sTitle, sMsg, true);

			cProgDlg.show();
		}
	}

	/**
	 * Pull-to-refresh reruns the branch for the current calltype; handleGui resets the hide flag
	 * once the result or error arrives.
	 */
	@Override
	public void onRefresh() {
		m_bHideProgressDialog = true;//下拉刷新时不显示进度框
		// 查询
		int callThreadType = 1;
		// Query and safety lists use branch 3, bus stops 4, roads 5; everything else falls back to
		// 1, which shares its branch with 2.
		if("w006220".equals(calltype)||"w006230".equals(calltype)
				||"w006250".equals(calltype)||"w006260".equals(calltype)
				||"w006270".equals(calltype)||"w006280".equals(calltype)
				||"w009105".equals(calltype) || "w009106".equals(calltype)
				||"w009112".equals(calltype) || "w009110".equals(calltype)){
			callThreadType = 3;
		}else if("w006290".equals(calltype)){
			callThreadType = 4;
		}else if("w006300".equals(calltype)){
			callThreadType = 5;
		}
		
		QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this, 2);
		cExecutor.setID(callThreadType);
		cExecutor.setCallId(callThreadType);
		cExecutor.start();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
		// Handles taps on both the full list and the nearby-fault list with the same row format.
		if (adapter.getId() == R.id.c001_lvquerylist_dispatch || adapter.getId() == R.id.c001_lvquerylist_dispatch2) {
			LinearLayout linearlayout = (LinearLayout) view;
			TextView txtdata = (TextView) linearlayout.findViewById(R.id.c001_txtdata);
			// Row values come from a hidden text field joined with #, so the indexes below depend
			// on the adapter's field order.
			String[] QueryData = txtdata.getText().toString().split("#");
			// Bus-stop and road lists act as pickers: the chosen values go back to the caller with
			// result 20 and this screen closes.
			if("w006290".equals(calltype)){//站点保存
	        	Intent intent = getIntent();
	        	intent.putExtra("zhandianbianhao", QueryData[2]);
	        	intent.putExtra("zhandianmingcheng", QueryData[1]);
	        	intent.putExtra("zhandiansuoshuquyu", QueryData[8]);
	        	intent.putExtra("zhandianfangwei", QueryData[4]);
				setResult(20, intent);
				finish();
			}else if("w006300".equals(calltype)){//标准道路保存
	        	Intent intent = getIntent();
	        	intent.putExtra("biaozhundaolu", QueryData[2]);
				setResult(20, intent);
				finish();
			}else{
				// Same next-step mapping as openBaseInfor, except that the step is read from field
				// 15 of the row text.
				String subcalltype = null;
				if ("w006220".equals(calltype)|| "w006230".equals(calltype)) {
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
					// Only for the w006220 and w006230 lists, a parent calltype of w006310
					// overrides the mapped step screen.
					if("w006310".equals(m_sparantCalltype)){
						subcalltype = m_sparantCalltype;//如果是上级独立打开
					}
			   }else if("w006250".equals(calltype)|| "w006260".equals(calltype)){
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
		        }else if("w006270".equals(calltype)|| "w006280".equals(calltype)){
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
		        }else if ("w009105".equals(calltype) || "w009106".equals(calltype)||"w009112".equals(calltype)){
		        	// Safety types behave as in openBaseInfor: w009112 starts the plan download,
		        	// the others open the security screen without expecting a result.
		        	Intent intent = null;
		        	if("w009112".equals(calltype)){
		         	 SelectID = QueryData[0] ;
					 SelectName = QueryData[1];
		        	 planname = QueryData[2];
		        	 if("辖区交通局考核".equals(m_securittype)){
		        		 workParamType ="辖区考核";
		        	 }else{
		        		 workParamType ="双考核";
		        	 }
					 GetData();
					 return;
		          	}else{
							intent = new Intent("bpower.mobile.w009103_security", Uri.parse(String.format(
							"calltype://%s", calltype)));
							intent.putExtra("QueryData", QueryData);
							intent.putExtra("onclickname", m_securittype);
							startActivity(intent);
							return ;
	          			}
			         }
				Intent intent;
				if (subcalltype != null) {
					intent = new Intent("bpower.mobile.w006200_report", Uri.parse(String.format(
							"calltype://%s", subcalltype)));
				} else {
					intent = new Intent("bpower.mobile.w006200_report", Uri.parse(String.format(
							"calltype://%s", calltype)));
				}
				intent.putExtra("QueryData", QueryData);
				intent.putExtra("bResponse", true);
				intent.putExtra("ReadOnly", m_ReadOnly);
				// Uses the button id as request code; onActivityResult treats it like
				// STATUS_PAIDAN.
				startActivityForResult(intent, R.id.c001_bpaidan);
			}
		}
	}
	
	/**
	 * Starts the plan and template download for planname; ID 100 routes its completion to the
	 * first stage of onREDone.
	 */
	public void GetData(){
		GetDataExecutor getdata = new GetDataExecutor(this, 0);
		getdata.setPlanname(planname);
		getdata.setID(100);
		getdata.start();
	}
	
	/**
	 * Worker that fetches the plan and item definitions for one plan name; the plan name must be
	 * set before start.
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

		/**
		 * Runs against the client kernel with this activity as owner, so callbacks reach onREUser
		 * and onREDone here.
		 */
		public GetDataExecutor(BPowerKernelWaitCallback pProc, int nFlags) {
			super(ClientKernel.getKernel(), C001_QueryList_DispatchOld.this, pProc, nFlags);

		}

		// 取计划和指标定义，结果写入外部的 sPlanDefine 和 sItemDefine
		@Override
		protected int internalRun() {
			// Errors are collected in a buffer and copied to m_sError so the base executor can
			// report them.
			StringBuffer sErrMsg = new StringBuffer("");
			m_nErrorCode = MobileWorkManager.GetTestPlan(this, getPlanname(), sPlanDefine, sItemDefine, sErrMsg);
			m_sError = sErrMsg.toString();
			// Returns the error code unchanged, 0 on success.
			return ((m_nErrorCode != 0) ? m_nErrorCode : 0);
		}
	}

	/**
	 * Drives the w009112 chain: ID 100 parses the plan and template and starts the score query,
	 * and ID 101 turns the score rows into ScoreInfo objects and opens the inspection screen.
	 */
	@Override
	public void onREDone(BPowerRemoteExecutor pExec, int nID, BPowerPacket pResult) {
		super.onREDone(pExec, nID, pResult);
		// Only IDs 100 and 101 are handled; list queries finish through onREUser instead.
		if (nID == 100) {
			// 1、获取计划及模规
			String plan = sPlanDefine.toString();
			System.out.println("the plan is "+plan);
			// Stops when the plan XML does not parse; getPlan has already shown a toast, and no
			// score query is started.
			getPlan(plan);
			if (planNode == null)
				return;
			String mode = sItemDefine.toString();
			getMode(mode);
			// 2、获取审批数据
			GetScoreExecutor getscore = new GetScoreExecutor(this, 0);
			// Record id quotes are doubled before being put into the EXEC text.
			String sql = "EXEC 取双考核分数 '" + SelectID.replace("'", "''") + "'";
			getscore.setParam("sql", sql);
			getscore.setParam("table", "道路企业双考核考核评分明细表");
			// ID 101 routes completion back here; setcalltype 101 makes its progress messages
			// arrive in handleGui as 101, which no case handles, so the list stays as it is.
			getscore.setID(101);
			getscore.setcalltype(101);
			getscore.start();
		} else if (nID == 101) {
			// Builds the photo folder path, e.g. dir_img/w009112_双考核/ under
			// PublicTools.PATH_BPOWER, creating both levels if they are missing.
			String ImagesPath = (PublicTools.PATH_BPOWER+"dir_img/");
			String sFuncName;
			if("辖区交通局考核".equals(m_securittype)){
				sFuncName ="辖区考核";
			}else{
				sFuncName = "双考核";
			}
			String sPath = ImagesPath;
			File out = new File(sPath);
			if (!out.exists()) {
				out.mkdirs();
			}
			ImagesPath = String.format("%s%s_%s/", sPath, calltype,sFuncName);
			File out1 = new File(ImagesPath);
			if (!out1.exists()) {
				out1.mkdirs();
			}
			// 解析审批明细表数据
			Cursor cursor = getM_qresultCursor();
			// The score cursor is read from m_qresultCursor, which GetScoreExecutor fills only
			// when its query succeeds.
			if (cursor == null) {
				PublicTools.displayToast("没有获取到评分数据！");
				return;
			}
			//取第一条返回数据
			cursor.moveToFirst();
			//循环分割数据
			while (!cursor.isAfterLast()) {
				// Columns 0 to 4 are type, id, item id, score and count, read by position.
				ScoreInfo scoreinfo = new ScoreInfo();
				scoreinfo.type = cursor.getString(0);
				scoreinfo.id = cursor.getString(1);
				scoreinfo.itemid = cursor.getString(2);
				scoreinfo.score = cursor.getString(3);
				scoreinfo.num =cursor.getString(4);
				ArrayList<ObjectAttach> attAL = new ArrayList<ObjectAttach>();
				// A sixth column, when present and not null, holds comma-separated photo URLs.
				if(cursor.getColumnCount()>5){
					if(cursor.getString(5)!=null)	
						{
						// Each URL becomes one photo attachment named by its position; "u1,u2"
						// gives 照片0 and 照片1, stored as 照片0.jpg and 照片1.jpg in the folder built
						// above.
						String[] urls = cursor.getString(5).split(",");
						for(int i=0;i<urls.length;i++){
							ObjectAttach att = new ObjectAttach();
							System.out.println();
							att.m_sFullName = String.format("%s%s", ImagesPath, "照片"+i+".jpg");
							att.m_sFileName = "照片" + i;
							att.m_sURL = urls[i];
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
				}
				// Each ScoreInfo gets its own list copy and is added to scoreinfos, which skip
				// sends to the inspection screen.
				scoreinfo.attach = (ArrayList<ObjectAttach>) attAL.clone();
				scoreinfos.add(scoreinfo);
				//指向下一条数据
				cursor.moveToNext();
				}
			//获取所有数据后跳转检查界面
			skip("");
		}
	}
	
	/**
	 * Scores collected by onREDone for ID 101 and passed to the inspection screen by skip.
	 */
	ArrayList<ScoreInfo> scoreinfos = new ArrayList<ScoreInfo>();
	/**
	 * Runs one remote SQL statement against a named table and leaves the result cursor in
	 * m_qresultCursor for onREDone.
	 */
	class GetScoreExecutor extends AndroidRPCThreadExecutor {
		private String m_sQueryCondition;
		private int callThreadType;
		private String m_stable;
		private String m_param;//计算方式
		
		public GetScoreExecutor(BPowerKernelWaitCallback pProc,
					int nFlags) {
			super(ClientKernel.getKernel(),C001_QueryList_DispatchOld.this,
					pProc, nFlags);
		}
		/**
		 * The value set here is added to 100 for progress and result messages.
		 */
		public void setcalltype(int i){
			callThreadType = i;
		}
		
		/**
		 * Keys other than sql, table and param are silently ignored.
		 */
		public void setParam(String key, String value){
			if("sql".equals(key)){//存放sql语句
				m_sQueryCondition = value;
			}else if("table".equals(key)){//存放table名字
				m_stable = value;
			}else if("param".equals(key)){//存放param算法
				m_param = value;
			}
		}
		
		/**
		 * Only the key queryid sets the message number; other keys do nothing.
		 */
		public void setParam(String key,int value){//设置callthreadtype
			if("queryid".equals(key)){
				callThreadType = value;
			}
		}
		
		@Override
		protected int internalRun() {
			
			// Returns 0 without messages when the kernel is absent, so no cursor is stored.
			if(ClientKernel.getKernel()==null)
				return 0;
			PublicTools.logDebug("",String.format("正在查询%s...", m_stable));
			// arg1 1 marks a progress step.
			sendUserMessage(100+callThreadType,String.format("正在查询%s...", m_stable),1, 0);
			
			AndroidDatasetExport cExport = new AndroidDatasetExport(C001_QueryList_DispatchOld.this,"", m_stable,null);
			BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
			System.out.println("the table is "+m_stable);
			System.out.println("the sql is "+m_sQueryCondition);
			cQryParam.SQL = m_sQueryCondition;
			cQryParam.ReleaseType = 1;
			if (m_bCancel) {
				sendUserMessage(100, "", 0, 0);
				return -1;
			}
			// Timeout of 300, ten times the 30 used by the list queries.
			int icount = remoteQuery(cQryParam, 300);
			System.out.println("the icount is "+icount);
			if (m_bCancel) {
				sendUserMessage(100, "", 0, 0);
				return -1;
			}
			// A result of -1 or lower is a failure and the error text goes out with arg1 -1.
			if (icount > -1) {//查询成功
				PublicTools.logDebug("",String.format("查询%s完成", m_stable));
				Cursor cursor = cExport.query(new String[] { "_id" });
				// Stored before the message is posted, so onREDone can read it by the time the
				// executor completes.
				setM_qresultCursor(cursor);
				sendUserMessage(100+callThreadType, cursor, 0, cExport.getRowCount());
			} else {
				PublicTools.logDebug("",String.format("查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg));
				sendUserMessage(100+callThreadType, String.format("查询%s失败，原因：%s", m_stable,
						cQryParam.ErrMsg), -1, 0);
			}
			return 0;
		}
	}

	/**
	 * Accessor pair for the cursor shared between GetScoreExecutor and onREDone.
	 */
	public Cursor getM_qresultCursor() {
		return m_qresultCursor;
	}

	public void setM_qresultCursor(Cursor cursor) {
		this.m_qresultCursor = cursor;
	}
	
	/**
	 * Selected record id and name and the plan name, filled from the first three columns when a
	 * w009112 row is opened.
	 */
	String SelectID = "";
	String SelectName = "";
	/**
	 * 辖区考核 or 双考核, chosen from m_securittype and sent by skip.
	 */
	String workParamType = "";
	String m_skey = "";
	String input = "";
	String planname = "";
	PlanNode planNode ;
	public InspectNode inspectnode;
	public String eventID;
	ArrayList<String> colAL = new ArrayList<String>();
	ArrayList<String> valueAL = new ArrayList<String>();
	String m_userPosition = "";
	boolean bpshow = false;
	String m_basic = "";
	/**
	 * Table name given to the branch 3 result export; onCreate changes it for the safety types.
	 */
	public String m_table = "安全设施故障";
	/**
	 * Parses the plan XML and publishes it through PublicTools.setPlan, including a null result,
	 * which leaves planNode null.
	 */
	public void getPlan(String s) {
		planNode = Constant.getXmlToPlan(s);
		PublicTools.setPlan(planNode);
		if (planNode == null)
			PublicTools.displayToast("没有获取到计划！");
	}

	/**
	 * Parses the template XML; a null result only shows a toast and is still passed on by skip.
	 */
	public void getMode(String s) {
		inspectnode = Constant.getXmlToInspctItem(s);
		if (inspectnode == null)
			PublicTools.displayToast("没有获取到模版！");
	}

	/**
	 * Filled by GetDataExecutor and read by onREDone for ID 100.
	 */
	StringBuffer sPlanDefine = new StringBuffer("");
	StringBuffer sItemDefine = new StringBuffer("");
	/**
	 * Needs planNode to be set, since its attachment table is read first; opens the inspection
	 * screen with every collected value and closes this screen.
	 */
	public void skip(String s) {
		System.out.println("--------- it is ok ------ jump to skip");
		String attachtable = planNode.attachtable;
		Intent intent = new Intent(this, C030_QualityInspectUiActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(Constant.BUNDLE_INUI_INPUT_NAME, s);
		bundle.putString(Constant.BUNDLE_INUI_ID, SelectID);
		bundle.putString(Constant.BUNDLE_INUI_NAME, SelectName);
		bundle.putString(Constant.BUNDLE_INUI_ATTACHTABLE, attachtable);
		bundle.putParcelableArrayList(Constant.BUNDLE_SCORER_INFO, scoreinfos);
		bundle.putParcelable(Constant.BUNDLE_INUI_INSPECTNODE, inspectnode);// 模板
		bundle.putString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, workParamType);
		bundle.putString(Constant.BUNDLE_PLAN_INPUT_QUERY,input);// 用于查询计划
		bundle.putString(Constant.BUNDLE_PLAN_NAME,planname); 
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
		finish();
	}
	/**
	 * Background query behind every list; callThreadType picks the branch, and each result or
	 * error is posted as 100 plus that number.
	 */
	class QueryAreaOrTaskExecutor extends AndroidRPCThreadExecutor {
		/**
		 * 0 matches no case, so a worker whose number is never set does nothing and returns 0.
		 */
		private int callThreadType = 0;
		
		public void setCallId(int nValue){
			callThreadType = nValue;
		}
		public QueryAreaOrTaskExecutor(BPowerKernelWaitCallback pProc,
				int nFlags) {
			super(ClientKernel.getKernel(),C001_QueryList_DispatchOld.this,
					pProc, nFlags);
		}

		@Override
		protected int internalRun() {
			try{
				// Everything runs inside one try; any exception becomes an error message for the
				// same branch.
				switch(callThreadType){
					case 1:
					case 2:{
						//系统主引擎为空(正在启动中或正在关闭中)
					if(ClientKernel.getKernel()==null)
						return 0;
					
					String scon = "";
					// Dispatch and acceptance lists are limited to the user's repair area, read
					// from the cached user properties first and from the server when it is
					// missing.
					if("w006205".equals(calltype)||"w006201".equals(calltype)
							||"w006215".equals(calltype)||"w006211".equals(calltype)
							||"w006225".equals(calltype)||"w006221".equals(calltype)){
						PublicTools.logDebug("处理", "正在获取区域参数...");
						sendUserMessage(100+callThreadType,
								"正在获取区域参数...", 1, 0);
						// 取区域
						// 取缓存中用户信息参数
						String sArea = ClientKernel.getKernel().getUserPropertyStr(
								"个人参数.抢修区域");
						// The server is asked only when the cached property is null, with a
						// timeout of 30.
						if (sArea == null) {
							// 取服务器用户信息参数
							sArea = getRemoteParamStr("", "个人参数.抢修区域", 30);
						}
						if (sArea == null) {
							PublicTools.logDebug("处理", "个人管辖区域没有配置，请与系统管理员联系!");
							sendUserMessage(100+callThreadType, "个人管辖区域没有配置，请与系统管理员联系!", -1, 0);
							return -1;
						}
						// The area is turned into a SQL condition that the dispatch and acceptance
						// clauses below require to be non-empty.
						scon = PublicTools.getAreaCondition(sArea);
					}
					//取本人故障和接障故障
					PublicTools.logDebug("处理", "正在查询本人故障...");
					sendUserMessage(100+callThreadType,
							"正在查询本人辖区内故障...", 1, 0);
					// 取我的单位
					String sOrg = ClientKernel.getKernel().getUserOrg();
					// Short org is the text after the first dot, e.g. X.Y gives Y; with no dot, or
					// a dot at position 0, it equals the full org.
					String sShortOrg = sOrg;
					if (sOrg.indexOf(".") > 0) {
						sShortOrg = sOrg.substring(sOrg.indexOf(".") + 1);
					}
					StringBuffer sParam = new StringBuffer();
					// 补 lists alias the fault table as a so the subquery on 事件附件台帐 can refer to
					// it, and use DISTINCT with their own field list.
					if("w006207".equals(calltype)||"w006217".equals(calltype)||"w006227".equals(calltype)){
						sParam.append("select distinct ").append(C001_QueryList_DispatchOld.this.getString(R.string.c001_queryfieldsbieming)).append(" from 安全设施故障 a ");
					}else{
						sParam.append("select ").append(C001_QueryList_DispatchOld.this.getString(R.string.c001_queryfields)).append(" from 安全设施故障 ");
					}
					// Each list type adds the one WHERE clause matching its next step; only the
					// matching if runs, so the clause starts with where.
					if ("w006201".equals(calltype)||"w006211".equals(calltype) ||"w006221".equals(calltype)) {
						sParam.append(" where (下一处理环节='派单') ");
						if (scon == null || "".equals(scon)) {
							//字符串结果为空串
							PublicTools.logDebug("处理", "个人抢修区域没有配置，请与系统管理员联系!");
							sendUserMessage(100+callThreadType, "个人抢修区域没有配置，请与系统管理员联系!", -1, 0);
							return -1;
						} 
						sParam.append(String.format(" and (%s) ", scon));
					}
					if("w006202".equals(calltype)||"w006212".equals(calltype)||"w006222".equals(calltype)){
						sParam.append(" where (下一处理环节='接障') ");
					}
					if("w006203".equals(calltype)||"w006213".equals(calltype)||"w006223".equals(calltype)){
						sParam.append(" where (下一处理环节='响应') ");
					}
					if("w006204".equals(calltype)||"w006214".equals(calltype)||"w006224".equals(calltype)){
						sParam.append(" where (下一处理环节='修复') ");
					}
					// The checkbox picks faults with or without a 修复 attachment, and the list is
					// then limited to the user's own district.
					if("w006207".equals(calltype)||"w006217".equals(calltype)||"w006227".equals(calltype)){
						sParam.append(" where (a.下一处理环节='辖区处理') ");
						if (isChuli()) {
							sParam.append(" and (a.事件id in (select b.事件id from 事件附件台帐 b where a.事件id=b.事件id and b.环节='修复')) ");
						} else {
							sParam.append(" and (a.事件id not in (select b.事件id from 事件附件台帐 b where a.事件id=b.事件id and b.环节='修复')) ");
						}
						// 取管辖权限
						PublicTools.logDebug("处理", "正在获取管理辖区...");
						sendUserMessage(100+callThreadType, "正在获取管理辖区...", 1, 0);
						// The district comes from the device user list, looked up by the login
						// IMSI with at most one row.
						String sql = String
								.format("select 序号,辖区,IMSI from 移动设备用户列表 where (IMSI='%s')",
										ClientConst.getLoginIMSI());
						AndroidDatasetExport cExport = new AndroidDatasetExport(C001_QueryList_DispatchOld.this, "", "移动设备用户列表", null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
						cQryParam.SQL = sql;
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 1;
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}

						// Zero rows counts as failure as well as an error, so a missing device
						// entry ends the branch.
						if(remoteQuery(cQryParam, 30)<=0){
							PublicTools.logDebug("处理", String.format("查询管理辖区失败，原因：%s", cQryParam.ErrMsg));
							sendUserMessage(100+callThreadType, String.format("查询管理辖区失败，原因：%s", cQryParam.ErrMsg),-1, 0);
							return -1;
						}
						// Column 1 is 辖区, the second field of the select.
						Cursor cur = cExport.query(null);
						cur.moveToFirst();
						String sArea = cur.getString(1);
						if(sArea==null||"".equals(sArea)){
							PublicTools.logDebug("处理", "个人管理辖区没有配置，请与系统管理员联系!");
							sendUserMessage(100+callThreadType, "个人管理辖区没有配置，请与系统管理员联系!", -1, 0);
							return -1;
						}

						sParam.append(String.format(" and (a.管理辖区='%s') ", sArea));
						
					}
					if("w006205".equals(calltype)||"w006215".equals(calltype)||"w006225".equals(calltype)){
						sParam.append(" where (下一处理环节='验收') ");
						if (scon == null || "".equals(scon)) {
							PublicTools.logDebug("处理", "个人抢修区域没有配置，请与系统管理员联系!");
							sendUserMessage(100+callThreadType, "个人抢修区域没有配置，请与系统管理员联系!", -1, 0);
							return -1;
						}
						sParam.append(String.format(" and (%s) ", scon));
					}
					//派单、验收和辖区处理不限制接障企业
					if("w006201".equals(calltype)||"w006205".equals(calltype)
							||"w006211".equals(calltype)||"w006215".equals(calltype)
							||"w006221".equals(calltype)||"w006225".equals(calltype)
							||"w006207".equals(calltype)||"w006217".equals(calltype)||"w006227".equals(calltype)){
				    }else{
					 // Lists other than dispatch, acceptance and 补 only show faults whose 接障企业 is
					 // the user's org, in short or full form.
					 sParam.append(" and (").
					       append(" 接障企业 ='").append(sShortOrg).append("' ").
					       append(" or ").
					       append(" 接障企业 ='").append(sOrg).append("') ");
					}
					// Adds a facility-category filter per family, with the a. prefix for the 补
					// list whose query uses that alias.
					if("w006201".equals(calltype)||"w006202".equals(calltype)||"w006203".equals(calltype)||"w006204".equals(calltype)||"w006205".equals(calltype)||"w006207".equals(calltype)){
						if("w006207".equals(calltype)){
							sParam.append(" and (a.设施类别='交通管理设施' or a.设施类别='' or a.设施类别 is null)");
						}else{
							sParam.append(" and (设施类别='交通管理设施' or 设施类别=''  or 设施类别 is null)");
						}
					}
					if("w006211".equals(calltype)||"w006212".equals(calltype)||"w006213".equals(calltype)||"w006214".equals(calltype)||"w006215".equals(calltype)||"w006217".equals(calltype)){
						if("w006217".equals(calltype)){
							sParam.append(" and (a.设施类别='道路设施')");
						}else{
						    sParam.append(" and (设施类别='道路设施')");
						}
					}
					if("w006221".equals(calltype)||"w006222".equals(calltype)||"w006223".equals(calltype)||"w006225".equals(calltype)||"w006227".equals(calltype)){
						if("w006227".equals(calltype)){
							sParam.append(" and (a.设施类别='公交设施')");
						}else{
							sParam.append("and (设施类别='公交设施')");
						}
					}
					if("w006224".equals(calltype)){
						sParam.append("and (设施类别='公交设施' or 设施类别='交通管理设施')");
					}
					// Newest faults first by 故障编号, with the a. prefix for the 补 lists.
					if("w006224".equals(calltype)){
						sParam.append(" ORDER BY 故障编号 DESC");
					}else if("w006207".equals(calltype)||"w006217".equals(calltype)||"w006227".equals(calltype)){
						sParam.append(" order by a.故障编号 desc ");
					}else{
						sParam.append(" order by 故障编号 desc ");
					}
					AndroidDatasetExport cExport = new AndroidDatasetExport(C001_QueryList_DispatchOld.this, "", "安全设施故障", null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sParam.toString();
					cQryParam.ReleaseType = 1;
					// At most 100 rows come back per query.
					cQryParam.MaxRows = 100;//每次更新100条数据
					// Cancellation is checked before and after the remote call; either way the
					// bare 100 message closes the screen.
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 30);
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					// Success sends the cursor in obj and the row count in arg2, which handleGui
					// shows in the title.
					if (icount > -1) {//查询成功
						PublicTools.logDebug("处理", "查询本人故障完成");
						sendUserMessage(100+callThreadType, cExport.query(new String[] { "_id" }), 0, icount);
					} else {
						PublicTools.logDebug("处理", String.format("查询本人故障失败，原因：%s", cQryParam.ErrMsg));
						sendUserMessage(100+callThreadType, String.format("查询本人故障失败，原因：%s", cQryParam.ErrMsg), -1, 0);
					}
					break;
					}
				// Runs the caller's condition against m_table, optionally narrowed by GPS box and
				// 标段.
				case 3:{
					//系统主引擎为空(正在启动中或正在关闭中)
				if(ClientKernel.getKernel()==null)
					return 0;
				PublicTools.logDebug("故障查询", "正在查询故障...");
				// Works on a local copy, so m_sQueryCondition stays unchanged for the next
				// refresh.
				String sQuery = m_sQueryCondition;
				sendUserMessage(100+callThreadType, "正在查询故障...", 1, 0);	
				// Without a GPS fix both coordinates stay 0 and the branch fails with an error.
				if(m_IsFuJin){
					//附近的故障
					BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
					double LongLatitude = 0;
					double AllLatitude = 0;
					if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
						LongLatitude = cGPSInfo.Longitude;
						AllLatitude = cGPSInfo.Latitude;
					}
					// Accepted when either coordinate is strictly between 0 and 360.
					if ((LongLatitude > 0.0 && LongLatitude < 360.0)
							|| (AllLatitude > 0.0 && AllLatitude < 360.0)) {

					} else {
						sendUserMessage(100+callThreadType, String
								.format("获取附近故障信息失败，原因：%s", "无法获取当前位置经纬度"), -1, 0);
						return -1;
					}
					
					// Chooses and or where by looking for a lower-case where after the first
					// character of the query.
					if(sQuery.indexOf("where")>1){
						sQuery = sQuery+ " and (经度>%s and 经度<%s) and (纬度>%s and 纬度<%s)";
					}else{
						sQuery = sQuery+ " where (经度>%s and 经度<%s) and (纬度>%s and 纬度<%s)";
					}
					if ((LongLatitude > 0.0 && LongLatitude < 360.0)
							|| (AllLatitude > 0.0 && AllLatitude < 360.0)) {
						// Fills the four %s holes with a ±0.002248 box, e.g. latitude 23.0 gives
						// 22.997752 to 23.002248.
						sQuery = String.format(sQuery,
								String.valueOf(LongLatitude - 0.002248),
								String.valueOf(0.002248 + LongLatitude),
								String.valueOf(AllLatitude - 0.002248),
								String.valueOf(0.002248 + AllLatitude));
					}	
				}
				// The 标段 lookup uses the login IMSI; if it returns no row the query runs without
				// the 标段 filter.
				if(m_isBiaoduan){
					String sql =String.format("select a.序号,a.标段,a.IMSI,a.用户类型 from 移动设备用户列表 a where (a.IMSI='%s')",ClientConst.getLoginIMSI());
					AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", "移动设备用户列表", null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sql;
					cQryParam.ReleaseType = 1;
					cQryParam.MaxRows = 1;
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					// Only a positive row count adds the filter; column 1 is 标段.
					if(remoteQuery(cQryParam, 30)>0){
						Cursor cur = cExport.query(null);
						cur.moveToFirst();
						String sbiaoduan = cur.getString(1);
						if(sQuery.indexOf("where")>1){
							sQuery = String.format("%s and (标段='%s')",sQuery, sbiaoduan);
						}else{
							sQuery = String.format("%s where (标段='%s')",sQuery, sbiaoduan);
						}				
					}
					if (m_bCancel) {
						sendUserMessage(100, "从服务器获取用户类型已经被您取消", 0, 0);
						return -1;
					}
				}
				// The export is named after m_table, which onCreate sets per calltype.
				AndroidDatasetExport cExport = new AndroidDatasetExport(C001_QueryList_DispatchOld.this, "", m_table,
						null);
				BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
				cQryParam.SQL = sQuery;
				cQryParam.ReleaseType = 1;
				cQryParam.MaxRows = 100;//每次更新100条数据
				if (m_bCancel) {
					sendUserMessage(100, "", 0, 0);
					return -1;
				}
				int icount = remoteQuery(cQryParam, 30);
				if (m_bCancel) {
					sendUserMessage(100, "", 0, 0);
					return -1;
				}
				if (icount > -1) {//查询成功
					PublicTools.logDebug("故障查询", "查询故障完成");
					sendUserMessage(100+callThreadType, cExport.query(new String[] { "_id" }), 0, icount);
				} else {
					PublicTools.logDebug("故障查询", String.format("查询故障失败，原因：%s", cQryParam.ErrMsg));
					sendUserMessage(100+callThreadType, String.format("查询故障失败，原因：%s", cQryParam.ErrMsg), -1, 0);
				}
				break;
				}
				// Lists bus stops either for one district or inside a box around the GPS position.
				case 4:{
					//获取公交信息
					//系统主引擎为空(正在启动中或正在关闭中)
				if(ClientKernel.getKernel()==null)
					return 0;
				PublicTools.logDebug("故障查询", "正在获取公交站点信息...");
				sendUserMessage(100+callThreadType, "正在获取公交站点信息...", 1, 0);
				StringBuffer sParam = new StringBuffer();
				sParam.append("select 站点流水号,站点名称,站点编号,路名,方位,相对位置,类型,形式,行政区 from 公交站点信息");
				double LongLatitude = 0;
				double AllLatitude = 0;
				BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
				if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
					LongLatitude = cGPSInfo.Longitude;
					AllLatitude = cGPSInfo.Latitude;
				}
				String sql;
				// In district mode GPS is not needed; the district name has its quotes doubled,
				// and a null name is appended as the text null.
				if(m_IsAll){//按行政区查询全部站点
					sParam.append(" where (行政区='").append(m_syijiquyu == null ? null : m_syijiquyu.replace("'", "''")).append("')");
					sql = sParam.toString();
				}else{
					if ((LongLatitude > 0.0 && LongLatitude < 360.0)
							|| (AllLatitude > 0.0 && AllLatitude < 360.0)) {

					} else {
						sendUserMessage(100+callThreadType, String
								.format("获取公交站点信息失败，原因：%s", "无法获取当前位置经纬度"), -1, 0);
						return -1;
					}
					// The box needs a GPS fix; otherwise the branch already returned with an
					// error.
					sParam.append(" where (经度>%s and 经度<%s) and (纬度>%s and 纬度<%s)");
					sql = sParam.toString();
				    if ((LongLatitude > 0.0 && LongLatitude < 360.0)
							|| (AllLatitude > 0.0 && AllLatitude < 360.0)) {
						// Same ±0.002248 box as branch 3, filled into the four placeholders.
						sql = String.format(sParam.toString(),
								String.valueOf(LongLatitude - 0.002248),
								String.valueOf(0.002248 + LongLatitude),
								String.valueOf(AllLatitude - 0.002248),
								String.valueOf(0.002248 + AllLatitude));
					}
				}
				
				AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "",
						"公交站点信息", null);
				BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
				cQryParam.SQL = sql;
				cQryParam.ReleaseType = 1;
				if (m_bCancel) {
					sendUserMessage(100, "获取公交站点信息已被您取消", 0, 0);
					return -1;
				}
				int icount = remoteQuery(cQryParam, 30);
				if (m_bCancel) {
					sendUserMessage(100, "获取公交站点信息已被您取消", 0, 0);
					return -1;
				}
				if (icount > -1) {//查询成功
					Cursor pCursor = cExport.query(new String[] { "_id" });
					sendUserMessage(100+callThreadType, pCursor, 0, icount);
				} else {
					PublicTools.logDebug("故障查询", String.format("获取公交站点信息失败，原因：%s", cQryParam.ErrMsg));
					sendUserMessage(100+callThreadType, String.format("获取公交站点信息失败，原因：%s", cQryParam.ErrMsg), -1, 0);
				}
				
				break;
				}
				// Lists standard roads sorted by name; a non-empty m_sQueryCondition is appended
				// right after the FROM clause, so it has to start with its own where.
				case 5:{
					//获取标准道路信息
					//系统主引擎为空(正在启动中或正在关闭中)
				if(ClientKernel.getKernel()==null)
					return 0;
				PublicTools.logDebug("故障查询", "正在获取标准道路信息...");
				sendUserMessage(100+callThreadType, "正在获取标准道路信息...", 1, 0);
				StringBuffer sParam = new StringBuffer();
				sParam.append("select 道路编号,道路类型,道路名称,所属区,所属街道,起点名称,终点名称  from 道路信息 ");
				if(!"".equals(m_sQueryCondition)){
					sParam.append(m_sQueryCondition);
				}
				sParam.append(" order by 道路名称");
			
				AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "",
						"标准道路信息", null);
				BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
				cQryParam.SQL = sParam.toString();
				cQryParam.ReleaseType = 1;
				if (m_bCancel) {
					sendUserMessage(100, "获取标准道路信息已被您取消", 0, 0);
					return -1;
				}
				int icount = remoteQuery(cQryParam, 30);
				if (m_bCancel) {
					sendUserMessage(100, "获取标准道路信息已被您取消", 0, 0);
					return -1;
				}
				if (icount > -1) {//查询成功
					Cursor pCursor = cExport.query(new String[] { "_id" });
					sendUserMessage(100+callThreadType, pCursor, 0, icount);
				} else {
					PublicTools.logDebug("故障查询", String.format("获取标准道路信息失败，原因：%s", cQryParam.ErrMsg));
					sendUserMessage(100+callThreadType, String.format("获取标准道路信息失败，原因：%s", cQryParam.ErrMsg), -1, 0);
				}
				break;
				}
				default:{
					break;
				}
				}
			} catch (Exception e) {
				//代码运行异常！
				PublicTools.logDebug("C001_QueryList", String.format("远程调用异常，原因：%s", e.getMessage()));
				// Any exception in any branch reaches handleGui as arg1 -1 with its message.
				sendUserMessage(100+callThreadType, String.format("远程调用异常，原因：%s", e.getMessage()) , -1, 0);
			}
			
			return 0;
		}
	}
	/**
	 * Touch state for the pinch-to-go-back gesture in onTouchEvent.
	 */
	private float oldDist;
	private boolean bMultiPoint = false;
	/**
	 * Caps how many pointers are copied for the area calculation.
	 */
	private static final int MAX_TOUCHPOINTS = 10;
	private float oldarea;
	/**
	 * Goes back when three or more fingers pinch together; always returns true, so the activity
	 * keeps the whole gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int pointerCount = ev.getPointerCount();
		if (pointerCount > MAX_TOUCHPOINTS) {
			pointerCount = MAX_TOUCHPOINTS;
		}
		Float []x = new Float[pointerCount];
		Float []y = new Float[pointerCount];
		for (int i = 0; i < pointerCount; i++) {
			x[i] = ev.getX(i);
			y[i] = ev.getY(i);
		}
			    
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN://第一个手指按下
			break;
		case MotionEvent.ACTION_MOVE:
			// Only while more than two fingers are down after a pointer-down is the area compared.
			if (bMultiPoint && pointerCount > 2) {
				float newarea;
				PublicTools.spacing(ev);
				// A shrink of more than 800 acts as Back, e.g. 2000 down to 1100 is 900 and
				// triggers it; the spacing result on this line is not used.
				newarea = PublicTools.area_of_polygon(pointerCount, x, y);
				// 多指收拢时返回
				if ( 800 < oldarea - newarea) {
					super.onBackPressed();
				}
			}
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN://又有手指按下
			// Records the starting area only when more than two fingers are down; with two,
			// oldarea keeps its earlier value.
			oldDist = PublicTools.spacing(ev);
			if (pointerCount > 2)
				oldarea = PublicTools.area_of_polygon(pointerCount, x, y);
			bMultiPoint = true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture until the next pointer-down.
			bMultiPoint = false;
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return true;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
			int orientation = this.getResources().getConfiguration().orientation;
		}
		super.onConfigurationChanged(newConfig);
	}
}
