package bpower.common.delphi;

import static org.junit.Assert.*;

import java.util.TimeZone;

import org.junit.Test;

public class DelphiTest {
    @Test
    public void packetDatesAreDelphiDays() throws Exception {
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
    }
}
