/*
 * Lists active enforcement officers grouped by organisation, so the user can choose an
 * organisation and then one of its officers, or type a phone or name fragment instead. onCreate
 * starts GetManListExecutor. Its internalRun clears the two shared lists and runs the remote
 * query, and onRowFinish then fills both lists one row at a time. When the request completes,
 * onREDone binds the organisation spinner, and each organisation selection refills the name
 * spinner from the matching group. Both query buttons open C010_StaffQryResultActivityOld with
 * different extras.
 */
package bpower.mobile.w006053_staffmng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.MemoryDatasetExport;
import bpower.mobile.packet.MemoryDatasetWalk;
import bpower.mobile.packet.PacketDBFieldValue;
import bpower.mobile.packet.PacketDBValueList;
import bpower.mobile.packet.PacketDatasetExport;

import java.util.ArrayList;

/**
 * 执法人员查询条件界面
 */
public class C009_StaffQryCndActivityOld extends BPowerRPCActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener {

	//常量定义
	private final static int					ID_GETMANLIST					= 902;				

	//其他变量
	private ArrayList<String>					m_OrgList						= null;				//执法单位
	/**
	 * Parallel to m_OrgList: entry i holds the officer names of organisation i, so both lists must
	 * always grow together.
	 */
	private ArrayList<ArrayList<String>>		m_PoliceList					= null; 			//执法人员

	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		PublicTools.setActivityLayout(this, R.layout.c009_staff_qry_cond, getString(R.string.c009_app_name));		
		
		m_OrgList = new ArrayList<String>();
		m_PoliceList = new ArrayList<ArrayList<String>>();
		// The query result arrives later through onREDone, so the spinners stay empty until then.
		getPoliceAndOrg();
		
