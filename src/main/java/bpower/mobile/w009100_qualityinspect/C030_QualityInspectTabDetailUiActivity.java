/*
 * Shows one inspection item at a time from the InspectNode passed in the launching intent, builds
 * its input controls at run time, works out its score from an INI-style formula and lets the user
 * attach stamped photos. onCreate flattens the node's tables, groups and items into contentitems,
 * then builds the tab host, the attachment list, the item's controls in lyt and the button bar.
 * prior and next move index and rebuild the controls and buttons, and the buttons' hints drive
 * onClick. score reads values back out of lyt's child views, puts them into the formula text,
 * evaluates it with the xidea expression library and writes the clamped result into the current
 * element. Photos for each item live in the static C030_QualityInspectUiActivity.m_cAttaAdapter
 * row for index, which the list activity also uses; back() reopens that activity with the bundle
 * keys onCreate read.
 */
package bpower.mobile.w009100_qualityinspect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.mobile.android.BPowerRPCTabActivity;
import bpower.mobile.client.R;
import bpower.mobile.common.BPowerGPSInfo;
import bpower.mobile.lib.ClientKernel;
import bpower.mobile.lib.PublicTools;
import bpower.mobile.w006140_objreg.ObjectAttach;
import bpower.mobile.w006140_objreg.ObjectAttachAdapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xidea.el.Expression;
import org.xidea.el.ExpressionFactory;
import org.xidea.el.impl.ExpressionFactoryImpl;

public class C030_QualityInspectTabDetailUiActivity extends BPowerRPCTabActivity implements View.OnClickListener, View.OnTouchListener {
	public static String TAG = "C030_QualityInspectDetailUiActivity";
	private ExpressionFactory factory = ExpressionFactoryImpl.getInstance();
	/**
	 * Template whose tables, groups and items onCreate flattens into contentitems; back() passes
	 * it on unchanged so edits to its elements reach the list activity.
	 */
	InspectNode inspectnode;
	/**
	 * Items shown by this screen, in table, group and item order; index and curindex point into
	 * this list, not into the node.
	 */
	ArrayList<InspectItem> contentitems = new ArrayList<InspectItem>();
	int sumcount;// 原巡检页已打完分数
	public int index = 0;// 内容关键的索引
	public int curindex = 0;// 初始索引值
	String qyid = "";
	String qyname = "";
	String attachtable = "";
	String m_score = "";
	String m_skey = "";

	String workParamType = "";
	String input = "";
	String inputname = "";
	String planname = "";

	String m_sinspectViewType = "";
	private String calltype = "";
	
	/**
	 * Position in the current item's inspectelements of the last plain input or select element
	 * that contentUi built; score, setTempData and onBackPressed all act on that element only.
	 */
	int pos = 0;
	/**
	 * Most recently built input layout; the radio listener and the check at the end of contentUi
	 * show or hide whatever layout this holds at that moment.
	 */
	LinearLayout elyt;
	LinearLayout lyt;
	String[] paramName,param,inputType;
	String[] title = null;
	String[] selectedtitle = null;
	/**
	 * Static grid shared by every instance and handed to Constant.getCountInput for each numeric
	 * input.
	 */
	public static String[][] temp = new String[40][20];
	String total = "";
	INIFile cIni;
	/**
	 * Parameter count read as text from the "公式1" section; null or empty means the item has no
	 * numeric inputs.
	 */
	String num =null;
	/**
	 * Spinner count read as text from the "选择" section; its titles go to selectedtitle and its
	 * option lists to content.
	 */
	String selectednum = null;
	String formula;
	String formula1;
	String m_userPosition = "";
	String m_basic = "";
	String[] content;
	InspectButtonGrop insbtngrop;
	boolean bpshow = true;
	String spString = "";
	/**
	 * Column names from the bundle, parallel to valueAL; score looks up the formula's total
	 * placeholder here.
	 */
	ArrayList<String> colAL = new ArrayList<String>();
	ArrayList<String> valueAL = new ArrayList<String>();
	String[] score;
	private TabHost tabHost;
	
	private String sFullFileImageName;
	private String sImageName;
	private String sFullFileVideoName;
	private String sVidioName;
	private String ImagesPath = PublicTools.PATH_BPOWER + "dir_img/";
	private String ImagesPath_tmp = PublicTools.PATH_BPOWER + "dir_img/tmp/";

	private String callformtype = "";
	/**
	 * Key handed to ObjectAttachAdapter; it is a separate field from m_skey, which onCreate reads
	 * from the bundle.
	 */
	private String m_sKey = "";
	/**
	 * Pixel box a captured photo is scaled into; getPhotoLimit sets it, and onActivityResult uses
	 * the smaller of the two ratios.
	 */
	private int m_nWidthLimit;
	private int m_nHeightLimit;
	private int m_quality = 60;
	String m_totaleva = "";
	String m_strorg = "";
	String m_attach = "";
	String m_trouble = "";
	/**
	 * Set to -1 when the report activity (request code 1) returns; until then onBackPressed can
	 * block leaving an item that matches m_trouble.
	 */
	int isok = 0;
	private String flagAction;

