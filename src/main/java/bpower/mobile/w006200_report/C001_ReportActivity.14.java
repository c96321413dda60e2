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
import bpower.common.XMLFile;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.dialog.SaveListDialog;
import bpower.mobile.lib.PublicTools;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

/** 报修处理 */
public class C001_ReportActivity extends BPowerRPCActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener,PullToRefreshListView.OnRefreshListener {
	private Handler handler;
	public WebView webView;
	private static final String FaultParam = PublicTools.PATH_BPOWER + "BPFaultParam.ini";
	private INIFile iniFile;
	private String callformtype;
	ArrayList<String> filepath;
	ArrayList<HashMap<String, String>> al;

	private static String escapeJs(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("\\'");
			} else if (c == '"') {
				sb.append("\\\"");
			} else if (c == '%') {
				sb.append("\\x25");
			} else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	//	定义接口 调用js方法
	public class ReportObject {
		private Handler handler = null;		// 解决问题，不能在子进程中，刷新页面,必须使用主进程中的handler
		private WebView webView = null;		// 同上问题
		Activity a;

		//		重新获取暂存数据
		public void tempList() {
			handler.post(new Runnable(){
				public void run() {											
					File listfile = new File(PublicTools.PATH_BPOWER + "reference/" + callformtype + "/");
					File[] files = listfile.listFiles();
					al.clear();
					filepath.clear();
					if( files != null && files.length > 0 ){
						for( int i=0; i < files.length; ++i ){
							filepath.add(files[i].toString());
							XMLFile xmlFile = null;
							if("w006200".equals(callformtype)||"w006229".equals(callformtype)){
								xmlFile = new XMLFile(files[i].toString(), "UTF-8", C001_ReportActivity.this, "00000", "设施类别", "故障描述", "故障发生地点");								
							}else if("w006219".equals(callformtype)){
								xmlFile = new XMLFile(files[i].toString(), "UTF-8", C001_ReportActivity.this, "00000", "设施类别", "病害描述", "病害发生地点");								
							}else if("w009141".equals(callformtype)){
								xmlFile = new XMLFile(files[i].toString(), "UTF-8", C001_ReportActivity.this, "00000", "设施类型", "故障描述", "案件地点");								
							}
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("time",xmlFile.strTime);
							hm.put("type", xmlFile.strType);
							hm.put("loc", xmlFile.strLoc);
							hm.put("descript", xmlFile.strDescript);
							al.add(hm);														
						}
					}		
					if( files != null && files.length > 0 ){
						System.out.println("the al is " + al.get(0).toString());
						Intent intent = new Intent(C001_ReportActivity.this, SaveListDialog.class);
						intent.putExtra("path", filepath);
						intent.putExtra("arraylist", al);
						startActivityForResult(intent, 100);
					}else{
						PublicTools.displayLongToast("无暂存信息，请先暂存");
					}					
				}
			});
		}
		public void onStopClick(){
			((C001_ReportActivity)a).stopClick();
		}
		public void onItemSelect(final String key, final String value, 
				final String defaultValue, final String sid, final String sData,final String funcName, final String subFuncName) {
			System.out.println("onItemSelect");
			final String[] arr = value.replace("[", "").replace("]", "").replace("\"", "").split(",");
			int position = 0;
			if(defaultValue!=null && !"".equals(defaultValue)){				
		    	for(int index = 0 ; index < arr.length ; index++){
		    		if(defaultValue.equals(arr[index])){
		    			position=index;
		    			break;
		    		}
		    	}												
			}
			final int checkedItem = position;
			
			handler.post(new Runnable(){
				public void run() {
					//用户选择了某一个对象，设置该对象的values值					
					AlertDialog alertDialog = new AlertDialog.Builder(a)
					.setTitle("请选择其中一项")
					.setSingleChoiceItems(arr,checkedItem, new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int which) {
							webView.loadUrl("javascript:SetCMB('"+escapeJs(key)+"','"+escapeJs(arr[which])+"','"+escapeJs(sid)+"','"+escapeJs(sData)+"')");
							// 起到回调函数作用 ，如果在选择下拉选项后，还有其他操作，直接在javascrip中赋函数将其写上
							if (funcName != null && !"".equals(funcName)
									&& !"null".equals(funcName) && !"undefined".equalsIgnoreCase(funcName)) {
								webView.loadUrl("javascript:" + funcName+ "('')");
							}
							if (subFuncName != null && !"".equals(subFuncName)
									&& !"null".equals(subFuncName) && !"undefined".equalsIgnoreCase(subFuncName)) {
								webView.loadUrl("javascript:" + subFuncName+ "('')");
							}
							//如果是故障上报，选择了设施类型后，显示描述
							if("w009141".equals(callformtype)){									
								try {
									FileInputStream cFileIn = new FileInputStream(FaultParam);
									iniFile = new INIFile("BPFaultParam.ini",cFileIn,"GBK");									
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								String sMiaoShu = iniFile.getStringProperty("停车故障描述",arr[which],"");
								webView.loadUrl("javascript:setMiaoShu('"+ escapeJs(sMiaoShu) + "')");
							}
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){
							
						}				
					}).create(); 
					alertDialog.show();
				}
			});			
		}
	}
}
