package bpower.common;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Draft summaries for the save list, from files in the form lib/Data2Xml writes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XMLFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File draft(String sHead) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><score><head " + sHead
                + "/><content><item m_sFullName=\"/a.jpg\" m_sFileName=\"a.jpg\" m_sURL=\"\" m_sType=\"1\""
                + " m_sTime=\"\"/></content></score>").getBytes("UTF-8"));
        return f;
    }

    @Test
    public void readsDraftByViewIdsAndByNames() throws Exception {
        // saved by view (saxToLocalScore): attributes "r" + view id
        File f1 = draft("r2131230720=\"占道\" r2131230721=\"路面破损\" r2131230722=\"深南大道\" r000000=\"2024-05-01 10:00:00\"");
        XMLFile x1 = new XMLFile(f1.getPath(), "UTF-8", null, 0, 2131230720, 2131230721, 2131230722);
        assertEquals("2024-05-01 10:00:00", x1.strTime);
        assertEquals("占道", x1.strType);
        assertEquals("路面破损", x1.strDescript);
        assertEquals("深南大道", x1.strLoc);

        // saved from the page (dataToLocalData): attributes named by the page's keys
        File f2 = draft("r000000=\"2024-05-02 08:30:00\" 当事人=\"张三\" 处理意见=\"&lt;罚款&gt;\"");
        XMLFile x2 = new XMLFile(f2.getPath(), "UTF-8", null, "00000", "当事人", "处理意见", "案件地点");
        assertEquals("2024-05-02 08:30:00", x2.strTime);
        assertEquals("张三", x2.strType);
        assertEquals("<罚款>", x2.strDescript);
        assertEquals("", x2.strLoc);

        // a file that is not XML leaves every field empty
        File bad = tmp.newFile();
        Files.write(bad.toPath(), "not xml".getBytes("UTF-8"));
        XMLFile x3 = new XMLFile(bad.getPath(), "UTF-8", null, 0, 1, 2, 3);
        assertEquals("", x3.strTime);
        assertEquals("", x3.strType);
    }
}
