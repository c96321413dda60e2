/*
 * Checks in the background for pending business and posts notification id 0 when there is any.
 * onCreate builds one reusable Notification with the default sound and auto-cancel, plus a
 * MobileDataProvider. Each onStart with an intent calls showNotification unless
 * NotificationActivity is running; this starts a getUserInfoExecutor with id 4, which runs the
 * same pending-business procedure and returns a cursor through onREUser. handleGui posts the
 * notification for the first row whose column 2 is positive, and tapping it opens
 * NotificationActivity. A null start intent cancels the notification instead.
 */
package bpower.mobile.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Message;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.packet.BPowerPacket;

/**
 * The service is its own wait callback for executors; only onREUser acts, and the other callbacks
 * are empty.
 */
public class NotificationService extends Service implements BPowerKernelWaitCallback {
	private String m_sbiaoduan = "";
	private String m_syonghuleixing = "";
	private Notification mNotification;
	private NotificationManager mManager;
    private MobileDataProvider m_dbresult;

	public static final String ACTION = "bpower.mobile.lib.NotificationService";
	/**
	 * Created lazily and then reused by every query; once set, later table names passed to
	 * ensureCreateDatasetExport have no effect.
	 */
	private AndroidDatasetExport m_cExport = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		initNotifiManager();
		m_dbresult = new MobileDataProvider(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A start with a null intent clears notification 0 instead of querying.
		if(intent==null)
		{
			NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(0);
		}else
		{
			// While NotificationActivity is open it already lists the items and cancels id 0, so
			// no query runs.
			if(!NotificationActivity.isRun){
			  showNotification();
			}
		}
	}

	private void initNotifiManager() {
		mManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		int icon = R.drawable.client;
		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = "你有新的消息";

		// 设置为默认的声音
		mNotification.defaults |= Notification.DEFAULT_SOUND;

		// Plain assignment leaves auto-cancel as the only flag, so tapping the notification
		// dismisses it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}
	private void ensureCreateDatasetExport(String sTableName)
	{
		if (m_cExport==null)
		{
			m_cExport = new AndroidDatasetExport(NotificationService.this, "",sTableName, null);
		}
	}

	private void showNotification() {
		// The timestamp is set before the asynchronous query, so the posted notification shows
		// when the check started.
		mNotification.when = System.currentTimeMillis();
		String sictype="0";

		// ID 4 selects the pending-business branch; the result returns through onREUser as what
		// 104.
		getUserInfoExecutor guie = new getUserInfoExecutor(this,0,sictype,true);
		guie.setID(4);
		guie.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Every fifth PollingThread run calls showNotification: runs 5, 10 and 15 trigger, and the
	 * others only count.
	 */
	int count=0;
	class PollingThread extends Thread{
		@Override
		public void run(){
			count++;
			if (count % 5 == 0) {
				showNotification();
			} 
		} 
	} 
	
	

	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {

	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID,
			BPowerPacket cResult) {
	}

	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode,
			String sError) {
	}

	@Override
	public void onREProgress(BPowerRemoteExecutor cExec, int nID, int nAction,
			int nProgress) {
	}

	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		Message msgdata = new Message();
		// Same mapping as in the activity: 104 becomes case 4, 101 becomes case 1, and 100 becomes
		// 0, which no case handles.
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj  = cObj;
		handleGui(msgdata);
	}

	@Override
	public void onREWait(BPowerRemoteExecutor cExec, int nID, int nFlags) {

	}

	private void handleGui(Message message)
	{
		switch(message.what)
		{
			case 1:
				// A successful call id 1 result chains into the id 4 pending-business query.
				if (message.arg1 ==0){//成功
					getUserInfoExecutor guie = new getUserInfoExecutor(this,0,"0",true);
					guie.setID(4);
					guie.start();
				}
				else 
				{
					String sError = (String)message.obj;
					PublicTools.showMessage(this,sError,"查询出错");
				}
				break;
			case 4:
				// Error text or null posts nothing.
				if (message.obj == null || message.obj instanceof String)
				{
					String sError = (String)message.obj;
					break;
				}

				Cursor cursor = (Cursor)message.obj;
				cursor.moveToFirst();
				
				if (cursor!=null){
					for(int j=0;j<cursor.getCount();j++){
						System.out.println("the cursor 2 is "+cursor.getString(2));
						
						// Column 2 is parsed as a count. The first positive row posts the
						// notification and the inner break leaves the loop, so each result posts
						// at most once.
						int icount = Integer.parseInt(cursor.getString(2));
						if (icount > 0){
							System.out.println("case 4:handlegui");
							System.out.println("the icount is "+icount);
							Intent i = new Intent(this, NotificationActivity.class);
							// NEW_TASK is required when starting an activity from a service
							// context; CLEAR_TOP reuses an existing NotificationActivity in the
							// task.
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							PendingIntent pendingIntent = PendingIntent.getActivity(
									this, 0, i, 0); // 创建一个Intent和一个PendingIntent对象
							mNotification.setLatestEventInfo(this, "内容提示：",// 消息通知栏的title
									"你有新的待处理业务!", pendingIntent);
							// Id 0 is the id that NotificationActivity and onStart cancel.
							mManager.notify(0, mNotification);
							break;
						}else{
							System.out.println("the icount is < 0");
						}
					   cursor.moveToNext();
					}
				}else{
					System.out.println("it is null");
				}
				break;
		
		}
	}
	
