/*
 * Sends one request packet through the kernel and blocks the calling thread until the result
 * arrives, the wait times out, or the request is canceled. execute() registers a notify that
 * stores the reply and releases a semaphore, then polls that semaphore once a second and calls
 * onWait between polls. doCancel() sets the cancel flag, cancels the pending kernel request and
 * releases the same semaphore to end the wait early. Every path that gives no packet leaves the
 * reason in m_nErrorCode and m_sError, and each onRE* callback is forwarded to the callback object
 * when one is set.
 */
package bpower.mobile.kernel;

import bpower.mobile.common.BPowerCode;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.common.BPowerSystemParameters;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.rpc.BPowerRPCProgress;
import bpower.mobile.rpc.BPowerRPCResultNotify;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * 远程执行器: 通过内核发送一个请求包并等待结果, 把开始/等待/完成/错误/进度报告给
 * BPowerKernelWaitCallback. 本类的 onRE* 直接调用回调 (在执行线程上), 安卓子类经
 * BPowerRPCHandler 转到界面线程.
 */
public class BPowerRemoteExecutor extends BPowerObject
{
    /** 被取消时的错误码 */
    public static final int ERR_CANCELED = 3;

    protected BPowerKernel              m_cKernel;
    protected BPowerKernelWaitCallback  m_iProc;
    protected int                       m_nID;
    /**
     * Volatile because doCancel() is normally called from another thread than the one blocked in
     * execute().
     */
    protected volatile boolean          m_bCancel;
    protected int                       m_nErrorCode;
    protected String                    m_sError;
    /** 等待秒数不大于 0 的调用所用的最长等待秒数 */
    protected int                       m_nMaxWaitSec = BPowerSystemParameters.DefMaxRPCWaitSec;
    /** 正在等待的 RPC ID, 0 为没有 */
    protected volatile int              m_nRpcID;

    private String    m_sTitle;
    private String    m_sMessage;
    private boolean   m_bShowProgress;
    private Object    m_cCustomObject;
    /**
     * Non-null only while execute() is waiting, which lets doCancel() wake that wait; execute()
     * clears it in its finally block.
     */
    private volatile Semaphore m_cWaitSema;

    public BPowerRemoteExecutor(BPowerKernel cKernel, BPowerKernelWaitCallback iProc)
    {
        m_cKernel = cKernel;
        m_iProc   = iProc;
    }

    public void setID(int nID)
    {
        m_nID = nID;
    }

    public void setIDTitle(int nID, String sTitle, String sMsg)
    {
        setID(nID);
        setTitle(sTitle);
        m_sMessage = sMsg;
    }

    public void setTitle(String sTitle)
    {
        m_sTitle = sTitle;
    }

    public String getTitle()
    {
        return m_sTitle;
    }

    public String getMessage()
    {
        return m_sMessage;
    }

    public boolean getShowProgress()
    {
        return m_bShowProgress;
    }

    public void setMaxWaitSecond(int nSecond)
    {
        m_nMaxWaitSec = nSecond;
    }

    public Object getCustomObject()
    {
        return m_cCustomObject;
    }

    public void setCustomObject(Object cObj)
    {
        m_cCustomObject = cObj;
    }

    public boolean isCanceled()
    {
        return m_bCancel;
    }

    /**
     * 取消: 撤销正在等待的请求并唤醒等待.
     */
    public void doCancel()
    {
        m_bCancel = true;
        int nRID = m_nRpcID;
        if (nRID != 0 && m_cKernel != null)
            m_cKernel.cancelRequest(nRID);
        Semaphore cSema = m_cWaitSema;
        if (cSema != null)
            cSema.release();
    }

    public int getErrorCode()
    {
        return m_nErrorCode;
    }

    /**
     * 错误说明; 没有说明时由错误码给出.
     */
    public String getErrorMessage()
    {
        return (m_sError != null) ? m_sError : BPowerCode.getErrorMessage(m_nErrorCode);
    }

    // ------------------------------------------------------------------ callbacks

    public boolean onREBegin(int nID)
    {
        if (m_iProc != null)
            m_iProc.onREBegin(this, nID);
        // Cancel is reported through the return value, so a cancel requested during the callback
        // is seen at once.
        return !m_bCancel;
    }

    public boolean onREWait(int nID, int nFlags)
    {
        if (m_iProc != null)
            m_iProc.onREWait(this, nID, nFlags);
        return !m_bCancel;
    }

    public void onREDone(int nID, BPowerPacket cResult)
    {
        if (m_iProc != null)
            m_iProc.onREDone(this, nID, cResult);
    }

