/*
 * Holds shared constants for the object-registration screens: two fixed table names, display
 * strings read once from app resources through PublicTools.getResString, and two mutable static
 * strings, WorkID and WorkName, that any caller can set and read.
 */
package bpower.mobile.w006140_objreg;

import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;

public class w6140_const {
	/**
	 * Static and non-final, so one value is shared by all users of the class until it is
	 * reassigned.
	 */
	public static String	WorkID;
	public static String	WorkName;
	public final static String TABLE_OBJREG = "管理对象台帐";
	public final static String TABLE_OBJ_ATTACH = "管理对象附件台帐";
	
	/**
	 * Resolved once during class initialization; being final, it keeps that first lookup for the
	 * life of the process.
	 */
	public final static String APP_NAME = PublicTools.getResString(R.string.c006_app_name);
	
	
	public final static String OBJ_ID = PublicTools.getResString(R.string.c006_obj_id);		
	public final static String OBJ_NAME = PublicTools.getResString(R.string.c006_obj_name);
	public final static String OBJ_TYPE = PublicTools.getResString(R.string.c006_obj_type);
	public final static String ADDR = PublicTools.getResString(R.string.c006_addr);
	public final static String PHONE = PublicTools.getResString(R.string.c006_phone);
	public final static String LINKER = PublicTools.getResString(R.string.c006_linker);
	public final static String SIZE = PublicTools.getResString(R.string.c006_size);
	public final static String STATUS = PublicTools.getResString(R.string.c006_status);
	public final static String LAT = PublicTools.getResString(R.string.c006_lat);
	public final static String LNG = PublicTools.getResString(R.string.c006_lng);
	

}
