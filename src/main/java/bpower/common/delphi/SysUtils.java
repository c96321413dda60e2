/*
 * Static wrappers over java.io.File and number parsing that return a flag or a default instead of
 * throwing, so callers can test results without try blocks. StrToIntDef only forwards to Delphi.
 */
package bpower.common.delphi;

import java.io.File;

/**
 * Delphi SysUtils 风格的文件和转换函数.
 */
public class SysUtils {
    /**
     * 文件存在 (目录不算)
     */
    public static boolean FileExists(String sFileName) {
        return sFileName != null && new File(sFileName).isFile();
    }

    /**
     * 文件字节数, 文件不存在时为 -1
     */
    public static long FileSize(String sFileName) {
        if (!FileExists(sFileName))
            return -1;
        return new File(sFileName).length();
    }

    /**
     * 路径或网址最后一个 / 或 \ 之后的部分; null 为空串
     */
    public static String ExtractFileName(String sFileName) {
        if (sFileName == null)
            return "";
        // Takes whichever separator comes last, so 'a/b\\c.txt' and 'a\\b/c.txt' both give
        // 'c.txt'. With no separator n is -1 and the whole string comes back, and a trailing
        // separator gives "".
        int n = Math.max(sFileName.lastIndexOf('/'), sFileName.lastIndexOf('\\'));
        return sFileName.substring(n + 1);
    }

    /**
     * 删除文件, 成功返回 true
     */
    public static boolean DeleteFile(String sFileName) {
        return sFileName != null && new File(sFileName).delete();
    }

    public static int StrToIntDef(String s, int nDefault) {
        return Delphi.StrToIntDef(s, nDefault);
    }

    /**
     * 转换失败 (含 null) 时返回 dDefault
     */
    public static double StrToDoubleDef(String s, double dDefault) {
        if (s == null)
            return dDefault;
        try {
            // Trims first. Double.parseDouble also accepts forms such as 'NaN' or '1e3', which are
            // returned as parsed.
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return dDefault;
        }
    }
}
