/*
 * Shows a pull-to-refresh list of records fetched from the remote server, choosing both the query
 * and the title from the host of the launching URI (calltype). onCreate, onRefresh, the checkbox
 * click and onActivityResult each build a QueryAreaOrTaskExecutor, give it a queryid and matching
 * ID, and start it. Its internalRun works off the UI thread and reports progress, results and
 * errors through sendUserMessage with what = queryid + 100. onREUser removes that offset and
 * passes the message to handleGui, which binds the returned Cursor to the list or shows the error;
 * m_bHideProgressDialog, set by onRefresh and cleared on each result, decides whether onREBegin
 * shows a progress dialog.
 */
package bpower.mobile.w009000_xuncha;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerExecProgDlg;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.w006200_report.C001_ViewImages;
import bpower.pulllistview.widget.PullToRefreshListView;

public class C020_QueryListOld extends BPowerRPCActivity 
                            implements View.OnClickListener,PullToRefreshListView.OnRefreshListener,AdapterView.OnItemClickListener{

	/**
	 * Receives the executor's user messages and undoes the +100 offset that internalRun adds:
	 * queryid 2 sent as 102 reaches handleGui as what=2, and the cancel message sent as 100
	 * arrives as what=0; arg1 carries the status, arg2 the row count and obj a Cursor or text.
	 */
	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		Message msgdata = new Message();
		msgdata.what = nWhat-100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		
		handleGui(msgdata);
	}
	
	/**
	 * Recomputes the title resource with the same calltype mapping as onCreate so the title can be
	 * rewritten with the row count; an unrecognised calltype falls back to the plan-list title.
	 */
	private void handleGui(Message message)
	{
		int resid = R.string.c020_app_name_queryjihualist;
		if("w009021".equals(calltype))
			resid = R.string.c020_app_name_queryjihualist;
		else if("w009022".equals(calltype))
			resid = R.string.c020_app_name_queryeventlist;
		else if("w009023".equals(calltype))
			resid = R.string.c020_qiandaodian;
		else if("w009047".equals(calltype))
			resid = R.string.c020_app_name_weifa_fankuichuli;
		else if("w009057".equals(calltype))
			resid = R.string.c020_app_name_yongdu_fankuichuli;
		else if("w009067".equals(calltype))
			resid = R.string.c020_app_name_manjiaotong_fankuichuli;
		else if("w009077".equals(calltype))
			resid = R.string.c020_app_name_luneitingche_fankuichuli;
		else if("w009080".equals(calltype))
			resid = R.string.c020_app_name_query_shujucaiji;
		else if("w009037".equals(calltype))
			resid = R.string.c020_app_name_anjianhecha;
		else if("w009081".equals(calltype))
			resid = R.string.c020_app_name_query_shujucaiji_jiapei;
		else if("w009087".equals(calltype))
			resid = R.string.c020_app_name_query_yinhuanzhenggai;
		
		// what 0 means the query was cancelled; 1 to 4 are queryids. arg1 0 carries a Cursor and
		// its row count, arg1 -1 an error text; progress messages (arg1 1) match neither branch
		// and are ignored here.
		switch (message.what) {
        case 0:
        	PublicTools.displayLongToast("查询已被取消");
        	finish();
        	break;
        case 1:
        case 2:
        case 3:
        case 4:
        	if(message.arg1==0)
        	{
        		int iCount = message.arg2;
        		// With bussforshort "-ABC" and 12 rows the title becomes the resource text
        		// followed by "-ABC(共12单)".
        		PublicTools.setActivityTitle(this, String.format("%s(共%d单)", 
        				getString(resid)+bussforshort,iCount));
        		
        		PullToRefreshListView querylist = 
        				(PullToRefreshListView)findViewById(R.id.c001_lvquerylist_dispatch);
        		// Listeners are attached each time a successful result arrives, so until the first
        		// result this class sets no refresh or item-click handler on the list.
        		querylist.setOnRefreshListener(this);
        		querylist.setOnItemClickListener(this);
        		
        		Cursor cursor = (Cursor) message.obj;
            	// Each result replaces the adapter with a new one wrapping the fresh Cursor, with
            	// calltype passed along.
            	C020_QueryListListAdapter adapter = 
            		new C020_QueryListListAdapter(C020_QueryListOld.this,cursor,false,calltype);
            		((PullToRefreshListView)findViewById(R.id.c001_lvquerylist_dispatch)).setAdapter(adapter);
            	
            	((PullToRefreshListView)findViewById(R.id.c001_lvquerylist_dispatch)).onRefreshComplete();
            	// Clearing the flag makes the next non-pull query (checkbox, return from a detail
            	// screen) show the progress dialog again.
            	m_bHideProgressDialog = false;
        	}
        	else if(message.arg1==-1)
        	{
        		((PullToRefreshListView)findViewById(R.id.c001_lvquerylist_dispatch)).onRefreshComplete();
            	m_bHideProgressDialog = false;
            	// On failure the title is reset to the plain resource text without a count, and
            	// the error text from obj is shown in a dialog.
            	PublicTools.setActivityTitle(this, resid);
        		
        		PublicTools.showMessage(this, (String) message.obj, "查询出错");
        	}
        	break;
		}
	}
	/**
	 * SQL text and table name from the launching intent; only queryid 1 uses them.
	 */
	private String m_sql="";
	private String m_table="";
	/**
	 * Host of the launching URI, normalised in onCreate; every branch in this class is chosen by
	 * it.
	 */
	private String calltype="";
	/**
	 * QueryType extra; when above 0 it also triggers reading the short-name extra and, for w009081
	 * rows, selects the follow-up screen in onItemClick.
	 */
	private int m_type;
	/**
	 * Gesture state for onTouchEvent: whether several fingers are down and the distance and
	 * polygon area measured when the extra finger landed.
	 */
	private boolean bMultiPoint = false;
	private float oldDist;
	private float oldarea;
	/**
	 * Title suffix of the form "-" plus the short name, or empty; tbussforshort keeps the raw
	 * value to forward to the next screen.
	 */
	private String bussforshort = "";
	private String tbussforshort = "";
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Extras are optional; without them m_sql, m_table and the suffix keep their initial
        // values and m_type stays 0.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
        	m_sql = bundle.getString("QueryCondition");
        	m_table = bundle.getString("QueryTable");
        	m_type = bundle.getInt("QueryType");
        	if(m_type>0)
        	{
        		bussforshort = bundle.getString("业户简称");
        		// A missing short-name extra becomes an empty suffix so titles never end with
        		// "null".
        		if(bussforshort!=null)
        		{
        			tbussforshort = bussforshort;
        			bussforshort = "-"+bussforshort;
        		}else{
        			bussforshort = "";
        		}
        	}
        }
        
        Uri uri = getIntent().getData(); 
        if(uri!=null)
        	calltype = uri.getHost();
        if(calltype!=null)
        {
        	// Host aliases of the form w019xxx are mapped to the matching w009xxx so all later
        	// checks handle them identically.
        	if("w019047".equals(calltype))
        		calltype = "w009047";
        	else if("w019047".equals(calltype))
        		calltype = "w009047";
        	else if("w019057".equals(calltype))
        		calltype = "w009057";
        	else if("w019067".equals(calltype))
        		calltype = "w009067";
        	else if("w019077".equals(calltype))
        		calltype = "w009077";
        	else if("w019087".equals(calltype))
        		calltype = "w009087";
        }
        	
        int resid = R.string.c020_app_name_queryjihualist;
        int callThreadType = 1;
        
        if("w009021".equals(calltype))
			resid = R.string.c020_app_name_queryjihualist;
		else if("w009022".equals(calltype))
			resid = R.string.c020_app_name_queryeventlist;
		else if("w009023".equals(calltype))
			resid = R.string.c020_qiandaodian;
		else if("w009047".equals(calltype))
			resid = R.string.c020_app_name_weifa_fankuichuli;
		else if("w009057".equals(calltype))
			resid = R.string.c020_app_name_yongdu_fankuichuli;
		else if("w009067".equals(calltype))
			resid = R.string.c020_app_name_manjiaotong_fankuichuli;
		else if("w009077".equals(calltype))
			resid = R.string.c020_app_name_luneitingche_fankuichuli;
		else if("w009080".equals(calltype))
			resid = R.string.c020_app_name_query_shujucaiji;
		else if("w009037".equals(calltype))
			resid = R.string.c020_app_name_anjianhecha;
		else if("w009081".equals(calltype))
			resid = R.string.c020_app_name_query_shujucaiji_jiapei;
		else if("w009087".equals(calltype))
			resid = R.string.c020_app_name_query_yinhuanzhenggai;
		
		// Only w009081 gets the short-name suffix in its initial title; the others get it once
		// handleGui rewrites the title.
		if("w009081".equals(calltype))
		{
			String title = getResources().getString(resid)+bussforshort;
			PublicTools.setActivityLayout(this, R.layout.c001_querylist_dispatch,title);
		}else{
			PublicTools.setActivityLayout(this, R.layout.c001_querylist_dispatch,resid);
		}
		
		// The checkbox selects, in queryid 2, between records that do or do not have a repair
		// attachment.
		CheckBox chk = (CheckBox)findViewById(R.id.c001_chkyichuli);
		chk.setOnClickListener(this);
        // The activity itself is the callback, so onREBegin and onREUser receive this executor's
        // events.
        QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this,0);
        
        // queryid 1 runs the caller's SQL on the caller's table, 2 builds the event SQL here with
        // the user's area filter, 4 lists rectification items for the user's organisation. A
        // calltype in none of these lists keeps 1 but with no table or SQL set.
        if("w009021".equals(calltype) || "w009022".equals(calltype)||"w009023".equals(calltype)||
        		"w009080".equals(calltype)||"w009081".equals(calltype))
        {
	        callThreadType = 1;
	        cExecutor.setParam("table", m_table);
	        cExecutor.setParam("sql", m_sql);
        }else if("w009047".equals(calltype) ||"w009057".equals(calltype)||
        		"w009067".equals(calltype)||"w009077".equals(calltype))
        {
        	callThreadType = 2;
        	// The checkbox is made visible here only for the four event types whose query reads
        	// it.
        	chk.setVisibility(View.VISIBLE);
        }else if("w009037".equals(calltype))
        {
        	callThreadType = 2;
        }else if("w009087".equals(calltype))
        {
        	callThreadType = 4;
        }
        
        // The same number is used as the executor ID and as the queryid that picks the branch in
        // internalRun.
        cExecutor.setParam("queryid", callThreadType);
        cExecutor.setID(callThreadType);
        cExecutor.start();
    }
	@Override
	public void onClick(View v) {
		// Re-runs queryid 2, whose SQL reads isChuli() when built, so the new checkbox state flips
		// the repair-attachment filter.
		if(v.getId()==R.id.c001_chkyichuli)
		{
			QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this,0);
			cExecutor.setID(2);
			cExecutor.setParam("queryid", 2);
			cExecutor.start();
		}
	}
	
	/**
	 * Read from internalRun while it builds the queryid 2 SQL.
	 */
	private boolean isChuli()
	{
		CheckBox cBox = (CheckBox)findViewById(R.id.c001_chkyichuli);
		return cBox.isChecked();
	}
	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		// The progress dialog is tied to the running executor; it is skipped during
		// pull-to-refresh, where the list header already shows progress.
		if(!m_bHideProgressDialog)
        {
        	String sTitle = "请稍候...";
        	String sMsg = "正在查询数据...";
        	BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(this,cExec,sTitle,sMsg,true);
        	cProgDlg.show();
        }
	}

	@Override
	public void onRefresh() {
		// Set before starting so onREBegin suppresses the dialog; handleGui clears it when the
		// result or error arrives.
		m_bHideProgressDialog = true;
		// Repeats onCreate's calltype-to-queryid mapping but leaves the checkbox untouched.
		int callThreadType = 1;
		QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this,0);
		if("w009047".equals(calltype) ||"w009057".equals(calltype)||
        		"w009067".equals(calltype)||"w009077".equals(calltype)||
        		"w009037".equals(calltype))
		{
			callThreadType = 2;
		}else if("w009021".equals(calltype) || "w009022".equals(calltype)
				||"w009023".equals(calltype)
				||"w009080".equals(calltype)||"w009081".equals(calltype))
		{
			callThreadType = 1;
	        cExecutor.setParam("table", m_table);
	        cExecutor.setParam("sql", m_sql);
		}else if("w009087".equals(calltype))
		{
			callThreadType = 4;
		}
		
		cExecutor.setParam("queryid", callThreadType);
		cExecutor.setID(callThreadType);
		cExecutor.start();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent.getId()==R.id.c001_lvquerylist_dispatch)
		{
			LinearLayout ll = (LinearLayout)view;
			TextView txtdata = (TextView)ll.findViewById(R.id.c001_txtdata);
			// The row's data TextView holds the record's fields joined by "#"; which index holds
			// what depends on the columns of the query that produced the list.
			String[] QueryData = txtdata.getText().toString().split("#");
			
			if("w009022".equals(calltype))
        	{
				// Event list rows open the event screen read-only under the fixed host w009030.
				Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_EventActivity", 
	            		Uri.parse(String.format("calltype://%s", "w009030")));
	            intent.putExtra("QueryData", QueryData);
	            intent.putExtra("ReadOnly", true);
	            startActivity(intent);   
        	}else if("w009023".equals(calltype))
        	{
	        	String[] arrayurl = new String[1];
	    		String[] arrayfile = new String[1];
	    		// Index 5 is used as the image URL and index 1 names the cached file, so
	    		// QueryData[1] "A7" gives ImagesPath + "A7.jpg".
	    		arrayurl[0] = QueryData[5];
	    		arrayfile[0] = String.format("%s%s.jpg", ImagesPath, QueryData[1]);
	    		
	    		Intent intentViewImage = new Intent(this,C001_ViewImages.class);
	    		intentViewImage.putExtra("url", arrayurl);
	    		intentViewImage.putExtra("file", arrayfile);
	    		intentViewImage.putExtra("position", 0);
	    		intentViewImage.putExtra("count", 1);
	        		
	    		startActivity(intentViewImage);
        	}else if("w009047".equals(calltype) ||"w009057".equals(calltype)||
	        		"w009067".equals(calltype)||"w009077".equals(calltype)||
	        		"w009037".equals(calltype)||"w009080".equals(calltype)||
	        		"w009087".equals(calltype))
	        {
	            // Editable detail screens are started for a result, with the list's view id as
	            // request code, so onActivityResult can reload the list.
	            Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_EventActivity", 
	            		Uri.parse(String.format("calltype://%s", calltype)));
	            intent.putExtra("QueryData", QueryData);
	            intent.putExtra("ReadOnly", false);
	            startActivityForResult(intent,R.id.c001_lvquerylist_dispatch);
	        }else if("w009081".equals(calltype))
	        {
	        	// With m_type 0 the row opens another query screen; the first two fields are split
	        	// on "!@!" and the part after it is sent, so "ID!@!123" passes "123". A field
	        	// without the separator throws at index 1.
	        	if(m_type==0)
	        	{
					Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_QueryMainOld", 
		            		Uri.parse(String.format("calltype://%s", "w009091")));
		            intent.putExtra("QueryID",QueryData[0].split("!@!")[1]);
		            intent.putExtra("业户简称",QueryData[1].split("!@!")[1]);
		            
		            startActivity(intent);
	        	}else if(m_type>0)
	        	{
	        		Intent intent = new Intent("bpower.mobile.w009000_xuncha.C020_EventActivity", 
		            		Uri.parse(String.format("calltype://w00%s", String.valueOf(9080+m_type))));
		            intent.putExtra("QueryData", QueryData);
		            intent.putExtra("ReadOnly", false);
		            intent.putExtra("业户简称", tbussforshort);
		            startActivityForResult(intent,R.id.c001_lvquerylist_dispatch);
	        	}       
	        }  
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// At most ten pointers are copied into the coordinate arrays used for the polygon area.
		final int MAX_TOUCHPOINTS = 10;
		int iPoints = event.getPointerCount();
		if (iPoints > MAX_TOUCHPOINTS) iPoints = MAX_TOUCHPOINTS;
		Float[] aTouchPoints_X = new Float[iPoints];
		Float[] aTouchPoints_Y = new Float[iPoints];
		for (int i = 0; i < iPoints; i++) {
			aTouchPoints_X[i] = event.getX(i);
			aTouchPoints_Y[i] = event.getY(i);
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			// When an extra finger lands, the distance and, with three or more fingers, the
			// polygon area are recorded as the baseline for ACTION_MOVE.
			oldDist = PublicTools.spacing(event);
			if(iPoints>2)
				oldarea = PublicTools.area_of_polygon(iPoints, aTouchPoints_X, aTouchPoints_Y);
			bMultiPoint = true;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// Lifting any one finger ends the multi-finger gesture, so later moves are ignored
			// until another finger lands.
			bMultiPoint = false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// The area comparison needs three or more fingers; with oldarea 5000 and newarea 4100
			// the drop of 900 exceeds 800 and the screen closes.
			if (bMultiPoint && iPoints>2)
			{
				PublicTools.spacing(event);
				float newarea = PublicTools.area_of_polygon(iPoints, aTouchPoints_X, aTouchPoints_Y);
				
				// A multi-finger pinch that shrinks the touched area leaves the screen
				if(800<oldarea-newarea)
				{
		        	super.onBackPressed();
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE: {
			break;
		}
		}
		// Every touch event is reported as consumed.
		return true;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(getResources().getConfiguration().orientation!=  
                Configuration.ORIENTATION_LANDSCAPE){  
			int orientation = getResources().getConfiguration().orientation;
		}
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the detail screens started in onItemClick are handled; code 20 reloads
		// the list for queryid 2 or 4, code 21 only for queryid 2.
		switch (requestCode) {
		case R.id.c001_lvquerylist_dispatch:
			if(resultCode==20){
				if("w009047".equals(calltype) ||"w009057".equals(calltype)||
		        		"w009067".equals(calltype)||"w009077".equals(calltype)||
		        		"w009037".equals(calltype))
				{
					int callThreadType = 2;
					// The reload does not set m_bHideProgressDialog, so onREBegin shows the
					// progress dialog.
					QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this,0);
					cExecutor.setID(callThreadType);
					cExecutor.setParam("queryid", callThreadType);
			        cExecutor.start();
				}else if("w009087".equals(calltype))
				{
					int callThreadType = 4;
					QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this,0);
					cExecutor.setID(callThreadType);
					cExecutor.setParam("queryid", callThreadType);
			        cExecutor.start();
				}
			}else if(resultCode==21){
				if("w009047".equals(calltype) ||"w009057".equals(calltype)||
		        		"w009067".equals(calltype)||"w009077".equals(calltype)||
		        		"w009037".equals(calltype))
				{
					int callThreadType = 2;
					QueryAreaOrTaskExecutor cExecutor = new QueryAreaOrTaskExecutor(this,0);
					cExecutor.setID(callThreadType);
					cExecutor.setParam("queryid", callThreadType);
			        cExecutor.start();
				}
			}
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Folder under PublicTools.PATH_BPOWER where viewed images are stored under "<id>.jpg".
	 */
	private static final String ImagesPath = new StringBuilder(String.valueOf(PublicTools.PATH_BPOWER)).append("dir_img/").toString();
	/**
	 * Worker that runs one remote query: the caller sets its parameters and ID, then calls
	 * start(), and internalRun reads them on the worker thread.
	 */
	class QueryAreaOrTaskExecutor extends AndroidRPCThreadExecutor 
	{
		/**
	     * 构造函数。
	     * @param iProc 调用结果回调接口。
	     * @param nFlags 附加参数标记。
	     */
	    public QueryAreaOrTaskExecutor(BPowerKernelWaitCallback iProc,int nFlags) 
	    {
	        // Binds the executor to the client kernel and this activity, with iProc receiving the
	        // begin and user-message callbacks.
	        super(ClientKernel.getKernel(),C020_QueryListOld.this, iProc, nFlags);
	    }
	    private String m_sQueryCondition;
	    private String m_stable;
	    private String m_param;
	    /**
	     * "sql", "table" and "param" fill the matching fields; any other key is ignored.
	     */
	    public void setParam(String kkey, String vvalue) 
	    {
	    	if("sql".equals(kkey))
	    		m_sQueryCondition = vvalue;
	    	else if("table".equals(kkey))
	    		m_stable = vvalue;
	    	else if("param".equals(kkey))
	    		m_param = vvalue;
		}
		private int callThreadType;
		/**
		 * Only "queryid" is accepted; it picks the switch branch in internalRun.
		 */
		public void setParam(String kkey, int vvalue) 
		{
			if("queryid".equals(kkey))
				callThreadType = vvalue;
		}
		@Override
		protected int internalRun() {
			try {
				switch(callThreadType)
				{
					case 1: {
						if(ClientKernel.getKernel()!=null)
						{
							PublicTools.logDebug("故障查询", String.format("正在查询%s...",m_stable));
				            sendUserMessage(callThreadType+100, String.format("正在查询%s...",m_stable),1,0);
		
				            AndroidDatasetExport cExport = new AndroidDatasetExport(
				            		C020_QueryListOld.this,"",m_stable,null);
				            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
				            
				            cQryParam.SQL = m_sQueryCondition;
				            // Each query's result is written into the AndroidDatasetExport passed
				            // to BPowerQueryParam, and the Cursor is later read back from that
				            // export.
				            cQryParam.ReleaseType = 1;  
				              
							if(m_bCancel)
				            {
				                sendUserMessage(100,"",0,0);
				                return -1;
				            }
							
							// A negative count is treated as failure and ErrMsg is reported; zero
							// rows still counts as success and yields an empty list.
							int icount = remoteQuery(cQryParam,30);
							
							if(m_bCancel)
				            {
				                sendUserMessage(100,"",0,0);
				                return -1;
				            }
		
							if(icount>-1)
							{
					            PublicTools.logDebug("故障查询", String.format("查询%s完成",m_stable));
					            // The Cursor from the export goes in obj and its row count in
					            // arg2, which handleGui shows in the title.
					            sendUserMessage(callThreadType+100, cExport.query(new String[]{"_id"}),0,cExport.getRowCount());
							}else{
								PublicTools.logDebug("故障查询", String.format("查询%s失败，原因：%s",m_stable,cQryParam.ErrMsg));
								sendUserMessage(callThreadType+100, String.format("查询%s失败，原因：%s",m_stable,cQryParam.ErrMsg),-1,0);
							}
						}}
						break;
					// The SQL is assembled in order: the base select for calltype, the
					// repair-attachment filter, the user's area filter, then ordering or a GPS
					// box.
					case 2: {
						if(ClientKernel.getKernel()!=null)
						{
							StringBuffer sParam = new StringBuffer();
							
							if("w009047".equals(calltype))
							{
								sParam.append("select a.违法电脑编号,a.违法编号,a.事件id,").
								append("a.一级区域,a.二级区域,a.道路名称,a.违法行为,a.当事人,a.当事人电话,a.违法日期,a.当前处理环节,a.对象编号,a.对象类型,").
								append("a.上报部门,a.上报人,a.上报时间,a.承办部门,a.承办人,a.承办时间,a.处理意见,a.管理辖区,a.超时时间 ").
								append(" from 违法案件 a inner join 事件台帐 c on a.事件id=c.事件编号").
								append(" where (c.状态='处理中') ");
								m_stable = "违法案件";
							}else if("w009057".equals(calltype))
							{
								sParam.append("select a.拥堵电脑编号,a.拥堵编号,a.事件id,").
								append("a.一级区域,a.二级区域,a.道路名称,a.拥堵描述,a.当事人,a.当事人电话,a.拥堵日期,a.当前处理环节,").
								append("a.上报部门,a.上报人,a.上报时间,a.承办部门,a.承办人,a.承办时间,a.处理意见,a.管理辖区,a.超时时间 ").
								append(" from 拥堵报告 a  inner join 事件台帐 c on a.事件id=c.事件编号").
								append(" where (c.状态='处理中') ");
								m_stable = "拥堵报告";
							}else if("w009067".equals(calltype))
							{
								sParam.append("select a.拥堵电脑编号,a.拥堵编号,a.事件id,").
								append("a.一级区域,a.二级区域,a.道路名称,a.拥堵描述,a.当事人,a.当事人电话,a.拥堵日期,a.当前处理环节,").
								append("a.上报部门,a.上报人,a.上报时间,a.承办部门,a.承办人,a.承办时间,a.处理意见,a.管理辖区,a.超时时间 ").
								append(" from 慢行交通 a  inner join 事件台帐 c on a.事件id=c.事件编号").
								append(" where (c.状态='处理中') ");
								m_stable = "慢行交通";
							}else if("w009077".equals(calltype))
							{
								sParam.append("select a.电脑编号,a.拥堵编号,a.事件id,").
								append("a.一级区域,a.二级区域,a.道路名称,a.拥堵描述,a.当事人,a.当事人电话,a.拥堵日期,a.当前处理环节,").
								append("a.上报部门,a.上报人,a.上报时间,a.承办部门,a.承办人,a.承办时间,a.处理意见,a.管理辖区,a.超时时间, ").
								append("a.车牌号,a.咪表号,a.停车时间 ").
								append(" from 路内停车 a  inner join 事件台帐 c on a.事件id=c.事件编号").
								append(" where (c.状态='处理中') ");
								m_stable = "路内停车";
							}else if("w009037".equals(calltype))
							{
								sParam.append("select ").
								append(C020_QueryListOld.this.getString(R.string.c020_queryshijianfields)).
								append(" from 事件台帐").
								append(" where ").
								append(" (需要核查=1) and (状态='已处理') and (业务类型<>'公交设施') ");
								
								m_stable = "事件台帐";
								
							}
							
							// The attachment subquery refers to alias a, which only the joined
							// queries define, so it is skipped for w009037.
							if(!"w009037".equals(calltype))
							{
								if(isChuli())
									sParam.append(" and (a.事件id in (select b.事件id from 事件附件台帐 b where a.事件id=b.事件id and b.环节='修复')) ");
								else
									sParam.append(" and (a.事件id not in (select b.事件id from 事件附件台帐 b where a.事件id=b.事件id and b.环节='修复')) ");	
							}
							
							if("w009047".equals(calltype) ||"w009057".equals(calltype)||
					        		"w009067".equals(calltype)||"w009077".equals(calltype)||
					        		"w009037".equals(calltype))
							{
								PublicTools.logDebug("故障查询","正在获取管理辖区...");
					            sendUserMessage(callThreadType+100,"正在获取管理辖区...",1,0);
								
								// The row for the login IMSI gives the user's area in column 1;
								// MaxRows 1 keeps just the first match.
								String sql = String.format(
										"select 序号,辖区,IMSI from 移动设备用户列表 where (IMSI='%s')", ClientConst.getLoginIMSI());
					
					            AndroidDatasetExport cExport = new AndroidDatasetExport(
					            		C020_QueryListOld.this,"","移动设备用户列表",null);
					            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					            
					            cQryParam.SQL = sql;
					            cQryParam.ReleaseType = 1; 
					            cQryParam.MaxRows = 1;
					            
								if(m_bCancel)
					            {
					                sendUserMessage(100,"",0,0);
					                return -1;
					            }
								
								int icount = remoteQuery(cQryParam,30);
			
								// No row for this IMSI (count 0) is also reported as failure,
								// using ErrMsg as the reason.
								if(icount>0)
								{
									Cursor cur = cExport.query(null);
									cur.moveToFirst();
									String sArea = cur.getString(1);
									
									// A null or empty area stops the query with an error message
									// and returns -1.
									if(sArea==null)
									{
										PublicTools.logDebug("故障查询","个人管理辖区没有配置，请与系统管理员联系!");
							            sendUserMessage(callThreadType+100,"个人管理辖区没有配置，请与系统管理员联系!",-1,0);
							            return -1;
									}
									if("".equals(sArea))
									{
										PublicTools.logDebug("故障查询","个人管理辖区没有配置，请与系统管理员联系!");
							            sendUserMessage(callThreadType+100,"个人管理辖区没有配置，请与系统管理员联系!",-1,0);
							            return -1;
									}
									
									// The w009037 query reads 事件台帐 without an alias, so the area
									// column is unqualified there.
									if(!"w009037".equals(calltype))
									{
										String s = String.format(" and (c.管理辖区='%s') ",sArea);
										sParam.append(s);
									}else{
										String s = String.format(" and (管理辖区='%s') ",sArea);
										sParam.append(s);
									}
								}else{
									PublicTools.logDebug("故障查询",String.format("查询管理辖区失败，原因：%s",cQryParam.ErrMsg));
									sendUserMessage(callThreadType+100,String.format("查询管理辖区失败，原因：%s",cQryParam.ErrMsg),-1,0);
									return -1;
								}
							}
							
							String sql;
							if(!"w009037".equals(calltype))
							{
								sParam.append(" order by a.事件id desc");
								sql = sParam.toString();
							}
							else{
								BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
								// If no GPS fix is available both coordinates stay 0 and the query
								// is ordered by event number instead of being boxed.
								double lng=0,lat=0;
								if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)==true)
								{
									lng = cGPSInfo.Longitude;
									lat = cGPSInfo.Latitude;
								}
								if((lng>0 && lng<360) || (lat>0 && lat<360))
								{
									// The four %s placeholders are left literal here and filled by
									// String.format below.
									sParam.append(" and (经度>%s and 经度<%s) and (纬度>%s and 纬度<%s)");
								}else{
									sParam.append(" order by 事件编号 desc");
								}
								sql = sParam.toString();
								if((lng>0 && lng<360) || (lat>0 && lat<360))
								{
									// search box around the current position
									double mm = 0.002248;
									// With lng 114.000000 the box runs from 113.997752 to
									// 114.002248; latitude uses the same half-width.
									double tlng = lng-mm;
									double blng = lng+mm;
									
									double tlat = lat-mm;
									double blat = lat+mm;
									sql =String.format(sParam.toString(), 
											String.valueOf(tlng),
											String.valueOf(blng),
											String.valueOf(tlat),
											String.valueOf(blat));
								}
							}
							PublicTools.logDebug("故障查询", String.format("正在查询%s...",m_stable));
				            sendUserMessage(callThreadType+100, String.format("正在查询%s...",m_stable),1,0);
		
				            AndroidDatasetExport cExport = new AndroidDatasetExport(
				            		C020_QueryListOld.this,"",m_stable,null);
				            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
				            
				            // The final SQL replaces any condition set through setParam.
				            m_sQueryCondition = sql;
				            cQryParam.SQL = m_sQueryCondition;
				            cQryParam.ReleaseType = 1;  
				              
							if(m_bCancel)
				            {
				                sendUserMessage(100,"",0,0);
				                return -1;
				            }
							
							int icount = remoteQuery(cQryParam,30);
							
							if(m_bCancel)
				            {
				                sendUserMessage(100,"",0,0);
				                return -1;
				            }
		
							if(icount>-1)
							{
					            PublicTools.logDebug("故障查询", String.format("查询%s完成",m_stable));
					            sendUserMessage(callThreadType+100, cExport.query(new String[]{"_id"}),0,cExport.getRowCount());
							}else{
								PublicTools.logDebug("故障查询", String.format("查询%s失败，原因：%s",m_stable,cQryParam.ErrMsg));
								sendUserMessage(callThreadType+100, String.format("查询%s失败，原因：%s",m_stable,cQryParam.ErrMsg),-1,0);
							}
						}}
						break;
					// Runs m_param through MobileDataProvider.queryDb, using server and method
					// names from string resources, and sends m_mdp.getCursor() with icount as the
					// row count.
					case 3: {
						if(m_bCancel)
			            {
			                sendUserMessage(100,"",0,0);
			                return -1;
			            }
						StringBuffer sErrMsg = new StringBuffer();
						MobileDataProvider m_mdp = new MobileDataProvider(C020_QueryListOld.this);
						int icount = m_mdp.queryDb(this,
												C020_QueryListOld.this.getString(R.string.law_rpc_sever_querymanager),
												C020_QueryListOld.this.getString(R.string.law_rpc_getdata),
												m_param,
												726, sErrMsg);
			            if (icount > -1) {
			            	PublicTools.logDebug("故障查询",String.format("查询%s完成",m_param));
				            sendUserMessage(callThreadType+100, m_mdp.getCursor(),0,icount);
			            }else {
			            	PublicTools.logDebug("故障查询", String.format("查询%s失败，原因：%s",m_param,sErrMsg));
							sendUserMessage(callThreadType+100, String.format("查询%s失败，原因：%s",m_param,sErrMsg),-1,0);
			            }
						
					}
					break;
					case 4: {
						if(ClientKernel.getKernel()!=null)
						{
							m_stable = "事件台帐";
							PublicTools.logDebug("故障查询", String.format("正在查询%s...",m_stable));
				            sendUserMessage(callThreadType+100, String.format("正在查询%s...",m_stable),1,0);
		
				            AndroidDatasetExport cExport = new AndroidDatasetExport(
				            		C020_QueryListOld.this,"",m_stable,null);
				            BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
				            // Only the part after the last dot of the user's organisation is kept,
				            // so "a.b.StationX" gives "StationX"; a value with no dot, or whose
				            // only dot is at index 0, is used whole.
				            String sOrg = ClientKernel.getKernel().getUserOrg();
				    		if(sOrg.indexOf(".")>0){
				    			sOrg = sOrg.substring(sOrg.lastIndexOf(".")+1);
				    		}
				    		StringBuffer sParam = new StringBuffer();
				    		sParam.append("select 事件编号,事件编号,内部环节意见,").
							append("一级区域,二级区域,对象名称,发生地点,事件描述,上报人,上报时间 ").
							append(" from 事件台帐").
							append(" where (业务类型='客运场站整改' and 对象名称='"+sOrg+"' and 内部环节='待整改') ");
				            
				            // The organisation name is inserted into the SQL text as a quoted
				            // literal.
				            cQryParam.SQL = sParam.toString();
				            cQryParam.ReleaseType = 1;  
				              
							if(m_bCancel)
				            {
				                sendUserMessage(100,"",0,0);
				                return -1;
				            }
							
							int icount = remoteQuery(cQryParam,30);
							
							if(m_bCancel)
				            {
				                sendUserMessage(100,"",0,0);
				                return -1;
				            }
		
							if(icount>-1)
							{
					            PublicTools.logDebug("故障查询", String.format("查询%s完成",m_stable));
					            sendUserMessage(callThreadType+100, cExport.query(new String[]{"_id"}),0,cExport.getRowCount());
							}else{
								PublicTools.logDebug("故障查询", String.format("查询%s失败，原因：%s",m_stable,cQryParam.ErrMsg));
								sendUserMessage(callThreadType+100, String.format("查询%s失败，原因：%s",m_stable,cQryParam.ErrMsg),-1,0);
							}
						}}
						break;
				}
			} catch (Exception e) {
				PublicTools.logDebug("C020_QueryList", String.format("远程调用异常，原因：%s", e.getMessage()));
				 sendUserMessage(callThreadType+100, String.format("远程调用异常，原因：%s", e.getMessage()),-1,0);
			}
			return 0;
		}
		
	}
}
