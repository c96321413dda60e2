/*
 * Wraps operations of the server-side object OBJ_MWM_MANAGER as static methods that each build a
 * BPowerPacket function call, send it and turn the reply into an int result plus appended
 * StringBuffer outputs. Each operation calls newFuncCall with one of the function-name constants
 * and adds its inputs with addParam, plus binary file streams where needed. It then passes the
 * packet to the private rpc helper, and handleErrMsg fills sErrMsg whenever the reply's result
 * item is non-zero. A missing reply is reported as 57345 and a local file or stream failure as
 * -2147467259. checkIn and FaultFinish can instead queue the packet as a ClientKernel background
 * task and return 0 at once. HandleEvent and GetTestScore leave their rows in a shared static
 * cursor that callers read afterwards through getCursor.
 */
package bpower.mobile.lib;

import android.database.Cursor;

import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.common.BPowerCode;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBinary;
import bpower.mobile.rpc.BPowerRPCRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless apart from the static cursor, so every method is static and callers pass in the RPC
 * executor and the output buffers on each call.
 */
public class MobileWorkManager {
	/**
	 * Object name given to every newFuncCall, so the server routes all of these calls to the same
	 * handler object; it also serves as the log tag for rpc and handleErrMsg.
	 */
	public static final String OBJ_MWM_MANAGER = "移动业务管理器";
	/**
	 * Passed to remoteCall as its wait time for every request sent through rpc.
	 */
	private static final int DEF_WAIT_SECONDS = 0;

	/**
	 * Each FN_MW_ constant is the function name sent with newFuncCall; it must match the server's
	 * name exactly, so these strings must not be translated or reformatted.
	 */
	public static final String FN_MW_CHECKIN = "签到";
	public static final String FN_MW_SAVEEVENT = "上报事件";
	public static final String FN_MW_SAVEATTACH = "保存附件";
	public static final String FN_MW_SAVEEVENTATT = "保存事件附件";
	public static final String FN_MW_GETATTACH = "取附件";
	public static final String FN_MW_OBJREG = "对象登记";
	public static final String FN_MW_DOSUBMIT = "业务提交";
	public static final String FN_MW_GETHandleEvent = "取待处理业务";
	public static final String FN_MW_SAVECASE = "案件登记";
	public static final String FN_MW_TESTSCORE = "检测评分";
	public static final String FN_MW_LISTTESTPLAN = "取检测计划列表";
	public static final String FN_MW_GETTESTPLAN = "取检测计划模板定义";
	public static final String FN_MW_GETTESTSCORE = "取检测评分";

	/**
	 * Fault workflow steps; most of them are sent through FaultCallFunc by thin wrappers.
	 */
	public static final String FN_MW_FAULTREPORT = "故障报修";
	public static final String FN_MW_FAULTUPDATE = "故障更新";
	public static final String FN_MW_FAULTASSIGN = "故障分派";
	public static final String FN_MW_FAULTACCEPT = "接障处理";
	public static final String FN_MW_FAULTRESPONSE = "故障响应";
	public static final String FN_MW_FAULTREPAIR = "故障修复";
	public static final String FN_MW_FAULTCHECK = "故障验收";
	public static final String FN_MW_FAULTREJECT = "故障拒收";
	public static final String FN_MW_FAULTWITHDRAW = "故障退回";
	public static final String FN_MW_FAULTOUTSYS = "故障退回外系统";
	public static final String FN_MW_FAULTFINISH = "故障办结";
	public static final String FN_MW_FAULTUPDOUTSY = "故障更新外系统";

	/**
	 * Complaint workflow and cross-system query constants, plus the field-data functions; among
	 * the last group only FN_MW_SHJUCAIJI is used by a method here.
	 */
	public static final String FN_MW_COMPLAINTSIGN = "投诉流程签收";
	public static final String FN_MW_COMPLAINTTREAT = "投诉流程处理";
	public static final String FN_MW_TABLEQUERY = "跨系统台帐查询";
	public static final String FN_MW_GETPARAM = "跨系统取参数";
	public static final String FN_MW_SHJUCAIJI = "数据采集";
	public static final String FN_MW_YONGDUBAOGAO = "拥堵报告";
	public static final String FN_MW_LAWBREAK = "违法案件";
	public static final String FN_MW_LUNEITINGCHE = "路内停车";
	public static final String FN_MW_MANXINGJIAOTONG = "慢行交通";
	
	/**
	 * Shared result of the last successful HandleEvent or GetTestScore export. Both methods write
	 * it and neither clears it, so it keeps the previous cursor when a later call fails and is
	 * shared by all callers and threads.
	 */
	private static Cursor dataset;
	/**
	 * Read this only after HandleEvent or GetTestScore has returned 0, and before another call
	 * replaces the cursor; before the first successful export it is null.
	 */
	public static Cursor getCursor(){
		return dataset;
	}

