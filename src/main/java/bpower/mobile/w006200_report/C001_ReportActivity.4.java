package bpower.mobile.w006200_report;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import bpower.common.XMLFile;
import bpower.mobile.android.BPowerRPCActivity;
import bpower.mobile.client.R;
import bpower.mobile.dialog.SaveListDialog;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.Data2Xml;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.Xml2Data;
import bpower.pulllistview.widget.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen serving many form types; the type comes from the host of the launching URI and
 * decides the title, which fields are editable and how the form is submitted.
 */
public class C001_ReportActivity extends BPowerRPCActivity implements AdapterView.OnItemSelectedListener,
		View.OnClickListener,
		PullToRefreshListView.OnRefreshListener {
	Xml2Data xml2data;
	Data2Xml data2Xml;

	private AttachAdapter attaAdapter;

	public String[] QueryData;

	private String m_PlanID;
	private boolean bResponse;// 是否是接障相关
	/**
	 * Only set to true for the registration types, after the attachment list has been created.
	 */
	private boolean bStrated;// 判断是否已经初始化
	// 记录其他类型调用的activity
	private String callformtype;

	private String enterName;

	private boolean m_ReadOnly;// 是否是只读界面

	private View textEntryView;

	private String m_guid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("oncreate");
		Uri uri = (Uri) getIntent().getData();
		if (uri != null) {
			callformtype = uri.getHost();
		}
		bStrated = false;

		int calltype = 1;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_PlanID = bundle.getString("PlanId");
			this.bResponse = bundle.getBoolean("bResponse");// 是否是接障的
			this.QueryData = bundle.getStringArray("QueryData");
			this.enterName = bundle.getString("enterName");
			// Defaults to an editable screen when the extra is absent.
			this.m_ReadOnly = bundle.getBoolean("ReadOnly", false);
		}

		// A fresh id is generated on every onCreate, so a recreated activity gets a new one.
		m_guid = PublicTools.generateUniqueID();

		int resid = 0;

		// 故障登记
		if ("w006200".equals(callformtype) || "w006219".equals(callformtype)
				|| "w006229".equals(callformtype)
				|| "w009141".equals(callformtype)) {
			resid = R.string.c001_app_name;
			PublicTools.setActivityLayoutNew(this, R.layout.c001_reportactivitynew,
					this.getString(resid));

			// 附件初始化
			iniAttaList();
			bStrated = true;

			// Both helpers take attaAdapter, so iniAttaList has to run before this point.
			xml2data = new Xml2Data(callformtype, this, attaAdapter);
			data2Xml = new Data2Xml(this, callformtype, attaAdapter);
			xml2data.isExistData(callformtype);

		}
		// 故障派单
		else if ("w006201".equals(callformtype) || "w006202".equals(callformtype)
				|| "w006211".equals(callformtype)
				|| "w006212".equals(callformtype)
				|| "w006221".equals(callformtype)
				|| "w006222".equals(callformtype)
				|| "a006201".equals(callformtype)
				|| "w009142".equals(callformtype)) {
			if ("w006202".equals(callformtype) || "w009142".equals(callformtype)) {
				resid = R.string.c001_app_name_accept;
			} else if ("w006212".equals(callformtype)) {
				resid = R.string.c001_app_name_accept_daolu;
			} else if ("w006222".equals(callformtype)) {
				resid = R.string.c001_app_name_accept_gongjiao;
			} else if ("w006201".equals(callformtype)) {
				resid = R.string.c001_app_name_dispatch;
			} else if ("w006211".equals(callformtype)) {
				resid = R.string.c001_app_name_dispatch_daolu;
			} else if ("w006221".equals(callformtype)) {
				resid = R.string.c001_app_name_dispatch_gongjiao;
			} else if ("a006201".equals(callformtype)) {
				resid = R.string.c001_app_name_fujinganjian;
			}
			PublicTools.setActivityLayoutNew(this, R.layout.c001_reportactivitynew,
					this.getString(resid));

			iniAttaList();
			iniQueryData();
		}
		// 到场响应
		else if ("w006203".equals(callformtype)
				|| "w006204".equals(callformtype)
				|| "w006205".equals(callformtype)
				|| "w006213".equals(callformtype)
				|| "w006214".equals(callformtype)
				|| "w006215".equals(callformtype)
				|| "w006223".equals(callformtype)
				|| "w006224".equals(callformtype)
				|| "w006225".equals(callformtype)
				|| "w006207".equals(callformtype)
				|| "w006217".equals(callformtype)
				|| "w006227".equals(callformtype)
				|| "w006310".equals(callformtype)
				|| "w006206".equals(callformtype)
				|| "w006999".equals(callformtype)
				|| "w009143".equals(callformtype)
				|| "w009144".equals(callformtype)) {

			if ("w006203".equals(callformtype)
					|| "w009143".equals(callformtype)) {
				resid = R.string.c001_app_name_response;
			} else if ("w006204".equals(callformtype)
					|| "w009144".equals(callformtype)) {
				resid = R.string.c001_app_name_repair;
			} else if ("w006205".equals(callformtype)) {
				resid = R.string.c001_app_name_confirm;
			} else if ("w006213".equals(callformtype)) {
				resid = R.string.c001_app_name_response_daolu;
			} else if ("w006214".equals(callformtype)) {
				resid = R.string.c001_app_name_repair_daolu;
			} else if ("w006215".equals(callformtype)) {
				resid = R.string.c001_app_name_confirm_daolu;
			} else if ("w006223".equals(callformtype)) {
				resid = R.string.c001_app_name_response_gongjiao;
			} else if ("w006224".equals(callformtype)) {
				resid = R.string.c001_app_name_repair_gongjiao;
			} else if ("w006225".equals(callformtype)) {
				resid = R.string.c001_app_name_confirm_gongjiao;
			} else if ("w006207".equals(callformtype)) {
				resid = R.string.c001_app_name_guzhangxiubu;
			} else if ("w006217".equals(callformtype)) {
				resid = R.string.c001_app_name_guzhangxiubu_daolu;
			} else if ("w006227".equals(callformtype)) {
				resid = R.string.c001_app_name_guzhangxiubu_gongjiao;
			} else if ("w006310".equals(callformtype)) {
				resid = R.string.c001_app_name_guzhanghecha_daolu;
			} else if ("a006201".equals(callformtype)) {
				resid = R.string.c001_case_detail;
			} else if ("w006206".equals(callformtype)) {
				resid = R.string.c001_app_name_jiesuan;
			} else if ("w006999".equals(callformtype)) {
				resid = R.string.c001_case_detail;
			}

			PublicTools.setActivityLayoutNew(this, R.layout.c001_reportactivitynew,
					this.getString(resid));

			iniQueryData();
			iniAttaList();
		}

		// The read-only marker is stored in the same object that carries the field list.
		if (this.m_ReadOnly) {
			try {
				this.dataObject.put("只读", "是");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if ("w006206".equals(callformtype)) {
			calltype = 1;
		}

		// calltype is 1 on every path here, so the executor is created with mode 0.
		GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this,
				calltype == 4 ? 2 : 0);
		cExecutor.setID(calltype);
		cExecutor.setCallId(calltype);

		cExecutor.start();
	}

	public void saveData(String filename) {
		// data2Xml is only created for the registration types, so this may only be called from
		// those screens.
		data2Xml.saveLocalScore(filename);
	}

	private void iniAttaList() {
		// 附件初始化
		attaAdapter = new AttachAdapter(this);

	}

	// 暂存
	public void tempList() {
		// Drafts are stored one file per record under a folder named after the form type.
		File listfile = new File(PublicTools.PATH_BPOWER + "reference/"
				+ this.callformtype + "/");
		// listFiles returns null when the folder does not exist, which is treated the same as an
		// empty folder.
		File []files = listfile.listFiles();

		al.clear();
		filepath.clear();

		if (files != null && files.length > 0)
			for (int i = 0; i < files.length; i++) {
				// 为了方便处理将绝对路径存入数据
				filepath.add(files[i].toString());
				XMLFile xmlf = null;
				// This type stores its description and place under different field names from the
				// other types.
				if ("w006229".equals(this.callformtype)) {
					xmlf = new XMLFile(files[i].toString(), "UTF-8",
							this, "00000", "设施类别", "病害描述", "病害发生地点");
				} else {
					xmlf = new XMLFile(files[i].toString(), "UTF-8",
							this, "00000", "设施类别", "故障描述", "故障发生地点");
				}
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("time", xmlf.strTime);
				hm.put("type", xmlf.strType);
				hm.put("loc", xmlf.strLoc);
				hm.put("descript", xmlf.strDescript);
				al.add(hm);
			}
		if (files != null && files.length > 0) {
			Intent temp = new Intent(this, SaveListDialog.class);
			temp.putExtra("path", filepath);
			temp.putExtra("arraylist", al);
			// The selected draft comes back under request code 100.
			startActivityForResult(temp, 100);
		} else {
			PublicTools.displayLongToast("无暂存信息，请先暂存文件");
		}
	}

	ArrayList<String> filepath;
	ArrayList<HashMap<String, String>> al;

	public JSONObject dataObject;
	public void iniQueryData() {
		JSONArray list = new JSONArray();
		JSONArray items = new JSONArray();
		for (int i = 0; i < QueryData.length; i++) {
			// Each entry is expected as "key":"value"; splitting on the quote-colon-quote leaves a
			// stray quote on each side, e.g. "A":"B" gives temp[0] = "A and temp[1] = B", and the
			// quotes are stripped below. QueryData must be present in the extras for every type
			// that reaches this method.
			String temp[] = QueryData[i].split("\":\"");
			JSONObject obj = new JSONObject();
			// On a JSONException the partly filled object is still added to the list.
			try {
				obj.put("key", temp[0].replace("\"", ""));
				// "text" marks the editable fields, "select" the pick lists and "label" read-only
				// ones. A type outside all these lists gets no "type" key at all.
				if ("w006203".equals(callformtype)
						|| "w006213".equals(callformtype)
						|| "w006223".equals(callformtype)
						|| "w009143".equals(callformtype)) {
					if (temp[0].replace("\"", "").equals("故障响应描述")
							|| temp[0].replace("\"", "").equals("申请道路")) {
						obj.put("type", "text");
					} else if (temp[0].replace("\"", "").equals("故障响应描述模版")
							|| temp[0].replace("\"", "").equals("损坏类型")) {
						obj.put("type", "select");
					} else {
						obj.put("type", "label");
					}
				} else if ("w006202".equals(callformtype)
						|| "w006212".equals(callformtype)
						|| "w006222".equals(callformtype)
						|| "w009142".equals(callformtype)) {
					if (!temp[0].replace("\"", "").equals("接障处理描述")
							&& !temp[0].replace("\"", "").equals("申请道路")) {
						if (temp[0].replace("\"", "").equals("处理描述描述模版")
								|| temp[0].replace("\"", "").equals("损坏类型")) {
							obj.put("type", "select");
						} else {
							obj.put("type", "label");
						}
					} else {
						obj.put("type", "text");
					}
				} else if ("w006204".equals(callformtype)
						|| "w006214".equals(callformtype)
						|| "w006224".equals(callformtype)
						|| "w009144".equals(callformtype)) {
					if (temp[0].replace("\"", "").equals("故障修复描述")) {
						obj.put("type", "text");
					} else if (temp[0].replace("\"", "").equals("故障修复描述模版")) {
						obj.put("type", "select");
					} else {
						obj.put("type", "label");
					}
				} else if ("w006201".equals(callformtype)
						|| "w006211".equals(callformtype)
						|| "w006221".equals(callformtype)) {
					if (temp[0].replace("\"", "").equals("指定标段")) {
						obj.put("type", "select");
					} else {
						obj.put("type", "label");
					}
				} else if ("a006201".equals(callformtype)
						|| "w006206".equals(callformtype)
						|| "w006207".equals(callformtype)
						|| "w006217".equals(callformtype)
						|| "w006227".equals(callformtype)
						|| "w006205".equals(callformtype)
						|| "w006215".equals(callformtype)
						|| "w006225".equals(callformtype)
						|| "w006999".equals(callformtype)) {
					obj.put("type", "label");
				}
				// An entry without the separator yields one part and gets an empty value.
				if (temp.length > 1) {
					String val = temp[1].replace("\"", "");
					// temp[0] still carries its leading quote here, so the comparison includes it.
					// A value "x/y" becomes "y"; with no slash indexOf is -1, so substring(0)
					// keeps the whole value.
					if ("\"故障类型".equals(temp[0])) {
						val = val.substring(val.indexOf("/") + 1);
					}
					obj.put("value", val);
				} else
					obj.put("value", "");
				// The position in QueryData is kept as the display order.
				obj.put("order", i);
			} catch (JSONException e) {
				e.printStackTrace();

			}
			list.put(obj);
		}

		// The only action item is a cancel entry with an empty handler.
		JSONObject item = new JSONObject();
		try {
			item.put("text", "取消");
			item.put("handler", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		items.put(item);

		try {
			dataObject.put("list", list);
			dataObject.put("items", items);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 查公交
	public void GongJiaoClick() {
		Intent mit = new Intent("bpower.mobile.w006220_query");
		Uri uri = Uri.parse(String.format("calltype://%s", "w006400"));
		mit.setData(uri);
		StringBuffer scon = new StringBuffer();

		// The query condition is always sent as an empty string.
		mit.putExtra("QueryCondition", scon.toString());

		// Shares request code 558 with allSite, so both results arrive under the same code.
		startActivityForResult(mit, 558);
	}

	// 查道路
	public void allSite(boolean isall, String condition) {
		Intent mit = new Intent("bpower.mobile.w006201_report");
		Uri uri = Uri.parse(String.format("calltype://%s", "w006290"));
		mit.setData(uri);

		if (isall) {
			mit.putExtra("isAll", true);
		} else {
			mit.putExtra("isAll", false);
		}
		mit.putExtra("YiJiQuYu", condition);
		startActivityForResult(mit, 558);
	}

	// 查申报，或者故障查询
	public void ShenBaoClick() {
		Intent mit = new Intent("bpower.mobile.w006220_query");
		Uri uri = Uri.parse(String.format("calltype://%s", "w006300"));
		mit.setData(uri);
		StringBuffer scon = new StringBuffer();

		"w006200".equals(callformtype);
		mit.putExtra("QueryCondition", scon.toString());

		// Results come back under request code 556.
		startActivityForResult(mit, 556);
	}

	/**
	 * Compared against "1" and "2" in submit_sub; any other value means foreground submission.
	 */
	private String m_submittype;// 提交类型

	// 提交前确认
	private void askdlg_submit(final int calltype, String sMsg,
								final boolean bbacksubmit) {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.information)
				.setTitle("询问")
				.setMessage(sMsg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {

								submit_sub(calltype, bbacksubmit);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {

							}
						}).show();

	}

	// 结束前的确认
	private void askdlg_back(String sType, final boolean bbacksubmit) {
		new AlertDialog.Builder(this)
				.setTitle("询问")
				.setMessage(sType)
				.setIcon(R.drawable.information)
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								bResponse = false;
								// Clears the response flag before submitting with call type 3.
								submit_sub(3, bbacksubmit);
							}
						}
				)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}
				)
				.show();
	}

	// 确认后以调用类型11前台提交
	private void askdlg_delay(String sType, final boolean bbacksubmit) {
		new AlertDialog.Builder(this)
				.setTitle("询问")
				.setMessage(sType)
				.setIcon(R.drawable.information)
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								bResponse = false;
								// Always submits with call type 11 in the foreground; the
								// bbacksubmit argument is ignored.
								submit_sub(11, false);
							}
						}
				)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}
				)
				.show();
	}

	// 结案前确认
	private void askdlg_banjie(String sType, final boolean bbacksubmit) {
		new AlertDialog.Builder(this)
				.setTitle("询问")
				.setMessage(sType)
				.setIcon(R.drawable.information)
				.setView(textEntryView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Call type 6 is submitted without touching bResponse.
								submit_sub(6, bbacksubmit);
							}
						}
				)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}
				)
				.show();
	}

	// 提交
	private void submit_sub(final int calltype, boolean bbacksubmit) {
		// Submit type "2" or an explicit background request submits in the background without
		// asking; "1" lets the user choose; any other value, including null, submits in the
		// foreground.
		if ("2".equals(m_submittype) || bbacksubmit) {
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(calltype);
			cExecutor.setCallId(calltype);
			// 正常后台提交
			cExecutor.setTaskSubmit(true);
			cExecutor.start();
		} else if ("1".equals(m_submittype)) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_help)
					.setTitle("询问")
					.setMessage(
							"是否进行后台提交？后台提交会比较缓慢，但不影响前台工作")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {

									// 后台提交
									GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
											C001_ReportActivity.this, 0);
									cExecutor.setID(calltype);
									cExecutor.setCallId(calltype);
									cExecutor.setTaskSubmit(true);
									cExecutor.start();
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {
									// 前台提交
									GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(
											C001_ReportActivity.this, 0);
									cExecutor.setID(calltype);
									cExecutor.setCallId(calltype);
									cExecutor.setTaskSubmit(false);
									cExecutor.start();
								}
							}).show();
		} else {
			// 前台提交
			GetParamOrSubmitExecutor cExecutor = new GetParamOrSubmitExecutor(this, 0);
			cExecutor.setID(calltype);
			cExecutor.setCallId(calltype);
			cExecutor.setTaskSubmit(false);
			cExecutor.start();
		}

	}

}
