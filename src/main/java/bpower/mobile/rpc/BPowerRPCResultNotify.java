package bpower.mobile.rpc;

import bpower.mobile.packet.BPowerPacket;

/**
 * The pipeline passes nFlags 0. Returning 2 makes resultArrival return true.
 */
public interface BPowerRPCResultNotify {
    /**
     * 当结果到来的回调．
     * 
     * @param nRID
     *            请求 ID
     * @param cPkt
     *            结果数据包
     */
    public int onResultArrival(int nRID, BPowerPacket cPkt, int nFlags);
}
