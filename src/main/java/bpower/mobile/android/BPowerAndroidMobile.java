/*
 * Adapts the platform-neutral mobile layer to Android: it gathers device identity, storage,
 * network and location data, drives vibration, sound, speech, toasts, notifications, calls and
 * SMS, and keeps the device awake for background work. The constructor only collects system
 * services and opens the log. start() (reached through init) wires the phone-state listener, the
 * location monitor, the shared network dialer, wake locks and a one-minute repeating alarm, and
 * stop() undoes them. confirmRegister() counts calls to decide when to re-register listeners and
 * when to pulse a full wake lock. Connectivity broadcasts and phone-state callbacks are forwarded
 * to the one static dialer.
 */
package bpower.mobile.android;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import bpower.common.delphi.Delphi;
import bpower.mobile.BPowerMobile;
import bpower.mobile.BPowerMobileContact;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerDeviceSpace;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerMsgBoxResult;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.lib.BPUpdateReceiver;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.rpc.BPowerDialer;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;

/**
 * Most device queries need start() to have run first, because it creates the location monitor and
 * dialer and caches the phone identity strings; before that, location calls fail on a null monitor
 * and cached properties come back null.
 */
public class BPowerAndroidMobile extends BPowerMobile {
	/**
	 * Registered only between onSysResume and onSysPause, so connectivity changes reach the dialer
	 * only while the app is in the foreground.
	 */
	ConnectionChangeReceiver m_cConnChgNotify = new ConnectionChangeReceiver();

	/**
	 * Static, so the last constructed instance decides which logger every instance writes to.
	 */
	protected static BPowerAndroidLogger m_cLogger = null;
	private Context m_cCtx = null;
	private BPUpdateReceiver m_cUpdateReceiver = null ;
	private TelephonyManager m_cTM = null;
	private NotificationManager m_cNM = null;
	private PowerManager m_cPM = null;
	/**
	 * Partial wake lock whose level comes from the configured power bits; it stays null when those
	 * bits are 0, and every wake-lock helper then does nothing.
	 */
	private PowerManager.WakeLock m_cWakeLock = null;
	private WifiManager m_cWM = null;
	private WifiManager.WifiLock m_cWifiLock = null;
	/**
	 * Created only when a full-power interval is configured; confirmRegister holds it from one
	 * call until the next.
	 */
	private PowerManager.WakeLock m_cFullWakeLock = null;
	private AlarmManager m_cAM = null;
	/**
	 * Kept so that stop() can cancel the same repeating alarm that start() scheduled.
	 */
	PendingIntent m_cPI;
	private Activity m_cActivity = null;
	private BPowerAndroidLocationMonitor m_cLocMon = null;
	/**
	 * True only if start() turned mobile data on itself, so stop() turns it off again only in that
	 * case.
	 */
	private boolean m_bMobileDataSet = false;
	private String m_sIMEI;
	private String m_sIMSI;
	private String m_sIsDebug;
	private String m_sPhoneModel;
	private String m_sPhoneVer;
	private String m_sPhoneNumbers;
	private String m_sOS;
	private String m_sSDDir;
	private PhoneStateListener m_cStateListener = null;
	private int m_nIcon = 0;
	/**
	 * Guards start() and stop() so that repeated calls neither double-register listeners and
	 * alarms nor release them twice.
	 */
	private boolean m_bStarted = false;
	/**
	 * Starts at 0, so the first confirmRegister call re-registers at once; after that it is reset
	 * to the configured minute count.
	 */
	private int m_nReRegCounter = 0;
	private int m_nFullPowerCounter = 0;
	/**
	 * Static and filled by getPhoneInfo; start() reads it right after that call to decide whether
	 * mobile data may be switched on.
	 */
	private static int m_nAndroidAPILevel = 0;
	/**
	 * One dialer shared by every instance and created lazily in getNetworkDialer; the first
	 * caller's context and parameters are the ones it keeps.
	 */
	private static BPowerAndroidDialer m_cDialer = null;
	private int m_nWidth = 0;
	private int m_nHeight = 0;

