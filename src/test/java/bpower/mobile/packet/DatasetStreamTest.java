/*
 * Checks that a result set written by DatasetWriter.write is walked back into rows by
 * MemoryDatasetExport, both from raw bytes and after riding in a BPowerPacket binary item. setUp
 * builds a fresh three-row H2 table for each test and tearDown drops it. query serialises that
 * table in name order, and the Collect visitor records every finished row as strings so the tests
 * can compare whole rows. Other tests cut or pad the bytes, or stop the walk early, to check the
 * negative return codes.
 */
package bpower.mobile.packet;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import bpower.stub.server.DatasetWriter;

public class DatasetStreamTest {
    /**
     * A fixed instant for the timestamp column, so the expected text can be produced with
     * BPowerPacketItemDate instead of being written out.
     */
    static final long TIME = 1700000000000L;
    Connection m_cConn;

    @Before
    public void setUp() throws Exception {
        // DATABASE_TO_UPPER=FALSE keeps the Chinese identifiers as written, so the names given to
        // findDefByName and findFieldByName match the columns exactly.
        m_cConn = org.h2.Driver.load().connect("jdbc:h2:mem:ds;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE", new Properties());
        Statement st = m_cConn.createStatement();
        st.execute("create table 人员 (姓名 varchar(20), 单位 varchar(20), 编号 int, 大号 bigint,"
                + " 经度 float, 时间 datetime, 照片 varbinary(10), 金额 decimal(10,2))");
        PreparedStatement ps = m_cConn.prepareStatement("insert into 人员 values (?,?,?,?,?,?,?,?)");
        // The first row is filled. The second is null in every column but name and unit. The third
        // holds zeros and an empty binary. Each type is therefore read back filled, null and at
        // its edge.
        Object[][] rows = { { "张三", "一队", 1, 1L << 40, 114.05, new Timestamp(TIME), new byte[] { 1, 2 }, 3.25 },
                { "李四", "二队", null, null, null, null, null, null },
                { "王五", "一队", 3, 3L, 0.5, new Timestamp(TIME), new byte[0], 0 } };
        for (Object[] row : rows) {
            for (int i = 0; i < row.length; i++)
                ps.setObject(i + 1, row[i]);
            ps.execute();
        }
    }

    @After
    public void tearDown() throws Exception {
        // Empties the named in-memory database so the next setUp can create the table again.
        m_cConn.createStatement().execute("drop all objects");
        m_cConn.close();
    }

    /**
     * nMaxRows caps the rows written: 0 writes them all (3 rows) and 2 writes two. Descending name
     * order gives 王五, 李四, 张三 (code points U+738B, U+674E, U+5F20), the order the row asserts
     * expect.
     */
    byte[] query(int nMaxRows) throws Exception {
        return DatasetWriter.write(m_cConn.createStatement().executeQuery("select * from 人员 order by 姓名 desc"), nMaxRows);
    }

    /** collects each row as text, as C009_StaffQryCndActivity reads it */
    static class Collect implements MemoryDatasetWalk {
        List<List<String>> rows = new ArrayList<List<String>>();
        boolean bMeta, bAfter;
        /**
         * The row count at which onRowFinish returns false; -1 never equals a list size, so by
         * default the walk runs to the end.
         */
        int nStopAt = -1;

        public boolean beforeWalkStream(PacketDatasetExport e) { return true; }
        public boolean afterWalkStream(PacketDatasetExport e) { bAfter = true; return true; }
        public boolean onMetaFinish(PacketDatasetExport e) {
            // Proves that once the metadata is read, the field definitions are complete and can be
            // searched by name.
            bMeta = e.getDefList().findDefByName("单位") != null;
            return true;
        }
        public boolean onRowFinish(PacketDatasetExport e) {
            List<String> row = new ArrayList<String>();
            // The name is looked up first and then every value follows in column order, so each
            // recorded row starts with the name twice.
            row.add(e.getValList().findFieldByName("姓名").asString());
            for (PacketDBFieldValue v : e.getValList())
                row.add(v.asString());
            rows.add(row);
            // Returning false stops the walk, which getAsDataset reports as -2.
            return rows.size() != nStopAt;
        }
    }

    @Test
    public void datasetFromSqlIsReadBackIntoRows() throws Exception {
        // the stream travels in a reply's binary item
        BPowerPacket cReply = new BPowerPacket();
        cReply.addItem(new BPowerPacketItemBinary("cStream1", query(0)));
        ByteArrayOutputStream cOut = new ByteArrayOutputStream();
        // Saving and reloading the packet checks that the dataset bytes survive packet
        // serialisation.
        cReply.saveToStream(cOut, false);
        BPowerPacket cPkt = new BPowerPacket();
        cPkt.loadFromStream(new ByteArrayInputStream(cOut.toByteArray()));

        Collect cWalk = new Collect();
        MemoryDatasetExport cExport = new MemoryDatasetExport(null, cWalk);
        // getAsDataset returns the number of rows walked.
        assertEquals(3, cPkt.getBinaryItem("cStream1").getAsDataset(cExport, false));
        assertEquals(3, cExport.getRowCount());
        assertTrue(cWalk.bMeta && cWalk.bAfter);
        assertEquals(8, cExport.getDefList().size());
        // Field numbers are 1-based: 编号 is the third column.
        assertEquals(3, cExport.getDefList().findDefByName("编号").getFldNum());
        String sTime = new BPowerPacketItemDate("", TIME).asString();
        // Null numbers come back as null strings, binaries as "binary (length)", and the decimal 0
        // as 0.0.
        assertEquals(Arrays.asList("王五", "王五", "一队", "3", "3", "0.5", sTime, "binary (0)", "0.0"), cWalk.rows.get(0));
        assertEquals(Arrays.asList("李四", "李四", "二队", null, null, null, null, null, null), cWalk.rows.get(1));
        // The bigint 1L << 40 reads back as 1099511627776, so 64-bit values are not narrowed.
        assertEquals(Arrays.asList("张三", "张三", "一队", "1", "1099511627776", "114.05", sTime, "binary (2)", "3.25"),
                cWalk.rows.get(2));

        // maxRows limits the rows written
        assertEquals(2, new BPowerPacketItemBinary("", query(2)).getAsDataset(new MemoryDatasetExport(null, new Collect()), true));
    }

    @Test
    public void badOrTornDatasetsFail() throws Exception {
        byte[] baData = query(0);
        // Cuts at 0 bytes, at 5 bytes and at one byte short each fail with -1, yet afterWalkStream
        // is still called.
        for (int nCut : new int[] { 0, 5, baData.length - 1 }) {
            Collect cWalk = new Collect();
            assertEquals("cut at " + nCut, -1, new BPowerPacketItemBinary("", Arrays.copyOf(baData, nCut))
                    .getAsDataset(new MemoryDatasetExport(null, cWalk), false));
            assertTrue(cWalk.bAfter);
        }
        // One extra trailing byte also fails, so the data must end exactly where the dataset does.
        assertEquals(-1, new BPowerPacketItemBinary("", Arrays.copyOf(baData, baData.length + 1))
                .getAsDataset(new MemoryDatasetExport(null, new Collect()), false));
        // the visitor stops the walk
        Collect cWalk = new Collect();
        cWalk.nStopAt = 1;
        assertEquals(-2, new BPowerPacketItemBinary("", baData).getAsDataset(new MemoryDatasetExport(null, cWalk), false));
        assertEquals(1, cWalk.rows.size());
    }
}
