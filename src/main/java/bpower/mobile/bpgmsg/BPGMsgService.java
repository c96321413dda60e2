/*
 * Runs a background Android service that polls a remote general-message manager for new messages,
 * merges them into a local SQLite-backed table and tells the user and any bound activity about
 * them. Intents and the public methods become command codes that ServiceHandler runs one at a time
 * on a HandlerThread. GetNewMessageThread posts a fetch command at a fixed interval, and each
 * fetch starts a GetNewMessageExecutor whose result returns through the BPowerKernelWaitCallback
 * methods at the end of the class. The workers share m_bAborted, the login check, m_sMsgID and
 * m_cExport. The fetch path must run before clearMarkedMessage, deleteMessage or the mark and
 * reply commands, because only fetching or getMessageCursor creates m_cExport.
 */
package bpower.mobile.bpgmsg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.provider.BaseColumns;
import android.util.Log;

import bpower.common.INIFile;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.client.ClientMainActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.UpdateMsgObj;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBinary;

import java.util.Date;

/**
 * The service passes itself as the callback of GetNewMessageExecutor, so fetch outcomes arrive in
 * onREDone and onREError with the executor's ID.
 */
public class BPGMsgService extends Service implements BPowerKernelWaitCallback {
	public static final String TAG = "bpgmsg";
	
	/**
	 * Key looked up first as a string extra of the start intent, then as a query parameter of the
	 * intent's data Uri.
	 */
	public static final String BPGMSG_CMD = "cmd";
	public static final String BPGMSG_CMD_START = "start";
	public static final String BPGMSG_CMD_STOP = "stop";
	public static final String BPGMSG_CMD_REFRESH = "refresh";
	public static final String BPGMSG_CMD_SHOW = "show";
	
	/**
	 * Seconds GetNewMessageThread waits after starting before the first fetch.
	 */
	private static final int START_DELAY_INTERVAL = 6;
	/**
	 * Fallback fetch interval in seconds, used when neither the INI file nor the remote parameter
	 * yields a positive value.
	 */
	private static final int DEF_BPGMSG_QUERY_INTERVAL = 60;
	/**
	 * Milliseconds of the second, longer buzz in doStartVibrate's pattern, and the default when
	 * the INI key is absent.
	 */
	private static final int DEF_BPGMSG_VIBRATE_INTERVAL = 1000;
	private static final int DEF_SAVEPOS_INTERVAL = 60;
	
	/**
	 * Codes posted to the client activity's handler through notifyClient; BPGMSG_REFRESH_LIST also
	 * goes to the main activity, with a count, from onREDone.
	 */
	public static final int BPGMSG_SHOW_ACTIVITY = 1;
	public static final int BPGMSG_STOP_ACTIVITY = 2;
	public static final int BPGMSG_REFRESH_LIST = 3;
	public static final int BPGMSG_GET_NEW_MESSAGE_ERROR = 4;
	public static final int BPGMSG_REFRESH_NEW_MESSAGE = 7;

	/* Public Message Reply Type */
	public static final String MSG_REPLY_TYPE_MUST_REPLY = "必须回复";

	/* Public Message Action */
	public static final String MSG_ACTION_DISPATCH = "调度";
	public static final String MSG_ACTION_FORWARD = "转发";
	public static final String MSG_ACTION_REPLY = "回复";
	public static final String MSG_ACTION_REFUSE = "拒绝";
	public static final String MSG_ACTION_CANCEL = "取消";
	
	/* Public Message Status */
	public static final String MSG_STATE_UNREAD = "未读";
	public static final String MSG_STATE_RECEIVED = "已接收";
	public static final String MSG_STATE_VIEWED = "已查看";
	public static final String MSG_STATE_READ = "已读";
	public static final String MSG_STATE_REPLIED = "已回复";
	public static final String MSG_STATE_RE_FW = "已回复;已转发";
	public static final String MSG_STATE_FORWARDED = "已转发";


	/* Reply and forward prefixes */
	public static final String MSG_PREFIX_FORWARD = "\n\n============\n转发内容：\n";
	public static final String MSG_TITLE_PREFIX_REPLY = "回复: ";
	public static final String MSG_TITLE_PREFIX_FORWARD = "转发: ";

	/* Service command identifiers */
	private static final int BPGMSG_GET_NEW_MESSAGE = 2;
	private static final int BPGMSG_MARK_MESSAGE = 3;
	private static final int BPGMSG_REPLY_MESSAGE = 6;
	private static final int BPGMSG_START = 1;
	private static final int BPGMSG_STOP = 5;
	private static final int BPGMSG_SHOW = 4;

	/* Public Message Database Define */
	public static final String GENERAL_MESSAGE_MANAGER = "通用信息管理器";

	/**
	 * Returns the row count and the highest message id; queryLocalMessagesCount uses max_id to
	 * move m_sMsgID forward.
	 */
	private static final String GET_COUNT_SQL = "SELECT Count(*) AS row_cnt, Max(信息号) AS max_id FROM 通用信息";
	public static final String GMSG_FLD_ID = BaseColumns._ID;
	public static final String GMSG_FLD_MSG_ID = "信息号";
	public static final String GMSG_FLD_TYPE = "信息类别";
	public static final String GMSG_FLD_SENDER = "发件人";
	public static final String GMSG_FLD_SENDER_ID = "发件人ID";
	public static final String GMSG_FLD_RECEIVER = "收件人";
	public static final String GMSG_FLD_RECEIVER_ID = "收件人ID";
	public static final String GMSG_FLD_TITLE = "信息标题";
	public static final String GMSG_FLD_MESSAGE = "信息内容";
	public static final String GMSG_FLD_PRIORITY = "优先级";
	public static final String GMSG_FLD_SONGDASHIJIAN = "送达时间";
	public static final String GMSG_FLD_SEND_TIME = "发送时间";
	public static final String GMSG_FLD_EXPIRE = "有效期限";
	public static final String GMSG_FLD_MSG_TYPE = "信息类别";
	public static final String GMSG_FLD_STATE = "信息状态";
	public static final String GMSG_FLD_QIANGZHICHAKAN = "强制查看";

	/* Mobile Device Manager Function Name */
	public static final String MOBILE_DEVICE_MANAGER = "移动设备管理器";
	public static final String FN_MOBILE_DEVICE_SAVEPOS = "保存位置";

	/* General Message Manager Function Name */
	public static final String FN_GENERAL_MESSAGE_GETMESSAGE = "读取信息";
	public static final String FN_GENERAL_MESSAGE_GETNEWMESSAGE = "读取最新信息";
	public static final String FN_GENERAL_MESSAGE_MARKMESSAGE = "标记信息";
	public static final String FN_GENERAL_MESSAGE_REPLYMESSAGE = "回复信息";
	public static final String FN_GENERAL_MESSAGE_FORWARDMESSAGE = "转发信息";

	/* Database configuration */
	private static final int ID_GET_NEWMSG = 51;
	private static final int ID_MARK_MESSAGE = 52;
	private static final String LOCAL_DBCONNSTR_GENERAL_MESSAGE = "";
	private static final String LOCAL_TABLE_GENERAL_MESSAGE = "通用信息";
	/**
	 * Staging table that the dataset exporter is bound to; fetched rows land here and are then
	 * copied into LOCAL_TABLE_GENERAL_MESSAGE.
	 */
	private static final String LOCAL_TABLE_NEW_GENERAL_MESSAGE = "新到信息";
	public static final String MSG_TO_BROADCAST = "*";
	public static final int MSG_PRIORITY_ALARM = 9;

