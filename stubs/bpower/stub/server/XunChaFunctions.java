package bpower.stub.server;

import bpower.mobile.packet.BPowerPacket;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in server (replaces the app's own server): the patrol module (w009000_xuncha),
 * on the tables of server.sql's "patrol" block.
 * <ul>
 * <li>移动设备管理器.上报GPS: Lat, Lng, MNC, LAC, CellID, sParams
 * &lt;datas&gt;&lt;data name="计划编号|天气|上报事件|计划完成|上报时间"&gt;...&lt;/datas&gt;, UserStatus, GPSStatus
 * → sPlanID "计划编号=P;开始时间=T" (计划完成 0 starts plan P, "000" or "" makes a new one; 1 or 2 ends it
 * with that 计划状态) or "计划编号=P;结束时间=T".</li>
 * <li>移动设备管理器.批量上报GPS: sParams &lt;Param&gt;&lt;PosList&gt;&lt;Pos&gt;&lt;Lng/&gt;&lt;Lat/&gt;...
 * &lt;XunChaJuLi/&gt;&lt;ReportTime/&gt;&lt;/Pos&gt;...&lt;/PosList&gt;&lt;datas&gt;计划编号, 巡查距离...&lt;/datas&gt;&lt;/Param&gt;:
 * the positions go to 巡查轨迹, the distance to the plan.</li>
 * <li>移动业务管理器.签到: sQianID, sFileName, pFileStream → sURL; the check-in point is 签到点状态 1.</li>
 * <li>移动业务管理器.业务提交 (RegFunctions' dispatch by 功能): 违法案件 / 拥堵报告 / 慢行交通 / 路内停车 (a row of
 * 事件台帐, 状态 处理中, and one of the 功能's table keyed by 事件id), 路政反馈处理 (处理意见 into the case's
 * table, attachments 环节 修复), 案件核查 (the check fields into 事件台帐, attachments 环节 核查), 数据采集 (one
 * row of 对象采集记录表 per collected point).</li>
 * </ul>
 */
public class XunChaFunctions {

	private static final Pattern DATA = Pattern.compile("<data name=\"([^\"]*)\">(.*?)</data>", Pattern.DOTALL);
	private static final Pattern POS = Pattern.compile("<Pos>(.*?)</Pos>", Pattern.DOTALL);
	private static final Pattern ITEM = Pattern.compile("<数据项>(.*?)</数据项>", Pattern.DOTALL);

	/** Called once from StubFunctions' static block. */
	static void init() {
		StubFunctions.register("移动设备管理器", "上报GPS", XunChaFunctions::reportGps);
		StubFunctions.register("移动设备管理器", "批量上报GPS", XunChaFunctions::reportGpsList);
		StubFunctions.register("移动业务管理器", "签到", XunChaFunctions::checkIn);
		for (String sFunc : new String[] { "违法案件", "拥堵报告", "慢行交通", "路内停车" })
			RegFunctions.registerSubmit(sFunc, (s, g, d, a, u) -> report(s, sFunc, d, u));
		RegFunctions.registerSubmit("路政反馈处理", XunChaFunctions::feedback);
		RegFunctions.registerSubmit("案件核查", XunChaFunctions::check);
		RegFunctions.registerSubmit("数据采集", XunChaFunctions::collect);
	}

	/** The &lt;data name=..&gt; values of a &lt;datas&gt; list. */
	static Map<String, String> datas(String s) {
		Map<String, String> cMap = new LinkedHashMap<String, String>();
		for (Matcher m = DATA.matcher(s == null ? "" : s); m.find();)
			cMap.put(m.group(1), m.group(2));
		return cMap;
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static void track(StubSession cSession, String sPlan, double fLat, double fLng, double fDist) throws SQLException {
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"insert into 巡查轨迹 (用户序号,计划编号,纬度,经度,巡查距离) values (?,?,?,?,?)");
		cStm.setInt(1, cSession.getUserNo());
		cStm.setString(2, sPlan);
		cStm.setDouble(3, fLat);
		cStm.setDouble(4, fLng);
		cStm.setDouble(5, fDist);
		cStm.executeUpdate();
	}

	// 上报GPS: Lat, Lng, ..., sParams -> sPlanID
	private static void reportGps(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		Connection cConn = cSession.getConnection();
		Map<String, String> cData = datas(cReq.getItemAsStringDefault("sParams", ""));
		String sPlan = cData.get("计划编号");
		track(cSession, sPlan, cReq.getItemAsDoubleDefault("Lat", 0), cReq.getItemAsDoubleDefault("Lng", 0), 0);
		if (!cData.containsKey("计划完成")) {
			cReply.addParam("sPlanID", "");
			return;
		}
		int nState = (int) num(cData.get("计划完成"));
		String sTime = StubFunctions.now();
		PreparedStatement cStm;
		if (nState == 0) {
			if (sPlan == null || sPlan.length() == 0 || "000".equals(sPlan)) {
				sPlan = "XC" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + cSession.getUserNo();
				cStm = cConn.prepareStatement("insert into 巡查计划 (计划编号,计划名称,计划状态,巡查人员,巡查日期,开始时间,天气) "
						+ "values (?,'新默认计划',0,?,current_timestamp,?,?)");
				cStm.setString(1, sPlan);
				cStm.setString(2, cSession.getUserName());
				cStm.setString(3, sTime);
				cStm.setString(4, cData.get("天气"));
			} else {
				cStm = cConn.prepareStatement("update 巡查计划 set 计划状态=0,开始时间=coalesce(开始时间,?),天气=? where 计划编号=?");
				cStm.setString(1, sTime);
				cStm.setString(2, cData.get("天气"));
				cStm.setString(3, sPlan);
			}
			if (cStm.executeUpdate() < 1)
				throw new SQLException("巡查计划不存在: " + sPlan);
			cStm = cConn.prepareStatement("select 开始时间 from 巡查计划 where 计划编号=?");
			cStm.setString(1, sPlan);
			ResultSet rs = cStm.executeQuery();
			rs.next();
			cReply.addParam("sPlanID", "计划编号=" + sPlan + ";开始时间=" + rs.getString(1));
		} else {
			cStm = cConn.prepareStatement("update 巡查计划 set 计划状态=?,结束时间=? where 计划编号=?");
			cStm.setInt(1, nState);
			cStm.setString(2, sTime);
			cStm.setString(3, sPlan);
			if (cStm.executeUpdate() < 1)
				throw new SQLException("巡查计划不存在: " + sPlan);
			cReply.addParam("sPlanID", "计划编号=" + sPlan + ";结束时间=" + sTime);
		}
	}

	// 批量上报GPS: sParams -> (positions into 巡查轨迹, 巡查距离 into the plan)
	private static void reportGpsList(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		String sParams = cReq.getItemAsStringDefault("sParams", "");
		Map<String, String> cData = datas(RegFunctions.tag(sParams, "datas"));
		String sPlan = cData.get("计划编号");
		for (Matcher m = POS.matcher(sParams); m.find();) {
			String sPos = m.group(1);
			track(cSession, sPlan, num(RegFunctions.tag(sPos, "Lat")), num(RegFunctions.tag(sPos, "Lng")),
					num(RegFunctions.tag(sPos, "XunChaJuLi")));
		}
		PreparedStatement cStm = cSession.getConnection().prepareStatement("update 巡查计划 set 巡查距离=? where 计划编号=?");
		cStm.setDouble(1, num(cData.get("巡查距离")));
		cStm.setString(2, sPlan);
		cStm.executeUpdate();
	}

	// 签到: sQianID, sFileName, pFileStream, nFileSize -> sURL
	private static void checkIn(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		String sURL = StubFunctions.saveUpload(cSession, cReq, "pFileStream", cReq.getItemAsStringDefault("sFileName", "pFileStream"));
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"update 签到点 set 签到点状态=1,签到点图片=?,签到时间=current_timestamp where 签到点电脑编号=?");
		cStm.setString(1, sURL);
		cStm.setString(2, cReq.getItemAsStringDefault("sQianID", ""));
		if (cStm.executeUpdate() < 1)
			throw new SQLException("签到点不存在: " + cReq.getItemAsStringDefault("sQianID", ""));
		cReply.addParam("sURL", sURL);
	}

	/** The user's 辖区 (移动设备用户列表): the reported case's 管理辖区, whose feedback lists show it. */
	private static String area(StubSession cSession) throws SQLException {
		PreparedStatement cStm = cSession.getConnection().prepareStatement("select 辖区 from 移动设备用户列表 where 序号=?");
		cStm.setInt(1, cSession.getUserNo());
		ResultSet rs = cStm.executeQuery();
		return rs.next() ? rs.getString(1) : null;
	}

	// 违法案件 / 拥堵报告 / 慢行交通 / 路内停车: <Lat/><Lng/>...<sParam><数据项>form fields</数据项></sParam>
	private static void report(StubSession cSession, String sFunc, String sData, List<String> yURLs) throws Exception {
		Map<String, String> cForm = RegFunctions.fields(RegFunctions.tag(sData, "sParam"));
		Map<String, String> cEvent = new LinkedHashMap<String, String>(cForm);
		cEvent.put("业务类型", sFunc);
		cEvent.put("发生地点", cForm.get("道路名称"));
		cEvent.put("事件描述", cForm.containsKey("违法行为") ? cForm.get("违法行为") : cForm.get("拥堵描述"));
		cEvent.put("经度", RegFunctions.tag(sData, "Lng"));
		cEvent.put("纬度", RegFunctions.tag(sData, "Lat"));
		cEvent.put("上报人", cSession.getUserName());
		cEvent.put("上报部门", cSession.getUserOrg());
		cEvent.put("上报时间", new Timestamp(System.currentTimeMillis()).toString());
		cEvent.put("状态", "处理中");
		cEvent.put("管理辖区", area(cSession));
		String sEventID = RegFunctions.insertRow(cSession.getConnection(), "事件台帐", cEvent);
		cForm.put("事件id", sEventID);
		cForm.put("上报人", cSession.getUserName());
		cForm.put("上报部门", cSession.getUserOrg());
		cForm.put("上报时间", cEvent.get("上报时间"));
		cForm.put("当前处理环节", "待处理");
		cForm.put("违法编号", sEventID);
		cForm.put("拥堵编号", sEventID);
		cForm.put("管理辖区", cEvent.get("管理辖区"));
		RegFunctions.insertRow(cSession.getConnection(), sFunc, cForm);
		RegFunctions.attach(cSession, sEventID, "上报", yURLs);
	}

	// 路政反馈处理: <sParam><数据项><台帐/><处理意见/></数据项></sParam><FaultID/><EventID/>
	private static void feedback(StubSession cSession, String sGuid, String sData, String sAttachList, List<String> yURLs)
			throws Exception {
		Map<String, String> cForm = RegFunctions.fields(RegFunctions.tag(sData, "sParam"));
		String sTable = cForm.get("台帐"), sEventID = RegFunctions.tag(sData, "EventID");
		Map<String, String> cSet = new LinkedHashMap<String, String>();
		cSet.put("处理意见", cForm.get("处理意见"));
		cSet.put("当前处理环节", "已修复");
		cSet.put("承办人", cSession.getUserName());
		cSet.put("承办部门", cSession.getUserOrg());
		cSet.put("承办时间", new Timestamp(System.currentTimeMillis()).toString());
		if (sTable == null || RegFunctions.updateRow(cSession.getConnection(), sTable, "事件id", sEventID, cSet) < 1)
			throw new SQLException("案件不存在: " + sTable + " " + sEventID);
		RegFunctions.attach(cSession, sEventID, "修复", yURLs);
	}

	// 案件核查: <sParam><数据项>是否通过, 核查时间, 状态, 核查结果 ...</数据项></sParam><EventID/>
	private static void check(StubSession cSession, String sGuid, String sData, String sAttachList, List<String> yURLs)
			throws Exception {
		String sEventID = RegFunctions.tag(sData, "EventID");
		if (RegFunctions.updateRow(cSession.getConnection(), "事件台帐", "事件编号", sEventID,
				RegFunctions.fields(RegFunctions.tag(sData, "sParam"))) < 1)
			throw new SQLException("事件不存在: " + sEventID);
		RegFunctions.attach(cSession, sEventID, "核查", yURLs);
	}

	// 数据采集: <sParam><外系统对象编号/><对象类型/><采集数据><数据项><采集点名称/><纬度/><经度/><时间/></数据项>...
	// </采集数据></sParam>; the photos of the collection are its attachments
	private static void collect(StubSession cSession, String sGuid, String sData, String sAttachList, List<String> yURLs)
			throws Exception {
		String sParam = RegFunctions.tag(sData, "sParam");
		String sObject = RegFunctions.tag(sParam, "外系统对象编号"), sType = RegFunctions.tag(sParam, "对象类型");
		for (Matcher m = ITEM.matcher(sParam); m.find();) {
			Map<String, String> cPoint = RegFunctions.fields(m.group(1));
			Map<String, String> cRow = new LinkedHashMap<String, String>();
			cRow.put("外系统对象编号", sObject);
			cRow.put("对象类型", sType);
			cRow.put("采集点类型", cPoint.get("采集点名称"));
			cRow.put("经度", cPoint.get("经度"));
			cRow.put("纬度", cPoint.get("纬度"));
			cRow.put("采集时间", cPoint.get("时间"));
			cRow.put("采集人", cSession.getUserName());
			RegFunctions.insertRow(cSession.getConnection(), "对象采集记录表", cRow);
		}
		for (String sURL : yURLs) {
			Map<String, String> cRow = new LinkedHashMap<String, String>();
			cRow.put("外系统对象编号", sObject);
			cRow.put("对象类型", sType);
			cRow.put("采集点类型", "照片");
			cRow.put("存储位置", sURL);
			cRow.put("采集人", cSession.getUserName());
			RegFunctions.insertRow(cSession.getConnection(), "对象采集记录表", cRow);
		}
	}
}
