/*
 * Wraps SQLiteOpenHelper for one database file, with a fixed version and empty create and upgrade
 * hooks, so tables exist only as the SQL run through execSQL creates them. Writes go through
 * execSQL, which turns any failure into -1, and reads go through query. A batch is bracketed by
 * beforeInsert and afterInsert on the same writable database.
 */
package bpower.mobile.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Local SQLite database of the dataset exports. The default database is bpower.db, the one
 * lib/DBService_bak (PublicTools.dbPower) opens too, with the same version, so the screens read
 * there the tables the exports fill.
 */
public class BPowerAndroidDBHelper extends SQLiteOpenHelper {
	private static final String DEFAULT_DB_NAME = "bpower.db";
	/**
	 * Every opener of the same file must use this number. SQLiteOpenHelper's default onDowngrade
	 * throws when the file carries a higher version, and a lower stored version would run the
	 * empty onUpgrade here.
	 */
	private static final int DATABASE_VERSION = 3;

	private final Context m_cCtx;

	public BPowerAndroidDBHelper(Context ctx, String sName) {
		super(ctx, sName, null, DATABASE_VERSION);
		m_cCtx = ctx;
	}

	Context getAppContext() {
		return m_cCtx;
	}

	static String getDBName(String sConnStr) {
		// A blank or null name falls back to the default file, and other names are trimmed, so '
		// a.db ' opens a.db.
		return (sConnStr == null || sConnStr.trim().length() == 0) ? DEFAULT_DB_NAME : sConnStr.trim();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 0 on success, -1 when the statement fails (the error is logged).
	 */
	public int execSQL(String sSQL) {
		return execSQL(sSQL, null);
	}

	public int execSQL(String sSQL, Object[] args) {
		try {
			if (args == null)
				getWritableDatabase().execSQL(sSQL);
			else
				getWritableDatabase().execSQL(sSQL, args);
			return 0;
		}
		catch (Exception e) {
			Log.e("BPowerAndroidDBHelper", sSQL + ": " + e);
			return -1;
		}
	}

	public Cursor query(String sSQL, String[] args) {
		// Unlike execSQL, this throws errors to the caller, and the caller must close the returned
		// Cursor.
		return getReadableDatabase().rawQuery(sSQL, args);
	}

	/**
	 * A batch runs in one transaction: beforeInsert(true) opens it, afterInsert(true, bSucc)
	 * commits it when bSucc, else rolls it back.
	 */
	public void beforeInsert(boolean bBatch) {
		if (bBatch) {
			getWritableDatabase().beginTransaction();
		}
	}

	public void afterInsert(boolean bBatch, boolean bSucc) {
		if (bBatch) {
			SQLiteDatabase db = getWritableDatabase();
			// Checked so that an afterInsert with no matching beforeInsert does nothing instead of
			// failing in endTransaction.
			if (db.inTransaction()) {
				if (bSucc) {
					db.setTransactionSuccessful();
				}
				db.endTransaction();
			}
		}
	}
}
