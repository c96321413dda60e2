/*
 * Runs a patrol screen where a WebView page drives plan choice, start and end, while executor
 * calls query or submit data and report back through onREUser. onREUser strips the offset of 100
 * from the message code, so handleGui can branch on the call id and then on arg1 (-1 error, 0
 * result, 1 progress title). Call 1 loads settings and the plan list into parallel arrays indexed
 * by m_positon, and call 3 fills the check-in grid. Call 4 starts a plan: it launches the service,
 * the alarm, the distance timer and the end-time timer. Ending a plan chains call 6 into call 7,
 * then finishes the activity.
 */
package bpower.mobile.w009000_xuncha;

import android.app.Activity;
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
import android.os.SystemClock;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.ClientMainActivity;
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
import bpower.mobile.lib.Constant;
import bpower.mobile.lib.MobileManager;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C020_XunChaActivity extends BPowerRPCActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	private static final String FaultParam = PublicTools.PATH_BPOWER
			+ "BPFaultParam.ini";
	/**
	 * Folder for check-in photos; onActivityResult writes each resized JPEG here under a generated
	 * name and passes the joined path on as the check-in image.
	 */
	private static final String ImagesPath = PublicTools.PATH_BPOWER
			+ "dir_img/";
	/**
	 * Target size that captured check-in pictures are scaled to; call 1 replaces both values from
	 * user properties, from a "WxH" global parameter, or with 480 by 800.
	 */
	private int m_width = 640;
	private int m_height = 480;
	/**
	 * Preference group holding the last plan id under "计划编号", the service-running flag, the chosen
	 * weather and the power-saving prompt flag; these outlive the activity and are read back on
	 * the next launch.
	 */
	private final String PREFERENCE_NAME = "xuncha";
	/**
	 * Check-in point id handed to check-in calls, and used to name the background task that is
	 * looked up before a repeat check-in.
	 */
	private String m_qiandaodianbianhao = "";
	/**
	 * Call 1 replaces this with the "全局参数.提交方式" property, falling back to "1" when the property is
	 * null.
	 */
	private String m_submittype = "1"; // 提交方式：为1时询问是否后台提交，为2时后台提交，其他为前台提交
	/**
	 * Default report period in seconds; call 1 sets it from "全局参数.默认计划周期" and keeps 120 when that
	 * value is null or not a number. It fills slot 0 and any plan row whose period column is 0.
	 */
	private int m_ijihuazhouqi = 120; // 计划周期
	private String m_sjieshushijian; // 结束时间
	/**
	 * Stays null unless call 1 parses the configured time; while it is null, both end-timer
	 * methods do nothing.
	 */
	private Date m_jieshushijian; // 结束时间
	/**
	 * The arrays below are parallel: index 0 holds a local default plan with id "000", and indexes
	 * 1 to n hold the n rows of the plan query in cursor order, so one index selects a plan's id,
	 * label, period, times, status and distance together.
	 */
	private String[] aryjihua;
	private String[] aryjihuaid;
	/**
	 * Report period per plan in seconds, used as the alarm interval in startServiceXuncha.
	 */
	private int[] aryjihuazhouqi;
	private String[] arykaishishijian;
	private String[] aryjieshushijian;
	/**
	 * Plan status from the query; 1 marks an ended plan, which startonclicksub refuses to start
	 * again and which a successful end submission sets.
	 */
	private int[] aryjihuazhuangtai;
	/**
	 * Index of the current plan in the parallel arrays; set when the plan list arrives and by
	 * refreshGvQianDaoDian, and so also by a plan choice on the page.
	 */
	private int m_positon;
	/**
	 * Request codes for the report screens opened from webViewClick; onActivityResult raises the
	 * event count when one of these returns result code 20. STATUSCOUNT is the code for the event
	 * list, which returns the count itself.
	 */
	public static int STATUSBaoZhang = 0;
	public static int STATUSWeiFa = 1;
	public static int STATUSYongDu = 2;
	public static int STATUSManXing = 3;
	public static int STATUSShiJian = 4;
	public static int STATUSLUNEI = 5;
	public static int STATUSCOUNT = 6;
	/**
	 * Event count shown on the page: seeded from arg2 of call 3, raised by one for each report
	 * that returns code 20, and replaced by the "iCount" result of the event list.
	 */
	private int m_shijiancount;
	/**
	 * Last accepted GPS fix for distance accumulation; a value below 1 counts as no fix yet, so
	 * the next valid fix becomes the anchor.
	 */
	double m_dLat = 0;
	double m_dLng = 0;
	public WebView webView;
	private String m_syonghuleixing = "";
	private String m_PlanID;
	/**
	 * Holds the plan labels under "计划" for the page, which reads them as text through
	 * webViewSetDetailData.
	 */
	public JSONObject m_JsonObject = new JSONObject();
	/**
	 * Patrol distance per plan in metres, seeded from the plan query and grown by prc_task;
	 * startServiceXuncha passes the current value to the service.
	 */
	private double[] aryxunchajuli;
	/**
	 * Service intent, alarm manager and pending intent are created in onCreate; while a plan runs,
	 * the alarm fires the service repeatedly through the pending intent.
	 */
	private Intent m_intentservice;
	private AlarmManager m_alarmManager;
	private PendingIntent m_pendingIntent;
	/**
	 * Set after the page first finishes loading; it limits setWebView to one run and lets the back
	 * key be routed into the page.
	 */
	public boolean mIsfinish = false;
	/**
	 * Bridge object exposed to the page as "constant"; onBackPressed asks it whether a page dialog
	 * is open.
	 */
	public Constant constant;
	private String m_tianqi = "";
	private Timer timer;
	private Timer timer_endxuncha;

	/**
	 * Schedules the end-time check on a timer thread, but only when an end time is configured.
	 * Timer and task are created lazily. Timer.schedule throws IllegalStateException for a task
	 * that is already scheduled or cancelled, so the catch stops both, which nulls them, and the
	 * retry builds fresh ones.
	 */
	private void startTimer_endxuncha(int delay, int period) {
		if (m_jieshushijian != null) {
			if (timer_endxuncha == null) {
				timer_endxuncha = new Timer();
			}
			if (timerTask_endxuncha == null) {
				timerTask_endxuncha = new TimerTask() {
					@Override
					public void run() {
						prc_task_endxuncha();
					}
				};
			}
			if (timer_endxuncha != null && timerTask_endxuncha != null) {
				try {
					// If this runs again while the field task is still scheduled, schedule throws
					// and the catch path replaces the old timer, leaving one new timer running.
					timer_endxuncha.schedule(timerTask_endxuncha, delay, period);
				} catch (Exception e1) {
					stopTimer_endxuncha();
					startTimer_endxuncha(delay, period);
				}
				;

			}
		}
	}

	/**
	 * Cancels and drops the end-time timer and task so the next start builds new ones; it does
	 * nothing when no end time is configured, which is also the case where start never schedules
	 * one.
	 */
	private void stopTimer_endxuncha() {
		if (m_jieshushijian != null) {
			if (timer_endxuncha != null) {
				timer_endxuncha.cancel();
				timer_endxuncha = null;
			}

			if (timerTask_endxuncha != null) {
				timerTask_endxuncha.cancel();
				timerTask_endxuncha = null;
			}
		}
	}

	/**
	 * Initial task instance used by the first scheduling; after a stop the field is null and
	 * startTimer_endxuncha builds a replacement.
	 */
	private TimerTask timerTask_endxuncha = new TimerTask() {
		@Override
		public void run() {
			prc_task_endxuncha();
		}
	};

	/**
	 * Runs on the timer thread once a minute and only posts messages, leaving the dialog and the
	 * end call to the main-thread handler. Minutes left use integer division, which truncates
	 * toward zero. With the end 3 min 30 s away it yields 3 and posts the warning (2); with 30 s
	 * left, or 10 s past, it yields 0 and posts the end (1).
	 */
	private void prc_task_endxuncha() {
		if (ClientKernel.getKernel() == null)
			return;
		if (m_jieshushijian == null) {
			return;
		}

		Date curservertime = PublicTools.getServerTime_Date();
		// The start value of 5 falls into neither branch, so if the subtraction throws, for
		// example when the server time call returns null, the tick does nothing.
		long mins =5;
		try {
			// 距离结束时间的剩余分钟数
			mins = (m_jieshushijian.getTime() - curservertime.getTime())
					/ (1000 * 60);
		} catch (Exception e) {
		}
		;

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
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * the timer thread's messages are handled there; what 1 ends the patrol and what 2 shows the
	 * warning with the configured end time.
	 */
	private Handler handler_endxuncha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				endxuncha();
				break;
			case 2:
				PublicTools.showMessage(
						String.format("巡查离结束时间：%s还有5分钟，请尽快结束，否则将自动结束巡查",
								m_sjieshushijian), "巡查结束提醒");
				break;
			}
			super.handleMessage(msg);
		}
	};

    // 定时操作
    private void startTimer(int delay, int period) {
		// Stops first, so the checks below always see null fields and build a new Timer and
		// TimerTask; scheduling a cancelled pair again would throw.
		stopTimer();
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					prc_task();
				}
			};
		}		
		if (timer != null && timerTask != null)
			timer.schedule(timerTask, delay, period);
	}
	
    /**
     * Cancels the distance timer and task and clears the fields; calling it again does nothing
     * because both fields are then null.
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
	 * Initial instance; startTimer discards it through stopTimer before scheduling, so only tasks
	 * built inside startTimer are ever scheduled.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			prc_task();
		}
	};
	
    /**
     * Runs on the timer thread every 计算周期 seconds (10 by default) while a plan is running, and
     * adds travelled distance to the current plan. A fix outside the open range 0 to 360 on either
     * axis is dropped, and so is a zero fix.
     */
    private void prc_task() {
	    if(ClientKernel.getKernel()==null) return;
	    PublicTools.logDebug("巡查","正在获取gps坐标...");	
	    BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
	    ClientKernel.getMobile().getGPSInfo(cGPSInfo);	    
	    double dLat = cGPSInfo.Latitude;
	    double dLng = cGPSInfo.Longitude;
	    if (!(dLat > 0 && dLat < 360 && dLng > 0 && dLng < 360))
	        return;
	    // The first valid fix becomes the anchor, so the first measured distance is zero.
	    if (m_dLat < 1 || m_dLng < 1) {
	        m_dLat = dLat;
	        m_dLng = dLng;
	    }
	    float[] results = new float[1];
	    // results[0] receives the distance in metres between the anchor and the new fix.
	    Location.distanceBetween(m_dLat, m_dLng, dLat, dLng, results);
	    double dis = results[0];
	    // Movement threshold in metres from "全局参数.有效距离"; a missing or non-numeric value leaves 1.
	    int ivaliddis = 1;
	    try{
	    ivaliddis = Integer.valueOf(ClientKernel.getKernel() 
	            .getUserPropertyStr("全局参数.有效距离"));
	    }catch (Exception e) {
	    }
	    // Only moves above the threshold are counted, and only then does the anchor move. With a
	    // threshold of 20, a 15 m step adds nothing and keeps the old anchor, so a second 15 m
	    // step in the same direction measures 30 m from that anchor and adds 30.
	    if (dis > ivaliddis) {
	        m_dLng = dLng;
	        m_dLat = dLat;
	        aryxunchajuli[m_positon] += dis;  	
            Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
	    }
    }
    
	/**
	 * Receives the distance tick message and takes no action on it; it is also the handler that
	 * the page bridges post their work to.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Executor steps send codes of call id plus 100; subtracting 100 restores the call id, so a
	 * cancellation sent as 100 arrives as 0 and is shown as a toast.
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

	/**
	 * Branches first on the call id in what and then on arg1: -1 carries an error string, 0
	 * carries the result (a Cursor or text), and 1 carries progress text that is shown as the
	 * title.
	 */
	private void handleGui(Message message) {
		switch (message.what) {
		case 0:
			PublicTools.displayLongToast((String) message.obj);
			break;
		case 1:
			switch (message.arg1) {
			case -1:							
				PublicTools.showMessage(this, (String) message.obj, "查询出错");
				break;
			case 0:
				String styonghulei = "道路监理单位";
				if (styonghulei.equals(m_syonghuleixing)) {

				}
				
			 // Each array gets one more slot than the cursor has rows, so index 0 can hold the
			 // default plan; with 3 rows the arrays have length 4.
			 if (message.obj != null) 
			 {
				Cursor cursor = (Cursor) message.obj;
				int icount = cursor.getCount(); 
				aryjihua = new String[icount + 1];
				aryjihuaid = new String[icount + 1];
				aryjihuazhouqi = new int[icount + 1];
				arykaishishijian = new String[icount + 1];
				aryjieshushijian = new String[icount + 1];
				aryjihuazhuangtai = new int[icount + 1];			
				aryxunchajuli = new double[icount + 1];				
				if (icount > 0) {
					if (cursor.moveToFirst()) {
						aryjihuaid[0] = "000";
						aryjihua[0] = "新默认计划";
						aryjihuazhouqi[0] = m_ijihuazhouqi;
						arykaishishijian[0] = "";
						aryjieshushijian[0] = "";
						aryjihuazhuangtai[0] = 0;
						aryxunchajuli[0] = 0;
						// Columns are read by position and follow the select in call 1: 0 id, 1
						// name, 2 status, 3 period, 4 start, 5 end, 6 distance.
						for (int i = 1; i < icount + 1; i++) {
							aryjihuaid[i] = cursor.getString(0) == null ? "" : cursor
									.getString(0);
							aryjihua[i] = cursor.getString(1) == null ? "" : cursor
									.getString(1);
							// Labels take the form "id_name", so id P01 with name A becomes
							// "P01_A"; these labels are what the saved plan id is looked up in
							// below.
							aryjihua[i] = String.format("%s_%s", aryjihuaid[i],
									aryjihua[i]);
							// A period column of 0 takes the default period instead.
							aryjihuazhouqi[i] = cursor.getInt(3) == 0 ? m_ijihuazhouqi
									: cursor.getInt(3);
							arykaishishijian[i] = cursor.getString(4) == null ? ""
									: cursor.getString(4);
							aryjieshushijian[i] = cursor.getString(5) == null ? ""
									: cursor.getString(5);
							aryjihuazhuangtai[i] = cursor.getInt(2);
							aryxunchajuli[i] = cursor.getDouble(6);
							if ("".equals(aryjihua[i])) {
								aryjihua[i] = aryjihuaid[i];
							}
							// Stops early if the cursor runs out before its reported count,
							// leaving the later slots null or zero.
							if (!cursor.moveToNext())
								break;
						}						
					}
				} else {
					aryjihuaid[0] = "000";
					aryjihua[0] = "新默认计划";
					aryjihuazhouqi[0] = m_ijihuazhouqi;
					arykaishishijian[0] = "";
					aryjieshushijian[0] = "";
					aryjihuazhuangtai[0] = 0;
					aryxunchajuli[0] = 0;
				}
				System.out.println("the plan is "+PublicTools.getKeyValue(this, PREFERENCE_NAME,
							"计划编号"));
				// Looks up the plan saved under "计划编号" among the labels, so the last used plan is
				// reselected; a negative result falls back to the default slot 0.
				int pos = PublicTools.findArrayStartString(aryjihua,
				       PublicTools.getKeyValue(this, PREFERENCE_NAME,
				                "计划编号"));	
				 System.out.println("the pos is "+pos);
				if (pos < 0)
				 pos = 0;		
				m_positon = pos;				
				// initView builds the page with this index, and the page's load finish then calls
				// setWebView with it.
				initView(pos);				
			}

				break;
			}
			break;
		case 2:
			// Check-in results: success reloads the grid for the current plan so the new status
			// shows; failure restores the title and shows the error.
			switch (message.arg1) {
			case -1:
			    PublicTools.setActivityTitle(this,
			            R.string.c020_app_name);
			    PublicTools.showMessage(this, (String) message.obj, "提交签到数据出错");
				break;
			case 0:
				refreshGvQianDaoDian(m_positon);
				break;
			case 1:
				PublicTools.setActivityTitle(this, (String) message.obj);
				break;

			}
			break;
		case 3:
			switch (message.arg1) {
			case -1:
			    PublicTools.setActivityTitleNew(this, getString(R.string.c020_app_name),
			            webView);			    
				PublicTools.showMessage(this, (String) message.obj, "查询签到点出错");
				break;
			case 0:			
				PublicTools.setActivityTitleNew(this, getString(R.string.c020_app_name),
						webView);
				// arg2 carries the event count that call 3 counted for this plan.
				m_shijiancount = message.arg2;
				// A javascript: URL runs the page function with the count passed as a quoted
				// string.
				webView.loadUrl("javascript:setShijiangeshu(" + "'" + m_shijiancount + "')");
				GridView gvqiandaodian = (GridView)findViewById(R.id.c020_gvqiandaodian);
				Cursor cursor = (Cursor) message.obj;
				if (message.obj != null) 
				{
					int icount = cursor.getCount();
					if (icount > 0) 
					{
						ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();						
						if (cursor.moveToFirst()) 
						{
							for (int i = 0; i < icount; i++) 
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ItemText", cursor.getString(0));
								map.put("ItemText2", cursor.getString(1));
								// Column 4 is the point status; 1 selects the done icon and text,
								// any other value the pending ones.
								if(cursor.getInt(4)==1)
								{
									map.put("ItemImage",R.drawable.icon_qian);
									map.put("ItemText3","签到完成");
								}
								else
								{						
									map.put("ItemImage",R.drawable.icon);
									map.put("ItemText3","未签到");
								}
								lstImageItem.add(map);
								if (!cursor.moveToNext())
									break;
							}
						}
						SimpleAdapter aaqiandao = new SimpleAdapter(this, lstImageItem,
								R.layout.c020_qiandao_item,
								new String[] {"ItemImage","ItemText","ItemText2","ItemText3"},
								new int[] {R.id.c020_itemimge,R.id.c020_itemtitle,R.id.c020_itemtitle2,R.id.c020_itemtitle3});
						gvqiandaodian.setAdapter(aaqiandao);
						gvqiandaodian.setOnItemClickListener(this);
						// 0 is View.VISIBLE; the grid and its caption are shown only when the plan
						// has at least one check-in point.
						gvqiandaodian.setVisibility(0);
						TextView tv = (TextView)findViewById(R.id.c020_txtqiandaodian);
						tv.setVisibility(0);
					}
				}				
				// For a real plan whose status is 0: if the launch passed a PlanId extra, the plan
				// is ended at once. Otherwise it is started automatically, unless the preference
				// says the service is already running.
				if (m_positon > 0 && aryjihuazhuangtai[m_positon] == 0) {	
					if(m_PlanID!=null&&!"".equals(m_PlanID)) {
						endxuncha();
					}else{
						boolean bservering = PublicTools.getState(this, PREFERENCE_NAME,
								getString(R.string.c020_fuwuzhuangtai));
						if(!bservering){
							{
							GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_XunChaActivity.this,0);
							cExecutor.setParam("计划编号", aryjihuaid[m_positon]);
							cExecutor.setParam("计划完成", 0);
							cExecutor.setID(4);
							cExecutor.setCallId(4);				
							cExecutor.setTaskSubmit(false);								
							cExecutor.start();
						}
					}
				}		
				}
				break;
			case 1:
				PublicTools.setActivityTitle(this, (String) message.obj);
				break;

			}
			break;
		// Start results: an error shows a dialog whose OK button closes the activity.
		case 4:
			switch (message.arg1) {
			case -1: {
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
						"信息").setIcon(R.drawable.information).setMessage(
						(String) message.obj).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						}).create();
				dialog.show();
				break;
			}
			case 0:
			
				System.out.println("the jihua id is "+aryjihuaid[m_positon]);
				// The id may have been replaced by the server reply in call 4; an id that is still
				// "000" or empty means nothing was started, so no service or timers are run.
				if("000".equals(aryjihuaid[m_positon])||"".equals(aryjihuaid[m_positon])) break;
				// The default slot's label gets the returned id as a prefix, e.g. id P09 turns it
				// into "P09_新默认计划", matching the form of the other labels.
				if ( "新默认计划".equals(aryjihua[m_positon]))
				{
					aryjihua[m_positon] = String.format("%s_%s", aryjihuaid[m_positon], aryjihua[m_positon]);
				}
				// Starts the service and alarm first. Then the distance timer runs every 计算周期
				// seconds, 10 when unset or invalid, so "15" gives a first run after 15000 ms and
				// then one every 15000 ms. Last comes the end-time check, once a minute.
				startServiceXuncha();
				int n = 10;
				if (ClientKernel.getKernel() != null) {
					try{
						n = Integer.valueOf(ClientKernel.getKernel()
							.getUserPropertyStr("全局参数.计算周期"));
					}catch(Exception e){
						
					}
				}
				startTimer(n * 1000, n * 1000);
				startTimer_endxuncha(1*60*1000, 1*60*1000);	
				break;
			case 1:
				PublicTools.setActivityTitle(this, (String) message.obj);
				break;
			}
			break;
		// The check before ending: i becomes 2 when the plan still has check-in points not marked
		// 1, otherwise 1, and it is sent as 计划完成 to call 7, which submits the end.
		case 6:
			switch (message.arg1) {
			case -1:
			    {
			        PublicTools.showMessage(this, (String) message.obj, "查询出错");
			    }
				break;
			case 0:{
			    System.out.println("case:0");
			    int i = 1;
			    if (message.obj != null){			       
			        Cursor cursor = (Cursor) message.obj;
			        if(cursor.getCount()>0){
			         i = 2;   
			         }
			    }
               
                GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_XunChaActivity.this,0);
                cExecutor.setParam("计划编号", aryjihuaid[m_positon]);
                cExecutor.setParam("计划完成", i);
                cExecutor.setID(7);
                cExecutor.setCallId(7);               
                cExecutor.setTaskSubmit(false);               
                cExecutor.start();              
				break;
			}
			}
			break;
		// End accepted: stops the service and alarm, updates the page's state and end time, then
		// closes the activity.
		case 7:
			switch (message.arg1) {
			case -1:
				PublicTools.showMessage(this, (String) message.obj, "结束巡查出错");
				break;
			case 0:
				
				stopServiceXuncha();
				webView.loadUrl("javascript:endPlan()");
				webView.loadUrl("javascript:setJieshushijian('"+aryjieshushijian[m_positon]+"')");
				finish();
				break;
			case 1:
				PublicTools.setActivityTitle(this, (String) message.obj);
				break;
			}
			break;
		}
	}

	/**
	 * Hands the plan id and the distance so far to the service and starts it. FLAG_UPDATE_CURRENT
	 * makes the pending intent carry these new extras. The alarm then fires the service every
	 * period seconds, the first time one period from now; a period of 120 gives 120000 ms.
	 */
	private void startServiceXuncha() {
		m_intentservice.putExtra("计划编号", aryjihuaid[m_positon]);
		m_intentservice.putExtra("巡查距离", aryxunchajuli[m_positon]);
		startService(m_intentservice);
		m_pendingIntent = PendingIntent.getService(this, 0, m_intentservice, PendingIntent.FLAG_UPDATE_CURRENT);
		int miao = aryjihuazhouqi[m_positon];
		if (miao <= 0) {
			miao = m_ijihuazhouqi;
		}
		// Saving the id and setting the running flag let a later launch find and resume this plan
		// through setWebView and handleGui case 3.
		PublicTools.setKeyValue(this, PREFERENCE_NAME, "计划编号",
				aryjihuaid[m_positon]);
		// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device,
		// so the interval holds while the screen is off.
		long triggerAtTime = SystemClock.elapsedRealtime();
		m_alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				triggerAtTime + miao * 1000, miao * 1000, m_pendingIntent);
		PublicTools.setState(this, PREFERENCE_NAME,
				getString(R.string.c020_fuwuzhuangtai), true);
		webView.loadUrl("javascript:startPlan()");
		System.out.println("kaishishijian is "+arykaishishijian[m_positon]);
		System.out.println("Jieshushijian is "+aryjieshushijian[m_positon]);
		webView.loadUrl("javascript:setKaishishijian('"+arykaishishijian[m_positon]+"')");
		webView.loadUrl("javascript:setJiHuaMing('"+aryjihua[m_positon]+"')");
		webView.loadUrl("javascript:setJieshushijian('"+aryjieshushijian[m_positon]+"')");
	}

	/**
	 * Clears the running flag, resets the saved id to "000", cancels the alarm and the pending
	 * intent, and stops the service. The pending intent matches the alarm's because both come from
	 * getService with the same intent, and extras play no part in that match.
	 */
	private void stopServiceXuncha() {
		PublicTools.setState(this, PREFERENCE_NAME,
				getString(R.string.c020_fuwuzhuangtai), false);
		PublicTools.setKeyValue(this, PREFERENCE_NAME, "计划编号", "000");
		m_alarmManager.cancel(m_pendingIntent);
		m_pendingIntent.cancel();
		stopService(m_intentservice);
	}
	
	/**
	 * Runs once after the page loads. When the saved flag says a plan is running and a real plan
	 * is selected, it puts the page into the running state with that plan's times and name. It
	 * then reloads the check-in points and restarts the end-time check.
	 */
	public void setWebView(int pos) {
		System.out.println("setview is "+pos);
		System.out.println("zhuangtai is "+PublicTools.getState(this, PREFERENCE_NAME,
				getString(R.string.c020_fuwuzhuangtai)));
		if(PublicTools.getState(
				this,
				PREFERENCE_NAME, getString(R.string.c020_fuwuzhuangtai)) && pos>0){
			System.out.println();
			webView.loadUrl("javascript:startPlan()");
			webView.loadUrl("javascript:setKaishishijian('"+arykaishishijian[pos]+"')");
			webView.loadUrl("javascript:ResumeXunChaJiHua('"+aryjihua[m_positon]+"')");
			webView.loadUrl("javascript:setJieshushijian('"+aryjieshushijian[pos]+"')");
			webView.loadUrl("javascript:setJiHuaMing('"+aryjihua[pos]+"')");
			refreshGvQianDaoDian(pos);
			startTimer_endxuncha(1*60*1000, 1*60*1000);
		}	
	}
	
	/**
	 * Wires the WebView, exposes the two bridge objects, and stores the plan labels before loading
	 * the local page, so the labels are ready when the page asks for them.
	 */
	private void initView(final int pos) {	
	    webView = (WebView) findViewById(R.id.xunchaWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		constant = new Constant(this, handler);
		webView.addJavascriptInterface(constant, "constant");
		webView.addJavascriptInterface(new XunChaObject(this, handler),"webViewObject");

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// pos is captured here, so setWebView uses the index chosen when the list arrived, not a
		// later selection.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {			
				if (!mIsfinish) {
					setWebView(pos);
				}
				mIsfinish = true;
			}
		});
		// Returning true consumes long presses, so the WebView's own long-press handling does not
		// run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < aryjihua.length; i++) {
			jsonArray.put(aryjihua[i]);
		}

		try {
			m_JsonObject.put("计划", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		webView.loadUrl("file://" + PublicTools.PATH_BPOWER
				+ "html/zonghexuncha2.html");
		webView.getSettings().setDefaultTextEncodingName("gbk");
	}

	/**
	 * Runs one remote step, chosen by callId, after start; callers set parameters and the call id
	 * first. Each step reports through sendUserMessage with code callId plus 100, arg1 -1, 0 or 1,
	 * and the payload in obj.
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
			super(ClientKernel.getKernel(), C020_XunChaActivity.this, iProc,
					nFlags);
		}
		/**
		 * Unknown keys are ignored, so a misspelt key leaves the field at its empty default.
		 */
		public void setParam(String key, String value) {
			if("计划编号".equals(key)){
				m_jihuaid = value;
			}else if("签到图片".equals(key)){
				m_sfilename = value;
			}else if("签到点编号".equals(key)){
				m_qiandaodianid = value;
			}else if("SQL".equals(key)){
				m_sql = value;
			}
		}
		/**
		 * Only "计划完成" is accepted: 0 for a start, and 1 or 2 for an end as chosen in handleGui
		 * case 6.
		 */
		public void setParam(String key, int value) {
			if("计划完成".equals(key)){
				m_jihuazhuangtai= value;
			}
		}
		public void setTaskSubmit(boolean value) {
			bTaskSubmit = value;
		}
		public void setCallId(int value) {
			callId = value;
		}
		@Override
		protected int internalRun() {
		    try{
			switch (callId) {
			case 1:
				{
					// Loads the photo size, submit type, default period and end time, then the
					// user type, then the plan list.
					PublicTools.logDebug("巡查", "正在查询照片分辨率...");
					sendUserMessage(callId + 100, "正在查询照片分辨率...",
							1, 0);
					try{
					m_width = Integer.valueOf(ClientKernel.getKernel() 
							.getUserPropertyStr(getString(R.string.c001_photox)));
					m_height = Integer.valueOf(ClientKernel.getKernel() 
							.getUserPropertyStr(getString(R.string.c001_photoy)));
					}catch (Exception e) {
			            m_width = 0;
			            m_height = 0;
			        }
					// The fallback parses "全局参数.照片分辨率" as width x height: "640x480" gives 640 and
					// 480 and is saved back to the two properties. A value with no 'x' after its
					// first character, or shorter than two characters, gives 480 by 800. A value
					// like "640x" throws on the empty height, and the outer catch reports that as
					// a query error.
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
					m_submittype = ClientKernel.getKernel()
							.getUserPropertyStr("全局参数.提交方式");
					if (m_submittype == null)
						m_submittype = "1";
					String svalue = ClientKernel.getKernel()
							.getUserPropertyStr("全局参数.默认计划周期");
					try {
						m_ijihuazhouqi = svalue == null ? 120 : Integer
								.valueOf(svalue);
					} catch (Exception e) {
						m_ijihuazhouqi = 120;
					}
					PublicTools.setXunCha_Date(new Date());
					SimpleDateFormat sDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					SimpleDateFormat sDD = new SimpleDateFormat("yyyy-MM-dd");
					m_sjieshushijian = ClientKernel.getKernel()
							.getUserPropertyStr("全局参数.巡查结束时间");
					// The configured time, such as "17:30", is appended to the server's current
					// date and parsed with "yyyy-MM-dd HH:mm"; a parse failure leaves the end time
					// as it was.
					if (m_sjieshushijian != null
							&& !"".equals(m_sjieshushijian)) {
						try {
							String s = String.format("%s %s",sDD.format(PublicTools.getServerTime_Date()),
									m_sjieshushijian);
							m_jieshushijian = sDF
									.parse(s);
						} catch (Exception e) {
						}		
					}				
				
					// Reads the user type for the logged-in device's IMSI; only the first row is
					// used.
					if (ClientKernel.getKernel() != null) {
						String sql = String.format(
								"select a.序号,a.辖区,a.IMSI,a.用户类型 from 移动设备用户列表 a where (a.IMSI='%s')",
								ClientConst.getLoginIMSI());
						AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "",
				                "移动设备用户列表", null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
						cQryParam.SQL = sql;
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 1;
						if(m_bCancel){
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						if (remoteQuery(cQryParam, 30) > 0) {					   
						    Cursor cur = cExport.query(null);
						    cur.moveToFirst();						  
						    m_syonghuleixing = cur.getString(3) == null ? "" : cur.getString(3); 
					    } 
						if(m_bCancel){
							sendUserMessage(100, "从服务器获取用户类型已经被您取消", 0, 0);
							return -1;
						}
					}
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("巡查", "正在获取巡查计划...");
						sendUserMessage(callId + 100, "正在获取巡查计划...",
								1, 0);
						// The window runs from 00:00:00 seven days back to 23:59:59 today. Setting
						// the day of month below 1 works because Calendar is lenient: day 3
						// becomes day -4, which resolves to four days before the previous month's
						// last day. Month and day are not zero-padded in these strings.
						Calendar calendar = Calendar.getInstance();						
						String sGetCellTime = String.format("%s-%s-%s 23:59:59",
					            calendar.get(Calendar.YEAR),
					            calendar.get(Calendar.MONTH) + 1,
					            calendar.get(Calendar.DAY_OF_MONTH)); 							
						calendar.set(Calendar.DAY_OF_MONTH,
					            calendar.get(Calendar.DAY_OF_MONTH) - 7);	
						String sGetCellTimefrom = String.format("%s-%s-%s 00:00:00",
					            calendar.get(Calendar.YEAR),
					            calendar.get(Calendar.MONTH) + 1,
					            calendar.get(Calendar.DAY_OF_MONTH));	
						StringBuffer sParam = new StringBuffer();
						// Selects plans for this user by full name or login name, both escaped,
						// inside the window and excluding status 1.
						sParam.append("select 计划编号,计划名称,计划状态,上报周期,开始时间,结束时间,巡查距离 from 巡查计划 ");						
						sParam.append(" where (巡查人员='")
								.append(escapeSql(ClientKernel.getKernel().getUserFullName()))
								.append("' or 巡查人员='").append(escapeSql(ClientKernel.getKernel().getUserName()))
								.append("') and (巡查日期<=").append("'")
								.append(sGetCellTime).append("' and 巡查日期>=").append("'" )
								.append(sGetCellTimefrom).append("'").append(")")
								.append(" and (计划状态<>1) ");
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "巡查计划", null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 100;
						if(m_bCancel){
							sendUserMessage(100, "获取巡查计划已被您取消",
									0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "获取巡查计划已被您取消",
									0, 0);
							return -1;
						}
                        // Any non-negative count, zero included, counts as success and sends the
                        // cursor; an empty cursor still yields the default slot in handleGui.
                        if(icount>-1){	                        
                            Cursor cursor = cExport.query(new String[]{"_id"});
                            sendUserMessage(callId+100, cursor, 0, 0);
                        }else{         
                            PublicTools.logDebug("巡查", String.format("获取巡查计划失败，原因：%s", cQryParam.ErrMsg));
                            sendUserMessage(callId+100, String.format("获取巡查计划失败，原因：%s", cQryParam.ErrMsg), -1, 0);
                        }
					}
				}
				break;
				
			// Submits the check-in with the chosen point and photo; checkIn returning 0 is
			// success, and the text sent back depends on whether the check-in was queued in the
			// background.
			case 2: // 签到 
				if (ClientKernel.getKernel() != null) {

					PublicTools.logDebug("巡查", "正在提交签到数据...");
					sendUserMessage(callId + 100, "正在提交签到数据...",
							1, 0);

					StringBuffer sURL = new StringBuffer();
					StringBuffer sErrMsg = new StringBuffer();
					if (MobileWorkManager.checkIn(this, m_qiandaodianid, 0.0, 0.0,
							0, 0, 0, m_sfilename, bTaskSubmit, "巡查", sURL,
							sErrMsg) == 0) {

						if (bTaskSubmit) {
							PublicTools
									.logDebug("巡查",
											"已开始后台签到, 可使用\"后台传输管理\"功能查看管理其状态");
							sendUserMessage(callId + 100,
									"已开始后台签到, 可使用\"后台传输管理\"功能查看管理其状态",
									0, 0);
						} else {
							PublicTools.logDebug("巡查", "签到成功");
							sendUserMessage(callId + 100, "签到成功",
									0, 0);
						}
					} else {
						PublicTools.logDebug("巡查", String.format(
								"签到失败，原因：%s", sErrMsg.toString()));
						sendUserMessage(callId + 100, String.format(
								"签到失败，原因：%s", sErrMsg.toString()),
								-1, 0);
					}
				}
				break;
			case 3:
				// 3.读取当前计划所有签到点
				if (ClientKernel.getKernel() != null) {
					PublicTools.logDebug("故障查询", "正在查询事件...");
					sendUserMessage(callId + 100, "正在查询事件...",
							1, 0);
					AndroidDatasetExport cExport0 = new AndroidDatasetExport(C020_XunChaActivity.this, "",
			                "事件台帐", null);
					BPowerQueryParam cQryParam0 = new BPowerQueryParam(cExport0);
					// Counts the plan's events first, excluding the default plan "000"; a failed
					// count becomes 0 and travels as arg2 together with the check-in point cursor.
					cQryParam0.SQL = String.format(
							"select count(*) from 事件台帐 where (计划编号='%s') and (计划编号<>'000')",
							escapeSql(m_jihuaid));
					cQryParam0.ReleaseType = 1;
					cQryParam0.MaxRows = 1;
					if(m_bCancel){
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					int icount0 = remoteQuery(cQryParam0, 30);
					if (icount0 > -1) {
					    Cursor cursor = cExport0.query(new String[]{"_id"});
					    cursor.moveToFirst();
					    icount0 = cursor.getInt(0);					    
					  }else{
						  icount0 = 0;
					  }
					PublicTools.logDebug("巡查", "正在获取签到点...");
					sendUserMessage(callId + 100, "正在获取签到点...",
							1, 0);
					StringBuffer sParam = new StringBuffer();
					sParam.append("select 签到点电脑编号,签到点名称,签到点经度,签到点纬度,签到点状态 from 签到点 where 计划编号='")
							.append(escapeSql(m_jihuaid)).append("'");
					StringBuffer sErrMsg = new StringBuffer();
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							ClientKernel.getAppContext(), "", "签到点", null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sParam.toString();
					cQryParam.ReleaseType = 1;
					cQryParam.MaxRows = 100;
					if(m_bCancel){
						sendUserMessage(100, "获取签到点已被您取消",
								0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 30);
					if (m_bCancel){
						sendUserMessage(100, "获取签到点已被您取消",
								0, 0);
						return -1;
					}
                    if(icount>-1){	                        
                        Cursor cursor = cExport.query(new String[]{"_id"});
                        sendUserMessage(callId+100, cursor, 0, icount0);
                    }else{         
                        PublicTools.logDebug("巡查", String.format("获取签到点失败，原因：%s", sErrMsg.toString()));
                        sendUserMessage(callId+100, String.format("获取签到点失败，原因：%s", sErrMsg.toString()), -1, 0);
                    }
				}
				break;

			// Start and end share one submission. Current GPS and cell are read, stored as the
			// latest patrol fix, and sent with an XML block whose 计划完成 is 0 for a start and 1 or 2
			// for an end. The report time is the GPS time string when present, otherwise the
			// server time in the display format.
			case 4: // 开始
			case 7: // 结束
				if (ClientKernel.getKernel() != null) {
					PublicTools.logDebug("巡查", "正在保存巡查数据...");
					BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
					ClientKernel.getMobile().getGPSInfo(cGPSInfo);
					BPowerCellItem cCell = new BPowerCellItem();
					ClientKernel.getMobile().getCurrentCell(cCell);
					double dLat = cGPSInfo.Latitude;
					double dLng = cGPSInfo.Longitude;
					PublicTools.xunChaGPS = cGPSInfo;
					PublicTools.setXunCha_Date(new Date());
					int Mnc = cCell.Mnc;
					int Lac = cCell.Lac;
					int Cid = cCell.Cid;
					if(m_bCancel) {
					    PublicTools.logDebug("巡查", "数据提交已被您取消");
					    return -1;
					}
					StringBuffer sErrMsg = new StringBuffer();
					StringBuffer sParams = new StringBuffer();
					StringBuffer sPlanidRet = new StringBuffer();
				    SimpleDateFormat sDF = new SimpleDateFormat(ClientKernel.getSysParams().getDisplayDateTimeFormat());
				    sParams.append("<datas>")
		            .append("<data name=\"计划编号\">").append(m_jihuaid).append("</data>")
		            .append("<data name=\"天气\">").append(PublicTools.getKeyValue(C020_XunChaActivity.this, PREFERENCE_NAME,"天气")).append("</data>")
		            .append("<data name=\"上报事件\">").append(1).append("</data>")
		            .append("<data name=\"计划完成\">").append(m_jihuazhuangtai).append("</data>")
		            .append("<data name=\"上报时间\">").append(
		                    (cGPSInfo!=null &&
		                     cGPSInfo.GPSTimeStr!=null) ?
		                             cGPSInfo.GPSTimeStr :
		                                 sDF.format(PublicTools.getServerTime_Date()))
		                                     .append("</data>")
		            .append("</datas>");
                    // A zero return is success. The reply in sPlanidRet is read as key=value pairs
                    // split by ';'. The first value becomes the plan id and, on a start, the
                    // second becomes the start time: "a=P09;b=T" gives id P09 and start time T.
                    // With no second pair, local time is used; a pair without '=' throws and is
                    // reported as a call error.
                    if (MobileManager.reportGps(this, dLat, dLng, Mnc, Lac,
                            Cid, sParams.toString(), 2, 1, bTaskSubmit, "巡查",
                            m_jihuaid, sPlanidRet, sErrMsg) == 0) {
                    	String[] values = sPlanidRet.toString().split(";");
                    	if(values.length>0) {
                    		aryjihuaid[m_positon] = values[0].split("=",2)[1];
                    	}
                    	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
            			String stime = formatter.format(new Date());			
            			if(m_jihuazhuangtai==0) {
            				if (values.length > 1) {
            					stime = values[1].split("=", 2)[1];
            				}
            				arykaishishijian[m_positon] = stime;
            				PublicTools.logDebug("巡查", "开始巡查数据已成功提交至服务器!");
            				sendUserMessage(callId + 100, sPlanidRet, 0,  0);	
            			}else {
            				aryjieshushijian[m_positon] = stime;
            				aryjihuazhuangtai[m_positon] = 1;
            				PublicTools.logDebug("巡查", "结束巡查数据已成功提交至服务器!");
            				sendUserMessage(callId + 100, sPlanidRet, 0,  0);	       
            			}
                    } else {                        
                        String s = String.format("%s,原因：%s", "保存gps数据失败", sErrMsg.toString());
                        if(m_jihuazhuangtai==0)
                        {
                        	s = String.format("%s,原因：%s", "开始巡查失败", sErrMsg.toString());
                        }else {
                        	s = String.format("%s,原因：%s", "结束巡查失败", sErrMsg.toString());
                        }
                        PublicTools.logDebug("巡查", s);
                        sendUserMessage(callId + 100, s,
                                -1, 0);                        
                    }							
				}
				break;			
			// Runs the SQL passed under "SQL" against the event table and returns the cursor, with
			// the row count in arg2.
			case 5:
               if (ClientKernel.getKernel() != null) {
                   PublicTools.logDebug("故障查询", "正在查询事件...");
                   sendUserMessage(callId + 100, "正在查询事件...",
                           1, 0);                  
                   StringBuffer sErrMsg = new StringBuffer();                  
                   AndroidDatasetExport cExport = new AndroidDatasetExport(C020_XunChaActivity.this, "",
			                "事件台帐", null);
                   BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                   cQryParam.SQL = m_sql;
                   cQryParam.ReleaseType = 1;
                   cQryParam.MaxRows = 100;
                   if(m_bCancel){
						sendUserMessage(100, "", 0, 0);
						return -1;
				   }
                   int icount = remoteQuery(cQryParam, 30);
                   if (m_bCancel){
                	   sendUserMessage(100, "", 0, 0);
					   return -1;
					}
                   if (icount > -1) {
                       PublicTools.logDebug("故障查询", "查询事件完成");
                       sendUserMessage(callId + 100, cExport.query(new String[]{"_id"}), 0, cExport.getRowCount());
                   } else {
                       PublicTools.logDebug("故障查询", String.format(
                               "查询事件失败，原因：%s", sErrMsg.append(BPowerCode.getHResultMessage(icount)).toString()));
                       sendUserMessage(callId + 100, String.format(
                               "查询事件失败，原因：%s", sErrMsg.append(BPowerCode.getHResultMessage(icount)).toString()),
                               -1, 0);
                   }
               }
               break;
			   
			case 6: // 结束之前
				if (ClientKernel.getKernel() != null) {
					PublicTools.logDebug("巡查", "正在获取签到点...");
					sendUserMessage(callId + 100, "正在获取签到点...",
							1, 0);
					// Lists the plan's check-in points whose status is not 1; handleGui case 6
					// only checks whether any rows came back.
					StringBuffer sParam = new StringBuffer();
					sParam.append("select 签到点电脑编号 from 签到点 where 计划编号='")
						  .append(escapeSql(m_jihuaid)).append("'")
						  .append(" and (签到点状态<>1)");
					StringBuffer sErrMsg = new StringBuffer();
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							ClientKernel.getAppContext(), "", "签到点", null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sParam.toString();
					cQryParam.ReleaseType = 1;
					cQryParam.MaxRows = 100;
					if(m_bCancel){
						sendUserMessage(100, "获取签到点已被您取消",
								0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 30);
					if (m_bCancel){
						sendUserMessage(100, "获取签到点已被您取消",
								0, 0);
						return -1;
					}
                    if(icount>-1){	                        
                        Cursor cursor = cExport.query(new String[]{"_id"});
                        sendUserMessage(callId+100, cursor, 0, 0);
                    }else{         
                        PublicTools.logDebug("巡查", String.format("获取签到点失败，原因：%s", sErrMsg.toString()));
                        sendUserMessage(callId+100, String.format("获取签到点失败，原因：%s", sErrMsg.toString()), -1, 0);
                    }
				}
				break;
			}	
		    }catch (Exception e) {
		        PublicTools.logDebug("巡查", String.format(
                        "远程调用异常，原因：%s", e.getMessage()));
                sendUserMessage(callId + 100, String.format(
                        "远程调用异常，原因：%s", e.getMessage()),
                        -1, 0);
            }
		    return 0;
		}
	
	}

	// 调用javaobject 函数
	public class XunChaObject {
		/**
		 * Methods are called by the page under the name "webViewObject". Several post their work
		 * to the handler so that it runs on the main thread.
		 */
		private Handler handler = null;
		private WebView webView = null;

		Activity activity;

		/**
		 * Used by initView; looks up the WebView in the patrol layout.
		 */
		public XunChaObject(Activity htmlActivity, Handler handler) {
			activity = htmlActivity;
			this.webView = (WebView) htmlActivity.findViewById(R.id.xunchaWebView);
			this.handler = handler;
		}

		/**
		 * Variant for the main activity, which holds its WebView under a different id.
		 */
		public XunChaObject(ClientMainActivity htmlActivity, Handler handler) {
			activity = htmlActivity;
			this.webView = (WebView) htmlActivity.findViewById(R.id.law_dblv);
			this.handler = handler;
		}
		
		public void webviewQuery(String sType, String subtype, String leibie,
				String sQryTxt) {
				
		}
		
		public void init() {
			System.out.println("init");
			handler.post(new Runnable() {
				public void run() {
					
				}
			});
		}
		
		public void webViewItemClick(String sValue1, String sValue2) {
			handler.post(new Runnable() {
				public void run() {				
					
				}
			});
		}

		/**
		 * The page reports a plan choice as index text. The posted Runnable shows that plan's
		 * times and reloads its check-in points, which also makes it the current plan.
		 */
		public void webViewSelect(String sIndex) {
			handler.post(new Runnable() {
				public void run() {			
					int position = Integer.parseInt(sIndex);
					if(webView==null){
						System.out.println("webView is null");
					}
					
					webView.loadUrl("javascript:setKaishishijian('"+arykaishishijian[position]+"')");
					webView.loadUrl("javascript:setJieshushijian('"+aryjieshushijian[position]+"')");
					refreshGvQianDaoDian(position);
				}
			});
		}

		/**
		 * The saved weather is read back when start or end data is submitted.
		 */
		public void getWeatherValue(String weavalue) {		
			PublicTools.setKeyValue(C020_XunChaActivity.this, PREFERENCE_NAME,
					"天气", weavalue);
		}
		
		// 点击事件
		public void webViewClick(final String name) {
			// Maps a page button label to a target screen. Report screens get the current plan id
			// and open for a result with their request code; the two query screens open without
			// one. Any label not listed does nothing.
			System.out.println("name is "+name);
			handler.post(new Runnable() {
				public void run() {
					if("交通管理设施".equals(name)) {
						Intent intent = new Intent("bpower.mobile.w006200_report", Uri.parse("calltype://w006200"));
						intent.putExtra("PlanId",aryjihuaid[m_positon]);
						intent.putExtra("enterName", name);
						startActivityForResult(intent,
								STATUSBaoZhang);
					}else if("道路养护".equals(name)) {
						Intent intent = new Intent("bpower.mobile.w006200_report", Uri.parse("calltype://w006219"));
						intent.putExtra("PlanId",aryjihuaid[m_positon]);
						intent.putExtra("enterName", name);
						startActivityForResult(intent,
								STATUSBaoZhang);
					}else if("公交设施".equals(name)) {
						Intent intent = new Intent("bpower.mobile.w006200_report", Uri.parse("calltype://w006229"));
						intent.putExtra("PlanId",aryjihuaid[m_positon]);
						intent.putExtra("enterName", name);
						startActivityForResult(intent,
								STATUSBaoZhang);
						}else if("违法上报".equals(name)) {
						Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_EventActivityNew",
						        Uri.parse(String.format("calltype://%s", "w009040")));
						intent.putExtra("PlanId",aryjihuaid[m_positon]);
						intent.putExtra("ReadOnly", false);
						startActivityForResult(intent,STATUSWeiFa);
					}else if("拥堵上报".equals(name)) {
						Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_EventActivityNew",
						        Uri.parse(String.format("calltype://%s", "w009050")));
						intent.putExtra("PlanId",aryjihuaid[m_positon]);
						intent.putExtra("ReadOnly", false);
						startActivityForResult(intent,STATUSYongDu);
					}else if("慢行交通".equals(name)) {
						Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_EventActivityNew", 
						        Uri.parse(String.format("calltype://%s", "w009060")));
						intent.putExtra("PlanId",aryjihuaid[m_positon]);
						intent.putExtra("ReadOnly", false);
						startActivityForResult(intent,STATUSManXing);
					}else if("路内停车".equals(name)) {
						System.out.println("");
						Intent intent = new Intent("bpower.mobile.w006200_report",  
						        Uri.parse(String.format("calltype://%s", "w009141")));
						intent.putExtra("PlanId",aryjihuaid[m_positon]);
						intent.putExtra("ReadOnly", false);
						startActivityForResult(intent,STATUSLUNEI);
					}else if("事件登记".equals(name)) {
						Intent intent = new Intent("bpower.mobile.w006120_eventreg.C005_EventRegActivityNew",
						        Uri.parse(String.format("calltype://%s", "w006120")));
						intent.putExtra("PlanId", aryjihuaid[m_positon]);
						startActivityForResult(intent, STATUSShiJian);
					}else if("查看事件".equals(name)) {
						Intent intent = new Intent(
								"bpower.mobile.w009000_xuncha.C020_QueryList",
								Uri.parse(String.format("calltype://%s", "w009022")));
						// Lists events for the current plan, excluding the default plan "000",
						// with the id escaped; the list screen returns its count as "iCount".
						StringBuffer sParam = new StringBuffer();
						sParam.append("select ").append(getString(R.string.c020_queryfields))
						      .append(" from 事件台帐").append(" where ").append(" (计划编号='")
						      .append(escapeSql(aryjihuaid[m_positon]))
						      .append("') and (计划编号<>'000')");
						intent.putExtra("QueryTable", "事件台帐");
						intent.putExtra("QueryCondition", sParam.toString());
						intent.putExtra("ReadOnly", true);
						startActivityForResult(intent,STATUSCOUNT);
					}else if("故障查询".equals(name)) {
						StringBuffer sParam = new StringBuffer();
						sParam.append("select ").append(getString(R.string.c001_queryfields))
						      .append(" from 安全设施故障 ")				    	  
						      .append(" where ")
						      .append(" (计划编号='").append(escapeSql(aryjihuaid[m_positon])).append("') ");
						Intent intent = new Intent("bpower.mobile.w006201_report",
					            Uri.parse(String.format("calltype://%s", "w006220")));
						intent.putExtra("QueryCondition",sParam.toString());
						intent.putExtra("ReadOnly", true);	
						startActivity(intent);		
											
					}else if("巡查记录查询".equals(name)) {
						Intent intent = new Intent(
								"bpower.mobile.w009000_xuncha.C020_QueryMain",
								Uri.parse("calltype://w009021"));
						startActivity(intent);
					}

				}
			});
		}
       
		/**
		 * Goes through the activity's onBackPressed, so the same page-loaded and dialog checks
		 * apply.
		 */
		public void backPress() {
			System.out.println("backPress");
			activity.onBackPressed();
		}

		// 细节表值
		public String webViewSetDetailData() {
			// Returns JSON text with the single key "计划" holding the label array that initView
			// stored.
			return m_JsonObject.toString();
		}
		
		/**
		 * Asks for confirmation, then runs endxuncha, which checks for pending points and submits
		 * the end.
		 */
		public void webViewStopClick() {
			new AlertDialog.Builder(C020_XunChaActivity.this).setIcon(
					android.R.drawable.ic_menu_help).setTitle("询问").setMessage(
					"是否结束巡查？").setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							endxuncha();
						}

					}).setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).show();		
		}

		/**
		 * Shows the power-saving warning until the user picks "下次不再提示", which stores true; "继续提示"
		 * stores false. Either button, and also an already stored true, goes on to
		 * startonclicksub.
		 */
		public void webViewStartClick() {
			if (!PublicTools.getState(C020_XunChaActivity.this, PREFERENCE_NAME,
					getString(R.string.c020_tishijienengguanbi))) {
				new AlertDialog.Builder(C020_XunChaActivity.this).setIcon(
						android.R.drawable.ic_menu_help).setTitle("询问")
						.setMessage("请务必卸载或关闭省电软件，否则里程数可能大幅减少。")
						.setPositiveButton("继续提示",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										PublicTools.setState(PublicTools
												.getAppContext(),
												PREFERENCE_NAME,
												getString(R.string.c020_tishijienengguanbi),
												false);
										startonclicksub();
									}

								})
						.setNegativeButton("下次不再提示",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										PublicTools.setState(PublicTools
												.getAppContext(),
												PREFERENCE_NAME,
												getString(R.string.c020_tishijienengguanbi),
												true);
										startonclicksub();
									}

								}).show();
			} else {

				startonclicksub();

			}
		}
		
		/**
		 * Shows a single-choice list for a page combo box. value is an array in text form:
		 * brackets and quotes are stripped and the rest is split on commas, so ["A","B"] yields A
		 * and B; the first item starts checked.
		 */
		public void onItemSelect(final String  key,String value,String defaultValue,final String sid,final String sData,final String funcName,final String subFuncName) {
			String[]arr =  value.replace("[", "").replace("]", "").replace("\"","").split(",");
			if (defaultValue != null && !"".equals(defaultValue)) {
				for (int i = 0; i < arr.length; i++) {
					if (defaultValue.equals(arr[i])) {
						break;
					}
				}
			}
			
			handler.post(new Runnable() {
				public void run() {
					AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("请选择其中一项").setSingleChoiceItems(arr,0, new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) {
							  // The choice goes back to the page through SetCMB, together with
							  // key, sid and sData.
							  webView.loadUrl("javascript:SetCMB('" + key + "','" + arr[which] + "','" + sid + "','" + sData + "')");
							  // For "#cmb_addPlan", the first item only closes the dialog. Any
							  // other pick also calls the named page functions, skipping names
							  // that are empty, "null" or "undefined". A "#cmb_weather" pick is
							  // saved as well.
							  if ("#cmb_addPlan".equals(key) && which == 0) {
									dialog.dismiss();
							  }else{
								  if(funcName!=null&&!("".equals(funcName))&&!("null".equals(funcName))&&!("undefined".equalsIgnoreCase(funcName))){
										webView.loadUrl("javascript:"+funcName+"('')");
									}
									if(subFuncName!=null&&!("".equals(subFuncName))&&!("null".equals(subFuncName))&&!("undefined".equalsIgnoreCase(subFuncName))){
										webView.loadUrl("javascript:"+subFuncName+"('')");
									}
									if ("#cmb_weather".equals(key)) {
										getWeatherValue(arr[which]);
									}
							      dialog.dismiss();
							  }							  
						   }
						  }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog, int which) {
						     
						   }
						}).create();
						alertDialog.show();
				}
			});
			
		}
	}
	
	/**
	 * Sets up the layout, the service intent, the alarm manager and the pending intent, reads an
	 * optional PlanId extra, and starts call 1, whose plan list drives the rest of the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		PublicTools.setActivityLayoutNew(this, R.layout.c020_xunchanew,
				getString(R.string.c020_app_name));
		PublicTools.setAppContext(this);
		m_intentservice = new Intent(this, C020_XunChaService.class);
		m_alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		m_pendingIntent = PendingIntent.getService(this, 0,
				m_intentservice, 0);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null) {
			// A launch with this extra makes handleGui case 3 end the selected open plan instead
			// of starting it.
			m_PlanID = bundle.getString("PlanId");		
			this.m_bHideProgressDialog = false;
		}else{
			this.m_bHideProgressDialog = false;
		}
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,0);
		cExecutor.setID(1);
		cExecutor.setCallId(1);	
		cExecutor.start();
	}

	/**
	 * Once the page is loaded and the constant bridge reports no dialog (an empty string), back
	 * goes to the page's backBtnEvent; otherwise the normal back handling runs.
	 */
	@Override
	public void onBackPressed() {
		if (mIsfinish && constant != null
				&& "".equals(constant.getIsDialog())) {
			webView.loadUrl("javascript:backBtnEvent()");
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Leaves the screen: saves the current plan id, stops both timers, and calls the base back
	 * handling directly, which skips the page routing in this class's onBackPressed.
	 */
	@Override
	public  void back() {
	    System.out.println("xuncha back");
	    m_nCloseAction = -1;
	    if(aryjihuaid!=null&&aryjihuaid.length>=0) {
	    	PublicTools.setKeyValue(this, PREFERENCE_NAME,
					"计划编号", aryjihuaid[m_positon]);
	    }
	    stopTimer();
		stopTimer_endxuncha();
	    super.onBackPressed();
	}

	/**
	 * Stops only the timers; the service and the repeating alarm are left as they are, and only
	 * stopServiceXuncha ends them.
	 */
	@Override
	protected void onDestroy() {
		stopTimer();
		stopTimer_endxuncha();
		super.onDestroy();
	}
	/**
	 * Stops both timers so no further distance or end checks run, then starts call 6; handleGui
	 * turns its result into the completion value and starts call 7.
	 */
	private void endxuncha() {
		stopTimer();
		stopTimer_endxuncha();
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_XunChaActivity.this,0);
		cExecutor.setParam("计划编号", aryjihuaid[m_positon]);
		cExecutor.setID(6);
		cExecutor.setCallId(6);
		cExecutor.start();
		
		
	}

	/**
	 * A plan that has already ended (status 1) is refused with a toast; otherwise a confirmation
	 * starts call 4 with 计划完成 0.
	 */
	private void startonclicksub() {
		System.out.println("m_positon is "+m_positon);
		if (aryjihuazhuangtai[m_positon] == 1) {
			PublicTools.displayLongToast("本次巡查计划已经结束，请重新开始新的计划!");
			return;
		} else {
			new AlertDialog.Builder(C020_XunChaActivity.this).setIcon(
					android.R.drawable.ic_menu_help).setTitle("询问").setMessage(
					"是否开始巡查？").setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_XunChaActivity.this,0);
							cExecutor.setParam("计划编号", aryjihuaid[m_positon]);
							cExecutor.setParam("计划完成", 0);
							cExecutor.setID(4);
							cExecutor.setCallId(4);			
							cExecutor.setTaskSubmit(false);								
							cExecutor.start();
						}

					}).setNegativeButton("否",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).show();
		}

	}
	

	@Override
	public void onClick(View v) {

	}
    /**
     * Asks whether to submit the check-in in the background, then runs the given call with that
     * choice, the current point id and the photo path.
     */
    private void askdlg_checkin(final int calltype, final String sFullFileImageName) {
        new AlertDialog.Builder(this)
        .setIcon(R.drawable.information)
        .setTitle("询问")
        .setMessage("是否进行后台提交？后台提交会比较缓慢，但不影响前台工作")
        .setPositiveButton(
                "是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_XunChaActivity.this,0);
                        cExecutor.setID(calltype);
                        cExecutor.setCallId(calltype);
                        cExecutor.setTaskSubmit(true);
                        cExecutor.setParam("签到点编号", m_qiandaodianbianhao);
                        cExecutor.setParam("签到图片", sFullFileImageName);
                        cExecutor.start();
                    }
                }).setNegativeButton("否",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_XunChaActivity.this,0);
                        cExecutor.setID(calltype);
                        cExecutor.setCallId(calltype);
                        cExecutor.setTaskSubmit(false);
                        cExecutor.setParam("签到点编号", m_qiandaodianbianhao);
                        cExecutor.setParam("签到图片", sFullFileImageName);
                        cExecutor.start();
                    }
                }).show();
    }

	private void setShijiangeshu(int n) {

	}

	/**
	 * Doubles single quotes for use inside SQL string literals, so O'Neil becomes O''Neil; null
	 * stays null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Handles results from the report screens, the event list, and the check-in camera.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == R.id.c020_bbaozhang
				|| requestCode == R.id.c020_bshijiandengji
				|| requestCode == R.id.c020_bweifaanjian
				|| requestCode == R.id.c020_byongdubaogao
				|| requestCode == R.id.c020_bmanxingjiaotong
				|| requestCode == R.id.c020_bluneitingche) {
		}else if (requestCode == STATUSBaoZhang
				|| requestCode == STATUSWeiFa
				|| requestCode == STATUSYongDu
				|| requestCode == STATUSManXing
				|| requestCode == STATUSShiJian
				|| requestCode == STATUSLUNEI) {		
			// Result code 20 from a report screen adds one event to the page's count.
			if (resultCode == 20) {
					m_shijiancount += 1;
					webView.loadUrl("javascript:setShijiangeshu(" + "'" + m_shijiancount + "')");
			}
		} else if (requestCode == STATUSCOUNT){
			// The event list hands back the current count under "iCount".
			if(data!=null){
				m_shijiancount = data.getExtras().getInt("iCount");
				System.out.println("m_shijiancount is "+m_shijiancount);
				webView.loadUrl("javascript:setShijiangeshu(" 
						+ "'" + m_shijiancount + "')");
			}
		}else if (requestCode == R.id.c020_gvqiandaodian && data != null) {
            // The photo comes from the file path of the returned URI or, when there is no URI,
            // from the "data" bitmap extra.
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
            if (bmp == null)
                PublicTools.displayLongToast("拍照失败，请检查你的相机！");
            else {
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                // Each axis is scaled on its own to m_width by m_height, so the aspect ratio can
                // change; 1600x1200 to 480x800 uses 0.3 and about 0.67.
                float scaleWidth = ((float) m_width) / width;
                float scaleHeight = ((float) m_height) / height;
                // 取得想要缩放的matrix參數
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                // 得到新的圖片
                Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);                
                FileOutputStream outputStream = null;
                String sImageName = "";
                try {
                    // The file name is genFileName plus ".jpg"; the full path is rebuilt from
                    // ImagesPath and sent as the check-in image.
                    sImageName = String.format("%s%s", PublicTools.genFileName(), ".jpg");
                    File out = new File(ImagesPath, sImageName);
                    outputStream = new FileOutputStream(out);
                } catch (FileNotFoundException e1) {
                }
                if(outputStream!=null) 
                {
                    String sFullFileImageName = String.format("%s%s", ImagesPath, sImageName);
                    // A check-in is submitted only after the JPEG is written at quality 100 and
                    // the file is found on disk.
                    if(resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream))
                    {     
                        if(new File(sFullFileImageName).exists())
                        {
                            // For submit type "1", if a background task named "巡查_" plus the point
                            // id already exists, the user can delete it and check in again.
                            // Without such a task, askdlg_checkin asks straight away whether to
                            // submit in the background or foreground. Type "2" submits in the
                            // background and any other type in the foreground.
                            if("1".equals(m_submittype))                           
                            {   
                                BPowerBGTask bgtask = ClientKernel.getKernel().findTask(String.format("%s_%s", "巡查", m_qiandaodianbianhao), 1);                             
                                if(bgtask!=null) {
                                    new AlertDialog.Builder(this)
                                    .setIcon(R.drawable.information)
                                    .setTitle("询问")
                                    .setMessage("此签到点已经在后台签到中，是否再次签到？")
                                    .setPositiveButton(
                                            "是", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    ClientKernel.getKernel().getTaskOp().deleteTask(bgtask.getID());                                                                                       
                                                    askdlg_checkin(2, sFullFileImageName);
                                                }
                                            }).setNegativeButton("否",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {                                                  	
                                                }
                                            }).show();
                                }else{
                            		askdlg_checkin(2, sFullFileImageName);
                                }
                            }else if("2".equals(m_submittype)) {
                            	GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_XunChaActivity.this,0);
                                cExecutor.setID(2);
                                cExecutor.setCallId(2);
                                cExecutor.setTaskSubmit(true);
                                cExecutor.setParam("签到点编号", m_qiandaodianbianhao);
                                cExecutor.setParam("签到图片", sFullFileImageName);
                                cExecutor.start();
                            }else{
                                GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(C020_XunChaActivity.this,0);
                                cExecutor.setID(2);
                                cExecutor.setCallId(2);
                                cExecutor.setTaskSubmit(false);
                                cExecutor.setParam("签到点编号", m_qiandaodianbianhao);
                                cExecutor.setParam("签到图片", sFullFileImageName);
                                cExecutor.start();
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Makes pos the current plan and runs call 3 for its id; handleGui case 3 then rebuilds the
	 * grid and may start or end the plan automatically.
	 */
	private void refreshGvQianDaoDian(final int pos) {
		String jihuaid = aryjihuaid[pos];
		m_positon = pos;
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
				C020_XunChaActivity.this, 0);
		cExecutor.setParam("计划编号", jihuaid);		
		cExecutor.setID(3);
		cExecutor.setCallId(3);
		cExecutor.start();
		
	}   

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * The check-in grid uses this as its item listener, so taps on grid items have no effect here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int nOrient = getResources().getConfiguration().orientation;
		if (nOrient == Configuration.ORIENTATION_LANDSCAPE)
			nOrient = Configuration.ORIENTATION_LANDSCAPE;
		else
			nOrient = getResources().getConfiguration().orientation;
		super.onConfigurationChanged(newConfig);
	}

}
