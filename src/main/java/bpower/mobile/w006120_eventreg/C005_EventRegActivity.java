/*
 * Runs an event-registration screen with a base-info tab and an attachment tab, and sets up its
 * fields per calling form type. onCreate reads that form type from the launch URI host and its
 * extras, relabels and fills the fields for it, starts a background address lookup, and loads the
 * photo size and quality limits. Captured photos and videos become attachments through onClick and
 * onActivityResult. Drafts are saved as XML and reopened through a list dialog. Submitting runs
 * SubmitExecutor on a worker thread, which sends genParams and the attachment list as one RPC
 * packet; results return through onREDone, while GetParamExecutor query results come back through
 * onREUser and handleGui to fill the reference number or close the screen.
 */
package bpower.mobile.w006120_eventreg;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.common.XMLFile;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.dialog.SaveListDialog;
import bpower.mobile.kernel.BPowerKernelWaitCallback;
import bpower.mobile.kernel.BPowerQueryParam;
import bpower.mobile.kernel.BPowerRemoteExecutor;
import bpower.mobile.lib.AttachAdapter;
import bpower.mobile.lib.AttachInfor;
import bpower.mobile.lib.ClientConst;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.Data2Xml;
import bpower.mobile.lib.GenRpcDataPacket;
import bpower.mobile.lib.MobileManager;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.lib.TableManager;
import bpower.mobile.lib.Xml2Data;
import bpower.mobile.packet.BPowerPacket;
import bpower.mobile.w009100_qualityinspect.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Serves as its own spinner and button listener, so onItemSelected and onClick both dispatch on
 * the view id of the widget that fired. Worker results come back through the inherited onREDone
 * and onREUser callbacks.
 */
public class C005_EventRegActivity extends BPowerRPCTabActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener {
	/**
	 * Read from the launch extras and written into the object-name field for every special form
	 * type.
	 */
	public String qyname = "";
	/**
	 * Read from the launch extras and written into the place field only for the
	 * engineering-problem forms.
	 */
	public String bidsection = "";
	public String m_referID = "";
	/**
	 * Sent as the plan number only when the form type is w006120; other forms send m_skey instead.
	 */
	private String m_PlanID = "";

	/**
	 * The camera app writes the full-size photo here; onActivityResult then writes the scaled and
	 * stamped copy under dir_img with the same file name.
	 */
	private final static String ImagesPath_tmp = PublicTools.PATH_BPOWER
			+ "dir_img/tmp/";
	/**
	 * Width and height of the box that photos are scaled to fit; set by getPhotoLimit, which falls
	 * back to 480 by 800.
	 */
	private int m_nWidthLimit;

	private int m_nHeightLimit;

	/**
	 * JPEG quality from 0 to 100 passed to Bitmap.compress; getPhotoLimit overwrites it and uses
	 * 60 when the property is missing or unparsable.
	 */
	private int m_quality = 60;

	/**
	 * Holds the attachment list that the attachment tab shows. doSubmit refuses to run while it is
	 * empty, and the same instance is handed to Xml2Data and Data2Xml.
	 */
	private AttachAdapter m_cAttaAdapter; // 附件

	/**
	 * Left null when the CEPARAM_INI file does not exist; spinner sections for business type,
	 * subtype and object type are read from it.
	 */
	private INIFile m_cIniFile; // 配置参数
	/**
	 * Created only when both INI files exist; supplies the region and supervision-department
	 * lists.
	 */
	private INIFile m_clientParamIni;

	/**
	 * Generated once per screen instance and put into every submit packet built from this screen.
	 */
	private String m_sGuid;
	/**
	 * Form code taken from the launch URI host. The w0191xx codes are mapped to their w0091xx
	 * counterparts right after reading, so the later checks run against the mapped value.
	 */
	private String callformtype;
	/**
	 * Written by GetAddrExecutor on its worker thread and read in onREDone for ID_ADDR; stays 0
	 * when no GPS fix was obtained.
	 */
	private double m_fLat;

	private double m_fLng;

	private int m_nLAC;

	private int m_nCellID;

	private int m_nMNC;

	public int m_count = 0;

	/**
	 * Address text from the last lookup; the worker thread sets it and onREDone copies it into the
	 * place field.
	 */
	private String m_addr = "";

	/**
	 * Generated when the camera is launched and read again in onActivityResult. It names both the
	 * temporary file and the final file, so it must not change between those two calls.
	 */
	private String m_sImageName;

	/**
	 * Full path of the final photo under dir_img; onActivityResult only adds the attachment when
	 * this file exists.
	 */
	private String m_sFullFileImageName;

	private String m_sVideoName;

	/**
	 * Target path for the copied video, fixed before the video capture starts.
	 */
	private String m_sFullFileVideoName;

	/**
	 * Passed to the packet through setGongNengXiang on submit.
	 */
	private String m_sWorkID;

	/**
	 * True when the back-transfer submit button was pressed. It decides the toast text in onREDone
	 * and whether the local drafts are deleted after a submit.
	 */
	private boolean m_bTask;

	/**
	 * Key value from the launch extras. Depending on the form type, genParams sends it as the plan
	 * number, the related number or the related event number, and GetParamExecutor call 2 passes
	 * it as the first procedure argument.
	 */
	String m_skey = "";

	/**
	 * Parallel to al: entry i of each list describes the same draft file, and SaveListDialog.pos
	 * indexes into filepath.
	 */
	ArrayList<String> filepath = new ArrayList<String>();

	/**
	 * One map per draft, with time, type, loc and descript keys, passed to SaveListDialog for
	 * display.
	 */
	ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();

	Xml2Data xml2data;
	Data2Xml data2Xml;
	/**
	 * Executor ids matched in onREDone; ID_PARAM results are handled through onREUser instead.
	 */
	private static final int ID_SUBMIT = 501;
	private static final int ID_ADDR = 502;
	private static final int ID_PARAM = 503;

	// 时间选择
	String m_trouble = "";
	/**
	 * When both this and m_trouble are non-empty, onCreate trims this text to start at m_trouble
	 * and uses it as the event description.
	 */
	String mStandard = "";
	/**
	 * DATE_DIALOG_ID is the managed-dialog id; SHOW_DATAPICK is the handler message that asks for
	 * that dialog.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK = 0;

	/**
	 * Date shown by the picker. initButtons sets these to the current date only for forms w009109,
	 * w019109 and w009113, which are also the only forms that give the date button a click
	 * listener.
	 */
	private int mYear;

	private int mMonth;

	private int mDay;

	private int mHour;

	private int mMinute;

