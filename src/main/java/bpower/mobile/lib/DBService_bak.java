/*
 * Opens the SQLite database bpower.db at version 3 and runs raw SQL statements and queries over
 * two connections, each opened on first use and then reused. onCreate and onUpgrade are empty, so
 * this helper creates and migrates no tables.
 */
package bpower.mobile.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBService_bak extends SQLiteOpenHelper {
	private static final String DATABASE_NAME="bpower.db";
	private static final int DATABASE_VERSION=3;
	private SQLiteDatabase dbWrite;
	private SQLiteDatabase dbRead;

	public DBService_bak(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	/**
	 * SQL errors are printed and swallowed, so callers get no signal that a statement failed.
	 */
	public void execSQL(String sql,Object[] args){
		if(dbWrite==null){
			dbWrite = getWritableDatabase();
		}
		try {
			dbWrite.execSQL(sql,args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void execSQL(String sql){
		if(dbWrite==null){
			dbWrite = getWritableDatabase();
		}
		try {
			dbWrite.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void closeDb(){
		// 两个连接都是按需打开的,可能尚未创建
		if(dbWrite!=null){
			dbWrite.close();
		}
		if(dbRead!=null){
			dbRead.close();
		}
	}
	/**
	 * The returned Cursor stays open; the caller owns it and must close it.
	 */
	public Cursor query(String sql,String[] args){
		if(dbRead==null){
			dbRead = getReadableDatabase();
		}
		Cursor c = dbRead.rawQuery(sql, args);
		return c;
	}
	
}
