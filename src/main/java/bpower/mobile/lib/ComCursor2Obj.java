/*
 * Turns the rows of an Android Cursor into JSON objects shaped as {key, value, order}, where value
 * is an array with one object per row and order is a comma-separated field list. List results go
 * into ElementObject with key "list", and the single-record result goes into SingleObject with key
 * "single". The two-argument constructors only store their input, so a caller must then run
 * cursor2Obj, cursorAll2Obj or array2Obj; the three-argument constructor reads the whole cursor
 * and calls array2Obj itself. singleCursor2Obj needs setSingleCursor first.
 */
package bpower.mobile.lib;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来将cursor转化为obj
 *
 */
public class ComCursor2Obj {
	public Cursor m_cursor;
	
	/**
	 * Comma-separated field list copied into each result's order entry; cursor2Obj and
	 * cursorAll2Obj drop its last character, so there it must end with a trailing comma.
	 */
	private String m_sOrder;
	public JSONObject ElementObject = new JSONObject();
	public JSONObject SingleObject = new JSONObject();
	public Cursor singleCursor ; //用于存储单个的cursor对象
	/**
	 * Holds rows only for the JSONArray constructor and the three-argument constructor; the cursor
	 * methods build their own local array instead.
	 */
	public JSONArray valueArray = new JSONArray(); //用于存储简单的数组对象
	
