package bpower.stub.server;

import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBinary;
import bpower.mobile.rpc.StubFrames;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Part of the stand-in server (replaces the app's own server): one client connection. It reads
 * call frames, answers the kernel calls of object "&lt;AS&gt;" (login, logout, query, param, file,
 * bgtx; as BPowerKernel calls them) against the database and hands every other call to StubFunctions.
 */
public class StubSession implements Runnable {

	public static final int E_FAIL = -2147467259;
	/** Login result that makes the client start its updater */
	public static final int E_OLD_CLIENT = 36868;

	private static final String AS = "<AS>";

	private final Socket m_cSocket;
	private final Connection m_cConn;
	private OutputStream m_cOut;

	// the logged-in user (m_nUserNo null: not logged in)
	private Integer m_nUserNo;
	private String m_sUserName;
	private String m_sUserOrg;

	// bgtx: bytes received so far per task id and packet index
	private final Map<String, ByteArrayOutputStream> m_cChunks = new HashMap<String, ByteArrayOutputStream>();

	public StubSession(Socket cSocket, Connection cConn) {
		m_cSocket = cSocket;
		m_cConn = cConn;
	}

	public Connection getConnection() {
		return m_cConn;
	}

	public Integer getUserNo() {
		return m_nUserNo;
	}

	public String getUserName() {
		return m_sUserName;
	}

	public String getUserOrg() {
		return m_sUserOrg;
	}

	public boolean isLogined() {
		return m_nUserNo != null;
	}

	@Override
	public void run() {
		try {
			InputStream cIn = new BufferedInputStream(m_cSocket.getInputStream());
			m_cOut = new BufferedOutputStream(m_cSocket.getOutputStream());
			while (true) {
				BPowerPacket cReq = StubFrames.read(cIn);
				BPowerPacket cReply = execute(cReq);
				cReply.setRPCID(cReq.getRPCID());
				StubFrames.write(m_cOut, cReply, true);
			}
		} catch (EOFException e) {
			// client gone
		} catch (IOException e) {
			if (!m_cSocket.isClosed())
				System.err.println("stub server: " + e);
		} finally {
			close();
		}
	}

	/** Sends a push packet (command 524288, RPC id 0) to this client. */
	void push(BPowerPacket cPkt) throws IOException {
		if (m_cOut != null)
			StubFrames.write(m_cOut, cPkt, false);
	}

	boolean isClosed() {
		return m_cSocket.isClosed();
	}

	void close() {
		try {
			m_cSocket.close();
		} catch (IOException e) {
			// closed already
		}
		try {
			m_cConn.close();
		} catch (SQLException e) {
			// closed already
		}
	}

	/** Runs one call and returns its reply. */
	BPowerPacket execute(BPowerPacket cReq) {
		String sObj = cReq.getObjName();
		String sFunc = cReq.getFuncName();
		BPowerPacket cReply = new BPowerPacket(sObj, sFunc);
		try {
			if (AS.equals(sObj) && "login".equals(sFunc))
				login(cReq, cReply);
			else if (!isLogined())
				fail(cReply, E_FAIL, "未登录");
			else if (!AS.equals(sObj))
				StubFunctions.call(this, cReq, cReply);
			else if ("logout".equals(sFunc))
				m_nUserNo = null;
			else if ("query".equals(sFunc))
				query(cReq, cReply);
			else if ("param".equals(sFunc))
				param(cReq, cReply);
			else if ("file".equals(sFunc))
				file(cReq, cReply);
			else if ("bgtx".equals(sFunc))
				bgtx(cReq, cReply);
			else
				fail(cReply, E_FAIL, "未知的调用: " + sObj + "." + sFunc);
		} catch (Exception e) {
			fail(cReply, E_FAIL, e.getMessage() != null ? e.getMessage() : e.toString());
		}
		return cReply;
	}

	static void fail(BPowerPacket cReply, int nCode, String sError) {
		cReply.setResultItem(nCode);
		cReply.setBPErrMsg(sError);
	}

	private void login(BPowerPacket cReq, BPowerPacket cReply) throws SQLException {
		Map<String, String> cExt = new HashMap<String, String>();
		for (String s : cReq.getItemAsStringDefault("Ext", "").split(";")) {
			int n = s.indexOf('=');
			if (n > 0)
				cExt.put(s.substring(0, n).trim(), s.substring(n + 1).trim());
		}
		String sIMSI = cExt.get("IMSI");
		m_nUserNo = null;
		PreparedStatement cStm = m_cConn.prepareStatement(
				"select 序号,姓名,单位,用户类型,电话 from 移动设备用户列表 where IMSI=? and 状态='正常'");
		cStm.setString(1, sIMSI);
		ResultSet rs = cStm.executeQuery();
		if (!rs.next()) {
			fail(cReply, E_FAIL, "用户不存在: " + sIMSI);
			return;
		}
		int nUserNo = rs.getInt(1);
		String sName = rs.getString(2);
		String sOrg = rs.getString(3);
		Map<String, String> cProps = properties(nUserNo);
		if (compareVersion(cExt.get("ClientVer"), cProps.get("全局参数.安卓版客户端版本")) < 0) {
			fail(cReply, E_OLD_CLIENT, "客户端版本需要更新");
			return;
		}
		m_nUserNo = nUserNo;
		m_sUserName = sName;
		m_sUserOrg = sOrg;
		cReply.addParam("UserName", sName);
		cReply.addParam("UserFullName", sName + "@" + sOrg);
		cReply.addParam("UserOrg", sOrg);
		cReply.addParam("UserType", rs.getString(4));
		cReply.addParam("UserNum", String.valueOf(nUserNo));
		cReply.addParam("PhoneNum", rs.getString(5));
		cProps.put("服务器参数.服务器时间", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		for (Map.Entry<String, String> e : cProps.entrySet())
			cReply.addParam("#" + e.getKey(), e.getValue());
		rs = m_cConn.createStatement().executeQuery(
				"select 编号,名称,类型,文件名,参数,图标,文件夹 from 移动设备菜单 where 状态='正常' order by 序号");
		String[] yNames = { "ItemNum", "ItemName", "Type", "FileName", "Params", "Icon", "Folder" };
		int n = 0;
		for (; rs.next(); n++) {
			for (int i = 0; i < yNames.length; i++)
				cReply.addParam("auth." + n + "." + yNames[i], rs.getString(i + 1));
		}
		cReply.addParam("auth.count", n);
	}

	/** Properties of a user as "类别.名称" → 值; the user's own rows win over the common ones. */
	private Map<String, String> properties(int nUserNo) throws SQLException {
		PreparedStatement cStm = m_cConn.prepareStatement("select 类别,名称,值 from 移动设备参数 "
				+ "where 用户序号 is null or 用户序号=? order by case when 用户序号 is null then 0 else 1 end");
		cStm.setInt(1, nUserNo);
		ResultSet rs = cStm.executeQuery();
		Map<String, String> cProps = new LinkedHashMap<String, String>();
		while (rs.next())
			cProps.put(rs.getString(1) + "." + rs.getString(2), rs.getString(3));
		return cProps;
	}

	/** Compares dotted version numbers; 0 when either is missing or not a number. */
	static int compareVersion(String s1, String s2) {
		try {
			String[] y1 = s1.split("\\."), y2 = s2.split("\\.");
			for (int i = 0; i < Math.max(y1.length, y2.length); i++) {
				int n1 = i < y1.length ? Integer.parseInt(y1[i].trim()) : 0;
				int n2 = i < y2.length ? Integer.parseInt(y2[i].trim()) : 0;
				if (n1 != n2)
					return n1 < n2 ? -1 : 1;
			}
		} catch (RuntimeException e) {
			// missing or not a version
		}
		return 0;
	}

	private void query(BPowerPacket cReq, BPowerPacket cReply) throws Exception {
		String sSQL = StubDatabase.rewriteExec(cReq.getItemAsStringDefault("SQL", ""));
		int nMaxRows = cReq.getItemAsIntDefault("MaxRows", 0);
		int nOffset = cReq.getItemAsIntDefault("Offset", 0);
		Statement cStm = m_cConn.createStatement();
		try {
			if (cStm.execute(sSQL)) {
				ResultSet rs = cStm.getResultSet();
				for (int i = 0; i < nOffset && rs.next(); i++)
					;
				ByteArrayOutputStream cData = new ByteArrayOutputStream();
				cReply.addParam("RowCount", DatasetWriter.write(rs, nMaxRows, cData));
				cReply.addItem(new BPowerPacketItemBinary("Data", cData.toByteArray()));
			} else {
				cReply.addParam("RowCount", Math.max(cStm.getUpdateCount(), 0));
			}
		} finally {
			cStm.close();
		}
	}

	private void param(BPowerPacket cReq, BPowerPacket cReply) throws SQLException {
		String sUser = cReq.getItemAsStringDefault("User", "");
		String sKey = cReq.getItemAsStringDefault("Key", "");
		int nUserNo = m_nUserNo;
		if (sUser.length() > 0) {
			PreparedStatement cStm = m_cConn.prepareStatement("select 序号 from 移动设备用户列表 where 姓名=?");
			cStm.setString(1, sUser);
			ResultSet rs = cStm.executeQuery();
			nUserNo = rs.next() ? rs.getInt(1) : -1;
		}
		String sValue = properties(nUserNo).get(sKey);
		if (sValue == null)
			fail(cReply, E_FAIL, "参数不存在: " + sKey);
		else
			cReply.addParam("Value", sValue);
	}

	private void file(BPowerPacket cReq, BPowerPacket cReply) throws SQLException {
		String sSub = cReq.getItemAsStringDefault("SubFolder", "");
		String sPath = cReq.getItemAsStringDefault("Path", "");
		if (sSub.length() > 0)
			sPath = sSub + "\\" + sPath;
		byte[] yData = StubFunctions.readFile(m_cConn, cReq.getItemAsStringDefault("Folder", ""), sPath);
		if (yData == null)
			fail(cReply, E_FAIL, "文件不存在: " + sPath);
		else
			cReply.addItem(new BPowerPacketItemBinary("Data", yData));
	}

	/** One chunk of a background task packet; a complete packet is run as a normal call. */
	private void bgtx(BPowerPacket cReq, BPowerPacket cReply) throws IOException {
		String sKey = cReq.getItemAsString("i") + "/" + cReq.getItemAsInt("x");
		int nFlags = cReq.getItemAsIntDefault("f", 0);
		ByteArrayOutputStream cBuf = m_cChunks.get(sKey);
		if (cBuf == null || (nFlags & 1) != 0) {
			cBuf = new ByteArrayOutputStream();
			m_cChunks.put(sKey, cBuf);
		}
		if (cReq.getItemAsIntDefault("o", -1) != cBuf.size()) {
			cReply.setResultItem(1);
			cReply.addParam("r", 1);
			cReply.addParam("o", cBuf.size());
			return;
		}
		BPowerPacketItemBinary cData = cReq.getBinaryItem("d");
		if (cData != null)
			cData.getValue(cBuf);
		if ((nFlags & 4) == 0)
			return;
		m_cChunks.remove(sKey);
		byte[] yPkt = cBuf.toByteArray();
		CRC32 cCRC = new CRC32();
		cCRC.update(yPkt);
		if ((int) cCRC.getValue() != cReq.getItemAsIntDefault("c", 0)
				|| yPkt.length != cReq.getItemAsIntDefault("z", -1)) {
			cReply.setResultItem(1);
			cReply.addParam("r", -1);
			return;
		}
		BPowerPacket cInner = new BPowerPacket();
		cInner.loadFromStream(new ByteArrayInputStream(yPkt));
		execute(cInner);
	}
}
