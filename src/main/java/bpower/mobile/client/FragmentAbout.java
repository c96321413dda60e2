/*
 * Shows an about page with fixed product details from ClientConst, the OS and phone identity, and
 * a snapshot of GPS position, current cell, connection, SIM and device identifiers, server and
 * login user. onActivityCreated fills the fixed texts, caches the views and wires the tips, call
 * and reconnect buttons. It then calls doRefresh once, which reads the mobile and system
 * parameters into those views and shows a toast. The call and reconnect buttons each ask for
 * confirmation before acting.
 */
package bpower.mobile.client;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import bpower.mobile.android.BPowerAndroidMobile;
import bpower.mobile.android.BPowerAndroidMsgBox;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerMsgBoxResult;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;

import java.io.IOException;
import java.text.DecimalFormat;

public class FragmentAbout extends Fragment implements View.OnClickListener{
	private static final int MAX_TOUCHPOINTS = 10;
	BPowerAndroidMobile m_cMobile;
	BPowerSystemParameters m_cParams;
	private Intent m_intent;
	private float oldDist;
	private float oldarea;
	private boolean bMultiPoint = false;

	TextView m_pos, m_cell, m_connname, m_imsi, m_imei, m_mobile, m_server, m_user,
			m_loginimsi,m_sd;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated here, but views are found through the activity in
		// onActivityCreated, which works because this view is attached by then.
		return inflater.inflate(R.layout.main_about, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// doRefresh reads from these two cached objects.
		m_cParams = ClientKernel.getSysParams();
		m_cMobile = ClientKernel.getMobile();

		setTextViewByExtra(R.id.software, ClientConst.getSoftware());
		setTextViewByExtra(R.id.version, ClientConst.getVersion());
		setTextViewByExtra(R.id.company, ClientConst.getCompany());
		setTextViewByExtra(R.id.phone, ClientConst.getHotLine());
		TextView tvAboutOS = (TextView) getActivity().findViewById(R.id.tvAboutOS);
		// The OS string from the mobile properties, then the phone identity, joined by "; ".
		tvAboutOS.setText(String.format("%s; %s",
				m_cMobile.getProperty("os"),
				BPowerSystemParameters.getPhoneIdent()));

		// View Fragement
		m_pos = (TextView) getActivity().findViewById(R.id.aboutpos);
		m_cell = (TextView) getActivity().findViewById(R.id.aboutcell);
		m_connname = (TextView) getActivity().findViewById(R.id.connname);
		m_imsi = (TextView) getActivity().findViewById(R.id.imsi);
		m_imei = (TextView) getActivity().findViewById(R.id.imei);
		m_mobile = (TextView) getActivity().findViewById(R.id.mobile);
		m_server = (TextView) getActivity().findViewById(R.id.server);
		m_user = (TextView) getActivity().findViewById(R.id.username);
		m_loginimsi = (TextView) getActivity().findViewById(R.id.loginimsi);
		m_sd=(TextView) getActivity().findViewById(R.id.tvAboutSD);
		// Connects the feature-tips button if the layout has one.
		FunTips();
		Button cBtn=(Button)getActivity().findViewById(R.id.call);
		if (cBtn!=null)cBtn.setOnClickListener(onCallPhoneClickListener);
		Button cBtn1=(Button)getActivity().findViewById(R.id.btnReconnect);
		if (cBtn1!=null)cBtn1.setOnClickListener(onReconnectClickListener);
		doRefresh();
	}

	@Override
	public void onClick(View v) {

	}
	
