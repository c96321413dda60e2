package bpower.mobile.w009000_xuncha;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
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
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;

/**
 * Tab activity whose behaviour is selected by the form code in callformtype. Every remote step
 * runs through GetParamOrSubmitExecutor, and the results come back as user messages.
 */
public class C020_EventActivity extends BPowerRPCTabActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener,
		AdapterView.OnItemClickListener, View.OnTouchListener,
		PullToRefreshListView.OnRefreshListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * Entries are read as "key!@!value" pairs: index 0 or 2 is split on "!@!" and element 1 is
	 * taken. An entry without the separator throws ArrayIndexOutOfBoundsException, which the outer
	 * handler in internalRun catches.
	 */
	private String[] QueryData;
	private AttachAdapter attaAdapter;
	private String m_guid;
	private int m_height;
	private int m_width;
	/**
	 * Set only in case 1, only for forms w009080 to w009084, and only when the property is
	 * non-empty. Otherwise it stays null.
	 */
	private String[] m_yCaiJiDian;
	private String callformtype;
	private String m_submittype;
	private String m_getaddresstype;
	private String m_bixucaijidian;
	private String m_getshowmaptype;
	/**
	 * Filled from the GPS time string on the worker thread in cases 1, 3 and 8, and only when a
	 * GPS fix was read.
	 */
	private String m_servertime;
	/**
	 * Defaults to 60 when the property is absent or not a number.
	 */
	private int m_quality;

	/**
	 * Runs one remote step on a worker thread, chosen by callId. Progress and results go out
	 * through sendUserMessage(callId + 100, ...) with status 1 while working, 0 when done and -1
	 * on failure. A cancelled step instead reports under id 100 and returns -1.
	 */
	class GetParamOrSubmitExecutor extends AndroidRPCThreadExecutor {
		private boolean bTaskSubmit = false;
		/**
		 * Must be set before the run. A value outside 1 to 11 matches no case and just returns 0.
		 */
		private int callId = 0;
		/**
		 * Read only by case 7, where it is passed to genParams_fankui.
		 */
		private boolean bPass = true;
		// 读取百度地图使用参数
		private String lng;
		private String lat;
		private String title;

		/**
		 * Doubles single quotes so the value can sit inside a '...' SQL literal, e.g. O'Neil
		 * becomes O''Neil. A null stays null, and StringBuffer.append then writes the text "null".
		 */
		private String sqlLiteral(String value) {
			return value == null ? null : value.replace("'", "''");
		}

		@Override
		protected int internalRun() {
			try {
				switch (callId) {
				case 1:// 读取配置参数
					if (ClientKernel.getKernel() != null) {
						// =====获取质量参数======//
						PublicTools.logDebug("巡查", "正在查询照片分辨率...");
						sendUserMessage(callId + 100, "正在查询照片分辨率...",
								1, 0);
						try {
							// Integer.valueOf throws on a null or non-numeric property. Either
							// failure sets both sizes to 0, which sends the code to the global
							// setting below.
							m_width = Integer
									.valueOf(ClientKernel.getKernel()
											.getUserPropertyStr(
													C020_EventActivity.this.getString(R.string.c001_photox)));
							m_height = Integer
									.valueOf(ClientKernel.getKernel()
											.getUserPropertyStr(
													C020_EventActivity.this.getString(R.string.c001_photoy)));
						} catch (Exception e) {
							m_width = 0;
							m_height = 0;
						}
						// Fallback to the global "WxH" setting. For example, "800x600" gives width
						// 800 and height 600, and both values are written back to the per-user
						// properties so the next run finds them directly. A value with no 'x'
						// after its first character leaves both sizes at 0. A non-numeric half
						// throws, and the outer handler ends case 1.
						if (m_width == 0 || m_height == 0) {
							String sParam = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.照片分辨率");
							// A value of length 0 or 1 cannot hold "WxH", so the 480x640 default
							// is used.
							if (sParam == null || sParam.length() <= 1) {
								// 使用默认的参数
								m_width = 480;
								m_height = 640;
							} else {
								int k = sParam.indexOf('x');
								if (k > 0) {
									m_width = Integer.valueOf(sParam.substring(
											0, k));
									m_height = Integer.valueOf(sParam
											.substring(k + 1));
									ClientKernel
											.getKernel()
											.setUserPropertyStr(
													C020_EventActivity.this.getString(R.string.c001_photox),
													String.valueOf(m_width));
									ClientKernel
											.getKernel()
											.setUserPropertyStr(
													C020_EventActivity.this.getString(R.string.c001_photoy),
													String.valueOf(m_height));
								}
							}
						}
						try {
							String svalue = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.压缩质量");
							m_quality = Integer
									.valueOf(svalue == null ? "60" : svalue);
						} catch (Exception e) {
							m_quality = 60;
						}
						// =====end 获取质量参数======//
						// =====读取提交方式======//
						m_submittype = ClientKernel.getKernel()
								.getUserPropertyStr("全局参数.提交方式");
						// When a setting is missing, submit type defaults to "1", and address type
						// and map type default to "0".
						if(m_submittype == null)
						{
							m_submittype = "1";
						}
						m_getaddresstype = ClientConst.getAddressType(true);
						if(m_getaddresstype == null)
						{
							m_getaddresstype = "0";
						}
						m_getshowmaptype = ClientConst.getShowMapType(true);
						if(m_getshowmaptype == null)
						{
							m_getshowmaptype = "0";
						}
						// Only forms w009080 to w009084 load required points. The property is a
						// semicolon-separated list, so "a;b" gives two entries.
						if("w009080".equals(callformtype))
						{
							// 读取满足该点的必须采集的"维修厂"的点
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.维修厂必须采集点");
							if(m_bixucaijidian != null && !"".equals(m_bixucaijidian))
							{
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						}else if("w009081".equals(callformtype))
						{
							// 读取满足该点的必须采集的"驾培总部"的点
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.驾培总部必须采集点");
							if(m_bixucaijidian != null && !"".equals(m_bixucaijidian))
							{
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						}else if("w009082".equals(callformtype))
						{
							// 读取满足该点的必须采集的"驾培报名点"的点
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.驾培报名点必须采集点");
							if(m_bixucaijidian != null && !"".equals(m_bixucaijidian))
							{
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						}else if("w009083".equals(callformtype))
						{
							// 读取满足该点的必须采集的"驾培训练场"的点
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.驾培训练场必须采集点");
							if(m_bixucaijidian != null && !"".equals(m_bixucaijidian))
							{
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						}else if("w009084".equals(callformtype))
						{
							// 读取满足该点的必须采集的"驾培理论教室"的点
							m_bixucaijidian = ClientKernel.getKernel()
									.getUserPropertyStr("全局参数.驾培理论教室必须采集点");
							if(m_bixucaijidian != null && !"".equals(m_bixucaijidian))
							{
								m_yCaiJiDian = m_bixucaijidian.split(";");
							}
						}
						// 获取当前位置的地址
						StringBuffer sAddress = new StringBuffer();
						String retstr = null;
						// Only the four reporting forms look up an address. Every other form just
						// reports that initialization is finished.
						if ("w009040".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {
							// Address type "0" fetches the address at start-up. Any other value
							// leaves the lookup to case 3 or case 8.
							if("0".equals(m_getaddresstype))// 从服务器第一时间获取地址
							{
								PublicTools
										.logDebug("报障", "正在从服务器获取地址...");
								sendUserMessage(callId + 100, "正在从服务器获取地址...",
										1, 0);
								BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
								double dblLat = 0D;
								double dblLng = 0D;
								int iCid = 0;
								int iLac = 0;
								int iMnc = 0;
								int flag = 0;
								// Cancel is checked before and after each blocking call, so a
								// cancelled run never posts a result under callId + 100.
								if (m_bCancel) {
									sendUserMessage(100, "从服务器获取地址已经被您取消", 0,
											0);
									return -1;
								}
								if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
									if (cGPSInfo != null) {
										dblLat = cGPSInfo.Latitude;
										dblLng = cGPSInfo.Longitude;
										m_servertime = cGPSInfo.GPSTimeStr;
										flag = 0;
									}
								}
								// A latitude or longitude of exactly 0 counts as no GPS fix. The
								// current cell's MNC, LAC and CID are then used for a base-station
								// lookup instead (flag 1).
								if (dblLat == 0 || dblLng == 0) {
									BPowerCellItem cCellItem = new BPowerCellItem();
									ClientKernel.getMobile().getCurrentCell(
											cCellItem);
									if (cCellItem != null) {
										iCid = cCellItem.Cid;
										iLac = cCellItem.Lac;
										iMnc = cCellItem.Mnc;
										flag = 1;
									}
								}
								if (m_bCancel) {
									sendUserMessage(100, "从服务器获取地址已经被您取消", 0,
											0);
									return -1;
								}
								switch (flag) {
								case 0:

									MobileManager.GetAddress(this, dblLat,
											dblLng, sAddress);
									break;
								case 1:
									MobileManager.GetBSAddr(this, iMnc, iLac,
											iCid, sAddress);
									break;
								}
								if (m_bCancel) {
									sendUserMessage(100, "从服务器获取地址已经被您取消", 0,
											0);
									return -1;
								}
							}
						}
						if ("w009040".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {

							if (sAddress != null) {
								retstr = sAddress.toString();
							}

						} else {
							if (sAddress != null) {
								retstr = "初始化参数完毕";
							}
						}

						sendUserMessage(callId + 100, retstr, 0, 0);
					}
					break;
				case 2:// 保存数据
				{
					// Default function name. For form codes outside the four reporting forms,
					// sparam stays empty.
					String sfunc = "违法案件";
					String sparam = "";
					if ("w009040".equals(callformtype)) {
						// 违法案件
						sfunc = "违法案件";
						sparam = genParams();
					} else if ("w009050".equals(callformtype)) {
						// 拥堵报告
						sfunc = "拥堵报告";
						sparam = genParams_yongdu();
					} else if ("w009060".equals(callformtype)) {
						// 慢行交通
						sfunc = "慢行交通";
						sparam = genParams_yongdu();
					} else if ("w009070".equals(callformtype)) {
						// 路内停车
						sfunc = "路内停车";
						sparam = genParams_yongdu();
					}
					// 记录保存之前的值
					C020_EventActivity.this.logBS(sparam);
					String step = "报障";
					PublicTools.logDebug("巡查",
							String.format("正在保存%s数据...", sfunc));
					sendUserMessage(callId + 100,
							String.format("正在保存%s数据...", sfunc),
							1, 0);
					GenRpcDataPacket rpcdata;
					try {
						// A constructor failure is reported with status -1, and the break leaves
						// the switch, so the method still returns 0.
						rpcdata = new GenRpcDataPacket(sfunc, sparam, step,
								null, "", "", m_guid);
					} catch (Exception e) {
						sendUserMessage(callId + 100, String.format(
								"保存%s数据失败，原因：%s", sfunc, e.getMessage()),
								-1, 0);
						break;
					}
					if (attaAdapter != null) {
						rpcdata.setAttach(attaAdapter.getList());
					}
					StringBuffer sErrMsg = new StringBuffer();
					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					// When bTaskSubmit is true, a ret of 0 means the data was queued for
					// background transfer, not that it was delivered.
					rpcdata.setTaskSubmit(bTaskSubmit);
					rpcdata.setGongNengXiang(callformtype);
					rpcdata.setGuZhangID("");
					// 0 means success. Any other value is a failure, with the reason in sErrMsg.
					int ret = rpcdata.rpcSaveData(this, sErrMsg);
					if (m_bCancel) {
						sendUserMessage(100, "数据提交已被您取消", 0, 0);
						return -1;
					}
					if (ret == 0) {
						if (bTaskSubmit) {
							PublicTools
									.logDebug("巡查",
											String.format(
													"%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
													sfunc));
							sendUserMessage(
									callId + 100,
									String.format(
											"%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
											sfunc), 0, 0);
						} else {
							PublicTools.logDebug("巡查", String.format(
									"%s信息已成功提交至服务器!", sfunc));
							sendUserMessage(callId + 100,String.format(
									"%s信息已成功提交至服务器!", sfunc),0, 0);
						}
					} else {
						PublicTools.logDebug("巡查",String.format(
								"保存%s数据失败，原因：%s", sfunc, sErrMsg));
						sendUserMessage(callId + 100, String.format(
								"保存%s数据失败，原因：%s", sfunc, sErrMsg),-1, 0);
					}
					break;
				}
				case 3:// 重新获取地址
					if (ClientKernel.getKernel() != null) {
						StringBuffer sAddress = new StringBuffer();
						String retstr = null;
						if ("w009040".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {
							PublicTools
									.logDebug("报障", "正在从服务器获取地址...");
							sendUserMessage(callId + 100, "正在从服务器获取地址...",
									1, 0);
							BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
							double dblLat = 0D;
							double dblLng = 0D;
							int iCid = 0;
							int iLac = 0;
							int iMnc = 0;
							int flag = 0;
							if (m_bCancel) {
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0,
										0);
								return -1;
							}
							if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
								if (cGPSInfo != null) {
									dblLat = cGPSInfo.Latitude;
									dblLng = cGPSInfo.Longitude;
									m_servertime = cGPSInfo.GPSTimeStr;
									flag = 0;
								}
							}
							if (dblLat == 0 || dblLng == 0) {
								BPowerCellItem cCellItem = new BPowerCellItem();
								ClientKernel.getMobile().getCurrentCell(
										cCellItem);
								if (cCellItem != null) {
									iCid = cCellItem.Cid;
									iLac = cCellItem.Lac;
									iMnc = cCellItem.Mnc;
									flag = 1;
								}
							}
							if (m_bCancel) {
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0,
										0);
								return -1;
							}
							switch (flag) {
							case 0:

								MobileManager.GetAddress(this, dblLat, dblLng,
										sAddress);
								break;
							case 1:
								MobileManager.GetBSAddr(this, iMnc, iLac, iCid,
										sAddress);
								break;
							}
							if (m_bCancel) {
								sendUserMessage(100, "从服务器获取地址已经被您取消", 0,
										0);
								return -1;
							}
						}
						if ("w009040".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {

							if (sAddress != null) {
								retstr = sAddress.toString();
							}

						}
						sendUserMessage(callId + 100, retstr, 0, 0);
					}
					break;
				case 4: // 获取附件数量
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("C020_EventActivity",
								"正在获取附件数量...");
						sendUserMessage(callId + 100, "正在获取附件数量...",
								1, 0);
						StringBuffer sParam = new StringBuffer();
						sParam.append(
								"select 存放位置,环节,事件id from 事件附件台帐")
								.append(" where (事件id='");
						if ("w009047".equals(callformtype)
								|| "w009057".equals(callformtype)
								|| "w009067".equals(callformtype)
								|| "w009077".equals(callformtype)) {
							// Feedback forms key attachments by the value of the third entry,
							// w009037 and w009087 by the value of the first entry, and all other
							// forms by the whole first entry.
							sParam.append(sqlLiteral(QueryData[2].split("!@!")[1]));
						} else if ("w009037".equals(callformtype)
								|| "w009087".equals(callformtype)) {
							sParam.append(sqlLiteral(QueryData[0].split("!@!")[1]));
						} else {
							sParam.append(sqlLiteral(QueryData[0]));
						}
						sParam.append("') ");

						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "事件附件台帐",
								null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						if (m_bCancel) {
							sendUserMessage(100, "附件查询已被您取消", 0, 0);
							return -1;
						}
						// A negative count means failure. On success the rows are read back from
						// the local export as a cursor that has only "_id".
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "附件查询已被您取消", 0, 0);
							return -1;
						}
						if (icount > -1) {
							String[] columns = new String[] { "_id" };
							Cursor cursor = cExport.query(columns);
							// The cursor is sent with 0 as the last argument, while case 10 sends
							// the row count there.
							sendUserMessage(callId + 100, cursor, 0,
									0);
						} else {
							PublicTools.logDebug("C020_EventActivity", String
									.format("获取附件数量失败，原因：%s", cQryParam.ErrMsg));
							sendUserMessage(callId + 100, String.format(
									"获取附件数量失败，原因：%s", cQryParam.ErrMsg),-1, 0); //返回错误信息
						}
					}
					break;
				case 5: // 维修厂、驾培采集点数据采集
				{
					int iret = -1;
					StringBuffer sErrMsg = new StringBuffer();
					String sfunc = "数据采集";
					PublicTools.logDebug("数据采集",
							String.format("正在保存%s数据...", sfunc));
					sendUserMessage(callId + 100,
							String.format("正在保存%s数据...", sfunc),
							1, 0);
					// Exceptions here are only logged. iret stays -1, so the user still gets the
					// failure message below.
					try {
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消",
									0, 0);
							return -1;
						}
						GenRpcDataPacket rpcdata;
						try {
							rpcdata = new GenRpcDataPacket(sfunc, genParams_caijidian(), "",
									null, "", "", m_guid);
						} catch (Exception e) {
							sendUserMessage(callId + 100, String.format(
									"保存%s数据失败，原因：%s", sfunc, e.getMessage()),
									-1, 0);
							break;
						}
						if (attaAdapter != null) {
							rpcdata.setAttach(attaAdapter.getList());
						}
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消",
									0, 0);
							return -1;
						}
						rpcdata.setTaskSubmit(bTaskSubmit);
						rpcdata.setGongNengXiang(callformtype);
						rpcdata.setGuZhangID("");
						iret = rpcdata.rpcSaveData(this, sErrMsg);
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消",
									0, 0);
							return -1;
						}
						
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消",
									0, 0);
							return -1;
						}
					} catch (Exception e) {
						String logStr = String.format("%s:保存%s数据失败，原因：%s",
								sfunc, sfunc, sErrMsg.toString());
						ClientConst.logBS(logStr);
						if (BPowerObject._DEBUG)
							ClientConst.logMsg(logStr);
					}
					if (iret == 0) {
						if (bTaskSubmit) {
							PublicTools.logDebug("数据采集", String.format(
									"%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
									sfunc));
							sendUserMessage(callId + 100, String.format(
									"%s信息已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态!",
									sfunc), 0, 0);
						} else {
							PublicTools.logDebug("数据采集", String.format(
									"%s信息已成功提交至服务器!", sfunc));
							sendUserMessage(callId + 100, String.format(
									"%s信息已成功提交至服务器!", sfunc), 0, 0);
						}
					} else {
						PublicTools.logDebug("数据采集", String.format(
								"保存%s数据失败，原因：%s", sfunc, sErrMsg));
						sendUserMessage(callId + 100, String.format(
								"保存%s数据失败，原因：%s", sfunc, sErrMsg),-1, 0);
					}

					break;
				}
				case 6: // 判断维修厂数据是否已经采集
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("C020_EventActivity",
								"正在查询数据是否已经采集...");
						sendUserMessage(callId + 100, "正在查询数据是否已经采集...",
								1, 0);
						StringBuffer sParam = new StringBuffer();
						sParam.append(
								"select 外系统对象编号  from 对象采集记录表")
								.append(" where (外系统对象编号='");
						sParam.append(sqlLiteral(QueryData[0].split("!@!")[1]));
						sParam.append("') ");
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "对象采集记录表",
								null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						if (m_bCancel) {
							sendUserMessage(100, "查询数据否已经采集已被您取消",
									0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "查询数据否已经采集已被您取消",
									0, 0);
							return -1;
						}
						// A positive count means the object has already been collected, and the
						// count is passed so the caller can warn that collecting again overwrites
						// it. A null message with 0 means it has not been collected yet.
						if (icount > -1) {
							if (icount > 0) {
								sendUserMessage(
										callId + 100,
										"该维修厂数据已经采集，重新采集会覆盖原先采集的数据！",
										0, icount);
							} else {
								sendUserMessage(callId + 100, null,
										0, 0);
							}
						} else {
							PublicTools.logDebug("C020_EventActivity", String
									.format("获取附件数量失败，原因：%s", cQryParam.ErrMsg));
							sendUserMessage(callId + 100, String.format(
									"获取附件数量失败，原因：%s", cQryParam.ErrMsg),
									-1, 0); //返回错误信息
						}
					}
					break;
				case 7:// 保存数据
				{
					int iret = -1;
					StringBuffer sErrMsg = new StringBuffer();
					String sfunc = "";
					String step = "";
					String stable = "";
					// Both ids are read first, so QueryData[2] must hold a "key!@!value" pair even
					// for w009037 and w009087, which then overwrite the ids.
					String m_FaultId = QueryData[0].split("!@!")[1];
					String m_EventId = QueryData[2].split("!@!")[1];
					// For w009037 the fault id is empty. For w009087 both ids are the first
					// entry's value. Any other form code keeps empty step, function and table
					// names.
					if ("w009047".equals(callformtype)
							|| "w009057".equals(callformtype)
							|| "w009067".equals(callformtype)
							|| "w009077".equals(callformtype)) {
						// 违法案件、拥堵、慢行、路停反馈处理
						step = "修复";
						sfunc = "路政反馈处理";
					} else if ("w009037".equals(callformtype)) {
						// 核查
						step = "核查";
						sfunc = "案件核查";
						stable = "事件台帐";
						m_EventId = QueryData[0].split("!@!")[1];
						m_FaultId = "";
					} else if ("w009087".equals(callformtype)) {
						// 反馈处理
						step = "核查";
						sfunc = "反馈处理";
						stable = "事件台帐";
						m_EventId = QueryData[0].split("!@!")[1];
						m_FaultId = QueryData[0].split("!@!")[1];
					}

					// The table name for the four feedback forms is chosen here, separately from
					// step and function.
					if ("w009047".equals(callformtype)) {
						stable = "违法案件";
					} else if ("w009057".equals(callformtype)) {
						stable = "拥堵报告";
					} else if ("w009067".equals(callformtype)) {
						stable = "慢行交通";
					} else if ("w009077".equals(callformtype)) {
						stable = "路内停车";
					} 
					PublicTools.logDebug(sfunc,
							String.format("正在保存%s数据...", sfunc));
					sendUserMessage(callId + 100,
							String.format("正在保存%s数据...", sfunc),
							1, 0);
					try {
						GenRpcDataPacket rpcdata = new GenRpcDataPacket(
								sfunc, genParams_fankui(stable, bPass), step,
								null, m_FaultId, m_EventId, m_guid);
						if (attaAdapter != null) {
							rpcdata.setAttach(attaAdapter.getList());
						}
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消",
									0, 0);
							return -1;
						}
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消",
									0, 0);
							return -1;
						}
						rpcdata.setTaskSubmit(bTaskSubmit);					
						rpcdata.setGongNengXiang(callformtype);
						rpcdata.setGuZhangID("");
						iret = rpcdata.rpcSaveData(this, sErrMsg);
						if (m_bCancel) {
							sendUserMessage(100, "数据提交已被您取消",
									0, 0);
							return -1;
						}
					} catch (Exception e) {
						String logStr = String.format("%s:保存%s数据失败，原因：%s",
								sfunc, sfunc, sErrMsg.toString());
						ClientConst.logBS(logStr);
						if (BPowerObject._DEBUG)
							ClientConst.logMsg(logStr);
					}

					if (iret == 0) {
						if (bTaskSubmit) {
							PublicTools
									.logDebug(sfunc, "已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态");
							sendUserMessage(callId + 100,
									"已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态", 0, 0);
						} else {
							PublicTools.logDebug(sfunc, String.format(
									"%s信息已成功提交至服务器!", sfunc));
							sendUserMessage(callId + 100, String.format(
									"%s信息已成功提交至服务器!", sfunc),0, 0);
						}
					} else {
						PublicTools.logDebug(sfunc, String.format(
								"保存%s数据失败，原因：%s", sfunc, sErrMsg));
						sendUserMessage(callId + 100, String.format(
								"保存%s数据失败，原因：%s", sfunc, sErrMsg),-1, 0);//返回错误信息
					}

					break;
				}
				case 8: // 重新获取百度地址
					if (ClientKernel.getKernel() != null) {
						String retstr = null;
						if ("w009040".equals(callformtype)
								|| "w009050".equals(callformtype)
								|| "w009060".equals(callformtype)
								|| "w009070".equals(callformtype)) {
							PublicTools
									.logDebug("报障", "正在从百度服务器获取地址...");
							sendUserMessage(callId + 100, "正在从百度服务器获取地址...",
									1, 0);
							BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
							if (m_bCancel) {
								sendUserMessage(100, "从百度服务器获取地址已经被您取消",
										0, 0);
								return -1;
							}
							// In debug mode the GPS result is ignored and fixed coordinates are
							// used instead.
							if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)
									|| BPowerObject._DEBUG) {
								if (BPowerObject._DEBUG) {
									retstr = PublicTools
											.getBaiduAddressByLngLat("114.0082", "22.5348");
								} else if (cGPSInfo != null) {
									double dblLat = cGPSInfo.Latitude;
									double dblLng = cGPSInfo.Longitude;
									m_servertime = cGPSInfo.GPSTimeStr;
									// Longitude is passed before latitude.
									retstr = PublicTools
											.getBaiduAddressByLngLat(String
													.valueOf(dblLng), String
													.valueOf(dblLat));
								}
							}
						}
						sendUserMessage(callId + 100, retstr, 0, 0);
					}
					break;
				case 9: // 从百度服务器获取位置地图
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("报障",
								"正在从百度服务器获取位置地图...");
						sendUserMessage(callId + 100, "正在从百度服务器获取位置地图...",
								1, 0);
						if (m_bCancel) {
							sendUserMessage(100, "从百度服务器获取位置地图已经被您取消",
									0, 0);
							return -1;
						}
						Bitmap bitmap = null;
						// In debug mode, fixed coordinates and the title "A" replace lng, lat and
						// title.
						if (BPowerObject._DEBUG) {
							bitmap = PublicTools.getMarkImageBaiduByLngLat(
									"114.0082", "22.5348", 16, "A", 800, 800);
						} else {
							bitmap = PublicTools.getMarkImageBaiduByLngLat(lng,
									lat, 16, title, 800, 800);
						}

						sendUserMessage(callId + 100, bitmap, 0, 0);
					}
					break;
				case 10: // 获取采集记录
					if (ClientKernel.getKernel() != null) {
						PublicTools.logDebug("C020_EventActivity",
								"正在获取附件数量...");
						sendUserMessage(callId + 100, "正在获取附件数量...",
								1, 0);
						StringBuffer sParam = new StringBuffer();
						sParam.append(
								"select 存储位置,对象类型,外系统对象编号,经度,纬度,采集点类型 from 对象采集记录表")
								.append(" where (外系统对象编号='");
						// Filters on the object id and on an object type taken from the form code.
						// A code outside w009080 to w009084 leaves both values empty.
						if("w009081".equals(callformtype) 
								|| "w009082".equals(callformtype) 
								|| "w009083".equals(callformtype) 
								|| "w009084".equals(callformtype))
						{
							sParam.append(sqlLiteral(QueryData[0].split("!@!")[1]));
						}else if ("w009080".equals(callformtype)) {
							sParam.append(sqlLiteral(QueryData[0].split("!@!")[1]));
						}
						sParam.append("') and (对象类型='");
						// This if stands apart from the chain below, but since the codes differ,
						// at most one type is ever appended.
						if ("w009081".equals(callformtype)) {
							sParam.append("驾培_总部");
						} 
						if ("w009082".equals(callformtype)) {
							sParam.append("驾培_报名点");
						} else if ("w009083".equals(callformtype)) {
							sParam.append("驾培_训练场");
						} else if ("w009084".equals(callformtype)) {
							sParam.append("驾培_理论教室");
						} else	if ("w009080".equals(callformtype)) {
							sParam.append("维修厂");
						} 
						sParam.append("')");
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								ClientKernel.getAppContext(), "", "对象采集记录表",
								null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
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
						if (icount > -1) {
							String[] columns = new String[] { "_id" };
							Cursor cursor = cExport.query(columns);
							sendUserMessage(callId + 100, cursor, 0,
									icount);
						} else {
							PublicTools.logDebug("C020_EventActivity", String
									.format("获取附件数量失败，原因：%s", cQryParam.ErrMsg));
							sendUserMessage(callId + 100, String.format(
									"获取附件数量失败，原因：%s", cQryParam.ErrMsg),-1, 0);//返回错误信息
						}
					}
					break;
				case 11: {
					// 调用存储过程更新隐患整改
					if (ClientKernel.getKernel() != null) {
						String m_stable = "事件台帐";
						PublicTools.logDebug("故障查询", String.format(
								"正在查询%s...", m_stable));
						sendUserMessage(callId + 100, String.format(
								"正在查询%s...", m_stable), 1, 0);
						AndroidDatasetExport cExport = new AndroidDatasetExport(
								C020_EventActivity.this, "", m_stable, null);
						BPowerQueryParam cQryParam = new BPowerQueryParam(
								cExport);
						StringBuffer sParam = new StringBuffer();
						sParam.append("exec 更新隐患整改 '");
						cQryParam.SQL = sParam.toString();
						cQryParam.ReleaseType = 1;
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						int icount = remoteQuery(cQryParam, 30);
						if (m_bCancel) {
							sendUserMessage(100, "", 0, 0);
							return -1;
						}
						if (icount > -1) {
							PublicTools.logDebug("故障查询",
									String.format("查询%s完成", m_stable));
							String[] columns = new String[] { "_id" };
							sendUserMessage(
									callId + 100,
									cExport.query(columns),
									0,
									cExport.getRowCount());
						} else {
							PublicTools.logDebug("故障查询", String.format(
									"查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg));
							sendUserMessage(callId + 100, String.format(
									"查询%s失败，原因：%s", m_stable, cQryParam.ErrMsg),
									-1, 0);
						}
					}
					break;
				}
				}
			} catch (Exception e) {
				PublicTools.logDebug("C020_Event", String.format(
						"远程调用异常，原因：%s", e.getMessage()));
				sendUserMessage(callId + 100, String.format(
						"远程调用异常，原因：%s", e.getMessage()),-1, 0);//返回错误信息
			}
			// Returns 0 whenever a step finishes, even after reporting a failure. Only a cancel
			// returns -1.
			return 0;
		}

	}
}
