/*
 * Drives a law-search screen hosted in a WebView page: it hands choice lists to the page and turns
 * the page's answers into a SQL where clause for the result screen. onCreate loads
 * faGuiChaXun.html, queues two JSON objects holding the law names and violation categories from
 * resources, and signals DataReady. The page pulls those objects one by one through
 * getElementObject. When the page calls callFunction with "查询", the field names to collect are
 * read from the 法规查询 section of BPGM.ini and requested from the page. Each answer arrives in
 * setMessage and is stored in m_clickHM; after the last one, click builds the where clause and
 * title and starts C003_LawQryShowResultActivity.
 */
package bpower.mobile.w006054_lawquery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C002_LawQryMainActivity extends BPowerBaseActivity implements AdapterView.OnItemSelectedListener  , View.OnClickListener {
	
	/**
	 * This settings file is reopened on each query. Its section named callName plus the function
	 * name gives Count and keys "1" to Count, which list the page fields to request.
	 */
	private static final String GParam = PublicTools.PATH_BPOWER + "BPGM.ini";
	private INIFile iniFile;

	private Spinner spFaGuiMingCheng =null;
	private Spinner spWeiFaFenLei=null;
	private EditText edWeiFaNeiRong=null;
	private EditText edFaLiDaiMa=null;
	private Button btnQuery = null;
	
	private Handler handler = new Handler();
	public WebViewObject webViewObject;
	/**
	 * JSON strings handed to the page in order; listNum is the index of the next one to hand out.
	 */
	public ArrayList<String> ElementObjectList = new ArrayList<String>();
	public int listNum = 0;
	/**
	 * m_MsCount counts the answers received for the current call and m_msTotal is how many were
	 * requested; click runs when the two become equal.
	 */
	public int m_MsCount = 0;
	public int m_msTotal = 0;
	/**
	 * The function in progress; setMessage uses it to decide whether an answer is a query field or
	 * a message to show.
	 */
	public String m_sFunc = "";
	public String callName = "法规";
	/**
	 * Page answers for the current query, keyed by the column name the page sends back.
	 * getSQLWhere and getResultTitle read 法规名称, 违规分类, 违法内容 and 法律代码 from it.
	 */
	HashMap<String, String> m_clickHM = new HashMap<String, String>();
	
	
    /** Called when the activity is first created. */
    @SuppressWarnings("static-access")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
		PublicTools.setActivityLayout(this, R.layout.c001_reportactivitynew, "法规查询");

		String sTitle = "法规查询";

		//加载出js界面
		webViewObject = new WebViewObject(this,handler,R.id.baozhangWebView,"","faguichaxun");
		webViewObject.m_sTitle=sTitle;
		webViewObject.initWebView();
		webViewObject.webViewloadSDCardData("","faGuiChaXun.html");

		//读取法规名称和违法分类
		Resources res = getResources();
		String[] name = res.getStringArray(R.array.lawqry_list_lawname);
		String[] type = res.getStringArray(R.array.lawqry_list_lawtype);
		// Each object takes the form {"key": label, "value": [items]}, which gives the page one
		// labelled list.
		JSONObject nameObject = new JSONObject();
		JSONObject typeObject = new JSONObject();
		JSONArray nameArray = new JSONArray();
		JSONArray typeArray = new JSONArray();
		for(int i = 0;i < name.length; i++) {
			nameArray.put(name[i]);
		}
		for(int i = 0;i < type.length; i++) {
			typeArray.put(type[i]);
		}
		try {
			nameObject.put("key", "法规名称");
			nameObject.put("value", nameArray);
			typeObject.put("key", "违规分类");
			typeObject.put("value", typeArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ElementObjectList.add(nameObject.toString());
		ElementObjectList.add(typeObject.toString());
		// Issued only after both entries are already queued in ElementObjectList.
		webViewObject.webView.loadUrl("javascript:DataReady('true')");
        
    }
    
    /**
	 * 通过指定资源ID,获得对应的下拉选择框的Adapter 对象.
	 * 
	 * @param cContext
	 *            上下文
	 * @param iResId
	 *            资源ID
	 * @return 下拉选择框的Adapter 对象
	 */
	private ArrayAdapter<CharSequence> getSpinnerAdapterFromResource(final Context cContext, final int iResId) {
		ArrayAdapter<CharSequence> adapter = null;
	    (adapter = ArrayAdapter.createFromResource(cContext, iResId,
				android.R.layout.simple_spinner_item)).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * 弹出提示框.
	 * 
	 * @param message
	 *            提示内容
	 */
	private void displayDlg(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.information)
        .setTitle("提示")
        .setMessage(message)
        .setPositiveButton("确定",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }
            ).show();
	}
	
	
	@Override
	public void onClick(View v) {
	}

	/**
	 * 获得 组织查询语句的 Where 部分
	 * @param sErrMsg 返回的错误信息
	 * @return where 部分
	 */
	private String getSQLWhere(StringBuffer sErrMsg){
		// Builds the where clause from m_clickHM. An empty return means the input was rejected,
		// and sErrMsg then holds the reason. Single quotes are doubled, so a'b becomes a''b.
		// Example: law name X, category equal to lawqry_lawtype_all, content 超载 and no code give
		// "法规名称='X'and 违法内容 like '%超载%'".
		System.out.println("getSQLWhere");
		StringBuffer sWhere = new StringBuffer("");
		String sValue;
		
		//获取法规名称
		String sValue1 = m_clickHM.get("法规名称");
		// Choosing the resource's "all" entry adds no condition for that field.
		if (!getString(R.string.lawqry_lawname_all).equals(sValue1)) {
			sValue= sValue1;
			sValue = sValue.replace("'", "''");
			sWhere.append(String.format("法规名称='%s'", sValue));
		}
		//获取违法分类  
		System.out.println("违法分类");
		String sValue2 = m_clickHM.get("违规分类");
		if (!getString(R.string.lawqry_lawtype_all).equals(sValue2)) {
			sValue= sValue2;
			sValue = sValue.replace("'", "''");
			if ("".equals(sWhere.toString())) sWhere.append(String.format("违规分类='%s'", sValue));
			else sWhere.append(String.format("and 违规分类='%s'", sValue));
		}
		//获取违法内容  
		System.out.println("违法内容");
		String sValue3 = m_clickHM.get("违法内容");
		String sM = "";
		// A missing content or code entry is treated as empty.
		if(sValue3 == null) {
			sM = "";
		}else {
			sM = sValue3;
		}
		System.out.println("法律代码");
		String sValue4 = m_clickHM.get("法律代码");
		String sN = "";
		if(sValue4 == null) {
			sN = "";
		}else {
			sN = sValue4;
		}
		System.out.println("违法内容");
		if(!"".equals(sM)) {
			sValue=sM;
			sValue = sValue.replace("'", "''");
			// %% in the format yields a literal %, so the content matches as a substring anywhere
			// in 违法内容.
			if ("".equals(sWhere.toString())) sWhere.append(String.format("违法内容 like '%%%s%%'", sValue));
			else sWhere.append(String.format("and 违法内容 like '%%%s%%'", sValue));
		}else {
			// With no name or category filter and no content, the search is refused unless a code
			// was given; "".contains(sN) is true only when sN is empty.
			if ("".equals(sWhere.toString())) {
				if("".contains(sN)) {
					sErrMsg.append("请输入需查询的违法内容（支持模糊查询）或法律代码！\r\n提示:可以只选定一个法规名称或违规分类浏览整部法规或整个分类。");
					return sWhere.toString();
				}
			}
		}
			
		System.out.println("法律代码");
		if (!"".equals(sN)) {
			sValue = sN;
			sValue = sValue.replace("'", "''");
			if ("".equals(sWhere.toString())) sWhere.append(String.format("法律代码 ='%s'", sValue));
			else sWhere.append(String.format("and 法律代码 ='%s'", sValue));
		}else {
			if ("".equals(sWhere.toString())) {
				if("".equals(sM)) {
					sErrMsg.append("请输入需查询的违法内容（支持模糊查询）或法律代码！\r\n提示:可以只选定一个法规名称或违规分类浏览整部法规或整个分类。");
					return sWhere.toString();
				}
			}
		}

		return sWhere.toString();
	}
	
	
	/**
	 * 获取显示结果的页面标题
	 * @return 标题
	 */
	private String getResultTitle() {
		// The title is the law name, or "name(category)" when both are set. Any content text
		// replaces it with 查询结果, and a non-empty code replaces it with 法律代码查询结果.
		String sTitle = "";
		
		//获取法规名称
		String sValue1 = m_clickHM.get("法规名称");
		if (!getString(R.string.lawqry_lawname_all).equals(sValue1)) {
			sTitle = sValue1;
		}
		//获取违法分类  
		String sValue2 = m_clickHM.get("违规分类");
		if (!getString(R.string.lawqry_lawtype_all).equals(sValue2)) {
			if ("".equals(sTitle)) sTitle = sValue2; 
			else sTitle = sTitle + String.format("(%s)", sValue2);
		}
		//获取违法内容  
		String sValue3 = m_clickHM.get("违法内容");
		if (sValue3 != null) {
			if(!("".equals(sValue3)))
				sTitle ="查询结果";
		}
			
			

		String sValue4 = m_clickHM.get("法律代码");
		if(!"".equals(sValue4)) {
			sTitle = "法律代码查询结果";
		}
		return sTitle;
	}


	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int arg2,
			long arg3) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	@Override
	public void onBackPressed(){
		// The page is asked to handle back only when getIsDialog returns ""; otherwise this
		// override does nothing with the key press.
		if("".equals(webViewObject.constant.getIsDialog()))
		webViewObject.webView.loadUrl("javascript:backBtnEvent()");
	}
	
	@Override
	public void back() {
		// Runs the inherited back handling directly, skipping the override above.
		super.onBackPressed();
	}
	
	@Override
	public String getElementObject(String name) {
		// Returns entries in the order onCreate queued them, law names first and categories
		// second; each call advances listNum.
		System.out.println("ElementObjectList is "+ElementObjectList.get(listNum));
		return ElementObjectList.get(listNum++);
	}

	@Override
	public void callFunction(String name, String webMessage) {
		System.out.println("c002 callFunction");
		m_sFunc = name;
		// Resets the answer count so that each new request starts from zero.
		m_MsCount = 0;
		if("查询".equals(name)){
			try {
				FileInputStream cFileIn = new FileInputStream(GParam);
				iniFile = new INIFile("BPGM.ini",cFileIn,"GBK");
			} catch (FileNotFoundException e) {
				PublicTools.displayLongToast(String.format(
						"打开文件%s失败", GParam));
				return;
			}
			// When Count is 0, nothing is requested and setMessage never reaches the total, so
			// click does not run.
			int iCount = iniFile.getIntegerProperty(callName+name, "Count", 0);
			
			String[] aryyuanyin = new String[iCount];
			m_msTotal = iCount;
			for(int i = 0;i<iCount;i++){
				aryyuanyin[i]= iniFile.getStringProperty(callName+name, String.valueOf(i+1), "");
				System.out.println("Message is "+aryyuanyin[i]);
				// JSONObject.quote turns each value into a quoted, escaped JavaScript string
				// literal for the page's getMessage.
				webViewObject.webView.loadUrl("javascript:getMessage(" + JSONObject.quote(aryyuanyin[i]) + "," + JSONObject.quote(webMessage) + ")");
			}
		} else if ("showMessage".equals(name)) {
			webViewObject.webView.loadUrl("javascript:getMessage('" + "showMessage" + "'," + JSONObject.quote(webMessage) + ")");
		}
	}

	@Override
	public void setMessage(String col, String message) {
		System.out.println("c002 setMessage");
		if("查询".equals(m_sFunc)) {
			m_clickHM.put(col, message);
			// The pre-increment counts this answer before comparing, so with three requested
			// fields click runs on the third answer. A repeated column name overwrites the earlier
			// value but still counts.
			if( ++m_MsCount == m_msTotal) click(m_sFunc);
		} else if("showMessage".equals(m_sFunc)) {
			PublicTools.displayLongToast(message);
		}
	}
	
	// 查询的方法
	public void click(String sfunc) {
		System.out.println("sfunc is "+sfunc);
		if("查询".equals(sfunc)){
			System.out.println("查询");
			StringBuffer sErrMsg = new StringBuffer();
			String sWhere = getSQLWhere(sErrMsg);
			System.out.println("sWhere is "+sWhere);

			// An empty clause means getSQLWhere rejected the input, so its message is shown
			// instead of opening the results.
			if ("".equals(sWhere)) {
				this.displayDlg(sErrMsg.toString());
			} else {
				Intent intent=new Intent();
				intent.setClass(C002_LawQryMainActivity.this, C003_LawQryShowResultActivity.class);		
				// The result screen receives the where clause and the title as the extras "sWhere"
				// and "Title".
				intent.putExtra("sWhere", sWhere);
				intent.putExtra("Title", getResultTitle());
				startActivity(intent);
			}
		}
	}
	
}