	/**
	 * Passes null where the activity passes itself, so no activity is attached; results go only to
	 * the service callback.
	 */
	class getUserInfoExecutor extends AndroidRPCThreadExecutor
	{
		int nID = 1;
		int iResult = -1;
		String sHint = "";
	
		/**
		 * nID selects the internalRun branch and also forms the reply code nID + 100.
		 */
		public void setID(int nNewID) {nID=nNewID;}
	
		public getUserInfoExecutor(BPowerKernelWaitCallback iProc, int nFlags,String sFromID,boolean bShowList)
		{ 
			super(ClientKernel.getKernel(),null, iProc, nFlags);
		}

		@Override
		protected int internalRun(){
			try
			{
				StringBuffer sError = new StringBuffer();
				
				switch (nID)
					{
					case 1:
						String sql  =  String.format("select a.序号,a.辖区,a.IMSI,a.用户类型 from 移动设备用户列表 a where (a.IMSI='%s')",ClientConst.getLoginIMSI());
						Cursor cur ;
						
						ensureCreateDatasetExport("移动设备用户列表");
						BPowerQueryParam cQryParam = new BPowerQueryParam(m_cExport);
					
						cQryParam.SQL 		 = sql;
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows     = 1;
						if (m_bCancel)
						{
					     	sendUserMessage(100, "", 0, 0);	
							return -1;//用户取消
						}
						int icount = remoteQuery(cQryParam,30);
						if (icount>0){
							// The cursor comes from the shared m_cExport; column 3 of the single
							// row is kept as the user type.
							cur = m_cExport.query(null);
						    cur.moveToFirst();
		               
						    //获取此手机登录用户类型
						    m_syonghuleixing = cur.getString(3);
		                
						    sendUserMessage(nID + 100,null, 0, 0);
						}
						
						
						break;
				case 4:
					String sArea = ClientKernel.getKernel().getUserPropertyStr("个人参数.抢修区域");
					if (sArea == null)
					{
						sArea = this.getRemoteParamStr("","个人参数.抢修区域",30);
					}
					if (sArea == null)
					{
						PublicTools.logDebug("处理","个人管辖区域没有配置，请与系统管理员联系!");
						sendUserMessage(nID + 100,"个人管辖区域没有配置，请与系统管理员联系!", -1, 0);
						return -1;
					}
					m_syonghuleixing = ClientKernel.getKernel().getUserPropertyStr("个人参数.移动用户所属角色");
					sArea = PublicTools.getAreaConditionNoLike(sArea);
					String sql1;
					
					ClientKernel.getKernel().getUserOrg();
					if (sArea == null | "".equals(sArea))
					{
						sendUserMessage(100, "", 0, 0);	
						return -1;
					}
				 	sql1 =   "exec 取待处理业务 '"+ sArea + "','"+m_syonghuleixing+"'";
				 	
				 	// The table name matters only if no earlier query has created m_cExport.
				 	ensureCreateDatasetExport("安全设施故障");
					BPowerQueryParam cQryParam1 = new BPowerQueryParam(m_cExport);
					cQryParam1.SQL = sql1;
					cQryParam1.ReleaseType  = 1;
					cQryParam1.MaxRows      = 100;
					if (m_bCancel)
					{
						sendUserMessage(100, "", 0, 0);
						return -1;//用户取消
					}
					int icount1 = remoteQuery(cQryParam1,30);
					if (m_bCancel)
					{
						sendUserMessage(100, "", 0, 0);
						return -1;//用户取消
					}
					
					// Zero rows count as success and deliver a cursor; the loop in handleGui then
					// runs zero times and nothing is posted.
					if (icount1 > -1){
						PublicTools.logDebug("处理","查询本人故障完成");
						sendUserMessage(nID + 100,m_cExport.query(new String[] { "_id" }),0, icount1);
					}
					else{
						PublicTools.logDebug("处理",String.format("查询本人故障失败，原因：%s", cQryParam1.ErrMsg));
						sendUserMessage(nID + 100,String.format("查询本人故障失败，原因：%s", cQryParam1.ErrMsg), -1,0);
					}
				break;
					}
			}
			catch (Exception e)
			{
				PublicTools.logDebug("notificationservice",String.format("远程调用异常，原因：%s",e.getMessage()));
				// Exceptions become error text under the same reply code, and the method still
				// returns 0.
				sendUserMessage(nID + 100,String.format("远程调用异常，原因：%s",e.getMessage()), -1, 0);
			}
			return 0;
		}
	}

	
}
