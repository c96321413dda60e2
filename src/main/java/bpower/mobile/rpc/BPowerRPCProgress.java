/*
 * Callback for progress while data is sent or received.
 */
package bpower.mobile.rpc;

public interface BPowerRPCProgress {
    /**
     * <p>
     * 传送或接收数据时的进度回调．
     *</p>
     */
    public int onRPCProgress(int nStep, int nTotal, int nCurrent, int nFlags);
}
