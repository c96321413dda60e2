/*
 * Relays remote-execution events onto the thread whose Looper this Handler is bound to, then calls
 * the matching method on the stored BPowerKernelWaitCallback. Worker code calls the send methods,
 * each packing one event into a pooled Message, and handleMessage later unpacks it by its what
 * code. Both fields are set once in the constructor, and the executor is passed back with every
 * callback.
 */
package bpower.mobile.android;

import android.os.Handler;
import android.os.Message;

import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.packet.BPowerPacket;

public class BPowerRPCHandler extends Handler
{
	public static final int MSG_RPC_EXEC_ERROR = -1;
	public static final int MSG_RPC_EXEC_BEG = 1;
	public static final int MSG_RPC_EXEC_WAIT = 2;
	public static final int MSG_RPC_EXEC_DONE = 3;
	public static final int MSG_RPC_EXEC_PROG = 4;
	/**
	 * Codes at or above this value are user messages, and both the default branch and
	 * sendUserMessage enforce this floor, so an unlisted code below it, such as 5, reaches no
	 * callback.
	 */
	public static final int MSG_RPC_EXEC_USER = 100;
	
	private BPowerRemoteExecutor m_cExec;
	private BPowerKernelWaitCallback m_iProc;
	
	public BPowerRPCHandler(BPowerRemoteExecutor cExec, BPowerKernelWaitCallback iProc)
	{
		m_cExec = cExec;
		m_iProc = iProc;
	}
	
	@Override
    public void handleMessage(Message msg) 
	{
		// Every callback is skipped when m_iProc is null, so a handler built without a callback
		// just drains its messages.
		switch(msg.what)
		{
		case MSG_RPC_EXEC_BEG: // begin
			if (m_iProc != null)
				m_iProc.onREBegin(m_cExec, msg.arg1);
			break;
		case MSG_RPC_EXEC_WAIT:
			if (m_iProc != null)
				m_iProc.onREWait(m_cExec, msg.arg1, msg.arg2);
			break;
		case MSG_RPC_EXEC_PROG:
			// msg.obj must hold an Integer action here, as sendProgress stores it, because arg1
			// and arg2 already carry the ID and the progress value.
			if (m_iProc != null)
				m_iProc.onREProgress(m_cExec, msg.arg1, (Integer)msg.obj, msg.arg2);
			break;
		case MSG_RPC_EXEC_DONE:
			if (m_iProc != null)
				m_iProc.onREDone(m_cExec, msg.arg1, (BPowerPacket)msg.obj);
			break;
		case MSG_RPC_EXEC_ERROR:
			if (m_iProc != null)
				m_iProc.onREError(m_cExec, msg.arg1, msg.arg2, (String)msg.obj);
			break;
		default:
			if (msg.what >= MSG_RPC_EXEC_USER && m_iProc != null)
				m_iProc.onREUser(m_cExec, msg.what, msg.obj, msg.arg1, msg.arg2);
			break;
		}

		super.handleMessage(msg);
	}
	
	public boolean sendBegin(int nID)
	{
		// Message.obtain takes a message from the platform pool; sendMessage returns false if the
		// Looper is exiting, and that result goes back to the caller.
		Message cMsg = Message.obtain();
		cMsg.what = MSG_RPC_EXEC_BEG;
		cMsg.arg1 = nID;
		
		return this.sendMessage(cMsg);
	}
	
	public boolean sendWait(int nID, int nFlags)
	{		
		Message cMsg = Message.obtain();
		cMsg.what = MSG_RPC_EXEC_WAIT;
		cMsg.arg1 = nID;
		cMsg.arg2 = nFlags;
		
		return this.sendMessage(cMsg);
	}
	
	public boolean sendDone(int nID, BPowerPacket cResult)
	{		
		Message cMsg = Message.obtain();
		cMsg.what = MSG_RPC_EXEC_DONE;
		cMsg.arg1 = nID;
		cMsg.obj = cResult;
		
		return this.sendMessage(cMsg);
	}	
	
	public boolean sendError(int nID, int nCode, String sError)
	{		
		Message cMsg = Message.obtain();
		cMsg.what = MSG_RPC_EXEC_ERROR;
		cMsg.arg1 = nID;
		cMsg.arg2 = nCode;
		cMsg.obj = sError;
		
		return this.sendMessage(cMsg);
	}
	
	public boolean sendProgress(int nID, int nAction, int nProgress)
	{		
		Message cMsg = Message.obtain();
		cMsg.what = MSG_RPC_EXEC_PROG;
		cMsg.arg1 = nID;
		cMsg.obj = new Integer(nAction);
		cMsg.arg2 = nProgress;
		
		return this.sendMessage(cMsg);
	}	
	
	public boolean sendUserMessage(int nWhat, Object cObj, int nArg1, int nArg2)
	{
		if (nWhat < MSG_RPC_EXEC_USER)
			return false;
		
		Message cMsg = Message.obtain();
		cMsg.what = nWhat;
		cMsg.arg1 = nArg1;
		cMsg.arg2 = nArg2;
		cMsg.obj = cObj;		
		
		return this.sendMessage(cMsg);
	}
}
