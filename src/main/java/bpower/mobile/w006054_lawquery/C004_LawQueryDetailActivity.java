/*
 * Shows one record from a locally queried list inside a web page and lets the page step to the
 * previous or next record. onCreate loads the rows, serializes the row at the starting index into
 * ElementObject and signals the page with DataReady, and getElementList hands that JSON out as
 * text. callFunction handles "last" and "next" by moving m_iPosition, rebuilding ElementObject and
 * reloading the page. m_iPosition is the single index into m_lstData shared by the web path,
 * onClick and getContent.
 */
package bpower.mobile.w006054_lawquery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C004_LawQueryDetailActivity extends BPowerBaseActivity implements View.OnClickListener{
	private Button btnPre, btnNext,btnSetFont;
	private TextView tvTitle, tvContent;
	/**
	 * Rows loaded once in onCreate; each map is keyed by the names in m_lstDetailFlds.
	 */
	private List<HashMap<String, String>> m_lstData = null;
	private String m_sWhere;
	/**
	 * Index of the record on display; it must stay within 0..size-1 because setContent and
	 * getContent call get() with it.
	 */
	private int m_iPosition;
	private String[] m_lstDetailFlds;
	private Handler handler = new Handler();
	public WebViewObject webViewObject;
	
	/**
	 * Shaped as {"key":"list","value":[{field:value,...}]} with exactly one row object inside the
	 * array.
	 */
	public JSONObject ElementObject = new JSONObject();
	public int m_MsCount = 0;
	public int m_msTotal = 0;
	/**
	 * Holds whatever name the latest callFunction call received, including names it does not act
	 * on.
	 */
	public String m_sFunc = ""; //也有可能是last

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PublicTools.setActivityLayout(this,R.layout.c001_reportactivitynew,"法规详细内容");
		Intent intent = getIntent();
		// getExtras() must be non-null, so the starting Intent has to carry both "sWhere" and
		// "position".
		m_sWhere = intent.getExtras().getString("sWhere");
		m_iPosition = intent.getExtras().getInt("position");
		
		// The WebView is set up and its HTML loaded before the data exists; DataReady is only sent
		// after setContent has filled ElementObject.
		webViewObject = new WebViewObject(this, handler, R.id.baozhangWebView, "", "faGuiChaXunDetail");
		webViewObject.m_sTitle = "法规详细内容";
		webViewObject.initWebView();
		webViewObject.webViewloadSDCardData("", "faGuiChaXunDetail.html");
		
		m_lstDetailFlds = getResources().getStringArray(R.array.c004_detail_flds);
		C002_LawDBUtil dbHelper = new C002_LawDBUtil(this);
		// Only the columns named in the string array are fetched, and those same names become the
		// JSON keys in setContent.
		m_lstData = dbHelper.queryLawData(getString(R.string.lawqry_law_table), m_lstDetailFlds, m_sWhere, "处罚条例电脑编号");
		dbHelper.closeDb();
		
		ElementObject.remove("list");
		setContent(m_lstData,m_iPosition);
		webViewObject.webView.loadUrl("javascript:DataReady('"+("true")+"')");
	}
	
	/**
	 * Copies every entry of the chosen row into one JSON object; HashMap iteration order is
	 * unspecified, so key order in the JSON is not fixed. Each call overwrites "key" and "value",
	 * so ElementObject only ever holds one row. An empty list or an out-of-range position throws
	 * at get().
	 */
	public void setContent(List<HashMap<String, String>> lstData, int position)
	{
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		System.out.println("position is "+position );
		HashMap<String, String> hm = lstData.get(position);
		Iterator iter = hm.entrySet().iterator();
		
		while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();

            try {
				jsonObject.put((String) key, val);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }

		jsonArray.put(jsonObject);
		try {
			ElementObject.put("key", "list");
			ElementObject.put("value", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		int nId = v.getId();
		
		switch(nId)
		{
		case R.id.c004_btnPre: // 前一条
			// Clamps at 0; reaching the first row disables Previous, and moving back always
			// re-enables Next.
			if(m_iPosition>0)
				m_iPosition--;
			if(m_iPosition==0)
				btnPre.setEnabled(false);
			btnNext.setEnabled(true);
			tvContent.setText(getContent(m_lstData, m_iPosition));
			break;
		case R.id.c004_btnNext: //下一条
			if(m_iPosition<m_lstData.size()-1)
				m_iPosition++;
			if(m_iPosition==m_lstData.size()-1)
				btnNext.setEnabled(false);
			btnPre.setEnabled(true);
			tvContent.setText(getContent(m_lstData, m_iPosition));
			break;
		case R.id.c004_btnFont:
			float fSize = tvContent.getTextSize();
			// Pixel sizes cycle 24 → 29 → 34 → 24; only exactly 29 steps up to 34, so a size such
			// as 30 drops back to 24.
			if(fSize<=24)
				fSize = 29;
			else if(fSize==29)
				fSize = 34;
			else
				fSize = 24;
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds one "【field】value\n\r" line per configured field in array order; a field absent from
	 * the row prints as "null". Each call also appends every field name plus ";" to m_text.
	 */
	private String getContent(List<HashMap<String, String>> lstData, int position)
	{
		HashMap<String, String> map = lstData.get(position);
		StringBuilder result = new StringBuilder();

		for(int i=0; i<m_lstDetailFlds.length; i++)
		{
			m_text +=  m_lstDetailFlds[i] +";";
			result.append(String.format("【%s】%s\n\r", m_lstDetailFlds[i], map.get(m_lstDetailFlds[i])));
		}
		return result.toString();
	}
	
	String m_text ="";
	
	@Override
	public String getElementList() {
		// Empty string only when ElementObject is null; otherwise the full JSON text of the
		// current row payload.
		return ElementObject != null ? ElementObject.toString() : "";
	}

	@Override
	public void callFunction(String name, String webMessage) {
		System.out.println("c002 callFunction");
		m_sFunc = name;
		// m_MsCount is reset on every call, whatever the name.
		m_MsCount = 0;
		// "last" steps back one record; at index 0 only a toast is shown and the page is not
		// reloaded.
		if("last".equals(name)){
		
			if (m_iPosition>0) {
				m_iPosition--;
				ElementObject.remove("list");
				setContent(m_lstData,m_iPosition);
		        // The page is reloaded and then told through DataReady that ElementObject now
		        // holds the new row.
		        webViewObject.webView.reload();
		        webViewObject.webView.loadUrl("javascript:DataReady('"+("true")+"')");
			}else {
				PublicTools.displayLongToast("已到第一条记录");
			}
		}else if ("next".equals(name)) {
			// "next" mirrors "last" against the upper bound size-1; any other name only updates
			// m_sFunc and m_MsCount.
			if (m_iPosition<m_lstData.size()-1) {
				m_iPosition++;
				ElementObject.remove("list");
				setContent(m_lstData,m_iPosition);
		        webViewObject.webView.reload();
		        webViewObject.webView.loadUrl("javascript:DataReady('"+("true")+"')");
			}else {
				PublicTools.displayLongToast("已到最后一条记录");
				
			}
		}
		
	}
	
}