		Button btnQuery = (Button) findViewById(R.id.c009_query);
		btnQuery.setOnClickListener(this);
		Button btnQuery1 = (Button) findViewById(R.id.c009_query1);
		btnQuery1.setOnClickListener(this);	
	}

	/**
	 * 获取执法人员和单位列表
	 */
	private void getPoliceAndOrg() {
		GetManListExecutor cExecutor = new GetManListExecutor(this,0);
		cExecutor.setID(ID_GETMANLIST);
		cExecutor.start();
	}

	/**
	 * 设置单位下拉列表
	 */
	private void setManList() {
	
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, m_OrgList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(R.id.c009_org);
		spinner.setAdapter(adapter);
		// The name spinner is only filled from this listener, so it stays empty until an
		// organisation selection is reported.
		spinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId()==R.id.c009_org){
			// The position indexes both lists because they are built in the same order. For
			// example, rows A/Org1, B/Org2, C/Org1 give m_OrgList [Org1, Org2] and m_PoliceList
			// [[A, C], [B]], so position 1 shows [B].
			ArrayList<String> yValues = m_PoliceList.get(position);			
			Spinner spSubType = (Spinner) findViewById(R.id.c009_name);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, yValues);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spSubType.setAdapter(adapter);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.c009_query) {
			// The selected spinner texts are passed unchanged; the result screen treats "全部单位" and
			// "全部人员" as no filter.
			String sOrgName = PublicTools.getSpText(this, R.id.c009_org);
			String sName = PublicTools.getSpText(this, R.id.c009_name);
			Intent intent = new Intent()
					.setClass(this, C010_StaffQryResultActivityOld.class)
					.putExtra("OrgName",sOrgName).putExtra("Name",sName);
			startActivity(intent);
		}
		if (v.getId() == R.id.c009_query1) {
			String sPhone = PublicTools.getTextViewText(this, R.id.c009_phone);
			// Only an exactly empty string is rejected, so text made only of spaces still starts a
			// search.
			if (sPhone.equals("")) {
				PublicTools.displayToast("请录入手机或姓名！");
			} else {
				Intent intent = new Intent()
						.setClass(this, C010_StaffQryResultActivityOld.class)
						.putExtra("Phone",sPhone);
				startActivity(intent);
			}
		}	
	}
	
	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		createWaitDialog(this, cExec, nID, null, "正在取执法人员及单位列表……", false);
	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID,
			BPowerPacket cResult) {
		// The base class handles the completion first, and only then is the spinner bound to the
		// filled lists.
		super.onREDone(cExec, nID, cResult);
		switch (nID) {
		case ID_GETMANLIST:
			setManList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode,
			String sError) {
		super.onREError(cExec, nID, nCode, sError);
		// A cancel only shows a toast and keeps the screen open; any other error closes it at the
		// finish call below.
		if (BPowerRemoteExecutor.ERR_CANCELED == nCode) {
			PublicTools.displayToast("已取消");
		} else {
			String sMsg;
			switch (nID) {
			case ID_GETMANLIST:
				sMsg = "取执法人员列表";
				break;
			default:
				sMsg = "未知操作";
				break;
			}
			if (cExec.isCanceled())
				PublicTools.displayToast("已取消'" + sMsg + "'操作!");
			else
				PublicTools.displayToast(String.format("'" + sMsg + "'操作失败: %s",sError));
			// The screen is closed because the spinners cannot be filled without the lists.
			this.finish();
		}
	}

	/**
	 * 获取执法人员列表的线程
	 *
	 */
	class GetManListExecutor extends AndroidRPCThreadExecutor implements
			MemoryDatasetWalk {
		/**
		 * ---------------------------------------------------------------- 方法原形:
		 * GetManListExecutor(BPowerKernelWaitCallback iProc, int nFlags) 功能说明:
		 * 构造函数 参数列表: iProc IN 调用句柄 nFlags IN 运行参数,保持默认值0即可 返回结果:
		 * ================================================================
		 */
		public GetManListExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C009_StaffQryCndActivityOld.this, iProc, nFlags);
		}

		@Override
		protected int internalRun() {
			// 清除原有的人员信息
			m_OrgList.clear();
			// Clearing both lists together keeps their indexes aligned when the query runs again.
			m_PoliceList.clear();
			// 创建导出对象
			MemoryDatasetExport cExport = new MemoryDatasetExport(null, this);
			// 设置查询参数
			BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
			// Ordering by 单位 and then 姓名 gives organisations in sorted first-seen order and names
			// sorted within each group.
			cQryParam.SQL = "select 姓名,单位 from 移动设备用户列表 where 用户类型='执法人员' AND 状态='正常' ORDER BY 单位,姓名";
			cQryParam.ReleaseType = 1;
			// 发起查询动作
			m_nTotalResult = remoteQuery(cQryParam, 30);
			// A negative count from remoteQuery is reported as the nonzero code 57345; otherwise
			// the run returns 0.
			return (0 > m_nTotalResult) ? 57345 : 0;
		}

		@Override
		public boolean beforeWalkStream(PacketDatasetExport dataExport) {
			// 在WalkStream命令发出前被调用
			return true;
		}

		@Override
		public boolean afterWalkStream(PacketDatasetExport dataExport) {
			// 在WalkStream命令结束后被调用
			return true;
		}

		@Override
		public boolean onMetaFinish(PacketDatasetExport dataExport) {
			//在导出数据集的字段定义完成之后被调用
			return true;
		}

		@Override
		public boolean onRowFinish(PacketDatasetExport dataExport) {
			// 取出指定字段名称的字段值
			PacketDBValueList cValList = dataExport.getValList();

			// Rows without a 姓名 field are skipped entirely.
			PacketDBFieldValue cPolice = cValList.findFieldByName("姓名");
			if (null != cPolice) {
				String sPolice = cPolice.asString();
				// The organisation is read by position 1, which is the second column of the
				// SELECT, not by name.
				String sOrg = cValList.get(1).asString();
				// indexOf is a linear search, so each row costs time proportional to the number of
				// organisations already seen.
				int nIdx = m_OrgList.indexOf(sOrg);
				if (nIdx >= 0) {
				 // 如果含有执法单位名称
					ArrayList<String> cPoliceList = m_PoliceList.get(nIdx);
					cPoliceList.add(sPolice);
				} else {
					// 如果不含有执法单位名称
					ArrayList<String> cPoliceList = new ArrayList<String>();
					cPoliceList.add(sPolice);
					m_PoliceList.add(cPoliceList);
					// The name group and its organisation are appended together so that both keep
					// the same index.
					m_OrgList.add(sOrg);
				}
			}
			return true;
		}
	}// class GetManListExecutor

}
