/*
 * Gathers everything for one inspection submission: user, type, inspector, time, total score,
 * position, verification code, overall evaluation, conclusion, key and user type, plus the list of
 * scored tables and a table string. Every field starts as an empty string or an empty list.
 */
package bpower.mobile.w009100_qualityinspect;

import java.util.ArrayList;

public class InspectSubmitInfo {
	public String usernum = "";// 用户名
	public String inspectType = "";// 企业类型
	public String inspecter = "";// 检验人
	public String inspectTime = "";// 检验时间
	public String inspectTotelScoer = "";// 总评分数值
	public String inspectGpsLat = "";// 纬度
	public String inspectGpsLng = "";// 经度
	public String kpama = "";// 验证码
	public String infomethod = "";// 整体评价
	public String inspectResult = "";// 结论

	public String key = "";
	public String usertype = "";

	// 检查表
	public ArrayList<InspcetSubmitTable> inspecttable= new ArrayList<InspcetSubmitTable>();
	public String table = "";
}