	/**
	 * A default logger is created when none is passed, and a non-positive icon id falls back to a
	 * built-in star. If the log file cannot be opened, a toast and a message box are shown;
	 * confirming the box starts the auto-update and registers an update receiver, which casts the
	 * context to Activity and so needs an Activity here.
	 */
	public BPowerAndroidMobile (	Context cCtx, int nIcon,
								BPowerAndroidLogger cLogger) {
		if (cLogger == null) {
			m_cLogger = new BPowerAndroidLogger ("/bpcdeb.log", 8388608);
		}
		else {
			m_cLogger = cLogger;
		}
		g_iLog = m_cLogger;
		m_nIcon = nIcon;
		if (m_nIcon <= 0) {
			m_nIcon = android.R.drawable.star_big_on;
		}
		m_cActivity = null;
		m_cCtx = cCtx;
		m_cTM = (TelephonyManager)m_cCtx.getSystemService(Context.TELEPHONY_SERVICE);
		m_cNM = (NotificationManager)m_cCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		m_cPM = (PowerManager) m_cCtx.getSystemService(Context.POWER_SERVICE);
		m_cAM = (AlarmManager) m_cCtx.getSystemService(Context.ALARM_SERVICE);
		m_cWM = (WifiManager) m_cCtx.getSystemService(Context.WIFI_SERVICE);
		m_cWifiLock = m_cWM.createWifiLock(getTag());
		if (!m_cLogger.open()) {
			Toast.makeText(m_cCtx, "创建日志文件失败, 请确保SD卡已插入", Toast.LENGTH_LONG).show();
			new BPowerAndroidMsgBox(cCtx, String.format("首次登录交运通需要下载配置文件，按确定启动“示例科技 - 自动更新”程序，重新下载安装.\n\n技术支持热线: %s", BPowerSystemParameters.THIS_APP_HOTLINE),
					"登录错误", 16, 0,
				new BPowerMsgBoxResult() {
					@Override
					public boolean onMsgBoxResult (int nID, int nResult) {
						ClientKernel.autoUpdate();
						m_cUpdateReceiver = new BPUpdateReceiver();
						m_cUpdateReceiver.register((Activity) m_cCtx);
						return true;
					}
				}).show();
		}
	}

	@Override
	public void init(final BPowerSystemParameters cParams, final BPowerKernel cKernel) {
		// The base class must initialise first because start() reads m_cParams and m_cKernel,
		// which that call provides.
		super.init(cParams, cKernel);
		start();
	}

	/**
	 * With a context, the settings screen opens only after the user dismisses the box; without a
	 * context, or if building the box throws, the settings screen is opened at once.
	 */
	void notifyGPSDlg () {
		try {
			if (m_cCtx != null) {
				BPowerAndroidMsgBox cMB = new BPowerAndroidMsgBox(m_cCtx,
					"不能自动启用GPS, 按确定后将弹出\"位置设置\"对话框. \n\n请勾选\"使用GPS卫星\"然后按返回按钮",
					"信息", 48, 0,
					new BPowerMsgBoxResult() {
						@Override
						public boolean onMsgBoxResult (int nID, int nResult) {
							launchGPSOptions();
							return true;
						}
					}
				);
				cMB.show();
			}
			else {
				launchGPSOptions();
			}
		}
		catch(Exception e) {
			launchGPSOptions();
		}
	}

	public BPowerAndroidLogger getLogger() {
		return m_cLogger;
	}

	/**
	 * Relays telephony events: cell changes go to the location monitor, data-connection changes go
	 * to the dialer.
	 */
	private class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCellLocationChanged(CellLocation location) {
			m_cLocMon.onCellChanged(location);
		}

