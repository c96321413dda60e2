/*
 * Plain data holder with public fields and no behaviour; other code reads and writes the fields
 * directly.
 */
package bpower.mobile.w009100_qualityinspect;

import java.util.HashMap;

public class PlanNode {
	/**
	 * startTime, endTime, userType, inspectType, inspectPath and objtype have no initializer and
	 * start as null, while the other String fields start as empty strings, so only these six need
	 * a null check.
	 */
	public String startTime;
	public String endTime;	
	public String userType;//检查人
	public String inspectType;
	public String inspectPath;//接口；
	public String userPosition = "";
	public String userShowPs = "";
	public String userBasic = "";
	public String getUserOrg = "";
	public String userHint = ""; //提示信息，当不能检查的时候
	public String userScore = "";
	public String objtype;
	public String replaceString = "";
	public String kpama = "";
	public String queryVersion="";
	public String querysql = "";
	public String querysql1= "";
	public String savecode = "";
	public String getKey = "";
	public String param = "";
	public String queryID ="";
	public String queryID1 ="";
	public String table="";
	public String attachtable="";
	public String procName = "";
	public String isNeedGet = "";
	/**
	 * Each instance creates its own empty map, so entries put on one node are never seen by
	 * another.
	 */
	public HashMap<String, String> paramMap= new HashMap<String, String>();
	public String checkmethod = "";
	public String checksql = "";
	public String checktable = "";
	public String getproc = "";
	public String totaleva = "";
	public String attach = "";
	public String trouble = "";
	public String isSign = "";
	
}
