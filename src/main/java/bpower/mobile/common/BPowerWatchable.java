package bpower.mobile.common;

/**
 * 可被看门狗监视的对象.
 */
public interface BPowerWatchable {
    /** 在看门狗中的名称 */
    String watchIdentifier();

    /** 每次检查时调用, 返回释放的项数 */
    int watchDogMinuteCheck(int nMaxIdle);

    /** 加入看门狗时调用 */
    int onWatchDogAddObject(BPowerWatchDog iDog);

    /** 缺省最大空闲次数 */
    int getDefaultMaxIdle(int nDefault);

    void setMaxIdle(int nMaxIdle);
}
