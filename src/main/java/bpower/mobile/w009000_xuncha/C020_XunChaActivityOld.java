/*
 * Runs a patrol screen that loads the user's recent unfinished patrol plans into a spinner, shows
 * the selected plan's checkpoints in a grid, and lets the user start or end a patrol, photograph
 * checkpoints and open report screens. Every server round trip goes through
 * GetParamOrSubmitExecutor: internalRun picks a branch by call id and reports back through
 * sendUserMessage, onREUser and handleGui, which update the views and often start the next call (1
 * loads plans, 3 loads checkpoints, 4 starts, 6 then 7 end, 2 submits a photo). Starting a patrol
 * starts C020_XunChaService on a repeating alarm and saves the running flag and plan id in the
 * "xuncha" preferences, which the plan load reads back to restore the running state. While a
 * patrol runs, two java.util.Timer loops work alongside: one adds GPS distance to the selected
 * plan, the other ends the patrol at the configured end time. The parallel plan arrays and
 * m_positon are shared by all of these paths.
 */
package bpower.mobile.w009000_xuncha;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.common.delphi.Delphi;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerCode;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileManager;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click, spinner-selection and grid-click listener, so onClick,
 * onItemSelected and onItemClick tell their sources apart by view id.
 */
public class C020_XunChaActivityOld extends BPowerRPCActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	/**
	 * INI file read by iniCombox; only its "天气" section (a Count key plus keys 1..Count) is used
	 * here.
	 */
	private static final String FaultParam = PublicTools.PATH_BPOWER
			+ "BPFaultParam.ini";
	/**
	 * Directory where resized check-in photos are written; onItemClick creates it if missing
	 * before the camera is launched.
	 */
	private  static final String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";

	/**
	 * Intent for C020_XunChaService, built once in onCreate and given fresh extras by
	 * startServiceXuncha each time a patrol starts.
	 */
	private Intent m_intentservice;
	private AlarmManager m_alarmManager;// 闹钟服务
	/**
	 * Replaced in startServiceXuncha with a FLAG_UPDATE_CURRENT intent carrying the plan extras;
	 * stopServiceXuncha cancels whichever instance is current.
	 */
	private PendingIntent m_pendingIntent;

	/**
	 * Parallel arrays filled in handleGui call 1. Index 0 is the local default entry with id
	 * "000", index i >= 1 is the i-th row of the plan query, and every index matches a spinner
	 * position.
	 */
	private String[] aryjihua, arykaishishijian, aryjieshushijian,
			aryjihuaid;
	/**
	 * Per-plan report period in seconds, where 0 in the query becomes m_ijihuazhouqi, and per-plan
	 * state, where 1 means finished and blocks starting.
	 */
	private int[] aryjihuazhouqi, aryjihuazhuangtai;
	private double[] aryxunchajuli;
	/**
	 * Index of the selected plan in the parallel arrays. Only refreshGvQianDaoDian assigns it, so
	 * it follows the spinner once the checkpoint load for that selection has been requested.
	 */
	private int m_positon;
	/**
	 * Target photo size for check-in pictures; call 1 replaces these defaults with the user
	 * properties or the parsed "全局参数.照片分辨率" value.
	 */
	private int m_width = 640;
	private int m_height = 480;
	private final String PREFERENCE_NAME = "xuncha";
	/**
	 * Count shown in the event label; call 3 sets it from a count query, and each child report
	 * activity that returns result code 20 adds one.
	 */
	private int m_shijiancount;
	/**
	 * Raw end-of-patrol time text from "全局参数.巡查结束时间", kept only for the five-minute warning
	 * message.
	 */
	private String m_sjieshushijian;
	/**
	 * Checkpoint id taken from the tapped grid item; onActivityResult needs it after the camera
	 * returns to name the background task and fill the check-in call.
	 */
	private String m_qiandaodianbianhao = "";
	/**
	 * Absolute end time built in call 1 from the server date and m_sjieshushijian. While it is
	 * null, both end-timer methods return at once, so no automatic ending happens.
	 */
	private Date m_jieshushijian;
	/**
	 * "PlanId" extra from the launching intent. When present, loading the checkpoints of an
	 * unfinished plan ends that plan immediately instead of starting it.
	 */
	private String m_PlanID;
	/**
	 * Check-in submit mode from "全局参数.提交方式": "1" asks the user, "2" submits as a background task,
	 * and any other value submits directly.
	 */
	private String m_submittype = "1";
	/**
	 * Fallback report period in seconds, used for the default entry and for plans whose period is
	 * 0; call 1 reads it from "全局参数.默认计划周期" with 120 as default.
	 */
	private int m_ijihuazhouqi = 120;
	/**
	 * Last GPS point counted toward the patrol distance. Values below 1.0 mean no base point yet,
	 * so the next valid fix becomes the base.
	 */
	double m_dLat = 0.0;
	double m_dLng = 0.0;
	/**
	 * User type read in call 1; the value "道路监理单位" swaps which query buttons are shown when the
	 * plans arrive.
	 */
	private String m_syonghuleixing = "";

	/**
	 * 巡查距离增加时，触发的消息类型
	 */
	private static final int MSG_UPDATETIP = 1;

	/**
	 * End-of-patrol timer. A cancelled java.util.Timer or TimerTask cannot be scheduled again,
	 * which is why the stop method nulls both and the start method recreates them.
	 */
	private Timer timer_endxuncha;
	/**
	 * Runs on the timer thread, so it only computes and posts to handler_endxuncha; the UI work
	 * happens on the handler's thread.
	 */
	private TimerTask timerTask_endxuncha = new TimerTask() {
		public void run() {
			prc_task_endxuncha(); // 执行计划中的任务
		}
	};

	/**
	 * Receives the end-timer's results: what 1 ends the patrol, what 2 shows the five-minute
	 * warning. A warning is posted on each one-minute tick while fewer than five minutes remain.
	 */
	private Handler handler_endxuncha = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					endxuncha();
					break;
				case 2:
					PublicTools
					.showMessage(
							String.format(
									"巡查离结束时间："
											+ "%s"
											+ "还有5分钟，请尽快结束，否则将自动结束巡查",
									m_sjieshushijian), "巡查结束提醒");
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Schedules prc_task_endxuncha after delay ms and then every period ms. Callers pass 60000 for
	 * both, so the end time is checked once a minute.
	 */
	private void startTimer_endxuncha(int delay, int period) {
		if (m_jieshushijian == null)
			return;

		if (timer_endxuncha == null) {
			timer_endxuncha = new Timer();
		}

		if (timerTask_endxuncha == null) {
			timerTask_endxuncha = new TimerTask() {
				public void run() {
					prc_task_endxuncha(); // 执行计划中的任务
				}
			};
		}
		// schedule throws if the task was already scheduled or the timer was cancelled; the catch
		// throws both away and retries once with new instances.
		if (timer_endxuncha != null && timerTask_endxuncha != null) {
			try {
				timer_endxuncha.schedule(timerTask_endxuncha, delay, period);
			} catch (Exception e1) {
				stopTimer_endxuncha();
				startTimer_endxuncha(delay, period);
			}
		}
	}

	/**
	 * Guarded by m_jieshushijian like the start method, so with no end time configured nothing is
	 * cancelled here.
	 */
	private void stopTimer_endxuncha() {
		if (m_jieshushijian == null)
			return;
		if (timer_endxuncha != null) {
			timer_endxuncha.cancel();
			timer_endxuncha = null;
		}
		if (timerTask_endxuncha != null) {
			timerTask_endxuncha.cancel();
			timerTask_endxuncha = null;
		}
	}

	/**
	 * Turns the time left into a message for handler_endxuncha, using the server clock rather than
	 * the device clock.
	 */
	private void prc_task_endxuncha() {
		if (ClientKernel.getKernel() == null)
			return;
		if (m_jieshushijian == null)
			return;
		Date curservertime = PublicTools.getServerTime_Date();

		// 距离巡查结束时间的剩余分钟数
		long mins = 5;
		// If the server time call fails, mins stays 5, which falls in neither branch, so a failed
		// lookup neither warns nor ends the patrol.
		try {
			// Division truncates toward zero. With 3.5 minutes left this gives 3 and posts the
			// warning. With 40 seconds left, or any time already past, it gives 0 or less and
			// posts the end.
			mins = (m_jieshushijian.getTime() - curservertime.getTime()) / (60 * 1000);
		} catch (Exception e) {
		}
		if (mins <= 0) {
			Message message = new Message();
			message.what = 1;
			handler_endxuncha.sendMessage(message);
		} else if (mins < 5) {
			Message message = new Message();
			message.what = 2;
			handler_endxuncha.sendMessage(message);
		}
	}

	/**
	 * Distance timer. It is started by handleGui call 4 with the period from "全局参数.计算周期" and
	 * stopped by endxuncha, onBackPressed and onDestroy.
	 */
	private Timer timer;
	private TimerTask timerTask = new TimerTask() {
		public void run() {
			prc_task(); // 执行计划中的任务
		}
	};

	/**
	 * Passes the distance accumulated by prc_task to setXunchajuli on the handler's thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATETIP:
				setXunchajuli(aryxunchajuli[m_positon]);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Unlike the end timer, this schedule has no retry, so calling it while the task is already
	 * scheduled throws to the caller.
	 */
	private void startTimer(int delay, int period) {
		if (timer == null) {
			timer = new Timer();
		}

		if (timerTask == null) {
			timerTask = new TimerTask() {
				public void run() {
					prc_task(); // 执行计划中的任务
				}
			};
		}
		if (timer != null && timerTask != null) {
			timer.schedule(timerTask, delay, period);
		}
	}

	/**
	 * Cancels and forgets both objects so that the next startTimer builds a new pair.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Reads the current GPS fix, adds the distance moved since the last counted point to
	 * aryxunchajuli[m_positon], and posts MSG_UPDATETIP.
	 */
	private void prc_task() {
		if (ClientKernel.getKernel() == null)
			return;

		PublicTools.logDebug("巡查","正在获取gps坐标...");
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
		ClientKernel.getMobile().getGPSInfo(cGPSInfo);

		double dLat = cGPSInfo.Latitude;
		double dLng = cGPSInfo.Longitude;
		// Accepts only coordinates strictly between 0 and 360, so a zero position with no fix, or
		// any negative value, is dropped for this tick.
		if (dLat <= 0.0 || dLat >= 360.0 || dLng <= 0.0 || dLng >= 360.0)
			return;

		// The first valid fix only sets the base point; the distance to itself is 0, which the
		// threshold check below then discards.
		if (m_dLat < 1.0 || m_dLng < 1.0) {
			m_dLat = dLat;
			m_dLng = dLng;
		}

		// Location.distanceBetween writes the distance in meters into results[0].
		float[] results = new float[1];
		Location.distanceBetween(m_dLat, m_dLng, dLat, dLng, results);
		double dis = results[0];
		// Minimum movement in meters that counts, read from "全局参数.有效距离"; a missing or non-numeric
		// value keeps 1.
		int ivaliddis = 1;
		try {
			ivaliddis = Integer.valueOf(ClientKernel.getKernel()
					.getUserPropertyStr("全局参数.有效距离"));
		} catch (Exception e) {
		}
		// The base point moves only when the movement counts. With a threshold of 20, steps of 15
		// m and then 10 m in the same direction add nothing on the first tick and 25 m on the
		// second, because both are measured from the same base.
		if (dis <= ivaliddis)
			return;
		m_dLng = dLng;
		m_dLat = dLat;
		aryxunchajuli[m_positon] += dis;
		Message message = new Message();
		message.what = MSG_UPDATETIP;
		handler.sendMessage(message);
	}

	/**
	 * Callback for messages from the executor. Subtracting 100 maps the what values internalRun
	 * sends (callId + 100) back to the call ids handleGui switches on; the bare 100 used on cancel
	 * becomes 0, which shows a toast.
	 */
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		Message msgdata = new Message();
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);
	}

	/**
	 * In every call branch, arg1 0 carries the result, -1 carries an error text for a dialog, and
	 * 1 carries progress text for the title bar.
	 */
	private void handleGui(Message message) {
		switch (message.what) {
		case 0:
			PublicTools.displayLongToast((String) message.obj);
			break;
		case 1: {
			switch (message.arg1) {
			// Plan list arrived as a cursor. Arrays get one extra slot so that index 0 is the
			// default plan "000"; with two rows they have length 3 and rows land at 1 and 2.
			case 0: {// 查询计划
				PublicTools.setActivityTitle(this, R.string.c020_app_name);
				// Supervision users get the road-case query button in place of the violation
				// button, and two layout sections are hidden.
				if ("道路监理单位".equals(m_syonghuleixing)) {
					((Button) findViewById(R.id.c020_bdaoluanjianchaxun))
							.setVisibility(View.VISIBLE);
					((Button) findViewById(R.id.c020_bweifaanjian))
							.setVisibility(View.GONE);
					findViewById(R.id.c020_llxuncha3).setVisibility(View.GONE);
					findViewById(R.id.c020_llxuncha4).setVisibility(View.GONE);
				}
				Spinner spjihua = ((Spinner) findViewById(R.id.c020_spjihua));
				if (message.obj != null) {
					Cursor cursor = (Cursor)message.obj;
					int icount = cursor.getCount();
					aryjihua = new String[icount + 1];
					aryjihuaid = new String[icount + 1];
					aryjihuazhouqi = new int[icount + 1];
					arykaishishijian = new String[icount + 1];
					aryjieshushijian = new String[icount + 1];
					aryjihuazhuangtai = new int[icount + 1];
					aryxunchajuli = new double[icount + 1];
					// Both branches fill slot 0 the same way; with no rows, the spinner holds only
					// the default entry.
					if (icount > 0) {
						if(cursor.moveToFirst()){
							aryjihuaid[0] = "000";
							aryjihua[0] = "新默认计划";
							aryjihuazhouqi[0] = m_ijihuazhouqi;
							arykaishishijian[0] = "";
							aryjieshushijian[0] = "";
							aryjihuazhuangtai[0] = 0;
							aryxunchajuli[0] = 0.0;
							// Cursor columns follow call 1's select list: 0 id, 1 name, 2 state, 3
							// period, 4 start, 5 end, 6 distance. The label becomes id_name.
							for (int i = 1; i < icount + 1; i++) {
								aryjihuaid[i] = cursor.getString(0) == null ? "" : cursor.getString(0);
								aryjihua[i] = cursor.getString(1) == null ? "" : cursor.getString(1);
								aryjihua[i] = String.format("%s_%s", aryjihuaid[i], aryjihua[i]);
								aryjihuazhouqi[i] = cursor.getInt(3) == 0 ? m_ijihuazhouqi : cursor.getInt(3);
								arykaishishijian[i] = cursor.getString(4) == null ? "" : cursor.getString(4);
								aryjieshushijian[i] = cursor.getString(5) == null ? "" : cursor.getString(5);
								aryjihuazhuangtai[i] = cursor.getInt(2);
								aryxunchajuli[i] = cursor.getDouble(6);
								if ("".equals(aryjihua[i])) {
									aryjihua[i] = aryjihuaid[i];
								}
								if (!cursor.moveToNext()) {
									break;
								}
							}
						}
					}else{
						aryjihuaid[0] = "000";
						aryjihua[0] = "新默认计划";
						aryjihuazhouqi[0] = m_ijihuazhouqi;
						arykaishishijian[0] = "";
						aryjieshushijian[0] = "";
						aryjihuazhuangtai[0] = 0;
						aryxunchajuli[0] = 0.0;
					}
					ArrayAdapter<String> aajihua = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item,
							aryjihua);
					aajihua.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spjihua.setAdapter(aajihua);
					// Reselects the plan id saved in the "计划编号" preference (set when a patrol
					// starts, on back press, and reset to "000" on end); if not found, the default
					// entry at 0 is used.
					int pos = PublicTools.findArrayStartString(aryjihua,
							PublicTools.getKeyValue(this, PREFERENCE_NAME,
									"计划编号"));
					if (pos < 0) {
						pos = 0;
					}
					System.out.println("aryjihua is " + aryjihua[pos]);
					// Setting the selection and the listener leads to onItemSelected for this
					// position, which calls refreshGvQianDaoDian and so sets m_positon and loads
					// the checkpoints.
					spjihua.setSelection(pos);
					spjihua.setOnItemSelectedListener(this);

					setKaishishijian(arykaishishijian[pos]);
					setJieshushijian(aryjieshushijian[pos]);
					setXunchajuli(aryxunchajuli[pos]);

					System.out.println("pos is " + pos);
					System.out.println("the state is "
							+ PublicTools.getState(this, PREFERENCE_NAME,
									getString(R.string.c020_fuwuzhuangtai)));
					// A saved running flag together with a real plan (pos > 0) means a patrol is
					// still active from an earlier session, so the screen is put back into ending
					// mode and the end-time check is resumed.
					if (PublicTools
							.getState(this, PREFERENCE_NAME,
									getString(R.string.c020_fuwuzhuangtai))
							&& pos > 0) {
						((Button) findViewById(R.id.c020_bstart))
								.setText(R.string.c020_jieshuxuncha);
						setEnable(true);
						// 启动定时器判断，巡查计划时间结束
						startTimer_endxuncha(60 * 1000, 60 * 1000);
					} else {
						((Button) findViewById(R.id.c020_bstart))
								.setText(R.string.c020_kaishixuncha);
						setEnable(false);
					}
				}

			}
				break;
			case -1:
				PublicTools.setActivityTitle(this, R.string.c020_app_name);
				PublicTools.showMessage(this, (String) message.obj, "查询出错");
				break;
			// Progress text from the worker thread is shown as the activity title; each result or
			// error branch restores the app name.
			case 1:
				PublicTools.setActivityTitle(this, (String) message.obj);
				break;
			}
		}
			break;
		// Check-in call finished; reloading the checkpoints refreshes the grid icons and status
		// text for the current plan.
		case 2: {
			switch (message.arg1) {
			case 0:
				refreshGvQianDaoDian(m_positon);
				break;
			case -1:
				PublicTools.setActivityTitle(this, R.string.c020_app_name);
				PublicTools.showMessage(this, (String) message.obj, "提交签到数据出错");
				break;
			case 1:
				PublicTools.setActivityTitle(this, (String) message.obj);
				break;
			}
		}
			break;
		case 3: {
			switch (message.arg1) {
			// Checkpoints and event count for the plan at m_positon. arg2 is the count from the
			// first query in call 3.
			case 0: {
				PublicTools.setActivityTitle(this, R.string.c020_app_name);
				m_shijiancount = message.arg2;
				setShijiangeshu(m_shijiancount);
				GridView gvqiandaodian = (GridView) findViewById(R.id.c020_gvqiandaodian);
				Cursor cursor = (Cursor) message.obj;
				if (message.obj != null) {
					int icount = cursor.getCount();
					if (icount > 0) {
						ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
						if(cursor.moveToFirst()){
							for (int i = 0; i < icount; i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ItemText", cursor.getString(0));
								map.put("ItemText2", cursor.getString(1));
								// Column 4 is 签到点状态; 1 shows the checked-in icon and text, and any
								// other value shows it as pending.
								if (cursor.getInt(4) == 1) {
									map.put("ItemImage", R.drawable.icon_qian);
									map.put("ItemText3", "签到完成");
								} else {
									map.put("ItemImage", R.drawable.icon);
									map.put("ItemText3", "未签到");
								}
								lstImageItem.add(map);
								if (!cursor.moveToNext()) {
									break;
								}
							}
						}

						SimpleAdapter aaqiandao = new SimpleAdapter(this,
								lstImageItem, R.layout.c020_qiandao_item,
								new String[] { "ItemImage", "ItemText",
										"ItemText2", "ItemText3" }, new int[] {
										R.id.c020_itemimge,
										R.id.c020_itemtitle,
										R.id.c020_itemtitle2,
										R.id.c020_itemtitle3 });
						gvqiandaodian.setAdapter(aaqiandao);
						gvqiandaodian.setOnItemClickListener(this);
						gvqiandaodian.setVisibility(View.VISIBLE);
						TextView tv = (TextView)findViewById(R.id.c020_txtqiandaodian);
						tv.setVisibility(View.VISIBLE);
					} else {
						gvqiandaodian.setVisibility(View.GONE);
						TextView tv = (TextView)findViewById(R.id.c020_txtqiandaodian);
						tv.setVisibility(View.GONE);
					}
				}
				// After loading the checkpoints of an unfinished real plan, the screen either ends
				// it at once (when opened with a PlanId extra) or starts it through call 4 if no
				// patrol is already running. Loading a plan can therefore begin a patrol without
				// pressing the start button.
				if(m_positon>0){
					if(aryjihuazhuangtai[m_positon]==0){//计划未结束，启动巡查记录轨迹服务
						if (m_PlanID != null && !"".equals(m_PlanID)) {
							endxuncha();
						}else{
							boolean bservering = PublicTools.getState(this,PREFERENCE_NAME,getString(R.string.c020_fuwuzhuangtai));
							((Button) findViewById(R.id.c020_bstart)).setEnabled(aryjihuazhuangtai[m_positon] == 0);
							if(!bservering){
								GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
								cExecutor.setParam("计划编号", aryjihuaid[m_positon]);
								cExecutor.setParam("计划完成", 0);
								cExecutor.setID(4);
								cExecutor.setCallId(4);
								cExecutor.setTaskSubmit(false);
								cExecutor.start();
							}
						}
					}else{//计划已结束
						((Button) findViewById(R.id.c020_bstart)).setEnabled(aryjihuazhuangtai[m_positon] == 0);
					}
				}else{
					((Button) findViewById(R.id.c020_bstart)).setEnabled(aryjihuazhuangtai[m_positon] == 0);
				}
			}
				break;
			case -1:
				PublicTools.setActivityTitle(this, R.string.c020_app_name);
				PublicTools.showMessage(this, (String) message.obj, "查询签到点出错");
				break;
			case 1:
				PublicTools.setActivityTitle(this, (String) message.obj);
				break;
			}
		}
			break;
		case 4: {
			switch (message.arg1) {
			case 0: {
				PublicTools.setActivityTitle(this, R.string.c020_app_name);
				// Nothing starts for an id of "000" or empty. The id seen here may already be the
				// one the server returned in call 4, since internalRun writes it into
				// aryjihuaid[m_positon] before replying.
				if ("000".equals(aryjihuaid[m_positon])
						|| "".equals(aryjihuaid[m_positon])) {

				} else {
					setKaishishijian(arykaishishijian[m_positon]);
					setXunchajuli(aryxunchajuli[m_positon]);
					startServiceXuncha();// 启动服务
					// 每隔一段时间计算一次距离
					int n = 10;
					// Distance is sampled every n seconds, with n from "全局参数.计算周期" or 10 when it
					// is missing or not a number; both delay and period use it.
					if (ClientKernel.getKernel() != null) {
						try {
							n = Integer.valueOf(ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.计算周期"));
						} catch (Exception e) {
						}
					}

					startTimer(n * 1000, n * 1000);
					startTimer_endxuncha(60 * 1000, 60 * 1000);
				}

			}
				break;
			// A failed start closes the activity once the user dismisses the dialog.
			case -1: {
				PublicTools.setActivityTitle(this, R.string.c020_app_name);
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
						"信息").setIcon(R.drawable.information).setMessage(
						(String) message.obj).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								C020_XunChaActivityOld.this.finish();// 关闭Activity
							}
						}).create();// 创建对话框
				dialog.show();// 显示对话框
			}

				break;
			case 1:
				PublicTools.setActivityTitle(this, (String) message.obj);
				break;
			}
		}
			break;
		// Unchecked checkpoints of the plan were counted: none gives completion state 1, any gives
		// 2. The buttons are reset to start mode before the end is submitted.
		case 6: {
			switch (message.arg1) {
			case 0: {
				PublicTools.setActivityTitle(this, R.string.c020_app_name);
				int state = 1;// 默认为完成
				if (message.obj != null) {
					Cursor cursor = (Cursor) message.obj;
					int cursorcount = cursor.getCount();
					if (cursorcount > 0) {
						state = 2;// 表示未完成
					}
				}
				((Button) findViewById(R.id.c020_bstart))
						.setText(R.string.c020_kaishixuncha);
				// 可以编辑
				setEnable(false);
				// The end of the patrol is submitted as call 7. Its reply is handled in case 7,
				// which stops the service once the end is accepted.
				GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
						this, 0);
				cExecutor.setParam("计划编号", aryjihuaid[m_positon]);
				cExecutor.setParam("计划完成", state);// 1表示完成，2表示未完成
				cExecutor.setID(7);
				cExecutor.setCallId(7);
				cExecutor.setTaskSubmit(false);
				cExecutor.start();
			}

				break;
			case -1:
				PublicTools.setActivityTitle(this, R.string.c020_app_name);
				PublicTools.showMessage(this, (String) message.obj, "查询出错");
				break;
			case 1:
				PublicTools.setActivityTitle(this, (String) message.obj);
				break;
			}
		}
			break;
		// End accepted. Call 7 already set the plan's state to 1 and its end time, so the start
		// button becomes disabled for this plan.
		case 7: {
			switch (message.arg1) {
			case 0:
				PublicTools.setActivityTitle(this, R.string.c020_app_name);
				// 结束服务
				stopServiceXuncha();
				setJieshushijian(aryjieshushijian[m_positon]);
				setXunchajuli(aryxunchajuli[m_positon]);
				((Button) findViewById(R.id.c020_bstart))
						.setEnabled(aryjihuazhuangtai[m_positon] == 0);

				break;
			case -1:
				PublicTools.setActivityTitle(this, R.string.c020_app_name);
				PublicTools.showMessage(this, (String) message.obj, "查询出错");
				break;
			case 1:
				PublicTools.setActivityTitle(this, (String) message.obj);
				break;
			}
		}
			break;
		}
	}

	/**
	 * Puts the screen in running mode, starts the service with the plan id, distance and weather,
	 * and registers a repeating alarm that fires the service every report period.
	 */
	private void startServiceXuncha() {
		((Button) findViewById(R.id.c020_bstart))
				.setText(R.string.c020_jieshuxuncha);
		setEnable(true);
		((Button) findViewById(R.id.c020_bstart)).setEnabled(true);
		m_intentservice.putExtra("计划编号", aryjihuaid[m_positon]);// 计划id传入service
		m_intentservice.putExtra("巡查距离", aryxunchajuli[m_positon]);// 巡查里程传入service
		m_intentservice.putExtra("天气", getSpText(R.id.c020_sptianqi));
		startService(m_intentservice);// 启动服务
		// FLAG_UPDATE_CURRENT makes the pending intent carry the extras just set, so the alarm
		// delivers the current plan to the service.
		m_pendingIntent = PendingIntent.getService(this, 0, m_intentservice, PendingIntent.FLAG_UPDATE_CURRENT);
		// A period of 0 or less falls back to m_ijihuazhouqi; a period of 120 gives an alarm
		// interval of 120000 ms.
		int miao = aryjihuazhouqi[m_positon];// 获取计划上报周期
		if (miao <= 0) {
			miao = m_ijihuazhouqi;
		}
		// The saved plan id and the running flag are what handleGui call 1 reads to restore the
		// running state when the screen is opened again.
		PublicTools.setKeyValue(this, PREFERENCE_NAME, "计划编号",
				aryjihuaid[m_positon]);
		// 启动计划
		m_alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, miao * 1000,
				miao * 1000, m_pendingIntent);
		PublicTools.setState(this, PREFERENCE_NAME,
				getString(R.string.c020_fuwuzhuangtai), true);
	}

	/**
	 * Undoes startServiceXuncha: clears the running flag, resets the saved plan to "000", cancels
	 * the alarm and stops the service.
	 */
	private void stopServiceXuncha() {
		PublicTools.setState(this, PREFERENCE_NAME,
				getString(R.string.c020_fuwuzhuangtai), false);
		PublicTools.setKeyValue(this, PREFERENCE_NAME, "计划编号", "000");
		// 结束计划
		m_alarmManager.cancel(m_pendingIntent);
		m_pendingIntent.cancel();
		// 结束服务
		stopService(m_intentservice);
	}

	/**
	 * true means a patrol is running: the checkpoint grid and action buttons are enabled, and the
	 * plan spinner is locked so the selection cannot change mid-patrol.
	 */
	private void setEnable(boolean enable) {
		((GridView) findViewById(R.id.c020_gvqiandaodian)).setEnabled(enable);
		((Spinner) findViewById(R.id.c020_spjihua)).setEnabled(!enable);
		((Button) findViewById(R.id.c020_bbaozhang)).setEnabled(enable);
		((Button) findViewById(R.id.c020_bshijiandengji)).setEnabled(enable);
		((Button) findViewById(R.id.c020_bweifaanjian)).setEnabled(enable);
		((Button) findViewById(R.id.c020_byongdubaogao)).setEnabled(enable);
		((Button) findViewById(R.id.c020_bmanxingjiaotong)).setEnabled(enable);
		((Button) findViewById(R.id.c020_bluneitingche)).setEnabled(enable);
		((Button) findViewById(R.id.c020_bchaxun)).setEnabled(enable);
		((Button) findViewById(R.id.c020_bchaxunshijian)).setEnabled(enable);
	}

	/**
	 * Builds the screen in its idle state, with the start button disabled until the plan load and
	 * checkpoint load decide whether it may be used, then starts call 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicTools.setActivityLayout(this, R.layout.c020_xuncha,
				R.string.c020_app_name);

		// 默认时间为空
		setKaishishijian("");
		setJieshushijian("");
		setXunchajuli(0.0);
		setShijiangeshu(0);

		// 注册按钮事件
		((Button) findViewById(R.id.c020_bstart)).setOnClickListener(this);
		((Button) findViewById(R.id.c020_bchaxun)).setOnClickListener(this);
		((Button) findViewById(R.id.c020_bbaozhang)).setOnClickListener(this);
		((Button) findViewById(R.id.c020_bshijiandengji))
				.setOnClickListener(this);
		((Button) findViewById(R.id.c020_bweifaanjian)).setOnClickListener(this);
		((Button) findViewById(R.id.c020_byongdubaogao)).setOnClickListener(this);
		((Button) findViewById(R.id.c020_bmanxingjiaotong))
				.setOnClickListener(this);
		((Button) findViewById(R.id.c020_bluneitingche))
				.setOnClickListener(this);
		((Button) findViewById(R.id.c020_bchaxunshijian))
				.setOnClickListener(this);
		((Button) findViewById(R.id.c020_bjihuachaxun)).setOnClickListener(this);
		((Button) findViewById(R.id.c020_bdaoluanjianchaxun))
				.setOnClickListener(this);

		// 默认可编辑模式
		setEnable(false);

		// 默认Button不可用
		((Button) findViewById(R.id.c020_bstart)).setEnabled(false);
		// 加载初始化内容
		iniCombox();
		PublicTools.setAppContext(this);
		// 初始化服务计划
		m_intentservice = new Intent(this, C020_XunChaService.class);
		// This initial pending intent has no extras; startServiceXuncha replaces it before any
		// alarm is set.
		m_alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		m_pendingIntent = PendingIntent.getService(this, 0, m_intentservice, 0);// 得到一个PendingIntent

		// A "PlanId" extra is kept so that call 3's result ends that plan instead of starting it.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_PlanID = bundle.getString("PlanId");
			m_bHideProgressDialog = false;
		} else {
			m_bHideProgressDialog = false;
		}
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				0);
		cExecutor.setID(1); // 查询计划
		cExecutor.setCallId(1);
		cExecutor.start();
	}

	/**
	 * 初始化天气下拉框
	 */
	private void iniCombox() {
		// Without the INI file, the weather spinner keeps no adapter, and getSpText then returns
		// "" when its selected view is null.
		if (PublicTools.fileExist(FaultParam)) {
			try {
				FileInputStream cFileIn = new FileInputStream(FaultParam);
				INIFile iniFile = new INIFile("BPFaultParam.ini", cFileIn,
						"GBK");
				// Reads keys "1" through Count from the "天气" section; with Count missing, the
				// array is empty.
				int iCount = iniFile.getIntegerProperty("天气", "Count", 0);
				String[] arytianqi = new String[iCount];
				for (int i = 0; i < iCount; i++) {
					arytianqi[i] = iniFile.getStringProperty("天气",
							String.valueOf(i + 1), "");
				}
				Spinner sptianqi = (Spinner) findViewById(R.id.c020_sptianqi);
				ArrayAdapter<String> aaAdaptertianqi = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item, arytianqi);
				aaAdaptertianqi
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sptianqi.setAdapter(aaAdaptertianqi);
				sptianqi.setOnItemSelectedListener(this);
			} catch (FileNotFoundException e) {
				PublicTools.displayLongToast(String.format("打开文件%s失败",
						FaultParam));
			}

		}
	}

	/**
	 * m_nCloseAction is set to -1 before leaving. The current plan id is saved so the same plan is
	 * preselected next time, and both timers are stopped.
	 */
	@Override
	public void onBackPressed() {
		this.m_nCloseAction = -1;// 取消操作
		System.out.println("id is " + aryjihuaid);
		System.out.println("length is " + (aryjihuaid == null ? 0 : aryjihuaid.length));
		if (aryjihuaid != null && aryjihuaid.length >= 0) {
			PublicTools.setKeyValue(this, PREFERENCE_NAME, "计划编号",
					aryjihuaid[m_positon]);
		}
		stopTimer();
		stopTimer_endxuncha();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		stopTimer();
		stopTimer_endxuncha();
		super.onDestroy();
	}

	/**
	 * 结束巡查，发送信息到服务端
	 * 
	 */
	private void endxuncha() {
		// Both timers are stopped before the request so the end timer cannot post another end
		// while the end sequence (call 6, then 7) is in progress.
		stopTimer();
		stopTimer_endxuncha();
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				0);
		cExecutor.setParam("计划编号", aryjihuaid[m_positon]);
		cExecutor.setID(6);
		cExecutor.setCallId(6);
		cExecutor.start();
	}

	/**
	 * 开始巡查代码
	 */
	private void startonclicksub() {
		// State 1 marks a finished plan, which cannot be started again.
		if (aryjihuazhuangtai[m_positon] == 1) {
			PublicTools.displayLongToast("本次巡查计划已经结束，请重新开始新的计划!");
		} else {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_help).setTitle("询问")
					.setMessage("是否开始巡查？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 开始服务
									((Button) findViewById(R.id.c020_bstart))
											.setEnabled(false);
									// The start button is disabled until call 4 answers, so
									// repeated taps cannot send a second start; success in
									// handleGui call 4 enables it again.
									GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
											C020_XunChaActivityOld.this, 0);
									cExecutor.setParam("计划编号",
											aryjihuaid[m_positon]);
									cExecutor.setParam("计划完成", 0);
									cExecutor.setID(4);
									cExecutor.setCallId(4);
									cExecutor.setTaskSubmit(false);
									cExecutor.start();
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// do nothing
								}
							}).show();
		}
	}

	/**
	 * The start button's current text decides between start and end, because handleGui and
	 * startServiceXuncha switch it between the two string resources. Every other button opens
	 * another screen for the selected plan.
	 */
	public void onClick(View v) {
		if (aryjihuaid == null || aryjihuaid.length == 0) {
			PublicTools.displayLongToast("计划列表为空！");
		} else {
			if (v.getId() == R.id.c020_bstart) {
				Button vw = (Button) v;
				if (getString(R.string.c020_kaishixuncha).equalsIgnoreCase(
						vw.getText().toString())) {
					// The battery-saver notice is shown until the user picks "下次不再提示", which
					// stores true. "继续提示" stores false. Both buttons go on to startonclicksub.
					if (!PublicTools.getState(this, PREFERENCE_NAME,
							getString(R.string.c020_tishijienengguanbi))) {
						new AlertDialog.Builder(this)
								.setIcon(android.R.drawable.ic_menu_help)
								.setTitle("询问")
								.setMessage("请务必卸载或关闭省电软件，否则里程数可能大幅减少。")
								.setPositiveButton("继续提示",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												PublicTools.setState(
														PublicTools
																.getAppContext(),
														PREFERENCE_NAME,
														getString(R.string.c020_tishijienengguanbi),
														false);
												startonclicksub();
											}
										})
								.setNegativeButton("下次不再提示",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												PublicTools.setState(
														PublicTools
																.getAppContext(),
														PREFERENCE_NAME,
														getString(R.string.c020_tishijienengguanbi),
														true);
												// 开始服务
												startonclicksub();
											}
										}).show();
					} else {
						startonclicksub();
					}
				} else {// 结束巡查
					new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_menu_help)
							.setTitle("询问")
							.setMessage("是否结束巡查？")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											endxuncha();
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// do nothing
										}
									}).show();
				}
			} else if (v.getId() == R.id.c020_bbaozhang) {
				// Child screens started for a result use the button id as the request code, so
				// onActivityResult can tell which report screen returned.
				Intent intent = new Intent("bpower.mobile.w006200_report",
						Uri.parse("calltype://w006200"));
				intent.putExtra("PlanId", aryjihuaid[m_positon]);
				startActivityForResult(intent, R.id.c020_bbaozhang);
			} else if (v.getId() == R.id.c020_bchaxun) {
				// The plan id is quoted with sqlLiteral before being embedded in the query text
				// sent to the query screen.
				StringBuffer sParam = new StringBuffer();
				sParam.append("select ")// 请使用select 项目1, 项目2...的方式填写
						.append(getString(R.string.c001_queryfields))
						.append(" from 安全设施故障 ")
						.append(" where ")
						.append(" (计划编号='")
						.append(sqlLiteral(aryjihuaid[m_positon]))
						.append("') ");
				Intent intent = new Intent("bpower.mobile.w006201_report", Uri
						.parse(String.format("calltype://%s", "w006220")));
				intent.putExtra("QueryCondition", sParam.toString());
				intent.putExtra("ReadOnly", true);
				startActivity(intent);
			} else if (v.getId() == R.id.c020_bshijiandengji) {
				Intent intent = new Intent(
						"bpower.mobile.w006120_eventreg.C005_EventRegActivity",
						Uri.parse(String.format("calltype://%s",
								"w006120")));
				intent.putExtra("PlanId", aryjihuaid[m_positon]);
				startActivityForResult(intent, R.id.c020_bshijiandengji);
			} else if (v.getId() == R.id.c020_bweifaanjian) {
				Intent intent = new Intent(
						"bpower.mobile.w009000_xuncha.C020_EventActivity",
						Uri.parse(String.format("calltype://%s", "w009040")));
				intent.putExtra("PlanId", aryjihuaid[m_positon]);
				intent.putExtra("ReadOnly", false);
				startActivityForResult(intent, R.id.c020_bweifaanjian);
			} else if (v.getId() == R.id.c020_byongdubaogao) {
				Intent intent = new Intent(
						"bpower.mobile.w009000_xuncha.C020_EventActivity",
						Uri.parse(String.format("calltype://%s", "w009050")));
				intent.putExtra("PlanId", aryjihuaid[m_positon]);
				intent.putExtra("ReadOnly", false);
				startActivityForResult(intent, R.id.c020_byongdubaogao);
			} else if (v.getId() == R.id.c020_bmanxingjiaotong) {
				Intent intent = new Intent(
						"bpower.mobile.w009000_xuncha.C020_EventActivity",
						Uri.parse(String.format("calltype://%s", "w009060")));
				intent.putExtra("PlanId", aryjihuaid[m_positon]);
				intent.putExtra("ReadOnly", false);
				startActivityForResult(intent, R.id.c020_bmanxingjiaotong);
			} else if (v.getId() == R.id.c020_bluneitingche) {
				Intent intent = new Intent(
						"bpower.mobile.w009000_xuncha.C020_EventActivity",
						Uri.parse(String.format("calltype://%s", "w009070")));
				intent.putExtra("PlanId", aryjihuaid[m_positon]);
				intent.putExtra("ReadOnly", false);
				startActivityForResult(intent, R.id.c020_bluneitingche);
			} else if (v.getId() == R.id.c020_bchaxunshijian) {
				Intent intent = new Intent(
						"bpower.mobile.w009000_xuncha.C020_QueryList",
						Uri.parse(String.format("calltype://%s", "w009022")));
				StringBuffer sParam = new StringBuffer();
				sParam.append("select ")// 请使用select 项目1, 项目2...的方式填写
						.append(getString(R.string.c020_queryfields))
						.append(" from 事件台帐").append(" where ")
						.append(" (计划编号='").append(sqlLiteral(aryjihuaid[m_positon]))
						.append("') and (计划编号<>'000')");
				intent.putExtra("QueryTable", "事件台帐");
				intent.putExtra("QueryCondition", sParam.toString());
				intent.putExtra("ReadOnly", true);
				startActivity(intent);
			} else if (v.getId() == R.id.c020_bjihuachaxun) {
				Intent intent = new Intent(
						"bpower.mobile.w009000_xuncha.C020_QueryMain",
						Uri.parse("calltype://w009021"));
				startActivity(intent);
			} else if (v.getId() == R.id.c020_bdaoluanjianchaxun) {
				Intent intent = new Intent(
						"bpower.mobile.w006220_query",
						Uri.parse("calltype://w006310"));
				startActivity(intent);
			}
		}
	}

	/**
	 * Submits a check-in with the same parameters either as a background task (yes) or directly
	 * (no); calltype is the executor call id, 2 at every call site.
	 */
	private void askdlg_checkin(final int calltype, final String sFullFileImageName) {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.information)
				.setTitle("询问")
				.setMessage(
						"是否进行后台提交？后台提交会比较缓慢，但不影响前台工作")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 启动后台提交
								GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
										C020_XunChaActivityOld.this, 0);
								cExecutor.setID(calltype);
								cExecutor.setCallId(calltype);
								cExecutor.setTaskSubmit(true);
								cExecutor.setParam("签到点编号",
										m_qiandaodianbianhao);
								cExecutor.setParam("签到图片",
										sFullFileImageName);
								cExecutor.start();
							}
						})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 直接提交
						GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
								C020_XunChaActivityOld.this, 0);
						cExecutor.setID(calltype);
						cExecutor.setCallId(calltype);
						cExecutor.setTaskSubmit(false);
						cExecutor.setParam("签到点编号", m_qiandaodianbianhao);
						cExecutor.setParam("签到图片", sFullFileImageName);
						cExecutor.start();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any of the report screens returning result code 20 counts as one new event for the
		// label.
		if (requestCode == R.id.c020_bbaozhang || requestCode == R.id.c020_bshijiandengji || requestCode == R.id.c020_bweifaanjian
				|| requestCode == R.id.c020_byongdubaogao
				|| requestCode == R.id.c020_bmanxingjiaotong
				|| requestCode == R.id.c020_bluneitingche) {
			if (resultCode == 20) {
				m_shijiancount++;
				setShijiangeshu(m_shijiancount);
			}
		} else if (requestCode == R.id.c020_gvqiandaodian) {
			// The photo comes from a file path in the returned Uri, or otherwise from the "data"
			// bitmap in the extras; if neither gives a bitmap, the check-in stops here.
			if (data != null) {
				Uri uriphoto = data.getData();

				Bitmap bmp = null;
				if (uriphoto != null) {
					bmp = BitmapFactory.decodeFile(uriphoto.getPath());
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						bmp = (Bitmap) extras.get("data");
					}
				}

				if (bmp == null) {
					PublicTools.displayLongToast("拍照失败，请检查你的相机！");
					return;
				}

				// 获得图片的宽高
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				// 计算缩放比例
				float scaleWidth = ((float) m_width) / width;
				// Width and height are scaled separately to hit m_width by m_height exactly. A
				// 1600x1200 photo with a 480x800 target gets factors 0.3 and 0.667, which changes
				// the aspect ratio.
				float scaleHeight = ((float) m_height) / height;
				// 取得想要缩放的matrix参数
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				// 得到新的图片
				Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width,
						height, matrix, true);

				// 保存图片
				FileOutputStream outputStream = null;
				String sImageName = "";
				try {
					// The file name comes from PublicTools.genFileName; if the file cannot be
					// opened, outputStream stays null and nothing is submitted.
					sImageName = String.format("%s%s", PublicTools
							.genFileName(), ".jpg");
					File out = new File(ImagesPath, sImageName);
					outputStream = new FileOutputStream(out);
				} catch (FileNotFoundException e1) {
				}

				if (outputStream != null) {
					final String sFullFileImageName = String.format("%s%s",
							ImagesPath, sImageName);
					// Written as JPEG at quality 100, and submitted only if the compress succeeded
					// and the file is found on disk.
					if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							outputStream)) {
						File out = new File(sFullFileImageName);
						if (out.exists()) {
							if ("1".equals(m_submittype)) {
								// Submit mode "1": a pending background task named "巡查_" plus the
								// checkpoint id means this checkpoint is already being submitted,
								// so the user must confirm before it is deleted and resubmitted.
								final BPowerBGTask bgtask = ClientKernel
										.getKernel().findTask(
												String.format("%s_%s", "巡查",
														m_qiandaodianbianhao),
												1);
								if (bgtask != null)// 已经存在后台任务，不向后台提交
								{
									new AlertDialog.Builder(this)
											.setIcon(
													R.drawable.information)
											.setTitle("询问")
											.setMessage("此签到点已经在后台签到中，是否再次签到？")
											.setPositiveButton(
													"是",
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															ClientKernel
																	.getKernel()
																	.getTaskOp().deleteTask(bgtask.getID());
															askdlg_checkin(2,sFullFileImageName);
														}
													})
											.setNegativeButton(
													"否",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															// do nothing
														}
													})
											.show();
								} else {
									askdlg_checkin(2,
											sFullFileImageName);
								}
							} else if ("2".equals(m_submittype)) {
								// 启动后台提交
								GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
										this, 0);
								// Mode "2" skips the question and always submits as a background
								// task.
								cExecutor.setID(2);
								cExecutor.setCallId(2);
								cExecutor.setTaskSubmit(true);
								cExecutor.setParam("签到点编号",
										m_qiandaodianbianhao);
								cExecutor.setParam("签到图片",
										sFullFileImageName);
								cExecutor.start();
							} else {
								// 直接提交
								GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
										this, 0);
								cExecutor.setID(2);
								cExecutor.setCallId(2);
								cExecutor.setTaskSubmit(false);
								cExecutor.setParam("签到点编号",
										m_qiandaodianbianhao);
								cExecutor.setParam("签到图片",
										sFullFileImageName);
								cExecutor.start();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Records pos as the current plan and loads its event count and checkpoints through call 3.
	 */
	private void refreshGvQianDaoDian(int pos) {
		String jihuaid = aryjihuaid[pos];
		m_positon = pos;
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				0);
		cExecutor.setParam("计划编号", jihuaid);
		cExecutor.setID(3);
		cExecutor.setCallId(3);
		cExecutor.start();
	}

	private void setXunchajuli(double d) {
	}

	private void setKaishishijian(String s) {
		((TextView) findViewById(R.id.c020_txtkaishishijian))
				.setText(String.format(getString(R.string.c020_kaishishijian),
						s));
	}

	private void setJieshushijian(String s) {
		((TextView) findViewById(R.id.c020_txtjieshushijian))
				.setText(String.format(getString(R.string.c020_jieshushijian),
						s));
	}

	/**
	 * Negative counts are shown as 0.
	 */
	private void setShijiangeshu(int n) {
		n = n < 0 ? 0 : n;
		((TextView) findViewById(R.id.c020_txtshijianbiaoqian))
				.setText(String.format(getString(R.string.c020_shijianliebiao),
						n));
	}

	/**
	 * Plan spinner: updates the time labels and reloads the checkpoints, which also moves
	 * m_positon. Weather spinner: saves the escaped selection under the "天气" preference key.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.c020_spjihua) {
			setKaishishijian(arykaishishijian[position]);
			setJieshushijian(aryjieshushijian[position]);
			setXunchajuli(aryxunchajuli[position]);
			refreshGvQianDaoDian(position);
		}else if(parent.getId() == R.id.c020_sptianqi){
			PublicTools.setKeyValue(this, PREFERENCE_NAME, "天气",
					getSpText(R.id.c020_sptianqi));
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Tapping a checkpoint stores its id (the "ItemText" value, column 0 of call 3) and opens the
	 * camera; the photo comes back in onActivityResult under the grid's id.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.c020_gvqiandaodian) {
			HashMap<String, String> map = (HashMap<String, String>) parent
					.getItemAtPosition(position);
			m_qiandaodianbianhao = map.get("ItemText");
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String sPath = ImagesPath;
				File out = new File(sPath);
				// The image directory must exist before onActivityResult writes the resized photo
				// into it.
				if (!out.exists()) {
					out.mkdirs();
				}

				// EXTRA_VIDEO_QUALITY 1 requests high quality from the capture activity.
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 高质量
				startActivityForResult(intent, R.id.c020_gvqiandaodian);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal, so O'Neil becomes O''Neil;
	 * String.valueOf turns a null into the text "null".
	 */
	private static String sqlLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * The text goes through Delphi.HtmlEscape because it is embedded in the <datas> XML in calls 4
	 * and 7; without a selected view it is "".
	 */
	private String getSpText(int spresid) {
		Spinner sp = (Spinner)findViewById(spresid);
		TextView view = (TextView)sp.getSelectedView();
		
		if(view==null)
			return "";
		else
			return Delphi.HtmlEscape(view.getText().toString(),false);
	}

	/**
	 * Runs one server call per instance. The caller sets parameters with setParam, chooses the
	 * branch with setCallId and calls start; results return through sendUserMessage with what =
	 * callId + 100.
	 */
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
		/**
		 * Fields filled by setParam before start and read only by internalRun.
		 */
		private String m_jihuaid = "";
		private String m_sfilename = "";
		private String m_qiandaodianid = "";
		private String m_sql = "";
		private int m_jihuazhuangtai = 0;
		private boolean bTaskSubmit = false;
		private int callId = 0;

		public GetParamOrSubmitExecutor(BPowerKernelWaitCallback iProc,
				int nFlags) {
			super(ClientKernel.getKernel(), C020_XunChaActivityOld.this, iProc,
					nFlags);
		}

		/**
		 * Unknown keys are ignored; "SQL" is read only by call 5.
		 */
		public void setParam(String key, String value) {
			if ("计划编号".equals(key)) {
				m_jihuaid = value;
			} else if ("签到图片".equals(key)) {
				m_sfilename = value;
			} else if ("签到点编号".equals(key)) {
				m_qiandaodianid = value;
			} else if ("SQL".equals(key)) {
				m_sql = value;
			}
		}

		/**
		 * "计划完成" selects the start (0) or end (1 or 2) path in calls 4 and 7.
		 */
		public void setParam(String key, int value) {
			if ("计划完成".equals(key)) {
				m_jihuazhuangtai = value;
			}
		}

		public void setTaskSubmit(boolean value) {
			bTaskSubmit = value;
		}

		public void setCallId(int value) {
			callId = value;
		}

		/**
		 * Apart from the plan arrays, it also writes activity fields (m_width, m_height,
		 * m_submittype, m_ijihuazhouqi, m_jieshushijian, m_syonghuleixing) that the handlers and
		 * timers read later. Any exception becomes an arg1 -1 message, and the return value is 0
		 * except on cancellation.
		 */
		@Override
		protected int internalRun() {
			try {
				switch (callId) {
				// Loads settings, then the user type, then the plans of the last seven days; only
				// the final plan query result goes to handleGui as arg1 0.
				case 1: {// 查询计划
					PublicTools.logDebug("巡查","正在查询照片分辨率...");
					sendUserMessage(callId + 100, "正在查询照片分辨率...", 1, 0);
					try {
						m_width = Integer.valueOf(ClientKernel.getKernel()
								.getUserPropertyStr(
										getString(R.string.c001_photox)));
						m_height = Integer.valueOf(ClientKernel.getKernel()
								.getUserPropertyStr(
										getString(R.string.c001_photoy)));
					} catch (Exception e) {
						m_width = 0;
						m_height = 0;
					}
					// A missing resolution is parsed from "全局参数.照片分辨率" such as "800x600": k is 3,
					// giving 800 and 600, which are cached in the two photo properties for later
					// runs. Without an 'x', the size is 480x800.
					if (m_width == 0 || m_height == 0) {
						String sParam = ClientKernel.getKernel()
								.getUserPropertyStr("全局参数.照片分辨率");
						if (sParam != null && sParam.length() > 1) {
							int k = sParam.indexOf('x');
							if (k > 0) {
								m_width = Integer.valueOf(sParam.substring(0,
										k));
								m_height = Integer.valueOf(sParam
										.substring(k + 1));

								ClientKernel.getKernel().setUserPropertyStr(
										getString(R.string.c001_photox),
										String.valueOf(m_width));
								ClientKernel.getKernel().setUserPropertyStr(
										getString(R.string.c001_photoy),
										String.valueOf(m_height));
							} else {
								m_width = 480;
								m_height = 800;
							}
						} else {
							m_width = 480;
							m_height = 800;
						}
					}
					// (全局参数.提交方式)
					m_submittype = ClientKernel.getKernel()
							.getUserPropertyStr("全局参数.提交方式");
					// A missing submit type falls back to "1", which asks the user on each
					// check-in.
					if (m_submittype == null)
						m_submittype = "1";
					// (全局参数.默认计划周期)
					String svalue = ClientKernel.getKernel()
							.getUserPropertyStr("全局参数.默认计划周期");
					try {
						m_ijihuazhouqi = svalue == null ? 120 : Integer
								.valueOf(svalue);
					} catch (Exception e) {
						m_ijihuazhouqi = 120;
					}
					PublicTools.setXunCha_Date(new java.util.Date());// 将界面开始时间记录

					SimpleDateFormat sDF = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					SimpleDateFormat sDD = new SimpleDateFormat("yyyy-MM-dd");

					// (全局参数.巡查结束时间)
					m_sjieshushijian = ClientKernel.getKernel()
							.getUserPropertyStr("全局参数.巡查结束时间");
					// A configured "17:30" becomes today's server date plus " 17:30", parsed with
					// yyyy-MM-dd HH:mm. A parse failure leaves m_jieshushijian as it was.
					if (m_sjieshushijian != null
							&& !"".equals(m_sjieshushijian)) {
						try {
							String s = String.format("%s %s", sDD
									.format(PublicTools.getServerTime_Date()),
									m_sjieshushijian);
							m_jieshushijian = sDF.parse(s);
						} catch (Exception e) {
						}
					}
					// 判断用户类型
					if (ClientKernel.getKernel() != null) {
						// Looks up the logged-in device's row by IMSI; column 3 is the user type
						// used in handleGui call 1.
						String sql = String
								.format(
										"select a.序号,a.辖区,a.IMSI,a.用户类型 from 移动设备用户列表 a where (a.IMSI='%s')",
										sqlLiteral(ClientConst.getLoginIMSI()));
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "",
								"移动设备用户列表", null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sql;
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 1;
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						if (remoteQuery(cQryParam, 30) > 0) {
							// 得到数据
							Cursor cur = cExport.query(null);
							cur.moveToFirst();
							m_syonghuleixing = cur.getString(3) == null ? ""
									: cur.getString(3);
						}
						if (m_bCancel) {
							sendUserMessage(100, "从服务器获取用户类型已经被您取消",
									0, 0);
							return -1;
						}
					}

					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("巡查","正在获取巡查计划...");
						sendUserMessage(callId + 100, "正在获取巡查计划...", 1, 0);

						// The window runs from the start of the day seven days back to the end of
						// today. Subtracting 7 from day 3 gives -4, which the lenient Calendar
						// rolls into the previous month. Months and days are not zero-padded.
						Calendar calendar = Calendar.getInstance();
						String sGetCellTime = String.format("%s-%s-%s 23:59:59",
								calendar.get(Calendar.YEAR), calendar
										.get(Calendar.MONTH) + 1, calendar
										.get(Calendar.DAY_OF_MONTH));
						calendar.set(Calendar.DAY_OF_MONTH, calendar
								.get(Calendar.DAY_OF_MONTH) - 7);
						String sGetCellTimefrom = String.format(
								"%s-%s-%s 00:00:00", calendar
										.get(Calendar.YEAR), calendar
										.get(Calendar.MONTH) + 1, calendar
										.get(Calendar.DAY_OF_MONTH));

						// Plans match either the user's full name or the user name, and finished
						// plans (state 1) are excluded.
						StringBuffer sParam = new StringBuffer();
						sParam
								.append("select 计划编号,计划名称,计划状态,上报周期,开始时间,结束时间,巡查距离 from 巡查计划 ");
						sParam
								.append(" where (巡查人员='")
								.append(sqlLiteral(ClientKernel.getKernel()
										.getUserFullName()))
								.append("' or 巡查人员='")
								.append(sqlLiteral(ClientKernel.getKernel().getUserName()))
								.append("') and (巡查日期<='")
								.append(sGetCellTime)
								.append("' and 巡查日期>='")
								.append(sGetCellTimefrom)
								.append("')")
								.append(" and (计划状态<>1) ");
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "巡查计划",
								null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 100;
						if (m_bCancel) {
							sendUserMessage(100, "获取巡查计划已被您取消", 0, 0);
							return -1;
						}

						// Cancellation is checked before and after the query, so a cancel during
						// the remote call still returns before any data reaches handleGui.
						int i = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "获取巡查计划已被您取消", 0, 0);
							return -1;
						}

						if (i > -1) {
							Cursor cursor = cExport
									.query(new String[] { "_id" });
							sendUserMessage(callId + 100, cursor, 0, 0);
						} else {
							PublicTools.logDebug("巡查",String.format("获取巡查计划失败，原因：%s",
									cQryParam.ErrMsg));
							sendUserMessage(callId + 100, String.format(
									"获取巡查计划失败，原因：%s", cQryParam.ErrMsg), -1,
									0);
						}
					}
				}
					break;
				// Check-in for the stored checkpoint and photo, with zero coordinates; bTaskSubmit
				// makes MobileWorkManager.checkIn queue it as a background task, and the success
				// text differs to match.
				case 2: {
					// 提交签到数据
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("巡查","正在提交签到数据...");
						sendUserMessage(callId + 100, "正在提交签到数据...", 1, 0);
						StringBuffer sURL = new StringBuffer();
						StringBuffer sErrMsg = new StringBuffer();
						if (MobileWorkManager.checkIn(this,
								m_qiandaodianid, 0.0, 0.0, 0, 0, 0,
								m_sfilename, bTaskSubmit, "巡查", sURL, sErrMsg) == 0) {
							// 签到成功
							if (bTaskSubmit) {
								PublicTools
										.logDebug("巡查","已开始后台签到, 可使用\"后台传输管理\"功能查看管理其状态");
								sendUserMessage(callId + 100,
										"已开始后台签到, 可使用\"后台传输管理\"功能查看管理其状态", 0, 0);
							} else {
								PublicTools.logDebug("巡查","签到成功");
								sendUserMessage(callId + 100, "签到成功", 0, 0);
							}

						} else {
							PublicTools.logDebug("巡查",String.format(
									"签到失败，原因：%s", sErrMsg.toString()));
							sendUserMessage(callId + 100, String.format(
									"签到失败，原因：%s", sErrMsg.toString()), -1, 0);
						}
					}
				}
					break;
				// Two queries run in sequence: the event count for the plan, which is passed as
				// arg2, and the plan's checkpoints, which are passed as the cursor.
				case 3: {
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("故障查询","正在查询事件...");
						sendUserMessage(callId + 100, "正在查询事件...", 1, 0);
						AndroidDatasetExport cExport0 = new AndroidDatasetExport(
								C020_XunChaActivityOld.this, "", "事件台帐",
								null);
						BPowerQueryParam cQryParam0 = new BPowerQueryParam(
								cExport0);
						cQryParam0.SQL = String
										.format(
												"select count(*) from 事件台帐 where (计划编号='%s') and (计划编号<>'000')",
												sqlLiteral(m_jihuaid));
						cQryParam0.ReleaseType = 1;
						cQryParam0.MaxRows = 1;
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						int i0 = remoteQuery(cQryParam0, 30);
						if (i0 > -1) {
							Cursor cursor = cExport0
									.query(new String[] { "_id" });
							cursor.moveToFirst();
							i0 = cursor.getInt(0);
						} else {
							// A failed count query is shown as 0 events rather than failing the
							// whole call.
							i0 = 0;
						}
						// 获取签到点
						PublicTools.logDebug("巡查","正在获取签到点...");
						sendUserMessage(callId + 100, "正在获取签到点...", 1, 0);
						StringBuffer sParam = new StringBuffer();
						sParam
								.append("select 签到点电脑编号,签到点名称,签到点经度,签到点纬度,签到点状态 from 签到点 where 计划编号='")
								.append(sqlLiteral(m_jihuaid)).append("'");
						StringBuffer sErrMsg = new StringBuffer();
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "签到点", null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 100;
						if (m_bCancel) {
							sendUserMessage(100, "获取签到点已被您取消", 0, 0);
							return -1;
						}
						int i = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "获取签到点已被您取消", 0, 0);
							return -1;
						}
						if (i > -1) {
							Cursor cursor = cExport
									.query(new String[] { "_id" });
							sendUserMessage(callId + 100, cursor, 0, i0);
						} else {
							PublicTools.logDebug("巡查",String.format(
									"获取签到点失败，原因：%s", sErrMsg.toString()));
							sendUserMessage(callId + 100, String.format(
									"获取签到点失败，原因：%s", sErrMsg.toString()), -1, 0);
						}
					}
				}
					break;
				// Start (state 0) and end (state 1 or 2) share one path: report the current GPS
				// fix and cell with the plan id, weather and state, then record the server's plan
				// id and the start or end time.
				case 4:
				case 7: {
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("巡查","正在保存巡查数据...");
						// 得到GPS数据和基站信息
						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
						ClientKernel.getMobile().getGPSInfo(cGPSInfo);
						BPowerCellItem cCell = new BPowerCellItem();
						ClientKernel.getMobile().getCurrentCell(cCell);
						double dLat = cGPSInfo.Latitude;
						double dLng = cGPSInfo.Longitude;
						// The fix and the time are also kept in PublicTools for use outside this
						// screen.
						PublicTools.xunChaGPS = cGPSInfo;
						PublicTools.setXunCha_Date(new java.util.Date());// 将界面开始时间记录
						int Mnc = cCell.Mnc;
						int Lac = cCell.Lac;
						int Cid = cCell.Cid;

						if (m_bCancel) {
							PublicTools.logDebug("巡查","数据提交已被您取消");
							return -1;
						}
						// 上传gps数据和基站数据
						StringBuffer sErrMsg = new StringBuffer();
						StringBuffer sParams = new StringBuffer();
						StringBuffer sPlanidRet = new StringBuffer();
						SimpleDateFormat sDF = new SimpleDateFormat(
								ClientKernel.getSysParams()
										.getDisplayDateTimeFormat());
						// Reports the GPS time when the fix has one, and otherwise the server time
						// in the system display format.
						sParams
								.append("<datas>")
								.append("<data name=\"计划编号\">")
								.append(m_jihuaid)
								.append("</data>")
								.append("<data name=\"天气\">")
								.append(getSpText(R.id.c020_sptianqi))
								.append("</data>")
								.append("<data name=\"上报事件\">")
								.append(1)
								.append("</data>")
								.append("<data name=\"计划完成\">")
								.append(m_jihuazhuangtai)
								.append("</data>")
								.append("<data name=\"上报时间\">")
								.append((cGPSInfo != null && cGPSInfo.GPSTimeStr != null) ? cGPSInfo.GPSTimeStr
										: sDF.format(PublicTools
												.getServerTime_Date()))
								.append("</data>").append("</datas>");
						// On success, sPlanidRet holds key=value pairs separated by ';'. The first
						// value replaces the plan id, so the default "000" plan takes the
						// server-assigned id; a start also takes the second value as the start
						// time.
						if (MobileManager.reportGps(this, dLat, dLng, Mnc, Lac,
								Cid, sParams.toString(), 2, 1, bTaskSubmit,
								"巡查", m_jihuaid, sPlanidRet, sErrMsg) == 0) {
							// 保存成功
							String[] values = sPlanidRet.toString().split(";");
							// A reply such as k=57;s=T sets the id to 57 and, on a start, the
							// start time to T. A pair without '=' throws, and the outer catch
							// reports it as an error.
							if (values.length > 0)
								aryjihuaid[m_positon] = values[0]
										.split("=", 2)[1];
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String stime = formatter.format(new Date());// 当前时间：yyyy-MM-dd
																		// HH:mm:ss
							// 判断是开始还是结束巡查
							if (m_jihuazhuangtai == 0) {// 开始巡查

								if (values.length > 1)// 如果返回了开始时间，直接获取，否则自己生成
									stime = values[1].split("=", 2)[1];
								arykaishishijian[m_positon] = stime;
								PublicTools
										.logDebug("巡查","开始巡查数据已成功提交至服务器!");
								sendUserMessage(callId + 100, sPlanidRet, 0, 0);
							} else {// 结束巡查
								// The plan is marked finished (state 1) on the end path, which
								// disables the start button in handleGui call 7.
								aryjieshushijian[m_positon] = stime;
								aryjihuazhuangtai[m_positon] = 1;
								PublicTools
										.logDebug("巡查","结束巡查数据已成功提交至服务器!");
								sendUserMessage(callId + 100, sPlanidRet, 0, 0);
							}
						} else {
							String s = String.format("%s,原因：%s", "保存gps数据失败",
									sErrMsg.toString());
							String s1;
							if (m_jihuazhuangtai == 0) {
								s1 = String.format("%s,原因：%s", "开始巡查失败",
										sErrMsg.toString());
							} else {
								s1 = String.format("%s,原因：%s", "结束巡查失败",
										sErrMsg.toString());
							}
							PublicTools.logDebug("巡查",s1);
							sendUserMessage(callId + 100, s1, -1, 0);
						}
					}
				}
					break;
				// Runs the free SQL set through the "SQL" key against the event table and returns
				// the cursor with the row count in arg2.
				case 5: {
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("故障查询","正在查询事件...");
						sendUserMessage(callId + 100, "正在查询事件...", 1, 0);
						StringBuffer sErrMsg = new StringBuffer();
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								C020_XunChaActivityOld.this, "", "事件台帐",
								null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = m_sql;
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 100;
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						int i = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						if (i > -1) {
							PublicTools.logDebug("故障查询","查询事件完成");
							sendUserMessage(callId + 100, cExport
									.query(new String[] { "_id" }), 0,
									cExport.getRowCount());
						} else {
							PublicTools.logDebug("故障查询",String.format(
									"查询事件失败，原因：%s", sErrMsg
											.append(BPowerCode.getHResultMessage(i)).toString()));
							sendUserMessage(callId + 100, String.format(
									"查询事件失败，原因：%s", sErrMsg
											.append(BPowerCode.getHResultMessage(i)).toString()), -1,
									0);
						}
					}
				}
					break;
				// Selects the checkpoints of the plan whose state is not 1; handleGui call 6 uses
				// the row count to choose the completion state sent in call 7.
				case 6:// 获取未签到的签到点
				{
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("巡查","正在获取签到点...");
						sendUserMessage(callId + 100, "正在获取签到点...", 1, 0);

						StringBuffer sParam = new StringBuffer();
						sParam
								.append(
										"select 签到点电脑编号 from 签到点 where 计划编号='")
								.append(sqlLiteral(m_jihuaid)).append("'").append(
										" and (签到点状态<>1)");
						StringBuffer sErrMsg = new StringBuffer();
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "签到点", null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 100;
						if (m_bCancel) {
							sendUserMessage(100, "获取签到点已被您取消", 0, 0);
							return -1;
						}
						int i = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "获取签到点已被您取消", 0, 0);
							return -1;
						}
						if (i > -1) {
							Cursor cursor = cExport
									.query(new String[] { "_id" });
							sendUserMessage(callId + 100, cursor, 0, 0);
						} else {
							PublicTools.logDebug("巡查",String.format(
									"获取签到点失败，原因：%s", sErrMsg.toString()));
							sendUserMessage(callId + 100, String.format(
									"获取签到点失败，原因：%s", sErrMsg.toString()), -1, 0);
						}
					}
				}
					break;
				}
			} catch (Exception e) {
				// Covers any runtime failure in the branches above, including parse errors and
				// missing cursor rows, by sending the message as an arg1 -1 error for the same
				// call id.
				PublicTools.logDebug("巡查",String.format("远程调用异常，原因：%s", e.getMessage()));
				sendUserMessage(callId + 100, String.format("远程调用异常，原因：%s", e
						.getMessage()), -1, 0);
			}
			// Reached after success, after handled failures and after the catch; only the
			// cancellation paths return -1.
			return 0;
		}
	};
}
