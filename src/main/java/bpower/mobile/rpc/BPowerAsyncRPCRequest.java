/*
 * Mutable holder grouping one queued RPC's ids, idle counter, packet and optional result and
 * progress callbacks.
 */
package bpower.mobile.rpc;

import bpower.mobile.packet.BPowerPacket;

public class BPowerAsyncRPCRequest {
    public int Idle;
    public int ID;
    public int RpcID;
    public BPowerRPCResultNotify NotifyWhat;
    public BPowerRPCProgress OnProgress;
    public BPowerPacket Packet;

}
