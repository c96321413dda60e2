/*
 * Shows one dispatch order message and runs the remote actions on that order. onCreate reads the
 * message ID, stream ID, type and read state from the launching Intent, starts a
 * SendMessageExecutor with ID_GETORDER to query the order row into m_dbresult, and binds
 * BPGMsgService so an unread message is marked read once the service connects. Each executor
 * reports back through onREDone or onREError by its ID: the order query fills mHashMap and loads
 * an HTML page into a WebViewObject, and the other actions show a toast and usually finish the
 * activity. The public methods excuteOrder, completeOrder, refuseMessage, cancelMessage and
 * viewMap read m_sMsgID or mHashMap, so they depend on the order query having finished first.
 */
package bpower.mobile.bpgmsg;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.app.gpsq.GpsMapImage;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.EventAttachmentListViewAdapter;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.UpdateMsgObj;
import bpower.mobile.lib.WebViewObject;
import bpower.mobile.packet.BPowerPacket;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BPGOrderMsgDetailsActivity extends BPowerRPCActivity {
	private final static String TAG = "bpgmsg";

	private TextView m_tvTitle; // 标题显示信息
	private TextView m_tvMessage; // 报文显示信息
	private TextView m_tvDate; // 时间显示信息
	private TextView m_tvSender; // 发送者显示信息

	private Button m_btnDelete; // 删除按钮
	private Button m_btnReply; // 回复按钮
	private Button m_btnForward; // 转发按钮

	private Button m_btnVideo; // 录像按钮
	private Button m_btnCamera; // 拍照按钮
	private Button m_btnDelAttach; // 删除附件按钮
	private Button m_btnViewAttach; // 查看附件按钮

	private ImageButton m_btnViewExtInfo; // 显示关联信息界面
	private ImageButton m_btnViewExtPage; // 显示关联页面界面

	private LinearLayout m_layAttachment; // 附件选择框
	private LinearLayout m_layAction; // 行动窗口

	private Button m_btnOK; // 确定按钮
	private Button m_btnCancel; // 取消按钮
	private EditText m_edTitle; // 标题编辑框
	private EditText m_edMessage; // 报文编辑框
	private TextView m_tvActionTitle; // 标题信息

	private boolean m_bIsReply = false; // 是否回复
	private boolean m_bIsForward = false; // 是否转发
	private boolean m_bEnableReply = true;
	private boolean m_bEnableForward = false;
	private boolean m_bEnableCamera = false;
	private boolean m_bEnableVideo = false;
	/**
	 * These two flags are only switched on in onREDone for ID_GET_EXT_INFO, after the extra info
	 * has loaded with a non-empty reference URL or a non-zero reference query ID.
	 */
	private boolean m_bEnableExtQry = false;
	private boolean m_bEnableExtPage = false;

	/**
	 * Shared between threads: the ID_GETORDER executor calls queryDb on it from its worker thread,
	 * and onREDone later reads getCursor() from it to fill mHashMap and the web page.
	 */
	private MobileDataProvider m_dbresult; // 调用queryDb后为此变量赋值，用于查询query

	private String m_sMsgID = null; // 消息ID
	/**
	 * Passed to markMessage only when it is non-null; the message ID is always passed.
	 */
	private String m_sMsgSong = null; // 消息时间流ID
	private String m_sTitle = null; // 标题
	private String m_sMessage = null; // 报文
	private String m_sDate = null; // 日期
	private String m_sSender = null; // 发送者
	private String m_sFrom = null; // 发送接口
	private String m_sTo = null; // 接收者
	/**
	 * Compared with "未读" when the service connects, and searched for "已回复" and "已转发" when the
	 * reply and forward states are built in the executor.
	 */
	private String m_sState = null; // 是否阅读标识
	private String m_sType = null; // 消息类型指令等
	/**
	 * Set as soon as bindService is called, before onServiceConnected runs, so m_LocalService can
	 * still be null while this flag is true.
	 */
	private boolean m_bIsBound = false;

	private BPGMsgService m_LocalService = null;

	private Cursor m_cursor = null;

	// 附件相关
	private EventAttachmentListViewAdapter m_cAttaAdapter = null;
	private Gallery m_galleryAttach;
	private TextView m_tvAttachFileName;
	/**
	 * Target size for camera photos, filled by getPhotoLimit in onCreate and used in
	 * onActivityResult to scale the bitmap before it is saved.
	 */
	private int m_nWidthLimit = 0;
	private int m_nHeightLimit = 0;
	private String m_sVideoName = null;
	private String m_sImageName = null;
	private String m_sFullFileImageName = null;
	private String m_sFullFileVideoName = null;

	/**
	 * Each constant is passed to setID on an executor; internalRun picks its branch from it, and
	 * onREDone and onREError use it to decide which toast to show and whether to finish.
	 */
	static final int ID_REPLY = 1; // 回复发送消息ID
	static final int ID_FORWARD = 2; // 转发发送消息ID
	static final int ID_GET_EXT_INFO = 3; // 消息获取相关信息ID
	static final int ID_GETORDER = 4; // 获取指令ID
	static final int ID_EXCUTEORDER = 5; // 执行指令ID
	static final int ID_COMPLETEORDER = 6; // 完成指令ID
	static final int ID_REFUSEORDER = 7; // 拒绝指令ID
	static final int ID_SETVIEW = 8; // 已读人员调度ID
	static final int ID_CANCELORDER = 9; // 取消人员调度ID
	static final int ID_DELORDER = 10; // 删除人员调度消息ID

	public WebViewObject webViewObject;
	public Handler handler = new Handler();

	/**
	 * Filled with the keys lng, lat, location, sendtime, deadline, msg and status from the order
	 * row in onREDone. ID_EXCUTEORDER overwrites status, and onBackPressed and viewMap read it, so
	 * those two see nothing until the order query has returned.
	 */
	HashMap<String, String> mHashMap = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (BPowerObject._DEBUG)
			ClientConst.logMsg("bpgmsg: BPGMsgDetailsActivity.onCreate");

		super.onCreate(savedInstanceState);
		int resid = R.string.bpgmsg_app_name;

		PublicTools.setActivityLayoutNew(this,
				R.layout.c001_reportactivitynew, getString(resid));
		this.m_dbresult = new MobileDataProvider(this);

		this.m_bIsForward = false;
		this.m_bIsReply = false;
		this.m_LocalService = null;

		// 获取Intent中的信息用于界面显示
		Intent intent = getIntent();
		this.m_sMsgID = intent.getStringExtra("sMsgID");
		this.m_sMsgSong = intent.getStringExtra("sMsgSong");
		this.m_sType = intent.getStringExtra("type");
		this.m_sState = intent.getStringExtra("sState");

		// The order row is queried by the message ID with query ID 0x2711; the worker thread fills
		// m_dbresult, and onREDone builds the page from it.
		SendMessageExecutor cExecutor = new SendMessageExecutor(this, 0);
		cExecutor.setID(ID_GETORDER);
		cExecutor.m_sNewID = m_sMsgID;
		cExecutor.sParamQueryText = m_sMsgID;
		cExecutor.iParamQueryId = 0x2711;
		cExecutor.start();
		// Resets the extra info so that checkReplyType returns false until loadMessageExtInfo has
		// completed.
		clearMessageExtInfo();

		doBindService();
		// The photo limits must be set before any camera result arrives, because onActivityResult
		// divides them by the bitmap size.
		getPhotoLimit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service is unbound here; doUnbindService does nothing when the flag is already
		// false.
		closeCursor();
		doUnbindService();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {
		if (BPowerObject._DEBUG)
			ClientConst.logMsg("bpgmsg: BPGMsgDetailsActivity.onResume");

		// Binding again is a no-op while m_bIsBound is true, so a new bind only happens after
		// onServiceDisconnected or doUnbindService has cleared the flag.
		doBindService();

		super.onResume();
	}

	/**
	 * When checkReplyType shows its dialog, the back press is consumed. When the order is still
	 * "未读", the ID_SETVIEW executor runs and onREDone finishes the activity after the server
	 * replies. In every other case, including when the order never loaded and status is null, the
	 * normal back action runs.
	 */
	@Override
	public void onBackPressed() {
		if (!checkReplyType()) {
			String status = mHashMap.get("status");

			if ("未读".equals(status)) {
				SendMessageExecutor cExecutor = new SendMessageExecutor(this, 0);
				cExecutor.setID(ID_SETVIEW);
				cExecutor.m_sNewID = m_sMsgID;
				cExecutor.sParamQueryText = m_sMsgID;
				cExecutor.start();

			} else {
				super.onBackPressed();
			}

		}
	}

	/*
	 * 服务和Activity的绑定
	 */
	private ServiceConnection m_ServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to BPGMsgService.LocalBinder, so this connection only works with
			// that in-process service.
			m_LocalService = ((BPGMsgService.LocalBinder) service).getService(); // 实例化服务对象
			System.out.println("markMessage m_sState is " + m_sState);
			// Only a message opened as "未读" is marked read; the item carries the message ID and,
			// when present, the stream ID.
			if ("未读".equals(m_sState)) {
				UpdateMsgObj item = new UpdateMsgObj();
				if (m_sMsgSong != null) {
					item.setSongDaShiJian(m_sMsgSong); // 设置时间流ID
				}
				item.setIds(m_sMsgID); // 设置消息ID
				m_LocalService.markMessage(item, true); // 将消息设置为已阅
			}
			if (BPowerObject._DEBUG)
				ClientConst.logMsg("bpgmsg: BPGMsgDetailsActivity.onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (m_LocalService != null) {
				m_LocalService = null;
			}
			// Clearing the flag lets the next onResume bind the service again.
			m_bIsBound = false;
			if (BPowerObject._DEBUG)
				ClientConst.logMsg("bpgmsg: BPGMsgDetailsActivity.onServiceDisconnected");
		}
	};

	/*
	 * 绑定服务
	 */
	private void doBindService() {
		// The guard keeps repeated onCreate and onResume calls from binding the same connection
		// twice.
		if (!m_bIsBound) {
			Intent intent = new Intent(this, BPGMsgService.class);
			bindService(intent, m_ServiceConnection, Context.BIND_AUTO_CREATE);
			m_bIsBound = true;
		}
	}

	/*
	 * 解绑服务
	 */
	private void doUnbindService() {
		// m_LocalService is cleared together with the flag, so later calls must expect a null
		// service.
		if (m_bIsBound) {
			unbindService(m_ServiceConnection);
			m_LocalService = null;
			m_bIsBound = false;
		}
	}

	/*
	 * 关闭数据库连接
	 */
	private void closeCursor() {
		if (m_cursor != null)
			m_cursor.close();
	}

	/**
	 * 删除消息的对话框 布局为messagedialog
	 */
	public boolean deleteMessageDialog() {
		// Builds the confirm dialog from the messagedialog layout. Confirm runs deleteMessage and
		// then dismisses; cancel only dismisses. The method always returns true, whatever the user
		// picks.
		View view = View.inflate(this, R.layout.messagedialog, null);
		Button message_confirm = (Button) view
				.findViewById(R.id.message_confirm);
		Button message_cancel = (Button) view.findViewById(R.id.message_cancel);
		TextView message_tv = (TextView) view.findViewById(R.id.message_tv);
		TextView message_title_tv = (TextView) view
				.findViewById(R.id.message_title_tv);
		message_title_tv.setText("询问");
		message_tv.setText("确定删除吗？");
		final AlertDialog dialog = PublicTools.showWebDialog(this, view);
		message_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteMessage();
				dialog.dismiss();
			}
		});
		message_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return true;
	}

	/**
	 * A non-zero return from the service's deleteMessage counts as failure. Any exception is shown
	 * in a dialog, including the one raised when the service is not connected and m_LocalService
	 * is null; both cases return false.
	 */
	public boolean deleteMessage() {
		PublicTools.displayToast("正在删除消息,请稍候...");
		try {
			if (m_LocalService.deleteMessage(this.m_sMsgID) != 0) {
				PublicTools.displayLongToast("删除消息失败!");
				return false;
			}
		} catch (Exception e) {
			PublicTools.showMessage(this, e.toString(), "出错了");
			return false;
		}
		PublicTools.displayToast("删除成功");
		return true;
	}

	/*
	 * 发送消息
	 */
	public boolean doSendMessage(String detail) {
		boolean bRet = false;
		String sAction;

		SendMessageExecutor cExecutor = new SendMessageExecutor(this, 0);
		if (this.m_bIsReply) // 如果要回复消息，则调用消息回复接口
		{
			cExecutor.setID(ID_REPLY);
			sAction = "回复";
		} else if (this.m_bIsForward) // 如果要转发消息，则调用消息转发接口
		{
			cExecutor.setID(ID_FORWARD);
			sAction = "转发";
		} else
			return bRet;

		PublicTools.displayToast("正在" + sAction + "消息,请稍候...");
		cExecutor.m_sNewTitle = "";
		cExecutor.m_sNewMessage = detail;
		cExecutor.start();
		bRet = true;
		return bRet;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SimpleDateFormat formatter;
		AttachInfor aitem;

		super.onActivityResult(requestCode, resultCode, data);

		// The view ID of the camera button doubles as the request code, so the camera launcher
		// must use the same ID.
		if (requestCode == R.id.bpgmsg_details_btnCamera) {
			if (data == null)
				return;
			Uri uriphoto = data.getData();
			Bitmap bmp = null;
			FileOutputStream outputStream = null;
			// A returned Uri is decoded as a file path; without one, the thumbnail in the "data"
			// extra is used. If neither yields a bitmap, the error toast is shown.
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

			int width = bmp.getWidth();
			int height = bmp.getHeight();
			// Scales by the smaller ratio so that both sides fit inside the limits and the aspect
			// ratio is kept. Example: a 1600x1200 photo with limits 480x800 gives ratios 0.3 and
			// 0.667, so 0.3 is used and the result is 480x360.
			float scaleWidth = ((float) m_nWidthLimit) / width;
			float scaleHeight = ((float) m_nHeightLimit) / height;
			float minscale = Math.min(scaleWidth, scaleHeight);

			Matrix matrix = new Matrix();
			matrix.postScale(minscale, minscale);
			Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width,
					height, matrix, true);
			try {

				// The JPEG goes to dir_img under PATH_BPOWER with a generated name. If the file
				// can't be opened, outputStream stays null and no attachment is added.
				String sPath = PublicTools.PATH_BPOWER + "dir_img/";
				m_sImageName = String.format("%s%s", PublicTools.genFileName(), ".jpg");
				m_sFullFileImageName = String.format("%s%s", sPath, m_sImageName);
				File out = new File(sPath, m_sImageName);// 创建文件
				outputStream = new FileOutputStream(out); // 将文件指向文件输出流

			} catch (FileNotFoundException e) {
				// nothing todo
			}

			// Compresses at JPEG quality 80, and adds the attachment only when compression reports
			// success and the file exists.
			if ((outputStream != null)
					&& resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
							outputStream)) {
				if (!new java.io.File(m_sFullFileImageName).exists())
					return;

				aitem = new AttachInfor();
				aitem.sFilePath = m_sFullFileImageName;
				aitem.sFileName = m_sImageName;
				aitem.sFileType = "图片";
				formatter = new SimpleDateFormat("HH:mm:ss");
				aitem.Time = formatter.format(new Date());
				this.m_cAttaAdapter.addAttach(aitem);
			}
		}

		if (requestCode == R.id.bpgmsg_details_btnVideo) {
			if (data == null)
				return;

			Uri uriVideo = data.getData();
			if (uriVideo == null)
				return;

			// The picked video is resolved through the content resolver, and its "_data" column
			// gives the source path, which is copied to dir_video with a generated .mp4 name.
			Cursor cursor = this.getContentResolver().query(uriVideo, null,
					null, null, null);
			if (cursor == null)
				return;

			m_sVideoName = String.format("%s%s", PublicTools.genFileName(), ".mp4");
			m_sFullFileVideoName = String.format("%s%s", PublicTools.PATH_BPOWER + "dir_video/", m_sVideoName);
			if (cursor.moveToNext()) {
				String path = cursor.getString(cursor
						.getColumnIndex("_data"));
				PublicTools.Copy(path, m_sFullFileVideoName);
			}

			// If the cursor had no row or the copy failed, no file exists and the attachment is
			// skipped.
			if (!new java.io.File(m_sFullFileVideoName).exists())
				return;

			aitem = new AttachInfor();
			aitem.sFilePath = m_sFullFileVideoName;
			aitem.sFileName = m_sVideoName;
			aitem.sFileType = "录像";
			formatter = new SimpleDateFormat("HH:mm:ss");
			aitem.Time = formatter.format(new Date());
			this.m_cAttaAdapter.addAttach(aitem);
		}

		// Runs for every result code and selects the last attachment; when the adapter is empty
		// the -1 makes enableAttachmentLayout do nothing.
		enableAttachmentLayout(this.m_cAttaAdapter.getCount() - 1);
	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult) {
		Cursor cursor;
		// The base class handles the result first; the switch below only adds per-action toasts
		// and screen changes.
		super.onREDone(cExec, nID, cResult);

		switch (nID) {
		case ID_REPLY:
			PublicTools.displayToast("回复成功");
			finish();
			break;

		case ID_FORWARD:
			PublicTools.displayToast("转发成功");
			finish();
			break;

		case ID_GET_EXT_INFO:
			// m_bExtInfoLoaded is only true when the executor reached the end of a successful
			// read, so the flags stay false after a cancelled call.
			if (this.m_bExtInfoLoaded) {
				if ((m_sRefUrl != null) && (m_sRefUrl.length() > 0))
					m_bEnableExtPage = true;

				if (m_nRefQryID != 0)
					m_bEnableExtQry = true;
			}
			break;
		case ID_GETORDER:
			cursor = this.m_dbresult.getCursor();
			// 判断是否有数据
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
			} else {
				PublicTools.displayLongToast("未找到指令数据");
				break;
			}
			// Only messages of type "指令" fill mHashMap and render the page; for other types the
			// row is found but not used.
			if ("指令".equals(m_sType)) {
				// 获取返回的数据
				String lng = cursor.getString(cursor
						.getColumnIndex("目的地坐标经度"));
				String lat = cursor.getString(cursor
						.getColumnIndex("目的地坐标纬度"));
				String location = cursor.getString(cursor
						.getColumnIndex("目的地名称"));
				String sendtime = cursor.getString(cursor
						.getColumnIndex("发送时间"));
				String deadline = cursor.getString(cursor
						.getColumnIndex("到达时间"));
				String msg = cursor.getString(cursor.getColumnIndex("消息"));
				String status = cursor.getString(cursor
						.getColumnIndex("状态"));
				mHashMap.put("lng", lng);
				mHashMap.put("lat", lat);
				mHashMap.put("location", location);
				mHashMap.put("sendtime", sendtime);
				mHashMap.put("deadline", deadline);
				mHashMap.put("msg", msg);
				mHashMap.put("status", status);

				// The JSON built here is handed to the web view, and MessageOrder.html is loaded
				// from the SD card to display it. A JSONException is only printed, so the page may
				// get a partial object.
				JSONObject object = new JSONObject();
				try {
					object.put("标题", "任务调度");
					object.put("内容", msg);
					object.put("状态", status);
					object.put("发送时间", sendtime);
					object.put("到达时间", deadline);
					object.put("目的地名称", location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				webViewObject = new WebViewObject(this, handler,
						R.id.baozhangWebView, object.toString(), "");
				webViewObject.m_sTitle = "任务调度";
				webViewObject.initWebView();
				webViewObject.webViewloadSDCardData("", "MessageOrder.html");
			}
			break;

		case ID_EXCUTEORDER:
			// Starting the order does not finish the screen; status becomes "未完成", so
			// onBackPressed no longer sends the set-view call.
			mHashMap.put("status", "未完成");
			PublicTools.displayToast("调度开始");
			break;

		case ID_COMPLETEORDER:
			PublicTools.displayToast("调度成功");
			finish();
			break;

		case ID_REFUSEORDER:
			PublicTools.displayToast("拒绝成功");
			finish();
			break;

		case ID_SETVIEW:
			finish();
			break;

		case ID_CANCELORDER:
			PublicTools.displayToast("取消成功");
			finish();
			break;

		case ID_DELORDER:
			PublicTools.displayToast("删除成功");
			finish();
			break;
		} // switch
	} // end onREDone

	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode,
			String sError) {
		super.onREError(cExec, nID, nCode, sError);

		// When a send action fails, the input controls become visible again so the user can retry;
		// ext-info failures and screens whose views were never found skip this.
		if (nID != ID_GET_EXT_INFO && m_btnCamera != null && m_btnVideo != null
				&& m_btnOK != null && m_btnCancel != null && m_layAttachment != null) {
			this.m_btnCamera.setVisibility(View.VISIBLE);// 设置选择框可见

			this.m_btnVideo.setVisibility(View.VISIBLE);
			this.m_btnOK.setVisibility(View.VISIBLE);
			this.m_btnCancel.setVisibility(View.VISIBLE);
			this.m_layAttachment.setEnabled(true);
		}

		// A cancelled call only shows "已取消". For any other error, the action name is only set for
		// reply, forward and ext info, so the other IDs show a message with an empty action name.
		if (BPowerRemoteExecutor.ERR_CANCELED == nCode)
			PublicTools.displayToast("已取消");
		else {
			String sAction = "";
			switch (nID) {
			case ID_REPLY:
				sAction = "回复";
				break;

			case ID_FORWARD:
				sAction = "转发";
				break;

			case ID_GET_EXT_INFO:
				sAction = "获取关联信息";
				break;
			} // switch

			if (cExec.isCanceled())
				PublicTools.displayToast("已取消" + sAction);
			else
				PublicTools.displayToast(String.format("%s失败: %s", sAction,
						cExec.getErrorMessage()));
		}
	}

	/*
	 * 发送消息的RPC请求
	 */
	class SendMessageExecutor extends AndroidRPCThreadExecutor {
		public String m_sNewID;
		public String m_sNewTitle;
		public String m_sNewMessage;
		private String m_sNewState;
		public String sParamQueryText;
		public int iParamQueryId;
		private String m_sAttaTypes;

		/*
		 * 构造函数
		 */
		public SendMessageExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			// The activity is passed to the base class alongside the callback, and each call site
			// here passes the activity as the callback as well.
			super(ClientKernel.getKernel(),
					BPGOrderMsgDetailsActivity.this, iProc, nFlags);
		}

		/*
		 * 将文本转为SQL字符串常量，单引号转义
		 */
		private String quoteSqlText(String sText) {
			// Example: O'Neil becomes N'O''Neil'. A null value becomes the bare word NULL, with no
			// quotes.
			if (sText == null)
				return "NULL";
			return "N'" + sText.replace("'", "''") + "'";
		}

		/*
		 * 实际运行
		 */
		@Override
		protected int internalRun() {

			StringBuffer sErrMsg = new StringBuffer();

			BPowerPacket cReqPkt = new BPowerPacket();
			this.m_sNewState = "";
			int iResult = -1;
			System.out.println("m_nID is " + m_nID);
			if (BPGOrderMsgDetailsActivity.this.m_bIsReply) // 如果是要回复消息
			{
				cReqPkt.newFuncCall("通用信息管理器", "回复信息");
				// Adds "已回复" to the state once. Example: a state of "已转发" gives "已回复;已转发", and a
				// state that already has "已回复" leaves m_sNewState empty.
				if (!BPGOrderMsgDetailsActivity.this.m_sState.contains("已回复")) {
					if (BPGOrderMsgDetailsActivity.this.m_sState
							.contains("已转发"))
						this.m_sNewState = "已回复;已转发";
					else
						this.m_sNewState = "已回复";
				}
			} else if (BPGOrderMsgDetailsActivity.this.m_bIsForward) // 如果是要转发消息
			{
				cReqPkt.newFuncCall("通用信息管理器", "转发信息");
				// Mirrors the reply branch: a state of "已回复" gives "已回复;已转发", and a state that
				// already has "已转发" leaves m_sNewState empty.
				if (!BPGOrderMsgDetailsActivity.this.m_sState.contains("已转发")) {
					if (BPGOrderMsgDetailsActivity.this.m_sState
							.contains("已回复"))
						this.m_sNewState = "已回复;已转发";
					else
						this.m_sNewState = "已转发";
				}
			} else if (m_nID == ID_GETORDER) {
				// A cancel before the query reports code 100 and returns -1 without touching
				// m_dbresult.
				if (m_bCancel) {
					sendUserMessage(100, "", -1, iResult);
					return iResult;
				}
				m_dbresult.queryDb(this,
						// 远程服务器名称
						getString(R.string.law_rpc_sever_querymanager),
						// 被调用函数
						getString(R.string.law_rpc_getdata), sParamQueryText,
						iParamQueryId, sErrMsg);
			} else if (m_nID == ID_EXCUTEORDER) {
				BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
				double dblLat = 0, dblLng = 0;
				if (m_bCancel) {
					sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
					return -1;
				}
				// Without a GPS fix, both coordinates stay 0 and are still sent.
				if (ClientKernel.getMobile().getGPSInfo(cGPSInfo))

					if (cGPSInfo != null) {
						dblLat = cGPSInfo.Latitude;
						dblLng = cGPSInfo.Longitude;
					}
				final String m_stable = "人员调度";
				// Example: ID 123 at longitude 113.5 and latitude 22.3 gives exec 执行调度
				// N'123',113.5,22.3; without a fix the numbers print as 0.0.
				final String sql = "exec 执行调度 " + quoteSqlText(this.m_sNewID)
						+ "," + dblLng + "," + dblLat;
				BPowerKernel cKernel = ClientKernel.getKernel();

				if (cKernel != null) {

					this.sendUserMessage(0x69,
							String.format("正在查询%s...", m_stable),
							1, 0);
					// 定义查询所得数据集要保存到的地方
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							BPGOrderMsgDetailsActivity.this, "", m_stable, null);

					// 设定远程查询参数(查询参数、执行结果保存Cursor等)
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sql;
					cQryParam.ReleaseType = 1;
					// Cancellation is checked both before and after remoteQuery, so a cancel
					// during the wait discards the result and reports code 100.
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}

					// 进行远程查询操作
					int icount = this.remoteQuery(cQryParam, 300);
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					if (icount > -1) {
						// The exported dataset is read back as a cursor over the _id column, and
						// the cursor and the row count are sent to the UI under the same code as
						// the progress message.
						Cursor cursor = cExport.query(new String[] { "_id" });

						// 执行完成后，将所得Cursor的地址传给UI，以显示数据
						this.sendUserMessage(0x69, cursor, 0,
								cExport.getRowCount());
					} else {
						// 查询失败后，给通知事件附加错误信息
						this.sendUserMessage(0x69, String.format(
								"查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg),
								-1, 0);
					}

				}

			} else if (m_nID == ID_COMPLETEORDER) {
				final String m_stable = "人员调度";
				// Completion only needs the order ID; the rest of this branch repeats the execute
				// pattern under code 0x6a.
				final String sql = "exec 完成调度 " + quoteSqlText(this.m_sNewID);
				BPowerKernel cKernel = ClientKernel.getKernel();

				if (cKernel != null) {

					this.sendUserMessage(0x6a,
							String.format("正在查询%s...", m_stable),
							1, 0);
					// 定义查询所得数据集要保存到的地方
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							BPGOrderMsgDetailsActivity.this, "", m_stable, null);

					// 设定远程查询参数(查询参数、执行结果保存Cursor等)
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sql;
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}

					// 进行远程查询操作
					int icount = this.remoteQuery(cQryParam, 300);
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					if (icount > -1) {
						Cursor cursor = cExport.query(new String[] { "_id" });

						// 执行完成后，将所得Cursor的地址传给UI，以显示数据
						this.sendUserMessage(0x6a, cursor, 0,
								cExport.getRowCount());
					} else {
						// 查询失败后，给通知事件附加错误信息
						this.sendUserMessage(0x6a, String.format(
								"查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg),
								-1, 0);
					}

				}

			} else if (m_nID == ID_REFUSEORDER) {
				final String m_stable = "人员调度";
				// Refusal passes the ID and the reason, both quoted, so a reason with apostrophes
				// stays one string literal.
				final String sql = "exec 拒绝调度 " + quoteSqlText(this.m_sNewID) + ","
						+ quoteSqlText(this.m_sNewMessage);
				BPowerKernel cKernel = ClientKernel.getKernel();

				if (cKernel != null) {

					this.sendUserMessage(0x6b,
							String.format("正在查询%s...", m_stable),
							1, 0);
					// 定义查询所得数据集要保存到的地方
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							BPGOrderMsgDetailsActivity.this, "", m_stable, null);

					// 设定远程查询参数(查询参数、执行结果保存Cursor等)
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sql;
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					// 进行远程查询操作
					int icount = this.remoteQuery(cQryParam, 300);
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					if (icount > -1) {
						Cursor cursor = cExport.query(new String[] { "_id" });

						// 执行完成后，将所得Cursor的地址传给UI，以显示数据
						this.sendUserMessage(0x6b, cursor, 0,
								cExport.getRowCount());
					} else {
						// 查询失败后，给通知事件附加错误信息
						this.sendUserMessage(0x6b, String.format(
								"查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg),
								-1, 0);
					}

				}

			} else if (m_nID == ID_CANCELORDER) {
				final String m_stable = "人员调度";
				// Same as refusal, but it calls 取消调度 and reports under code 0x6d.
				final String sql = "exec 取消调度 " + quoteSqlText(this.m_sNewID) + ","
						+ quoteSqlText(this.m_sNewMessage);
				BPowerKernel cKernel = ClientKernel.getKernel();

				if (cKernel != null) {

					this.sendUserMessage(0x6d,
							String.format("正在查询%s...", m_stable),
							1, 0);
					// 定义查询所得数据集要保存到的地方
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							BPGOrderMsgDetailsActivity.this, "", m_stable, null);

					// 设定远程查询参数(查询参数、执行结果保存Cursor等)
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sql;
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					// 进行远程查询操作
					int icount = this.remoteQuery(cQryParam, 300);
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					if (icount > -1) {
						Cursor cursor = cExport.query(new String[] { "_id" });

						// 执行完成后，将所得Cursor的地址传给UI，以显示数据
						this.sendUserMessage(0x6d, cursor, 0,
								cExport.getRowCount());
					} else {
						// 查询失败后，给通知事件附加错误信息
						this.sendUserMessage(0x6d, String.format(
								"查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg),
								-1, 0);
					}

				}

			} else if (m_nID == ID_DELORDER) {
				final String m_stable = "人员调度";
				// Takes only the order ID and reports under code 0x6e.
				final String sql = "exec 删除调度消息 " + quoteSqlText(this.m_sNewID);
				BPowerKernel cKernel = ClientKernel.getKernel();

				if (cKernel != null) {

					this.sendUserMessage(0x6e,
							String.format("正在查询%s...", m_stable),
							1, 0);
					// 定义查询所得数据集要保存到的地方
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							BPGOrderMsgDetailsActivity.this, "", m_stable, null);

					// 设定远程查询参数(查询参数、执行结果保存Cursor等)
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sql;
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					// 进行远程查询操作
					int icount = this.remoteQuery(cQryParam, 300);
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					if (icount > -1) {
						Cursor cursor = cExport.query(new String[] { "_id" });

						// 执行完成后，将所得Cursor的地址传给UI，以显示数据
						this.sendUserMessage(0x6e, cursor, 0,
								cExport.getRowCount());
					} else {
						// 查询失败后，给通知事件附加错误信息
						this.sendUserMessage(0x6e, String.format(
								"查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg),
								-1, 0);
					}

				}

			} else if (m_nID == ID_SETVIEW) {
				final String m_stable = "人员调度";
				// Run by onBackPressed for an unread order; onREDone finishes the activity when it
				// completes.
				final String sql = "exec 已读调度消息 " + quoteSqlText(this.m_sNewID);
				BPowerKernel cKernel = ClientKernel.getKernel();

				if (cKernel != null) {

					this.sendUserMessage(0x6c,
							String.format("正在查询%s...", m_stable),
							1, 0);
					// 定义查询所得数据集要保存到的地方
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							BPGOrderMsgDetailsActivity.this, "", m_stable, null);

					// 设定远程查询参数(查询参数、执行结果保存Cursor等)
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sql;
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					// 进行远程查询操作
					int icount = this.remoteQuery(cQryParam, 300);
					if (m_bCancel) {
						sendUserMessage(100, "", 0, 0);
						return -1;
					}
					if (icount > -1) {
						Cursor cursor = cExport.query(new String[] { "_id" });

						// 执行完成后，将所得Cursor的地址传给UI，以显示数据
						this.sendUserMessage(0x6c, cursor, 0,
								cExport.getRowCount());
					} else {
						// 查询失败后，给通知事件附加错误信息
						this.sendUserMessage(0x6c, String.format(
								"查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg),
								-1, 0);
					}

				}

			} else
				return 57345; // 未知的请求ID

			return 0;
		}

		/*
		 * 保存附件
		 */
		protected int SaveAttachments(String sEventID) {
			// Uploads each attachment whose URL is still empty and stores the returned URL, so a
			// second call skips files that were already saved. It stops at the first non-zero
			// error code and returns it; empty coordinates and cell fields default to 0.
			int i, iCount;
			StringBuffer sErrMsg = new StringBuffer();
			StringBuffer sURL = new StringBuffer();

			iCount = m_cAttaAdapter.getCount();

			for (i = 0; i < iCount; i++) {
				AttachInfor aItem = m_cAttaAdapter
						.getAttachItem(i);
				// 避免重复保存附件
				if (aItem.URL.equals("")) {
					// 保存附件
					m_nErrorCode = MobileWorkManager.SaveEventAttach(this,
							sEventID, "", aItem.Time, SysUtils.StrToDoubleDef(
									aItem.Lat, 0), SysUtils.StrToDoubleDef(
									aItem.Lng, 0), SysUtils.StrToIntDef(
									aItem.Mnc, 0), SysUtils.StrToIntDef(
									aItem.Lac, 0), SysUtils.StrToIntDef(
									aItem.Cid, 0), aItem.sFilePath,
							aItem.sFileType, "", 0, sURL, sErrMsg);

					if (m_nErrorCode != 0)
						return m_nErrorCode; // 保存附件发生错误

					aItem.URL = sURL.toString();
				}
			}

			return 0;
		}

		/*
		 * 获取附件类型
		 */
		protected String GetAttachmentTypes() {
			// Builds a list of the distinct types with a ';' after each. Example: 图片, 录像, 图片 gives
			// "图片;录像;".
			StringBuffer sTypes = new StringBuffer();
			int i, iCount;

			iCount = m_cAttaAdapter.getCount();

			for (i = 0; i < iCount; i++) {
				AttachInfor aItem = m_cAttaAdapter
						.getAttachItem(i);
				if (sTypes.indexOf(aItem.sFileType) == -1)
					sTypes.append(aItem.sFileType).append(";");
			}
			return sTypes.toString();
		}

	}

	/*
	 * 初始化附件列表
	 */
	private void initAttaList() {

		// The adapter is created with true as its second argument; enableAttachmentLayout and
		// onActivityResult both use it.
		m_cAttaAdapter = new EventAttachmentListViewAdapter(this, true);
	}

	/*
	 * 重新设置附件框
	 */
	private void enableAttachmentLayout(int selection) {
		// Does nothing when there are no attachments. A selection of -1 keeps the gallery's
		// current item, falling back to 0, and the file name shown always follows the final
		// selected position.
		int i;

		if (m_cAttaAdapter.getCount() > 0) {
			m_layAttachment.setVisibility(View.VISIBLE);
			m_layAttachment.setEnabled(true);

			// 在此进行附件框的初始化
			if (selection == -1) {
				i = m_galleryAttach.getSelectedItemPosition();
				if (i == AdapterView.INVALID_POSITION)
					i = 0;

				m_galleryAttach.setSelection(i);
			} else
				m_galleryAttach.setSelection(selection);

			i = m_galleryAttach.getSelectedItemPosition();
			m_tvAttachFileName
					.setText(m_cAttaAdapter.getAttachItem(i).sFileName);
		}
	}

	/*
	 * 从系统设置中取得照片分辨率
	 */
	private void getPhotoLimit() {
		BPowerKernel cKernel;
		String sParam;
		int k;

		// Does nothing without a kernel, leaving both limits at 0.
		cKernel = ClientKernel.getKernel();
		if (cKernel != null) {
			try {
				// Stored per-user values come first; a missing or non-numeric value turns both
				// limits to 0, which sends the code into the global fallback below.
				m_nWidthLimit = Integer.valueOf(cKernel
						.getUserPropertyStr(getString(R.string.c001_photox)));
				m_nHeightLimit = Integer.valueOf(cKernel
						.getUserPropertyStr(getString(R.string.c001_photoy)));

			} catch (Exception e) {
				m_nWidthLimit = 0;
				m_nHeightLimit = 0;
			}

			if ((m_nWidthLimit == 0) || (m_nHeightLimit == 0)) {
				sParam = cKernel.getUserPropertyStr("全局参数.照片分辨率");
				// A missing global value, or one of at most one character, falls back to 480x800
				// without saving anything.
				if ((sParam == null) || (sParam.length() <= 1)) {
					m_nWidthLimit = 480;
					m_nHeightLimit = 800;
				} else {
					// Example: "640x480" gives 640 and 480. With no 'x', or 'x' at index 0, the
					// default 480x800 is used and nothing is saved. A parse failure saves 0 and 0.
					k = sParam.indexOf('x');
					if (k > 0) {
						try {
							m_nWidthLimit = Integer.valueOf(sParam.substring(0,
									k));
							m_nHeightLimit = Integer.valueOf(sParam
									.substring(k + 1));
						} catch (Exception e) {
							m_nWidthLimit = 0;
							m_nHeightLimit = 0;
						}

						// The parsed pair is saved as the per-user values, so the next run reads
						// them directly; a failed parse saves 0 and 0, and the next run then falls
						// back again.
						cKernel.setUserPropertyStr(
								getString(R.string.c001_photox),
								String.valueOf(m_nWidthLimit));
						cKernel.setUserPropertyStr(
								getString(R.string.c001_photoy),
								String.valueOf(m_nHeightLimit));
					} else {
						m_nWidthLimit = 480;
						m_nHeightLimit = 800;
					}
				}
			}
		}
	}

	/**
	 * Written by GetMessageExtInfoExecutor on its worker thread; the flag is set last, after all
	 * the other fields.
	 */
	public boolean m_bExtInfoLoaded = false;
	public String m_sReplyType = null; // 回复类型
	public String m_sFromSys = null; // 来自消息中心或其它系统
	public String m_sRefTBD = null; // 关联信息表、视图或TBD
	public String m_sCustomProc = null; // 关联自定义事件处理过程
	public String m_sCustomType = null; // 自定义事件类型
	public String m_sAttaTypes = null; // 消息关联附件
	public String m_sRefVideoUrl = null; // 视频播放URL
	public String m_sRefUrl = null; // 关联URL
	public int m_nParentMsgID = 0; // 父消息ID
	public int m_nRefKeyVal = 0; // 关联的关键ID值
	public int m_nRefQryID = 0; // 关联的查询ID
	public int m_nEventID = 0;
	public double m_fLat = 0, m_fLong = 0;

	/*
	 * 清除消息相关信息
	 */
	public void clearMessageExtInfo() {
		// Resets every extra-info field to null or 0, so code that checks m_bExtInfoLoaded treats
		// the message as having no extra info.
		this.m_bExtInfoLoaded = false;
		this.m_sReplyType = null; // 回复类型
		this.m_sFromSys = null; // 来自消息中心或其它系统
		this.m_sRefTBD = null; // 关联信息表、视图或TBD
		this.m_sCustomProc = null; // 关联自定义事件处理过程
		this.m_sCustomType = null; // 自定义事件类型
		this.m_sAttaTypes = null;
		this.m_sRefVideoUrl = null;
		this.m_sRefUrl = null;
		this.m_nEventID = 0;
		this.m_nParentMsgID = 0;
		this.m_nRefQryID = 0;
		this.m_nRefKeyVal = 0;
		this.m_fLat = 0;
		this.m_fLong = 0;
	}

	/*
	 * 获取消息相关信息
	 */
	public void loadMessageExtInfo() {
		GetMessageExtInfoExecutor exec;

		// The result arrives in onREDone or onREError under ID_GET_EXT_INFO.
		exec = new GetMessageExtInfoExecutor(this, 0, this.m_sMsgID);
		exec.setID(ID_GET_EXT_INFO);
		exec.start();
	}

	/*
	 * 判断消息要求是否必须回复
	 */
	private boolean checkReplyType() {
		// Returns true only when the dialog is shown, so the caller skips its own back handling.
		// "关闭" finishes the activity; "取消" just dismisses.
		if (this.m_bExtInfoLoaded
				&& "必须回复".equals(this.m_sReplyType)) {
			new AlertDialog.Builder(this)
					.setTitle("询问")
					.setMessage("该信息要求必须回复，是否关闭？")
					.setIcon(android.R.drawable.ic_menu_help)
					.setPositiveButton("关闭",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									BPGOrderMsgDetailsActivity.this.finish();
								}
							}).setNegativeButton("取消", null).create().show();

			return true;
		}

		return false;
	}

	/*
	 * 获取消息相关信息的RPC请求
	 */
	class GetMessageExtInfoExecutor extends AndroidRPCThreadExecutor {
		private String m_sMessageID;

		/*
		 * 构造函数
		 */
		public GetMessageExtInfoExecutor(BPowerKernelWaitCallback iProc,
				int nFlags, String sMessageID) {
			super(ClientKernel.getKernel(),
					BPGOrderMsgDetailsActivity.this, iProc, nFlags);
			// Keeps its own copy of the ID given at construction, so changes to m_sMsgID
			// afterwards don't affect this request.
			this.m_sMessageID = new String(sMessageID);
		}

		@Override
		protected int internalRun() {
			int nRet = 0;

			// Reads the message by ID with dwFlags 2; a null reply packet is treated as a cancel
			// and returns 57345 without changing any field.
			BPowerPacket cReqPkt = new BPowerPacket("通用信息管理器", "读取信息");
			cReqPkt.addParam("nMessageID", this.m_sMessageID);
			cReqPkt.addParam("dwFlags", 2);

			BPowerPacket cRetPkt = remoteCall(cReqPkt, false, 0);
			if (cRetPkt == null) {
				// 取消操作
				nRet = 57345;
			} else {
				this.m_nTotalResult = cRetPkt.getResultItem();

				BPGOrderMsgDetailsActivity.this.m_sReplyType = cRetPkt
						.getItemAsString("sReplyType");
				BPGOrderMsgDetailsActivity.this.m_sFromSys = cRetPkt
						.getItemAsString("sFromSys");
				BPGOrderMsgDetailsActivity.this.m_sRefTBD = cRetPkt
						.getItemAsString("sRefTBD");
				BPGOrderMsgDetailsActivity.this.m_sRefVideoUrl = cRetPkt
						.getItemAsString("sRefVideoUrl");
				BPGOrderMsgDetailsActivity.this.m_sRefUrl = cRetPkt
						.getItemAsString("sRefUrl");
				BPGOrderMsgDetailsActivity.this.m_sAttaTypes = cRetPkt
						.getItemAsString("sAttaTypes");
				BPGOrderMsgDetailsActivity.this.m_nParentMsgID = cRetPkt
						.getItemAsInt("nParentMsgID");
				BPGOrderMsgDetailsActivity.this.m_nRefKeyVal = cRetPkt
						.getItemAsInt("nRefKeyVal");
				BPGOrderMsgDetailsActivity.this.m_nRefQryID = cRetPkt
						.getItemAsInt("nRefQryID");
				BPGOrderMsgDetailsActivity.this.m_nEventID = cRetPkt
						.getItemAsInt("nEventID");

				// The coordinates are reset first because fLong and fLat are optional; each one is
				// read only when findItemIndex finds it.
				BPGOrderMsgDetailsActivity.this.m_fLat = BPGOrderMsgDetailsActivity.this.m_fLong = 0;

				int nIndex = cRetPkt.findItemIndex("fLong");
				if (nIndex >= 0)
					BPGOrderMsgDetailsActivity.this.m_fLong = cRetPkt
							.getItemAsDouble(nIndex);

				nIndex = cRetPkt.findItemIndex("fLat");
				if (nIndex >= 0)
					BPGOrderMsgDetailsActivity.this.m_fLat = cRetPkt
							.getItemAsDouble(nIndex);

				// Set only after every field is filled, so onREDone and checkReplyType never see a
				// half-loaded state as loaded.
				BPGOrderMsgDetailsActivity.this.m_bExtInfoLoaded = true;
			}

			return nRet;
		}
	}

	/*
	 * 执行指令后，将指令状态改为未完成
	 */
	public void excuteOrder() {
		// Sends the current GPS position with the order ID; on success onREDone sets status to
		// "未完成" and keeps the screen open.
		SendMessageExecutor cExecutor = new SendMessageExecutor(this, 0);
		cExecutor.setID(ID_EXCUTEORDER);
		cExecutor.m_sNewID = m_sMsgID;
		cExecutor.start();
	}

	/*
	 * 完成指令后，将指令状态改为已完成
	 */
	public void completeOrder() {
		SendMessageExecutor cExecutor = new SendMessageExecutor(this, 0);
		cExecutor.setID(ID_COMPLETEORDER);
		cExecutor.m_sNewID = m_sMsgID;
		cExecutor.start();
	}

	/*
	 * 拒绝指令
	 */
	public void refuseMessage(String reason) {
		// The reason is sent quoted as the second argument; onREDone finishes the activity on
		// success.
		SendMessageExecutor cExecutor = new SendMessageExecutor(this, 0);
		cExecutor.setID(ID_REFUSEORDER);
		cExecutor.m_sNewID = m_sMsgID;
		cExecutor.m_sNewMessage = reason;
		cExecutor.start();
	}

	/*
	 * 取消指令
	 */
	public void cancelMessage(String reason) {
		// Same inputs as refuseMessage, but it uses ID_CANCELORDER and the 取消调度 call.
		SendMessageExecutor cExecutor = new SendMessageExecutor(this, 0);
		cExecutor.setID(ID_CANCELORDER);
		cExecutor.m_sNewID = m_sMsgID;
		cExecutor.m_sNewMessage = reason;
		cExecutor.start();
	}

	/*
	 * 查看地图
	 */
	public void viewMap() {
		// 获取指令信息
		String dLng = mHashMap.get("lng");
		// Needs mHashMap to have been filled by the ID_GETORDER result. parseDouble throws on a
		// null or non-numeric coordinate, so it must not run before the order has loaded.
		String dLat = mHashMap.get("lat");
		String address = mHashMap.get("location");
		Intent intentMap = new Intent(this, GpsMapImage.class);
		String stitle;
		String[] arrayContent = new String[1];
		System.out.println("dlng is " + dLng);
		System.out.println("dlat is " + dLat);
		arrayContent[0] = "坐标:"+dLng+","+dLat;
		intentMap.putExtra("arrayContent", arrayContent);
		intentMap.putExtra("sHint1", "");
		intentMap.putExtra("sHint2", "");
		// QueryX takes the longitude and QueryY the latitude of the destination, while sourceLng
		// and sourceLat carry the current GPS fix, or 0 and 0 without one.
		intentMap.putExtra("QueryX", Double.parseDouble(dLng));
		intentMap.putExtra("QueryY", Double.parseDouble(dLat));
		intentMap.putExtra("event", true);

		double dblLat = 0;
		double dblLng = 0;
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
		if (ClientKernel.getMobile().getGPSInfo(cGPSInfo))

			if (cGPSInfo != null) {
				dblLat = cGPSInfo.Latitude;
				dblLng = cGPSInfo.Longitude;
			}
		intentMap.putExtra("sourceLng", dblLng);
		intentMap.putExtra("sourceLat", dblLat);
		intentMap.putExtra("address", address);
		stitle = "任务调度位置图";
		intentMap.putExtra("FormTitle", stitle);
		startActivity(intentMap);
	}
}
