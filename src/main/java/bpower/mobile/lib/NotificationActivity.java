/*
 * Shows the user's pending business items as a column of buttons and opens the matching work
 * screen when one is tapped. On creation it cancels notification id 0, sets isRun and starts a
 * QueryAreaOrTaskExecutor with call id 2 on a worker thread. The executor reads the user's area
 * and role, runs the pending-business procedure remotely and reports back through onREUser, which
 * hands the result to handleGui. handleGui builds one button per row with a non-empty, non-zero
 * count and matches the row name against the kernel auth list. The matched entry's values go into
 * parallel lists, and the button's hint holds their index, which onClick reads back to build the
 * Intent.
 */
package bpower.mobile.lib;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerAuthList;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;

import java.util.ArrayList;

/**
 * isRun is static and is read by NotificationService, which posts no notification while it is
 * true; onCreate sets it and onDestroy clears it.
 */
public class NotificationActivity extends BPowerRPCActivity implements View.OnClickListener {
	private String m_sbiaoduan = "";
	private String m_syonghuleixing = "";
	public static boolean isRun = false;
	/**
	 * The five al_ lists are parallel: handleGui case 2 appends one entry to each per matched
	 * auth-list item, so index i in every list describes the same item. All five are rebuilt on
	 * each case 2 message.
	 */
	ArrayList<String> al_fullname;
	ArrayList<String> al_sParam;
	ArrayList<String> al_sWorkID;
	ArrayList<String> al_WorkName;
	ArrayList<String> al_WorkType;
	private String m_fullname;
	private String m_sParam;
	private String m_sWorkID;
	LinearLayout lyt;
	private MobileDataProvider m_dbresult;
	private BPowerAuthList m_WorkList;
	private String sWorkName;
	private String sWorkType;
	/**
	 * Written by the executor's call id 2 branch, which queries it for the cursor it sends back.
	 */
	AndroidDatasetExport cExport;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		@SuppressWarnings("unused")
		Intent intent =getIntent();
		PublicTools.setActivityLayout(this,R.layout.notification,"待办理业务");
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		

		// Id 0 is the id NotificationService posts under, so opening this screen removes the
		// pending-business notification.
		mNotificationManager.cancel(0);
		
		// The auth list supplies the item names compared with column 1 of the query rows, plus the
		// values copied into the parallel lists.
		this.m_WorkList = ClientKernel.getKernel().getAuthList();
		
