package bpower.stub.server;

import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBinary;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in server (replaces the app's own server): the named function calls
 * (remoteCall "对象.函数", e.g. 移动设备管理器, 移动业务管理器, 移动数据提供者, 通用信息管理器). Each
 * module's work adds its functions with a register line in the static block below; a function
 * reads the request items by the names the app sends and adds the items the app reads, working on
 * the session's database connection.
 */
public class StubFunctions {

	/** One named function. An exception becomes result E_FAIL with its message. */
	public interface Function {
		void call(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception;
	}

	private static final Map<String, Function> g_cFunctions = new HashMap<String, Function>();

	static {
		// uploads and downloads of attachments
		register("移动业务管理器", "保存附件", StubFunctions::saveAttach);
		register("移动业务管理器", "取附件", StubFunctions::getAttach);
		DataProviderFunctions.init();
		DeviceFunctions.init();
		InspectFunctions.init();
		MessageFunctions.init();
		QueryFunctions.init();
		RegFunctions.init();
		ReportFunctions.init();
		XunChaFunctions.init();
	}

	public static void register(String sObj, String sFunc, Function iFunc) {
		g_cFunctions.put(sObj + "." + sFunc, iFunc);
	}

	static void call(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		Function iFunc = g_cFunctions.get(cReq.getObjName() + "." + cReq.getFuncName());
		if (iFunc == null)
			StubSession.fail(cReply, StubSession.E_FAIL, "未知的功能: " + cReq.getObjName() + "." + cReq.getFuncName());
		else
			iFunc.call(cSession, cReq, cReply);
	}

	/** Bytes of a stored file, or null. */
	public static byte[] readFile(Connection cConn, String sFolder, String sPath) throws SQLException {
		PreparedStatement cStm = cConn.prepareStatement("select 内容 from 移动设备文件 where 文件夹=? and 路径=?");
		cStm.setString(1, sFolder);
		cStm.setString(2, sPath);
		ResultSet rs = cStm.executeQuery();
		return rs.next() ? rs.getBytes(1) : null;
	}

	/** Now as the server writes times: yyyy-MM-dd HH:mm:ss. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** s, or sDefault when s is null or empty. */
	static String nvl(String s, String sDefault) {
		return s == null || s.length() == 0 ? sDefault : s;
	}

	/**
	 * Stores an uploaded file (binary item sItem) under folder 附件 as sName and returns its sURL,
	 * "//附件/date/id_name" (the attachment records cut an sURL into path and name from its last "//").
	 */
	public static String saveUpload(StubSession cSession, BPowerPacket cReq, String sItem, String sName) throws Exception {
		BPowerPacketItemBinary cData = cReq.getBinaryItem(sItem);
		if (cData == null)
			throw new IllegalArgumentException("缺少参数" + sItem);
		ByteArrayOutputStream cBuf = new ByteArrayOutputStream();
		cData.getValue(cBuf);
		String sURL = String.format("//附件/%s/%s_%s", new SimpleDateFormat("yyyyMMdd").format(new Date()),
				UUID.randomUUID().toString().substring(0, 8), sName);
		PreparedStatement cStm = cSession.getConnection().prepareStatement(
				"insert into 移动设备文件 (文件夹,路径,内容,上传人) values ('附件',?,?,?)");
		cStm.setString(1, sURL);
		cStm.setBytes(2, cBuf.toByteArray());
		cStm.setString(3, cSession.getUserName());
		cStm.executeUpdate();
		return sURL;
	}

	// 移动业务管理器.保存附件: sFileName, pFileStream, nFileSize -> sURL
	private static void saveAttach(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		cReply.addParam("sURL", saveUpload(cSession, cReq, "pFileStream", cReq.getItemAsStringDefault("sFileName", "pFileStream")));
	}

	// 移动业务管理器.取附件: sURL -> aStream
	static void getAttach(StubSession cSession, BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		String sURL = cReq.getItemAsStringDefault("sURL", "");
		byte[] yData = readFile(cSession.getConnection(), "附件", sURL);
		if (yData == null)
			StubSession.fail(cReply, StubSession.E_FAIL, "附件不存在: " + sURL);
		else
			cReply.addItem(new BPowerPacketItemBinary("aStream", yData));
	}
}