		@Override
		public void onDataConnectionStateChanged(int state, int networkType) {
			if(m_cDialer != null){
				m_cDialer.onDialerStateChanged();
			}
		}

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			if(m_cDialer != null){
				m_cDialer.onDialerStateChanged();
			}
		}
	}

	private void listenPhoneStates () {
		// Clearing the registration first makes the call repeatable, so confirmRegister can
		// re-register without stacking subscriptions.
		m_cTM.listen(m_cStateListener, PhoneStateListener.LISTEN_NONE);
		m_cTM.listen(m_cStateListener, PhoneStateListener.LISTEN_CELL_LOCATION |
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
				PhoneStateListener.LISTEN_DATA_ACTIVITY);
	}

	@Override
	public void start () {
		super.start();
		if (!m_bStarted) {
			m_bStarted = true;
			if (m_cStateListener == null) {
				m_cStateListener = new MyPhoneStateListener();
			}
			// the monitor exists before listening: the test host (Robolectric) calls the new phone-state
			// listener at once, and its cell report goes to the monitor (a phone calls it later)
			if (m_cLocMon == null) {
				m_cLocMon = new BPowerAndroidLocationMonitor(m_cCtx, this, m_cParams);
				if (m_cLocMon.needBringupGPSDialog()) {
					notifyGPSDlg();
				}
			}
			// Order matters: getPhoneInfo sets the API level and data directory that the
			// mobile-data check and the parameters rely on, and the dialer must exist before its
			// connection is queried.
			listenPhoneStates();
			getPhoneInfo();
			m_cLocMon.start();
			getNetworkDialer(m_cParams);
			if (!m_cDialer.getActiveConnection ()) {
				// Mobile data is switched on only above API level 8 when there is no active
				// connection and it is currently off.
				if(m_nAndroidAPILevel > 8 && !m_cDialer.getMobileDataEnabled(true)) {
					m_cDialer.setMobileDataEnabled(true);
					log ("Mobile data enabled", 0);
					m_bMobileDataSet = true;
				}
			}
			// A zero or negative value from the parameters means no partial wake lock is created
			// or taken.
			int nBits = BPowerSystemParameters.getPowerBits();
			if (nBits > 0) {
				m_cWakeLock = m_cPM.newWakeLock(nBits, getTag());
				assumeWakeLock();
			}
			m_nFullPowerCounter = BPowerSystemParameters.getFullPowerMinute();
			if (m_nFullPowerCounter > 0) {
				m_cFullWakeLock = m_cPM.newWakeLock(PowerManager.FULL_WAKE_LOCK, getTag() + "_FULL");
			}
			// The receiver finds the kernel through this static field, so it is set before the
			// alarm is scheduled; stop() clears it.
			AlarmReceiver.m_cKernel = m_cKernel;
			Intent intent = new Intent(m_cCtx, AlarmReceiver.class);
			m_cPI = PendingIntent.getBroadcast(m_cCtx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// RTC_WAKEUP wakes the device; the first alarm fires 60 s after start and then every
			// 60 s.
			m_cAM.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60 * 1000, 1 * 60 * 1000, m_cPI);
			log(String.format("Ver=%s; Model=%s; API=%d; PowerBits=%d; FullPower=%d",
				BPowerSystemParameters.THIS_APP_VER, android.os.Build.MODEL,
				m_nAndroidAPILevel, nBits, m_nFullPowerCounter), 0);
		}
	}

	@Override
	public void stop () {
		super.stop();
		if (m_bStarted) {
			m_bStarted = false;
			// Teardown mirrors start: monitor, alarm kernel, locks, alarm, mobile data, then the
			// phone listener. Failures in the last step are ignored because the service may
			// already have dropped the listener.
			m_cLocMon.stop();
			AlarmReceiver.m_cKernel = null;
			assumeNoWakeLock();
			m_cAM.cancel(m_cPI);
			if (m_bMobileDataSet) {
				m_bMobileDataSet = false;
				m_cDialer.setMobileDataEnabled(false);
				log ("Mobile data disabled", 0);
			}
			try {
				m_cTM.listen(m_cStateListener, PhoneStateListener.LISTEN_NONE);
			}
			catch(Exception e) {
			}
		}
	}

	/**
	 * Runs under the base-class lock; any exception is swallowed and unlock still follows. Example
	 * with re-register minutes 5 and full-power minutes 3: the first call re-registers, then every
	 * fifth call does. The full wake lock is released at the start of each call and taken again on
	 * every third call, so it is held for one interval out of three.
	 */
	public void confirmRegister () {
		lock();
		try {
			m_cLocMon.makeSureGPSPowerOn();
			m_nReRegCounter--;
			if (m_nReRegCounter <= 0) {
				m_nReRegCounter = BPowerSystemParameters.getReRegMinute();
				log("ReRegister", 0);
				listenPhoneStates();
				m_cLocMon.unregUpdates();
				m_cLocMon.regUpdates();
				if (m_cWifiLock != null) {
					if (m_cDialer.getConnectionType() == ConnectivityManager.TYPE_WIFI) {
						// Wi-Fi locks count acquisitions, so every hold is released before a
						// single fresh acquire; this keeps the count at exactly one while on
						// Wi-Fi.
						while (m_cWifiLock.isHeld()) {
							m_cWifiLock.release();
						}
						log("WIFI lock", 0);
						m_cWifiLock.acquire();
					}
					else {
						while (m_cWifiLock.isHeld()) {
							log("WIFI unlock", 0);
							m_cWifiLock.release();
						}
					}
				}
			}
			// The full lock is released first on every call, so it lasts at most until the next
			// call.
			if (m_cFullWakeLock != null) {
				if(m_cFullWakeLock.isHeld()) {
					m_cFullWakeLock.release();
				}
			}
			if (BPowerSystemParameters.getFullPowerMinute() > 0) {
				m_nFullPowerCounter--;
				if (m_nFullPowerCounter <= 0) {
					m_nFullPowerCounter = BPowerSystemParameters.getFullPowerMinute();
					if (m_cFullWakeLock != null) {
						log("Full power wakelock", 0);
						if (!m_cFullWakeLock.isHeld()) {
							m_cFullWakeLock.acquire();
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
		unlock();
	}

	@Override
	public void onSysPause () {
		if (m_cLocMon != null) {
			m_cLocMon.unregUpdates();
		}
		try {
			m_cCtx.unregisterReceiver(m_cConnChgNotify);
		}
		catch (Exception e) {
		}
	}

	@Override
	public void onSysResume() {
		// The partial wake lock is re-taken on resume, since stop() or other code may have
		// released it.
		assumeWakeLock();
		if (m_cLocMon != null) {
			m_cLocMon.regUpdates();
		}
		try {
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			m_cCtx.registerReceiver(m_cConnChgNotify, intentFilter);
		}
		catch (Exception e) {
		}
	}

	@Override
	public void onSysStart() {}

	@Override
	public void onSysStop() {}

	@Override
	public void onSysRestart() {}

	@Override
	public void onSysDestroy() {}

	/**
	 * Nothing happens without an activity, because the settings screen is started for a result.
	 * Below API 14 the security settings screen is opened; otherwise the location source screen.
	 */
	private void launchGPSOptions() {
		if (m_cActivity != null) {
			Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			Intent intent2 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			if (Integer.parseInt(Build.VERSION.SDK) < 14) {
				m_cActivity.startActivityForResult(intent, 0);
			} else {
				m_cActivity.startActivityForResult(intent2, 0);
			}
		}
	}

	/**
	 * A non-null activity also replaces the context, so later dialogs and toasts use the activity;
	 * passing null keeps the previous context.
	 */
	public void setActivity(Activity cActivity) {
		m_cActivity = cActivity;
		if (m_cActivity != null) {
			m_cCtx = m_cActivity;
		}
	}

	public int getAPILevel() {
		return m_nAndroidAPILevel;
	}

	/**
	 * Null telephony strings become non-null through NoNullString. The data directory is the SD
	 * path plus "bpower/"; with no card mounted the SD path is empty, so it becomes just
	 * "bpower/". The shared parameters are written under m_cParams' lock.
	 */
	private void getPhoneInfo () {
		m_nAndroidAPILevel = android.os.Build.VERSION.SDK_INT;
		m_sIMEI = Delphi.NoNullString(m_cTM.getDeviceId());
		System.out.println("simka++++++++" + m_cTM.getSimState());
		m_sIMSI = Delphi.NoNullString(m_cTM.getSubscriberId());
		System.out.println("simka++++++++" + m_sIMSI);
		m_sPhoneModel = String.format("%s(%s)", android.os.Build.MODEL, android.os.Build.BRAND);
		m_sPhoneVer = String.format("%s", android.os.Build.DISPLAY);
		m_sPhoneNumbers = Delphi.NoNullString(m_cTM.getLine1Number());
		m_sOS = String.format("Android %s(%d)", android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT);
		if (BPowerObject._DEBUG)
			m_sOS += "Debug";
		// Called before setActivity has run, this leaves the size at 0x0.
		getResolution();
		getSDInfo();
		m_cParams.lock();
		BPowerSystemParameters.setIMEI(m_sIMEI);
		BPowerSystemParameters.setIMSI(m_sIMSI);
		BPowerSystemParameters.setDataDir(m_sSDDir + "bpower/");
		BPowerSystemParameters.setPhoneNumber(m_sPhoneNumbers);
		BPowerSystemParameters.setPhoneIdent(String.format("%s; %s", m_sPhoneModel, m_sPhoneVer));
		m_cParams.unlock();
	}

	/**
	 * Always returns true.
	 */
	public boolean doVibrate(int nLevel, int nRepeat) {
		boolean bResult = true;
		Vibrator vibrator = (Vibrator) m_cCtx.getSystemService(Context.VIBRATOR_SERVICE);
		if (nLevel < 0) {
			vibrator.cancel();
		} else {
			// The pattern alternates off and on times: 1000 ms off, 50 ms on, three times. nRepeat
			// is used as the index to repeat from. A value of 0 or less, or 6 and above, plays
			// once. nLevel matters only by its sign.
			long[] pattern = { 1000, 50, 1000, 50, 1000, 50 };
			vibrator.vibrate(pattern, nRepeat <= 0 || nRepeat >= pattern.length? -1:nRepeat);
		}
		return bResult;
	}

	/**
	 * The notification sound plays on the alarm stream and only when that stream's volume is not
	 * zero. The player frees itself after playback; every path that does not play releases it at
	 * once.
	 */
	public void playSound() {
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		MediaPlayer mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mMediaPlayer.setDataSource(m_cCtx, soundUri);
			final AudioManager audioManager = (AudioManager) m_cCtx.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(false);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
			else {
				mMediaPlayer.release();
			}
		} catch (Exception e) {
			mMediaPlayer.release();
		}
	}

	public void setNotification(int nIcon, String sTitle, String sText) {
		Intent ni = new Intent(m_cCtx,
				BPowerAndroidMobile.class);
		ni.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(m_cCtx, 0, ni, 0);
		Notification noti = new Notification();
		noti.icon = nIcon;
		noti.tickerText = sText;
		noti.setLatestEventInfo(m_cCtx, sTitle, sText, pi);
		m_cNM.notify(0, noti);
	}

	public String getResolution () {
		DisplayMetrics dm = new DisplayMetrics();
		if (m_cActivity != null) {
			m_cActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			m_nWidth = dm.widthPixels;
			m_nHeight = dm.heightPixels;
		}
		return String.format("%dx%d", m_nWidth, m_nHeight);
	}

	private void getSDInfo() {
		// Sets the SD root with a trailing slash, or an empty string when external storage is not
		// mounted.
		boolean bSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (bSDCardExist)
			m_sSDDir = Environment.getExternalStorageDirectory().toString() + "/";
		else
			m_sSDDir = "";
	}

	/**
	 * Returns false, and leaves the cleared record named "external", when external storage is not
	 * mounted.
	 */
	public boolean getSDSpace (BPowerDeviceSpace cSpace) {
		boolean bResult = false;
		cSpace.clear(false);
		cSpace.DeviceName = "external";
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// readable and writable
			cSpace.DeviceFlags = 3;
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			cSpace.DevicePath = sdcardDir.getPath();
			cSpace.BlockSize = sf.getBlockSize();
			cSpace.BlockCount = sf.getBlockCount();
			cSpace.FreeBlockCount = sf.getAvailableBlocks();
			bResult = true;
		}
		return bResult;
	}

	public boolean getSysSpace (BPowerDeviceSpace cSpace) {
		boolean bResult = true;
		cSpace.clear(false);
		cSpace.DeviceName = "internal";
		// The root directory is measured only when external storage is mounted; otherwise the
		// method returns false with the record cleared.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// readable only
			cSpace.DeviceFlags = 1;
			File root = Environment.getRootDirectory();
			StatFs sf = new StatFs(root.getPath());
			cSpace.DevicePath = root.getPath();
			cSpace.BlockSize = sf.getBlockSize();
			cSpace.BlockCount = sf.getBlockCount();
			cSpace.FreeBlockCount = sf.getAvailableBlocks();
		}
		else {
			bResult = false;
		}
		return bResult;
	}

	/**
	 * Joins every non-loopback address from all interfaces. A null or empty separator becomes ";",
	 * so two addresses give "a;b". If enumeration throws, whatever was collected so far is
	 * returned.
	 */
	public String getLocalIpAddresses(String sSep) {
		StringBuffer sb = new StringBuffer();
		if (Delphi.Length(sSep) <= 0) {
			sSep = ";";
		}
		int nCnt = 0;
	    try {
	        for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = (NetworkInterface) en.nextElement();
	            for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                	if (nCnt > 0) {
		                    sb.append(sSep);
	                	}
	                    sb.append(inetAddress.getHostAddress().toString());
	                	nCnt++;
	                }
	            }
	        }
	    }
	    catch (Exception e) {
	    }
	    return sb.toString();
	}

	private void acquireWakeLock() {
		if (m_cWakeLock != null) {
			m_cWakeLock.acquire();
			log ("wakelock acquired", 0);
		}
	}

	private void releaseWakeLock() {
		if (m_cWakeLock != null) {
			m_cWakeLock.release();
			log ("wakelock released", 0);
		}
	}

	public void assumeWakeLock() {
		if (m_cWakeLock != null) {
			if (!m_cWakeLock.isHeld()) {
				acquireWakeLock();
			}
		}
	}

	/**
	 * Wake and Wi-Fi locks count acquisitions, so each is released until it is no longer held; a
	 * single release could leave it held.
	 */
	public void assumeNoWakeLock() {
		if (m_cWakeLock != null) {
			while (m_cWakeLock.isHeld()) {
				releaseWakeLock();
			}
		}
		if (m_cFullWakeLock != null) {
			while (m_cFullWakeLock.isHeld()) {
				m_cFullWakeLock.release();
			}
		}
		if (m_cWifiLock != null) {
			while (m_cWifiLock.isHeld()) {
				log("WIFI unlock", 0);
				m_cWifiLock.release();
			}
		}
	}

	@Override
	public String getProperty (String sName) {
		String sResult = null;
		if ("gpsinfo".equalsIgnoreCase(sName)) {
			sResult = m_cLocMon.getGPSStr(false);
		}
		else if ("gpsinfo1".equalsIgnoreCase(sName)) {
			sResult = m_cLocMon.getGPSStr(true);
		}
		else if ("cellinfo".equalsIgnoreCase(sName)) {
			sResult = m_cLocMon.getCellInfo(false);
		}
		else if ("cellinfo1".equalsIgnoreCase(sName)) {
			sResult = m_cLocMon.getCellInfo(true);
		}
		else if ("sdpath".equalsIgnoreCase(sName)) {
			getSDInfo();
			sResult = m_sSDDir;
		}
		else if ("ip".equalsIgnoreCase(sName)) {
			sResult = getLocalIpAddresses(null);
		}
		else if ("imsi".equalsIgnoreCase(sName)) {
			sResult = m_sIMSI;
		}
		else if ("debug".equalsIgnoreCase(sName)) {
			sResult = m_sIsDebug;
		}
		else if ("imei".equalsIgnoreCase(sName)) {
			sResult = m_sIMEI;
		}
		else if ("phonenum".equalsIgnoreCase(sName)) {
			sResult = m_sPhoneNumbers;
		}
		else if ("phonemodel".equalsIgnoreCase(sName)) {
			sResult = m_sPhoneModel;
		}
		else if ("phoneversion".equalsIgnoreCase(sName)) {
			sResult = m_sPhoneVer;
		}
		else if ("os".equalsIgnoreCase(sName)) {
			sResult = m_sOS;
		}
		else if ("osver".equalsIgnoreCase(sName)) {
			sResult = String.valueOf(m_nAndroidAPILevel);
		}
		else if ("freespace".equalsIgnoreCase(sName)) {
			BPowerDeviceSpace cSpace = new BPowerDeviceSpace();
			getSysSpace(cSpace);
			sResult = String.valueOf(cSpace.getFreeSpaceKB());
		}
		else if ("sdspace".equalsIgnoreCase(sName)) {
			BPowerDeviceSpace cSpace = new BPowerDeviceSpace();
			getSDSpace(cSpace);
			sResult = String.valueOf(cSpace.getFreeSpaceKB());
		}
		else if ("resolution".equalsIgnoreCase(sName)) {
			sResult = getResolution();
		}
		return sResult;
	}

	@Override
	public boolean setProperty (String sName, String sValue) {
		return false;
	}

	@Override
	public String doCommand(String sCmd, String sParams) {
		String sResult = null;
		if ("vibrate".equalsIgnoreCase(sCmd)) {
			int n = 0;
			try { n = Integer.parseInt(sParams); } catch (Exception e) {}
			doVibrate(0, n);
			sResult = "ok";
		}
		else if ("call".equalsIgnoreCase(sCmd)) {
			if (Delphi.Length(sParams) > 0) {
				makeCall(sParams, 0);
				sResult = "ok";
			}
		}
		else if ("sms".equalsIgnoreCase(sCmd)) {
			if (Delphi.Length(sParams) > 0) {
				int n = sParams.indexOf(' ');
				if (n >= 0) {
					String sSendTo = sParams.substring(0, n);
					String sContent = sParams.substring(n + 1);
					sendSMS(sSendTo, sContent);
					sResult = "ok";
				}
			}
		}
		else if ("beep".equalsIgnoreCase(sCmd)) {
			playSound();
			sResult = "ok";
		}
		else if ("vibratestop".equalsIgnoreCase(sCmd)) {
			doVibrate(-1, -1);
			sResult = "ok";
		}
		return sResult;
	}

	@Override
	public BPowerMobileContact getContactInfo (String sPB, String sName) {
		return null;
	}

	@Override
	public boolean saveContactInfo (String sPB, BPowerMobileContact cContact) {
		return false;
	}

	@Override
	public BPowerDialer getNetworkDialer(BPowerSystemParameters cParams){
		// The dialer is created only once; later calls ignore cParams and return the existing
		// instance.
		if(m_cDialer == null){
			m_cDialer = new BPowerAndroidDialer(m_cCtx, cParams);
		}
		return m_cDialer;
	}

	/**
	 * Returns 0 once the call screen has been started, one nonzero code when no activity is set,
	 * and another when starting the activity throws.
	 */
	public int makeCall (String sTarget, int nFlags) {
		int nResult;
		if (m_cActivity == null) {
			nResult = 59393;
		}
		else {
			nResult = 57346;
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:////" + sTarget));
				m_cActivity.startActivity(intent);
				nResult = 0;
			}
			catch (Exception e) {
			}
		}
		return nResult;
	}

	/**
	 * Opens the SMS compose screen for the target with an empty body rather than sending; the
	 * return codes match makeCall.
	 */
	public int makeMess (String sTarget, int nFlags) {
		int nResult;
		if (m_cActivity == null) {
			nResult = 59393;
		}
		else {
			nResult = 57346;
			try {
				Uri uri = Uri.parse("smsto:" + sTarget);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", "");
				m_cActivity.startActivity(it);
				nResult = 0;
			}
			catch (Exception e) {
			}
		}
		return nResult;
	}

	/**
	 * divideMessage splits long text into parts, and each part is sent separately. Returns 0 after
	 * all parts are handed to the SMS manager, or the failure code if any step throws.
	 */
	public int sendSMS (String sSendTo, String sMsg) {
		int nResult = 57346;
		try {
			SmsManager sman = SmsManager.getDefault();
			ArrayList<String> contents = sman.divideMessage(sMsg);
			for (String content : contents) {
				sman.sendTextMessage(sSendTo, null, content, null, null);
			}
			nResult = 0;
		}
		catch (Exception e) {
		}
		return nResult;
	}

	public static long localTickToUTC(long nLocalTick) {
		TimeZone cTZ = TimeZone.getDefault();
		// Only the raw offset is used, so daylight saving is not included. With a raw offset of
		// 28,800,000 ms, localTickToUTC(28,800,000) returns 0 and localTickFromUTC reverses it.
		int nRO = cTZ.getRawOffset();
		return nLocalTick - nRO;
	}

	public static long localTickFromUTC(long nUTC) {
		TimeZone cTZ = TimeZone.getDefault();
		int nRO = cTZ.getRawOffset();
		return nUTC + nRO;
	}
	
	@Override
	public boolean getCurrentCell (BPowerCellItem cCell) {
		return m_cLocMon.getCurrentCell(cCell);
	}

	@Override
	public boolean getGPSInfo (BPowerGPSInfo cGPSInfo) {
		boolean bResult = false;
		PublicTools.getState(PublicTools.getAppContext() ,"参数设置", "百度LBS定位");
		boolean is = true;
		if(is){
			bResult=PublicTools.getBaiduGps(cGPSInfo);
		}else{
			bResult = m_cLocMon.getGPSInfo(cGPSInfo);
		}
		return bResult;
	}

	@Override
	public boolean handleException(Throwable ex) {
		m_cLogger.logException("BPOWER", ex, true);
		final String msg = ex.getLocalizedMessage();
		new java.lang.Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(m_cCtx, "非常抱歉! 出现关键错误请重新启动登录: " + msg, Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		try {
			Thread.sleep(5000);
		}
		catch (Exception e) {
		}
		halt(3);
		return true;
	}

	@Override
	public void halt(int nCode) {
		// Killing the current process normally ends it at once; System.exit covers the case where
		// control comes back.
		int nPid = android.os.Process.myPid();
		android.os.Process.killProcess(nPid);
		System.exit(nCode);
	}

	@Override
	public void showMessage(String sTitle, String sMsg, int nFlags) {
		// vibrate
		if ((nFlags & 4) == 4) {
			doVibrate(0, 0);
		}
		// beep
		if ((nFlags & 2) == 2) {
			playSound();
		}
		// speak
		if ((nFlags & 8) == 8) {
			BPowerAndroidTTS.speakText(m_cCtx, sMsg, TextToSpeech.QUEUE_FLUSH);
		}
		// toast
		if ((nFlags & 0x20) == 0x20) {
			if (Delphi.Length(sTitle) > 0) {
				sMsg = sTitle + ": " + sMsg;
			}
			Toast.makeText(m_cCtx, sMsg, Toast.LENGTH_LONG).show();
		}
		// notification
		if ((nFlags & 0x40) == 0x40) {
			setNotification(m_nIcon, sTitle, sMsg);
		}
		// message box
		if ((nFlags & 0x10) == 0x10) {
			int nMBFlags = 0;
			if ((nFlags & 1) == 1) {
				nMBFlags |= 0x10;
			}
			new BPowerAndroidMsgBox(m_cCtx, sMsg, sTitle, nMBFlags, 0, null).show();
		}
	}

	@Override
	public Location getLocation () {
		return m_cLocMon.getLocation();
	}

	 /**
	  * 列出手机中的所有应用程序
	 */
	 public void listPackages() {
		 // Only logs each package name under the "package" tag; failures are ignored.
		 PackageManager packageManager = m_cCtx.getPackageManager();
		 try {
			 List<PackageInfo> cList = packageManager.getInstalledPackages(PackageManager.GET_SERVICES |
					 PackageManager.GET_PROVIDERS);
			 for (int i= 0 ; i < cList.size() ; i++) {
				 Log.d("package", cList.get(i).packageName);
			 }
		 }
		 catch (Exception e) {
		 }
	 }

	// Android 环境是否开启飞行模式
	public static boolean isAirplaneModeOn(Context context) {

		// A missing setting reads as 0, which means airplane mode is off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;

	}

	/**
	 * Has no state of its own; every connectivity broadcast just asks the shared dialer to
	 * re-check its state.
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(m_cDialer != null){
				m_cDialer.onDialerStateChanged();
			}
		}

	}
}