	/**
	 * 执行 RPC 调用
	 * @param cExecutor RPC 调用对象
	 * @param cPkt 封装 RPC 调用的封包对象
	 * @param sErrMsg [输出] 远程调用错误信息
	 * @return 远程调用结果
	 */
	private static BPowerPacket rpc(BPowerRPCThreadExecutor cExecutor,
									BPowerPacket cPkt,//RPC的封装
									StringBuffer sErrMsg) {
		// Stays null on every failure path, which is how callers tell a transport failure from a
		// server reply.
		BPowerPacket cResult = null;
		try {
			BPowerRPCRequest cRequest = new BPowerRPCRequest();
			cRequest.Packet = cPkt;
			// The request object is kept in a local so that its ErrorCode can be read below after
			// the call returns nothing.
			cResult = cExecutor.remoteCall(cRequest,// RPC请求通信包
										   false,
										   DEF_WAIT_SECONDS);	// 请求等待时间

			// A null reply with no exception means the executor recorded the failure in the
			// request, so the text comes from that error code.
			if (null == cResult) {
				sErrMsg.append(BPowerCode.getErrorMessage(cRequest.ErrorCode));

			}
		} catch (Exception e) {
			// Any exception is caught here, so callers only ever see a null result plus the
			// message appended to sErrMsg.
			sErrMsg.append(e.getMessage());
			PublicTools.logDebug(OBJ_MWM_MANAGER, e.getMessage()); // 异常捕捉！！！
		}
		return cResult;
	}

	/**
	 * 处理错误信息
	 * @param result 远程调用结果
	 * @param sErrMsg [输出] 远程调用错误信息
	 */
	private static void handleErrMsg(BPowerPacket result,
			StringBuffer sErrMsg) {
		// The packet's own error text is appended first and takes priority over the result-code
		// text below.
		String sMsg = result.getBPErrMsg();
		if (null != sMsg) {
			sErrMsg.append(sMsg);
		}

		 // The HResult text is appended only while sErrMsg is still empty. If a caller passes a
		 // buffer that already holds text, or rpc has already appended to it, this fallback
		 // message is skipped.
		 sMsg = BPowerCode.getHResultMessage(result
				.getResultItem());
		// 当封包内不存在EBP异常信息时，判断HResult取得匹配的异常信息
		if (null != sMsg && sErrMsg.length() < 1) {
			sErrMsg.append(sMsg);
		}
		// Logs whatever the buffer holds, including text that was in it before this call.
		PublicTools.logDebug(OBJ_MWM_MANAGER, sErrMsg.toString());
	}
	
	/**
	 * 签到
	 * @param cExecutor RPC 调用器
	 * @param sQianID 签到 ID
	 * @param fLat 纬度
	 * @param fLng 经度
	 * @param nMNC 基站 MNC
	 * @param nLAC 基站 LAC
	 * @param nCellID 基站 CellID
	 * @param sFileName 照片或视频文件名
	 * @param bTaskSubmit 是否作为后台任务提交
	 * @param sGongNengXiang 功能项，用于组成后台任务名
	 * @param sURL [输出] 服务端返回的 URL
	 * @param sErrMsg [输出] 错误信息
	 * @return 操作结果码，HResult 代码
	 */
	public static int checkIn(BPowerRPCThreadExecutor cExecutor,
							  String sQianID,
							  double fLat,
							  double fLng,
							  int nMNC,
							  int nLAC,
							  int nCellID,
							  String sFileName,
							  boolean bTaskSubmit,
							  String sGongNengXiang,
							  StringBuffer sURL,
							  StringBuffer sErrMsg) {
		// Send flag 1 is set on every packet here that carries a file (checkIn, both SaveAttach
		// overloads, caiJiShuju and SaveEventAttach). GetAttach uses 2, and the other packets
		// leave the flag unset.
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.setSendFlags(1);

		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_CHECKIN);
		cPkt.addParam("sQianID", sQianID);
		cPkt.addParam("Lat", fLat);
		cPkt.addParam("Lng", fLng);
		cPkt.addParam("MNC", nMNC);
		cPkt.addParam("LAC", nLAC);
		cPkt.addParam("CellID", nCellID);
		// Only the bare file name is sent as a parameter; the full path is used locally to open
		// and measure the file.
		cPkt.addParam("sFileName", SysUtils.ExtractFileName(sFileName));
		try {
			// The file is opened before the queue-or-send branch, so a missing file fails with
			// -2147467259 even when bTaskSubmit is true, and nothing is queued.
			FileInputStream cStream = new FileInputStream(sFileName);
			// The long size is cast to int and sent twice: once as the binary item's length and
			// once as the separate nFileSize parameter.
			int nSize = (int) SysUtils.FileSize(sFileName);//计算文件大小
			cPkt.addBinParam("pFileStream", cStream, nSize);
			cPkt.addParam("nFileSize", nSize);
		} catch (Exception e) {
			e.printStackTrace();
			sErrMsg.append(e.toString());//将异常封装到错误信息
			return -2147467259;//返回错误代码
		}
		
