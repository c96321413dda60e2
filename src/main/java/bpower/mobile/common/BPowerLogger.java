package bpower.mobile.common;

/**
 * 日志输出接口 (android/BPowerAndroidLogger 实现).
 */
public interface BPowerLogger {
    int log(String tag, String msg);
    int logErr(String tag, String msg);
    void logException(String tag, Throwable ex, boolean bCritical);
}
