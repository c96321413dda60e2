package bpower.mobile.w006200_report;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.GenRpcDataPacket;
import bpower.mobile.lib.MobileManager;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;
import java.util.List;

/**
 * 故障报修：故障提交页面
 *
 */
public class C001_ReportActivity extends BPowerRPCActivity  implements
AdapterView.OnItemSelectedListener, View.OnClickListener, PullToRefreshListView.OnRefreshListener  {


	/**
	 * Runs one remote operation on a worker thread, selected by callId. Progress is posted with
	 * what = callId + 100 and flag 1, results with flag 0, failures with -1. Cancellation posts
	 * what = 100 and returns -1.
	 */
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor{
		
		// 地图标注位置及标题
		private String lat;
		/**
		 * Only case 7 uses these, and only outside debug mode, where they are passed unchanged.
		 */
		private String lng;
		private String title;
		
		/**
		 * When true, a zero return is reported as a background submission rather than a finished
		 * upload.
		 */
		private boolean bTaskSubmit = false;
		/**
		 * Values 1 to 10 select a branch. Any other value sends nothing and returns 0.
		 */
		private int callId = 0;
		
		/**
		 * Returns 0 in every case except cancellation. Exceptions from any branch, including
		 * number parsing, are reported as a failure message.
		 */
		@Override
		protected int internalRun() {
			try{
				switch(callId){
				case 1: {
					// 查询照片分辨率、提交方式及地址等参数
					if(null == ClientKernel.getKernel()) break;
					
					// 获取照片分辨率参数
					PublicTools.logDebug("派单", "正在查询照片分辨率...");
					sendUserMessage(callId + 100, "正在查询照片分辨率...", 1, 0);
					
					try{
						// A missing or non-numeric per-user value resets both dimensions to 0, so
						// the global setting below is tried.
						m_width  = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr(C001_ReportActivity.this.getString(R.string.c001_photox)));
						m_height = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr(C001_ReportActivity.this.getString(R.string.c001_photoy)));
					}
					catch(Exception ex){
						m_width = 0;
						m_height= 0;
					}
					// If either dimension is 0, the global "WxH" setting is used. A null or
					// one-character value gives 480x640. "800x600" gives k=3, width 800 and height
					// 600, and both are cached in the user properties so the next run reads them
					// directly. With no 'x' after the first character, both stay 0. Non-numeric
					// parts throw into the outer catch, and no result is sent.
					if(0 == m_width || 0 == m_height){
						String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.照片分辨率");
						// 格式如 200x200
						if(null == sParam || sParam.length() <= 1){
							m_width  = 480;
							m_height = 640;
						}
						else{
							int k = sParam.indexOf('x');
							if(k > 0){
								m_width  = Integer.valueOf(sParam.substring(0,k));
								m_height = Integer.valueOf(sParam.substring(k + 1));
								ClientKernel.getKernel().setUserPropertyStr(C001_ReportActivity.this.getString(R.string.c001_photox), String.valueOf(m_width));
								ClientKernel.getKernel().setUserPropertyStr(C001_ReportActivity.this.getString(R.string.c001_photoy), String.valueOf(m_height));
							}
						}
					}
					
                    // 压缩质量
					try{
						String svalue = ClientKernel.getKernel().getUserPropertyStr("全局参数.压缩质量");
						// Both a missing and a non-numeric value give quality 60.
						m_quality = Integer.valueOf(null == svalue ? "60" : svalue);
					}
					catch(Exception ex){
						m_quality = 60;
					}
					
					m_submittype = ClientKernel.getKernel().getUserPropertyStr("全局参数.提交方式");
					if(null == m_submittype){
						m_submittype = "1";
					}
					
					// 地址获取设置参数
					m_getaddresstype = ClientConst.getAddressType(true);
					// The address type defaults to "1". For w009141 the server lookup below runs
					// only when it is "0".
					if(null == m_getaddresstype){
						m_getaddresstype = "1";
					}
					
					m_getshowmaptype = ClientConst.getShowMapType(true);
					if(null == m_getshowmaptype){
						m_getshowmaptype = "0";
					}
					
					String[] sParamList = null;
					StringBuffer sAddress = new StringBuffer();
					StringBuffer sRoad = new StringBuffer();
					// The default list starts with ';', so splitting gives an empty first entry:
					// six items, "" followed by 标段1 to 标段5. An empty configured string leaves
					// sParamList null.
					if("w006221".equals(callformtype)){
						// 公交设施标段清单
						PublicTools.logDebug("派单", "正在查询标段清单...");
						sendUserMessage(callId + 100, "正在查询标段清单...", 1, 0);
						
						String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.公交设施标段清单");
						if(null == sParam)
							sParam = ";标段1;标段2;标段3;标段4;标段5";
						if(null != sParam && !"".equals(sParam)){
							sParamList = sParam.split(";");
						}
					}
					else
						if ("w006211".equals(callformtype)){
							// 道路标段清单
							PublicTools.logDebug("派单", "正在查询标段清单...");
							sendUserMessage(callId + 100, "正在查询标段清单...", 1, 0);
							
							String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.道路标段清单");
							if(null == sParam)
								sParam = ";标段1;标段2;标段3;标段4;标段5";
							if(null != sParam && !"".equals(sParam)){
								sParamList = sParam.split(";");
							}
						}
					else if("w006201".equals(callformtype)){
						// 标段清单
						PublicTools.logDebug("派单", "正在查询标段清单...");
						sendUserMessage(callId + 100, "正在查询标段清单...", 1, 0);
						
						String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.标段清单");
						if(null == sParam)
							sParam = ";标段1;标段2;标段3;标段4;标段5";
						if(null != sParam && !"".equals(sParam)){
							sParamList = sParam.split(";");
						}
					}
					else if("w006200".equals(callformtype) || 
							"w006219".equals(callformtype) ||
							"w006229".equals(callformtype) ||
							("w009141".equals(callformtype) && "0".equals(m_getaddresstype))){
						PublicTools.logDebug("报障", "正在从服务器获取地址...");
						sendUserMessage(callId + 100, "正在从服务器获取地址...", 1, 0);
						
						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();

						double dblLat = 0;
						double dblLng = 0;
						
						int iCid = 0;
						int iLac = 0;
						int iMnc = 0;
						
						// flag 0 means look up by coordinates and 1 means look up by cell id.
						// Either coordinate being exactly 0 counts as no fix. The freshly built
						// cell item always passes the null test, so flag becomes 1 whenever a
						// coordinate is 0.
						int flag = 0;
						if (m_bCancel) {
							sendUserMessage(100,
									"从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						
						if((ClientKernel.getMobile().getGPSInfo(cGPSInfo)) && (null != cGPSInfo) ){
							dblLat = cGPSInfo.Latitude;
							dblLng = cGPSInfo.Longitude;
							m_servertime = cGPSInfo.GPSTimeStr;
							flag = 0;
						}
						if(0 == dblLat || 0 == dblLng){
							BPowerCellItem cCellItem = new BPowerCellItem();
							ClientKernel.getMobile().getCurrentCell(cCellItem);
							if(null != cCellItem){
								iCid = cCellItem.Cid;
								iLac = cCellItem.Lac;
								iMnc = cCellItem.Mnc;
								flag = 1;
							}
						}
						
						if (m_bCancel) {
							sendUserMessage(100,
									"从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						sendUserMessage(callId + 100, "正在获取标段...", 1, 0);
						// The column indexes read below follow this select list: 3 is 编号 and 5 is
						// 用户类型. The IMSI has its single quotes doubled so it stays inside the
						// literal. At most one row is kept.
						String sql = 
							String.format("select a.序号,a.辖区,a.IMSI,b.编号,b.标段名称,"+
									"a.用户类型 " +
								"from 移动设备用户列表 a " +
								"join 道路标段 b on a.道路标段电脑编号=b.道路标段电脑编号 " +
								"where (a.IMSI='%s')",
								String.valueOf(ClientConst.getLoginIMSI()).replace("'", "''"));
						AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(),"","移动设备用户列表",null);
						BPowerQueryParam cQryParam   = new BPowerQueryParam(cExport);
						cQryParam.SQL         = sql;
						cQryParam.ReleaseType = 1;
						cQryParam.MaxRows = 1;
						
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						// Only a positive row count is taken as a hit. Zero or a negative result
						// falls back to a query that reads the user type alone, which sits at
						// column 3 in that select list.
						if(remoteQuery(cQryParam, 30) > 0){
							// 查询到用户所在的标段
							Cursor cur = cExport.query(null);
							cur.moveToFirst();
							m_sbiaoduan = cur.getString(3);
							m_syonghuleixing = cur.getString(5);
						}else{
							sql = 
								String.format("select a.序号,a.辖区,a.IMSI,a.用户类型 " +
									"from 移动设备用户列表 a " +
									"where (a.IMSI='%s')",
									String.valueOf(ClientConst.getLoginIMSI()).replace("'", "''"));
							AndroidDatasetExport cExport1 = new AndroidDatasetExport(ClientKernel.getAppContext(),"","移动设备用户列表",null);
							BPowerQueryParam cQryParam1   = new BPowerQueryParam(cExport1);
							cQryParam1.SQL         = sql;
							cQryParam1.ReleaseType = 1;
							cQryParam1.MaxRows = 1;
							if (m_bCancel) {
								sendUserMessage(100, "", 0, 0);
								return -1;
							}
							if(remoteQuery(cQryParam1, 30) > 0){
								Cursor cur = cExport1.query(null);
								cur.moveToFirst();
								m_syonghuleixing = cur.getString(3);
							}
						}

						if (m_bCancel) {
							sendUserMessage(100,
									"从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						
						sendUserMessage(callId + 100, "准备查询道路信息...", 1, 0);
						
						switch(flag){
						case 0:
							// 从服务器获取地址信息
							if(0 == MobileManager.GetAddress1(this, dblLat, dblLng, sAddress, sRoad)){
								sendUserMessage(callId + 100, "查询道路信息成功...", 1, 0);
							}
							else {
								// This is set only when the coordinate lookup fails. The result of
								// the cell-id lookup is not checked.
								isReadyNotByAdd = true;
								sendUserMessage(callId + 100, "查询道路信息失败，可能为网络原因...", 1, 0);
							}
							break;
						case 1:
							// 根据基站号到服务器获取地址
							MobileManager.GetBSAddr(this,iMnc, iLac, iCid, sAddress);
							break;
						}
						if (m_bCancel) {
							sendUserMessage(100,
									"从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
					}
					
					// The form type decides the result. Section-list forms get the split array, or
					// null if the configured list was empty. Address forms get "address!@!road".
					// Both buffers are always non-null, so address forms always get the joined
					// form, even "!@!" when nothing was found. Any other form type sends null.
					Object o = null;
					if("w006201".equals(callformtype)
							|| "w006211".equals(callformtype) 
							|| "w006221".equals(callformtype)){
						if(null != sParamList)
							o = sParamList;
					}
					else if ("w006200".equals(callformtype)
						|| "w006219".equals(callformtype)
						|| "w006229".equals(callformtype)
						|| "w009141".equals(callformtype)){
						if(null != sAddress && null != sRoad){
							o=sAddress.toString() + "!@!" + sRoad.toString();
						}
						else if(null != sAddress){
							o=sAddress.toString();
						}
					}
					sendUserMessage(callId + 100, o, 0, 0);
					break;
				}
				case 2: {
					// 保存报障数据
					PublicTools.logDebug("报障", "正在保存报障数据...");
					sendUserMessage(callId + 100, "正在保存报障数据...", 1, 0);
					System.out.println("the m_data is " + m_data);
					GenRpcDataPacket rpcdata = new GenRpcDataPacket(
								"故障报修", m_data, "报障",
								null,"", "",
								m_guid,
								callformtype);
					// Attachments are added only when the list has been set, and the same rule
					// applies in case 3.
					if(attaList!=null)
						rpcdata.setAttach(attaList);
					StringBuffer sErrMsg = new StringBuffer();
					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					rpcdata.setTaskSubmit(bTaskSubmit);
					rpcdata.setGongNengXiang(callformtype);
					rpcdata.setGuZhangID("");
					rpcdata.setLuMing(getXmlSubString("故障地点"));
					rpcdata.setSheShiLeiXing(getXmlSubString("设施类别"));
					int ret = rpcdata.rpcSaveData(this, sErrMsg);
					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					if (ret == 0) {
						if (bTaskSubmit) {
							PublicTools.logDebug("报障", "已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态");
							sendUserMessage(callId + 100, "已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态", 0, 0);
						} else {
							PublicTools.logDebug("报障","故障报修信息已成功提交至服务器!");
							sendUserMessage(callId + 100, "故障报修信息已成功提交至服务器!", 0, 0);
						}
					} else {
						PublicTools.logDebug("报障",
								String.format("保存故障报修数据失败，原因：%s", sErrMsg.toString()));
						sendUserMessage(callId + 100, String.format(
								"保存故障报修数据失败，原因：%s", sErrMsg.toString()),
								-1, 0);
					}
					break;
				}
				case 3: {
					// 保存派单等环节数据
					StringBuffer sErrMsg = new StringBuffer();
					String stepname = "";
					String sFuncName = "";
					// A false bResponse always means return (退回), whatever the form. A form not
					// listed here leaves both names empty, and the packet is still sent with them.
					// Forms 207, 217 and 227 share step 修复 with repair but use function 反馈处理.
					if(bResponse){
						if("w006201".equals(callformtype)||"w006211".equals(callformtype)||"w006221".equals(callformtype)){
							stepname = "派单";
							sFuncName = "故障分派";
						}
						else if("w006202".equals(callformtype) || "w006212".equals(callformtype) || "w006222".equals(callformtype) || "w009142".equals(callformtype)){
							stepname = "接障";
							sFuncName = "接障处理";
						}
						else if("w006203".equals(callformtype)||"w006213".equals(callformtype)||"w006223".equals(callformtype)||"w009143".equals(callformtype)){
							stepname = "响应";
							sFuncName = "故障响应";
						}
						else if("w006204".equals(callformtype)||"w006214".equals(callformtype)||"w006224".equals(callformtype)||"w009144".equals(callformtype)){
							stepname = "修复";
							sFuncName = "故障修复";
						}
						else if("w006205".equals(callformtype)||"w006215".equals(callformtype)||"w006225".equals(callformtype)){
							stepname = "验收";
							sFuncName = "故障验收";
						}
						else if("w006207".equals(callformtype)||"w006217".equals(callformtype)||"w006227".equals(callformtype)){
							stepname = "修复";
							sFuncName = "反馈处理";
						}
						else if("w006310".equals(callformtype)){
							stepname = "核查";
							sFuncName = "核查处理";
						}
					}
					else {
						stepname = "退回";
						sFuncName = "故障退回";
					}

					PublicTools.logDebug(sFuncName, String.format("正在保存%s数据...",sFuncName));
					sendUserMessage(callId + 100, String.format("正在保存%s数据...",sFuncName), 1, 0);
					
					int iret = -1;
					
					try{
						String faultNum = "";
						String faultId = "";
						String eventId = "";
						String faultRoad = "";
						String type = "";
						// Each entry looks like "key":"value". Quotes are stripped in the shared
						// array itself, so later passes see unquoted keys. Only entries holding a
						// colon are used, and the value ends at the next colon. For example
						// "\"故障编号\":\"F01\"" becomes 故障编号:F01, giving faultNum "F01". Matching is
						// by prefix, so any key starting with "id" or "_id" fills faultId.
						for(int i=0;i<QueryData.length;i++){
							QueryData[i] = QueryData[i].replace("\"", "");
							String temp[] = QueryData[i].split(":");
							if(temp.length>1)
								if(QueryData[i].startsWith("故障编号"))
									faultNum = temp[1];
								else if (QueryData[i].startsWith("id") || QueryData[i].startsWith("_id"))
									faultId = temp[1];
								else if (QueryData[i].startsWith("事件id"))
									eventId = temp[1];
								else if (QueryData[i].startsWith("故障路名"))
									faultRoad = temp[1];
								else if (QueryData[i].startsWith("设施类型"))
									type = temp[1];
						}
						
						GenRpcDataPacket rpcdata = new GenRpcDataPacket(
									sFuncName, genParams_Dispatch(false), stepname, null, faultId, eventId, m_guid);
						if(attaList!=null)
							rpcdata.setAttach(attaList);
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消", 0, 0);
							return -1;
						}
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消", 0, 0);
							return -1;
						}
						rpcdata.setTaskSubmit(bTaskSubmit);
						rpcdata.setGongNengXiang(callformtype);
						rpcdata.setGuZhangID(faultNum);
						rpcdata.setLuMing(faultRoad);
						rpcdata.setSheShiLeiXing(type);
						iret = rpcdata.rpcSaveData(this, sErrMsg);
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消", 0, 0);
							return -1;
						}
					} catch (Exception ex) {
						// 保存数据失败
						if (BPowerObject._DEBUG) {
							ClientConst.logMsg(String.format("%s:保存%s数据失败，原因：%s", sFuncName, sFuncName,
									sErrMsg.toString()));
						}
					}

					if (iret == 0) {
						if (bTaskSubmit) {
							PublicTools.logDebug(sFuncName,"已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态");
							sendUserMessage(callId + 100, "已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态", 0, 0);
						} else {
							PublicTools.logDebug(sFuncName, String.format("%s信息已成功提交至服务器!", sFuncName));
							sendUserMessage(callId + 100, String.format(
									"%s信息已成功提交至服务器!", sFuncName), 0, 0);
						}
					} else {
						PublicTools.logDebug(sFuncName,
								String.format("保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()));
						sendUserMessage(callId + 100, String.format(
										"保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()),
										-1, 0);
					}
					break;
				}
				case 4: {
					// 获取附件数
					System.out.println("case 4");
					if(null == ClientKernel.getKernel()) break;

					String attachID = "";
					// Case 4 matches 事件id and 事件编号 with their quotes still on, so it relies on
					// entries that case 3 or 6 has not stripped yet. The first matching entry
					// wins. An entry with no colon part throws, and the outer catch reports it. If
					// nothing matches, the query runs with 事件id=''.
					for(int i=0;i<QueryData.length;i++){
						System.out.println("the qrydata is "+QueryData[i]);
						if(QueryData[i].startsWith("\"事件id\"")){
							attachID = QueryData[i].split(":")[1].replace("\"", "");
							break;
						}
						if(QueryData[i].startsWith("\"事件编号\"")){
							attachID = QueryData[i].split(":")[1].replace("\"", "");
							break;
						}
						if(QueryData[i].startsWith("_id")){
							attachID = QueryData[i].split(":")[1].replace("\"", "");
							break;
						}
					}
					PublicTools.logDebug("派单", "正在获取附件数量...");
					sendUserMessage(callId + 100, "正在获取附件数量...", 1, 0);
					StringBuffer sParam = new StringBuffer();
					sParam.append(
							"select 存放位置,环节,事件id from 事件附件台帐").append(
							" where (事件id='").append(attachID.replace("'", "''")).append("') ");
					AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(),"","安全设施故障",null);
					BPowerQueryParam cQryParam   = new BPowerQueryParam(cExport);
					System.out.println("sparam is " + sParam.toString());
					cQryParam.SQL         = sParam.toString(); 
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100, "附件查询已被您取消", 0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 30);
					if (m_bCancel) {
						sendUserMessage(100, "附件查询已被您取消", 0, 0);
						return -1;
					}
					// A count of 0 still sends a cursor, which gives an empty list. Only a
					// negative count is reported as a failure.
					if(icount > -1){
						Cursor cursor = cExport.query(new String[]{"_id"});
						sendUserMessage(callId + 100, cursor, 0, 0);
					}
					else{
						PublicTools.logDebug("派单", String.format("获取附件数量失败，原因：%s", cQryParam.ErrMsg));
						sendUserMessage(callId + 100, String.format("获取附件数量失败，原因：%s", cQryParam.ErrMsg), -1, 0);
					}
					break;
				}
				case 5: {
					if(null == ClientKernel.getKernel()) break;

					// 获取公交站点信息
					PublicTools.logDebug("报障", "正在获取公交站点信息...");
					sendUserMessage(callId + 100, "正在获取公交站点信息...", 1, 0);
					StringBuffer sParam = new StringBuffer();
					BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
					double lng=0,lat=0;
					if(ClientKernel.getMobile().getGPSInfo(cGPSInfo)){
						lng = cGPSInfo.Longitude;
						lat = cGPSInfo.Latitude;
					}
					sParam.append(
							"select 站点流水号,站点名称,站点编号,路名,方位,相对位置,类型,形式 from 公交站点信息");
					// The GPS position selects a bounding box if either coordinate is in (0,360).
					// Otherwise the stops are filtered by the district chosen in the spinner, with
					// quotes doubled.
					if((lng > 0 && lng < 360) || (lat>0&&lat<360)){
						sParam.append(
						" where (经度>%s and 经度<%s) and (纬度>%s and 纬度<%s)");
					}
					else{				
							sParam.append(" where (行政区='").append(
								String.valueOf(getSpText(R.id.c001_spyijiquyu)).replace("'", "''")).append("')");
					}
					AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel.getAppContext(),"","公交站点信息",null);
					BPowerQueryParam cQryParam   = new BPowerQueryParam(cExport);
					if(ClientKernel.getMobile().getGPSInfo(cGPSInfo)){
						lng = cGPSInfo.Longitude;
						lat = cGPSInfo.Latitude;
					}
					String sql = sParam.toString();
					// GPS is read again here, but the WHERE form was already fixed by the first
					// read. Each bound is the position plus or minus 0.002248. For example, lng
					// 114.0 gives roughly 113.997752 to 114.002248.
					if((lng > 0 && lng < 360) || (lat>0&&lat<360)){ 
						sql = String.format(sParam.toString(),
								String.valueOf(lng - 0.002248),String.valueOf(0.002248+lng),String.valueOf(lat - 0.002248),String.valueOf(0.002248+cGPSInfo.Latitude));
					}
					cQryParam.SQL         = sql;
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100,
								"获取公交站点信息已被您取消", 0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 30);
					if (m_bCancel) {
						sendUserMessage(100,
								"获取公交站点信息已被您取消", 0, 0);
						return -1;
					}
					if(icount > -1){
						Cursor cursor = cExport.query(new String[]{"_id"});
						sendUserMessage(callId + 100, cursor, 0, 0);
					}
					else{
						PublicTools.logDebug("报障", String.format("获取公交站点信息失败，原因：%s", cQryParam.ErrMsg));
						sendUserMessage(callId + 100, String.format("获取公交站点信息失败，原因：%s", cQryParam.ErrMsg), -1, 0);
					}
					break;
				}
				case 6: {
					// 保存故障办结数据
					String sFuncName = "故障办结";

					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					
					String faultNum = "";
					String faultId  = "";
					// Unlike case 3, there is no length check here, so a listed key without a
					// value throws into the outer catch. Only keys starting with "id" fill
					// faultId, not "_id".
					for(int i=0;i<QueryData.length;i++){
						QueryData[i] = QueryData[i].replace("\"", "");
						String temp[] = QueryData[i].split(":");
						if(QueryData[i].startsWith("故障编号"))
							faultNum = temp[1];
						else if (QueryData[i].startsWith("id"))
							faultId = temp[1];
						else if (QueryData[i].startsWith("事件id")) {
							String eventId = temp[1];
						}
						else if (QueryData[i].startsWith("故障路名")) {
							String faultRoad = temp[1];
						}
						else if (QueryData[i].startsWith("设施类型")) {
							String type = temp[1];
						}
					}
					
					StringBuffer sErrMsg = new StringBuffer();
					
					// The finish call builds its parameters with genParams_Dispatch(true), whereas
					// step saves in case 3 use false.
					int ret = MobileWorkManager.FaultFinish(this, genParams_Dispatch(true), faultId,
							bTaskSubmit, callformtype, faultNum, sErrMsg);
					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					if (ret == 0) {
						if (bTaskSubmit) {
							PublicTools.logDebug(sFuncName, String.format(
									"%s信息已开始后台提交至服务器, 可使用\"后台传输管理\"功能查看管理其状态",sFuncName));
							sendUserMessage(
									callId + 100,
									String.format(
											"%s信息已开始后台提交至服务器, 可使用\"后台传输管理\"功能查看管理其状态",sFuncName),
									0, 0);
						} else {
							PublicTools.logDebug(sFuncName, String.format("%s信息已成功提交至服务器!", sFuncName));
							sendUserMessage(callId + 100, String.format(
									"%s信息已成功提交至服务器!", sFuncName), 0, 0);
						}
					} else {
						PublicTools.logDebug(
								sFuncName,String.format("保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()));
						sendUserMessage(callId + 100, String.format(
										"保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()),
										-1, 0);
					}
					break;
				}
				case 7: {
					// 获取位置地图
					if(null == ClientKernel.getKernel()) break;
					PublicTools.logDebug("报障",
					"正在从百度服务器获取位置地图...");
					sendUserMessage(callId + 100, "正在从百度服务器获取位置地图...", 1, 0);
					if (m_bCancel) {
						sendUserMessage(100,
								"从百度服务器获取位置地图已经被您取消", 0, 0);
						return -1;
					}
					Bitmap bitmap;
					// Debug mode uses fixed coordinates and label "A" instead of this object's
					// fields.
					if(BPowerObject._DEBUG){
		     			bitmap = PublicTools.getMarkImageBaiduByLngLat("114.0082", "22.5348",16, "A", 800, 800);
					}
					else{
						bitmap = PublicTools.getMarkImageBaiduByLngLat(this.lng, this.lat,16, title, 800, 800);
					}
						sendUserMessage(callId + 100, bitmap, 0, 0);
					break;
				}
				case 8: {
					// 从百度服务器获取地址
					if(null == ClientKernel.getKernel()) break;
					
					String sAddress = null;
					
					if ("w006200".equals(callformtype)
							|| "w009141".equals(callformtype)) {
						PublicTools.logDebug("报障", "正在从百度服务器获取地址...");
						sendUserMessage(callId + 100, "正在从百度服务器获取地址...", 1, 0);

						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
						if (m_bCancel) {
							sendUserMessage(100,
									"从百度服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						// In debug mode the address is fetched for fixed coordinates even without
						// a GPS fix. Null is sent when no address was found or the form is not
						// 6200 or 9141.
						if(ClientKernel.getMobile().getGPSInfo(cGPSInfo) || BPowerObject._DEBUG){
							if (BPowerObject._DEBUG) {
								sAddress = PublicTools
								.getBaiduAddressByLngLat("114.0082", "22.5348");
							}
							else if(null != cGPSInfo){
								double dblLat = cGPSInfo.Latitude;
								double dblLng = cGPSInfo.Longitude;
								m_servertime = cGPSInfo.GPSTimeStr;
								sAddress = PublicTools
								.getBaiduAddressByLngLat(String.valueOf(dblLng), String.valueOf(dblLat));
							}
						}
					}

					String s = null;
					if (("w006200".equals(callformtype) 
					|| "w009141".equals(callformtype))
					&& null != sAddress) {
						s = sAddress;
					}
					sendUserMessage(callId + 100, s, 0, 0);
					break;
				}
				case 9: {
					// 从服务器获取地址
					if(null == ClientKernel.getKernel()) break;

					StringBuffer sAddress = new StringBuffer();
					StringBuffer sRoad = new StringBuffer();
					
					if ("w006200".equals(callformtype)
							|| "w009141".equals(callformtype)
							|| "w006219".equals(callformtype) 
							|| "w006229".equals(callformtype)) {
						PublicTools.logDebug("报障", "正在从服务器获取地址...");
						sendUserMessage(callId + 100, "正在从服务器获取地址...", 1, 0);
						
						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();

						double dblLat = 0;
						double dblLng = 0;
						
						int iCid = 0;
						int iLac = 0;
						int iMnc = 0;
						
						int flag = 0;
						if (m_bCancel) {
							sendUserMessage(100,
									"从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						if(ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
							if(null != cGPSInfo){
								dblLat = cGPSInfo.Latitude;
								dblLng = cGPSInfo.Longitude;
								m_servertime = cGPSInfo.GPSTimeStr;
								flag = 0;
							}
						}
						// Stored coordinates replace the GPS reading when both are non-zero.
						// Unlike case 1, the lookup result is not checked, and whatever the
						// buffers hold is sent.
						System.out.println("mdbLat is "+mdbLat);
						if(mdbLat!=0&&mdbLng!=0){
							System.out.println("mdbLat&mdbLng!=0");
							dblLat = mdbLat;
							dblLng = mdbLng;
							flag = 0;
						}
						
						if(0 == dblLat || 0 == dblLng){
							BPowerCellItem cCellItem = new BPowerCellItem();
							ClientKernel.getMobile().getCurrentCell(cCellItem);
							if(null != cCellItem){
								iCid = cCellItem.Cid;
								iLac = cCellItem.Lac;
								iMnc = cCellItem.Mnc;
								flag = 1;
							}
						}
						
						if (m_bCancel) {
							sendUserMessage(100,
									"从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						System.out.println("flag is "+flag);
						switch(flag){
						case 0:
							// 从服务器获取地址信息
							MobileManager.GetAddress1(this, dblLat, dblLng, sAddress, sRoad);
							break;
						case 1:
							// 根据基站号到服务器获取地址
							MobileManager.GetBSAddr(this,iMnc, iLac, iCid, sAddress);
							break;
						}
						
						if (m_bCancel) {
							sendUserMessage(100,
									"从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
					}
					System.out.println("sRoad is "+sRoad);
					String s = null;
					if ("w006200".equals(callformtype) 
					|| "w009141".equals(callformtype) 
					|| "w006219".equals(callformtype)
					|| "w006229".equals(callformtype)) {
						if (null != sAddress && null != sRoad) {
							s =sAddress.toString() + "!@!" + sRoad.toString();
						}
						else if (null != sAddress) {
							s = sAddress.toString();
						}
					}
					sendUserMessage(callId + 100, s, 0, 0);
					break;
				}
				case 10: {
					if(null == ClientKernel.getKernel()) break;

					// 获取标段信息
					PublicTools.logDebug(
							"故障查询", "正在获取标段信息...");
					sendUserMessage(callId + 100, "正在获取标段信息...", 1, 0);
					StringBuffer sParam = new StringBuffer();
					sParam
							.append("select distinct 编号,编号+'.'+标段名称 as 标段  from 道路标段");
					sParam.append(" order by 编号");
					AndroidDatasetExport cExport = new AndroidDatasetExport(ClientKernel
							.getAppContext(), "", "道路标段", null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sParam.toString();
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100,
								"获取标段信息已被您取消", 0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 30);
					if (m_bCancel) {
						sendUserMessage(100,
								"获取标段信息已被您取消", 0, 0);
						return -1;
					}
					// Unlike the other query cases, the row count travels in the fourth argument.
					if (icount > -1) {
						Cursor cursor = cExport
								.query(new String[] { "_id" });
						sendUserMessage(callId + 100, cursor, 0,
								icount);
					} else {
						PublicTools.logDebug(
								"故障查询", String.format("获取标段信息失败，原因：%s",
										cQryParam.ErrMsg));
						sendUserMessage(callId + 100, String.format("获取标段信息失败，原因：%s", cQryParam.ErrMsg),
										-1, 0);
					}
					break;
				}
				default:
					break;
				}
			}
			catch(Exception ex){
				// The reason is prefixed with the callId, for example "3:" followed by the
				// exception message.
				PublicTools.logDebug("C001_Report",
						String.format("远程调用异常，原因：%s", String.valueOf(callId) + ":" + ex.getMessage()));				
				sendUserMessage(callId + 100, String.format("远程调用异常，原因：%s", String.valueOf(callId) + ":" + ex.getMessage()), -1, 0);
			}
			return 0;
		}
		
	}

	// 图片分辨率
	private int m_width, m_height;
	// 图片压缩质量
	private int m_quality;
	// 用户所在标段编号
	private String m_sbiaoduan;
	// 用户类型
	private String m_syonghuleixing;
	
	// GPS时间
	private String m_servertime;

	/**
	 * This is passed into every save packet built here.
	 */
	private String m_guid;
	private String m_getaddresstype;
	private String m_getshowmaptype;
	private String m_submittype;
	
	private boolean isReadyNotByAdd;

	private String callformtype = null;

	public String m_data;
	private boolean bResponse;

	public List<AttachInfor> attaList;

	/**
	 * A value of 0 means unset, and case 9 then uses GPS or the cell id instead.
	 */
	double mdbLng;
	double mdbLat;
	/**
	 * These are "key":"value" strings. Cases 3 and 6 strip their quotes in place.
	 */
	public String QueryData[];
}