		m_sParam = "";
		m_fullname = "";
		m_sWorkID = "";
		lyt = (LinearLayout) findViewById(R.id.lyt_notification);
		isRun = true;
		
	
		this.m_dbresult = new MobileDataProvider(this);
		clearNotification();
		// Call id 2 selects the pending-business branch of internalRun; its messages arrive
		// through onREUser.
		QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this,0);
		cExecutor.setID(2);
		cExecutor.setCallId(2);
		cExecutor.start();
		

		
	}

	/**
	 * Executors send what = call id + 100, so subtracting 100 restores the call id: 102 becomes
	 * case 2. Cancel and empty-area exits send 100, which becomes 0 and matches no case.
	 */
	public void onREUser(BPowerRemoteExecutor cExec,int nWhat,Object cObj,int nArg1,int nArg2) {
		Message msgdata = new Message();
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj  = cObj;
		handleGui(msgdata);
	}
	private void handleGui(Message message)
	{
		switch(message.what)
		{
			case 1:
				// arg1 is 0 on success; the error text in obj is shown otherwise.
				if (message.arg1 ==0){//成功				
					QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this,0);
					cExecutor.setID(2);
					cExecutor.setCallId(2);
					cExecutor.start();
				}
				else 
				{
					String sError = (String)message.obj;
					PublicTools.showMessage(this,sError,"查询出错");
				}
				break;
			case 2:
				int j = 0;
				int count=0;
			
				al_fullname = new ArrayList<String>();
				al_sParam = new ArrayList<String>();
				al_sWorkID = new ArrayList<String>();
				al_WorkName = new ArrayList<String>();
				al_WorkType = new ArrayList<String>();
				
				// A String obj carries error text, so null or an error leaves the list empty and
				// shows nothing.
				if (message.obj == null || message.obj instanceof String)
				{
					String sError = (String)message.obj;
					break;
				}
				Button btn = null;
				
				Cursor cursor = (Cursor)message.obj;
				cursor.moveToFirst();
				
				setTextView();
				
			
				for(int i=0; i<cursor.getCount();i++)
				{  
					// Rows whose column 2 is empty or "0" get no button; otherwise column 2 is
					// shown after column 1 in the button text.
					if(!"".equals(cursor.getString(2))&&!"0".equals(cursor.getString(2))){
					 btn = new Button(this);
					
			        	
					 btn.setTextSize(25);
					 btn.setText(cursor.getString(1) + " " + cursor.getString(2));
					 btn.setTextColor(0xFFFFffff);
			        
					// Linear search for the first auth item whose name equals column 1. On a match
					// all five values are appended and the hint becomes the new last index, so the
					// third match gets hint "2". With no match the hint stays unset and onClick
					// returns early.
					for(j=0;j<m_WorkList.size();j++)
					{
						  if (m_WorkList.get(j).getItemName().equals(cursor.getString(1))){
							  
								  	  al_fullname.add(m_WorkList.get(j).getFileName());
								      m_sWorkID = m_WorkList.get(j).getItemNum();
								      al_sWorkID.add(m_WorkList.get(j).getItemNum());
								      m_sParam = m_WorkList.get(j).getParams();						      
								      al_sParam.add(m_WorkList.get(j).getParams());
								      sWorkName = m_WorkList.get(j).getItemName();
								      al_WorkName.add(m_WorkList.get(j).getItemName());
								      sWorkType = m_WorkList.get(j).getType();
								      al_WorkType.add(m_WorkList.get(j).getType());
								      btn.setHint((al_fullname.size()-1)+"");
								      break;
							      }				       
						 			 }				
					count++;
						
					
					btn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.client_workitem_lable_bg));
					
					// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
					LinearLayout.LayoutParams btnparam = new LinearLayout.LayoutParams(-1, -2);
					
					btnparam.weight=1.0f;
					
					btn.setLayoutParams(btnparam);
					btn.setOnClickListener(this);
					lyt.addView(btn);
					}
					// The cursor advances for every row, with or without a button, so each of the
					// getCount rows is visited once.
					cursor.moveToNext();
					}
				break;
				}
			
	}
	
	
	/**
	 * The header text is replaced only when the user property is non-empty; otherwise the text
	 * from the layout stays.
	 */
	private void setTextView() {
		TextView tv = (TextView) findViewById(R.id.txt_notification);
		String svalue = ClientKernel.getKernel().getUserPropertyStr("全局参数.待处理业务通知");
		if (svalue==null)
		{
			svalue = "";
		}
		if (svalue!=null&&!"".equals(svalue))
		{
			tv.setText(svalue);
		}
	}

	private void clearNotification()
	{
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(0);
	}

	/**
	 * Runs on a worker thread and reports through sendUserMessage with what = callThreadType +
	 * 100.
	 */
	class QueryAreaOrTaskExecutor extends AndroidRPCThreadExecutor
	{
		private int callThreadType = 0;
		int iResult = -1;
		String sHint = "";

		/**
		 * Selects the internalRun branch; setID separately sets the executor's own id.
		 */
		public void setCallId(int value)
		{
			callThreadType = value;
		}

		public QueryAreaOrTaskExecutor(BPowerKernelWaitCallback iProc, int nFlags)
		{
			super(ClientKernel.getKernel(), NotificationActivity.this, iProc, nFlags);
		}

		@Override
		protected int internalRun()
		{

			try
			{
				StringBuffer sError = new StringBuffer();
				switch(callThreadType){

				// Looks up at most one row for the login IMSI, keeps column 3 in m_syonghuleixing
				// and, when a row exists, reports what 101.
				case 1:

					//检查当前用户是否已经注册IMSI
					String sql  =  String.format("select a.序号,a.辖区,a.IMSI,a.用户类型 from 移动设备用户列表 a where (a.IMSI='%s')",ClientConst.getLoginIMSI());
					Cursor cur ;
			
					AndroidDatasetExport cExport = new AndroidDatasetExport(NotificationActivity.this, "","移动设备用户列表", null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
				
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
						cur = cExport.query(null);
					    cur.moveToFirst();
	               
					    //获取此手机登录用户类型
					    m_syonghuleixing = cur.getString(3);
	                
					    sendUserMessage(callThreadType + 100,null, 0, 0);
					}
					
					
					break;
				case 2:
					// The local user property is tried first; the remote parameter fetch (timeout
					// argument 30) runs only when it is null.
					String sArea = ClientKernel.getKernel().getUserPropertyStr("个人参数.抢修区域");
					if (sArea == null)
					{
						sArea = this.getRemoteParamStr("","个人参数.抢修区域",30);
					}
					if (sArea == null)
					{
						PublicTools.logDebug("处理","个人管辖区域没有配置，请与系统管理员联系!");
						sendUserMessage(this.callThreadType + 100,"个人管辖区域没有配置，请与系统管理员联系!", -1, 0);
						return -1;
					}
					m_syonghuleixing = ClientKernel.getKernel().getUserPropertyStr("个人参数.移动用户所属角色");
					// A null or empty condition ends the run with what 100, which handleGui
					// ignores.
					String sParam = PublicTools.getAreaConditionNoLike(sArea);
					String sql1;
					ClientKernel.getKernel().getUserOrg();
					if (sParam == null | "".equals(sParam))
					{
						sendUserMessage(100, "", 0, 0);	
						return -1;
					}
				 	// The area condition and the role are passed as two quoted string arguments to
				 	// the procedure.
				 	sql1 =   "exec 取待处理业务 '"+ sParam + "','"+m_syonghuleixing+"'";
					// Stored in the activity field, so the cursor sent to handleGui comes from
					// this export.
					NotificationActivity.this.cExport = new AndroidDatasetExport(NotificationActivity.this, "","移动设备用户列表", null);
					BPowerQueryParam cQryParam1 = new BPowerQueryParam(NotificationActivity.this.cExport);
					cQryParam1.SQL = sql1;
					cQryParam1.ReleaseType  = 1;
					cQryParam1.MaxRows      = 100;
					if (m_bCancel)
					{
						sendUserMessage(100, "", 0, 0);
						return -1;//用户取消
					}
					int icount1 = remoteQuery(cQryParam1,30);
					// Cancellation is checked again after the remote call, so a cancel during the
					// wait still sends what 100 and no cursor.
					if (m_bCancel)
					{
						sendUserMessage(100, "", 0, 0);
						return -1;//用户取消
					}
					
					// Only a positive row count delivers a cursor. Zero rows or a failure send the
					// ErrMsg text with arg1 -1, which case 2 treats as an error.
					if (icount1 > 0){
						PublicTools.logDebug("处理","查询本人故障完成");
						sendUserMessage(callThreadType + 100,NotificationActivity.this.cExport.query(null),0, icount1);
					}
					else{
						PublicTools.logDebug("处理",String.format("查询本人故障失败，原因：%s", cQryParam1.ErrMsg));
						sendUserMessage(callThreadType + 100,String.format("查询本人故障失败，原因：%s", cQryParam1.ErrMsg), -1,0);
					}
				break;
				}
			}
			catch (Exception e)
			{
				PublicTools.logDebug("NotificationActivity",String.format("远程调用异常，原因：%s",e.getMessage()));
				// Any exception is reported as error text under the same call id.
				sendUserMessage(callThreadType + 100,String.format("远程调用异常，原因：%s",e.getMessage()), -1, 0);
			}
			// Returns 0 also after a caught exception; -1 comes only from the early exits above.
			return 0;
		}
	}


	@Override
	public void onClick(View v) {
		
		Intent intent;
		Button btn = (Button)v;
		if (btn.getHint() == null)
		{
			return;
		}
		// The hint is the index into the parallel lists, set in handleGui case 2.
		String scount = btn.getHint().toString();
		int icount = Integer.parseInt(scount);
	
		// Params containing "://" are parsed as the intent's data URI; the auth item's file name
		// is always used as the action.
		if (al_sParam.get(icount).contains("://")){
			intent = new Intent(al_fullname.get(icount),Uri.parse(al_sParam.get(icount)));
		}else{
			intent = new Intent(al_fullname.get(icount));
		}
		intent.putExtra("WorkParam",al_sParam.get(icount));
		intent.putExtra("WorkID",al_sWorkID.get(icount));
     	intent.putExtra("WorkName",al_WorkName.get(icount));
     	intent.putExtra("WorkType",al_WorkType.get(icount));
		
		startActivity(intent);
		
	}
	
	@Override
	protected void onDestroy() {
		// Clearing isRun lets NotificationService post notifications again.
		isRun = false;
		super.onDestroy();
	}
}
