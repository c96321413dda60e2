package bpower.stub.server;

import bpower.mobile.packet.BPowerPacket;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

/**
 * Part of the stand-in server (replaces the app's own server): the functions of 移动设备管理器 that
 * lib/MobileManager calls besides 上报GPS/批量上报GPS (XunChaFunctions).
 * <ul>
 * <li>根据经纬度查位置 / 根据经纬度查位置及路名 (Lat, Lng -> sAddress[, sRoad]): the nearest row of 地名位置.</li>
 * <li>查询用户位置 (Mobile, UserName -> Mobile, UserName, Lat, Lng, UserStatus, ReportedTime): the last
 * row of 移动设备位置 of the user with that phone (or, without one, that name).</li>
 * <li>取用户信息 (UserNo -> UserName, UserOrg, Phone, Duty, IMEI, IMSI): 移动设备用户列表 by 序号.</li>
 * <li>保存位置 (Lat, Lng, MNC, LAC, CellID, UserStatus, GPSStatus) and 设置状态 (MNC, LAC, CellID, Lat, Lng,
 * dwStatus): a row of 移动设备位置.</li>
 * <li>取/保存基站位置描述 (sAddress) and 取/保存基站经纬度坐标 (Lat, Lng): table 基站位置 by MNC, LAC, CellID.</li>
 * </ul>
 */
public class DeviceFunctions {

	private static final String OBJ = "移动设备管理器";

	/** Called once from StubFunctions' static block. */
	static void init() {
		StubFunctions.register(OBJ, "根据经纬度查位置", (s, q, r) -> address(s, q, r, false));
		StubFunctions.register(OBJ, "根据经纬度查位置及路名", (s, q, r) -> address(s, q, r, true));
		StubFunctions.register(OBJ, "查询用户位置", DeviceFunctions::lastPos);
		StubFunctions.register(OBJ, "取用户信息", DeviceFunctions::userInfo);
		StubFunctions.register(OBJ, "保存位置", (s, q, r) -> savePosition(s, q, q.getItemAsIntDefault("UserStatus", 0),
				q.getItemAsIntDefault("GPSStatus", 0)));
		StubFunctions.register(OBJ, "设置状态", (s, q, r) -> savePosition(s, q, (long) q.getItemAsDoubleDefault("dwStatus", 0), null));
		StubFunctions.register(OBJ, "取基站位置描述", DeviceFunctions::getCellAddress);
		StubFunctions.register(OBJ, "保存基站位置描述", DeviceFunctions::saveCellAddress);
		StubFunctions.register(OBJ, "取基站经纬度坐标", DeviceFunctions::getCellLatLng);
		StubFunctions.register(OBJ, "保存基站经纬度坐标", DeviceFunctions::saveCellLatLng);
	}

