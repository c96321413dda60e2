/*
 * Samples position on a timer during an inspection plan and reports the collected positions and
 * distance whenever the service is started with a plan id. onCreate reads a sampling period and an
 * end time from user properties and starts a Timer running prc_task. prc_task adds distance
 * between accepted fixes and appends a Pos XML fragment to mSentMessage. onStart sends that buffer
 * through MobileManager.reportGpsList, which clears it only on success. A Handler turns timer
 * signals into an end-time reminder or a return to the inspection activity. The
 * SavePositionService alarm is cancelled on the first start and scheduled again in onDestroy.
 */
package bpower.mobile.w009000_xuncha;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import bpower.mobile.bpgmsg.SavePositionService;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.DistCnvter;
import bpower.mobile.lib.MobileManager;
import bpower.mobile.lib.PublicTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class C020_XunChaService extends Service {

	private Timer timer = null;
	private TimerTask timerTask = null;
	/**
	 * Set in onCreate and cleared on the first onStart, so only the first start after creation
	 * takes the distance from the intent extras.
	 */
	private boolean bfirst = false;
	/**
	 * Makes sure the five-minute reminder is posted at most once for each service instance.
	 */
	private boolean bremind = false;
	private String m_splanid = "";
	private String m_sjieshushijian;
	/**
	 * Today's server date joined with the configured end time. It stays null if the property is
	 * empty or cannot be parsed, and in that case prc_task does no end-time checks.
	 */
	private Date m_jieshushijian;
	private final String PREFERENCE_NAME = "xuncha";
	// 位置信息列表
	private String mSentMessage = "";

	/**
	 * Stays null until the first onStart. onDestroy uses it to tell whether the
	 * SavePositionService alarm was cancelled and must be set again.
	 */
	private AlarmManager manager = null;
	private Intent savePosIntent = null;

    /**
     * The anchor point that distance is measured from. It starts at 0,0, so the first fix inside
     * the accepted area becomes the anchor.
     */
    double m_dLat ;
    double m_dLng ;
    double m_dxunchajuli = 0;
    
    @Override
	public IBinder onBind(Intent intent) {
    	PublicTools.logDebug("C020_XunChaService", "onBind");
		return null;
	}

	@Override
	public void onCreate() {
		PublicTools.logDebug("C020_XunChaService", "onCreate");
		bfirst = true;
		int n = 10;
		if (ClientKernel.getKernel() != null) {
			try {
				// The sampling period in seconds. A missing or non-numeric value falls back to 10,
				// and a value of "30" gives a delay and period of 30000 ms.
				n = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr("全局参数.计算周期"));
			} catch (Exception e) {
				n = 10;
			}
			SimpleDateFormat sDF = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat sDD = new java.text.SimpleDateFormat("yyyy-MM-dd");
			
			m_sjieshushijian = ClientKernel.getKernel().getUserPropertyStr("全局参数.巡查结束时间");
			if(m_sjieshushijian != null && !"".equals(m_sjieshushijian)){
				try{
					// Joins the server's date with the configured time. If the property is
					// "18:30", the end time becomes today's server date at 18:30.
					String s = String.format("%s %s", sDD.format(PublicTools.getServerTime_Date()),m_sjieshushijian);
					m_jieshushijian = sDF.parse(s);
				}catch(Exception ee){
					
				}				
			}
		}
		startTimer(n * 1000, n * 1000);
		super.onCreate();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		PublicTools.logDebug("C020_XunChaService", "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		if (BPowerObject._DEBUG) {
			ClientConst.logMsg(String.format("%s%s%s", "C020_XunChaService:", m_splanid, ",C020_XunChaService onDestroy"));
		}
		stopTimer();
		m_splanid = "";
		System.out.println("xunchaservice is destroy");
		// Sets the SavePositionService alarm back up, since onStart cancelled it, firing at once
		// and then every N seconds. N defaults to 300 when the property is missing or not a
		// number.
		if (manager != null) {
			int m_ijihuazhouqi = 0;
			String svalue = ClientKernel.getKernel().getUserPropertyStr("全局参数.GPS数据发送间隔");
			if (svalue == null) {
				m_ijihuazhouqi = 300;
			} else {
				m_ijihuazhouqi = 300;
				try {
					m_ijihuazhouqi = Integer.valueOf(svalue);
				} catch (Exception e) {
					m_ijihuazhouqi = 300;
				}
			}
			long triggerAtTime = SystemClock.elapsedRealtime();
			PendingIntent pendingIntent1 = PendingIntent.getService(getApplicationContext(), 0, savePosIntent,PendingIntent.FLAG_UPDATE_CURRENT);

			manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, m_ijihuazhouqi * 1000,pendingIntent1);
		}
		
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		PublicTools.logDebug("C020_XunChaService", "onRebind");
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		PublicTools.logDebug("C020_XunChaService", "onStart");
		System.out.println("XunChaService+123");
		// Done only once per instance. Cancelling the PendingIntent stops the repeating alarm, and
		// stopService stops SavePositionService so two position reporters do not run together.
		if (manager == null) {
			manager = (AlarmManager) getSystemService(ALARM_SERVICE);
			savePosIntent = new Intent(getApplicationContext(),SavePositionService.class);
			savePosIntent.setAction("bpower.mobile.bpgmsg.SavePositionService");
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, savePosIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			manager.cancel(pendingIntent);
			// This call goes through the override below and clears m_splanid. It happens before
			// the plan id is set, so the id taken from the intent survives.
			stopService(savePosIntent);
		}
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			String splanid = bundle.getString("计划编号");
			String splanidcur = PublicTools.getKeyValue(this, PREFERENCE_NAME,"计划编号");
			// A plan id saved in preferences wins when it is non-empty, not "000" and differs from
			// the intent's id. For example, a saved "P2" and an intent "P1" give "P2", while a
			// saved "000" gives "P1".
			if(!splanidcur.equalsIgnoreCase(splanid) && !"".equals(splanidcur) && !"000".equals(splanidcur)){
				m_splanid = splanidcur;
			}else{
				m_splanid = splanid;
			}
			if (bfirst) {
				m_dxunchajuli = bundle.getDouble("巡查距离");
				bfirst = false;
			}
			if (BPowerObject._DEBUG) {
				ClientConst.logMsg(String.format("%s%s%s", "C020_XunChaService:", m_splanid, ",C020_XunChaService onStart"));
			}
			// Only a real plan id triggers an upload. An empty id or "000" leaves mSentMessage
			// building up.
			if (!"".equals(m_splanid) && !"000".equals(m_splanid)) {
				if (BPowerObject._DEBUG) {
					ClientConst.logMsg(String.format("%s%s%s", "C020_XunChaService:", m_splanid, ",reportGps 后台上报开始"));
				}
				PublicTools.logDebug("巡查",String.format("传入距离%f", m_dxunchajuli));
				rpc_xunchashangbao(m_splanid, m_dxunchajuli);
			}
			super.onStart(intent, startId);
		}

	}

	@Override
	public boolean stopService(Intent name) {
		m_splanid = "";
		return super.stopService(name);
	}

	private void startTimer(int delay, int period) {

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

		if (timer != null && timerTask != null) {
			// The task is scheduled once. After stopTimer, both fields are null, so a later start
			// creates a new Timer and task.
			timer.schedule(timerTask, delay, period);
		}
	}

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

	private void prc_task() {

		if (ClientKernel.getKernel() != null) {
			System.out.println("prc_task");
			PublicTools.logDebug("巡查", "正在获取gps坐标...");
			BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
			ClientKernel.getMobile().getGPSInfo(cGPSInfo);
			BPowerCellItem cCell = new BPowerCellItem();
			ClientKernel.getMobile().getCurrentCell(cCell);
			double dLat = cGPSInfo.Latitude;
			double dLng = cGPSInfo.Longitude;
			PublicTools.logDebug("巡查",String.format("%f,%f,%f",dLng,dLat,m_dxunchajuli));
			//不在有效区域内，不统计距离
			if(dLat > 22.44 && dLat < 22.9 && dLng > 113.63 && dLng < 114.63){
								
				if(m_dLat < 1 || m_dLng < 1){
					m_dLat = dLat;
					m_dLng = dLng;
				}
			    float[] results = new float[1];
			    android.location.Location.distanceBetween(m_dLat, m_dLng, dLat, dLng, results);
			    double dis = results[0];
			    
			    //显著小于有效距离，不统计距离
				int ivaliddis = 1;
				//巡查单次距离超过最大有效距离，定位漂移，不统计距离
				int ivaliddismax = 3000;
				// If the first property parses but the second does not, the first keeps its parsed
				// value and the second stays at 3000.
				try{
					ivaliddis = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr("全局参数.有效距离"));
					ivaliddismax = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr("全局参数.最大有效距离"));
				}catch(Exception ee){
					
				}
			    PublicTools.logDebug("巡查",String.format("增量距离%f,有效距离%d",dis,ivaliddis));
				// The distance is added and the anchor moves only when the step lies strictly
				// between the limits. With the defaults, a 50 m step is added. Sub-metre steps
				// leave the anchor in place, so small moves add up until they pass the minimum. A
				// 5000 m jump is ignored.
				if(dis > ivaliddis && dis < ivaliddismax){
					m_dLng = dLng;
					m_dLat = dLat;
					
					m_dxunchajuli += dis;	
				}
				
				SimpleDateFormat sDF = new java.text.SimpleDateFormat(
						ClientKernel.getSysParams().getDisplayDateTimeFormat());
				
				// The fragment records the anchor, which is the last accepted point, not the raw
				// fix. It also carries the running distance total.
				mSentMessage += "<Pos><Lng>" + String.valueOf(m_dLng) + "</Lng><Lat>" + String.valueOf(m_dLat) + "</Lat><MNC>"
						+ String.valueOf(cCell.Mnc) + "</MNC><LAC>" + String.valueOf(cCell.Lac) + "</LAC>" + "<CID>"
						+ String.valueOf(cCell.Cid) + "</CID><UserStatus>2</UserStatus>" + "<GPSStatus>1</GPSStatus><XunChaJuLi>"
						+ m_dxunchajuli + "</XunChaJuLi>" +"<ReportTime>" + sDF.format(PublicTools.getServerTime_Date())
						+ "</ReportTime>" + "</Pos>";
			}
			if(m_jieshushijian != null){
				Date curservertime = PublicTools.getServerTime_Date();
	        	long mins = 5;
	        	
	        	try{
	        		// 距结束时间的剩余分钟数
	        		mins = (m_jieshushijian.getTime() - curservertime.getTime())/(1000*60);
	        	}catch(Exception ex){
	        		
	        	}
	        	
	        	// After the end time, message 1 is sent on every tick. With 3 minutes left,
	        	// message 2 is sent once.
	        	if(mins <= 0){
	        		Message message = new Message();
		    		message.what = 1;
		    		handler_endxuncha.sendMessage(message);
	        	}else if(mins < 5 && !bremind){
	        		bremind = true;
	        		Message message = new Message();
		    		message.what = 2;
		    		handler_endxuncha.sendMessage(message);
	        	}
			}
		}
	}

	// 上报巡查信息
	private void rpc_xunchashangbao(String splanid, double fxunchajuli) {
		if (ClientKernel.getKernel() != null) {
			PublicTools.logDebug("巡查", "正在获取gps坐标...");
			BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
			ClientKernel.getMobile().getGPSInfo(cGPSInfo);
			BPowerCellItem cCell = new BPowerCellItem();
			ClientKernel.getMobile().getCurrentCell(cCell);
			// 过滤掉(速度不小于120km/h)不合理的gps数据
			if (PublicTools.xunChaGPS == null) {
				PublicTools.xunChaGPS = cGPSInfo;
				PublicTools.setXunCha_Date(new Date());
			}
			double distance = DistCnvter.getDistance(PublicTools.xunChaGPS.Longitude, PublicTools.xunChaGPS.Latitude,
					cGPSInfo.Longitude, cGPSInfo.Latitude);
			Date pDate = PublicTools.getXunCha_Date();
			Date nDate = new Date();
			// Elapsed seconds since the last accepted fix. v is then in km/h: 2000 m over 60 s
			// gives 120, which is not below 120, so the previous fix is reused.
			double time = (nDate.getTime() - pDate.getTime()) / 1000;
			int v = (int) (distance / 1000.0 / (time / 3600.0));
			if (v < 120) {
				PublicTools.xunChaGPS = cGPSInfo;
				PublicTools.setXunCha_Date(nDate);
			} else
				// 速度过大不合理的时候延用上次的GPS
				cGPSInfo = PublicTools.xunChaGPS;

			PublicTools.logDebug("巡查", "正在保存gps数据...");
			StringBuffer sErrMsg = new StringBuffer();
			StringBuffer sParams = new StringBuffer();
			SimpleDateFormat sDF = new java.text.SimpleDateFormat(
					ClientKernel.getSysParams().getDisplayDateTimeFormat());

			sParams.append("<Param>" + "<PosList>" + mSentMessage + "</PosList>" + "<datas>"
					// 计划编号
					+ "<data name=\"计划编号\">" + splanid + "</data>"
					// 天气
					+ "<data name=\"天气\">" + PublicTools.getKeyValue(this, PREFERENCE_NAME,"天气") + "</data>"
					//上报时间
					+ "<data name=\"上报时间\">" + (null != cGPSInfo && null != cGPSInfo.GPSTimeStr ? cGPSInfo.GPSTimeStr : sDF.format(PublicTools.getServerTime_Date())) + "</data>"
					//巡查距离
					+ "<data name=\"巡查距离\">" + fxunchajuli + "</data>"
					+ "</datas>" + "</Param>");
			PublicTools.logDebug("巡查", String.format("传入服务器距离%f", fxunchajuli));
			if (0 == MobileManager.reportGpsList(sParams.toString(), "巡查", splanid, sErrMsg)) {
				if (BPowerObject._DEBUG) {
					ClientConst.logMsg(String.format("%s%s%s", "C020_XunChaService:", splanid, ",reportGps 后台上报完成"));
				}
				// The buffer is cleared only on success. After a failure its positions are sent
				// again with the next report.
				mSentMessage = "";
				PublicTools.logDebug("巡查", "gps数据已成功提交至服务器!");
			} else {
				if (BPowerObject._DEBUG) {
					ClientConst.logMsg(String.format("%s%s%s%s", "C020_XunChaService:", splanid, ",reportGps 后台上报完成", sErrMsg));
				}
				PublicTools.logDebug("巡查", "保存gps数据失败");
			}
		}
	}
	
	/**
	 * The Handler is created with the service on the thread that runs it, so messages posted from
	 * the Timer thread are handled there. That lets handleMessage start an activity or show a
	 * message.
	 */
	private Handler handler_endxuncha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 弹出当前页面
				String runClassName = PublicTools.getCurRunClassName();
				// Skips the launch when the inspection activity is already the one running. This
				// matters because message 1 repeats on every tick after the end time.
				if (!"C020_XunChaActivity".equals(runClassName)) {
					Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_XunChaActivity");
					intent.putExtra("PlanId", m_splanid);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
							
					} catch (Exception e) {

					}
				}
				break;
			case 2:
				PublicTools.showMessage(String.format("巡查离结束时间：%s还有5分钟，请尽快结束，否则将自动结束巡查",m_sjieshushijian), "巡查结束提醒");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
}
