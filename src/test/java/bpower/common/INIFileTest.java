package bpower.common;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class INIFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A parameter file as the modules read it (BPFaultParam.ini, ret.ini: GBK, Count + numbered keys). */
    @Test
    public void readsParameterFileFromStream() throws Exception {
        String s = "\uFEFF; 故障参数\r\n[辖区]\r\nCount = 2\r\n1=福田区\r\n2=罗湖区\r\n"
                + "[关联查询]\r\n数量=x\r\n[基本设置]\r\n结果类型=明细\r\n";
        INIFile ini = new INIFile("BPFaultParam.ini", new ByteArrayInputStream(s.getBytes("GBK")), "GBK");
        assertEquals(2, ini.getIntegerProperty("辖区", "count", 0));
        assertEquals("罗湖区", ini.getStringProperty("辖区", "2", ""));
        assertEquals("明细", ini.getStringProperty("基本设置", "结果类型"));
        assertNull(ini.getStringProperty("基本设置", "隐藏字段"));
        assertEquals("", ini.readString("基本设置", "隐藏字段"));
        assertEquals(0, ini.readInteger("关联查询", "数量"));      // not a number
        assertEquals(-1, ini.readInteger("无此节", "size", -1));
    }

    /** The background task list as BPowerBGTaskOp saves and reloads it. */
    @Test
    public void savesAndReloadsTaskFile() throws Exception {
        File f = new File(tmp.getRoot(), "t1/task.ini");
        long now = 1700000000123L;
        INIFile ini = new INIFile(f.getPath(), "GBK", true);
        ini.writeString("Settings", "title", "上报GPS");
        ini.writeInteger("Settings", "state", 3);
        ini.writeDateTime("Settings", "addtime", now);
        ini.setLongProperty("file_1", "checksum", 4294967295L, null);
        assertTrue(ini.save());
        assertTrue(new String(Files.readAllBytes(f.toPath()), "GBK").contains("title=上报GPS"));

        INIFile back = new INIFile(f.getPath(), "GBK");
        assertEquals("上报GPS", back.readString("Settings", "title"));
        assertEquals(3, back.readInteger("Settings", "state"));
        assertEquals(new Timestamp(now), back.getTimestampProperty("Settings", "addtime"));
        assertNull(back.getTimestampProperty("Settings", "title"));
        assertEquals(Long.valueOf(4294967295L), back.getLongProperty("file_1", "checksum"));
        assertNull(back.getLongProperty("file_1", "size"));
        // bNew starts empty: the old keys are gone after the next save
        assertEquals("", new INIFile(f.getPath(), "GBK", true).readString("Settings", "title"));
    }

    /** The updater's settings: replace a key with a comment, read booleans, default charset. */
    @Test
    public void updaterSettingsKeepCommentAndBooleans() throws Exception {
        File f = tmp.newFile("bpupdate.ini");
        Files.write(f.toPath(), "[设置]\n产品标识=旧\n必须更新=1\n提示=maybe\n".getBytes("UTF-8"));
        INIFile ini = new INIFile(f.getPath(), "");
        assertEquals(Boolean.TRUE, ini.getBooleanProperty("设置", "必须更新"));
        assertNull(ini.getBooleanProperty("设置", "提示"));
        ini.removeProperty("设置", "产品标识");
        ini.setStringProperty("设置", "产品标识", "我的产品", ";产品标识");
        ini.save();
        String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
        assertTrue(text.contains(";产品标识\r\n产品标识=我的产品"));
        assertEquals("我的产品", new INIFile(f.getPath(), null).getStringProperty("设置", "产品标识"));
    }
}
