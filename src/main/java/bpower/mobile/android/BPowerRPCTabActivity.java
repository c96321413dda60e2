/*
 * Tab activity that creates one remote executor reporting back to itself, and hands its begin,
 * progress, done and error events to the shared default handling in BPowerRPCActivity. The kernel
 * is fetched in onCreate and the executor is built in onPostCreate, so an executor exists only
 * after that step and only if a kernel was found.
 */
package bpower.mobile.android;

import android.os.Bundle;

import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.packet.BPowerPacket;

public class BPowerRPCTabActivity extends BPowerBaseTabActivity implements BPowerKernelWaitCallback
{
	protected BPowerKernel m_cKernel;
	protected AndroidRPCExecutor m_cExec;
	/**
	 * Left at its default of 0, this sends Back down the path that clears the executor; only a
	 * negative value keeps the plain Back behaviour.
	 */
	protected int m_nCloseAction;
	protected boolean m_bHideProgressDialog; 
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        m_cKernel = ClientKernel.getKernel();         
        m_bHideProgressDialog = BPowerBaseActivity.g_bDefaultHideProgress;
    }

	@Override
	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		
		if (m_cKernel != null && m_cExec == null)
		{
			m_cExec = new AndroidRPCExecutor(m_cKernel, this, 1);
			m_cExec.setMaxWaitSecond(BPowerSystemParameters.DefMaxRPCWaitSec);
		}
	}

	@Override
	public void onBackPressed()
	{
		if (m_nCloseAction < 0)
			super.onBackPressed();
		else
		{
			if ( m_cExec != null )
			{	
				// Clearing and nulling the executor here means a second Back press skips this
				// block and only finishes again.
				m_cExec.clear();
				m_cExec = null;
			}			
			
			this.finish();
			super.onBackPressed();
		}
	}	

	@Override
	public void onREBegin(BPowerRemoteExecutor cExec, int nID)
	{
		// The progress dialog is shown only when hiding is off; the flag is copied from the global
		// default in onCreate.
		if (!m_bHideProgressDialog)
			BPowerRPCActivity.defaultOnBEBegin(this, cExec, nID, cExec.getTitle(), cExec.getMessage(), cExec.getShowProgress());
	}

	@Override
	public void onREWait(BPowerRemoteExecutor cExec, int nID, int nFlags)
	{
	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult)
	{
		BPowerRPCActivity.defaultOnREDone(cExec, nID, cResult);
	}

	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode,
			String sError)
	{
		BPowerRPCActivity.defaultOnREError(cExec, nID, nCode, sError);
	}

	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2)
	{
	}

	@Override
	public void onREProgress(BPowerRemoteExecutor cExec, int nID,
			int nAction, int nProgress)
	{
		BPowerRPCActivity.defaultOnREProgress(cExec, nID, nAction, nProgress);
	}	
}
