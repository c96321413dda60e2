/*
 * Lets the user pick main items and their sub items from lists read from a GBK-encoded INI file,
 * then returns the picks to the calling activity. When the "sheshireadonly" extra is true,
 * onCreate fills a ListView through MultiListViewAdapter, checking items found in the incoming
 * extras. Otherwise displayListNew turns the same kind of INI sections into JSON and hands it to a
 * WebViewObject that loads gongJiaoList.html. Results go back with result code 20 and two extras:
 * main items joined by ";", and, for each main item in the same order, its sub items joined by
 * ",".
 */
package bpower.mobile.lib;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiListViewNew extends BPowerBaseActivity implements View.OnClickListener {
	/**
	 * Main item names joined by ";". Read from the extras in onCreate and rebuilt by onClick.
	 */
	private String m_sheshileixing;
	/**
	 * One ";" segment per entry of m_sheshileixing, at the same position. Each segment lists sub
	 * items joined by ",".
	 */
	private String m_sunhuaileixing;
	/**
	 * True selects the ListView path in onCreate; false selects the web view path.
	 */
	private boolean m_sheshireadonly = false;
	/**
	 * Selects which INI section lists the main items: "公交设施2" when true, "公交设施3" when false.
	 */
	private boolean selected = false;
	private MultiListViewAdapter adapter;
	/**
	 * When this file is absent, onCreate returns after setting the layout, so no list is built.
	 */
	private static final String FaultParam = PublicTools.PATH_BPOWER + "BPFaultParam.ini";
	private INIFile iniFile;
	public WebViewObject webViewObject;
	/**
	 * Created with the activity and passed to WebViewObject in iniView.
	 */
	private Handler handler = new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		String[] sheshileixing = null;
		String[] sunhuaileixing = null;
		System.out.println("MultiListViewNew");
		if (bundle != null) {
			this.m_sheshileixing = bundle.getString("sheshileixing");
			// When extras exist, both "sheshileixing" and "sunhuaileixing" must be present,
			// because split on a null string throws NullPointerException.
			sheshileixing = this.m_sheshileixing.split(";");
			this.m_sunhuaileixing = bundle.getString("sunhuaileixing");
			sunhuaileixing = this.m_sunhuaileixing.split(";");
			this.m_sheshireadonly = (bundle.getBoolean("sheshireadonly"));
			this.selected = (bundle.getBoolean("selected"));
			System.out.println("m_sheshileixing is "+m_sheshileixing);
			System.out.println("m_sunhuaileixing is "+m_sunhuaileixing);
		}
		// The layout is set before the early returns, so the screen appears even when no data can
		// be loaded.
		PublicTools.setActivityLayoutNew(this,R.layout.c001_reportactivitynew,getString(R.string.c001_app_name_multilistview));

		if (sunhuaileixing == null || sunhuaileixing == null) {
			return;
		}

		if (!PublicTools.fileExist(FaultParam)) {
			return;
		}
		FileInputStream cFileIn;
		try {
			cFileIn = new FileInputStream(FaultParam);
			this.iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");
		} catch (FileNotFoundException e2) {
			PublicTools.displayLongToast(String.format("打开文件%s失败", FaultParam));
			return;
		}

		if (this.m_sheshireadonly) {
			// Main items are stored under keys "1" to "Count". A missing Count yields 0 and an
			// empty list.
			int iCount = this.iniFile.getIntegerProperty("公交设施", "Count", 0);
			String[] arygongjiaosheshi = new String[iCount];
			for (int i = 0; i < iCount; i++){
				arygongjiaosheshi[i] = this.iniFile.getStringProperty("公交设施",String.valueOf(i + 1), "");
			}

			this.adapter = new MultiListViewAdapter(this, this.m_sheshireadonly);
			for (int i = 0; i < iCount; i++) {
				String mainitem = arygongjiaosheshi[i];
				// pos is the main item's index in the incoming list, or -1 if it is absent, which
				// leaves it unchecked. Example: extras "A;B" and "x,y;z" give item B pos 1, so B's
				// sub items are checked only if they appear in "z".
				int pos = PublicTools.findArrayString(sheshileixing, mainitem);
				boolean bcheck = pos > -1;

				int isubCount = this.iniFile.getIntegerProperty(mainitem,"Count", 0);
				boolean[] chkitems = new boolean[isubCount];
				String[] items = new String[isubCount];
				for (int j = 0; j < isubCount; j++)
					items[j] = this.iniFile.getStringProperty(mainitem, String.valueOf(j + 1), "");
				if (bcheck) {
					for (int j = 0; j < isubCount; j++) {
						// Indexing by pos requires at least pos+1 ";" segments. Fewer segments
						// throw ArrayIndexOutOfBoundsException.
						String[] sunhuaileixing_sub = sunhuaileixing[pos].split(",");
						chkitems[j] = PublicTools.findArrayString(sunhuaileixing_sub, items[j]) > -1;
					}
				}
				MultiListItemInfor aitem = new MultiListItemInfor(mainitem,
						items, bcheck, chkitems);
				this.adapter.addListItem(aitem);
			}
			ListView listview = (ListView) findViewById(R.id.c001_lvResult);
			listview.setAdapter(this.adapter);
            return;
		}

		// In the editable path, no adapter is created, so the selection comes back through submit
		// rather than onClick.
		this.displayListNew(sheshileixing, sunhuaileixing);
	}

	public String getSheShiLeiXing() {
		// Turns null into "" and removes one trailing ";". Example: "A;B;" becomes "A;B".
		if (this.m_sheshileixing == null)
			this.m_sheshileixing = "";

		if ((this.m_sheshileixing != null) && (!"".equals(this.m_sheshileixing))
				&& (this.m_sheshileixing.endsWith(";")))
			this.m_sheshileixing = this.m_sheshileixing.substring(0,this.m_sheshileixing.length() - 1);
		System.out.println("m_sheshileixing is "+m_sheshileixing);
		return this.m_sheshileixing;
	}

	public String getSunHuaiLeiXing() {
		// Same normalization as getSheShiLeiXing: null becomes "" and one trailing ";" is removed.
		if (this.m_sunhuaileixing == null)
			this.m_sunhuaileixing = "";

		if ((this.m_sunhuaileixing != null) && (!"".equals(this.m_sunhuaileixing))
				&& (this.m_sunhuaileixing.endsWith(";")))
			this.m_sunhuaileixing = this.m_sunhuaileixing.substring(0,this.m_sunhuaileixing.length() - 1);
		return this.m_sunhuaileixing;
	}
	
	/**
	 * Builds {"data":[{"name":main,"value":[sub,...]},...]} from the INI sections. Incoming
	 * selections do not affect the output, so nothing arrives pre-checked.
	 */
	public void displayListNew(String[] sheshileixing,String[] sunhuaileixing) {
		int iCount;
		String[] arygongjiaosheshi;
		if (this.selected) {
			iCount = this.iniFile.getIntegerProperty("公交设施2", "Count", 0);
			arygongjiaosheshi = new String[iCount];
			for (int i = 0; i < iCount; i++)
				arygongjiaosheshi[i] = this.iniFile.getStringProperty("公交设施2",
								String.valueOf(i + 1), "");
		} else {
			iCount = this.iniFile.getIntegerProperty("公交设施3", "Count", 0);
			arygongjiaosheshi = new String[iCount];
			for (int i = 0; i < iCount; i++)
				arygongjiaosheshi[i] = this.iniFile.getStringProperty("公交设施3",
								String.valueOf(i + 1), "");
		}
		
		JSONArray dataArray = new JSONArray();
		for (int i = 0; i < iCount; i++) {
			JSONObject jsonObject = new JSONObject();
			String mainitem = arygongjiaosheshi[i];
			PublicTools.findArrayString(sheshileixing, mainitem);
			int isubCount = this.iniFile.getIntegerProperty(mainitem, "Count",0);
			boolean[] zhuangtai = new boolean[isubCount];
			String[] zhuangtailaiyuan = new String[isubCount];
			JSONArray jsonArray = new JSONArray();
			for (int j = 0; j < isubCount; j++){
				zhuangtailaiyuan[j] = this.iniFile.getStringProperty(mainitem,String.valueOf(j + 1), "");
				jsonArray.put(zhuangtailaiyuan[j]);
			}
			try {
				jsonObject.put("name", mainitem);
				jsonObject.put("value", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dataArray.put(jsonObject);
		}
		JSONObject resultJsonObject = new JSONObject();
		try {
			resultJsonObject.put("data", dataArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		iniView(resultJsonObject.toString());
	}
	
	//初始化页面
	public void iniView(String data){
		System.out.println("the data is "+data);
		// The JSON string is handed to the web page; gongJiaoList.html is loaded from the SD card.
		this.webViewObject = new WebViewObject(MultiListViewNew.this, handler,R.id.baozhangWebView,data,"");
		this.webViewObject.initWebView();
		this.webViewObject.webViewloadSDCardData("", "gongJiaoList.html");
	}

	/**
	 * Same list building as the read-only branch of onCreate, but the main items come from the
	 * section chosen by selected.
	 */
	public void displayList(String[] sheshileixing,String[] sunhuaileixing) {
		int iCount;
		String[] arygongjiaosheshi;
		if (this.selected) {
			iCount = this.iniFile.getIntegerProperty("公交设施2", "Count", 0);
			arygongjiaosheshi = new String[iCount];
			for (int i = 0; i < iCount; i++)
				arygongjiaosheshi[i] = this.iniFile.getStringProperty("公交设施2",
								String.valueOf(i + 1), "");
		} else {
			iCount = this.iniFile.getIntegerProperty("公交设施3", "Count", 0);
			arygongjiaosheshi = new String[iCount];
			for (int i = 0; i < iCount; i++)
				arygongjiaosheshi[i] = this.iniFile.getStringProperty("公交设施3",
								String.valueOf(i + 1), "");
		}

		this.adapter = new MultiListViewAdapter(this, this.m_sheshireadonly);
		for (int i = 0; i < iCount; i++) {
			String mainitem = arygongjiaosheshi[i];
			int pos = PublicTools.findArrayString(sheshileixing, mainitem);
			boolean bcheck = pos > -1;

			int isubCount = this.iniFile.getIntegerProperty(mainitem, "Count",0);
			boolean[] chkitems = new boolean[isubCount];
			String[] items = new String[isubCount];
			for (int j = 0; j < isubCount; j++){
				items[j] = this.iniFile.getStringProperty(mainitem,String.valueOf(j + 1), "");
			}
			if (bcheck) {
				for (int j = 0; j < isubCount; j++) {
					String[] sunhuaileixing_sub = sunhuaileixing[pos].split(",");
					chkitems[j] = (PublicTools.findArrayString(sunhuaileixing_sub, items[j]) > -1);
				}
			}
			MultiListItemInfor aitem = new MultiListItemInfor(mainitem,
					items, bcheck, chkitems);
			this.adapter.addListItem(aitem);
		}
		ListView listview = (ListView) findViewById(R.id.c001_lvResult);
		listview.setAdapter(this.adapter);
	}

	/**
	 * The confirm button rebuilds both result strings from the adapter's check states. The cancel
	 * button returns result code 0.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.c001_byes) {
			Intent intent = getIntent();
			// Both strings are cleared first, so only the current check states are returned.
			this.m_sheshileixing = "";
			this.m_sunhuaileixing = "";
			// On the web view path the adapter is null, so both strings stay "" and the toast is
			// shown.
			if (this.adapter != null) {
				int iCount = this.adapter.getCount();
				for (int i = 0; i < iCount; i++) {
					MultiListItemInfor aitem = this.adapter.getItem(i);
					String mainitem = aitem.getMainItem();
					boolean bcheck = aitem.isMainCheck();
					int isubCount = aitem.getSubListItem().length;
					boolean[] chkitems = aitem.getSubCheckListItem();
					String[] items = aitem.getSubListItem();
					if (bcheck) {
						if ("".equals(this.m_sheshileixing))
							this.m_sheshileixing = mainitem;
						else {
							this.m_sheshileixing = String.format("%s;%s",
									new Object[] { this.m_sheshileixing,
											mainitem });
						}

						String sunhuaileixing = "";
						boolean byou = false;
						// Checked sub items are joined with ",". Example: items x, y, z with x and
						// z checked give "x,z".
						for (int j = 0; j < isubCount; j++) {
							if (chkitems[j]) {
								if ("".equals(sunhuaileixing)) {
									sunhuaileixing = items[j];
								} else {
									sunhuaileixing = String.format("%s,%s",
											sunhuaileixing, items[j]);
								}

								byou = true;
							}

							if ((!byou) && (chkitems[j])) {
								byou = true;
							}
						}
						// A checked main item with no checked sub item still records its first sub
						// item, if it has one. This keeps one ";" segment per main item, so
						// positions stay aligned when the result is read back.
						if (!byou && isubCount > 0) {
							sunhuaileixing = items[0];
						}
						// Equality here means this is the first checked main item, so no leading
						// ";" is added. Example: after A then B, the results are "A;B" and
						// "x,z;y".
						if (this.m_sheshileixing.equals(mainitem)) {
							this.m_sunhuaileixing = sunhuaileixing;
						} else
							this.m_sunhuaileixing = String.format("%s;%s",
									this.m_sunhuaileixing, sunhuaileixing);
					}
				}

			}

			// If either string is empty, a centered toast is shown and the activity stays open.
			if (("".equals(this.m_sheshileixing))
					|| ("".equals(this.m_sunhuaileixing))) {
				PublicTools.displayLongToast_center("请选择设施类型和损坏类型！");
			} else {
				intent.putExtra("sheshileixing", this.m_sheshileixing);
				intent.putExtra("sunhuaileixing", this.m_sunhuaileixing);
				// Result code 20 signals a confirmed selection to the caller; cancel uses 0.
				setResult(20, intent);
				// 调用当前activity的finish()方法，会把结束信息发送到上一个activity
				finish();
			}

		} else if (view.getId() == R.id.c001_bno) {
			setResult(0);
			finish();
		}
	}
	
	/**
	 * Returns the given strings unchanged, without the trailing-";" trimming done by the getters.
	 */
	public void submit(String sheshileixing,String sunhuaileixing) {
		Intent intent = getIntent();
		intent.putExtra("sheshileixing", sheshileixing);
		intent.putExtra("sunhuaileixing", sunhuaileixing);
		setResult(20, intent);
		//调用当前activity的finish()方法，会把结束信息发送到上一个activity
		finish();
	}
	
	/**
	 * Returns result code 0 with no extras, the same as the cancel button.
	 */
	public void cancel(){
		setResult(0);
		finish();
	}

	/**
	 * Always calls the superclass handler, whatever the orientation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (getResources().getConfiguration().orientation != 2) {
			int orientation = getResources().getConfiguration().orientation;
		}
		super.onConfigurationChanged(newConfig);
	}
}