	// Remote executor result codes
	private static final int QRY_ERROR_CURRENT_SQLRT_ERROR = 57345;
	private static final int QRY_ERROR_KERNEL_NOT_EXISTS = 59393;

	// State values passed to markMessageState
	private static final int BPUSH_STATUS_REPLIED_BIT = 1;
	private static final int BPUSH_STATUS_FORWARDED_BIT = 2;

	/**
	 * Remote parameter asked for only when the INI file gives no positive fetch interval.
	 */
	private static final String PRM_QRY_GENERAL_MESSAGE_INTERVAL = "全局参数.通用信息接收间隔";
	private static final String S_KEY_BPGMSG_QUERY_INTERVAL = "通用信息接收间隔";
	
	/**
	 * A user property that getSavePositionInterval reads again on every wait, so a positive value
	 * overrides the INI or remote setting without a restart.
	 */
	private static final String PROP_SAVE_POSITION_INTERVAL = "GPS数据发送间隔";
	private static final String PRM_SAVE_POSITION_INTERVAL = "全局参数.GPS数据发送间隔";
	private static final String S_KEY_SAVEPOS_INTERVAL = "GPS数据发送间隔";

	// Icon and unique identification number for the notification.
	private static final int NOTIFICATION_ICON = R.drawable.client;
	private static final int NOTIFICATION_ID = R.string.service_bpgmsg_notify;
	
	/**
	 * Built once when the class loads, from the external storage directory at that time.
	 */
	private static final String S_LOCAL_BPGMSG_USR_SETTINGS_FILENAME = Environment.getExternalStorageDirectory() + "/bpower/bpgmsg.ini";
	private static final String S_SEC_BPGMSG_SETTINGS = "基本设置";
	private static final String S_KEY_BPGMSG_VIBRATE_INTERVAL = "震动时长";

	/**
	 * These are volatile because the worker, the polling thread, executor threads and the main
	 * thread all read them.
	 */
	private volatile Looper m_ServiceLooper = null;
	private volatile ServiceHandler m_InternalServiceHandler = null;
	private volatile Handler m_ClientHandler = null;
	private volatile Handler m_MainHandler = null;
	/**
	 * m_cMsgCursor is the cursor handed out by getMessageCursor; the next call or closeDB closes
	 * it.
	 */
	private Cursor m_cMessageCursor;
	private Cursor m_cMsgCursor;

	private SavePositionExecutor m_SavePositionExecutor = null;
	private AndroidDatasetExport m_cExport = null;
	private boolean m_bAborted = false;
	private int m_nVibrateInterval = 0;
	private int m_nGetNewMessageInterval = 0;
	private int m_nSavePositionInterval = 0;
	/**
	 * These feed LIMIT and OFFSET in the select SQL, which is cached in a static the first time it
	 * is built, so later changes have no effect.
	 */
	private int m_nPageSize = 1000;
	private int m_nPageNum = 0;
	/**
	 * The first fetch that returns rows in this service instance drops and recreates the local
	 * message table, then this flag blocks further rebuilds.
	 */
	private boolean m_bInitLocalTable = false;
	/**
	 * Set by the refresh command to end the current wait in waitGetNewMessageInterval early;
	 * cleared when the next fetch starts.
	 */
	private boolean m_bRefreshNewMessage = false;

	/**
	 * SQL text built lazily once per process and shared by all service instances.
	 */
	private static String g_sInitLocalTableSql = null;
	private static String g_sInsertNewMessagesToLocalTableSql = null;
	private static String g_sUpdateNewMessagesToUnreadStateSql = null;
	private static String g_sLocalTableSelectFields = null;
	private static String g_sLocalTableSelectSql = null;

	/**
	 * Highest message id seen so far, sent as sFromID so the server returns only newer messages;
	 * queryLocalMessagesCount only ever raises it.
	 */
	private String m_sMsgID = "0";
	/**
	 * Created in doInit and started at most once by onBPGMsgStart, which checks isAlive so a
	 * repeated start command does not start it a second time.
	 */
	private Thread m_cGetMessageThread = null;

	@Override
	public void onCreate() {
		if (BPowerObject._DEBUG) {
			ClientConst.logMsg("bpgmsg: onCreate");
		}
		doInit();
	}

	@Override
	public void onDestroy() {
		if (BPowerObject._DEBUG) {
			ClientConst.logMsg("bpgmsg: onDestroy");
		}
		doFinal();
	}

