/*
 * Adapts the kernel's RPC callbacks to the Android side by posting begin, wait, done, error and
 * progress events through a BPowerRPCHandler built around the same callback. The flags decide
 * whether begin and wait events are posted, and once clear() has run no further event is posted.
 */
package bpower.mobile.android;

import bpower.mobile.kernel.BPowerKernel;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerRPCExecutor;
import bpower.mobile.packet.BPowerPacket;

/*
 * 安卓版RPC执行器 (内核的异步调用如登录/注销用它回报结果)
 *---------------------------------------------------------------------*/
public class AndroidRPCExecutor
  extends BPowerRPCExecutor
{
  private boolean m_bSendWait;
  private boolean m_bDoNotCallBegin;
  /**
   * 清除后不再回报
   */
  private volatile boolean m_bCleared;
  protected BPowerRPCHandler m_cHandler;

  // nFlags: 1 发送等待, 2 不调开始
  public AndroidRPCExecutor(BPowerKernel cKernel, BPowerKernelWaitCallback iProc, int nFlags)
  {
    super(cKernel, iProc);
    m_bSendWait = (nFlags & 1) != 0;
    m_bDoNotCallBegin = (nFlags & 2) != 0;
    m_cHandler = new BPowerRPCHandler(this, iProc);
  }

  /**
   * 撤销正在等待的请求, 丢弃未送达的回报; 之后不再回报.
   */
  public void clear()
  {
    // The flag is set before cancelling, so callbacks already running on other threads stop
    // posting; the queued messages are then removed so nothing posted earlier is delivered.
    m_bCleared = true;
    doCancel();
    m_cHandler.removeCallbacksAndMessages(null);
  }

  public boolean onREBegin(int nID)
  {
    if (!m_bDoNotCallBegin && !m_bCleared)
      m_cHandler.sendBegin(nID);
    // The return value tells the kernel whether to go on. It is false once m_bCancel is set, even
    // when the begin event itself is not posted.
    return !m_bCancel;
  }

  public boolean onREWait(int nID, int nFlags)
  {
    if (m_bSendWait && !m_bCleared) m_cHandler.sendWait(nID, nFlags);
    return !m_bCancel;
  }

  public void onREDone(int nID, BPowerPacket cResult)
  {
    if (!m_bCleared) m_cHandler.sendDone(nID, cResult);
  }

  public void onREError(int nID, int nCode, String sError)
  {
    if (!m_bCleared) m_cHandler.sendError(nID, nCode, sError);
  }

  public void onREProg(int nID, int nAction, int nProgress)
  {
    if (!m_bCleared) m_cHandler.sendProgress(nID, nAction, nProgress);
  }
}
