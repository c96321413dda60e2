/*
 * Record of one sent request awaiting its result, keyed by RPC id.
 */
package bpower.mobile.rpc;

class RPCWait {
    public int RpcID;
    /**
     * 加入等待队列的时间
     */
    public long When;
    /**
     * 结果到来时的回调，已取消时不再调用
     */
    public BPowerRPCResultNotify NotifyWhat;
    /**
     * 进度回调
     */
    public BPowerRPCProgress OnProg;
    /**
     * Watchdog ticks survived; the pipeline drops the entry once this reaches the limit.
     */
    public int Idle;
    /**
     * 已取消
     */
    public boolean Canceled;
}
