/*
 * Runs RPC requests through the base executor and forwards each event (begin, wait, done, error,
 * progress, user message) to a BPowerRPCHandler built from this executor and the wait callback. In
 * nFlags, bit 1 makes wait events be sent and bit 2 stops begin events. Begin and wait still
 * return !m_bCancel, so a cancel is seen either way.
 */
package bpower.mobile.android;

import android.app.Activity;

import bpower.mobile.common.BPowerCode;
import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.packet.BPowerPacket;

/*
 * 安卓版RPC线程执行器
 *---------------------------------------------------------------------*/
public class AndroidRPCThreadExecutor 
  extends BPowerRPCThreadExecutor
{
  protected Activity m_cActivity;
  private boolean m_bSendWait;
  private boolean m_bDoNotCallBegin;
  protected BPowerRPCHandler m_cHandler;
  
  /**
   * 如果有错误, 可由子类覆盖显示消息.
   */
  protected void onError(int nID)
  {
    String sError = m_sError;
    // When no message text was set, the text for the error code is used instead.
    if (sError == null) sError = BPowerCode.getErrorMessage(m_nErrorCode);
    onREError(nID, m_nErrorCode, sError);
  }
  
  /**
   * 获取结果
   */
  protected void onDone(int nID)
  {
    // Done carries no result packet on this path; onREDone can also be called with one.
    onREDone(nID, null);
  }
  
  /**
   * 请求开始
   */
  protected boolean onBegin(int nID)
  {
    return onREBegin(nID);
  } 
  
  /**
   * 等待处理.
   * @return 取消请求返回FALSE
   */
  protected boolean onWait(int nID)
  {
    return onREWait(nID, 0);
  }

  // nFlags: 1 发送等待, 2 不调开始
  public AndroidRPCThreadExecutor(BPowerKernel cKernel, 
    Activity cActivity, BPowerKernelWaitCallback iProc, int nFlags)
  {
    super(cKernel, iProc);
    m_cActivity = cActivity;
    m_bSendWait = (nFlags & 1) != 0;
    m_bDoNotCallBegin = (nFlags & 2) != 0;
    m_cHandler = new BPowerRPCHandler(this, iProc);
  }
  
  public boolean onREBegin(int nID)
  {
    if (!m_bDoNotCallBegin)
      m_cHandler.sendBegin(nID);
    return !m_bCancel;
  }
  
  public boolean onREWait(int nID, int nFlags)
  {
    if (m_bSendWait) m_cHandler.sendWait(nID, nFlags);
    return !m_bCancel;
  }
  
  public void onREDone(int nID, BPowerPacket cResult)
  {
    m_cHandler.sendDone(nID, cResult);
  }
  
  public void onREError(int nID, int nCode, String sError)
  {
    m_cHandler.sendError(nID, nCode, sError);
  }
  
  public void onREProg(int nID, int nAction, int nProgress)
  {
    m_cHandler.sendProgress(nID, nAction, nProgress);
  }
  
  public boolean sendUserMessage(int nWhat, Object cObj, int nArg1, int nArg2)
  {
    return m_cHandler.sendUserMessage(nWhat, cObj, nArg1, nArg2);
  }
}
