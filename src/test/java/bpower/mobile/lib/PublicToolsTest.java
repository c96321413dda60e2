/*
 * Pins down the PublicTools helpers that turn INI sections and resource-style XML into string
 * arrays, search arrays, and turn area XML into SQL conditions, comma lists and looked-up values.
 * Each assertion pairs an input with the exact output expected, including the missing, null and
 * empty cases, where the helpers differ: some return an empty array, some null, some "".
 */
package bpower.mobile.lib;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bpower.common.INIFile;

/**
 * The rules of PublicTools that the screens build lists and SQL from.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicToolsTest {

    /** INI sections, resource-style arrays and array searches as the spinners and pages use them. */
    @Test
    public void listsFromIniXmlAndArrays() throws Exception {
        String s = "[人员管理短信模板]\r\nCount=2\r\n1=请回电\r\n2=已到达\r\n";
        // The bytes are encoded and read as GBK so the Chinese section name and values survive.
        // Count=2 gives two values, read from keys 1..Count in order.
        INIFile ini = new INIFile("BPCEParam.ini", new ByteArrayInputStream(s.getBytes("GBK")), "GBK");
        assertArrayEquals(new String[] { "请回电", "已到达" }, PublicTools.getValuesFromIni(ini, "人员管理短信模板"));
        assertEquals(0, PublicTools.getValuesFromIni(ini, "路政许可").length);   // missing section: empty, not null

        String xml = "<resources><string-array name=\"gps_banjing\"><item>1公里</item><item>5公里</item></string-array>"
                + "<string-array name=\"gps_changyongdidian2\"><item type=\"车站\">北站(114.1,22.6);南站(114.0,22.5)</item></string-array></resources>";
        assertArrayEquals(new String[] { "1公里", "5公里" }, PublicTools.getStringArray(xml, "gps_banjing"));
        // getStringArray_byatta returns each item's type attribute, not its text.
        assertArrayEquals(new String[] { "车站" }, PublicTools.getStringArray_byatta(xml, "gps_changyongdidian2"));
        // An unknown array name and null XML both give null, unlike the INI helper, which returns
        // an empty array.
        assertNull(PublicTools.getStringArray(xml, "law_chepaiqianzhui"));
        assertNull(PublicTools.getStringArray(null, "gps_banjing"));

        String[] items = { "经度=114.05", "纬度=22.54", "交运通分类:客运" };
        // findArrayString needs the whole item to match: the full text is found at index 2, but
        // its prefix alone gives -1. findArrayStartString matches by prefix and gives -1 for a
        // null array.
        assertEquals(2, PublicTools.findArrayString(items, "交运通分类:客运"));
        assertEquals(-1, PublicTools.findArrayString(items, "交运通分类"));
        assertEquals(1, PublicTools.findArrayStartString(items, "纬度"));
        assertEquals(-1, PublicTools.findArrayStartString(null, "纬度"));
        assertEquals(1, PublicTools.findArrayInteger(new int[] { 7, 9 }, 9));
    }

    /** The area setting (个人参数.抢修区域) as a query condition and as the procedure's list; XML values. */
    @Test
    public void areaConditionAndXmlValue() throws Exception {
        String area = "<区域><一级区域 名称=\"福田区\"><二级区域 名称=\"沙头街道\"/><二级区域>园岭街道</二级区域></一级区域>"
                + "<一级区域 名称=\"罗湖区\"/></区域>";
        // Each 二级区域 becomes one clause together with its parent 一级区域, whether the name is an
        // attribute or element text. A childless 一级区域 gets a clause of its own, and clauses are
        // joined with " or ".
        assertEquals("(一级区域 like '福田区%' and 二级区域 like '沙头街道%') or (一级区域 like '福田区%' and 二级区域 like '园岭街道%')"
                + " or (一级区域 like '罗湖区%')", PublicTools.getAreaCondition(area));
        // Only leaf names are listed: second-level names, plus first-level names that have no
        // children, comma-separated.
        assertEquals("沙头街道,园岭街道,罗湖区", PublicTools.getAreaConditionNoLike(area));
        // A single quote inside a name is doubled, as SQL string literals require.
        assertEquals("(一级区域 like 'O''Neil%')", PublicTools.getAreaCondition("<区域><一级区域 名称=\"O'Neil\"/></区域>"));
        assertEquals("", PublicTools.getAreaCondition(""));
        assertEquals("", PublicTools.getAreaConditionNoLike("<区域>"));

        String limits = "<超时时间设置><一般>48</一般><项 名称=\"严重\">24</项></超时时间设置>";
        // A value is found either by element name or by a 项 element's 名称 attribute; an unknown key
        // gives null.
        assertEquals("48", PublicTools.getValue(limits, "一般"));
        assertEquals("24", PublicTools.getValue(limits, "严重"));
        assertNull(PublicTools.getValue(limits, "紧急"));
    }
}
