/*
 * Shows a title-less status dialog over an activity with the client title, battery, signal,
 * connection name, version, GPS state, server and user, phone number and a live clock, plus
 * buttons to reconnect, call the hotline or close. onCreate fills the fixed texts once. onStart
 * registers a signal-strength listener and starts a thread that posts a tick each second to
 * mHandler, which calls updateDate to refresh the clock, connection name and GPS line. onStop
 * unregisters the listener and interrupts that thread. tm and phoneStateListener are built in
 * onCreate, so they must exist before onStart uses them.
 */
package bpower.mobile.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import bpower.common.delphi.Delphi;
import bpower.mobile.android.BPowerAndroidMsgBox;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerMsgBoxResult;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.rpc.BPowerDialer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ClientTitleDialog extends Dialog {

 public static final String TAG = "ClientTitleDialog";
 private Activity activity;
 
 /**
  * Replaced with a fresh thread on every onStart and interrupted in onStop, so each start/stop
  * pair owns one thread.
  */
 private MyThread mythread;
 /**
  * Message code that mHandler maps to updateDate; any other code is ignored.
  */
 private final int UPDATE_DATE = 1;
 private String client_title;
 private TelephonyManager tm;
 private MyPhoneStateListener phoneStateListener;
 
 BPowerDialer bpd;
 
 public ClientTitleDialog(Activity activity,String title) {
  super(activity);
  this.activity = activity;
  client_title = title;
 }

 @Override
 public void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   // Must come before setContentView, because window features cannot be requested once content is
   // set.
   requestWindowFeature(Window.FEATURE_NO_TITLE);
   setContentView(R.layout.client_title_dialog);
   MarqueeText bt_title = (MarqueeText)findViewById(R.id.client_title_dialog_title);
   if(bt_title!=null){
    bt_title.setText(client_title);
   }
   TextView elec = (TextView)findViewById(R.id.client_title_dialog_elec);
   if(elec!=null){
    // The battery figure is read once here and is not refreshed by the per-second tick.
    elec.setText("电量:"+TimeView.ELEC);
   }
   tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);   
   phoneStateListener = new MyPhoneStateListener();
   
   getConnectionName();
   Button reconnect = (Button)findViewById(R.id.client_title_dialog_btn_reconnect);
   if(reconnect!=null){
    reconnect.setOnClickListener(onReconnectClickListener);
   }
   TextView v = (TextView)findViewById(R.id.client_title_dialog_ver);
   if(v!=null){
    String sRemoteVer = ClientKernel.getKernel().getUserPropertyStr("全局参数.安卓版客户端版本");
    SharedPreferences sp = activity.getSharedPreferences("config",Context.MODE_PRIVATE);
    // The locally stored version wins; the server-side global parameter is used only when the
    // "config" preferences hold no THIS_APP_VER entry.
    String app_version = sp.getString("THIS_APP_VER", sRemoteVer);
    String s_v = app_version;
    v.setText("\""+ClientConst.getAppTitle()+"\""+"版本:"+s_v);
   }
   // Fills the GPS line straight away so it is not blank until the first tick arrives.
   getGpsState();
   MarqueeText s = (MarqueeText)findViewById(R.id.client_title_dialog_serverid);
   if(s!=null){
	   String userName=ClientKernel.getKernel().getUserFullName();
	   String sServerName = ClientKernel.getKernel().getUserPropertyStr("服务器参数.服务器名称");
    // Shown as the server name, a dot, then the user's full name.
    s.setText(sServerName+"."+userName);
   }
   String phone = ClientKernel.getKernel().getPhoneNum();
   TextView tv_phone = (TextView)findViewById(R.id.client_title_dialog_phone);
   if(tv_phone!=null){
    tv_phone.setText("本机号:"+phone);
   }
   Button b_back = (Button)findViewById(R.id.client_title_dialog_btn_back);
   if(b_back!=null){
    b_back.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
          ClientTitleDialog.this.dismiss();
         }
        });
   }
   Button b_call = (Button)findViewById(R.id.client_title_dialog_btn_call);
   if(b_call!=null){
    b_call.setOnClickListener(new View.OnClickListener() {
         
         @Override
         public void onClick(View v) {
          callPhone();
         }
        });
   }
 }
 
 private void callPhone(){
  // Asks for confirmation first; the hotline is dialled only when the box reports IDYES.
  new BPowerAndroidMsgBox(
    activity,
    "是否确认拨打技术支持热线电话?",
    "询问",
    36,
    0, 
    new BPowerMsgBoxResult() {
           @Override
           public boolean onMsgBoxResult(int nID, int nResult) {
            if (BPowerAndroidMsgBox.IDYES == nResult){
             ClientKernel.getMobile().makeCall(ClientConst.getHotLine(),0);
            }
            return true;
           }
       }).show();
 }
 
 private class MyPhoneStateListener extends PhoneStateListener{
     
     @Override
     public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// Reads the dBm (GSM from its 0-31 level, CDMA as given) and maps it linearly: -100 gives
			// 0%, -60 gives 40%, 0 gives 100%. Values below -100 show 0%, and values above 0 leave
			// the percentage blank.
			int gsm = signalStrength.isGsm() ? -113 + 2 * signalStrength.getGsmSignalStrength() : signalStrength.getCdmaDbm();			
			String state = "";
			if(gsm>=-100&&gsm<=0){
				state = (gsm+100)+"%";
			}else if(gsm<-100){
				state = "0%";
			}
			String str = "信号:" + state;
			TextView tv_sign = (TextView)findViewById(R.id.client_title_dialog_sign);
			if(tv_sign!=null){
				tv_sign.setText(str);
			}
		}
  }
 
 private void getConnectionName(){
  TextView titleV = (TextView)findViewById(R.id.client_title_dialog_wifi);
  if(titleV!=null){
   // Called from onCreate and again on every tick, so a change of connection shows within about a
   // second.
   String titleS = ClientKernel.getSysParams().getConnectionName();
   titleV.setText("连接名:"+titleS);
  }
 }

 /**
  * Posts UPDATE_DATE about once a second, until interrupted, and leaves all view work to mHandler.
  */
 class MyThread extends Thread{

  @Override
  public void run() {
   while(!isInterrupted()){
          Message message = new Message();
          message.what = UPDATE_DATE;
          mHandler.sendMessage(message);
          try {
     Thread.sleep(1000);
    } catch (InterruptedException e) {
     // sleep clears the interrupt flag when it throws, so it is set again here; without this the
     // isInterrupted check would stay false and the loop would keep posting after onStop.
     Thread.currentThread().interrupt();
    }
         }
  }
 }
 
 //接收子线程传过来的对象，根据传过来的消息，更新界面UI上的相应数据显示 ;
 private Handler mHandler = new Handler() {
     @Override
     public void handleMessage(Message msg) {
         switch (msg.what) {
         case UPDATE_DATE:
          updateDate();
          break;
         default:
         }
     }
 };
 
 View.OnClickListener onReconnectClickListener=new View.OnClickListener() {
    @Override
    public void onClick(View arg0) {
    	new BPowerAndroidMsgBox(activity,
    			"该功能应用于恢复异常的连接状态, 确认断开并重新连接服务器?",
    			"警告",52,0,
    		    new BPowerMsgBoxResult() {
        @Override
        public boolean onMsgBoxResult(int nID,int nResult) {
            if (BPowerAndroidMsgBox.IDYES==nResult){
            	// Disconnect runs before connect so the reconnect starts from a dropped link; the
            	// toast follows directly after both calls return.
            	ClientKernel.getKernel().notifyDisconnect(3);
            	ClientKernel.getKernel().notifyConnect();
            	PublicTools.displayToast("已重新连接");
             }
            return true;
           }
       }).show();
    	
    }

};



 private void getGpsState(){
  LocationManager locationManager = (LocationManager) activity
    .getSystemService(Context.LOCATION_SERVICE);
  // Only whether the GPS provider is switched on, not whether a fix exists, decides the on/off
  // mark.
  boolean b = locationManager
    .isProviderEnabled(LocationManager.GPS_PROVIDER);
  TextView gps = (TextView)findViewById(R.id.client_title_dialog_gps);
  if(gps!=null){
   String states = "";
   if(b){
    states = "开";
   }else{
    states = "关";
   }
   BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
   ClientKernel.getMobile().getGPSInfo(cGPSInfo);
   DecimalFormat df = new DecimalFormat(BPowerSystemParameters.GPSValueFormat);
   String s_lot = df.format(cGPSInfo.Longitude);
   // Cuts the formatted value to two digits after the point without rounding, so 113.2645 becomes
   // 113.26.
   s_lot = s_lot.substring(0, s_lot.indexOf('.')+3);
   
   String s_lat = df.format(cGPSInfo.Latitude);
   s_lat = s_lat.substring(0, s_lat.indexOf('.')+3);
   
   String local = String.format("%s, %s", s_lot,s_lat);
   
   // A coordinate above 361, which no real longitude or latitude reaches, replaces the pair with a
   // fixed message; 999, for instance, takes this branch.
   if(Float.parseFloat(s_lot)>361.0f || Float.parseFloat(s_lat)>361.0f){
    local = "无法获取坐标";
   }

 		// The "gpsinfo1" property is parsed into a map by splitConnectionString, and its update
 		// entry is trimmed to the text between the first '-' and the last ':', so a yyyy-MM-dd
 		// HH:mm:ss value becomes MM-dd HH:mm.
 		String time=ClientKernel.getKernel().getProperty("gpsinfo1");
		Map<?, ?> hlist = Delphi.splitConnectionString(time);
		String htime = (String) hlist.get("update");
		htime = htime.substring(htime.indexOf('-', 0)+1, htime.lastIndexOf(':'));


   gps.setText(htime+" "+local+"("+states+")");
  }
 }
 
 /**
  * Runs once a second via mHandler; it rebuilds the clock text and re-reads the connection name
  * and GPS state each time.
  */
 public void updateDate() { 
  Date d1 = new Date();   
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
  String time = dateFormat.format(d1);   
  TextView tv_date = (TextView)findViewById(R.id.client_title_dialog_date);
  if(tv_date!=null){
   tv_date.setText(time);
  }
  getConnectionName();
  getGpsState();
 }

 @Override
 public void onStart() {
  super.onStart();
  // The signal text appears only after the first strength callback, since onCreate never sets it.
  tm.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
  // The thread only posts messages; mHandler runs updateDate on the thread that built this
  // dialog, so views are touched only from that thread. It ends when the dialog stops.
  mythread = new MyThread();
  mythread.start();
 }

 @Override
 public void onStop() {
  // Stops the signal callbacks and ends the tick thread; a tick already queued on mHandler can
  // still run once afterwards.
  tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
  mythread.interrupt();
 }
}
