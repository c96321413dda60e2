/*
 * Wraps three remote calls on one server object that read, add and update a template record. Each
 * public method builds a fresh BPowerPacket with the template name and its arguments, and sends it
 * through rpc. A null reply returns 57345 with the executor's error text. A zero result code hands
 * the returned data to the caller, and any other code is returned after handleErrMsg fills
 * sErrMsg. DataParam and addUpdateData build the record text that Insert and Update send, and
 * parseData splits the text that GetData receives.
 */
package bpower.mobile.lib;

import bpower.mobile.common.BPowerCode;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.rpc.BPowerRPCRequest;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表模板：按模板名（服务器上对应一张表）读取、新增、修改一条记录，远程对象为"移动业务管理器"。
 * 记录数据的格式为 <数据项><字段名>值</字段名>...</数据项>，值按原样写入（需要时由调用者转义）。
 * 返回值同MobileWorkManager：0成功，57345无应答，否则为服务器的结果码。
 */
public class TableManager {
	public static final String OBJ_TM_MANAGER = "移动业务管理器";
	public static final String FN_TM_GETDATA = "取模板数据";		// sTemplate, sKey -> sData
	public static final String FN_TM_INSERT = "新增模板数据";		// sTemplate, sData -> sKey
	public static final String FN_TM_UPDATE = "更新模板数据";		// sTemplate, sKey, sData

	/**
	 * The backreference makes a field end only at a closing tag with the same name, and the lazy
	 * group stops at the first such tag. DOTALL lets values span lines, and a field name may not
	 * contain '<', '>' or '/'.
	 */
	private static final Pattern FIELD = Pattern.compile("<([^<>/]+)>(.*?)</\\1>", Pattern.DOTALL);

	/**
	 * 记录数据：逐个addUpdateData，最后finalAddData得到 <数据项>...</数据项>
	 */
	public static class DataParam {
		private StringBuffer m_sData = new StringBuffer();

		public DataParam addUpdateData(String sField, String sValue) {
			TableManager.addUpdateData(m_sData, sField, sValue);
			return this;
		}

		public StringBuffer finalAddData() {
			// Each call wraps a fresh copy, so it may be called again after more fields have been
			// added.
			return new StringBuffer("<数据项>").append(m_sData).append("</数据项>");
		}
	}

	public static DataParam newUpdateData() {
		return new DataParam();
	}

	/**
	 * 追加一个字段：<sField>sValue</sField>
	 */
	public static void addUpdateData(StringBuffer sData, String sField, String sValue) {
		sData.append('<').append(sField).append('>').append(sValue).append("</").append(sField).append('>');
	}

	/**
	 * 读取模板sTemplate中关键字为sKey的记录，字段名、值放入cValues
	 */
	public static int GetData(BPowerRPCThreadExecutor cExecutor, String sTemplate, String sKey,
			HashMap<String, String> cValues, StringBuffer sErrMsg) {
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_TM_MANAGER, FN_TM_GETDATA);
		cPkt.addParam("sTemplate", sTemplate);
		cPkt.addParam("sKey", sKey);
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (cResult == null)
			return 57345;
		int nResult = cResult.getResultItem();
		// cValues is only added to and never cleared, so keys from earlier calls stay unless the
		// reply repeats them.
		if (nResult == 0)
			parseData(cResult.getItemAsString("sData"), cValues);
		else
			handleErrMsg(cResult, sErrMsg);
		return nResult;
	}

	/**
	 * 在模板sTemplate中新增记录sData，新记录的关键字追加到sKey
	 */
	public static int Insert(BPowerRPCThreadExecutor cExecutor, String sTemplate, String sData,
			StringBuffer sKey, StringBuffer sErrMsg) {
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_TM_MANAGER, FN_TM_INSERT);
		cPkt.addParam("sTemplate", sTemplate);
		cPkt.addParam("sData", sData);
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (cResult == null)
			return 57345;
		int nResult = cResult.getResultItem();
		// The key is appended rather than assigned, so a non-empty sKey ends up holding its old
		// text followed by the new key.
		if (nResult == 0)
			sKey.append(cResult.getItemAsString("sKey"));
		else
			handleErrMsg(cResult, sErrMsg);
		return nResult;
	}

	/**
	 * 用sData中的字段修改模板sTemplate中关键字为sKey的记录
	 */
	public static int Update(BPowerRPCThreadExecutor cExecutor, String sTemplate, String sKey,
			String sData, StringBuffer sErrMsg) {
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_TM_MANAGER, FN_TM_UPDATE);
		cPkt.addParam("sTemplate", sTemplate);
		cPkt.addParam("sKey", sKey);
		cPkt.addParam("sData", sData);
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (cResult == null)
			return 57345;
		int nResult = cResult.getResultItem();
		if (nResult != 0)
			handleErrMsg(cResult, sErrMsg);
		return nResult;
	}

	/**
	 * 把 <数据项><字段>值</字段>...</数据项> 拆成字段名、值
	 */
	static void parseData(String sData, HashMap<String, String> cValues) {
		if (sData == null)
			return;
		int nStart = sData.indexOf("<数据项>");
		int nEnd = sData.lastIndexOf("</数据项>");
		// The wrapper is stripped only when both tags are present and in order; otherwise the
		// whole text is scanned. For "<数据项><a>1</a><b>x</b></数据项>" the loop puts a=1 and b=x, and
		// a repeated name keeps its last value.
		if (nStart >= 0 && nEnd > nStart)
			sData = sData.substring(nStart + "<数据项>".length(), nEnd);
		Matcher m = FIELD.matcher(sData);
		while (m.find())
			cValues.put(m.group(1), m.group(2));
	}

	private static BPowerPacket rpc(BPowerRPCThreadExecutor cExecutor, BPowerPacket cPkt, StringBuffer sErrMsg) {
		BPowerPacket cResult = null;
		try {
			BPowerRPCRequest cRequest = new BPowerRPCRequest();
			cRequest.Packet = cPkt;
			cResult = cExecutor.remoteCall(cRequest, false, 0);
			// A null result without an exception means no reply, and the request's error code is
			// turned into text.
			if (cResult == null)
				sErrMsg.append(BPowerCode.getErrorMessage(cRequest.ErrorCode));
		} catch (Exception e) {
			// Both failure paths append to the caller's buffer and return null, which the callers
			// map to 57345.
			sErrMsg.append(e.getMessage());
		}
		return cResult;
	}

	private static void handleErrMsg(BPowerPacket cResult, StringBuffer sErrMsg) {
		String sMsg = cResult.getBPErrMsg();
		if (sMsg != null)
			sErrMsg.append(sMsg);
		sMsg = BPowerCode.getHResultMessage(cResult.getResultItem());
		// The generic text for the result code is added only if sErrMsg is still empty, and that
		// includes text the caller put there before the call.
		if (sMsg != null && sErrMsg.length() < 1)
			sErrMsg.append(sMsg);
	}
}
