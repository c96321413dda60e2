/*
 * Runs the client's home screen: a WebView showing a local index.html with a JavaScript bridge
 * object, plus the dialogs, background services and remote calls behind it. Remote work runs on
 * AndroidRPCThreadExecutor subclasses, and their IDs route outcomes back through onREBegin,
 * onREDone and onREError. Query results land in m_dbresult and are turned into JSON held in
 * sResult; a DataReady call then tells the page the data is ready. Kernel packets and task-state
 * changes are posted to KernelNotifyHandler. Exiting while the patrol service runs takes two
 * remote steps, call IDs 6 and then 7, whose messages return through onREUser into handleGui.
 */
package bpower.mobile.client;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;

import bpower.common.delphi.Delphi;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerAndroidMsgBox;
import bpower.mobile.android.BPowerAndroidTTS;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.bpgmsg.BPGMsgService;
import bpower.mobile.bpgmsg.SavePositionService;
import bpower.mobile.client.locTest.BaiduLocation;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerAuthItem;
import bpower.mobile.kernel.BPowerAuthList;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerBGTaskNotify;
import bpower.mobile.kernel.BPowerBGTaskOp;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.BPUpdateReceiver;
import bpower.mobile.lib.Base64Encoder;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.DBService_bak;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.MobileManager;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.NotificationService;
import bpower.mobile.lib.PollingUtils;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemStringBase;
import bpower.mobile.rpc.BPowerCommNotify;
import bpower.mobile.w006000_paraset.C014_Para;
import bpower.mobile.w006053_staffmng.C011_StaffMainActivity;
import bpower.mobile.w009000_xuncha.C020_XunChaService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientMainActivity extends BPowerRPCActivity implements BPowerCommNotify, BPowerBGTaskNotify, View.OnClickListener {
	
	public static final String BPOWER_AUTH_ITEM_TYPE_BGTASK = "\u540E\u53F0\u4EFB\u52A1";
	/**
	 * Caps how many pointers onTouchEvent copies into its coordinate arrays, so more than ten
	 * fingers still give arrays of length ten.
	 */
	private static final int MAX_TOUCHPOINTS = 10;

	private final String PREFERENCE_XUNCHA = "xuncha";
	/**
	 * Static flag filled from the running-services check in exitSystem; it is reset to false
	 * first, so a true from an earlier call cannot carry over.
	 */
	private static boolean bservering = false;

	/**
	 * MSG_PACKET and MSG_TOAST are the what codes the message handlers switch on. The ID_ values
	 * are executor IDs matched in onREBegin, onREDone and onREError, so they must stay distinct
	 * from 6, 7 and the map IDs 1101 to 1401.
	 */
	private static final int MSG_PACKET = 3;
	private static final int MSG_TOAST = 4;
	private static final int ID_AUTO_UPDATE = 33;
	private static final int ID_START_BGTASK = 34;
	private static final int ID_STOP_BGTASK = 35;
	private static final int ID_GET_NEWMESSAGE = 36;

	/**
	 * Returns the static mainHandler, which stays null until onCreate assigns it.
	 */
	public Handler getHandler() {
		return mainHandler;
	}

	// 判断巡查服务是否被开启
	private boolean xunChaServiceIsStart(
			List<ActivityManager.RunningServiceInfo> mServiceList,
			String className) {
		// Linear scan comparing the full class name of each running service; an empty list gives
		// false.
		for (int i = 0; i < mServiceList.size(); i++) {
			if (className.equals(mServiceList.get(i).service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// 退出系统
	public void exitSystem() {
		bservering = false;

		final AlertDialog.Builder cADB = new AlertDialog.Builder(this);
		String stitle = String.format("\u786E\u5B9A\u9000\u51FA\"%s\"\uFF1F",
				BPowerSystemParameters.THIS_APP_NAME);
		// 判断服务是否被开启
		ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most 60 running services, so a patrol service beyond that count is treated
		// as not running.
		List<ActivityManager.RunningServiceInfo> mServiceList = myManager
				.getRunningServices(60);
		bservering = xunChaServiceIsStart(mServiceList,
				"bpower.mobile.w009000_xuncha.C020_XunChaService");
		System.out.println("the bservering is " + bservering);
		// When the patrol service runs, confirming does not exit at once. stopXunCha starts the
		// call-ID-6 executor, and the process ends only after the ID 7 report succeeds in
		// handleGui.
		if (bservering) {
			stitle = String
					.format("%s\u786E\u5B9A\u9000\u51FA\"%s\"\uFF1F",
							"\u6709\u672A\u5B8C\u6210\u7684\u5DE1\u67E5\u8BA1\u5212\uFF0C\u9000\u51FA\u5BA2\u6237\u7AEF\u5C06\u5BFC\u81F4\u8BA1\u5212\u7EC8\u6B62\uFF0C",
							BPowerSystemParameters.THIS_APP_NAME);
			cADB.setTitle("\u8BE2\u95EE").setMessage(stitle)
					.setIcon(android.R.drawable.ic_menu_help)
					.setPositiveButton("\u786E\u5B9A", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 发送终止巡查任务请求
							stopXunCha();
						}
					}).setNegativeButton("\u53D6\u6D88", null).create();
		} else {
			cADB.setTitle("\u8BE2\u95EE").setMessage(stitle)
					.setIcon(android.R.drawable.ic_menu_help)
					.setPositiveButton("\u786E\u5B9A", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both polling services are stopped before finishMobile ends the
							// process.
							PollingUtils.stopPollingService(
									ClientMainActivity.this,
									SavePositionService.class,
									"bpower.mobile.bpgmsg.SavePositionService");
							PollingUtils.stopPollingService(
									ClientMainActivity.this,
									NotificationService.class,
									"bpower.mobile.lib.NotificationService");
							finishMobile();
						}
					}).setNegativeButton("\u53D6\u6D88", null).create();
		}
		cADB.show();
	}

	/**
	 * finish() runs the overridden cleanup further down, and then the current process is killed,
	 * so nothing more of this app runs in it.
	 */
	public void finishMobile() {
		this.finish();
		int nPid = android.os.Process.myPid();
		android.os.Process.killProcess(nPid);
	}

	//
	// ============================================================================================
	// 远程执行时调用
	// ============================================================================================
	//
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		// Executors post user messages with codes offset by 100. For example, sendUserMessage(106,
		// cursor, 0, 0) arrives here as what 6, arg1 0, with the cursor in obj. The cancel notices
		// sent with code 100 become what 0 and fall to handleGui's default branch.
		Message msgdata = new Message();
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);
	}

	private boolean bMultiPoint = false;// 记录当前是否为多点触屏状态
	/**
	 * Two-pointer spacing from PublicTools.spacing, recorded when a pointer goes down.
	 */
	private float oldDist;// 两点之间距离
	/**
	 * Polygon area of the touch points, stored at the last pointer-down that had more than two
	 * pointers; ACTION_MOVE measures shrinkage against it.
	 */
	private float oldarea;

	/**
	 * Drives the two-step patrol shutdown: what 6 carries the check-in-point query result and what
	 * 7 carries the report result, with arg1 as the status.
	 */
	private void handleGui(Message message) {
		switch (message.what) {

		// arg1 0 means the query succeeded. state becomes 2 when the cursor has any row and stays
		// 1 otherwise, including when obj is null. The progress text sent with arg1 1 during the
		// query lands in this switch's default branch and is ignored.
		case 6:
			switch (message.arg1) {
			case 0:
				System.out.println("case:0");
				int state = 1;
				if (message.obj != null) {
					Cursor cursor = (Cursor) message.obj;
					if (cursor.getCount() > 0) {
						state = 2;
					}
				}
				// Cancels the patrol service's alarm and stops the service before the end report
				// is sent, so it is already stopped even if the report later fails.
				stopServiceXuncha();
				// The second executor reuses the plan key stored in the xuncha preferences. ID and
				// callId are both 7, so onREBegin shows the shared wait text and internalRun takes
				// the report branch. setTaskSubmit(false) is passed on to MobileManager.reportGps.
				GetParamOrSubmitExecutor cExecutor1 = new GetParamOrSubmitExecutor(
						this, 0);
				cExecutor1.setParam(
						"\u8BA1\u5212\u7F16\u53F7",
						PublicTools.getKeyValue(this, PREFERENCE_XUNCHA,
								"\u8BA1\u5212\u7F16\u53F7"));
				cExecutor1.setParam("\u8BA1\u5212\u5B8C\u6210", state);
				cExecutor1.setID(7);// 发送结束巡查指令
				cExecutor1.setCallId(7);// 发送结束巡查指令
				cExecutor1.setTaskSubmit(false);
				cExecutor1.start();
				break;
			// -1 carries the error text built by the executor's failure or exception path.
			case -1:
				PublicTools.showMessage(this, (String) message.obj, "查询出错");
				break;
			default:
				break;
			}
			break;
		case 7:
			switch (message.arg1) {
			// Report succeeded: clear the stored service-state flag, stop both polling services,
			// then end the process. An arg1 of -1 for what 7 falls to the default branch, so a
			// failed report leaves the app open.
			case 0:
				PublicTools
						.setState(
								this,
								PREFERENCE_XUNCHA,
								getString(R.string.c020_fuwuzhuangtai),
								false);
				// 关闭service
				PollingUtils
						.stopPollingService(this, SavePositionService.class,
								"bpower.mobile.bpgmsg.SavePositionService");
				PollingUtils.stopPollingService(this, NotificationService.class,
						"bpower.mobile.lib.NotificationService");
				finishMobile();
				break;
			// Replaces the activity title with the message text.
			case 1:
				PublicTools
				.setActivityTitle(this, (String) message.obj);
				break;
			default:
				break;
			}
			break;
		default:
			break;

		}
	}

	/**
	 * cancel only removes an alarm whose PendingIntent matches this component and request code 0.
	 * stopService then ends any running instance.
	 */
	public void stopServiceXuncha() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, C020_XunChaService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0,
				intent, 0);
		alarmManager.cancel(pendingIntent);
		stopService(intent);
	}

	// 发送终止巡查任务请求
	public void stopXunCha() {
		// First step of ending a patrol: queries the plan's check-in points under call ID 6. The
		// result comes back as what 6 in handleGui, which then starts step 7.
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
				this, 0);
		cExecutor.setParam(
				"\u8BA1\u5212\u7F16\u53F7",
				PublicTools.getKeyValue(this, PREFERENCE_XUNCHA,
						"\u8BA1\u5212\u7F16\u53F7"));
		cExecutor.setID(6);
		cExecutor.setCallId(6);
		cExecutor.start();
	}

	/**
	 * One executor class serves two remote steps chosen by callId. Parameters must be set before
	 * start(), because internalRun reads them on the worker thread.
	 */
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
		private String m_jihuaid = "";
		private String m_sfilename = "";
		private String m_qiandaodianid = "";
		private String m_sql = "";
		private int m_jihuazhuangtai = 0;
		private boolean bTaskSubmit = false;
		private int callId = 0;

		public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc,
				int nFlags) {
			super(ClientKernel.getKernel(), ClientMainActivity.this, iProc,
					nFlags);
		}

		/**
		 * Matches exact keys only; any other key leaves every field unchanged.
		 */
		public void setParam(String key, String value) {
			if ("\u8BA1\u5212\u7F16\u53F7".equals(key))
				m_jihuaid = value;
			else if ("\u7B7E\u5230\u56FE\u7247".equals(key))
				m_sfilename = value;
			else if ("\u7B7E\u5230\u70B9\u7F16\u53F7".equals(key))
				m_qiandaodianid = value;
			else if ("SQL".equals(key))
				m_sql = value;
		}

		/**
		 * Only the one key sets m_jihuazhuangtai. internalRun writes this value into the report
		 * and uses it to choose start texts (0) or end texts (anything else).
		 */
		public void setParam(String key, int value) {
			if ("\u8BA1\u5212\u5B8C\u6210".equals(key))
				m_jihuazhuangtai = value;
		}

		public void setTaskSubmit(boolean value) {
			bTaskSubmit = value;
		}

		public void setCallId(int value) {
			callId = value;
		}

		/**
		 * Returns callId in every case except cancellation, which returns -1. Outcomes reach the
		 * UI only through sendUserMessage.
		 */
		@Override
		protected int internalRun() {
			try {
				switch (callId) {
				case 6:
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("巡查", "正在获取签到点...");
						sendUserMessage(callId + 100, "正在获取签到点...", 1, 0);
						StringBuffer sParam = new StringBuffer();
						// Single quotes in the plan ID are doubled before the ID is wrapped in
						// quotes, so an ID a'b becomes 'a''b' in the SQL.
						sParam.append(
								"select 签到点电脑编号 from 签到点 where 计划编号=")
								.append("'").append(m_jihuaid.replace("'", "''")).append("'");
						sParam.append(" and (签到点状态<>1)");
						StringBuffer sErrMsg = new StringBuffer();

						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "签到点",
								null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;

						// At most 100 rows come back, and handleGui only needs to tell zero rows
						// from some rows.
						cQryParam.MaxRows = 100;
						// Cancellation is checked both before and after the blocking remote query.
						// The cancel notice uses code 100 rather than callId+100.
						if (m_bCancel) {
							sendUserMessage(100, "获取签到点已被您取消", 0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "获取签到点已被您取消", 0, 0);
							return -1;
						}
						// Any count above -1 counts as success. Only the _id column is read back
						// from the exported local dataset, and that cursor is handed to handleGui.
						if (icount > -1) {
							Cursor cursor = cExport
									.query(new String[] { "_id" });
							sendUserMessage(callId + 100, cursor, 0, 0);
						} else {
							PublicTools
									.logDebug(
											"巡查",
											String.format(
													"获取签到点失败，原因：%s",
													sErrMsg.toString()));
							sendUserMessage(callId + 100, String.format(
									"获取签到点失败，原因：%s", sErrMsg.toString()),
									-1, 0);
						}
					}
					break;
				case 7:
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("巡查", "正在保存巡查数据...");

						// Takes a GPS fix and the current cell. The coordinates and cell IDs go
						// into reportGps, and the fix and the current time are also stored on
						// PublicTools.
						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
						ClientKernel.getMobile().getGPSInfo(cGPSInfo);

						BPowerCellItem cCell = new BPowerCellItem();

						ClientKernel.getMobile().getCurrentCell(cCell);

						double dLat = cGPSInfo.Latitude;
						double dLng = cGPSInfo.Longitude;
						PublicTools.xunChaGPS = cGPSInfo;
						PublicTools.setXunCha_Date(new java.util.Date());
						int Mnc = cCell.Mnc;
						int Lac = cCell.Lac;
						int Cid = cCell.Cid;

						if (m_bCancel) {
							PublicTools.logDebug("巡查", "数据提交已被您取消");
							return -1;
						}
						StringBuffer sErrMsg = new StringBuffer();

						StringBuffer sParams = new StringBuffer();
						StringBuffer sPlanidRet = new StringBuffer();
						SimpleDateFormat sDF = new SimpleDateFormat(
								ClientKernel.getSysParams()
										.getDisplayDateTimeFormat());
						{
							// Builds a <datas> body of named <data> elements. The report time is
							// the GPS time string when one exists; otherwise it is the server time
							// formatted with the display pattern.
							sParams.append("<datas>")
									.append("<data name=\"\u8BA1\u5212\u7F16\u53F7\">")
									.append(m_jihuaid)
									.append("</data>")
									.append("<data name=\"\u5929\u6C14\">")
									.append(PublicTools.getKeyValue(
											ClientMainActivity.this,
											PREFERENCE_XUNCHA,
											"\u5929\u6C14"))
									.append("</data>")
									.append("<data name=\"\u4E0A\u62A5\u4E8B\u4EF6\">")
									.append(1)
									.append("</data>")
									.append("<data name=\"\u8BA1\u5212\u5B8C\u6210\">")
									.append(m_jihuazhuangtai)
									.append("</data>")
									.append("<data name=\"\u4E0A\u62A5\u65F6\u95F4\">")
									.append((cGPSInfo != null && cGPSInfo.GPSTimeStr != null) ? cGPSInfo.GPSTimeStr
											: sDF.format(PublicTools
													.getServerTime_Date()))
									.append("</data>")
									.append("</datas>");
						}

						// reportGps returning 0 means success. In that case sPlanidRet holds a
						// ';'-separated reply that becomes handleGui's message object; on failure
						// sErrMsg holds the reason.
						if ((MobileManager.reportGps(this, dLat, dLng, Mnc,
								Lac, Cid, sParams.toString(), 2, 1, bTaskSubmit,
								"巡查", m_jihuaid, sPlanidRet, sErrMsg) == 0)) {
							String[] values = sPlanidRet.toString().split(";");
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							formatter.format(new Date());
							// 0 marks a start report and anything else an end report. Only the log
							// text differs, and both send arg1 0.
							if (m_jihuazhuangtai == 0) {
								if (values.length > 1) {
									String s1 = values[1].split("=", 2)[1];
								}
								PublicTools.logDebug("巡查",
										"开始巡查数据已成功提交至服务器!");
								sendUserMessage(callId + 100, sPlanidRet, 0, 0);
							} else {
								PublicTools.logDebug("巡查",
										"结束巡查数据已成功提交至服务器!");
								sendUserMessage(callId + 100, sPlanidRet, 0, 0);
							}
						} else {
							// The failure text names start or end according to m_jihuazhuangtai
							// and is sent with arg1 -1.
							String s1;
							String s = String.format("%s,原因：%s", "保存gps数据失败",
									sErrMsg.toString());
							if (m_jihuazhuangtai == 0)
								s1 = String.format("%s,原因：%s", "开始巡查失败",
										sErrMsg.toString());
							else
								s1 = String.format("%s,原因：%s", "结束巡查失败",
										sErrMsg.toString());
							PublicTools.logDebug("巡查", s1);
							sendUserMessage(callId + 100, s1, -1, 0);
						}
					}
					break;
				}
			} catch (Exception ex) {
				// Any exception becomes a -1 message carrying the exception text, so handleGui
				// receives a result even when the remote call throws.
				PublicTools.logDebug("巡查",
						String.format("远程调用异常，原因：%s", ex.getMessage()));
				sendUserMessage(callId + 100, String.format("远程调用异常，原因：%s",
						ex.getMessage()), -1, 0);
			}
			return callId;
		}
	}

	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		// Chooses the wait text for each executor ID, and IDs 6 and 7 share one text. Any other ID
		// falls to the last branch and gets a cancelable BPowerExecProgDlg.
		if (nID == ID_GETPHOTO) {
			createWaitDialog(this, cExec, nID, null,
					"\u6B63\u5728\u83B7\u53D6\u7167\u7247\u2026\u2026", false);
		} else if (nID == ID_GETPERSONMAP) {
			createWaitDialog(this, cExec, nID, null,
					"\u6B63\u5728\u83B7\u53D6\u4EBA\u5458\u4FE1\u606F\u2026\u2026",
					false);
		} else if (nID == ID_GETEVENTMAP) {
			createWaitDialog(this, cExec, nID, null,
					"\u6B63\u5728\u83B7\u53D6\u6848\u4EF6\u4FE1\u606F\u2026\u2026",
					false);
		} else if (nID == ID_GETEVENTDETAIL) {
			createWaitDialog(this, cExec, nID, null,
					"\u6B63\u5728\u83B7\u53D6\u6848\u4EF6\u8BE6\u7EC6\u8D44\u6599\u2026\u2026",
					false);
		} else if (nID == 6 || nID == 7) {
			createWaitDialog(this, cExec, nID, null,
					"\u6B63\u5728\u7ED3\u675F\u5DE1\u67E5\u8BA1\u5212\u2026\u2026",
					false);
		} else {
			BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this, cExec,
					null, "\u6B63\u5728\u542F\u52A8\u81ea\u52A8\u66F4\u65B0\u529F\u80FD\u2026\u2026", true);
			cProgDlg.show();
		}
	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID,
			BPowerPacket cResult) {
		// Runs after the base class handling. Map, photo and detail IDs turn the finished query or
		// download into page data or a new screen; the background-task IDs need nothing more.
		super.onREDone(cExec, nID, cResult);
		switch (nID) {
		case ID_GETPERSONMAP:
			showPersonMap();
			break;
		case ID_GETEVENTMAP:
			showEventMap();
			break;
		case ID_GETPHOTO:
			showPhoto();
			break;
		case ID_START_BGTASK: // 启动后台任务
			break;
		case ID_STOP_BGTASK: // 取消后台任务
			break;
		case ID_AUTO_UPDATE: // 自动更新
		{
			// The executor's total result text is shown; AutoUpadteExecutor sets it when it falls
			// back to the local config. If the error code is not 0xE001, the value internalRun
			// returns when no config is usable, the kernel update starts and a receiver is
			// registered, which onDestroy unregisters.
			System.out.println("onredone");
			// 上一次返回的信息
			String sResult = ((AndroidRPCThreadExecutor) cExec)
					.getTotalResultString();
			if (sResult != "" && sResult != null ) {
				PublicTools.displayToast(sResult);
			}
			// 如果没有错误发生，则需要注册一个广播
			if (cExec.getErrorCode() != 0xE001) {
				ClientKernel.autoUpdate();
				// 注册广播
				m_cUpdateReceiver = new BPUpdateReceiver();
				m_cUpdateReceiver.register(this);
			}
		}
			break;
		case ID_GETEVENTDETAIL: // 获取案件详细资料
			showEventDetail();
			break;
		}
	}

	private void showEventMap() {
		String sOrder = "";
		// When the provider has no new cursor, the previous m_cRepeatResult is reused, so the JSON
		// is rebuilt from the last result.
		if (m_dbresult.getCursor() != null) {
			System.out.println("cursor is not null");
			m_cRepeatResult = m_dbresult.getCursor();
		}
		try {
			if (m_cRepeatResult != null && m_cRepeatResult.getCount() >= 0) {
				@SuppressWarnings("unused")
				String phone = ClientKernel.getKernel().getPhoneNum();
				JSONArray listArray = new JSONArray();
				m_cRepeatResult.moveToFirst();
				for (int i = 0; i < m_cRepeatResult.getCount(); i++) {
					JSONObject jsonObject = new JSONObject();
					for (int j = 0; j < m_cRepeatResult.getColumnCount(); j++) {
						String value = "";
						if (m_cRepeatResult.getString(j) != null)
							value = m_cRepeatResult.getString(j);
						// Column names are collected only from the first row, skipping _id and the
						// two offset coordinate columns. For example, columns _id, A, X, Y, B,
						// with X and Y the coordinate columns, give order "A,B" once the trailing
						// comma is trimmed.
						if (i == 0
								&& !"_id".equals(m_cRepeatResult.getColumnName(j))
								&& !"\u7ECF\u5EA6".equals(m_cRepeatResult
										.getColumnName(j))
								&& !"\u7EAC\u5EA6".equals(m_cRepeatResult
										.getColumnName(j)))
							sOrder += m_cRepeatResult.getColumnName(j) + ",";
						// Coordinate columns are parsed as doubles and shifted by
						// PublicTools.lngOffset or latOffset. A value that is not a number,
						// including a null turned into "", throws and jumps to the outer catch.
						if ("\u7ECF\u5EA6".equals(m_cRepeatResult
								.getColumnName(j)))
							value = Double.parseDouble(value)+ PublicTools.lngOffset
									+ "";
						if ("\u7EAC\u5EA6".equals(m_cRepeatResult
								.getColumnName(j)))
							value = Double.parseDouble(value)+ PublicTools.latOffset
									+ "";
						jsonObject.put(m_cRepeatResult.getColumnName(j), value);
					}
					try {
						// index is the cursor row number; for events it equals the element's
						// position in list, which onActivityResult request 40 uses.
						jsonObject.put("index", i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listArray.put(jsonObject);
					m_cRepeatResult.moveToNext();
				}
				if (sOrder.endsWith(",")) {
					sOrder = sOrder.substring(0, sOrder.length() - 1);
				}
				// The center is the position last stored by getGpsPos or getCenterGPS plus the
				// offsets, with the user fields read in onCreate.
				JSONObject centerObject = new JSONObject();
				centerObject.put("\u7EAC\u5EA6", m_dblLat+ PublicTools.latOffset);
				centerObject.put("\u7ECF\u5EA6", m_dblLng+ PublicTools.lngOffset);
				centerObject.put("\u4EBA\u5458\u7C7B\u578B", m_centerUserType);
				centerObject.put("\u59D3\u540D", m_centerName);
				centerObject.put("\u7535\u8BDD", m_centerPhone);
				centerObject.put("\u5355\u4F4D", m_centerOrg);
				// eventObject is a field, so each call overwrites the same list, center and order
				// keys. DataReady is sent on both the success path and the exception path.
				eventObject.put("list", listArray);
				eventObject.put("center", centerObject);
				eventObject.put("order", sOrder);
				System.out.println("the eventObject is "
						+ eventObject.toString());
				sResult = eventObject.toString();
				this.webView.loadUrl("javascript:DataReady('true')");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.webView.loadUrl("javascript:DataReady('true')");
			PublicTools
					.displayToast("\u4E0D\u80FD\u663E\u793A\u56FE\u7247:" + ex.getMessage());
		}
	}

	/**
	 * Kept across calls; each show method overwrites the list, center and order keys on its own
	 * object.
	 */
	JSONObject personObject = new JSONObject();
	JSONObject eventObject = new JSONObject();
	/**
	 * Works like showEventMap with two differences. The row whose phone equals the user's own is
	 * left out of list and only supplies m_centerPhoto. Only _id is left out of order.
	 */
	private void showPersonMap() {
		String sOrder = "";
		if (m_dbresult.getCursor() != null) {
			System.out.println("cursor is not null");
			m_cRepeatResult = m_dbresult.getCursor();
		}
		try {
			if (m_cRepeatResult != null && m_cRepeatResult.getCount() >= 0) {
				JSONArray listArray = new JSONArray();
				m_cRepeatResult.moveToFirst();
				for (int i = 0; i < m_cRepeatResult.getCount(); i++) {
					String phone = m_cRepeatResult.getString(m_cRepeatResult
							.getColumnIndex("\u7535\u8BDD"));
					if (!m_centerPhone.equals(phone)) {
						JSONObject jsonObject = new JSONObject();
						for (int j = 0; j < m_cRepeatResult.getColumnCount(); j++) {
							String value = "";
							if (m_cRepeatResult.getString(j) != null)
								value = m_cRepeatResult.getString(j);
							if (i == 0
									&& !"_id".equals(m_cRepeatResult
											.getColumnName(j)))
								sOrder += m_cRepeatResult.getColumnName(j)
										+ ",";
							if ("\u7ECF\u5EA6".equals(m_cRepeatResult
									.getColumnName(j)))
								value = Double.parseDouble(value)
										+ PublicTools.lngOffset + "";
							if ("\u7EAC\u5EA6".equals(m_cRepeatResult
									.getColumnName(j)))
								value = Double.parseDouble(value)
										+ PublicTools.latOffset + "";
							jsonObject.put(m_cRepeatResult.getColumnName(j),
									value);
						}
						try {
							jsonObject.put("index", i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						listArray.put(jsonObject);
					} else {
						m_centerPhoto = m_cRepeatResult
								.getString(m_cRepeatResult
										.getColumnIndex("\u7167\u7247\u5730\u5740"));
					}
					m_cRepeatResult.moveToNext();
				}
				if (sOrder.endsWith(",")) {
					sOrder = sOrder.substring(0, sOrder.length() - 1);
				}
				JSONObject centerObject = new JSONObject();
				// Unlike showEventMap, the offsets are added into the stored m_dblLng and m_dblLat
				// themselves. The map executors later read these fields for their query text.
				m_dblLng = m_dblLng + PublicTools.lngOffset;
				m_dblLat = m_dblLat + PublicTools.latOffset;
				centerObject.put("\u7EAC\u5EA6", m_dblLat);
				centerObject.put("\u7ECF\u5EA6", m_dblLng);
				centerObject.put("\u5355\u4F4D", m_centerOrg);
				centerObject.put("\u59D3\u540D", m_centerName);
				centerObject.put("\u4EBA\u5458\u7C7B\u578B", m_centerUserType);
				centerObject.put("\u7167\u7247\u5730\u5740", m_centerPhoto);
				centerObject.put("\u7535\u8BDD", m_centerPhone);
				personObject.put("list", listArray);
				personObject.put("center", centerObject);
				personObject.put("order", sOrder);
				System.out.println("the personObject is "
						+ personObject.toString());
				sResult = personObject.toString();
				this.webView.loadUrl("javascript:DataReady('true')");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			this.webView.loadUrl("javascript:DataReady('true')");
			PublicTools
					.displayToast("\u4E0D\u80FD\u663E\u793A\u56FE\u7247:" + ex.getMessage());
		}
	}

	/*
	 * 收到一个错误
	 */
	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode,
			String sError) {
		// After the base handling, a cancel gives one short toast. Background-task IDs toast the
		// raw error and return. Auto update and all other IDs get a labeled toast; an unknown ID
		// such as 1101 is shown with its number. IDs 6 and 7 get nothing here, because their
		// errors reach handleGui as -1 messages.
		super.onREError(cExec, nID, nCode, sError);
		if (BPowerRemoteExecutor.ERR_CANCELED == nCode) {
			PublicTools.displayToast("\u5DF2\u53D6\u6D88");
		} else {
			String sMsg;
			switch (nID) {
			case ID_AUTO_UPDATE:
				sMsg = "\u81EA\u52A8\u66F4\u65B0";
				break;
			case ID_START_BGTASK:
			case ID_STOP_BGTASK:
				PublicTools.displayToast(sError);
				return;
			default:
				sMsg = "\u672A\u77E5\u64CD\u4F5C" + nID;
				break;
			}
			if (nID == 6||nID == 7) {
			}
			else
				if (cExec.isCanceled()) {
				PublicTools.displayToast("\u5DF2\u53D6\u6D88'" + sMsg + "'\u64CD\u4F5C!");
				} else {
				PublicTools.displayToast(String.format("'" + sMsg + "'\u64CD\u4F5C\u5931\u8D25: %s",
						cExec.getErrorMessage()));
				}
		}
	}

	//
	// ============================================================================================
	// 自动更新时调用；
	// ============================================================================================
	//
	private BPUpdateReceiver m_cUpdateReceiver;
	/**
	 * Maps a task name to an 'action[,data]' string. It is filled in showautoupdate;
	 * StartBGTasksExecutor starts one service per entry, and finish() stops them only when the map
	 * is non-null and non-empty.
	 */
	private HashMap<String, String> m_BGTaskList;
	private GridView m_GridView;
	public BPGMsgService m_LocalService;
	/**
	 * Menu items shown in the grid. Positions past its end are the three fixed extra entries
	 * handled in runTheWork.
	 */
	private BPowerAuthList m_WorkList;

	@Override
	public void onMessage(int nCode, String sMsg, int nMsgLevel) {
	}

	private AdapterView.OnItemClickListener onWorkItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The grid position goes straight to runTheWork, so it must follow the adapter's item
			// order.
			runTheWork(position);
		}

	};

	/**
	 * Matches item numbers case-insensitively. It returns -1 when nothing matches, and
	 * KernelNotifyHandler reports that as a missing work item.
	 */
	public int getWorkIndex(String sWorkID) {
		for (int i = 0; i < m_WorkList.size(); i++) {
			BPowerAuthItem item = m_WorkList.get(i);
			if (item.getItemNum().equalsIgnoreCase(sWorkID)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onConnectChanged(int nConnectLevel) {
	}

	void runTheWork(int index) {
		try {
			// Indexes below the list size launch that item. The three positions just past it are
			// fixed entries: with 5 items, position 5 updates, 6 shows about and 7 exits. Any
			// other index does nothing. An exception, such as no activity for an action, is shown
			// in a dialog.
			if (index >= 0 && index < m_WorkList.size()) {
				BPowerAuthItem item = m_WorkList.get(index);
				String sWorkType = item.getType();
				String sItemFileName = item.getFileName();
				String sWorkName = item.getItemName();
				String sWorkID = item.getItemNum();
				if (!"".equals(sItemFileName)) {
					// File names ending in Service are started as services in this package, with
					// the item parameters as the cmd extra.
					if (sItemFileName.endsWith("Service")) {
						Intent intent = new Intent(sItemFileName).setPackage(getPackageName());
						System.out.println("the params is "
								+ item.getParams());
						intent.putExtra("cmd", item.getParams());
						startService(intent);
					} else if ("\u7F51\u9875".equals(sWorkType)) {
						Intent intent = new Intent().setClass(this,
								CWWebBrowser.class).putExtra("URL",
								sItemFileName);
						intent.putExtra("WorkID", sWorkID)
								.putExtra("WorkName", sWorkName);
						startActivity(intent);
					} else {
						String sParam = item.getParams();
						Intent intent;
						if (sParam.contains("://"))
							intent = new Intent(sItemFileName,
									Uri.parse(sParam));
						else
							intent = new Intent(sItemFileName);
						intent.putExtra("WorkParam", sParam);
						System.out.println("workparam" + sParam);
						intent.putExtra("WorkID", sWorkID)
								.putExtra("WorkName", sWorkName);
						System.out.println("sWorkName" + sWorkName);
						intent.putExtra("WorkType", sWorkType);
						System.out.println("sWorktype" + sWorkType);
						intent.putExtra("WorkIcon", item.getIcon());
						intent.putExtra("Folder", item.getFolder());
						startActivity(intent);
					}
				} else {
					PublicTools.showMessage(this,
							"对不起，此功能还在建设中！", ClientConst.getAppTitle());
				}
			} else if (index == m_WorkList.size()) {
				autoUpdate();
			} else if (index == m_WorkList.size() + 1) {
				showAbout();
			} else if (index == m_WorkList.size() + 2) {
				exitSystem();
			}
		} catch (Exception e) {
			PublicTools.showMessage(this, e.toString(), "出错了");
		}
	}

	/**
	 * Last cursor used by the show methods, kept so that a call with no new provider cursor can
	 * reuse it.
	 */
	private Cursor m_cRepeatResult;
	/**
	 * Provider shared by the map and detail executors. Each queryDb call replaces its cursor,
	 * which the onREDone handlers then read.
	 */
	private MobileDataProvider m_dbresult;

	private void getNewMessageFromServer() {
		System.out.println("getNewMessageFromServer");
		// 启动后台任务
		StartBGTasksExecutor cExecutor = new StartBGTasksExecutor(this, 0);
		cExecutor.setID(ID_GET_NEWMESSAGE);
		cExecutor.getNewBPGMessage();
	}

	public void autoUpdate() {
		// Compares the stored THIS_APP_VER with the kernel's remote version property, ignoring
		// case. When nothing is stored yet, the remote version is saved, but the local copy still
		// holds the old empty read, so the first check still starts an update. A null remote
		// version also counts as different.
		String sRemoteVer = ClientKernel.getKernel().getUserPropertyStr(
				"\u5168\u5C40\u53C2\u6570.\u5B89\u5353\u7248\u5BA2\u6237\u7AEF\u7248\u672C");
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		String app_version = sp.getString("THIS_APP_VER", "");
		if ("".equals(app_version)) {
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("THIS_APP_VER", sRemoteVer);
			edit.commit();
		}
		System.out.println("THIS_APP_VER is " + app_version);

		if (!app_version.equalsIgnoreCase(sRemoteVer)) {
			AutoUpadteExecutor cExecutor = new AutoUpadteExecutor(this, 0);
			cExecutor.setID(ID_AUTO_UPDATE);
			cExecutor.start();
		} else {
			PublicTools.displayLongToast("\u5F53\u524D\u5DF2\u662F\u6700\u65B0\u7248\u672C");
		}
	}

	// 启动后台任务
	private void startBackgroundTasks() {
		// 启动后台任务
		StartBGTasksExecutor cExecutor = new StartBGTasksExecutor(this, 0);
		// start() runs internalRun on the executor thread, and internalRun starts every task in
		// m_BGTaskList.
		cExecutor.setID(ID_START_BGTASK);
		cExecutor.start();
	}

	private void stopBackgroundTasks() {
		// 停止后台任务
		StartBGTasksExecutor cExecutor = new StartBGTasksExecutor(this, 0);
		cExecutor.setID(ID_STOP_BGTASK);
		cExecutor.stopBGTasks();
	}

	private void showMainForm() {
		// The title joins the app title, the server name (a fixed fallback when the property is
		// missing) and the user's full name up to the first @, so user@org gives user. A new
		// dbPower is created each time this runs.
		String sUser = "";
		String[] yUser = ClientKernel.getKernel().getUserFullName().split("@");
		if (yUser.length > 0) {
			sUser = yUser[0];
		}
		String sServerName = ClientKernel.getKernel().getUserPropertyStr(
				"\u670D\u52A1\u5668\u53C2\u6570.\u670D\u52A1\u5668\u540D\u79F0");
		if (sServerName == null)
			sServerName = "\u672A\u77E5";
		PublicTools.setActivityTitleNew(this, ClientConst
				.getAppTitle()
				+ " - "
				+ sServerName + " - " + sUser, webView);
		PublicTools.dbPower = new DBService_bak(ClientMainActivity.this);
	}

	private void showautoupdate() {
		// The startup work runs only when the launching intent has no flags extra, or a value of 0
		// or less. It covers the version check, starting background tasks, TTS setup, task-notify
		// registration and any queued message.
		int nFlags = getIntent().getIntExtra("flags", -1);
		// 判断是否是第一次加载
		if (nFlags <= 0) {
			String sRemoteVer = ClientKernel.getKernel().getUserPropertyStr(
					"\u5168\u5C40\u53C2\u6570.\u5B89\u5353\u7248\u5BA2\u6237\u7AEF\u7248\u672C");
			SharedPreferences sp = getSharedPreferences("config",
					MODE_PRIVATE);
			String app_version = sp.getString("THIS_APP_VER", "");
			if ("".equals(app_version)) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("THIS_APP_VER", sRemoteVer);
				edit.commit();
			}
			System.out.println("THIS_APP_VER is " + app_version);

			if (!app_version.equalsIgnoreCase(sRemoteVer)) {
				// Mode "always" updates without asking and "ask" shows a yes/no dialog; any other
				// mode skips the update.
				if ("always".equals(ClientConst.getAutoUpdateMode())) {
					autoUpdate();
				} else if ("ask".equals(ClientConst.getAutoUpdateMode())) {
					final AlertDialog.Builder cADB = new AlertDialog.Builder(
							this);
					String stitle = String
							.format("\u6709\u65B0\u7684\u4EA4\u8FD0\u901A\u7248\u672C\u662F\u5426\u7ACB\u5373\u66F4\u65B0\uFF1F",
									BPowerSystemParameters.THIS_APP_NAME);
					cADB.setTitle("\u8BE2\u95EE")
							.setMessage(stitle)
							.setIcon(android.R.drawable.ic_menu_help)
							.setPositiveButton("\u662F", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									autoUpdate();
								}
							})
							.setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									PublicTools
											.displayToast("\u4F60\u53EF\u4EE5\u5728\u4E0B\u6B21\u8FD0\u884C\u65F6\u8FDB\u884C\u66F4\u65B0\u6216\u8005\u81EA\u5DF1\u8FD0\u884C\u81EA\u52A8\u66F4\u65B0\u4E1A\u52A1");
								}
							}).create();
					cADB.show();
				}
			}

			// The task list property is parsed into name-to-value pairs. The message-service entry
			// is always replaced with BPGMSG_SERVICE, so the map is never empty at the check, and
			// tasks always start whenever the property exists. A missing property leaves
			// m_BGTaskList null.
			String sBGTaskList = ClientKernel.getKernel().getUserPropertyStr(
					"\u5168\u5C40\u53C2\u6570.\u5B89\u5353\u9884\u88C5\u8F7D\u670D\u52A1\u6E05\u5355");
			if (sBGTaskList != null) {
				m_BGTaskList = Delphi.splitConnectionString(sBGTaskList);
				if (m_BGTaskList.containsKey("\u901A\u7528\u4FE1\u606F")) {
					m_BGTaskList.remove("\u901A\u7528\u4FE1\u606F");
				}
				m_BGTaskList.put("\u901A\u7528\u4FE1\u606F",
						BPGMSG_SERVICE);
				if (!m_BGTaskList.isEmpty()) {
					startBackgroundTasks();
				}
			}

			// 读文本到语音转换设置
			String sUseTTS = ClientKernel.getKernel().getUserPropertyStr(
					"\u4E2A\u4EBA\u53C2\u6570.\u4F7F\u7528TTS");
			// An empty TTS property keeps the default mode; a non-numeric one becomes 0 through
			// StrToIntDef.
			if (Delphi.Length(sUseTTS) > 0) {
				// 使用语音播报
				int nUseTTS = Delphi.StrToIntDef(sUseTTS, 0);
				BPowerAndroidTTS.setDefaultTTSMode(nUseTTS);
			}

			// 初始化语音播报
			BPowerAndroidTTS.createTTS(this, null, false);

			BPowerBGTaskOp cTaskOp = ClientKernel.getKernel().getTaskOp();
			// Registers this activity so onTaskStateChanged receives background task changes.
			cTaskOp.setNotifyObject(this);

			// 显示预定的消息
			if (Delphi.Length(MsgToShow) > 0) {
				ClientOnTopMessageBox.show(this, TitleToShow, MsgToShow);
				MsgToShow = null;
				TitleToShow = null;
			}
		}
	}

	public static final int TAB_HOME = 0;
	public static final int TAB_CATAGORY = 1;
	public static final int TAB_AROUND = 2;
	public static final int TAB_MSG = 3;
	public static final int TAB_MORE = 4;

	/**
	 * Assigned in onCreate and bound to the looper of the thread running onCreate. Being static,
	 * it refers to the handler of the latest instance.
	 */
	public static Handler mainHandler;

	public static String MsgToShow;
	public static String TitleToShow;

	public WebView webView;
	/**
	 * Passed to MyObject, which initView exposes to page JavaScript as webViewObject.
	 */
	public Handler handler = new Handler();
	MyObject webViewObject;
	// 查找资源文件中的对应图标
	public int findDrawableResID(String sResName) {
		// Numeric names such as "12" go straight to the icon map. Other names are first looked up
		// as drawable resources and use the map only when no resource is found. A negative number
		// like "-3" fails the check and takes the resource lookup, then the map.
		try {
			// 判断是否是字符串
			int nID = Integer.parseInt(sResName);

			// 是数字
			if (nID >= 0) {
				return findMapIcon(sResName);
			}
		} catch (Exception e) {

		}
		int nID = getResources().getIdentifier(sResName, "drawable",
				getPackageName());
		if (nID <= 0)
			nID = findMapIcon(sResName);
		return nID;

	}

	/**
	 * Looks up "icon.<name>" in the bpower.mobile.client preferences, defaulting to deficon, and
	 * resolves the result as a drawable name. The return is 0 if that name has no drawable.
	 */
	private int findMapIcon(String sResName) {
		// 得到 对应 文件名称 在 res 的 drawable 中的Id
		SharedPreferences settings = getSharedPreferences(
				"bpower.mobile.client", Context.MODE_PRIVATE);
		String sRealName = settings.getString("icon." + sResName, "deficon");
		int result = getResources().getIdentifier(sRealName, "drawable",
				getPackageName());

		// 得到返回 Id
		return result;
	}

	public void showAbout() {
		@SuppressWarnings("unused")
		String smsg = ClientKernel.getKernel().getUserPropertyStr(
				"\u5168\u5C40\u53C2\u6570.\u5B89\u5353\u7248\u5BA2\u6237\u7AEF\u7248\u672C");
		// The version passed to the about screen is the stored THIS_APP_VER, not the remote
		// property.
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		String app_version = sp.getString("THIS_APP_VER", "");

		Intent intent = new Intent().setClass(this, ClientAboutActivity.class)
				.putExtra("software", ClientConst.getSoftware());
		intent.putExtra("address", ClientConst.getAddress())
				.putExtra("version", app_version)
				.putExtra("company", ClientConst.getCompany());
		intent.putExtra("phone", ClientConst.getHotLine());
		startActivity(intent);
	}

	public void showWorkList() {
		// Reloads the auth list and gives m_GridView a new ClientAdapter; m_GridView must already
		// be non-null.
		m_WorkList = ClientKernel.getKernel().getAuthList();
		// 设置适配器
		ClientAdapter adapter = new ClientAdapter(this);

		m_GridView.setAdapter(adapter);

	}

	@Override
	public void finish() {
		// Also reached from finishMobile just before the process is killed. It stops background
		// services only when a task list was loaded, shuts down the kernel and PublicTools, stops
		// the kernel service in start mode "1", and asks the system to kill this package's
		// background processes.
		super.finish();

		if (m_BGTaskList != null && !m_BGTaskList.isEmpty()) {
			// 停止后台任务
			stopBackgroundTasks();
		}

		ClientKernel.finish();

		PublicTools.finish();

		if ("1".equals(ClientConst.getKernelStartMode())) {
			stopService(new Intent("bpower.mobile.client.ClientKernelService").setPackage(getPackageName()));
		}

		// 记住日志
		ClientConst.logMsg("\u6B63\u5728\u7ED3\u675F\u7A0B\u5E8F");

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		manager.killBackgroundProcesses(getPackageName());
	}

	@Override
	public void onBackPressed() {
		// Back first moves through the WebView history, unless the URL is null or is the index
		// page.
		if (webView.canGoBack() &&
				webView.getUrl() != null && 
				!webView.getUrl().contains("index.html")) {
			webView.goBack();
			return;
		}
		
		// Exit mode "0" asks for confirmation through exitSystem; any other mode only brings up
		// the home screen and leaves the app running.
		if ("0".equals(ClientConst.gettuichufangshi(true)))
			exitSystem();
		else {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Treats a pinch-in with three or more fingers as back. Pointer-down stores the polygon
		// area of up to ten points; a move whose area is more than 800 smaller calls the base
		// onBackPressed, skipping the WebView and exit handling above. For example, a stored 2000
		// and a current 1100 give 900, which is over 800. Lifting any pointer ends multi-touch
		// mode. Every event is consumed.
		int pointerCount = event.getPointerCount();
		pointerCount = pointerCount > MAX_TOUCHPOINTS ? MAX_TOUCHPOINTS
				: pointerCount;
		Float[] x = new Float[pointerCount];
		Float[] y = new Float[pointerCount];
		for (int i = 0; i < pointerCount; i++) {
			x[i] = event.getX(i);
			y[i] = event.getY(i);
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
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
			if (bMultiPoint && pointerCount > 2) {
				float newdis = PublicTools.spacing(event);
				float newarea = PublicTools.area_of_polygon(pointerCount, x, y);
				if (800f < oldarea - newarea)
					super.onBackPressed();
			}
			break;
		}
		return true;
	}

	@Override
	public void onTaskStateChanged(BPowerBGTask cTask, int nOldState) {
		// Only a real change into state -2, -1, 4 or 5 produces a notice. It is posted through
		// m_cOnNotify, whose MSG_TOAST branch shows it as a long toast.
		if (cTask != null && cTask.getState() != nOldState) {
			switch (cTask.getState()) {
			case -2:
			case -1:
			case 4:
			case 5:
				// 通知后台传输任务的状态
				String sMsg = String.format(
						"\u540E\u53F0\u4F20\u8F93\u4EFB\u52A1 '%s' %s",
						cTask.getTitle(),
						BPowerBGTask.getStateString(cTask.getState()));
				Message cMsg = Message.obtain();
				cMsg.what = MSG_TOAST;
				cMsg.obj = sMsg;
				m_cOnNotify.sendMessage(cMsg);
				break;
			default:
				break;
			}
		}
	}

	private void setGridViewAttribute() {

		// List mode uses one column as wide as the display, with no spacing and -5 top padding.
		// Otherwise columns are 90 pixels wide under AUTO_FIT, with 5-pixel spacing.
		if (C014_Para.geInstance().isListDisplay(this)){
			Display display = getWindowManager().getDefaultDisplay();  
			int pw = display.getWidth();
			// 列数一列
			m_GridView.setColumnWidth(pw);
			m_GridView.setNumColumns(1);
			m_GridView.setVerticalSpacing(0);
			m_GridView.setHorizontalSpacing(0);
			m_GridView.setPadding(0, -5, 0, 0);
		} else {
			// 列数自适应
			m_GridView.setColumnWidth(90);
			m_GridView.setNumColumns(GridView.AUTO_FIT);
			int p = 5;
			m_GridView.setVerticalSpacing(p);
			m_GridView.setHorizontalSpacing(p);
			m_GridView.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClientConst.logMsg("ClientMainActivity.onCreate");

		// Without a kernel the activity finishes at once and none of the setup below runs.
		if (ClientKernel.getKernel() == null) {
			ClientConst.logMsg("ClientMainActivity.onCreate: kernel == null");
			this.finish();
		} else {

			PublicTools
					.setActivityLayoutNew(this, R.layout.client_main, "");
			ClientKernel.setMainActivity(this);
			// 设置接收消息处理器
			ClientKernel.getKernel().regNotify(this);
			// The user fields are read before the page loads; the map JSON and getCenterGPS use
			// them as the center point.
			m_WorkList = ClientKernel.getKernel().getAuthList();
			m_centerName = ClientKernel.getKernel().getUserName();
			m_centerPhone = ClientKernel.getKernel().getPhoneNum();
			m_centerUserType = ClientKernel.getKernel().getUserType();
			m_centerOrg = ClientKernel.getKernel().getUserOrg();

			// Each display and save flag is read and written back with its own current value.
			boolean islist = C014_Para.geInstance().isListDisplay(this);
			C014_Para.geInstance().setListDisplay(this, islist);
			boolean issave = C014_Para.geInstance().isSave(this);
			C014_Para.geInstance().setSave(this, issave);
			m_dbresult = new MobileDataProvider(this);
			// webViewObject must exist before initView, which registers it with the WebView.
			webViewObject = new MyObject(this, handler, R.id.homeWebView);
			initView();
			// 百度地图初始化
			PublicTools
					.startBaiduLbs((BaiduLocation) getApplication());

			Looper mainLooper = Looper.getMainLooper();
			ClientKernel.setHandler(new ClientMessageHandler(mainLooper));

			mainHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					System.out.println("main handler");
					switch (msg.what) {
					case MSG_PACKET:
						setCount(msg.obj);
						break;
					case MSG_TOAST:
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}

			};
			// Below API 14 only a toast is shown, and the startup work in showautoupdate is
			// skipped.
			if (Build.VERSION.SDK_INT < 14) {
				PublicTools.displayLongToast("Android版本过低，无法使用新版交运通");
			} else {
				showautoupdate();
			}
			// 开启发送当前用户GPS信号服务
			String isSavePos = ClientKernel.getKernel().getUserPropertyStr(
					"\u4E2A\u4EBA\u53C2\u6570.\u662F\u5426\u53D1\u9001GPS\u4FE1\u53F7");

			// The GPS position service starts unless the property equals the one refusal value; a
			// missing property also starts it.
			if (!"\u5426".equals(isSavePos)) {
				// 开启发送当前人员GPS位置信息的服务
				startServiceSavePos();
			}

			String svalue = ClientKernel.getKernel().getUserPropertyStr(
					"\u5168\u5C40\u53C2\u6570.\u5F85\u5904\u7406\u4E1A\u52A1\u8F6E\u8BE2\u5468\u671F");
			int m_ijihuazhouqi = 600;
			if (svalue != null) {
				try {
					m_ijihuazhouqi = Integer.valueOf(svalue);
				} catch (Exception e) {
					m_ijihuazhouqi = 600;
				}
			}

			@SuppressWarnings("unused")
			String sLoginAcc = ClientKernel.getKernel().getUserNum();
			if (ClientConst.getIsDebug()) {
				String sIMSI = ClientConst.getLoginIMSI();
				new BPowerAndroidMsgBox(
						this,
						String.format(
								"\u767B\u5F55\u53F7: %s\n\u670D\u52A1\u5668: %s",
								sIMSI, ClientKernel.getKernel().getSysParams()
										.getConnectHost()),
						"\u767B\u5F55\u4FE1\u606F",
						48, 0, null).show();
			}
		}
	}

	private void setCount(Object object) {
		// msg.obj must be non-null, or toString throws.
		System.out.println("the count is " + object.toString());
	}

	private void startServiceSavePos() {
		// The interval defaults to 300 when the property is missing or not an integer: "abc" gives
		// 300, while "120" gives 120.
		int m_ijihuazhouqi = 300;

		String svalue = ClientKernel.getKernel().getUserPropertyStr(
				"\u5168\u5C40\u53C2\u6570.GPS\u6570\u636E\u53D1\u9001\u95F4\u9694");
		if (svalue == null) {
			m_ijihuazhouqi = 300;
		} else {
			try {
				m_ijihuazhouqi = Integer.valueOf(svalue);
			} catch (Exception e) {
				m_ijihuazhouqi = 300;
			}
		}

		PollingUtils.startPollingService(this, m_ijihuazhouqi,
				SavePositionService.class,
				"bpower.mobile.bpgmsg.SavePositionService");
	}

	private void initView() {
		// Turns on JavaScript and DOM storage, exposes webViewObject to the page, consumes long
		// clicks and loads index.html from PATH_BPOWER. The text encoding is set after loadUrl has
		// been called.
		String usertype = ClientKernel.getKernel().getUserType();
		System.out.println("the usertype is " + usertype);

		webView = (WebView) findViewById(R.id.homeWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.addJavascriptInterface(webViewObject, "webViewObject");
		// 设置Web视图
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		  });
		
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long click, so the WebView's own long-press handling
				// does not run.
				return true;
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Every finished page triggers DataReady. The title and dbPower are set up only
				// when there is no back history.
				if (!webView.canGoBack()) {
				showMainForm();
				}

				webView.loadUrl("javascript:DataReady('true')");

			}

		});
		webView.loadUrl("file://" + PublicTools.PATH_BPOWER + "html/index.html");
		webView.getSettings().setDefaultTextEncodingName("gbk");

	}

	@Override
	public void onDestroy() {
		ClientConst.logMsg("ClientMainActivity.onDestroy");
		// Unregisters the kernel notify and the update receiver, and closes the location service,
		// before the base teardown.
		if (ClientKernel.getKernel() != null) {
			ClientKernel.getKernel().unregNotify(this);
		}
		if (m_cUpdateReceiver != null) {
			m_cUpdateReceiver.unregister(this);
		}
		PublicTools.closeBaiduLbs((BaiduLocation) getApplication());
		super.onDestroy();
	}

	/**
	 * Installed on the main looper as the kernel's handler. The obj strings Exit and About start
	 * the matching actions; anything else is ignored.
	 */
	private class ClientMessageHandler extends Handler {
		public ClientMessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if ("Exit".equals(msg.obj)) {
				exitSystem();
			} else if ("About".equals(msg.obj)) {
				showAbout();
			}

		}

	}

	/**
	 * Created during field initialization with the no-argument constructor, so it uses the looper
	 * of the thread constructing the activity. It handles packets from onPacketArrival and toasts
	 * from onTaskStateChanged.
	 */
	private class KernelNotifyHandler extends Handler {

		public KernelNotifyHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PACKET:
				BPowerPacket cPkt = (BPowerPacket) msg.obj;
				// Only command 524288 is handled, and its function name, compared ignoring case,
				// picks the action.
				if (524288 == cPkt.getCommand()) {
					String sFunc = cPkt.getFuncName();
					// Shows the text item (empty when absent), then asks the message service to
					// refresh.
					if ("NewMessage".equalsIgnoreCase(sFunc)) {
						String sMsg = "";
						BPowerPacketItemStringBase cItem = cPkt
								.getStringItem("text");
						if (cItem != null) {
							sMsg = cItem.getValue();
						}

						PublicTools.displayLongToast(sMsg);
						getNewMessageFromServer();
					} else if ("RunWork".equalsIgnoreCase(sFunc)) {
						BPowerPacketItemStringBase cItem = cPkt
								.getStringItem("WorkID");
						if (cItem != null) {

							String sWorkID = cItem.getValue();

							// Unknown WorkIDs give a toast instead of running anything.
							int index = getWorkIndex(sWorkID);
							if (index >= 0 && index < m_WorkList.size()) {
								runTheWork(index);
							} else {
								PublicTools.displayLongToast("没能找到远程调用的业务:"
										+ sWorkID);
							}
						}
					} else if ("MessageBox".equalsIgnoreCase(sFunc)) {
						// A missing caption or text becomes an empty string in the message box.
						String sTitle = "";
						String sMsg = "";
						BPowerPacketItemStringBase cItem = cPkt
								.getStringItem("caption");
						if (cItem != null) {
							sTitle = cItem.getValue();
						}
						cItem = cPkt
								.getStringItem("text");
						if (cItem != null) {
							sMsg = cItem.getValue();
						}

						ClientOnTopMessageBox
								.show(ClientMainActivity.this, sTitle, sMsg);
					}
				}
				break;
			case MSG_TOAST:
				PublicTools.displayLongToast((String) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}

	}

	@Override
	public int onPacketArrival(BPowerPacket cPkt, int nFlags) {
		// Every packet is handed to m_cOnNotify with nFlags in arg1, and the fixed value 2 is
		// returned to the kernel.
		Message cMsg = Message.obtain();
		cMsg.what = MSG_PACKET;
		cMsg.arg1 = nFlags;
		cMsg.obj = cPkt;
		m_cOnNotify.sendMessage(cMsg);
		return 2;
	}

	@Override
	public int getNotifyBits() {
		return 7;
	}

	private KernelNotifyHandler m_cOnNotify = new KernelNotifyHandler();

	@Override
	public void onClick(View v) {

	}

	// 启动后台任务执行器
	class StartBGTasksExecutor extends AndroidRPCThreadExecutor {
		public static final String BGTASK_CMD_START = "start"; // 启动后台任务
		public static final String BGTASK_CMD_STOP = "stop"; // 取消后台任务
		public static final String BGTASK_CMD_SHOW = "show"; // 显示后台任务
		public static final String BGTASK_CMD_REFRESH = "refresh"; // 获取新消息

		public static final String BGTASK_CMD = "cmd";

		/**
		 * One class covers three uses: start() starts every task through internalRun, while
		 * stopBGTasks and getNewBPGMessage are called directly on the caller's thread.
		 */
		public StartBGTasksExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), ClientMainActivity.this, iProc,
					nFlags);

		}

		@Override
		protected int internalRun() {

			startBGTasks(); // 启动后台任务
			return 0;
		}

		// 启动后台任务
		public void startBGTasks() {
			System.out.println("startbgtasks");
			Set<String> keys = m_BGTaskList.keySet();
			for (String sName : keys) {
				System.out.println("name is " + sName);
				System.out.println("keys is " + keys);
				String[] a = m_BGTaskList.get(sName).split(",");
				String sAction = a[0];
				startBGTask(sName, sAction, a.length > 1 ? a[1] : "", null);
			}
		}

		private final String getBGTaskCommandLable(String sCmd) {
			// Maps the command to a label for error texts; a null or unrecognized command gets the
			// generic label.
			return BGTASK_CMD_START.equalsIgnoreCase(sCmd) ? "\u542F\u52A8"
					: (BGTASK_CMD_STOP.equalsIgnoreCase(sCmd) ? "\u505C\u6B62"
							: (BGTASK_CMD_SHOW.equalsIgnoreCase(sCmd) ? "\u663E\u793A"
									: (BGTASK_CMD_REFRESH
											.equalsIgnoreCase(sCmd) ? "\u83B7\u53D6\u65B0\u6D88\u606F"
											: "\u64CD\u4F5C")));
		}

		// 停止后台任务
		public void stopBGTasks() {
			// Sends the stop command to each action without data, pausing 50 ms between services.
			// The loop breaks early once the executor is canceled or stopped; an interrupt only
			// cuts that pause short.
			Set<String> keys = m_BGTaskList.keySet();
			for (String sName : keys) {
				if (isCanceled() || isStopped()) {
					break;
				}
				String[] a = m_BGTaskList.get(sName).split(",");
				String sAction = a[0];
				startBGTask(sName, sAction, null, BGTASK_CMD_STOP);
				try {
					Thread.sleep(50);
				} catch (InterruptedException ex) {
				}
			}
		}

		private void startBGTask(String sName, String sAction, String sParams,
				String sCommand) {
			// A null or empty action is skipped. A failed start is caught, its message goes into
			// m_sError, and it is reported through onError with this executor's ID.
			if (sAction != null && sAction.length() > 0) {
				Intent intent = new Intent(sAction).setPackage(getPackageName());
				if (sParams != null && sParams.length() > 0)
					intent.setData(Uri.parse(sParams));
				if (sCommand != null && sCommand.length() > 0)
					intent.putExtra(BGTASK_CMD, sCommand);
				try {
					ClientMainActivity.this.startService(intent);
				} catch (Exception e) {
					e.printStackTrace();
					this.m_sError = String
							.format("%s\u670D\u52A1\"%s\"\u5931\u8D25: %s",
									getBGTaskCommandLable(sCommand), sName,
									e.getLocalizedMessage());
					onError(this.m_nID);
				}
			}
		}

		public void getNewBPGMessage() {
			// Sends the refresh command to the message service in this package, with the same
			// failure reporting as startBGTask.
			Intent intent = new Intent(BPGMSG_SERVICE).setPackage(getPackageName());
			intent.putExtra(BGTASK_CMD, BGTASK_CMD_REFRESH);
			try {
				ClientMainActivity.this.startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
				this.m_sError = String.format("\u8FD0\u884C\u670D\u52A1\"%s\"\u5931\u8D25: %s", getBGTaskCommandLable(BGTASK_CMD_REFRESH), e.getLocalizedMessage());
				onError(this.m_nID);
			}
		}

	}

	/**
	 * Used both as the message service's intent action and as the value forced into m_BGTaskList.
	 */
	private static final String BPGMSG_SERVICE = "bpower.mobile.bpgmsg.BPGMsgService";

	// 自动更新执行器
	class AutoUpadteExecutor extends AndroidRPCThreadExecutor {

		public AutoUpadteExecutor(BPowerKernelWaitCallback iProc,
				int nFlags) {
			super(ClientKernel.getKernel(), ClientMainActivity.this, iProc,
					nFlags);
		}

		@Override
		protected int internalRun() {
			// Downloads the update config into a .tmp file beside AUTOUPDATE_INI. Only after a
			// full download is it renamed over the real file, so a failed download leaves the old
			// config untouched. The result is 0 after a fresh download, 1 when the download fails
			// but a config already existed (noted in m_sTotalResult), and 0xE001 when nothing
			// usable exists or file I/O fails.
			int iResult = 0;
			try {
				// 1).从服务器下载更新配置文件
				File cFile = new File(ClientConst.AUTOUPDATE_INI);
				boolean bConfigExist = cFile.exists();
				if (!bConfigExist) {
					cFile.createNewFile();
				}
				File cTmpFile = new File(cFile.getPath() + ".tmp");
				FileOutputStream cUpdateIni = new FileOutputStream(cTmpFile);
				if (!getRemoteFile(
						"",
						"\u5168\u5C40\u6587\u4EF6\u5939",
						"",
						"\u5168\u5C40\u53C2\u6570\\autoupdate.ini",
						cUpdateIni, 300)) {
					cUpdateIni.close();
					cTmpFile.delete();
					// On a first run the empty placeholder created above is deleted again, so the
					// next run still sees no config.
					if (!bConfigExist) {
						// 无法获得配置文件；不能进行自动更新。
						m_sError = "\u4E0D\u80FD\u4ECE\u670D\u52A1\u5668\u53D6\u5F97 \u81EA\u52A8\u66F4\u65B0\u53C2\u6570,\u4E0D\u80FD\u8FDB\u884C\u81EA\u52A8\u66F4\u65B0!";
						cFile.delete();
						iResult = 0xE001;
					} else {
						// 无法获得配置文件；采用本地配置进行自动更新。
						m_sTotalResult = "\u4E0D\u80FD\u4ECE\u670D\u52A1\u5668\u53D6\u5F97 \u81EA\u52A8\u66F4\u65B0\u53C2\u6570,\u91C7\u7528\u672C\u5730\u914D\u7F6E\u8FDB\u884C\u81EA\u52A8\u66F4\u65B0!";
						iResult = 1;
					}
					return iResult;
				}
				cUpdateIni.close();
				cTmpFile.renameTo(cFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				m_sError = e.getLocalizedMessage();
				iResult = 0xE001;
				return iResult;
			} catch (IOException e) {
				e.printStackTrace();
				m_sError = e.getLocalizedMessage();
				iResult = 0xE001;
				return iResult;
			}
			return iResult;
		}

	}

	/**
	 * Executor IDs for the map, photo and detail calls; onREBegin and onREDone dispatch on them.
	 */
	private static final int ID_GETPERSONMAP = 1201;
	private static final int ID_GETEVENTMAP = 1101;
	private static final int ID_GETPHOTO = 1301;
	private static final int ID_GETEVENTDETAIL = 1401;

	
	/**
	 * JSON text shared with the page. It holds the last built map data, which getPersonDetail,
	 * getEventDetail and onActivityResult request 40 read. Request 20 overwrites it with the
	 * returned obj extra.
	 */
	String sResult = "";
	String sRsKey = "";
	/**
	 * Center coordinates used both in the query text and in the JSON center; getCenterGPS and
	 * getGpsPos set them.
	 */
	public double m_dblLat = 0.0;
	public double m_dblLng = 0.0;
	boolean isInit = true;

	public String mEventID = "";
	public int mRange = 1;

	/**
	 * 中心点信息
	 */
	public String m_centerName = "";
	public String m_centerPhone = "";
	public String m_centerPhoto = "";
	public String m_centerUserType = "";
	public String m_centerOrg = "";

	
	public String getCenterGPS() {
		// Returns {"key":"center","value":{...}} with the current position plus the offsets. A 0,0
		// fix gives a toast and fixed fallback coordinates instead. The user's phone goes under a
		// different key here than in the map center object.
		JSONObject jsonObject = new JSONObject();
		
		double dblLat = 0, dblLng = 0;
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();

		if (ClientKernel.getMobile().getGPSInfo(cGPSInfo) && cGPSInfo != null) {
			dblLat = cGPSInfo.Latitude;
			dblLng = cGPSInfo.Longitude;
		}

		m_dblLat = dblLat;
		m_dblLng = dblLng;
		if (m_dblLat == 0 && m_dblLng == 0) {
			PublicTools.displayToast("无法获取gps位置信息");
			m_dblLat = 22.549175;
			m_dblLng = 114.044102;
		}
		JSONObject centerObject = new JSONObject();
		try {
			centerObject.put("\u7EAC\u5EA6", m_dblLat+ PublicTools.latOffset);
			centerObject.put("\u7ECF\u5EA6", m_dblLng+ PublicTools.lngOffset);
			centerObject.put("\u5355\u4F4D", m_centerOrg);
			centerObject.put("\u59D3\u540D", m_centerName);
			centerObject.put("\u4EBA\u5458\u7C7B\u578B", m_centerUserType);
			centerObject.put("\u7167\u7247\u5730\u5740", m_centerPhoto);
			centerObject.put("\u624B\u673A", m_centerPhone);
			jsonObject.put("key", "center");
			jsonObject.put("value", centerObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public void getGpsPos() {
		// Uses the same position logic as getCenterGPS. It then starts the person map query for
		// user type "执法人员" and the event map query for every other type.
		double dblLat = 0, dblLng = 0;
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();

		if (ClientKernel.getMobile().getGPSInfo(cGPSInfo) && cGPSInfo != null) {
			dblLat = cGPSInfo.Latitude;
			dblLng = cGPSInfo.Longitude;
		}

		m_dblLat = dblLat;
		m_dblLng = dblLng;
		if (m_dblLat == 0 && m_dblLng == 0) {
			PublicTools.displayToast("无法获取gps位置信息");
			m_dblLat = 22.549175;
			m_dblLng = 114.044102;
		}
		String sUserType = ClientKernel.getKernel().getUserType();

		if ("执法人员".equals(sUserType))
			getPersonMap();
		else
			getEventMap();
	}

	private void getPersonMap() {
		System.out.println("getmap");
		GetPersonMapExecutor cExecutor = new GetPersonMapExecutor(this, 0);
		cExecutor.setID(ID_GETPERSONMAP);
		cExecutor.start();
	}

	private void getEventMap() {
		System.out.println("getmap");
		GetEventMapExecutor cExecutor = new GetEventMapExecutor(this, 0);
		cExecutor.setID(ID_GETEVENTMAP);
		cExecutor.start();
	}

	class GetEventMapExecutor extends AndroidRPCThreadExecutor {

		public GetEventMapExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), ClientMainActivity.this, iProc,
					nFlags);
		}

		@Override
		protected int internalRun() {
			// Uses query 3003 with an empty org for type "基层单元巡查人员", and 3011 with the user's org
			// otherwise. The query text is comma-separated key=value pairs, for example
			// lng=1.5,lat=2.5,org=,road=,range=1.
			int QryID = 3003;
			String sOrg = ClientKernel.getKernel().getUserOrg();
			String userType = ClientKernel.getKernel().getUserType();
			if (!"基层单元巡查人员".equals(userType)) {
				QryID = 3011;
			} else {
				sOrg = "";
			}
			int iResult = -1;
			StringBuffer sErrMsg = new StringBuffer();
			try {
				if (ClientKernel.getKernel() != null) {
					BPowerPacket packet = new BPowerPacket();
					System.out.println("the org is " + sOrg);
					String queryText = "lng=" + m_dblLng + ",lat=" + m_dblLat
							+ ",org=" + sOrg + ",road=" + "" + ",range="
							+ mRange;
					iResult = m_dbresult.queryDb(this,
							getString(R.string.law_rpc_sever_querymanager),
							getString(R.string.law_rpc_getdata), queryText,
							QryID, sErrMsg);
				} else {
					System.out.println("kernel is null");
				}
			} catch (Exception e) {
				System.out.println("e is " + e.getMessage());
			}
			// The raw queryDb result goes into m_nErrorCode. The return is 0 for any result of 0
			// or more, and 1 otherwise, including when an exception leaves iResult at -1.
			m_nErrorCode = iResult;
			System.out.println("the iResult is " + iResult);
			return iResult >= 0 ? 0 : 1;
		}

	}

	class GetEventDetailExecutor extends AndroidRPCThreadExecutor {
		public GetEventDetailExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), ClientMainActivity.this, iProc,
					nFlags);
		}

		@Override
		protected int internalRun() {
			// Query 9999 takes only eventid, which getEventDetail(String) sets from the matching
			// list entry's _id.
			int QryID = 9999;
			int iResult = -1;
			StringBuffer sErrMsg = new StringBuffer();
			try {
				if (ClientKernel.getKernel() != null) {
					BPowerPacket packet = new BPowerPacket();
					String queryText = "eventid=" + mEventID;
					iResult = m_dbresult.queryDb(this,
							getString(R.string.law_rpc_sever_querymanager),
							getString(R.string.law_rpc_getdata), queryText,
							QryID, sErrMsg);
				} else {
					System.out.println("kernel is null");
				}
			} catch (Exception e) {
				System.out.println("e is " + e.getMessage());
			}
			m_nErrorCode = iResult;
			System.out.println("the iResult is " + iResult);
			return iResult >= 0 ? 0 : 1;
		}

	}

	class GetPersonMapExecutor extends AndroidRPCThreadExecutor {

		public GetPersonMapExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), ClientMainActivity.this, iProc,
					nFlags);
		}

		@Override
		protected int internalRun() {
			// The org is always sent empty, and the user type is added to the text for query 3001.
			String sOrg = ClientKernel.getKernel().getUserOrg();
			sOrg = "";
			int iResult = -1;
			StringBuffer sErrMsg = new StringBuffer();
			try {
				if (ClientKernel.getKernel() != null) {
					BPowerPacket packet = new BPowerPacket();
					String queryText = "lng=" + m_dblLng + ",lat=" + m_dblLat
							+ ",org=" + sOrg + ",usertype="
							+ ClientKernel.getKernel().getUserType()
							+ ",range=" + mRange;
					iResult = m_dbresult.queryDb(this,
							getString(R.string.law_rpc_sever_querymanager),
							getString(R.string.law_rpc_getdata), queryText,
							3001, sErrMsg);
				} else {
					System.out.println("kernel is null");
				}
			} catch (Exception e) {
				System.out.println("e is " + e.getMessage());
			}

			// Any error text is kept in sHint; the result handling then matches the event map
			// executor.
			if (sErrMsg.length() > 0) {
				sHint = sErrMsg.toString();
			}

			m_nErrorCode = iResult;
			System.out.println("the iResult is " + iResult);
			return iResult >= 0 ? 0 : 1;
		}

	}

	String sHint = "";

	/**
	 * 获取照片
	 */
	private String m_sPhone = "";
	/**
	 * Attachment name passed to GetAttach; m_sPhone is the key the page receives with the image.
	 */
	private String m_sPhoto = "";
	public void getPhoto(String sPhone, String sPhoto){
		System.out.println("main getphoto");
		m_sPhone = sPhone;
		m_sPhoto = sPhoto;

		// createPhoto must open m_cPhotoStream before the executor starts, because
		// GetPhotoExecutor writes the download into that stream.
		createPhoto();
		GetPhotoExecutor cExecutor = new GetPhotoExecutor(this, 0);
		cExecutor.setID(ID_GETPHOTO);
		cExecutor.start();

	}

	private String m_sLocalFile;
	private File m_cTempFile;
	private OutputStream m_cPhotoStream;

	public void createPhoto() {
		// Recreates an empty PATH_BPOWER/dir_img/picture.jpg on every call, so all photo downloads
		// share one file. Failures are only shown as toasts.
		String sLocalPath = PublicTools.PATH_BPOWER + "dir_img/";
		File cPath = new File(sLocalPath);
		if (!cPath.exists())
			cPath.mkdir();
		m_sLocalFile = sLocalPath + "picture.jpg";
		m_cTempFile = new File(m_sLocalFile);
		try {
			if (m_cTempFile.exists())
				m_cTempFile.delete();
			m_cTempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			PublicTools
					.displayToast("\u4E0D\u80FD\u521B\u5EFA\u4E34\u65F6\u56FE\u7247\u6587\u4EF6:"
							+ e.getMessage());
		}

		try {
			m_cPhotoStream = new FileOutputStream(m_cTempFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			PublicTools
					.displayToast("\u4E0D\u80FD\u521B\u5EFA\u56FE\u7247\u6D41:"
							+ e.getMessage());
		}
	}

	// 将下载的照片转成base64后交给网页显示
	private void showPhoto() {
		// Reads picture.jpg byte by byte into a buffer and Base64-encodes it with line breaks
		// removed. It then adds a data:image/jpg prefix and passes the result, keyed by m_sPhone,
		// to the page's setClientValue.
		String sLocalPath = PublicTools.PATH_BPOWER + "dir_img/";
		File file = new File(sLocalPath + "picture.jpg");
		if(!file.exists()) {
			PublicTools.displayLongToast("照片不存在");
			return;
		}
		BufferedInputStream inputStream = null; 
		ByteArrayBuffer baf = null;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(file));
			if (inputStream != null) {
				if (inputStream.available() > 0) {
					baf = new ByteArrayBuffer(inputStream.available());
				}
			}
			int data = 0;  
			while ((data = inputStream.read()) != -1) {
				baf.append((byte) data);  
			}  
			Base64Encoder beb64 = new Base64Encoder(null);
				String msg = beb64.encode(baf.toByteArray()).replace("\n", "");
				msg = "data:image/jpg;base64,"+msg;
				
				webViewObject.webView.loadUrl("javascript:setClientValue('" + m_sPhone + "','" + msg + "')");
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
		} catch (IOException e) {  
			e.printStackTrace();  
		} finally {  
			if (inputStream != null) {  
				try {  
					inputStream.close();  
				} catch (IOException e) {  
					e.printStackTrace();  
				}  
			}  
		}  
	}

	/**
	 * 获取照片
	 * 
	 */
	class GetPhotoExecutor extends AndroidRPCThreadExecutor {

		public GetPhotoExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), ClientMainActivity.this, iProc,
					nFlags);
			// The progress dialog is hidden for this executor. The GetAttach result is both
			// m_nTotalResult and the return value, and the error text is copied into m_sError.
			m_bHideProgressDialog = true;
		}

		@Override
		protected int internalRun() {
			StringBuffer sErrMsg = new StringBuffer("");
			m_nTotalResult = MobileWorkManager.GetAttach(this, m_sPhoto, 0,
					m_cPhotoStream, sErrMsg);
			m_sError = sErrMsg.toString();
			return m_nTotalResult;
		}

	}

	public void getPersonDetail(String sPhone) {
		// Searches sResult's list for the entry whose phone matches and opens
		// C011_StaffMainActivity with that entry's name, org and photo; no match does nothing. A
		// missing key makes get throw, and that exception is caught and printed.
		JSONObject resultObject = null;
		try {
			resultObject = new JSONObject(sResult);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			JSONArray listArrray = resultObject.getJSONArray("list");
			for (int i = 0; i < listArrray.length(); i++) {
				JSONObject jsonObject = (JSONObject) listArrray.get(i);
				String tempPhone = (String) jsonObject.get("\u7535\u8BDD");
				if (sPhone.equals(tempPhone)) {
					String name = (String) jsonObject.get("\u59D3\u540D");
					String orgs = (String) jsonObject.get("\u5355\u4F4D");
					String photo = (String) jsonObject.get("\u7167\u7247\u5730\u5740");
					
					Intent intent = new Intent().setClass(
							ClientMainActivity.this,
							C011_StaffMainActivity.class).putExtra(
							"\u59D3\u540D", name);
					intent.putExtra("\u7535\u8BDD", sPhone).putExtra(
							"\u5355\u4F4D", orgs);
					intent.putExtra("\u7167\u7247", photo);
					startActivity(intent);
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showEventDetail() {
		System.out.println("showEventDetail");
		if (m_dbresult.getCursor() != null) {
			System.out.println("cursor is not null");
			m_cRepeatResult = m_dbresult.getCursor();
			m_cRepeatResult.moveToFirst();
			try {
				String[] QueryData = new String[m_cRepeatResult
						.getColumnCount()];
				for (int i = 0; i < m_cRepeatResult.getColumnCount(); i++) {

					String key = m_cRepeatResult.getColumnName(i);
					String value = m_cRepeatResult.getString(i);
					System.out.println("key is " + key + " value is " + value);
					if (value == null)
						value = "";
					QueryData[i] = key + "\":\"" + value;
				}
				Intent intent = new Intent("bpower.mobile.w006200_report",
						Uri.parse(String.format("calltype://%s", "w006999")));
				intent.putExtra("QueryData", QueryData);
				intent.putExtra("bResponse", true);
				intent.putExtra("ReadOnly", true);
				startActivity(intent);
			} catch (Exception e) {
				System.out.println("e is " + e.getMessage());
			}
		}
	}

	// 根据案件编号查出记录号并获取案件详细资料
	public void getEventDetail(String eventID) {
		// Finds the list entry whose field matches eventID, stores its _id in mEventID and starts
		// the detail query. The String casts hold because showEventMap stores every column, _id
		// included, as a string. A JSON error gives a toast; no match does nothing.
		JSONObject resultObject = null;
		try {
			resultObject = new JSONObject(sResult);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			JSONArray listArrray = resultObject.getJSONArray("list");
			for (int i = 0; i < listArrray.length(); i++) {
				JSONObject jsonObject = (JSONObject) listArrray.get(i);
				String tempEventID = (String) jsonObject.get("\u6848\u4EF6\u7F16\u53F7");
				if (eventID.equals(tempEventID)) {
					mEventID = (String) jsonObject.get("_id");
					getEventDetail();
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			PublicTools.displayLongToast("无法获取案件详细信息");
		}
	}

	private void getEventDetail() {
		System.out.println("GetEventDetailExecutor");
		GetEventDetailExecutor cExecutor = new GetEventDetailExecutor(this, 0);
		cExecutor.setID(ID_GETEVENTDETAIL);
		cExecutor.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Request 20 parses the result extra into sRsKey and sResult, then replaces sResult
			// with the obj extra. The local result string, not the field, is what goes to
			// setDataToClient.
			if (requestCode == 20 && resultCode == RESULT_OK) {
				String sResult = data.getStringExtra("result");
				JSONObject resultObject = null;
				try {
					resultObject = new JSONObject(sResult);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					sRsKey = resultObject.getJSONObject("key").toString();
					this.sResult = resultObject.getJSONObject("value")
							.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("result is " + sResult);
				this.sResult = data.getStringExtra("obj");
				System.out.println("setDataToClient");
				webView.loadUrl("javascript:setDataToClient('" + sResult + "')");
			} else if (requestCode == 40 && resultCode == RESULT_OK) {
				// Request 40 takes pos (default 0) and centers the page map on that element of
				// sResult's list.
				int pos = data.getIntExtra("pos", 0);
				try {
					JSONObject resultObject = new JSONObject(sResult);
					JSONArray listArrray = resultObject.getJSONArray("list");
					JSONObject jsonObject = (JSONObject) listArrray.get(pos );
					System.out.println(jsonObject.toString());
					webView.loadUrl("javascript:setMarkerCenter('"
							+ jsonObject.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
