/*
 * A remote executor that also carries one RPC request and whether that request should be added at
 * the head.
 */
package bpower.mobile.kernel;

import bpower.mobile.rpc.BPowerRPCRequest;

public class BPowerRPCExecutor extends BPowerRemoteExecutor
{
    protected boolean          m_bHead;
    protected BPowerRPCRequest m_cReq;
    
    public BPowerRPCExecutor(BPowerKernel cKernel, BPowerKernelWaitCallback iProc)
    {
        super(cKernel, iProc);
    }
    
    public BPowerRPCRequest getReqInfo()
    {
        return m_cReq;
    }
    
    public boolean isAddToHead()
    {
        return m_bHead;
    }
    
    public void setRequest(BPowerRPCRequest cReq, boolean bHead)
    {
        m_cReq  = cReq;
        // The executor's ID is copied from the request, so cReq must not be null.
        setID(m_cReq.ID);
        
        m_bHead = bHead;
    }
}
