package bpower.mobile.w006200_report;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.common.delphi.Delphi;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;
import bpower.pulllistview.widget.PullToRefreshListView;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C001_ReportActivity extends BPowerRPCActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener,PullToRefreshListView.OnRefreshListener {

	/**
	 * The fault parameter INI file sits under the shared PublicTools.PATH_BPOWER directory.
	 * iniCombox_Back_Dispatch and genGuZhangMiaoShu both read it through iniFile.
	 */
	private static final String FaultParam = PublicTools.PATH_BPOWER  + "BPFaultParam.ini";
	private INIFile iniFile;
	private View textEntryView;
	public WebView webView;
	public WebViewObject webViewObject;
	private String callformtype;
	private boolean bResponse;
	private boolean b_first;
	private String m_PlanID;
	public String m_data;
	public JSONObject dataObject;

	/**
	 * Each list is read from section sType using keys "1" up to its "Count" value, and is stored
	 * in dataObject under the section name. A Count of 0 gives an empty array, and a missing key
	 * gives "". If the file does not exist, nothing changes.
	 */
	private void iniCombox_Back_Dispatch(String sType)
	{
		if(PublicTools.fileExist(FaultParam))
		{
			try {
				// The stream opens before iniFile is assigned, so if the open fails, iniFile keeps
				// its earlier value.
				FileInputStream cFileIn = new FileInputStream(FaultParam);
				iniFile = new INIFile("BPFaultParam.ini", cFileIn,"GBK");
				int iCount = iniFile.getIntegerProperty(sType, "Count", 0);
				String[] aryyuanyin = new String[iCount];
				JSONArray jsonArray = new JSONArray();
				for(int i=0;i<iCount;i++)
				{
					aryyuanyin[i]=  iniFile.getStringProperty(sType, String.valueOf(i+1), "");
					jsonArray.put(aryyuanyin[i]);
				}
			    try {
					dataObject.put(sType, jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A second list is added only for a response on one of these form types. w006212
				// and w006213 read "道路损坏类型"; the others read "损坏程度".
				if(bResponse && ( ("w006202").equals(callformtype) || ("w006203").equals(callformtype) ||  ("w006212").equals(callformtype)  ||
						("w006213").equals(callformtype) ||( "w006222").equals(callformtype) || ("w006223").equals(callformtype) || ("w009142").equals(callformtype) || ("w009143").equals(callformtype)))
				{
					String sitem="损坏程度";
					if(("w006212").equals(callformtype) || ("w006213").equals(callformtype))
						sitem="道路损坏类型";
					iCount = iniFile.getIntegerProperty(sitem, "Count", 0);
					String[] arysunhuaichengdu = new String[iCount];
					JSONArray jsonArray2 = new JSONArray();
					for(int i=0;i<iCount;i++)
					{
						arysunhuaichengdu[i]=  iniFile.getStringProperty(sitem, String.valueOf(i+1), "");
						jsonArray2.put(arysunhuaichengdu[i]);
					}
					
					System.out.println("the json2 is "+jsonArray2.toString());
					try {
						dataObject.put(sitem, jsonArray2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (FileNotFoundException e) {
				PublicTools.displayLongToast(String.format("打开文件%s失败", FaultParam));
				return;
			}
		}
	}

	private void iniAddress(Object obj)
	{
		System.out.println("iniAddress");
		if (obj != null) 
		{
			System.out.println("obj is "+(String) obj);
			String sRoad = "";
			String sAddress = "";
			String[] temp = null;
			// The value packs the address and the road as "address!@!road". Either part may be
			// absent, and the literal text "null" counts as empty.
			temp = ((String) obj).split("!@!");
			if(temp.length >0)
			{
				sAddress = temp[0];
				if("null".equals(sAddress)) sAddress = "";
			}
			if(temp.length >1)
			{
				sRoad = temp[1];
				if("null".equals(sRoad)) sRoad = "";
			}
			// Backslashes must be handled before the quote escaping below. Otherwise the
			// backslashes added there would be stripped again, or turned into "、" in the road.
			sAddress = sAddress.replace("\\", "");
			sRoad = sRoad.replace("\\", "、");
			// escape quotes so the text stays inside the JavaScript string literal
			sAddress = sAddress.replace("'", "\\'");
			sRoad = sRoad.replace("'", "\\'");
			// Only the webView path uses setapplyRoad, and only for w009141. The fallback through
			// webViewObject always calls setRoad.
			if(webView != null)
			{
				if("w009141".equals(callformtype))
				{
					if  ((sRoad != null)&& !("".equals(sRoad)))
					{
						webView.loadUrl("javascript:setapplyRoad('" + sRoad + "')");
					}
					if  ((sAddress != null)&& !("".equals(sAddress)))
					{
						webView.loadUrl("javascript:setAddress('" + sAddress + "')");
					}
				}else
				{
					if  ((sRoad != null)&& !("".equals(sRoad)))
					{
						webView.loadUrl("javascript:setRoad('" + sRoad + "')");
					}
					if  ((sAddress != null)&& !(("").equals(sAddress)))
					{
						webView.loadUrl("javascript:setAddress('" + sAddress + "')");
					}
				}
			}else
			{
				if  ((sRoad != null)&& !("".equals(sRoad)))
				{
					webViewObject.webView.loadUrl("javascript:setRoad('" + sRoad + "')");
				}
				if  ((sAddress != null)&& !("".equals(sAddress)))
				{
					webViewObject.webView.loadUrl("javascript:setAddress('" + sAddress + "')");
				}
			}
		}

	}


	private void genGuZhangMiaoShu() {
		TextView txtquyu1 = (TextView) ((Spinner) findViewById(R.id.c001_spyijiquyu)).getSelectedView();
		TextView txtquyu2 = (TextView) ((Spinner) findViewById(R.id.c001_sperjiquyu)).getSelectedView();
		// Nothing is built until the second-level region spinner has a selected view.
		if (txtquyu2 == null) return;
		// The saved region selection from the "qiangxiu" preferences is restored only on the first
		// pass. If the saved name is not in the list, the first item is used.
		if(b_first)
		{
			b_first = false;
			if(iniFile == null) return;
			int iCount = iniFile.getIntegerProperty("辖区", "Count", 0);
			String[] aryyijiquyu = new String[iCount];
			for(int i=0;i<iCount;i++){
				aryyijiquyu[i]=  iniFile.getStringProperty("辖区", String.valueOf(i+1), "");
			}
			SharedPreferences sharedPreferences = getSharedPreferences("qiangxiu",0);
			String syiji=sharedPreferences.getString(getString(R.string.c001_yijiquyu), aryyijiquyu[0]);
			Spinner sperjiquyu = (Spinner) findViewById(R.id.c001_sperjiquyu);
		    if(iniFile == null) return;
			iCount = iniFile.getIntegerProperty(syiji, "Count", 0);
			String[] aryerjiquyu = new String[iCount];
			for(int i=0;i<iCount;i++){
				aryerjiquyu[i]=  iniFile.getStringProperty(syiji, String.valueOf(i+1), "");
			}
			String serji=sharedPreferences.getString(getString(R.string.c001_erjiquyu), aryerjiquyu[0]);
			int pos = PublicTools.findArrayString(aryerjiquyu, serji);
			if (pos < 0) pos = 0;
			sperjiquyu.setSelection(pos);
		}
		TextView txtsheshi=null,txtsunhuai = null;
		if("公交设施".equals(this.getSpText(R.id.c001_spsheshileibie)))
		{
			txtsheshi = (TextView) findViewById(R.id.c001_txtsheshileixing2);
			txtsunhuai = (TextView) findViewById(R.id.c001_txtsunhuaichengdu3);
	
		}else
		{
			txtsheshi = (TextView) ((Spinner) findViewById(R.id.c001_spsheshileixing)).getSelectedView();

		}
		EditText txtluming = (EditText) findViewById(R.id.c001_etguzhangluming);
		TextView txtleixing = (TextView) ((Spinner) findViewById(R.id.c001_spguzhangmiaoshuleixing)).getSelectedView();
		if(iniFile == null)
		{
			PublicTools.displayToast(this, "服务器没有可用故障描述配置");
			return;
		}
		// The type text itself is the default, so a missing "故障描述" key leaves the template as the
		// bare type name.
		String sMiaoShu = iniFile.getStringProperty("故障描述", txtleixing.getText().toString(), txtleixing.getText().toString());
		if (sMiaoShu == null) 
		{
			PublicTools.displayToast(this, "服务器没有可用故障描述配置");
			return;
		} else 
		{
			EditText txtmiaoshu = (EditText) findViewById(R.id.c001_etguzhangmiaoshu);
			String smiaoshu;
			if(!"公交设施".equals(this.getSpText(R.id.c001_spsheshileibie)))
			{
				// "%辖区 " keeps its trailing space, so it cannot match the start of "%辖区地点".
				smiaoshu =  sMiaoShu
				.replaceAll("%辖区 ", txtquyu1.getText().toString())
				.replaceAll("%辖区地点", txtquyu2.getText().toString())
				.replaceAll("%设施类型", (txtsheshi == null) ? "" : txtsheshi.getText().toString())
				.replaceAll("%故障路名", txtluming.getText().toString());
				txtmiaoshu.setText(smiaoshu);
			}else
			{
				String ssheshi="";
				String[] temp1= null,temp2=null;
				if (txtsheshi == null) {
					ssheshi="";
				}
				else {
					// Both texts are ";"-separated lists paired by index. For example, "A;B" with
					// "X;Y" becomes "AX;BY;".
					temp1=txtsheshi.getText().toString().split(";");
				}
				if (txtsunhuai!=null) {
					temp2=txtsunhuai.getText().toString().split(";");
				}
				if(temp1!=null){
					for(int i =0;i<temp1.length;i++){
						ssheshi=ssheshi+temp1[i]+temp2[i]+";";
					}
				}
				
				smiaoshu = sMiaoShu
						.replaceAll("%辖区 ", txtquyu1.getText().toString())
						.replaceAll("%辖区地点", txtquyu2.getText().toString())
						.replaceAll("%设施类型", ssheshi)
						.replaceAll("被盗丢失", "");
				txtmiaoshu.setText(smiaoshu);
			}
		}
	}
	
	private String genParam(String sfield, String svalue)
	{
		// The first argument is used for both the opening and the closing tag. For example, ("标段",
		// "3") gives "<标段>3</标段>". The value is inserted as given, so callers escape it where
		// needed.
		return String.format("<%1$s>%2$s</%1$s>", sfield, svalue);
	}
	
	private String genParams(){
		StringBuffer sParams =  new StringBuffer();
		sParams.append("<数据项>")
		.append(genParam("一级区域", this.getSpText(R.id.c001_spyijiquyu )))
		.append(genParam("二级区域", this.getSpText(R.id.c001_sperjiquyu)))
		.append(genParam("上报类型", this.getSpText(R.id.c001_spshangbaoleixing)))
		.append(genParam("设施类别", this.getSpText(R.id.c001_spsheshileibie)))
		.append(genParam("标准道路", Delphi.HtmlEscape(((TextView) findViewById(R.id.c001_etbiaozhundaolu)).getText().toString(), false)));
		// Material and section fields are sent only for "道路设施". Type and damage come from the text
		// views for "公交设施", and from the spinners otherwise.
		if("道路设施".equals(this.getSpText(R.id.c001_spsheshileibie)))
		{
			sParams.append(genParam("材料类型", this.getSpText(R.id.c001_spcailiaoleixing)))
			.append(genParam("标段", this.getSpText(R.id.c001_spbiaoduan)))
			.append(genParam("缺损情况", ((TextView) findViewById(R.id.c001_etquesunqingkuang)).getText().toString()));
		}
		if("公交设施".equals(this.getSpText(R.id.c001_spsheshileibie)))
		{
			String stxt = ((TextView) findViewById(R.id.c001_etduixiangbianhao)).getText().toString();
			// Prompt text beginning "点击此处" means nothing was chosen, so it is sent as empty.
			if(stxt.startsWith("点击此处"))
			{
				stxt = "";
			}
			sParams.append(genParam("设施类型", ((TextView) findViewById(R.id.c001_txtsheshileixing2)).getText().toString()))
			.append(genParam("损坏程度", ((TextView) findViewById(R.id.c001_txtsunhuaichengdu3)).getText().toString()))
			.append(genParam("对象编号",Delphi.HtmlEscape(stxt, false) ))
			.append(genParam("对象名称",Delphi.HtmlEscape(((EditText) findViewById(R.id.c001_etduixiangmingcheng)).getText().toString(), false)))
			.append(genParam("对象所属区域",Delphi.HtmlEscape(((EditText) findViewById(R.id.c001_etduixiangsuoshuquyu)).getText().toString(), false)))
			.append(genParam("对象方位",Delphi.HtmlEscape(((EditText) findViewById(R.id.c001_etduixiangfangwei)).getText().toString(), false)));
		}else
		{
			sParams.append(genParam("设施类型", this.getSpText(R.id.c001_spsheshileixing)))
			.append(genParam("损坏程度", this.getSpText(R.id.c001_spsunhuaichengdu )));
		}
		sParams.append(genParam("故障类型", this.getSpText(R.id.c001_spguzhangleixing)))
		.append(genParam("故障描述", Delphi.HtmlEscape(((EditText) findViewById(R.id.c001_etguzhangmiaoshu)).getText().toString(), false)))
		.append(genParam("故障路名", Delphi.HtmlEscape(((EditText) findViewById(R.id.c001_etguzhangluming)).getText().toString(), false)))
		.append(genParam("报障人", Delphi.HtmlEscape(((TextView) findViewById(R.id.c001_etbaozhangren)).getText().toString(), false)))
		.append(genParam("报障单位", Delphi.HtmlEscape(((TextView) findViewById(R.id.c001_etbaozhangdanwei)).getText().toString(), false)))
		.append(genParam("报障时间", Delphi.HtmlEscape(((TextView) findViewById(R.id.c001_etbaozhangshijian)).getText().toString(), false)))
		.append(genParam("故障地点", Delphi.HtmlEscape(((EditText) findViewById(R.id.c001_etguzhangfashengdi)).getText().toString(), false)))
		.append(genParam("报障来源", "交运通系统"))
		.append(genParam("计划编号", m_PlanID))
		.append("</数据项>");
		return sParams.toString();
	}

	/**
	 * There are three outcomes. Forced completion produces <办结> XML. A return sends the entered
	 * reason as plain text. A response is built from m_data according to the form type.
	 */
	private String genParams_Dispatch(boolean bfinished)
	{
		String s;
		if (bfinished) {
			StringBuffer sParams =  new StringBuffer();
			sParams.append("<办结>")
			.append(genParam("办结说明", Delphi.HtmlEscape(((TextView)textEntryView.findViewById(R.id.c001_ettuihuishuoming)).getText().toString(), false)))
			.append(genParam("办结方式", "强制"))
			.append("</办结>");
			s = sParams.toString();
		}else if(!bResponse)
		{//退回
			s = ((EditText)textEntryView.findViewById(R.id.c001_ettuihuishuoming)).getText().toString();
			
		}else //响应
		{
			if(("w006201").equals(callformtype) || ("w006211").equals(callformtype) || ("w006221").equals(callformtype))
			{
				// For example, an m_data of "3" gives "标段=3".
				s = String.format("标段=%s", m_data);
				
			}else if(("w006202").equals(callformtype) || ("w006212").equals(callformtype) || ("w006222").equals(callformtype) || ("w009142").equals(callformtype))
			{
				StringBuffer sParams =  new StringBuffer();
                // m_data itself is overwritten with the renamed tags, so later reads see <处理情况记录>.
                m_data = m_data.replace("<接障处理描述>", "<处理情况记录>");
                m_data = m_data.replace("</接障处理描述>", "</处理情况记录>");
				sParams.append("<接障>")
			        .append(m_data)
			        .append("</接障>");
				s = sParams.toString();
				
			}else if(("w006203").equals(callformtype) || ("w006213").equals(callformtype) || ("w006223").equals(callformtype) || ("w009143").equals(callformtype))
			{
				StringBuffer sParams =  new StringBuffer();
                m_data = m_data.replace("<故障响应描述>", "<处理情况记录>");
                m_data = m_data.replace("</故障响应描述>", "</处理情况记录>");
				// The response time uses the device's local time in the "yyyy-MM-dd HH:mm:ss"
				// pattern. Only w006203 and w009143 include it.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = formatter.format(new Date());
				if(("w006203").equals(callformtype) || ("w009143").equals(callformtype))
				{
					sParams.append("<响应>")
					.append(m_data)
					.append("<响应时间>")
					.append(time)
					.append("</响应时间>")
					.append("</响应>");
 				}else
 				{
 					sParams.append("<响应>")
					.append(m_data)
					.append("</响应>");
 				}
				 System.out.println("the sparam is "+sParams.toString());
				s = sParams.toString();
			}else if(("w006204").equals(callformtype) || ("w006214").equals(callformtype) || ("w006224").equals(callformtype) || ("w009144").equals(callformtype))
			{
				StringBuffer sParams =  new StringBuffer();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = formatter.format(new Date());
				if(("w006204").equals(callformtype) || ("w009144").equals(callformtype))
				{
					// The repair payload wraps m_data as it is, with no escaping here.
					sParams.append("<修复>")
					.append("<处理情况记录>")
					.append(m_data)
					.append("</处理情况记录>")
					.append("<修复时间>")
					.append(time)
					.append("</修复时间>")
					.append("</修复>");
					System.out.println("the sparam is "+sParams.toString());
					s = sParams.toString();
 				}else
 				{
 					// w006214 and w006224 send m_data unchanged.
 					s = m_data;
 				}
			}else
			{
				s = m_data;
			}
		}
		return s;

	}

	private String getSpText(int spresid) {
		TextView view = (TextView) ((Spinner) findViewById(spresid)).getSelectedView();
		// This returns "" when nothing is selected. The text is HTML-escaped so it can go straight
		// into the XML parameters.
		return view == null ? "" : Delphi.HtmlEscape(view.getText().toString(), false);
	}

	/**
	 * A result of true means the field is empty or still shows its "点击此处" prompt, and a toast has
	 * already been shown.
	 */
	private boolean checkValueNull(int resid, String sfield)
	{
		String stxt = ((TextView) findViewById(resid)).getText().toString();
		if (stxt.length() < 1 || stxt.startsWith("点击此处"))
		{
			PublicTools.displayLongToast(String.format("%s不能为空", sfield));
			return true;
		}else
		{
			return false;
		}
	}
}
