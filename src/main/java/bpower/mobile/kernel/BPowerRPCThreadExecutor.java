/*
 * Runs a remote job on its own thread and offers blocking server calls built on the inherited
 * execute(). start() resets the cancel, stop and error state, then launches run(), which calls
 * onBegin, then the subclass's internalRun, then exactly one of onDone or onError. The query,
 * call, parameter and file helpers each build a packet, wait through execute(), and copy any
 * failure into m_sError or the kernel's last error. stop() and the inherited doCancel() can be
 * called from another thread; they share the volatile stop, cancel and pending RPC ID fields with
 * the worker.
 */
package bpower.mobile.kernel;

import bpower.common.delphi.Delphi;
import bpower.mobile.common.BPowerCode;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBinary;
import bpower.mobile.rpc.BPowerRPC;
import bpower.mobile.rpc.BPowerRPCRequest;

import java.io.IOException;
import java.io.OutputStream;

/**
 * RPC 线程执行器: start() 在新线程上依次调用 onBegin, internalRun 和 onDone (结果为 0)
 * 或 onError (结果为错误码). internalRun 中用 remoteQuery/remoteCall 等同步调用服务器.
 * 这些同步调用也可以不经线程直接使用.
 */
public class BPowerRPCThreadExecutor extends BPowerRemoteExecutor implements Runnable
{
    /**
     * Overall result slots; this class only reads them back through the getters, so they hold
     * whatever a subclass stores during internalRun.
     */
    protected int      m_nTotalResult;
    protected String   m_sTotalResult;
    /**
     * Volatile because stop() writes it on the caller's thread while internalRun polls isStopped()
     * on the worker thread.
     */
    private volatile boolean m_bStopped;
    private Thread     m_cThrd;

    public BPowerRPCThreadExecutor(BPowerKernel cKernel, BPowerKernelWaitCallback iProc)
    {
        super(cKernel, iProc);
    }

    public void start()
    {
        // Clears the cancel, stop and error state first, so one instance can be started again
        // after an earlier run has finished.
        m_bCancel    = false;
        m_bStopped   = false;
        m_nErrorCode = 0;
        m_sError     = null;
        m_cThrd = new Thread(this, getTag());
        m_cThrd.start();
    }

    /**
     * 请求停止: isStopped() 变为 true, 正在等待的请求被撤销.
     */
    public void stop()
    {
        m_bStopped = true;
        // Reads the pending ID into a local once; the worker's finally block in execute() may set
        // m_nRpcID to 0 between the check and the cancel.
        int nRID = m_nRpcID;
        if (nRID != 0 && m_cKernel != null)
            m_cKernel.cancelRequest(nRID);
        Thread cThrd = m_cThrd;
        // Interrupts only another thread, so a stop() called from inside internalRun does not
        // interrupt itself; an interrupted wait in execute() ends as a cancel.
        if (cThrd != null && cThrd != Thread.currentThread())
            cThrd.interrupt();
    }

    public boolean isStopped()
    {
        return m_bStopped;
    }

    public int getTotalResultInt()
    {
        return m_nTotalResult;
    }

    public String getTotalResultString()
    {
        return m_sTotalResult;
    }

    @Override
    public void run()
    {
        try
        {
            // A false onBegin, which happens when the request is already canceled, reports
            // ERR_CANCELED without running internalRun.
            if (!onBegin(m_nID))
            {
                m_nErrorCode = ERR_CANCELED;
                onError(m_nID);
            }
            else
            {
                int n = internalRun();
                if (n == 0)
                    onDone(m_nID);
                else
                {
                    // A failure after doCancel() is reported as ERR_CANCELED whatever code
                    // internalRun returned, so callers see one code for every cancel.
                    m_nErrorCode = m_bCancel ? ERR_CANCELED : n;
                    onError(m_nID);
                }
            }
        }
        catch (Exception e)
        {
            logException(e);
            // Any exception from the callbacks or internalRun is reported with the fixed code
            // 57346, and its message becomes the error text.
            m_nErrorCode = 57346;
            m_sError     = e.getLocalizedMessage();
            onError(m_nID);
        }
        // Cleared when the thread ends, so a later stop() has no finished thread to interrupt.
        m_cThrd = null;
    }

    /**
     * 线程的工作, 由子类实现.
     * @return 0 成功, 否则为错误码
     */
    protected int internalRun()
    {
        return 0;
    }

    protected boolean onBegin(int nID)
    {
        return onREBegin(nID);
    }

    protected void onDone(int nID)
    {
        onREDone(nID, null);
    }

    protected void onError(int nID)
    {
        onREError(nID, m_nErrorCode, getErrorMessage());
    }

    // ------------------------------------------------------------------ remote calls