	public void FunTips(){
		Button funtips = (Button)getActivity().findViewById(R.id.client_title_dialog_funtips);
		if(funtips!=null){
			funtips.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog is shown only when isExistFile finds whatsnew.txt; otherwise a
					// short toast says the version file cannot be opened, and a storage error is
					// only logged.
					FeaturesTipsDialog ftd = new FeaturesTipsDialog(getActivity());
					if(ftd!=null){
						try {
							if(ftd.isExistFile()){
								ftd.show();
							}else{
								Toast.makeText(getActivity(), "不能打开版本信息文件！", Toast.LENGTH_SHORT).show();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	private View.OnClickListener onCallPhoneClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			callPhone();
		}
	};
	private View.OnClickListener onReconnectClickListener=new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
	    	new BPowerAndroidMsgBox(getActivity(),
	    			"该功能应用于恢复异常的连接状态, 确认断开并重新连接服务器?",
	    			"警告",52,0,
	    		    new BPowerMsgBoxResult() {
	        @Override
	        public boolean onMsgBoxResult(int nID,int nResult) {
	            if (BPowerAndroidMsgBox.IDYES==nResult){
	            	// Disconnect runs before connect; the toast follows straight after both calls
	            	// return.
	            	ClientKernel.getKernel().notifyDisconnect(3);
	            	ClientKernel.getKernel().notifyConnect();
	            	PublicTools.displayToast("已重新连接");
	             }
	            return true;
	           }
	       }).show();
	    	
	    }
	};
	private void callPhone(){
		// The hotline is dialled only when the box reports IDYES.
		new BPowerAndroidMsgBox(
				getActivity(),
			"是否确认拨打技术支持热线电话?",
			"询问",
			36,
			0, 
			new BPowerMsgBoxResult() {
			       @Override
			       public boolean onMsgBoxResult(int nID, int nResult) {
			    	if (BPowerAndroidMsgBox.IDYES == nResult){
			    		ClientKernel.getMobile().makeCall(ClientConst.getHotLine(),0);
			    	}
			        return true;
			    }
			}).show();
	}

	/**
	 * Sets the text of an activity view by id; the id must exist in the current layout.
	 */
	private void setTextViewByExtra(int id, String name) {
		TextView view = (TextView) getActivity().findViewById(id);
		view.setText(name);
	}

	private void doRefresh() {
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
		m_cMobile.getGPSInfo(cGPSInfo);
		BPowerCellItem cCell = new BPowerCellItem();
		m_cMobile.getCurrentCell(cCell);

		DecimalFormat df = new DecimalFormat(BPowerSystemParameters.GPSValueFormat);
		String sPos = null;
		// If either coordinate equals 999, a fixed unavailable text replaces the pair; otherwise
		// both are formatted with the shared GPS pattern.
		if (cGPSInfo.Longitude == 999f || cGPSInfo.Latitude == 999f) {
			sPos = "无法获取";
		} else {
			sPos = String.format("%s, %s", df.format(cGPSInfo.Longitude),
					df.format(cGPSInfo.Latitude));
		}
		m_pos.setText(sPos);

		df = new DecimalFormat("#0.0");
		// The cell line reads MNC, LAC and cell id, then the GPS accuracy to one decimal in
		// brackets, so an accuracy of 12.36 shows as 12.4M.
		m_cell.setText(String.format("%d, %d, %d (%sM)", cCell.Mnc, cCell.Lac,
				cCell.Cid, df.format(cGPSInfo.Accuracy)));

		// Connection name and IP on two lines, with %n giving the platform line separator.
		m_connname.setText(String.format("%s%n%s", m_cParams
				.getConnectionName(), m_cMobile.getProperty("ip")));
		m_imsi.setText(BPowerSystemParameters.getIMSI());
		m_imei.setText(BPowerSystemParameters.getIMEI());
		m_mobile.setText(ClientKernel.getKernel().getPhoneNum());
		// The configured host, then the host and port actually connected to.
		m_server.setText(String.format("%s (%s,%d)", m_cParams.getConnectHost(),
				m_cParams.getConnectedHost(), m_cParams.getConnectedPort()));
		m_user.setText(BPowerSystemParameters.getLoginUser());

		m_loginimsi.setText(ClientConst.getLoginIMSI());
		m_sd.setText(m_cMobile.getProperty("sdpath"));

		// The toast shows every time the page is filled, the first load included.
		PublicTools.displayToast("已刷新");

	}

}
