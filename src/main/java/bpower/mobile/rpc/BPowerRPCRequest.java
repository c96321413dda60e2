package bpower.mobile.rpc;

import bpower.mobile.packet.BPowerPacket;

/**
 * Plain mutable holder with public, unsynchronized fields.
 */
public final class BPowerRPCRequest {
    /**
     * RPC 请求 ID
     */
    public int ID;
    /**
     * <p>
     * 错误码，为 0 是表示没有错误．
     *</p>
     */
    public int ErrorCode;
    /**
     * 发送的数据包
     */
    public BPowerPacket Packet;
    /**
     * 请求的结果数据包
     */
    public BPowerPacket Result;
}
