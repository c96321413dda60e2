/*
 * Builds remote function-call packets for one server object, covering GPS reports, position and
 * address lookups, cell-tower location data, user info and user status. Each method fills a
 * BPowerPacket with named parameters. It then either queues the packet as a background task on the
 * client kernel, or sends it synchronously through the given executor and copies named reply items
 * into caller-supplied Var or StringBuffer holders. The int result is the reply's result item, 0
 * for a queued task, or 57345 when no reply packet was obtained. Text is always appended to the
 * caller's StringBuffers, never replaced.
 */
package bpower.mobile.lib;

import bpower.common.Var;
import bpower.mobile.common.BPowerCode;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.rpc.BPowerRPCRequest;

import java.util.ArrayList;

public class MobileManager
{ 
 	/**
 	 * Server object name given to every newFuncCall; it is also the log tag. Each FN_ constant is
 	 * the function name placed in the packet, and the two report names also end the
 	 * task-description strings built below.
 	 */
 	private static final String OBJ_MOBILE_MANAGER            = "移动设备管理器";
  	public  static final String FN_MP_REPORTGPS               = "上报GPS";
  	public  static final String FN_MP_REPORTGPSLIST           = "批量上报GPS";
    private static final String FN_MP_SAVEPOS                 = "保存位置";
    private static final String FN_MP_GETPOS                  = "查询用户位置";
    private static final String FN_MP_GetUserInfo             = "取用户信息";
    private static final String FN_MP_SETUSERSTAT             = "设置状态";
    private static final String FN_MP_GETADDRESS              = "根据经纬度查位置";
    private static final String FN_MP_GETADDRESS1             = "根据经纬度查位置及路名";
    
    private static final String FN_MP_GETBSADDR               = "取基站位置描述";
    private static final String FN_MP_SAVEBSADDR              = "保存基站位置描述";
    private static final String FN_MP_GETBSLATLNG             = "取基站经纬度坐标";
    private static final String FN_MP_SAVEBSLATLNG            = "保存基站经纬度坐标";
    
    /**
     * Passed unchanged as the wait argument of every remoteCall in this class, so all calls share
     * one wait setting.
     */
    private static final int    DEF_WAIT_SECONDS              = 0; //移动设备管理器的RPC等待时间, 使用默认值
    
	/**
	 * Wraps the packet in a BPowerRPCRequest and returns the reply, or null on failure. If
	 * remoteCall returns null, the request's ErrorCode is turned into text. If it throws, the
	 * exception message is appended and logged. Only the synchronous branches of reportGps and
	 * reportGpsList use this helper; the other methods call remoteCall on the bare packet.
	 */
	private static BPowerPacket rpc(BPowerRPCThreadExecutor cExecutor, BPowerPacket cPkt, StringBuffer sErrMsg) 
	{
 		BPowerPacket cResult = null; 
 		try 
		{
            BPowerRPCRequest cRequest = new BPowerRPCRequest();
            cRequest.Packet = cPkt;
            cResult         = cExecutor.remoteCall(cRequest, false, DEF_WAIT_SECONDS);
            // The error code lives on the request object because a null reply carries nothing to
            // read.
            if(cResult == null)  sErrMsg.append(BPowerCode.getErrorMessage(cRequest.ErrorCode));
		}
		catch (Exception e) 
		{
			sErrMsg.append(e.getMessage());
			PublicTools.logDebug(OBJ_MOBILE_MANAGER, e.getMessage());
		}
		return cResult;
	}

    /**
     * Used only after a nonzero result item. Server error text is appended first. The generic text
     * for the result code is added only while the buffer is still empty, so server text, or
     * anything the caller already put in the buffer, suppresses it. The whole buffer is then
     * logged.
     */
    private static void handleErrMsg(BPowerPacket result, StringBuffer sErrMsg) 
    {
    	String sMsg;
    	sMsg = result.getBPErrMsg(); 
    	if(sMsg != null) sErrMsg.append(sMsg);
 		sMsg = BPowerCode.getHResultMessage(result.getResultItem());
 		if( (sMsg != null) && (sErrMsg.length() < 1) ) sErrMsg.append(sMsg);
		PublicTools.logDebug(OBJ_MOBILE_MANAGER, sErrMsg.toString());	
    }
  
