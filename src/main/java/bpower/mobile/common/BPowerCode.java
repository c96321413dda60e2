package bpower.mobile.common;

/**
 * 结果码的说明文字.
 */
public class BPowerCode {
    /** 没有应答 */
    public static final int E_NO_REPLY = 57345;      // 0xE001
    /** 执行异常 */
    public static final int E_EXCEPTION = 57346;     // 0xE002
    /** 参数无效 */
    public static final int E_INVALID_PARAM = 59393; // 0xE801
    /** 编号无效 */
    public static final int E_INVALID_ID = 59394;    // 0xE802
    /** 正在连接 */
    public static final int S_CONNECTING = 49153;    // 0xC001
    /** 版本需要更新 */
    public static final int E_NEED_UPDATE = 36868;   // 0x9004
    public static final int E_FAIL = -2147467259;    // 0x80004005

    /**
     * 客户端错误码的说明, 未知的码给出码值.
     */
    public static String getErrorMessage(int nCode) {
        switch (nCode) {
        case 0:
            return "成功";
        case E_NO_REPLY:
            return "服务器没有应答";
        case E_EXCEPTION:
            return "执行时发生异常";
        case E_INVALID_PARAM:
            return "参数无效";
        case E_INVALID_ID:
            return "编号无效";
        case S_CONNECTING:
            return "正在连接服务器";
        case E_NEED_UPDATE:
            return "客户端版本需要更新";
        case E_FAIL:
            return "操作失败";
        default:
            return String.format("错误代码: %d (0x%X)", nCode, nCode);
        }
    }

    /**
     * 服务器结果码 (HRESULT) 的说明; 0 (成功) 为 null.
     */
    public static String getHResultMessage(int nResult) {
        if (nResult == 0)
            return null;
        return getErrorMessage(nResult);
    }
}
