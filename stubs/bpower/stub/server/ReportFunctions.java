package bpower.stub.server;

import bpower.mobile.packet.BPowerPacket;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (replaces the app's own server): the fault jobs of the report module
 * (w006200_report), on the tables of server.sql's "Report" block.
 * <ul>
 * <li>移动业务管理器.业务提交 (GenRpcDataPacket; RegFunctions' dispatch by 功能), &lt;FaultID&gt; being
 * 安全设施故障.故障流水号: 故障报修 (sParam &lt;数据项&gt; form fields: a new fault at 派单 and its event in
 * 事件台帐, 内部环节 待接障); 故障分派 ("标段=X": 接障企业 = the 单位 of X's users) and the steps 接障处理,
 * 故障响应, 故障修复, 故障验收 (each moves 下一处理环节 on); 反馈处理 and 核查处理 (the remark only);
 * 故障退回 (plain text reason: 下一处理环节 goes back one step). Each step's photos go to 事件附件台帐
 * with the step's 环节.</li>
 * <li>移动业务管理器.故障办结: sParam &lt;办结&gt;&lt;办结说明/&gt;&lt;办结方式/&gt;&lt;/办结&gt;, sFaultID:
 * 下一处理环节 办结.</li>
 * </ul>
 */
public class ReportFunctions {

	/** The steps in order; a step's submit moves the fault to the next one, a return to the one before. */
	private static final String[] STEPS = { "派单", "接障", "响应", "修复", "验收", "结算" };

	/** Called once from StubFunctions' static block. */
	static void init() {
		RegFunctions.registerSubmit("故障报修", ReportFunctions::report);
		RegFunctions.registerSubmit("故障分派", (s, g, d, a, u) -> assign(s, d, u));
		RegFunctions.registerSubmit("接障处理", (s, g, d, a, u) -> step(s, d, u, "接障", "接障时间"));
		RegFunctions.registerSubmit("故障响应", (s, g, d, a, u) -> step(s, d, u, "响应", "故障响应时间"));
		RegFunctions.registerSubmit("故障修复", (s, g, d, a, u) -> step(s, d, u, "修复", "修复时间"));
		RegFunctions.registerSubmit("故障验收", (s, g, d, a, u) -> step(s, d, u, "验收", "验收时间"));
		RegFunctions.registerSubmit("反馈处理", (s, g, d, a, u) -> remark(s, d, u, "修复"));
		RegFunctions.registerSubmit("核查处理", (s, g, d, a, u) -> remark(s, d, u, "核查"));
		RegFunctions.registerSubmit("故障退回", ReportFunctions::giveBack);
		StubFunctions.register("移动业务管理器", "故障办结", ReportFunctions::finish);
	}

	// 故障报修: <Lat/><Lng/>...<sParam><数据项>form fields<计划编号/></数据项></sParam>
	private static void report(StubSession cSession, String sGuid, String sData, String sAttachList, List<String> yURLs)
			throws Exception {
		Connection cConn = cSession.getConnection();
		Map<String, String> cFault = RegFunctions.fields(RegFunctions.tag(sData, "sParam"));
		String sLat = RegFunctions.tag(sData, "Lat"), sLng = RegFunctions.tag(sData, "Lng");
		String sTime = StubFunctions.now();
		Map<String, String> cEvent = new LinkedHashMap<String, String>();
		cEvent.put("业务类型", cFault.get("设施类别"));
		cEvent.put("业务子类型", cFault.get("设施类型"));
		cEvent.put("一级区域", cFault.get("一级区域"));
		cEvent.put("二级区域", cFault.get("二级区域"));
		cEvent.put("事件描述", cFault.get("故障描述"));
		cEvent.put("发生地点", cFault.get("故障地点"));
		cEvent.put("经度", sLng);
		cEvent.put("纬度", sLat);
		cEvent.put("上报人", cSession.getUserName());
		cEvent.put("上报部门", cSession.getUserOrg());
		cEvent.put("上报时间", new Timestamp(System.currentTimeMillis()).toString());
		cEvent.put("计划编号", cFault.get("计划编号"));
		cEvent.put("内部环节", "待接障");
		cEvent.put("状态", "处理中");
		cEvent.put("GUID", sGuid);
		String sEventID = RegFunctions.insertRow(cConn, "事件台帐", cEvent);
		String sNo = String.format("GZ%s%s", new SimpleDateFormat("yyyyMMdd").format(new Date()), sEventID);
		Map<String, String> cNo = new LinkedHashMap<String, String>();
		cNo.put("案件编号", sNo);
		cNo.put("相关单号", sNo);
		RegFunctions.updateRow(cConn, "事件台帐", "事件编号", sEventID, cNo);

		cFault.put("事件id", sEventID);
		cFault.put("故障编号", sNo);
		cFault.put("故障点经度", sLng);
		cFault.put("故障点纬度", sLat);
		cFault.put("经度", sLng);
		cFault.put("纬度", sLat);
		cFault.put("报障人", StubFunctions.nvl(cFault.get("报障人"), cSession.getUserName()));
		cFault.put("报障单位", StubFunctions.nvl(cFault.get("报障单位"), cSession.getUserOrg()));
		cFault.put("报障时间", StubFunctions.nvl(cFault.get("报障时间"), sTime));
		cFault.put("报障来源", StubFunctions.nvl(cFault.get("报障来源"), "交运通系统"));
		cFault.put("管理辖区", cFault.get("一级区域"));
		cFault.put("下一处理环节", "派单");
		cFault.put("当前处理环节", "报障");
		RegFunctions.insertRow(cConn, "安全设施故障", cFault);
		RegFunctions.attach(cSession, sEventID, "报障", yURLs);
	}

	/** The fault of a step's &lt;FaultID&gt; as 事件id, 下一处理环节; an unknown one throws. */
	private static String[] fault(Connection cConn, String sFaultID) throws SQLException {
		PreparedStatement cStm = cConn.prepareStatement("select 事件id, 下一处理环节 from 安全设施故障 where 故障流水号=?");
		cStm.setString(1, StubFunctions.nvl(sFaultID, "-1"));
		ResultSet rs = cStm.executeQuery();
		if (!rs.next())
			throw new SQLException("故障不存在: " + sFaultID);
		return new String[] { rs.getString(1), rs.getString(2) };
	}

	private static void move(Connection cConn, String sFaultID, String sEventID, Map<String, String> cSet) throws SQLException {
		RegFunctions.updateRow(cConn, "安全设施故障", "故障流水号", sFaultID, cSet);
		RegFunctions.updateRow(cConn, "事件台帐", "事件编号", sEventID, Collections.singletonMap("内部环节", cSet.get("下一处理环节")));
	}

	private static String next(String sStep, int nStep) {
		for (int i = 0; i < STEPS.length; i++)
			if (STEPS[i].equals(sStep))
				return STEPS[Math.max(0, Math.min(STEPS.length - 1, i + nStep))];
		return sStep;
	}

	/** sStep done with cSet: the fault moves on to the next step, the photos are stored under sStep. */
	private static void done(StubSession cSession, String sFaultID, String sEventID, String sStep, Map<String, String> cSet,
			List<String> yURLs) throws SQLException {
		cSet.put("当前处理环节", sStep);
		cSet.put("下一处理环节", next(sStep, 1));
		move(cSession.getConnection(), sFaultID, sEventID, cSet);
		RegFunctions.attach(cSession, sEventID, sStep, yURLs);
	}

	// 故障分派: sParam "标段=X" (or X); the fault goes to the 接障企业 of section X
	private static void assign(StubSession cSession, String sData, List<String> yURLs) throws Exception {
		Connection cConn = cSession.getConnection();
		String sFaultID = RegFunctions.tag(sData, "FaultID"), sParam = StubFunctions.nvl(RegFunctions.tag(sData, "sParam"), "");
		String[] yFault = fault(cConn, sFaultID);
		String sSection = sParam.startsWith("标段=") ? sParam.substring(3) : sParam;
		PreparedStatement cStm = cConn.prepareStatement("select top 1 单位 from 移动设备用户列表 where 标段=? "
				+ "or 道路标段电脑编号 in (select 道路标段电脑编号 from 道路标段 where 编号=?) order by 序号");
		cStm.setString(1, sSection);
		cStm.setString(2, sSection);
		ResultSet rs = cStm.executeQuery();
		if (!rs.next())
			throw new SQLException("标段没有接障企业: " + sSection);
		Map<String, String> cSet = new LinkedHashMap<String, String>();
		cSet.put("标段", sSection);
		cSet.put("接障企业", rs.getString(1));
		done(cSession, sFaultID, yFault[0], "派单", cSet, yURLs);
	}

	// 接障处理 / 故障响应 / 故障修复 / 故障验收 (<接障|响应|修复><处理情况记录/>[<..时间/>]...)
	private static void step(StubSession cSession, String sData, List<String> yURLs, String sStep, String sTimeCol)
			throws Exception {
		String sFaultID = RegFunctions.tag(sData, "FaultID"), sParam = StubFunctions.nvl(RegFunctions.tag(sData, "sParam"), "");
		String[] yFault = fault(cSession.getConnection(), sFaultID);
		Map<String, String> cSet = new LinkedHashMap<String, String>();
		cSet.put("当前处理意见", RegFunctions.tag(sParam, "处理情况记录"));
		cSet.put(sTimeCol, StubFunctions.nvl(RegFunctions.tag(sParam, sTimeCol.replace("故障", "")), StubFunctions.now()));
		done(cSession, sFaultID, yFault[0], sStep, cSet, yURLs);
	}

	// 反馈处理 / 核查处理: the remark of a fault whose 下一处理环节 stays; the photos under sStep
	private static void remark(StubSession cSession, String sData, List<String> yURLs, String sStep) throws Exception {
		Connection cConn = cSession.getConnection();
		String sFaultID = RegFunctions.tag(sData, "FaultID");
		String[] yFault = fault(cConn, sFaultID);
		String sParam = StubFunctions.nvl(RegFunctions.tag(sData, "sParam"), "");
		Map<String, String> cSet = new LinkedHashMap<String, String>();
		cSet.put("当前处理意见", StubFunctions.nvl(RegFunctions.tag(sParam, "处理情况记录"), sParam));
		cSet.put("当前处理环节", sStep);
		RegFunctions.updateRow(cConn, "安全设施故障", "故障流水号", sFaultID, cSet);
		RegFunctions.attach(cSession, yFault[0], sStep, yURLs);
	}

	// 故障退回: sParam the reason as text; the fault goes back to the step before its 下一处理环节
	private static void giveBack(StubSession cSession, String sGuid, String sData, String sAttachList, List<String> yURLs)
			throws Exception {
		Connection cConn = cSession.getConnection();
		String sFaultID = RegFunctions.tag(sData, "FaultID");
		String[] yFault = fault(cConn, sFaultID);
		Map<String, String> cSet = new LinkedHashMap<String, String>();
		cSet.put("当前处理意见", RegFunctions.tag(sData, "sParam"));
		cSet.put("当前处理环节", "退回");
		cSet.put("下一处理环节", next(yFault[1], -1));
		if ("派单".equals(cSet.get("下一处理环节")))
			cSet.put("接障企业", "");
		move(cConn, sFaultID, yFault[0], cSet);
		RegFunctions.attach(cSession, yFault[0], "退回", yURLs);
	}

	// 故障办结: sParam <办结><办结说明/><办结方式/></办结>, sFaultID
	private static void finish(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		Connection cConn = cSession.getConnection();
		String sFaultID = cReq.getItemAsStringDefault("sFaultID", "");
		String[] yFault = fault(cConn, sFaultID);
		String sParam = cReq.getItemAsStringDefault("sParam", "");
		Map<String, String> cSet = new LinkedHashMap<String, String>();
		cSet.put("当前处理意见", RegFunctions.tag(sParam, "办结说明"));
		cSet.put("当前处理环节", StubFunctions.nvl(RegFunctions.tag(sParam, "办结方式"), "") + "办结");
		cSet.put("下一处理环节", "办结");
		move(cConn, sFaultID, yFault[0], cSet);
	}
}