	/**
	 * Receives the date-button message and opens the managed date dialog, which then goes through
	 * onCreateDialog and onPrepareDialog.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			default:
				break;
			}

		}
	};
	
	// 更新日期
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date (monthOfYear counts from 0) and writes it into the time-limit
		// field as year-month-day.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Example: a launch URI whose host is w019107 gives a callformtype of w009107 after the
		// mapping below.
		Uri uri = getIntent().getData();
		if (uri != null) {
			callformtype = uri.getHost();
			System.out.println("callform is " + callformtype);
		}
		if (callformtype != null) {
			if ("w019107".equals(callformtype)) {
				callformtype = "w009107";
			} else if ("w019109".equals(callformtype)) {
				callformtype = "w009109";
			}
		}

		// Applies the shared layout and default title; the form-specific titles below replace that
		// title.
		PublicTools.setActivityLayout(this, R.layout.c005_eventreg_main,
				getString(R.string.c005_app_name));

		if ("w009107".equals(callformtype) || "w019107".equals(callformtype)
				|| "w009207".equals(callformtype)) {
			PublicTools.setActivityTitle(this, "隐患整改");
		} else if ("w009109".equals(callformtype)
				|| "w019109".equals(callformtype)) {
			PublicTools.setActivityTitle(this, "工程问题处理");
		}

		// 获取GUID
		m_sGuid = PublicTools.generateUniqueID();
		// Missing keys leave the matching fields null, and the trouble/standard check below tests
		// for null.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			m_PlanID = bundle.getString("PlanId");
			System.out.println("PlanID is " + m_PlanID);
			this.qyname = bundle.getString(Constant.BUNDLE_INUI_NAME);
			this.bidsection = bundle.getString("bidsec");
			this.m_referID = bundle.getString("referID");
			m_skey = bundle.getString("关键值");
			mStandard = bundle.getString("mStandard");
			m_trouble = bundle.getString("m_trouble");
		}

		initTabHost();
		initControls();
		initAttaList();
		// Starts the address lookup in the background; the result arrives later in onREDone under
		// ID_ADDR.
		refreshPos(); // 从服务器获取地址
		getPhotoLimit(); // 获取照片压缩限制
		LinearLayout l = (LinearLayout) this
				.findViewById(R.id.c005_tab_base_linearLayout);
		// Both converters are bound to the adapter created by initAttaList; Data2Xml also gets the
		// base-tab layout.
		xml2data = new Xml2Data(callformtype, C005_EventRegActivity.this,
				m_cAttaAdapter);
		data2Xml = new Data2Xml(this, callformtype, m_cAttaAdapter, l);
		// When drafts already exist for this form type, a simulated click on the draft-list button
		// opens the draft chooser at once. This relies on initButtons having attached the click
		// listener.
		if (xml2data.isExistData(callformtype)) {
			Button blist = (Button) this.findViewById(R.id.c001_bsavelist);
			blist.performClick();
		}
		// Asks the server for today's records of the selected supervision department. handleGui
		// case 1 turns the answer into the next reference number, and the spinner must already be
		// populated by initControls.
		if ("w009107".equals(callformtype) || "w019107".equals(callformtype)
				|| "w009207".equals(callformtype)) {
			Spinner sp = (Spinner) findViewById(R.id.c001_sperjiquyu);
			GetParamExecutor cExecutor = new GetParamExecutor(this, 0);
			cExecutor.setTitle(sp.getSelectedItem().toString());
			cExecutor.setID(ID_PARAM);
			cExecutor.setCallId(1);
			cExecutor.start();
		}
		// Requires m_trouble to appear inside mStandard. Example: m_trouble "B" and mStandard "A B
		// C" give the description "B C".
		if (!(m_trouble == null || "".equals(m_trouble) || mStandard == null || ""
				.equals(mStandard))) {
			// 预处理
			mStandard = mStandard.substring(mStandard.indexOf(m_trouble));
			PublicTools.setTextViewText(this, R.id.c005_descript, mStandard);
		}
	}

	private void initTabHost() {
		// Adds two tabs, base info and attachments; each tab's tag is its own label text.
		TabHost tabHost = getTabHost();
		String sBase = this.getString(R.string.c005_baseinfo);
		String sAtta = this.getString(R.string.c005_attainfo);
		tabHost.addTab(tabHost
				.newTabSpec(sBase)
				.setIndicator(sBase,
						this.getResources().getDrawable(R.drawable.baseinfo))
				.setContent(R.id.c005_baseinfo));
		tabHost.addTab(tabHost
				.newTabSpec(sAtta)
				.setIndicator(sAtta,
						this.getResources().getDrawable(R.drawable.attachlist))
				.setContent(R.id.c001_atta));

		PublicTools.setTabTextSize(this, 20);
	}

	private void initAttaList() {
		ListView lvatta = (ListView) this.findViewById(R.id.c001_lvatta);
		m_cAttaAdapter = new AttachAdapter(this);
		lvatta.setAdapter(m_cAttaAdapter);
	}
	
	/**
	 * 从服务器获取地址
	 */
	private void refreshPos()
	{
		GetAddrExecutor cExecutor = new GetAddrExecutor(this, 0);
		cExecutor.setID(ID_ADDR);
		cExecutor.start();
	}
	