	// 根据经纬度查位置[及路名]: Lat, Lng -> sAddress[, sRoad]
	private static void address(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply, boolean bRoad)
			throws Exception {
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"select top 1 地址, 路名 from 地名位置 order by power(经度-?,2)+power(纬度-?,2)");
		cStm.setDouble(1, cReq.getItemAsDoubleDefault("Lng", 0));
		cStm.setDouble(2, cReq.getItemAsDoubleDefault("Lat", 0));
		ResultSet rs = cStm.executeQuery();
		if (!rs.next()) {
			StubSession.fail(cReply, StubSession.E_FAIL, "查不到位置");
			return;
		}
		cReply.addParam("sAddress", rs.getString(1));
		if (bRoad)
			cReply.addParam("sRoad", rs.getString(2));
	}

	// 查询用户位置: Mobile, UserName -> Mobile, UserName, Lat, Lng, UserStatus, ReportedTime
	private static void lastPos(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		String sMobile = cReq.getItemAsStringDefault("Mobile", "");
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"select top 1 u.电话, u.姓名, p.纬度, p.经度, p.用户状态, p.时间 from 移动设备位置 p "
				+ "join 移动设备用户列表 u on u.序号=p.用户序号 where (?<>'' and u.电话=?) or (?='' and u.姓名=?) "
				+ "order by p.时间 desc, p.序号 desc");
		cStm.setString(1, sMobile);
		cStm.setString(2, sMobile);
		cStm.setString(3, sMobile);
		cStm.setString(4, cReq.getItemAsStringDefault("UserName", ""));
		ResultSet rs = cStm.executeQuery();
		if (!rs.next()) {
			StubSession.fail(cReply, StubSession.E_FAIL, "没有该用户的位置: " + sMobile);
			return;
		}
		cReply.addParam("Mobile", rs.getString(1));
		cReply.addParam("UserName", rs.getString(2));
		cReply.addParam("Lat", rs.getDouble(3));
		cReply.addParam("Lng", rs.getDouble(4));
		cReply.addParam("UserStatus", rs.getLong(5));
		cReply.addParam("ReportedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(rs.getTimestamp(6)));
	}

	// 取用户信息: UserNo -> UserName, UserOrg, Phone, Duty, IMEI, IMSI
	private static void userInfo(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"select 姓名, 单位, 电话, 职务, IMEI, IMSI from 移动设备用户列表 where cast(序号 as varchar(20))=?");
		cStm.setString(1, cReq.getItemAsStringDefault("UserNo", "").trim());
		ResultSet rs = cStm.executeQuery();
		if (!rs.next()) {
			StubSession.fail(cReply, StubSession.E_FAIL, "用户不存在: " + cReq.getItemAsStringDefault("UserNo", ""));
			return;
		}
		String[] yNames = { "UserName", "UserOrg", "Phone", "Duty", "IMEI", "IMSI" };
		for (int i = 0; i < yNames.length; i++)
			cReply.addParam(yNames[i], rs.getString(i + 1) == null ? "" : rs.getString(i + 1));
	}

	/** A row of 移动设备位置 for the session's user at the request's Lat, Lng and cell. */
	private static void savePosition(StubSession cSession, BPowerPacket cReq, long nUserStatus, Integer nGPSStatus)
			throws Exception {
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"insert into 移动设备位置 (用户序号,纬度,经度,MNC,LAC,CellID,用户状态,GPS状态) values (?,?,?,?,?,?,?,?)");
		cStm.setInt(1, cSession.getUserNo());
		cStm.setDouble(2, cReq.getItemAsDoubleDefault("Lat", 0));
		cStm.setDouble(3, cReq.getItemAsDoubleDefault("Lng", 0));
		cStm.setInt(4, cReq.getItemAsIntDefault("MNC", 0));
		cStm.setInt(5, cReq.getItemAsIntDefault("LAC", 0));
		cStm.setInt(6, cReq.getItemAsIntDefault("CellID", 0));
		cStm.setLong(7, nUserStatus);
		cStm.setObject(8, nGPSStatus);
		cStm.executeUpdate();
	}

	/** The row of 基站位置 of the request's cell, or null. */
	private static ResultSet cell(StubSession cSession, BPowerPacket cReq) throws Exception {
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"select 位置描述, 纬度, 经度 from 基站位置 where MNC=? and LAC=? and CellID=?");
		cStm.setInt(1, cReq.getItemAsIntDefault("MNC", 0));
		cStm.setInt(2, cReq.getItemAsIntDefault("LAC", 0));
		cStm.setInt(3, cReq.getItemAsIntDefault("CellID", 0));
		ResultSet rs = cStm.executeQuery();
		return rs.next() ? rs : null;
	}

	// 取基站位置描述: MNC, LAC, CellID -> sAddress
	private static void getCellAddress(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		ResultSet rs = cell(cSession, cReq);
		if (rs == null || rs.getString(1) == null)
			StubSession.fail(cReply, StubSession.E_FAIL, "没有该基站的位置描述");
		else
			cReply.addParam("sAddress", rs.getString(1));
	}

	// 取基站经纬度坐标: MNC, LAC, CellID -> Lat, Lng
	private static void getCellLatLng(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		ResultSet rs = cell(cSession, cReq);
		if (rs == null || rs.getObject(2) == null) {
			StubSession.fail(cReply, StubSession.E_FAIL, "没有该基站的坐标");
			return;
		}
		cReply.addParam("Lat", rs.getDouble(2));
		cReply.addParam("Lng", rs.getDouble(3));
	}

	/** Stores the columns sColumns (yValues) of the request's cell, adding its row when there is none. */
	private static void saveCell(StubSession cSession, BPowerPacket cReq, String sColumns, Object... yValues)
			throws Exception {
		PreparedStatement cStm = cSession.getConnection().prepareStatement("merge into 基站位置 (MNC, LAC, CellID, "
				+ sColumns + ") key (MNC, LAC, CellID) values (?,?,?" + ",?".repeat(yValues.length) + ")");
		cStm.setInt(1, cReq.getItemAsIntDefault("MNC", 0));
		cStm.setInt(2, cReq.getItemAsIntDefault("LAC", 0));
		cStm.setInt(3, cReq.getItemAsIntDefault("CellID", 0));
		for (int i = 0; i < yValues.length; i++)
			cStm.setObject(4 + i, yValues[i]);
		cStm.executeUpdate();
	}

	// 保存基站位置描述: MNC, LAC, CellID, sAddress, dwFlags
	private static void saveCellAddress(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		saveCell(cSession, cReq, "位置描述", cReq.getItemAsStringDefault("sAddress", ""));
	}

	// 保存基站经纬度坐标: MNC, LAC, CellID, Lat, Lng, dwFlag
	private static void saveCellLatLng(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		saveCell(cSession, cReq, "纬度, 经度", cReq.getItemAsDoubleDefault("Lat", 0),
				cReq.getItemAsDoubleDefault("Lng", 0));
	}
}
