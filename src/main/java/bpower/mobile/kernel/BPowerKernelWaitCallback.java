package bpower.mobile.kernel;

import bpower.mobile.packet.BPowerPacket;

/**
 * 中转执行服务轮询服务器返回结果时的接口
 * 
 */
public interface BPowerKernelWaitCallback
{
    /**
     * 中转完成
     * @param cSender
     * @param cResult
     */
    public void onREDone(BPowerRemoteExecutor cSender, int nID, BPowerPacket cResult);
    
    /**
     * 中转发生错误
     * @param cSender
     * @param nErrorCode
     * @param sErrorMessage
     */
    public void onREError(BPowerRemoteExecutor cSender, int nID, int nErrorCode, String sErrorMessage);
    
    /**
     * 中转遇到了等待服务
     * @param dwSec
     */
    public void onREWait(BPowerRemoteExecutor cSender, int nID, int dwSec);
    
    /**
     * 中转开始
     * @param cSender
     */
    public void onREBegin(BPowerRemoteExecutor cSender, int nID);
    
    /**
     * 中转进度
     * @param cSender
     * @param nStage
     * @param nTotal
     */
    public void onREProgress(BPowerRemoteExecutor cSender, int nID, int nStage, int nTotal);
    
    /**
     * 自定义服务的事件回调函数
     * @param cSender
     * @param cSource
     * @param nCall
     * @param nParam
     */
    public void onREUser(BPowerRemoteExecutor cSender, int nID, Object cSource, int nCall, int nParam);
}