	/**
	 * Wires every button to onClick, makes the save and draft-list buttons visible, and hides the
	 * import button.
	 */
	private void initButtons() {
		Button btn = (Button) this.findViewById(R.id.c001_bphoto);
		btn.setOnClickListener(this);
		Button btn1 = (Button) this.findViewById(R.id.c001_bvidio);
		btn1.setOnClickListener(this);
		Button btn2 = (Button) this.findViewById(R.id.c001_bsubmit);
		btn2.setOnClickListener(this);
		Button btn3 = (Button) this.findViewById(R.id.c001_bsubmit_back);
		btn3.setOnClickListener(this);
		Button btn4 = (Button) this.findViewById(R.id.c001_bcancle);
		btn4.setOnClickListener(this);
		Button btn5 = (Button) this.findViewById(R.id.c005_refreshpos);
		btn5.setOnClickListener(this);
		Button btn6 = (Button) this.findViewById(R.id.c005_create_descript);
		btn6.setOnClickListener(this);
		Button bzancun = (Button) this.findViewById(R.id.c001_bsave);
		Button bzancunliebiao = (Button) this.findViewById(R.id.c001_bsavelist);
		bzancun.setVisibility(View.VISIBLE);
		bzancunliebiao.setVisibility(View.VISIBLE);
		bzancun.setOnClickListener(this);
		bzancunliebiao.setOnClickListener(this);
		((Button) this.findViewById(R.id.c001_bimport)).setVisibility(View.GONE);
		// Seeds the picker with the current date and time for the forms that show a processing
		// time limit.
		if ("w009109".equals(callformtype) || "w019109".equals(callformtype)
				|| "w009113".equals(callformtype)) {
			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);

			Button btn7 = (Button) this.findViewById(R.id.c005_btshixian);
			btn7.setText("选择日期");
			btn7.setOnClickListener(this);
		}

	}

	private void initControls() {
		// All spinner filling and relabelling depends on both INI files existing. Without them the
		// spinners stay empty, and later reads of their selected items can find nothing.
		initButtons();
		if (PublicTools.fileExist(ClientConst.CEPARAM_INI))
		{
			m_cIniFile = new INIFile(ClientConst.CEPARAM_INI, "GBK");
			if (PublicTools.fileExist(ClientConst.ClientParam_INI)) {
				m_clientParamIni = new INIFile(ClientConst.ClientParam_INI,
						"GBK");
				// Port and shipping form: the business type is fixed and disabled, unneeded rows
				// are hidden, and the number and section rows are reused as responsible person and
				// situation note.
				if ("w009113".equals(callformtype))// 港航
				{
					Spinner sp1 = PublicTools.initSpinner(this, m_cIniFile,
							"港航整改流程", R.id.c005_business_type, this); // 业务类型
					String sSubType = "港航整改";
					PublicTools.setSpText(this, R.id.c005_business_type,
							sSubType);
					sp1.setEnabled(false);
					LinearLayout l = (LinearLayout) findViewById(R.id.linearLayout3);
					l.setVisibility(View.GONE);
					LinearLayout l1 = (LinearLayout) findViewById(R.id.linearLayout7);
					l1.setVisibility(View.GONE);
					TextView tv = (TextView) findViewById(R.id.textView6);
					tv.setText("企业名称");
					EditText et = (EditText) findViewById(R.id.c005_object_name);
					et.setText(qyname);
					TextView tv1 = (TextView) findViewById(R.id.textView4);
					tv1.setText("发起人");
					TextView tv2 = (TextView) findViewById(R.id.textView3);
					tv2.setText("需整改内容");
					LinearLayout l2 = (LinearLayout) findViewById(R.id.c005_lerji);
					l2.setVisibility(View.GONE);
					LinearLayout l3 = (LinearLayout) findViewById(R.id.c005_linearLayoutshixian);
					l3.setVisibility(View.VISIBLE);
					TextView tvshixian = (TextView) findViewById(R.id.tvshixian);
					tvshixian.setText("处理时限");
					EditText et1 = (EditText) findViewById(R.id.c005_etshixian);
					et1.setInputType(InputType.TYPE_CLASS_DATETIME);
					// 对日期、时间值的正则表达式校验
					et1.addTextChangedListener(new TextWatcher() {
						String bcstr;

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (!s.toString().matches(
									"[\\d]{4}[-][\\d]{2}[-][\\d]{2}")) {
								PublicTools
										.displayToast(" 请输入XXXX-XX-XX格式");
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					LinearLayout l4 = (LinearLayout) findViewById(R.id.c005_lbianhao);
					l4.setVisibility(View.VISIBLE);
					TextView tvbianhao = (TextView) findViewById(R.id.tvbianhao);
					tvbianhao.setText("责任人");

					LinearLayout l5 = (LinearLayout) findViewById(R.id.c005_lbiaoduan);
					l5.setVisibility(View.VISIBLE);
					TextView tvbiaoduan = (TextView) findViewById(R.id.tvbiaoduan);
					tvbiaoduan.setText("情况说明");

				} else if ("w009107".equals(callformtype)
						|| "w019107".equals(callformtype)) // 隐患整改
				{
					Spinner sp1 = PublicTools.initSpinner(this, m_cIniFile,
							"整改流程", R.id.c005_business_type, this); // 业务类型
					String sSubType = "双考核整改";
					PublicTools.setSpText(this, R.id.c005_business_type,
							sSubType);
					sp1.setEnabled(false);
					LinearLayout l = (LinearLayout) findViewById(R.id.linearLayout3);
					l.setVisibility(View.GONE);
					LinearLayout l1 = (LinearLayout) findViewById(R.id.linearLayout7);
					l1.setVisibility(View.GONE);
					TextView tv = (TextView) findViewById(R.id.textView6);
					tv.setText("企业名称");
					EditText et = (EditText) findViewById(R.id.c005_object_name);
					et.setText(qyname);
					TextView tv1 = (TextView) findViewById(R.id.textView4);
					tv1.setText("发起人");
					TextView tv2 = (TextView) findViewById(R.id.textView3);
					tv2.setText("需整改内容");
					TextView tv3 = (TextView) findViewById(R.id.c001_txerjiquyu);
					tv3.setText("监管部门");
					PublicTools.initSpinner(this, m_clientParamIni, "辖区局",
							R.id.c001_sperjiquyu, this);
					LinearLayout l2 = (LinearLayout) findViewById(R.id.linearLayoutext);
					l2.setVisibility(View.VISIBLE);

				} else if ("w009207".equals(callformtype)) // 客运场站
				{
					Spinner sp1 = PublicTools.initSpinner(this, m_cIniFile,
							"客运场站流程", R.id.c005_business_type, this); // 业务类型
					String sSubType = "客运场站考核";
					PublicTools.setSpText(this, R.id.c005_business_type,
							sSubType);
					sp1.setEnabled(false);
					LinearLayout l = (LinearLayout) findViewById(R.id.linearLayout3);
					l.setVisibility(View.GONE);
					LinearLayout l1 = (LinearLayout) findViewById(R.id.linearLayout7);
					l1.setVisibility(View.GONE);
					TextView tv = (TextView) findViewById(R.id.textView6);
					tv.setText("企业名称");
					EditText et = (EditText) findViewById(R.id.c005_object_name);
					et.setText(qyname);
					TextView tv1 = (TextView) findViewById(R.id.textView4);
					tv1.setText("发起人");
					TextView tv2 = (TextView) findViewById(R.id.textView3);
					tv2.setText("需整改内容");
					TextView tv3 = (TextView) findViewById(R.id.c001_txerjiquyu);
					tv3.setText("监管部门");
					PublicTools.initSpinner(this, m_clientParamIni, "辖区局",
							R.id.c001_sperjiquyu, this);
					LinearLayout l2 = (LinearLayout) findViewById(R.id.linearLayoutext);
					l2.setVisibility(View.VISIBLE);

				} else if ("w009109".equals(callformtype)
						|| "w019109".equals(callformtype)) //工程问题
				{
					String[] temp = { "采集隐患" };
					Spinner sp1 = PublicTools.initSpinner(this, temp,
							R.id.c005_business_type, this); // 业务类型
					String sSubType = "采集隐患";
					PublicTools.setSpText(this, R.id.c005_business_type,
							sSubType);
					sp1.setEnabled(false);
					String[] temp2 = { "安全问题", "质量问题", "征拆问题", "管线问题","其它问题" };
					PublicTools.initSpinner(this, temp2, R.id.c005_subtype,
							this);
					TextView tvsubtype = (TextView) findViewById(R.id.c005_txtsubtype);
					tvsubtype.setText("问题类别");
					LinearLayout l = (LinearLayout) findViewById(R.id.linearLayout2);
					l.setVisibility(View.GONE);
					LinearLayout l1 = (LinearLayout) findViewById(R.id.linearLayout7);
					l1.setVisibility(View.GONE);
					LinearLayout l2 = (LinearLayout) findViewById(R.id.c005_lerji);
					l2.setVisibility(View.GONE);
					LinearLayout l3 = (LinearLayout) findViewById(R.id.c005_lbianhao);
					l3.setVisibility(View.VISIBLE);
					TextView tvbianhao = (TextView) findViewById(R.id.tvbianhao);
					tvbianhao.setText("工程编号");
					EditText et = (EditText) this
							.findViewById(R.id.c005_etbianhao);
					TextView tv = (TextView) findViewById(R.id.textView6);
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
					tv.setText("工程名称");
					EditText et1 = (EditText) this
							.findViewById(R.id.c005_object_name);
					System.out.println("the name is " + qyname);
					et1.setText(qyname);
					LinearLayout l4 = (LinearLayout) findViewById(R.id.c005_lbiaoduan);
					l4.setVisibility(View.VISIBLE);
					TextView tvobject = (TextView) findViewById(R.id.tvbiaoduan);
					tvobject.setText("标段");
					TextView tvplace = (TextView) findViewById(R.id.textView7);
					tvplace.setText("地点");
					EditText et2 = (EditText) this
							.findViewById(R.id.c005_place);
					System.out.println("the bid is " + bidsection);
					et2.setText(bidsection);

					TextView tv1 = (TextView) findViewById(R.id.textView4);
					tv1.setText("检查人");
					LinearLayout l5 = (LinearLayout) findViewById(R.id.c005_linearLayoutshixian);
					l5.setVisibility(View.VISIBLE);
					TextView tvshixian = (TextView) findViewById(R.id.tvshixian);
					tvshixian.setText("处理时限");
					EditText et3 = (EditText) findViewById(R.id.c005_etshixian);
					et3.setInputType(InputType.TYPE_CLASS_DATETIME);
					// 对日期、时间值的正则表达式校验
					et3.addTextChangedListener(new TextWatcher() {
						String bcstr;

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (!s.toString().matches(
									"[\\d]{4}[-][\\d]{2}[-][\\d]{2}")) {
								PublicTools
										.displayToast(" 请输入XXXX-XX-XX格式");
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					// 问题描述
					TextView tvdescript = (TextView) findViewById(R.id.textView3);
					tvdescript.setText("问题描述");
					TextView tvresponisibility = (TextView) findViewById(R.id.textView8);
					tvresponisibility.setText("整改意见");
				} else {
					// Default form: business types come from the 业务类型 section, and the first
					// subtype list comes from the section named by that section's key "1".
					PublicTools.initSpinner(this, m_cIniFile, "业务类型",
							R.id.c005_business_type, this);
					String sSubType = m_cIniFile.readString("业务类型", "1");
					PublicTools.initSpinner(this, m_cIniFile, sSubType,
							R.id.c005_subtype, this);
				}
				// The first-level region spinner is filled for every form type.
				PublicTools.initSpinner(this, m_clientParamIni, "辖区",
						R.id.c001_spyijiquyu, this);
				// Sets the participant field to the logged-in user name; getDescript later reads
				// it back.
				PublicTools.setTextViewText(this, R.id.c005_man_list, ClientKernel
						.getKernel().getUserName());
				
			}
		}
	}

	/**
	 * 获取照片长宽限制
	 */
	private void getPhotoLimit() {
		// 获取照片分辨率
		try {
			m_nWidthLimit = Integer.valueOf(ClientKernel.getKernel()
					.getUserPropertyStr(getString(R.string.c001_photox)));
			m_nHeightLimit = Integer.valueOf(ClientKernel.getKernel()
					.getUserPropertyStr(getString(R.string.c001_photoy)));
		} catch (Exception e) {
			m_nWidthLimit = 0;
			m_nHeightLimit = 0;
		}

		if (m_nWidthLimit == 0 || m_nHeightLimit == 0) {
			String sParam = ClientKernel.getKernel().getUserPropertyStr(
					"全局参数.照片分辨率");
			if (sParam != null && sParam.length() > 1) // 256x256
			{
				int k = sParam.indexOf('x');
				if (k > 0) {
					m_nWidthLimit = Integer.valueOf(sParam.substring(0, k));
					m_nHeightLimit = Integer.valueOf(sParam.substring(k + 1));
					ClientKernel.getKernel().setUserPropertyStr(
							getString(R.string.c001_photox),
							String.valueOf(m_nWidthLimit));
					ClientKernel.getKernel().setUserPropertyStr(
							getString(R.string.c001_photoy),
							String.valueOf(m_nHeightLimit));
				} else {
					// A value without an 'x' after its first character falls back to the default
					// 480 by 800 box.
					m_nWidthLimit = 480;
					m_nHeightLimit = 800;
				}
			} else {
				m_nWidthLimit = 480;
				m_nHeightLimit = 800;
			}
		}

		// 获取压缩质量
		try {
			// A missing property becomes "60"; a value that does not parse also leaves quality at
			// 60.
			String svalue = ClientKernel.getKernel().getUserPropertyStr(
					"全局参数.压缩质量");
			if (svalue == null)
				svalue = "60";
			m_quality = Integer.valueOf(svalue);
		} catch (Exception e) {
			m_quality = 60;
		}
	}

	/**
	 * 获取地址
	 * */
	class GetAddrExecutor extends AndroidRPCThreadExecutor {

		public GetAddrExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C005_EventRegActivity.this, iProc,
					nFlags);
		}

		@Override
		protected int internalRun() {
			StringBuffer sAddress = new StringBuffer();

			PublicTools.logDebug("报障", "正在从服务器获取地址...");

			BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
			double dblLat = 0;
			double dblLng = 0;
			int iCid = 0, iLac = 0, iMnc = 0, flag = 0;
			if (m_bCancel) {
				this.sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
				return -1;
			}

			// On a GPS fix, the coordinates are also copied to the activity fields that onREDone
			// shows.
			if (ClientKernel.getMobile().getGPSInfo(cGPSInfo) && cGPSInfo != null) {
				dblLat = cGPSInfo.Latitude;
				dblLng = cGPSInfo.Longitude;
				C005_EventRegActivity.this.m_fLat = cGPSInfo.Latitude;
				C005_EventRegActivity.this.m_fLng = cGPSInfo.Longitude;

				flag = 0;
			}
			// cCellItem is always a fresh object, so flag becomes 1 and the base-station lookup is
			// used whenever either coordinate is still 0.
			if (dblLat == 0 || dblLng == 0) {
				BPowerCellItem cCellItem = new BPowerCellItem();
				ClientKernel.getMobile().getCurrentCell(cCellItem);

				if (cCellItem != null) {
					iCid = cCellItem.Cid;
					iLac = cCellItem.Lac;
					iMnc = cCellItem.Mnc;

					flag = 1;
				}
			}

			if (m_bCancel) {
				this.sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
				return -1;
			}

			switch (flag) {
			case 0:
				MobileManager.GetAddress(this, dblLat, dblLng, sAddress);
				break;
			case 1:
				MobileManager.GetBSAddr(this, iMnc, iLac, iCid, sAddress);
				break;
			default:
				break;
			}

			if (m_bCancel) {
				this.sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
				return -1;
			}
			// sAddress is never null here, so m_addr is always replaced by whatever the lookup
			// appended, which may be empty.
			if (sAddress != null) {
				m_addr = sAddress.toString();
				System.out.println("the m_addr is " + m_addr);
				return 0;
			} else
				return 0;
		}

	}

	private void logBS() {
		// Logs the submit parameters and the server time in the display format. genParams is
		// called again here, so the views are read a second time.
		SimpleDateFormat sDF = new SimpleDateFormat(ClientKernel.getSysParams()
				.getDisplayDateTimeFormat());
		ClientConst.logBS("submit params: " + genParams());
		ClientConst.logBS("submit ReportTime: "
				+ sDF.format(PublicTools.getServerTime_Date()));
	}

	/**
	 * 产生参数
	 * */
	String genParams() {
		StringBuffer sParams;
		System.out.println("calltype is " + callformtype);
		if ("w006120".equals(callformtype)) {
			sParams = TableManager
					.newUpdateData()
					.addUpdateData("一级区域",
							PublicTools.getSpText(this, R.id.c001_spyijiquyu))
					.addUpdateData("二级区域",
							PublicTools.getSpText(this, R.id.c001_sperjiquyu))
					.addUpdateData("业务类型",
							PublicTools.getSpText(this, R.id.c005_business_type))
					.addUpdateData("业务子类型",
							PublicTools.getSpText(this, R.id.c005_subtype))
					.addUpdateData("相关单号",
							PublicTools.getTextViewText(this, R.id.c005_edittextext))
					.addUpdateData("事件描述",
							PublicTools.getTextViewText(this, R.id.c005_descript))
					.addUpdateData("参与人员",
							PublicTools.getTextViewText(this, R.id.c005_man_list))
					.addUpdateData(
							"对象类型",
							PublicTools.getSpText(this,
									R.id.c005_object_type))
					.addUpdateData("案件时限",
							PublicTools.getTextViewText(this, R.id.c005_etshixian))
					.addUpdateData("对象名称",
							PublicTools.getTextViewText(this,
									R.id.c005_object_name))
					.addUpdateData("备注",
							PublicTools.getTextViewText(this, R.id.c005_memo))
					.addUpdateData("发生地点",
							PublicTools.getTextViewText(this, R.id.c005_place))
					.addUpdateData("计划编号", m_PlanID).finalAddData();
		} else {
			if ("w009109".equals(callformtype)
					|| "w019109".equals(callformtype)) {
				sParams = TableManager
						.newUpdateData()
						.addUpdateData("一级区域",
								PublicTools.getSpText(this,
										R.id.c001_spyijiquyu))
						.addUpdateData("业务类型", "采集隐患")
						.addUpdateData("业务子类型",
								PublicTools.getSpText(this, R.id.c005_subtype))
						.addUpdateData("对象编号",
								PublicTools.getTextViewText(this,
										R.id.c005_etbianhao))
						.addUpdateData("事件描述",
								PublicTools.getTextViewText(this,
										R.id.c005_descript))
						.addUpdateData("路段",
								PublicTools.getTextViewText(this,
										R.id.c005_etbiaoduan))
						.addUpdateData("参与人员",
								PublicTools.getTextViewText(this,
										R.id.c005_man_list))
						.addUpdateData("案件时限",
								PublicTools.getTextViewText(this,
										R.id.c005_etshixian))
						.addUpdateData(
								"对象类型",
								PublicTools.getSpText(this,
										R.id.c005_object_type))
						.addUpdateData("对象名称",
								PublicTools.getTextViewText(this,
										R.id.c005_object_name))
						.addUpdateData("备注",
								PublicTools.getTextViewText(this,
										R.id.c005_memo))
						.addUpdateData("发生地点",
								PublicTools.getTextViewText(this,
										R.id.c005_place))
						.addUpdateData("计划编号", m_skey).finalAddData();

			} else {
				if ("w009113".equals(callformtype)) {
					sParams = TableManager
							.newUpdateData()
							.addUpdateData("一级区域",
									PublicTools.getSpText(this,
											R.id.c001_spyijiquyu))
							.addUpdateData("二级区域",
									PublicTools.getSpText(this,
											R.id.c001_sperjiquyu))
							.addUpdateData(
									"业务类型",
									PublicTools.getSpText(this,
											R.id.c005_business_type))
							.addUpdateData("业务子类型",
									PublicTools.getSpText(this, R.id.c005_subtype))
							.addUpdateData("相关单号", m_skey)
							.addUpdateData(
									"事件描述",
									PublicTools.getTextViewText(this,
											R.id.c005_descript))
							.addUpdateData(
									"参与人员",
									PublicTools.getTextViewText(this,
											R.id.c005_man_list))
							.addUpdateData(
									"对象类型",
									PublicTools.getSpText(this,
											R.id.c005_object_type))
							.addUpdateData(
									"案件时限",
									PublicTools.getTextViewText(this,
											R.id.c005_etshixian))
							.addUpdateData(
									"对象名称",
									PublicTools.getTextViewText(this,
											R.id.c005_object_name))
							.addUpdateData("备注",
									PublicTools.getTextViewText(this,
											R.id.c005_memo))
							.addUpdateData("发生地点",
									PublicTools.getTextViewText(this,
											R.id.c005_place)).finalAddData();
				} else {
					sParams = TableManager
							.newUpdateData()
							.addUpdateData("一级区域",
									PublicTools.getSpText(this,
											R.id.c001_spyijiquyu))
							.addUpdateData("二级区域",
									PublicTools.getSpText(this,
											R.id.c001_sperjiquyu))
							.addUpdateData(
									"业务类型",
									PublicTools.getSpText(this,
											R.id.c005_business_type))
							.addUpdateData("业务子类型",
									PublicTools.getSpText(this, R.id.c005_subtype))
							.addUpdateData("相关单号",
									PublicTools.getTextViewText(this, R.id.c005_edittextext))
							.addUpdateData(
									"事件描述",
									PublicTools.getTextViewText(this,
											R.id.c005_descript))
							.addUpdateData(
									"参与人员",
									PublicTools.getTextViewText(this,
											R.id.c005_man_list))
							.addUpdateData(
									"对象类型",
									PublicTools.getSpText(this,
											R.id.c005_object_type))
							.addUpdateData(
									"案件时限",
									PublicTools.getTextViewText(this,
											R.id.c005_etshixian))
							.addUpdateData(
									"对象名称",
									PublicTools.getTextViewText(this,
											R.id.c005_object_name))
							.addUpdateData("备注",
									PublicTools.getTextViewText(this,
											R.id.c005_memo))
							.addUpdateData("发生地点",
									PublicTools.getTextViewText(this,
											R.id.c005_place))
							.addUpdateData("相关事件编号", m_skey).finalAddData();
				}
			}
		}
		return sParams.toString();
	}

	class SubmitExecutor extends AndroidRPCThreadExecutor {

		public SubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C005_EventRegActivity.this, iProc,
					nFlags);
		}

		@Override
		protected int internalRun() {
			StringBuffer sErrMsg = new StringBuffer();
			Log.i("报障", "正在保存事件数据...");
			this.sendUserMessage(100, "正在保存事件数据...", 1, 0);

			GenRpcDataPacket rpcdata = new GenRpcDataPacket("上报事件",
					C005_EventRegActivity.this.genParams(), "", null, "", "",
					(C005_EventRegActivity.this.m_sGuid));
			C005_EventRegActivity.this.logBS();

			// Background-transfer mode comes from which submit button was pressed; the attachment
			// list is handed over as it stands at this moment.
			rpcdata.setTaskSubmit(C005_EventRegActivity.this.m_bTask);
			rpcdata.setGongNengXiang(C005_EventRegActivity.this.m_sWorkID);
			rpcdata.setLuMing(PublicTools.getTextViewText(
					C005_EventRegActivity.this, R.id.c005_place));
			rpcdata.setSheShiLeiXing(PublicTools.getSpText(
					C005_EventRegActivity.this, R.id.c005_subtype));
			rpcdata.setSetpName("上报");
			rpcdata.setAttach(C005_EventRegActivity.this.m_cAttaAdapter
					.getList());

			if (m_bCancel) {
				this.sendUserMessage(100, "数据提交已被您取消", 0, 0);
				return -1;
			}

			m_nErrorCode = rpcdata.rpcSaveData(this, sErrMsg);
			if (m_nErrorCode != 0)
				return m_nErrorCode;

			return 0;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.c001_bphoto) {
			try {

				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// m_sImageName is generated before launch so that onActivityResult can find the
				// temporary file even when the camera returns no data.
				String sPath = PublicTools.PATH_BPOWER + "dir_img/";
				m_sImageName = String.format("%s%s", PublicTools.genFileName(),
						".jpg");

				File out = new File(sPath);
				if (!out.exists()) {
					out.mkdirs();
				}

				m_sFullFileImageName = String.format("%s%s", sPath,
						m_sImageName);

				File out1 = new File(ImagesPath_tmp);
				if (!out1.exists()) {
					out1.mkdirs();
				}
				// The camera writes into the temporary directory; the final directory is created
				// first because onActivityResult writes the scaled copy there.
				Uri uri = Uri.fromFile(new File(ImagesPath_tmp, m_sImageName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				this.startActivityForResult(intent, R.id.c001_bphoto);
			} catch (Exception e) {
			}
		} else if (v.getId() == R.id.c001_bvidio) {
			try {
				String sPath = PublicTools.PATH_BPOWER + "dir_video/";
				File out = new File(sPath);
				if (!out.exists()) {
					out.mkdirs();
				}
				// Fixes the destination name before capture; the video itself is copied from the
				// returned content URI later.
				m_sVideoName = String.format("%s%s", PublicTools.genFileName(),
						".mp4");
				m_sFullFileVideoName = String.format("%s%s", sPath,
						m_sVideoName);

				Intent intent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				// Limits the recording to 1048576 bytes and 30 seconds.
				intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1048576);
				intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
				startActivityForResult(intent, R.id.c001_bvidio);
			} catch (Exception e) {
			}
		} else if (v.getId() == R.id.c001_bsubmit
				|| v.getId() == R.id.c001_bsubmit_back) {
			String sMsg = "确定提交数据?提交后数据不可改变!";
			// Set before the confirmation dialog, so cancelling still leaves the flag at the last
			// button pressed.
			m_bTask = (v.getId() == R.id.c001_bsubmit_back);
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_help).setTitle("询问")
					.setMessage(sMsg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (m_bTask)
								PublicTools.displayToast("已使用后台传输方式提交数据！");
							doSubmit();
						}
					}).setNegativeButton("取消", null).show();

		} else if (v.getId() == R.id.c005_refreshpos) {
			PublicTools.displayToast("正在刷新位置...");
			refreshPos();
		} else if (v.getId() == R.id.c005_create_descript) {
			// Without a trouble/standard pair, a "who at what time recorded" line is generated;
			// otherwise the trimmed standard text is restored.
			if (m_trouble == null || "".equals(m_trouble) || mStandard == null
					|| "".equals(mStandard)) {
				PublicTools.setTextViewText(this, R.id.c005_descript,
						getDescript());
			} else {
				PublicTools.setTextViewText(this, R.id.c005_descript, mStandard);
			}

		} else if (v.getId() == R.id.c001_bcancle) {
			onBackPressed();
		} else if (v.getId() == R.id.c005_btshixian) {
			System.out.println("onclick is shixian");
			// Goes through the handler rather than calling showDialog directly; the handler then
			// opens the date dialog.
			Message msg = new Message();
			msg.what = SHOW_DATAPICK;
			dateandtimeHandler.sendMessage(msg);
		} else if (v.getId() == R.id.c001_bsave) {
			data2Xml.saveLocalScore();
		} else if (v.getId() == R.id.c001_bsavelist) {
			// Lists the draft files for this form type and parses each into a summary map. If
			// there are no drafts, or the directory does not exist, a toast is shown instead of
			// the dialog.
			File[] files = new File(PublicTools.PATH_BPOWER + "reference/"
					+ callformtype + "/").listFiles();
			al.clear();
			filepath.clear();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					filepath.add(files[i].toString());
					XMLFile xmlFile = new XMLFile(files[i].toString(), "UTF-8",
							C005_EventRegActivity.this, 0, R.id.c005_subtype,
							R.id.c005_descript, R.id.c005_place);
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("time", xmlFile.strTime);
					hm.put("type", xmlFile.strType);
					hm.put("loc", xmlFile.strLoc);
					hm.put("descript", xmlFile.strDescript);
					al.add(hm);
				}
			}
			if (files != null && files.length > 0) {
				System.out.println("the al is " + al.get(0).toString());
				Intent intent = new Intent(this, SaveListDialog.class);
				intent.putExtra("path", filepath);
				intent.putExtra("arraylist", al);
				// Request code 100; SaveListDialog must answer with result code 100 for the
				// selection to be loaded.
				startActivityForResult(intent, 100);
			} else {
				PublicTools.displayLongToast("无暂存信息，请先暂存文件");
			}
		}
	}

	void doSubmit() {
		// Any attachment counts, a video as well as a photo, although the message mentions only
		// photos.
		int iCount = m_cAttaAdapter.getCount();
		if (iCount < 1) {
			PublicTools.displayLongToast(String.format("'%s'失败: %s", "提交失败",
					"照片不允许为空"));
			return;
		}
		SubmitExecutor cExecutor = new SubmitExecutor(
				C005_EventRegActivity.this, 0);
		cExecutor.setID(ID_SUBMIT);
		cExecutor.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		default:
			break;
		}
	}

	/**
	 * 修改文本框内的时间日期值
	 * */
	private void updateDateDisplay() {
		// Pads month and day to two digits and adds 1 to the 0-based month. Example: mMonth 2 and
		// mDay 7 give "-03-07" after the year.
		EditText et = (EditText) this.findViewById(R.id.c005_etshixian);
		et.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(mYear)
				.append("-")
				.append(
						(mMonth + 1) < 10 ? "0" + (mMonth + 1)
								: (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	/****************************************************************************
	 * 生成事件描述
	 * */
	private String getDescript() {
		// Uses the device clock, not server time. The result is the participant text, the word 在,
		// the time in Chinese date units, and the word 记录.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		String sDate = sdf.format(date);
		return String.format("%s 在  %s 记录：",
				PublicTools.getTextViewText(this, R.id.c005_man_list), sDate);
	}

	/**
	 * 处理图片信息
	 */
	private void setTextToBmp(Bitmap bmp, String txt, int ntop) {
		// Draws red 20-pixel bold text straight onto bmp in place. Wide or square images get plain
		// text at x 20 and baseline ntop. Portrait images get the text along a vertical path from
		// the origin downward, with ntop minus the width as the offset from that path.
		if (bmp == null || txt == null)
			return;

		Canvas canvasTmp = new Canvas(bmp);
		canvasTmp.drawColor(Color.TRANSPARENT);

		Paint p = new Paint();
		Typeface font = Typeface.create("宋体", Typeface.BOLD);
		p.setColor(Color.RED);
		p.setTypeface(font);
		p.setTextSize(20);

		canvasTmp.drawBitmap(bmp, 0, 0, p);

		if (bmp.getWidth() >= bmp.getHeight()) {
			canvasTmp.drawText(txt, 20, ntop, p);
		} else {
			Path path = new Path();
			path.lineTo(0, 500);

			canvasTmp.drawTextOnPath(txt, path, 20,
					ntop - bmp.getWidth(), p);
		}
		canvasTmp.save(Canvas.ALL_SAVE_FLAG);
		canvasTmp.restore();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == R.id.c001_bphoto) {
			Bitmap bmp = null;
			if (data == null) {
				bmp = BitmapFactory.decodeFile(ImagesPath_tmp + m_sImageName);
			} else {
				Uri uriphoto = data.getData();
				if (uriphoto != null) {
					bmp = BitmapFactory.decodeFile(uriphoto.getPath());
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						bmp = (Bitmap) extras.get("data");
					}
				}
			}

			if (bmp == null) {
				bmp = BitmapFactory.decodeFile(ImagesPath_tmp + m_sImageName);
			}

			if (bmp == null) {
				PublicTools.displayLongToast("拍照失败，请检查你的相机！");
				return;
			}

			int width = bmp.getWidth();
			int height = bmp.getHeight();

			// 计算缩放比例
			float scaleWidth = ((float) m_nWidthLimit) / width;
			float scaleHeight = ((float) m_nHeightLimit) / height;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			float minscale = Math.min(scaleWidth, scaleHeight);
			matrix.postScale(minscale, minscale);
			// 得到新的图片
			Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height,
					matrix, true);

			// 生成流文件
			FileOutputStream outputStream = null;
			// Opening the stream creates dir_img/m_sImageName, which is the same path as
			// m_sFullFileImageName. That is why the existence check below passes once the open
			// succeeds.
			try {
				String sPath = PublicTools.PATH_BPOWER + "dir_img/";
				File out = new File(sPath, m_sImageName);
				outputStream = new FileOutputStream(out);
			} catch (FileNotFoundException e) {
			}
			if (new File(m_sFullFileImageName).exists()) {
				AttachInfor aitem = new AttachInfor();
				aitem.sFilePath = m_sFullFileImageName;
				aitem.sFileName = m_sImageName;
				aitem.sFileType = "图片";

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yy.MM.dd_HH:mm");
				SimpleDateFormat formatter2 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				aitem.Time = formatter2.format(new java.util.Date());

				double dlng = Double.valueOf(aitem.Lng);
				double dlat = Double.valueOf(aitem.Lat);
				String sbmptxt = String.format("%s,%s_%s,%s", formatter
						.format(new java.util.Date()), aitem.Lng, aitem.Lat,
						ClientKernel.getKernel().getUserName());
				// Coordinates outside the open range 0 to 360 replace the coordinate part of the
				// stamp with a "no coordinates" note.
				if (dlng <= 0 || dlng >= 360 || dlat <= 0 || dlat >= 360) {
					sbmptxt = String.format("%s,%s,%s", formatter
							.format(new java.util.Date()), "无法获取坐标",
							ClientKernel.getKernel().getUserName());
				}
				setTextToBmp(resizedBitmap, sbmptxt, 30);

				// 压缩
				if (outputStream != null)
				{
					// The attachment is listed only if the JPEG compression reported success.
					if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG,
							m_quality, outputStream)) {
						m_cAttaAdapter.addAttach(aitem);
					}
				}
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				if (resizedBitmap != null && !resizedBitmap.isRecycled()) {
					resizedBitmap.recycle();
				}
			}
		} else if (requestCode == R.id.c001_bvidio) {
			// Copies the first row's DATA column from the media store into the app's own video
			// directory, then lists the copy as an attachment with a time-only timestamp.
			if (data != null) {
				Uri uriVideo = data.getData();
				if (uriVideo != null) {
					Cursor cursor = this.getContentResolver().query(uriVideo,
							null, null, null, null);
					String vfile = null;
					if (cursor != null) {
						if (cursor.moveToNext()) {
							vfile = cursor.getString(cursor
									.getColumnIndex(VideoColumns.DATA));
							PublicTools.Copy(vfile, m_sFullFileVideoName);
						}

						if (new File(m_sFullFileVideoName).exists()) {
							AttachInfor aitem = new AttachInfor();
							aitem.sFilePath = m_sFullFileVideoName;
							aitem.sFileName = this.m_sVideoName;
							aitem.sFileType = "录像";

							SimpleDateFormat formatter = new SimpleDateFormat(
									"HH:mm:ss");
							aitem.Time = formatter.format(new java.util.Date());

							m_cAttaAdapter.addAttach(aitem);
						}
					}
				}
			}
		} else if (requestCode == 100 && resultCode == 100) {
			// Both converters record the chosen draft path; xml2data then fills the form from that
			// file.
			xml2data.clickPath = filepath.get(SaveListDialog.pos);
			data2Xml.clickPath = filepath.get(SaveListDialog.pos);
			xml2data.setInfo(filepath.get(SaveListDialog.pos));
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.c005_business_type) {
			if (view != null) {
				String sSec = ((TextView) view).getText().toString();
				int iCount = m_cIniFile.readInteger(sSec, "Count");

				String[] yValues = new String[iCount];
				for (int i = 0; i < iCount; i++) {
					yValues[i] = m_cIniFile.readString(sSec, String.valueOf(i
							+ 1));
				}
				Spinner spSubType = (Spinner) findViewById(R.id.c005_subtype);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, yValues);
				adapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spSubType.setAdapter(adapter);
				if ("数字城管".equals(sSec)) {
					TextView tvDaLei = (TextView) findViewById(R.id.c005_txtsubtype);
					tvDaLei.setText(R.string.c005_daleimingcheng);

					TextView tvXiaoLei = (TextView) findViewById(R.id.c005_txtobject_type);
					tvXiaoLei.setText(R.string.c005_xiaoleimingcheng);

				} else {
					TextView tvDaLei = (TextView) findViewById(R.id.c005_txtsubtype);
					tvDaLei.setText(R.string.c005_yewuzileixing);

					TextView tvXiaoLei = (TextView) findViewById(R.id.c005_txtobject_type);
					tvXiaoLei.setText(R.string.c005_duixiangleixing);

				}

			}
		} else if (parent.getId() == R.id.c005_subtype) {
			// Object types come from the fixed 对象类型 section, except under 数字城管, where the section
			// is named by the selected subtype.
			String sSec = "对象类型";
			if (view != null && "数字城管".equals(PublicTools.getSpText(this,R.id.c005_business_type))) {
				sSec = ((TextView) view).getText().toString();
			}
			int iCount = m_cIniFile.readInteger(sSec, "Count");

			String[] yValues = new String[iCount];
			for (int i = 0; i < iCount; i++) {
				yValues[i] = m_cIniFile.readString(sSec, String.valueOf(i + 1));
			}
			Spinner spSubType = (Spinner) findViewById(R.id.c005_object_type);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, yValues);
			adapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spSubType.setAdapter(adapter);
		} else if (parent.getId() == R.id.c001_spyijiquyu) {
			// For the supervision forms only the title changes; other forms reload the
			// second-level spinner from the client INI section named by the selected region.
			if ("w009107".equals(callformtype) || "w019107".equals(callformtype)
					|| "w009113".equals(callformtype)
					|| "w009207".equals(callformtype)) {
				PublicTools.setActivityTitle(this, "隐患整改");

			} else {
				if (view != null) {
					String sSec = ((TextView) view).getText().toString();
					if (m_clientParamIni != null) {
						int iCount = m_clientParamIni.getIntegerProperty(sSec,
								"Count", 0);
						String[] aryerjiquyu = new String[iCount];
						for (int i = 0; i < iCount; i++) {
							aryerjiquyu[i] = m_clientParamIni.getStringProperty(
									sSec, String.valueOf(i + 1), "");
						}
						Spinner sperjiquyu = (Spinner) findViewById(R.id.c001_sperjiquyu);
						ArrayAdapter<String> aaAdapterErJi = new ArrayAdapter<String>(
								this, android.R.layout.simple_spinner_item,
								aryerjiquyu);
						aaAdapterErJi
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						sperjiquyu.setAdapter(aaAdapterErJi);
					}
				}
			}
		} else if (parent.getId() == R.id.c001_sperjiquyu) {
			// Re-runs the reference-number query whenever a different supervision department is
			// selected.
			if ("w009107".equals(callformtype) || "w019107".equals(callformtype)
					|| "w009207".equals(callformtype)) {
				// 自动获取编码规则并赋值到文本框
				Spinner sp = (Spinner) findViewById(R.id.c001_sperjiquyu);
				GetParamExecutor cExecutor = new GetParamExecutor(this, 0);
				cExecutor.setTitle(sp.getSelectedItem().toString());
				cExecutor.setCallId(1);
				cExecutor.start();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onREDone(BPowerRemoteExecutor cExec, int nID,
			BPowerPacket cResult) {
		System.out.println("onredone");
		super.onREDone(cExec, nID, cResult);
		switch (nID) {
		case ID_SUBMIT: // 提交报障结果
			if (m_bTask)
				PublicTools.displayToast("已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态");
			else {
				PublicTools.displayToast("提交成功");
				xml2data.delXml();
				data2Xml.delXml();
			}
			if ("w009113".equals(callformtype)) {
				GetParamExecutor cExecutor = new GetParamExecutor(this, 0);
				cExecutor.setCallId(2);
				cExecutor.start();
				break;
			}
			setResult(20);
			this.finish();
			break;
		case ID_ADDR:
			// Coordinates are shown with five decimals only when both are positive, for example
			// 22.543096 becomes "22.54310". Otherwise a non-empty address alone still fills the
			// place field.
			if (m_fLat > 0 && m_fLng > 0) {
				PublicTools.setTextViewText(this, R.id.c005_lat, String.format("%.5f", m_fLat));
				PublicTools.setTextViewText(this, R.id.c005_lng, String.format("%.5f", m_fLng));
				EditText et = (EditText)this.findViewById(R.id.c005_place);
				et.setText(m_addr);
			} else if (m_addr != null && m_addr.length() > 0) {
				EditText et = (EditText)this.findViewById(R.id.c005_place);
				et.setText(m_addr);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onREUser(BPowerRemoteExecutor cExec, int nWhat, Object cObj,
			int nArg1, int nArg2) {
		System.out.println("onreuser");
		System.out.println("the what is " + (nWhat - 100));
		Message msgdata = new Message();
		msgdata.what = nWhat - 100;
		msgdata.arg1 = nArg1;
		msgdata.arg2 = nArg2;
		msgdata.obj = cObj;
		handleGui(msgdata);
	}

	private void handleGui(Message message) {

		switch (message.what) {
		case 1:
			if (message.arg1 == 0) {
				// 返回0表示查询成功
				Cursor cur = (Cursor) message.obj;
				int iCount = cur.getCount();
				if (iCount == 0) {
					Spinner sp = (Spinner) findViewById(R.id.c001_sperjiquyu);
					sp.getSelectedItem().toString();
					System.out.println("the string si "
							+ sp.getSelectedItem().toString());
					String abb = str2abbreviations(sp.getSelectedItem()
							.toString());
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
					String dateNowStr2 = sdf2.format(new Date());
					EditText et = (EditText) findViewById(R.id.c005_edittextext);
					et.setText(abb + dateNowStr2 + "001");
				} else if (iCount > 0) {
					// Rows come ordered by report time, newest first, and column 1 is the related
					// number.
					cur.moveToFirst();
					Spinner sp = (Spinner) findViewById(R.id.c001_sperjiquyu);
					String num = cur.getString(1);
					System.out.println("the num is " + num);
					if (num == null || "".equals(num)) {
						sp.getSelectedItem().toString();
						System.out.println("the string si "
								+ sp.getSelectedItem().toString());
						String abb = str2abbreviations(sp.getSelectedItem()
								.toString());
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
						String dateNowStr2 = sdf2.format(new Date());
						EditText et = (EditText) findViewById(R.id.c005_edittextext);
						et.setText(abb + dateNowStr2 + "001");
					} else {
						EditText et = (EditText) findViewById(R.id.c005_edittextext);
						String abb = str2abbreviations(sp.getSelectedItem()
								.toString());
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
						String dateNowStr2 = sdf2.format(new Date());
						num = num.substring(num.length() - 3, num.length());
						num = String.format("%03d", Integer.parseInt(num) + 1);
						et.setText(abb + dateNowStr2 + num);
					}

				}

			} else if (message.arg1 == -1) {
				// 表示查询出错
				PublicTools.showMessage(this, (String) message.obj, "查询出错");
			}
			break;
		case 2:
			// Closes the screen with result 20 once the procedure returns rows. Call 2 sends
			// nothing when no rows come back, so in that case the screen stays open.
			if (message.arg1 == 0) {
				Cursor cur = (Cursor) message.obj;
				int iCount = cur.getCount();
				if (iCount > 0) {
					cur.moveToFirst();
					cur.getString(0);
					setResult(20);
					finish();
				}
			} else if (message.arg1 == -1) {
				// 表示查询出错
				PublicTools.showMessage(this, (String) message.obj, "查询出错");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取业务编码：相关单号规则为区域缩写 + 当前日期（年月日）+ 当天最新相关单号后三位序号加一，
	 * 当天无记录时为001
	 * */
	class GetParamExecutor extends AndroidRPCThreadExecutor {
		private boolean bTaskSubmit = false; // 后台传输
		private int callId = 0;// 调用接口序号
		private String title;// 服务器调用参数

		public GetParamExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
			super(ClientKernel.getKernel(), C005_EventRegActivity.this, iProc,
					nFlags);
		}

		public void setTaskSubmit(boolean value) {
			bTaskSubmit = value;
		}

		public void setCallId(int value) {
			callId = value;
		}

		@Override
		public void setTitle(String value) {
			title = value;
		}

		// 转义SQL字符串中的单引号
		private String escapeSql(String value) {
			return value == null ? null : value.replace("'", "''");
		}

		@Override
		protected int internalRun() {
			try {
				switch (callId) {
				case 1:// 调用远程接口
					String name = title;
					name = str2abbreviations(name);
					String OrgName = ClientKernel.getKernel().getUserOrg();
					if (OrgName.lastIndexOf(".") > 0)
						// 获取部门缩写
						OrgName.substring(OrgName.lastIndexOf(".") + 1);
					// Restricts the query to the device's current day, from 00:00:00 to 23:59:59.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String dateNowStr = sdf.format(new Date());
					String sTable = "双考核整改";
					if("w009207".equals(callformtype))
						sTable = "客运场站考核";
					String sql = "select 事件编号,相关单号 from 事件台帐 where 业务类型='"
							+ sTable + "' and " + "二级区域='" + escapeSql(title)
							+ "' and " + "上报时间 between '" + dateNowStr
							+ " 00:00:00" + "' and '" + dateNowStr
							+ " 23:59:59'" + " order by 上报时间 desc";
					AndroidDatasetExport cExport = new AndroidDatasetExport(
							C005_EventRegActivity.this, "", "事件台帐", null);
					BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sql;
					cQryParam.ReleaseType = 1;
					cQryParam.MaxRows = 100;
					if (m_bCancel) {
						this.sendUserMessage(100, "", 0, 0);
						return -1;
					}
					// Call 1 posts its result even when there are zero rows, so handleGui can
					// start the day's sequence at 001.
					int icount = remoteQuery(cQryParam, 100);
					System.out.println("the icount is " + icount);
					if (icount > -1) {
						sendUserMessage(callId + 100,
								cExport.query(new String[] { "_id" }), 0, icount);
					}
					break;
				case 2:
					// 更新港航事件表
					String people = PublicTools.getTextViewText(
							C005_EventRegActivity.this, R.id.c005_etbianhao);
					String meno = PublicTools.getTextViewText(
							C005_EventRegActivity.this, R.id.c005_etbiaoduan);
					String area = PublicTools.getSpText(
							C005_EventRegActivity.this, R.id.c001_spyijiquyu);
					String reporter = ClientKernel.getKernel()
							.getUserFullName();
					sql = "exec 更新港航事件表 '" + escapeSql(m_skey) + "','"
							+ escapeSql(people) + "','" + escapeSql(meno)
							+ "','" + escapeSql(area) + "','"
							+ escapeSql(reporter) + "'";
					cExport = new AndroidDatasetExport(
							C005_EventRegActivity.this, "", "事件台帐", null);
					cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sql;
					cQryParam.ReleaseType = 1;
					cQryParam.MaxRows = 100;
					if (m_bCancel) {
						this.sendUserMessage(100, "", 0, 0);
						return -1;
					}
					icount = remoteQuery(cQryParam, 100);
					System.out.println("the icount is " + icount);
					if (icount > 0) {
						sendUserMessage(callId + 100,
								cExport.query(new String[] { "_id" }), 0, icount);
					}
					break;

				case 10:
					// 按计划编号查询港航隐患事件
					sql = "exec 事件编号,相关单号 from 事件台帐 where 业务类型='港航隐患' and 计划编号='"
							+ escapeSql(m_skey);
					cExport = new AndroidDatasetExport(
							C005_EventRegActivity.this, "", "事件台帐", null);
					cQryParam = new BPowerQueryParam(cExport);
					cQryParam.SQL = sql;
					cQryParam.ReleaseType = 1;
					cQryParam.MaxRows = 100;
					if (m_bCancel) {
						this.sendUserMessage(100, "", 0, 0);
						return -1;
					}
					icount = remoteQuery(cQryParam, 100);
					System.out.println("the icount is " + icount);
					if (icount > 0) {
						sendUserMessage(callId + 100,
								cExport.query(new String[] { "_id" }), 0, icount);
					}

					break;
				default:
					break;
				}

			} catch (Exception e) {
				PublicTools.logDebug("C001_Report", String.format(
						"远程调用异常，原因：%s", e.getMessage()));
				this.sendUserMessage(callId + 100, String.format(
						"远程调用异常，原因：%s", e.getMessage()), -1, 0);
			}
			return 0;
		}
	}

	/**
	 * 把辖区局名称转化为缩写
	 * */
	public String str2abbreviations(String value) {
		if ("光明交通局".equals(value)) {
			value = "GM";
		} else if ("大鹏交通局".equals(value)) {
			value = "DP";
		} else if ("坪山交通局".equals(value)) {
			value = "PS";
		} else if ("宝安交通局".equals(value)) {
			value = "BA";
		} else if ("东部交通局".equals(value)) {
			value = "DB";
		} else if ("西部交通局".equals(value)) {
			value = "XB";
		} else if ("龙华交通局".equals(value)) {
			value = "LH";
		} else if ("龙岗交通局".equals(value)) {
			value = "LG";
		}
		return value;
	}
}
