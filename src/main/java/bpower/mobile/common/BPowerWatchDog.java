package bpower.mobile.common;

/**
 * 看门狗 (kernel/BPWatchDog 实现).
 */
public interface BPowerWatchDog {
    int addObject(BPowerWatchable aItem);

    /** 为名称 sIdent 的对象指定最大空闲次数 */
    int addIdleIdent(String sIdent, int nMaxIdle);

    void setWaitSecond(int nSecond);
}
