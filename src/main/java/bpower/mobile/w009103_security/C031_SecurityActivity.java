/*
 * Form for entering or viewing a safety record, with a tab of head text fields and a tab of
 * photos. The URI host picks the table and column set: w009103 and w009105 use the log table and
 * LOG_COLUMNS, other hosts the activity table. w009105 and w009106 are read-only and load an
 * existing record by key. HEAD_IDS, both column arrays and SecuritInfo's field order are parallel
 * by index; getInfo, values, setInfo, saveDraft and recordData rely on that order. All server work
 * runs through SecurityExecutor, chosen by request id, and its results are applied in onREDone.
 */
package bpower.mobile.w009103_security;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import bpower.common.delphi.SysUtils;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.MobileWorkManager;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.TableManager;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.w006200_report.C001_QueryMainOld;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 安全检查表单 (action bpower.mobile.w009103_security): calltype w009103 a safety check log (安全生产日志,
 * extra onclickname the check, e.g. 沿途检查), w009104 a safety meeting or training (安全生产活动); w009105 and
 * w009106 show a stored log or activity read-only (extra QueryData, its key first). Head fields (SecuritInfo),
 * photos (C031_SecurityAttachAdapter), people picked with DialogAutoComDragList, drafts written as
 * &lt;head .../&gt;&lt;item .../&gt; and read back by C031_Xml2Element. Submit inserts the record (TableManager),
 * then uploads each photo (保存附件) and records it in 安全附件 under the record's key.
 */
public class C031_SecurityActivity extends BPowerRPCTabActivity implements View.OnClickListener {
	/**
	 * Request ids that internalRun uses to choose the work and onREDone uses to choose the
	 * follow-up.
	 */
	private static final int ID_SUBMIT = 1, ID_STAFF = 2, ID_LOAD = 3;
	/** 附件台帐 */
	public static final String ATTACH_TABLE = "安全附件";
	/** The head fields, in SecuritInfo's order: title, addr, time, timesize, host, prepeople, people,
	 * manager, datein, notdatein, content, dagang. */
	private static final int[] HEAD_IDS = { R.id.c006_object_name, R.id.c006_address, R.id.c006_btshixian,
			R.id.c006_size, R.id.c006_linker, R.id.c006_ETExpNum, R.id.c006_ETNum, R.id.c006_ETManager,
			R.id.c006_ETOther, R.id.c006_ETNoday, R.id.c006_ETContent, R.id.c006_object_dagang };
	/** Their columns in 安全生产日志 (null: not in a log, the row is hidden) and in 安全生产活动. */
	private static final String[] LOG_COLUMNS = { "标题", "地点", "时间", null, "检查人", null, null, null, null, null,
			"检查内容", "检查结果" };
	/**
	 * Same length and order as HEAD_IDS; every head field has a column in an activity record.
	 */
	private static final String[] ACTIVITY_COLUMNS = { "活动主题", "地点", "时间", "时长", "主持人", "应到人数", "实到人数",
			"负责人", "参加人员", "缺席人员", "活动内容", "大纲" };

	/**
	 * The URI host, e.g. w009103; it stays empty without data, which selects the activity table in
	 * edit mode.
	 */
	private String callformtype = "";
	private String m_sOnclickName = "";
	private String m_sTable;
	private String[] m_yColumns;
	private boolean m_bReadOnly;
	/**
	 * Path of this form's draft file; empty until the first save or load, then reused so later
	 * saves overwrite it; deleted after a successful submit.
	 */
	private String m_sDraft = "";
	/**
	 * Server record key, set from QueryData in read-only mode or by the first successful insert;
	 * after that, a repeated submit only uploads photos that are still pending.
	 */
	private String m_sKey = "";
	private C031_SecurityAttachAdapter attaAdapter;
	/**
	 * Staff list, filled once by the ID_STAFF request on the worker thread and reused by every
	 * later pick.
	 */
	private ArrayList<DateName> m_cStaff = new ArrayList<DateName>();
	/**
	 * Field that the open people picker writes into.
	 */
	private TextView m_cPickTarget;
	/**
	 * Path handed to the camera; onActivityResult checks it.
	 */
	private String sFullFileImageName;
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		if (uri != null)
			callformtype = uri.getHost();
		Bundle bundle = getIntent().getExtras();
		String title = null;
		String[] queryData = null;
		if (bundle != null) {
			m_sOnclickName = bundle.getString("onclickname") == null ? "" : bundle.getString("onclickname");
			title = bundle.getString("titlename");
			queryData = bundle.getStringArray("QueryData");
		}
		// Example: host w009105 gives the log table, log columns and read-only; w009104 gives the
		// activity table and an editable form.
		boolean bLog = "w009103".equals(callformtype) || "w009105".equals(callformtype);
		m_bReadOnly = "w009105".equals(callformtype) || "w009106".equals(callformtype);
		m_sTable = bLog ? "安全生产日志" : "安全生产活动";
		m_yColumns = bLog ? LOG_COLUMNS : ACTIVITY_COLUMNS;
		PublicTools.setActivityLayout(this, R.layout.c006_tab_atta, "".equals(m_sOnclickName) ? (title == null ? m_sTable : title)
				: m_sOnclickName);

