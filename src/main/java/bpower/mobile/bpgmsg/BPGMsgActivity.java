/*
 * Shows the message list in a WebView page, with data from a bound BPGMsgService. Once the service
 * connects, it gets this activity's handler, and initListView wraps the service's message cursor
 * in a ComCursor2Obj and tells the page the data is ready. The page reads that data through
 * getElementList and calls back through callFunction and setMessage to open details, mark unread
 * messages read, or clear read ones. Service messages on the handler reload the list or close the
 * activity, and leaving is blocked while a flagged message row remains.
 */
package bpower.mobile.bpgmsg;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ComCursor2Obj;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.UpdateMsgObj;
import bpower.mobile.lib.WebViewObject;

import org.json.JSONException;
import org.json.JSONObject;

public class BPGMsgActivity extends BPowerRPCActivity {
	private static final String TAG = "bpgmsg";
	private Handler m_ClientHandler;// 活动中接收服务消息的Handler变量
    private BPGMsgListViewAdapter m_Adapter;// ltv的适配器变量

    private int m_nMsgIdIndex;// 获得到ID的光标
    private int m_nTitleIndex;// 获得到标题的光标
    private int m_nMessageIndex;// 获得到内容的光标
    private int m_nSendTimeIndex;// 获得到发送时间的光标
    private int m_nSenderIndex;// 获得到发件人的光标
    private int m_nMsgTypeIndex;// 获得到信息类别的光标
    /**
     * Set to the send-time column index, so the "delivery time" values passed on are send times.
     */
    private int m_nSongDaShijianIndex;

    private boolean m_bIsBound;// 服务是否绑定的变量
    public WebViewObject webViewObject;
    /**
     * Null until initListView first succeeds; back handling, marking and details all read its
     * cursor.
     */
    ComCursor2Obj comCursor2Obj;

    public BPGMsgService m_LocalService;// 绑定服务相关的变量

    private ServiceConnection m_ServiceConnection = new ServiceConnection() {// 服务连接对象

		// The handler is given to the service first so later refresh messages reach this activity,
		// then the list is loaded.
		public void onServiceConnected(ComponentName className, IBinder service) {
		    m_LocalService = ((BPGMsgService.LocalBinder) service).getService();
		    m_LocalService.setClientHandler(m_ClientHandler);// 1.设置服务的handler
		    initListView();
		    if (BPowerObject._DEBUG)
		    	ClientConst.logMsg("bpgmsg: BPGMsgActivity.onServiceConnected");
		}
	
		// Clearing the flag lets the next onResume bind again.
		public void onServiceDisconnected(ComponentName className) {
		    if (m_LocalService != null) {
			m_LocalService.setClientHandler(null);
			m_LocalService = null;
		    }
		    m_bIsBound = false;	    
		    if (BPowerObject._DEBUG)
		    	ClientConst.logMsg("bpgmsg: BPGMsgActivity.onServiceDisconnected");
		}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
		if (BPowerObject._DEBUG)
			ClientConst.logMsg("bpgmsg: BPGMsgActivity.onCreate");
		
		super.onCreate(savedInstanceState);
		int resid = R.string.bpgmsg_app_name;
		PublicTools.setActivityLayoutNew(this, R.layout.c001_reportactivitynew,getString(resid));
	
		// 设置接收service消息的handler
		m_ClientHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {// 窗体中的信息处理
	    	System.out.println("m_ClientHandler handleMessage is "+ msg.what);

			switch (msg.what) {
				// Unbinding before finish detaches the handler so the service stops posting to a
				// closing activity.
				case BPGMsgService.BPGMSG_STOP_ACTIVITY:
					doUnbindService(); // 取消绑定
					finish();
					break;
				case BPGMsgService.BPGMSG_SHOW_ACTIVITY:
				case BPGMsgService.BPGMSG_REFRESH_LIST:
					initListView();
					break;
				default:
			}
			super.handleMessage(msg);
		    }
		};
		
		// 开启和连接服务
		doBindService();