	String mStandard = "";
	/**
	 * Reads the launching extras, keeps the items to show and builds the screen; with no extras
	 * every field keeps its default and the screen ends at the "no template data" toast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		flagAction = "normal";
		if (bundle != null) {
			inspectnode = (InspectNode) bundle.getParcelable(Constant.BUNDLE_INUI_INSPECTNODE);
			qyid = bundle.getString(Constant.BUNDLE_INUI_ID);
			m_skey = bundle.getString("关键值");
			qyname = bundle.getString(Constant.BUNDLE_INUI_NAME);
			curindex = bundle.getInt(Constant.BUNDLE_INUI_POSITION);
			inputname = bundle.getString(Constant.BUNDLE_INUI_INPUT_NAME);
			planname = bundle.getString(Constant.BUNDLE_PLAN_NAME);
			calltype = bundle.getString("calltype");
			attachtable = bundle.getString(Constant.BUNDLE_INUI_ATTACHTABLE);
			m_userPosition = bundle.getString("position");
			bpshow = bundle.getBoolean("bPShow");
			m_score = bundle.getString("score");
			m_totaleva = bundle.getString("totaleva");
			m_trouble = bundle.getString("trouble");
			System.out.println("the trouble is "+m_trouble);
			System.out.println("m_strorg is " + m_strorg);
			m_strorg = bundle.getString("m_strorg");
			m_attach = bundle.getString("attach");
			m_basic = bundle.getString("basicinfo");
			// Navigation starts at the item the list screen picked.
			index = curindex;
			input = bundle.getString(Constant.BUNDLE_PLAN_INPUT_QUERY);
			workParamType = bundle.getString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS);
			sumcount = bundle.getInt("SUMCOUNT");
			colAL = bundle.getStringArrayList("colAL");
			valueAL = bundle.getStringArrayList("valueAL");
			m_sinspectViewType = bundle.getString("inspectviewtype");
		}
		// Flattens table, group and item in that order and keeps only items that
		// Constant.isClicked accepts or whose name starts with "签字" or "车辆信息".
		if (inspectnode != null) {
			ArrayList<InspectTable> altable = inspectnode.tables;
			for (int k = 0; k < altable.size(); k++) {
				InspectTable table = altable.get(k);
				ArrayList<InspectGrop> alInsGrops = table.grops;
				for (int i = 0; i < alInsGrops.size(); i++) {
					InspectGrop inGrop = alInsGrops.get(i);
					ArrayList<InspectItem> alinItems = inGrop.items;
					for (int j = 0; j < alinItems.size(); j++) {
						InspectItem inItem = alinItems.get(j);
						String itemname = inItem.name;
						if (Constant.isClicked(itemname) || itemname.startsWith("签字")|| itemname.startsWith("车辆信息")) {
							contentitems.add(inItem);
						}
					}
				}
			}
			// The layout is set before the range checks, so an empty list or a bad curindex still
			// shows the page with a toast but no tabs, controls or buttons.
			PublicTools.setActivityLayout(this, R.layout.c030_qualityinspect_tabdetailui, "考核内容");
			lyt = (LinearLayout) findViewById(R.id.c030_qintdui_content_tablyt);
			if (contentitems.size() <= 0) {
				PublicTools.displayToast("没有考核数据！");
				Log.i(TAG, "没有考核数据！");
				return;
			} else if (contentitems.size() <= curindex) {
				PublicTools.displayToast("选择的考核项" + curindex + "超出范围！");
				Log.i(TAG, "选择的考核项" + curindex + "超出范围！");
				return;
			}
			// The tab host must exist before contentUi fills lyt, which sits inside a tab;
			// bottomButton comes after contentUi and uses the same index to hide "pro" and "next".
			iniTabHost_Dispatch();
			iniAttaList();
			contentUi(contentitems, curindex);
			getPhotoLimit();
			bottomButton();
		} else {
			PublicTools.displayToast("没有模版相关数据！");
			Log.i(TAG, "没有模版相关数据！");
		}

	}
	/**
	 * 获取拍照的分辨率属性
	 */
	private void getPhotoLimit(){
		// Per-user photo size properties come first; a missing or non-numeric value throws and
		// sets both limits to 0, which sends the code to the global setting below.
		try {
			m_nWidthLimit = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr(getString(R.string.c001_photox)));
			m_nHeightLimit = Integer.valueOf(ClientKernel.getKernel().getUserPropertyStr(getString(R.string.c001_photoy)));
		} catch (Exception e) {
			m_nWidthLimit = 0;
			m_nHeightLimit = 0;
		}
		if (m_nWidthLimit == 0 || m_nHeightLimit == 0) {
			// The global setting has the form width x height, e.g. "640x480": 'x' is at 3, giving
			// width 640 and height 480. Both are then stored in the per-user properties, so the
			// first path succeeds next time.
			String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.照片分辨率");
			if (sParam != null && sParam.length() > 1) {
				int k = sParam.indexOf('x');
				if (k > 0) {
					m_nWidthLimit = Integer.valueOf(sParam.substring(0, k));
					m_nHeightLimit = Integer.valueOf(sParam.substring(k + 1));
					ClientKernel.getKernel().setUserPropertyStr(getString(R.string.c001_photox), String.valueOf(m_nWidthLimit));
					ClientKernel.getKernel().setUserPropertyStr(getString(R.string.c001_photoy), String.valueOf(m_nHeightLimit));
				} else {
					// No 'x', or a value shorter than two characters, falls back to 480x800.
					m_nWidthLimit = 480;
					m_nHeightLimit = 800;
				}
			} else {
				m_nWidthLimit = 480;
				m_nHeightLimit = 800;
			}
		}
		try {
			// JPEG quality defaults to 60 when the property is missing or not a number.
			String svalue = ClientKernel.getKernel().getUserPropertyStr("全局参数.压缩质量");
			if (svalue == null) {
				svalue = "60";
			}
			m_quality = Integer.valueOf(svalue);
		} catch (Exception e) {
			m_quality = 60;
		}
	}
	
	private ObjectAttachAdapter attaAdapter;
	/**
	 * Creates a fresh adapter on every call, replacing the old one, and loads the non-null entries
	 * of the static row for the current index. contentUi calls it again, so moving to another item
	 * shows only that item's photos.
	 */
	private void iniAttaList() {
		ListView lvatta = (ListView) findViewById(R.id.c001_lvatta);
		attaAdapter = new ObjectAttachAdapter(this, mHandler, m_sKey);
		lvatta.setAdapter(attaAdapter);
		for (int i = 0; i < C030_QualityInspectUiActivity.m_cAttaAdapter[index].length; i++) {
			ObjectAttach aitem = C030_QualityInspectUiActivity.m_cAttaAdapter[index][i];
			if (aitem != null) {
				attaAdapter.addAttach(aitem);
			}
		}
	}
	/**
	 * Runs on the UI thread for callbacks posted by ObjectAttachAdapter; only code 24 is handled,
	 * and every other code is ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ObjectAttachAdapter.UpdateTextObj cUpdate;
			switch (msg.what) {
			case 24:// 更新附件按钮文字
				cUpdate = (ObjectAttachAdapter.UpdateTextObj) msg.obj;
				if (cUpdate != null) {
					// The message carries the button and its new text; the list is refreshed after
					// it even when no object was sent.
					cUpdate.btn.setText(cUpdate.sText);
				}
				attaAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Adds two tabs in a fixed order, base info first and attachments second; onActivityResult
	 * relies on that order when it calls setCurrentTab(1) after a photo.
	 */
	private void iniTabHost_Dispatch() {
		tabHost = getTabHost(); // Activity只能通过该方法获取并动态加入标签页
		String sBase = getString(R.string.c006_baseinfo);
		String sAtta = getString(R.string.c006_attainfo);
		View baseinfor_dispatch = findViewById(R.id.c030_baseinfor);
		baseinfor_dispatch.setVisibility(View.VISIBLE);
		// This activity's onTouch returns false, so the listener leaves touches to normal
		// handling.
		baseinfor_dispatch.setOnTouchListener(this);
		baseinfor_dispatch.setLongClickable(true);
		View viewatta = findViewById(R.id.c030_atta);
		viewatta.setVisibility(View.VISIBLE);
		viewatta.setOnTouchListener(this);
		viewatta.setLongClickable(true);
		tabHost.addTab(tabHost.newTabSpec(sBase).setIndicator(sBase, getResources().getDrawable(R.drawable.baseinfo)).setContent(R.id.c030_baseinfor));
		tabHost.addTab(tabHost.newTabSpec(sAtta).setIndicator(sAtta, getResources().getDrawable(R.drawable.attachlist)).setContent(R.id.c030_atta));
		PublicTools.setTabTextSize(this, 20);
	}
	
	/**
	 * Clears lyt and rebuilds it from the elements of alItems[index], building each control by its
	 * control type. Spinners and inputs write their values back into the element objects, so the
	 * data survives a rebuild and back().
	 */
	public void contentUi(ArrayList<InspectItem> alItems, int index) {
		lyt.removeAllViews();
		// pos is reset here and then set to the last plain input or select element, so score works
		// on that element.
		pos = 0;
		InspectItem items = alItems.get(index);
		if (items.formula != null && !"".equals(items.formula)) {
			formula = items.formula;
			// Spaces become line breaks so a one-line formula can be read as INI text: for example
			// "[公式1] num=2 total={x}" becomes three lines, one section header and two keys.
			formula = formula.replace(" ", "\n");
			cIni = new INIFile("", new ByteArrayInputStream(formula.getBytes()), "");
			formula1 = cIni.readString("公式1", "formula");
			num = cIni.readString("公式1", "num");
			// Keys are numbered from 1: with num "2" the loop reads title1, param1 and inputType1,
			// then title2, param2 and inputType2.
			if (num != null && !"".equals(num)) {
				total = cIni.readString("公式1", "total");
				param = new String[Integer.parseInt(num)];
				paramName = new String[Integer.parseInt(num)];
				inputType = new String[Integer.parseInt(num)];
				title = new String[Integer.parseInt(num)];
				for (int i = 0; i < Integer.parseInt(num); i++) {
					title[i] = cIni.readString("公式1", "title" + (i + 1));
					paramName[i] = cIni.readString("公式1", "param" + (i + 1));
					inputType[i] = cIni.readString("公式1", "inputType" + (i + 1));
				}
			}
			// These fields are only reassigned when the item has a formula; later branches check
			// items.formula before using them.
			selectednum = cIni.readString("选择", "num");
			if (selectednum != null && !"".equals(selectednum)) {
				selectednum = cIni.readString("选择","num");
				selectedtitle = new String[Integer.parseInt(selectednum)];
				content = new String[Integer.parseInt(selectednum)];
				for (int i = 0; i < Integer.parseInt(selectednum); i++) {
					selectedtitle[i] = cIni.readString("选择", "title" + (i + 1));
					content[i] = cIni.readString("选择", "content" + (i + 1));
				}
			}
		}
		ArrayList<InspectElement> elements = items.inspectelements;
		//客运、公交显示标题
		if("客运".equals(workParamType)||"公交".equals(workParamType)){
			TextView tv_title = Constant.getTitleShow(this, items);
			lyt.addView(tv_title);
		}
		// Becomes 1 once the item has any elements and is passed to every numeric input this item
		// builds.
		int elementsnum = 0;
		if (elements != null && elements.size() > 0) {
			elementsnum++;
			for (int i = 0; i < elements.size(); i++) {
				InspectElement element = elements.get(i);
				if (element.control.equalsIgnoreCase("show")) {
					// "分值" holds the item's maximum score: it is shown only in score mode, and
					// score uses it as the upper limit.
					if (!element.elementname.equals("分值")) {
						TextView tv = Constant.getCrlShow(this, element);
						// When a trouble value is set, mStandard keeps the text of the last shown
						// element and is sent to the report activity.
						if (m_trouble != null && !"".equals(m_trouble)) {
							mStandard = tv.getText().toString();
						}
						lyt.addView(tv);
						// After the scoring standard, a row is added with the label "评分项目" between
						// two grey rules; both rules use weight 1, so the label stays centred.
						if (element.elementname.equals("评分标准")) {
							LinearLayout lytline = new LinearLayout(this);
							LinearLayout.LayoutParams lytparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							lytline.setLayoutParams(lytparam);
							int font_size = Constant.getFontSize(this);
							TextView content = new TextView(this);
							content.setTextSize(font_size);
							content.setTextColor(Color.LTGRAY);
							content.setText("评分项目");
							View ruler = new View(this);
							View ruler1 = new View(this);
							ruler.setBackgroundColor(Color.LTGRAY);
							ruler1.setBackgroundColor(Color.LTGRAY);
							LinearLayout.LayoutParams txtparam = new LinearLayout.LayoutParams(0, 2);
							txtparam.weight = 1;
							txtparam.height =10;
							txtparam.gravity = Gravity.CENTER_VERTICAL;
							lytline.addView(ruler, txtparam);
							lytline.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							lytline.addView(ruler1, txtparam);
							lyt.addView(lytline);
						}
					}else{
						if ("得分".equals(m_score)) {
							TextView tv = Constant.getCrlShow(this, element);
							lyt.addView(tv);
						}
					}

				} else if (element.control.equalsIgnoreCase("input") && element.showcond == null) {
					pos = i;
					String gradeorgan;
					// For the grade-organisation element the label comes from the current plan's
					// user type and not from the element name.
					if(element.elementname.equalsIgnoreCase(Constant.BPOWER_INSPEC_GRADEORGAN)){
						PlanNode planNode = new PlanNode();
						PublicTools.getPlan(planNode);
						gradeorgan = planNode.userType;
					}else{
						gradeorgan = element.elementname;
					}

					if (items.formula != null && !"".equals(items.formula)) {
						System.out.println("the num is "+num+"------------- the selectednum is "+selectednum);
						// element.selected is a ';'-joined list with one entry per spinner. While
						// it has fewer entries than selectednum, spinner j's first option is
						// added, so on the first build each spinner defaults to its first option.
						// Example with two spinners and an empty value: "A;" after the first pass
						// and "A;X;" after the second.
						if (selectednum != null && !"".equals(selectednum)) {
							for (int j = 0; j < Integer.parseInt(selectednum); j++) {
								String en = selectedtitle[j];
								String[] ss = new String[1];
								ss[0] = "";
								ss = content[j].split(";");
								// 计算出的选择的项
								System.out.println("the selected is "+element.selected);
								if ("".equals(element.selected)|| element.selected.split(";").length < Integer.parseInt(selectednum)) {
									element.selected += ss[0] + ";";
								}
								System.out.println("the selected is "+element.selected);
								// 文件列表
								ArrayList<String> alss = new ArrayList<String>();
								int iv = 0;
								if (ss != null && ss.length > 0) {
									for (int k = 0; k < ss.length; k++) {
										alss.add(ss[k]);
									}
									String v = "";
									if (element.selected != null && !"".equals(element.selected)) {
										// Entry j of the stored list is looked up in spinner j's
										// options to set the initial selection; a value that is
										// not among the options gives -1.
										v = element.selected.split(";")[j];
										iv = alss.indexOf(v);
									}
								}
								LinearLayout slyt = Constant.newLytTextSpinner(this, 20,en, ss, iv);
								lyt.addView(slyt);
								Spinner sp = (Spinner) slyt.getChildAt(1);
								if("view".equals(m_sinspectViewType)){
									sp.setEnabled(false);
								}
								// The tag records which entry of element.selected this spinner
								// owns, so the shared listener knows which slot to overwrite.
								sp.setTag(j);
								sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
										TextView tv_handletype = (TextView) sp.getSelectedView();
										if (tv_handletype != null) {
											System.out.println("the pos is "+position);
											System.out.println("++++++ the spString is "+element.selected);
											// Splits the stored list, replaces the slot named by
											// the tag and joins it again with a trailing ';' after
											// every entry.
											String[] temp = element.selected.split(";");
											Integer.parseInt(parent.getTag().toString());
											System.out.println("the temp size is "+temp.length);
											System.out.println("the tag is "+parent.getTag().toString());
											temp[Integer.parseInt(parent.getTag().toString())] = tv_handletype.getText().toString();
											element.selected = "";
											for (int i = 0; i < temp.length; i++) {
												element.selected += temp[i]+";";
											}
											System.out.println("the result is "+element.selected);
										}
										Log.i("select", "spinner resulut:"+ element.value);
									}
									public void onNothingSelected(AdapterView<?> parent) {
									}
								});
							}
 						}
						if (!"".equals(num)) {
							for (int j = 0; j < Integer.parseInt(num); j++) {
								String type;
								// A blank input type defaults to "digit".
								if("".equals(inputType[j])){
									  type = "digit";
								}else{
									  type = inputType[j];
								}
								elyt = Constant.getCountInput(this, items, i,title[j], paramName[j],j, elementsnum, temp,Integer.parseInt(num),type,m_sinspectViewType);
								elyt.setVisibility(View.VISIBLE);
								elyt.setFocusable(true);
								elyt.setFocusableInTouchMode(true);
								EditText et = (EditText) elyt.getChildAt(1);
								// Leaving an input box recomputes the score, so the "得分:" label
								// follows each edit.
								et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
									public void onFocusChange(View v,
											boolean hasFocus) {
										if (!hasFocus) {
											score();
										}
									}
								});
								lyt.addView(elyt);

								// Touching empty space in lyt moves focus to lyt, which takes
								// focus from the current box and fires its score(); setting it
								// once per input only replaces the same listener.
								lyt.setOnTouchListener(new View.OnTouchListener() {
									public boolean onTouch(View v,
											MotionEvent event) {
										lyt.setFocusable(true);
										lyt.setFocusableInTouchMode(true);
										lyt.requestFocus();
										return false;
									}
								});
							}
						}

					} else {
						// Without a formula the element gets one plain input built by
						// Constant.getCrlInput.
						elyt = Constant.getCrlInput(this, items, i,gradeorgan);
						elyt.setVisibility(View.VISIBLE);
						lyt.addView(elyt);
					}
					// Adds the label that score later finds by its "得分:" text; a non-empty value
					// is shown with two decimals, so "7.5" is shown as "7.50".
					if ("得分".equals(m_score)) {
						TextView scoretv = new TextView(this);
						scoretv.setTextSize(20);
						scoretv.setText("得分:");
						scoretv.setTextColor(Color.RED);
						lyt.addView(scoretv);
						if ("".equals(element.value)) {
							scoretv.setText("得分:" + element.value);
						} else {
							scoretv.setText("得分:"
									+ String.format("%.2f",
											Float.parseFloat(element.value)));
						}
					}
				} else if (element.control.equalsIgnoreCase("input") && element.showcond != null) {
					String[] s = new String[1];
					s[0] = "";
					if (element.showcond != null
							&& element.showcond.indexOf("=") != -1) {
						s = element.showcond.split("=");
					}
					String gradeorgan;
					if(element.elementname.equalsIgnoreCase(Constant.BPOWER_INSPEC_GRADEORGAN)){
						PlanNode planNode = new PlanNode();
						PublicTools.getPlan(planNode);
						gradeorgan = planNode.userType;
					}else{
						gradeorgan = element.elementname;
					}
					// Conditional inputs are built hidden; the radio listener or the check at the
					// end of this method makes them visible.
					elyt = Constant.getCrlInput(this, items, i,gradeorgan);
					elyt.setVisibility(View.GONE);
					lyt.addView(elyt);
					
					if ("得分".equals(m_score) ) {
						TextView scoretv = new TextView(this);
						scoretv.setTextSize(20);
						scoretv.setText("得分:");
						scoretv.setTextColor(Color.RED);
						lyt.addView(scoretv);
						if ("".equals(element.value)) {
							scoretv.setText("得分:" + element.value);
						} else {
							scoretv.setText("得分:"
									+ String.format("%.2f",
											Float.parseFloat(element.value)));
						}
					}
				} else if (element.control.equalsIgnoreCase("sum")) {
					// 合计项不生成控件
				} else if (element.control.equalsIgnoreCase("select") && element.showcond == null) {
					pos = i;
					// Same spinner setup as the formula input branch, but the choices are kept in
					// element.num; after a change the trailing ';' is removed.
					if (items.formula != null && !"".equals(items.formula)) {
						for (int j = 0; j < Integer.parseInt(selectednum); j++) {
							String en = selectedtitle[j];
							String[] ss = new String[1];
							ss[0] = "";
							ss = content[j].split(";");
							// 计算出的选择的项
							if ("".equals(element.num)|| element.num.split(";").length < Integer.parseInt(selectednum)) {
								element.num += ss[0] + ";";
							}

							// 文件列表
							ArrayList<String> alss = new ArrayList<String>();
							int iv = 0;
							if (ss != null && ss.length > 0) {
								for (int k = 0; k < ss.length; k++) {
									alss.add(ss[k]);
								}
								String v = "";
								if (element.num != null && !"".equals(element.num)) {
									v = element.num.split(";")[j];
									iv = alss.indexOf(v);
								}
							}
							final LinearLayout slyt = Constant.newLytTextSpinner(this, 20, en, ss, iv);
							lyt.addView(slyt);
							Spinner sp = (Spinner) slyt.getChildAt(1);
							if("view".equals(m_sinspectViewType)){
								sp.setEnabled(false);
							}
							sp.setTag(j);
							// On touch-down the score is computed before the dropdown opens, so it
							// reflects the choice shown before the new pick.
							sp.setOnTouchListener(new View.OnTouchListener(){
								public boolean onTouch(View v,
										MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_DOWN){ 
										score();
									}
									return false;
								}

							});
							sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									TextView tv_handletype = (TextView) sp.getSelectedView();
									if (tv_handletype != null) {
										String[] temp = element.num.split(";");
										Integer.parseInt(parent.getTag().toString());
										temp[Integer.parseInt(parent.getTag().toString())] = tv_handletype.getText().toString();
										element.num = "";
										for (int i = 0; i < temp.length; i++) {
											element.num += temp[i]+";";
										}
										element.num = element.num.substring(0, element.num.length() - 1);
										System.out.println("the result is "+element.num);
									}
									Log.i("select", "spinner resulut:"+ element.value);
									//客运、公交选择后重新计分
									if("客运".equals(workParamType)||"公交".equals(workParamType)){
										score();
									}
								}
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
						}
					} else {
						String en = element.elementname;
						String[] ss = new String[1];
						ss[0] = "";
						// Options come from element.ran split on commas; a ran with no comma gives
						// a single empty option.
						if (element.ran != null
								&& element.ran.indexOf(",") != -1) {
							ss = element.ran.split(",");
						}
						ArrayList<String> alss = new ArrayList<String>();
						int iv = 0;
						if (ss != null && ss.length > 0) {
							for (int j = 0; j < ss.length; j++) {
								alss.add(ss[j]);
							}
							String v = element.value;
							iv = alss.indexOf(v);
						}
						LinearLayout slyt = Constant.newLytTextSpinner(this, 20, en, ss, iv);
						lyt.addView(slyt);
						Spinner sp = (Spinner) slyt.getChildAt(1);
						sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								TextView tv_handletype = (TextView) sp.getSelectedView();
								if (tv_handletype != null) {
									// Without a formula the chosen text is written straight into
									// element.value.
									element.value = tv_handletype.getText().toString();
								}
								Log.i("select", "spinner resulut:"+ element.value);

							}
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
					}
					// Items shown as "1.营运证" or "2.深圳通" get no score label in this branch.
					if ("得分".equals(m_score) && !"1.营运证".equals(contentitems.get(index).showname)
							&& !"2.深圳通".equals(contentitems.get(index).showname)) {
						TextView scoretv = new TextView(this);
						scoretv.setTextSize(20);
						scoretv.setText("得分:");
						scoretv.setTextColor(Color.RED);
						lyt.addView(scoretv);
						if ("".equals(element.value)) {
							scoretv.setText("得分:" + element.value);
						} else {
							scoretv.setText("得分:"
									+ String.format("%.2f",
											Float.parseFloat(element.value)));
						}
					}

				// 条件选择性质的动态生成
				} else if (element.control.equalsIgnoreCase("select")&& element.showcond != null) {
					String en = element.elementname;
					String[] ss = new String[1];
					ss[0] = "";
					if (element.ran != null && element.ran.indexOf(",") != -1) {
						ss = element.ran.split(",");
					}
					ArrayList<String> alss = new ArrayList<String>();
					int iv = 0;
					if (ss != null && ss.length > 0) {
						for (int j = 0; j < ss.length; j++) {
							alss.add(ss[j]);
						}
						String v = element.value;
						iv = alss.indexOf(v);
					}

					// Built hidden and kept in elyt, so a later "不合格" radio choice can reveal it.
					elyt = Constant.newLytTextSpinner(this, 20, en, ss, iv);
					elyt.setVisibility(View.GONE);
					lyt.addView(elyt);
					Spinner sp = (Spinner) elyt.getChildAt(1);
					sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							TextView tv_handletype = (TextView) sp.getSelectedView();
							if (tv_handletype != null) {
								element.value = tv_handletype.getText().toString();
							}
							Log.i("select", "spinner resulut:"+ element.value);
						}

						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				} else if (element.control.equalsIgnoreCase("radio")) {
					String en = element.elementname;
					String[] ss = new String[1];
					ss[0] = "";
					if (element.ran != null && element.ran.indexOf(",") != -1) {
						ss = element.ran.split(",");
					}
					ArrayList<String> alss = new ArrayList<String>();
					int iv = 0;
					if (ss != null && ss.length > 0) {
						for (int j = 0; j < ss.length; j++) {
							alss.add(ss[j]);
						}
						String v = element.value;
						iv = alss.indexOf(v);
					}
					LinearLayout slyt = Constant.newLytTextRadio(this, 20, en,
							ss, iv);
					lyt.addView(slyt);
					final RadioGroup rg = (RadioGroup) slyt.getChildAt(1);
					// The saved value picks the first button for "合格" and the second for "不合格", so
					// ran must list them in that order for the checked state to match.
					if (element.value != null) {
						if(element.value.equalsIgnoreCase("合格")){
							RadioButton rb = (RadioButton) rg.getChildAt(0);
							rb.setChecked(true);
						}else if(element.value.equalsIgnoreCase("不合格")){
							RadioButton rb = (RadioButton) rg.getChildAt(1);
							rb.setChecked(true);
						}
					}

					rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							int radioButtonId = group.getCheckedRadioButtonId();
							RadioButton rb = (RadioButton) findViewById(radioButtonId);
							// "不合格" reveals the conditional layout held in elyt and "合格" hides it;
							// any other label leaves the value unchanged.
							if (rb.getText().toString().equalsIgnoreCase("不合格")) {
								element.value = "不合格";
								rb.setChecked(true);
								if(elyt != null) elyt.setVisibility(View.VISIBLE);
							} else if (rb.getText().toString().equalsIgnoreCase("合格")) {
								element.value = "合格";
								if(elyt != null) elyt.setVisibility(View.GONE);
								rb.setChecked(true);
							}
						}
					});
				} else if (element.control.equalsIgnoreCase("checkbox")) {
					String en = element.elementname;
					String[] ss = new String[1];
					ss[0] = "";
					if (element.ran != null && element.ran.indexOf(",") != -1) {
						ss = element.ran.split(",");
					}
					ArrayList<String> alss = new ArrayList<String>();
					int iv = 0;
					if (ss != null && ss.length > 0) {
						for (int j = 0; j < ss.length; j++) {
							alss.add(ss[j]);
						}
						String v = element.value;
						iv = alss.indexOf(v);
					}
					// Check boxes and list views are only displayed; nothing is listening, so
					// changes are not written back to the element.
					LinearLayout slyt = Constant.newLytTextCheckBox(this, 20,
							en, ss, iv);
					lyt.addView(slyt);
				} else if (element.control.equalsIgnoreCase("listview")) {

					String en = element.elementname;
					String[] ss = new String[1];
					ss[0] = "";
					if (element.ran != null && element.ran.indexOf(",") != -1) {
						ss = element.ran.split(",");
					}
					ArrayList<String> alss = new ArrayList<String>();
					int iv = 0;

					if (ss != null && ss.length > 0) {
						for (int j = 0; j < ss.length; j++) {
							alss.add(ss[j]);
						}
						String v = element.value;
						iv = alss.indexOf(v);
					}
					new LinearLayout.LayoutParams(0,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout slyt = Constant.newLytTextListView(this, 20,
							en, ss, iv);
					lyt.addView(slyt);
				}
			}
			// On a rebuild, a second element whose value is "不合格" reveals elyt, which is the same
			// state the radio listener sets on click.
			if (elements.size() > 1 && elyt != null && elements.get(1).value != null && elements.get(1).value.equalsIgnoreCase("不合格")) {
				elyt.setVisibility(View.VISIBLE);
			}
		}
		FocusFirstEdit();
		// Reloads the attachment list for the new index after the controls are rebuilt.
		iniAttaList();
	}

	private void FocusFirstEdit() {
	}
	
	public void getCrlSum(InspectItem items) {
	}
	/**
	 * Rebuilds the button bar from the node's button group. Each button's command is stored as its
	 * hint, and onClick dispatches on that hint.
	 */
	public void bottomButton() {
		insbtngrop = inspectnode.btngrops;
		LinearLayout btn_lay = (LinearLayout) findViewById(R.id.c030_qintdui_btn_lyt);
		btn_lay.removeAllViews();
		for (int i = 0; i < insbtngrop.btns.size(); i++) {
			InspectButton tmp = insbtngrop.btns.get(i);
			if (!"score".equals(tmp.cmd)) {
				Button btn = new Button(this);
				btn.setOnClickListener(this);
				btn.setTextSize(20);
				btn.setText(tmp.name);
				btn.setHint(tmp.cmd);
				btn.setTextColor(Color.BLACK);
				// "pro" is hidden on the first item and "next" on the last, so navigation cannot
				// run past either end from the buttons.
				if ("pro".equals(tmp.cmd) && index == 0) {
					btn.setVisibility(View.GONE);
				}
				if ("next".equals(tmp.cmd)
						&& index == contentitems.size() - 1) {
					btn.setVisibility(View.GONE);
				}
				LinearLayout.LayoutParams btnparam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				btn_lay.addView(btn, btnparam);
			}else{
				// In view mode the "score" button is left out entirely.
				if("view".equals(m_sinspectViewType)){
				
				}else{
					Button btn = new Button(this);
					btn.setOnClickListener(this);
					btn.setTextSize(20);
					btn.setText(tmp.name);
					btn.setHint(tmp.cmd);
					btn.setTextColor(Color.BLACK);
					if ("pro".equals(tmp.cmd) && index == 0) {
						btn.setVisibility(View.GONE);
					}
					if ("next".equals(tmp.cmd)
							&& index == contentitems.size() - 1) {
						btn.setVisibility(View.GONE);
					}
					LinearLayout.LayoutParams btnparam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					btn_lay.addView(btn, btnparam);
				}
			}
		}
	}

	/**
	 * Steps one item back, with the index not going below 0, then rebuilds the controls and
	 * buttons for it; sumcount moves down by one on every call and is passed back by back().
	 */
	public void prior() {
		
		flagAction = "prior";
		index = index - 1;
		sumcount--;
		if (index <= 0) {
			index = 0;
		}
		contentUi(contentitems, index);
		bottomButton();
	}

	/**
	 * Steps one item forward, with the index not going past the last item, then rebuilds; sumcount
	 * moves up by one on every call.
	 */
	public void next() {
		flagAction = "next";
		index = index + 1;
		sumcount++;
		if (index >= contentitems.size() - 1) {
			index = contentitems.size() - 1; 
		}
		contentUi(contentitems, index);
		bottomButton();
	}
	public void submit(){
		
	}
	/**
	 * Reopens the list activity with the same extras onCreate read, including the edited
	 * inspectnode and sumcount, and finishes this one so it is not left on the back stack.
	 */
	public void back(){
		flagAction = "back";
		Intent intent = new Intent(this,C030_QualityInspectUiActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(Constant.BUNDLE_INUI_INPUT_NAME, inputname);
		bundle.putString(Constant.BUNDLE_INUI_ID, qyid);
		bundle.putString(Constant.BUNDLE_INUI_NAME, qyname);
		bundle.putString(Constant.BUNDLE_INUI_ATTACHTABLE, attachtable);
		bundle.putParcelable(Constant.BUNDLE_INUI_INSPECTNODE, inspectnode);
		bundle.putString(Constant.BUNDLE_QUALITY_CREDIT_ASSESS, workParamType);
		bundle.putString("calltype", calltype);
		bundle.putString("position", m_userPosition);
		bundle.putBoolean("bPShow", bpshow);
		bundle.putString("score", m_score);
		bundle.putString("totaleva", m_totaleva);
		bundle.putString("trouble", m_trouble);
		bundle.putString("m_strorg", m_strorg);
		bundle.putString("attach", m_attach);
		bundle.putString("basicinfo", m_basic);
		bundle.putString(Constant.BUNDLE_PLAN_INPUT_QUERY, input);
		bundle.putString(Constant.BUNDLE_PLAN_NAME, planname);
		bundle.putString("关键值", m_skey);
		bundle.putInt("SUMCOUNT", sumcount);
		bundle.putString("inspectviewtype", m_sinspectViewType);
		// The column and value lists are only passed on when valueAL exists.
		if (valueAL != null) {
			bundle.putStringArrayList("colAL", colAL);
			bundle.putStringArrayList("valueAL", valueAL);
		}
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	public void help(){
		
	}
	/**
	 * Does not score before leaving, unlike the back button. It blocks leaving, with a toast,
	 * while a trouble value is set, the current element's selected list contains it and no report
	 * has come back yet (isok is not -1).
	 */
	public void onBackPressed() {
		setTempData();
		InspectItem items = contentitems.get(index);
		InspectElement element = items.inspectelements.get(pos);
		System.out.println("m_trouble is "+m_trouble+" element.selected is "+element.selected+" isok is "+isok);
		if(m_trouble != null && !"".equals(m_trouble) && element.selected != null && !"".equals(element.selected) && isok != -1 && element.selected.indexOf(m_trouble)>-1){
			PublicTools.displayLongToast("该项"+m_trouble+",请点击隐患，提交隐患");
		}else{
			back();
		}
	}
	/**
	 * Outside score mode, element.num is replaced by element.temp, or by ";" when temp is null, so
	 * the num that score built is not kept.
	 */
	public void setTempData() {
		if(!"得分".equals(m_score)){
			InspectItem items = contentitems.get(index);
			InspectElement element = items.inspectelements.get(pos);	
			if(element.temp == null){
				element.num = ";";
			}else{
				element.num = element.temp;
			}
			System.out.println("the num is "+element.num);
			System.out.println("the select is "+element.selected);
		}
	}
	
	public void onClick(View v) {
		Button btn = (Button) v;
		String name = (String) btn.getHint();
		// Every navigation command first scores and then runs setTempData, so the current element
		// is saved before contentUi rebuilds for another index.
		if (name.equalsIgnoreCase("pro")) {
			score();
			setTempData();
			prior();
		} else if (name.equalsIgnoreCase("next")) {
			score();
			setTempData();
			next();
		} else if (name.equalsIgnoreCase("submit")) {
			submit();
		}else if (name.equalsIgnoreCase("back")) {
			score();
			setTempData();
			back();
		}else if (name.equalsIgnoreCase("report")) {
			String itemid = contentitems.get(index).id;
			for (int i = 0; i < insbtngrop.btns.size(); i++) {
				InspectButton tmp = insbtngrop.btns.get(i);
				if (tmp.url != null && !"".equals(tmp.url)) {
					String[] temp = tmp.url.split("-");
					Intent intent = new Intent(temp[0], Uri.parse(String.format("calltype://%s", temp[1])));
					Bundle bundle = new Bundle();
					bundle.putString(Constant.BUNDLE_INUI_ID, qyid);
					bundle.putString(Constant.BUNDLE_INUI_NAME, qyname);
					System.out.println("qyname is "+qyname);
					bundle.putString("itemid", itemid);
					bundle.putString("mStandard", mStandard);
					bundle.putString("m_trouble", m_trouble);
					bundle.putString("关键值", m_skey);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			}
		}else if (name.equalsIgnoreCase("score")) {
			score();
		}  else if (name.equalsIgnoreCase("photo")) {
			// The limit is five photos per item; the sixth attempt is refused with a toast.
			if (attaAdapter.getList().size() > 4) {
				PublicTools.displayLongToast("一个考核项最多只能拍5张照片");
				return;
			}
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				sImageName = String.format("%s%s", PublicTools.genFileName(),".jpg");
		
				String sFuncName = "双考核";
				String sPath = String.format("%sdir_img/",PublicTools.PATH_BPOWER);
				File out = new File(sPath);
				if (!out.exists()) {
					out.mkdirs();
				}
				// The folder name is built from callformtype and "双考核"; the camera writes to the
				// tmp folder, and onActivityResult saves the scaled copy to sFullFileImageName in
				// this folder.
				ImagesPath = String.format("%s%s_%s/", sPath, callformtype, sFuncName);
		
				File tmp = new File(ImagesPath_tmp);
				if (!tmp.exists()) {
					tmp.mkdirs();
				}
				File out1 = new File(ImagesPath);
				if (!out1.exists()) {
					out1.mkdirs();
				}
				sFullFileImageName = String.format("%s%s", ImagesPath,sImageName);
				Uri uri = Uri.fromFile(new File(ImagesPath_tmp, sImageName));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); //0表示图片小，1表示图片大
				startActivityForResult(intent, R.id.c001_bphoto);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Rebuilds the current element's formula with values read from the views in lyt, evaluates it
	 * and stores the result, limited to 0 to 分值, in element.value, then updates the first "得分:"
	 * label.
	 */
	public void score(){
		InspectItem items = contentitems.get(index);
		InspectElement element = items.inspectelements.get(pos);
		if (items.formula != null && !"".equals(items.formula)) {
			formula = items.formula;
			formula = formula.replace(" ", "\n");
			INIFile cIni = new INIFile("", new ByteArrayInputStream(formula.getBytes()),"");
			num = cIni.readString("公式1", "num");
			if(num != null && !"".equals(num)){
				formula1 = cIni.readString("公式1", "formula");
				total = cIni.readString("公式1", "total");
				param = new String[Integer.parseInt(num)];
				paramName = new String[Integer.parseInt(num)];
				title = new String[Integer.parseInt(num)];
				for (int i = 0; i < Integer.parseInt(num); i++) {
					title[i] = cIni.readString("公式1", "title" + (i + 1));
					paramName[i] = cIni.readString("公式1","param" + (i + 1));
				}
				// The total placeholder is replaced by the valueAL entry whose column, wrapped in
				// braces, equals it: total "{合计}" with colAL holding "合计" takes that column's
				// value. Without valueAL it becomes "0".
				if(valueAL != null){
					for (int i = 0; i < colAL.size(); i++) {
						if(total.equals("{"+colAL.get(i)+"}")){
							formula1 = formula1.replace(total, valueAL.get(i));
						}
					}
				}else{
					formula1 = formula1.replace(total, "0");
				}
			}else{
				selectednum = cIni.readString("选择", "num");
				formula1 = cIni.readString("选择","formula");
				
			}
			// element.num is rebuilt below as a ';'-joined list with one entry per input or
			// spinner, in the order they appear in lyt.
			element.num = "";
			int vChildCount = lyt.getChildCount();
			if (vChildCount == 0)
				return;
			int spinnernum = 1;
			// 通过控件来获得分数，然后代入公式中，最终结果展现出来
			for (int i = 0; i < vChildCount; i++) {
				
				// Only rows with at least two children are read, and the second child is the
				// control.
				if (!(lyt.getChildAt(i) instanceof LinearLayout))
					continue;
				LinearLayout v1 = (LinearLayout) lyt.getChildAt(i);
				int child = v1.getChildCount();
				if (child > 1) {
					View v2 = v1.getChildAt(1);
					if (v2 instanceof EditText) {
						String score = ((EditText) v2).getText().toString();
						String scoreFinal = "";
						if (score != null) {
							try {
								// Empty text counts as 0; the input's hint is the placeholder it
								// replaces, so "{a}" with text "3" becomes "3.0" in the formula.
								if (!score.equalsIgnoreCase("")) {
									scoreFinal = String.valueOf(Double.parseDouble(score));
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
								try {
									scoreFinal = String.valueOf(Integer.parseInt(score));
								} catch (NumberFormatException e2) {
									e2.printStackTrace();
									// Text that is not a number ends scoring early, leaving
									// element.value as it was.
									return;
								}
							}
						}
						if(scoreFinal == null || "".equals(scoreFinal)){
							element.num += 0+";";
							scoreFinal = "0";
						}else{
							element.num += score + ";";
						}
						formula1 = formula1.replace(((EditText) v2).getHint().toString(), scoreFinal);
					} else if (v2 instanceof Spinner) {
						String score = ((Spinner) v2).getSelectedItem()
								.toString();
						if (score == null || "".equals(score)) {
							score = "0";
						}
						element.num += score + ";";// 计算出的每个选项的值
						// Spinners fill {content1}, {content2} and so on in layout order, and each
						// value is quoted so the expression sees it as a string.
						formula1 = formula1.replace("{content" + spinnernum + "}", "'"+score+"'");
						spinnernum++;
					}
				}
			}
			System.out.println("the formula is " + formula1);
			System.out.println("the value is " + element.value);
			// Any brace left means a placeholder was not filled; the value is set to 0 and the raw
			// formula is shown in a toast.
			if(formula1.indexOf("{")==-1 && formula1.indexOf("}")==-1){
				System.out.println("the formnula is not null");
				Expression el = factory.create(formula1);
				// The expression is evaluated with "obj" bound to this activity; a result that
				// does not parse as a number ends scoring without changing the value.
				Object result1 = el.evaluate("obj", this);
				if(result1 != null && !"".equals(result1)){
					try {
						element.value = String.format("%.2f", Double.parseDouble(result1.toString()));
						// 计算出来的分数不能大于分值
						List<InspectElement> arr = items.inspectelements;
						String zongfen = "";
						for (int u = 0; u < arr.size(); u++) {
							if ("分值".equals(arr.get(u).elementname)) {
								zongfen = arr.get(u).value;
							}
						}
						// Clamping example: a result of 12.345 is formatted as "12.35"; with 分值
						// "10" it becomes "10", and a negative result becomes "0".
						if (!"".equals(element.value)&&!"".equals(zongfen)&&Double.parseDouble(element.value) >= Double.parseDouble(zongfen)) {
							element.value = zongfen;
						}
						if(Double.parseDouble(element.value) < 0){
							element.value = "0";
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						return;
					}
				}else{
					element.value = "";
				}
				System.out.println("the value is " + element.value);
				System.out.println("the value is " + element.value);
			}else{
				element.value = "0";
				PublicTools.displayLongToast("公式配置错误，请与系统管理员联系!\n"+formula1);
			}
		}
			// 对得分的显示
		int vChildCount = lyt.getChildCount();
		System.out.println("the count is " + vChildCount);
		// Only the first text view whose text contains "得分:" is updated; a value that cannot be
		// parsed leaves it unchanged.
		for (int i = 0; i < vChildCount; i++) {
			View v1 = lyt.getChildAt(i);
			if (v1 instanceof TextView) {
				System.out.println("it is textview" + i);
				System.out.println(((TextView) v1).getText().toString());
				if (((TextView) v1).getText().toString().indexOf("得分:") != -1) {
					TextView itv = (TextView) v1;
					try {
						itv.setText("得分:"
								+ String.format("%.2f", Float.parseFloat(element.value)));
						break;
					} catch (NumberFormatException e) {
						System.out.println("得分处:" + e);
						e.printStackTrace();
						break;
					}
				}
			} else if (v1 instanceof LinearLayout) {
				System.out.println("it is linearlayout" + i);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The report activity has returned: isok stops the back block, and the spinners are preset
		// from the report context.
		if(requestCode == 1){
			isok = -1;
			int vChildCount = lyt.getChildCount();
			for (int i = 0; i < vChildCount; i++) {
				if (!(lyt.getChildAt(i) instanceof LinearLayout)){
					continue;
				}
				LinearLayout v1 = (LinearLayout) lyt.getChildAt(i);
				if (v1.getChildCount() > 1) {
					View Tv = v1.getChildAt(0);
					View v2 = v1.getChildAt(1);
					if (v2 instanceof Spinner) {
						TextView tv = (TextView) Tv;
						System.out.println("the tv is "+tv.getText().toString());
						// The "检查类型：" spinner is set to its second option. Other spinners are set
						// to the position of m_trouble in the ';' list m_totaleva, so their
						// options must follow that list's order.
						if ("检查类型：".equals(tv.getText().toString())) {
							Spinner sp = (Spinner) v2;
							sp.setSelection(1);
						} else if (m_trouble != null && !"".equals(m_trouble) && m_totaleva != null && !"".equals(m_totaleva)) {
							String[] split = m_totaleva.split(";");
							if(split != null){
								for (int m = 0; m < split.length; m++) {
									if (m_trouble.equals(split[m])) {
										Spinner sp = (Spinner) v2;
										sp.setSelection(m);
										break;
									}
								}
							}
						}
					}
				}
			}
			return;
		}else if(requestCode==R.id.c001_bphoto){
			Bitmap bmp = null;
			// The photo is looked for in the camera's output file, then at the returned uri, then
			// in the "data" extra, and the output file is tried again last.
			if (data == null) {
				bmp = BitmapFactory.decodeFile(ImagesPath_tmp + sImageName);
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
				bmp = BitmapFactory.decodeFile(ImagesPath_tmp + sImageName);
			}
			if (bmp == null) {
				PublicTools.displayLongToast("拍照失败，请检查你的相机！");
				return;
			}
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			// One uniform scale, the smaller ratio, keeps the aspect ratio: 1920x2560 into 480x800
			// gives 0.25 and 0.3125, so 0.25 and 480x640. Smaller photos are scaled up.
			float scaleWidth = (float) m_nWidthLimit / width;
			float scaleHeight = (float) m_nHeightLimit / height;
			Matrix matrix = new Matrix();
			float minscale = Math.min(scaleWidth, scaleHeight);
			matrix.postScale(minscale, minscale);
			Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
			FileOutputStream outputStream = null;
			try {
				String sPath = ImagesPath;
				File out = new File(sPath, sImageName);
				outputStream = new FileOutputStream(out);
			} catch (FileNotFoundException e) {
			}
			if (outputStream != null) {
				SimpleDateFormat formatter = new SimpleDateFormat("yy.MM.dd_HH:mm");
				SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				String sTime = formatter1.format(date);
				// Three red lines are drawn at baselines 40, 80 and 120: who took the photo, the
				// device time, and the longitude and latitude, which are empty when no GPS fix is
				// available.
				String sbmptxt0 = String.format("拍摄人:%s", ClientKernel.getKernel().getUserFullName());
				setTextToBmp(resizedBitmap, sbmptxt0, 40);
				String sbmptxt = String.format("拍摄时间:%s", sTime);
				setTextToBmp(resizedBitmap, sbmptxt, 80);
				BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
				String sLat = "";
				String sLng = "";
				if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
					sLat = String.valueOf(cGPSInfo.Latitude);
					sLng = String.valueOf(cGPSInfo.Longitude);
				}
				String sbmptxt2 = String.format("经度:%s  纬度:%s", sLng, sLat);
				setTextToBmp(resizedBitmap, sbmptxt2, 120);

				// The scaled image is written at quality 80 to ImagesPath plus sImageName, the
				// same path as sFullFileImageName, and only a file that exists is added to the
				// list.
				if (resizedBitmap.compress(Bitmap.CompressFormat.JPEG,80, outputStream)) {
					File out = new File(sFullFileImageName);
					if (out.exists()) {
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(out);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						double size = 0;
						try {
							// The size is stored in bytes as reported by available() on the saved
							// file.
							size = fis.available();
							System.out.println("the size is "+ size / 1024 / 1024);
						} catch (IOException e) {
							e.printStackTrace();
						}

						ObjectAttach aitem = new ObjectAttach();
						aitem.m_sFullName = sFullFileImageName;
						aitem.m_sFileName = sImageName;
						aitem.m_sTime = formatter2.format(PublicTools.getServerTime_Date());
						aitem.m_sType = "照片";
						aitem.m_size = size;
						aitem.m_sUser = ClientKernel.getKernel().getUserFullName();
						aitem.m_sStatus = "正常";
						attaAdapter.addAttach(aitem);
						System.out.println("index is "+ index);
						System.out.println("attaAdapter size is "+ attaAdapter.getList().size());
						// The slot used is the list count minus one, at most 4 under the
						// five-photo limit, so the list activity and later rebuilds see the photo.
						C030_QualityInspectUiActivity.m_cAttaAdapter[index][attaAdapter.getList().size()-1] = aitem;
						tabHost.setCurrentTab(1);
					}
				}
			}

		}
	}

	/**
	 * The canvas wraps the bitmap itself, so the text is drawn in place. Text is 20 px at x 20,
	 * and the 40 px gaps between the callers' baselines keep the lines apart.
	 */
	private void setTextToBmp(Bitmap bmp, String txt, int ntop) {
		if (bmp == null || txt == null)
			return;
		Canvas canvasTmp = new Canvas(bmp);
		canvasTmp.drawColor(Color.TRANSPARENT);
		Paint p = new Paint();
		String familyName = "宋体";
		Typeface font = Typeface.create(familyName, Typeface.BOLD);
		p.setColor(Color.RED);
		p.setTypeface(font);
		p.setTextSize(20);
		canvasTmp.drawBitmap(bmp, 0, 0, p);
		canvasTmp.drawText(txt, 20, ntop, p);
		canvasTmp.save(Canvas.ALL_SAVE_FLAG);
		canvasTmp.restore();
	}
	/**
	 * Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2; the long result is narrowed
	 * to int.
	 */
	public int round(double x) {
		return (int) Math.round(x);
	}
	/**
	 * Returning false lets the tab content views handle touches as usual.
	 */
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

}