		tabHost = getTabHost();
		String sBase = getString(R.string.c006_baseinfo), sAtta = getString(R.string.c006_attainfo);
		tabHost.addTab(tabHost.newTabSpec(sBase).setIndicator(sBase).setContent(R.id.c006_baseinfo));
		tabHost.addTab(tabHost.newTabSpec(sAtta).setIndicator(sAtta).setContent(R.id.c001_atta));
		for (int i = 0; i < HEAD_IDS.length; i++) {
			// On log forms, each field without a column has its whole row (the field's parent)
			// hidden.
			if (m_yColumns[i] == null)
				((View) findViewById(HEAD_IDS[i]).getParent()).setVisibility(View.GONE);
			findViewById(HEAD_IDS[i]).setEnabled(!m_bReadOnly);
		}
		((TextView) findViewById(R.id.c006_btshixian)).setText(PublicTools.getServerTime());
		attaAdapter = new C031_SecurityAttachAdapter(this, mHandler, callformtype, m_bReadOnly);
		((ListView) findViewById(R.id.c001_lvatta)).setAdapter(attaAdapter);
		int[] buttons = { R.id.c001_bphoto, R.id.c001_bsave, R.id.c001_bsavelist, R.id.c001_bsubmit, R.id.c001_bcancle,
				R.id.c006_ETBtn, R.id.c006_ETOtherBtn, R.id.c006_ETNodayBtn };
		for (int i = 0; i < buttons.length; i++) {
			findViewById(buttons[i]).setOnClickListener(this);
			// Read-only forms keep only the cancel button.
			if (m_bReadOnly && buttons[i] != R.id.c001_bcancle)
				findViewById(buttons[i]).setVisibility(View.GONE);
		}
		// 查看已上报的记录
		if (m_bReadOnly && queryData != null && queryData.length > 0) {
			// Only the first QueryData entry, the key, is used.
			m_sKey = queryData[0];
			start(ID_LOAD);
		}
	}

	/**
	 * Runs on the main thread and applies button-text updates posted by the attachment adapter as
	 * UPDATE_BTN_TITLE messages carrying an UpdateTextObj.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == C031_SecurityAttachAdapter.UPDATE_BTN_TITLE && msg.obj != null) {
				C031_SecurityAttachAdapter.UpdateTextObj cUpdate = (C031_SecurityAttachAdapter.UpdateTextObj) msg.obj;
				cUpdate.btn.setText(cUpdate.sText);
			}
		}
	};

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.c001_bphoto) {
			takePhoto();
		} else if (id == R.id.c001_bsave) {
			saveDraft();
		} else if (id == R.id.c001_bsavelist) {
			chooseDraft();
		} else if (id == R.id.c001_bsubmit) {
			start(ID_SUBMIT);
		} else if (id == R.id.c001_bcancle) {
			finish();
		} else {
			// Maps the pick buttons to their fields: ETBtn to manager, ETOtherBtn to attendees,
			// and any other id to absentees.
			m_cPickTarget = (TextView) findViewById(id == R.id.c006_ETBtn ? R.id.c006_ETManager
					: id == R.id.c006_ETOtherBtn ? R.id.c006_ETOther : R.id.c006_ETNoday);
			// The first pick loads the staff list, and onREDone opens the picker once it arrives.
			if (m_cStaff.isEmpty())
				start(ID_STAFF);
			else
				pickPeople();
		}
	}

	private void start(int nID) {
		// Creates a new executor per request with this activity as callback; the id alone tells
		// internalRun what to do.
		SecurityExecutor cExec = new SecurityExecutor(this, 0);
		cExec.setID(nID);
		cExec.start();
	}

	/** 人员选择：已选的在上方排序，下方按姓名或拼音首字母查找 */
	private void pickPeople() {
		ArrayList<String> names = new ArrayList<String>(), nums = new ArrayList<String>();
		for (DateName d : m_cStaff) {
			names.add(d.name);
			nums.add(d.num);
		}
		// The field's current text, split on commas, becomes the preselected names; an empty field
		// gives none.
		String sText = m_cPickTarget.getText().toString();
		ArrayList<String> selected = new ArrayList<String>();
		if (sText.length() > 0)
			selected.addAll(Arrays.asList(sText.split(",")));
		new DialogAutoComDragList(this, R.style.NoTitle_FullScreen, selected, names, m_cPickTarget,
				new ArrayList<String>(), nums).show();
	}

	private void takePhoto() {
		// Photos go under PATH_BPOWER in one folder per form type and check name.
		File dir = new File(String.format("%sdir_img/%s_%s/", PublicTools.PATH_BPOWER, callformtype, m_sOnclickName));
		if (!dir.exists())
			dir.mkdirs();
		sFullFileImageName = new File(dir, PublicTools.genFileName() + ".jpg").getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sFullFileImageName)));
		// The button id doubles as the request code, which onActivityResult matches.
		startActivityForResult(intent, R.id.c001_bphoto);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, cancelled captures and a result with no pending path.
		if (requestCode != R.id.c001_bphoto || resultCode != RESULT_OK || sFullFileImageName == null)
			return;
		File file = new File(sFullFileImageName);
		// A missing file despite RESULT_OK is reported as a camera failure and adds nothing.
		if (!file.exists()) {
			PublicTools.displayLongToast("拍照失败，请检查你的相机！");
			return;
		}
		C031_SecurityAttach aitem = new C031_SecurityAttach();
		aitem.m_sFullName = sFullFileImageName;
		aitem.m_sFileName = sFullFileImageName;
		aitem.m_sType = "照片";
		aitem.m_sTime = PublicTools.getServerTime();
		aitem.m_sUser = ClientKernel.getKernel().getUserFullName();
		aitem.m_sStatus = "正常";
		aitem.m_size = file.length();
		attaAdapter.addAttach(aitem);
		// Switches to the attachment tab so the new photo is in view.
		tabHost.setCurrentTab(1);
	}

	/** The head fields as a SecuritInfo. */
	private SecuritInfo getInfo() {
		String[] v = new String[HEAD_IDS.length];
		for (int i = 0; i < v.length; i++)
			v[i] = ((TextView) findViewById(HEAD_IDS[i])).getText().toString();
		SecuritInfo info = new SecuritInfo();
		info.title = v[0]; info.addr = v[1]; info.time = v[2]; info.timesize = v[3]; info.host = v[4];
		info.prepeople = v[5]; info.people = v[6]; info.manager = v[7]; info.datein = v[8]; info.notdatein = v[9];
		info.content = v[10]; info.dagang = v[11];
		return info;
	}

	/**
	 * Same order as HEAD_IDS; saveDraft's names array and the column arrays depend on it.
	 */
	private static String[] values(SecuritInfo info) {
		return new String[] { info.title, info.addr, info.time, info.timesize, info.host, info.prepeople, info.people,
				info.manager, info.datein, info.notdatein, info.content, info.dagang };
	}

	private void setInfo(SecuritInfo info) {
		String[] v = values(info);
		// Null values leave the field unchanged.
		for (int i = 0; i < v.length; i++)
			if (v[i] != null)
				((TextView) findViewById(HEAD_IDS[i])).setText(v[i]);
	}

	/** 草稿文件名前缀 */
	private String draftPrefix() {
		// Example: host w009103 and check 沿途检查 give 安全检查_w009103_沿途检查_, so each form type and
		// check lists only its own drafts.
		return String.format("安全检查_%s_%s_", callformtype, m_sOnclickName);
	}

	/** 暂存：写入 <security><head .../><content><item .../>...</content></security> */
	public void saveDraft() {
		String[] names = { "title", "addr", "time", "timesize", "host", "prepeople", "people", "manager", "datein",
				"notdatein", "content", "dagang" };
		String[] v = values(getInfo());
		if ("".equals(m_sDraft))
			m_sDraft = PublicTools.PATH_BPOWER + draftPrefix() + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".xml";
		try {
			FileOutputStream out = new FileOutputStream(m_sDraft);
			XmlSerializer s = Xml.newSerializer();
			s.setOutput(out, "UTF-8");
			s.startDocument("UTF-8", true);
			s.startTag("", "security");
			s.startTag("", "head");
			// Head values are written as read from the fields; attachment attributes below write
			// null as empty text.
			for (int i = 0; i < names.length; i++)
				s.attribute("", names[i], v[i]);
			s.endTag("", "head");
			s.startTag("", "content");
			// Each attachment is written with all its fields, including the upload URL and record
			// key, so a reloaded draft keeps which photos were already uploaded.
			for (C031_SecurityAttach a : attaAdapter.getList()) {
				s.startTag("", "item");
				String[][] attrs = { { "m_sFullName", a.m_sFullName }, { "m_sFileName", a.m_sFileName }, { "m_sURL", a.m_sURL },
						{ "m_sType", a.m_sType }, { "m_sTime", a.m_sTime }, { "m_sUser", a.m_sUser }, { "m_sStatus", a.m_sStatus },
						{ "m_sMemo", a.m_sMemo }, { "m_sOldStatus", a.m_sOldStatus }, { "m_sOldMemo", a.m_sOldMemo },
						{ "m_sKey", a.m_sKey }, { "m_size", String.valueOf(a.m_size) } };
				for (String[] kv : attrs)
					s.attribute("", kv[0], kv[1] == null ? "" : kv[1]);
				s.endTag("", "item");
			}
			s.endTag("", "content");
			s.endTag("", "security");
			s.endDocument();
			out.close();
			PublicTools.displayToast("暂存成功！");
		} catch (Exception e) {
			PublicTools.showMessage(this, "暂存失败：" + e.getMessage(), "错误");
		}
	}

	/** 草稿：列出本类检查的暂存文件，选中的填回表单 */
	public void chooseDraft() {
		final List<String> files = new ArrayList<String>();
		// Lists names in PATH_BPOWER; a null listing counts as no drafts.
		String[] all = new File(PublicTools.PATH_BPOWER).list();
		for (int i = 0; all != null && i < all.length; i++)
			if (all[i].startsWith(draftPrefix()))
				files.add(all[i]);
		if (files.isEmpty()) {
			PublicTools.displayToast("没有暂存的记录！");
			return;
		}
		new AlertDialog.Builder(this).setTitle("草稿")
				.setItems(files.toArray(new String[files.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The final list lets the click listener map the chosen index back to a
						// file name.
						loadDraft(PublicTools.PATH_BPOWER + files.get(which));
					}
				}).setNegativeButton("取消", null).show();
	}

	public void loadDraft(String path) {
		C031_Xml2Element handler = new C031_Xml2Element();
		try {
			FileInputStream in = new FileInputStream(path);
			Xml.parse(in, Xml.Encoding.UTF_8, handler);
			in.close();
		} catch (Exception e) {
			PublicTools.showMessage(this, "读取暂存失败：" + e.getMessage(), "错误");
			return;
		}
		// Later saves overwrite the loaded draft, and a successful submit deletes it.
		m_sDraft = path;
		setInfo(handler.getInfo());
		// The attachment list is replaced, not merged.
		attaAdapter.removeAll();
		for (C031_SecurityAttach a : handler.getInfo().attach)
			attaAdapter.addAttach(a);
	}

	/** The record: the head fields under this table's columns, plus the check, the unit and the user. */
	private String recordData() {
		String[] v = values(getInfo());
		TableManager.DataParam cData = TableManager.newUpdateData();
		String sOrg = ClientKernel.getKernel().getUserOrg();
		// Log records store the check name, mapped through mapSpell, and the unit under 日志类型/检查企业;
		// activity records store the raw name and unit under 活动类型/企业名称.
		if ("安全生产日志".equals(m_sTable))
			cData.addUpdateData("日志类型", C001_QueryMainOld.mapSpell(m_sOnclickName)).addUpdateData("检查企业", sOrg);
		else
			cData.addUpdateData("活动类型", m_sOnclickName).addUpdateData("企业名称", sOrg);
		// Hidden log fields (null column) are left out of the record.
		for (int i = 0; i < v.length; i++)
			if (m_yColumns[i] != null)
				cData.addUpdateData(m_yColumns[i], v[i]);
		return cData.addUpdateData("新增人", ClientKernel.getKernel().getUserFullName()).finalAddData().toString();
	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID, BPowerPacket cResult) {
		super.onREDone(cExec, nID, cResult);
		// A successful submit deletes the draft and closes the form.
		if (nID == ID_SUBMIT) {
			if (!"".equals(m_sDraft))
				SysUtils.DeleteFile(m_sDraft);
			PublicTools.displayToast("提交成功！");
			finish();
		} else if (nID == ID_STAFF) {
			pickPeople();
		} else if (nID == ID_LOAD) {
			// Copies loaded values only into fields that have a column and a non-null value.
			HashMap<String, String> cValues = ((SecurityExecutor) cExec).m_cValues;
			for (int i = 0; i < HEAD_IDS.length; i++)
				if (m_yColumns[i] != null && cValues.get(m_yColumns[i]) != null)
					((TextView) findViewById(HEAD_IDS[i])).setText(cValues.get(m_yColumns[i]));
		}
	}

	@Override
	public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode, String sError) {
		// Every failure shows a dialog; only submit failures get a prefix.
		PublicTools.showMessage(this, nID == ID_SUBMIT ? "提交失败：" + cExec.getErrorMessage() : cExec.getErrorMessage(), "错误");
	}

	class SecurityExecutor extends AndroidRPCThreadExecutor {
		/**
		 * Filled by the load request on the worker thread and read in onREDone.
		 */
		HashMap<String, String> m_cValues = new HashMap<String, String>();

		public SecurityExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C031_SecurityActivity.this, iProc, nFlags);
		}

		@Override
		protected int internalRun() {
			StringBuffer sErrMsg = new StringBuffer();
			int nID = m_nID;
			if (nID == ID_LOAD) {
				// GetData fills m_cValues with the record's column values for the key.
				m_nErrorCode = TableManager.GetData(this, m_sTable, m_sKey, m_cValues, sErrMsg);
			} else if (nID == ID_STAFF) {
				AndroidDatasetExport cExport = new AndroidDatasetExport(C031_SecurityActivity.this, "", "移动设备用户列表", null);
				BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
				// Only users with status 正常, ordered by 序号; column 0 is the name and column 1 the
				// number, as read below.
				cQryParam.SQL = "select 姓名,序号 from 移动设备用户列表 where 状态='正常' order by 序号";
				cQryParam.ReleaseType = 1;
				// A negative result fails the request with the query's error message.
				if (remoteQuery(cQryParam, 30) < 0) {
					m_sError = cQryParam.ErrMsg;
					return -1;
				}
				Cursor cursor = cExport.query(null);
				// Clears the list first so reloading does not duplicate names.
				m_cStaff.clear();
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					DateName d = new DateName();
					d.name = cursor.getString(0);
					d.num = cursor.getString(1);
					m_cStaff.add(d);
				}
				cursor.close();
				return 0;
			} else {
				// 先保存记录，再上传照片并登记到附件台帐
				StringBuffer sKey = new StringBuffer(m_sKey);
				if ("".equals(m_sKey)) {
					m_nErrorCode = TableManager.Insert(this, m_sTable, recordData(), sKey, sErrMsg);
					if (m_nErrorCode == 0)
						m_sKey = sKey.toString();
				} else
					m_nErrorCode = 0;
				// Stops at the first failure; only items with an empty URL are sent, so photos
				// already uploaded are skipped on the next submit.
				for (int i = 0; m_nErrorCode == 0 && i < attaAdapter.getCount(); i++) {
					C031_SecurityAttach a = attaAdapter.getItem(i);
					if (!"".equals(a.m_sURL))
						continue;
					StringBuffer sURL = new StringBuffer();
					// SaveAttach uploads the local file and returns its server location in sURL. A
					// 安全附件 row then links it to the record key, the form type and the mapped check
					// name.
					m_nErrorCode = MobileWorkManager.SaveAttach(this, a.m_sFullName, sURL, sErrMsg);
					if (m_nErrorCode == 0) {
						a.m_sURL = sURL.toString();
						StringBuffer sAttachKey = new StringBuffer();
						m_nErrorCode = TableManager.Insert(this, ATTACH_TABLE,
								a.getInsertData(sKey.toString(), callformtype, C001_QueryMainOld.mapSpell(m_sOnclickName)), sAttachKey, sErrMsg);
						// Keeps the attachment row's key on the item.
						a.m_sKey = sAttachKey.toString();
					}
				}
			}
			// The same error text serves both load and submit.
			m_sError = sErrMsg.toString();
			return m_nErrorCode;
		}
	}
}
