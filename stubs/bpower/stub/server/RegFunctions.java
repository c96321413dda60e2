package bpower.stub.server;

import bpower.mobile.packet.BPowerPacket;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in server (replaces the app's own server): the calls of the staff, event and
 * object registration screens (w006053, w006120, w006140), and the generic ones they rest on. Their
 * queryDb QryIDs (3001, 3002, 3011) are rows of 移动数据查询 (QueryFunctions).
 * <ul>
 * <li>移动业务管理器.业务提交 (GenRpcDataPacket, C006's background submit): sParam
 * &lt;参数&gt;&lt;IMSI/&gt;&lt;GUID/&gt;&lt;功能&gt;F&lt;/功能&gt;&lt;F&gt;...&lt;/F&gt;&lt;/参数&gt;, sAttachList,
 * pFileStream1..n. Each attached file is stored as an upload named by its &lt;FileName&gt;; the submission
 * is then handed to the handler registered for its 功能 ({@link #registerSubmit}).</li>
 * <li>移动业务管理器.取模板数据 / 新增模板数据 / 更新模板数据 (TableManager): the template is the table
 * of that name, the key its primary key, the data &lt;数据项&gt;&lt;列&gt;值&lt;/列&gt;...&lt;/数据项&gt;.</li>
 * <li>procedure 更新港航事件表 (exec from C005_EventRegActivity[New], w009113).</li>
 * </ul>
 */
public class RegFunctions {

	/** One 功能 of 业务提交: sData is the text inside &lt;功能名&gt;, yURLs the stored attachments. */
	public interface Submit {
		void submit(StubSession cSession, String sGuid, String sData, String sAttachList, List<String> yURLs)
				throws Exception;
	}

	private static final Map<String, Submit> g_cSubmits = new HashMap<String, Submit>();

	private static final Pattern FIELD = Pattern.compile("<([^<>/]+)>(.*?)</\\1>", Pattern.DOTALL);

	/** Called once from StubFunctions' static block. */
	static void init() {
		StubFunctions.register("移动业务管理器", "业务提交", RegFunctions::submit);
		StubFunctions.register("移动业务管理器", "取模板数据", RegFunctions::getTemplateData);
		StubFunctions.register("移动业务管理器", "新增模板数据", RegFunctions::insertTemplateData);
		StubFunctions.register("移动业务管理器", "更新模板数据", RegFunctions::updateTemplateData);
		registerSubmit("上报事件", RegFunctions::reportEvent);
		registerSubmit("对象登记", RegFunctions::registerObject);
	}

	public static void registerSubmit(String sFunc, Submit iSubmit) {
		g_cSubmits.put(sFunc, iSubmit);
	}

	/** The text of the first &lt;sTag&gt;...&lt;/sTag&gt; in s, or null. */
	public static String tag(String s, String sTag) {
		if (s == null)
			return null;
		int n = s.indexOf("<" + sTag + ">");
		int e = s.indexOf("</" + sTag + ">", n + 1);
		return (n < 0 || e < 0) ? null : s.substring(n + sTag.length() + 2, e);
	}

	/** The fields of &lt;数据项&gt;&lt;列&gt;值&lt;/列&gt;...&lt;/数据项&gt; (or of the bare field list), in order. */
	public static Map<String, String> fields(String sData) {
		Map<String, String> cValues = new LinkedHashMap<String, String>();
		String s = tag(sData, "数据项");
		Matcher m = FIELD.matcher(s != null ? s : sData == null ? "" : sData);
		while (m.find())
			cValues.put(m.group(1), m.group(2));
		return cValues;
	}

	// 移动业务管理器.业务提交: sParam, sAttachList, pFileStream1..n
	private static void submit(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		String sParam = cReq.getItemAsStringDefault("sParam", "");
		String sFunc = tag(sParam, "功能");
		Submit iSubmit = sFunc == null ? null : g_cSubmits.get(sFunc);
		if (iSubmit == null) {
			StubSession.fail(cReply, StubSession.E_FAIL, "未知的业务: " + sFunc);
			return;
		}
		// one transaction: a submit is stored whole (record, attachments) or not at all
		Connection cConn = cSession.getConnection();
		cConn.setAutoCommit(false);
		try {
			// pFileStream<i> is the file of the i-th <FileName> of sAttachList, and is stored under that name
			String sAttachList = cReq.getItemAsStringDefault("sAttachList", "");
			Matcher m = Pattern.compile("<FileName>(.*?)</FileName>").matcher(sAttachList);
			List<String> yURLs = new ArrayList<String>();
			for (int i = 1; cReq.getBinaryItem("pFileStream" + i) != null; i++)
				yURLs.add(StubFunctions.saveUpload(cSession, cReq, "pFileStream" + i, m.find() ? m.group(1) : "pFileStream" + i));
			iSubmit.submit(cSession, tag(sParam, "GUID"), tag(sParam, sFunc), sAttachList, yURLs);
			cConn.commit();
		} catch (Exception e) {
			cConn.rollback();
			throw e;
		} finally {
			cConn.setAutoCommit(true);
		}
	}

	/** yURLs stored as sStep's photos of event sEventID (事件附件台帐; 文件名 is the URL's name after its id_). */
	static void attach(StubSession cSession, String sEventID, String sStep, List<String> yURLs) throws SQLException {
		for (String sURL : yURLs) {
			Map<String, String> cAttach = new LinkedHashMap<String, String>();
			cAttach.put("事件id", sEventID);
			cAttach.put("存放位置", sURL);
			cAttach.put("文件名", sURL.substring(sURL.indexOf('_', sURL.lastIndexOf('/')) + 1));
			cAttach.put("环节", sStep);
			insertRow(cSession.getConnection(), "事件附件台帐", cAttach);
		}
	}

	/** The columns of a table, upper-cased name → name; empty when there is no such table. */
	private static Map<String, String> columns(Connection cConn, String sTable) throws SQLException {
		Map<String, String> cCols = new HashMap<String, String>();
		ResultSet rs = cConn.getMetaData().getColumns(null, null, sTable, null);
		while (rs.next())
			cCols.put(rs.getString("COLUMN_NAME").toUpperCase(), rs.getString("COLUMN_NAME"));
		return cCols;
	}

	private static String primaryKey(Connection cConn, String sTable) throws SQLException {
		DatabaseMetaData cMeta = cConn.getMetaData();
		ResultSet rs = cMeta.getPrimaryKeys(null, null, sTable);
		if (!rs.next())
			throw new SQLException("模板不存在: " + sTable);
		return rs.getString("COLUMN_NAME");
	}

	/** Inserts the fields that are columns of sTable; returns the new row's generated key, or null. */
	public static String insertRow(Connection cConn, String sTable, Map<String, String> cValues) throws SQLException {
		Map<String, String> cCols = columns(cConn, sTable);
		List<String> yNames = new ArrayList<String>(), yValues = new ArrayList<String>();
		for (Map.Entry<String, String> e : cValues.entrySet()) {
			String sCol = cCols.get(e.getKey().toUpperCase());
			if (sCol != null) {
				yNames.add("\"" + sCol + "\"");
				yValues.add(e.getValue());
			}
		}
		String sMarks = String.join(",", Collections.nCopies(yNames.size(), "?"));
		PreparedStatement cStm = cConn.prepareStatement(String.format("insert into \"%s\" (%s) values (%s)", sTable,
				String.join(",", yNames), sMarks), Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < yValues.size(); i++)
			cStm.setString(i + 1, yValues.get(i));
		cStm.executeUpdate();
		ResultSet rs = cStm.getGeneratedKeys();
		return rs.next() ? rs.getString(1) : null;
	}

	/** Sets the fields that are columns of sTable on the row whose key column sKeyCol is sKey. */
	public static int updateRow(Connection cConn, String sTable, String sKeyCol, String sKey, Map<String, String> cValues)
			throws SQLException {
		Map<String, String> cCols = columns(cConn, sTable);
		StringBuilder sSet = new StringBuilder();
		List<String> yValues = new ArrayList<String>();
		for (Map.Entry<String, String> e : cValues.entrySet()) {
			String sCol = cCols.get(e.getKey().toUpperCase());
			if (sCol != null && !sCol.equals(sKeyCol)) {
				sSet.append(sSet.length() > 0 ? "," : "").append('"').append(sCol).append("\"=?");
				yValues.add(e.getValue());
			}
		}
		if (yValues.isEmpty())
			return 0;
		PreparedStatement cStm = cConn.prepareStatement(String.format("update \"%s\" set %s where \"%s\"=?", sTable, sSet, sKeyCol));
		for (int i = 0; i < yValues.size(); i++)
			cStm.setString(i + 1, yValues.get(i));
		cStm.setString(yValues.size() + 1, sKey);
		return cStm.executeUpdate();
	}

	// 取模板数据: sTemplate, sKey -> sData
	private static void getTemplateData(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		Connection cConn = cSession.getConnection();
		String sTable = cReq.getItemAsStringDefault("sTemplate", "");
		String sKeyCol = primaryKey(cConn, sTable);
		PreparedStatement cStm = cConn.prepareStatement(String.format("select * from \"%s\" where \"%s\"=?", sTable, sKeyCol));
		cStm.setString(1, cReq.getItemAsStringDefault("sKey", ""));
		ResultSet rs = cStm.executeQuery();
		if (!rs.next()) {
			StubSession.fail(cReply, StubSession.E_FAIL, "记录不存在: " + cReq.getItemAsStringDefault("sKey", ""));
			return;
		}
		ResultSetMetaData cMeta = rs.getMetaData();
		StringBuilder sData = new StringBuilder("<数据项>");
		for (int i = 1; i <= cMeta.getColumnCount(); i++) {
			String sName = cMeta.getColumnLabel(i), sValue = rs.getString(i);
			sData.append('<').append(sName).append('>').append(sValue == null ? "" : sValue).append("</").append(sName).append('>');
		}
		cReply.addParam("sData", sData.append("</数据项>").toString());
	}

	// 新增模板数据: sTemplate, sData -> sKey
	private static void insertTemplateData(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		String sTable = cReq.getItemAsStringDefault("sTemplate", "");
		primaryKey(cSession.getConnection(), sTable);
		String sKey = insertRow(cSession.getConnection(), sTable, fields(cReq.getItemAsStringDefault("sData", "")));
		cReply.addParam("sKey", sKey == null ? "" : sKey);
	}

	// 更新模板数据: sTemplate, sKey, sData
	private static void updateTemplateData(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		Connection cConn = cSession.getConnection();
		String sTable = cReq.getItemAsStringDefault("sTemplate", "");
		String sKey = cReq.getItemAsStringDefault("sKey", "");
		if (updateRow(cConn, sTable, primaryKey(cConn, sTable), sKey, fields(cReq.getItemAsStringDefault("sData", ""))) < 1)
			StubSession.fail(cReply, StubSession.E_FAIL, "记录不存在: " + sKey);
	}

	// 上报事件: <Lat/><Lng/>...<sParam><数据项>...</数据项></sParam> -> a row of 事件台帐, its photos in 事件附件台帐
	private static void reportEvent(StubSession cSession, String sGuid, String sData, String sAttachList, List<String> yURLs)
			throws Exception {
		Map<String, String> cValues = fields(tag(sData, "sParam"));
		cValues.putIfAbsent("经度", tag(sData, "Lng"));
		cValues.putIfAbsent("纬度", tag(sData, "Lat"));
		cValues.put("上报人", cSession.getUserName());
		cValues.put("上报部门", cSession.getUserOrg());
		cValues.put("上报时间", new java.sql.Timestamp(System.currentTimeMillis()).toString());
		cValues.put("GUID", sGuid);
		attach(cSession, insertRow(cSession.getConnection(), "事件台帐", cValues), "上报", yURLs);
	}

	// 对象登记 (C006 background submit): <Key>k</Key><数据项>...</数据项>; each <附件> of sAttachList holds
	// <FileName> (a new file: the next upload) and <UpdateParam> (fields), or <Key> of an attachment to update
	private static void registerObject(StubSession cSession, String sGuid, String sData, String sAttachList,
			List<String> yURLs) throws Exception {
		Connection cConn = cSession.getConnection();
		String sKey = tag(sData, "Key");
		Map<String, String> cValues = fields(tag(sData, "数据项"));
		if (sKey == null || sKey.length() == 0)
			sKey = insertRow(cConn, "管理对象台帐", cValues);
		else
			updateRow(cConn, "管理对象台帐", "管理对象电脑编号", sKey, cValues);
		int nFile = 0;
		for (Matcher m = Pattern.compile("<附件>(.*?)</附件>", Pattern.DOTALL).matcher(sAttachList); m.find();) {
			String sItem = m.group(1);
			Map<String, String> cAttach = fields(tag(sItem, "UpdateParam"));
			int k = sItem.lastIndexOf("<Key>");
			String sAttachKey = k < 0 ? null : tag(sItem.substring(k), "Key");
			if (sAttachKey == null || sAttachKey.length() == 0) {
				cAttach.put("管理对象电脑编号", sKey);
				if (tag(sItem, "FileName") != null && nFile < yURLs.size())
					cAttach.put("存放位置", yURLs.get(nFile++));
				insertRow(cConn, "管理对象附件台帐", cAttach);
			} else
				updateRow(cConn, "管理对象附件台帐", "电脑编号", sAttachKey, cAttach);
		}
	}

	/**
	 * Procedure 更新港航事件表 'key','people','memo','area','reporter': the 港航 event sKey is 整改 by
	 * sPeople with sMemo; returns its row (C005 closes when a row comes back).
	 */
	public static ResultSet 更新港航事件表(Connection cConn, String sKey, String sPeople, String sMemo, String sArea,
			String sReporter) throws SQLException {
		PreparedStatement cStm = cConn.prepareStatement(
				"update 事件台帐 set 处理状态='已整改',责任人=?,情况说明=? where 事件编号=?");
		cStm.setString(1, sPeople);
		cStm.setString(2, sMemo);
		cStm.setString(3, sKey);
		cStm.executeUpdate();
		cStm = cConn.prepareStatement("select 事件编号,处理状态 from 事件台帐 where 事件编号=?");
		cStm.setString(1, sKey);
		return cStm.executeQuery();
	}
}