		// With bTaskSubmit the packet is not sent now. It is wrapped in a one-element list and
		// handed to the kernel's background task queue.
		if (bTaskSubmit) {
			ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
			cPktList.add(cPkt);
			// Task names come from the feature item and sign-in ID. For example, sGongNengXiang
			// "A" and sQianID "7" give "A_7" and "A_7_" followed by FN_MW_CHECKIN.
			ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(),
					String.format("%s_%s", sGongNengXiang,sQianID),
					String.format("%s_%s_%s", sGongNengXiang,sQianID, FN_MW_CHECKIN),
					"",
					0,
					cPktList,
					true);
			// A queued sign-in always reports 0 and leaves sURL empty, because the server result
			// is not known yet.
			nResult = 0;
		} else {
			PublicTools.logDebug(OBJ_MWM_MANAGER, "远程调用checkIn...");
			BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);	//RPC远程调用
			if (null == cResult) {
				// 57345 is the code every method here returns when rpc yields no reply; sErrMsg
				// already holds the reason.
				nResult = 57345;
			} else {
				nResult = cResult.getResultItem();
				if (nResult == 0) {
					PublicTools.logDebug(OBJ_MWM_MANAGER, "远程调用checkIn成功");
					// The server's URL for the uploaded file is appended only on success, so sURL
					// should be empty when passed in.
					sURL.append(cResult.getItemAsString("sURL"));
				} else {
					handleErrMsg(cResult, sErrMsg);
				}
			}
		}
		return nResult;
	}

	/**
	 * 上报事件
	 * @param cExecutor RPC 调用器
	 * @param fLat 纬度
	 * @param fLng 经度
	 * @param nMNC 基站 MNC
	 * @param nLAC 基站 LAC
	 * @param nCellID 基站 CellID
	 * @param sParam 事件参数
	 * @param sEventID [输出] 数据库事件ID
	 * @param sErrMsg [输出] 错误信息
	 * @return HResult 操作结果
	 */
	public static int SaveEvent(BPowerRPCThreadExecutor cExecutor,
								double fLat,
								double fLng,
								int nMNC,
								int nLAC,
								int nCellID,
								String sParam,
								StringBuffer sEventID,
								StringBuffer sErrMsg) {
		int nResult;
		// Unlike checkIn, no file and no send flag are used: the event is described only by
		// location, cell data and the sParam text.
		BPowerPacket cPkt = new BPowerPacket();

		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_SAVEEVENT);
		cPkt.addParam("Lat", fLat);
		cPkt.addParam("Lng", fLng);
		cPkt.addParam("MNC", nMNC);
		cPkt.addParam("LAC", nLAC);
		cPkt.addParam("CellID", nCellID);
		cPkt.addParam("sParam", sParam);

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				// The event ID created by the server is appended for later calls such as
				// SaveEventAttach.
				sEventID.append(cResult.getItemAsString("sEventID"));
			}
			else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * 保存附件
	 * @param cExecutor RPC 调用器
	 * @param sFileName 文件名
	 * @param sURL [输出] 服务端文件管理器 URL 地址
	 * @param sErrMsg [输出] 错误信息
	 * @return HResult 操作结果
	 */
	public static int SaveAttach(BPowerRPCThreadExecutor cExecutor,
								String sFileName,//文件路径
								StringBuffer sURL,
								StringBuffer sErrMsg) {
		int nResult;

		BPowerPacket cPkt = new BPowerPacket();
		cPkt.setSendFlags(1);

		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_SAVEATTACH);
		// Same upload steps as checkIn without the background-task option; on a file error the
		// method returns before anything is sent.
		cPkt.addParam("sFileName", SysUtils.ExtractFileName(sFileName));//sFileName是文件路径，这里只传文件名，文件内容用addBinParam封装
		try {
			FileInputStream cStream = new FileInputStream(sFileName);//封装到FileStream中
			int nSize = (int) SysUtils.FileSize(sFileName);
			cPkt.addBinParam("pFileStream", cStream, nSize);//用于封装二进制数据块，将cStream跟nsize的文件都封装为pfilestream
			cPkt.addParam("nFileSize", nSize);//再抽一层封装nSize
		} catch (Exception e) {
			e.printStackTrace();
			sErrMsg.append(e.toString());
			return -2147467259;//返回失败
		}

		PublicTools.logDebug("报障", "远程调用SaveAttach...");
		// The reply's sURL is the value that GetAttach later expects as its sURL argument.
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				PublicTools.logDebug("报障", "远程调用SaveAttach成功");
				//返回成功URL
				sURL.append(cResult.getItemAsString("sURL"));
			}
			else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * Same as the overload above, but with an extra sServer parameter so the server can choose its
	 * storage target by tag.
	 */
	public static int SaveAttach(BPowerRPCThreadExecutor cExecutor,
								 String sServerTag,
								 String sFileName,//文件路径
								 StringBuffer sURL,
								 StringBuffer sErrMsg) {
		int nResult;

		BPowerPacket cPkt = new BPowerPacket();
		cPkt.setSendFlags(1);

		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_SAVEATTACH);
		// Added before the file name and stream, so the parameter order differs from the other
		// overload only by this first entry.
		cPkt.addParam("sServer", sServerTag);
		cPkt.addParam("sFileName", SysUtils.ExtractFileName(sFileName));//sFileName是文件路径，这里只传文件名，文件内容用addBinParam封装
		try {
			FileInputStream cStream = new FileInputStream(sFileName);//封装到FileStream中
			int nSize = (int) SysUtils.FileSize(sFileName);
			cPkt.addBinParam("pFileStream", cStream, nSize);//用于封装二进制数据块，将cStream跟nsize的文件都封装为pfilestream
			cPkt.addParam("nFileSize", nSize);//再抽一层封装nSize
		} catch (Exception e) {
			e.printStackTrace();
			sErrMsg.append(e.toString());
			return -2147467259;//返回失败
		}

		PublicTools.logDebug("报障", "远程调用SaveAttach...");
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				PublicTools.logDebug("报障", "远程调用SaveAttach成功");
				//返回成功URL
				sURL.append(cResult.getItemAsString("sURL"));
			}
			else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}
	
	
	/**
	 * Sends one collection record: an object ID, a point list and any number of attached files,
	 * all in a single packet.
	 */
	public static int caiJiShuju(BPowerRPCThreadExecutor cExecutor,
			String sObjID,// 对象ID
			List<AttachInfor> atta,//附件
			List<PoistionInfor> point,//坐标点列表
			StringBuffer sErrMsg) {
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.setSendFlags(1);

		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_SHJUCAIJI);
		cPkt.addParam("sObjID", sObjID);
		// The points are serialised as tag-delimited text, for example one point gives
		// "<点列表><点><Lat>…</Lat><Lng>…</Lng><Name>…</Name></点></点列表>".
		StringBuffer sPoints=new StringBuffer();
		sPoints.append("<点列表>");
		int icount=0;
		// A null point list is treated as empty, so the parameter is still sent, holding only the
		// opening and closing list tags.
		if (point!=null){
			icount=point.size();
		}
		for (int i=0;i< icount;i++){
			PoistionInfor aitem=point.get(i);
			sPoints.append("<点>").append("<Lat>").append(aitem.getLat()).append("</Lat>")
			.append("<Lng>").append(aitem.getLng()).append("</Lng>").append("<Name>")
			.append(aitem.getTitle()).append("</Name>").append("</点>");
			}
		sPoints.append("</点列表>");
		cPkt.addParam("sPoints",sPoints.toString());
		
		// The attachment list is a second text parameter that describes each file; the file bytes
		// travel as separate binary items.
		StringBuffer sAttachList=new StringBuffer();
		sAttachList.append("<附件列表>");
		
		// icount is reused for the attachment count, and a null list again counts as empty.
		icount=0;
		if (atta!=null){
			icount=atta.size();
		}
		for (int i=0;i<icount;i++){
			AttachInfor aitem=atta.get(i);
			
			int nFileSize;
			try {
				// Each file is opened and measured before its description is written, so the
				// FileSize element always matches the binary item's length.
				FileInputStream cStream = new FileInputStream(aitem.sFilePath);//封装到FileStream中
				nFileSize = (int) SysUtils.FileSize(aitem.sFilePath);
				// Items are numbered from 1: with two attachments they become pFileStream1 and
				// pFileStream2, in the same order as the <附件> entries in sAttachList.
				cPkt.addBinParam(String.format("pFileStream%s",(i+1)), cStream, nFileSize);//用于封装二进制数据块，每个附件按序号封装为pFileStreamN
			} catch (Exception e) {
				e.printStackTrace();
				sErrMsg.append(e.toString());
				// One unreadable file aborts the whole record before any RPC; streams already
				// added for earlier files stay in the unsent packet.
				return -2147467259;//返回失败
			}
			// Lat, Lng and sFileName are read from the AttachInfor fields directly, and the size
			// comes from the measured file rather than from the object.
			sAttachList.append("<附件>").append("<Lat>").append(aitem.Lat).append("</Lat>")
				.append("<Lng>").append(aitem.Lng).append("</Lng>").append("<FileName>").append(aitem.sFileName).append("</FileName>")
				.append("<FileSize>").append(nFileSize).append("</FileSize>").append("</附件>");
		}
		
		
		sAttachList.append("</附件列表>");
		// Sent after all binary items have been added, so this text parameter follows the streams
		// in the packet.
		cPkt.addParam("sAttachList",sAttachList.toString());
		
		
		
		PublicTools.logDebug("数据采集", "远程调用caiJiShuju...");
		// On success nothing is copied back; the caller only gets the result code.
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				PublicTools.logDebug("数据采集", "远程调用caiJiShuju成功");
				
			}
			else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * 保存事件附件
	 * @param cExecutor RPC 调用器
	 * @param sEventID 事件 ID
	 * @param sStepName 步骤名
	 * @param sTime 上传时间
	 * @param fLat 纬度
	 * @param fLng 经度
	 * @param nMNC 基站 MNC
	 * @param nLAC 基站 LAC
	 * @param nCellID 基站 CellID
	 * @param sFileName 文件名
	 * @param sFileType 文件类型
	 * @param sMemo 文件说明
	 * @param dwFlags 标记位
	 * @param sURL [输出] 文件链接地址
	 * @param sErrMsg [输出] 错误信息
	 * @return HResult 操作结果
	 */
	public static int SaveEventAttach(BPowerRPCThreadExecutor cExecutor,
									  String sEventID,
									  String sStepName,
									  String sTime,
									  double fLat,
									  double fLng,
									  int nMNC,
									  int nLAC,
									  int nCellID,
									  String sFileName,//文件路径
									  String sFileType,
									  String sMemo,
									  long dwFlags,
									  StringBuffer sURL,
									  StringBuffer sErrMsg) {
		int nResult;

		BPowerPacket cPkt = new BPowerPacket();
		// Ties a file to an existing event: sEventID from SaveEvent or a similar call, plus step
		// name, time and the position where the file was taken.
		cPkt.setSendFlags(1);

		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_SAVEEVENTATT);
		cPkt.addParam("sEventID", sEventID);
		cPkt.addParam("Lat", fLat);
		cPkt.addParam("Lng", fLng);
		cPkt.addParam("MNC", nMNC);
		cPkt.addParam("LAC", nLAC);
		cPkt.addParam("CellID", nCellID);
		cPkt.addParam("sStepName", sStepName);
		cPkt.addParam("sTime", sTime);
		// As in the other uploads, only the base name is sent and the full path is opened locally
		// below.
		cPkt.addParam("sFileName", SysUtils.ExtractFileName(sFileName));
		//附件内容流
		try {
			FileInputStream cStream = new FileInputStream(sFileName);//封装到FileStream中
			int nSize = (int) SysUtils.FileSize(sFileName);
			cPkt.addBinParam("pFileStream", cStream, nSize);//用于封装二进制数据块，将cStream跟nsize的文件都封装为pfilestream
			cPkt.addParam("nFileSize", nSize);//再抽一层封装nSize
		} catch (Exception e) {
			e.printStackTrace();
			sErrMsg.append(e.toString());
			return -2147467259;//返回失败
		}
		// These three parameters are added after the file stream, so a file error returns before
		// they are set.
		cPkt.addParam("sFileType", sFileType);
		cPkt.addParam("sMemo", sMemo);
		cPkt.addParam("dwFlags", dwFlags);

		PublicTools.logDebug("报障", "远程调用SaveEventAttach...");
		// On success sURL receives the stored file's address, just as it does for SaveAttach.
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				PublicTools.logDebug("报障", "远程调用SaveEventAttach成功");
				sURL.append(cResult.getItemAsString("sURL"));
			}
			else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * 取附件资源
	 * @param cExecutor RPC 调用器
	 * @param sURL 文件链接地址
	 * @param dwFlags 标记位
	 * @param cStream [输出] 文件的二进制流
	 * @param sErrMsg [输出] 错误信息
	 * @return HResult 操作结果
	 */
	public static int GetAttach(BPowerRPCThreadExecutor cExecutor,
								String sURL,//文件路径（来至于SaveAttach中的URL）
								int dwFlags,
								OutputStream cStream,//输出到文件
								StringBuffer sErrMsg) {
		// Downloads a stored file named by sURL and writes its bytes into the caller's stream; the
		// caller keeps ownership of the stream and closes it.
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		
		try {
			// A failed flush is only printed; the download still goes ahead.
			cStream.flush();//清空缓冲区
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Send flag 2 is set only on this download packet.
		cPkt.setSendFlags(2);
		
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_GETATTACH);
		cPkt.addParam("sURL", sURL);//URl要求同SaveAttach中的URL
		cPkt.addParam("dwFlags", dwFlags);
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		// The packet goes through rpc, which builds its own request, so the cReq built just above
		// is not what is sent.
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				// The file bytes come back as the binary item "aStream" in the reply.
				BPowerPacketItemBinary cData = cResult
						.getBinaryItem("aStream");
				try {
					 // Writes the whole binary item into cStream; a write failure after a
					 // successful RPC turns the result into -2147467259.
					 cData.getValue(cStream);//将cData写入输出流
				} catch (IOException e) {
					e.printStackTrace();
					System.out.println("e is " + e.getMessage());
					sErrMsg.append(e.toString());
					nResult=-2147467259;
				}
			} else {
				handleErrMsg(cResult, sErrMsg);
				System.out.println("errr");
			}
		}
		
		return nResult;
		
	}

	/**
	 * Registers a case with the same location fields as SaveEvent and returns two identifiers from
	 * the server.
	 */
	public static int SaveCase(BPowerRPCThreadExecutor cExecutor,
							   double fLat,
							   double fLng,
							   int nMNC,
							   int nLAC,
							   int nCellID,
							   String sParam,
							   StringBuffer sCaseNO,
							   StringBuffer sEventID,
							   StringBuffer sErrMsg) {
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_SAVECASE);
		cPkt.addParam("Lat", fLat);
		cPkt.addParam("Lng", fLng);
		cPkt.addParam("MNC", nMNC);
		cPkt.addParam("LAC", nLAC);
		cPkt.addParam("CellID", nCellID);
		cPkt.addParam("sParam", sParam);

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				// The reply key is "sCaseNo", spelled differently from the sCaseNO buffer; both
				// this value and the event ID are appended only when the result is 0.
				sCaseNO.append(cResult.getItemAsString("sCaseNo"));
				sEventID.append(cResult.getItemAsString("sEventID"));
			}
			else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * Opens a fault record from location and sParam; on success the server returns three
	 * identifiers, which later fault steps use as sFaultID.
	 */
	public static int FaultReport(BPowerRPCThreadExecutor cExecutor,
								  double fLat,
								  double fLng,
								  int nMNC,
								  int nLAC,
								  int nCellID,
								  String sParam,
								  StringBuffer sFaultID,
								  StringBuffer sFaultNO,
								  StringBuffer sEventID,
								  StringBuffer sErrMsg) {
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_FAULTREPORT);
		cPkt.addParam("Lat", fLat);
		cPkt.addParam("Lng", fLng);
		cPkt.addParam("MNC", nMNC);
		cPkt.addParam("LAC", nLAC);
		cPkt.addParam("CellID", nCellID);
		cPkt.addParam("sParam", sParam);

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;

		PublicTools.logDebug("报障", "远程调用FaultReport...");
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				PublicTools.logDebug("报障", "远程调用FaultReport成功");
				// All three outputs are appended only on result 0, so on failure the buffers stay
				// as the caller passed them.
				sFaultID.append(cResult.getItemAsString("sFaultID"));
				sFaultNO.append(cResult.getItemAsString("sFaultNO"));
				sEventID.append(cResult.getItemAsString("sEventID"));
			}
			else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * Sends only the parameter text and fault ID, with no location, and returns nothing besides
	 * the result code.
	 */
	public static int FaultUpdate(BPowerRPCThreadExecutor cExecutor,
									String sParam,
									String  sFaultID,
									StringBuffer sErrMsg){
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_FAULTUPDATE);

		cPkt.addParam("sParam", sParam);
		cPkt.addParam("sFaultID", sFaultID);

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0) {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * Shared sender for the location-stamped fault steps: the function name picks the step, and
	 * all steps send the same parameter set.
	 */
	public static int FaultCallFunc(BPowerRPCThreadExecutor cExecutor,
									 String sFuncName,
									 double fLat,
									 double fLng,
									 int nMNC,
									 int nLAC,
									 int nCellID,
									 String sParam,
									 String  sFaultID,
									 long dwFlags,
									 StringBuffer sErrMsg) {
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		// sFuncName is sent as given, so it must be one of the FN_MW_FAULT* names the server
		// accepts.
		cPkt.newFuncCall(OBJ_MWM_MANAGER, sFuncName);
		cPkt.addParam("Lat", fLat);
		cPkt.addParam("Lng", fLng);
		cPkt.addParam("MNC", nMNC);
		cPkt.addParam("LAC", nLAC);
		cPkt.addParam("CellID", nCellID);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("sFaultID", sFaultID);
		// 负值表示不传 dwFlags
		if (dwFlags >= 0) {
			// FaultAccept, FaultResponse, FaultRepair, FaultReject and FaultWithDraw pass -1, so
			// they never send dwFlags; only FaultAssign and FaultCheck forward the caller's value.
			cPkt.addParam("dwFlags", dwFlags);
		}

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0) {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * FaultAssign forwards dwFlags unchanged, so a negative value from the caller also leaves the
	 * parameter out.
	 */
	public static int FaultAssign(BPowerRPCThreadExecutor cExecutor,
								  double fLat,
								  double fLng,
								  int nMNC,
								  int nLAC,
								  int nCellID,
								  String sParam,
								  String  sFaultID,
								  long dwFlags,
								  StringBuffer sErrMsg){
		return FaultCallFunc(cExecutor, FN_MW_FAULTASSIGN, fLat, fLng, nMNC, nLAC, nCellID, sParam, sFaultID, dwFlags, sErrMsg);
	}

	public static int FaultAccept(BPowerRPCThreadExecutor cExecutor,
								  double fLat,
								  double fLng,
								  int nMNC,
								  int nLAC,
								  int nCellID,
								  String sParam,
								  String  sFaultID,
								  StringBuffer sErrMsg){
		// The remaining wrappers fix dwFlags at -1 and differ only in the function-name constant
		// they pass.
		return FaultCallFunc(cExecutor, FN_MW_FAULTACCEPT, fLat, fLng, nMNC, nLAC, nCellID, sParam, sFaultID, -1, sErrMsg);
	}

	public static int FaultResponse(BPowerRPCThreadExecutor cExecutor,
									double fLat,
									double fLng,
									int nMNC,
									int nLAC,
									int nCellID,
									String sParam,
									String  sFaultID,
									StringBuffer sErrMsg) {
		return FaultCallFunc(cExecutor, FN_MW_FAULTRESPONSE, fLat, fLng, nMNC, nLAC, nCellID, sParam, sFaultID, -1, sErrMsg);
	}

	public static int FaultRepair(BPowerRPCThreadExecutor cExecutor,
								  double fLat,
								  double fLng,
								  int nMNC,
								  int nLAC,
								  int nCellID,
								  String sParam,
								  String  sFaultID,
								  StringBuffer sErrMsg){
		return FaultCallFunc(cExecutor, FN_MW_FAULTREPAIR, fLat, fLng, nMNC, nLAC, nCellID, sParam, sFaultID, -1, sErrMsg);
	}

	public static int FaultCheck(BPowerRPCThreadExecutor cExecutor,
								 double fLat,
								 double fLng,
								 int nMNC,
								 int nLAC,
								 int nCellID,
								 String sParam,
								 String  sFaultID,
								 long dwFlags,
								 StringBuffer sErrMsg){
		// FaultCheck is the other step that forwards the caller's dwFlags.
		return FaultCallFunc(cExecutor, FN_MW_FAULTCHECK, fLat, fLng, nMNC, nLAC, nCellID, sParam, sFaultID, dwFlags, sErrMsg);
	}

	public static int FaultReject(BPowerRPCThreadExecutor cExecutor,
								  double fLat,
								  double fLng,
								  int nMNC,
								  int nLAC,
								  int nCellID,
								  String sParam,
								  String  sFaultID,
								  StringBuffer sErrMsg){
		return FaultCallFunc(cExecutor, FN_MW_FAULTREJECT, fLat, fLng, nMNC, nLAC, nCellID, sParam, sFaultID, -1, sErrMsg);
	}

	public static int FaultWithDraw(BPowerRPCThreadExecutor cExecutor,
									double fLat,
									double fLng,
									int nMNC,
									int nLAC,
									int nCellID,
									String sParam,
									String  sFaultID,
									StringBuffer sErrMsg){
		return FaultCallFunc(cExecutor, FN_MW_FAULTWITHDRAW, fLat, fLng, nMNC, nLAC, nCellID, sParam, sFaultID, -1, sErrMsg);
	}

	/**
	 * 故障退回外系统
	 * @param cExecutor RPC 调用器
	 * @param sParam 参数
	 * @param sFaultID 故障 ID
	 * @param sErrMsg [输出] 错误信息
	 * @return HResult 操作结果
	 */
	public static int FaultOutSys(BPowerRPCThreadExecutor cExecutor,
								  String sParam,
								  String sFaultID,
			StringBuffer sErrMsg) {
		// Sends a fault back to the outside system using only the parameter text and fault ID,
		// with no location fields.
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_FAULTOUTSYS);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("sFaultID", sFaultID);

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (cResult == null) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0)
				handleErrMsg(cResult, sErrMsg);
		}
		return nResult;
	}

	/**
	 * 故障办结
	 * @param cExecutor RPC 调用器
	 * @param sParam 参数
	 * @param sFaultID 故障 ID
	 * @param bTaskSubmit 是否作为后台任务提交
	 * @param sGongNengXiang 功能项，用于组成后台任务名
	 * @param sGuZhnagID 故障ID，用于组成后台任务名
	 * @param sErrMsg [输出] 错误信息
	 * @return HResult 操作结果
	 */
	public static int FaultFinish(BPowerRPCThreadExecutor cExecutor,
								  String sParam,
								  String sFaultID,
								  boolean bTaskSubmit,
								  String sGongNengXiang,
								  String sGuZhnagID,
			StringBuffer sErrMsg) {
		// Same queue-or-send choice as checkIn, but nothing is read from the packet's reply even
		// when it is sent directly.
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_FAULTFINISH);

		cPkt.addParam("sParam", sParam);
		cPkt.addParam("sFaultID", sFaultID);

		// Queued finishes report 0 at once; the server outcome is handled by the background task,
		// not by this return value.
		if (bTaskSubmit) {
			ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
			cPktList.add(cPkt);
			// Task names use sGuZhnagID, not sFaultID. For example, "A" and "9" give "A_9" and
			// "A_9_" followed by FN_MW_FAULTFINISH.
			ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(),
					String.format("%s_%s", sGongNengXiang,sGuZhnagID),
					String.format("%s_%s_%s", sGongNengXiang,sGuZhnagID, FN_MW_FAULTFINISH),
					"",
					0,
					cPktList,
					true);
			nResult = 0;
		} else {
			BPowerRPCRequest cReq = new BPowerRPCRequest();
			cReq.Packet = cPkt;

			BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
			if (null == cResult) {
				nResult = 57345;
			} else {
				nResult = cResult.getResultItem();
				if (nResult != 0)
					handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * 故障更新外系统
	 * @param cExecutor RPC 调用器
	 * @param sFaultID 故障 ID
	 * @param dwParam 参数
	 * @param sErrMsg [输出] 错误信息
	 * @return HResult 操作结果
	 */
	public static int FaultUpdateOutSys(BPowerRPCThreadExecutor cExecutor,
									String sFaultID,
									long dwParam,
			StringBuffer sErrMsg) {
		// dwParam is sent as a long together with the fault ID; the reply carries only a result
		// code.
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_FAULTUPDOUTSY);
		cPkt.addParam("dwParam", dwParam);
		cPkt.addParam("sFaultID", sFaultID);

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0)
				handleErrMsg(cResult, sErrMsg);
		}
		return nResult;
	}

	/**
	 * 投诉流程签收
	 * @param cExecutor RPC 调用器
	 * @param sParam 参数
	 * @param sComplaintID 投诉 ID
	 * @param sErrMsg [输出] 错误信息
	 * @return HResult 操作结果
	 */
	public static int ComplaintSign(BPowerRPCThreadExecutor cExecutor,
									String sParam,
									String sComplaintID,
			StringBuffer sErrMsg) {
		// ComplaintSign and ComplaintTreat send the same two parameters and differ only in the
		// function name.
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_COMPLAINTSIGN);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("sComplaintID", sComplaintID);

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0)
				handleErrMsg(cResult, sErrMsg);
		}
		return nResult;
	}

	/**
	 * 投诉流程处理
	 * @param cExecutor RPC 调用器
	 * @param sParam 参数
	 * @param sComplaintID 投诉 ID
	 * @param sErrMsg [输出] 错误信息
	 * @return HResult 操作结果
	 */
	public static int ComplaintTreat(BPowerRPCThreadExecutor cExecutor,
									 String sParam,
									 String sComplaintID,
			StringBuffer sErrMsg) {
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_COMPLAINTTREAT);
		cPkt.addParam("sParam", sParam);

		// Unlike its sibling, this method builds no separate request object before calling rpc;
		// the packet is sent the same way.
		cPkt.addParam("sComplaintID", sComplaintID);
		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0)
				handleErrMsg(cResult, sErrMsg);
		}
		return nResult;
	}

	/**
	 * 跨系统台帐查询
	 * @param cExecutor RPC 调用器
	 * @param sSysID 系统 ID
	 * @param sAccName 台帐名称
	 * @param sParam 台帐查询条件
	 * @param nHandle 句柄
	 * @param dwFlags 标记位
	 * @param sTableName 台帐表名
	 * @param sErrMsg [输出] 错误信息
	 * @return HResult 操作结果（=0：操作正常）
	 */
	public static int OutSysTableQuery(BPowerRPCThreadExecutor cExecutor,
								   String sSysID,
								   String sAccName,
								   String sParam,
								   int nHandle,
								   long dwFlags,
								   StringBuffer sTableName,
			StringBuffer sErrMsg) {
		// Sends the query conditions, a handle and flags, then checks that the reply holds a
		// dataset stream.
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();

		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_TABLEQUERY);
		cPkt.addParam("sSysID", sSysID);
		cPkt.addParam("sAccName", sAccName);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("nHandle", nHandle);
		cPkt.addParam("dwFlags", dwFlags);

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				// Success requires the binary item "cStream2"; a reply with result 0 but without
				// this item is reported as -2147467259, and sErrMsg is left untouched.
				BPowerPacketItemBinary cData2 = cResult
						.getBinaryItem("cStream2");//针对Dataset查询{数据流1,数据流2...}
				if (cData2 == null)
					return -2147467259;
			} else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * 跨系统取参数
	 * @param cExecutor RPC 调用器
	 * @param sSysID 系统 ID
	 * @param sParam 参数
	 * @param sValue [输出] 获取到的参数值
	 * @param sErrMsg [输出] 错误信息
	 * @return HResult 操作结果（=0：操作正常）
	 */
	public static int OutSysGetParam(BPowerRPCThreadExecutor cExecutor,
									 String sSysID,
									 String sParam,
									 StringBuffer sValue,
			StringBuffer sErrMsg) {
		// Reads one parameter value from another system; the value is appended to sValue only on
		// success.
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_GETPARAM);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("sSysID", sSysID);

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();

			if (nResult == 0) {
				sValue.append(cResult.getItemAsString("sValue"));
			}

			// This check and the one above split on the same result, so exactly one of the two
			// branches runs.
			if (nResult != 0)
				handleErrMsg(cResult, sErrMsg);
		}
		return nResult;
	}

	/**
	 * 检测评分
	 * @param cExecutor RPC 调用器
	 * @param sParam 参数
	 * @param sErrMsg [输出] 错误信息
	 * @return HResult 操作结果
	 */
	public static int TestScore(BPowerRPCThreadExecutor cExecutor,
								String sParam,
								StringBuffer sErrMsg) {
		// Sends only the parameter text; the reply is used just for its result code and error
		// text.
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_TESTSCORE);
		cPkt.addParam("sParam", sParam);

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult != 0)
				handleErrMsg(cResult, sErrMsg);
		}
		return nResult;
	}

	/**
	 * 取待处理业务
	 * @param cExecutor RPC 调用器
	 * @param sProcName 过程名
	 * @param sParam 参数
	 * @param sErrMsg [输出] 错误信息
	 * @return HResult 操作结果
	 */
	public static int HandleEvent(BPowerRPCThreadExecutor cExecutor,
								  String sProcName, String sParam,
			StringBuffer sErrMsg) {
		// Requests pending business rows. On success the rows arrive as the binary item "cStream"
		// and are exported into the shared cursor.
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_GETHandleEvent);
		cPkt.addParam("sProcName", sProcName);
		cPkt.addParam("sParam", sParam);
		BPowerPacketItemBinary cData;

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();

			if (nResult == 0) {
				// A reply of 0 without the dataset stream becomes -2, which is distinct from the
				// 57345 transport code and the -2147467259 local-failure code.
				cData = cResult
						.getBinaryItem("cStream");
				if (cData == null)
					nResult = -2;
				else {
					// The export is built with the application context from ClientKernel and the
					// name "dataset", so ClientKernel must already hold a context before this
					// call.
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							ClientKernel.getAppContext(), "", "dataset", cPkt);
					// The static cursor is replaced only when getAsDataset returns a value above
					// -1. If it returns -1 or less, the method still returns 0 and getCursor keeps
					// the previous cursor.
					if (cData.getAsDataset(cExport, false) > -1) {
						dataset = cExport.query(null);
					}
				}
			} else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * 取检测计划模板定义
	 * @param cExecutor RPC 调用器
	 * @param sPlanName 检测计划模板名
	 * @param sPlanDefine [输出] 检测计划模板定义
	 * @param sItemDefine [输出] 检测计划参数项定义
	 * @param sErrMsg [输出] 错误信息
	 * @return HResult 操作结果（=0：操作正常）
	 */
	public static int GetTestPlan(BPowerRPCThreadExecutor cExecutor,
								  String sPlanName,
								  StringBuffer sPlanDefine,
								  StringBuffer sItemDefine,
			StringBuffer sErrMsg) {
		// Fetches a test plan template by name; on success both the plan definition and the item
		// definitions are appended to their buffers.
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_GETTESTPLAN);
		cPkt.addParam("sPlanName", sPlanName);

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				sPlanDefine.append(cResult.getItemAsString("sPlanDefine"));
				sItemDefine.append(cResult.getItemAsString("sItemDefine"));
			} else
				handleErrMsg(cResult, sErrMsg);
		}
		return nResult;
	}

	/**
	 * Same flow as HandleEvent, with a different function name: the rows go into the shared
	 * cursor, and a missing "cStream" gives -2.
	 */
	public static int GetTestScore(BPowerRPCThreadExecutor cExecutor,
								   String sProcName,
								   String sParam,
			StringBuffer sErrMsg) {
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_GETTESTSCORE);
		cPkt.addParam("sProcName", sProcName);
		cPkt.addParam("sParam", sParam);
		BPowerPacketItemBinary cData;

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();

			if (nResult == 0) {
				cData = cResult
						.getBinaryItem("cStream");
				if (cData == null)
					nResult = -2;
				else {
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							ClientKernel.getAppContext(), "", "dataset", cPkt);
					if (cData.getAsDataset(cExport, false) > -1) {
						dataset = cExport.query(null);
					}
				}
			} else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}

	/**
	 * Returns the plan list as one string in sPlanList; on failure sPlanList is left alone and
	 * sErrMsg is filled.
	 */
	public static int ListTestPlan(BPowerRPCThreadExecutor cExecutor,
								   String sParam,
								   StringBuffer sPlanList,
			StringBuffer sErrMsg) {
		int nResult;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_LISTTESTPLAN);
		cPkt.addParam("sParam", sParam);

		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;

		BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
		if (null == cResult) {
			nResult = 57345;
		} else {
			nResult = cResult.getResultItem();
			if (nResult == 0) {
				sPlanList.append(cResult.getItemAsString("sPlanList"));
			}
			else {
				handleErrMsg(cResult, sErrMsg);
			}
		}
		return nResult;
	}
}
