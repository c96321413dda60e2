/*
 * Opens an existing SQLite file at a fixed path, with or without the version bookkeeping
 * SQLiteOpenHelper does. For a version below 1, both get*Database calls bypass the superclass and
 * share one database opened directly with the given flags. Otherwise the superclass manages the
 * file, and the empty onCreate and onUpgrade leave the schema untouched.
 */
package bpower.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开给定路径的数据库文件. 版本小于 1 时不做版本管理 (不调用 onCreate/onUpgrade),
 * 用于现成的数据库文件; 系统的 SQLiteOpenHelper 不接受这样的版本.
 */
public class SQLiteCustomOpenHelper extends SQLiteOpenHelper {
    private final String m_sPath;
    private final CursorFactory m_cFactory;
    private final int m_nVersion;
    /** SQLiteDatabase.openDatabase 的标志, 0 为 OPEN_READWRITE */
    private final int m_nOpenFlags;
    private SQLiteDatabase m_cDB;

    public SQLiteCustomOpenHelper(Context context, String sPath, CursorFactory factory,
            int nVersion, int nOpenFlags) {
        // The superclass rejects versions below 1, so 1 is passed to it, while the value kept in
        // m_nVersion decides which path is used.
        super(context, sPath, factory, (nVersion < 1) ? 1 : nVersion);
        m_sPath = sPath;
        m_cFactory = factory;
        m_nVersion = nVersion;
        m_nOpenFlags = nOpenFlags;
    }

    /**
     * Reopens only when there is no handle or it was closed, so readable and writable callers get
     * the same object. It is synchronized so two threads cannot open two handles.
     */
    private synchronized SQLiteDatabase openFile() {
        if (m_cDB == null || !m_cDB.isOpen())
            m_cDB = SQLiteDatabase.openDatabase(m_sPath, m_cFactory, m_nOpenFlags);
        return m_cDB;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return (m_nVersion < 1) ? openFile() : super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return (m_nVersion < 1) ? openFile() : super.getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        if (m_cDB != null) {
            m_cDB.close();
            m_cDB = null;
        }
        // Closes the direct handle first and then whatever the superclass opened, since either
        // path may have been used.
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
