/*
 * Shows a list of event records passed in through intent extras and lets the user open the details
 * of one. onCreate turns parallel string lists from the extras into labelled rows for a list view.
 * Tapping a row takes the event number from the row's first text view and runs QueryRepeatExecutor
 * in the background. The executor reports back through sendUserMessage with codes offset by 100;
 * onREUser shifts them down and handleGui opens a read-only report screen for the first result
 * row. A second path, checkRepeat under ID_CHECK, fills static attachment arrays and, through
 * onREDone and createDialog, reopens this activity with the joined rows, while the static flags
 * isContinue and m_detail carry state across instances.
 */
package bpower.mobile.dialog;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.packet.BPowerPacket;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityDialog extends BPowerRPCActivity  implements AdapterView.OnItemClickListener 
{
	/**
	 * Set true by the continue button and false by the return button just before finishing; being
	 * static, it outlives this instance.
	 */
	public static Boolean isContinue=false;
	/**
	 * Static switch shared by all instances: when true, onCreate uses the attachment row layout
	 * and hides the continue button. onItemClick sets it and the return button clears it.
	 */
	public static boolean m_detail = false;
	/**
	 * Serves both as the call id that makes internalRun choose checkRepeat and as the executor id
	 * that onREDone reacts to.
	 */
	private static final int ID_CHECK = 503;
	/**
	 * Rows of the joined event and attachment query from checkRepeat, read again by createDialog.
	 */
	Cursor m_cRepeatResult;
	/**
	 * Set true only by checkRepeat after at least one row came back; onREDone opens the new list
	 * only then.
	 */
	Boolean m_isRepeatFlag;
	String sfaultid ; 
	/**
	 * One entry per row of the checkRepeat result holding the stored attachment location, parallel
	 * to arrayfile.
	 */
	public static String [] arrayurl;
	/**
	 * Local target path for the matching arrayurl entry, or an empty string when the file is not a
	 * jpg.
	 */
	public static String [] arrayfile;
	/**
	 * Event number placed unquoted in the WHERE clause of both queries; set from the tapped row.
	 */
	public String m_EventNumber;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c005_check_repeate_dialog);
		
		List<Map<String,Object>> listItems = new ArrayList<Map<String,Object>>();  
		Intent intent=this.getIntent();  
        Bundle bundle = new Bundle();  
        bundle = intent.getExtras();  
        String WhatActivity=bundle.getString("WhatActivity");
        // The extras must hold WhatActivity and all ten lists, each at least as long as EventID,
        // because every list is read at the same index i.
        ArrayList<String> EventID = bundle.getStringArrayList("EventID");  
        ArrayList<String> EventTime = bundle.getStringArrayList("EventTime");  
        ArrayList<String> longitude=bundle.getStringArrayList("longitude");
        ArrayList<String> latitude=bundle.getStringArrayList("latitude");
        ArrayList<String> location= bundle.getStringArrayList("location");
        ArrayList<String> BigName= bundle.getStringArrayList("BigName");
        ArrayList<String> smallName=bundle.getStringArrayList("smallName");
        ArrayList<String> ObjectName=bundle.getStringArrayList("ObjectName");
        ArrayList<String> EventDetail=bundle.getStringArrayList("EventDetail");
        ArrayList<String> EventLeixing=bundle.getStringArrayList("EventLeixing");
        Map<String,Object> listItem=null;
        // The three recognised callers build the same rows, except that C001_ReportActivity gets
        // different labels for BigName, smallName, ObjectName and EventLeixing; any other
        // WhatActivity leaves the list empty. Every value is prefixed by a label ending in a
        // colon, which onItemClick later splits on.
        if(WhatActivity.equalsIgnoreCase("ActivityDialog"))
        {
	        for (int i = 0; i < EventID.size(); i++) 
	        {  
	        	listItem = new HashMap<String, Object>();  
	            listItem.put("EventID", "事件编号:"+EventID.get(i));
	            listItem.put("EventTime", "上报时间:"+EventTime.get(i));  
	            listItem.put("longitude", "纬度:"+longitude.get(i));  
	            listItem.put("latitude", "经度:"+latitude.get(i));
	            listItem.put("location", "发生地点:"+location.get(i));
	            listItem.put("BigName", "大类名称:"+BigName.get(i));
	            listItem.put("smallName", "小类名称:"+smallName.get(i));
	            listItem.put("ObjectName", "对象名称:"+ObjectName.get(i));
	            listItem.put("EventDetail", "事件描述:"+EventDetail.get(i));
	            listItem.put("EventLeixing", "业务类型:"+EventLeixing.get(i));
	            // The Button key carries a drawable resource id that the adapter binds to
	            // DialogAttachButton.
	            listItem.put("Button", R.drawable.attachlist);
	            listItems.add(listItem);
	        }  
        }
        else if(WhatActivity.equalsIgnoreCase("C005_RegActivity"))
        {
        	for (int i = 0; i < EventID.size(); i++) 
	        {  
	        	listItem = new HashMap<String, Object>();  
	            listItem.put("EventID", "事件编号:"+EventID.get(i));
	            listItem.put("EventTime", "上报时间:"+EventTime.get(i));  
	            listItem.put("longitude", "纬度:"+longitude.get(i));  
	            listItem.put("latitude", "经度:"+latitude.get(i));
	            listItem.put("location", "发生地点:"+location.get(i));
	            listItem.put("BigName", "大类名称:"+BigName.get(i));
	            listItem.put("smallName", "小类名称:"+smallName.get(i));
	            listItem.put("ObjectName", "对象名称:"+ObjectName.get(i));
	            listItem.put("EventDetail", "事件描述:"+EventDetail.get(i));
	            listItem.put("EventLeixing", "业务类型:"+EventLeixing.get(i));
	            listItem.put("Button", R.drawable.attachlist);
	            listItems.add(listItem);
	        } 
        }
        else if(WhatActivity.equalsIgnoreCase("C001_ReportActivity"))
        {
        	for (int i = 0; i < EventID.size(); i++) 
	        {  
	        	listItem = new HashMap<String, Object>();  
	            listItem.put("EventID", "事件编号:"+EventID.get(i));
	            listItem.put("EventTime", "上报时间:"+EventTime.get(i));  
	            listItem.put("longitude", "纬度:"+longitude.get(i));  
	            listItem.put("latitude", "经度:"+latitude.get(i));
	            listItem.put("location", "发生地点:"+location.get(i));
	            listItem.put("BigName", "损坏类型:"+BigName.get(i));
	            listItem.put("smallName", "故障类型:"+smallName.get(i));
	            listItem.put("ObjectName", "设施类型:"+ObjectName.get(i));
	            listItem.put("EventDetail", "事件描述:"+EventDetail.get(i));
	            listItem.put("EventLeixing", "设施类别:"+EventLeixing.get(i));
	            listItem.put("Button", R.drawable.attachlist);
	            listItems.add(listItem);
	        } 
        }
        ExtSimpleAdapter simpleAdapter;
        // Both adapters bind the same eleven keys to the same view ids; only the row layout
        // changes with m_detail.
        if(m_detail)
        {
	         simpleAdapter= new ExtSimpleAdapter(this,listItems,
	        		 R.layout.activity_dialog_attach_item,new String[]{"EventID","EventTime","longitude","latitude","location",
	        		 "BigName","smallName","ObjectName","EventDetail","EventLeixing","Button"},  
	        		 new int[] {R.id.ItemID,R.id.ItemTime,R.id.ItemLongitude,R.id.ItemLatitude,R.id.ItemLocation,
	        		 R.id.ItemBigName,R.id.ItemSmallName,R.id.ItemObjectName,R.id.ItemEventDetail,
	        		 R.id.ItemEventLeiXing,R.id.DialogAttachButton});
        }
        else
        {
        	 simpleAdapter= new ExtSimpleAdapter(this,listItems,
	        		 R.layout.activity_dialog_item,new String[]{"EventID","EventTime","longitude","latitude","location",
        		 "BigName","smallName","ObjectName","EventDetail","EventLeixing","Button"},  
	        		 new int[] {R.id.ItemID,R.id.ItemTime,R.id.ItemLongitude,R.id.ItemLatitude,R.id.ItemLocation,
        		 R.id.ItemBigName,R.id.ItemSmallName,R.id.ItemObjectName,R.id.ItemEventDetail,
        		 R.id.ItemEventLeiXing,R.id.DialogAttachButton});
        }
        
        ListView listView = (ListView) findViewById(R.id.listview1);  
        listView.setOnItemClickListener(this);
        listView.setAdapter(simpleAdapter);             
		Button continueButton=(Button)findViewById(R.id.continueButton);
		Button cancelButton=(Button)findViewById(R.id.cancelButton);
		cancelButton.setText("返回");
		// In detail mode only the return button is offered.
		if(m_detail)
		{
			 Button button=(Button)findViewById(R.id.continueButton);
			 button.setVisibility(View.GONE);
		}
		
		continueButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				isContinue=true;
				ActivityDialog.this.finish();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				isContinue=false;
				// Clearing m_detail here makes the next instance start in plain list mode again.
				m_detail = false;
				ActivityDialog.this.finish();
			}
		});
		
	}
	
	/**
	 *配置一下弹出Activity的相关属性
	 */
    private void setDialogAttributes()
    {	//文字标题
    	setTitle("附近案件");
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		//添加边框框架的边框透明度为
		lp.alpha=0.85f;
		//得到宽度信息
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		//屏幕左上角为原点，向下x向右为正
		lp.x = 0;  
		lp.y= 0;  
		//设置边框框架的高度为屏幕高度的0.8
		lp.height = (int) (d.getHeight()*0.8);
		//设置宽度为屏幕宽度的0.9
		lp.width = (int)(d.getWidth()*0.9);
		getWindow().setAttributes(lp);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
	}
	
	/**
	 *程序运行过程中线程运行结束时的各类情况，已在基类中解决一部分，<br>还有一部分实际需要调用者根据具体的线程执行类进行相关操作。
	 */
	
	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID,
			BPowerPacket cResult) 
	{
		// The base class handles the generic completion first; only ID_CHECK needs more, and only
		// when checkRepeat found rows. Executors started from onItemClick carry id 1 and fall
		// through.
		super.onREDone(cExec, nID, cResult);
		switch(nID)
		{
		case ID_CHECK:
			
			if(m_isRepeatFlag)createDialog();
		
			break;
		
		}	
	}
	
	/**
	 * 继承RPC线程调用类来解决GUI通讯。<br>该方法主要用来获取线程运行过程中的状态信息。
	 */
	
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) 
	{
		Message msgdata;
		msgdata=new Message();
		// Executors send callThreadType+100, or plain 100 for cancellation or no match, so
		// subtracting 100 maps a checkRepeatTest result to 1, a checkRepeat error to 503 and plain
		// notices to 0; handleGui acts only on 1.
		msgdata.what=nWhat-100;
		msgdata.arg1=nArg1;
		msgdata.arg2=nArg2;
		msgdata.obj=cObj;
		handleGui(msgdata);
	}
	
	private void handleGui(Message message)
	{
		int rows;
		switch(message.what)
		{
		case 1:
			rows=message.arg2;
			// On failure checkRepeatTest sends its error text instead of a cursor, and that text
			// is shown as a toast.
			if (!(message.obj instanceof Cursor))
			{
				Toast.makeText(this, String.valueOf(message.obj), Toast.LENGTH_LONG).show();
				break;
			}
			Cursor cRepeat = (Cursor)message.obj;
			// An empty result opens nothing.
			if (!cRepeat.moveToFirst())
				break;
			
			// Copies every column of the first row only, turning nulls into empty strings so the
			// receiving screen gets no null entries.
			String [] QueryData=new String[cRepeat.getColumnCount()];
			for (int i=0;i<QueryData.length;i++)
			{
				String sValue=cRepeat.getString(i);
				if (sValue==null) sValue="";
				QueryData[i]=sValue;
			}
			// Opens the report screen by action and calltype URI, marked read-only; its result
			// returns to onActivityResult under R.id.c001_bpaidan.
			Intent intent=new Intent("bpower.mobile.w006200_report",Uri.parse(String.format("calltype://%s", "a006201")));
			intent.putExtra("QueryData",QueryData);
			intent.putExtra("bResponse",true);
			intent.putExtra("ReadOnly", true);
			startActivityForResult(intent, R.id.c001_bpaidan);
			break;
		
		
		default:
			break;
			
			
			
		}
		
		
	}
	 /**
	  * Runs one of two remote queries on the executor's thread, chosen by the call id given to
	  * setCallId before start; any other id runs nothing. internalRun always returns 0, so results
	  * and errors travel only through sendUserMessage.
	  */
	 class QueryRepeatExecutor extends AndroidRPCThreadExecutor
		{
			private int callThreadType=0;
			
			public QueryRepeatExecutor(
					BPowerKernelWaitCallback iProc,
					int nFlags)
			{
				super(ClientKernel.getKernel(), ActivityDialog.this, iProc, nFlags);
			}
			public void setCallId(int value){
				callThreadType=value;
			}
			
			@Override
			protected int internalRun() 
			{
				switch(callThreadType)
				{
				case 1:checkRepeatTest();
				       break;
				case ID_CHECK:checkRepeat();
					break;
				
				}
				return 0;
			}
			/**
			 * Queries the columns named by the c001_querytable resource for one event, at most 100
			 * rows. Cancellation is checked before and after the remote call and reported with
			 * code 100 and a -1 return. A count of zero or more sends the cursor with the count in
			 * arg2; a negative count sends the error text with arg1 set to -1.
			 */
			public int checkRepeatTest()
			{
				int icount;
				String sql;
				sql=String.format(
						"select %s from 事件台帐 " +
						" where (事件编号 = %s)",
						getString(R.string.c001_querytable),m_EventNumber);
				
				 AndroidDatasetExport cExport=new AndroidDatasetExport(ActivityDialog.this,"","事件台帐",null);				
					BPowerQueryParam cQryParam=new BPowerQueryParam(cExport);
							cQryParam.SQL=sql;
							cQryParam.ReleaseType=1;
							cQryParam.MaxRows=100;
							
							if (m_bCancel)
							{
								sendUserMessage(100,"",0,0);
								return -1;
							}
							
							icount=remoteQuery(cQryParam,30);
							if (m_bCancel)
							{
								sendUserMessage(100,"",0,0);
								return -1;
							}
							
							if (icount>-1)
							{
								PublicTools.logDebug("处理","查询本人故障完成");
								sendUserMessage(callThreadType+100,cExport.query(new String[]{"_id"}),0,icount);
							}
							else
							{
								PublicTools.logDebug("处理",String.format("查询本人故障失败，原因：%s",cQryParam.ErrMsg));
								sendUserMessage(callThreadType+100,String.format("查询本人故障失败，原因：%s",cQryParam.ErrMsg),-1,0);
							}
							
				
				
				return 0;
			}
				/**
				 * Right-joins the event ledger with the attachment ledger, giving one row per
				 * attachment. Result columns by index: 0 _id, 1 to 10 the event fields read by
				 * CursorData, 11 storage location, 12 step, 13 event id from the attachment table.
				 */
				public int checkRepeat()
				{
					int icount;
					String sql = String.format(
							"select a" +
							".事件编号 as _id," +
							"a.事件编号," +
							"a.上报时间," +
							"a.经度," +
							"a.纬度," +
							"a.发生地点," +
							"a.业务子类型," +
							"a.对象类型," +
							"a.对象名称," +
							"a.事件描述," +
							"a.业务类型," +
							"b.存放位置," +
							"b.环节," +
							"b.事件id " +
							"from 事件台帐 a right join 事件附件台帐 b on (a.事件编号 = b.事件id) where (a.事件编号 = %s)",
							m_EventNumber);
					 AndroidDatasetExport cExport=new AndroidDatasetExport(ClientKernel.getAppContext(),"","事件台帐",null);
									
							BPowerQueryParam cQryParam=new BPowerQueryParam(cExport);
									cQryParam.SQL=sql;
									cQryParam.ReleaseType=1;
									
									if (m_bCancel)
									{
										sendUserMessage(100,"获取事件台帐已被您取消",0,0);
										return -1;
									}
									
									icount=remoteQuery(cQryParam,30);
									if (m_bCancel)
									{
										sendUserMessage(100,"获取事件台帐已被您取消",0,0);
										return -1;
									}
									
									if (icount>0)
									{	
										m_cRepeatResult = cExport.query(new String[]{"_id"});
										m_cRepeatResult.moveToFirst();
										// The attachment arrays are filled only when the first
										// row's attachment event id is not null; m_isRepeatFlag is
										// set either way.
										sfaultid = m_cRepeatResult.getString(13);
										if(sfaultid != null){
										arrayurl = new String[icount];
										arrayfile = new String[icount];										
										// Assumes the cursor holds exactly icount rows, advancing
										// one row per pass.
										for(int i = 0; i< icount ; i++)
										{
											m_cRepeatResult.getString(12);
											String surl = m_cRepeatResult.getString(11);
											String sfilename =SysUtils.ExtractFileName(surl);
											// The type is everything after the first dot:
											// "photo.jpg" gives "jpg", but "a.b.jpg" gives "b.jpg"
											// and is not treated as an image; a name with no dot
											// yields the whole name.
											int ipos = sfilename.indexOf(".");
											String sfiletype = sfilename.substring(ipos + 1);
											String sfile = "";
											// 图片附件存放到本地目录
											if ("jpg".equals(sfiletype)){
												// Jpg attachments get a path under PATH_BPOWER,
												// dir_img and the event id, with the directory
												// created on first use.
												String sPath=String.format("%s%s/%s",PublicTools.PATH_BPOWER,"dir_img",sfaultid);
												File out=new File(sPath);
												if (!out.exists())
												{	
													out.mkdirs();
												}
												sfile = String.format("%s%s/%s/%s",PublicTools.PATH_BPOWER,"dir_img",sfaultid,sfilename);
											}
										
										arrayurl[i] = surl;
										arrayfile[i] = sfile;
										m_cRepeatResult.moveToNext();
										}
										}
										m_isRepeatFlag = true;
									
									}
									else if (icount==0)
									{
										// No rows gives a plain notice with code 100, which
										// handleGui ignores, and no new list.
										sendUserMessage(100,String.format("无相关重复案件"),0,0);
										return -1;
									}
									else
									{
										PublicTools.logDebug("故障查询",String.format("获取事件台帐失败，原因：%s",cQryParam.ErrMsg));
										// This code becomes 503 after the shift in onREUser, which
										// handleGui's switch does not handle.
										sendUserMessage(callThreadType+100,String.format("获取事件台帐 失败，原因：%s",cQryParam.ErrMsg),-1,0);
									}
									return 0;
					
					
				}
				
				
				
			
		}
	/**
	 * Turns m_cRepeatResult into parallel lists and starts a new ActivityDialog with them under
	 * WhatActivity "ActivityDialog"; the casts hold because CursorData creates ArrayList
	 * instances.
	 */
	private void createDialog()
	{
		CursorData cursorData = new CursorData();
		cursorData.cursor2List(m_cRepeatResult);
		Intent intent = new Intent(); 
		Bundle bundle = new Bundle(); 
		bundle.putString("WhatActivity", "ActivityDialog");
		bundle.putStringArrayList("EventID",(ArrayList<String>)cursorData.EventID);  
		bundle.putStringArrayList("EventTime",(ArrayList<String>) cursorData.EventTime);  
		bundle.putStringArrayList("longitude",(ArrayList<String>) cursorData.longitude);  
		bundle.putStringArrayList("latitude",(ArrayList<String>) cursorData.latitude);
		bundle.putStringArrayList("location",(ArrayList<String>) cursorData.location);
		bundle.putStringArrayList("BigName",(ArrayList<String>) cursorData.BigName);
		bundle.putStringArrayList("smallName",(ArrayList<String>)cursorData.smallName);
		bundle.putStringArrayList("ObjectName",(ArrayList<String>) cursorData.ObjectName);
		bundle.putStringArrayList("EventDetail",(ArrayList<String>) cursorData.EventDetail);
		bundle.putStringArrayList("EventLeixing",(ArrayList<String>) cursorData.EventLeiXing);
		intent.putExtras(bundle);
		intent.setClass(this, ActivityDialog.class);
		startActivityForResult(intent, R.id.c005_check_repeat);
		
	
	}
	/**
	 * Holds one list per displayed field, filled in row order so index i of every list belongs to
	 * the same row.
	 */
	class CursorData
	{
		public List<String> EventID  = new ArrayList<String>();
		public List<String> EventTime  = new ArrayList<String>();
		public List<String> longitude  = new ArrayList<String>();
		public List<String> latitude  = new ArrayList<String>();
		public List<String> location  = new ArrayList<String>();
		public List<String> BigName  = new ArrayList<String>();
		public List<String> smallName  = new ArrayList<String>();
		public List<String> ObjectName  = new ArrayList<String>();
		public List<String> EventDetail  = new ArrayList<String>();
		public List<String> EventLeiXing  = new ArrayList<String>();
		public void cursor2List(Cursor cursor)
		{
			// The do-while reads the first row without checking moveToFirst, so the cursor must
			// hold at least one row; createDialog runs only after checkRepeat counted more than
			// zero. Columns 1 to 10 follow the checkRepeat select list, skipping _id at 0.
			cursor.moveToFirst();
			    do {
			    	EventID.add(cursor.getString(1));
			    	EventTime.add(cursor.getString(2));
			    	longitude.add(cursor.getString(3));
			    	latitude.add(cursor.getString(4));
			    	location.add(cursor.getString(5));
			    	BigName.add(cursor.getString(6));
			    	smallName.add(cursor.getString(7));
			    	ObjectName.add(cursor.getString(8));
			    	EventDetail.add(cursor.getString(9));
			    	EventLeiXing.add(cursor.getString(10));
			    	
			        
			    } while (cursor.moveToNext());
		
		}

		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Only delegates; results from the report screen or nested lists are not acted on here.
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		ViewGroup l = (ViewGroup)view;
		l.getChildCount();
		// Takes the row's first child as the event number text: "事件编号:1024" has its first colon at
		// index 4, so the substring is "1024". The row layout must keep that TextView first.
		TextView textView = (TextView)l.getChildAt(0);
		String seventid = textView.getText().toString();
		int ipos =seventid.indexOf(":");
		String number = seventid.substring(ipos + 1);
		m_EventNumber = number;
		// Executor id 1 keeps onREDone from calling createDialog; call id 1 runs checkRepeatTest,
		// whose result opens the read-only report through handleGui.
		QueryRepeatExecutor qRepeatExecutor = new QueryRepeatExecutor(ActivityDialog.this,0);
		qRepeatExecutor.setID(1);
		int callTypeId=1;
		qRepeatExecutor.setCallId(callTypeId);
		qRepeatExecutor.start();
		// Set after start, so any ActivityDialog created from now on uses the detail layout until
		// the return button clears it.
		m_detail = true;
	}
	
	

}
