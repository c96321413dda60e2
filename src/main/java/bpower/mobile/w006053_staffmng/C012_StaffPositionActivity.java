/*
 * Shows one person's name, phone, unit, position and report time from the launching intent. It
 * fetches a fresh position over RPC when none came with the intent or when refresh is pressed.
 * onCreate reads the extras, fills the text and starts GetGPSExecutor if either coordinate is
 * zero. The executor runs queryDb on a worker with the phone number as parameter and fills
 * m_dbresult. onREDone then copies the first row of that result into the shared fields and
 * redraws. The call and SMS buttons use the same phone number.
 */
package bpower.mobile.w006053_staffmng;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileDataProvider;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.packet.BPowerPacket;

/**
 * 人员位置: the last reported position of a person (extras 姓名, 电话, 单位 and, from
 * C009_StaffQryCndActivity, 经度/纬度/上报时间). Without a position, and on 刷新位置, it is asked
 * for by phone (queryDb QryID 3002, as C010_StaffQryResultActivity does: column 1 longitude,
 * 2 latitude, 4 time). Call and SMS to the person.
 */
public class C012_StaffPositionActivity extends BPowerRPCActivity implements View.OnClickListener
{
	/**
	 * Request id given to the executor for the RPC callbacks; this activity only ever starts this
	 * one kind of request.
	 */
	private static final int ID_GETGPS = 1301;
	private String m_sName;
	private String m_sPhone;
	private String m_sOrg;
	private String m_sTime;
	/**
	 * Zero in either coordinate means no position: showPosition prints 无位置 and onCreate starts a
	 * query.
	 */
	private double m_dLng;
	private double m_dLat;
	/**
	 * Holds the result of the last queryDb; it is filled on the worker in internalRun and read
	 * only in onREDone, after the executor has finished.
	 */
	private MobileDataProvider m_dbresult;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PublicTools.setActivityLayout(this, R.layout.c012_staff_position, getString(R.string.c009_app_name));

		Intent intent = getIntent();
		m_sName = intent.getStringExtra("姓名");
		m_sPhone = intent.getStringExtra("电话");
		m_sOrg = intent.getStringExtra("单位");
		// Missing coordinate extras default to 0, the same value that means no position below.
		m_dLng = intent.getDoubleExtra("经度", 0);
		m_dLat = intent.getDoubleExtra("纬度", 0);
		m_sTime = intent.getStringExtra("上报时间");
		m_dbresult = new MobileDataProvider(this);

		findViewById(R.id.c012_refresh).setOnClickListener(this);
		findViewById(R.id.c012_call).setOnClickListener(this);
		findViewById(R.id.c012_sendsms).setOnClickListener(this);

		// The text is drawn first from the intent values, so the screen is filled while a query
		// runs.
		showPosition();
		if (m_dLng == 0 || m_dLat == 0)
			getPosition();
	}

	private void showPosition()
	{
		// Example: 113.2644 and 23.1291 show as "113.264400, 23.129100"; if either is 0 the line
		// reads 无位置. Null unit and time become empty text, while name and phone are printed as
		// given.
		String sPos = (m_dLng == 0 || m_dLat == 0) ? "无位置" : String.format("%.6f, %.6f", m_dLng, m_dLat);
		PublicTools.setTextViewText(this, R.id.c012_pos_info, String.format("姓名: %s\n电话: %s\n单位: %s\n位置: %s\n上报时间: %s",
				m_sName, m_sPhone, m_sOrg == null ? "" : m_sOrg, sPos, m_sTime == null ? "" : m_sTime));
	}

	private void getPosition()
	{
		// This activity is both owner and wait callback, so the onRE callbacks below receive the
		// outcome; every press creates a new executor.
		GetGPSExecutor cExecutor = new GetGPSExecutor(this, 0);
		cExecutor.setID(ID_GETGPS);
		cExecutor.start();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.c012_refresh)
			getPosition();
		else if (v.getId() == R.id.c012_call)
			ClientKernel.getMobile().makeCall(m_sPhone, 0);
		else if (v.getId() == R.id.c012_sendsms)
		{
			String sMessage = PublicTools.getTextViewText(this, R.id.c012_sms);
			// Only an exactly empty message is refused; sendSMS returning 0 counts as sent, and
			// any other value as failed.
			if ("".equals(sMessage))
				PublicTools.displayToast("短信内容为空,不可发送!");
			else if (0 == ClientKernel.getMobile().sendSMS(m_sPhone, sMessage))
				PublicTools.displayToast("短信发送成功!");
			else
				PublicTools.displayToast("短信发送失败,请重试!");
		}
	}

	class GetGPSExecutor extends AndroidRPCThreadExecutor
	{
		public GetGPSExecutor(BPowerKernelWaitCallback iProc, int nFlags)
		{
			super(ClientKernel.getKernel(), C012_StaffPositionActivity.this, iProc, nFlags);
		}

		@Override
		protected int internalRun()
		{
			StringBuffer sErrMsg = new StringBuffer();
			// Query 3002 on the query-manager service with the phone number as parameter; its rows
			// land in m_dbresult's cursor. A negative return is failure, mapped to 1, and the
			// gathered message goes to m_sError for the error callback.
			int nRet = m_dbresult.queryDb(this, getString(R.string.law_rpc_sever_querymanager),
					getString(R.string.law_rpc_getdata), m_sPhone, 3002, sErrMsg);
			m_sError = sErrMsg.toString();
			return nRet >= 0 ? 0 : 1;
		}
	}

	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID)
	{
		createWaitDialog(this, cExec, nID, null, "正在取人员位置……", false);
	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult)
	{
		super.onREDone(cExec, nID, cResult);
		// Only the first row is used: column 1 longitude, 2 latitude, 4 report time. A null or
		// empty cursor keeps the old values and only shows a toast.
		Cursor cursor = m_dbresult.getCursor();
		if (cursor != null && cursor.moveToFirst())
		{
			m_dLng = cursor.getDouble(1);
			m_dLat = cursor.getDouble(2);
			m_sTime = cursor.getString(4);
			showPosition();
		}
		else
			PublicTools.displayLongToast("无法获取人员经纬度");
	}

	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError)
	{
		super.onREError(cExec, nID, nCode, sError);
		// The text comes from cExec.getErrorMessage(), not from the sError argument.
		PublicTools.displayToast(String.format("取人员位置失败: %s", cExec.getErrorMessage()));
	}
}
