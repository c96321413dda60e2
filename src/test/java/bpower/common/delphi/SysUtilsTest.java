/*
 * Checks that SysUtils.ExtractFileName returns the text after the last slash or backslash of a
 * path, and returns the whole string when there is neither.
 */
package bpower.common.delphi;

import static org.junit.Assert.*;

import org.junit.Test;

public class SysUtilsTest {
    @Test
    public void uploadsAndDownloadsAreNamedByTheLastPartOfTheirPath() {
        assertEquals("a.jpg", SysUtils.ExtractFileName("http://127.0.0.1/files/a.jpg"));
        assertEquals("b.txt", SysUtils.ExtractFileName("c:\\dir\\b.txt"));
        assertEquals("c", SysUtils.ExtractFileName("c"));
    }
}
