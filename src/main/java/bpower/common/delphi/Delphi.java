/*
 * Static helpers that mimic Delphi routines: null-tolerant string functions, parsing with a
 * default, HTML escaping, key=value splitting, a file search, and conversion between TDateTime day
 * numbers and Java epoch milliseconds. The two time functions are inverses of each other and share
 * the same handling of negative values.
 */
package bpower.common.delphi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Delphi 风格的常用函数.
 */
public class Delphi {
    /** TDateTime 的零点 1899-12-30 到 1970-01-01 的天数 */
    public static final double DELPHI_UNIX_DAYS = 25569.0;
    public static final double MS_PER_DAY = 86400000.0;

    /**
     * 字符串长度, null 为 0
     */
    public static int Length(String s) {
        return (s == null) ? 0 : s.length();
    }

    /**
     * null 变为空串
     */
    public static String NoNullString(String s) {
        return (s == null) ? "" : s;
    }

    /**
     * 转换失败 (含 null) 时返回 nDefault
     */
    public static int StrToIntDef(String s, int nDefault) {
        if (s == null)
            return nDefault;
        try {
            // Surrounding spaces are trimmed first, so ' 42 ' gives 42.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return nDefault;
        }
    }

    /**
     * 转义 &amp; &lt; &gt; &quot; &#39;; bBreak 为 true 时换行转为 &lt;br&gt;. null 为空串.
     */
    public static String HtmlEscape(String s, boolean bBreak) {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            // With bBreak, a \r\n pair becomes a single <br>, because the \r is dropped and only
            // the \n is converted.
            case '\r':
                if (!bBreak) sb.append(c);
                break;
            case '\n':
                sb.append(bBreak ? "<br>" : "\n");
                break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 拆分 "k1=v1;k2=v2" 为键值表; 没有 '=' 的项和空项略去. null 得到空表.
     */
    public static HashMap<String, String> splitConnectionString(String s) {
        HashMap<String, String> cMap = new HashMap<String, String>();
        if (s == null)
            return cMap;
        for (String sItem : s.split(";")) {
            int n = sItem.indexOf('=');
            // A test of n <= 0 also skips items that start with '=', so ';=x;a=1' yields only a ->
            // 1. A later duplicate key replaces the earlier value.
            if (n <= 0)
                continue;
            cMap.put(sItem.substring(0, n).trim(), sItem.substring(n + 1).trim());
        }
        return cMap;
    }

    /**
     * 搜索 sDir 下的文件 (sMask 为文件名后缀, null 为全部), 加入 cFiles, 返回找到的个数.
     * bRecurse 时子目录本身先于其内容加入, 所以倒序删除可以删空目录.
     */
    public static int searchFiles(String sDir, String sMask, ArrayList<File> cFiles, boolean bRecurse) {
        File[] aFiles = new File(sDir).listFiles();
        if (aFiles == null)
            return 0;
        int nCount = 0;
        for (File f : aFiles) {
            if (f.isDirectory()) {
                if (bRecurse) {
                    // A directory is listed and counted even when sMask matches none of its files.
                    cFiles.add(f);
                    nCount++;
                    nCount += searchFiles(f.getPath(), sMask, cFiles, true);
                }
            } else if (sMask == null || f.getName().endsWith(sMask)) {
                cFiles.add(f);
                nCount++;
            }
        }
        return nCount;
    }

    /**
     * TDateTime 转 Java 毫秒; bLocalTime 时 dValue 为本地时间, 否则为 UTC.
     * 负的 TDateTime 的小数部分按 Delphi 规则取绝对值.
     */
    public static long delphiTimeToJavaTime(double dValue, boolean bLocalTime) {
        // Truncates toward zero to get the day part, so -1.25 gives -1.
        double dDays = (dValue < 0) ? Math.ceil(dValue) : Math.floor(dValue);
        // A negative TDateTime means a day before the zero point plus a positive time of day, so
        // -1.25 is one day back plus six hours. Adding the absolute fraction gives the linear
        // value -1 + 0.25 = -0.75.
        double dLinear = dDays + Math.abs(dValue - dDays);
        // Days since the Unix epoch times milliseconds per day, rounded; for example, 25569.5
        // gives 43200000.
        long nTime = Math.round((dLinear - DELPHI_UNIX_DAYS) * MS_PER_DAY);
        if (bLocalTime) {
            TimeZone tz = TimeZone.getDefault();
            // This is a two-step lookup. The first offset estimates the real UTC instant, and the
            // offset at that instant is the one subtracted, which stays correct near
            // daylight-saving changes where the local reading and the real instant have different
            // offsets.
            nTime -= tz.getOffset(nTime - tz.getOffset(nTime));
        }
        return nTime;
    }

    /**
     * Java 毫秒转 TDateTime; bLocalTime 时结果为本地时间, 否则为 UTC.
     */
    public static double javaTimeToDelphiTime(long nTime, boolean bLocalTime) {
        if (bLocalTime)
            nTime += TimeZone.getDefault().getOffset(nTime);
        double dLinear = nTime / MS_PER_DAY + DELPHI_UNIX_DAYS;
        // Reverses the negative encoding: linear -0.75 gives day -1 with fraction 0.25, and is
        // returned as -1.25. Whole negative days pass through unchanged.
        if (dLinear >= 0)
            return dLinear;
        double dDays = Math.floor(dLinear);
        double dFrac = dLinear - dDays;
        return (dFrac == 0) ? dDays : dDays - dFrac;
    }
}
