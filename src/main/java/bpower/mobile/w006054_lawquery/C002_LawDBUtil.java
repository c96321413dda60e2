/*
 * Reads law.db from the BPower folder on external storage through SQLiteCustomOpenHelper. The
 * constructor opens a readable handle only when the file already exists. isDBCreated reports
 * whether that handle is present, and query runs raw SQL on it. queryLawData builds a SELECT with
 * an optional WHERE and ORDER BY, maps each row to a field-name map, and always closes its cursor.
 * closeDb releases the handle.
 */
package bpower.mobile.w006054_lawquery;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import bpower.common.SQLiteCustomOpenHelper;
import bpower.mobile.lib.PublicTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class C002_LawDBUtil  extends SQLiteCustomOpenHelper {
	private static final String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BPower";
	private static final String DATABASE_NAME = "law.db";
	private static final String LAW_DB_FILE = DATABASE_PATH+"/"+DATABASE_NAME;
	private static final int    DB_VERSION = 0;
	private SQLiteDatabase m_LawDB = null;
	
	C002_LawDBUtil(Context context) {
		super(context, LAW_DB_FILE, null, DB_VERSION,0);
		// 数据库文件存在时才打开
		File dir = new File(LAW_DB_FILE);
		// If the file is missing, m_LawDB stays null, so isDBCreated returns false.
		if(dir.exists()){
			this.m_LawDB = this.getReadableDatabase();
		}else{
			PublicTools.displayToast("没有找到法规数据库文件,请检查!");
		}
    }
	
	/**
	 * 判断DB是否创建
	 */
	public boolean isDBCreated() {
		return m_LawDB!=null; 
	}
	
	
    
    /**
   	 * 执行 SQL
   	 * @param sSQL SQL语句
   	 * @return Cursor 
   	 */
   	public Cursor query(String sSQL, String[]  selectionArgs) {
   		System.out.println("sql is "+sSQL);
   		// Precondition: isDBCreated() is true, because a null handle makes this call throw.
   		return m_LawDB.rawQuery(sSQL, selectionArgs);
   	}
    
    
    
    
    /**
   	 * 关闭数据库
   	 */
   	public void closeDb(){
   		if (m_LawDB!=null) {
   			m_LawDB.close();
   			m_LawDB=null;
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
   		for (int i=0; i<Flds.length ; i++ ){
   			if (i==0) sFlds.append(Flds[i]);
   			else sFlds.append("," + Flds[i]);
   		}
   		
   		//组织SQL
   		StringBuilder sSQL = new StringBuilder();
   		sSQL.append(String.format("SELECT %s FROM %s ",sFlds.toString(),sTable));
   		// An empty string leaves the clause out. For example, table T, fields {"a","b"}, where
   		// "x=1" and order "" give "SELECT a,b FROM T WHERE x=1 ".
   		if(!"".equals(sWhere)) sSQL.append("WHERE "+sWhere+" ");
   		if(!"".equals(sOrderBy)) sSQL.append("ORDER BY "+sOrderBy);
   		
   		
   		//打开 DB，并获得游标查询
   		Cursor cursor = null;
   		
   		List<HashMap<String,String>> lstData = new ArrayList<HashMap<String, String>>();
   		try {
   			cursor = this.query(sSQL.toString(), null);
   			// When no rows match, the method returns null rather than an empty list, so callers
   			// see null both for "nothing found" and for a failure.
   			if(cursor == null || !cursor.moveToFirst())
   				return null;
   			//循环获取数据，输入 进 List 返回值
   			
   			do {
   				HashMap<String, String> map = new HashMap<String, String>();
   				for (int j=0; j<Flds.length ; j++ ){
   					String sTemp = "";
   					// NULL columns become "", so every requested field is present in each map.
   					if (!cursor.isNull(cursor.getColumnIndex(Flds[j]))){
   						sTemp=(cursor.getString(cursor.getColumnIndex(Flds[j])));
   					}
   					map.put(Flds[j], sTemp);
   				}
   				lstData.add(map);
   			} while (cursor.moveToNext());
		} catch (Exception e) {
			// Any error is logged and turned into a null result. This includes the throw from
			// query when the handle is missing. The finally block still closes the cursor.
			Log.e(this.getClass().getSimpleName(), e.getMessage());
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
   		
   		return lstData;
   	}
}
