/*
 * Reads the attributes of the first head element in an XML file into four public fields, parsing
 * only up to that element. The constructor first turns each key into an attribute name through
 * attrName, then scans the head element's attributes once and copies every match.
 */
package bpower.common;

import android.app.Activity;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 读暂存文件 (lib/Data2Xml 写的 &lt;score&gt;&lt;head .../&gt;...) 的摘要: 暂存时间, 类型, 描述和地点,
 * 供暂存列表显示. 四个字段取自 head 的属性:
 * 给视图 id 时属性名为 "r" + id (Data2Xml 按视图保存时的名称), 给名称时就是该名称;
 * 纯数字的名称也当作 id. 暂存时间的 id 为 0, 即属性 r000000. 没有的字段为 "".
 */
public class XMLFile {
    public String strTime = "";
    public String strType = "";
    public String strDescript = "";
    public String strLoc = "";

    public XMLFile(String sFileName, String sCharset, Activity activity,
            int nTimeId, int nTypeId, int nDescriptId, int nLocId) {
        this(sFileName, sCharset, activity, String.valueOf(nTimeId), String.valueOf(nTypeId),
                String.valueOf(nDescriptId), String.valueOf(nLocId));
    }

    public XMLFile(String sFileName, String sCharset, Activity activity,
            String sTimeKey, String sTypeKey, String sDescriptKey, String sLocKey) {
        // Names are worked out once, before parsing; a null key stays null and so never matches an
        // attribute.
        String sTime = attrName(sTimeKey), sType = attrName(sTypeKey);
        String sDescript = attrName(sDescriptKey), sLoc = attrName(sLocKey);
        try {
            InputStream is = new FileInputStream(sFileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, sCharset);
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG && "head".equals(parser.getName())) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String sName = parser.getAttributeName(i);
                            String sValue = parser.getAttributeValue(i);
                            // These are separate ifs rather than else-if, so two keys that resolve
                            // to the same attribute name both receive its value.
                            if (sName.equals(sTime))
                                strTime = sValue;
                            if (sName.equals(sType))
                                strType = sValue;
                            if (sName.equals(sDescript))
                                strDescript = sValue;
                            if (sName.equals(sLoc))
                                strLoc = sValue;
                        }
                        // Stops after the first head element, so any later one and the rest of the
                        // document are never parsed.
                        break;
                    }
                    event = parser.next();
                }
            } finally {
                is.close();
            }
        } catch (Exception e) {
            // 读不出的文件各字段保持 ""
        }
    }

    /**
     * 纯数字的 id 为 "r" + 至少 6 位的数字, 其他名称不变.
     */
    private static String attrName(String sKey) {
        if (sKey == null || !sKey.matches("\\d+"))
            return sKey;
        // Leading zeros are dropped and the number is padded to six digits, so '5' and '005' both
        // give 'r000005', and '1234567' gives 'r1234567'.
        return String.format("r%06d", Long.parseLong(sKey));
    }
}
