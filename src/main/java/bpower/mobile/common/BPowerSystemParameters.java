package bpower.mobile.common;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 系统参数: 静态部分为全进程共用的设置和设备信息, 实例部分为内核的连接参数.
 */
public class BPowerSystemParameters {
    /** 通信串的字符集 */
    public static String CommStrCharset = "GBK";
    /** INI 文件的字符集 */
    public static String IniCharset = "GBK";
    /** 日期时间的显示格式 */
    public static String DisplayDateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    /** 经纬度的显示格式 (DecimalFormat) */
    public static String GPSValueFormat = "0.000000";
    /** RPC 缺省最长等待秒数 */
    public static int DefMaxRPCWaitSec = 60;

    public static String THIS_APP_VER = "1.0";
    public static String THIS_APP_NAME = "交运通";
    public static String THIS_APP_HOTLINE = "400-000-0000";
    public static String THIS_APP_USER = "示例科技";
    public static String THIS_APP_ADDRESS = "http://localhost/";

    private static String m_sLoginUser = "";
    private static String m_sIMEI = "";
    private static String m_sIMSI = "";
    private static String m_sDataDir = "bpower/";
    private static String m_sPhoneNumber = "";
    private static String m_sPhoneIdent = "";
    /** 唤醒锁的类型位 (PowerManager.PARTIAL_WAKE_LOCK); 0 表示不用唤醒锁 */
    private static int m_nPowerBits = 1;
    /** 每隔多少分钟点亮一次屏幕; 0 表示不点亮 */
    private static int m_nFullPowerMinute = 0;
    /** 每隔多少分钟重新注册一次 */
    private static int m_nReRegMinute = 5;
    private static boolean m_bAutoGC = false;
    private static int m_nPowerPercent = 100;

    private final ReentrantLock m_cLock = new ReentrantLock();
    private String m_sConnectHost;
    private String m_sConnectedHost = "";
    private int m_nConnectedPort = 0;
    private String m_sConnectionName = "";
    private int m_nSendBufferSize = 8192;
    private int m_nReceiveBufferSize = 8192;
    /** 读超时毫秒数; 0 表示不超时 (连接由心跳和看门狗监视) */
    private int m_nSoTimeout = 0;
    private boolean m_bKeepAlive = true;

    public BPowerSystemParameters() {
    }

    public static String getLoginUser() {
        return m_sLoginUser;
    }

    public static void setLoginUser(String sUser) {
        m_sLoginUser = sUser;
    }

    public static String getIMEI() {
        return m_sIMEI;
    }

    public static void setIMEI(String sIMEI) {
        m_sIMEI = sIMEI;
    }

    public static String getIMSI() {
        return m_sIMSI;
    }

    public static void setIMSI(String sIMSI) {
        m_sIMSI = sIMSI;
    }

    public static void setDataDir(String sDir) {
        m_sDataDir = sDir;
    }

    public static void setPhoneNumber(String sNumber) {
        m_sPhoneNumber = sNumber;
    }

    public static String getPhoneIdent() {
        return m_sPhoneIdent;
    }

    public static void setPhoneIdent(String sIdent) {
        m_sPhoneIdent = sIdent;
    }

    public static int getPowerBits() {
        return m_nPowerBits;
    }

    public static void setPowerBits(int nBits) {
        m_nPowerBits = nBits;
    }

    public static int getFullPowerMinute() {
        return m_nFullPowerMinute;
    }

    public static void setFullPowerMinute(int nMinute) {
        m_nFullPowerMinute = nMinute;
    }

    public static int getReRegMinute() {
        return m_nReRegMinute;
    }

    public static boolean getAutoGC() {
        return m_bAutoGC;
    }

    public static int getPowerPercent() {
        return m_nPowerPercent;
    }

    public void lock() {
        m_cLock.lock();
    }

    public void unlock() {
        m_cLock.unlock();
    }

    /**
     * sHost 为 "ip,port" (或只有 "ip"); 地址和端口同时记入 getConnectedHost/getConnectedPort.
     */
    public void setConnectHost(String sHost) {
        m_sConnectHost = sHost;
        m_sConnectedHost = "";
        m_nConnectedPort = 0;
        if (sHost == null)
            return;
        int n = sHost.indexOf(',');
        if (n < 0) {
            m_sConnectedHost = sHost.trim();
        } else {
            m_sConnectedHost = sHost.substring(0, n).trim();
            try {
                m_nConnectedPort = Integer.parseInt(sHost.substring(n + 1).trim());
            } catch (NumberFormatException e) {
            }
        }
    }

    public String getConnectHost() {
        return m_sConnectHost;
    }

    public String getConnectedHost() {
        return m_sConnectedHost;
    }

    public int getConnectedPort() {
        return m_nConnectedPort;
    }

    public String getConnectionName() {
        return m_sConnectionName;
    }

    public void setConnectionName(String sName) {
        m_sConnectionName = sName;
    }

    public int getSendBufferSize() {
        return m_nSendBufferSize;
    }

    public int getReceiveBufferSize() {
        return m_nReceiveBufferSize;
    }

    public int getSoTimeout() {
        return m_nSoTimeout;
    }

    public boolean getKeepAlive() {
        return m_bKeepAlive;
    }

    public String getDisplayDateTimeFormat() {
        return DisplayDateTimeFormat;
    }
}
