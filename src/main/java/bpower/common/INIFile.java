/*
 * Holds an INI file in memory as ordered maps of sections and keys, so it can be read, edited and
 * written back. The constructors fill the maps through load(), whose parser sends every section
 * through addSection and every key through setValue. All getters go through getValue and all
 * setters through setStringProperty, so case-insensitive lookup lives in those few helpers.
 * Nothing touches the disk again until save(), which rebuilds the whole text from the maps in
 * insertion order, so sections and keys keep the order in which they were first seen.
 */
package bpower.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.LinkedHashMap;

/**
 * INI 文件: [节] 下的 键=值, 以 ; 或 # 开头的行为注释. 节名和键名不分大小写.
 * 文件不存在或读不出时内容为空; save() 写回文件.
 */
public class INIFile {
    /**
     * The file save() writes to; it is also what getFileName() returns when the content came from
     * a stream.
     */
    private String m_sFileName;
    /**
     * The same charset decodes in load() and encodes in save(), so a file is written back in the
     * encoding it was read with.
     */
    private String m_sCharset;
    /** 小写的节名 -> 节 */
    private LinkedHashMap<String, Section> m_cSections = new LinkedHashMap<String, Section>();

    /**
     * Name keeps the spelling first seen for the key, while the map key is lowercased. Comment
     * holds the comment lines that came before the entry, joined with \n.
     */
    private static class Property {
        String Name;
        String Value;
        String Comment;
    }

    /**
     * One [section]. Comment holds the comment lines just before its header.
     */
    private static class Section {
        String Name;
        String Comment;
        /** 小写的键名 -> 项 */
        LinkedHashMap<String, Property> Props = new LinkedHashMap<String, Property>();
    }

    /**
     * 读入文件 sFileName; sCharset 为空时用 UTF-8.
     */
    public INIFile(String sFileName, String sCharset) {
        this(sFileName, sCharset, false);
    }

