/*
 * Shows one message passed in through the launching intent and lets the user reply to it, forward
 * it or delete it; the title, body, send time and sender are rendered as JSON in a web view. On
 * creation it starts a background request for the message's extra information, binds to
 * BPGMsgService and reads the photo size limits. Reply and forward run in SendMessageExecutor,
 * which sends the packet, records the new state through the bound service and uploads pending
 * attachments. Camera and video results add entries to the shared attachment adapter, and executor
 * IDs route results to onREDone and onREError.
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
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.EventAttachmentListViewAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BPGMsgDetailsActivity extends BPowerRPCActivity
{
	private static final String TAG = "bpgmsg";
	
	/**
	 * Executor IDs passed to setID; onREDone and onREError switch on them to choose the toast and
	 * follow-up action.
	 */
	static final int ID_REPLY = 1;
	static final int ID_FORWARD = 2;
	static final int ID_GET_EXT_INFO = 3;

	/**
	 * Select the mode for doSendMessage and SendMessageExecutor; reply is tested first, so if both
	 * are true the message is sent as a reply.
	 */
	private boolean m_bIsReply = false;
	private boolean m_bIsForward = false;
	
	private boolean m_bEnableReply = true;
	private boolean m_bEnableForward = false;
	private boolean m_bEnableCamera = false;
	private boolean m_bEnableVideo = false;
	private boolean m_bEnableExtQry = false;
	private boolean m_bEnableExtPage = false;
		
	/**
	 * Set as soon as bindService is called rather than on connect, so repeated onResume calls do
	 * not bind twice.
	 */
	private boolean m_bIsBound = false;
	private BPGMsgService m_LocalService = null;
	

	private Cursor m_cursor = null;
	private String m_sMsgID = null, m_sMsgSong = null, m_sTitle = null, m_sMessage = null;
	private String m_sDate = null, m_sSender = null, m_sFrom = null, m_sTo = null, m_sState = null;
	
	
	private EventAttachmentListViewAdapter m_cAttaAdapter = null;
	/**
	 * Target photo size in pixels, filled by getPhotoLimit and used by onActivityResult to scale
	 * camera pictures.
	 */
	private int m_nWidthLimit = 0, m_nHeightLimit = 0;
	private String m_sVideoName = null, m_sImageName = null, m_sFullFileImageName = null, m_sFullFileVideoName = null;
	
	public Handler handler = new Handler(); 
	public WebViewObject webViewObject;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	if(BPowerObject._DEBUG) ClientConst.logMsg("bpgmsg: BPGMsgDetailsActivity.onCreate");
    	
        super.onCreate(savedInstanceState);
        
        int resid = R.string.bpgmsg_app_name;
        PublicTools.setActivityLayoutNew(this, R.layout.c001_reportactivitynew, getString(resid));
        
        // Both modes start off, so doSendMessage returns false and SendMessageExecutor does
        // nothing until one is set.
        m_bIsForward = false;
        m_bIsReply = false;

        m_LocalService = null;
		
        Intent intent = getIntent();
        m_sMsgID = intent.getStringExtra("sMsgID"); 
        m_sMsgSong = intent.getStringExtra("sMsgSong");
        m_sTitle = intent.getStringExtra("sTitle"); 
        m_sMessage = intent.getStringExtra("sMessage"); 
        m_sDate = intent.getStringExtra("sDate"); 
        m_sSender = intent.getStringExtra("sSender"); 
        m_sFrom = intent.getStringExtra("sFrom"); 
        m_sTo = intent.getStringExtra("sTo"); 
        m_sState = intent.getStringExtra("sState"); 
        
        // The four keys and their values become the JSON string that WebViewObject hands to
        // Message.html; a null extra is simply stored as absent by JSONObject.put.
        JSONObject cBody = new JSONObject();
        try
        {
			cBody.put("标题", m_sTitle);
			cBody.put("内容"  ,  m_sMessage);
			cBody.put("发送时间"  ,  m_sDate);
			cBody.put("发送人"  ,  m_sSender );
		}
        catch (JSONException e)
        {
			e.printStackTrace();
		}
		webViewObject = new WebViewObject(this, handler, R.id.baozhangWebView, cBody.toString(), "");
		webViewObject.m_sTitle = getString(resid);
		webViewObject.initWebView();
		webViewObject.webViewloadSDCardData("", "Message.html");
		
        // The fields are reset before the background fetch starts, so checkReplyType and onREDone
        // see m_bExtInfoLoaded false until the response arrives.
        clearMessageExtInfo();
        loadMessageExtInfo();

        doBindService();
        initAttaList();
        getPhotoLimit();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The cursor is closed and the service unbound after super.onDestroy; unbinding also drops
        // m_LocalService.
        closeCursor();
        
        doUnbindService();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
    	if(BPowerObject._DEBUG) ClientConst.logMsg("bpgmsg: BPGMsgDetailsActivity.onResume");
    	
        // Rebinds after onServiceDisconnected has cleared m_bIsBound; otherwise the guard in
        // doBindService makes this a no-op.
        doBindService();        
        super.onResume();
    }
	@Override
	public void onBackPressed()
	{
		// checkReplyType returns true when it has shown the confirmation dialog, in which case the
		// activity stays open and that dialog's button decides whether to finish.
		if(!checkReplyType()){
			super.onBackPressed();
		}
	}
    private void doBindService()
    {
    	if (!m_bIsBound)
    	{
    		Intent intent = new Intent(this, BPGMsgService.class);
    		bindService(intent, m_ServiceConnection, Context.BIND_AUTO_CREATE);
    		
    		m_bIsBound = true;
    	}
    }

    private void doUnbindService()
    {
    	if (m_bIsBound)
    	{
            unbindService(m_ServiceConnection);
            m_LocalService = null;
            
            m_bIsBound = false;
    	}
    }
    
    private void closeCursor()
    {
        if (m_cursor != null)
        {
        	m_cursor.close();
        }    	
    }
    
    private ServiceConnection m_ServiceConnection = new ServiceConnection()
    {
    	// Marks the message through the service only when the state from the intent is exactly
    	// "未读"; the event key is set only when one was passed, and the message ID is always set.
    	public void onServiceConnected(ComponentName className, IBinder service)
    	{
    		m_LocalService = ((BPGMsgService.LocalBinder)service).getService();
    		System.out.println("markMessage m_sState is " + m_sState);
    		if("未读".equals(m_sState))
    		{
    			UpdateMsgObj item = new UpdateMsgObj();
    			if(m_sMsgSong!=null)
    				item.setSongDaShiJian(m_sMsgSong);
    			item.setIds(m_sMsgID);
    			m_LocalService.markMessage(item, true);
    		}
            if(BPowerObject._DEBUG) ClientConst.logMsg("bpgmsg: BPGMsgDetailsActivity.onServiceConnected");
    	}

        public void onServiceDisconnected(ComponentName className)
        {
        	// This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
            if (m_LocalService != null)
            	m_LocalService = null;

            // Clearing the flag lets the next onResume bind again.
            m_bIsBound = false;

            if(BPowerObject._DEBUG) ClientConst.logMsg("bpgmsg: BPGMsgDetailsActivity.onServiceDisconnected");
        }
    };

    private TextView m_tvSender, m_tvDate, m_tvTitle,m_tvActionTitle;
    private TextView m_tvMessage;
    private EditText m_edTitle, m_edMessage;
	private Button m_btnReply, m_btnForward, m_btnDelete;
	
	private Button m_btnCamera, m_btnVideo;
	private Button m_btnOK, m_btnCancel;
	private LinearLayout m_layAction;
	
	private LinearLayout m_layAttachment;
	private Button m_btnViewAttach, m_btnDelAttach;
	private TextView m_tvAttachFileName;
	private Gallery m_galleryAttach;
	private ImageButton m_btnViewExtInfo ,m_btnViewExtPage;
	
    public String m_sReplyType = null, m_sFromSys = null, m_sRefTBD = null;
    public String m_sCustomProc = null, m_sCustomType = null;
    public String m_sAttaTypes = null, m_sRefVideoUrl = null;
    public String m_sRefUrl = null;
	public int m_nEventID = 0, m_nRefQryID = 0, m_nRefKeyVal = 0, m_nParentMsgID = 0;
	public double m_fLat = 0.0, m_fLong = 0.0;
	public boolean m_bExtInfoLoaded = false;
	
	/**
	 * Runs the reply or forward request on a worker thread and, once the server accepts it,
	 * records the combined reply and forward state locally and uploads attachments against the
	 * returned event.
	 */
	class SendMessageExecutor extends AndroidRPCThreadExecutor
	{
	    public String m_sNewTitle, m_sNewMessage;
	    private String m_sNewState, m_sAttaTypes;
	    
		public SendMessageExecutor(BPowerKernelWaitCallback iProc, int nFlags)
		{
			super(ClientKernel.getKernel(), BPGMsgDetailsActivity.this, iProc, nFlags);
		}
		
		@Override
		protected int internalRun()
		{
			BPowerPacket cReqPkt = new BPowerPacket();
			// nState encodes the new local state: 0 leaves it unchanged, 1 replied, 2 forwarded
			// and 3 both; nCode stays 57345 unless a reply packet comes back.
			int nState = 0, nCode = 57345;
			
			m_sNewState = "";
			// Adds a marker only if the state lacks it. For example, replying to a message whose
			// state is "已转发" gives "已回复;已转发" and nState 3, while replying to one already marked
			// "已回复" leaves the state string empty and nState 0.
			if(m_bIsReply)
			{
				cReqPkt.newFuncCall("通用信息管理器", "回复信息");
				if(!m_sState.contains("已回复"))
				{
					if(m_sState.contains("已转发"))
					{
						m_sNewState = "已回复;已转发";
						nState = 3;
					}
					else 
					{
						m_sNewState = "已回复";
						nState = 1;
					}
				}
			}
			else if(m_bIsForward)
			{
				cReqPkt.newFuncCall("通用信息管理器", "转发信息");
				if(!m_sState.contains("已转发"))
				{
					if(m_sState.contains("已回复"))
					{
						m_sNewState = "已回复;已转发";
						nState = 3;
					}
					else 
					{
						m_sNewState = "已转发";
						nState = 2;
					}
				}
			}
			else 
				return nCode;

			// The reply is addressed to the original sender and references the parent message ID,
			// so the server can link the two.
			m_sAttaTypes = GetAttachmentTypes();
			cReqPkt.addParam("sTo", m_sFrom);
			cReqPkt.addParam("sReceiver", m_sSender);
			cReqPkt.addParam("sTitle", m_sNewTitle);
			cReqPkt.addParam("sMessage", m_sNewMessage);
			cReqPkt.addParam("nParentMsgID", m_sMsgID);
			cReqPkt.addParam("sParentMsgState", m_sNewState);
			cReqPkt.addParam("sAttaTypes", m_sAttaTypes);
			

	        // The current GPS position and cell tower are read at send time and attached as the
	        // location of the reply or forward.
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
			// nCode becomes 0 whenever any reply packet arrives, even if the server's result is
			// non-zero; that result is kept in m_nTotalResult instead.
			if(cRetPkt != null)
			{
				m_nTotalResult = cRetPkt.getResultItem();
				// Local state and attachments are updated only when the server result is 0, and
				// attachments only when the server returned a non-empty event ID.
				if(m_nTotalResult == 0)
				{
					m_LocalService.markMessageState(m_sMsgID, nState);
					
					String sEventID = cRetPkt.getItemAsString("nEventID");
					if(sEventID.length() > 0)
						m_nTotalResult = SaveAttachments(sEventID);
				}
				nCode = 0;
			}
		
			return nCode;
		}
		
		/**
		 * Uploads each attachment that has no URL yet and stores the returned URL on it, so a
		 * later run skips items already sent. The first non-zero error code stops the loop and is
		 * returned, leaving later items unsent; 0 means all pending items were saved.
		 */
		protected int SaveAttachments(String sEventID)
		{
			StringBuffer sErrMsg = new StringBuffer();
			StringBuffer sURL = new StringBuffer();
			
			AttachInfor aItem;
			int iCount = m_cAttaAdapter.getCount();
			
			for(int i = 0; i < iCount; i++)
			{
				aItem = m_cAttaAdapter.getAttachItem(i);
				if(aItem.URL.equals(""))
				{
					// Text position and cell fields that fail to parse fall back to 0.0 or 0
					// rather than aborting the upload.
					m_nErrorCode = MobileWorkManager.SaveEventAttach(this, sEventID, "",
							aItem.Time, SysUtils.StrToDoubleDef(aItem.Lat, 0.0), SysUtils.StrToDoubleDef(aItem.Lng, 0.0), 
							SysUtils.StrToIntDef(aItem.Mnc, 0), SysUtils.StrToIntDef(aItem.Lac, 0), SysUtils.StrToIntDef(aItem.Cid, 0), 
							aItem.sFilePath, aItem.sFileType, "", 0L, sURL, sErrMsg);
					
					if(m_nErrorCode != 0)
						return m_nErrorCode;
					
					aItem.URL = sURL.toString();
				}
			}
			return 0;
		}
		
		/**
		 * Builds a semicolon-terminated list of distinct file types; for example two "图片" items
		 * and one "录像" give "图片;录像;". The check is a substring search on the list built so far, so
		 * a type contained in one already listed is not added again.
		 */
		protected String GetAttachmentTypes()
		{
			AttachInfor aItem;
			StringBuffer sTypes = new StringBuffer();
			
			int iCount = m_cAttaAdapter.getCount();
			
			for(int i = 0; i < iCount; i++)
			{
				aItem = m_cAttaAdapter.getAttachItem(i);
				if(sTypes.indexOf(aItem.sFileType) == -1)
					sTypes.append(aItem.sFileType).append(";");
			}
			
			return sTypes.toString();
		}
	}
	
	/**
	 * Fetches the message's extra fields with flag 2 and writes them straight into the activity's
	 * public fields; onREDone reads them afterwards.
	 */
	class GetMessageExtInfoExecutor extends AndroidRPCThreadExecutor
	{
        private String m_sMessageID;
 
		public GetMessageExtInfoExecutor(BPowerKernelWaitCallback iProc, int nFlags, String sMessageID)
		{
			super(ClientKernel.getKernel(), BPGMsgDetailsActivity.this, iProc, nFlags);
			// Copies the message ID when the executor is constructed; a null ID would throw here,
			// in the constructor.
			m_sMessageID = new String(sMessageID);
		}

		@Override
		protected int internalRun()
		{
			int nCode = 0;
			BPowerPacket cReqPkt = new BPowerPacket("通用信息管理器", "读取信息");
	    	
			cReqPkt.addParam("nMessageID", m_sMessageID);
			cReqPkt.addParam("dwFlags", 2);
	    	
			BPowerPacket cRetPkt = remoteCall(cReqPkt, false, 0);
			if(cRetPkt == null)
			{
				// No reply packet: the fields stay as clearMessageExtInfo left them and
				// m_bExtInfoLoaded stays false.
				nCode = 57345;
			}
			else
			{
				m_nTotalResult = cRetPkt.getResultItem();

				m_sReplyType	= cRetPkt.getItemAsString("sReplyType");
				m_sFromSys 		= cRetPkt.getItemAsString("sFromSys");
				m_sRefTBD 		= cRetPkt.getItemAsString("sRefTBD");
				
				m_sRefVideoUrl 	= cRetPkt.getItemAsString("sRefVideoUrl");
				m_sRefUrl 		= cRetPkt.getItemAsString("sRefUrl");
				m_sAttaTypes 	= cRetPkt.getItemAsString("sAttaTypes");
				
				m_nParentMsgID	= cRetPkt.getItemAsInt("nParentMsgID");
				m_nRefKeyVal	= cRetPkt.getItemAsInt("nRefKeyVal");
				m_nRefQryID		= cRetPkt.getItemAsInt("nRefQryID");
				m_nEventID		= cRetPkt.getItemAsInt("nEventID");
	            
	            	// Longitude and latitude are optional in the response; when the item index is
	            	// negative the value stays 0.0.
	            	m_fLat = m_fLong = 0.0;

					int i= cRetPkt.findItemIndex("fLong");
					if(i>=0)
						m_fLong = cRetPkt.getItemAsDouble(i);
					i= cRetPkt.findItemIndex("fLat");
					if(i>=0)
						m_fLat = cRetPkt.getItemAsDouble(i);
					
					// Set only after a reply packet has been read, which is what checkReplyType
					// and onREDone wait for.
					m_bExtInfoLoaded = true;
			}			

			return nCode;
		}
	}
	
	/**
	 * Shows a confirm or cancel dialog built from the messagedialog layout and returns true right
	 * away; deletion happens only if the user presses confirm.
	 */
	public boolean deleteMessageDialog()
	{
		View view = View.inflate(this, R.layout.messagedialog, null);        
		
		 final AlertDialog dialog;

		 Button message_confirm = (Button) view.findViewById(R.id.message_confirm);
		 Button message_cancel = (Button) view.findViewById(R.id.message_cancel);
		 
		 TextView message_tv=(TextView)view.findViewById(R.id.message_tv);
		 TextView message_title_tv=(TextView)view.findViewById(R.id.message_title_tv);
		 
		 
		 message_title_tv.setText("询问");
		 message_tv.setText("确定删除吗？");
		 
		 
		 dialog=PublicTools.showWebDialog(this, view);
		 
		 message_confirm.setOnClickListener(new View.OnClickListener()
         {       
             @Override
             public void onClick(View v)
             {
            	 // deleteMessage finishes the activity on success, and the dialog is dismissed
            	 // afterwards in either case.
            	 deleteMessage();
            	 dialog.dismiss();
                 	
             }
         });
		 
		 message_cancel.setOnClickListener(new View.OnClickListener()
	    {
	        
	         @Override
             public void onClick(View v)
             {
				 dialog.dismiss();

             }
	    }); 
		
	  
		 return true;
	}
	
	public boolean deleteMessage()
	{
		// Runs on the calling thread through the bound service; if the service has not connected
		// yet, the resulting exception is reported in the message box below.
		PublicTools.displayToast("正在删除消息,请稍候...");
	    try
		{
            // Returns false when the service reports a non-zero result or the call throws.
            if(m_LocalService.deleteMessage(m_sMsgID) != 0)
            {
            	PublicTools.displayLongToast("删除消息失败!");
            	return false;
            }
        }
	    catch (Exception e)
	    {
	        PublicTools.showMessage(this, e.toString(), "出错了");
	        return false;
		}
	    
	    PublicTools.displayToast("删除成功");
	    finish();
        return true;
	}
	
	/**
	 * Starts the send asynchronously and returns true as soon as the executor is launched, not
	 * when the server answers; the result arrives in onREDone or onREError. Returns false without
	 * sending when neither reply nor forward mode is set.
	 */
	public boolean doSendMessage(String detail)
	{
		boolean nResult = false;
		String sAction;
		SendMessageExecutor cExecutor = new SendMessageExecutor(this, 0);
      
		if(m_bIsReply)
		{
			cExecutor.setID(ID_REPLY);
			sAction = "回复";
		}
		else if(m_bIsForward)
		{
			cExecutor.setID(ID_FORWARD);
			sAction = "转发";
		}
		else
			return nResult;
			
		PublicTools.displayToast("正在" + sAction + "消息,请稍候...");
    	// The new title is always empty; only the typed text is sent as the message body.
    	cExecutor.m_sNewTitle = "";
    	cExecutor.m_sNewMessage = detail;
		cExecutor.start();
		
		return true;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The request code is the button's view ID, so each capture button maps to its own branch.
        if(requestCode == R.id.bpgmsg_details_btnCamera)
        {
	        if(data == null) return;
	
	        Uri uriphoto = data.getData();
	        Bitmap bmp = null;
	        // A photo is read from the returned file URI when there is one; otherwise the small
	        // bitmap in the "data" extra is used.
	        if (uriphoto != null)
	        	bmp = BitmapFactory.decodeFile(uriphoto.getPath());
	        else
	        {
	            Bundle extras = data.getExtras();
	            if (extras != null)
	            	bmp = (Bitmap) extras.get("data");
	        }
	        
	        if(bmp == null)
	        {
	        	PublicTools.displayLongToast("拍照失败，请检查你的相机！");
	        	return;
	        }
	        
	    	int width = bmp.getWidth();
	        int height = bmp.getHeight();
	        
	        // Scales by the smaller ratio so the picture fits inside the limits with its aspect
	        // ratio kept. For example, 1600x1200 with limits 480x800 gives ratios 0.3 and 0.667,
	        // so the scale is 0.3 and the result is 480x360.
	        float scaleWidth = ((float) m_nWidthLimit) / width;
	        float scaleHeight = ((float) m_nHeightLimit) / height;
	        float minscale = Math.min(scaleWidth, scaleHeight);
	        Matrix matrix = new Matrix();
	        matrix.postScale(minscale, minscale);
	
	        Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
	        
	        FileOutputStream outputStream = null;
	        try
	        {
	        	// The JPEG is written at quality 80 under dir_img with a generated name; if the
	        	// file cannot be opened, outputStream stays null and no attachment is added.
	        	String sPath = PublicTools.PATH_BPOWER + "dir_img/";
	        	m_sImageName = String.format("%s%s", PublicTools.genFileName(), ".jpg");
	        	m_sFullFileImageName = String.format("%s%s", sPath, m_sImageName);
	        	File out = new File(sPath, m_sImageName);
				outputStream = new FileOutputStream(out);
			} catch (FileNotFoundException e)
			{}
			
	        if (outputStream != null && resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream))
			{
	             // The attachment is added only if the file now exists on disk; its time field
	             // holds only the hour, minute and second.
	             if(!new File(m_sFullFileImageName).exists()) return;
	        	 	             
	             AttachInfor aItem = new AttachInfor();
	             
	             aItem.sFilePath = m_sFullFileImageName;
	             aItem.sFileName = m_sImageName;
	             aItem.sFileType = "图片";
	             SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");  
	             aItem.Time = formatter.format(new Date());  
	             
	             m_cAttaAdapter.addAttach(aItem);
			}
        }
        else if(requestCode == R.id.bpgmsg_details_btnVideo)
        {
        	if(data == null) return;
	
	        Uri uriVideo = data.getData();
	        if(uriVideo == null) return;
	        
	        // The picked video's file path is taken from the MediaStore DATA column of the first
	        // row, and the file is copied under dir_video with a generated .mp4 name.
	        Cursor cursor = getContentResolver().query(uriVideo, null, null, null, null);
	        if (cursor == null) return;
	        
	        m_sVideoName = String.format("%s%s", PublicTools.genFileName(), ".mp4");
	        m_sFullFileVideoName = String.format("%s%s", PublicTools.PATH_BPOWER + "dir_video/", m_sVideoName);
	        if (cursor.moveToNext())
	        	PublicTools.Copy(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)), m_sFullFileVideoName);

	    	// If there was no row or the copy failed, the target file does not exist and nothing
	    	// is added.
	    	if(!new File(m_sFullFileVideoName).exists()) return;
	    	
	    	AttachInfor aItem = new AttachInfor();
	        
	    	aItem.sFilePath = m_sFullFileVideoName;
	    	aItem.sFileName = m_sVideoName;
	    	aItem.sFileType = "录像";
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");  
            aItem.Time = formatter.format(new Date());  
                
            m_cAttaAdapter.addAttach(aItem);
        }
        
        // Selects the last attachment, which after a successful capture is the one just added;
        // with an empty adapter the method does nothing.
        enableAttachmentLayout(m_cAttaAdapter.getCount() - 1);
    }

    public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult)
    {
    	super.onREDone(cExec, nID, cResult);
    	
        switch(nID)
        {
        // A successful reply or forward closes the details screen.
        case ID_REPLY:
            PublicTools.displayToast("回复成功");
            finish();
			break;
        	
        case ID_FORWARD:
            PublicTools.displayToast("转发成功");
            finish();
            break;
            
        case ID_GET_EXT_INFO:
        	// The extra page is enabled only for a non-empty reference URL, and the extra query
        	// only for a non-zero query ID.
        	if(m_bExtInfoLoaded)
        	{
        		if(m_sRefUrl != null && m_sRefUrl.length() > 0)
        			m_bEnableExtPage = true;
        		
        		if(m_nRefQryID != 0)
        			m_bEnableExtQry = true;
        	}
       		break;
        	
        default:
        	break;
        }
    }
    
    @Override
    public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError)
    {
    	super.onREError(cExec, nID, nCode, sError);
    	
    	// Restores the editing controls only for reply or forward failures, and only when every
    	// one of these views is non-null.
    	if(nID != ID_GET_EXT_INFO && m_btnCamera != null && m_btnVideo != null
    			&& m_btnOK != null && m_btnCancel != null && m_layAttachment != null)
    	{
	       	m_btnCamera.setVisibility(View.VISIBLE);
	    	m_btnVideo.setVisibility(View.VISIBLE);
	    	
	       	m_btnOK.setVisibility(View.VISIBLE);
	    	m_btnCancel.setVisibility(View.VISIBLE);
	
			m_layAttachment.setEnabled(true);	    
    	}

		// error code 3: cancelled by the user
		if(BPowerRemoteExecutor.ERR_CANCELED == nCode)
    		PublicTools.displayToast("已取消");
    	else
    	{
		    String sAction = "";
		    // IDs outside the three known ones leave the action text empty in the toast.
		    switch(nID)
		    {
		    case ID_REPLY:
		    	sAction = "回复";
		    	break;
		    	
		    case ID_FORWARD:
		    	sAction = "转发";
		    	break;
		    	
		    case ID_GET_EXT_INFO:
		    	sAction = "获取关联信息";
		    	break;
		    }
		    // The executor's own cancel flag produces a cancel toast; any other failure shows the
		    // executor's error message after the action name.
		    if(cExec.isCanceled())
		    	PublicTools.displayToast("已取消" + sAction);
		    else
		    	PublicTools.displayToast(String.format("%s失败: %s", sAction, cExec.getErrorMessage()));
    	}
    }

	private void initAttaList()
	{
		m_cAttaAdapter = new EventAttachmentListViewAdapter(this, true);
	}
	
	/**
	 * Shows the attachment strip and selects the given index; with -1 it keeps the gallery's
	 * current selection, or the first item when none is selected. It does nothing when there are
	 * no attachments.
	 */
	private void enableAttachmentLayout(int selection)
	{
		if(m_cAttaAdapter.getCount() > 0)
		{
			m_layAttachment.setVisibility(View.VISIBLE);
			m_layAttachment.setEnabled(true);

			if(selection == -1)
			{
				int i = m_galleryAttach.getSelectedItemPosition();
				if(i == -1)
					i = 0;
				
				m_galleryAttach.setSelection(i);
			}
			else
				m_galleryAttach.setSelection(selection);
			
			int selectedItemPosition = m_galleryAttach.getSelectedItemPosition();
			
			// Shows the selected attachment's file name under the gallery.
			m_tvAttachFileName.setText(m_cAttaAdapter.getAttachItem(selectedItemPosition).sFileName);
		}
	}
    
    /**
     * Reads the width and height limits from the user properties; a missing or non-numeric value
     * throws and is turned into 0. It does nothing if there is no kernel.
     */
    private void getPhotoLimit()
    {
    	BPowerKernel cKernel = ClientKernel.getKernel();
    	if(cKernel != null)
    	{
    		try
    		{
    			m_nWidthLimit = Integer.valueOf(cKernel.getUserPropertyStr(getString(R.string.c001_photox)));
    			m_nHeightLimit = Integer.valueOf(cKernel.getUserPropertyStr(getString(R.string.c001_photoy)));
    		}
			catch (Exception e)
    		{
				m_nWidthLimit = 0;
				m_nHeightLimit = 0;
			}
    		
    		// If either limit is 0 the global resolution setting is tried next, and the parsed
    		// pair is saved back as the user properties so later calls read it directly.
    		if(m_nWidthLimit == 0 || m_nHeightLimit == 0)
    		{
        		int k;
        		String sParam = cKernel.getUserPropertyStr("全局参数.照片分辨率");
        		if(sParam != null && sParam.length() > 1)
        		{
        			// For example, "640x480" splits at the first 'x' into 640 and 480. If the
        			// parse fails, 0x0 is written back. If 'x' is missing or comes first, the
        			// default 480x800 is used.
        			k = sParam.indexOf('x');
        			if(k > 0)
	        		{
	            		try
	        			{
	        				m_nWidthLimit = Integer.valueOf(sParam.substring(0, k));
	        				m_nHeightLimit = Integer.valueOf(sParam.substring(k + 1));
	        			}
	    				catch (Exception e)
	    	    		{
	    					m_nWidthLimit = 0;
	    					m_nHeightLimit = 0;
	    				}
	            		
	            		cKernel.setUserPropertyStr(getString(R.string.c001_photox), String.valueOf(m_nWidthLimit));
	            		cKernel.setUserPropertyStr(getString(R.string.c001_photoy), String.valueOf(m_nHeightLimit));
	        		}
	        		else
	        		{
	        			m_nWidthLimit = 480;
	        			m_nHeightLimit = 800;
	        		}
        		}
        		else
        		{
        			// An empty setting, or one of a single character, also falls back to 480x800.
        			m_nWidthLimit = 480;
        			m_nHeightLimit = 800;
        		}
    		}
    	}
    }
    
    /**
     * Resets every extra-info field to its empty value, and m_bExtInfoLoaded to false, before a
     * new fetch.
     */
    public void clearMessageExtInfo()
    {
        m_bExtInfoLoaded = false;
        
        m_sReplyType = null;
        m_sFromSys = null;
        m_sRefTBD = null;
        
        m_sCustomProc = null;
        m_sCustomType = null;
        
        m_sAttaTypes = null;
        m_sRefVideoUrl = null;
        m_sRefUrl = null;
        
        m_nEventID = 0;
        m_nParentMsgID = 0;
        m_nRefQryID = 0;
        m_nRefKeyVal = 0;
        
        m_fLat = 0.0;
        m_fLong = 0.0;
    }
    
    public void loadMessageExtInfo()
    {
    	// The result is delivered to onREDone or onREError under ID_GET_EXT_INFO.
    	GetMessageExtInfoExecutor exec = new GetMessageExtInfoExecutor(this, 0, m_sMsgID);
    	exec.setID(ID_GET_EXT_INFO);
    	exec.start();
    }
    
	/**
	 * Returns true and shows a confirmation only when the extra info has loaded and marks the
	 * message as "必须回复"; pressing close finishes the activity, and cancel leaves it open.
	 */
	private boolean checkReplyType()
	{
		boolean bRet = false;
		
		if(m_bExtInfoLoaded && "必须回复".equals(m_sReplyType))
		{
			 AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			 dlg.setTitle("询问").setMessage("该信息要求必须回复，是否关闭？").setIcon(android.R.drawable.ic_menu_help)
			 .setPositiveButton("关闭", new DialogInterface.OnClickListener() 
			 {
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
			}).
			setNegativeButton("取消", null).create();
			 
			 dlg.show();
		     
		     bRet = true;
		}
		
		return bRet;
	}
}
