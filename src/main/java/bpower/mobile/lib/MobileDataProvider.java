/*
 * Fetches vehicle, person, map, image and dataset results for a mobile client, mostly through
 * remote procedure calls, and keeps each result in fields that the getters expose. Every remote
 * method follows the same path. It builds a BPowerPacket naming a module and function and adds
 * parameters. It sends the packet through rpc. On a zero result item it copies reply items into
 * fields; otherwise handleErrMsg appends server error text to the caller's StringBuffer. Fields
 * are shared across calls and never reset, so a getter shows the last call that set it, and a
 * failed call leaves earlier values in place. getGPSData and getCellData read local kernel state
 * instead of calling the server.
 */
package bpower.mobile.lib;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import bpower.common.delphi.Delphi;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerCode;
import bpower.mobile.kernel.BPowerRPCThreadExecutor;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.packet.BPowerPacketItemBinary;
import bpower.mobile.rpc.BPowerRPCRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MobileDataProvider {

	private static final int DEF_WAIT_SECONDS = 0;
	private static final String TAG_DB = "QueryDbResult";
	/**
	 * Used to build the local dataset exports in queryDb and to look up the remote function name
	 * for URL images in getDataToIStream.
	 */
	private Context m_context;
	public MobileDataProvider(Context context){
		m_context = context;
	}
	/**
	 * Set by queryDb from the reply item of the same name; it is "" when the reply lacks it.
	 */
	private String sClientParam;
	/**
	 * Wraps the packet in a request and runs it on the given executor. It returns null on any
	 * failure, after appending either the message for the request's error code or the exception
	 * message to sErrMsg. Callers treat null as result -1.
	 */
	private BPowerPacket rpc(BPowerRPCThreadExecutor cExecutor, BPowerPacket cPkt,StringBuffer sErrMsg){
		BPowerPacket cResult = null;
		try{
			BPowerRPCRequest cRequest = new BPowerRPCRequest();
			cRequest.Packet = cPkt;
			cResult = cExecutor.remoteCall(cRequest, false, 0);
			if (cResult == null){
				sErrMsg.append(BPowerCode.getErrorMessage(cRequest.ErrorCode));
			}
		} catch (Exception e){
			sErrMsg.append(e.getMessage());
			PublicTools.logDebug(TAG_DB,e.getMessage());
		}
		return cResult;
	}
	
	/**
	 * Called when the reply arrived but its result item is non-zero. The server's own message is
	 * appended first. The message derived from the result item is added only if the buffer is
	 * still empty, so a buffer that already held caller text or the server message keeps just
	 * that.
	 */
	private void handleErrMsg(BPowerPacket result,StringBuffer sErrMsg){
		String sMsg = result.getBPErrMsg();
		if (sMsg != null) {
			sErrMsg.append(sMsg);
		}
		sMsg = BPowerCode.getHResultMessage(result.getResultItem());
		if ((sMsg != null) && (sErrMsg.length()< 1)){
			sErrMsg.append(sMsg);
		}
		PublicTools.logDebug(TAG_DB,sErrMsg.toString());
	}
	private String sTitle;
	/**
	 * Cursor over the local table "ds" filled by queryDb; it stays null until an export succeeds.
	 * Rows from a second stream are appended to the same table.
	 */
	private Cursor ds;
	/**
	 * In-memory copy of the bytes read by getDataToIStream.
	 */
	private InputStream imgeStream;
	/**
	 * Map bitmap bytes from whichever of the three map methods last produced a bitmap.
	 */
	private InputStream mapStream;
	/**
	 * Cell identity copied from the current cell by getCellData.
	 */
	private long iMnc;
	private long iLac;
	private long iCid;
	private String sGetCellTime;
	/**
	 * Filled by the position methods. fDiff is set only by the two distance methods; a negative
	 * value there turns the distance line into a fixed message.
	 */
	private int nStatus;
	private double fSpeed;
	private double fDiff;
	/**
	 * Counts and raw list from getVehList or getPosVehImageToIStream.
	 */
	private int nTotal;
	private int nFree;
	private int nBusy;
	/**
	 * Lines separated by CRLF, each holding ';'-separated key=value items, as parsed in
	 * getPosVehImageToIStream.
	 */
	private String sVehList;
	/**
	 * Number of dataset streams reported by the queryDb reply; only a value above 1 makes queryDb
	 * read the second stream.
	 */
	private int nStreamCnt;
	private String sGetGpsTime;
	private double dblLat;
	private double dblLng;
	/**
	 * Eleven display lines filled by the four position methods: 0 name, 1 organisation, 2 type, 3
	 * distance, 4 position, 5 status, 6 speed, 7 direction, 8 coordinates, 9 report time, 10 local
	 * time as HH:mm. Each successful call rewrites all eleven.
	 */
	private String[] sResultContent = new String[11];
	public String getClientParam(){
		return sClientParam;
	}
	public Cursor getCursor(){
		return ds;
	}
	public InputStream getImgeStream(){
		return imgeStream;
	}
    public double getLat(){
    	return dblLat;
    }
    public double getLng(){
    	return dblLng;
    }
    public String getGpsTime(){
    	return sGetGpsTime;
    }
    public String getTitle(){
    	return sTitle;
    }
    public String getCellTime(){
    	return sGetCellTime;
    }
    public long getMnc(){
    	return iMnc;
    }
    public long getLac(){
    	return iLac;
    }
    public long getCid(){
    	return iCid;
    }
    public int getStatus(){
    	return nStatus;
    }
    public double getSpeed(){
    	return fSpeed;
    }
    public double getDiff(){
    	return fDiff;
    }
    public InputStream getMapStream(){
    	return mapStream;
    }
    public int getTotal(){
    	return nTotal;
    }
    public int getFree(){
    	return nFree;
    }
    public int getBusy(){
    	return nBusy;
    }
    public String getVehList(){
    	// Returns "" rather than null before any list call has succeeded.
    	if (sVehList == null) {
    		sVehList = "";
    	}
    	return sVehList;
    }
    public String[] getResultContent(){
    	return sResultContent;
    }
	/**
	 * These helpers supply "", 0 and 0.0 for missing items, so later code such as split never sees
	 * null from a reply field.
	 */
	private final String getItemAsString(BPowerPacket cResult,String sName){
		return cResult.getItemAsStringDefault(sName,"");
	}
	private final int getItemAsInt(BPowerPacket cResult,String sName){
		return cResult.getItemAsIntDefault(sName,0);
	}
	private final double getItemAsDouble(BPowerPacket cResult,String sName){
		return cResult.getItemAsDoubleDefault(sName,0);
	}
	/**
	 * Calls the named remote function with sParam and QryID. It exports the binary stream cStream1
	 * into the local table "ds" and, if the reply reports more than one stream, appends cStream2's
	 * rows too. Returns -1 on transport or server failure, -2 when a needed stream is missing, and
	 * otherwise the sum of the two export results.
	 */
	public int queryDb(BPowerRPCThreadExecutor cExecutor,String sModName,String sFuncName,String sParam,int QryID,StringBuffer sErrMsg) {
		System.out.println("queryDb");
		int Result = -1;
		AndroidDatasetExport cExport1;
		AndroidDatasetExport cExport2;
		int Result2 = 0;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall(sModName, sFuncName);
		cPkt.addParam("sParam", sParam);
		cPkt.addParam("QryID", QryID);
		PublicTools.logDebug(TAG_DB,"正在远程查询queryDb");
		BPowerPacket cResult = rpc(cExecutor,cPkt,sErrMsg);
		if (cResult == null){
			return -1;
		} else if (cResult.getResultItem() == 0){
			PublicTools.logDebug(TAG_DB,"远程查询queryDb成功");
			QryID = getItemAsInt(cResult, "QryID");
			nStreamCnt = getItemAsInt(cResult, "nStreamCnt");
			sTitle = getItemAsString(cResult, "sTitle");
			sClientParam = getItemAsString(cResult, "sClientParam");
			BPowerPacketItemBinary cData1 = cResult.getBinaryItem("cStream1");
			// sTitle and sClientParam are already updated at this point, even though -2 is
			// returned.
			if (cData1 == null){
				return -2;
			}
			cExport1 = new AndroidDatasetExport(m_context, "", "ds", cPkt);
            // A result above -1 means the export worked; only then is the cursor opened, so ds can
            // remain null or stale.
            Result = cData1.getAsDataset(cExport1, false);
            if (Result > -1){
               ds = cExport1.query(new String[]{"_id"});
            }
            if (nStreamCnt >1){
	            BPowerPacketItemBinary cData2 = cResult.getBinaryItem("cStream2");
	            if (cData2 == null){
	            	return -2;
	            }
				// The second stream goes into its own table "ds2" and is copied into "ds" with
				// insert-select. The existing cursor is then requeried so it sees the appended
				// rows; the requery is skipped when no cursor was opened.
				cExport2 = new AndroidDatasetExport(m_context, "", "ds2", cPkt);
	            Result2 = cData2.getAsDataset(cExport2, false);
	            if (Result2 > 0){
	            	cExport2.execSQL("insert into ds select * from ds2");
					if (Result > -1) {
						ds.requery();
					}
	            }
            }
		}else {
			handleErrMsg(cResult,sErrMsg);
		}
		// For example, 10 rows in the first stream and 5 in the second give 15. A non-zero server
		// result leaves Result at -1 and Result2 at 0, giving -1.
		return Result + Result2;
	}
	
	/**
	 * Downloads one binary item, aStream, into imgeStream. Returns -1 on failure or a non-zero
	 * server result, -2 when the item is missing, and otherwise the value getValue reports.
	 */
	public int getDataToIStream(BPowerRPCThreadExecutor cExecutor,String sModName,String sFuncName,String sKey,String sURL,
			int nWidth, int nHeight, int dwFlags, boolean isImage, StringBuffer sErrMsg) {
		int Result = -1;
			BPowerPacket cPkt = new BPowerPacket();
			cPkt.setSendFlags(2);
			// An image with dwFlags 0 always calls the function named by the string resource,
			// ignoring sFuncName. Every other case calls sFuncName.
			cPkt.newFuncCall(sModName, isImage && dwFlags==0 ? m_context.getString(R.string.law_rpc_geturlimge):sFuncName);
			// The key is sent as "sURL" for non-images and for images with flag 0, and as "sKey"
			// for images with other flags. Only images also send the requested width and height.
			if (isImage) {
					if (dwFlags == 0)
					{
						cPkt.addParam("sURL", sKey);
						cPkt.addParam("dwFlags", dwFlags);
					} else
					{
						cPkt.addParam("sKey", sKey);
						cPkt.addParam("dwFlags", dwFlags);
					}
				cPkt.addParam("nWidth", nWidth);
				cPkt.addParam("nHeight", nHeight);
			} else {
				cPkt.addParam("sURL", sKey);
			}
			PublicTools.logDebug(TAG_DB,"正在远程getDataToIStream");
			BPowerPacket cResult = rpc(cExecutor,cPkt,sErrMsg);
			if (cResult == null) {
				Result = -1;
			} else if (cResult.getResultItem() == 0) {
				PublicTools.logDebug(TAG_DB,"远程getDataToIStream成功");
				BPowerPacketItemBinary cData = cResult.getBinaryItem("aStream");
				if (cData == null) {
					Result = -2;
				} else {
					// The item is read fully into memory before being wrapped. If the read throws
					// IOException, Result stays -1, but imgeStream is still replaced with whatever
					// bytes were written.
					OutputStream cOutStm = new ByteArrayOutputStream();
					try {
						Result = cData.getValue(cOutStm);
					} catch (IOException e) {
						e.printStackTrace();
					}
					imgeStream = new ByteArrayInputStream(((ByteArrayOutputStream) cOutStm).toByteArray());
				}
			} else {
				handleErrMsg(cResult,sErrMsg);
			}
				
		return Result;
	}
	
	/**
	 * Parses the kernel's "gpsinfo1" property as key=value pairs. It returns 57345 when a check
	 * fails and 0 once state, lat and long all pass. A missing or non-integer state, or one below
	 * 1, fails. So does a lat that isn't a number or is above 360, and a long that isn't a number.
	 * dblLat may already be overwritten when the long check fails.
	 */
	public int getGPSData(String formatedate) {
		int LBSState = 57345;
		String sGPS = ClientKernel.getKernel().getMobile().getProperty("gpsinfo1");
		HashMap<String, String> cMap = Delphi.splitConnectionString(sGPS);
		String sValue = cMap.get("state");
		try {
			if (Integer.valueOf(sValue) < 1)
				return LBSState;
		}catch (NumberFormatException e) {
			return LBSState;
		}
		
		String sValue1 = cMap.get("lat");
		try {
			dblLat = Double.parseDouble(sValue1);
			if (dblLat > 360)
				return LBSState;
		}catch (Exception e) {
			return LBSState;
		}		

		String sValue2 = cMap.get("long");
		try {
			dblLng = Double.parseDouble(sValue2);
		}catch (Exception e) {
			return LBSState;
		}

		// May be null when the property has no "update" key.
		sGetGpsTime = cMap.get("update");

		LBSState = 0;
		return LBSState;
	}
	
	/**
	 * Copies the current cell's Cid, Lac and Mnc into fields and stamps the time using the system
	 * display format; it always returns 0.
	 */
	public int getCellData(String formatedate) {
		BPowerCellItem cCellItem = new BPowerCellItem();
		ClientKernel.getMobile().getCurrentCell(cCellItem);
		iCid = cCellItem.Cid;
		iLac = cCellItem.Lac;
		iMnc = cCellItem.Mnc;
		SimpleDateFormat sDF = new SimpleDateFormat(ClientKernel.getSysParams().getDisplayDateTimeFormat());
		sGetCellTime = sDF.format(new Date());
		int LBSState = 0;
		return LBSState;
	}
	/**
	 * Asks the server for one vehicle or person position, fills sResultContent, and renders a map
	 * bitmap at the returned coordinates into mapStream. Returns the bitmap's byte length, or -1
	 * on failure or when no bitmap is produced; the text lines are filled even then.
	 */
	public int getVehiclePosImageToIStream(BPowerRPCThreadExecutor cExecutor,long nWidth,long nHeight,long nScale,String sType, String sText, boolean bPerson,StringBuffer sErrMsg) {
		int Result = -1;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall("移动数据提供者", "获取车辆位置");
		cPkt.addParam("sType", sType);
		cPkt.addParam("sNum", sText);
		// A person query whose text contains a comma sends flag 3; every other query sends 0.
		if (bPerson) {
			if (sText.contains(",")) {
				cPkt.addParam("dwFlags", 3);
			} else {
				cPkt.addParam("dwFlags", 0);
			}
			
		} else {
			cPkt.addParam("dwFlags", 0);
		}
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		PublicTools.logDebug(TAG_DB,"正在远程查询getVehiclePosImageToIStream");
		BPowerPacket cResult = rpc(cExecutor,cPkt,sErrMsg);
		if (cResult == null) {
			Result = -1;
		} else if (cResult.getResultItem() == 0){
			PublicTools.logDebug(TAG_DB,"远程查询getVehiclePosImageToIStream成功");
			nStatus = getItemAsInt(cResult, "nStatus");
			fSpeed = getItemAsDouble(cResult, "fSpeed");
			String sValue = getItemAsString(cResult, "sNum");
			// With a limit of 2, "A;B;C" splits into "A" and "B;C", so everything after the first
			// ';' becomes the organisation.
			String[] sValues = sValue.split(";", 2);
			String sName ;
			String sOrg;
			String sTypeName;
			if (bPerson) {
				sName = "姓名:%s";
				sOrg = "单位:%s";
				sTypeName = "类别:%s";
			} else {
				sName = "车牌号:%s";
				sOrg = "公司:%s";
				sTypeName = "车类:%s";
			}
			// An empty name part falls back to the caller's text, e.g. a reply sNum of "" gives
			// [""] and the line shows sText.
			if (sValues.length >=1 && !"".equals(sValues[0]) ) {
				sResultContent[0] = String.format(sName, sValues[0]);
			} else {
				sResultContent[0] = String.format(sName, sText);
			}
			if (sValues.length< 2)
				sResultContent[1] = String.format(sOrg, "");
			else
				sResultContent[1] = String.format(sOrg, sValues[1]);
			sResultContent[2] = String.format(sTypeName, getItemAsString(cResult, "sType"));
			// This request carries no caller coordinates, so the distance line is always the fixed
			// message.
			sResultContent[3] = String.format("距离:%s", "无法获取本机坐标");
			sResultContent[4] = String.format("位置:%s", getItemAsString(cResult, "sPosDesc"));
			String sStatu = "";
			// Only status 0 and 1 get a label; any other value leaves the status text empty.
			if (bPerson) {
				if (nStatus == 0)
					sStatu = "空闲";
				else if (nStatus == 1)
					sStatu = "忙碌";
			} else {
				if (nStatus == 0)
					sStatu = "空车";
				else if (nStatus == 1)
					sStatu = "重车";
			}
			sResultContent[5] = String.format("状态:%s",sStatu);
			sResultContent[6] = String.format("速度:%.3f(km/h)", fSpeed);
			sResultContent[7] = String.format("方向:%s", getItemAsString(cResult, "sDir"));
			// Reply X is used as longitude and Y as latitude, both for the coordinate line and for
			// the map, which is drawn with the fixed arguments 16 and "A".
			double dlng=getItemAsDouble(cResult, "X");
			double dlat=getItemAsDouble(cResult, "Y");
			sResultContent[8] = String.format("坐标:%.6f，%.6f",dlng,dlat);
			sResultContent[9] = String.format("获取时间:%s",getItemAsString(cResult, "sReportTime"));
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			sResultContent[10] = String.format("当前位置获取时间:%s",formatter.format(new Date()));
					
			Bitmap bmp= PublicTools.getMarkImageBaiduByLngLat(String.valueOf(dlng),String.valueOf(dlat),16,"A",(int)nWidth,(int)nHeight);
			if(bmp!=null){
				byte[] tmpbyte= PublicTools.bitmap2Bytes(bmp);
				Result = tmpbyte.length;
				mapStream = new ByteArrayInputStream(tmpbyte);
			}
			
		}else {
			handleErrMsg(cResult,sErrMsg);
		}
		return Result;
	}
	
	/**
	 * Sends the caller position, cell identity, type and maximum speed, then stores the totals and
	 * the raw list. Returns 0 on success and -1 otherwise; a server error also fills sErrMsg.
	 */
	public int getVehList(BPowerRPCThreadExecutor cExecutor,double X,double Y,long nWidth,long nHeight, long nMnc, long nLac,long nCellid,String sType,double fMaxSpeed,StringBuffer sErrMsg) {
		int Result = -1;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall("移动数据提供者", "获取车辆分布列表");
		cPkt.addParam("sType", sType);
		cPkt.addParam("nWidth", nWidth);
		cPkt.addParam("nHeight", nHeight);
		cPkt.addParam("fMaxSpeed", fMaxSpeed);
		cPkt.addParam("X", X);
		cPkt.addParam("Y", Y);
		cPkt.addParam("MNC", nMnc);
		cPkt.addParam("LAC", nLac);
		cPkt.addParam("Cellid", nCellid);
	
		PublicTools.logDebug(TAG_DB,"正在远程getVehList");
		BPowerPacket cResult = rpc(cExecutor,cPkt,sErrMsg);
		if (cResult == null) {
			Result = -1;
		} else if (cResult.getResultItem() == 0) {
			PublicTools.logDebug(TAG_DB,"远程getVehList成功");
			nTotal = getItemAsInt(cResult, "nTotal");
			nFree = getItemAsInt(cResult, "nFree");
			nBusy = getItemAsInt(cResult, "nBusy");
			sVehList = getItemAsString(cResult, "sVehList");
			Result = 0;
		}else {
			handleErrMsg(cResult,sErrMsg);
		}
		return Result;
	}
	
	/**
	 * Calls the same remote function as getVehList with fMaxSpeed fixed at -1. It then plots every
	 * listed position on a map centred on X and Y and stores that map in mapStream. Returns the
	 * map's byte length, or -1.
	 */
	public int getPosVehImageToIStream(BPowerRPCThreadExecutor cExecutor,double X,double Y,long nWidth,long nHeight, long nScale, long nMnc,long nLac,long nCellid,String sType,StringBuffer sErrMsg) {
		int Result = -1;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall("移动数据提供者", "获取车辆分布列表");
		cPkt.addParam("sType", sType);
		cPkt.addParam("nWidth", nWidth);
		cPkt.addParam("nHeight", nHeight);
		cPkt.addParam("fMaxSpeed", -1);
		cPkt.addParam("X", X);
		cPkt.addParam("Y", Y);
		cPkt.addParam("MNC", nMnc);
		cPkt.addParam("LAC", nLac);
		cPkt.addParam("Cellid", nCellid);
	
		PublicTools.logDebug(TAG_DB,"正在远程getPosVehImageToIStream");
		BPowerPacket cResult = rpc(cExecutor,cPkt,sErrMsg);
		if (cResult == null) {
			Result = -1;
		} else if (cResult.getResultItem() == 0) {
			PublicTools.logDebug(TAG_DB,"远程getPosVehImageToIStream成功");
			nTotal = getItemAsInt(cResult, "nTotal");
			nFree = getItemAsInt(cResult, "nFree");
			nBusy = getItemAsInt(cResult, "nBusy");
			sVehList = getItemAsString(cResult, "sVehList");
			// each line holds "key=value" pairs separated by ';'
			String[] arrayList = sVehList.split("\r\n");
			int icount = arrayList.length;
			ArrayList<PoistionInfor> posInfor = new ArrayList<PoistionInfor>();
			for(int i=0; i<icount; i++){
				String sList = arrayList[i];
				// For example, the line "经度=116.4;纬度=39.9" yields longitude 116.4 and latitude
				// 39.9. The item searched for is the first one starting with each key.
				String[] items = sList.split(";");
				PoistionInfor point = new PoistionInfor();
				int index = PublicTools.findArrayStartString(items,"经度");
				if (index > -1) {
					String[] values = items[index].split("=");
					// A pair must split into exactly two parts, so "a=b=c" is ignored; a value
					// that isn't a number is skipped silently.
					if (values.length==2) {
						try {
							point.setLng(Double.valueOf(values[1]));
						} catch(NumberFormatException e){	
						}
					}
				}
				index = PublicTools.findArrayStartString(items,"纬度");
				if(index > -1) {
					String[] values = items[index].split("=");
					if (values.length==2) {
						try {
							point.setLat(Double.valueOf(values[1]));
						} catch(NumberFormatException e){	
						}
					}
				}
				
				// A point is plotted only when both its latitude and longitude are above zero.
				if (point.getLat() > 0 && point.getLng() > 0) {
					posInfor.add(point);
				}
			}
			Bitmap bmp = null;
			try {
				// An IOException leaves bmp null, so Result stays -1 while the counts and list are
				// already stored.
				bmp = PublicTools.getMarkImageBaiduByLngLat(posInfor,String.valueOf(X),String.valueOf(Y),16,(int)nWidth,(int)nHeight);
			} catch (IOException e) {
			}
			if(bmp!=null){
				byte[] tmpbyte= PublicTools.bitmap2Bytes(bmp);
				Result = tmpbyte.length;
				mapStream = new ByteArrayInputStream(tmpbyte);
			}
		}else {
			handleErrMsg(cResult,sErrMsg);
		}
		return Result;
	}
	
	/**
	 * Like getVehiclePosImageToIStream, but sends the caller coordinates and cell identity so the
	 * server can return a distance in fDiff. A person query uses flag 1. Returns the map's byte
	 * length or -1.
	 */
	public int getVehicleDistAndPosImageToIStream(BPowerRPCThreadExecutor cExecutor,double X,double Y,long nWidth,long nHeight, long nScale, long nMnc, long nLac,
			long nCellid,String sType, String sText, boolean bPerson,StringBuffer sErrMsg) {
		int Result = -1;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.setSendFlags(2);
		cPkt.newFuncCall("移动数据提供者", "获取车辆位置及距离");
		cPkt.addParam("sType", sType);
		cPkt.addParam("sNum", sText);
		cPkt.addParam("CallerX", X);
		cPkt.addParam("CallerY", Y);
		cPkt.addParam("MNC", nMnc);
		cPkt.addParam("LAC", nLac);
		cPkt.addParam("Cellid", nCellid);
		if (bPerson) {
			cPkt.addParam("dwFlags", 1);
		} else {
			cPkt.addParam("dwFlags", 0);
		}
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		PublicTools.logDebug(TAG_DB,"正在远程getVehicleDistAndPosImageToIStream");
		BPowerPacket cResult = rpc(cExecutor,cPkt,sErrMsg);
		if (cResult == null) {
			Result = -1;
		} else if (cResult.getResultItem() == 0) {
			PublicTools.logDebug(TAG_DB,"远程getVehicleDistAndPosImageToIStream成功");
			nStatus = getItemAsInt(cResult, "nStatus");
			fSpeed = getItemAsDouble(cResult, "fSpeed");
			fDiff = getItemAsDouble(cResult, "fDiff");
			String sValue = getItemAsString(cResult, "sNum");
			String[] sValues = sValue.split(";", 2);
			String sName ;
			String sOrg;
			String sTypeName;
			if (bPerson) {
				sName = "姓名:%s";
				sOrg = "单位:%s";
				sTypeName = "类别:%s";
			} else {
				sName = "车牌号:%s";
				sOrg = "公司:%s";
				sTypeName = "车类:%s";
			}
			// Unlike getVehiclePosImageToIStream, an empty name part is shown as empty rather than
			// replaced by the caller's text.
			sResultContent[0] = String.format(sName, sValues[0]);
			sResultContent[1] = String.format(sOrg, sValues.length < 2 ? "" : sValues[1]);
			sResultContent[2] = String.format(sTypeName, getItemAsString(cResult, "sType"));
			// A negative distance shows the fixed message; otherwise it is printed in km with
			// three decimals, e.g. 2.5 gives "2.500(km)".
			if (fDiff < 0)
				sResultContent[3] = String.format("距离:%s", "无法获取本机坐标");
			else
				sResultContent[3] = String.format("距离:%.3f(km)", fDiff);
			sResultContent[4] = String.format("位置:%s", getItemAsString(cResult, "sPosDesc"));
			String sStatu = "";
			if (bPerson) {
				if (nStatus == 0)
					sStatu = "空闲";
				else if (nStatus == 1)
					sStatu = "忙碌";
			} else {
				if (nStatus == 0)
					sStatu = "空车";
				else if (nStatus == 1)
					sStatu = "重车";
			}
			sResultContent[5] = String.format("状态:%s",sStatu);
			sResultContent[6] = String.format("速度:%.3f(km/h)", fSpeed);
			sResultContent[7] = String.format("方向:%s", getItemAsString(cResult, "sDir"));
			double dlng=getItemAsDouble(cResult, "X");
			double dlat=getItemAsDouble(cResult, "Y");
			sResultContent[8] = String.format("坐标:%.6f，%.6f",dlng,dlat);
			sResultContent[9] = String.format("获取时间:%s",getItemAsString(cResult, "sReportTime"));
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			sResultContent[10] = String.format("当前位置获取时间:%s",formatter.format(new Date()));
					
			Bitmap bmp= PublicTools.getMarkImageBaiduByLngLat(String.valueOf(dlng),String.valueOf(dlat),16,"A",(int)nWidth,(int)nHeight);
			if(bmp!=null){
				byte[] tmpbyte= PublicTools.bitmap2Bytes(bmp);
				Result = tmpbyte.length;
				mapStream = new ByteArrayInputStream(tmpbyte);
			}
			
		}else {
			handleErrMsg(cResult,sErrMsg);
		}
		return Result;
	}
	
	/**
	 * Same request and text lines as getVehicleDistAndPosImageToIStream, without setSendFlags and
	 * without a map. Returns 0 on success and -1 otherwise.
	 */
	public int getVehiclePosDist(BPowerRPCThreadExecutor cExecutor,double X,double Y,long nMnc, long nLac,long nCellid,String sType, String sText, boolean bPerson,StringBuffer sErrMsg) {
		int Result = -1;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall("移动数据提供者", "获取车辆位置及距离");
		cPkt.addParam("sType", sType);
		cPkt.addParam("sNum", sText);
		cPkt.addParam("CallerX", X);
		cPkt.addParam("CallerY", Y);
		cPkt.addParam("MNC", nMnc);
		cPkt.addParam("LAC", nLac);
		cPkt.addParam("Cellid", nCellid);
		if (bPerson) {
			cPkt.addParam("dwFlags", 1);
		} else {
			cPkt.addParam("dwFlags", 0);
		}
		BPowerRPCRequest cReq = new BPowerRPCRequest();
		cReq.Packet = cPkt;
		PublicTools.logDebug(TAG_DB,"正在远程getVehiclePosDist");
		BPowerPacket cResult = rpc(cExecutor,cPkt,sErrMsg);
		if (cResult == null) {
			Result = -1;
		} else if (cResult.getResultItem() == 0) {
			PublicTools.logDebug(TAG_DB, "远程getVehiclePosDist成功");
			nStatus = getItemAsInt(cResult, "nStatus");
			fSpeed = getItemAsDouble(cResult, "fSpeed");
			fDiff = getItemAsDouble(cResult, "fDiff");
			String sValue = getItemAsString(cResult,"sNum");
			String[] sValues = sValue.split(";", 2);
			String sName ;
			String sOrg;
			String sTypeName;
			if (bPerson) {
				sName = "姓名:%s";
				sOrg = "单位:%s";
				sTypeName = "类别:%s";
			} else {
				sName = "车牌号:%s";
				sOrg = "公司:%s";
				sTypeName = "车类:%s";
			}
			sResultContent[0] = String.format(sName, sValues[0]);
			sResultContent[1] = String.format(sOrg, sValues.length < 2 ? "" : sValues[1]);
			sResultContent[2] = String.format(sTypeName, getItemAsString(cResult, "sType"));
			if (fDiff < 0)
				sResultContent[3] = String.format("距离:%s", "无法获取本机坐标");
			else
				sResultContent[3] = String.format("距离:%.3f(km)", fDiff);
			sResultContent[4] = String.format("位置:%s", getItemAsString(cResult, "sPosDesc"));
			String sStatu = "";
			if (bPerson) {
				if (nStatus == 0)
					sStatu = "空闲";
				else if (nStatus == 1)
					sStatu = "忙碌";
			} else {
				if (nStatus == 0)
					sStatu = "空车";
				else if (nStatus == 1)
					sStatu = "重车";
			}
			sResultContent[5] = String.format("状态:%s",sStatu);
			sResultContent[6] = String.format("速度:%.3f(km/h)", fSpeed);
			sResultContent[7] = String.format("方向:%s", getItemAsString(cResult, "sDir"));
			sResultContent[8] = String.format("坐标:%.6f，%.6f",getItemAsDouble(cResult, "X"),getItemAsDouble(cResult, "Y"));
			sResultContent[9] = String.format("获取时间:%s",getItemAsString(cResult, "sReportTime"));
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			sResultContent[10] = String.format("当前位置获取时间:%s",formatter.format(new Date()));
			Result = 0;
		}else {
			handleErrMsg(cResult,sErrMsg);
		}
		return Result;
	}
	
	
	/**
	 * Fetches one position without caller coordinates and fills the eleven text lines, with the
	 * distance line fixed; returns 0 on success and -1 otherwise.
	 */
	public int getVehiclePos(BPowerRPCThreadExecutor cExecutor, String sType, String sText, boolean bPerson,StringBuffer sErrMsg) {
		int Result = -1;
		BPowerPacket cPkt = new BPowerPacket();
		cPkt.newFuncCall("移动数据提供者", "获取车辆位置");
		cPkt.addParam("sType", sType);
		cPkt.addParam("sNum", sText);
		if (bPerson) {
			cPkt.addParam("dwFlags", 1);
		} else {
			cPkt.addParam("dwFlags", 0);
		}
		BPowerRPCRequest cReq = new BPowerRPCRequest();

		cReq.Packet = cPkt;
		PublicTools.logDebug(TAG_DB,"正在远程getVehiclePos");
		BPowerPacket cResult = rpc(cExecutor,cPkt,sErrMsg);
		if (cResult == null) {
			Result = -1;
		} else if (cResult.getResultItem() == 0){
			PublicTools.logDebug(TAG_DB,"远程getVehiclePos成功");
			nStatus = getItemAsInt(cResult, "nStatus");
			fSpeed = getItemAsDouble(cResult, "fSpeed");
			// The reply helper returns "" for a missing sNum, so the split yields at least one
			// element and index 0 is always present.
			String[] sValues = getItemAsString(cResult, "sNum").split(";", 2);
			String sName ;
			String sOrg;
			String sTypeName;
			if (bPerson) {
				sName = "姓名:%s";
				sOrg = "单位:%s";
				sTypeName = "类别:%s";
			} else {
				sName = "车牌号:%s";
				sOrg = "公司:%s";
				sTypeName = "车类:%s";
			}
			sResultContent[0] = String.format(sName, sValues[0]);
			sResultContent[1] = String.format(sOrg, sValues.length < 2 ? "" : sValues[1]);
			sResultContent[2] = String.format(sTypeName, getItemAsString(cResult, "sType"));
			sResultContent[3] = String.format("距离:%s", "无法获取本机坐标");
			sResultContent[4] = String.format("位置:%s", getItemAsString(cResult, "sPosDesc"));
			String sStatu = "";
			if (bPerson) {
				if (nStatus == 0)
					sStatu = "空闲";
				else if (nStatus == 1)
					sStatu = "忙碌";
			} else {
				if (nStatus == 0)
					sStatu = "空车";
				else if (nStatus == 1)
					sStatu = "重车";
			}
			sResultContent[5] = String.format("状态:%s",sStatu);
			sResultContent[6] = String.format("速度:%.3f(km/h)", fSpeed);
			sResultContent[7] = String.format("方向:%s", getItemAsString(cResult, "sDir"));
			sResultContent[8] = String.format("坐标:%.6f，%.6f",getItemAsDouble(cResult, "X"),getItemAsDouble(cResult, "Y"));
			sResultContent[9] = String.format("获取时间:%s",getItemAsString(cResult, "sReportTime"));
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			sResultContent[10] = String.format("当前位置获取时间:%s",formatter.format(new Date()));
			Result = 0;
		}else {
			handleErrMsg(cResult,sErrMsg);
		}
		return Result;
	}
}