    /**
     * bNew 为 true 时不读原文件, 从空内容开始 (save() 时整个覆盖).
     */
    public INIFile(String sFileName, String sCharset, boolean bNew) {
        m_sFileName = sFileName;
        m_sCharset = getCharset(sCharset);
        if (bNew)
            return;
        // A missing path or a directory leaves the content empty instead of throwing, so a new
        // file can be built in memory and saved later.
        File cFile = new File(sFileName);
        if (!cFile.isFile())
            return;
        try {
            InputStream is = new FileInputStream(cFile);
            try {
                load(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            // A read error part-way through would leave some sections loaded; clearing makes the
            // result all-or-nothing.
            m_cSections.clear();
        }
    }

    /**
     * 从流读入; sName 为 save() 用的文件名.
     */
    public INIFile(String sName, InputStream is, String sCharset) {
        m_sFileName = sName;
        m_sCharset = getCharset(sCharset);
        try {
            load(is);
        } catch (IOException e) {
            m_cSections.clear();
        }
    }

    private static String getCharset(String sCharset) {
        return (sCharset == null || sCharset.length() == 0) ? "UTF-8" : sCharset;
    }

    /**
     * Parses line by line. Comment lines collect in sComment until the next section header or key
     * line takes them, and key lines before the first section are dropped. The reader is not
     * closed here; the caller closes the stream.
     */
    private void load(InputStream is) throws IOException {
        BufferedReader cReader = new BufferedReader(new InputStreamReader(is, m_sCharset));
        Section cSec = null;
        StringBuilder sComment = null;
        String sLine;
        boolean bFirst = true;
        while ((sLine = cReader.readLine()) != null) {
            // Removes a byte-order mark, which the decoder leaves as U+FEFF at the start of the
            // first line; otherwise a first line such as [Main] would not start with '['.
            if (bFirst && sLine.length() > 0 && sLine.charAt(0) == '\uFEFF')
                sLine = sLine.substring(1);
            bFirst = false;
            sLine = sLine.trim();
            if (sLine.length() == 0)
                continue;
            char c = sLine.charAt(0);
            // Consecutive comment lines are joined with \n, so ';a' followed by '#b' becomes
            // ';a\n#b', which writeComment later splits back into two lines.
            if (c == ';' || c == '#') {
                if (sComment == null)
                    sComment = new StringBuilder(sLine);
                else
                    sComment.append('\n').append(sLine);
            } else if (c == '[' && sLine.indexOf(']') > 0) {
                // The name is the text between '[' and the first ']', so '[ Main ] x' gives
                // section 'Main'. A repeated header reopens the existing section through
                // addSection, and a pending comment replaces that section's earlier comment.
                cSec = addSection(sLine.substring(1, sLine.indexOf(']')).trim());
                if (sComment != null)
                    cSec.Comment = sComment.toString();
                sComment = null;
            } else {
                // The first '=' splits key from value, so 'a=b=c' gives key 'a' and value 'b=c'.
                int n = sLine.indexOf('=');
                // Lines with no '=', a leading '=', or no section yet are ignored. They do not
                // reset sComment, so a pending comment carries over to the next entry.
                if (n <= 0 || cSec == null)
                    continue;
                // A duplicate key overwrites the earlier value but keeps its position and its
                // first spelling.
                Property cProp = setValue(cSec, sLine.substring(0, n).trim(), sLine.substring(n + 1).trim());
                if (sComment != null)
                    cProp.Comment = sComment.toString();
                sComment = null;
            }
        }
    }

    /**
     * Returns the existing section when the lowercased names match, so 'Main' and 'MAIN' share one
     * section and save() writes the first spelling.
     */
    private Section addSection(String sSection) {
        String sKey = sSection.toLowerCase();
        Section cSec = m_cSections.get(sKey);
        if (cSec == null) {
            cSec = new Section();
            cSec.Name = sSection;
            m_cSections.put(sKey, cSec);
        }
        return cSec;
    }

    private static Property setValue(Section cSec, String sKey, String sValue) {
        String sLower = sKey.toLowerCase();
        Property cProp = cSec.Props.get(sLower);
        if (cProp == null) {
            cProp = new Property();
            cProp.Name = sKey;
            cSec.Props.put(sLower, cProp);
        }
        // Null is stored as "" so save() never writes 'key=null'.
        cProp.Value = (sValue == null) ? "" : sValue;
        return cProp;
    }

    /**
     * The single lookup path for all getters, with both names lowercased. It returns null for a
     * null name, a missing section or a missing key, and the typed getters turn that null into
     * their defaults.
     */
    private String getValue(String sSection, String sKey) {
        if (sSection == null || sKey == null)
            return null;
        Section cSec = m_cSections.get(sSection.toLowerCase());
        if (cSec == null)
            return null;
        Property cProp = cSec.Props.get(sKey.toLowerCase());
        return (cProp == null) ? null : cProp.Value;
    }

    public String getFileName() {
        return m_sFileName;
    }

    /**
     * 没有该项时返回 null
     */
    public String getStringProperty(String sSection, String sKey) {
        return getValue(sSection, sKey);
    }

    public String getStringProperty(String sSection, String sKey, String sDefault) {
        String s = getValue(sSection, sKey);
        return (s == null) ? sDefault : s;
    }

    /**
     * 没有该项或不是整数时返回 nDefault
     */
    public int getIntegerProperty(String sSection, String sKey, int nDefault) {
        String s = getValue(sSection, sKey);
        if (s == null)
            return nDefault;
        try {
            // load() stores values trimmed, so ' 12 ' in the file parses as 12, while '12.5' or an
            // empty value falls back to nDefault.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return nDefault;
        }
    }

    /**
     * 没有该项或不是整数时返回 null
     */
    public Long getLongProperty(String sSection, String sKey) {
        String s = getValue(sSection, sKey);
        if (s == null)
            return null;
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 1/true/yes 为真, 0/false/no 为假, 其他 (含没有该项) 为 null
     */
    public Boolean getBooleanProperty(String sSection, String sKey) {
        String s = getValue(sSection, sKey);
        if (s == null)
            return null;
        // Only these exact words are recognised; 'Y' or '2' gives null, so a caller can tell an
        // unset or unreadable flag from an explicit false.
        if ("1".equals(s) || "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s))
            return Boolean.TRUE;
        if ("0".equals(s) || "false".equalsIgnoreCase(s) || "no".equalsIgnoreCase(s))
            return Boolean.FALSE;
        return null;
    }

    /**
     * 读 writeDateTime 写入的时间 (yyyy-MM-dd HH:mm:ss[.f]); 没有或格式不对时返回 null
     */
    public Timestamp getTimestampProperty(String sSection, String sKey) {
        String s = getValue(sSection, sKey);
        if (s == null)
            return null;
        try {
            // Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss with an optional fraction, so a date
            // with no time part gives null.
            return Timestamp.valueOf(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * sComment 不为空时作为该项前面的注释行 (不以 ; 开头的加上 ;)
     */
    public void setStringProperty(String sSection, String sKey, String sValue, String sComment) {
        // Creates the section and the key when they are missing. A null or empty comment keeps any
        // existing comment rather than clearing it.
        Property cProp = setValue(addSection(sSection), sKey, sValue);
        if (sComment != null && sComment.length() > 0)
            cProp.Comment = sComment;
    }

    public void setLongProperty(String sSection, String sKey, long nValue, String sComment) {
        setStringProperty(sSection, sKey, String.valueOf(nValue), sComment);
    }

    public void removeProperty(String sSection, String sKey) {
        Section cSec = m_cSections.get(sSection.toLowerCase());
        if (cSec != null)
            cSec.Props.remove(sKey.toLowerCase());
    }

    /**
     * 没有该项时返回 ""
     */
    public String readString(String sSection, String sKey) {
        return getStringProperty(sSection, sKey, "");
    }

    /**
     * 没有该项或不是整数时返回 0
     */
    public int readInteger(String sSection, String sKey) {
        return getIntegerProperty(sSection, sKey, 0);
    }

    public int readInteger(String sSection, String sKey, int nDefault) {
        return getIntegerProperty(sSection, sKey, nDefault);
    }

    public void writeString(String sSection, String sKey, String sValue) {
        setStringProperty(sSection, sKey, sValue, null);
    }

    public void writeInteger(String sSection, String sKey, int nValue) {
        setStringProperty(sSection, sKey, String.valueOf(nValue), null);
    }

    /**
     * 写入 Java 时间 nTime (本地时间, getTimestampProperty 读回)
     */
    public void writeDateTime(String sSection, String sKey, long nTime) {
        // Timestamp.toString renders the instant in the default time zone as yyyy-mm-dd
        // hh:mm:ss.f, and Timestamp.valueOf in getTimestampProperty parses that form back to the
        // same instant in the same zone.
        setStringProperty(sSection, sKey, new Timestamp(nTime).toString(), null);
    }

    private static void writeComment(StringBuilder sb, String sComment) {
        if (sComment == null)
            return;
        // Each stored line is written on its own, and ';' is put in front of a line that has no
        // comment mark, so a comment given as 'note' comes out as ';note'.
        for (String s : sComment.split("\n")) {
            if (!s.startsWith(";") && !s.startsWith("#"))
                sb.append(';');
            sb.append(s).append("\r\n");
        }
    }

    /**
     * 写回文件 (所在目录不存在时创建), 成功返回 true
     */
    public boolean save() {
        // The whole text is built in memory and written in one call. Sections are separated by a
        // blank line, and every line ends with \r\n.
        StringBuilder sb = new StringBuilder();
        for (Section cSec : m_cSections.values()) {
            writeComment(sb, cSec.Comment);
            sb.append('[').append(cSec.Name).append("]\r\n");
            for (Property cProp : cSec.Props.values()) {
                writeComment(sb, cProp.Comment);
                sb.append(cProp.Name).append('=').append(cProp.Value).append("\r\n");
            }
            sb.append("\r\n");
        }
        try {
            File cFile = new File(m_sFileName);
            // getAbsoluteFile() gives a bare file name a parent directory, where getParentFile()
            // alone would return null.
            File cDir = cFile.getAbsoluteFile().getParentFile();
            if (cDir != null)
                cDir.mkdirs();
            Writer w = new OutputStreamWriter(new FileOutputStream(cFile), m_sCharset);
            try {
                w.write(sb.toString());
            } finally {
                w.close();
            }
            return true;
        } catch (IOException e) {
            // Any I/O failure, including a directory that mkdirs could not create, is reported as
            // false rather than thrown.
            return false;
        }
    }
}
