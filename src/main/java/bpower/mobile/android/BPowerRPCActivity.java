/*
 * Activity base that owns an AndroidRPCExecutor and receives its callbacks, showing a
 * BPowerExecProgDlg while a remote call runs. onCreate gets the kernel and the default for hiding
 * the dialog; onPostCreate builds the executor. onREBegin opens the dialog unless hiding is on.
 * Progress callbacks map each executor action to a 0–100 bar and status text, and the done and
 * error callbacks dismiss the dialog. The static helpers find the dialog through the executor's
 * custom object, so any class holding the executor can reuse them.
 */
package bpower.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.packet.BPowerPacket;

public class BPowerRPCActivity extends BPowerBaseActivity implements BPowerKernelWaitCallback {
    protected AndroidRPCExecutor m_cExec;
    protected BPowerKernel m_cKernel;
    protected int m_nCloseAction;
    protected boolean m_bHideProgressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        m_cKernel = ClientKernel.getKernel();
        
        m_bHideProgressDialog = g_bDefaultHideProgress;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // Built after the subclass's onCreate has run; the null check keeps a single executor for
        // the activity's life.
        if (m_cKernel != null && m_cExec == null) {
        	m_cExec = new AndroidRPCExecutor(m_cKernel, this, 1);
            
            m_cExec.setMaxWaitSecond(BPowerSystemParameters.DefMaxRPCWaitSec);
        }
    }
    
    @Override
    public void onBackPressed() {
    	System.out.println("m_nCloseAction is " + m_nCloseAction);
    	// A negative close action finishes the activity without clearing the executor; otherwise
    	// the executor is cleared and dropped first.
    	if (m_nCloseAction < 0) {
    		finish();
		} else {
    		if (m_cExec != null) {
    			m_cExec.clear();
    			m_cExec = null;
    		}
    		
			System.out.println("finish");
    		finish();
		}
    }
    
    public static void createWaitDialog(Context cCtx, BPowerRemoteExecutor cExec, int nID, 
    		String sTitle, String sMsg, boolean bProgress) {
    	// cCtx must be an Activity; no dialog is shown for an activity that is already finishing.
    	if (!((Activity) cCtx).isFinishing()) {
	    	BPowerExecProgDlg cProgDlg = new BPowerExecProgDlg(cCtx, cExec, sTitle, sMsg, true, bProgress);
	    	cProgDlg.show();
    	}
    }
    
    public static void dismissWaitDialog(BPowerRemoteExecutor cExec) {
    	// The custom object must be a BPowerExecProgDlg or null; any other type throws
    	// ClassCastException here.
    	BPowerExecProgDlg cProgDlg = (BPowerExecProgDlg) cExec.getCustomObject();
    	if (cProgDlg != null) {
    		cProgDlg.dismiss();
    	}
    }
    
    public static void setWaitDialogProgress(BPowerRemoteExecutor cExec, int nPercent, String sMsg) {
    	BPowerExecProgDlg cProgDlg = (BPowerExecProgDlg) cExec.getCustomObject();
    	if (cProgDlg != null) {
    		cProgDlg.setProgressMessage(nPercent, sMsg);
    	}
    }
    
    public static void defaultOnBEBegin(Context cCtx, BPowerRemoteExecutor cExec, int nID, 
    		String sTitle, String sMsg, boolean bProgress) {
    	createWaitDialog(cCtx, cExec, nID, sTitle, sMsg, bProgress);
    }
    
    public static void defaultOnREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult) {
    	dismissWaitDialog(cExec);
    }

    public static void defaultOnREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError) {
    	dismissWaitDialog(cExec);
    }
    
    public static void defaultOnREProgress(BPowerRemoteExecutor cExec, int nID, int nAction, int nProgress) {
        // Sending (action 4) fills 0–25 of the bar, receiving (action 1) fills 25–100, and other
        // positive actions use the percent directly. Actions 0, 2, 3 and negative actions only
        // change the text. Example: receiving at 40% gives 40*3/4+25 = 55, and sending at 60%
        // gives 15.
        switch (nAction) {
        case 0:
    	    {
    			String sMsg = String.format("准备接收数据  %d 字节", nProgress);
    			setWaitDialogProgress(cExec, -1, sMsg);
    	    }
    		break;
    		
    	case 1:
    	    {
    	    	String sMsg;
    	    	if (nProgress >= 100) sMsg = "接收完成, 正在处理结果数据";
    			else sMsg = String.format("正在接收数据 %d %%", nProgress);
    			setWaitDialogProgress(cExec, nProgress * 3 / 4 + 25, sMsg);
    	    }
    		break;

    	case 2:
    	    {
    			String sMsg = String.format("正在解压数据 %d", nProgress);
    			setWaitDialogProgress(cExec, -1, sMsg);
    	    }
    		break;
    		
    	case 3:
    	    {
    			String sMsg = String.format("正在压缩数据 %d", nProgress);
    			setWaitDialogProgress(cExec, -1, sMsg);
    	    }
    		break;

    	case 4:
	    	{
    			String sMsg;
    			if (nProgress >= 100) {
    				sMsg = "发送完成, 等待接收";
    				// Clamped so that the sending phase stops exactly at 25.
    				nProgress = 100;
    			} else {
    				sMsg = String.format("正在发送数据 %d %%", nProgress);
    			}
    			setWaitDialogProgress(cExec, nProgress / 4, sMsg);
	    	}
    		break;

    	default:
    		// Positive actions without their own case report a percent; negative ones show a raw
    		// count with no bar change.
    		if (nAction > 0) {
    			String sMsg;
    			if (nProgress >= 100) {
    				sMsg = "处理完毕";
    				nProgress = 100;
    			} else {
    				sMsg = String.format("正在处理结果数据 %d %%", nProgress);
    			}
    			setWaitDialogProgress(cExec, nProgress, sMsg);
    		} else {
    			String sMsg = String.format("正在处理结果数据 %d", nProgress);
    			setWaitDialogProgress(cExec, -1, sMsg);
    		}
    		break;
    	}
    }

    @Override
    public void onREBegin(BPowerRemoteExecutor cExec, int nID) {
    	// Hiding suppresses only the dialog; done and error still call dismissWaitDialog, which
    	// finds no dialog and does nothing.
    	if (!m_bHideProgressDialog) {
    		defaultOnBEBegin(this, cExec, nID, cExec.getTitle(), cExec.getMessage(), cExec.getShowProgress());
    	}
    }
    
    @Override
    public void onREWait(BPowerRemoteExecutor cExec, int nID, int nFlags) {
    }
    
    @Override
    public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult) {
    	defaultOnREDone(cExec, nID, cResult);
    }
    
    @Override
    public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError) {
    	defaultOnREError(cExec, nID, nCode, sError);
    }

    @Override
    public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj, int nArg1, int nArg2) {}
    
    @Override
    public void onREProgress(BPowerRemoteExecutor cExec, int nID, int nAction, int nProgress) {
    	defaultOnREProgress(cExec, nID, nAction, nProgress);
    }

}
