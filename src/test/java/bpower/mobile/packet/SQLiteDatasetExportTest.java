/*
 * Replays a dataset written from H2 into an in-memory SQLite database. It goes through a
 * SQLiteDatasetExport subclass whose hooks run SQL directly and wrap each batch in a transaction.
 * The test checks both insert modes (bound arguments with BLOBs, and SQL text without them). It
 * also checks that a table of the same name is replaced and that a torn stream leaves no inserted
 * rows. rows prints a query result as one string for whole-text comparison.
 */
package bpower.mobile.packet;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import bpower.stub.server.DatasetWriter;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDatasetExportTest {
    /** the hooks as AndroidDatasetExport fills them: SQL on a database, a transaction per batch */
    static class Export extends SQLiteDatasetExport {
        SQLiteDatabase db;
        /**
         * Returned by insertRowWithBLOB: true binds values as arguments with binaries included,
         * false builds SQL text and leaves binaries out.
         */
        boolean bBlob;

        Export(SQLiteDatabase db, String sTbl, boolean bBlob) {
            super("", sTbl, null);
            this.db = db;
            this.bBlob = bBlob;
        }

        protected boolean insertRowWithBLOB() { return bBlob; }
        public int execSQL(String sSQL) { db.execSQL(sSQL); return 0; }
        public int execSQL(String sSQL, Object[] args) { db.execSQL(sSQL, args); return 0; }
        public void beforeInsert(boolean bBatch) { db.beginTransaction(); }
        /**
         * Commits only when the batch succeeded; otherwise endTransaction rolls back the rows that
         * batch inserted.
         */
        public void afterInsert(boolean bBatch, boolean bSucc) {
            if (bSucc)
                db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    static String rows(SQLiteDatabase db, String sSQL) {
        StringBuilder s = new StringBuilder();
        Cursor c = db.rawQuery(sSQL, null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++)
                s.append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? Arrays.toString(c.getBlob(i)) : c.getString(i)).append('|');
            s.append('\n');
        }
        c.close();
        return s.toString();
    }

    @Test
    public void datasetIsStoredIntoTable() throws Exception {
        Connection cConn = org.h2.Driver.load().connect("jdbc:h2:mem:sq;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE", new Properties());
        // The doubled quote checks escaping, and the second row sets an empty description against
        // NULLs elsewhere.
        cConn.createStatement().execute("create table t (姓名 varchar(20), 编号 int, 经度 float, 照片 varbinary(9), 说明 varchar(9));"
                + "insert into t values ('张''三', 5, 1.5, X'0102', null), ('李四', null, null, null, '')");
        byte[] baData = DatasetWriter.write(cConn.createStatement().executeQuery("select * from t order by 姓名"), 0);
        cConn.close();

        SQLiteDatabase db = SQLiteDatabase.create(null);
        // A table with the target's name and a different column, which the export must replace.
        db.execSQL("create table ds (old int)");
        // bound arguments (with BLOB); an existing table is replaced
        assertEquals(2, new BPowerPacketItemBinary("", baData).getAsDataset(new Export(db, "ds", true), false));
        // Rows sort by code point, so 张 (U+5F20) comes before 李 (U+674E). The quote survives, and
        // the empty string stays distinct from null.
        assertEquals("张'三|5|1.5|[1, 2]|null|\n李四|null|null|null||\n",
                rows(db, "select 姓名,编号,经度,照片,说明 from ds order by 姓名"));
        // Column types survive the transfer: int arrives as integer and float as real, not as
        // text.
        assertEquals("integer|real|\n", rows(db, "select typeof(编号), typeof(经度) from ds where 编号=5"));
        // SQL text: no BLOB values
        assertEquals(2, new BPowerPacketItemBinary("", baData).getAsDataset(new Export(db, "ds2", false), false));
        assertEquals("张'三|5|1.5|null|\n", rows(db, "select 姓名,编号,经度,照片 from ds2 where 编号=5"));
        // a torn stream: rows inserted so far are rolled back
        assertEquals(-1, new BPowerPacketItemBinary("", Arrays.copyOf(baData, baData.length - 1))
                .getAsDataset(new Export(db, "ds", true), false));
        // The table exists but is empty. The earlier rows went with the replaced table, and the
        // torn stream's inserts were rolled back.
        assertEquals("0|\n", rows(db, "select count(*) from ds"));
        db.close();
    }
}