	private final IBinder m_Binder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return m_Binder;
	}

	/**
	 * Older entry point, forwarded so both start paths share one dispatcher.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		onStartCommand(intent, 0, startId);
	}

	/**
	 * Resolves a command from the intent and dispatches it. startId is 1 only for the first start
	 * request of this service instance. That first plain start begins polling and asks for
	 * redelivery. Later plain starts only show the activity. A stop on the first start ends the
	 * service at once; later stops go through the worker queue so pending commands finish first.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int nResultCode = START_NOT_STICKY;

		if (BPowerObject._DEBUG) {
			ClientConst.logMsg("bpgmsg: service start: received startId "
					+ startId + ", " + intent);
		}
		if (intent != null) {
			String sCmd = null;
			if (intent.hasExtra(BPGMSG_CMD)) {
				sCmd = intent.getStringExtra(BPGMSG_CMD);
			}
			// An empty extra counts as missing, so the Uri query parameter is tried next.
			if (sCmd == null || sCmd.length() <= 0) {
				Uri uri = intent.getData();
				if (uri != null) {
					sCmd = uri.getQueryParameter(BPGMSG_CMD);
				}
			}
			// equalsIgnoreCase on the constant returns false for a null sCmd, so a missing command
			// falls through to the start or show branch.
			if (BPGMSG_CMD_STOP.equalsIgnoreCase(sCmd)) {
				// stop service
				if (startId == 1) {
					stopSelf();
				} else {
					ClientConst.logMsg("bpgmsg: BPGMSG_STOP 1");
					sendCommandToService(BPGMSG_STOP);
				}
			} else if (BPGMSG_CMD_REFRESH.equalsIgnoreCase(sCmd)) {
				// Refresh and show run directly on the calling thread here, not through the worker
				// queue.
				onBPGMsgGetNewMessage();
			} else if (BPGMSG_CMD_SHOW.equalsIgnoreCase(sCmd)) {
				onBPGMsgShow();
			} else if (startId == 1) {
				nResultCode = handleStartCommand(intent);
			} else {
				sendCommandToService(BPGMSG_SHOW);
			}
		}
		return nResultCode;
	}


	/**
	 * The worker thread runs at background priority; the polling thread is only created here and
	 * is started by the BPGMSG_START command.
	 */
	private void doInit() {
		HandlerThread cWorker = new HandlerThread(TAG,
				Process.THREAD_PRIORITY_BACKGROUND);
		cWorker.start();
		m_ServiceLooper = cWorker.getLooper();
		m_InternalServiceHandler = new ServiceHandler(m_ServiceLooper);
		m_cGetMessageThread = new Thread(new GetNewMessageThread());
	}

	/**
	 * Setting m_bAborted makes the polling and position loops exit within about a second. Quitting
	 * the looper drops any commands still queued.
	 */
	private void doFinal() {
		m_bAborted = true;
		m_ServiceLooper.quit();
		doStopVibrate();
	}

	/**
	 * Runs on the worker. INI values load first so that getRemoteParams asks the server only for
	 * intervals the INI left at zero or below; polling starts only after the interval is known.
	 */
	private void onBPGMsgStart() {
		if (BPowerObject._DEBUG) {
			ClientConst.logMsg("bpgmsg: onBPGMsgStart...");
		}
		if ((!m_bAborted) && isLogin()) {
			loadIniSettings();
			getRemoteParams();
			if (!m_cGetMessageThread.isAlive()) {
				m_cGetMessageThread.start();
			}
		} else {
			stopSelf();
		}
	}

	/**
	 * Closes the cursors before stopping, so an activity still holding one must stop using it once
	 * it gets BPGMSG_STOP_ACTIVITY.
	 */
	private void onBPGMsgStop() {
		//关闭Cursor
		closeDB();
		m_bAborted = true;
		notifyClient(BPGMSG_STOP_ACTIVITY);
		stopSelf();
	}

	private void closeDB() {
		if (BPowerObject._DEBUG) {
			ClientConst.logMsg("bpgmsg: closeDB");
		}
		if (m_cMsgCursor != null && !m_cMsgCursor.isClosed()) {
			m_cMsgCursor.close();
		}
		if (m_cMessageCursor != null && !m_cMessageCursor.isClosed()) {
			m_cMessageCursor.close();
		}
	}

	private void onBPGMsgShow() {
		if ((!m_bAborted) && isLogin()) {
			showConfirm();
		} else {
			ClientConst.logMsg("bpgmsg: BPGMSG_STOP 2");
			sendCommandToService(BPGMSG_STOP);
		}
	}

	/**
	 * Clearing the refresh flag first stops the wait after this fetch from being cut short again
	 * by the same request.
	 */
	private void onBPGMsgGetNewMessage() {
		if (m_bRefreshNewMessage == true) {
			m_bRefreshNewMessage = false;
		}
		if ((!m_bAborted) && isLogin()) {
			remoteGetNewMessage(true);
		} else {
			ClientConst.logMsg("bpgmsg: BPGMSG_STOP 3");
			sendCommandToService(BPGMSG_STOP);
		}
	}

	/**
	 * Only sets the flag; the polling thread sees it within a second, stops waiting and posts a
	 * fetch.
	 */
	public void onBPGMsgRefreshNewMessage() {
		m_bRefreshNewMessage = true;
	}

	/**
	 * IDs arrive separated by semicolons and become commas for the SQL IN list, for example
	 * "12;15" becomes "12,15". The local state changes first so the list refreshes at once. The
	 * server is told only when marking as read, and it receives the original semicolon list.
	 */
	private void onBPGMsgMarkMessage(UpdateMsgObj msgobj, boolean bRead) {
		Log.v(TAG, "onBPGMsgMarkMessage");
		if ((!m_bAborted) && isLogin()) {
			updateMessagesToReadState(msgobj.getIds().replace(';', ','), bRead);
			notifyClient(BPGMSG_REFRESH_LIST);
			if (bRead) {
				remoteMarkMessage(msgobj.getIds(), msgobj.getSongDaShiJian(),
						bRead ? MSG_STATE_VIEWED : MSG_STATE_RECEIVED);
			}
		} else {
			ClientConst.logMsg("bpgmsg: BPGMSG_STOP 4");
			sendCommandToService(BPGMSG_STOP);
		}
	}

	/**
	 * Records reply or forward state locally only; nState follows the bit values described at
	 * BPUSH_STATUS_REPLIED_BIT.
	 */
	private void onBPGMsgReplyMessage(String sMsgIDs, int nState) {
		Log.v(TAG, "onBPGMsgReplyMessage");
		if ((!m_bAborted) && isLogin()) {
			updateMessagesToState(sMsgIDs.replace(';', ','), nState);
			notifyClient(BPGMSG_REFRESH_LIST);
		} else {
			ClientConst.logMsg("bpgmsg: BPGMSG_STOP 5");
			sendCommandToService(BPGMSG_STOP);
		}
	}

	/**
	 * Every command and every wait loop checks this, so a logout stops polling and turns commands
	 * into stop requests.
	 */
	private boolean isLogin() {
		BPowerKernel cKernel = ClientKernel.getKernel();
		return (cKernel != null && cKernel.isLogined());
	}


	/**
	 * The service is the callback, so the result comes back in onREDone under ID_GET_NEWMSG
	 * carrying bShowList.
	 */
	private void remoteGetNewMessage(boolean bShowList) {
		GetNewMessageExecutor cGetNewMessage = new GetNewMessageExecutor(this,
				0, m_sMsgID, bShowList);
		cGetNewMessage.setID(ID_GET_NEWMSG);
		cGetNewMessage.start();
	}

	/**
	 * Sends the viewed or received state, the delivery time string and the message ids to the
	 * server on the executor's own run.
	 */
	private void remoteMarkMessage(String sMessageIDs, String smsgSongdashijian, String sState) {
		if (!isLogin()) {
			ClientConst.logMsg("bpgmsg: BPGMSG_STOP 6");
			sendCommandToService(BPGMSG_STOP);
		}
		MarkMessageExecutor cGetNewMessage = new MarkMessageExecutor(null, 0,
				sMessageIDs, smsgSongdashijian, sState);
		cGetNewMessage.setID(ID_MARK_MESSAGE);
		cGetNewMessage.start();
	}

	/**
	 * Removes every local row whose state is MSG_STATE_READ and returns execSQL's result; the
	 * client list refreshes only when a client handler is registered.
	 */
	public int clearMarkedMessage() {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(LOCAL_TABLE_GENERAL_MESSAGE)
				.append(" WHERE ").append(GMSG_FLD_STATE).append("='")
				.append(MSG_STATE_READ).append("'");

		if (BPowerObject._DEBUG) {
			ClientConst.logMsg("bpgmsg: clearMarkedMessage");
			Log.v(TAG, sql.toString());
		}

		int nResult = m_cExport.execSQL(sql.toString());
		if (isClientVisible()) {
			notifyClient(BPGMSG_REFRESH_LIST);
		}
		return nResult;
	}

	/**
	 * sMsgID is appended unquoted, so it must be a numeric literal matching the message id column.
	 */
	public int deleteMessage(String sMsgID) {
		StringBuilder sql = new StringBuilder();
		sql.append("DELETE FROM ").append(LOCAL_TABLE_GENERAL_MESSAGE)
				.append(" WHERE ").append(GMSG_FLD_MSG_ID).append("=")
				.append(sMsgID);

		if (BPowerObject._DEBUG) {
			ClientConst.logMsg("bpgmsg: deleteMessage");
			Log.v(TAG, sql.toString());
		}

		int nResult = m_cExport.execSQL(sql.toString());
		if (isClientVisible()) {
			notifyClient(BPGMSG_REFRESH_LIST);
		}
		return nResult;
	}

	private boolean isBroadcastMessage(String sReceiverID) {
		return MSG_TO_BROADCAST.equals(sReceiverID);
	}

	/**
	 * Plays once (repeat index -1): a 100 ms pause, a 200 ms buzz, a 100 ms pause, then a buzz of
	 * m_nVibrateInterval ms, which is 1000 ms by default.
	 */
	private void doStartVibrate() {
		long[] pattern = { 100, 200, 100, m_nVibrateInterval };
		Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, -1);
	}

	private void doStopVibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.cancel();
	}

	private void doStartSavePos() {
		if (m_SavePositionExecutor == null) {
			m_SavePositionExecutor = new SavePositionExecutor(null, 0);
			m_SavePositionExecutor.start();
			if (BPowerObject._DEBUG) {
				ClientConst.logMsg("bpgmsg: SavePositionExecutor started");
			}
		}
	}

	private void doStopSavePos() {
		if (m_SavePositionExecutor != null) {
			m_SavePositionExecutor.stop();
			m_SavePositionExecutor = null;
			if (BPowerObject._DEBUG) {
				ClientConst.logMsg("bpgmsg: SavePositionExecutor stopped");
			}
		}
	}

	/**
	 * Starts the activity only when no client handler is registered. Activity startup does not
	 * finish before the next line runs, so notifyClient may find no handler yet and return without
	 * sending.
	 */
	private void showConfirm() {
		if (!isClientVisible()) {
			Intent intent = new Intent(this, BPGMsgActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "showConfirm: ", e);
			}
		}
		notifyClient(BPGMSG_SHOW_ACTIVITY);
	}

	/**
	 * The title gets the package version name appended when it can be read; if the package lookup
	 * fails, the plain title is used.
	 */
	private void showNotification() {
		String sTitle = getString(R.string.app_title);
		String sHint = getString(R.string.service_bpgmsg_notify);
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			sTitle += pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(NOTIFICATION_ICON, sHint,
				System.currentTimeMillis());
		// Auto-cancel removes the notification once the user taps it to open the activity.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// The PendingIntent to launch our activity if the user selects this
		// notification
		Intent intent = new Intent(this, BPGMsgActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		notification.setLatestEventInfo(this, sTitle, sHint, contentIntent);
		NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		// Posting again under the same id replaces the earlier notification, so repeated fetches
		// show one entry.
		nm.notify(R.string.service_bpgmsg_notify, notification);
	}

	/**
	 * Coalesces duplicates: if a message with this code is already queued, it retries every 10 ms
	 * up to 30 times, about 300 ms, then gives up. It returns at once when no client handler is
	 * set. Each check runs under the same lock as setClientHandler.
	 */
	public void notifyClient(int msg) {
		System.out.println("notifyClient");

		boolean bDone = false;
		for (int n = 0; n < 30; n++) {
			synchronized (this) {
				if (m_ClientHandler == null) {
					break;
				}
				if (!m_ClientHandler.hasMessages(msg)) {
					m_ClientHandler.sendMessage(m_ClientHandler
							.obtainMessage(msg));
					bDone = true;
				}
			}
			if (bDone) {
				break;
			}
			sleep(10);
		}
	}

	/**
	 * Same retry scheme as notifyClient, aimed at the main activity's static handler, with the
	 * count boxed into obj.
	 */
	private void notifyMain(int code, int count) {
		Message msg = new Message();
		msg.what = code;
		msg.obj = count;

		boolean bDone = false;
		for (int n = 0; n < 30; n++) {
			synchronized (this) {
				if (!ClientMainActivity.mainHandler.hasMessages(msg.what)) {
					ClientMainActivity.mainHandler.sendMessage(msg);
					bDone = true;
				}
			}
			if (bDone) {
				break;
			}
			sleep(10);
		}
	}

	private void sleep(int nWait) {
		try {
			Thread.sleep(nWait);
		} catch (InterruptedException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Sleeps in one-second steps so abort and logout are checked each second; with 6 it returns
	 * after about six seconds at most.
	 */
	private void waitSeconds(int nWait) {
		long nTick = System.currentTimeMillis() + nWait * 1000;
		while (System.currentTimeMillis() < nTick) {
			sleep(1000);
			if (m_bAborted || !isLogin()) {
				break;
			}
		}
	}

	/**
	 * nWait captures the interval at the start, so a new value from loadIniSettings or
	 * getRemoteParams ends the wait, and the next fetch then uses the new interval.
	 */
	private void waitGetNewMessageInterval() {
		final int nWait = m_nGetNewMessageInterval;
		long nTick = System.currentTimeMillis() + nWait * 1000;
		while (System.currentTimeMillis() < nTick) {
			sleep(1000);
			if (m_bAborted || !isLogin()) {
				break;
			}
			if (m_nGetNewMessageInterval != nWait) {
				Log.i(TAG, "waitGetNewMessageInterval abort for interval changed");
				break;
			}
			if (m_bRefreshNewMessage) {
				Log.i(TAG, "waitGetNewMessageInterval abort for refresh");
				break;
			}
		}
	}

	/**
	 * Also ends early when the user property changes the interval, so the next position save uses
	 * the new value.
	 */
	private void waitSavePositionInterval() {
		int nWait = getSavePositionInterval();
		long nTick = System.currentTimeMillis() + nWait * 1000;
		while (System.currentTimeMillis() < nTick) {
			sleep(1000);
			if (m_bAborted || !isLogin()) {
				break;
			}
			if (getSavePositionInterval() != nWait) {
				Log.i(TAG, "waitSavePositionInterval abort for interval changed");
				break;
			}
		}
	}

	/**
	 * A positive integer user property wins; for example "30" gives 30, while "0", an empty value
	 * or "abc" keep m_nSavePositionInterval. Parse failures are only logged.
	 */
	private int getSavePositionInterval() {
		int nResult = m_nSavePositionInterval;
		BPowerKernel cKernel = ClientKernel.getKernel();
		if (cKernel != null) {
			String sValue = cKernel
					.getUserPropertyStr(PROP_SAVE_POSITION_INTERVAL);
			if (sValue != null && sValue.length() > 0) {
				try {
					int nInt = Integer.parseInt(sValue);
					if (nInt > 0) {
						nResult = nInt;
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		return nResult;
	}

	/**
	 * Reads the INI in GBK encoding. Missing keys give a 1000 ms vibration and intervals of 0,
	 * where 0 tells getRemoteParams to ask the server. The result is always true.
	 */
	private boolean loadIniSettings() {
		INIFile cIni = new INIFile(S_LOCAL_BPGMSG_USR_SETTINGS_FILENAME, "GBK");
		m_nVibrateInterval = cIni.readInteger(S_SEC_BPGMSG_SETTINGS,
				S_KEY_BPGMSG_VIBRATE_INTERVAL, DEF_BPGMSG_VIBRATE_INTERVAL);
		m_nGetNewMessageInterval = cIni.readInteger(S_SEC_BPGMSG_SETTINGS,
				S_KEY_BPGMSG_QUERY_INTERVAL, 0);
		m_nSavePositionInterval = cIni.readInteger(S_SEC_BPGMSG_SETTINGS,
				S_KEY_SAVEPOS_INTERVAL, 0);
		// Records the current time on PublicTools each time settings load.
		PublicTools.setM_date(new Date());
		if (BPowerObject._DEBUG) {
			ClientConst.logMsg(String.format("%s=%d", S_KEY_BPGMSG_VIBRATE_INTERVAL, m_nVibrateInterval));
		}
		return true;
	}

	/**
	 * Precedence for each interval is INI value above 0, then the remote parameter, then the
	 * default 60. For example, INI 0 and a server value "abc" fail to parse, leaving 0, so the
	 * interval becomes 60.
	 */
	private void getRemoteParams() {
		if (m_nGetNewMessageInterval <= 0) {
			String sValue = (new BPowerRPCThreadExecutor(
					ClientKernel.getKernel(), null)).getRemoteParamStr(null,
					PRM_QRY_GENERAL_MESSAGE_INTERVAL, 30);
			if (sValue != null && sValue.length() > 0) {
				try {
					m_nGetNewMessageInterval = Integer.parseInt(sValue);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			if (m_nGetNewMessageInterval <= 0) {
				m_nGetNewMessageInterval = DEF_BPGMSG_QUERY_INTERVAL;
				if (BPowerObject._DEBUG) {
					ClientConst.logMsg(String.format("%s=%d (default)", S_KEY_BPGMSG_QUERY_INTERVAL, m_nGetNewMessageInterval));
				}
			} else if (BPowerObject._DEBUG) {
				ClientConst.logMsg(String.format("%s=%d (%s)", S_KEY_BPGMSG_QUERY_INTERVAL, m_nGetNewMessageInterval, PRM_QRY_GENERAL_MESSAGE_INTERVAL));
			}
		} else if (BPowerObject._DEBUG) {
			ClientConst.logMsg(String.format("%s=%d (INI)", S_KEY_BPGMSG_QUERY_INTERVAL, m_nGetNewMessageInterval));
		}
		if (m_nSavePositionInterval <= 0) {
			String sValue = (new BPowerRPCThreadExecutor(
					ClientKernel.getKernel(), null)).getRemoteParamStr(null,
							PRM_SAVE_POSITION_INTERVAL, 30);
			if (sValue != null && sValue.length() > 0) {
				try {
					m_nSavePositionInterval = Integer.parseInt(sValue);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			if (m_nSavePositionInterval <= 0) {
				m_nSavePositionInterval = DEF_SAVEPOS_INTERVAL;
				if (BPowerObject._DEBUG) {
					ClientConst.logMsg(String.format("%s=%d (default)", S_KEY_SAVEPOS_INTERVAL, m_nSavePositionInterval));
				}
			} else if (BPowerObject._DEBUG) {
				ClientConst.logMsg(String.format("%s=%d (%s)", S_KEY_SAVEPOS_INTERVAL, m_nSavePositionInterval, PRM_SAVE_POSITION_INTERVAL));
			}
		} else if (BPowerObject._DEBUG) {
			ClientConst.logMsg(String.format("%s=%d (INI)", S_KEY_SAVEPOS_INTERVAL, m_nSavePositionInterval));
		}
	}

	/**
	 * The Handler that executes service commands on the worker thread.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Commands run one at a time in posting order on the worker thread, so local table
			// updates from mark and reply never overlap each other.
			switch (msg.what) {
			case BPGMSG_START:
				onBPGMsgStart();
				break;
			case BPGMSG_GET_NEW_MESSAGE:
				onBPGMsgGetNewMessage();
				break;
			case BPGMSG_MARK_MESSAGE:
				Log.v(TAG, "BPGMSG_MARK_MESSAGE");
				// arg1 1 means mark as read, anything else unread, matching markMessage.
				onBPGMsgMarkMessage((UpdateMsgObj)msg.obj,
						(msg.arg1 == 1));
				break;
			case BPGMSG_REPLY_MESSAGE:
				onBPGMsgReplyMessage((String)msg.obj, msg.arg1);
				break;
			case BPGMSG_SHOW:
				onBPGMsgShow();
				break;
			case BPGMSG_STOP:
				ClientConst.logMsg("bpgmsg: BPGMSG_STOP found");
				onBPGMsgStop();
				break;
			case BPGMSG_REFRESH_NEW_MESSAGE:
				onBPGMsgRefreshNewMessage();
				break;
			default:
				if (BPowerObject._DEBUG) {
					ClientConst.logMsg("bpgmsg: ERROR: unknown command message: "
									+ msg.what);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Fetches messages newer than an id copied at construction, stores them locally and leaves the
	 * number of newly added rows in m_nTotalResult for onREDone.
	 */
	class GetNewMessageExecutor extends AndroidRPCThreadExecutor {
		private String m_sFromID;
		private boolean m_bShowList;

		public GetNewMessageExecutor(BPowerKernelWaitCallback iProc,
				int nFlags, String sFromID, boolean bShowList) {
			super(ClientKernel.getKernel(), null, iProc, nFlags);
			m_sFromID = new String(sFromID);
			m_bShowList = bShowList;
		}

		/**
		 * A null reply gives QRY_ERROR_CURRENT_SQLRT_ERROR. Otherwise conversion runs under the
		 * message cursor's lock when that cursor exists.
		 */
		@Override
		protected int internalRun() {
			int nResult = 0;

			BPowerPacket cReqPkt = new BPowerPacket(GENERAL_MESSAGE_MANAGER,
					FN_GENERAL_MESSAGE_GETNEWMESSAGE);
			cReqPkt.addParam("sFromID", m_sFromID);
			BPowerPacket cRetPkt = remoteCall(cReqPkt, false, 0);
			if (cRetPkt == null) {
				nResult = QRY_ERROR_CURRENT_SQLRT_ERROR;
			} else {
				if (m_cMessageCursor != null) {
					synchronized (m_cMessageCursor) {
						nResult = convertNewMessagePacketToCursor(cRetPkt);
					}
				} else {
					nResult = convertNewMessagePacketToCursor(cRetPkt);
				}
			}

			return nResult;
		}

		/**
		 * Loads the packet into the staging table. When rows arrive, it rebuilds the local table
		 * on the first fetch, marks all staged rows unread, and copies them in, replacing
		 * m_nTotalResult with the count of rows actually added. A zero or negative row count
		 * returns the error code instead; success returns 0.
		 */
		private int convertNewMessagePacketToCursor(BPowerPacket cPkt) {
			int nResult = 0;
			if (m_cMessageCursor != null && !m_cMessageCursor.isClosed()) {
				m_cMessageCursor.close();
			}
			ensureCreateDatasetExport();
			BPowerQueryParam cQryParam = new BPowerQueryParam(m_cExport);
			m_nTotalResult = convertNewMessageStreamToDataset(cQryParam, cPkt);
			m_sError = m_cKernel.getLastError();

			if (m_nTotalResult > 0) {
				if (m_bInitLocalTable == false) {
					initLocalTable();
					m_bInitLocalTable = true;
				}
				updateNewMessagesToUnreadState();
				m_nTotalResult = insertNewMessagesToLocalTable();

				if (BPowerObject._DEBUG) {
					Log.d(TAG,
							"Exporter RowCount "
									+ cQryParam.Exporter.getRowCount());
				}
			} else {
				nResult = QRY_ERROR_CURRENT_SQLRT_ERROR;
			}
			return nResult;
		}

		/**
		 * Returns -1 for a null packet, -2 when the packet has no "aStream" item, and otherwise
		 * what getAsDataset returns; only a positive value leads to a merge.
		 */
		private int convertNewMessageStreamToDataset(BPowerQueryParam cQryParam, BPowerPacket cResult) {
			int nResult = 0;

			if (cResult == null) {
				nResult = -1;
			} else {
				BPowerPacketItemBinary cData = cResult
						.getBinaryItem("aStream");
				if (cData == null) {
					nResult = -2;
				} else {
					nResult = cData.getAsDataset(cQryParam.Exporter, false);
				}
			}
			return nResult;
		}

		private boolean getShowList() {
			return m_bShowList;
		}
	}

	/**
	 * Reports a state change for a message id list along with the device's current GPS longitude
	 * and latitude and its cell MNC, LAC and cell id.
	 */
	class MarkMessageExecutor extends AndroidRPCThreadExecutor {
		private String m_sMessageIDs;
		private String m_sSongdashijian;
		private String m_sState;

		public MarkMessageExecutor(BPowerKernelWaitCallback iProc, int nFlags,
				String sMessageIDs, String sMsgSongShijian, String sState) {
			super(ClientKernel.getKernel(), null, iProc, nFlags);
			m_sMessageIDs = new String(sMessageIDs);
			m_sSongdashijian = sMsgSongShijian;
			m_sState = new String(sState);
		}

		@Override
		protected int internalRun() {
			int nResult = 0;

			BPowerPacket cReqPkt = new BPowerPacket(GENERAL_MESSAGE_MANAGER,
					FN_GENERAL_MESSAGE_MARKMESSAGE);
			cReqPkt.addParam("sMessageIDList", m_sMessageIDs);
			cReqPkt.addParam("sState", m_sState);

			BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
			ClientKernel.getMobile().getGPSInfo(cGPSInfo);
			BPowerCellItem cCell = new BPowerCellItem();
			ClientKernel.getMobile().getCurrentCell(cCell);
			cReqPkt.addParam("fLong", cGPSInfo.Longitude);
			cReqPkt.addParam("fLat", cGPSInfo.Latitude);
			cReqPkt.addParam("nMNC", cCell.Mnc);
			cReqPkt.addParam("nLAC", cCell.Lac);
			cReqPkt.addParam("nCellID", cCell.Cid);

			BPowerPacket cRetPkt = remoteCall(cReqPkt, false, 0);
			if (cRetPkt == null) {
				nResult = QRY_ERROR_CURRENT_SQLRT_ERROR;
			} else {
				// The server's result item becomes the total that onREDone reads under
				// ID_MARK_MESSAGE.
				m_nTotalResult = cRetPkt.getResultItem();
			}

			return nResult;
		}
	}

	/**
	 * Public entry for bound clients; posts the work to the worker thread with arg1 1 for read and
	 * 0 for unread.
	 */
	public void markMessage(UpdateMsgObj msgobj, boolean bRead) {
		Log.v(TAG, "markMessage");
		Message m = m_InternalServiceHandler.obtainMessage(BPGMSG_MARK_MESSAGE, (bRead ? 1 : 0), 0, msgobj);
		m_InternalServiceHandler.sendMessage(m);
	}

	/**
	 * Posts reply or forward state for semicolon-separated ids; nState travels in arg1.
	 */
	public void markMessageState(String sMsgIDs, int nState) {
		Log.v(TAG, "markMessageState");
		Message m = m_InternalServiceHandler.obtainMessage(BPGMSG_REPLY_MESSAGE, nState, 0, sMsgIDs);
		m_InternalServiceHandler.sendMessage(m);
	}

	/**
	 * Goes through the worker queue to onBPGMsgRefreshNewMessage, which sets the flag the polling
	 * wait watches.
	 */
	public void refreshNewMessage() {
		Log.v(TAG, "refreshNewMessage");
		Message m = m_InternalServiceHandler.obtainMessage(BPGMSG_REFRESH_NEW_MESSAGE);
		m_InternalServiceHandler.sendMessage(m);
	}

	/**
	 * Each loop posts a fetch command and then waits. The fetch runs asynchronously, so the
	 * interval counts from posting, not from completion.
	 */
	private final class GetNewMessageThread implements Runnable {
		@Override
		public void run() {
			waitSeconds(START_DELAY_INTERVAL);
			if (!m_bAborted) {
				do {
					sendCommandToService(BPGMSG_GET_NEW_MESSAGE);
					if (m_bAborted) {
						break;
					}
					waitGetNewMessageInterval();
				} while (!m_bAborted);
			}
		}
	}

	/**
	 * Saves the user's position repeatedly at the position interval until the service aborts, the
	 * user logs out or the executor is cancelled or stopped.
	 */
	class SavePositionExecutor extends AndroidRPCThreadExecutor {
		int m_nSubmitType = 0;

		public SavePositionExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), null, iProc, nFlags);
		}

		/**
		 * When a kernel exists, m_nSubmitType becomes 1, so doSavePos passes true to
		 * saveUserPosition.
		 */
		@Override
		protected int internalRun() {
			BPowerKernel cKernel = ClientKernel.getKernel();
			if (cKernel != null) {
				String sValue = "1";
				if (sValue != null && sValue.length() > 0) {
					try {
						m_nSubmitType = Integer.parseInt(sValue);
					} catch (Exception e) {
						m_nSubmitType = 0;
						Log.e(TAG, e.getMessage(), e);
					}
				}
			}

			// Saves first and waits after, so the first position goes out immediately. An
			// exception is logged and the loop continues with the next save.
			do {
				try {
					doSavePos();

					waitSavePositionInterval();

					if (m_bAborted || !isLogin() || isCanceled() || isStopped()) {
						break;
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			} while (true);

			return 0;
		}

		/**
		 * Returns QRY_ERROR_KERNEL_NOT_EXISTS when no kernel exists, otherwise 0 after asking the
		 * kernel to save the position.
		 */
		private int doSavePos() {
			int nResult = 0;

			if (BPowerObject._DEBUG) {
				ClientConst.logMsg("bpgmsg: saving position ...");
			}
			BPowerKernel cKernel = ClientKernel.getKernel();
			if (cKernel != null) {
				cKernel.saveUserPosition(m_nSubmitType != 0);
			} else {
				nResult = QRY_ERROR_KERNEL_NOT_EXISTS;
			}

			return nResult;
		}
	}

	/*
	 * Local Service Binder
	 */
	public class LocalBinder extends Binder {
		/**
		 * Returns the running service so a bound activity can call its public methods directly.
		 */
		public BPGMsgService getService() {
			return BPGMsgService.this;
		}
	}

	/**
	 * Redelivery makes the system restart the service with this same intent if it is killed, which
	 * starts polling again.
	 */
	private int handleStartCommand(Intent intent) {
		sendCommandToService(BPGMSG_START);
		return START_REDELIVER_INTENT;
	}

	/**
	 * All internal commands go through the worker queue; after doFinal quits the looper, posted
	 * commands are no longer run.
	 */
	private void sendCommandToService(int nCommand) {
		m_InternalServiceHandler.sendEmptyMessage(nCommand);
	}

	/**
	 * A registered client handler stands for the activity being visible; showConfirm and onREDone
	 * choose between the activity and a notification on it.
	 */
	private synchronized boolean isClientVisible() {
		return m_ClientHandler != null;
	}

	/**
	 * Passing null makes notifyClient a no-op and makes showConfirm launch the activity.
	 */
	public synchronized void setClientHandler(Handler cHandler) {
		m_ClientHandler = cHandler;
	}

	public synchronized void setMainHandler(Handler cHandler) {
		m_MainHandler = cHandler;
	}

	/**
	 * 获取消息记录游标
	 */
	public Cursor getMessageCursor() {
		// Each call closes the cursor the previous call returned, so a caller must not use an old
		// cursor after asking for a new one; it returns null if the query throws.
		System.out.println("getMessageCursor");
		if (m_cMsgCursor != null && !m_cMsgCursor.isClosed()) {
			m_cMsgCursor.close();
		}
		Cursor cCursor = null;
		try {
			String sSQL = getLocalTableSelectSql();
			ensureCreateDatasetExport();
			m_cMsgCursor = m_cExport.customQuery(sSQL);
			if (BPowerObject._DEBUG) {
				Log.v(TAG, sSQL);
				int icount = m_cMsgCursor.getCount();
				ClientConst.logMsg("bpgmsg: Cursor RecordCount " + icount);
			}
			cCursor = m_cMsgCursor;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return cCursor;
	}

	/**
	 * Drops the local table before creating it, so any messages stored before are discarded; it
	 * returns true only when the create statement returns 0.
	 */
	private boolean initLocalTable() {
		StringBuilder sql = new StringBuilder();
		sql.append("drop table if exists ").append(LOCAL_TABLE_GENERAL_MESSAGE);
		m_cExport.execSQL(sql.toString());

		return (m_cExport.execSQL(getInitLocalTableSql()) == 0);
	}

	/**
	 * The primary key ON CONFLICT IGNORE clause, together with INSERT OR IGNORE, skips messages
	 * whose id is already stored instead of failing.
	 */
	private final String getInitLocalTableSql() {
		if (g_sInitLocalTableSql == null) {
			StringBuilder sql = new StringBuilder();
			sql.append("CREATE TABLE IF NOT EXISTS ")
				.append(LOCAL_TABLE_GENERAL_MESSAGE).append(" (\n")
				.append(GMSG_FLD_MSG_ID).append("\tINT\t\t\t\tNOT NULL,\n")
				.append(GMSG_FLD_SENDER).append("\tVARCHAR(30)\t\tNULL,\n")
				.append(GMSG_FLD_SENDER_ID).append("\tVARCHAR(100)\tNULL,\n")
				.append(GMSG_FLD_RECEIVER).append("\tVARCHAR(30)\t\tNULL,\n")
				.append(GMSG_FLD_RECEIVER_ID).append("\tVARCHAR(100)\tNULL,\n")
				.append(GMSG_FLD_TITLE).append("\tVARCHAR(100)\tNULL,\n")
				.append(GMSG_FLD_MESSAGE).append("\tVARCHAR(1000)\tNULL,\n")
				.append(GMSG_FLD_PRIORITY).append("\tINT\t\t\t\tNULL,\n")
				.append(GMSG_FLD_SEND_TIME).append("\tDATETIME\t\tNULL,\n")
				.append(GMSG_FLD_EXPIRE).append("\tDATETIME\t\tNULL,\n")
				.append(GMSG_FLD_MSG_TYPE).append("\tVARCHAR(12)\t\tNULL,\n")
				.append(GMSG_FLD_STATE).append("\tVARCHAR(12)\t\tNULL,\n")
				.append(" CONSTRAINT PK_").append(LOCAL_TABLE_GENERAL_MESSAGE)
				.append(" PRIMARY KEY (").append(GMSG_FLD_MSG_ID)
				.append(") ON CONFLICT IGNORE )\n");
			g_sInitLocalTableSql = sql.toString();
		}
		return g_sInitLocalTableSql;
	}

	/**
	 * Rows added are counted as the difference between counts. For example, 10 stored and 5 staged
	 * with 2 already present gives 13, so it returns 3. Both counts also raise m_sMsgID. It
	 * returns 0 if the insert does not return 0.
	 */
	private int insertNewMessagesToLocalTable() {
		int nTotalResult = 0;

		int nCount = queryLocalMessagesCount();
		System.out.println(" insertNewMessagesToLocalTable is " + nCount);
		if (m_cExport.execSQL(getInsertNewMessagesToLocalTableSql()) == 0) {
			notifyClient(BPGMSG_REFRESH_LIST);
			nTotalResult = queryLocalMessagesCount() - nCount;
		}
		return nTotalResult;
	}

	/**
	 * The same column list is used on both sides, so the staging table must have every listed
	 * column.
	 */
	private final String getInsertNewMessagesToLocalTableSql() {
		if (g_sInsertNewMessagesToLocalTableSql == null) {
			String sFields = getLocalTableSelectFields();
			StringBuilder sql = new StringBuilder();
			sql.append("INSERT OR IGNORE INTO ")
				.append(LOCAL_TABLE_GENERAL_MESSAGE).append(" (")
				.append(sFields).append(")\n").append("SELECT ").append(sFields)
				.append(" FROM ").append(LOCAL_TABLE_NEW_GENERAL_MESSAGE);
			g_sInsertNewMessagesToLocalTableSql = sql.toString();
		}
		if (BPowerObject._DEBUG) {
			Log.v(TAG, g_sInsertNewMessagesToLocalTableSql);
		}

		return g_sInsertNewMessagesToLocalTableSql;
	}

	/**
	 * Raises m_sMsgID when the stored maximum is larger; for example max_id 42 with m_sMsgID "30"
	 * sets it to "42". A parse failure is logged and leaves it unchanged.
	 */
	private int queryLocalMessagesCount() {
		int nCount = 0;

		Cursor c = m_cExport.customQuery(GET_COUNT_SQL);
		if (BPowerObject._DEBUG) {
			Log.v(TAG, GET_COUNT_SQL);
		}
		if (c.moveToFirst()) {
			nCount = c.getInt(c.getColumnIndex("row_cnt"));
			int maxid = c.getInt(c.getColumnIndex("max_id"));
			Log.i(
					TAG,
					String.format("FatchNewMessage: count=%d, maxid=%d",
							nCount, maxid));
			try {
				if (maxid > Integer.parseInt(m_sMsgID)) {
					m_sMsgID = String.valueOf(maxid);
				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		c.close();

		return nCount;
	}

	/**
	 * Every staged row becomes unread before the copy, whatever state the server sent.
	 */
	private boolean updateNewMessagesToUnreadState() {
		return (m_cExport.execSQL(getUpdateNewMessagesToUnreadState()) == 0);
	}

	private final String getUpdateNewMessagesToUnreadState() {
		if (g_sUpdateNewMessagesToUnreadStateSql == null) {
			StringBuilder sql = new StringBuilder();
			sql.append("UPDATE ").append(LOCAL_TABLE_NEW_GENERAL_MESSAGE)
					.append(" SET ").append(GMSG_FLD_STATE).append("='")
					.append(MSG_STATE_UNREAD).append("'");
			g_sUpdateNewMessagesToUnreadStateSql = sql.toString();
		}
		return g_sUpdateNewMessagesToUnreadStateSql;
	}

	/**
	 * Sets MSG_STATE_READ or MSG_STATE_UNREAD on the comma-separated ids given.
	 */
	private boolean updateMessagesToReadState(String sMsgIDs, boolean bRead) {
		Log.v(TAG, "updateMessagesToReadState");
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(LOCAL_TABLE_GENERAL_MESSAGE)
				.append(" SET ").append(GMSG_FLD_STATE).append("='")
				.append(bRead ? MSG_STATE_READ : MSG_STATE_UNREAD)
				.append("'").append(" WHERE ").append(GMSG_FLD_MSG_ID)
				.append(" IN (").append(sMsgIDs).append(")");
		if (BPowerObject._DEBUG) {
			Log.v(TAG, sql.toString());
		}

		return (m_cExport.execSQL(sql.toString()) == 0);
	}
	
	/**
	 * Only nState 1, 2 or 3 writes anything; any other value returns false without running SQL.
	 */
	private boolean updateMessagesToState(String sMsgIDs, int nState) {
		String sStateWhere = null;
		boolean bResult = false;

		Log.v(TAG, "updateMessagesToState");
		if (nState == BPUSH_STATUS_REPLIED_BIT) {
			sStateWhere = MSG_STATE_REPLIED;
		} else if (nState == BPUSH_STATUS_FORWARDED_BIT) {
			sStateWhere = MSG_STATE_FORWARDED;
		} else if (nState == (BPUSH_STATUS_REPLIED_BIT | BPUSH_STATUS_FORWARDED_BIT)) {
			sStateWhere = MSG_STATE_RE_FW;
		} else {
			return bResult;
		}

		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append(LOCAL_TABLE_GENERAL_MESSAGE)
				.append(" SET ").append(GMSG_FLD_STATE).append("='")
				.append(sStateWhere).append("'").append(" WHERE ")
				.append(GMSG_FLD_MSG_ID).append(" IN (").append(sMsgIDs)
				.append(")");
		if (BPowerObject._DEBUG) {
			Log.v(TAG, sql.toString());
		}

		bResult = (m_cExport.execSQL(sql.toString()) == 0);
		
		return bResult;
	}

	/**
	 * One column list shared by the insert and the select, so both always name the same columns in
	 * the same order.
	 */
	private String getLocalTableSelectFields() {
		if (g_sLocalTableSelectFields == null) {
			StringBuilder flds = new StringBuilder();
			flds.append(GMSG_FLD_MSG_ID).append(',')
			    .append(GMSG_FLD_SENDER).append(',')
			    .append(GMSG_FLD_SENDER_ID).append(',')
			    .append(GMSG_FLD_RECEIVER).append(',')
			    .append(GMSG_FLD_RECEIVER_ID).append(',')
			    .append(GMSG_FLD_TITLE).append(',')
			    .append(GMSG_FLD_MESSAGE).append(',')
			    .append(GMSG_FLD_PRIORITY).append(',')
			    .append(GMSG_FLD_SEND_TIME).append(',')
			    .append(GMSG_FLD_EXPIRE).append(',')
			    .append(GMSG_FLD_MSG_TYPE).append(',')
			    .append(GMSG_FLD_STATE);
			g_sLocalTableSelectFields = flds.toString(); 
		}
		return g_sLocalTableSelectFields;
	}


	/**
	 * Aliases the message id as _id for Android cursor adapters. Unread rows sort by 10000000
	 * times priority plus id, read rows by id alone, in descending order. For example, an unread
	 * row with priority 2 and id 5 scores 20000005 and lists above a read row with id 900. The
	 * text is cached at its first build with the page values of that moment.
	 */
	private String getLocalTableSelectSql() {
		if (g_sLocalTableSelectSql == null) {
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT ").append(getLocalTableSelectFields()).append(",")
				.append(GMSG_FLD_MSG_ID).append(" AS ").append(GMSG_FLD_ID)
				.append(",CASE ").append(GMSG_FLD_STATE).append(" WHEN '")
				.append(MSG_STATE_UNREAD)
				.append("' THEN (10000000 * ").append(GMSG_FLD_PRIORITY)
				.append(" + ").append(GMSG_FLD_MSG_ID).append(")")
				.append(" ELSE ").append(GMSG_FLD_MSG_ID).append(" END AS _orderby_\n")
				.append(" FROM ").append(LOCAL_TABLE_GENERAL_MESSAGE)
				.append(" ORDER BY _orderby_ DESC")
				.append(" LIMIT ").append(m_nPageSize)
				.append(" OFFSET ").append(m_nPageSize * m_nPageNum);
			g_sLocalTableSelectSql = sql.toString();
		}
		return g_sLocalTableSelectSql;
	}

	/**
	 * Created lazily and bound to the staging table, which is where getAsDataset writes fetched
	 * rows.
	 */
	private void ensureCreateDatasetExport() {
		if (m_cExport == null) {
			m_cExport = new AndroidDatasetExport(this,
					LOCAL_DBCONNSTR_GENERAL_MESSAGE,
					LOCAL_TABLE_NEW_GENERAL_MESSAGE, null);
		}
	}

	/**
	 * Executor start needs no handling here.
	 */
	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
	}

	/**
	 * For a fetch, the count is the number of newly stored rows. A positive count refreshes a
	 * visible client, or shows a notification when showList is set, and always vibrates; zero
	 * tells a visible client the fetch failed. The main activity gets the count every time,
	 * including 0.
	 */
	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID,
			BPowerPacket cResult) {
		AndroidRPCThreadExecutor cExecutor =
			(AndroidRPCThreadExecutor) cExec;
		switch (nID) {
		case ID_GET_NEWMSG:
			int nCount = cExecutor.getTotalResultInt();
			if (nCount > 0) {
				if (isClientVisible()) {
					notifyClient(BPGMSG_REFRESH_LIST);
				} else {
					if (((GetNewMessageExecutor)cExecutor).getShowList()) {
						showNotification();
					}
				}
				doStartVibrate();
			} else {
				if (isClientVisible()) {
					notifyClient(BPGMSG_GET_NEW_MESSAGE_ERROR);
				}
			}

			notifyMain(BPGMSG_REFRESH_LIST, nCount);
			break;
		case ID_MARK_MESSAGE:
			nCount = cExecutor.getTotalResultInt();
			System.out.println("ID_MARK_MESSAGE is " + nCount);
			if (nCount > 0) {
				if (isClientVisible()) {
					notifyClient(BPGMSG_REFRESH_LIST);
				}
			}
			break;
		}
	}

	/**
	 * Only fetch failures reach the client, and only when its handler is registered; mark failures
	 * are ignored.
	 */
	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode,
			String sError) {
		switch (nID) {
		case ID_GET_NEWMSG:
			if (isClientVisible()) {
				notifyClient(BPGMSG_GET_NEW_MESSAGE_ERROR);
			}
			break;
		}
	}

	/**
	 * Progress, user and wait callbacks are not used by this service.
	 */
	@Override
	public void onREProgress(BPowerRemoteExecutor cExec, int nID, int nAction,
			int nProgress) {
	}

	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
	}

	@Override
	public void onREWait(BPowerRemoteExecutor cExec, int nID, int nFlags) {
	}
}
