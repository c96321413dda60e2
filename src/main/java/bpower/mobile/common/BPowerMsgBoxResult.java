package bpower.mobile.common;

/**
 * 消息框结果回调.
 */
public interface BPowerMsgBoxResult {
    boolean onMsgBoxResult(int nID, int nResult);
}
