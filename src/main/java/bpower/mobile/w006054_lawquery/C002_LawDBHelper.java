/*
 * Wraps law.db in the app's default database location, opening a writable and a readable handle
 * lazily and keeping both in fields until closeDb releases them. execSQL and query are the raw
 * entry points. queryLawData builds a SELECT from a table, a field list, a where clause and an
 * order expression, runs it through query, and turns each row into a map keyed by field name. No
 * schema is created or upgraded here.
 */
package bpower.mobile.w006054_lawquery;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class C002_LawDBHelper extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "law.db";
	private static final int DATABASE_VERSION = 3;
	private SQLiteDatabase m_dbWrite;
	private SQLiteDatabase m_dbRead;
	
	public C002_LawDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * 执行 SQL
	 * @param sSQL SQL语句
	 * @param bindArgs 绑定的参数
	 * @return 如果 OK 返回0,Error 返回 -1
	 */
	public int execSQL(String sSQL, Object[] bindArgs) {
		// The handle is opened on first use and reused after that; closeDb nulls the field so the
		// next call reopens it.
		if (m_dbWrite==null) m_dbWrite = getWritableDatabase();
		try {
		    m_dbWrite.execSQL(sSQL,bindArgs);
		} catch (Exception e) {
			// A failure is reported only through the log and the -1 return, and the caller gets no
			// exception.
			Log.e(this.getClass().getSimpleName(), e.getMessage());
			return -1;
		} 
		return 0;
	}

	/**
	 * 执行 SQL
	 * @param sSQL SQL语句
	 * @return 如果 OK 返回0,Error 返回 -1
	 */
	public int execSQL(String sSQL) {
		if (m_dbWrite==null) m_dbWrite = getWritableDatabase();
		try {
			m_dbWrite.execSQL(sSQL);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage());
			return -1;
		} 
		return 0;
	}
	
	/**
	 * 执行 SQL
	 * @param sSQL SQL语句
	 * @return Cursor 
	 */
	public Cursor query(String sSQL, String[] selectionArgs) {
		if (m_dbRead==null) m_dbRead = getReadableDatabase();
		return m_dbRead.rawQuery(sSQL, selectionArgs);
	}

	/**
	 * 关闭数据库
	 */
	public void closeDb(){
		if (m_dbWrite!=null) {
			m_dbWrite.close();
			m_dbWrite=null;
		}
		if (m_dbRead!=null) {
			m_dbRead.close();
			m_dbRead=null;
		}	
	}
	
	
	
	
	/**
	 * 从数据库 Law.db 返回数据
	 * 
	 * @1.sTable 表名,
	 * @2.Flds 字段.
	 * @3.where 条件语句
	 * @4.order by 语句
	 * 
	 */
	public List<HashMap<String,String>>  queryLawData( String sTable , String[] Flds, String sWhere , String sOrderBy ) {
		//获得字段清单字符串
		StringBuilder sFlds =  new StringBuilder();
		// Joins the field names with commas, so {"a","b"} becomes "a,b".
		for (int i=0; i<Flds.length ; i++ ){
			if (i==0) sFlds.append(Flds[i]);
			else sFlds.append("," + Flds[i]);
		}
		
		//组织SQL
		String sSQL=String.format("select %s,%s from %s where %s order by %s;",sOrderBy,sFlds.toString(),sTable,sWhere,sOrderBy );
		
		
		//打开 DB，并获得游标查询
		Cursor cursor;
		try {
			// Both the where and order by parts are always emitted, so callers must pass non-empty
			// values for them.
			cursor = this.query(sSQL, null);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage());
			return null;
		}
		
		//循环获取数据，输入 进 List 返回值
		List<HashMap<String,String>> lstData = new ArrayList<HashMap<String, String>>();
		// An empty result leaves the list empty rather than null; null is returned only when the
		// query itself throws.
		if (cursor.moveToFirst()) do {
			HashMap<String, String> map = new HashMap<String, String>();
			for (int j=0; j<Flds.length ; j++ ){
				String sTemp = "";
				// A SQL NULL is stored as "", so every map has an entry for every requested field.
				if (!cursor.isNull(cursor.getColumnIndex(Flds[j]))){
					sTemp=(cursor.getString(cursor.getColumnIndex(Flds[j])));
				}
				map.put(Flds[j], sTemp);
			}
			lstData.add(map);
		} while (cursor.moveToNext());
		cursor.close();
		return lstData;
		
	}
	
	
	
	
	
}