	public ComCursor2Obj(Cursor cursor,String sOrder){
		m_cursor = cursor;
		m_sOrder = sOrder;
	}
	//简单对象
	public ComCursor2Obj(JSONArray array,String sOrder){
		valueArray = array;
		m_sOrder = sOrder;
	}
	/**
	 * 构造器
	 * @param cursor cursor对象
	 * @param sDispFields 要显示的字段，逗号隔开。
	 * @param flag 无任何意义，只是用来支持下面的构造器
	 */
	public ComCursor2Obj(Cursor cursor,String sDispFields,int flag){
		cursor.moveToFirst();
		// An empty field list is replaced by all column names except _id and QryID: columns _id,
		// 姓名, 电话 give ",姓名,电话", and substring(1) then drops the leading comma to leave "姓名,电话".
		if("".equalsIgnoreCase(sDispFields)){
			sDispFields = "";
			for(int i = 0;i<cursor.getColumnCount();i++){
				String key = cursor.getColumnName(i);
				if(("_id".equalsIgnoreCase(key))||(("QryID".equalsIgnoreCase(key)))){
					continue;
				}
				sDispFields = sDispFields +","+key;
			}
			sDispFields = sDispFields.substring(1);
		}
		JSONArray array = new JSONArray();
		
		for(int i = 0;i<cursor.getCount();i++){
			JSONObject object = new JSONObject();
			// Unlike the field list, each row object keeps every column as a string, including _id
			// and QryID.
			for(int j = 0;j<cursor.getColumnCount();j++){
				try {
					String key = cursor.getColumnName(j);
					object.put(key, cursor.getString(j));
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("the error is "+e.getMessage());
				}
			}
			
			
			try {
				// index is the row's zero-based position; it is added after the columns, so it
				// replaces any column that is also named index.
				object.put("index", i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			array.put(object);
			cursor.moveToNext();
		}
		valueArray = array;
		m_cursor = cursor;
		m_sOrder = sDispFields;
		array2Obj();
	}
	/**
	 * 获取元素(适用于列表)
	 */
	public JSONObject getElementObject(){
		return ElementObject ;
	}
	/**
	 *  设置简单的Cursor对象
	 */
	public void setSingleCursor(Cursor singleCusor){
		singleCursor = singleCusor;
	}
	public String getElementObjStr(){
		return ElementObject.toString();
	}
	/**
	 *  获取简单元素的Json字符串(适用于单条数据)
	 */
	public String getSingleObjectStr(){
		return SingleObject.toString();
	}
	/**
	 *  获取简单元素的Json对象
	 */
	public JSONObject getSingleObject(){
		return SingleObject ;
	}
	/**
	 * 将Array对象装换Object(针对一般对象)
	 */
	public void array2Obj(){
		try {
			// Recreated on every call, so keys from earlier calls are discarded.
			ElementObject = new JSONObject("{}");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//设置列表key
		try {
			ElementObject.put("key", "list");
			ElementObject.put("value", valueArray);
			ElementObject.put("order", m_sOrder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 将Cursor装换成Object
	 */
	public void singleCursor2Obj(){
		try {
			SingleObject = new JSONObject("{}");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Uses the cursor from setSingleCursor; moveToFirst resets it so the whole result is read
		// from the start.
		singleCursor.moveToFirst();
		JSONArray valueArray = new JSONArray();
		String order = m_sOrder;
		for(int i = 0;i<singleCursor.getCount();i++){
			JSONObject obj = new JSONObject();
			for(int j = 0;j<singleCursor.getColumnCount();j++){
				String key = singleCursor.getColumnName(j);
				String value = singleCursor.getString(j);
				System.out.println("name is "+key+" data is "+value);
				// Photo columns are skipped, so they appear neither as values nor as derived keys.
				if("照片".equals(key)){
					continue;
				}
				
				try {
					obj.put(key, value);
					//额外输出任务书号,故障区域,故障类型
					if("故障编号".equalsIgnoreCase(key)){
						key = "任务书号";
						obj.put(key, value);
					}else if("一级区域".equalsIgnoreCase(key)){
						key = "故障区域";
						value = String.format("%s/%s", value,singleCursor.getString(singleCursor.getColumnIndex("二级区域")));
						obj.put(key, value);
					}else if("故障类型".equalsIgnoreCase(key)){
						if(value == null){
							value = "";
						}
						value = String.format("%s/%s", singleCursor.getString(singleCursor.getColumnIndex("设施类型")),value);
						obj.put(key, value);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			valueArray.put(obj);
			singleCursor.moveToNext();
		}
		
		// Only a trailing comma is trimmed here, so an order without one is kept whole.
		if(order.endsWith(",")){
			order = order.substring(0,order.length()-1);
		}
		
		//设置列表key
		try {
			SingleObject.put("key", "single");
			SingleObject.put("value", valueArray);
			SingleObject.put("order", order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 将Cursor装换成Object(适用于列表选项)
	 */
	public void cursor2Obj(){
		m_cursor.moveToFirst();
		JSONArray valueArray = new JSONArray();
		String order = m_sOrder;
		for(int i = 0;i<m_cursor.getCount();i++){
			JSONObject obj = new JSONObject();
			for(int j = 0;j<m_cursor.getColumnCount();j++){
				String key = m_cursor.getColumnName(j);
				if("照片".equals(key)){
					continue;
				}
				try {
					// _id values are exported under the key 姓名.
					if("_id".equals(key)){
						key = "姓名";
					}
					obj.put(key, m_cursor.getString(j));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
			try {
				obj.put("index", i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			valueArray.put(obj);
			m_cursor.moveToNext();
		}
		
		// Drops the last character in every case: "姓名,电话," becomes "姓名,电话".
		order = order.substring(0,order.length()-1);
		
		//设置列表key
		try {
			// ElementObject is not recreated here; put replaces these three keys and leaves any
			// others in place.
			ElementObject.put("key", "list");
			ElementObject.put("value", valueArray);
			ElementObject.put("order", order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 以json的方式返回所有字段,不做处理(适用于选项较为简单且很固定的查询)
	 */
	public void cursorAll2Obj(){
		m_cursor.moveToFirst();
		JSONArray valueArray = new JSONArray();
		String order = m_sOrder;
		for(int i = 0;i<m_cursor.getCount();i++){
			JSONObject obj = new JSONObject();
			for(int j = 0;j<m_cursor.getColumnCount();j++){
				String key = m_cursor.getColumnName(j);
				try {
					// Keeps every column, photos included, and renames only _id to id.
					if("_id".equals(key)){
						key = "id";
					}
					obj.put(key, m_cursor.getString(j));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			try {
				obj.put("index", i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			valueArray.put(obj);
			m_cursor.moveToNext();
		}
		
		order = order.substring(0,order.length()-1);
		
		//设置列表key
		try {
			ElementObject.put("key", "list");
			ElementObject.put("value", valueArray);
			ElementObject.put("order", order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
