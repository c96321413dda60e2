/*
 * Activity that can be linked both ways to a BPowerRemoteExecutor through the executor's
 * custom-object slot, using the same rules as the progress dialog. It also holds two message
 * strings and posts update messages through its own Handler.
 */
package bpower.mobile.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import bpower.mobile.kernel.BPowerRemoteExecutor;

public class BPowerExecProgDlgNew extends Activity{
	private String m_sMessage1;
	private String m_sMessage2;
	
	private BPowerRemoteExecutor m_cExec;
	public void setExecutor(BPowerRemoteExecutor cExec) {
		// The old executor's slot is cleared only while it still points here, so a slot another
		// holder has claimed is left alone.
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
	
	public void setMessage1(String sMsg) {
		m_sMessage1 = sMsg;
	}

	public void setMessage2(String sMsg) {
		m_sMessage2 = sMsg;
	}

	/**
	 * Created as the activity is constructed, so the handler is bound to that thread's looper.
	 */
	ProgressUpdater m_cUpdater = new ProgressUpdater();
	private static final int MSG_UPDATE   = 1;
	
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
				break;
			}
			
			super.handleMessage(msg);
		}
		
	}
}
