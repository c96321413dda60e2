/*
 * Shows law query results in a web view. onCreate takes the where clause and title from the
 * launching intent and runs the query through C002_LawDBUtil, ordered by 处罚条例电脑编号. It packs each
 * row's code and content into ElementObject and then calls DataReady in the page. getElementList
 * returns ElementObject as JSON text, and setMessage turns a row index sent back from the page
 * into a launch of C004_LawQueryDetailActivity.
 */
package bpower.mobile.w006054_lawquery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C003_LawQryShowResultActivity extends BPowerBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

	private ImageView btnBack = null;
	private ImageView btnMenu = null;
	private TextView txtTitle = null;
	private ListView lsLaw = null;
	private TextView txtStatus = null;

	private String m_sWhere;
	private String m_sTitle;

	private List<HashMap<String, String>> m_lstData = null;
 	String[] m_lstListFlds = null;


	public WebViewObject webViewObject ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The intent must carry extras; getExtras returns null otherwise and this line throws.
		m_sWhere = intent.getExtras().getString("sWhere");
		m_sTitle = intent.getExtras().getString("Title");
		PublicTools.setActivityLayout(this, R.layout.c001_reportactivitynew, m_sTitle);
		// handler is a field initializer, so it already exists here; field initializers run at
		// construction, before onCreate.
		webViewObject = new WebViewObject(C003_LawQryShowResultActivity.this, handler, R.id.baozhangWebView,"","faGuiChaXunList");
		webViewObject.m_sTitle = m_sTitle;
		webViewObject.initWebView();
		webViewObject.webViewloadSDCardData("","faGuiChaXunList.html");


		m_lstListFlds   =  getResources().getStringArray(R.array.c004_list_flds);

		C002_LawDBUtil dbHelper = new C002_LawDBUtil(this);
		if (!dbHelper.isDBCreated()) {
			finish();
		}else {
		m_lstData = dbHelper.queryLawData(getString(R.string.lawqry_law_table), m_lstListFlds, m_sWhere, "处罚条例电脑编号");
		// A null result is treated as no matches: a toast is shown and the screen closes.
		if (m_lstData==null) {
			System.out.println("m_lstData is null");
			displayToast("没有找到符合条件的法规!");
			finish();
		} else {
			dbHelper.closeDb();

			// Each row becomes an object with a code and a content key. For code C and content T
			// the entry is {"code":"C","content":"T"}, and a null value leaves that key out.
			JSONArray jsonArray =new JSONArray();
			for (int j=0;j<m_lstData.size();j++){
				HashMap<String, String> hm = m_lstData.get(j);
				hm.get("法律代码");
				hm.get("违反条款");
				hm.get("违法内容");

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("code",hm.get("法律代码"));
					jsonObject.put("content",hm.get("违法内容"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				jsonArray.put(jsonObject);
			}
			String sOrder= "code,content,";
			// Trimming the trailing comma gives code,content, the key order sent with the rows.
			sOrder = sOrder.substring(0,sOrder.length()-1);

			try {
				ElementObject.put("key","list");
				ElementObject.put("value", jsonArray);
				ElementObject.put("order",sOrder);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// This is signalled only after ElementObject is filled, so a later getElementList call
			// returns the whole list.
			webViewObject.webView.loadUrl("javascript:DataReady('true')");


		}
		}

	}
private Handler handler = new Handler();




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		
		if (parent.getId() == R.id.c003_lvLawList) {
			Intent intent = new Intent();
			intent.setClass(this, C004_LawQueryDetailActivity.class);
			intent.putExtra("sWhere", m_sWhere);
			intent.putExtra("Title", "");
			intent.putExtra("position", position);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		final int  nID = v.getId();

		switch (nID) {
		case R.id.c003_btnBack : {
			finish();
		} break;



		}
	}

	public  void UpdViews()
	{
	}

	public void setStatus(String sText)
	{
		txtStatus.setVisibility(View.VISIBLE);
		txtStatus.setText(sText);
		UpdViews();
	}

	private void displayToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The object is created at construction, so getElementList returns {} rather than failing if
	 * it is read before onCreate fills it.
	 */
	public JSONObject ElementObject = new JSONObject();//新建并初始化
	@Override
	public String getElementList(){
		return this.ElementObject!=null?this.ElementObject.toString() :"";
	}

	@Override
	public void callFunction(final String name, final String webMessage) {
		// The name argument is ignored; webMessage is placed between single quotes in a
		// getMessage('list', ...) script call.
		webViewObject.webView.loadUrl("javascript:getMessage('list','"+webMessage+"')");
	}

	@Override
	public void setMessage(String col, String message) {
		// message must be a decimal row index, or Integer.parseInt throws NumberFormatException.
		// The detail screen gets the same where clause plus this index, not the row data.
		int size = Integer.parseInt(message);
		Intent intent = new Intent();
		intent.setClass(this, C004_LawQueryDetailActivity.class);
		intent.putExtra("sWhere", m_sWhere);
		intent.putExtra("Title", "");
		intent.putExtra("position", size);
		startActivity(intent);

   }


}
