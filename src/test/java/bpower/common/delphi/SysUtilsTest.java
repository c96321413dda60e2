package bpower.common.delphi;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SysUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileAndNumberHelpers() throws Exception {
        assertEquals("a.jpg", SysUtils.ExtractFileName("http://127.0.0.1/files/a.jpg"));
        assertEquals("b.txt", SysUtils.ExtractFileName("c:\\dir\\b.txt"));
        assertEquals("c", SysUtils.ExtractFileName("c"));

        File f = tmp.newFile("x.dat");
        Files.write(f.toPath(), new byte[10]);
        assertTrue(SysUtils.FileExists(f.getPath()));
        assertFalse(SysUtils.FileExists(tmp.getRoot().getPath()));   // a folder is no file
        assertEquals(10, SysUtils.FileSize(f.getPath()));
        assertTrue(SysUtils.DeleteFile(f.getPath()));
        assertEquals(-1, SysUtils.FileSize(f.getPath()));

        assertEquals(114.05, SysUtils.StrToDoubleDef("114.05", 0), 1e-9);
        assertEquals(0.0, SysUtils.StrToDoubleDef("", 0), 0);         // bad input
        assertEquals(7, SysUtils.StrToIntDef(null, 7));
    }
}
