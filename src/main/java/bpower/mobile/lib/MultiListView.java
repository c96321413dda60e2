/*
 * Shows a two-level checklist of facility types and their damage types, read from
 * BPFaultParam.ini, pre-checks the entries passed in by the caller and returns the user's choice.
 * onCreate takes the extras "sheshileixing" (main items joined by ";") and "sunhuaileixing" (one
 * group per main item in the same order, groups joined by ";", sub items joined by ","). It then
 * loads the ini file and fills a MultiListViewAdapter, from section 公交设施 when read-only or
 * otherwise through displayList. The yes-button handler reads the checks back from that adapter
 * and rebuilds both strings in the same format.
 */
package bpower.mobile.lib;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerBaseActivity;
import bpower.mobile.client.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class MultiListView extends BPowerBaseActivity implements
		View.OnClickListener {
	// 显示框系统ini文件
	private INIFile iniFile;
	// 故障参数文件路径
	private static final String FaultParam = PublicTools.PATH_BPOWER
			+ "BPFaultParam.ini";
	// 数据适配器
	private MultiListViewAdapter adapter;
	// 从引用页面获取的参数
	private String m_sheshileixing;
	private String m_sunhuaileixing;
	/**
	 * When true the adapter disables each row's main checkbox and the fixed 公交设施 section is listed
	 * instead of 公交设施2/3.
	 */
	private boolean m_sheshireadonly = false;
	// 为真时读取“公交设施2”，否则读取“公交设施3”
	private boolean selected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both stay null when no extras arrive; the null check below then returns before any list
		// is built, leaving only the two buttons.
		String[] sheshileixing = null;
		String[] sunhuaileixing = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_sheshileixing = bundle.getString("sheshileixing");
			// Positions are paired: index k of sunhuaileixing is the damage group for index k of
			// sheshileixing, e.g. "A;B" with "x,y;z" puts z under B.
			sheshileixing = m_sheshileixing.split(";");
			m_sunhuaileixing = bundle.getString("sunhuaileixing");
			sunhuaileixing = m_sunhuaileixing.split(";");
			m_sheshireadonly = bundle.getBoolean("sheshireadonly");
			selected = bundle.getBoolean("selected");
			System.out.println(m_sheshileixing + ";" + m_sunhuaileixing);
		}
		// 设置当前的activity控制页面
		PublicTools.setActivityLayout(this, R.layout.multilistview,
				R.string.c001_app_name_multilistview);
		// 增加监听
		((Button) findViewById(R.id.c001_byes)).setOnClickListener(this);
		((Button) findViewById(R.id.c001_bno)).setOnClickListener(this);
		if (sunhuaileixing == null || sunhuaileixing == null) {
			return;
		}
		// 故障参数文件不存在时不显示列表
		if (!PublicTools.fileExist(FaultParam)) {
			return;
		}
		try {
			// The file is parsed as GBK text; failing to open it shows a toast and leaves the list
			// empty.
			FileInputStream cFileIn = new FileInputStream(FaultParam);
			iniFile = new INIFile("BPFaultParam.ini", cFileIn, "GBK");

		} catch (FileNotFoundException e) {
			PublicTools.displayLongToast(String.format("打开文件%s失败",
					FaultParam));
			return;
		}
		// 设施类型只读时使用“公交设施”配置
		if (m_sheshireadonly) {
			// A section lists its entries as Count plus keys "1".."Count", e.g. Count=3 reads keys
			// 1, 2 and 3; a missing Count gives 0 and an empty list.
			int iCount = iniFile.getIntegerProperty("公交设施", "Count", 0);
			String arygongjiaosheshi[] = new String[iCount];
			for (int i = 0; i < iCount; i++) {
				arygongjiaosheshi[i] = iniFile.getStringProperty("公交设施",
						String.valueOf(i + 1), "");
			}
			adapter = new MultiListViewAdapter(MultiListView.this,
					m_sheshireadonly);
			for (int i = 0; i < iCount; i++) {
				String mainitem = arygongjiaosheshi[i];
				// pos is where this main item sits in the passed-in list; a value above -1
				// pre-checks the row and picks the damage group at the same position.
				int pos = PublicTools.findArrayString(sheshileixing, mainitem);
				boolean bcheck = (pos > -1) ? true : false;
				// Each main item names its own section holding its damage types in the same
				// Count/numbered-key layout.
				int isubCount = iniFile.getIntegerProperty(mainitem, "Count", 0);
				boolean chkitems[] = new boolean[isubCount];
				String items[] = new String[isubCount];
				for (int j = 0; j < isubCount; j++) {
					items[j] = iniFile.getStringProperty(mainitem,
							String.valueOf(j + 1), "");
				}
				// Sub checks are restored only for pre-checked rows; other rows start with every
				// sub item unchecked, since a new boolean array is all false.
				if (bcheck)
					for (int j = 0; j < isubCount; j++) {
						String[] sunhuaileixing_sub = sunhuaileixing[pos]
								.split(",");
						chkitems[j] = PublicTools.findArrayString(
								sunhuaileixing_sub, items[j]) > -1;
					}
				MultiListItemInfor aitem = new MultiListItemInfor(mainitem,
						items, bcheck, chkitems);
				adapter.addListItem(aitem);
			}
			ListView listview = (ListView) findViewById(R.id.c001_lvResult);
			listview.setAdapter(adapter);
		} else {
			// 在两个配置节之间选择显示
			displayList(sheshileixing, sunhuaileixing);
		}

	}

	// 展示方法
	public void displayList(String[] sheshileixing, String[] sunhuaileixing) {
		// Builds rows the same way as the read-only branch of onCreate, but from section 公交设施2
		// when selected is true and 公交设施3 otherwise; iniFile must already be loaded, and the
		// adapter field is replaced so onClick reads this list.
		int iCount;
		String arygongjiaosheshi[];
		if (selected) {
			iCount = iniFile.getIntegerProperty("公交设施2", "Count", 0);
			arygongjiaosheshi = new String[iCount];
			for (int i = 0; i < iCount; i++) {
				arygongjiaosheshi[i] = iniFile.getStringProperty("公交设施2",
						String.valueOf(i + 1), "");
			}
		} else {
			iCount = iniFile.getIntegerProperty("公交设施3", "Count", 0);
			arygongjiaosheshi = new String[iCount];
			for (int i = 0; i < iCount; i++) {
				arygongjiaosheshi[i] = iniFile.getStringProperty("公交设施3",
						String.valueOf(i + 1), "");
			}
		}
		adapter = new MultiListViewAdapter(MultiListView.this, m_sheshireadonly);
		for (int i = 0; i < iCount; i++) {
			String mainitem = arygongjiaosheshi[i];
			int pos = PublicTools.findArrayString(sheshileixing, mainitem);
			boolean bcheck = (pos > -1) ? true : false;
			int isubCount = iniFile.getIntegerProperty(mainitem, "Count", 0);
			boolean chkitems[] = new boolean[isubCount];
			String items[] = new String[isubCount];
			for (int j = 0; j < isubCount; j++) {
				items[j] = iniFile.getStringProperty(mainitem,
						String.valueOf(j + 1), "");
			}
			if (bcheck)
				for (int j = 0; j < isubCount; j++) {
					String[] sunhuaileixing_sub = sunhuaileixing[pos]
							.split(",");
					chkitems[j] = PublicTools.findArrayString(
							sunhuaileixing_sub, items[j]) > -1;
				}
			MultiListItemInfor aitem = new MultiListItemInfor(mainitem, items,
					bcheck, chkitems);
			adapter.addListItem(aitem);
		}
		ListView listview = (ListView) findViewById(R.id.c001_lvResult);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Rebuilds both result strings from scratch out of the adapter's items, which the row
		// checkboxes update as they are clicked.
		if (v.getId() == R.id.c001_byes) {
			Intent intent = getIntent();
			m_sheshileixing = "";
			m_sunhuaileixing = "";
			if (adapter != null) {
				int iCount = adapter.getCount();
				for (int i = 0; i < iCount; i++) {
					MultiListItemInfor aitem = adapter.getItem(i);
					String mainitem = aitem.getMainItem();
					boolean bcheck = aitem.isMainCheck();
					int isubCount = aitem.getSubListItem().length;
					boolean[] chkitems = aitem.getSubCheckListItem();
					String[] items = aitem.getSubListItem();
					if (bcheck) {
						if ("".equals(m_sheshileixing)) {
							m_sheshileixing = mainitem;
						} else {
							m_sheshileixing = String.format("%s;%s",
									m_sheshileixing, mainitem);
						}
						String sunhuaileixing = "";
						boolean byou = false;
						for (int j = 0; j < isubCount; j++) {
							if (chkitems[j]) {
								if ("".equals(sunhuaileixing)) {
									sunhuaileixing = items[j];
								} else {
									sunhuaileixing = String.format("%s,%s",
											sunhuaileixing, items[j]);
								}
							}
							// byou becomes true once any sub item of this row is checked.
							if (!byou) {
								byou = chkitems[j];
							}
						}
						// A checked row with no checked sub item falls back to its first sub item,
						// e.g. subs z,w both unchecked give "z"; a row with no sub items
						// contributes an empty group.
						if (!byou && isubCount > 0) {
							sunhuaileixing = items[0];
						}
						// m_sheshileixing equals this item only for the first checked row, so the
						// first group is stored bare and later ones follow a ";". Example: rows A
						// (y checked) and B (subs z,w, none checked) give "A;B" and "y;z".
						if (m_sheshileixing.equals(mainitem)) {
							m_sunhuaileixing = sunhuaileixing;
						} else {
							m_sunhuaileixing = String.format("%s;%s",
									m_sunhuaileixing, sunhuaileixing);
						}
					}
				}
			}
			// With no checked row, or an empty damage string, a toast is shown and the screen
			// stays open.
			if ("".equals(m_sheshileixing) || "".equals(m_sunhuaileixing)) {
				PublicTools.displayLongToast_center("请选择设施类型和损坏类型！");
			} else {
				intent.putExtra("sheshileixing", m_sheshileixing);
				intent.putExtra("sunhuaileixing", m_sunhuaileixing);
				// Result code 20 carries both strings back in the same format the extras used.
				setResult(20, intent);
				finish();
			}
		} else if (v.getId() == R.id.c001_bno) {
			// 0 is Activity.RESULT_CANCELED, so the caller receives no data.
			setResult(0);
			finish();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) { // 当横竖屏切换时 执行此方法
		if (this.getResources().getConfiguration().orientation == 1) { // 判断为竖屏
		}

		if (this.getResources().getConfiguration().orientation == 2) { // 判断为横屏
		}
		super.onConfigurationChanged(newConfig);
	}
}
