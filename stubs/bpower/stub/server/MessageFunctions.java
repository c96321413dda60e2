package bpower.stub.server;

import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBinary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Part of the stand-in server (replaces the app's own server): messages, positions and pending
 * work. The named calls of 通用信息管理器 (读取最新信息, 读取信息, 标记信息, 回复信息, 转发信息) and the
 * procedures the app runs by "exec" (执行调度, 完成调度, 拒绝调度,
 * 取消调度, 已读调度消息, 取待处理业务; aliases in server.sql), all on the tables of server.sql's
 * "messages" block. A message's receiver (收件人ID) is a user's 移动设备用户列表.序号 or "*" for all;
 * each user's state of a message is a row of 通用信息标记 (none: 未读).
 */
public class MessageFunctions {

	/** Called once from StubFunctions' static block. */
	static void init() {
		StubFunctions.register("通用信息管理器", "读取最新信息", MessageFunctions::getNewMessages);
		StubFunctions.register("通用信息管理器", "读取信息", MessageFunctions::getMessage);
		StubFunctions.register("通用信息管理器", "标记信息", MessageFunctions::markMessages);
		StubFunctions.register("通用信息管理器", "回复信息", MessageFunctions::sendMessage);
		StubFunctions.register("通用信息管理器", "转发信息", MessageFunctions::sendMessage);
	}

	// 读取最新信息: sFromID -> aStream (the user's messages above sFromID not yet 已查看, in the
	// columns of the app's local table 通用信息)
	private static void getNewMessages(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"select a.信息号,a.发件人,a.发件人ID,a.收件人,a.收件人ID,a.信息标题,a.信息内容,a.优先级,a.发送时间,"
				+ "a.有效期限,a.信息类别,coalesce(b.状态,'未读') as 信息状态 from 通用信息 a "
				+ "left join 通用信息标记 b on b.信息号=a.信息号 and b.用户序号=? "
				+ "where a.信息号>? and (a.收件人ID=? or a.收件人ID='*') and coalesce(b.状态,'未读')<>'已查看' "
				+ "and (a.有效期限 is null or a.有效期限>=current_timestamp) order by a.信息号");
		cStm.setInt(1, cSession.getUserNo());
		cStm.setInt(2, Integer.parseInt(cReq.getItemAsStringDefault("sFromID", "0").trim()));
		cStm.setString(3, String.valueOf(cSession.getUserNo()));
		cReply.addItem(new BPowerPacketItemBinary("aStream", DatasetWriter.write(cStm.executeQuery(), 0)));
	}

	// 读取信息: nMessageID, dwFlags -> the message's extra information
	private static void getMessage(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"select 回复类型,来源系统,关联表,关联视频,关联网址,附件类型,父信息号,关联键值,关联查询,事件号,经度,纬度 "
				+ "from 通用信息 where 信息号=?");
		cStm.setInt(1, cReq.getItemAsIntDefault("nMessageID", 0));
		ResultSet rs = cStm.executeQuery();
		if (!rs.next()) {
			StubSession.fail(cReply, StubSession.E_FAIL, "信息不存在: " + cReq.getItemAsString("nMessageID"));
			return;
		}
		String[] yNames = { "sReplyType", "sFromSys", "sRefTBD", "sRefVideoUrl", "sRefUrl", "sAttaTypes" };
		for (int i = 0; i < yNames.length; i++)
			cReply.addParam(yNames[i], rs.getString(i + 1) == null ? "" : rs.getString(i + 1));
		yNames = new String[] { "nParentMsgID", "nRefKeyVal", "nRefQryID", "nEventID" };
		for (int i = 0; i < yNames.length; i++)
			cReply.addParam(yNames[i], rs.getInt(i + 7));
		cReply.addParam("fLong", rs.getDouble(11));
		cReply.addParam("fLat", rs.getDouble(12));
	}

	// 标记信息: sMessageIDList (';'-joined), sState, fLong, fLat, nMNC, nLAC, nCellID
	private static void markMessages(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		for (String sID : cReq.getItemAsStringDefault("sMessageIDList", "").split(";")) {
			if (sID.trim().length() > 0)
				mark(cSession, cReq, Integer.parseInt(sID.trim()), cReq.getItemAsStringDefault("sState", ""));
		}
	}

	private static void mark(StubSession cSession, BPowerPacket cReq, int nMsgID, String sState) throws SQLException {
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"merge into 通用信息标记 (信息号,用户序号,状态,标记时间,经度,纬度,MNC,LAC,CellID) key (信息号,用户序号) "
				+ "values (?,?,?,current_timestamp,?,?,?,?,?)");
		cStm.setInt(1, nMsgID);
		cStm.setInt(2, cSession.getUserNo());
		cStm.setString(3, sState);
		cStm.setDouble(4, cReq.getItemAsDoubleDefault("fLong", 0));
		cStm.setDouble(5, cReq.getItemAsDoubleDefault("fLat", 0));
		cStm.setInt(6, cReq.getItemAsIntDefault("nMNC", 0));
		cStm.setInt(7, cReq.getItemAsIntDefault("nLAC", 0));
		cStm.setInt(8, cReq.getItemAsIntDefault("nCellID", 0));
		cStm.executeUpdate();
	}

	// 回复信息, 转发信息: sTo, sReceiver, sTitle, sMessage, nParentMsgID, sParentMsgState,
	// sAttaTypes, fLong, fLat, ... -> nEventID (the new message, to which attachments are saved)
	private static void sendMessage(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		int nParent = cReq.getItemAsIntDefault("nParentMsgID", 0);
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"insert into 通用信息 (发件人,发件人ID,收件人,收件人ID,信息标题,信息内容,信息类别,附件类型,父信息号,经度,纬度) "
				+ "values (?,?,?,?,?,?,?,?,?,?,?)", new String[] { "信息号" });
		cStm.setString(1, cSession.getUserName());
		cStm.setString(2, String.valueOf(cSession.getUserNo()));
		cStm.setString(3, cReq.getItemAsStringDefault("sReceiver", ""));
		cStm.setString(4, cReq.getItemAsStringDefault("sTo", ""));
		cStm.setString(5, cReq.getItemAsStringDefault("sTitle", ""));
		cStm.setString(6, cReq.getItemAsStringDefault("sMessage", ""));
		cStm.setString(7, cReq.getFuncName().substring(0, 2));
		cStm.setString(8, cReq.getItemAsStringDefault("sAttaTypes", ""));
		cStm.setInt(9, nParent);
		cStm.setDouble(10, cReq.getItemAsDoubleDefault("fLong", 0));
		cStm.setDouble(11, cReq.getItemAsDoubleDefault("fLat", 0));
		cStm.executeUpdate();
		ResultSet rs = cStm.getGeneratedKeys();
		rs.next();
		String sState = cReq.getItemAsStringDefault("sParentMsgState", "");
		if (nParent != 0 && sState.length() > 0)
			mark(cSession, cReq, nParent, sState);
		cReply.addParam("nEventID", rs.getInt(1));
	}

	// ---- procedures (CREATE ALIAS in server.sql); each answers the order's row ----

	public static ResultSet 执行调度(Connection cConn, String sID, double fLng, double fLat) throws SQLException {
		return dispatch(cConn, sID, "未完成", "开始时间=current_timestamp,执行经度=?,执行纬度=?", fLng, fLat);
	}

	public static ResultSet 完成调度(Connection cConn, String sID) throws SQLException {
		return dispatch(cConn, sID, "已完成", "完成时间=current_timestamp");
	}

	public static ResultSet 拒绝调度(Connection cConn, String sID, String sReason) throws SQLException {
		return dispatch(cConn, sID, "已拒绝", "原因=?", sReason);
	}

	public static ResultSet 取消调度(Connection cConn, String sID, String sReason) throws SQLException {
		return dispatch(cConn, sID, "已取消", "原因=?", sReason);
	}

	public static ResultSet 已读调度消息(Connection cConn, String sID) throws SQLException {
		PreparedStatement cStm = cConn.prepareStatement("update 人员调度 set 状态='已读' where 信息号=? and 状态='未读'");
		cStm.setInt(1, Integer.parseInt(sID.trim()));
		cStm.executeUpdate();
		return row(cConn, sID);
	}

	/** Sets the order's 状态 and the columns of sSet, whose "?" take yArgs. */
	private static ResultSet dispatch(Connection cConn, String sID, String sState, String sSet, Object... yArgs) throws SQLException {
		PreparedStatement cStm = cConn.prepareStatement("update 人员调度 set 状态=?," + sSet + " where 信息号=?");
		cStm.setString(1, sState);
		for (int i = 0; i < yArgs.length; i++)
			cStm.setObject(i + 2, yArgs[i]);
		cStm.setInt(yArgs.length + 2, Integer.parseInt(sID.trim()));
		if (cStm.executeUpdate() == 0)
			throw new SQLException("调度不存在: " + sID);
		return row(cConn, sID);
	}

	private static ResultSet row(Connection cConn, String sID) throws SQLException {
		PreparedStatement cStm = cConn.prepareStatement("select 信息号,状态,原因 from 人员调度 where 信息号=?");
		cStm.setInt(1, Integer.parseInt(sID.trim()));
		return cStm.executeQuery();
	}

	/**
	 * 取待处理业务 sArea (area names, ',' between), sRole: per business name of the menu, the number
	 * of pending items in those areas for that role (or for any role); columns 序号, 业务名称, 数量.
	 */
	public static ResultSet 取待处理业务(Connection cConn, String sArea, String sRole) throws SQLException {
		String[] yAreas = sArea.split(",");
		StringBuilder sIn = new StringBuilder();
		for (int i = 0; i < yAreas.length; i++)
			sIn.append(i == 0 ? "?" : ",?");
		PreparedStatement cStm = cConn.prepareStatement("select min(序号) as 序号,业务名称,count(*) as 数量 "
				+ "from 待处理业务 where 状态='待处理' and 区域 in (" + sIn + ") and (角色 is null or 角色=?) "
				+ "group by 业务名称 order by 业务名称");
		for (int i = 0; i < yAreas.length; i++)
			cStm.setString(i + 1, yAreas[i].trim());
		cStm.setString(yAreas.length + 1, sRole);
		return cStm.executeQuery();
	}
}
