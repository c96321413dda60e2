package bpower.mobile.w006200_report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.app.gpsq.GpsMapImage;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.kernel.BPowerBGTask;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.Data2Xml;
import bpower.mobile.lib.DialogPopupMenu;
import bpower.mobile.lib.PopupMenuListener;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.List;
import org.json.JSONObject;

public class C001_ReportActivity extends BPowerRPCActivity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener, PullToRefreshListView.OnRefreshListener
{
	public String m_data;
	private String m_guid;
	private String m_PlanID;
	private String m_result;
	double mdbLng;
	double mdbLat;
	private String callformtype;
	public WebView webView;
	public String[] QueryData;
	public List<AttachInfor> attaList;

	private INIFile iniFile;
	private Handler handler;
	private static final String FaultParam = PublicTools.PATH_BPOWER
	+ "BPFaultParam.ini";
	Data2Xml data2Xml;

	/**
	 * Bridge whose methods are called from the page script. Most of them post their work to
	 * handler so it runs on that handler's thread, not the caller's. setDetailData and saveData
	 * run directly on the calling thread. The field a must hold a C001_ReportActivity, because
	 * several methods cast it.
	 */
	public class ReportObject {
		private WebView webView = null;
		private Handler handler = null;
		Activity a;

		public void onReportClick(final String data)
		{ 
			handler.post(new Runnable() 
			{
				public void run()
				{
					String sTitle = "";
					// Facility-type data is sent without touching its report time.
					if (data.contains("交通管理设施") ||data.contains("路内停车设施") )
					{
						m_data = "<数据项>" + data + "<计划编号>" + ((m_PlanID == null)?"":m_PlanID) + "</计划编号>" +"</数据项>";
						m_result = data;
					} else {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String sTime = format.format(PublicTools.getServerTime_Date());
						String tempStr = data;
						int index1 = tempStr.indexOf("<报障时间>");
						int index2 = tempStr.indexOf("</报障时间>");
						// The offset 6 is the length of the opening tag <报障时间>, so this takes the
						// text between the tags. Both tags must be present in data.
						String tempTime = tempStr.substring(index1 + 6, index2);
						// String.replace swaps every occurrence of the old time text in data with
						// the server time, not only the one inside the tag.
						tempStr = tempStr.replace(tempTime, sTime);
						m_data ="<数据项>" + tempStr + "<计划编号>" + ((m_PlanID == null)?"":m_PlanID) + "</计划编号>" +
						"</数据项>";
						m_result = tempStr;
					}
					System.out.println("提交数据为:" + m_data);
					// sTitle stays empty for any form type not listed here.
					if ("w006200".equals(callformtype) || "w009141".equals(callformtype) || "w006219".equals(callformtype) || "w006229".equals(callformtype))
					{
						sTitle = "报障数据提交后不可修改，是否提交？";
					} else if ("w006201".equals(callformtype)){
						sTitle = "故障派单数据提交后不可修改，是否提交？";
					} else if ("w006202".equals(callformtype) || "w009142".equals(callformtype)){
						sTitle = "故障处理数据提交后不可修改，是否提交？";
					} else if ("w006203".equals(callformtype) || "w009143".equals(callformtype)){
						sTitle = "故障响应数据提交后不可修改，是否提交？";
					} else if ("w006204".equals(callformtype) || "w009144".equals(callformtype)){
						sTitle = "故障修复数据提交后不可修改，是否提交？";
					} else if ("w006205".equals(callformtype)){
						sTitle = "故障验收数据提交后不可修改，是否提交？";
					}else if ("w006211".equals(callformtype)){
						sTitle = "道路故障派单数据提交后不可修改，是否提交？";
					} else if ("w006212".equals(callformtype)){
						sTitle = "道路故障处理数据提交后不可修改，是否提交？";
					}else if ("w006213".equals(callformtype)){
						sTitle = "道路故障响应数据提交后不可修改，是否提交？";
					}else if ("w006214".equals(callformtype)){
						sTitle = "道路故障修复数据提交后不可修改，是否提交？";
					}else if ("w006215".equals(callformtype)){
						sTitle = "道路故障验收数据提交后不可修改，是否提交？";
					}else if ("w006221".equals(callformtype)){
						sTitle = "公交设施故障派单数据提交后不可修改，是否提交？";
					} else if ("w006222".equals(callformtype)){
						sTitle = "公交设施故障处理数据提交后不可修改，是否提交？";
					}else if ("w006223".equals(callformtype)){
						sTitle = "公交设施故障响应数据提交后不可修改，是否提交？";
					}else if ("w006224".equals(callformtype)){
						sTitle = "公交设施故障修复数据提交后不可修改，是否提交？";
					}else if ("w006225".equals(callformtype)){
						sTitle = "公交设施故障验收数据提交后不可修改，是否提交？";
					}
					else if ("w006207".equals(callformtype)){
						sTitle = "反馈处理数据提交后不可修改，是否提交？";
					}
					else if ("w006217".equals(callformtype)){
						sTitle = "道路反馈处理数据提交后不可修改，是否提交？";
					}
					else if ("w006227".equals(callformtype)){
						sTitle = "公交设施反馈处理数据提交后不可修改，是否提交？";
					}
					else if ("w006310".equals(callformtype)){
						sTitle = "核查数据提交后不可修改，是否提交？";
					}
					// Report forms get calltype 2 and must carry at least one photo and a non-zero
					// position. The listed follow-up forms get 3, and all other forms stay at 0.
					int calltype = 0;
					if (("w006200".equals(callformtype) || "w009141".equals(callformtype) || "w006219".equals(callformtype) || "w006229".equals(callformtype)))
					{
						if (attaList  == null || attaList.size() < 1)
						{
							PublicTools.displayLongToast("故障报修环节必须有照片！");
							return;
						}
						// The position counts as missing only when both coordinates are zero.
						if (mdbLat == 0 && mdbLng == 0 )
						{
							PublicTools.displayLongToast("无法获得经纬度，请标注案件经纬度");
							return;
						}
						calltype = 2;
					} else if ("w006201".equals(callformtype) ||"w006202".equals(callformtype) || "w006203".equals(callformtype) || "w006204".equals(callformtype) || "w006205".equals(callformtype)
							|| "w006211".equals(callformtype) ||"w006212".equals(callformtype) || "w006213".equals(callformtype) || "w006214".equals(callformtype) || "w006215".equals(callformtype) ||
							"w006221".equals(callformtype) ||"w006222".equals(callformtype) || "w006223".equals(callformtype) || "w006224".equals(callformtype) || "w006225".equals(callformtype) ||
							 "w006207".equals(callformtype)|| "w006217".equals(callformtype) || "w006227".equals(callformtype)|| "w006310".equals(callformtype) ||
							 "w009142".equals(callformtype) ||"w009143".equals(callformtype) || "w009144".equals(callformtype)){
						calltype = 3;
					}
					final int icalltype = calltype;
					final String sMsg = sTitle;
					// The background task key is callformtype_id. The id is taken from
					// QueryData[2] when QueryData is set, otherwise m_guid.
					final BPowerBGTask bgtask = ClientKernel.getKernel().findTask(String.format("%s_%s",callformtype, (QueryData == null)?m_guid:QueryData[2]), 1);
					if (bgtask != null)
					{
						new AlertDialog.Builder(C001_ReportActivity.this)
						.setIcon(R.drawable.information)
						.setTitle("询问")
						.setMessage("此单已经在后台提交中，是否再次提交？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The pending task is deleted before resubmitting, so only one
								// background task for this form remains.
								ClientKernel.getKernel().getTaskOp().deleteTask(bgtask.getID());
								askdlg_submit(icalltype, sMsg,false);
							}
						})
						.setNegativeButton("否"
								,new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,int whichButton)
									{
									}
								}).show();
					} else {
						askdlg_submit(icalltype, sMsg,false);//提交数据;
					}
				}
			});
		}
		public void submit2Android(final String data)
		{
			handler.post(new Runnable() 
			{
				public void run()
				{

				}
			});
		}
		public void getMiaoShuMoban(final String sSelect)
		{
			handler.post(new Runnable() 
			{
				public void run()
				{
					try {
						FileInputStream cFileIn = new FileInputStream(FaultParam);
						iniFile = new INIFile("BPFaultParam.ini",cFileIn,"GBK");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// The selection doubles as the default, so an unknown key returns the
					// selection itself. If the file cannot be opened, iniFile keeps its earlier
					// value.
					String sMiaoShu = iniFile.getStringProperty("故障描述", sSelect, sSelect);
					webView.loadUrl("javascript:setMiaoShuMoBan(" + toJsStringLiteral(sMiaoShu) + ")");   
				}
			});
		}//获得故障描述模板
		public void onShenBaoClick()
		{
			handler.post(new Runnable()
			{
				public void run() 
				{
					((C001_ReportActivity)a).ShenBaoClick();
				}
			});
		}//网页有申报按钮点击时
		public void onGongJiaoClick()
		{
			handler.post(new Runnable()
			{
				public void run() 
				{
					((C001_ReportActivity)a).GongJiaoClick();
				}
			});
		}
		public void onAllSiteClick(final String firstArea)
		{
			handler.post(new Runnable()
			{
				public void run() 
				{
					((C001_ReportActivity)a).allSite(true,firstArea);
				}
			});
		}//网页站点查询
		public void onNearSiteClick(final String firstArea)
		{
			handler.post(new Runnable()
			{
				public void run() 
				{
					((C001_ReportActivity)a).allSite(false,firstArea);
				}
			});
		}//网页附近站点查询
		public void popupMenu(final String shezhileixing, final String sunhuaileixing)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					String[] menus = getResources().getStringArray(R.array.c001_popup_menu);
					final DialogPopupMenu menu = new DialogPopupMenu(C001_ReportActivity.this, menus, null);
					menu.setPopupMenuListener(new PopupMenuListener() {		
						public void onPopupMenuClick(int menupos) {
							System.out.println(shezhileixing + ";" + sunhuaileixing);
							// Positions 0 and 1 open the same list with selected false and true.
							// Position 3 dismisses the menu, and position 2 does nothing.
							if (menupos == 0)
							{
								boolean selected = false;
								Intent intent =
									new Intent("bpower.mobile.lib.MultiListViewNew");
								intent.putExtra("selected", selected);
								intent.putExtra("sheshileixing", shezhileixing);
								intent.putExtra("sunhuaileixing", sunhuaileixing);
								// Request code 557 tells this list result apart from the map
								// result, which uses 101.
								startActivityForResult(intent, 557);
							}
							else if (menupos == 1)
							{
								boolean selected = true;
								Intent intent =
									new Intent("bpower.mobile.lib.MultiListViewNew");
								intent.putExtra("selected", selected);
								intent.putExtra("sheshileixing", shezhileixing);
								intent.putExtra("sunhuaileixing", sunhuaileixing);
								startActivityForResult(intent, 557);
							}
							else if (menupos==3){
								menu.dismiss();
							}

						}
					});
					menu.show();
				}
			});
		}
		public String setDetailData()
		{
			JSONObject obj = ((C001_ReportActivity)a).getDataObject();
			String sResult = obj.toString();
			System.out.println("the result is " + sResult);
			return sResult;
		}
		public void saveData(final String data)
		{
			System.out.println("暂存列表的是" + data);
			data2Xml.saveLocalScore(data);
		}
		public void tagMap()
		{
			handler.post(new Runnable() 
			{
				public void run()
				{
					BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
					double dblLat = 0;
					double dblLng = 0;
					// Stored coordinates are used only when both are non-zero. Otherwise the
					// current GPS fix is tried.
					if (mdbLng != 0 && mdbLat != 0)
					{
						dblLat = mdbLat;
						dblLng = mdbLng;
					}
					else
					{		
						if (ClientKernel.getMobile().getGPSInfo(cGPSInfo) && (cGPSInfo != null) )
						{
							dblLat = cGPSInfo.Latitude;
							dblLng = cGPSInfo.Longitude;
						}
						if (dblLat == 0 && dblLng == 0)
						{
							PublicTools.displayLongToast("无法确认经纬度，请标注具体位置");
							// If there is still no position, the user is warned and the map opens
							// at this fixed point instead.
							dblLat = 22.5512;
							dblLng = 114.0412;
						}
					}
					System.out.println("lat is " + dblLat + " lng is " + dblLng);
					Intent intentMap = new Intent(C001_ReportActivity.this, GpsMapImage.class);
					intentMap.putExtra("tagMap", true);//标注故障位置
					// QueryX carries the longitude and QueryY the latitude.
					intentMap.putExtra("QueryX", dblLng);
					intentMap.putExtra("QueryY", dblLat);
					intentMap.putExtra("FormTitle", "确认故障点");
					startActivityForResult(intentMap, 101);
				}
			});
		}//需要经纬度标注时

	}

	private static String toJsStringLiteral(String value)
	{
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if ((c < 128 && Character.isLetterOrDigit(c))
					|| (c >= 128 && c != '\u2028' && c != '\u2029'))
			{
				sb.append(c);
			}
			else
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}
}
