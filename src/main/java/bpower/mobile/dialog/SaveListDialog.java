/*
 * Builds one JSON object from the "arraylist" extra: "property" holds the column definitions and
 * "data" holds one row per record. WebViewObject shows it in saveList.html. delFile deletes a
 * record's file, removes it from dataList and path at the same index, rebuilds "data", and sends
 * the new JSON to the page through setData. delFile therefore needs onCreate to have created
 * webViewObject first.
 */
package bpower.mobile.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.WebViewObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows saved records from the "arraylist" extra in a web page. The chosen record's index in the
 * caller's "path" list is passed back through the static pos field and result code 100.
 */
public class SaveListDialog extends BPowerRPCActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Built in onCreate; delFile later reaches the page through its webView.
	 */
	public WebViewObject webViewObject;
	ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	ArrayList<String> path= new ArrayList<String>();
	boolean isZhiFa=false;
	public static int pos=0;
	public Handler handler = new Handler();
	/**
	 * Column definitions appended by setPropertyObj in onCreate; delFile reuses them unchanged.
	 */
	JSONArray propertyJsonArray = new JSONArray();
	JSONArray dataJsonArray = new JSONArray();
	/**
	 * Holds "property" and "data"; delFile overwrites both keys in place.
	 */
	JSONObject submitObject = new JSONObject();

	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        /*web视图加载界面*/
		PublicTools.setActivityLayoutNew(this, R.layout.c001_reportactivitynew, "请选择");
		dataList = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("arraylist");
		// A copy, so deletes leave the intent's list as the caller passed it.
		path = new ArrayList<String>((ArrayList<String>) getIntent()
				.getSerializableExtra("path"));
		isZhiFa=getIntent().getBooleanExtra("isZhiFa",false);
		// Each call appends one column such as {"key":"id","order":"1","hidden":"1"}; with an
		// empty hidden value, as for "时间", only key and order are stored.
		setPropertyObj("id", "1", "1");
		setPropertyObj("时间", "2", "");
		if(isZhiFa){
			setPropertyObj("当事人", "3", "");
		}else
			setPropertyObj("类型", "3", "");
		setPropertyObj("地点", "5", "");
		setPropertyObj("描述", "6", "");
		String time;
		String type;
		String loc;
		String descript;
		// Each record becomes a row whose "id" is its index i. Its type goes under the same label
		// (当事人 or 类型) as the column added above.
		for(int i=0;i<dataList.size();i++) {
			HashMap<String, String> hm = dataList.get(i);
			time=hm.get("time");
			type=hm.get("type");
			loc=hm.get("loc");
			descript=hm.get("descript");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", i);
				jsonObject.put("时间", time);
				if(isZhiFa){
					jsonObject.put("当事人",type);
				}else
					jsonObject.put("类型",type);
				jsonObject.put("地点", loc);
				jsonObject.put("描述", descript);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dataJsonArray.put(jsonObject);
		}
		try {
			submitObject.put("property", propertyJsonArray);
			submitObject.put("data", dataJsonArray);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The whole JSON string is handed to the web view as its starting data; the title is set
		// before initWebView.
		webViewObject = new WebViewObject(this,handler,R.id.baozhangWebView,submitObject.toString(),"");
		webViewObject.m_sTitle = "请选择";
		webViewObject.initWebView();
		webViewObject.webViewloadSDCardData("","saveList.html");
	}

	/*
 * 向属性中传值
 */
	private JSONObject setPropertyObj(String key, String order, String hidden) {
		JSONObject temp_jsonObject = new JSONObject();
		try {
			temp_jsonObject.put("key", key);
			temp_jsonObject.put("order", order);
			// An empty hidden value leaves the "hidden" key out entirely.
			if(!"".equals(hidden)) {
				temp_jsonObject.put("hidden", hidden);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		propertyJsonArray.put(temp_jsonObject);
		return temp_jsonObject;
	}

	@Override
	public void onClick(View v) {
		// Finishes without calling setResult.
		finish();
	}
	/**
	 * Maps a row position in this activity's shortened path list back into the intent's original
	 * list. For example, after row 0 of [a, b, c] is deleted here, the local path is [b, c], so
	 * pos 0 gives "b" and index 1 is stored.
	 */
	public void disMissDialog(int pos){
		System.out.println("the dismissDialog is "+pos);
		// This is static so the caller can still read the chosen index after this activity has
		// finished. It indexes the caller's list, which still holds the rows deleted here.
		SaveListDialog.pos=((ArrayList<String>) getIntent().getSerializableExtra("path")).indexOf(path.get(pos));
		this.setResult(100);
		finish();
	}
	/**
	 * Deletes the record's file, then removes the record from dataList and path at the same index.
	 * It rebuilds "data" so ids run 0..n-1 again; deleting row 1 of three leaves rows with ids 0
	 * and 1. The page then receives the new JSON. In the escaping step, backslashes are doubled
	 * before quotes are escaped, so the backslashes added for quotes are not doubled again.
	 */
	public void delFile(int pos){
		System.out.println("pos is "+pos);
		PublicTools.delFile(path.get(pos));
		dataList.remove(pos);
		//路径列表与数据列表保持一一对应
		path.remove(pos);
		//重新设置dataJsonArray的信息
		try {
			// Replaces the old array so rows from before the delete are dropped, not added to.
			dataJsonArray=new JSONArray("[]");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Same row-building steps as onCreate, so the page gets the same keys it started with.
		for(int i=0;i<dataList.size();i++) {
			HashMap<String, String> hm = dataList.get(i);
			String time=hm.get("time");
			String type=hm.get("type");
			String loc=hm.get("loc");
			String descript=hm.get("descript");
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", i);
				jsonObject.put("时间", time);
				if(isZhiFa){
					jsonObject.put("当事人",type);
				}else
					jsonObject.put("类型",type);
				jsonObject.put("地点", loc);
				jsonObject.put("描述", descript);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dataJsonArray.put(jsonObject);
		}
		try {
			submitObject.put("property", propertyJsonArray);
			submitObject.put("data", dataJsonArray);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		//把刷新后的列表数据交给网页，转义后作为单引号字符串传入
		String json = submitObject.toString().replace("\\", "\\\\").replace("'", "\\'");
		webViewObject.webView.loadUrl("javascript:setData('" + json + "')");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only logs and goes back; this handler does not call setResult.
		System.out.println("the path is "+path.get(position));
		onBackPressed();
	}
}
