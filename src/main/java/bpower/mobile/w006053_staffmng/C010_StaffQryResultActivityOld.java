/*
 * Runs a staff query built from the previous screen's extras and acts on the row count.
 * QueryPoliceExecutor builds the WHERE clause, runs remoteQuery into a local dataset, and stores
 * the resulting cursor in m_cQueryResult. onREDone then reads the total: with 0 rows it shows a
 * toast and closes, with 1 row it opens the detail screen directly, and with more rows it lists
 * them through C010_QueryResultListAdapter.
 */
package bpower.mobile.w006053_staffmng;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.packet.BPowerPacket;

/**
 * 执法人员查询结果显示界面
 */
public class C010_StaffQryResultActivityOld extends BPowerRPCActivity {

	// 常量定义
	private static final int ID_QUERY = 1001;

	// 其他变量
	private Intent m_Intent;
	private String m_sOrgName;
	private String m_sName;
	private String m_sPhone;
	private Cursor m_cQueryResult;
	private ListView m_cResultListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局信息
		PublicTools.setActivityLayout(this, R.layout.c010_staff_qry_result,
				R.string.c009_app_name);
		// 获取前一个画面的内容
		m_Intent = getIntent();
		m_sOrgName = m_Intent.getStringExtra("OrgName");
		m_sName = m_Intent.getStringExtra("Name");
		m_sPhone = m_Intent.getStringExtra("Phone");
		// Any of the three extras can be absent; the executor decides between phone search and
		// organisation/name search.
		queryPolice();
	}


	/**
	 * 根据查询信息获取执法人员信息
	 */
	private void queryPolice() {
		QueryPoliceExecutor cExecutor = new QueryPoliceExecutor(this, 0);
		cExecutor.setID(ID_QUERY);
		cExecutor.start();
	}

	/**
	 * 仅有一个符合条件的执法人员
	 */
	private void showOnlyPolice() {	
		//仅一个符合条件的执法人员直接进入执法人员信息界面
		PublicTools.displayToast("仅有一个符合条件的执法人员!");
		// The column indexes below follow the SELECT order: 姓名, 单位, 电话, 职务, 辖区, 照片, 序号.
		m_cQueryResult.moveToFirst();
		Intent intent = new Intent()
				.setClass(this,C011_StaffMainActivity.class)
				.putExtra("姓名", m_cQueryResult.getString(0))
				.putExtra("单位", m_cQueryResult.getString(1))
				.putExtra("电话", m_cQueryResult.getString(2))
				.putExtra("职务", m_cQueryResult.getString(3))
				.putExtra("辖区", m_cQueryResult.getString(4))
				.putExtra("照片", m_cQueryResult.getString(5))
				.putExtra("序号", m_cQueryResult.getString(6));
		startActivity(intent);
		// Closing the screen means Back from the detail screen skips this empty result screen.
		finish();
	}

	/**
	 * 多个符合条件的执法人员供选择
	 */
	private void selectPolice() {	
		//多个满足条件的执法人员，显示供选择
		PublicTools.displayToast("有多个符合条件的执法人员,请选择!");
		m_cResultListView = (ListView) findViewById(R.id.c010_query_result);
		C010_QueryResultListAdapter dap = new C010_QueryResultListAdapter(
				this, m_cQueryResult, true);
		m_cResultListView.setAdapter(dap);
	}
	
	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
		createWaitDialog(this, cExec, nID, null, "正在查询执法人员数据……", false);
	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID,
			BPowerPacket cResult) {
		super.onREDone(cExec, nID, cResult);
		switch (nID) {
		case ID_QUERY:
			// A count below zero matches none of the branches, so nothing is shown.
			int Total_result = ((BPowerRPCThreadExecutor) cExec).getTotalResultInt();
			if(Total_result == 0)
				showNoPolice();
			else if(Total_result == 1)
				showOnlyPolice();
			else if(Total_result > 1)
				selectPolice();
			break;
		default:
			break;
		}
	}

	private void showNoPolice() {
		// 没有符合条件的执法人员
		PublicTools.displayToast("没有符合条件的执法人员");
		this.finish();
	}

	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode,
			String sError) {
		// Unlike the condition screen, an error here leaves the screen open, and the message comes
		// from cExec.getErrorMessage rather than sError.
		super.onREError(cExec, nID, nCode, sError);
		if (BPowerRemoteExecutor.ERR_CANCELED == nCode) {
			PublicTools.displayToast("已取消");
		} else {
			String sMsg;
			switch (nID) {
			case ID_QUERY:
				sMsg = "查询";
				break;
			default:
				sMsg = "未知操作";
				break;
			}
			if (cExec.isCanceled())
				PublicTools.displayToast("已取消'" + sMsg + "'操作!");
			else
				PublicTools.displayToast(String.format("'" + sMsg + "'操作失败: %s",cExec.getErrorMessage()));
		}
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String sValue) {
		// Doubling single quotes keeps the value inside one SQL string literal; for example,
		// O'Neil becomes O''Neil. A null input returns null.
		return sValue == null ? null : sValue.replace("'", "''");
	}

	/**
	 * 查询执法人员信息的线程
	 *
	 */
	class QueryPoliceExecutor extends AndroidRPCThreadExecutor {
		/**
		 * ---------------------------------------------------------------- 方法原形:
		 * QueryPoliceExecutor(BPowerKernelWaitCallback iProc, int nFlags) 功能说明:
		 * 构造函数 参数列表: iProc IN 调用句柄 nFlags IN 运行参数,保持默认值0即可 返回结果: 创建好的线程对象
		 * ================================================================
		 */
		public QueryPoliceExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C010_StaffQryResultActivityOld.this, iProc,nFlags);
		}
		
		@Override
		protected int internalRun() {
			int nResult = 0;
			// 关闭可能存在的查询结果游标对象
			if (m_cQueryResult != null && !m_cQueryResult.isClosed())
				m_cQueryResult.close();
			// 创建针对android本地数据库的数据集导出对象
			AndroidDatasetExport cExport = new AndroidDatasetExport(m_cActivity,
					"", "执法人员1", null);

			// 设置查询参数
			BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
			StringBuffer sWhere = new StringBuffer("用户类型='执法人员' AND 状态='正常'");

			// A non-empty phone value overrides organisation and name. It is matched as a
			// substring of either 电话 or 姓名, for example 138 becomes LIKE '%138%'.
			if (m_sPhone != null && !"".equalsIgnoreCase(m_sPhone)) {
				sWhere.append(" AND (电话  LIKE '%").append(escapeSql(m_sPhone))
						.append("%' OR 姓名 LIKE '%").append(escapeSql(m_sPhone))
						.append("%')");
			} else {
				// "全部单位" means no organisation filter. For example, OrgName A with Name "全部人员"
				// adds only AND 单位='A'.
				if (!"全部单位".equalsIgnoreCase(m_sOrgName)) {
					sWhere.append(" AND 单位='").append(escapeSql(m_sOrgName)).append("'");
				}
				if (!"全部人员".equalsIgnoreCase(m_sName)) {
					sWhere.append(" AND 姓名='").append(escapeSql(m_sName)).append("'");
				}
			}
			// The column order matters, because showOnlyPolice and the adapter read values by
			// index.
			cQryParam.SQL = "select 姓名,单位,电话,职务,辖区,照片,序号 from 移动设备用户列表 where "+ sWhere + " ORDER BY 单位,姓名";
			cQryParam.ReleaseType = 1;

			// 发起查询动作
			m_nTotalResult = remoteQuery(cQryParam, 30);
			m_sError = m_cKernel.getLastError();

			// A zero count still builds a cursor, so onREDone can report that no officer matched.
			if (0 <= m_nTotalResult) {
				// 根据导出器返回的信息构造游标结果集对象
				m_cQueryResult = cExport.query(new String[] { "_id" });
				nResult = 0;
			} else {
				// A negative count becomes the nonzero code 57345, and m_cQueryResult is left
				// without a new cursor.
				nResult = 57345;
			}
				return nResult;
		}
	}// class QueryPoliceExecutor
	
}
