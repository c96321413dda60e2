package bpower.mobile.common;

/**
 * 框架对象的基类: 调试开关和全局日志.
 */
public class BPowerObject {
    /** 调试输出开关, 由 bpower.xml 的 debug=1 打开 */
    public static boolean _DEBUG = false;
    /** 显示开关, 由 bpower.xml 的 show=1 打开 */
    public static boolean _SHOW = false;
    /** 全局日志, 由 BPowerAndroidMobile 设置; 为 null 时不输出 */
    public static BPowerLogger g_iLog = null;

    public BPowerObject() {
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * nLevel < 0 记为错误, 否则为普通日志.
     */
    protected void log(String msg, int nLevel) {
        BPowerLogger iLog = g_iLog;
        if (iLog == null)
            return;
        if (nLevel < 0)
            iLog.logErr(getTag(), msg);
        else
            iLog.log(getTag(), msg);
    }

    public void logException(Exception e) {
        BPowerLogger iLog = g_iLog;
        if (iLog != null)
            iLog.logException(getTag(), e, false);
        else if (_DEBUG)
            e.printStackTrace();
    }
}
