package bpower.mobile.w006200_report;
import android.database.Cursor;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class C001_ReportActivityOld extends BPowerRPCTabActivity 
implements AdapterView.OnItemSelectedListener, View.OnClickListener, GestureDetector.OnGestureListener, 
AdapterView.OnItemClickListener , View.OnTouchListener,
PullToRefreshListView.OnRefreshListener

{
	private Cursor m_cRepeatResult;
	private boolean m_isRepeatFlag;
	
	/**
	 * Runs the duplicate-event lookup near the current position on the RPC thread.
	 */
	class QueryRepeatExecutor extends AndroidRPCThreadExecutor{
		private int callThreadType = 0;
    	
		public QueryRepeatExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C001_ReportActivityOld.this, iProc, nFlags);
		}
		
		public void setCallId(int value){			
			this.callThreadType = value;
		}
    	
		@Override
		protected int internalRun(){

			return checkRepeat();
		}
		
		public int checkRepeat(){
			BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
	    	double lng = 0.0, lat = 0.0;
			if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)){
				lng = cGPSInfo.Longitude; 
				lat = cGPSInfo.Latitude;			
			}
	    	// Proceeds when either coordinate lies in (0, 360). When the GPS read fails, both stay
	    	// 0.0 and the query is skipped.
	    	if (!((lng > 0 && lng < 360) || (lat > 0 && lat < 360))) 
			{
				sendUserMessage(100, String.format("%s", "无法获取当前位置经纬度"), 0, 0);
    			return -1;
			}	
			// Formatting and then parsing drops milliseconds, so now and startTime are whole
			// seconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			String nowStr = sdf.format(new Date());
			Date now = null;
			try {
				now = sdf.parse(nowStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// only events reported within the last month
			Calendar rightNow = Calendar.getInstance();
	        rightNow.setTime(now);
	        rightNow.add(Calendar.MONTH,-1);
	        Date monthAgo = rightNow.getTime();
	        String startTime = sdf.format(monthAgo);
			// search a small box around the current position
			String sql = String.format("select 事件编号 as _id,事件编号,"
					+ "上报时间,经度,纬度,发生地点,业务子类型,对象类型,对象名称,事件描述,"
					+ "业务类型,内部环节,案件编号 from 事件台帐"
					+ " where (业务类型='%s' or 业务类型='%s' or 业务类型='%s') and (上报时间>='%s') and (经度>=%s and 经度<=%s) and (纬度>=%s and 纬度<=%s) and (内部环节='待接障')"
					,"交通管理设施","道路设施","公交设施",startTime,(lng-0.0004496)+"",(lng+0.0004496)+"",(lat-0.0004496)+"",(lat+0.0004496)+"");
			AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(), "", "事件台帐", null);
			
			BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
			cQryParam.SQL = sql;
			cQryParam.ReleaseType = 1;
			if (m_bCancel)
			{
				sendUserMessage(100, "获取事件台帐已被您取消", 0, 0); 	
				return -1;
			}
			int rc = remoteQuery(cQryParam, 30); 						
			// Checked again after the query, up to 30 waited, so a cancel during the wait discards
			// the result.
			if (m_bCancel)
			{
				sendUserMessage(100, "获取事件台帐已被您取消", 0, 0); 	
				return -1;
			}
			if (rc > 0)
			{
				// Only _id is kept. Finding any match sets m_isRepeatFlag and returns 0.
				m_cRepeatResult = cExport.query(new String[]
					{ "_id"});
				m_isRepeatFlag = true;
			}
			else if (rc == 0)
			{				
				sendUserMessage(100, String.format("附件无疑似重复案件"), 0, 0);
				return -1;
			}
			else 
			{
				PublicTools.logDebug("故障查询",
						String.format("获取事件台帐失败，原因：%s", cQryParam.ErrMsg));
				// The message code is offset by the call id, unlike the other messages, which use
				// 100.
				sendUserMessage(callThreadType + 100, String.format("获取事件台帐 失败，原因：%s"
						, cQryParam.ErrMsg), -1, 0);
				return 0;
			}			
			return 0;
		}
	}
}
