package bpower.stub.server;

import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBinary;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Part of the stand-in server (replaces the app's own server): the functions of 移动数据提供者 that
 * MobileDataProvider calls besides 数据查询 (QueryFunctions).
 * <ul>
 * <li>获取关键字图片 (sKey, dwFlags) and 获取URL图片 (sURL): a stored file of folder 关键字图片 (路径
 * "dwFlags/sKey") or 附件 (路径 sURL), as aStream.</li>
 * <li>获取车辆位置 (sType, sNum), 获取车辆位置及距离 (also CallerX/CallerY; fDiff in km, -1 without a
 * caller position) and 获取车辆分布列表 (sType, X/Y, nWidth = radius in metres; nTotal/nFree/nBusy and
 * sVehList "车牌号=..;公司=..;车类=..;状态=空车|重车;速度=..;经度=..;纬度=.." lines) from table 车辆位置.</li>
 * </ul>
 */
public class DataProviderFunctions {

	private static final String OBJ = "移动数据提供者";

	/** Called once from StubFunctions' static block. */
	static void init() {
		StubFunctions.register(OBJ, "获取关键字图片", DataProviderFunctions::keyImage);
		StubFunctions.register(OBJ, "获取URL图片", StubFunctions::getAttach);
		StubFunctions.register(OBJ, "获取车辆位置", (s, q, r) -> vehiclePos(s, q, r, false));
		StubFunctions.register(OBJ, "获取车辆位置及距离", (s, q, r) -> vehiclePos(s, q, r, true));
		StubFunctions.register(OBJ, "获取车辆分布列表", DataProviderFunctions::vehicleList);
	}

	// 获取关键字图片: sKey, dwFlags -> aStream
	private static void keyImage(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		String sPath = cReq.getItemAsIntDefault("dwFlags", 0) + "/" + cReq.getItemAsStringDefault("sKey", "");
		sendFile(cSession, "关键字图片", sPath, cReply);
	}

	private static void sendFile(StubSession cSession, String sFolder, String sPath, BPowerPacket cReply)
			throws SQLException {
		byte[] yData = StubFunctions.readFile(cSession.getConnection(), sFolder, sPath);
		if (yData == null)
			StubSession.fail(cReply, StubSession.E_FAIL, "图片不存在: " + sPath);
		else
			cReply.addItem(new BPowerPacketItemBinary("aStream", yData));
	}

	/** Great-circle distance in km. */
	static double distanceKm(double dLng1, double dLat1, double dLng2, double dLat2) {
		double a = Math.pow(Math.sin(Math.toRadians(dLat2 - dLat1) / 2), 2)
				+ Math.cos(Math.toRadians(dLat1)) * Math.cos(Math.toRadians(dLat2))
				* Math.pow(Math.sin(Math.toRadians(dLng2 - dLng1) / 2), 2);
		return 6371.0 * 2 * Math.asin(Math.sqrt(a));
	}

	private static final String COLUMNS = "select 名称,单位,类别,状态,速度,方向,经度,纬度,位置描述,上报时间 from 车辆位置 ";

	// 获取车辆位置(及距离): sType, sNum[, CallerX, CallerY] -> sNum "名称;单位", sType, nStatus, fSpeed,
	// sDir, X, Y, sPosDesc, sReportTime[, fDiff]
	private static void vehiclePos(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply, boolean bDist)
			throws Exception {
		PreparedStatement cStm = cSession.getConnection().prepareStatement(COLUMNS + "where 类别=? and 名称=?");
		cStm.setString(1, cReq.getItemAsStringDefault("sType", ""));
		cStm.setString(2, cReq.getItemAsStringDefault("sNum", ""));
		ResultSet rs = cStm.executeQuery();
		if (!rs.next()) {
			StubSession.fail(cReply, StubSession.E_FAIL, "没有找到" + cReq.getItemAsStringDefault("sNum", "") + "的位置");
			return;
		}
		double dLng = rs.getDouble(7), dLat = rs.getDouble(8);
		cReply.addParam("sNum", rs.getString(1) + ";" + rs.getString(2));
		cReply.addParam("sType", rs.getString(3));
		cReply.addParam("nStatus", rs.getInt(4));
		cReply.addParam("fSpeed", rs.getDouble(5));
		cReply.addParam("sDir", rs.getString(6));
		cReply.addParam("X", dLng);
		cReply.addParam("Y", dLat);
		cReply.addParam("sPosDesc", rs.getString(9));
		cReply.addParam("sReportTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(rs.getTimestamp(10)));
		if (bDist) {
			double dX = cReq.getItemAsDoubleDefault("CallerX", 0), dY = cReq.getItemAsDoubleDefault("CallerY", 0);
			cReply.addParam("fDiff", dX > 0 && dY > 0 ? distanceKm(dX, dY, dLng, dLat) : -1.0);
		}
	}

	// 获取车辆分布列表: sType, X, Y, nWidth (metres), fMaxSpeed (<0: any) -> nTotal, nFree, nBusy, sVehList
	private static void vehicleList(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		double dX = cReq.getItemAsDoubleDefault("X", 0), dY = cReq.getItemAsDoubleDefault("Y", 0);
		double dRange = cReq.getItemAsDoubleDefault("nWidth", 0) / 1000.0;
		double dMaxSpeed = cReq.getItemAsDoubleDefault("fMaxSpeed", -1);
		PreparedStatement cStm = cSession.getConnection().prepareStatement(COLUMNS + "where 类别=? order by 名称");
		cStm.setString(1, cReq.getItemAsStringDefault("sType", ""));
		ResultSet rs = cStm.executeQuery();
		StringBuilder sList = new StringBuilder();
		int nFree = 0, nBusy = 0;
		while (rs.next()) {
			double dLng = rs.getDouble(7), dLat = rs.getDouble(8);
			if (distanceKm(dX, dY, dLng, dLat) > dRange || (dMaxSpeed >= 0 && rs.getDouble(5) > dMaxSpeed))
				continue;
			if (rs.getInt(4) == 0)
				nFree++;
			else
				nBusy++;
			if (sList.length() > 0)
				sList.append("\r\n");
			sList.append(String.format(Locale.US, "车牌号=%s;公司=%s;车类=%s;状态=%s;速度=%.0f;经度=%.6f;纬度=%.6f",
					rs.getString(1), rs.getString(2), rs.getString(3), rs.getInt(4) == 0 ? "空车" : "重车",
					rs.getDouble(5), dLng, dLat));
		}
		cReply.addParam("nTotal", nFree + nBusy);
		cReply.addParam("nFree", nFree);
		cReply.addParam("nBusy", nBusy);
		cReply.addParam("sVehList", sList.toString());
	}
}
