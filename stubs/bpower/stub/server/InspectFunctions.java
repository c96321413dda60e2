package bpower.stub.server;

import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBinary;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Part of the stand-in server (replaces the app's own server): quality inspection (w009100) and
 * safety checks (w009103), on the tables of server.sql's "inspection" block.
 * <ul>
 * <li>移动业务管理器.取检测计划列表: sParam (the menu's WorkParam) → sPlanList "计划名称=版本,..." of
 * 检测计划.</li>
 * <li>移动业务管理器.取检测计划模板定义: sPlanName → sPlanDefine (plan XML), sItemDefine (score-sheet
 * XML).</li>
 * <li>移动业务管理器.检测评分: sParam, the submitted sheet &lt;提交表 key usertype/&gt;&lt;表组&gt;&lt;表 mtype&gt;
 * &lt;考核项目 id value/&gt;...&lt;/表组&gt;&lt;考核信息 .../&gt;&lt;扩展参数/&gt;: one row of 考核记录, one of 考核评分明细
 * per item (value "分-内容" split into 得分 and 内容).</li>
 * <li>移动业务管理器.取检测评分: sProcName, sParam → cStream, the dataset of "exec sProcName sParam".</li>
 * <li>procedures 取检测评分记录 '对象','用户类型','表类型','考核人' and 取双考核分数 '对象' (the last record's
 * items: 类型, 编号, 项目编号, 分值[, 内容]); 更新隐患整改 '隐患编号' (marks it 已整改, returns its row).</li>
 * </ul>
 */
public class InspectFunctions {

	/** Called once from StubFunctions' static block. */
	static void init() {
		StubFunctions.register("移动业务管理器", "取检测计划列表", InspectFunctions::listPlans);
		StubFunctions.register("移动业务管理器", "取检测计划模板定义", InspectFunctions::getPlan);
		StubFunctions.register("移动业务管理器", "检测评分", InspectFunctions::saveScore);
		StubFunctions.register("移动业务管理器", "取检测评分", InspectFunctions::getScore);
	}

	// 取检测计划列表: sParam -> sPlanList
	private static void listPlans(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"select 计划名称,版本 from 检测计划 where 业务类型=? and 状态='正常' order by 序号");
		cStm.setString(1, cReq.getItemAsStringDefault("sParam", ""));
		ResultSet rs = cStm.executeQuery();
		StringBuilder s = new StringBuilder();
		while (rs.next())
			s.append(s.length() > 0 ? "," : "").append(rs.getString(1)).append('=').append(rs.getString(2));
		cReply.addParam("sPlanList", s.toString());
	}

	// 取检测计划模板定义: sPlanName -> sPlanDefine, sItemDefine
	private static void getPlan(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"select 计划定义,评分表定义 from 检测计划 where 计划名称=?");
		cStm.setString(1, cReq.getItemAsStringDefault("sPlanName", ""));
		ResultSet rs = cStm.executeQuery();
		if (!rs.next()) {
			StubSession.fail(cReply, StubSession.E_FAIL, "检测计划不存在: " + cReq.getItemAsStringDefault("sPlanName", ""));
			return;
		}
		cReply.addParam("sPlanDefine", rs.getString(1));
		cReply.addParam("sItemDefine", rs.getString(2));
	}

	// 检测评分: sParam (the sheet) -> a row of 考核记录 and its items in 考核评分明细
	private static void saveScore(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		String sXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + cReq.getItemAsStringDefault("sParam", "");
		Document cDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(sXml.getBytes(StandardCharsets.UTF_8)));
		Element cHead = first(cDoc, "提交表"), cInfo = first(cDoc, "考核信息"), cExt = first(cDoc, "扩展参数");
		if (cHead == null || cInfo == null) {
			StubSession.fail(cReply, StubSession.E_FAIL, "评分表格式错误");
			return;
		}
		Connection cConn = cSession.getConnection();
		PreparedStatement cStm = cConn.prepareStatement("insert into 考核记录 (对象编号,表名,用户类型,考核类型,考核人,用户编号,"
				+ "考核时间,考核总分,考核结果,纬度,经度,扩展参数) values (?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
		String[] yValues = { cHead.getAttribute("key"), cHead.getAttribute("table"), cHead.getAttribute("usertype"),
				cInfo.getAttribute("考核类型"), cInfo.getAttribute("考核人"), cInfo.getAttribute("用户编号"),
				cInfo.getAttribute("考核时间"), cInfo.getAttribute("考核总分"), cInfo.getAttribute("考核结果"),
				StubFunctions.nvl(cInfo.getAttribute("Lat"), cInfo.getAttribute("纬度")), StubFunctions.nvl(cInfo.getAttribute("Lng"), cInfo.getAttribute("经度")),
				cExt == null ? "" : cExt.getTextContent().trim() };
		for (int i = 0; i < yValues.length; i++)
			cStm.setString(i + 1, yValues[i]);
		cStm.executeUpdate();
		ResultSet rs = cStm.getGeneratedKeys();
		rs.next();
		int nRecord = rs.getInt(1);
		NodeList yTables = cDoc.getElementsByTagName("表");
		cStm = cConn.prepareStatement("insert into 考核评分明细 (记录号,类型,项目编号,分值,得分,内容) values (?,?,?,?,?,?)");
		for (int t = 0; t < yTables.getLength(); t++) {
			Element cTable = (Element) yTables.item(t);
			NodeList yItems = cTable.getElementsByTagName("考核项目");
			for (int i = 0; i < yItems.getLength(); i++) {
				Element cItem = (Element) yItems.item(i);
				String sValue = cItem.getAttribute("value");
				int k = sValue.indexOf('-');
				cStm.setInt(1, nRecord);
				cStm.setString(2, cTable.getAttribute("mtype"));
				cStm.setString(3, cItem.getAttribute("id"));
				cStm.setString(4, sValue);
				cStm.setString(5, k < 0 ? sValue : sValue.substring(0, k));
				cStm.setString(6, k < 0 ? "" : sValue.substring(k + 1));
				cStm.executeUpdate();
			}
		}
	}

	// 取检测评分: sProcName, sParam -> cStream
	private static void getScore(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		String sProc = cReq.getItemAsStringDefault("sProcName", "");
		if (!sProc.matches("[\\p{L}\\w]+")) {
			StubSession.fail(cReply, StubSession.E_FAIL, "过程名错误: " + sProc);
			return;
		}
		Statement cStm = cSession.getConnection().createStatement();
		ResultSet rs = cStm.executeQuery(StubDatabase.rewriteExec("exec " + sProc + " " + cReq.getItemAsStringDefault("sParam", "")));
		cReply.addItem(new BPowerPacketItemBinary("cStream", DatasetWriter.write(rs, 0)));
	}

	/** Procedure 取检测评分记录: the items of the object's last record (类型, 编号, 项目编号, 分值). */
	public static ResultSet 取检测评分记录(Connection cConn, String sObject, String sUserType, String sTableType,
			String sInspector) throws SQLException {
		return lastItems(cConn, sObject, "a.分值");
	}

	/** Procedure 取双考核分数: the items of the object's last record (类型, 编号, 项目编号, 分值, 内容). */
	public static ResultSet 取双考核分数(Connection cConn, String sObject) throws SQLException {
		return lastItems(cConn, sObject, "a.得分 as 分值,a.内容");
	}

	private static ResultSet lastItems(Connection cConn, String sObject, String sColumns) throws SQLException {
		PreparedStatement cStm = cConn.prepareStatement("select a.类型,a.序号 as 编号,a.项目编号," + sColumns
				+ " from 考核评分明细 a where a.记录号=(select max(记录号) from 考核记录 where 对象编号=?) order by a.序号");
		cStm.setString(1, sObject);
		return cStm.executeQuery();
	}

	/** Procedure 更新隐患整改: the hazard is marked 已整改; returns its row. */
	public static ResultSet 更新隐患整改(Connection cConn, String sKey) throws SQLException {
		PreparedStatement cStm = cConn.prepareStatement(
				"update 隐患信息 set 整改状态='已整改',整改时间=current_timestamp where 隐患编号=?");
		cStm.setString(1, sKey);
		cStm.executeUpdate();
		cStm = cConn.prepareStatement("select 隐患编号,整改状态,整改时间 from 隐患信息 where 隐患编号=?");
		cStm.setString(1, sKey);
		return cStm.executeQuery();
	}

	private static Element first(Document cDoc, String sTag) {
		NodeList y = cDoc.getElementsByTagName(sTag);
		return y.getLength() == 0 ? null : (Element) y.item(0);
	}
}
