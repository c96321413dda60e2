/*
 * Progress dialog linked both ways to a BPowerRemoteExecutor through the executor's custom-object
 * slot, which lets static helpers find the dialog when all they have is the executor. setExecutor
 * moves the link and clears the old executor's slot only if it still points at this dialog;
 * dismiss removes the link. The shown text joins a fixed first message with a status second
 * message. invalidate posts a redraw to a Handler, so the redraw runs on the thread that built the
 * dialog.
 */
package bpower.mobile.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import bpower.common.delphi.Delphi;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerRemoteExecutor;

public class BPowerExecProgDlg extends ProgressDialog {
	private BPowerRemoteExecutor m_cExec;
	private String m_sMessage1;
	private String m_sMessage2;
	private static final int MSG_UPDATE   = 1;

	public BPowerExecProgDlg(Context context, BPowerRemoteExecutor cExec, String sTitle, String sMsg,
			boolean bCanCancel) {
		this(context, cExec, sTitle, sMsg, bCanCancel, cExec.getShowProgress());
	}
	
	public BPowerExecProgDlg(Context context, BPowerRemoteExecutor cExec, boolean bCanCancel) {
		this(context, cExec, cExec.getTitle(), cExec.getMessage(), bCanCancel, cExec.getShowProgress());
	}
	
	public BPowerExecProgDlg(Context context, BPowerRemoteExecutor cExec, String sTitle, String sMsg,
			boolean bCanCancel, boolean bShowProgress) {
		super(context);
		
		if (BPowerObject._DEBUG) BPowerObject.g_iLog.log(this.getClass().getSimpleName(), "Created");
		
		setExecutor(cExec);
		// A null or empty title or message falls back to a fixed default text.
		if (Delphi.Length(sTitle) > 0 ) 
			this.setTitle(sTitle);
		else 
			this.setTitle("请稍候");
		
		if (Delphi.Length(sMsg) <= 0 ) 
			sMsg = "数据通信中……";
		
		this.setMessage(sMsg);
		m_sMessage1 = sMsg;
		
		if (bShowProgress) {
			this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.setMax(100);
		} else {
			this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		this.setIcon(android.R.drawable.ic_popup_sync);
    	if (bCanCancel) {
    		// Cancel asks the executor to stop, then removes the link on both sides before
    		// dismissing the dialog the executor points at.
    		this.setButton2("取消", new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface dialog, int whichButton) {
    				if (m_cExec != null) {
    					m_cExec.doCancel();
    					BPowerExecProgDlg cProgDlg = (BPowerExecProgDlg) m_cExec.getCustomObject();
    					if (cProgDlg != null) {
    						m_cExec.setCustomObject(null);
    						cProgDlg.setExecutor(null);
    						cProgDlg.dismiss();
    					}
    				}
    			}
    		});
    	}
    	
    	m_sMessage1 = sMsg;
    	m_sMessage2 = "";
    	
    	m_cUpdater = new ProgressUpdater();
	}
	
	public void setExecutor(BPowerRemoteExecutor cExec) {
		if (m_cExec != null && m_cExec.getCustomObject() == this) {
			m_cExec.setCustomObject(null);
		}
		
		m_cExec = cExec;
		
		if (m_cExec != null) {
			m_cExec.setCustomObject(this);
		}
	}
	
	public BPowerRemoteExecutor getExecutor() {
		return m_cExec;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		this.setExecutor(null);
	}

	public void setProgressMessage(int nPercent, String sMsg) {
		// A negative percent leaves the bar unchanged, and a null message keeps the previous
		// status; for example, (50, null) moves the bar to 50 and redraws the old text.
		if (nPercent >= 0) super.setProgress(nPercent);

		if (sMsg != null) m_sMessage2 = sMsg;
		
		super.setMessage(String.format("%s \n\n%s", m_sMessage1, m_sMessage2));
	}
	
	public void setMessage1(String sMsg) {
		m_sMessage1 = sMsg;
	}

	public void setMessage2(String sMsg) {
		m_sMessage2 = sMsg;
	}

	ProgressUpdater m_cUpdater;
	
	/**
	 * Safe to call from a worker thread: the handler redraws with (-1, null), which re-renders the
	 * current text without touching the bar.
	 */
	public void invalidate() {
		Message cMsg = m_cUpdater.obtainMessage();
		cMsg.what = MSG_UPDATE;
		
		m_cUpdater.sendMessage(cMsg);
	}
	
	private class ProgressUpdater extends Handler {

		public ProgressUpdater() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE:
		    	setProgressMessage(-1, null);
				break;
			}
			
			super.handleMessage(msg);
		}
		
	}
}