    /**
     * With bTaskSubmit true, the packet is queued and 0 is returned at once: cExecutor is not used
     * and soutplanid stays untouched. Otherwise the call is synchronous. A null reply gives 57345
     * with error text from rpc. A nonzero item gives that code plus server text. Zero appends the
     * reply's sPlanID to soutplanid.
     */
    public static int reportGps(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID, String sParams, int nUserStatus, int nGPSStatus, boolean bTaskSubmit, String sGongNengXiang,String splanid,StringBuffer soutplanid, StringBuffer sErrMsg)
    {
    	int nResult;
    	BPowerPacket cPkt = new BPowerPacket();
    	cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_REPORTGPS);
    	cPkt.addParam("Lat", fLat);
    	cPkt.addParam("Lng", fLng);
    	cPkt.addParam("MNC", nMNC);
    	cPkt.addParam("LAC", nLAC);
    	cPkt.addParam("CellID", nCellID);
    	cPkt.addParam("sParams", sParams);
    	cPkt.addParam("UserStatus", nUserStatus);
    	cPkt.addParam("GPSStatus", nGPSStatus);
    	if(bTaskSubmit)
    	{
    		ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
    		cPktList.add(cPkt);
    		// Example: sGongNengXiang "A" and splanid "7" give the name "A_7" and the description
    		// "A_7_" followed by FN_MP_REPORTGPS. Only the generated unique ID differs between two
    		// reports for the same pair.
    		ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(), String.format("%s_%s", sGongNengXiang,splanid), String.format("%s_%s_%s", sGongNengXiang,splanid,FN_MP_REPORTGPS), "", 0, cPktList, true);
    		nResult = 0;
    	}
    	else
    	{
    	    BPowerPacket result = rpc(cExecutor, cPkt, sErrMsg);
	 		if(result == null)
				nResult = 57345;
	 		else
	 		{
	 		    nResult = result.getResultItem();
	 	 		if(nResult != 0)
	 	 			handleErrMsg(result, sErrMsg);
	 	 		else
	 		    	soutplanid.append(result.getItemAsString("sPlanID"));
	 		}
    	}
	    return nResult;
    }
	/**
	 * Queue-only overload. It never contacts the server, ignores sErrMsg and always returns 0.
	 * When BPowerObject._DEBUG is set it uses plain addTask; otherwise it calls addTaskWithFlags
	 * with the extra value 7.
	 */
	public static int reportGps(double fLat, double fLng, int nMNC, int nLAC, int nCellID, String sParams, int nUserStatus, int nGPSStatus, String sGongNengXiang,String splanid, StringBuffer sErrMsg)
    {

    	BPowerPacket cPkt = new BPowerPacket();
    	cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_REPORTGPS);
    	cPkt.addParam("Lat", fLat);
    	cPkt.addParam("Lng", fLng);
    	cPkt.addParam("MNC", nMNC);
    	cPkt.addParam("LAC", nLAC);
    	cPkt.addParam("CellID", nCellID);
    	cPkt.addParam("sParams", sParams);
    	cPkt.addParam("UserStatus", nUserStatus);
    	cPkt.addParam("GPSStatus", nGPSStatus);
    	ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
		cPktList.add(cPkt);
		if (BPowerObject._DEBUG)
		{
			ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(), String.format("%s_%s", sGongNengXiang,splanid), String.format("%s_%s_%s", sGongNengXiang,splanid,FN_MP_REPORTGPS), "", 0, cPktList, true);
		}else
		{
			ClientKernel.getKernel().addTaskWithFlags(BPowerBGTask.generateUniqueID(), String.format("%s_%s", sGongNengXiang,splanid), String.format("%s_%s_%s", sGongNengXiang,splanid,FN_MP_REPORTGPS), "", 0, cPktList, true,7);
		}
    	return 0;
    }

	/**
	 * Same two modes as the executor overload of reportGps, but with a single sParams argument. On
	 * success nothing is copied back; on failure the code and error text come from rpc or
	 * handleErrMsg.
	 */
	public static int reportGpsList(BPowerRPCThreadExecutor cExecutor,  String sParams, boolean bTaskSubmit, String sGongNengXiang,String splanid, StringBuffer sErrMsg)
    {
    	int nResult;
    	BPowerPacket cPkt = new BPowerPacket();
    	cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_REPORTGPSLIST);
    	cPkt.addParam("sParams", sParams);
    	if(bTaskSubmit)
    	{
    		ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
    		cPktList.add(cPkt);
    		ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(), String.format("%s_%s", sGongNengXiang,splanid), String.format("%s_%s_%s", sGongNengXiang,splanid,FN_MP_REPORTGPSLIST), "", 0, cPktList, true);
    		nResult = 0;
    	}
    	else
    	{
    	    BPowerPacket result = rpc(cExecutor, cPkt, sErrMsg);
	 		if(result == null)
				nResult = 57345;
	 		else
	 		{
	 		    nResult = result.getResultItem();
	 	 		if(nResult != 0)
	 	 			handleErrMsg(result, sErrMsg);
	 		}
    	}
	    return nResult;
    }
	/**
	 * Queue-only batch variant, mirroring the queue-only reportGps: the same _DEBUG switch, the
	 * same naming, always 0.
	 */
	public static int reportGpsList(String sParams, String sGongNengXiang, String splanid, StringBuffer sErrMsg)
    { 
    	BPowerPacket cPkt = new BPowerPacket();
    	cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_REPORTGPSLIST);
    	cPkt.addParam("sParams", sParams);
    	ArrayList<BPowerPacket> cPktList = new ArrayList<BPowerPacket>();
		cPktList.add(cPkt);
		if (BPowerObject._DEBUG)
		{
			ClientKernel.getKernel().addTask(BPowerBGTask.generateUniqueID(), String.format("%s_%s", sGongNengXiang,splanid), String.format("%s_%s_%s", sGongNengXiang,splanid,FN_MP_REPORTGPSLIST), "", 0, cPktList, true);
		}else
		{
			ClientKernel.getKernel().addTaskWithFlags(BPowerBGTask.generateUniqueID(), String.format("%s_%s", sGongNengXiang,splanid), String.format("%s_%s_%s", sGongNengXiang,splanid,FN_MP_REPORTGPSLIST), "", 0, cPktList, true,7);
		}
    	return 0;
    }
    /**
     * Sends the bare packet without rpc. Any exception is swallowed, so a thrown call and a null
     * reply both give 57345 and no error text reaches the caller.
     */
    public static int SavePos(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID, int nUserStatus, int nGPSStatus)
    {
    	BPowerPacket cPkt = new BPowerPacket();
    	cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_SAVEPOS);
    	cPkt.addParam("Lat", fLat);
    	cPkt.addParam("Lng", fLng);
    	cPkt.addParam("MNC", nMNC);
    	cPkt.addParam("LAC", nLAC);
    	cPkt.addParam("CellID", nCellID);
    	cPkt.addParam("UserStatus", nUserStatus);
    	cPkt.addParam("GPSStatus", nGPSStatus);
    	BPowerPacket cResult = null;
        try 
        {
    		cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
		}
		catch (Exception e) 
		{
		}
        return (cResult == null) ? 57345 : cResult.getResultItem();
	}

    /**
     * There is no try block, so an exception from remoteCall propagates to the caller. Only on
     * result 0 are all six holders overwritten; otherwise they keep their values. Strings are read
     * by item name, while Lat, Lng and UserStatus are read by the index that findItemIndex
     * returns.
     */
    public static int GetLastPos(BPowerRPCThreadExecutor cExecutor, Var<String> Mobile, Var<String> UserName, Var<Double> Lat, Var<Double> Lng, Var<Long> UserStatus, Var<String> ReportedTime)
    {
    	int nResult;
    	BPowerPacket cPkt = new BPowerPacket();
    	cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_GETPOS);
    	cPkt.addParam("Mobile", Mobile.getValue());
    	cPkt.addParam("UserName", Mobile.getValue());
    	BPowerPacket cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        if(cResult == null)
        {
            nResult = 57345;
        }
        else
        {
            nResult = cResult.getResultItem();
            if(nResult == 0)
            {
            	Mobile.setValue(cResult.getItemAsString("Mobile"));
            	UserName.setValue(cResult.getItemAsString("UserName"));
               	Lat.setValue(cResult.getItemAsDouble(cResult.findItemIndex("Lat")));
               	Lng.setValue(cResult.getItemAsDouble(cResult.findItemIndex("Lng")));
               	UserStatus.setValue(cResult.getItemAsLong(cResult.findItemIndex("UserStatus")));
               	ReportedTime.setValue(cResult.getItemAsString("ReportedTime"));
            }
        }
	    return nResult;
    }
    
    /**
     * An exception's message is appended to sErrMsg and, since the reply stays null, the result is
     * 57345. The six output buffers are filled only on result 0. When there is a reply, its error
     * text is appended whatever the result code.
     */
    public static int GetUserInfoByNo(BPowerRPCThreadExecutor cExecutor, String sUserNo, StringBuffer sUserName, StringBuffer sUserOrg, StringBuffer sPhone, StringBuffer sDuty, StringBuffer sIMEI, StringBuffer sIMSI, StringBuffer sErrMsg)
    {
    	int nResult;
    	BPowerPacket cPkt = new BPowerPacket();
    	cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_GetUserInfo);
    	cPkt.addParam("UserNo", sUserNo);
    	
    	BPowerPacket cResult = null;
        try 
        {
    		cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
		}
		catch (Exception e) 
		{
			sErrMsg.append(e.getMessage());
		}
    	if(cResult == null)
		{
			nResult = 57345;
		}
		else
		{
			nResult = cResult.getResultItem();
			if(nResult == 0)
			{
				sUserName.append(cResult.getItemAsString("UserName"));
				sUserOrg.append(cResult.getItemAsString("UserOrg"));
				sPhone.append(cResult.getItemAsString("Phone"));
				sDuty.append(cResult.getItemAsString("Duty"));
				sIMEI.append(cResult.getItemAsString("IMEI"));
				sIMSI.append(cResult.getItemAsString("IMSI"));
			}
			sErrMsg.append(cResult.getBPErrMsg());
		}
	    return nResult;
       
    }
    /**
     * Exceptions are swallowed, so any failure yields 57345 with no message. sAddress is appended
     * only when the result item is 0.
     */
    public static int GetAddress(BPowerRPCThreadExecutor cExecutor, double lat, double lng, StringBuffer sAddress)
    {
    	BPowerPacket cPkt = new BPowerPacket();
    	cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_GETADDRESS);
    	cPkt.addParam("Lat", lat);
    	cPkt.addParam("Lng", lng);
    	
    	BPowerPacket cResult = null;
        try 
        {
    		cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
		}
		catch (Exception e) 
		{
		}
		int nResult;
		if(cResult == null)
		{
			nResult = 57345;
		}
		else
		{
			nResult = cResult.getResultItem();
			if(nResult == 0)
			{
			    sAddress.append(cResult.getItemAsString("sAddress"));
			}
		}
	    return nResult;
       
    }
    /**
     * Same as GetAddress, but calls the function that also returns a road; both buffers are
     * appended only on result 0.
     */
    public static int GetAddress1(BPowerRPCThreadExecutor cExecutor, double lat, double lng, StringBuffer sAddress,StringBuffer sRoad)
    {
    	BPowerPacket cPkt = new BPowerPacket();
    	cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_GETADDRESS1);
    	cPkt.addParam("Lat", lat);
    	cPkt.addParam("Lng", lng);
    	
    	BPowerPacket cResult = null;
        try 
        {
    		cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
		}
		catch (Exception e) 
		{
		}
		int nResult;
		if(cResult == null)
		{
			nResult = 57345;
		}
		else
		{
			nResult = cResult.getResultItem();
			if(nResult == 0)
			{
			    sAddress.append(cResult.getItemAsString("sAddress"));
			    sRoad.append(cResult.getItemAsString("sRoad"));
			}
		}
	    return nResult;
       
    }  
	/**
	 * The cell is identified by the MNC, LAC and CellID triple. Exceptions are swallowed, and
	 * sAddress is appended only on result 0.
	 */
	public static int GetBSAddr(BPowerRPCThreadExecutor cExecutor, int MNC, int LAC, int CellID, StringBuffer sAddress)
    {    
    	BPowerPacket cPkt = new BPowerPacket();
    	cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_GETBSADDR);
    	cPkt.addParam("MNC", MNC);
    	cPkt.addParam("LAC", LAC);
    	cPkt.addParam("CellID", CellID);
    	
    	BPowerPacket cResult = null;
        try 
        {
    		cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
		}
		catch (Exception e) 
		{
		}
    	
		int nResult;
		if(cResult == null)
		{
			nResult = 57345;
		}
		else
		{
			nResult = cResult.getResultItem();
			if(nResult == 0)
			{
			    sAddress.append(cResult.getItemAsString("sAddress"));
			}
		}
	    return nResult;
    }     
            
	/**
	 * There is no try block, so exceptions propagate. Lat and Lng are set by index lookup only on
	 * result 0; otherwise the holders are left unchanged.
	 */
	public static int GetBSLatLng(BPowerRPCThreadExecutor cExecutor, int MNC, int LAC, int CellID, Var<Double> Lat, Var<Double> Lng)
    {    
    	BPowerPacket cPkt = new BPowerPacket();
    	cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_GETBSLATLNG);
    	cPkt.addParam("MNC", MNC);
    	cPkt.addParam("LAC", LAC);
    	cPkt.addParam("CellID", CellID);
    	
    	int nResult;
    	BPowerPacket cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        if(cResult == null)
        {
            nResult = 57345;
        }
        else
        {
            nResult = cResult.getResultItem();
            if(nResult == 0)
            {
               	Lat.setValue(cResult.getItemAsDouble(cResult.findItemIndex("Lat")));
               	Lng.setValue(cResult.getItemAsDouble(cResult.findItemIndex("Lng")));
            }
        }
        
	    return nResult;
    } 
            
	/**
	 * Write-only call with no output besides the code. Exceptions from remoteCall propagate.
	 * dwFlags is forwarded as sent.
	 */
	public static int SaveBSAddr(BPowerRPCThreadExecutor cExecutor, int MNC, int LAC, int CellID, String sAddress, long dwFlags)
    {    
	   	BPowerPacket cPkt = new BPowerPacket();
    	cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_SAVEBSADDR);
    	cPkt.addParam("MNC", MNC);
    	cPkt.addParam("LAC", LAC);
    	cPkt.addParam("CellID", CellID);
    	cPkt.addParam("sAddress", sAddress);
    	cPkt.addParam("dwFlags", dwFlags);
    	
    	BPowerPacket cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        return (cResult == null) ? 57345 : cResult.getResultItem();
    } 
    
	/**
	 * Same shape as SaveBSAddr: the coordinates and dwFlag are stored for the cell, and 57345 is
	 * returned on a null reply.
	 */
	public static int SaveBSLatLng(BPowerRPCThreadExecutor cExecutor, int nMNC, int nLAC, int nCellID, double fLat, double fLng, long dwFlag)
    {    
		BPowerPacket cPkt = new BPowerPacket();
    	cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_SAVEBSLATLNG);
    	cPkt.addParam("MNC", nMNC);
    	cPkt.addParam("LAC", nLAC);
    	cPkt.addParam("CellID", nCellID);
    	cPkt.addParam("Lat", fLat);
    	cPkt.addParam("Lng", fLng);
    	cPkt.addParam("dwFlag", dwFlag);
    	
    	BPowerPacket cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        return (cResult == null) ? 57345 : cResult.getResultItem();
    } 

	/**
	 * Packet parameters are named, so their order differs from the signature without effect. On
	 * any reply the server error text is appended, even when the result item is 0. A null reply
	 * gives 57345 with no text.
	 */
	public static int SetUserStatus(BPowerRPCThreadExecutor cExecutor, double fLat, double fLng, int nMNC, int nLAC, int nCellID, long dwStatus, StringBuffer sErrMsg)
    {    
    	BPowerPacket cPkt = new BPowerPacket();
    	cPkt.newFuncCall(OBJ_MOBILE_MANAGER, FN_MP_SETUSERSTAT);
    	cPkt.addParam("MNC", nMNC);
    	cPkt.addParam("LAC", nLAC);
    	cPkt.addParam("CellID", nCellID);
    	cPkt.addParam("Lat", fLat);
    	cPkt.addParam("Lng", fLng);
    	cPkt.addParam("dwStatus", dwStatus);
        BPowerPacket cResult = cExecutor.remoteCall(cPkt, false, DEF_WAIT_SECONDS);
        int nResult;
        if(cResult == null)
        {
            nResult = 57345;
        }
        else
        {
            nResult = cResult.getResultItem();
            sErrMsg.append(cResult.getBPErrMsg());
        }
  		return nResult;
    } 
  
}
