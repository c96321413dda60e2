/*
 * Registers a field event through a web form shown in a WebView, and sends the result to the
 * server over RPC. onCreate reads the caller type (callformtype) from the host of the launching
 * URI and further values from the intent extras. initView then gives the page a JSON object built
 * from two INI files, the user, the server time and the phone position, and loads
 * shiJianShanBao.html. Photos and videos come back through onActivityResult: photos are resized,
 * stamped and compressed into attaList, and the list is pushed to the page with setPicList.
 * submit2Server stores the page's XML in m_result, which SubmitExecutor reads through genParams
 * and getXmlSubString after the user confirms. Executors report back through onREDone, onREUser
 * and onREError; onREUser passes query results on to handleGui.
 */
package bpower.mobile.w006120_eventreg;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bpower.common.INIFile;
import bpower.common.XMLFile;
import bpower.mobile.android.AndroidDatasetExport;
import bpower.mobile.android.AndroidRPCThreadExecutor;
import bpower.mobile.android.BPowerRPCActivity;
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
import bpower.mobile.lib.WebViewObject;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C005_EventRegActivityNew extends BPowerRPCActivity implements
        AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Ids given to executors with setID; onREDone and onREError switch on them to tell a finished
     * submit from a finished address lookup.
     */
    private static final int ID_SUBMIT = 501;
    private static final int ID_ADDR = 502;
    private static final int ID_PARAM = 503;
    /**
     * Name of the SharedPreferences file where backpress stores the last chosen areas and getArea
     * reads them back.
     */
    private final String PREFERENCE_NAME = "qiangxiu";
    /**
     * Host part of the launching intent's data URI, such as w009109. It selects the labels in
     * initControls, the field set in genParams and what happens after a submit. It stays null when
     * the intent has no data URI; every comparison puts the literal first, so null simply falls
     * through to the default branches.
     */
    private String callformtype;
    /**
     * Name and bid section taken from the intent bundle in onCreate; initControls prefills the
     * name and place fields with them for w009107, w009109 and w009113.
     */
    public String qyname = "";
    public String bidsection = "";
    public String m_referID = "";
    /**
     * Plan id from the bundle's PlanId extra, appended as <计划编号> by the default branch of
     * genParams; a bundle without that key leaves it null, which is appended as the text 'null'.
     */
    private String m_PlanID = "";
    /**
     * JPEG quality handed to Bitmap.compress in onActivityResult; getPhotoLimit replaces it from
     * the global parameter 压缩质量 and falls back to 60.
     */
    private int m_quality = 60;
    public int m_count = 0;
    /**
     * True when the background submit button was used. It goes into
     * GenRpcDataPacket.setTaskSubmit, and onREDone reads it to pick the toast and to decide
     * whether the local draft XML is deleted.
     */
    private boolean m_bTask;
    /**
     * Written by GetAddrExecutor on its own thread and read in onREDone under ID_ADDR, which
     * pushes it to the page's setAddress.
     */
    private String m_addr = "";
    private int m_nLAC;
    private int m_nMNC;
    private int m_nCellID;
    /**
     * Phone coordinates: initView fills them from a GPS read when building the page JSON, and
     * GetAddrExecutor overwrites them after a GPS fix.
     */
    private double m_fLat;
    private double m_fLng;
    /**
     * Key value from the bundle extra 关键值. genParams sends it as 计划编号 for w009109 and as 相关单号 for
     * w009113, and GetParamExecutor passes it as the first argument of 更新港航事件表.
     */
    String m_skey = "";
    private INIFile m_cIniFile;
    private INIFile m_clientParamIni;
    /**
     * Main-thread handler passed to WebViewObject in initView.
     */
    private Handler handler = new Handler();
    public WebViewObject webViewObject;
    private AttachAdapter m_cAttaAdapter;
    /**
     * Request code whose result replaces attaList with the 'attList' extra of the returned intent.
     */
    private final int ID_PIC = 555;
    /**
     * Attachments sent with the submit. submit2Server refuses to submit while it is empty. The
     * ID_PIC and draft-loading results replace the whole reference rather than merging into it.
     */
    public List<AttachInfor> attaList = new ArrayList<AttachInfor>();
    private String m_sWorkID;
    private String m_sGuid;
    public String m_sTitle = "";
    /**
     * XML fragment handed to submit2Server. genParams copies it with tags renamed; getXmlSubString
     * reads tags from it as given; backpress reads the area tags from it.
     */
    private String m_result;
    /**
     * Bounding box for stored photos, set by getPhotoLimit; onActivityResult scales each photo to
     * fit inside it.
     */
    private int m_nWidthLimit;
    private int m_nHeightLimit;
    private String m_sImageName;
    /**
     * Directory the camera is told to write to; onActivityResult writes the resized, stamped copy
     * under dir_img with the same file name.
     */
    private final static String ImagesPath_tmp = PublicTools.PATH_BPOWER
            + "dir_img/tmp/";
    private String m_sVideoName;
    /**
     * Full dir_img path of the current photo; onActivityResult adds the attachment only when this
     * file exists.
     */
    private String m_sFullFileImageName;
    private String m_sFullFileVideoName;
    /**
     * Parallel lists rebuilt by tempList: index i of filepath and of al describe the same draft
     * file, and SaveListDialog.pos indexes filepath when a draft is chosen.
     */
    ArrayList<String> filepath = new ArrayList<String>();
    ArrayList<HashMap<String, String>> al = new ArrayList<HashMap<String, String>>();
    /**
     * Draft savers and loaders for this callformtype, both built in onCreate around the same
     * attachment adapter.
     */
    Data2Xml data2Xml;
    Xml2Data xml2data;


    public List<AttachInfor> getAttaList() {
        return attaList;
    }

    public void setAttaList(List<AttachInfor> attaList) {
        this.attaList = attaList;
    }

    /**
     * Resolves the photo bounding box and JPEG quality. The size is tried in order from the user's
     * photox/photoy properties, then the global 'WxH' parameter (which is cached back into
     * photox/photoy), then 480x800. For example, 全局参数.照片分辨率 = '640x480' gives k = 3, a width of
     * 640 and a height of 480.
     */
    private void getPhotoLimit() {
        try {
            m_nWidthLimit = Integer.valueOf(ClientKernel.getKernel()
                    .getUserPropertyStr(getString(R.string.c001_photox)));
            m_nHeightLimit = Integer
                    .valueOf(ClientKernel.getKernel().getUserPropertyStr(
                            getString(R.string.c001_photoy)));
        } catch (Exception ex) {
            // A missing or non-numeric property makes Integer.valueOf throw NumberFormatException,
            // and both limits are reset to 0 so that the fallback below runs.
            m_nWidthLimit = 0;
            m_nHeightLimit = 0;
        }

        // Either limit being 0 counts as unset, and both are then derived again together.
        if (m_nWidthLimit == 0 || m_nHeightLimit == 0) {
            String sParam = ClientKernel.getKernel().getUserPropertyStr("全局参数.照片分辨率");
            // A value of one character or less cannot hold 'WxH', so it falls back to 480x800.
            if (sParam != null && sParam.length() > 1) {
                int k = sParam.indexOf('x');
                // k > 0 requires at least one character before the 'x'; a leading or absent 'x'
                // means 480x800. A non-number on either side throws out of this method, because
                // this block lies outside the try above.
                if (k > 0) {
                    m_nWidthLimit = Integer.valueOf(sParam.substring(0, k));
                    m_nHeightLimit = Integer.valueOf(sParam.substring(k + 1));
                    // Writing the parsed values back lets the next call succeed in the first try
                    // block.
                    ClientKernel.getKernel().setUserPropertyStr(
                            getString(R.string.c001_photox),
                            String.valueOf(m_nWidthLimit));
                    ClientKernel.getKernel().setUserPropertyStr(
                            getString(R.string.c001_photoy),
                            String.valueOf(m_nHeightLimit));
                } else {
                    m_nWidthLimit = 480;
                    m_nHeightLimit = 800;
                }
            } else {
                m_nWidthLimit = 480;
                m_nHeightLimit = 800;
            }

        }
        try {

            String svalue = ClientKernel.getKernel().getUserPropertyStr(
                    "全局参数.压缩质量");
            // An unset quality means 60; a non-numeric one also ends at 60 through the catch.
            if (svalue == null) {
                svalue = "60";
            }
            m_quality = Integer.valueOf(svalue);
        } catch (Exception e) {
            m_quality = 60;
        }

    }

    /**
     * Cuts the text between the first '<subName>' and the first '</subName>' in m_result by plain
     * string search, with no XML parsing. For example, '<发生地点>A路</发生地点>' with subName 发生地点 gives
     * 'A路'. Null or empty m_result gives ''. Otherwise both exact tags, with no attributes, must
     * be present; with the closing tag absent the end index is -1 and substring throws.
     */
    public String getXmlSubString(String subName) {
        String result = "";
        if (m_result != null && !"".equals(m_result)) {
            result = m_result.substring(
                    m_result.indexOf("<" + subName + ">")
                            + ("<" + subName + ">").length(),
                    m_result.indexOf("</" + subName + ">"));
        }
        return result;
    }

    /**
     * Sends the timestamped description prefix to the page's setDescript function. jsText quotes
     * the value so that quotes or '%' in the user name stay inside the JavaScript string.
     */
    public void genDescript() {
        webViewObject.webView.loadUrl("javascript:setDescript("
                + jsText(getDescript()) + ")");
    }

    /**
     * Starts a fresh GetAddrExecutor on each call. Its result lands in m_addr and reaches the page
     * from onREDone under ID_ADDR, so overlapping refreshes each write m_addr in turn.
     */
    public void refreshPos() {
        GetAddrExecutor cExecutor = new GetAddrExecutor(this, 0);
        cExecutor.setID(ID_ADDR);
        cExecutor.start();
    }

    /**
     * Must run before onCreate builds Xml2Data and Data2Xml, which are both handed this adapter.
     */
    private void initAttaList() {
        m_cAttaAdapter = new AttachAdapter(this);
    }

    /**
     * Routes the buttons to onClick and hides the import button. For w009109 and w009113 it also
     * seeds mYear, mMonth and mDay from the current date, so the deadline picker opens on today,
     * and relabels the deadline button.
     */
    private void initButtons() {
        Button btn = (Button) findViewById(R.id.c001_bphoto);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.c001_bvidio);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.c001_bsubmit);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.c001_bsubmit_back);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.c001_bcancle);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.c005_refreshpos);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.c005_create_descript);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.c001_bimport);
        btn.setVisibility(View.GONE);

        if ("w009109".equals(callformtype) || "w009113".equals(callformtype)) {
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
            btn = (Button) findViewById(R.id.c005_btshixian);
            btn.setText("选择日期");
            btn.setOnClickListener(this);
        }
    }

    /**
     * Builds native spinners and relabels layout rows according to callformtype. Nothing happens
     * unless CEPARAM_INI exists, and the per-type setup, the district spinner and the participant
     * field also need ClientParam_INI.
     */
    private void initControls() {
        initButtons();
        if (PublicTools.fileExist(ClientConst.CEPARAM_INI)) {
            m_cIniFile = new INIFile(ClientConst.CEPARAM_INI, "GBK");

            if (PublicTools.fileExist(ClientConst.ClientParam_INI)) {
                m_clientParamIni = new INIFile(ClientConst.ClientParam_INI,
                        "GBK");

                // w009113 fixes the business type to 港航整改 and disables the spinner. It hides the
                // area rows and shows the deadline, responsible-person (c005_etbianhao) and note
                // (c005_etbiaoduan) rows, which GetParamExecutor case 2 reads after the submit.
                if ("w009113".equals(callformtype)) {
                    Spinner sp1 = PublicTools.initSpinner(this, m_cIniFile,
                            "港航整改流程", R.id.c005_business_type, this);
                    String sSubType = "港航整改";
                    PublicTools.setSpText(this, R.id.c005_business_type,
                            sSubType);
                    sp1.setEnabled(false);
                    LinearLayout l = (LinearLayout) findViewById(R.id.linearLayout3);
                    l.setVisibility(View.GONE);
                    LinearLayout l1 = (LinearLayout) findViewById(R.id.linearLayout7);
                    l1.setVisibility(View.GONE);
                    TextView tx = (TextView) findViewById(R.id.textView6);
                    tx.setText("企业名称");
                    EditText et = (EditText) findViewById(R.id.c005_object_name);
                    et.setText(qyname);
                    tx = (TextView) findViewById(R.id.textView4);
                    tx.setText("发起人");
                    tx = (TextView) findViewById(R.id.textView3);
                    tx.setText("需整改内容");
                    LinearLayout l2 = (LinearLayout) findViewById(R.id.c005_lerji);
                    l2.setVisibility(View.GONE);

                    LinearLayout l3 = (LinearLayout) findViewById(R.id.c005_linearLayoutshixian);
                    l3.setVisibility(View.VISIBLE);
                    tx = (TextView) findViewById(R.id.tvshixian);
                    tx.setText("处理时限");
                    et = (EditText) findViewById(R.id.c005_etshixian);
                    et.setInputType(InputType.TYPE_CLASS_DATETIME);
                    // Toasts on every edit while the text does not match four digits, dash, two
                    // digits, dash, two digits. Typing character by character therefore toasts
                    // until the tenth character; only the shape is checked, so a month of '13'
                    // passes.
                    et.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!s.toString().matches("[\\d]{4}[-][\\d]{2}[-][\\d]{2}")) {
                                PublicTools.displayToast(" 请输入XXXX-XX-XX格式");
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    LinearLayout l4 = (LinearLayout) findViewById(R.id.c005_lbianhao);
                    l4.setVisibility(View.VISIBLE);
                    tx = (TextView) findViewById(R.id.tvbianhao);
                    tx.setText("责任人");

                    LinearLayout l5 = (LinearLayout) findViewById(R.id.c005_lbiaoduan);
                    l5.setVisibility(View.VISIBLE);
                    tx = (TextView) findViewById(R.id.tvbiaoduan);
                    tx.setText("情况说明");

                } else if ("w009107".equals(callformtype)) {
                    // w009107 fixes the business type to 双考核整改. It relabels the second-level
                    // spinner as 监管部门, fills it from the 辖区局 section, and shows linearLayoutext;
                    // handleGui writes a generated number into c005_edittextext.
                    Spinner sp1 = PublicTools.initSpinner(this, m_cIniFile,
                            "整改流程", R.id.c005_business_type, this);
                    String sSubType = "双考核整改";
                    PublicTools.setSpText(this, R.id.c005_business_type,
                            sSubType);
                    sp1.setEnabled(false);
                    LinearLayout l = (LinearLayout) findViewById(R.id.linearLayout3);
                    l.setVisibility(View.GONE);
                    LinearLayout l1 = (LinearLayout) findViewById(R.id.linearLayout7);
                    l1.setVisibility(View.GONE);
                    TextView tx = (TextView) findViewById(R.id.textView6);
                    tx.setText("企业名称");
                    EditText et = (EditText) findViewById(R.id.c005_object_name);
                    et.setText(qyname);
                    tx = (TextView) findViewById(R.id.textView4);
                    tx.setText("发起人");
                    tx = (TextView) findViewById(R.id.textView3);
                    tx.setText("需整改内容");

                    tx = (TextView) findViewById(R.id.c001_txerjiquyu);
                    tx.setText("监管部门");
                    PublicTools.initSpinner(this, m_clientParamIni,
                            "辖区局", R.id.c001_sperjiquyu, this);

                    LinearLayout l2 = (LinearLayout) findViewById(R.id.linearLayoutext);
                    l2.setVisibility(View.VISIBLE);
                } else if ("w009109".equals(callformtype)) {
                    // w009109 fixes the business type to 采集隐患 and uses a hard-coded list of
                    // problem categories. The project number field takes digits only, and the name
                    // and place fields are prefilled from qyname and bidsection.
                    String[] temp = {"采集隐患"};
                    Spinner sp1 = PublicTools.initSpinner(this, temp, R.id.c005_business_type,
                            this);
                    String sSubType = "采集隐患";
                    PublicTools.setSpText(this, R.id.c005_business_type, sSubType);
                    sp1.setEnabled(false);

                    String[] temp2 = {"安全问题", "质量问题", "征拆问题", "管线问题", "其它问题"};
                    PublicTools.initSpinner(this, temp2, R.id.c005_subtype,
                            this);
                    TextView tx = (TextView) findViewById(R.id.c005_txtsubtype);
                    tx.setText("问题类别");
                    LinearLayout l = (LinearLayout) findViewById(R.id.linearLayout2);
                    l.setVisibility(View.GONE);
                    LinearLayout l1 = (LinearLayout) findViewById(R.id.linearLayout7);
                    l1.setVisibility(View.GONE);
                    LinearLayout l2 = (LinearLayout) findViewById(R.id.c005_lerji);
                    l2.setVisibility(View.GONE);

                    LinearLayout l3 = (LinearLayout) findViewById(R.id.c005_lbianhao);
                    l3.setVisibility(View.VISIBLE);
                    tx = (TextView) findViewById(R.id.tvbianhao);
                    tx.setText("工程编号");
                    EditText bh = (EditText) findViewById(R.id.c005_etbianhao);
                    tx = (TextView) findViewById(R.id.textView6);
                    bh.setInputType(InputType.TYPE_CLASS_NUMBER);
                    tx.setText("工程名称");
                    EditText ex = (EditText) findViewById(R.id.c005_object_name);
                    System.out.println("the name is " + qyname);
                    ex.setText(qyname);
                    LinearLayout l4 = (LinearLayout) findViewById(R.id.c005_lbiaoduan);
                    l4.setVisibility(View.VISIBLE);
                    tx = (TextView) findViewById(R.id.tvbiaoduan);
                    tx.setText("标段");
                    tx = (TextView) findViewById(R.id.textView7);
                    tx.setText("地点");
                    EditText dz = (EditText) findViewById(R.id.c005_place);
                    System.out.println("the bid is " + bidsection);
                    dz.setText(bidsection);
                    tx = (TextView) findViewById(R.id.textView4);
                    tx.setText("检查人");

                    LinearLayout lx = (LinearLayout) findViewById(R.id.c005_linearLayoutshixian);
                    lx.setVisibility(View.VISIBLE);
                    tx = (TextView) findViewById(R.id.tvshixian);
                    tx.setText("处理时限");
                    EditText et = (EditText) findViewById(R.id.c005_etshixian);
                    et.setInputType(InputType.TYPE_CLASS_DATETIME);
                    et.addTextChangedListener(new TextWatcher() {
                        String bcstr;
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (!s.toString().matches("[\\d]{4}[-][\\d]{2}[-][\\d]{2}")) {
                                PublicTools.displayToast(" 请输入XXXX-XX-XX格式");
                            }
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    tx = (TextView) findViewById(R.id.textView3);
                    tx.setText("问题描述");
                    tx = (TextView) findViewById(R.id.textView8);
                    tx.setText("整改意见");
                } else {
                    // Other types take business types from the 业务类型 section. The subtype spinner
                    // is filled from the section named by entry 1 of 业务类型, which holds the first
                    // business type's subtypes.
                    PublicTools.initSpinner(this, m_cIniFile, "业务类型",
                            R.id.c005_business_type, this);
                    String sSubType = m_cIniFile.readString("业务类型", "1");
                    PublicTools.initSpinner(this, m_cIniFile, sSubType,
                            R.id.c005_subtype, this);
                }
                // Runs for every type once ClientParam_INI exists: districts come from the 辖区
                // section, and the participant field is preset to the user name.
                PublicTools.initSpinner(this, m_clientParamIni, "辖区",
                        R.id.c001_spyijiquyu, this);
                PublicTools.setTextViewText(this, R.id.c005_man_list,
                        ClientKernel.getKernel().getUserName());
            }
        }
    }



    /**
     * Builds the data payload that SubmitExecutor sends as '上报事件', called from that executor's
     * thread. w009108 sends an empty string, and w009109 and w009113 gather fields from native
     * controls through TableManager. Every other type reuses the page XML in m_result, so
     * submit2Server must have run first.
     */
    String genParams() {
        StringBuffer sParams = new StringBuffer();

        if ("w009108".equals(callformtype)) {
            // no parameters are built for w009108
        } else if ("w009109".equals(callformtype)) {
            // The keys are the server's field names. 业务类型 is the constant 采集隐患, and the key value
            // goes in as 计划编号.
            sParams = TableManager.newUpdateData()
                    .addUpdateData("一级区域", PublicTools.getSpText(this, R.id.c001_spyijiquyu))
                    .addUpdateData("业务类型", "采集隐患").addUpdateData("业务子类型", PublicTools.getSpText(this, R.id.c005_subtype))
                    .addUpdateData("对象编号", PublicTools.getTextViewText(this, R.id.c005_etbianhao))
                    .addUpdateData("事件描述", PublicTools.getTextViewText(this, R.id.c005_descript))
                    .addUpdateData("路段", PublicTools.getTextViewText(this, R.id.c005_etbiaoduan))
                    .addUpdateData("参与人员", PublicTools.getTextViewText(this, R.id.c005_man_list))
                    .addUpdateData("案件时限", PublicTools.getTextViewText(this, R.id.c005_etshixian))
                    .addUpdateData("对象类型", PublicTools.getSpText(this, R.id.c005_object_type))
                    .addUpdateData("对象名称", PublicTools.getTextViewText(this, R.id.c005_object_name))
                    .addUpdateData("备注", PublicTools.getTextViewText(this, R.id.c005_memo))
                    .addUpdateData("发生地点", PublicTools.getTextViewText(this, R.id.c005_place))
                    .addUpdateData("计划编号", m_skey)
                    .finalAddData();
        } else if ("w009113".equals(callformtype)) {
            // Same builder as above. Here m_skey is sent as 相关单号, and the business type comes from
            // the disabled spinner set to 港航整改.
            sParams = TableManager.newUpdateData()
                    .addUpdateData("一级区域", PublicTools.getSpText(this, R.id.c001_spyijiquyu))
                    .addUpdateData("二级区域", PublicTools.getSpText(this, R.id.c001_sperjiquyu))
                    .addUpdateData("业务类型", PublicTools.getSpText(this, R.id.c005_business_type))
                    .addUpdateData("业务子类型", PublicTools.getSpText(this, R.id.c005_subtype))
                    .addUpdateData("相关单号", m_skey)
                    .addUpdateData("事件描述", PublicTools.getTextViewText(this, R.id.c005_descript))
                    .addUpdateData("参与人员", PublicTools.getTextViewText(this, R.id.c005_man_list))
                    .addUpdateData("对象类型", PublicTools.getSpText(this, R.id.c005_object_type))
                    .addUpdateData("案件时限", PublicTools.getTextViewText(this, R.id.c005_etshixian))
                    .addUpdateData("对象名称", PublicTools.getTextViewText(this, R.id.c005_object_name))
                    .addUpdateData("备注", PublicTools.getTextViewText(this, R.id.c005_memo))
                    .addUpdateData("发生地点", PublicTools.getTextViewText(this, R.id.c005_place))
                    .finalAddData();
        } else {
            // rename the web form's tags to the server's field names
            String paramResult = m_result.replace("<参入人员>", "<参与人员>")
                    .replace("</参入人员>", "</参与人员>")
                    .replace("<大类名称>", "<业务子类型>")
                    .replace("</大类名称>", "</业务子类型>")
                    .replace("<小类名称>", "<对象类型>")
                    .replace("</小类名称>", "</对象类型>");
            // After renaming, the fragment is wrapped. For example, '<大类名称>道路</大类名称>' becomes
            // '<数据项><业务子类型>道路</业务子类型><计划编号>P</计划编号></数据项>' for plan id P.
            sParams = new StringBuffer("<数据项>");
            sParams.append(paramResult).append("<计划编号>" + m_PlanID + "</计划编号>")
                    .append("</数据项>");
        }

        System.out.println("the param is " + sParams.toString());
        return sParams.toString();
    }

    /**
     * Tags the executor with ID_SUBMIT so that onREDone and onREError route its outcome to the
     * submit branches.
     */
    void doSubmit() {
        SubmitExecutor cExecutor = new SubmitExecutor(this, 0);
        cExecutor.setID(ID_SUBMIT);
        cExecutor.start();
    }

    /**
     * Packs the genParams payload and the attachments into a GenRpcDataPacket and saves it with
     * rpcSaveData; the returned code becomes the executor's result, with 0 meaning success.
     */
    class SubmitExecutor extends AndroidRPCThreadExecutor {

        public SubmitExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
            super(ClientKernel.getKernel(), C005_EventRegActivityNew.this, iProc, nFlags);
        }

        @Override
        protected int internalRun() {
            StringBuffer sErrMsg = new StringBuffer();

            Log.i("报障", "正在保存事件数据...");
            sendUserMessage(100, "正在保存事件数据...", 1, 0);
            System.out.println("internalrun");
            // m_sGuid is created once in onCreate, so every submit attempt from the same screen
            // carries the same id.
            GenRpcDataPacket rpcdata = new GenRpcDataPacket("上报事件",
                    genParams(), "", null, "", "", m_sGuid);
            System.out.println("rpcdata");
            rpcdata.setTaskSubmit(m_bTask);
            rpcdata.setGongNengXiang(m_sWorkID);
            // getXmlSubString reads m_result as the page sent it, so the tag 大类名称 is still present
            // here even though genParams renamed it in its own copy. With m_result null, as on the
            // native submit buttons, both values are ''.
            rpcdata.setLuMing(getXmlSubString("发生地点"));
            rpcdata.setSheShiLeiXing(getXmlSubString("大类名称"));
            rpcdata.setSetpName("上报");
            System.out.println("set is ok");
            rpcdata.setAttach(attaList);
            System.out.println("set attach is ok");

            // Cancellation is checked once, after the packet is built and before the network save
            // starts.
            if (m_bCancel) {
                System.out.println("cancel is true");
                sendUserMessage(100, "数据提交已被您取消", 0, 0);
                return -1;
            } else {

                m_nErrorCode = rpcdata.rpcSaveData(this, sErrMsg);
                return (m_nErrorCode != 0 ? m_nErrorCode : 0);

            }
        }
    }

    /**
     * Finds the position and turns it into an address on the server. It uses GPS coordinates when
     * both are nonzero and the serving cell (MNC, LAC, CID) otherwise. m_bCancel is checked before
     * reading the position, before the lookup and after it. The method returns 0 even when nothing
     * was found, so onREDone pushes whatever m_addr holds.
     */
    class GetAddrExecutor extends AndroidRPCThreadExecutor {

        public GetAddrExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
            super(ClientKernel.getKernel(), C005_EventRegActivityNew.this, iProc, nFlags);
        }

        @Override
        protected int internalRun() {
            StringBuffer sAddress = new StringBuffer();
            PublicTools.logDebug("报障", "正在从服务器获取地址...");
            BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
            double dblLat = 0;
            double dblLng = 0;
            int iCid = 0;
            int iLac = 0;
            int iMnc = 0;
            int flag = 0;

            if (m_bCancel) {
                sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
                return -1;
            }

            // A GPS fix also updates m_fLat and m_fLng, replacing the values initView read when
            // the screen opened.
            if (ClientKernel.getMobile().getGPSInfo(cGPSInfo) && cGPSInfo != null) {
                dblLat = cGPSInfo.Latitude;
                dblLng = cGPSInfo.Longitude;
                m_fLat = dblLat;
                m_fLng = cGPSInfo.Longitude;
                flag = 0;
            }
            // without a GPS fix the address is looked up from the current cell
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
                sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
                return -1;
            }

            // flag ends at 0 only after a GPS fix with both coordinates nonzero. The cCellItem
            // just created is never null, so any zero coordinate sets flag to 1; a GPS latitude of
            // 22.5 with longitude 0 therefore still takes the cell lookup.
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
                sendUserMessage(100, "从服务器获取地址已经被您取消", 0, 0);
                return -1;
            }
            // A lookup that appends nothing leaves m_addr as the empty string, and the page then
            // receives ''.
            if (sAddress != null) {
                m_addr = sAddress.toString();
                System.out.println("the m_addr is " + m_addr);
            }
            return 0;
        }
    }

    /**
     * Dispatches the clicks of the buttons wired in initButtons by view id.
     */
    @Override
    public void onClick(View v) {
        // The camera writes to ImagesPath_tmp + m_sImageName. onActivityResult later writes the
        // resized, stamped copy to m_sFullFileImageName in dir_img under the same name. Any
        // exception, such as no camera app (ActivityNotFoundException), is swallowed and the click
        // then does nothing.
        if (v.getId() == R.id.c001_bphoto) {
            try {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                String sPath = PublicTools.PATH_BPOWER + "dir_img/";

                m_sImageName = String.format("%s%s", PublicTools.genFileName(),
                        ".jpg");
                File out = new File(sPath);
                if (!out.exists()) {
                    out.mkdirs();
                }
                m_sFullFileImageName = String.format("%s%s", sPath,
                        m_sImageName);

                out = new File(ImagesPath_tmp);
                if (!out.exists()) {
                    out.mkdirs();
                }
                // The request code is the button id, which onActivityResult matches to pick the
                // photo branch.
                Uri uri = Uri.fromFile(new File(ImagesPath_tmp, m_sImageName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, R.id.c001_bphoto);
            } catch (Exception err) {
            }
        } else if (v.getId() == R.id.c001_bvidio) {
            // The recorder chooses its own file; onActivityResult copies it to
            // m_sFullFileVideoName in dir_video. Recording is capped at 1024 * 1024 = 1048576
            // bytes and 30 seconds, at quality 0.
            try {
                String sPath = PublicTools.PATH_BPOWER + "dir_video/";
                File out = new File(sPath);
                if (!out.exists()) {
                    out.mkdirs();
                }
                m_sVideoName = String.format("%s%s", PublicTools.genFileName(),
                        ".mp4");
                m_sFullFileVideoName = String.format("%s%s", sPath,
                        m_sVideoName);

                Intent i = new Intent(
                        MediaStore.ACTION_VIDEO_CAPTURE);
                i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                i.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024);
                i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                startActivityForResult(i, R.id.c001_bvidio);
            } catch (Exception err) {
            }
        } else if (v.getId() == R.id.c001_bsubmit
                || v.getId() == R.id.c001_bsubmit_back) {
            String sMsg = "确定提交数据?提交后数据不可改变!";
            // Set before the dialog opens; the confirm listener and onREDone both read it later.
            m_bTask = (v.getId() == R.id.c001_bsubmit_back) ? true : false;
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_menu_help)
                    .setTitle("询问").setMessage(sMsg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            if (m_bTask) {
                                PublicTools.displayToast("已使用后台传输方式提交数据！");
                            }
                            doSubmit();
                        }
                    }).setNegativeButton("取消", null).show();

        } else if (v.getId() == R.id.c005_refreshpos) {
            PublicTools.displayToast("正在刷新位置...");
            refreshPos();
        } else if (v.getId() == R.id.c005_create_descript) {
            // Fills the native description field; genDescript does the same for the web page.
            PublicTools.setTextViewText(this, R.id.c005_descript,
                    getDescript());
        }
        else if (v.getId() == R.id.c001_bcancle) {
            onBackPressed();
        } else if (v.getId() == R.id.c005_btshixian) {
            System.out.println("onclick is shixian");
            // dateandtimeHandler was created without a looper on the thread that built the
            // activity, so showDialog runs on the main thread when the message is handled.
            Message msg = new Message();
            msg.what = SHOW_DATAPICK;
            dateandtimeHandler.sendMessage(msg);
        }
    }

    /**
     * Stores the page result in m_result before the attachment check, so backpress can read the
     * areas even when the submit is refused. At least one attachment, photo or video, is required
     * before the confirm dialog appears.
     */
    public void submit2Server(String result) {
        m_result = result;
        if (attaList.size() < 1) {
            PublicTools.displayLongToast("事件登记必须有照片！");
        }
        else {
            String sMsg = "确定提交数据?提交后数据不可改变!";
            // The page's submit is always foreground; the background toast in the listener applies
            // only if m_bTask changes before the confirm is pressed.
            m_bTask = false;
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_menu_help)
                    .setTitle("询问").setMessage(sMsg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            if (m_bTask) {
                                PublicTools.displayToast("已使用后台传输方式提交数据！");
                            }
                            doSubmit();
                        }
                    }).setNegativeButton("取消", null).show();
        }
    }

    /**
     * Hands the page's draft data to Data2Xml.saveLocalScore; the Data2Xml object was built for
     * this callformtype with the attachment adapter.
     */
    public void saveData(String data) {
        System.out.println("the data si " + data);
        data2Xml.saveLocalScore(data);
    }


    /**
     * Lists draft files under reference/<callformtype>/ and reads time, type, place and
     * description from each with XMLFile. It then opens SaveListDialog with request code 100.
     * filepath and al are cleared and refilled in the same loop, so their indices stay aligned for
     * SaveListDialog.pos.
     */
    public void tempList() {
        File listfile = new File(PublicTools.PATH_BPOWER + "reference/" + callformtype + "/");
        // listFiles returns null when the directory is missing or unreadable; that case shows the
        // 'no drafts' toast.
        File files[] = listfile.listFiles();
        al.clear();
        filepath.clear();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                filepath.add(files[i].toString());

                XMLFile xmlFile = new XMLFile(files[i].toString(), "UTF-8", this,
                        "00000", "大类名称", "事件描述", "发生地点");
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
            startActivityForResult(intent, 100);
        } else {
            PublicTools.displayLongToast("无暂存信息，请先暂存文件");
        }
    }

    /**
     * mYear, mMonth and mDay hold the deadline date shown by the picker. They are seeded in
     * initButtons and updated by mDateSetListener; mMonth is 0-based, as in Calendar.
     */
    private static final int DATE_DIALOG_ID = 1;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private static final int SHOW_DATAPICK = 0;

    /**
     * Runs on the thread that created the activity; SHOW_DATAPICK opens the managed date dialog
     * DATE_DIALOG_ID.
     */
    Handler dateandtimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DATAPICK:
                    showDialog(DATE_DIALOG_ID);
                    break;
            }
        }
    };
    /**
     * callformtype and m_sTitle are settled before initView, because the WebViewObject receives
     * both. initAttaList runs before Xml2Data and Data2Xml are constructed, since they take the
     * adapter. refreshPos starts its thread before getPhotoLimit runs, and xml2data.isExistData
     * runs last, once the page objects exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri data = intent.getData();
        if (null != data) {
            // For a URI whose host is w009109, callformtype becomes 'w009109'.
            callformtype = data.getHost();
        }
        PublicTools.setActivityLayoutNew(C005_EventRegActivityNew.this,
                R.layout.c001_reportactivitynew, getString(R.string.c005_app_name));

        // Only w009107 and w009109 change the visible title, but every type gets an m_sTitle,
        // which initView hands to the page.
        if ("w009107".equals(callformtype)) {
            PublicTools.setActivityTitle(C005_EventRegActivityNew.this, "隐患整改");
            m_sTitle = "隐患整改";
        } else if ("w009109".equals(callformtype)) {
            PublicTools.setActivityTitle(C005_EventRegActivityNew.this, "工程问题处理");
            m_sTitle = "工程问题处理";
        } else {
            m_sTitle = "事件登记";
        }
        // One id per screen instance; SubmitExecutor puts it into every packet it builds.
        m_sGuid = PublicTools.generateUniqueID();
        Bundle bundle = getIntent().getExtras();
        // Without an extras bundle these fields keep their '' defaults. With one, missing keys
        // make them null, and those nulls later reach setText and the payload.
        if (bundle != null) {
            m_PlanID = bundle.getString("PlanId");
            qyname = bundle.getString(Constant.BUNDLE_INUI_NAME);
            bidsection = bundle.getString("bidsec");
            m_referID = bundle.getString("referID");
            m_skey = bundle.getString("关键值");
        }

        initView();
        initAttaList();
        refreshPos();
        getPhotoLimit();

        xml2data = new Xml2Data(callformtype, this, m_cAttaAdapter);
        data2Xml = new Data2Xml(this, callformtype, m_cAttaAdapter);

        xml2data.isExistData(callformtype);
    }

    /**
     * Builds one JSON object for the page: first-level districts with their second-level lists
     * from ClientParam_INI, and business types and main/sub categories from CEPARAM_INI. Reporter,
     * department, server time and GPS position are added, then the WebView wrapper is created and
     * loads shiJianShanBao.html. Without ClientParam_INI none of this runs and webViewObject stays
     * null.
     */
    private void initView() {
        System.out.println("initview");
        m_cIniFile = new INIFile(ClientConst.CEPARAM_INI, "GBK");
        if (PublicTools.fileExist(ClientConst.ClientParam_INI)) {
            m_clientParamIni = new INIFile(ClientConst.ClientParam_INI, "GBK");
            JSONObject jsonObject = new JSONObject();
            int iCount = m_clientParamIni.getIntegerProperty("辖区", "Count", 0);
            String[] aryyijiquyu = new String[iCount];
            JSONArray yijijJsonArray = new JSONArray();
            JSONObject erjiJsonObject = new JSONObject();

            // Each district is also a section listing its own sub-districts. With 辖区 Count=2
            // listing A and B, and section A Count=1 listing A1, the page gets 一级区域 ['A','B'] and
            // 二级区域 {'A':['A1'],'B':[]}, because a missing section counts as 0.
            for (int i = 0; i < iCount; i++) {
                aryyijiquyu[i] = m_clientParamIni.getStringProperty("辖区",
                        String.valueOf(i + 1), "");
                yijijJsonArray.put(aryyijiquyu[i]);
                int erjiCount = m_clientParamIni.getIntegerProperty(
                        aryyijiquyu[i], "Count", 0);
                String[] aryerjiquyu = new String[erjiCount];
                JSONArray erjijJsonArray = new JSONArray();

                for (int j = 0; j < erjiCount; j++) {
                    aryerjiquyu[j] = m_clientParamIni.getStringProperty(
                            aryyijiquyu[i], String.valueOf(j + 1), "");

                    erjijJsonArray.put(aryerjiquyu[j]);
                }
                try {
                    erjiJsonObject.put(aryyijiquyu[i], erjijJsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Business types are read from 业务类型 entries 1 to Count; a Count of 0 sends an empty
            // array.
            JSONArray yewuJsonArray = new JSONArray();
            iCount = m_cIniFile.getIntegerProperty("业务类型", "Count", 0);
            String[] aryweifaxingwei = new String[iCount];
            for (int i = 0; i < iCount; i++) {
                aryweifaxingwei[i] = m_cIniFile.getStringProperty("业务类型",
                        String.valueOf(i + 1), "");
                yewuJsonArray.put(aryweifaxingwei[i]);
            }
            System.out.println("icount");
            iCount = m_cIniFile.getIntegerProperty("数字城管", "Count", 0);
            String[] arydalei = new String[iCount];
            JSONArray daleiJsonArray = new JSONArray();
            JSONObject xiaoleiJsonObject = new JSONObject();

            // each main category section lists its own sub categories
            for (int i = 0; i < iCount; i++) {
                arydalei[i] = m_cIniFile.getStringProperty("数字城管",
                        String.valueOf(i + 1), "");
                daleiJsonArray.put(arydalei[i]);
                int erjiCount = m_cIniFile.getIntegerProperty(arydalei[i], "Count", 0);
                String[] aryxiaolei = new String[erjiCount];
                JSONArray xiaoleiJsonArray = new JSONArray();
                for (int j = 0; j < erjiCount; j++) {
                    aryxiaolei[j] = m_cIniFile.getStringProperty(arydalei[i],
                            String.valueOf(j + 1), "");
                    xiaoleiJsonArray.put(aryxiaolei[j]);
                }
                try {
                    xiaoleiJsonObject.put(arydalei[i], xiaoleiJsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 上报时间 is formatted from the server clock obtained through PublicTools, not from the
            // phone's clock.
            SimpleDateFormat formatter2 = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            try {
                jsonObject.put("一级区域", yijijJsonArray);
                jsonObject.put("二级区域", erjiJsonObject);
                jsonObject.put("业务类型", yewuJsonArray);
                jsonObject.put("大类名称", daleiJsonArray);
                jsonObject.put("小类名称", xiaoleiJsonObject);
                jsonObject.put("上报人", ClientKernel.getKernel().getUserName());
                jsonObject.put("上报部门", ClientKernel.getKernel().getUserOrg());
                jsonObject.put("上报时间", formatter2.format(PublicTools.getServerTime_Date()));
                // The page sends these coordinates with the submit: the phone's position as the
                // screen opens (refreshPos sets m_fLat and m_fLng again later, in its thread).
                BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
                ClientKernel.getMobile().getGPSInfo(cGPSInfo);
                m_fLat = cGPSInfo.Latitude;
                m_fLng = cGPSInfo.Longitude;
                jsonObject.put("经度", m_fLng);

                jsonObject.put("纬度", m_fLat);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            System.out.println("the jsonObject is " + jsonObject.toString());
            // The page receives the JSON as a string at construction; later updates reach it
            // through javascript: calls such as setAddress, setPicList and SetValueToUi.
            webViewObject = new WebViewObject(this, handler,
                    R.id.baozhangWebView, jsonObject.toString(), callformtype);
            webViewObject.m_sTitle = m_sTitle;
            System.out.println("the jsonObject is " + jsonObject.toString());
            webViewObject.initWebView();
            webViewObject.webViewloadSDCardData("", "shiJianShanBao.html");
        }
    }



    /**
     * Handles four results: the camera photo, the recorded video, the attachment list (ID_PIC) and
     * the draft chooser (request 100 with result 100). The photo, ID_PIC and draft paths end by
     * sending the full attachment list to setPicList as [{fileName, filePath, fileType}].
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == R.id.c001_bphoto) {
            // The camera may return no intent when EXTRA_OUTPUT was given, a file URI, or a
            // thumbnail in the 'data' extra. Whichever of these yields no bitmap falls back to the
            // tmp file the camera was told to write.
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
            // Both sources failing leaves bmp null, and the method stops with a camera failure
            // toast before anything is written.
            if (bmp == null) {
                bmp = BitmapFactory.decodeFile(ImagesPath_tmp + m_sImageName);
            }
            if (bmp == null) {
                PublicTools.displayLongToast("拍照失败，请检查你的相机！");
                return;
            }

            int width = bmp.getWidth();
            int height = bmp.getHeight();


            // The factor is the smaller of the two limit ratios, which keeps the aspect ratio. For
            // example, a 2448x3264 photo in a 480x800 box gives ratios 0.196 and 0.245; 0.196
            // wins, giving 480x640. Photos smaller than the box are scaled up.
            float scaleWidth = ((float) m_nWidthLimit) / width;
            float scaleHeight = ((float) m_nHeightLimit) / height;
            Matrix matrix = new Matrix();
            float minscale = Math.min(scaleWidth, scaleHeight);
            matrix.postScale(minscale, minscale);
            Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height,
                    matrix, true);

            // A FileNotFoundException leaves outputStream null, and compress is then skipped, so
            // the photo is not attached.
            FileOutputStream outputStream = null;
            try {
                String sPath = PublicTools.PATH_BPOWER + "dir_img/";
                File out = new File(sPath, m_sImageName);
                outputStream = new FileOutputStream(out);
            } catch (FileNotFoundException ex) {
            }
            // This is the same dir_img file that FileOutputStream just opened and thereby created,
            // so the check passes whenever the stream opened.
            if ((new File(m_sFullFileImageName)).exists()) {
                AttachInfor aitem = new AttachInfor();
                aitem.sFilePath = m_sFullFileImageName;
                aitem.sFileName = m_sImageName;
                aitem.sFileType = "图片";
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yy.MM.dd_HH:mm");
                SimpleDateFormat formatter2 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                aitem.Time = formatter2.format(new Date());
                double dlng = Double.valueOf(aitem.Lng);
                double dlat = Double.valueOf(aitem.Lat);
                String sbmptxt = String.format("%s,%s_%s,%s",
                        formatter.format(new Date()), String.format("%.5f", Double.valueOf(aitem.Lng)),
                        String.format("%.5f", Double.valueOf(aitem.Lat)),
                        ClientKernel.getKernel().getUserName());
                // Stamp text is "yy.MM.dd_HH:mm,lng_lat,user" with five decimals per coordinate.
                // If either coordinate is not strictly between 0 and 360, the coordinates are
                // replaced by "无法获取坐标".
                if (dlng <= 0 || dlng >= 360 || dlat <= 0
                        || dlat >= 360) {
                    sbmptxt = String.format("%s,%s,%s", formatter.format(new Date()), "无法获取坐标",
                            ClientKernel.getKernel().getUserName());
                }

                // The stamp is drawn 30 pixels down on the resized bitmap before compression, so
                // the stored JPEG carries it.
                setTextToBmp(resizedBitmap, sbmptxt, 30);
                // The attachment is added only when the JPEG was written; otherwise the list sent
                // below still holds only the earlier attachments.
                if (outputStream != null
                        && resizedBitmap.compress(Bitmap.CompressFormat.JPEG,
                        m_quality, outputStream)) {
                    attaList.add(aitem);
                }
                JSONArray jsonArray = new JSONArray();

                m_cAttaAdapter.setList(attaList);
                for (int i = 0; i < attaList.size(); i++) {
                    JSONObject object = new JSONObject();
                    AttachInfor aItem = attaList.get(i);
                    try {
                        object.put("fileName", aItem.sFileName);
                        object.put("filePath", aItem.sFilePath);
                        object.put("fileType", aItem.sFileType);
                        jsonArray.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                webViewObject.webView.loadUrl("javascript:setPicList("
                        + jsText(jsonArray.toString()) + ")");
            }

        } else if (requestCode == R.id.c001_bvidio) {
            // The recorded file's path comes from the MediaStore '_data' column of the returned
            // URI and is copied into dir_video. A null intent, URI or cursor, or an empty cursor,
            // adds nothing.
            if (data != null) {
                Uri uriVideo = data.getData();
                if (uriVideo != null) {
                    Cursor cursor = this.getContentResolver().query(uriVideo,
                            null, null, null, null);

                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            PublicTools.Copy(cursor.getString(cursor
                                    .getColumnIndex("_data")), m_sFullFileVideoName);
                        }
                        if ((new File(m_sFullFileVideoName)).exists()) {
                            AttachInfor aitem = new AttachInfor();
                            aitem.sFilePath = m_sFullFileVideoName;
                            aitem.sFileName = m_sVideoName;
                            aitem.sFileType = "录像";
                            SimpleDateFormat formatter = new SimpleDateFormat(
                                    "HH:mm:ss");
                            aitem.Time = formatter.format(new Date());
                            // The video is added through the adapter, and this path makes no
                            // setPicList call.
                            m_cAttaAdapter.addAttach(aitem);
                        }
                    }
                }
            }

        } else if (requestCode == ID_PIC) {
            // Requires a non-null result intent; the returned 'attList' replaces attaList and the
            // adapter's list together.
            attaList = (List<AttachInfor>) data.getSerializableExtra("attList");
            m_cAttaAdapter.setList(attaList);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < attaList.size(); i++) {
                JSONObject object = new JSONObject();
                AttachInfor aItem = attaList.get(i);
                try {
                    object.put("fileName", aItem.sFileName);
                    object.put("filePath", aItem.sFilePath);
                    object.put("fileType", aItem.sFileType);
                    jsonArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            webViewObject.webView.loadUrl("javascript:setPicList("
                    + jsText(jsonArray.toString()) + ")");
        } else if (requestCode == 100 && resultCode == 100) {
            xml2data.clickPath = filepath.get(SaveListDialog.pos);
            data2Xml.clickPath = filepath.get(SaveListDialog.pos);
            String sResult = xml2data.setData2Obj(filepath.get(SaveListDialog.pos));

            attaList = m_cAttaAdapter.getList();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < attaList.size(); i++) {
                JSONObject object = new JSONObject();
                AttachInfor aItem = attaList.get(i);
                try {
                    object.put("fileName", aItem.sFileName);
                    object.put("filePath", aItem.sFilePath);
                    object.put("fileType", aItem.sFileType);
                    jsonArray.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            webViewObject.webView.loadUrl("javascript:setPicList("
                    + jsText(jsonArray.toString()) + ")");
            webViewObject.webView.loadUrl("javascript:SetValueToUi(" + jsText(sResult.toString()) + ")");

        }
    }

    /**
     * Spinner selection callbacks required by the interface; selections are read on demand through
     * PublicTools.getSpText.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Returns the areas saved by backpress as JSON for the page, for example
     * [{"key":"一级区域","value":"A"},{"key":"二级区域","value":"A1"}]. It returns '[]' when no
     * first-level area was saved, even if a second-level one exists.
     */
    public String getArea() {
        SharedPreferences sharedPreferences = this.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String syiji = sharedPreferences.getString("一级区域", "");
        String serji = sharedPreferences.getString("二级区域", "");
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        JSONObject erjisonObject = new JSONObject();
        try {

            if (!"".equals(syiji)) {
                jsonObject.put("key", "一级区域");
                jsonObject.put("value", syiji);
                erjisonObject.put("key", "二级区域");
                erjisonObject.put("value", serji);
            } else {
                return "[]";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(jsonObject);
        jsonArray.put(erjisonObject);
        System.out.println("the area is " + jsonArray.toString());
        return jsonArray.toString();
    }

    /**
     * Actual exit path. For w006120 it first saves the first- and second-level areas from m_result
     * into preferences, which getArea reads next time. m_result is set only by submit2Server, so
     * nothing is saved unless a submit was attempted.
     */
    public void backpress() {
        System.out.println("the calltype is " + callformtype);
        if ("w006120".equals(callformtype)) {
            // remember the last chosen areas for the next registration
            SharedPreferences mySharedPreferences = this.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            String syiji = this.getXmlSubString("一级区域");
            String serji = this.getXmlSubString("二级区域");
            // An empty first-level area skips saving and keeps the previous pair; the second-level
            // area is saved even when empty.
            if (syiji != null && !"".equals(syiji)) {
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putString("一级区域", syiji);
                editor.putString("二级区域", serji);
                editor.commit();
            }
        }
        super.onBackPressed();
    }

    /**
     * While the page has finished loading (mIsFinish) and getIsDialog reports the empty string,
     * Back is forwarded to the page's backBtnEvent with a confirm description. Otherwise, for
     * instance before the page exists or while it shows its own dialog, the activity exits through
     * backpress. back() also leads to backpress.
     */
    @Override
    public void onBackPressed() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", "询问");
            jsonObject.put("content", "cancel");
            jsonObject.put("fn", "backInterface");
            jsonObject.put("btnText", "确定,取消");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println(("onBackPressed"));
        if (webViewObject != null && webViewObject.mIsFinish && ("").equals(webViewObject.constant.getIsDialog())) {
            webViewObject.webView.loadUrl("javascript:backBtnEvent('"
                    + jsonObject.toString() + "')");
        } else {
            backpress();
        }
    }

    @Override
    public void back() {
        backpress();
    }

    /**
     * Runs when an executor tagged with setID finishes. After a submit, background mode only
     * toasts, while foreground mode also deletes the draft XML through both converters. w009113
     * then starts GetParamExecutor case 2, which closes the screen through handleGui; other types
     * close at once with result code 20. The address lookup pushes m_addr to setAddress.
     */
    @Override
    public void onREDone(BPowerRemoteExecutor cExec, int nID,
                         BPowerPacket cResult) {
        System.out.println("onredone");
        System.out.println("nid is " + nID);
        super.onREDone(cExec, nID, cResult);
        switch (nID) {
            case ID_SUBMIT:
                if (m_bTask) {
                    PublicTools.displayToast("已开始后台提交, 可使用\"后台传输管理\"功能查看管理其状态");
                } else {
                    PublicTools.displayToast("提交成功");
                    if (xml2data != null) {
                        xml2data.delXml();
                    }
                    if (data2Xml != null) {
                        data2Xml.delXml();
                    }
                }
                // The screen stays open until the update procedure returns rows, so a w009113
                // submit closes only through handleGui case 2.
                if ("w009113".equals(callformtype)) {
                    GetParamExecutor cExecutor = new GetParamExecutor(this, 0);
                    cExecutor.setCallId(2);
                    cExecutor.start();
                } else {
                    setResult(20);
                    finish();
                }

                break;
            case ID_ADDR:
                if (webViewObject != null) {
                    webViewObject.webView.loadUrl("javascript:setAddress("
                            + jsText(m_addr) + ")");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Subtracts 100 from nWhat, matching the executors' sendUserMessage(callId + 100, ...) calls.
     * Query results therefore reach handleGui as what 1 or 2, and status text sent with 100
     * arrives as 0, which handleGui ignores.
     */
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


    /**
     * Runs one server query chosen by setCallId before start(). Case 1 finds today's 双考核整改 events
     * for the second-level area given through setTitle, newest first, for numbering. Case 2 runs
     * 更新港航事件表 after a w009113 submit. Results go out as (callId + 100, cursor, 0, row count); an
     * exception sends its message with arg1 -1.
     */
    class GetParamExecutor extends AndroidRPCThreadExecutor {
        private boolean bTaskSubmit = false;
        private String title;
        private int callId = 0;

        public GetParamExecutor(BPowerKernelWaitCallback iProc, int nFlags) {
            super(ClientKernel.getKernel(), C005_EventRegActivityNew.this,
                    iProc, nFlags);
        }

        public void setTaskSubmit(boolean value) {
            bTaskSubmit = value;
        }

        public void setCallId(int value) {
            callId = value;
        }

        /**
         * The title holds the second-level area name that case 1 filters on.
         */
        @Override
        public void setTitle(String value) {
            title = value;
        }

        @Override
        protected int internalRun() {
            try {
                switch (callId) {
                    case 1:
                        str2abbreviations(title);
                        String OrgName = ClientKernel.getKernel()
                                .getUserOrg();


                        if (OrgName.lastIndexOf(".") > 0) {
                            OrgName = OrgName.substring(OrgName.lastIndexOf(".") + 1);
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String dateNowStr = sdf.format(new Date());
                        // The time range covers 00:00:00 to 23:59:59 of the device's current date,
                        // and the newest event comes first, which handleGui relies on for the next
                        // number.
                        String sql = "select 事件编号,相关单号 from 事件台帐 where 业务类型='双考核整改' and 二级区域='"
                                + sqlText(title) + "' and 上报时间 between '" + dateNowStr + " 00:00:00" + "' and '" + dateNowStr + " 23:59:59' order by 上报时间 desc";
                        AndroidDatasetExport cExport = new AndroidDatasetExport(
                                C005_EventRegActivityNew.this, "", "事件台帐", null);
                        BPowerQueryParam cQryParam = new BPowerQueryParam(cExport);
                        cQryParam.SQL = sql;
                        cQryParam.ReleaseType = 1;
                        cQryParam.MaxRows = 100;
                        if (m_bCancel) {
                            sendUserMessage(100, "", 0, 0);
                            return -1;
                        }
                        int icount = remoteQuery(cQryParam, 100);
                        System.out.println("the icount is " + icount);
                        // An empty result is forwarded too (icount 0), and handleGui case 1 turns
                        // it into sequence 001.
                        if (icount > -1) {

                            sendUserMessage(callId + 100, cExport.query(new String[]{"_id"}), 0,
                                    icount);

                        }


                        break;
                    case 2:
                        // Reads the w009113 responsible-person and note fields and the selected
                        // district from the screen; the arguments go to the procedure in the order
                        // key, person, note, district, full user name.
                        String people = PublicTools.getTextViewText(
                                C005_EventRegActivityNew.this,
                                R.id.c005_etbianhao);
                        String meno = PublicTools.getTextViewText(
                                C005_EventRegActivityNew.this,
                                R.id.c005_etbiaoduan);
                        String area = PublicTools.getSpText(
                                C005_EventRegActivityNew.this,
                                R.id.c001_spyijiquyu);
                        String reporter = ClientKernel.getKernel().getUserFullName();
                        String sql2 = "exec 更新港航事件表 '" + sqlText(m_skey) + "','" + sqlText(people) + "','"
                                + sqlText(meno) + "','" + sqlText(area) + "','" + sqlText(reporter) + "'";
                        AndroidDatasetExport cExport1 = new AndroidDatasetExport(
                                C005_EventRegActivityNew.this, "", "事件台帐", null);
                        BPowerQueryParam cQryParam1 = new BPowerQueryParam(cExport1);
                        cQryParam1.SQL = sql2;
                        cQryParam1.ReleaseType = 1;

                        cQryParam1.MaxRows = 100;
                        if (m_bCancel) {
                            sendUserMessage(100, "", 0, 0);
                            return -1;
                        }
                        icount = remoteQuery(cQryParam1, 100);
                        System.out.println("the icount is " + icount);
                        // When the procedure returns no rows, no message is sent and the screen
                        // stays open.
                        if (icount > 0) {

                            sendUserMessage(callId + 100, cExport1.query(new String[]{"_id"}), 0,
                                    icount);

                        }
                        break;
                    case 10:
                        String sql1 = "exec 事件编号,相关单号 from 事件台帐 where 业务类型='港航隐患' and 计划编号='" + sqlText(m_skey);
                        AndroidDatasetExport cExport2 = new AndroidDatasetExport(
                                C005_EventRegActivityNew.this, "", "事件台帐", null);
                        BPowerQueryParam cQryParam2 = new BPowerQueryParam(cExport2);
                        cQryParam2.SQL = sql1;
                        cQryParam2.ReleaseType = 1;
                        cQryParam2.MaxRows = 100;
                        if (m_bCancel) {
                            sendUserMessage(100, "", 0, 0);
                            return -1;
                        }
                        icount = remoteQuery(cQryParam2, 100);
                        System.out.println("the icount is " + icount);
                        if (icount > 0) {

                            sendUserMessage(callId + 100, cExport2.query(new String[]{"_id"}), 0,
                                    icount);

                        }
                        break;
                    default:
                        break;
                }

            } catch (Exception err) {
                PublicTools.logDebug(
                        "C001_Report",
                        String.format("远程调用异常，原因：%s",
                                err.getMessage()));
                sendUserMessage(callId + 100,
                        String.format("远程调用异常，原因：%s", err.getMessage()), -1, 0);
            }
            // Returns 0 even after an exception, so failures surface only through the arg1 -1
            // message and handleGui's error dialog.
            return 0;
        }
    }


    /**
     * Case 1 writes the next rectification number into c005_edittextext as area abbreviation +
     * yyyyMMdd + a three-digit sequence. Case 2 closes the screen with result 20 once the update
     * procedure returned rows. arg1 -1 shows the error text in both cases.
     */
    private void handleGui(Message message) {
        switch (message.what) {
            case 1:
                if (message.arg1 == 0) {

                    Cursor cur = (Cursor) message.obj;
                    int iCount = cur.getCount();
                    // No event today for this area starts the sequence at 001; 光明交通局 gives 'GM' +
                    // yyyyMMdd + '001'.
                    if (iCount == 0) {
                        Spinner sp = (Spinner) findViewById(R.id.c001_sperjiquyu);
                        sp.getSelectedItem().toString();
                        System.out.println("the string si " + sp.getSelectedItem().toString());
                        String abb = str2abbreviations(sp.getSelectedItem().toString());
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
                        String dateNowStr2 = sdf2.format(new Date());
                        EditText et = (EditText) findViewById(R.id.c005_edittextext);
                        et.setText(abb + dateNowStr2 + "001");

                    } else if (iCount > 0) {
                        cur.moveToFirst();
                        Spinner sp = (Spinner) findViewById(R.id.c001_sperjiquyu);
                        // Column 1 is 相关单号 of the newest row, since the query orders by 上报时间
                        // descending.
                        String num = cur.getString(1);
                        System.out.println("the num is " + num);
                        if (num != null && !"".equals(num)) {
                            // next number: last three digits of the latest one plus one
                            EditText et = (EditText) findViewById(R.id.c005_edittextext);
                            String abb = str2abbreviations(sp.getSelectedItem().toString());
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
                            String dateNowStr2 = sdf2.format(new Date());
                            // The last three characters are parsed and incremented, which needs at
                            // least three characters, all digits. A number ending in 007 gives
                            // 008, and 999 gives 1000, a four-digit sequence.
                            num = num.substring(num.length() - 3, num.length());
                            num = String.format("%03d", (Integer.parseInt(num)) + 1);
                            et.setText(abb + dateNowStr2 + num);
                        } else {
                            Spinner sp1 = (Spinner) findViewById(R.id.c001_sperjiquyu);
                            sp1.getSelectedItem().toString();
                            System.out.println("the string si " + sp1.getSelectedItem().toString());
                            String abb = str2abbreviations(sp1.getSelectedItem().toString());
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
                            String dateNowStr2 = sdf2.format(new Date());
                            EditText et = (EditText) findViewById(R.id.c005_edittextext);
                            et.setText(abb + dateNowStr2 + "001");
                        }
                    }

                } else if (message.arg1 == -1) {
                    PublicTools.showMessage(this, (String) message.obj,
                            "查询出错");
                }
                break;
            case 2:
                // Any returned row confirms the update, and the screen then closes with result 20
                // as the other types do in onREDone.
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
                    PublicTools.showMessage(this, (String) message.obj,
                            "查询出错");
                }
                break;
            default:
                break;
        }
    }

    /**
     * A canceled run toasts 已取消 whatever its id. A failed submit shows two toasts, one with the
     * executor's own message and one with sError. Failures under other ids, such as the address
     * lookup, show nothing here.
     */
    @Override
    public void onREError(BPowerRemoteExecutor cExec, int nID, int nCode,
                          String sError) {
        super.onREError(cExec, nID, nCode, sError);
        if (BPowerRemoteExecutor.ERR_CANCELED == nCode) {
            PublicTools.displayToast("已取消");
        } else {
            switch (nID) {
                case ID_SUBMIT:
                    if (cExec.isCanceled()) {
                        PublicTools.displayToast("已取消提交动作!");
                    } else {
                        PublicTools.displayToast(String.format("提交失败: %s",
                                cExec.getErrorMessage()));
                        PublicTools.displayToast(String.format("提交失败: %s", sError));
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Maps the eight listed transport bureau names to two-letter codes used in generated numbers.
     * Any other value, including null, comes back unchanged.
     */
    public String str2abbreviations(String value) {
        if ("光明交通局".equals(value)) {
            value = ("GM");
        } else if ("大鹏交通局".equals(value)) {
            value = ("DP");
        } else if ("坪山交通局".equals(value)) {
            value = ("PS");
        } else if ("宝安交通局".equals(value)) {
            value = ("BA");
        } else if ("东部交通局".equals(value)) {
            value = ("DB");
        } else if ("西部交通局".equals(value)) {
            value = ("XB");
        } else if ("龙华交通局".equals(value)) {
            value = ("LH");
        } else if ("龙岗交通局".equals(value)) {
            value = ("LG");
        }

        return value;
    }

    // doubles single quotes so a value cannot end the SQL string literal
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // quotes a value as a JavaScript string literal for a javascript: URL
    private static String jsText(String value) {
        return JSONObject.quote(value == null ? "" : value).replace("%", "\\u0025");
    }



    /**
     * Launches the camera exactly like the photo button after a free-memory check. It reuses
     * R.id.c001_bphoto as the request code, so the result goes through the photo branch of
     * onActivityResult.
     */
    public void takePhoto() {
        long mem_Total = PublicTools.getmem_TOLAL();
        long mem_Unused = PublicTools.getmem_UNUSED(this);
        // Launching is refused when PublicTools.getmem_UNUSED reports less than 1024.
        if (mem_Unused < 1024) {
            PublicTools.displayLongToast("内存不足");
        } else {
            try {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                String sPath = PublicTools.PATH_BPOWER + "dir_img/";

                m_sImageName = String.format("%s%s", PublicTools.genFileName(),
                        ".jpg");
                File out = new File(sPath);
                if (!out.exists()) {
                    out.mkdirs();
                }
                m_sFullFileImageName = String.format("%s%s", sPath,
                        m_sImageName);

                out = new File(ImagesPath_tmp);
                if (!out.exists()) {
                    out.mkdirs();
                }
                Uri uri = Uri.fromFile(new File(ImagesPath_tmp, m_sImageName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, R.id.c001_bphoto);
            } catch (Exception err) {
            }
        }
    }



    /**
     * Managed dialog: showDialog builds it once here, and onPrepareDialog resets its date before
     * every showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
                break;
        }
        return dialog;
    }

    /**
     * Resets the picker to mYear, mMonth and mDay each time it opens, so it shows the last chosen
     * date rather than the one it was created with.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
        }
    }


    /**
     * Keeps the chosen date in the fields and writes it to the deadline field at once.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };

    /**
     * Writes the date as yyyy-MM-dd to match the TextWatcher's pattern, so a picked date raises no
     * format toast. Month index 0 with day 7 gives '-01-07'.
     */
    private void updateDateDisplay() {
        EditText editText = (EditText) findViewById(R.id.c005_etshixian);
        editText.setText(new StringBuilder()
                .append(mYear).append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append("-").append((mDay < 10) ? "0" + mDay : mDay));

    }

    /**
     * Builds '<user> 在  <yyyy年MM月dd日HH时mm分> 记录：' from the device clock; onClick and genDescript
     * use it as the opening of a description.
     */
    private String getDescript() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
        String sDate = sdf.format(date);

        return String.format("%s 在  %s 记录：", ClientKernel.getKernel()
                .getUserName(), sDate);
    }

    /**
     * Draws txt in red, bold, at 20 pixels onto bmp in place. Landscape and square images get it
     * horizontally at x 20 and baseline ntop. Portrait images get it along a vertical 500-pixel
     * path from the top-left corner, moved sideways by ntop minus the image width. Null input does
     * nothing.
     */
    private void setTextToBmp(Bitmap bmp, String txt, int ntop) {
        if (bmp == null || txt == null)
            return;

        Canvas canvasTmp = new Canvas(bmp);
        canvasTmp.drawColor(Color.TRANSPARENT);
        Paint p = new Paint();

        Typeface font = Typeface.create("宋体", Typeface.BOLD);
        p.setColor(Color.RED);
        p.setTypeface(font);
        p.setTextSize(20.0f);
        canvasTmp.drawBitmap(bmp, 0, 0, p);
        if (bmp.getWidth() >= bmp.getHeight()) {
            canvasTmp.drawText(txt, 20, ntop, p);
        } else {
            // portrait photos get the stamp along a vertical path
            Path path = new Path();
            path.lineTo(0, 500);
            // Text that runs past the end of the 500-pixel path is not drawn.
            canvasTmp.drawTextOnPath(txt, path, 20, ntop - bmp.getWidth(), p);
        }
        canvasTmp.save(Canvas.ALL_SAVE_FLAG);
        canvasTmp.restore();
    }
}
