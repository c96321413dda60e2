package bpower.common.delphi;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelphiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void helpersBehaveAsCallersRely() throws Exception {
        // TDateTime: day 0 is 1899-12-30, the fraction is the time of day
        assertEquals(0L, Delphi.delphiTimeToJavaTime(25569.0, false));
        assertEquals(43200000L, Delphi.delphiTimeToJavaTime(25569.5, false));
        assertEquals(25569.25, Delphi.javaTimeToDelphiTime(21600000L, false), 1e-9);
        // before day 0 the fraction counts forward: -1.25 is 1899-12-29 06:00
        long nDay0 = -25569L * 86400000L;
        assertEquals(nDay0 - 86400000L + 21600000L, Delphi.delphiTimeToJavaTime(-1.25, false));
        assertEquals(-1.25, Delphi.javaTimeToDelphiTime(nDay0 - 86400000L + 21600000L, false), 1e-9);
        TimeZone tz = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            assertEquals(25569.0 + 8 / 24.0, Delphi.javaTimeToDelphiTime(0L, true), 1e-9);
            assertEquals(0L, Delphi.delphiTimeToJavaTime(25569.0 + 8 / 24.0, true));
        } finally {
            TimeZone.setDefault(tz);
        }

        assertEquals(0, Delphi.Length(null));
        assertEquals("", Delphi.NoNullString(null));
        assertEquals(12, Delphi.StrToIntDef(" 12 ", 5));
        assertEquals(5, Delphi.StrToIntDef("12a", 5));           // bad input
        assertEquals("a&amp;b&lt;c&gt;&quot;", Delphi.HtmlEscape("a&b<c>\"", false));

        HashMap<String, String> m = Delphi.splitConnectionString("state=1;lat=22.5;;junk;update=2024-01-01 10:00:00");
        assertEquals("1", m.get("state"));
        assertEquals("2024-01-01 10:00:00", m.get("update"));
        assertEquals(3, m.size());
        assertTrue(Delphi.splitConnectionString(null).isEmpty());

        // a task folder: deleting the result backwards empties it
        File dir = tmp.newFolder("task");
        new File(dir, "sub").mkdir();
        new File(dir, "sub/2.dat").createNewFile();
        new File(dir, "1.dat").createNewFile();
        ArrayList<File> files = new ArrayList<File>();
        assertEquals(3, Delphi.searchFiles(dir.getPath() + "/", null, files, true));
        for (int i = files.size() - 1; i >= 0; i--)
            assertTrue(files.get(i).delete());
        assertEquals(0, Delphi.searchFiles(dir.getPath() + "/missing", null, files, true));
    }
}
