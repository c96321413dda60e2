package bpower.mobile.w006200_report;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.common.BPowerObject;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.GenRpcDataPacket;
import bpower.mobile.lib.MobileManager;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;

/**
 * 
 * 主窗体(有Tab的那个)
 * 
 */
public class C001_ReportActivityOld extends BPowerRPCTabActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener, GestureDetector.OnGestureListener,
		AdapterView.OnItemClickListener, View.OnTouchListener, PullToRefreshListView.OnRefreshListener {

	// 全局变量
	private String m_syonghuleixing; // 当前用户类型

	// 功能项
	private String callformtype;

	/**
	 * When false, case 3 saves a return (退回) step whatever the form type.
	 */
	private boolean bResponse;

	/**
	 * When "0", case 1 also resolves the address and the user's segment for form w006200. Case 1
	 * sets it to "1" when unset.
	 */
	private String m_getaddresstype; // 0: 由服务器获取地址
	private String m_getshowmaptype;
	private int m_width; // 照片宽
	private int m_height; // 照片高
	private int m_quality; // 压缩质量
	private String m_sbiaoduan; // 当前用户所在的标段

	private String m_servertime; // GPS时间
	private String m_guid;

	/**
	 * Cases 3, 4 and 6 read indices 0, 1, 2, 4 and 6, so it must hold at least seven entries
	 * before those runs. Index 1 is also the event id used for the attachment lookup.
	 */
	private String[] QueryData; // 故障信息

	private String m_submittype;

	private AttachAdapter attaAdapter;

	// 字符串常量中的单引号转义
	private static String sqlLiteral(String s) {
		// Doubling each single quote keeps the value inside the '...' literal it is formatted
		// into, e.g. a'b becomes a''b. A null input stays null, which String.format writes as the
		// text null.
		return s == null ? null : s.replace("'", "''");
	}

	// 远程调用(1:查询参数, 2:保存故障报修, 3:保存流程数据, 4:附件查询, 5:公交站点查询,
	// 6:故障办结, 7:地图截图, 8:百度地址, 9:服务器地址, 10:标段查询)
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
		// 子类临时参数
		private String title; // 地图标注标题
		/**
		 * Marker position for case 7, passed as strings. Set it with title before starting the
		 * run.
		 */
		private String lat;
		private String lng;
		/**
		 * Passed to the save packet and to FaultFinish. When true, a return of 0 reports a
		 * background submission instead of a completed one.
		 */
		private boolean bTaskSubmit = false; // 是否后台提交
		/**
		 * Selects the branch in internalRun. The default 0 matches no case, so a run without
		 * setting it sends nothing.
		 */
		private int callId = 0;

		/**
		 * Runs on the executor thread. It returns -1 only when m_bCancel is seen, after sending
		 * code 100. Every other outcome, failures included, returns 0 and is reported through a
		 * message with code callId + 100. The third argument is 1 for progress, 0 for a result and
		 * -1 for an error.
		 */
		@Override
		protected int internalRun() {
			try {
				switch (callId) {
			case 1:
				if (ClientKernel.getKernel() != null) {
					PublicTools.logDebug("派单", "正在查询照片分辨率...");
					sendUserMessage(callId + 100, "正在查询照片分辨率...", 1, 0);
					// 取相机分辨率
					try {
						// A missing or non-numeric property makes Integer.valueOf throw, and the
						// catch sets 0 so the fallback below runs.
						m_width = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr(C001_ReportActivityOld.this.getString(R.string.c001_photox)));
						m_height = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr(C001_ReportActivityOld.this.getString(R.string.c001_photoy)));
					} catch (Exception e) {
						m_width = 0;
						m_height = 0;
					}
					if (m_width==0||m_height==0) {
						// Expected as WIDTHxHEIGHT, e.g. "720x1280" gives width 720 and height
						// 1280. A value without 'x' after its first character leaves both at 0. A
						// non-numeric part throws to the outer catch.
						String sParamX = ClientKernel.getKernel().getUserPropertyStr("全局参数.照片分辨率");
						if (sParamX != null && sParamX.length() > 1) {
							int k = sParamX.indexOf('x');
							if (k > 0) {
								m_width = Integer.valueOf(sParamX.substring(0, k));
								m_height = Integer.valueOf(sParamX.substring(k + 1));
								// 保存
								ClientKernel.getKernel().setUserPropertyStr(C001_ReportActivityOld.this.getString(R.string.c001_photox), String.valueOf(m_width));
								ClientKernel.getKernel().setUserPropertyStr(C001_ReportActivityOld.this.getString(R.string.c001_photoy), String.valueOf(m_height));
							}
						} else {
							// 默认值
							m_width = 480;
							m_height = 640;
						}
					}
					// 取压缩质量
					try {
						String svalue = ClientKernel.getKernel().getUserPropertyStr("全局参数.压缩质量");
						// Falls back to 60 when the property is absent or not a number.
						m_quality = Integer.valueOf(svalue==null?"60":svalue);
					} catch (Exception e) {
						m_quality = 60;
					}
					// 取提交方式
					m_submittype = ClientKernel.getKernel().getUserPropertyStr("全局参数.提交方式");
					if (m_submittype==null) {
						m_submittype = "1";
					}
					// 取地址获取方式
					m_getaddresstype = ClientConst.getAddressType(true); //获取上报类型
					if (m_getaddresstype==null) {
						m_getaddresstype="1";
					}
					m_getshowmaptype = ClientConst.getShowMapType(true);
					if (m_getshowmaptype==null) {
						m_getshowmaptype="0";
					}
					String[] sParamList = null;
					StringBuffer sAddress = new StringBuffer();
					////////////
					if ("w006221".equals(callformtype)) {
						PublicTools.logDebug("派单", "正在查询标段清单...");
						sendUserMessage(callId + 100, "正在查询标段清单...", 1, 0);
						String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.公交设施标段清单");
						if (sParam==null) {
							// The leading ';' makes split yield an empty first entry, so this
							// string gives six items: "" then 标段1 to 标段5. A property set to ""
							// leaves sParamList null.
							sParam = ";标段1;标段2;标段3;标段4;标段5"; // 缺省清单
						}
						if(sParam!=null&&!"".equals(sParam)) {
							sParamList = sParam.split(";");
						}
					}
					////////////
					else if ("w006211".equals(callformtype)) {
						PublicTools.logDebug("派单", "正在查询标段清单...");
						sendUserMessage(callId + 100, "正在查询标段清单...", 1, 0);
						String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.道路标段清单");
						if (sParam==null) {
							sParam = ";标段1;标段2;标段3;标段4;标段5"; // 缺省清单
						}
						if(sParam!=null&&!"".equals(sParam)) {
							sParamList = sParam.split(";");
						}
					}
					////////////
					else if ("w006201".equals(callformtype)) {
						PublicTools.logDebug("派单", "正在查询标段清单...");
						sendUserMessage(callId + 100, "正在查询标段清单...", 1, 0);
						String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.标段清单");
						if (sParam==null) {
							sParam = ";标段1;标段2;标段3;标段4;标段5"; // 缺省清单
						}
						if(sParam!=null&&!"".equals(sParam)) {
							sParamList = sParam.split(";");
						}
					}
					////////////
					else if ("w006200".equals(callformtype)) {
						if ("0".equals(m_getaddresstype)){
							PublicTools.logDebug("报障", "正在从服务器获取地址...");
							sendUserMessage(callId + 100, "正在从服务器获取地址...", 1, 0);
							BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
							double dblLat = 0, dblLng=0;
							int iCid=0, iLac=0, iMnc=0;
							int flag=0; // 0: GPS定位, 1: 基站定位
	    						
							if (m_bCancel) {
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
								return -1;
							}
							// GPS+基站获取地址
							if (ClientKernel.getMobile().getGPSInfo(cGPSInfo) 
									&& cGPSInfo != null) {
								
								dblLat = cGPSInfo.Latitude;
								dblLng = cGPSInfo.Longitude;
								m_servertime = cGPSInfo.GPSTimeStr;
								flag = 0;
							}
							// A zero in either coordinate counts as no GPS fix, and the current
							// cell replaces it. flag 1 then selects the base-station address
							// lookup.
							if (dblLat==0 || dblLng==0) {
								BPowerCellItem cCellItem = new BPowerCellItem();
								ClientKernel.getMobile().getCurrentCell(cCellItem);
								if (cCellItem != null) {
									iCid = cCellItem.Cid;
									iLac = cCellItem.Lac;
									iMnc = cCellItem.Mnc;
									flag = 1;
								}
							}
							if (m_bCancel) {
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
								return -1;
							}
							// sAddress is filled in place by the lookup.
							switch(flag){
							case 0:
								MobileManager.GetAddress(this, dblLat, dblLng, sAddress);
								break;
							case 1:
								MobileManager.GetBSAddr(this, iMnc, iLac, iCid, sAddress);
								break;
							}
							// 取标段
							sendUserMessage(callId + 100, "正在获取标段...", 1, 0);
							String sql = String.format("select a.序号,a.辖区,a.IMSI,b.编号,b.标段名称,a.用户类型 from 移动设备用户列表 a join 道路标段 b on a.道路标段电脑编号=b.道路标段电脑编号 where (a.IMSI='%s')",
									sqlLiteral(ClientConst.getLoginIMSI()));
							AndroidDatasetExport cExport = new AndroidDatasetExport(
									ClientKernel.getAppContext(), "", "移动设备用户列表", null);
							BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
							cQryParam.SQL = sql;
							cQryParam.ReleaseType = 1;
							// One row is enough. Columns are read by position: 3 is b.编号 and 5 is
							// a.用户类型.
							cQryParam.MaxRows = 1;
							if (m_bCancel) {
								sendUserMessage(100, "", 0, 0);
								return -1;
							}
							// Zero rows means the IMSI has no joined segment record, so only the
							// user type is fetched below, without the join. m_sbiaoduan keeps its
							// earlier value in that case.
							if (remoteQuery(cQryParam, 30) > 0) {
								Cursor cur = cExport.query(null);
								cur.moveToFirst();
								//取当前用户标段
								m_sbiaoduan = cur.getString(3); //标段编号
								//取当前用户类型
								m_syonghuleixing = cur.getString(5);
							} else {
								// 只取当前用户类型
								sendUserMessage(callId + 100, "正在获取标段...", 1, 0);
								String sql1 = String.format("select a.序号,a.辖区,a.IMSI,a.用户类型 from 移动设备用户列表 a where (a.IMSI='%s')",
										sqlLiteral(ClientConst.getLoginIMSI()));
								AndroidDatasetExport cExport1 = new AndroidDatasetExport(
										ClientKernel.getAppContext(), "", "移动设备用户列表", null);
								BPowerQueryParam cQryParam1 = new BPowerQueryParam(cExport1);
								cQryParam1.SQL = sql1;
								cQryParam1.ReleaseType = 1;
								cQryParam1.MaxRows = 1;
								if (m_bCancel) {
									sendUserMessage(100, "", 0, 0);
									return -1;
								}
								if (remoteQuery(cQryParam1, 30) > 0) {
									Cursor cur = cExport1.query(null);
									cur.moveToFirst();
									// Position 3 is a.用户类型 here because this query has no join.
									m_syonghuleixing = cur.getString(3);
								}
							}
							if (m_bCancel) {
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
								return -1;
							}
						}
						
					}
					////////////////
					Object o = null;
					// The result object is a String[] for the dispatch forms, the address text for
					// w006200 and null otherwise. It is sent with 0 even when null.
					if ("w006201".equals(callformtype)
							|| "w006211".equals(callformtype)
							|| "w006221".equals(callformtype)) {
						if (sParamList!=null) {
							o = sParamList;
						}
					} else if ("w006200".equals(callformtype)) {
						if (sAddress != null) {
							o = sAddress.toString();
						}
					}
					sendUserMessage(callId + 100, o, 0, 0);
				}
				break;
			case 2: { // 故障报修
				PublicTools.logDebug("报障", "正在保存报障数据..."); //保存数据
				sendUserMessage(callId + 100, "正在保存报障数据...", 1, 0);
				// The fault id is set empty for a new report, while later steps pass QueryData[2].
				// Attachments from attaAdapter go with the packet when present.
				GenRpcDataPacket rpcdata = 
					new GenRpcDataPacket(
						"故障报修", genParams(), "报障", 
						null, "", "", m_guid); //故障报修
				if (attaAdapter!=null) {
					rpcdata.setAttach(attaAdapter.getList());
				}
				StringBuffer sErrMsg = new StringBuffer();
				if (m_bCancel) {
					sendUserMessage(100, "数据提交已被您取消", 0, 0);
					return -1;
				}
				
				rpcdata.setTaskSubmit(bTaskSubmit);	//任务提交
				rpcdata.setGongNengXiang(callformtype);
				rpcdata.setGuZhangID("");
				rpcdata.setLuMing(((EditText)C001_ReportActivityOld.this.findViewById(R.id.c001_etguzhangluming)).getText().toString());
				rpcdata.setSheShiLeiXing(getSpText(R.id.c001_spsheshileibie));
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
						PublicTools.logDebug("报障", "故障报修信息已成功提交至服务器!");
						sendUserMessage(callId + 100, "故障报修信息已成功提交至服务器!", 0, 0);
					}
				} else {
					PublicTools.logDebug("报障", 
							String.format("保存故障报修数据失败，原因：%s", 
									sErrMsg.toString()));
					sendUserMessage(callId + 100, String.format(
							"保存故障报修数据失败，原因：%s", sErrMsg.toString()), -1, 0);
				}
			}
				break;
			case 3: {
				StringBuffer sErrMsg = new StringBuffer();
				
				// 保存开始
				String stepname = "";
				String sFuncName = "";
				// Maps the form family to the step name and function name passed to the save. An
				// unmatched type leaves both empty.
				if (bResponse) {
					if ("w006201".equals(callformtype)
							|| "w006211".equals(callformtype)
							|| "w006221".equals(callformtype)) {
						stepname = "派单";
						sFuncName = "故障分派";
					} else if ("w006202".equals(callformtype)
							|| "w006212".equals(callformtype)
							|| "w006222".equals(callformtype)) {
						stepname = "接障";
						sFuncName = "接障处理"; // 与流程中的一致
					} else if ("w006203".equals(callformtype)
							|| "w006213".equals(callformtype)
							|| "w006223".equals(callformtype)) {
						stepname = "响应";
						sFuncName = "故障响应";
					} else if ("w006204".equals(callformtype)
							|| "w006214".equals(callformtype)
							|| "w006224".equals(callformtype)) {
						stepname = "修复";
						sFuncName = "故障修复";
					} else if ("w006205".equals(callformtype)
							|| "w006215".equals(callformtype)
							|| "w006225".equals(callformtype)) {
						stepname = "验收";
						sFuncName = "故障验收";
					} else if ("w006207".equals(callformtype)
							|| "w006217".equals(callformtype)
							|| "w006227".equals(callformtype)) {
						stepname = "修复";
						sFuncName = "反馈处理";
					} else if ("w006310".equals(callformtype)) {
						stepname = "核查";
						sFuncName = "核查处理";
					}
				} else { // 退回
					stepname = "退回"; // 与流程中的一致
					sFuncName = "故障退回";
				}
				PublicTools.logDebug(sFuncName, String.format("正在保存%s数据...", sFuncName));
				sendUserMessage(callId + 100, String.format("正在保存%s数据...", sFuncName), 1, 0);
				int iret = -1;
				// Any exception in this block leaves iret at -1, so it is reported below as a
				// failure with whatever sErrMsg holds, possibly empty.
				try {
					GenRpcDataPacket rpcdata = new GenRpcDataPacket(
							sFuncName, genParams_Dispatch(false), stepname,
							null, QueryData[0], QueryData[1], m_guid);

					if (attaAdapter!=null) {
						rpcdata.setAttach(attaAdapter.getList());
					}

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
					rpcdata.setGuZhangID(QueryData[2]);
					rpcdata.setLuMing(QueryData[4]);
					rpcdata.setSheShiLeiXing(QueryData[6]);
					iret = rpcdata.rpcSaveData(this, sErrMsg);

					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
				} catch (Exception e) {
					if (BPowerObject._DEBUG) {
						ClientConst.logMsg(String.format("%s:保存%s数据失败，原因：%s", sFuncName, sFuncName, sErrMsg.toString()));
					}
				}
				
				if (iret == 0) {
					if (bTaskSubmit) {
						PublicTools.logDebug(sFuncName, "已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态");
						sendUserMessage(callId + 100, "已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态", 0, 0);
					} else {
						PublicTools.logDebug(sFuncName, String.format("%s信息已成功提交至服务器!", sFuncName));
						sendUserMessage(callId + 100, String.format("%s信息已成功提交至服务器!", sFuncName), 0, 0);
					}
				} else {
					PublicTools.logDebug(sFuncName, String.format("保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()));
					sendUserMessage(callId + 100, String.format("保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()), -1, 0);
				}
			}
				break;
			case 4:
				if (ClientKernel.getKernel() != null) {
					PublicTools.logDebug("派单", "正在获取附件数量...");
					sendUserMessage(callId + 100, "正在获取附件数量...", 1, 0);
					// 填充参数
					StringBuffer sParam = new StringBuffer();
					sParam.append("select 存放位置,环节,事件id from 事件附件台帐")
						.append(" where (事件id='")
						.append(sqlLiteral(QueryData[1]))
						.append("') ");
					// 表名
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							ClientKernel.getAppContext(), "", "安全设施故障", null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sParam.toString();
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
					// Zero rows still counts as success, and an empty cursor is sent.
					if (icount > -1) {
						Cursor cursor = cExport
								.query(new String[] { "_id" });
						sendUserMessage(callId + 100, cursor, 0, 0);
					} else {
						PublicTools.logDebug("派单", 
								String.format(
										"获取附件数量失败，原因：%s", 
										cQryParam.ErrMsg));
						sendUserMessage(callId + 100, String.format(
								"获取附件数量失败，原因：%s", cQryParam.ErrMsg), -1, 0);
					}
				}
				break;
			case 5:
				if (ClientKernel.getKernel() != null) {
					PublicTools.logDebug("报障",
							"正在获取公交站点信息...");
					sendUserMessage(callId + 100, "正在获取公交站点信息...", 1, 0);
					StringBuffer sParam = new StringBuffer();
					BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
					double lng=0, lat=0;
					if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
						lng=cGPSInfo.Longitude;
						lat=cGPSInfo.Latitude;
					}
					sParam.append("select 站点流水号,站点名称,站点编号,路名,方位,相对位置,类型,形式 from 公交站点信息");
					// 有坐标时按坐标范围查询, 否则按行政区查询
					if ((lng > 0 && lng < 360) || (lat>0 && lat<360)) {
						sParam.append(" where (经度>%s and 经度<%s) and (纬度>%s and 纬度<%s)");
					} else {
						sParam
							.append(" where (行政区='")
							.append(sqlLiteral(getSpText(R.id.c001_spyijiquyu))).append("')");
					}
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							ClientKernel.getAppContext(), "", "公交站点信息", null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					
					if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
						lng=cGPSInfo.Longitude;
						lat=cGPSInfo.Latitude;
					}
					String sql = sParam.toString();
					if ((lng > 0 && lng < 360) || (lat>0 && lat<360)) {
						// Box of ±0.002248 degrees around the fix, e.g. lng 114.0 gives 113.997752
						// to 114.002248.
						sql = String.format(sParam.toString(), 
								String.valueOf(lng-0.002248),
								String.valueOf(0.002248+lng),
								String.valueOf(lat-0.002248),
								String.valueOf(cGPSInfo.Latitude+0.002248));
					}
					
					cQryParam.SQL = sql;
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100, "获取公交站点信息已被您取消", 0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 30);
					if (m_bCancel) {
						sendUserMessage(100, "获取公交站点信息已被您取消", 0, 0);
						return -1;
					}
					if (icount > -1) {
						Cursor cursor = cExport
								.query(new String[] { "_id" });
						sendUserMessage(callId + 100, cursor, 0, 0);
					} else {
						PublicTools.logDebug("报障",
								String.format(
										"获取公交站点信息失败，原因：%s", 
										cQryParam.ErrMsg));
						sendUserMessage(callId + 100, String.format(
								"获取公交站点信息失败，原因：%s", cQryParam.ErrMsg), -1, 0);
					}
				}
				break;
			case 6: {
				// Unlike case 3, no step or function mapping is used. QueryData[0], QueryData[2]
				// and the form type go straight to FaultFinish.
				String sFuncName = "故障办结";
				if (m_bCancel) {
					sendUserMessage(100, "数据提交已被您取消", 0, 0);
					return -1;
				}
				StringBuffer sErrMsg = new StringBuffer();
				int iret = MobileWorkManager.FaultFinish(this,
						genParams_Dispatch(true),
						QueryData[0], bTaskSubmit,
						callformtype, QueryData[2],
						sErrMsg);
				if (m_bCancel) {
					sendUserMessage(100, "数据提交已被您取消", 0, 0);
					return -1;
				}
				if (iret == 0) {
					if (bTaskSubmit) {
						PublicTools.logDebug(sFuncName, String.format("%s信息已开始后台提交至服务器, 可使用\"后台传输管理\"功能查看管理其状态", sFuncName));
						sendUserMessage(callId + 100, String.format("%s信息已开始后台提交至服务器, 可使用\"后台传输管理\"功能查看管理其状态", sFuncName), 0, 0);
					} else {
						PublicTools.logDebug(sFuncName, String.format("%s信息已成功提交至服务器!", sFuncName));
						sendUserMessage(callId + 100, String.format("%s信息已成功提交至服务器!", sFuncName), 0, 0);
					}
				} else {
					PublicTools.logDebug(sFuncName, String.format("保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()));
					sendUserMessage(callId + 100, String.format("保存%s数据失败，原因：%s", sFuncName, sErrMsg.toString()), -1, 0);
				}
			}
				break;
			case 7:
				if (ClientKernel.getKernel() != null) {
					PublicTools.logDebug("报障", "正在从百度服务器获取位置地图...");
					sendUserMessage(callId + 100, "正在从百度服务器获取位置地图...", 1, 0);
					if (m_bCancel) {
						sendUserMessage(100, "从百度服务器获取位置地图已经被您取消", 0, 0);
						return -1;
					}
					Bitmap bitmap;
					// Debug builds use fixed coordinates and marker "A" instead of lng, lat and
					// title.
					if (BPowerObject._DEBUG) {
						bitmap = PublicTools
								.getMarkImageBaiduByLngLat("114.0082", "22.5348",
										16, "A", 800, 800);
					} else {
						bitmap = PublicTools
								.getMarkImageBaiduByLngLat(this.lng, this.lat,
										16, title, 800, 800);
					}
					//输出
					sendUserMessage(callId + 100, bitmap, 0, 0);
				}
				break;
			case 8:
				if (ClientKernel.getKernel() != null) {
					String sAddress = null;
					//取地址
					if ("w006200".equals(callformtype)) {
						PublicTools.logDebug("报障", "正在从百度服务器获取地址...");
						sendUserMessage(callId + 100, "正在从百度服务器获取地址...", 1, 0);
						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
						if (m_bCancel) {
							sendUserMessage(100, "从百度服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						// web获取地址
						if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)
								|| BPowerObject._DEBUG) {
							double dblLat, dblLng;
							if(BPowerObject._DEBUG){
								sAddress = PublicTools
										.getBaiduAddressByLngLat("114.0082", "22.5348");
							}else{
								if (cGPSInfo != null) {
									dblLat = cGPSInfo.Latitude;
									dblLng = cGPSInfo.Longitude;
									m_servertime = cGPSInfo.GPSTimeStr;
									sAddress = PublicTools
											.getBaiduAddressByLngLat(String.valueOf(dblLng), String.valueOf(dblLat));
								}
							}
						}
					}
					////////////////
					String s = null;
					if ("w006200".equals(callformtype)) {
						if (sAddress != null) {
							s = sAddress;
						}
					}
					// null when the form is not w006200 or no address was found.
					sendUserMessage(callId + 100, s, 0, 0);
				}
				break;
			case 9:
				if (ClientKernel.getKernel() != null) {
					StringBuffer sAddress = new StringBuffer();
					//取地址
					if ("w006200".equals(callformtype)) {
						PublicTools.logDebug("报障", "正在从服务器获取地址...");
						sendUserMessage(callId + 100, "正在从服务器获取地址...", 1, 0);
						BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
						double dblLat = 0, dblLng =0;
						int iCid = 0, iLac = 0, iMnc=0;
						int flag = 0; // 0: GPS定位, 1: 基站定位
						if (m_bCancel) {
							sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						// GPS+基站获取地址
						if (ClientKernel.getMobile().getGPSInfo(cGPSInfo) && cGPSInfo != null) {
							dblLat = cGPSInfo.Latitude;
							dblLng = cGPSInfo.Longitude;
							m_servertime = cGPSInfo.GPSTimeStr;
							flag = 0;
						}
						if (dblLat==0 || dblLng==0) {
							BPowerCellItem cCellItem = new BPowerCellItem();
							ClientKernel.getMobile().getCurrentCell(cCellItem);
							if (cCellItem != null) {
								iCid = cCellItem.Cid;
								iLac = cCellItem.Lac;
								iMnc = cCellItem.Mnc;
								flag = 1;
							}
						}
						if (m_bCancel) {
							sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}
						// Same GPS-then-cell fallback as case 1, without the segment query.
						switch(flag){
						case 0:
							MobileManager.GetAddress( this, dblLat, dblLng, sAddress);
							break;
						case 1:
							MobileManager.GetBSAddr(this, iMnc, iLac, iCid, sAddress);
							break;
						}
						if (m_bCancel) {
							sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
							return -1;
						}										
					}
					////////////////
					String s = null;
					if ("w006200".equals(callformtype)) {
						if (sAddress != null) {
							s = sAddress.toString();
						}
					}
					sendUserMessage(callId + 100, s, 0, 0);
				}
				break;
			case 10:
				if (ClientKernel.getKernel() != null) {
					PublicTools.logDebug("故障查询", "正在获取标段信息...");
					sendUserMessage(callId + 100, "正在获取标段信息...", 1, 0);
					StringBuffer sParam = new StringBuffer();
					sParam
							.append("select distinct 编号,编号+'.'+标段名称 as 标段  from 道路标段");
					sParam.append(" order by 编号");
					// 表名
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							ClientKernel.getAppContext(), "", "道路标段", null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sParam.toString();
					cQryParam.ReleaseType = 1;
					if (m_bCancel) {
						sendUserMessage(100, "获取标段信息已被您取消", 0, 0);
						return -1;
					}
					int icount = remoteQuery(cQryParam, 30);
					if (m_bCancel) {
						sendUserMessage(100, "获取标段信息已被您取消", 0, 0);
						return -1;
					}
					if (icount > -1) {
						Cursor cursor = cExport
								.query(new String[] { "_id" });
						// The fourth argument carries the row count; the other cases send 0 there.
						sendUserMessage(callId + 100, cursor, 0, icount);
						
					} else {
						PublicTools.logDebug(
								"故障查询", 
								String.format(
										"获取标段信息失败，原因：%s", 
										cQryParam.ErrMsg));
						sendUserMessage(callId + 100, 
								String.format(
										"获取标段信息失败，原因：%s", 
										cQryParam.ErrMsg), -1, 0);
					}
				}
				break;
			default:
				
				break;
			}
			} catch (Exception e) {
				// Any exception not caught inside a case ends here as an error message under
				// callId + 100, such as a non-numeric resolution part or a QueryData with too few
				// entries. The run still returns 0.
				PublicTools.logDebug("C001_Report", //远程调用异常
						String.format("远程调用异常，原因：%s", e.getMessage()));
				sendUserMessage(callId + 100, String.format("远程调用异常，原因：%s", e.getMessage()), -1, 0);
			}
			return 0;
		}
	}

}