    /**
     * 在服务器上执行 q.SQL, 结果数据集交给 q.Exporter.
     * @return 记录数; 出错时为 -1, q.ErrMsg 为错误说明
     */
    public int remoteQuery(BPowerQueryParam q, int nWaitSec)
    {
        // The SQL text is sent as an empty string when q.SQL is null; the paging fields are sent
        // unchanged.
        BPowerPacket cPkt = BPowerRPC.newPacket("<AS>", "query");
        cPkt.addParam("SQL", Delphi.NoNullString(q.SQL));
        cPkt.addParam("MaxRows", q.MaxRows);
        cPkt.addParam("PacketRows", q.PacketRows);
        cPkt.addParam("Offset", q.Offset);
        cPkt.addParam("SQLType", q.SQLType);
        BPowerPacket cResult = execute(cPkt, false, nWaitSec);
        int Result;
        if (cResult == null)
        {
            q.ErrMsg = getErrorMessage();
            Result = -1;
        }
        else if (cResult.getResultItem() != 0)
        {
            q.ErrMsg = getResultError(cResult);
            Result = -1;
        }
        else
        {
            // The server's RowCount is the default result; if a Data item and an exporter are
            // present, the count returned by the dataset export replaces it.
            Result = cResult.getItemAsIntDefault("RowCount", 0);
            BPowerPacketItemBinary cData = cResult.getBinaryItem("Data");
            if (cData != null && q.Exporter != null)
            {
                Result = cData.getAsDataset(q.Exporter, false);
                if (Result < 0)
                    q.ErrMsg = "数据集格式错误";
            }
        }
        // Every failure path ends here, so both this executor's error text and the kernel's last
        // error hold q.ErrMsg.
        if (Result < 0)
        {
            m_sError = q.ErrMsg;
            setLastError(q.ErrMsg);
        }
        return Result;
    }

    /**
     * 同步调用; 没有结果时返回 null, cReq.ErrorCode 为错误码.
     */
    public BPowerPacket remoteCall(BPowerRPCRequest cReq, boolean bHead, int nWaitSec)
    {
        cReq.Result    = remoteCall(cReq.Packet, bHead, nWaitSec);
        // ErrorCode stays 0 when any packet came back, even one with a non-zero server result
        // code, which must be read from the packet.
        cReq.ErrorCode = (cReq.Result == null) ? m_nErrorCode : 0;
        return cReq.Result;
    }

    /**
     * 同步调用; 服务器的结果码和错误说明在返回的包中. 没有结果时返回 null.
     */
    public BPowerPacket remoteCall(BPowerPacket cPkt, boolean bHead, int nWaitSec)
    {
        BPowerPacket cResult = execute(cPkt, bHead, nWaitSec);
        // A missing packet is logged with the executor's own error, and a server error is logged
        // with the packet's message; the packet is still returned in the second case.
        if (cResult == null)
            setLastError(getErrorMessage());
        else if (cResult.getResultItem() != 0)
            setLastError(getResultError(cResult));
        return cResult;
    }

    private void setLastError(String sError)
    {
        if (m_cKernel != null)
            m_cKernel.setLastError(sError);
    }

    /**
     * 取服务器上的参数 (如 全局参数.GPS数据发送间隔); sUser 为空时是当前用户. 失败返回 null.
     */
    public String getRemoteParamStr(String sUser, String sKey, int nWaitSec)
    {
        BPowerPacket cPkt = BPowerRPC.newPacket("<AS>", "param");
        cPkt.addParam("User", Delphi.NoNullString(sUser));
        cPkt.addParam("Key", sKey);
        BPowerPacket cResult = remoteCall(cPkt, false, nWaitSec);
        // A server error and a missing reply both give null, so callers cannot tell them apart by
        // the return value.
        return (cResult != null && cResult.getResultItem() == 0) ? cResult.getItemAsString("Value") : null;
    }

    /**
     * 取服务器上的文件, 写入 cOut.
     */
    public boolean getRemoteFile(String sServer, String sFolder, String sSubFolder, String sPath,
                                 OutputStream cOut, int nWaitSec)
    {
        BPowerPacket cPkt = BPowerRPC.newPacket("<AS>", "file");
        cPkt.addParam("Server", Delphi.NoNullString(sServer));
        cPkt.addParam("Folder", Delphi.NoNullString(sFolder));
        cPkt.addParam("SubFolder", Delphi.NoNullString(sSubFolder));
        cPkt.addParam("Path", Delphi.NoNullString(sPath));
        // The file request is sent with send flag 2.
        cPkt.setSendFlags(2);
        BPowerPacket cResult = remoteCall(cPkt, false, nWaitSec);
        if (cResult == null || cResult.getResultItem() != 0)
            return false;
        BPowerPacketItemBinary cData = cResult.getBinaryItem("Data");
        if (cData == null)
            return false;
        try
        {
            // The stream is written and flushed but not closed; the caller keeps ownership of
            // cOut.
            cData.getValue(cOut);
            cOut.flush();
            return true;
        }
        catch (IOException e)
        {
            m_sError = e.getLocalizedMessage();
            return false;
        }
    }

    /**
     * 服务器的错误说明, 没有时由结果码给出.
     */
    static String getResultError(BPowerPacket cResult)
    {
        String sMsg = cResult.getBPErrMsg();
        // The server's text is preferred, and the lookup by result code is used only when the
        // packet carries no message.
        return (sMsg != null) ? sMsg : BPowerCode.getHResultMessage(cResult.getResultItem());
    }
}