		webViewObject = new WebViewObject(this, m_ClientHandler, R.id.baozhangWebView,"", "MessageList");
		webViewObject.m_sTitle= getString(resid);
		webViewObject.initWebView();
		webViewObject.webViewloadSDCardData("MessageList","MessageList.html"); //加载消息列表
		webViewObject.pageFinished();
		PublicTools.setActivityTitleNew(BPGMsgActivity.this,getString(resid),webViewObject.webView);
		PublicTools.displayLongToast("点击消息可显示详细内容");
    }

    @Override
    protected void onDestroy() {
		super.onDestroy(); 
		closeCursor();
		doUnbindService();// 取消绑定
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }

    /**
     * Rebinds if a disconnect or stop message cleared the flag; the flag check prevents a second
     * bind.
     */
    @Override
    protected void onResume() {
    	if (BPowerObject._DEBUG)
    		ClientConst.logMsg("bpgmsg: BPGMsgActivity.onResume");
    	
    	doBindService(); 
    	super.onResume();
    }
    

	@Override
	public void onBackPressed() {
		// With no list loaded yet, back behaves normally.
		if (null == comCursor2Obj || null == comCursor2Obj.m_cursor){
			super.onBackPressed();
			return;
		}
		Cursor cursor = comCursor2Obj.m_cursor;
		if (cursor.moveToFirst()) {
			do {
				// Any row whose column at index 12 equals 1 blocks leaving and shows a prompt
				// instead.
				if (cursor.getInt(12)==1){
					PublicTools.showMessage("有重要信息，请查看后返回！", "提示");
					return;
				}
			} while (cursor.moveToNext());
		}
		super.onBackPressed();
	}
    
	// 开启和连接服务
    private void doBindService() {// 绑定完成的函数
		// The flag is set at bind time, not on connection, so repeated onResume calls do not bind
		// twice.
		if (!m_bIsBound) {
		    Intent intent = new Intent(BPGMsgActivity.this, BPGMsgService.class);
		    bindService(intent, m_ServiceConnection, Context.BIND_AUTO_CREATE);// 开启并且连接service
		    m_bIsBound = true;
		}
    }

    private void doUnbindService() {// 取消绑定完成的函数
		if (m_bIsBound) {
		    // The handler is detached before unbinding so the service holds no reference to this
		    // activity afterwards.
		    if (m_LocalService != null) {
		    	m_LocalService.setClientHandler(null);// 1.断开和服务的连接
		    }
			unbindService(m_ServiceConnection);// 2.取消绑定
			m_LocalService = null;// 3.设置服务本地变量为null
			m_bIsBound = false;// 4.设置绑定的本地变量为false
	    }
    }
	
	// 初始化消息列表
    private void initListView() {    	    
    	System.out.println("initlistview");
    	// The page is reloaded on every refresh; DataReady below tells it new data is available.
    	webViewObject.webView.reload();
		String fromColumn[] = new String[1];// 初始化数组
		fromColumn[0] = "信息标题";
		// Does nothing until the service is both bound and connected.
		if (m_bIsBound && m_LocalService != null) {
		    Cursor cur =
		    m_LocalService.getMessageCursor();
			if (cur != null)
			{
				synchronized (cur) {
					String sOrder="信息标题,信息内容,发送时间,发件人,";
					comCursor2Obj=new ComCursor2Obj(cur, sOrder);
					comCursor2Obj.cursorAll2Obj();

					// Indexes are cached for displayDetails and doMarkAllReads; a missing column
					// gives -1.
					m_nMsgIdIndex = cur.getColumnIndex(android.provider.BaseColumns._ID);
					m_nTitleIndex = cur.getColumnIndex("信息标题");
					m_nMessageIndex = cur.getColumnIndex("信息内容");
					m_nSendTimeIndex = cur.getColumnIndex("发送时间");
					m_nSenderIndex = cur.getColumnIndex("发件人");
					m_nMsgTypeIndex = cur.getColumnIndex("信息类别");
					m_nSongDaShijianIndex = m_nSendTimeIndex;
					
					PublicTools.setActivityTitleNew(BPGMsgActivity.this, "系统消息", webViewObject.webView);
					// 读取成功，调用js加载页面
					webViewObject.webView.loadUrl("javascript:DataReady('true')");
				}
			}
		}
    }
    
    private void doShowDetails(View view, int nPos) {
    	if (nPos >= 0)		
    			displayDetails(nPos);
    }

    /**
     * Needs a loaded list, because comCursor2Obj is dereferenced directly. It collects the id and
     * delivery time of every row whose state is "未读" into ';'-joined lists, e.g. unread ids 5 and
     * 8 give "5;8", and sends them to the service to be marked read.
     */
    public void doMarkAllReads() {
    	StringBuilder s=new StringBuilder();//存放id
    	StringBuilder songdashijian = new StringBuilder();//存放送达时间
		Cursor cursor = comCursor2Obj.m_cursor;
		 cursor.moveToFirst();
 		 PublicTools.displayToast("正在更新数据,请稍候...");
 		 synchronized(cursor){
 			 int nStateIndex = cursor.getColumnIndex("信息状态");
 			 for(int i=0;i<cursor.getCount();i++){
 				 if(cursor!=null && "未读".equals(cursor.getString(nStateIndex))){
 					s.append(cursor.getString(m_nMsgIdIndex)).append(';');
 					songdashijian.append(cursor.getString(m_nSongDaShijianIndex)).append(';');
 				 }
 				 cursor.moveToNext();
 			 }
 		 }
 		// With no unread rows nothing is sent; otherwise the trailing ';' is dropped from both
 		// lists.
 		if (s.length()!=0){
 			s.deleteCharAt(s.length()-1);
 			songdashijian.deleteCharAt(songdashijian.length()-1);
 			if (m_LocalService != null) {
 				UpdateMsgObj item = new UpdateMsgObj();
 				item.setSongDaShiJian(songdashijian.toString());
 				item.setIds(s.toString());
 			    m_LocalService.markMessage(item, true); // 把未读信息标为已读
 			}
 		}
	}
    
    // 清除信息的对话框
    public void clearAllReadsDialog(){
			View view= View.inflate(this, R.layout.messagedialog,null);
			final Button message_confirm=(Button) view.findViewById(R.id.message_confirm);
			final Button message_cancel=(Button) view.findViewById(R.id.message_cancel);
			TextView message_tv=(TextView) view.findViewById(R.id.message_tv);
			TextView message_title_tv=(TextView) view.findViewById(R.id.message_title_tv);
			message_title_tv.setText("询问");
			message_tv.setText("确定清除吗？");
			final AlertDialog dialog=PublicTools.showWebDialog(BPGMsgActivity.this, view);
			
			message_confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clearAllReads();
					dialog.dismiss();
				}
			});
			message_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
    
	/**
	 * A nonzero service result shows a failure toast. Any exception, including the one thrown when
	 * the service is not connected, is shown in a message dialog.
	 */
	public void clearAllReads() {
		PublicTools.displayToast("正在删除数据,请稍候...");
		try{
			if (m_LocalService.clearMarkedMessage()!=0)
				PublicTools.displayLongToast("删除已读消息失败!");
		}catch (Exception ex){
			PublicTools.showMessage(BPGMsgActivity.this, ex.toString(), "出错了");
		}
	}
  

	/**
	 * position is a row index in the list cursor. "指令" messages open the order-details screen with
	 * id, type, state and delivery time; all other types open the general details screen with the
	 * full message fields.
	 */
	public void displayDetails(int position) {
		Cursor c =comCursor2Obj.m_cursor;
		c.moveToPosition(position);
		if (c != null) {
			Intent intent;
			String sType = c.getString(c.getColumnIndex("信息类别"));
			System.out.println("the sType is " + sType);
			if ("指令".equals(sType)) {
				intent = new Intent(this,
						BPGOrderMsgDetailsActivity.class);// 先根据信息类别判断是哪种类型的信息
				synchronized (c) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("sMsgID", c.getString(m_nMsgIdIndex));
					intent.putExtra("type", sType);
					intent.putExtra("sState", c
							.getString(c.getColumnIndex("信息状态")));
					intent.putExtra("sMsgSong", c.getString(m_nSongDaShijianIndex));
				}
			} else {
				intent = new Intent(this, BPGMsgDetailsActivity.class);
				synchronized (c) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("sMsgID", c.getString(m_nMsgIdIndex));
					intent.putExtra("sTitle", c.getString(m_nTitleIndex));
					intent.putExtra("sMessage", c.getString(m_nMessageIndex));
					intent.putExtra("sDate", c.getString(m_nSendTimeIndex));
					intent.putExtra("sSender", c.getString(m_nSenderIndex));
					intent.putExtra("sFrom", c.getString(c
							.getColumnIndex("发件人ID")));
					intent.putExtra("sTo", c.getString(c
							.getColumnIndex("收件人ID")));
					intent.putExtra("sState", c.getString(c
							.getColumnIndex("信息状态")));
					intent.putExtra("sMsgSong", c.getString(m_nSongDaShijianIndex));
				}
			}
			// A failed launch is logged and otherwise ignored.
			try {
				startActivity(intent);// 用户开始转向
			} catch (Exception e) {
				Log.e(TAG, "displayDetails: ", e);
			}
		}
	}

    private void closeCursor() {
    }

	/**
	 * Dispatches calls from the page: itemClick passes the message back to the page's getMessage
	 * with box "list", clearRead deletes read messages, and setRead marks all unread ones read.
	 */
	@Override
	public void callFunction(String name, String Message) {
		if ("itemClick".equals(name)) {
			webViewObject.webView.loadUrl("javascript:getMessage('list','" + Message + "')");
		}else if ("clearRead".equals(name)){
			clearAllReads();
		}else if ("setRead".equals(name)){
			doMarkAllReads();
		}
	}

	@Override
	public String getElementList() {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject("{}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comCursor2Obj!=null?comCursor2Obj.getElementObjStr():jsonObject.toString();
	}

	@Override
	public void setMessage(String boxid, String Message) {
		// Message must be a decimal row index; non-numeric text throws NumberFormatException.
		int pos=Integer.parseInt(Message);
		displayDetails(pos);
	}
}