    public void onREError(int nID, int nCode, String sError)
    {
        if (m_iProc != null)
            m_iProc.onREError(this, nID, nCode, sError);
    }

    public void onREProg(int nID, int nAction, int nProgress)
    {
        if (m_iProc != null)
            m_iProc.onREProgress(this, nID, nAction, nProgress);
    }

    /**
     * 等待结果期间每秒调用一次.
     * @return 返回 false 取消请求
     */
    protected boolean onWait(int nID)
    {
        return onREWait(nID, 0);
    }

    // ------------------------------------------------------------------ execution

    /**
     * 发送请求包并等待结果 (同步). nWaitSec 不大于 0 时用 m_nMaxWaitSec.
     * 
     * @return 结果包; 没有结果时为 null, m_nErrorCode/m_sError 给出原因 (取消为 3, 超时为 57345)
     */
    protected BPowerPacket execute(BPowerPacket cPkt, boolean bHead, int nWaitSec)
    {
        if (m_cKernel == null)
        {
            // Without a kernel, execute() sets the fixed code 59393 and returns null.
            m_nErrorCode = 59393;
            return null;
        }
        // The semaphore starts with no permits; either the result notify or doCancel() adds the
        // permit that ends the wait.
        final Semaphore cSema = new Semaphore(0);
        final BPowerPacket[] yResult = new BPowerPacket[1];
        BPowerKernelCallParam cParam = new BPowerKernelCallParam(new BPowerRPCResultNotify() {
            @Override
            public int onResultArrival(int nRID, BPowerPacket cResult, int nFlags)
            {
                yResult[0] = cResult;
                cSema.release();
                return 0;
            }
        });
        cParam.Urgent = bHead;
        // Published before the cancel check below, so a doCancel() from this point on either is
        // seen by that check or releases this semaphore.
        m_cWaitSema = cSema;
        try
        {
            if (m_bCancel)
                return canceled();
            int n = m_cKernel.call(cPkt, cParam, new BPowerRPCProgress() {
                @Override
                public int onRPCProgress(int nStep, int nTotal, int nCurrent, int nFlags)
                {
                    // 步骤 0 报告将接收的字节数, 其余报告百分比
                    onREProg(m_nID, nStep, (nStep == 0) ? nTotal
                            : (nTotal > 0 ? (int) (nCurrent * 100L / nTotal) : 100));
                    return 0;
                }
            });
            if (n != 0)
            {
                m_nErrorCode = n;
                m_sError     = cParam.ErrorMessage;
                return null;
            }
            // Recorded only after the kernel accepted the call, so doCancel() and stop() can
            // cancel this request by its ID while it is waiting.
            m_nRpcID = cParam.RpcID;
            if (nWaitSec <= 0)
                nWaitSec = m_nMaxWaitSec;
            // For example, nWaitSec 30 gives a deadline 30000 ms from now; since each poll lasts
            // up to one second, the timeout is noticed up to about a second late.
            long nEnd = System.currentTimeMillis() + nWaitSec * 1000L;
            // The loop ends only when a permit was taken and a result is stored; a permit from
            // doCancel() leaves the result null and leads to the cancel branch.
            while (!cSema.tryAcquire(1, TimeUnit.SECONDS) || yResult[0] == null)
            {
                if (yResult[0] != null)
                    break;
                if (m_bCancel || !onWait(m_nID))
                    return canceled();
                if (System.currentTimeMillis() >= nEnd)
                {
                    // On timeout the kernel request is withdrawn so a late reply is not delivered,
                    // and the error code becomes 57345.
                    m_cKernel.cancelRequest(cParam.RpcID);
                    m_nErrorCode = 57345;
                    // 没连上时说明连接的错误
                    m_sError     = (m_cKernel.isConnected() == 0) ? m_cKernel.m_cRPC.getLastError() : null;
                    return null;
                }
            }
            return yResult[0];
        }
        catch (InterruptedException e)
        {
            return canceled();
        }
        finally
        {
            // Runs on every exit, including the early returns, so no later cancel wakes or cancels
            // a finished request.
            m_cWaitSema = null;
            m_nRpcID    = 0;
        }
    }

    private BPowerPacket canceled()
    {
        // The server request is withdrawn only if the kernel had already given it an ID.
        if (m_nRpcID != 0)
            m_cKernel.cancelRequest(m_nRpcID);
        m_nErrorCode = ERR_CANCELED;
        m_sError     = "已取消";
        return null;
    }
}
