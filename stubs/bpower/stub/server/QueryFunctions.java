package bpower.stub.server;

import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBinary;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in server (replaces the app's own server): 移动数据提供者.数据查询 (sParam,
 * QryID -> QryID, nStreamCnt, sTitle, sClientParam, cStream1[, cStream2]), the generic query of
 * lib/MobileDataProvider.queryDb. Each QryID is a row of table 移动数据查询 in server.sql: its
 * statements 语句1 and 语句2 (NULL: one stream) run with their parameters taken from sParam, a
 * "?" getting the whole sParam and a ":name" the value of name in sParam's "name=value" pairs
 * (',' or ';' between them; absent: ""). A module adds its queries as rows.
 */
public class QueryFunctions {

	private static final Pattern PARAM = Pattern.compile("\\?|:([\\p{L}\\w]+)");

	/** Called once from StubFunctions' static block. */
	static void init() {
		StubFunctions.register("移动数据提供者", "数据查询", QueryFunctions::query);
	}

	private static void query(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		int nQryID = cReq.getItemAsIntDefault("QryID", 0);
		String sParam = cReq.getItemAsStringDefault("sParam", "");
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"select 标题,客户端参数,语句1,语句2 from 移动数据查询 where QryID=?");
		cStm.setInt(1, nQryID);
		ResultSet rs = cStm.executeQuery();
		if (!rs.next()) {
			StubSession.fail(cReply, StubSession.E_FAIL, "查询不存在: " + nQryID);
			return;
		}
		int nStreams = (rs.getString(4) == null) ? 1 : 2;
		cReply.addParam("QryID", nQryID);
		cReply.addParam("nStreamCnt", nStreams);
		cReply.addParam("sTitle", rs.getString(1) == null ? "" : rs.getString(1));
		cReply.addParam("sClientParam", rs.getString(2) == null ? "" : rs.getString(2));
		for (int i = 1; i <= nStreams; i++)
			cReply.addItem(new BPowerPacketItemBinary("cStream" + i,
					DatasetWriter.write(run(cSession, rs.getString(2 + i), sParam), 0)));
	}

	/** Runs sSQL with its "?" and ":name" bound from sParam. */
	static ResultSet run(StubSession cSession, String sSQL, String sParam) throws SQLException {
		Map<String, String> cPairs = new HashMap<String, String>();
		for (String s : sParam.split("[,;]")) {
			int n = s.indexOf('=');
			if (n > 0)
				cPairs.put(s.substring(0, n).trim(), s.substring(n + 1).trim());
		}
		List<String> cValues = new ArrayList<String>();
		Matcher m = PARAM.matcher(sSQL);
		StringBuffer sJdbc = new StringBuffer();
		while (m.find()) {
			String sValue = (m.group(1) == null) ? sParam : cPairs.get(m.group(1));
			cValues.add(sValue == null ? "" : sValue);
			m.appendReplacement(sJdbc, "?");
		}
		m.appendTail(sJdbc);
		PreparedStatement cStm = cSession.getConnection().prepareStatement(sJdbc.toString());
		for (int i = 0; i < cValues.size(); i++)
			cStm.setString(i + 1, cValues.get(i));
		return cStm.executeQuery();
	}
}
