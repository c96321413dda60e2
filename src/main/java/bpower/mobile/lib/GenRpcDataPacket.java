/*
 * Builds one submission packet for a business step and either queues it as a background task or
 * sends it at once through an RPC executor. Callers set fields through a constructor and the
 * setters, then call rpcSaveData. That method adds each attachment file to the packet as a binary
 * stream, builds the attachment-list XML, and adds it together with the parameter XML from
 * genParam. The first attachment's position and time values are copied into fields that genParam
 * and replaceReportTime read, so genParam must run after the attachment loop. On the direct path,
 * rpc and handleErrMsg fill the caller's error buffer when the call fails.
 */
package bpower.mobile.lib;

import bpower.common.delphi.SysUtils;
import bpower.mobile.common.BPowerCode;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.rpc.BPowerRPCRequest;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GenRpcDataPacket {

	private static final String OBJ_MWM_MANAGER = "移动业务管理器";
    private static final String FN_MW_FAULTSUBMIT = "业务提交";
    /**
     * Passed to addTask as the wait value for queued submissions.
     */
    private static final int DEF_WAIT_SECONDS = 0;
    
    private String sFunc;
    private String sParam;
    private String sSetpName;
    /**
     * Holds whatever list reference the constructor or setAttach received. A null list is treated
     * by rpcSaveData as having no attachments.
     */
    private List<AttachInfor> attaList = new ArrayList<AttachInfor>();
    private String sFaultID;
    private String sEventID;
    private String sGuid;
    private boolean bTaskSubmit = false;
    /**
     * While empty, the queued task's name uses sGuid in its place.
     */
    private String sGuZhangID = "";
    
    private String sGongNengXiang;
    /**
     * Only the value "w006200" makes rpcSaveData also rewrite the 报障时间 element of sParam.
     */
    private String sCallformtype = "";
    
    private String sLuming = "";
    private String sSheshileixing = "";
    
 // 附件GPS信息数据--------------------------------------
    private String Lat = "0"; //纬度
    /**
     * These position values stay at "0" and are sent that way by genParam when there are no
     * attachments; otherwise rpcSaveData overwrites them from the first attachment.
     */
    private String Lng = "0"; //经度
	private String Mnc = "0"; //网络标识码
	private String Lac = "0"; //区域码
	private String Cid = "0"; //小区码 
	/**
	 * Filled from the first attachment and written into sParam by replaceReportTime; genParam does
	 * not emit it.
	 */
	private String Time = "";
    // end-----------------------------------------------
    
    public GenRpcDataPacket(String sfunc, String sparam, String ssetpname,
			List<AttachInfor> atta, String sfaultid, String seventID, String sguid) {
		// sCallformtype stays empty here, so the 报障时间 rewrite never runs for objects built with
		// this constructor.
		sFunc = sfunc;
	    sParam = sparam;
	    sSetpName = ssetpname;
	    attaList = atta;
	    sFaultID = sfaultid;
	    sEventID = seventID;
	    sGuid = sguid;
	}
    
    public GenRpcDataPacket(String sfunc, String sparam, String ssetpname,
			List<AttachInfor> atta, String sfaultid, String seventID, String sguid,
			String callformtype) {
		sFunc = sfunc;
	    sParam = sparam;
	    sSetpName = ssetpname;
	    attaList = atta;
	    sFaultID = sfaultid;
	    sEventID = seventID;
	    sGuid = sguid;
	    sCallformtype = callformtype;
	}

	public void setFunc(String value) {sFunc = value;}
    public void setParam(String value){sParam = value;}
    public void setAttach(List<AttachInfor> atta){ attaList = atta;}
    public void setSetpName(String value){sSetpName = value;}
    public void setFaultID(String value){sFaultID = value;}
    public void setGuZhangID(String value){sGuZhangID = value;}
    public void setEventID(String value){sEventID = value;}
    public void setGuid(String value){sGuid = value;}
    public void setTaskSubmit(boolean value){bTaskSubmit = value;}
    public void setGongNengXiang(String value) {sGongNengXiang = value;}
    public void setLuMing(String value){sLuming = value;}
    public void setSheShiLeiXing(String value){sSheshileixing = value;}
    
    /**
     * Replaces the content of every <tag>…</tag> pair in sParam with Time. The non-greedy pattern
     * treats each pair separately, so with tag 响应时间, "<响应时间>x</响应时间>" becomes "<响应时间>T</响应时间>"
     * where T is Time. If sParam has no such element it is left unchanged.
     */
    private void replaceReportTime(String tag) {
    	System.out.println(">>>>>>>> before tag is " + sParam);
		String f = "<"+tag+">";
		String e = "</"+tag+">";
		sParam = sParam.replaceAll("<"+tag+">.*?</"+tag+">", f + Time + e);
    	System.out.println(">>>>>>>> after tag is " + sParam);
    }
    
    /**
     * Wraps the request in <参数> with the IMSI, GUID and function name, then an element named after
     * sFunc. That element holds the position values, the sParam text, a fixed Flags of 0, and the
     * FaultID and EventID. Values are appended without escaping, so sParam goes in as markup, and
     * a null field appears as the text "null".
     */
    private String genParam() {
    	
    	StringBuffer sparam = new StringBuffer();
    	sparam.append("<参数>").
    	append("<IMSI>").append(ClientConst.getLoginIMSI()).append("</IMSI>").
    	append("<GUID>").append(sGuid).append("</GUID>").
    	append("<功能>").append(sFunc).append("</功能>").
    	append("<").append(sFunc).append(">").
    	 append("<Lat>").append(Lat).append("</Lat>").
         append("<Lng>").append(Lng).append("</Lng>").
    	 append("<MNC>").append(Mnc).append("</MNC>").
    	 append("<LAC>").append(Lac).append("</LAC>").
    	 append("<CellID>").append(Cid).append("</CellID>").
    	append("<sParam>").append(sParam).append("</sParam>").
	    	append("<Flags>0</Flags>").
	    	append("<FaultID>").append(sFaultID).append("</FaultID>").
	    	append("<EventID>").append(sEventID).append("</EventID>").
    	append("</").append(sFunc).append(">").
    	append("</参数>");
    	return sparam.toString();
    }

    /**
     * Returns 0 when the packet is queued or the server's result item is 0. It returns 0x80004005
     * when an attachment cannot be opened or sized, with the exception text in sErrMsg, and 57345
     * when rpc returns null. Otherwise it returns the server's non-zero result item.
     */
    public int rpcSaveData(BPowerRPCThreadExecutor cExecutor,  StringBuffer sErrMsg) {
	System.out.println("rpcSaveData");
	BPowerPacket cPkt = new BPowerPacket();
	cPkt.newFuncCall(OBJ_MWM_MANAGER, FN_MW_FAULTSUBMIT);
	int nResult; 
	
	// 填充附件列表
	StringBuffer sAttachList = new StringBuffer();
	sAttachList.append ("<附件列表>");
	FileInputStream cStream;
	int nFileSize;
	int i,icount=0;
	// With no attachments the loop is skipped, but an empty 附件列表 element is still sent.
	if (attaList!=null) icount=attaList.size();
	for (i=0; i<icount;i++ ){ 
		AttachInfor aitem = attaList.get(i);
					
		try {
		 // Stream parameters are numbered from 1, so attachment index 0 becomes pFileStream1. The
		 // size from SysUtils.FileSize is cast to int before being passed with the stream.
		 cStream = new FileInputStream(aitem.sFilePath);
		 nFileSize = (int) SysUtils.FileSize(aitem.sFilePath);
		 cPkt.addBinParam(String.format("pFileStream%s", i+1), 
				      cStream, nFileSize);
		}catch (Exception e) {
			e.printStackTrace();
			sErrMsg.append(e.toString());
			return 0x80004005; // E_FAIL
		}
		
		// 第一个附件的位置、时间信息决定了整个表单的位置、时间信息
		if (i == 0) {
			// This copy happens before the replaceReportTime calls below, so on the first pass
			// Time already holds this attachment's time.
			Lat = aitem.Lat;
			Lng = aitem.Lng;
			Mnc = aitem.Mnc;
			Lac = aitem.Lac;
			Cid = aitem.Cid;
			Time = aitem.Time;
		}
		// These rewrites run on every pass, but Time only changes at index 0, so later passes
		// write the same value again.
		if ("w006200".equals(sCallformtype))
			replaceReportTime("报障时间");
		replaceReportTime("响应时间");
        replaceReportTime("修复时间");
		// Each attachment element carries its own position and time, not the values copied from
		// the first attachment.
		sAttachList.append("<附件>")
		.append("<Lat>").append(aitem.Lat).append("</Lat>")
		.append("<Lng>").append(aitem.Lng).append("</Lng>")		
		.append("<MNC>").append(aitem.Mnc).append("</MNC>")
		.append("<LAC>").append(aitem.Lac).append("</LAC>")
		.append("<CellID>").append(aitem.Cid).append("</CellID>")
		.append("<StepName>").append(sSetpName).append("</StepName>")
		.append("<Time>").append(aitem.Time).append("</Time>")
		.append("<FileName>").append(aitem.sFileName).append("</FileName>")
		.append("<FileSize>").append(nFileSize).append("</FileSize>")
		.append("<FileType>").append(aitem.sFileType).append("</FileType>")
		.append("<Memo>").append("</Memo>")
		.append("<Flags>").append("0").append("</Flags>")
		.append("</附件>");
	}
	sAttachList.append ("</附件列表>");
	System.out.println("the attach is " + sAttachList.toString());
	// genParam is called only after the loop, so it picks up the first attachment's position
	// values.
	cPkt.addParam("sAttachList",sAttachList.toString());
	cPkt.addParam("sParam",genParam());
	
	System.out.println("the sparam is " + genParam());
    
	// Queued path: the packet goes to the kernel's task list and 0 is returned at once, whatever
	// happens to the task later.
	if (bTaskSubmit) {
            
        ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
        cPktList.add(cPkt);
        
        // Task name is sGongNengXiang, an underscore, then sGuZhangID or sGuid. The description
        // starts with a MMddHHmm timestamp, then adds sLuming, sSheshileixing and sFunc, joined by
        // underscores.
        ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(),
                String.format("%s_%s", sGongNengXiang, ("".equals(sGuZhangID) ? sGuid : sGuZhangID)),
                String.format("%s_%s_%s_%s",
                        String.format("%1$tm%1$td%1$tH%1$tM", new Date()),
                        sLuming,
                        sSheshileixing,
                        sFunc), "", DEF_WAIT_SECONDS, cPktList, true);
        nResult = 0;
    }
    else {
        BPowerRPCRequest cReq = new BPowerRPCRequest();
        cReq.Packet = cPkt;
        PublicTools.logDebug("RpcSaveData", "远程调用RpcSaveData...");
        // Direct path: the call blocks on the executor until a result packet or a failure comes
        // back.
        BPowerPacket cResult = rpc(cExecutor, cPkt, sErrMsg);
        // A null result means rpc has already put the reason into sErrMsg.
        if (cResult == null)
            nResult = 57345;
        else {
            nResult = cResult.getResultItem();
            // Any non-zero result item has its text added through handleErrMsg.
            if (nResult == 0) {
                PublicTools.logDebug("RpcSaveData", "远程调用RpcSaveData成功");
            }
            else
            	handleErrMsg(cResult, sErrMsg);
            	
        }
    }
    
    return nResult;
    }
    
    /**
     * Returns the executor's result packet, or null on failure. If remoteCall returns null, the
     * message for the request's ErrorCode is appended to sErrMsg; if it throws, the exception
     * message is appended instead.
     */
    private BPowerPacket rpc(BPowerRPCThreadExecutor cExecutor, BPowerPacket cPkt, StringBuffer sErrMsg) {
        BPowerPacket cResult = null;
        try {
            BPowerRPCRequest cRequest = new BPowerRPCRequest();
            cRequest.Packet = cPkt;
            cResult = cExecutor.remoteCall(cRequest, false, 0);
            if (cResult == null)
            	sErrMsg.append(BPowerCode.getErrorMessage(cRequest.ErrorCode));
        }
        catch (Exception e) {
        	sErrMsg.append(e.getMessage());
            PublicTools.logDebug("RpcSaveData", e.getMessage());
        }

        return cResult;
    }
    /**
     * The server's own message is appended first. The text looked up from the result code is used
     * only when the buffer is still empty, so any text the caller appended earlier also suppresses
     * it.
     */
    private void handleErrMsg(BPowerPacket result, StringBuffer sErrMsg) {
        String sMsg = result.getBPErrMsg();
        if (sMsg != null)
        	sErrMsg.append(sMsg);
        String sMsg2 = BPowerCode.getHResultMessage(result.getResultItem());
        if (sMsg2 != null)
        	if (sErrMsg.length() < 1)
        		sErrMsg.append(sMsg2);
        PublicTools.logDebug("RpcSaveData", sErrMsg.toString());
    }
}
